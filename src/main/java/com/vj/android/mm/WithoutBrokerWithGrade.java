/*
 * Records graded auction entries without a broker, one purchase at a time, for a firm and goods
 * chosen from config.xml on external storage. onCreate reads the intent extras to choose new or
 * edit mode, then an on-screen digit keypad fills bag quantity, rate and, in manual weight mode,
 * kg per bag. The SELECTED/UNSELECTED tags and currentCalcTextView decide which field receives
 * digits and what Enter commits. Submit validates the input, computes quintals, inserts or updates
 * an MM_TABLE row and may print a receipt on a worker thread. Dialogs and header taps switch firm,
 * goods or purchase setting, or open result screens through freshly built bundles. Each onResume
 * also rewrites marketmanager.xml from the table in the background.
 */
package com.vj.android.mm;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.InputType;
import android.text.Layout;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.animation.Animation;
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

import com.vj.android.mm.MarketManagerUtils.StatusType;
import com.zcs.sdk.DriverManager;
import com.zcs.sdk.Printer;
import com.zcs.sdk.print.PrnStrFormat;
import com.zcs.sdk.print.PrnTextFont;
import com.zcs.sdk.print.PrnTextStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class WithoutBrokerWithGrade extends Activity
{
    private static final String TAG = "MM";
    private static final boolean DEBUG = false;
    
    /**
     * SharedPreferences file read in onResume and createPurchaseSettingDialog, and written through
     * MarketManagerUtils.saveStatus under the same name.
     */
    private static final String PREFS_NAME = "MarketManagerPrefsFile";
    /**
     * Single SQLite table that every query, insert and update in this screen targets, including
     * the background XML export.
     */
    private static final String SHARE_TABLE = "MM_TABLE";
    private static final String APMC_TAG = "apmc";
    private static final String APMC_TIME_TAG = "apmc_time";
    private static final String GOODS_TAG = "goods";
    private static final String FIRMS_TAG = "firms";
    /**
     * Element of config.xml whose children createUpdateGsheetDataDialog replaces with fresh id and
     * url elements.
     */
    private static final String GSHEET_SETTING_TAG = "gsheet_setting";

    /**
     * These labels are compared case-insensitively with items of the resource string arrays, so
     * they must match that resource text to route a choice.
     */
    private static final String TODAYS_TRANSACTION = "Today's";
    private static final String YESTERDAY_TRANSACTION = "Yesterday's";
    private static final String FIRM_TRANSACTION = "Firm Transaction";
    private static final String LAST_TRANSACTION = "Last Transaction";
    private static final String ALL_TRANSACTION = "All Transaction";
    /**
     * Tag values on the input views; Enter commits into whichever of quantity or rate carries
     * SELECTED, and a SELECTED grade group makes Enter do nothing.
     */
    private static final String SELECTED = "selected";
    private static final String UNSELECTED = "unselected";
    
    // Context, System
    private SQLiteDatabase database;
    private SQLiteQueryBuilder builder;
    private Context mContext;

    /**
     * Text of the last apmc element in config.xml, shown in the APMC header and passed to result
     * screens as "apmcType".
     */
    private String apmc;
    private String apmc_time;
    /**
     * Date of the edited record, set only in edit mode and used in the update where clause to find
     * the row.
     */
    private String recordDate;
    /**
     * Label of the checked grade radio button; null blocks submit with a prompt, and a successful
     * insert sets it back to null.
     */
    private String grade;
    /**
     * Date restored from preferences in onResume; when it differs from the APMC date, the receipt
     * counter restarts at 1.
     */
    private String currentDate;

    /**
     * Shared path variable that openConfigXMLFile, the gsheet dialog and the background XML export
     * each overwrite before use.
     */
    private String pendingItemFileName = null;
    private String manualGoodsWeight;
    /**
     * Flat lists of goods names and weights across all firms and the top-level goods section,
     * filled while config.xml is parsed.
     */
    private List<String> goodsNameList;
    private List<String> goodsWeightList;
    /**
     * Index of the chosen purchase setting, restored from preferences and used to pre-check that
     * item when the purchase dialog opens.
     */
    private int mGoodsPosition;
    /**
     * Cursor element shared by openConfigXMLFile and getElementDetails; the caller sets it before
     * each call and getElementDetails reassigns it while descending into child nodes.
     */
    private Element element;
    private DocumentBuilder dBuilder;
    private DocumentBuilderFactory dbFactory;

    private RadioGroup gradeRadioGroup;
    private TextView goodsNameTextView;
    private TextView firmNameTextView;
    private TextView weightPerBagTextView;
    private TextView bagsWtKg;
    private TextView tvPruchaseOrAuction;

    private TextView bagQuantityTextView;
    private TextView bagRateTextView;
    private TextView wtperkgLabel;
    private TextView wtperkgValue;

    /**
     * Field that keypad digits and Delete write into; setTagValue starts it at the bag quantity
     * view and the tap handlers move it.
     */
    private TextView currentCalcTextView = null;

    private TextView headerText;
    private TextView mSelectedAPMCTitleTV;

    /**
     * Static, so it outlives one activity instance; insert sets it to the stored count plus one,
     * and onResume resets it to 1 on a new APMC date.
     */
    private static int receiptCounterValue = 1;
    private String totalReceipt;

    private Button btnZero    = null;
    private Button btnOne     = null;           
    private Button btnTwo     = null;
    private Button btnThree   = null;
    private Button btnFour    = null;
    private Button btnFive    = null;
    private Button btnSix     = null;
    private Button btnSeven   = null;
    private Button btnEight   = null;
    private Button btnNine    = null;

    ObjectAnimator anim;
    private Button submit, enterButton, submitAndClose;
    private int goodsSelectedId;
    /**
     * Kilograms per bag parsed at submit, taken from the manual weight field or from bagWeight
     * depending on the manual weight setting.
     */
    private int bagWeightPerKg;
    private ImageButton btnAuctionRecord;

    /**
     * Static working values of the last submit: bagQty and bagRates are parsed from the fields,
     * totalQuintal is kg times bags divided by 100, and auctionTotalAmount keeps adding
     * totalQuintal across submits in the process.
     */
    private static double bagQty;
    private static double bagRates;
    private static double auctionTotalAmount;
    private static double totalQuintal;

    /**
     * Kilograms per bag as text, taken from the intent extras or the goods dialog, and passed on
     * to result screens as "fromMMGoodsWeight".
     */
    private String bagWeight;
    private String bagQuantityValue;
    private String bagRateValue;
    /**
     * Stored goods key, which in fixed weight mode is the full "name - weight kg/bag" text and in
     * manual mode gets the same suffix at submit; goodsNameValue holds the plain name shown in the
     * header.
     */
    private String goodsName;
    private String goodsNameValue;
    private String purchaseSettingType;
    /**
     * Firm of the current screen; firmsname is the firm picked in the dialog, and it is copied
     * here only after a goods choice completes.
     */
    private String firmSelectionData;

    /**
     * Bundles for outgoing intents; getNewBundle replaces all of them before each navigation so
     * values from an earlier jump are not carried over.
     */
    private Bundle bundleapmcSelection;
    private Bundle bundlechildSelection;
    private Bundle editMode;
    private Bundle bundleGoodsNameValue;
    private Bundle bundleGoodsName;
    private Bundle bundleGoodsWeight;
    private Bundle bundlefirmNameSelection;
    private Bundle bundlepurchaseSettingSelection;
    private Bundle bundlereceiptCounter;
    private Bundle bundleSelection;
    
    private static CharSequence [] goodsNameStringArray;
    private static CharSequence [] firmNameStringArray;
    private static CharSequence [] goodsWeightStringArray;
    
    /**
     * Rebuilt by createGoodsDialog and getDistinctGoodsArray, so its contents depend on which of
     * them ran last.
     */
    private static CharSequence [] goodsNameWeightArray; // Used for goods array with weight
    
    /**
     * String arrays loaded from resources in onCreate that back the result, check and purchase
     * setting dialogs.
     */
    private static CharSequence [] displayDataSelection;
    private static CharSequence [] displayChildDataSelection;
    private static CharSequence [] purchaseSetting;

    /**
     * When true, the next digit starts a new value instead of appending; handleNumber sets it back
     * to false.
     */
    private boolean readyToClear   = false;
    
    /**
     * Reused by the submit handler for both insert and update, so keys put for one submit remain
     * in it for the next.
     */
    final ContentValues initialValues = new ContentValues();
    private ImageButton btnDel = null;
    /**
     * Firm chosen in the firm dialog or restored from preferences in onResume, used as the key
     * into both goods maps.
     */
    private String firmsname;
    /**
     * Firm names in config.xml order; onCreate turns this list into firmNameStringArray for the
     * firm dialog.
     */
    private List<String> firmsNameList;
    
    /**
     * Maps a firm name to its goods names; mGoodsNameWeightListMap holds the matching weights at
     * the same list indexes.
     */
    private LinkedHashMap<String, List> mGoodsNameListMap = new LinkedHashMap<String, List>();
    
    private LinkedHashMap<String, List> mGoodsNameWeightListMap = new LinkedHashMap<String, List>();
    
    /**
     * Name of the last firm read; getElementDetails uses it as the map key for the goods lists
     * gathered for that firm.
     */
    String firmName = null;
    private String times;
    private String displaySelection;
    private String displayChildSelection;
    private Button farmerButton = null;
    private TextView farmerView = null;
    boolean isEdit;
    /**
     * Row identifier from the edit extras; in manual weight mode the update matches on it instead
     * of firm, type, date, goods and time.
     */
    private String guid;
    KeyEvent keyEvent;
    /**
     * Two-tap counters for the APMC and goods headers: the first tap highlights a header, the
     * second opens its dialog, and tapping the other header resets the count.
     */
    int tapAPMC = 0;
    int tapGoods = 0;

    private Button btnCheck;

    private Button btnAvgRate;
    /**
     * Blocks a second launch of the farmer list until onActivityResult clears it.
     */
    boolean isWindowOpened;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState); 
        // Layout must be set before intialization and initControls look up their views.
        setContentView(R.layout.auction_grade);
        
        mContext = getApplicationContext();

        // Check whether user logged in or not
		if(checkLogout()) return;

        // Initialize Database
        database = MarketManagerUtils.getDB(mContext);
        builder = new SQLiteQueryBuilder();
        builder.setTables(SHARE_TABLE);
        // Must run before openConfigXMLFile, because it creates dBuilder and the lists that the
        // parser fills.
        intialization();

        // Load APMC, firm and goods details from the config file
        openConfigXMLFile();

        // Runs after intialization, because it attaches its key listener to currentCalcTextView,
        // which setTagValue set there.
        initControls();
        // Get the bundles from the calling intent
        Bundle apmcgoodsselection = getIntent().getExtras();
        Bundle firmNameSelection = getIntent().getExtras();
        Bundle purchaseSettingSelection = getIntent().getExtras();
        Bundle goodsSelectiontData = getIntent().getExtras();
        Bundle bagPerWeight = getIntent().getExtras();
        Bundle goodsValueData = getIntent().getExtras();
        
        /*get the bundle edit mode data*/
        Bundle  editData =  getIntent().getExtras();
        Bundle gSheetBagQuantity = getIntent().getExtras();
        Bundle gSheetBagRate = getIntent().getExtras();
        Bundle gSheetGradeValue = getIntent().getExtras();
        Bundle timeValue = getIntent().getExtras();
        Bundle gSheetSelectedFarmer = getIntent().getExtras();
        Bundle gSheetDate = getIntent().getExtras();
        Bundle guidBundle = getIntent().getExtras();
        Bundle gSheetManualWeight = getIntent().getExtras();
        
        // Bundle.getBoolean gives false when "editmode" is absent, so callers without that key
        // open in new entry mode.
        isEdit = editData.getBoolean("editmode");

        if(isEdit) {
        	purchaseSettingType   = apmcgoodsselection.getString("fromdDDPurchaseType");
        	firmSelectionData = firmNameSelection.getString("fromdDDFirmName");
        	goodsName = goodsSelectiontData.getString("fromdDDGoodsName");
        	goodsNameValue = goodsValueData.getString("fromdDDGoodName");
        	bagQuantityValue = gSheetBagQuantity.getString("fromdDDQuantity");
        	bagRateValue = gSheetBagRate.getString("fromdDDRate");
        	bagWeight = bagPerWeight.getString("fromdDDBagWeight");
        	grade = gSheetGradeValue.getString("fromdDDGrade");  	           
        	times = timeValue.getString("fromDDTime"); 
        	guid  = guidBundle.getString("fromMMGuid");
        	recordDate = gSheetDate.getString("fromDDDate");
        	// Selected farmer is static in MarketManagerUtils, shared with the farmer list screen;
        	// null is turned into an empty string so later isEmpty checks work.
        	MarketManagerUtils.selectedFarmer = gSheetSelectedFarmer.getString("fromMMSelectedFarmer");
        	manualGoodsWeight = gSheetManualWeight.getString("manualGoodsWeight");
            if(MarketManagerUtils.selectedFarmer  == null) {
            	MarketManagerUtils.selectedFarmer = "";
            }
            
        	bagQuantityTextView.setText(bagQuantityValue);
        	bagRateTextView.setText(bagRateValue);

            // Checking the matching radio button fires the grade listener set in intialization,
            // which sets grade and marks the grade group SELECTED, so the tags are reset again
            // just below.
            final int childCount = gradeRadioGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
            	final RadioButton gradeRadioButton =  (RadioButton)gradeRadioGroup.getChildAt(i);
            	final CharSequence radioText = gradeRadioButton.getText();
            	if(radioText.equals(grade)) {
            		gradeRadioGroup.check(gradeRadioButton.getId());
            	}
            }
            
        	// In edit mode no field is left SELECTED, so Enter does nothing until the user taps
        	// quantity or rate.
        	bagQuantityTextView.setTag(UNSELECTED);
        	bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
        	bagRateTextView.setTag(UNSELECTED);
        	bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
        	gradeRadioGroup.setTag(UNSELECTED);

        	farmerView.setText(MarketManagerUtils.selectedFarmer);
        } else {
        	// A new entry starts with no farmer and with the grade used last, read from
        	// preferences.
        	MarketManagerUtils.selectedFarmer = "";
            	purchaseSettingType   = purchaseSettingSelection.getString("fromMMPurchaseSetting");
            	firmSelectionData = firmNameSelection.getString("fromMMFirmName");
            	goodsName = goodsSelectiontData.getString("fromMMGoodsName");
            	bagWeight = bagPerWeight.getString("fromMMGoodsWeight");
            	goodsNameValue = goodsValueData.getString("fromMMGoodsNameValue");
            	grade = MarketManagerUtils.getGradeLabelPreference(getApplicationContext());
            	// The check below fires the grade listener, which unselects the quantity field, so
            	// quantity is re-selected afterwards to take the first digits.
            	final int childCount = gradeRadioGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                	final RadioButton gradeRadioButton =  (RadioButton)gradeRadioGroup.getChildAt(i);
                	final CharSequence radioText = gradeRadioButton.getText();
                	if(radioText.equals(grade)) {
                		gradeRadioGroup.check(gradeRadioButton.getId());
                	}
                }
            	bagQuantityTextView.setTag(SELECTED);
            	bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
        }
        
    	// Receipt count for this purchase type, firm and goods, shown in the header as in "Goods -
    	// Wheat (R : 7)".
    	totalReceipt  = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName);    	
  	    goodsNameTextView.setText("Goods - "+goodsNameValue+" (R : "+totalReceipt+")");
  	    
		// Manual weight mode shows an editable kg field, prefilled with the last saved weight for
		// a new entry or the record's weight when editing.
		if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
			weightPerBagTextView.setText((" x "));
  	    	wtperkgValue.setVisibility(View.VISIBLE);
  	    	wtperkgLabel.setVisibility(View.VISIBLE);
  	    	if(!isEdit) {
  	    		wtperkgValue.setText(String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext)));
  	    	} else {
  	    		wtperkgValue.setText(manualGoodsWeight);
  	    	}
  	    } else {
  	    	// Fixed weight mode shows the configured weight, such as " x50 Wt/kg".
  	    	weightPerBagTextView.setText((" x" + bagWeight + " Wt/kg"));
  	    }
  	    firmNameTextView.setText(firmSelectionData);
        purchaseSetting = MarketManagerUtils.getPurchaseSettings(getResources(), getApplicationContext());
        displayDataSelection = getResources().getStringArray(R.array.withoutBrokerDisplayData);
        displayChildDataSelection = getResources().getStringArray(R.array.goodsDisplayChildStringArray);

        if(firmsname != null) {
        	goodsNameStringArray = (CharSequence[]) mGoodsNameListMap.get(firmsname).toArray(new String[mGoodsNameListMap.get(firmsname).size()]);
        	goodsWeightStringArray = (CharSequence[]) mGoodsNameWeightListMap.get(firmsname).toArray(new String[mGoodsNameWeightListMap.get(firmsname).size()]);
        }
       	// Firm names in config order; createFirmDialog decides between a list, an automatic pick
       	// or nothing based on this array's length.
       	firmNameStringArray =   firmsNameList.toArray(new String[firmsNameList.size()]);
        
        // Show Welcome message and provide options Change and OK
        if(!MarketManagerUtils.welcomeMsgShown && firmSelectionData != null) {
        	final View vv = this.getWindow().getDecorView();
        	// Posting to the decor view delays the dialog until the window is attached, so the
        	// AlertDialog has a window to show in.
        	vv.post(new Runnable() {				
				@Override
				public void run() {
					// Prompt setting dialog
					final String welcomeMsg = getWelcomeMessage();

					final AlertDialog.Builder builder = new AlertDialog.Builder(WithoutBrokerWithGrade.this);
					builder.setTitle("Current Firm & Goods");
					// Html.fromHtml with a flags argument exists only from API 24, so older
					// devices use the one-argument form.
					if (Build.VERSION.SDK_INT >= 24){
					    // for 24 api and more
						builder.setMessage(Html.fromHtml(welcomeMsg, Html.FROM_HTML_MODE_LEGACY));
					} else {
						// or for older api
						builder.setMessage(Html.fromHtml(welcomeMsg));
					}
					
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();					
						}
						});	

					builder.setNegativeButton("Change", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Change starts the firm dialog, which leads on to the goods dialog.
							createFirmDialog();
						}
					});

					final AlertDialog alert = builder.create();
					alert.show();
					
					alert.setCanceledOnTouchOutside(true);
					MarketManagerUtils.welcomeMsgShown = true;					
				}
			});
		}    
    }
    
    /**
     * Builds two HTML paragraphs naming the current firm and goods for the welcome dialog; null
     * values appear as the text "null".
     */
    private String getWelcomeMessage() {
		String str = "";
		str += "<p style=\"color:#8b0000;\">Firm: "+firmSelectionData+"</p>";
		str += "<p style=\"color:#8b0000;\">Goods: "+goodsName+"</p>";
		return str;
    }
    
    /**
     * Blinks the purchase/auction indicator with the given background colour.
     */
    private void blinkText(Integer backgroundColor)
    {
  		// Ends any running animation first, so two animators do not drive the same background at
  		// once.
  		if(anim != null) {
  			anim.end();
  		}
  		// Animates from transparent through the given colour to white with ARGB blending,
  		// reversing endlessly in 1.5 s legs.
  		anim = ObjectAnimator.ofInt(tvPruchaseOrAuction , "backgroundColor", 0, backgroundColor,
  		        Color.WHITE);
  		anim.setDuration(1500);
  		anim.setEvaluator(new ArgbEvaluator());
  		anim.setRepeatMode(ValueAnimator.REVERSE);
  		anim.setRepeatCount(Animation.INFINITE);
  		anim.start();  		
    }

    /**
     * Shows zero averages until both firm and goods are known; otherwise the helper computes
     * average rate and quintals for this screen's purchase type label.
     */
    private void updateHeader() {
    	String headerTextStr = "Avg Rate: 0.0 Q: 0.0";

    	if(firmSelectionData != null && goodsName != null) {
    		headerTextStr = new GetAvgRateHeaderForWithGrade(mContext, "Auction w/o Broker w Grade", firmSelectionData, goodsName).getAverageAndQuintalData();
    	}

    	headerText.setText(headerTextStr);    	
    }

    /**
     * Creating and initializing menu
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.marketmenu_without_broker, menu);
		
		// IsOwner is compared as the string "false", so the history item is hidden only for that
		// exact value.
		if(MarketManagerUtils.IsOwner.equals("false")) {
			menu.findItem(R.id.HistoryRecords).setVisible(false);
		}
		
		return true;
	}

    /**
     * Menu selection is handled here 
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every case returns true, including unknown items; logout clears the login and welcome
		// flags and finishAffinity closes all activities of this task.
		Intent chooseIntent = null;

		switch(item.getItemId()) {
		case R.id.HistoryRecords:
			chooseIntent = new Intent(mContext, HistoryRecordsActivity.class);
			startActivity(chooseIntent);
			break;
		case R.id.MMRecords:
			chooseIntent = new Intent(mContext, MMRecordsActivity.class);
			startActivity(chooseIntent);
			break;
		case R.id.apmctime:
			createApmcTimeDialog();
			break;
		case R.id.marketsetting:
			createFirmDialog();
			break;
		case R.id.purchasesetting:
			createPurchaseSettingDialog();
			break;
		case R.id.result:
			createResultDialog();
			break;
		case R.id.check:
			displayDataDialog();
			break;
		case R.id.logout:
			MarketManagerUtils.isLoggedIn = false;
			MarketManagerUtils.welcomeMsgShown = false;
			this.finishAffinity();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Binds the views, sets up the two-tap headers, creates the XML parser and lists, applies
	 * farmer visibility, then attaches the input listeners through btn_OnClickListner.
	 */
	private void intialization() {
		goodsNameTextView = (TextView) findViewById(R.id.goodsHeader);
    	wtperkgLabel = (TextView) findViewById(R.id.wtperkgLabel);
    	wtperkgValue = (TextView) findViewById(R.id.wtperkgValue);

		goodsNameTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tapAPMC = 0 ;
				mSelectedAPMCTitleTV.setBackground(getResources().getDrawable(R.drawable.header));
				if(tapGoods ==  1)
				{
					createFirmDialog();
					 tapGoods  =  0 ;
					 goodsNameTextView.setBackground(getResources().getDrawable(R.drawable.header));

				}
				else
				{
					goodsNameTextView.setBackground(getResources().getDrawable(R.drawable.headerselection));
					tapGoods ++ ;
					
				}
			}
		});
        mSelectedAPMCTitleTV = (TextView)findViewById(R.id.apmcSelect);
        mSelectedAPMCTitleTV.setVisibility(View.VISIBLE);
        mSelectedAPMCTitleTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tapGoods = 0 ;
				goodsNameTextView.setBackground(getResources().getDrawable(R.drawable.header));
				if(tapAPMC ==  1)
				{
					createPurchaseSettingDialog();
					tapAPMC = 0 ;
					mSelectedAPMCTitleTV.setBackground(getResources().getDrawable(R.drawable.header));
				}
				else
				{
					mSelectedAPMCTitleTV.setBackground(getResources().getDrawable(R.drawable.headerselection));
					tapAPMC ++ ;
				}
			}
		});
        
        firmNameTextView = (TextView) findViewById(R.id.brokerName);
        bagQuantityTextView = (TextView) findViewById(R.id.bag_qty);
        weightPerBagTextView = (TextView) findViewById(R.id.bagweight);
        bagRateTextView = (TextView) findViewById(R.id.editBagRate);
        enterButton = (Button) findViewById(R.id.btnenterId);
        submit = (Button) findViewById(R.id.submitbtn);
        submitAndClose = (Button) findViewById(R.id.submitAndClose);
        submitAndClose.setVisibility(View.GONE);
        gradeRadioGroup = (RadioGroup) findViewById(R.id.gradeRadioGroup);
        headerText = (TextView) findViewById(R.id.headerText);
        
        gradeRadioGroup.isClickable();
        // Puts the screen in its start state, with quantity receiving digits, before any listener
        // can fire.
        setTagValue();
        
    	// If this fails, dBuilder stays null, and openConfigXMLFile's catch swallows the resulting
    	// exception, leaving the lists empty.
    	try {
    		dbFactory = DocumentBuilderFactory.newInstance();
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

        // These lists must exist before openConfigXMLFile, which appends to them while parsing.
        goodsNameList = new ArrayList<String>();
        goodsWeightList = new ArrayList<String>();
        firmsNameList= new ArrayList<String>();
        
        // Frame farmer view
        farmerView = (TextView)findViewById(R.id.farmer);
        farmerButton = (Button)findViewById(R.id.farmerbtn);
        
        // Farmer controls appear only when farmer settings are on, which matches the submit check
        // that requires a selected farmer in that case.
        if(MarketManagerUtils.isFarmerSettingsApplied) {
        	farmerButton.setVisibility(View.VISIBLE);
        	farmerView.setVisibility(View.VISIBLE);
        } else {
        	farmerButton.setVisibility(View.GONE);
        	farmerView.setVisibility(View.GONE);        	
        }
        
        btnAvgRate = (Button) findViewById(R.id.btnAvgRate);
        btnCheck = (Button) findViewById(R.id.btnCheck);
		btnAuctionRecord = (ImageButton)findViewById(R.id.btnAuctionRecord);

		tvPruchaseOrAuction = (TextView)findViewById(R.id.tvPruchaseOrAuction);
		// Tapping the purchase or auction indicator opens today's results for the current firm and
		// goods and closes this screen.
		tvPruchaseOrAuction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayChildSelection = TODAYS_TRANSACTION;
				displayTodayResult();
			}
		});
		
    	btn_OnClickListner();
	}

	/**
	 * Resets the input state machine: quantity SELECTED and highlighted, rate and grade
	 * unselected, and digits routed to quantity.
	 */
	private void setTagValue()
    {
    	bagQuantityTextView.setTag(SELECTED);
    	bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
    	bagRateTextView.setTag(UNSELECTED);
    	bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
    	gradeRadioGroup.setTag(UNSELECTED);
    	currentCalcTextView = bagQuantityTextView;
    }

	@Override
    public void onBackPressed() {
		// Leaving closes the database and moves the task to the background instead of finishing,
		// and onResume reopens the database if this screen comes back.
		if(database.isOpen()) {
			database.close();
		}
		moveTaskToBack(true);
		finishActivity(0); 		
    }
    
    @Override
    public void onResume() {
    	super.onResume();

    	// Check whether login or not
		if(checkLogout()) return;

		// Many navigation paths close the shared database before leaving, so it is reopened here
		// when needed.
		if(!database.isOpen()) {
			database = MarketManagerUtils.getDB(mContext);
		}
        // Regenerate the market manager XML file
        new GenerateXMLTask().execute();

        // Each stored value falls back to the field's current value when its key is missing.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);

        // Restore preferences
        currentDate = settings.getString("currentDate", currentDate);
        mGoodsPosition = settings.getInt("mGoodsPosition", mGoodsPosition);
        firmsname = settings.getString("firmsname", firmsname);
        goodsName = settings.getString("goodsName", goodsName);
        
        String apmccurrentDate =  MarketManagerUtils.getAPMCCurrentDate();
        
        // When no date is stored yet, the counter is left unchanged; any stored date different
        // from today's APMC date restarts it at 1.
        if(currentDate != null && !currentDate.equalsIgnoreCase(apmccurrentDate)) {
        	receiptCounterValue = 1;
        }
       
        updateHeader();
        mSelectedAPMCTitleTV.setText("APMC - " +apmc);
        setPurchaseOrAuctionText();
    }
    
    private void btn_OnClickListner()
    {
    	// Choosing a grade unselects both text fields and marks the grade group SELECTED; after
    	// clearCheck the id is -1, findViewById returns null and grade keeps its current value.
    	gradeRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			     
				bagQuantityTextView.setTag(UNSELECTED);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				bagRateTextView.setTag(UNSELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
            	gradeRadioGroup.setTag(SELECTED);
        		RadioButton rb = (RadioButton)findViewById(checkedId);
        		if (null != rb){
        			grade = rb.getText().toString();        			
        		}

			}
		});
            	
    	// Enter commits in two steps: the first press commits quantity and, in new mode, moves
    	// selection to rate; the second commits rate and hands selection to the grade group, so
    	// further presses do nothing.
    	enterButton.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			if(bagQuantityTextView.getTag().equals(SELECTED))
    			{
    				// currentCalcTextView is the quantity view itself while quantity is selected,
    				// so this reassigns the same text before parsing it.
    				bagQuantityTextView.setText(""+currentCalcTextView.getText());
    				bagQty=Double.parseDouble(bagQuantityTextView.getText().toString());
    				bagQuantityTextView.setTag(UNSELECTED);
    				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
    				if (!isEdit) {
        				bagRateTextView.setTag(SELECTED);
        				bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);;
    				}
    				currentCalcTextView = bagRateTextView;
    			}
    			else if(bagRateTextView.getTag().equals(SELECTED))
    			{
    				bagRateTextView.setText(""+currentCalcTextView.getText());
    				// The rate field holds at most four keypad digits, so parsing it as an int
    				// before storing it as a double does not overflow.
    				bagRates=Integer.parseInt(bagRateTextView.getText().toString());
    				bagRateTextView.setTag(UNSELECTED);
    				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
    				bagQuantityTextView.setTag(UNSELECTED);
    				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
    				gradeRadioGroup.setTag(SELECTED);
    			}

    		}
    	});
    	
        btnAvgRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AvgRateActivity.class);
                startActivity(intent);
            }
        });
        
         btnAuctionRecord.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(mContext, MMRecordsActivity.class);
				startActivity(intent);
			}
		});
         
        // Opens today's transactions for the current firm through the same path as the Firm
        // Transaction menu choice.
        btnCheck.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				displaySelection    = FIRM_TRANSACTION;
				displayChildSelection = TODAYS_TRANSACTION;
				displayTodaysFirmTransactions();
			}
		});
        
    	// Bag quantity selection
        bagQuantityTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				currentCalcTextView = bagQuantityTextView;
				bagQuantityTextView.setTag(SELECTED);
				bagQuantityTextView.setText("0");
				bagRateTextView.setTag(UNSELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
				bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
				gradeRadioGroup.setTag(UNSELECTED);
            }
        });

        // WeightperKG selection
        if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
        	wtperkgValue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentCalcTextView = wtperkgValue;
					bagRateTextView.setTag(UNSELECTED);
					bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
					bagQuantityTextView.setTag(UNSELECTED);
					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
					wtperkgValue.setTag(SELECTED);
					wtperkgValue.setBackgroundResource(R.drawable.selected_textview_shape);
					wtperkgValue.setText("0");
					gradeRadioGroup.setTag(UNSELECTED);
				}
			});
        }

        // Bag rate selection
        bagRateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				currentCalcTextView = bagRateTextView;
				bagQuantityTextView.setTag(UNSELECTED);
				bagRateTextView.setTag(SELECTED);
				bagRateTextView.setText("0");
				bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				gradeRadioGroup.setTag(UNSELECTED);
            }
        });
        
    	// In new mode the farmer is cleared before choosing; request code 11 is matched in
    	// onActivityResult, which reads the choice from the static selectedFarmer field.
    	farmerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(!isWindowOpened) {
                	if(!isEdit) {
                		MarketManagerUtils.selectedFarmer = "";
                	}
                	Intent intent = new Intent(mContext, FarmersListActivity.class);
                	startActivityForResult(intent, 11);
                	isWindowOpened = true;
            	}
            }
    	});

    	// Submit records
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Saving the date lets onResume detect a new APMC day and restart the receipt
            	// counter.
            	currentDate = MarketManagerUtils.getAPMCCurrentDate();
            	MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.DATE, currentDate);
            	
    			// Both fields are parsed here at submit, regardless of whether Enter was pressed.
    			bagRates = Double.parseDouble(bagRateTextView.getText().toString());
    			bagQty = Double.parseDouble(bagQuantityTextView.getText().toString());
    			
				if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
    				bagWeightPerKg = Integer.parseInt(wtperkgValue.getText().toString());
    				bagWeight = wtperkgValue.getText().toString();
				} else {
    				bagWeightPerKg = Integer.parseInt(bagWeight.toString());
				}
            	    			
    			// Validation runs in a fixed order and stops at the first failure: farmer, zero
    			// rate, zero bags, missing grade, rate under three digits, then manual weight
    			// range.
    			final int digits = bagRateTextView.length();            			
           	 	final AlertDialog.Builder builder = new AlertDialog.Builder(WithoutBrokerWithGrade.this);    			
    			if(MarketManagerUtils.isFarmerSettingsApplied && MarketManagerUtils.selectedFarmer.isEmpty()) {
        			builder.setTitle("Please select farmer");
        			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				dialog.cancel();
            			}
        			});
		        	builder.show();
    			} else if(bagRates == 0) {
        			builder.setTitle("Please enter valid rate");
        			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				dialog.cancel();
            			}
        			});
		        	builder.show();
    			} else if(bagQty == 0) { 
            		builder.setTitle("Please enter valid no of bag");
            		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                			dialog.cancel();
                		}
        			});
		        	builder.show();
    			} else if(grade == null) {
            		builder.setTitle("Please enter grade");
            		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                			dialog.cancel();
                		}
        			});
		        	builder.show();
    			} else if(digits < 3) {
            		builder.setTitle("Rate should be at least 3 digits");
            		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                			dialog.cancel();
                		}
        			});
		        	builder.show();        
    				// After the rate length error, rate is re-selected and reset to "0" so the
    				// next digits re-enter it.
    				bagRateTextView.setTag(SELECTED);
    				bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
    				bagQuantityTextView.setTag(UNSELECTED);
    				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
    				gradeRadioGroup.setTag(SELECTED);
    				bagRateTextView.setText("0");
    				currentCalcTextView = bagRateTextView;
    			} else if(MarketManagerUtils.ManualGoodsWeightEntrySettings && (bagWeightPerKg < MarketManagerUtils.MinManualGoodsWeight || bagWeightPerKg > MarketManagerUtils.MaxManualGoodsWeight)) {
            		builder.setTitle("kg/bag should be greater than " + MarketManagerUtils.MinManualGoodsWeight + " and less than " + MarketManagerUtils.MaxManualGoodsWeight +".");
            		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                		public void onClick(DialogInterface dialog, int which) {
                			dialog.cancel();
                		}
        			});
		        	builder.show();
    				bagRateTextView.setTag(UNSELECTED);
    				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
    				bagQuantityTextView.setTag(UNSELECTED);
    				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
    				wtperkgValue.setTag(SELECTED);
    				wtperkgValue.setBackgroundResource(R.drawable.selected_textview_shape);
    				currentCalcTextView = wtperkgValue;
    			} else {
    				// Quintals equal kilograms divided by 100; for example 50 kg/bag times 12 bags
    				// gives 600 kg, which is 6.0 quintals, and int times double keeps the
    				// fraction.
    				totalQuintal = ((bagWeightPerKg * bagQty)/100);
    				auctionTotalAmount = auctionTotalAmount+totalQuintal;

    				// In manual mode the stored goods key carries the entered weight, as in "Wheat
    				// - 45 kg/bag", and that weight becomes the default for the next entry.
    				if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						goodsName = goodsNameValue + " - " + bagWeightPerKg + " kg/bag";
						MarketManagerUtils.setGoodsWeightPreference(mContext, bagWeightPerKg);
    				}
            		
              // Update path: farmer is cleared when farmer settings are off, and the row is
              // matched by firm, type, record date, goods and time.
              if(isEdit) {
            		if(!MarketManagerUtils.isFarmerSettingsApplied) {
            			MarketManagerUtils.selectedFarmer = "";
            		}
					initialValues.put("BagQuantity" , bagQty);
					initialValues.put("Rate" , bagRates);
					initialValues.put("Weight" , bagWeightPerKg);
					initialValues.put("Total" , totalQuintal);
					initialValues.put("Grade", grade);
					initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
					
					if(MarketManagerUtils.isFarmerSettingsApplied) {
						initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
					}
            		String whereClause = null;
            		String[] whereArgs = null;
            		MarketManagerUtils.getAPMCCurrentDate();
              		whereClause = "Firm = ? AND TransactionType = ? AND Date = ? AND Goods = ? AND Time = ? ";
              		whereArgs = new String[] {firmSelectionData, purchaseSettingType, recordDate, goodsName, times};
            		
					initialValues.putNull("Synced");

            		// With manual weight the goods key can change along with the weight, so the
            		// update matches by Guid and writes the new Goods value instead.
            		if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						initialValues.put("Goods", goodsName);
        				whereClause = "Guid = ?"; 
        				whereArgs = new String[] {guid};        				
            		}
					database.update(SHARE_TABLE, initialValues, whereClause, whereArgs);

					// Print
					if(MarketManagerUtils.PrinterAvailable) {
						// The receipt number is read from the updated row before printing, so the
						// reprint shows that row's receipt.
						receiptCounterValue = MarketManagerUtils.storedReceipt(database, SHARE_TABLE, whereClause, whereArgs, receiptCounterValue);
						printReceipt(1, totalQuintal, bagRateTextView.getText().toString(), bagQuantityTextView.getText().toString(), grade);
					}

					Toast.makeText(getApplicationContext(), "Record updated Successfully", Toast.LENGTH_LONG).show();

					// The database is closed before returning to the transaction list, and
					// onResume reopens it if this screen is resumed later.
					database.close();
					MarketManagerUtils.setGradeLabelPreference(getApplicationContext(), grade);
					backToActvity();
             } else {
            	 	// New receipt number is the stored count plus one; for example a stored 7
            	 	// gives receipt 8, which is inserted and also printed.
            	 	receiptCounterValue = Integer.parseInt(MarketManagerUtils.CurrentreceiptCounterValue(purchaseSettingType, SHARE_TABLE, database, firmsname, goodsName).toString());
            	 	receiptCounterValue = receiptCounterValue+1;
            	 	
            	 	final String selectedDate = MarketManagerUtils.getAPMCCurrentDate();
            	 	final String currentTime = MarketManagerUtils.getCurrentTime();

					initialValues.put("Firm", firmSelectionData);
					initialValues.put("BagQuantity" , bagQty);
					initialValues.put("Rate" , bagRates);
					initialValues.put("Weight" , bagWeightPerKg);
					initialValues.put("Total" , totalQuintal);
					initialValues.put("TransactionType", purchaseSettingType);
					initialValues.put("Receipt", receiptCounterValue);
					initialValues.put("Grade", grade);
					initialValues.put("Date", selectedDate);
					initialValues.put("Goods", goodsName);
					initialValues.put("Time", currentTime);

					if(MarketManagerUtils.isFarmerSettingsApplied) {
						initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
						initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
					}

					// Each inserted row gets a new GUID, which the manual weight edit path later
					// uses as its update key.
					initialValues.put("Guid",  MarketManagerUtils.getGUID());
					initialValues.put("FirmId",  MarketManagerUtils.mFirmNameIdListMap.get(firmSelectionData));

					// In manual mode the goods name includes the weight, so a helper derives the
					// goods id; otherwise it is looked up by firm and then by goods name.
					if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						String goodsId = MarketManagerUtils.getNewGoodsId(firmSelectionData, goodsName);
						initialValues.put("GoodsId",  goodsId);
					} else {
						initialValues.put("GoodsId",  MarketManagerUtils.mFirmGoodsNameIdListMap.get(firmSelectionData).get(goodsName));
					}

					database.insert(SHARE_TABLE, null, initialValues);
					
					// Print
					if(MarketManagerUtils.PrinterAvailable) {
						printReceipt(1, totalQuintal, bagRateTextView.getText().toString(), bagQuantityTextView.getText().toString(), grade);
					}
						
					// Update values
            		MarketManagerUtils.setGradeLabelPreference(getApplicationContext(), grade);
            		grade = null;

            		Toast.makeText(getApplicationContext(), "Record inserted Successfully", Toast.LENGTH_LONG).show();

	    			// The counter is persisted and the receipt count refreshed before the screen
	    			// closes.
	    			MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.COUNTER, "" + receiptCounterValue);
            		totalReceipt  = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName);
	   	        	
	   	    	    goodsNameTextView.setText("Goods - "+goodsNameValue+" (R : "+totalReceipt+")");
	   	    	    bagQuantityTextView.setText("0");
	   	    	    bagRateTextView.setText("0");
	   	    	    gradeRadioGroup.clearCheck();

	   	    	    setTagValue();
	   	    	    
	   		    	// A successful insert closes this screen.
	   		    	finish();
    			}
              }
    		}
        });
    }

    /**
     * Printing runs on a new thread, and every toast is posted back through runOnUiThread;
     * fontsStyle 0 uses the default font, other values a custom font file, and the calls shown
     * here pass 1.
     */
    private void printReceipt(final int fontsStyle, final double totalQ, final String bagRateValue, final String bagQuantityValue, final String grade){
		new Thread(new Runnable() {

			@Override
			public void run() {
				Printer mPrinter = DriverManager.getInstance().getPrinter();
				// -1403: printer is out of paper
				if(mPrinter.getPrinterStatus() == -1403) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, R.string.printer_out_of_paper, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					PrnStrFormat format = new PrnStrFormat();

					format.setTextSize(30);
					format.setAli(Layout.Alignment.ALIGN_CENTER);
					format.setStyle(PrnTextStyle.BOLD);
					if (fontsStyle == 0) {
						format.setFont(PrnTextFont.DEFAULT);
					} else {
						format.setFont(PrnTextFont.CUSTOM);
						format.setPath(Environment.getExternalStorageDirectory() + "/fonts/fangzhengyouyuan.ttf");
					}
					mPrinter.setPrintAppendString("AUCTION RECEIPT", format);
					format.setTextSize(30);
					format.setStyle(PrnTextStyle.NORMAL);
					format.setAli(Layout.Alignment.ALIGN_NORMAL);

					String printValue = "";
			        final String selectedDate = MarketManagerUtils.getCurrentDate("dd/MM/yyyy");
			        final String currentTime = MarketManagerUtils.getCurrentTime("hh:mm aaa");
					// receiptCounterValue is read when the thread runs; both submit paths set it
					// before calling this method.
					mPrinter.setPrintAppendString("RCPT NO.: " + receiptCounterValue + " (" + MarketManagerUtils.MobileUserName +")", format);

	    			mPrinter.setPrintAppendString(selectedDate + " " + currentTime, format);
	    			
	    			mPrinter.setPrintAppendString(" ", format);
	    			format.setTextSize(25);
	    			format.setStyle(PrnTextStyle.BOLD);
	   	        	format.setAli(Layout.Alignment.ALIGN_NORMAL);
	   	        	printValue =  "PURCHASER: " + firmSelectionData;
	    			mPrinter.setPrintAppendString(printValue, format);
	    	         printValue =  "GOODS: " + goodsName;
	    			mPrinter.setPrintAppendString(printValue, format);
	    			mPrinter.setPrintAppendString(" ", format);
	    			format.setTextSize(25);
					format.setStyle(PrnTextStyle.BOLD_ITALIC);
					printValue = "AUCTION DETAILS";
	    			mPrinter.setPrintAppendString(printValue, format);
	    			format.setTextSize(20);
				    format.setStyle(PrnTextStyle.BOLD);
					printValue = "---------------------------------";
	    			mPrinter.setPrintAppendString(printValue, format);
	    			
	    			///// Entry details /////////
    	            TableLayout table  = (TableLayout)findViewById(R.id.tableEntryDetails);

					format.setAli(Layout.Alignment.ALIGN_NORMAL);
    				format.setStyle(PrnTextStyle.NORMAL);
					format.setTextSize(20);
					format.setLetterSpacing(0f);
					format.setStyle(PrnTextStyle.BOLD);

					// rightPad pads to at least the given width and leaves longer text unchanged,
					// so wide values shift the later columns.
					printValue = StringUtils.rightPad(StringUtils.rightPad("| Bags", 6," ") + "|\u2248Q", 8," ");
					printValue += StringUtils.rightPad("| Rate", 8," ");
					printValue += StringUtils.rightPad("| G/K", 6," ");
					printValue += "|";
					mPrinter.setPrintAppendString(printValue, format);
					printValue = "------------------------------";
					mPrinter.setPrintAppendString(printValue, format);

					// The pattern groups digits in threes, so a rate of 2450 prints as "2,450".
					DecimalFormat df = new DecimalFormat("##,##,###");
					int rateval = (int) Double.parseDouble(bagRateValue); // an edited rate may read "2450.0"
					final String rate = df.format(rateval);
					// Amount is the whole rate times quintals; for example 2450 times 6.0 gives
					// 14700, printed as "14,700".
					double amount = rateval * totalQ;
					final String totalAmount = df.format(amount);

					// The receipt row holds bags, approximate quintals, rate in rupees and grade,
					// padded to line up with the header row above.
					printValue = StringUtils.rightPad(StringUtils.rightPad("|"+bagQuantityValue, 6," ") + "|\u2248" + totalQ, 8," ");
					printValue += StringUtils.rightPad("|\u20B9" + rate, 8," ");
					printValue += StringUtils.rightPad("|" + grade, 6," ");
					printValue += "|";
					mPrinter.setPrintAppendString(printValue, format);
					format.setStyle(PrnTextStyle.BOLD);
					format.setTextSize(20);
					printValue = "------------------------------";
					mPrinter.setPrintAppendString(printValue, format);
					
					printValue = "TOTAL AMOUNT: \u2248\u20B9" + totalAmount + "/-";
	    			mPrinter.setPrintAppendString(printValue, format);   			
	    			printValue = "------------------------------";
	    			mPrinter.setPrintAppendString(printValue, format);
	    			mPrinter.setPrintAppendString(" ", format);	
					format.setStyle(PrnTextStyle.BOLD_ITALIC);
	    			format.setTextSize(25);
	    			printValue = "SIGNATURE ";
	    			mPrinter.setPrintAppendString(printValue, format);	
	    			mPrinter.setPrintAppendString(" ", format);	
	    			printValue = " -----------------------";
	    			mPrinter.setPrintAppendString(printValue, format);	
	    			format.setAli(Layout.Alignment.ALIGN_CENTER);
	    			format.setTextSize(20);
					format.setStyle(PrnTextStyle.BOLD_ITALIC);
					printValue = "MarketManager, Sample Systems";
	    			mPrinter.setPrintAppendString(printValue, format);
					mPrinter.setPrintAppendString(" ", format);
					mPrinter.setPrintAppendString(" ", format);
					mPrinter.setPrintAppendString(" ", format);
					mPrinter.setPrintAppendString(" ", format);

					// setPrintStart returns the printer status, which is checked against the same
					// code as the status check before printing.
					if (mPrinter.setPrintStart() == -1403) {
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
     * This screen is always in auction mode, so the indicator shows a red "A" on a light red
     * background.
     */
    private void setPurchaseOrAuctionText() {
        	tvPruchaseOrAuction.setText("A");
        	tvPruchaseOrAuction.setTextColor(Color.RED);
        	tvPruchaseOrAuction.setBackgroundColor(Color.rgb(255, 204, 204));   
    }
    
    protected void backToActvity() {
    	// Reuses the intent saved by setTransactionIntent when a transaction list was opened; with
    	// no saved intent nothing is started.
    	Intent intent = MarketManagerUtils.getTransactionIntent();
    	
    	if(intent != null) {
        	Intent newIntent = new Intent(mContext, DisplayDataCheckOption.class);
        	// Each read returns the same stored extras, so these repeated putExtras calls merge
        	// the same keys into the new intent.
        	Bundle childSelectionValue = intent.getExtras();
        	newIntent.putExtras(childSelectionValue);

        	Bundle selectionValue = intent.getExtras();
        	newIntent.putExtras(selectionValue);

        	Bundle purchaseSettingTypeValue = intent.getExtras();
        	newIntent.putExtras(purchaseSettingTypeValue);

        	Bundle firmsNameValue = intent.getExtras();
        	newIntent.putExtras(firmsNameValue);
        	 
        	Bundle receiptCounterValue = intent.getExtras();
        	newIntent.putExtras(receiptCounterValue);

        	Bundle goodsNameValue = intent.getExtras();
        	newIntent.putExtras(goodsNameValue);

        	Bundle goodsWeightValue = intent.getExtras();
        	newIntent.putExtras(goodsWeightValue);

        	Bundle goodsName = intent.getExtras();
        	newIntent.putExtras(goodsName);

        	startActivity(newIntent);
    	}
	}
    
    /**
     * Binds the keypad buttons to handleNumber and Delete, and routes hardware digit keys the same
     * way.
     */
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
        btnDel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
    			// Delete drops the last character and falls back to "0"; for example "245" becomes
    			// "24" and "5" becomes "0".
    			String temp = (String)currentCalcTextView.getText();
    				String resultingString = temp.substring(0, temp.length() - 1);
    			if(resultingString.isEmpty()) resultingString = "0";
    			currentCalcTextView.setText(resultingString);
            }
        });
        
        btnZero.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
        	   handleNumber(0);
           }
        });
         btnOne.setOnClickListener(new View.OnClickListener()
        {
           
           @Override
           public void onClick(View v)
           {
        	   handleNumber(1);
           }
        });
          btnTwo.setOnClickListener(new View.OnClickListener()
        {
         
           @Override
           public void onClick(View v)
           {
        	   handleNumber(2);
           }
        });
        
          btnThree.setOnClickListener(new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
        	   handleNumber(3);
           }
        });
        btnFour.setOnClickListener(new View.OnClickListener()
        {
           
           @Override
           public void onClick(View v)
           {
        	   handleNumber(4);
           }
        });
        btnFive.setOnClickListener(new View.OnClickListener()
        {
          
           @Override
           public void onClick(View v)
           {
               handleNumber(5);
           }
        });
    btnSix.setOnClickListener(new View.OnClickListener()
        {
           
           @Override
           public void onClick(View v)
           {
        	   handleNumber(6);
           }
        });
        btnSeven.setOnClickListener(new View.OnClickListener()
        {
          
           @Override
           public void onClick(View v)
           {
        	   handleNumber(7);
           }
        });
    
     btnEight.setOnClickListener(new View.OnClickListener()
        {
           
           @Override
           public void onClick(View v)
           {
            handleNumber(8);
           }
        });
    
      btnNine.setOnClickListener(new View.OnClickListener()
        {
            
           @Override
           public void onClick(View v)
           {
           	handleNumber(9);
           }
        });

		// The listener sits on the view current at setup time, but handleNumber writes to
		// whichever field is current when a key arrives.
		currentCalcTextView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// DPAD_DOWN presses are passed on, while every other key event, digits
					// included, is consumed.
					switch (event.getKeyCode()) {
						case KeyEvent.KEYCODE_0: handleNumber(0); break;
						case KeyEvent.KEYCODE_1: handleNumber(1); break;
						case KeyEvent.KEYCODE_2: handleNumber(2); break;
						case KeyEvent.KEYCODE_3: handleNumber(3); break;
						case KeyEvent.KEYCODE_4: handleNumber(4); break;
						case KeyEvent.KEYCODE_5: handleNumber(5); break;
						case KeyEvent.KEYCODE_6: handleNumber(6); break;
						case KeyEvent.KEYCODE_7: handleNumber(7); break;
						case KeyEvent.KEYCODE_8: handleNumber(8); break;
						case KeyEvent.KEYCODE_9: handleNumber(9); break;
						case KeyEvent.KEYCODE_DPAD_DOWN: return false;
					}
				}
                return true;
            }
        });
    }
    /**
	 * Appends a digit to the active input field, restarting it when it is full or "0".
	 */
	private void handleNumber(int i)
	{
	      // Resets the field before appending when it reads "0" or is full at 3 digits for
	      // quantity and weight or 4 for rate; for example quantity "123" plus 4 gives "4", "0"
	      // plus 7 gives "7", and "24" plus 5 gives "245".
	      String value = currentCalcTextView.getText().toString();
			
			 if(readyToClear ) {
				value=""; 
				readyToClear = false;
			 }
			else if(value.equals("0") || (currentCalcTextView.equals(bagQuantityTextView) && value.length() == 3) || (currentCalcTextView.equals(bagRateTextView) && value.length() == 4)
					|| (MarketManagerUtils.ManualGoodsWeightEntrySettings && currentCalcTextView.equals(wtperkgValue) && value.length() == 3)) {
				 value = "";
        	}
			String numObj1  = value + Integer.toString(i);
        	currentCalcTextView.setText(numObj1);
	}
    
    /**
     * Does nothing unless a firm is chosen and has goods; the list shows "name - weight kg/bag"
     * entries in fixed weight mode and distinct plain names in manual mode.
     */
    protected void createGoodsDialog() {
    	
    	if(firmsname != null && mGoodsNameListMap.get(firmsname) != null) {
        	
        	final int goodsLength1;
        	int goodsLength;
    		if(!MarketManagerUtils.ManualGoodsWeightEntrySettings) {
    			goodsLength = mGoodsNameListMap.get(firmsname).size();
    				// Entries are built by index from the name and weight lists, so both lists
    				// must stay aligned for each firm.
    				goodsNameWeightArray = new CharSequence[goodsLength];
    		for (int i = 0; i< (goodsNameWeightArray.length); i++) {
    				goodsNameWeightArray[i] = mGoodsNameListMap.get(firmsname).get(i)+ " - "  +  mGoodsNameWeightListMap.get(firmsname).get(i)+ " kg/bag";
    		}
    		
    		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WithoutBrokerWithGrade.this, 
    				   android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));

            builder.setTitle("Goods");
            
            final int length =  goodsLength;
            builder.setSingleChoiceItems(goodsNameWeightArray, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	for(int i = 0; i<length; i++) {
                		// The chosen full entry text becomes the stored goods key, for example
                		// "Wheat - 50 kg/bag".
                		goodsName = goodsNameWeightArray[which].toString();
                	}
                	dialog.cancel();
     
	        		String selectedGoodsName = null;
	        		String selectedGoodsWeight = null;;
	        		goodsSelectedId = which;

            		selectedGoodsName = mGoodsNameListMap.get(firmsname).get(which).toString();
            		selectedGoodsWeight = mGoodsNameWeightListMap.get(firmsname).get(which).toString();

					if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						final int goodsLength = mGoodsNameListMap.get(firmsname).size();
 						selectedGoodsName = getDistinctGoodsArray(goodsLength).get(which);
						selectedGoodsWeight = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
					}

            		// The plain name and weight are taken by the same index; then goods, goods
            		// index and firm are persisted and the firm from the dialog becomes the
            		// screen's firm.
            		goodsNameValue = selectedGoodsName;
            		bagWeight = selectedGoodsWeight;						
					weightPerBagTextView.setText((" x" + bagWeight + " Wt/kg"));

    				MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.GOODS, goodsName);
    				MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.GOODS_SELECTED, "" + goodsSelectedId);
    				firmSelectionData = firmsname;

    				firmNameTextView.setText(firmSelectionData);
    				MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.FIRM, firmsname);
    				// The receipt count and header are recomputed for the newly chosen firm and
    				// goods.
    				totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmsname, goodsName);

				   goodsNameTextView.setText("Goods - "+goodsNameValue+" (R : "+totalReceipt+")");
				   
				    updateHeader();
	   				setPurchaseOrAuctionText();
                }
            });
            
            final AlertDialog alert = builder.create();
            alert.show();
            
    		} else {
        		
       			// Manual weight branch: the list holds distinct names only, and goodsName gets the
       			// plain name, to which submit later adds the weight.
       			goodsLength1 = mGoodsNameListMap.get(firmsname).size();
					ArrayList<String> goodsNames = getDistinctGoodsArray(goodsLength1);
					final CharSequence [] goodsNameStringArray1 = goodsNames.toArray(new CharSequence[goodsNames.size()]);

    			final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WithoutBrokerWithGrade.this,
    					android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
    				builder.setTitle("Goods");
    				builder.setSingleChoiceItems(goodsNameStringArray1, -1, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						for (int i = 0; i < goodsLength1; i++) {
    							goodsName = goodsNameStringArray1[which].toString();
    						}
    						dialog.cancel();

    						String selectedGoodsName = null;
    						String selectedGoodsWeight = null;
							goodsSelectedId = which;

    						selectedGoodsName = mGoodsNameListMap.get(firmsname).get(which).toString();
    						selectedGoodsWeight = mGoodsNameWeightListMap.get(firmsname).get(which).toString();

							if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
								final int goodsLength = mGoodsNameListMap.get(firmsname).size();
 	      						selectedGoodsName = getDistinctGoodsArray(goodsLength).get(which);
    							selectedGoodsWeight = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
							}

							goodsNameValue = selectedGoodsName;
							bagWeight = selectedGoodsWeight;
							weightPerBagTextView.setText((" x" + bagWeight + " Wt/kg"));

    						MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.GOODS, goodsName);
    						MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.GOODS_SELECTED, "" + goodsSelectedId);
    						firmSelectionData = firmsname;

    						firmNameTextView.setText(firmSelectionData);
    						MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.FIRM, firmsname);
    						totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmsname, goodsName);

    						goodsNameTextView.setText("Goods - "+goodsNameValue+" (R : "+totalReceipt+")");
    						updateHeader();
    						setPurchaseOrAuctionText();
    					}
    				});

    				final AlertDialog alert = builder.create();
    				alert.show();
        	}
    	}
    }
    
    
   /**
    * Copies the firm's first goodsLength names into goodsNameWeightArray, then keeps the first
    * occurrence of each; for example [Wheat, Wheat, Gram] gives [Wheat, Gram].
    */
   private ArrayList<String> getDistinctGoodsArray(final int goodsLength) {
		goodsNameWeightArray = new CharSequence[goodsLength];
		for (int i = 0; i< (goodsNameWeightArray.length); i++) {
			goodsNameWeightArray[i] = (CharSequence) mGoodsNameListMap.get(firmsname).get(i);
		}

		ArrayList<String> goodsNames = new ArrayList<String>();
		for(CharSequence i : goodsNameWeightArray){
			if (!goodsNames.contains(i)) {
				goodsNames.add(String.valueOf(i));
			}
		}
		
		return goodsNames;
   }
   
	/**
	 * More than one firm opens a list, exactly one is picked directly, and an empty list does
	 * nothing; a picked firm always leads to the goods dialog.
	 */
	private void createFirmDialog() {
	   
    	if(firmNameStringArray.length > 1) {
        	
    		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WithoutBrokerWithGrade.this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
            builder.setTitle("Firms");
            
            builder.setSingleChoiceItems(firmNameStringArray, -1, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
        	
                   	    firmsname = firmNameStringArray[which].toString(); 
                        dialog.cancel();
         				createGoodsDialog();
                }
            });
            
            final AlertDialog alert = builder.create();
            alert.show();
    	} else if(firmNameStringArray.length == 1) {
    		firmsname = firmNameStringArray[0].toString();
    		createGoodsDialog();
    	}
    }
       
    /**
     * Today's results go through displayTodayResult; Yesterday's builds its own bundles for
     * ResultDisplay; both close the database and finish this screen, and any other choice just
     * closes the dialog.
     */
    private void createResultDialog()
    {
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WithoutBrokerWithGrade.this, 
    								       android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
      builder.setSingleChoiceItems(displayChildDataSelection, -1, new DialogInterface.OnClickListener() 
      {
        
    	  public void onClick(DialogInterface dialog, int which) 
          {
        	  displayChildSelection = displayChildDataSelection[which].toString();

        	  if(displayChildSelection.equalsIgnoreCase(TODAYS_TRANSACTION))
			  {
				  	displayTodayResult();
			  }
              if(displayChildSelection.equalsIgnoreCase(YESTERDAY_TRANSACTION))
              {
            	             getNewBundle();
            	             bundlechildSelection.putString("fromMM", displayChildSelection);
            	             bundlefirmNameSelection.putString("fromMMFirmName", firmsname);
            	             bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
            	             bundleapmcSelection.putString("apmcType", apmc);
            	             bundleGoodsName.putString("fromMMGoodsName", goodsName);
            	             final Intent intent = new Intent(mContext, ResultDisplay.class);
			    			 intent.putExtras(bundlechildSelection);
			    			 intent.putExtras(bundlefirmNameSelection);
			    			 intent.putExtras(bundlepurchaseSettingSelection);
	    					 intent.putExtras(bundleapmcSelection);
	    					 // bundlereceiptCounter is freshly created and empty here, so it adds
	    					 // no keys.
	    					 intent.putExtras(bundlereceiptCounter);    					 
	    					 intent.putExtras(bundleGoodsName);    					 
	    					 intent.putExtra("fromMMGoodsWeight", bagWeight);
						  		
							if(database.isOpen()) {
								database.close();
							}
							startActivity(intent);
							finish();
              }

              dialog.cancel();              
          }
      });

      final AlertDialog alert = builder.create();
      alert.show();
    } 
    
    /**
     * Opens ResultDisplay with the dialog firm, purchase type, APMC, goods and weight, closing the
     * database and this screen first.
     */
    private void displayTodayResult()
    {
    	getNewBundle();
    	bundlechildSelection.putString("fromMM", displayChildSelection);
        bundlefirmNameSelection.putString("fromMMFirmName", firmsname);
        bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
        bundleapmcSelection.putString("apmcType", apmc);
        bundleGoodsName.putString("fromMMGoodsName", goodsName);
        bundleGoodsWeight.putString("fromMMGoodsWeight", bagWeight);
        final Intent intent = new Intent(mContext, ResultDisplay.class);
    	intent.putExtras(bundlechildSelection);
    	intent.putExtras(bundlefirmNameSelection);
    	intent.putExtras(bundlepurchaseSettingSelection);
    	intent.putExtras(bundleapmcSelection);
    	intent.putExtras(bundleGoodsName);
    	intent.putExtras(bundleGoodsWeight);

		if(database.isOpen()) {
			database.close();
		}
    	startActivity(intent);
    	finish();
    }
    
    /**
     * Firm Transaction opens a second choice of day; Last and All open DisplayDataCheckOption
     * directly, with "All" sent as the day for All Transaction.
     */
    private void displayDataDialog()
    {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WithoutBrokerWithGrade.this, 
				       android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));

       builder.setSingleChoiceItems(displayDataSelection, -1, new DialogInterface.OnClickListener() 
       {
         
     	  public void onClick(DialogInterface dialog, int which) 
           {
     		  displaySelection = displayDataSelection[which].toString();
     		  
     		 if(displaySelection.equalsIgnoreCase(FIRM_TRANSACTION))
     		 {
    			 selectChildDisplaySelection();
     		 }  
     		 
     		 if(displaySelection.equalsIgnoreCase(LAST_TRANSACTION) || displaySelection.equalsIgnoreCase(ALL_TRANSACTION))
     		 {
    			    getNewBundle();  
    			    if(displaySelection.equalsIgnoreCase(ALL_TRANSACTION)) {
    			    	bundlechildSelection.putString("fromMM", "All");
    			    } else {
    			    	bundlechildSelection.putString("fromMM", displayChildSelection);
    			    }
					bundleSelection.putString("fromMMTransactionSelection", displaySelection);
					bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
					bundlefirmNameSelection.putString("fromMMFirmName", firmSelectionData);
				    bundleGoodsName.putString("fromMMGoodsName", goodsName);
				    bundleGoodsWeight.putString("fromMMGoodsWeight", bagWeight);
				    bundleGoodsNameValue.putString("fromMMGoodsNameValue", goodsNameValue);

					final Intent intent = new Intent(mContext, DisplayDataCheckOption.class);

					intent.putExtras(bundlechildSelection);
					intent.putExtras(bundleSelection);
					intent.putExtras(bundlepurchaseSettingSelection);
					intent.putExtras(bundlefirmNameSelection);
					intent.putExtras(bundlereceiptCounter);
					intent.putExtras(bundleGoodsName);
					intent.putExtras(bundleGoodsWeight);
					intent.putExtras(bundleGoodsNameValue);

					// The intent is kept so backToActvity can rebuild it after an edit saves.
					MarketManagerUtils.setTransactionIntent(intent);

					if(database.isOpen()) {
						database.close();
					}
					startActivity(intent);
					finish();    		    			
     		 }
     		dialog.cancel();     
           }
       });
       final AlertDialog alert = builder.create();
       alert.show();
    }    
    
    /**
     * Today's is handled inside displayTodaysFirmTransactions, which acts only for that label;
     * Yesterday's builds its own intent here without saving it for backToActvity.
     */
    protected void selectChildDisplaySelection() {

    	final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WithoutBrokerWithGrade.this, 
				       android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
    	
    	builder.setSingleChoiceItems(displayChildDataSelection, -1, new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int which) 
            {
          	  displayChildSelection = displayChildDataSelection[which].toString();
          	  displayTodaysFirmTransactions();
          	  if(displayChildSelection.equalsIgnoreCase(YESTERDAY_TRANSACTION)) {
          		  
          		    getNewBundle();            		    
  					bundlechildSelection.putString("fromMM", displayChildSelection);
  					bundleSelection.putString("fromMMTransactionSelection", displaySelection);
					bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
					bundlefirmNameSelection.putString("fromMMFirmName", firmSelectionData);
				    bundleGoodsName.putString("fromMMGoodsName", goodsName);
			
					final Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
					intent.putExtras(bundlechildSelection);
					intent.putExtras(bundleSelection);
					intent.putExtras(bundlepurchaseSettingSelection);
					intent.putExtras(bundlefirmNameSelection);
					intent.putExtras(bundlereceiptCounter);
					intent.putExtras(bundleGoodsName);
					
					if(database.isOpen()) {
						database.close();
					}
																
		    		startActivity(intent);
		    		finish();
          	  }
          	  dialog.cancel();
      	  }
          });

        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Acts only for Today's; it opens the transaction list with edit mode off and saves the intent
     * for backToActvity.
     */
    private void displayTodaysFirmTransactions()
    {
    	if(displayChildSelection.equalsIgnoreCase(TODAYS_TRANSACTION))
    	{
    		getNewBundle();
    	    bundlechildSelection.putString("fromMM", displayChildSelection);
			bundleSelection.putString("fromMMTransactionSelection", displaySelection);
			bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
			bundlefirmNameSelection.putString("fromMMFirmName", firmSelectionData);
		    bundleGoodsName.putString("fromMMGoodsName", goodsName);
		    bundleGoodsWeight.putString("fromMMGoodsWeight", bagWeight);
		    bundleGoodsNameValue.putString("fromMMGoodsNameValue", goodsNameValue);
		    editMode.putBoolean("editmode", false);
		    
			final Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
		    intent.putExtras(bundlechildSelection);
		    intent.putExtras(bundleSelection);
		    intent.putExtras(bundlepurchaseSettingSelection);
		    intent.putExtras(bundlefirmNameSelection);
		    intent.putExtras(bundlereceiptCounter);
		    intent.putExtras(bundleGoodsName);
		    intent.putExtras(bundleGoodsWeight);
		    intent.putExtras(bundleGoodsNameValue);
		    intent.putExtras(editMode);
		    
			MarketManagerUtils.setTransactionIntent(intent);
			
			if(database.isOpen()) {
				database.close();
			}
			
    		startActivity(intent);
    		finish();
    	}

    }
    
    private void createPurchaseSettingDialog() {
    	
 		final int length = purchaseSetting.length;
 		
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WithoutBrokerWithGrade.this, 
 				   android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
        builder.setTitle("Purchase Settings");        
        builder.setSingleChoiceItems(purchaseSetting, -1, new DialogInterface.OnClickListener() {
            
           public void onClick(DialogInterface dialog, int which) {
        	   
               	// Clearing the flag lets the next screen show its welcome dialog again.
               	MarketManagerUtils.welcomeMsgShown = false;
        	   
     		for (int i = 0; i< (length); i++)
     		{
     			purchaseSettingType = purchaseSetting[which].toString();             
     		}
     			
            // The choice is saved through saveStatus and also under the "mPSSelectedItem" key.
            MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.PURCHASE_SELECTED, purchaseSettingType);

            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("mPSSelectedItem", purchaseSettingType);
            editor.commit();
            
            // Without-grade starts the sibling activity and finishes; with-grade restarts this
            // activity with fresh extras; the broker modes start MarketManagerActivity in
            // without-broker mode and keep this screen open.
            if(purchaseSettingType.equalsIgnoreCase("Auction w/o Broker w/o Grade"))
            {
            	getNewBundle();
            	bundlefirmNameSelection.putString("fromMMFirmName", firmsname);
                bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
                bundleGoodsName.putString("fromMMGoodsName", goodsName);
                bundleGoodsWeight.putString("fromMMGoodsWeight", bagWeight);
                bundleGoodsNameValue.putString("fromMMGoodsNameValue", goodsNameValue);
                final Intent intent = new Intent(mContext, WithoutBrokerWithoutGrade.class);
                intent.putExtras(bundlefirmNameSelection);
                intent.putExtras(bundlepurchaseSettingSelection);
            	intent.putExtras(bundleGoodsName);
            	intent.putExtras(bundleGoodsWeight);
            	intent.putExtras(bundleGoodsNameValue);
                startActivity(intent);
                finish();
            }
            else if(purchaseSettingType.equalsIgnoreCase("Auction w/o Broker w Grade"))
            {
            	getNewBundle();
                bundlefirmNameSelection.putString("fromMMFirmName", firmsname);
                bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
                bundleGoodsName.putString("fromMMGoodsName", goodsName);
                bundleGoodsWeight.putString("fromMMGoodsWeight", bagWeight);
                bundleGoodsNameValue.putString("fromMMGoodsNameValue", goodsNameValue);
                final Intent wtihoutbroIntent = new Intent(mContext, WithoutBrokerWithGrade.class);
                wtihoutbroIntent.putExtras(bundlefirmNameSelection);
                wtihoutbroIntent.putExtras(bundlepurchaseSettingSelection);
                wtihoutbroIntent.putExtras(bundleGoodsName);
                wtihoutbroIntent.putExtras(bundleGoodsWeight);
                wtihoutbroIntent.putExtras(bundleGoodsNameValue);
                startActivity(wtihoutbroIntent);
                finish();
            }
            else if(purchaseSettingType.equalsIgnoreCase("Auction w/o Grade") || purchaseSettingType.equalsIgnoreCase("Auction w Grade") ||
            		purchaseSettingType.equalsIgnoreCase("Purchase w/o Grade") || purchaseSettingType.equalsIgnoreCase("Purchase w Grade")) {
            	final Bundle bundle = new Bundle();
                bundle.putString("fromBGPurchaseSettingType", purchaseSettingType);

                MarketManagerUtils.isWithoutBrokerMode = true;

                final Intent intent = new Intent(mContext, MarketManagerActivity.class);
                intent.putExtras(bundle);

        		startActivity(intent);
            }
            dialog.cancel();
            
            // The index is remembered so the next open of this dialog pre-checks the same item.
            mGoodsPosition = which;
            MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.PURCHASE_SELECTED, purchaseSettingType);
            MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.PURCHASE_SETTING, "" + mGoodsPosition);
            totalReceipt  = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmsname, goodsName);
   	    	goodsNameTextView.setText("Goods - "+goodsNameValue+" (R : "+totalReceipt+")");

		    if(database.isOpen()) {
				database.close();
		    }    
           }
        });
        
        final AlertDialog alert = builder.create();
        alert.show(); 
		// The list view exists only once the dialog is shown, so the item is checked after show().
		alert.getListView().setItemChecked(mGoodsPosition, true);

    }
	
    private void createApmcTimeDialog()
    {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("View APMC Time");
    	// Shows today's APMC date followed by the apmc_time text read from config.xml.
    	builder.setMessage(MarketManagerUtils.getAPMCCurrentDate() + " \n\n" + apmc_time);
    	builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.cancel();
    		}
    	});
    	builder.show();   			
	}

	private boolean checkLogout() {
		// Triggers only when both the stored login preference and the in-memory flag are false; it
		// then closes the database, starts the splash screen and finishes this activity.
		if(!MarketManagerUtils.getLoginPreference(mContext) && !MarketManagerUtils.isLoggedIn) {
			if(database != null && database.isOpen()) {
				database.close();
			}

			Intent loginIntent = new Intent(WithoutBrokerWithGrade.this, SplashScreen.class);
			startActivity(loginIntent);
			finish();

			// Afterwards this check returns false in the process until logout clears isLoggedIn
			// again.
			MarketManagerUtils.isLoggedIn = true;

			return true;
		}

		return false;
	}

	/**
	 * Fresh bundles keep keys from one navigation out of the next, and the APMC header text is
	 * refreshed as a side effect.
	 */
	protected void getNewBundle() {
		bundleapmcSelection = new Bundle();
		bundlechildSelection = new Bundle();
		bundlepurchaseSettingSelection = new Bundle();
		bundlefirmNameSelection = new Bundle();
		bundleSelection = new Bundle();
		bundlereceiptCounter = new Bundle();
		bundleGoodsName = new Bundle();
		bundleGoodsNameValue = new Bundle();
		bundleGoodsWeight = new Bundle();
		editMode = new Bundle();

	    mSelectedAPMCTitleTV.setText("APMC - " + apmc);
	}

	/**
	 * Parses the apmc elements, the child elements of the first firms element, those of the first
	 * goods element in document order, and apmc_time, setting element before each
	 * getElementDetails call.
	 */
	protected void openConfigXMLFile() {
    	try {    		
    		pendingItemFileName = Environment.getExternalStorageDirectory() + "/MM/config.xml";

    		// XML document
    		File pendingItem = new File(pendingItemFileName);    		
            // Any missing file or element throws into the catch below, leaving whatever was parsed
            // before the failure in place.
            Document doc = dBuilder.parse(pendingItem);
            
    		doc.getDocumentElement().normalize();
    		NodeList nList = doc.getElementsByTagName("apmc");

    		Node nNode = nList.item(0);
    		// With several apmc elements each overwrites apmc, so the last one wins.
    		for (int i = 0; i < nList.getLength(); i++) {
   				nNode = nList.item(i);    				
    			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) nNode;
    				getElementDetails(ItemType.APMC);
    			}
    		}

    		nList =  doc.getElementsByTagName("firms");
    		nNode = nList.item(0);
    		nList = nNode.getChildNodes();
    		for (int i = 0; i < nList.getLength(); i++) {
    			nNode = nList.item(i);
    			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
    				element = (Element) nNode;
    				getElementDetails(ItemType.FIRMS);
    			}
    		}

    		nList =  doc.getElementsByTagName("goods");
    		nNode = nList.item(0);
    		nList = nNode.getChildNodes();
    		for (int i = 0; i < nList.getLength(); i++) {
    			nNode = nList.item(i);
    			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
    				element = (Element) nNode;
    				getElementDetails(ItemType.GOODS);
    			}
    		}

    		nList = doc.getElementsByTagName("apmc_time");
    		nNode = nList.item(0);

    		for (int i = 0; i < nList.getLength(); i++) {
    			nNode = nList.item(i);    				
    			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) nNode;
					getElementDetails(ItemType.APMC_TIME);
    			}
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads from the element field and reassigns it while walking children; which branch runs
	 * depends on the ItemType passed by openConfigXMLFile.
	 */
	private void getElementDetails(ItemType element_type) { 	
		final NodeList subnList = element.getChildNodes();

		Node subnNode; 

		int childLength = subnList.getLength();
    	// For a firm, its name is added to firmsNameList, and each goods item's name and weight go
    	// both to the per-firm lists and to the flat lists.
    	if(element_type == ItemType.FIRMS) {

    		List goodsNameList = null;
    		List goodsNameWeightList = null;

    		for (int j = 0; j < subnList.getLength(); j++) {
    			subnNode = subnList.item(j);

    			if(subnNode == null) continue;

    			if (subnNode.getNodeType() == Node.ELEMENT_NODE) {
    				element = (Element) subnNode;
    				final String tagName = element.getTagName();  				

    				if(tagName.equals("name")) {
						firmName = element.getTextContent();
    					firmsNameList.add(firmName);
    				}
    				if(tagName.equals("goods"))
    				{
    		    		final NodeList subnGoodList = element.getChildNodes();
    		    		childLength = subnGoodList.getLength();
    		    		goodsNameList = new ArrayList<String>();
    		    		goodsNameWeightList = new ArrayList<String>();

    		    		for (int i = 0; i < childLength; i++) {
            				final Node subnFirmNode = subnGoodList.item(i);
            					
            				if(subnFirmNode.getNodeType() == Node.ELEMENT_NODE) {
            					element = (Element) subnFirmNode;

                				final NodeList subnFirmFirmList = element.getChildNodes();
                				for(int k=0; k < subnFirmFirmList.getLength(); k++)
                				{
                    				final Node subnFirmNode1 = subnFirmFirmList.item(k);
                    				
                    				if(subnFirmNode1.getNodeType() == Node.ELEMENT_NODE) {
                    					element = (Element) subnFirmNode1;
                    					final String tagName1 = element.getTagName();  				

                        				if(tagName1.equals("name")) {
                        					final String goodsName = element.getTextContent();
                        					// The local goodsNameList shadows the field, so
                        					// this.goodsNameList is needed to reach the flat list.
                        					this.goodsNameList.add(goodsName);
                        					goodsNameList.add(goodsName);
                        				}
                        				
                        				if(tagName1.equals("weight")) {
                        					final String goodsWeight = element.getTextContent();
                        					goodsWeightList.add(goodsWeight);
                        					goodsNameWeightList.add(goodsWeight);
                        				}
                    				}
                				}
                			}
    					}
    				}
    			}
    		}

    	    // Lists are keyed by firmName, so a firm without a name element stores its goods under
    	    // the previous firm's name.
    	    if((goodsNameList!=null) && (goodsNameList.size() > 0)) {
    	    	mGoodsNameListMap.put(firmName, goodsNameList);
    	    } 
    	    
    	    if((goodsNameWeightList!=null) && (goodsNameWeightList.size() > 0)) {
    	    	mGoodsNameWeightListMap.put(firmName, goodsNameWeightList);
    	    } 
    	}

    	// The APMC name is also copied into the static MarketManagerUtils.ApmcName for other
    	// screens.
    	if(element_type == ItemType.APMC) {
			apmc = element.getTextContent();
		MarketManagerUtils.ApmcName = apmc;
    	}

    	// For the top-level goods section, name and weight children go only to the flat lists, not
    	// to any firm map.
    	if(element_type == ItemType.GOODS) {
    		for(int i=0; i < childLength; i++) {
    		    subnNode = subnList.item(i);
    		    if(subnNode.getNodeType() == Node.ELEMENT_NODE) {
    		        element = (Element) subnNode;
				    final String tagName = element.getTagName();  				

    				if(tagName.equals("name")) {
						final String goodsName = element.getTextContent();
    					goodsNameList.add(goodsName);
    				}

    				if(tagName.equals("weight")) {
						final String goodsWeight = element.getTextContent();
    					goodsWeightList.add(goodsWeight);
    				}
    		    }
    		}
    	}

    	if(element_type == ItemType.APMC_TIME) {
			apmc_time = element.getTextContent();
    	}
    }

	/**
	 * Runs the XML export off the main thread, since it queries the whole table and rewrites the
	 * file once per row.
	 */
	private class GenerateXMLTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			createMarketManagerXMLFile();
			return null;
		}
	}

	/**
	 * Selects the branch of getElementDetails for each config.xml section.
	 */
	enum ItemType {
    	APMC,
    	GOODS,
    	FIRMS,
    	APMC_TIME
    }

    @Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Code 11 comes from the farmer button; the farmer is read from the static field whatever
		// the result code, and the button is unlocked again.
		if(requestCode == 11) {
			farmerView.setText(MarketManagerUtils.selectedFarmer);
			isWindowOpened = false;
		}
	}

    /**
     * Deletes the old export, then writes one entry per table row; the first row creates the file
     * through XmlSerializer and each later row parses the file, appends an entry and rewrites it
     * whole.
     */
    private void createMarketManagerXMLFile() {
		File marketManagerXMLFile = new File(Environment.getExternalStorageDirectory() + "/MM/marketmanager.xml");

		if(marketManagerXMLFile.exists()) {
			marketManagerXMLFile.delete();
		}

		// The task reads through its own connection: the screen closes its database on leaving.
		SQLiteDatabase xmlDatabase = MarketManagerUtils.getDB(mContext);

		Cursor cursor = xmlDatabase.query(SHARE_TABLE, null, null, null, null, null, null);
		// On an empty table the cursor is already past the end, so the loop is skipped and no file
		// is created.
		cursor.moveToFirst();
		cursor.getCount();
		File pendingItem = null;
		pendingItemFileName = Environment.getExternalStorageDirectory() + "/MM/marketmanager.xml";

		while(!cursor.isAfterLast()) {
			// Columns are read by position, so this depends on the table's column order.
			String purchase_rate = cursor.getString(4); 			
			String firm_name = cursor.getString(0);
			String broker = cursor.getString(1);
			String transaction_type = cursor.getString(8);
			String bag_quantity = cursor.getString(3);
			String lose_weight = cursor.getString(5);
			String quintal = cursor.getString(6);
			String grade = cursor.getString(7);
			String goods_name = cursor.getString(10);

			// An exception for one row is logged and the loop moves on to the next row.
			try {
				pendingItem = new File(pendingItemFileName);

				if(!pendingItem.exists()) { // Create the XML file with its first entry
					pendingItem.createNewFile();					

					FileOutputStream outputstream = new FileOutputStream(pendingItem);
					XmlSerializer serializer = Xml.newSerializer();

					serializer.setOutput(outputstream, "UTF-8");
					serializer.startDocument(null, Boolean.valueOf(false));
					// set indentation option
					serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

					serializer.startTag(null, "market_manager");
					serializer.startTag(null, "entries");

					serializer.startTag(null, "entry");

					serializer.startTag(null, "firm");
					serializer.text(firm_name);
					serializer.endTag(null, "firm");

					serializer.startTag(null, "goods");
					serializer.text(goods_name);
					serializer.endTag(null, "goods");

					serializer.startTag(null, "broker");
					serializer.text(broker == null ? "" : broker); // without-broker rows have none
					serializer.endTag(null, "broker");

					serializer.startTag(null, "bags");
					serializer.text(bag_quantity + "");
					serializer.endTag(null, "bags");

					serializer.startTag(null, "rate");
					serializer.text(purchase_rate + "");
					serializer.endTag(null, "rate");

					serializer.startTag(null, "datetime");
					// The datetime written is the time of export, not the time the row was
					// recorded.
					serializer.text(MarketManagerUtils.getCurrentDateAndTime());
					serializer.endTag(null, "datetime");

					serializer.startTag(null, "type");
					serializer.text(transaction_type);
					serializer.endTag(null, "type");

					serializer.startTag(null, "grade");
					serializer.text("");
					serializer.endTag(null, "grade");

					serializer.startTag(null, "lose_weight");
					serializer.text(lose_weight + "");
					serializer.endTag(null, "lose_weight");

					serializer.startTag(null, "quintal");
					serializer.text(quintal + "");
					serializer.endTag(null, "quintal");

					serializer.endTag(null, "entry");

					serializer.endTag(null, "entries");
					serializer.endTag(null, "market_manager");

					serializer.endDocument();
					serializer.flush();
					outputstream.close();
				} else {
					// XML document
					final Document doc = dBuilder.parse(pendingItem);
					
			         // Get entries
			        Node entries = doc.getElementsByTagName("entries").item(0);
					// New entries are appended under the first entries element written when the
					// file was created.
					Element entry = doc.createElement("entry");

					Element firm = doc.createElement("firm");
					firm.setTextContent(firm_name);
					entry.appendChild(firm);

					final Element goods = doc.createElement("goods");
					goods.setTextContent(goods_name);
					entry.appendChild(goods);

					final Element broker_element = doc.createElement("broker");
					broker_element.setTextContent(broker);
					entry.appendChild(broker_element);

					final Element bags = doc.createElement("bags");
					bags.setTextContent(bag_quantity + "");
					entry.appendChild(bags);

					Element rate = doc.createElement("rate");
					rate.setTextContent(purchase_rate + "");
					entry.appendChild(rate);

					Element datetime = doc.createElement("datetime");
					datetime.setTextContent(MarketManagerUtils.getCurrentDateAndTime());
					entry.appendChild(datetime);

					Element transaction_type_element = doc.createElement("type");
					transaction_type_element.setTextContent(transaction_type);
					entry.appendChild(transaction_type_element);

					Element grade_element = doc.createElement("grade");
					grade_element.setTextContent(grade + "");
					entry.appendChild(grade_element);

					Element lose_weight_element = doc.createElement("lose_weight");
					lose_weight_element.setTextContent(lose_weight + "");
					entry.appendChild(lose_weight_element);

					Element quintal_element = doc.createElement("quintal");
					quintal_element.setTextContent(quintal + "");
					entry.appendChild(quintal_element);

					entries.appendChild(entry);

					TransformerFactory transformerFactory = TransformerFactory.newInstance();
					Transformer transformer = transformerFactory.newTransformer();
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					transformer.setOutputProperty(OutputKeys.STANDALONE, "no");

					StreamResult result = new StreamResult(pendingItem);
					transformer.transform(new DOMSource(doc), result);			
				}

			} catch (Exception e) {
		        Log.e("IOException", "exception in createNewFile() method");
			}

			cursor.moveToNext();
		}
		cursor.close();
		xmlDatabase.close();
	}

    /**
     * Builds a non-cancelable dialog with id and url fields prefilled from the current values; OK
     * rewrites the gsheet_setting children in config.xml.
     */
    protected void createUpdateGsheetDataDialog() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
    	alert.setTitle("Import/Export Details");
    	alert.setMessage("Please Enter Import/Export Details");

    	final Context context = alert.getContext();
    	final LinearLayout layout = new LinearLayout(context);
    	layout.setOrientation(LinearLayout.VERTICAL);

    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	lp.setMargins(20, 20, 20, 20);

    	final EditText idInput = new EditText(context);
    	idInput.setInputType(InputType.TYPE_CLASS_TEXT);
    	idInput.setPadding(20, 20, 20, 20);
    	idInput.setHint("Id");
    	idInput.setLayoutParams(lp);
    	idInput.setText(MarketManagerUtils.gSheetID);
    	layout.addView(idInput);

    	final EditText urlInput = new EditText(context);
    	urlInput.setPadding(20, 20, 20, 20);
    	urlInput.setInputType(InputType.TYPE_CLASS_TEXT);
    	urlInput.setHint("Url");
    	urlInput.setLayoutParams(lp);
    	urlInput.setText(MarketManagerUtils.gSheetUrl);
    	layout.addView(urlInput);
    	alert.setView(layout);
    	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
				try {
                    pendingItemFileName = Environment.getExternalStorageDirectory() + "/MM/config.xml";
					File pendingItem = new File(pendingItemFileName);
		    		Document doc = dBuilder.parse(pendingItem);
		    		
	                // get <gsheet_setting>
	                final NodeList preference = doc.getElementsByTagName(GSHEET_SETTING_TAG);	 
	                final Node pref = preference.item(0);
	    
	                // Remove existing children, last first so the live list stays valid
	                final NodeList sub_items = pref.getChildNodes();
	                for (int i = sub_items.getLength() - 1; i >= 0; i--) {
	                    final Node node = sub_items.item(i);
	                    pref.removeChild(node);
	                }
	 
	                // Add key value to end
	                Element key = doc.createElement("id");
	                String id = idInput.getText().toString();
	                key.appendChild(doc.createTextNode(id));
	                pref.appendChild(key);

	                key = doc.createElement("url");
	                String url = urlInput.getText().toString();
	                key.appendChild(doc.createTextNode(url));
	                pref.appendChild(key);
	 
	                // write the content into xml file
	                TransformerFactory transformerFactory = TransformerFactory.newInstance();
	                Transformer transformer = transformerFactory.newTransformer();
	                DOMSource source = new DOMSource(doc);
	                StreamResult result = new StreamResult(new File(pendingItemFileName));
	                transformer.transform(source, result);
	                
                    Toast.makeText(mContext, "Details updated successfully ", Toast.LENGTH_LONG).show();
                    
                    // The file takes the typed values even when empty, but the in-memory id and
                    // url change only for non-empty input.
                    if(!id.isEmpty()) {
                    	MarketManagerUtils.gSheetID = id;
                    }
                    if(!url.isEmpty()) {
                    	MarketManagerUtils.gSheetUrl = url;
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}      
	        }
    	});

   		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
    	});
   		alert.show();
   }
}
