/*
 * A project choice kept as CodeTextPair's code and text; it adds only its own type.
 */
package com.taltator.flitrack.vts.model;

public class ProjectItem extends CodeTextPair {

    public ProjectItem(int code, String text) {
        super(code, text);
    }
}
