/*
 * Holds an integer code with its text; both are set by the constructor and read back through the
 * getters.
 */
package com.taltator.flitrack.vts.model;

public class CodeTextPair {

    int code;
    String text;

    public CodeTextPair(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
