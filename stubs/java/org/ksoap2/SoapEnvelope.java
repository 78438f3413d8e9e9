// Stand-in for ksoap2-android's SoapEnvelope: a SOAP envelope, written around bodyOut and parsed into bodyIn.
package org.ksoap2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** Writes the whole envelope, with bodyOut in its body. */
    public void write(Writer writer) throws IOException {
        writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // The namespaces are the same whatever version holds, unlike ksoap2, whose envelope uses
        // the 1999 schema namespaces for VER10 and the SOAP 1.2 ones for VER12.
        writer.write("<v:Envelope xmlns:i=\"" + XSI + "\" xmlns:d=\"" + XSD + "\" xmlns:c=\"" + ENC
                + "\" xmlns:v=\"" + ENV + "\"><v:Header /><v:Body>");
        writeBody(writer);
        writer.write("</v:Body></v:Envelope>");
        writer.flush();
    }

    protected abstract void writeBody(Writer writer) throws IOException;

    /** Reads a reply envelope: bodyIn becomes its body's first element. */
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("bad SOAP reply: " + e.getMessage(), e);
        }
        Element body = null;
        for (Node n = document.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            // Any element named Body counts, in any namespace, and the last one wins; ksoap2
            // requires the envelope namespace.
            if (n instanceof Element && "Body".equals(n.getLocalName())) body = (Element) n;
        }
        if (body == null) throw new IOException("SOAP reply has no Body");
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                parseBody((Element) n);
                return;
            }
        }
        bodyIn = null;
    }

    protected abstract void parseBody(Element element) throws IOException;
}
