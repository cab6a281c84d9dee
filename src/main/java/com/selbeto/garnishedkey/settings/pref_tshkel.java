/*
 * Loads the "tshkel" preferences into a grid of characters, a mode radio group, a seek bar with a
 * by-character or by-percentage toggle, and four checkboxes, and writes them back on save. The
 * constructor only binds views and prepares an interstitial ad. onStart must then run get_default
 * to fill the widgets and create mAdapter, which the save and delete listeners read, before it
 * attaches the listeners. The lists field backs the grid adapter and is edited in place by the
 * delete listener. Save and restore both raise get_boolean.bChangeSettings after a successful
 * commit.
 */
package com.selbeto.garnishedkey.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.adapters.adapter_char;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.grid_view_auto_fit;
import com.selbeto.garnishedkey.items.item_char;
import com.selbeto.garnishedkey.ultis.default_chars;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.selbeto.garnishedkey.values.val_pref;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

class pref_tshkel {
    private static final String TAG = "CFGS_PTS";
    // variables
    private Activity mActivity;
    /**
     * Created fresh in every get_default call and null until onStart has run; the save and delete
     * listeners index into it.
     */
    private adapter_char mAdapter;
    /**
     * Backing list shared with mAdapter. Entries are wrapped in Maddah characters on load and
     * stripped of them on save, so what is stored differs from what the grid holds.
     */
    private ArrayList<item_char> lists = new ArrayList<item_char>();
    private grid_view_auto_fit mGrid;
    private LinearLayout lin_tshkel_mode;
    private RadioGroup radioGroup_mode;
    private Button btn_by_char, btn_by_percentage, btn_save, btn_recovery;
    private ImageButton btn_del;
    private TextView txt_tshkel_mode;
    private SeekBar seekBar_tshkel;
    private SharedPreferences prefs;
    private CheckBox checkBox_1, checkBox_2, checkBox_3, checkBox_4;
    private google_ads mGoogleAds;

    pref_tshkel(Activity activity, View v) {
        mActivity = activity;
        // Private preference file holding the keys chars, size, chose_size, number_size,
        // first_text, last_text, first_word and last_word.
        prefs = mActivity.getSharedPreferences("tshkel", Context.MODE_PRIVATE);
        mGrid = v.findViewById(R.id.gv_tshkel);

        radioGroup_mode = v.findViewById(R.id.radioGroup_mode);
        lin_tshkel_mode = v.findViewById(R.id.lin_tshkel_mode);
        btn_by_char = v.findViewById(R.id.btn_by_char);
        btn_by_percentage = v.findViewById(R.id.btn_by_percentage);
        btn_recovery = v.findViewById(R.id.btn_recovery);
        btn_save = v.findViewById(R.id.btn_save);
        btn_del = v.findViewById(R.id.btn_del);
        txt_tshkel_mode = v.findViewById(R.id.txt_tshkel_mode);
        seekBar_tshkel = v.findViewById(R.id.seekBar_tshkel);

        checkBox_1 = v.findViewById(R.id.checkBox_1);
        checkBox_2 = v.findViewById(R.id.checkBox_2);
        checkBox_3 = v.findViewById(R.id.checkBox_3);
        checkBox_4 = v.findViewById(R.id.checkBox_4);

        // A failure here is only logged, so mGoogleAds may stay null; both save and restore check
        // for null before showing the ad.
        try {
            mGoogleAds = new google_ads(mActivity);
            mGoogleAds.createInterstitial();
        } catch (Exception e) {
            Log.e(TAG, "ERROR Google");
            e.printStackTrace();
        }

        utli.setOnLongClick(btn_del);
    }

