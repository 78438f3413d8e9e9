/*
 * Shows driver cards in a RecyclerView and filters them by a typed query on driver name or vehicle
 * number. setDrivers installs one list as both the source and the shown list. DriverFilter builds
 * a matching sublist from the source and publishes it as the shown list. It also stores the
 * lowercased query in filterText, so bindDriver can mark the matched text red and bold. Each card
 * loads the driver's photo from the server's showimage page with a bundled fallback, and its call
 * button hands that row's driver to the DriverSelectListener.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.extra.AppPreferences;
import com.taltator.flitrack.vts.model.DriverInfo;
import com.taltator.flitrack.vts.widgets.ImageTransformer;

import java.util.ArrayList;
import java.util.Locale;

public class DriverListAdapter extends RecyclerView.Adapter implements Filterable {

    private Context context;
    /**
     * The list currently shown. After filtering it holds the filter result, while allDrivers
     * keeps the list the filter searches.
     */
    private ArrayList<DriverInfo> drivers;
    // full source list the filter runs over
    private ArrayList<DriverInfo> allDrivers;
    private DriverSelectListener listener;
    /**
     * One bold span instance is reused for every highlight.
     */
    private final StyleSpan boldSpan;
    /**
     * Holds the lowercased query from the last filtering pass; it stays empty until a filter runs.
     */
    private String filterText = "";
    private String baseUrl;
    private ImageTransformer imageTransformer;

    public DriverListAdapter(Context context, DriverSelectListener listener) {
        this.context = context;
        drivers = new ArrayList<>();
        allDrivers = new ArrayList<>();
        this.listener = listener;
        boldSpan = new StyleSpan(Typeface.BOLD);
        baseUrl = AppPreferences.getInstance(context).getBaseUrl();
        // Appends "/" when the stored base URL does not already end in one, so the image path
        // joins cleanly; charAt requires the URL to be non-empty.
        if(!String.valueOf(baseUrl.charAt(baseUrl.length()-1)).equals("/"))
            baseUrl += "/";
        imageTransformer = new ImageTransformer();
    }

    /**
     * Applies a red foreground and the shared bold span over [start, end), then writes the
     * spannable back so the view shows the styled copy.
     */
    private void highlightText(Spannable spannable, int start, int end, TextView view) {

        ForegroundColorSpan foreColor = new ForegroundColorSpan(Color.RED);
        spannable.setSpan(foreColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                boldSpan,
                start,
                end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    public interface DriverSelectListener {
        void onDriverSelected(DriverInfo driverInfo);
    }

    public class DriverViewHolder extends RecyclerView.ViewHolder {
        private TextView vehicleNumberView;
        private TextView driverNameView;
        private TextView driverNoView;
        private ImageView letterView;
        private ImageView callButton;
        private ProgressBar progressBar;

        public DriverViewHolder(View itemView) {
            super(itemView);
            vehicleNumberView = itemView.findViewById(R.id.tv_vehicle_number);
            driverNameView = itemView.findViewById(R.id.tv_driver_name);
            driverNoView = itemView.findViewById(R.id.tv_driver_no);
            letterView = itemView.findViewById(R.id.img_latter);
            callButton = itemView.findViewById(R.id.img_call);
            progressBar = itemView.findViewById(R.id.pb_image);

            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition indexes the shown list, so after filtering the listener
                    // gets the filtered driver in that row.
                    if (listener != null)
                        listener.onDriverSelected(getDriver(getAdapterPosition()));
                }
            });

        }
    }

    private DriverInfo getDriver(int position) {
        return drivers.get(position);
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDriverHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDriver((DriverViewHolder) holder, position);
    }

    public void bindDriver(final DriverViewHolder holder, int position) {

        DriverInfo driverInfo = drivers.get(position);

        holder.vehicleNumberView.setText(driverInfo.getVehicleNumber());
        holder.driverNameView.setText(driverInfo.getDriverName());
        holder.driverNoView.setText(driverInfo.getDriverNumber());

        // Image ids "" and "0" take the placeholder branch; any other id is fetched from the
        // server.
        if (!driverInfo.getImageId().equals("") && !driverInfo.getImageId().equals("0")) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // Memory and network caches are both skipped, so every bind downloads the photo again;
            // the progress bar stays visible until the success or error callback hides it.
            com.squareup.picasso.Picasso.with(context)
                    .load(baseUrl + "jsp/showimage.jsp?imageId=" + driverInfo.getImageId())
                    .memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE)
                    .networkPolicy(com.squareup.picasso.NetworkPolicy.NO_CACHE)
                    .fit().centerCrop().transform(imageTransformer)
                    .into(holder.letterView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError() {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    // When the download fails, the bundled drawable is shown with the same crop
                    // and transform.
                    com.squareup.picasso.Picasso.with(context)
                            .load(R.drawable.delivery_man)
                            .centerCrop().transform(imageTransformer).fit()
                            .into(holder.letterView);
                }
            });
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
            com.squareup.picasso.Picasso.with(context).load(R.drawable.delivery_man).centerCrop().transform(imageTransformer).fit().into(holder.letterView);
        }

        // Both sides are lowercased, so matching ignores case, and indexOf finds the first
        // occurrence only. For filter "ra" and name "Ravi", start is 0 and end is 2, so "Ra" is
        // highlighted. With an empty filter, contains is true and a zero-length span at 0 changes
        // nothing visible.
        String name = driverInfo.getDriverName().toLowerCase(Locale.getDefault());
        String vehicle = driverInfo.getVehicleNumber().toLowerCase(Locale.getDefault());

        if (name.contains(filterText)) {
            int startIndex = name.indexOf(filterText);
            int lastIndex = startIndex + filterText.length();
            Spannable myText = Spannable.Factory.getInstance().newSpannable(holder.driverNameView.getText());
            highlightText(myText, startIndex, lastIndex, holder.driverNameView);
        }

        if (vehicle.contains(filterText)) {
            int startIndex = vehicle.indexOf(filterText);
            int lastIndex = startIndex + filterText.length();
            Spannable myText = Spannable.Factory.getInstance().newSpannable(holder.vehicleNumberView.getText());
            highlightText(myText, startIndex, lastIndex, holder.vehicleNumberView);
        }
    }

    /**
     * Both fields then point at the same list object, so the full list is shown until a filter
     * publishes a result.
     */
    public void setDrivers(ArrayList<DriverInfo> drivers) {
        this.drivers = drivers;
        allDrivers = drivers;
        notifyDataSetChanged();
    }

    public DriverViewHolder createDriverHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.lay_driver_info, parent, false);
        return new DriverViewHolder(itemView);
    }

    /**
     * Clears the shown list in place. If no filter result has replaced it since setDrivers, that
     * list is also allDrivers, so the filter source empties too.
     */
    public void clearDrivers() {
        drivers.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Returns a new filter on every call; all of them share filterText, drivers and
        // allDrivers.
        return new DriverFilter();
    }

    private class DriverFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The query is stored before matching, so rows rebound after publishResults highlight
            // it.
            filterText = constraint.toString().toLowerCase();
            Filter.FilterResults oReturn = new Filter.FilterResults();
            // An empty query returns the whole source list, which restores every driver.
            if (constraint.length() > 0) {
                String filterString = constraint.toString().toLowerCase();
                int fullListSize = allDrivers.size();
                ArrayList<DriverInfo> nlist = new ArrayList<>();
                for (int i = 0; i < fullListSize; i++) {
                    // A driver matches when either the vehicle number or the name contains the
                    // query, ignoring case; query "MH" matches both "mh12" and "MH12".
                    if (allDrivers.get(i).getVehicleNumber().toLowerCase().contains(filterString)
                            || allDrivers.get(i).getDriverName().toLowerCase()
                            .contains(filterString)) {
                        nlist.add(allDrivers.get(i));
                    }
                }
                oReturn.count = nlist.size();
                oReturn.values = nlist;

            } else {
                oReturn.count = allDrivers.size();
                oReturn.values = allDrivers;
            }
            return oReturn;


        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Only the shown list is replaced. allDrivers stays intact, so the next query
            // searches all drivers again.
            drivers = (ArrayList<DriverInfo>) results.values;
            notifyDataSetChanged();
        }
    }
}
