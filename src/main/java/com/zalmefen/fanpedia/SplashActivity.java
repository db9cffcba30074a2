/*
 * Shows the splash screen while it loads a full-screen interstitial ad and, unless app_online is
 * set, checks the server for new content in the background. GetJsonConfig fetches a small config
 * JSON and compares its date field with the cached one. On a change, or when no content is cached,
 * it hands off to GetJson, which downloads and caches the full content. Meanwhile init polls for
 * the ad, then opens MainActivity when a network is connected or shows an internet alert
 * otherwise. Static fields carry URLs, downloaded text and cached copies between onCreate, both
 * tasks and the alert. When the ad is shown, its dismissal or show-failure callback opens the app
 * instead of init.
 */
package com.zalmefen.fanpedia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * app_online, app_interstitial, isAppInBackground and connected are not declared here; they come
 * from BaseActivity and decide whether content is downloaded, whether an ad is awaited and whether
 * the app may start.
 */
public class SplashActivity extends BaseActivity {

    ImageView mSplash_IV_Title, mSplash_IV_Disclaimer;
    ProgressBar mSplash_ProgressBar;
    private InterstitialAd interstitialAd;
    /**
     * Being static, the count survives a recreated activity in the same process, and nothing in
     * this class resets it.
     */
    private static int ad_tries = 0;
    /**
     * With a limit of 5 and a 2000 ms delay, init reschedules itself 5 times (ad_tries 1 to 5), so
     * it waits about 10 s for the ad before giving up on the sixth call.
     */
    private static int ad_tries_limit = 5;
    /**
     * json_new and json_old hold the downloaded and cached content, json_config_new and
     * json_config_old the server and cached date strings; the URLs are only assigned inside
     * GetJsonConfig.
     */
    private static String json_url, json_url_config, json_new, json_old, json_config_new, json_config_old, json_config_language;
    /**
     * Set to true by whichever task settles the content source, including the branches that found
     * nothing cached; init and showAlert only log it.
     */
    private static Boolean json_status = false;
    /**
     * Public and static, so the single silent retry in showAlert is used once per process rather
     * than once per activity.
     */
    public static Boolean JsonDownload_First_Try = true;
    private TextView mSplash_TV_Status;
    /** True once init has stopped waiting, so that a retry of the download then runs init again. */
    private Boolean init_done = false;
    FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.d(TAG, "• Splash | onCreate");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mSplash_IV_Title = findViewById(R.id.ib_splash_iv_title);
        mSplash_IV_Disclaimer = findViewById(R.id.ib_splash_iv_disclaimer);
        mSplash_ProgressBar = findViewById(R.id.ib_splash_progressbar);
        mSplash_TV_Status = findViewById(R.id.ib_splash_textstatus);
        mSplash_IV_Title.setImageResource(R.drawable.clipart_splash_title);
        mSplash_IV_Disclaimer.setImageResource(R.drawable.clipart_splash_disclaimer);

        // The empty listener means the ad load below is requested at once, without waiting for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous: the callback stores the ad in interstitialAd, and init decides
        // whether to show it by polling that field.
        InterstitialAd.load(this,getString(R.string.ad_id_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                Log.i(TAG, "onAdLoaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        Log.e(TAG, "• Splash | Ad Interstitial: onAdDismissedFullScreenContent. Starting the app.");
                        // When an ad was shown, this dismissal or the failure below opens the
                        // app, because init stopped polling once it called show.
                        startApp();
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAd = null;
                        Log.e(TAG, "• Splash | Ad Interstitial: onAdFailedToShowFullScreenContent: " + adError);
                        startApp();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.e(TAG, "• Splash | Ad Interstitial: onAdShowedFullScreenContent");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                // Leaving the field null makes init keep polling until ad_tries reaches the limit,
                // after which it starts the app without an ad.
                interstitialAd = null;
                String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                Log.e(TAG, "• Splash | Ad Interstitial: onAdFailedToLoad: " + error);
            }
        });

