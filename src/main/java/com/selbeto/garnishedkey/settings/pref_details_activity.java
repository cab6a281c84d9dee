package com.selbeto.garnishedkey.settings;

import android.app.Activity;
import android.os.Bundle;

import com.selbeto.garnishedkey.values.val_pref;

/**
 * One settings section on a narrow screen, the int extra "index" naming it; on a wide screen
 * preference_activity shows it beside the list instead.
 */
public class pref_details_activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // At 600dp or wider the section is shown beside the list, so this activity closes; for
        // example, after rotating to a wide width.
        if (getResources().getConfiguration().screenWidthDp >= 600) {
            finish();
            return;
        }

        // On recreation the restored fragment is already there; adding one again would stack a
        // second copy.
        if (savedInstanceState == null) {
            int index = getIntent().getIntExtra(val_pref.KeyPrefIndex, val_pref.defaultPrefIndex);
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, pref_details_fargment.newInstance(index)).commit();
        }
    }
}
