/*
 * Shows average rates for a date range in two tables, one for auction goods and one for purchase
 * goods. Both dates start at today in dd-MMM-yyyy form and live in this activity's fields and in
 * MarketManagerUtils.FromDate and ToDate; picker dialogs update them. getRecords checks the range,
 * blocks touches and shows the wait text, then starts FetchData. FetchData posts the user ids and
 * dates as JSON on a worker thread, then on the UI thread redraws headers, adds one row per item
 * and releases the screen. Goods cells are links that record the goods and its table and open
 * GoodsGradewiseActivity.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvgRateActivity extends Activity {

    String URL = "https://portal.example/api/Reports/GetAverageRateReport";
    private Context mContext;
    SwipeRefreshLayout swipeRefresh;
    TextView plsWait;
    JSONParser jsonParser = new JSONParser();
    final String KEY = "YOUR_API_KEY";
    private boolean isAuction;
    Button btnGetReport,btnFromDate, btnToDate, btnSelectDate;
    TextView lblFromDate,lblToDate;
    DatePicker fromDate, toDate;
    String strFromDate,strToDate;
    /**
     * Read by getTextView to decide whether a cell becomes a tappable link; the row builders set
     * it true only around the Goods cell and back to false right after, otherwise the rate,
     * quintal and bag cells would become links too.
     */
    boolean isLink = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MarketManagerUtils.welcomeMsgShown = true;
        // The same pattern is used to parse these strings in getRecords, so the two must stay in
        // step or the range check cannot parse them.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        Calendar c = Calendar.getInstance();
        // Both dates start at today, so the first report covers a single day.
        strFromDate = sdf.format(c.getTime());
        strToDate = sdf.format(c.getTime());
        // The shared copies are what onActivityResult uses when it fetches again.
        MarketManagerUtils.FromDate = strFromDate;
        MarketManagerUtils.ToDate = strToDate;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avgrate);

        mContext = this.getApplicationContext();

        fromDate = (DatePicker) findViewById(R.id.datePickerFromDate);
        toDate = (DatePicker) findViewById(R.id.datePickerToDate);
        plsWait = (TextView)findViewById(R.id.plswait);
        lblFromDate = (TextView) findViewById(R.id.lblFromDate);
        lblToDate = (TextView) findViewById(R.id.lblToDate);
        lblFromDate.setText("Report from " + strFromDate + " to " + strToDate);
        // This first fetch calls FetchData directly rather than through getRecords, so the range
        // check and touch block are skipped; onPostExecute still hides the wait text and clears
        // the flags.
        new FetchData(this).execute(strFromDate,strToDate);

        btnGetReport = (Button) findViewById(R.id.button1);
        // The headers drawn here show while the request runs; on success onPostExecute clears both
        // tables and redraws them before adding rows.
        btnGetReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TableLayout)findViewById(R.id.tableAvgRate)).removeAllViews();
                addHeaders();
                addHeaders();
                ((TableLayout)findViewById(R.id.tablePurchaseAvgRate)).removeAllViews();
                addPurchaseHeaders();
                getRecords();

                getRecords();
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // Pull-to-refresh takes the same path, and either the failed range check or onPostExecute
        // turns the spinner off.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecords();
            }
        });

        btnFromDate = (Button)findViewById(R.id.btnFromDate);

        btnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int day = now.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpdFromDate = new DatePickerDialog(AvgRateActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months run from 0, hence month+1; this numeric text is
                        // replaced by the full label a few lines below.
                        lblFromDate.setText(dayOfMonth + "-" + (month+1) + "-" + year);

                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

                        Calendar calendar = Calendar.getInstance();

                        calendar.set(Calendar.YEAR, year);
                        // Calendar months also run from 0, so the picker's month is passed
                        // unchanged; the time of day left from getInstance is dropped by the
                        // format.
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DATE, dayOfMonth);

                        String gSubscribeDate = dateFormat.format(calendar.getTime());

                        MarketManagerUtils.FromDate = gSubscribeDate;
                        strFromDate = MarketManagerUtils.FromDate;

                        lblFromDate.setText("Report from " + strFromDate + " to " + strToDate);

                    }
                },year,month,day);

                // No date later than now can be picked, so the from date cannot lie in the future.
                dpdFromDate.getDatePicker().setMaxDate(System.currentTimeMillis());

                dpdFromDate.show();
            }
        });

        btnToDate = (Button)findViewById(R.id.btnToDate);

        btnToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int day = now.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpdToDate = new DatePickerDialog(AvgRateActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        view.setMaxDate(System.currentTimeMillis());

                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

                        Calendar calendar = Calendar.getInstance();

                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DATE, dayOfMonth);

                        String gSubscribeDate = dateFormat.format(calendar.getTime());

                        MarketManagerUtils.ToDate = gSubscribeDate;
                        strToDate = MarketManagerUtils.ToDate;

                        lblFromDate.setText("Report from " + strFromDate + " to " + strToDate);
                    }
                },year,month,day);
                // The same cap applies to the to date.
                dpdToDate.getDatePicker().setMaxDate(System.currentTimeMillis());

                dpdToDate.show();
            }
        });
    }

    /**
     * Rejects a range whose from date is later than its to date, then starts a fetch; a date
     * string that fails to parse is only logged and the fetch still goes ahead.
     */
    private void getRecords() {
        try {
            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
            Date d1 = formatter.parse(strFromDate);
            Date d2 = formatter.parse(strToDate);
            long difference = d1.getTime() - d2.getTime();
            // The day length is 86,400,000 ms, which still fits in an int; for example, a from
            // date one day after the to date gives days = 1 and is rejected, while equal dates
            // give 0 and pass.
            int days = (int)(difference / (1000*60*60*24));
            if(days>0) {
                Toast.makeText(getApplicationContext(),"To date must be greater than from date.", Toast.LENGTH_LONG).show();
                swipeRefresh.setRefreshing(false);
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Block touches while the report is loading
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        plsWait.setVisibility(View.VISIBLE);
        new FetchData(this).execute(strFromDate,strToDate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both tables are emptied, headers included; they are drawn again only when the new fetch
        // succeeds.
        TableLayout tl = (TableLayout) this.findViewById(R.id.tableAvgRate);
        tl.removeAllViews();
        TableLayout tl2 = (TableLayout) this.findViewById(R.id.tablePurchaseAvgRate);
        tl2.removeAllViews();
        new FetchData(this).execute(MarketManagerUtils.FromDate,MarketManagerUtils.ToDate);
    }

    /**
     * Builds one table cell. The layoutWeight goes to MarketManagerUtils.getLayoutParamsForCells,
     * and header and data rows pass the same weights per column (.06, .4, .2, .2, .14, summing to
     * 1) so they match.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor,float layoutWeight) {
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(title);
        tv.setTextSize(12);
        tv.setTextColor(color);
        tv.setPadding(2, 2, 2, 2);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        // The serial-number header cell gets a fixed narrow width of 10 pixels.
        if (title.equals("#")) {
            tv.setWidth(10);
        }
        tv.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(layoutWeight));
        String htmlString = title;
        // The title is wrapped in an anchor and rendered with Html.fromHtml so it looks like a
        // link; LinkMovementMethod lets the span take taps, and the flagged fromHtml overload
        // exists only from Android N, hence the version check.
        if(isLink) {
            tv.setClickable(true);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setLinkTextColor(Color.rgb(255, 165, 0));
            htmlString = "<a href='#'>" + title + "</a>";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                tv.setText(Html.fromHtml(htmlString, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tv.setText(Html.fromHtml(htmlString));
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title captured here is this cell's goods name, so each link opens its
                    // own goods.
                    MarketManagerUtils.SelectedGoods = title;
                    MarketManagerUtils.isAuction = false;
                    try{
                        // Goods in the auction table open the auction gradewise report
                        TableLayout tl = (TableLayout)(v.getParent().getParent());
                        MarketManagerUtils.isAuction = tl.getId()==R.id.tableAvgRate?true:false;
                    } catch (Exception ex) {
                        MarketManagerUtils.isAuction = false;
                    }
                    Intent i = new Intent(mContext, GoodsGradewiseActivity.class);
                    startActivity(i);
                }
            });
        }
        return tv;
    }
    /**
     * Clears the auction table first, so calling this again leaves exactly one header row and
     * drops any earlier data rows.
     */
    public void addHeaders() {
        TableLayout tl = (TableLayout) this.findViewById(R.id.tableAvgRate);
        tl.removeAllViews();

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
        tr.addView(getTextView(0, "#", Color.WHITE, Typeface.BOLD, Color.BLUE,.06f));
        tr.addView(getTextView(0, "Goods", Color.WHITE, Typeface.BOLD, Color.BLUE,.4f));
        tr.addView(getTextView(0, "Avg.Rate", Color.WHITE, Typeface.BOLD, Color.BLUE,.2f));
        tr.addView(getTextView(0, "Quintal", Color.WHITE, Typeface.BOLD, Color.BLUE,.20f));
        tr.addView(getTextView(0, "Bags", Color.WHITE, Typeface.BOLD, Color.BLUE,.14f));
        tl.addView(tr, MarketManagerUtils.getTblLayoutParams());
    }

    /**
     * Same as addHeaders, for the purchase table.
     */
    public void addPurchaseHeaders() {
        TableLayout tl = (TableLayout) this.findViewById(R.id.tablePurchaseAvgRate);
        tl.removeAllViews();

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
        tr.addView(getTextView(0, "#", Color.WHITE, Typeface.BOLD, Color.BLUE,.06f));
        tr.addView(getTextView(0, "Goods", Color.WHITE, Typeface.BOLD, Color.BLUE,.4f));
        tr.addView(getTextView(0, "Avg.Rate", Color.WHITE, Typeface.BOLD, Color.BLUE,.2f));
        tr.addView(getTextView(0, "Quintal", Color.WHITE, Typeface.BOLD, Color.BLUE,.20f));
        tr.addView(getTextView(0, "Bags", Color.WHITE, Typeface.BOLD, Color.BLUE,.14f));
        tl.addView(tr, MarketManagerUtils.getTblLayoutParams());
    }

    /**
     * Appends one row per purchase item: serial number i+1, a Goods link, then AvgRate, Quintal
     * and Bags read as strings. An empty array adds nothing; a missing key throws JSONException,
     * which is logged and stops the loop, keeping rows already added.
     */
    public void addPurchaseData(JSONArray purchaseArray) {
        int len = purchaseArray.length();
        if(len > 0) {
            JSONObject obj = null;
            TableLayout tl = (TableLayout) this.findViewById(R.id.tablePurchaseAvgRate);
            for (int i = 0; i < len; i++) {
                try {
                    obj = (JSONObject)purchaseArray.get(i);
                    TableRow tr = new TableRow(this);
                    tr.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
                    tr.addView(this.getTextView(1, String.valueOf(i + 1), Color.WHITE,Typeface.NORMAL,ContextCompat.getColor(this, R.color.button_color),.06f));
                    isLink = true ;
                    tr.addView(this.getTextView(1, obj.getString("Goods"), Color.WHITE,Typeface.NORMAL,ContextCompat.getColor(this, R.color.button_color),.4f));
                    isLink = false;
                    tr.addView(this.getTextView(2, obj.getString("AvgRate"),Color.WHITE,Typeface.NORMAL,ContextCompat.getColor(this, R.color.button_color),.2f));
                    tr.addView(this.getTextView(3, obj.getString("Quintal"), Color.WHITE,Typeface.NORMAL,ContextCompat.getColor(this, R.color.button_color),.20f));
                    tr.addView(this.getTextView(4, obj.getString("Bags"), Color.WHITE,Typeface.NORMAL,ContextCompat.getColor(this, R.color.button_color),.14f));
                    tl.addView(tr, MarketManagerUtils.getTblLayoutParams());
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Same as addPurchaseData, but fills the auction table, whose Goods links therefore open the
     * auction gradewise report.
     */
    public void addData(JSONArray auctionArray) {
        int len = auctionArray.length();
        if(len > 0) {
            JSONObject obj = null;
            TableLayout tl = (TableLayout) this.findViewById(R.id.tableAvgRate);
            for (int i = 0; i < len; i++) {
                try {
                    obj = (JSONObject)auctionArray.get(i);
                    TableRow tr = new TableRow(this);
                    tr.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
                    tr.addView(this.getTextView(1, String.valueOf(i + 1), Color.WHITE,Typeface.NORMAL,ContextCompat.getColor(this, R.color.button_color),.06f));
                    isLink = true ;
                    tr.addView(this.getTextView(1, obj.getString("Goods"), Color.WHITE,Typeface.NORMAL,ContextCompat.getColor(this, R.color.button_color),.4f));
                    isLink = false;
                    tr.addView(this.getTextView(2, obj.getString("AvgRate"),Color.WHITE,Typeface.NORMAL,ContextCompat.getColor(this, R.color.button_color),.2f));
                    tr.addView(this.getTextView(3, obj.getString("Quintal"), Color.WHITE,Typeface.NORMAL,ContextCompat.getColor(this, R.color.button_color),.20f));
                    tr.addView(this.getTextView(4, obj.getString("Bags"), Color.WHITE,Typeface.NORMAL,ContextCompat.getColor(this, R.color.button_color),.14f));
                    tl.addView(tr, MarketManagerUtils.getTblLayoutParams());
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * doInBackground runs on a worker thread and only builds and sends the request; onPostExecute
     * runs on the UI thread and does all table and window changes.
     */
    private class FetchData extends AsyncTask<String, String, JSONObject> {
        private WeakReference<AvgRateActivity> activity;

        public FetchData(AvgRateActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String strUserId = MarketManagerUtils.UserId;
            String strToDate = params[1];
            String strFromDate = params[0];
            // The body carries IsOwner, MobileUserId, UserID, FromDate and ToDate; params[0] is
            // the from date and params[1] the to date, the order every execute call uses.
            JSONObject postJSONInfo = new JSONObject();
            try {
                postJSONInfo.put("IsOwner",MarketManagerUtils.IsOwner);
                postJSONInfo.put("MobileUserId",MarketManagerUtils.MobileUserId);
                postJSONInfo.put("UserID",strUserId);
                postJSONInfo.put("FromDate", strFromDate);
                postJSONInfo.put("ToDate",strToDate);
            } catch (JSONException e) {
            }
            JSONObject json = null;
            try {
                // The JSON text is sent as a UTF-8 body with a JSON content type.
                StringEntity postingString = new StringEntity(postJSONInfo.toString(), "UTF-8");
                postingString.setContentType("application/json; charset=UTF-8");
                json = jsonParser.makeHttpRequest(URL, "POST", postingString,true);
            } catch (Exception e) {
                // Any failure is turned into a reply with Status "false" so onPostExecute shows
                // its Message; together with the toast posted here, the user sees two messages.
                json = new JSONObject();
                try {
                    json.put("Status", "false");
                    json.put("Message", "Fetching report failed. Please try again.");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Data fetch failed. Please try fetching less no of days data.", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                return json;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                JSONArray auctionData;
                JSONArray purchaseData;
                if (jsonObject != null) {
                    // Status is compared as text; any other value counts as success, and a missing
                    // Status key throws, skipping rendering but not the clean-up at the end.
                    if(jsonObject.getString("Status").equals("false")) {
                        String message = jsonObject.getString("Message");
                        Toast.makeText(getApplicationContext(), message,Toast.LENGTH_LONG).show();
                    } else {
                        // Data, auction and purchase are each read with getString and parsed
                        // again, which works whether the server sends them as JSON text or as
                        // nested values, since getString returns non-string values as their JSON
                        // text.
                        String strData = jsonObject.getString("Data");
                        addHeaders();
                        addPurchaseHeaders();
                        JSONObject data = new JSONObject(strData);
                        // getString throws on a missing key rather than returning null, so a reply
                        // without auction ends rendering here with only the headers drawn.
                        if(data.getString("auction") != null) {
                            String auction = data.getString("auction");
                            auctionData = new JSONArray(auction);
                            addData(auctionData);
                        }
                        if(data.getString("purchase") != null) {
                            String purchase = data.getString("purchase");
                            purchaseData = new JSONArray(purchase);
                            addPurchaseData(purchaseData);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Error fetching report", Toast.LENGTH_LONG).show();
                }
            } catch(JSONException e) {
                 e.printStackTrace();
            }
            // This clean-up sits after the catch, so it runs for success, reported failure and
            // malformed replies alike.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            plsWait.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
        }
    }
}
