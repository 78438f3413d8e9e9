/*
 * Holds an integer id with its name; both are set by the constructor and read through getters.
 */
package com.taltator.flitrack.vts.model;

public class IdNamePair {

    int id;
    String name;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
