package com.zalmefen.fanpedia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the screens' tests share: the cache that the splash fills, a click on a page's link, the next screen. */
final class Screens
{
    /**
     * The asset the menu page loads from.
     */
    static final String MENU = "file:///android_asset/index.html";

    static SharedPreferences prefs(String name)
    {
        // Mode 0 is MODE_PRIVATE. The app and these tests share the same named files.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** What the splash caches from the content server's sample content. */
    static void cacheSampleContent() throws IOException
    {
        // The server's sample app.json is cached with language en, as a finished splash download
        // would leave it.
        cache(Files.readString(ContentServer.ROOT.resolve("json/v1/content/app.json")), "en");
    }

    static void cache(String json, String language)
    {
        // The same keys the splash writes. saved_json_language is the language of the cached
        // default rows.
        prefs("MyPref").edit().putString("saved_json", json).putString("saved_json_language", language).apply();
    }

    private static ConnectivityManager network()
    {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    static void disconnect()
    {
        // Only mobile is disconnected, and the Wi-Fi state is left as it was.
        shadowOf(network().getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
    }

    /** A device with no mobile network, on Wi-Fi. */
    static void wifiOnly()
    {
        // Removing the mobile network's info makes Wi-Fi the network that counts.
        shadowOf(network()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network().getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
    }

    /** A link followed in the page: the WebView loads it, then its client hears that it finished. */
    static void click(WebView view, String url)
    {
        view.loadUrl(url);
        // Robolectric's WebView only records the URL passed to loadUrl, so the client's
        // onPageFinished, where the screens handle links, is called by hand.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // This runs what the handler posted, such as a started screen or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T next(Activity from, Class<T> screen)
    {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A wrong screen fails here on its class name, before any build or cast.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built with the intent, so its extras arrive as they would on a device.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static MainActivity menu()
    {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** An article opened as the user opens it: its link clicked on the menu page. */
    static PagesActivity openArticle(String id, String title)
    {
        MainActivity main = menu();
        // The title goes in unencoded, which holds only for titles without spaces or special
        // characters.
        click(main.findViewById(R.id.ib_web_wv_main), MENU + "?navlink=" + id + "&navtitle=" + title);
        return next(main, PagesActivity.class);
    }

    static String page(PagesActivity pages)
    {
        // The HTML the article screen last rendered into its page view.
        return shadowOf((WebView) pages.findViewById(R.id.ib_web_wv_page)).getLastLoadDataWithBaseURL().data;
    }
}
