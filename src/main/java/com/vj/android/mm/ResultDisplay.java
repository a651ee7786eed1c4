/*
 * Shows a per-grade summary of one firm's transactions in one goods for either the APMC current
 * date or the previous date, read from MM_TABLE through the database handle from
 * MarketManagerUtils.getDB. onCreate reads the selection from the launching intent's extras. For
 * the three grade-based transaction types it runs eighteen grade methods, each adding its grade's
 * quantity, rate times quantity and row count into its own fields and into the shared totalRate;
 * for any other type it passes the same values on to ResultWithoutGrade and finishes. The grade
 * totals are then summed into quintals, whole bags and leftover kilograms, and setValues writes
 * everything into the text views, showing only the grades a distinct-grade query finds. The
 * database stays open until setValues has run, and sendSMS(View) joins the summary lines into one
 * message and returns to MarketManagerActivity.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * All figures are computed once, in onCreate. The total and per-grade fields start at zero and are
 * only added to, so they hold the figures of this one run.
 */
public class ResultDisplay extends Activity
{
	private static final boolean DEBUG = false;
	private static final String TAG = "MM";
	
	private SQLiteQueryBuilder builder;
	private SQLiteDatabase database;
	/**
	 * Holds the application context, set in onCreate before getBundleValue reads preferences with
	 * it. It is also used for the database, for intents and for MarketManagerUtils.sendSMS.
	 */
	private Context mContext = null;
	/**
	 * Each grade method reassigns this cursor and closes it before returning, so the eighteen
	 * calls in onCreate cannot overlap on it.
	 */
	private Cursor cursor;

	/**
	 * Matched with case-sensitive equals against the "fromMM" extra. A value equal to neither
	 * constant runs no query branch, so every total stays zero.
	 */
	private static final String TODAYS_TRANSACTION = "Today's";
	private static final String YESTERDAY_TRANSACTION = "Yesterday's";
	
	/**
	 * Table read by the grade queries. setValues names MM_TABLE literally in its raw SQL, so
	 * renaming the table means changing both places.
	 */
	private static final String SHARE_TABLE = "MM_TABLE";

	private TextView dateTimeTextView;
	private TextView apmcSelection;
	private TextView firmNameTextView;
	private TextView totalQuintalTextView;
	private TextView totalBagsTextView;
	private TextView grade1TextView;
	private TextView grade2TextView;
	private TextView grade3TextView;
	private TextView grade4TextView;
	private TextView grade5TextView;
	private TextView grade6TextView;
	private TextView grade7TextView;
	private TextView grade8TextView;
	private TextView grade9TextView;
	private TextView grade10TextView;
	private TextView grade11TextView;
	private TextView grade12TextView;
	private TextView grade13TextView;
	private TextView grade14TextView;
	private TextView grade15TextView;
	private TextView grade16TextView;
	private TextView grade17TextView;
	private TextView grade18TextView;
	private TextView avgRateTextView;

	/**
	 * Whole bags per grade. This is the integer part of the grade's quintals converted to
	 * kilograms and divided by goodsWeight.
	 */
	private int total1GradeBags = 0, total2GradeBags = 0, total3GradeBags = 0, 
			total4GradeBags = 0, total5GradeBags = 0, total6GradeBags = 0, 
			total7GradeBags = 0, total8GradeBags = 0, total9GradeBags = 0, 
			total10GradeBags = 0, total11GradeBags = 0, total12GradeBags = 0, 
			total13GradeBags = 0, total14GradeBags = 0, total15GradeBags = 0, 
			total16GradeBags = 0, total17GradeBags = 0, total18GradeBags = 0;
	
	/**
	 * Quintal totals per grade. Each grade method adds column 6 of every matching row, passing the
	 * sum through threeDigitDecimal after each addition.
	 */
	private double total1GradeQuintal = 0, total2GradeQuintal = 0, total3GradeQuintal = 0, 
			total4GradeQuintal = 0,	total5GradeQuintal = 0, total6GradeQuintal = 0, 
			total7GradeQuintal = 0,	total8GradeQuintal = 0, total9GradeQuintal = 0,
			total10GradeQuintal = 0,	total11GradeQuintal = 0, total12GradeQuintal = 0, 
			total13GradeQuintal = 0,	total14GradeQuintal = 0, total15GradeQuintal = 0, 
			total16GradeQuintal = 0,	total17GradeQuintal = 0, total18GradeQuintal = 0;
	
	/**
	 * Kilograms left over after the whole bags, per grade, plus totalLoseWeight for all grades
	 * together. All are stored as floats after roundUp to two places.
	 */
	private float total1GradeLoseWeight = 0, total2GradeLoseWeight = 0, total3GradeLoseWeight = 0, 
			total4GradeLoseWeight = 0, total5GradeLoseWeight = 0, total6GradeLoseWeight = 0, 
			total7GradeLoseWeight = 0, total8GradeLoseWeight = 0, total9GradeLoseWeight = 0,
			total10GradeLoseWeight = 0, total11GradeLoseWeight = 0, total12GradeLoseWeight = 0, 
			total13GradeLoseWeight = 0, total14GradeLoseWeight = 0, total15GradeLoseWeight = 0, 
			total16GradeLoseWeight = 0, total17GradeLoseWeight = 0, total18GradeLoseWeight = 0,
			totalLoseWeight = 0;

	/**
	 * Sum of the eighteen per-grade quintal totals, computed in onCreate after the grade methods
	 * have run.
	 */
	private double totalQuintal;
	private int totalBags;
	
	/**
	 * totalRate sums rate times quantity over every grade, and totalNRate does the same for grade
	 * N alone. Dividing one of these by the matching quintals gives a quantity-weighted average
	 * rate.
	 */
	private double totalRate = 0,
			total1Rate = 0, total2Rate = 0, total3Rate = 0, 
			total4Rate = 0, total5Rate = 0, total6Rate = 0, 
			total7Rate = 0, total8Rate = 0, total9Rate = 0,
			total10Rate = 0, total11Rate = 0, total12Rate = 0, 
			total13Rate = 0, total14Rate = 0, total15Rate = 0, 
			total16Rate = 0, total17Rate = 0, total18Rate = 0;
			
