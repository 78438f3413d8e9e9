/*
 * Spinner dialog with the please_wait message; the user cannot cancel it, so only code can close
 * it, which is what the showProgress helpers in the base classes do.
 */
package com.taltator.flitrack.vts.widgets;

import android.app.ProgressDialog;
import android.content.Context;

import com.taltator.aryagps.vts.R;

public class LoadingDialog2 extends ProgressDialog {

    public LoadingDialog2(Context context) {
        super(context);
        setCancelable(false);
        setMessage(context.getString(R.string.please_wait));
    }
}
