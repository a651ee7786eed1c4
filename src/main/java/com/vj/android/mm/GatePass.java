/*
 * Runs the purchase-entry screen. A numeric keypad writes into whichever box is tagged SELECTED
 * and held in currentCalcTextView: rate, bag count, loose weight, kg per bag, the half-kg digit or
 * the quintal total. calculateQuintal turns those boxes into a quintal total. Starting values come
 * from the intent extras when editing, or from MarketManagerUtils settings and preferences for a
 * new record. Submitting validates the boxes, fills the shared initialValues, asks for
 * confirmation and checks for duplicates, then inserts or updates rows in MM_TABLE and may print a
 * receipt on a background thread. In farmer multi-entry mode a table of rate, weight and grade
 * rows is saved as one record.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * State lives in fields that the click listeners, dialogs and print threads all read and
 * overwrite. These include bagRate, bagQuantity, bagLoseWeight, totalQuintal, grade and brokerage.
 * The static doubles and receiptCounterValue are shared by every instance of this screen, not only
 * the current one.
 */
public class GatePass extends Activity implements DeleteRecordListener {

  private static final boolean DEBUG = false;
  private static final String TAG = "MM";

  public static final String ENTRY_TAG = "entries";

  private static final String PREFS_NAME = "MarketManagerPrefsFile";
  /**
   * These two tag values mark which input box the keypad is filling. The enter button compares the
   * rate, bag and loose boxes' tags with SELECTED, so each of those boxes is given one of these
   * tags in intialization, before enter can be pressed.
   */
  private static final String SELECTED = "selected";
  private static final String UNSELECTED = "unselected";
  private static final String SHARE_TABLE = "MM_TABLE";
  private static final String SHARE_BROKERAGE_TABLE = "MM_BROKERAGE_TABLE";
  /**
   * Set to 0 before recognition is launched for the name field and to 1 for the place field.
   * onActivityResult uses the request code to choose the field that gets the spoken text. Code 11
   * is kept for the farmer list.
   */
  private static int SPEECH_REQUEST_CODE;
  /**
   * One ContentValues object is reused by every submit path. Each put replaces only the key it
   * names, so a key written by an earlier insert or update on this screen stays in the object and
   * goes into later writes unless it is set again.
   */
  final ContentValues
          initialValues =
          new ContentValues();

  private String
          purchaseSettingType,
          goodsName,
          goodsNameValue,
          grade,
          recordTime,
          selectedBroker,
          recordDate,
          firmSelectionData,
          bagWeight,
          bagQuantityValue,
          bagRateValue,
          currentDate,
          loseWeightValue,
          guid,
          looseWtList,
          rateList,
          totalReceipt,
          totalQuintalValue,
          mobileNum,
          farmersBroker,
          brokerage,
          manualGoodsWeight,
          placeName,
          isRecordConverted,
          isMultiEntryRecord,
          gradeList,
          multipleEntryRecordIdList;
  /**
   * quintalClickedFirst and quantityLooseWtTexViewClickedFirst choose between two ways of entering
   * weight. Once the quintal box is typed into first, taps on the bag, loose and half-kg boxes are
   * ignored. Once bags, loose weight or the half-kg box is touched first, taps on the quintal box
   * are ignored. The refresh button clears both flags. isWindowOpened stops the farmer list from
   * being launched twice before its result comes back.
   */
  private boolean
          brokerViewSelected,
          quintalClickedFirst,
          quantityLooseWtTexViewClickedFirst,
          convertToPurchase,
          isWindowOpened;
  boolean isEdit;
  private TextView
          bagLooseWeightTextView,
          bagQuantityTextView,
          bagRateTextView,
          brokerNameTextView,
          totalQuintalTextView,
          goodsNameTextView,
          bagWeightTextview,
          gradeTextView,
          wtperkgLabel,
          wtperkgValue,
          bagDecimalTextview,
          bagsWtKg;
  private Context mContext = null;
  /**
   * The box that the keypad, the delete key and the enter button act on. intialization sets it to
   * the rate box before initControls runs; it has to be non-null then, because initControls
   * attaches a key listener to it.
   */
  private TextView currentCalcTextView = null;
  private EditText brokerForFarmer;
  private RadioGroup gradeRadioGroup;
  private RadioGroup brokerageRadioGroup;
  private Button submit, addEntry;
  private EditText editSearch;
  private EditText place;
  private EditText mobileNo;
  private Button submitAndClose;
  private SQLiteDatabase database;
  private SQLiteQueryBuilder builder;
  private Button btnVoiceSearch;
  private Button btnVoiceSearchPlace;
  /**
   * Working values parsed from the boxes. Because they are static they carry over between
   * instances of this screen. The three purchaseTotal fields are only ever added to, in
   * submitRecord.
   */
  private static double bagQuantity, totalQuintal, bagRate, bagLoseWeight, bagDecimalWeight,
          purchaseTotalAmount, purchaseTotalLoseWeight, purchaseTotalBags;
  /**
   * Receipt number for the next record. onResume recomputes it from the database, and each
   * successful insert adds one to it.
   */
  private static int receiptCounterValue = 1;
  private RadioButton radioButton;
  private Button
          btnRefresh,
          btnDot,
          btnZero,
          btnOne,
          btnTwo,
          btnThree,
          btnFour,
          btnFive,
          btnSix,
          btnSeven,
          btnEight,
          btnNine,
          enterButton;
  private ImageButton btnDel;
  private Button farmerButton;
  private Button btnBroker;
  private ImageButton btnCheck;
  /**
   * When true, handleNumber throws away the box's current text before appending the digit, then
   * clears this flag.
   */
  private boolean readyToClear = false;
  private int bagWeightPerKg;
  /**
   * Counts taps on the goods header. The goods dialog opens on every second tap.
   */
  private int tapGoods;
  private TextView farmerView = null;
  private TextView brokerageText = null;
  private LinearLayout layout2, layout10;
  /**
   * Limits the over-weight warning in handleNumber to one dialog at a time. The dialog's OK button
   * clears the flag.
   */
  private boolean dialogDisplayed;

  private RadioButton brokerage1RadioButton;
  private RadioButton brokerage2RadioButton;
  private RadioButton brokerage3RadioButton;
  private RadioButton brokerage4RadioButton;
  private RadioButton brokerage5RadioButton;
  private RadioButton brokerage6RadioButton;
  /**
   * Names collected over the submits on this screen. setReturnData joins them with ':' into the
   * result Uri.
   */
  List<String> brokers = new ArrayList<>();
  /**
   * Tags of table rows removed with their delete icon. They are sent for deletion after an edited
   * multi-entry record is saved.
   */
  List<String> deletedGuids;
  boolean confirm = false;
  /**
   * Next number for the # column of the entry table. addHeaders does not reset it.
   */
  int rowNo = 1;
  boolean isLink = false;
  HorizontalScrollView hsv;

  /**
   * Order matters here. isEdit is read before intialization so that intialization can hide the
   * extra submit button. initControls runs after intialization because it attaches a key listener
   * to currentCalcTextView, which intialization sets to the rate box. The extras are then read
   * under fromdDD keys when editing and fromMM keys for a new record. Finally the layout is
   * adjusted for multi-entry, broker-for-farmer and manual-weight settings.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    MarketManagerUtils.welcomeMsgShown = true;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.purchase_grade);
    mContext = getApplicationContext();
    database = MarketManagerUtils.getDB(mContext);
    builder = new SQLiteQueryBuilder();
    builder.setTables(SHARE_TABLE);
    // Read straight from the extras so that it is already known when intialization decides which
    // submit buttons to show.
    isEdit = getIntent().getExtras().getBoolean("editmode");

    intialization();

    initControls();
    Bundle bundle = getIntent().getExtras();

    // Every one of these names holds the same extras Bundle returned by getExtras. They only label
    // which keys are read below; reading a key through any of them gives the same value.
    Bundle transactionBundle = getIntent().getExtras();
    Bundle brokerBundle = getIntent().getExtras();
    Bundle firmBundle = getIntent().getExtras();
    Bundle goodsBundle = getIntent().getExtras();
    Bundle bagWeightBundle = getIntent().getExtras();
    Bundle goodsNameBundle = getIntent().getExtras();
    Bundle bagQuatityBundle = getIntent().getExtras();
    Bundle bagRateBundle = getIntent().getExtras();
    Bundle loseWeightBundle = getIntent().getExtras();
    Bundle totalQuatityBundle = getIntent().getExtras();
    Bundle gradeBundle = getIntent().getExtras();
    Bundle bundleFromFirmReport = getIntent().getExtras();
    Bundle bundleFromBrokerReport = getIntent().getExtras();
    Bundle bundleFromFirstDate = getIntent().getExtras();
    Bundle bundleFromSecondDate = getIntent().getExtras();
    Bundle brokerageBundle = getIntent().getExtras();
    Bundle bundleFromSelectedFarmer = getIntent().getExtras();
    Bundle recordIdBundle = getIntent().getExtras();
    Bundle isConvertedRecord = getIntent().getExtras();
    Bundle closeRes = getIntent().getExtras();
    Bundle rateListBundle = getIntent().getExtras();
    Bundle gradeListBundle = getIntent().getExtras();
    Bundle looseWtListBundle = getIntent().getExtras();
    Bundle multipleEntryRecordIdListBundle = getIntent().getExtras();
    Bundle manualGoodsWeightBundle = getIntent().getExtras();

    gradeTextView.setText(MarketManagerUtils.GradeLabel + " :");

    deletedGuids = new ArrayList<>();

    // Edit mode fills the boxes from the extras of the record being edited. recordDate and
    // recordTime are kept because the non-Guid update and the auction conversion find the original
    // row by them.
    if (isEdit) {

      recordTime = getIntent().getExtras().getString("fromDDTime");
      recordDate = getIntent().getExtras().getString("fromDDDate");
      selectedBroker = brokerBundle.getString("fromdDDBrokerName");
      brokerViewSelected = transactionBundle.getBoolean("brokerViewSelected");
      farmersBroker = transactionBundle.getString("brokerForFarmer");
      placeName = brokerBundle.getString("fromdDDPlaceName");
      mobileNum = brokerBundle.getString("fromdDDMobileNum");
      purchaseSettingType = transactionBundle.getString("fromdDDPurchaseType");
      firmSelectionData = firmBundle.getString("fromdDDFirmName");
      goodsName = goodsBundle.getString("fromdDDGoodsName");
      guid = recordIdBundle.getString("fromMMGuid");
      goodsNameValue = goodsNameBundle.getString("fromdDDGoodName");
      bagQuantityValue = bagQuatityBundle.getString("fromdDDQuantity");
      bagRateValue = bagRateBundle.getString("fromdDDRate");
      bagWeight = bagWeightBundle.getString("fromdDDBagWeight");
      loseWeightValue = loseWeightBundle.getString("fromDDLooseWeight");
      totalQuintalValue = totalQuatityBundle.getString("fromDDTotalQuintal");
      grade = gradeBundle.getString("fromdDDGrade");
      brokerage = brokerageBundle.getString("fromBrokerage");
      bagQuantityTextView.setText(bagQuantityValue);
      bagRateTextView.setText(bagRateValue);
      bagLooseWeightTextView.setText(loseWeightValue);
      totalQuintalTextView.setText(totalQuintalValue);
      isRecordConverted = isConvertedRecord.getString("isConvertedBundle");
      isMultiEntryRecord = recordIdBundle.getString("isMultiEntryRecordBundle");
      rateList = rateListBundle.getString("rateListBundle");
      gradeList = gradeListBundle.getString("gradeListBundle");
      looseWtList = looseWtListBundle.getString("looseWtListBundle");
      multipleEntryRecordIdList = multipleEntryRecordIdListBundle.getString("multipleEntryRecordIdListBundle");
      manualGoodsWeight = manualGoodsWeightBundle.getString("manualGoodsWeight");

      // A null farmer becomes an empty string, so farmerView and the equals check in submitRecord
      // never receive null.
      MarketManagerUtils.selectedFarmer = bundleFromSelectedFarmer.getString("fromMMSelectedFarmer");
      convertToPurchase = getIntent().getExtras().getBoolean("converToPurchase");
      if (MarketManagerUtils.selectedFarmer == null) {
        MarketManagerUtils.selectedFarmer = "";
      }

      // Checks the grade button whose label equals the saved grade and scrolls the strip to it.
      // Checking a button runs the grade listener attached in intialization, which sets grade from
      // that button and untags every box.
      int childCount = gradeRadioGroup.getChildCount();
      for (int i = 0; i < childCount; i++) {
        RadioButton child = (RadioButton) gradeRadioGroup.getChildAt(i);
        if (child.getText().equals(grade)) {
          gradeRadioGroup.check(child.getId());
          focusOnView(child);
        }
      }

      int childCountBrokerage = brokerageRadioGroup.getChildCount();
      for (int i = 0; i < childCountBrokerage; i++) {
        RadioButton child = (RadioButton) brokerageRadioGroup.getChildAt(i);
        if (child.getText().equals(brokerage)) {
          brokerageRadioGroup.check(child.getId());
        }
      }

      // The radio checks above ran the grade and brokerage listeners, which untag every box. The
      // tags are therefore set again here before the starting box is chosen.
      bagRateTextView.setTag(UNSELECTED);
      bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
      bagQuantityTextView.setTag(UNSELECTED);
      bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
      bagLooseWeightTextView.setTag(UNSELECTED);
      bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);

      gradeRadioGroup.setTag(UNSELECTED);
      brokerageRadioGroup.setTag(UNSELECTED);

      farmerView.setText(MarketManagerUtils.selectedFarmer);

      // The rate stays locked when converted rates are not editable and the record is either an
      // auction being converted to a purchase or one already marked 'yes' as converted. In that
      // case the keypad starts on the bag count; in every other case it starts on the rate.
      if (!MarketManagerUtils.IsConvertedRateEditable) {
        if ((convertToPurchase && purchaseSettingType.equals("Auction w Grade")) ||
                (isRecordConverted != null && isRecordConverted.equals("yes"))) {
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
        currentCalcTextView = bagRateTextView;
        bagRateTextView.setTag(SELECTED);
        bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
        bagQuantityTextView.setTag(UNSELECTED);
        bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
      }

    } else {
      // For a new record the farmer is cleared. Brokerage comes from getDynamicBrokerage when
      // dynamic brokerage applies, and is otherwise the text '0.0'. The grade defaults to the last
      // one saved with setGradeLabelPreference.
      MarketManagerUtils.selectedFarmer = "";
      selectedBroker = brokerBundle.getString("fromMMBroker");
      brokerViewSelected = transactionBundle.getBoolean("brokerViewSelected");
      purchaseSettingType = transactionBundle.getString("fromMMPurchaseSetting");
      firmSelectionData = firmBundle.getString("fromMMFirmName");
      goodsName = goodsBundle.getString("fromMMGoodsName");
      bagWeight = bagWeightBundle.getString("fromMMGoodsWeight");
      goodsNameValue = goodsNameBundle.getString("fromMMGoodsNameValue");
      if (MarketManagerUtils.IsDynamicBrokerageApplied) {
        brokerage = MarketManagerUtils.getDynamicBrokerage(purchaseSettingType, SHARE_BROKERAGE_TABLE,
                database, firmSelectionData, selectedBroker, mContext);
      } else {
        brokerage = "0.0";
      }
      grade = MarketManagerUtils.getGradeLabelPreference(getApplicationContext());
      int childCount = gradeRadioGroup.getChildCount();
      for (int i = 0; i < childCount; i++) {
        RadioButton child = (RadioButton) gradeRadioGroup.getChildAt(i);
        if (child.getText().equals(grade)) {
          gradeRadioGroup.check(child.getId());
          focusOnView(child);
        }
      }

      int childCountBrokerage = brokerageRadioGroup.getChildCount();
      for (int i = 0; i < childCountBrokerage; i++) {
        RadioButton child = (RadioButton) brokerageRadioGroup.getChildAt(i);
        if (child.getText().equals(brokerage)) {
          brokerageRadioGroup.check(child.getId());
        }
      }
      bagRateTextView.setTag(SELECTED);
      bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
    }

    // Farmer multi-entry mode: the weight table replaces the bag count, so the bag box and its two
    // labels are hidden and the add-entry button is shown. The header row is added first because
    // data rows are inserted at index 1, under it.
    if (MarketManagerUtils.isPurchaseFromFarmer && MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed && !brokerViewSelected) {
      TableLayout tableLayout = findViewById(R.id.tableEntryDetails);
      tableLayout.setVisibility(View.VISIBLE);
      addHeaders();
      addEntry.setVisibility(View.VISIBLE);
      bagQuantityTextView.setVisibility(View.GONE);
      TextView bagTextView = findViewById(R.id.bagweight);
      bagTextView.setVisibility(View.GONE);
      TextView bagsTextView = findViewById(R.id.bagstxtview);
      bagsTextView.setVisibility(View.GONE);
    }

    // Rebuilds the table from the comma lists passed in for the record. The lists are read by
    // position, so the rate, grade, loose-weight and record-id lists need the same number of
    // items. Looping from the last item and inserting each row at index 1 leaves the rows in list
    // order. For rates '100,200', the 200 row goes in first and the 100 row is then placed above
    // it.
    if (isEdit && MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed && MarketManagerUtils.isPurchaseFromFarmer && !brokerViewSelected) {
      TableLayout tableLayout = findViewById(R.id.tableEntryDetails);
      int recordCount = rateList.split(",").length;
      String[] rates = rateList.split(",");
      String[] grades = gradeList.split(",");
      String[] wtList = looseWtList.split(",");
      String[] recordIds = multipleEntryRecordIdList.split(",");
      for (int i = recordCount - 1; i >= 0; i--) {
        // A row that fails, for example when a shorter list gives an index out of range, is
        // skipped and its stack trace printed. The remaining rows are still added.
        try {
          String recordId = recordIds[i];
          TableRow tblRow = new TableRow(this);
          tblRow.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
          tblRow.addView(getTextView(1, String.valueOf(rowNo++), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.05f));
          tblRow.addView(getEditText(1, rates[i], Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.3f));
          tblRow.addView(getEditText(2, wtList[i], Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.3f));
          tblRow.addView(getGradeSpinner(3, grades[i], Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.25f));
          tblRow.addView(getImageView(4, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.1f, recordId));
          tblRow.setTag(recordId);
          tableLayout.addView(tblRow, 1, MarketManagerUtils.getTblLayoutParams());
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      // After the rebuild, the working rate is the first list entry. The working loose weight is
      // the loose box, which in edit mode holds the record's stored Weight.
      bagRate = Double.parseDouble(rates[0]);
      bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
    }

    // New-record layout. With a preset broker and no new-broker entry, the name label replaces the
    // search field. With AddNewBroker the search field is prefilled with searchedText; setting it
    // runs the watcher, which copies the upper-case text into selectedBroker.
    if (!isEdit) {
      if (selectedBroker != null) {
        if (!MarketManagerUtils.AddNewBroker) {
          brokerNameTextView.setVisibility(View.VISIBLE);
          layout2.setVisibility(View.GONE);
        }
      }
      if (MarketManagerUtils.AddNewBroker) {
        Bundle bundleForSearchText = getIntent().getExtras();
        String searchedText = bundleForSearchText.getString("searchedText");
        editSearch.setText(searchedText);
        brokerNameTextView.setVisibility(View.GONE);
      }
    }

    // The hint depends on the brokerViewSelected value read above, so it reflects farmer or broker
    // view correctly here, unlike the earlier hint set in intialization.
    if (MarketManagerUtils.isPurchaseFromFarmer && !brokerViewSelected) {
      editSearch.setHint("Farmer Name");
    } else {
      editSearch.setHint("Broker Name");
    }

    // The broker-for-farmer field shows a key from the firm's broker map. When editing, the stored
    // farmersBroker is matched against the map's values and the matching key is displayed. If no
    // value matches, the field is set to an empty string.
    if (MarketManagerUtils.isPurchaseFromFarmer && MarketManagerUtils.isBrokerForFarmerOptionOn && !brokerViewSelected) {
      layout10.setVisibility(View.VISIBLE);
      if (isEdit && farmersBroker != null) {
        String brokerId = "";
        for (Map.Entry<String, String> entry : MarketManagerUtils.mFirmBrokerNameIdListMap.get(firmSelectionData).entrySet()) {
          if (entry.getValue().equals(farmersBroker)) {
            brokerId = entry.getKey();
            break;
          }
        }
        brokerForFarmer.setText(brokerId);
      }
    }

    // The header shows the goods name with the count returned by totalReceiptCounter for this
    // type, firm and goods, for example 'Wheat (R : 12)'.
    totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName);
    goodsNameTextView.setText(goodsNameValue + " (R : " + totalReceipt + ")");

    // With manual goods weight, kg per bag is its own tappable box. A new record starts from the
    // saved preference, a conversion uses the bag weight passed in, and a plain edit uses the
    // manualGoodsWeight extra. Without it, the fixed weight only appears in the label, for example
    // ' x50 Wt/kg'.
    if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
      bagWeightTextview.setText(" x ");
      wtperkgValue.setVisibility(View.VISIBLE);
      wtperkgLabel.setVisibility(View.VISIBLE);

      if (!isEdit) {
        wtperkgValue.setText(String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext)));
      } else {
        if (convertToPurchase) {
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
   * Posting delays the scroll until the strip has been laid out, since getLeft only has its real
   * value after layout. The strip then scrolls so the button's left edge sits at its start.
   */
  private void focusOnView(final RadioButton rb) {
    hsv.post(new Runnable() {
      @Override
      public void run() {
        hsv.scrollTo(rb.getLeft(), 0);
      }
    });
  }


