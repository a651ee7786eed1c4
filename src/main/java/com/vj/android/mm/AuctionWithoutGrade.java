/*
 * Records one auction entry, a bag count and a rate per bag, for a goods item, either as a new row
 * in MM_TABLE or as an update to an existing row. The launching intent's extras choose the mode
 * and supply the firm, broker, purchase type, goods and bag weight, and onResume works out the
 * next receipt number from the database. Digit buttons and number keys feed handleNumber, which
 * appends to whichever field currentCalcTextView points at. The enter button and taps on the
 * fields move a SELECTED tag between quantity and rate. Submit validates the input, computes
 * quintals, writes the row, closes the database and leaves the screen.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AuctionWithoutGrade extends Activity {

	/**
	 * The single table that the receipt counters read and that submit writes.
	 */
	public static final String SHARE_TABLE = "MM_TABLE";
	public static final String TAG = "MM";
	public static final String ENTRY_TAG = "entries";
	/**
	 * Tag values stored on the two input views; the enter button reads these tags to decide which
	 * field to commit, so selection state lives both in the tags and in currentCalcTextView.
	 */
	public static final String UNSELECTED = "unselected";
	public static final String SELECTED = "selected";

	public static final boolean DEBUG = false;

	/**
	 * The field that every digit goes into. It starts as the quantity field and is moved by field
	 * taps, the enter button and the short-rate check in submit.
	 */
	private TextView currentCalcTextView = null;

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

	private Button farmerButton = null;

	/**
	 * When true, the next digit replaces the field's text instead of being appended; handleNumber
	 * resets it after that one use.
	 */
	private boolean readyToClear = false;

	/**
	 * Static, so it is shared by every instance of this screen in the process; onResume recomputes
	 * it and a successful insert advances it.
	 */
	private static int receiptCounterValue = 1;

	private static final String PREFS_NAME = "MarketManagerPrefsFile";
	private String currentDate;

	/**
	 * One ContentValues reused for the write; in edit mode only some columns are put, so the
	 * update changes just those columns.
	 */
	final ContentValues initialValues = new ContentValues();

	private String bagQuantityValue;
	private String bagRateValue;
	private String bagWeight;
	private String selectedBroker;
	private String firmSelectionData;
	private String goodsName;
	private String goodsNameValue;
	private String totalReceipt;
	private String recordDate;
	private String recordTime;
	private String purchaseSettingType;

	private TextView weightPerBagTextView;
	private TextView bagQuantityTextView;
	private TextView goodsNameTextView;
	private TextView bagRateTextView;
	private TextView brokerNameTextview;
	private TextView farmerView = null;

	/**
	 * These computed values are static, so the last submit's numbers stay visible to any later
	 * instance.
	 */
	private static double bagRates;
	private static double bagQty;
	private static double totalQuintal;

	private static double auctionTotalAmount;
	private int bagWeightPerKg;
	private Button enterButton;
	private Button submit;
	private SQLiteDatabase database;

	private SQLiteQueryBuilder builder;
	private Context mContext = null;

	/**
	 * isEdit selects update-versus-insert and back behaviour; isWindowOpened stops the farmer list
	 * from being started twice before its result returns.
	 */
	boolean isEdit, isWindowOpened;

	KeyEvent keyEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_without_grade);
		mContext = getApplicationContext();
		// The connection is closed after a write in submit, and submit checks isOpen before doing
		// anything.
		database = MarketManagerUtils.getDB(mContext);

		builder = new SQLiteQueryBuilder();
		builder.setTables(SHARE_TABLE);

		// intialization must run first: initControls attaches the key listener to
		// currentCalcTextView, which intialization sets to the quantity field, so the reverse
		// order would call setOnKeyListener on null.
		intialization();
		initControls();

		// Each variable reads the launching intent's extras; the intent must carry extras, since
		// getBoolean below is called on the result with no null check.
		Bundle brokerBundle = getIntent().getExtras();
		Bundle purchaseTypeBundle = getIntent().getExtras();
		Bundle firmBundle = getIntent().getExtras();
		Bundle goodsBundle = getIntent().getExtras();
		Bundle bagWeightBundle = getIntent().getExtras();
		Bundle goodsValueBundle = getIntent().getExtras();
		Bundle editModeBundle = getIntent().getExtras();
		Bundle quantityBundle = getIntent().getExtras();
		Bundle rateBundle = getIntent().getExtras();
		Bundle farmerBundle = getIntent().getExtras();

		// Edit mode reads keys prefixed "fromdDD" along with the original record's Date and Time,
		// while a new entry reads keys prefixed "fromMM".
		isEdit = editModeBundle.getBoolean("editmode");
		if (isEdit) {
			recordTime = getIntent().getExtras().getString("fromDDTime");
			recordDate = getIntent().getExtras().getString("fromDDDate");

			selectedBroker = brokerBundle.getString("fromdDDBrokerName");
			purchaseSettingType = purchaseTypeBundle.getString("fromdDDPurchaseType");
			firmSelectionData = firmBundle.getString("fromdDDFirmName");
			goodsName = goodsBundle.getString("fromdDDGoodsName");
			goodsNameValue = goodsValueBundle.getString("fromdDDGoodName");
			bagQuantityValue = quantityBundle.getString("fromdDDQuantity");
			bagRateValue = rateBundle.getString("fromdDDRate");
			bagWeight = bagWeightBundle.getString("fromdDDBagWeight");
			MarketManagerUtils.selectedFarmer = farmerBundle.getString("fromMMSelectedFarmer");
			// A missing farmer becomes "" so that submit's equals("") check and setText both have
			// a non-null string.
			if (MarketManagerUtils.selectedFarmer == null)
				MarketManagerUtils.selectedFarmer = "";

			bagQuantityTextView.setText(bagQuantityValue);
			bagRateTextView.setText(bagRateValue);

			// Both fields are left untagged in edit mode, so enter does nothing until a field is
			// tapped, while digits still go to the quantity field because currentCalcTextView
			// still points at it.
			bagQuantityTextView.setTag(UNSELECTED);
			bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);

			bagRateTextView.setTag(UNSELECTED);
			bagRateTextView.setBackgroundResource(R.drawable.textview_shape);

			farmerView.setText(MarketManagerUtils.selectedFarmer);
		} else {
			// A new entry starts with no farmer, so a choice left in the shared field from an
			// earlier screen is not reused.
			MarketManagerUtils.selectedFarmer = "";
			selectedBroker = brokerBundle.getString("fromMMBroker");
			purchaseSettingType = purchaseTypeBundle.getString("fromMMPurchaseSetting");
			firmSelectionData = firmBundle.getString("fromMMFirmName");
			goodsName = goodsBundle.getString("fromMMGoodsName");
			bagWeight = bagWeightBundle.getString("fromMMGoodsWeight");
			goodsNameValue = goodsValueBundle.getString("fromMMGoodsNameValue");
		}

		totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database,
				firmSelectionData, goodsName);

		// With goods value "Wheat" and a count of "4" the header reads "Goods - Wheat (R : 4)";
		// with bag weight "50" the weight label reads " x50 Wt/kg".
		String goodsConData = "Goods - " + goodsNameValue + " (R : " + totalReceipt + ")";
		goodsNameTextView.setText(goodsConData);
		String setGoodsWeight = " x" + bagWeight + " Wt/kg";
		weightPerBagTextView.setText(setGoodsWeight);
		brokerNameTextview.setText(selectedBroker);
	}

	private void intialization() {
		goodsNameTextView = (TextView) findViewById(R.id.goodsHeader);
		brokerNameTextview = (TextView) findViewById(R.id.brokerName);
		bagQuantityTextView = (TextView) findViewById(R.id.bag_qty);
		weightPerBagTextView = (TextView) findViewById(R.id.bagweight);
		bagRateTextView = (TextView) findViewById(R.id.editBagRate);
		enterButton = (Button) findViewById(R.id.btnenterId);
		submit = (Button) findViewById(R.id.submitbtn);
		// The quantity field starts selected and highlighted, so the first digits and the first
		// enter apply to it.
		bagQuantityTextView.setTag(SELECTED);
		bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
		bagRateTextView.setTag(UNSELECTED);
		bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
		this.currentCalcTextView = bagQuantityTextView;
		farmerButton = (Button) findViewById(R.id.farmerbtn);
		farmerView = (TextView) findViewById(R.id.farmer);

		// The farmer button and label are shown only when the farmer setting is on; submit then
		// also refuses to save until a farmer is chosen.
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
		// In edit mode, back opens the data display screen through backToActvity, which does not
		// finish this activity; a new entry simply closes.
		if (isEdit) {
			backToActvity();
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		receiptCounterValue = settings.getInt("receiptCounterValue", receiptCounterValue);
		this.currentDate = settings.getString("currentDate", this.currentDate);
		String apmcDateValue = MarketManagerUtils.getAPMCCurrentDate();
		// A stored date that differs from today's APMC date resets the counter to 1.
		if (this.currentDate != null && (!this.currentDate.equalsIgnoreCase(apmcDateValue))) {
			receiptCounterValue = 1;
		}

		// Check whether receipt is available or not
		totalReceipt = MarketManagerUtils.totalReceiptCounter(purchaseSettingType, SHARE_TABLE, database,
				firmSelectionData, goodsName);

		// Both strings must parse as integers or parseInt throws. The final value is the
		// database's current receipt value plus one, so "7" gives 8, which is saved as Receipt on
		// insert.
		receiptCounterValue = Integer.parseInt(totalReceipt.toString());

		receiptCounterValue = Integer.parseInt(MarketManagerUtils.CurrentreceiptCounterValue(purchaseSettingType,
				SHARE_TABLE, database, firmSelectionData, goodsName).toString());

		receiptCounterValue = receiptCounterValue + 1;

	}

	private void btn_OnClickListner() {
		enterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With quantity selected, enter commits the typed text as bagQty and moves the
				// digit target to the rate field.
				if (bagQuantityTextView.getTag().equals(SELECTED)) {
					bagQuantityTextView.setText("" + currentCalcTextView.getText());
					bagQty = Double.parseDouble(bagQuantityTextView.getText().toString());
					bagQuantityTextView.setTag(UNSELECTED);
					// Only a new entry tags the rate field as selected. In edit mode digits go to
					// the rate field, but a second enter finds no tag and does nothing.
					if (!isEdit) {
						bagRateTextView.setTag(SELECTED);
						bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
					}
					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
					currentCalcTextView = bagRateTextView;
				} else if (bagRateTextView.getTag().equals(SELECTED)) {
					// Rate text is parsed with Integer.parseInt here, so it must be a whole
					// number. Afterwards both fields are untagged, so a further enter does
					// nothing.
					bagRateTextView.setText("" + currentCalcTextView.getText());
					bagRates = Integer.parseInt(bagRateTextView.getText().toString());
					bagRateTextView.setTag(UNSELECTED);
					bagQuantityTextView.setTag(UNSELECTED);
					bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
					bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
				}
			}
		});

		// Tapping a field makes it the digit target and resets its text to "0"; handleNumber drops
		// a lone "0", so the next digit replaces it.
		bagQuantityTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentCalcTextView = bagQuantityTextView;
				bagQuantityTextView.setTag(SELECTED);
				bagQuantityTextView.setText("" + 0);
				bagRateTextView.setTag(UNSELECTED);
				bagRateTextView.setBackgroundResource(R.drawable.textview_shape);
				bagQuantityTextView.setBackgroundResource(R.drawable.selected_textview_shape);
			}
		});

		bagRateTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				currentCalcTextView = bagRateTextView;
				bagQuantityTextView.setTag(UNSELECTED);
				bagRateTextView.setTag(SELECTED);
				bagRateTextView.setText("" + 0);
				bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
				bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);
			}
		});

		farmerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is cleared in onActivityResult, so repeated taps while the list is open
				// start only one activity.
				if (!isWindowOpened) {
					// A new entry clears the shared farmer before the list opens, while edit mode
					// keeps the current farmer.
					if (!isEdit) {
						MarketManagerUtils.selectedFarmer = "";
					}
					Intent farmerList = new Intent(mContext, FarmersListActivity.class);
					// Request code 11 identifies the farmer list result
					startActivityForResult(farmerList, 11);
					isWindowOpened = true;
				}
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After a write closes the database, further clicks do nothing because this check
				// fails.
				if (database.isOpen()) {
					// Get Current date
					currentDate = MarketManagerUtils.getAPMCCurrentDate();

					// Save current date in preferences
					MarketManagerUtils.saveStatus(mContext, PREFS_NAME, MarketManagerUtils.StatusType.DATE,
							currentDate);


					// The values are re-read from the field text rather than taken from the enter
					// button's parse, so unconfirmed typing is used too; empty text would make
					// parseDouble throw.
					bagRates = Double.parseDouble(bagRateTextView.getText().toString());
					bagQty = Double.parseDouble(bagQuantityTextView.getText().toString());
					bagWeightPerKg = Integer.parseInt(bagWeight.toString());
					// This length counts characters, so a rate of "95" fails the 3-digit check and
					// "950" passes.
					int rateTextViewLength = bagRateTextView.length();

					AlertDialog.Builder builder = new AlertDialog.Builder(AuctionWithoutGrade.this);
					// The checks run in order: a missing farmer, a zero rate, a zero quantity,
					// then a short rate. The first one that fails shows a dialog and nothing is
					// written.
					if (MarketManagerUtils.isFarmerSettingsApplied && MarketManagerUtils.selectedFarmer.equals("")) {
						builder.setTitle("Please select farmer");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();
					} else if (bagRates == 0) {
						builder.setTitle("Please enter valid rate");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();

					} else if (bagQty == 0) {
						builder.setTitle("Please enter valid no of bag");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();
					} else if (rateTextViewLength < 3) {
						builder.setTitle("Rate should be at least 3 digits");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.show();
						// After the short-rate dialog, the rate field is selected again and reset
						// to "0" so the user retypes it.
						bagRateTextView.setTag(SELECTED);
						bagRateTextView.setBackgroundResource(R.drawable.selected_textview_shape);
						bagQuantityTextView.setTag(UNSELECTED);
						bagQuantityTextView.setBackgroundResource(R.drawable.textview_shape);

						bagRateTextView.setText("" + 0);
						currentCalcTextView = bagRateTextView;
					} else {
						// Bag weight times bag count, divided by 100: 50 kg × 10 bags = 500, / 100
						// = 5.0, stored as Total.
						totalQuintal = ((bagWeightPerKg * bagQty) / 100);
						// A static running sum that keeps growing over every submit in the
						// process.
						auctionTotalAmount += totalQuintal;
						if (isEdit) {
							// With the farmer setting off, an edit writes "" into the Farmers
							// column.
							if (!MarketManagerUtils.isFarmerSettingsApplied) {
								MarketManagerUtils.selectedFarmer = "";
							}
							initialValues.put("BagQuantity", bagQty);
							initialValues.put("Rate", bagRates);
							initialValues.put("Weight", bagWeightPerKg);
							initialValues.put("Total", totalQuintal);
							initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);

							if (MarketManagerUtils.isFarmerSettingsApplied) {
								initialValues.put("FarmerId",
										MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
							}
							MarketManagerUtils.getAPMCCurrentDate();
							// The row is found by six columns using the extras from edit mode.
							// Every row matching all six is updated, and if none match, nothing
							// changes.
							String whereClause = "Firm = ?" + " AND " + "TransactionType" + " = ?" + " AND " + "Date"
									+ " = ?" + " AND " + "Goods" + " = ?" + " AND " + "BrokerName" + " = ?" + " AND "
									+ "Time" + " = ?";
							String[] selectionArgs = { firmSelectionData, purchaseSettingType, recordDate, goodsName,
									selectedBroker, recordTime };
							database.update(SHARE_TABLE, initialValues, whereClause, selectionArgs);
							Toast.makeText(getApplicationContext(), "Record updated Successfully", Toast.LENGTH_LONG)
									.show();
							// The database is closed before going back, so this instance cannot
							// write again.
							database.close();
							backToActvity();
						} else {
							// Date and Time come from the current clock and are two of the six
							// columns the edit-mode where clause matches on.
							String currentDate = MarketManagerUtils.getAPMCCurrentDate();
							String currentTime = MarketManagerUtils.getCurrentTime();

							initialValues.put("Firm", firmSelectionData);
							initialValues.put("BagQuantity", bagQty);
							initialValues.put("Rate", bagRates);
							initialValues.put("Weight", bagWeightPerKg);
							initialValues.put("Total", totalQuintal);
							initialValues.put("BrokerName", selectedBroker);
							initialValues.put("TransactionType", purchaseSettingType);
							// The receipt number that onResume computed for this firm, type and
							// goods.
							initialValues.put("Receipt", receiptCounterValue);
							initialValues.put("Date", currentDate);
							initialValues.put("Goods", goodsName);
							initialValues.put("Time", currentTime);

							if (MarketManagerUtils.isFarmerSettingsApplied) {
								initialValues.put("Farmers", MarketManagerUtils.selectedFarmer);
								initialValues.put("FarmerId",
										MarketManagerUtils.mFarmerNameIdListMap.get(MarketManagerUtils.selectedFarmer));
							}

							initialValues.put("Guid", MarketManagerUtils.getGUID());
							initialValues.put("FirmId", MarketManagerUtils.mFirmNameIdListMap.get(firmSelectionData));

							String brokerId = MarketManagerUtils.getNewBrokerId(firmSelectionData, selectedBroker,
									false);
							initialValues.put("BrokerId", brokerId);

							// The goods id is found through a map keyed by firm, and then by goods
							// name.
							initialValues.put("GoodsId", MarketManagerUtils.mFirmGoodsNameIdListMap
									.get(firmSelectionData).get(goodsName));

							database.insert(SHARE_TABLE, null, initialValues);
							Toast.makeText(getApplicationContext(), "Record inserted Successfully", Toast.LENGTH_LONG)
									.show();
							database.close();
							// The counter is advanced and saved under the COUNTER status before
							// finishing, so the next entry gets a new receipt number.
							receiptCounterValue = receiptCounterValue + 1;

							MarketManagerUtils.saveStatus(mContext, PREFS_NAME, MarketManagerUtils.StatusType.COUNTER,
									"" + receiptCounterValue);

							finish();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request 11 is handled. The result code and intent are ignored, and the label shows
		// whatever is in the shared selectedFarmer field.
		if (requestCode == 11) {
			farmerView.setText(MarketManagerUtils.selectedFarmer);
			isWindowOpened = false;
		}
	}

	protected void backToActvity() {
		// If no transaction intent is stored, nothing happens and the edit screen stays open.
		Intent mainIntent = MarketManagerUtils.getTransactionIntent();
		if (mainIntent != null) {
			Intent intngForEntry = new Intent(mContext, DisplayDataCheckOption.class);

			// Hand the stored transaction extras back to the data display screen
			Bundle ddBrokerExtras = mainIntent.getExtras();
			Bundle ddTransctionExtras = mainIntent.getExtras();
			Bundle ddFirmExtras = mainIntent.getExtras();
			Bundle goodsExtras = mainIntent.getExtras();
			Bundle goodsValFwd = mainIntent.getExtras();
			Bundle quantity = mainIntent.getExtras();
			Bundle rate = mainIntent.getExtras();
			Bundle bagWeightExtras = mainIntent.getExtras();
			Bundle ddFwddataExtras = mainIntent.getExtras();

			// Each putExtras merges the stored intent's extras into the new intent, and a repeated
			// key keeps the value from the last call.
			intngForEntry.putExtras(ddBrokerExtras);
			intngForEntry.putExtras(ddTransctionExtras);
			intngForEntry.putExtras(ddFirmExtras);
			intngForEntry.putExtras(goodsExtras);
			intngForEntry.putExtras(goodsValFwd);
			intngForEntry.putExtras(quantity);
			intngForEntry.putExtras(rate);
			intngForEntry.putExtras(bagWeightExtras);
			intngForEntry.putExtras(ddFwddataExtras);
			startActivity(intngForEntry);
		}
	}

	private void initControls() {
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

		// At this point currentCalcTextView is the quantity field, so the listener lives on that
		// view. handleNumber still writes to whichever field is the current target.
		currentCalcTextView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					int eventKerCode = event.getKeyCode();
					// DPAD_DOWN is not consumed, so it still moves focus. Every other key event
					// returns true, including key-up events and non-digit keys.
					if (eventKerCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						// Not consumed, so the default focus navigation applies.
						return false;
					}
					switch (eventKerCode) {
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
	 * Appends one digit to the current field. A digit pressed when the field is full starts a new
	 * number: quantity holds at most 3 digits, so "123" then 4 gives "4", and rate holds at most 4
	 * digits, so "1234" then 5 gives "5".
	 */
	private void handleNumber(int value) {
		String currentCalcString = currentCalcTextView.getText().toString();
		// readyToClear is checked first, so it wins over the leading-zero and length rules.
		if (readyToClear) {
			currentCalcString = "";
			readyToClear = false;
		} else if (currentCalcString.equals("0")) {
			currentCalcString = "";
		} else if (currentCalcTextView.equals(bagQuantityTextView)) {
			int length = currentCalcString.length();
			if (length == 3) {
				currentCalcString = "";
			}
		} else if (currentCalcTextView.equals(bagRateTextView)) {
			int length = currentCalcString.length();
			if (length == 4) {
				currentCalcString = "";
			}
		}
		currentCalcString += Integer.toString(value);
		currentCalcTextView.setText(currentCalcString);
	}

}
