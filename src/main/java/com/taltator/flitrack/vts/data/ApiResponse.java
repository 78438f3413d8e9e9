package com.taltator.flitrack.vts.data;

import com.taltator.flitrack.vts.network.AppConfigResponse;

/** The plain RESULT/DATA envelope under the name the trip calls use; its rows are read by hand. */
public class ApiResponse extends AppConfigResponse {
}
