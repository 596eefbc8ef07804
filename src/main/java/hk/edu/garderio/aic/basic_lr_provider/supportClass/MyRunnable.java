package hk.edu.garderio.aic.basic_lr_provider.supportClass;

import android.content.ContentValues;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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

}
