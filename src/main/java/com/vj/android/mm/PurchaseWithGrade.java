/*
 * Runs the purchase-with-grade entry screen. A numeric keypad edits whichever field
 * currentCalcTextView points at: rate, bags, loose weight, kg per bag or quintals. Each digit
 * recomputes quintals as bags times kg per bag over 100, plus loose kg over 100. Intent extras
 * decide whether the screen starts a new entry or edits or converts a stored one. In farmer
 * multi-entry mode each weighing is a row in a table whose header sits at index 0. Submitting
 * validates, confirms, checks for duplicates, writes MM_TABLE, advances the shared receipt counter
 * and may print on a background thread.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.vj.android.mm.MarketManagerUtils.StatusType;
import com.zcs.sdk.DriverManager;
import com.zcs.sdk.Printer;
import com.zcs.sdk.print.PrnStrFormat;
import com.zcs.sdk.print.PrnTextFont;
import com.zcs.sdk.print.PrnTextStyle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity for one purchase-with-grade entry. It implements DeleteRecordListener so the web delete
 * task, started after a multi-entry record is edited, can call back into it.
 */
public class PurchaseWithGrade extends Activity implements DeleteRecordListener {

	/**
	 * Column values for the next insert or update into MM_TABLE. The same instance serves every
	 * submit, so a key put for one record stays in it until a later put overwrites it. The
	 * duplicate check and insertRec read it after the confirm dialog closes.
	 */
	final ContentValues initialValues=new ContentValues();
	private static final boolean DEBUG = false;
	private static final String TAG = "MM";
	private static final String PREFS_NAME = "MarketManagerPrefsFile";
	private static final String SHARE_TABLE = "MM_TABLE";
	private static final String SHARE_BROKERAGE_TABLE = "MM_BROKERAGE_TABLE";
	/**
	 * These are static, so every instance in the process shares them. calculateQuintal,
	 * handleNumber and the submit methods overwrite them from the views, and the receipt printers
	 * read them later from their own threads.
	 */
	private static double totalQuintal = 0.0, bagLoseWeight, bagQuantity, bagRate, bagDecimalWeight;
	/**
	 * Kilograms per bag as an int. It is parsed from wtperkgValue when manual goods weight is on
	 * and from the bagWeight string otherwise, so a non-integer text there makes Integer.parseInt
	 * throw.
	 */
	private int bagWeightPerKg;
	private TextView goodsNameTextView, bagQuantityTextView, bagWeightTextview, bagRateTextView,gradeTextView, totalQuintalTextView, brokerNameTextView, bagLooseWeightTextView, bagDecimalTextview, wtperkgLabel,wtperkgValue,bagsWtKg;
	/**
	 * Running totals that each successful submitRecord adds to. They are static and only ever
	 * added to here, so they grow across submissions for the life of the process.
	 */
	private static double purchaseTotalAmount = 0.0, purchaseTotalLoseWeight = 0.0, purchaseTotalBags = 0.0;
	/**
	 * Strings read from the launching intent. In edit mode gradeList, rateList, looseWtList and
	 * multipleEntryRecordIdList are comma-joined lists with one item per table row, all in the
	 * same order.
	 */
	private String currentDate, gradeList, rateList, looseWtList,multipleEntryRecordIdList,bagWeight,mobileNum,manualGoodsWeight;
	/**
	 * recordTime and recordDate, together with firm, goods, seller and transaction type, locate
	 * the stored row when it is updated by columns rather than by Guid.
	 */
	private String isRecordConverted,isMultiEntryRecord,bagRateValue,bagQuantityValue,loseWeightValue,totalQuintalValue,goodsNameValue,goodsName,recordTime;
	/**
	 * rowNo numbers the table rows and only grows, so a deleted row's number is not reused.
	 */
	int rowNo=1,tag=0;
	/**
	 * Receipt number for the next record. onResume sets it from the database value plus one; the
	 * insert paths advance it after each record and save it with StatusType.COUNTER.
	 */
	private static int receiptCounterValue = 1;
	/**
	 * Count shown after the goods name as "(R : n)". It is refreshed from
	 * MarketManagerUtils.totalReceiptCounter after each insert or goods change.
	 */
	private String totalReceipt;
	/**
	 * Opened in onCreate and closed by onBackPressed, by an edit update and by insertRec. Code
	 * that may run after a close checks isOpen before reusing it.
	 */
	private SQLiteDatabase database;
	private SQLiteQueryBuilder builder;
	
	private Button addEntry;
	private RadioGroup gradeRadioGroup, brokerageRadioGroup;
	private RadioButton radioButton, brokerage1RadioButton, brokerage2RadioButton, brokerage3RadioButton, brokerage4RadioButton, brokerage5RadioButton, brokerage6RadioButton;
	private EditText brokerForFarmer;
	private TextView  farmerView = null, brokerageText = null;
	/**
	 * grade and brokerage stay null until chosen or loaded. submitRecord and Add Entry refuse to
	 * save with a null grade. A null brokerage blocks saving when dynamic or manual brokerage is
	 * on.
	 */
	private String grade, brokerage, firmSelectionData, recordDate, selectedBroker, placeName, purchaseSettingType;
	private String farmersBroker,guid;
	/**
	 * True when the caller opened the screen for a broker rather than a farmer. The farmer-only
	 * features (multi-entry table, broker for farmer, farmer hint) all require it to be false.
	 */
	private boolean brokerViewSelected;
	private LinearLayout layout2, layout10;
	private EditText editSearch, place,mobileNo;
	/**
	 * dialogDisplayed stops a second loose-weight warning from stacking while one is open.
	 * quantityLooseWtTexViewClickedFirst records that bag or loose-weight entry has started, which
	 * keeps quintal entry from starting.
	 */
	private boolean dialogDisplayed, quantityLooseWtTexViewClickedFirst;
	private Button submit, btnVoiceSearch, btnBroker,btnVoiceSearchPlace,submitAndClose,btnRefresh;
	/**
	 * Static request code set by the pressed voice button: 0 for the name search, 1 for the place.
	 * onActivityResult gets it back to tell which box to fill.
	 */
	private static int SPEECH_REQUEST_CODE;
	private Context mContext = null;
	/**
	 * Points at the rate, bag, loose weight, quintal or kg-per-bag view. The keypad, the delete
	 * button and the digit keys all edit whichever view it holds.
	 */
	private TextView currentCalcTextView = null;
	private Button btnDot = null, btnZero = null, btnOne = null, btnTwo = null,
			btnThree = null, btnFour = null, btnFive = null, btnSix = null,
			btnSeven = null, btnEight = null, btnNine = null, enterButton = null;
	private ImageButton btnCheck,btnDel = null;
	private Button farmerButton = null;
	/**
	 * When true, the next digit replaces the field text instead of being appended, and the flag is
	 * cleared.
	 */
	private boolean readyToClear = false;
	/**
	 * Set once the quintal field takes a digit. From then on, bag, loose weight and decimal taps
	 * are ignored and Enter no longer moves currentCalcTextView, until the refresh button clears
	 * the flag.
	 */
	private boolean quintalClickedFirst;
	/**
	 * Keeps a double tap from starting the farmer list twice. It is cleared when that list's
	 * result comes back with request code 11.
	 */
	private boolean isWindowOpened;
	/**
	 * Counts taps on the goods header. In a farmer purchase the goods dialog opens on every second
	 * tap.
	 */
	private int tapGoods;
	/**
	 * Names of sellers submitted on this screen, kept without repeats. setReturnData sends them
	 * back to the caller.
	 */
	List<String> brokers = new ArrayList<String>();
	/**
	 * True when an auction record is being converted into a purchase. The rate may then be locked,
	 * and submitting inserts a new purchase row instead of updating.
	 */
	private boolean convertToPurchase;
	boolean confirm = false;
	boolean isEdit;
	boolean isLink = false;
	KeyEvent e;
	HorizontalScrollView hsv;
	public static final String ENTRY_TAG = "entries";
	/**
	 * Tag values for the entry views. Enter commits currentCalcTextView into whichever view is
	 * tagged SELECTED; the radio groups carry the same tags.
	 */
	private static final String SELECTED = "selected";
	private static final String UNSELECTED = "unselected";
	/**
	 * Guids of table rows the user deleted. After an edit they are passed to
	 * DeleteWebRecords.PostData.
	 */
	List<String> deletedGuids;
	
