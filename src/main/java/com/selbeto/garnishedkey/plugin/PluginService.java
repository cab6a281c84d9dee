/*
 * Exposes the app's six text tools to other apps through a bound AIDL service. A client sends a
 * tool name, a mode and the input: mode 1 builds a fresh tool handler that writes into a private
 * TextView and starts it, the handler's callback copies the text or an error marker into that
 * tool's result slot, mode 2 returns the slot, and mode 0 finishes the handler and clears the
 * slot. A client therefore starts with mode 1, polls mode 2 until it gets a non-null string, then
 * calls mode 0. GARNISH_RAND runs no tool; it shows a toast and returns the error marker.
 */
package com.selbeto.garnishedkey.plugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.duplicate.set_duplicate;
import com.selbeto.garnishedkey.garnish.set_garnish;
import com.selbeto.garnishedkey.stretch.set_stretch;
import com.selbeto.garnishedkey.symbol.set_symbol;
import com.selbeto.garnishedkey.tfiqit.set_tfiqit;
import com.selbeto.garnishedkey.tshkel.set_tshkel;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.get_list;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.void_sync;
import com.selbeto.plugin.toolstext.IMyAidlInterface;

/**
 * Declared as a bound service; onBind hands out the binder and onStartCommand adds nothing of its
 * own.
 */
public class PluginService extends Service {
    /**
     * Written into a result slot when a task is cancelled or fails, and always returned by
     * GARNISH_RAND; a client tells a failure from a result only by comparing against this string.
     */
    private static final String sError = "ERROR_56Y237Q45";
    /**
     * The field initializer captures the service itself, so tool handlers and toasts use the
     * service as their context.
     */
    private Context mContext = this;
    /**
     * The handler from the latest mode-1 call of each tool, kept so mode 0 can call OnFinish on
     * it; mode 1 replaces it.
     */
    private set_duplicate mSetDuplicate;
    private set_stretch mSetStretch;
    private set_tshkel mSetTshkel;
    private set_tfiqit mSetTfiqit;
    private set_symbol mSetSymbol;
    private set_garnish mSetGarnish;

    /**
     * One result slot per tool; null means there is nothing yet, either because no task ran or
     * because it has not finished. The callbacks write them on the main thread, and a client's
     * poll reads them on a binder thread.
     */
    private volatile String sDuplicate = null;
    private volatile String sStretch = null;
    private volatile String sTshkel = null;
    private volatile String sTfiqit = null;
    private volatile String sSymbol = null;
    private volatile String sGarnish = null;

