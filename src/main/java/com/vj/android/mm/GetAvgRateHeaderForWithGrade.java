/*
 * Builds a short average-rate header and an SMS summary for today's graded transactions of one
 * firm and one goods item, read from a shared SQLite table. The constructor does all the work. It
 * picks the goods filter, and for the three graded setting types it runs one query per grade from
 * 1 to 18. Each query fills that grade's quintal, receipt, bag and leftover-weight fields and adds
 * to the shared totalRate. The constructor then sums the eighteen grade quintals into
 * totalQuintal, derives whole bags and leftover weight from it, and closes the database. The two
 * public methods only read these cached fields, so they can be called after construction without
 * running any query.
 */
package com.vj.android.mm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.text.DecimalFormat;

/**
 * Each instance holds the totals for one setting type, firm and goods on the current APMC date.
 * Its values are fixed when the constructor returns and are not refreshed later.
 */
public class GetAvgRateHeaderForWithGrade {
	
	/**
	 * Bound as the TransactionType value in every grade query. In the constructor it also decides
	 * whether any query runs at all.
	 */
	private String purchaseSettingType;
	/**
	 * Bound as the Firm value in every grade query, and printed in the SMS before the goods name.
	 */
	private String firmSelectionData;
	/**
	 * Bound as the Goods value in every grade query. With the manual-weight setting it acts as a
	 * prefix; otherwise it must equal the stored name exactly.
	 */
	private String goodsName;
	/**
	 * Sum of the eighteen per-grade quintal totals, passed through threeDigitDecimal. It is the
	 * divisor of every average rate this class reports, and the source of totalBags and
	 * totalLoseWeight.
	 */
	private double totalQuintal;
	/**
	 * Whole bags in totalQuintal. The part of a bag left over is carried separately in
	 * totalLoseWeight.
	 */
	private int totalBags;
	private float totalLoseWeight;
	private String apmcType;
	/**
	 * Divisor in every bag calculation: bags are the integer part of (quintal / goodsWeight) *
	 * 100.
	 */
	private int goodsWeight;
	/**
	 * WHERE fragment for the Goods column, fixed once in the constructor. It is appended as the
	 * last condition of every grade query, so goodsName must stay the fifth bound argument.
	 */
	private final String GoodsQuery;

	/**
	 * Obtained at the start of the constructor and closed at its end. Only the grade methods,
	 * which all run inside the constructor, query it.
	 */
	private SQLiteDatabase database;
	private SQLiteQueryBuilder builder;
	
	/**
	 * Shared by all grade methods in turn. Each one assigns its own query result here and closes
	 * it before returning normally, so the calls must run one after another, never interleaved.
	 */
	private Cursor cursor;
	/**
	 * Whole bags per grade, computed from that grade's quintal total with the same truncating
	 * formula used for totalBags.
	 */
	private int total1GradeBags = 0;
	private int total2GradeBags = 0;
	private int total3GradeBags = 0;
	private int total4GradeBags = 0;
	private int total5GradeBags = 0;
	private int total6GradeBags = 0;
	private int total7GradeBags = 0;
	private int total8GradeBags = 0;
	private int total9GradeBags = 0;
	private int total10GradeBags = 0;
	private int total11GradeBags = 0;
	private int total12GradeBags = 0;
	private int total13GradeBags = 0;
	private int total14GradeBags = 0;
	private int total15GradeBags = 0;
	private int total16GradeBags = 0;
	private int total17GradeBags = 0;
	private int total18GradeBags = 0;
	
	/**
	 * Quintal total per grade, passed through threeDigitDecimal after each row is added. These
	 * eighteen values are what the constructor sums into totalQuintal.
	 */
	private double total1GradeQuintal = 0;
	private double total2GradeQuintal = 0;
	private double total3GradeQuintal = 0;
	private double total4GradeQuintal = 0;
	private double total5GradeQuintal = 0;
	private double total6GradeQuintal = 0;
	private double total7GradeQuintal = 0;
	private double total8GradeQuintal = 0;
	private double total9GradeQuintal = 0;
	private double total10GradeQuintal = 0;
	private double total11GradeQuintal = 0;
	private double total12GradeQuintal = 0;
	private double total13GradeQuintal = 0;
	private double total14GradeQuintal = 0;
	private double total15GradeQuintal = 0;
	private double total16GradeQuintal = 0;
	private double total17GradeQuintal = 0;
	private double total18GradeQuintal = 0;
	
