/*
 * Backs a settings screen whose values live in the private preferences file "tfiqit": a character
 * grid, a random or custom size mode, a size given as a character count or a percentage, a
 * position choice and three check boxes. The constructor binds the views and prepares an
 * interstitial ad. onStart loads the stored values through get_default before it attaches the
 * listeners, so the first load does not run them. Add and delete change only the in-memory list
 * behind the grid, and nothing reaches preferences until the save handler commits every control
 * together. Recovery clears the file and reruns get_default, which then falls back to a default
 * for every key.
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

/**
 * Package-private; its owner builds it with the activity and the inflated settings view, then
 * calls onStart to fill and wire the controls.
 */
class pref_tfiqit
{
/* ### A cfgS class / object ### */
	private static final String TAG = "CFGS_PTF";
	private         grid_view_auto_fit mGrid;
	/**
	 * Entries shown in the grid; get_default rebuilds it from preferences and the add and delete
	 * handlers edit it in place.
	 */
	private ArrayList<item_char> lists = new ArrayList<item_char>();
	private adapter_char mAdapter;
/* ### END A cfgS class / object ### */


	private Activity mActivity;
	/**
	 * Private file "tfiqit"; the keys read and written are chars, size, chose_size, number_size,
	 * pos, before, after and add_dot.
	 */
	private SharedPreferences prefs;
	private RadioGroup radioGroup_mode;
	private RadioGroup radioGroup_pos;
	private LinearLayout lin_tfiqit_mode;

	/**
	 * btn_by_char and btn_by_percentage act as a two-state toggle: their selected flags, not a
	 * field, record whether the seek bar holds a character count or a percentage, and the seek and
	 * save handlers read those flags.
	 */
	private Button btn_by_char, btn_by_percentage, btn_recovery, btn_save;
	private ImageButton btn_add, btn_del;

	private TextView txt_tfiqit_mode;
	private SeekBar seekBar_tfiqit;
	private CheckBox checkBox_1, checkBox_2, checkBox_3;

	/**
	 * Stays null if creating the ad throws in the constructor; both places that show the ad check
	 * for null first.
	 */
	private google_ads mGoogleAds;


	private View mView;


// constructor
	pref_tfiqit( Activity act, View view )
	{
		mActivity = act;
		mView = view;
		prefs = mActivity.getSharedPreferences( "tfiqit", Context.MODE_PRIVATE );

		mGrid = mView.findViewById( R.id.gv_symbol );
		radioGroup_mode = mView.findViewById( R.id.radioGroup_mode );
		radioGroup_pos = mView.findViewById( R.id.radioGroup_pos );
		lin_tfiqit_mode = mView.findViewById( R.id.lin_symbol_mode );

		btn_by_char = mView.findViewById( R.id.btn_by_char );
		btn_by_percentage = mView.findViewById( R.id.btn_by_percentage );
		btn_recovery = mView.findViewById( R.id.btn_recovery );
		btn_save = mView.findViewById( R.id.btn_save );
		btn_add = mView.findViewById( R.id.btn_add );
		btn_del = mView.findViewById( R.id.btn_del );

		txt_tfiqit_mode = mView.findViewById( R.id.txt_symbol_mode );
		seekBar_tfiqit = mView.findViewById( R.id.seekBar_symbol );

		checkBox_1 = mView.findViewById( R.id.checkBox_1 );
		checkBox_2 = mView.findViewById( R.id.checkBox_2 );
		checkBox_3 = mView.findViewById( R.id.checkBox_3 );

	// initialize google ads
		try
		{
			mGoogleAds = new google_ads( mActivity );
			mGoogleAds.createInterstitial();
		}
		catch( Exception e )
		{
			Log.e( TAG, "ERROR Google" );
			e.printStackTrace();
		}


	// set long click handling on buttons
		utli.setOnLongClick( btn_add );
		utli.setOnLongClick( btn_del );
	}


//--------------------------------------------------------------------------------------------------------------------------------------------

