/*
 * Common base for the app's activities. On each creation it reloads shared settings into static
 * fields, which other activities and the URL helpers read: values from resources plus the saved
 * font size. It tracks whether the app is in the background through the resume and stop callbacks.
 * The other lifecycle overrides only log, apart from onPause, which also sets the transition
 * animation.
 */
package com.zalmefen.fanpedia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AlphaAnimation;

import static android.content.ContentValues.TAG;

public class BaseActivity extends Activity
{
    /**
     * Press feedback that fades from full opacity to 60 percent; no duration is set here.
     */
    public AlphaAnimation buttonClick = new AlphaAnimation(1f, 0.6f);
    /**
     * Static, so the values loaded by the most recently created activity are shared by every
     * activity and by helper instances that were never started; connected is filled in elsewhere.
     */
    public static Boolean app_online, connected, app_ads, app_interstitial;
    public static Integer app_font_size;
    public static String app_domain;
    public static boolean isAppInBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        app_domain = getString(R.string.json_config_imagepath);
        app_online = getResources().getBoolean(R.bool.app_online);
        app_ads = getResources().getBoolean(R.bool.ad_is_on);
        app_interstitial = getResources().getBoolean(R.bool.interstitial_is_on);

        SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("MyPref_Font", MODE_PRIVATE);
        // Defaults to 0 when nothing was saved; the link builder maps any unlisted size, 0
        // included, to font=15.
        app_font_size = mPrefs.getInt("saved_font_size", 0);

        Log.d(TAG,"• Base | onCreate - Domain: "+app_domain + " | AppOnline: "+app_online + " | Font: "+app_font_size + " | Ads: "+app_ads+ " | AdInterstitial: "+app_interstitial);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Log.d(TAG,"• Base | onStart");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        isAppInBackground = false;

        Log.d(TAG,"• Base | onResume | isAppInBackground: "+isAppInBackground);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Sets the slide animation for the transition that goes with this pause.
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

        Log.d(TAG,"• Base | onPause");
    }

    @Override
    protected void onStop()
    {
        // Marks the app as backgrounded; onResume of any BaseActivity sets it back to false.
        isAppInBackground = true;
        super.onStop();

        Log.d(TAG,"• Base | onStop | isAppInBackground: "+isAppInBackground);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Log.d(TAG,"• Base | onDestroy");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        Log.d(TAG,"• Base | onRestart");
    }

    public void onBackPressed()
    {
        super.onBackPressed();

        Log.d(TAG, "• Base | onBackPressed");
    }

}