	/**
	 * Weight of the partial bag left over in each grade, from the fraction of a bag that the cast
	 * to int drops.
	 */
	private float total1GradeLoseWeight = 0;
	private float total2GradeLoseWeight = 0;
	private float total3GradeLoseWeight = 0;
	private float total4GradeLoseWeight = 0;
	private float total5GradeLoseWeight = 0;
	private float total6GradeLoseWeight = 0;
	private float total7GradeLoseWeight = 0;
	private float total8GradeLoseWeight = 0;
	private float total9GradeLoseWeight = 0;
	private float total10GradeLoseWeight = 0;
	private float total11GradeLoseWeight = 0;
	private float total12GradeLoseWeight = 0;
	private float total13GradeLoseWeight = 0;
	private float total14GradeLoseWeight = 0;
	private float total15GradeLoseWeight = 0;
	private float total16GradeLoseWeight = 0;
	private float total17GradeLoseWeight = 0;
	private float total18GradeLoseWeight = 0;
	
	/**
	 * Running sum, over every matched row of every grade, of the column-4 rate times the row's
	 * quintal. Dividing it by totalQuintal gives the quintal-weighted average. For example, rows
	 * of 2000 at 1.5 Q and 2100 at 0.5 Q add 3000 + 1050 = 4050, and 4050 / 2.0 gives an average
	 * of 2025.
	 */
	private double totalRate = 0;
	/**
	 * The same rate-times-quintal sum, kept separately for each grade. Each row adds its product
	 * both to its own grade's field and to totalRate.
	 */
	private double total1Rate = 0;
	private double total2Rate = 0;
	private double total3Rate = 0;
	private double total4Rate = 0;
	private double total5Rate = 0;
	private double total6Rate = 0;
	private double total7Rate = 0;
	private double total8Rate = 0;
	private double total9Rate = 0;
	private double total10Rate = 0;
	private double total11Rate = 0;
	private double total12Rate = 0;
	private double total13Rate = 0;
	private double total14Rate = 0;
	private double total15Rate = 0;
	private double total16Rate = 0;
	private double total17Rate = 0;
	private double total18Rate = 0;
	
	/**
	 * Row count of each grade's query, stored after that grade's loop ends; it stays 0 when no row
	 * matched.
	 */
	private int total1GradeReceipt = 0;
	private int total2GradeReceipt = 0;
	private int total3GradeReceipt = 0;
	private int total4GradeReceipt = 0;
	private int total5GradeReceipt = 0;
	private int total6GradeReceipt = 0;
	private int total7GradeReceipt = 0;
	private int total8GradeReceipt = 0;
	private int total9GradeReceipt = 0;
	private int total10GradeReceipt = 0;
	private int total11GradeReceipt = 0;
	private int total12GradeReceipt = 0;
	private int total13GradeReceipt = 0;
	private int total14GradeReceipt = 0;
	private int total15GradeReceipt = 0;
	private int total16GradeReceipt = 0;
	private int total17GradeReceipt = 0;
	private int total18GradeReceipt = 0;
	
	/**
	 * Table read by every grade query. Rows of all dates, grades, firms and goods share it and are
	 * told apart only by the WHERE columns.
	 */
	private static final String SHARE_TABLE = "MM_TABLE";
	private static final boolean DEBUG = false;
	private static final String TAG = "MM";
	private static final String TODAYS_TRANSACTION = "Today's";
	private static final String YESTERDAY_TRANSACTION = "Yesterday's";
	private Context mContext = null;

	/**
	 * Runs every query and computation eagerly. The context is used only to get the database, and
	 * the object is fully populated before the constructor returns.
	 */
	public GetAvgRateHeaderForWithGrade(Context context, String purchaseSettingsData,
			String firmData, String goodsData) {
		
		purchaseSettingType = purchaseSettingsData;
		firmSelectionData = firmData;
		goodsName = goodsData;
		
		// The static setting is read once here. Changing it later does not alter the filter of an
		// instance that already exists.
		if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
			// Prefix match: SQLite appends '%' to the bound name, so a goodsName of "Wheat" also
			// matches "Wheat Lokwan". LIKE ignores case for ASCII letters, and any '%' or '_'
			// inside the name acts as a wildcard.
			GoodsQuery = "Goods LIKE ? || '%'";
		} else {
			// Exact match against the stored Goods value; SQLite's = compares text with case.
			GoodsQuery = "Goods = ?";
		}
		
		// The database must be obtained before any grade method runs, because each of them queries
		// it directly through the field.
		database = MarketManagerUtils.getDB(context);
		builder = new SQLiteQueryBuilder();
		builder.setTables(SHARE_TABLE);
		
