// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes a SoapObject request as SOAP XML and reads the reply, whose first result element getResponse() gives (text as a SoapPrimitive, elements as a SoapObject, empty as "anyType{}").
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.Writer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Writes the request's properties in the request's namespace, as .NET services expect. */
    public boolean dotNet;

    private String fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The reply's first result, or null if it has none; a SOAP fault is thrown. */
    public Object getResponse() throws IOException {
        if (fault != null) throw new IOException(fault);
        if (!(bodyIn instanceof SoapObject)) return bodyIn;
        SoapObject response = (SoapObject) bodyIn;
        return response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    @Override
    protected void writeBody(Writer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        if (dotNet) {
            writer.write("<" + request.getName() + " xmlns=\"" + escape(request.getNamespace()) + "\">");
        } else {
            writer.write("<n0:" + request.getName() + " xmlns:n0=\"" + escape(request.getNamespace()) + "\">");
        }
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            if (value == null) {
                writer.write("<" + name + " i:nil=\"true\" />");
            } else {
                writer.write("<" + name + " i:type=\"d:" + xsdType(value) + "\">" + escape(value.toString()) + "</" + name + ">");
            }
        }
        writer.write(dotNet ? "</" + request.getName() + ">" : "</n0:" + request.getName() + ">");
    }

    @Override
    protected void parseBody(Element element) {
        fault = null;
        if ("Fault".equals(element.getLocalName())) {
            fault = "SOAP fault: " + childText(element, "faultcode") + ": " + childText(element, "faultstring");
            bodyIn = null;
            return;
        }
        bodyIn = read(element, element.getLocalName());
    }

    /** Child elements make a SoapObject named {@code name}; text alone makes a SoapPrimitive. */
    private static Object read(Element element, String name) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), name);
        StringBuilder text = new StringBuilder();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element) n;
                Object value = "true".equals(child.getAttributeNS(XSI, "nil")) ? null : read(child, "anyType");
                object.addProperty(child.getLocalName(), value);
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        if (object.getPropertyCount() == 0 && text.length() > 0) {
            return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), text.toString());
        }
        return object;
    }

    private static String childText(Element element, String localName) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) return n.getTextContent();
        }
        return "";
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Double) return "double";
        if (value instanceof Float) return "float";
        return "string";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
