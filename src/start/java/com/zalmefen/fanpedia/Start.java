package com.zalmefen.fanpedia;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, its host here, as Android would. The content server's
 * stand-in starts first; then the launcher screen is built, its content update and its ad wait run,
 * and the screen that it starts is followed into MainActivity. Each screen's content is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    /**
     * Runs the test class as a program. The exit code is 0 only when every test passed; otherwise
     * each failure's trace is printed first.
     */
    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
        {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception
    {
        ContentServer server = new ContentServer(ContentServer.ROOT, ContentServer.PORT).start();
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now queue on this executor and run only when runNext is called. This lets the
        // loop step the splash's downloads one at a time.
        ShadowPausedAsyncTask.overrideExecutor(background);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView status = splash.findViewById(R.id.ib_splash_textstatus);
        String shown = "";
        Intent next = null;
        // The splash's downloads run one at a time, then its ad wait runs on the looper's clock.
        for (int step = 0; step < 30 && next == null; step++)
        {
            boolean ran = background.runNext();
            // The clock moves 1 s only when no download was waiting. A step that ran a download
            // just runs what it posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ran ? 0 : 1000));
            if (!status.getText().toString().equals(shown))
            {
                shown = status.getText().toString();
                System.out.println("Splash: " + shown);
            }
            next = shadowOf(splash).getNextStartedActivity();
        }
        server.stop();
        System.out.println("Started: " + next);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView page = main.findViewById(R.id.ib_web_wv_main);
        System.out.println("Main menu: " + page.getUrl());
        String asset = page.getUrl().replace("file:///android_asset/", "");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(main.getAssets().open(asset))))
        {
            for (String line; (line = reader.readLine()) != null; )
            {
                if (line.contains("<a ") || line.contains("<h2>"))
                {
                    // The first replace strips tags and leaves the link's text. The second leaves
                    // the href value, or an empty string when the line has none.
                    System.out.println("  " + line.replaceAll("<[^>]+>", "") + "   " + line.replaceAll(".*href=\"([^\"]*)\".*|.*", "$1"));
                }
            }
        }
    }
}
