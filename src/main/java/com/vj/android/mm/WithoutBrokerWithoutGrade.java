/*
 * Records auction entries that have no broker and no grade. A numeric keypad fills the bag count,
 * the rate and, when manual weight entry is on, the kg per bag. Submit then validates these and
 * either inserts a new row into the MM_TABLE SQLite table or, in edit mode, updates the existing
 * row, and may print a receipt. Firm, goods and APMC data are parsed from config.xml on external
 * storage during onCreate, and the user's selections are saved to shared preferences through
 * MarketManagerUtils. Once past the login check, onResume starts a background task that rewrites
 * marketmanager.xml from every table row. Many callbacks share instance fields and static
 * MarketManagerUtils flags, so the setup order in onCreate matters.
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
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

/**
 * Activity that holds the keypad entry state, the parsed config maps and the bundles it passes to
 * other screens. It closes its database before starting most other screens and reopens it in
 * onResume.
 */
public class WithoutBrokerWithoutGrade extends Activity {

    /**
     * Shared preferences file that onResume reads and that every saveStatus call in this class
     * writes, so both sides must use the same name.
     */
    private static final String PREFS_NAME = "MarketManagerPrefsFile";
    /**
     * Single table that holds every transaction row. Insert, update, receipt counting and the XML
     * export all go through it.
     */
    private static final String SHARE_TABLE = "MM_TABLE";
    /**
     * These labels are compared with equalsIgnoreCase against items of the
     * withoutBrokerDisplayData and goodsDisplayChildStringArray resources. They must match that
     * resource text, or the dialogs that use them do nothing.
     */
    private static final String ALL_TRANSACTION = "All Transaction";
    private static final String FIRM_TRANSACTION = "Firm Transaction";
    private static final String LAST_TRANSACTION = "Last Transaction";
    private static final String YESTERDAY_TRANSACTION = "Yesterday's";
    private static final String TODAYS_TRANSACTION = "Today's";
    /**
     * View tags that mark which of the bag-quantity and rate fields currently takes keypad input.
     * The Enter button reads these tags to decide which field to commit.
     */
    private static final String SELECTED = "selected";
    private static final String UNSELECTED = "unselected";
    /**
     * Tag names looked up in config.xml by openConfigXMLFile and createUpdateGsheetDataDialog.
     */
    private static final String APMC_TAG = "apmc";
    private static final String GOODS_TAG = "goods";
    private static final String FIRMS_TAG = "firms";
    private static final String GSHEET_SETTING_TAG = "gsheet_setting";
    private static final String APMC_TIME_TAG = "apmc_time";
    private static final boolean DEBUG = false;
    private static final String TAG = "MM";
    /**
     * Only one blink animation runs at a time, because blinkText ends the previous animator before
     * it creates a new one.
     */
    ObjectAnimator anim;
    String firmName = null;
    KeyEvent e;
    /**
     * Set from the "editmode" extra in onCreate. When true, submit updates an existing row instead
     * of inserting, and back navigation returns to the list through backToActvity.
     */
    boolean isEdit;
    /**
     * Stops a second farmer picker from opening while one is still open. It is set when the picker
     * starts and cleared in onActivityResult for request code 11.
     */
    boolean isWindowOpened;
    private ImageButton btnAuctionRecord;
    private Button farmerButton = null;
    private TextView farmerView = null;
    private String purchaseSettingType;
    private String firmSelectionData;
    private String goodsName;
    private String bagWeight;
    private String firmsname;
    private String goodsNameValue;
    private String currentDate;
    private String recordDate;
    private String times;
    private String guid;
    private String totalReceipt;
    private String manualGoodsWeight;
    /**
     * Holds the config.xml path, so openConfigXMLFile and the sheet-details dialog read and write
     * the same file.
     */
    private String pendingItemFileName = null;
    private String displaySelection;
    private String displayChildSelection;
    /**
     * These bundles are replaced by getNewBundle before each navigation. The locals with the same
     * names in onCreate and backToActvity shadow them.
     */
    private Bundle bundlechildSelection;
    private Bundle bundlepurchaseSettingSelection;
    private Bundle bundlefirmNameSelection;
    private Bundle bundleSelection;
    private Bundle bundleapmcSelection;
    private Bundle bundlereceiptCounter;
    private Bundle bundleGoodsName;
    private Bundle bundleGoodsWeight;
    private Bundle bundleGoodsNameValue;
    private Bundle editMode;
    private DocumentBuilderFactory dbFactory;
    private DocumentBuilder dBuilder;
    /**
     * Current DOM node shared between openConfigXMLFile and getElementDetails. getElementDetails
     * reassigns it while it walks down the tree, so after a call it points at a deeper node, not
     * the one passed in.
     */
    private Element element;
    // Button for the numbers and the clear button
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
    private boolean readyToClear = false;
    private Context mContext = null;
    /**
     * Tap counters for the goods and APMC headers. A dialog opens only on the second consecutive
     * tap on the same header.
     */
    int tapAPMC = 0;
    int tapGoods = 0;
    /**
     * Maps each firm name to its goods names and, in the second map, to their bag weights. The two
     * lists run in parallel by index. LinkedHashMap keeps the firms in config-file order.
     */
    private LinkedHashMap<String, List> mGoodsNameListMap = new LinkedHashMap<String, List>();
    private LinkedHashMap<String, List> mGoodsNameWeightListMap = new LinkedHashMap<String, List>();
    // View elements
    private TextView goodsNameTextView, mSelectedAPMCTitleTV;
    private TextView wtperkgLabel, wtperkgValue;
    private TextView firmsnameTextView;
    private TextView bagQuantityTextView;
    private TextView weightPerBagTextView;
    private TextView bagsWtKg;
    private TextView bagRateTextView;
    /**
     * Field that the digit keys, delete and Enter act on. Tapping the quantity, rate or weight
     * field makes that field current.
     */
    private TextView currentCalcTextView = null;
    private TextView headerText;
    private Button enterButton;
    private Button submit;
    private Button btnAvgRate, btnCheck;
    private ImageButton btnDel = null;
    /**
     * Shared connection. It is closed before the screen navigates away or finishes, and reopened
     * in onResume when it is found closed.
     */
    private SQLiteDatabase database;
    private String bagQuantityValue;
    private String bagRateValue;
    /**
     * Static, so the value outlives this activity instance. It is reset to 1 on a new APMC day,
     * set from the stored counter plus one on insert, and printed on the receipt.
     */
    static private int receiptCounterValue = 1;
    private int bagWeightPerKg;
    private static CharSequence[] purchaseSetting;
    private static CharSequence[] firmNameStringArray;
    private static CharSequence[] displayDataSelection;
    private static CharSequence[] displayChildDataSelection;
    private static CharSequence[] goodsNameStringArray;
    private static CharSequence[] goodsWeightStringArray;
    private static CharSequence[] goodsNameWeightArray;
    /**
     * Reused column set for insert and update. It is filled only inside the submit handler, just
     * before the database call.
     */
    final ContentValues initialValues = new ContentValues();
    private int mGoodsPosition;
    private SQLiteQueryBuilder builder;
    private List<String> firmsNameList;
    private List<String> goodsNameList;
    private List<String> goodsWeightList;
    /**
     * Static working values from the last submit or Enter press. They are shared by every instance
     * of this screen in the process.
     */
    private static double bagQty;
    private static double bagRates;
    private static double auctionTotalAmount;
    private static double totalQuintal;
    private String apmc;
    private String apmc_time;

    private TextView tvPruchaseOrAuction = null;
    private int goodsSelectedId;

