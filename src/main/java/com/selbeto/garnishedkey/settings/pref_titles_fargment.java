package com.selbeto.garnishedkey.settings;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.selbeto.garnishedkey.R;
import com.selbeto.garnishedkey.adapters.adapter_settings;
import com.selbeto.garnishedkey.items.item_char_two;
import com.selbeto.garnishedkey.values.val;

import java.util.ArrayList;

/**
 * List of settings sections; on wide layouts the selected section opens in the details frame
 * beside the list, otherwise in pref_details_activity.
 */
public class pref_titles_fargment extends ListFragment
{
	private static final String TAG = "CFGS_PTFA";
	/**
	 * Static so other classes can reach the adapter; it is replaced each time the activity is
	 * created.
	 */
	public static adapter_settings mAdapter;

	private boolean mDualPane;
	private int mCurCheckPosition = 0;

	private ArrayList<item_char_two> infos = new ArrayList<item_char_two>();



	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated( savedInstanceState );
		try
		{
		// title=Detail, desc=Term
			infos.clear();
		/* ### A cfgS info / detils ### */
			infos.add( val.indexSettings, new item_char_two( 0, getString( R.string.setting_public_title ), getString( R.string.setting_public_desc), 0 ));
			// Positions 0 to 8 are the index passed to showDetails, so reordering these entries
			// changes which details each row opens.
			infos.add( val.indexGarnish, new item_char_two( R.drawable.ic_action_garnish, getString( R.string.garnish_title_setting ), getString( R.string.terms, getString( R.string.garnish_t )), 0 ));
			infos.add( val.indexStretch, new item_char_two( R.drawable.ic_action_stretch, getString( R.string.stretch_title_setting ), getString( R.string.terms, getString( R.string.stretch_t )), 0 ));
			infos.add( val.indexTshkel, new item_char_two( R.drawable.ic_action_shadah, getString( R.string.tchkel_title_setting ), getString( R.string.terms, getString( R.string.tchkel_t )), 0 ));
			infos.add( val.indexSymbol, new item_char_two( R.drawable.ic_action_symbol, getString( R.string.symbol_title_setting ), getString( R.string.terms, getString( R.string.symbol_t )), 0 ));
			infos.add( val.indexTfiqit, new item_char_two( R.drawable.ic_action_tfiqit, getString( R.string.tfiqit_title_setting ), getString( R.string.terms, getString( R.string.tfiqit_t )), 0 ));
			infos.add( val.indexDuplicate, new item_char_two( R.drawable.ic_action_duplicate, getString( R.string.duplicate_title_setting ), getString( R.string.terms, getString( R.string.duplicate_t )), 0 ));
			infos.add( val.indexRandom, new item_char_two( R.drawable.ic_action_av_shuffle, getString( R.string.setting_garnish_rand_name ), getString( R.string.setting_garnish_rand_desc ), 0 ));
			infos.add( val.indexAbout, new item_char_two( 0, getString( R.string.app_about_title ), getString( R.string.app_about ), 0 ));
		/* ### END A cfgS info / detils ### */

		// initialize values
			mAdapter = new adapter_settings( getActivity(), infos );
			setListAdapter( mAdapter );

			View detailsFrame = getActivity().findViewById(R.id.details);
			// Dual-pane is chosen only when the layout has a visible details frame.
			mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

			if( savedInstanceState != null )
			{
			// get selection from orientation
				mCurCheckPosition = savedInstanceState.getInt( "curChoice", 0 );
			}

			if( mDualPane )
			{
			// In dual-pane mode, the list view highlights the selected item.
				getListView().setChoiceMode( ListView.CHOICE_MODE_SINGLE );

			// Make sure our UI is in the correct state.
				showDetails( mCurCheckPosition );
			}
			else
			{
				// In single-pane mode the saved row is only highlighted; no activity is started
				// until the user taps a row.
				getListView().setItemChecked( mCurCheckPosition, true );
			}
		}
		catch( Exception e )
		{
			Log.e( TAG, "ERROR onActivityCreated" );
			e.printStackTrace();
		}
	}




	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState( outState );
		outState.putInt( "curChoice", mCurCheckPosition );
	}




	@Override
	public void onListItemClick (ListView l, View v, int position, long id)
	{
		showDetails( position );
	}




	public void showDetails(int index)
	{
		try
		{
			// Recorded before either branch so the choice survives a configuration change in both
			// layouts.
			mCurCheckPosition = index;

			if( mDualPane )
			{
			// We can display everything in-place with fragments, so update
			// the list to highlight the selected item and show the data.
				getListView().setItemChecked( index, true );

			// Check what fragment is currently shown, replace if needed.
				pref_details_fargment details = (pref_details_fargment) getFragmentManager().findFragmentById( R.id.details );

			// Make new fragment to show this selection.
				if( details == null || details.getShownIndex() != index )
				{
					details = pref_details_fargment.newInstance( index );
				// Execute a transaction, replacing any existing fragment with this one inside the frame.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
				// replace old frangment
					ft.replace( R.id.details, details );
					ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
					ft.commit();
				}

			}
			else
			{
			// Otherwise we need to launch a new activity to display the dialog fragment with selected text.
				Intent intent = new Intent();
				intent.setClass( getActivity(), pref_details_activity.class );
				intent.putExtra( "index", index );
				startActivity( intent );
			}
		}
		catch( Exception e )
		{
			Log.e( TAG, "ERROR showDetails" );
			e.printStackTrace();
		}
	}
}
