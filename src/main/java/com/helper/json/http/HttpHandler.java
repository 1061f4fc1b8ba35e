/*
 * Fetches a URL with a plain GET and returns the whole body as text, or null on failure.
 * makeServiceCall hands the stream to convertStreamToString, which reads it as UTF-8 and closes
 * it.
 */
package com.helper.json.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler {

    private static final String TAG = "HttpHandler";

    public HttpHandler() {
    }

    /**
     * Any exception, such as a malformed URL or an error status that makes getInputStream throw,
     * ends in null.
     */
    public String makeServiceCall(String reqUrl) {
        String response = null;
        try {
            URL url = new URL(reqUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // read the response
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            response = convertStreamToString(in);
        } catch (Exception e) {
        }
        return response;
    }

    private String convertStreamToString(InputStream is) {
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(is , "UTF-8"));
        } catch (Exception e) {
            try {
                is.close();
            } catch (IOException e1) {
                e.printStackTrace();
            }
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets '\n' back; a body "a\r\nb"
                // returns as "a\nb\n".
                stringBuilder.append(line).append('\n');
            }
        } catch (Exception e) {
            // A read error mid-stream still returns the lines read so far, not null.
            e.printStackTrace();
        }

        finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

}
