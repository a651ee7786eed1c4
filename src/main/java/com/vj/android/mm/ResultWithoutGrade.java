/*
 * Shows totals for one firm and one goods entry from transactions without grades, for today or
 * yesterday. It reads those choices from the launching intent and sums matching MM_TABLE rows into
 * quintals, bags plus leftover kilograms, and a quintal-weighted average rate. It fills the labels
 * with these totals. The labels are then the only source for the SMS text that sendSMS sends.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ResultWithoutGrade extends Activity {

	private String fromMMSelection;
	private String firmSelectionData;
	private String purchaseSettingType;
	private String GoodsQuery;
	private TextView apmcSelection;
	private TextView dateTimeTextView;
	private TextView firmNameTextView;
	private SQLiteDatabase database;
	private static final String SHARE_TABLE = "MM_TABLE";
	private Cursor cursor;
	private SQLiteQueryBuilder builder;
	private String apmcType;
	private TextView totalBagsTextView;
	private TextView totalQuintalTextView;
	private static final String TODAYS_TRANSACTION = "Today's";
    private static final String YESTERDAY_TRANSACTION = "Yesterday's";
    private static final String TAG = "MM";
    private static final boolean DEBUG = false;
             
	/**
	 * The totals start at zero and are built up only by withoutGradeTransaction, so they stay zero
	 * when no branch in onCreate runs a query.
	 */
	private int totalWithoutGradeBags = 0;
    private double totalWithoutGradeQuintal = 0.00;
    private float totalWithoutGradeWeight = 0;
    
	private TextView avgRateTextView;
	/**
	 * Sum of quintal times the column-4 value over all rows; setValues divides it by the total
	 * quintals to get the average rate.
	 */
	private double totalRate;
	private int goodsWeight;
	private String goodsName;
	
	private Context mContext = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	
		MarketManagerUtils.welcomeMsgShown = true;
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.result_wo_grade);
		mContext = getApplicationContext();
		database = MarketManagerUtils.getDB(mContext);
		initialization();
		// Must run before the query, because it sets GoodsQuery and goodsName, which are used as
		// the goods filter and its argument.
		getBundleValue();
		builder = new SQLiteQueryBuilder();
		builder.setTables(SHARE_TABLE);
		// A missing fromMM extra makes fromMMSelection null, and this equals call then throws.
		if (fromMMSelection.equals(TODAYS_TRANSACTION)) {
			String date = MarketManagerUtils.getAPMCCurrentDate();

			
			if (purchaseSettingType.equalsIgnoreCase("Auction w/o Grade")
					|| purchaseSettingType.equalsIgnoreCase("Purchase w/o Grade") 
					|| purchaseSettingType.equalsIgnoreCase("Auction w/o Broker w/o Grade")) {
				withoutGradeTransaction(date);
				
			}

		} else if (fromMMSelection.equals(YESTERDAY_TRANSACTION)) {
			String date = MarketManagerUtils.getPreviousDate();

			
			if (purchaseSettingType.equalsIgnoreCase("Auction w/o Grade")
					|| purchaseSettingType.equalsIgnoreCase("Purchase w/o Grade")
					|| purchaseSettingType.equalsIgnoreCase("Auction w/o Broker w/o Grade")) {
				withoutGradeTransaction(date);
				
			}
		}

		setValues();
		// The database is closed here, so later actions such as sendSMS read only the label text.
		database.close();
		
	}
	
	/**
	 * Opens the main activity without finishing this one, so this screen stays on the back stack.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(mContext, MarketManagerActivity.class);
		startActivity(intent);
		
	}

	/**
	 * Sums quintals for rows matching the date, transaction type, firm and goods. It then splits
	 * the total into whole bags and leftover weight. Worked case: 12.6 quintal at 50 kg per bag
	 * gives 12.6 / 50 × 100 = 25.2, so 25 bags and a 0.2 fraction, about 0.2 × 50 = 10 kg.
	 */
	private void withoutGradeTransaction(String date) {

		cursor = database.query(SHARE_TABLE, null, 
	           	"Date = ? AND TransactionType = ? AND Firm = ? AND " + GoodsQuery, 
	           	new String[] { date, 
			               purchaseSettingType, 
					       firmSelectionData,
					       goodsName}, null, null, null);
		
		try {
		cursor.moveToFirst();

		// Column 3 is parsed as bags and column 5 as rate, but the totals use only columns 4 and
		// 6.
		while (cursor.isAfterLast() == false) {

			int bags = Integer.parseInt(cursor.getString(3));
			double rate = Double.parseDouble(cursor.getString(5));
			double quintal = Double.parseDouble(cursor.getString(6));
			
			// The running total is rounded after each row, not once at the end.
			totalWithoutGradeQuintal = MarketManagerUtils
					.threeDigitDecimal(totalWithoutGradeQuintal + quintal);
			
			totalRate = totalRate + (quintal * Integer.parseInt(cursor.getString(4)));

			cursor.moveToNext();
		}
		} finally {
			cursor.close();
		}

		// Multiplying by 100 converts quintals to kilograms (1 quintal = 100 kg) before dividing
		// by kg per bag; goodsWeight 0 would make this infinite.
		double tempBags = (totalWithoutGradeQuintal / goodsWeight) * 100;
		totalWithoutGradeBags = (int) tempBags;
		tempBags = tempBags - totalWithoutGradeBags;
		totalWithoutGradeWeight = (MarketManagerUtils.roundUp(MarketManagerUtils
				.roundUp((float) tempBags, 2) * goodsWeight, 2));
	}
	
	
	/**
	 * The goodsWeight extra must hold an integer string, otherwise parseInt throws. With manual
	 * weight entry on, the weight comes from the stored preference instead, and " - N kg/bag" is
	 * appended to goodsName. That suffixed name is then the value matched against the Goods
	 * column.
	 */
	private void getBundleValue() {
		Bundle bundle = this.getIntent().getExtras();
		Bundle bundle1 = this.getIntent().getExtras();
		Bundle bundle2 = this.getIntent().getExtras();
		Bundle bundle3 = this.getIntent().getExtras();
		Bundle bundle4 = this.getIntent().getExtras();
		Bundle bundle5 = this.getIntent().getExtras();
		
		fromMMSelection = bundle.getString("fromMM");
		purchaseSettingType = bundle1.getString("fromMMPurchaseSetting");
		firmSelectionData = bundle2.getString("fromMMFirmName");
		apmcType = bundle3.getString("apmcType");
		goodsName = bundle4.getString("fromMMGoodsName");
		goodsWeight = Integer.parseInt(bundle5.getString("goodsWeight"));
		
		if(MarketManagerUtils.ManualGoodsWeightEntrySettings){
	       
	        goodsWeight = MarketManagerUtils.getGoodsWeightPreference(mContext);
	        goodsName = goodsName + " - " + goodsWeight + " kg/bag";
	        GoodsQuery = "Goods = ?";
		 }else{
		   	 GoodsQuery = "Goods = ?";	
		     }
		
	}
	
	private void initialization() {
		
		apmcSelection = (TextView) findViewById(R.id.apmcSelect);
		firmNameTextView = (TextView) findViewById(R.id.firmName);
		totalQuintalTextView = (TextView) findViewById(R.id.totalQuintal);
		totalBagsTextView = (TextView) findViewById(R.id.totalBags);
		dateTimeTextView = (TextView) findViewById(R.id.dateTime);
		avgRateTextView = (TextView) findViewById(R.id.avgRate);
		 if ( MarketManagerUtils.avgRateSetting) {
				avgRateTextView.setVisibility(View.VISIBLE);
		  }
	}
	
	
	/**
	 * With no matching rows, both totals are zero, so the average-rate division is 0/0, which is
	 * NaN in Java.
	 */
	private void setValues() {
		String apmcSub = "APMC - ";
		apmcSelection.setText(apmcSub + apmcType);

		String firmName = firmSelectionData + " - " + goodsName.replace("%", "");
		firmNameTextView.setText(firmName);

		String totalQuintal = "Q : "+ totalWithoutGradeQuintal;
		totalQuintalTextView.setText(totalQuintal);

		String totalBags = "\tBags : "+ totalWithoutGradeBags+ " ("+totalWithoutGradeWeight+" kg)";
		totalBagsTextView.setText(totalBags);

		// The bags label is hidden here, but sendSMS still includes its text.
		if(MarketManagerUtils.ManualGoodsWeightEntrySettings){
			totalBagsTextView.setVisibility(View.GONE);
		}
		
		double avgRate = MarketManagerUtils.twoDigitDecimal(totalRate/totalWithoutGradeQuintal);
		DecimalFormat df = new DecimalFormat("#.00");
		avgRateTextView.setText("Avg Rate : " + df.format(avgRate));
		
		// Today's view shows the current date and time, while yesterday's shows only the previous
		// date.
		if (fromMMSelection.equals(TODAYS_TRANSACTION)) {

			String currentdate = MarketManagerUtils.getCurrentDateAndTime();
			dateTimeTextView.setText("\t" + currentdate);
			
		} else if (fromMMSelection.equals(YESTERDAY_TRANSACTION)) {

			String previousdate = MarketManagerUtils.getPreviousDate();
			dateTimeTextView.setText("\t" + previousdate);
		} 

	}

	/**
	 * Joins the six labels in display order, one per line. It sends that text, then returns to the
	 * main activity and closes this screen.
	 */
	public void sendSMS(View v) {
		String message = apmcSelection.getText().toString().trim() + "\n"
				+ firmNameTextView.getText().toString().trim() + "\n"
				+ totalQuintalTextView.getText().toString().trim() + "\n"
				+ totalBagsTextView.getText().toString().trim() + "\n"
			    + avgRateTextView.getText().toString().trim() + "\n"
				+ dateTimeTextView.getText().toString().trim();

		MarketManagerUtils.sendSMS(message, mContext);
		Intent intent = new Intent(mContext, MarketManagerActivity.class);
		startActivity(intent);
		finish();
	}

}
