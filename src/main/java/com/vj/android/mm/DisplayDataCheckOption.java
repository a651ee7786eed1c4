/*
 * Lists the market transactions stored in the local SQLite table, filtered by the intent extras
 * (day choice, transaction type, firm, goods and broker), and offers edit, convert or delete on
 * the row the user taps. A click stores that row's guid in selectedGuid and the list position,
 * which the later dialog actions rely on. Editing reads the full record and packs its fields into
 * bundles for the entry screen that matches the purchase setting. Deleting first calls the server,
 * either one DELETE or a batch task for multiple-entry records, then removes the local row and its
 * XML entry and rebuilds the list. For Auction w Grade listings, a background task asks the server
 * which rows were converted, paints them and blocks further actions on them.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementing DeleteRecordListener lets the batch delete started in deleteMultipleRecords report
 * back through NotifyRecordDelete, which then removes the local row.
 */
public class DisplayDataCheckOption extends Activity implements DeleteRecordListener {

	private ListView listView;
	private SQLiteDatabase mDatabase;
	private SQLiteQueryBuilder builder;
	private TextView titleText, plsWait;
	private Cursor cursor;
	/**
	 * These strings are filled from the intent extras in onCreate and from a database row in
	 * editRecord and deleteRecord. getBundle copies them into the next screen's extras, so
	 * editRecord must read the row before it calls getBundle.
	 */
	private String firmSelectionData, goodsName, goods, purchaseSettingType,
			placeName, mobileNum, fromMMSelection, transactionType,
			brokerName, bagQuantity, bagRate, grade, loseWeight,
			totalQuintal, date, time, guid, receipt, selectedFarmer,
			brokerage, isRecordConverted, brokerFromMMSelection, brokerForFarmer,
			goodNameValue, goodsWeightValue,
			rateList, looseWtList, gradeList, multipleEntryRecordIdList;
	/**
	 * Each Bundle holds one value for the edit screen. getBundle rebuilds all of them on every
	 * edit, and they are merged into a single Intent with putExtras, so two bundles that share a
	 * key would overwrite each other.
	 */
	private Bundle firmSelectionBundle, goodsSelectionBundle,
			purchaseSettingTypeBundle, bagQuantityBundle, bagRateBundle,
			bagWeightBundle, goodsNameBundle, brokerNameBundle, placeNameBundle,
			mobileNumBundle, gradeBundle, loseWeightBundle,
			totalQuintalBundle, editMode, dateTimeBundle, dateBundle, gettime,
			selectedFarmerBundle, guidBundle, brokerageBundle,
			isConvertedBundle, brokerViewselectedBundle, brokerForFarmerBundle,
			manualGoodsWeightBundle, converToPurchaseBundle,
			isMultiEntryRecordBundle, rateListBundle, gradeListBundle,
			looseWtListBundle, multipleEntryRecordIdListBundle;
	private boolean brokerViewSelected;
	private String pendingItemFileName = null;
	private DocumentBuilderFactory dbFactory;
	private DocumentBuilder dBuilder;
	private Element element;
	/**
	 * This constant and the next one are compared with fromMMSelection (the day choice). The four
	 * after them are compared with transactionType.
	 */
	private static final String TODAYS_TRANSACTION = "Today's";
	private static final String YESTERDAY_TRANSACTION = "Yesterday's";
	private static final String LAST_TRANSACTION = "Last Transaction";
	private static final String ALL_TRANSACTION = "All Transaction";
	private static final String BROKER_TRANSACTION = "Broker Transaction";
	private static final String FIRM_TRANSACTION = "Firm Transaction";
	/**
	 * Every query and delete runs against this one table. Columns are read by position from
	 * select-all queries, so the table's column order is part of the contract.
	 */
	private static final String SHARE_TABLE = "MM_TABLE";
	private static final String TAG = "MM";
	int rowNo;
	private View mSelectedView;
	ProgressDialog mProgressDialog;
	/**
	 * Tag of the element whose first occurrence holds the entry nodes that
	 * deleteMarketManagerXMLFile searches.
	 */
	public static final String ENTRY_TAG = "entries";
	DeleteWebRecords.PostData postData;
	/**
	 * editRecord only starts an activity with PURCHASE_ACTIVITY, but onActivityResult accepts all
	 * five codes.
	 */
	private static final int PURCHASE_ACTIVITY = 103, PURCHASE_WO_ACTIVITY = 104, 
			AUCTION_ACTIVITY = 105,	AUCTION_WO_ACTIVITY = 106, DISPLAY_ACTIVITY = 107;
	/**
	 * Rebuilt on each row click from the resource options plus an optional "Convert". The dialog
	 * uses index 0 for edit, 1 for delete and 2, when present, for convert.
	 */
	private static CharSequence[] optionSelection;
	private int receiptCounter;
	private Context mContext = null;
	/**
	 * Guid of the last clicked row, taken from guids at the clicked position. Editing by guid,
	 * local and server deletes, and the multiple-entry lookup all use it.
	 */
	private String selectedGuid = "";
	/**
	 * WHERE fragment for the goods column, set in onCreate to an exact or a LIKE match and
	 * appended to every goods-filtered query.
	 */
	private String GoodsQuery;
	/**
	 * The most recently started status task, which onBackPressed cancels.
	 */
	FetchData fetchData;
	private static final boolean DEBUG = false;
	/**
	 * Server reply from FetchData, mapping each guid to its status text ("true" marks a converted
	 * record). The map is never cleared, so entries from earlier fetches stay.
	 */
	LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();
	/**
	 * Guid of each listed row in list order, so guids.get(position) maps a click to its record.
	 */
	List<String> guids = null;
	/**
	 * Guids of Auction w Grade rows whose local converted flag is empty, each mapped to its list
	 * position. FetchData sends these keys to the server.
	 */
	LinkedHashMap<String, Integer> nonConvertedGuids = null;
	/**
	 * List positions the server reported as converted, each set to "yes". It stays null until a
	 * fetch succeeds, and the adapter reads it at bind time, so rows that scroll in later still
	 * get the converted drawable.
	 */
	LinkedHashMap<Integer, String> convertedGuids = null;
    /**
     * Endpoint for the date-range status fetch. URL_AUCTION below receives the single-guid update
     * sent after a conversion.
     */
    String URL = "https://records.example/api/MobileData/FetchRecords";
	String URL_AUCTION = "https://records.example/api/MobileData/UpdateAuctionRecord";
	JSONParser jsonParser = new JSONParser();
	
	/**
	 * Creates a new instance of <code>DisplayDataCheckOption</code>.
	 */
	public DisplayDataCheckOption() {

	}

	public final String Receipt_Id = "Receipt";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MarketManagerUtils.welcomeMsgShown = true; // to dont show welcome
													// message

		super.onCreate(savedInstanceState);

		MarketManagerUtils.fullScreenMode(DisplayDataCheckOption.this);

		setContentView(R.layout.display);
		
		// The application context serves the database, intents and toasts, while dialogs are built
		// on the activity itself because they need a window.
		mContext = getApplicationContext();
		mDatabase = MarketManagerUtils.getDB(mContext);

		listView = (ListView) findViewById(R.id.listView1);

		listView.setFocusableInTouchMode(true);
		listView.setSelected(true);

		titleText = (TextView) findViewById(R.id.headerId);

		builder = new SQLiteQueryBuilder();
		builder.setTables(SHARE_TABLE);