		// Only rows whose Date text equals this string are read, so the stored date format must
		// match exactly what getAPMCCurrentDate returns.
		String todaysDate = MarketManagerUtils.getAPMCCurrentDate();
		// The three graded setting names are checked ignoring case. For any other value no query
		// runs, every grade total stays 0, and totalQuintal ends at 0. The same string is later
		// bound to TransactionType with =, which compares case-sensitively.
		if (purchaseSettingsData.equalsIgnoreCase("Purchase w Grade")
				|| purchaseSettingsData.equalsIgnoreCase("Auction w Grade") 
				|| purchaseSettingsData.equalsIgnoreCase("Auction w/o Broker w Grade")) {
			// Grades run from 1 to 18. Each call replaces the shared cursor, and the sums they add
			// to totalRate are the same in any order.
			grade1Transaction(todaysDate);
			grade2Transaction(todaysDate);
			grade3Transaction(todaysDate);
			grade4Transaction(todaysDate);
			grade5Transaction(todaysDate);
			grade6Transaction(todaysDate);
			grade7Transaction(todaysDate);
			grade8Transaction(todaysDate);
			grade9Transaction(todaysDate);
			grade10Transaction(todaysDate);
			grade11Transaction(todaysDate);
			grade12Transaction(todaysDate);
			grade13Transaction(todaysDate);
			grade14Transaction(todaysDate);
			grade15Transaction(todaysDate);
			grade16Transaction(todaysDate);
			grade17Transaction(todaysDate);
			grade18Transaction(todaysDate);
			
		}
		
		// Adds the per-grade totals, which have already been rounded. Passing the sum through
		// threeDigitDecimal once more handles binary addition error; for example, 1.1 + 2.2 gives
		// 3.3000000000000003 as a double.
		totalQuintal = total1GradeQuintal + total2GradeQuintal + total3GradeQuintal + 
				total4GradeQuintal + total5GradeQuintal + total6GradeQuintal +
				total7GradeQuintal + total8GradeQuintal + total9GradeQuintal + 
				total10GradeQuintal + total11GradeQuintal + total12GradeQuintal + 
				total13GradeQuintal + total14GradeQuintal + total15GradeQuintal +
				total16GradeQuintal + total17GradeQuintal + total18GradeQuintal;
		totalQuintal = MarketManagerUtils.threeDigitDecimal(totalQuintal);
		// The cast truncates toward zero. For example, with goodsWeight 50 and totalQuintal 2.37,
		// 2.37 / 50 * 100 is about 4.74, so totalBags is 4. This is computed from the summed
		// quintals and not by adding the per-grade bag counts.
		totalBags = (int) ((totalQuintal / goodsWeight) * 100);
		// Remainder of a partial bag, converted to weight
		float tempLoseWeightFop = (float) (((totalQuintal / goodsWeight) * 100) - totalBags);
		// In the example above the fraction is about 0.74. It is limited with roundUp to 2 places
		// before it is scaled to a weight.
		tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
		// Scales the fraction of a bag by goodsWeight: 0.74 * 50 = 37, which is shown in brackets
		// after the bag count in the SMS.
		totalLoseWeight = tempLoseWeightFop * goodsWeight;
		totalLoseWeight = MarketManagerUtils.roundUp(totalLoseWeight, 2);

