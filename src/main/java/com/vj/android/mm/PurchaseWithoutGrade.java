/*
 * Runs a data-entry screen for one purchase record without a grade: the user types a rate, a bag
 * count and a loose weight on an on-screen digit pad or hardware keys, and the screen keeps a
 * total-quantity figure up to date. Launch extras decide between a new entry and edit mode. A new
 * entry inserts a row into the MM_TABLE SQLite table. Edit mode updates the matching row and then
 * opens the report screen. Shared state lives in MarketManagerUtils statics (selected farmer,
 * farmer setting, name-to-id maps) and in the MarketManagerPrefsFile shared preferences, which
 * hold the date and receipt counter.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One highlighted field at a time receives digits. Tags SELECTED or UNSELECTED plus a background
 * drawable mark that field, and currentCalcTextView points at the field that digit input writes
 * to.
 */
public class PurchaseWithoutGrade extends Activity {

    /**
     * These fields are static, so they keep their values across every instance of this activity in
     * the process. The purchaseTotal fields grow by one record's figures on each successful
     * submit.
     */
    private static double purchaseTotalAmount, purchaseTotalLoseWeight,
            purchaseTotalBags, totalQuintal, bagQuantity, bagRate, bagLoseWeight, bagDecimalWeight;

    /**
     * Set up in onCreate with MM_TABLE as its table. The insert and update calls below go through
     * database directly, not through this builder.
     */
    private SQLiteQueryBuilder builder;

    public static final String TAG = "MM";
    public static final String SHARE_TABLE = "MM_TABLE";
    public static final String ENTRY_TAG = "entries";

    public static final String SELECTED = "selected";
    public static final String UNSELECTED = "unselected";

    private static final String PREFS_NAME = "MarketManagerPrefsFile";

    /**
     * Static receipt number for the next inserted row. onResume recomputes it and the insert path
     * saves the incremented value to preferences.
     */
    private static int receiptCounterValue = 1;
    private String  recordTime, recordDate, selectedBroker, firmSelectionData,
            goodsName, grade, currentDate,
            loseWeightValue, totalQuintalValue, purchaseSettingType, goodsNameValue, bagQuantityValue, bagRateValue, bagWeight, totalReceipt;

    private int bagWeightPerKg;

    /**
     * isWindowOpened stops the farmer list from being launched twice before it returns. isEdit is
     * set in onCreate from the "editmode" extra and chooses update instead of insert.
     */
    boolean isWindowOpened, isEdit;

    private SQLiteDatabase database;

    /**
     * currentCalcTextView is not a separate widget: it always refers to one of the rate, quantity
     * or loose-weight views, and handleNumber writes into whichever one it points at.
     */
    private TextView brokerNameTextView, goodsNameTextView, bagQuantityTextView, currentCalcTextView,
            bagLooseWeightTextView, bagRateTextView, totalQuintalTextView, bagDecimalTextview, bagWeightTextview, farmerView;

    private Button enterButton, submit, farmerButton;

    KeyEvent e;

    private Context mContext = null;

    /**
     * One ContentValues instance is reused by the submit handler. Columns put by an earlier failed
     * attempt stay in it, and the insert or update writes whatever it holds.
     */
    final ContentValues initialValues = new ContentValues();

    public static final boolean DEBUG = false;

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

