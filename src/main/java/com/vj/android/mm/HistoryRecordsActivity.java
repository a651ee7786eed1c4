/*
 * Shows auction and purchase records for a chosen date range in two tables, lets the user filter
 * rows by text or by state, and can open a purchase entry screen to convert an auction record.
 * onCreate wires the widgets and starts a FetchData task for today's date. FetchData posts a JSON
 * request off the main thread, and its onPostExecute rebuilds both tables through addHeaders,
 * addData, addPurchaseHeaders and addPurchaseData. The parsed arrays are cached so that filtering,
 * which removes rows from the live tables, can rebuild them without another request. While a
 * request runs, the window ignores touches and a wait label is shown.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Random;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in plain fields shared by the click handlers, the task callbacks and the
 * table builders, which all run on the main thread except doInBackground.
 */
public class HistoryRecordsActivity extends Activity
{
    private Context mContext;
    /**
     * Auction records from the last reply that carried data. editRecord indexes this array by a
     * cell's tag, and showAllRecords rebuilds the auction table from it. It stays null until such
     * a reply arrives.
     */
    JSONArray jArr;
    /**
     * Purchase records from the last reply that carried data, used the same way by
     * showAllPurchaseRecords.
     */
    JSONArray jPurchaseArr;
    DatePicker fromDate, toDate;
    String URL = "https://api.records.example/api/Reports/GetHistoryRecords",
            URL_AUCTION = "https://api.records.example/api/MobileData/UpdateAuctionRecord";
    TextView plsWait, lblFromDate, lblToDate;
    FetchData fetchData;
    JSONParser jsonParser = new JSONParser();
    String strFromDate, strToDate;
    /**
     * When true, getTextView makes each cell an orange link that opens the convert dialog. The
     * builders pass no flag of their own, so a cell's mode follows this field at the moment the
     * cell is created.
     */
    boolean isLink = false;
    SwipeRefreshLayout swipeRefresh;
    /**
     * MobileDataId of the record whose row is being built. addData and addPurchaseData set it
     * before creating the row's cells so that getTextView picks that record's colour.
     */
    String MobileId;
    Random rnd = new Random();
    /**
     * One random background colour per MobileDataId, kept for the life of the screen. Records
     * sharing an id keep one colour across rebuilds and across both tables.
     */
    LinkedHashMap<String, Integer> colors = new LinkedHashMap<>();
    ArrayList<String> brokerList;
    /**
     * tag counts rows while a table is built and is stamped on link cells, so a cell's tag equals
     * its record's index in the array. rowNo holds the index chosen in the convert dialog.
     */
    int rowNo, tag = 0;
    /**
     * Request codes for startActivityForResult; onActivityResult treats all five the same way.
     */
    private static final int PURCHASE_ACTIVITY = 103;
    private static final int PURCHASE_WO_ACTIVITY = 104, AUCTION_ACTIVITY = 105, AUCTION_WO_ACTIVITY = 106,
            DISPLAY_ACTIVITY = 107;
    Button btnFromDate, btnToDate, btnGetReport;
    private Button btnShowAll, btnShow, btnShowAllPurchase, btnShowPurchase;
    private EditText editSearch, editSearchPurchase;
    Spinner spinnerPurchase, spinnerAuction;
    final String KEY = "YOUR_API_KEY";

    /**
     * One Bundle per extra handed to the purchase screen. getBundle recreates them all from the
     * record fields below before each launch.
     */
    private Bundle firmSelectionBundle, goodsSelectionBundle, purchaseSettingTypeBundle, bagQuantityBundle, bagRateBundle,
            bagWeightBundle, goodsNameBundle, brokerNameBundle, gradeBundle, loseWeightBundle, totalQuintalBundle,
            editMode, dateTimeBundle, dateBundle, gettime, selectedFarmerBundle, guidBundle, brokerageBundle,
            brokerViewselectedBundle, converToPurchaseBundle;

    /**
     * Values copied out of one auction record by editRecord and read by getBundle. They describe
     * only the record most recently chosen for conversion.
     */
    private String firmSelectionData, goodsName, selectedFarmer, bagQuantity, bagRate, fromMMSelection, brokerFromMMSelection,
            receipt, date, time, goodNameValue, goodsWeightValue, brokerName, grade, loseWeight, totalQuintal,
            purchaseSettingType, guid, transactionType, brokerage;

    private boolean isAuction, brokerViewSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        MarketManagerUtils.welcomeMsgShown = true;

        // Both ends of the range start as today, formatted as day, short month name and four-digit
        // year. getRecords parses the same pattern back, and the server receives it unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        Calendar calendar = Calendar.getInstance();

        strFromDate = sdf.format(calendar.getTime());
        strToDate = sdf.format(calendar.getTime());