    // Function modes: 0 finishes the task, 1 starts it, 2 reads its result
    private final IMyAidlInterface.Stub mulBinder = new IMyAidlInterface.Stub() {
        // Runs on a binder thread; returns the input unchanged for a null context or an unknown
        // tool name, otherwise whatever the tool's call method returns.
        @Override
        public String callString(String sFunc, int iFunc, String sInput) {

            if (mContext == null)
                return sInput;

            // After a settings change a run reads the settings and tables again; main clears the
            // flag.
            if (iFunc == 1 && get_boolean.bChangeSettings)
                get_list.resetAll();

            // Names match exactly, case included; GARNISH_RAND ignores both mode and input.
            switch (sFunc) {
                case "DUPLICATE":
                    return callDuplicate(iFunc, sInput);
                case "STRETCH":
                    return callStretch(iFunc, sInput);
                case "TSHKEL":
                    return callTshkel(iFunc, sInput);
                case "TFIQIT":
                    return callTfiqit(iFunc, sInput);
                case "SYMBOL":
                    return callSymbol(iFunc, sInput);
                case "GARNISH":
                    return callGarnish(iFunc, sInput);
                case "GARNISH_RAND":
                    return callRand();
            }

            return sInput;
        }

        // Every call returns false without looking at its arguments; only callString does any
        // work.
        @Override
        public boolean callVoid(String sFunc, int iFunc, String sInput) {
            return false;
        }

        // Each call makes a new TextView as the tool's output target; only the one handed to the
        // handler in mode 1 is read later, by the success callback.
        String callDuplicate(int iFunc, String sInput) {
            try {
                final TextView txtResult = new TextView(mContext);
                switch (iFunc) {
                    // Finishing also clears the slot, so a later mode-2 poll returns null until
                    // another mode 1.
                    case 0:
                        if (mSetDuplicate != null)
                            mSetDuplicate.OnFinish();
                        // Dropping the reference after OnFinish lets a second mode 0 skip the
                        // finish call.
                        mSetDuplicate = null;
                        sDuplicate = null;
                        break;
                    case 1:
                        // Clearing before the start means a mode-2 poll returns null while the
                        // task runs, instead of an earlier result; a null input starts nothing and
                        // leaves the slot null.
                        sDuplicate = null;
                        if (sInput != null) {
                            // Passes true and no wait or cancel view, unlike the keyboard panel,
                            // which passes false with its own views.
                            mSetDuplicate = new set_duplicate(mContext, txtResult, null, null, true);
                            mSetDuplicate.OnStart(true, false, false, sInput, new void_sync() {
                                @Override
                                public void OnSuccess() {
                                    // Copies whatever text the tool left in txtResult into the
                                    // slot that mode 2 returns.
                                    sDuplicate = txtResult.getText().toString();
                                }

                                @Override
                                public void OnCancel() {
                                    // A cancel and an error both store the same marker, so a
                                    // client cannot tell them apart.
                                    sDuplicate = sError;
                                }

                                @Override
                                public void OnError() {
                                    sDuplicate = sError;
                                }
                            });
                        }
                        break;
                    case 2:
                        // Returns null while the task is still running or when none was started,
                        // the result text after success, and the marker after cancel or error.
                        return sDuplicate;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Modes 0 and 1, any other mode and any caught exception all return null; only mode 2
            // returns the slot.
            return null;
        }

        // Same start, poll and finish steps as callDuplicate, for the stretch handler and slot.
        String callStretch(int iFunc, String sInput) {
            try {
                final TextView txtResult = new TextView(mContext);
                switch (iFunc) {
                    case 0:
                        if (mSetStretch != null)
                            mSetStretch.OnFinish();
                        mSetStretch = null;
                        sStretch = null;
                        break;
                    case 1:
                        sStretch = null;
                        if (sInput != null) {
                            mSetStretch = new set_stretch(mContext, txtResult, null, null, true);
                            // Stretch's OnStart takes two flags before the input rather than
                            // three.
                            mSetStretch.OnStart(false, false, sInput, new void_sync() {
                                @Override
                                public void OnSuccess() {
                                    sStretch = txtResult.getText().toString();
                                }

                                @Override
                                public void OnCancel() {
                                    sStretch = sError;
                                }

                                @Override
                                public void OnError() {
                                    sStretch = sError;
                                }
                            });
                        }
                        break;
                    case 2:
                        return sStretch;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        // Same steps as callStretch, for the tshkel handler and slot.
        String callTshkel(int iFunc, String sInput) {
            try {
                final TextView txtResult = new TextView(mContext);
                switch (iFunc) {
                    case 0:
                        if (mSetTshkel != null)
                            mSetTshkel.OnFinish();
                        mSetTshkel = null;
                        sTshkel = null;
                        break;
                    case 1:
                        sTshkel = null;
                        if (sInput != null) {
                            mSetTshkel = new set_tshkel(mContext, txtResult, null, null, true);
                            mSetTshkel.OnStart(false, false, sInput, new void_sync() {
                                @Override
                                public void OnSuccess() {
                                    sTshkel = txtResult.getText().toString();
                                }

                                @Override
                                public void OnCancel() {
                                    sTshkel = sError;
                                }

                                @Override
                                public void OnError() {
                                    sTshkel = sError;
                                }
                            });
                        }
                        break;
                    case 2:
                        return sTshkel;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        // Same steps as callStretch, for the tfiqit handler and slot.
        String callTfiqit(int iFunc, String sInput) {
            try {
                final TextView txtResult = new TextView(mContext);
                switch (iFunc) {
                    case 0:
                        if (mSetTfiqit != null)
                            mSetTfiqit.OnFinish();
                        mSetTfiqit = null;
                        sTfiqit = null;
                        break;
                    case 1:
                        sTfiqit = null;
                        if (sInput != null) {
                            mSetTfiqit = new set_tfiqit(mContext, txtResult, null, null, true);
                            mSetTfiqit.OnStart(false, false, sInput, new void_sync() {
                                @Override
                                public void OnSuccess() {
                                    sTfiqit = txtResult.getText().toString();
                                }

                                @Override
                                public void OnCancel() {
                                    sTfiqit = sError;
                                }

                                @Override
                                public void OnError() {
                                    sTfiqit = sError;
                                }
                            });
                        }
                        break;
                    case 2:
                        return sTfiqit;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        // Same steps as callStretch, for the symbol handler and slot.
        String callSymbol(int iFunc, String sInput) {
            try {
                final TextView txtResult = new TextView(mContext);
                switch (iFunc) {
                    case 0:
                        if (mSetSymbol != null)
                            mSetSymbol.OnFinish();
                        mSetSymbol = null;
                        sSymbol = null;
                        break;
                    case 1:
                        sSymbol = null;
                        if (sInput != null) {
                            mSetSymbol = new set_symbol(mContext, txtResult, null, null, true);
                            mSetSymbol.OnStart(false, false, sInput, new void_sync() {
                                @Override
                                public void OnSuccess() {
                                    sSymbol = txtResult.getText().toString();
                                }

                                @Override
                                public void OnCancel() {
                                    sSymbol = sError;
                                }

                                @Override
                                public void OnError() {
                                    sSymbol = sError;
                                }
                            });
                        }
                        break;
                    case 2:
                        return sSymbol;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        // Same steps as callDuplicate, for the garnish handler and slot.
        String callGarnish(int iFunc, String sInput) {
            try {
                final TextView txtResult = new TextView(mContext);
                switch (iFunc) {
                    case 0:
                        if (mSetGarnish != null)
                            mSetGarnish.OnFinish();
                        mSetGarnish = null;
                        sGarnish = null;
                        break;
                    case 1:
                        sGarnish = null;
                        if (sInput != null) {
                            mSetGarnish = new set_garnish(mContext, txtResult, null, null, true);
                            // Like duplicate, garnish passes three flags to OnStart, the first one
                            // true.
                            mSetGarnish.OnStart(true, false, false, sInput, new void_sync() {
                                @Override
                                public void OnSuccess() {
                                    sGarnish = txtResult.getText().toString();
                                }

                                @Override
                                public void OnCancel() {
                                    sGarnish = sError;
                                }

                                @Override
                                public void OnError() {
                                    sGarnish = sError;
                                }
                            });
                        }
                        break;
                    case 2:
                        return sGarnish;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        // Shows a toast and returns the error marker without running any tool or touching a slot.
        String callRand() {

            try {
                // The toast is posted to the main looper because this method runs on a binder
                // thread, which has no looper for showing one.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // plus_text is a format string filled with plus_name.
                        String sMessage = mContext.getString(R.string.plus_text, getString(R.string.plus_name));
                        utli.showToast(mContext, sMessage, true);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return sError;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only delegates, so the service's restart behaviour is the Service default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, so all clients share the six slots and handlers; one
        // client's mode 1 or 0 changes what another client's poll sees.
        return mulBinder;
    }
}
