package com.taltator.flitrack.vts.adapters;

import android.content.Context;

import com.taltator.flitrack.vts.model.CodeTextPair;
import com.taltator.flitrack.vts.model.VehicleItem;

import java.util.ArrayList;

/**
 * ModuleAdapter for vehicles: the rows show each item's text, and getItem returns the VehicleItem.
 */
public class VehicleAdapter extends ModuleAdapter {

    public VehicleAdapter(Context context) {
        super(context);
    }

    public void setVehicles(ArrayList<VehicleItem> vehicles) { setModules(new ArrayList<CodeTextPair>(vehicles)); }
}
