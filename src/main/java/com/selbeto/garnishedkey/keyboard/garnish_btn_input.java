/*
 * Runs a keyboard that rewrites the whole text of the focused editor with selectable effects and
 * can write the result back. When the view shows, the editor's text is copied into the view's note
 * field. Each set* method starts or cancels one effect object held by the view, and that object's
 * void_sync callbacks update the grid selection and raise bTaskComplete. send() replaces the
 * editor's contents with the note. clkRand and setRand run a random list of effects in sequence:
 * each step starts on the main thread, and a background thread polls bTaskComplete before posting
 * the next step back, unless bTaskCancel was set when the view finished.
 */
package com.selbeto.garnishedkey.keyboard;

import android.annotation.SuppressLint;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.free.firebase_analytics;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.get_list;
import com.selbeto.garnishedkey.values.val;
import com.selbeto.garnishedkey.void_sync;

import java.util.ArrayList;

/**
 * Every set* method follows the same pattern. Inside this app it deselects its grid item and calls
 * the view's showInputMethodPicker(). For text shorter than val.MinLenTextToGarnish it deselects
 * and stops. Otherwise it starts the effect (bOn true) or cancels it. Start callbacks select the
 * item only on success, while cancel callbacks leave it selected unless the cancel succeeded, so
 * the grid follows whether the effect is applied.
 */
public class garnish_btn_input extends InputMethodService {

    /**
     * Tag for the Log calls in this class.
     */
    private static final String TAG = "CFGK_GBI";

    public static boolean bChangeSettings;

    public boolean pkg = false;// true when the current editor belongs to this app

