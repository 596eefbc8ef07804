package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.content.ContentValues;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;

public abstract class MyRunnable implements Runnable{
    /**
     * Check if the http response match a value
     *
     * @param responseCode response code
     * @return true if response code is 200 or 201
     */
    protected boolean handleResponseCode(int responseCode) {
        Log.i("Response Code", Integer.toString(responseCode));

        return responseCode == 200 || responseCode == 201;
    }

    /**
     * Generate the query for http post
     * @param values values in contentValues
     * @return query in String
     * @throws UnsupportedEncodingException utf-8 is used
     */
    protected String getQuery(ContentValues values) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (String key : values.keySet())
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(values.get(key).toString(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Sends a GET, or a form POST when postValues is given, and returns the body of the reply.
     *
     * @throws IOException when the server cannot be reached or answers with another code
     * @throws GeneralSecurityException when TLS cannot be set up below API 21
     */
    protected String request(String urlString, ContentValues postValues) throws IOException, GeneralSecurityException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(urlString).openConnection();
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("charset", "UTF-8");
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(30000);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            connection.setSSLSocketFactory(new TLSSocketFactory());
        }
        if (postValues != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (DataOutputStream writer = new DataOutputStream(connection.getOutputStream())) {
                writer.write(getQuery(postValues).getBytes("UTF-8"));
            }
        }
        if (!handleResponseCode(connection.getResponseCode())) {
            throw new IOException("Response code " + connection.getResponseCode());
        }
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        }
        return content.toString();
    }
}
