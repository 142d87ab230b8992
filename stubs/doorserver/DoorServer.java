// Stand-in for the maker's door web service (a game's server, not rebuilt): a small HTTP server on 127.0.0.1 that
// answers each SOAP method with the result a run hands it (answer) and records the requests it got (requests).
package doorserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DoorServer {
	public record Request(String method, Map<String, String> params) {}

	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	/** How long each answer is held back, so that a run can call while a call is still running. */
	public volatile int delayMillis;
	private final Map<String, Function<Map<String, String>, Map<String, ?>>> answers = new ConcurrentHashMap<>();
	private final HttpServer server;

	public DoorServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The result element of a method's answer, made from the request's parameters: maps become elements, lists
	 * repeated items, null xsi:nil. */
	public void answer(String method, Function<Map<String, String>, Map<String, ?>> result) {
		answers.put(method, result);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Node call = f.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0).getFirstChild();
			while (!(call instanceof Element)) call = call.getNextSibling();
			String method = call.getLocalName();
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) params.put(n.getLocalName(), n.getTextContent());
			requests.add(new Request(method, params));
			Thread.sleep(delayMillis);
			if (!answers.containsKey(method)) throw new IllegalStateException("no answer for " + method);
			reply = "<" + method + "Response xmlns=\"http://soap.sample.example/\">" + xml(method + "Result", answers.get(method).apply(params))
					+ "</" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
					+ SoapSerializationEnvelope.escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>";
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SoapEnvelope.ENV
				+ "\" xmlns:xsi=\"" + SoapEnvelope.XSI + "\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String xml(String name, Object value) {
		if (value == null) return "<" + name + " xsi:nil=\"true\"/>";
		StringBuilder sb = new StringBuilder("<" + name + ">");
		if (value instanceof Map<?, ?> map)
			for (Map.Entry<?, ?> e : map.entrySet()) sb.append(xml(e.getKey().toString(), e.getValue()));
		else if (value instanceof List<?> list)
			for (Object item : list) sb.append(xml("item", item));
		else
			sb.append(SoapSerializationEnvelope.escape(value.toString()));
		return sb.append("</" + name + ">").toString();
	}
}
