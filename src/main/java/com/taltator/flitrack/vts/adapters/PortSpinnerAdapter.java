package com.taltator.flitrack.vts.adapters;

import android.content.Context;

import com.taltator.flitrack.vts.model.PortAllocation;

import java.util.ArrayList;

/**
 * NamedItemAdapter under the names its spinner callers use. Emptying a spinner (clear, reset,
 * resetItems) leaves it with no entries until its list is loaded again.
 */
public class PortSpinnerAdapter extends NamedItemAdapter {

    public PortSpinnerAdapter(Context context) {
        super(context);
    }

    public void setAllocations(ArrayList<PortAllocation> allocations) { setItems(allocations); }

    public PortAllocation getAllocation(int index) { return getItemAt(index); }

    public void resetItems() { clear(); }

    public void reset() { clear(); }
}
