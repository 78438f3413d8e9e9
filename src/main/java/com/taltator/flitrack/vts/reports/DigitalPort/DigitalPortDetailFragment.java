/*
 * Page fragment that lists one port's trip details in a vertical RecyclerView. onCreateView
 * inflates the layout, binds the list view and attaches a DigitalPortDetailAdapter. The hosting
 * activity later pushes data through setPortDetails, and onDestroyView releases the view binding.
 */
package com.taltator.flitrack.vts.reports.DigitalPort;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.DigitalPortDetailAdapter;
import com.taltator.flitrack.vts.model.PortDetails;
import com.taltator.flitrack.vts.widgets.BaseFragment;

import java.util.ArrayList;

public class DigitalPortDetailFragment extends BaseFragment {
    @BindView(R.id.rv_digital_port_detail)
    RecyclerView rvDigitalPortDetail;
    private Unbinder unbinder;
    private DigitalPortDetailAdapter adapter;
    private ArrayList<Object> items;

    public static DigitalPortDetailFragment newInstance() {
        return new DigitalPortDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digital_port_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        items = new ArrayList<>();
        adapter = new DigitalPortDetailAdapter(getActivity());
        rvDigitalPortDetail.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvDigitalPortDetail.setAdapter(adapter);
        return view;
    }

    /**
     * Hands the trip details to the adapter. It must not be called before onCreateView, because
     * items and adapter are still null until then.
     */
    public void setPortDetails(ArrayList<PortDetails.TripDetail> tripDetails) {
        if (items.size() > 0) {
            items.clear();
            adapter.clearData();
        }
        adapter.setData(tripDetails);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the RecyclerView field is null until the next onCreateView binds it again.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
