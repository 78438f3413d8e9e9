package com.taltator.flitrack.vts.adapters;

import android.content.Context;

/**
 * LanguageAdapter over the data interval modes (IntervalMode is an id/name pair).
 */
public class IntervalAdapter extends LanguageAdapter {

    public IntervalAdapter(Context context) {
        super(context);
    }
}
