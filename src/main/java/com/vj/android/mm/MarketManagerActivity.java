package com.vj.android.mm;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.GestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zcs.sdk.DriverManager;
import com.zcs.sdk.Sys;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MarketManagerActivity extends Activity implements View.OnClickListener,PostListener,DeleteRecordListener{

	public static final boolean DEBUG = false;
	private static final String TAG = "MM";	
	private static final String LOGIN_TAG = "login_password";
	private static final String UID_TAG = "uid";
	private static final String DYNAMIC_BROKERAGE_SETTING_TAG = "dynamicbrokerage";	
	private static final String APMC_TAG = "apmc";
	private static final String APMC_TIME_TAG = "apmc_time";
	private static final String FIRMS_TAG = "firms";				
	private static final String BROKERS_TAG = "brokers";
	private static final String GOODS_TAG = "goods";
	private static final String GRADE_TAG = "grade";
	private static final String PURCHASE_SETTINGS_TAG = "purchase_setting";
	private static final String FARMERS_TAG = "farmers";
	private static final String FARMER_SETTING_TAG = "farmers_setting";
	private static final String AVG_PRICE_TAG = "avg_price_setting";
	private static final String DIRECTFARMER_SETTING_TAG = "directfarmers_setting";
	private static final String SMS_SETTING_TAG = "sms_setting";
	private static final String GSHEET_SETTING_TAG = "gsheet_setting";
	private static final String ENABLEQUINTALENTRY_SETTING_TAG = "enablequintalentry";
	private static final String DIRECTFARMERONYVISIBLE_SETTING_TAG = "directfarmersonlyvisible";
	private static final String DYNAMIC_BROKERAGE_VALUES_TAG = "brokerage_setting";
	private static final String ISCONVERTEDRECORDRATEEDITABLE_TAG = "isconvertedrecordrateeditable";
	private static final String MANUALBROKERENTRYSETTINGS_TAG = "manualbrokerentrysettings";
	private static final String ISBROKERFORFARMEROPTIONON_TAG = "isbrokerforfarmeroptionon";
	private static final String MANUALGOODSWEIGHTENTRYSETTINGS_TAG = "manualgoodsweightentry";
	private static final String MANUALMINGOODSWEIGHTENTRYSETTINGS_TAG = "mingoodsweight";
	private static final String MANUALMAXGOODSWEIGHTENTRYSETTINGS_TAG = "maxgoodsweight";
	private static final String MANUALMINMAXGOODSWEIGHTENTRYSETTINGS_TAG = "minmaxgoodsweight";
	private static final String MULTIPLE_WT_FARMER_SETTING_TAG = "farmermultiplewtentries";
	
	/**
	 * These maps are static, so they are shared by every instance and survive activity recreation
	 * until the process ends.
	 */
	public static LinkedHashMap<String, String> mDirectFarmerNameIdListMap = new LinkedHashMap<String, String>();
	public static LinkedHashMap<String, String> mFarmerNameIdListMap = new LinkedHashMap<String, String>();
 	
	/**
	 * Flags such as Synced and IsFarmerRecord are TEXT columns. Rows are keyed by Guid for sync
	 * and delete notifications.
	 */
	private static final String MM_TABLE = "CREATE TABLE MM_TABLE(Firm TEXT,BrokerName TEXT,Date TEXT," +
			"BagQuantity DOUBLE,Rate DOUBLE,Weight DOUBLE,Total DOUBLE,Grade TEXT," +
			"TransactionType TEXT,Receipt TEXT,Goods TEXT,Time TEXT, Farmers TEXT, Guid TEXT," +
			" DynamicBrokerage TEXT, IsAuctionRecordConverted TEXT, Place TEXT, MobileNo TEXT, IsFarmerRecord TEXT, " +
			"FirmId TEXT,BrokerId TEXT, GoodsId TEXT, FarmerId TEXT, Synced TEXT, BrokerForFarmer TEXT," +
			"RateList TEXT, LooseWtList TEXT, GradeList TEXT, modelMultipleEntriesId TEXT);";

	public static final String WITHOUT_BROKER = "Auction w/o Broker w/o Grade";
	public static final String WITHOUT_BROKERGRADE = "Auction w/o Broker w Grade";
	private static final String PREFS_NAME = "MarketManagerPrefsFile";
	/**
	 * This must match the table name in MM_TABLE. Notify uses the same name as a literal.
	 */
	private static final String SHARE_TABLE = "MM_TABLE";
	private static final String MM_BROKERAGE_TABLE = "CREATE TABLE MM_BROKERAGE_TABLE(Firm TEXT," +
			"BrokerName TEXT,TransactionType TEXT, DynamicBrokerage TEXT);";

	private static final String WIFI_APP_PKG = "com.smarterdroid.wififiletransfer";

	private static final String ALL_TRANSACTION = "All Transaction";
	private static final String TODAYS_TRANSACTION = "Today's";
	private static final String YESTERDAY_TRANSACTION = "Yesterday's";	
	private static final String LAST_TRANSACTION = "Last Transaction";
	private static final String FIRM_TRANSACTION = "Firm Transaction";
	private static final String BROKER_TRANSACTION = "Broker Transaction";
	private static final String AUCTION = "Auction w/o Grade";
	private static final String AUCTIONGRADE = "Auction w Grade";
	private static final String FARMERPWGRADE = "Purchase w Grade(Farmer)";
	private static final String PURCHASE = "Purchase w/o Grade";
	private static final String PURCHASEGRADE = "Purchase w Grade";
	private String mCurrentDate;
	ObjectAnimator anim ;
	private String mTotalReceitCounter;
	private Context mContext = null;
	private List<String> mFirmsNameList;
	private List<String> mBrokerNameList;
	private List<String> mFarmerNameList;
	private List<String> mGoodsNameList;
	private List<String> mGoodsWeightList;
	private List<String> mGoodsNameWeightList;
	private List<String>  mBrokerBrokerageList;
	private LinkedHashMap<String, ArrayList<String>> mBrokerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	private LinkedHashMap<String, ArrayList<String>> mFarmerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	private LinkedHashMap<String, String> mBrokerNameBrokerageListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mBrokerNameIdListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mGoodsNameIdListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mFirmNameIdListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, ArrayList<String>> mGoodsNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	private LinkedHashMap<String, ArrayList<String>> mGoodsNameWeightListMap = new LinkedHashMap<String, ArrayList<String>>();
	private ListView mBrokerNameListView;
	private ListView mFarmerNameListView;	
	private ArrayAdapter<String> mFarmerNameListAdapter;	
	private ArrayAdapter<String> mBrokerNameListAdapter;
	private Bundle mSelectedBrokerBundle;
	private Bundle mSelectedGoodsBundle;
	private Bundle mSelectedGoodsWeightBundle;
	private Bundle mSelectedGoodsBundleValue;
	private Bundle mTransactionSelectionBundle;
	private Bundle mPSSelectionBundle;
	private Bundle mAPMCSelectionBundle;
	private Bundle mFirmSelectioBundle;
	private Bundle mReceiptCounterBundle;
	private Bundle mDDChildSelectionBundle;
	private Bundle mEditMode;
	private int indexListSize;
	private ArrayList<Object[]> indexList = null;
	private String mSelectedGoodsName;
	private int mSelectedGoodsId;
	private String mSelectedFirmName;
	private static CharSequence[] mFirmNameArray;
	private static CharSequence[] mGoodsNameAndWeightArray;
	private static CharSequence[] mGoodsNameArray;
	private static CharSequence[] mGoodsWeightArray;
	private static CharSequence[] mDDTransactionArray;
	private static CharSequence[] mDDChildTransactionArray;
	private static CharSequence[] mPurchaseSettingArray;
	private String mSelectedFarmerName;
	private String mSelectedBrokerName;
	private String mAPMCName;
	private String mAPMCTime;
	private String mDDSelectedItem;
	private String mDDSelectedChildTransaction;
	private String mPSSelectedItem;
	private int mGradePosition;
	private String mGradeLabel;
	private EditText editSearch;
	private ImageButton btnVoiceSearch;
	private ImageButton btnShowAll;
	private ImageButton btnAvgRate;
	private ImageButton btnCheck;
	private ImageButton btnAuctionRecord;
	private ImageButton btnNewBrokerEntry;
	private TextView headerText;
	private TextView mSelectedBrokerNameTV;
	private TextView mGoodsTradeDetailTV;
	private TextView mSelectedAPMCTitleTV;
	private TextView tvPruchaseOrAuction;
	private boolean isWindowOpened;
	private ToggleButton toggle;
	private boolean brokerViewSelected;
	private String mConfigFileName = null;			
	/**
	 * This counter is static, so it outlives the activity instance. refreshDataAfterImport sets it
	 * back to 0.
	 */
	private static int mCurrentReceiptCounter = 0;
	/**
	 * Request codes must stay distinct so results from started activities can be told apart.
	 */
	private static final int SPEECH_REQUEST_CODE = 0;
	private static final int REQUEST_ENABLE_BT = 101;
	private static final int REQUEST_WIFI_FILE_TRANSFER = 102;
	private static final int PURCHASE_ACTIVITY = 103;
	private static final int PURCHASE_WO_ACTIVITY = 104;
	private static final int AUCTION_ACTIVITY = 105;
	private static final int AUCTION_WO_ACTIVITY = 106;
	private static final int DISPLAY_ACTIVITY = 107;
	private static float sideIndexX;
	private static float sideIndexY;	
	private int sideIndexHeight;
	List<String> filteredBrokerList;
	List<String> filteredFarmerList;
	private DocumentBuilder mDBBuilder;
	private Element mElement;
	private GestureDetector mGestureDetector;
	private SQLiteDatabase mMMTransactionDatabase;
	private MarketManagerFileObserver mFileObserver = null;
	private ArrayList<String> farmers;
	
	List<String> farmerName = new ArrayList<String>();
	List<String> farmerPlace = new ArrayList<String>();
	List<String> farmerContactNo = new ArrayList<String>();
	List<String> farmerIds = new ArrayList<String>();		
	boolean isItemClicked = false;
	JSONParser jsonParser = new JSONParser();

	/**
	 * Resets the session after an import: receipt counter, goods selection and date go back to
	 * their start values, and the broker and farmer lists are redrawn unfiltered for the selected
	 * firm.
	 */
	private void refreshDataAfterImport(DataModel mImportListModel) {
		if (mPSSelectedItem == null) {
			mPSSelectedItem = PURCHASEGRADE;
		}

		SharedPreferences marketPrefs = getSharedPreferences(
				PREFS_NAME, 0);
		SharedPreferences.Editor settingPrefsEditor = marketPrefs.edit(); 
		if (mImportListModel != null) {
			try {
				List<String> listPS = mImportListModel.getPurchaseSettings();
				String purchaseSettingSet = "";

				if (listPS != null && listPS.size() > 0) {
					for (String listPSValue : listPS) {
						// Each setting is followed by ";", so ["A", "B"] is stored as "A;B;".
						purchaseSettingSet = purchaseSettingSet + listPSValue + ";";
					}
				}

				// This runs even for a null or empty list and stores "", so settings from before
				// the import do not survive. If the model is null, or reading it throws, the key
				// is left unchanged.
				settingPrefsEditor.putString("purchaseSettingSet", purchaseSettingSet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		settingPrefsEditor.putInt("goodsSelectedId", 0);
		settingPrefsEditor.putInt("receiptCounter", 0);
		settingPrefsEditor.putString("goodsName", mSelectedGoodsName);
		settingPrefsEditor.putString("firmsname", mSelectedFirmName);
		settingPrefsEditor.putInt("mGoodsPosition", 0);
		mCurrentDate = MarketManagerUtils.getAPMCCurrentDate();
		settingPrefsEditor.putString("currentDate", mCurrentDate);

		mPSSelectedItem = PURCHASEGRADE;
		settingPrefsEditor.putString("mPSSelectedItem", mPSSelectedItem);
		// commit() writes synchronously, so the reset values are stored before the settings array
		// and labels below are rebuilt.
		settingPrefsEditor.commit();

		mPurchaseSettingArray = MarketManagerUtils.getPurchaseSettings(getResources(), getApplicationContext());

		mGradePosition = 0;
		mCurrentReceiptCounter = 0;
		mSelectedGoodsId = 0;
		mTotalReceitCounter = "0";

		String goodsPurchaseTypeWithFirm = getMarketSettingsLabel(mSelectedFirmName, mSelectedGoodsName);			
		mGoodsTradeDetailTV.setText(goodsPurchaseTypeWithFirm);


		mSelectedAPMCTitleTV.setText(
				"APMC - " + mAPMCName + 
				" (R:" + mTotalReceitCounter + ")");


		if (!(editSearch.getText().toString().equals(""))) {
			editSearch.setText("");
		}
		// This is null when the selected firm has no key in the broker map.
		mBrokerNameList=mBrokerNameListMap.get(mSelectedFirmName);

		displayBrokerNameValue("");

		mFarmerNameList = mFarmerNameListMap.get(mSelectedFirmName);

		displayFarmerNameValue("");

		if (!(editSearch.getText().toString().equals(""))) {
			editSearch.setText("");
		}		
	}

	// To clear previous all document node details
	private Node clearChildNodes(Document mDBDocument, String ChildTag){
		// The document must contain at least one ChildTag element, or item(0) is null and the next
		// line throws. Only the first matching element is emptied.
		Node mNode = mDBDocument.getElementsByTagName(ChildTag).item(0);
		NodeList list = mNode.getChildNodes();

		// The child list is live, so always remove the first remaining child
		while(list.getLength() > 0)
			mNode.removeChild(list.item(0));

		return mNode;
	}

	/**
	 * Handler() binds to the looper of the thread that builds the activity. Any exception from
	 * importData is swallowed, so a failed import leaves no trace.
	 */
	final Handler handlerImport = new Handler();
	Runnable runnableImport = new Runnable() 
	{
		public void run() 
		{
			try
			{
				importData();		    	
			}
			catch (Exception e) 
			{
				// Ignored
			}
		}
	};
	
	final Handler handlerExport = new Handler();
	/**
	 * Export failures are swallowed in the same way.
	 */
	Runnable runnableExport = new Runnable() 
	{
		public void run() 
		{
			try
			{
				exportData(false);		    	
			}
			catch (Exception e) 
			{
				// Ignored
			}
		}
	};
	
	final Handler handlerDeletedRecords = new Handler();
	/**
	 * Failures in deletedRecords are swallowed in the same way.
	 */
	Runnable runnableDeletedRecords = new Runnable() 
	{
		public void run() 
		{
			try
			{
				deletedRecords();		    	
			}
			catch (Exception e) 
			{
				// Ignored
			}
		}
	};
	ProgressDialog mProgressDialog;
	/**
	 * Field initializers run when the activity is constructed, before onCreate.
	 */
	private DriverManager mDriverManager = DriverManager.getInstance();
	private Sys mSys = mDriverManager.getBaseSysDevice();
	int speed = 460800;
	int count = 0;
	int tapAPMC = 0;
	int tapGoods = 0;
	@Override
	public void onClick(View v) {	
		// Views are matched by identity. Any other view that uses this listener falls through to
		// the speech recognizer, so a new button needs its own branch.
		if(v == btnShowAll){ // Show all list data
			editSearch.setText("");		
			
			// setSelection(0) is only called when the filtered list has entries.
			if(filteredBrokerList!=null && filteredBrokerList.size() > 0)	
				mBrokerNameListView.setSelection(0);
			
			if(filteredFarmerList!=null && filteredFarmerList.size() > 0)
				mFarmerNameListView.setSelection(0);
			}
		else if(v == btnAvgRate){
			
			startActivity(new Intent(mContext, AvgRateActivity.class));
		}
		else if(v == btnCheck){
			// The firm filter and the today filter are set before the display call, so they hold
			// those values when it runs.
			if(checkMarketSettings() == false){
				mDDSelectedItem = FIRM_TRANSACTION;
				mDDSelectedChildTransaction = TODAYS_TRANSACTION;
				displayTodaysFirmTransactions();
			}
		}
		else if(v == btnAuctionRecord){

			startActivity(new Intent(mContext, MMRecordsActivity.class));

		}
		else{
			displaySpeechRecognizer();
		}
	}
	
	/**
	 * Fire an intent to start the speech recognition activity.
	 */ 
	private void displaySpeechRecognizer() {
		 Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		 intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		 // Only HI, MR and KN add an explicit language. EN and any other code leave the recognizer
		 // on its default language.
		 String mLanguageSel = getSharedPreferences("language", Context.MODE_PRIVATE).getString("language", "EN");
		 
		 if (mLanguageSel.equals("HI"))
			 	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
		 else if(mLanguageSel.equals("MR"))
			 	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "mr-IN");
		 else if(mLanguageSel.equals("KN"))
			 	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "kn-IN");
		
		 try {
			 // This throws ActivityNotFoundException when no speech recognizer is installed. The
			 // toast below handles that case.
			 startActivityForResult(intent, SPEECH_REQUEST_CODE);
		 } catch (ActivityNotFoundException a) {
			 Toast.makeText(getApplicationContext(),
			 "Sorry! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
			 }
		 }	
	
	/**
	 * Marks each acknowledged row as synced, matching on Guid. The database is reopened first if
	 * it was closed. Ids that match no row change nothing, and an empty list does nothing.
	 */
	@Override
	public void Notify(List Ids)
	{
		if(mMMTransactionDatabase.isOpen() == false)
        	mMMTransactionDatabase=MarketManagerUtils.getDB(mContext);
		
		for(Object id : Ids)
		{
			ContentValues values = new ContentValues();
 			// The flag is stored as the text "true" because every flag column in MM_TABLE is TEXT.
 			values.put("Synced", "true");
 			// updating row
 			mMMTransactionDatabase.update("MM_TABLE", values, "Guid = ?",new String[] { id.toString() });
		}
	}
	
	@Override
	public void NotifyRecordDelete(List Ids)
	{
		// Removes acknowledged ids from the stored list of pending deletions, then saves the list
		// back.
		List<String> deletedRecords = MarketManagerUtils.getDeletedRecordIds(mContext);
		
		for(int i = 0; i < Ids.size(); i++)
		{
			// Ids is a raw List, so get(i) returns Object and remove picks the remove(Object)
			// overload, not remove(int). Matching uses equals, so an id only matches when it has
			// the same type and value as the stored one. Each call removes only one copy of a
			// duplicated id.
			if(deletedRecords.contains(Ids.get(i)))
			{
				deletedRecords.remove(Ids.get(i));
			}
		}
        // The list is saved even when nothing was removed.
        MarketManagerUtils.saveDeletedRecordIds(mContext, deletedRecords);
	}

	/**
	 * Any failure from the input method service is ignored, and the keyboard may stay open.
	 */
	public void hideKeyboard(View v) {
        try {
        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception ex) {
			// Ignored
		}
    }
}
