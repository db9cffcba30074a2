/*
 * Main screen: a WebView shows a menu page under a banner ad, loaded from an online URL or a local
 * index depending on app_online. Navigation is handled after a page finishes loading. A URL with
 * navlink= is resolved through Functions, saved to the nav preferences and followed by
 * PagesActivity or WebActivity. A URL with externallink= is handed to Chrome or another browser.
 * Two flags coordinate errors: load_failed marks the current load as failed, and
 * alert_website_down keeps the WebView hidden until a page first loads cleanly, with a retry
 * dialog shown meanwhile. Back presses climb the sub levels encoded in the URL.
 */
package com.zalmefen.fanpedia;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import static android.content.ContentValues.TAG;

public class MainActivity extends BaseActivity
{
    private ProgressBar mWebMain_ProgressBar;
    private WebView mWebMain_WB_Main;
    private AdView mWebMain_BannerView;
    ImageView mWebMain_IV_TopBack1, mWebMain_IV_TopBack2, mWebMain_IV_Background, mWebMain_IV_TopTitle;
    /**
     * Used only for its URL parsing and never started as an activity, so its results depend on the
     * static settings that super.onCreate loads below.
     */
    Functions functions = new Functions();
    Boolean alert_website_down;
    /** Set by onReceivedError and cleared when the next load starts. */
    Boolean load_failed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.e(TAG,"• Main | onCreate - Domain");

        // Must run before anything reads app_online, app_ads or the font size, since BaseActivity
        // fills them in here.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Stays true until a page first finishes loading without an error. This lets
        // onReceivedError hide the WebView only when nothing has been shown yet.
        alert_website_down = true;

        mWebMain_WB_Main = findViewById(R.id.ib_web_wv_main);

        mWebMain_IV_TopBack1 = findViewById(R.id.ib_main_iv_topback1);
        mWebMain_IV_TopBack2 = findViewById(R.id.ib_main_iv_topback2);
        mWebMain_IV_TopTitle = findViewById(R.id.ib_web_iv_toptitle);
        mWebMain_IV_Background = findViewById(R.id.ib_web_iv_background);

        mWebMain_IV_TopBack1.setImageResource(R.drawable.clipart_top);
        mWebMain_IV_TopBack2.setImageResource(R.drawable.clipart_top);
        mWebMain_IV_TopTitle.setImageResource(R.drawable.clipart_top_title);
        mWebMain_IV_Background.setImageResource(R.drawable.clipart_back_main);

        mWebMain_ProgressBar = findViewById(R.id.ib_webmain_progressbar);
        mWebMain_WB_Main.setBackgroundColor(Color.TRANSPARENT);
        // Both false, so the page is laid out at the view's own width instead of a wide viewport
        // zoomed out to fit.
        mWebMain_WB_Main.getSettings().setLoadWithOverviewMode(false);
        mWebMain_WB_Main.getSettings().setUseWideViewPort(false);


        // Starts the ads SDK; the completion callback is empty, so nothing waits on it.
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mWebMain_BannerView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        // With ads off no request is made and the banner stays transparent. The listener below
        // shows it once an ad loads and hides it again on a failed load.
        if (app_ads == true)
        {
            mWebMain_BannerView.loadAd(adRequest);
        }
        else
        {
            mWebMain_BannerView.setAlpha(0);
        }

        mWebMain_BannerView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                //Code to be executed when an ad finishes loading.
                Log.e(TAG,"• Main | Ad Banner: "+"onAdLoaded");

