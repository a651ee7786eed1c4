package com.vj.android.mm;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Market Manager Mobile Application
 */
public class MarketManagerActivity extends Activity implements View.OnClickListener, PostListener, DeleteRecordListener {

    private TextView mGoodsTradeDetailTV, mSelectedAPMCTitleTV;
    /**
     * Static, so the counter is shared across activity instances. It is reloaded from the
     * "receiptCounter" preference on resume.
     */
    private static int mCurrentReceiptCounter = 0;
    private String mTotalReceitCounter = null;

    private ImageButton btnNewBrokerEntry;
    private EditText editSearch;
    private ListView mBrokerNameListView, mFarmerNameListView;
    private ToggleButton toggle;
    private List<String> mBrokerNameList;
    List<String> filteredBrokerList;
    List<String> filteredFarmerList;
    private ArrayAdapter<String> mBrokerNameListAdapter;
    private ArrayAdapter<String> mFarmerNameListAdapter;
    private LinkedHashMap<String, ArrayList<String>> mBrokerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
    private LinkedHashMap<String, ArrayList<String>> mFarmerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
    private List<String> mFirmsNameList;
    private LinkedHashMap<String, String> mFirmNameIdListMap = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, ArrayList<String>> mGoodsNameListMap = new LinkedHashMap<String, ArrayList<String>>();
    private LinkedHashMap<String, ArrayList<String>> mGoodsNameWeightListMap = new LinkedHashMap<String, ArrayList<String>>();
    private List<String> mFarmerNameList;
    private String mSelectedFirmName, mSelectedGoodsName, mCurrentDate, mPSSelectedItem;
    private int mSelectedGoodsId;
    private int mGradePosition;
    private Context mContext = null;

    private SQLiteDatabase mMMTransactionDatabase;
    private static CharSequence[] mFirmNameArray, mGoodsNameArray, mGoodsWeightArray, mPurchaseSettingArray;

    private String mAPMCName;
    private boolean brokerViewSelected;


