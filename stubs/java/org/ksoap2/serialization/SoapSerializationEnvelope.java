/*
 * STAND-IN for ksoap2's SoapSerializationEnvelope: writes bodyOut (a SoapObject) as a SOAP 1.1
 * request and reads the first result element of the response body as the response.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds the request XML by hand and keeps only the first result's text as a String, where ksoap2
 * builds typed response objects.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	// .NET services take the call's properties in the call's namespace
	public boolean dotNet;
	boolean base64;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * A fault's first child text comes back here as a response, while ksoap2's getResponse throws
	 * SoapFault.
	 */
	public Object getResponse() throws IOException {
		return bodyIn;
	}

	public String toXml() {
		SoapObject call = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		xml.append('<').append(call.name).append(" xmlns=\"").append(escape(call.namespace)).append("\">");
		for (Map.Entry<String, Object> property : call.properties.entrySet()) {
			Object value = property.getValue();
			String text = base64 && value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value)
					: String.valueOf(value);
			xml.append('<').append(property.getKey()).append(dotNet ? ">" : " xmlns=\"\">").append(escape(text))
					.append("</").append(property.getKey()).append('>');
		}
		return xml.append("</").append(call.name).append("></soap:Body></soap:Envelope>").toString();
	}

	public void parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		bodyIn = null;
		int depth = -1;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if (ENV.equals(parser.getNamespace()) && "Body".equals(parser.getName())) {
				depth = parser.getDepth();
			} else if (depth > 0 && parser.getDepth() == depth + 2) {
				bodyIn = parser.nextText();
				return;
			}
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
