package com.taltator.flitrack.vts.model;

/** A support ticket category; its code is the category text that goes into the ticket. */
public class CategoryItem {

    private String code;

    public CategoryItem(String code) {
        this.code = code;
    }

    public String getCode() { return code; }
}
