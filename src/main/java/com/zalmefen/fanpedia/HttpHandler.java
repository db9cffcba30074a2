package com.zalmefen.fanpedia;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import static android.content.ContentValues.TAG;

/**
 * Plain HTTP GET for the splash's content update.
 */
public class HttpHandler
{
    /**
     * Returns the body of reqUrl, or null when the request fails (no connection, an error status).
     */
    public String makeServiceCall(String reqUrl)
    {
        // Any failure, including an error status that makes getInputStream throw, is logged with
        // the URL and returns null. The caller cannot tell an unreachable server from a missing
        // file.
        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")))
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // readLine drops each line ending, so every line ends in '\n' here, including
                    // the last one even when the body had none.
                    response.append(line).append('\n');
                }
            }
            return response.toString();
        }
        catch (Exception e)
        {
            Log.e(TAG, "• HttpHandler | makeServiceCall: " + reqUrl + " | " + e);
            return null;
        }
    }
}
