/*
 * Drives a settings screen for stretch options: it binds the views of an inflated layout, restores
 * their state from the private "stretch" preferences file, and writes that state back on save. The
 * owner builds it with the activity and view, then calls onStart, which restores the UI through
 * get_default before attaching any listener, so that first restore fires none of them. Radio
 * listeners show or hide the custom inputs, seek bar listeners keep labels in step, and the
 * selected state of the two mode buttons is what save stores. Save validates custom characters
 * through checkCHAR before committing; recovery clears the file and re-runs get_default.
 */
package com.selbeto.garnishedkey.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.selbeto.garnishedkey.values.val_pref;

import java.util.regex.Pattern;

class pref_stretch {

    private static final String TAG = "CFGS_PST";

    private Activity mActivity;
    private SharedPreferences prefs;

    private RadioGroup radioGroup_char, radioGroup_len, radioGroup_num;

    private EditText edt_chars;

    private TextView txt_stretch_len, txt_stretch_num;

    private SeekBar seekBar_stretch_len, seekBar_stretch_num;

    private LinearLayout lin_stretch_num;

    private Button btn_by_char, btn_by_percentage, btn_recovery, btn_save;

    private google_ads mGoogleAds;

    pref_stretch(Activity act, View view) {

        mActivity = act;
        // Every key written by save and read by get_default lives in this one private file, and
        // recovery clears all of it.
        prefs = mActivity.getSharedPreferences("stretch", Context.MODE_PRIVATE);

        radioGroup_char = view.findViewById(R.id.radioGroup_char);
        radioGroup_len = view.findViewById(R.id.radioGroup_len);
        radioGroup_num = view.findViewById(R.id.radioGroup_num);

        edt_chars = view.findViewById(R.id.edt_chars);

        txt_stretch_len = view.findViewById(R.id.txt_stretch_len);
        txt_stretch_num = view.findViewById(R.id.txt_stretch_num);

        seekBar_stretch_len = view.findViewById(R.id.seekBar_stretch_len);
        seekBar_stretch_num = view.findViewById(R.id.seekBar_stretch_num);

        lin_stretch_num = view.findViewById(R.id.lin_stretch_num);

        btn_by_char = view.findViewById(R.id.btn_by_char);
        btn_by_percentage = view.findViewById(R.id.btn_by_percentage);

        btn_recovery = view.findViewById(R.id.btn_recovery);
        btn_save = view.findViewById(R.id.btn_save);

        // Ad setup failure is only logged, which leaves mGoogleAds null; save and recovery check
        // for null before showing an interstitial.
        try {

            mGoogleAds = new google_ads(mActivity);
            mGoogleAds.createInterstitial();

        } catch (Exception eGoogle) {
            Log.e(TAG, "ERROR Google");
            eGoogle.printStackTrace();
        }
    }

    public void onStart() {

        // Restoring before the listeners are set means the check and setProgress calls in
        // get_default do not trigger them here, which is why get_default sets every visibility and
        // label itself.
        get_default();

        radioGroup_char.setOnCheckedChangeListener(chr_listener);

        radioGroup_len.setOnCheckedChangeListener(len_listener);

        radioGroup_num.setOnCheckedChangeListener(num_listener);

        seekBar_stretch_len.setOnSeekBarChangeListener(seekBar_len_listener);

        seekBar_stretch_num.setOnSeekBarChangeListener(seekBar_num_listener);

        btn_by_char.setOnClickListener(by_char_listener);

        btn_by_percentage.setOnClickListener(by_percentage_listener);

        btn_save.setOnClickListener(save_listener);

        btn_recovery.setOnClickListener(recovery_listener);
    }