	/**
	 * Builds the XML file off the main thread. The task returns no result.
	 */
	private class GenerateXMLTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			createMarketManagerXMLFile();
			return null;
		}
	}

    private MarketManagerFileObserver mFileObserver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);


        mContext = getApplicationContext();

        // When logged out, onCreate stops right after setContentView. Every later field, including
        // the database and the list views, stays null.
        if(checkLogout()){
            return;
        }

        mMMTransactionDatabase = MarketManagerUtils.getDB(mContext);

        if(MarketManagerUtils.isTableExists(mMMTransactionDatabase, "MM_TABLE")){
            // This cursor is only used to read column indices. An older MM_TABLE may lack newer
            // columns, and getColumnIndex returns -1 for each missing one.
            Cursor cur=mMMTransactionDatabase.rawQuery("SELECT * FROM MM_TABLE", null);

            try{
                // Sets the schema version on every start. A failure is ignored.
                mMMTransactionDatabase.execSQL("PRAGMA user_version = 4");
            }
            catch (Exception e) {
            }


            try
            {
                // Each added column has its own try block, so one failed ALTER does not stop the
                // rest. A new column must be added both here and in the CREATE TABLE below, or
                // older installs and fresh ones will differ.
                if (cur.getColumnIndex("IsFarmerRecord") == -1) {
                    mMMTransactionDatabase.execSQL("ALTER TABLE MM_TABLE ADD COLUMN IsFarmerRecord TEXT");
                }
            }
            catch (Exception e) {
            }

            try
            {
                if (cur.getColumnIndex("FirmId") == -1) {
                    mMMTransactionDatabase.execSQL("ALTER TABLE MM_TABLE ADD COLUMN FirmId TEXT");
                }
            }
            catch (Exception e) {
            }

            try
            {
                if (cur.getColumnIndex("BrokerId") == -1) {
                    mMMTransactionDatabase.execSQL("ALTER TABLE MM_TABLE ADD COLUMN BrokerId TEXT");
                }
            }
            catch (Exception e) {
            }

            try
            {
                if (cur.getColumnIndex("GoodsId") == -1) {
                    mMMTransactionDatabase.execSQL("ALTER TABLE MM_TABLE ADD COLUMN GoodsId TEXT");

                }
            }
            catch (Exception e) {
            }

            try
            {
                if (cur.getColumnIndex("FarmerId") == -1) {
                    mMMTransactionDatabase.execSQL("ALTER TABLE MM_TABLE ADD COLUMN FarmerId TEXT");
                }
            }
            catch (Exception e) {
            }

            try
            {
                if (cur.getColumnIndex("Synced") == -1) {
                    mMMTransactionDatabase.execSQL("ALTER TABLE MM_TABLE ADD COLUMN Synced TEXT");
                }
            }
            catch (Exception e) {
            }

            try
            {
                if (cur.getColumnIndex("BrokerForFarmer") == -1) {
                    mMMTransactionDatabase.execSQL("ALTER TABLE MM_TABLE ADD COLUMN BrokerForFarmer TEXT");
                }
            }
            catch (Exception e) {
            }

            try
            {
                if (cur.getColumnIndex("RateList") == -1) {
                    mMMTransactionDatabase.execSQL("ALTER TABLE MM_TABLE ADD COLUMN RateList TEXT");
                }
            }
            catch (Exception e) {
            }

            try
            {
                if (cur.getColumnIndex("LooseWtList") == -1) {
                    mMMTransactionDatabase.execSQL("ALTER TABLE MM_TABLE ADD COLUMN LooseWtList TEXT");
                }
            }
            catch (Exception e) {
            }
            try
            {
                if (cur.getColumnIndex("GradeList") == -1) {
                    mMMTransactionDatabase.execSQL("ALTER TABLE MM_TABLE ADD COLUMN GradeList TEXT");
                }
            }
            catch (Exception e) {
            }

            try
            {
                if (cur.getColumnIndex("modelMultipleEntriesId") == -1) {
                    mMMTransactionDatabase.execSQL("ALTER TABLE MM_TABLE ADD COLUMN modelMultipleEntriesId TEXT");
                }
            }
            catch (Exception e) {
            }
        }
        else{
            // The column list must stay in step with the ALTER TABLE checks above.
            // MM_BROKERAGE_TABLE is only created here, never when MM_TABLE already exists.
            mMMTransactionDatabase.execSQL("CREATE TABLE MM_TABLE(Firm TEXT,BrokerName TEXT,Date TEXT,BagQuantity DOUBLE,Rate DOUBLE,Weight DOUBLE,Total DOUBLE,Grade TEXT,TransactionType TEXT,Receipt TEXT,Goods TEXT,Time TEXT, Farmers TEXT, Guid TEXT, DynamicBrokerage TEXT, IsAuctionRecordConverted TEXT, Place TEXT, MobileNo TEXT, IsFarmerRecord TEXT, FirmId TEXT,BrokerId TEXT, GoodsId TEXT, FarmerId TEXT, Synced TEXT, BrokerForFarmer TEXT,RateList TEXT, LooseWtList TEXT, GradeList TEXT, modelMultipleEntriesId TEXT);");
            mMMTransactionDatabase.execSQL("CREATE TABLE MM_BROKERAGE_TABLE(Firm TEXT,BrokerName TEXT,TransactionType TEXT, DynamicBrokerage TEXT);");

            Toast.makeText(mContext, "Table created successfully " ,Toast.LENGTH_LONG).show();
        }


        // The shared lookup maps in MarketManagerUtils are reset to empty before initialization()
        // and openConfigXMLFile() run.
        MarketManagerUtils.mFarmersNameList = new ArrayList<String>();
        MarketManagerUtils.mFirmBrokerNameBrokerageListMap = new LinkedHashMap<String, ArrayList<String>>();
		MarketManagerUtils.mFirmNameIdListMap = new LinkedHashMap<String, String>();
        MarketManagerUtils.mFirmBrokerNameIdListMap = new LinkedHashMap<String, ArrayList<String>>();
        MarketManagerUtils.mFirmGoodsNameIdListMap = new LinkedHashMap<String, ArrayList<String>>();
		MarketManagerUtils.mFirmGoodsWeightListMap = new LinkedHashMap<String, ArrayList<String>>();
		MarketManagerUtils.mFirmDirectFarmerNameIdListMap = new LinkedHashMap<String, ArrayList<String>>();
        MarketManagerUtils.mFirmFarmerNameIdListMap = new LinkedHashMap<String, ArrayList<String>>();

		initialization();
		
		openConfigXMLFile();

		// Runs after the config file is read, since it depends on mSelectedFirmName.
		setGoodsName(mSelectedFirmName);


        // new entry button handling  "New Entry" dialog
        btnNewBrokerEntry = (ImageButton) findViewById(R.id.btnNewBrokerEntry);
        btnNewBrokerEntry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               openEntryDialogs(true);

            }
        });

        if(MarketManagerUtils.ManualBrokerEntrySettings){
            btnNewBrokerEntry.setVisibility(View.VISIBLE);
        }
        else{
            btnNewBrokerEntry.setVisibility(View.GONE);
        }


        toggle.setChecked(MarketManagerUtils.isBrokerToggleChecked);
        // The toggle background colour shows which list is active.
        if (toggle.isChecked()) {
            toggle.setBackgroundColor(Color.rgb(255, 160,122));
        }
        else {
            toggle.setBackgroundColor(Color.rgb(127, 255, 212));
        }

        brokerViewSelected = MarketManagerUtils.isBrokerToggleChecked;
        setToggleBtnVisibility();

        if (MarketManagerUtils.isPurchaseFromFarmer) {
            toggle.setVisibility(View.VISIBLE);
        }
        else {
            toggle.setVisibility(View.GONE);
        }

        // Direct-farmers-only mode overrides the toggle state read above. It hides the toggle and
        // the broker list and forces the farmer list.
        if (MarketManagerUtils.onlyDirectFarmersVisible) {
            MarketManagerUtils.isBrokerToggleChecked = true;
            toggle.setVisibility(View.GONE);
            mBrokerNameListView.setVisibility(View.GONE);
            mFarmerNameListView.setVisibility(View.VISIBLE);
            brokerViewSelected = false;
        }

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // The static flag and the field are kept equal. onWindowFocusChanged(true) is
                // called directly to refresh the view after a switch.
                MarketManagerUtils.isBrokerToggleChecked = brokerViewSelected = toggle.isChecked();
                setToggleBtnVisibility();

                onWindowFocusChanged(true);

            }
        });

        onClickListnerItem();

        displayBrokerNameValue("");
        displayFarmerNameValue("");
        mPurchaseSettingArray = MarketManagerUtils.getPurchaseSettings(getResources(), getApplicationContext());

        mCurrentDate = MarketManagerUtils.getAPMCCurrentDate();
        MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.DATE,
                mCurrentDate);

        // These arrays are static, so they are shared by every instance of this activity.
        mFirmNameArray = mFirmsNameList.toArray(new String[mFirmsNameList.size()]);
        if(mSelectedFirmName != null){
            if(mGoodsNameListMap.get(mSelectedFirmName)!= null){
                // This assumes mGoodsNameWeightListMap has an entry for every firm that
                // mGoodsNameListMap has.
                mGoodsNameArray = mGoodsNameListMap.get(mSelectedFirmName).toArray(new String[mGoodsNameListMap.get(mSelectedFirmName).size()]);
                mGoodsWeightArray = mGoodsNameWeightListMap.get(mSelectedFirmName).toArray(new String[mGoodsNameWeightListMap.get(mSelectedFirmName).size()]);

            }
        }

        // Watches the MM folder on external storage, with this activity as the callback target.
        mFileObserver = new MarketManagerFileObserver(Environment.getExternalStorageDirectory() + "/MM", this);
        mFileObserver.startWatching();

        showFirmGoodsInfo();

        // initSdk failures are ignored so that onCreate still completes.
        try {
            initSdk();
        }
        catch (Exception e) {
        }
    }

    /**
     * Shows the firm and goods dialog at most once while welcomeMsgShown stays true. It needs a
     * selected firm. "Change" opens the firm chooser.
     */
    private void showFirmGoodsInfo() {
        if (!MarketManagerUtils.welcomeMsgShown && mSelectedFirmName != null) {
            // Posting to the decor view defers the dialog until the activity window is attached.
            // Showing it directly in onCreate could fail for lack of a window token.
            MarketManagerActivity.this.getWindow().getDecorView().post(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MarketManagerActivity.this);
                    builder.setTitle("Current Firm & Goods");
                    String message = getWelcomeMessage();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        builder.setMessage(Html.fromHtml(message));
                    }

                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.setNegativeButton("Change",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    createFirmDialog();
                                }
                            });

                    AlertDialog mAlertDialog = builder.create();
                    mAlertDialog.show();
                    mAlertDialog.setCanceledOnTouchOutside(true);

                    // The message is marked as shown, except in the two auction-without-broker
                    // modes. There the flag is cleared again, so the dialog reappears on the next
                    // onCreate.
                    MarketManagerUtils.welcomeMsgShown = true;

                    if (mPSSelectedItem != null && (mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w/o Grade") ||
                            mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w Grade"))) {

                        MarketManagerUtils.welcomeMsgShown = false;
                    }
                }
            });
        }
    }

    private String getWelcomeMessage() {
        String message = "<p style=\"color:#8b0000;\">Firm: " + mSelectedFirmName + "</p>";
        message = message + "<p style=\"color:#8b0000;\">Goods: " + mSelectedGoodsName + "</p>";
        return message;
    }

    /**
     * Sends a delete request only when there are stored deleted record ids. This activity receives
     * the result as DeleteRecordListener.
     */
    private void deletedRecords() {

        List<String> tr = MarketManagerUtils.getDeletedRecordIds(mContext);
        if (tr != null && tr.size() > 0) {
            DeleteWebRecords.PostData pdata = new DeleteWebRecords.PostData(getApplicationContext(), tr, "main", true);
            pdata.addListener(this);
            pdata.execute();
        }
    }

    @Override
    public void onResume() {
        // Any exception ends the remaining steps of onResume silently. That includes the export,
        // deleted-record sync and login.
        try {
            super.onResume();


            // Same logout check as onCreate. The steps that follow are skipped.
            if (checkLogout()) {
                return;
            }

            // Each stored value falls back to the current field value, so a missing key leaves the
            // field unchanged. The "mGoodsPosition" key fills mGradePosition.
            SharedPreferences prefs = getSharedPreferences("MarketManagerPrefsFile", Activity.MODE_PRIVATE);
            mSelectedGoodsId = prefs.getInt("goodsSelectedId", mSelectedGoodsId);
            mCurrentReceiptCounter = prefs.getInt("receiptCounter", mCurrentReceiptCounter);
            mSelectedFirmName = prefs.getString("firmsname", mSelectedFirmName);
            mSelectedGoodsName = prefs.getString("goodsName", mSelectedGoodsName);
            mCurrentDate = prefs.getString("currentDate", mCurrentDate);
            mPSSelectedItem = prefs.getString("mPSSelectedItem", mPSSelectedItem);
            mGradePosition = prefs.getInt("mGoodsPosition", mGradePosition);
            // With no stored mode, "Purchase w Grade" is the default.
            if (mPSSelectedItem == null) {
                mPSSelectedItem = "Purchase w Grade";
            }

            setPurchaseOrAuctionText();
            setFirmBackground();

            // the receipt counter restarts when the stored date is not the current APMC date
            String currentDate = MarketManagerUtils.getAPMCCurrentDate();
            // The receipt counter restarts at 0 when the stored date differs from the current APMC
            // date. A null stored date keeps the counter.
            if (mCurrentDate != null && !mCurrentDate.equalsIgnoreCase(currentDate)) {
                mCurrentReceiptCounter = 0;
            }
            if (mPSSelectedItem == null) {
                mPSSelectedItem = "Purchase w Grade";
                setFirmBackground();
                mGradePosition = 0;
            }
            if (mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w/o Grade")) {
                getWithoutBrokerGradeValue();
            } else if (mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w Grade")) {
                getWithoutBrokerGradeValue();
            }


            // Without a selected firm, the title shows a receipt count of 0 and neither list is
            // refilled.
            if (mSelectedFirmName != null && mGoodsTradeDetailTV!= null) {
                mGoodsTradeDetailTV.setText(mSelectedFirmName + " -> " + mSelectedGoodsName);
                mTotalReceitCounter = MarketManagerUtils.totalReceiptCounter(mPSSelectedItem, "MM_TABLE", mMMTransactionDatabase, mSelectedFirmName, mSelectedGoodsName);
                mSelectedAPMCTitleTV.setText("APMC - " + mAPMCName + " (R:" + mTotalReceitCounter + ")");

                List<String> listBrokerName = mBrokerNameListMap.get(mSelectedFirmName);

                if (mBrokerNameListMap.size() > 0) {
                    // The existing adapter is cleared and refilled rather than replaced, so the
                    // list view keeps one adapter across resumes.
                    if (mBrokerNameListAdapter != null) {
                        mBrokerNameListAdapter.clear();
                        mBrokerNameListAdapter.notifyDataSetChanged();
                    } else {
                        mBrokerNameListAdapter = new AlternateRowCursorAdapter(this,
                                R.layout.brokerlist, new ArrayList<String>());
                        mBrokerNameListView.setAdapter(mBrokerNameListAdapter);
                    }

                    filteredBrokerList = new ArrayList<String>();
                    if (listBrokerName != null) {
                        // The list is sorted in place, so the list stored in mBrokerNameListMap is
                        // reordered too.
                        Collections.sort(listBrokerName);

                        if (listBrokerName != null && listBrokerName.size() > 0) {
                            mBrokerNameList = listBrokerName;


                            Collections.sort(listBrokerName);

                            String text = editSearch.getText().toString();
                            int count=1;
                            // Matching is a case-insensitive substring test against the search
                            // box. Numbering counts only kept rows: if 5 names exist and 2 match,
                            // they show as "1.  " and "2.  ". filteredBrokerList keeps the
                            // unnumbered names in the same order, so row i maps to
                            // filteredBrokerList.get(i).
                            for (int i = 0; i < mBrokerNameList.size(); i++) {
                                String s = mBrokerNameList.get(i);

                                if (text != "" && !s.toLowerCase().contains(text.toLowerCase())) continue;

                                filteredBrokerList.add(s);

                                s = (count++) + ".  " + s;
                                mBrokerNameListAdapter.add(s);
                            }
                            mBrokerNameListAdapter.notifyDataSetChanged();

                        }
                    }
                }

                if (mFarmerNameListMap.size() > 0) {

                    List<String> listFarmerName = mFarmerNameListMap.get(mSelectedFirmName);
                    if (mFarmerNameListAdapter != null) {
                        mFarmerNameListAdapter.clear();
                        mFarmerNameListAdapter.notifyDataSetChanged();
                    } else {
                        mFarmerNameListAdapter = new AlternateRowCursorAdapter(this,
                                R.layout.brokerlist, new ArrayList<String>());
                        mFarmerNameListView.setAdapter(mFarmerNameListAdapter);
                    }

                    filteredFarmerList = new ArrayList<String>();
                    if (listFarmerName != null) {
                        Collections.sort(listFarmerName);

                        if (listFarmerName != null && listFarmerName.size() > 0) {
                            mFarmerNameList = listFarmerName;

                            Collections.sort(listFarmerName);
                            String text = editSearch.getText().toString();
                            int count=1;
                            for (int i = 0; i < mFarmerNameList.size(); i++) {
                                String s = mFarmerNameList.get(i);

                                if (text != "" && !s.toLowerCase().contains(text.toLowerCase())) continue;

                                filteredFarmerList.add(s);

                                s = (count++) +".  " + s;

                                mFarmerNameListAdapter.add(s);
                            }

                            mFarmerNameListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                mSelectedAPMCTitleTV.setText("APMC - " + mAPMCName + " (R:0)");

            }

            //Removing records dated two days before the current APMC Date

            String prevDate = getPrevioustoPreviousDate();

            if (MarketManagerUtils.isTableExists(mMMTransactionDatabase, "MM_TABLE")) {
                String whereClause = "Date = ? ";
                String[] whereArgs = new String[]{
                        prevDate
                };
                mMMTransactionDatabase.delete("MM_TABLE", whereClause, whereArgs);
            }

            // Restores list positions from indices kept in MarketManagerUtils, which outlive this
            // activity.
            int selectedIndex = MarketManagerUtils.selectedBrokerIndex;
            mBrokerNameListView.setSelection(selectedIndex);
            mFarmerNameListView.setSelection(MarketManagerUtils.selectedFarmerIndex);
            // On a fresh login the flag is stored as false before anything else, so the wipe and
            // import happen once. The import is only posted to the main-thread queue, so it runs
            // after onResume returns. The "delete from MM_TABLE" below therefore always runs
            // before importData.
            SharedPreferences isFreshLoginPrefs = getSharedPreferences("isFreshLoginPrefs",Activity.MODE_PRIVATE);
            isFreshLoginPrefs = getSharedPreferences("isFreshLoginPrefs",Activity.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = isFreshLoginPrefs.edit();
            Boolean isFreshLogin = isFreshLoginPrefs.getBoolean("isFreshLogin",true);
            if(MarketManagerUtils.IsFirstLogin||isFreshLogin){
                prefsEditor.putBoolean("isFreshLogin", false);
                prefsEditor.commit();
                handlerImport.post(runnableImport);
                if(MarketManagerUtils.isTableExists(mMMTransactionDatabase, "MM_TABLE")){
                    mMMTransactionDatabase.execSQL("delete from MM_TABLE");
                }
                if(MarketManagerUtils.IsFirstLogin){
                    MarketManagerUtils.IsFirstLogin = false;
                }
            }

            // createMarketManagerXMLFile runs on a background thread and is not awaited.
            new GenerateXMLTask().execute();

            if(mMMTransactionDatabase != null){
                mMMTransactionDatabase.close();
            }

            // Export and deleted-record sync are queued on the main thread and run after onResume
            // returns.
            handlerExport.post(runnableExport);
            handlerDeletedRecords.post(runnableDeletedRecords);
            updateHeader();
            AttemptLogin loginTask = new AttemptLogin(this);
            // A login attempt is made with the stored credentials on every resume.
            loginTask.execute(MarketManagerUtils.UserName, MarketManagerUtils.Password.toString(), "");
        }
        catch (Exception e) {
        }
    }

    /**
     * These handlers are created with the activity, on the main thread, so the posted runnables
     * run on the UI thread. Each runnable swallows its own exceptions.
     */
    final Handler handlerImport = new Handler();

    Runnable runnableImport = new Runnable() {
        public void run() {
            try {
                importData();
            } catch (Exception e) {

            }
        }
    };

    final Handler handlerExport = new Handler();
    Runnable runnableExport = new Runnable() {
        public void run() {
            try {
                exportData(false);
            } catch (Exception e) {

            }
        }
    };

    final Handler handlerDeletedRecords = new Handler();
    Runnable runnableDeletedRecords = new Runnable() {
        public void run() {
            try {
                deletedRecords();
            } catch (Exception e) {

            }
        }
    };
}
