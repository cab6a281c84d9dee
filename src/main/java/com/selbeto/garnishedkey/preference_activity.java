package com.selbeto.garnishedkey;

import android.app.Activity;
import android.os.Bundle;

/**
 * The settings: the list of sections (settings/pref_titles_fargment), with the chosen section
 * beside it on a wide screen (the layout's details pane).
 */
public class preference_activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pref_details_activity closes itself at 600dp and wider, so the layout's wide variant
        // must begin at that same width.
        setContentView(R.layout.preference_activity);
    }
}
