/*
 * Flips the loading dialog of the EditGpsDevice held in activity between shown and dismissed;
 * activity must be set first.
 */
package com.taltator.flitrack.vts.main;

class LoadingDialogToggle implements Runnable {
    EditGpsDevice activity;
    @Override
    public void run() {
        if (activity.loadingDialog.isShowing())
            activity.loadingDialog.dismiss();
        else
            activity.loadingDialog.show();
    }
}
