/*
 * Lets the user edit the stretch in each word of a text received under the "str" extra, then
 * returns the edited text as the activity result. onResume starts syncLoadListWords once. That
 * task gives every word a unique numeric marker and lists the words that contain val.Maddah in the
 * grid. The change and clean buttons run set_stretch on the selected word and store its new form
 * in that word's item_word. They also set bOk. Apply then runs syncApply, which writes each new
 * word back over its marked original in mText, removes all markers and finishes. The two tasks
 * share mText, and mInfo and iLastClickItem hold the current selection.
 */
package com.selbeto.garnishedkey.stretch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.adapters.adapter_word;
import com.selbeto.garnishedkey.free.firebase_analytics;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.grid_view_auto_fit;
import com.selbeto.garnishedkey.items.item_word;
import com.selbeto.garnishedkey.ultis.format_paint;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.selbeto.garnishedkey.void_sync;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class actv_stretch extends Activity {
	private static final String TAG = "CFGS_AST";
	private grid_view_auto_fit gv_chars;
	private TextView txt_word;
	/**
	 * Holds the incoming text, which the two tasks rewrite in turn. syncLoadListWords adds a
	 * marker to each word, and syncApply puts in the new words and strips the markers, so the
	 * final value is what the result carries.
	 */
	private String mText;
	private adapter_word mAdapter;
	/**
	 * Set to true only after a change or clean succeeds. Without it, apply just finishes and sets
	 * no result.
	 */
	private boolean bOk;
	/**
	 * Position of the selected item. The change and clean callbacks use it to select the same item
	 * again and redraw it.
	 */
	private int iLastClickItem;
	/**
	 * Stays null until the list has loaded and clickItem has run, and while it is null the change
	 * and clean buttons do nothing.
	 */
	private item_word mInfo;
	private firebase_analytics mFirebaseAnalytics;
	private LinearLayout mWaitWindow;
	private syncLoadListWords mSyncLoadListWords;
	private syncApply mSyncApply;
	private TextView txt_cancel_wait;
	private AdView mAdView;
	private google_ads mGoogleAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actv_list);

		// A failure while setting up ads or analytics is only logged, so the screen still builds.
		// mFirebaseAnalytics can then stay null, and its later call in syncApply sits inside its
		// own catch.
		try {
			mGoogleAds = new google_ads(this);
			mGoogleAds.createInterstitial();

			mAdView = findViewById(R.id.adView);
			if (mGoogleAds.mAdRequest != null) {
				mAdView.loadAd(mGoogleAds.mAdRequest);
			}

			mFirebaseAnalytics = new firebase_analytics(this);
		} catch (Exception err) {
			Log.e(TAG, "ERROR Google");
			err.printStackTrace();
		}

		mWaitWindow = findViewById(R.id.waitWindow);
		txt_cancel_wait = findViewById(R.id.txt_cancel_wait);
		TextView txt_title = findViewById(R.id.txt_title);
		ImageView img_icon = findViewById(R.id.img_icon);
		txt_word = findViewById(R.id.txt_word);
		TextView txt_title_char = findViewById(R.id.title_char);
		ImageButton btn_clean = findViewById(R.id.btn_clean);
		ImageButton btn_change = findViewById(R.id.btn_change);
		ImageButton btn_paint = findViewById(R.id.btn_paint);
		Button btn_cancel = findViewById(R.id.btn_cancel);
		Button btn_apply = findViewById(R.id.btn_apply);
		gv_chars = findViewById(R.id.gv_chars);

		txt_title.setText(getString(R.string.stretch_title_actv));
		img_icon.setImageResource(R.drawable.ic_action_stretch);
		txt_title_char.setText(getString(R.string.words));
		btn_change.setContentDescription(getString(R.string.stretch_change));
		btn_clean.setContentDescription(getString(R.string.stretch_clear));

		// Uses one column in landscape and two in portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			gv_chars.setNumColumns(1);
		} else {
			gv_chars.setNumColumns(2);
		}

		// If the extra is absent, mText is null and the split in syncLoadListWords throws. That
		// task then returns an empty list, which leads to the "no list" toast and the activity
		// closing.
		mText = getIntent().getStringExtra("str");

		utli.setOnLongClick(btn_clean);
		utli.setOnLongClick(btn_change);
		format_paint.OnPaint(btn_paint);
		btn_clean.setOnClickListener(clkClean);
		btn_change.setOnClickListener(clkChange);
		btn_cancel.setOnClickListener(clkCancel);
		btn_apply.setOnClickListener(clkApply);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (mAdView != null) {
				mAdView.pause();
			}
		} catch (Exception err) {
		}
		// Cancelling a running load leaves mAdapter null, so onResume starts the load again.
		OnCancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (mAdView != null) {
				mAdView.resume();
			}
		} catch (Exception err) {
		}
		// The list is loaded once, and a load that onPause cancelled starts again here; a list
		// already shown keeps the user's edits.
		if (mAdapter == null) {
			OnSyncListChars();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mAdView != null) {
				mAdView.destroy();
			}
		} catch (Exception err) {
		}
	}

	// Start clk
	private View.OnClickListener clkChange = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// There is nothing to edit until clickItem has picked an item.
				if (mInfo == null) {
					return;
				}
				final set_stretch mSetStretch = new set_stretch(
						getApplicationContext(), txt_word, mWaitWindow,
						txt_cancel_wait, false);
				// set_stretch first runs OnCancel on the item's current word. Only when that
				// succeeds does OnStart run, on whatever txt_word then shows.
				mSetStretch.OnCancel(true, false, mInfo.getWordNew(),
						new void_sync() {
							@Override
							public void OnSuccess() {
								mSetStretch.OnStart(true, false,
										txt_word.getText().toString(),
										new void_sync() {
											@Override
											public void OnSuccess() {
												// The item is unchecked before clickItem because
												// clickItem returns early for a checked item.
												// Without this step the grid and txt_word would not
												// refresh.
												mInfo.setWordNew(txt_word.getText().toString());
												mInfo.setCheck(false);
												mInfo.setChange(val.THIS_CHANGE);
												clickItem(iLastClickItem);
												bOk = true;
											}

											@Override
											public void OnError() {
												// On failure the item is selected again, so txt_word
												// goes back to the word stored in the item.
												mInfo.setCheck(false);
												clickItem(iLastClickItem);
												utli.showToast(
														getApplicationContext(),
														R.string.msg_error_unknown_not_change,
														true);
											}

											@Override
											public void OnCancel() {
											}
										});
							}

							@Override
							public void OnError() {
								utli.showToast(getApplicationContext(),
										R.string.msg_error_unknown_not_change,
										false);
							}

							@Override
							public void OnCancel() {
							}
						});
			} catch (Exception err) {
				Log.e(TAG, "ERROR clkChange");
				err.printStackTrace();
				utli.showToast(getApplicationContext(),
						R.string.msg_error_unknown_not_change, false);
			}
		}
	};
	private View.OnClickListener clkClean = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (mInfo == null) {
					return;
				}
				// Clean is the first step of change used alone: after OnCancel the text shown is
				// stored and the item is marked THIS_CLEAN, not THIS_CHANGE.
				new set_stretch(getApplicationContext(), txt_word, mWaitWindow,
						txt_cancel_wait, false).OnCancel(true, false,
						mInfo.getWordNew(), new void_sync() {
							@Override
							public void OnSuccess() {
								mInfo.setWordNew(txt_word.getText().toString());
								mInfo.setCheck(false);
								mInfo.setChange(val.THIS_CLEAN);
								clickItem(iLastClickItem);
								bOk = true;
							}

							@Override
							public void OnError() {
								utli.showToast(getApplicationContext(),
										R.string.msg_error_unknown_not_change,
										false);
							}

							@Override
							public void OnCancel() {
							}
						});
			} catch (Exception err) {
				Log.e(TAG, "ERROR clkClean");
				err.printStackTrace();
				utli.showToast(getApplicationContext(),
						R.string.msg_error_unknown_not_change, false);
			}
		}
	};
	private View.OnClickListener clkApply = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OnSyncApply();
		}
	};
	private View.OnClickListener clkCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			end();
		}
	};

	// End clk

	// Start OnSync
	private void OnSyncListChars() {
		try {
			// The wait window is shown first and hidden again on the early return. Otherwise the
			// task's onPostExecute or onCancelled hides it.
			mWaitWindow.setVisibility(View.VISIBLE);
			// A load of this screen still pending or running blocks a new one until it finishes.
			if (mSyncLoadListWords != null
					&& (mSyncLoadListWords.getStatus() == AsyncTask.Status.PENDING || mSyncLoadListWords
							.getStatus() == AsyncTask.Status.RUNNING)) {
				utli.showToast(getApplicationContext(),
						R.string.msg_please_again_fun, true);
				mWaitWindow.setVisibility(View.GONE);
				return;
			}

			mSyncLoadListWords = new syncLoadListWords();
			mSyncLoadListWords.execute();
		} catch (Exception err) {
			Log.e(TAG, "ERROR OnSyncListChars");
			err.printStackTrace();
			utli.showToast(getApplicationContext(),
					R.string.msg_please_again_run_app, false);
		}
	}

	private void OnCancel() {
		try {
			if (mSyncLoadListWords != null
					&& (mSyncLoadListWords.getStatus() == AsyncTask.Status.PENDING || mSyncLoadListWords
							.getStatus() == AsyncTask.Status.RUNNING)) {
				mSyncLoadListWords.cancel(true);
			}
		} catch (Exception err) {
			Log.e(TAG, "ERROR OnCancel");
			err.printStackTrace();
		}
	}
	
	private void OnSyncApply() {
		try {
			// With no successful edit, apply closes the screen and sets no result.
			if (bOk) {
				mWaitWindow.setVisibility(View.VISIBLE);
				// While an earlier apply is pending or running, only a toast is shown. The wait
				// window stays up until that task's onPostExecute hides it.
				if (mSyncApply != null
						&& (mSyncApply.getStatus() == AsyncTask.Status.PENDING || mSyncApply
								.getStatus() == AsyncTask.Status.RUNNING)) {
					utli.showToast(getApplicationContext(),
							R.string.msg_please_wait, true);
					return;
				}

				mSyncApply = new syncApply();
				mSyncApply.execute();
			} else {
				end();
			}
		} catch (Exception err) {
			Log.e(TAG, "ERROR OnSyncApply");
			err.printStackTrace();
			utli.showToast(getApplicationContext(),
					R.string.msg_please_again_run_app, false);
		}
	}

	// End OnSync

	private void clickItem(int position) {
		try {
			mInfo = (item_word) mAdapter.getItem(position);
			if (mInfo == null) {
				return;
			}
			// Tapping the item that is already selected changes nothing.
			if (mInfo.getCheck()) {
				return;
			}
			iLastClickItem = position;
			// Unchecks every item first, so only one item is checked at a time.
			for (int m = 0; m < mAdapter.getCount(); m++) {
				((item_word) mAdapter.getItem(m)).setCheck(false);
			}
			mInfo.setCheck(true);
			mAdapter.notifyDataSetChanged();

			// The pattern matches each run of one or more characters from val.Maddah in the new
			// word, and format_paint.setSpanMulti styles those runs.
			txt_word.setText(format_paint.setSpanMulti(this,
					mInfo.getWordNew(), "(["
							+ Pattern.quote(val.Maddah) + "]+)"));
		} catch (Exception err) {
			Log.e(TAG, "ERROR clickItem");
			err.printStackTrace();
		}
	}

	private void end() {
		try {
			finish();
		} catch (Exception err) {
			Log.e(TAG, "ERROR end");
			err.printStackTrace();
		}
	}

	// Start AsyncTask
	@SuppressLint("StaticFieldLeak")
	private class syncLoadListWords extends
			AsyncTask<Void, Void, ArrayList<item_word>> {
		@Override
		protected ArrayList<item_word> doInBackground(Void... voids) {
			try {

				ArrayList<item_word> mList = new ArrayList<>();
				// Each whitespace-separated token gets a unique marker appended to its first
				// unmarked occurrence, so identical words stay distinguishable later. Example:
				// i=3, r=41207 appends DiscriminationStretch+"41210"+DiscriminationStretch. Only a
				// whole word matches, so the same letters inside a longer word or an occurrence
				// that already carries a marker are skipped, and a repeated word is tagged at its
				// next copy. Because r is random, two tokens can
				// still end up with the same number.
				String[] mQueue = mText.split("\\s+");
				int i = 0;
				for (String iQueue : mQueue) {
					// A cancelled task returns its partial list, but AsyncTask calls onCancelled
					// instead of onPostExecute, so that list is never shown.
					if (isCancelled()) {
						return mList;
					}
					i++;
					int r = new Random().nextInt(99999);
					// The replacement is quoted too, so a token holding '$' or '\' is kept as it is.
					mText = mText.replaceFirst("((?<!\\S)"
							+ Pattern.quote(iQueue) + "(?!\\S))",
							Matcher.quoteReplacement(iQueue
									+ val.DiscriminationStretch
									+ (i + r)
									+ val.DiscriminationStretch));
				}

				// Splits the marked text again and keeps only tokens that contain val.Maddah. Each
				// item gets the marked token first and the bare word second. Example: "abc" +
				// DiscriminationStretch + "41210" + DiscriminationStretch yields the bare word
				// "abc", provided "abc" contains val.Maddah.
				for (String iQueue : mText.split("\\s+")) {
					if (isCancelled()) {
						return mList;
					}
					if (!iQueue.contains(val.Maddah)) {
						continue;
					}
					String word = iQueue.replaceAll("("
							+ Pattern.quote(val.DiscriminationStretch)
							+ "[0-9]+"
							+ Pattern.quote(val.DiscriminationStretch)
							+ ")", "");
					mList.add(new item_word(iQueue, word));
				}

				return mList;
			} catch (Exception err) {
				Log.e(TAG, "ERROR syncLoadListWords");
				err.printStackTrace();
				return new ArrayList<>();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<item_word> mList) {
			try {
				// An empty list, whether no word contains val.Maddah or the load threw, shows a
				// toast and closes the screen.
				if (mList.size() > 0) {
					mAdapter = new adapter_word(getApplicationContext(), mList);
					gv_chars.setAdapter(mAdapter);
					gv_chars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							clickItem(position);
						}
					});
					if (mList.size() > 0) {
						// Selecting the first item sets mInfo and fills txt_word, so the change
						// and clean buttons work at once.
						clickItem(0);
					}
					mWaitWindow.setVisibility(View.GONE);
				} else {
					utli.showToast(getApplicationContext(),
							R.string.msg_error_not_chars_list, true);
					mWaitWindow.setVisibility(View.GONE);
					end();
				}
			} catch (Exception err) {
				Log.e(TAG, "ERROR onPostExecute syncLoadListWords");
				err.printStackTrace();
				utli.showToast(getApplicationContext(),
						R.string.msg_please_again_run_app, false);
			}
		}

		@Override
		protected void onCancelled() {
			try {
				mWaitWindow.setVisibility(View.GONE);
			} catch (Exception err) {
				Log.e(TAG, "ERROR onCancelled syncLoadListWords");
				err.printStackTrace();
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class syncApply extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... voids) {
			try {
				boolean NoChange = true;
				// Result 1 means every item is marked THIS_CLEAN. The grid is never empty here,
				// because an empty list closes the screen before apply can run.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					if (((item_word) mAdapter.getItem(i)).getChange() != val.THIS_CLEAN) {
						NoChange = false;
						break;
					}
				}
				if (NoChange) {
					return 1;
				}

				// Only changed or cleaned items are written back. Untouched words keep their
				// marked original, and the marker strip after the loop restores them as they were.
				for (int m = 0; m < mAdapter.getCount(); m++) {
					item_word ic = (item_word) mAdapter.getItem(m);
					if (ic.getChange() == val.THIS_CHANGE || ic.getChange() == val.THIS_CLEAN) {
						// getWordOld still contains its unique marker, so this replaces one word
						// occurrence; getWordNew is quoted, so '$' or '\' in it stay as they are.
						mText = mText.replaceAll(
								Pattern.quote(ic.getWordOld()),
								Matcher.quoteReplacement(ic.getWordNew()));
					}
				}
				// Removes every marker, including those on words left unchanged, so the returned
				// text carries none.
				mText = mText.replaceAll("("
						+ Pattern.quote(val.DiscriminationStretch)
						+ "[0-9]+"
						+ Pattern.quote(val.DiscriminationStretch) + ")", "");

				// Result 2 tells onPostExecute to return mText. An exception returns 0, which
				// shows the apply error toast.
				return 2;
			} catch (Exception err) {
				Log.e(TAG, "ERROR syncApply");
				err.printStackTrace();
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer number) {
			try {
				mWaitWindow.setVisibility(View.GONE);

				// Result 1 sends CodeClearStretch with an empty intent. Result 2 sends CodeChange
				// with the new text under "str".
				if (number == 1) {
					setResult(val.CodeClearStretch, new Intent());
				} else if (number == 2) {
					setResult(val.CodeChange,
							new Intent().putExtra("str", mText));
				} else {
					utli.showToast(getApplicationContext(),
							R.string.msg_error_unknown_not_apply, true);
				}

				// The interstitial and the analytics event happen only after a result has been
				// set. Their failures are caught on their own, so end still runs.
				if (number == 1 || number == 2) {
					try {
						if (mGoogleAds != null) {
							mGoogleAds.showInterstitial();
						}
						mFirebaseAnalytics.logSC("STRETCH", "OK_EDIT");
					} catch (Exception err) {
						Log.e(TAG, "ERROR showInterstitial | FirebaseAnalytics");
						err.printStackTrace();
					}
				}

				// Closes the screen in all three cases, including after the error toast.
				end();
			} catch (Exception err) {
				Log.e(TAG, "ERROR onPostExecute syncApply");
				err.printStackTrace();
				utli.showToast(getApplicationContext(),
						R.string.msg_error_unknown_not_apply, false);
			}
		}

		@Override
		protected void onCancelled() {
			try {
				// Hides the wait window, because onPostExecute does not run after a cancel.
				mWaitWindow.setVisibility(View.GONE);
			} catch (Exception err) {
				Log.e(TAG, "ERROR onCancelled syncApply");
				err.printStackTrace();
			}
		}
	}
}
