/*
 * Talks to a backend over HTTP through two background tasks. GetData pulls records from
 * JSONParser.getDataFromWeb and folds every row into one DataModel: goods, weights, APMC names,
 * broker names per firm, farmer fields and other settings. It then hands that model to each
 * registered Listener on the UI thread. PostData builds a JSON batch for one of three actions,
 * POSTs it, and notifies each PostListener with the GUIDs it sent when the reply is the quoted
 * string "success". Keys holds the JSON field names the fetch reads, and a listener added after a
 * task finishes is never called.
 */
package com.vj.android.mm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSheetUtility {




    /**
     * Field names of each object in the records array. The per-firm broker columns are not listed
     * here because their names are built from the Firm_Name values.
     */
    public class Keys {

        public static final String KEY_RECORDS = "records";
        public static final String KEY_GOODSNAME = "Goods_Name";
        public static final String KEY_GOODSWEIGHT = "Kg/Bag";
        public static final String KEY_APMC_Name = "APMC_Name";
        public static final String KEY_Firm_Name = "Firm_Name";
        public static final String KEY_Broker_Name = "Broker_Name";
        public static final String KEY_APMC_Time = "APMC_Time";
        public static final String KEY_Avg_Setting = "Avg_Setting";
        public static final String KEY_Grade_Label = "Grade_Label";
        public static final String KEY_Mobile_No = "Mobile_No";
        public static final String KEY_Farmer_Setting = "Farmer_Settings";
        public static final String KEY_FarmerName = "Farmer_Name";
        public static final String KEY_FarmerPlace = "Farmer_Place";
        public static final String KEY_FarmerContactNo = "Farmer_Contact_No";
        public static final String KEY_Purchase_Settings = "Purchase_Settings";
    }

    /**
     * jIndex is a field reused as the loop cursor for both passes, so it must be reset between
     * them. dataList starts as an empty DataModel and is replaced only after every row has parsed,
     * so listeners get that empty model on null, empty or malformed input.
     */
    public static class GetData extends AsyncTask<Void,Void,Void>{
        private final Context context;
        DataModel dataList = new DataModel();
        int jIndex;
        private List<Listener> listeners = new ArrayList<>();

        boolean showToast = false;
        public GetData(Context context, boolean showToast){
            this.context=context;
            this.showToast=showToast;

        }


        @Override
        protected Void doInBackground(Void... voids) {

            // Runs off the UI thread. A null or empty result skips all parsing and leaves dataList
            // unchanged.
            JSONObject json = JSONParser.getDataFromWeb();
            try {

                if (json != null) {
                    if (json.length() > 0) {

                        JSONArray jArray = json.getJSONArray(Keys.KEY_RECORDS);

                        int length = jArray.length();

                        if (length > 0) {

                            // First pass: each non-blank Firm_Name becomes a key, so repeats
                            // across rows collapse to one entry. LinkedHashMap keeps first-seen
                            // order. The list values are never filled; only the keys are used
                            // below.
                            Map<String,List<String>> brokerArrayMap = new LinkedHashMap<String, List<String>>();
                            while(jIndex<length)
                            {
                                JSONObject jsonObject = jArray.getJSONObject(jIndex);


                                // getString throws JSONException when a row lacks the column,
                                // which aborts the whole fetch through the outer catch.
                                String  firmNameString = jsonObject.getString(Keys.KEY_Firm_Name);
                                if(firmNameString!=null&&!firmNameString.trim().equals(""))
                                {
                                    brokerArrayMap.put(firmNameString,new ArrayList<String>());
                                }
                                ++jIndex;
                            }

                            // Reset the shared cursor; without it the second loop would start at
                            // length and never run.
                            jIndex = 0;

                            // Every row feeds this same instance, so how a repeated setter call
                            // treats earlier values is up to DataModel.
                            DataModel instance = new DataModel();
                            instance.CreateInstances();

                            while (jIndex < length) {


                                JSONObject jsonObject = jArray.getJSONObject(jIndex);
                                String goodsName = jsonObject.getString(Keys.KEY_GOODSNAME);
                                String GoodsWeight = jsonObject.getString(Keys.KEY_GOODSWEIGHT);
                                String APMCName = jsonObject.getString(Keys.KEY_APMC_Name);
                                String FirmName = jsonObject.getString(Keys.KEY_Firm_Name);
                                String APMCTime = jsonObject.getString(Keys.KEY_APMC_Time);
                                String AvgSetting = jsonObject.getString(Keys.KEY_Avg_Setting);
                                String GradeLabel = jsonObject.getString(Keys.KEY_Grade_Label);
                                String MobileNo = jsonObject.getString(Keys.KEY_Mobile_No);
                                // All nine base columns are read before any setter runs, so a row
                                // missing one of them throws before this row touches the instance.
                                String PurchaseSettings = jsonObject.getString(Keys.KEY_Purchase_Settings);

                                {
                                    // Blank cells are skipped rather than stored, so short columns
                                    // in the sheet add no empty entries.
                                    if(!PurchaseSettings.trim().isEmpty())
                                    {
                                        instance.setPurchaseSettings(PurchaseSettings);
                                    }

                                    if(!goodsName.trim().isEmpty())
                                    {
                                        instance.setGoodsName(goodsName);
                                    }

                                    if(!GoodsWeight.trim().isEmpty())
                                    {
                                        instance.setWeight(GoodsWeight);
                                    }

                                    if(!APMCName.trim().isEmpty())
                                    {
                                        instance.setAPMCName(APMCName);
                                    }
                                    // Each firm has its own column holding its broker names
                                    for(String brokerFirm : brokerArrayMap.keySet())
                                    {
                                        // The broker column is named after the firm with spaces
                                        // replaced by underscores, e.g. firm "Firm A" reads column
                                        // "Firm_A". A row without that column throws and aborts
                                        // the fetch.
                                        String brokerName = jsonObject.getString(brokerFirm.replaceAll(" ","_"));
                                        if(!brokerName.trim().isEmpty())
                                        {
                                            instance.setBrokerNameFirmWise(brokerFirm,brokerName);
                                        }
                                    }

                                    if(!APMCTime.trim().isEmpty())
                                    {
                                        instance.setApmcTime(APMCTime);
                                    }

                                    if(!AvgSetting.trim().isEmpty())
                                    {
                                        instance.setAvgSetting(AvgSetting);
                                    }

                                    if(!GradeLabel.trim().isEmpty())
                                    {
                                        instance.setGradeLabel(GradeLabel);
                                    }

                                    if(!MobileNo.trim().isEmpty())
                                    {
                                        instance.setMobileNo(MobileNo);
                                    }

                                    // Farmer columns are optional: a missing one is swallowed here
                                    // so the row still loads. The farmer setters after the failing
                                    // read are skipped for that row.
                                    try{
                                        String farmerSetting = jsonObject.getString(Keys.KEY_Farmer_Setting);
                                        String farmerName = jsonObject.getString(Keys.KEY_FarmerName);
                                        String farmerPlace = jsonObject.getString(Keys.KEY_FarmerPlace);
                                        String farmerContactNo = jsonObject.getString(Keys.KEY_FarmerContactNo);

                                        if(!farmerSetting.trim().isEmpty())
                                        {
                                            instance.setFarmerSetting(farmerSetting);
                                        }
                                        // Unlike the other fields, farmer name, place and contact
                                        // number are stored even when blank.
                                        instance.setFarmerName(farmerName);
                                        instance.setFarmerPlace(farmerPlace);
                                        instance.setFarmerContactNo(farmerContactNo);
                                    }
                                    catch (Exception e)
                                    {
                                        //farmer setting not found.
                                    }

                                }

                                jIndex++;
                            }
                            // Published only after the loop completes; an exception mid-loop
                            // leaves dataList as the empty model.
                            dataList = instance;
                        }
                        return null;
                    }// if output successful

                }
            }
            catch (JSONException e) {
            }
            return null;

        }

        public void addListener(Listener toAdd) {
            listeners.add(toAdd);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground. Every registered listener gets the same
            // DataModel plus the toast flag given to the constructor.
            super.onPostExecute(aVoid);
            for (Listener temp : listeners) {
                temp.Notify(dataList,showToast);

            }
        }


    }

    /**
     * list holds ExportDataModel items for "exportreports" and DataModel items for any action
     * other than "nodata"; for "nodata" it is not read. guidSyncedList records the export GUIDs in
     * this batch and is what listeners receive on success.
     */
    public static class PostData extends AsyncTask<String, Void, String> {

        private final Context context;
        private final List list;
        String action;
        String goodsName;
        boolean showToast = false;
        private List guidSyncedList = null;
        private List<PostListener> listeners = new ArrayList<>();
        public PostData(Context context, List list,String action,boolean showToast){
            this.context=context;
            this.list=list;
            this.action=action;
            this.showToast=showToast;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            // Every path that does not reach a 200 reply leaves a failure string, which never
            // matches the success literal checked in onPostExecute.
            String result = "Sync Failed! Please check internet connection.";

            HttpURLConnection conn = null;
            try {
                // Recreated on each run so the GUIDs handed to listeners are exactly those of this
                // batch.
                guidSyncedList = new ArrayList();


                URL url = new URL("https://mm.onscreen.co.in/api/MobileData");

                JSONObject param = new JSONObject();

                // id comes from process-wide settings and action from the constructor. param is
                // logged below, and its data key is added only when the array is non-empty.
                param.put("id", MarketManagerUtils.gSheetID);
                param.put("action",action);

                JSONArray jsonArray = new JSONArray();
                if(action.equals("exportreports")){
                    for(int i=0;i<list.size();i++){

                        ExportDataModel model = (ExportDataModel)list.get(i);

                        //Multiple Rate Export..
                        if(model.getMultipleEntryRecordId()!=null){

                            // A multi-entry record stores parallel comma-separated lists of rates,
                            // grades, loose weights and child ids, and the rate list sets the
                            // count. A shorter grade, weight or id list throws
                            // ArrayIndexOutOfBoundsException, and the whole sync fails through the
                            // outer catch. split drops trailing empty pieces, so "100,200," counts
                            // as two.
                            int length = model.getRateList().split(",").length;

                            String rates[] = model.getRateList().split(",");
                            String grades[] = model.getGradeList().split(",");
                            String qualities[] = model.getLooseWtList().split(",");
                            String multipleRates = model.getMultipleEntryRecordId();
                            String ids[] = multipleRates.split(",");

                            // Entries are appended last to first, so the array holds them in
                            // reverse of the list order.
                            for(int j=length-1;j>=0;j--){

                                JSONObject data = new JSONObject();



                                // Each split entry carries its own child id, and
                                // MultiWtEntryRecordId ties it back to the parent GUID.
                                data.put("Id",ids[j]);
                                data.put("MultiWtEntryRecordId",model.getGUID());
                                data.put("Rate",rates[j]);
                                data.put("Grade", grades[j]);
                                data.put("LooseWeight",qualities[j]);
                                // Loose weight divided by 100 gives quintals, and rate times
                                // quintals gives the amount. For example, weight "150" and rate
                                // "2500" give TotalQuintal 1.5 and Amount 3750.0. A non-numeric
                                // piece throws NumberFormatException and fails the sync.
                                Double Qty = Double.parseDouble(qualities[j])/100.0;
                                data.put("TotalQuintal",Qty);
                                Double Total = Double.parseDouble(rates[j])*Qty;
                                data.put("Amount",Total);
                                fillExportJsonData(data,model);
                                jsonArray.put(data);



                            }

                        }else{

                            JSONObject data = new JSONObject();



                            // A single-entry record already carries its computed total and amount,
                            // so they are copied as they are.
                            data.put("Id",model.getGUID());
                            data.put("Rate",model.getRate());
                            data.put("Grade",model.getGrade());
                            data.put("LooseWeight",model.getWeight());
                            data.put("TotalQuintal",model.getTotal());
                            data.put("Amount",model.getAmount());
                            fillExportJsonData(data,model);
                            jsonArray.put(data);

                        }

                        // One GUID per model, even when the model expanded into several JSON rows.
                        guidSyncedList.add(((ExportDataModel) list.get(i)).getGUID());
                    }
                }
                else if(action.equals("nodata")){
                    // The APMC date is parsed with the "EEE, MMM dd, yyyy" pattern and reformatted
                    // as "dd-MMM-yyyy". Both formatters use the default locale, so day and month
                    // names must match it. If parsing fails, date1 stays null, format throws, and
                    // the outer catch reports a failed sync.
                    String date = MarketManagerUtils.getAPMCCurrentDate();
                    SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM dd, yyyy");
                    Date date1 = null;
                    try {
                        date1 = formatter.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat newFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    String finalString = newFormat.format(date1);
                    param.put("recordDate",finalString);
                    param.put("customerid",MarketManagerUtils.customerId);
                }

                else{
                    // Any other action sends only the goods name and weight of each DataModel.
                    for(int i=0;i<list.size();i++)
                    {
                        JSONObject data = new JSONObject();

                        data.put("goodsName",((DataModel)list.get(i)).getGoodsName());
                        data.put("weight",((DataModel)list.get(i)).getWeight());

                        jsonArray.put(data);
                    }
                }
                // An empty array, as for "nodata" or an empty list, leaves the data key out of
                // param.
                if(jsonArray.length()!=0)
                param.put("data",jsonArray);
                Log.e("params",param.toString());

                conn = (HttpURLConnection) url.openConnection();
                // Ten-second connect and read timeouts; a timeout throws and is reported as a
                // failed sync.
                conn.setReadTimeout(10000 /*milliseconds*/);
                conn.setConnectTimeout(10000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Set the content type of the request as JSON
                conn.setRequestProperty("Content-Type", "application/json");
                // Send the request data

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                // The body written is the record array itself, so for "nodata" it is "[]".
                writer.write(jsonArray.toString());

                writer.flush();
                writer.close();
                os.close();


                // Only HTTP 200 counts as a reply; any other status yields the failure text.
                int responseCode = conn.getResponseCode();   // TO Check for 200
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    // Only the first line of the reply is kept. A success reply must be the JSON
                    // string "success", quotes included, to pass the check in onPostExecute.
                    String rep = in.readLine();
                    if (rep != null) {
                        sb.append(rep);
                    }
                    in.close();
                    result = sb.toString();

                } else {
                    result = "Sync Failed! Please check internet connection.";

                }

            } catch (Exception e) {
                result = "Sync Failed. Please check internet connection";

            } finally {
                // Runs in every outcome, including exceptions, so the connection is always
                // released.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return result;
        }

        /**
         * Fields shared by both export shapes. They combine per-record values from the model with
         * the process-wide user, device and manual-entry settings in MarketManagerUtils.
         */
        private void fillExportJsonData(JSONObject data,ExportDataModel model) throws JSONException {


            data.put("BrokerId",model.getBrokerId());
            data.put("Date",model.getDate());
            data.put("FirmId",model.getFrimName());
            data.put("GoodsId",model.getGoodsId());
            data.put("GoodsNameWeight",model.getGoodsNameWeight());
            data.put("BagNumbers",model.getQuality());
            data.put("ReciptNo",model.getReceipt());
            data.put("Time",model.getTime());
            data.put("TranscationType",model.getTransactionType());
            data.put("UserId",MarketManagerUtils.UserId);
            data.put("FarmerId",model.getFarmerId());
            data.put("DynamicBrokerage",model.getBrokerage());
            data.put("MobileId",MarketManagerUtils.EnteredBy);
            data.put("ManualBrokerEntrySettings",MarketManagerUtils.ManualBrokerEntrySettings);
            data.put("ManualGoodsWeightEntrySettings",MarketManagerUtils.ManualGoodsWeightEntrySettings);
            data.put("Place",model.getPlace());
            data.put("PhoneNumber",model.getMobileNo());
            data.put("IsConverted",model.getIsConverted());
            data.put("IsFarmerRecord",model.getIsFarmer());
            data.put("NewBrokerName",model.getNewBrokerName());
            data.put("BrokerForFarmer",model.getBrokerForFarmer());

        }

        /**
         * The success test lowercases the reply, so a quoted "SUCCESS" also passes. Listeners are
         * called only on success and get the GUID list, which stays empty for non-export actions.
         */
        @Override
        protected void onPostExecute(String result) {

            if (showToast) {
                // result is never null, because doInBackground always returns a string. This toast
                // check compares against success wrapped in double quotes.
                if (!result.toLowerCase().equals("\"success\"")) {
                    Toast.makeText(context, "Sync failed.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Sync successful.", Toast.LENGTH_LONG).show();
                }
            }
            if(result.toLowerCase().equals("\"success\""))
            {
                for (PostListener temp : listeners) {
                    temp.Notify(guidSyncedList);
                }
            }

        }

        public void addListener(PostListener toAdd) {
            listeners.add(toAdd);
        }

        /**
         * Builds key=value pairs joined by "&" in the order keys() returns them. Each key and
         * value is URL-encoded as UTF-8, so {"id":"a b","action":"x"} gives "id=a+b&action=x".
         * Values go through toString, so a nested object is encoded as its JSON text.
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
