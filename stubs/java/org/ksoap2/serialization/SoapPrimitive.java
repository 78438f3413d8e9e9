// Stand-in for ksoap2-android's SoapPrimitive: a simple value of a SOAP reply, as its text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final Object value;

    public SoapPrimitive(String namespace, String name, Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value != null ? value.toString() : null;
    }
}
