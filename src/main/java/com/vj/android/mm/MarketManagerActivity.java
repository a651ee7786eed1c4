/*
 * Main screen of a market trading app. It opens and upgrades the local SQLite table of trade rows,
 * then parses a config XML from external storage into per-firm broker, farmer and goods lists plus
 * settings, many of them mirrored into static MarketManagerUtils fields. It shows broker or farmer
 * names with a search box and a letter index, and tapping an already selected row opens the entry
 * screen for the current purchase setting with firm, goods and broker extras. onResume restores
 * the saved selection, prunes old rows, rebuilds a daily XML file, uploads unsynced rows and
 * deletions, and re-checks the login. A menu import downloads a new config and rebuilds all maps
 * from it.
 */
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.InputType;
import android.widget.CompoundButton;
import java.util.Collections;
import android.app.DownloadManager;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import android.view.ContextThemeWrapper;
import android.widget.Spinner;
import java.io.File;
import java.io.IOException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.xml.sax.SAXException;
import java.util.Calendar;
import android.util.Xml;
import java.io.FileOutputStream;
import java.util.Iterator;
import javax.xml.transform.OutputKeys;
import org.xmlpull.v1.XmlSerializer;
import android.provider.Settings;
import java.lang.ref.WeakReference;
import java.util.Set;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Acts as the click listener for the image buttons wired in initialization. It is also the
 * PostListener whose Notify receives the ids of uploaded rows, and the DeleteRecordListener whose
 * NotifyRecordDelete receives ids back from the deletion sync. exportData and deletedRecords
 * register it with addListener(this).
 */
public class MarketManagerActivity extends Activity implements View.OnClickListener,PostListener,DeleteRecordListener{

	public static final boolean DEBUG = false;
	private static final String TAG = "MM";	
	/**
	 * Tag names matching elements of the config XML; openConfigXMLFile and the settings dialogs
	 * look those elements up by the same literal strings.
	 */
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
	 * Direct farmer name to id for the firm section parsed last. getElementDetails replaces this
	 * map for every directfarmers element and also stores it per firm in
	 * MarketManagerUtils.mFirmDirectFarmerNameIdListMap, so per-firm lookups should go through
	 * that map.
	 */
	public static LinkedHashMap<String, String> mDirectFarmerNameIdListMap = new LinkedHashMap<String, String>();
	public static LinkedHashMap<String, String> mFarmerNameIdListMap = new LinkedHashMap<String, String>();
 	
	/**
	 * The column order here fixes the cursor indexes used by exportData and
	 * createMarketManagerXMLFile: 0 Firm, 1 BrokerName, 2 Date, 3 BagQuantity, 4 Rate, 5 Weight, 6
	 * Total, 7 Grade, 8 TransactionType, 9 Receipt, 10 Goods, 11 Time, 13 Guid, and so on up to 28
	 * modelMultipleEntriesId. onCreate creates the table from a literal with the same text, and
	 * its upgrade step appends missing columns in this same order.
	 */
	private static final String MM_TABLE = "CREATE TABLE MM_TABLE(Firm TEXT,BrokerName TEXT,Date TEXT," +
			"BagQuantity DOUBLE,Rate DOUBLE,Weight DOUBLE,Total DOUBLE,Grade TEXT," +
			"TransactionType TEXT,Receipt TEXT,Goods TEXT,Time TEXT, Farmers TEXT, Guid TEXT," +
			" DynamicBrokerage TEXT, IsAuctionRecordConverted TEXT, Place TEXT, MobileNo TEXT, IsFarmerRecord TEXT, " +
			"FirmId TEXT,BrokerId TEXT, GoodsId TEXT, FarmerId TEXT, Synced TEXT, BrokerForFarmer TEXT," +
			"RateList TEXT, LooseWtList TEXT, GradeList TEXT, modelMultipleEntriesId TEXT);";

	/**
	 * Purchase-setting labels for the two without-broker modes. The code compares mPSSelectedItem
	 * against the same literal text, and these modes open their own screen instead of going
	 * through the broker or farmer list.
	 */
	public static final String WITHOUT_BROKER = "Auction w/o Broker w/o Grade";
	public static final String WITHOUT_BROKERGRADE = "Auction w/o Broker w Grade";
	private static final String PREFS_NAME = "MarketManagerPrefsFile";
	private static final String SHARE_TABLE = "MM_TABLE";
	/**
	 * Created together with MM_TABLE, and only when MM_TABLE does not exist yet.
	 */
	private static final String MM_BROKERAGE_TABLE = "CREATE TABLE MM_BROKERAGE_TABLE(Firm TEXT," +
			"BrokerName TEXT,TransactionType TEXT, DynamicBrokerage TEXT);";

	private static final String WIFI_APP_PKG = "com.smarterdroid.wififiletransfer";

	/**
	 * Labels of the display choices. The dialogs compare the chosen item text against the same
	 * literals; for example, Firm Transaction leads to the Today's/Yesterday's chooser.
	 */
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
	/**
	 * APMC date saved in preferences; onResume compares it with today's APMC date to decide
	 * whether the receipt counter restarts.
	 */
	private String mCurrentDate;
	ObjectAnimator anim ;
	/**
	 * Receipt total shown as R:n in the APMC title. It is computed from MM_TABLE by
	 * MarketManagerUtils.totalReceiptCounter for the current setting, firm and goods.
	 */
	private String mTotalReceitCounter;
	private Context mContext = null;
	private List<String> mFirmsNameList;
	private List<String> mBrokerNameList;
	private List<String> mFarmerNameList;
	private List<String> mGoodsNameList;
	private List<String> mGoodsWeightList;
	private List<String> mGoodsNameWeightList;
	private List<String>  mBrokerBrokerageList;
	/**
	 * Firm name to that firm's sorted broker names, filled by getElementDetails. mBrokerNameList
	 * usually points at one of these lists, so sorting or adding to it changes the map entry as
	 * well.
	 */
	private LinkedHashMap<String, ArrayList<String>> mBrokerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Firm name to that firm's sorted direct farmer names, taken from the directfarmers element of
	 * each firm.
	 */
	private LinkedHashMap<String, ArrayList<String>> mFarmerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Broker name to brokerage, broker name to id, goods label to id, and firm name to id. The
	 * first three are replaced for every firm parsed, and per-firm copies go into the
	 * MarketManagerUtils maps keyed by firm.
	 */
	private LinkedHashMap<String, String> mBrokerNameBrokerageListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mBrokerNameIdListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mGoodsNameIdListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mFirmNameIdListMap = new LinkedHashMap<String, String>();
	/**
	 * Firm name to goods names and, in the next map, to bag weights. Both lists are filled in the
	 * same order, so index i of one pairs with index i of the other, and mSelectedGoodsId indexes
	 * both.
	 */
	private LinkedHashMap<String, ArrayList<String>> mGoodsNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	private LinkedHashMap<String, ArrayList<String>> mGoodsNameWeightListMap = new LinkedHashMap<String, ArrayList<String>>();
	private ListView mBrokerNameListView;
	private ListView mFarmerNameListView;	
	private ArrayAdapter<String> mFarmerNameListAdapter;	
	private ArrayAdapter<String> mBrokerNameListAdapter;
	/**
	 * Extras bundles passed to the entry and display screens. getNewBundle or getNewBundleValue
	 * replaces them with fresh ones before each launch, so keys from an earlier intent are not
	 * carried into the next.
	 */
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
	/**
	 * Side index built by createIndex: one entry per first letter, holding the letter and the
	 * first and last positions of names starting with it. indexListSize caches its size for
	 * displayListItem.
	 */
	private int indexListSize;
	private ArrayList<Object[]> indexList = null;
	/**
	 * Label of the selected goods: the name plus bag weight in automatic mode, or the plain name
	 * when manual goods weight entry is on. mSelectedGoodsId is its position in the goods dialog.
	 */
	private String mSelectedGoodsName;
	private int mSelectedGoodsId;
	private String mSelectedFirmName;
	/**
	 * Static arrays shared by all instances: firms, goods labels, goods names and weights of the
	 * selected firm, display choices and purchase settings shown in the single-choice dialogs.
	 */
	private static CharSequence[] mFirmNameArray;
	private static CharSequence[] mGoodsNameAndWeightArray;
	private static CharSequence[] mGoodsNameArray;
	private static CharSequence[] mGoodsWeightArray;
	private static CharSequence[] mDDTransactionArray;
	private static CharSequence[] mDDChildTransactionArray;
	private static CharSequence[] mPurchaseSettingArray;
	private String mSelectedFarmerName;
	private String mSelectedBrokerName;
	/**
	 * APMC name from the config's apmc element, shown in the title as APMC - name (R:n).
	 */
	private String mAPMCName;
	private String mAPMCTime;
	/**
	 * Item chosen in the display dialog; sent to the display screen as fromMMTransactionSelection.
	 */
	private String mDDSelectedItem;
	/**
	 * Today's or Yesterday's from the child dialog; displayTodaysFirmTransactions acts only when
	 * it is Today's.
	 */
	private String mDDSelectedChildTransaction;
	/**
	 * Current purchase setting label. It decides which entry screen opens, the header colour, the
	 * P/A badge and which receipts are counted; onResume falls back to Purchase w Grade.
	 */
	private String mPSSelectedItem;
	/**
	 * Position of the purchase setting in its dialog. It is saved as mGoodsPosition and used to
	 * pre-check that row.
	 */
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
	/**
	 * Set when an entry screen is started for a result and cleared when it returns, so another tap
	 * on the selected row does not start a second one meanwhile.
	 */
	private boolean isWindowOpened;
	private ToggleButton toggle;
	/**
	 * True shows the broker list and false the farmer list. It is kept in step with the toggle and
	 * MarketManagerUtils.isBrokerToggleChecked, and decides which list the search text filters and
	 * which name is sent as fromMMBroker.
	 */
	private boolean brokerViewSelected;
	private String mConfigFileName = null;			
	/**
	 * Static receipt counter. getNewBundleValue increments and saves it before every entry or
	 * without-broker screen, createGoodsSettingDialog reloads it from the database, and onResume
	 * zeroes it when the APMC date changed.
	 */
	private static int mCurrentReceiptCounter = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult matches them by their literal
	 * values 0 and 101 to 107.
	 */
	private static final int SPEECH_REQUEST_CODE = 0;
	private static final int REQUEST_ENABLE_BT = 101;
	private static final int REQUEST_WIFI_FILE_TRANSFER = 102;
	private static final int PURCHASE_ACTIVITY = 103;
	private static final int PURCHASE_WO_ACTIVITY = 104;
	private static final int AUCTION_ACTIVITY = 105;
	private static final int AUCTION_WO_ACTIVITY = 106;
	private static final int DISPLAY_ACTIVITY = 107;
	/**
	 * Last touch or scroll point over the side index, in pixels of that view; displayListItem
	 * turns sideIndexY into a list position.
	 */
	private static float sideIndexX;
	private static float sideIndexY;	
	private int sideIndexHeight;
	/**
	 * Names of the current list that match the search text, in display order. A tapped row index
	 * is looked up here to get the real name, because the rows themselves carry a number prefix.
	 */
	List<String> filteredBrokerList;
	List<String> filteredFarmerList;
	/**
	 * Parser for config.xml, myConfig.xml and marketmanager.xml, created in initialization.
	 */
	private DocumentBuilder mDBBuilder;
	/**
	 * Element currently being read by getElementDetails. openConfigXMLFile sets it before each
	 * call, and the nested loops move it while descending.
	 */
	private Element mElement;
	private GestureDetector mGestureDetector;
	/**
	 * Shared database handle, closed at the end of every onResume; exportData, Notify and
	 * createMarketManagerXMLFile obtain it again before use.
	 */
	private SQLiteDatabase mMMTransactionDatabase;
	private MarketManagerFileObserver mFileObserver = null;
	/**
	 * Direct farmer names of the firm being parsed, reset at the start of each firm element.
	 */
	private ArrayList<String> farmers;
	
	/**
	 * Parallel lists of farmer name, place, contact number and id from the farmers element; entry
	 * i of each list belongs to the same farmer.
	 */
	List<String> farmerName = new ArrayList<String>();
	List<String> farmerPlace = new ArrayList<String>();
	List<String> farmerContactNo = new ArrayList<String>();
	List<String> farmerIds = new ArrayList<String>();		
	boolean isItemClicked = false;
	/**
	 * Sends the login request in AttemptLogin.
	 */
	JSONParser jsonParser = new JSONParser();

	/**
	 * Resets the working selection after a config import. It optionally saves the imported
	 * purchase settings, zeroes goods id, receipt counter and grade position in preferences, saves
	 * the current firm, goods and APMC date, forces Purchase w Grade, and redraws the header and
	 * both lists with no search filter. DownloadTask calls it with null, so the purchase-settings
	 * block is skipped there.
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
				// Each value is followed by a semicolon, so [A, B] is saved as A;B; and an empty
				// or null list saves an empty string.
				String purchaseSettingSet = "";

				if (listPS != null && listPS.size() > 0) {
					for (String listPSValue : listPS) {
						purchaseSettingSet = purchaseSettingSet + listPSValue + ";";
					}
				}

				settingPrefsEditor.putString("purchaseSettingSet", purchaseSettingSet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Goods position, receipt counter and grade position restart at 0 because the imported
		// firm and goods lists may be in a different order.
		settingPrefsEditor.putInt("goodsSelectedId", 0);
		settingPrefsEditor.putInt("receiptCounter", 0);
		settingPrefsEditor.putString("goodsName", mSelectedGoodsName);
		settingPrefsEditor.putString("firmsname", mSelectedFirmName);
		settingPrefsEditor.putInt("mGoodsPosition", 0);
		mCurrentDate = MarketManagerUtils.getAPMCCurrentDate();
		settingPrefsEditor.putString("currentDate", mCurrentDate);

		// The purchase setting always returns to Purchase w Grade after an import, whatever was
		// chosen before.
		mPSSelectedItem = PURCHASEGRADE;
		settingPrefsEditor.putString("mPSSelectedItem", mPSSelectedItem);
		settingPrefsEditor.commit();

		mPurchaseSettingArray = MarketManagerUtils.getPurchaseSettings(getResources(), getApplicationContext());

		mGradePosition = 0;
		mCurrentReceiptCounter = 0;
		mSelectedGoodsId = 0;
		mTotalReceitCounter = "0";

		// The label has the form Firm -> Goods and is empty when no firm is selected.
		String goodsPurchaseTypeWithFirm = getMarketSettingsLabel(mSelectedFirmName, mSelectedGoodsName);			
		mGoodsTradeDetailTV.setText(goodsPurchaseTypeWithFirm);


		// Shows R:0 because the receipt total was reset above.
		mSelectedAPMCTitleTV.setText(
				"APMC - " + mAPMCName + 
				" (R:" + mTotalReceitCounter + ")");


		if (!(editSearch.getText().toString().equals(""))) {
			editSearch.setText("");
		}
		// Lists of the selected firm. A firm with no brokers or farmers yields null, and the
		// display methods then leave the lists as they were.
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
		// Takes the first element with the tag. When none exists, item(0) is null and
		// getChildNodes fails with a NullPointerException. Returning the emptied node lets the
		// caller append fresh children.
		Node mNode = mDBDocument.getElementsByTagName(ChildTag).item(0);
		NodeList list = mNode.getChildNodes();

		// The child list is live, so always remove the first remaining child
		while(list.getLength() > 0)
			mNode.removeChild(list.item(0));

		return mNode;
	}

	/**
	 * These handlers are created while the activity is constructed on the main thread, so posted
	 * Runnables run on the main thread after the current callback finishes. Each Runnable wraps
	 * its work in a catch that drops any exception.
	 */
	final Handler handlerImport = new Handler();
	Runnable runnableImport = new Runnable() 
	{
		public void run() 
		{
			try
			{
				// Starts the config download. The network work happens in DownloadTask, so on the
				// main thread this only creates and shows the progress dialog.
				importData();		    	
			}
			catch (Exception e) 
			{
				// Ignored
			}
		}
	};
	
	final Handler handlerExport = new Handler();
	Runnable runnableExport = new Runnable() 
	{
		public void run() 
		{
			try
			{
				// exportData queries MM_TABLE on the main thread and hands the rows to an upload
				// task; false hides that task's progress bar.
				exportData(false);		    	
			}
			catch (Exception e) 
			{
				// Ignored
			}
		}
	};
	