	public void onStart()
	{
	//  initialize elements
		get_default();

		//  set listener
		btn_add.setOnClickListener( add_listener );
		// Listeners go on only after get_default has set the radio groups and the seek bar, so
		// loading stored values does not trigger them; recovery later calls get_default with the
		// listeners already attached.
		btn_del.setOnClickListener( del_listener );

		radioGroup_mode.setOnCheckedChangeListener( mode_listener );

		btn_by_char.setOnClickListener( by_char_listener );
		btn_by_percentage.setOnClickListener( by_percentage_listener );
		seekBar_tfiqit.setOnSeekBarChangeListener( seekBar_listener );

		btn_save.setOnClickListener( save_listener );
		btn_recovery.setOnClickListener( recovery_listener );
	}



//--------------------------------------------------------------------------------------------------------------------------------------------

	private void get_default()
	{
		try
		{
			// The whole load sits in one try, so an exception part way through leaves the later
			// controls in their layout state and is only logged.
			mGrid.setNumColumns( 4 );

			TextView tfiqit_title = mView.findViewById( R.id.txt_title_num );
			RadioButton rdo1 = mView.findViewById( R.id.radio_mod_1 );
			TextView txt1 = mView.findViewById( R.id.txt_symbol_mode );
			TextView txt2 = mView.findViewById( R.id.txt_symbol_pos );
			TextView txt3 = mView.findViewById( R.id.txt_symbol_space );
			TextView chars_title = mView.findViewById( R.id.txt_symbol_title );

			tfiqit_title.setText( mActivity.getString( R.string.tfiqit_title_len ));
			rdo1.setText( mActivity.getString( R.string.tfiqit_rand ));
			// txt1 is the same view as txt_tfiqit_mode, so this 25% text is replaced below by the
			// stored size.
			txt1.setText( mActivity.getString( R.string.tfiqit_in_text_p, Integer.toString( 25 ) + "%" ));
			txt2.setText( mActivity.getString( R.string.tfiqit_pos ));
			txt3.setText( mActivity.getString( R.string.tfiqit_space ));

			checkBox_1.setText( mActivity.getString( R.string.tfiqit_ba, mActivity.getString( R.string.tfiqit_ba_before )));
			checkBox_2.setText( mActivity.getString( R.string.tfiqit_ba, mActivity.getString( R.string.tfiqit_ba_after )));

			chars_title.setText( mActivity.getString( R.string.tfiqit_chars_title ));

			checkBox_3.setVisibility( View.VISIBLE );

		/* ### A cfgS lists / get char ### */
		// list_chars: default
			String list_def = default_chars.defaultTfiqit().toString().replaceAll( "\\[|\\]|\\s", "" );

		// list_chars: prefs
			String list_pref = prefs.getString( "chars", list_def );

		// list_chars: improv
			String[] list_array = list_pref.split( "," );

			// Cleared first so a reload from recovery does not append to the current entries. The
			// default string is the defaults' text form with brackets and all whitespace stripped,
			// so [x, y] becomes x,y, the same comma-joined form that save writes.
			lists.clear();
			for( String s : list_array )
			{
			// replace space
				String s1 = s.trim().replaceAll( "\\s", "" );
				// Each piece loses all whitespace and empty pieces are dropped, so x,,y loads as
				// two entries. An empty stored string gives an empty grid, not the defaults,
				// because the key exists. Duplicates in the stored text are kept.
				if( s1.length() > 0 ) { lists.add( new item_char( s1, 0 )); }
			}

		// init adapter
			mAdapter = new adapter_char( mActivity, lists );
			mGrid.setAdapter( mAdapter );
		/* ### END A cfgS lists / get char ### */


		// mode
			if( prefs.getInt( "size", 0 ) == 1 )
			{
				// Save stores size as the checked button's child index, so a stored 1 has to be
				// the index of radio_mod_2; any other value, including a missing key, falls back
				// to random with the panel hidden.
				radioGroup_mode.check( R.id.radio_mod_2 ); // select custom mode
				lin_tfiqit_mode.setVisibility( View.VISIBLE ); // visible by char or percentage
			}
			else
			{
				radioGroup_mode.check(R.id.radio_mod_1); // select random mode
				lin_tfiqit_mode.setVisibility( View.GONE );
			}

			int pref_tfiqit_chose_size = prefs.getInt( "chose_size", 0 );
			// number_size is a character count when chose_size is 1 and a percentage otherwise.
			int pref_tfiqit_size = prefs.getInt( "number_size", val_pref.defaultPrefSize );

			if( pref_tfiqit_chose_size == 1 ) // by number
			{
			// by char
				seekBar_tfiqit.setMax( val.MaxChars ); // get bigger number when chose by char
				btn_by_char.setSelected( true );
				btn_by_percentage.setSelected( false );

			//  set background
				btn_by_char.setBackgroundResource( R.drawable.bg_label );
				btn_by_percentage.setBackgroundResource( R.drawable.btn_focus );

				txt_tfiqit_mode.setText( mActivity.getString( R.string.tfiqit_in_text_n, Integer.toString( pref_tfiqit_size )));
			}
			else // by percentage
			{
			// by Percentage
				seekBar_tfiqit.setMax( 100 ); // get smaller number when chose by Percentage
				btn_by_percentage.setSelected( true );
				btn_by_char.setSelected( false );

			//  set background
				btn_by_percentage.setBackgroundResource( R.drawable.bg_label );
				btn_by_char.setBackgroundResource( R.drawable.btn_focus );

				txt_tfiqit_mode.setText( mActivity.getString( R.string.tfiqit_in_text_p, Integer.toString( pref_tfiqit_size ) + "%" ));
			}

			// This runs after setMax because progress is clamped to the current max: a stored
			// count above 100 survives only because the character max was set first.
			seekBar_tfiqit.setProgress( pref_tfiqit_size );

		// position
			int pref_pos = prefs.getInt( "pos", 2 );
			// pos is the checked button's child index written by save; 0 and 1 pick the first two
			// buttons, and any other value, including the default 2, picks the third.
			if( pref_pos == 0 ) { radioGroup_pos.check( R.id.radio_pos_1 ); }
			else if( pref_pos == 1 ) { radioGroup_pos.check( R.id.radio_pos_2 ); }
			else { radioGroup_pos.check( R.id.radio_pos_3 ); }

			checkBox_1.setChecked( prefs.getBoolean( "before", false ));
			checkBox_2.setChecked( prefs.getBoolean( "after", false ));
			// add_dot defaults to checked, the other two to unchecked.
			checkBox_3.setChecked( prefs.getBoolean( "add_dot", true ));
		}
		catch (Exception e)
		{
			Log.e( TAG, "ERROR get_default" );
			e.printStackTrace();
		}
	}


//--------------------------------------------------------------------------------------------------------------------------------------------

/* ############################################
//                     Listeners
// ########################################## */




/* ================================================================================
//       add
// ================================================================================ */

