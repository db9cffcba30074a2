/*
 * Drives the menu WebView through Screens.click, which loads a URL and then calls the client's
 * onPageFinished, and checks what follows: a started screen, an intent or a dialog. Connectivity
 * and package-manager state change between clicks inside a single test, so each click is judged
 * against the state set just before it. Reordering those steps changes what each assertion sees.
 */
package com.zalmefen.fanpedia;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResolveInfo;

import static com.zalmefen.fanpedia.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The title is percent-encoded here, and the web screen is expected to show it decoded.
     */
    private static final String WEB_LINK = MENU + "?navlink=https://example.org/&navtitle=Example%20page";

    @Test
    public void aWebLinkOpensTheWebScreenWhenConnectedElseTheDismissDialog()
    {
        MainActivity main = menu();
        click(main.findViewById(R.id.ib_web_wv_main), WEB_LINK);

        WebActivity web = next(main, WebActivity.class);
        assertEquals("https://example.org/", ((WebView) web.findViewById(R.id.ib_web_wv_main)).getUrl());
        assertEquals("Example page", ((TextView) web.findViewById(R.id.ib_web_tv_title_1)).getText().toString());

        // Once the mobile network is marked disconnected, no screen starts and a dialog with a
        // Dismiss button appears instead.
        disconnect();
        click(main.findViewById(R.id.ib_web_wv_main), WEB_LINK);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Dismiss", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // wifiOnly removes the mobile network info and marks Wi-Fi connected. The web screen
        // opening again shows that Wi-Fi alone counts as connected.
        wifiOnly();
        click(main.findViewById(R.id.ib_web_wv_main), WEB_LINK);
        next(main, WebActivity.class);
    }

    @Test
    public void anExternalLinkGoesToChromeElseAnyBrowserElseIsOnlyLogged()
    {
        MainActivity main = menu();
        WebView view = main.findViewById(R.id.ib_web_wv_main);

        click(view, MENU + "?externallink=https://example.com/");
        // The first intent is explicit: it names the browser package's component and carries the
        // URL as its data.
        Intent chrome = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.chrome/com.android.chrome.Main", chrome.getComponent().flattenToString());
        assertEquals("https://example.com/", chrome.getDataString());

        // With activity checking on, starting an intent that nothing resolves is refused. The
        // explicit intent is therefore not recorded, and the click must not throw.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(view, MENU + "?externallink=https://example.com/");
        assertNull(shadowOf(main).getNextStartedActivity());

        // Registering a resolver for a plain VIEW intent of the URL lets the fallback intent
        // through, and it is recorded with ACTION_VIEW.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")), ShadowResolveInfo.newResolveInfo("Browser", "org.example.browser"));
        click(view, MENU + "?externallink=https://example.com/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void backStepsUpTheSubLevelsOnlineElseTheTaskGoesBack()
    {
        MainActivity main = menu();
        // On the bare menu, pressing back moves the whole task to the back.
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());

        main = menu();
        WebView view = main.findViewById(R.id.ib_web_wv_main);
        // With app_online set, each back press removes the deepest "subN=" level: first sub3, then
        // sub2, then the whole query. Only the press after the bare base URL moves the task back.
        BaseActivity.app_online = true;
        view.loadUrl("http://localhost:18089/app/?sub1=a&sub2=b&sub3=c");
        main.onBackPressed();
        assertEquals("http://localhost:18089/app/?sub1=a&sub2=b&", view.getUrl());
        main.onBackPressed();
        assertEquals("http://localhost:18089/app/?sub1=a&", view.getUrl());
        main.onBackPressed();
        assertEquals("http://localhost:18089/app/", view.getUrl());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void aLoadErrorHidesThePageOnlyIfNothingWasShownAndTryAgainReloads()
    {
        MainActivity main = menu();
        WebView view = main.findViewById(R.id.ib_web_wv_main);

        WebViewClient client = shadowOf(view).getWebViewClient();
        // A failed load still ends with onPageFinished.
        client.onPageStarted(view, MENU, null);
        // The error arrives during the first load. After idling, alpha is 0, so nothing
        // half-loaded shows.
        client.onReceivedError(view, -2, "net::ERR_FAILED", MENU);
        client.onPageFinished(view, MENU);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, view.getAlpha(), 0f);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's positive button triggers exactly one reload. A following clean start and
        // finish brings alpha back to 1.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        client.onPageStarted(view, MENU, null);
        client.onPageFinished(view, MENU);
        assertEquals(1f, view.getAlpha(), 0f);

        main = menu();
        view = main.findViewById(R.id.ib_web_wv_main);
        // Here a page finished before the error arrived, so alpha stays 1. The page is hidden only
        // when nothing had been shown yet.
        shadowOf(view).getWebViewClient().onPageFinished(view, MENU);
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_FAILED", MENU);
        assertEquals(1f, view.getAlpha(), 0f);
    }
}
