/*
 * Binds the symbol settings screen to a private SharedPreferences file named "symbol". The
 * constructor finds the views and prepares an interstitial ad. onStart must then run to fill the
 * widgets from stored values through get_default and to attach the listeners. The symbol list is
 * held in lists, which the grid adapter and the add and delete handlers all share; edits stay in
 * memory until save_listener writes them back as one comma-joined string. Restore clears the file
 * and reloads defaults; save and restore set get_boolean.bChangeSettings only after a successful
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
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

class pref_symbol {
	private static final String TAG= "CFGS_PSY";
	private Activity mActivity;
	private SharedPreferences prefs;
	private google_ads mGoogleAds;
	
	/**
	 * In-memory symbol list handed to adapter_char in get_default; the add and delete handlers
	 * change it directly and then call notifyDataSetChanged so the grid redraws.
	 */
	private ArrayList<item_char> lists = new ArrayList<item_char>();
	private grid_view_auto_fit mGrid;
	private adapter_char mAdapter;
	
	private RadioGroup radioGroup_mode, radioGroup_pos;
	
	private LinearLayout lin_symbol_mode;
	
	private ImageButton btn_add, btn_del;
	
	private Button btn_by_char, btn_by_percentage;

	private TextView txt_symbol_mode;
	private SeekBar seekBar_symbol;
	
	private CheckBox checkBox_1, checkBox_2;
	
	private Button btn_save, btn_recovery;

	/**
	 * The view passed in is the inflated settings layout; every widget below is looked up inside
	 * it.
	 */
	pref_symbol(Activity activity, View view) {
		mActivity = activity;
		prefs = mActivity.getSharedPreferences("symbol", Context.MODE_PRIVATE);
		
		mGrid = view.findViewById(R.id.gv_symbol);
		
		radioGroup_mode = view.findViewById(R.id.radioGroup_mode);
		radioGroup_pos 	= view.findViewById(R.id.radioGroup_pos);
		
		lin_symbol_mode = view.findViewById(R.id.lin_symbol_mode);
		
		btn_by_char 		= view.findViewById(R.id.btn_by_char);
		btn_by_percentage 	= view.findViewById(R.id.btn_by_percentage);
		
		btn_recovery 	= view.findViewById(R.id.btn_recovery);
		btn_save 		= view.findViewById(R.id.btn_save);
		
		btn_add = view.findViewById(R.id.btn_add);
		btn_del = view.findViewById(R.id.btn_del);
		
		txt_symbol_mode  	= view.findViewById(R.id.txt_symbol_mode);
		seekBar_symbol		= view.findViewById(R.id.seekBar_symbol);

		checkBox_1 			= view.findViewById(R.id.checkBox_1);
		checkBox_2 			= view.findViewById(R.id.checkBox_2);
		
		// An ad failure is only logged. If the google_ads constructor itself throws, mGoogleAds
		// stays null, and the save and restore handlers check for that before showing an
		// interstitial.
		try {
			mGoogleAds = new google_ads(mActivity);
			mGoogleAds.createInterstitial();
		}
		catch(Exception ex) {
			Log.e(TAG, "ERROR Google");
			ex.printStackTrace();
		}
		
		utli.setOnLongClick(btn_add);
		utli.setOnLongClick(btn_del);
	}
	
	/**
	 * On the first call the widgets are filled before any listener is attached, so the check and
	 * setProgress calls in get_default do not pass through mode_listener or seekBar_listener.
	 */
	public void onStart() {
		get_default();
		
		btn_add.setOnClickListener(add_listener);
		btn_del.setOnClickListener(del_listener);
		
		radioGroup_mode.setOnCheckedChangeListener(mode_listener);
		
		btn_by_char.setOnClickListener(by_char_listener);
		
		btn_by_percentage.setOnClickListener(by_percentage_listener);
		
		seekBar_symbol.setOnSeekBarChangeListener(seekBar_listener);

		btn_save.setOnClickListener(save_listener);
		btn_recovery.setOnClickListener(recovery_listener);
	}
	
	/**
	 * Loads every stored setting into the widgets, falling back to a default for each missing key.
	 * Any exception is logged and leaves the remaining widgets as they were.
	 */
	private void get_default() {
		try {
			// Removing brackets and whitespace turns list text such as "[a, b]" into "a,b", the
			// same format save_listener writes.
			String temp = default_chars.defaultSymbol().toString().replaceAll("\\[|\\]|\\s", "");
			
			String data = prefs.getString("chars", temp);
			
			String[] arr = data.split(",");
			// Cleared first so that a reload after restore replaces the list instead of appending
			// to it.
			lists.clear();
			for(String str : arr) {
				// Empty pieces from doubled or trailing commas are skipped, so "a,,b," yields two
				// items; a stored "" from saving an empty list yields none.
				str = str.trim().replaceAll("\\s", "");
				if ( str.length() > 0) {
					lists.add(new item_char(str, 0));
				}
			}
			// A new adapter is built on each load, so the grid always reflects the list that was
			// just rebuilt.
			mAdapter = new adapter_char(mActivity, lists);
			mGrid.setAdapter(mAdapter);
			
			int size = prefs.getInt("size", 0);
			// Only the value 1 selects the second mode and shows the custom panel; 0, the default,
			// or any other value selects the first mode.
			if (size == 1) {
				radioGroup_mode.check(R.id.radio_mod_2);
				lin_symbol_mode.setVisibility(View.VISIBLE);
			}
			else {
				radioGroup_mode.check(R.id.radio_mod_1);
				lin_symbol_mode.setVisibility(View.GONE);
			}
			
			int choseSize = prefs.getInt("chose_size", 0);
			int numberSize = prefs.getInt("number_size", val_pref.defaultPrefSize);
			// chose_size 1 means counting by characters, with a maximum of val.MaxChars; any other
			// value means percentage, with a maximum of 100. Both modes share number_size.
			if (choseSize == 1) {
				seekBar_symbol.setMax(val.MaxChars);
				
				btn_by_char.setSelected(true);
				btn_by_percentage.setSelected(false);
				
				btn_by_char.setBackgroundResource(R.drawable.bg_label);
				btn_by_percentage.setBackgroundResource(R.drawable.btn_focus);
				txt_symbol_mode.setText(mActivity.getString(R.string.symbol_in_text_n, Integer.toString(numberSize)));
				
			} else {
				seekBar_symbol.setMax(100);
				
				btn_by_percentage.setSelected(true);
				btn_by_char.setSelected(false);
				
				btn_by_percentage.setBackgroundResource(R.drawable.bg_label);
				btn_by_char.setBackgroundResource(R.drawable.btn_focus);
				txt_symbol_mode.setText(mActivity.getString(R.string.symbol_in_text_p, Integer.toString(numberSize) + "%"));
			}
			// Set after setMax so the stored value is not clamped against the previous maximum.
			seekBar_symbol.setProgress(numberSize);

			// 0 and 1 pick the first two position buttons; the default 2, or any other value,
			// picks the third.
			int pos = prefs.getInt("pos", 2);
			if (pos == 0) {
				radioGroup_pos.check(R.id.radio_pos_1);
			} else if (pos == 1) {
				radioGroup_pos.check(R.id.radio_pos_2);
			} else {
				radioGroup_pos.check(R.id.radio_pos_3);
			}
			
			checkBox_1.setChecked(prefs.getBoolean("before", false));
			checkBox_2.setChecked(prefs.getBoolean("after", false));
		}
		catch(Exception ex) {
			Log.e(TAG, "ERROR get_default");
			ex.printStackTrace();
		}
	}

	/**
	 * Writes every widget's current state in one editor, so an unsaved add or delete is stored
	 * only here.
	 */
	private View.OnClickListener save_listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				SharedPreferences.Editor editor = prefs.edit();
				
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < mAdapter.getCount(); i++) {
					builder.append( ((item_char) mAdapter.getItem(i)).getChar() ).append(",");
				}
				// Drops the single trailing comma: items a and b build "a,b," and store "a,b".
				String str = builder.toString().replaceAll(",$", "");
				editor.putString("chars", str);

				RadioButton mRadioButton = mActivity.findViewById(radioGroup_mode.getCheckedRadioButtonId());
				// Stores the index of the checked child, which get_default reads back, so 1 means
				// the second mode button.
				int option = radioGroup_mode.indexOfChild(mRadioButton);
				editor.putInt("size", option);
				editor.putInt("chose_size", (btn_by_char.isSelected())?1:0);
				editor.putInt("number_size", seekBar_symbol.getProgress());

				RadioButton mRadioButton2 = mActivity.findViewById(radioGroup_pos.getCheckedRadioButtonId());
				int option2 = radioGroup_pos.indexOfChild(mRadioButton2);
				editor.putInt("pos", option2);

				editor.putBoolean("before", checkBox_1.isChecked());
				editor.putBoolean("after", checkBox_2.isChecked());
				
				// commit is synchronous and returns success, so the change flag and the ad only
				// follow a completed write.
				if (editor.commit()) {
					get_boolean.bChangeSettings = true;
					
					try {
						if (mGoogleAds != null) {
							mGoogleAds.showInterstitial();
						}
					}
					catch (Exception ex) { }
					
					utli.showToast(mActivity, R.string.msg_ok_save, true);
				}
				else {
					utli.showToast(mActivity, R.string.msg_error_save, true);
				}
			} catch (Exception ex) {
				Log.e(TAG, "ERROR save_listener");
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Asks for confirmation in a dialog that cannot be dismissed by tapping outside; only OK
	 * resets.
	 */
	private View.OnClickListener recovery_listener = new View.OnClickListener() {
		public void onClick(View v) {
			new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.restore_default)).setMessage(mActivity.getString(R.string.msg_text_recovery_tools))
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								SharedPreferences.Editor editor = prefs.edit();
								// clear removes every key in the "symbol" file, so get_default
								// falls back to defaults for all of them and drops any unsaved
								// in-memory edits to the list.
								editor.clear();
								if (editor.commit()) {
									get_default();
									
									get_boolean.bChangeSettings = true;
									
									try {
										if (mGoogleAds != null) {
											mGoogleAds.showInterstitial();
										}
									}
									catch (Exception ex) { }
									
									utli.showToast(mActivity, R.string.msg_ok_recovery, true);
								}
								else {
									utli.showToast(mActivity, R.string.msg_error_recovery, true);
								}
							}
							catch(Exception ex) {
								Log.e(TAG, "ERROR recovery_listener");
								ex.printStackTrace();
								
								try {
									// The error toast is wrapped again so a failure while showing
									// it cannot escape the dialog callback.
									utli.showToast(mActivity, R.string.msg_error_recovery, false);
								}
								catch(Exception ex2) { }
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create().show();
		}
	};

	private View.OnClickListener add_listener = new View.OnClickListener() {
		public void onClick(View v) {
			final EditText input = new EditText(mActivity);
			input.setSingleLine(true);
			
			// The three quoted characters are joined into one pattern text and passed with 5 to
			// utli.editFilterChar for this field. Commas matter here because get_default splits
			// the stored string on them.
			String temp = Pattern.quote(",") + Pattern.quote("\u0326") + Pattern.quote("\u060C");
			utli.editFilterChar(mActivity, input, temp, 5);
			
			new AlertDialog.Builder(mActivity)
				.setCancelable(false)
				.setTitle(mActivity.getString(R.string.symbol_add))
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							String value = input.getText().toString();
							// An empty entry is rejected. Duplicates are found by exact,
							// case-sensitive equals against lists.
							if (value.length() >= 1) {

								boolean exists = false;
								for (int i = 0; i < lists.size(); i++) {
									if (lists.get(i).getChar().equals(value)) {
										exists = true;
										break;
									}
								}

								if (exists) {
									utli.showToast(mActivity, R.string.symbol_msg_exists, true);
								} else {
									// The new item starts with check flag 0 and is kept in memory
									// only until save.
									lists.add(new item_char(value, 0));
									mAdapter.notifyDataSetChanged();

									utli.showToast(mActivity, R.string.msg_ok_add, true);
								}
							}
							else {
								utli.showToast(mActivity, R.string.msg_error_add, true);
							}
						}
						catch(Exception ex) {
							Log.e(TAG, "ERROR add_listener");
							ex.printStackTrace();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create().show();
		}
	};

	private View.OnClickListener del_listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// First pass: only asks whether any item is marked, so an empty selection gets a
				// hint toast instead of a delete.
				boolean exists = false;
				for (int i = 0; i < mAdapter.getCount(); i++) {
					if (((item_char) mAdapter.getItem(i)).getCheck()) {
						exists = true;
						break;
					}
				}

				if (exists) {
					int count = 0;
					// Removal goes through the Iterator so lists can shrink during the walk
					// without a ConcurrentModificationException.
					Iterator<item_char> iter = lists.iterator();
					while (iter.hasNext()) {
						if (iter.next().getCheck() == true) {
							iter.remove();
							count++;
						}
					}
					if (count > 0) {
						mAdapter.notifyDataSetChanged();
						utli.showToast(mActivity, mActivity.getString(R.string.symbol_msg_ok_del, Integer.toString(count)), true);
					}
					else {
						utli.showToast(mActivity, R.string.msg_error_del, true);
					}
				} else {
					utli.showToast(mActivity, R.string.symbol_msg_clk_to_select, true);
				}
			}
			catch(Exception ex) {
				Log.e(TAG, "ERROR del_listener");
				ex.printStackTrace();
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBar_listener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			try {
				// Progress 0 is pushed back to 1, so the smallest value saved is 1. The
				// setProgress call here fires this callback again with 1.
				if (progress == 0) {
					seekBar.setProgress(1);
					progress = 1;
				}
				// The selected state of the two mode buttons decides the label; the same state is
				// what save_listener stores as chose_size.
				if (btn_by_percentage.isSelected()) {
					txt_symbol_mode.setText(mActivity.getString(R.string.symbol_in_text_p, Integer.toString(progress) + "%"));
				} else {
					txt_symbol_mode.setText(mActivity.getString(R.string.symbol_in_text_n, Integer.toString(seekBar_symbol.getProgress())));
				}
			} catch (Exception ex) {
				Log.e(TAG, "ERROR seekBar_listener");
				ex.printStackTrace();	
			}
		}
	};

	private View.OnClickListener by_percentage_listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// Switching modes keeps the current progress number and reads it as a percent; if
				// it is above 100, SeekBar clamps it.
				seekBar_symbol.setMax(100);

				btn_by_percentage.setSelected(true);
				btn_by_char.setSelected(false);
				
				btn_by_percentage.setBackgroundResource(R.drawable.bg_label);
				btn_by_char.setBackgroundResource(R.drawable.btn_focus);

				txt_symbol_mode.setText(mActivity.getString(R.string.symbol_in_text_p, Integer.toString(seekBar_symbol.getProgress()) + "%"));
			} catch (Exception ex) {
				Log.e(TAG, "ERROR by_percentage_listener");
				ex.printStackTrace();			
			}
		}
	};

	private View.OnClickListener by_char_listener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// The maximum becomes val.MaxChars; a current progress above it is clamped by
				// SeekBar.
				seekBar_symbol.setMax(val.MaxChars);

				btn_by_char.setSelected(true);
				btn_by_percentage.setSelected(false);
				
				btn_by_char.setBackgroundResource(R.drawable.bg_label);
				btn_by_percentage.setBackgroundResource(R.drawable.btn_focus);

				txt_symbol_mode.setText(mActivity.getString(R.string.symbol_in_text_n, Integer.toString(seekBar_symbol.getProgress())));
			} catch (Exception ex) {
				Log.e(TAG, "ERROR by_char_listener");
				ex.printStackTrace();			
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener mode_listener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			try {
				RadioButton rb = mActivity.findViewById(checkedId);
				// Chooses the panel by the button's label text matching R.string.custom, while
				// get_default and save use the button's position, so the two rules agree only
				// while that label sits on the matching button.
				if (rb.getText().equals(mActivity.getString(R.string.custom))) {
					lin_symbol_mode.setVisibility(View.VISIBLE);
				} else {
					lin_symbol_mode.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				Log.e(TAG, "ERROR mode_listener");
				ex.printStackTrace();	
			}
		}
	};
	
}
