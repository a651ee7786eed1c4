/*
 * Runs one data-entry screen for an auction record: bag count, rate per quintal, grade, an
 * optional brokerage, broker, place, mobile number, farmer and, when enabled, kg per bag. onCreate
 * reads the intent extras (their keys differ between new and edit mode), wires the views through
 * intialization and initControls, and pre-checks the grade and brokerage radio buttons whose text
 * matches saved values. A shared on-screen keypad writes digits into whichever TextView
 * currentCalcTextView points at, while "selected"/"unselected" view tags and background shapes
 * mark the active field; the enter key moves input from quantity to rate. submitRecord checks the
 * input in a fixed order, computes quintals, inserts a new MM_TABLE row or updates the edited one,
 * and can print a receipt on a background thread. Static MarketManagerUtils flags and fields, plus
 * the static receipt counter that onResume refreshes from the table, are shared with the rest of
 * the app.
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
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout.Alignment;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zcs.sdk.DriverManager;
import com.zcs.sdk.Printer;
import com.zcs.sdk.print.PrnStrFormat;
import com.zcs.sdk.print.PrnTextFont;
import com.zcs.sdk.print.PrnTextStyle;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity to make auction with grade works
 */
public class AuctionWithGrade extends Activity {

	/**
	 * Set from the "editmode" extra. When true, onCreate reads the "fromdDD"/"fromDD"/"fromMM"
	 * keys of an existing record, only one submit button is shown, submitRecord updates instead of
	 * inserting, and the back key returns through backToActvity.
	 */
	boolean isEdit = false;
    private static final String TAG = "MM";
    private static final boolean DEBUG = false;
    private static final String PREFS_NAME = "MarketManagerPrefsFile";
    private static final String SHARE_TABLE = "MM_TABLE";
    private static final String SELECTED = "selected";
    private static final String UNSELECTED = "unselected";
    /**
     * Set to 0 by the broker voice button and to 1 by the place voice button just before the
     * recognizer starts; onActivityResult sends results for 0 to the broker box and any other code
     * to the place box, so neither may equal 11, the farmer-list request code.
     */
    private static int SPEECH_REQUEST_CODE;
    /**
     * Stops a second tap from opening the farmer list twice: set when the list is started and
     * cleared in onActivityResult for request code 11.
     */
    boolean isWindowOpened;

    /**
     * Static, so one value is shared by every instance in the process. onResume sets it to the
     * table's current receipt number plus one, an insert writes it into the Receipt column and
     * then raises it by one and saves it to preferences.
     */
    private static int receiptCounterValue = 1;
    private String currentDate;
	private TextView goodsNameTextView;
	private TextView brokerNameTextView;
	private TextView wtperkgLabel;
    private TextView wtperkgValue;
    private String goodsName;
    private String manualGoodsWeight;
    private TextView bagQuantityTextView;
    private TextView weightPerBagTextView;
    /**
     * Target of the keypad digits and the delete key. It starts at the bag-quantity field and is
     * moved by taps on the quantity, rate and weight fields, by the enter key, by the checks in
     * submitRecord and by the reset after a submit.
     */
    private TextView currentCalcTextView = null;
    private TextView bagRateTextView;
    private Button btnVoiceSearch;
    private Button btnVoiceSearchPlace;
    private Button enterButton;
    private Button submit;
    private Button submitAndClose;
    private EditText editSearch;
    private EditText place;
    private EditText mobileNo;
    KeyEvent e;
    private Button btnZero = null;
    private Button btnOne = null;
    private Button btnTwo = null;
    private Button btnThree = null;
    private Button btnFour = null;
    private Button btnFive = null;
    private Button btnSix = null;
    private Button btnSeven = null;
    private Button btnEight = null;
    private Button btnNine = null;
    private ImageButton btnDel = null;
    private Button farmerButton = null;
    
