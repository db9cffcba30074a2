/*
 * Checks how Functions reads the link markers in a URL's query: navlink, navtitle and
 * externallink. getNavlink also depends on three static BaseActivity fields (app_online,
 * app_font_size, app_domain), so the test sets all three before the assertions that use them.
 */
package com.zalmefen.fanpedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The link rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest
{
    private final Functions functions = new Functions();

    @Test
    public void navlinkIsTheIdOfflineAndAReaderOrHttpsLinkWithTheFontOnline()
    {
        // These fields are static and shared by every test in the process, so each one is set here
        // instead of relying on its default.
        BaseActivity.app_domain = "http://localhost:18089";
        BaseActivity.app_font_size = 0;
        BaseActivity.app_online = false;
        // Offline, a plain id comes back bare and a full link comes back as given, with nothing
        // appended.
        assertEquals("maps", functions.getNavlink("file:///a?navlink=maps&navtitle=Maps"));
        assertEquals("https://example.org/", functions.getNavlink("file:///a?navlink=https://example.org/"));

        BaseActivity.app_online = true;
        assertEquals("http://localhost:18089/app/reader.php?id=maps&font=15", functions.getNavlink("file:///a?navlink=maps&navtitle=Maps"));
        // Online, the expected suffix joins with "?" when the link has no query and with "&" when
        // it has one (the next line). In both cases the navtitle part is dropped.
        assertEquals("https://example.org/?font=15&d=app", functions.getNavlink("file:///a?navlink=https://example.org/&navtitle=X"));
        assertEquals("https://example.org/?p=1&font=15&d=app", functions.getNavlink("file:///a?navlink=https://example.org/?p=1"));
        // The expected links show that 19 is kept, while both 16 and 0 (above) become font=15.
        BaseActivity.app_font_size = 19;
        assertEquals("https://example.org/?font=19&d=app", functions.getNavlink("x?navlink=https://example.org/"));
        BaseActivity.app_font_size = 16;
        assertEquals("https://example.org/?font=15&d=app", functions.getNavlink("x?navlink=https://example.org/"));
    }

    @Test
    public void navtitleIsDecodedAndEmptyWithoutAnAmpersandMarker()
    {
        assertEquals("Example page", functions.getNavtitle("x?navlink=a&navtitle=Example%20page"));
        // Here "navtitle=" follows "?" rather than "&", and the expected title is empty.
        assertEquals("", functions.getNavtitle("x?navtitle=Example"));
    }

    @Test
    public void externallinkIsEverythingAfterTheMarker()
    {
        // The marker's value runs to the end of the URL, so its own "?" and "&b=2" stay in the
        // result.
        assertEquals("https://example.com/?a=1&b=2", functions.getExternallink("about:blank?externallink=https://example.com/?a=1&b=2"));
    }
}