	/**
	 * Number of matching rows per grade, shown as "R" in each grade line.
	 */
	private int total1GradeReceipt = 0, total2GradeReceipt = 0, total3GradeReceipt = 0, 
			total4GradeReceipt = 0, total5GradeReceipt = 0, total6GradeReceipt = 0, 
			total7GradeReceipt = 0, total8GradeReceipt = 0, total9GradeReceipt = 0,
			total10GradeReceipt = 0, total11GradeReceipt = 0, total12GradeReceipt = 0, 
			total13GradeReceipt = 0, total14GradeReceipt = 0, total15GradeReceipt = 0, 
			total16GradeReceipt = 0, total17GradeReceipt = 0, total18GradeReceipt = 0;

	/**
	 * GoodsQuery is the goods clause appended to every grade query. It is set in getBundleValue
	 * and must hold exactly one placeholder, because goodsName is bound as the fifth argument.
	 */
	private String apmcType, firmSelectionData, fromMMSelection, goodsName, GoodsQuery;
	private String purchaseSettingType;
	/**
	 * Kilograms per bag. It stays 0 unless getBundleValue parses a value from the extras or loads
	 * it from the manual-weight preference.
	 */
	private int goodsWeight;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Sets the static MarketManagerUtils.welcomeMsgShown flag to true every time this screen
		// is created, before anything else runs.
		MarketManagerUtils.welcomeMsgShown = true;

		super.onCreate(savedInstanceState);

		// requestWindowFeature has to be called before setContentView; Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The layout must be set before initialization, because its findViewById calls look up
		// views in this content.
		setContentView(R.layout.result);
		this.mContext = getApplicationContext();
		// This single handle serves every query in the grade methods and in setValues. It is
		// closed only at the end of onCreate.
		database = MarketManagerUtils.getDB(mContext);
		
		// initialization binds the views and getBundleValue fills fromMMSelection,
		// purchaseSettingType, apmcType, goodsName, goodsWeight and GoodsQuery. Everything below
		// depends on both having run.
		initialization();
		getBundleValue();

		builder = new SQLiteQueryBuilder();
		builder.setTables(SHARE_TABLE);
		apmcSelection.setText("APMC - " + apmcType);
		
		if(fromMMSelection.equals(TODAYS_TRANSACTION))
		{
			String currentDate = MarketManagerUtils.getAPMCCurrentDate();
			
			// equalsIgnoreCase here, so "purchase w grade" also selects the grade path. Any other
			// type, including the "w/o Grade" ones, goes to resultWithoutGradeData.
			if(purchaseSettingType.equalsIgnoreCase("Purchase w Grade")
					|| purchaseSettingType.equalsIgnoreCase("Auction w Grade")
					|| purchaseSettingType.equalsIgnoreCase("Auction w/o Broker w Grade"))
			{
				// Each call touches only its own grade's fields plus the shared totalRate, so the
				// per-grade figures do not depend on the order of these calls.
				grade1Transaction(currentDate);
				grade2Transaction(currentDate);
				grade3Transaction(currentDate);
				grade4Transaction(currentDate);
				grade5Transaction(currentDate);
				grade6Transaction(currentDate);
				grade7Transaction(currentDate);
				grade8Transaction(currentDate);
				grade9Transaction(currentDate);
				grade10Transaction(currentDate);
				grade11Transaction(currentDate);
				grade12Transaction(currentDate);
				grade13Transaction(currentDate);
				grade14Transaction(currentDate);
				grade15Transaction(currentDate);
				grade16Transaction(currentDate);
				grade17Transaction(currentDate);
				grade18Transaction(currentDate);
			}
			else
			{
				// resultWithoutGradeData calls finish(), but control still returns here. The total
				// computation, setValues and database.close below run anyway, with every grade
				// total at zero.
				resultWithoutGradeData();
			}
		}
		
		else if(fromMMSelection.equals(YESTERDAY_TRANSACTION))
		{
			// Same flow as the current-date branch, with the previous date as the Date filter.
			String rateDate = MarketManagerUtils.getPreviousDate();
			
			if(purchaseSettingType.equalsIgnoreCase("Purchase w Grade")
					|| purchaseSettingType.equalsIgnoreCase("Auction w Grade")
					|| purchaseSettingType.equalsIgnoreCase("Auction w/o Broker w Grade"))
			{
				grade1Transaction(rateDate);
				grade2Transaction(rateDate);
				grade3Transaction(rateDate);
				grade4Transaction(rateDate);
				grade5Transaction(rateDate);
				grade6Transaction(rateDate);
				grade7Transaction(rateDate);
				grade8Transaction(rateDate);
				grade9Transaction(rateDate);
				grade10Transaction(rateDate);
				grade11Transaction(rateDate);
				grade12Transaction(rateDate);
				grade13Transaction(rateDate);
				grade14Transaction(rateDate);
				grade15Transaction(rateDate);
				grade16Transaction(rateDate);
				grade17Transaction(rateDate);
				grade18Transaction(rateDate);
			}
			else
			{
				resultWithoutGradeData();
			}
		}
		
		// Sums the eighteen per-grade quintals, each already passed through threeDigitDecimal,
		// into the grand total.
		totalQuintal = total1GradeQuintal
					+ total2GradeQuintal + total3GradeQuintal
					+ total4GradeQuintal + total5GradeQuintal
					+ total6GradeQuintal + total7GradeQuintal
					+ total8GradeQuintal + total9GradeQuintal
					+ total10GradeQuintal + total11GradeQuintal
					+ total12GradeQuintal + total13GradeQuintal
					+ total14GradeQuintal + total15GradeQuintal
					+ total16GradeQuintal + total17GradeQuintal
					+ total18GradeQuintal;

		totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);
		// A quintal is 100 kg, so quintals times 100 divided by kg per bag gives bags, and the
		// cast truncates to whole bags. For example, 12.3 quintals at 50 kg/bag gives 24.6, so 24
		// bags.
		totalBags = (int) ((totalQuintal / goodsWeight) * 100);

		// The fractional bag left after truncation; 24.6 minus 24 leaves about 0.6.
		float headLoadWeight = (float) (((totalQuintal / goodsWeight) * 100)-totalBags);
		// Turns the fractional bag back into kilograms. About 0.6 of a 50 kg bag gives about 30
		// kg. This is computed from the grand quintal total, not from the per-grade leftovers. For
		// example, two grades of 0.3 quintal each at 50 kg/bag show 0 bags (30 kg) apiece, but 1
		// bag (10 kg) in total.
		totalLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		totalLoseWeight = MarketManagerUtils.roundUp(totalLoseWeight, 2);

		// setValues runs its own distinct-grade query, so it must come before the database is
		// closed.
		setValues();

		database.close();
	}

	/**
	 * Forwards the received values to ResultWithoutGrade under the keys fromMM, fromMMFirmName,
	 * fromMMPurchaseSetting, apmcType, fromMMGoodsName and goodsWeight. goodsWeight is sent as the
	 * already-resolved integer in text form, and goodsName is unchanged, because the kg/bag suffix
	 * is added only for grade types.
	 */
	private void resultWithoutGradeData()
	{
		Bundle mmBundle = new Bundle();
		Bundle mmPurchaseBundle = new Bundle();
		Bundle mmSelectionBundle = new Bundle();
		Bundle apmcSelectionBundle = new Bundle();
		Bundle mmGoodsBundle = new Bundle();
		Bundle goodsWeightBundle = new Bundle();

		mmBundle.putString("fromMM", fromMMSelection);
		mmSelectionBundle.putString("fromMMFirmName", firmSelectionData);
		mmPurchaseBundle.putString("fromMMPurchaseSetting", purchaseSettingType);
		apmcSelectionBundle.putString("apmcType", apmcType);
		mmGoodsBundle.putString("fromMMGoodsName", goodsName);
		goodsWeightBundle.putString("goodsWeight", goodsWeight+"");

		Intent intent = new Intent(mContext, ResultWithoutGrade.class);
		// putExtras merges each bundle into the intent's single extras map. The six keys differ,
		// so none overwrites another.
		intent.putExtras(mmBundle);
		intent.putExtras(mmSelectionBundle);
		intent.putExtras(mmPurchaseBundle);
		intent.putExtras(apmcSelectionBundle);
		intent.putExtras(mmGoodsBundle);
		intent.putExtras(goodsWeightBundle);

		startActivity(intent);
		// Finishing removes this screen, so pressing back in ResultWithoutGrade does not return to
		// this empty summary.
		finish();
	}

	/**
	 * Totals grade "1" for the given date. It matches date, transaction type, grade, firm and the
	 * goods clause; adds quantity into total1GradeQuintal, rate times quantity into total1Rate and
	 * totalRate, and the row count into total1GradeReceipt; then splits the quintals into whole
	 * bags and leftover kilograms.
	 */
	private void grade1Transaction(String Date)
	{
		String[] firmName;
		String grade = "1";

		// The five placeholders bind in order to date, type, grade, firm and goodsName, the last
		// through GoodsQuery. A null column list returns every column, so the numeric indices
		// below follow MM_TABLE's column order.
		cursor = database.query(SHARE_TABLE, null, "Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData, goodsName }, null, null, null);
		// With no matching rows, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and the grade's totals and receipt count stay 0.
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			// Column 6 is the quantity in quintals. Double.parseDouble throws
			// NumberFormatException on non-numeric text and NullPointerException on a null column,
			// which aborts onCreate.
			double quantity = Double.parseDouble(cursor.getString(6));

			// Column 4 is the rate and is parsed as an int, so text with a decimal part, such as
			// "3000.5", throws NumberFormatException. For example, a rate of 3000 on 2.5 quintals
			// adds 7500.
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total1Rate = total1Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			// Rounds the running sum after every row, so the rounding applies at each step and not
			// only to the final total.
			total1GradeQuintal = MarketManagerUtils.threeDigitDecimal(total1GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		// getCount counts the rows matched, including rows whose quantity is zero.
		total1GradeReceipt = totalReceipt;
		cursor.close();

		total1GradeQuintal = MarketManagerUtils.threeDigitDecimal(total1GradeQuintal);
		// Same bag split as the grand total, but per grade. For example, 3.7 quintals at 50 kg/bag
		// gives 7.4, so 7 bags.
		total1GradeBags = (int) ((total1GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total1GradeQuintal / goodsWeight) * 100)-total1GradeBags);

		// The leftover fraction of about 0.4 times 50 kg/bag gives about 20 kg, which is then
		// rounded again to two places.
		total1GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total1GradeLoseWeight = MarketManagerUtils.roundUp(total1GradeLoseWeight, 2);
	}

	/**
	 * Same steps as grade1Transaction for grade "2", writing into the total2 fields. Its
	 * rate-weighted sum also goes into the shared totalRate, which setValues divides by
	 * totalQuintal.
	 */
	private void grade2Transaction(String Date)
	{
		String[] firmName;
		String grade = "2";

		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND "
						+ GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));
			firmName[receiptCount] = cursor.getString(10);

			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total2Rate = total2Rate + (Integer.parseInt(cursor.getString(4)) * quantity);
			
			total2GradeQuintal = MarketManagerUtils.threeDigitDecimal(total2GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total2GradeReceipt = totalReceipt;
		cursor.close();

		total2GradeQuintal = MarketManagerUtils.threeDigitDecimal(total2GradeQuintal);
		total2GradeBags = (int) ((total2GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total2GradeQuintal / goodsWeight) * 100)-total2GradeBags);

		total2GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total2GradeLoseWeight = MarketManagerUtils.roundUp(total2GradeLoseWeight, 2);
	}

	/**
	 * Grade "3" version of the same accumulation. Like every grade method, it replaces the shared
	 * cursor field and closes the cursor before returning.
	 */
	private void grade3Transaction(String Date)
	{
		String[] firmName;
		String grade = "3";

		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND "
						+ GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));
			firmName[receiptCount] = cursor.getString(10);

			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total3Rate = total3Rate + (Integer.parseInt(cursor.getString(4)) * quantity);
			
			total3GradeQuintal = MarketManagerUtils.threeDigitDecimal(total3GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total3GradeReceipt = totalReceipt;
		cursor.close();

		total3GradeQuintal = MarketManagerUtils.threeDigitDecimal(total3GradeQuintal);
		total3GradeBags = (int) ((total3GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total3GradeQuintal / goodsWeight) * 100)-total3GradeBags);

		total3GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total3GradeLoseWeight = MarketManagerUtils.roundUp(total3GradeLoseWeight, 2);
	}

	/**
	 * Grade "4" version. The receipt count is the cursor's row count, so it grows even for rows
	 * whose quantity parses to zero.
	 */
	private void grade4Transaction(String Date)
	{
		String[] firmName;
		String grade = "4";

		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND "
						+ GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));
			firmName[receiptCount] = cursor.getString(10);

			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total4Rate = total4Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			total4GradeQuintal = MarketManagerUtils.threeDigitDecimal(total4GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total4GradeReceipt = totalReceipt;
		cursor.close();

		total4GradeQuintal = MarketManagerUtils.threeDigitDecimal(total4GradeQuintal);
		total4GradeBags = (int) ((total4GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total4GradeQuintal / goodsWeight) * 100)-total4GradeBags);

		total4GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total4GradeLoseWeight = MarketManagerUtils.roundUp(total4GradeLoseWeight, 2);
	}

	/**
	 * Grade "5" version. A parse failure in any row stops the method, and with it onCreate, before
	 * setValues runs.
	 */
	private void grade5Transaction(String Date)
	{
		String[] firmName;
		String grade = "5";

		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND "
						+ GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));
			firmName[receiptCount] = cursor.getString(10);

			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total5Rate = total5Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			total5GradeQuintal = MarketManagerUtils.threeDigitDecimal(total5GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total5GradeReceipt = totalReceipt;
		cursor.close();

		total5GradeQuintal = MarketManagerUtils.threeDigitDecimal(total5GradeQuintal);
		total5GradeBags = (int) ((total5GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total5GradeQuintal / goodsWeight) * 100)-total5GradeBags);

		total5GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total5GradeLoseWeight = MarketManagerUtils.roundUp(total5GradeLoseWeight, 2);
	}

	/**
	 * Grade "6" version. Here total6Rate is added before totalRate, which does not change either
	 * sum.
	 */
	private void grade6Transaction(String Date)
	{

		String[] firmName;
		String grade = "6";

		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND "
						+ GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total6Rate = total6Rate + (Integer.parseInt(cursor.getString(4)) * quantity);
			
			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total6GradeQuintal = MarketManagerUtils.threeDigitDecimal(total6GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total6GradeReceipt = totalReceipt;
		cursor.close();

		total6GradeQuintal = MarketManagerUtils.threeDigitDecimal(total6GradeQuintal);
		total6GradeBags = (int) ((total6GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total6GradeQuintal / goodsWeight) * 100)-total6GradeBags);

		total6GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total6GradeLoseWeight = MarketManagerUtils.roundUp(total6GradeLoseWeight, 2);
	}

	/**
	 * Grade "7" version. After the loop the quintal total goes through threeDigitDecimal once more
	 * before the bag split.
	 */
	private void grade7Transaction(String Date)
	{
		String[] firmName;
		String grade = "7";

		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND "
						+ GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total7Rate = total7Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total7GradeQuintal = MarketManagerUtils.threeDigitDecimal(total7GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total7GradeReceipt = totalReceipt;
		cursor.close();

		total7GradeQuintal = MarketManagerUtils.threeDigitDecimal(total7GradeQuintal);
		total7GradeBags = (int) ((total7GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total7GradeQuintal / goodsWeight) * 100)-total7GradeBags);

		total7GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total7GradeLoseWeight = MarketManagerUtils.roundUp(total7GradeLoseWeight, 2);
	}

	/**
	 * Grade "8" version. For example, 1.0 quintal at 25 kg/bag gives 4 bags and no leftover
	 * kilograms.
	 */
	private void grade8Transaction(String Date)
	{
		String[] firmName;
		String grade = "8";

		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND "
						+ GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total8Rate = total8Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total8GradeQuintal = MarketManagerUtils.threeDigitDecimal(total8GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total8GradeReceipt = totalReceipt;
		cursor.close();

		total8GradeQuintal = MarketManagerUtils.threeDigitDecimal(total8GradeQuintal);
		total8GradeBags = (int) ((total8GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total8GradeQuintal / goodsWeight) * 100)-total8GradeBags);

		total8GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total8GradeLoseWeight = MarketManagerUtils.roundUp(total8GradeLoseWeight, 2);
	}

	/**
	 * Grade "9" version, filling total9GradeQuintal, total9Rate, total9GradeReceipt,
	 * total9GradeBags and total9GradeLoseWeight.
	 */
	private void grade9Transaction(String Date)
	{
		String[] firmName;
		String grade = "9";

		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND "
						+ GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total9Rate = total9Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total9GradeQuintal = MarketManagerUtils.threeDigitDecimal(total9GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total9GradeReceipt = totalReceipt;
		cursor.close();

		total9GradeQuintal = MarketManagerUtils.threeDigitDecimal(total9GradeQuintal);
		total9GradeBags = (int) ((total9GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total9GradeQuintal / goodsWeight) * 100)-total9GradeBags);

		total9GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total9GradeLoseWeight = MarketManagerUtils.roundUp(total9GradeLoseWeight, 2);
	}

	/**
	 * Grade "10" version. The grade is bound as the text "10", the same string setValues looks for
	 * in its distinct-grade list.
	 */
	private void grade10Transaction(String Date)
	{
		String[] firmName;
		String grade = "10";

		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND "
						+ GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total10Rate = total10Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total10GradeQuintal = MarketManagerUtils.threeDigitDecimal(total10GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total10GradeReceipt = totalReceipt;
		cursor.close();

		total10GradeQuintal = MarketManagerUtils.threeDigitDecimal(total10GradeQuintal);
		total10GradeBags = (int) ((total10GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total10GradeQuintal / goodsWeight) * 100)-total10GradeBags);

		total10GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total10GradeLoseWeight = MarketManagerUtils.roundUp(total10GradeLoseWeight, 2);
	}

	/**
	 * Grade "11" version, built the same way; only its grade string and target fields differ.
	 */
	private void grade11Transaction(String Date)
	{
		String[] firmName;
		String grade = "11";

		cursor = database.query(SHARE_TABLE, null, "Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
				goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total11Rate = total11Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total11GradeQuintal = MarketManagerUtils.threeDigitDecimal(total11GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total11GradeReceipt = totalReceipt;
		cursor.close();

		total11GradeQuintal = MarketManagerUtils.threeDigitDecimal(total11GradeQuintal);
		total11GradeBags = (int) ((total11GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total11GradeQuintal / goodsWeight) * 100)-total11GradeBags);

		total11GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total11GradeLoseWeight = MarketManagerUtils.roundUp(total11GradeLoseWeight, 2);

	}

	/**
	 * Grade "12" version. Its rate-weighted sum feeds both AVG_Rate12 and the overall average in
	 * setValues.
	 */
	private void grade12Transaction(String Date)
	{
		String[] firmName;
		String grade = "12";

		cursor = database.query(SHARE_TABLE, null, "Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
				goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total12Rate = total12Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total12GradeQuintal = MarketManagerUtils.threeDigitDecimal(total12GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total12GradeReceipt = totalReceipt;
		cursor.close();

		total12GradeQuintal = MarketManagerUtils.threeDigitDecimal(total12GradeQuintal);
		total12GradeBags = (int) ((total12GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total12GradeQuintal / goodsWeight) * 100)-total12GradeBags);

		total12GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total12GradeLoseWeight = MarketManagerUtils.roundUp(total12GradeLoseWeight, 2);

	}

	/**
	 * Grade "13" version, accumulating into the total13 fields and the shared totalRate.
	 */
	private void grade13Transaction(String Date)
	{
		String[] firmName;
		String grade = "13";

		cursor = database.query(SHARE_TABLE, null, "Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total13Rate = total13Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total13GradeQuintal = MarketManagerUtils.threeDigitDecimal(total13GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total13GradeReceipt = totalReceipt;
		cursor.close();

		total13GradeQuintal = MarketManagerUtils.threeDigitDecimal(total13GradeQuintal);
		total13GradeBags = (int) ((total13GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total13GradeQuintal / goodsWeight) * 100)-total13GradeBags);

		total13GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total13GradeLoseWeight = MarketManagerUtils.roundUp(total13GradeLoseWeight, 2);

	}

	/**
	 * Grade "14" version. The leftover kilograms come from the grade's own quintals, independent
	 * of the other grades.
	 */
	private void grade14Transaction(String Date)
	{
		String[] firmName;
		String grade = "14";

		cursor = database.query(SHARE_TABLE, null, "Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total14Rate = total14Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total14GradeQuintal = MarketManagerUtils.threeDigitDecimal(total14GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total14GradeReceipt = totalReceipt;
		cursor.close();

		total14GradeQuintal = MarketManagerUtils.threeDigitDecimal(total14GradeQuintal);
		total14GradeBags = (int) ((total14GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total14GradeQuintal / goodsWeight) * 100)-total14GradeBags);

		total14GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total14GradeLoseWeight = MarketManagerUtils.roundUp(total14GradeLoseWeight, 2);

	}

	/**
	 * Grade "15" version, following the same query, loop and bag-split steps.
	 */
	private void grade15Transaction(String Date)
	{
		String[] firmName;
		String grade = "15";

		cursor = database.query(SHARE_TABLE, null, "Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total15Rate = total15Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total15GradeQuintal = MarketManagerUtils.threeDigitDecimal(total15GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total15GradeReceipt = totalReceipt;
		cursor.close();

		total15GradeQuintal = MarketManagerUtils.threeDigitDecimal(total15GradeQuintal);
		total15GradeBags = (int) ((total15GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total15GradeQuintal / goodsWeight) * 100)-total15GradeBags);

		total15GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total15GradeLoseWeight = MarketManagerUtils.roundUp(total15GradeLoseWeight, 2);

	}

	/**
	 * Grade "16" version. Its receipt count becomes the "R" value in the grade 16 line.
	 */
	private void grade16Transaction(String Date)
	{
		String[] firmName;
		String grade = "16";

		cursor = database.query(SHARE_TABLE, null, "Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total16Rate = total16Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total16GradeQuintal = MarketManagerUtils.threeDigitDecimal(total16GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total16GradeReceipt = totalReceipt;
		cursor.close();

		total16GradeQuintal = MarketManagerUtils.threeDigitDecimal(total16GradeQuintal);
		total16GradeBags = (int) ((total16GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total16GradeQuintal / goodsWeight) * 100)-total16GradeBags);

		total16GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total16GradeLoseWeight = MarketManagerUtils.roundUp(total16GradeLoseWeight, 2);

	}

	/**
	 * Grade "17" version, writing into the total17 fields.
	 */
	private void grade17Transaction(String Date)
	{
		String[] firmName;
		String grade = "17";

		cursor = database.query(SHARE_TABLE, null, "Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { Date, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total17Rate = total17Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total17GradeQuintal = MarketManagerUtils.threeDigitDecimal(total17GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total17GradeReceipt = totalReceipt;
		cursor.close();

		total17GradeQuintal = MarketManagerUtils.threeDigitDecimal(total17GradeQuintal);
		total17GradeBags = (int) ((total17GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total17GradeQuintal / goodsWeight) * 100)-total17GradeBags);

		total17GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total17GradeLoseWeight = MarketManagerUtils.roundUp(total17GradeLoseWeight, 2);

	}

	/**
	 * Grade "18" version. The parameter name differs, but onCreate passes it the same date as the
	 * other seventeen methods.
	 */
	private void grade18Transaction(String purchaseDate)
	{
		String[] firmName;
		String grade = "18";

		cursor = database.query(SHARE_TABLE, null, "Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { purchaseDate, purchaseSettingType, grade, firmSelectionData,
						goodsName }, null, null, null);
		cursor.moveToFirst();

		int totalReceipt = cursor.getCount();
		firmName = new String[totalReceipt];
		int receiptCount = 0;

		while(!cursor.isAfterLast())
		{
			// Columns 3 and 5 are only checked to be numbers
			Double.parseDouble(cursor.getString(3));
			Double.parseDouble(cursor.getString(5));
			double quantity = Double.parseDouble(cursor.getString(6));

			total18Rate = total18Rate + (Integer.parseInt(cursor.getString(4)) * quantity);

			firmName[receiptCount] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * quantity);
			total18GradeQuintal = MarketManagerUtils.threeDigitDecimal(total18GradeQuintal + quantity);
			cursor.moveToNext();
			receiptCount++;
		}
		total18GradeReceipt = totalReceipt;
		cursor.close();

		total18GradeQuintal = MarketManagerUtils.threeDigitDecimal(total18GradeQuintal);
		total18GradeBags = (int) ((total18GradeQuintal / goodsWeight) * 100);
		float headLoadWeight = (float) (((total18GradeQuintal / goodsWeight) * 100)-total18GradeBags);

		total18GradeLoseWeight = goodsWeight * (MarketManagerUtils.roundUp(headLoadWeight, 2));
		total18GradeLoseWeight = MarketManagerUtils.roundUp(total18GradeLoseWeight, 2);
	}

	/**
	 * super is not called, so back does not finish this activity. MarketManagerActivity is started
	 * on top, and this screen stays below it in the back stack.
	 */
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(mContext, MarketManagerActivity.class);
		startActivity(intent);
	}

	/**
	 * Writes the computed totals into the views. It must run after the grade methods and the
	 * grand-total lines in onCreate, and while the database is still open.
	 */
	private void setValues()
	{
		double AVG_Rate1 = 0;
		double AVG_Rate2 = 0;
		double AVG_Rate3 = 0;
		double AVG_Rate4 = 0;
		double AVG_Rate5 = 0;
		double AVG_Rate6 = 0;
		double AVG_Rate7 = 0;
		double AVG_Rate8 = 0;
		double AVG_Rate9 = 0;
		double AVG_Rate10 = 0;
		double AVG_Rate11 = 0;
		double AVG_Rate12 = 0;
		double AVG_Rate13 = 0;
		double AVG_Rate14 = 0;
		double AVG_Rate15 = 0;
		double AVG_Rate16 = 0;
		double AVG_Rate17 = 0;
		double AVG_Rate18 = 0;
		
		// Each grade's average is its rate-weighted sum divided by its quintals. For example, rows
		// of 2 q at 3000 and 1 q at 3300 give 9300 / 3 = 3100. All eighteen are computed, but a
		// grade with no rows divides 0 by 0 here, and its value is printed only if that grade
		// appears in the list below.
		AVG_Rate1 = MarketManagerUtils.twoDigitDecimal(total1Rate / total1GradeQuintal);
		AVG_Rate2 = MarketManagerUtils.twoDigitDecimal(total2Rate / total2GradeQuintal);
		AVG_Rate3 = MarketManagerUtils.twoDigitDecimal(total3Rate / total3GradeQuintal);
		AVG_Rate4 = MarketManagerUtils.twoDigitDecimal(total4Rate / total4GradeQuintal);
		AVG_Rate5 = MarketManagerUtils.twoDigitDecimal(total5Rate / total5GradeQuintal);
		AVG_Rate6 = MarketManagerUtils.twoDigitDecimal(total6Rate / total6GradeQuintal);
		AVG_Rate7 = MarketManagerUtils.twoDigitDecimal(total7Rate / total7GradeQuintal);
		AVG_Rate8 = MarketManagerUtils.twoDigitDecimal(total8Rate / total8GradeQuintal);
		AVG_Rate9 = MarketManagerUtils.twoDigitDecimal(total9Rate / total9GradeQuintal);
		AVG_Rate10 = MarketManagerUtils.twoDigitDecimal(total10Rate / total10GradeQuintal);
		AVG_Rate11 = MarketManagerUtils.twoDigitDecimal(total11Rate / total11GradeQuintal);
		AVG_Rate12 = MarketManagerUtils.twoDigitDecimal(total12Rate / total12GradeQuintal);
		AVG_Rate13 = MarketManagerUtils.twoDigitDecimal(total13Rate / total13GradeQuintal);
		AVG_Rate14 = MarketManagerUtils.twoDigitDecimal(total14Rate / total14GradeQuintal);
		AVG_Rate15 = MarketManagerUtils.twoDigitDecimal(total15Rate / total15GradeQuintal);
		AVG_Rate16 = MarketManagerUtils.twoDigitDecimal(total16Rate / total16GradeQuintal);
		AVG_Rate17 = MarketManagerUtils.twoDigitDecimal(total17Rate / total17GradeQuintal);
		AVG_Rate18 = MarketManagerUtils.twoDigitDecimal(total18Rate / total18GradeQuintal);

		// goodsName may already carry the " - N kg/bag" suffix added in getBundleValue; any %
		// characters are removed before display.
		firmNameTextView.setText(firmSelectionData + " - " + goodsName.replace("%", ""));
		totalQuintalTextView.setText("Q : " + totalQuintal);
		// Whole bags, followed by the leftover kilograms in brackets, for example "Bags : 24 (30.0
		// kg)".
		totalBagsTextView.setText("\tBags : " + totalBags + " (" + totalLoseWeight + " kg)");

		// Picks the same date onCreate used: the previous date by default, or the APMC current
		// date for the current-day selection.
		String rateDate = MarketManagerUtils.getPreviousDate();
		if(fromMMSelection.equals(TODAYS_TRANSACTION))
		{
			rateDate = MarketManagerUtils.getAPMCCurrentDate();
		}

		// Uses the same firm, goods, date and type filters as the grade methods, without the
		// grade, so a listed grade is one that matched at least one row there. Grade values other
		// than "1" to "18" are listed but never shown.
		String sqlQuery = "SELECT Distinct Grade FROM MM_TABLE Where Firm=? AND Goods=? AND Date=? AND TransactionType=?";
		Cursor cursor = database.rawQuery(sqlQuery, new String[] { String.valueOf(firmSelectionData),
				String.valueOf(goodsName), String.valueOf(rateDate), String.valueOf(purchaseSettingType) });

		List<String> gradeList = new ArrayList<String>();
		if(cursor != null)
		{
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				gradeList.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();

			// Each grade line is filled and made visible only when its grade string is in the
			// list; otherwise the view keeps the visibility the layout gives it. For example, 3.0
			// quintals from 2 rows at 50 kg/bag shows "1 - Q : 3.0 (R : 2)" with "Bags : 6 (0.0
			// kg)".
			if(gradeList.contains("1"))
			{
				grade1TextView.setText("\t1 - Q : " + total1GradeQuintal + "  (R : " + total1GradeReceipt + ")   Avg Rate: " + AVG_Rate1 + "\n \t\t Bags : " + total1GradeBags + " (" + total1GradeLoseWeight + " kg)");
				grade1TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("2"))
			{
				grade2TextView.setText("\t2 - Q : " + total2GradeQuintal + "  (R : " + total2GradeReceipt + ")   Avg Rate: " + AVG_Rate2 + "\n \t\t Bags : " + total2GradeBags + " (" + total2GradeLoseWeight + " kg)");
				grade2TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("3"))
			{
				grade3TextView.setText("\t3 - Q : " + total3GradeQuintal + "  (R : " + total3GradeReceipt + ")   Avg Rate: " + AVG_Rate3 + "\n \t\t Bags : " + total3GradeBags + " (" + total3GradeLoseWeight + " kg)");
				grade3TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("4"))
			{
				grade4TextView.setText("\t4 - Q : " + total4GradeQuintal + "  (R : " + total4GradeReceipt + ")   Avg Rate: " + AVG_Rate4 + "\n \t\t Bags : " + total4GradeBags + " (" + total4GradeLoseWeight + " kg)");
				grade4TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("5"))
			{
				grade5TextView.setText("\t5 - Q : " + total5GradeQuintal + "  (R : " + total5GradeReceipt + ")   Avg Rate: " + AVG_Rate5 + "\n \t\t Bags : " + total5GradeBags + " (" + total5GradeLoseWeight + " kg)");
				grade5TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("6"))
			{
				grade6TextView.setText("\t6 - Q : " + total6GradeQuintal + "  (R : " + total6GradeReceipt + ")   Avg Rate: " + AVG_Rate6 + "\n \t\t Bags : " + total6GradeBags + " (" + total6GradeLoseWeight + " kg)");
				grade6TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("7"))
			{
				grade7TextView.setText("\t7 - Q : " + total7GradeQuintal + "  (R : " + total7GradeReceipt + ")   Avg Rate: " + AVG_Rate7 + "\n \t\t Bags : " + total7GradeBags + " (" + total7GradeLoseWeight + " kg)");
				grade7TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("8"))
			{
				grade8TextView.setText("\t8 - Q : " + total8GradeQuintal + "  (R : " + total8GradeReceipt + ")   Avg Rate: " + AVG_Rate8 + "\n \t\t Bags : " + total8GradeBags + " (" + total8GradeLoseWeight + " kg)");
				grade8TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("9"))
			{
				grade9TextView.setText("\t9 - Q : " + total9GradeQuintal + "  (R : " + total9GradeReceipt + ")   Avg Rate: " + AVG_Rate9 + "\n \t\t Bags : " + total9GradeBags + " (" + total9GradeLoseWeight + " kg)");
				grade9TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("10"))
			{
				grade10TextView.setText("\t10 - Q : " + total10GradeQuintal + "  (R : " + total10GradeReceipt 
						+ ")   Avg Rate: "
						+  AVG_Rate10
						+ "\n \t\t Bags : " + total10GradeBags + " (" + total10GradeLoseWeight + " kg)");
				grade10TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("11"))
			{
				grade11TextView.setText("\t11 - Q : " + total11GradeQuintal + "  (R : " + total11GradeReceipt 
						+ ")   Avg Rate: "
						+  AVG_Rate11
						+ "\n \t\t Bags : " + total11GradeBags + " (" + total11GradeLoseWeight + " kg)");
				grade11TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("12"))
			{
				grade12TextView.setText("\t12 - Q : " + total12GradeQuintal + "  (R : " + total12GradeReceipt 
						+ ")   Avg Rate: "
						+  AVG_Rate12
						+ "\n \t\t Bags : " + total12GradeBags + " (" + total12GradeLoseWeight + " kg)");
				grade12TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("13"))
			{
				grade13TextView.setText("\t13 - Q : " + total13GradeQuintal + "  (R : " + total13GradeReceipt 
						+ ")   Avg Rate: "
						+  AVG_Rate13
						+ "\n \t\t Bags : " + total13GradeBags + " (" + total13GradeLoseWeight + " kg)");
				grade13TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("14"))
			{
				grade14TextView.setText("\t14 - Q : " + total14GradeQuintal + "  (R : " + total14GradeReceipt 
						+ ")   Avg Rate: "
						+  AVG_Rate14
						+ "\n \t\t Bags : " + total14GradeBags + " (" + total14GradeLoseWeight + " kg)");
				grade14TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("15"))
			{
				grade15TextView.setText("\t15 - Q : " + total15GradeQuintal + "  (R : " + total15GradeReceipt 
						+ ")   Avg Rate: "
						+  AVG_Rate15
						+ "\n \t\t Bags : " + total15GradeBags + " (" + total15GradeLoseWeight + " kg)");
				grade15TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("16"))
			{
				grade16TextView.setText("\t16 - Q : " + total16GradeQuintal + "  (R : " + total16GradeReceipt 
						+ ")   Avg Rate: "
						+  AVG_Rate16
						+ "\n \t\t Bags : " + total16GradeBags + " (" + total16GradeLoseWeight + " kg)");
				grade16TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("17"))
			{
				grade17TextView.setText("\t17 - Q : " + total17GradeQuintal + "  (R : " + total17GradeReceipt 
						+ ")   Avg Rate: "
						+  AVG_Rate17
						+ "\n \t\t Bags : " + total17GradeBags + " (" + total17GradeLoseWeight + " kg)");
				grade17TextView.setVisibility(View.VISIBLE);
			}
			if(gradeList.contains("18"))
			{
				grade18TextView.setText("\t18 - Q : " + total18GradeQuintal + "  (R : " + total18GradeReceipt 
						+ ")   Avg Rate: "
						+  AVG_Rate18
						+ "\n \t\t Bags : " + total18GradeBags + " (" + total18GradeLoseWeight + " kg)");
				grade18TextView.setVisibility(View.VISIBLE);
			}
		}

		// The overall average rate is the quantity-weighted mean over all grades: totalRate from
		// every grade method divided by the grand quintal total.
		double totALRate = 0;
		totALRate = new Double(totalRate/totalQuintal);
		totALRate = MarketManagerUtils.twoDigitDecimal(totALRate);

		// The "#.00" pattern always prints two decimals but no forced integer digit, so 3100
		// becomes "3100.00" and 0.5 becomes ".50".
		DecimalFormat decim = new DecimalFormat("#.00");   
		String avgRateStr = decim.format(totALRate);
		avgRateTextView.setText("Avg Rate : " + avgRateStr);

		// The current-day view shows the current date and time, the previous-day view shows only
		// the previous date, and any other selection leaves the view as laid out.
		if(fromMMSelection.equals(TODAYS_TRANSACTION))
		{
			String dateTime = MarketManagerUtils.getCurrentDateAndTime();
			dateTimeTextView.setText("\t" + dateTime);
		}

		else if(fromMMSelection.equals(YESTERDAY_TRANSACTION))
		{
			String dateTime = MarketManagerUtils.getPreviousDate();
			dateTimeTextView.setText("\t" + dateTime);
		}
	}

	/**
	 * All six Bundle locals are the same extras object, so only the key strings matter. The extras
	 * must be present, and "fromMM" and "fromMMPurchaseSetting" must be non-null, because onCreate
	 * calls equals and equalsIgnoreCase on them.
	 */
	private void getBundleValue()
	{
		Bundle mmSelectionBundle = getIntent().getExtras();
		Bundle mmPurchaseBundle = getIntent().getExtras();
		Bundle mmBundle = getIntent().getExtras();
		Bundle apmcSelectionBundle = getIntent().getExtras();
		Bundle mmGoodsBundle = getIntent().getExtras();
		Bundle goodsWeightBundle = getIntent().getExtras();

		fromMMSelection = mmSelectionBundle.getString("fromMM");
		purchaseSettingType = mmPurchaseBundle.getString("fromMMPurchaseSetting");
		firmSelectionData = mmBundle.getString("fromMMFirmName");
		apmcType = apmcSelectionBundle.getString("apmcType");
		goodsName = mmGoodsBundle.getString("fromMMGoodsName");
		String goodsWeightText = goodsWeightBundle.getString("goodsWeight");
		
		// For the two auction types without a broker, the weight is read from "fromMMGoodsWeight"
		// instead of "goodsWeight".
		if(purchaseSettingType.equalsIgnoreCase("Auction w/o Broker w Grade")
				|| purchaseSettingType.equalsIgnoreCase("Auction w/o Broker w/o Grade"))
		{
			goodsWeightText = goodsWeightBundle.getString("fromMMGoodsWeight");
		}
		
		// The weight is parsed only when the text is present and non-empty; otherwise goodsWeight
		// stays 0. Integer.parseInt throws on text such as "50.5".
		if(goodsWeightText != null && !goodsWeightText.isEmpty()) goodsWeight = Integer.parseInt(goodsWeightText);
		
		// With manual weight entry on, the stored preference replaces any weight taken from the
		// extras.
		if(MarketManagerUtils.ManualGoodsWeightEntrySettings)
		{
			goodsWeight = MarketManagerUtils.getGoodsWeightPreference(mContext);
			if(purchaseSettingType.equalsIgnoreCase("Purchase w Grade")
					|| purchaseSettingType.equalsIgnoreCase("Auction w Grade")
					|| purchaseSettingType.equalsIgnoreCase("Auction w/o Broker w Grade"))
			{
				// goodsName is also the Goods query argument, so with the suffix the queries match
				// only rows whose Goods value carries it. For example, goods "X" at 50 becomes "X
				// - 50 kg/bag".
				goodsName = goodsName + " - " + goodsWeight + " kg/bag";	
			}

			GoodsQuery = "Goods = ?";	
		}

		else GoodsQuery = "Goods = ?";	
	}

	/**
	 * Binds every view from the layout set in onCreate, so it must run after setContentView. Each
	 * cast assumes the id refers to a TextView.
	 */
	private void initialization()
	{
		apmcSelection = (TextView)findViewById(R.id.apmcSelect);
		firmNameTextView = (TextView)findViewById(R.id.firmName);
		totalQuintalTextView = (TextView)findViewById(R.id.totalQuintal);
		totalBagsTextView = (TextView)findViewById(R.id.totalBags);

		grade1TextView = (TextView)findViewById(R.id.grade1Item);
		grade2TextView = (TextView)findViewById(R.id.grade2Item);
		grade3TextView = (TextView)findViewById(R.id.grade3Item);
		grade4TextView = (TextView)findViewById(R.id.grade4Item);
		grade5TextView = (TextView)findViewById(R.id.grade5Item);
		grade6TextView = (TextView)findViewById(R.id.grade6Item);
		grade7TextView = (TextView)findViewById(R.id.grade7Item);
		grade8TextView = (TextView)findViewById(R.id.grade8Item);
		grade9TextView = (TextView)findViewById(R.id.grade9Item);
		grade10TextView = (TextView)findViewById(R.id.grade10Item);
		grade11TextView = (TextView)findViewById(R.id.grade11Item);
		grade12TextView = (TextView)findViewById(R.id.grade12Item);
		grade13TextView = (TextView)findViewById(R.id.grade13Item);
		grade14TextView = (TextView)findViewById(R.id.grade14Item);
		grade15TextView = (TextView)findViewById(R.id.grade15Item);
		grade16TextView = (TextView)findViewById(R.id.grade16Item);
		grade17TextView = (TextView)findViewById(R.id.grade17Item);
		grade18TextView = (TextView)findViewById(R.id.grade18Item);
		dateTimeTextView = (TextView)findViewById(R.id.dateTime);
		avgRateTextView = (TextView)findViewById(R.id.avgRate);

		// Show the average rate only when its setting is on
		if(MarketManagerUtils.avgRateSetting)
		{
			avgRateTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The public single-View signature is the form a layout onClick attribute calls. When both
	 * configured numbers are null or empty it only shows a notice; otherwise it sends the summary.
	 */
	public void sendSMS(View v)
	{
		if((MarketManagerUtils.smsNumber1 == null || MarketManagerUtils.smsNumber1.isEmpty()) && (MarketManagerUtils.smsNumber2 == null || MarketManagerUtils.smsNumber2.isEmpty()))
		{
			// The builder is given the activity rather than mContext, because a dialog needs an
			// activity window to attach to.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Mobile numbers are not added. Please add it from main menu.");
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The only button dismisses the notice and leaves the user on this screen.
					dialog.cancel();
				}
			});
			dialog.show();
		}

		else
		{	
			// One trimmed line each for APMC, firm and goods, quintals, bags, average rate and
			// date. The per-grade lines are not included, and the average-rate text is included
			// even when its view is hidden.
			String sendMessage = apmcSelection.getText().toString().trim() + "\n" + firmNameTextView.getText().toString().trim() 
					+ "\n" + totalQuintalTextView.getText().toString().trim() 
					+ "\n" + totalBagsTextView.getText().toString().trim()  
					+ "\n" + avgRateTextView.getText().toString().trim()
					+ "\n" + dateTimeTextView.getText().toString().trim();

			// After handing the text to MarketManagerUtils.sendSMS, this screen returns to
			// MarketManagerActivity and finishes so it does not stay in the back stack.
			MarketManagerUtils.sendSMS(sendMessage, mContext);
			Intent intent = new Intent(mContext, MarketManagerActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Opens the device's messaging app with the body prefilled, addressed to the configured
	 * numbers. With both numbers set, the URI reads "smsto:" followed by the first number, ";" and
	 * the second.
	 */
	public void sendSMS(String smsBody)
	{
		String smsTo = "smsto:";
		SmsManager.getDefault();

		if(MarketManagerUtils.smsNumber1 != null && !MarketManagerUtils.smsNumber1.isEmpty())
		{
			smsTo = smsTo.concat(MarketManagerUtils.smsNumber1);
		}

		if(MarketManagerUtils.smsNumber2 != null && !MarketManagerUtils.smsNumber2.isEmpty())
		{
			smsTo = smsTo.concat(";" + MarketManagerUtils.smsNumber2);
		}

		// ACTION_SENDTO with an smsto URI asks a messaging app to compose the message rather than
		// sending it directly.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsTo));
		intent.putExtra("sms_body", smsBody);

		// When no installed app can handle the intent, resolveActivity returns null and nothing
		// happens.
		if (intent.resolveActivity(getPackageManager()) != null)
		{
			startActivity(intent); 
		}
	}
}
