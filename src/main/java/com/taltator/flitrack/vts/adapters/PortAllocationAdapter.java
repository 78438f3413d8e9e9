/*
 * Lists port specs as rows, each with a property-name checkbox and a spinner of that spec's port
 * allocations. Changes are recorded in selections, keyed by property name. Each entry holds a
 * mode: "I" when a real port is chosen on an unallocated spec, "U" on an allocated one, and "D"
 * when an allocated spec is reset to "--Select--" or unchecked. buildPortJson serializes every
 * entry, and countActivePorts counts the entries that are not "D". setPorts clears selections;
 * setPortSpecifications keeps them, and the rebound rows show them.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.model.PortAllocation;
import com.taltator.flitrack.vts.model.PortSpec;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortAllocationAdapter extends RecyclerView.Adapter {

private ArrayList<PortSpec> ports;
/**
 * When true, rows with no pending choice preselect the spec's selected port name.
 */
private boolean showSelection;
private Context context;
// keyed by property name
private Hashtable<String, PortEntry> selections = new Hashtable<>();

    public PortAllocationAdapter(Context context, boolean showSelection) {
        this.showSelection = showSelection;
        this.context = context;
        this.ports = new ArrayList<>();
    }

    /**
     * Pairs a spec with the allocation chosen for it. The mode is set separately with setMode, and
     * every entry this adapter stores has one set before it is put.
     */
    private class PortEntry {

        private PortSpec port;
        private PortAllocation allocation;
        private String mode;

        PortEntry(PortSpec port, PortAllocation allocation) {
            this.port = port;
            this.allocation = allocation;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        PortSpec getPort() {
            return port;
        }

        PortAllocation getAllocation() {
            return allocation;
        }
    }

    @Override
    public int getItemCount() {
        return ports.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((PortHolder)viewHolder, position);
    }

    class PortHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.spinnner_layout)
        RelativeLayout spinnnerLayout;
        @BindView(R.id.ch_property_name)
        AppCompatCheckBox chProperty;
        @BindView(R.id.sp_port)
        AppCompatSpinner spPort;


        PortHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void bindItem(final PortHolder holder, int position) {

        // The spinner starts disabled. The checkbox listener is removed so that setChecked further
        // down does not run a listener left over from a recycled row.
        holder.spPort.setEnabled(false);
        holder.chProperty.setOnCheckedChangeListener(null);
        final PortSpec spec = ports.get(position);
        // A pending choice outlives a reload of the rows, and the row shows it.
        final PortEntry pending = selections.get(spec.getPropertyName());
        holder.chProperty.setText(spec.getPropertyName());
        // A new spinner adapter is built on each bind over this spec's own allocation list, so
        // spinner indexes match that list.
        final NamedItemAdapter adapter = new NamedItemAdapter(context);
        final ArrayList<PortAllocation> allocations = spec.getPortAllocations();
        adapter.setItems(allocations);
        holder.spPort.setAdapter(adapter);
        // Taps on the wrapping layout call performClick on the spinner, which opens its dropdown.
        holder.spinnnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.spPort.performClick();
            }
        });
        // Preselects the first allocation whose port name matches the pending choice, else the
        // spec's selected port. With no match, the spinner keeps its position.
        if (showSelection || pending != null) {
            // A pending choice wins over the spec's selected port. For example, a pending "D"
            // entry carries the placeholder allocation, so "--Select--" is matched.
            String shownPortName = pending != null ? pending.getAllocation().getName() : spec.getSelectedPortName();
            Log.e("SELECTEDPORT_NAME", spec.getSelectedPortName());
            for (int j = 0; j < allocations.size(); j++) {
                PortAllocation allocation = allocations.get(j);
                if (shownPortName.equals(allocation.getName())) {
                    holder.spPort.setSelection(j);
                    break;
                }
            }
        }
        holder.spPort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The allocation is read at the spinner's current position, not the callback's
                // position argument.
                PortAllocation portAllocation = adapter.getItemAt(holder.spPort.getSelectedItemPosition());
                String portName = portAllocation.getName();
                // The keys are snapshotted into a list so they can be walked by index alongside
                // selections.
                ArrayList<String> keysList = new ArrayList<>(selections.keySet());

                // "--Select--" is the placeholder entry. A port name already held by another row's
                // stored entry resets the spinner to the first item and shows a message.
                if (!portName.equals("--Select--")) {
                    // For example, if row A holds port "P1" and row B now picks "P1", B's spinner
                    // goes back to index 0 and a toast is shown.
                    for (int l = 0; l < selections.size(); l++) {
                        PortEntry selectedEntry = selections.get(keysList.get(l));

                        if (!keysList.get(l).equals(spec.getPropertyName()) && selectedEntry.getAllocation().getName().equals(portName)) {
                            holder.spPort.setSelection(0);
                            AppUtils.showToast(context, "This port already selected");
                            break;
                        }
                    }
                    PortEntry entry = new PortEntry(spec, portAllocation);
                    // An already-allocated spec records an update ("U"); any other spec records an
                    // insert ("I").
                    String mode = spec.isAllocated() ? "U" : "I";
                    entry.setMode(mode);
                    selections.put(spec.getPropertyName(), entry);
                }else {

                    // With no existing allocation, going back to the placeholder just drops the
                    // entry. An allocated spec instead stores "D" with the placeholder allocation,
                    // so its PORTNAME in the JSON is "--Select--".
                    if (!spec.isAllocated())
                        selections.remove(spec.getPropertyName());
                    else {
                        PortEntry entry = new PortEntry(spec, portAllocation);
                        entry.setMode("D");
                        selections.put(spec.getPropertyName(), entry);

                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The starting checkbox and spinner state follow the pending choice, else isAllocated.
        // spinnnerLayout is clickable only then, and it forwards taps to the spinner.
        if (pending == null ? spec.isAllocated() : !pending.getMode().equals("D")) {

            holder.chProperty.setChecked(true);
            holder.spPort.setEnabled(true);
            holder.spinnnerLayout.setClickable(true);
        }
        else {
            holder.chProperty.setChecked(false);
            holder.spinnnerLayout.setClickable(false);
        }

        // Checking the box only enables the spinner; the entry is written when a port is picked.
        // Unchecking disables the spinner and resets it to the first item.
        holder.chProperty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    holder.spPort.setEnabled(true);
                    holder.chProperty.setChecked(true);
                }else {

                    holder.chProperty.setChecked(false);
                    holder.spPort.setEnabled(false);

                    PortAllocation portAllocation = adapter.getItemAt(holder.spPort.getSelectedItemPosition());
                    String portName = portAllocation.getName();

                    if (selections.containsKey(portName)) {

                        // An allocated spec gets a "D" entry with the current allocation.
                        // Otherwise the entry is removed.
                        if (spec.isAllocated()) {

                            PortAllocation allocation = adapter.getItemAt(holder.spPort.getSelectedItemPosition());
                            PortEntry entry = new PortEntry(spec, allocation);
                            entry.setMode("D");
                            selections.put(spec.getPropertyName(), entry);
                        } else {

                            selections.remove(spec.getPropertyName());
                        }
                    }
                    holder.spPort.setSelection(0);

                }

            }
        });

    }

    /**
     * Pending choices are cleared before the new list is shown, so rows fall back to the specs'
     * own state.
     */
    public void setPorts(ArrayList<PortSpec> ports) {

        this.selections.clear();
        // The caller's list is held by reference, so clearPorts later empties that same list
        // object.
        this.ports = ports;
        notifyDataSetChanged();
    }

    /** Replaces the list and keeps the pending selections, which the rows then show. */
    public void setPortSpecifications(ArrayList<PortSpec> ports) {
        this.ports = ports;
        notifyDataSetChanged();
    }

    public PortHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lay_port_allocation, parent, false);
        return new PortHolder(view);
    }

    /**
     * Produces {"port_data":[...]} with seven fields per entry, and {"port_data":[]} when nothing
     * is pending. Entries come out in Hashtable iteration order, not row order. If a JSONException
     * occurs, it is printed and whatever was built so far is returned.
     */
    public String buildPortJson() {
        JSONArray jsonArray = new JSONArray();
        ArrayList<PortEntry> entries = new ArrayList<>(selections.values());
        JSONObject output = new JSONObject();
        try {
            for (int i = 0; i < entries.size(); i++) {
                JSONObject entryObject = new JSONObject();
                PortEntry entry = entries.get(i);
                PortSpec port = entry.getPort();
                PortAllocation allocation = entry.getAllocation();

                entryObject.put("MODELPORTSPECIFICATIONID", port.getModelPortSpecificationId());
                entryObject.put("PROPERTYCATEGORY", port.getPropertyCategory());
                entryObject.put("PROPERTYNAME", port.getPropertyName());
                entryObject.put("DEVICEPORTSPECIFICATIONID", port.getDevicePortSpecificationId());
                entryObject.put("MODE", entry.getMode());
                entryObject.put("PORTALLOCATIONID", allocation.getId());
                entryObject.put("PORTNAME", allocation.getName());
                jsonArray.put(entryObject);

            }
            output.put("port_data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output.toString();
    }

    /**
     * For example, entries with modes "I", "U" and "D" give 2.
     */
    public int countActivePorts() {

        ArrayList<PortEntry> entries = new ArrayList<>(selections.values());

        int count=0;
        for (int i = 0; i < entries.size(); i++) {

            PortEntry portEntry = entries.get(i);

            if (!portEntry.getMode().equals("D"))
                count++;
        }

        return count;
    }

    public void clearPorts() {
        // Clears the list object last passed in (or the adapter's own empty list) and refreshes.
        // Selections are left as they are.
        this.ports.clear();
        notifyDataSetChanged();
    }
}
