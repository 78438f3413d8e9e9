/*
 * Undecorated dialog that shows the lay_progress layout on a transparent window and cannot be
 * cancelled by the user, so it stays open until code dismisses it.
 */
package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.taltator.aryagps.vts.R;

public class LoadingDialog extends AppCompatDialog {

    private Context context;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Inflated without a parent, then bound with ButterKnife so any annotated fields in this
        // class are filled from the layout.
        View viewLayout = LayoutInflater.from(context).inflate(R.layout.lay_progress, null);
        setContentView(viewLayout);
        ButterKnife.bind(this,viewLayout);
        setCancelable(false);
        // A transparent background shows only the layout content instead of the usual dialog
        // frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
