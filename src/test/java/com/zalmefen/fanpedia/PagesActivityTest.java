/*
 * Opens articles the way a user does: Screens.openArticle clicks the menu link and builds the
 * PagesActivity from the intent that click started. Each test then checks the title, the
 * visibility of the four buttons, and the HTML last given to the page WebView through
 * loadDataWithBaseURL. Content is read from "saved_json" in "MyPref". Before each test it holds
 * the content server's sample app.json; some tests replace it with hand-built rows, change
 * connectivity, or clear it to reach the reader fallback.
 */
package com.zalmefen.fanpedia;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.zalmefen.fanpedia.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The article screen, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class PagesActivityTest
{
    @Before
    public void cacheContent() throws Exception
    {
        // Runs before every test, so each article lookup finds cached content unless the test
        // overwrites or clears it.
        cacheSampleContent();
    }

    private static String title(PagesActivity pages)
    {
        return ((TextView) pages.findViewById(R.id.ib_pages_title_1)).getText().toString();
    }

    private static int[] buttons(PagesActivity pages)
    {
        // Holds 1 for each visible button and 0 otherwise, in order bt_1 to bt_4, so "[1, 1, 0,
        // 0]" means only the first two are shown.
        int[] shown = new int[4];
        int[] ids = {R.id.ib_pages_bt_1, R.id.ib_pages_bt_2, R.id.ib_pages_bt_3, R.id.ib_pages_bt_4};
        for (int i = 0; i < 4; i++)
        {
            shown[i] = pages.findViewById(ids[i]).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    private static String row(String key, String id, String lang, String sub1, String sub2, String article)
    {
        // Builds one JSON member keyed by key. Unset fields hold the quoted string "null", not
        // JSON null, and the overlay test relies on such fields counting as unset.
        return "\"" + key + "\": {\"id_language\": \"" + id + "\", \"lang\": \"" + lang + "\", \"name_main\": \"null\", \"name_sub1\": \"" + sub1
                + "\", \"name_sub2\": \"" + sub2 + "\", \"name_sub3\": \"null\", \"name_sub4\": \"null\", \"article\": \"" + article
                + "\", \"article_images\": \"null\", \"article_tables\": \"null\", \"article_videos\": \"null\", \"url\": \"/" + id
                + "\", \"publish\": \"0\", \"strategies\": \"0\"}";
    }

    @Test
    public void anArticleFromTheMenuIsRenderedWithImagePathsTheShareBarAndTheCounter()
    {
        PagesActivity pages = openArticle("welcome", "Welcome");

        // Opening an article stores its id under "saved_id" in the "nav" preferences.
        assertEquals("welcome", prefs("nav").getString("saved_id", null));
        assertEquals("Welcome", title(pages));
        assertEquals("[1, 1, 0, 0]", Arrays.toString(buttons(pages)));
        String page = page(pages);
        // With no font preference saved, the page's CSS uses 15px.
        assertTrue(page.contains("body { font-size: 15px; }"));
        // Image paths are rewritten onto app_domain. The share bar uses externallink markers, and
        // the copy link uses a copylink marker with the article's URL.
        assertTrue(page.contains("<img src=\"http://localhost:18089/images/welcome.png\">Start here"));
        assertTrue(page.contains("href=\"about:blank?externallink=https://twitter.com/intent/tweet?text=Welcome"));
        assertTrue(page.contains("href=\"about:blank?copylink=http://localhost:18089/guide/welcome\""));
        // The counter WebView loads the article's URL with d=app and display=counter added.
        assertEquals("http://localhost:18089/guide/welcome?d=app&display=counter", ((WebView) pages.findViewById(R.id.ib_web_wv_page_counter)).getUrl());
    }

    @Test
    public void offlineTheImagesAreStrippedAndNothingIsShared()
    {
        // Offline, the img tags are removed but the text around them is kept, there is no share
        // bar, and the counter is never loaded (its URL stays null).
        disconnect();

        PagesActivity pages = openArticle("welcome", "Welcome");

        String page = page(pages);
        assertTrue(page.contains("<p>Start here"));
        assertFalse(page.contains("<img"));
        assertFalse(page.contains("externallink="));
        assertNull(((WebView) pages.findViewById(R.id.ib_web_wv_page_counter)).getUrl());

        // After wifiOnly, reopening the article shows images again, so connectivity is checked on
        // each open.
        wifiOnly();
        assertTrue(page(openArticle("welcome", "Welcome")).contains("<img src="));
    }

    @Test
    public void theTitleIsTheDeepestSubNameThatIsNotNullAndTheButtonsFollowTheContent()
    {
        PagesActivity maps = openArticle("maps", "Maps");
        // The title comes from the maps row's deepest sub name that is not "null". Only buttons 3
        // and 4 are shown, and this page carries no share bar.
        assertEquals("Regions", title(maps));
        assertEquals("[0, 0, 1, 1]", Arrays.toString(buttons(maps)));
        assertFalse(page(maps).contains("externallink="));
    }

    @Test
    public void theDeviceLanguagesRowIsOverlaidOnTheDefaultWhereNotNull()
    {
        // The cached language "es" makes the es rows the default, and the device's en row overlays
        // them field by field wherever its value is not "null". For "a", sub1 stays Uno, sub2
        // becomes Two and the es article is kept. "b" has no en row, so Solo stands.
        cache("{" + row("0", "a", "es", "Uno", "Dos", "<p>es</p>") + ", " + row("1", "b", "es", "Solo", "null", "<p>solo</p>") + ", "
                + row("2", "a", "en", "null", "Two", "null") + "}", "es");

        PagesActivity both = openArticle("a", "A");
        assertEquals("Two", title(both));
        assertTrue(page(both).contains("<p>es</p>"));

        PagesActivity defaultOnly = openArticle("b", "B");
        assertEquals("Solo", title(defaultOnly));
    }

    @Test
    public void theButtonsShowImagesTablesVideosAndCycleTheFontSize()
    {
        PagesActivity pages = openArticle("welcome", "Welcome");

        pages.findViewById(R.id.ib_pages_bt_1).performClick();
        assertTrue(page(pages).contains("gallery.png"));
        pages.findViewById(R.id.ib_pages_bt_2).performClick();
        assertTrue(page(pages).contains("<table><tr><th>Level</th>"));
        View videos = pages.findViewById(R.id.ib_pages_bt_4);
        videos.performClick();
        // The videos button only starts the activity's shared buttonClick animation; assertSame
        // confirms it is that same instance.
        assertSame(pages.buttonClick, videos.getAnimation());

        // Starting from 15, the presses step to 17, then 19, then wrap to 13, 14, 15 and 17. Each
        // size is saved in "MyPref_Font" and written into the page's CSS.
        for (int size : new int[] {17, 19, 13, 14, 15, 17})
        {
            pages.findViewById(R.id.ib_pages_bt_5).performClick();
            assertEquals(size, prefs("MyPref_Font").getInt("saved_font_size", 0));
            assertTrue(page(pages).contains("body { font-size: " + size + "px; }"));
        }
    }

    @Test
    public void theStrategiesButtonOpensTheStrategiesPage()
    {
        PagesActivity pages = openArticle("maps", "Maps");

        // The strategies button opens WebActivity on the article's URL with display=strategies
        // added.
        pages.findViewById(R.id.ib_pages_bt_3).performClick();

        WebActivity web = next(pages, WebActivity.class);
        assertEquals("http://localhost:18089/guide/maps?d=app&display=strategies", ((WebView) web.findViewById(R.id.ib_web_wv_main)).getUrl());
    }

    @Test
    public void anArticleNotFoundOrNoCachedContentOpensTheReaderAndCloses()
    {
        // For an id not found in the content, the screen finishes itself and starts WebActivity on
        // the reader, passing the id and lang=en.
        PagesActivity missing = openArticle("missing", "Missing");
        assertTrue(missing.isFinishing());
        WebActivity reader = next(missing, WebActivity.class);
        assertEquals("http://localhost:18089/app/reader?id=missing&lang=en", ((WebView) reader.findViewById(R.id.ib_web_wv_main)).getUrl());

        // Clearing "MyPref" removes the cached content, so even a known article goes to the
        // reader. "saved_id" then holds the reader URL instead of the bare id.
        prefs("MyPref").edit().clear().apply();
        PagesActivity uncached = openArticle("welcome", "Welcome");
        assertTrue(uncached.isFinishing());
        assertEquals("http://localhost:18089/app/reader?id=welcome&lang=en", prefs("nav").getString("saved_id", null));
    }

    @Test
    public void linksInsideAnArticleOpenArticlesCopyShareAndFallBackOnError()
    {
        PagesActivity pages = openArticle("welcome", "Welcome");
        WebView view = pages.findViewById(R.id.ib_web_wv_page);

        // A navlink inside an article loads the other article in this same screen.
        click(view, "about:blank?navlink=maps&navtitle=Maps");
        assertEquals("Regions", title(pages));

        click(view, "about:blank?copylink=http://localhost:18089/guide/maps");
        ClipboardManager clipboard = (ClipboardManager) pages.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://localhost:18089/guide/maps", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied to clipboard. :)", ShadowToast.getTextOfLatestToast());
        // A copylink click copies its value and shows a toast, but the page stays on the maps
        // article. An empty value copies empty text.
        assertTrue(page(pages).contains("Three regions"));
        click(view, "about:blank?copylink=");
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String share = "https://www.facebook.com/sharer/sharer.php?u=http://localhost:18089/guide/welcome";
        // A share link goes out as a browser intent, with the link itself as the intent's data.
        click(view, "about:blank?externallink=" + share);
        Intent browser = shadowOf(pages).getNextStartedActivity();
        assertEquals(share, browser.getDataString());
        assertEquals("com.android.chrome", browser.getComponent().getPackageName());

        // A load error inside the page falls back to the bundled nointernet asset.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "http://localhost:18089/x");
        assertEquals("file:///android_asset/nointernet.html", view.getUrl());
    }
}