	final Handler handlerDeletedRecords = new Handler();
	Runnable runnableDeletedRecords = new Runnable() 
	{
		public void run() 
		{
			try
			{
				// Sends the ids of locally deleted records to the server.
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
	 * Device SDK singleton and its base system object, used by initSdk to power on and initialise
	 * the hardware; a successful init sets MarketManagerUtils.PrinterAvailable.
	 */
	private DriverManager mDriverManager = DriverManager.getInstance();
	private Sys mSys = mDriverManager.getBaseSysDevice();
	/**
	 * UART baud rate set before sdkInit. initSdk switches the device baud rate when the speed
	 * reported after init differs from 460800.
	 */
	int speed = 460800;
	/**
	 * Counts init attempts that are allowed to switch the baud rate; ++count < 2 lets only the
	 * first init in this instance try a switch.
	 */
	int count = 0;
	/**
	 * Tap counters for the two header labels. The first tap highlights a label, a second
	 * consecutive tap on the same label opens its dialog, and tapping the other label resets the
	 * count.
	 */
	int tapAPMC = 0;
	int tapGoods = 0;
	/**
	 * Dispatches by comparing the clicked view with each button field. Any view that matches none
	 * of them, in practice the voice search button, falls through to speech recognition.
	 */
	@Override
	public void onClick(View v) {	
		if(v == btnShowAll){ // Show all list data
			// Clearing the text fires the TextWatcher, which rebuilds the visible list without a
			// filter. Then each list with items scrolls to its first row.
			editSearch.setText("");		
			
			if(filteredBrokerList!=null && filteredBrokerList.size() > 0)	
				mBrokerNameListView.setSelection(0);
			
			if(filteredFarmerList!=null && filteredFarmerList.size() > 0)
				mFarmerNameListView.setSelection(0);
			}
		else if(v == btnAvgRate){
			
			startActivity(new Intent(mContext, AvgRateActivity.class));
		}
		else if(v == btnCheck){
			// checkMarketSettings returns false only when firm and goods are both chosen;
			// otherwise it has already shown the error dialog.
			if(checkMarketSettings() == false){
				// Presets the choices the firm display normally gets from its dialogs, so this
				// button opens today's firm transactions directly.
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
		 // Free-form recognition. The result comes back to onActivityResult with request code 0,
		 // where the first match is upper-cased into the search box.
		 Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		 intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		 // Language code saved by createSettingsDialog, EN by default. For EN no language extra is
		 // set, so the recognizer uses its default language.
		 String mLanguageSel = getSharedPreferences("language", Context.MODE_PRIVATE).getString("language", "EN");
		 
		 if (mLanguageSel.equals("HI"))
			 	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
		 else if(mLanguageSel.equals("MR"))
			 	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "mr-IN");
		 else if(mLanguageSel.equals("KN"))
			 	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "kn-IN");
		
		 try {
			 // Devices without a recognizer activity throw ActivityNotFoundException, which is
			 // reported with a toast.
			 startActivityForResult(intent, SPEECH_REQUEST_CODE);
		 } catch (ActivityNotFoundException a) {
			 Toast.makeText(getApplicationContext(),
			 "Sorry! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
			 }
		 }	
	
	/**
	 * PostListener callback from the upload started in exportData. Each id is matched against the
	 * Guid column and the row gets Synced = true, which keeps it out of exportData's Synced IS
	 * NULL query next time. The database is reopened first because onResume closes it on every
	 * resume.
	 */
	@Override
	public void Notify(List Ids)
	{
		if(mMMTransactionDatabase.isOpen() == false)
        	mMMTransactionDatabase=MarketManagerUtils.getDB(mContext);
		
		for(Object id : Ids)
		{
			ContentValues values = new ContentValues();
 			values.put("Synced", "true");
 			// updating row
 			mMMTransactionDatabase.update("MM_TABLE", values, "Guid = ?",new String[] { id.toString() });
		}
	}
	
	/**
	 * Callback with the ids reported back by the DeleteWebRecords task started in deletedRecords.
	 * Each id is removed once from the saved pending list, ids not in the list are ignored, and
	 * the rest is saved back, so ids not reported are sent again on the next resume.
	 */
	@Override
	public void NotifyRecordDelete(List Ids)
	{
		List<String> deletedRecords = MarketManagerUtils.getDeletedRecordIds(mContext);
		
		for(int i = 0; i < Ids.size(); i++)
		{
			if(deletedRecords.contains(Ids.get(i)))
			{
				deletedRecords.remove(Ids.get(i));
			}
		}
        MarketManagerUtils.saveDeletedRecordIds(mContext, deletedRecords);
	}

	/**
	 * Hides the soft keyboard for the window holding v; any failure is ignored.
	 */
	public void hideKeyboard(View v) {
        try {
        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception ex) {
			// Ignored
		}
    }



	/**
	 * Runs createMarketManagerXMLFile off the main thread; onResume starts a new task every time
	 * without waiting for the previous one.
	 */
	private class GenerateXMLTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			createMarketManagerXMLFile();
			return null;
		}
	}

    /**
     * The order of steps matters: login check first, then database open and column upgrades, and a
     * static map reset. Next come view setup in initialization, which also creates the XML parser
     * and empty lists, then config parsing, default goods and toggle state. List display, the file
     * watcher and hardware init run last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);


        mContext = getApplicationContext();

        // When the user is not logged in, checkLogout starts SplashScreen and finishes this
        // activity, so none of the setup below runs.
        if(checkLogout()){
            return;
        }

        mMMTransactionDatabase = MarketManagerUtils.getDB(mContext);

        // The cursor is opened only to read column names. getColumnIndex returns -1 for a column
        // an older database lacks, and ALTER TABLE then appends it. Each column has its own try
        // block, so one failure does not stop the others.
        if(MarketManagerUtils.isTableExists(mMMTransactionDatabase, "MM_TABLE")){
            Cursor cur=mMMTransactionDatabase.rawQuery("SELECT * FROM MM_TABLE", null);

            try{
                // Stamps the schema version on every start; a failure is ignored.
                mMMTransactionDatabase.execSQL("PRAGMA user_version = 4");
            }
            catch (Exception e) {
            }


            try
            {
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
            // The cursor stays open through all the column checks because each check reads its
            // column list.
            cur.close();
        }
        else{
            // New database: the full current schema plus the brokerage table, so no upgrade steps
            // are needed.
            mMMTransactionDatabase.execSQL("CREATE TABLE MM_TABLE(Firm TEXT,BrokerName TEXT,Date TEXT,BagQuantity DOUBLE,Rate DOUBLE,Weight DOUBLE,Total DOUBLE,Grade TEXT,TransactionType TEXT,Receipt TEXT,Goods TEXT,Time TEXT, Farmers TEXT, Guid TEXT, DynamicBrokerage TEXT, IsAuctionRecordConverted TEXT, Place TEXT, MobileNo TEXT, IsFarmerRecord TEXT, FirmId TEXT,BrokerId TEXT, GoodsId TEXT, FarmerId TEXT, Synced TEXT, BrokerForFarmer TEXT,RateList TEXT, LooseWtList TEXT, GradeList TEXT, modelMultipleEntriesId TEXT);");
            mMMTransactionDatabase.execSQL("CREATE TABLE MM_BROKERAGE_TABLE(Firm TEXT,BrokerName TEXT,TransactionType TEXT, DynamicBrokerage TEXT);");

            Toast.makeText(mContext, "Table created successfully " ,Toast.LENGTH_LONG).show();
        }


        // The static per-firm maps are emptied before parsing, so entries left by an earlier
        // instance in the same process do not mix with the current config.
        MarketManagerUtils.mFarmersNameList = new ArrayList<String>();
        MarketManagerUtils.mFirmBrokerNameBrokerageListMap = new LinkedHashMap<>();
		MarketManagerUtils.mFirmNameIdListMap = new LinkedHashMap<String, String>();
        MarketManagerUtils.mFirmBrokerNameIdListMap = new LinkedHashMap<>();
        MarketManagerUtils.mFirmGoodsNameIdListMap = new LinkedHashMap<>();
		MarketManagerUtils.mFirmGoodsWeightListMap = new LinkedHashMap<>();
		MarketManagerUtils.mFirmDirectFarmerNameIdListMap = new LinkedHashMap<>();
        MarketManagerUtils.mFirmFarmerNameIdListMap = new LinkedHashMap<>();

		// Must run before openConfigXMLFile, which needs the document builder and the empty name
		// lists created here, and before any code that touches the views.
		initialization();
		
		openConfigXMLFile();

		// Picks the first goods of the selected firm when no goods name is set yet.
		setGoodsName(mSelectedFirmName);


        // new entry button handling  "New Entry" dialog
        btnNewBrokerEntry = (ImageButton) findViewById(R.id.btnNewBrokerEntry);
        btnNewBrokerEntry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               openEntryDialogs(true);

            }
        });

        // The New Entry button appears only when the config enables manual broker entry.
        if(MarketManagerUtils.ManualBrokerEntrySettings){
            btnNewBrokerEntry.setVisibility(View.VISIBLE);
        }
        else{
            btnNewBrokerEntry.setVisibility(View.GONE);
        }


        // Restores the broker/farmer choice kept in MarketManagerUtils across activity instances.
        // Salmon means the broker list and aquamarine the farmer list, the same colours
        // setToggleBtnVisibility uses.
        toggle.setChecked(MarketManagerUtils.isBrokerToggleChecked);
        if (toggle.isChecked()) {
            toggle.setBackgroundColor(Color.rgb(255, 160,122));
        }
        else {
            toggle.setBackgroundColor(Color.rgb(127, 255, 212));
        }

        brokerViewSelected = MarketManagerUtils.isBrokerToggleChecked;
        setToggleBtnVisibility();

        // The toggle is offered only when purchases from farmers are enabled in the config.
        if (MarketManagerUtils.isPurchaseFromFarmer) {
            toggle.setVisibility(View.VISIBLE);
        }
        else {
            toggle.setVisibility(View.GONE);
        }

        // Direct-farmers-only mode forces the farmer list and hides both the toggle and the broker
        // list, whatever was restored above.
        if (MarketManagerUtils.onlyDirectFarmersVisible) {
            MarketManagerUtils.isBrokerToggleChecked = true;
            toggle.setVisibility(View.GONE);
            mBrokerNameListView.setVisibility(View.GONE);
            mFarmerNameListView.setVisibility(View.VISIBLE);
            brokerViewSelected = false;
        }

        // A toggle change switches the visible list and calls onWindowFocusChanged(true) directly,
        // so the side index is rebuilt for the list now shown.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                MarketManagerUtils.isBrokerToggleChecked = brokerViewSelected = toggle.isChecked();
                setToggleBtnVisibility();

                onWindowFocusChanged(true);

            }
        });

        onClickListnerItem();

        // Empty search text shows every name of the selected firm.
        displayBrokerNameValue("");
        displayFarmerNameValue("");
        mPurchaseSettingArray = MarketManagerUtils.getPurchaseSettings(getResources(), getApplicationContext());

        // Saves today's APMC date; onResume compares the saved date to decide whether the receipt
        // counter restarts.
        mCurrentDate = MarketManagerUtils.getAPMCCurrentDate();
        MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.DATE,
                mCurrentDate);

        // Empty when the config could not be parsed; createFirmDialog then offers nothing.
        mFirmNameArray = mFirmsNameList.toArray(new String[mFirmsNameList.size()]);
        if(mSelectedFirmName != null){
            // Name and weight arrays of the selected firm, in the same positions as the goods
            // lists.
            if(mGoodsNameListMap.get(mSelectedFirmName)!= null){
                mGoodsNameArray = mGoodsNameListMap.get(mSelectedFirmName).toArray(new String[mGoodsNameListMap.get(mSelectedFirmName).size()]);
                mGoodsWeightArray = mGoodsNameWeightListMap.get(mSelectedFirmName).toArray(new String[mGoodsNameWeightListMap.get(mSelectedFirmName).size()]);

            }
        }

        // Watches the MM folder on external storage that holds config.xml; the watcher is stopped
        // in onDestroy.
        mFileObserver = new MarketManagerFileObserver(Environment.getExternalStorageDirectory() + "/MM", this);
        mFileObserver.startWatching();

        showFirmGoodsInfo();

        // Hardware init can fail on devices without the SDK hardware; any exception is ignored and
        // PrinterAvailable stays unset.
        try {
            initSdk();
        }
        catch (Exception e) {
        }
    }

    /**
     * Shows the current firm and goods once per process, with MarketManagerUtils.welcomeMsgShown
     * suppressing repeats. Posting to the decor view defers building the dialog until the window
     * is attached. The Change button opens the firm chooser, which leads on to the goods chooser.
     */
    private void showFirmGoodsInfo() {
        if (!MarketManagerUtils.welcomeMsgShown && mSelectedFirmName != null) {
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

                    MarketManagerUtils.welcomeMsgShown = true;

                    // For the two without-broker settings the flag is cleared again, so the dialog
                    // shows on every call.
                    if (mPSSelectedItem != null && (mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w/o Grade") ||
                            mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w Grade"))) {

                        MarketManagerUtils.welcomeMsgShown = false;
                    }
                }
            });
        }
    }

    private String getWelcomeMessage() {
        // Two dark red HTML paragraphs; a null firm or goods is printed as the word null.
        String message = "<p style=\"color:#8b0000;\">Firm: " + mSelectedFirmName + "</p>";
        message = message + "<p style=\"color:#8b0000;\">Goods: " + mSelectedGoodsName + "</p>";
        return message;
    }

    /**
     * Uploads the ids saved as deleted and sends nothing when the list is empty.
     * NotifyRecordDelete later removes the ids that come back.
     */
    private void deletedRecords() {

        List<String> tr = MarketManagerUtils.getDeletedRecordIds(mContext);
        if (tr != null && tr.size() > 0) {
            DeleteWebRecords.PostData pdata = new DeleteWebRecords.PostData(getApplicationContext(), tr, "main", true);
            pdata.addListener(this);
            pdata.execute();
        }
    }

    /**
     * Reloads the saved selection and restarts the receipt counter on a new APMC date. It opens
     * the without-broker screen for those settings, rebuilds both lists filtered by the current
     * search text, deletes old rows and runs the first-login import. It then closes the database
     * and starts XML generation, upload, deletion sync, the header update and the login check. The
     * whole body sits in one try, so any exception silently skips every step after it.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();


            if (checkLogout()) {
                return;
            }

            // Saved values win; the current fields serve only as defaults when a key is missing.
            SharedPreferences prefs = getSharedPreferences("MarketManagerPrefsFile", Activity.MODE_PRIVATE);
            mSelectedGoodsId = prefs.getInt("goodsSelectedId", mSelectedGoodsId);
            mCurrentReceiptCounter = prefs.getInt("receiptCounter", mCurrentReceiptCounter);
            mSelectedFirmName = prefs.getString("firmsname", mSelectedFirmName);
            mSelectedGoodsName = prefs.getString("goodsName", mSelectedGoodsName);
            mCurrentDate = prefs.getString("currentDate", mCurrentDate);
            mPSSelectedItem = prefs.getString("mPSSelectedItem", mPSSelectedItem);
            mGradePosition = prefs.getInt("mGoodsPosition", mGradePosition);
            if (mPSSelectedItem == null) {
                mPSSelectedItem = "Purchase w Grade";
            }

            setPurchaseOrAuctionText();
            setFirmBackground();

            // the receipt counter restarts when the stored date is not the current APMC date
            String currentDate = MarketManagerUtils.getAPMCCurrentDate();
            // A saved date different from today's APMC date means a new trading day, so numbering
            // restarts at 0.
            if (mCurrentDate != null && !mCurrentDate.equalsIgnoreCase(currentDate)) {
                mCurrentReceiptCounter = 0;
            }
            if (mPSSelectedItem == null) {
                mPSSelectedItem = "Purchase w Grade";
                setFirmBackground();
                mGradePosition = 0;
            }
            // These settings have no list screen of their own, so their entry screen opens on
            // every resume while one of them is selected.
            if (mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w/o Grade")) {
                getWithoutBrokerGradeValue();
            } else if (mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w Grade")) {
                getWithoutBrokerGradeValue();
            }


            if (mSelectedFirmName != null && mGoodsTradeDetailTV!= null) {
                mGoodsTradeDetailTV.setText(mSelectedFirmName + " -> " + mSelectedGoodsName);
                // Receipt total from MM_TABLE for the current setting, firm and goods.
                mTotalReceitCounter = MarketManagerUtils.totalReceiptCounter(mPSSelectedItem, "MM_TABLE", mMMTransactionDatabase, mSelectedFirmName, mSelectedGoodsName);
                mSelectedAPMCTitleTV.setText("APMC - " + mAPMCName + " (R:" + mTotalReceitCounter + ")");

                List<String> listBrokerName = mBrokerNameListMap.get(mSelectedFirmName);

                // Runs only when some firm has brokers. The adapter is reused and emptied, or
                // created the first time.
                if (mBrokerNameListMap.size() > 0) {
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
                        // Sorted in place. listBrokerName is the map's own list, so the map entry
                        // stays sorted too.
                        Collections.sort(listBrokerName);

                        if (listBrokerName != null && listBrokerName.size() > 0) {
                            mBrokerNameList = listBrokerName;


                            Collections.sort(listBrokerName);

                            // Numbers follow the filtered order. With names AB, BC, CD and search
                            // text c, the rows are 1.  BC and 2.  CD, so a row's number is not its
                            // position in the full list.
                            String text = editSearch.getText().toString();
                            int count=1;
                            for (int i = 0; i < mBrokerNameList.size(); i++) {
                                String s = mBrokerNameList.get(i);

                                // An empty search keeps every name, since every string contains
                                // the empty string; the comparison ignores case.
                                if (text != "" && !s.toLowerCase().contains(text.toLowerCase())) continue;

                                filteredBrokerList.add(s);

                                s = (count++) + ".  " + s;
                                mBrokerNameListAdapter.add(s);
                            }
                            mBrokerNameListAdapter.notifyDataSetChanged();

                        }
                    }
                }

                // The same rebuild for the farmer list of the selected firm.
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
                // With no firm selected, the title shows zero receipts.
                mSelectedAPMCTitleTV.setText("APMC - " + mAPMCName + " (R:0)");

            }

            //Removing records dated two days before the current APMC Date

            String prevDate = getPrevioustoPreviousDate();

            // Deletes rows whose Date text equals the date exactly five days before today,
            // formatted by getPrevioustoPreviousDate. The match is string equality on that single
            // day.
            if (MarketManagerUtils.isTableExists(mMMTransactionDatabase, "MM_TABLE")) {
                String whereClause = "Date = ? ";
                String[] whereArgs = new String[]{
                        prevDate
                };
                mMMTransactionDatabase.delete("MM_TABLE", whereClause, whereArgs);
            }

            // Scrolls each list back to the row selected earlier, which MarketManagerUtils keeps
            // across instances.
            int selectedIndex = MarketManagerUtils.selectedBrokerIndex;
            mBrokerNameListView.setSelection(selectedIndex);
            mFarmerNameListView.setSelection(MarketManagerUtils.selectedFarmerIndex);
            // isFreshLogin defaults to true, so the first resume after install counts as fresh. It
            // is set false before the import, so later resumes skip this block.
            SharedPreferences isFreshLoginPrefs = getSharedPreferences("isFreshLoginPrefs",Activity.MODE_PRIVATE);
            isFreshLoginPrefs = getSharedPreferences("isFreshLoginPrefs",Activity.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = isFreshLoginPrefs.edit();
            Boolean isFreshLogin = isFreshLoginPrefs.getBoolean("isFreshLogin",true);
            if(MarketManagerUtils.IsFirstLogin||isFreshLogin){
                prefsEditor.putBoolean("isFreshLogin", false);
                prefsEditor.commit();
                // The import is only posted and runs after onResume returns, while the delete
                // below runs at once, so MM_TABLE is already empty when the downloaded config is
                // applied.
                handlerImport.post(runnableImport);
                if(MarketManagerUtils.isTableExists(mMMTransactionDatabase, "MM_TABLE")){
                    mMMTransactionDatabase.execSQL("delete from MM_TABLE");
                }
                if(MarketManagerUtils.IsFirstLogin){
                    MarketManagerUtils.IsFirstLogin = false;
                }
            }

            if(mMMTransactionDatabase != null){
                mMMTransactionDatabase.close();
            }

            // createMarketManagerXMLFile runs on a background thread and is not awaited; it opens
            // the database anew, so the close above comes first.
            new GenerateXMLTask().execute();

            // Posted to the main looper, so upload and deletion sync start after onResume
            // finishes.
            handlerExport.post(runnableExport);
            handlerDeletedRecords.post(runnableDeletedRecords);
            updateHeader();
            // Checks the saved credentials with the server on every resume. A response with Status
            // false closes all activities of the task.
            AttemptLogin loginTask = new AttemptLogin(this);
            loginTask.execute(MarketManagerUtils.UserName, MarketManagerUtils.Password.toString(), "");
        }
        catch (Exception e) {
        }
    }

	/**
	 * Sets the P or A badge. Only Purchase w Grade and Auction w Grade change it; other settings
	 * keep the previous text and colours.
	 */
	private void setPurchaseOrAuctionText() {
		if (mPSSelectedItem != null) {
			if (mPSSelectedItem.equalsIgnoreCase("Purchase w Grade")) {
				tvPruchaseOrAuction.setText("P");
				tvPruchaseOrAuction.setTextColor(Color.rgb(0, 0, 139));
				tvPruchaseOrAuction.setBackgroundColor(Color.rgb(153, 204, 255));
			} else if (mPSSelectedItem.equalsIgnoreCase("Auction w Grade")) {
				tvPruchaseOrAuction.setText("A");
				tvPruchaseOrAuction.setTextColor(Color.RED);
				tvPruchaseOrAuction.setBackgroundColor(Color.rgb(255, 204, 204));
			}
		}
	}

	/**
	 * Shows average rate and quantity for the current setting, firm and goods. When any of the
	 * three is missing, the placeholder Avg Rate: 0.0 Q: 0.0 is shown.
	 */
	private void updateHeader() {
		String headerText = "Avg Rate: 0.0 Q: 0.0";
		if (mPSSelectedItem != null && mSelectedFirmName != null && mSelectedGoodsName != null) {
			GetAvgRateHeaderForWithGrade getAvgRateHeaderForWithGrade = new GetAvgRateHeaderForWithGrade(mContext, mPSSelectedItem, mSelectedFirmName, mSelectedGoodsName);
			headerText = getAvgRateHeaderForWithGrade.getAverageAndQuintalData();
		}
		this.headerText.setText(headerText);
	}