        // Copied to MarketManagerUtils because onActivityResult fetches from these shared
        // values.
        MarketManagerUtils.FromDate = strFromDate;
        MarketManagerUtils.ToDate = strToDate;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historyrecords);

        // The application context is kept for building the conversion intent.
        mContext = getApplicationContext();
        fromDate = (DatePicker) findViewById(R.id.datePickerFromDate);
        toDate = (DatePicker) findViewById(R.id.datePickerToDate);
        plsWait = (TextView) findViewById(R.id.plswait);
        lblFromDate = (TextView) findViewById(R.id.lblFromDate);
        lblToDate = (TextView) findViewById(R.id.lblToDate);

        // The whole range is shown as one sentence on lblFromDate.
        lblFromDate.setText("Report from " + strFromDate + " to " + strToDate);
        // The first fetch starts before the listeners and search fields are wired. Its
        // onPostExecute is queued on the main thread, so it runs only after onCreate has returned
        // and every view it touches exists.
        fetchData = new FetchData(this);
        fetchData.execute(strFromDate, strToDate);

        btnGetReport = (Button) findViewById(R.id.button1);
        btnGetReport.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // addHeaders clears the table itself, so these calls leave just a header row. If
                // getRecords then rejects the range, the tables stay without data rows.
                TableLayout avgTable = (TableLayout) findViewById(R.id.tableAvgRate);
                avgTable.removeAllViews();
                addHeaders();
                addHeaders();

                TableLayout purchaseTable = (TableLayout) findViewById(R.id.tablePurchaseAvgRate);
                purchaseTable.removeAllViews();
                addPurchaseHeaders();
                getRecords();
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                // A pull to refresh drops both search texts, since the rebuilt tables show every
                // row.
                editSearch.setText("");
                editSearchPurchase.setText("");
                getRecords();
            }
        });

        btnFromDate = (Button) findViewById(R.id.btnFromDate);
        btnFromDate.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dialog opens on today's date, not on the currently selected from date.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(HistoryRecordsActivity.this,
                        new DatePickerDialog.OnDateSetListener()
                        {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                            {
                                lblFromDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // The new start date is also stored in the static field, so
                                // onActivityResult's fallback refetch uses it.
                                MarketManagerUtils.FromDate = sdf.format(calendar.getTime());
                                strFromDate = MarketManagerUtils.FromDate;
                                lblFromDate.setText("Report from " + strFromDate + " to " + strToDate);
                            }

                        }, year, month, day);
                // Future dates cannot be picked, so neither end of the range can lie after today.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();

            }
        });

        btnToDate = (Button) findViewById(R.id.btnToDate);
        btnToDate.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(HistoryRecordsActivity.this,
                        new DatePickerDialog.OnDateSetListener()
                        {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                            {
                                view.setMaxDate(System.currentTimeMillis());

                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                                Calendar calendar = Calendar.getInstance();
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // The new end date is mirrored into the static field, just as the
                                // start date is.
                                MarketManagerUtils.ToDate = sdf.format(calendar.getTime());
                                strToDate = MarketManagerUtils.ToDate;
                                lblFromDate.setText("Report from " + strFromDate + " to " + strToDate);
                            }

                        }, year, month, day);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();

            }
        });

        editSearch = (EditText) findViewById(R.id.editSearch);
        btnShowAll = (Button) findViewById(R.id.btnShowAll);
        btnShow = (Button) findViewById(R.id.btnShow);

        editSearchPurchase = (EditText) findViewById(R.id.editSearchPurchase);
        btnShowAllPurchase = (Button) findViewById(R.id.btnShowAllPurchase);
        btnShowPurchase = (Button) findViewById(R.id.btnShowPurchase);

        btnShow.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The table is rebuilt first because searchInTable only removes rows. Without the
                // rebuild, a second search would only narrow the rows left by the first one.
                showAllRecords();
                String searchText = editSearch.getText().toString();
                searchInTable(searchText, R.id.tableAvgRate);

                // Any exception from hiding the keyboard is swallowed. The filter above has
                // already been applied either way.
                try
                {
                    MarketManagerUtils.hideSoftKeyboard(HistoryRecordsActivity.this);
                }
                catch (Exception ex)
                {

                }
            }
        });

        btnShowAll.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Clearing the text keeps the search box in step with the full table shown.
                editSearch.setText("");
                showAllRecords();
            }
        });

        btnShowPurchase.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showAllPurchaseRecords();
                String searchText = editSearchPurchase.getText().toString();
                searchInTable(searchText, R.id.tablePurchaseAvgRate);

                try
                {
                    MarketManagerUtils.hideSoftKeyboard(HistoryRecordsActivity.this);
                }
                catch (Exception ex)
                {

                }
            }
        });

        btnShowAllPurchase.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                editSearchPurchase.setText("");
                showAllPurchaseRecords();
            }
        });

        // The same three choices back both spinners. All keeps every row, Alt keeps rows whose tag
        // contains "updated", and Del keeps rows whose tag contains "deleted".
        ArrayList<String> items = new ArrayList<>();
        items.add("All");
        items.add("Alt");
        items.add("Del");

        spinnerPurchase = (Spinner) findViewById(R.id.spinnerPurchase);
        ArrayAdapter<String> adapterPurchase = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        spinnerPurchase.setAdapter(adapterPurchase);
        spinnerPurchase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // "All" maps to the empty string, which every tag contains, so the table is simply
                // rebuilt in full. Spinners report their initial selection after layout. If no
                // data has arrived by then, jPurchaseArr is null, nothing is rebuilt, and the
                // filter only passes over what the table already holds.
                String stateSelected = spinnerPurchase.getSelectedItem().toString().equals("Alt") ? "updated"
                        : spinnerPurchase.getSelectedItem().toString().equals("Del") ? "deleted" : "";

                showAllPurchaseRecords();
                searchInTable(stateSelected, R.id.tablePurchaseAvgRate);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }

        });

        spinnerAuction = (Spinner) findViewById(R.id.spinnerAuction);
        ArrayAdapter<String> adapterAuction = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        spinnerAuction.setAdapter(adapterAuction);
        spinnerAuction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The auction spinner maps its choice to a state word in the same way and filters
                // the auction table.
                String stateSelected = spinnerAuction.getSelectedItem().toString().equals("Alt") ? "updated"
                        : spinnerAuction.getSelectedItem().toString().equals("Del") ? "deleted" : "";

                showAllRecords();
                searchInTable(stateSelected, R.id.tableAvgRate);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }

        });

    }

    /**
     * Filters a table in place by dropping each data row whose tag does not contain searchTxt,
     * ignoring case. Header rows carry no tag and are kept. Rows are only ever removed, so callers
     * rebuild the table first. An empty searchTxt keeps every row. The match is a plain substring
     * test over the whole tag, so a state word is found wherever it appears among the other
     * fields.
     */
    private void searchInTable(String searchTxt, int tableId)
    {
        TableLayout tl = findViewById(tableId);
        for (int row = 0; row < tl.getChildCount(); row++)
        {
            View child = tl.getChildAt(row);
            // remove data rows whose tag doesn't contain the search text
            if (child instanceof TableRow && child.getTag() != null)
            {
                if (!child.getTag().toString().toLowerCase().contains(searchTxt.toLowerCase()))
                {
                    tl.removeView(child);
                    // Removing a child shifts every later child down one index. Stepping back
                    // makes the next pass check the row that moved into this slot: after child 2
                    // is removed, the old child 3 becomes child 2.
                    row--;
                }
            }
        }
    }

    /**
     * Rebuilds the auction table from the cached array, header first (which clears the table),
     * then every row. It does nothing before the first data arrives.
     */
    private void showAllRecords()
    {
        if (jArr != null)
        {
            addHeaders();
            addData(jArr);
        }
    }

    /**
     * Rebuilds the purchase table from its cached array, in the same way.
     */
    private void showAllPurchaseRecords()
    {
        if (jPurchaseArr != null)
        {
            addPurchaseHeaders();
            addPurchaseData(jPurchaseArr);
        }
    }

    /**
     * Checks the range and starts a report fetch. Both dates are parsed with the pattern they were
     * formatted with, so each is midnight of its day and the difference is a whole number of days.
     * For example, a from date three days after the to date gives 259,200,000 ms, so diff is 3 and
     * the request is refused. Equal dates give 0 and go ahead.
     */
    private void getRecords()
    {
        try
        {
            DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            Date firstDate = sdf.parse(strFromDate);
            Date secondDate = sdf.parse(strToDate);

            long diffInMillis = firstDate.getTime() - secondDate.getTime();
            int diff = (int) (diffInMillis / (24 * 60 * 60 * 1000L));

            if (diff > 0)
            {
                Toast.makeText(getApplicationContext(), "To date must be greater than from date.", Toast.LENGTH_LONG).show();
                swipeRefresh.setRefreshing(false);
                return;
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // Touches stay blocked until onPostExecute clears this flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        plsWait.setVisibility(View.VISIBLE);
        // A new task is made each time, because an AsyncTask instance can be executed only once.
        fetchData = new FetchData(this);
        fetchData.execute(strFromDate, strToDate);
    }

    /**
     * Returning from any of the five entry screens reloads only when the child handed back a
     * result intent. In that case, the one-argument FetchData posts guid to the auction update
     * endpoint, and a reply carrying data redraws both tables. StartedFromMMRecord is reset
     * whether or not data came back. For any other request code, the auction table is cleared and
     * the report is refetched for the range held in the static fields.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PURCHASE_ACTIVITY || requestCode == PURCHASE_WO_ACTIVITY || requestCode == AUCTION_ACTIVITY
                || requestCode == AUCTION_WO_ACTIVITY || requestCode == DISPLAY_ACTIVITY)
        {
            if (data != null)
            {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                plsWait.setVisibility(View.VISIBLE);
                fetchData = new FetchData(this);
                // With one argument, FetchData takes the update path. guid holds the Id of the
                // record last opened through editRecord.
                fetchData.execute(guid);
            }
            MarketManagerUtils.StartedFromMMRecord = false;
        }
        else
        {
            TableLayout avgRateTable = (TableLayout) findViewById(R.id.tableAvgRate);
            avgRateTable.removeAllViews();
            fetchData = new FetchData(this);
            fetchData.execute(MarketManagerUtils.FromDate, MarketManagerUtils.ToDate);
        }
    }

    /**
     * Runs one POST per execution in the background and applies the JSON reply on the main thread.
     * The argument count selects the request: one string is sent under UserID to the auction
     * update endpoint, and two strings request the report for that date range. Any exception
     * during the request becomes a reply with Status "false" and a Message, so onPostExecute shows
     * the message and unblocks the screen.
     */
    private class FetchData extends AsyncTask<String, String, JSONObject>
    {

        /**
         * A weak reference to the screen given at construction, so the pending task alone does not
         * keep the activity reachable.
         */
        private WeakReference<HistoryRecordsActivity> activity;

        public FetchData(HistoryRecordsActivity activity)
        {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected JSONObject doInBackground(String... urlParams)
        {
            String UserId, FirmId, Goods, BrokerName, FromDate, ToDate;
            UserId = FirmId = Goods = BrokerName = FromDate = ToDate = "";
            JSONObject result;

            // Single-argument path: the value goes out as the only field of the request body.
            if (urlParams.length == 1)
            {
                UserId = urlParams[0];

                JSONObject jObj = new JSONObject();

                try
                {
                    jObj.put("UserID", UserId);
                }
                catch (JSONException je)
                {
                }

                try
                {
                    StringEntity json = new StringEntity(jObj.toString(), HTTP.UTF_8);
                    json.setContentType("application/json; charset=UTF-8");
                    result = jsonParser.makeHttpRequest(URL_AUCTION, "POST", json, true);
                }
                catch (Exception ex)
                {
                    result = new JSONObject();

                    try
                    {
                        result.put("Status", "false");
                        result.put("Message", "Failed to update Auction record status.");
                    }
                    catch (JSONException jsonException)
                    {
                        jsonException.printStackTrace();
                    }
                }

                return result;
            }
            else
            {
                // Firm, goods and broker are fixed to "All". Only the user id from
                // MarketManagerUtils and the two dates vary between report requests.
                UserId = MarketManagerUtils.UserId;
                FirmId = "All";
                Goods = "All";
                BrokerName = "All";
                FromDate = urlParams[0];
                ToDate = urlParams[1];

                JSONObject rec = new JSONObject();
                JSONObject js = new JSONObject();

                try
                {
                    rec.put("UserID", UserId);
                    rec.put("FirmId", FirmId);
                    rec.put("Goods", Goods);
                    rec.put("BrokerName", BrokerName);
                    rec.put("FromDate", FromDate);
                    rec.put("ToDate", ToDate);
                }
                catch (JSONException je)
                {
                }

                try
                {
                    StringEntity se = new StringEntity(rec.toString(), HTTP.UTF_8);
                    se.setContentType("application/json; charset=UTF-8");
                    result = jsonParser.makeHttpRequest(URL, "POST", se, true);
                }
                catch (Exception ex)
                {
                    result = new JSONObject();
                    try
                    {
                        result.put("Status", "false");
                        result.put("Message", "Fetching report failed. Please try again.");
                    }
                    catch (JSONException jsonException)
                    {
                        jsonException.printStackTrace();
                    }
                }

                return result;
            }
        }

        /**
         * Applies a reply in one of four ways. Status "false" shows its Message. A non-empty Data
         * string is parsed into "auction" and "purchase" arrays that replace both the cached
         * arrays and the tables. An empty Data clears the auction table. A null reply shows a
         * generic error. A missing key or malformed Data raises JSONException, which is caught.
         * Every path clears FLAG_NOT_TOUCHABLE and hides the wait label, and the refresh indicator
         * is stopped last.
         */
        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            String status;
            try
            {
                if (result != null)
                {
                    // Status is compared with the string "false"; any other value, including
                    // "true", counts as success.
                    status = result.getString("Status");
                    if (status.equals("false"))
                    {
                        String message = result.getString("Message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        plsWait.setVisibility(View.GONE);
                    }
                    else
                    {
                        String resultData = result.getString("Data");
                        // An empty Data value clears the auction table and unblocks the screen.
                        if (!resultData.equals(""))
                        {
                            // Headers go in first because they clear each table, and the rows are
                            // then appended beneath them.
                            addHeaders();
                            addPurchaseHeaders();

                            JSONObject jObjData = new JSONObject(resultData);
                            // getString throws when the key is absent. A reply without "auction"
                            // therefore lands in the catch below, leaving the purchase table with
                            // only its header.
                            if (jObjData.getString("auction") != null)
                            {
                                jArr = new JSONArray(jObjData.getString("auction"));
                                addData(jArr);
                            }

                            if (jObjData.getString("purchase") != null)
                            {
                                jPurchaseArr = new JSONArray(jObjData.getString("purchase"));
                                addPurchaseData(jPurchaseArr);
                            }

                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            plsWait.setVisibility(View.GONE);
                        }
                        else
                        {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            plsWait.setVisibility(View.GONE);
                            TableLayout avgRateTable = (TableLayout) findViewById(R.id.tableAvgRate);
                            avgRateTable.removeAllViews();
                        }
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Error fetching report", Toast.LENGTH_LONG).show();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    plsWait.setVisibility(View.GONE);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                plsWait.setVisibility(View.GONE);
            }

            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Builds one table cell. A title containing ':' is treated as a packed record, and only its
     * first field is shown. The background is chosen in this order: cyan with black text for a
     * deleted record, red when isDiff marks a differing field, blue when bgColor is Color.BLUE as
     * in header rows, and otherwise the colour kept for the current MobileId. In link mode the
     * cell shows that first field as an anchor and opens a dialog that can start conversion of its
     * record.
     */
    private TextView getTextView(int id, String m_sTitle, int color, int type, int bgColor, float cellWeight, boolean isDiff,
                                 boolean isDeleted)
    {
        TextView lbl = new TextView(this);
        lbl.setId(id);

        String[] arrStrings = m_sTitle.split(":");

        lbl.setText(arrStrings.length > 1 ? arrStrings[0] : m_sTitle);
        lbl.setTextSize(12);
        lbl.setTextColor(color);
        lbl.setPadding(2, 2, 2, 2);
        lbl.setTypeface(Typeface.DEFAULT, type);

        int finalBgColor;
        // A random colour is drawn on every call but is used only when MobileId has none yet. Its
        // red, green and blue stay at or below 99, 149 and 179.
        int rgb = Color.argb(255, rnd.nextInt(100), rnd.nextInt(150), rnd.nextInt(180));

        // LinkedHashMap accepts a null key, so cells built before any record has set MobileId
        // share the entry stored under null.
        if (colors.get(MobileId) == null)
            colors.put(MobileId, rgb);
        else
            rgb = colors.get(MobileId);

        if (isDeleted)
        {
            finalBgColor = Color.CYAN;
            lbl.setBackgroundColor(finalBgColor);
            lbl.setTextColor(Color.BLACK);
        }
        else
        {
            if (isDiff)
                finalBgColor = Color.RED;
            else
                finalBgColor = bgColor != Color.BLUE ? rgb : bgColor;
            lbl.setBackgroundColor(finalBgColor);
        }

        lbl.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(cellWeight));

        if (isLink)
        {
            // The current tag is the index of the record whose row is being built, because the
            // builders increment tag only after all of a row's cells exist. Every cell of the
            // first row gets 0, which matches index 0 of the array.
            lbl.setTag(tag);

            lbl.setClickable(true);
            lbl.setMovementMethod(LinkMovementMethod.getInstance());
            lbl.setLinkTextColor(Color.rgb(255, 165, 0));

            String firm, broker, goods, quintal, bags, rate, grade, dynamicBrokerage;
            // The packed title built by the data builders holds eight fields in this order: goods,
            // firm, broker, quintal, bags, rate, grade, brokerage. The reads below need all eight
            // to be present.
            goods = arrStrings.length > 1 ? arrStrings[0] : "";
            firm = arrStrings.length > 1 ? arrStrings[1] : "";
            broker = arrStrings.length > 1 ? arrStrings[2] : "";
            quintal = arrStrings.length > 1 ? arrStrings[3] : "";
            bags = arrStrings.length > 1 ? arrStrings[4] : "";
            rate = arrStrings.length > 1 ? arrStrings[5] : "";
            grade = arrStrings.length > 1 ? arrStrings[6] : "";
            dynamicBrokerage = arrStrings.length > 1 ? arrStrings[7] : "";

            String message = "<p style=\"color:Teal;\">Firm: " + firm + "</p>";
            message += "<p style=\"color:Teal;\">Broker: " + broker + "</p>";
            message += "<p style=\"color:Teal;\">Goods: " + goods + "</p>";
            message += "<p style=\"color:Teal;\">Rate: " + rate + "</p>";
            message += "<p style=\"color:Teal;\">Quintal: " + quintal + "</p>";
            message += "<p style=\"color:Teal;\">Bags: " + bags + "</p>";
            message += "<p style=\"color:Teal;\">Grade: " + grade + "</p>";

            // Brokerage is listed only when dynamic or manual brokerage is on, matching the
            // optional Bkg column.
            if (MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings)
                message += "<p style=\"color:Teal;\">Brokerage: " + dynamicBrokerage + "</p>";

            String sAnchor = "<a href='#'>" + goods + "</a>";

            // Html.fromHtml with a mode flag exists from API level 24 (N); older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                lbl.setText(Html.fromHtml(sAnchor, Html.FROM_HTML_MODE_COMPACT));
            }
            else
            {
                lbl.setText(Html.fromHtml(sAnchor));
            }

            String finalMessage = message;
            lbl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HistoryRecordsActivity.this);

                    // set title
                    alertDialogBuilder.setTitle("Convert Record");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                        // we are using this flag to give a consistent behaviour
                        alertDialogBuilder.setMessage(Html.fromHtml(finalMessage, Html.FROM_HTML_MODE_LEGACY));
                    }
                    else
                    {
                        alertDialogBuilder.setMessage(Html.fromHtml(finalMessage));
                    }

                    alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // m_sTitle is the whole packed string, not just the goods name that is
                            // shown.
                            MarketManagerUtils.SelectedGoods = m_sTitle;
                            MarketManagerUtils.isAuction = false;

                            try
                            {
                                // The table holding the cell's row decides the flag: true only for
                                // the auction table. The cast chain throws if the cell is
                                // detached, and the flag then stays false.
                                MarketManagerUtils.isAuction = (((TableLayout) ((TableRow) v.getParent()).getParent()).getId() == R.id.tableAvgRate);
                            }
                            catch (Exception e)
                            {

                            }

                            // The tag is the record index set when the cell was built; editRecord
                            // looks that index up in jArr.
                            rowNo = (int) v.getTag();
                            editRecord(rowNo);
                            dialog.cancel();
                        }

                    });

                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int arg1)
                        {
                            dialog.cancel();
                        }
                    });

                    // Showing Alert Message
                    alertDialogBuilder.show();
                }
            });
        }

        return lbl;
    }

    @Override
    public void onBackPressed()
    {
        // Back finishes the screen and cancels any running fetch with interruption allowed. A
        // cancelled AsyncTask calls onCancelled instead of onPostExecute.
        super.onBackPressed();
        if (fetchData != null)
            fetchData.cancel(true);
    }

    /**
     * Holds the per-field flags read from a record's RecordStatus object. The builders pass the
     * quintal, bags, rate, grade and brokerage flags to getTextView as isDiff, which turns those
     * cells red.
     */
    public class RecordStatus
    {
        public boolean areRatesDiff;
        public boolean areAmountDiff;
        public boolean areBagNosDiff;
        public boolean areGoodsDiff;
        public boolean areGradeDiff;
        public boolean areTotalQuintalDiff;
        public boolean areLooseWeightDiff;
        public boolean areBrokerIdDiff;
        public boolean areDynamicBrokerageDiff;
    }

    /**
     * Packs the record fields into separate Bundles under the keys handed to the purchase screen.
     * It must run after editRecord has filled those fields. editmode is always true here, and date
     * and time are also joined by one space into fromDDDateTime.
     */
    private void getBundle()
    {
        firmSelectionBundle = new Bundle();
        goodsSelectionBundle = new Bundle();
        purchaseSettingTypeBundle = new Bundle();
        bagQuantityBundle = new Bundle();
        bagRateBundle = new Bundle();
        bagWeightBundle = new Bundle();
        goodsNameBundle = new Bundle();
        brokerNameBundle = new Bundle();
        gradeBundle = new Bundle();
        loseWeightBundle = new Bundle();
        totalQuintalBundle = new Bundle();
        editMode = new Bundle();
        dateTimeBundle = new Bundle();
        dateBundle = new Bundle();
        gettime = new Bundle();
        selectedFarmerBundle = new Bundle();
        guidBundle = new Bundle();
        brokerageBundle = new Bundle();
        converToPurchaseBundle = new Bundle();

        firmSelectionBundle.putString("fromdDDFirmName", firmSelectionData);
        goodsSelectionBundle.putString("fromdDDGoodsName", goodsName);
        purchaseSettingTypeBundle.putString("fromdDDPurchaseType", this.purchaseSettingType);
        bagQuantityBundle.putString("fromdDDQuantity", bagQuantity);
        bagRateBundle.putString("fromdDDRate", bagRate);
        goodsNameBundle.putString("fromdDDGoodName", goodNameValue);
        bagWeightBundle.putString("fromdDDBagWeight", goodsWeightValue);
        brokerNameBundle.putString("fromdDDBrokerName", brokerName);
        gradeBundle.putString("fromdDDGrade", grade);
        loseWeightBundle.putString("fromDDLooseWeight", loseWeight);
        totalQuintalBundle.putString("fromDDTotalQuintal", totalQuintal);
        editMode.putBoolean("editmode", true);
        String dateTime = date + " " + time;
        dateTimeBundle.putString("fromDDDateTime", dateTime);
        dateBundle.putString("fromDDDate", date);
        gettime.putString("fromDDTime", time);
        selectedFarmerBundle.putString("fromMMSelectedFarmer", selectedFarmer);
        guidBundle.putString("fromMMGuid", guid);
        brokerageBundle.putString("fromBrokerage", brokerage);

        brokerViewselectedBundle = new Bundle();
        brokerViewselectedBundle.putBoolean("brokerViewSelected", brokerViewSelected);
    }

    /**
     * Opens the purchase entry screen, prefilled from auction record rowNo, so the record can be
     * converted. A record whose IsConverted is the string "true" is refused with a toast. Any
     * failure, such as a missing key or a brokerage that is not a number, is caught and logged,
     * and nothing is launched.
     */
    private void editRecord(int rowNo)
    {
        try
        {
            JSONObject jObj = (JSONObject) jArr.get(rowNo);
            if (jObj.getString("IsConverted").equals("true"))
            {
                Toast.makeText(getApplicationContext(), "Record already converted!", Toast.LENGTH_SHORT).show();
                return;
            }

            receipt = jObj.getString("ReciptNo");
            bagQuantity = jObj.getString("BagNumbers");
            bagRate = jObj.getString("Rate");
            brokerName = jObj.getString("BrokerName");
            grade = jObj.getString("Grade");
            loseWeight = jObj.getString("LooseWeight");
            totalQuintal = jObj.getString("TotalQuintal");
            date = jObj.getString("DateStr");
            // Time is lowercased, so "PM" becomes "pm".
            time = jObj.getString("TimeStr").toLowerCase();
            selectedFarmer = jObj.getString("Farmer");
            guid = jObj.getString("Id");
            brokerage = jObj.getString("DynamicBrokerage");
            // The broker view is selected exactly when the record is not a farmer record.
            brokerViewSelected = !jObj.getBoolean("IsFarmerRecord");

            if (brokerage != null)
            {
                // Brokerage is normalised to two decimals: "12.5" becomes "12.50", "3" becomes
                // "3.00", and "7.456" becomes "7.46".
                DecimalFormat df = new DecimalFormat("0.00");
                df.setMaximumFractionDigits(2);
                brokerage = df.format(Double.parseDouble(brokerage));
            }

            firmSelectionData = jObj.getString("FirmName");
            goodsName = jObj.getString("Goods");
            // Every conversion uses this fixed purchase type.
            purchaseSettingType = "Auction w Grade";

            goodNameValue = jObj.getString("GoodsName");
            goodsWeightValue = jObj.getString("GoodsWeight");

            getBundle();

            Intent broadcastIntent;
            broadcastIntent = new Intent(mContext, PurchaseWithGrade.class);
            // getBundle creates converToPurchaseBundle empty, so the flag is added after that
            // call.
            converToPurchaseBundle.putBoolean("converToPurchase", true);
            // putExtras merges each Bundle into the intent's single set of extras. All twenty keys
            // differ, so none overwrites another.
            broadcastIntent.putExtras(converToPurchaseBundle);
            broadcastIntent.putExtras(brokerViewselectedBundle);
            broadcastIntent.putExtras(firmSelectionBundle);
            broadcastIntent.putExtras(goodsSelectionBundle);
            broadcastIntent.putExtras(purchaseSettingTypeBundle);
            broadcastIntent.putExtras(bagQuantityBundle);
            broadcastIntent.putExtras(bagRateBundle);
            broadcastIntent.putExtras(goodsNameBundle);
            broadcastIntent.putExtras(bagWeightBundle);
            broadcastIntent.putExtras(brokerNameBundle);
            broadcastIntent.putExtras(gradeBundle);
            broadcastIntent.putExtras(loseWeightBundle);
            broadcastIntent.putExtras(totalQuintalBundle);
            broadcastIntent.putExtras(editMode);
            broadcastIntent.putExtras(dateTimeBundle);
            broadcastIntent.putExtras(dateBundle);
            broadcastIntent.putExtras(gettime);
            broadcastIntent.putExtras(selectedFarmerBundle);
            broadcastIntent.putExtras(brokerageBundle);
            broadcastIntent.putExtras(guidBundle);

            // Set just before launch; onActivityResult clears it when the screen returns.
            MarketManagerUtils.StartedFromMMRecord = true;

            // The intent only names the target class. Calling startActivityForResult on this
            // activity makes the result come back to onActivityResult here.
            startActivityForResult(broadcastIntent, PURCHASE_ACTIVITY);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the auction table to a single header row. Header cells pass Color.BLUE, so they keep
     * a blue background. The eight column weights sum to 1.00 (0.06 + 0.20 + 0.20 + 0.15 + 0.10 +
     * 0.10 + 0.10 + 0.09). The optional Bkg column adds 0.10, for a total of 1.10.
     */
    public void addHeaders()
    {
        TableLayout tl = (TableLayout) findViewById(R.id.tableAvgRate);
        tl.removeAllViews();
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
        tr.addView(getTextView(0, "#", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.06F, false, false));
        tr.addView(getTextView(0, "Firm", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.20F, false, false));
        tr.addView(getTextView(0, "Broker", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.20F, false, false));
        tr.addView(getTextView(0, "Goods", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.15F, false, false));
        tr.addView(getTextView(0, "Q", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.10F, false, false));
        tr.addView(getTextView(0, "Bags", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.10F, false, false));
        tr.addView(getTextView(0, "Rate", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.10F, false, false));
        tr.addView(getTextView(0, "G", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.09F, false, false));

        if (MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings)
        {
            tr.addView(getTextView(0, "Bkg", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.1F, false, false));
        }

        tl.addView(tr, MarketManagerUtils.getTblLayoutParams());
    }

    /**
     * Builds the same header for the purchase table. Both headers must stay column for column in
     * step with the data builders.
     */
    public void addPurchaseHeaders()
    {
        TableLayout tl = (TableLayout) findViewById(R.id.tablePurchaseAvgRate);
        tl.removeAllViews();

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
        tr.addView(getTextView(0, "#", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.06F, false, false));
        tr.addView(getTextView(0, "Firm", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.20F, false, false));
        tr.addView(getTextView(0, "Broker", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.20F, false, false));
        tr.addView(getTextView(0, "Goods", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.15F, false, false));
        tr.addView(getTextView(0, "Q", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.10F, false, false));
        tr.addView(getTextView(0, "Bags", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.10F, false, false));
        tr.addView(getTextView(0, "Rate", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.10F, false, false));
        tr.addView(getTextView(0, "G", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.09F, false, false));

        if (MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings)
        {
            tr.addView(getTextView(0, "Bkg", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.1F, false, false));
        }

        tl.addView(tr, MarketManagerUtils.getTblLayoutParams());
    }

    /**
     * Appends one row per auction record below the header. For each record it sets MobileId, reads
     * the RecordStatus flags and the display fields, then adds the cells. A JSONException on any
     * record is logged and stops the loop, so earlier rows stay and later ones are skipped. An
     * empty array adds nothing. tag is reset here so that link cells carry record indexes from 0.
     */
    public void addData(JSONArray jArr)
    {
        int c = jArr.length();
        tag = 0;

        brokerList = new ArrayList<>();

        if (c > 0)
        {
            TableLayout tl = (TableLayout) findViewById(R.id.tableAvgRate);
            for (int i = 0; i < c; i++)
            {
                try
                {
                    JSONObject json = (JSONObject) jArr.get(i);
                    MobileId = json.getString("MobileDataId");
                    final JSONObject jRecordStatus = json.getJSONObject("RecordStatus");
                    RecordStatus recordStatus = new RecordStatus();

                    recordStatus.areRatesDiff = jRecordStatus.getBoolean("areRatesDiff");
                    recordStatus.areAmountDiff = jRecordStatus.getBoolean("areAmountDiff");
                    recordStatus.areBagNosDiff = jRecordStatus.getBoolean("areBagNosDiff");
                    recordStatus.areGoodsDiff = jRecordStatus.getBoolean("areGoodsDiff");
                    recordStatus.areGradeDiff = jRecordStatus.getBoolean("areGradeDiff");
                    recordStatus.areTotalQuintalDiff = jRecordStatus.getBoolean("areTotalQuintalDiff");
                    recordStatus.areLooseWeightDiff = jRecordStatus.getBoolean("areLooseWeightDiff");
                    recordStatus.areBrokerIdDiff = jRecordStatus.getBoolean("areBrokerIdDiff");
                    recordStatus.areDynamicBrokerageDiff = jRecordStatus.getBoolean("areDynamicBrokerageDiff");

                    TableRow tr = new TableRow(this);
                    tr.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());

                    String firmName = json.getString("FirmName");
                    String brokerName = json.getString("BrokerName");
                    String goods = json.getString("Goods");
                    String quintal = json.getString("TotalQuintal");
                    String bagNumbers = json.getString("BagNumbers");
                    String rate = json.getString("Rate");
                    String grade = json.getString("Grade");
                    String dynamicBrokerage = json.getString("DynamicBrokerage");

                    String state = json.getString("State");
                    boolean isDeleted = state.equals("deleted");

                    // Rows are numbered from 1, so record i shows i + 1.
                    tr.addView(getTextView(1, String.valueOf(i + 1), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.06F, false, isDeleted));
                    tr.addView(getTextView(1, firmName, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.20F, false, isDeleted));
                    tr.addView(getTextView(2, brokerName, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.20F, false, isDeleted));
                    // The goods cell carries the whole record packed with ':'. getTextView shows
                    // only the goods name but can build the convert dialog from all eight fields.
                    tr.addView(getTextView(3, goods + ":" + firmName + ":" + brokerName + ":" + quintal + ":" + bagNumbers + ":" + rate + ":" + grade + ":" + dynamicBrokerage, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.15F, false, isDeleted));
                    // Only the value cells can be flagged red, each by its own RecordStatus flag.
                    tr.addView(getTextView(4, quintal, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.10F, recordStatus.areTotalQuintalDiff, isDeleted));
                    tr.addView(getTextView(5, bagNumbers, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.10F, recordStatus.areBagNosDiff, isDeleted));
                    tr.addView(getTextView(6, rate, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.10F, recordStatus.areRatesDiff, isDeleted));
                    tr.addView(getTextView(7, grade, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.09F, recordStatus.areGradeDiff, isDeleted));

                    // Hidden column holding the record state
                    TextView stateCol = getTextView(8, state, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.09F, false, isDeleted);
                    // GONE keeps the state column out of the layout, so its weight takes no space.
                    stateCol.setVisibility(View.GONE);

                    tr.addView(stateCol);

                    if (MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings)
                    {
                        tr.addView(getTextView(9, dynamicBrokerage, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.10F, recordStatus.areDynamicBrokerageDiff, isDeleted));
                    }

                    // Incremented only after the row's cells exist, so all of them carried this
                    // record's index.
                    tag++;

                    // The row tag is the text searchInTable filters on: firm, broker, goods,
                    // quintal, bags, rate, brokerage and state, joined by spaces. Grade is not
                    // part of it.
                    tr.setTag(firmName + " " + brokerName + " " + goods + " " + quintal + " " + bagNumbers + " " + rate + " " + dynamicBrokerage + " " + state);

                    tl.addView(tr, MarketManagerUtils.getTblLayoutParams());
                }
                catch (JSONException j)
                {
                    j.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Builds the purchase rows the same way from the purchase array. It resets the same tag
     * counter and sets the same MobileId, so records sharing an id keep one colour across both
     * tables.
     */
    public void addPurchaseData(JSONArray jArr)
    {
        int c = jArr.length();
        tag = 0;

        brokerList = new ArrayList<>();

        if (c > 0)
        {
            TableLayout tl = (TableLayout) findViewById(R.id.tablePurchaseAvgRate);
            for (int i = 0; i < c; i++)
            {
                try
                {
                    JSONObject json = (JSONObject) jArr.get(i);
                    MobileId = json.getString("MobileDataId");
                    final JSONObject jRecordStatus = json.getJSONObject("RecordStatus");
                    RecordStatus recordStatus = new RecordStatus();

                    recordStatus.areRatesDiff = jRecordStatus.getBoolean("areRatesDiff");
                    recordStatus.areAmountDiff = jRecordStatus.getBoolean("areAmountDiff");
                    recordStatus.areBagNosDiff = jRecordStatus.getBoolean("areBagNosDiff");
                    recordStatus.areGoodsDiff = jRecordStatus.getBoolean("areGoodsDiff");
                    recordStatus.areGradeDiff = jRecordStatus.getBoolean("areGradeDiff");
                    recordStatus.areTotalQuintalDiff = jRecordStatus.getBoolean("areTotalQuintalDiff");
                    recordStatus.areLooseWeightDiff = jRecordStatus.getBoolean("areLooseWeightDiff");
                    recordStatus.areBrokerIdDiff = jRecordStatus.getBoolean("areBrokerIdDiff");
                    recordStatus.areDynamicBrokerageDiff = jRecordStatus.getBoolean("areDynamicBrokerageDiff");

                    TableRow tr = new TableRow(this);
                    tr.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());

                    String firmName = json.getString("FirmName");
                    String brokerName = json.getString("BrokerName");
                    String goods = json.getString("Goods");
                    String quintal = json.getString("TotalQuintal");
                    String bagNumbers = json.getString("BagNumbers");
                    String rate = json.getString("Rate");
                    String grade = json.getString("Grade");
                    String dynamicBrokerage = json.getString("DynamicBrokerage");

                    String state = json.getString("State");
                    boolean isDeleted = state.equals("deleted");

                    tr.addView(getTextView(1, String.valueOf(i + 1), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.06F, false, isDeleted));
                    tr.addView(getTextView(1, firmName, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.20F, false, isDeleted));
                    tr.addView(getTextView(2, brokerName, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.20F, false, isDeleted));
                    // As in the auction table, the goods cell carries the whole packed record for
                    // getTextView.
                    tr.addView(getTextView(3, goods + ":" + firmName + ":" + brokerName + ":" + quintal + ":" + bagNumbers + ":" + rate + ":" + grade + ":" + dynamicBrokerage, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.15F, false, isDeleted));
                    tr.addView(getTextView(4, quintal, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.10F, recordStatus.areTotalQuintalDiff, isDeleted));
                    tr.addView(getTextView(5, bagNumbers, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.10F, recordStatus.areBagNosDiff, isDeleted));
                    tr.addView(getTextView(6, rate, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.10F, recordStatus.areRatesDiff, isDeleted));
                    tr.addView(getTextView(7, grade, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.09F, recordStatus.areGradeDiff, isDeleted));

                    // Hidden column holding the record state
                    TextView stateCol = getTextView(8, state, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.09F, false, isDeleted);
                    stateCol.setVisibility(View.GONE);

                    tr.addView(stateCol);

                    if (MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings)
                    {
                        tr.addView(getTextView(9, dynamicBrokerage, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.10F, recordStatus.areDynamicBrokerageDiff, isDeleted));
                    }

                    tag++;

                    // Purchase rows get the same searchable tag layout, so the Alt and Del choices
                    // filter them by the trailing state.
                    tr.setTag(firmName + " " + brokerName + " " + goods + " " + quintal + " " + bagNumbers + " " + rate + " " + dynamicBrokerage + " " + state);

                    tl.addView(tr, MarketManagerUtils.getTblLayoutParams());
                }
                catch (JSONException j)
                {
                    j.printStackTrace();
                    break;
                }
            }
        }
    }

}