    /**
     * When true, the next digit replaces the field's text instead of appending. handleNumber
     * clears it after use.
     */
    private boolean readyToClear = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Bundle broker, purchaseSetting, selectedFirm,
                selectedGoods, weight, quantity,
                totalquantity, rate, looseWeight, goodsValue,
                recordDateBundle, selectedFarmer;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_without_grade);

        // The application context, not the activity, is kept for database access, intents, toasts
        // and preferences.
        mContext = getApplicationContext();

        database = MarketManagerUtils.getDB(mContext);
        builder = new SQLiteQueryBuilder();
        builder.setTables(SHARE_TABLE);

        // Order matters: intialization assigns currentCalcTextView, and initControls attaches its
        // key listener to that view. Swapping these two calls would dereference a null field.
        intialization();

        initControls();

        // Each getExtras call returns the same launch extras, so all these Bundle variables hold
        // the same keys. The intent must carry extras, or the getBoolean call below throws.
        broker = getIntent().getExtras();
        purchaseSetting = getIntent().getExtras();
        selectedFirm = getIntent().getExtras();
        selectedGoods = getIntent().getExtras();
        weight = getIntent().getExtras();
        quantity = getIntent().getExtras();
        goodsValue = getIntent().getExtras();
        looseWeight = getIntent().getExtras();
        totalquantity = getIntent().getExtras();
        rate = getIntent().getExtras();
        recordDateBundle = getIntent().getExtras();
        // getBoolean yields false when "editmode" is absent, so a plain launch counts as a new
        // entry.
        boolean isDDIntent = recordDateBundle.getBoolean("editmode");
        if (isDDIntent == true) {
            isEdit = true;
        }

        if (isEdit) {

            // Edit mode reads the stored row's values under the "fromDD"/"fromdDD" keys. The date
            // and time later identify the row to update.
            recordTime = getIntent().getExtras().getString("fromDDTime");
            recordDate = getIntent().getExtras().getString("fromDDDate");
            selectedBroker = broker.getString("fromdDDBrokerName");
            purchaseSettingType = purchaseSetting.getString("fromdDDPurchaseType");
            firmSelectionData = selectedFirm.getString("fromdDDFirmName");
            goodsName = selectedGoods.getString("fromdDDGoodsName");
            goodsNameValue = goodsValue.getString("fromdDDGoodName");
            bagQuantityValue = quantity.getString("fromdDDQuantity");
            bagRateValue = rate.getString("fromdDDRate");
            bagWeight = weight.getString("fromdDDBagWeight");
            loseWeightValue = looseWeight.getString("fromDDLooseWeight");
            totalQuintalValue = totalquantity.getString("fromDDTotalQuintal");

            bagQuantityTextView.setText(bagQuantityValue);
            bagRateTextView.setText(bagRateValue);
            bagLooseWeightTextView.setText(loseWeightValue);
            totalQuintalTextView.setText(totalQuintalValue);
            // In edit mode all three fields start unhighlighted, overriding intialization's rate
            // selection. Until the user taps a field, the enter button only recalculates.
            bagRateTextView.setTag(UNSELECTED);
            bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
            bagQuantityTextView.setTag(UNSELECTED);
            bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
            bagLooseWeightTextView.setTag(UNSELECTED);
            bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);

            selectedFarmer = getIntent().getExtras();
            MarketManagerUtils.selectedFarmer = selectedFarmer.getString("fromMMSelectedFarmer");

            // Replaces a missing farmer with an empty string, so the equals("") check in submit
            // never meets null.
            if(MarketManagerUtils.selectedFarmer == null) {
                MarketManagerUtils.selectedFarmer = "";
            }

            farmerView.setText(MarketManagerUtils.selectedFarmer);
        }
        else {
            // A new entry clears any farmer left in the static from an earlier screen, and reads
            // the launch values under the "fromMM" keys.
            MarketManagerUtils.selectedFarmer = "";

            selectedBroker = broker.getString("fromMMBroker");
            purchaseSettingType = purchaseSetting.getString("fromMMPurchaseSetting");
            firmSelectionData = selectedFirm.getString("fromMMFirmName");
            goodsName = selectedGoods.getString("fromMMGoodsName");
            bagWeight = weight.getString("fromMMGoodsWeight");
            goodsNameValue = goodsValue.getString("fromMMGoodsNameValue");
        }

        // Counts receipts for this transaction type, firm and goods. The header shows the result
        // as "Goods - name (R : n)".
        totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType,
                SHARE_TABLE, database, firmSelectionData, goodsName);
        goodsNameTextView.setText("Goods - " + goodsNameValue + " (R : " + totalReceipt + ")");
        bagWeightTextview.setText(" x" + bagWeight + " Wt/kg");
        brokerNameTextView.setText(selectedBroker);
    }

    /**
     * Binds the views, makes rate the initially selected field, and shows or hides the farmer
     * controls. It then wires every listener except the digit buttons.
     */
    private void intialization(){
        goodsNameTextView = (TextView) findViewById(R.id.goodsHeader);
        brokerNameTextView = (TextView) findViewById(R.id.brokerName);
        bagQuantityTextView = (TextView) findViewById(R.id.bag_qty);
        bagWeightTextview = (TextView) findViewById(R.id.bagweight);
        bagRateTextView = (TextView) findViewById(R.id.editBagRate);
        bagLooseWeightTextView = (TextView) findViewById(R.id.weightTxtView);
        bagDecimalTextview = (TextView) findViewById(R.id.weightDecimalTextView);
        totalQuintalTextView = (TextView) findViewById(R.id.qTotal);
        enterButton = (Button) findViewById(R.id.btnenterId);
        submit = (Button) findViewById(R.id.submitbtn);

        farmerButton = (Button) findViewById(R.id.farmerbtn);
        farmerView = (TextView) findViewById(R.id.farmer);

        // A new entry starts on rate. The enter button then moves the selection on to quantity and
        // then to loose weight.
        bagRateTextView.setTag(SELECTED);
        bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
        bagQuantityTextView.setTag(UNSELECTED);
        bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
        bagLooseWeightTextView.setTag(UNSELECTED);
        bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
        currentCalcTextView = bagRateTextView;

        // The farmer button and label are visible only when
        // MarketManagerUtils.isFarmerSettingsApplied is set. Submit requires a farmer under the
        // same flag.
        if(MarketManagerUtils.isFarmerSettingsApplied) {
            farmerButton.setVisibility(View.VISIBLE);
            farmerView.setVisibility(View.VISIBLE);
        }
        else {
            farmerButton.setVisibility(View.GONE);
            farmerView.setVisibility(View.GONE);
        }

        btn_OnClickListner();
    }

    @Override
    public void onBackPressed() {
        // In edit mode back goes through backToActvity and does not call finish. If no transaction
        // intent is stored there, nothing happens and the activity stays open.
        if(isEdit) {
            backToActvity();
        }
        else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the saved counter and date, using the current field values as defaults when the
        // keys are missing.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        receiptCounterValue = settings.getInt("receiptCounterValue", receiptCounterValue);
        currentDate = settings.getString("currentDate", currentDate);

        String displayDate = MarketManagerUtils.getAPMCCurrentDate();
        // A saved date that differs from the current APMC date resets the counter to 1, and a null
        // saved date skips the comparison.
        if((currentDate != null) && !(currentDate.equalsIgnoreCase(displayDate))) {
            receiptCounterValue = 1;
        }

        totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType,
                SHARE_TABLE, database, firmSelectionData, goodsName);

        // The receipt number comes from the database-backed count plus one. For example, if the
        // count string is "4", the next insert is stored as receipt 5. A non-numeric string makes
        // parseInt throw here.
        String counter = MarketManagerUtils.CurrentreceiptCounterValue(purchaseSettingType,
                SHARE_TABLE, database, firmSelectionData, goodsName).toString();
        int counterTemp = Integer.parseInt(counter);
        receiptCounterValue = counterTemp;
        receiptCounterValue++;
    }

    private void btn_OnClickListner() {
        enterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The enter button checks the fields in order rate, quantity, loose weight. It
                // commits the first SELECTED field's text to its numeric field, unselects it, and
                // points currentCalcTextView at the next field.
                if (bagRateTextView.getTag().equals(SELECTED)) {
                    bagRateTextView.setText("" + currentCalcTextView.getText());
                    bagRate = Double.parseDouble(bagRateTextView.getText()
                            .toString());
                    bagRateTextView.setTag(UNSELECTED);
                    // In edit mode the next field is not tagged SELECTED, even though
                    // currentCalcTextView still advances. A second enter press then matches no
                    // branch and only recalculates.
                    if(!isEdit) {
                        bagQuantityTextView.setTag(SELECTED);
                        bagQuantityTextView
                                .setBackgroundResource(R.drawable.selected_textview_shape);
                    }
                    bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
                    currentCalcTextView = bagQuantityTextView;
                } else if (bagQuantityTextView.getTag().equals(SELECTED)) {
                    bagQuantityTextView
                            .setText(currentCalcTextView.getText() + "");
                    bagQuantity = Double.parseDouble(bagQuantityTextView
                            .getText().toString());
                    bagQuantityTextView.setTag(UNSELECTED);
                    if(!isEdit) {
                        bagLooseWeightTextView.setTag(SELECTED);
                        bagLooseWeightTextView
                                .setBackgroundResource(R.drawable.selected_textview_shape);
                    }
                    bagRateTextView.setTag(UNSELECTED);
                    bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
                    bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
                    currentCalcTextView = bagLooseWeightTextView;
                } else if (bagLooseWeightTextView.getTag().equals(SELECTED)) {
                    bagLooseWeightTextView.setText(""
                            + currentCalcTextView.getText());
                    bagLoseWeight = Double.parseDouble(bagLooseWeightTextView
                            .getText().toString());
                    bagLooseWeightTextView.setTag(UNSELECTED);
                    bagLooseWeightTextView
                            .setBackgroundResource(R.drawable.textview_shape);
                    bagRateTextView.setTag(UNSELECTED);
                    bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
                    bagQuantityTextView.setTag(UNSELECTED);
                    bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
                }
                // Runs after any branch, so every field must hold parseable numeric text at this
                // point.
                calculateQuintal();
            }
        });

        bagQuantityTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping quantity selects it, resets its text to "0" so the next digit replaces
                // it, and recalculates straight away with zero bags.
                currentCalcTextView = bagQuantityTextView;
                bagRateTextView.setTag(UNSELECTED);
                bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
                bagQuantityTextView.setTag(SELECTED);
                bagQuantityTextView.setText("0");
                bagQuantityTextView
                        .setBackgroundResource(R.drawable.selected_textview_shape);
                bagLooseWeightTextView.setTag(UNSELECTED);
                bagLooseWeightTextView
                        .setBackgroundResource(R.drawable.textview_shape);
                calculateQuintal();
            }
        });

        bagRateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                currentCalcTextView = bagRateTextView;
                bagRateTextView.setTag(SELECTED);
                // Tapping rate also resets it to "0". Rate does not enter the total, so no
                // recalculation is needed.
                bagRateTextView.setText("0");
                bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
                bagQuantityTextView.setTag(UNSELECTED);
                bagQuantityTextView
                        .setBackgroundResource(R.drawable.textview_shape);
                bagLooseWeightTextView.setTag(UNSELECTED);
                bagLooseWeightTextView
                        .setBackgroundResource(R.drawable.textview_shape);
            }
        });

        bagLooseWeightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                bagRateTextView.setTag(UNSELECTED);
                bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
                bagQuantityTextView.setTag(UNSELECTED);
                bagQuantityTextView
                        .setBackgroundResource(R.drawable.textview_shape);
                bagLooseWeightTextView.setTag(SELECTED);
                bagLooseWeightTextView
                        .setBackgroundResource(R.drawable.selected_textview_shape);
                bagLooseWeightTextView.setText("0");
                currentCalcTextView = bagLooseWeightTextView;
                calculateQuintal();
            }
        });

        bagDecimalTextview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                bagRateTextView.setTag(UNSELECTED);
                bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
                bagQuantityTextView.setTag(UNSELECTED);
                bagQuantityTextView
                        .setBackgroundResource(R.drawable.textview_shape);
                bagLooseWeightTextView.setTag(UNSELECTED);
                bagLooseWeightTextView
                        .setBackgroundResource(R.drawable.textview_shape);
                bagDecimalTextview.setTag(SELECTED);
                bagDecimalTextview.setBackgroundResource(R.drawable.selected_textview_shape);

                // The decimal field toggles between "0" and "5" and stands for an extra half unit
                // of loose weight. For example, with bag weight "50", quantity 10 and loose 20,
                // the total is 500/100 + 20.5/100 = 5.205 before the utility call, and the field
                // then shows 5.
                if(bagDecimalTextview.getText().toString().equals("0")) {
                    bagQuantity = Double.parseDouble(bagQuantityTextView.getText()
                            .toString());
                    bagRate = Double.parseDouble(bagRateTextView.getText()
                            .toString());
                    bagWeightPerKg = Integer.parseInt(bagWeight.toString());
                    bagLoseWeight = Double.parseDouble(bagLooseWeightTextView
                            .getText().toString());

                    bagLoseWeight += 0.5;

                    totalQuintal = ((bagWeightPerKg * bagQuantity) / 100)
                            + (bagLoseWeight / 100d);
                    totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);
                    totalQuintalTextView.setText("" + totalQuintal);

                    bagDecimalTextview.setText(5 + "");
                }
                else {
                    bagQuantity = Double.parseDouble(bagQuantityTextView.getText()
                            .toString());
                    bagRate = Double.parseDouble(bagRateTextView.getText()
                            .toString());
                    bagWeightPerKg = Integer.parseInt(bagWeight.toString());
                    bagLoseWeight = Double.parseDouble(bagLooseWeightTextView
                            .getText().toString());
                    bagDecimalWeight = Double.parseDouble(bagDecimalTextview
                            .getText().toString());

                    // Going from "5" back to "0", the total is rebuilt from the plain loose
                    // weight. The same inputs then give 5 + 0.2 = 5.2.
                    if (bagDecimalWeight == 5) {
                        bagLoseWeight += 0;
                    }

                    totalQuintal = ((bagWeightPerKg * bagQuantity) / 100)
                            + (bagLoseWeight / 100d);

                    totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);

                    totalQuintalTextView.setText("" + totalQuintal);

                    bagDecimalTextview.setText(0 + "");
                }

            }
        });

        farmerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the farmer list is already open. onActivityResult
                // clears the flag when request 11 returns.
                if(!isWindowOpened) {
                    if(!isEdit) {
                        MarketManagerUtils.selectedFarmer = "";
                    }

                    // Request code 11 is what onActivityResult matches to refresh the farmer
                    // label.
                    Intent i = new Intent(mContext, FarmersListActivity.class);
                    startActivityForResult(i, 11);
                    isWindowOpened = true;
                }
            }
        });

        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // All inputs are re-read from the views. Empty or non-numeric text, or a null
                    // bagWeight, throws here and ends in the catch's "could not be saved" toast.
                    bagQuantity = Double.parseDouble(bagQuantityTextView.getText().toString());
                    bagRate = Double.parseDouble(bagRateTextView.getText().toString());
                    bagWeightPerKg = Integer.parseInt(bagWeight.toString());
                    bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
                    bagDecimalWeight = Double.parseDouble(bagDecimalTextview.getText().toString());

                    // Any positive decimal value adds half a unit to the loose weight before
                    // validation. For example, 0 bags, 0 loose weight and decimal 5 give 0.5,
                    // which passes the zero check below.
                    if (bagDecimalWeight > 0) {
                        bagLoseWeight += 0.5;
                    }

                    // TextView.length() counts the characters of the rate text, not its numeric
                    // size.
                    int lengthRate = bagRateTextView.length();

                    String error_msg1 = "Please enter valid no of bags or lose weight", error_msg2 = "Please enter valid rate", error_msg3 = "Rate should be at least 3 digits";
                    String velid_msg = "";
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(PurchaseWithoutGrade.this);

                    // Checks run in a fixed order: farmer chosen (when required), then bags or
                    // loose weight nonzero, then rate nonzero, then rate at least three
                    // characters. Only the first failing check shows a dialog, and nothing is
                    // saved.
                    if(MarketManagerUtils.isFarmerSettingsApplied && MarketManagerUtils.selectedFarmer.equals("")) {
                        velid_msg = "Please select farmer";
                        alertDialog.setTitle(velid_msg);
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    } else if ((bagQuantity == 0) && (bagLoseWeight == 0)) {
                        velid_msg = error_msg1;
                        alertDialog.setTitle(velid_msg);
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    } else if (bagRate == 0) {
                        velid_msg = error_msg2;
                        alertDialog.setTitle(velid_msg);
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();
                    }
                    else if (lengthRate < 3)  {
                        velid_msg = error_msg3;
                        alertDialog.setTitle(velid_msg);
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.show();

                        bagRateTextView.setTag(SELECTED);
                        bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
                        bagQuantityTextView.setTag(UNSELECTED);
                        bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
                        bagLooseWeightTextView.setTag(UNSELECTED);
                        bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
                        bagDecimalTextview.setTag(UNSELECTED);
                        bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
                        bagRateTextView.setText("" + 0);
                        currentCalcTextView = bagRateTextView;
                    }
                    else {
                        // The total uses the same formula as calculateQuintal, with the half-unit
                        // adjustment already applied above.
                        totalQuintal = ((bagWeightPerKg * bagQuantity) / 100) + (bagLoseWeight / 100d);
                        totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);

                        totalQuintalTextView.setText("" + totalQuintal);
                        // Increment for Total
                        purchaseTotalAmount += totalQuintal;
                        purchaseTotalLoseWeight += bagLoseWeight;
                        purchaseTotalBags += bagQuantity;

                        // The current date is saved before the write. onResume compares against it
                        // to decide whether to reset the counter.
                        currentDate = MarketManagerUtils.getAPMCCurrentDate();
                        MarketManagerUtils.saveStatus(mContext, PREFS_NAME, MarketManagerUtils.StatusType.DATE, currentDate);

                        if(isEdit) {

                            // Without the farmer setting, the Farmers column is written as an
                            // empty string.
                            if(!MarketManagerUtils.isFarmerSettingsApplied) {
                                MarketManagerUtils.selectedFarmer = "";
                            }

                            initialValues.put("BagQuantity", bagQuantity);
                            initialValues.put("Rate", bagRate);
                            initialValues.put("Weight", bagLoseWeight);
                            initialValues.put("Total", totalQuintal);
                            initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);

                            if(MarketManagerUtils.isFarmerSettingsApplied) {
                                initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
                            }

                            MarketManagerUtils.getAPMCCurrentDate();

                            // The update targets the row whose firm, transaction type, date,
                            // goods, broker and time equal the values passed in at launch. If none
                            // match, update changes nothing but the success toast still shows.
                            String where = "Firm = ? AND TransactionType = ? AND Date = ? AND Goods = ? AND BrokerName = ? AND Time = ?";
                            String[] whereArgs = new String[]{firmSelectionData, purchaseSettingType, recordDate, goodsName, selectedBroker, recordTime};

                            database.update(SHARE_TABLE, initialValues, where, whereArgs);

                            Toast.makeText(getApplicationContext(), "Record updated Successfully",
                                    Toast.LENGTH_LONG).show();

                            // The handle from MarketManagerUtils.getDB is closed after the write,
                            // before leaving the screen.
                            database.close();
                            backToActvity();
                        } else {
                            // A new row is stamped with the current APMC date and time. These
                            // become part of the key the edit path later matches on.
                            String dateForID = MarketManagerUtils.getAPMCCurrentDate();
                            String time = MarketManagerUtils.getCurrentTime();

                            initialValues.put("Firm", firmSelectionData);
                            initialValues.put("bagQuantity", bagQuantity);
                            initialValues.put("Rate", bagRate);
                            initialValues.put("Weight", bagLoseWeight);
                            initialValues.put("Total", totalQuintal);
                            initialValues.put("BrokerName", selectedBroker);
                            initialValues.put("TransactionType", purchaseSettingType);
                            // The receipt number prepared in onResume is stored with the row.
                            initialValues.put("Receipt", receiptCounterValue);
                            // grade is private and is only ever assigned null in this class, so
                            // the Grade column is written as null.
                            initialValues.put("Grade", grade);
                            initialValues.put("Date", dateForID);
                            initialValues.put("Goods", goodsName);
                            initialValues.put("Time", time);

                            if(MarketManagerUtils.isFarmerSettingsApplied) {
                                initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
                                initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
                            }

                            initialValues.put("Guid", MarketManagerUtils.getGUID());
                            // The firm, broker and goods ids come from MarketManagerUtils lookups.
                            // If the firm has no entry in the goods map, the get call throws and
                            // the catch reports a failed save.
                            initialValues.put("FirmId", MarketManagerUtils.mFirmNameIdListMap.get(firmSelectionData));
                            String brokerID = MarketManagerUtils.getNewBrokerId(firmSelectionData, selectedBroker, false);
                            initialValues.put("BrokerId", brokerID);
                            initialValues.put("GoodsId", MarketManagerUtils.mFirmGoodsNameIdListMap.get(firmSelectionData).get(goodsName));

                            database.insert(SHARE_TABLE, null, initialValues);
                            grade = null;
                            Toast.makeText(getApplicationContext(), "Record inserted Successfully",
                                    Toast.LENGTH_LONG).show();

                            database.close();
                            // The counter is incremented and saved only after a successful insert,
                            // so a failed save leaves the stored value alone.
                            receiptCounterValue = receiptCounterValue + 1;
                            MarketManagerUtils.saveStatus(mContext, PREFS_NAME, MarketManagerUtils.StatusType.COUNTER, receiptCounterValue+"");

                            finish();
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing, the id lookups or the database call ends here.
                    // The toast is the only feedback to the user.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Record could not be saved",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The chosen farmer is read from the MarketManagerUtils.selectedFarmer static, not from
        // data, and resultCode is not checked. The label is refreshed even when the list is
        // dismissed.
        if(requestCode == 11) {
            farmerView.setText(MarketManagerUtils.selectedFarmer);
            isWindowOpened = false;
        }

    }

    /**
     * Recomputes the total as (bag weight × bags)/100 + loose weight/100, adding 0.5 to the loose
     * weight when the decimal field is positive. For example, bag weight "60", 3 bags, loose 15
     * and decimal 0 give 1.8 + 0.15 = 1.95, which MarketManagerUtils.threeDigitDecimal processes
     * before display.
     */
    private void calculateQuintal() {
        bagQuantity = Double.parseDouble(bagQuantityTextView.getText()
                .toString());
        bagRate = Double.parseDouble(bagRateTextView.getText()
                .toString());
        bagWeightPerKg = Integer.parseInt(bagWeight.toString());
        bagLoseWeight = Double.parseDouble(bagLooseWeightTextView
                .getText().toString());
        bagDecimalWeight = Double.parseDouble(bagDecimalTextview
                .getText().toString());

        // Same half-unit rule as in submit, so the displayed total matches the value that will be
        // saved.
        if (bagDecimalWeight > 0){
            bagLoseWeight += 0.5;
        }

        totalQuintal = ((bagWeightPerKg * bagQuantity) / 100)
                + (bagLoseWeight / 100d);

        totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);

        totalQuintalTextView.setText("" + totalQuintal);
    }

    /**
     * Rebuilds a launch of DisplayDataCheckOption from the transaction intent that
     * MarketManagerUtils keeps, copying its extras over. This method does not finish the current
     * activity.
     */
    protected void backToActvity() {
        Intent fromReportPage = MarketManagerUtils.getTransactionIntent();
        if(fromReportPage != null) {
            Intent i = new Intent(mContext, DisplayDataCheckOption.class);
            Bundle completeLis = fromReportPage.getExtras();
            Bundle amountList = fromReportPage.getExtras();
            Bundle bagList = fromReportPage.getExtras();
            Bundle itemList = fromReportPage.getExtras();
            Bundle rateList = fromReportPage.getExtras();
            Bundle goodsNameList = fromReportPage.getExtras();
            Bundle listReceipt = fromReportPage.getExtras();
            Bundle brokerNameList = fromReportPage.getExtras();
            Bundle listGradeName = fromReportPage.getExtras();
            // Every Bundle here holds the same keys, so the nine putExtras calls produce the same
            // extras as a single call.
            i.putExtras(completeLis);
            i.putExtras(amountList);
            i.putExtras(bagList);
            i.putExtras(itemList);
            i.putExtras(rateList);
            i.putExtras(goodsNameList);
            i.putExtras(listReceipt);
            i.putExtras(brokerNameList);
            i.putExtras(listGradeName);
            startActivity(i);
        }
    }

    /**
     * Wires the ten digit buttons to handleNumber. It also adds a key listener so hardware digit
     * keys do the same.
     */
    private void initControls() {

        // get references to all the buttons on calculator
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

        // add listeners for button click
        btnZero.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleNumber(0);
            }
        });

        btnOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleNumber(1);
            }
        });

        btnTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleNumber(2);
            }
        });

        btnThree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleNumber(3);
            }
        });

        btnFour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleNumber(4);
            }
        });

        btnFive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleNumber(5);
            }
        });

        btnSix.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleNumber(6);
            }
        });

        btnSeven.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleNumber(7);
            }
        });

        btnEight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleNumber(8);
            }
        });

        btnNine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleNumber(9);
            }
        });

        // The key listener is attached to the view currentCalcTextView refers to now, the rate
        // field. handleNumber still writes into whichever field is current when a key arrives.
        currentCalcTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Returning false for DPAD_DOWN lets the system handle that key, for example
                    // to move focus.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return false;
                    }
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
                        default:
                            break;
                    }
                }
                // Every other key event is reported as handled, including key-up events and
                // non-digit keys.
                return true;
            }
        });

    }

    /**
     * Appends one digit to the current field and recalculates the total. Each field has a length
     * cap: 2 characters for loose weight, 3 for quantity, 4 for rate.
     */
    private void handleNumber(int num) {
        String str = currentCalcTextView.getText().toString();

        // A pending clear makes the typed digit become the field's whole text.
        if (readyToClear) {
            str = "";
            readyToClear = false;
        } else if (str.equals("0") || ((currentCalcTextView.equals(bagLooseWeightTextView)) && (str.length() == 2))
                || ((currentCalcTextView.equals(bagQuantityTextView)) && (str.length() == 3))
                || ((currentCalcTextView.equals(bagRateTextView)) && (str.length() == 4))) {
            // A field showing "0" or already at its cap starts over. For example, rate "1234"
            // followed by 5 becomes "5", and quantity "120" followed by 7 becomes "7".
            str = "";
        }

        str += Integer.toString(num);

        currentCalcTextView.setText(str);

        // Recalculating after every digit keeps the total in step with each keystroke.
        calculateQuintal();
    }

}
