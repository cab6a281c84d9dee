/*
 * Lets the user add or edit one duplicate rule, stored as a character, a comma-separated list of
 * characters, a position and a stretch value, and checks it against rules already in the database
 * before saving. The row id arrives as the long extra "TYPE": -1 opens a blank form in add mode,
 * and any other value makes onStart load that row through getDefault. In each radio group, the
 * button at index 3 reveals a number field whose note follows the typed value through the text
 * watchers and setNote. Saving runs filter_chars and checkDATA, maps the radio choices to values,
 * then runs checkEdit or checkAdd before update_duplicate or insert_duplicate, and finishes the
 * activity on success.
 */
package com.selbeto.garnishedkey.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.db.db_adapter;
import com.selbeto.garnishedkey.free.google_ads;
import com.selbeto.garnishedkey.items.item_db;
import com.selbeto.garnishedkey.ultis.get_boolean;
import com.selbeto.garnishedkey.ultis.utli;
import com.selbeto.garnishedkey.values.val;
import com.google.android.gms.ads.AdView;

import java.util.regex.Pattern;

/** Cài đặt nhập dữ liệu */
@SuppressWarnings({ "deprecation" })
public class pref_duplicate_add extends Activity {
	// LOG
	private final static String TAG = "CFGS_PDA";

	// Google Ads
	private google_ads mGoogleAds;
	// Banner view; onPause, onResume and onDestroy pass the lifecycle on to it when it exists.
	private AdView mAdView;
	private db_adapter mdbAdapter;
	// Character and position of the row as loaded in edit mode; checkEdit compares the new values
	// with them. Being static, they are shared by every instance of this screen, which is why
	// onStart resets them before filling the form.
	private static String old_char = null;
	private static int old_pos = -1;
	// -1 means add mode; any other value is the id of the row being edited.
	private long rowId = -1;
	private boolean bFilled;
	private TextView txt_note_pos, txt_note_stretch;
	private EditText edt_pos, edt_char, edt_chars, edt_stretch;
	private RadioGroup radioGroup_pos, radioGroup_stretch;

