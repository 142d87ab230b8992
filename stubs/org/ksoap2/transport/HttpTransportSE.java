// Stand-in for ksoap2's HttpTransportSE (ksoap2 is not on Maven Central): posts the SOAP 1.1 request over HTTP.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		// No connect or read timeout is set in this stub, whereas ksoap2's transport applies a
		// default timeout.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", soapAction);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(envelope.write().getBytes(StandardCharsets.UTF_8));
		}
		int code = connection.getResponseCode();
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (in == null) throw new IOException("HTTP " + code);
		try (InputStream body = in) {
			envelope.parse(body);
		}
	}
}
