/*
 * Builds a three-tab pager in which each page is a list backed by its own TravelSummaryAdapter
 * from the adapters array. Selecting a tab calls loadDistance with that tab's index. loadDistance
 * computes the date range, writes it into the header, fetches the travel summary on an io thread
 * and hands the reply, on the main thread, to adapters[tab]. Page views are inflated and dropped
 * freely, while the rows live in the adapters, so a page that is recreated shows its last loaded
 * data again.
 */
package com.taltator.flitrack.vts.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taltator.aryagps.vts.R;
import com.taltator.flitrack.vts.adapters.TravelSummaryAdapter;
import com.taltator.flitrack.vts.extra.AppUtils;
import com.taltator.flitrack.vts.model.TravelSummaryItem;
import com.taltator.flitrack.vts.network.ApiResponse;
import com.taltator.flitrack.vts.widgets.BaseActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Distance travelled by each vehicle, one tab per range (today, yesterday, the last seven days).
 * The server computes it for the range (the travel summary's running distance); the header shows
 * the range of the selected tab.
 */
public class DistanceSummary extends BaseActivity {
    TabLayout tabLayout;
    TextView tvFromDate;
    TextView tvToDate;
    View arrow;
    ViewPager viewPager;

    /**
     * One adapter per tab, indexed the same way as titles and the pager position. The adapters
     * outlive the page views that display them.
     */
    private final TravelSummaryAdapter[] adapters = new TravelSummaryAdapter[3];
    /**
     * requestFormat produces the strings sent to the server; displayFormat fills the header and
     * puts a line break between the date and the time.
     */
    private SimpleDateFormat requestFormat, displayFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance_summary);
        ButterKnife.bind(this);
        setupToolbar();
        enableHomeButton();
        setActionBarTitle(getString(R.string.distance_summary));
        requestFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy HH:mm:ss");
        displayFormat = AppUtils.getDateFormat(this, "dd-MM-yyyy \n HH:mm");
        final String[] titles = {getString(R.string.today), getString(R.string.yesterday), getString(R.string.last_seven_days)};
        // The adapters must exist before setAdapter, because instantiateItem reads
        // adapters[position] directly.
        for (int i = 0; i < adapters.length; i++) {
            adapters[i] = new TravelSummaryAdapter(this);
        }
        // The page count and the labels come from titles. Each page is a freshly inflated list
        // attached to the tab's long-lived adapter.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity is the
                // right test.
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(DistanceSummary.this).inflate(R.layout.lay_distance_page, container, false);
                ListView listView = page.findViewById(R.id.lv_distance);
                // tv_no_data shows while the adapter has no rows, both before the first reply and
                // when the reply is empty.
                listView.setEmptyView(page.findViewById(R.id.tv_no_data));
                listView.setAdapter(adapters[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only the view is removed; the tab's adapter and its rows stay in adapters.
                container.removeView((View) object);
            }
        });
        // The tab labels are taken from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // Every selection starts a new request, so returning to a tab fetches it again rather than
        // reusing the earlier rows.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadDistance(position);
            }
        });
        // The page-change listener does not fire for the page shown at start, so tab 0 is loaded
        // explicitly.
        loadDistance(0);
    }

    /**
     * Tab 0 runs from midnight today to now, tab 1 is the whole of yesterday, tab 2 runs from
     * midnight six days ago to now.
     */
    private void loadDistance(final int tab) {
        // Both calendars start at the current time; the other fields are then set. Example at
        // 15:20 on day D: tab 0 gives D 00:00:00 to D 15:20; tab 1 gives D-1 00:00:00 to D-1
        // 23:59:59; tab 2 gives D-6 00:00:00 to D 15:20.
        Calendar from = AppUtils.getCalendar(this);
        Calendar to = AppUtils.getCalendar(this);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        if (tab == 1) {
            from.add(Calendar.DAY_OF_MONTH, -1);
            // to is copied from the already shifted from, so both ends fall on yesterday's date.
            to.setTime(from.getTime());
            to.set(Calendar.HOUR_OF_DAY, 23);
            to.set(Calendar.MINUTE, 59);
            to.set(Calendar.SECOND, 59);
        } else if (tab == 2) {
            // The offset is minus six, not seven, because today is counted as one of the seven
            // days.
            from.add(Calendar.DAY_OF_MONTH, -6);
        }
        // The header changes before the request, so it shows the new range even if the request
        // then fails.
        tvFromDate.setText(displayFormat.format(from.getTime()));
        tvToDate.setText(displayFormat.format(to.getTime()));
        showProgress(true);
        // Only the user id and the two formatted bounds are filled in; the three trailing
        // arguments are passed as null. Observing on the main thread lets the callbacks touch
        // views.
        getApiService().getTravelSummary("getTravelSummary", getAppPreferences().getUserId(),
                requestFormat.format(from.getTime()), requestFormat.format(to.getTime()), null, null, null)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<ArrayList<TravelSummaryItem>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ApiResponse<ArrayList<TravelSummaryItem>> response) {
                        // The progress indicator is hidden on each outcome: here and in onError.
                        showProgress(false);
                        if (response.isSuccess()) {
                            // tab is captured when the request starts. A late reply fills that
                            // tab's adapter even if another tab is now showing, and for
                            // overlapping requests on one tab the last reply to arrive wins.
                            adapters[tab].setData(response.getData());
                        } else {
                            // On failure the adapter keeps whatever rows it already had.
                            showServerError();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        showProgress(false);
                        showServerError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