	// On Create
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_duplicate_add);

		radioGroup_pos = findViewById(R.id.radioGroup_pos);
		radioGroup_stretch = findViewById(R.id.radioGroup_stretch);
		edt_char = findViewById(R.id.edt_char);
		edt_chars = findViewById(R.id.edt_chars);
		edt_pos = findViewById(R.id.edt_pos);
		edt_stretch = findViewById(R.id.edt_stretch);
		txt_note_pos = findViewById(R.id.txt_note_pos);
		txt_note_stretch = findViewById(R.id.txt_note_stretch);
		final Button btnCancel = findViewById(R.id.btn_cancel);
		final Button btnSave = findViewById(R.id.btn_save);
		final TextView l_title = findViewById(R.id.txt_title);
		final ImageView img_icon = findViewById(R.id.img_icon);

		// Read Data Type
		mdbAdapter = getDb();
		// Without the extra the default -1 applies, so a plain launch opens add mode.
		rowId = getIntent().getLongExtra("TYPE", -1);
		img_icon.setImageResource(R.drawable.ic_action_duplicate);
		// Check mode
		if (rowId != -1)
			l_title.setText(getString(R.string.edit));
		else
			l_title.setText(getString(R.string.add));

		// Google Ads
		try {
			// The interstitial is prepared here and shown only after a successful save, and the
			// banner loads only when google_ads built a request. Any failure is logged and the
			// screen keeps working without ads.
			mGoogleAds = new google_ads(this);
			mGoogleAds.createInterstitial();
			mAdView = findViewById(R.id.adView);
			if (mGoogleAds.mAdRequest != null)
				mAdView.loadAd(mGoogleAds.mAdRequest);
		} catch (Exception e) {
			Log.e(TAG, "ERROR Google");
			e.printStackTrace();
		}

		// Cancel
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Set View
		String textFilter = Pattern.quote(",") + Pattern.quote("\u0326")
				+ Pattern.quote("\u060C");
		// Pattern.quote wraps each of the three characters, so the combined string matches them
		// literally rather than as regex syntax.
		utli.editFilterChar(this, edt_char, textFilter, 1);
		utli.editFilterChar(this, edt_chars, "", 0);
		// Save
		btnSave.setOnClickListener(save_listener);
		// TextChange
		edt_pos.addTextChangedListener(edt_pos_listener);
		edt_stretch.addTextChangedListener(edt_stretch_listener);
		// Each radio change goes through setGrp, which shows the number field and its note only
		// for the custom button.
		radioGroup_pos.setOnCheckedChangeListener(pos_listener);
		radioGroup_stretch.setOnCheckedChangeListener(stretch_listener);
	}// [ < END >] On Create

	// On Start
	@Override
	protected void onStart() {
		super.onStart();

		// The form is filled on the first start only, so a return to the screen keeps what the
		// user typed, and the adapter opened in onCreate serves it.
		if (bFilled)
			return;
		bFilled = true;
		// The static copies of the stored character and position are reset first, so an add
		// session never compares against a row read earlier.
		old_char = null;
		old_pos = -1;
		if (mdbAdapter == null)
			mdbAdapter = getDb();
		// The activity closes when the database is closed here, and getDb opens it only then.
		if (mdbAdapter == null || mdbAdapter.isClosed()) {
			utli.showToast(this, R.string.msg_please_again_run_app, true);
			finish();
		} else {
			getDefault();
		}
	}

	// On Pause
	@Override
	public void onPause() {
		super.onPause();
		// Errors from the ad view are ignored so they cannot stop the lifecycle call.
		try {
			if (mAdView != null)
				mAdView.pause();
		} catch (Exception e) {
		}
	}

	// On Resume
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (mAdView != null)
				mAdView.resume();
		} catch (Exception e) {
		}
	}

	// On Destroy
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mAdView != null)
				mAdView.destroy();
		} catch (Exception e) {
		}
		// Close DB
		try {
			// The adapter is released through finalize, which is declared to throw Throwable, so
			// this catch is wider than the others.
			if (mdbAdapter != null)
				mdbAdapter.finalize();
		} catch (Throwable e) {
			Log.e(TAG, "ERROR finalize");
			e.printStackTrace();
		}
	}// End Destroy

	// ————— Save data Click —————
	private View.OnClickListener save_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Filter
				filter_chars();
				// check Data
				if (checkDATA()) {
					// filter_chars has already cleaned the list field, so getchars reads the
					// normalized text.
					String getChar = edt_char.getText().toString().trim(), getchars = edt_chars
							.getText().toString().trim(), getpos = "";

					int pos, stretch;
					pos = 0;
					stretch = 0;
					// The checked button's index picks the value: 3 reads the custom number
					// through filter, 2 gives POS_LAST, 1 gives POS_FIRST, and any other index,
					// including 0, gives POS_ANY. For example, the custom button with "7" typed
					// saves 7.
					RadioButton L_rButton = findViewById(radioGroup_pos
							.getCheckedRadioButtonId());
					if (radioGroup_pos.indexOfChild(L_rButton) == 3) {
						try {
							getpos = edt_pos.getText().toString();
							pos = filter(getpos);
						} catch (Exception e) {
							Log.e(TAG, "ERROR save_listener parseInt A");
							e.printStackTrace();
						}
					} else if (radioGroup_pos.indexOfChild(L_rButton) == 2) {
						pos = val.POS_LAST;
					} else if (radioGroup_pos.indexOfChild(L_rButton) == 1) {
						pos = val.POS_FIRST;
					} else {
						pos = val.POS_ANY;
					}
					// Stretch uses the same index mapping and the same constants, and getpos is
					// reused as scratch text.
					L_rButton = findViewById(radioGroup_stretch
							.getCheckedRadioButtonId());
					if (radioGroup_stretch.indexOfChild(L_rButton) == 3) {
						try {
							getpos = edt_stretch.getText().toString();
							stretch = filter(getpos);
						} catch (Exception e) {
							Log.e(TAG, "ERROR save_listener parseInt B");
							e.printStackTrace();
						}
					} else if (radioGroup_stretch.indexOfChild(L_rButton) == 2) {
						stretch = val.POS_LAST;
					} else if (radioGroup_stretch.indexOfChild(L_rButton) == 1) {
						stretch = val.POS_FIRST;
					} else {
						stretch = val.POS_ANY;
					}
					// Save DB
					// check mode
					if (rowId != -1) {
						// Check Edit
						if (checkEdit(getChar, pos) == true) {
							// checkEdit shows its own toast when it refuses, and a false update
							// shows the edit error. On success the static flag
							// get_boolean.bChangeSettings is raised before the interstitial and
							// finish.
							if (mdbAdapter.update_duplicate(new item_db(rowId,
									getChar, getchars, pos, stretch)) == true) {
								utli.showToast(getApplicationContext(),
										R.string.msg_ok_edit, true);
								get_boolean.bChangeSettings = true;
								try {
									if (mGoogleAds != null)
										mGoogleAds.showInterstitial();
								} catch (Exception e) {
								}
								finish();
							} else {
								utli.showToast(getApplicationContext(),
										R.string.msg_error_edit, true);
							}
						}
					} else {
						// check Add
						if (checkAdd(getChar, pos) == true) {
							// Add mode passes 0 as the id, and a result of -1 from
							// insert_duplicate counts as failure.
							if (mdbAdapter.insert_duplicate(new item_db(0,
									getChar, getchars, pos, stretch)) != -1) {
								utli.showToast(getApplicationContext(),
										R.string.msg_ok_save, true);
								get_boolean.bChangeSettings = true;
								try {
									if (mGoogleAds != null)
										mGoogleAds.showInterstitial();
								} catch (Exception e) {
								}
								finish();
							} else {
								utli.showToast(getApplicationContext(),
										R.string.msg_error_save, true);
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "ERROR save_listener");
				e.printStackTrace();
			}
		}// END [onClick]
	};

	// ———— CheckedChange —————
	private RadioGroup.OnCheckedChangeListener stretch_listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The label of the newly checked button decides visibility in setGrp. The note is
			// formatted with the number now in the stretch field, or 0 when that text is empty or
			// not a number.
			RadioButton L_rButton = findViewById(checkedId);
			setGrp(
					edt_stretch,
					txt_note_stretch,
					L_rButton.getText(),
					getString(R.string.duplicate_stretch_only_char,
							filter(edt_stretch.getText().toString())));
		}// END [onCheckedChanged]
	};

	// ———— CheckedChange —————
	private RadioGroup.OnCheckedChangeListener pos_listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Works like the stretch listener, for the position field and its note.
			RadioButton L_rButton = findViewById(checkedId);
			setGrp(
					edt_pos,
					txt_note_pos,
					L_rButton.getText(),
					getString(R.string.duplicate_only_char,
							filter(edt_pos.getText().toString())));
		}// END [onCheckedChanged]
	};

	// ———— Edit TextChanged —————
	private TextWatcher edt_stretch_listener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each edit rewrites the note; the prompt for 2 to 99 stays until the text parses to
			// at least 2.
			setNote(txt_note_stretch, s,
					getString(R.string.duplicate_stretch_only_char,
							filter(s.toString())));
		}// END [onTextChanged]

		@Override
		public void afterTextChanged(Editable s) {
		}// END [afterTextChanged]

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}// END [beforeTextChanged]
	};

	// ———— Edit TextChanged —————
	private TextWatcher edt_pos_listener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Same note logic as the stretch watcher, using the position message.
			setNote(txt_note_pos, s,
					getString(R.string.duplicate_only_char,
							filter(s.toString())));
		}// END [onTextChanged]

		@Override
		public void afterTextChanged(Editable s) {
		}// END [afterTextChanged]

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}// END [beforeTextChanged]
	};

	// ————— Filter —————
	private int filter(String s) {
		// Parses the whole string as an int and returns 0 for null, empty or unparsable text. For
		// example, "12" gives 12, "" and "x" give 0, and "-3" passes through as -3.
		int out_s = 0;
		try {
			if (s != null && s.length() >= 1) {
				out_s = Integer.parseInt(s);
			} else
				out_s = 0;
		} catch (Exception e) {
			Log.e(TAG, "ERROR filter");
			e.printStackTrace();
			out_s = 0;
		}
		return out_s;
	}// END [filter]

	// ————— setGrp —————
	private void setGrp(EditText edt, TextView t, CharSequence title, String txt) {
		try {
			// The custom choice is recognized by comparing the button label with R.string.custom,
			// while save and chekGrpU use child index 3, so that button's label and position must
			// stay in step. Showing the field also refreshes its note from the text it already
			// holds.
			if (title.equals(getString(R.string.custom))) {
				edt.setVisibility(View.VISIBLE);
				edt.setFocusableInTouchMode(true);
				edt.requestFocus();
				t.setVisibility(View.VISIBLE);
				setNote(t, edt.getText(), txt);
			} else {
				edt.setVisibility(View.GONE);
				t.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR setGrp");
			e.printStackTrace();
		}
	}// END [setGrp]

	// ————— hide —————
	@SuppressLint("SetTextI18n")
	private void hide(EditText edt, TextView t, int pos, String txt,
			boolean bShow) {
		try {
			// Show mode fills the field with the number and sets the note directly. Hide mode
			// clears the field first, which fires its text watcher, and then hides both views.
			if (bShow == true) {
				edt.setVisibility(View.VISIBLE);
				t.setVisibility(View.VISIBLE);
				edt.setText(Integer.toString(pos));
				t.setText(txt);
			} else {
				edt.setText("");
				edt.setVisibility(View.GONE);
				t.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR hide");
			e.printStackTrace();
		}
	}// END [hide]

	// ————— chekPos —————
	private void chekPos(int idCheck, int pos) {
		try {
			// Checking the button fires pos_listener before the field is filled, and hide then
			// overwrites the field and note. Only values above 1 are shown as custom numbers; any
			// other value clears and hides the field.
			radioGroup_pos.check(idCheck);
			if (pos > 1) {
				hide(edt_pos, txt_note_pos, pos,
						getString(R.string.duplicate_only_char, pos), true);
			} else {
				hide(edt_pos, txt_note_pos, 0, "", false);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR chekPos");
			e.printStackTrace();
		}
	}// END [chekPos]

	// ————— chekStretch —————
	private void chekStretch(int idCheck, int stretch) {
		try {
			// Same order as chekPos: the stretch listener fires first, then hide sets the field
			// and note.
			radioGroup_stretch.check(idCheck);
			if (stretch > 1) {
				hide(edt_stretch, txt_note_stretch, stretch,
						getString(R.string.duplicate_stretch_only_char,
								stretch), true);
			} else {
				hide(edt_stretch, txt_note_stretch, 0, "", false);
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR chekStretch");
			e.printStackTrace();
		}
	}// END [chekStretch]

	// ————— Get Default —————
	private void getDefault() {
		// check mode
		if (rowId != -1) {
			Cursor cursor = null;
			try {
				// Reads the four columns of the single row. Any failure, such as an empty cursor,
				// is logged and leaves the form unchanged, and the cursor is closed in finally.
				cursor = mdbAdapter.read_duplicate(rowId);
				cursor.moveToFirst();

				int pos;

				// get Data
				String getChar, getchars;
				getChar = cursor.getString(cursor.getColumnIndex("_char"));
				getchars = cursor.getString(cursor.getColumnIndex("_lst_char"));
				pos = cursor.getInt(cursor.getColumnIndex("_pos"));
				int stretch = cursor.getInt(cursor.getColumnIndex("_stretch"));

				// Kept so checkEdit can tell whether the character or position changed.
				old_char = getChar;
				old_pos = pos;

				// Set to View
				edt_char.setText(getChar);
				// In the chains below, values above 1 are tested first, so any stored number of 2
				// or more selects the custom button. For example, a stored pos of 5 checks
				// radio_pos_4 and shows 5, while the constants pick the last, first or any button.
				edt_chars.setText(getchars);
				// chek radioGroup_pos
				if (pos > 1)
					chekPos(R.id.radio_pos_4, pos);
				else if (pos == val.POS_LAST)
					chekPos(R.id.radio_pos_3, pos);
				else if (pos == val.POS_FIRST)
					chekPos(R.id.radio_pos_2, pos);
				else
					chekPos(R.id.radio_pos_1, pos);
				// chek radioGroup_stretch
				if (stretch > 1)
					chekStretch(R.id.radio_stretch_4, stretch);
				else if (stretch == val.POS_LAST)
					chekStretch(R.id.radio_stretch_3, stretch);
				else if (stretch == val.POS_FIRST)
					chekStretch(R.id.radio_stretch_2, stretch);
				else
					chekStretch(R.id.radio_stretch_1, stretch);
			} catch (Exception e) {
				Log.e(TAG, "ERROR getDefault A");
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} else {
			try {
				// Add mode starts blank, with the first button of each group checked and both
				// custom fields and their notes hidden.
				edt_char.setText("");
				edt_chars.setText("");
				edt_pos.setText("");
				edt_stretch.setText("");

				radioGroup_pos.check(R.id.radio_pos_1);
				radioGroup_stretch.check(R.id.radio_stretch_1);

				edt_pos.setVisibility(View.GONE);
				txt_note_pos.setVisibility(View.GONE);
				edt_stretch.setVisibility(View.GONE);
				txt_note_stretch.setVisibility(View.GONE);
			} catch (Exception e) {
				Log.e(TAG, "ERROR getDefault B");
				e.printStackTrace();
			}
		}
	}// END [getDefault]

	// ————— check Edit —————
	private boolean checkEdit(String getChar, int pos) {
		boolean bOK = true;
		try {
			// An unchanged character and position need no lookup, so editing only the list or
			// stretch of a rule passes here.
			if (old_char.equals(getChar) && old_pos == pos) {
				bOK = true;
			} else {
				int count_char = mdbAdapter.get_count_char_duplicate(getChar);
				// When other rows share this character, the add rules are applied: the count
				// holds the edited row itself only while its character is unchanged. A count of
				// -1 is the adapter's error value, and any other count passes.
				if (count_char > (old_char.equals(getChar) ? 1 : 0)) {
					// Check
					bOK = checkAdd(getChar, pos);
				} else if (count_char == -1) {
					utli.showToast(getApplicationContext(),
							R.string.msg_error_save_unknown, true);
					bOK = false;
				} else {
					bOK = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR checkEdit");
			e.printStackTrace();
			bOK = false;
		}
		return bOK;
	}// END [checkEdit]

	// ————— check Add —————
	private boolean checkAdd(String getChar, int pos) {
		boolean bOK = true;
		try {
			// Only a character that is already stored is checked further; otherwise the result
			// stays true. A new rule with POS_ANY is refused. Otherwise the position from
			// get_pos_duplicate is compared: a stored POS_ANY or the same position refuses, -2
			// reports an error, and any other position passes. For example, a stored rule at
			// POS_FIRST lets the same character be added at POS_LAST, but not again at POS_FIRST.
			if (mdbAdapter.check_char_duplicate(getChar) == true) {
				if (pos == val.POS_ANY) {
					bOK = false;
					utli.showToast(getApplicationContext(),
							R.string.duplicate_msg_error_use_char, true);
				} else {
					int check_pos;
					check_pos = mdbAdapter.get_pos_duplicate(getChar);
					if (check_pos == val.POS_ANY) {
						bOK = false;
						utli.showToast(
								getApplicationContext(),
								R.string.duplicate_msg_error_char_any_existing,
								true);
					} else if (check_pos == pos) {
						bOK = false;
						utli.showToast(getApplicationContext(),
								R.string.msg_error_char_pos_existing, true);
					} else if (check_pos == -2) {
						bOK = false;
						utli.showToast(getApplicationContext(),
								R.string.msg_error_save_unknown, true);
					} else {
						bOK = true;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR checkAdd");
			e.printStackTrace();
			bOK = false;
		}
		return bOK;
	}// END [checkAdd]

	// ————— TextChanged —————
	private void setNote(TextView t, CharSequence s, String string) {
		try {
			// Trim
			String getText = s.toString().trim();
			// The given note appears only for a number of at least 2. Blank, smaller or unparsable
			// text shows the 2 to 99 prompt instead, so "1" and "ab" both show the prompt.
			if (!getText.equals("") && getText.length() >= 1) {
				try {
					if (Integer.parseInt(getText) < 2) {
						t.setText(getString(R.string.set_number_2_99));
					} else {
						t.setText(string);
					}
				} catch (Exception e) {
					t.setText(getString(R.string.set_number_2_99));
					Log.e(TAG, "ERROR setNote A");
					e.printStackTrace();
				}
			} else {
				t.setText(getString(R.string.set_number_2_99));
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR setNote B");
			e.printStackTrace();
		}
	}// END [TextChanged]

	// ————— chekGrp —————
	private boolean chekGrpU(RadioGroup radioGroup_U, EditText edt) {
		// Returns true when there is an error. Only the button at index 3 is validated: the field
		// must pass get_boolean.checkEditU and parse to at least 2, and a number that is too small
		// moves focus to the field. Other choices report no error.
		boolean bError = false;
		try {
			RadioButton L_rButton = findViewById(radioGroup_U
					.getCheckedRadioButtonId());
			if (radioGroup_U.indexOfChild(L_rButton) == 3) {
				if (get_boolean.checkEditU(edt) == true) {
					bError = true;
				} else {
					try {
						if (Integer.parseInt(edt.getText().toString().trim()) < 2) {
							bError = true;
							edt.setFocusableInTouchMode(true);
							edt.requestFocus();
						} else {
							bError = false;
						}
					} catch (Exception e) {
						bError = true;
						Log.e(TAG, "ERROR chekGrp");
						e.printStackTrace();
					}
				}
			} else {
				bError = false;
			}
		} catch (Exception e) {
			bError = false;
			Log.e(TAG, "ERROR chekGrp");
			e.printStackTrace();
		}
		return bError;
	}// END [chekGrpU]

	// ————— filter —————
	private void filter_chars() {
		String s;
		try {
			s = edt_chars.getText().toString().trim();
			// Collapses runs of commas, then drops one comma at either end. For example, " a,,,b,
			// " trims to "a,,,b,", becomes "a,b," and ends as "a,b". Spaces between items are
			// kept.
			s = s.replaceAll(",{2,}", ",");
			s = s.replaceAll("^,|,$", "");
			edt_chars.setText(s);
		} catch (Exception e) {
			Log.e(TAG, "ERROR filter_chars");
			e.printStackTrace();
		}
	}// END [filter_chars]

	// ————— checkDATA —————
	private boolean checkDATA() {
		boolean bOK = false;
		try {
			// Checks run in order and stop at the first problem, each with its own toast: the
			// character, the cleaned list, then the custom position number and the custom stretch
			// number.
			if (get_boolean.checkEditU(edt_char) == true) {
				bOK = false;
				utli.showToast(getApplicationContext(),
						R.string.duplicate_msg_please_set_char, true);
			} else {
				// filter Chars
				filter_chars();
				if (get_boolean.checkEditU(edt_chars) == true) {
					bOK = false;
					utli.showToast(getApplicationContext(),
							R.string.duplicate_msg_please_set_chars, true);
				} else {
					if (chekGrpU(radioGroup_pos, edt_pos) == true) {
						bOK = false;
						utli.showToast(getApplicationContext(),
								R.string.msg_please_set_number_2_99, true);
					} else {
						if (chekGrpU(radioGroup_stretch, edt_stretch) == true) {
							bOK = false;
							utli.showToast(getApplicationContext(),
									R.string.msg_please_set_number_2_99, true);
						} else {
							bOK = true;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR checkDATA");
			e.printStackTrace();
			bOK = true;
		}
		return bOK;
	}// END [checkDATA]

	// ————— Get Data Base —————
	private db_adapter getDb() {
		db_adapter mdbAdapter_tmp;
		try {
			// Opens the new adapter only when it reports closed, and returns null on failure,
			// which onStart handles like a closed database.
			mdbAdapter_tmp = new db_adapter(this);
			if (mdbAdapter_tmp.isClosed()) {
				mdbAdapter_tmp.open();
			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR getDb: ", e);
			mdbAdapter_tmp = null;
		}
		return mdbAdapter_tmp;
	}// END [getDb]
}// [ < END > ] Class
