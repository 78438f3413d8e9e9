/*
 * Fixed once by the constructor, with no setters, so a changed status needs a new item.
 */
package com.taltator.flitrack.vts.model;

/** A runtime permission row; status 0 means granted. */
public class PermissionItem {

    /**
     * The permission identifier, as opposed to the human-readable name below.
     */
    private String permission;
    private String name;
    private String description;
    private int status;

    public PermissionItem(String permission, String name, String description, int status) {
        this.permission = permission;
        this.name = name;
        this.description = description;
        this.status = status;
    }

    public String getPermission() { return permission; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public int getStatus() { return status; }
}
