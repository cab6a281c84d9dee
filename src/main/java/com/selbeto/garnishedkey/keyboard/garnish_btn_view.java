/*
 * Builds the keyboard's button panel once its layout is inflated: it finds the Go, keyboard,
 * settings and random buttons, the note text and the wait panel, fills the grid from val.KEYBOARD,
 * and creates one handler per text tool, all sharing the note, wait panel and cancel text. Go,
 * settings and random forward to the garnish_btn_input that created the view, unless its pkg flag
 * is set, in which case they, like the keyboard button, open the system input method picker.
 */
package com.selbeto.garnishedkey.keyboard;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.adapters.adapter_buttons;
import com.selbeto.garnishedkey.duplicate.set_duplicate;
import com.selbeto.garnishedkey.garnish.set_garnish;
import com.selbeto.garnishedkey.preference_activity;
import com.selbeto.garnishedkey.stretch.set_stretch;
import com.selbeto.garnishedkey.symbol.set_symbol;
import com.selbeto.garnishedkey.tfiqit.set_tfiqit;
import com.selbeto.garnishedkey.tshkel.set_tshkel;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;

public class garnish_btn_view extends RelativeLayout {

    /**
     * Must be the garnish_btn_input instance; each click listener casts it to that type, and a
     * failed cast is caught and logged.
     */
    private Context mContext;
    private static final String TAG = "CFGK_GBV";
    public Button btn_Go;
    public TextView txt_Note;
    public LinearLayout mWait;
    public GridView gridView;
    public adapter_buttons mAdapter;

    public set_duplicate mSetDuplicate;
    public set_stretch mSetStretch;
    public set_tshkel mSetTshkel;
    public set_tfiqit mSetTfiqit;
    public set_symbol mSetSymbol;
    public set_garnish mSetGarnish;

    public garnish_btn_view(Context c, AttributeSet attrs) {
        super(c, attrs);
        this.mContext = c;
    }

    /**
     * Views are looked up here rather than in the constructor because the child views exist only
     * after inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        btn_Go = findViewById(R.id.btn_Go);
        ImageButton btn_Keyboard = findViewById(R.id.btn_Keyboard);
        ImageButton btn_Setting = findViewById(R.id.btn_Setting);
        ImageButton btn_Rand = findViewById(R.id.btn_Rand);
        txt_Note = findViewById(R.id.txt_Note);
        mWait = findViewById(R.id.waitWindow);
        final TextView mCancel = findViewById(R.id.txt_cancel_wait);

        utli.setOnLongClick(btn_Go);
        utli.setOnLongClick(btn_Keyboard);
        utli.setOnLongClick(btn_Setting);
        utli.setOnLongClick(btn_Rand);

        // The listener fields are set by field initializers that run during construction, so they
        // are non-null when attached here.
        btn_Go.setOnClickListener(clkGo);
        btn_Setting.setOnClickListener(clkSetting);
        btn_Keyboard.setOnClickListener(clkKeyboard);
        btn_Rand.setOnClickListener(clkRand);

        gridView = findViewById(R.id.gridView1);
        mAdapter = new adapter_buttons(mContext, val.KEYBOARD);
        gridView.setAdapter(mAdapter);

        // All six share the note text, wait panel and cancel text and pass false, whereas
        // PluginService builds the same types with true, a private TextView and no wait or cancel
        // view.
        mSetDuplicate = new set_duplicate(mContext, txt_Note, mWait, mCancel, false);
        mSetStretch = new set_stretch(mContext, txt_Note, mWait, mCancel, false);
        mSetTshkel = new set_tshkel(mContext, txt_Note, mWait, mCancel, false);
        mSetTfiqit = new set_tfiqit(mContext, txt_Note, mWait, mCancel, false);
        mSetSymbol = new set_symbol(mContext, txt_Note, mWait, mCancel, false);
        mSetGarnish = new set_garnish(mContext, txt_Note, mWait, mCancel, false);
    }

    //--------------------------- button setting -------------------------------------------------------
    private View.OnClickListener clkSetting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // With pkg set, the settings button opens the picker instead of the preferences
                // screen.
                if (((garnish_btn_input) mContext).pkg) {
                    showInputMethodPicker();
                } else {
                    Intent newActivity = new Intent();
                    newActivity.setClass(v.getContext(), preference_activity.class);
                    // Starting an activity from a non-activity context such as an input method
                    // service requires a new task flag, or startActivity throws.
                    newActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(newActivity);
                }
            } catch (Exception ex) {
                Log.e(TAG, "ERROR clkSetting");
                ex.printStackTrace();
            }
        }
    };

    //--------------------------- button keyboard option ----------------------------------------------------
    private View.OnClickListener clkKeyboard = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the other buttons, this one opens the picker whatever pkg holds.
            showInputMethodPicker();
        }
    };

    //--------------------------- button go button ----------------------------------------------------------
    private View.OnClickListener clkGo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // When pkg is set the text is not sent; the picker opens instead.
                if (((garnish_btn_input) mContext).pkg) {
                    showInputMethodPicker();
                } else {
                    ((garnish_btn_input) mContext).send();
                }
            } catch (Exception ex) {
                Log.e(TAG, "ERROR clkGo");
                ex.printStackTrace();
            }
        }
    };

    //--------------------------- button random -----------------------------------------------------------
    private View.OnClickListener clkRand = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (((garnish_btn_input) mContext).pkg) {
                    showInputMethodPicker();
                } else {
                    ((garnish_btn_input) mContext).clkRand();
                }
            } catch (Exception ex) {
                Log.e(TAG, "ERROR clkRand");
                ex.printStackTrace();
            }
        }
    };

    /**
     * Asks the system input method service to show its chooser; a null from getSystemService is
     * skipped, and any other failure is logged.
     */
    public void showInputMethodPicker() {
        try{
            InputMethodManager imeManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imeManager != null) {
                imeManager.showInputMethodPicker();
            }
        } catch (Exception ex) {
            Log.e(TAG, "ERROR showInputMethodPicker");
            ex.printStackTrace();
        }
    }
}
