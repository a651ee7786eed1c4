/*
 * Sends blocking HTTP requests and returns the replies as JSON objects. Two static methods use
 * OkHttp against a sheet URL built from MarketManagerUtils and return null on failure.
 * makeHttpRequest uses Apache HttpClient for POST or GET, buffers the reply into text and parses
 * it. When that fails it returns a local Status/Message object instead. The stream, text, result
 * and status code of the last call are kept in static fields that every instance shares.
 */
package com.vj.android.mm;

import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * These statics are shared by all instances. makeHttpRequest resets is and json at the start
     * of each call and overwrites jObj and error as it goes.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    static JSONArray jArr = null;
    static String json = "";

    static String error = "";

    /**
     * Timeouts in milliseconds. makeHttpRequest sets both of them again on every call.
     */
    int WAIT_RESPONSE_TIMEOUT = 5000;
    int CONNECTION_TIMEOUT = 5000;

    private static final String KEY_USER_ID = "user_id";
    public static final String TAG = "TAG";

    private static Response response;
    /**
     * getDataFromWeb replaces this value, and getDataById posts to whatever value it currently
     * holds.
     */
    private static String MAIN_URL = "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec?id=YOUR_SHEET_ID&sheet=Sheet1&action=doGet";


    public JSONParser() {

    }

    /**
     * Blocking GET with OkHttp, so it must run off the main thread. It returns the parsed object,
     * or null after an IO or JSON error.
     */
    public static JSONObject getDataFromWeb() {
        try {
            // Produces gSheetUrl + "?id=" + gSheetID + "&sheet=Sheet1&action=doGet".
            MAIN_URL = MarketManagerUtils.gSheetUrl + "?id=" + MarketManagerUtils.gSheetID + "&sheet=Sheet1&action=doGet";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(MAIN_URL)
                    .build();
            response = client.newCall(request).execute();
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            Log.e(TAG, "" + e.getLocalizedMessage());
        }
        return null;
    }

    public static JSONObject getDataById(int id) {
        try {
            OkHttpClient client = new OkHttpClient();
            // Form-encoded body; for example, id 7 is sent as "user_id=7".
            RequestBody body = new FormEncodingBuilder()
                    .add(KEY_USER_ID, Integer.toString(id))
                    .build();

            Request request = new Request.Builder()
                    .url(MAIN_URL)
                    .post(body)
                    .build();

            response = client.newCall(request).execute();


            return new JSONObject(response.body().string());

        } catch (IOException | JSONException e) {
            Log.e(TAG, "" + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Sends a POST or GET request and parses the response as a JSON object.
     * A longer wait uses 15 second timeouts instead of 5 seconds.
     */
    public JSONObject makeHttpRequest(String url, String method, StringEntity strEntity, boolean longerWaitFetchItems) {
        // Both timeouts are set on every call, so a short-wait call after a long one goes back to
        // 5000 ms.
        if ((longerWaitFetchItems)) {
            CONNECTION_TIMEOUT = 15000;
            WAIT_RESPONSE_TIMEOUT = 15000;

        } else { // set it back to default
            CONNECTION_TIMEOUT = 5000;
            WAIT_RESPONSE_TIMEOUT = 5000;

        }
        is = null;
        json = "";
        try {

            // Making HTTP request
            if (method.equals("POST")) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                httpPost.setEntity(strEntity);

                try {
                    // A StringEntity can be read more than once, so logging its content here still
                    // leaves the body to be sent.
                    Log.e("API123"," " + convertStreamToString(httpPost.getEntity().getContent()));
                    Log.e("API123",httpPost.getURI().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HttpParams httpParams = httpClient.getParams();
                // The timeouts apply only on the POST path; the GET client keeps its default
                // settings.
                HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParams, WAIT_RESPONSE_TIMEOUT);
                HttpConnectionParams.setTcpNoDelay(httpParams, true);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                Log.e("API123", "" + httpResponse.getStatusLine().getStatusCode());
                // The HTTP status is stored as text and added to a parsed reply as "error_code".
                error = String.valueOf(httpResponse.getStatusLine().getStatusCode());
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
            } else if (method.equals("GET")) {
                // request method is GET
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The entity content becomes the query string. For example, "a=1&b=2" gives
                // url?a=1&b=2, and a null entity leaves the URL ending in "?".
                String paramString = strEntity != null ? convertStreamToString(strEntity.getContent()) : "";
                url += "?" + paramString;
                HttpGet httpGet = new HttpGet(url);

                HttpResponse httpResponse = httpClient.execute(httpGet);
                error = String.valueOf(httpResponse.getStatusLine().getStatusCode());
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();
            }

        } catch (SocketTimeoutException e) {
            // Every request failure is only logged, and is stays null.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // is is reset at the start of a call. After a failed request it is null and this throws.
        try {
            // Lines are read from the UTF-8 stream and joined, each followed by "\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"), 8);
            StringBuilder sBuilder = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sBuilder.append(line + "\n");
            }
            is.close();
            json = sBuilder.toString();
            Log.d("API123",json);
        } catch (Exception e) {
            // json is cleared at the start of each call, so a call that fails here parses empty
            // text.
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        // try parse the string to a JSON object
        try {
            // Only a JSON object passes this parse. A JSON array, HTML or empty text falls to the
            // catch.
            jObj = new JSONObject(json);
            jObj.put("error_code", error);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            jObj = new JSONObject();
            try {
                jObj.put("Status", "false");
                // Long-wait calls get a message suggesting fewer days; other calls get a generic
                // retry message.
                if (longerWaitFetchItems) {
                    jObj.put("Message", "Fetching data failed. Try fetching less no. of days.");
                } else {
                    jObj.put("Message", "Request failed. Please try again.");
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        // Never null: either the server's object with error_code added, or the local
        // Status/Message object.
        return jObj;

    }
    /**
     * Reads the stream to the end, joins its lines with no separator, closes it and returns the
     * text; for example, "a\nb" gives "ab".
     */
    private String convertStreamToString(InputStream s) throws Exception {
        /*
         * To convert the InputStream to String we use the
         * BufferedReader.readLine() method. We iterate until the BufferedReader
         * return null which means there's no more data to read. Each line will
         * appended to a StringBuilder and returned as String.
         */
        BufferedReader reader = new BufferedReader(new InputStreamReader(s));
        StringBuilder sb = new StringBuilder();

        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        s.close();
        return sb.toString();
    }
}