	private View.OnClickListener add_listener = new View.OnClickListener()
	{
		@Override
		public void onClick (View v)
		{
			// An entry added here lives only in lists until save commits it.
			final EditText input = new EditText( mActivity );
			input.setSingleLine();

		/* ### A cfgS quote / warning (quote always invalid) ### */
			final String invalid_chars = Pattern.quote( "," ) + Pattern.quote( "\u0326" ) + Pattern.quote( "\u060c" );
		/* ### END A cfgS quote / warning (quote always invalid) ### */

			utli.editFilterChar( mActivity, input, invalid_chars, 1 );

			// With setCancelable(false), neither back nor a tap outside closes the dialog; only OK
			// or cancel does.
			new AlertDialog.Builder( mActivity )
				.setCancelable( false )
				.setTitle( mActivity.getString( R.string.tfiqit_add ))
				.setView( input )
				.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
            		{

						@Override
						public void onClick (DialogInterface dialog, int which )
						{
							try
							{
								// Commas are removed because the stored chars value is
								// comma-separated, and a comma inside an entry would split it in
								// two on the next load. Inner spaces are kept here but are removed
								// when saved.
								String symbol_input = input.getText().toString().trim();
							// remove ","
								symbol_input = symbol_input.replaceAll( "," , "" );

							// add condition at least 1 char
								if( symbol_input.length() >= 1 ) // correct
								{
									boolean chars_exists = false; // some values
									// The duplicate check is an exact, case-sensitive match
									// against each trimmed existing entry, and the first match
									// stops the scan.
									for( int i = 0; i < lists.size(); i++ )
									{
									// to avoid increase loop, get chars
										String tmpChars = lists.get( i ).getChar().trim();

									// if compare exists
										if( tmpChars.equals( symbol_input ) )
										{
											chars_exists = true;
											break;
										}
									}

								// when compare not exists
									if( !chars_exists )
									{
									// add char
										lists.add( new item_char( symbol_input, 0 ));

									// update Adapter
										mAdapter.notifyDataSetChanged();

										utli.showToast( mActivity, R.string.msg_ok_add, true );
									}
									else
									{
									// error word exists
										utli.showToast( mActivity, R.string.tfiqit_msg_exists, true );
									}
								}
								else
								{
								// error at least word length is 1
									utli.showToast( mActivity, R.string.msg_error_add, true );
								}
							}
							catch( Exception e )
							{
								Log.e( TAG, "ERROR add_listener" );
								e.printStackTrace();
							}
						}
				})

				.setNegativeButton( android.R.string.cancel, null )
				.create()
				.show();
		}};