  /**
   * Replaces brokerage with the value stored for this firm and broker in the firm-broker brokerage
   * map. If the map, the firm entry or the broker is missing, brokerage keeps its current value.
   */
  private void getDefaultBrokerageVal() {
    if (MarketManagerUtils.mFirmBrokerNameBrokerageListMap != null && MarketManagerUtils.mFirmBrokerNameBrokerageListMap.containsKey(firmSelectionData) &&
            MarketManagerUtils.mFirmBrokerNameBrokerageListMap.get(firmSelectionData) != null && MarketManagerUtils.mFirmBrokerNameBrokerageListMap.get(firmSelectionData).containsKey(selectedBroker)) {
      brokerage = MarketManagerUtils.mFirmBrokerNameBrokerageListMap.get(firmSelectionData).get(selectedBroker);
    }
  }

  /**
   * Looks up the views and wires their listeners. It runs before onCreate reads the extras, so
   * every flag it checks except isEdit still holds its default here: brokerViewSelected and
   * convertToPurchase are false and isRecordConverted is null. It ends with the rate box as the
   * keypad target, then calls btn_OnClickListner for the remaining handlers.
   */
  private void intialization() {
    goodsNameTextView = findViewById(R.id.goodsHeader);
    // The tap only counts in purchase-from-farmer mode. The first tap raises tapGoods to 1; the
    // second opens the goods dialog and resets it to 0.
    goodsNameTextView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (MarketManagerUtils.isPurchaseFromFarmer) {
          if (tapGoods == 1) {
            tapGoods = 0;
            createGoodsDialog();
          } else {
            tapGoods++;
          }
        }
      }
    });
    brokerForFarmer = findViewById(R.id.BrokerForFarmer);
    addEntry = findViewById(R.id.addRecord);
    brokerNameTextView = findViewById(R.id.brokerName);
    bagQuantityTextView = findViewById(R.id.bag_qty);
    bagWeightTextview = findViewById(R.id.bagweight);
    wtperkgLabel = findViewById(R.id.wtperkgLabel);
    wtperkgValue = findViewById(R.id.wtperkgValue);
    bagRateTextView = findViewById(R.id.editBagRate);
    bagLooseWeightTextView = findViewById(R.id.weightTxtView);
    bagDecimalTextview = findViewById(R.id.weightDecimalTextView);
    totalQuintalTextView = findViewById(R.id.qTotal);
    gradeTextView = findViewById(R.id.gradetxt);
    hsv = (HorizontalScrollView) findViewById(R.id.hsv);

    enterButton = findViewById(R.id.btnenterId);

    farmerButton = findViewById(R.id.farmerbtn);
    btnCheck = findViewById(R.id.btnCheck);
    if (MarketManagerUtils.isPurchaseFromFarmer && !brokerViewSelected) {
      btnCheck.setVisibility(View.VISIBLE);
    }
    btnCheck.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        openRecordsDialog();
      }
    });

    farmerView = findViewById(R.id.farmer);
    brokerageText = findViewById(R.id.brokeragetxt);
    submit = findViewById(R.id.submitbtn);
    submitAndClose = findViewById(R.id.submitAndClose);
    // Editing keeps a single button, which saves and leaves. It is relabelled Submit, which also
    // makes forEditSubmit rely on isEdit alone.
    if (isEdit) {
      submit.setVisibility(View.GONE);
      submitAndClose.setText("Submit");
    }
    gradeRadioGroup = findViewById(R.id.gradeRadioGroup);
    brokerageRadioGroup = findViewById(R.id.brokerageRadioGroup);
    layout2 = findViewById(R.id.layout2);
    layout10 = findViewById(R.id.layout10);
    btnRefresh = findViewById(R.id.btnRefresh);
    if (MarketManagerUtils.enablequintalentry) {
      btnRefresh.setVisibility(View.VISIBLE);
    }

    // Clears the bag, loose and quintal boxes and both entry-mode flags, so either quintal entry
    // or bag-and-loose entry can be chosen again. The rate becomes the keypad target.
    btnRefresh.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        quantityLooseWtTexViewClickedFirst = false;
        quintalClickedFirst = false;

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

    btnBroker = findViewById(R.id.btnBroker);
    btnBroker.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        createBrokersDialog();
      }
    });

    btnVoiceSearch = findViewById(R.id.btnVoiceSearch);
    btnVoiceSearchPlace = findViewById(R.id.btnVoiceSearchPlace);
    editSearch = findViewById(R.id.editSearch);
    editSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    // Every edit copies the text into selectedBroker in upper case, so selectedBroker always
    // follows the field's latest text. The input type also asks the keyboard for capital letters.
    editSearch.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        selectedBroker = cs.toString().toUpperCase();
      }

      @Override
      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

      }

      @Override
      public void afterTextChanged(Editable arg0) {

      }
    });
    // Losing focus hides the keyboard. dispatchTouchEvent removes the focus when the user presses
    // outside the field.
    editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View arg0, boolean arg1) {
        if (!arg1) {
          hideKeyboard(arg0);
        }
      }
    });

    place = findViewById(R.id.place);
    // The place is stored in upper case on every change, like the name field.
    place.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        placeName = cs.toString().toUpperCase();
      }

      @Override
      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

      }

      @Override
      public void afterTextChanged(Editable arg0) {

      }
    });
    place.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View arg0, boolean arg1) {
        if (!arg1) {
          hideKeyboard(arg0);
        }
      }
    });

    mobileNo = findViewById(R.id.mobileNo);
    mobileNo.setInputType(InputType.TYPE_CLASS_NUMBER);
    // The number is captured in afterTextChanged exactly as typed. It is stored with the record
    // but not checked.
    mobileNo.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        mobileNum = s.toString();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
      }

    });
    mobileNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View arg0, boolean arg1) {
        if (!arg1) {
          hideKeyboard(arg0);
        }
      }
    });

    // Manual broker entry on a new record shows the typed-name field instead of the fixed broker
    // label, with a farmer or broker hint. onCreate later repeats some of these visibility choices
    // once the extras are known.
    if (MarketManagerUtils.ManualBrokerEntrySettings && !isEdit) {
      layout2.setVisibility(View.VISIBLE);
      brokerNameTextView.setVisibility(View.GONE);

      if (MarketManagerUtils.isPurchaseFromFarmer) {
        editSearch.setHint("Farmer Name");
      } else {
        editSearch.setHint("Broker Name");
      }

    } else {
      brokerNameTextView.setVisibility(View.VISIBLE);
      layout2.setVisibility(View.GONE);
    }

    brokerageText.setVisibility(View.GONE);
    brokerageRadioGroup.setVisibility(View.GONE);

    // Each of the first five DynamicBrokerageList entries becomes a visible brokerage button
    // unless it contains '-'. get is called for indexes 0 to 4, so the list must hold at least
    // five entries whenever dynamic brokerage applies.
    if (MarketManagerUtils.IsDynamicBrokerageApplied) {
      brokerageText.setVisibility(View.VISIBLE);
      brokerageRadioGroup.setVisibility(View.VISIBLE);

      String value1 = MarketManagerUtils.DynamicBrokerageList.get(0);
      if (!value1.contains("-")) {
        brokerage1RadioButton = findViewById(R.id.brokerage1);
        brokerage1RadioButton.setText(value1);
        brokerage1RadioButton.setVisibility(View.VISIBLE);
      }
      String value2 = MarketManagerUtils.DynamicBrokerageList.get(1);
      if (!value2.contains("-")) {
        brokerage2RadioButton = findViewById(R.id.brokerage2);
        brokerage2RadioButton.setText(value2);
        brokerage2RadioButton.setVisibility(View.VISIBLE);
      }
      String value3 = MarketManagerUtils.DynamicBrokerageList.get(2);
      if (!value3.contains("-")) {
        brokerage3RadioButton = (RadioButton) findViewById(R.id.brokerage3);
        brokerage3RadioButton.setText(value3);
        brokerage3RadioButton.setVisibility(View.VISIBLE);
      }
      String value4 = MarketManagerUtils.DynamicBrokerageList.get(3);
      if (!value4.contains("-")) {
        brokerage4RadioButton = findViewById(R.id.brokerage4);
        brokerage4RadioButton.setText(value4);
        brokerage4RadioButton.setVisibility(View.VISIBLE);
      }
      String value5 = MarketManagerUtils.DynamicBrokerageList.get(4);
      if (!value5.contains("-")) {
        brokerage5RadioButton = findViewById(R.id.brokerage5);
        brokerage5RadioButton.setText(value5);
        brokerage5RadioButton.setVisibility(View.VISIBLE);
      }
    } else {
      brokerageText.setVisibility(View.GONE);
      brokerageRadioGroup.setVisibility(View.GONE);
    }
    if (!MarketManagerUtils.IsConvertedRateEditable) {
      if ((convertToPurchase && purchaseSettingType.equals("Auction w Grade")) ||
              (isRecordConverted != null && isRecordConverted.equals("yes"))) {
        bagRateTextView.setEnabled(false);
      }
    }
    // intialization finishes by making rate the keypad target. Later branches of onCreate may move
    // the target to the bag box.
    bagLooseWeightTextView.setTag(UNSELECTED);
    bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);

    gradeRadioGroup.setTag(UNSELECTED);
    brokerageRadioGroup.setTag(UNSELECTED);

    currentCalcTextView = bagRateTextView;
    bagRateTextView.setTag(SELECTED);
    bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);

    bagQuantityTextView.setTag(UNSELECTED);
    bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);

    // The farmer picker button and label are shown only when farmer settings apply. submitRecord
    // then requires a farmer to be chosen.
    if (MarketManagerUtils.isFarmerSettingsApplied) {
      farmerButton.setVisibility(View.VISIBLE);
      farmerView.setVisibility(View.VISIBLE);
    } else {
      farmerButton.setVisibility(View.GONE);
      farmerView.setVisibility(View.GONE);
    }
    btn_OnClickListner();

    View mainLayout = findViewById(R.id.purchaseRelLayout);
    // Touching the background hides the soft keyboard. Any exception from hiding it is ignored,
    // and returning true consumes the touch.
    mainLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        try {
          MarketManagerUtils.hideSoftKeyboard(GatePass.this);
        } catch (Exception e) {
        }
        return true;
      }
    });
  }

  /**
   * Hides the keyboard for the window of the given view. Exceptions are swallowed so that a focus
   * change does not end the screen.
   */
  public void hideKeyboard(View view) {
    try {
      InputMethodManager inputMethodManager = (InputMethodManager) this
              .getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    } catch (Exception ex) {
    }
  }

  /**
   * On each press, a focused EditText loses focus if the press falls outside its on-screen
   * rectangle; its focus listener then hides the keyboard. The event is always passed on to normal
   * dispatch afterwards.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();

      if (v != null && (v instanceof EditText)) {
        Rect outRect = new Rect();
        v.getGlobalVisibleRect(outRect);

        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
          v.clearFocus();
        }
      }
    }
    return super.dispatchTouchEvent(event);
  }

  // Create an intent that can start the Speech Recognizer activity
  private void displaySpeechRecognizer() {
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    SharedPreferences pref = getSharedPreferences("language",
            Context.MODE_PRIVATE);
    String language = pref.getString("language", "EN");
    if (language.equals("HI")) {
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hi-IN");
    } else if (language.equals("MR")) {
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "mr-IN");
    } else if (language.equals("KN")) {
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "kn-IN");
    }
    try {
      startActivityForResult(intent, SPEECH_REQUEST_CODE);
    } catch (ActivityNotFoundException a) {
      Toast t = Toast.makeText(getApplicationContext(),
              "Sorry! Your device doesn't support Speech to Text",
              Toast.LENGTH_SHORT);
      t.show();
    }
  }

  /**
   * Back closes the database and finishes without calling setReturnData, so no broker list is
   * returned this way.
   */
  @Override
  public void onBackPressed() {
    if (database != null && database.isOpen()) {
      database.close();
    }
    finish();
  }

  /**
   * Adds the current name to brokers if it is not already there, and returns every collected name
   * joined with ':' as the result data. For example, ['RAM', 'SHYAM'] becomes 'RAM:SHYAM'. With a
   * null selectedBroker no result is set.
   */
  private void setReturnData() {

    if (selectedBroker != null) {

      if (!brokers.contains(selectedBroker)) {
        brokers.add(selectedBroker);
      }

      Intent result = new Intent();
      result.setData(Uri.parse(String.join(":", brokers)));
      setResult(RESULT_OK, result);
    }
  }

  /**
   * The receipt number ends up as the value returned by CurrentreceiptCounterValue for this type,
   * firm and goods, plus one: a returned 7 makes the next receipt 8. That result replaces the
   * preference value read and the date reset done before it. parseInt throws if the returned text
   * is not an integer.
   */
  @Override
  public void onResume() {
    super.onResume();

    SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
    receiptCounterValue = settings.getInt("receiptCounterValue", receiptCounterValue);
    currentDate = settings.getString("currentDate", currentDate);
    String currentSystemDate = MarketManagerUtils.getAPMCCurrentDate();

    if (currentDate != null && !currentDate.equalsIgnoreCase(currentSystemDate)) {
      receiptCounterValue = 1;
    }
    totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName);
    int counter = Integer.parseInt(MarketManagerUtils.CurrentreceiptCounterValue(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName).toString());
    receiptCounterValue = counter;
    receiptCounterValue = receiptCounterValue + 1;

  }

  private void btn_OnClickListner() {

    gradeRadioGroup
            .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

              // Choosing a grade untags every number box, so enter does nothing until a box is
              // tapped again. The label of the checked button is stored in grade.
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
                radioButton = findViewById(checkedId);
                grade = radioButton.getText().toString();
              }
            });

    // The request code is a static field set just before launching, so onActivityResult can tell
    // the name request from the place request.
    btnVoiceSearch.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        SPEECH_REQUEST_CODE = 0;
        displaySpeechRecognizer();
      }
    });

    btnVoiceSearchPlace.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        SPEECH_REQUEST_CODE = 1;
        displaySpeechRecognizer();
      }
    });

    // Brokerage works like the grade group: every box is untagged and the checked label is stored
    // as brokerage text, for example '1.5'.
    brokerageRadioGroup
            .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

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

                brokerageRadioGroup.setTag(SELECTED);
                gradeRadioGroup.setTag(UNSELECTED);
                radioButton = findViewById(checkedId);
                brokerage = radioButton.getText().toString();
              }
            });

    // Enter commits the target box and moves on in the order rate, bags, loose weight. The box
    // text is parsed into the matching working value, its tag is cleared and the next box is
    // tagged. The delete key is shown and the dot key hidden, since the dot is only used for
    // quintal entry.
    enterButton.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                btnDot.setVisibility(View.GONE);
                btnDel.setVisibility(View.VISIBLE);

                if (bagRateTextView.getTag().equals(SELECTED)) {
                  bagRateTextView.setText("" + currentCalcTextView.getText());
                  bagRate = Double.parseDouble(bagRateTextView.getText().toString());
                  bagRateTextView.setTag(UNSELECTED);

                  // In edit mode, or once quintal entry has started, the next box is not
                  // highlighted. In farmer multi-entry mode the keypad goes straight to loose
                  // weight because the bag box is hidden.
                  if (!isEdit && !quintalClickedFirst) {
                    bagQuantityTextView.setTag(SELECTED);
                    bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
                  }
                  bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
                  if (MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed && MarketManagerUtils.isPurchaseFromFarmer && !brokerViewSelected) {
                    currentCalcTextView = bagLooseWeightTextView;
                  } else {
                    if (!quintalClickedFirst) {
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

                  if (!quintalClickedFirst) {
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

    // Tapping the bag box chooses bag-and-loose entry, unless quintal entry came first. The box is
    // reset to 0 and the total recalculated, so the old bag count drops out of the total straight
    // away.
    bagQuantityTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!quintalClickedFirst) {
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

    // The rate can be retyped only when converted rates are editable, or when the record is
    // neither an auction being converted nor already converted. The box then restarts at 0 and the
    // total is recalculated.
    bagRateTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (MarketManagerUtils.IsConvertedRateEditable || (!((convertToPurchase && purchaseSettingType.equals("Auction w Grade")) ||
                (isRecordConverted != null && isRecordConverted.equals("yes"))))) {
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
      }
    });

    bagLooseWeightTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!quintalClickedFirst) {
          quantityLooseWtTexViewClickedFirst = true;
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

    // The kg-per-bag box is tappable only with manual goods weight. It restarts at 0, and
    // submitRecord later checks it against the configured range.
    if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
      wtperkgValue.setOnClickListener(new View.OnClickListener() {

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

    // Quintal entry is offered only when enablequintalentry is on and bags or loose weight have
    // not been entered first. It shows the dot key and hides delete. handleNumber then works out
    // bags and loose weight from the typed total.
    totalQuintalTextView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (MarketManagerUtils.enablequintalentry && !quantityLooseWtTexViewClickedFirst) {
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
    });

    // The half-kg box toggles between '0' and '5' and recomputes the total. Example with 50 kg per
    // bag, 10 bags and 20 kg loose: a tap from '0' gives 500/100 + 20.5/100 = 5.205 and shows '5'.
    // A second tap gives 5.2 and shows '0'. Either total passes through threeDigitDecimal before
    // it is shown.
    bagDecimalTextview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!quintalClickedFirst) {
          quantityLooseWtTexViewClickedFirst = true;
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

            totalQuintal = ((double) bagWeightPerKg * bagQuantity / 100) + (bagLoseWeight / 100);
            totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);
            totalQuintalTextView.setText("" + totalQuintal);
            bagDecimalTextview.setText(String.valueOf(5));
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

                    if (bagDecimalWeight == 5.0) {
                      bagLoseWeight = bagLoseWeight + 0.0;
                    }
                    totalQuintal = ((double) bagWeightPerKg * bagQuantity / 100) + (bagLoseWeight / 100);

                    totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);
                    totalQuintalTextView.setText("" + totalQuintal);

                    bagDecimalTextview.setText(String.valueOf(0));
          }

          gradeRadioGroup.setTag(UNSELECTED);
          brokerageRadioGroup.setTag(UNSELECTED);

        }
      }
    });

    // Opens the farmer list with request code 11, which onActivityResult handles apart from speech
    // results. A new record clears the previous farmer first. isWindowOpened blocks a second
    // launch until the result arrives.
    farmerButton.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                if (!isWindowOpened) {
                  if (!isEdit) {
                    MarketManagerUtils.selectedFarmer = "";
                  }

                  Intent intent = new Intent(mContext,
                          FarmersListActivity.class);
                  startActivityForResult(intent, 11);
                  isWindowOpened = true;
                }

              }
            });

    // Checks, in this order: a non-empty farmer name, a non-zero rate, a non-zero loose weight, a
    // chosen grade, and a rate text of at least three characters ('95' fails, '100' passes). The
    // first failure shows a dialog; a short rate also resets the rate to 0 and makes it the
    // target. An entry that passes becomes a table row.
    addEntry.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                int length = bagRateTextView.length();
                AlertDialog.Builder builder = new AlertDialog.Builder(GatePass.this);
                if (selectedBroker.trim().equals("")) {
                  builder.setTitle("Please enter farmer name");
                  builder.setPositiveButton("OK",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                              dialog.cancel();
                            }
                          });
                  builder.show();
                } else if (bagRate == 0) {
                  builder.setTitle("Please enter valid rate");
                  builder.setPositiveButton("OK",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int arg1) {
                              dialog.cancel();
                            }
                          });
                  builder.show();
                } else if (bagLoseWeight == 0) {
                  builder.setTitle("Please enter valid loose weight");
                  builder.setPositiveButton("OK",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int arg1) {
                              dialog.cancel();
                            }
                          });
                  builder.show();
                } else if (grade == null) {
                  builder.setTitle("Please enter grade");
                  builder.setPositiveButton("OK",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int arg1) {
                              dialog.cancel();
                            }
                          });
                  builder.show();
                } else if (length < 3) {
                  builder.setTitle("Rate should be at least 3 digits");
                  builder.setPositiveButton("OK",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int arg1) {
                              dialog.cancel();
                            }
                          });
                  builder.show();
                  bagRateTextView.setTag(SELECTED);
                  bagRateTextView
                          .setBackgroundResource(R.drawable.selected_textview_shape);
                  bagQuantityTextView.setTag(UNSELECTED);
                  bagQuantityTextView
                          .setBackgroundResource(R.drawable.textview_shape);
                  bagLooseWeightTextView.setTag(UNSELECTED);
                  bagLooseWeightTextView
                          .setBackgroundResource(R.drawable.textview_shape);
                  bagDecimalTextview.setTag(UNSELECTED);
                  bagDecimalTextview
                          .setBackgroundResource(R.drawable.textview_shape);
                  bagRateTextView.setText("0");
                  currentCalcTextView = bagRateTextView;
                }else {
                  addData();

                  // calculateQuintal runs after addData so the total includes the new row.
                  // Clearing the boxes afterwards does not change that total, because in this mode
                  // the total comes from the rows.
                  calculateQuintal();
                  bagLooseWeightTextView.setText("0");
                  bagDecimalTextview.setText("0");
                  currentCalcTextView = bagLooseWeightTextView;
                  bagLoseWeight = 0;
                }
              }
            });

    // Saves and keeps the screen open for the next record.
    submit.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed && MarketManagerUtils.isPurchaseFromFarmer && !brokerViewSelected) {
          insertMultipleRecords();

          // The rows are checked again, silently, before anything is cleared, because
          // insertMultipleRecords saves only valid rows. addHeaders comes last because it removes
          // every row.
          if (areEntriesPresent() && areValidEntriesPresent(false)) {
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
            if(database.isOpen()) {
              totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName);
              goodsNameTextView.setText(goodsNameValue + " (R : " + totalReceipt + ")");
            }
            addHeaders();
          }
        } else {
          submitRecord(false);
        }

        // The name is remembered so that a later submit-and-close can return it.
        if (selectedBroker != null && !brokers.contains(selectedBroker)) {
          brokers.add(selectedBroker);
        }
      }
    });

    // forEditSubmit is true when editing or while the button reads 'Submit & Close'. It decides
    // whether a successful save closes the screen.
    submitAndClose.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        boolean forEditSubmit = isEdit || (submitAndClose.getText().toString().equals("Submit & Close"));
        if (MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed && MarketManagerUtils.isPurchaseFromFarmer && !brokerViewSelected) {
          insertMultipleRecords();

          if (areEntriesPresent()) {
            if (areValidEntriesPresent(true)) {
              // brokerage is cleared before returning so it does not carry over. In multi-entry
              // mode the save itself already happened in insertMultipleRecords.
              if (forEditSubmit) {
                brokerage = null;
                setReturnData();
                finish();
              }
            }
          }
        } else {
          submitRecord(forEditSubmit);
        }

      }
    });

  }

  /**
   * Scans the rows after the header, reading the rate EditText at child 1 and the loose-weight
   * EditText at child 2. The loose weight is checked before the rate. The first row with an empty
   * or zero value stops the scan with false and, when showMessage is set, a toast naming the
   * problem. A value that fails to parse leaves the row counted as valid.
   */
  private boolean areValidEntriesPresent(boolean showMessage) {

    TableLayout tableLayout = findViewById(R.id.tableEntryDetails);
    EditText rateData;
    EditText looseWtData;
    boolean isValidEntry = true;

    for (int i = 1; i < tableLayout.getChildCount(); i++) {

      TableRow row = (TableRow) tableLayout.getChildAt(i);
      if (row == null) continue;

      rateData = (EditText) row.getChildAt(1);
      looseWtData = (EditText) row.getChildAt(2);

      if (looseWtData.getText().toString().equals("")) {
        if (showMessage) {
          Toast.makeText(getApplicationContext(), "Loose Wt cannot be empty.", Toast.LENGTH_LONG).show();
        }
        isValidEntry = false;
      } else if (rateData.getText().toString().equals("")) {
        if (showMessage) {
          Toast.makeText(getApplicationContext(), "Rate cannot be empty.", Toast.LENGTH_LONG).show();
        }
        isValidEntry = false;
      } else {
        try {
          double weight = Double.parseDouble(looseWtData.getText().toString());
          if (weight == 0) {
            if (showMessage) {
              Toast.makeText(getApplicationContext(), "Loose Wt cannot be zero.", Toast.LENGTH_LONG).show();
            }
            isValidEntry = false;
          } else {
            double rate = Double.parseDouble(rateData.getText().toString());
            if (rate == 0) {
              if (showMessage) {
                Toast.makeText(getApplicationContext(), "Rate cannot be zero.", Toast.LENGTH_LONG).show();
              }
              isValidEntry = false;
            }
          }
        } catch (Exception ex) {

        }
      }

      if (!isValidEntry) {
        break;
      }

    }

    return isValidEntry;
  }

  /**
   * Returns true as soon as a non-null child follows the header at index 0. A table holding only
   * its header gives false.
   */
  private boolean areEntriesPresent() {
    TableLayout tableLayout = findViewById(R.id.tableEntryDetails);
    TableRow row;
    for (int i = 1; i < tableLayout.getChildCount(); i++) {

      row = (TableRow) tableLayout.getChildAt(i);
      if (row == null) continue;

      return true;
    }

    return false;
  }

  /**
   * Saves the whole table as one record. Loose weights are summed into Weight and the total is
   * that sum divided by 100. The first row's rate and grade become Rate and Grade, and every row
   * goes into comma-joined lists. For rows of 40.5 kg and 59.5 kg, Weight is 100.0 and Total is
   * 1.0. New records are inserted with a fresh Guid and receipt number; edits update the row whose
   * Guid was passed in.
   */
  private void insertMultipleRecords() {
    TableLayout tableLayout = findViewById(R.id.tableEntryDetails);
    TableRow row;
    Spinner gradeSpinner;
    EditText rateData;
    EditText looseWtData;
    String updatedGrade;
    String updatedRate;
    String updatedLooseWt;
    Double looseWt = 0.0;

    String apmcCurrentDate = MarketManagerUtils.getAPMCCurrentDate();
    String currentTime = MarketManagerUtils.getCurrentTime();

    if (areEntriesPresent()) {
      if (areValidEntriesPresent(true)) {

        String brokerId = MarketManagerUtils.getNewBrokerId(firmSelectionData, selectedBroker, true);
        List<String> gradeList = new ArrayList<>();
        List<String> rateList = new ArrayList<>();
        List<String> looseWtList = new ArrayList<>();
        List<String> multipleEntryRecordIds = new ArrayList<>();

        for (int i = 1; i < tableLayout.getChildCount(); i++) {

          row = (TableRow) tableLayout.getChildAt(i);
          if (row == null) continue;

          rateData = (EditText) row.getChildAt(1);
          looseWtData = (EditText) row.getChildAt(2);
          gradeSpinner = (Spinner) row.getChildAt(3);

          // Each loose text is non-empty and passed the validity check just above, so it normally
          // parses here.
          looseWt += Double.parseDouble(looseWtData.getText().toString());

          updatedGrade = gradeSpinner.getSelectedItem().toString();
          gradeList.add(updatedGrade);
          updatedRate = rateData.getText().toString();
          rateList.add(updatedRate);
          updatedLooseWt = looseWtData.getText().toString();
          looseWtList.add(updatedLooseWt);
          // The row tag is the Guid given when the row was created, or the record id it was
          // rebuilt from in onCreate.
          multipleEntryRecordIds.add(row.getTag().toString());

        }

        // The goods label is built from bagWeightPerKg before it is zeroed a few lines below, so
        // it keeps the kg per bag last parsed from the boxes.
        if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
          goodsName = goodsNameValue + " - " + bagWeightPerKg + " kg/bag";
          MarketManagerUtils.setGoodsWeightPreference(mContext, bagWeightPerKg);
        }

        // The bag count and kg per bag are zero for this record, so Total depends only on the
        // summed loose weight.
        bagRate = Double.parseDouble(rateList.get(0));
        bagQuantity = Double.parseDouble("0");
        bagWeightPerKg = Integer.parseInt("0");
        bagLoseWeight = looseWt;

        totalQuintal = looseWt / 100;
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
        initialValues.put("Grade", gradeList.get(0));
        if (MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings) {
          initialValues.put("DynamicBrokerage", brokerage);
        } else {
          initialValues.put("DynamicBrokerage", (String) null);
        }
        initialValues.put("Goods", goodsName);

        // The lists keep table order, so position n in GradeList, RateList, LooseWtList and
        // modelMultipleEntriesId describes the same row. onCreate splits them back on commas when
        // editing.
        initialValues.put("GradeList", String.join(",", gradeList));
        initialValues.put("RateList", String.join(",", rateList));
        initialValues.put("LooseWtList", String.join(",", looseWtList));
        initialValues.put("modelMultipleEntriesId", String.join(",", multipleEntryRecordIds));


        initialValues.put("BrokerForFarmer", MarketManagerUtils.getNewBrokerId(firmSelectionData, brokerForFarmer.getText().toString(), false));

        // The farmer id is looked up by the farmer's name, so a name missing from the map stores a
        // null FarmerId.
        if (MarketManagerUtils.isFarmerSettingsApplied) {
          initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
          initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
        }

        // Only a new record gets receipt, date, time, Guid and the firm, broker and goods ids. An
        // edit keeps the stored values for those columns unless initialValues still holds them
        // from an earlier write.
        if (!isEdit) {
          initialValues.put("Receipt", Integer.valueOf(receiptCounterValue));
          initialValues.put("Date", apmcCurrentDate);
          initialValues.put("Time", currentTime);
          initialValues.put("Guid", MarketManagerUtils.getGUID());
          initialValues.put("IsFarmerRecord", true);
          initialValues.put("FirmId", MarketManagerUtils.mFirmNameIdListMap.get(firmSelectionData));

          initialValues.put("BrokerId", brokerId);
          if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
            String goodsId = MarketManagerUtils.getNewGoodsId(firmSelectionData, goodsName);
            initialValues.put("GoodsId", goodsId);

          } else {
            initialValues.put("GoodsId", MarketManagerUtils.mFirmGoodsNameIdListMap.get(firmSelectionData).get(goodsName));
          }

          database.insert(SHARE_TABLE, null, initialValues);

          Toast.makeText(getApplicationContext(),
                  "Record inserted Successfully", Toast.LENGTH_LONG).show();

        } else {
          // Synced is set to null on every edit. Matching by Guid updates exactly the record that
          // was opened.
          initialValues.putNull("Synced");
          String whereClause = "Guid = ?";
          String[] whereArgs = {guid};

          if (MarketManagerUtils.ManualGoodsWeightEntrySettings || MarketManagerUtils.isPurchaseFromFarmer) {
            initialValues.put("Goods", goodsName);
            String goodsId = MarketManagerUtils.getNewGoodsId(firmSelectionData, goodsName);
            initialValues.put("GoodsId", goodsId);
          }

          database.update(SHARE_TABLE, initialValues,
                  whereClause, whereArgs);

          Toast.makeText(getApplicationContext(),
                  "Record updated Successfully", Toast.LENGTH_LONG).show();
        }
        // Grade and brokerage are saved as defaults and then cleared. A further entry on this
        // screen must choose a grade again; a new screen starts from the saved grade.
        MarketManagerUtils.setGradeLabelPreference(getApplicationContext(),
                grade);
        MarketManagerUtils.setBrokerageValuePreference(getApplicationContext(), brokerage);

        grade = null;
        brokerage = null;

        // The receipt number goes up before printing, so the printed receipt shows the incremented
        // value.
        receiptCounterValue++;
        if (MarketManagerUtils.PrinterAvailable) {
          printMultipleRecordsReceipt(1);
        }
        Toast.makeText(getApplicationContext(),
                "Record inserted Successfully", Toast.LENGTH_LONG).show();

        // When an edited record had rows deleted, their tags go to DeleteWebRecords.PostData with
        // this screen as listener. NotifyRecordDelete is the callback it can invoke.
        if (isEdit & deletedGuids != null && deletedGuids.size() > 0) {
          DeleteWebRecords.PostData deleteRec = new DeleteWebRecords.PostData(getApplicationContext(), deletedGuids, "", true);
          deleteRec.addListener(this);
          deleteRec.execute();
        }

      }
    } else {
      Toast.makeText(getApplicationContext(),
              "Please add atleast one entry.", Toast.LENGTH_LONG).show();

    }
  }

  /**
   * Printing runs on its own thread; toasts are posted back with runOnUiThread because they must
   * be shown from the UI thread. If the status equals -1403, the out-of-paper message is shown and
   * nothing is printed. Otherwise lines are appended with changing formats and sent with
   * setPrintStart, whose status gets the same check.
   */
  private void printMultipleRecordsReceipt(final int fontsStyle) {

    new Thread(new Runnable() {
      @Override
      public void run() {
        Printer printer = DriverManager.getInstance().getPrinter();
        int status = printer.getPrinterStatus();
        if (status == -1403) {
          runOnUiThread(new Runnable() {

            @Override
            public void run() {
              Toast.makeText(mContext, R.string.printer_out_of_paper, Toast.LENGTH_SHORT).show();
            }
          });
          return;
        } else {
          PrnStrFormat format = new PrnStrFormat();
          format.setTextSize(30);
          format.setAli(Layout.Alignment.ALIGN_CENTER);
          format.setStyle(PrnTextStyle.BOLD);
          if (fontsStyle == 0) {
            format.setFont(PrnTextFont.DEFAULT);
          } else {
            format.setFont(PrnTextFont.CUSTOM);
            // fontsStyle 1, which every caller passes, selects the custom font loaded from the
            // fonts folder of external storage. 0 keeps the default font.
            format.setPath(Environment.getExternalStorageDirectory() + "/fonts/fangzhengyouyuan.ttf");
          }
          printer.setPrintAppendString("PURCHASE RECEIPT", format);

          format.setTextSize(30);
          format.setStyle(PrnTextStyle.NORMAL);
          format.setAli(Layout.Alignment.ALIGN_NORMAL);
          String date = MarketManagerUtils.getCurrentDate("dd/MM/yyyy");
          String time = MarketManagerUtils.getCurrentTime("hh:mm aaa");
          printer.setPrintAppendString("RCPT NO.: " + receiptCounterValue + " (" + MarketManagerUtils.MobileUserName + ")", format);
          printer.setPrintAppendString(date + " " + time, format);
          printer.setPrintAppendString(" ", format);
          format.setTextSize(25);
          format.setStyle(PrnTextStyle.BOLD);
          format.setAli(Layout.Alignment.ALIGN_NORMAL);
          printer.setPrintAppendString("PURCHASER: " + firmSelectionData, format);
          printer.setPrintAppendString("SELLER: " + selectedBroker, format);
          printer.setPrintAppendString("GOODS: " + goodsName, format);
          printer.setPrintAppendString(" ", format);
          format.setTextSize(25);
          format.setStyle(PrnTextStyle.BOLD_ITALIC);
          printer.setPrintAppendString("PURCHASE DETAILS", format);
          format.setTextSize(20);
          format.setStyle(PrnTextStyle.BOLD);
          printer.setPrintAppendString("-----------------------------------------", format);

          TableLayout tableLayout = findViewById(R.id.tableEntryDetails);
          TableRow row;
          Spinner gradeSpinner;
          EditText rateData;
          EditText looseWtData;

          format.setAli(Layout.Alignment.ALIGN_NORMAL);
          format.setStyle(PrnTextStyle.NORMAL);
          format.setTextSize(20);
          format.setLetterSpacing(0);
          format.setStyle(PrnTextStyle.BOLD);
          // Each column is padded with rightPad to a fixed width of 4, 8, 8, 6 or 11 characters
          // and starts with '|', so the header and the rows line up. rightPad never shortens, so a
          // longer value pushes the following columns to the right.
          printer.setPrintAppendString(StringUtils.rightPad("| #", 4, " ") + StringUtils.rightPad("| Wt", 8, " ") + StringUtils.rightPad("| Rate", 8, " ")
                  + StringUtils.rightPad("| G/K", 6, " ") + StringUtils.rightPad("| Amount", 11, " ") + "|", format);
          printer.setPrintAppendString("-------------------------------------", format);

          // DecimalFormat uses only the last grouping interval and no fraction digits, so
          // '##,##,###' groups by threes and rounds half-even to whole units. 101250.0 prints as
          // '101,250' and 13012.5 prints as '13,012'.
          DecimalFormat myFormatter = new DecimalFormat("##,##,###");
          Double totalAmount = 0.0;
          Double totalLooseWt = 0.0;

          // Each row's amount is rate times loose kilograms. For rate 2500 and 40.5 kg the line
          // shows '|1', '|40.50Kg', '|₹2,500', the grade and '|₹101,250'. The loop reuses the
          // shared grade, bagRate and bagLoseWeight fields for each row.
          for (int i = 1; i < tableLayout.getChildCount(); i++) {

            row = (TableRow) tableLayout.getChildAt(i);
            if (row == null) continue;

            rateData = (EditText) row.getChildAt(1);
            looseWtData = (EditText) row.getChildAt(2);
            gradeSpinner = (Spinner) row.getChildAt(3);

            grade = gradeSpinner.getSelectedItem().toString();
            bagQuantity = Double.parseDouble("0");
            bagRate = Double.parseDouble(rateData.getText().toString());
            bagWeightPerKg = Integer.parseInt("0");
            bagLoseWeight = Double.parseDouble(looseWtData.getText().toString());

            String rate = myFormatter.format(bagRate);
            String totalPrice = myFormatter.format(bagRate * bagLoseWeight);

            totalLooseWt = totalLooseWt + bagLoseWeight;
            totalAmount = totalAmount + (bagRate * bagLoseWeight);

            printer.setPrintAppendString(StringUtils.rightPad("|" + (String.valueOf(i)), 4, " ")
                    + StringUtils.rightPad("|" + String.format("%.2f", bagLoseWeight) + "Kg", 8, " ")
                    + StringUtils.rightPad("|₹" + rate, 8, " ")
                    + StringUtils.rightPad("|" + grade, 6, " ")
                    + StringUtils.rightPad("|₹" + totalPrice, 11, " ") + "|", format);

          }

          format.setStyle(PrnTextStyle.BOLD);
          format.setTextSize(20);
          printer.setPrintAppendString("-------------------------------------", format);
          // The total weight is printed with the double's default text, for example '100.0Kg',
          // while the amount uses the grouping format.
          printer.setPrintAppendString("    TOTAL WEIGHT: " + totalLooseWt + "Kg", format);
          printer.setPrintAppendString("    TOTAL AMOUNT: ₹" + myFormatter.format(totalAmount) + "/-", format);
          printer.setPrintAppendString("-------------------------------------", format);
          printer.setPrintAppendString(" ", format);

          format.setStyle(PrnTextStyle.BOLD_ITALIC);
          format.setTextSize(25);
          printer.setPrintAppendString("SIGNATURE ", format);
          printer.setPrintAppendString(" ", format);
          printer.setPrintAppendString(" -----------------------------", format);

          format.setAli(Layout.Alignment.ALIGN_CENTER);
          format.setTextSize(20);
          format.setStyle(PrnTextStyle.BOLD_ITALIC);
          printer.setPrintAppendString("MarketManager, Sample Software", format);

          printer.setPrintAppendString(" ", format);
          printer.setPrintAppendString(" ", format);
          printer.setPrintAppendString(" ", format);
          printer.setPrintAppendString(" ", format);

          status = printer.setPrintStart();

          if (status == -1403) {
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
   * Uses the same layout as the multi-entry receipt, but prints one line for the current record
   * and adds a broker line in broker-for-farmer mode. The amount is rate times totalQuintal: rate
   * 2500 and 5.205 quintals give 13012.5, printed as '13,012'.
   */
  private void printReceipt(final int fontsStyle) {

    new Thread(new Runnable() {
      @Override
      public void run() {
        Printer printer = DriverManager.getInstance().getPrinter();
        int status = printer.getPrinterStatus();
        if (status == -1403) {
          runOnUiThread(new Runnable() {

            @Override
            public void run() {
              Toast.makeText(mContext, R.string.printer_out_of_paper, Toast.LENGTH_SHORT).show();
            }
          });
          return;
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
          printer.setPrintAppendString("PURCHASE RECEIPT", format);

          format.setTextSize(30);
          format.setStyle(PrnTextStyle.NORMAL);
          format.setAli(Layout.Alignment.ALIGN_NORMAL);
          String date = MarketManagerUtils.getCurrentDate("dd/MM/yyyy");
          String time = MarketManagerUtils.getCurrentTime("hh:mm aaa");
          printer.setPrintAppendString("RCPT NO.: " + receiptCounterValue + " (" + MarketManagerUtils.MobileUserName + ")", format);
          printer.setPrintAppendString(date + " " + time, format);
          printer.setPrintAppendString(" ", format);
          format.setTextSize(25);
          format.setStyle(PrnTextStyle.BOLD);
          format.setAli(Layout.Alignment.ALIGN_NORMAL);
          printer.setPrintAppendString("PURCHASER: " + firmSelectionData, format);
          printer.setPrintAppendString("SELLER: " + selectedBroker, format);
          printer.setPrintAppendString("GOODS: " + goodsName, format);
          if (MarketManagerUtils.isPurchaseFromFarmer && MarketManagerUtils.isBrokerForFarmerOptionOn && !brokerViewSelected) {
            printer.setPrintAppendString("BROKER: " + brokerForFarmer.getText().toString(), format);
          }
          printer.setPrintAppendString(" ", format);
          format.setTextSize(25);
          format.setStyle(PrnTextStyle.BOLD_ITALIC);
          printer.setPrintAppendString("PURCHASE DETAILS", format);
          format.setTextSize(20);
          format.setStyle(PrnTextStyle.BOLD);
          printer.setPrintAppendString("-----------------------------------------", format);

          TableLayout tableLayout = findViewById(R.id.tableEntryDetails);

          format.setAli(Layout.Alignment.ALIGN_NORMAL);
          format.setStyle(PrnTextStyle.NORMAL);
          format.setTextSize(20);
          format.setLetterSpacing(0);
          format.setStyle(PrnTextStyle.BOLD);
          printer.setPrintAppendString(StringUtils.rightPad("| Bags", 6, " ") + StringUtils.rightPad("| Wt", 8, " ") + StringUtils.rightPad("| Q", 8, " ")
                  + StringUtils.rightPad("| Rate", 8, " ") + StringUtils.rightPad("| G/K", 6, " ") + "|", format);
          printer.setPrintAppendString("-------------------------------------", format);

          DecimalFormat myFormatter = new DecimalFormat("##,##,###");
          String rate = myFormatter.format(bagRate);
          String totalPrice = myFormatter.format(bagRate * totalQuintal);

          // The bag count is cast to int, so any fraction is dropped. The loose weight is printed
          // with two decimals and the quintal total with its default text.
          printer.setPrintAppendString(StringUtils.rightPad("|" + ((int) (bagQuantity)), 6, " ")
                  + StringUtils.rightPad("|" + String.format("%.2f", bagLoseWeight) + "Kg", 8, " ")
                  + StringUtils.rightPad("|" + totalQuintal, 8, " ")
                  + StringUtils.rightPad("|₹" + rate, 8, " ")
                  + StringUtils.rightPad("|" + grade, 6, " ") + "|", format);

          format.setStyle(PrnTextStyle.BOLD);
          format.setTextSize(20);
          printer.setPrintAppendString("-------------------------------------", format);
          printer.setPrintAppendString("    TOTAL AMOUNT: ₹" + totalPrice + "/-", format);
          printer.setPrintAppendString("-------------------------------------", format);
          printer.setPrintAppendString(" ", format);

          format.setStyle(PrnTextStyle.BOLD_ITALIC);
          format.setTextSize(25);
          printer.setPrintAppendString("SIGNATURE ", format);
          printer.setPrintAppendString(" ", format);
          printer.setPrintAppendString(" -----------------------------", format);

          format.setAli(Layout.Alignment.ALIGN_CENTER);
          format.setTextSize(20);
          format.setStyle(PrnTextStyle.BOLD_ITALIC);
          printer.setPrintAppendString("MarketManager, Sample Software", format);

          printer.setPrintAppendString(" ", format);
          printer.setPrintAppendString(" ", format);
          printer.setPrintAppendString(" ", format);
          printer.setPrintAppendString(" ", format);

          status = printer.setPrintStart();

          if (status == -1403) {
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
   * Opens the record list for today's 'Purchase w Grade' records of this firm and goods. The
   * separate bundles merge into one set of extras. The intent is stored with setTransactionIntent
   * so backToActvity can rebuild the same request later.
   */
  private void openRecordsDialog() {
    Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
    Bundle bundleForOpenedPage = new Bundle();
    bundleForOpenedPage.putString("fromMMTransactionSelection", "Firm Transaction");
    Bundle bundleForTransaction = new Bundle();
    bundleForTransaction.putString("fromMM", "Today's");
    Bundle bundleForGoodsName = new Bundle();
    bundleForGoodsName.putString("fromMMGoodsName", goodsName);
    Bundle bundleForGoodsNameValue = new Bundle();
    bundleForGoodsNameValue.putString("fromMMGoodsNameValue", goodsNameValue);
    Bundle bundleForGoodsWeight = new Bundle();
    bundleForGoodsWeight.putString("fromMMGoodsWeight", bagWeight);
    Bundle bundleForTransactionType = new Bundle();
    bundleForTransactionType.putString("fromMMPurchaseSetting", "Purchase w Grade");
    Bundle bundleForFirmName = new Bundle();
    bundleForFirmName.putString("fromMMFirmName", firmSelectionData);

    intent.putExtras(bundleForGoodsWeight);
    intent.putExtras(bundleForOpenedPage);
    intent.putExtras(bundleForGoodsNameValue);
    intent.putExtras(bundleForGoodsName);
    intent.putExtras(bundleForTransactionType);
    intent.putExtras(bundleForFirmName);
    intent.putExtras(bundleForTransaction);

    MarketManagerUtils.setTransactionIntent(intent);
    startActivity(intent);
  }

  /**
   * Saves a single record. All boxes are parsed first, so each must hold a number. A non-zero
   * half-kg box adds 0.5 kg: 20 with '5' gives 20.5. The checks then run in order, and the first
   * failure shows a dialog and stops. Input that passes is written in one of three ways: an update
   * in place, an auction conversion, or a new insert.
   */
  private void submitRecord(boolean forSubmitAndClose) {

    bagQuantity = Double.parseDouble(bagQuantityTextView.getText().toString());
    bagRate = Double.parseDouble(bagRateTextView.getText().toString());
    if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
      bagWeightPerKg = Integer.parseInt(wtperkgValue.getText().toString());
      bagWeight = wtperkgValue.getText().toString();
    } else {
      bagWeightPerKg = Integer.parseInt(bagWeight.toString());
    }

    bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText()
            .toString());
    bagDecimalWeight = Double.parseDouble(bagDecimalTextview.getText()
            .toString());

    if (bagDecimalWeight > 0.0) {
      bagLoseWeight = bagLoseWeight + 0.5;
    }

    int length = bagRateTextView.length();
    AlertDialog.Builder builder = new AlertDialog.Builder(GatePass.this);
    // The order of checks is: farmer chosen, name entered, rate non-zero, quintal non-zero in
    // quintal mode, bags or loose weight non-zero, brokerage present, grade chosen, rate at least
    // three characters, loose weight below one bag, kg per bag within range.
    if (MarketManagerUtils.isFarmerSettingsApplied && MarketManagerUtils.selectedFarmer.equals("")) {
      builder.setTitle("Please select farmer");
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int arg1) {
          dialog.cancel();
        }
      });
      builder.show();
    } else if (selectedBroker.trim().equals("")) {
      builder.setTitle("Please enter broker name");
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int arg1) {
          dialog.cancel();
        }
      });
      builder.show();
    } else if (bagRate == 0) {
      builder.setTitle("Please enter valid rate");
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int arg1) {
          dialog.cancel();
        }
      });
      builder.show();
    } else if (quintalClickedFirst && Double.parseDouble(totalQuintalTextView.getText().toString()) == 0) {
      builder.setTitle("Please enter valid Q");
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int arg1) {
          dialog.cancel();
        }
      });
      builder.show();
    } else if (bagQuantity == 0 && bagLoseWeight == 0) {
      if (MarketManagerUtils.enablequintalentry && !quintalClickedFirst && !quantityLooseWtTexViewClickedFirst) {
        builder.setTitle("Please enter valid no of bags or lose weight or Q");
      } else {
        builder.setTitle("Please enter valid no of bags or lose weight");
      }

      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int arg1) {
          dialog.cancel();
        }
      });
      builder.show();
    } else if ((MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings) && brokerage == null) {
      if (MarketManagerUtils.IsDynamicBrokerageApplied) {
        builder.setTitle("Please enter brokerage");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int arg1) {
            dialog.cancel();
          }
        });
        builder.show();
      } else {
        brokerage = "0.0";
      }
    } else if (grade == null) {
      builder.setTitle("Please enter grade");
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int arg1) {
          dialog.cancel();
        }
      });
      builder.show();
    } else if (length < 3) {
      builder.setTitle("Rate should be at least 3 digits");
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int arg1) {
          dialog.cancel();
        }
      });
      builder.show();
      bagRateTextView.setTag(SELECTED);
      bagRateTextView
              .setBackgroundResource(R.drawable.selected_textview_shape);
      bagQuantityTextView.setTag(UNSELECTED);
      bagQuantityTextView
              .setBackgroundResource(R.drawable.textview_shape);
      bagLooseWeightTextView.setTag(UNSELECTED);
      bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
      bagDecimalTextview.setTag(UNSELECTED);
      bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
      bagRateTextView.setText("0");
      currentCalcTextView = bagRateTextView;
    } else if (!MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed && (bagLoseWeight >= Double.parseDouble(bagWeight))) {
      builder.setTitle("Wt(Kg) should be less than " + bagWeight + ".");
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int arg1) {
          dialog.cancel();
        }
      });
      builder.show();
      bagRateTextView.setTag(UNSELECTED);
      bagRateTextView
              .setBackgroundResource(R.drawable.textview_shape);
      bagQuantityTextView.setTag(UNSELECTED);
      bagQuantityTextView
              .setBackgroundResource(R.drawable.textview_shape);
      bagLooseWeightTextView.setTag(SELECTED);
      bagLooseWeightTextView.setBackgroundResource(R.drawable.selected_textview_shape);
      bagDecimalTextview.setTag(UNSELECTED);
      bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
      currentCalcTextView = bagLooseWeightTextView;
    } else if (MarketManagerUtils.ManualGoodsWeightEntrySettings && (bagWeightPerKg < MarketManagerUtils.MinManualGoodsWeight || bagWeightPerKg > MarketManagerUtils.MaxManualGoodsWeight)) {
      builder.setTitle("kg/bag should be greater than " + MarketManagerUtils.MinManualGoodsWeight + " and less than " + MarketManagerUtils.MaxManualGoodsWeight + ".");
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int arg1) {
          dialog.cancel();
        }
      });
      builder.show();
      bagRateTextView.setTag(UNSELECTED);
      bagRateTextView
              .setBackgroundResource(R.drawable.textview_shape);
      bagQuantityTextView.setTag(UNSELECTED);
      bagQuantityTextView
              .setBackgroundResource(R.drawable.textview_shape);
      bagLooseWeightTextView.setTag(UNSELECTED);
      bagLooseWeightTextView.setBackgroundResource(R.drawable.textview_shape);
      wtperkgValue.setTag(SELECTED);
      wtperkgValue.setBackgroundResource(R.drawable.selected_textview_shape);
      bagDecimalTextview.setTag(UNSELECTED);
      bagDecimalTextview.setBackgroundResource(R.drawable.textview_shape);
      currentCalcTextView = wtperkgValue;
    } else {
      // Total quintals = bags × kg per bag / 100 + loose kg / 100. For example, 10 bags of 50 kg
      // plus 20.5 kg loose give 5 + 0.205 = 5.205.
      totalQuintal = ((double) bagWeightPerKg * bagQuantity / 100)
              + (bagLoseWeight / 100);

      totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);

      totalQuintalTextView.setText("" + totalQuintal);
      // These three fields add up the total, the loose weight and the bag count over the submits
      // made through this path.
      purchaseTotalAmount = purchaseTotalAmount + totalQuintal;
      purchaseTotalLoseWeight = purchaseTotalLoseWeight + bagLoseWeight;
      purchaseTotalBags = purchaseTotalBags + bagQuantity;
      currentDate = MarketManagerUtils.getAPMCCurrentDate();
      MarketManagerUtils.saveStatus(mContext, PREFS_NAME, MarketManagerUtils.StatusType.DATE, currentDate);

      // With manual weight the stored goods name carries the kg per bag, for example 'Wheat - 50
      // kg/bag'. That value is also saved as the next screen's default.
      if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
        goodsName = goodsNameValue + " - " + bagWeightPerKg + " kg/bag";
        MarketManagerUtils.setGoodsWeightPreference(mContext, bagWeightPerKg);
      }

      String apmcCurrentDate = MarketManagerUtils.getAPMCCurrentDate();
      String currentTime = MarketManagerUtils.getCurrentTime();
      if (isEdit) {
        if (!MarketManagerUtils.isFarmerSettingsApplied) {
          MarketManagerUtils.selectedFarmer = "";
        }
        // Edit writes only the values the user could change. The identifying columns are added
        // below only when the record is converted.
        initialValues.put("BagQuantity", bagQuantity);
        initialValues.put("Rate", bagRate);
        initialValues.put("Weight", bagLoseWeight);
        initialValues.put("Total", totalQuintal);
        initialValues.put("Grade", grade);

        if (MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings) {
          initialValues.put("DynamicBrokerage", brokerage);
        } else {
          initialValues.put("DynamicBrokerage", (String) null);
        }

        initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);

        if (MarketManagerUtils.isPurchaseFromFarmer && MarketManagerUtils.isBrokerForFarmerOptionOn && !brokerViewSelected) {
          initialValues.put("BrokerForFarmer", MarketManagerUtils.getNewBrokerId(firmSelectionData, brokerForFarmer.getText().toString(), false));
        }
        if (MarketManagerUtils.isFarmerSettingsApplied) {
          initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
        }

        // Converting an auction record creates a new 'Purchase w Grade' row. It gets a fresh Guid,
        // the current date and time, and IsAuctionRecordConverted 'yes'. Its receipt number is one
        // above the value returned for 'Purchase w Grade', so a returned 7 gives receipt 8.
        // insertRec marks the original auction row once the user confirms.
        if ((convertToPurchase && purchaseSettingType.equals("Auction w Grade"))) {

          initialValues.put("TransactionType", "Purchase w Grade");
          initialValues.put("Guid", MarketManagerUtils.getGUID());
          initialValues.put("Date", apmcCurrentDate);
          initialValues.put("Time", currentTime);
          initialValues.put("BrokerName", selectedBroker);
          initialValues.put("Place", placeName);
          initialValues.put("MobileNo", mobileNum);
          initialValues.put("Firm", firmSelectionData);
          initialValues.put("Goods", goodsName);
          initialValues.put("IsAuctionRecordConverted", "yes");
          initialValues.put("IsFarmerRecord", !brokerViewSelected);

          int counter = Integer.parseInt(MarketManagerUtils.CurrentreceiptCounterValue("Purchase w Grade", SHARE_TABLE, database, firmSelectionData, goodsName).toString());
          receiptCounterValue = counter;
          receiptCounterValue = receiptCounterValue + 1;

          initialValues.put("FirmId", MarketManagerUtils.mFirmNameIdListMap.get(firmSelectionData));

          String brokerId = MarketManagerUtils.getNewBrokerId(firmSelectionData, selectedBroker, false);
          initialValues.put("BrokerId", brokerId);

          if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
            String goodsId = MarketManagerUtils.getNewGoodsId(firmSelectionData, goodsName);
            initialValues.put("GoodsId", goodsId);
          } else {
            initialValues.put("GoodsId", MarketManagerUtils.mFirmGoodsNameIdListMap.get(firmSelectionData).get(goodsName));
          }

          initialValues.put("Receipt", Integer.valueOf(receiptCounterValue));

          String message = confirmRecordMesage();
          AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
          builder1.setTitle("Confirm Submit?");
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder1.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
          } else {
            builder1.setMessage(Html.fromHtml(message));
          }
          // Yes runs the duplicate check on the prepared values. If a match is found, the user is
          // asked again and the row is inserted only after a second Yes. No in either dialog
          // leaves everything unsaved.
          builder1.setPositiveButton("Yes",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                      dialog.cancel();
                      boolean recordExists = checkIfRecordExists(initialValues);
                      if (recordExists) {
                        AlertDialog.Builder builder5 = new AlertDialog.Builder(GatePass.this);
                        builder5.setTitle("Duplicate Check");
                        builder5.setMessage("Same record is already entered. Do you want to re-enter it?");
                        builder5.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                            insertRec();
                          }
                        });
                        builder5.setNegativeButton("No", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {

                          }
                        });
                        builder5.show();
                      } else {
                        insertRec();
                      }

                    }
                  });
          builder1.setNegativeButton("No",
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                      arg0.cancel();
                    }
                  });
          builder1.show();

        } else {
          // A plain edit updates in place. The row is found by firm, type, original date, goods,
          // broker and original time, or by Guid when manual goods weight or purchase-from-farmer
          // is on; in the Guid case the goods name and id are written again. The database is
          // closed before the screen leaves.
          initialValues.putNull("Synced");
          String whereClause = "Firm = ? AND TransactionType = ? AND Date = ? AND Goods = ? AND BrokerName = ? AND Time = ?";
          String[] whereArgs = {firmSelectionData, purchaseSettingType, recordDate, goodsName, selectedBroker, recordTime};

          if (MarketManagerUtils.ManualGoodsWeightEntrySettings || MarketManagerUtils.isPurchaseFromFarmer) {
            initialValues.put("Goods", goodsName);
            whereClause = "Guid = ?";
            whereArgs = new String[]{guid};
            String goodsId = MarketManagerUtils.getNewGoodsId(firmSelectionData, goodsName);
            initialValues.put("GoodsId", goodsId);
          }

          database.update(SHARE_TABLE, initialValues,
                  whereClause, whereArgs);
          Toast.makeText(getApplicationContext(),
                  "Record updated Successfully", Toast.LENGTH_LONG).show();
          MarketManagerUtils.setGradeLabelPreference(getApplicationContext(),
                  grade);
          MarketManagerUtils.setBrokerageValuePreference(getApplicationContext(), brokerage);

          if (MarketManagerUtils.ManualBrokerEntrySettings) {
            MarketManagerUtils.addOrUpdateBrokerage(database, mContext, SHARE_BROKERAGE_TABLE, purchaseSettingType, selectedBroker, firmSelectionData, brokerage);
          }

          database.close();
          if (MarketManagerUtils.PrinterAvailable) {
            printReceipt(1);
          }
          // StartedFromMMRecord decides how the screen exits: return the broker list and finish,
          // or reopen the record list through backToActvity.
          if (MarketManagerUtils.StartedFromMMRecord) {
            setReturnData();
            finish();
          } else {
            backToActvity();
          }
        }
      } else {
            // New record: every column is set here, including a fresh Guid and the current receipt
            // number. The ids come from the firm and goods maps, or from getNewBrokerId and
            // getNewGoodsId. The broker-id call passes !brokerViewSelected as its flag.
            initialValues.put("Firm", firmSelectionData);
            initialValues.put("BagQuantity", bagQuantity);
            initialValues.put("Rate", bagRate);
            initialValues.put("Weight", bagLoseWeight);
            initialValues.put("Total", totalQuintal);
            initialValues.put("BrokerName", selectedBroker);
            initialValues.put("Place", placeName);
            initialValues.put("MobileNo", mobileNum);
            initialValues.put("TransactionType", purchaseSettingType);
            initialValues.put("Receipt", Integer.valueOf(receiptCounterValue));
            initialValues.put("Grade", grade);

            if (MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings) {
              initialValues.put("DynamicBrokerage", brokerage);
            } else {
              initialValues.put("DynamicBrokerage", (String) null);
            }
            initialValues.put("Date", apmcCurrentDate);
            initialValues.put("Time", currentTime);
            initialValues.put("Goods", goodsName);

            if (MarketManagerUtils.isFarmerSettingsApplied) {
              initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
              initialValues.put("FarmerId", MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
            }

            initialValues.put("Guid", MarketManagerUtils.getGUID());
            initialValues.put("IsFarmerRecord", !brokerViewSelected);

            if (MarketManagerUtils.isPurchaseFromFarmer && MarketManagerUtils.isBrokerForFarmerOptionOn && !brokerViewSelected) {
              initialValues.put("BrokerForFarmer", MarketManagerUtils.getNewBrokerId(firmSelectionData, brokerForFarmer.getText().toString(), false));
            }

            initialValues.put("FirmId", MarketManagerUtils.mFirmNameIdListMap.get(firmSelectionData));

            String brokerId = MarketManagerUtils.getNewBrokerId(firmSelectionData, selectedBroker, !brokerViewSelected);

            initialValues.put("BrokerId", brokerId);

            if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
              String goodsId = MarketManagerUtils.getNewGoodsId(firmSelectionData, goodsName);
              initialValues.put("GoodsId", goodsId);
            } else {
              initialValues.put("GoodsId", MarketManagerUtils.mFirmGoodsNameIdListMap.get(firmSelectionData).get(goodsName));
            }

            String message = confirmRecordMesage();
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("Confirm Submit?");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              builder1.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
            } else {
              builder1.setMessage(Html.fromHtml(message));
            }
            builder1.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                        boolean recordExists = checkIfRecordExists(initialValues);
                        if (recordExists) {
                          AlertDialog.Builder builder5 = new AlertDialog.Builder(GatePass.this);
                          builder5.setTitle("Duplicate Check");
                          builder5.setMessage("Same record is already entered. Do you want to re-enter it?");
                          builder5.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               insertRecord(forSubmitAndClose);
                            }
                          });
                          builder5.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                          });
                          builder5.show();
                        } else {
                          insertRecord(forSubmitAndClose);
                        }

                      }
                    });
            builder1.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();

                      }
                    });
            builder1.show();
      }
    }
  }

  /**
   * Builds the HTML for the confirm dialog, one paragraph per item with an inline colour. The
   * brokerage paragraph appears only when a brokerage setting is on and the value is not '0.0'.
   * The broker-for-farmer paragraph appears when either farmer option is on outside broker view.
   */
  private String confirmRecordMesage() {

    String message;
    message = "<p style=\"color:Teal;\">Firm: " + firmSelectionData + "</p>";
    if (MarketManagerUtils.isPurchaseFromFarmer && !brokerViewSelected) {
      message += "<p style=\"color:#8b0000;\">Farmer: " + selectedBroker + "</p>";
    } else {
      message += "<p style=\"color:#8b0000;\">Broker: " + selectedBroker + "</p>";
    }
    message += "<p style=\"color:#8b0000;\">Goods: " + goodsName + "</p>";
    message += "<p style=\"color:#8b0000;\">Rate: " + bagRateTextView.getText().toString() + " Bags: " + bagQuantityTextView.getText().toString() + " Q: " + totalQuintalTextView.getText().toString() + "</p>";
    message += "<p style=\"color:Teal;\">Grade: " + grade + "</p>";
    // This reads the rate, bag and quintal box texts as shown, not the parsed working values.
    if ((MarketManagerUtils.IsDynamicBrokerageApplied || MarketManagerUtils.ManualBrokerEntrySettings) && !brokerage.equals("0.0")) {
      message += "<p style=\"color:Teal;\">Brokerage: " + brokerage + "</p>";
    }
    if ((MarketManagerUtils.isPurchaseFromFarmer || MarketManagerUtils.isBrokerForFarmerOptionOn) && !brokerViewSelected) {
      message += "<p style=\"color:Teal;\">Broker: " + brokerForFarmer.getText().toString() + "</p>";
    }
    return message;
  }

  /**
   * Completes an auction conversion. It inserts the prepared row, prints if a printer is
   * available, and records brokerage for manual broker entry under 'Purchase w Grade'. It then
   * sets IsAuctionRecordConverted to 'yes' on the source 'Auction w Grade' row, matched by firm,
   * original date, goods, broker and original time.
   */
  private void insertRec() {
    database.insert(SHARE_TABLE, null, initialValues);
    if (MarketManagerUtils.PrinterAvailable) {
      printReceipt(1);
    }

    if (MarketManagerUtils.ManualBrokerEntrySettings) {
      MarketManagerUtils.addOrUpdateBrokerage(database, mContext, SHARE_BROKERAGE_TABLE, "Purchase w Grade", selectedBroker, firmSelectionData, brokerage);
    }

    Toast.makeText(getApplicationContext(),
            "Record inserted Successfully", Toast.LENGTH_LONG).show();
    ContentValues values = new ContentValues();
    values.put("IsAuctionRecordConverted", "yes");

    String whereClause = "Firm = ? AND TransactionType = ? AND Date = ? AND Goods = ? AND BrokerName = ? AND Time = ?";
    String[] whereArgs = {firmSelectionData, "Auction w Grade", recordDate, goodsName, selectedBroker, recordTime};
    database.update(SHARE_TABLE, values, whereClause, whereArgs);

    // The receipt counter is increased and saved as status. The database is closed only after the
    // receipt count has been read for the header.
    receiptCounterValue++;
    MarketManagerUtils.saveStatus(mContext, PREFS_NAME, MarketManagerUtils.StatusType.COUNTER, "" + receiptCounterValue);
    if (!isEdit) {
      totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName);
      goodsNameTextView.setText(goodsNameValue + " (R : " + totalReceipt + ")");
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
   * Inserts the prepared new row, saves the grade and brokerage defaults, prints if a printer is
   * available, and increases and stores the receipt counter. Submit-and-close clears brokerage,
   * returns the broker list and finishes. A plain submit resets rate, bags and loose weight and
   * puts the keypad back on the rate, keeping grade, brokerage and the names for the next record.
   */
  private void insertRecord(boolean forSubmitAndClose) {
    database.insert(SHARE_TABLE, null, initialValues);
    MarketManagerUtils.setGradeLabelPreference(getApplicationContext(), grade);

    if (MarketManagerUtils.PrinterAvailable) {
      printReceipt(1);
    }

    MarketManagerUtils.setBrokerageValuePreference(getApplicationContext(), brokerage);

    if (MarketManagerUtils.ManualBrokerEntrySettings) {
      MarketManagerUtils.addOrUpdateBrokerage(database, mContext, SHARE_BROKERAGE_TABLE, purchaseSettingType, selectedBroker, firmSelectionData, brokerage);
    }
    Toast.makeText(getApplicationContext(),
            "Record inserted Successfully", Toast.LENGTH_LONG).show();

    receiptCounterValue++;

    MarketManagerUtils.saveStatus(mContext, PREFS_NAME, MarketManagerUtils.StatusType.COUNTER, "" + receiptCounterValue);
    if (forSubmitAndClose) {
      brokerage = null;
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
      if(database.isOpen()) {
        totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName);
        goodsNameTextView.setText(goodsNameValue + " (R : " + totalReceipt + ")");
      }
    }

  }

  /**
   * Looks for an existing 'Purchase w Grade' row with the same firm, name, bag count, rate,
   * weight, total, grade and goods, plus brokerage when either brokerage setting is on. The values
   * are the box texts as shown. Returns true when at least one row matches.
   */
  private boolean checkIfRecordExists(ContentValues initialData) {
    Cursor mCursor = null;
    String where;

    if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
      // With manual weight the goods comparison becomes LIKE with a trailing '%', so any stored
      // goods name that starts with the current one matches.
      goodsName = goodsName + "%";
      where = "Goods LIKE ?";
    } else {
      where = "Goods = ?";
    }

    if (!MarketManagerUtils.IsDynamicBrokerageApplied && !MarketManagerUtils.ManualBrokerEntrySettings) {

      mCursor = database.query(
              SHARE_TABLE,
              null,
              "TransactionType = ? AND Firm = ? AND BrokerName = ? AND BagQuantity = ? AND Rate = ? AND "
                      + "Weight = ? AND Total = ? AND Grade = ? AND " + where,
              new String[]{"Purchase w Grade", firmSelectionData, selectedBroker, bagQuantityTextView.getText().toString(), bagRateTextView.getText().toString(), bagLooseWeightTextView.getText().toString(), totalQuintalTextView.getText().toString(), grade, goodsName},
              null,
              null,
              null);
    } else {
      mCursor = database.query(
              SHARE_TABLE,
              null,
              "TransactionType = ? AND Firm = ? AND BrokerName = ? AND BagQuantity = ? AND Rate = ? AND "
                      + "Weight = ? AND Total = ? AND Grade = ? AND " +
                      "DynamicBrokerage = ? AND " + where,
              new String[]{"Purchase w Grade", firmSelectionData, selectedBroker, bagQuantityTextView.getText().toString(), bagRateTextView.getText().toString(), bagLooseWeightTextView.getText().toString(), totalQuintalTextView.getText().toString(), grade, brokerage, goodsName},
              null,
              null,
              null);
    }

    if (mCursor != null) {
      mCursor.moveToFirst();
      int count = mCursor.getCount();

      if (count > 0) {
        return true;
      }
    }

    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 11 is the farmer list. Whatever the result code, the label shows
    // MarketManagerUtils.selectedFarmer and the guard is released.
    if (requestCode == 11) {
      farmerView.setText(MarketManagerUtils.selectedFarmer);
      isWindowOpened = false;
      return;
    }

    // A speech result with RESULT_OK puts the first hypothesis, in upper case, into the name field
    // for code 0 or the place field for any other code. With no result list the text is empty.
    if (resultCode == RESULT_OK) {
      List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      String spokenText = "";
      if (results != null) {
        spokenText = results.get(0);
      }

      if (requestCode == 0) {
        editSearch.setText(spokenText.toUpperCase());
        selectedBroker = spokenText.toUpperCase();
      } else {
        place.setText(spokenText.toUpperCase());
      }
    }
  }

  /**
   * Lists the keys of the firm's broker map in a single-choice dialog. Choosing one writes it to
   * the broker-for-farmer field and farmersBroker and closes the dialog. Before the dialog is
   * shown, the item equal to the current text is checked by counting entries up to it, and the
   * list scrolls one position above it. With no map entry for the firm, a toast says no brokers
   * are available.
   */
  protected void createBrokersDialog() {
    if (MarketManagerUtils.mFirmBrokerNameIdListMap != null && MarketManagerUtils.mFirmBrokerNameIdListMap.containsKey(firmSelectionData)) {
      Set<String> keySet = MarketManagerUtils.mFirmBrokerNameIdListMap.get(firmSelectionData).keySet();
      if (keySet != null) {
        final CharSequence[] arrayBrokers = keySet.toArray(new CharSequence[keySet.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.ThemeOverlay_Material_Dark));
        builder.setTitle("Brokers");
        builder.setSingleChoiceItems(arrayBrokers, -1, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            for (int i = 0; i < arrayBrokers.length; i++) {
              brokerForFarmer.setText(arrayBrokers[which].toString());
              farmersBroker = arrayBrokers[which].toString();
            }
            dialog.cancel();
          }
        });

        AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
        if (brokerForFarmer.getText().toString() != null) {
          int index = 0;
          for (Map.Entry<String, String> entry : MarketManagerUtils.mFirmBrokerNameIdListMap.get(firmSelectionData).entrySet()) {
            if (entry.getKey().equals(brokerForFarmer.getText().toString())) {
              break;
            }
            index++;
          }
          alert.getListView().setItemChecked(index, true);
          alert.getListView().setSelection(index - 1);
        }

      }
    } else {
      Toast.makeText(getApplicationContext(), "No brokers available.", Toast.LENGTH_SHORT).show();
    }
  }

  // Goods
  private ArrayList<String> getGoodsArray() {

    // Builds the goods dialog labels for the firm. Without manual weight each label is 'name -
    // weight kg/bag', for example 'Wheat - 50 kg/bag'; with manual weight it is just the name.
    // Both maps are read by position, so the weight list must be at least as long as the name
    // list. Duplicate labels are dropped, keeping the first.
    ArrayList<String> goodsList = MarketManagerUtils.mGoodsNameListMap.get(firmSelectionData);
    ArrayList<String> goodsWeightList = MarketManagerUtils.mGoodsNameWeightListMap.get(firmSelectionData);

    List<String> goodsListNew = new ArrayList<>();
    for (int i = 0; i < goodsList.size(); i++) {
      if (!MarketManagerUtils.ManualGoodsWeightEntrySettings) {
        goodsListNew.add(goodsList.get(i) + " - " + goodsWeightList.get(i) + " kg/bag");
      } else {
        goodsListNew.add(MarketManagerUtils.mGoodsNameListMap.get(firmSelectionData).get(i));
      }
    }

    ArrayList<String> goodsListfinal = new ArrayList<>();

    for (String instrument : goodsListNew) {
      if (!goodsListfinal.contains(instrument)) {
        goodsListfinal.add(String.valueOf(instrument));
      }
    }

    return goodsListfinal;
  }

  /**
   * Choosing an item sets goodsName to the full label and goodsNameValue to the part before ' - ',
   * then refreshes the receipt count. Without manual weight, the bag weight is taken from the same
   * position in the firm's weight list. The total is then recalculated and the choice saved as
   * GOODS and GOODS_SELECTED status.
   */
  protected void createGoodsDialog() {
    ArrayList<String> goodsArrayNew = getGoodsArray();
    if (goodsArrayNew != null) {
      final CharSequence[] arrayGoods = goodsArrayNew.toArray(new CharSequence[goodsArrayNew.size()]);
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
              android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
      builder.setTitle("Goods");
      builder.setSingleChoiceItems(arrayGoods, -1, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          for (int i = 0; i < arrayGoods.length; i++) {
            goodsName = arrayGoods[which].toString();
          }
          dialog.cancel();
          goodsNameValue = goodsName.split(" - ")[0];
          totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database, firmSelectionData, goodsName);
          goodsNameTextView.setText(goodsNameValue + " (R : " + totalReceipt + ")");
          if (!MarketManagerUtils.ManualGoodsWeightEntrySettings) {
            bagWeight = MarketManagerUtils.mGoodsNameWeightListMap.get(firmSelectionData).get(which);
            bagWeightTextview.setText(" x" + bagWeight + " Wt/kg");
          }

          calculateQuintal();

          MarketManagerUtils.saveStatus(mContext, PREFS_NAME, MarketManagerUtils.StatusType.GOODS, goodsName);
          MarketManagerUtils.saveStatus(mContext, PREFS_NAME, MarketManagerUtils.StatusType.GOODS_SELECTED, "" + which);
        }
      });

      AlertDialog alert = builder.create();
      alert.show();
      alert.setCanceledOnTouchOutside(false);
    }
  }

  /**
   * Recomputes the quintal total from the boxes, so every box must hold a parseable number. It
   * also refreshes the working bag count, rate, kg per bag and loose weight. In farmer multi-entry
   * mode the total is the sum of the non-empty row weights divided by 100: 40.5 and 59.5 kg give
   * 1.0. Otherwise it is bags × kg per bag / 100 plus loose kg / 100, with 0.5 kg added when the
   * half-kg box is not 0.
   */
  private void calculateQuintal() {
    bagQuantity = Double.parseDouble(bagQuantityTextView.getText().toString());
    bagRate = Double.parseDouble(bagRateTextView.getText().toString());
    if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
      bagWeightPerKg = Integer.parseInt(wtperkgValue.getText().toString());
      bagWeight = wtperkgValue.getText().toString();
    } else {
      bagWeightPerKg = Integer.parseInt(bagWeight.toString());
    }

    bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText()
            .toString());
    bagDecimalWeight = Double.parseDouble(bagDecimalTextview.getText()
            .toString());

    if (MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed && MarketManagerUtils.isPurchaseFromFarmer && !brokerViewSelected) {
      TableLayout tableLayout = findViewById(R.id.tableEntryDetails);
      TableRow row;
      EditText looseWtData;
      double looseWt = 0.0;

      for (int i = 1; i < tableLayout.getChildCount(); i++) {

        row = (TableRow) tableLayout.getChildAt(i);
        if (row == null) continue;

        looseWtData = (EditText) row.getChildAt(2);
        if (!looseWtData.getText().toString().equals("")) {
          looseWt += Double.parseDouble(looseWtData.getText().toString());
        }
      }

      totalQuintal = looseWt / 100;
      totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);

      totalQuintalTextView.setText(totalQuintal + "");
    } else {
      if (bagDecimalWeight > 0.0) {
        bagLoseWeight = bagLoseWeight + 0.5;
      }

      totalQuintal = ((double) bagWeightPerKg * bagQuantity / 100)
              + (bagLoseWeight / 100);

      totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);

      totalQuintalTextView.setText(totalQuintal + "");
    }

  }

  /**
   * Reopens the record list. The extras of the intent stored by openRecordsDialog are merged first
   * and this screen's own extras last, so on a shared key this screen's value wins. If no intent
   * was stored, nothing starts. The callers do not finish this screen after calling it.
   */
  protected void backToActvity() {
    Intent intent = MarketManagerUtils.getTransactionIntent();
    if (intent != null) {

      Intent backIntent = new Intent(mContext, DisplayDataCheckOption.class);
      Bundle bundleFromFirmName = intent.getExtras();
      Bundle bundleForTransactionSelection = intent.getExtras();
      Bundle bundleFromGoodsName = getIntent().getExtras();
      Bundle bundleForGoodsNameValue = getIntent().getExtras();
      Bundle bundleForTransactionType = intent.getExtras();
      Bundle bundleForGoodsWeight = intent.getExtras();
      Bundle bundleForGoodsWeightValue = intent.getExtras();
      Bundle bundleForFromDate = intent.getExtras();
      Bundle bundleForToDate = intent.getExtras();
      Bundle bundleForOpenedPage = intent.getExtras();
      backIntent.putExtras(bundleForTransactionSelection);
      backIntent.putExtras(bundleFromFirmName);
      backIntent.putExtras(bundleForTransactionType);
      backIntent.putExtras(bundleForGoodsWeight);
      backIntent.putExtras(bundleForGoodsWeightValue);
      backIntent.putExtras(bundleForFromDate);
      backIntent.putExtras(bundleForToDate);
      backIntent.putExtras(bundleForOpenedPage);
      backIntent.putExtras(bundleFromGoodsName);
      backIntent.putExtras(bundleForGoodsNameValue);

      startActivity(backIntent);
    }
  }

  /**
   * Binds the keypad. The digit buttons and hardware digit keys all go through handleNumber,
   * delete shortens the target box, and dot adds a decimal point to the quintal box only.
   */
  private void initControls() {
    btnDot = findViewById(R.id.btnDotId);
    btnZero = findViewById(R.id.btnNum0Id);
    btnOne = findViewById(R.id.btnNum1Id);
    btnTwo = findViewById(R.id.btnNum2Id);
    btnThree = findViewById(R.id.btnNum3Id);
    btnFour = findViewById(R.id.btnNum4Id);
    btnFive = findViewById(R.id.btnNum5Id);
    btnSix = findViewById(R.id.btnNum6Id);
    btnSeven = findViewById(R.id.btnNum7Id);
    btnEight = findViewById(R.id.btnNum8Id);
    btnNine = findViewById(R.id.btnNum9Id);

    btnDel = findViewById(R.id.btnDelId);
    btnDel.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View arg0) {
                // Removes the last character. Deleting the only digit leaves '0', so the box still
                // parses as a number.
                String currentVal = (String) currentCalcTextView.getText();
                currentVal = currentVal.substring(0, currentVal.length() - 1);

                if (currentVal.isEmpty()) {
                  currentVal = "0";
                }

                currentCalcTextView.setText(currentVal);

              }
            });

    btnDot.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View arg0) {
                // Adds a decimal point only if there is none yet. The dot key is visible only
                // while the quintal box is being entered.
                String currentVal = totalQuintalTextView.getText().toString();
                Boolean checkIfContainsDot = currentVal.contains(".");
                if (!checkIfContainsDot) {
                  String rate = currentVal + ".";
                  totalQuintalTextView.setText(rate);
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
                handleNumber( 1);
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

    // The key listener is attached to the target box at this moment, which is the rate box. A
    // digit key pressed while that box has focus goes to whichever box is the target at the time
    // of the press. D-pad down is left for normal navigation, and every other key is consumed.
    currentCalcTextView.setOnKeyListener(new View.OnKeyListener() {

      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
              return false;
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
          }
        }
        return true;

      }
    });

  }

  /**
   * Appends one digit to the target box and keeps the related values in step. Rate entry is
   * refused while the rate is locked for converted records. A box starts again from the new digit,
   * instead of growing, when it reads '0' or has reached its width. The widths are: loose weight 2
   * digits (or as many as MaxManualGoodsWeight has, with manual weight), bags 3, rate 4, kg per
   * bag 3. So a rate of '1234' followed by 5 becomes '5'.
   */
  private void handleNumber(final int num) {

    String currentVal = currentCalcTextView.getText().toString();

    // Typing into the bag, loose or half-kg box rules out quintal entry from now on.
    if (currentCalcTextView.equals(bagLooseWeightTextView) || currentCalcTextView.equals(bagQuantityTextView) || currentCalcTextView.equals(bagDecimalTextview)) {
      quantityLooseWtTexViewClickedFirst = true;
    }

    if (currentCalcTextView.equals(bagRateTextView) && !MarketManagerUtils.IsConvertedRateEditable) {
      if (convertToPurchase && purchaseSettingType.equals("Auction w Grade")) {
        return;
      }
      if (isRecordConverted != null && isRecordConverted.equals("yes")) {
        return;
      }
    }
    if (readyToClear) {
      readyToClear = false;
      currentVal = "";
    } else if (currentCalcTextView.equals(totalQuintalTextView)) {
      quintalClickedFirst = true;
      // Split the entered quintal into whole bags, loose kg and the half-kg digit
      try {
        // The quintal box works out bags, whole loose kilograms and the half-kg digit from its
        // value with the new digit included. With 50 kg bags, '2.11' followed by 5 gives 2.115
        // quintals and 211.5/50 = 4.23 bags. That is 4 bags and round(0.23×50) = 11.5 kg, shown as
        // 11 and '5'. A whole number of kilograms shows '0'.
        if (currentVal.equals("0")) {
          currentVal = "";
        }

        // A box already six characters long, such as '12.345', is cleared on the next digit
        // together with the bag, loose and half-kg boxes, and that digit is discarded.
        if (currentCalcTextView.equals(totalQuintalTextView) && currentVal.length() == 6) {
          currentCalcTextView.setText("0");
          bagQuantityTextView.setText("0");
          bagLooseWeightTextView.setText("0");
          bagDecimalTextview.setText("0");
          return;
        } else {
          double enteredQuintal = Double.parseDouble(currentVal + Integer.toString(num));
          bagRate = Double.parseDouble(bagRateTextView.getText().toString());
          if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
            bagWeightPerKg = Integer.parseInt(wtperkgValue.getText().toString());
            bagWeight = wtperkgValue.getText().toString();
          } else {
            bagWeightPerKg = Integer.parseInt(bagWeight.toString());
          }

          double exactBags = enteredQuintal * 100 / bagWeightPerKg;
          int bags = (int) exactBags;
          bagQuantityTextView.setText(String.valueOf(bags));
          // round removes floating-point noise: 0.23000000000000043 × 50 comes out as 11.5 rather
          // than 11.500000000000021. Only the first digit after the point is kept for the half-kg
          // box.
          double looseWeight = round((exactBags - bags) * bagWeightPerKg, 2);
          int looseWeightKg = (int) looseWeight;
          bagLooseWeightTextView.setText(String.valueOf(looseWeightKg));
          String decimalNumber = String.valueOf(round(looseWeight - looseWeightKg, 2)).replace("0.", "");
          bagDecimalTextview.setText(decimalNumber.substring(0, 1));
        }
      } catch (Exception ex) {
      }
    } else if (currentVal.equals("0") || (MarketManagerUtils.ManualGoodsWeightEntrySettings && currentCalcTextView.equals(bagLooseWeightTextView) &&
            currentVal.length() == String.valueOf(MarketManagerUtils.MaxManualGoodsWeight).length()) ||
            (!MarketManagerUtils.ManualGoodsWeightEntrySettings && currentCalcTextView.equals(bagLooseWeightTextView) && currentVal.length() == 2) ||
            (currentCalcTextView.equals(bagQuantityTextView) && currentVal.length() == 3) || (currentCalcTextView.equals(bagRateTextView) && currentVal.length() == 4) ||
            (MarketManagerUtils.ManualGoodsWeightEntrySettings && currentCalcTextView.equals(wtperkgValue) && currentVal.length() == 3)) {
      currentVal = "";
    }

    // A parse failure in the quintal block, such as a kg per bag that is not a whole number, is
    // ignored, and the digit is still appended here.
    currentVal += Integer.toString(num);
    currentCalcTextView.setText(currentVal);

    bagLoseWeight = Double.parseDouble(bagLooseWeightTextView.getText().toString());
    // Outside multi-entry mode, a loose weight that reaches one bag's weight raises a dialog that
    // cannot be cancelled, and its OK resets the loose weight to 0. dialogDisplayed keeps further
    // digits from stacking more dialogs.
    if (!MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed && !dialogDisplayed &&
            (currentCalcTextView.equals(bagLooseWeightTextView)) && (bagLoseWeight >= Double.parseDouble(bagWeight))) {
      dialogDisplayed = true;
      AlertDialog.Builder builder = new AlertDialog.Builder(GatePass.this);
      builder.setTitle("Wt(Kg) should be less than " + bagWeight + ".");
      builder.setCancelable(false);
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int arg1) {
          dialog.cancel();
          bagLooseWeightTextView.setText("0");
          dialogDisplayed = false;

        }
      });
      builder.show();
    }

    // The quintal box is skipped because its digits already set the boxes derived from it, and
    // recalculating would replace the typed total.
    if (!currentCalcTextView.equals(totalQuintalTextView)) {
      calculateQuintal();
    }

  }

  /**
   * Rounds half up at the given number of decimal places by going through a long.
   * round(11.500000000000021, 2) scales to 1150.0000000000021, rounds to 1150 and returns 11.5.
   * Negative places are rejected. Values beyond the long range are clamped by Math.round.
   */
  public static double round(double value, int places) {
    if (places < 0) {
      throw new IllegalArgumentException();
    }

    long factor = (long) Math.pow(10, places);
    value = value * factor;
    long tmp = Math.round(value);
    return (double) tmp / factor;
  }

  /**
   * Adds the current rate, loose weight and grade as a new row directly under the header, so the
   * newest entry is on top. A half-kg box other than '0' adds 0.5: loose '12' with '5' gives
   * '12.5'. A fresh Guid tags both the row and its delete icon. That is how the icon finds its
   * row, and it is the id later saved in modelMultipleEntriesId.
   */
  public void addData() {

    TableLayout tableLayout = findViewById(R.id.tableEntryDetails);
    String looseWt, updatedGrade;
    try {
      String guid = null;
      TableRow tblRow = new TableRow(this);
      tblRow.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());

      tblRow.addView(getTextView(1, String.valueOf(rowNo++), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.05f));
      tblRow.addView(getEditText(
              1,
              bagRateTextView.getText().toString(),
              Color.WHITE,
              Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.3f
      ));

      updatedGrade = bagDecimalTextview.getText().toString();

      looseWt = (bagLooseWeightTextView.getText().toString());
      Double looseWtVal = Double.parseDouble(looseWt);
      if (!updatedGrade.equals("0")) {
        looseWtVal = looseWtVal + 0.5;
      }

      guid = MarketManagerUtils.getGUID();
      tblRow.addView(getEditText(
              2,
              String.valueOf(looseWtVal),
              Color.WHITE,
              Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.3f
      ));

      // String.valueOf turns a null grade into 'null'. addEntry checks grade before calling this.
      tblRow.addView(getGradeSpinner(3, String.valueOf(grade), Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.25f));

      tblRow.addView(getImageView(4, Color.WHITE, Typeface.NORMAL, ContextCompat.getColor(this, R.color.button_color), 0.1f, guid));
      tblRow.setTag(guid);
      tableLayout.addView(tblRow, 1, MarketManagerUtils.getTblLayoutParams());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Makes a fixed, non-editable cell, used for the # column and the header titles.
   */
  private TextView getTextView(int id, String title, int color, int typeface, int bgColor, float weight) {
    TextView tv = new TextView(this);
    tv.setId(id);
    tv.setText(title);
    tv.setTextSize(12);
    tv.setTextColor(color);
    tv.setTypeface(Typeface.DEFAULT, typeface);
    tv.setBackgroundColor(bgColor);
    tv.setGravity(Gravity.CENTER_VERTICAL);
    tv.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(weight));
    return tv;
  }

  /**
   * Makes the editable rate or weight cell. Any change recalculates the total, so editing a row's
   * weight updates the quintal box at once.
   */
  private EditText getEditText(int id, String title, int color, int typeface, int bgColor, float weight) {

    EditText et = new EditText(this);
    et.setId(id);

    et.setText(title);
    et.setTextSize(12);
    et.setTextColor(color);
    et.setTypeface(Typeface.DEFAULT, typeface);
    et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

    et.setBackgroundColor(bgColor);
    et.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(weight));

    et.addTextChangedListener(new TextWatcher() {

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void afterTextChanged(Editable s) {
        calculateQuintal();
      }
    });

    return et;
  }

  /**
   * Makes the delete icon for a row. A tap finds the first table row whose tag equals the icon's
   * tag, records that tag in deletedGuids, removes the row and recalculates the total.
   */
  private ImageView getImageView(int id, final int color, int typeface, int bgColor, float weight, String tagVal) {
    ImageView tv = new ImageView(this);
    tv.setId(id);
    tv.setTag(tagVal);
    tv.setScaleType(ImageView.ScaleType.FIT_XY);
    tv.setBackgroundColor(bgColor);
    tv.setBackgroundResource(R.drawable.delete);
    tv.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(weight));
    tv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        TableLayout tableLayout = findViewById(R.id.tableEntryDetails);
        View child;
        for (int i = 0; i < tableLayout.getChildCount(); i++) {
          child = tableLayout.getChildAt(i);
          if ((child instanceof TableRow) && (child.getTag() != null && child.getTag().equals(tv.getTag()))) {
            deletedGuids.add(child.getTag().toString());
            tableLayout.removeView(child);
            break;
          }
        }
        try {
          MarketManagerUtils.hideSoftKeyboard(GatePass.this);
        } catch (Exception e) {

        }
        calculateQuintal();
      }
    });
    return tv;

  }

  /**
   * Makes a grade picker filled from the gradeArray resource and set to the first entry that
   * contains title. If none does, the first entry stays selected. Because matching uses contains,
   * a title that appears in several entries picks the earliest one.
   */
  private Spinner getGradeSpinner(int id, String title, int color, int typeface, int bgColor, float weight) {
    Spinner et = new Spinner(this);
    et.setId(id);

    String[] gradeArray = mContext.getResources().getStringArray(R.array.gradeArray);

    et.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, gradeArray));

    int pos = 0;
    for (int i = 0; i < gradeArray.length; i++) {
      if (gradeArray[i].contains(title)) {
        pos = i;
        break;
      }
    }

    et.setSelection(pos);

    et.setPadding(2, 2, 2, 2);
    et.setBackgroundColor(bgColor);
    et.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(weight));
    return et;
  }

  /**
   * Removes every row, data rows included, and adds the header at index 0. Data rows rely on it
   * being there, since they are inserted at index 1 and every loop starts after it.
   */
  public void addHeaders() {
    TableLayout tableLayout = findViewById(R.id.tableEntryDetails);
    tableLayout.removeAllViews();

    TableRow tblRow = new TableRow(this);
    tblRow.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());

    tblRow.addView(getTextView(0, "#", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.05f));
    tblRow.addView(getTextView(0, "Rate", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.3f));
    tblRow.addView(getTextView(0, "Weight", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.3f));
    tblRow.addView(getTextView(0, "Grade", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.25f));
    tblRow.addView(getTextView(0, "", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.1f));

    tableLayout.addView(tblRow, MarketManagerUtils.getTblLayoutParams());
  }

  /**
   * Callback from the deletion started in insertMultipleRecords. Nothing is done when it arrives.
   */
  @Override
  public void NotifyRecordDelete(List deletedRecords) {

  }
}
