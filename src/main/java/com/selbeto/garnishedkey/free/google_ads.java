/*
 * Loads and shows full-screen interstitial ads for the given context. createInterstitial builds
 * the ad with the unit id from string resources, starts the first load, and installs a listener
 * that loads the next ad whenever one is closed. showInterstitial displays the ad only once a load
 * has finished, so createInterstitial must run first or nothing is shown.
 */
package com.selbeto.garnishedkey.free;

import android.content.Context;
import android.util.Log;

import com.selbeto.garnishedkey.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class google_ads
{
    private InterstitialAd mInterstitialAd;
    private Context mContext;
    /**
     * Public, and reused for every load, including the reloads triggered on close.
     */
    public AdRequest mAdRequest;
    private static final String TAG = "CFGF_GA";

    public google_ads(Context context)
    {
        mContext = context;

        mAdRequest = new AdRequest.Builder().build();
    }

    public void createInterstitial()
    {
        try
        {
            if (mContext == null)
                return;

            mInterstitialAd = new InterstitialAd(mContext);

            mInterstitialAd.setAdUnitId(mContext.getString(R.string.ad_unit_id_full));

            mInterstitialAd.setAdListener(new AdListener()
            {
                // Reloading here keeps a fresh ad ready for the next showInterstitial call.
                @Override
                    public void onAdClosed()
                    {
                        if (mAdRequest != null)
                        mInterstitialAd.loadAd(mAdRequest);
                    }
            });

            if (mAdRequest != null)
                mInterstitialAd.loadAd(mAdRequest);
        }
        catch (Exception e)
        {
            Log.e(TAG, "ERROR createInterstitial");
            e.printStackTrace();
        }

        return;
    }

    public void showInterstitial()
    {
        try
        {
            // Calls made before loading completes, or before createInterstitial, do nothing.
            if ((mInterstitialAd != null) && (mInterstitialAd.isLoaded()))
            {
                mInterstitialAd.show();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "ERROR showInterstitial");
            e.printStackTrace();
        }
    }
}
