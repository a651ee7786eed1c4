/*
 * Lets the user pick a start date and an end date, each through its own date-picker dialog. Each
 * pick shows the date in a label and writes it as a formatted string into a static field of
 * MarketManagerUtils (FromDate or ToDate). The report button only finishes the activity, so
 * whatever screen comes next must read those shared static fields. No check ties the two dates
 * together, and a date the user never picks keeps whatever value the static field already held.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateSelectionActivity extends Activity {

    final Calendar myCalendar = Calendar.getInstance();
    TextView lblFromDate,lblToDate,plsWait;
    Button btnFromDate,btnToDate,btnGetReport;
    DatePicker fromDate,toDate;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the superclass setup and the layout, so the shared flag is already true
        // whenever this screen is created.
        MarketManagerUtils.welcomeMsgShown = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dateselection);
        mContext=getApplicationContext();

        lblFromDate = (TextView)findViewById(R.id.lblFromDate);
        lblToDate = (TextView)findViewById(R.id.lblToDate);
        btnFromDate = (Button)findViewById(R.id.btnFromDate);
        btnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //on btn click display a dialog with date picker
                final Calendar c = Calendar.getInstance();
                // The dialog always opens on today's date, not on a date chosen earlier.
                int year = c.get(Calendar.YEAR); // current year
                int month = c.get(Calendar.MONTH); // current month
                int day = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(DateSelectionActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based, so 1 is added for display;
                                // month index 2 with day 5 shows as "5-3-" followed by the year,
                                // with no zero padding.
                                lblFromDate.setText(dayOfMonth + "-" + (monthOfYear+1) + "-" + year);
                                // The stored form differs from the label: a two-digit day, the
                                // short month name in the default locale, and a four-digit year.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                // Starts from the current moment and overwrites only the date
                                // fields; the time of day stays but is not part of the formatted
                                // output.
                                Calendar newDate = Calendar.getInstance();
                                newDate.set(Calendar.YEAR, year);
                                newDate.set(Calendar.MONTH, monthOfYear);
                                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                MarketManagerUtils.FromDate = dateFormat.format(newDate.getTime());
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });

        btnToDate = (Button)findViewById(R.id.btnToDate);
        btnToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //on btn click display a dialog with date picker
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR); // current year
                int month = c.get(Calendar.MONTH); // current month
                int day = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(DateSelectionActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Works the same as the start-date handler, but writes the label
                                // and the shared value for the end date.
                                lblToDate.setText(dayOfMonth + "-" + (monthOfYear+1) + "-" + year);
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                                Calendar newDate = Calendar.getInstance();
                                newDate.set(Calendar.YEAR, year);
                                newDate.set(Calendar.MONTH, monthOfYear);
                                newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                MarketManagerUtils.ToDate = dateFormat.format(newDate.getTime());
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });

        // Finishing is the only action taken; no dates are checked or sent from here.
        btnGetReport = (Button)findViewById(R.id.button1);
        btnGetReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateSelectionActivity.this.finish();
            }
        });
    }

}