		// The document builder is reused by deleteMarketManagerXMLFile. If it cannot be created,
		// the error is only printed and the later parse fails inside that method's catch.
		dbFactory = DocumentBuilderFactory.newInstance();
		try {
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// Every one of these calls reads the same extras. A missing key gives null from getString
		// and 0 from getInt.
		Bundle bundle = getIntent().getExtras();
		Bundle bundle1 = getIntent().getExtras();
		Bundle bundle2 = getIntent().getExtras();
		Bundle bundle3 = getIntent().getExtras();
		Bundle bundle4 = getIntent().getExtras();
		Bundle bundle5 = getIntent().getExtras();
		Bundle bundle6 = getIntent().getExtras();
		Bundle bundle7 = getIntent().getExtras();
		Bundle bundle8 = getIntent().getExtras();
		Bundle bundle9 = getIntent().getExtras();
		Bundle bundle10 = getIntent().getExtras();
		Bundle bundle11 = getIntent().getExtras();

		fromMMSelection = bundle.getString("fromMM");
		brokerFromMMSelection = bundle1.getString("fromMMBroker");
		transactionType = bundle2.getString("fromMMTransactionSelection");
		firmSelectionData = bundle3.getString("fromMMFirmName");
		goodsName = bundle4.getString("fromMMGoodsName");
		goodNameValue = bundle5.getString("fromMMGoodsNameValue");
		goodsWeightValue = bundle6.getString("fromMMGoodsWeight");
		selectedFarmer = bundle7.getString("fromMMSelectedFarmer");
		brokerage = bundle8.getString("fromBrokerage");
		guid = bundle9.getString("fromMMGuid");
		isRecordConverted = bundle10.getString("isConvertedBundle");
		receiptCounter = bundle11.getInt("fromMMReceiptCounter");

		// The counter becomes text, so 7 gives "7".
		receipt = "" + receiptCounter;

		// For example, "Today's" gives the title "Today's Transaction". transactionTypeData
		// replaces the title for Last Transaction.
		titleText.setText(fromMMSelection + " Transaction");

		Bundle data = getIntent().getExtras();
		purchaseSettingType = data.getString("fromMMPurchaseSetting");
		
		plsWait = (TextView) findViewById(R.id.plswait);
		
		// check it is manual good entry or not
		if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
			goodsName = goodNameValue + "%";
			GoodsQuery = "Goods LIKE ?";
		} else {
			GoodsQuery = "Goods = ?";
		}
		
