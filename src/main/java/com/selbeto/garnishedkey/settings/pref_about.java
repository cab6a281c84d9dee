/*
 * Looks up the txt_google_play text view in the given view and, when onStart is called, makes
 * links inside that text respond to taps.
 */
package com.selbeto.garnishedkey.settings;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.selbeto.garnishedkey.R;

class pref_about {
	
	private TextView txt_google_play;
	
	pref_about(View mView)
	{
		
		txt_google_play = mView.findViewById(R.id.txt_google_play);
		
	}

	public void onStart()
	{
		txt_google_play.setMovementMethod(LinkMovementMethod.getInstance());
	}

}