		setValues();
		// After this the object cannot query again. The public methods rely only on the fields
		// filled above.
		database.close();	
		
	}
 
	/**
	 * Sums today's grade "1" rows for the chosen setting type, firm and goods into the grade-1
	 * fields and totalRate. It must run while the database is open. Every other grade method
	 * follows the same steps, with only the grade value and the field names changed.
	 */
	private void grade1Transaction (String date) {
		
		// A null column list selects every column, so the numeric indices read below follow the
		// table's column order, and changing the table layout shifts all of them. The ? arguments
		// bind in the order Date, TransactionType, Grade, Firm, Goods.
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "1", firmSelectionData, goodsName }, null, null,
				null);
		// On an empty result, moveToFirst returns false and isAfterLast is already true. The loop
		// body then never runs, and every grade-1 field keeps its 0.
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		// Sized from the row count, so the index i, which advances once per row, stays within
		// bounds.
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			// Columns 3, 5 and 6 must hold text that parses as a double, and column 4 a plain
			// integer such as "2000". A decimal such as "2000.5", text out of range, or a null
			// value throws, which aborts the whole constructor.
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			// get book number
			bookNumber[i] = cursor.getString(10);
			// The rate added here comes from column 4, weighted by this row's quintal, so heavier
			// rows count for more in the average.
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total1Rate = total1Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			// The running total goes through threeDigitDecimal after every row, not only once at
			// the end.
			total1GradeQuintal = MarketManagerUtils.threeDigitDecimal(total1GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
	
		// Receipts are counted as rows. Two rows with the same book number are counted twice.
		total1GradeReceipt = receiptCount;	
		// Closed before the derived values are computed, because those use only fields and not the
		// cursor.
		cursor.close();
		total1GradeQuintal = MarketManagerUtils.threeDigitDecimal(total1GradeQuintal);
		// Same truncating bag formula as in the constructor, applied to this grade alone.
		// Per-grade bags need not add up to totalBags: with goodsWeight 50, two grades of 0.3 Q
		// each give 0 bags apiece, while the 0.6 Q total gives 1 bag.
		total1GradeBags = (int) ((total1GradeQuintal / goodsWeight) * 100);
		float tempLoseWeightFop = (float) (((total1GradeQuintal / goodsWeight) * 100) - total1GradeBags);
		tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
		// Leftover weight for this grade, computed from the fraction of a bag that the cast
		// dropped.
		total1GradeLoseWeight = tempLoseWeightFop * goodsWeight;
		total1GradeLoseWeight = MarketManagerUtils.roundUp(total1GradeLoseWeight, 2);	
				
	}
	
	/**
	 * Grade "2" counterpart of grade1Transaction. It writes only the grade-2 fields and adds to
	 * totalRate.
	 */
	private void grade2Transaction (String date) {
		
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "2", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			// The book number is read into a local before it is stored; the effect is the same as
			// in grade1Transaction.
			String bookNumberString = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total2Rate = total2Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			bookNumber[i] = bookNumberString;
			total2GradeQuintal = MarketManagerUtils.threeDigitDecimal(total2GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		
		// Set from getCount, so it equals the number of loop passes.
		total2GradeReceipt = receiptCount;				
		cursor.close();
				total2GradeQuintal = MarketManagerUtils.threeDigitDecimal(total2GradeQuintal);
				total2GradeBags = (int) ((total2GradeQuintal / goodsWeight) * 100);
				float tempLoseWeightFop = (float) (((total2GradeQuintal / goodsWeight) * 100) - total2GradeBags);
				tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
				total2GradeLoseWeight = tempLoseWeightFop * goodsWeight;
				total2GradeLoseWeight = MarketManagerUtils.roundUp(total2GradeLoseWeight, 2);
	}
	
	/**
	 * Grade "3" counterpart. Any change to the query text or to a column index in one grade method
	 * has to be repeated in all eighteen.
	 */
	private void grade3Transaction (String date) {
		
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "3", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			bookNumber[i] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total3Rate = total3Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total3GradeQuintal = MarketManagerUtils.threeDigitDecimal(total3GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		
		total3GradeReceipt = receiptCount;			
		cursor.close();
				total3GradeQuintal = MarketManagerUtils.threeDigitDecimal(total3GradeQuintal);
				// Bags for grade 3 alone; grades with no rows end with 0 bags and 0 leftover
				// weight.
				total3GradeBags = (int) ((total3GradeQuintal / goodsWeight) * 100);
				float tempLoseWeightFop = (float) (((total3GradeQuintal / goodsWeight) * 100) - total3GradeBags);
				tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
				total3GradeLoseWeight = tempLoseWeightFop * goodsWeight;
				total3GradeLoseWeight = MarketManagerUtils.roundUp(total3GradeLoseWeight, 2);
	}
	
	/**
	 * Grade "4" counterpart of grade1Transaction, filling the grade-4 fields.
	 */
	private void grade4Transaction (String date) {
		
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "4", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			bookNumber[i] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total4Rate = total4Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total4GradeQuintal = MarketManagerUtils.threeDigitDecimal(total4GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		
		// Stored before the cursor is closed; getCount does not depend on where the loop left the
		// cursor.
		total4GradeReceipt = receiptCount;
		cursor.close();
				total4GradeQuintal = MarketManagerUtils.threeDigitDecimal(total4GradeQuintal);
				total4GradeBags = (int) ((total4GradeQuintal / goodsWeight) * 100);
				float tempLoseWeightFop = (float) (((total4GradeQuintal / goodsWeight) * 100) - total4GradeBags);
				tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
				total4GradeLoseWeight = tempLoseWeightFop * goodsWeight;
				total4GradeLoseWeight = MarketManagerUtils.roundUp(total4GradeLoseWeight, 2);
	}
	
	/**
	 * Grade "5" counterpart of grade1Transaction, filling the grade-5 fields.
	 */
	private void grade5Transaction (String date) {
		
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "5", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			bookNumber[i] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total5Rate = total5Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total5GradeQuintal = MarketManagerUtils.threeDigitDecimal(total5GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		
		total5GradeReceipt = receiptCount;
		cursor.close();
				total5GradeQuintal = MarketManagerUtils.threeDigitDecimal(total5GradeQuintal);
				total5GradeBags = (int) ((total5GradeQuintal / goodsWeight) * 100);
				// The fraction is what remains after the cast: about 4.74 minus 4 gives about 0.74
				// in the constructor's example.
				float tempLoseWeightFop = (float) (((total5GradeQuintal / goodsWeight) * 100) - total5GradeBags);
				tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
				total5GradeLoseWeight = tempLoseWeightFop * goodsWeight;
				total5GradeLoseWeight = MarketManagerUtils.roundUp(total5GradeLoseWeight, 2);
	}
	
	/**
	 * Grade "6" counterpart. Here and in grades 7 to 18, the per-grade rate is added before
	 * totalRate; the two sums are independent, so the order has no effect.
	 */
	private void grade6Transaction (String date) {
		
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "6", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total6Rate = total6Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			bookNumber[i] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total6GradeQuintal = MarketManagerUtils.threeDigitDecimal(total6GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		
		total6GradeReceipt = receiptCount;		
		cursor.close();
				total6GradeQuintal = MarketManagerUtils.threeDigitDecimal(total6GradeQuintal);
				total6GradeBags = (int) ((total6GradeQuintal / goodsWeight) * 100);
				float tempLoseWeightFop = (float) (((total6GradeQuintal / goodsWeight) * 100) - total6GradeBags);
				tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
				total6GradeLoseWeight = tempLoseWeightFop * goodsWeight;
				total6GradeLoseWeight = MarketManagerUtils.roundUp(total6GradeLoseWeight, 2);
	}
	
	/**
	 * Grade "7" counterpart of grade1Transaction, filling the grade-7 fields.
	 */
	private void grade7Transaction (String date) {
		
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "7", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total7Rate = total7Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			bookNumber[i] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total7GradeQuintal = MarketManagerUtils.threeDigitDecimal(total7GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		total7GradeReceipt = receiptCount;
		cursor.close();
				total7GradeQuintal = MarketManagerUtils.threeDigitDecimal(total7GradeQuintal);
				total7GradeBags = (int) ((total7GradeQuintal / goodsWeight) * 100);
				float tempLoseWeightFop = (float) (((total7GradeQuintal / goodsWeight) * 100) - total7GradeBags);
				tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
				total7GradeLoseWeight = tempLoseWeightFop * goodsWeight;
				total7GradeLoseWeight = MarketManagerUtils.roundUp(total7GradeLoseWeight, 2);
	}
	
	/**
	 * Grade "8" counterpart of grade1Transaction, filling the grade-8 fields.
	 */
	private void grade8Transaction (String date) {
		
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "8", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total8Rate = total8Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			bookNumber[i] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total8GradeQuintal = MarketManagerUtils.threeDigitDecimal(total8GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		total8GradeReceipt = receiptCount;	
		cursor.close();
				total8GradeQuintal = MarketManagerUtils.threeDigitDecimal(total8GradeQuintal);
				total8GradeBags = (int) ((total8GradeQuintal / goodsWeight) * 100);
				float tempLoseWeightFop = (float) (((total8GradeQuintal / goodsWeight) * 100) - total8GradeBags);
				tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
				total8GradeLoseWeight = tempLoseWeightFop * goodsWeight;
				total8GradeLoseWeight = MarketManagerUtils.roundUp(total8GradeLoseWeight, 2);
	}
	
	/**
	 * Grade "9" counterpart of grade1Transaction, filling the grade-9 fields.
	 */
	private void grade9Transaction (String date) {
		
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "9", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total9Rate = total9Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			bookNumber[i] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total9GradeQuintal = MarketManagerUtils.threeDigitDecimal(total9GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		total9GradeReceipt = receiptCount;	
		cursor.close();
				total9GradeQuintal = MarketManagerUtils.threeDigitDecimal(total9GradeQuintal);
				total9GradeBags = (int) ((total9GradeQuintal / goodsWeight) * 100);
				float tempLoseWeightFop = (float) (((total9GradeQuintal / goodsWeight) * 100) - total9GradeBags);
				tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
				total9GradeLoseWeight = tempLoseWeightFop * goodsWeight;
				total9GradeLoseWeight = MarketManagerUtils.roundUp(total9GradeLoseWeight, 2);
	}
	
	/**
	 * Grade "10" counterpart. The grade is bound as the text "10", like every other grade value.
	 */
	private void grade10Transaction (String date) {
		
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "10", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total10Rate = total10Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			bookNumber[i] = cursor.getString(10);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total10GradeQuintal = MarketManagerUtils.threeDigitDecimal(total10GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		
		total10GradeReceipt = receiptCount;
		cursor.close();
				total10GradeQuintal = MarketManagerUtils.threeDigitDecimal(total10GradeQuintal);
				total10GradeBags = (int) ((total10GradeQuintal / goodsWeight) * 100);
				float tempLoseWeightFop = (float) (((total10GradeQuintal / goodsWeight) * 100) - total10GradeBags);
				tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
				total10GradeLoseWeight = tempLoseWeightFop * goodsWeight;
				total10GradeLoseWeight = MarketManagerUtils.roundUp(total10GradeLoseWeight, 2);
	}
	
	/**
	 * Same query and sums as grade1Transaction, for Grade "11". The book number line uses
	 * this method's own column index.
	 */
	private void grade11Transaction (String date) {
		
		// The grade is bound as "11". The other four arguments and the goods condition are the
		// same as in every grade method.
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "11", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total11Rate = total11Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			// The book number comes from column 11 here. The rate and quintal columns stay at 4
			// and 6.
			bookNumber[i] = cursor.getString(11);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total11GradeQuintal = MarketManagerUtils.threeDigitDecimal(total11GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		
		total11GradeReceipt = receiptCount;
		cursor.close();
				total11GradeQuintal = MarketManagerUtils.threeDigitDecimal(total11GradeQuintal);
				total11GradeBags = (int) ((total11GradeQuintal / goodsWeight) * 100);
				float tempLoseWeightFop = (float) (((total11GradeQuintal / goodsWeight) * 100) - total11GradeBags);
				tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
				total11GradeLoseWeight = tempLoseWeightFop * goodsWeight;
				total11GradeLoseWeight = MarketManagerUtils.roundUp(total11GradeLoseWeight, 2);
	}
	
	/**
	 * Same query and sums as grade1Transaction, for Grade "12", with this method's own column
	 * index.
	 */
	private void grade12Transaction (String date) {
		
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "12", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total12Rate = total12Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			// In grades 11 to 18, the book-number column index equals the grade number.
			bookNumber[i] = cursor.getString(12);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total12GradeQuintal = MarketManagerUtils.threeDigitDecimal(total12GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		
		total12GradeReceipt = receiptCount;
		cursor.close();
		total12GradeQuintal = MarketManagerUtils.threeDigitDecimal(total12GradeQuintal);
		// Grade-12 bags use the same truncation, so a grade-12 total of 2.37 Q with goodsWeight 50
		// gives 4 bags.
		total12GradeBags = (int) ((total12GradeQuintal / goodsWeight) * 100);
		float tempLoseWeightFop = (float) (((total12GradeQuintal / goodsWeight) * 100) - total12GradeBags);
		tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
		total12GradeLoseWeight = tempLoseWeightFop * goodsWeight;
		total12GradeLoseWeight = MarketManagerUtils.roundUp(total12GradeLoseWeight, 2);
	}
	
	/**
	 * Same query and sums as grade1Transaction, for Grade "13", with this method's own column
	 * index.
	 */
	private void grade13Transaction (String date) {
		
		// The grade is bound as "13"; the rest of the query matches the other grade methods.
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "13", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total13Rate = total13Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			bookNumber[i] = cursor.getString(13);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total13GradeQuintal = MarketManagerUtils.threeDigitDecimal(total13GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		total13GradeReceipt = receiptCount;
		cursor.close();
		total13GradeQuintal = MarketManagerUtils.threeDigitDecimal(total13GradeQuintal);
		// Only this grade's quintal feeds its bag count; totalQuintal is not summed until all
		// eighteen methods have returned.
		total13GradeBags = (int) ((total13GradeQuintal / goodsWeight) * 100);
		float tempLoseWeightFop = (float) (((total13GradeQuintal / goodsWeight) * 100) - total13GradeBags);
		tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
		total13GradeLoseWeight = tempLoseWeightFop * goodsWeight;
		total13GradeLoseWeight = MarketManagerUtils.roundUp(total13GradeLoseWeight, 2);
	}
	
	/**
	 * Same query and sums as grade1Transaction, for Grade "14", with this method's own column
	 * index.
	 */
	private void grade14Transaction (String date) {
		
		// The grade is bound as "14"; the rest of the query matches the other grade methods.
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "14", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total14Rate = total14Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			bookNumber[i] = cursor.getString(14);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total14GradeQuintal = MarketManagerUtils.threeDigitDecimal(total14GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		total14GradeReceipt = receiptCount;
		cursor.close();
		total14GradeQuintal = MarketManagerUtils.threeDigitDecimal(total14GradeQuintal);
		// Same truncating formula; the leftover weight below comes from the fraction of a bag the
		// cast discards.
		total14GradeBags = (int) ((total14GradeQuintal / goodsWeight) * 100);
		float tempLoseWeightFop = (float) (((total14GradeQuintal / goodsWeight) * 100) - total14GradeBags);
		tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
		total14GradeLoseWeight = tempLoseWeightFop * goodsWeight;
		total14GradeLoseWeight = MarketManagerUtils.roundUp(total14GradeLoseWeight, 2);
	}
	
	/**
	 * Same query and sums as grade1Transaction, for Grade "15", with this method's own column
	 * index.
	 */
	private void grade15Transaction (String date) {
		
		// The grade is bound as "15"; the rest of the query matches the other grade methods.
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "15", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total15Rate = total15Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			bookNumber[i] = cursor.getString(15);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total15GradeQuintal = MarketManagerUtils.threeDigitDecimal(total15GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		total15GradeReceipt = receiptCount;
		cursor.close();
		total15GradeQuintal = MarketManagerUtils.threeDigitDecimal(total15GradeQuintal);
		// Bags for grade 15 alone, computed after its cursor is closed.
		total15GradeBags = (int) ((total15GradeQuintal / goodsWeight) * 100);
		float tempLoseWeightFop = (float) (((total15GradeQuintal / goodsWeight) * 100) - total15GradeBags);
		tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
		total15GradeLoseWeight = tempLoseWeightFop * goodsWeight;
		total15GradeLoseWeight = MarketManagerUtils.roundUp(total15GradeLoseWeight, 2);
	}
	
	/**
	 * Same query and sums as grade1Transaction, for Grade "16", with this method's own column
	 * index.
	 */
	private void grade16Transaction (String date) {
		
		// The grade is bound as "16"; the rest of the query matches the other grade methods.
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "16", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total16Rate = total16Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			bookNumber[i] = cursor.getString(16);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total16GradeQuintal = MarketManagerUtils.threeDigitDecimal(total16GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		total16GradeReceipt = receiptCount;
		cursor.close();
		total16GradeQuintal = MarketManagerUtils.threeDigitDecimal(total16GradeQuintal);
		// Same bag formula applied to the grade-16 total.
		total16GradeBags = (int) ((total16GradeQuintal / goodsWeight) * 100);
		float tempLoseWeightFop = (float) (((total16GradeQuintal / goodsWeight) * 100) - total16GradeBags);
		tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
		total16GradeLoseWeight = tempLoseWeightFop * goodsWeight;
		total16GradeLoseWeight = MarketManagerUtils.roundUp(total16GradeLoseWeight, 2);
	}
	
	/**
	 * Same query and sums as grade1Transaction, for Grade "17", with this method's own column
	 * index.
	 */
	private void grade17Transaction (String date) {
		
		// The grade is bound as "17"; the rest of the query matches the other grade methods.
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "17", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total17Rate = total17Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			bookNumber[i] = cursor.getString(17);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total17GradeQuintal = MarketManagerUtils.threeDigitDecimal(total17GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		total17GradeReceipt = receiptCount;
		cursor.close();
		total17GradeQuintal = MarketManagerUtils.threeDigitDecimal(total17GradeQuintal);
		// Same bag formula applied to the grade-17 total.
		total17GradeBags = (int) ((total17GradeQuintal / goodsWeight) * 100);
		float tempLoseWeightFop = (float) (((total17GradeQuintal / goodsWeight) * 100) - total17GradeBags);
		tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
		total17GradeLoseWeight = tempLoseWeightFop * goodsWeight;
		total17GradeLoseWeight = MarketManagerUtils.roundUp(total17GradeLoseWeight, 2);
	}
	
	/**
	 * Same query and sums as grade1Transaction, for Grade "18", with this method's own column
	 * index.
	 */
	private void grade18Transaction (String date) {
		
		// The grade is bound as "18", the last grade the constructor queries before summing
		// totalQuintal.
		cursor = database.query(SHARE_TABLE, null,
				"Date = ? AND TransactionType = ? AND Grade = ? AND Firm = ? AND " + GoodsQuery,
				new String[] { date, purchaseSettingType, "18", firmSelectionData, goodsName }, null, null,
				null);
		cursor.moveToFirst();
		int receiptCount = cursor.getCount();
		String [] bookNumber = new String[receiptCount];
		
		int i=0;
		// While we are not at the end of the query results
		while (!cursor.isAfterLast()) {
			double Rate  = Double.parseDouble(cursor.getString(3));
			// Get the quantity
			double Quantity = Double.parseDouble(cursor.getString(5));
			// get the quintal
			double Quintal = Double.parseDouble(cursor.getString(6));
			total18Rate = total18Rate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			bookNumber[i] = cursor.getString(18);
			totalRate = totalRate + (Integer.parseInt(cursor.getString(4)) * Quintal);
			total18GradeQuintal = MarketManagerUtils.threeDigitDecimal(total18GradeQuintal + Quintal);
			// Move to the next row
			cursor.moveToNext();
			i++;
		}
		
		total18GradeReceipt = receiptCount;
		cursor.close();
		// This is the last per-grade total finalized before the constructor adds all eighteen into
		// totalQuintal.
		total18GradeQuintal = MarketManagerUtils.threeDigitDecimal(total18GradeQuintal);
		total18GradeBags = (int) ((total18GradeQuintal / goodsWeight) * 100);
		float tempLoseWeightFop = (float) (((total18GradeQuintal / goodsWeight) * 100) - total18GradeBags);
		tempLoseWeightFop = MarketManagerUtils.roundUp(tempLoseWeightFop, 2);
		total18GradeLoseWeight = tempLoseWeightFop * goodsWeight;
		total18GradeLoseWeight = MarketManagerUtils.roundUp(total18GradeLoseWeight, 2);
	}
	
	private void setValues() {
		
		MarketManagerUtils.twoDigitDecimal(totalRate/totalQuintal);
		DecimalFormat f = new DecimalFormat("#.00");
		
	}
	
	/**
	 * Builds the header text from fields filled in the constructor. It runs no query and returns
	 * the same text on every call.
	 */
	public String getAverageAndQuintalData() {
		
		String avgAndQntlData;
		DecimalFormat f = new DecimalFormat("#.00");
		// The average is totalRate over totalQuintal; for example, 4050 / 2.0 = 2025 is shown as
		// "2025.00". When no rows matched, both values are 0, and the text depends on how
		// twoDigitDecimal and DecimalFormat treat 0 / 0.
		String DisplayRate = f.format(MarketManagerUtils.twoDigitDecimal(totalRate/totalQuintal));
		// The pattern "#.00" prints no digit before the point for values below 1, so 0 becomes
		// ".00". Only that exact case is replaced with "0.0"; 0.5 still shows as ".50".
		if(DisplayRate.equals(".00")){
			DisplayRate = "0.0";
		}
		// The quintal total is appended as a raw double, so 2 quintals print as "2.0" and 2.375 as
		// "2.375".
		avgAndQntlData = "Avg Rate: " + DisplayRate + " Q: " + totalQuintal;
		
		return avgAndQntlData;
		
	}
		
	/**
	 * Sends nothing unless at least one of the two stored SMS numbers is non-null and non-empty.
	 */
	public void sendSMS() {
	
		if ((MarketManagerUtils.smsNumber1 != null && !MarketManagerUtils.smsNumber1.isEmpty()) || 
			(MarketManagerUtils.smsNumber2 != null && !MarketManagerUtils.smsNumber2.isEmpty())) {
			
			String currentTime = MarketManagerUtils.getCurrentDateAndTime();
			// The leading tab is removed again by trim() when the message is put together, so the
			// time starts its own line with no indent.
			String smsGoodsInfo = "\t" + currentTime;
			DecimalFormat f = new DecimalFormat("#.00");
			// Message lines in order: apmcType, then firm and goods, then total quintal, then bag
			// count with leftover weight in kg, then average rate, then current time. The average
			// here is formatted directly from totalRate / totalQuintal with "#.00". It skips
			// twoDigitDecimal and the ".00" replacement used in getAverageAndQuintalData.
			String smsTotalInfo = apmcType.trim() + "\n" + 
					firmSelectionData + " - " + goodsName.trim() + "\n" +totalQuintal + "\n\tBags : " + totalBags 
					+ " (" + totalLoseWeight + "kg)" + "\nAvg Rate : " + 
					f.format(totalRate/totalQuintal).trim() + "\n" + smsGoodsInfo.trim();
			MarketManagerUtils.sendSMS(smsTotalInfo, mContext);
		}
		
	}
	
}
