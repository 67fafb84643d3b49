package com.telterio.ccd.activity;

/**
 * The screen frame the app's activities extend: Activity_LibBase with nothing to do when the
 * search bar is closed.
 */
public class Activity_Base extends Activity_LibBase {

    @Override
    public void searchCancel() {
    }
}