/* ================================================================================
//       del
// ================================================================================ */

	private View.OnClickListener del_listener = new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				try
				{
				// check chars selected
					boolean chars_selected = false;
					// This first pass only chooses between the select-first prompt and deleting;
					// nothing is removed unless at least one item is checked.
					for( int i = 0; i < mAdapter.getCount(); i++ )
					{
						if( ((item_char) mAdapter.getItem( i )).getCheck() )
						{
							chars_selected = true;
							break;
						}
					}

				// exact word selected
					if( chars_selected )
					{
						int ok_del = 0;
						// Removal goes through the iterator so entries can be dropped mid-loop
						// without a ConcurrentModificationException; five entries with two checked
						// leave three and report 2.
						Iterator<item_char> iter = lists.iterator();

						while( iter.hasNext() )
						{
							if( iter.next().getCheck() )
							{
								iter.remove();
								ok_del++;
							}
						}

					// when something was deleted
						if( ok_del > 0 )
						{
						// update Adapter
							mAdapter.notifyDataSetChanged();

							utli.showToast( mActivity, mActivity.getString( R.string.tfiqit_msg_ok_del, Integer.toString( ok_del )), true );
						}
						else
						{
							utli.showToast( mActivity, R.string.msg_error_del, true );
						}
					}
					else
					{
					// no word selected
						utli.showToast( mActivity, R.string.tfiqit_msg_clk_to_select, true );
					}
				}
				catch( Exception e )
				{
					Log.e( TAG, "ERROR del_listener" );
					e.printStackTrace();
				}
			}
		};



