/*
 * Image view for status icons that sets wrap-content LinearLayout parameters with a 3dp right
 * margin, so icons placed in a row of a LinearLayout get a small gap between them.
 */
package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.widget.LinearLayout;

import com.taltator.flitrack.vts.extra.AppUtils;

public class StatusIconView extends AppCompatImageView {

    public StatusIconView(Context context) {
        super(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,AppUtils.dpToPx(context,3),0);
        setLayoutParams(layoutParams);
    }
}
