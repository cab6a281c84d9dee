/*
 * Wraps Firebase Analytics so callers can record select-content events with a content type and
 * item id. The constructor fills one static handle shared by every instance, and logSC reads it,
 * so an instance must be built before logging works. Errors in either step are logged and
 * swallowed, not thrown.
 */
package com.selbeto.garnishedkey.free;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

///////////////////////////////////////////////////////////////////////////////////////
/// Class - Firebase Analytics Section
///////////////////////////////////////////////////////////////////////////////////////
public class firebase_analytics
{
    private static final String TAG = "CFGF_FA";
    /**
     * Static, so the handle obtained by the first constructed instance serves all later ones.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    public firebase_analytics(Context context)
    {
        try
        {
            // Later constructions keep the existing handle and ignore the context they are given.
            if (mFirebaseAnalytics != null)
                return;

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        catch (Exception e)
        {
            Log.e(TAG, "ERROR Instance");
            e.printStackTrace();
        }

        return;
    }

    public void logSC(String content_type, String item_id)
    {
        try
        {
            // Stays null if getInstance threw, and then events are dropped without error.
            if (mFirebaseAnalytics == null)
                return;

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            Log.w(TAG, "CONTENT_TYPE [" + content_type + "] ITEM_ID[" + item_id + "]");
        }
        catch (Exception e)
        {
            Log.e(TAG, "ERROR logSC");
            e.printStackTrace();
        }

        return;
    }
}
