/*
 * Runs SplashActivity as the app does, with its AsyncTasks queued on a PausedExecutorService so
 * the test decides when each download runs. The main looper is idled to deliver what the downloads
 * post. Static splash state and the executor override are reset around each test because they are
 * static and outlive any one activity. The content server is started only in tests that need a
 * reachable server; without it, downloads fail. Results land in "MyPref" under saved_json,
 * saved_json_config and saved_json_language.
 */
package com.zalmefen.fanpedia;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import contentserver.ContentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launch and the content update, through SplashActivity as the app runs it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
    private static final Path CONTENT = ContentServer.ROOT.resolve("json/v1/content");

    private final PausedExecutorService background = new PausedExecutorService();
    private ContentServer server;
    private SharedPreferences cache;

    @Before
    public void newProcess()
    {
        // Queues the splash's AsyncTasks instead of running them. The first-try flag and ad_tries
        // are static, so they are reset here rather than carried over from an earlier test.
        ShadowPausedAsyncTask.overrideExecutor(background);
        SplashActivity.JsonDownload_First_Try = true;
        ReflectionHelpers.setStaticField(SplashActivity.class, "ad_tries", 0);
        cache = Screens.prefs("MyPref");
    }

    @After
    public void stopServer()
    {
        if (server != null)
        {
            server.stop();
        }
        // Passing null restores the default executor, so tasks in later tests are not left waiting
        // in this queue.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Runs the splash's downloads, and what they post, until none is left; returns how many ran. */
    private int runDownloads()
    {
        int count = 0;
        int ran;
        do
        {
            // Idling first delivers posts from finished downloads, which can start further tasks.
            // runAll then runs whatever is queued, and the loop repeats while anything ran. The
            // returned total is, for example, 4 in the failed-download test.
            shadowOf(Looper.getMainLooper()).idle();
            ran = background.runAll();
            count += ran;
        } while (ran > 0);
        return count;
    }

    /** Launches the splash and runs its downloads, its ad wait, then what that wait started. */
    private SplashActivity launchAndWait()
    {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runDownloads();
        // Twelve seconds of looper time covers the ad wait, after which the next screen is
        // started. The second runDownloads runs any tasks started along the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        runDownloads();
        return splash;
    }

    private void cacheContent()
    {
        // Stores a placeholder body together with the same config value a first run saves (see the
        // first-run test). A reachable server then finds the config unchanged and keeps the cache.
        cache.edit().putString("saved_json", "cached").putString("saved_json_config", "2026-08-01").apply();
    }

    @Test
    public void firstRunDownloadsTheContentThenOpensTheMenu() throws Exception
    {
        server = new ContentServer(ContentServer.ROOT, ContentServer.PORT).start();

        Intent next = shadowOf(launchAndWait()).getNextStartedActivity();

        // A first run stores the whole app.json, the config value and the device language "en".
        assertEquals(Files.readString(CONTENT.resolve("app.json")), cache.getString("saved_json", null));
        assertEquals("2026-08-01", cache.getString("saved_json_config", null));
        assertEquals("en", cache.getString("saved_json_language", null));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("file:///android_asset/index.html", ((WebView) main.findViewById(R.id.ib_web_wv_main)).getUrl());
    }

    @Test
    public void cachedContentIsKeptWhenTheServerIsUnreachableOrItsDateUnchanged() throws Exception
    {
        cacheContent();

        // With no server, the cached content is kept and the menu still opens. Launching again
        // with the server running also keeps "cached", because the config value matches.
        Intent next = shadowOf(launchAndWait()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        server = new ContentServer(ContentServer.ROOT, ContentServer.PORT).start();
        launchAndWait();

        assertEquals("cached", cache.getString("saved_json", null));
    }

    @Test
    public void aFailedDownloadWithNothingCachedRetriesOnceThenAsksAndTryAgainFetches() throws Exception
    {
        // The temporary root serves app_config.json but not app.json, so the app.json request
        // fails and HttpHandler returns null for it.
        Path root = Files.createTempDirectory("content");
        Path served = Files.createDirectories(root.resolve("json/v1/content"));
        Files.copy(CONTENT.resolve("app_config.json"), served.resolve("app_config.json"));
        server = new ContentServer(root, ContentServer.PORT).start();

        Robolectric.buildActivity(SplashActivity.class).setup();

        // app_config.json and app.json, then the same two once more, silently
        assertEquals(4, runDownloads());
        // Two rounds of attempts show a single dialog, and nothing is cached.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Required", shadowOf(alert).getTitle());
        assertNull(cache.getString("saved_json", null));

        // app.json is made available before Try again is pressed, so the refetch succeeds: two
        // downloads, config and content.
        Files.copy(CONTENT.resolve("app.json"), served.resolve("app.json"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(2, runDownloads());
        assertEquals(Files.readString(served.resolve("app.json")), cache.getString("saved_json", null));
    }

    @Test
    public void withNoNetworkTheDialogShowsInsteadOfTheMenuAndTryAgainOnceConnectedOpensIt() throws Exception
    {
        cacheContent();
        // The content is cached but there is no network, so the dialog is shown and the menu never
        // starts.
        Screens.disconnect();

        SplashActivity splash = launchAndWait();

        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Try again!", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // The server and Wi-Fi are brought up before the button is pressed; pressing it reruns the
        // checks and the menu opens.
        server = new ContentServer(ContentServer.ROOT, ContentServer.PORT).start();
        Screens.wifiOnly();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runDownloads();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
