/*
 * Gson target for one record of command, remark, user name, time and status, all kept as strings.
 * It has only getters, so values come from deserialization. fetchVehicleAlerts returns a list of
 * these.
 */
package com.taltator.flitrack.vts.model;

import com.google.gson.annotations.SerializedName;

public class CommandRecord {

    @SerializedName("command") private String command;
    @SerializedName("remark") private String remark;
    @SerializedName("user_name") private String userName;
    @SerializedName("time") private String time;
    @SerializedName("status") private String status;

    public String getCommand() { return command; }

    public String getRemark() { return remark; }

    public String getUserName() { return userName; }

    public String getTime() { return time; }

    public String getStatus() { return status; }
}