	/**
	 * Hides History Records when MarketManagerUtils.IsOwner is the string false; a null value
	 * leaves every item visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.marketmenu, menu);
		boolean visible = true;

		try {
			if (MarketManagerUtils.IsOwner != null) {
				if (MarketManagerUtils.IsOwner.equals("false")) {
					visible = false;
					menu.findItem(R.id.HistoryRecords).setVisible(visible);
				}
			}
		} catch (Exception ex) {
		}
		return true;
	}

	/**
	 * Returns true when firm or goods is missing and shows an error dialog whose OK opens the firm
	 * chooser. It returns false when both are set, which is the value callers wait for before they
	 * proceed. A label containing null catches text such as Firm -> null, which onResume writes
	 * when no goods is chosen.
	 */
	private boolean checkMarketSettings() {
		boolean isSelected = true;
		String goodsNameInOption = mGoodsTradeDetailTV.getText().toString();
		String firmName = mSelectedFirmName;
		if ((goodsNameInOption == null ||  goodsNameInOption.equals("")  || goodsNameInOption.contains("null")) ||
				(firmName == null ||  firmName.equals(""))) {
			isSelected = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(MarketManagerActivity.this);
			builder.setTitle(R.string.error_msg);
			builder.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							createFirmDialog();
						}
					});
			builder.show();

		} else {
			isSelected = false;
		}
		return isSelected;
	}

	/**
	 * Each item opens a screen or a dialog. Purchase setting, result and check are allowed only
	 * after checkMarketSettings returns false. The method always reports the item as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {


		case R.id.MMRecords:
			Intent intent = new Intent(mContext,MMRecordsActivity.class);
			startActivity(intent);
			break;

		case R.id.HistoryRecords:
			Intent historyIntent = new Intent(mContext, HistoryRecordsActivity.class);
			startActivity(historyIntent);
			break;

		case R.id.importdata:
			// Cleared so the firm and goods dialog shows again once DownloadTask finishes the
			// import.
			MarketManagerUtils.welcomeMsgShown = false;
			importData();
			break;

		case R.id.webView:
			Intent avgRateIntent = new Intent(mContext, AvgRate.class);
			startActivity(avgRateIntent);
			break;

		case R.id.marketsetting:
			createFirmDialog();
			break;

		case R.id.language:
			createSettingsDialog();
			break;

		case R.id.purchasesetting:
			if (!checkMarketSettings()) {
				createGoodsSettingDialog();
			}
			break;

		case R.id.result:
			if (!checkMarketSettings()) {
				createResultDialog();
			}
			break;

		case R.id.check:
			if (!checkMarketSettings()) {
				displayDataDialog();
			}
			break;
		case R.id.apmctime:
			createApmcTimeDialog();
			break;
		case R.id.logout:
			// Clears the in-memory login and welcome flags, then finishAffinity closes this
			// activity and the ones below it in the task.
			MarketManagerUtils.isLoggedIn = false;
			MarketManagerUtils.welcomeMsgShown = false;
			finishAffinity();
			break;
		}
		return true;
	}

    /**
     * Runs on a worker thread. If reading the firmware version fails, it powers the device on and
     * waits a second, then sets the UART speed and initialises the SDK. If init succeeds at a
     * speed other than 460800 and this is the first attempt, it switches the device baud rate,
     * powers off and starts over. Trace: the first run raises count to 1 and may retry; the retry
     * raises it to 2 and stops. The result is reported on the main thread.
     */
    private void initSdk(final boolean change_baud_rate) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] pVersion = new String[1];
                int z = mSys.getFirmwareVer(pVersion);
                // A non-zero return from getFirmwareVer is taken as the device being powered off.
                if (z != 0) {
                    int powerOnResult = mSys.sysPowerOn();
                    Log.i("MM", "sysPowerOn: " + powerOnResult);
                    try {
                        // give the device time to power up
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mSys.setUartSpeed(speed);

                final int result = mSys.sdkInit();
                // change_baud_rate is checked first, so count only increases on calls that may
                // switch; it increases before the result is checked.
                if (change_baud_rate  && ++count < 2 && result == 0 && mSys.getCurSpeed() != 460800) {
                    Log.d("MM", "switch baud rate, cur speed = " + mSys.getCurSpeed());
                    mSys.setDeviceBaudRate();
                    mSys.sysPowerOff();
                    initSdk();
                    return;
                }

                MarketManagerActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("MM", "Cur speed: " + mSys.getCurSpeed());
                        // Zero means success and anything else becomes a readable message; only
                        // success changes state here.
                        String msg = result == 0 ? "success"
                                : obtainMsg(mContext, result);
                        if(msg.equals("success")) {
                            MarketManagerUtils.PrinterAvailable = true;
                        }
                    }
                });
            }
        }).start();
    }
    void initSdk(){
        initSdk(true);
    }
    /**
     * Maps SDK result codes to string resources grouped by module: general -1001 to -1004,
     * magnetic card -110x, IC card -120x, contactless -130x, printer -140x and PIN pad -15xx.
     * Codes -1513 to -1516 share one message, and any other code gets the unknown-error text. The
     * result reads Code:, a tab and the code, a newline, then Msg:, a tab and the resource text.
     */
    public static String obtainMsg(Context context, int code) {
        String msg;
        switch (code) {
            case -1001:
                msg = appendMsg(context, code, R.string.SDK_ERROR);
                break;
            case -1002:
                msg = appendMsg(context, code, R.string.SDK_PARAMERR);
                break;
            case -1003:
                msg = appendMsg(context, code, R.string.SDK_TIMEOUT);
                break;
            case -1004:
                msg = appendMsg(context, code, R.string.SDK_RECV_DATA_ERROR);
                break;
            //MAG
            case -1100:
                msg = appendMsg(context, code, R.string.SDK_MAG_BASE_ERR);
                break;
            case -1101:
                msg = appendMsg(context, code, R.string.SDK_MAG_ERROR);
                break;
            case -1102:
                msg = appendMsg(context, code, R.string.SDK_MAG_PARAM_ERROR);
                break;
            case -1103:
                msg = appendMsg(context, code, R.string.SDK_MAG_NO_BRUSH);
                break;
            // ICC
            case -1200:
                msg = appendMsg(context, code, R.string.SDK_ICC_BASE_ERR);
                break;
            case -1201:
                msg = appendMsg(context, code, R.string.SDK_ICC_ERROR);
                break;
            case -1202:
                msg = appendMsg(context, code, R.string.SDK_ICC_PARAM_ERROR);
                break;
            case -1203:
                msg = appendMsg(context, code, R.string.SDK_ICC_NO_CARD);
                break;
            case -1204:
                msg = appendMsg(context, code, R.string.SDK_ICC_NO_RESP);
                break;
            case -1205:
                msg = appendMsg(context, code, R.string.SDK_ICC_COMM_ERR);
                break;
            case -1206:
                msg = appendMsg(context, code, R.string.SDK_ICC_RESP_ERR);
                break;
            case -1207:
                msg = appendMsg(context, code, R.string.SDK_ICC_NO_POWER_ON);
                break;
            // RF
            case -1300:
                msg = appendMsg(context, code, R.string.SDK_RF_BASE_ERR);
                break;
            case -1301:
                msg = appendMsg(context, code, R.string.SDK_RF_ERROR);
                break;
            case -1302:
                msg = appendMsg(context, code, R.string.SDK_RF_PARAM_ERROR);
                break;
            case -1303:
                msg = appendMsg(context, code, R.string.SDK_RF_ERR_NOCARD);
                break;
            case -1304:
                msg = appendMsg(context, code, R.string.SDK_RF_ERR_CARD_CONFLICT);
                break;
            case -1305:
                msg = appendMsg(context, code, R.string.SDK_RF_TIME_OUT);
                break;
            case -1306:
                msg = appendMsg(context, code, R.string.SDK_RF_PROTOCOL_ERROR);
                break;
            case -1307:
                msg = appendMsg(context, code, R.string.SDK_RF_TRANSMISSION_ERROR);
                break;
            // PRN
            case -1400:
                msg = appendMsg(context, code, R.string.SDK_PRN_BASE_ERR);
                break;
            case -1401:
                msg = appendMsg(context, code, R.string.SDK_PRN_ERROR);
                break;
            case -1402:
                msg = appendMsg(context, code, R.string.SDK_PRN_PARAM_ERROR);
                break;
            case -1403:
                msg = appendMsg(context, code, R.string.SDK_PRN_STATUS_PAPEROUT);
                break;
            case -1404:
                msg = appendMsg(context, code, R.string.SDK_PRN_STATUS_TOOHEAT);
                break;
            case -1405:
                msg = appendMsg(context, code, R.string.SDK_PRN_STATUS_FAULT);
                break;
            // pad
            case -1500:
                msg = appendMsg(context, code, R.string.SDK_PAD_BASE_ERR);
                break;
            case -1511:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_CANCEL);
                break;
            case -1510:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_NOPIN);
                break;
            case -1512:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_TIMEOUT);
                break;
            case -1513:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_NEED_WAIT);
                break;
            case -1514:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_NEED_WAIT);
                break;
            case -1515:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_NEED_WAIT);
                break;
            case -1516:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_NEED_WAIT);
                break;
            case -1517:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_EXCEPTION);
                break;
            default:
                msg = appendMsg(context, code, R.string.SDK_UNKNOWN_ERROR);
                break;
        }
        return msg;
    }
    /**
     * Resolves the resource id to text in the context's locale, then formats it together with the
     * code.
     */
    public static String appendMsg(Context context, int code, int id) {
        String appendMsg = appendMsg(code, context.getString(id));
        return appendMsg;
    }

	/**
	 * Builds the key/value pairs Code and Msg for the varargs formatter.
	 */
	public static String appendMsg(int code, String msg) {
		return appendMsg("Code", "" + code, "Msg", msg);
	}

	/**
	 * Takes keys and values in pairs, writes each as key, colon, tab, value, and joins them with
	 * newlines, with none after the last pair; an odd final item is appended as is. Trace for
	 * Code, -1403, Msg, Paper: at i=0 the pair is not last, giving Code:<tab>-1403 and a newline;
	 * at i=2, which equals length-2, it gives Msg:<tab>Paper. For a, b, c the result is a:<tab>b,
	 * a newline, then c.
	 */
	public static String appendMsg(String... msgs) {
		StringBuilder sbd = new StringBuilder();
		for (int i = 0; i < msgs.length; i += 2) {
			if (i == msgs.length - 2) {
				sbd.append(append(msgs[i], msgs[i + 1]));
			}
			else if(i == msgs.length - 1) {
				sbd.append(msgs[i]);
			}
			else {
				sbd.append(append(msgs[i], msgs[i + 1]));
				sbd.append("\n");
			}
		}
		return sbd.toString();
	}

	/**
	 * Key and value separated by a colon and a tab.
	 */
	public static String append(String key, String value) {
		return key + ":\t" + value;
	}
    /**
     * Creates the progress dialog that DownloadTask shows in onPreExecute and fills in
     * onProgressUpdate, then starts the download of the config for MarketManagerUtils.UserId.
     * Cancelling the dialog cancels the task with interruption.
     */
    private void importData() {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Importing data...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        final DownloadTask downloadTask = new DownloadTask(MarketManagerActivity.this);
        downloadTask.execute("https://mm.example/api/Xml/Getxml?id=" + MarketManagerUtils.UserId);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });

    }


	/**
	 * Queues a system download of the config into MM/config.xml on external storage, with a
	 * notification when it completes and no entry in the downloads list.
	 */
	private void downloadData() {

		DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		String fileUrl = Environment.getExternalStorageDirectory()+"/MM/config.xml";
		Uri uri = Uri.parse("https://mm.example/api/Xml/Getxml/USER_ID_PLACEHOLDER");
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setTitle("My File");
		request.setDescription("Downloading");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(false);
		request.setDestinationUri(Uri.parse("file://" + fileUrl));
		downloadManager.enqueue(request);



	}


	/**
	 * Collects every MM_TABLE row whose Synced is still null into ExportDataModel objects, reading
	 * columns by index, and posts them with GSheetUtility.PostData; Notify then marks the sent
	 * Guids as synced. Columns 0 Firm, 12 Farmers and 23 Synced are not exported, and only
	 * non-null columns are set on the model.
	 */
	private void exportData(boolean showProgressBar) {

		String date = "";
		String quality = "";
		String rate = "";
		String weight = "";
		String total = "";
		String grade = "";
		String type = "";
		String receipt = "";
		String goodsName = "";
		String time = "";
		String guid = "";
		String brokerage = "";
		String isConverted = "";
		String place = "";
		String mobileNo = "";
		String isFarmer = "";
		String firmMasterId = "";
		String brokerMasterId = "";
		String brokerName = "";
		String goodsId = "";
		String farmerId = "";
		String isBrokerForFarmer = "";
		String rateList = "";
		String looseWtList = "";
		String gradeList = "";
		String multipleEntryRecordId = "";

		// Obtained again because onResume closes the shared database.
		mMMTransactionDatabase = MarketManagerUtils.getDB(mContext);

		String selectQuery = "select * from MM_TABLE where Synced IS NULL";

		Cursor cursor = mMMTransactionDatabase.rawQuery(selectQuery, null);

		List<ExportDataModel> mmRecordsList = new ArrayList<ExportDataModel>();

		if (cursor.moveToFirst()) {

			while ( !cursor.isAfterLast()) {

				ExportDataModel exportDataModel = new ExportDataModel();
				date = cursor.getString(2);
				quality = cursor.getString(3);
				rate = cursor.getString(4);
				weight = cursor.getString(5);
				total = cursor.getString(6);
				grade = cursor.getString(7);
				type = cursor.getString(8);
				receipt = cursor.getString(9);
				goodsName = cursor.getString(10);
				time = cursor.getString(11);

				guid = cursor.getString(13);
				brokerage = cursor.getString(14);
				isConverted = cursor.getString(15);
				place = cursor.getString(16);
				mobileNo = cursor.getString(17);
				isFarmer = cursor.getString(18);
				firmMasterId = cursor.getString(19);
				// Broker name comes from column 1, read here out of index order.
				brokerName = cursor.getString(1);
				brokerMasterId = cursor.getString(20);
				goodsId = cursor.getString(21);
				farmerId = cursor.getString(22);
				isBrokerForFarmer = cursor.getString(24);
				rateList = cursor.getString(25);
				looseWtList = cursor.getString(26);
				gradeList = cursor.getString(27);
				multipleEntryRecordId = cursor.getString(28);

				if(rateList != null){
					exportDataModel.setRateList(rateList);
				}
				if(looseWtList != null){
					exportDataModel.setLooseWtList(looseWtList);
				}
				if(gradeList != null){
					exportDataModel.setGradeList(gradeList);
				}
				if(multipleEntryRecordId != null){
					exportDataModel.setMultipleEntryRecordId(multipleEntryRecordId);
				}
				if(firmMasterId != null){
					exportDataModel.setFirmId(firmMasterId);
				}
				if(brokerMasterId != null){
					exportDataModel.setBrokerId(brokerMasterId);
				}
				if(brokerName != null){
					exportDataModel.setNewBrokerName(brokerName);
				}
				// Stored dates use the pattern day name, month name, day, year, and are rewritten
				// as two-digit day, short month name and year joined by dashes. A date that does
				// not parse is logged and left off the model.
				if(date != null){
					Date dateObj = null;

					SimpleDateFormat inputDf = new SimpleDateFormat("EEE, MMM dd, yyyy");
					try {
						dateObj = inputDf.parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (dateObj != null) {
						SimpleDateFormat outputDf = new SimpleDateFormat("dd-MMM-yyyy");
						String newDateString = outputDf.format(dateObj);
						exportDataModel.setDate(newDateString);
					}
				}
				if(quality != null){
					exportDataModel.setQuality(quality);
				}
				if(rate != null){
					exportDataModel.setRate(rate);
				}
				if(weight != null){
					exportDataModel.setWeight(weight);
				}
				if(total != null){
					exportDataModel.setTotal(total);

					if(rate != null){
						// Amount is rate times total, formatted to two decimals: rate 2500 and
						// total 1.5 give 3750.00. A non-numeric value throws
						// NumberFormatException, which the calling Runnable catches, so nothing is
						// posted in that run.
						float amount = Float.parseFloat(rate) * Float.parseFloat(total);
						String amount1 = String.format("%.2f", amount);
						exportDataModel.setAmount(amount1);
					}

				}
				if(grade != null){
					exportDataModel.setGrade(grade);
				}
				if(type != null){
					exportDataModel.setTransactionType(type);
				}
				if(receipt != null){
					exportDataModel.setReceipt(receipt);
				}
				if(goodsId != null){
					exportDataModel.setGoodId(goodsId);
				}
				if(goodsName != null){
					exportDataModel.setGoodsNameWeight(goodsName);
				}
				if(time != null){
					exportDataModel.setTime(time);
				}
				// The same customer id from MarketManagerUtils is attached to every row.
				if(MarketManagerUtils.customerId != null){
					exportDataModel.setCustomerId(MarketManagerUtils.customerId);
				}
				if(farmerId != null){
					exportDataModel.setFarmerId(farmerId);
				}
				if(guid != null){
					exportDataModel.setGUID(guid);
				}
				if(brokerage !=null) {
					exportDataModel.setBrokerage(brokerage);
				}
				if(isConverted !=null){
					exportDataModel.setIsConverted(isConverted);
				}
				if(place != null){
					exportDataModel.setPlace(place);
				}
				if(mobileNo != null){
					exportDataModel.setMobileNo(mobileNo);
				}
				if(isFarmer != null){
					exportDataModel.setIsFarmer(isFarmer);
				}
				if(isBrokerForFarmer != null){
					exportDataModel.setBrokerForFarmer(isBrokerForFarmer);
				}


				mmRecordsList.add(exportDataModel);

				cursor.moveToNext();

			}
		}

		cursor.close();

		// No upload task is started when there is nothing unsynced.
		if (mmRecordsList.size() > 0) {
			GSheetUtility.PostData postData = new GSheetUtility.PostData(
					getApplicationContext(),
					mmRecordsList, "exportreports",showProgressBar);
			postData.addListener(this);
			postData.execute();
		}
	}

	/**
	 * Routes results by request code. 101 reports the Bluetooth prompt, 102 opens the file
	 * transfer app or its store page, 103 to 107 return from entry and display screens, and 0
	 * carries speech results into the search box.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 101) {
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(mContext,
						"user pressed cancelled.",
						Toast.LENGTH_LONG).show();
			} else if (RESULT_OK == resultCode) {
				Toast.makeText(mContext,
						"bluetooth activated.",
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 102) {
			// When the app is missing, its store page is opened with request 102 again, so coming
			// back re-runs this check and launches the app if it was installed meanwhile.
			boolean isAppInstalled = MarketManagerUtils.isPackageExists("com.smarterdroid.wififiletransfer", getPackageManager());
			if (isAppInstalled) {
				startActivity(getPackageManager().getLaunchIntentForPackage("com.smarterdroid.wififiletransfer"));
			} else {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri
						.parse("market://details?id=com.smarterdroid.wififiletransfer"));
				startActivityForResult(marketIntent, 102);
			}
		} else if (requestCode == 103 || requestCode == 104 || requestCode == 105 || requestCode == 106 || requestCode == 107) {
			// An entry screen has returned, so a tap may open another one.
			isWindowOpened = false;
			// New names typed in an entry screen are taken over only when manual broker entry is
			// enabled.
			if (MarketManagerUtils.ManualBrokerEntrySettings) {
				Bundle brokerBundle = new Bundle();
				String searchedText = editSearch.getText().toString();
				brokerBundle.putString("searchedText", searchedText);
				if (brokerViewSelected) {
					// The result data string holds new names separated by colons. AB:CD adds AB
					// and CD to the selected firm's list unless already present, and the list is
					// then rebuilt.
					if (data != null && data.getData() != null) {
						String brokerName = data.getData().toString();
						String[] brokersList = brokerName.split(":");
						List<String> temp = Arrays.asList(brokersList);
						for (String newValue : brokersList) {
							if (mBrokerNameListMap != null && mBrokerNameListMap.get(mSelectedFirmName) != null && ! mBrokerNameListMap.get(mSelectedFirmName).contains(newValue)) {
								mBrokerNameListMap.get(mSelectedFirmName).add(newValue);
							}
						}
						refreshBrokerList();
					}
				} else {
					if (data != null && data.getData() != null) {
						String farmerName = data.getData().toString();
						String[] farmerList = farmerName.split(":");
						List<String> temp = Arrays.asList(farmerList);
						for (String newValue : farmerList) {
							if (mFarmerNameListMap != null && mFarmerNameListMap.get(mSelectedFirmName) != null && ! mFarmerNameListMap.get(mSelectedFirmName).contains(newValue)) {
								mFarmerNameListMap.get(mSelectedFirmName).add(newValue);
							}
						}
						refreshFarmerList();
						super.onActivityResult(requestCode, resultCode, data);
						// After a farmer entry that returned new names, the purchase screen opens
						// again straight away; the chain ends when an entry screen returns without
						// data.
						openBrokerPurchaseScreen(brokerBundle);
					}
				}
			}
		} else if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// The recognizer's results extra. The first entry is taken and upper-cased, which
				// fires the search filter.
				ArrayList<String> speechText = data.getStringArrayListExtra("android.speech.extra.RESULTS");
				String searchText = "";
				if(speechText != null){
					searchText = speechText.get(0);
				}

				editSearch.setText(searchText.toUpperCase());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the task to the background instead of finishing, so the lists and selection survive a
	 * Back press.
	 */
	@Override
	public void onBackPressed()
	{
		moveTaskToBack(true);
	}

    /**
     * A scroll handled by mGestureDetector moves the stored side index point by the scroll
     * distance. While both coordinates stay non-negative, the list jumps to the matching position.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                sideIndexX = sideIndexX - distanceX;
                sideIndexY = sideIndexY - distanceY;
                if (sideIndexX >= 0 && sideIndexY >= 0) {
                	displayListItem();
                }
            } catch (Exception e) {
            }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
    }

    /**
     * Binds the views and listeners, and creates the XML document builder, the empty name lists
     * and the display choice arrays; it must run before openConfigXMLFile.
     */
    private void initialization() {
    	mBrokerNameListView = (ListView) findViewById(R.id.brokerNameListView);
        mBrokerNameListView.setFocusableInTouchMode(true);
        int selectedBrokerIndex = MarketManagerUtils.selectedBrokerIndex;
        mBrokerNameListView.setSelection(selectedBrokerIndex);
        // getChildAt counts only rows currently laid out. Before the first layout there are none,
        // so view is null and nothing is highlighted here.
        View view = mBrokerNameListView.getChildAt(selectedBrokerIndex);
        if(view != null){
        	view.setBackgroundColor(Color.GREEN);
        	MarketManagerUtils.selectedBrokerView = view;
        }
        mBrokerNameListView.setSelected(true);
        mBrokerNameListView.setFastScrollEnabled(true); 
        
        
        mFarmerNameListView = (ListView) findViewById(R.id.farmerNameListView);
        mFarmerNameListView.setFocusableInTouchMode(true);
        mFarmerNameListView.setSelection(MarketManagerUtils.selectedFarmerIndex);
        int selectedFarmerIndex = MarketManagerUtils.selectedFarmerIndex;
        view = mFarmerNameListView.getChildAt(selectedFarmerIndex);
        if(view != null){
        	view.setBackgroundColor(Color.RED);
        	MarketManagerUtils.selectedFarmerView = view;
        }
        mFarmerNameListView.setSelected(true);
        mFarmerNameListView.setFastScrollEnabled(true);
        
        toggle = (ToggleButton) findViewById(R.id.togglebutton);
        mGoodsTradeDetailTV = (TextView)findViewById(R.id.marketTredingDetail);
		// The first tap highlights the firm-goods label. A second consecutive tap opens the firm
		// chooser and restores the normal background.
		mGoodsTradeDetailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	tapAPMC = 0;
            	mSelectedAPMCTitleTV.setBackground(getResources().getDrawable(R.drawable.header));
            	if(tapGoods == 1){
	                createFirmDialog();
	                tapGoods = 0;
	            	setFirmBackground();
            	}else{
            		setSelectedFirmBackground();
            		tapGoods++;	
            	}
            }
        });
		
		mSelectedAPMCTitleTV = (TextView)findViewById(R.id.apmcSelect);
        // The first tap highlights the APMC title. A second consecutive tap opens the purchase
        // settings dialog when firm and goods are set, then restores the background.
        mSelectedAPMCTitleTV.setOnClickListener(new View.OnClickListener(){
            	@Override
	            public void onClick(View view) {
	        	tapGoods = 0;
	        	setFirmBackground();
	    		if(tapAPMC == 1){
	                boolean isAllData = checkMarketSettings();
	            	if(!isAllData){
	            		createGoodsSettingDialog();
	            	}
	            	tapAPMC = 0;
	            	mSelectedAPMCTitleTV.setBackground(getResources().getDrawable(R.drawable.header));
	    		}else{
	    			mSelectedAPMCTitleTV.setBackground(getResources().getDrawable(R.drawable.headerselection));
	    			tapAPMC++;	
	    		}
	    	}
        });
        
        headerText = (TextView)findViewById(R.id.headerText);
        
        try{
        	// Shared builder used to parse config.xml, myConfig.xml and marketmanager.xml.
        	mDBBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        }catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        
        mFirmsNameList = new ArrayList<String>();
        mBrokerNameList = new ArrayList<String>();
        mFarmerNameList = new ArrayList<String>();
        mBrokerBrokerageList = new ArrayList<String>();
        mGoodsNameList = new ArrayList<String>();
        mGoodsWeightList = new ArrayList<String>();
        mFirmNameIdListMap = new LinkedHashMap<String, String>();
        MarketManagerUtils.mFarmersNameList = new ArrayList<String>();
        
        // Choices of the display dialog and of the Today's/Yesterday's dialog, taken from
        // resources.
        mDDTransactionArray = getResources().getStringArray(R.array.transactionDisplayStringArray);
        mDDChildTransactionArray = getResources().getStringArray(R.array.goodsDisplayChildStringArray);
        
        mGestureDetector = new GestureDetector(this,new SideIndexGestureListener());
  		
        btnVoiceSearch = (ImageButton) findViewById(R.id.btnVoiceSearch);
        btnShowAll = (ImageButton) findViewById(R.id.btnShowAll);
        
        btnVoiceSearch.setOnClickListener(this);
        btnShowAll.setOnClickListener(this);

        btnAvgRate = (ImageButton) findViewById(R.id.btnAvgRate);
        btnAvgRate.setOnClickListener(this);

        btnCheck = (ImageButton) findViewById(R.id.btnCheck);
        btnCheck.setOnClickListener(this);
        
        editSearch = (EditText)findViewById(R.id.editSearch);

        btnAuctionRecord = (ImageButton) findViewById(R.id.btnAuctionRecord);
        btnAuctionRecord.setOnClickListener(this);

		tvPruchaseOrAuction = (TextView)findViewById(R.id.tvPruchaseOrAuction);
		// Tapping the P/A badge opens today's result directly.
		tvPruchaseOrAuction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	mDDSelectedChildTransaction = "Today's";
            	displayTodaysResult();
            }
        });
        
		// Together with dispatchTouchEvent, a tap outside the search box clears its focus and so
		// hides the keyboard.
		editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					hideKeyboard(v);
			}
		});
        
		// Get Search text from user 
		editSearch.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	        // Every keystroke refilters the visible list and rebuilds the side index through
	        // onWindowFocusChanged.
	        public void onTextChanged(CharSequence s, int start, int before, int count){
	        	if(brokerViewSelected)
	            	{
	        		displayBrokerNameValue(s.toString());
	            	}else{
	            		displayFarmerNameValue(s.toString());
	            	}
	            	onWindowFocusChanged(true);
	        }
		});
	}
    
	/**
	 * On a press outside the focused text field, that field's focus is cleared; the event is
	 * always passed on unchanged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if ( v instanceof EditText) {
	            Rect outRect = new Rect();
	            v.getGlobalVisibleRect(outRect);
	            if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
	                v.clearFocus();
	            }
	        }
	    }
	    return super.dispatchTouchEvent( event );
	}
	
    /**
     * Shows one list and hides the other according to brokerViewSelected, colouring the toggle to
     * match.
     */
    private void setToggleBtnVisibility(){
    	if(brokerViewSelected){
    		mBrokerNameListView.setVisibility(ListView.VISIBLE);
            mFarmerNameListView.setVisibility(ListView.GONE);
    		toggle.setBackgroundColor(Color.rgb(255,160,122));
    	}else{
	    	mFarmerNameListView.setVisibility(ListView.VISIBLE);
	        mBrokerNameListView.setVisibility(ListView.GONE);
	        toggle.setBackgroundColor(Color.rgb(127,255,212));
    	}
    }
    
    /**
     * Makes the P/A badge pulse from transparent through the given colour to white over 1.5
     * seconds, reversing forever. Any earlier animation is ended first, so only one runs at a
     * time.
     */
    private void blinkText(Integer color){
    	if(anim != null)
    		anim.end();
    	
    	anim = ObjectAnimator.ofInt(tvPruchaseOrAuction, "backgroundColor", new int[] {Color.TRANSPARENT,color, Color.WHITE});
        anim.setDuration(1500);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(ValueAnimator.INFINITE);        
        anim.start();
    }

    /**
     * Only the side-index scroll gesture is handled; all other touches return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (mGestureDetector.onTouchEvent(me)) 
            return true;
        return false;
    }

	/**
	 * Groups a sorted list by first character into entries of letter, first index and last index.
	 * Trace for Apple, Avocado, Banana: a placeholder for the empty start letter is added and
	 * removed at the end, A covers 0 to 1, and B covers 2 to 2. An empty list yields no entries,
	 * and an empty name makes substring throw, which the caller catches. Letters are
	 * case-sensitive, so a and A form separate groups.
	 */
	private ArrayList<Object[]> createIndex(List<String> itemList) {
		ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
		String lastFirstChar = "";
		int j=0;
		for (int i = 0; i < itemList.size(); i++) {
		    String s = itemList.get(i).substring(0, 1);
		    if (!s.equals(lastFirstChar)) {
		        // Closes the previous group: j holds its first index plus one, so j-1 is its start
		        // and i-1 its end.
		        tmpIndexList.add(new Object[] { lastFirstChar, j-1, i-1 });
		        lastFirstChar = s;
		        j = i+1;
		    }
		}
		// Closes the last group at the final index.
		tmpIndexList.add(new Object[] { lastFirstChar, j-1, itemList.size()-1 });
		
		if(tmpIndexList.size()>0)
			tmpIndexList.remove(0) ;

		return tmpIndexList;
	}
	
	/**
	 * Rebuilds the side index for the visible list, using the filtered names when a search matched
	 * anything and the full list otherwise. Each letter is a TextView with weight 1, so the
	 * letters share the index height equally. Touching the index records the point and jumps the
	 * list. Any exception, such as an empty name, leaves the index empty.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		try {
			
			final LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
			sideIndex.removeAllViews();
			int height = sideIndex.getHeight();
			final List<String> currentList;
			List<String> currentFilteredList;
			if(brokerViewSelected) {
				currentFilteredList = filteredBrokerList;
				if(currentFilteredList!=null && currentFilteredList.size()>0) {
					currentList = filteredBrokerList;
				} else {
					currentList = mBrokerNameList;
				}
			} else {
				currentFilteredList = filteredFarmerList;
				if(currentFilteredList!=null && currentFilteredList.size()>0) {
					currentList = filteredFarmerList;
				} else {
					currentList = mFarmerNameList;
				}
			}
			
			indexList = createIndex(currentList);
			indexListSize = indexList.size();
	
			double heightDouble = height;
			int maxItems = (int) Math.floor(heightDouble / 20);
			int incr = indexListSize;
			while (incr > maxItems) {
				incr = incr / 2;
			}
			
			for (int i = 0; i < indexListSize; i++) {
				String tmpTag = (indexList.get(i))[0].toString();
		        TextView tmpTV = new TextView(this);
		        tmpTV.setText(tmpTag);
		        tmpTV.setGravity(Gravity.CENTER);
		        tmpTV.setTextSize(15);
		        tmpTV.setTextColor(android.graphics.Color.BLACK);
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		        tmpTV.setLayoutParams(params);
		        sideIndex.addView(tmpTV);
		    }
		    
			// Records the touch point and the index height on every touch event, so
			// displayListItem can map the position.
			sideIndex.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
			        try {
			            sideIndexHeight = v.getHeight();
			            sideIndexX = event.getX();
						sideIndexY = event.getY();
						displayListItem();
					} catch (Exception e) {}
					return false;
				}
			});
		} catch (Exception e) {}
	}

	/**
	 * Maps the touch height to an index entry, then to a row inside that letter's range. Trace: a
	 * height of 400 with 4 entries gives 100 px each, and Y=250 hits entry 2, 50 px into it. If
	 * that entry spans rows 10 to 14, each row gets 100/4 = 25 px, so the list jumps to row 10+2 =
	 * 12. A touch at or below the bottom edge gives an entry index past the end and throws, which
	 * the callers catch.
	 */
	public void displayListItem() {
		double tmpInd = (double) sideIndexHeight / indexListSize;
	    double pos = sideIndexY/tmpInd;
        int pos1 = (int) pos;
        double y = pos1 * tmpInd;
        int indPos = (int) y;
        
	   	if(indexList.size()>0)
	   	{
	   		Object[] tmpIndexItem = indexList.get(pos1);
		    int x = Integer.parseInt(tmpIndexItem[1].toString());
		    int indexMax = Integer.parseInt(tmpIndexItem[2].toString());
		    double pos2 = sideIndexY - indPos;
		    // Math.max keeps the divisor at least 1, so a letter with a single row does not divide
		    // by zero.
		    double incr = tmpInd / (Math.max(1,indexMax - x));
		    double y1 = pos2 / incr;
		    int listPos = (int)(x + y1);
		    ListView lv1;
		    if(brokerViewSelected){
		    	lv1 = (ListView)findViewById(R.id.brokerNameListView) ;
		    }else{
		    	lv1 = (ListView)findViewById(R.id.farmerNameListView) ;
		    }
		    lv1.getSelectedItem();
		    lv1.setSelection(listPos);
		}	    
	}
	
	// Display Broker
	private void displayBrokerNameValue(String searchText){
		// Rebuilds the broker adapter from mBrokerNameList. It keeps names that contain
		// searchText, ignoring case, numbers them 1, 2, 3 in that order, and records the kept
		// names in filteredBrokerList so taps map back to names. A null or empty list leaves the
		// current adapter untouched.
		if((mBrokerNameList != null) && (mBrokerNameList.size() > 0)){
        	if(mBrokerNameListAdapter != null){
        		mBrokerNameListAdapter.clear();
        	}
            filteredBrokerList = new ArrayList<String>();
            ArrayList<String> items = new ArrayList<String>();
            // Sorts in place. mBrokerNameList is normally the list stored in mBrokerNameListMap,
            // so that entry is sorted as well.
            Collections.sort(mBrokerNameList);
            int nameCount = 1;
        	for(int i=0; i < mBrokerNameList.size(); i++)
        	{
        		String name = mBrokerNameList.get(i);
        		// An empty search keeps every name, either through the == check on the literal
        		// passed by callers or because every string contains the empty string.
        		if(searchText == "" || name.toLowerCase().contains(searchText.toLowerCase())){
                	filteredBrokerList.add(name);
        			items.add(nameCount+".  "+name);
        			nameCount=nameCount+1;
        		}
        	}
    		
        	// A new adapter is created each time; the saved selected row is highlighted again only
        	// if it is already laid out.
        	mBrokerNameListAdapter = new AlternateRowCursorAdapter(this,R.layout.brokerlist,items);
    		mBrokerNameListView.setAdapter(mBrokerNameListAdapter);
    		int selectedBrokerIndex = MarketManagerUtils.selectedBrokerIndex;
    		View view = mBrokerNameListView.getChildAt(selectedBrokerIndex);
            if(view != null){
            	view.setBackgroundColor(Color.GREEN);
            	MarketManagerUtils.selectedBrokerView = view;
            }
    		mBrokerNameListView.setFocusableInTouchMode(true);
    		mBrokerNameListView.setFastScrollEnabled(true);
    	}
	}
	
	// Display Farmer
	private void displayFarmerNameValue(String searchText){
		// The same rebuild for the farmer list, using filteredFarmerList and a red highlight for
		// the saved row.
		if((mFarmerNameList != null) && (mFarmerNameList.size() > 0)){
        	if(mFarmerNameListAdapter != null){
        		mFarmerNameListAdapter.clear();
        	}
           filteredFarmerList = new ArrayList<String>();
           ArrayList<String> items = new ArrayList<String>();
           Collections.sort(mFarmerNameList);
           int nameCount = 1;
        	for(int i=0; i < mFarmerNameList.size(); i++)
        	{
        		String name = mFarmerNameList.get(i);
        		if(searchText == "" || name.toLowerCase().contains(searchText.toLowerCase()) ){
        			filteredFarmerList.add(name);
        			items.add(nameCount+".  "+name);
        			nameCount=nameCount+1;
        		}
        	}
    		
        	mFarmerNameListAdapter = new AlternateRowCursorAdapter(this,R.layout.brokerlist,items);
        	mFarmerNameListView.setAdapter(mFarmerNameListAdapter);
            int selectedFarmerIndex = MarketManagerUtils.selectedFarmerIndex;
            View view = mFarmerNameListView.getChildAt(selectedFarmerIndex);
            if(view != null){
            	view.setBackgroundColor(Color.RED);
            	MarketManagerUtils.selectedFarmerView = view;
            }
    		mFarmerNameListView.setFocusableInTouchMode(true);
    		mFarmerNameListView.setFastScrollEnabled(true);
    	}
	}
	
	/**
	 * Row taps: the first tap on a row selects it and paints it green, and a tap on the already
	 * selected row opens the entry screen for the current purchase setting. Without firm and
	 * goods, an error dialog leads to the firm chooser.
	 */
	private void onClickListnerItem() {
		
		mBrokerNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long arg) {
            	String goodsName = mGoodsTradeDetailTV.getText().toString();
            	String firm = mSelectedFirmName;
            	if((goodsName != null) && (!goodsName.equals("")) && (!goodsName.contains("null")) && (firm != null) && (!firm.equals(""))){
		                int tmpSelectedIndex = MarketManagerUtils.selectedBrokerIndex;
		                // With an empty filtered list the row index is read from the full list;
		                // otherwise it is read from the filtered names in display order.
		                if((filteredBrokerList != null) && (filteredBrokerList.size() == 0)){
		                	mSelectedBrokerName = mBrokerNameList.get(index);
		                } else {
		                	mSelectedBrokerName = filteredBrokerList.get(index);
		                }
		                if(tmpSelectedIndex != index){
		                	int[] alternatecolors = MarketManagerUtils.brokerNameAlternateColors;
		                	View tmpSelectedView = MarketManagerUtils.selectedBrokerView;
		                	if(tmpSelectedView != null){
		                		// The previously selected row gets its alternating colour back by
		                		// its own index: with two colours, row 3 gets colours[1].
		                		tmpSelectedView.setBackgroundColor(alternatecolors[tmpSelectedIndex % alternatecolors.length]);
		                		tmpSelectedView.setTag("unselected");
		                	}
		                	v.setTag("selected");
		                	MarketManagerUtils.selectedBrokerIndex = index;
		                	MarketManagerUtils.selectedBrokerView = v;
		                	v.setBackgroundColor(Color.GREEN);
		                } else {
		                	// Only one entry screen opens at a time; isWindowOpened is cleared in
		                	// onActivityResult.
		                	if(!isWindowOpened){
		                		openEntryDialogs(false);
		                	}
		                }
            	}else{
            		AlertDialog.Builder  builder = new AlertDialog.Builder(MarketManagerActivity.this);
            		builder.setTitle(R.string.error_msg);
		                builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                            @Override
            		        public void onClick(DialogInterface dialog, int id) {
            		        	dialog.cancel();
            		        	createFirmDialog();
            		        }
            		    });	 
                    builder.show();
            	}
            }
		} );
		
		// The same two-tap flow for farmer rows, using the farmer index, view and colour set.
		mFarmerNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long arg) {
            	String goodsName = mGoodsTradeDetailTV.getText().toString();
            	String firm = mSelectedFirmName;
            	if((goodsName != null) && (!goodsName.equals("")) && (!goodsName.contains("null")) && (firm != null) && (!firm.equals(""))){
		                int tmpSelectedIndex = MarketManagerUtils.selectedFarmerIndex;
		                if((filteredFarmerList != null) && (filteredFarmerList.size() == 0)){
		                	mSelectedFarmerName = mFarmerNameList.get(index);
		                } else {
		                	mSelectedFarmerName = filteredFarmerList.get(index);	
		                }
		                if(tmpSelectedIndex != index){
		                	int[] alternatecolors = MarketManagerUtils.farmerNameAlternateColors;
		                	View tmpSelectedView = MarketManagerUtils.selectedFarmerView;
		                	if(tmpSelectedView != null){
		                		tmpSelectedView.setBackgroundColor(alternatecolors[tmpSelectedIndex % alternatecolors.length]);
		                		tmpSelectedView.setTag("unselected");
		                	}
		                	v.setTag("selected");
		                	MarketManagerUtils.selectedFarmerIndex = index;
		                	MarketManagerUtils.selectedFarmerView = v;
		                	v.setBackgroundColor(Color.GREEN);
		                } else {
		                	if(!isWindowOpened){
		                		openEntryDialogs(false);
		                	}
		                }
	                
            	}else{
            		AlertDialog.Builder  builder = new AlertDialog.Builder(MarketManagerActivity.this);
            		builder.setTitle(R.string.error_msg);
		                builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                            @Override
            		        public void onClick(DialogInterface dialog, int id) {
            		        	dialog.cancel();
            		        	createFirmDialog();
            		        }
            		    });	 
                    builder.show();
            	}
            }
		} );
		
	}
	
	/**
	 * Saves whether this is a brand-new entry, then opens the entry screen for mPSSelectedItem
	 * with the firm, setting, goods, weight, broker and search extras. Auction w Grade uses
	 * request 105, Auction w/o Grade 106, Purchase w Grade 103 and Purchase w/o Grade 104; other
	 * settings open nothing. Each branch calls getNewBundleValue, which also bumps the receipt
	 * counter.
	 */
	private void openEntryDialogs(final boolean addNewBroker) {
		
		MarketManagerUtils.AddNewBroker = addNewBroker;

		Bundle searchQueryBundle = new Bundle();
		searchQueryBundle.putString("searchedText", editSearch.getText().toString());
	    
		if(mPSSelectedItem.equalsIgnoreCase("Auction w Grade")) {
    		
			// Must come before putExtras, because it replaces the bundles being added.
			getNewBundleValue();
    		Intent goodsAuctionWithGradeEntryIntent = new Intent(mContext, AuctionWithGrade.class);
    		goodsAuctionWithGradeEntryIntent.putExtras(mFirmSelectioBundle);
    		goodsAuctionWithGradeEntryIntent.putExtras(mPSSelectionBundle);
    		goodsAuctionWithGradeEntryIntent.putExtras(mSelectedGoodsBundle);
    		goodsAuctionWithGradeEntryIntent.putExtras(mSelectedGoodsWeightBundle);
    		goodsAuctionWithGradeEntryIntent.putExtras(mSelectedBrokerBundle);
    		goodsAuctionWithGradeEntryIntent.putExtras(mSelectedGoodsBundleValue);
    		goodsAuctionWithGradeEntryIntent.putExtras(searchQueryBundle);
    		startActivityForResult(goodsAuctionWithGradeEntryIntent, 105);
    		isWindowOpened = true; 
    	} else if(mPSSelectedItem.equalsIgnoreCase("Auction w/o Grade")) {
    		
    		getNewBundleValue();
    		Intent GoodsWithoutGradeEntryIntent = new Intent(mContext, AuctionWithoutGrade.class);
    		GoodsWithoutGradeEntryIntent.putExtras(mFirmSelectioBundle);
    		GoodsWithoutGradeEntryIntent.putExtras(mPSSelectionBundle);
    		GoodsWithoutGradeEntryIntent.putExtras(mSelectedGoodsBundle);
    		GoodsWithoutGradeEntryIntent.putExtras(mSelectedGoodsWeightBundle);
    		GoodsWithoutGradeEntryIntent.putExtras(mSelectedBrokerBundle);
    		GoodsWithoutGradeEntryIntent.putExtras(mSelectedGoodsBundleValue);
    		GoodsWithoutGradeEntryIntent.putExtras(searchQueryBundle);
    		startActivityForResult(GoodsWithoutGradeEntryIntent, 106);
    		isWindowOpened = true; 
	    	    
	    } else if(mPSSelectedItem.equalsIgnoreCase("Purchase w Grade")) {
	    	
	    	openBrokerPurchaseScreen(searchQueryBundle);
	    	
    	} else if(mPSSelectedItem.equalsIgnoreCase("Purchase w/o Grade")) {
	    		
	    	getNewBundleValue();
    		Intent PurchaseWithoutGradeEntryIntent = new Intent(mContext, PurchaseWithoutGrade.class);
    		PurchaseWithoutGradeEntryIntent.putExtras(mFirmSelectioBundle);
    		PurchaseWithoutGradeEntryIntent.putExtras(mPSSelectionBundle);
    		PurchaseWithoutGradeEntryIntent.putExtras(mSelectedGoodsBundle);
    		PurchaseWithoutGradeEntryIntent.putExtras(mSelectedGoodsWeightBundle);
    		PurchaseWithoutGradeEntryIntent.putExtras(mSelectedBrokerBundle);
    		PurchaseWithoutGradeEntryIntent.putExtras(mSelectedGoodsBundleValue);
    		PurchaseWithoutGradeEntryIntent.putExtras(searchQueryBundle);
    		startActivityForResult(PurchaseWithoutGradeEntryIntent, 104);
    		isWindowOpened = true; 
    	}
	}

	/**
	 * Opens PurchaseWithGrade with request 103. The extra brokerViewSelected tells that screen
	 * whether the chosen name is a broker or a farmer.
	 */
	private void openBrokerPurchaseScreen(Bundle searchQueryBundle) {
		Bundle viewBundle = new Bundle();
		viewBundle.putBoolean("brokerViewSelected", brokerViewSelected);
		
		getNewBundleValue();
		Intent PurchaseWithGradeEntryIntent = new Intent(mContext, PurchaseWithGrade.class);
		PurchaseWithGradeEntryIntent.putExtras(mFirmSelectioBundle);
		PurchaseWithGradeEntryIntent.putExtras(mPSSelectionBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedGoodsBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedGoodsWeightBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedBrokerBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedGoodsBundleValue);
		PurchaseWithGradeEntryIntent.putExtras(searchQueryBundle);
		PurchaseWithGradeEntryIntent.putExtras(viewBundle);
		startActivityForResult(PurchaseWithGradeEntryIntent, 103);
		isWindowOpened = true;  
	}
	
	/**
	 * Same extras as the broker screen, but opens FarmerPurchaseWithGrade under request 105, which
	 * onActivityResult handles like the other entry screens.
	 */
	private void openFarmerPurchaseScreen(Bundle searchQueryBundle) {
		
		getNewBundleValue();
		Intent PurchaseWithGradeEntryIntent = new Intent(mContext, FarmerPurchaseWithGrade.class);
		PurchaseWithGradeEntryIntent.putExtras(mFirmSelectioBundle);
		PurchaseWithGradeEntryIntent.putExtras(mPSSelectionBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedGoodsBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedGoodsWeightBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedBrokerBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedGoodsBundleValue);
		PurchaseWithGradeEntryIntent.putExtras(searchQueryBundle);
		startActivityForResult(PurchaseWithGradeEntryIntent, 105);
		isWindowOpened = true;  
	}	
		
	/**
	 * Writes the entered text as the text of the first login_password element in MM/config.xml and
	 * rewrites the whole file. Errors such as a missing file or element are printed, and no toast
	 * is shown in that case.
	 */
	protected void createUpdatePasswordDialog() {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MarketManagerActivity.this);
		alertDialog.setCancelable(false);
        alertDialog.setTitle("Password");
        alertDialog.setMessage("Please Enter New Password");
        
		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(20,20,20,20);
		final EditText input = new EditText(MarketManagerActivity.this);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		input.setLayoutParams(lp);
		
        alertDialog.setView(input);

        alertDialog.setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                	try {
		        
                		/**
                		 * Load the configuration file
                		 */
	        			mConfigFileName = Environment.getExternalStorageDirectory() + "/MM/config.xml";
	        			File configFile = new File(mConfigFileName);
	        			Document document = mDBBuilder.parse(configFile);
						/**
                		 * Get login password node from xml
                		 */
						Node configNode = document.getElementsByTagName("login_password").item(0);
						configNode.getChildNodes();
						// setTextContent replaces all children of the element with a single text
						// node.
						configNode.setTextContent(input.getText().toString());

						// A default Transformer copies the DOM back to the same file, unchanged
						// apart from the edit.
						Transformer transformer = TransformerFactory.newInstance().newTransformer();
						transformer.transform(new DOMSource(document), new StreamResult(new File(mConfigFileName)));
						
						Toast.makeText(mContext, "Password Updated Successfully ", Toast.LENGTH_LONG).show();


                	} catch (Exception e) {
	    			
                		e.printStackTrace();
	    			}
                }
            });

        
        alertDialog.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            });

        alertDialog.show();
	}
	
	/**
	 * Same pattern as the password dialog; the label is stored through addNewGradeLabel.
	 */
	protected void createUpdateGradeLabelDialog() {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
        alertDialog.setTitle("Grade");
        alertDialog.setMessage("Please Enter New Label");

		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(20,20,20,20);
		final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		input.setLayoutParams(lp);
		
        alertDialog.setView(input);

        alertDialog.setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                	try {
		        
                		/**
                		 * Load the configuration file
                		 */
	        			mConfigFileName = Environment.getExternalStorageDirectory() + "/MM/config.xml";
	        			File configFile = new File(mConfigFileName);
	        			Document document = mDBBuilder.parse(configFile);
						
						addNewGradeLabel(document, input.getText().toString());

						Toast.makeText(mContext, "Grade Label Updated Successfully ", Toast.LENGTH_LONG).show();
                	} catch (Exception e) {
	    			
                		e.printStackTrace();
	    			}
                }
            });

        
        alertDialog.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            });

        alertDialog.show();
	}

	/**
	 * Replaces the text of the first grade element and rewrites the file named by mConfigFileName,
	 * which the caller sets. It then updates the label held here and in MarketManagerUtils.
	 */
	private void addNewGradeLabel(Document document, String gradeLabel) throws IOException, SAXException, TransformerException {
		
		Node configNode = document.getElementsByTagName("grade").item(0);
		configNode.getChildNodes();
		configNode.setTextContent(gradeLabel);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(new DOMSource(document), new StreamResult(new File(mConfigFileName)));
		
		mGradeLabel = gradeLabel;
		MarketManagerUtils.GradeLabel = gradeLabel;
	}

	/**
	 * Reads MM/config.xml and passes the typed name to addNewAPMCName.
	 */
	protected void createAPMCDialog() {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
        alertDialog.setTitle("APMC Name");
        alertDialog.setMessage("Please Enter APMC Name");

		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(20,20,20,20);
		final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		input.setLayoutParams(lp);
		
        alertDialog.setView(input);

        alertDialog.setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                	try {
		        
                		/**
                		 * Load the configuration file
                		 */
	        			mConfigFileName = Environment.getExternalStorageDirectory() + "/MM/config.xml";
	        			File configFile = new File(mConfigFileName);
	        			Document document = mDBBuilder.parse(configFile);
	        			
	        			String enteredAPMCName = input.getText().toString();
						addNewAPMCName(document, enteredAPMCName);
						
						Toast.makeText(mContext, "APMC Name Added Successfully ", Toast.LENGTH_LONG).show();
                	} catch (Exception e) {
	    			
                		e.printStackTrace();
	    			}
                }
            });

        
        alertDialog.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            });

        alertDialog.show();
	}
	
	/**
	 * Replaces the avg_price_setting children with a single visible element holding setting, then
	 * rewrites the file. The static flag becomes true only for true in any letter case.
	 */
	private void addNewAvgSetting(Document document, String setting) throws TransformerException {

		Node configNode = document.getElementsByTagName("avg_price_setting").item(0);
		
		//remove previous xml list children (backwards, the list is live)
		NodeList nodeList = configNode.getChildNodes();
		for (int i = nodeList.getLength() - 1; i >= 0; i--) {
			configNode.removeChild(nodeList.item(i));
		}

		Element e = document.createElement("visible");
		e.appendChild(document.createTextNode(setting));
		configNode.appendChild(e);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(new DOMSource(document), new StreamResult(new File(mConfigFileName)));
		// Any other text, including an empty one, sets the flag false.
		MarketManagerUtils.avgRateSetting = setting.toLowerCase().equals("true");
		
		mSelectedAPMCTitleTV.setText("APMC - "+mAPMCName+" (R:"+mTotalReceitCounter+")");
	}

	/**
	 * The same replace-and-rewrite for farmers_setting; the value is kept lower-cased in
	 * MarketManagerUtils.farmerSetting.
	 */
	private void addNewFarmerSetting(Document document, String setting) throws TransformerException {

		Node configNode = document.getElementsByTagName("farmers_setting").item(0);
		
		//remove previous xml list children (backwards, the list is live)
		NodeList nodeList = configNode.getChildNodes();
		for (int i = nodeList.getLength() - 1; i >= 0; i--) {
			configNode.removeChild(nodeList.item(i));
		}

		Element e = document.createElement("visible");
		e.appendChild(document.createTextNode(setting));
		configNode.appendChild(e);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(new DOMSource(document), new StreamResult(new File(mConfigFileName)));
		MarketManagerUtils.farmerSetting = setting.toLowerCase();
	}

	/**
	 * Writes and applies a new APMC name only when it differs after trimming. mAPMCName must
	 * already be set from the config's apmc element.
	 */
	private void addNewAPMCName(Document document, String enteredAPMCName) throws TransformerException {
		
		if (!mAPMCName.trim().equals(enteredAPMCName.trim())) {
			/**
			 * Get APMC name node from xml
			 */
			Node configNode = document.getElementsByTagName("apmc").item(0);
			configNode.getChildNodes();
			configNode.setTextContent(enteredAPMCName);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new DOMSource(document), new StreamResult(new File(mConfigFileName)));
			
			mAPMCName = enteredAPMCName;
			mSelectedAPMCTitleTV.setText("APMC - "+mAPMCName+" (R:"+mTotalReceitCounter+")");
		}
	}
    
    /**
     * Language choice for speech search, stored under the key language in the preferences named
     * language; displaySpeechRecognizer reads it.
     */
    protected void createSettingsDialog() {

	    final SharedPreferences settings = getSharedPreferences("language", 0);
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    		alertDialog.setCancelable(false);
            alertDialog.setTitle("Settings");
            alertDialog.setMessage("Language Settings");

            Context ctx=alertDialog.getContext();
            LinearLayout layout=new LinearLayout(ctx);
            layout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    		lp.setMargins(20,20,20,20);

            
    		final Spinner input = new Spinner(ctx);
    	    input.setPadding(20, 20, 20, 20);
    	    input.setLayoutParams(lp);
    	    
    	    String[] languages = {
    	    	"EN",
				"MR",
				"HI",
				"KN"};

    	    final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, languages);
    	    input.setAdapter(adapter);
    	    
    	    // preselect the stored language, falling back to the first entry
    	    String selectedLanguage = settings.getString("language", "EN");
    	    int spinnerPosition = 0;
    	    // Positions follow the order of the languages array; an unknown code leaves EN
    	    // selected.
    	    switch (selectedLanguage) {
			case "EN":
				spinnerPosition = 0;
				break;
			case "MR":
				spinnerPosition = 1;
				break;
			case "HI":
				spinnerPosition = 2;
				break;
			case "KN":
				spinnerPosition = 3;
				break;
			default:
				break;
			}
    	    input.setSelection(spinnerPosition);
    	    
            layout.addView(input);
            alertDialog.setView(layout);

            alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    	try {
            	
                    		SharedPreferences.Editor editor = settings.edit();
                    		// Saves the selected code text: EN, MR, HI or KN.
                    		editor.putString("language", String.valueOf(input.getSelectedItem()));
                    		editor.commit();
                    		
    	    			} catch (Exception e) {
    		    		
    	    				e.printStackTrace();
    		    		}
                    }
                });

            alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                });

            alertDialog.show();
	}
    
    /**
     * Closes the database and stops the folder watcher started in onCreate.
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
	if(mMMTransactionDatabase != null)
		mMMTransactionDatabase.close();
	if(mFileObserver!=null)
		mFileObserver.stopWatching();
    }

    /**
     * Lets the user pick goods of mSelectedFirmName. Normally each item is a name plus bag weight,
     * such as Wheat - 50 kg/bag; with manual goods weight entry only distinct names are offered.
     * The choice and its position are saved, the position becomes mSelectedGoodsId, and both lists
     * are refreshed. Nothing happens when the firm has no goods.
     */
    protected void createGoodsDialog() {
    	
    	if(mSelectedFirmName != null && mGoodsNameListMap.get(mSelectedFirmName)!= null) {
    		
    		if(!MarketManagerUtils.ManualGoodsWeightEntrySettings) {
    		
		    	final int goodsLength = mGoodsNameListMap.get(mSelectedFirmName).size();
		    	
		    	MarketManagerActivity.mGoodsNameAndWeightArray = new CharSequence[goodsLength];
		    	
		    	for(int j = 0; j<MarketManagerActivity.mGoodsNameAndWeightArray.length;j++) {
		    		// Pairs name j with weight j of the same firm; both lists come from the same
		    		// goods elements in the same order.
		    		MarketManagerActivity.mGoodsNameAndWeightArray[j] = mGoodsNameListMap.get(mSelectedFirmName).get(j)+" - "+mGoodsNameWeightListMap.get(mSelectedFirmName).get(j)+" kg/bag";
		    	}
		    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
		    	builder.setTitle("Goods");
		    	builder.setSingleChoiceItems(MarketManagerActivity.mGoodsNameAndWeightArray, -1, new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int item) {
		    	    	
		    	    	for(int j = 0; j<goodsLength;j++){
			    	    	mSelectedGoodsName = MarketManagerActivity.mGoodsNameAndWeightArray[item].toString(); 
			    	    }
		    	    	dialog.cancel();
		    	    	// Position in the shown list; other methods index the firm's goods and
		    	    	// weight lists with it.
		    	    	mSelectedGoodsId = item;
		    	    	
	    	    		MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.GOODS, mSelectedGoodsName);
			    		MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.GOODS_SELECTED, ""+mSelectedGoodsId);
			    		
			    		
			    		refreshBrokerList();
			    		
			    		refreshFarmerList();
		    	    }
		    	});
		    	AlertDialog dialog = builder.create();
		    	dialog.show();
		    	// The dialog closes only through a choice.
		    	dialog.setCanceledOnTouchOutside(false);
    		} else {
    			// manual goods weight entry: offer only the distinct goods names
    			final int goodsLength = mGoodsNameListMap.get(mSelectedFirmName).size();
		    	// Distinct names in first-seen order, so positions can differ from the full goods
		    	// list when names repeat.
		    	ArrayList<String> goodsList = getDistinctGoodsArray(goodsLength);
		    	
		    	final CharSequence[] goods = goodsList.toArray(new CharSequence[goodsList.size()]);
		    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
		    	builder.setTitle("Goods");
		    	builder.setSingleChoiceItems(goods, -1, new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int item) {
		    	    	
		    	    	for(int j = 0; j<goodsLength;j++){
			    	    	mSelectedGoodsName = goods[item].toString(); 
			    	    }
		    	    	dialog.cancel();
		    	    	mSelectedGoodsId = item;
		    	    	
	    	    		MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.GOODS, mSelectedGoodsName);
			    		MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.GOODS_SELECTED, ""+mSelectedGoodsId);
			    		
			    		
			    		refreshBrokerList();
			    		
			    		refreshFarmerList();
		    	    }
		    	});
		    	AlertDialog dialog = builder.create();
		    	dialog.show();
		    	dialog.setCanceledOnTouchOutside(false);
    		}
	    	
    	}

    }

	/**
	 * Copies the firm's goods names into the shared array and returns them without repeats, in
	 * first-seen order: Wheat, Rice, Wheat gives Wheat, Rice.
	 */
	private ArrayList<String> getDistinctGoodsArray(int goodsLength) {
		mGoodsNameAndWeightArray = new CharSequence[goodsLength];
		for(int j = 0; j<MarketManagerActivity.mGoodsNameAndWeightArray.length;j++) {
    		mGoodsNameAndWeightArray[j] = mGoodsNameListMap.get(mSelectedFirmName).get(j);
    	}
		
		ArrayList<String> tempArrayList = new ArrayList<String>();
		
		for(CharSequence charSequence : mGoodsNameAndWeightArray) {
			if(!tempArrayList.contains(charSequence))
		    	tempArrayList.add(String.valueOf(charSequence));
		}
		
		return tempArrayList;
	}
    
    /**
     * Like getDistinctGoodsArray, but in automatic mode it builds name - weight kg/bag labels from
     * mGoodsNameArray and mGoodsWeightArray, which onCreate fills for the selected firm.
     */
    private ArrayList<String> getGoodsArray(int goodsLength) {
		mGoodsNameAndWeightArray = new CharSequence[goodsLength];
		for(int j = 0; j<MarketManagerActivity.mGoodsNameAndWeightArray.length;j++) {
			if(!MarketManagerUtils.ManualGoodsWeightEntrySettings) {
				mGoodsNameAndWeightArray[j] = mGoodsNameArray[j]+" - "+mGoodsWeightArray[j]+" kg/bag";
			} else {
				mGoodsNameAndWeightArray[j] = mGoodsNameListMap.get(mSelectedFirmName).get(j);
			}
    	}
		
		ArrayList<String> tempArrayList = new ArrayList<String>();
		
		for(CharSequence charSequence : mGoodsNameAndWeightArray) {
			if(!tempArrayList.contains(charSequence))
		    	tempArrayList.add(String.valueOf(charSequence));
		}
		
		return tempArrayList;
	}
    
    /**
     * Runs after a goods change. It reloads the broker adapter and header, resets both saved
     * selections to the first row and scrolls both lists to the top, then clears the search text,
     * which refilters through the TextWatcher.
     */
    private void refreshBrokerList() {
    	if (mBrokerNameList != null && mBrokerNameList.size() > 0) {
    		filteredBrokerList.clear();
    		updateBrokerList();
    		updateHeader();
    		
    		MarketManagerUtils.selectedBrokerIndex = 0;
    		MarketManagerUtils.selectedFarmerIndex = 0;
    		
    		mBrokerNameListView.clearFocus();
    		mBrokerNameListView.requestFocusFromTouch();
    		mBrokerNameListView.setSelection(0);
    		
    		mFarmerNameListView.clearFocus();
    		mFarmerNameListView.requestFocusFromTouch();
    		mFarmerNameListView.setSelection(0);
        }
        
        if(!editSearch.getText().toString().equals(""))
        	editSearch.setText("");
    }

    // Reloads the farmer list, resets the selection and clears the search text
    private void refreshFarmerList() {
        // Unlike refreshBrokerList, this checks the farmer map rather than the list and resets
        // only the farmer selection.
        if (mFarmerNameListMap != null && mFarmerNameListMap.size() > 0) {
            filteredFarmerList = new ArrayList<String>();
            updateFarmerList();
            updateHeader();
            MarketManagerUtils.selectedFarmerIndex = 0;
            mFarmerNameListView.clearFocus();
            mFarmerNameListView.requestFocusFromTouch();
            mFarmerNameListView.setSelection(MarketManagerUtils.selectedFarmerIndex);
        }

        String farmerTextItem = editSearch.getText().toString();
        if (!farmerTextItem.equals("")) editSearch.setText("");
    }

    /**
     * With several firms the user picks one; with exactly one it is taken without asking; with
     * none nothing happens. A firm choice always continues into the goods chooser, so firm and
     * goods change together.
     */
    private void createFirmDialog() {
        if (mFirmNameArray.length > 1) {
            // Creating and Building the Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
            builder.setTitle("Firms");
            builder.setSingleChoiceItems(mFirmNameArray, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSelectedFirmName = mFirmNameArray[which].toString();
                    dialog.cancel();
                    createGoodsDialog();
                }
            });

            AlertDialog loginDialog = builder.create();
            loginDialog.show();
            loginDialog.setCanceledOnTouchOutside(false);
        } else if (mFirmNameArray.length == 1) {
            mSelectedFirmName = mFirmNameArray[0].toString();
            createGoodsDialog();
        }
    }

    /**
     * Empties the broker adapter, relabels the firm-goods header and saves the firm. It then
     * refills the adapter with the firm's sorted brokers numbered from 1 and recomputes the
     * receipt total. It relies on mBrokerNameListAdapter already existing, which
     * displayBrokerNameValue or onResume create.
     */
    private void updateBrokerList() {
        if (mBrokerNameList != null && mBrokerNameList.size() > 0) {
            if (mSelectedFirmName != null) {
                if (mBrokerNameListMap.size() > 0) {
                    mBrokerNameListAdapter.clear();
                    mBrokerNameListAdapter.notifyDataSetChanged();
                }

            }

            String goodsFirmLabel = getMarketSettingsLabel(mSelectedFirmName, mSelectedGoodsName);
            mGoodsTradeDetailTV.setText(goodsFirmLabel);

            int id = 1;
            String list;

            Log.v("MM", "Firm Name : " + mSelectedFirmName);
            MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.FIRM, mSelectedFirmName);

            if (mBrokerNameListMap.size() > 0) {
                mBrokerNameList = mBrokerNameListMap.get(mSelectedFirmName);
                Collections.sort(mBrokerNameList);
                for (int index = 0; index < mBrokerNameList.size(); index++) {
                    list = id + ".  " + mBrokerNameList.get(index);
                    mBrokerNameListAdapter.add(list);
                    id++;
                }
                mBrokerNameListAdapter.notifyDataSetChanged();
            }

            /** update Counters on the UI */
            mTotalReceitCounter = MarketManagerUtils.totalReceiptCounter(mPSSelectedItem, "MM_TABLE", mMMTransactionDatabase, mSelectedFirmName, mSelectedGoodsName);
            mSelectedAPMCTitleTV.setText("APMC - " + mAPMCName + " (R:" + mTotalReceitCounter + ")");
        }
    }

    /**
     * Same as updateBrokerList for farmers, except that the refill is skipped when the firm has no
     * farmers.
     */
    private void updateFarmerList() {
        if (mFarmerNameList != null && mFarmerNameList.size() > 0) {
            if (mSelectedFirmName != null) {
                if (mFarmerNameListMap.size() > 0) {
                    mFarmerNameListAdapter.clear();
                    mFarmerNameListAdapter.notifyDataSetChanged();
                }

            }

            String marketSettingsLabel = getMarketSettingsLabel(mSelectedFirmName, mSelectedGoodsName);
            mGoodsTradeDetailTV.setText(marketSettingsLabel);

            int id = 1;
            String list;

            Log.v("MM", "Firm Name : " + mSelectedFirmName);
            MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.FIRM, mSelectedFirmName);

            if (mFarmerNameListMap.size() > 0) {
                mFarmerNameList = mFarmerNameListMap.get(mSelectedFirmName);
                if (mFarmerNameList != null) {
                    Collections.sort(mFarmerNameList);
                    for (int index = 0; index < mFarmerNameList.size(); index++) {
                        list = id + ".  " + mFarmerNameList.get(index);
                        mFarmerNameListAdapter.add(list);
                        id++;
                    }
                    mFarmerNameListAdapter.notifyDataSetChanged();
                }
            }

            /** update Counters on the UI */
            mTotalReceitCounter = MarketManagerUtils.totalReceiptCounter(mPSSelectedItem, "MM_TABLE", mMMTransactionDatabase, mSelectedFirmName, mSelectedGoodsName);
            mSelectedAPMCTitleTV.setText("APMC - " + mAPMCName + " (R:" + mTotalReceitCounter + ")");
        }
    }

    /**
     * Gives Firm -> Goods. A null firm gives an empty string, and a null goods gives Firm -> with
     * nothing after it.
     */
    private String getMarketSettingsLabel(String firmName, String goodsName) {
        String settingsLabel = "";
        if (firmName != null) {
            if (firmName != null) settingsLabel += firmName;
            else settingsLabel += "";

            settingsLabel += " -> ";
            if (goodsName != null) settingsLabel += goodsName;
            else settingsLabel += "";
        }
        return settingsLabel;
    }

    /**
     * create a single-choice Dialog for the purchase settings
     */
    private void createGoodsSettingDialog() {
        // Picking a setting saves it and recolours the header, and the two without-broker settings
        // open their screen. It then saves the position, reloads the receipt counter from MM_TABLE
        // for the new setting, and refreshes the header and badge. The previously chosen position
        // is shown checked.
        int goodsLength = mPurchaseSettingArray.length;
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
        builder.setTitle("Purchase Settings");
        builder.setSingleChoiceItems(mPurchaseSettingArray, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                MarketManagerUtils.welcomeMsgShown = false;
                if(mPSSelectedItem.equalsIgnoreCase("Auction w Grade")) {}
                else if(mPSSelectedItem.equalsIgnoreCase("Purchase w Grade")) {}

                for (int i = 0; i < goodsLength; i++) {
                    // The selected label becomes the new purchase setting.
                    mPSSelectedItem = mPurchaseSettingArray[which].toString();
                }

                SharedPreferences dbDetails = MarketManagerActivity.this.getSharedPreferences("MarketManagerPrefsFile", 0);
                SharedPreferences.Editor dbDetailsEditor = dbDetails.edit();
                // Saved under the key onResume reads back.
                dbDetailsEditor.putString("mPSSelectedItem", mPSSelectedItem);
                dbDetailsEditor.commit();

                setFirmBackground();

                if (mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w/o Grade")) {
                    MarketManagerUtils.welcomeMsgShown = false;
                    getWithoutBrokerGradeValue();
                } else if (mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w Grade")) {
                    MarketManagerUtils.welcomeMsgShown = false;
                    getWithoutBrokerGradeValue();
                }

                /** Stop the dialog */
                dialog.cancel();
                String receiptValue;
                mGradePosition = which;
                MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.PURCHASE_SELECTED, mPSSelectedItem);
                MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.PURCHASE_SETTING, mGradePosition + "");
                receiptValue = MarketManagerUtils.CurrentreceiptCounterValue(mPSSelectedItem, "MM_TABLE", mMMTransactionDatabase, mSelectedFirmName, mSelectedGoodsName);

                mTotalReceitCounter = MarketManagerUtils.totalReceiptCounter(mPSSelectedItem, "MM_TABLE", mMMTransactionDatabase, mSelectedFirmName, mSelectedGoodsName);
                mSelectedAPMCTitleTV.setText("APMC - " + mAPMCName + " (R:" + mTotalReceitCounter + ")");

                // CurrentreceiptCounterValue returns a string, which is parsed as the new counter.
                mCurrentReceiptCounter = Integer.parseInt(receiptValue.toString());
                MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.COUNTER, mCurrentReceiptCounter + "");
                updateHeader();
                setPurchaseOrAuctionText();
            }
        });
        AlertDialog purChaseSettingDialog = builder.create();
        purChaseSettingDialog.show();
        purChaseSettingDialog.setCanceledOnTouchOutside(false);

        ListView lv = purChaseSettingDialog.getListView();
        // Checked after show, once the list view exists; mGradePosition is a position in
        // mPurchaseSettingArray.
        lv.setItemChecked(mGradePosition, true);
    }

    /**
     * Header colour by purchase setting: green, gray, brown or pink for the four list-based
     * settings; other settings keep the current background.
     */
    private void setFirmBackground() {
        if (mPSSelectedItem != null && mGoodsTradeDetailTV != null) {
            if (mPSSelectedItem.toString().equals("Purchase w Grade")) {
                mGoodsTradeDetailTV.setBackground(getResources().getDrawable(R.drawable.darkgreenheader));
            } else if (mPSSelectedItem.toString().equals("Auction w Grade")) {
                mGoodsTradeDetailTV.setBackground(getResources().getDrawable(R.drawable.darkgrayheader));
            } else if (mPSSelectedItem.toString().equals("Auction w/o Grade")) {
                mGoodsTradeDetailTV.setBackground(getResources().getDrawable(R.drawable.brownheader));
            } else if (mPSSelectedItem.toString().equals("Purchase w/o Grade")) {
                mGoodsTradeDetailTV.setBackground(getResources().getDrawable(R.drawable.pinkheader));
            }
        }
    }

    /**
     * Highlighted background for the first tap on the header; only the two with-grade settings
     * have one.
     */
    private void setSelectedFirmBackground() {
        if (mPSSelectedItem != null && mGoodsTradeDetailTV != null) {
            if (mPSSelectedItem.toString().equals("Purchase w Grade")) {
                mGoodsTradeDetailTV.setBackground(getResources().getDrawable(R.drawable.darkgreenheaderselection));
            } else if (mPSSelectedItem.toString().equals("Auction w Grade")) {
                mGoodsTradeDetailTV.setBackground(getResources().getDrawable(R.drawable.darkgrayheaderselection));
            }
        }
    }

    // Lets the user pick today's or yesterday's result
    private void createResultDialog() {
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
        // Today's goes through displayTodaysResult. Yesterday's builds the same extras plus the
        // receipt counter and opens ResultDisplay. Both close this activity.
        builder.setSingleChoiceItems(mDDChildTransactionArray, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDDSelectedChildTransaction = mDDChildTransactionArray[which].toString();

                if (mDDSelectedChildTransaction.equalsIgnoreCase("Today's")) {
                    displayTodaysResult();
                }

                if (mDDSelectedChildTransaction.equalsIgnoreCase("Yesterday's")) {
                    getNewBundle();
                    mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
                    mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
                    mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
                    mAPMCSelectionBundle.putString("apmcType", mAPMCName);
                    mReceiptCounterBundle.putInt("fromMMReceiptCounter", mCurrentReceiptCounter);

                    mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);

                    int id = mSelectedGoodsId;
                    // Weight of the selected goods, looked up by its position in the firm's weight
                    // list.
                    String goodsWeightValue = mGoodsNameWeightListMap.get(mSelectedFirmName).get(id).toString();
                    mSelectedGoodsWeightBundle.putString("goodsWeight", goodsWeightValue);

                    Intent resultDisplayIntent = new Intent(mContext, ResultDisplay.class);
                    resultDisplayIntent.putExtras(mDDChildSelectionBundle);
                    resultDisplayIntent.putExtras(mFirmSelectioBundle);
                    resultDisplayIntent.putExtras(mPSSelectionBundle);
                    resultDisplayIntent.putExtras(mAPMCSelectionBundle);
                    resultDisplayIntent.putExtras(mReceiptCounterBundle);
                    resultDisplayIntent.putExtras(mSelectedGoodsBundle);
                    resultDisplayIntent.putExtras(mSelectedGoodsWeightBundle);

                    startActivity(resultDisplayIntent);
                    finish();
                }

                dialog.cancel();
            }
        });

        AlertDialog loginDialog = builder.create();
        loginDialog.show();
        loginDialog.setCanceledOnTouchOutside(false);
    }

    /** Used for displaying the today's result */
    private void displayTodaysResult() {
        // Builds fresh bundles with the child choice, firm, setting, APMC name, goods and weight,
        // opens ResultDisplay and finishes this activity.
        getNewBundle();

        mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
        mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
        mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
        mAPMCSelectionBundle.putString("apmcType", mAPMCName);
        mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);

        int id = mSelectedGoodsId;
        String goodsWeightValue = mGoodsNameWeightListMap.get(mSelectedFirmName).get(id).toString();
        mSelectedGoodsWeightBundle.putString("goodsWeight", goodsWeightValue);

        Intent resultDisplayIntent = new Intent(mContext, ResultDisplay.class);
        resultDisplayIntent.putExtras(mDDChildSelectionBundle);
        resultDisplayIntent.putExtras(mFirmSelectioBundle);
        resultDisplayIntent.putExtras(mPSSelectionBundle);
        resultDisplayIntent.putExtras(mAPMCSelectionBundle);
        resultDisplayIntent.putExtras(mSelectedGoodsBundle);
        resultDisplayIntent.putExtras(mSelectedGoodsWeightBundle);

        startActivity(resultDisplayIntent);
        finish();
    }

    /** create a Dialog for choosing which transactions to display */
    private void displayDataDialog() {
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
        // Firm Transaction asks Today's or Yesterday's. Broker Transaction rebinds row taps so the
        // next tapped broker or farmer opens displayData. Last and All open DisplayDataCheckOption
        // directly, with All sending fromMM=All. The intent is also stored through
        // MarketManagerUtils.setTransactionIntent.
        builder.setSingleChoiceItems(mDDTransactionArray, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDDSelectedItem = mDDTransactionArray[which].toString();

                if (mDDSelectedItem.equalsIgnoreCase("Firm Transaction")) {
                    selectChildDisplaySelection();
                }

                if (mDDSelectedItem.equalsIgnoreCase("Broker Transaction")) {
                    selectChildBrokerDisplaySelection();
                }

                if (mDDSelectedItem.equalsIgnoreCase("Last Transaction") || mDDSelectedItem.equalsIgnoreCase("All Transaction")) {
                    getNewBundle();

                    int id = mSelectedGoodsId;

                    if (mGoodsNameListMap.get(mSelectedFirmName) != null) {
                        String goodsNameValue = mGoodsNameListMap.get(mSelectedFirmName).get(id).toString();
                        String goodsWeightValue = mGoodsNameWeightListMap.get(mSelectedFirmName).get(id).toString();

                        // In manual weight mode the goods name comes from the distinct list and
                        // the weight from the saved weight preference, instead of from the config.
                        if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
                            int distinctGoodsSize = mGoodsNameListMap.get(mSelectedFirmName).size();
                            ArrayList<String> distinctGoodslist = getDistinctGoodsArray(distinctGoodsSize);
                            goodsNameValue = distinctGoodslist.get(id);
                            goodsWeightValue = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
                        }

                        if (mDDSelectedItem.equalsIgnoreCase("All Transaction")) {
                            mDDChildSelectionBundle.putString("fromMM", "All");
                        } else {
                            mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
                        }
                        mTransactionSelectionBundle.putString("fromMMTransactionSelection", mDDSelectedItem);
                        mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
                        mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
                        mReceiptCounterBundle.putInt("fromMMReceiptCounter", mCurrentReceiptCounter);

                        mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);
                        mSelectedGoodsWeightBundle.putString("fromMMGoodsWeight", goodsWeightValue);
                        mSelectedGoodsBundleValue.putString("fromMMGoodsNameValue", goodsNameValue);

                        Intent transactionDisplayCheckOptionsIntent = new Intent(mContext, DisplayDataCheckOption.class);
                        transactionDisplayCheckOptionsIntent.putExtras(mDDChildSelectionBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mTransactionSelectionBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mPSSelectionBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mFirmSelectioBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mReceiptCounterBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mSelectedGoodsBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mSelectedGoodsWeightBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mSelectedGoodsBundleValue);

                        MarketManagerUtils.setTransactionIntent(transactionDisplayCheckOptionsIntent);
                        startActivity(transactionDisplayCheckOptionsIntent);
                    }
                }
                dialog.cancel();
            }
        });

        AlertDialog loginDialog = builder.create();
        loginDialog.show();
        loginDialog.setCanceledOnTouchOutside(false);
    }

	/**
	 * Shows the Yesterday's / Today's choice for the selected firm and goods
	 * and opens the matching transaction display.
	 */
	protected void selectChildDisplaySelection() {
		// displayTodaysFirmTransactions runs first and acts only for Today's; the Yesterday's
		// branch builds its own intent. This screen stays open.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
		builder.setSingleChoiceItems(mDDChildTransactionArray, -1, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDDSelectedChildTransaction = mDDChildTransactionArray[which].toString();
				displayTodaysFirmTransactions();
				if(mDDSelectedChildTransaction.equalsIgnoreCase("Yesterday's")) {
					int goodsId = mSelectedGoodsId;
					String goodsValue = mGoodsNameListMap.get(mSelectedFirmName).get(goodsId).toString();
					String goodsWeight = mGoodsNameWeightListMap.get(mSelectedFirmName).get(goodsId).toString();
					if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						int size = mGoodsNameListMap.get(mSelectedFirmName).size();
						goodsValue = getDistinctGoodsArray(size).get(goodsId);
						goodsWeight = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
					}
					getNewBundle();
					mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
					mTransactionSelectionBundle.putString("fromMMTransactionSelection", mDDSelectedItem);
					mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
					mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
					mReceiptCounterBundle.putInt("fromMMReceiptCounter", mCurrentReceiptCounter);
					mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);
					mSelectedGoodsWeightBundle.putString("fromMMGoodsWeight", goodsWeight);
					mSelectedGoodsBundleValue.putString("fromMMGoodsNameValue", goodsValue);
					Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
					intent.putExtras(mDDChildSelectionBundle);
					intent.putExtras(mTransactionSelectionBundle);
					intent.putExtras(mPSSelectionBundle);
					intent.putExtras(mFirmSelectioBundle);
					intent.putExtras(mReceiptCounterBundle);
					intent.putExtras(mSelectedGoodsBundle);
					intent.putExtras(mSelectedGoodsWeightBundle);
					intent.putExtras(mSelectedGoodsBundleValue);
					MarketManagerUtils.setTransactionIntent(intent);
					startActivity(intent);
				}
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Opens DisplayDataCheckOption for today's transactions of the selected firm and goods, with
	 * edit mode off. It does nothing unless the child choice is Today's and the firm has goods.
	 * mDDSelectedChildTransaction must be set, as onClick and the child dialog do.
	 */
	private void displayTodaysFirmTransactions() {
		if(mDDSelectedChildTransaction.equalsIgnoreCase("Today's")) {
			getNewBundle();
			int goodsId = mSelectedGoodsId;
			if(mGoodsNameListMap.get(mSelectedFirmName) != null) {
				String goodsValue = mGoodsNameListMap.get(mSelectedFirmName).get(goodsId).toString();
				String goodsWeight = mGoodsNameWeightListMap.get(mSelectedFirmName).get(goodsId).toString();
				if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
					goodsValue = getDistinctGoodsArray(mGoodsNameListMap.get(mSelectedFirmName).size())
							.get(goodsId);
					goodsWeight = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
				}
				mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
				mTransactionSelectionBundle.putString("fromMMTransactionSelection", mDDSelectedItem);
				mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
				mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
				mReceiptCounterBundle.putInt("fromMMReceiptCounter", mCurrentReceiptCounter);
				mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);
				mSelectedGoodsWeightBundle.putString("fromMMGoodsWeight", goodsWeight);
				mSelectedGoodsBundleValue.putString("fromMMGoodsNameValue", goodsValue);
				mEditMode.putBoolean("mEditMode", false);
				Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
				intent.putExtras(mDDChildSelectionBundle);
				intent.putExtras(mTransactionSelectionBundle);
				intent.putExtras(mPSSelectionBundle);
				intent.putExtras(mFirmSelectioBundle);
				intent.putExtras(mReceiptCounterBundle);
				intent.putExtras(mSelectedGoodsBundle);
				intent.putExtras(mSelectedGoodsWeightBundle);
				intent.putExtras(mSelectedGoodsBundleValue);
				intent.putExtras(mEditMode);
				MarketManagerUtils.setTransactionIntent(intent);
				startActivity(intent);
			}
		}
	}

	/**
	 * Temporarily replaces the normal two-tap row handlers. The next tap picks a broker or farmer
	 * by position in its full list and opens displayData, which puts the normal handlers back.
	 */
	protected void selectChildBrokerDisplaySelection() {
		mBrokerNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedBrokerName = mBrokerNameList.get(position);
				displayData();
			}
		});
		mFarmerNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedFarmerName = mFarmerNameList.get(position);
				displayData();
			}
		});
	}

	/**
	 * Shows the Yesterday's / Today's choice for the selected broker or farmer,
	 * opens the transaction display and closes this screen.
	 */
	protected void displayData() {
		// The name sent is the broker or the farmer, depending on the visible list. After
		// launching, the normal row handlers are restored and this activity finishes.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
		builder.setSingleChoiceItems(mDDChildTransactionArray, -1, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDDSelectedChildTransaction = mDDChildTransactionArray[which].toString();
				int goodsId = mSelectedGoodsId;
				if(mDDSelectedChildTransaction.equalsIgnoreCase("Today's")) {
					getNewBundle();
					if(mGoodsNameListMap.get(mSelectedFirmName) != null) {
						String goodsValue = mGoodsNameListMap.get(mSelectedFirmName).get(goodsId).toString();
						String goodsWeight = mGoodsNameWeightListMap.get(mSelectedFirmName).get(goodsId).toString();
						if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
							int size = mGoodsNameListMap.get(mSelectedFirmName).size();
							goodsValue = getDistinctGoodsArray(size).get(goodsId);
							goodsWeight = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
						}
						mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
						mTransactionSelectionBundle.putString("fromMMTransactionSelection", mDDSelectedItem);
						mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
						mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
						mReceiptCounterBundle.putInt("fromMMReceiptCounter", mCurrentReceiptCounter);
						mSelectedBrokerBundle.putString("fromMMBroker", 
								brokerViewSelected ? mSelectedBrokerName : mSelectedFarmerName);
						mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);
						mSelectedGoodsWeightBundle.putString("fromMMGoodsWeight", goodsWeight);
						mSelectedGoodsBundleValue.putString("fromMMGoodsNameValue", goodsValue);
						Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
						MarketManagerUtils.setTransactionIntent(intent);
						intent.putExtras(mDDChildSelectionBundle);
						intent.putExtras(mSelectedBrokerBundle);
						intent.putExtras(mTransactionSelectionBundle);
						intent.putExtras(mPSSelectionBundle);
						intent.putExtras(mFirmSelectioBundle);
						intent.putExtras(mReceiptCounterBundle);
						intent.putExtras(mSelectedGoodsBundle);
						intent.putExtras(mSelectedGoodsWeightBundle);
						intent.putExtras(mSelectedGoodsBundleValue);
						startActivity(intent);
						// Clearing and re-adding restores the two-tap handlers replaced by
						// selectChildBrokerDisplaySelection.
						mBrokerNameListView.setOnItemClickListener(null);
						onClickListnerItem();
						finish();
					}
				}
				if(mDDSelectedChildTransaction.equalsIgnoreCase("Yesterday's")) {
					String goodsValue = mGoodsNameListMap.get(mSelectedFirmName).get(goodsId).toString();
					String goodsWeight = mGoodsNameWeightListMap.get(mSelectedFirmName).get(goodsId).toString();
					if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						int size = mGoodsNameListMap.get(mSelectedFirmName).size();
						goodsValue = getDistinctGoodsArray(size).get(goodsId);
						goodsWeight = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
					}
					getNewBundle();
					mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
					mSelectedBrokerBundle.putString("fromMMBroker", 
							brokerViewSelected ? mSelectedBrokerName : mSelectedFarmerName);
					mTransactionSelectionBundle.putString("fromMMTransactionSelection", mDDSelectedItem);
					mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
					mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
					mReceiptCounterBundle.putInt("fromMMReceiptCounter", mCurrentReceiptCounter);
					mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);
					mSelectedGoodsWeightBundle.putString("fromMMGoodsWeight", goodsWeight);
					mSelectedGoodsBundleValue.putString("fromMMGoodsNameValue", goodsValue);
					Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
					intent.putExtras(mDDChildSelectionBundle);
					intent.putExtras(mSelectedBrokerBundle);
					intent.putExtras(mTransactionSelectionBundle);
					intent.putExtras(mPSSelectionBundle);
					intent.putExtras(mFirmSelectioBundle);
					intent.putExtras(mReceiptCounterBundle);
					intent.putExtras(mSelectedGoodsBundle);
					intent.putExtras(mSelectedGoodsWeightBundle);
					intent.putExtras(mSelectedGoodsBundleValue);
					MarketManagerUtils.setTransactionIntent(intent);
					startActivity(intent);
					mBrokerNameListView.setOnItemClickListener(null);
					onClickListnerItem();
					finish();
				}
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Opens WithoutBrokerWithoutGrade or, for the other without-broker setting,
	 * WithoutBrokerWithGrade, with firm, setting and goods extras but no broker. getNewBundleValue
	 * bumps the receipt counter on each call, including each onResume.
	 */
	protected void getWithoutBrokerGradeValue() {
		getNewBundleValue();
		Intent intent;
		if(mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w/o Grade")) {
			intent = new Intent(mContext, WithoutBrokerWithoutGrade.class);
		} else {
			intent = new Intent(mContext, WithoutBrokerWithGrade.class);
		}
		intent.putExtras(mFirmSelectioBundle);
		intent.putExtras(mPSSelectionBundle);
		intent.putExtras(mSelectedGoodsBundle);
		intent.putExtras(mSelectedGoodsWeightBundle);
		intent.putExtras(mSelectedGoodsBundleValue);
		startActivity(intent);
	}

	/**
	 * Fresh empty bundles for the display screens; unlike getNewBundleValue, it does not touch the
	 * receipt counter.
	 */
	protected void getNewBundle() {
		mDDChildSelectionBundle = new Bundle();
		mPSSelectionBundle = new Bundle();
		mFirmSelectioBundle = new Bundle();
		mAPMCSelectionBundle = new Bundle();
		mTransactionSelectionBundle = new Bundle();
		mReceiptCounterBundle = new Bundle();
		mSelectedBrokerBundle = new Bundle();
		mSelectedGoodsBundle = new Bundle();
		mSelectedGoodsBundleValue = new Bundle();
		mSelectedGoodsWeightBundle = new Bundle();
		mEditMode = new Bundle();
	}

	/**
	 * Refreshes the bundles for a new receipt and stores the increased
	 * receipt counter.
	 */
	protected void getNewBundleValue() {
		// The title shows mTotalReceitCounter from the database, not the counter incremented
		// below.
		mPSSelectionBundle = new Bundle();
		mFirmSelectioBundle = new Bundle();
		mSelectedBrokerBundle = new Bundle();
		mSelectedGoodsBundle = new Bundle();
		mSelectedGoodsWeightBundle = new Bundle();
		mSelectedGoodsBundleValue = new Bundle();
		mSelectedAPMCTitleTV.setText("APMC - " + mAPMCName + " (R:" + mTotalReceitCounter + ")");
		// Incremented and saved before each launch; createGoodsSettingDialog and onResume may set
		// it back.
		mCurrentReceiptCounter++;
		MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", 
				MarketManagerUtils.StatusType.COUNTER, "" + mCurrentReceiptCounter);
		int goodsId = mSelectedGoodsId;
		// Extras are filled only when the firm has goods; otherwise the entry screen receives
		// empty bundles.
		if(mGoodsNameListMap.get(mSelectedFirmName) != null) {
			String goodsValue = mGoodsNameListMap.get(mSelectedFirmName).get(goodsId).toString();
			String goodsWeight = mGoodsNameWeightListMap.get(mSelectedFirmName).get(goodsId).toString();
			if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
				goodsValue = getDistinctGoodsArray(mGoodsNameListMap.get(mSelectedFirmName).size())
						.get(goodsId);
				goodsWeight = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
			}
			mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
			mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
			mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);
			mSelectedGoodsWeightBundle.putString("fromMMGoodsWeight", goodsWeight);
			mSelectedBrokerBundle.putString("fromMMBroker", 
					brokerViewSelected ? mSelectedBrokerName : mSelectedFarmerName);
			mSelectedGoodsBundleValue.putString("fromMMGoodsNameValue", goodsValue);
		}
	}

	/**
	 * Shows today's APMC date followed by the apmc_time text read from the config.
	 */
	private void createApmcTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("View APMC Time");
		builder.setMessage(MarketManagerUtils.getAPMCCurrentDate()
				+" \n\n" 
				+ mAPMCTime);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();					
			}
		});
		builder.show();
	}

	/**
	 * Returns true and redirects to SplashScreen when neither the saved login preference nor the
	 * in-memory flag is set; callers must stop their setup when it does. The flag is set right
	 * away, so a second check in the same process returns false.
	 */
	private boolean checkLogout() {
		boolean isLoggedIn = MarketManagerUtils.getLoginPreference(mContext);

		if (!isLoggedIn &&  !MarketManagerUtils.isLoggedIn) {
			Intent intent = new Intent(this, SplashScreen.class);
			startActivity(intent);
			finish();
			MarketManagerUtils.isLoggedIn = true;
			return true;
		}
		return false;
	}

	/**
	 * Date five days back, formatted like "Mon, Jan 01, 2024".
	 */
	private String getPrevioustoPreviousDate() {
		// Uses the same pattern exportData parses from the Date column, so onResume can delete
		// rows by string equality.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd, yyyy");
		calendar.add(Calendar.DAY_OF_MONTH, -5);
		return format.format(calendar.getTime());
	}


	/**
	 * Rebuilds MM/marketmanager.xml from today's MM_TABLE rows. The old file is deleted, the first
	 * row creates a new file with XmlSerializer, and each later row parses the file, appends one
	 * entry and rewrites the whole file. It runs on GenerateXMLTask's thread, and no file is
	 * written when there are no rows today.
	 */
	private void createMarketManagerXMLFile(){
		 File configFile1;

			configFile1 = new File(Environment.getExternalStorageDirectory()
					+ "/MM/" + "marketmanager.xml");
			if (configFile1.exists()) {
				// Delete the file, it will be created again with the same name.
				configFile1.delete();
			}

		mMMTransactionDatabase = MarketManagerUtils.getDB(mContext);
		// Selects only rows whose Date equals today's APMC date.
		Cursor cu = mMMTransactionDatabase.query("MM_TABLE", null, "Date = ?", new String[] {MarketManagerUtils.getAPMCCurrentDate()}, null, null, null);
		cu.moveToFirst();
		cu.getCount();
		// Overwrites the shared mConfigFileName; the dialogs that write config.xml set it again
		// before use.
		mConfigFileName = Environment.getExternalStorageDirectory() + "/MM/"
				+ "marketmanager.xml";
		File configFile = new File(mConfigFileName);
		while (!cu.isAfterLast()) {
			// Columns of MM_TABLE by index
			String rate = cu
					.getString(4);
			String firm = cu
					.getString(0);
			String broker = cu
					.getString(1);
			String type = cu
					.getString(8);
			String bags = cu
					.getString(3);
			String weight = cu
					.getString(5);
			String quintal = cu
					.getString(6);
			String grade = cu
					.getString(7);
			String goods = cu
					.getString(10);
			String date = cu
					.getString(2);
			String time = cu
					.getString(11);
			FileOutputStream fOut = null;
			try {
				// After the first row the file exists, so every later row takes the append branch.
				if (!configFile.exists()) {
					configFile.createNewFile();
					fOut = new FileOutputStream(configFile);
					XmlSerializer serializer = Xml.newSerializer();
					serializer.setOutput(fOut, "UTF-8");
					serializer.startDocument(null, Boolean.valueOf(false));
					serializer
							.setFeature(
									"http://xmlpull.org/v1/doc/features.html#indent-output",
									true);
					// Root market_manager holds one entries element with one entry per row,
					// containing firm, goods, broker, bags, rate, datetime, type, grade,
					// lose_weight and quintal.
					serializer.startTag(null, "market_manager");
					serializer.startTag(null, "entries");
					serializer.startTag(null, "entry");
					serializer.startTag(null, "firm");
					serializer.text(firm);
					serializer.endTag(null, "firm");

					serializer.startTag(null, "goods");
					serializer.text(goods);
					serializer.endTag(null, "goods");

					serializer.startTag(null, "broker");
					serializer.text(broker == null ? "" : broker); // without-broker rows have none
					serializer.endTag(null, "broker");

					serializer.startTag(null, "bags");
					serializer.text("" + bags);
					serializer.endTag(null, "bags");

					serializer.startTag(null, "rate");
					serializer.text("" + rate);
					serializer.endTag(null, "rate");

					serializer.startTag(null, "datetime");
					serializer.text(date + " " + time);
					serializer.endTag(null, "datetime");

					serializer.startTag(null, "type");
					serializer.text(type);
					serializer.endTag(null, "type");

					serializer.startTag(null, "grade");
					serializer.text("" + grade);
					serializer.endTag(null, "grade");

					serializer.startTag(null, "lose_weight");
					serializer.text("" + weight);
					serializer.endTag(null, "lose_weight");

					serializer.startTag(null, "quintal");
					serializer.text("" + quintal);
					serializer.endTag(null, "quintal");

					serializer.endTag(null, "entry");
					serializer.endTag(null, "entries");
					serializer.endTag(null, "market_manager");
					serializer.endDocument();
					serializer.flush();
					fOut.close();
				} else {
					// Re-parses the file written so far and appends one entry under the first
					// entries element.
					Document doc = mDBBuilder.parse(configFile);

					NodeList config = doc.getElementsByTagName("entries");
					Node child = config.item(0);
					Element entryElement = doc.createElement("entry");
					Element firmElement = doc.createElement("firm");
					firmElement.setTextContent(firm);
					entryElement.appendChild(firmElement);

					Element goodsElement = doc.createElement("goods");
					goodsElement.setTextContent(goods);
					entryElement.appendChild(goodsElement);

					Element brokerElement = doc.createElement("broker");
					// A null broker makes setTextContent leave the element empty, matching the
					// empty text written for the first row.
					brokerElement.setTextContent(broker);
					entryElement.appendChild(brokerElement);

					Element bagsElement = doc.createElement("bags");
					bagsElement.setTextContent("" + bags);
					entryElement.appendChild(bagsElement);

					Element rateElement = doc.createElement("rate");
					rateElement.setTextContent("" + rate);
					entryElement.appendChild(rateElement);

					Element dateElement = doc.createElement("datetime");
					dateElement.setTextContent(date + " " + time);
					entryElement.appendChild(dateElement);

					Element typeElement = doc.createElement("type");
					typeElement.setTextContent(type);
					entryElement.appendChild(typeElement);

					Element gradeElement = doc.createElement("grade");
					gradeElement.setTextContent("" + grade);
					entryElement.appendChild(gradeElement);

					Element weightElement = doc.createElement("lose_weight");
					weightElement.setTextContent("" + weight);
					entryElement.appendChild(weightElement);

					Element quintalElement = doc.createElement("quintal");
					quintalElement.setTextContent("" + quintal);
					entryElement.appendChild(quintalElement);

					child.appendChild(entryElement);

					Transformer transformer = TransformerFactory.newInstance()
							.newTransformer();
					// Indented output, declared standalone=no.
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					transformer.setOutputProperty(OutputKeys.STANDALONE, "no");

					StreamResult result = new StreamResult(configFile);
					DOMSource source = new DOMSource(doc);
					transformer.transform(source, result);
				}
			} catch (Exception e) {
				Log.v("MM", "Exception is : " + e.getMessage());
				Log.e("IOException", "exception in createNewFile() method");
			} finally {
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException ignored) {
					}
				}
			}

			cu.moveToNext();

		}
		cu.close();
				
	}
	
	/**
	 * Selects which branch of getElementDetails applies to mElement.
	 */
	enum ItemType {
		APMC, GOODS, FIRMS, BROKER, APMC_TIME, SMS_SETTING, GSHEET_SETTING, AVG_PRICE_SETTING, LOGIN_PASSWORD, UID, GRADE, FARMERS, FARMER_SETTING_TAG, PURCHASE_SETTINGS, DYNAMIC_BROKERAGE_SETTING, DYNAMIC_BROKERAGE_VALUES, MANUALBROKERENTRYSETTINGS, CONVERTEDRECORDRATEEDITABLESETTINGS, FARMER, MANUALGOODSWEIGHTENTRYSETTINGS, MANUALMINMAXGOODSWEIGHTENTRYVALUES, ISBROKERFORFARMEROPTIONON
	}
	/**
	 * Parses MM/myConfig.xml when present, otherwise MM/config.xml, into the firm, broker, farmer
	 * and goods lists and maps and into the settings held in MarketManagerUtils. Sections are read
	 * in a fixed order. A missing required element makes item(0) null, the next call throws, and
	 * the rest of the file is skipped while earlier results stay. A myConfig.xml that was read
	 * then replaces config.xml, and MarketManagerUtils.Firms becomes All followed by the firm
	 * names.
	 */
	protected void openConfigXMLFile() {

		farmerName = new ArrayList<String>();
		farmerPlace = new ArrayList<String>();
		farmerContactNo = new ArrayList<String>();
		farmerIds = new ArrayList<String>();
		// Farmer key to id, rebuilt from the farmers element below.
		MarketManagerUtils.mFarmerNameIdListMap = new LinkedHashMap<String, String>();
		File file = Environment.getExternalStorageDirectory();
		File configfilemyConfig = null, configfileconfig = null;
		boolean myconfdeleted = false;

		try {
			configfilemyConfig = new File(file + "/MM/" + "myConfig.xml");
			mConfigFileName = file + "/MM/" + "config.xml";
			
			Document doc;
			// myConfig.xml takes precedence, and it is moved over config.xml after parsing.
			if (!configfilemyConfig.exists()) {
				configfileconfig = new File(mConfigFileName);
				doc = mDBBuilder.parse(configfileconfig);
			}
			else {
				myconfdeleted = true;
				doc = mDBBuilder.parse(configfilemyConfig);
			}

			// Merges adjacent text nodes, so the settings read below see one text node per
			// element.
			doc.getDocumentElement().normalize();
			// XML is represented in Java as a hierarchy of node objects with
			// children node objects.
			NodeList apmc_name = doc.getElementsByTagName("apmc");
			Node child;
			child = apmc_name.item(0);
			int firms_count = apmc_name.getLength();
			// Each apmc element is applied in turn, so the last one wins.
			for (int i = 0; i < firms_count; i++) {
				child = apmc_name.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.APMC);
				}
			}


			// Children of the first firms element, one per firm, each handled by the FIRMS branch.
			NodeList firmsNameList = doc.getElementsByTagName("firms");
			child = firmsNameList.item(0);
			NodeList grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.FIRMS);
				}
			}

			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.GOODS);
				}
			}
			
			// Each child of the first farmers element describes one farmer.
			NodeList farmersNameList = doc.getElementsByTagName("farmers");
			child = farmersNameList.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.FARMERS);
				}
			}

			NodeList apmc_time = doc.getElementsByTagName("apmc_time");
			child = apmc_time.item(0);
			firms_count = apmc_time.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = apmc_time.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.APMC_TIME);
				}
			}

			NodeList dynamicbrokeragenodelist = doc.getElementsByTagName("dynamicbrokerage");
			child = dynamicbrokeragenodelist.item(0);
			firms_count = dynamicbrokeragenodelist.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = dynamicbrokeragenodelist.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.DYNAMIC_BROKERAGE_SETTING);
				}
			}
			
			Node node;
			// sms_setting, brokerage_setting, minmaxgoodsweight and purchase_setting are read from
			// their first element only, and each must exist.
			node = doc.getElementsByTagName("sms_setting").item(0);
			firms_count = node.getChildNodes().getLength();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				mElement = (Element) node;
				getElementDetails(ItemType.SMS_SETTING);
			}

			node = doc.getElementsByTagName("brokerage_setting").item(0);
			firms_count = node.getChildNodes().getLength();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				mElement = (Element) node;
				getElementDetails(ItemType.DYNAMIC_BROKERAGE_VALUES);

			}
			
			node = doc.getElementsByTagName("minmaxgoodsweight").item(0);
			firms_count = node.getChildNodes().getLength();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				mElement = (Element) node;
				getElementDetails(ItemType.MANUALMINMAXGOODSWEIGHTENTRYVALUES);
				
			}
			Node purchaseNode = doc.getElementsByTagName("purchase_setting").item(0);
			firms_count = purchaseNode.getChildNodes().getLength();
			if (purchaseNode.getNodeType() == Node.ELEMENT_NODE) {
				mElement = (Element) purchaseNode;
				getElementDetails(ItemType.PURCHASE_SETTINGS);
			}
			
			NodeList avgPriceSetting = doc.getElementsByTagName("avg_price_setting");
			child = avgPriceSetting.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.AVG_PRICE_SETTING);
				}
			}

			
			
			NodeList manualbrokerentrysettingsnodelist = doc.getElementsByTagName("manualbrokerentrysettings");
			child = manualbrokerentrysettingsnodelist.item(0);
			firms_count = manualbrokerentrysettingsnodelist.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = manualbrokerentrysettingsnodelist.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.MANUALBROKERENTRYSETTINGS);
				}
			}
			
			NodeList isbrokerforfarmeroptionon = doc.getElementsByTagName("isbrokerforfarmeroptionon");
			child = isbrokerforfarmeroptionon.item(0);
			firms_count = isbrokerforfarmeroptionon.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = isbrokerforfarmeroptionon.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.ISBROKERFORFARMEROPTIONON);
				}
			}

			NodeList manualgoodsweightentrysettings = doc.getElementsByTagName("manualgoodsweightentry");
			child = manualgoodsweightentrysettings.item(0);
			firms_count = manualgoodsweightentrysettings.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = manualgoodsweightentrysettings.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.MANUALGOODSWEIGHTENTRYSETTINGS);
				}
			}

			NodeList convertedrecordrateeditablesettings = doc.getElementsByTagName("isconvertedrecordrateeditable");
			child = convertedrecordrateeditablesettings.item(0);
			firms_count = convertedrecordrateeditablesettings.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = convertedrecordrateeditablesettings.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.CONVERTEDRECORDRATEEDITABLESETTINGS);
				}
			}
			
			NodeList farmers_setting = doc.getElementsByTagName("farmers_setting");
			child = farmers_setting.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				// The setting is true only for the exact text true. Surrounding whitespace or
				// another letter case reads as false, unlike the trimmed avg price setting.
				if (child.getNodeType() == Node.TEXT_NODE) {
					MarketManagerUtils.isFarmerSettingsApplied = child.getTextContent().equals("true");
				}
			}
			
			NodeList directfarmers_setting = doc.getElementsByTagName("directfarmers_setting");
			child = directfarmers_setting.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.TEXT_NODE) {
					MarketManagerUtils.isPurchaseFromFarmer = child.getTextContent().equals("true");
				}
			}
			

			NodeList farmermultiplewtentries = doc.getElementsByTagName("farmermultiplewtentries");
			child = farmermultiplewtentries.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.TEXT_NODE) {
					MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed = child.getTextContent().equals("true");
				}
			}
			
			NodeList farmeronlyvisible = doc.getElementsByTagName("directfarmersonlyvisible");
			child = farmeronlyvisible.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.TEXT_NODE) {
					MarketManagerUtils.onlyDirectFarmersVisible = child.getTextContent().equals("true");
				}
			}
			
			NodeList quintalentry = doc.getElementsByTagName("enablequintalentry");
			child = quintalentry.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.TEXT_NODE) {
					MarketManagerUtils.enablequintalentry = child.getTextContent().equals("true");
				}
			}
			
			

			NodeList login_password = doc.getElementsByTagName("login_password");
			child = login_password.item(0);
			int loginNumberCount = login_password.getLength();
			for (int i = 0; i < loginNumberCount; i++) {
				child = login_password.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.LOGIN_PASSWORD);
				}
			}


			NodeList uid = doc.getElementsByTagName("uid");
			child = uid.item(0);
			int iCount = uid.getLength();
			for (int i = 0; i < iCount; i++) {
				child = uid.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.UID);
				}
			}

			
			// Grade label from the grade element; the last one wins.
			NodeList grade = doc.getElementsByTagName("grade");
			child = grade.item(0);
			firms_count = grade.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grade.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.GRADE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If myConfig.xml was read, move it over config.xml.
		if (configfilemyConfig != null && myconfdeleted) {
			File configfile = new File(file + "/MM/", "config.xml");
			boolean b = configfilemyConfig.renameTo(configfile);
			if (!b) {
				configfile.delete();
			}
		}
		
		// Firm names prefixed with All.
		MarketManagerUtils.Firms = new ArrayList<String>();
		MarketManagerUtils.Firms.add("All");
		Iterator<String> iterator = mFirmsNameList.iterator();
		while (iterator.hasNext()) {
			MarketManagerUtils.Firms.add(iterator.next());
		}
	}
	
	// Reads the children of the current element into the lists, maps and settings for the given item type.
	private void getElementDetails(ItemType pItemType)
	{
		 // mElement is both the input and a scratch variable: nested loops reassign it while
		 // descending, so after the call it no longer holds the element that was passed in.
		 NodeList nodeList = mElement.getChildNodes();
		 int size = nodeList.getLength();
		 String firm = null;
		 // A firm element may hold name, firmId, brokers, directfarmers and goods. The name must
		 // come first, because firm is the key the other parts are stored under.
		 if(pItemType == ItemType.FIRMS)
		 {
			 ArrayList<String> brokerNameArrayList = null;
			 ArrayList<String> goodsNameArrayList= null;
			 ArrayList<String> goodsWeightArrayList= null;
			 farmers = null;
			 for(int i=0;i<nodeList.getLength();i++)
			 {
				Node node = nodeList.item(i);
			 	if (node != null && node.getNodeType() == Node.ELEMENT_NODE)
			 	{
			 		mElement = (Element)node;
			 		String tagName = mElement.getTagName();
			 		// The firm array is rebuilt after each name, so createFirmDialog sees every
			 		// firm parsed so far.
			 		if(tagName.equals("name")) {firm = mElement.getTextContent(); mFirmsNameList.add(firm); mFirmNameArray = mFirmsNameList.toArray(new String[mFirmsNameList.size()]);}
			 		if(tagName.equals("firmId")) {String id = mElement.getTextContent(); mFirmNameIdListMap.put(firm, id);}
			 		if(tagName.equals("brokers"))
			 		{
			 			NodeList brokerNodeList = mElement.getChildNodes();
						int brokerSize = brokerNodeList.getLength();
						String brokerageValue = "";
						String brokerId = "";
						brokerNameArrayList = new ArrayList<String>();
						ArrayList<String> brokerageArraylist = new ArrayList<String>();
						ArrayList<String> brokerIdArraylist = new ArrayList<String>();
						// Working lists for this firm; they are published per firm after the loop.
						mBrokerNameList  = new ArrayList<String>();
						mBrokerBrokerageList  = new ArrayList<String>();
						mBrokerNameBrokerageListMap  = new LinkedHashMap<String, String>();
						mBrokerNameIdListMap  = new LinkedHashMap<String, String>();
						for(int j=0;j<brokerSize;j++)
						{
							Node brokerNode = brokerNodeList.item(j);
							if(brokerNode.getNodeType() == Node.ELEMENT_NODE)
							{
								
								mElement = (Element)brokerNode;
								tagName = mElement.getTagName();
								NodeList brokerNodeList1 = mElement.getChildNodes();
								String brokerName= "";
								for(int k=0;k<brokerNodeList1.getLength();k++)
								{
									Node brokerNode1 = brokerNodeList1.item(k);
									if(brokerNode1.getNodeType() == Node.ELEMENT_NODE)
									{
										mElement = (Element)brokerNode1;
										 tagName = mElement.getTagName();
										
										// A broker's name must precede its brokerage and brokerid,
										// which are keyed by it.
										if(tagName.equals("name"))
										{
											brokerName = mElement.getTextContent();
											brokerNameArrayList.add(brokerName);
											mBrokerNameList.add(brokerName);
										}
										if(tagName.equals("brokerage"))
										{
											brokerageValue = mElement.getTextContent();
											brokerageArraylist.add(brokerageValue);
											mBrokerNameBrokerageListMap.put(brokerName, brokerageValue);
											
										}
										if(tagName.equals("brokerid"))
										{
											brokerId = mElement.getTextContent();
											mBrokerNameIdListMap.put(brokerName, brokerId);
											
										}
										
										}
									}
							  }
							}
					}
					// tagName and mElement may have been reassigned by the loops above. This
					// branch matches only when the current child is itself directfarmers, as long
					// as no nested tag has that name.
					if(tagName.equals("directfarmers"))
			 		{
						
			 			NodeList farmersNodeList = mElement.getChildNodes();
			 			int farmerSize = farmersNodeList.getLength();
			 			String farmerId = "";
			 			 farmers = new ArrayList<String>();
			 			 mFarmerNameList  = new ArrayList<String>();
			 			mDirectFarmerNameIdListMap  = new LinkedHashMap<String, String>();
			 			
			 			for(int j=0;j<farmerSize;j++)
						{
							Node farmerNode = farmersNodeList.item(j);
							if(farmerNode.getNodeType() == Node.ELEMENT_NODE)
							{
								
								mElement = (Element)farmerNode;
								tagName = mElement.getTagName();
								NodeList farmerNodeList = mElement.getChildNodes();
								String farmerName = "";
								for(int k=0;k<farmerNodeList.getLength();k++)
								{
									Node farmerNode1 = farmerNodeList.item(k);
									if(farmerNode1.getNodeType() == Node.ELEMENT_NODE)
									{
										mElement = (Element)farmerNode1;
										 tagName = mElement.getTagName();
										
										if(tagName.equals("name"))
										{
											farmerName = mElement.getTextContent();
											farmers.add(farmerName);
											mFarmerNameList.add(farmerName);
										}
										
										// Keyed by the name read just before it within the same
										// farmer element.
										if(tagName.equals("directfarmerId"))
										{
											farmerId = mElement.getTextContent();
											mDirectFarmerNameIdListMap.put(farmerName, farmerId);
											
										}
										
										}
									}
							  }
							}
					}
					
			 		if(tagName.equals("goods"))
					{
					 	NodeList goodsNodeList = mElement.getChildNodes();
						int goodsSize = goodsNodeList.getLength();
						String goodsIdValue = "";
						goodsNameArrayList = new ArrayList<String>();
						goodsWeightArrayList = new ArrayList<String>();
						mGoodsNameIdListMap  = new LinkedHashMap<String, String>();
						for(int j=0;j<goodsSize;j++)
						{
							Node goodsNode = goodsNodeList.item(j);
							if(goodsNode.getNodeType() == Node.ELEMENT_NODE)
							{
								mElement = (Element)goodsNode;
								 tagName = mElement.getTagName();
								NodeList innerGoodsNodeList = mElement.getChildNodes();
								String goodsName = "";
								String goodsWeight = "";
								for(int k=0;k<innerGoodsNodeList.getLength();k++)
								{
									Node innerNode = innerGoodsNodeList.item(k);
									if(innerNode.getNodeType() == Node.ELEMENT_NODE)
									{
										mElement = (Element)innerNode;
										tagName = mElement.getTagName();
										if(tagName.equals("name"))
										{
											goodsName =mElement.getTextContent(); 
											mGoodsNameList.add(goodsName);
											goodsNameArrayList.add(goodsName);
										}
										 if(tagName.equals("weight"))
										 {
											 goodsWeight =mElement.getTextContent(); 
											 mGoodsWeightList.add(goodsWeight);
											 goodsWeightArrayList.add(goodsWeight);
										 }
										if(tagName.equals("goodsId")) 
										{
											
											// The goods id is keyed by the same label the goods
											// dialog shows, such as Wheat - 50 kg/bag, so name and
											// weight must come before goodsId.
											String nameWeightMap = goodsName+" - "+goodsWeight+" kg/bag";
											goodsIdValue = mElement.getTextContent();
											mGoodsNameIdListMap.put(nameWeightMap, goodsIdValue);
										}
									}
				 				}
							}
						}
					}
			 	}
			   }
			  // Only non-empty collections are stored, so a firm without brokers, farmers or goods
			  // has no key, and lookups for it return null.
			  if(brokerNameArrayList != null && brokerNameArrayList.size() > 0)
			   {
					Collections.sort(brokerNameArrayList);
					mBrokerNameListMap.put(firm, brokerNameArrayList);
			   }
			 // MarketManagerUtils gets the same map object, not a copy, so later puts show in
			 // both.
			 if(mFirmNameIdListMap != null && mFirmNameIdListMap.size() > 0)
			 {
				 MarketManagerUtils.mFirmNameIdListMap = mFirmNameIdListMap;
			 }
			   if(farmers != null && farmers.size() > 0)
				   {
						Collections.sort(farmers);
						mFarmerNameListMap.put(firm, farmers);
						
					}
			 
			 if(mBrokerNameBrokerageListMap != null && mBrokerNameBrokerageListMap.size() > 0)
			 {
				 MarketManagerUtils.mFirmBrokerNameBrokerageListMap.put(firm,mBrokerNameBrokerageListMap);
			 }
			 if(mDirectFarmerNameIdListMap !=null && mDirectFarmerNameIdListMap.size() > 0)
			 {
				 MarketManagerUtils.mFirmDirectFarmerNameIdListMap.put(firm, mDirectFarmerNameIdListMap);
			 }
			
			 if(mBrokerNameIdListMap !=null && mBrokerNameIdListMap.size() > 0)
			 {
				 MarketManagerUtils.mFirmBrokerNameIdListMap.put(firm, mBrokerNameIdListMap);
			 }
			 if(goodsNameArrayList !=null && goodsNameArrayList.size() > 0)
			 {
				 mGoodsNameListMap.put(firm, goodsNameArrayList);
				 MarketManagerUtils.mGoodsNameListMap = mGoodsNameListMap;
			 }
			 if(goodsWeightArrayList !=null && goodsWeightArrayList.size() > 0)
			 {
				 mGoodsNameWeightListMap.put(firm, goodsWeightArrayList);
				 MarketManagerUtils.mGoodsNameWeightListMap = mGoodsNameWeightListMap;
			 }
			 if(mGoodsNameIdListMap !=null && mGoodsNameIdListMap.size() > 0)
			 {
				 MarketManagerUtils.mFirmGoodsNameIdListMap.put(firm, mGoodsNameIdListMap);
			 }
			
			 // The first firm in the file becomes the selection when none was restored.
			 if(mSelectedFirmName == null)
			 {
				 mSelectedFirmName = firm;
			 }
		 }
		 if(pItemType == ItemType.APMC)
		{
			mAPMCName = mElement.getTextContent();
			MarketManagerUtils.ApmcName = mAPMCName;
		}
		 if(pItemType == ItemType.GRADE)
		{
			mGradeLabel = mElement.getTextContent();
			MarketManagerUtils.GradeLabel = mGradeLabel;
		}
		 // Collects one farmer's name, place, contact number and id into the parallel lists. It
		 // then rebuilds MarketManagerUtils.mFarmersNameList and its id map from all farmers read
		 // so far. Every farmer needs all four fields, or the lists fall out of step.
		 if(pItemType == ItemType.FARMERS)
		 {
			 
			 for(int i=0;i<size;i++)
			 {
				 Node node = nodeList.item(i);
				 if(node.getNodeType() == Node.ELEMENT_NODE)
			 		{
				 		mElement = (Element)node;
			 			String tagName = mElement.getTagName();
			 			if(tagName.equals("name"))
			 			{
			 				String farmer_name = mElement.getTextContent();
			 				farmerName.add(farmer_name);
			 			}
				 		if(tagName.equals("place"))
				 		{
				 			String farmer_place = mElement.getTextContent();
				 			farmerPlace.add(farmer_place);
				 		}
				 		if(tagName.equals("contactno"))
				 		{
				 			String farmer_contact_no = mElement.getTextContent();
				 			farmerContactNo.add(farmer_contact_no);
				 		}
				 		if(tagName.equals("farmerId"))
				 		{
				 			String farmer_id = mElement.getTextContent();
				 			farmerIds.add(farmer_id);
				 		}
			 	 }
			 }
			 MarketManagerUtils.mFarmersNameList.clear();
			 for(int i=0;i<farmerName.size();i++)
			 {
				 // A key of the form Name-Place-Number, used as the listed farmer entry and as the
				 // key of its id.
				 String farmerKey = farmerName.get(i) +"-" + farmerPlace.get(i) + "-" + farmerContactNo.get(i);
				 MarketManagerUtils.mFarmersNameList.add(farmerKey);
				 MarketManagerUtils.mFarmerNameIdListMap.put(farmerKey, farmerIds.get(i));
				 
			 }
		 }
		if(pItemType == ItemType.BROKER)
		{
			for(int i=0;i<size;i++)
			 {
				 Node node = nodeList.item(i);
				 if(node.getNodeType() == Node.ELEMENT_NODE)
			 		{
				 		mElement = (Element)node;
			 			String tagName = mElement.getTagName();
			 			if(tagName.equals("name"))
			 			{
			 				String broker_name = mElement.getTextContent();
			 				mBrokerNameList.add(broker_name);
			 			}
			 }
			}
		}
		if(pItemType == ItemType.FARMER)
		{
			for(int i=0;i<size;i++)
			 {
				 Node node = nodeList.item(i);
				 if(node.getNodeType() == Node.ELEMENT_NODE)
			 		{
				 		mElement = (Element)node;
			 			String tagName = mElement.getTagName();
			 			if(tagName.equals("name"))
			 			{
			 				String broker_name = mElement.getTextContent();
			 				mFarmerNameList.add(broker_name);
			 			}
			 }
			}
		}
		 if(pItemType == ItemType.APMC_TIME)
		{
			mAPMCTime = mElement.getTextContent();
		}

		if(pItemType == ItemType.DYNAMIC_BROKERAGE_SETTING)
		{
			String dynamicBrSetting = mElement.getTextContent();
			// Exact match: only the text true enables dynamic brokerage.
			MarketManagerUtils.IsDynamicBrokerageApplied = dynamicBrSetting.equals("true") ? true : false;
		}

		// The first two child element texts become the two SMS numbers; missing ones become empty
		// strings.
		if(pItemType == ItemType.SMS_SETTING)
		{
			List<String> listSMSSettings =new ArrayList<>();
			for(int i=0;i<size;i++)
			{
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					String smsNo = node.getTextContent();
					listSMSSettings.add(smsNo);
				}
			}

			String smsNumber1 = "";
			String smsNumber2 = "";
			if(listSMSSettings.size()>0) {
				smsNumber1 = listSMSSettings.get(0);
			}

			if(listSMSSettings.size()>1) {
				smsNumber2 = listSMSSettings.get(1);
			}
				MarketManagerUtils.smsNumber1 = smsNumber1;
				MarketManagerUtils.smsNumber2 = smsNumber2;
		}

		// Collects all brokerage values and saves the first as the default brokerage preference.
		if(pItemType == ItemType.DYNAMIC_BROKERAGE_VALUES)
		{
			MarketManagerUtils.DynamicBrokerageList = new ArrayList<>();
			for(int i=0;i<size;i++)
			{
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					 String dbValue = node.getTextContent();
					MarketManagerUtils.DynamicBrokerageList.add(dbValue);
				}
			}
				if(MarketManagerUtils.DynamicBrokerageList.size()>0) {
					MarketManagerUtils.setBrokerageValuePreference(getApplicationContext(), MarketManagerUtils.DynamicBrokerageList.get(0));
				}
		}

		// Reads mingoodsweight and maxgoodsweight as integers. The first value that fails to parse
		// stops the loop, so a value after it keeps its previous setting.
		if(pItemType == ItemType.MANUALMINMAXGOODSWEIGHTENTRYVALUES)
		{
			for(int i=0;i<size;i++)
			{
				try
				{
					Node node = nodeList.item(i);
					if(node.getNodeType() == Node.ELEMENT_NODE)
					{
						String minMaxGoodsValue = node.getTextContent();

						if(node.getNodeName().equals("mingoodsweight"))
						{
							MarketManagerUtils.MinManualGoodsWeight = Integer.parseInt(minMaxGoodsValue);
						}
						else if(node.getNodeName().equals("maxgoodsweight"))
						{
							MarketManagerUtils.MaxManualGoodsWeight = Integer.parseInt(minMaxGoodsValue);
						}
					}
				}
				catch (Exception ex)
				{
					break;
				}
			}
		}

		// Turns two flags into the list of extra settings: the first child enables Auction w/o
		// Broker w Grade and the second Auction w/o Broker w/o Grade. Both true gives the two
		// labels joined by a semicolon, and both false gives an empty string. The result is saved
		// as purchaseSettingSet.
		if(pItemType == ItemType.PURCHASE_SETTINGS)
		{
			List<String> listPurchaseValues =new ArrayList<>();
			for(int i=0;i<size;i++)
			{
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					String sPurchaseValue = node.getTextContent();
					listPurchaseValues.add(sPurchaseValue);
				}
			}

			String automaticPurchaseValue = "false";
			String manualPurchaseValue = "false";
			if(listPurchaseValues.size()>0) {
				automaticPurchaseValue = listPurchaseValues.get(0);
			}

			if(listPurchaseValues.size()>1) {
				manualPurchaseValue = listPurchaseValues.get(1);
			}

			StringBuilder sb = new StringBuilder();
			if(automaticPurchaseValue.equals("true")) {
				sb.append("Auction w/o Broker w Grade");
			}

			if(manualPurchaseValue.equals("true")) {
				if(!sb.toString().equals("")) {
					sb.append(";");
				}

				sb.append("Auction w/o Broker w/o Grade");
			}

			SharedPreferences preferences = getSharedPreferences("MarketManagerPrefsFile", MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = preferences.edit();
			prefsEditor.putString("purchaseSettingSet", sb.toString());
			prefsEditor.commit();
		}

		// The first child is the sheet id and the second the URL; missing values become empty
		// strings.
		if(pItemType == ItemType.GSHEET_SETTING)
		{
			List<String> listGSheetSettings =new ArrayList<>();
			for(int i=0;i<size;i++)
			{
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					String accountNoSetting = node.getTextContent();
					listGSheetSettings.add(accountNoSetting);
				}
			}

			String gSheetIdSetting = "";
			String gSheetUrlSetting = "";
			if(listGSheetSettings.size()>0) {
				gSheetIdSetting = listGSheetSettings.get(0);
			}

			if(listGSheetSettings.size()>1) {
				gSheetUrlSetting = listGSheetSettings.get(1);
			}

				MarketManagerUtils.gSheetID = gSheetIdSetting;
				MarketManagerUtils.gSheetUrl = gSheetUrlSetting;
		}

		// Trimmed before comparing, so whitespace around true is accepted.
		if(pItemType == ItemType.AVG_PRICE_SETTING)
		{
			String avgPriceSetting = mElement.getTextContent().trim();
			MarketManagerUtils.avgRateSetting = avgPriceSetting.equals("true") ? true : false;
		}

		if(pItemType == ItemType.MANUALBROKERENTRYSETTINGS)
		{
			String manualBrokerEntrySetting = mElement.getTextContent().trim();
			MarketManagerUtils.ManualBrokerEntrySettings = manualBrokerEntrySetting.equals("true") ? true : false;
		}

		if(pItemType == ItemType.ISBROKERFORFARMEROPTIONON)
		{
			String isBrokerForFarmerOption = mElement.getTextContent().trim();
			MarketManagerUtils.isBrokerForFarmerOptionOn = isBrokerForFarmerOption.equals("true") ? true : false;
		}

		if(pItemType == ItemType.MANUALGOODSWEIGHTENTRYSETTINGS)
		{
			String manualGoodsWeightEntrySetting = mElement.getTextContent().trim();
			MarketManagerUtils.ManualGoodsWeightEntrySettings = manualGoodsWeightEntrySetting.equals("true") ? true : false;
			setGoodsName(firm);
		}

		if(pItemType == ItemType.CONVERTEDRECORDRATEEDITABLESETTINGS)
		{
			String manualGoodsWeightEntrySetting = mElement.getTextContent().trim();
			MarketManagerUtils.IsConvertedRateEditable = manualGoodsWeightEntrySetting.equals("true") ? true : false;
		}
	}

	/**
	 * Chooses the firm's first goods when no goods name is set: the plain name in manual weight
	 * mode, otherwise name - weight kg/bag. For a firm without goods the name stays unset, and the
	 * exception is swallowed.
	 */
	private void setGoodsName(String firmName) {
		if (mSelectedGoodsName == null || mSelectedGoodsName.equals(""))
		{
			if (mGoodsNameListMap != null && mGoodsNameListMap.size() > 0)
			{
				try {
					ArrayList<String> goodsNameList = mGoodsNameListMap.get(firmName);
					ArrayList<String> goodsNameWeightList = mGoodsNameWeightListMap.get(firmName);
					String goodsName = goodsNameList.get(0);
					String goodsWeight = goodsNameWeightList.get(0);
					if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						mSelectedGoodsName = goodsName;
					} else {
						mSelectedGoodsName = goodsName + " - " + goodsWeight + " kg/bag";
					}
				}
				catch (Exception ex)
				{

				}
			}
		}
	}

	/**
	 * Shows the config-changed alert on the main thread once the empty background step completes.
	 */
	public void notifyUserOnConfigChange() {
		new NotificationTask().execute();
	}

	/**
	 * Checks the user's credentials with the server. The args are the user name, sent as
	 * PhoneNumber, and the password; the request body carries them with the device's ANDROID_ID.
	 * Any network or parsing failure becomes a Status false response with a retry message.
	 */
	private class AttemptLogin extends AsyncTask<String, String, JSONObject> {

		private WeakReference<MarketManagerActivity> login_Activity;

		public AttemptLogin(MarketManagerActivity activity) {

			login_Activity = new WeakReference<>(activity);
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
		protected JSONObject doInBackground(String... args) {
			// The per-device ANDROID_ID identifies this device to the server.
			String androidId = android.provider.Settings.Secure.getString(getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			String key = args[2];
			String password = args[1];
			String phoneNumber = args[0];

			JSONObject json = new JSONObject();
			JSONObject jsonResponse = new JSONObject();
			try {
				json.put("PhoneNumber", phoneNumber);
				json.put("Password", password);
				json.put("DeviceId", androidId);
				json.put("Key", "YOUR_API_KEY");
			} catch (JSONException e) {

			}
			String jsonString = json.toString();


			try {
				StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
				stringEntity.setContentType("application/json; charset=UTF-8");
				jsonResponse = jsonParser.makeHttpRequest("https://mm.backend.example/api/MobileAccount/Login", "POST", stringEntity,false);
			} catch (Exception e) {
				jsonResponse = new JSONObject();
				try {
					jsonResponse.put("Status", "false");
					jsonResponse.put("Message", "Login failed. Please try again.");
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
			}

			return jsonResponse;
		}

		/**
		 * A Status of false shows the server's message and closes every activity in the task. A
		 * response without Status is only logged.
		 */
		@Override
		protected void onPostExecute(final JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {

				try {
					if (result.getString("Status").equals("false")) {
						String message = result.getString("Message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						finishAffinity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}



	/**
	 * After an import, copies the new display names into stored rows by id: Firm by FirmId, then
	 * for that firm BrokerName by BrokerId and Goods by GoodsId, the goods name being its name -
	 * weight kg/bag label. Renamed firms, brokers or goods in the config thus appear under their
	 * new names in MM_TABLE. Any failure ends the update silently.
	 */
	private void updateDbRecords()
		{
			try {
				LinkedHashMap<String, String> objDbFirmsNameIdMap = mFirmNameIdListMap;
				if (objDbFirmsNameIdMap != null) {
					Set<String> keys = objDbFirmsNameIdMap.keySet();
					for (String key : keys) {
						ContentValues obContentValues = new ContentValues();
						obContentValues.put("Firm", key);
						String firmID = objDbFirmsNameIdMap.get(key);
						String whereClause = "FirmId = ?";
						String[] whereArgs = {firmID};
						mMMTransactionDatabase.update("MM_TABLE", obContentValues, whereClause, whereArgs);
						LinkedHashMap<String, String> objDbBrokerNameIdMap = MarketManagerUtils.mFirmBrokerNameIdListMap.get(key);
						if (objDbBrokerNameIdMap != null) {
							Set<String> objBrokerNameIdKey = objDbBrokerNameIdMap.keySet();
							for (String brokerKey : objBrokerNameIdKey) {
								obContentValues = new ContentValues();
								obContentValues.put("BrokerName", brokerKey);
								String brokerId = objDbBrokerNameIdMap.get(brokerKey);
								whereClause = "BrokerId = ?";
								String[] objBrokeWhereArgs = {brokerId};
								mMMTransactionDatabase.update("MM_TABLE", obContentValues, whereClause, objBrokeWhereArgs);
							}
						}

						LinkedHashMap<String, String> objDbGoodsNameIdMap = MarketManagerUtils.mFirmGoodsNameIdListMap.get(key);
						if (objDbGoodsNameIdMap != null) {
							Set<String> objGoodsNameIdKey = objDbGoodsNameIdMap.keySet();
							for (String goodsKey : objGoodsNameIdKey) {
								obContentValues = new ContentValues();
								obContentValues.put("Goods", goodsKey);
								String goodsId = objDbGoodsNameIdMap.get(goodsKey);
								whereClause = "GoodsId = ?";
								String[] objGoodsWherearges = {goodsId};
								mMMTransactionDatabase.update("MM_TABLE", obContentValues, whereClause, objGoodsWherearges);
							}
						}
					}
				}
			}
			catch(Exception pEx)
			{

			}
		}
	
	// Downloads the configuration XML from the given URL into external storage and reloads the data
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Used only for the toasts.
		 */
		private Context context;

		public DownloadTask(Context context) {
			this.context = context;
		}

		/**
		 * Streams the response into config.xml.tmp and renames it over config.xml only after the
		 * whole body has arrived, so a failed download leaves the old file in place. Returns null
		 * on success, or an error text otherwise.
		 */
		@Override
		protected String doInBackground(String... sUrl) {
			String filePath = Environment.getExternalStorageDirectory() + "/MM/config.xml";
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(sUrl[0]).openConnection();
				connection.connect();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}
				int fileLength = connection.getContentLength();
				input = connection.getInputStream();
				output = new FileOutputStream(filePath + ".tmp");

				byte[] data = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// When cancelled, the partial temp file is left, and AsyncTask calls
					// onCancelled instead of onPostExecute, so this null is not read as success.
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					if (fileLength > 0) {
						// Percent of a known length: 2048 of 4096 bytes gives 50. With an unknown
						// length of -1, no progress is published and the dialog stays
						// indeterminate.
						publishProgress((int) (total * 100 / fileLength));
					}
					output.write(data, 0, count);
				}
				output.close();
				if (!new File(filePath + ".tmp").renameTo(new File(filePath))) {
					return "Could not replace " + filePath;
				}
			} catch (Exception e) {
				return e.toString();
			} finally {
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException ignored) {
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the dialog that importData created.
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The first progress update switches the dialog from indeterminate to a 0 to 100 bar.
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		/**
		 * Any non-null result is reported as a failed import. On success, all parsed lists,
		 * per-firm maps and the selection are cleared so openConfigXMLFile starts from nothing.
		 * The same setup as onCreate is then repeated, and stored rows are renamed to the new
		 * names.
		 */
		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			if (result != null) {
				Toast.makeText(context, "Import Failed. Please check internet connection.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "Imported successfully.", Toast.LENGTH_SHORT).show();
				mGoodsWeightList.clear();
				mGoodsNameList.clear();
				mFirmsNameList.clear();
				mBrokerNameList = new ArrayList<String>();
				mFarmerNameList = new ArrayList<String>();
				mGoodsNameWeightList = new ArrayList<String>();
				mBrokerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
				mFarmerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
				mBrokerNameBrokerageListMap = new LinkedHashMap<String, String>();
				mFirmNameIdListMap = new LinkedHashMap<String, String>();
				mBrokerNameIdListMap = new LinkedHashMap<String, String>();
				mGoodsNameIdListMap = new LinkedHashMap<String, String>();
				MarketManagerUtils.mFirmBrokerNameBrokerageListMap = new LinkedHashMap<>();
				MarketManagerUtils.mFirmNameIdListMap = new LinkedHashMap<>();
				MarketManagerUtils.mFirmBrokerNameIdListMap = new LinkedHashMap<>();
				MarketManagerUtils.mFirmGoodsNameIdListMap = new LinkedHashMap<>();
				MarketManagerUtils.mFirmGoodsWeightListMap = new LinkedHashMap<>();
				MarketManagerUtils.mFirmDirectFarmerNameIdListMap = new LinkedHashMap<>();
				MarketManagerUtils.mFirmFarmerNameIdListMap = new LinkedHashMap<>();
				mGoodsNameListMap = new LinkedHashMap<String, ArrayList<String>>();
				MarketManagerUtils.mFarmersNameList = new ArrayList<>();
				mSelectedGoodsName = null;
				mSelectedFirmName = null;
				// Back to the default setting, as refreshDataAfterImport also does.
				mPSSelectedItem = "Purchase w Grade";
				openConfigXMLFile();
				setGoodsName(mSelectedFirmName);
				refreshDataAfterImport(null);
				updateHeader();
				// Visibility rules repeated from onCreate, so the button, toggle and lists follow
				// the new config.
				if (MarketManagerUtils.ManualBrokerEntrySettings) {
					btnNewBrokerEntry.setVisibility(View.VISIBLE);
				} else {
					btnNewBrokerEntry.setVisibility(View.GONE);
				}
				if (MarketManagerUtils.isPurchaseFromFarmer) {
					toggle.setVisibility(View.VISIBLE);
				} else {
					toggle.setVisibility(View.GONE);
				}
				if (MarketManagerUtils.onlyDirectFarmersVisible) {
					MarketManagerUtils.isBrokerToggleChecked = true;
					toggle.setVisibility(View.GONE);
					mBrokerNameListView.setVisibility(View.GONE);
					mFarmerNameListView.setVisibility(View.VISIBLE);
					brokerViewSelected = false;
				}
				setPurchaseOrAuctionText();
				isWindowOpened = false;
				// Runs after parsing, so the maps hold the new names and ids.
				updateDbRecords();
				showFirmGoodsInfo();
			}
		}
	}
	
	/**
	 * Shows a non-cancelable alert saying the config changed. Its OK clears the saved firm and
	 * goods, marks the user logged out and finishes this activity.
	 */
	class NotificationTask extends AsyncTask<Void, String, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MarketManagerActivity.this);
			builder.setTitle("Alert");
			builder.setMessage("Your device is updated with new configuration from PC. Please exit from the application and launch it again.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					mGoodsTradeDetailTV.setText("");
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MarketManagerPrefsFile",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("goodsSelectedId",
							0);
					// A null firm and goods make the next start choose defaults from the new
					// config.
					editor.putString("firmsname",
							null);
					editor.putString("goodsName",
							null);
					editor.commit();
					MarketManagerUtils.isLoggedIn = false;
					MarketManagerUtils.setLoginPreference(mContext, false);
					getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();
			alert.setCanceledOnTouchOutside(false);
		}
	}
}
