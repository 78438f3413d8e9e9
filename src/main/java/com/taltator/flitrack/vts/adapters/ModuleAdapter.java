/*
 * Backs a spinner or list with CodeTextPair modules, showing each one's text and exposing its code
 * as the item id. The list starts empty; setModules replaces it and refreshes the views.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.model.CodeTextPair;

import java.util.ArrayList;

public class ModuleAdapter extends BaseAdapter {

    Context context;
    ArrayList<CodeTextPair> modules;

    public ModuleAdapter(Context context) {
        this.context = context;
        modules = new ArrayList<>();
    }

    public void setModules(ArrayList<CodeTextPair> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because the module code is the item id, the id an AdapterView passes to its selection
        // listeners is the code itself.
        return modules.get(position).getCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused; every call inflates a new row.
        View view = LayoutInflater.from(context).inflate(R.layout.lay_module, parent, false);
        CodeTextPair data = modules.get(position);
        TextView moduleText = view.findViewById(R.id.tv_Module);
        moduleText.setText(data.getText());
        return view;
    }
}