		// loadUI fills the list synchronously, and the scroll to the last row is queued after it.
		loadUI();
		scrollListViewToBottom();
	}
	
	/**
	 * Posting to the list's queue runs the selection after the adapter set in loadUI is in place,
	 * and after loadUI's own setSelection, so the last row ends up selected. Any exception here is
	 * swallowed.
	 */
	private void scrollListViewToBottom() {
		try {
		    if (listView != null) {
		    	listView.post(new Runnable() {
		            @Override
		            public void run() {
		            	if(listView.getAdapter() != null) {
		            		listView.setSelection(listView.getAdapter().getCount() - 1);
		            	}
		            }
		        });
		    }
		} catch(Exception ex) { }
	}

	private void loadUI() {
		// The label is hidden here. transactionTypeData shows it again when a server status fetch
		// starts, and FetchData hides it when the fetch finishes.
		plsWait.setVisibility(View.GONE);
		
		transactionTypeData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, final View view,
					final int position, final long arg3) {

				final String rowText = (String) listView
						.getItemAtPosition(position);
				
				// guids is filled in row order by transactionTypeData, so the clicked position
				// indexes it directly.
				if(guids.size() > 0) {
					selectedGuid = guids.get(position);
				}
					
				
				view.setSelected(true);

				// Options are read from the optionSelection string array on each click, and
				// "Convert" may be appended below.
				List<CharSequence> mList = new ArrayList<CharSequence>();

				for (int i = 0; i < getResources().getStringArray(
						R.array.optionSelection).length; i++) {
					mList.add(getResources().getStringArray(
							R.array.optionSelection)[i]);

				}
				
				// Converted state comes from the row's drawable, not from data. A background with
				// the same constant state as R.drawable.converted counts as converted, because
				// that is how the adapter and FetchData mark such rows.
				boolean recordConverted = view.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.converted).getConstantState());

				// A converted row only gets a toast. Any other row is highlighted and gets the
				// option dialog.
				if(!recordConverted) {
					if (purchaseSettingType
							.equals("Auction w Grade")) {
						if(!recordConverted)
						{
							mList.add("Convert");	
						}
					}
					
					if (purchaseSettingType
							.equals("Auction w Grade")) {
						
						if(recordConverted)
						{
							for (int i = 0; i < listView.getAdapter().getCount(); i++) {
								
								View row = getViewByPosition(i);
								
								if(row.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.converted).getConstantState()))
								{
									row.setBackgroundResource(R.drawable.converted);
								}
							}
							
							view.setBackgroundResource(R.drawable.convertedselected);
						}
					}
					
					// This marks the clicked row. The dialog's cancel path or its No button
					// restores listview_shape.
					if(!recordConverted) {
						view.setBackgroundResource(R.drawable.selected_listview_shape);
					}
									
					// The result goes into the static field that the dialog buttons index into.
					optionSelection = mList.toArray(new CharSequence[mList.size()]);

					// indexOf("") is 0, so afterRec is the whole row text and the receipt is
					// everything before "Firms". For row text "12.\t Firms : ABC" this yields
					// "12.", and optionSelectionDialog later drops the dot to get "12".
					int indAfRec = rowText.indexOf("");
					String afterRec = rowText.substring(indAfRec).toString();
					int lastInd = afterRec.lastIndexOf("Firms");

					String trimRecpt = afterRec.substring(indAfRec, lastInd)
							.trim();

					final String receiptNo = trimRecpt;
					
					mSelectedView = view;

					// Stored globally so that loadUI's setSelection returns to this position when
					// the list is rebuilt. onBackPressed resets it to 0.
					MarketManagerUtils.selectedTransactionIndex = position;
					
					optionSelectionDialog(receiptNo, view);
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Cannot perform any actions on converted record.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		listView.setSelection(MarketManagerUtils.selectedTransactionIndex);		
	}
	
	/**
	 * Returns the date five days before today in the "EEE, MMM dd, yyyy" pattern, used as the
	 * start of the status fetch range.
	 */
	private String getPrevioustoPreviousDate() {
		java.util.Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy");
		cal.add(Calendar.DATE, -5);

		return dateFormat.format(cal.getTime());
	}
	
	/**
	 * A position between the first and last visible children returns the on-screen child. Any
	 * other position gets a new, detached view from the adapter, so changes to it are not drawn.
	 * Example: first visible 10 with 5 children covers 10 to 14, and position 12 maps to child
	 * index 2.
	 */
	private View getViewByPosition(int item) {
	    final int firstListItemPosition = listView.getFirstVisiblePosition();
	    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

	    if (item < firstListItemPosition || item > lastListItemPosition ) {
	        return listView.getAdapter().getView(item, null, listView);
	    } else {
	        final int childIndex = item - firstListItemPosition;
	        return listView.getChildAt(childIndex);
	    }
	}

	/*
	 * function to show the edit, convert and delete options for the selected record
	 */
	private void optionSelectionDialog(final String receiptNo, final View myView) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(DisplayDataCheckOption.this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
		alertDialog.setTitle("Select your option");
		
		// The dot is removed, so "12." becomes "12", which is the receipt value passed to
		// editRecord and deleteRecord.
		final String receiptNo1 = receiptNo.replace(".", "");
		
		// Edit and convert buttons appear only for these listings, so Yesterday's firm or broker
		// listings offer delete alone.
		if (transactionType.equals(BROKER_TRANSACTION) || transactionType
				.equals(FIRM_TRANSACTION) || transactionType
				.equals(ALL_TRANSACTION) || transactionType
				.equals(LAST_TRANSACTION) || fromMMSelection
				.equals(TODAYS_TRANSACTION)) {
			alertDialog.setPositiveButton(optionSelection[0],
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							editRecord(receiptNo1, false);
						}
					});
			
			// The third option, when it exists, converts the record by calling editRecord with
			// converToPurchase true.
			if(optionSelection.length > 2)
			{
				alertDialog.setNeutralButton(optionSelection[2],
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								editRecord(receiptNo1, true);
							}
						});
			}			
			
		} 
		
		// The second option always opens the delete confirmation.
		alertDialog.setNegativeButton(optionSelection[1],
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog(receiptNo1, myView);
					}
				});

		// Cancelling undoes the click highlight. A row showing convertedselected drops back to
		// converted, and any row not then showing converted returns to listview_shape.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (mSelectedView != null) {
					boolean isRecordConverted = false;
					boolean isRecordConverted1 = false;
					
					if(purchaseSettingType.equals("Auction w Grade")) {
						isRecordConverted1 = mSelectedView.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.convertedselected).getConstantState());
					}					
					
					if(isRecordConverted1)
						mSelectedView.setBackgroundResource(R.drawable.converted);
					
					if(purchaseSettingType.equals("Auction w Grade")) {
						isRecordConverted = mSelectedView.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.converted).getConstantState());
					}
					
					if(!isRecordConverted)
						mSelectedView.setBackgroundResource(R.drawable.listview_shape);

					mSelectedView = null;
				}
			}
		});

		alertDialog.create().show();
		
	}

	/**
	 * Loads the full record for the chosen row, packs its fields through getBundle, and opens the
	 * entry screen that matches purchaseSettingType in edit mode. With converToPurchase it opens
	 * PurchaseWithGrade for a result, so onActivityResult can report the conversion to the server.
	 */
	private void editRecord(String receiptNo, Boolean converToPurchase) {
		Cursor c;
		String currentDate;
		
		// Yesterday's listings look up the record on the previous date, and every other selection
		// uses today.
		if (fromMMSelection != null
				&& fromMMSelection.equals(YESTERDAY_TRANSACTION)) {
			currentDate = MarketManagerUtils.getPreviousDate();
		} else {
			currentDate = MarketManagerUtils.getAPMCCurrentDate();
		}

		// && binds tighter than ||, so the manual goods weight setting alone is enough to pick the
		// guid lookup. Otherwise the lookup matches type, date, receipt, firm and goods, and only
		// the first matching row is read.
		if (fromMMSelection != null && fromMMSelection.equals("All")
				|| MarketManagerUtils.ManualGoodsWeightEntrySettings) {
			String selectQuery = "Guid = ?";

			String[] qArgs = new String[] { selectedGuid };

			c = mDatabase.query(SHARE_TABLE, null, selectQuery, qArgs, null,
					null, null);
		} else {
			String selectQuery = "TransactionType = ?" + " AND Date = ?"
					+ " AND Receipt = ?" + " AND Firm = ?" + " AND "
					+ GoodsQuery;

			String[] qArgs = new String[] { purchaseSettingType, currentDate,
					receiptNo, firmSelectionData, goodsName };

			c = mDatabase.query(SHARE_TABLE, null, selectQuery, qArgs, null,
					null, null);
		}

		// Columns are read by position from a select of every column. If no row matches, the
		// fields keep the values from the previous edit or from onCreate.
		c.moveToFirst();

		if (c.getCount() > 0) {
			receipt = c.getString(9);
			bagQuantity = c.getString(3);
			bagRate = c.getString(4);
			brokerName = c.getString(1);
			grade = c.getString(7);
			// A conversion starts from zero loose weight, while a plain edit carries the stored
			// value.
			loseWeight = converToPurchase ? "0" : c.getString(5);
			totalQuintal = c.getString(6);
			date = c.getString(2);
			time = c.getString(11);
			selectedFarmer = c.getString(12);
			guid = c.getString(13);
			brokerage = c.getString(14);
			isRecordConverted = c.getString(15);
			placeName = c.getString(16);
			mobileNum = c.getString(17);

			// The value "1" means the broker view was not selected, and any other value, NULL
			// included, sets it true.
			if ("1".equals(c.getString(18))) {
				brokerViewSelected = false;
			} else {
				brokerViewSelected = true;
			}
			
			goods = c.getString(10);
			brokerForFarmer = c.getString(24);
			
			// for multiple entry 
			rateList = c.getString(25);
			looseWtList = c.getString(26);
			gradeList = c.getString(27);
			multipleEntryRecordIdList = c.getString(28);
		}
		c.close();
		// This call must follow the cursor reads, because getBundle snapshots the current field
		// values.
		getBundle();
		Intent intent = null;
		if (converToPurchase) {
			// Only Auction w Grade has a conversion target here. The static StartedFromMMRecord
			// flag set here is cleared again in onActivityResult.
			if (purchaseSettingType.equals("Auction w Grade")) {
				MarketManagerUtils.StartedFromMMRecord = true;
				intent = new Intent(mContext, PurchaseWithGrade.class);
				converToPurchaseBundle.putBoolean("converToPurchase", true);
				intent.putExtras(converToPurchaseBundle);
			}
		} else {
			// Any setting type not named in this chain falls through to WithoutBrokerWithoutGrade.
			if (purchaseSettingType.equals("Auction w/o Grade")) {
				intent = new Intent(mContext, AuctionWithoutGrade.class);
			} else if (purchaseSettingType.equals("Auction w Grade")) {
				intent = new Intent(mContext, AuctionWithGrade.class);
			} else if (purchaseSettingType.equals("Purchase w/o Grade")) {
				intent = new Intent(mContext, PurchaseWithoutGrade.class);
			} else if (purchaseSettingType.equals("Purchase w Grade")) {
				intent = new Intent(mContext, PurchaseWithGrade.class);
			} else if (purchaseSettingType.equals("Auction w/o Broker w Grade")) {
				intent = new Intent(mContext, WithoutBrokerWithGrade.class);
			} else {
				intent = new Intent(mContext, WithoutBrokerWithoutGrade.class);
			}
			converToPurchaseBundle.putBoolean("converToPurchase", false);
			intent.putExtras(converToPurchaseBundle);
		}
		// Each putExtras call merges one single-key bundle into the intent's extras.
		intent.putExtras(brokerViewselectedBundle);
		intent.putExtras(brokerForFarmerBundle);
		intent.putExtras(firmSelectionBundle);
		intent.putExtras(goodsSelectionBundle);
		intent.putExtras(purchaseSettingTypeBundle);
		intent.putExtras(bagQuantityBundle);
		intent.putExtras(bagRateBundle);
		intent.putExtras(goodsNameBundle);
		intent.putExtras(bagWeightBundle);
		intent.putExtras(brokerNameBundle);
		intent.putExtras(placeNameBundle);
		intent.putExtras(mobileNumBundle);
		intent.putExtras(gradeBundle);
		intent.putExtras(loseWeightBundle);
		intent.putExtras(totalQuintalBundle);
		intent.putExtras(editMode);
		intent.putExtras(dateTimeBundle);
		intent.putExtras(dateBundle);
		intent.putExtras(gettime);
		intent.putExtras(selectedFarmerBundle);
		intent.putExtras(brokerageBundle);
		intent.putExtras(guidBundle);
		intent.putExtras(isConvertedBundle);
		intent.putExtras(manualGoodsWeightBundle);
		intent.putExtras(isMultiEntryRecordBundle);
		intent.putExtras(rateListBundle);
		intent.putExtras(multipleEntryRecordIdListBundle);
		intent.putExtras(gradeListBundle);
		intent.putExtras(looseWtListBundle);
		
		// Plain edits start without expecting a result, while conversions use PURCHASE_ACTIVITY so
		// onActivityResult runs afterwards.
		if (!converToPurchase)
			startActivity(intent);
		else
			startActivityForResult(intent, PURCHASE_ACTIVITY);
	}

	/**
	 * Joins the distinct values of ar with commas, keeping first-seen order, so {"20","30","20"}
	 * gives "20,30". Each element passes through String.valueOf, so a null element becomes "null".
	 */
	private String geDistinctArray(String[] ar) {
		ArrayList<String> list = new ArrayList<String>();

		for (String str : ar) {
			if (!list.contains(str))
				list.add(String.valueOf(str));
		}
		
		return String.join(",", list);
	}
	
	/**
	 * Cancels a running status fetch, clears the remembered row and opens MarketManagerActivity
	 * directly. super is not called, so this screen is not finished here.
	 */
	@Override
	public void onBackPressed() {
		if (fetchData != null)
			fetchData.cancel(true);
		
		MarketManagerUtils.selectedTransactionIndex = 0;
		Intent intent = new Intent(mContext, MarketManagerActivity.class);
		startActivity(intent);		
	}

	/**
	 * Runs the listing query for the current filters, builds one display string per row and
	 * installs the adapter. For Auction w Grade it also starts a server check of rows not yet
	 * marked converted. deleteRecord calls this again to refresh the list, and the cursor field is
	 * shared with getLastReceipt.
	 */
	private void transactionTypeData() {
		String selectQuery;
		String[] qArgs;
		String currentDate;
		
		// The collections are reset on every load so that guids and nonConvertedGuids line up with
		// the new rows and old server results do not colour them.
		guids = new ArrayList<String>();
		nonConvertedGuids = new LinkedHashMap<String, Integer>();
		convertedGuids = null;
		
		// All Transaction spans every date for this type, firm and goods.
		if (transactionType.equals(ALL_TRANSACTION)) {
			selectQuery = " TransactionType = ?" + " AND Firm = ?" + " AND " + GoodsQuery;
			currentDate = MarketManagerUtils.getAPMCCurrentDate();
			qArgs = new String[] { purchaseSettingType, firmSelectionData, goodsName };
			cursor = mDatabase.query(SHARE_TABLE, null, selectQuery, qArgs, null, null, null);
		}

		// Firm listings filter by the chosen day, and broker listings below add BrokerName to the
		// same filter.
		if (transactionType.equals(FIRM_TRANSACTION)) {
			if(fromMMSelection.equals(TODAYS_TRANSACTION))
			{
				currentDate = MarketManagerUtils.getAPMCCurrentDate();
				selectQuery = " Date = ?" + " AND TransactionType = ?" + " AND Firm = ?"
						+ " AND " + GoodsQuery;
				qArgs = new String[] { currentDate, purchaseSettingType, firmSelectionData, goodsName };
				cursor = mDatabase.query(SHARE_TABLE, null, selectQuery, qArgs, null, null, null);
			}
			else if(fromMMSelection.equals(YESTERDAY_TRANSACTION))
			{
				currentDate = MarketManagerUtils.getPreviousDate();
				selectQuery = " Date = ?" + " AND TransactionType = ?" + " AND Firm = ?"
						+ " AND " + GoodsQuery;
				qArgs = new String[] { currentDate, purchaseSettingType, firmSelectionData, goodsName };
				cursor = mDatabase.query(SHARE_TABLE, null, selectQuery, qArgs, null, null, null);
			}
		}

		if (transactionType.equals(BROKER_TRANSACTION)) {
			if(fromMMSelection.equals(TODAYS_TRANSACTION))
			{
				currentDate = MarketManagerUtils.getAPMCCurrentDate();
				selectQuery = "Date = ?" + " AND BrokerName = ?" + " AND TransactionType = ?" + " AND Firm = ?"
						+ " AND " + GoodsQuery;
				qArgs = new String[] { currentDate, brokerFromMMSelection, 
						purchaseSettingType, firmSelectionData, goodsName };
				cursor = mDatabase.query(SHARE_TABLE, null, selectQuery, qArgs, null, null, null);
			}
			else if(fromMMSelection.equals(YESTERDAY_TRANSACTION))
			{
				currentDate = MarketManagerUtils.getPreviousDate();
				selectQuery = "Date = ?" + " AND BrokerName = ?" + " AND TransactionType = ?" + " AND Firm = ?"
						+ " AND " + GoodsQuery;
				qArgs = new String[] { currentDate, brokerFromMMSelection, 
						purchaseSettingType, firmSelectionData, goodsName };
				cursor = mDatabase.query(SHARE_TABLE, null, selectQuery, qArgs, null, null, null);
			}
		}

		// Last Transaction shows only the rows with today's last receipt number. getLastReceipt
		// leaves its own cursor in the field, which is closed before the receipt query replaces
		// it. With no rows today, that empty cursor stays in place and the load ends in
		// errorDialog.
		if (transactionType.equals(LAST_TRANSACTION)) {			
			titleText.setText(transactionType);
			currentDate = MarketManagerUtils.getAPMCCurrentDate();
			String lastReceiptNum = getLastReceipt();
			
			if(lastReceiptNum != null)
			{
				selectQuery = "TransactionType = ?" + " AND Date = ?"
						+ " AND Receipt = ?" + " AND Firm = ?" + " AND "
						+ GoodsQuery;
				
				qArgs = new String[] { purchaseSettingType, currentDate,
						lastReceiptNum, firmSelectionData, goodsName };
				cursor.close();

				cursor = mDatabase.query(SHARE_TABLE, null, selectQuery, qArgs,
						null, null, null);
			}
		}		

		// Each row's text and status go to index i, which matches its position in the adapter and
		// in guids.
		cursor.moveToFirst();

		int rowCount = cursor.getCount();
		String[] strData = new String[rowCount];
		
		String[] strConvertedData = new String[cursor.getCount()];	
		
		int i = 0;

		while (!cursor.isAfterLast()) {
			// This local variable shadows the field, and only the guids list is filled here.
			String selectedGuid = cursor.getString(13);
			guids.add(selectedGuid);
			
			// Auction w Grade text starts with the receipt, then " Firms", then goods, broker,
			// bags with quintals, rate and grade. " Firms" must follow the receipt because the
			// click handler cuts the receipt number at that word.
			if (purchaseSettingType.equalsIgnoreCase("Auction w Grade")) {
				
				String displayText = "" + cursor.getString(9) + ".\t Firms : "
						+ cursor.getString(0);

				displayText += "\n\t Goods : " + cursor.getString(10);

				displayText += "\n\t Broker : " + cursor.getString(1);

				displayText += "\n\t Bags : " + cursor.getString(3);

				displayText += "(Q : " + cursor.getString(6) + ")";

				displayText += "\n\t Rate : " + cursor.getString(4);

				displayText += "\n\t Grade : " + cursor.getString(7);

				// The brokerage line is added only when dynamic brokerage or manual broker entry
				// is on and the type is one of the four listed.
				if ((MarketManagerUtils.IsDynamicBrokerageApplied || 
						MarketManagerUtils.ManualBrokerEntrySettings)
						&& (purchaseSettingType.equalsIgnoreCase(
								"Auction w Grade")
								|| purchaseSettingType.equalsIgnoreCase(
										"Auction w/o Grade")
								|| purchaseSettingType
											.equalsIgnoreCase(
													"Purchase w/o Grade")
								|| purchaseSettingType
											.equalsIgnoreCase(
													"Purchase w Grade"))) {
					
					displayText += "\n\t Brokerage : " + cursor.getString(14);
				}
				
				// A null flag becomes "" so the equals checks here and in the adapter do not
				// throw. An empty flag with a guid queues the row for the server status check.
				String convertedCheck = cursor.getString(15);
				
				if(convertedCheck == null)
					convertedCheck = "";
				
				strConvertedData[i] = convertedCheck;
				
				if(strConvertedData[i].equals("") && selectedGuid != null) {
					nonConvertedGuids.put(selectedGuid, i);
				}
				
				strData[i++] = displayText;
				cursor.moveToNext();
			} else if (purchaseSettingType.equalsIgnoreCase("Auction w/o Grade")) {
				String displayText = "" + cursor.getString(9) + ".\t Firms : "
						+ cursor.getString(0);

				displayText += "\n\t Goods : " + cursor.getString(10);

				displayText += "\n\t Broker : " + cursor.getString(1);

				displayText += "\n\t Bags : " + cursor.getString(3);

				displayText += "(Q : " + cursor.getString(6) + ")";

				displayText += "\n\t Rate : " + cursor.getString(4);

				if ((MarketManagerUtils.IsDynamicBrokerageApplied
						|| MarketManagerUtils.ManualBrokerEntrySettings)
						&& (purchaseSettingType.equalsIgnoreCase("Auction w Grade")
								|| purchaseSettingType.equalsIgnoreCase("Auction w/o Grade")
								|| purchaseSettingType.equalsIgnoreCase("Purchase w/o Grade")
								|| purchaseSettingType.equalsIgnoreCase("Purchase w Grade"))) {
					
					displayText += "\n\t Brokerage : " + cursor.getString(14);
				}

				strData[i++] = displayText;
				cursor.moveToNext();
			} else if (purchaseSettingType.equalsIgnoreCase("Purchase w Grade")) {

				// A non-null multiple-entry id list (column 28) marks a combined record. It is
				// shown with farmer and weight plus the distinct rates and grades from the comma
				// lists.
				String displayText = "";
				String multipleEntryRecordId = cursor.getString(28);
				boolean isMultipleRecord = false;
				if(multipleEntryRecordId != null) {
					isMultipleRecord = true;
				}
				
				// These fields are overwritten for each row here, and editRecord reads them again
				// from the chosen record before use.
				rateList = cursor.getString(25);
				gradeList = cursor.getString(27);
				
				displayText += "" + cursor.getString(9) + ".\t Firms : "
						+ cursor.getString(0);

				displayText += "\n\t Goods : " + cursor.getString(10);
				
				if(!isMultipleRecord) {
					displayText += "\n\t Broker : " + cursor.getString(1);
					
					displayText += "\n\t Bags : " + cursor.getString(3);
	
					// Loose weight is shown in parentheses after the bag count.
					displayText += "(" + cursor.getString(5) + ")";
	
					displayText += "(Q : " + cursor.getString(6) + ")";
	
					displayText += "\n\t Rate/Q  : " + cursor.getString(4);
					
					displayText += "\n\t Grade : " + cursor.getString(7);					
				}
				
				//multiple entry
				else {
					displayText += "\n\t Farmer : " + cursor.getString(1);
					
					displayText += "\n\t Wt : " + cursor.getString(5);	
					
					displayText += "(Q : " + cursor.getString(6) + ")";
					
					if(rateList != null) {
						displayText += "\n\t Rate/Q  : " + geDistinctArray(rateList.split(","));
					}
					
					if(gradeList != null) {
						displayText += "\n\t Grade : " + geDistinctArray(gradeList.split(","));
					}
				}
				

				if ((MarketManagerUtils.IsDynamicBrokerageApplied
						|| MarketManagerUtils.ManualBrokerEntrySettings)
						&& (purchaseSettingType
								.equalsIgnoreCase("Auction w Grade")
								|| purchaseSettingType
										.equalsIgnoreCase("Auction w/o Grade")
								|| purchaseSettingType
										.equalsIgnoreCase("Purchase w/o Grade")
								|| purchaseSettingType
										.equalsIgnoreCase("Purchase w Grade"))) {
					
					displayText += "\n\t Brokerage : " + cursor.getString(14);
				}

				strData[i++] = displayText;
				cursor.moveToNext();

			} else if (purchaseSettingType
					.equalsIgnoreCase("Purchase w/o Grade")) {
				String displayText = "" + cursor.getString(9) + ".\t Firms : "
						+ cursor.getString(0);

				displayText += "\n\t Goods : " + cursor.getString(10);

				displayText += "\n\t Broker : " + cursor.getString(1);

				displayText += "\n\t Bags : " + cursor.getString(3);

				displayText += "(" + cursor.getString(5) + ")";

				displayText += "(Q : " + cursor.getString(6) + ")";

				displayText += "\n\t Rate/Q : " + cursor.getString(4);

				if ((MarketManagerUtils.IsDynamicBrokerageApplied
						|| MarketManagerUtils.ManualBrokerEntrySettings)
						&& (purchaseSettingType
								.equalsIgnoreCase("Auction w Grade")
								|| purchaseSettingType
										.equalsIgnoreCase("Auction w/o Grade")
								|| purchaseSettingType
										.equalsIgnoreCase("Purchase w/o Grade")
								|| purchaseSettingType
										.equalsIgnoreCase("Purchase w Grade"))) {

					displayText += "\n\t Brokerage : " + cursor.getString(14);
				}

				strData[i++] = displayText;
				cursor.moveToNext();
			} else if (purchaseSettingType
					.equalsIgnoreCase("Auction w/o Broker w Grade")) {
				String displayText = "" + cursor.getString(9) + ".\t Firms : "
						+ cursor.getString(0);

				displayText += "\n\t Goods : " + cursor.getString(10);

				displayText += "\n\t Bags : " + cursor.getString(3);

				displayText += "(Q : " + cursor.getString(6) + ")";

				displayText += "\n\t Rate : " + cursor.getString(4);

				displayText += "\n\t Grade : " + cursor.getString(7);

				if ((MarketManagerUtils.IsDynamicBrokerageApplied
						|| MarketManagerUtils.ManualBrokerEntrySettings)
						&& (purchaseSettingType
								.equalsIgnoreCase("Auction w Grade")
								|| purchaseSettingType
										.equalsIgnoreCase("Auction w/o Grade")
								|| purchaseSettingType
										.equalsIgnoreCase("Purchase w/o Grade")
								|| purchaseSettingType
										.equalsIgnoreCase("Purchase w Grade"))) {

					displayText += "\n\t Brokerage : " + cursor.getString(14);
				}

				strData[i++] = displayText;
				cursor.moveToNext();
			} else if (purchaseSettingType
					.equalsIgnoreCase("Auction w/o Broker w/o Grade")) {
				String displayText = "" + cursor.getString(9) + ".\t Firms : "
						+ cursor.getString(0);

				displayText += "\n\t Goods : " + cursor.getString(10);

				displayText += "\n\t Bags : " + cursor.getString(3);

				displayText += "(Q : " + cursor.getString(6) + ")";

				displayText += "\n\t Rate : " + cursor.getString(4);

				if ((MarketManagerUtils.IsDynamicBrokerageApplied
						|| MarketManagerUtils.ManualBrokerEntrySettings)
						&& (purchaseSettingType
								.equalsIgnoreCase("Auction w Grade")
								|| purchaseSettingType
										.equalsIgnoreCase("Auction w/o Grade")
								|| purchaseSettingType
										.equalsIgnoreCase("Purchase w/o Grade")
								|| purchaseSettingType
										.equalsIgnoreCase("Purchase w Grade"))) {

					displayText += "\n\t Brokerage : " + cursor.getString(14);
				}

				strData[i++] = displayText;
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		// Zero rows show the "No Entry" dialog instead of an empty list.
		if (rowCount > 0) {
			if (purchaseSettingType.equalsIgnoreCase("Auction w Grade")) {
				//different icons for commit record
				loadListViewForAuction(strData, strConvertedData);
				
				// Only rows without a local converted flag need the server check, and the range
				// runs from five days ago to now.
				if(nonConvertedGuids.size() > 0)
				{
					plsWait.setVisibility(View.VISIBLE);
					
					final SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
					java.util.Calendar cal = Calendar.getInstance();
					
					String dateFrom, dateTo;
					
					dateFrom = getPrevioustoPreviousDate();
		        	
		        	dateTo = MarketManagerUtils.getCurrentDateAndTime();
					
					// Passing two arguments selects the date-range branch of
					// FetchData.doInBackground.
					fetchData = new FetchData(this);
					fetchData.execute(dateFrom, dateTo);
				}				
			} else {
				// Other types use a plain adapter without converted colouring.
				ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(
						this, R.layout.displaydata, strData);

				listView.setAdapter(itemsAdapter);
			}
		} else {
			errorDialog();
		}
	}
	
	/**
	 * Rows whose converted flag is "yes", or that the server reported as converted, get the
	 * converted drawable and all others get white.
	 * loadUI compares against this drawable to block actions.
	 */
	private void loadListViewForAuction(String[] strData, final String[] strConvertedData) {
		
		// getView recolours each row every time it is bound, so recycled views never keep another
		// row's background. Because convertedGuids is read at bind time, the results of a later
		// FetchData apply as rows scroll into view.
		ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(this, R.layout.displaydata, strData) 
		{
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View view = super.getView(position, convertView, parent);
	            
	            if((strConvertedData != null && strConvertedData[position].equals("yes"))
	            		|| (convertedGuids != null && convertedGuids.containsKey(position)))
	            	view.setBackground(getResources().getDrawable(R.drawable.converted));
	            else
	            	view.setBackgroundColor(Color.WHITE);
	            
	            return view;
	        }
	    };

		listView.setAdapter(itemsAdapter);
	}
	
	/**
	 * Queries today's rows for the current type, firm and goods and returns the receipt of the
	 * last row in query order, or null when there are none. It assigns the shared cursor field and
	 * leaves it open for transactionTypeData to close.
	 */
	private String getLastReceipt() {
		
		String lastReceiptNum = null;
		
		String selectQuery;

		String[] qArgs;
		
	    selectQuery = " Date = ?"
	          + " AND TransactionType = ?" + " AND Firm = ?" + " AND "
	          + GoodsQuery;
	    
		String currentDate = MarketManagerUtils.getAPMCCurrentDate();

		qArgs = new String[] { currentDate, purchaseSettingType,
		firmSelectionData, goodsName };
		
		cursor = mDatabase.query(SHARE_TABLE, null, selectQuery, qArgs,
		null, null, null);
		
		cursor.moveToLast();

		if(cursor.getCount() > 0)
		{
			lastReceiptNum = cursor.getString(9); //receipt number
		}
		
		return lastReceiptNum;
	}

	/**
	 * Rebuilds every outgoing bundle from the current fields, so editRecord must refresh those
	 * fields first.
	 */
	private void getBundle() {
		firmSelectionBundle = new Bundle();
		goodsSelectionBundle = new Bundle();
		purchaseSettingTypeBundle = new Bundle();
		bagQuantityBundle = new Bundle();
		bagRateBundle = new Bundle();
		bagWeightBundle = new Bundle();
		goodsNameBundle = new Bundle();
		brokerNameBundle = new Bundle();
		placeNameBundle = new Bundle();
		mobileNumBundle = new Bundle();
		brokerViewselectedBundle = new Bundle();
		brokerForFarmerBundle = new Bundle();
		manualGoodsWeightBundle = new Bundle();
		gradeBundle = new Bundle();
		loseWeightBundle = new Bundle();
		totalQuintalBundle = new Bundle();
		editMode = new Bundle();
		dateTimeBundle = new Bundle();
		dateBundle = new Bundle();
		gettime = new Bundle();
		selectedFarmerBundle = new Bundle();
		guidBundle = new Bundle();
		isConvertedBundle = new Bundle();
		isMultiEntryRecordBundle = new Bundle();
		brokerageBundle = new Bundle();
		converToPurchaseBundle = new Bundle();
		rateListBundle = new Bundle();
		multipleEntryRecordIdListBundle = new Bundle();
		gradeListBundle = new Bundle();
		looseWtListBundle = new Bundle();

		firmSelectionBundle.putString("fromdDDFirmName", firmSelectionData);
		goodsSelectionBundle.putString("fromdDDGoodsName", goodsName);
		purchaseSettingTypeBundle.putString("fromdDDPurchaseType",
				purchaseSettingType);
		bagQuantityBundle.putString("fromdDDQuantity", bagQuantity);
		bagRateBundle.putString("fromdDDRate", bagRate);
		goodsNameBundle.putString("fromdDDGoodName", goodNameValue);
		bagWeightBundle.putString("fromdDDBagWeight", goodsWeightValue);
		brokerNameBundle.putString("fromdDDBrokerName", brokerName);
		placeNameBundle.putString("fromdDDPlaceName", placeName);
		mobileNumBundle.putString("fromdDDMobileNum", mobileNum);
		gradeBundle.putString("fromdDDGrade", grade);
		loseWeightBundle.putString("fromDDLooseWeight", loseWeight);
		totalQuintalBundle.putString("fromDDTotalQuintal", totalQuintal);
		// Every intent built from these bundles is flagged as edit mode.
		editMode.putBoolean("editmode", true);
		
		// Date and time are joined with one space. deleteRecord builds the same form to match the
		// XML datetime.
		String strDT = date + " " + time; 
		
		dateTimeBundle.putString("fromDDDateTime", strDT);
		dateBundle.putString("fromDDDate", date);
		gettime.putString("fromDDTime", time);
		selectedFarmerBundle.putString("fromMMSelectedFarmer", selectedFarmer);
		guidBundle.putString("fromMMGuid", guid);
		brokerageBundle.putString("fromBrokerage", brokerage);
		isConvertedBundle.putString("isConvertedBundle", isRecordConverted);
		isMultiEntryRecordBundle.putString("isMultiEntryRecordBundle", multipleEntryRecordIdList);
		rateListBundle.putString("rateListBundle", rateList);
		gradeListBundle.putString("gradeListBundle", gradeList);
		looseWtListBundle.putString("looseWtListBundle", looseWtList);
		multipleEntryRecordIdListBundle.putString("multipleEntryRecordIdListBundle", multipleEntryRecordIdList);
		
		brokerViewselectedBundle.putBoolean("brokerViewSelected", brokerViewSelected);
		
		String[] strArray = null;
		
		// Extracts the bag weight from the goods text. "Wheat - 50 kg/bag" loses its spaces to
		// become "Wheat-50kg/bag", then loses "kg/bag" to become "Wheat-50", and splitting on "-"
		// gives "50" at index 1. The goods text therefore needs a "-".
		String strippedGoods = goods.replace(" ", "");
		strippedGoods = strippedGoods.replace("kg/bag", "");		
		strArray = strippedGoods.split("-");

		manualGoodsWeightBundle.putString("manualGoodsWeight", strArray[1]);
		brokerForFarmerBundle.putString("brokerForFarmer", brokerForFarmer);
	}

	/**
	 * Sends every id of a multiple-entry record to the server in one task. Completion arrives
	 * through NotifyRecordDelete via the listener registered here.
	 */
	private void deleteMultipleRecords(String[] recordIds) {		
		
		List guidList = new ArrayList<String>();
		
		for(String s : recordIds) {
			guidList.add(s);
		}
		
		postData = new DeleteWebRecords.PostData(
				getApplicationContext(), guidList, "", true);
		postData.addListener(this);
		postData.execute();
	}
	
	/*
	 * function to confirm and delete the selected record
	 */
	private void alertDialog(final String receiptNo, final View myView) {
		// On Yes, this picks between the batch delete for multiple-entry records and a single
		// DELETE for one guid. The local removal follows when either one finishes.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				DisplayDataCheckOption.this);
		alertDialog.setTitle(R.string.delete);
		alertDialog.setMessage(R.string.delete_msg);

		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						
						if (selectedGuid != null) {
							
							String selectQuery = "Guid = ?";

							String[] qArgs = new String[] { selectedGuid };
	
							// Column 28 of the selected record is re-read to decide which delete
							// path applies.
							Cursor c = mDatabase.query(SHARE_TABLE, null, selectQuery, qArgs, null, null, null);
							
							c.moveToFirst();

							if (c.getCount() > 0) {
								multipleEntryRecordIdList = c.getString(28);
							}
							c.close();
							
							// show progress dialog
							mProgressDialog = new ProgressDialog(DisplayDataCheckOption.this);
	
							mProgressDialog.setMessage("Deleting record...");
							mProgressDialog.setIndeterminate(true);
							mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							mProgressDialog.setCancelable(true);
							
							if(multipleEntryRecordIdList != null) {
								// For example, "a,b,c" splits into three ids.
								String[] multipleEntryRecordIdArray = multipleEntryRecordIdList.split(","); 
								deleteMultipleRecords(multipleEntryRecordIdArray);
								
								// set cancel listener
								mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										postData.cancel(true);
									}
								});
							}
							else {
								// initiate delete task
								final DeleteTask deleteTask = new DeleteTask(DisplayDataCheckOption.this);
								// The arguments are the delete URL carrying the guid and the
								// receipt number, which DeleteTask reads back as sUrl[0] and
								// sUrl[1].
								deleteTask.execute("https://records.example/api/MobileData/Delete?id="+selectedGuid, receiptNo);
								
								// set cancel listener
								mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										deleteTask.cancel(true);
									}
								});
							}
						}
					}
				});

		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// No restores the plain row background.
						myView.setBackgroundResource(R.drawable.listview_shape);
						dialog.cancel();
					}
				});

		alertDialog.show();
	}

	/**
	 * Removes the record locally after a server delete. It reads broker, date, time, firm and guid
	 * from the matching row, removes the matching XML entry, then deletes the rows for the current
	 * listing and reloads. A type of "all" forces the guid path, which multiple-entry deletes use.
	 */
	private void deleteRecord(String receiptNo, String type) {
		Cursor c;		
		String currentDate = MarketManagerUtils.getAPMCCurrentDate();

		if (type.equals("all") || (fromMMSelection != null
				&& fromMMSelection.equals("All"))) {
			
			String selectQuery = "Guid = ?";

			String[] qArgs = new String[] { selectedGuid };

			c = mDatabase.query(SHARE_TABLE, null, selectQuery, qArgs, null,
					null, null);
			
		} else {
			String selectQuery = "TransactionType = ?"
					+ " AND Receipt = ?" + " AND Firm = ?" + " AND "
					+ GoodsQuery;

			String[] qArgs = new String[] { purchaseSettingType,
					receiptNo, firmSelectionData, goodsName };

			c = mDatabase.query(SHARE_TABLE, null, selectQuery, qArgs, null,
					null, null);
		}
		
		c.moveToFirst();

		if (c.getCount() > 0) {
			brokerName = c.getString(1);
			date = c.getString(2);
			time = c.getString(11);
			// firmSelectionData is overwritten with the row's firm, so later queries on this
			// screen use that firm.
			firmSelectionData = c.getString(0);
			guid = c.getString(13);
			brokerage = c.getString(14);
		}
		c.close();

		String strDT = date + " " + time; 
		deleteMarketManagerXMLFile(brokerName, firmSelectionData, goodsName,
				purchaseSettingType, strDT);

		// The delete filter follows the listing: Last and Today's delete by receipt on today's
		// date, All or "all" delete by guid, and Yesterday's deletes by receipt on the previous
		// date. The receipt forms remove every row sharing that receipt, type, firm and goods on
		// the date.
		if (transactionType.equals(LAST_TRANSACTION)) {
			currentDate = MarketManagerUtils.getAPMCCurrentDate();
			mDatabase.delete(SHARE_TABLE, "Receipt = ? AND Date = ? AND TransactionType = ?" + " AND Firm = ?"
					+ " AND " + GoodsQuery, new String[] {
					receiptNo, currentDate, purchaseSettingType, firmSelectionData, goodsName });
			
			transactionTypeData();
		} else if (transactionType.equals(ALL_TRANSACTION) || type.equals("all")) {
			currentDate = MarketManagerUtils.getAPMCCurrentDate();
			mDatabase.delete(SHARE_TABLE, "Guid = ?", new String[] { selectedGuid });			
			transactionTypeData();
		} else if(fromMMSelection.equals(TODAYS_TRANSACTION)) {
			currentDate = MarketManagerUtils.getAPMCCurrentDate();
			mDatabase.delete(SHARE_TABLE, "Receipt = ? AND Date = ? AND TransactionType = ?" + " AND Firm = ?"
					+ " AND " + GoodsQuery, new String[] {
					receiptNo, currentDate, purchaseSettingType, firmSelectionData, goodsName });
			
			transactionTypeData();
		}
		else if(fromMMSelection.equals(YESTERDAY_TRANSACTION))
		{
			currentDate = MarketManagerUtils.getPreviousDate();
			mDatabase.delete(SHARE_TABLE, "Receipt = ? AND Date = ? AND TransactionType = ?" + " AND Firm = ?"
					+ " AND " + GoodsQuery, new String[] {
					receiptNo, currentDate, purchaseSettingType, firmSelectionData, goodsName });
			
			transactionTypeData();
		}
	}

	/**
	 * When an entry screen returns with data, touch on the window is disabled and the record's
	 * guid is posted as a status update. FetchData.onPostExecute clears the flag on every path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == PURCHASE_ACTIVITY
				|| requestCode == PURCHASE_WO_ACTIVITY
				|| requestCode == AUCTION_ACTIVITY
				|| requestCode == AUCTION_WO_ACTIVITY
				|| requestCode == DISPLAY_ACTIVITY) {
			
			if (data != null) {
				getWindow().setFlags(
			              WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
			              WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // disable
			         
				fetchData = new FetchData(this);
				fetchData.execute(guid);
			}
			
			// The flag is cleared whatever the result, ending the conversion started in
			// editRecord.
			MarketManagerUtils.StartedFromMMRecord = false;
		}
	}

	/*
	 * function to show DialogBox when there is no entry to show
	 */
	private void errorDialog() {
		// The two named types use their own title, and every other listing uses the day choice
		// plus " Transaction".
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				DisplayDataCheckOption.this);

		if (transactionType.equals(LAST_TRANSACTION))
			alertDialog.setTitle(LAST_TRANSACTION);
		else if (transactionType.equals(ALL_TRANSACTION))
			alertDialog.setTitle(ALL_TRANSACTION);
		else
			alertDialog.setTitle(fromMMSelection + " Transaction");
		
		alertDialog.setMessage("No Entry to Show!");

		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						// OK leaves this screen for MarketManagerActivity.
						Intent intent = new Intent(mContext, MarketManagerActivity.class);
						startActivity(intent);
					}
				});

		alertDialog.show();
	}

	/**
	 * Removes from marketmanager.xml in the MM folder of external storage the entry whose firm,
	 * goods, type and datetime equal the arguments. The broker must match too, except for the two
	 * without-broker types. The edited document is then written back over the same file, and any
	 * failure is logged without being rethrown.
	 */
	protected void deleteMarketManagerXMLFile(String broker, String firm,
			String goods, String type, String strDateTime) {
		try {
			pendingItemFileName = Environment.getExternalStorageDirectory()
					+ "/MM/marketmanager.xml";

			File file = new File(pendingItemFileName);
			Document doc;
			doc = dBuilder.parse(file);
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName(ENTRY_TAG);

			boolean entryFound = false;
			Node nodeEntry = null, nNode;
			String strFirm, strGoods, strBroker, strType, strDT;

			{
				// Only the first entries element is searched, and its entry children are checked
				// in document order.
				NodeList rootNodeList = nList.item(0).getChildNodes();
				
				// The gathered values start empty once, before the scan begins.
				strFirm = "";
				strGoods = "";
				strType = "";
				strBroker = "";
				strDT = "";

				for (int i = 0; i < rootNodeList.getLength(); i++) {
					Node tempNode = rootNodeList.item(i);
					if (tempNode != null
							&& tempNode.getNodeType() == Node.ELEMENT_NODE) {
						String nodeName = tempNode.getNodeName();
						if (nodeName != null && nodeName.equals("entry")) {
							NodeList temp = tempNode.getChildNodes();
							int n = temp.getLength();

							for (int j = 0; j < n; j++) {
								nNode = temp.item(j);
								if (nNode != null
										&& nNode.getNodeType() == Node.ELEMENT_NODE) {
									element = (Element) nNode;

									if (purchaseSettingType.equalsIgnoreCase(
													"Auction w/o Broker w Grade")
											|| purchaseSettingType
													.equalsIgnoreCase(
															"Auction w/o Broker w/o Grade")) {
										// The check runs before the current child is read, so it
										// sees values gathered from earlier siblings. The break
										// stops reading that entry, and the outer check then takes
										// it.
										if (strFirm.equals(firm) && strGoods
												.equals(goods) && strType
												.equals(type) && strDT
												.equals(strDateTime)) {
											entryFound = true;
											break;
										}

										if (element.getNodeName().equals("firm")) {
											strFirm = element.getTextContent();
										} else if (element.getNodeName().equals("goods")) {
											strGoods = element.getTextContent();
										} else if (element.getNodeName().equals("datetime")) {
											strDT = element.getTextContent();
										} else if (element.getNodeName().equals("type")) {
											strType = element.getTextContent();
										}
									} else {
										if (strFirm.equals(firm) && strGoods
												.equals(goods) && strType
												.equals(type)
												&& strBroker.equals(broker) && strDT
												.equals(strDateTime)) {
											entryFound = true;
											break;
										}

										if (element.getNodeName().equals("firm")) {
											strFirm = element.getTextContent();
										} else if (element.getNodeName().equals("goods")) {
											strGoods = element.getTextContent();
										} else if (element.getNodeName().equals("broker")) {
											strBroker = element.getTextContent();
										} else if (element.getNodeName().equals("datetime")) {
											strDT = element.getTextContent();
										} else if (element.getNodeName().equals("type")) {
											strType = element.getTextContent();
										}
									}
								}
							}
						}
					}
					// The first entry that matched becomes the node to remove.
					if (entryFound) {
						nodeEntry = tempNode;
						break;
					}
				}
			}

			// a missing entry ends in the catch below
			Node parent = nodeEntry.getParentNode();
			parent.removeChild(nodeEntry);

			// Serializes the edited DOM back to the path it was read from.
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(new File(
					pendingItemFileName));
			transformer.transform(source, result);
		} catch (Exception e) {
			Log.e("IOException", "exception in DeleteFile() method");
		}
	}

	/**
	 * AsyncTask that deletes the record on the server.
	 */
	private class DeleteTask extends AsyncTask<String, Integer, String> {
        /**
         * Taken from the second argument and used by onPostExecute for the local delete.
         */
        String receiptNo;
		private Context context;

		public DeleteTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				receiptNo = sUrl[1];
				
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("DELETE");
				connection.connect();
				
				// expect HTTP 200 OK
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}

				// this will be useful to display progress percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// read the response
				input = connection.getInputStream();

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling from the progress dialog
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) {// only if total length is known
						// For example, 2048 of 4096 bytes gives 50 percent.
						publishProgress((int) (total * 100 / fileLength));
					}
				}
			} catch (Exception e) {
				return e.toString();
			} finally {
				// The stream is closed and the connection dropped on every exit path.
				try {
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
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// if we get here, length is known, now set indeterminate to false
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// server delete failed; keep the record id locally
				MarketManagerUtils.saveDeletedRecordIds(mContext, selectedGuid);
				deleteRecord(receiptNo, "");
				Toast.makeText(context, "Record deleted", Toast.LENGTH_SHORT).show();
			}
			else
			{
				deleteRecord(receiptNo, "");
				Toast.makeText(context, "Record deleted", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Called by the batch delete. selectedGuid goes in as receiptNo with type "all", so
	 * deleteRecord looks the row up and deletes it by guid.
	 */
	@Override
	public void NotifyRecordDelete(List records) {
		mProgressDialog.dismiss();
		deleteRecord(selectedGuid, "all");
		Toast.makeText(mContext, "Record deleted", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Background server call with two modes chosen by argument count. One guid posts a status
	 * update, and two dates fetch converted status for nonConvertedGuids. onPostExecute marks
	 * converted rows and restores touch.
	 */
	private class FetchData extends AsyncTask<String, String, JSONObject> {

		private WeakReference<DisplayDataCheckOption> activity;
		
		public FetchData(DisplayDataCheckOption activity)
		{
			// creates weak reference to the activity
			this.activity = new WeakReference<>(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... aurl) {
			super.onProgressUpdate(aurl);
		}

		@Override
		protected JSONObject doInBackground(String... aurl) {

			JSONObject jsonResponse = null;
			
			if(aurl.length == 1) //update status
			{
				String strGuid = aurl[0];
				JSONObject jsonData = new JSONObject();

				try {
					// The guid goes under the "UserID" key of the update payload, and JSON errors
					// here are ignored.
					jsonData.put("UserID", strGuid);
				} catch (JSONException e1) {
				}
				
				try {
					StringEntity entity = new StringEntity(jsonData.toString(), "UTF-8");
					entity.setContentType("application/json; charset=UTF-8");
					// If the request throws, a fallback object with Status "false" and a message
					// is returned, and onPostExecute shows that message.
					jsonResponse = jsonParser.makeHttpRequest(URL_AUCTION, "POST", entity, false);					
					
				} catch (Exception e) {
					jsonResponse = new JSONObject();
					try {
						jsonResponse.put("Status", "false");
						jsonResponse.put("Message", "Failed to update Auction record status.");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			else
			{
				// The payload carries the user id, the date range in argument order, and the guids
				// of the non-converted rows.
				String userId = MarketManagerUtils.UserId;
	        	String dateTo = aurl[1];
	        	String dateFrom = aurl[0];
	        	
	        	JSONObject jsonData = new JSONObject();
	        	JSONObject jsonDate = new JSONObject();
	    		
	    		try {
					jsonData.put("UserID", userId);
					jsonData.put("FromDate", dateFrom);
	    			jsonData.put("ToDate", dateTo);
					
					JSONArray jsonGuid = new JSONArray();
					
					for(String key : nonConvertedGuids.keySet())
					{
						jsonGuid.put(key);
					}
					
					jsonData.put("Guids", jsonGuid);
					
				} catch (JSONException e1) {
				}
	    		
	    		try {
	    			StringEntity entity = new StringEntity(jsonData.toString(), "UTF-8");
		    		entity.setContentType("application/json; charset=UTF-8");
					
					jsonResponse = jsonParser.makeHttpRequest(URL, "POST", entity, false);	
					
				} catch (Exception e) {
					jsonResponse = new JSONObject();
					try {
						jsonResponse.put("Status", "false");
						jsonResponse.put("Message", "Fetching report failed. Please try again.");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			
			return jsonResponse;
		}

		@Override
		protected void onPostExecute(JSONObject result) {		
			super.onPostExecute(result);
			
			try {
				if(result != null)
				{
					// Status "false" shows the server or fallback message, and any other status
					// reads Data as a JSON array string. A response without these keys throws
					// JSONException, which the catch below handles by restoring touch.
					String status = result.getString("Status");
					
					if(status.equals("false"))
					{
						String strErrorMsg = result.getString("Message");
						Toast.makeText(getApplicationContext(), strErrorMsg, Toast.LENGTH_LONG).show();
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					}
					else
					{
						String responseArrData = result.getString("Data");
						
						if(!responseArrData.equals(""))
						{
							// Each element is read as a one-key object of guid to status, and only
							// its first key is used. For example, {"abc": true} stores "abc" with
							// "true".
							JSONArray arrResponse = new JSONArray(responseArrData);
							
							convertedGuids = new LinkedHashMap<Integer, String>();
							
							for (int i = 0; i < arrResponse.length(); i++) {
				        		JSONObject objIndex = (JSONObject) arrResponse.get(i); //each object is guid
				        		String strGuid = objIndex.keys().next();
				        		
				        		list.put(strGuid, objIndex.get(strGuid).toString());
				        	}
							
							// Maps server guids back to list positions: a non-converted guid whose
							// stored value is "true" marks its row "yes".
							for(String key : nonConvertedGuids.keySet())
							{
								Integer recNo = nonConvertedGuids.get(key);
								
								if(list.containsKey(key)) {
									if(list.get(key).equals("true"))
										convertedGuids.put(recNo, "yes");
								}
							}
							
							// Repaints rows already on screen, while off-screen rows get the
							// drawable from the adapter's getView when they are bound.
							if(convertedGuids.size() > 0)
							{
								for (int i = 0; i < listView.getAdapter().getCount(); i++) {									
									
									View row = getViewByPosition(i);
									
									if(convertedGuids.containsKey(i))
									{
										row.setBackgroundResource(R.drawable.converted);
									}
								}
							}
						}
						
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Error fetching report", Toast.LENGTH_LONG).show();
					
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}				
			} catch (JSONException e) {
				e.printStackTrace();
				
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
			
			// The wait label is hidden on every path, including errors.
			plsWait.setVisibility(View.GONE);
		}
	}
}
