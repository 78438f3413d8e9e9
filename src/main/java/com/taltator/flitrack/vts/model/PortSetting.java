package com.taltator.flitrack.vts.model;

/** A port of the live tooltip; the checked ones are shown. */
public class PortSetting {

    private String name;
    private boolean checked;

    public PortSetting(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }
}
