/*
 * Runs a keypad-driven entry screen that collects purchases from one seller as rows of rate,
 * weight and grade, stores each row as its own record and can print a receipt. onCreate reads
 * either edit-mode or new-entry extras, intialization binds the views and builds the table header,
 * and initControls wires the digits so that handleNumber appends to whichever field
 * currentCalcTextView points at while calculateQuintal recomputes the quintal total. The Enter
 * button commits the highlighted field into class-wide numeric fields, the add button validates
 * those values and addData pushes a row under the header, and submit walks every row from index 1,
 * inserts it with a rising receipt number, prints, saves the counter and finishes with the seller
 * name as result. Field selection is tracked through view tags holding the literal strings
 * "selected" and "unselected", which the click and radio handlers rewrite together.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zcs.sdk.DriverManager;
import com.zcs.sdk.Printer;
import com.zcs.sdk.print.PrnStrFormat;
import com.zcs.sdk.print.PrnTextFont;
import com.zcs.sdk.print.PrnTextStyle;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FarmerPurchaseWithGrade extends Activity {

    private static final String TAG = "MM";
    private static final boolean DEBUG = false;
    public static  final String ENTRY_TAG = "entries";

    /**
     * Name of the shared table that submit inserts into and that the receipt counters are computed
     * from.
     */
    private static final String SHARE_TABLE = "MM_TABLE";
    /**
     * Preferences file holding the receipt counter and its date; onResume reads both, and submit
     * hands this name to saveStatus when storing the counter.
     */
    private static final String PREFS_NAME = "MarketManagerPrefsFile";
    private static final String SELECTED = "selected";
    private static final String UNSELECTED = "unselected";
    private static final String SHARE_BROKERAGE_TABLE = "MM_BROKERAGE_TABLE";

    /*One time initialization*/
    private static int receiptCounterValue = 1;
    /**
     * Request code for the speech recognizer; the two voice buttons set it to 0 (seller name) or 1
     * (place) just before launching, and onActivityResult uses that code to route the heard text.
     * Being static, it holds whichever value was set last.
     */
    private static int SPEECH_REQUEST_CODE;


    /**
     * Working numbers parsed from the entry fields by calculateQuintal, the Enter button, the
     * half-kilo toggle, submit and printing. They are static, so one value is shared by every
     * instance of this screen, and the add button's checks read whatever was parsed last rather
     * than the current field text.
     */
    private static double bagQuantity;
    private static double bagRate;
    private static double bagLoseWeight;
    private static double bagDecimalWeight;
    private static double totalQuintal;

    private static final double purchaseTotalBags = 0.00;
    private static final double purchaseTotalAmount = 0.00;
    private static final double purchaseTotalLoseWeight = 0.00;

    /**
     * Obtained from the utility class in onCreate; submit inserts through it and closes it just
     * before the screen finishes, so nothing on this screen may use it after a submit.
     */
    private SQLiteDatabase database;
    private SQLiteQueryBuilder builder;
    /**
     * One ContentValues object reused for every row that submit inserts; each put replaces the
     * previous row's value under the same key, so each insert sees the values written in that pass
     * of the loop.
     */
    final ContentValues initialValues = new ContentValues();
    private Context mContext = null;

    private TextView goodsNameTextView;
    private TextView brokerNameTextView;
    /**
     * The field that keypad digits, the delete key and the Enter copy act on. The field click
     * handlers and the Enter and add handlers reassign it, and it can point at a different field
     * from the one whose tag is "selected".
     */
    private TextView currentCalcTextView = null;
    private TextView bagQuantityTextView;
    private TextView bagWeightTextview;
    private TextView gradeTextView;
    private TextView bagRateTextView;
    private TextView bagLooseWeightTextView;
    private TextView bagDecimalTextview;
    private TextView totalQuintalTextView;
    private EditText mobileNo;
    private EditText place;

    private Button btnno0Textview = null;
    private Button btnno1Textview = null;
    private Button btnno2Textview = null;
    private Button btnno3Textview = null;
    private Button btnno4Textview = null;
    private Button btnno5Textview = null;
    private Button btnno6Textview = null;
    private Button btnno7Textview = null;
    private Button btnno8Textview = null;
    private Button btnno9Textview = null;
    private Button enterButton = null;
    private Button submit;
    private Button farmerButton;
    private Button addEntry;

    private ImageButton btnDel = null;
    private Button btnVoiceSearch;
    private Button btnVoiceSearchPlace;
    private EditText   editSearch;

    /**
     * When true, handleNumber discards the current text before appending the next digit and resets
     * this flag to false.
     */
    private boolean readyToClear = false;


    /**
     * Bag weight in kilograms, parsed from the bagWeight extra with Integer.parseInt, so an extra
     * such as "50.5" throws NumberFormatException wherever it is parsed.
     */
    private int bagWeightPerKg;


    private TextView farmerView = null;

    // Brokage related code
    private RadioGroup brokerageRadioGroup;
    private RadioGroup gradeRadioGroup;
    private RadioButton brokerage1RadioButton;
    private RadioButton brokerage2RadioButton;
    private RadioButton brokerage3RadioButton;
    private RadioButton brokerage4RadioButton;
    private RadioButton brokerage5RadioButton;
    private RadioButton brokerage6RadioButton;
    private RadioButton radioButton;
    private TextView  brokerageText;
    private LinearLayout layout2;
    /**
     * Number shown in the first cell of each added row; it grows by one per add and is not reused
     * when a row is deleted, so after deleting row 2 of 3 the next row is numbered 4.
     */
    int rowNo =1;
    private String brokerage;
    private String goodsNameValue;
    private String recordDate,totalReceipt;
    private String recordTime;
    private String selectedBroker;
    private String placeName;
    private String mobileNum;
    private String purchaseSettingType;
    private String firmSelectionData;
    private String goodsName;
    private String bagWeight;
    private String bagQuantityValue ;
    private String bagRateValue ;
    private String loseWeightValue ;
    private String totalQuintalValue ;
    private String grade ;
    private String currentDate;
    /**
     * Set when the farmer list is launched and cleared when its result (request code 11) arrives,
     * so repeated taps cannot open a second list.
     */
    private boolean isWindowOpened;
    /**
     * Edit-mode flags read from the converToPurchase and isConvertedBundle extras; together with
     * IsConvertedRateEditable they decide whether the rate field starts selected or stays locked.
     */
    private boolean convertToPurchase;
    private String  isRecordConverted;

    boolean isLink = false;
    int tag=0;
    boolean isEdit;

    /**
     * Sets up the screen in a fixed order: views and listeners, then extras into fields and the
     * starting selection, then the header text. isEdit must be read before intialization(), which
     * checks it to choose the broker entry layout, and initControls() must follow intialization()
     * because it attaches a key listener to currentCalcTextView, which intialization assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        MarketManagerUtils.welcomeMsgShown =true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.farmer_purchase_grade);

        mContext = getApplicationContext();
        database = MarketManagerUtils.getDB(mContext);
        builder = new SQLiteQueryBuilder();
        builder.setTables(SHARE_TABLE);
        // Requires the starting intent to carry extras; a missing editmode key reads as false and
        // takes the new-entry path.
        isEdit  =  getIntent().getExtras().getBoolean("editmode");

        intialization();

        initControls();

        // All these names refer to the extras of the same intent; they differ only in which keys
        // are read from them below.
        Bundle brokerBundle = getIntent().getExtras();
        Bundle placeBundle = getIntent().getExtras();
        Bundle mobileNoBundle = getIntent().getExtras();
        Bundle purchaseSettingBundle = getIntent().getExtras();
        Bundle firmSelectionBundle = getIntent().getExtras();
        Bundle goodsNameBundle = getIntent().getExtras();
        Bundle weightBundle = getIntent().getExtras();
        Bundle goodsNameValueBundle = getIntent().getExtras();
        Bundle fromDDQuantityBundle = getIntent().getExtras();
        Bundle fromDDRateBundle = getIntent().getExtras();
        Bundle fromDDLooseWeightBundle = getIntent().getExtras();
        Bundle fromDDTotalQuintalBundle = getIntent().getExtras();
        Bundle fromDDGradeBundle = getIntent().getExtras();
        Bundle inputBundle = getIntent().getExtras();
        Bundle brokerageBundle = getIntent().getExtras();
        Bundle isConvertedRecord = getIntent().getExtras();


        gradeTextView.setText(MarketManagerUtils.GradeLabel+" :");

        // Edit mode reloads a stored record from keys with the fromdDD / fromDD prefixes, fills
        // the quantity, rate, loose-weight and total fields with the stored strings, and then
        // picks which field starts selected.
        if(isEdit)
        {
            recordTime               = getIntent().getExtras().getString("fromDDTime");
            recordDate               = getIntent().getExtras().getString("fromDDDate");
            selectedBroker           = brokerBundle.getString("fromdDDBrokerName");
            placeName                = placeBundle.getString("fromdDDPlaceName");
            mobileNum                = mobileNoBundle.getString("fromdDDMobileNum");
            purchaseSettingType      = purchaseSettingBundle.getString("fromdDDPurchaseType");
            firmSelectionData        = firmSelectionBundle.getString("fromdDDFirmName");
            goodsName                = goodsNameBundle.getString("fromdDDGoodsName");
            goodsNameValue           = goodsNameValueBundle.getString("fromdDDGoodName");
            bagQuantityValue         = fromDDQuantityBundle.getString("fromdDDQuantity");
            bagRateValue             = fromDDRateBundle.getString("fromdDDRate");
            bagWeight                = weightBundle.getString("fromdDDBagWeight");
            loseWeightValue          = fromDDLooseWeightBundle.getString("fromDDLooseWeight");
            totalQuintalValue        = fromDDTotalQuintalBundle.getString("fromDDTotalQuintal");
            grade                    = fromDDGradeBundle.getString("fromdDDGrade");
            brokerage                = brokerageBundle.getString("fromBrokerage");

            bagQuantityTextView.setText(bagQuantityValue);
            bagRateTextView.setText(bagRateValue);
            bagLooseWeightTextView.setText(loseWeightValue);
            totalQuintalTextView.setText(totalQuintalValue);
            isRecordConverted       = isConvertedRecord.getString("isConvertedBundle");

            // The chosen farmer lives in a static on the utility class shared with the farmer list
            // screen; null is turned into an empty string before it is shown in the farmer label.
            MarketManagerUtils.selectedFarmer = inputBundle.getString("fromMMSelectedFarmer");
            convertToPurchase = getIntent().getExtras().getBoolean("converToPurchase");

            if(MarketManagerUtils.selectedFarmer==null)
            {
                MarketManagerUtils.selectedFarmer="";
            }

                // Checks the grade radio button whose text equals the stored grade; if none
                // matches, no grade button is checked and grade keeps the stored value. Because
                // intialization already registered the group's change listener, check() runs it,
                // which rewrites grade from the button text and marks every entry field
                // unselected.
                int count = gradeRadioGroup.getChildCount();
                for (int i=0;i<count;i++) {
                    RadioButton gradeRadioButton = (RadioButton) gradeRadioGroup.getChildAt(i);
                    if(gradeRadioButton.getText().equals(grade)){
                        gradeRadioGroup.check(gradeRadioButton.getId());
                    }
                 }


                 // Same matching for the brokerage buttons against the stored brokerage text;
                 // their change listener also runs, setting brokerage from the button and
                 // rewriting the field tags.
                 count = brokerageRadioGroup.getChildCount();
                 for (int i=0;i<count;i++) {
                     RadioButton brokerRadioButton = (RadioButton) brokerageRadioGroup.getChildAt(i);
                     if(brokerRadioButton.getText().equals(brokerage)){
                         brokerageRadioGroup.check(brokerRadioButton.getId());
                     }
                 }
                // Resets the tags and backgrounds that the radio listeners just overwrote, so the
                // selection chosen below starts from a state in which no field is highlighted.
                bagQuantityTextView.setTag("unselected");
                bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);

                bagRateTextView.setTag("unselected");
                bagRateTextView.setBackgroundResource(R.drawable.textview_shape);

                bagLooseWeightTextView.setTag("unselected");
                bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);

                gradeRadioGroup.setTag("unselected");
                brokerageRadioGroup.setTag("unselected");


                farmerView.setText(MarketManagerUtils.selectedFarmer);

                // Chooses the starting field: rate when converted rates are editable, otherwise
                // quantity for a record being converted under "Auction w Grade" or one already
                // marked converted ("yes"), else rate. The rate click handler and handleNumber
                // apply the same condition to keep the rate fixed in the quantity cases.
                if (MarketManagerUtils.IsConvertedRateEditable)
                {
                    currentCalcTextView = bagRateTextView;
                    currentCalcTextView.setTag("selected");
                    bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);

                    bagQuantityTextView.setTag("unselected");
                    bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
                }
                else
                {
                    // purchaseSettingType comes from the fromdDDPurchaseType extra and equals is
                    // called on it, so convertToPurchase true with that extra absent throws
                    // NullPointerException.
                    if (convertToPurchase && purchaseSettingType.equals("Auction w Grade") ) {
                        currentCalcTextView = bagQuantityTextView;
                        currentCalcTextView.setTag("selected");
                        bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);

                        bagRateTextView.setTag("unselected");
                        bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
                    }
                    else if(isRecordConverted != null && isRecordConverted.equals("yes")) {
                        currentCalcTextView = bagQuantityTextView;
                        currentCalcTextView.setTag("selected");
                        bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);

                        bagRateTextView.setTag("unselected");
                        bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
                    }
                    else {
                        currentCalcTextView = bagRateTextView;
                        currentCalcTextView.setTag("selected");
                        bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);

                        bagQuantityTextView.setTag("unselected");
                        bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
                    }
                }
        }
        else
        {
            // New entry: the farmer is cleared and the seller, purchase type, firm, goods and bag
            // weight come from fromMM keys; the quantity, rate and weight fields are not filled
            // from extras.
            MarketManagerUtils.selectedFarmer = "";
            selectedBroker = brokerBundle.getString("fromMMBroker");
            purchaseSettingType = purchaseSettingBundle.getString("fromMMPurchaseSetting");
            firmSelectionData = firmSelectionBundle.getString("fromMMFirmName");
            goodsName   = goodsNameBundle.getString("fromMMGoodsName");
            bagWeight  = weightBundle.getString("fromMMGoodsWeight");
            goodsNameValue = goodsNameValueBundle.getString("fromMMGoodsNameValue");


            // Brokerage starts from the dynamic lookup when that setting is on, otherwise "0.0";
            // getDefaultBrokerageVal below may then replace it with a firm and seller specific
            // value before the radio buttons are matched.
            if(MarketManagerUtils.IsDynamicBrokerageApplied)
                brokerage = MarketManagerUtils.getDynamicBrokerage(purchaseSettingType, SHARE_BROKERAGE_TABLE, database,firmSelectionData,selectedBroker,mContext);
            else brokerage="0.0";
            // Grade defaults to the value saved by the last submit through
            // setGradeLabelPreference, so a new entry starts on the grade used last time.
            grade  = MarketManagerUtils.getGradeLabelPreference(getApplicationContext());

                int count = gradeRadioGroup.getChildCount();
                for (int i=0;i<count;i++) {
                    RadioButton gradeRadioButton = (RadioButton) gradeRadioGroup.getChildAt(i);
                    if(gradeRadioButton.getText().equals(grade)){
                        gradeRadioGroup.check(gradeRadioButton.getId());
                    }
                }

                count = brokerageRadioGroup.getChildCount();
                // Called before the loop so the button that gets checked reflects the firm and
                // seller default rather than the dynamic value.
                getDefaultBrokerageVal();
                for (int i=0;i<count;i++) {
                    RadioButton brokerRadioButton = (RadioButton) brokerageRadioGroup.getChildAt(i);
                    if(brokerRadioButton.getText().equals(brokerage)){
                        brokerageRadioGroup.check(brokerRadioButton.getId());
                    }
                }
            // The radio listeners above cleared every field tag; this marks rate as the field
            // Enter will commit. currentCalcTextView already points at rate from intialization, so
            // digits go there as well.
            bagRateTextView.setTag("selected");
            bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
        }

        if (!isEdit)
        {
        // A seller passed in without the add-new-broker flag is shown as a fixed label and the
        // manual name entry is hidden. With the flag set, the searched text prefills the name
        // field, whose watcher copies it in upper case into selectedBroker, and the label is
        // hidden.
        if(selectedBroker != null && MarketManagerUtils.AddNewBroker==false) {
            brokerNameTextView.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
        }
        if(MarketManagerUtils.AddNewBroker){
            Bundle searchedTextBundle = getIntent().getExtras();
            String searchText = searchedTextBundle.getString("searchedText");
            editSearch.setText(searchText);
            brokerNameTextView.setVisibility(View.GONE);
        }
            }
      // Receipt count for this purchase type, firm and goods, shown in the header as "(R : n)".
      totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData,goodsName);
      goodsNameTextView.setText("Goods - "+goodsNameValue+" (R : "+totalReceipt+")");
      // With bagWeight "50" the label reads " x50 Wt/kg".
      bagWeightTextview.setText(" x" + bagWeight +" "+ "Wt/kg");
      brokerNameTextView.setText(selectedBroker);
}

    /**
     * Looks up a brokerage by firm and then by seller in the shared two-level map and assigns it
     * to brokerage. Any missing level (null map, absent firm, null inner map, absent seller)
     * leaves brokerage unchanged, while a seller present with a null value sets brokerage to null.
     */
    private void getDefaultBrokerageVal()
    {
        if(MarketManagerUtils.mFirmBrokerNameBrokerageListMap != null)
        {
            if(MarketManagerUtils.mFirmBrokerNameBrokerageListMap.containsKey(firmSelectionData))
            {
                if(MarketManagerUtils.mFirmBrokerNameBrokerageListMap.get(firmSelectionData) != null)
                {
                    if(MarketManagerUtils.mFirmBrokerNameBrokerageListMap.get(firmSelectionData).containsKey(selectedBroker))
                    {
                        brokerage  =  MarketManagerUtils.mFirmBrokerNameBrokerageListMap.get(firmSelectionData).get(selectedBroker);
                    }
                }
            }
        }
    }

    /**
     * Binds the views, rebuilds the table header, attaches text watchers that keep selectedBroker,
     * placeName and mobileNum in step with their fields, sets visibility from the shared settings,
     * puts the first selection on rate and finally registers the click and change listeners.
     * onCreate relies on the listeners being registered here, since its radio checks fire them.
     */
    private void intialization() {

        goodsNameTextView     = (TextView)findViewById(R.id.goodsHeader);
        brokerNameTextView    = (TextView)findViewById(R.id.brokerName);
        bagQuantityTextView   = (TextView) findViewById(R.id.bag_qty);
        bagWeightTextview     = (TextView) findViewById(R.id.bagweight);
        bagRateTextView       = (TextView) findViewById(R.id.editBagRate);
        bagLooseWeightTextView = (TextView) findViewById(R.id.weightTxtView);
        bagDecimalTextview    = (TextView) findViewById(R.id.weightDecimalTextView);
        totalQuintalTextView  = (TextView) findViewById(R.id.qTotal);
        gradeTextView           = (TextView) findViewById(R.id.gradetxt);

        enterButton          = (Button) findViewById(R.id.btnenterId);
        farmerButton         = (Button) findViewById(R.id.farmerbtn);
        farmerView           = (TextView) findViewById(R.id.farmer);
        brokerageText        = (TextView) findViewById(R.id.brokeragetxt);
        submit               = (Button) findViewById(R.id.submitbtn);
        addEntry             = (Button) findViewById(R.id.addRecord);

        gradeRadioGroup      = (RadioGroup) findViewById(R.id.gradeRadioGroup);
        brokerageRadioGroup  = (RadioGroup) findViewById(R.id.brokerageRadioGroup);
        layout2               = (LinearLayout) findViewById(R.id.layout2);

        // Clears the table and adds the header row, so data rows start at child index 1; addData
        // inserts there, and submit and printing begin their loops at 1.
        addHeaders();

        btnVoiceSearch       = (Button) findViewById(R.id.btnVoiceSearch);
        btnVoiceSearchPlace  = (Button) findViewById(R.id.btnVoiceSearchPlace);

        editSearch           = (EditText)findViewById(R.id.editSearch);

        editSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // Every change to the name field replaces selectedBroker with the upper-cased text, so
        // typed, voice-filled and prefilled names all end up in the same field; an emptied field
        // gives an empty string, which the add handler rejects.
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                selectedBroker = s.toString().toUpperCase();
            }
            @Override
            public void afterTextChanged(Editable s) {
                                            }
        });

        place               = (EditText)findViewById(R.id.place);
        // placeName follows the place field in upper case; a voice result for the place reaches it
        // through this watcher, because onActivityResult only sets the field text.
        place.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                placeName =s.toString().toUpperCase();
            }
            @Override
            public void afterTextChanged(Editable s) {
                                            }
        });

        mobileNo            = (EditText)findViewById(R.id.mobileNo);
        mobileNo.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The mobile number is captured as typed after each change; it is stored as text and is
        // not checked on this screen.
        mobileNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
              mobileNum = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // The manual name entry row (layout2) is shown only for new entries when manual broker
        // entry is on; otherwise the fixed seller label is shown. onCreate may change this for new
        // entries depending on the add-new-broker flag.
        if(MarketManagerUtils.ManualBrokerEntrySettings && !isEdit)
        {
            layout2.setVisibility(View.VISIBLE);
            brokerNameTextView.setVisibility(View.GONE);
        }
        else
        {
            brokerNameTextView.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
        }

 // Dynamic Brokerage settings

        brokerageText.setVisibility(View.GONE);
        brokerageRadioGroup.setVisibility(View.GONE);

        // When dynamic brokerage is on, the first five list entries label the five brokerage
        // buttons, and an entry containing "-" leaves its button unchanged. The list must hold at
        // least five entries, or get(4) throws IndexOutOfBoundsException.
        if(MarketManagerUtils.IsDynamicBrokerageApplied){

        // set the radio button text

        String value =  MarketManagerUtils.DynamicBrokerageList.get(0);
      if(!value.contains("-"))
       {
            brokerage1RadioButton =(RadioButton)findViewById(R.id.brokerage1);
            brokerage1RadioButton.setText(value);
            brokerage1RadioButton.setVisibility(View.VISIBLE);
       }

      value =  MarketManagerUtils.DynamicBrokerageList.get(1);
      if(!value.contains("-"))
       {
           brokerage2RadioButton =(RadioButton)findViewById(R.id.brokerage2);
           brokerage2RadioButton.setText(value);
           brokerage2RadioButton.setVisibility(View.VISIBLE);
       }

      value =  MarketManagerUtils.DynamicBrokerageList.get(2);
      if(!value.contains("-"))
      {
            brokerage3RadioButton =(RadioButton)findViewById(R.id.brokerage3);
            brokerage3RadioButton.setText(value);
            brokerage3RadioButton.setVisibility(View.VISIBLE);
      }

      value =  MarketManagerUtils.DynamicBrokerageList.get(3);
       if(!value.contains("-"))
       {
            brokerage4RadioButton =(RadioButton)findViewById(R.id.brokerage4);
            brokerage4RadioButton.setText(value);
            brokerage4RadioButton.setVisibility(View.VISIBLE);
       }

       value =  MarketManagerUtils.DynamicBrokerageList.get(4);
       if(!value.contains("-"))
       {
            brokerage5RadioButton =(RadioButton)findViewById(R.id.brokerage5);
            brokerage5RadioButton.setText(value);
            brokerage5RadioButton.setVisibility(View.VISIBLE);
       }

         }
       else
       {
        brokerageText.setVisibility(View.GONE);
        brokerageRadioGroup.setVisibility(View.GONE);
       }

        // While converted rates are not editable, the rate field is disabled for a record
        // converted under "Auction w Grade" or marked converted "yes", the same condition the rate
        // click handler and handleNumber test.
        if(MarketManagerUtils.IsConvertedRateEditable)
        {
        }
        else
        {
            if (convertToPurchase && purchaseSettingType.equals("Auction w Grade") ) {
                bagRateTextView.setEnabled(false);
            }
            else if(isRecordConverted != null && isRecordConverted.equals("yes"))
            {
                bagRateTextView.setEnabled(false);
            }
        }

        // Initial selection state: rate is the target for both digits and Enter, quantity and
        // loose weight are unselected, and both radio groups are unmarked. onCreate's edit branch
        // may move the selection afterwards.
        bagLooseWeightTextView.setTag("unselected");
        bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);

        gradeRadioGroup.setTag("unselected");
        brokerageRadioGroup.setTag("unselected");

        currentCalcTextView = bagRateTextView;
        currentCalcTextView.setTag("selected");
        bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);

        bagQuantityTextView.setTag("unselected");
        bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);


        // The farmer picker and its label appear only when farmer settings are on; submit writes
        // the farmer columns under the same flag.
        if(MarketManagerUtils.isFarmerSettingsApplied)
        {
            farmerButton.setVisibility(View.VISIBLE);
            farmerView.setVisibility(View.VISIBLE);
        }
        else
        {
            farmerButton.setVisibility(View.GONE);
            farmerView.setVisibility(View.GONE);
        }

        //Button Listener is called.

        btn_OnClickListner();
    }

   /**
    * Starts the platform speech recognizer for free-form speech, using the saved language code
    * (default "EN") to request Hindi, Marathi or Kannada; any other code sends no language extra,
    * leaving the recognizer's default. The result comes back to onActivityResult under
    * SPEECH_REQUEST_CODE, so callers set that first, and a device with no recognizer gets a short
    * toast instead.
    */
   private void displaySpeechRecognizer()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        SharedPreferences sharedPreference = getSharedPreferences("language", MODE_PRIVATE);
        String language = sharedPreference.getString("language","EN");

        if(language.equals("HI"))
        {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
        }
        else if(language.equals("MR"))
        {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "mr-IN");
        }
        else if(language.equals("KN"))
        {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "kn-IN");
        }
        // Start the activity, the intent will be populated with the speech text

        try
        {
            startActivityForResult(intent, SPEECH_REQUEST_CODE);
        }
        catch (ActivityNotFoundException exception)
        {
            Toast.makeText(getApplicationContext(), "Sorry! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back closes the screen without calling setReturnData, so the caller receives no result data
     * from it.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Returns RESULT_OK with the seller name parsed as the intent's data Uri, so "ABC" becomes a
     * Uri of that string; with no seller name no result is set.
     */
    private void setReturnData()
    {
        if( selectedBroker != null) {
            Intent intent = new Intent();

            //Add the detail to display and then process
            intent.setData(Uri.parse(selectedBroker));
            setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * Loads the receipt counter and its date from preferences, resets the counter to 1 on a new
     * day, and then replaces it with the value from CurrentreceiptCounterValue plus one, which is
     * the number submit uses. A returned "7" gives 8, so the next inserted row gets receipt 8; a
     * value that is not a decimal integer makes Integer.parseInt throw.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Restore preferences
        SharedPreferences setting = getSharedPreferences(PREFS_NAME, 0);
        receiptCounterValue = setting.getInt("receiptCounterValue",receiptCounterValue);
        currentDate = setting.getString("currentDate",currentDate);
        String date = MarketManagerUtils.getAPMCCurrentDate();

        if(currentDate!=null && !currentDate.equalsIgnoreCase(date)){
            receiptCounterValue = 1;
        }

       totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType,SHARE_TABLE,database,firmSelectionData,goodsName);
        String current =MarketManagerUtils.CurrentreceiptCounterValue(purchaseSettingType,SHARE_TABLE,database,firmSelectionData,goodsName);
        receiptCounterValue =  Integer.parseInt(current);
        receiptCounterValue = receiptCounterValue + 1;
    }

    /**
     * Appends the current rate, loose weight (plus 0.5 when the half-kilo toggle shows anything
     * but "0") and grade as an editable row directly below the header, so the newest row appears
     * first. For rate "1200", weight "45" and toggle "5" the row reads 1200, 45.5 and the grade; a
     * parse failure is printed and that row is not added.
     */
    public void addData() {

        TableLayout tl = (TableLayout) findViewById(R.id.tableEntryDetails);
        try
        {
            TableRow tr = new TableRow(this);


            tr.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
            // rowNo++ advances even when a later step in this block throws.
            tr.addView(getTextView(1, String.valueOf(rowNo++), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.button_color), 0.05f));
            tr.addView(getEditText(1, bagRateTextView.getText().toString(), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.button_color), 0.30f));

            String decimal = bagDecimalTextview.getText().toString();
            double weightLose = Double.parseDouble(bagLooseWeightTextView.getText().toString());

            if(!decimal.equals("0")) {
                weightLose = weightLose + 0.5;
            }

            tr.addView(getEditText(2, String.valueOf(weightLose), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.button_color), 0.30f));
            tr.addView(getGradeSpinner(3,String.valueOf(grade),Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.button_color), 0.25f));
            tr.addView(getImageView(4,String.valueOf(bagLoseWeight),Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this,R.color.button_color), 0.10f));

            // A non-null tag marks this as a data row; the delete handler removes only rows that
            // carry a tag.
            tr.setTag(5);

            tl.addView(tr, 1, MarketManagerUtils.getTblLayoutParams());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Builds a non-editable 12sp cell with the given colours and typeface style, sized by weight w
     * through the utility's cell layout params; used for the row number and every header cell.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor, float w) {

        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(title);
        tv.setTextSize(12);
        tv.setTextColor(color);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(w));
        return tv;
    }

    /**
     * Builds an editable 12sp cell limited to decimal numbers. Submit and printing read these
     * cells' text, so whatever the user types into a row is what gets stored and printed.
     */
    private EditText getEditText(int id, String title, int color, int typeface, int bgColor, float w) {

        EditText tv = new EditText(this);
        tv.setId(id);
        tv.setText(title);
        tv.setTextSize(12);
        tv.setTextColor(color);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(w));
        return tv;
    }

    /**
     * Builds the delete cell for a data row; when it is clicked, the row that contains it is
     * removed.
     */
    private ImageView getImageView(int id, String title, int color, int typeface, int bgColor, float w) {

       final  ImageView tv = new ImageView(this);
        tv.setId(id);
        tv.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        tv.setBackgroundColor(bgColor);
        tv.setBackgroundResource(R.drawable.delete);
        tv.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(w));

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TableLayout tl = (TableLayout) findViewById(R.id.tableEntryDetails);

                // Searches the table for the row that holds this image by comparing each row with
                // the image's parent, then removes only that row; the header row carries no tag
                // and so is not matched.
                for(int j=0; j<tl.getChildCount();j++) {
                    //Get the row View for the specified id
                    View tabRow = tl.getChildAt(j);
                    if (tabRow instanceof TableRow) {
                        {
                            if ((tabRow.getTag()!=null)&&           //<<<-- Safety check
                                    (tabRow == tv.getParent()))
                            {      //<<<-- Compare row against the ImageView's parent row
                                tl.removeView(tabRow);
                                break;
                            }
                        }
                    }
                }

                try
                {
                    MarketManagerUtils.hideSoftKeyboard(FarmerPurchaseWithGrade.this);
                }
                catch (Exception e)
                {

                }

            }
        });

        return tv;
    }


    /**
     * Builds a grade dropdown from the gradeArray resource and preselects the first item whose
     * text contains title, falling back to item 0; for title "B" and items "A", "B+", item 1 is
     * chosen. Submit and printing read the spinner's selected item for each row, not the radio
     * group.
     */
    private Spinner getGradeSpinner(int id, String title, int color, int typeface, int bgColor, float w) {

        Spinner spinner = new Spinner(this);
        spinner.setId(id);

         String[] arraySpinner = mContext.getResources().getStringArray(R.array.gradeArray);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item,arraySpinner);
        spinner.setAdapter(adapter);

        int selection=0;
        for(int i=0; i<arraySpinner.length;i++)
        {
             String spinnerItem = arraySpinner[i];
            if(spinnerItem.contains(title))
            {
                selection = i;
                break;
            }
        }

        spinner.setSelection(selection);
        spinner.setPadding(2,2,2,2);
        spinner.setBackgroundColor(bgColor);
        spinner.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(w));

        return spinner;
    }


    /**
     * Header cell weights 0.05, 0.30, 0.30, 0.25 and 0.10 add up to 1 and match the cells addData
     * builds, so the columns line up.
     */
    public void addHeaders() {

        TableLayout tl = (TableLayout) findViewById(R.id.tableEntryDetails);
        tl.removeAllViews();
        TableRow tr = new TableRow(this);

        tr.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
        tr.addView(getTextView(0, "#", Color.WHITE, Typeface.BOLD,Color.BLUE, 0.05f));
        tr.addView(getTextView(0, "Rate", Color.WHITE,Typeface.BOLD,Color.BLUE, 0.30f));
        tr.addView(getTextView(0, "Weight", Color.WHITE, Typeface.BOLD,Color.BLUE, 0.30f));
        tr.addView(getTextView(0, "Grade", Color.WHITE,Typeface.BOLD,Color.BLUE, 0.25f));
        tr.addView(getTextView(0, "", Color.WHITE,Typeface.BOLD,Color.BLUE, 0.10f));

        tl.addView(tr, MarketManagerUtils.getTblLayoutParams());
    }

    /**
     * Registers every handler that moves the selection or acts on the entries. Each field click
     * handler zeroes its field, marks it selected, unmarks the rest and recomputes the total;
     * Enter commits and advances; add validates and appends a row; submit stores all rows.
     */
    private void btn_OnClickListner() {

        // A grade choice marks the grade group and unmarks all entry fields, so Enter does nothing
        // until a field is clicked again; grade takes the button text.
        gradeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            bagQuantityTextView.setTag("unselected");
            bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);

            bagRateTextView.setTag("unselected");
            bagRateTextView.setBackgroundResource(R.drawable.textview_shape);

            bagLooseWeightTextView.setTag("unselected");
            bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);

            bagDecimalTextview.setTag("unselected");
            bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);

            brokerageRadioGroup.setTag("unselected");
            gradeRadioGroup.setTag("selected");

            radioButton = (RadioButton) findViewById(checkedId);
            grade = radioButton.getText().toString();

            }
        });

        // Checks, in order, a seller name, a non-zero rate, a non-zero loose weight, a chosen
        // grade and a rate of at least three characters; the first failing check shows one dialog
        // and stops. Rate and weight are the static values parsed earlier, not re-read from the
        // fields here.
        addEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // TextView.length() is the character count of the shown text, so "950" passes the
                // final check and "95" fails it.
                int bagRateLength =  bagRateTextView.length();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FarmerPurchaseWithGrade.this);


                // selectedBroker is set from the extras or by the name field's watcher; a null
                // name is treated as empty.
                if (selectedBroker == null || selectedBroker.trim().equals("")) {

                    // set title
                    alertDialogBuilder.setTitle("Please enter farmer name");

                    // set dialog message
                    alertDialogBuilder
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else if( bagRate ==0) {

                    // set title
                    alertDialogBuilder.setTitle("Please enter valid rate");

                    // set dialog message
                    alertDialogBuilder
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
                else if( bagLoseWeight ==0) {

                    // set title
                    alertDialogBuilder.setTitle("Please enter valid lose weight");

                    // set dialog message
                    alertDialogBuilder
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }
                else if( grade==null) {

                    // set title
                    alertDialogBuilder.setTitle("Please enter grade");

                    // set dialog message
                    alertDialogBuilder
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else if(bagRateLength<3){

                    // set title
                    alertDialogBuilder.setTitle("Rate should be at least 3 digits");

                    // set dialog message
                    alertDialogBuilder
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    // After the short-rate dialog the rate field is reset to "0", selected and
                    // made the digit target, so the next digits enter a fresh rate.
                    bagRateTextView.setTag("selected");
                    bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);

                    bagQuantityTextView.setTag("unselected");
                    bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);

                    bagLooseWeightTextView.setTag("unselected");
                    bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);

                    bagDecimalTextview.setTag("unselected");
                    bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
                    bagRateTextView.setText("0");
                    currentCalcTextView = bagRateTextView;
                }
                else
                {
                        // On success, loose weight and the half toggle are reset while the rate
                        // stays, so several bags at one price need only a new weight each; digits
                        // now go to loose weight.
                        addData();

                    bagLooseWeightTextView.setText("0");
                    bagDecimalTextview.setText("0");
                    currentCalcTextView = bagLooseWeightTextView;
                }
            }
        });

        btnVoiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Request code 0 makes onActivityResult put the recognised text into the name
                 // field.
                 SPEECH_REQUEST_CODE = 0;
                    displaySpeechRecognizer();
            }
        });

        btnVoiceSearchPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 makes onActivityResult put the recognised text into the place
                // field.
                SPEECH_REQUEST_CODE = 1;
                displaySpeechRecognizer();
            }
        });


        // Mirrors the grade listener: brokerage takes the chosen button's text and all entry
        // fields are unmarked.
        brokerageRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                bagQuantityTextView.setTag("unselected");
                bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);

                bagRateTextView.setTag("unselected");
                bagRateTextView.setBackgroundResource(R.drawable.textview_shape);

                bagLooseWeightTextView.setTag("unselected");
                bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);

                bagDecimalTextview.setTag("unselected");
                bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);

                gradeRadioGroup.setTag("unselected");
                brokerageRadioGroup.setTag("selected");

                radioButton = (RadioButton) findViewById(checkedId);
                brokerage = radioButton.getText().toString();

            }
        });


        // Commits the field whose tag is "selected", checking rate, then quantity, then loose
        // weight, and parses the committed text into the matching static number; only one branch
        // runs per press, and Double.parseDouble throws on text that is not a number.
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate text is copied from the current digit target, which is the rate field
                // itself when rate was clicked.
                if (bagRateTextView.getTag().equals("selected")) {
                    bagRateTextView.setText(currentCalcTextView.getText() + "");
                    bagRate = Double.parseDouble(bagRateTextView.getText().toString());
                    bagRateTextView.setTag("unselected");

                    // For new entries quantity is highlighted next while digits are routed to
                    // loose weight by the assignment below; in edit mode rate is only unmarked.
                    if(!isEdit)
                    {
                    bagQuantityTextView.setTag("selected");
                    bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
                    }

                    bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
                    currentCalcTextView = bagLooseWeightTextView;
                } else if (bagQuantityTextView.getTag().equals("selected")) {
                    bagQuantityTextView.setText(currentCalcTextView.getText() + "");
                    bagQuantity = Double.parseDouble(bagQuantityTextView.getText().toString());
                    bagQuantityTextView.setTag("unselected");

                    bagRateTextView.setTag("unselected");
                    bagRateTextView.setBackgroundResource(R.drawable.textview_shape);

                    if(!isEdit)
                    {
                    bagLooseWeightTextView.setTag("selected");
                    bagLooseWeightTextView.setBackgroundResource(R.drawable.selected_textview_shape);
                    }

                    bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
                    currentCalcTextView = bagLooseWeightTextView;
                }
                else if (bagLooseWeightTextView.getTag().equals("selected")){
                    // Committing loose weight ends the sequence: every field and both groups are
                    // unmarked, so another Enter does nothing until a field is clicked.
                    bagLooseWeightTextView.setText(currentCalcTextView.getText() + "");
                    bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
                    bagLooseWeightTextView.setTag("unselected");
                    bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);

                    bagRateTextView.setTag("unselected");
                    bagRateTextView.setBackgroundResource(R.drawable.textview_shape);

                    bagQuantityTextView.setTag("unselected");
                    bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);

                    gradeRadioGroup.setTag("unselected");
                    brokerageRadioGroup.setTag("unselected");
                }
            }
        });

          // Clicking quantity resets it to "0" and makes it the digit target; calculateQuintal
          // then parses every field, so each must hold a number.
          bagQuantityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCalcTextView = bagQuantityTextView;
                bagRateTextView.setTag("unselected");
                bagRateTextView.setBackgroundResource(R.drawable.textview_shape);

                bagQuantityTextView.setTag("selected");
                bagQuantityTextView.setText("0");
                bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);

                bagLooseWeightTextView.setTag("unselected");
                bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);

                bagDecimalTextview.setTag("unselected");
                bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);

                gradeRadioGroup.setTag("unselected");
                brokerageRadioGroup.setTag("unselected");

                calculateQuintal();
            }
        });


          // A fixed rate (same conditions as in onCreate) ignores the click entirely, keeping both
          // the value and the current selection.
          bagRateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

        if (MarketManagerUtils.IsConvertedRateEditable)
        {

        }
        else
        {
            if (convertToPurchase && purchaseSettingType.equals("Auction w Grade"))
            {
                return;
            }
            else if(isRecordConverted != null && isRecordConverted.equals("yes"))
            {
                return;
            }
        }

                currentCalcTextView = bagRateTextView;
                bagRateTextView.setTag("selected");
                bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
                // Clicking rate clears it to "0" so digits start a fresh value.
                bagRateTextView.setText("0");

                bagQuantityTextView.setTag("unselected");
                bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);

                bagLooseWeightTextView.setTag("unselected");
                bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);

                bagDecimalTextview.setTag("unselected");
                bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);

                gradeRadioGroup.setTag("unselected");
                brokerageRadioGroup.setTag("unselected");

                calculateQuintal();
            }
        });


        // Clicking loose weight also clears it to "0"; the half-kilo toggle keeps its value and
        // still counts in calculateQuintal.
        bagLooseWeightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCalcTextView = bagLooseWeightTextView;

                bagRateTextView.setTag("unselected");
                bagRateTextView.setBackgroundResource(R.drawable.textview_shape);

                bagQuantityTextView.setTag("unselected");
                bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);

                bagLooseWeightTextView.setTag("selected");
                bagLooseWeightTextView.setBackgroundResource(R.drawable.selected_textview_shape);
                bagLooseWeightTextView.setText("0");

                bagDecimalTextview.setTag("unselected");
                bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);

                gradeRadioGroup.setTag("unselected");
                brokerageRadioGroup.setTag("unselected");

                calculateQuintal();
             }
        });

        // Toggles the half-kilo digit between "0" and "5" and recomputes the total itself rather
        // than through calculateQuintal. The digit target is not changed, so keypad input still
        // goes to the previous field.
        bagDecimalTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                bagRateTextView.setTag("unselected");
                bagRateTextView.setBackgroundResource(R.drawable.textview_shape);

                bagQuantityTextView.setTag("unselected");
                bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);

                bagLooseWeightTextView.setTag("unselected");
                bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);

                bagDecimalTextview.setTag("selected");
                bagDecimalTextview.setBackgroundResource(R.drawable.selected_textview_shape);

                String decimalWeight = bagDecimalTextview.getText().toString();
                // Turning on: 0.5 kg is added before the total. With bag weight 50, quantity 10
                // and loose weight 20 it is 50 × 10 / 100 + 20.5 / 100 = 5 + 0.205 = 5.205.
                if (decimalWeight.equals("0")) {

                    bagQuantity = Double.parseDouble(bagQuantityTextView.getText().toString());
                    bagRate = Double.parseDouble(bagRateTextView.getText().toString());
                    bagWeightPerKg = Integer.parseInt(bagWeight);
                    bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
                    bagLoseWeight = bagLoseWeight + 0.50;
                    totalQuintal = bagWeightPerKg * bagQuantity / 100 + bagLoseWeight / 100;
                    totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);

                    totalQuintalTextView.setText("" + totalQuintal);
                    bagDecimalTextview.setText("" + 5);
                } else {

                    bagQuantity = Double.parseDouble(bagQuantityTextView.getText().toString());
                    bagRate = Double.parseDouble(bagRateTextView.getText().toString());
                    bagWeightPerKg = Integer.parseInt(bagWeight);
                    bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
                    // Turning off: the loose weight is used as shown, so the same inputs give 5 +
                    // 20 / 100 = 5.2 and the toggle shows 0 again.
                    bagDecimalWeight = Double.parseDouble(bagDecimalTextview.getText().toString());

                    if (bagDecimalWeight == 5) {
                        bagLoseWeight = bagLoseWeight + 0.00;
                    }
                    totalQuintal = bagWeightPerKg * bagQuantity / 100 + bagLoseWeight / 100;
                    totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);

                    totalQuintalTextView.setText("" + totalQuintal);
                    bagDecimalTextview.setText("" + 0);
                }

                gradeRadioGroup.setTag("unselected");
                brokerageRadioGroup.setTag("unselected");

             }
        });

        // Opens the farmer list under request code 11, clearing the shared farmer first for new
        // entries; in edit mode the loaded farmer stays in place when the list opens.
        farmerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!isWindowOpened) {
                    if (!isEdit)
                        MarketManagerUtils.selectedFarmer = "";
                    Intent intent = new Intent(mContext, FarmersListActivity.class);
                    startActivityForResult(intent, 11);
                    isWindowOpened = true;
                }
            }
        });

        // Stores every data row as its own record and then leaves the screen. Date, time and
        // broker id are fetched once, so all rows of one submit share them; each row gets the
        // current receipt number, which then rises by one, so with counter 8 and three rows the
        // receipts are 8, 9 and 10 and 11 is saved. An empty table inserts nothing but still
        // prints, saves, returns the seller and finishes.
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                TableLayout tl = (TableLayout) findViewById(R.id.tableEntryDetails);

            String currentDate = MarketManagerUtils.getAPMCCurrentDate();
            String currentTime = MarketManagerUtils.getCurrentTime();
            String brokerId = MarketManagerUtils.getNewBrokerId(firmSelectionData,selectedBroker,true);

            // Starts at 1 to skip the header; cells are read by position (1 rate, 2 weight, 3
            // grade), so addData must keep that order.
            for(int i=1; i<tl.getChildCount();i++) {

                TableRow tr = (TableRow)tl.getChildAt(i);

                if (tr == null)
                    continue;

                EditText rateView = (EditText)tr.getChildAt(1);
                EditText weightView = (EditText)tr.getChildAt(2);
                Spinner gradeView   = (Spinner)tr.getChildAt(3);

                 // Rows carry only a weight, so quantity and bag weight are zero and the total is
                 // weight divided by 100; a row of 45.5 stores 0.455.
                 bagQuantity = Double.parseDouble("0");
                 bagRate = Double.parseDouble(rateView.getText().toString());
                 bagWeightPerKg = Integer.parseInt("0");
                 bagLoseWeight = Double.parseDouble(weightView.getText().toString());
                 totalQuintal = bagLoseWeight/ 100;
                 totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);
                 grade = gradeView.getSelectedItem().toString();

                initialValues.put("Firm", firmSelectionData);
                initialValues.put("bagQuantity",bagQuantity);
                initialValues.put("Rate",bagRate);
                initialValues.put("Weight" ,bagLoseWeight);
                initialValues.put("Total",totalQuintal);
                initialValues.put("BrokerName", selectedBroker);
                initialValues.put("Place", placeName);
                initialValues.put("MobileNo", mobileNum);
                initialValues.put("TransactionType", purchaseSettingType);
                initialValues.put("Receipt", receiptCounterValue);
                initialValues.put("Grade", grade);
                // Brokerage is stored when either dynamic brokerage or manual broker entry is on;
                // otherwise the column gets null.
                initialValues.put("DynamicBrokerage", MarketManagerUtils.IsDynamicBrokerageApplied ? brokerage : MarketManagerUtils.ManualBrokerEntrySettings ? brokerage : null);
                initialValues.put("Date", currentDate);
                initialValues.put("Time", currentTime);
                initialValues.put("Goods", goodsName);

                if(MarketManagerUtils.isFarmerSettingsApplied) {
                    initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
                    // FarmerId is looked up by the farmer's name in the shared name-to-id map, and
                    // a name missing from that map puts null.
                    initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
                }
                initialValues.put("Guid",MarketManagerUtils.getGUID());
                initialValues.put("IsFarmerRecord", true);
                initialValues.put("FirmId",MarketManagerUtils.mFirmNameIdListMap.get(firmSelectionData));
                initialValues.put("BrokerId",brokerId);
                // GoodsId comes from getNewGoodsId when goods weights are entered by hand, else
                // from the firm-to-goods map, where a firm missing from the map makes the second
                // get throw NullPointerException.
                if(MarketManagerUtils.ManualGoodsWeightEntrySettings)
                {
                    String goodsId = MarketManagerUtils.getNewGoodsId(firmSelectionData,goodsName);
                    initialValues.put("GoodsId",goodsId );
                }
                else  initialValues.put("GoodsId",MarketManagerUtils.mFirmGoodsNameIdListMap.get(firmSelectionData).get(goodsName));

                // One insert per row into the shared table through the reused ContentValues.
                database.insert(SHARE_TABLE, null, initialValues);

                // The row's grade and the brokerage are saved as defaults for the next new entry,
                // which onCreate reads back, so the last row's grade wins; grade is then nulled so
                // each row's value comes only from its spinner.
                MarketManagerUtils.setGradeLabelPreference(getApplicationContext(), grade);
                MarketManagerUtils.setBrokerageValuePreference(getApplicationContext(), brokerage);
                grade = null;
                receiptCounterValue = receiptCounterValue + 1;
            }


                // brokerage is cleared only after the loop, since every row of this submit stores
                // the same value.
                brokerage = null;

                // printReceipt returns at once and leaves the printing to a background thread; the
                // steps below run without waiting for it.
                if (MarketManagerUtils.PrinterAvailable) {
                    printReceipt(1);
                }

                // The counter saved is the next unused receipt number; onResume reads it back but
                // then replaces it with the database value plus one.
                MarketManagerUtils.saveStatus(mContext, PREFS_NAME, MarketManagerUtils.StatusType.COUNTER, ""+receiptCounterValue);
                Toast.makeText(getApplicationContext(),"Record inserted Successfully",Toast.LENGTH_LONG).show();
                // Closing the database here means no code on this screen may query or insert after
                // this point.
                database.close();
                setReturnData();
                finish();
            }
        });

    }


    /**
     * Builds and prints a receipt on a new thread: a bold centred title, date and time, firm,
     * seller and goods, one line per table row with weight, rate, grade and amount, then totals
     * and a signature block. fontsStyle 0 picks the default font and any other value loads a TTF
     * from external storage. A -1403 status, before or after printing, shows a toast through
     * runOnUiThread, since toasts are shown from the UI thread.
     */
    private void printReceipt(int fontsStyle){

        new Thread(new Runnable() {

            @Override
            public void run(){

                Printer printer = DriverManager.getInstance().getPrinter();


                int resultPrinterStatus = printer.getPrinterStatus();
                // -1403: printer is out of paper
                if (resultPrinterStatus == -1403) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, R.string.printer_out_of_paper, Toast.LENGTH_SHORT).show();
                        }
                    });
                }else {

                    // The same format object is adjusted between lines instead of a new one being
                    // built for each section.
                    PrnStrFormat format = new PrnStrFormat();
                    format.setTextSize(30);
                    format.setAli(Layout.Alignment.ALIGN_CENTER);
                    format.setStyle(PrnTextStyle.BOLD);
                    if(fontsStyle == 0) {
                        format.setFont(PrnTextFont.DEFAULT);
                    }
                    else
                    {
                        format.setFont(PrnTextFont.CUSTOM);
                            format.setPath(Environment.getExternalStorageDirectory() + "/fonts/fangzhengyouyuan.ttf");
                    }

                    printer.setPrintAppendString("PURCHASE RECEIPT", format);
                    

                    format.setTextSize(30);
                    format.setStyle(PrnTextStyle.NORMAL);
                    format.setAli(Layout.Alignment.ALIGN_NORMAL);

                    printer.setPrintAppendString( MarketManagerUtils.getCurrentDate("dd/MM/yyyy") + " " +MarketManagerUtils.getCurrentTime("hh:mm aaa"), format);
                    printer.setPrintAppendString(" ", format);

                    format.setTextSize(25);
                    format.setStyle(PrnTextStyle.BOLD);
                    format.setAli(Layout.Alignment.ALIGN_NORMAL);
                    printer.setPrintAppendString( "PURCHASER: " + firmSelectionData,format);
                    printer.setPrintAppendString( "SELLER: " + selectedBroker,format);
                    printer.setPrintAppendString( "GOODS: " + goodsName,format);
                    printer.setPrintAppendString(" ", format);

                    format.setTextSize(25);
                    format.setStyle(PrnTextStyle.BOLD_ITALIC);
                    printer.setPrintAppendString( "PURCHASE DETAILS",format);

                    format.setTextSize(20);
                    format.setStyle(PrnTextStyle.BOLD);
                    printer.setPrintAppendString("-----------------------------------------",format);

                    TableLayout tl = (TableLayout) findViewById(R.id.tableEntryDetails);

                    format.setAli(Layout.Alignment.ALIGN_NORMAL);
                    format.setStyle(PrnTextStyle.NORMAL);
                    format.setTextSize(20);
                    format.setLetterSpacing(0 );

                    format.setStyle(PrnTextStyle.BOLD);
                    // Column widths are 4, 8, 8, 6 and 11 characters; rightPad only pads, so a
                    // longer value widens its column instead of being cut.
                    printer.setPrintAppendString(StringUtils.rightPad("| #", 4, " ") + StringUtils.rightPad("| Wt", 8, " ") + StringUtils.rightPad("| Rate",8, " ") + StringUtils.rightPad("| G/K",6, " ")+ StringUtils.rightPad("| Amount",11, " ")+"|",format);
                    printer.setPrintAppendString("-------------------------------------",format);


                    // Although the pattern shows two-digit groups, DecimalFormat uses the interval
                    // after the last separator, so numbers group in threes: 1234567 prints as
                    // 1,234,567. With no fraction digits values are rounded to whole numbers under
                    // half-even rounding, so 54645.5 prints as 54,646.
                    DecimalFormat myFormatter = new DecimalFormat("##,##,###");
                    double totalWeight = 0;
                    double totalAmount = 0;
                    // Reads the same cells as submit; grade and the static numbers are overwritten
                    // from each row as it is printed.
                    for( int i=1; i<tl.getChildCount();i++){

                        TableRow tr = (TableRow) tl.getChildAt(i);

                        if (tr == null)
                            continue;

                        EditText rateView = (EditText) tr.getChildAt(1);
                        EditText weightView = (EditText) tr.getChildAt(2);
                        Spinner gradeView = (Spinner) tr.getChildAt(3);

                        grade = gradeView.getSelectedItem().toString();

                        bagQuantity = Double.parseDouble("0");
                        bagRate = Double.parseDouble(rateView.getText().toString());
                        bagWeightPerKg = Integer.parseInt("0");
                        bagLoseWeight = Double.parseDouble(weightView.getText().toString());

                        String rate = myFormatter.format(bagRate);
                        // The string named weight holds the row amount, rate × weight: 1200 × 45.5
                        // gives 54,600.
                        String weight = myFormatter.format(bagRate * bagLoseWeight);

                        totalWeight = totalWeight + bagLoseWeight;
                        totalAmount = totalAmount + bagRate * bagLoseWeight;

                        printer.setPrintAppendString( StringUtils.rightPad("|" +String.valueOf(i), 4, " ") + StringUtils.rightPad("|" + String.format("%.2f", bagLoseWeight) + "Kg", 8, " ") +StringUtils.rightPad("|₹" + rate, 8, " ") + StringUtils.rightPad("|" +grade, 6, " ") +StringUtils.rightPad("|₹" + weight, 11, " ")+"|",format);

                    }

                    format.setStyle(PrnTextStyle.BOLD);
                    format.setTextSize(20);
                    printer.setPrintAppendString("-------------------------------------",format);
                    // totalWeight is appended using Double's default text, so 90.5 prints as 90.5
                    // and 90 as 90.0.
                    printer.setPrintAppendString( "    TOTAL WEIGHT: " + totalWeight+"Kg",format);
                    printer.setPrintAppendString( "    TOTAL AMOUNT: ₹" + myFormatter.format(totalAmount)+ "/-",format);
                    printer.setPrintAppendString("-------------------------------------",format);
                    printer.setPrintAppendString(" ", format);

                    format.setStyle(PrnTextStyle.BOLD_ITALIC);
                    format.setTextSize(25);
                    printer.setPrintAppendString("SIGNATURE ", format);
                    printer.setPrintAppendString(" ", format);
                    printer.setPrintAppendString(" -----------------------------", format);
                    format.setAli(Layout.Alignment.ALIGN_CENTER);
                    format.setTextSize(20);
                    format.setStyle(PrnTextStyle.BOLD_ITALIC);
                    printer.setPrintAppendString("MarketManager, Acme Softworks", format);

                    printer.setPrintAppendString(" ", format);
                    printer.setPrintAppendString(" ", format);
                    printer.setPrintAppendString(" ", format);
                    printer.setPrintAppendString(" ", format);

                    // start printing
                    int result = printer.setPrintStart();
                    if (result == -1403) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, R.string.printer_out_of_paper, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }).start();


    }

    /**
     * Centres s in width characters: it right-aligns s in s.length() + (width − s.length()) / 2
     * characters, then left-aligns that in width. For width 10 and "abc" the inner width is 3 + 3
     * = 6, giving "   abc    ".
     */
    public static String centerString (int width, String s) {
        return String.format("%-" + width  + "s", String.format("%" + (s.length()
                + (width - s.length()) / 2) + "s", s));
    }

    /**
     * Request code 11 returns from the farmer list whatever the result code, showing the shared
     * farmer and allowing the list to open again. Other codes are speech results and are used only
     * with RESULT_OK; the first match is upper-cased and sent to the name field (code 0) or the
     * place field (any other code).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String speechInput = "";
        if(requestCode == 11)
        {
            farmerView.setText(MarketManagerUtils.selectedFarmer);
            isWindowOpened = false;
        }
        else if (resultCode == RESULT_OK)
        {
            // Fill the list view with the strings the recognizer thought it could have heard
            List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // A missing result list yields an empty string, which empties the target field.
            if(matches != null) {
                speechInput = matches.get(0);
            } else {
                speechInput = "";
            }

            // For the name, selectedBroker is also set directly, to the same upper-cased text the
            // field's watcher sets.
            if (requestCode == 0)
            {
                editSearch.setText(speechInput.toUpperCase());
                selectedBroker = speechInput.toUpperCase();
            }
            else
            {
                place.setText(speechInput.toUpperCase());
            }
        }
    }


    /**
     * Re-parses quantity, rate, bag weight, loose weight and the half toggle from the screen and
     * shows total quintals as bag weight × quantity / 100 plus loose kilograms / 100, adding 0.5
     * kg when the toggle is above zero. For bag weight 50, quantity 3, loose 12 and toggle 0 the
     * total is 1.5 + 0.12 = 1.62. Any field that is not a number throws NumberFormatException into
     * the calling handler.
     */
    private void calculateQuintal() {

     bagQuantity = Double.parseDouble(bagQuantityTextView.getText().toString());
     bagRate = Double.parseDouble(bagRateTextView.getText().toString());
     bagWeightPerKg = Integer.parseInt(bagWeight);
     bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
     bagDecimalWeight = Double.parseDouble(bagDecimalTextview.getText().toString());

        if(bagDecimalWeight > 0){
            bagLoseWeight = bagLoseWeight + 0.50;
        }
     totalQuintal = bagWeightPerKg * bagQuantity / 100 + bagLoseWeight / 100;
     totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);
     totalQuintalTextView.setText(""+totalQuintal);
}

         /**
          * Opens DisplayDataCheckOption with the extras of the saved transaction intent followed
          * by this screen's own extras; putExtras merges in call order, so on a shared key the
          * value from this screen's extras wins. Nothing happens when no transaction intent is
          * stored.
          */
         protected void backToActvity() {

        Intent transIntent = MarketManagerUtils.getTransactionIntent();

        if (transIntent != null)
        {
            Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
            Bundle bundle = transIntent.getExtras();
            Bundle bundle1 = transIntent.getExtras();
            Bundle bundle2 = getIntent().getExtras();
            Bundle bundle3 = getIntent().getExtras();
            Bundle bundle4 = transIntent.getExtras();
            Bundle bundle5 = transIntent.getExtras();
            Bundle bundle6 = transIntent.getExtras();
            Bundle bundle7 = transIntent.getExtras();
            Bundle bundle8 = transIntent.getExtras();
            Bundle bundle9 = transIntent.getExtras();
            Bundle bundle10 = transIntent.getExtras();
            intent.putExtras(bundle);
            intent.putExtras(bundle1);
            intent.putExtras(bundle4);
            intent.putExtras(bundle5);
            intent.putExtras(bundle6);
            intent.putExtras(bundle7);
            intent.putExtras(bundle8);
            intent.putExtras(bundle9);
            intent.putExtras(bundle10);
            intent.putExtras(bundle2);
            intent.putExtras(bundle3);

            startActivity(intent);
        }
    }

    /**
     * Wires the on-screen keypad: each digit button and matching hardware key calls handleNumber,
     * and the delete button removes the last character of the current target. It must run after
     * intialization, since the key listener goes on the view currentCalcTextView refers to at that
     * moment, the rate field.
     */
    private void initControls() {

        btnno0Textview = (Button) findViewById(R.id.btnNum0Id);
        btnno1Textview = (Button) findViewById(R.id.btnNum1Id);
        btnno2Textview = (Button) findViewById(R.id.btnNum2Id);
        btnno3Textview = (Button) findViewById(R.id.btnNum3Id);
        btnno4Textview = (Button) findViewById(R.id.btnNum4Id);
        btnno5Textview = (Button) findViewById(R.id.btnNum5Id);
        btnno6Textview = (Button) findViewById(R.id.btnNum6Id);
        btnno7Textview = (Button) findViewById(R.id.btnNum7Id);
        btnno8Textview = (Button) findViewById(R.id.btnNum8Id);
        btnno9Textview = (Button) findViewById(R.id.btnNum9Id);

        btnDel = (ImageButton) findViewById(R.id.btnDelId);

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes one character and leaves "0" when the text becomes empty, so "12"
                // becomes "1" and then "0". The total is not recomputed here; the next digit or
                // field click does that.
                String currentText = (String) currentCalcTextView.getText();
                String finalText = currentText.substring(0,currentText.length()-1);

                if(finalText.isEmpty()) {
                    finalText = "0";
                }
                currentCalcTextView.setText(finalText);
            }
        });

        btnno0Textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNumber(0);
            }
        });

        btnno1Textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNumber(1);
            }
        });

        btnno2Textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNumber(2);
            }
        });

        btnno3Textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNumber(3);
            }
        });

        btnno4Textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNumber(4);
            }
        });

        btnno5Textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNumber(5);
            }
        });

        btnno6Textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNumber(6);
            }
        });

        btnno7Textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNumber(7);
            }
        });

        btnno8Textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNumber(8);
            }
        });
        btnno9Textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNumber(9);
            }
        });


        // Only key-down events for digits are handled; DPAD_DOWN returns false so the system can
        // act on it, and every other key and every key-up is consumed by returning true.
        currentCalcTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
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
                    }
                }
                return true;
            }
        });
    }

    /**
     * Appends digit to the current target and recomputes the total through calculateQuintal.
     */
    private void handleNumber(int digit) {
        String newTextString;
        String currentEditText = currentCalcTextView.getText().toString();

        // Same lock condition as the rate click handler; when it holds, digits typed while rate is
        // the target change nothing.
        if(currentCalcTextView.equals(bagRateTextView))
        {
            if (MarketManagerUtils.IsConvertedRateEditable)
            {

            }
            else
            {
                if (convertToPurchase && purchaseSettingType.equals("Auction w Grade"))
                {
                return;
                }
                else if(isRecordConverted != null && isRecordConverted.equals("yes"))
                {
                return;
                }
            }
        }

        // The text restarts instead of growing when readyToClear is set, when it is "0", or when
        // it has reached the field's length cap: 2 characters for loose weight, 3 for quantity, 4
        // for rate. So rate "1234" followed by 5 becomes "5", and "0" followed by 7 becomes "7".
        if (readyToClear) {
            readyToClear = false;
            currentEditText = "";
        }
        else if (currentEditText.equals("0")) {
            currentEditText = "";
        }
        else if (currentCalcTextView.equals(bagLooseWeightTextView) && currentEditText.length() == 2) {
            currentEditText = "";
        }
        else if ((currentCalcTextView.equals(bagQuantityTextView)) && currentEditText.length() == 3) {
            currentEditText = "";
        }
        else if ((currentCalcTextView.equals(bagRateTextView)) && currentEditText.length() == 4) {
            currentEditText = "";
        }

        newTextString = currentEditText + digit;
        currentCalcTextView.setText(newTextString);
        calculateQuintal();
    }
}