/* ================================================================================
//       SeekBar listener
// ================================================================================ */

	private SeekBar.OnSeekBarChangeListener seekBar_listener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch (SeekBar seekBar)
		{
		}

		@Override
		public void onStartTrackingTouch (SeekBar seekBar)
		{
		}


		@Override
		public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
		{
			try
			{
			// when percentage = 0
				if( progress == 0 )
				{
					// Zero is not allowed in either mode, so the bar is pushed back to 1; this
					// setProgress call runs this listener again with 1 before the current call
					// finishes.
					seekBar.setProgress( 1 );
					progress = 1; // show the corrected value
				}

				// The percentage button's selected flag decides which label format is shown.
				if( btn_by_percentage.isSelected() )
				{
					txt_tfiqit_mode.setText( mActivity.getString( R.string.tfiqit_in_text_p, Integer.toString( progress ) + "%" ));
				}
				else
				{
					// Reads the bar instead of progress; after the zero correction both hold 1.
					txt_tfiqit_mode.setText( mActivity.getString( R.string.tfiqit_in_text_n, Integer.toString( seekBar_tfiqit.getProgress() )));
				}
			}
			catch( Exception e )
			{
				Log.e( TAG, "ERROR seekBar_listener" );
				e.printStackTrace();
			}
		}
};



/* ================================================================================
//       Button Percentagh listener
// ================================================================================ */

	private View.OnClickListener by_percentage_listener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			try
			{
				// Lowering the max clamps the progress, so 250 characters becomes 100%, and the
				// label therefore reads the bar after the change rather than the old value.
				seekBar_tfiqit.setMax( 100 ); // get smaller number when chose by percentage
				btn_by_percentage.setSelected( true );
				btn_by_char.setSelected( false );

			//  set background
				btn_by_percentage.setBackgroundResource( R.drawable.bg_label );
				btn_by_char.setBackgroundResource( R.drawable.btn_focus );

				txt_tfiqit_mode.setText( mActivity.getString( R.string.tfiqit_in_text_p, Integer.toString( seekBar_tfiqit.getProgress() ) + "%" ));
			}
			catch( Exception e )
			{
				Log.e( TAG, "ERROR by_percentage_listener" );
				e.printStackTrace();
			}
		}
	};



/* ================================================================================
//       Button char listener
// ================================================================================ */

	private View.OnClickListener by_char_listener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			try
			{
				// Raising the max keeps the current value, so 40% becomes 40 characters with the
				// same progress.
				seekBar_tfiqit.setMax( val.MaxChars ); // get bigger number when chose by char
				btn_by_char.setSelected( true );
				btn_by_percentage.setSelected( false );

			//  set background
				btn_by_char.setBackgroundResource( R.drawable.bg_label );
				btn_by_percentage.setBackgroundResource( R.drawable.btn_focus );

				txt_tfiqit_mode.setText( mActivity.getString( R.string.tfiqit_in_text_n, Integer.toString( seekBar_tfiqit.getProgress() )));
			}
			catch( Exception e )
			{
				Log.e( TAG, "ERROR by_char_listener" );
				e.printStackTrace();
			}
		}
	};



/* ================================================================================
//       mode listener
// ================================================================================ */
	private RadioGroup.OnCheckedChangeListener mode_listener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{

			try
			{
				// The choice is made by comparing the button's label with the custom string, not
				// by id, so the panel appears only for a button whose text equals that string.
				RadioButton checkedRadioButton = mActivity.findViewById(checkedId);
				CharSequence checked_str = checkedRadioButton.getText();

				if( checked_str.equals( mActivity.getString( R.string.custom )) )
				{
					lin_tfiqit_mode.setVisibility( View.VISIBLE );
				}
				else
				{
					lin_tfiqit_mode.setVisibility( View.GONE );
				}
			}
			catch( Exception e )
			{
				Log.e( TAG, "ERROR mode_listener" );
				e.printStackTrace();
			}
		}
	};





