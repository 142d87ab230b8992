// Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not on Maven Central): writes the request as SOAP 1.1
// and reads the response body into SoapObjects (elements with child elements), strings (leaves) and null (xsi:nil).
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	private SoapObject bodyOut;
	private Object response;

	/**
	 * The version argument is ignored here and the request is always written as SOAP 1.1, whereas
	 * ksoap2 sets its envelope namespaces from it.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	public Object getResponse() {
		return response;
	}

	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV
				+ "\" xmlns:i=\"" + XSI + "\"><v:Body>");
		String prefix = dotNet ? "" : "n0:";
		sb.append('<').append(prefix).append(bodyOut.name).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(bodyOut.namespace).append("\">");
		for (int i = 0; i < bodyOut.names.size(); i++) {
			Object value = bodyOut.values.get(i);
			String name = bodyOut.names.get(i);
			if (value == null) sb.append('<').append(name).append(" i:nil=\"true\"/>");
			else sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
		}
		return sb.append("</").append(prefix).append(bodyOut.name).append("></v:Body></v:Envelope>").toString();
	}

	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body = (Element) f.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
		Element method = firstElement(body);
		// A fault makes this stub throw an IOException carrying its faultstring during the call,
		// whereas ksoap2 throws a SoapFault from getResponse.
		if ("Fault".equals(method.getLocalName()))
			throw new IOException(method.getElementsByTagName("faultstring").item(0).getTextContent());
		Element result = firstElement(method);
		response = result == null ? null : read(result);
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		return null;
	}

	private static Object read(Element e) {
		if ("true".equals(e.getAttributeNS(XSI, "nil"))) return null;
		// Leaf elements come back as plain Strings here, not as ksoap2's SoapPrimitive.
		if (firstElement(e) == null) return e.getTextContent();
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) o.addProperty(n.getLocalName(), read((Element) n));
		return o;
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
