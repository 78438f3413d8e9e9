/*
 * A screen choice kept as CodeTextPair's code and text; it adds only its own type.
 */
package com.taltator.flitrack.vts.model;

public class ScreenItem extends CodeTextPair {

    public ScreenItem(int code, String text) {
        super(code, text);
    }
}