    /**
     * Sets up views, config data and keypad, then fills the form either from the edit extras or
     * from the new-entry extras. It shows the firm and goods greeting once per login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auction_without_grade);

        // checkLogout reads mContext, so the context must be set before the logout check.
        mContext = getApplicationContext();
        //Check for logout
        if (checkLogout())
            return;

        // Opened only after the logout check, because a logged-out start finishes before any
        // database work.
        database = MarketManagerUtils.getDB(mContext);

        builder = new SQLiteQueryBuilder();
        builder.setTables(SHARE_TABLE);
        // Order matters here. intialization finds the views and creates dBuilder, which
        // openConfigXMLFile needs to parse. It also runs setTagValue, which sets
        // currentCalcTextView, and initControls attaches its key listener to that field.
        intialization();
        openConfigXMLFile();
        initControls();

        // Every one of these locals refers to the same extras Bundle. The names only show which
        // key each later line reads.
        Bundle bundlechildSelection = getIntent().getExtras();
        Bundle bundlefirmNameSelection = getIntent().getExtras();
        Bundle bundlepurchaseSettingSelection = getIntent().getExtras();
        Bundle bundleGoodsName = getIntent().getExtras();
        Bundle bundleGoodsWeight = getIntent().getExtras();
        Bundle bundleGoodsNameValue = getIntent().getExtras();

        Bundle isEdit = getIntent().getExtras();
        Bundle bundleFromMMGuid = getIntent().getExtras();

        Bundle bundlefromdDDQuantity = getIntent().getExtras();
        Bundle bundlefromdDDRate = getIntent().getExtras();
        Bundle bundlefromDDTime = getIntent().getExtras();
        Bundle bundleSelectedFarmer = getIntent().getExtras();
        Bundle bundlefromDDDate = getIntent().getExtras();
        // getBoolean returns false when "editmode" is absent, so a plain launch is treated as a
        // new entry.
        this.isEdit = isEdit.getBoolean("editmode");
        final Bundle manualGoodsWeightSetting = getIntent().getExtras();


        // Edit mode reads the "fromdDD…" keys describing the record being edited, including its
        // date, time and Guid, which the update uses to find the row.
        if (this.isEdit) {
            purchaseSettingType = bundlechildSelection.getString("fromdDDPurchaseType");
            firmSelectionData = bundlefirmNameSelection.getString("fromdDDFirmName");
            goodsName = bundleGoodsName.getString("fromdDDGoodsName");
            guid = bundleFromMMGuid.getString("fromMMGuid");
            goodsNameValue = bundleGoodsNameValue.getString("fromdDDGoodName");
            bagQuantityValue = bundlefromdDDQuantity.getString("fromdDDQuantity");
            bagRateValue = bundlefromdDDRate.getString("fromdDDRate");
            bagWeight = bundlefromdDDQuantity.getString("fromdDDBagWeight");
            times = bundlefromDDTime.getString("fromDDTime");
            recordDate = bundlefromDDDate.getString("fromDDDate");
            MarketManagerUtils.selectedFarmer = bundleSelectedFarmer.getString("fromMMSelectedFarmer");
            // Normalised to an empty string so the equals("") check in submit works when the
            // edited record had no farmer.
            if (MarketManagerUtils.selectedFarmer == null)
                MarketManagerUtils.selectedFarmer = "";

            bagQuantityTextView.setText(bagQuantityValue);
            bagRateTextView.setText(bagRateValue);
            // Both fields start unselected in edit mode, which overrides the quantity selection
            // made by setTagValue. Enter then does nothing until the user taps a field.
            bagQuantityTextView.setTag(UNSELECTED);
            bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
            bagRateTextView.setTag(UNSELECTED);
            bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
            farmerView.setText(MarketManagerUtils.selectedFarmer);
            manualGoodsWeight = manualGoodsWeightSetting.getString("manualGoodsWeight");

        } else {
            // A new entry starts with no farmer, so the farmer check in submit forces a choice
            // when farmer settings are on.
            MarketManagerUtils.selectedFarmer = "";

            purchaseSettingType = bundlechildSelection.getString("fromMMPurchaseSetting");
            firmSelectionData = bundlefirmNameSelection.getString("fromMMFirmName");
            goodsName = bundleGoodsName.getString("fromMMGoodsName");
            bagWeight = bundleGoodsWeight.getString("fromMMGoodsWeight");
            goodsNameValue = bundleGoodsNameValue.getString("fromMMGoodsNameValue");

        }
        // Counts the stored receipts for this type, firm and goods, and shows the count in the
        // header, for example "Goods - Rice (R : 12)".
        totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName);
        goodsNameTextView.setText("Goods - " + goodsNameValue + " (R : " + totalReceipt + ")");


        // In manual weight mode the kg-per-bag field becomes editable. It is prefilled from the
        // saved weight preference for a new entry, or from the record's weight when editing.
        // Otherwise the fixed weight is only displayed, for example bagWeight "50" gives " x50
        // Wt/kg".
        if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
            weightPerBagTextView.setText(" x ");
            wtperkgValue.setVisibility(View.VISIBLE);
            wtperkgLabel.setVisibility(View.VISIBLE);
            if (!this.isEdit) {
                wtperkgValue.setText(String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext)));
            } else {
                wtperkgValue.setText(manualGoodsWeight);
            }
        } else {
            weightPerBagTextView.setText(" x" + bagWeight + " Wt/kg");
        }
        firmsnameTextView.setText(firmSelectionData);


        purchaseSetting = MarketManagerUtils.getPurchaseSettings(getResources(), getApplicationContext());

        displayDataSelection = getResources().getStringArray(R.array.withoutBrokerDisplayData);
        displayChildDataSelection = getResources().getStringArray(R.array.goodsDisplayChildStringArray);

        if (firmsname != null) {
            goodsNameStringArray = (CharSequence[]) mGoodsNameListMap.get(firmsname).toArray(new String[mGoodsNameListMap.get(firmsname).size()]);
            goodsWeightStringArray = (CharSequence[]) mGoodsNameWeightListMap.get(firmsname).toArray(new String[mGoodsNameWeightListMap.get(firmsname).size()]);

        }
        // Firm names parsed from config.xml. createFirmDialog chooses between its picker,
        // auto-select and doing nothing based on this array's length.
        firmNameStringArray = firmsNameList.toArray(new String[firmsNameList.size()]);

        // The greeting appears once until welcomeMsgShown is cleared by logout or by changing the
        // purchase setting. Posting to the decor view lets the dialog show after the window is
        // attached.
        if (!MarketManagerUtils.welcomeMsgShown && firmSelectionData != null) {
            getWindow().getDecorView().post(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WithoutBrokerWithoutGrade.this);
                    builder.setTitle("Current Firm & Goods");
                    String msg = getWelcomeMessage();
                    // The Html.fromHtml overload that takes a flag exists only from API 24, so
                    // older devices use the one-argument form.
                    if (Build.VERSION.SDK_INT >= 24) {
                        builder.setMessage(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        builder.setMessage(Html.fromHtml(msg));
                    }
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    // "Change" starts the firm-then-goods selection chain in createFirmDialog.
                    builder.setNegativeButton("Change", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createFirmDialog();
                        }
                    });
                    AlertDialog alertdialog = builder.create();
                    alertdialog.show();
                    alertdialog.setCanceledOnTouchOutside(true);
                    MarketManagerUtils.welcomeMsgShown = true;
                }
            });
        }

    }

    /**
     * Builds two dark-red HTML paragraphs, "Firm: …" and "Goods: …", from the current selections
     * for the greeting dialog.
     */
    private String getWelcomeMessage() {
        String msg = "<p style=\"color:#8b0000;\">" + "Firm: " + firmSelectionData + "</p>";
        msg = msg + "<p style=\"color:#8b0000;\">" + "Goods: " + goodsName + "</p>";
        return msg;
    }

    //update header message

