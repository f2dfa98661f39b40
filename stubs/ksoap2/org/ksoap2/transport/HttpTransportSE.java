/*
 * Stand-in for ksoap2-android's HttpTransportSE: posts a SOAP 1.1 envelope over HttpURLConnection
 * and reads the operation's result from the reply with Android's XmlPullParser.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] body = write((SoapObject) envelope.bodyOut).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + status);
        }
        try {
            envelope.bodyIn = read(in);
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    private static String write(SoapObject request) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:v=\"")
                .append(SoapEnvelope.ENV).append("\"><v:Header /><v:Body>")
                .append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
        for (String[] property : request.properties) {
            if (property[1] == null) {
                xml.append('<').append(property[0]).append(" i:nil=\"true\" />");
            } else {
                xml.append('<').append(property[0]).append('>').append(escape(property[1]))
                        .append("</").append(property[0]).append('>');
            }
        }
        return xml.append("</").append(request.name).append("></v:Body></v:Envelope>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Body > operation response > its result: the result's text, or a fault's faultstring as an IOException. */
    private static Object read(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        int bodyDepth = -1;
        boolean fault = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (bodyDepth < 0 && "Body".equals(parser.getName())) {
                bodyDepth = parser.getDepth();
            } else if (bodyDepth > 0 && parser.getDepth() == bodyDepth + 1) {
                fault = "Fault".equals(parser.getName());
            } else if (bodyDepth > 0 && parser.getDepth() == bodyDepth + 2) {
                if (!fault) {
                    return parser.nextText();
                }
                if ("faultstring".equals(parser.getName())) {
                    throw new IOException(parser.nextText());
                }
            }
        }
        throw new IOException("No result in the reply");
    }
}
