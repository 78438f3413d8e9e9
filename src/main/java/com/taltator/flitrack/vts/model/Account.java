/*
 * Holds one username and password pair, fixed at construction, with no setters.
 */
package com.taltator.flitrack.vts.model;

public class Account {

    private String username;
    private String password;

    public Account(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() { return username; }

    public String getPassword() { return password; }

    /**
     * Yields only the username, so printing an Account never shows the password.
     */
    @Override
    public String toString() { return username; }
}
