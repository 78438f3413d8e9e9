/*
 * A priority choice kept as CodeTextPair's code and text; it adds only its own type.
 */
package com.taltator.flitrack.vts.model;

public class PriorityItem extends CodeTextPair {

    public PriorityItem(int code, String text) {
        super(code, text);
    }
}
