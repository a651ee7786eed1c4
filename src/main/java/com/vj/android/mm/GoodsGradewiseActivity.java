/*
 * Shows a grade-wise average-rate report for one firm, using the goods, date range and
 * purchase/auction mode held in MarketManagerUtils statics. Choosing a firm in the spinner, or
 * pulling to refresh, starts a FetchData task. FetchData posts a JSON request through JSONParser
 * on a background thread. On the UI thread it then rebuilds two tables: a per-grade summary in
 * tableAvgRate and a per-broker detail list in tablePurchaseAvgRate. The detail rows stay in jArr,
 * so the search and show-all buttons can rebuild or filter the detail table without another
 * request.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsGradewiseActivity extends Activity {

    /**
     * Endpoint that FetchData posts the report parameters to.
     */
    String URL = "https://api.market.example/api/Reports/GetGoodsGradeWiseAverageRateReport";
    TextView lblGoodsName, plsWait, lblReportFrom, lblHeading;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Detail rows from the last successful response. It stays null until a fetch succeeds, so
     * showAllRecords and the search button leave the table alone before then.
     */
    JSONArray jArr;
    Spinner spinner;
    JSONParser jsonParser = new JSONParser();
    final String KEY = "YOUR_API_KEY";
    private Context mContext;
    /**
     * Holds only the most recently started task, which is the one onBackPressed cancels. Earlier
     * tasks still running are not tracked, and each one rebuilds the tables when it finishes.
     */
    FetchData fetchData;
    private EditText editSearch;
    private Button btnShowAll, btnShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MarketManagerUtils.welcomeMsgShown = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_gradewise);
        mContext = getApplicationContext();
        lblGoodsName = (TextView)findViewById(R.id.lblGoodsName);
        lblGoodsName.setText(MarketManagerUtils.SelectedGoods);
        plsWait = (TextView)findViewById(R.id.plswait);
        lblReportFrom = (TextView)findViewById(R.id.lblReportFrom);
        // Shown as "Report from <FromDate> to <ToDate>", using the same two statics that every
        // fetch sends.
        lblReportFrom.setText("Report from " + MarketManagerUtils.FromDate + " to " + MarketManagerUtils.ToDate);
        lblHeading = (TextView)findViewById(R.id.lblHeading);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reloads the report; onPostExecute stops the refresh indicator.
                        if (spinner == null || spinner.getSelectedItem() == null) {
                            // With no firm selected there is nothing to request. The indicator is
                            // stopped here, because no onPostExecute will run to stop it.
                            swipeRefresh.setRefreshing(false);
                            return;
                        }
                        // The search box is cleared because onPostExecute rebuilds the detail
                        // table unfiltered, so leftover text would no longer match what is shown.
                        editSearch.setText("");
                        fetchData = new FetchData(GoodsGradewiseActivity.this);
                        // Arguments go as from-date then to-date; doInBackground reads params[0]
                        // as the from date and params[1] as the to date.
                        fetchData.execute(MarketManagerUtils.FromDate, MarketManagerUtils.ToDate);
                    }
                }
        );
        if (MarketManagerUtils.isAuction) {
            lblHeading.setText("Auction Average Rate Gradewise Report for");
        } else {
            lblHeading.setText("Purchase Average Rate Gradewise Report for");
        }
        // The spinner is only looked up and wired when a firm list exists. Otherwise the field
        // stays null, no selection ever starts a fetch, and pull-to-refresh returns early.
        if (MarketManagerUtils.Firms != null) {
            spinner = findViewById(R.id.spinnerFirms);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this,
                    android.R.layout.simple_spinner_item,
                    MarketManagerUtils.Firms);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Each selection, including the first one the spinner reports after its adapter is
                // set, shows the wait label and starts a fresh fetch for that firm.
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Made visible here and hidden again only at the end of onPostExecute.
                    plsWait.setVisibility(View.VISIBLE);
                    parent.getItemAtPosition(pos);
                    fetchData = new FetchData(GoodsGradewiseActivity.this);
                    fetchData.execute(MarketManagerUtils.FromDate, MarketManagerUtils.ToDate);
                }
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
        }
        editSearch = findViewById(R.id.editSearch);
        btnShowAll = findViewById(R.id.btnShowAll);
        btnShow = findViewById(R.id.btnShow);
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full detail table is rebuilt first, so each search filters every row and not
                // only those left by an earlier search.
                showAllRecords();
                String text = editSearch.getText().toString();
                TableLayout tbl = findViewById(R.id.tablePurchaseAvgRate);
                // The header row has no tag, so it is never removed. When a row is removed, the
                // next row moves into index i, and i-- makes the loop check that index again.
                // Example: with rows at 1, 2 and 3, removing row 1 moves row 2 to index 1, which
                // is checked next.
                for (int i = 0; i < tbl.getChildCount(); ++i) {
                    View view = tbl.getChildAt(i);
                    if (view instanceof TableRow) {
                        // Rows whose tag does not contain the search text are removed
                        if (view.getTag() != null) {
                            String rowTag = view.getTag().toString();
                            // Case-insensitive substring match against the "broker grade user"
                            // tag. An empty search matches every tag, so nothing is removed.
                            if (!rowTag.toLowerCase().contains(text.toLowerCase())) {
                                tbl.removeView(view);
                                i--;
                            }
                        }
                    }
                }
                try {
                    // Any failure hiding the keyboard is ignored, so the filtered table stays as
                    // built.
                    MarketManagerUtils.hideSoftKeyboard(GoodsGradewiseActivity.this);
                } catch (Exception e) {}
            }
        });
        btnShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllRecords();
            }
        });
    }

    /**
     * Rebuilds the detail table from the cached rows: clear it, add the header row, then add every
     * row of jArr.
     */
    private void showAllRecords() {
        if (jArr != null) {
            TableLayout tbl = findViewById(R.id.tablePurchaseAvgRate);
            tbl.removeAllViews();
            addFullPurchaseHeaders();
            addFullPurchaseData(jArr);
        }
    }

    /**
     * Builds one table cell. Each cell gets a fixed id per column, repeated in every row, so the
     * id does not pick out a single cell. A fixed width is set only when the text is exactly "#"
     * or "Firm". The weight becomes the cell's share of the row through MarketManagerUtils.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor, float weight) {
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(title);
        tv.setTextSize(12);
        tv.setTextColor(color);
        tv.setPadding(2, 2, 2, 2);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        if (title.equals("#")) {
            tv.setWidth(10);
        }
        if (title.equals("Firm")) {
            tv.setWidth(20);
        }
        tv.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(weight));
        return tv;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling the AsyncTask keeps its onPostExecute from running, so a late response does
        // not rebuild the tables of a finishing screen.
        if (fetchData != null) {
            fetchData.cancel(true);
        }
    }

    /**
     * Clears the summary table and adds its header row. The column set and weights mirror the
     * cells that addPurchaseData adds, including the owner-only User column.
     */
    public void addHeaders() {
        TableLayout tbl = findViewById(R.id.tableAvgRate);
        tbl.removeAllViews();
        TableRow row = new TableRow(this);
        row.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
        row.addView(getTextView(0, "#", Color.WHITE, Typeface.BOLD, Color.BLUE, .06f));
        row.addView(getTextView(0, "Grade", Color.WHITE, Typeface.BOLD, Color.BLUE, .15f));
        row.addView(getTextView(0, "Avg.Rate", Color.WHITE, Typeface.BOLD, Color.BLUE, .35f));
        row.addView(getTextView(0, "Quintal", Color.WHITE, Typeface.BOLD, Color.BLUE, .25f));
        row.addView(getTextView(0, "Bags", Color.WHITE, Typeface.BOLD, Color.BLUE, .14f));
        // IsOwner is compared as the text "true", so any other value, such as "True", hides the
        // User column.
        if (MarketManagerUtils.IsOwner.equals("true")) {
            row.addView(getTextView(0, "User", Color.WHITE, Typeface.BOLD, Color.BLUE, .14f));
        }
        tbl.addView(row, MarketManagerUtils.getTblLayoutParams());
    }
    /**
     * Clears the detail table and adds its header row. It must run before addFullPurchaseData,
     * which only appends rows. The weights .06, .44, .20, .2 and .1 add up to 1 before the
     * owner-only column.
     */
    public void addFullPurchaseHeaders() {
        TableLayout tbl = findViewById(R.id.tablePurchaseAvgRate);
        tbl.removeAllViews();
        TableRow row = new TableRow(this);
        row.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
        row.addView(getTextView(0, "#", Color.WHITE, Typeface.BOLD, Color.BLUE, .06f));
        row.addView(getTextView(0, "Broker", Color.WHITE, Typeface.BOLD, Color.BLUE, .44f));
        row.addView(getTextView(0, "Quintal", Color.WHITE, Typeface.BOLD, Color.BLUE, .20f));
        row.addView(getTextView(0, "Rate", Color.WHITE, Typeface.BOLD, Color.BLUE, .2f));
        row.addView(getTextView(0, "Grade", Color.WHITE, Typeface.BOLD, Color.BLUE, .1f));
        if (MarketManagerUtils.IsOwner.equals("true")) {
            row.addView(getTextView(0, "User", Color.WHITE, Typeface.BOLD, Color.BLUE, .1f));
        }
        tbl.addView(row, MarketManagerUtils.getTblLayoutParams());
    }
    /**
     * Appends one numbered row per object, starting at 1, without clearing the table. getString
     * throws JSONException when a key is missing; the method then returns and keeps the rows
     * already added.
     */
    public void addFullPurchaseData(JSONArray jsonArr) {
        int cnt = jsonArr.length();
        if (cnt > 0) {
            TableLayout tbl = findViewById(R.id.tablePurchaseAvgRate);
            for (int i = 0; i < cnt; i++) {
                try {
                    JSONObject jsonObject = (JSONObject) jsonArr.get(i);
                    String broker = jsonObject.getString("Broker") == "null" ? "-" : jsonObject.getString("Broker");
                    String rate = jsonObject.getString("Rate") == "null" ? "-" : jsonObject.getString("Rate");
                    String quintal = jsonObject.getString("Quintal") == "null" ? "-" : jsonObject.getString("Quintal");
                    String grade = jsonObject.getString("Grade") == "null" ? "-" : jsonObject.getString("Grade");
                    String mobileUser = jsonObject.getString("MobileUser") == "null" ? "-" : jsonObject.getString("MobileUser");
                    TableRow row = new TableRow(this);
                    row.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
                    // Cells are added in header order (number, broker, quintal, rate, grade,
                    // user), not in the order the keys were read.
                    row.addView(getTextView(1, String.valueOf(i + 1), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), .06f));
                    row.addView(getTextView(1, broker, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), .44f));
                    row.addView(getTextView(2, quintal, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), .2f));
                    row.addView(getTextView(3, rate, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), .2f));
                    row.addView(getTextView(4, grade, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), .1f));
                    if (MarketManagerUtils.IsOwner.equals("true")) {
                        row.addView(getTextView(5, mobileUser, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), .1f));
                    }
                    // The tag is what the search button matches against. It includes the mobile
                    // user even when the User column is hidden.
                    row.setTag(broker + " " + grade + " " + mobileUser);
                    tbl.addView(row, MarketManagerUtils.getTblLayoutParams());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
    /**
     * Appends summary rows to tableAvgRate, one per grade, numbered from 1. These rows get no tag,
     * and the search only ever filters the detail table.
     */
    public void addPurchaseData(JSONArray jsonArr) {
        int cnt = jsonArr.length();
        if (cnt > 0) {
            TableLayout tbl = findViewById(R.id.tableAvgRate);
            for (int i = 0; i < cnt; i++) {
                try {
                    JSONObject jsonObject = (JSONObject) jsonArr.get(i);
                    String goods = jsonObject.getString("Grade") == "null" ? "-" : jsonObject.getString("Grade");
                    String avgRate = jsonObject.getString("AvgRate") == "null" ? "-" : jsonObject.getString("AvgRate");
                    String quintal = jsonObject.getString("Quintal") == "null" ? "-" : jsonObject.getString("Quintal");
                    String bags = jsonObject.getString("Bags") == "null" ? "-" : jsonObject.getString("Bags");
                    String mobileUser = jsonObject.getString("MobileUser") == "null" ? "-" : jsonObject.getString("MobileUser");
                    TableRow row = new TableRow(this);
                    row.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
                    row.addView(getTextView(1, String.valueOf(i + 1), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), .06f));
                    row.addView(getTextView(1, goods, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), .15f));
                    row.addView(getTextView(2, avgRate, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), .35f));
                    row.addView(getTextView(3, quintal, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), .25f));
                    row.addView(getTextView(4, bags, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), .14f));
                    if (MarketManagerUtils.IsOwner.equals("true")) {
                        row.addView(getTextView(5, mobileUser, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), .14f));
                    }
                    tbl.addView(row, MarketManagerUtils.getTblLayoutParams());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Runs the report request off the UI thread and applies the result on the UI thread. It uses
     * the outer activity's fields and methods directly.
     */
    private class FetchData extends AsyncTask<String, String, JSONObject> {
        private WeakReference<GoodsGradewiseActivity> activity;

        public FetchData(GoodsGradewiseActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onProgressUpdate(String... progress){
            super.onProgressUpdate(progress);
        }
        @Override
        protected JSONObject doInBackground(String... params) {
            Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Sent to the server under the "UserID" key.
            String deviceId = MarketManagerUtils.UserId;
            String toDate = params[1];
            String fromDate = params[0];
            JSONObject jParams = new JSONObject();
            JSONObject jObj = new JSONObject();
            // Builds the request body; a JSONException here is ignored and the request goes out
            // with whatever keys were added.
            try {
                jParams.put("IsOwner", MarketManagerUtils.IsOwner);
                jParams.put("MobileUserId", MarketManagerUtils.MobileUserId);
                jParams.put("UserID", deviceId);
                jParams.put("FromDate", fromDate);
                jParams.put("ToDate", toDate);
                jParams.put("GoodsName", MarketManagerUtils.SelectedGoods);
                // The firm name is read from the spinner at the time the task runs, not when it
                // was started.
                jParams.put("FirmName", spinner.getSelectedItem().toString());
                jParams.put("IsAuction", MarketManagerUtils.isAuction ? "true" : "false");
            } catch (JSONException e) {
            }
            try {
                // The parameters are sent as a UTF-8 JSON body, and JSONParser is asked for its
                // longer 15-second timeouts.
                StringEntity entity = new StringEntity(jParams.toString(), "UTF-8");
                entity.setContentType("application/json; charset=UTF-8");
                // getting JSON string from URL
                jObj = jsonParser.makeHttpRequest(URL, "POST", entity, true);
            } catch (Exception e) {
                // Any exception is turned into the same Status/Message shape as a server error, so
                // onPostExecute shows the message as a toast.
                jObj = new JSONObject();
                try {
                    jObj.put("Status", "false");
                    jObj.put("Message", "Fetching report failed. Please try again.");
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                if (json != null) {
                    // A "false" status shows the server or local message and leaves both tables
                    // with headers only, replacing any earlier report.
                    if (json.getString("Status").equals("false")) {  // error
                        String msg = json.getString("Message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        addHeaders();
                        addFullPurchaseHeaders();
                    } else {
                        // "Data" holds a JSON object as text, which is parsed again. Its keys are
                        // "auction" and "fullauction", or "purchase" and "fullpurchase", depending
                        // on isAuction.
                        String jData = json.getString("Data");
                        addHeaders();
                        JSONObject objData = new JSONObject(jData);
                        if (MarketManagerUtils.isAuction) {
                            JSONArray auction =  new JSONArray(objData.getString("auction"));
                            addPurchaseData(auction);
                            addFullPurchaseHeaders();
                            // Cached so the search and show-all buttons can rebuild the detail
                            // table later.
                            jArr =  new JSONArray(objData.getString("fullauction"));
                            addFullPurchaseData(jArr);
                        } else {
                            JSONArray purchase =  new JSONArray(objData.getString("purchase"));
                            addPurchaseData(purchase);
                            addFullPurchaseHeaders();
                            jArr =  new JSONArray(objData.getString("fullpurchase"));
                            addFullPurchaseData(jArr);
                        }
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), "Error fetching report", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Whether or not the response parsed, touches are allowed again, the wait label is
            // hidden and the refresh indicator stops.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            plsWait.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }
    }
}
