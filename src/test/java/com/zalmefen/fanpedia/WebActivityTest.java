/*
 * Opens WebActivity from the "nav" preferences: saved_id is the URL and saved_title the heading,
 * the values other screens store before starting it. Its WebViewClient callbacks are then driven
 * by hand. Links are followed with Screens.click, and a page load is ended with load(), which can
 * deliver an error first.
 */
package com.zalmefen.fanpedia;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.zalmefen.fanpedia.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web screen, on what the "nav" preferences hold. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest
{
    private static WebActivity open(String url, String title)
    {
        // The preferences are written before the activity is built, so its setup reads them.
        prefs("nav").edit().putString("saved_id", url).putString("saved_title", title).apply();
        return Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    private static String title(WebActivity web)
    {
        return ((TextView) web.findViewById(R.id.ib_web_tv_title_1)).getText().toString();
    }

    /** The page's load ends: with an error first when there is one, as a failed load still ends with onPageFinished. */
    private static WebView load(WebActivity web, boolean error)
    {
        WebView view = web.findViewById(R.id.ib_web_wv_main);
        if (error)
        {
            // The error is reported for the view's current URL with code -2.
            shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_FAILED", view.getUrl());
        }
        shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void anEmptyStoredTitleShowsThePagesOwn()
    {
        WebActivity web = open("https://example.org/", "");
        // An empty stored title falls back to the WebView's own page title once loading finishes.
        assertEquals(load(web, false).getTitle(), title(web));
    }

    @Test
    public void linksCopyOpenTheBrowserThenStepBackOrLoadTheNextPage()
    {
        WebActivity web = open("https://example.org/", "Example");
        WebView view = web.findViewById(R.id.ib_web_wv_main);

        // On this screen, copylink copies its value to the clipboard; an empty value copies empty
        // text.
        click(view, "https://example.org/?copylink=https://example.org/a");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(view, "https://example.org/?copylink=");
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With back navigation available, handing an external link to the browser is expected to
        // step the view back exactly once.
        shadowOf(view).setCanGoBack(true);
        click(view, "https://example.org/?externallink=https://example.com/");
        assertEquals("https://example.com/", shadowOf(web).getNextStartedActivity().getDataString());
        assertEquals(1, shadowOf(view).getGoBackInvocations());

        // A navlink stores the new URL as "saved_id", loads it, and shows the decoded title.
        click(view, "https://example.org/?navlink=https://example.org/b&navtitle=Page%20B");
        assertEquals("https://example.org/b", prefs("nav").getString("saved_id", null));
        assertEquals("https://example.org/b", view.getUrl());
        assertEquals("Page B", title(web));
    }

    @Test
    public void aLoadErrorBeforeTheFirstLoadClosesOnTryAgainAfterItReloads()
    {
        WebActivity web = open("https://example.org/", "Example");
        // An error on the very first load: pressing the dialog's button finishes the screen.
        load(web, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isFinishing());

        web = open("https://example.org/", "Example");
        // After a clean first load, a later load fails. Pressing the button keeps the screen open
        // and leaves the view on the first page's URL.
        load(web, false).loadUrl("https://example.org/broken");
        WebView view = load(web, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.isFinishing());
        assertEquals("https://example.org/", view.getUrl());
    }
}
