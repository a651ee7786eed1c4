/*
 * Totals today's rows in the local MM_TABLE for one firm and goods under a without-grade
 * transaction type. It sums the quintals and a quintal-weighted rate, then re-expresses the
 * quintals as whole bags plus leftover kilograms. The constructor queries, totals and closes the
 * database, so the getter and sendSMS only read the cached fields. getAverageAndQuintalData
 * formats the average rate with the quintal total, and sendSMS texts a summary when an SMS number
 * is set.
 */
package com.vj.android.mm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.widget.TextView;

import java.text.DecimalFormat;

public class GetAvgRateHeaderForWithoutGrade {
    private static final String SHARE_TABLE = "MM_TABLE";

    private SQLiteQueryBuilder builder;
    private SQLiteDatabase database;


    private Cursor cursor;


    private static final String TAG = "MM";
    private static final boolean DEBUG = false;
    private static final String TODAYS_TRANSACTION = "Today's";
    private static final String YESTERDAY_TRANSACTION = "Yesterday's";

    private TextView avgRateTextView;
    private TextView totalQuintalTextView;
    private TextView totalBagsTextView;
    private TextView dateTimeTextView;
    private TextView firmNameTextView;

    private String apmcType;
    private double totalRate;
    private final String purchaseSettingType;
    private String firmSelectionData;
    private int totalWithoutGradeBags = 0;
    private double totalWithoutGradeQuintal = 0.0d;
    private float totalWithoutGradeWeight = 0.0f;
    private int goodsWeight;

    private Context mContext = null;
    private TextView apmcSelection;
    private String fromMMSelection;
    private String goodsName;

    public GetAvgRateHeaderForWithoutGrade(Context context, String tranType,String firmData,String Goods) {

        purchaseSettingType = tranType;
        this.firmSelectionData = firmData;
        this.goodsName = Goods;
        database = MarketManagerUtils.getDB(context);
        builder = new SQLiteQueryBuilder();
        builder.setTables(SHARE_TABLE);

        String date = MarketManagerUtils.getAPMCCurrentDate();


        // Only the three without-grade types are totalled; any other type leaves every total at
        // zero.
        if(tranType.equalsIgnoreCase("Auction w/o Grade")||tranType.equalsIgnoreCase("Purchase w/o Grade")||tranType.equalsIgnoreCase("Auction w/o Broker w/o Grade")) {
            withoutGradeTransaction(date);
        }
        setValues();
        database.close();
    }

    private void withoutGradeTransaction(String date) {
        // Rows match on the APMC current date, transaction type, firm and goods. Columns are read
        // by position: bags at 3, rate at 4, quintals at 6. A non-numeric value in columns 3 to 6,
        // or a decimal rate, throws NumberFormatException out of the constructor.
        cursor = database.query(
                SHARE_TABLE,
                null,
                "Date = ? AND TransactionType = ? AND Firm = ? AND Goods = ?",
                new String[]{date, purchaseSettingType, firmSelectionData,goodsName}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Integer bagsCount = Integer.parseInt(cursor.getString(3));
            Double newRate = Double.parseDouble(cursor.getString(5));
            Double bagQuintal = Double.parseDouble(cursor.getString(6));


            totalWithoutGradeQuintal += bagQuintal;
            // The running total is passed through threeDigitDecimal after each row, not only at
            // the end.
            totalWithoutGradeQuintal = MarketManagerUtils.threeDigitDecimal(totalWithoutGradeQuintal);

            // Weighted sum of rate times quintals, so dividing by total quintals gives the
            // quintal-weighted average. For example, 2000 × 1.5 and 2200 × 0.5 sum to 4100 over
            // 2.0 quintals, an average of 2050.
            totalRate += (Integer.parseInt(cursor.getString(4)) * bagQuintal);
            cursor.moveToNext();

        }
        cursor.close();
        // Quintals times 100 are kilograms, and dividing by goodsWeight gives bags. The integer
        // part is the whole bags, and the fractional part, rounded to two places and multiplied by
        // goodsWeight, is the leftover kilograms.
        double weight = (((totalWithoutGradeQuintal/goodsWeight)*100));
        totalWithoutGradeBags = (int)weight;
        weight = weight-totalWithoutGradeBags;
        totalWithoutGradeWeight = MarketManagerUtils.roundUp(MarketManagerUtils.roundUp((float)weight,2)*(goodsWeight),2);
    }

    private void setValues() {
        double average;
        average= totalRate / totalWithoutGradeQuintal;
        average = MarketManagerUtils.twoDigitDecimal(average);
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
    }

    public String getAverageAndQuintalData()
    {
        final String AVG_RATE = "Avg Rate: ";
        final String QUINTAL = " Q: ";
        double average = totalRate / totalWithoutGradeQuintal;
        average = MarketManagerUtils.twoDigitDecimal(average);
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String value = decimalFormat.format(average);
        // The "#.00" pattern drops the leading zero, so an average under half a hundredth formats
        // as ".00" and is shown as "0.0". Otherwise the output looks like "Avg Rate: 2050.00 Q:
        // 2.0".
        if(value.equals(".00"))
        {
            value = "0.0";
        }

        return AVG_RATE + value + QUINTAL + totalWithoutGradeQuintal;
    }


    /**
     * Sends only if smsNumber1 or smsNumber2 is set. The message lists the APMC, firm and goods,
     * quintals, and bags with leftover kilograms run together with the average rate, then the
     * trimmed date and time.
     */
    public void sendSMS() {

        if ((MarketManagerUtils.smsNumber1 != null && !MarketManagerUtils.smsNumber1.isEmpty()) ||
                (MarketManagerUtils.smsNumber2 != null && !MarketManagerUtils.smsNumber2.isEmpty())) {
            String subString = "\t";
            String date = MarketManagerUtils.getCurrentDateAndTime();

            String avgData = "";

            subString = subString + date;


            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            avgData = avgData + apmcType.trim() + "\n";

            avgData = avgData + firmSelectionData + " - "+goodsName.trim()+"\n";

            avgData = avgData + totalWithoutGradeQuintal+"\n";
            avgData = avgData + "\tBags : " +  totalWithoutGradeBags + " (" + totalWithoutGradeWeight + " kg)";
            avgData = avgData +"Avg Rate : "+ decimalFormat.format(totalRate / totalWithoutGradeQuintal).trim()+"\n";

            avgData = avgData + subString.trim();

            MarketManagerUtils.sendSMS(avgData, mContext);
        }
    }

}