    private RadioGroup.OnCheckedChangeListener chr_listener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            try {

                // The checked ID is resolved through the activity's whole view tree, so these
                // radio IDs must be unique in the activity, not just in this view.
                RadioButton checkedRadioButton = mActivity.findViewById(checkedId);

                // The custom option is recognized by its label text here but by child index 1 in
                // save_listener, so the layout order and the custom label must stay consistent.
                if (checkedRadioButton.getText().equals(mActivity.getString(R.string.custom))) {

                    edt_chars.setVisibility(View.VISIBLE);
                    // Focus is requested right away so the user can type the custom characters
                    // without tapping the field first.
                    edt_chars.setFocusableInTouchMode(true);
                    edt_chars.requestFocus();

                } else {
                    edt_chars.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Log.e(TAG, "ERROR chr_listener");
                e.printStackTrace();
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener len_listener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            try {

                RadioButton checkedRadioButton = mActivity.findViewById(checkedId);

                if (checkedRadioButton.getText().equals(mActivity.getString(R.string.custom))) {

                    seekBar_stretch_len.setVisibility(View.VISIBLE);
                    txt_stretch_len.setVisibility(View.VISIBLE);

                } else {
                    seekBar_stretch_len.setVisibility(View.GONE);
                    txt_stretch_len.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Log.e(TAG, "ERROR len_listener");
                e.printStackTrace();
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener num_listener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            try {

                RadioButton checkedRadioButton = mActivity.findViewById(checkedId);

                if (checkedRadioButton.getText().equals(mActivity.getString(R.string.custom))) {

                    lin_stretch_num.setVisibility(View.VISIBLE);

                } else {
                    lin_stretch_num.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Log.e(TAG, "ERROR num_listener");
                e.printStackTrace();
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBar_num_listener = new SeekBar.OnSeekBarChangeListener() {

        @SuppressLint({"StringFormatMatches", "SetTextI18n"})
        @Override
        public void onProgressChanged(SeekBar seek, int i, boolean b) {
            try {

                // Progress 0 is raised to 1, so the effective minimum is 1; setProgress(1)
                // re-enters this method once with i equal to 1, and the local reassignment keeps
                // the label right if it did not.
                if (i == 0) {
                    seek.setProgress(1);
                    i = 1;
                }

                // The unit suffix follows the mode button that is currently selected: a percent
                // sign in percentage mode, otherwise the count followed by the character word.
                if (btn_by_percentage.isSelected()) {

                    txt_stretch_num.setText(mActivity.getString(R.string.stretch_in_text, Integer.toString(i) + "%"));

                } else {

                    txt_stretch_num.setText(mActivity.getString(R.string.stretch_in_text, Integer.toString(i) + " " + mActivity.getString(R.string.stretch_char)));
                }

            } catch (Exception e) {
                Log.e(TAG, "ERROR seekBar_num_listener");
                e.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBar_len_listener = new SeekBar.OnSeekBarChangeListener() {

        @SuppressLint({"StringFormatMatches", "SetTextI18n"})
        @Override
        public void onProgressChanged(SeekBar seek, int i, boolean b) {

            try {

                // Same clamp as the count seek bar: a length of 0 is never shown or stored,
                // because save reads getProgress after this correction.
                if (i == 0) {
                    seek.setProgress(1);
                    i = 1;
                }

                txt_stretch_len.setText(mActivity.getString(R.string.stretch_number, Integer.toString(i)));

            } catch (Exception e) {
                Log.e(TAG, "ERROR seekBar_len_listener");
                e.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private View.OnClickListener by_percentage_listener = new View.OnClickListener() {
        public void onClick(View v) {
            try {

                // SeekBar lowers progress to the new max, so a character count above 100 becomes
                // 100 here, and the label below reads the clamped value.
                seekBar_stretch_num.setMax(100);
                btn_by_percentage.setSelected(true);
                // The selected state set here is the mode flag save reads to write chose_size, so
                // these two buttons must always stay opposite.
                btn_by_char.setSelected(false);

                btn_by_percentage.setBackgroundResource(R.drawable.bg_label);
                btn_by_char.setBackgroundResource(R.drawable.btn_focus);

                txt_stretch_num.setText(mActivity.getString(R.string.stretch_in_text, Integer.toString(seekBar_stretch_num.getProgress()) + "%"));

            } catch (Exception e) {
                Log.e(TAG, "ERROR by_percentage_listener");
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener by_char_listener = new View.OnClickListener() {
        public void onClick(View v) {

            try {

                // Character mode widens the range to val.MaxChars; the current progress is kept as
                // is and relabelled as a character count.
                seekBar_stretch_num.setMax(val.MaxChars);
                btn_by_char.setSelected(true);
                btn_by_percentage.setSelected(false);

                btn_by_char.setBackgroundResource(R.drawable.bg_label);
                btn_by_percentage.setBackgroundResource(R.drawable.btn_focus);

                txt_stretch_num.setText(mActivity.getString(R.string.stretch_in_text, Integer.toString(seekBar_stretch_num.getProgress()) + " " + mActivity.getString(R.string.stretch_char)));

            } catch (Exception e) {
                Log.e(TAG, "ERROR by_char_listener");
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener save_listener = new View.OnClickListener() {
        public void onClick(View v) {

            try {

                // ch remains null only when the custom option is chosen and checkCHAR rejects the
                // input, which skips the whole write.
                String ch = null;

                RadioButton radio_chr = mActivity.findViewById(radioGroup_char.getCheckedRadioButtonId());
                int a = radioGroup_char.indexOfChild(radio_chr);

                // Index 1 is taken to be the custom option; any other choice stores an empty
                // string, which get_default reads as the first option.
                if (a == 1) {

                    if (checkCHAR()) {

                        // checkCHAR has already rewritten the field to the filtered, comma-joined
                        // letters, so the stored text is that cleaned form, not the raw input.
                        ch = edt_chars.getText().toString();
                    }

                } else {

                    ch = "";
                }

                if (ch != null) {

                    SharedPreferences.Editor editor = prefs.edit();

                    editor.putString("chars", ch);

                    RadioButton radio_len = mActivity.findViewById(radioGroup_len.getCheckedRadioButtonId());
                    // Radio choices are stored as child positions, and get_default maps position 1
                    // back to the radio_*_2 IDs, so reordering the layout children changes what
                    // the stored values mean.
                    editor.putInt("chose_len", radioGroup_len.indexOfChild(radio_len));

                    editor.putInt("len", seekBar_stretch_len.getProgress());

                    RadioButton radio_num = mActivity.findViewById(radioGroup_num.getCheckedRadioButtonId());
                    editor.putInt("size", radioGroup_num.indexOfChild(radio_num));

                    // 1 means character mode and 0 means percentage mode, matching the branch in
                    // get_default.
                    editor.putInt("chose_size", btn_by_char.isSelected() ? 1 : 0);

                    editor.putInt("number_size", seekBar_stretch_num.getProgress());

                    // commit writes synchronously and returns whether it succeeded, so the change
                    // flag, the ad and the success toast happen only after the data is stored.
                    if (editor.commit()) {

                        // Setting the shared flag tells other code that reads it that the stretch
                        // settings have changed.
                        get_boolean.bChangeSettings = true;

                        try {

                            // Ad errors are swallowed so that a failure in showing the ad never
                            // hides the success toast.
                            if (mGoogleAds != null) {
                                mGoogleAds.showInterstitial();
                            }

                        } catch (Exception ignored) {
                        }

                        utli.showToast(mActivity, R.string.msg_ok_save, true);
                    } else {
                        utli.showToast(mActivity, R.string.msg_error_save, true);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "ERROR save_listener");
                e.printStackTrace();
            }

        }
    };

    private View.OnClickListener recovery_listener = new View.OnClickListener() {
        public void onClick(View v) {
            // Confirmation is non-cancelable, so the user must choose OK or cancel before anything
            // is cleared.
            new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.restore_default))
                    .setMessage(mActivity.getString(R.string.msg_text_recovery_tools))
                    .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {

                    try {

                        SharedPreferences.Editor editor = prefs.edit();

                        // Clearing removes every key, so the following get_default falls back to
                        // its defaults: empty chars, index 0 for each choice, percentage mode and
                        // the val_pref default values.
                        editor.clear();

                        if (editor.commit()) {

                            // Listeners are attached by now, so the checks and setProgress calls
                            // in get_default also fire them, and they end in the same visibility
                            // and labels.
                            get_default();

                            get_boolean.bChangeSettings = true;

                            try {

                                if (mGoogleAds != null) {
                                    mGoogleAds.showInterstitial();
                                }

                            } catch (Exception ignored) {
                            }

                            utli.showToast(mActivity, R.string.msg_ok_recovery, true);
                        } else {
                            utli.showToast(mActivity, R.string.msg_error_recovery, true);
                        }

                    } catch (Exception e) {

                        Log.e(TAG, "ERROR recovery_listener");
                        e.printStackTrace();

                        try {

                            // The error toast has its own guard because it runs inside the handler
                            // of a failure that already happened.
                            utli.showToast(mActivity, R.string.msg_error_recovery, false);

                        } catch (Exception ignored) {}
                    }
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {

                    dialog.cancel();

                }
            }).create().show();
        }
    };

    @SuppressLint("SetTextI18n")
    private void get_default() {
        try {

            // Each read has a default, so a missing key, whether on first run or after recovery,
            // chooses the first radio option and percentage mode.
            String chr = prefs.getString("chars", "");
            int len = prefs.getInt("len", val_pref.defaultPrefLength);
            int number = prefs.getInt("number_size", val_pref.defaultPrefPercentage);

            // A non-empty stored string is the only sign that custom characters were chosen; no
            // separate key records that choice.
            if (!chr.equals("")) {

                radioGroup_char.check(R.id.radio_chr_2);
                edt_chars.setVisibility(View.VISIBLE);
                edt_chars.setText(chr);

            } else {

                radioGroup_char.check(R.id.radio_chr_1);
                edt_chars.setVisibility(View.GONE);
                edt_chars.setText("");
            }

            if (prefs.getInt("chose_len", 0) == 1) {

                radioGroup_len.check(R.id.radio_len_2);
                seekBar_stretch_len.setVisibility(View.VISIBLE);
                txt_stretch_len.setVisibility(View.VISIBLE);

            } else {

                radioGroup_len.check(R.id.radio_len_1);
                seekBar_stretch_len.setVisibility(View.GONE);
                txt_stretch_len.setVisibility(View.GONE);
            }

            // Length progress is set even when its seek bar is hidden, so switching to custom
            // later shows the saved value.
            seekBar_stretch_len.setProgress(len);

            txt_stretch_len.setText(mActivity.getString(R.string.stretch_number, Integer.toString(len)));

            if (prefs.getInt("size", 0) == 1) {

                radioGroup_num.check(R.id.radio_num_2);
                lin_stretch_num.setVisibility(View.VISIBLE);

            } else {

                radioGroup_num.check(R.id.radio_num_1);
                lin_stretch_num.setVisibility(View.GONE);
            }

            // The max is set before setProgress further down, so the stored number is fitted to
            // the range of the restored mode and not the previous one; a saved 150 in percentage
            // mode would show as 100.
            if (prefs.getInt("chose_size", 0) == 1) {

                seekBar_stretch_num.setMax(val.MaxChars);
                btn_by_char.setSelected(true);
                btn_by_percentage.setSelected(false);

                btn_by_char.setBackgroundResource(R.drawable.bg_label);
                btn_by_percentage.setBackgroundResource(R.drawable.btn_focus);

                txt_stretch_num.setText(mActivity.getString(R.string.stretch_in_text, Integer.toString(number) + " " + mActivity.getString(R.string.stretch_char)));

            } else {

                seekBar_stretch_num.setMax(100);
                btn_by_percentage.setSelected(true);
                btn_by_char.setSelected(false);

                btn_by_percentage.setBackgroundResource(R.drawable.bg_label);
                btn_by_char.setBackgroundResource(R.drawable.btn_focus);

                txt_stretch_num.setText(mActivity.getString(R.string.stretch_in_text, Integer.toString(number) + "%"));
            }

            // With listeners attached this call refreshes txt_stretch_num again, and a stored 0 is
            // raised to 1; on the first restore the label text from above stays.
            seekBar_stretch_num.setProgress(number);

        } catch (Exception e) {
            Log.e(TAG, "ERROR get_default");
            e.printStackTrace();
        }
    }

    private boolean checkCHAR() {
        try {

            // Surrounding whitespace is trimmed first, so input made only of spaces is rejected by
            // the empty check below.
            String charss = edt_chars.getText().toString().trim();

            if (charss.equals("") || charss.length() < 1) {

                utli.showToast(mActivity, R.string.stretch_msg_please_set_char, true);
                edt_chars.setFocusableInTouchMode(true);
                edt_chars.requestFocus();
                return false;
            }

            // drops every character that is not one of the stretchable letters
            String pattern = "((?!["
                    + Pattern.quote("\u0628\u062a\u062b\u062c\u062d\u062e\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u0643\u0644\u0645\u0646\u0647\u064a\u0626")
                    + "]).?)";

            // For example, an input with two allowed letters and a comma between them leaves just
            // the two letters, since the comma is not in the set.
            String finalChar = charss.replaceAll(pattern, "");

            if (finalChar.equals("") || finalChar.length() < 1) {

                utli.showToast(mActivity, R.string.stretch_msg_please_note_char, true);

                edt_chars.setFocusableInTouchMode(true);
                edt_chars.requestFocus();

                return false;
            }

            StringBuilder filter = new StringBuilder();
            // Splitting on the empty string yields one element per character; the null and empty
            // test skips any empty element so that no extra comma is added.
            for (String c : finalChar.split("")) {
                if (c != null && !c.equals("")) {
                    filter.append(c).append(",");
                }
            }

            if (filter.length() < 1) {

                utli.showToast(mActivity, R.string.stretch_msg_please_note_char, true);

                edt_chars.setFocusableInTouchMode(true);
                edt_chars.requestFocus();

                return false;
            }

            // Each letter was followed by a comma, so only a trailing comma needs removing: two
            // letters A and B end as "A,B". Running the check again on that text strips the commas
            // and gives the same result.
            String finalFilter = filter.toString().replaceAll("^,|,$", "");

            // The cleaned text is written back into the field, which is the value save_listener
            // then stores.
            edt_chars.setText(finalFilter);

            return true;

        } catch (Exception e) {
            Log.e(TAG, "ERROR checkCHAR");
            e.printStackTrace();
            // Any error counts as invalid input, so save_listener writes nothing in that case.
            return false;
        }
    }
}
