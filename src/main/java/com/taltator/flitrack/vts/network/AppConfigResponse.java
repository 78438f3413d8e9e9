/*
 * Untyped Gson envelope. DATA stays a list of raw JsonObject items for the caller to read field by
 * field, alongside result, language, message, title, update and exit strings.
 */
package com.taltator.flitrack.vts.network;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppConfigResponse {

    @SerializedName("RESULT") public String result;
    @SerializedName("DATA") public ArrayList<JsonObject> data;
    @SerializedName("LNGCODE") public String languageCode;
    @SerializedName("MSG") public String message;
    @SerializedName("LNGMSG") public String languageMessage;
    @SerializedName("title") public String title;
    @SerializedName("updatetext") public String updateText;
    @SerializedName("exittext") public String exitText;
}
