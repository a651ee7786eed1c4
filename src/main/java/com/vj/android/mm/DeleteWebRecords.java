/*
 * Posts a JSON array of record identifiers to a remote delete endpoint in the background, then
 * reports the outcome on the UI thread. A caller builds PostData with an action and a list,
 * registers listeners with addListener, and then executes it. doInBackground picks the list, sends
 * it, and turns the reply into a result string. An HTTP error or any exception becomes a failure
 * message instead. onPostExecute may show a toast, and it notifies listeners with the list that
 * was sent only when the reply is exactly the JSON string "success".
 */
package com.vj.android.mm;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteWebRecords {

    public static class PostData extends AsyncTask<String, Void, String> {
        private final Context context;
        private final List list;
        /**
         * Read in onPostExecute, so listeners must be added before the task finishes to be
         * notified.
         */
        private List<DeleteRecordListener> listeners = new ArrayList<DeleteRecordListener>();
        private List guidSyncedList =null;
        String goodsName;
         boolean showToast;
         String action ;

        public PostData(Context context, List list,String action , boolean showToast){
            this.context = context;
            this.list=list;
            this.action = action;
            this.showToast = showToast;

        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                // The action "main" loads the ids from MarketManagerUtils.getDeletedRecordIds; any
                // other action uses the list from the constructor. A null action throws inside the
                // try and ends as the failure message.
                if(action.equals("main")) {
                    guidSyncedList = MarketManagerUtils.getDeletedRecordIds(context);
                }else{
                    guidSyncedList = list;
                }
                URL url = new URL("https://records.example/api/MobileData/DeleteRecords");
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("data",new JSONArray(guidSyncedList));

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                // Both connecting and reading give up after 10 seconds, which lands in the catch
                // below.
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                try {
                    // Only the bare array text, such as ["a","b"], is written as the body; the
                    // "data" wrapper object is never sent.
                    writer.write(String.valueOf(postDataParams.getJSONArray("data")));
                    writer.flush();
                } finally {
                    writer.close();
                }
                os.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";
                    try {
                        // The loop breaks after the first line, so only the first line of the
                        // reply becomes the result.
                        while((line = in.readLine()) != null) {
                            sb.append(line);
                            break;
                        }
                    } finally {
                        in.close();
                    }
                    result = sb.toString();
                }else{
                    result="Sync Failed! Please check internet connection.";
                }
                } finally {
                    conn.disconnect();
                }
            }
            catch(Exception e){
                // Any exception, including a JSON or I/O failure, produces this message, so
                // onPostExecute never receives null from this method.
                result="Sync Failed. Please check internet connection.";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if(showToast) {
                // The toast uses a case-insensitive substring test for "success", and both failure
                // messages lack that word.
                if (!result.toLowerCase().contains("success")) {
                    Toast.makeText(context, "Sync Failed.", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(context, "Sync successful.", Toast.LENGTH_LONG).show();
                }
            }
            // Stricter than the toast test: the whole reply must equal "success" in quotes, in any
            // letter case, before listeners get the list that was sent.
            if(result.toLowerCase().equals("\"success\""))
            {
                    for (DeleteRecordListener listener : listeners) {
                        listener.NotifyRecordDelete(guidSyncedList);
                    }

            }

        }

        public void addListener(DeleteRecordListener listener)
        {
            listeners.add(listener);
        }

        /**
         * Builds key=value pairs joined by '&', each URL-encoded as UTF-8, in the JSONObject's key
         * order; for example {"a":"x y"} gives a=x+y.
         */
        public static String getPostDataString(JSONObject params) throws Exception {

            StringBuilder result = new StringBuilder();
            boolean first = true;

            Iterator<String> itr = params.keys();

            while(itr.hasNext()){

                String key= itr.next();
                Object value = params.get(key);

                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
            return result.toString();
        }
    }
}