    private void updateHeader() {
        String firmQuantityHeader = "";
        if (firmSelectionData != null && goodsName != null) {
            GetAvgRateHeaderForWithoutGrade rateHeaderForWithoutGrade = new GetAvgRateHeaderForWithoutGrade(mContext,
                    "Auction w/o Broker w/o Grade", firmSelectionData, goodsName);
            firmQuantityHeader = rateHeaderForWithoutGrade.getAverageAndQuintalData();
        } else {
            firmQuantityHeader = "Avg Rate: 0.0 Q: 0.0";
        }
        headerText.setText(firmQuantityHeader);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.marketmenu_without_broker, menu);
        // IsOwner is compared as the string "false", so the history item stays visible for any
        // other value.
        if (MarketManagerUtils.IsOwner.equals("false")) {
            menu.findItem(R.id.HistoryRecords).setVisible(false);
        }
        return true;
    }

    /**
     * Marks the screen as auction mode with a red "A" on a light red background.
     */
    private void setPurchaseOrAuctionText() {
        tvPruchaseOrAuction.setText("A");
        tvPruchaseOrAuction.setTextColor(Color.RED);
        tvPruchaseOrAuction.setBackgroundColor(Color.rgb(255, 204, 204)); //light red
    }

    /**
     * Animates the badge background from 0 (transparent) through the given colour to white over
     * 1500 ms, reversing forever. ArgbEvaluator is needed because ofInt alone would interpolate
     * the packed colour integers numerically.
     */
    private void blinkText(Integer imageColor) {
        if (anim != null) {
            anim.end();
        }
        anim = ObjectAnimator.ofInt(tvPruchaseOrAuction, "backgroundColor", 0, imageColor, Color.WHITE);
        anim.setDuration(1500);
        anim.setEvaluator(new ArgbEvaluator());
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.start();

    }


    /**
     * Every item returns true, including ids not listed. Logout clears the login and greeting
     * flags, then finishAffinity closes this task's activities.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {

            case R.id.MMRecords:
                intent = new Intent(mContext, MMRecordsActivity.class);
                startActivity(intent);
                break;

            case R.id.apmctime:
                createApmcTimeDialog();
                break;

            case R.id.logout:
                MarketManagerUtils.isLoggedIn = false;
                MarketManagerUtils.welcomeMsgShown = false;
                finishAffinity();
                break;

            case R.id.marketsetting:
                createFirmDialog();
                break;

            case R.id.purchasesetting:
                createPurchaseSettingDialog();
                break;

            case R.id.HistoryRecords:
                intent = new Intent(mContext, HistoryRecordsActivity.class);
                startActivity(intent);
                break;

            case R.id.check:
                displayDataDialog();
                break;

            case R.id.result:
                createResultDialog();
                break;


        }
        return true;
    }

    /**
     * Finds the header, input and button views, wires the double-tap headers, creates the XML
     * DocumentBuilder and the empty config lists, then wires the remaining buttons.
     */
    private void intialization() {
        goodsNameTextView = (TextView) findViewById(R.id.goodsHeader);
        wtperkgLabel = (TextView) findViewById(R.id.wtperkgLabel);
        wtperkgValue = (TextView) findViewById(R.id.wtperkgValue);
        // The first tap highlights the goods header and the second consecutive tap opens the firm
        // dialog. A tap on the APMC header resets this counter, so "goods, goods" opens the dialog
        // but "goods, APMC, goods" does not.
        goodsNameTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapAPMC = 0;
                mSelectedAPMCTitleTV.setBackground(getResources().getDrawable(R.drawable.header));
                if (tapGoods == 1) {
                    createFirmDialog();
                    tapGoods = 0;
                    goodsNameTextView.setBackground(getResources().getDrawable(R.drawable.header));
                } else {
                    goodsNameTextView.setBackground(getResources().getDrawable(R.drawable.headerselection));
                    tapGoods++;
                }
            }
        });

        mSelectedAPMCTitleTV = (TextView) findViewById(R.id.apmcSelect);
        mSelectedAPMCTitleTV.setVisibility(View.VISIBLE);
        // Mirrors the goods header: the second consecutive tap here opens the purchase-setting
        // dialog and resets the goods counter.
        mSelectedAPMCTitleTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapGoods = 0;
                goodsNameTextView.setBackground(getResources().getDrawable(R.drawable.header));
                if (tapAPMC == 1) {
                    createPurchaseSettingDialog();
                    tapAPMC = 0;
                    mSelectedAPMCTitleTV.setBackground(getResources().getDrawable(R.drawable.header));
                } else {
                    mSelectedAPMCTitleTV.setBackground(getResources().getDrawable(R.drawable.headerselection));
                    tapAPMC++;
                }
            }
        });

        firmsnameTextView = (TextView) findViewById(R.id.brokerName);
        bagQuantityTextView = (TextView) findViewById(R.id.bag_qty);
        weightPerBagTextView = (TextView) findViewById(R.id.bagweight);
        bagRateTextView = (TextView) findViewById(R.id.editBagRate);
        enterButton = (Button) findViewById(R.id.btnenterId);
        submit = (Button) findViewById(R.id.submitbtn);

        headerText = (TextView) findViewById(R.id.headerText);

        // Must come after both input views are found, because it tags and colours them and sets
        // currentCalcTextView.
        setTagValue();

        // If the parser cannot be configured, dBuilder stays null and the parse in
        // openConfigXMLFile throws. That call catches the exception and shows its toast.
        dbFactory = DocumentBuilderFactory.newInstance();
        try {
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {

            e.printStackTrace();
        }
        // These lists must exist before openConfigXMLFile, because getElementDetails appends to
        // them while parsing.
        goodsNameList = new ArrayList();
        goodsWeightList = new ArrayList();
        firmsNameList = new ArrayList();

        farmerButton = (Button) findViewById(R.id.farmerbtn);
        farmerView = (TextView) findViewById(R.id.farmer);
        // The farmer button and label exist in the layout either way. They are only shown when the
        // farmer setting is applied.
        if (MarketManagerUtils.isFarmerSettingsApplied) {
            farmerButton.setVisibility(View.VISIBLE);
            farmerView.setVisibility(View.VISIBLE);
        } else {
            farmerButton.setVisibility(View.GONE);
            farmerView.setVisibility(View.GONE);
        }

        btnAvgRate = findViewById(R.id.btnAvgRate);
        btnCheck = findViewById(R.id.btnCheck);
        btnAuctionRecord = findViewById(R.id.btnAuctionRecord);
        tvPruchaseOrAuction = findViewById(R.id.tvPruchaseOrAuction);
        // Tapping the "A" badge opens today's result screen directly.
        tvPruchaseOrAuction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayChildSelection = TODAYS_TRANSACTION;
                displayTodaysResult();
            }
        });

        btn_OnClickListner();
    }

    /**
     * Returns the form to its starting state: quantity selected and highlighted, rate plain, and
     * keypad input going to quantity.
     */
    private void setTagValue() {
        bagQuantityTextView.setTag(SELECTED);
        bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
        bagRateTextView.setTag(UNSELECTED);
        bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
        currentCalcTextView = bagQuantityTextView;
    }

    @Override
    public void onBackPressed() {
        // Closed before leaving. In edit mode backToActvity starts the list screen without
        // finishing this one, so onResume reopens the database if the user comes back.
        if (database.isOpen()) {
            database.close();
        }

        if (isEdit) {
            backToActvity();
        } else {
            finish();
        }
    }

    /**
     * Runs on every return to the screen. It reopens the database, starts the XML export, reloads
     * the saved selections, resets the daily counter and refreshes the headers.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (checkLogout())
            return;
        if (!database.isOpen()) {
            database = MarketManagerUtils.getDB(mContext);
        }
        // The export task opens its own connection, so it does not depend on this screen's
        // database staying open.
        new GenerateXMLTask().execute();
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        // Each read uses the current field value as its default, so a missing preference key
        // leaves the field unchanged.
        currentDate = settings.getString("currentDate", currentDate);
        mGoodsPosition = settings.getInt("mGoodsPosition", mGoodsPosition);
        firmsname = settings.getString("firmsname", firmsname);
        goodsName = settings.getString("goodsName", goodsName);

        String mAPMCCurrentDate = MarketManagerUtils.getAPMCCurrentDate();
        // If the saved date differs from today's APMC date, the receipt counter restarts at 1. A
        // null saved date, meaning none was ever stored, leaves the counter as it is.
        if (currentDate != null && !currentDate.equalsIgnoreCase(mAPMCCurrentDate)) {
            //this is a new day so start the counter over again
            receiptCounterValue = 1;
        }
        // goodsName may just have been replaced by the saved preference, so the header reflects
        // the stored goods label.
        updateHeader();
        mSelectedAPMCTitleTV.setText("APMC - " + apmc);
        setPurchaseOrAuctionText();

    }

    /**
     * Wires the shortcut buttons, the Enter and field-selection logic, the farmer picker and the
     * submit handler that validates and stores an entry.
     */
    private void btn_OnClickListner() {

        btnAvgRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(mContext, AvgRateActivity.class);
                startActivity(intent);

            }
        });

        btnAuctionRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(mContext, MMRecordsActivity.class);
                startActivity(intent);

            }
        });

        // Selects firm transactions for today. displayTodaysFirmTransactions acts only when the
        // child selection is "Today's", so both values must be set first.
        btnCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySelection = FIRM_TRANSACTION;
                displayChildSelection = TODAYS_TRANSACTION;
                displayTodaysFirmTransactions();
            }
        });

        // Enter moves through the fields. On quantity it commits the value and moves focus to
        // rate, except in edit mode, where rate is not auto-selected. On rate it commits the value
        // and leaves both fields unselected.
        enterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (bagQuantityTextView.getTag().equals(SELECTED)) {
                    bagQuantityTextView.setText("" + currentCalcTextView.getText());
                    // Keypad input is digits only, so the text parses, for example "12" gives
                    // 12.0.
                    bagQty = Double.parseDouble(bagQuantityTextView.getText().toString());
                    bagQuantityTextView.setTag(UNSELECTED);
                    bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
                    if (!isEdit) {
                        bagRateTextView.setTag(SELECTED);
                        bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
                    }
                    currentCalcTextView = bagRateTextView;

                } else if (bagRateTextView.getTag().equals(SELECTED)) {
                    bagRateTextView.setText("" + currentCalcTextView.getText());
                    // The rate is parsed as an int because the keypad gives at most four digits,
                    // then widened into the double field. For example "2450" gives 2450.0.
                    bagRates = Integer.parseInt(bagRateTextView.getText().toString());
                    bagRateTextView.setTag(UNSELECTED);
                    bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
                    bagQuantityTextView.setTag(UNSELECTED);
                    bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
                }

            }

        });

        // Tapping quantity resets it to "0", so the next digit replaces the old value instead of
        // appending to it.
        bagQuantityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCalcTextView = bagQuantityTextView;
                bagQuantityTextView.setTag(SELECTED);
                bagQuantityTextView.setText("0");
                bagRateTextView.setTag(UNSELECTED);
                bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
                bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);


            }
        });

        // Same as the quantity field: tapping rate clears it to "0" and routes keypad input to it.
        bagRateTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentCalcTextView = bagRateTextView;
                bagQuantityTextView.setTag(UNSELECTED);
                bagRateTextView.setTag(SELECTED);
                bagRateTextView.setText("0");
                bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
                bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
            }
        });

        // The weight field only takes keypad focus in manual weight mode. Otherwise it has no
        // click handler.
        if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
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
                }
            });
        }

        // Request code 11 is matched in onActivityResult. For a new entry the previous farmer is
        // cleared before the picker opens, and the picker leaves its choice in
        // MarketManagerUtils.selectedFarmer.
        farmerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Validates in a fixed order: farmer, rate, bag count, rate length, then kg range. The
        // first failure shows a dialog and stops. Only if all pass does it insert or update, then
        // optionally print.
        submit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The APMC date is saved before validation, so even a rejected submit updates the
                // stored date that onResume compares against.
                currentDate = MarketManagerUtils.getAPMCCurrentDate();
                MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.DATE, currentDate);

                bagRates = Double.parseDouble(bagRateTextView.getText().toString());
                bagQty = Double.parseDouble(bagQuantityTextView.getText().toString());

                // In manual mode both the integer and the string weight come from the editable
                // field. Otherwise the weight fixed by the goods selection is used.
                if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
                    bagWeightPerKg = Integer.parseInt(wtperkgValue.getText().toString());
                    bagWeight = wtperkgValue.getText().toString();
                } else {
                    bagWeightPerKg = Integer.parseInt(bagWeight.toString());
                }

                // Counts characters in the rate text. "950" passes the three-digit check and "95"
                // does not.
                int bagRateTextLength = bagRateTextView.length();

                AlertDialog.Builder builder = new AlertDialog.Builder(WithoutBrokerWithoutGrade.this);
                // A farmer is required only when farmer settings are on and none is chosen yet.
                if (MarketManagerUtils.isFarmerSettingsApplied && MarketManagerUtils.selectedFarmer.equals("")) {
                    builder.setTitle("Please select farmer");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else if (bagRates == 0) {
                    builder.setTitle("Please enter valid rate");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else if (bagQty == 0) {
                    builder.setTitle("Please enter valid no of bag");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else if (bagRateTextLength < 3) {
                    builder.setTitle("Rate should be at least 3 digits");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    bagRateTextView.setTag(SELECTED);
                    bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
                    bagQuantityTextView.setTag(UNSELECTED);
                    bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
                    bagRateTextView.setText("0");
                    currentCalcTextView = bagRateTextView;
                } else if (MarketManagerUtils.ManualGoodsWeightEntrySettings &&
                        ((bagWeightPerKg < MarketManagerUtils.MinManualGoodsWeight) || (bagWeightPerKg > MarketManagerUtils.MaxManualGoodsWeight))) {
                    builder.setTitle("kg/bag should be greater than " + MarketManagerUtils.MinManualGoodsWeight + " and less than " + MarketManagerUtils.MaxManualGoodsWeight + ".");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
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
                    // Converts kg to quintals. For example 50 kg per bag × 12 bags = 600 kg, and
                    // 600 / 100 gives 6.0. bagQty is a double, so the division is not truncated.
                    totalQuintal = (bagWeightPerKg * bagQty) / 100;


                    // The total is static, so it keeps adding quintals across submits for as long
                    // as the process lives.
                    auctionTotalAmount =  auctionTotalAmount + totalQuintal;

                    if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
                        //example rice - 80 kg/bag
                        goodsName = goodsNameValue + " - " + bagWeightPerKg + " kg/bag";
                        MarketManagerUtils.setGoodsWeightPreference(mContext, bagWeightPerKg);
                    }

                    // Edit path: updates the matching row, prints if a printer is present, closes
                    // the database and goes back to the list.
                    if (isEdit) {

                        if (!MarketManagerUtils.isFarmerSettingsApplied) {
                            MarketManagerUtils.selectedFarmer = "";
                        }

                        // Only the quantity, rate, weight, total and farmer columns are rewritten.
                        // Synced is set to NULL on the updated row.
                        initialValues.put("BagQuantity", bagQty);
                        initialValues.put("Rate", bagRates);
                        initialValues.put("Weight", bagWeightPerKg);
                        initialValues.put("Total", totalQuintal);
                        initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
                        if (MarketManagerUtils.isFarmerSettingsApplied) {
                            initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
                        }
                        String todayDate = MarketManagerUtils.getAPMCCurrentDate();
                        // By default the row is found by firm, type, date, goods and time of the
                        // edited record. In manual mode the Goods value itself changes, so the row
                        // is matched by Guid instead and the new Goods name is written.
                        String whereClause = "Firm = ? AND TransactionType = ? AND Date = ? AND Goods = ? AND Time = ? ";
                        String whereArgs[] = new String[]{firmSelectionData, purchaseSettingType, recordDate, goodsName, times};
                        initialValues.putNull("Synced");
                        if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
                            initialValues.put("Goods", goodsName);
                            whereClause = "Guid = ?";
                            whereArgs = new String[]{guid};
                        }
                        database.update(SHARE_TABLE, initialValues, whereClause, whereArgs);

                        if (MarketManagerUtils.PrinterAvailable) {
                            // The receipt number printed for an edit comes from the stored row,
                            // not from the next counter value.
                            receiptCounterValue = MarketManagerUtils.storedReceipt(database, SHARE_TABLE, whereClause, whereArgs, receiptCounterValue);

                            printReceipt(1, totalQuintal, bagRateTextView.getText().toString(), bagQuantityTextView.getText().toString());
                        }

                        Toast.makeText(getApplicationContext(), "Record updated Successfully", Toast.LENGTH_LONG).show();

                        // Closed here because backToActvity leaves for another screen.
                        database.close();

                        backToActvity();

                    } else {
                        // The next receipt number is the stored counter plus one, for example 7
                        // becomes 8. The lookup uses firmsname from the saved preferences, while
                        // the row itself stores firmSelectionData.
                        receiptCounterValue = Integer.parseInt(MarketManagerUtils.CurrentreceiptCounterValue(purchaseSettingType, SHARE_TABLE, database, firmsname, goodsName).toString());
                        receiptCounterValue = receiptCounterValue + 1;
                        String todayDate = MarketManagerUtils.getAPMCCurrentDate();
                        String currentTime = MarketManagerUtils.getCurrentTime();
                        initialValues.put("Firm", firmSelectionData);
                        initialValues.put("BagQuantity", bagQty);
                        initialValues.put("Rate", bagRates);
                        initialValues.put("Weight", bagWeightPerKg);
                        initialValues.put("Total", totalQuintal);
                        initialValues.put("TransactionType", purchaseSettingType);
                        initialValues.put("Receipt", receiptCounterValue);
                        initialValues.put("Date", todayDate);
                        initialValues.put("Goods", goodsName);
                        initialValues.put("Time", currentTime);
                        if (MarketManagerUtils.isFarmerSettingsApplied) {
                            initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
                            initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
                        }
                        // Every inserted row gets a new GUID, which the manual-weight edit path
                        // later uses to find the row.
                        initialValues.put("Guid", MarketManagerUtils.getGUID());


                        //Firm id and Goods Id added in Database
                        initialValues.put("FirmId", MarketManagerUtils.mFirmNameIdListMap.get(firmSelectionData));
                        // In manual mode the goods name includes the weight, so its id comes from
                        // getNewGoodsId. Otherwise it is looked up in the nested firm → goods → id
                        // map.
                        if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {

                            String goodsId = MarketManagerUtils.getNewGoodsId(firmSelectionData, goodsName);
                            initialValues.put("GoodsId", goodsId);
                        } else {
                            initialValues.put("GoodsId", MarketManagerUtils.mFirmGoodsNameIdListMap.get(firmSelectionData).get(goodsName));
                        }
                        // The insert result is not checked, so the success toast appears
                        // regardless of the outcome.
                        database.insert(SHARE_TABLE, null, initialValues);

                        if (MarketManagerUtils.PrinterAvailable) {

                            printReceipt(1, totalQuintal, bagRateTextView.getText().toString(), bagQuantityTextView.getText().toString());

                        }

                        Toast.makeText(getApplicationContext(), "Record inserted Successfully", Toast.LENGTH_LONG).show();

                        // Persists the counter just used so it can be reloaded.
                        MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.COUNTER, "" + receiptCounterValue);
                        // The form is reset and the receipt count refreshed before the activity
                        // finishes.
                        bagQuantityTextView.setText("0");
                        bagRateTextView.setText("0");
                        totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName);
                        goodsNameTextView.setText("Goods - " + goodsNameValue + " (R : " + totalReceipt + ")");
                        setTagValue();

                        finish();

                    }

                }

            }

        });

    }


    /**
     * Prints one entry's receipt on a separate thread because the printer calls run synchronously.
     * Toasts are sent back through runOnUiThread. A fontsStyle of 0 selects the default font, and
     * any other value selects a custom font file from external storage.
     */
    private void printReceipt(int fontsStyle, final double totalQ, final String bagRateValue, final String bagQuantityValue) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                Printer printer = DriverManager.getInstance().getPrinter();

                // -1403: printer is out of paper
                if (printer.getPrinterStatus() == -1403) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, R.string.printer_out_of_paper, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // One format object is changed between lines. Each append uses the settings in
                    // effect at that moment, so size, style and alignment must be set before the
                    // line they apply to.
                    PrnStrFormat format = new PrnStrFormat();
                    format.setTextSize(30);
                    format.setAli(Layout.Alignment.ALIGN_CENTER);
                    format.setStyle(PrnTextStyle.BOLD);

                    if (fontsStyle == 0) {
                        format.setFont(PrnTextFont.DEFAULT);
                    } else {
                        format.setFont(PrnTextFont.CUSTOM);
                        format.setPath(Environment.getExternalStorageDirectory() + "/fonts" + "/fangzhengyouyuan.ttf");
                    }
                    printer.setPrintAppendString("AUCTION RECEIPT", format);
                    format.setTextSize(30);
                    format.setStyle(PrnTextStyle.NORMAL);

                    format.setAli(Layout.Alignment.ALIGN_NORMAL);


                    // The printed date and time are taken when printing, not from the stored
                    // record.
                    String date = MarketManagerUtils.getCurrentDate("dd/MM/yyyy");
                    String currentTime = MarketManagerUtils.getCurrentTime("hh:mm aaa");
                    printer.setPrintAppendString("RCPT NO.: " + receiptCounterValue + " (" + MarketManagerUtils.MobileUserName + ")", format);
                    printer.setPrintAppendString(date + " " + currentTime, format);
                    printer.setPrintAppendString(" ", format);
                    format.setTextSize(25);
                    format.setStyle(PrnTextStyle.BOLD);
                    format.setAli(Layout.Alignment.ALIGN_NORMAL);
                    printer.setPrintAppendString("PURCHASER: " + firmSelectionData, format);
                    printer.setPrintAppendString("GOODS: " + goodsName, format);
                    printer.setPrintAppendString(" ", format);
                    format.setTextSize(25);
                    format.setStyle(PrnTextStyle.BOLD_ITALIC);
                    printer.setPrintAppendString("AUCTION DETAILS", format);
                    format.setTextSize(20);
                    format.setStyle(PrnTextStyle.BOLD);
                    printer.setPrintAppendString("---------------------------", format);

                    TableLayout tableLayout = findViewById(R.id.tableEntryDetails);

                    format.setAli(Layout.Alignment.ALIGN_NORMAL);
                    format.setStyle(PrnTextStyle.NORMAL);
                    format.setTextSize(20);
                    format.setLetterSpacing(0.0f);
                    format.setStyle(PrnTextStyle.BOLD);
                    // Builds the column header. rightPad("| Bags", 6) is already six characters,
                    // appending "|≈Q" gives nine, which pad-to-8 leaves as is, then "| Rate" is
                    // padded to eight and closed with "|".
                    String pric = (StringUtils.rightPad(StringUtils.rightPad("| Bags", 6, " ") + "|≈Q", 8, " ") + StringUtils.rightPad("| Rate", 8, " ") + "|");
                    printer.setPrintAppendString(pric, format);


                    //get total amount and header
                    printer.setPrintAppendString("------------------------", format);

                    // The pattern has no fraction part, so formatted values show no decimals.
                    DecimalFormat decimalFormat = new DecimalFormat("##,##,###");
                    // An edited rate comes from the DOUBLE column and may read "2450.0".
                    String formattedRate = decimalFormat.format((int) Double.parseDouble(bagRateValue));
                    // The rate is truncated to an int before multiplying. For example "2450.0"
                    // gives 2450, and 2450 × 6.0 = 14700 before formatting.
                    String totalAmount = decimalFormat.format((int) Double.parseDouble(bagRateValue) * totalQ);
                    // Row cells mirror the header: bag count, approximate quintals and rupee rate,
                    // each padded to the same width, for example "|12" padded to six characters,
                    // then "|≈6.0" padded to eight.
                    String row = StringUtils.rightPad("|" + bagQuantityValue, 6, " ")
                            + StringUtils.rightPad("|≈" + totalQ, 8, " ") + StringUtils.rightPad("|₹" + formattedRate, 8, " ") + "|";
                    printer.setPrintAppendString(row, format);


                    format.setStyle(PrnTextStyle.BOLD);
                    format.setTextSize(20);
                    printer.setPrintAppendString("------------------------", format);
                    printer.setPrintAppendString("TOTAL AMOUNT: " + "≈₹" + totalAmount + "/-", format);
                    printer.setPrintAppendString("------------------------", format);


                    printer.setPrintAppendString(" ", format);


                    format.setStyle(PrnTextStyle.BOLD_ITALIC);

                    format.setTextSize(25);

                    printer.setPrintAppendString("SIGNATURE ", format);
                    printer.setPrintAppendString(" ", format);
                    printer.setPrintAppendString(" -----------------------", format);
                    format.setAli(Layout.Alignment.ALIGN_CENTER);
                    format.setTextSize(20);
                    format.setStyle(PrnTextStyle.BOLD_ITALIC);
                    printer.setPrintAppendString("MarketManager, Example Tech", format);

                    printer.setPrintAppendString(" ", format);
                    printer.setPrintAppendString(" ", format);
                    printer.setPrintAppendString(" ", format);
                    printer.setPrintAppendString(" ", format);


                    // Nothing is printed until this call sends the appended lines. Its return
                    // value is checked for the same out-of-paper code as the status check above.
                    int ret = printer.setPrintStart();

                    if (ret == -1403) {
                        runOnUiThread(new Runnable() {
                            @Override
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
     * Request 11 is the farmer picker. resultCode is not checked, so the label shows whatever
     * farmer the picker left in MarketManagerUtils, and the picker guard is released.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            farmerView.setText(MarketManagerUtils.selectedFarmer);
            isWindowOpened = false;
        }
    }

    /**
     * Rebuilds the list-screen intent from the transaction intent that the display methods saved.
     * Every local here is the same extras Bundle. Nothing happens if no intent was saved, and this
     * activity is not finished.
     */
    protected void backToActvity() {
        Intent intent1 = MarketManagerUtils.getTransactionIntent();
        if (intent1 != null) {
            Intent intent;
            intent = new Intent(mContext, DisplayDataCheckOption.class);

            Bundle bundlechildSelection = intent1.getExtras();
            Bundle bundleSelection = intent1.getExtras();
            Bundle bundlepurchaseSettingSelection = intent1.getExtras();
            Bundle bundlefirmNameSelection = intent1.getExtras();
            Bundle bundleapmcSelection = intent1.getExtras();
            Bundle bundlereceiptCounter = intent1.getExtras();
            Bundle bundleGoodsName = intent1.getExtras();
            Bundle bundleGoodsWeight = intent1.getExtras();
            Bundle bundleGoodsNameValue = intent1.getExtras();
            intent.putExtras(bundlechildSelection);
            intent.putExtras(bundleSelection);
            intent.putExtras(bundlepurchaseSettingSelection);
            intent.putExtras(bundlefirmNameSelection);
            intent.putExtras(bundlereceiptCounter);
            intent.putExtras(bundleGoodsName);
            intent.putExtras(bundleGoodsWeight);
            intent.putExtras(bundleGoodsNameValue);
            intent.putExtras(bundleapmcSelection);

            startActivity(intent);
        }
    }

    /**
     * Finds the keypad buttons and routes every digit, the delete button and hardware number keys
     * through handleNumber or currentCalcTextView.
     */
    private void initControls() {
        // Init Button components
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

        // Set Delete Button click
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete drops the last character, and an emptied field shows "0". For example
                // "125" becomes "12", and "5" becomes "0". The cast assumes the view holds a
                // String.
                String textString = (String) currentCalcTextView.getText();
                String shortstring = textString.substring(0, textString.length() - 1);
                if (shortstring.isEmpty()) {
                    shortstring = "0";
                }
                currentCalcTextView.setText(shortstring);
            }
        });

        // Set all the Numbers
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

        // The listener is attached only to the field that is current at this point, which is bag
        // quantity after setTagValue. It returns true for every key except D-pad down, so those
        // other keys are consumed.
        currentCalcTextView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int pressedKey = event.getKeyCode();
                    switch (pressedKey) {

                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            return false;
                        case KeyEvent.KEYCODE_0:
                            // Handle Key-0 pressed
                            handleNumber(0);
                            break;
                        case KeyEvent.KEYCODE_1:
                            // Handle Key-1 pressed
                            handleNumber(1);
                            break;
                        case KeyEvent.KEYCODE_2:
                            // Handle Key-2 pressed
                            handleNumber(2);
                            break;
                        case KeyEvent.KEYCODE_3:
                            // Handle Key-3 pressed
                            handleNumber(3);
                            break;
                        case KeyEvent.KEYCODE_4:
                            // Handle Key-4 pressed
                            handleNumber(4);
                            break;
                        case KeyEvent.KEYCODE_5:
                            // Handle Key-5 pressed
                            handleNumber(5);
                            break;
                        case KeyEvent.KEYCODE_6:
                            // Handle Key-6 pressed
                            handleNumber(6);
                            break;
                        case KeyEvent.KEYCODE_7:
                            // Handle Key-7 pressed
                            handleNumber(7);
                            break;
                        case KeyEvent.KEYCODE_8:
                            // Handle Key-8 pressed
                            handleNumber(8);
                            break;
                        case KeyEvent.KEYCODE_9:
                            // Handle Key-9 pressed
                            handleNumber(9);
                            break;
                        default:
                    }
                }
                return true;
            }
        });

    }

    /**
     * Handle the numberpad input in an integrated way
     *
     * @param number : the number that was pressed by the user
     */
    private void handleNumber(int number) {
        // Get current number
        String currentNumber = currentCalcTextView.getText().toString();

        // If something was calculated already, clear everything first before continuing
        if (readyToClear) {
            // readyToClear makes the next digit start a new number.
            readyToClear = false;
            currentNumber = "";
        } else {
            // Get rid of leading zero or not allow large number in quantity and rate
            if (currentNumber.equals("0") || (currentCalcTextView.equals(bagQuantityTextView) && currentNumber.length() == 3) || (currentCalcTextView.equals(bagRateTextView) && currentNumber.length() == 4) || (MarketManagerUtils.ManualGoodsWeightEntrySettings && currentCalcTextView.equals(wtperkgValue) && currentNumber.length() == 3)) {
                // A digit replaces the whole value when the field shows "0" or is already at its
                // limit: 3 digits for quantity, 4 for rate, 3 for manual weight. For example
                // quantity "125" plus 4 gives "4", and rate "2450" plus 1 gives "1".
                currentNumber = "";
            }
        }

        // add the number to the current number
        currentNumber = currentNumber + Integer.toString(number);

        // Set result in the textbox
        currentCalcTextView.setText(currentNumber);

    }

    /**
     * Shows the goods of the chosen firm and applies the pick to the firm, goods, weight and
     * header state. It does nothing if no firm is chosen or the firm has no goods list. The
     * fixed-weight branch lists "name - weight kg/bag" items, and the manual branch lists distinct
     * names.
     */
    protected void createGoodsDialog() {
        if (firmsname != null && mGoodsNameListMap.get(firmsname) != null) {
            if (!MarketManagerUtils.ManualGoodsWeightEntrySettings) {
                final int goodsLength = mGoodsNameListMap.get(firmsname).size();

                goodsNameWeightArray = new CharSequence[goodsLength];

                for (int i = 0; i < goodsNameWeightArray.length; i++) {
                    // Combines the parallel lists at each index, for example "Rice" and "50" give
                    // "Rice - 50 kg/bag".
                    goodsNameWeightArray[i] = mGoodsNameListMap.get(firmsname).get(i) + " - " + mGoodsNameWeightListMap.get(firmsname).get(i) + " kg/bag";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
                builder.setTitle("Goods");

                builder.setSingleChoiceItems(goodsNameWeightArray, -1, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        for (int i = 0; i < goodsLength; i++) {
                            // goodsName becomes the full label, weight included, so records and
                            // receipt counts are keyed by that text.
                            goodsName = goodsNameWeightArray[item].toString();
                        }
                        dialog.cancel();

                        goodsSelectedId = item;
                        // Name and weight are taken from the same index of the two parallel lists.
                        String goodsNameValueLocal = mGoodsNameListMap.get(firmsname).get(item).toString();
                        String goodsWeightValueLocal = mGoodsNameWeightListMap.get(firmsname).get(item).toString();
                        if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
                            //logic to update goods name without weight in case of manula weight entry
                            //only concerned about the index here

                            int goodsLengthLocal = mGoodsNameListMap.get(firmsname).size();
                            ArrayList<String> tempGoodsNameWeightArray = getDistinctGoodsArray(goodsLengthLocal);
                            goodsNameValueLocal = tempGoodsNameWeightArray.get(item);
                            goodsWeightValueLocal = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));

                        }
                        goodsNameValue = goodsNameValueLocal;
                        bagWeight = goodsWeightValueLocal;
                        weightPerBagTextView.setText(" x" + bagWeight + " Wt/kg");


                        // Persists the goods label, its list index and then the firm, so onResume
                        // can restore them.
                        MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.GOODS, goodsName);
                        MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.GOODS_SELECTED, "" + goodsSelectedId);

                        firmSelectionData = firmsname;
                        firmsnameTextView.setText(firmSelectionData);
                        MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.FIRM, firmsname);
                        // Refreshes the receipt count and headers for the newly chosen firm and
                        // goods.
                        totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmsname, goodsName);
                        goodsNameTextView.setText("Goods - " + goodsNameValue + " (R : " + totalReceipt + ")");
                        updateHeader();
                        setPurchaseOrAuctionText();
                    }

                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // Manual mode lists each goods name once, because the weight is typed per entry.
                // For example ["Rice", "Rice", "Wheat"] becomes ["Rice", "Wheat"].
                final int goodsLength = mGoodsNameListMap.get(firmsname).size();

                ArrayList<String> distinctGoodsArrayList = getDistinctGoodsArray(goodsLength);

                CharSequence[] goodsNameWeightArray = distinctGoodsArrayList.toArray(new CharSequence[distinctGoodsArrayList.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
                builder.setTitle("Goods");

                builder.setSingleChoiceItems(goodsNameWeightArray, -1, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {

                        for (int i = 0; i < goodsLength; i++) {
                            // Here goodsName is the plain distinct name. submit adds the typed
                            // weight later.
                            goodsName = goodsNameWeightArray[item].toString();
                        }
                        dialog.cancel();

                        goodsSelectedId = item;
                        // These are read from the full lists at the picked index. The manual block
                        // below replaces them with the distinct-list entry and the saved weight,
                        // because an index in the distinct list can point at a different goods in
                        // the full list. For example distinct index 1 is "Wheat" while full index
                        // 1 is "Rice".
                        String goodsNameValueLocal = mGoodsNameListMap.get(firmsname).get(item).toString();
                        String goodsWeightValueLocal = mGoodsNameWeightListMap.get(firmsname).get(item).toString();
                        if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
                            //logic to update goods name without weight in case of manula weight entry
                            //only concerned about the index here

                            int goodsLengthLocal = mGoodsNameListMap.get(firmsname).size();
                            ArrayList<String> tempGoodsNameWeightArray = getDistinctGoodsArray(goodsLengthLocal);
                            goodsNameValueLocal = tempGoodsNameWeightArray.get(item);
                            goodsWeightValueLocal = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));

                        }
                        goodsNameValue = goodsNameValueLocal;
                        bagWeight = goodsWeightValueLocal;
                        // In manual mode this shows the saved weight preference rather than a
                        // configured bag weight.
                        weightPerBagTextView.setText(" x" + bagWeight + " Wt/kg");


                        MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.GOODS, goodsName);
                        MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.GOODS_SELECTED, "" + goodsSelectedId);

                        firmSelectionData = firmsname;
                        firmsnameTextView.setText(firmSelectionData);
                        MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.FIRM, firmsname);
                        totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmsname, goodsName);
                        goodsNameTextView.setText("Goods - " + goodsNameValue + " (R : " + totalReceipt + ")");
                        updateHeader();
                        setPurchaseOrAuctionText();
                    }

                });
                AlertDialog alert = builder.create();
                alert.show();
            }

        }
    }

    /**
     * Returns the current firm's goods names without repeats, in first-seen order. As a side
     * effect it overwrites the static goodsNameWeightArray with the raw names.
     */
    private ArrayList<String> getDistinctGoodsArray(int goodsLength) {
        goodsNameWeightArray = new CharSequence[goodsLength];
        for (int i = 0; i < goodsNameWeightArray.length; i++) {
            goodsNameWeightArray[i] = (CharSequence) mGoodsNameListMap.get(firmsname).get(i);
        }

        ArrayList<String> distinctGoodsNameArrayList = new ArrayList<>();
        for (CharSequence goodsName : goodsNameWeightArray) {
            if (!distinctGoodsNameArrayList.contains(goodsName)) {
                distinctGoodsNameArrayList.add(String.valueOf(goodsName));
            }
        }
        return distinctGoodsNameArrayList;
    }

    /**
     * More than one firm shows a picker, exactly one firm is chosen automatically, and zero firms
     * does nothing. Every chosen firm continues into the goods dialog.
     */
    private void createFirmDialog() {
        if (firmNameStringArray.length > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
            builder.setTitle("Firms");

            builder.setSingleChoiceItems(firmNameStringArray, -1, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {
                    firmsname = firmNameStringArray[item].toString();
                    dialog.cancel();
                    createGoodsDialog();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (firmNameStringArray.length == 1) {
            firmsname = firmNameStringArray[0].toString();
            createGoodsDialog();
        }
    }


    /**
     * Lets the user pick which records to view. "Firm Transaction" opens the day picker. "Last"
     * and "All" go straight to DisplayDataCheckOption, saving the intent so backToActvity can
     * return there, and close the database and this screen.
     */
    private void displayDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));

        builder.setSingleChoiceItems(displayDataSelection, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                Intent intent;
                displaySelection = displayDataSelection[item].toString();
                if (displaySelection.equalsIgnoreCase(FIRM_TRANSACTION)) {
                    selectChildDisplaySelection();
                }
                if (displaySelection.equalsIgnoreCase(LAST_TRANSACTION) || displaySelection.equalsIgnoreCase(ALL_TRANSACTION)) {
                    getNewBundle();
                    if (displaySelection.equalsIgnoreCase(ALL_TRANSACTION)) {
                        // "All" sends a fixed "All" value. "Last" sends the current
                        // displayChildSelection, which may still be unset.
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

                    intent = new Intent(mContext, DisplayDataCheckOption.class);
                    intent.putExtras(bundlechildSelection);
                    intent.putExtras(bundleSelection);
                    intent.putExtras(bundlepurchaseSettingSelection);
                    intent.putExtras(bundlefirmNameSelection);
                    intent.putExtras(bundlereceiptCounter);
                    intent.putExtras(bundleGoodsName);
                    intent.putExtras(bundleGoodsWeight);
                    intent.putExtras(bundleGoodsNameValue);
                    MarketManagerUtils.setTransactionIntent(intent);


                    if (database.isOpen()) {
                        database.close();
                    }
                    startActivity(intent);
                    finish();
                }
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Today's is handled by displayTodaysFirmTransactions, which navigates and finishes on its
     * own. Yesterday's builds a smaller bundle without goods weight or name value and opens the
     * same list screen.
     */
    protected void selectChildDisplaySelection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));

        builder.setSingleChoiceItems(displayChildDataSelection, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                displayChildSelection = displayChildDataSelection[item].toString();
                displayTodaysFirmTransactions();

                Intent intent;
                if (displayChildSelection.equalsIgnoreCase(YESTERDAY_TRANSACTION)) {
                    getNewBundle();
                    bundlechildSelection.putString("fromMM", displayChildSelection);
                    bundleSelection.putString("fromMMTransactionSelection", displaySelection);
                    bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
                    bundlefirmNameSelection.putString("fromMMFirmName", firmSelectionData);
                    bundleGoodsName.putString("fromMMGoodsName", goodsName);

                    intent = new Intent(mContext, DisplayDataCheckOption.class);
                    intent.putExtras(bundlechildSelection);
                    intent.putExtras(bundleSelection);
                    intent.putExtras(bundlepurchaseSettingSelection);
                    intent.putExtras(bundlefirmNameSelection);
                    intent.putExtras(bundlereceiptCounter);
                    intent.putExtras(bundleGoodsName);
                    if (database.isOpen()) {
                        database.close();
                    }
                    startActivity(intent);
                    finish();
                }

                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Acts only for "Today's". It sends every selection with editmode false, saves the intent for
     * backToActvity, then starts the list, closes the database and finishes.
     */
    private void displayTodaysFirmTransactions() {
        if ((displayChildSelection.equalsIgnoreCase(TODAYS_TRANSACTION))) {
            getNewBundle();
            bundlechildSelection.putString("fromMM", displayChildSelection);
            bundleSelection.putString("fromMMTransactionSelection", displaySelection);
            bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
            bundlefirmNameSelection.putString("fromMMFirmName", firmSelectionData);
            bundleGoodsName.putString("fromMMGoodsName", goodsName);
            bundleGoodsWeight.putString("fromMMGoodsWeight", bagWeight);
            bundleGoodsNameValue.putString("fromMMGoodsNameValue", goodsNameValue);
            editMode.putBoolean("editmode", false);

            Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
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
            startActivity(intent);
            if (database.isOpen()) {
                database.close();
            }
            finish();
        }

    }

    /**
     * Today's goes to displayTodaysResult. Yesterday's opens ResultDisplay with the APMC type,
     * passing the bag weight as a direct extra.
     */
    private void createResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));

        builder.setSingleChoiceItems(displayChildDataSelection, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                displayChildSelection = displayChildDataSelection[item].toString();
                if (displayChildSelection.equalsIgnoreCase(TODAYS_TRANSACTION)) {
                    displayTodaysResult();
                }
                Intent intent;
                if (displayChildSelection.equalsIgnoreCase(YESTERDAY_TRANSACTION)) {
                    getNewBundle();
                    bundlechildSelection.putString("fromMM", displayChildSelection);
                    bundlefirmNameSelection.putString("fromMMFirmName", firmsname);
                    bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
                    bundleapmcSelection.putString("apmcType", apmc);
                    bundleGoodsName.putString("fromMMGoodsName", goodsName);
                    intent = new Intent(mContext, ResultDisplay.class);
                    intent.putExtras(bundlechildSelection);
                    intent.putExtras(bundlefirmNameSelection);
                    intent.putExtras(bundlepurchaseSettingSelection);
                    intent.putExtras(bundleapmcSelection);
                    intent.putExtras(bundlereceiptCounter);
                    intent.putExtras(bundleGoodsName);
                    intent.putExtra("fromMMGoodsWeight", bagWeight);
                    if (database.isOpen()) {
                        database.close();
                    }
                    startActivity(intent);
                    finish();
                }

                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Opens ResultDisplay for the current day using firmsname from the saved preferences, not
     * firmSelectionData. It closes the database and finishes this screen.
     */
    private void displayTodaysResult() {
        getNewBundle();
        bundlechildSelection.putString("fromMM", displayChildSelection);
        bundlefirmNameSelection.putString("fromMMFirmName", firmsname);
        bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
        bundleapmcSelection.putString("apmcType", apmc);

        bundleGoodsName.putString("fromMMGoodsName", goodsName);
        bundleGoodsWeight.putString("fromMMGoodsWeight", bagWeight);
        Intent intent = new Intent(mContext, ResultDisplay.class);
        intent.putExtras(bundlechildSelection);
        intent.putExtras(bundlefirmNameSelection);
        intent.putExtras(bundlepurchaseSettingSelection);
        intent.putExtras(bundleapmcSelection);
        intent.putExtras(bundleGoodsName);
        intent.putExtras(bundleGoodsWeight);
        if (database.isOpen()) {
            database.close();
        }
        startActivity(intent);
        finish();

    }


    /**
     * Switches the purchase mode. This mode relaunches this screen, the with-grade variant opens
     * WithoutBrokerWithGrade, and the four broker modes open MarketManagerActivity with
     * isWithoutBrokerMode set. Work after navigation still runs, saving the position and closing
     * the database.
     */
    private void createPurchaseSettingDialog() {
        final int goodsLength = purchaseSetting.length;
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
        builder.setTitle("Purchase Settings");
        builder.setSingleChoiceItems(purchaseSetting, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                // Clearing this flag lets the next screen show the firm and goods greeting again.
                MarketManagerUtils.welcomeMsgShown = false;

                Intent intent;
                for (int i = 0; i < goodsLength; i++)
                    purchaseSettingType = purchaseSetting[item].toString();
                MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.PURCHASE_SELECTED, purchaseSettingType);

                SharedPreferences pref = getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editor = pref.edit();
                // The choice is also stored under "mPSSelectedItem". commit writes synchronously
                // before the next screen starts.
                editor.putString("mPSSelectedItem", purchaseSettingType);
                editor.commit();

                // Routing compares exact labels, ignoring case, so these strings must match the
                // purchase-setting texts.
                if (purchaseSettingType.equalsIgnoreCase("Auction w/o Broker w/o Grade")) {
                    getNewBundle();
                    bundlefirmNameSelection.putString("fromMMFirmName", firmsname);
                    bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
                    bundleGoodsName.putString("fromMMGoodsName", goodsName);
                    bundleGoodsWeight.putString("fromMMGoodsWeight", bagWeight);
                    bundleGoodsNameValue.putString("fromMMGoodsNameValue", goodsNameValue);

                    intent = new Intent(mContext, WithoutBrokerWithoutGrade.class);
                    intent.putExtras(bundlefirmNameSelection);
                    intent.putExtras(bundlepurchaseSettingSelection);
                    intent.putExtras(bundleGoodsName);
                    intent.putExtras(bundleGoodsWeight);
                    intent.putExtras(bundleGoodsNameValue);
                    startActivity(intent);
                    finish();

                } else if (purchaseSettingType.equalsIgnoreCase("Auction w/o Broker w Grade")) {
                    getNewBundle();
                    bundlefirmNameSelection.putString("fromMMFirmName", firmsname);
                    bundlepurchaseSettingSelection.putString("fromMMPurchaseSetting", purchaseSettingType);
                    bundleGoodsName.putString("fromMMGoodsName", goodsName);
                    bundleGoodsWeight.putString("fromMMGoodsWeight", bagWeight);
                    bundleGoodsNameValue.putString("fromMMGoodsNameValue", goodsNameValue);

                    intent = new Intent(mContext, WithoutBrokerWithGrade.class);
                    intent.putExtras(bundlefirmNameSelection);
                    intent.putExtras(bundlepurchaseSettingSelection);
                    intent.putExtras(bundleGoodsName);
                    intent.putExtras(bundleGoodsWeight);
                    intent.putExtras(bundleGoodsNameValue);
                    startActivity(intent);
                    finish();
                } else if (purchaseSettingType.equalsIgnoreCase("Auction w/o Grade") || purchaseSettingType.equalsIgnoreCase("Auction w Grade")
                        || purchaseSettingType.equalsIgnoreCase("Purchase w/o Grade") || purchaseSettingType.equalsIgnoreCase("Purchase w Grade")) {
                    Bundle bundleBGPurchaseSettingType = new Bundle();
                    bundleBGPurchaseSettingType.putString("fromBGPurchaseSettingType", purchaseSettingType);
                    MarketManagerUtils.isWithoutBrokerMode = true;
                    intent = new Intent(mContext, MarketManagerActivity.class);
                    intent.putExtras(bundleBGPurchaseSettingType);
                    startActivity(intent);
                    finish();
                }
                dialog.cancel();
                mGoodsPosition = item;
                MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.PURCHASE_SELECTED, purchaseSettingType);

                MarketManagerUtils.saveStatus(mContext, PREFS_NAME, StatusType.PURCHASE_SETTING, "" + mGoodsPosition);

                totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmsname, goodsName);
                goodsNameTextView.setText("Goods - " + goodsNameValue + " (R : " + totalReceipt + ")");
                if (database.isOpen()) {
                    database.close();
                }

            }

        });
        AlertDialog alert = builder.create();
        alert.show();
        // The dialog's list view exists only after show, so the saved position is checked
        // afterwards.
        alert.getListView().setItemChecked(mGoodsPosition, true);
    }

    /**
     * Shows today's APMC date and the apmc_time text read from config.xml.
     */
    private void createApmcTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("View APMC Time");
        builder.setMessage(MarketManagerUtils.getAPMCCurrentDate() + " \n\n" + apmc_time);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    /**
     * Treats the user as logged out only when both the stored login preference and the in-memory
     * flag are false. It then closes any open database, opens SplashScreen and finishes, and
     * returns true so callers stop their setup.
     */
    private boolean checkLogout() {
        //check for the login status

        if (!MarketManagerUtils.getLoginPreference(mContext) && !MarketManagerUtils.isLoggedIn) {
            if (database != null && database.isOpen()) {
                database.close();
            }
            Intent intent = new Intent(this, SplashScreen.class);
            startActivity(intent);
            finish();
            MarketManagerUtils.isLoggedIn = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives each navigation fresh bundles so extras from an earlier navigation are not carried
     * into the next intent. It also refreshes the APMC title.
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

    // Open the Config XML File
    protected void openConfigXMLFile() {

        try {
            pendingItemFileName = Environment.getExternalStorageDirectory() + "/MM/config.xml";
            File fXmlFile = new File(pendingItemFileName);
            Document doc = dBuilder.parse(fXmlFile);

            //optional, but recommended
            doc.getDocumentElement().normalize();
            NodeList apmcList = doc.getElementsByTagName(APMC_TAG);
            Node nNode = apmcList.item(0);
            int temp, temp_firms, temp_goods;
            // With several apmc elements, each one overwrites apmc, so the last one wins.
            for (temp = 0; temp < apmcList.getLength(); temp++) {
                nNode = apmcList.item(temp);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    element = (Element) nNode;
                    String tag = element.getTagName();
                    getElementDetails(ItemType.APMC);

                }

            }
            NodeList firmsList = doc.getElementsByTagName(FIRMS_TAG);
            Node nNode1 = firmsList.item(0);

            // Each element child of the first firms element is one firm, handed to
            // getElementDetails as FIRMS.
            NodeList firmChild = nNode1.getChildNodes();
            //read child

            for (temp_firms = 0; temp_firms < firmChild.getLength(); temp_firms++) {

                nNode1 = firmChild.item(temp_firms);
                if (nNode1.getNodeType() == Node.ELEMENT_NODE) {

                    element = (Element) nNode1;
                    String tag = element.getTagName();
                    getElementDetails(ItemType.FIRMS);
                }
            }
            NodeList goodsList = doc.getElementsByTagName(GOODS_TAG);
            Node nNode2 = goodsList.item(0);

            // Children of the first goods element are passed as GOODS, a type for which
            // getElementDetails sets no data.
            NodeList goodChild = nNode2.getChildNodes();
            for (temp_goods = 0; temp_goods < goodChild.getLength(); temp_goods++) {
                nNode2 = goodChild.item(temp_goods);
                if (nNode2.getNodeType() == Node.ELEMENT_NODE) {
                    element = (Element) nNode2;
                    String tag = element.getTagName();
                    getElementDetails(ItemType.GOODS);

                }
            }


            NodeList apmc_timeList = doc.getElementsByTagName(APMC_TIME_TAG);
            Node nNode3 = apmc_timeList.item(0);
            int temp_no;
            for (temp_no = 0; temp_no < apmc_timeList.getLength(); temp_no++) {
                nNode3 = apmc_timeList.item(temp_no);

                if (nNode3.getNodeType() == Node.ELEMENT_NODE) {

                    element = (Element) nNode3;
                    String tag = element.getTagName();
                    getElementDetails(ItemType.APMC_TIME);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Unable to read config file", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * FIRMS expects a firm element with a name child and a goods child whose elements each hold
     * name and weight. For example name A with goods Rice/50 yields A → [Rice] and A → ["50"].
     * APMC and APMC_TIME take the element's whole text.
     */
    private void getElementDetails(WithoutBrokerWithoutGrade.ItemType type) {
        //get xml child node details
        NodeList nodeChild = element.getChildNodes();
        String childNodeLength = String.valueOf(nodeChild.getLength());
        //get firm name
        if (type == WithoutBrokerWithoutGrade.ItemType.FIRMS) {

            List<String> firmchildList = null;
            List<String> childList = null;
            for (int i11 = 0; i11 < nodeChild.getLength(); i11++) {
                Node cNode = nodeChild.item(i11);

                if (cNode != null) {
                    if (cNode.getNodeType() == Node.ELEMENT_NODE) {
                        element = (Element) cNode;
                        String tag = element.getTagName();

                        // The firm name is kept in the firmName field and used later as the map
                        // key for this firm's goods.
                        if (tag.equals("name")) {
                            childNodeLength = element.getTextContent();
                            firmName = element.getTextContent();
                            firmsNameList.add(firmName);


                        }
                        // Each goods child starts new lists, so with two goods blocks in one firm
                        // only the last one is kept.
                        if (tag.equals("goods")) {
                            NodeList nodeChild1 = element.getChildNodes();
                            String childNodeLength1 = String.valueOf(nodeChild1.getLength());
                            firmchildList = new ArrayList<>();
                            childList = new ArrayList<>();
                            for (int i = 0; i < nodeChild1.getLength(); i++) {
                                Node cNode1 = nodeChild1.item(i);

                                // Any element under goods counts as one goods item. Its tag name
                                // is not checked.
                                if (cNode1.getNodeType() == Node.ELEMENT_NODE) {
                                    element = (Element) cNode1;
                                    String tag1 = element.getTagName();


                                    NodeList nodeChild2 = element.getChildNodes();
                                    String childNodeLength2 = String.valueOf(nodeChild2.getLength());
                                    for (int j = 0; j < nodeChild2.getLength(); j++) {
                                        Node cNode2 = nodeChild2.item(j);
                                        if (cNode2.getNodeType() == Node.ELEMENT_NODE) {
                                            element = (Element) cNode2;
                                            String tag2 = element.getTagName();

                                            if (tag2.equals("name")) {
                                                String childgoodsName = element.getTextContent();
                                                // Goods names and weights are also appended to flat
                                                // lists that span all firms.
                                                goodsNameList.add(childgoodsName);
                                                childList.add(childgoodsName);


                                            }

                                            if (tag2.equals("weight")) {

                                                String childweightName = element.getTextContent();
                                                goodsWeightList.add(childweightName);
                                                firmchildList.add(childweightName);
                                            }


                                        }
                                    }
                                }

                            }
                        }

                    }
                }

            }
            // A firm without goods gets no map entry, so createGoodsDialog skips it.
            if (childList != null && childList.size() > 0) {
                mGoodsNameListMap.put(firmName, childList);
            }

            if (firmchildList != null && firmchildList.size() > 0) {
                mGoodsNameWeightListMap.put(firmName, firmchildList);
            }
        }
        if (type == WithoutBrokerWithoutGrade.ItemType.APMC) {
            apmc = element.getTextContent();
            // Also published to MarketManagerUtils for other screens.
            MarketManagerUtils.ApmcName = apmc;
        }
        if (type == WithoutBrokerWithoutGrade.ItemType.APMC_TIME) {
            apmc_time = element.getTextContent();
        }


    }




    // XML generation

    private void createMarketManagerXMLFile() {
        String file =  Environment.getExternalStorageDirectory() + "/MM/marketmanager.xml";
        File f= new File(file);
        if(f.exists()){
            f.delete();
        }

        // The task reads through its own connection: the screen closes its database on leaving.
        SQLiteDatabase xmlDatabase = MarketManagerUtils.getDB(mContext);

        Cursor curs = xmlDatabase.query(SHARE_TABLE, null, null, null, null, null, null);
        // For an empty table moveToFirst fails, isAfterLast is true, the loop is skipped and no
        // file is written.
        curs.moveToFirst();

        curs.getCount();

        String file2 = Environment.getExternalStorageDirectory() + "/MM/marketmanager.xml";
        File file1 = new File(file2);

        while (!curs.isAfterLast()) {

            // Columns are read by position: 0 firm, 1 broker, 3 bags, 4 rate, 5 weight, 6 quintal,
            // 7 grade, 8 type, 10 goods. This depends on the table's column order.
            String rate = curs.getString(4);
            String firmName = curs.getString(0);
            String broker = curs.getString(1);
            String purchaseType = curs.getString(8);
            String bagQuantity = curs.getString(3);
            String goodsWeight = curs.getString(5);
            String totalQuintal = curs.getString(6);
            String grade = curs.getString(7);
            String goodsName = curs.getString(10);

            try {

                // The file was deleted above, so the first row always takes this branch and writes
                // the root, entries and first entry.
                if (!file1.exists()) {
                    file1.createNewFile();
                    FileOutputStream fileos = new FileOutputStream(file1);
                    XmlSerializer xmlSerializer = Xml.newSerializer();
                    xmlSerializer.setOutput(fileos, "UTF-8");

                    xmlSerializer.startDocument(null, Boolean.valueOf(false));
                    xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

                    /*
                     * Write the root tag
                     * */
                    xmlSerializer.startTag(null, "market_manager");

                    xmlSerializer.startTag(null, "entries");

                    xmlSerializer.startTag(null, "entry");

                    //write the first field
                    xmlSerializer.startTag(null, "firm");
                    xmlSerializer.text(firmName);
                    xmlSerializer.endTag(null, "firm");

                    //write the second field
                    xmlSerializer.startTag(null, "goods");
                    xmlSerializer.text(goodsName);
                    xmlSerializer.endTag(null, "goods");

                    //write the third field
                    xmlSerializer.startTag(null, "broker");
                    xmlSerializer.text(broker == null ? "" : broker); // without-broker rows have none
                    xmlSerializer.endTag(null, "broker");

                    //write the fourth field
                    xmlSerializer.startTag(null, "bags");
                    xmlSerializer.text("" + bagQuantity);
                    xmlSerializer.endTag(null, "bags");

                    //write the fifth field
                    xmlSerializer.startTag(null, "rate");
                    xmlSerializer.text(String.valueOf(rate));
                    xmlSerializer.endTag(null, "rate");

                    //write the sixth field
                    xmlSerializer.startTag(null, "datetime");
                    // The datetime written is the export time, not the record's own date and time.
                    xmlSerializer.text(MarketManagerUtils.getCurrentDateAndTime());
                    xmlSerializer.endTag(null, "datetime");


                    //write the seventh field
                    xmlSerializer.startTag(null, "type");
                    xmlSerializer.text(purchaseType);
                    xmlSerializer.endTag(null, "type");


                    //write the grade type
                    xmlSerializer.startTag(null, "grade");
                    // The first entry's grade is written empty, while appended entries carry the
                    // row's grade or an empty string.
                    xmlSerializer.text("");
                    xmlSerializer.endTag(null, "grade");

                    //write the lose weight
                    xmlSerializer.startTag(null, "lose_weight");
                    xmlSerializer.text(""+goodsWeight);
                    xmlSerializer.endTag(null, "lose_weight");

                    xmlSerializer.startTag(null, "quintal");
                    xmlSerializer.text("" + totalQuintal);
                    xmlSerializer.endTag(null, "quintal");

                    //end the tags
                    xmlSerializer.endTag(null, "entry");
                    xmlSerializer.endTag(null, "entries");
                    xmlSerializer.endTag(null, "market_manager");


                    xmlSerializer.endDocument();
                    //write xml data into the FileOutputStream
                    xmlSerializer.flush();
                    //finally we close the file stream
                    fileos.close();

                } else {
                    // Later rows re-read the file and add an entry under the first "entries"
                    // element, so the work per row grows with the file size.
                    Document doc = dBuilder.parse(file1);

                    NodeList nList = doc.getElementsByTagName("entries");
                    Node mainNode = nList.item(0);
                    //append the child nodes
                    Element entry = doc.createElement("entry");

                    //append first child firm
                    Element firm = doc.createElement("firm");
                    firm.setTextContent(firmName);
                    entry.appendChild(firm);

                    Element goods = doc.createElement("goods");
                    goods.setTextContent(goodsName);
                    entry.appendChild(goods);


                    //append child broker
                    Element brokerNode = doc.createElement("broker");
                    brokerNode.setTextContent(broker);
                    entry.appendChild(brokerNode);

                    //append child bags
                    Element bagsNode = doc.createElement("bags");
                    bagsNode.setTextContent("" + bagQuantity);
                    entry.appendChild(bagsNode);

                    //append child rate
                    Element rateNode = doc.createElement("rate");
                    rateNode.setTextContent("" + rate);
                    entry.appendChild(rateNode);

                    //append the node date time
                    Element dateNode = doc.createElement("datetime");
                    dateNode.setTextContent(MarketManagerUtils.getCurrentDateAndTime());
                    entry.appendChild(dateNode);

                    //append node purchase type
                    Element pTypeNode = doc.createElement("type");
                    pTypeNode.setTextContent(purchaseType);
                    entry.appendChild(pTypeNode);

                    //append grade type
                    Element gradeNode = doc.createElement("grade");
                    gradeNode.setTextContent(grade == null ? "" : grade);
                    entry.appendChild(gradeNode);

                    Element loseWeight = doc.createElement("lose_weight");
                    loseWeight.setTextContent(""+goodsWeight);
                    entry.appendChild(loseWeight);

                    //append node quintal
                    Element quintalNode = doc.createElement("quintal");
                    quintalNode.setTextContent("" + totalQuintal);
                    entry.appendChild(quintalNode);

                    mainNode.appendChild(entry);

                    //save the xml file
                    TransformerFactory transformerFactory = TransformerFactory.newInstance();
                    Transformer transformer = transformerFactory.newTransformer();
                    // Indented output, with the XML declaration marked standalone="no".
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    transformer.setOutputProperty(OutputKeys.STANDALONE, "no");

                    DOMSource domSource = new DOMSource(doc);
                    StreamResult result = new StreamResult(file1);
                    transformer.transform(domSource, result);
                }


            } catch (Exception e) {
                // A failure on one row is only logged, and the loop goes on with the next row.
                Log.e("IOException", "exception in createNewFile() method");
            }
            curs.moveToNext();
        }
        curs.close();
        xmlDatabase.close();

    }

    /**
     * Dialog with id and url fields prefilled from MarketManagerUtils. OK replaces the children of
     * the first gsheet_setting element in config.xml and saves the file. setCancelable(false)
     * means only its buttons close it.
     */
    protected void createUpdateGsheetDataDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false); // if you want user to wait for some process to finish,
        builder.setTitle("Import/Export Details");
        builder.setMessage("Please Enter Import/Export Details");
        //Put edit text in it
        Context context = builder.getContext();
        LinearLayout lparams = new LinearLayout(context);
        lparams.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        dialogParams.setMargins(20,20,20,20);
        final EditText editTextId = new EditText(context);
        editTextId.setInputType(InputType.TYPE_CLASS_TEXT);
        editTextId.setPadding(20,20,20,20);
        editTextId.setHint("Id");
        editTextId.setLayoutParams(dialogParams);
        editTextId.setText(MarketManagerUtils.gSheetID);
        lparams.addView(editTextId);

        final EditText editTextUrl = new EditText(context);
        editTextUrl.setPadding(20,20,20,20);
        editTextUrl.setInputType(InputType.TYPE_CLASS_TEXT);
        editTextUrl.setHint("Url");
        editTextUrl.setLayoutParams(dialogParams);
        editTextUrl.setText(MarketManagerUtils.gSheetUrl);
        lparams.addView(editTextUrl);

        builder.setView(lparams);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //update file in here
                try {
                    pendingItemFileName = Environment.getExternalStorageDirectory() + "/MM/config.xml";
                    File file = new File(pendingItemFileName);
                    Document doc = dBuilder.parse(file);

                    NodeList gSheetNodes = doc.getElementsByTagName(GSHEET_SETTING_TAG);
                    Node gSheetSingleNode = gSheetNodes.item(0);
                    //First remove all the child nodes
                    while (gSheetSingleNode.hasChildNodes()) {
                        gSheetSingleNode.removeChild(gSheetSingleNode.getFirstChild());
                    }

                    //Now add id
                    Element nodeID = doc.createElement("id");
                    String valueID = editTextId.getText().toString();
                    nodeID.appendChild(doc.createTextNode(valueID));
                    gSheetSingleNode.appendChild(nodeID);

                    //Now add url
                    Element nodeUrl = doc.createElement("url");
                    String valueUrl = editTextUrl.getText().toString();
                    nodeUrl.appendChild(doc.createTextNode(valueUrl));
                    gSheetSingleNode.appendChild(nodeUrl);

                    //save the xml file
                    TransformerFactory transformerFactory = TransformerFactory.newInstance();
                    Transformer transformer = transformerFactory.newTransformer();
                    DOMSource domSource = new DOMSource(doc);
                    StreamResult result = new StreamResult(new File(pendingItemFileName));
                    transformer.transform(domSource, result);

                    Toast.makeText(mContext, "Details updated successfully ", Toast.LENGTH_LONG).show();

                    //update static variables
                    if(!valueID.isEmpty()){
                        MarketManagerUtils.gSheetID = valueID;
                    }
                    if(!valueUrl.isEmpty()){
                        MarketManagerUtils.gSheetUrl = valueUrl;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing now
            }
        });
        builder.show();
    }

    /**
     * Selects which branch getElementDetails runs for the current element.
     */
    enum ItemType {APMC, GOODS, FIRMS, APMC_TIME}

    /**
     * Runs the XML export off the UI thread. onResume starts a new task each time it passes the
     * login check, and the task returns no result.
     */
    private class GenerateXMLTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            createMarketManagerXMLFile();
            return null;
        }
    }

}