    /**
     * Rebuilds the grid and resets every control from prefs, using the inline defaults for keys
     * that are absent. Exceptions are logged and leave the controls as far as they were set.
     */
    private void get_default() {
        try {
            // Strips square brackets and all whitespace from the default's string form, so a value
            // like "[x, y]" becomes "x,y". This is the fallback when the "chars" key is absent.
            String tshkel = default_chars.defaultTchkel().toString()
                    .replaceAll("\\[|\\]|\\s", "");
            // An empty stored string still splits into one empty token, which the length check
            // drops, so saving an empty grid reloads as an empty grid rather than the defaults.
            String tshkel_array[] = prefs.getString("chars", tshkel).split(",");
            // Cleared first so that reloading after a restore does not append the new items to the
            // old ones.
            lists.clear();
            String data;
            for (String aTshkel_array : tshkel_array) {
                data = aTshkel_array.trim().replaceAll("\\s", "");
                if (data.length() > 0) {
                    // Each token gets two Maddah characters on each side and a check state of 0.
                    // With M for Maddah, "a" is held as "MMaMM".
                    lists.add(new item_char(val.Maddah + val.Maddah + data + val.Maddah + val.Maddah, 0));
                }
            }
            mAdapter = new adapter_char(mActivity, lists);
            mGrid.setAdapter(mAdapter);
            // Only the stored value 1 selects the second radio button and shows the custom panel;
            // any other value falls back to the first button with the panel hidden.
            int current_mod = prefs.getInt("size", 0);
            if (current_mod == 1) {
                radioGroup_mode.check(R.id.radio_mod_2);
                lin_tshkel_mode.setVisibility(View.VISIBLE);
            } else {
                radioGroup_mode.check(R.id.radio_mod_1);
                lin_tshkel_mode.setVisibility(View.GONE);
            }
            int chose_size = prefs.getInt("chose_size", 0);
            int number_size = prefs.getInt("number_size", val_pref.defaultPrefPercentage);
            // chose_size 1 means by-character mode with the bar capped at val.MaxChars. Any other
            // value means percentage mode capped at 100.
            if (chose_size == 1) {
                seekBar_tshkel.setMax(val.MaxChars);
                btn_by_char.setSelected(true);
                btn_by_percentage.setSelected(false);
                btn_by_char.setBackgroundResource(R.drawable.bg_label);
                btn_by_percentage.setBackgroundResource(R.drawable.btn_focus);
                txt_tshkel_mode.setText(mActivity.getString(R.string.tchkel_in_text_n,
                        Integer.toString(number_size)));
            } else {
                seekBar_tshkel.setMax(100);
                btn_by_percentage.setSelected(true);
                btn_by_char.setSelected(false);
                btn_by_percentage.setBackgroundResource(R.drawable.bg_label);
                btn_by_char.setBackgroundResource(R.drawable.btn_focus);
                txt_tshkel_mode.setText(mActivity.getString(
                        R.string.tchkel_in_text_p,
                        Integer.toString(number_size) + "%"));
            }
            // Set after setMax so the stored value is clamped against the right maximum. On the
            // first load no seek bar listener is attached yet, so the label set above stays as
            // written.
            seekBar_tshkel.setProgress(number_size);

            // Defaults are on for first_text and first_word and off for last_text and last_word.
            checkBox_1.setChecked(prefs.getBoolean("first_text", true));
            checkBox_2.setChecked(prefs.getBoolean("last_text", false));
            checkBox_3.setChecked(prefs.getBoolean("first_word", true));
            checkBox_4.setChecked(prefs.getBoolean("last_word", false));

        } catch (Exception e) {
            Log.e(TAG, "ERROR get_default");
            e.printStackTrace();
        }
    }

    /**
     * get_default runs before the listeners are attached, so the initial radio check and seek bar
     * progress do not trigger mode_listener or seekBar_listener on the first load.
     */
    public void onStart() {
        get_default();
        btn_del.setOnClickListener(del_listener);
        radioGroup_mode.setOnCheckedChangeListener(mode_listener);
        btn_by_char.setOnClickListener(by_char_listener);
        btn_by_percentage.setOnClickListener(by_percentage_listener);
        seekBar_tshkel.setOnSeekBarChangeListener(seekBar_listener);
        btn_save.setOnClickListener(save_listener);
        btn_recovery.setOnClickListener(recovery_listener);
    }

