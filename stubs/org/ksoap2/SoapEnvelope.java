// Stand-in for ksoap2's SoapEnvelope (ksoap2 is not on Maven Central): the SOAP version constant.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
}
