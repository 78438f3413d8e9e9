/*
 * Generic Gson envelope with a RESULT status string and a DATA payload of type T; several
 * MobileApi endpoints return it typed to their own payload.
 */
package com.taltator.flitrack.vts.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {

    @SerializedName("RESULT") @Expose private String result;
    @SerializedName("DATA") @Expose private T data;

    public T getData() {
        return data;
    }

    public String getResult() {
        return result;
    }

    /**
     * Compares RESULT to SUCCESS ignoring case, so success or Success also count.
     */
    public boolean isSuccess() {
        return result.equalsIgnoreCase("SUCCESS");
    }
}