	/**
	 * Builds the screen from the intent extras. isEdit decides two things: whether the fields come
	 * from the stored record or from the caller's firm, goods and broker choice, and which entry
	 * field starts selected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MarketManagerUtils.welcomeMsgShown = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_grade);
		Bundle extras;
		mContext = getApplicationContext();

		// The database handle comes from MarketManagerUtils and is passed to its receipt counter
		// and brokerage lookups below.
		database = MarketManagerUtils.getDB(mContext);
		builder  = new SQLiteQueryBuilder();
		builder.setTables(SHARE_TABLE);
		
		Intent in=getIntent();
		extras = in.getExtras();
		isEdit=extras.getBoolean("editmode");
		
		// intialization must run before initControls. It sets currentCalcTextView to the rate
		// view, and initControls attaches the hardware key listener to that view. Both run before
		// the extras below are read, so fields such as brokerViewSelected and convertToPurchase
		// still hold their defaults inside them.
		intialization();
		initControls();
		// Each numbered variable calls getExtras again, but all of them read the same launching
		// intent's extras, so any of them finds any key.
		Bundle extras1 = getIntent().getExtras();
		Bundle extras2 = getIntent().getExtras();
		Bundle extras3 = getIntent().getExtras();
		Bundle extras4 = getIntent().getExtras();
		Bundle extras5 = getIntent().getExtras();
		Bundle extras6 = getIntent().getExtras();
		Bundle extras7 = getIntent().getExtras();
		Bundle extras8 = getIntent().getExtras();
		Bundle extras9 = getIntent().getExtras();
		Bundle extras10 = getIntent().getExtras();
		Bundle extras11 = getIntent().getExtras();
		Bundle extras12 = getIntent().getExtras();
		Bundle extras13 = getIntent().getExtras();
		Bundle extras14 = getIntent().getExtras();
		Bundle extras15 = getIntent().getExtras();
		Bundle extras16 = getIntent().getExtras();
		Bundle extras17 = getIntent().getExtras();
		Bundle extras18 = getIntent().getExtras();
		Bundle extras19=getIntent().getExtras();
		Bundle extras20=getIntent().getExtras();
		Bundle extras21=getIntent().getExtras();
		Bundle extras22=getIntent().getExtras();
		Bundle extras23=getIntent().getExtras();
		Bundle extras24=getIntent().getExtras();
		gradeTextView.setText(MarketManagerUtils.GradeLabel+" :");
		// Starts empty for each screen; deleting a table row adds that row's Guid to it.
		deletedGuids=new ArrayList<String>();
		// Edit mode fills every field from the record chosen in the list screen. Most keys start
		// with fromdDD, fromDD or fromMM.
		if (isEdit) {
			recordTime = getIntent().getExtras().getString("fromDDTime");
			recordDate = getIntent().getExtras().getString("fromDDDate");
			selectedBroker = extras.getString("fromdDDBrokerName");
			brokerViewSelected = extras22.getBoolean("brokerViewSelected");
			farmersBroker = extras23.getString("brokerForFarmer");
			placeName = extras1.getString("fromdDDPlaceName");
			mobileNum = extras2.getString("fromdDDMobileNum");
			purchaseSettingType = extras3.getString("fromdDDPurchaseType");
			firmSelectionData = extras4.getString("fromdDDFirmName");
			goodsName = extras5.getString("fromdDDGoodsName");
			guid=extras21.getString("fromMMGuid");
			goodsNameValue = extras7.getString("fromdDDGoodName");
			bagQuantityValue = extras12.getString("fromdDDQuantity");
			bagRateValue = extras13.getString("fromdDDRate");
			bagWeight = extras6.getString("fromdDDBagWeight");
			loseWeightValue = extras14.getString("fromDDLooseWeight");
			totalQuintalValue = extras15.getString("fromDDTotalQuintal");
			grade = extras16.getString("fromdDDGrade");
			brokerage = extras18.getString("fromBrokerage");
			
			bagQuantityTextView.setText(bagQuantityValue);
			bagRateTextView.setText(bagRateValue);
			bagLooseWeightTextView.setText(loseWeightValue);
			totalQuintalTextView.setText(totalQuintalValue);
			isRecordConverted = extras19.getString("isConvertedBundle");
			isMultiEntryRecord=extras20.getString("isMultiEntryRecordBundle");
			rateList = extras8.getString("rateListBundle");
			gradeList = extras8.getString("gradeListBundle");
			looseWtList = extras8.getString("looseWtListBundle");
			multipleEntryRecordIdList = extras11.getString("multipleEntryRecordIdListBundle");
			manualGoodsWeight=extras24.getString("manualGoodsWeight");
			// The farmer is kept in the static MarketManagerUtils.selectedFarmer, which the farmer
			// list screen also writes. Null becomes an empty string because submitRecord calls
			// equals on it.
			MarketManagerUtils.selectedFarmer=extras17.getString("fromMMSelectedFarmer");
			convertToPurchase=getIntent().getExtras().getBoolean("converToPurchase");
			if(MarketManagerUtils.selectedFarmer==null){
				MarketManagerUtils.selectedFarmer="";
			}
			// Checks the grade radio whose label equals the stored grade and scrolls the strip to
			// it. When no label matches, this loop checks nothing.
			int count = gradeRadioGroup.getChildCount();
			final int len = count;
			for (int i=0; i<len; i++) {
				final RadioButton rd = (RadioButton) gradeRadioGroup.getChildAt(i);
				if (rd.getText().equals(grade)) {
					gradeRadioGroup.check(rd.getId());
					focusOnView(rd);
				}
			}
			// Brokerage radios are matched by exact label text, so the stored brokerage string
			// must equal a label character for character; "0.5" would not match "0.50".
			count = brokerageRadioGroup.getChildCount();
			for (int i=0; i<count; i++) {
				final RadioButton rd = (RadioButton) brokerageRadioGroup.getChildAt(i);
				if (rd.getText().equals(brokerage)) {
					brokerageRadioGroup.check(rd.getId());
				}
			}

			// Every field starts unselected; the branch below then selects the one Enter should
			// commit first.
			bagRateTextView.setTag(UNSELECTED);
			bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
			bagQuantityTextView.setTag(UNSELECTED);
			bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
			bagLooseWeightTextView.setTag(UNSELECTED);
			bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
			gradeRadioGroup.setTag(UNSELECTED);
			brokerageRadioGroup.setTag(UNSELECTED);
			farmerView.setText(MarketManagerUtils.selectedFarmer);
			// The rate cannot change in two cases when converted rates are not editable: an
			// auction being converted, or a record already converted. Entry then starts on the bag
			// quantity instead of the rate.
			if(!MarketManagerUtils.IsConvertedRateEditable &&
					((convertToPurchase && purchaseSettingType.equals("Auction w Grade")) || (isRecordConverted!=null && isRecordConverted.equals("yes")))){

				currentCalcTextView = bagQuantityTextView;
				bagQuantityTextView.setTag(SELECTED);
				bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
				bagRateTextView.setTag(UNSELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
			} else {
				currentCalcTextView = bagRateTextView;
				bagRateTextView.setTag(SELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
				bagQuantityTextView.setTag(UNSELECTED);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
			}
			
		} else {
			// New entry: the previous farmer choice is cleared, and seller, firm and goods come
			// from the main screen under fromMM keys.
			MarketManagerUtils.selectedFarmer="";
			selectedBroker = extras.getString("fromMMBroker");
			brokerViewSelected = extras22.getBoolean("brokerViewSelected");
			purchaseSettingType = extras3.getString("fromMMPurchaseSetting");
			firmSelectionData = extras4.getString("fromMMFirmName");
			goodsName = extras5.getString("fromMMGoodsName");
			bagWeight = extras6.getString("fromMMGoodsWeight");
			goodsNameValue = extras7.getString("fromMMGoodsNameValue");
			// With dynamic brokerage, the default is looked up in MM_BROKERAGE_TABLE by
			// transaction type, firm and broker. Otherwise it is "0.0", which confirmRecordMesage
			// treats as no brokerage.
			if(MarketManagerUtils.IsDynamicBrokerageApplied){
				brokerage = MarketManagerUtils.getDynamicBrokerage(purchaseSettingType, SHARE_BROKERAGE_TABLE, database, firmSelectionData, selectedBroker, mContext);
			} else {
				brokerage="0.0";
			}
			// The last saved grade, written after each submit, is preselected so repeated entries
			// keep the same grade.
			grade =MarketManagerUtils.getGradeLabelPreference(getApplicationContext());
			int count = gradeRadioGroup.getChildCount();
			final int len = count;
			for (int i=0; i<len; i++) {
				final RadioButton rd = (RadioButton) gradeRadioGroup.getChildAt(i);
				if (rd.getText().equals(grade)) {
					gradeRadioGroup.check(rd.getId());
					focusOnView(rd);
				}
			}
			count = brokerageRadioGroup.getChildCount();
			for (int i=0; i<count; i++) {
				final RadioButton rd = (RadioButton) brokerageRadioGroup.getChildAt(i);
				if (rd.getText().equals(brokerage)) {
					brokerageRadioGroup.check(rd.getId());
				}
			}
			bagRateTextView.setTag(SELECTED);
			bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
		}

		// Farmer multi-entry mode turns each weighing into a table row. The single bag count and
		// per-bag weight views are hidden and Add Entry shows. addHeaders clears the table and
		// puts the header at index 0, which every row loop relies on by starting at 1.
		if(MarketManagerUtils.isPurchaseFromFarmer && MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed  && !brokerViewSelected){
			TableLayout tl=(TableLayout)findViewById(R.id.tableEntryDetails);
			tl.setVisibility(View.VISIBLE);

			addHeaders();

			addEntry.setVisibility(View.VISIBLE);
			bagQuantityTextView.setVisibility(View.GONE);
			((TextView)findViewById(R.id.bagweight)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.bagstxtview)).setVisibility(View.GONE);
		}
		// Rebuilds the stored rows from four comma-joined lists indexed by row. Each row goes in
		// at index 1, under the header, and the loop runs from the last item down. With three
		// items, item 2 goes in as #1, item 1 as #2 above it, then item 0 as #3 at the top, the
		// order addData gives new rows.
		if(isEdit && MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed  && MarketManagerUtils.isPurchaseFromFarmer  && !brokerViewSelected){
			TableLayout tl=(TableLayout)findViewById(R.id.tableEntryDetails);
			int rowcount=rateList.split(",").length;
			String rates[]=rateList.split(",");
			String grades[]=(gradeList.split(","));
			String looseWeights[]=(looseWtList.split(","));
			String arr[]=multipleEntryRecordIdList.split(",");
			for (int i = rowcount-1; i >=0 ; i--) {
				// A row index missing from any of the lists throws inside the try, so that row is
				// skipped and the others still load.
				try {
					String s=arr[i];
					TableRow row=new TableRow(this);
					row.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
					row.addView(getTextView(1, String.valueOf(rowNo++), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.button_color), 0.05f));
					row.addView(getEditText(1, rates[i], Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.button_color), 0.3f));
					row.addView(getEditText(2, looseWeights[i], Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.button_color), 0.3f));
					row.addView(getGradeSpinner(3, grades[i], Color.WHITE, Typeface.NORMAL,ContextCompat.getColor(this,R.color.button_color), 0.25f));
					row.addView(getImageView(4, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.button_color), 0.1f,s));
					// The row tag holds the entry id. The delete icon carries the same id, and
					// insertMultipleRecords saves all tags as modelMultipleEntriesId.
					row.setTag(s);
					tl.addView(row, 1, MarketManagerUtils.getTblLayoutParams());
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			// rates[0], the top row, becomes the current rate, the same rate insertMultipleRecords
			// stores for the whole record.
			bagRate=Double.parseDouble(rates[0]);
			bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
		}

		if (!isEdit) {
			// A broker passed from the main screen is shown as fixed text in place of the search
			// box. When a new broker is being added, the searched text is copied into the box
			// instead.
			if (selectedBroker!=null && !MarketManagerUtils.AddNewBroker) {
				brokerNameTextView.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
			} 
			if(MarketManagerUtils.AddNewBroker){
				final Bundle extrass = getIntent().getExtras();
				String a = extrass.getString("searchedText");
				editSearch.setText(a);
				brokerNameTextView.setVisibility(View.GONE);
			}
		} 
		if(MarketManagerUtils.isPurchaseFromFarmer && !brokerViewSelected){
			editSearch.setHint("Farmer Name");
		} else {
			editSearch.setHint("Broker Name");
		}
		// The stored broker for the farmer is an id, so the firm's name-to-id map is scanned for
		// the entry whose id matches and its name is shown. With no match the box is set to an
		// empty string.
		if(MarketManagerUtils.isPurchaseFromFarmer && MarketManagerUtils.isBrokerForFarmerOptionOn  && !brokerViewSelected){
			layout10.setVisibility(View.VISIBLE);
			if(isEdit && farmersBroker!=null){
				Iterator<Map.Entry<String, String>> it = MarketManagerUtils.mFirmBrokerNameIdListMap.get(firmSelectionData).entrySet().iterator();
				String brokerName="";
				while (it.hasNext()) {
					Map.Entry<String, String> brokerpair = it.next();
					if(brokerpair.getValue().equals(farmersBroker)){
						brokerName=brokerpair.getKey();
						break;
					}
				}
				brokerForFarmer.setText(brokerName);
			}
		}

		// The header shows the goods with the receipt count for this transaction type, firm and
		// goods, for example "X (R : 12)".
		totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType,SHARE_TABLE, database,firmSelectionData, goodsName);
		goodsNameTextView.setText(goodsNameValue +" (R : "+ totalReceipt+")");
		
		// With manual goods weight, the per-bag weight becomes an editable field. New entries
		// start from the saved preference, a conversion starts from the auction record's bag
		// weight, and other edits from the stored manualGoodsWeight. Otherwise the fixed weight is
		// printed next to the bag count.
		if(MarketManagerUtils.ManualGoodsWeightEntrySettings){
			bagWeightTextview.setText(" x ");
			wtperkgValue.setVisibility(View.VISIBLE);
			wtperkgLabel.setVisibility(View.VISIBLE);
			if(!isEdit){
				wtperkgValue.setText(String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext)));
			} else {
				if(convertToPurchase){
					wtperkgValue.setText(bagWeight);
				} else {
					wtperkgValue.setText(manualGoodsWeight);
				}
			}
		} else {
			bagWeightTextview.setText(" x" + bagWeight + " Wt/kg");
		}
		
		brokerNameTextView.setText(selectedBroker);
	}
	/**
	 * Posts the scroll so it runs after layout. Before layout getLeft is still 0, and the strip
	 * would not move to the checked grade.
	 */
	private final void focusOnView(final RadioButton rd){
		hsv.post(new Runnable() {
			public void run() {
				hsv.scrollTo(rd.getLeft(), 0);
			}
		});
	}
	/**
	 * Sets brokerage to the firm's stored value for the selected broker. Each map level is checked
	 * first, so a missing firm or broker leaves brokerage unchanged.
	 */
	private void getDefaultBrokerageVal(){
		if((MarketManagerUtils.mFirmBrokerNameBrokerageListMap!=null) &&
				(MarketManagerUtils.mFirmBrokerNameBrokerageListMap.containsKey(firmSelectionData))&&
					(MarketManagerUtils.mFirmBrokerNameBrokerageListMap.get(firmSelectionData)!=null)&&
						(MarketManagerUtils.mFirmBrokerNameBrokerageListMap.get(firmSelectionData).containsKey(selectedBroker))){
			brokerage=MarketManagerUtils.mFirmBrokerNameBrokerageListMap.get(firmSelectionData).get(selectedBroker);
		}
	}
	/**
	 * Looks up the views and wires their listeners. isEdit is already known here, but values read
	 * later in onCreate, such as brokerViewSelected, convertToPurchase and isRecordConverted,
	 * still hold their defaults.
	 */
	private void intialization(){
		goodsNameTextView = (TextView) findViewById(R.id.goodsHeader);
		goodsNameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(MarketManagerUtils.isPurchaseFromFarmer) {
					// The first tap only counts; the second opens the goods dialog and resets the
					// count. Taps 1, 2, 3, 4 open it on 2 and on 4.
					if(tapGoods==1) {
						tapGoods=0;
						createGoodsDialog();
					} else {
						tapGoods++;
					}
				}
			}
		});
		brokerForFarmer=(EditText)findViewById(R.id.BrokerForFarmer);
		addEntry=(Button) findViewById(R.id.addRecord);
		brokerNameTextView = (TextView) findViewById(R.id.brokerName);
		bagQuantityTextView = (TextView) findViewById(R.id.bag_qty);
		bagWeightTextview = (TextView) findViewById(R.id.bagweight);
		wtperkgLabel=(TextView) findViewById(R.id.wtperkgLabel);
		wtperkgValue=(TextView) findViewById(R.id.wtperkgValue);
		bagRateTextView = (TextView) findViewById(R.id.editBagRate);
		bagLooseWeightTextView = (TextView) findViewById(R.id.weightTxtView);
		bagDecimalTextview = (TextView) findViewById(R.id.weightDecimalTextView);
		totalQuintalTextView = (TextView) findViewById(R.id.qTotal);
		gradeTextView = (TextView)findViewById(R.id.gradetxt);
		hsv=(HorizontalScrollView)findViewById(R.id.hsv);
		enterButton = (Button) findViewById(R.id.btnenterId);
		farmerButton = (Button) findViewById(R.id.farmerbtn);
		btnCheck=(ImageButton)findViewById(R.id.btnCheck);
		// The today's-records button is shown only for farmer purchases.
		if(MarketManagerUtils.isPurchaseFromFarmer && !brokerViewSelected){
			btnCheck.setVisibility(View.VISIBLE);
		}

		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRecordsDialog();
			}
		});

		farmerView = (TextView) findViewById(R.id.farmer);
		brokerageText = (TextView) findViewById(R.id.brokeragetxt);
		submit = (Button) findViewById(R.id.submitbtn);
		submitAndClose = (Button) findViewById(R.id.submitAndClose);
		// Editing shows a single Submit button that saves and leaves. submitAndClose decides from
		// isEdit or its own label whether to close.
		if(isEdit){
			submit.setVisibility(View.GONE);
			submitAndClose.setText("Submit");
		}
		
		
		gradeRadioGroup = (RadioGroup)findViewById(R.id.gradeRadioGroup);
		brokerageRadioGroup = (RadioGroup)findViewById(R.id.brokerageRadioGroup);
		layout2=(LinearLayout) findViewById(R.id.layout2);
		layout10=(LinearLayout) findViewById(R.id.layout10);
		btnRefresh=(Button)findViewById(R.id.btnRefresh);
		// The refresh button appears only when quintal entry is enabled, since it is the way out
		// of quintal-first entry.
		if(MarketManagerUtils.enablequintalentry) {
			btnRefresh.setVisibility(View.VISIBLE);
		}

		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears both entry-mode flags and zeroes bags, loose weight and quintal. Either
				// bag entry or quintal entry can then start again from the rate field.
				quantityLooseWtTexViewClickedFirst=false;
				quintalClickedFirst=false;
				bagQuantityTextView.setText("0");
				bagLooseWeightTextView.setText("0");
				totalQuintalTextView.setText("0");
				bagQuantityTextView.setTag(UNSELECTED);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				bagLooseWeightTextView.setTag(UNSELECTED);
				bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
				totalQuintalTextView.setTag(UNSELECTED);
				totalQuintalTextView.setBackgroundResource(R.drawable.textview_shape);
				bagDecimalTextview.setTag(UNSELECTED);
				bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
				currentCalcTextView = bagRateTextView;
				bagRateTextView.setTag(SELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
			}
		});
		
		btnBroker = (Button) findViewById(R.id.btnBroker);
		btnBroker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createBrokersDialog();
			}
		});
		
		btnVoiceSearch = (Button) findViewById(R.id.btnVoiceSearch);
		btnVoiceSearchPlace=(Button) findViewById(R.id.btnVoiceSearchPlace);

		editSearch = (EditText) findViewById(R.id.editSearch);
		editSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				// Each edit of the name box replaces the seller name with the upper-cased text, so
				// typing "abc" stores "ABC".
				selectedBroker = arg0.toString().toUpperCase();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// Losing focus hides the keyboard; dispatchTouchEvent removes focus when the user taps
		// outside the box.
		editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					hideKeyboard(v);
				}

			}
		});
		
		place = (EditText) findViewById(R.id.place);
		place.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				// The place is stored upper-cased on every change, as the name box does.
				placeName = arg0.toString().toUpperCase();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		place.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					hideKeyboard(v);
				}

			}
		});


		mobileNo = (EditText) findViewById(R.id.mobileNo);
		mobileNo.setInputType(InputType.TYPE_CLASS_NUMBER);
		mobileNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
									  int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
									  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The mobile number is copied as typed after each change.
				mobileNum = arg0.toString();
			}
		});
		mobileNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					hideKeyboard(v);
				}

			}
		});
		
		// Manual broker entry on a new record shows the search box and hides the fixed broker
		// name; otherwise the caller's name is shown. The hint says farmer or broker by purchase
		// type, and onCreate sets it again once brokerViewSelected is known.
		if (MarketManagerUtils.ManualBrokerEntrySettings && !isEdit) {
			layout2.setVisibility(View.VISIBLE);
			brokerNameTextView.setVisibility(View.GONE);
			if(MarketManagerUtils.isPurchaseFromFarmer){
				editSearch.setHint("Farmer Name");
			} else {
				editSearch.setHint("Broker Name");
			}
		} else {
			brokerNameTextView.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
		}

		// Brokerage choices stay hidden unless dynamic brokerage is on. Then the first five
		// entries of DynamicBrokerageList label the five radio buttons, so the list must hold at
		// least five entries. An entry containing "-" leaves its button as the layout made it.
		brokerageText.setVisibility(View.GONE);
		brokerageRadioGroup.setVisibility(View.GONE);
		if (MarketManagerUtils.IsDynamicBrokerageApplied) {
			brokerageText.setVisibility(View.VISIBLE);
			brokerageRadioGroup.setVisibility(View.VISIBLE);

			String brkrage1 = MarketManagerUtils.DynamicBrokerageList.get(0);
			if (!brkrage1.contains("-")) {
				brokerage1RadioButton = (RadioButton) findViewById(R.id.brokerage1);
				brokerage1RadioButton.setText(brkrage1);
				brokerage1RadioButton.setVisibility(View.VISIBLE);
			}
			String brkrage2 = MarketManagerUtils.DynamicBrokerageList.get(1);
			if (!brkrage2.contains("-")) {
				brokerage2RadioButton = (RadioButton) findViewById(R.id.brokerage2);
				brokerage2RadioButton.setText(brkrage2);
				brokerage2RadioButton.setVisibility(View.VISIBLE);
			}
			String brkrage3 = MarketManagerUtils.DynamicBrokerageList.get(2);
			if (!brkrage3.contains("-")) {
				brokerage3RadioButton = (RadioButton) findViewById(R.id.brokerage3);
				brokerage3RadioButton.setText(brkrage3);
				brokerage3RadioButton.setVisibility(View.VISIBLE);
			}
			String brkrage4 = MarketManagerUtils.DynamicBrokerageList.get(3);
			if (!brkrage4.contains("-")) {
				brokerage4RadioButton = (RadioButton) findViewById(R.id.brokerage4);
				brokerage4RadioButton.setText(brkrage4);
				brokerage4RadioButton.setVisibility(View.VISIBLE);
			}
			String brkrage5 = MarketManagerUtils.DynamicBrokerageList.get(4);
			if (!brkrage5.contains("-")) {
				brokerage5RadioButton = (RadioButton) findViewById(R.id.brokerage5);
				brokerage5RadioButton.setText(brkrage5);
				brokerage5RadioButton.setVisibility(View.VISIBLE);
			}
		} else {
			brokerageText.setVisibility(View.GONE);
			brokerageRadioGroup.setVisibility(View.GONE);
		}
		
		// Disables the rate field for converted records when converted rates are not editable. The
		// click and keypad handlers repeat the same test.
		if(!MarketManagerUtils.IsConvertedRateEditable &&
				((convertToPurchase && purchaseSettingType.equals("Auction w Grade")) || (isRecordConverted!=null && isRecordConverted.equals("yes")))){
			bagRateTextView.setEnabled(false);
		}
		// Default selection: the rate field first, with every other field unselected.
		bagLooseWeightTextView.setTag(UNSELECTED);
		bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
		gradeRadioGroup.setTag(UNSELECTED);
		brokerageRadioGroup.setTag(UNSELECTED);
		currentCalcTextView = bagRateTextView;
		bagRateTextView.setTag(SELECTED);
		bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
		bagQuantityTextView.setTag(UNSELECTED);
		bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);

		// The farmer picker button and name show only when farmer settings apply; submitRecord
		// then requires a farmer to be chosen.
		if (MarketManagerUtils.isFarmerSettingsApplied) {
			farmerButton.setVisibility(View.VISIBLE);
			farmerView.setVisibility(View.VISIBLE);
		} else {
			farmerButton.setVisibility(View.GONE);
			farmerView.setVisibility(View.GONE);
		}
		
		btn_OnClickListner();
		
		// A touch on the background hides the soft keyboard and consumes the event; any failure
		// there is ignored.
		final View content = findViewById(R.id.purchaseRelLayout);
		content.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				try {
					MarketManagerUtils.hideSoftKeyboard(PurchaseWithGrade.this);
				} catch (Exception e) {

				}
				return true;
			}
		});
	}

	/**
	 * Hides the keyboard for the window that holds the view. Any error from the input method
	 * service is swallowed.
	 */
	public void hideKeyboard(View view) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) PurchaseWithGrade.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * On each touch down, a focused EditText loses focus when the touch falls outside its visible
	 * screen rectangle, and its focus listener then hides the keyboard. The event is passed on in
	 * every case.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if ( v instanceof EditText) {
				Rect outRect = new Rect();
				v.getGlobalVisibleRect(outRect);
				if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
					v.clearFocus();
				}
			}
		}
		return super.dispatchTouchEvent( ev );
	}
	
	/**
	 * Launches free-form speech input. The saved "language" preference maps HI, MR and KN to
	 * hi-IN, mr-IN and kn-IN. Any other value, including the default EN, sends no language, so the
	 * recognizer uses its own. The result returns to onActivityResult with SPEECH_REQUEST_CODE.
	 */
	private void displaySpeechRecognizer() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		String lang = getSharedPreferences("language", MODE_PRIVATE).getString("language", "EN");
		if(lang.equals("HI")) {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
		} else if(lang.equals("MR")) {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "mr-IN");
		} else if(lang.equals("KN")) {
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "kn-IN");
		}
		
		try {
		    startActivityForResult(intent, SPEECH_REQUEST_CODE);
		} catch (ActivityNotFoundException a) {
		   Toast.makeText(getApplicationContext(),
		                    "Sorry! Your device doesn\'t support Speech to Text",
		                    Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Closes the database if it is open and finishes without setting a result.
	 */
	@Override
	public void onBackPressed() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		finish();
	}

	/**
	 * Called back by DeleteWebRecords.PostData, which insertMultipleRecords registers. The list of
	 * deleted guids is not acted on here.
	 */
	@Override
	public void NotifyRecordDelete(List deletedguids) {

	}

	
	/**
	 * Returns the sellers entered here to the caller as a URI of names joined by ":", so sellers
	 * ABC and XYZ give "ABC:XYZ". With no current seller, no result is set.
	 */
	private void setReturnData() {
		if (selectedBroker!=null) {
			if (!brokers.contains(selectedBroker)) {
				brokers.add(selectedBroker);
			}
		
		Intent intent = new Intent();
		intent.setData(Uri.parse(String.join(":",brokers)));
		
		setResult(RESULT_OK, intent);
		}
		
		
	}
	/**
	 * Refreshes the receipt number each time the screen comes back to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
        SharedPreferences  settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The saved counter is reset to 1 when its saved date differs from the current APMC date.
        // The database value read next replaces it either way, so the next number comes from the
        // stored current receipt plus one: 7 gives 8.
        receiptCounterValue = settings.getInt("receiptCounterValue", receiptCounterValue);
        currentDate=settings.getString("currentDate", currentDate);
        String apmcCurrentDate=MarketManagerUtils.getAPMCCurrentDate();
        if(currentDate!=null && !(currentDate.equalsIgnoreCase(apmcCurrentDate))) {
    		receiptCounterValue = 1;
    	}
        totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType,SHARE_TABLE, database,firmSelectionData, goodsName);
        Object ob=MarketManagerUtils.CurrentreceiptCounterValue(purchaseSettingType,SHARE_TABLE, database,firmSelectionData, goodsName);
        receiptCounterValue=Integer.parseInt(ob.toString());
        receiptCounterValue++;
       
	}

	/**
	 * Wires the grade and brokerage groups, the voice buttons, Enter, the field taps, the farmer
	 * picker, Add Entry and both submit buttons.
	 */
	private void btn_OnClickListner() {
		// Choosing a grade unselects every entry field, so Enter does nothing until a field is
		// tapped again. The checked label becomes the grade.
		gradeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				bagQuantityTextView.setTag(UNSELECTED);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				bagRateTextView.setTag(UNSELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
				bagLooseWeightTextView.setTag(UNSELECTED);
				bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
				bagDecimalTextview.setTag(UNSELECTED);
				bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);

				brokerageRadioGroup.setTag(UNSELECTED);
				gradeRadioGroup.setTag(SELECTED);
				radioButton  = (RadioButton) findViewById(checkedId);
				grade = radioButton .getText().toString();
				
			}
		});

		btnVoiceSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPEECH_REQUEST_CODE = 0;
				displaySpeechRecognizer();
			}
		});
		
		btnVoiceSearchPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPEECH_REQUEST_CODE = 1;
				displaySpeechRecognizer();
			}
		});
		
		// Works like the grade group, storing the checked label as the brokerage.
		brokerageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				bagQuantityTextView.setTag(UNSELECTED);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				bagRateTextView.setTag(UNSELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
				bagLooseWeightTextView.setTag(UNSELECTED);
				bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
				bagDecimalTextview.setTag(UNSELECTED);
				bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);

				gradeRadioGroup.setTag(UNSELECTED);
				brokerageRadioGroup.setTag(SELECTED);
				radioButton  = (RadioButton) findViewById(checkedId);
				brokerage = radioButton .getText().toString();
				
			}
		});
		// Enter commits currentCalcTextView into the selected field and moves on: rate, then bags,
		// then loose weight. In farmer multi-entry mode it goes from rate straight to loose
		// weight. The dot key is hidden and delete shown again, since the dot serves only quintal
		// entry.
		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				btnDot.setVisibility(View.GONE);
				btnDel.setVisibility(View.VISIBLE);
				if (bagRateTextView.getTag().equals(SELECTED)) {
					bagRateTextView.setText("" + currentCalcTextView.getText());
					// The committed text is parsed into bagRate, which the Add Entry checks read.
					bagRate = Double.parseDouble(bagRateTextView.getText().toString());
					bagRateTextView.setTag(UNSELECTED);
					// In edit mode, or after quintal entry, the next field is not highlighted,
					// even though currentCalcTextView may still move.
					if(!isEdit && !quintalClickedFirst) {
						bagQuantityTextView.setTag(SELECTED);
						bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
					}
					bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
					if (MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed && MarketManagerUtils.isPurchaseFromFarmer  && !brokerViewSelected) {
						currentCalcTextView = bagLooseWeightTextView;
					} else {
						if(!quintalClickedFirst) {
							currentCalcTextView = bagQuantityTextView;
						}
					}
				} else if (bagQuantityTextView.getTag().equals(SELECTED)) {
					bagQuantityTextView.setText("" + currentCalcTextView.getText());
					bagQuantity = Double.parseDouble(bagQuantityTextView.getText().toString());
					bagQuantityTextView.setTag(UNSELECTED);
					bagRateTextView.setTag(UNSELECTED);
					bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
					if (!isEdit && !quintalClickedFirst) {
						bagLooseWeightTextView.setTag(SELECTED);
						bagLooseWeightTextView.setBackgroundResource(R.drawable.selected_textview_shape);
					}

					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
					if(!quintalClickedFirst) {
						currentCalcTextView = bagLooseWeightTextView;
					}
				} else if (bagLooseWeightTextView.getTag().equals(SELECTED)) {
					bagLooseWeightTextView.setText("" + currentCalcTextView.getText());
					bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
					bagLooseWeightTextView.setTag(UNSELECTED);
					bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
					bagRateTextView.setTag(UNSELECTED);
					bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
					bagQuantityTextView.setTag(UNSELECTED);
					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
					gradeRadioGroup.setTag(UNSELECTED);
					brokerageRadioGroup.setTag(UNSELECTED);
				}
			}
		});
		// Tapping bags starts bag entry from 0 and recalculates at once, unless quintal entry has
		// already started.
		bagQuantityTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!quintalClickedFirst) {
					quantityLooseWtTexViewClickedFirst = true;
					currentCalcTextView = bagQuantityTextView;
					bagRateTextView.setTag(UNSELECTED);
					bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
					bagQuantityTextView.setTag(SELECTED);
					bagQuantityTextView.setText("0");
					bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
					bagLooseWeightTextView.setTag(UNSELECTED);
					bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
					bagDecimalTextview.setTag(UNSELECTED);
					bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
					gradeRadioGroup.setTag(UNSELECTED);
					brokerageRadioGroup.setTag(UNSELECTED);
					calculateQuintal();
				}
			}
		});
		// Tapping the rate clears it to 0 for a fresh value, unless the rate is locked for a
		// converted record.
		bagRateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!MarketManagerUtils.IsConvertedRateEditable &&
						((convertToPurchase && purchaseSettingType.equals("Auction w Grade")) || (isRecordConverted!=null && isRecordConverted.equals("yes")))){
					return;
				}
				currentCalcTextView = bagRateTextView;
				bagRateTextView.setTag(SELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
				bagRateTextView.setText("0");
				bagQuantityTextView.setTag(UNSELECTED);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				bagLooseWeightTextView.setTag(UNSELECTED);
				bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
				bagDecimalTextview.setTag(UNSELECTED);
				bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
				gradeRadioGroup.setTag(UNSELECTED);
				brokerageRadioGroup.setTag(UNSELECTED);
				calculateQuintal();
			}
		});

		bagLooseWeightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!quintalClickedFirst){
					quantityLooseWtTexViewClickedFirst=true;
					currentCalcTextView = bagLooseWeightTextView;
					bagRateTextView.setTag(UNSELECTED);
					bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
					bagQuantityTextView.setTag(UNSELECTED);
					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
					bagLooseWeightTextView.setTag(SELECTED);
					bagLooseWeightTextView.setBackgroundResource(R.drawable.selected_textview_shape);
					bagLooseWeightTextView.setText("0");
					bagDecimalTextview.setTag(UNSELECTED);
					bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
					gradeRadioGroup.setTag(UNSELECTED);
					brokerageRadioGroup.setTag(UNSELECTED);
					calculateQuintal();
				}
			}
		});
		// Kg per bag is editable only with manual goods weight. It restarts from 0, and
		// calculateQuintal uses 0 kg per bag until digits are typed.
		if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
			wtperkgValue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					currentCalcTextView = wtperkgValue;
					bagRateTextView.setTag(UNSELECTED);
					bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
					bagQuantityTextView.setTag(UNSELECTED);
					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
					wtperkgValue.setTag(SELECTED);
					wtperkgValue.setBackgroundResource(R.drawable.selected_textview_shape);
					wtperkgValue.setText("0");
					bagLooseWeightTextView.setTag(UNSELECTED);
					bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
					bagDecimalTextview.setTag(UNSELECTED);
					bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
					gradeRadioGroup.setTag(UNSELECTED);
					brokerageRadioGroup.setTag(UNSELECTED);
					calculateQuintal();
				}
			});
		}

		// Quintal entry can start only when it is enabled and before any bag or loose weight
		// entry. It shows the dot key in place of delete. Digits then go through handleNumber,
		// which splits the quintals back into bags and loose kg.
		totalQuintalTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MarketManagerUtils.enablequintalentry) {
					if (!quantityLooseWtTexViewClickedFirst) {
						quintalClickedFirst = true;
						btnDot.setVisibility(View.VISIBLE);
						btnDel.setVisibility(View.GONE);
						currentCalcTextView = totalQuintalTextView;
						bagRateTextView.setTag(UNSELECTED);
						bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
						bagQuantityTextView.setTag(UNSELECTED);
						bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
						totalQuintalTextView.setTag(SELECTED);
						totalQuintalTextView.setBackgroundResource(R.drawable.selected_textview_shape);
						totalQuintalTextView.setText("0");
						bagLooseWeightTextView.setTag(UNSELECTED);
						bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
						bagDecimalTextview.setTag(UNSELECTED);
						bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
						gradeRadioGroup.setTag(UNSELECTED);
						brokerageRadioGroup.setTag(UNSELECTED);
					}
				}
			}
		});

		// The decimal field toggles half a kilogram on the loose weight. From 0 it adds 0.5 and
		// shows 5; from 5 it shows 0 and recomputes without it. With 50 kg per bag, 10 bags and 20
		// kg loose, the totals are 5.205 and 5.2 quintals.
		bagDecimalTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!quintalClickedFirst) {
					quantityLooseWtTexViewClickedFirst=true;
					bagRateTextView.setTag(UNSELECTED);
					bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
					bagQuantityTextView.setTag(UNSELECTED);
					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
					bagLooseWeightTextView.setTag(UNSELECTED);
					bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
					bagDecimalTextview.setTag(SELECTED);
					bagDecimalTextview.setBackgroundResource(R.drawable.selected_textview_shape);
					if (bagDecimalTextview.getText().toString().equals("0")) {
						bagQuantity = Double.parseDouble(bagQuantityTextView.getText().toString());
						bagRate = Double.parseDouble(bagRateTextView.getText().toString());
						if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
							bagWeightPerKg = Integer.parseInt(wtperkgValue.getText().toString());
							bagWeight = wtperkgValue.getText().toString();
						} else {
							bagWeightPerKg = Integer.parseInt(bagWeight.toString());
						}
						bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
						bagLoseWeight = bagLoseWeight + 0.5;
						totalQuintal = (((double) bagWeightPerKg * bagQuantity) / 100) + (bagLoseWeight / 100);
						totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);
						totalQuintalTextView.setText("" + totalQuintal);
						bagDecimalTextview.setText("" + 5);
					} else {
						bagQuantity = Double.parseDouble(bagQuantityTextView.getText().toString());
						bagRate = Double.parseDouble(bagRateTextView.getText().toString());
						if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
							bagWeightPerKg = Integer.parseInt(wtperkgValue.getText().toString());
							bagWeight = wtperkgValue.getText().toString();
						} else {
							bagWeightPerKg = Integer.parseInt(bagWeight.toString());
						}
						bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
						bagDecimalWeight = Double.parseDouble(bagDecimalTextview.getText().toString());
						// In this branch bagLoseWeight is the loose text alone, so the total drops
						// the half kilogram.
						if (bagDecimalWeight == 5) {
							bagLoseWeight = bagLoseWeight + 0;
						}
						totalQuintal = (((double) bagWeightPerKg * bagQuantity) / 100) + (bagLoseWeight / 100);
						totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);
						totalQuintalTextView.setText("" + totalQuintal);
						bagDecimalTextview.setText("" + 0);
					}
					gradeRadioGroup.setTag(UNSELECTED);
					brokerageRadioGroup.setTag(UNSELECTED);
				}
			}
		});
		
		// Opens the farmer list with request code 11. For a new record, the static selected farmer
		// is cleared first, so cancelling leaves it empty.
		farmerButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (!isWindowOpened) {
					if (!isEdit) {
						MarketManagerUtils.selectedFarmer ="";
					}
					Intent i = new Intent(mContext, FarmersListActivity.class);
					startActivityForResult(i, 11);
					isWindowOpened = true;
				}
			}
		});

		// Adds the typed rate, loose weight and grade as a table row. It first checks farmer name,
		// rate, loose weight, grade and a rate of at least three characters, in that order.
		// bagRate and bagLoseWeight are the values last stored by Enter or calculateQuintal, not
		// read from the views here.
		addEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int length = bagRateTextView.length();
				AlertDialog.Builder gridSettings = new AlertDialog.Builder(
						PurchaseWithGrade.this);
				if (selectedBroker.trim().equals("")) {
					gridSettings.setTitle("Please enter farmer name");
					gridSettings.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.cancel();
								}
							});
					gridSettings.show();
				}
				else if (bagRate == 0) {
					gridSettings.setTitle("Please enter valid rate");
					gridSettings.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.cancel();
								}
							});
					gridSettings.show();
				} else if (bagLoseWeight == 0) {
					gridSettings.setTitle("Please enter valid loose weight");
					gridSettings.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.cancel();
								}
							});
					gridSettings.show();
				}
				else if (grade == null) {
					gridSettings.setTitle("Please enter grade");
					gridSettings.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.cancel();
								}
							});
					gridSettings.show();

				}else if (length < 3) {
					// A rate shorter than three characters, such as "95", is rejected and the rate
					// field reopens at 0.
					gridSettings.setTitle("Rate should be at least 3 digits");
					gridSettings.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.cancel();
								}
							});
					gridSettings.show();
					bagRateTextView.setTag(SELECTED);
					bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
					bagQuantityTextView.setTag(UNSELECTED);
					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
					bagLooseWeightTextView.setTag(UNSELECTED);
					bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
					bagDecimalTextview.setTag(UNSELECTED);
					bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
					bagRateTextView.setText("0");
					currentCalcTextView = bagRateTextView;
				}
				else {
					// After the row is added, the total is recalculated from the table and the
					// loose weight is cleared for the next weighing. Rate and grade stay for the
					// next row.
					addData();
					calculateQuintal();
					bagLooseWeightTextView.setText("0");
					bagDecimalTextview.setText("0");
					currentCalcTextView = bagLooseWeightTextView;
					bagLoseWeight = 0;
				}
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Farmer multi-entry mode saves the whole table as one record. The form and table
				// are reset only when the rows are valid. insertMultipleRecords already checked
				// them with toasts, so this second check is silent.
				if (MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed  && MarketManagerUtils.isPurchaseFromFarmer  && !brokerViewSelected) {
					insertMultipleRecords();
					if(areEntriesPresent() && areValidEntriesPresent(false)) {
						bagLooseWeightTextView.setText("0");
						bagQuantityTextView.setText("0");
						bagRateTextView.setText("0");
						currentCalcTextView = bagRateTextView;
						bagRateTextView.setTag(SELECTED);
						bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
						bagQuantityTextView.setTag(UNSELECTED);
						bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
						bagLooseWeightTextView.setTag(UNSELECTED);
						bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
						brokerForFarmer.setText("");
						mobileNo.setText("");

						// The header count is refreshed only while the database is still open.
						if (database.isOpen()) {
							totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName);
							goodsNameTextView.setText(goodsNameValue + " (R : " + totalReceipt + ")");
						}
						addHeaders();
					}
				} else {
					submitRecord(false);
				}
				// The seller is added to the returned list after every press, whether or not the
				// record was saved.
				if (selectedBroker!=null) {
					if (!brokers.contains(selectedBroker)) {
						brokers.add(selectedBroker);
					}
				}
			}
		});

		submitAndClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new record stays open unless the button reads "Submit & Close"; an edit always
				// closes.
				boolean closeActivity;
				if(!isEdit && !submitAndClose.getText().toString().equals("Submit & Close")) {
					closeActivity=false;
				} else {
					closeActivity=true;
				}
				if (MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed  && MarketManagerUtils.isPurchaseFromFarmer  && !brokerViewSelected) {
					insertMultipleRecords();
					// brokerage is cleared before returning, and the activity finishes only when
					// the rows were valid.
					if(areEntriesPresent() && areValidEntriesPresent(true) && closeActivity) {
						brokerage=null;
						setReturnData();
						finish();
					}
				} else {
					submitRecord(closeActivity);
				}
			}
		});
	}
	/**
	 * Checks each row after the header. The first failing row stops the scan: empty weight, then
	 * empty rate, then zero weight, then zero rate, with a toast when isToast is set. Text that
	 * fails to parse is caught, and the row still counts as valid.
	 */
	private boolean areValidEntriesPresent(boolean isToast){
		boolean isAllValid=true;
		TableLayout table=(TableLayout)findViewById(R.id.tableEntryDetails);
		for(int i=1;i<table.getChildCount();i++){
			TableRow row = (TableRow) table.getChildAt(i);
			if(row!=null){
				EditText rate = (EditText) row.getChildAt(1);
				EditText weight = (EditText) row.getChildAt(2);
				if(weight.getText().toString().equals("")){
					if(isToast) {
						Toast toast=Toast.makeText(getApplicationContext(), "Loose Wt cannot be empty.", Toast.LENGTH_LONG);
						toast.show();
					}
					isAllValid=false;
					break;
				} else if(rate.getText().toString().equals("")){
					if(isToast) {
						Toast toast=Toast.makeText(getApplicationContext(), "Rate cannot be empty.", Toast.LENGTH_LONG);
						toast.show();
					}
					isAllValid=false;
					break;
				}
				try {
					double r = Double.parseDouble(weight.getText().toString());
					if (r == 0) {
						if(isToast) {
							Toast toast=Toast.makeText(getApplicationContext(), "Loose Wt cannot be zero.", Toast.LENGTH_LONG);
							toast.show();
						}
						isAllValid=false;
						break;
					}
					else if(Double.parseDouble(rate.getText().toString())==0) {
						if(isToast) {
							Toast toast=Toast.makeText(getApplicationContext(), "Rate cannot be zero.", Toast.LENGTH_LONG);
							toast.show();
						}
						isAllValid=false;
						break;
					}
				} catch (Exception e){

				}

			}
		}
		return isAllValid;
	}
	/**
	 * True when the table holds at least one row besides the header at index 0.
	 */
	private boolean areEntriesPresent(){
		TableLayout table=(TableLayout)findViewById(R.id.tableEntryDetails);
		int rowCount=0;
		for(int i=1;i<table.getChildCount();i++){
			TableRow row = (TableRow) table.getChildAt(i);
			if(row!=null){
				rowCount++;
			}
		}
		return rowCount>0?true:false;
	}
	
	/**
	 * Saves all table rows as one MM_TABLE record. Weights are summed, and the first row's rate
	 * and grade become the record's rate and grade. The full lists are stored comma-joined, top to
	 * bottom. New records get a fresh Guid and the current receipt number; edits update the row
	 * found by Guid.
	 */
	private void insertMultipleRecords(){
		TableLayout table=(TableLayout)findViewById(R.id.tableEntryDetails);
		String date=MarketManagerUtils.getAPMCCurrentDate();
		String currentTime=MarketManagerUtils.getCurrentTime();
		if(areEntriesPresent()){
			if(!areValidEntriesPresent(true)){
				return;
			}
			// The seller id is resolved before the row loop, with the same true flag submitRecord
			// passes for a farmer seller.
			String newBrokerId = MarketManagerUtils.getNewBrokerId(firmSelectionData, selectedBroker,true);
			double totalLooseWeight=0.0;
			List<String> listOfGrades=new ArrayList<String>();
			List<String> listOfRates=new ArrayList<String>();
			List<String> listOfLooseWeight=new ArrayList<String>();
			List<String> listOfGuid=new ArrayList<String>();
			for(int i=1;i<table.getChildCount();i++){
				TableRow row = (TableRow) table.getChildAt(i);
				if(row!=null){
					EditText rate = (EditText) row.getChildAt(1);
					EditText weight = (EditText) row.getChildAt(2);
					Spinner spinner = (Spinner) row.getChildAt(3);
					// The rows were validated above, so each weight parses; rows of 40.5 and 30
					// give a total of 70.5 kg.
					double r = Double.parseDouble(weight.getText().toString());
					totalLooseWeight+=r;
					listOfGrades.add(spinner.getSelectedItem().toString());
					listOfRates.add(rate.getText().toString());
					listOfLooseWeight.add(weight.getText().toString());
					listOfGuid.add(row.getTag().toString());
				}
			}
			// Manual goods weight names the goods with the per-bag weight, for example "X - 50
			// kg/bag", and saves that weight as the next default.
			if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
				goodsName = goodsNameValue+" - "+bagWeightPerKg + " kg/bag";
				MarketManagerUtils.setGoodsWeightPreference(mContext,bagWeightPerKg);
			}

			// The record carries no bags and no per-bag weight, so quintals come from loose weight
			// alone: 70.5 kg gives 70.5 / 100 = 0.705.
			bagRate = Double.parseDouble(listOfRates.get(0));
			bagQuantity = Double.parseDouble("0");
			bagWeightPerKg=Integer.parseInt("0");
			bagLoseWeight = totalLooseWeight;
			totalQuintal = bagLoseWeight / 100;
			totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);
			
			initialValues.put("Firm", firmSelectionData);
			initialValues.put("bagQuantity", bagQuantity);
			initialValues.put("Rate", bagRate);
			initialValues.put("Weight", bagLoseWeight);
			initialValues.put("Total", totalQuintal);
			initialValues.put("BrokerName", selectedBroker);
			initialValues.put("Place", placeName);
			initialValues.put("MobileNo", mobileNum);
			initialValues.put("TransactionType", purchaseSettingType);
			initialValues.put("Grade", listOfGrades.get(0));
			// Brokerage is stored only when dynamic or manual brokerage is on; otherwise the
			// column is set to null.
			if(MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings) {
				initialValues.put("DynamicBrokerage", brokerage);
			} else {
				initialValues.put("DynamicBrokerage", (String)null);
			}
			initialValues.put("Goods", goodsName);
			initialValues.put("GradeList", String.join(",",listOfGrades));
			initialValues.put("RateList", String.join(",",listOfRates));
			initialValues.put("LooseWtList", String.join(",",listOfLooseWeight));
			initialValues.put("modelMultipleEntriesId", String.join(",",listOfGuid));
			// The broker-for-farmer name, typed or picked, is converted to its id with the false
			// flag, as in the single-entry paths.
			String brokerForFarmer= MarketManagerUtils.getNewBrokerId
					(firmSelectionData,this.brokerForFarmer.getText().toString(),false);
			initialValues.put("BrokerForFarmer", brokerForFarmer);
			
			if(MarketManagerUtils.isFarmerSettingsApplied) {
				initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
				initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
				
			}
			// A new record gets the date, time, a new Guid and the receipt number. An edit keeps
			// the stored values and is matched by the original Guid.
			if(!isEdit) {
				initialValues.put("Receipt", receiptCounterValue);
				initialValues.put("Date", date);
				initialValues.put("Time", currentTime);
				initialValues.put("Guid", MarketManagerUtils.getGUID());
				initialValues.put("IsFarmerRecord", true);
				initialValues.put("FirmId", MarketManagerUtils.mFirmNameIdListMap.get(firmSelectionData));
				initialValues.put("BrokerId", newBrokerId);
				if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
					String newGoodsId=MarketManagerUtils.getNewGoodsId(firmSelectionData,goodsName);
					initialValues.put("GoodsId", newGoodsId);
				} else {
					// Without manual weight, the goods id comes from the firm's goods map, keyed
					// by the full goods name.
					initialValues.put("GoodsId", MarketManagerUtils.mFirmGoodsNameIdListMap.get(firmSelectionData).get(goodsName));
				}
				
				database.insert(SHARE_TABLE, null, initialValues);
				Toast.makeText(getApplicationContext(), "Record inserted Successfully", Toast.LENGTH_LONG).show();
				
			} else {
				// Synced is set to null on each update, as submitRecord's update also does.
				initialValues.putNull("Synced");
				String []rowid={guid};
				if(MarketManagerUtils.ManualGoodsWeightEntrySettings || MarketManagerUtils.isPurchaseFromFarmer) {
					initialValues.put("Goods", goodsName);
					String newGoodsId=MarketManagerUtils.getNewGoodsId(firmSelectionData,goodsName);
					initialValues.put("GoodsId", newGoodsId);

				}
				database.update(SHARE_TABLE, initialValues,  "Guid = ?", rowid);
				Toast.makeText(getApplicationContext(), "Record updated Successfully", Toast.LENGTH_LONG).show();
			}

			// Grade and brokerage are saved as the next defaults and then set to null.
			MarketManagerUtils.setGradeLabelPreference(getApplicationContext(), grade);
			MarketManagerUtils.setBrokerageValuePreference(getApplicationContext(), brokerage);
			grade=null;
			brokerage=null;
			// The receipt prints with the current number, which the printer captures before the
			// counter moves on below.
			if (MarketManagerUtils.PrinterAvailable) {
					printMultipleRecordsReceipt(1);
			}
			receiptCounterValue++;
			
			Toast.makeText(getApplicationContext(), "Record inserted Successfully", Toast.LENGTH_LONG).show();
			// After an edit, rows removed from the table are passed to DeleteWebRecords.PostData,
			// with this activity as the listener.
			if(isEdit & deletedGuids != null && deletedGuids.size()>0) {
				DeleteWebRecords.PostData deleteRec = new DeleteWebRecords.PostData(getApplicationContext(), deletedGuids, "", true);
				deleteRec.addListener(this);
				deleteRec.execute();
			}
			
		} else {
			Toast.makeText(getApplicationContext(), "Please add atleast one entry.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * fontsStyle 0 uses the printer's default font; any other value loads the font file from the
	 * fonts folder on external storage.
	 */
	private void printMultipleRecordsReceipt(final int fontsStyle) {
		// Printing runs on a new thread, so the caller carries on while the receipt prints. The
		// receipt number and the entry rows are taken now, since Submit clears the table at once;
		// other field values are read when the thread runs. Only the toasts are sent back to the
		// UI thread.
		final int receiptNo = receiptCounterValue;
		final TableLayout entries = (TableLayout) findViewById(R.id.tableEntryDetails);
		final View[] rows = new View[entries.getChildCount()];
		for (int i = 0; i < rows.length; i++) rows[i] = entries.getChildAt(i);
		new Thread(new Runnable() {
			@Override
			public void run() {
				//获取打印机对象
				final Printer printer = DriverManager.getInstance().getPrinter();
				//获取打印机状态
				final int printerStatus = printer.getPrinterStatus();
				// A status of -1403 shows R.string.printer_out_of_paper on the UI thread before
				// anything is appended. The same code returned by setPrintStart further down is
				// handled the same way.
				if (printerStatus == -1403) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext, R.string.printer_out_of_paper, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					//创建格式化文本的工具对象
					PrnStrFormat format = new PrnStrFormat();
					//设置文字的大小
					format.setTextSize(30);
					//设置文字的对齐方式
					format.setAli(Layout.Alignment.ALIGN_CENTER);
					//设置文字粗体
					format.setStyle(PrnTextStyle.BOLD);
					if(fontsStyle == 0){
						format.setFont(PrnTextFont.DEFAULT);
					}else {
						format.setFont(PrnTextFont.CUSTOM);
						format.setPath(Environment.getExternalStorageDirectory()+"/fonts/fangzhengyouyuan.ttf");

					}

					printer.setPrintAppendString("PURCHASE RECEIPT", format);

					//设置文字的大小
					format.setTextSize(30);
					format.setStyle(PrnTextStyle.NORMAL);
					//设置文字的对齐方式
					format.setAli(Layout.Alignment.ALIGN_NORMAL);
					String currentDate = MarketManagerUtils.getCurrentDate("dd/MM/yyyy");
					String currentTime = MarketManagerUtils.getCurrentTime("hh:mm aaa");
					printer.setPrintAppendString("RCPT NO.: "+receiptNo+" ("+MarketManagerUtils.MobileUserName+")",format);
					printer.setPrintAppendString(currentDate + " " + currentTime,format);
					printer.setPrintAppendString(" ",format);
					//设置文字的大小
					format.setTextSize(25);
					format.setStyle(PrnTextStyle.BOLD);
					//设置文字的对齐方式
					format.setAli(Layout.Alignment.ALIGN_NORMAL);
					printer.setPrintAppendString("PURCHASER: "+firmSelectionData,format);
					printer.setPrintAppendString("SELLER: "+selectedBroker,format);
					printer.setPrintAppendString("GOODS: "+goodsName,format);
					printer.setPrintAppendString(" ",format);
					//设置文字的大小
					format.setTextSize(25);
					format.setStyle(PrnTextStyle.BOLD_ITALIC);
					printer.setPrintAppendString("PURCHASE DETAILS",format);
					format.setTextSize(20);

					format.setStyle(PrnTextStyle.BOLD);
					printer.setPrintAppendString("-----------------------------------------",format);
					format.setAli(Layout.Alignment.ALIGN_NORMAL);
					format.setStyle(PrnTextStyle.NORMAL);
					//设置文字的大小0-40
					format.setTextSize(20);
					format.setLetterSpacing(0);
					format.setStyle(PrnTextStyle.BOLD);
					// Header cells are right-padded to 4, 8, 8, 6 and 11 characters so the data
					// rows below line up. rightPad does not cut longer text, so a wide value
					// pushes the rest of its line to the right.
					printer.setPrintAppendString(StringUtils.rightPad("| #",4," ")+StringUtils.rightPad("| Wt",8," ")+StringUtils.rightPad("| Rate",8," ") +StringUtils.rightPad("| G/K",6," ")+StringUtils.rightPad("| Amount",11," ") + "|",format);
					printer.setPrintAppendString("-------------------------------------",format);
					// "##,##,###" groups digits by three and prints no fraction, so 1234567.4
					// prints as 1,234,567.
					DecimalFormat df= new DecimalFormat("##,##,###");
					double totalwt = 0.0, totalAmount=0.0,amount = 0.0;
					// Row 0 of the copied rows is the header. Each row overwrites grade, bagRate
					// and bagLoseWeight, the activity's shared fields, from this thread. Amount is
					// rate times weight over 100, so rate 2500 and 40 kg give 1000.
					for(int i=1;i<rows.length;i++){
						TableRow row = (TableRow) rows[i];
						if(row!=null){
							EditText rate = (EditText) row.getChildAt(1);
							EditText weight = (EditText) row.getChildAt(2);
							Spinner spinner = (Spinner) row.getChildAt(3);
							grade = spinner.getSelectedItem().toString();
							bagQuantity = Double.parseDouble("0");
							bagRate = Double.parseDouble(rate.getText().toString());
							bagWeightPerKg=Integer.parseInt("0");
							bagLoseWeight = Double.parseDouble(weight.getText().toString());
							String rateString = df.format(bagRate);
							amount = (bagRate*bagLoseWeight/100);
							String amountString = df.format(amount);

							totalwt+=bagLoseWeight;
							totalAmount+=amount;
							// The printed row number is the position from the top, not the number
							// shown in the table.
							printer.setPrintAppendString(StringUtils.rightPad("|"+String.valueOf(i) ,4," ")+StringUtils.rightPad("|"+String.format("%.2f",bagLoseWeight)+"Kg",8," ")+StringUtils.rightPad("|"+"\u20B9"+rateString,8," ")+StringUtils.rightPad("|"+grade,6," ") +StringUtils.rightPad("|"+ "\u20B9" + amountString, 11, " ") + "|",format);
						}
					}
					format.setStyle(PrnTextStyle.BOLD);
					format.setTextSize(20);
					printer.setPrintAppendString("-------------------------------------",format);
					// totalwt prints as a raw double such as 70.5Kg, while the total amount goes
					// through the grouping format.
					printer.setPrintAppendString("    TOTAL WEIGHT: "+totalwt+"Kg", format);
					printer.setPrintAppendString("    TOTAL AMOUNT: " +"\u20B9" + df.format(totalAmount) + "/-", format);
					printer.setPrintAppendString("-------------------------------------",format);
					printer.setPrintAppendString(" ",format);

					format.setStyle(PrnTextStyle.BOLD_ITALIC);
					format.setTextSize(25);
					printer.setPrintAppendString( "SIGNATURE ",format);
					printer.setPrintAppendString(" ",format);
					printer.setPrintAppendString(" -----------------------------",format);
					format.setAli(Layout.Alignment.ALIGN_CENTER);
					format.setTextSize(20);
					format.setStyle(PrnTextStyle.BOLD_ITALIC);
					printer.setPrintAppendString("MarketManager, Onscreen Technology", format);

					printer.setPrintAppendString(" ",format);
					printer.setPrintAppendString(" ",format);

					printer.setPrintAppendString(" ",format);
					printer.setPrintAppendString(" ",format);
					int state = printer.setPrintStart();
					if (state == -1403) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mContext, R.string.printer_out_of_paper, Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
				}
			}
		}).start();
	}

	/**
	 * fontsStyle works as in printMultipleRecordsReceipt.
	 */
	private void printReceipt(final int fontsStyle) {
		// Single-entry receipt: one line built from the current bags, loose weight, quintal, rate
		// and grade fields, plus the broker line when a farmer purchase has a broker. The receipt
		// number is taken now, before the caller advances the counter.
		final int receiptNo = receiptCounterValue;
		new Thread(new Runnable() {
			@Override
			public void run() {
				//获取打印机对象
				final Printer printer = DriverManager.getInstance().getPrinter();
				//获取打印机状态
				final int printerStatus = printer.getPrinterStatus();
				if (printerStatus == -1403) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mContext, R.string.printer_out_of_paper, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					//创建格式化文本的工具对象
					PrnStrFormat format = new PrnStrFormat();
					//设置文字的大小
					format.setTextSize(30);
					//设置文字的对齐方式
					format.setAli(Layout.Alignment.ALIGN_CENTER);
					//设置文字粗体
					format.setStyle(PrnTextStyle.BOLD);
					if(fontsStyle == 0){
						format.setFont(PrnTextFont.DEFAULT);
					}else {
						format.setFont(PrnTextFont.CUSTOM);
						format.setPath(Environment.getExternalStorageDirectory()+"/fonts/fangzhengyouyuan.ttf");
					}

					printer.setPrintAppendString("PURCHASE RECEIPT", format);

					//设置文字的大小
					format.setTextSize(30);
					format.setStyle(PrnTextStyle.NORMAL);
					//设置文字的对齐方式
					format.setAli(Layout.Alignment.ALIGN_NORMAL);
					String currentDate = MarketManagerUtils.getCurrentDate("dd/MM/yyyy");
					String currentTime = MarketManagerUtils.getCurrentTime("hh:mm aaa");
					printer.setPrintAppendString("RCPT NO.: "+receiptNo+" ("+MarketManagerUtils.MobileUserName+")",format);
					printer.setPrintAppendString(currentDate + " " + currentTime,format);
					printer.setPrintAppendString(" ",format);
					//设置文字的大小
					format.setTextSize(25);
					format.setStyle(PrnTextStyle.BOLD);
					//设置文字的对齐方式
					format.setAli(Layout.Alignment.ALIGN_NORMAL);
					printer.setPrintAppendString("PURCHASER: "+firmSelectionData,format);
					printer.setPrintAppendString("SELLER: "+selectedBroker,format);
					printer.setPrintAppendString("GOODS: "+goodsName,format);
					// The broker line appears only for a farmer purchase with the
					// broker-for-farmer option on.
					if(MarketManagerUtils.isPurchaseFromFarmer && MarketManagerUtils.isBrokerForFarmerOptionOn
							&& !brokerViewSelected) {
						printer.setPrintAppendString("BROKER: "+brokerForFarmer.getText().toString(),format);
					}
					printer.setPrintAppendString(" ",format);
					//设置文字的大小
					format.setTextSize(25);
					format.setStyle(PrnTextStyle.BOLD_ITALIC);
					printer.setPrintAppendString("PURCHASE DETAILS",format);
					format.setTextSize(20);
					
					format.setStyle(PrnTextStyle.BOLD);
					printer.setPrintAppendString("-----------------------------------------",format);
					TableLayout table=(TableLayout)findViewById(R.id.tableEntryDetails);
					format.setAli(Layout.Alignment.ALIGN_NORMAL);
					format.setStyle(PrnTextStyle.NORMAL);
					//设置文字的大小0-40
					format.setTextSize(20);
					format.setLetterSpacing(0);
					format.setStyle(PrnTextStyle.BOLD);
					printer.setPrintAppendString(StringUtils.rightPad("| Bags",6," ")+StringUtils.rightPad("| Wt",8," ")+StringUtils.rightPad("| Q",8," ") +StringUtils.rightPad("| Rate",8," ")+StringUtils.rightPad("| G/K",6," ") + "|",format);
					printer.setPrintAppendString("-------------------------------------",format);
					DecimalFormat df= new DecimalFormat("##,##,###");
					// The amount is rate times quintals, so rate 2500 and 5.2 quintals print as
					// 13,000.
					String rateString = df.format(bagRate);
					String amountString = df.format(bagRate*totalQuintal);
					// Bags are printed as a whole number by the int cast, and loose weight with
					// two decimals, such as 20.50Kg.
					printer.setPrintAppendString(StringUtils.rightPad("|"+String.valueOf((int)bagQuantity),6," ")+StringUtils.rightPad("|"+String.format("%.2f",bagLoseWeight)+"Kg",8," ")+StringUtils.rightPad("|"+totalQuintal,8," ")+StringUtils.rightPad("|"+"\u20B9"+rateString,8," ")+StringUtils.rightPad("|"+grade,6," ") + "|",format);
					format.setStyle(PrnTextStyle.BOLD);
					format.setTextSize(20);
					printer.setPrintAppendString("-------------------------------------",format);
					printer.setPrintAppendString("    TOTAL AMOUNT: " +"\u20B9" + amountString + "/-", format);
					printer.setPrintAppendString("-------------------------------------",format);
					printer.setPrintAppendString(" ",format);

					format.setStyle(PrnTextStyle.BOLD_ITALIC);
					format.setTextSize(25);
					printer.setPrintAppendString( "SIGNATURE ",format);
					printer.setPrintAppendString(" ",format);
					printer.setPrintAppendString(" -----------------------------",format);
					format.setAli(Layout.Alignment.ALIGN_CENTER);
					format.setTextSize(20);
					format.setStyle(PrnTextStyle.BOLD_ITALIC);
					printer.setPrintAppendString("MarketManager, Onscreen Technology", format);
					
					printer.setPrintAppendString(" ",format);
					printer.setPrintAppendString(" ",format);

					printer.setPrintAppendString(" ",format);
					printer.setPrintAppendString(" ",format);
					int state = printer.setPrintStart();
					if (state == -1403) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mContext, R.string.printer_out_of_paper, Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
				}
			}
		}).start();
	}

	/**
	 * Opens today's firm transactions for the current goods, tagged as Purchase w Grade. Each
	 * value goes in its own Bundle, and putExtras merges them all into the one intent. The intent
	 * is also kept with setTransactionIntent for backToActvity.
	 */
	private void openRecordsDialog() {
		Intent firmTxnSelection = new Intent(mContext,DisplayDataCheckOption.class);
		Bundle brokerPriceValue = new Bundle();
		brokerPriceValue.putString("fromMMTransactionSelection", "Firm Transaction");
		Bundle defaultRecordSelectionType = new Bundle();
		defaultRecordSelectionType.putString("fromMM", "Today's");
		Bundle goodsName = new Bundle();
		goodsName.putString("fromMMGoodsName", this.goodsName);
		Bundle goodsNameValue = new Bundle();
		goodsNameValue.putString("fromMMGoodsNameValue", this.goodsNameValue);
		Bundle bagWeight = new Bundle();
		bagWeight.putString("fromMMGoodsWeight", this.bagWeight);
		Bundle purchaseSetting = new Bundle();
		purchaseSetting.putString("fromMMPurchaseSetting", "Purchase w Grade");
		Bundle firmName = new Bundle();
		firmName.putString("fromMMFirmName", firmSelectionData);
		firmTxnSelection.putExtras(bagWeight);
		firmTxnSelection.putExtras(brokerPriceValue);
		firmTxnSelection.putExtras(goodsNameValue);
		firmTxnSelection.putExtras(goodsName);
		firmTxnSelection.putExtras(purchaseSetting);
		firmTxnSelection.putExtras(firmName);
		firmTxnSelection.putExtras(defaultRecordSelectionType);
		MarketManagerUtils.setTransactionIntent(firmTxnSelection);
		startActivity(firmTxnSelection);	
	}

	/**
	 * Validates and saves the single-entry form, re-reading every value from the views. The first
	 * failing check shows a dialog, in this order: farmer, seller name, rate, quintal when typed
	 * first, bags or loose weight, brokerage, grade, rate length, loose weight under one bag, then
	 * kg per bag limits. A passing record is updated in place, converted into a new purchase row,
	 * or confirmed and inserted.
	 */
	private void submitRecord(final boolean closeActivity) {
		bagQuantity = Double.parseDouble(bagQuantityTextView.getText().toString());
		bagRate = Double.parseDouble(bagRateTextView.getText().toString());
		if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
			bagWeightPerKg = Integer.parseInt(wtperkgValue.getText().toString());
			bagWeight = wtperkgValue.getText().toString();
		} else {
			bagWeightPerKg = Integer.parseInt(bagWeight.toString());
		}
		bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
		bagDecimalWeight = Double.parseDouble(bagDecimalTextview.getText().toString());
		// Any nonzero decimal digit counts as half a kilogram, so loose 20 with decimal 5 becomes
		// 20.5.
		if(bagDecimalWeight>0){
			bagLoseWeight=bagLoseWeight+0.5;
		}
		int length = bagRateTextView.length();
		AlertDialog.Builder gridSettings = new AlertDialog.Builder(PurchaseWithGrade.this);
		if (MarketManagerUtils.isFarmerSettingsApplied && MarketManagerUtils.selectedFarmer.equals("")) {
			gridSettings.setTitle("Please select farmer");
			gridSettings.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			gridSettings.show();
		}else if (selectedBroker.trim().equals("")) {
			gridSettings.setTitle("Please enter broker name");
			gridSettings.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			gridSettings.show();
		}else if (bagRate == 0) {
			gridSettings.setTitle("Please enter valid rate");
			gridSettings.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			gridSettings.show();
		} else if (quintalClickedFirst && Double.parseDouble(totalQuintalTextView.getText().toString()) == 0) {
			gridSettings.setTitle("Please enter valid Q");
			gridSettings.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			gridSettings.show();
		} else if ((bagQuantity == 0 && bagLoseWeight==0)) {
			if(MarketManagerUtils.enablequintalentry) {
				if((!quintalClickedFirst) && (!quantityLooseWtTexViewClickedFirst)) {
					gridSettings.setTitle("Please enter valid no of bags or lose weight or Q");
				} else {
					gridSettings.setTitle("Please enter valid no of bags or lose weight");
				}
			} else {
				gridSettings.setTitle("Please enter valid no of bags or lose weight");
			}
			gridSettings.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			gridSettings.show();
		}else if ((!MarketManagerUtils.IsDynamicBrokerageApplied && !MarketManagerUtils.ManualBrokerEntrySettings) || brokerage!=null)  {
			if (grade == null) {
				gridSettings.setTitle("Please enter grade");
				gridSettings.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				gridSettings.show();
				
			} else if (length < 3) {
				gridSettings.setTitle("Rate should be at least 3 digits");
				gridSettings.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				gridSettings.show();
				bagRateTextView.setTag(SELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
				bagQuantityTextView.setTag(UNSELECTED);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				bagLooseWeightTextView.setTag(UNSELECTED);
				bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
				bagDecimalTextview.setTag(UNSELECTED);
				bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
				bagRateTextView.setText("0");
				currentCalcTextView = bagRateTextView;

			} else if (!MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed && bagLoseWeight>= Double.parseDouble(bagWeight)) {
				gridSettings.setTitle("Wt(Kg) should be less than " + bagWeight + ".");
				gridSettings.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				gridSettings.show();
				bagRateTextView.setTag(UNSELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
				bagQuantityTextView.setTag(UNSELECTED);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				bagLooseWeightTextView.setTag(SELECTED);
				bagLooseWeightTextView.setBackgroundResource(R.drawable.selected_textview_shape);
				bagDecimalTextview.setTag(UNSELECTED);
				bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
				currentCalcTextView = bagLooseWeightTextView;
			} else if (MarketManagerUtils.ManualGoodsWeightEntrySettings && (bagWeightPerKg<MarketManagerUtils.MinManualGoodsWeight || bagWeightPerKg >MarketManagerUtils.MaxManualGoodsWeight)) {
				gridSettings.setTitle("kg/bag should be greater than " + MarketManagerUtils.MinManualGoodsWeight + " and less than "+MarketManagerUtils.MaxManualGoodsWeight+".");
				gridSettings.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				gridSettings.show();
				bagRateTextView.setTag(UNSELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
				bagQuantityTextView.setTag(UNSELECTED);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				bagLooseWeightTextView.setTag(UNSELECTED);
				bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
				wtperkgValue.setTag(SELECTED);
				wtperkgValue.setBackgroundResource(R.drawable.selected_textview_shape);
				bagDecimalTextview.setTag(UNSELECTED);
				bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
				currentCalcTextView = wtperkgValue;
			} else {
				// Quintals are bags times kg per bag over 100, plus loose kg over 100. Ten bags of
				// 50 kg with 20.5 kg loose give 5 + 0.205 = 5.205.
				totalQuintal = (((double) bagWeightPerKg * bagQuantity) / 100) + (bagLoseWeight / 100);
				totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);
				totalQuintalTextView.setText("" + totalQuintal);
				
				// purchaseTotalAmount adds quintals, not money.
				purchaseTotalAmount+=totalQuintal;
				purchaseTotalLoseWeight+=bagLoseWeight;
				purchaseTotalBags+=bagQuantity;
				currentDate = MarketManagerUtils.getAPMCCurrentDate();
				// The date is saved so onResume can tell when the day has changed.
				MarketManagerUtils.saveStatus(mContext,PREFS_NAME,StatusType.DATE,currentDate);
				if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
					goodsName = goodsNameValue+" - "+bagWeightPerKg + " kg/bag";
					MarketManagerUtils.setGoodsWeightPreference(mContext,bagWeightPerKg);
				}

				String date=MarketManagerUtils.getAPMCCurrentDate();
				String currentTime=MarketManagerUtils.getCurrentTime();
				// Edit mode puts only the columns below; any column not put keeps its stored
				// value.
				if(isEdit) {
					if(!MarketManagerUtils.isFarmerSettingsApplied) {
						MarketManagerUtils.selectedFarmer="";
					}
					initialValues.put("BagQuantity", bagQuantity);
					initialValues.put("Rate", bagRate);
					initialValues.put("Weight", bagLoseWeight);
					initialValues.put("Total", totalQuintal);
					initialValues.put("Grade", grade);
					if(MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings) {
						initialValues.put("DynamicBrokerage", brokerage);
					} else {
						initialValues.put("DynamicBrokerage", (String)null);
					}
					initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
					
					if(MarketManagerUtils.isPurchaseFromFarmer && MarketManagerUtils.isBrokerForFarmerOptionOn  && !brokerViewSelected){
						String brokerForFarmer= MarketManagerUtils.getNewBrokerId
								(firmSelectionData,this.brokerForFarmer.getText().toString(),false);
						initialValues.put("BrokerForFarmer", brokerForFarmer);
					}
					if (MarketManagerUtils.isFarmerSettingsApplied) {
						initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
					}
					// Converting an auction record inserts a separate purchase row. It gets a new
					// Guid, the current date and time, IsAuctionRecordConverted set to yes, and a
					// receipt one past CurrentreceiptCounterValue for Purchase w Grade. Nothing is
					// written until the user confirms and the duplicate check passes or is
					// overridden.
					if(convertToPurchase && purchaseSettingType.equals("Auction w Grade")) {
						initialValues.put("TransactionType", "Purchase w Grade");
						initialValues.put("Guid", MarketManagerUtils.getGUID());
						initialValues.put("Date", date);
						initialValues.put("Time", currentTime);
						initialValues.put("BrokerName", selectedBroker);
						initialValues.put("Place", placeName);
						initialValues.put("MobileNo", mobileNum);
						initialValues.put("Firm", firmSelectionData);
						initialValues.put("Goods", goodsName);
						initialValues.put("IsAuctionRecordConverted","yes");
						initialValues.put("IsFarmerRecord", !brokerViewSelected);
						Object temp=MarketManagerUtils.CurrentreceiptCounterValue("Purchase w Grade", SHARE_TABLE,database, firmSelectionData, goodsName);
						receiptCounterValue=Integer.parseInt(temp.toString());
						receiptCounterValue += 1;
						initialValues.put("FirmId", MarketManagerUtils.mFirmNameIdListMap.get(firmSelectionData));
						String newBrokerId=MarketManagerUtils.getNewBrokerId(firmSelectionData,selectedBroker,false);
						initialValues.put("BrokerId", newBrokerId);
						if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
							String newGoodsId=MarketManagerUtils.getNewGoodsId(firmSelectionData,goodsName);
							initialValues.put("GoodsId", newGoodsId);
						} else {
							initialValues.put("GoodsId", MarketManagerUtils.mFirmGoodsNameIdListMap.get(firmSelectionData).get(goodsName));
						}
						initialValues.put("Receipt", receiptCounterValue);
						String message=confirmRecordMesage();
						AlertDialog.Builder alert = new AlertDialog.Builder(PurchaseWithGrade.this);
						alert.setTitle("Confirm Submit?");
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
							alert.setMessage(Html.fromHtml(message,Html.FROM_HTML_MODE_LEGACY));
						} else{
							alert.setMessage(Html.fromHtml(message));
						}

						alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								if(checkIfRecordExists(initialValues)) {
									AlertDialog.Builder alert = new AlertDialog.Builder(PurchaseWithGrade.this);
									alert.setTitle("Duplicate Check");
									alert.setMessage("Same record is already entered. Do you want to re-enter it?");
									alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											insertRec();
										}
									});
									alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface datePicker, int which) {
										}
									});
									alert.show();
								} else {
									insertRec();
								}

							}
						});
						alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						alert.show();
					} else {
						// By default the update is matched by firm, type, date, goods, seller and
						// time. Manual goods weight and farmer purchases switch to the Guid, since
						// in those modes goodsName may have been rewritten or re-picked.
						initialValues.putNull("Synced");
						String[] rowid = {firmSelectionData,purchaseSettingType,recordDate,goodsName,selectedBroker,recordTime};
						String whereClause="Firm = ? AND TransactionType = ? AND Date = ? AND Goods = ? AND BrokerName = ? AND Time = ?";
						//updating row
						if (MarketManagerUtils.ManualGoodsWeightEntrySettings || MarketManagerUtils.isPurchaseFromFarmer ) {
							initialValues.put("Goods", goodsName);
							String []rowId1={guid};
							rowid=rowId1;
							String newGoodsId=MarketManagerUtils.getNewGoodsId(firmSelectionData,goodsName);
							initialValues.put("GoodsId", newGoodsId);
							whereClause="Guid = ?";
						}

						database.update(SHARE_TABLE, initialValues,  whereClause, rowid);
						Toast.makeText(getApplicationContext(), "Record updated Successfully", Toast.LENGTH_LONG).show();
						MarketManagerUtils.setGradeLabelPreference(getApplicationContext(), grade);
						MarketManagerUtils.setBrokerageValuePreference(getApplicationContext(), brokerage);
						if (MarketManagerUtils.ManualBrokerEntrySettings) {
							MarketManagerUtils.addOrUpdateBrokerage(database,mContext, SHARE_BROKERAGE_TABLE, purchaseSettingType, selectedBroker, firmSelectionData, brokerage);
						}
						// Before printing, receiptCounterValue is set from
						// MarketManagerUtils.storedReceipt with the same row filter.
						if (MarketManagerUtils.PrinterAvailable) {
							receiptCounterValue = MarketManagerUtils.storedReceipt(database, SHARE_TABLE, whereClause, rowid, receiptCounterValue);
							printReceipt(1);
						}
						// The database is closed before leaving. A screen opened from an MM record
						// returns its seller list and finishes; otherwise backToActvity reopens
						// the record list.
						database.close();
						if (MarketManagerUtils.StartedFromMMRecord) {
							setReturnData();
							finish();
						} else {
							backToActvity();
						}
					}
				} else {
					// A new record gets every column, including a fresh Guid and the current
					// receipt number. Nothing is written until the confirm dialog says yes.
					initialValues.put("Firm", firmSelectionData);
					initialValues.put("BagQuantity", bagQuantity);
					initialValues.put("Rate", bagRate);
					initialValues.put("Weight", bagLoseWeight);
					initialValues.put("Total", totalQuintal);
					initialValues.put("BrokerName", selectedBroker);
					initialValues.put("Place", placeName);
					initialValues.put("MobileNo", mobileNum);
					initialValues.put("TransactionType", purchaseSettingType);
					initialValues.put("Receipt", receiptCounterValue);
					initialValues.put("Grade", grade);
					if(MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings) {
						initialValues.put("DynamicBrokerage", brokerage);
					} else {
						initialValues.put("DynamicBrokerage", (String)null);
					}
					initialValues.put("Date", date);
					initialValues.put("Time", currentTime);
					initialValues.put("Goods", goodsName);
					if(MarketManagerUtils.isFarmerSettingsApplied) {
						initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
						initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
					}

					initialValues.put("Guid", MarketManagerUtils.getGUID());
					initialValues.put("IsFarmerRecord", !brokerViewSelected);

					if(MarketManagerUtils.isPurchaseFromFarmer && MarketManagerUtils.isBrokerForFarmerOptionOn  && !brokerViewSelected){
						String brokerForFarmer= MarketManagerUtils.getNewBrokerId
								(firmSelectionData,this.brokerForFarmer.getText().toString(),false);
						initialValues.put("BrokerForFarmer", brokerForFarmer);
					}

					initialValues.put("FirmId", MarketManagerUtils.mFirmNameIdListMap.get(firmSelectionData));
					// The seller id lookup is told whether the seller is a farmer, which holds
					// when brokerViewSelected is false.
					String newBrokerId=MarketManagerUtils.getNewBrokerId(firmSelectionData,selectedBroker,!brokerViewSelected);
					initialValues.put("BrokerId", newBrokerId);
					if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						String newGoodsId=MarketManagerUtils.getNewGoodsId(firmSelectionData,goodsName);
						initialValues.put("GoodsId", newGoodsId);
					} else {
						initialValues.put("GoodsId", MarketManagerUtils.mFirmGoodsNameIdListMap.get(firmSelectionData).get(goodsName));
					}

					String message=confirmRecordMesage();

					AlertDialog.Builder alert = new AlertDialog.Builder(PurchaseWithGrade.this);
					alert.setTitle("Confirm Submit?");
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
						alert.setMessage(Html.fromHtml(message,Html.FROM_HTML_MODE_LEGACY));
					} else{
						alert.setMessage(Html.fromHtml(message));
					}

					alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// A matching row brings up a second prompt. Choosing No leaves the
							// form filled for correction.
							if (checkIfRecordExists(initialValues)) {
								AlertDialog.Builder alert = new AlertDialog.Builder(PurchaseWithGrade.this);
								alert.setTitle("Duplicate Check");
								alert.setMessage("Same record is already entered. Do you want to re-enter it?");
								alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										insertRecord(closeActivity);
									}
								});
								alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface datePicker, int which) {
									}
								});
								alert.show();
							} else {
								insertRecord(closeActivity);
							}
						}
					});
					alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					alert.show();
				}
				
			}
		} else {
			// Missing brokerage: with dynamic brokerage the user must pick one. With manual entry
			// alone it is set to "0.0" and the user has to submit again.
			if (MarketManagerUtils.IsDynamicBrokerageApplied) {
				gridSettings.setTitle("Please enter brokerage");
				gridSettings.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				gridSettings.show();
			} else {
				brokerage="0.0";
			}
			
		}

		
	}
	/**
	 * Builds the confirm dialog text as HTML paragraphs: firm, farmer or broker, goods, then the
	 * rate, bags and Q from the views. Grade follows, then any brokerage other than "0.0", then
	 * the broker-for-farmer box when it applies.
	 */
	private String confirmRecordMesage(){
		String txt="";
		String firmCp = "<p style=\"color:Teal;\">Firm: "+firmSelectionData+"</p>";
		txt = txt+firmCp;
		
		if (MarketManagerUtils.isPurchaseFromFarmer && !brokerViewSelected) {
			firmCp="<p style=\"color:#8b0000;\">Farmer: "+selectedBroker+"</p>";
		} else {
			firmCp="<p style=\"color:#8b0000;\">Broker: "+selectedBroker+"</p>";
		}
		txt = txt+firmCp;
		firmCp="<p style=\"color:#8b0000;\">Goods: " +goodsName+"</p>";
		txt = txt+firmCp;
		firmCp="<p style=\"color:#8b0000;\">Rate: "+bagRateTextView.getText().toString()+" Bags: "+bagQuantityTextView.getText().toString()+" Q: "+totalQuintalTextView.getText().toString()+"</p>";
		txt = txt+firmCp;
		firmCp = "<p style=\"color:Teal;\">Grade: " + grade + "</p>";
		txt = txt+firmCp;
		// brokerage is non-null here: when either brokerage setting is on, submitRecord reaches
		// this dialog only with brokerage set.
		if ((MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings) && !brokerage.equals("0.0")) {
			firmCp = "<p style=\"color:Teal;\">Brokerage: " + brokerage + "</p>";
			txt = txt + firmCp;
		}
		if((MarketManagerUtils.isPurchaseFromFarmer || MarketManagerUtils.isBrokerForFarmerOptionOn )  && !brokerViewSelected){
			firmCp = "<p style=\"color:Teal;\">Broker: " + this.brokerForFarmer.getText().toString() + "</p>";
			txt = txt+firmCp;
		}
		return  txt;

	}

	/**
	 * Finishes an auction-to-purchase conversion. It inserts the new purchase row, prints and
	 * saves the brokerage, then marks the source auction row converted. Finally it advances and
	 * saves the counter, closes the database and leaves.
	 */
	private void insertRec() {
		database.insert(SHARE_TABLE, null, initialValues);
		if(MarketManagerUtils.PrinterAvailable) {
			printReceipt(1);
		}
		if (MarketManagerUtils.ManualBrokerEntrySettings) {
			MarketManagerUtils.addOrUpdateBrokerage(database,mContext, SHARE_BROKERAGE_TABLE, "Purchase w Grade", selectedBroker, firmSelectionData, brokerage);
		}
		Toast.makeText(getApplicationContext(), "Record inserted Successfully", Toast.LENGTH_LONG).show();
		ContentValues values = new ContentValues();
		values.put("IsAuctionRecordConverted", "yes");
		// The auction row is matched by the date and time loaded with it, not the new row's date
		// and time.
		String [] rowid = {firmSelectionData,"Auction w Grade",recordDate,goodsName, selectedBroker, recordTime};
		database.update(SHARE_TABLE,values,"Firm = ? AND TransactionType = ? AND Date = ? AND Goods = ? AND BrokerName = ? AND Time = ?", rowid);
		receiptCounterValue++;
		MarketManagerUtils.saveStatus(mContext,PREFS_NAME,StatusType.COUNTER,""+receiptCounterValue);
		if (!isEdit) {
			totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType,SHARE_TABLE,database,firmSelectionData,goodsName);
			goodsNameTextView.setText(goodsNameValue +" (R : "+ totalReceipt+")");
		}
		database.close();
		if (MarketManagerUtils.StartedFromMMRecord) {
			setReturnData();
			finish();
		} else {
			backToActvity();
		}
	}
	/**
	 * Inserts a new single-entry record, saves the grade and brokerage defaults, prints with the
	 * number just used, and advances and saves the counter. Closing returns the seller list.
	 * Staying resets rate, bags and loose weight for the next record, with the rate selected.
	 */
	private void insertRecord(boolean closeActivity) {
		database.insert(SHARE_TABLE, null, initialValues);

		MarketManagerUtils.setGradeLabelPreference(getApplicationContext(), grade);
		if(MarketManagerUtils.PrinterAvailable) {
			printReceipt(1);
		}
		MarketManagerUtils.setBrokerageValuePreference(getApplicationContext(), brokerage);
		if (MarketManagerUtils.ManualBrokerEntrySettings) {
			MarketManagerUtils.addOrUpdateBrokerage(database,mContext, SHARE_BROKERAGE_TABLE, purchaseSettingType, selectedBroker, firmSelectionData, brokerage);
		}

		Toast.makeText(getApplicationContext(), "Record inserted Successfully", Toast.LENGTH_LONG).show();
		receiptCounterValue++;
		MarketManagerUtils.saveStatus(mContext,PREFS_NAME,StatusType.COUNTER,""+receiptCounterValue);
		if(closeActivity) {
			brokerage=null;
			setReturnData();
			finish();
		} else {
			bagLooseWeightTextView.setText("0");
			bagQuantityTextView.setText("0");
			bagRateTextView.setText("0");
			currentCalcTextView = bagRateTextView;
			bagRateTextView.setTag(SELECTED);
			bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
			bagQuantityTextView.setTag(UNSELECTED);
			bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
			bagLooseWeightTextView.setTag(UNSELECTED);
			bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
			if (database.isOpen()) {
				totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName);
				goodsNameTextView.setText(goodsNameValue + " (R : " + totalReceipt + ")");
			}
		}
	}
	


	/**
	 * Looks for a stored purchase with the same seller, bags, rate, weight, quintal and grade,
	 * comparing the text shown in the views. Brokerage joins the match when a brokerage setting is
	 * on. With manual goods weight, goods match any stored name that starts with goodsName.
	 */
	private boolean checkIfRecordExists(ContentValues cv) {
		boolean recordExists = false;
		String goodsselection="Goods = ?";
		if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
			goodsselection="Goods LIKE ? || '%'";
		}
		Cursor c = null;
		if(!MarketManagerUtils.IsDynamicBrokerageApplied && !MarketManagerUtils.ManualBrokerEntrySettings) {
			c = database.query(
					SHARE_TABLE,
					null,
					"TransactionType = ? AND Firm = ? AND BrokerName = ? AND BagQuantity = ? AND Rate = ? AND Weight = ? AND Total = ? AND Grade = ? AND "+goodsselection,
					new String[] {"Purchase w Grade", firmSelectionData,
							selectedBroker, bagQuantityTextView.getText().toString(), 
							bagRateTextView.getText().toString(),
							bagLooseWeightTextView.getText().toString(),
							totalQuintalTextView.getText().toString(), grade,
							goodsName }, null, null, null);

		} else {
			c = database.query(
					SHARE_TABLE,
					null,
					"TransactionType = ? AND Firm = ? AND BrokerName = ? AND BagQuantity = ? AND Rate = ? AND Weight = ? AND Total = ? AND Grade = ? AND DynamicBrokerage = ? AND "+goodsselection,
					new String[] {"Purchase w Grade", firmSelectionData,
							selectedBroker, bagQuantityTextView.getText().toString(), 
							bagRateTextView.getText().toString(),
							bagLooseWeightTextView.getText().toString(),
							totalQuintalTextView.getText().toString(), grade,
							brokerage, goodsName }, null, null, null);
		}
		// Any row found counts as a duplicate.
		if (c != null) {
			c.moveToFirst();
			if (c.getCount() > 0) {
				recordExists = true;
			} else {
				recordExists = false;
			}
			
		}
		return recordExists;
	}

	/**
	 * Request code 11 is the farmer list, which leaves its choice in
	 * MarketManagerUtils.selectedFarmer, so the name is shown whatever the result code. Other
	 * codes are speech results, and only the first match is used.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 11) {
			farmerView.setText(MarketManagerUtils.selectedFarmer);
			isWindowOpened = false;
		} else if (resultCode == RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			
			String str = "";
			if (matches != null) {
				str = matches.get(0);
			}
			// request code 0 is the broker/farmer name search, otherwise the place search
			if (requestCode == 0) {
				editSearch.setText(str.toUpperCase());
				selectedBroker = str.toUpperCase();
			} else {
				place.setText(str.toUpperCase());
			}
		} 
	}
	
	/**
	 * Lists the firm's broker names for the broker-for-farmer box. Choosing one puts its name in
	 * the box and in farmersBroker, then closes the dialog.
	 */
	protected void createBrokersDialog() {
		if (MarketManagerUtils.mFirmBrokerNameIdListMap!=null && MarketManagerUtils.mFirmBrokerNameIdListMap.containsKey(firmSelectionData)) {

			Set entrySet = MarketManagerUtils.mFirmBrokerNameIdListMap.get(firmSelectionData).keySet();
			if(entrySet==null){
				return;
			}
			final CharSequence[] arrayBrokers = (CharSequence[]) entrySet.toArray(new CharSequence[entrySet.size()]);

			AlertDialog.Builder brokerAlertDialog = new AlertDialog.Builder(
					new ContextThemeWrapper(PurchaseWithGrade.this,android.R.style.ThemeOverlay_Material_Dark));
			brokerAlertDialog.setTitle("Brokers");
			brokerAlertDialog.setSingleChoiceItems(arrayBrokers, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							for (int i = 0; i < arrayBrokers.length; i++) {
								brokerForFarmer.setText(arrayBrokers[item].toString());
								farmersBroker=arrayBrokers[item].toString();
							}
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = brokerAlertDialog.create();
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			//for preselection
			if (brokerForFarmer.getText().toString() != null) {
				// The index counts entries in map order up to the one whose name equals the box
				// text. The list is then scrolled so the entry above it is at the top.
				int index=0;
				Iterator<Map.Entry<String, String>> it = MarketManagerUtils.mFirmBrokerNameIdListMap.get(firmSelectionData).entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> brokerpair = it.next();
					if (brokerpair.getKey().equals(brokerForFarmer.getText().toString())) {
						break;
					}
					index++;
				}
				alertDialog.getListView().setItemChecked(index, true);
				alertDialog.getListView().setSelection(index - 1);
			}
		} else {
			Toast.makeText(getApplicationContext(), "No brokers available.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Goods choices for the firm. Without manual weight each reads "name - weight kg/bag"; with
	 * it, the bare name. Repeats are dropped, keeping the order of first appearance.
	 */
	private ArrayList<String> getGoodsArray() {
		ArrayList<String> goodsNameList = MarketManagerUtils.mGoodsNameListMap.get(firmSelectionData);
		ArrayList<String> wgtPrKg = MarketManagerUtils.mGoodsNameWeightListMap.get(firmSelectionData);
		List<String> tempGdsWtList = new ArrayList<String>();

		for (int i = 0; i < goodsNameList.size(); i++) {
			if (!MarketManagerUtils.ManualGoodsWeightEntrySettings) {
				tempGdsWtList.add(goodsNameList.get(i) + " - " + wgtPrKg.get(i)+ " kg/bag");
			} else {
				tempGdsWtList.add(MarketManagerUtils.mGoodsNameListMap.get(firmSelectionData).get(i));
			}
		}

		ArrayList<String> uniqGoodsNameList = new ArrayList<String>();
		for (String str : tempGdsWtList) {
			if (!uniqGoodsNameList.contains(str)) {
				uniqGoodsNameList.add(String.valueOf(str));
			}
		}
		return uniqGoodsNameList;
	}
    /**
     * Opens a full-screen, single-choice goods list. A pick updates goodsName, the header and its
     * receipt count, the bag weight when not manual, and the quintal total. It also saves the
     * goods and its position.
     */
    protected void createGoodsDialog() {
		ArrayList<String> uniqGoodsNameList = getGoodsArray();
		if (uniqGoodsNameList!=null){
			final CharSequence[] arrayGoods = uniqGoodsNameList.toArray(new CharSequence[uniqGoodsNameList.size()]);

			AlertDialog.Builder goodsAlertDialog = new AlertDialog.Builder(
					new ContextThemeWrapper(PurchaseWithGrade.this,android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
			goodsAlertDialog.setTitle("Goods");
			goodsAlertDialog.setSingleChoiceItems(arrayGoods, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							for (int i = 0; i < arrayGoods.length; i++) {
								goodsName = arrayGoods[item].toString();
							}
							dialog.cancel();
							// The display name is the text before " - ", so "X - 50 kg/bag" gives
							// "X".
							goodsNameValue = goodsName.split(" - ")[0];
							totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType,SHARE_TABLE, database,firmSelectionData, goodsName);
							goodsNameTextView.setText(goodsNameValue +" (R : "+ totalReceipt+")");
							if(!MarketManagerUtils.ManualGoodsWeightEntrySettings) {
								// The bag weight is taken from the firm's weights list at the
								// picked position.
								bagWeight = MarketManagerUtils.mGoodsNameWeightListMap.get(firmSelectionData).get(item);
								bagWeightTextview.setText(" x" + bagWeight + " Wt/kg");
							}
							calculateQuintal();
							MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.GOODS, goodsName);
							MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.GOODS_SELECTED, item+"");
						}
					});
			AlertDialog alertDialog = goodsAlertDialog.create();
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
		}
	}
	/**
	 * Recomputes quintals from the views. Farmer multi-entry mode sums the table weights, skipping
	 * empty cells, so 40.5 and 30 give 0.705. Otherwise it uses bags, kg per bag, loose weight and
	 * the half-kilogram decimal. It also refreshes the shared rate, bag and weight fields, so
	 * every view it parses must hold a number.
	 */
	private void calculateQuintal() {
		bagQuantity = Double.parseDouble(bagQuantityTextView.getText().toString());
		bagRate = Double.parseDouble(bagRateTextView.getText().toString());
		if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
			bagWeightPerKg = Integer.parseInt(wtperkgValue.getText().toString());
			bagWeight = wtperkgValue.getText().toString();
		} else {
			bagWeightPerKg = Integer.parseInt(bagWeight.toString());
		}
		bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
		bagDecimalWeight = Double.parseDouble(bagDecimalTextview.getText().toString());
		if(MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed  && MarketManagerUtils.isPurchaseFromFarmer  && !brokerViewSelected){
			TableLayout table=(TableLayout)findViewById(R.id.tableEntryDetails);
			double totalLooseWeight=0.0;
			for(int i=1;i<table.getChildCount();i++){
				TableRow row = (TableRow) table.getChildAt(i);
				if(row!=null){
					EditText weight = (EditText) row.getChildAt(2);
					if(!weight.getText().toString().equals("")) {
						double r = Double.parseDouble(weight.getText().toString());
						totalLooseWeight+=r;
					}
				}
			}
			double looseWeight = totalLooseWeight;
			totalQuintal = looseWeight / 100;
			totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);
			totalQuintalTextView.setText("" + totalQuintal);
		} else {
			// A nonzero decimal adds 0.5 kg, as submitRecord does.
			if (bagDecimalWeight > 0) {
				bagLoseWeight = bagLoseWeight + 0.5;
			}
			totalQuintal = (((double) bagWeightPerKg * bagQuantity) / 100) + (bagLoseWeight / 100);
			totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);

			totalQuintalTextView.setText("" + totalQuintal);
		}
	}
	
	/**
	 * Reopens the record list with the extras kept by setTransactionIntent, merged with this
	 * screen's own. On a shared key the later putExtras call wins, so this intent's values
	 * override. Nothing happens when no intent was kept.
	 */
	protected void backToActvity() {
		Intent b = MarketManagerUtils.getTransactionIntent();
		if(b!=null) {
			Intent firmTxnSelection = new Intent(mContext,DisplayDataCheckOption.class);
			Bundle brokerPriceValue = b.getExtras();
			Bundle goodsName = b.getExtras();
			Bundle defaultRecordSelectionType = getIntent().getExtras();
			Bundle bagWeight = getIntent().getExtras();
			Bundle purchaseSetting = b.getExtras();
			Bundle firmName = b.getExtras();
			Bundle goodsNameValue = b.getExtras();
			Bundle transSelection = b.getExtras();
			Bundle PriceSelector = b.getExtras();
			firmTxnSelection.putExtras(brokerPriceValue);
			firmTxnSelection.putExtras(goodsName);
			firmTxnSelection.putExtras(purchaseSetting);
			firmTxnSelection.putExtras(firmName);
			firmTxnSelection.putExtras(goodsNameValue);
			firmTxnSelection.putExtras(transSelection);
			firmTxnSelection.putExtras(PriceSelector);
			firmTxnSelection.putExtras(defaultRecordSelectionType);
			firmTxnSelection.putExtras(bagWeight);
			startActivity(firmTxnSelection);
		}
	}
	
	/**
	 * Binds the keypad buttons and the hardware key listener; it must run after
	 * currentCalcTextView has been set.
	 */
	private void initControls() {
		btnDot = (Button) findViewById(R.id.btnDotId);
		btnZero = (Button) findViewById(R.id.btnNum0Id);
		btnOne = (Button) findViewById(R.id.btnNum1Id);
		btnTwo = (Button) findViewById(R.id.btnNum2Id);
		btnThree = (Button) findViewById(R.id.btnNum3Id);
		btnFour = (Button) findViewById(R.id.btnNum4Id);
		btnFive = (Button) findViewById(R.id.btnNum5Id);
		btnSix = (Button) findViewById(R.id.btnNum6Id);
		btnSeven = (Button) findViewById(R.id.btnNum7Id);
		btnEight = (Button) findViewById(R.id.btnNum8Id);
		btnNine = (Button) findViewById(R.id.btnNum9Id);
		btnDel = (ImageButton) findViewById(R.id.btnDelId);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deletes the last character, and removing the only one leaves 0: "12" becomes
				// "1", and "1" becomes "0".
				String quantity = (String) currentCalcTextView.getText();
				String newText = quantity.substring(0, quantity.length() - 1);
				if (newText.isEmpty()) {
					newText = "0";
				}
				currentCalcTextView.setText(newText);
			}

		});
		btnDot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dot key edits only the quintal field and adds one point at most.
				String temp = totalQuintalTextView.getText().toString();
				if(!temp.contains(".")){
					totalQuintalTextView.setText(temp+".");
				}
			}
		});

		btnZero.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(0);
			}
		});
		btnOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(1);
			}
		});
		btnTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(2);
			}
		});
		btnThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(3);
			}
		});
		btnFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(4);
			}
		});
		btnFive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(5);
			}
		});
		btnSix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(6);
			}
		});
		btnSeven.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(7);
			}
		});
		btnEight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(8);
			}
		});
		btnNine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleNumber(9);
			}
		});
		// The key listener is attached to the view currentCalcTextView holds now, the rate field,
		// but digits go to whichever field is current when pressed. Returning true consumes every
		// key event except a DPAD_DOWN press.
		currentCalcTextView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_0:
						handleNumber(0);
						break;
					case KeyEvent.KEYCODE_1:
						handleNumber(1);
						break;
					case KeyEvent.KEYCODE_2:
						handleNumber(2);
						break;
					case KeyEvent.KEYCODE_3:
						handleNumber(3);
						break;
					case KeyEvent.KEYCODE_4:
						handleNumber(4);
						break;
					case KeyEvent.KEYCODE_5:
						handleNumber(5);
						break;
					case KeyEvent.KEYCODE_6:
						handleNumber(6);
						break;
					case KeyEvent.KEYCODE_7:
						handleNumber(7);
						break;
					case KeyEvent.KEYCODE_8:
						handleNumber(8);
						break;
					case KeyEvent.KEYCODE_9:
						handleNumber(9);
						break;

					case KeyEvent.KEYCODE_DPAD_DOWN:
						return false;

					default:
						break;
					}
				}
				return true;
			}
		});
	}


	/**
	 * Appends a digit to currentCalcTextView, subject to the rate lock and the length limits, then
	 * recalculates. In the quintal field it also splits the quintals into bags, loose kg and a
	 * half-kilogram digit.
	 */
	private void handleNumber(int inputNumber) {
		String existingValue = currentCalcTextView.getText().toString();
			// A digit typed into loose weight or the decimal marks bag-style entry as started,
			// which blocks quintal entry.
			if(currentCalcTextView.equals(bagLooseWeightTextView)||currentCalcTextView.equals(bagLooseWeightTextView)
		|| currentCalcTextView.equals(bagDecimalTextview)){
			quantityLooseWtTexViewClickedFirst=true;
		}

		// A locked converted rate ignores digits, as its click handler does.
		if(currentCalcTextView.equals(bagRateTextView)&&!MarketManagerUtils.IsConvertedRateEditable) {
			if ((convertToPurchase && purchaseSettingType.equals("Auction w Grade")) || (isRecordConverted!=null && isRecordConverted.equals("yes"))) {
				return;
			}

		}

		if (readyToClear) {
			readyToClear = false;
			existingValue = "";
		} else if(currentCalcTextView.equals(totalQuintalTextView)){
			quintalClickedFirst=true;
			// split the entered quintal value into bags, loose kg and half-kg decimal
			try {
					// A lone 0 is replaced. Once six characters are present, the next digit resets
					// quintal, bags and decimal to 0 and is dropped.
					if(existingValue.equals("0")){
						existingValue="";
					}
					if(currentCalcTextView.equals(totalQuintalTextView) && existingValue.length()== 6) {
						currentCalcTextView.setText("0");
						bagQuantityTextView.setText("0");
						bagQuantityTextView.setText("0");
						bagDecimalTextview.setText("0");
						return;
					}
					// With 50 kg per bag, typing 5.25 gives 525 / 50 = 10.5, so 10 bags and 0.5 ×
					// 50 = 25 kg loose, with a decimal digit of 0. Text that does not parse is
					// caught, and the digit is still appended below.
					double qv = Double.parseDouble(existingValue + Integer.toString(inputNumber));
					bagRate = Double.parseDouble(bagRateTextView.getText().toString());
					if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						bagWeightPerKg = Integer.parseInt(wtperkgValue.getText().toString());
						bagWeight = wtperkgValue.getText().toString();
					} else {
						bagWeightPerKg = Integer.parseInt(bagWeight.toString());
					}
					double totalKg = ((qv * 100)/bagWeightPerKg);
					bagQuantityTextView.setText(String.valueOf((int)totalKg));
					totalKg = totalKg - (int)totalKg;
					totalKg = (totalKg * bagWeightPerKg);
					totalKg = round(totalKg, 2);
					bagLooseWeightTextView.setText(String.valueOf((int)(totalKg)));
					totalKg = totalKg - (int)(totalKg);
					totalKg = round(totalKg, 2);
					String s = String.valueOf(totalKg);
					// Keeping only the first digit after "0." gives the half-kilogram step, so a
					// 0.5 kg remainder shows 5.
					s=s.replace("0.", "");
					bagDecimalTextview.setText(s.substring(0, 1));
			}  catch(Exception e){

			}
		} else if(existingValue.equals("0")
				|| (MarketManagerUtils.ManualGoodsWeightEntrySettings && currentCalcTextView.equals(bagLooseWeightTextView)&&existingValue.length()==String.valueOf(MarketManagerUtils.MaxManualGoodsWeight).length())
				|| (!MarketManagerUtils.ManualGoodsWeightEntrySettings && currentCalcTextView.equals(bagLooseWeightTextView)&&existingValue.length()==2)
				|| (currentCalcTextView.equals(bagQuantityTextView) && existingValue.length() == 3 )
				|| (currentCalcTextView.equals(bagRateTextView)&&existingValue.length()==4)
				|| (MarketManagerUtils.ManualGoodsWeightEntrySettings && currentCalcTextView.equals(wtperkgValue)&&existingValue.length()==3)) {
			// A full field restarts with the new digit instead of growing: rate "1234" then 5
			// gives "5". Limits are 4 digits for rate, 3 for bags and kg per bag, and 2 for loose
			// weight, or the digit count of MaxManualGoodsWeight. A lone 0 is also replaced, so
			// "0" then 7 gives "7".
			existingValue = "";
		}
		
		String tempValue =  existingValue + Integer.toString(inputNumber);
		currentCalcTextView.setText(tempValue);

		// Outside multi-entry mode, a loose weight of one bag or more shows a single warning, and
		// OK resets the loose field to 0. With 50 kg bags, typing 5 then 0 triggers it.
		bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
		if(!MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed && !dialogDisplayed && currentCalcTextView.equals(bagLooseWeightTextView) && bagLoseWeight >= Double.parseDouble(bagWeight)){
			dialogDisplayed=true;
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Wt(Kg) should be less than " + bagWeight + ".");
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					bagLooseWeightTextView.setText("0");
					dialogDisplayed=false;
				}
			});
			builder.show();
		}
		// In quintal entry the quintal field is the source, so it is not recalculated over itself.
		if(!currentCalcTextView.equals(totalQuintalTextView)){
			calculateQuintal();
		}
		
	}

	
	/**
	 * Rounds half up to the given decimal places through a long: round(20.456, 2) is 2046 / 100 =
	 * 20.46. Negative places throw.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}


	/**
	 * Adds the current rate, loose weight and grade as a row at index 1, under the header, so the
	 * newest entry is on top with the highest number. A nonzero decimal adds 0.5 kg, so 20 with 5
	 * becomes 20.5. The row and its delete icon share a new GUID.
	 */
	public void addData(){
		TableLayout tl=(TableLayout)findViewById(R.id.tableEntryDetails);
		try {
			TableRow row=new TableRow(this);
			row.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
			row.addView(getTextView(1, String.valueOf(rowNo++), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.button_color), 0.05f));
			row.addView(getEditText(1, bagRateTextView.getText().toString(), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.button_color), 0.3f));
			String sbagDecimalTextview = bagDecimalTextview.getText().toString();
			double bagLoose2 = Double.parseDouble(bagLooseWeightTextView.getText().toString());
			if (!sbagDecimalTextview.equals("0")) {
				bagLoose2 = bagLoose2 + 0.5;
			}
			String guid=MarketManagerUtils.getGUID();
			row.addView(getEditText(2, String.valueOf(bagLoose2), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.3f));
			row.addView(getGradeSpinner(3, String.valueOf(grade), Color.WHITE, Typeface.NORMAL,ContextCompat.getColor(this,R.color.button_color), 0.25f));
			row.addView(getImageView(4, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.button_color), 0.1f,guid));
			row.setTag(guid);
			tl.addView(row, 1, MarketManagerUtils.getTblLayoutParams());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	private TextView getTextView(int id, String text, int color, int typeface, int bgColor, float weight) {
		TextView tv = new TextView(this);
		tv.setId(id);
		tv.setText(text);
		tv.setTextSize(12);
		tv.setTextColor(color);
		tv.setTypeface(Typeface.DEFAULT, typeface);
		tv.setBackgroundColor(bgColor);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(weight));
		return tv;
	}

	/**
	 * Editable rate or weight cell. Ids 1 and 2 repeat in every row, so rows are read by child
	 * position: 0 number, 1 rate, 2 weight, 3 grade, 4 delete. Each text change reruns
	 * calculateQuintal so the quintal total follows edits.
	 */
	private EditText getEditText(int id, String text, int color, int typeface, int bgColor, float weight) {
		EditText et = new EditText(this);
		et.setId(id);
		et.setText(text);
		et.setTextSize(12);
		et.setTextColor(color);
		et.setTypeface(Typeface.DEFAULT, typeface);
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		et.setBackgroundColor(bgColor);
		et.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(weight));
		et.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence unused, int start, int count, int after) {
				// Dont need to handle this in our case
			}
			public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
				// Dont need to handle this in our case
			}

			public void afterTextChanged(Editable edit) {
				// Text is now changed and changes are visible
				calculateQuintal();
			}
		});
		return et;
	}
	
	/**
	 * Delete icon for one row, tagged with the row's GUID. A click removes the first row with that
	 * tag, records the GUID in deletedGuids, hides the keyboard and recomputes the total.
	 */
	private ImageView getImageView(int id, int color, int typeface, int bgColor, float weight, final String tag) {
		final ImageView tv = new ImageView(this);
		tv.setId(id);
		tv.setTag(tag);
		tv.setScaleType(ScaleType.FIT_XY);
		tv.setBackgroundColor(bgColor);
		tv.setBackgroundResource(R.drawable.delete);
		tv.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(weight));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TableLayout table = (TableLayout) findViewById(R.id.tableEntryDetails);
				for (int i = 0; i < table.getChildCount(); i++) {
					View child = table.getChildAt(i);
					if(child instanceof TableRow && child.getTag()!=null && child.getTag().equals(tv.getTag())){
						deletedGuids.add(child.getTag().toString());
						table.removeView(child);
						break;
					}
				}
				try {
					MarketManagerUtils.hideSoftKeyboard(PurchaseWithGrade.this);
				} catch (Exception e) {

				}
				calculateQuintal();
			}
		});
		return tv;
	}
	/**
	 * Grade picker filled from R.array.gradeArray. It starts on the first entry whose text
	 * contains the given grade, or on entry 0 when none does.
	 */
	private Spinner getGradeSpinner(int id, String text, int color, int typeface, int bgColor, float weight) {
		Spinner spinner = new Spinner(this);
		spinner.setId(id);
		Resources res = mContext.getResources();
		String[] gradeArray = res.getStringArray(R.array.gradeArray);
		ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this,R.layout.spinner_item, gradeArray);
		spinner.setAdapter(spinnerArrayAdapter);
		int index = 0;
		for (int i =0; i < gradeArray.length; i++) {
			if (gradeArray[i].contains(text)) {
				index = i;
				break;
			}
		}
		spinner.setSelection(index);
		spinner.setPadding(2, 2, 2, 2);
		spinner.setBackgroundColor(bgColor);
		spinner.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(weight));
		return spinner;
	}
	
	/**
	 * Clears the table, entry rows included, and puts the header row at index 0. Entry rows always
	 * go after it, which is why every row loop starts at 1.
	 */
	public void addHeaders() {
		TableLayout tl = (TableLayout)findViewById(R.id.tableEntryDetails);
		tl.removeAllViews();
		TableRow row=new TableRow(this);
		row.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
		row.addView(getTextView(0, "#", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.05f));
		row.addView(getTextView(0, "Rate", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.3f));
		row.addView(getTextView(0, "Weight", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.3f));
		row.addView(getTextView(0, "Grade", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.25f));
		row.addView(getTextView(0, "", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.1f));
		tl.addView(row, MarketManagerUtils.getTblLayoutParams());
	}

	
	
}
