/*
 * Lets the user pick one app language from a radio-button list. The constructor reads the names
 * and codes and sets the selected index from the saved language. Each tap moves that index and
 * rebinds every row, so only one button stays checked, and the caller reads the chosen code
 * through getSelectedLanguage. names and codes are matched by index, so both arrays must list the
 * languages in the same order.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;

import java.util.Arrays;

/**
 * Single-choice list of the app's languages (R.array.app_language_names, with their codes in
 * R.array.app_language_codes). The saved app language starts selected.
 */
public class AppLanguageAdapter extends RecyclerView.Adapter<AppLanguageAdapter.LanguageHolder> {

    private String[] names, codes;
    private int selected;

    public AppLanguageAdapter(Context context) {
        names = context.getResources().getStringArray(R.array.app_language_names);
        codes = context.getResources().getStringArray(R.array.app_language_codes);
        // A saved code that is not in codes gives indexOf -1, which Math.max turns into 0, so the
        // first language is selected.
        selected = Math.max(0, Arrays.asList(codes).indexOf(new AppPreferences(context).getAppLanguage()));
    }

    /**
     * The code of the chosen language, e.g. "en".
     */
    public String getSelectedLanguage() {
        return codes[selected];
    }

    @Override
    public int getItemCount() {
        // The count follows codes, so names needs at least as many entries.
        return codes.length;
    }

    @Override
    public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_app_language, parent, false));
    }

    @Override
    public void onBindViewHolder(final LanguageHolder holder, int position) {
        holder.rbLanguage.setText(names[position]);
        holder.rbLanguage.setChecked(position == selected);
        holder.rbLanguage.setOnClickListener(v -> {
            // The position is read at tap time, so a recycled holder reports its current row.
            // notifyDataSetChanged then rebinds the previously checked button as unchecked.
            selected = holder.getAdapterPosition();
            notifyDataSetChanged();
        });
    }

    static class LanguageHolder extends RecyclerView.ViewHolder {
        RadioButton rbLanguage;

        LanguageHolder(View itemView) {
            super(itemView);
            rbLanguage = itemView.findViewById(R.id.rb_language);
        }
    }
}
