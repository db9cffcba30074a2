/*
 * Shows one article from a JSON catalog stored in the "MyPref" preferences and renders it as HTML
 * in a WebView. jsonParsing and jsonParsing_go search the numbered catalog entries for the article
 * id, first in the default language and then in the device language, whose non-"null" values
 * overlay the default ones. loadContent_Go caches the chosen fields in the "PageLoad" preferences,
 * and goPage, the toolbar buttons and the WebViewClient all read the article back from there, so
 * that cache must be written before any of them runs. Clicks inside the rendered HTML reach
 * onPageFinished as URLs carrying the markers copylink=, externallink= or navlink=. When the
 * catalog is missing, malformed or lacks the id, plan_b opens a reader URL in WebActivity and
 * finishes this activity.
 */
package com.zalmefen.fanpedia;

import static android.content.ContentValues.TAG;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PagesActivity extends BaseActivity {

    /**
     * Set to a marker string ("link_strats" or "plan_b") just before handing off to WebActivity.
     */
    String saved_id;
    Functions functions = new Functions();

    private WebView mWeb_WB_Page;
    /**
     * Loads only the counter URL built in loadContent_Go. No WebViewClient is attached to it, so
     * its pages never reach the marker handling in onPageFinished.
     */
    private WebView mWeb_WB_Page_Counter;
    private AdView mPages_BannerView;

    /**
     * The search state below is static, so it is shared with any other instance of this activity.
     * It carries the position and pass between the recursive calls of jsonParsing_go.
     */
    private static String jsonStr;
    private static String languageDefault;
    private static String languageDevice;
    private static String languageSearch;
    private static String guideID;
    /**
     * Highest catalog index to probe, which is length minus one: a catalog with keys "0", "1" and
     * "2" gives 2.
     */
    private int array_rows;
    /**
     * Index of the entry being probed. It is turned into the string key, such as "0" or "1", for
     * optJSONObject.
     */
    private static Integer current_search_id_int;
    /**
     * False during the default-language pass. True once the default entry has been copied and the
     * device-language pass is running.
     */
    private static Boolean languageDefaultFound;
    private static JSONObject jsonObj;

    /**
     * Hold the default-language entry first, then any device-language values that overlay it.
     */
    private static String name_main;
    private static String name_sub1;
    private static String name_sub2;
    private static String name_sub3;
    private static String name_sub4;

    /**
     * Every value is stored as read by getString, so a JSON null arrives here as the four-letter
     * text "null". The checks for "null" throughout this class test for that text.
     */
    private static String article;
    private static String article_images;
    private static String article_tables;
    private static String article_videos;
    private static String article_url;
    private static String article_publish;
    private static String article_strategies;

    TextView mPages_TV_Title1;
    TextView mPages_TV_Title2;
    TextView mPages_TV_Title3;

    ImageButton mPages_IB_1;
    ImageButton mPages_IB_2;
    ImageButton mPages_IB_3;
    ImageButton mPages_IB_4;
    ImageButton mPages_IB_5;
    ImageView mPages_IV_Background;
    ImageView mPages_IV_TopBack1;
    ImageView mPages_IV_TopBack2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "• Pages | onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);

        mPages_TV_Title1 = findViewById(R.id.ib_pages_title_1);
        mPages_TV_Title2 = findViewById(R.id.ib_pages_title_2);
        mPages_TV_Title3 = findViewById(R.id.ib_pages_title_3);
        mPages_IV_Background = findViewById(R.id.ib_pages_iv_background);
        mPages_IV_TopBack1 = findViewById(R.id.ib_pages_iv_topback1);
        mPages_IV_TopBack2 = findViewById(R.id.ib_pages_iv_topback2);
        // The background and top images are set in code, not taken from the layout.
        mPages_IV_Background.setImageResource(R.drawable.clipart_back_pages);
        mPages_IV_TopBack1.setImageResource(R.drawable.clipart_top);
        mPages_IV_TopBack2.setImageResource(R.drawable.clipart_top);

        mPages_IB_1 = findViewById(R.id.ib_pages_bt_1);
        mPages_IB_2 = findViewById(R.id.ib_pages_bt_2);
        mPages_IB_3 = findViewById(R.id.ib_pages_bt_3);
        mPages_IB_4 = findViewById(R.id.ib_pages_bt_4);
        mPages_IB_5 = findViewById(R.id.ib_pages_bt_5);
        mWeb_WB_Page = findViewById(R.id.ib_web_wv_page);
        mWeb_WB_Page_Counter = findViewById(R.id.ib_web_wv_page_counter);

        //ADS - Banner
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mPages_BannerView = findViewById(R.id.adView_Pages);
        AdRequest adRequest = new AdRequest.Builder().build();
        // app_ads comes from BaseActivity. With ads off, no request is made, and alpha 0 hides the
        // banner but still leaves its space in the layout.
        if (app_ads) {
            mPages_BannerView.loadAd(adRequest);
        } else {
            mPages_BannerView.setAlpha(0);
        }

        //Show the banner only once an ad has loaded, hide it on failure
        mPages_BannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.e(TAG, "• Main | Ad Banner: onAdFailedToLoad: "+adError);
                // Alpha changes only visibility, so a failed ad also keeps its layout space.
                mPages_BannerView.setAlpha(0);
            }
            @Override
            public void onAdLoaded() {
                Log.e(TAG, "• Main | Ad Banner: onAdLoaded");
                // Code to be executed when an ad finishes loading.
                mPages_BannerView.setAlpha(1);
            }
            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        });

        mPages_IB_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The images button reads the cache that loadContent_Go writes. If the key is
                // absent, the click does nothing, not even the animation. If the value is the text
                // "null", the button only animates; any other value renders the images view.
                SharedPreferences shlr = getApplicationContext().getSharedPreferences("PageLoad", MODE_PRIVATE);
                String page_content = shlr.getString("article_images", null);
                if (page_content != null) {
                    if (page_content.equals("null")) {
                        v.startAnimation(buttonClick);
                    } else {
                        v.startAnimation(buttonClick);
                        goPage("images");
                    }
                }
            }
        });

        mPages_IB_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences shlr = getApplicationContext().getSharedPreferences("PageLoad", MODE_PRIVATE);
                // Same rules as the images button, applied to the tables content.
                String page_content = shlr.getString("article_tables", null);
                if (page_content != null) {
                    if (page_content.equals("null")) {
                        v.startAnimation(buttonClick);
                    } else {
                        v.startAnimation(buttonClick);
                        goPage("tables");
                    }
                }
            }
        });

        mPages_IB_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The strategies page opens only when the cached flag is exactly "1". goWebView
                // keeps this activity on the back stack, and any exception while opening it is
                // dropped.
                SharedPreferences shlr = getApplicationContext().getSharedPreferences("PageLoad", MODE_PRIVATE);
                String page_strat = shlr.getString("article_strategies", null);
                String page_url = shlr.getString("article_url", null);
                if (page_strat != null) {
                    if (page_strat.equals("1")) {
                        v.startAnimation(buttonClick);
                        saved_id = "link_strats";
                        try {
                            // For a cached url "/a", this opens app_domain +
                            // "/a?d=app&display=strategies".
                            goWebView(app_domain + page_url + "?d=app&display=strategies");
                        } catch (Exception e1) {
                        }
                    } else {
                        v.startAnimation(buttonClick);
                    }
                }
            }
        });

        mPages_IB_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The videos button only plays the click animation.
                v.startAnimation(buttonClick);
            }
        });

        mPages_IB_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                // Cycles the size 17 → 19 → 13 → 14 → 15 → 17. Any size outside this list also
                // goes to 17.
                if (app_font_size==17) {
                    app_font_size=19;
                } else if (app_font_size==19) {
                    app_font_size=13;
                } else if (app_font_size==13) {
                    app_font_size=14;
                } else if (app_font_size==14) {
                    app_font_size=15;
                } else {
                    app_font_size=17;
                }
                // The new size is saved under "MyPref_Font" and the page is re-rendered at once.
                // The re-render always shows the article view, even if images or tables were on
                // screen.
                SharedPreferences shlr_font = getApplicationContext().getSharedPreferences("MyPref_Font", MODE_PRIVATE);
                SharedPreferences.Editor editor_font = shlr_font.edit();
                editor_font.putInt("saved_font_size", app_font_size);
                editor_font.apply();
                try {
                    goPage("article");
                } catch (Exception e) {
                }
            }
        });

        // The connection state is read once here. goPage and loadContent_Go use this snapshot, so
        // a network change while the screen is open is not picked up.
        connected = isConnected();
        mWeb_WB_Page.setWebViewClient(new WebViewClient() {
            // The branches are checked in this order, so a URL with more than one marker takes
            // only the first matching branch. The copylink click has navigated the WebView away
            // from the generated HTML, which is why the article is rendered again afterwards.
            public void onPageFinished(WebView view, final String url) {
                String curUrl = mWeb_WB_Page.getUrl();
                Log.e(TAG, "• Pages | onPageFinished: "+curUrl);

                if(curUrl.contains("copylink=")){
                    copyLink(curUrl);
                    try {
                        goPage("article");
                    } catch (Exception e1) {
                    }

                } else if(curUrl.contains("externallink=")){
                    Log.e(TAG, "• Pages | onPageFinished - External Link: " + curUrl);
                    String externallink = functions.getExternallink(curUrl);
                    goChrome(externallink);

                } else if(curUrl.contains("navlink=")){
                    Log.e(TAG, "• Pages | Navigation Detected");
                    String article_id = functions.getNavlink(curUrl);
                    jsonParsing(article_id);
                    Log.e(TAG, "• Pages | Navigation Detected: " + article_id);

                }

            }
            // Any load error replaces the page in the same WebView with the url_nointernet
            // resource.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "• Pages | Page Not Found: "+mWeb_WB_Page.getUrl());
                mWeb_WB_Page.loadUrl(getString(R.string.url_nointernet));
            }
        });

        // MainActivity hands the article id on through the "nav" preferences.
        String article_id = getApplicationContext().getSharedPreferences("nav", MODE_PRIVATE).getString("saved_id", null);
        Log.e(TAG, "• Pages | Pages: Init - "+article_id);
        jsonParsing(article_id);
    }

    /**
     * Resets every piece of search state on each call, so a navlink search starts again from index
     * 0 in the default language. Both saved_json and saved_json_language must be present for a
     * match: with either missing, the request falls through to plan_b.
     */
    public void jsonParsing(String article_id) {
        Log.e(TAG, "• Pages | Json Parsing: Starting - "+article_id);
        //Get saved json and language code
        SharedPreferences shlr = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        jsonStr = shlr.getString("saved_json", null);
        languageDefault = shlr.getString("saved_json_language", null);
        languageDevice = getString(R.string.current_language);
        guideID = article_id;
        current_search_id_int = 0;
        languageDefaultFound = false;

        if (jsonStr != null) {
            try {
                jsonObj = new JSONObject(jsonStr);
                Log.e(TAG, "• Pages | Json Parsing: Loaded completed. Search starting!");
                languageSearch=languageDefault;
                // Entries are read under consecutive string keys starting at "0". The last index
                // is therefore one less than the number of keys.
                array_rows = jsonObj.length()-1;
                jsonParsing_go();

            } catch (final JSONException e) {
                Log.e(TAG, "• Pages | Json Parsing: parsing error: " + e.getMessage());
                Log.e(TAG, "• Pages | Json Parsing: parsing error: " + jsonStr);
                plan_b(guideID);
            }
        } else {
            Log.e(TAG, "• Pages | Json Parsing: parsing error (2): " + jsonStr);
            plan_b(guideID);
        }
    }

    /**
     * Recursive linear scan that probes one index per call, adding one stack frame per entry.
     * Example: entries 0 = (7, en) and 1 = (7, de), with default "en" and device "de". Probe 0
     * matches, the fields are copied and the scan restarts for "de". Probe 0 then fails, probe 1
     * matches, its values overlay the English ones, and the content loads.
     */
    private void jsonParsing_go() {
        Log.e(TAG, "• Pages | jsonParsing_go");
        try {
            String string_search_id = String.valueOf(current_search_id_int);
            JSONObject search_name = jsonObj.optJSONObject(string_search_id);
            String currentID = search_name.getString("id_language");
            String currentLang = search_name.getString("lang");
            Log.e(TAG, "• Pages | Json Search: " + current_search_id_int + "/" + array_rows + " - Lang: " + languageSearch + " - Found: " + currentID + "/" + currentLang + " - Looking: " + guideID + "/" + languageSearch);

            //Article Found?
            if ((currentID.equals(guideID)) && (currentLang.equals(languageSearch))) {
                // Resets the index so that a device-language pass starts from the first entry.
                current_search_id_int=0;
                if (!languageDefaultFound) {
                    name_main = search_name.getString("name_main");
                    name_sub1 = search_name.getString("name_sub1");
                    name_sub2 = search_name.getString("name_sub2");
                    name_sub3 = search_name.getString("name_sub3");
                    name_sub4 = search_name.getString("name_sub4");
                    article = search_name.getString("article");
                    article_images = search_name.getString("article_images");
                    article_tables = search_name.getString("article_tables");
                    article_videos = search_name.getString("article_videos");
                    article_url = search_name.getString("url");
                    article_publish = search_name.getString("publish");
                    article_strategies = search_name.getString("strategies");
                    Log.e(TAG, "• Pages | Json Search: Found  - Publish:" + article_publish + " - Strats: " + article_strategies + " - URL: " + article_url);
                    Log.e(TAG, "• Pages | Json Search: Found - " + languageDefault + " - Name Main: " + name_main + " - Sub1: " + name_sub1 + " - Sub2: " + name_sub2 + " - Sub3: " + name_sub3 + " - Sub4: " + name_sub4 + ".");

                    //If the device language differs from the default one, search the json again for the device language.
                    if (languageDevice.equals(languageDefault)) {
                        Log.e(TAG, "• Pages | Json Search Over! Device is " + languageDevice + ", Default is " + languageDefault + ".");
                        loadContent_Go(name_sub1, name_sub2, name_sub3, name_sub4, article, article_images, article_tables, article_videos, article_url, article_publish, article_strategies);
                    } else {
                        Log.e(TAG, "• Pages | Json Search Restarting - Found " + languageDefault + ", now looking for " + languageDevice + ".");
                        languageDefaultFound = true;
                        languageSearch=languageDevice;
                        jsonParsing_go();
                    }

                } else {
                    //Updates the name_value if it's not null
                    if (!search_name.getString("name_main").contains("null")) {
                        name_main = search_name.getString("name_main");
                    }
                    if (!search_name.getString("name_sub1").contains("null")) {
                        name_sub1 = search_name.getString("name_sub1");
                    }
                    if (!search_name.getString("name_sub2").contains("null")) {
                        name_sub2 = search_name.getString("name_sub2");
                    }
                    if (!search_name.getString("name_sub3").contains("null")) {
                        name_sub3 = search_name.getString("name_sub3");
                    }
                    if (!search_name.getString("name_sub4").contains("null")) {
                        name_sub4 = search_name.getString("name_sub4");
                    }

                    if (!search_name.getString("article").contains("null")) {
                        article = search_name.getString("article");
                    }
                    if (!search_name.getString("article_images").contains("null")) {
                        article_images = search_name.getString("article_images");
                    }
                    if (!search_name.getString("article_tables").contains("null")) {
                        article_tables = search_name.getString("article_tables");
                    }
                    if (!search_name.getString("article_videos").contains("null")) {
                        article_videos = search_name.getString("article_videos");
                    }
                    if (!search_name.getString("url").contains("null")) {
                        article_url = search_name.getString("url");
                    }
                    if (!search_name.getString("publish").contains("null")) {
                        article_publish = search_name.getString("publish");
                    }
                    if (!search_name.getString("strategies").contains("null")) {
                        article_strategies = search_name.getString("strategies");
                    }

                    Log.e(TAG, "• Pages | Json Search Over  - " + languageDevice + ". Going to Split!" + name_main);
                    loadContent_Go(name_sub1, name_sub2, name_sub3, name_sub4, article, article_images, article_tables, article_videos, article_url, article_publish, article_strategies);
                }
            } else {
                // Steps to the next index until array_rows is reached.
                if(array_rows>current_search_id_int) {
                    current_search_id_int++;
                    jsonParsing_go();
                } else {
                    // At the end of the list, a failed first pass falls back to plan_b. A failed
                    // device-language pass shows the default-language fields already copied.
                    if(!languageDefaultFound) {
                        Log.e(TAG, "• Pages | Json Parsing Ended: Article not found. " + current_search_id_int + "/" + array_rows + " - Plan B Go!!");
                        current_search_id_int=0;
                        plan_b(guideID);
                    }  else {
                        Log.e(TAG, "• Pages | Json Parsing Ended: Only " + languageDefault + ".");
                        loadContent_Go(name_sub1, name_sub2, name_sub3, name_sub4, article, article_images, article_tables, article_videos, article_url, article_publish, article_strategies);
                    }
                }
            }
        } catch (final JSONException e) {
            // A JSON error at any probe, in either pass, abandons the search and falls back to
            // plan_b.
            Log.e(TAG, "• Pages | Json Parsing: parsing error 1: " + jsonStr + " - Error: " + e.getMessage());
            plan_b(guideID);
        }
    }

    /**
     * Builds the reader URL with lang=en fixed, whatever the device language is. Example: id 42
     * gives json_config_imagepath + "/app/reader?id=42&lang=en". The direct variant finishes this
     * activity.
     */
    private void plan_b(String guideID) {
        //Plan B
        String article_url = getString(R.string.json_config_imagepath) + "/app/reader?id=" + guideID + "&lang=en";
        Log.e(TAG, "• plan_b: " + article_url);

        saved_id = "plan_b";
        goWebViewDirect(article_url);
    }

    /**
     * The parameters shadow the static fields with the same names. name_main is neither passed in
     * nor used here.
     */
    private void loadContent_Go(String name_sub1, String name_sub2, String name_sub3, String name_sub4, String article, String article_images, String article_tables, String article_videos, String article_url, String article_publish, String article_strategies) {

        Log.e(TAG, "• Pages | loadContent_Go called");
        //Title is the deepest sub name that is set
        String contentTitle = name_sub1;
        if (!name_sub4.contains("null")) {
            contentTitle = name_sub4;
        } else if (!name_sub3.contains("null")){
            contentTitle = name_sub3;
        } else if (!name_sub2.contains("null")){
            contentTitle = name_sub2;
        } else if (name_sub1.contains("null")){
            contentTitle = null;
        }

        //Save page content
        SharedPreferences shlr = getApplicationContext().getSharedPreferences("PageLoad", MODE_PRIVATE);
        SharedPreferences.Editor editor = shlr.edit();
        editor.putString("article", article);
        editor.putString("article_name", contentTitle);
        editor.putString("article_images", article_images);
        editor.putString("article_tables", article_tables);
        editor.putString("article_videos", article_videos);
        editor.putString("article_url", article_url);
        editor.putString("article_publish", article_publish);
        editor.putString("article_strategies", article_strategies);
        editor.apply();

        // The typeface is loaded from the assets on every call.
        Typeface magicFont = Typeface.createFromAsset(getAssets(), "fonts/supercell-magic.ttf");
        //set the Title of the Toolbar
        mPages_TV_Title1.setText(contentTitle);
        mPages_TV_Title1.setTypeface(magicFont);
        mPages_TV_Title2.setText(contentTitle);
        mPages_TV_Title2.setTypeface(magicFont);
        mPages_TV_Title3.setText(contentTitle);
        mPages_TV_Title3.setTypeface(magicFont);

        mPages_IB_1.setImageResource(R.drawable.clipart_bt_pics);
        mPages_IB_2.setImageResource(R.drawable.clipart_bt_stats);
        mPages_IB_3.setImageResource(R.drawable.clipart_bt_strategies);
        mPages_IB_4.setImageResource(R.drawable.clipart_bt_videos);
        // Images and tables need a value that is neither "null" nor empty. Strategies needs
        // exactly "1". Videos is hidden only for "null", so an empty value still shows that
        // button.
        if (!article_images.equals("null")&&!TextUtils.isEmpty(article_images)) { mPages_IB_1.setVisibility(View.VISIBLE); } else { mPages_IB_1.setVisibility(View.GONE); }
        if (!article_tables.equals("null")&&!TextUtils.isEmpty(article_tables)) { mPages_IB_2.setVisibility(View.VISIBLE); } else { mPages_IB_2.setVisibility(View.GONE); }
        if (article_strategies.equals("1")) { mPages_IB_3.setVisibility(View.VISIBLE); } else { mPages_IB_3.setVisibility(View.GONE); }
        if (article_videos.equals("null")) { mPages_IB_4.setVisibility(View.GONE); } else { mPages_IB_4.setVisibility(View.VISIBLE); }

        // styledPage is only logged.
        String styledPage = "<p>"+getText(R.string.json_config_imagepath);

        Log.e(TAG, "• Pages | loadContent_Go called 4: "+article);
        Log.e(TAG, "• Pages | loadContent_Go called 4: "+styledPage);
        try {
            goPage("article");
        } catch (Exception e1) {
        }

        // The counter URL is built from json_config_imagepath + url + "?d=app&display=counter" and
        // loads only for a published article while connected.
        if (connected&&article_publish.equals("1")) {
            String article_url_app = getString(R.string.json_config_imagepath)+article_url+"?d=app&display=counter";
            mWeb_WB_Page_Counter.loadUrl(article_url_app);
        }

    }

    /**
     * Renders from the "PageLoad" cache: "tables" and "images" choose those fields, and any other
     * type shows the article. All cached values must be present, because the string operations
     * below run on them directly.
     */
    private void goPage(String article_type) {
        Log.e(TAG, "• Pages | goPage");
        SharedPreferences shlr = getApplicationContext().getSharedPreferences("PageLoad", MODE_PRIVATE);
        String page_content = shlr.getString("article", null);
        String page_content_images = shlr.getString("article_images", null);
        String page_content_tables = shlr.getString("article_tables", null);
        String page_content_name = shlr.getString("article_name", null);
        String page_content_publish = shlr.getString("article_publish", null);
        String page_content_url = shlr.getString("article_url", null);

        //Loading images or single article. Default is article.
        if (article_type.equals("tables")) {
            page_content = page_content_tables;
        } else if (article_type.equals("images")) {
            page_content = page_content_images;
        }
        // Stays empty unless the article is online and published, in which case the share bar is
        // inserted into the head.
        String article_name_share="";
        String font_current;
        // Maps the size to a CSS string resource. Any size other than 17, 19, 13 or 14 uses the 15
        // style.
        if(app_font_size==17) {
            font_current = getString(R.string.html_font_17);
        } else if(app_font_size==19) {
            font_current = getString(R.string.html_font_19);
        } else if(app_font_size==13) {
            font_current = getString(R.string.html_font_13);
        } else if(app_font_size==14) {
            font_current = getString(R.string.html_font_14);
        } else {
            font_current = getString(R.string.html_font_15);
        }

        if(connected) {
            // The image-path prefix is added before the two fixed path prefixes are cut, so those
            // prefixes are found right after it. Example: src="/r/<game>/images/resize/a.png"
            // becomes src="<imagepath>resize/a.png".
            page_content = page_content.replaceAll("src=\"", "src=\"" + getString(R.string.json_config_imagepath))
                    .replaceAll("srcset=\"", "srcset=\"" + getString(R.string.json_config_imagepath))
                    .replaceAll("/r/clash-royale/images/resize/","resize/")
                    .replaceAll("/r/boom-beach/images/resize/","resize/");
            if(page_content_publish.equals("1")) {
                article_name_share=prepareShare(page_content_url, page_content_name);
            }
        } else {
            // Offline, every opening img tag and every closing </img> is removed, so no image is
            // requested.
            page_content = page_content.replaceAll("(<(/)img>)|(<img.+?>)", "");
        }

        // The content is wrapped in the app's fixed container divs, with the font, font-face,
        // selection and layout styles inlined.
        String offline_page =
                "<html> <head> "+article_name_share+" <style>"+font_current+getString(R.string.html_font_face)+getString(R.string.htmlstyle_disableselect)+getString(R.string.htmlstyle_app)+getString(R.string.htmlstyle_full)+"</style> </head> <body><div class=\"container-main-1 group\"><div class=\"box-main-fix box-main-fix-1 group\" id=\"spa\"> <div class=\"box-main\"><div class=\"box-articles-body\">"+
                        page_content +
                        "</div></div></div></div><br><br>"+
                        "</body><br><br><br><br><br><br><br><br></html>";
        mWeb_WB_Page.getSettings().setLoadWithOverviewMode(true);
        mWeb_WB_Page.getSettings().setUseWideViewPort(false);
        // Loaded with a null base URL. Share links are therefore written out as full
        // about:blank?... URLs that onPageFinished can recognize.
        mWeb_WB_Page.loadDataWithBaseURL(null, offline_page, "text/html", "UTF-8", null);
        Log.e(TAG, "• Pages | goPage: "+page_content);
    }

    /**
     * Returns a style block for the icon fonts in the app assets plus three links. Each link's
     * href is about:blank? plus a marker plus its target. Example: url "/a" gives the copy-link
     * href "about:blank?copylink=" + json_config_imagepath + "/a".
     */
    private String prepareShare(String article_url, String article_name) {
        Log.e(TAG, "• Pages | prepareShare");
        String article_url_share=getString(R.string.json_config_imagepath)+article_url;
        String article_url_share_twitter = "https://twitter.com/intent/tweet?text="+article_name+" "+"via"+" "+getString(R.string.app_twitter)+" - "+getString(R.string.app_twitter_hashtags)+" "+article_url_share;
        String article_url_share_facebook = "https://www.facebook.com/sharer/sharer.php?u="+article_url_share;
        String article_name_share=
                "<style> \n"+
                        ".fa-facebook-square:before { content: \"\\f082\"; } \n"+
                        ".fa-twitter:before { content: \"\\f099\"; } \n"+
                        ".fa-sort-up:before { content: \"\\f0de\"; }"+
                        ".fa-angle-double-up:before { content: \"\\f102\"; }"+
                        ".fa-link:before { content: \"\\f0c1\"; } \n"+
                        ".fab {\n" + "  font-family: 'Font Awesome 5 Brands'; } \n"+
                        ".fas {\n" + " font-family: 'Font Awesome 5 Free';\n font-weight: 900; } \n"+
                        "@font-face {\n" + " font-family: 'Font Awesome 5 Free';\n font-style: normal;\n font-weight: 900;\n src: url(\"file:///android_asset/fonts/fa-solid-900.ttf\"); \n format(\"truetype\"); } \n"+
                        "@font-face { \n" + " font-family: 'Font Awesome 5 Brands'; \n font-style: normal; \n font-weight: normal; \n src: url(\"file:///android_asset/fonts/fa-brands-400.ttf\"); \n format(\"truetype\"); } \n"+
                        "</style>"+
                        "<div class=\"box-articles-info\" style=\"width: 100%; padding-top: 7px;\"><p><a class=\"share-twitter\" href=\"about:blank?externallink="+article_url_share_twitter+"\">"+ "<label class=\"fontawesome share-twitter fab fa-twitter\"></label>" +"Twitter</a>"+
                        "<a class=\"share-facebook\" href=\"about:blank?externallink="+article_url_share_facebook+"\">"+ "<label class=\"fontawesome share-facebook fab fa-facebook-square\"></label>" +"Facebook</a>"+
                        "<a class=\"share-copylink\" href=\"about:blank?copylink="+article_url_share+"\">"+ "<label class=\"fontawesome share-copylink fas fa-link\"></label>" +"Copy Link</a></p></div>";
        return article_name_share;
    }

    /**
     * finish() removes this screen, so going back from WebActivity does not return here.
     */
    private void goWebViewDirect(String plan_b) {
        Log.e(TAG, "• Pages | goWebViewDirect: "+plan_b);
        //Plan B

        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("saved_id", plan_b);
        // WebActivity loads what "nav" holds under "saved_id", so the URL is stored there first.
        getApplicationContext().getSharedPreferences("nav", MODE_PRIVATE).edit().putString("saved_id", plan_b).apply();
        startActivity(intent);
        finish();
    }

    /**
     * Unlike goWebViewDirect, this activity stays on the back stack, so back returns to the
     * article.
     */
    private void goWebView(String selected) {
        Log.e(TAG, "• Pages | goWebView: " + selected);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("saved_id", selected);
        // WebActivity loads what "nav" holds under "saved_id", so the URL is stored there first.
        getApplicationContext().getSharedPreferences("nav", MODE_PRIVATE).edit().putString("saved_id", selected).apply();
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Only logs after the default back handling.
        super.onBackPressed();
        Log.e(TAG, "• Pages | onBackPressed_Pages");
    }

    /**
     * Only the mobile and Wi-Fi networks are checked. Either is null on a device without that
     * network.
     */
    public boolean isConnected() {
        // Any exception while querying the network counts as not connected, and a missing
        // ConnectivityManager gives false as well.
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                connected = (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                        (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
                return connected;
            } catch (Exception e) {
                return connected;
            }

        }
        return connected;
    }

    /**
     * First tries the explicitly named browser component. ActivityNotFoundException falls back to
     * any ACTION_VIEW handler, and a failure there is only logged.
     */
    public void goChrome(String address_url){
        Log.e(TAG, "• Pages | goChrome");
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setData(Uri.parse(address_url));
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // Chrome is probably not installed
            // Try with the default browser
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address_url));
                startActivity(intent);

            } catch (Exception e1){
                Log.e(TAG, "• Pages | Could not open link: "+e1);
            }
        }
    }

    public void copyLink(String url){
        // Takes the text between the first and second "copylink=". For
        // "about:blank?copylink=<site>/a" this gives "<site>/a". The caller only invokes this
        // method when the marker is present, so index 1 exists.
        String copylink=url.split("copylink=", -1)[1];

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", copylink);
        try {
            // A failure to set the clipboard is dropped, and the toast appears only after the copy
            // has succeeded.
            clipboard.setPrimaryClip(clip);
            Log.e(TAG, "• Pages | copylink: "+copylink);
            Toast.makeText(this, "Link copied to clipboard. :)", Toast.LENGTH_LONG).show();
        } catch (Exception e1){
        }
    }


}