/* ================================================================================
//      recovery listener
// ================================================================================ */
	private View.OnClickListener recovery_listener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			// Asks for confirmation before wiping every key in the tfiqit file.
			new AlertDialog.Builder( mActivity )
				.setTitle( mActivity.getString( R.string.restore_default ))
				.setMessage( mActivity.getString( R.string.msg_text_recovery_tools ))
				.setCancelable( false )
				.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
            		{
						@Override
						public void onClick (DialogInterface dialog, int id)
						{
							try
							{
							// clear All data
								SharedPreferences.Editor recovery = prefs.edit();
								recovery.clear();
								// commit writes synchronously and reports success, so the reload
								// and the change flag run only once the keys are gone; get_default
								// then takes every default, including the default character list.
								if( recovery.commit() )
								{
								// get default
									get_default();

								// mark settings as changed
									get_boolean.bChangeSettings = true;

								// show Ad
									try
									{
										// Ad errors are swallowed so the success toast still
										// shows.
										if( mGoogleAds != null )
										{
											mGoogleAds.showInterstitial();
										}
									}
									catch( Exception e ) { }

								// show toast
									utli.showToast( mActivity, R.string.msg_ok_recovery, true );
								}
								else
								{
								// error recovery
									utli.showToast( mActivity, R.string.msg_error_recovery, true );
								}
							}
							catch (Exception e)
							{
								Log.e( TAG, "ERROR recovery_listener" );
								e.printStackTrace();
								try
								{
									// The toast sits in its own try so a failure there cannot
									// throw out of the dialog callback.
									utli.showToast( mActivity, R.string.msg_error_recovery, false );
								}
								catch (Exception a) { }
							}
						}
				})
				.setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener()
        			{
						@Override
						public void onClick (DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					})
				.create()
				.show();
		}};






/* ================================================================================
//       saved listener
// ================================================================================ */
	private View.OnClickListener save_listener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			try
			{
				// Every control is written to one editor and committed together, and grid
				// additions or deletions reach preferences only here.
				SharedPreferences.Editor preferences = prefs.edit();

				
			// chars - lists_tmp
				StringBuilder sb = new StringBuilder();
				for( int i = 0; i < mAdapter.getCount(); i++ )
				{
					sb.append( ((item_char) mAdapter.getItem( i )).getChar() );
					sb.append( "," );
				}

				// Entries are joined with commas, then all whitespace and one trailing comma are
				// removed, so x and y z give x,y z, which is stored as x,yz; an empty grid stores
				// an empty string.
				preferences.putString( "chars", sb.toString().replaceAll( "\\s+|,$", "" ));

			// mode
				RadioButton mod = mActivity.findViewById(radioGroup_mode.getCheckedRadioButtonId());
				// size is the checked button's position in its group, which get_default compares
				// with 1.
				preferences.putInt( "size", radioGroup_mode.indexOfChild( mod ));

			// chose Size int
				preferences.putInt( "chose_size", btn_by_char.isSelected() ? 1 : 0 ); // int chose size by number or prencage

			// size
				preferences.putInt( "number_size", seekBar_tfiqit.getProgress());

			// pos
				RadioButton pos_btn = mActivity.findViewById(radioGroup_pos.getCheckedRadioButtonId());
				// pos is stored the same way and read back by get_default as 0, 1 or anything
				// else.
				preferences.putInt( "pos", radioGroup_pos.indexOfChild( pos_btn ));

				preferences.putBoolean( "before", checkBox_1.isChecked() );
				preferences.putBoolean( "after", checkBox_2.isChecked() );
				preferences.putBoolean( "add_dot", checkBox_3.isChecked() );

			// apply_transaction
				if( preferences.commit() )
				{
				// mark settings as changed
					get_boolean.bChangeSettings = true;

				// show Ad
					try
					{
						// As in recovery, the ad is shown only if it was created, and its errors
						// never block the toast.
						if( mGoogleAds != null )
						{
							mGoogleAds.showInterstitial();
						}
					}
					catch( Exception e ) { }

					utli.showToast( mActivity, R.string.msg_ok_save, true );
				}
				else
				{
					// On a failed commit the change flag stays unset.
					utli.showToast( mActivity, R.string.msg_error_save, true );
				}
			}
			catch( Exception e )
			{
				Log.e( TAG, "ERROR save_listener" );
				e.printStackTrace();
			}
		}
	};
}
