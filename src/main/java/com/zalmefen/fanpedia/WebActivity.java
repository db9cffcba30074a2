/*
 * Shows one in-app web page with a header title and an optional banner ad, and reacts to special
 * markers in the URL of each page that finishes loading. The target page and its title are read
 * from the "nav" shared preferences by webactivity_go(), which loads them. The web view client
 * turns "copylink=", "externallink=" and "navlink=" URLs into clipboard copies, outside browser
 * launches or new in-app loads. On a load error, alert_website_down and load_failed decide whether
 * the page is hidden and whether "Try again!" reloads or leaves the screen.
 */
package com.zalmefen.fanpedia;

import static android.content.ContentValues.TAG;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Screen built on BaseActivity, whose app_ads flag decides whether the banner requests an ad.
 */
public class WebActivity extends BaseActivity {

    /**
     * Helper that pulls the target link and title out of externallink and navlink URLs.
     */
    Functions functions = new Functions();
    WebView mWeb_WB_Main;
    /**
     * URL and page title of the last page the web view finished loading.
     */
    String url_new, title_new;
    private ProgressBar mWeb_ProgressBar;
    TextView mWeb_TV_Title1, mWeb_TV_Title2, mWeb_TV_Title3;
    ImageView mWeb_IV_TopBack, mWeb_IV_TopBack2, mWeb_IV_Background;
    /**
     * Mirror of the "nav" preferences: saved_id is the URL passed to loadUrl and saved_title is
     * the header text. Both are re-read before each use because navigation rewrites them.
     */
    String saved_title, saved_id;
    Boolean alert_website_down;
    /** Set by onReceivedError and cleared when the next load starts. */
    Boolean load_failed = false;
    /**
     * Banner that is only made visible, through its alpha, once an ad has loaded.
     */
    private AdView mWeb_BannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Stays true until the first page finishes loading without an error. While true, a load
        // error hides the web view and "Try again!" leaves the screen instead of reloading.
        alert_website_down = true;

        saved_id = getIntent().getStringExtra("saved_id");
        saved_title = getIntent().getStringExtra("saved_title");
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("nav", MODE_PRIVATE);
        // The preference values replace the intent extras read just above, and become "null" when
        // a key has never been stored.
        saved_id = sharedPreferences.getString("saved_id", "null");
        saved_title = sharedPreferences.getString("saved_title", "null");
        Log.d(TAG, "• Web | Started: " + saved_title + " | " + saved_id );

        mWeb_WB_Main = findViewById(R.id.ib_web_wv_main);
        mWeb_ProgressBar = findViewById(R.id.ib_web_progressbar);

        // TV TITLE
        mWeb_TV_Title1 = findViewById(R.id.ib_web_tv_title_1);
        mWeb_TV_Title2 = findViewById(R.id.ib_web_tv_title_2);
        mWeb_TV_Title3 = findViewById(R.id.ib_web_tv_title_3);
        mWeb_IV_TopBack = findViewById(R.id.ib_web_iv_topback);
        mWeb_IV_TopBack2 = findViewById(R.id.ib_web_iv_topback2);
        mWeb_IV_Background = findViewById(R.id.ib_web_iv_background);
        mWeb_IV_TopBack.setImageResource(R.drawable.clipart_top);
        mWeb_IV_TopBack2.setImageResource(R.drawable.clipart_top);
        mWeb_IV_Background.setImageResource(R.drawable.clipart_back_pages);
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/supercell-magic.ttf");
        mWeb_TV_Title1.setTypeface(typeface);
        mWeb_TV_Title2.setTypeface(typeface);
        mWeb_TV_Title3.setTypeface(typeface);

        // Transparent, so the background image set above shows behind the page.
        mWeb_WB_Main.setBackgroundColor(Color.TRANSPARENT);
        // Pages may run scripts and open windows on their own; overview mode and wide viewport are
        // off, so pages are laid out at the view's own width.
        mWeb_WB_Main.getSettings().setJavaScriptEnabled(true);
        mWeb_WB_Main.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWeb_WB_Main.getSettings().setLoadWithOverviewMode(false);
        mWeb_WB_Main.getSettings().setUseWideViewPort(false);