    /**
     * Asks for confirmation, then clears every key in the file and reloads the controls through
     * get_default so they show the inline defaults.
     */
    private OnClickListener recovery_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(mActivity.getString(R.string.restore_default))
                    .setMessage(
                            mActivity.getString(R.string.msg_text_recovery_tools))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    try {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.clear();
                                        // commit writes synchronously and returns whether the
                                        // write succeeded, so the reload, the flag and the ad only
                                        // happen on success.
                                        if (editor.commit()) {
                                            get_default();
                                            // Signals through a shared static flag that the
                                            // settings changed.
                                            get_boolean.bChangeSettings = true;
                                            try {
                                                if (mGoogleAds != null) {
                                                    mGoogleAds.showInterstitial();
                                                }
                                            } catch (Exception e) {
                                            }
                                            utli.showToast(mActivity,
                                                    R.string.msg_ok_recovery,
                                                    true);
                                        } else {
                                            utli.showToast(mActivity,
                                                    R.string.msg_error_recovery,
                                                    true);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "ERROR recovery_listener");
                                        e.printStackTrace();
                                        try {
                                            utli.showToast(mActivity,
                                                    R.string.msg_error_recovery,
                                                    false);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            }).create().show();
        }
    };
    /**
     * Serialises the grid and all controls into prefs in a single commit, using the same keys and
     * encodings that get_default reads.
     */
    private OnClickListener save_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                SharedPreferences.Editor editor = prefs.edit();
                StringBuilder builder = new StringBuilder();
                // Appends every item followed by a comma, so two items give "MMaMM,MMbMM," with M
                // for Maddah.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    String token = ((item_char) mAdapter.getItem(i)).getChar();
                    builder.append(token).append(",");
                }

                // First removes all whitespace and the one trailing comma, then every run of
                // Maddah characters. The example above becomes "a,b".
                editor.putString(
                        "chars",
                        builder.toString().replaceAll("\\s|,$", "")
                                .replaceAll("[" + Pattern.quote(val.Maddah) + "]+", ""));

                // Stores 1 only when the checked button is the group's second child and 0
                // otherwise, matching the check in get_default.
                RadioButton radioButton = mActivity
                        .findViewById(radioGroup_mode.getCheckedRadioButtonId());
                editor.putInt("size",
                        radioGroup_mode.indexOfChild(radioButton) == 1 ? 1 : 0);

                editor.putInt("chose_size", btn_by_char.isSelected() ? 1 : 0);
                int progress = seekBar_tshkel.getProgress();
                // A progress of 0 is saved as 1, the same floor that seekBar_listener keeps.
                editor.putInt("number_size", progress == 0 ? 1 : progress);

                editor.putBoolean("first_text", checkBox_1.isChecked());
                editor.putBoolean("last_text", checkBox_2.isChecked());
                editor.putBoolean("first_word", checkBox_3.isChecked());
                editor.putBoolean("last_word", checkBox_4.isChecked());

                if (editor.commit()) {
                    get_boolean.bChangeSettings = true;
                    try {
                        if (mGoogleAds != null) {
                            mGoogleAds.showInterstitial();
                        }
                    } catch (Exception e) {
                    }
                    utli.showToast(mActivity, R.string.msg_ok_save, true);
                } else {
                    utli.showToast(mActivity, R.string.msg_error_save, true);
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR save_listener");
                e.printStackTrace();
            }
        }
    };
    /**
     * Removes the checked items from the grid. The removal is kept only in memory until the user
     * saves.
     */
    private OnClickListener del_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                boolean is_check_item = false;
                // A first pass only detects whether anything is checked, so that the user can be
                // asked to select items when nothing is.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (((item_char) mAdapter.getItem(i)).getCheck()) {
                        is_check_item = true;
                        break;
                    }
                }
                if (is_check_item) {
                    int count = 0;
                    // Removal goes through the iterator, so the list is not changed behind the
                    // loop. The adapter is then notified because it reads the same list.
                    Iterator<item_char> iterator = lists.iterator();
                    while (iterator.hasNext()) {
                        item_char data = iterator.next();
                        if (data.getCheck()) {
                            iterator.remove();
                            count += 1;
                        }
                    }
                    if (count > 0) {
                        mAdapter.notifyDataSetChanged();
                        utli.showToast(
                                mActivity,
                                mActivity.getString(R.string.tchkel_msg_ok_del,
                                        Integer.toString(count)), true);
                    } else {
                        utli.showToast(mActivity, R.string.msg_error_del, true);
                    }
                } else {
                    utli.showToast(mActivity, R.string.tchkel_msg_clk_to_select,
                            true);
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR del_listener");
                e.printStackTrace();
            }
        }
    };
    private OnSeekBarChangeListener seekBar_listener = new OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            try {
                // A progress of 0 is pushed back to 1. The setProgress call re-enters this method
                // with 1, which updates the label.
                if (progress == 0) {
                    progress = 1;
                    seekBar.setProgress(progress);
                }
                // The label format follows which toggle button is selected, with a "%" suffix only
                // in percentage mode.
                if (btn_by_percentage.isSelected()) {
                    txt_tshkel_mode.setText(mActivity.getString(
                            R.string.tchkel_in_text_p,
                            Integer.toString(progress) + "%"));
                } else {
                    txt_tshkel_mode.setText(mActivity.getString(
                            R.string.tchkel_in_text_n,
                            Integer.toString(seekBar_tshkel.getProgress())));
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR seekBar_listener");
                e.printStackTrace();
            }
        }
    };
    /**
     * Switches to percentage mode. A current progress above 100 is clamped when setMax lowers the
     * cap.
     */
    private OnClickListener by_percentage_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                seekBar_tshkel.setMax(100);
                btn_by_percentage.setSelected(true);
                btn_by_char.setSelected(false);
                btn_by_percentage.setBackgroundResource(R.drawable.bg_label);
                btn_by_char.setBackgroundResource(R.drawable.btn_focus);
                txt_tshkel_mode.setText(mActivity.getString(
                        R.string.tchkel_in_text_p,
                        Integer.toString(seekBar_tshkel.getProgress()) + "%"));
            } catch (Exception e) {
                Log.e(TAG, "ERROR by_percentage_listener");
                e.printStackTrace();
            }
        }
    };
    /**
     * Switches to by-character mode by raising or lowering the cap to val.MaxChars and swapping
     * the selected state and backgrounds of the two buttons.
     */
    private OnClickListener by_char_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                seekBar_tshkel.setMax(val.MaxChars);
                btn_by_char.setSelected(true);
                btn_by_percentage.setSelected(false);
                btn_by_char.setBackgroundResource(R.drawable.bg_label);
                btn_by_percentage.setBackgroundResource(R.drawable.btn_focus);
                txt_tshkel_mode.setText(mActivity.getString(
                        R.string.tchkel_in_text_n,
                        Integer.toString(seekBar_tshkel.getProgress())));
            } catch (Exception e) {
                Log.e(TAG, "ERROR by_char_listener");
                e.printStackTrace();
            }
        }
    };
    /**
     * Shows the custom panel by comparing the checked button's text with the custom string,
     * whereas get_default and save pick the mode by the button's position in the group.
     */
    private OnCheckedChangeListener mode_listener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            try {
                RadioButton radioButton = mActivity
                        .findViewById(checkedId);
                if (radioButton.getText().equals(
                        mActivity.getString(R.string.custom))) {
                    lin_tshkel_mode.setVisibility(View.VISIBLE);
                } else {
                    lin_tshkel_mode.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(TAG, "ERROR mode_listener");
                e.printStackTrace();
            }
        }
    };
}
