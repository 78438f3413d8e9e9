package com.taltator.flitrack.vts.listener;

import com.taltator.flitrack.vts.model.PortTripData;

/** A tap on one port of the vehicle row at position in the digital port summary. */
public interface ItemClickListener {

    void onItemClick(int position, PortTripData.PortEvent data);
}