    /**
     * When true, handleNumber drops the current text before appending the next digit and clears
     * the flag again.
     */
    private boolean readyToClear = false;
    private TextView farmerView = null;
    private Context mContext = null;
    private String firmSelectionData;
    private String mobileNum;
    private String placeName;
    private String selectedBroker;
    private String purchaseSettingType;
    private String totalReceipt;
    private String bagWeight;
    private String recordTime;
    private String recordDate;
    private String brokerage;
    private String goodsNameValue;
    private String bagQuantityValue;
    private String bagRateValue;
    private String grade;
    private String guid;
	private SQLiteDatabase database;
	private SQLiteQueryBuilder builder;
	private LinearLayout layout;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private RadioButton brokerage1RadioButton;
	private RadioButton brokerage2RadioButton;
	private RadioButton brokerage3RadioButton;
	private RadioButton brokerage4RadioButton;
	private RadioButton brokerage5RadioButton;
	private RadioButton brokerage6RadioButton;
	/**
	 * Static values parsed from the quantity and rate fields in submitRecord; bagRates is also set
	 * by the enter key once the rate is committed.
	 */
	private static double bagQty;
	private static double bagRates;
	/**
	 * Quintals for the current record (kg per bag × bags / 100), read by printReceipt on its own
	 * thread to work out the amount line.
	 */
	private static double totalQuintal;
	/**
	 * Adds up totalQuintal for every record submitted in this process, since it is static and
	 * nothing shown resets it.
	 */
	private static double auctionTotalAmount;
	/**
	 * Whole kilograms per bag, taken from the bagWeight extra or, in manual-weight mode, from the
	 * weight field.
	 */
	private int bagWeightPerKg;
	private TextView bagsWtKg;
	/**
	 * One ContentValues reused by every submit. Nothing here clears it, so a key put by an earlier
	 * submit stays in later inserts or updates unless it is overwritten.
	 */
	final ContentValues initialValues = new ContentValues();
	private RadioGroup brokerageRadioGroup;
	private RadioGroup gradeRadioGroup;
	private TextView brokerageText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MarketManagerUtils.welcomeMsgShown = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_grade);
		mContext = getApplicationContext();
		// Database handle used for the receipt queries, inserts and updates; it is closed on back
		// in new mode, after an edit update, and after Submit & Close.
		database = MarketManagerUtils.getDB(mContext);
		builder = new SQLiteQueryBuilder();
		builder.setTables(SHARE_TABLE);
		// Must run before intialization, which reads isEdit to decide the submit button layout and
		// whether manual broker entry is shown.
		isEdit = getIntent().getExtras().getBoolean("editmode");
		// intialization runs first because it sets currentCalcTextView, which initControls uses
		// for its key listener, and because the radio-group loops below need the groups and their
		// listeners in place.
		intialization();
		initControls();
		// Every Bundle variable here is the same extras bundle of the starting intent; the names
		// only label which key is read from it.
		Bundle broker = getIntent().getExtras();
		Bundle placeExtras = getIntent().getExtras();
		Bundle mobile = getIntent().getExtras();
		Bundle transType = getIntent().getExtras();
		Bundle firmName = getIntent().getExtras();
		Bundle goodsNameExtras = getIntent().getExtras();
		Bundle goodsWeight = getIntent().getExtras();
		Bundle goodsNameValueExtras = getIntent().getExtras();
		Bundle bagQuantityExtras = getIntent().getExtras();
		Bundle bagRateExtras = getIntent().getExtras();
		Bundle grdValue = getIntent().getExtras();
		Bundle farmer = getIntent().getExtras();
		Bundle brokerageValue = getIntent().getExtras();
		Bundle manualGoodsWeightExtras = getIntent().getExtras();
		final Bundle guidExtras = getIntent().getExtras();
		if (isEdit) {
			// recordDate and recordTime keep the edited row's original date and time, used later
			// in the update's where clause.
			recordTime = getIntent().getExtras().getString("fromDDTime");
			recordDate = getIntent().getExtras().getString("fromDDDate");
			selectedBroker = broker.getString("fromdDDBrokerName");
			placeName = placeExtras.getString("fromdDDPlaceName");
			this.guid = guidExtras.getString("fromMMGuid");
			mobileNum = mobile.getString("fromdDDMobileNum");
			purchaseSettingType = transType.getString("fromdDDPurchaseType");
			firmSelectionData = firmName.getString("fromdDDFirmName");
			this.goodsName = goodsNameExtras.getString("fromdDDGoodsName");
			goodsNameValue = goodsNameValueExtras.getString("fromdDDGoodName");
			bagQuantityValue = bagQuantityExtras.getString("fromdDDQuantity");
			bagRateValue = bagRateExtras.getString("fromdDDRate");
			bagWeight = goodsWeight.getString("fromdDDBagWeight");
			grade = grdValue.getString("fromdDDGrade");
			brokerage = brokerageValue.getString("fromBrokerage");
			bagQuantityTextView.setText(bagQuantityValue);
			bagRateTextView.setText(bagRateValue);
			// selectedFarmer is a static field; null becomes "" because submitRecord calls isEmpty
			// on it.
			MarketManagerUtils.selectedFarmer = farmer.getString("fromMMSelectedFarmer");
			this.manualGoodsWeight = manualGoodsWeightExtras.getString("manualGoodsWeight");
			if (MarketManagerUtils.selectedFarmer == null) {
				MarketManagerUtils.selectedFarmer = "";
			}
			/*For grade*/
			int n = gradeRadioGroup.getChildCount();
			// Checks the grade button whose label exactly equals the stored grade text. With no
			// match none is checked. Because the listener is already attached, check() also runs
			// it, which sets grade and the field tags.
			for(int i=0; i<n; i++) {	
	           RadioButton radioBtn = (RadioButton) gradeRadioGroup.getChildAt(i);	           
	           if(radioBtn.getText().equals(grade)) {
	        	   gradeRadioGroup.check(radioBtn.getId());
	           }
			}
			/*For Dynamic Brokerage radiobutton (also saved in DB as Dynamic brokerage)*/
			n = brokerageRadioGroup.getChildCount();			
			// Same match for the brokerage buttons; the brokerage listener fires too and sets
			// brokerage to that same label text.
			for(int i=0; i<n; i++) {
	            RadioButton radioBtn = (RadioButton) brokerageRadioGroup.getChildAt(i);	           
	            if(radioBtn.getText().equals(brokerage)) {
	               brokerageRadioGroup.check(radioBtn.getId());
	            }
			}		
			// Resets the tags after the listeners fired by check() above, so in edit mode no
			// keypad field starts highlighted even though currentCalcTextView still points at bag
			// quantity.
			bagQuantityTextView.setTag(UNSELECTED);
			bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
			bagRateTextView.setTag(UNSELECTED);
			bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
			gradeRadioGroup.setTag(UNSELECTED);
			brokerageRadioGroup.setTag(UNSELECTED);
			farmerView.setText(MarketManagerUtils.selectedFarmer);			
		} else {
			// A new record never inherits a farmer from an earlier screen.
			MarketManagerUtils.selectedFarmer = "";
			selectedBroker = broker.getString("fromMMBroker");
			purchaseSettingType = transType.getString("fromMMPurchaseSetting");
			firmSelectionData = firmName.getString("fromMMFirmName");
			this.goodsName = goodsNameExtras.getString("fromMMGoodsName");
			bagWeight = goodsWeight.getString("fromMMGoodsWeight");
			this.goodsNameValue = goodsNameValueExtras.getString("fromMMGoodsNameValue");
			
			/*For Dynamic brokerage if present and saved from DB*/
			this.brokerage = "0.0";
			if (MarketManagerUtils.IsDynamicBrokerageApplied) {
				this.brokerage = MarketManagerUtils.getDynamicBrokerage(purchaseSettingType, 
					 "MM_BROKERAGE_TABLE", database, firmSelectionData, selectedBroker, mContext);
			}
			
			/*For grade*/
			grade = MarketManagerUtils.getGradeLabelPreference(getApplicationContext());
			int n = gradeRadioGroup.getChildCount();
			for(int i=0; i<n; i++) {	
	           RadioButton radioBtn = (RadioButton) gradeRadioGroup.getChildAt(i);	           
	           if(radioBtn.getText().equals(grade)) {
	        	   gradeRadioGroup.check(radioBtn.getId());
	           }
			}
			
			/*For Dynamic Brokerage radiobutton (also saved in DB as Dynamic brokerage)*/
			n = brokerageRadioGroup.getChildCount();
			// Runs before the loop so the loop checks the button that matches the map value, not
			// the table lookup.
			getDefaultBrokerageVal();
			for(int i=0; i<n; i++) {
	            RadioButton radioBtn = (RadioButton) brokerageRadioGroup.getChildAt(i);	           
	            if(radioBtn.getText().equals(brokerage)) {
	               brokerageRadioGroup.check(radioBtn.getId());
	            }
			}
			
			// Makes quantity the active keypad field again, because the check() calls above ran
			// listeners that unselected it.
			bagQuantityTextView.setTag(SELECTED);
			bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
		}
		
		if (!isEdit) { // this is to hide the broker names box if feature is not
						// selected.
			if (selectedBroker != null && !MarketManagerUtils.AddNewBroker) {
				brokerNameTextView.setVisibility(View.VISIBLE);
				layout2.setVisibility(LinearLayout.GONE);
			}
			// The "searchedText" extra fills the broker box, and its text watcher copies it,
			// upper-cased, into selectedBroker.
			if (MarketManagerUtils.AddNewBroker) {
				Bundle s = getIntent().getExtras();
				String string = s.getString("searchedText");
				editSearch.setText(string);
				brokerNameTextView.setVisibility(View.GONE);
			}
		}
		
		// Number of receipts for this firm, transaction type and goods, shown in the header as "(R
		// : n)".
		totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, 
			 SHARE_TABLE, database, firmSelectionData, goodsName);
		goodsNameTextView.setText("Goods - " + goodsNameValue + " (R : " +  totalReceipt + ")");
		
		// In manual-weight mode the per-bag weight becomes a keypad field: new records start from
		// the saved weight preference and edits from the "manualGoodsWeight" extra. Otherwise the
		// fixed bagWeight extra is shown as text.
		if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
			weightPerBagTextView.setText(" x ");
			wtperkgValue.setVisibility(View.VISIBLE);
			wtperkgLabel.setVisibility(View.VISIBLE);
			if (!isEdit) {
				wtperkgValue.setText(String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext)));
			} else {
				wtperkgValue.setText(manualGoodsWeight);
			}
		} else {
			weightPerBagTextView.setText(" x" + bagWeight + " Wt/kg");
		}
		
        brokerNameTextView.setText(selectedBroker);
	}
	
	/**
	 * Reads the nested map firm → broker → brokerage and assigns only when every level is present;
	 * otherwise brokerage keeps its value. Example: with {A: {B: "1.5"}}, firm A and broker B give
	 * "1.5", while broker C leaves brokerage unchanged.
	 */
	private void getDefaultBrokerageVal() {	
		if (MarketManagerUtils.mFirmBrokerNameBrokerageListMap != null 
		 && MarketManagerUtils.mFirmBrokerNameBrokerageListMap.containsKey(firmSelectionData)
		 && MarketManagerUtils.mFirmBrokerNameBrokerageListMap.get(firmSelectionData) != null 
		 && MarketManagerUtils.mFirmBrokerNameBrokerageListMap.get(firmSelectionData).containsKey(selectedBroker)) {
			
			 brokerage = MarketManagerUtils.mFirmBrokerNameBrokerageListMap.get(firmSelectionData).get(
						 selectedBroker);	
		}
	}

	/**
	 * Binds the views, sets the starting selection state, attaches the text watchers, shows or
	 * hides controls from the settings flags, and finally attaches the button listeners through
	 * btn_OnClickListner.
	 */
	private void intialization() {
		
		goodsNameTextView = ((TextView) findViewById(R.id.goodsHeader));
		brokerNameTextView = ((TextView) findViewById(R.id.brokerName));
		wtperkgLabel = ((TextView) findViewById(R.id.wtperkgLabel));
		wtperkgValue = ((TextView) findViewById(R.id.wtperkgValue));
		bagQuantityTextView = ((TextView) findViewById(R.id.bag_qty));
		weightPerBagTextView = ((TextView) findViewById(R.id.bagweight));
		bagRateTextView = ((TextView) findViewById(R.id.editBagRate));
		enterButton = (Button) findViewById(R.id.btnenterId);
		submit = (Button) findViewById(R.id.submitbtn);
		submitAndClose = (Button)findViewById(R.id.submitAndClose);
		// In farmer-purchase or edit mode only one button remains, and it always closes after
		// submit.
		if (MarketManagerUtils.isPurchaseFromFarmer || isEdit) {
			submit.setVisibility(View.GONE);
			submitAndClose.setText("Submit");
		}
		gradeRadioGroup = ((RadioGroup)findViewById(R.id.gradeRadioGroup));
		layout = ((LinearLayout) findViewById(R.id.layout));
		// layout and layout1 are always hidden on this screen.
		layout.setVisibility(LinearLayout.GONE);
		brokerageText = (TextView)findViewById(R.id.brokeragetxt);
		bagQuantityTextView.setTag(SELECTED);
		bagQuantityTextView
				.setBackgroundResource(R.drawable.selected_textview_shape);
		bagRateTextView.setTag(UNSELECTED);
		bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
		gradeRadioGroup.setTag(UNSELECTED);
		farmerButton = ((Button) findViewById(R.id.farmerbtn));
		farmerView = ((TextView) findViewById(R.id.farmer));
		brokerageRadioGroup = (RadioGroup)findViewById(R.id.brokerageRadioGroup);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout1.setVisibility(LinearLayout.GONE);
		btnVoiceSearch = (Button) findViewById(R.id.btnVoiceSearch);	
		btnVoiceSearchPlace=(Button) findViewById(R.id.btnVoiceSearchPlace);
		editSearch = (EditText) findViewById(R.id.editSearch);
		editSearch.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
		editSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Every edit replaces selectedBroker with the upper-cased box text, so typed text
				// overrides a broker passed in the extras.
				selectedBroker = s.toString().toUpperCase();
			}
		});
		place = (EditText) findViewById(R.id.place);
		place.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Place is stored upper-cased like the broker name.
				placeName = s.toString().toUpperCase();
			}
		});

		mobileNo = (EditText) findViewById(R.id.mobileNo);
		mobileNo.setInputType(InputType.TYPE_CLASS_NUMBER);
		mobileNo.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// The mobile number is taken as typed, with no case change, once the edit is
				// finished.
				mobileNum = s.toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Manual broker entry is offered only for new records; onCreate may hide the row again
		// afterwards when a broker was passed in.
		if (MarketManagerUtils.ManualBrokerEntrySettings && !isEdit) {
			layout2.setVisibility(LinearLayout.VISIBLE);
			brokerNameTextView.setVisibility(View.GONE);
		} else {
			brokerNameTextView.setVisibility(View.VISIBLE);
			layout2.setVisibility(LinearLayout.GONE);
		}
		/*Handle Dynamic Brokerage List */
		
		brokerageText.setVisibility(View.GONE);
		brokerageRadioGroup.setVisibility(View.GONE);
		
		if (MarketManagerUtils.IsDynamicBrokerageApplied) {					
			// Reads indexes 0 to 4, so DynamicBrokerageList must hold at least five entries. A
			// label containing "-" leaves that radio button unbound and at its layout visibility.
			String label = MarketManagerUtils.DynamicBrokerageList.get(0);
			if (!label.contains("-")) {
			    brokerage1RadioButton = (RadioButton)findViewById(R.id.brokerage1);
			    brokerage1RadioButton.setText(label);
				brokerage1RadioButton.setVisibility(View.VISIBLE);
			}
			
			label = MarketManagerUtils.DynamicBrokerageList.get(1);
			if (!label.contains("-")) {
			    brokerage2RadioButton =  (RadioButton)findViewById(R.id.brokerage2);
			    brokerage2RadioButton.setText(label);
				brokerage2RadioButton.setVisibility(View.VISIBLE);
			} 
			
			label = MarketManagerUtils.DynamicBrokerageList.get(2);
			if (!label.contains("-")) {
			    brokerage3RadioButton = (RadioButton)findViewById(R.id.brokerage3);
			    brokerage3RadioButton.setText(label);
			    brokerage3RadioButton.setVisibility(View.VISIBLE);
			} 
			
			label = MarketManagerUtils.DynamicBrokerageList.get(3);
			if (!label.contains("-")) {
				brokerage4RadioButton = (RadioButton)findViewById(R.id.brokerage4);
				brokerage4RadioButton.setText(label);
				brokerage4RadioButton.setVisibility(View.VISIBLE);
			} 
			
			label = MarketManagerUtils.DynamicBrokerageList.get(4);
			if (!label.contains("-")) {
				brokerage5RadioButton = (RadioButton)findViewById(R.id.brokerage5);
				brokerage5RadioButton.setText(label);
				brokerage5RadioButton.setVisibility(View.VISIBLE);		
			} 
		
			brokerageRadioGroup.setVisibility(View.VISIBLE);
			brokerageText.setVisibility(View.VISIBLE);
		
		} else {
			brokerageText.setVisibility(View.GONE);
			brokerageRadioGroup.setVisibility(View.GONE);
		}
			
		// This decides the group's final visibility, overriding the two branches above: it is
		// visible when either dynamic brokerage or manual broker entry is on, while brokerageText
		// follows the dynamic flag alone.
		brokerageRadioGroup.setVisibility(MarketManagerUtils.IsDynamicBrokerageApplied
		   || MarketManagerUtils.ManualBrokerEntrySettings ? View.VISIBLE : View.GONE);
		
		// The keypad starts on bag quantity, and initControls needs this set before it attaches
		// its key listener.
		currentCalcTextView = bagQuantityTextView;
		
		// The farmer button and the selected-farmer label appear only when farmer settings are on.
		if (MarketManagerUtils.isFarmerSettingsApplied) {
			farmerButton.setVisibility(View.VISIBLE);
			farmerView.setVisibility(View.VISIBLE);
		} else {
			farmerButton.setVisibility(View.GONE);
			farmerView.setVisibility(View.GONE);
		}
		btn_OnClickListner();		
	}

	@Override
	public void onBackPressed() {
		// In edit mode the back key goes to DisplayDataCheckOption through backToActvity;
		// otherwise the database is closed if still open and the screen finishes.
		if (isEdit) {
			backToActvity();
		} else {
			if (database != null) {
				if (database.isOpen()) {
					database.close();
				}
			}
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// get current date and receiptcounter
		SharedPreferences status = getSharedPreferences(PREFS_NAME, 0);
		// Reads the saved counter and APMC date, with the current field values as defaults when
		// nothing is saved.
		receiptCounterValue = status.getInt("receiptCounterValue",
				receiptCounterValue);
		currentDate = status.getString("currentDate", currentDate);

		/* Get current APMC Date and match it with previous DB Date */
		String dbCurrentDate = MarketManagerUtils.getAPMCCurrentDate();

		// The saved date is compared to the current APMC date ignoring case; a null saved date
		// skips the reset.
		if (currentDate != null && !currentDate.equalsIgnoreCase(dbCurrentDate)) {
			receiptCounterValue = 1;			
		}

		totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, 
		   SHARE_TABLE, database, firmSelectionData, goodsName);
		
		// The next receipt number comes from the table: the current receipt value plus one, for
		// example 7 gives 8.
		Object receiptCounter = MarketManagerUtils.CurrentreceiptCounterValue(
		   purchaseSettingType, SHARE_TABLE, database, firmSelectionData, 
		   goodsName);
		
		// Goes through toString and parseInt, so a non-numeric value throws NumberFormatException.
		receiptCounterValue = Integer.parseInt(receiptCounter.toString());
		
		receiptCounterValue = receiptCounterValue + 1;	
	}

	private void displaySpeechRecognizer() {
		// Free-form recognition. The "language" preference defaults to "EN", which adds no
		// language extra; HI, MR and KN are sent as the tags hi-IN, mr-IN and kn-IN.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    	SharedPreferences userDetails = getSharedPreferences("language", 0);
		String lang = userDetails.getString("language", "EN");
        if (lang.equals("HI")) {
        	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
        } else if (lang.equals("MR")) {
        	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "mr-IN");
        } else if (lang.equals("KN")) {
        	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "kn-IN");
        }
		
		try {
			// The result arrives in onActivityResult under SPEECH_REQUEST_CODE; a device with no
			// recognizer gets a toast instead.
			startActivityForResult(intent, SPEECH_REQUEST_CODE);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(),
					"Sorry! Your device doesn't support Speech to Text",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void btn_OnClickListner() {

		btnVoiceSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 0 sends the spoken text to the broker box.
				SPEECH_REQUEST_CODE = 0;
				displaySpeechRecognizer();
			}
		});
		
		btnVoiceSearchPlace.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// Request code 1 sends the spoken text to the place box.
				SPEECH_REQUEST_CODE = 1;
				displaySpeechRecognizer();
			}
		});

		gradeRadioGroup
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			// Choosing a grade stores its label in grade and tags the grade group as selected, so
			// no keypad field stays highlighted.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				bagQuantityTextView.setTag(UNSELECTED);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				bagRateTextView.setTag(UNSELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
				gradeRadioGroup.setTag(SELECTED);
				
		        RadioButton radioButton = (RadioButton) findViewById(checkedId);
		        grade = radioButton.getText().toString();
		        brokerageRadioGroup.setTag(UNSELECTED);	        
			}
		});
		brokerageRadioGroup
		.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			// Choosing a brokerage stores its label text in brokerage, the value later saved in
			// the DynamicBrokerage column.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				bagQuantityTextView.setTag(UNSELECTED);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				bagRateTextView.setTag(UNSELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
				gradeRadioGroup.setTag(UNSELECTED);
				brokerageRadioGroup.setTag(SELECTED);	
				
		        RadioButton radioButton = (RadioButton) findViewById(checkedId);
		        brokerage = radioButton.getText().toString();		        
			}
		});
	
		enterButton.setOnClickListener(new View.OnClickListener() {
			// With quantity selected, the shown quantity is committed, parsed into bagQty, and the
			// keypad moves to the rate field, which is highlighted only for new records. With rate
			// selected, the rate is committed and the grade group takes the selected tag.
			public void onClick(View v) {
				if (bagQuantityTextView.getTag().equals(SELECTED)) {
					bagQuantityTextView.setText(currentCalcTextView.getText()+ "");
					bagQty = Double.parseDouble(bagQuantityTextView.getText().toString());
					bagQuantityTextView.setTag(UNSELECTED);
					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
					if (!isEdit) {
						bagRateTextView.setTag(SELECTED);
						bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
					}
					currentCalcTextView = bagRateTextView;
					
				} else if (bagRateTextView.getTag().equals(SELECTED)) {
					bagRateTextView.setText(currentCalcTextView.getText()+ "");
					// The rate parsed here holds digits only, because tapping the rate field
					// resets it to "0" before keypad entry.
					bagRates = Integer.parseInt(bagRateTextView.getText().toString());
					bagRateTextView.setTag(UNSELECTED);
					bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
					bagQuantityTextView.setTag(UNSELECTED);
					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
					gradeRadioGroup.setTag(SELECTED);
					brokerageRadioGroup.setTag(UNSELECTED);
					
				}
				
			}
		});

		bagQuantityTextView.setOnClickListener(new View.OnClickListener() {
			// Tapping quantity restarts it at "0" and points the keypad at it.
			public void onClick(View v) {
				currentCalcTextView = bagQuantityTextView;
				bagQuantityTextView.setTag(SELECTED);
				bagQuantityTextView.setText("0");
				bagRateTextView.setTag(UNSELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
				bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
				gradeRadioGroup.setTag(UNSELECTED);
				brokerageRadioGroup.setTag(UNSELECTED);
			}
		});
        // The weight field listener is attached only if manual weight entry is on when the screen
        // is built.
        if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
        	wtperkgValue.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {	
					currentCalcTextView = wtperkgValue;
					
					bagRateTextView.setTag(UNSELECTED);
					bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
					bagQuantityTextView.setTag(UNSELECTED);
					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
					wtperkgValue.setTag(SELECTED);
					wtperkgValue.setBackgroundResource(R.drawable.selected_textview_shape);
					// Tapping the weight field restarts it at "0", so the next digit replaces it.
					wtperkgValue.setText("0");
					gradeRadioGroup.setTag(UNSELECTED);
					brokerageRadioGroup.setTag(UNSELECTED);
				}
			});
        }
		bagRateTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentCalcTextView = bagRateTextView;	
				bagQuantityTextView.setTag(UNSELECTED);
				bagRateTextView.setTag(SELECTED);
				// Tapping rate restarts it at "0" and points the keypad at it.
				bagRateTextView.setText("0");
				bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				gradeRadioGroup.setTag(UNSELECTED);
				brokerageRadioGroup.setTag(UNSELECTED);
			}
		});
		farmerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// New records clear selectedFarmer before the list opens. The choice comes back
				// through that static field, which onActivityResult reads for request code 11, not
				// through the result intent.
				if (!isWindowOpened) {
				if (!isEdit) {
					MarketManagerUtils.selectedFarmer = "";
				}
				Intent intent = new Intent(mContext, FarmersListActivity.class);
				startActivityForResult(intent, 11);
				isWindowOpened = true;
				}
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submits and stays open so the next record can be entered.
				submitRecord(false);
			}
		});
		
		submitAndClose.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// Closes after submit in edit or farmer-purchase mode; otherwise only when the
				// button text is exactly "Submit & Close".
				final boolean close = isEdit || MarketManagerUtils.isPurchaseFromFarmer 
				 || submitAndClose.getText().toString().equals("Submit & Close");
			
				submitRecord(close);
			}
		});
	}

	/**
	 * Saves the current APMC date, parses the fields, and runs the checks in this order: farmer,
	 * broker, rate not zero, bags not zero, brokerage, grade, rate length and kg-per-bag range.
	 * Only the first failing check shows a dialog; if all pass, the record is written.
	 */
	private void submitRecord(boolean closeAfterSubmit) {
		
		currentDate = MarketManagerUtils.getAPMCCurrentDate();
		MarketManagerUtils.saveStatus(mContext, PREFS_NAME,
			 MarketManagerUtils.StatusType.DATE, currentDate);
		// parseDouble throws on text that is not a number; keypad fields hold digits and edited
		// records start from their extras.
		bagRates = Double.parseDouble(bagRateTextView.getText()
				.toString());		
		
		bagQty = Double
				.parseDouble(bagQuantityTextView.getText().toString());
		
		// This parse also runs in manual-weight mode, so bagWeight must be integer text there too
		// before the field value replaces it.
		bagWeightPerKg = Integer.parseInt(bagWeight.toString());
		if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
			bagWeightPerKg = Integer.parseInt(wtperkgValue.getText().toString());
			bagWeight = wtperkgValue.getText().toString();
		} else {
			bagWeightPerKg = Integer.parseInt(bagWeight.toString());
		}

		// Counts characters of the rate text: "2450" (4) passes the three-digit check below, while
		// "95" (2) fails it.
		int len = bagRateTextView.length();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// selectedFarmer must not be null here, because isEmpty is called on it.
		if (MarketManagerUtils.isFarmerSettingsApplied && (MarketManagerUtils.selectedFarmer.isEmpty())) {
			builder.setTitle("Please select farmer");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.show();
		} else if (selectedBroker == null || selectedBroker.trim().equals("")) {
			builder.setTitle("Please enter broker name");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.show();
		} else if (bagRates == 0) {
			builder.setTitle("Please enter valid rate");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.show();
		} else if (bagQty == 0) {
			builder.setTitle("Please enter valid no of bag");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.show();
		} else if ((!MarketManagerUtils.IsDynamicBrokerageApplied && !MarketManagerUtils.ManualBrokerEntrySettings) || brokerage != null ) {  
			if (grade == null ) {
				builder.setTitle("Please enter grade");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				builder.show();		
			} else if (len < 3) {
					builder.setTitle("Rate should be at least 3 digits");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					builder.show();
					
					// After a rate that is too short, the keypad goes back to the rate field reset
					// to "0".
					bagRateTextView.setTag("selected");
					bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
					bagQuantityTextView.setTag("unselected");
					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
					gradeRadioGroup.setTag(SELECTED);
					bagRateTextView.setText("0");
					currentCalcTextView = bagRateTextView;
			} else if (MarketManagerUtils.ManualGoodsWeightEntrySettings && ((bagWeightPerKg < MarketManagerUtils.MinManualGoodsWeight) 
			 || (bagWeightPerKg > MarketManagerUtils.MaxManualGoodsWeight))) {
				builder.setTitle("kg/bag should be greater than " + MarketManagerUtils.MinManualGoodsWeight 
				 + " and less than " + MarketManagerUtils.MaxManualGoodsWeight + ".");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
				builder.show();
				
				bagRateTextView.setTag("unselected");
				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
				bagQuantityTextView.setTag("unselected");
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				wtperkgValue.setTag(SELECTED);
				wtperkgValue.setBackgroundResource(R.drawable.selected_textview_shape);
				currentCalcTextView = wtperkgValue;
			} else {
				// bagWeightPerKg is an int but bagQty a double, so the result keeps fractions: 50
				// kg × 30 bags / 100 = 15.0 quintal, and 45 × 3 / 100 = 1.35.
				totalQuintal =  bagWeightPerKg * bagQty / 100;
				auctionTotalAmount = auctionTotalAmount + totalQuintal;
				if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
					// In manual-weight mode the weight becomes part of the goods name, for example
					// "X - 50 kg/bag", so each distinct weight is stored, looked up and printed as
					// separate goods.
					goodsName = goodsNameValue + " - " + bagWeightPerKg + " kg/bag";
					MarketManagerUtils.setGoodsWeightPreference(mContext, bagWeightPerKg);
				}
				if (isEdit) {
					// Without farmer settings an edited row gets an empty Farmers value.
					if (!MarketManagerUtils.isFarmerSettingsApplied) {
					    MarketManagerUtils.selectedFarmer = "";
					}

				    initialValues.put("BagQuantity", bagQty);
					initialValues.put("Rate", bagRates);
					initialValues.put("Weight", bagWeightPerKg);
					initialValues.put("Total", totalQuintal);
					initialValues.put("Grade", grade);
					initialValues.put("DynamicBrokerage", brokerage);
					initialValues.put("Farmers",
							MarketManagerUtils.selectedFarmer);
					if (MarketManagerUtils.isFarmerSettingsApplied) {
						initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap
							 .get(MarketManagerUtils.selectedFarmer));
					}
					MarketManagerUtils.getAPMCCurrentDate();
					// Identifies the original row by firm, type, date, goods, broker and time; in
					// manual-weight mode the goods name was just rebuilt, so that row is matched
					// by Guid instead and its Goods column is rewritten.
					String[] whereArgs = { firmSelectionData,
							purchaseSettingType, recordDate, goodsName,
							selectedBroker, recordTime };
					// A null Synced value marks the row as changed.
					initialValues.putNull("Synced");
					String where = "Firm = ? AND TransactionType = ? AND Date = ? AND Goods = ? AND BrokerName = ? AND Time = ?";
					if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						initialValues.put("Goods", goodsName);
						String[] whereArgs1 = { guid };
						where = "Guid = ?";
						database.update(SHARE_TABLE, initialValues, where, whereArgs1);
					} else {
						database.update(SHARE_TABLE, initialValues, where, whereArgs);
					}	
					
					/*Update Database if Manual brokerage is inserted */
					if (MarketManagerUtils.ManualBrokerEntrySettings) {
						// With manual broker entry, the chosen brokerage is stored for this
						// broker, firm and transaction type.
						MarketManagerUtils.addOrUpdateBrokerage(database, mContext, 
							 "MM_BROKERAGE_TABLE", purchaseSettingType, selectedBroker, 
							 firmSelectionData, brokerage);
					}

					/* Print Update record */
					if (MarketManagerUtils.PrinterAvailable) {
						// Looks up the receipt number of the row just updated, using the same
						// where clause and arguments, so the printout shows the record's stored
						// receipt number.
						receiptCounterValue = MarketManagerUtils.storedReceipt(database, SHARE_TABLE, where,
								MarketManagerUtils.ManualGoodsWeightEntrySettings ? new String[] { guid } : whereArgs, receiptCounterValue);
						printReceipt(1);
					}
					Toast.makeText(getApplicationContext(),
							"Record updated Successfully", Toast.LENGTH_LONG)
							.show();
					// Closed before leaving; the print thread started above does not use the
					// database.
					database.close();
					/* Remember the selected grade */
					MarketManagerUtils.setGradeLabelPreference(getApplicationContext(), grade);
					backToActvity();
				} else {
					/*
					 * Get current APMC Date and match it with previous DB Date
					 * for insertion date
					 */
					String dbCurrentDate = MarketManagerUtils.getAPMCCurrentDate();
					/* Get current Time */
					String recordTime = MarketManagerUtils.getCurrentTime();

					initialValues.put("Firm", firmSelectionData);
					initialValues.put("BagQuantity", bagQty);
					initialValues.put("Rate", bagRates);
					initialValues.put("Weight", bagWeightPerKg);
					initialValues.put("Total", totalQuintal);
					initialValues.put("BrokerName", selectedBroker);
					initialValues.put("Place", placeName);
					initialValues.put("MobileNo", mobileNum);
					initialValues.put("TransactionType", purchaseSettingType);
					// Uses the number prepared in onResume or raised by the previous insert.
					initialValues.put("Receipt", receiptCounterValue);
					
					initialValues.put("Grade", grade);
					initialValues.put("DynamicBrokerage", brokerage);
					initialValues.put("Date", dbCurrentDate);
					initialValues.put("Goods", goodsName);
					initialValues.put("Time", recordTime);
					// The farmer name and its id from mFarmerNameIdListMap are written only when
					// farmer settings are on.
					if (MarketManagerUtils.isFarmerSettingsApplied) {
						initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
						initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap
							 .get(MarketManagerUtils.selectedFarmer));
					}
					
					// A new Guid per insert is the key that later manual-weight edits update by.
					initialValues.put("Guid", MarketManagerUtils.getGUID());
					
					/* Insert FirmId of selected Firm Name */
					String firmId = MarketManagerUtils.mFirmNameIdListMap.get(firmSelectionData);
					initialValues.put("FirmId", firmId);
					
					/* Insert brokerId of selected brokerName */
				    String brokerId = MarketManagerUtils.getNewBrokerId(firmSelectionData,
						 selectedBroker, false);
					initialValues.put("BrokerId", brokerId);
					
					// Manual-weight goods get their id from getNewGoodsId for the composite name.
					// Otherwise the firm must be present in mFirmGoodsNameIdListMap, since get is
					// called on the inner map directly.
					if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
					    String goodId = MarketManagerUtils.getNewGoodsId(firmSelectionData,
							 goodsName);
						initialValues.put("GoodsId", goodId);
					} else {
						String goodId = MarketManagerUtils.mFirmGoodsNameIdListMap.get(firmSelectionData).get(goodsName);
						initialValues.put("GoodsId", goodId);
					}

					database.insert(SHARE_TABLE, null, initialValues);
					if (MarketManagerUtils.PrinterAvailable) {
						// printReceipt copies receiptCounterValue before the increment below, so
						// the printout matches the Receipt column just inserted.
						printReceipt(1);
					}
					/* Remember the selected grade and brokerage */
					MarketManagerUtils.setGradeLabelPreference(getApplicationContext(), grade);
					MarketManagerUtils.setBrokerageValuePreference(getApplicationContext(), brokerage);
					
					/*Update Database if Manual brokerage is inserted */
					if (MarketManagerUtils.ManualBrokerEntrySettings) {
						// Stores the manually chosen brokerage for this broker, firm and type, as
						// in the edit branch.
						MarketManagerUtils.addOrUpdateBrokerage(database, mContext, 
							 "MM_BROKERAGE_TABLE", purchaseSettingType, selectedBroker, 
							 firmSelectionData, brokerage);
					}
					
					Toast.makeText(getApplicationContext(),
                            "Record inserted Successfully", Toast.LENGTH_LONG)
                            .show();
                    // update receiptCounter by 1
                    receiptCounterValue = receiptCounterValue + 1;
                    // Saves the raised counter to preferences so the next insert uses the next
                    // receipt number.
                    MarketManagerUtils.saveStatus(mContext, PREFS_NAME, 
						 MarketManagerUtils.StatusType.COUNTER, receiptCounterValue + "");
					
					if (closeAfterSubmit) {
						// The broker name goes back to the caller before the screen finishes.
						setReturnData();
						finish();
						database.close();
					} else {
						// Staying open resets only quantity and rate and returns the keypad to
						// quantity; broker, grade, brokerage, place and farmer carry over to the
						// next record.
						bagQuantityTextView.setText("0");
						bagRateTextView.setText("0");
						currentCalcTextView = bagQuantityTextView;
						bagRateTextView.setTag("unselected");
						bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
						bagQuantityTextView.setTag("selected");
						bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);				
					}
				}
			}
		} else if (MarketManagerUtils.IsDynamicBrokerageApplied){
			// With dynamic brokerage on and no brokerage chosen, the user is asked to pick one.
			builder.setTitle("Please enter brokerage");
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
			});
			builder.show();
		} else {
			// With only manual broker entry on and no brokerage, this sets "0.0" without saving,
			// so the next submit passes the brokerage check.
			brokerage = "0.0";
		}
	}
	
	/**
	 * Builds and prints the receipt on a new thread. fontsStyle 0 uses the default font and any
	 * other value a font file on external storage; both callers pass 1. firmSelectionData,
	 * selectedBroker, goodsName, grade and totalQuintal are read from the fields when the thread
	 * runs, not copied first.
	 */
	@SuppressWarnings("deprecation")
	private void printReceipt(final int fontsStyle) {
		// Printing runs off the UI thread. The toasts go through runOnUiThread because they must
		// be shown on the UI thread. The receipt number, bags and rate are taken now, before the
		// caller moves on.
		final int receiptNo = receiptCounterValue;
		final String bags = bagQuantityTextView.getText().toString();
		final String bagRate = bagRateTextView.getText().toString();
		new Thread(new Runnable() {
			public void run() {
				Printer printer = DriverManager.getInstance()
						.getPrinter();
				// -1403: printer is out of paper
				if (printer.getPrinterStatus() == -1403) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									mContext,
									R.string.printer_out_of_paper,
									Toast.LENGTH_SHORT)
									.show();
						}
					});

				} else {

					// One format object is changed between appends, and each appended line uses
					// the settings current when it is added.
					PrnStrFormat format = new PrnStrFormat();

					// 1 Header
					format.setTextSize(30);
					format.setAli(Alignment.ALIGN_CENTER);
					format.setStyle(PrnTextStyle.BOLD);
					if (fontsStyle == 0) {
						format.setFont(PrnTextFont.DEFAULT);
					} else {
						format.setFont(PrnTextFont.CUSTOM);
						format.setPath(Environment
								.getExternalStorageDirectory()
								+ "/fonts/fangzhengyouyuan.ttf");
					}
					printer.setPrintAppendString("AUCTION RECEIPT",
							format);

					// 2 Receipt number, date and time
					format.setTextSize(30);
					format.setStyle(PrnTextStyle.NORMAL);
					format.setAli(Alignment.ALIGN_NORMAL);

					String date = MarketManagerUtils.getCurrentDate("dd/MM/yyyy");
					String time = MarketManagerUtils.getCurrentTime("hh:mm aaa");

					// The receipt line shows the copied receipt number and
					// MarketManagerUtils.MobileUserName.
					printer.setPrintAppendString("RCPT NO.: "
							+ receiptNo + " ("
							+ MarketManagerUtils.MobileUserName + ")",
							format);
					printer.setPrintAppendString(date + " " + time,
							format);
					printer.setPrintAppendString(" ", format);

					format.setTextSize(25);
					format.setStyle(PrnTextStyle.BOLD);
					format.setAli(Alignment.ALIGN_NORMAL);
					printer.setPrintAppendString("PURCHASER: "
							+ firmSelectionData, format);
					printer.setPrintAppendString(
							"SELLER: " + selectedBroker, format);
					printer.setPrintAppendString("GOODS: " + goodsName,
							format);
					printer.setPrintAppendString(" ", format);

					format.setTextSize(25);
					format.setStyle(PrnTextStyle.BOLD_ITALIC);
					String recordHeader = "AUCTION DETAILS";
					printer.setPrintAppendString(recordHeader, format);

					// table print
					format.setTextSize(20);
					format.setStyle(PrnTextStyle.BOLD);
					
					printer.setPrintAppendString("---------------------------------",format);

					TableLayout tableEntryDetails = ((TableLayout) findViewById(R.id.tableEntryDetails));

					format.setAli(Alignment.ALIGN_NORMAL);
					format.setStyle(PrnTextStyle.NORMAL);
					format.setTextSize(20);
					format.setLetterSpacing(0.0f);
					format.setStyle(PrnTextStyle.BOLD);
					// The header cells are right-padded to widths of 6, 8, 8 and 6 characters so
					// the data row below lines up with them.
					final String tab = StringUtils.rightPad("| Bags", 6,
							" ");
					final String space = StringUtils.rightPad("|\u2248Q", 8,
							" ");
					final String rate = StringUtils.rightPad("| Rate", 8,
							" ");		
					final String gradeLabel = StringUtils.rightPad("| G/K", 6,
							" ");
					{
						printer.setPrintAppendString(tab + space + rate + gradeLabel + "|", format);
						printer.setPrintAppendString("------------------------------", format);
						// When a pattern has several grouping separators, Java's DecimalFormat
						// uses the last interval, so numbers group in threes: 24500 prints as
						// "24,500" and 1234567 as "1,234,567".
						DecimalFormat formatter = new DecimalFormat("##,##,###");	
						// An edited record's rate comes from the DOUBLE column and may read "2450.0".
						final int rateVal = (int) Double
								.parseDouble(bagRate);
							final String	rateText = formatter.format(rateVal);
							
							// Rate is per quintal. For example, 2450 × 10.0 quintal = 24500.
							final double amount = rateVal * totalQuintal ;
							final String total = formatter.format(amount);
						
						// One table row: bags, approximate quintals, rupee rate and grade, each
						// cell padded to its header's width.
						printer.setPrintAppendString(
								StringUtils.rightPad(
										"|"
												+ bags,
										6, " ")
										+ StringUtils.rightPad("|\u2248"
												+ ""
												+ totalQuintal, 8, " ")
										+ StringUtils.rightPad("|\u20B9"+rateText,
												8, " ")
										
										+ StringUtils.rightPad("|" + grade,
												6, " ")+"|",
								format); 
						
							format.setStyle(PrnTextStyle.BOLD);
													format.setTextSize(20);
													printer.setPrintAppendString("------------------------------", format);
										
													// The total amount is the formatted rate × quintals,
													// for example "24,500", marked as approximate.
													final String txt = "TOTAL AMOUNT: \u2248\u20B9" +total +"/-";
													printer.setPrintAppendString(txt, format);
													
													printer.setPrintAppendString("------------------------------", format);
					}
					printer.setPrintAppendString(" ", format);

					// signature
					format.setStyle(PrnTextStyle.BOLD_ITALIC);
					format.setTextSize(25);
					printer.setPrintAppendString("SIGNATURE ", format);
					printer.setPrintAppendString(" ", format);
					printer.setPrintAppendString(" -----------------------", format);

					format.setAli(Alignment.ALIGN_CENTER);
					format.setTextSize(20);
					format.setStyle(PrnTextStyle.BOLD_ITALIC);
					printer.setPrintAppendString("MarketManager, Sample Labs", format);

					printer.setPrintAppendString(" ", format);
					printer.setPrintAppendString(" ", format);
					printer.setPrintAppendString(" ", format);
					printer.setPrintAppendString(" ", format);

					// setPrintStart prints everything appended above; its return code is checked
					// for the same out-of-paper status as before.
					if (printer.setPrintStart() == -1403) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										mContext,
										R.string.printer_out_of_paper,
										Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				}	
			}
		}).start();
	}

	private void setReturnData() {
		// The broker name is returned as the result intent's data URI with RESULT_OK; with no
		// broker no result is set.
		if (selectedBroker != null) {
			Intent resultIntent = new Intent();
			resultIntent.setData(Uri.parse(selectedBroker));
			setResult(Activity.RESULT_OK, resultIntent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 11 is the farmer list, whose choice is read from the static selectedFarmer; any
		// other request with RESULT_OK is treated as a speech result.
		if (requestCode == 11){
			farmerView.setText(MarketManagerUtils.selectedFarmer);
			isWindowOpened = false;
		} else if (resultCode == RESULT_OK) {
			List<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String spokenText = "";
			// Only the first recognition result is used; with none the text stays empty.
			if (results != null) {
				spokenText = results.get(0);
			}
			
			if (requestCode == 0) {
				// Sets selectedBroker as well as the box, so the spoken name is kept upper-cased.
				editSearch.setText(spokenText.toUpperCase());
				selectedBroker = spokenText.toUpperCase();
			} else {
				place.setText(spokenText.toUpperCase());
			}
		}
	}
	    
	protected void backToActvity() {
		// Does nothing when no transaction intent is stored. Each Bundle variable refers either to
		// the stored intent's extras or to this screen's extras; putExtras merges them, so on
		// duplicate keys this screen's extras, put last, win.
		Intent transactionInfo = MarketManagerUtils.getTransactionIntent();
		if (transactionInfo != null) {
			Intent intent = new Intent(mContext, DisplayDataCheckOption.class);

			Bundle dbId = transactionInfo.getExtras();
			Bundle pos = transactionInfo.getExtras();
			Bundle guid = getIntent().getExtras();
			Bundle selectionType = getIntent().getExtras();
			Bundle pref = transactionInfo.getExtras();
			Bundle limit = transactionInfo.getExtras();
			Bundle qty = transactionInfo.getExtras();
			Bundle receipt = transactionInfo.getExtras();
			Bundle isValuesChanged = transactionInfo.getExtras();
			Bundle marketHeader = transactionInfo.getExtras();
			Bundle marketHeaderIndex = transactionInfo.getExtras();

			intent.putExtras(dbId);
			intent.putExtras(pos);
			intent.putExtras(isValuesChanged);
			intent.putExtras(receipt);
			intent.putExtras(pref);
			intent.putExtras(limit);
			intent.putExtras(qty);
			intent.putExtras(marketHeader);
			intent.putExtras(marketHeaderIndex);
			intent.putExtras(guid);
			intent.putExtras(selectionType);
			startActivity(intent);
		}
	}
	
	private void initControls()
	{
	 	btnZero = (Button)findViewById(R.id.btnNum0Id);
	 	btnOne = (Button)findViewById(R.id.btnNum1Id);
	 	btnTwo = (Button)findViewById(R.id.btnNum2Id);
	 	btnThree = (Button)findViewById(R.id.btnNum3Id);
	 	btnFour = (Button)findViewById(R.id.btnNum4Id);
	 	btnFive = (Button)findViewById(R.id.btnNum5Id);
	 	btnSix = (Button)findViewById(R.id.btnNum6Id);
	 	btnSeven = (Button)findViewById(R.id.btnNum7Id);
	 	btnEight = (Button)findViewById(R.id.btnNum8Id);
	 	btnNine = (Button)findViewById(R.id.btnNum9Id);
	 	btnDel = (ImageButton)findViewById(R.id.btnDelId);
	 	
	 	// Removes the last character of the active field, and an emptied field shows "0": "245"
	 	// becomes "24" and "7" becomes "0". The field must not already be empty, since substring
	 	// would get an end index of -1.
	 	btnDel.setOnClickListener(new OnClickListener() { 
	 		@Override
	 		public void onClick(View v) {
	 			String currentText = currentCalcTextView.getText() + "";
	 			final String text = currentText.substring(0,(currentText.length()-1));
	 			currentText = (text.isEmpty())? "0" : text;
	 			currentCalcTextView.setText(currentText);
	 		}
	 	});
	 	
	 	// Each digit button, like the matching hardware key below, goes through handleNumber so
	 	// the same length limits apply.
	 	btnZero.setOnClickListener(new OnClickListener() { 
	 		@Override
	 		public void onClick(View v) {
	 			handleNumber(0);
	 		}
	 		});
	 	
	 	btnOne.setOnClickListener(new OnClickListener() { 
	 		@Override
	 		public void onClick(View v) {
	 			handleNumber(1);
	 		}
	 		});
	 	
	 	btnTwo.setOnClickListener(new OnClickListener() { 
	 		@Override
	 		public void onClick(View v) {
	 			handleNumber(2);
	 		}
	 		});
	 	
	 	btnThree.setOnClickListener(new OnClickListener() { 
	 		@Override
	 		public void onClick(View v) {
	 			handleNumber(3);
	 		}
	 		});
	 	
	 	btnFour.setOnClickListener(new OnClickListener() { 
	 		@Override
	 		public void onClick(View v) {
	 			handleNumber(4);
	 		}
	 		});
	 	
	 	btnFive.setOnClickListener(new OnClickListener() { 
	 		@Override
	 		public void onClick(View v) {
	 			handleNumber(5);
	 		}
	 		});
	 	
	 	btnSix.setOnClickListener(new OnClickListener() { 
	 		@Override
	 		public void onClick(View v) {
	 			handleNumber(6);
	 		}
	 		});
	 	
	 	btnSeven.setOnClickListener(new OnClickListener() { 
	 		@Override
	 		public void onClick(View v) {
	 			handleNumber(7);
	 		}
	 		});
	 	
	 	btnEight.setOnClickListener(new OnClickListener() { 
	 		@Override
	 		public void onClick(View v) {
	 			handleNumber(8);
	 		}
	 	});
	 	
	 	btnNine.setOnClickListener(new OnClickListener() { 
	 		@Override
	 		public void onClick(View v) {
	 			handleNumber(9);
	 		}
	 	});
 	
	 	// The listener is attached to the view currentCalcTextView holds now, the quantity field,
	 	// but digits go to whatever field is active when the key arrives. DPAD_DOWN is passed on
	 	// so focus can move, and every other key event is consumed.
	 	currentCalcTextView.setOnKeyListener(new OnKeyListener() { 
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// let the down key move the focus
					if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
						return false;
					}
                    switch (event.getKeyCode()) {
                        // handling numbers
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
                        default:
                            break;
                    }
                }
                return true;
			}
	 	});
	}

	/**
	 * Appends one digit to the active field. A field showing "0", or already at its limit (3
	 * digits for quantity, 4 for rate, 3 for manual weight), restarts from the new digit: "0" + 5
	 * gives "5", "2450" + 3 gives "3", while "245" + 0 on the rate field gives "2450".
	 */
	private void handleNumber(final int num)
	{
		String currentValue = currentCalcTextView.getText().toString();
		
	 	if (readyToClear) {
	 		// if user ready to clear field while enter number
	 		readyToClear = false;
	 		currentValue = "";
	 	} else if(currentValue.equals("0") 
		 || ((currentCalcTextView.equals(bagQuantityTextView)) && currentValue.length() == 3)
		 || ((currentCalcTextView.equals(bagRateTextView)) && currentValue.length() == 4)
		 || ((MarketManagerUtils.ManualGoodsWeightEntrySettings) && (currentCalcTextView.equals(wtperkgValue))) && currentValue.length() == 3) {
	 		currentValue = "";
	 	}

		currentValue = currentValue + Integer.toString(num);
		currentCalcTextView.setText(currentValue);	
	}
}