                mWebMain_BannerView.setAlpha(1);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError)
            {
                // Code to be executed when an ad request fails.
                Log.e(TAG,"• Main | Ad Banner: "+"onAdFailedToLoad: "+adError);

                mWebMain_BannerView.setAlpha(0);
            }

            @Override
            public void onAdOpened()
            {
                // Code to be executed when an ad opens an overlay that covers the screen.
            }

            @Override
            public void onAdClicked()
            {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed()
            {
                // Code to be executed when the user returns to the app after an ad.
            }
        });


        // The same choice of start page is used by back navigation at the sub1 level.
        if(app_online)
        {
            mWebMain_WB_Main.loadUrl(getString(R.string.url_online));
        }
        else
        {
            mWebMain_WB_Main.loadUrl(getString(R.string.url_index));
        }


        mWebMain_WB_Main.setWebViewClient(new WebViewClient()
        {


            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Log.e(TAG,"• Main | onPageStarted");

                // Cleared at each start so an error from an earlier load cannot stop this one from
                // being shown.
                load_failed = false;
                mWebMain_ProgressBar.setVisibility(View.VISIBLE);
            }


            @Override
            public void onPageFinished(WebView view, String url)
            {
                String title;
                // Uses the WebView's current URL rather than the callback argument for the checks
                // below.
                url = mWebMain_WB_Main.getUrl();
                title = view.getTitle();

                // A failed load finishes too; only a load without an error shows the page.
                if (!load_failed)
                {
                    alert_website_down = false;
                    mWebMain_WB_Main.setAlpha(1);
                }

                Log.e(TAG,"• Main | onPageFinished: "+title + " | " + url);

                mWebMain_ProgressBar.setVisibility(View.INVISIBLE);


                // navlink= is checked first, so a URL carrying both markers is treated as an
                // internal link.
                if (url.contains("navlink="))
                {

                    // Get NavLink ID and NavTitle
                    String navlink = functions.getNavlink(url);
                    String navtitle = functions.getNavtitle(url);

                    // Save NavLink ID and NavTitle as a Preference
                    SharedPreferences nPrefs = getApplicationContext().getSharedPreferences("nav", MODE_PRIVATE);
                    SharedPreferences.Editor editor = nPrefs.edit();
                    editor.putString("saved_id", navlink); // Preference Link
                    editor.putString("saved_title", navtitle); // Preference Title
                    editor.apply();

                    // If online is FALSE and NavLink id doesn't contain https://, load PagesActivity
                    // If not, load Web Activity
                    if ((app_online == false) && (navlink.contains("https://") == false))
                    {
                        Log.e(TAG, "• Main | onPageFinished - NavLink Offline:" + navlink);

                        Intent intent = new Intent(MainActivity.this, PagesActivity.class);
                        startActivity(intent);
                    }
                    else
                    {
                        // Is there an internet connection?
                        connected = isConnected();
                        // If there is, load Web Activity, if not, alert
                        if (connected)
                        {
                            Log.e(TAG, "• Main | onPageFinished - NavLink Online: " + navlink);

                            Intent intent = new Intent(MainActivity.this, WebActivity.class);
                            startActivity(intent);
                        }
                        else
                        {
                            showAlert_Dismiss();
                        }
                    }
                }
                else if (url.contains("externallink="))
                {
                    Log.e(TAG,"• Main | onPageFinished - External Link: " + url);

                    // If link is external, get link for Chrome
                    String externallink = functions.getExternallink(url);
                    // Everything after externallink= is passed on as the address to open.
                    goChrome(externallink);
                }
            }


            // Stops the load and flags it as failed so onPageFinished does not mark the site as
            // up, then offers a retry.
            public void onReceivedError(WebView view, int errorCode, String description, String url) {

                url = mWebMain_WB_Main.getUrl();
                mWebMain_WB_Main.stopLoading();
                load_failed = true;

                Log.e(TAG,"• Main | onReceivedError: "+url + " | alert_website_down: "+alert_website_down);

                // If no page has loaded yet, the WebView is hidden so only the retry dialog
                // remains, until a retry loads the page.
                if (alert_website_down == true)
                {
                    mWebMain_WB_Main.setAlpha(0);
                }

                // The dialog cannot be cancelled, so Try again is the only way out; it reloads the
                // current page, which goes through onPageStarted again and resets load_failed.
                showAlert();
            }

        });

    }


    public void onBackPressed()
    {

        String url = mWebMain_WB_Main.getUrl();

        Log.e(TAG,"• Main | onBackPressed: " + url);

        // Only online pages use the sub1=, sub2= and sub3= levels; offline, back never navigates
        // inside the WebView.
        if(app_online)
        {
            if (url.contains("sub3="))
            {
                String[] partsSub3 = url.split("sub3=");
                // Example: "h/menu.php?sub1=a&sub2=b&sub3=c" loads "h/menu.php?sub1=a&sub2=b&",
                // one level up; the deepest marker is checked first.
                mWebMain_WB_Main.loadUrl(partsSub3[0]);
            }
            else if (url.contains("sub2="))
            {
                String[] partsSub2 = url.split("sub2=");
                mWebMain_WB_Main.loadUrl(partsSub2[0]);
            }
            else if (url.contains("sub1="))
            {
                if(app_online)
                {
                    mWebMain_WB_Main.loadUrl(getString(R.string.url_online));
                }
                else
                {
                    mWebMain_WB_Main.loadUrl(getString(R.string.url_index));
                }
            }
            else
            {
                // Instead of calling super.onBackPressed, the task moves to the back, so the
                // activity stays alive with its current page.
                moveTaskToBack(false);
            }
        }
        else
        {
            moveTaskToBack(false);
        }

    }



    private void showAlert()
    {
        Log.e(TAG,"• Main | showAlert");

        // Dialog creation goes through runOnUiThread, which runs it immediately when already on
        // the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Internet Required")
                        .setMessage("This page can't be displayed because your phone is currently offline.")
                        .setCancelable(false)
                        .setPositiveButton("Try again!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which)
                            {
                                // The progress bar shows at once, before onPageStarted for the
                                // reload shows it.
                                mWebMain_ProgressBar.setVisibility(View.VISIBLE);
                                mWebMain_WB_Main.reload();
                            }
                        }).show();
            }
        });
    }

    /**
     * Same message as showAlert, but the button only closes the dialog and leaves the menu page as
     * it is; used when a link needs the network and none is connected.
     */
    private void showAlert_Dismiss()
    {
        Log.e(TAG,"• Main | showAlert");

        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Internet Required")
                        .setMessage("This page can't be displayed because your phone is currently offline.")
                        .setCancelable(false)
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });
    }

    public void goChrome(String siteURL)
    {
        Log.e(TAG,"• Main | goChrome");

        try {

            Intent i = new Intent(Intent.ACTION_MAIN);
            // Targets Chrome's launcher activity explicitly; when Chrome is absent this throws
            // ActivityNotFoundException, and the generic view intent below lets any browser take
            // the URL.
            i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setData(Uri.parse(siteURL));
            startActivity(i);

        } catch (ActivityNotFoundException e) {
            // Chrome is probably not installed

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(siteURL));
                startActivity(intent);

            } catch (Exception ex) {
                // A failure of the fallback, for example when no app can view the URL, is only
                // logged.
                Log.e(TAG,"• Main | "+"Could not open link: "+ex);
            }
        }
    }

    public boolean isConnected()
    {
        // Returns false when the service is unavailable, when neither network is connected, or
        // when a query throws.
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn!=null)
        {
            try {
                // Other network types are not checked. Either is null on a device without that
                // network.
                NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Only the CONNECTED state counts; a connecting or suspended network gives false.
                if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED))
                {
                    Log.e(TAG,"• Splash | isConnected: true");
                    return true;
                }
            } catch (Exception e) {
                //ignore it
            }
        }
        Log.e(TAG,"• Splash | isConnected: false");
        return false;
    }

}
