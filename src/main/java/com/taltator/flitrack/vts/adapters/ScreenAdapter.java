package com.taltator.flitrack.vts.adapters;

import android.content.Context;

import com.taltator.flitrack.vts.model.CodeTextPair;
import com.taltator.flitrack.vts.model.ScreenItem;

import java.util.ArrayList;

/**
 * ModuleAdapter for screens: the rows show each item's text, and getItem returns the ScreenItem.
 */
public class ScreenAdapter extends ModuleAdapter {

    public ScreenAdapter(Context context) {
        super(context);
    }

    public void setScreens(ArrayList<ScreenItem> screens) { setModules(new ArrayList<CodeTextPair>(screens)); }
}
