/*
 * Connects FindNearBy to its inflated layout. The constructor looks up each view by id, stores it
 * in the target's fields and routes clicks on both the minus and the plus image to the same
 * onCLickPlusMinus handler. unbind undoes all of this once; a second call throws.
 */
package com.taltator.flitrack.vts.fragments;

import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taltator.aryagps.vts.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class FindNearBy_ViewBinding implements Unbinder {
  private FindNearBy target;

  /**
   * Kept so that unbind can detach its click listener after the target's field is cleared.
   */
  private View viewImgMinus;

  private View viewImgPlus;

  public FindNearBy_ViewBinding(final FindNearBy target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.searchViewToolbar = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchViewToolbar'", SearchView.class);
    view = Utils.findRequiredView(source, R.id.img_minus, "field 'imgMinus' and method 'onCLickPlusMinus'");
    target.imgMinus = Utils.castView(view, R.id.img_minus, "field 'imgMinus'", ImageView.class);
    viewImgMinus = view;
    // DebouncingOnClickListener drops any further click until its reset has run, so a double tap
    // counts once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so the handler tells minus from plus by it.
        target.onCLickPlusMinus(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_plus, "field 'imgPlus' and method 'onCLickPlusMinus'");
    target.imgPlus = Utils.castView(view, R.id.img_plus, "field 'imgPlus'", ImageView.class);
    viewImgPlus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickPlusMinus(p0);
      }
    });
    target.sg = Utils.findRequiredViewAsType(source, R.id.sg, "field 'sg'", SegmentedGroup.class);
    target.sbRadius = Utils.findRequiredViewAsType(source, R.id.sb_radius, "field 'sbRadius'", AppCompatSeekBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvRadius = Utils.findRequiredViewAsType(source, R.id.tv_radius, "field 'tvRadius'", TextView.class);
  }

  @Override
  public void unbind() {
    FindNearBy target = this.target;
    // The target is cleared before the fields, so any later unbind fails fast here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchViewToolbar = null;
    target.imgMinus = null;
    target.imgPlus = null;
    target.sg = null;
    target.sbRadius = null;
    target.toolbar = null;
    target.tvRadius = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the click
    // handlers.
    viewImgMinus.setOnClickListener(null);
    viewImgMinus = null;
    viewImgPlus.setOnClickListener(null);
    viewImgPlus = null;
  }
}