        // ADMOB - BANNER
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}   });
        mWeb_BannerView = findViewById(R.id.adView_WebFull);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Without ads the banner is only made invisible with alpha 0. It still takes its space in
        // the layout.
        if (app_ads) { mWeb_BannerView.loadAd(adRequest);
        } else { mWeb_BannerView.setAlpha(0);    }
        mWeb_BannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e(TAG, "• Main | Ad Banner: onAdLoaded");
                // Code to be executed when an ad finishes loading.
                mWeb_BannerView.setAlpha(1); }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e(TAG, "• Main | Ad Banner: onAdFailedToLoad: " + adError);
                // Code to be executed when an ad request fails.
                mWeb_BannerView.setAlpha(0); }
            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        mWeb_WB_Main.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load clears load_failed, so an error from an earlier page does not
                // block the success check in onPageFinished.
                mWeb_ProgressBar.setVisibility(View.VISIBLE);
                load_failed = false;
                Log.e(TAG, "• Web | onPageStarted: " + view.getTitle() + " | Saved TT: "
                        + saved_title + " | " + mWeb_WB_Main.getUrl());
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                mWeb_ProgressBar.setVisibility(View.INVISIBLE);
                // Read from the web view rather than the url argument; the markers below are
                // searched in this value.
                url_new = mWeb_WB_Main.getUrl();
                title_new = view.getTitle();
                // After one successful load, later errors keep the view visible and "Try again!"
                // reloads instead of going back. A failed load finishes too, and counts for neither.
                if (!load_failed) { alert_website_down = false; mWeb_WB_Main.setAlpha(1); }
                // Re-read because a navlink may have rewritten the preferences since the last
                // load.
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("nav", MODE_PRIVATE);
                saved_id = sharedPreferences.getString("saved_id", "null");
                saved_title = sharedPreferences.getString("saved_title", "null");
                // An empty stored title means the header falls back to the loaded page's own
                // title.
                if ("".equals(saved_title)) {
                    mWeb_TV_Title1.setText(title_new);
                    mWeb_TV_Title2.setText(title_new);
                    mWeb_TV_Title3.setText(title_new); }
                Log.e(TAG, "• Web | onPageFinished: " + title_new + " | Saved TT: "
                        + saved_title + " | " + url_new);
                // The markers are checked in this order, so a URL holding both "copylink=" and
                // "navlink=" is only copied.
                if(url_new.contains("copylink=")) {
                    Log.e(TAG, "• Web | onPageFinished - Copylink");
                    copyLink(url_new);
                } else if (url_new.contains("externallink=")) {
                    String external_link = functions.getExternallink(url_new);
                    Log.e(TAG, "• Web | External Link: " + external_link);
                    // The link opens outside the app, then the web view steps back so it does not
                    // stay on the marker page. With no history it stays where it is.
                    goChrome(external_link);
                    if(mWeb_WB_Main.canGoBack()) {
                        mWeb_WB_Main.goBack(); }
                } else if (url_new.contains("navlink=")) {
                    // The new target is written to preferences before webactivity_go(), which
                    // reads it back from them. apply() updates the in-memory values at once, so
                    // that read already sees the new id and title.
                    saved_id = functions.getNavlink(url_new);
                    saved_title = functions.getNavtitle(url_new);
                    SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences("nav", MODE_PRIVATE).edit();
                    editor2.putString("saved_id", saved_id);
                    editor2.putString("saved_title", saved_title);
                    editor2.apply();
                    webactivity_go();
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "• Web | onReceivedError: " + mWeb_WB_Main.getUrl() + " | alert_website_down: " + alert_website_down);
                // Stops the failing load and marks it, so the onPageFinished that still follows
                // does not count as a success.
                mWeb_WB_Main.stopLoading();
                load_failed = true;
                mWeb_ProgressBar.setVisibility(View.INVISIBLE);
                // The page is hidden only while no page has loaded yet. Later errors keep the last
                // page visible under the dialog.
                if (alert_website_down) { mWeb_WB_Main.setAlpha(0); }
                // A dialog is shown for every reported error.
                showAlert();
            }
        });

        webactivity_go();
    }

    // -- // -- // WEBACTIVITY GO: // -- // -- //
    public void webactivity_go() {
        // Every in-app navigation, reload and "Try again!" goes through here. The header is set
        // from the stored title before the page loads.
        mWeb_ProgressBar.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("nav", MODE_PRIVATE);
        saved_id = sharedPreferences.getString("saved_id", "null");
        saved_title = sharedPreferences.getString("saved_title", "null");
        Log.e(TAG, "• Web | webactivity_go: " + saved_id + " | " + saved_title);

        mWeb_TV_Title1.setText(saved_title);
        mWeb_TV_Title2.setText(saved_title);
        mWeb_TV_Title3.setText(saved_title);
        // saved_id is used directly as the URL to load.
        mWeb_WB_Main.loadUrl(saved_id);
    }

    // -- // -- // GO BACK 1 STEP: // -- // -- //
    @Override
    public void onBackPressed() {
        Log.d(TAG, "• Web | onBackPressed" );
        // Hands back handling to the base class without stepping back through the web view's
        // history.
        super.onBackPressed();

    }

    // -- // -- // GO CHROME: // -- // -- //
    public void goChrome(String checkurl) {
        Log.e(TAG, "• Web | goChrome");
        try {
            // First tries to start Chrome's launcher activity directly with the URL as data.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setData(Uri.parse(checkurl));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(checkurl))); }
            catch (Exception e) {
                // If that also fails, the error is only logged and the user sees nothing.
                Log.e(TAG, "• Could not open link: " + e); }
        }
    }

    // -- // -- // COPY TO CLIPBOARD: // -- // -- //
    public void copyLink(String str){
        // Everything after the first "copylink=" up to the next occurrence becomes the copied
        // text. For example, "page?copylink=abc" copies "abc", and "x?copylink=a&copylink=b"
        // copies "a&".
        String result = str.split("copylink=", -1)[1];
        // Create new ClipboardManager class
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Create new ClipData class
        ClipData clip = ClipData.newPlainText("label", result);
        // A failure to set the clipboard is swallowed, so no toast appears. The split above needs
        // "copylink=" in the URL, which onPageFinished checks before calling.
        try {
            clipboard.setPrimaryClip(clip);
            Log.e(TAG, "• copylink: " + result);
            Toast.makeText(this, "Link copied to clipboard. :)", Toast.LENGTH_LONG).show();
        } catch (Exception ex) { }
    }

    // -- // -- // ALERT MESSAGE // -- // -- //
    private void showAlert() {
        Log.e(TAG, "• Main | showAlert");
        // Builds the dialog on the main thread; when already on it, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(WebActivity.this)
                        .setTitle("Internet Required")
                        .setMessage("This page can't be displayed because your phone is currently offline.")
                        .setCancelable(false)
                        .setPositiveButton("Try again!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Before any page has loaded, this leaves through onBackPressed.
                                // Otherwise it shows progress and reloads the stored page, and a
                                // new error raises a new dialog.
                                if (alert_website_down) {
                                    onBackPressed();
                                } else {
                                    mWeb_ProgressBar.setVisibility(View.VISIBLE);
                                    webactivity_go(); } } }).show();
            } });
    }

}