    /**
     * Set once in onCreateInputView; holds the grid, its adapter, the note text, the button, the
     * wait indicator and the six effect objects that the methods below drive.
     */
    private garnish_btn_view mGarnishedKeyView;
    /**
     * Stays null if construction throws; every logSC call sits in its own try, so a missing logger
     * never stops the work around it.
     */
    private firebase_analytics mFirebaseAnalytics;
    /**
     * Pending random-chain commands: clkRand replaces the list, and each setRand step removes its
     * head before running it.
     */
    private ArrayList<String> mLstCommands = new ArrayList<String>();
    // Written on the main thread and polled by the random chain's thread.
    private volatile boolean bTaskComplete = false;
    /**
     * Set by onFinishInputView and cleared by onStartInputView; each step posted to the main
     * thread checks it before continuing the chain.
     */
    private volatile boolean bTaskCancel = false;

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // Also computed here so the package check already holds for the new editor before
        // onStartInputView runs.
        pkg = attribute.packageName.equals("com.selbeto.garnishedkey");
    }

    /**
     * Inflated with a null parent, which the lint suppression covers; the layout's root must be a
     * garnish_btn_view or the cast throws. A failure to create the analytics helper is ignored,
     * leaving the field null.
     */
    @SuppressLint("InflateParams") @Override
    public View onCreateInputView() {
        mGarnishedKeyView =
                (garnish_btn_view) getLayoutInflater().inflate(R.layout.main_key, null);

        try {
            mFirebaseAnalytics = new firebase_analytics(this);
        } catch (Exception ex) {

        }

        return mGarnishedKeyView;
    }

    /**
     * Refreshes the view for the editor being shown. The note gets the editor's text, or a message
     * inside this app, and the button label reflects whether there is text. The random chain may
     * run again, and effect selections and settings are reset.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);

        pkg = attribute.packageName.equals("com.selbeto.garnishedkey");
        if (pkg)// the keyboard cannot be used inside this app
            mGarnishedKeyView.txt_Note
                    .setText(getString(R.string.msg_show_can_not_app, getString(R.string.app_name)));
        else {
            // getText is called again on the next line, so the editor is read twice; it returns an
            // empty string on any failure, which gives the select_text label.
            mGarnishedKeyView.txt_Note.setText(getText());

            if (getText().length() > 0)
                mGarnishedKeyView.btn_Go.setText(getString(R.string.apply_text));
            else
                mGarnishedKeyView.btn_Go.setText(getString(R.string.select_text));
        }

        // Cleared so main-thread steps posted by a new random chain are not dropped.
        bTaskCancel = false;
        // setRand makes this indicator visible when a chain step starts, so it is hidden again for
        // the new view.
        mGarnishedKeyView.mWait.setVisibility(View.GONE);

        // Each time the keyboard is shown, it starts with no effects selected, and after a
        // settings change the tools read their settings and tables again; main clears the flag.
        get_list.unSelectedAll(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter);
        if (get_boolean.bChangeSettings)
            get_list.resetAll();
    }

    /**
     * Hiding the keyboard stops the random chain and lets each effect object finish.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);

        try {
            // Raised first so a step already posted by a polling thread returns without starting
            // another effect. All six OnFinish calls share one try, so an exception from one skips
            // those after it.
            bTaskCancel = true;
            mGarnishedKeyView.mSetDuplicate.OnFinish();
            mGarnishedKeyView.mSetGarnish.OnFinish();
            mGarnishedKeyView.mSetStretch.OnFinish();
            mGarnishedKeyView.mSetSymbol.OnFinish();
            mGarnishedKeyView.mSetTfiqit.OnFinish();
            mGarnishedKeyView.mSetTshkel.OnFinish();
        } catch (Exception e) {
            // Logged and swallowed so this lifecycle callback never throws.
            Log.e(TAG, "ERROR OnFinish");
            e.printStackTrace();
        }
    }

    /**
     * Reads the focused editor's text through extracted text and trims it. Any Throwable, such as
     * a missing connection or a null result, gives an empty string.
     */
    private String getText() {
        try {
            InputConnection ic = getCurrentInputConnection();

            ExtractedTextRequest etq = new ExtractedTextRequest();
            // These limits are hints; an editor may return less than this much text.
            etq.hintMaxChars = 1000000;
            etq.hintMaxLines = 10000;
            // Request flags 0 asks for plain text without styles. The 0 passed to getExtractedText
            // asks for a one-time read with no update monitoring.
            etq.flags = 0;
            etq.token = 1;

            //noinspection ConstantConditions
            ExtractedText et = ic.getExtractedText(etq, 0);
            // Trimming drops surrounding whitespace, so "  ab " becomes "ab" and a field of only
            // spaces counts as empty in every length check.
            return et.text.toString().trim();
        } catch (Throwable ex) {
            Log.e(TAG, "ERROR getText");
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Prefers the note field and falls back to the live editor text only when the note is empty.
     * Inside this app the note holds the cannot-use message set in onStartInputView, so that
     * message is what gets returned.
     */
    private String getStr() {
        if (mGarnishedKeyView.txt_Note.getText().length() > 0)
            return mGarnishedKeyView.txt_Note.getText().toString();
        return getText();
    }

    /**
     * Writes getStr()'s text back into the editor in place of all its contents and logs OK or
     * ERROR to analytics.
     */
    public void send() {
        try {
            String text = getStr();
            InputConnection ic = getCurrentInputConnection();
            // With no connection or an empty text nothing is written, so an empty result never
            // clears the field.
            if (ic != null && text.length() > 0) {
                ic.beginBatchEdit();  // Tell the editor that we're about to make changes en masse
                // Deleting up to a million characters on each side of the cursor removes the whole
                // text of any ordinary field. Because nothing follows the insertion after that,
                // the cursor lands at the end of the new text.
                ic.deleteSurroundingText(1000000, 1000000);
                ic.commitText(text, text.length());
                ic.endBatchEdit();
            }
        } catch (Exception e) {
            // The early return keeps the OK log below from also firing after a failure.
            try {
                mFirebaseAnalytics.logSC("KEY_SEND", "ERROR");
            } catch (Exception ex) {
            }
            Log.e(TAG, "ERROR send");
            e.printStackTrace();
            return;
        }

        try {
            mFirebaseAnalytics.logSC("KEY_SEND", "OK");
        } catch (Exception e) {
        }
    }

    /**
     * Starts a random chain of effects on the original editor text.
     */
    public void clkRand() {
        try {
            // Does nothing with text that no effect takes (under two characters), or inside this
            // app, where every effect refuses; the chain would wait for them in vain.
            if (getStr().length() < val.MinLenTextToGarnish || pkg)
                return;

            // Selections are cleared and the note is reloaded from the editor, so the chain starts
            // from the editor's text and not from a preview left by earlier effects.
            get_list.unSelectedAll(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter);
            mGarnishedKeyView.txt_Note.setText(getText());

            // The list comes from get_list and replaces any commands left over from an earlier
            // chain.
            mLstCommands = get_list.getListRandom(getBaseContext());

            setRand();
        } catch (Exception e) {
            Log.e(TAG, "ERROR clkRand");
            e.printStackTrace();
        }
    }

    /**
     * Runs the head command of mLstCommands and, if more remain, starts a thread that waits for it
     * to finish before the next call. Trace for [Stretch, Symbol]: the first call has bEnd false,
     * runs setStretch and leaves one command, so a poller starts. When the stretch callback raises
     * bTaskComplete, the poller posts a second call, where bEnd is true. setSymbol runs there, and
     * the now empty list starts no thread.
     */
    private void setRand() {
        try {
            // bEnd is taken before removal: a list of one or zero entries means this step is the
            // last, and the flag is forwarded to the effect.
            boolean bEnd = (mLstCommands.size() < 2);

            if (mLstCommands.size() < 1)
                return;

            mGarnishedKeyView.mWait.setVisibility(View.VISIBLE);
            // Cleared before the effect starts so the poller waits for this step's callback, not
            // the previous one's.
            bTaskComplete = false;

            // Entries are matched with contains in this fixed order, so the first constant found
            // in an entry decides which effect runs. Every step passes bOn true and bShowMSG
            // false.
            if (mLstCommands.get(0).contains(val.Stretch)) {
                // The head is removed before its effect starts, so the size check below counts
                // only the commands still waiting.
                mLstCommands.remove(0);
                setStretch(true, bEnd, false);
            } else if (mLstCommands.get(0).contains(val.Shadah)) {
                mLstCommands.remove(0);
                setTshkel(true, bEnd, false);
            } else if (mLstCommands.get(0).contains(val.Duplicate)) {
                mLstCommands.remove(0);
                setDuplicate(true, bEnd, false);
            } else if (mLstCommands.get(0).contains(val.Garnish)) {
                mLstCommands.remove(0);
                setGarnished(true, bEnd, false);
            } else if (mLstCommands.get(0).contains(val.Tfiqit)) {
                mLstCommands.remove(0);
                setTfiqit(true, bEnd, false);
            } else if (mLstCommands.get(0).contains(val.Symbol)) {
                mLstCommands.remove(0);
                setSymbol(true, bEnd, false);
            }

            // A poller is needed only while commands remain; the last step runs without one.
            if (mLstCommands.size() > 0) {

                // Wait for the current command to finish, then run the next one
                Runnable taskrun = new Runnable() {
                    @Override
                    public void run() {
                        // Sleeps val.MAX_RANDOM_SLEEP milliseconds per round for at most
                        // val.MAX_TIME_ANY_FUN rounds. If bTaskComplete never rises, the thread
                        // ends and the commands left in mLstCommands never run.
                        for (int i = 1; i <= val.MAX_TIME_ANY_FUN; i++) {
                            try {
                                // An interrupt only shortens one round; the loop goes on.
                                Thread.sleep(val.MAX_RANDOM_SLEEP);
                            } catch (InterruptedException e) {
                            }

                            if (bTaskComplete) {
                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked when the step runs on the main thread, so hiding
                                        // the keyboard between posting and running ends the chain.
                                        if (!bTaskCancel) {
                                            setRand();
                                        }
                                    }
                                };

                                // The next step runs on the main thread, as the views it touches
                                // need; it then starts its own polling thread the same way.
                                new Handler(Looper.getMainLooper()).post(r);
                                // Stops polling once the next step is posted, so each poller posts
                                // at most one step.
                                break;

                            }
                        }
                    }
                };

                // A plain thread per step that is neither kept nor interrupted; it ends by itself
                // after posting or after its last round.
                new Thread(taskrun).start();
            }

        } catch (Exception e) {
            Log.e(TAG, "ERROR setRand");
            e.printStackTrace();
        }
    }

    /**
     * Starts (bOn true) or cancels the garnish effect on getStr()'s text, following the pattern
     * described on the class. bEnd and bShowMSG go to the effect object unchanged, and this
     * effect's OnStart takes an extra leading true.
     */
    public void setGarnished(boolean bOn, boolean bEnd, boolean bShowMSG) {
        try {
            // Inside this app the effect is refused. The item is deselected and the view's
            // showInputMethodPicker() is called, without setting bTaskComplete.
            if (pkg) {
                get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                        val.Garnish, false);
                mGarnishedKeyView.showInputMethodPicker();
                return;
            }

            // Measured on getStr(), so a non-empty note is checked rather than the editor. The
            // item is deselected without raising bTaskComplete.
            if (getStr().length() < val.MinLenTextToGarnish) {
                get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                        val.Garnish, false);
                return;
            }

            if (bOn) {
                // getStr() is read again here and handed to the effect as its input.
                mGarnishedKeyView.mSetGarnish.OnStart(true, bEnd, bShowMSG, getStr(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        // Selected only once the effect reports success; raising bTaskComplete
                        // lets a waiting random chain move on.
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Garnish, true);
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("GARNISH", "KEY_SET_SUCCESS");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnCancel() {
                        // A cancelled start leaves the item unselected but still releases the
                        // chain.
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Garnish, false);
                        bTaskComplete = true;
                    }

                    @Override
                    public void OnError() {
                        // An error on start also deselects and releases the chain, and is logged
                        // as KEY_SET_ERROR.
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Garnish, false);
                        bTaskComplete = true;
                        try {
                            mFirebaseAnalytics.logSC("GARNISH", "KEY_SET_ERROR");
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                // Cancelling turns the effect off; the item ends deselected only if the cancel
                // succeeds.
                mGarnishedKeyView.mSetGarnish.OnCancel(bEnd, bShowMSG, getStr(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Garnish, false);
                        // When no effect is left selected, the note is reloaded from the editor so
                        // the preview returns to the editor's text.
                        if (!get_boolean.checkSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter))
                            mGarnishedKeyView.txt_Note.setText(getText());
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("GARNISH", "KEY_CANCEL_SUCCESS");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnCancel() {
                        // The cancel did not take place, so the item stays selected.
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Garnish, true);
                        bTaskComplete = true;
                    }

                    @Override
                    public void OnError() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Garnish, true);
                        // A failed cancel also releases the chain, with the item still selected.
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("GARNISH", "KEY_CANCEL_ERROR");
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception from the grid helpers or the effect object lands here and is logged as
            // KEY_ERROR. bTaskComplete is not raised, so a waiting chain only ends when its poller
            // runs out of rounds.
            try {
                mFirebaseAnalytics.logSC("GARNISH", "KEY_ERROR");
            } catch (Exception ex) {
            }
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setGarnished for the val.Symbol item; its OnStart takes no leading flag.
     */
    public void setSymbol(boolean bOn, boolean bEnd, boolean bShowMSG) {
        try {
            if (pkg) {
                get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                        val.Symbol, false);
                mGarnishedKeyView.showInputMethodPicker();
                return;
            }

            if (getStr().length() < val.MinLenTextToGarnish) {
                get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                        val.Symbol, false);
                return;
            }

            if (bOn) {
                // The effect works on the note's text, falling back to the editor's when the note
                // is empty.
                mGarnishedKeyView.mSetSymbol.OnStart(bEnd, bShowMSG, getStr(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Symbol, true);
                        bTaskComplete = true;
                        try {
                            mFirebaseAnalytics.logSC("SYMBOL", "KEY_SET_SUCCESS");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnCancel() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Symbol, false);
                        bTaskComplete = true;
                    }

                    @Override
                    public void OnError() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Symbol, false);
                        bTaskComplete = true;
                        try {
                            mFirebaseAnalytics.logSC("SYMBOL", "KEY_SET_ERROR");
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                mGarnishedKeyView.mSetSymbol.OnCancel(bEnd, bShowMSG, getStr(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Symbol, false);
                        if (!get_boolean.checkSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter)) {
                            mGarnishedKeyView.txt_Note.setText(getText());
                        }
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("SYMBOL", "KEY_CANCEL_SUCCESS");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnCancel() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Symbol, true);
                        bTaskComplete = true;
                    }

                    @Override
                    public void OnError() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Symbol, true);
                        bTaskComplete = true;
                        try {
                            mFirebaseAnalytics.logSC("SYMBOL", "KEY_CANCEL_ERROR");
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            try {
                mFirebaseAnalytics.logSC("SYMBOL", "KEY_ERROR");
            } catch (Exception ex) {
            }
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setGarnished for the val.Tfiqit item, with no leading flag on OnStart.
     */
    public void setTfiqit(boolean bOn, boolean bEnd, boolean bShowMSG) {
        try {
            if (pkg) {
                get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                        val.Tfiqit, false);
                mGarnishedKeyView.showInputMethodPicker();
                return;
            }

            if (getStr().length() < val.MinLenTextToGarnish) {
                get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                        val.Tfiqit, false);
                return;
            }
            if (bOn) {
                mGarnishedKeyView.mSetTfiqit.OnStart(bEnd, bShowMSG, getStr(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Tfiqit, true);
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("TFIQIT", "KEY_SET_SUCCESS");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnCancel() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Tfiqit, false);
                        bTaskComplete = true;
                    }

                    @Override
                    public void OnError() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Tfiqit, false);
                        bTaskComplete = true;
                        try {
                            mFirebaseAnalytics.logSC("TFIQIT", "KEY_SET_ERROR");
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                mGarnishedKeyView.mSetTfiqit.OnCancel(bEnd, bShowMSG, getStr(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Tfiqit, false);
                        if (!get_boolean.checkSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter))
                            mGarnishedKeyView.txt_Note.setText(getText());
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("TFIQIT", "KEY_CANCEL_SUCCESS");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnCancel() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Tfiqit, true);
                        bTaskComplete = true;
                    }

                    @Override
                    public void OnError() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Tfiqit, true);
                        bTaskComplete = true;
                        try {
                            mFirebaseAnalytics.logSC("TFIQIT", "KEY_CANCEL_ERROR");
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            try {
                mFirebaseAnalytics.logSC("TFIQIT", "KEY_ERROR");
            } catch (Exception ex) {
            }
            e.printStackTrace();
        }
    }

    /**
     * Same flow for the item keyed by val.Shadah, which is also the constant setRand maps to this
     * method.
     */
    public void setTshkel(boolean bOn, boolean bEnd, boolean bShowMSG) {
        try {
            if (pkg) {
                get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                        val.Shadah, false);
                mGarnishedKeyView.showInputMethodPicker();
                return;
            }

            if (getStr().length() < val.MinLenTextToGarnish) {
                get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                        val.Shadah, false);
                return;
            }
            if (bOn) {
                // As with the other effects, the item is marked only from these callbacks and
                // never before OnStart returns.
                mGarnishedKeyView.mSetTshkel.OnStart(bEnd, bShowMSG, getStr(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Shadah, true);
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("TSHKEL", "KEY_SET_SUCCESS");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnCancel() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Shadah, false);
                        bTaskComplete = true;
                        // Only this start-cancel callback writes a warning to the log.
                        Log.w(TAG, "OnStart OnCancel");
                    }

                    @Override
                    public void OnError() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Shadah, false);
                        bTaskComplete = true;
                        try {
                            mFirebaseAnalytics.logSC("TSHKEL", "KEY_SET_ERROR");
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                mGarnishedKeyView.mSetTshkel.OnCancel(bEnd, bShowMSG, getStr(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Shadah, false);
                        if (!get_boolean.checkSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter))
                            mGarnishedKeyView.txt_Note.setText(getText());
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("TSHKEL", "KEY_CANCEL_SUCCESS");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnCancel() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Shadah, true);
                        bTaskComplete = true;
                    }

                    @Override
                    public void OnError() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Shadah, true);
                        bTaskComplete = true;
                        try {
                            mFirebaseAnalytics.logSC("TSHKEL", "KEY_CANCEL_ERROR");
                        } catch (Exception e) {
                        }
                    }
                });
            }

        } catch (Exception e) {
            try {
                mFirebaseAnalytics.logSC("TSHKEL", "KEY_ERROR");
            } catch (Exception ex) {
            }
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setGarnished for the val.Stretch item, with no leading flag on OnStart.
     */
    public void setStretch(boolean bOn, boolean bEnd, boolean bShowMSG) {
        try {
            if (pkg) {
                get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                        val.Stretch, false);
                mGarnishedKeyView.showInputMethodPicker();
                return;
            }

            if (getStr().length() < val.MinLenTextToGarnish) {
                get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                        val.Stretch, false);
                return;
            }
            if (bOn) {
                mGarnishedKeyView.mSetStretch.OnStart(bEnd, bShowMSG, getStr(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Stretch, true);
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("STRETCH", "KEY_SET_SUCCESS");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnCancel() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Stretch, false);
                        bTaskComplete = true;
                    }

                    @Override
                    public void OnError() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Stretch, false);
                        bTaskComplete = true;
                        try {
                            mFirebaseAnalytics.logSC("STRETCH", "KEY_SET_ERROR");
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                mGarnishedKeyView.mSetStretch.OnCancel(bEnd, bShowMSG, getStr(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Stretch, false);
                        bTaskComplete = true;
                        if (!get_boolean.checkSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter))
                            mGarnishedKeyView.txt_Note.setText(getText());

                        try {
                            mFirebaseAnalytics.logSC("STRETCH", "KEY_CANCEL_SUCCESS");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnCancel() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Stretch, true);
                        bTaskComplete = true;
                    }

                    @Override
                    public void OnError() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Stretch, true);
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("STRETCH", "KEY_CANCEL_ERROR");
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            try {
                mFirebaseAnalytics.logSC("STRETCH", "KEY_ERROR");
            } catch (Exception ex) {
            }
            e.printStackTrace();
        }
    }

    /**
     * Same flow for the val.Duplicate item; like setGarnished, its OnStart takes a leading true.
     */
    public void setDuplicate(boolean bOn, boolean bEnd, boolean bShowMSG) {
        try {
            if (pkg) {
                get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                        val.Duplicate, false);
                mGarnishedKeyView.showInputMethodPicker();
                return;
            }

            if (getStr().length() < val.MinLenTextToGarnish) {
                get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                        val.Duplicate, false);
                return;
            }

            if (bOn) {
                mGarnishedKeyView.mSetDuplicate.OnStart(true, bEnd, bShowMSG, getStr(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Duplicate, true);
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("DUPLICATE", "KEY_SET_SUCCESS");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnCancel() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Duplicate, false);
                        bTaskComplete = true;
                    }

                    @Override
                    public void OnError() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Duplicate, false);
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("DUPLICATE", "KEY_SET_ERROR");
                        } catch (Exception e) {
                        }
                    }
                });
            } else {

                mGarnishedKeyView.mSetDuplicate.OnCancel(bEnd, bShowMSG, getStr(), new void_sync() {
                    @Override
                    public void OnSuccess() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Duplicate, false);
                        if (!get_boolean.checkSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter))
                            mGarnishedKeyView.txt_Note.setText(getText());
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("DUPLICATE", "KEY_CANCEL_SUCCESS");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void OnCancel() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Duplicate, true);
                        bTaskComplete = true;
                    }

                    @Override
                    public void OnError() {
                        get_list.setSelected(mGarnishedKeyView.gridView, mGarnishedKeyView.mAdapter,
                                val.Duplicate, true);
                        bTaskComplete = true;

                        try {
                            mFirebaseAnalytics.logSC("DUPLICATE", "KEY_CANCEL_ERROR");
                        } catch (Exception e) {
                        }
                    }
                });
            }

        } catch (Exception e) {
            // As in the other set* methods, a failure here leaves bTaskComplete unset.
            try {
                mFirebaseAnalytics.logSC("DUPLICATE", "KEY_ERROR");
            } catch (Exception ex) {
            }
            e.printStackTrace();
        }
    }
}