        if (!app_online) {
            // The cached copies read here let GetJsonConfig skip or fall back on the download.
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

            json_old = sharedPreferences.getString("saved_json", null);
            json_config_old = sharedPreferences.getString("saved_json_config", null);
            // The config task runs in parallel with init; init neither waits for it nor reads its
            // result, so the app can open before a download finishes.
            new GetJsonConfig().execute();
        }
        init();
    }

    /**
     * Decides when to leave the splash, re-entering itself through delayed posts while waiting for
     * the ad. It sets init_done only once it stops waiting, which tells showAlert and the retry
     * button whether they must restart it.
     */
    private void init() {
        // Connectivity is re-read on every call, including each 2-second poll, so the final
        // decision uses the state at that moment.
        BaseActivity.connected = isConnected();
        init_done = false;
        Log.e(TAG, "• Splash | Init: " + json_status);
        if (app_interstitial) {
            // The ad is shown only when isAppInBackground is false. Otherwise polling continues
            // until the retry limit.
            if (interstitialAd != null && !isAppInBackground) {
                Log.e(TAG, "• Splash | Init Status: Interstitial loaded! isAppInBackground: " + isAppInBackground);
                // startApp is not called here; the dismissal or show-failure callback opens the
                // app, and polling ends because nothing is rescheduled.
                interstitialAd.show(SplashActivity.this);
            } else if (ad_tries >= ad_tries_limit ) {
                Log.e(TAG, "• Splash | Init Status: Interstitial wasn't loaded yet. Starting app. (1)");
                init_done = true;
                updateStatsText("Updated! Starting the app....");
                // connected is the same BaseActivity field set at the top of this method.
                if (connected) {
                    startApp();
                } else {
                    showAlert();
                }
            } else {
                ad_tries++;
                updateStatsText("Updated! Starting the app...");
                Log.e(TAG, "• Init Status: First Try - Interstitial wasn't loaded yet. Doing Init again: " + ad_tries);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        init();
                    }
                }, 2000L);
            }
        } else {
            Log.e(TAG, "• Splash | Init Status: Interstitial disabled. Starting the app.");
            // With ads disabled there is nothing to poll, so a fixed 3-second pause stands in for
            // the splash time before the same start-or-alert choice.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    init_done = true;
                    if (BaseActivity.connected) {
                        startApp();
                    } else {
                        showAlert();
                    }
                }
            }, 3000L);
        }
    }

    /**
     * The first call made while content is still downloadable starts one more config download
     * without a dialog. Later calls, or any call when app_online is set, show a dialog that cannot
     * be dismissed except by retrying.
     */
    private void showAlert() {
        Log.e(TAG, "• Splash | showAlert: " + json_status);
        // It can be called from GetJson's background thread, so the dialog is built on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips everything once the activity is closing, since a dialog needs a live
                // window to attach to.
                if (!isFinishing()) {
                    if (JsonDownload_First_Try && !app_online ) {
                        Log.e(TAG, "• Splash | JsonDownload_First_Try");
                        JsonDownload_First_Try = false;
                        new GetJsonConfig().execute();
                        // When init has already given up, ad_tries is at the limit, so this re-run
                        // goes straight to startApp or back to showAlert after re-checking the
                        // connection.
                        if (init_done) init();
                    } else {
                        new AlertDialog.Builder(SplashActivity.this)
                                .setTitle("Internet Required")
                                .setMessage("Please connect to the internet to finish downloading the app content.")
                                .setCancelable(false)
                                .setPositiveButton("Try again!", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface di, int id) {
                                        // When app_online is true, no download is needed, so "Try
                                        // again" just re-runs the start logic; else it downloads
                                        // first, and re-runs it too once init has stopped waiting.
                                        if (app_online)
                                            init();
                                        else {
                                            new GetJsonConfig().execute();
                                            if (init_done) init();
                                        }
                                    }
                                })
                                .show();
                    }
                }
            }
        });
    }

    /**
     * finish removes the splash from the back stack, so Back from MainActivity does not return
     * here.
     */
    private void startApp() {
        Log.e(TAG, "• Splash | startApp");
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Called from the AsyncTask background threads as well as the UI thread, so the view update is
     * always posted to the UI thread.
     */
    private void updateStatsText(final String value) {
        runOnUiThread(new Runnable() {
            public void run() {
                mSplash_TV_Status.setText(value);
            }
        });
    }

    public boolean isConnected() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any exception while querying is swallowed and the method reports false, which sends init
        // to showAlert.
        if (cm != null) {
            try {
                // Either network type may be absent on the device (e.g. Wi-Fi only tablets).
                NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                connected = (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                        (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
                if (connected) {
                    Log.e(TAG, "• Splash | isConnected: " + connected);
                    return connected;
                }
            } catch (Exception e) {}
        }
        Log.e(TAG, "• Splash | isConnected: " + connected);
        return connected;
    }

    /**
     * Started only from GetJsonConfig, after the server date differed from the cached one or no
     * content was cached; json_url and json_config_new are already set by then.
     */
    private class GetJson extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            Log.e(TAG, "• Splash | GetJson - doInBackground");
            HttpHandler sh = new HttpHandler();
            // download the json of the server url. Send request to the url.
            json_new = sh.makeServiceCall(json_url);
            if (json_new != null) {
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("saved_json", json_new);
                // The new date is saved only together with new content, so if this download fails,
                // the old date stays and the next launch sees a mismatch and tries again.
                editor.putString("saved_json_config", json_config_new);
                editor.putString("saved_json_language", json_config_language);
                editor.apply();
                Log.e(TAG, "• Splash | Json File: New file saved. " + json_config_new);
                updateStatsText("Update completed! Opening the app.");
                json_status = true;
            }
            else {
                Log.e(TAG, "• Splash | Json File: Couldn't get json from server.");
                // Cached content from an earlier run is enough to open the app, so only a missing
                // cache leads to the alert.
                if (json_old != null) {
                    Log.e(TAG, "• Splash | Json File: Old file available. Starting app.");
                    updateStatsText("Couldn't reach server to update. Opening app.");
                    json_status = true;
                } else {
                    Log.e(TAG, "• Splash | Json File: No internet, nothing saved. Can't start the app.");
                    showAlert();
                }

            }
            return null;
        }
    }

    /**
     * Both URLs are rebuilt on each run from string resources, so every retry from showAlert
     * fetches the same files.
     */
    private class GetJsonConfig extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            Log.e(TAG, "• Splash | GetJsonConfig - doInBackground");
            // No slash is added between the base URL and the version: base "B", version "V" and
            // filename "F" give "BV/F/app.json", so the base string must end with its own
            // separator.
            json_url = getString(R.string.json_url).concat(getString(R.string.database_version)).concat("/").concat(getString(R.string.json_filename)).concat("/app.json");
            json_url_config = getString(R.string.json_url).concat(getString(R.string.database_version)).concat("/").concat(getString(R.string.json_filename)).concat("/app_config.json");
            Log.e(TAG, "• Init Json - URL: " + json_url);
            Log.e(TAG, "• Init Json - URL Config: " + json_url_config);
            Log.e(TAG, "• Json Config: Started. Old date: " + json_config_old);
            HttpHandler sh = new HttpHandler();

            // download the json of the server url. Send request to the url.
            json_config_new = sh.makeServiceCall(json_url_config);
            try {
                if (json_config_new != null) {     // Server json available
                    JSONObject jobject = new JSONObject(json_config_new);
                    // Keys "0" and "1" are read as strings, and the date is compared by string
                    // equality, so any difference, not only a newer date, triggers a download.
                    json_config_new = jobject.getString("0"); // "date updated" number.
                    json_config_language = jobject.getString("1");
                    Log.e(TAG, "• Splash | Json Config - Date New: " + json_config_new + " - Date Old: " + json_config_old + " - Lang: " + json_config_language);
                    // A missing content cache forces a download even when the dates match, e.g.
                    // after the content save was lost while the date was kept.
                    if (!json_config_new.equals(json_config_old) || json_old == null) {
                        Log.e(TAG, "• Splash | Json Config: New update available!");
                        updateStatsText("Update found! Downloading content...");
                        new GetJson().execute();
                    }
                    else {
                        Log.e(TAG, "• Splash | Json Config: No update available. Starting app.");
                        updateStatsText("Updated! Opening the app.");
                        json_status = true;
                    }
                }
                else {     // Couldn't get json from server
                    Log.e(TAG, "• Splash | Json Config: Couldn't get json from server.");
                    // Check saved files
                    if (json_config_old != null && json_old != null) {
                        Log.e(TAG, "• Splash | Json Config: Old file available. Starting app.");
                        updateStatsText("Updated! Starting the app.");
                        json_status = true;
                    }
                    else {
                        Log.e(TAG, "• Splash | Json Config: No internet, nothing saved. Can't start the app. (2)");
                        json_status = true;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "• Json Config Error: " + e.getMessage() + "Json: " + json_config_new);
                // Check saved files
                if (json_config_old != null && json_old != null) {
                    Log.e(TAG, "• Splash | Json Config: Old file available. Starting app.");
                    updateStatsText("Updated! Starting the app.");
                    json_status = true;
                }
                else {
                    Log.e(TAG, "• Splash | Json Config: No internet, nothing saved. Can't start the app. (1)");
                    json_status = true;
                }
            }
            return null;
        }
    }
}
