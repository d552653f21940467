/*
 * STAND-IN for ksoap2's HttpTransportSE: POSTs the envelope to the service URL as SOAP 1.1
 * and reads the response into it.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POSTs the envelope's XML and parses the reply, error replies included, into the same envelope.
 */
public class HttpTransportSE {
	private final String url;
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soap = (SoapSerializationEnvelope) envelope;
		String request = soap.toXml();
		// This stub prints the request, unlike ksoap2, which keeps it in requestDump.
		if (debug) {
			System.out.println(request);
		}
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		http.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream out = http.getOutputStream()) {
			out.write(request.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
			soap.parse(in);
		}
	}
}
