package com.taltator.flitrack.vts.adapters;

import android.content.Context;

import com.taltator.flitrack.vts.model.HpriorityItem;
import com.taltator.flitrack.vts.model.PriorityItem;

/**
 * PriorityAdapter whose items are handed out as PriorityItem (same codes and names).
 */
public class PriorityAdapter2 extends PriorityAdapter {

    public PriorityAdapter2(Context context) {
        super(context);
    }

    @Override
    public Object getItem(int position) {
        HpriorityItem item = priorities.get(position);
        return new PriorityItem(item.getId(), item.getName());
    }
}
