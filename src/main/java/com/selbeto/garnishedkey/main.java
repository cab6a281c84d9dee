/*
 * Runs the app's main screen: text typed, pasted or shared into the input box is mirrored into a
 * result view, and a grid of effect toggle buttons applies effects to that result through six
 * controller objects. The six public set methods each start or cancel one effect on the result
 * text and, through a void_sync callback, update the grid selection and raise bTaskComplete when
 * the controller reports back. The random button builds a command list, and setRand runs it one
 * effect at a time, with a background thread polling bTaskComplete before posting the next step to
 * the UI thread. Editing the input while effects are applied opens a dialog that either clears
 * them or restores the previous text. The effect screens opened from the list menu return their
 * outcome through onActivityResult.
 */
package com.selbeto.garnishedkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selbeto.garnishedkey.adapters.adapter_buttons;
import com.selbeto.garnishedkey.duplicate.actv_duplicate;
import com.selbeto.garnishedkey.duplicate.set_duplicate;
import com.selbeto.garnishedkey.free.firebase_analytics;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.garnish.actv_garnish;
import com.selbeto.garnishedkey.garnish.set_garnish;
import com.selbeto.garnishedkey.stretch.actv_stretch;
import com.selbeto.garnishedkey.stretch.set_stretch;
import com.selbeto.garnishedkey.symbol.actv_symbol;
import com.selbeto.garnishedkey.symbol.set_symbol;
import com.selbeto.garnishedkey.tfiqit.actv_tfiqit;
import com.selbeto.garnishedkey.tfiqit.set_tfiqit;
import com.selbeto.garnishedkey.tshkel.actv_tshkel;
import com.selbeto.garnishedkey.tshkel.set_tshkel;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.get_list;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class main extends Activity {

	/**
	 * Grid of effect buttons; each child holds an ImageButton with id gv_btn whose tag is compared
	 * against the val effect constants and whose selected state the code reads as that effect
	 * being applied.
	 */
	private GridView gridView;
	/**
	 * mGoogleAds and mFirebaseAnalytics stay null when their setup in onCreate throws, so every
	 * later use is either null-checked or inside a try that swallows the exception.
	 */
	private google_ads mGoogleAds;
	private firebase_analytics mFirebaseAnalytics;
	/**
	 * One controller per effect, all built in onCreate with the same result view, wait overlay and
	 * cancel label; the set methods drive them and onPause finishes all six.
	 */
	private set_duplicate mSetDuplicate;
	private set_stretch mSetStretch;
	private set_tshkel mSetTshkel;
	private set_symbol mSetSymbol;
	private set_tfiqit mSetTfiqit;
	private set_garnish mSetGarnish;

	/**
	 * Input box; its text is copied to txt_result whenever no effect is selected, and it is the
	 * plain text that a successful cancel falls back to.
	 */
	private EditText edtText;
	/**
	 * Pending commands for the random chain; setRand removes the head entry on each step, so the
	 * list shrinks until it is empty and the chain ends.
	 */
	private ArrayList<String> mLstCommands = new ArrayList<>();
	/**
	 * Wait overlay shared with the controllers; setRand makes it visible and onResume hides it.
	 */
	private LinearLayout mWait;
	private AdView mAdView;
	/**
	 * Output view; copy, share, the effect screens and the set methods all read this text rather
	 * than the input's.
	 */
	private TextView txt_result;
	private adapter_buttons mAdapter;
	/**
	 * Kept so showAlert can tell whether its dialog is already on screen.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Input text and caret end saved by beforeTextChanged just before each edit, so the dialog's
	 * no button can put them back.
	 */
	private String mCharSequence;
	private int mCharSequencePos;
	// Written on the UI thread and polled by the random chain's thread.
	private volatile boolean bTaskComplete = false;
	/**
	 * Set by onPause and cleared by onResume; a chain step already posted to the UI thread reads
	 * it and skips setRand when it is true.
	 */
	private volatile boolean bTaskCancel = false;
	private static final String TAG = "CFG_M";

	// **********************************
	// Events Methods
	// **********************************

	private View.OnClickListener clkSetting = new View.OnClickListener() {

		// Opens the preferences screen; a failure to start it is shown as a retry toast and logged
		// instead of crashing the screen.
		@Override
		public void onClick(View v) {

			try {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), preference_activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			} catch (Exception e) {
				utli.showToast(v.getContext(), R.string.msg_please_again_run_app, false);
				Log.e(TAG, "ERROR clkSetting");
				e.printStackTrace();
			}

		}

	};

	/**
	 * A tap pastes clipboard text only into an empty input; if the box already holds text it shows
	 * a hint toast and leaves the text unchanged.
	 */
	private View.OnClickListener clkPasteMsg = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {

				if (edtText.getText().length() > 0) {
					utli.showToast(v.getContext(), R.string.paste_desc, true);

				} else {
					CharSequence str = utli.getTextInClipboard(v.getContext());
					// A null clipboard result leaves the input as it is.
					if (str != null) {
						edtText.setText(str);
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "ERROR clkPasteMsg: ", e);
			}

		}
	};

	/**
	 * A long press pastes regardless and replaces whatever is in the input; returning true
	 * consumes the press, so no click follows it.
	 */
	private View.OnLongClickListener clkPaste = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			try {
				CharSequence str = utli.getTextInClipboard(v.getContext());
				if (str != null) {
					edtText.setText(str);
				}
			} catch (Exception e) {
				Log.e(TAG, "ERROR clkPaste: ", e);
			}

			return true;
		}
	};

	/**
	 * Copies the result text, not the input, to the clipboard with the app name as the clip label;
	 * an empty result does nothing at all.
	 */
	private View.OnClickListener clkCopy = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {

				if (getText().length() < 1) {
					return;
				}

				// The interstitial is tried before copying, and its own failures are swallowed so
				// they cannot stop the copy.
				try {
					if (mGoogleAds != null) {
						mGoogleAds.showInterstitial();
					}
				} catch (Exception ignored) {
				}

				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

				if (clipboard == null) {
					return;
				}

				ClipData clip = ClipData.newPlainText(getString(R.string.app_name),
						getText());

				if (clip == null) {
					return;
				}

				clipboard.setPrimaryClip(clip);

				// Logging has its own try so an analytics failure after a successful copy does not
				// fall into the outer catch and show the error toast.
				try {
					mFirebaseAnalytics.logSC("COPY", "BIG11");
				} catch (Exception ignored) {
				}

				utli.showToast(v.getContext(), R.string.msg_ok_copy, true);

			} catch (Exception e) {

				try {
					mFirebaseAnalytics.logSC("COPY", "ERROR");
				} catch (Exception ignored) {
				}

				utli.showToast(v.getContext(), R.string.msg_error_copy, false);
				Log.e(TAG, "ERROR clkCopy");
				e.printStackTrace();
			}

		}
	};

	/**
	 * Hands the result text to any app that accepts a plain-text ACTION_SEND; an empty result does
	 * nothing.
	 */
	private View.OnClickListener clkSharing = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {

				if (getText().length() < 1) {
					return;
				}

				try {
					if (mGoogleAds != null) {
						mGoogleAds.showInterstitial();
					}
				} catch (Exception ignored) {
				}

				try {
					mFirebaseAnalytics.logSC("SHARING", "YES");
				} catch (Exception ignored) {
				}

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, getText());
				// If no app can take the share, startActivity throws and the catch below logs the
				// error and shows the retry toast.
				startActivity(sendIntent);

			} catch (Exception e) {

				try {
					mFirebaseAnalytics.logSC("SHARING", "ERROR");
				} catch (Exception ignored) {
				}

				utli.showToast(v.getContext(), R.string.msg_please_again_run_app, false);
				Log.e(TAG, "ERROR clkSharing");
				e.printStackTrace();
			}

		}
	};

	/**
	 * Works only when at least one effect is selected: it builds a popup with one entry per
	 * selected grid button, and picking an entry opens that effect's screen with the current
	 * result text.
	 */
	private View.OnClickListener clkList = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			if (get_boolean.checkSelected(gridView, mAdapter)) {

				PopupMenu popupMenu = new PopupMenu(v.getContext(), v);

				ImageButton btn;
				// Reads the grid's child views by adapter position; a selected button whose tag
				// matches none of the six effect constants adds no entry.
				for (int i = 0; i < mAdapter.getCount(); i++) {

					btn = gridView.getChildAt(i).findViewById(R.id.gv_btn);

					if (btn.isSelected()) {

						if (btn.getTag().equals(val.Garnish)) {
							popupMenu.getMenu().add(getString(R.string.garnish_title_actv));

						} else if (btn.getTag().equals(val.Stretch)) {
							popupMenu.getMenu().add(getString(R.string.stretch_title_actv));

						} else if (btn.getTag().equals(val.Shadah)) {
							popupMenu.getMenu().add(getString(R.string.tchkel_title_actv));

						} else if (btn.getTag().equals(val.Symbol)) {
							popupMenu.getMenu().add(getString(R.string.symbol_title_actv));

						} else if (btn.getTag().equals(val.Tfiqit)) {
							popupMenu.getMenu().add(getString(R.string.tfiqit_title_actv));

						} else if (btn.getTag().equals(val.Duplicate)) {
							popupMenu.getMenu().add(getString(R.string.duplicate_title_actv));
						}
					}
				}

				// The list button stays highlighted while the popup is open and loses the
				// highlight when it is dismissed.
				popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
					@Override
					public void onDismiss(PopupMenu menu) {
						v.setSelected(false);
					}
				});

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						// Items are matched by title against the same string resources used to add
						// them, so each title leads back to the screen of the effect that added
						// it.
						if (item.getTitle().equals(getString(R.string.garnish_title_actv))) {
							openEffectScreen(actv_garnish.class);

						} else if (item.getTitle().equals(getString(R.string.stretch_title_actv))) {
							openEffectScreen(actv_stretch.class);

						} else if (item.getTitle().equals(getString(R.string.tchkel_title_actv))) {
							openEffectScreen(actv_tshkel.class);

						} else if (item.getTitle().equals(getString(R.string.symbol_title_actv))) {
							openEffectScreen(actv_symbol.class);

						} else if (item.getTitle().equals(getString(R.string.tfiqit_title_actv))) {
							openEffectScreen(actv_tfiqit.class);

						} else if (item.getTitle().equals(getString(R.string.duplicate_title_actv))) {
							openEffectScreen(actv_duplicate.class);
						}

						return false;
					}
				});

				popupMenu.show();
				v.setSelected(true);
			} else {

				utli.showToast(v.getContext(), R.string.msg_please_garnish, true);

			}

		}
	};

	/**
	 * Starts a random chain: clears every grid selection, resets the result to the input text,
	 * fetches a fresh command list from get_list and hands off to setRand.
	 */
	private View.OnClickListener clkRand = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {

				// No effect takes text under two characters, so the chain would wait for them in
				// vain.
				if (getText().length() < val.MinLenTextToGarnish) {
					return;
				}

				// Deselecting and resetting the result first makes the chain start from the plain
				// input instead of stacking on effects already applied.
				get_list.unSelectedAll(gridView, mAdapter);
				txt_result.setText(edtText.getText().toString());

				mLstCommands = get_list.getListRandom(getBaseContext());

				setRand();

			} catch (Exception e) {
				Log.e(TAG, "ERROR clkRand");
				e.printStackTrace();
			}

		}
	};

	/**
	 * Keeps the result view in step with the input box and guards applied effects against silent
	 * loss.
	 */
	private TextWatcher txtListener = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

			// With no effect selected the new input is mirrored straight into the result; with any
			// effect selected the result is left alone and showAlert asks what to do.
			if (get_boolean.checkSelected(gridView, mAdapter)) {
				showAlert(s);
			} else {
				txt_result.setText(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
		                              int arg3) {

			// This runs before the edit lands, so arg0 and the selection end still hold the old
			// text and caret for a later restore.
			mCharSequencePos = edtText.getSelectionEnd();
			mCharSequence = arg0.toString();

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}
	};

	// **********************************
	// OnCreate Methods
	// **********************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the text watcher is attached before getTextIntent so shared text
		// reaches the result view, and the controllers are built last, once the wait overlay and
		// cancel label have been found.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		final ImageButton btnSetting = findViewById(R.id.btnSetting);
		final ImageButton btnSharing = findViewById(R.id.btnSharing);
		final ImageButton btnCopy = findViewById(R.id.btnCopy);
		final ImageButton btnRand = findViewById(R.id.btnRand);
		final ImageButton btnList = findViewById(R.id.btnList);
		final ImageButton btnPaste = findViewById(R.id.btnPaste);
		gridView = findViewById(R.id.gridView1);

		txt_result = findViewById(R.id.txt_result);
		edtText = findViewById(R.id.edtText);

		// Google
		try {
			// Ads and analytics share one try: if google_ads throws, mFirebaseAnalytics is never
			// built and stays null as well.
			this.mGoogleAds = new google_ads(this);
			this.mGoogleAds.createInterstitial();
			this.mAdView = this.findViewById(R.id.adView);

			// The banner loads only when google_ads produced a request.
			if (mGoogleAds.mAdRequest != null) {
				this.mAdView.loadAd(mGoogleAds.mAdRequest);
			}

			this.mFirebaseAnalytics = new firebase_analytics(this);

		} catch (Exception e) {
			Log.e(TAG, "ERROR Google");
			e.printStackTrace();
		}
		// ****/Google

		// Notification
		boot_receiver.showNotification(this);

		// Events
		btnSetting.setOnClickListener(clkSetting);
		btnSharing.setOnClickListener(clkSharing);
		btnCopy.setOnClickListener(clkCopy);
		btnRand.setOnClickListener(clkRand);
		btnList.setOnClickListener(clkList);
		btnPaste.setOnClickListener(clkPasteMsg);
		btnPaste.setOnLongClickListener(clkPaste);
		// The other buttons take their long-press handling from utli; the paste button keeps its
		// own long-press paste instead.
		utli.setOnLongClick(btnSetting);
		utli.setOnLongClick(btnSharing);
		utli.setOnLongClick(btnCopy);
		utli.setOnLongClick(btnRand);
		utli.setOnLongClick(btnList);

		// Grid View
		mAdapter = new adapter_buttons(this, val.APP);
		gridView.setAdapter(mAdapter);

		edtText.addTextChangedListener(txtListener);

		// Runs after the watcher is attached, so text shared into the app flows on into the result
		// view.
		getTextIntent();

		//set tools.

		mWait = findViewById(R.id.waitWindow);

		final TextView txtCancel = findViewById(R.id.txt_cancel_wait);

		mSetDuplicate =
				new set_duplicate(main.this, txt_result, mWait, txtCancel, false);

		mSetStretch =
				new set_stretch(main.this, txt_result, mWait, txtCancel, false);

		mSetTshkel =
				new set_tshkel(main.this, txt_result, mWait, txtCancel, false);

		mSetTfiqit =
				new set_tfiqit(main.this, txt_result, mWait, txtCancel, false);

		mSetSymbol =
				new set_symbol(main.this, txt_result, mWait, txtCancel, false);

		mSetGarnish =
				new set_garnish(main.this, txt_result, mWait, txtCancel, false);
	}

	// **********************************
	// Call Methods
	// **********************************

	@Override
	public void onPause() {
		// Leaving the screen stops the random chain and tells all six controllers to finish;
		// bTaskCancel is set first so a step already posted to the UI thread will not start
		// another effect.
		super.onPause();

		try {
			if (this.mAdView != null) {
				this.mAdView.pause();
			}
		} catch (Exception ignored) {
		}

		try {
			bTaskCancel = true;

			mSetDuplicate.OnFinish();
			mSetGarnish.OnFinish();
			mSetStretch.OnFinish();
			mSetSymbol.OnFinish();
			mSetTfiqit.OnFinish();
			mSetTshkel.OnFinish();

		} catch (Exception e) {
			Log.e(TAG, "ERROR OnFinish");
			e.printStackTrace();
		}
	}

	/**
	 * Undoes onPause: resumes the banner, hides the wait overlay and clears bTaskCancel so a new
	 * chain can run.
	 */
	@Override
	public void onResume() {
		super.onResume();

		try {
			if (this.mAdView != null) {
				this.mAdView.resume();
			}
		} catch (Exception ignored) {
		}

		try {
			if (this.mWait != null) {
				this.mWait.setVisibility(View.GONE);
			}
		} catch (Exception ignored) {
		}

		bTaskCancel = false;

		try {
			// get_boolean.bChangeSettings is a static flag; when it is set, every effect is
			// dropped by deselecting the grid, resetting get_list and restoring the plain input,
			// and it is cleared either way so the reset happens once per change.
			if (get_boolean.bChangeSettings) {
				get_list.unSelectedAll(gridView, mAdapter);
				get_list.resetAll();
				txt_result.setText(edtText.getText().toString());
			}

			get_boolean.bChangeSettings = false;

		} catch (Exception e) {
			Log.e(TAG, "ERROR onResume - Change Settings");
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (this.mAdView != null) {
				this.mAdView.destroy();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Branches on resultCode alone, since request code 1 is the only one this screen uses:
	 * CodeChange carries new result text under the str extra, and each Clear code cancels that
	 * effect here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String str;
		switch (resultCode) {

			case val.CodeChange:

				// A null data Intent makes hasExtra throw; the catch logs it and the result text
				// stays as it was.
				try {
					if (data.hasExtra("str")) {

						str = data.getStringExtra("str");
						txt_result.setText(str);

					}
				} catch (Exception e) {
					Log.e(TAG, "ERROR onActivityResult");
					e.printStackTrace();
				}

				break;

			case val.CodeClearGarnish:
				try {
					// false takes the cancel branch of setGarnished, with bShowWait and bShowMSG
					// both true; the other Clear cases below follow the same pattern for their
					// effect.
					setGarnished(false, true, true);
				} catch (Exception e) {
					Log.e(TAG, "ERROR onActivityResult");
					e.printStackTrace();
				}

				break;

			case val.CodeClearStretch:
				try {
					setStretch(false, true, true);
				} catch (Exception e) {
					Log.e(TAG, "ERROR onActivityResult");
					e.printStackTrace();
				}

				break;

			case val.CodeClearTshkel:
				try {
					setTshkel(false, true, true);
				} catch (Exception e) {
					Log.e(TAG, "ERROR onActivityResult");
					e.printStackTrace();
				}

				break;

			case val.CodeClearSymbol:
				try {
					setSymbol(false, true, true);
				} catch (Exception e) {
					Log.e(TAG, "ERROR onActivityResult");
					e.printStackTrace();
				}

				break;

			case val.CodeClearTfiqit:
				try {
					setTfiqit(false, true, true);
				} catch (Exception e) {
					Log.e(TAG, "ERROR onActivityResult");
					e.printStackTrace();
				}

				break;

			case val.CodeClearDuplicate:
				try {
					setDuplicate(false, true, true);
				} catch (Exception e) {
					Log.e(TAG, "ERROR onActivityResult");
					e.printStackTrace();
				}

				break;

		}

	}

	// **********************************
	// Private Methods
	// **********************************

	// Get Text at Intent
	private void getTextIntent() {

		// Only a plain-text ACTION_SEND is taken; its EXTRA_TEXT goes into the input box, and any
		// other launch leaves the input untouched.
		try {

			Intent intent = getIntent();
			String action = intent.getAction();
			String type = intent.getType();

			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if ("text/plain".equals(type)) {

					String str = intent.getStringExtra(Intent.EXTRA_TEXT);
					if (str != null) {
						edtText.setText(str);
					}

				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR getTextIntent");
			e.printStackTrace();
		}

	}

	/**
	 * Copy, share, the effect screens and the set methods all read the result view through this
	 * method.
	 */
	private String getText() {
		return this.txt_result.getText().toString();
	}

	/**
	 * Passes the current result text to the effect screen under the str extra; the screen's
	 * outcome comes back through onActivityResult by resultCode.
	 */
	private void openEffectScreen(Class<?> cls) {

		try {

			Intent intent = new Intent(this, cls);
			intent.putExtra("str", getText());
			startActivityForResult(intent, 1);

		} catch (Exception e) {
			utli.showToast(getApplicationContext(), R.string.msg_please_again_run_app, false);
			Log.e(TAG, "ERROR openEffectScreen");
			e.printStackTrace();
		}

	}

	/**
	 * Runs one step of the random chain and schedules the next. With three commands, the first
	 * call sees size 3, so bLast is false, removes the head and starts that effect with bShowWait
	 * false. The second sees size 2, still false. The third sees size 1, so bLast is true and its
	 * effect runs with bShowWait true. The list is then empty, so no thread is started and the
	 * chain ends.
	 */
	private void setRand() {

		try {
			boolean bLast;

			// bLast is worked out before the head is removed, so it is true exactly when the entry
			// about to run is the last one.
			bLast = mLstCommands.size() < 2;

			// An empty list ends the chain here, before the overlay is shown.
			if (mLstCommands.size() < 1) {
				return;
			}

			this.mWait.setVisibility(View.VISIBLE);
			// Cleared before the step starts so the polling thread reacts only to this step's
			// callback; every void_sync handler in the set methods sets it back to true.
			bTaskComplete = false;

			// The head entry is matched with contains in this fixed order, and the first matching
			// effect runs.
			if (mLstCommands.get(0).contains(val.Stretch)) {
				mLstCommands.remove(0);
				setStretch(true, bLast, false);

			} else if (mLstCommands.get(0).contains(val.Shadah)) {
				mLstCommands.remove(0);
				setTshkel(true, bLast, false);

			} else if (mLstCommands.get(0).contains(val.Duplicate)) {
				mLstCommands.remove(0);
				setDuplicate(true, bLast, false);

			} else if (mLstCommands.get(0).contains(val.Garnish)) {
				mLstCommands.remove(0);
				setGarnished(true, bLast, false);

			} else if (mLstCommands.get(0).contains(val.Tfiqit)) {
				mLstCommands.remove(0);
				setTfiqit(true, bLast, false);

			} else if (mLstCommands.get(0).contains(val.Symbol)) {
				mLstCommands.remove(0);
				setSymbol(true, bLast, false);
			}

			if (mLstCommands.size() > 0) {

				// Wait for the current task to finish, then run the next command
				Runnable runnable = new Runnable() {

					@Override
					public void run() {

						// Polls up to val.MAX_TIME_ANY_FUN times, sleeping val.MAX_RANDOM_SLEEP
						// milliseconds before each check, so the longest wait is their product; if
						// bTaskComplete stays false that long, the thread ends without posting and
						// the remaining commands do not run.
						for (int i = 1; i <= val.MAX_TIME_ANY_FUN; i = i + 1) {

							try {
								Thread.sleep(val.MAX_RANDOM_SLEEP);
							} catch (InterruptedException ignored) {
							}

							if (bTaskComplete) {
								// setRand touches views, so the next step is posted to the UI
								// thread; bTaskCancel is read when the post runs, so a pause
								// between posting and running still stops the chain.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (!bTaskCancel) {
											setRand();
										}
									}
								});

								break;
							}
						}

					}
				};
				new Thread(runnable).start();

			}

		} catch (Exception e) {
			Log.e(TAG, "ERROR setRand");
			e.printStackTrace();
		}

	}

	/**
	 * Asks whether to drop the applied effects after the input changed; the dialog is not
	 * cancelable, so it closes only through one of its two buttons.
	 */
	private void showAlert(final Editable s) {

		try {
			// One dialog at a time: further edits made while it is showing are ignored here, and
			// the result keeps its effects until a button is pressed.
			if (mAlertDialog != null && mAlertDialog.isShowing()) {
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(main.this);
			builder.setTitle(R.string.msg_text_clear_garnish_title);
			builder.setMessage(R.string.msg_text_clear_garnish);
			builder.setCancelable(false);

			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					// Yes deselects every effect and shows the edited input as the plain result.
					get_list.unSelectedAll(gridView, mAdapter);
					txt_result.setText(s);
				}
			});

			builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					// Restoring the old text fires the text watcher again, which saves the text
					// and caret anew, so both are read first; because the dialog is still showing
					// at that moment, the guard above keeps it from opening a second dialog.
					String sOld = mCharSequence;
					int iPos = mCharSequencePos;
					edtText.setText(sOld);

					try {
						// The caret goes back to the saved selection end; if that is out of range
						// the fallback puts it at the end of the restored text.
						edtText.setSelection(iPos);
					} catch (Exception e) {
						try {
							edtText.setSelection(sOld.length());
						} catch (Exception ignored) {
						}
					}

					arg0.dismiss();
				}
			});

			mAlertDialog = builder.create();
			mAlertDialog.show();

		} catch (Exception e) {
			Log.e(TAG, "ERROR showAlert");
			e.printStackTrace();
		}

	}

	// **********************************
	// Public Methods
	// **********************************

	public void setGarnished(boolean bStart, final boolean bShowWait, final boolean bShowMSG) {

		// Starts (bStart true) or cancels (bStart false) the garnish effect on the result text
		// through mSetGarnish. On a start, success selects the grid button while a cancel or error
		// leaves it unselected. On a cancel the roles swap, and a successful cancel that leaves no
		// effect selected restores the plain input. Each callback sets bTaskComplete so a waiting
		// random chain can continue.
		try {

			// Text shorter than val.MinLenTextToGarnish only deselects the button and returns
			// without calling the controller, so no callback fires and bTaskComplete is left as it
			// was.
			if (getText().length() < val.MinLenTextToGarnish) {
				get_list.setSelected(gridView, mAdapter, val.Garnish, false);
				return;
			}

			if (bStart) {

				this.mSetGarnish.OnStart(true, bShowWait, bShowMSG, getText(), new void_sync() {
					@Override
					public void OnSuccess() {
						get_list.setSelected(gridView, mAdapter, val.Garnish, true);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("GARNISH", "APP_SET_SUCCESS");
						} catch (Exception ignored) {
						}

						// The interstitial shows only when bShowWait is true and bShowMSG is
						// false; within this class only setRand starts effects, always with
						// bShowMSG false, so this happens after the last step of a random chain.
						if (bShowWait) {
							if (!bShowMSG) {
								try {
									if (mGoogleAds != null) {
										mGoogleAds.showInterstitial();
									}
								} catch (Exception ignored) {
								}
							}
						}
					}

					@Override
					public void OnCancel() {
						get_list.setSelected(gridView, mAdapter, val.Garnish, false);
						bTaskComplete = true;
					}

					@Override
					public void OnError() {
						get_list.setSelected(gridView, mAdapter, val.Garnish, false);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("GARNISH", "APP_SET_ERROR");
						} catch (Exception ignored) {
						}
					}
				});

			} else {

				this.mSetGarnish.OnCancel(bShowWait, bShowMSG, getText(), new void_sync() {
					@Override
					public void OnSuccess() {
						get_list.setSelected(gridView, mAdapter, val.Garnish, false);

						// The result falls back to the input text only when this cancel left no
						// effect selected; otherwise it is not reset here.
						if (!get_boolean.checkSelected(gridView, mAdapter)) {
							txt_result.setText(edtText.getText().toString());
						}

						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("GARNISH", "APP_CANCEL_SUCCESS");
						} catch (Exception ignored) {
						}
					}

					@Override
					public void OnCancel() {
						// A cancelled or failed removal leaves the effect in place, so the button
						// is selected again.
						get_list.setSelected(gridView, mAdapter, val.Garnish, true);
						bTaskComplete = true;
					}

					@Override
					public void OnError() {
						get_list.setSelected(gridView, mAdapter, val.Garnish, true);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("GARNISH", "APP_CANCEL_ERROR");
						} catch (Exception ignored) {
						}
					}
				});

			}

		} catch (Exception e) {
			// An exception raised before or while calling the controller fires no callback, so
			// bTaskComplete is not set on this path.
			try {
				mFirebaseAnalytics.logSC("GARNISH", "APP_ERROR");
			} catch (Exception ignored) {
			}

			e.printStackTrace();
		}

	}

	/**
	 * Same start and cancel flow as setGarnished, driving mSetSymbol and the Symbol button; its
	 * OnStart takes no leading boolean.
	 */
	public void setSymbol(boolean bStart, final boolean bShowWait, final boolean bShowMSG) {

		try {

			// Short text deselects the Symbol button and returns without any callback, as in
			// setGarnished.
			if (getText().length() < val.MinLenTextToGarnish) {
				get_list.setSelected(gridView, mAdapter, val.Symbol, false);
				return;
			}

			if (bStart) {

				this.mSetSymbol.OnStart(bShowWait, bShowMSG, getText(), new void_sync() {
					@Override
					public void OnSuccess() {
						get_list.setSelected(gridView, mAdapter, val.Symbol, true);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("SYMBOL", "APP_SET_SUCCESS");
						} catch (Exception ignored) {
						}

						if (bShowWait) {
							if (!bShowMSG) {
								try {
									if (mGoogleAds != null) {
										mGoogleAds.showInterstitial();
									}
								} catch (Exception ignored) {
								}
							}
						}
					}

					@Override
					public void OnCancel() {
						get_list.setSelected(gridView, mAdapter, val.Symbol, false);
						bTaskComplete = true;
					}

					@Override
					public void OnError() {
						get_list.setSelected(gridView, mAdapter, val.Symbol, false);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("SYMBOL", "APP_SET_ERROR");
						} catch (Exception ignored) {
						}
					}
				});

			} else {

				this.mSetSymbol.OnCancel(bShowWait, bShowMSG, getText(), new void_sync() {
					@Override
					public void OnSuccess() {
						get_list.setSelected(gridView, mAdapter, val.Symbol, false);

						// Only when no effect is still selected does the result go back to the
						// plain input.
						if (!get_boolean.checkSelected(gridView, mAdapter)) {
							txt_result.setText(edtText.getText().toString());
						}

						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("SYMBOL", "APP_CANCEL_SUCCESS");
						} catch (Exception ignored) {
						}
					}

					@Override
					public void OnCancel() {
						get_list.setSelected(gridView, mAdapter, val.Symbol, true);
						bTaskComplete = true;
					}

					@Override
					public void OnError() {
						get_list.setSelected(gridView, mAdapter, val.Symbol, true);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("SYMBOL", "APP_CANCEL_ERROR");
						} catch (Exception ignored) {
						}
					}
				});

			}

		} catch (Exception e) {
			try {
				mFirebaseAnalytics.logSC("SYMBOL", "APP_ERROR");
			} catch (Exception ignored) {
			}

			e.printStackTrace();
		}

	}

	/**
	 * Same start and cancel flow as setGarnished, driving mSetTfiqit and the Tfiqit button.
	 */
	public void setTfiqit(boolean bStart, final boolean bShowWait, final boolean bShowMSG) {

		try {

			if (getText().length() < val.MinLenTextToGarnish) {
				get_list.setSelected(gridView, mAdapter, val.Tfiqit, false);
				return;
			}

			if (bStart) {

				this.mSetTfiqit.OnStart(bShowWait, bShowMSG, getText(), new void_sync() {
					@Override
					public void OnSuccess() {
						get_list.setSelected(gridView, mAdapter, val.Tfiqit, true);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("TFIQIT", "APP_SET_SUCCESS");
						} catch (Exception ignored) {
						}

						// With bShowMSG always false when setRand starts an effect, this fires
						// after the final chain step, where bShowWait is true.
						if (bShowWait) {
							if (!bShowMSG) {
								try {
									if (mGoogleAds != null) {
										mGoogleAds.showInterstitial();
									}
								} catch (Exception ignored) {
								}
							}
						}
					}

					@Override
					public void OnCancel() {
						get_list.setSelected(gridView, mAdapter, val.Tfiqit, false);
						bTaskComplete = true;
					}

					@Override
					public void OnError() {
						get_list.setSelected(gridView, mAdapter, val.Tfiqit, false);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("TFIQIT", "APP_SET_ERROR");
						} catch (Exception ignored) {
						}
					}
				});

			} else {

				this.mSetTfiqit.OnCancel(bShowWait, bShowMSG, getText(), new void_sync() {
					@Override
					public void OnSuccess() {
						get_list.setSelected(gridView, mAdapter, val.Tfiqit, false);

						// Only when no effect is still selected does the result go back to the
						// plain input.
						if (!get_boolean.checkSelected(gridView, mAdapter)) {
							txt_result.setText(edtText.getText().toString());
						}

						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("TFIQIT", "APP_CANCEL_SUCCESS");
						} catch (Exception ignored) {
						}
					}

					@Override
					public void OnCancel() {
						get_list.setSelected(gridView, mAdapter, val.Tfiqit, true);
						bTaskComplete = true;
					}

					@Override
					public void OnError() {
						get_list.setSelected(gridView, mAdapter, val.Tfiqit, true);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("TFIQIT", "APP_CANCEL_ERROR");
						} catch (Exception ignored) {
						}
					}
				});

			}

		} catch (Exception e) {
			try {
				mFirebaseAnalytics.logSC("TFIQIT", "APP_ERROR");
			} catch (Exception ignored) {
			}

			e.printStackTrace();
		}

	}

	/**
	 * Same start and cancel flow as setGarnished, driving mSetTshkel and the button tagged
	 * val.Shadah, which is also the tag clkList maps to the tshkel screen.
	 */
	public void setTshkel(boolean bStart, final boolean bShowWait, final boolean bShowMSG) {

		try {

			if (getText().length() < val.MinLenTextToGarnish) {
				get_list.setSelected(gridView, mAdapter, val.Shadah, false);
				return;
			}

			if (bStart) {

				this.mSetTshkel.OnStart(bShowWait, bShowMSG, getText(), new void_sync() {
					@Override
					public void OnSuccess() {
						get_list.setSelected(gridView, mAdapter, val.Shadah, true);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("TSHKEL", "APP_SET_SUCCESS");
						} catch (Exception ignored) {
						}

						if (bShowWait) {
							if (!bShowMSG) {
								try {
									if (mGoogleAds != null) {
										mGoogleAds.showInterstitial();
									}
								} catch (Exception ignored) {
								}
							}
						}
					}

					@Override
					public void OnCancel() {
						get_list.setSelected(gridView, mAdapter, val.Shadah, false);
						bTaskComplete = true;
					}

					@Override
					public void OnError() {
						get_list.setSelected(gridView, mAdapter, val.Shadah, false);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("TSHKEL", "APP_SET_ERROR");
						} catch (Exception ignored) {
						}
					}
				});

			} else {

				this.mSetTshkel.OnCancel(bShowWait, bShowMSG, getText(), new void_sync() {
					@Override
					public void OnSuccess() {
						get_list.setSelected(gridView, mAdapter, val.Shadah, false);

						if (!get_boolean.checkSelected(gridView, mAdapter)) {
							txt_result.setText(edtText.getText().toString());
						}

						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("TSHKEL", "APP_CANCEL_SUCCESS");
						} catch (Exception ignored) {
						}
					}

					@Override
					public void OnCancel() {
						// A cancelled or failed removal keeps the Shadah button selected, since
						// the effect is still applied.
						get_list.setSelected(gridView, mAdapter, val.Shadah, true);
						bTaskComplete = true;
					}

					@Override
					public void OnError() {
						get_list.setSelected(gridView, mAdapter, val.Shadah, true);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("TSHKEL", "APP_CANCEL_ERROR");
						} catch (Exception ignored) {
						}
					}
				});

			}
		} catch (Exception e) {
			try {
				mFirebaseAnalytics.logSC("TSHKEL", "APP_ERROR");
			} catch (Exception ignored) {
			}

			e.printStackTrace();
		}

	}

	/**
	 * Same start and cancel flow as setGarnished, driving mSetStretch and the Stretch button; here
	 * a successful cancel sets bTaskComplete before, not after, the result text is reset.
	 */
	public void setStretch(boolean bStart, final boolean bShowWait, final boolean bShowMSG) {

		try {

			if (getText().length() < val.MinLenTextToGarnish) {
				get_list.setSelected(gridView, mAdapter, val.Stretch, false);
				return;
			}

			if (bStart) {

				this.mSetStretch.OnStart(bShowWait, bShowMSG, getText(), new void_sync() {
					@Override
					public void OnSuccess() {
						get_list.setSelected(gridView, mAdapter, val.Stretch, true);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("STRETCH", "APP_SET_SUCCESS");
						} catch (Exception ignored) {
						}

						if (bShowWait) {
							if (!bShowMSG) {
								try {
									if (mGoogleAds != null) {
										mGoogleAds.showInterstitial();
									}
								} catch (Exception ignored) {
								}
							}
						}
					}

					@Override
					public void OnCancel() {
						get_list.setSelected(gridView, mAdapter, val.Stretch, false);
						bTaskComplete = true;
					}

					@Override
					public void OnError() {
						get_list.setSelected(gridView, mAdapter, val.Stretch, false);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("STRETCH", "APP_SET_ERROR");
						} catch (Exception ignored) {
						}
					}
				});

			} else {

				this.mSetStretch.OnCancel(bShowWait, bShowMSG, getText(), new void_sync() {
					@Override
					public void OnSuccess() {
						get_list.setSelected(gridView, mAdapter, val.Stretch, false);
						bTaskComplete = true;

						// Only when no effect is still selected does the result go back to the
						// plain input.
						if (!get_boolean.checkSelected(gridView, mAdapter)) {
							txt_result.setText(edtText.getText().toString());
						}

						try {
							mFirebaseAnalytics.logSC("STRETCH", "APP_CANCEL_SUCCESS");
						} catch (Exception ignored) {
						}
					}

					@Override
					public void OnCancel() {
						get_list.setSelected(gridView, mAdapter, val.Stretch, true);
						bTaskComplete = true;
					}

					@Override
					public void OnError() {
						get_list.setSelected(gridView, mAdapter, val.Stretch, true);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("STRETCH", "APP_CANCEL_ERROR");
						} catch (Exception ignored) {
						}
					}
				});

			}

		} catch (Exception e) {
			try {
				mFirebaseAnalytics.logSC("STRETCH", "APP_ERROR");
			} catch (Exception ignored) {
			}

			e.printStackTrace();
		}

	}

	/**
	 * Same start and cancel flow as setGarnished, driving mSetDuplicate and the Duplicate button;
	 * like setGarnished it passes a leading true to OnStart.
	 */
	public void setDuplicate(boolean bStart, final boolean bShowWait, final boolean bShowMSG) {

		try {

			if (getText().length() < val.MinLenTextToGarnish) {
				get_list.setSelected(gridView, mAdapter, val.Duplicate, false);
				return;
			}

			if (bStart) {

				this.mSetDuplicate.OnStart(true, bShowWait, bShowMSG, getText(), new void_sync() {
					@Override
					public void OnSuccess() {
						get_list.setSelected(gridView, mAdapter, val.Duplicate, true);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("DUPLICATE", "APP_SET_SUCCESS");
						} catch (Exception ignored) {
						}

						if (bShowWait) {
							if (!bShowMSG) {
								try {
									if (mGoogleAds != null) {
										mGoogleAds.showInterstitial();
									}
								} catch (Exception ignored) {
								}
							}
						}
					}

					@Override
					public void OnCancel() {
						get_list.setSelected(gridView, mAdapter, val.Duplicate, false);
						bTaskComplete = true;
					}

					@Override
					public void OnError() {
						get_list.setSelected(gridView, mAdapter, val.Duplicate, false);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("DUPLICATE", "APP_SET_ERROR");
						} catch (Exception ignored) {
						}
					}
				});

			} else {

				this.mSetDuplicate.OnCancel(bShowWait, bShowMSG, getText(), new void_sync() {
					@Override
					public void OnSuccess() {
						get_list.setSelected(gridView, mAdapter, val.Duplicate, false);

						// Only when no effect is still selected does the result go back to the
						// plain input.
						if (!get_boolean.checkSelected(gridView, mAdapter)) {
							txt_result.setText(edtText.getText().toString());
						}

						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("DUPLICATE", "APP_CANCEL_SUCCESS");
						} catch (Exception ignored) {
						}
					}

					@Override
					public void OnCancel() {
						get_list.setSelected(gridView, mAdapter, val.Duplicate, true);
						bTaskComplete = true;
					}

					@Override
					public void OnError() {
						get_list.setSelected(gridView, mAdapter, val.Duplicate, true);
						bTaskComplete = true;

						try {
							mFirebaseAnalytics.logSC("DUPLICATE", "APP_CANCEL_ERROR");
						} catch (Exception ignored) {
						}
					}
				});

			}

		} catch (Exception e) {
			try {
				mFirebaseAnalytics.logSC("DUPLICATE", "APP_ERROR");
			} catch (Exception ignored) {
			}

			e.printStackTrace();
		}

	}
}
