/*
 * Shows a user's market records for a chosen date range as a table, and starts converting an
 * unconverted record into a purchase entry. Both dates are kept in fields and mirrored into static
 * MarketManagerUtils fields, and the FetchData task posts them to the records endpoint.
 * onPostExecute parses the returned Data array into jArr, and addHeaders and addData then rebuild
 * the table from it. Tapping a record's goods link opens a confirmation dialog; editRecord then
 * packs that jArr entry into extras and starts PurchaseWithGrade for a result. When that result
 * comes back, FetchData is run with the record id to update the record, and the table is fetched
 * again.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMRecordsActivity extends Activity {
	
	/**
	 * Records for a date range are posted here; a single record id is posted to URL_AUCTION.
	 */
	String URL="https://api.market.example/api/MobileData/GetRecords";
	String URL_AUCTION="https://api.market.example/api/MobileData/UpdateAuctionRecord";
	
	JSONParser jsonParser = new JSONParser();	
	final String KEY="YOUR_API_KEY";
	/**
	 * isLink and tag pass state from addData into getTextView: isLink makes the next cell a
	 * clickable link, and tag is the jArr index stored on it.
	 */
	boolean	isLink=false;
	int tag=0;
	String strFromDate;
	String strToDate;
	FetchData fetchData;
	
	DatePicker fromDate;
	DatePicker toDate;
	
	TextView lblFromDate;
	TextView lblToDate;
	
	Button btnGetReport;
	Button btnFromDate;
	Button btnToDate;
	private Button btnShow;
	private Button btnShowAll;
	private EditText editSearch;
	SwipeRefreshLayout swipeRefresh;
	
	/**
	 * The last fetched records; showAllRecords redraws from them, and editRecord indexes into them
	 * by row tag.
	 */
	JSONArray jArr;
	TextView plsWait;
	private Context mContext;
	private String brokerName;
	private Bundle brokerNameBundle;
	private String grade;
	private Bundle gradeBundle;
	private String loseWeight;
	private Bundle loseWeightBundle;
	private String totalQuintal;
	private Bundle totalQuintalBundle;
	
	private String firmSelectionData;
	private Bundle firmSelectionBundle;
	private String goodsName;
	private Bundle goodsSelectionBundle;
	private String purchaseSettingType;
	private Bundle purchaseSettingTypeBundle;
	private String bagQuantity;
	private Bundle bagQuantityBundle;
	private String bagRate;
	private Bundle bagRateBundle;
	private String goodNameValue;
	private Bundle goodsNameBundle;
	private String goodsWeightValue;
	private Bundle bagWeightBundle;
	
	private String date;
	private Bundle dateBundle;
	private Bundle dateTimeBundle;
	private Bundle gettime;
	
	private Bundle editMode;
	
	private String receipt;
	private String time;
	private String selectedFarmer;
	private Bundle selectedFarmerBundle;
	
	private boolean isAuction;
	/**
	 * Id of the last record opened by editRecord; onActivityResult sends it to the update
	 * endpoint.
	 */
	private String guid;
	private Bundle guidBundle;
	private String brokerage;
	private Bundle brokerageBundle;
	private boolean brokerViewSelected;
	private Bundle brokerViewselectedBundle;
	private Bundle converToPurchaseBundle;
	int rowNo;
	private String fromMMSelection;
	private String brokerFromMMSelection;
	
	/**
	 * onActivityResult tests the literal values 103 to 107, which match these five constants; only
	 * PURCHASE_ACTIVITY is passed by name.
	 */
	private static final int PURCHASE_ACTIVITY = 103;
	private static final int PURCHASE_WO_ACTIVITY = 104;
	private static final int AUCTION_ACTIVITY = 105;
	private static final int AUCTION_WO_ACTIVITY = 106;
	private static final int DISPLAY_ACTIVITY=107;
	ArrayList<String> brokerList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both dates start as today in the dd-MMM-yyyy form that getRecords parses back, and the
		// static copies let onActivityResult and onPostExecute refetch the same range.
		MarketManagerUtils.welcomeMsgShown = true;
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		Calendar cal = Calendar.getInstance();
		strFromDate = dateFormat.format(cal.getTime());
		strToDate = dateFormat.format(cal.getTime());
		MarketManagerUtils.FromDate=strFromDate;
		MarketManagerUtils.ToDate=strToDate;
		
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mmrecords); 
		
		mContext=getApplicationContext();
		
		fromDate=(DatePicker)findViewById(R.id.datePickerFromDate);
		toDate=(DatePicker)findViewById(R.id.datePickerToDate);
			
		plsWait=(TextView)findViewById(R.id.plswait);
		lblFromDate=(TextView)findViewById(R.id.lblFromDate);
		lblToDate=(TextView)findViewById(R.id.lblToDate);
		lblFromDate.setText("Report from "+strFromDate+" to "+strToDate);
		
		// Fetch data
		fetchData = new FetchData(this);
	    // The first fetch starts before any listener is wired, and it does not block touches;
	    // onPostExecute clears the not-touchable flag either way.
	    fetchData.execute(strFromDate,strToDate);
	    
		btnGetReport=(Button)findViewById(R.id.button1);
	    // Clears the table and redraws the header before fetching, so the old rows are gone while
	    // the request runs.
	    btnGetReport.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	TableLayout tbl=(TableLayout)findViewById(R.id.tableAvgRate);
				tbl.removeAllViews(); 
				addHeaders();
				getRecords();
	        } 
	    });
	    
	    swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {					
	        @Override
	        public void onRefresh() {	        	
	        	// Clears the search box so the refreshed table is not read as still filtered.
	        	editSearch.setText("");
	        	getRecords();
	        }
	    });	
		
		btnFromDate=(Button)findViewById(R.id.btnFromDate);
		btnFromDate.setOnClickListener(new OnClickListener() {
		@Override
			public void onClick(View v) {
				Calendar mcurrentDate = Calendar.getInstance();
				int mYear = mcurrentDate.get(Calendar.YEAR);
				int mMonth = mcurrentDate.get(Calendar.MONTH);
				int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
		
				// The chosen day becomes the new from date in dd-MMM-yyyy form, in both the field
				// and MarketManagerUtils.FromDate; nothing is fetched until the report button or a
				// refresh.
				DatePickerDialog mDatePicker=new DatePickerDialog(MMRecordsActivity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker datepicker, int selectedyear,int selectedmonth, int selectedday) {
						lblFromDate.setText((selectedday) + "-" + (selectedmonth + 1) + "-" + selectedyear);
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
						java.util.Calendar currentTime = java.util.Calendar.getInstance();
						currentTime.set(Calendar.YEAR, selectedyear);
						currentTime.set(Calendar.MONTH, selectedmonth);
						currentTime.set(Calendar.DAY_OF_MONTH, selectedday);						
						MarketManagerUtils.FromDate = dateFormat.format(currentTime.getTime());
						strFromDate = MarketManagerUtils.FromDate;
						lblFromDate.setText("Report from "+strFromDate+" to "+ strToDate);
					}
				}, mYear, mMonth, mDay);	
				// Keeps the dialog from offering any day after today.
				mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
				mDatePicker.show();
			}
		});
		
		btnToDate=(Button)findViewById(R.id.btnToDate);
		btnToDate.setOnClickListener(new OnClickListener() {
		@Override
			public void onClick(View v) {
				Calendar mcurrentDate = Calendar.getInstance();
				int mYear = mcurrentDate.get(Calendar.YEAR);
				int mMonth = mcurrentDate.get(Calendar.MONTH);
				int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
		
				DatePickerDialog mDatePicker=new DatePickerDialog(MMRecordsActivity.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker datepicker, int selectedyear,int selectedmonth, int selectedday) {
					    // Sets the maximum date on the picker after a day has already been chosen;
					    // the limit that applies while picking is the one set before show().
					    datepicker.setMaxDate(System.currentTimeMillis()); // Restricts to pick future date
					    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
						java.util.Calendar currentTime = java.util.Calendar.getInstance();
						currentTime.set(Calendar.YEAR, selectedyear);
						currentTime.set(Calendar.MONTH, selectedmonth);
						currentTime.set(Calendar.DAY_OF_MONTH, selectedday);						
						MarketManagerUtils.ToDate = dateFormat.format(currentTime.getTime());
						strToDate = MarketManagerUtils.ToDate;
						// Both dates are shown in lblFromDate; lblToDate is not updated here.
						lblFromDate.setText("Report from "+strFromDate+" to "+ strToDate);
					}
				}, mYear, mMonth, mDay);	
				mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());// restricts future		
				mDatePicker.show();
			}
		});
		
		editSearch=(EditText)findViewById(R.id.editSearch);		
		btnShowAll=(Button)findViewById(R.id.btnShowAll);
		btnShow=(Button)findViewById(R.id.btnShow);			
		// Filters the table in place: it first redraws every record from jArr, then removes each
		// row whose search tag does not contain the typed text, ignoring case.
		btnShow.setOnClickListener(new OnClickListener() {					
	        @Override
	        public void onClick(View v) {	   
	        	showAllRecords();	        	
	        	String criteria = editSearch.getText().toString();
	            TableLayout tblReport = (TableLayout) findViewById(R.id.tableAvgRate);
	            for (int i = 0; i < tblReport.getChildCount(); i++) {
	                View child = tblReport.getChildAt(i);
	                if (child instanceof TableRow) {
	                    // The header row has no tag, so it is never removed; an empty search text
	                    // matches every row.
	                    if (child.getTag() != null) {
	                        if (!child.getTag().toString().toLowerCase().contains(criteria.toLowerCase())) {
	                            tblReport.removeView(child);
	                            // Removing a child shifts the later rows down by one, so the index
	                            // is stepped back to check the row that moved into this slot.
	                            i--; // Stay on the same index after the removal
	                        }
	                    }
	                }
	            }
	        	// Any failure while hiding the keyboard is ignored, so the filter result still
	        	// stands.
	        	try { MarketManagerUtils.hideSoftKeyboard(MMRecordsActivity.this);} catch (Exception e) { }
	        }
	    });
		
		btnShowAll.setOnClickListener(new OnClickListener() {					
	        @Override
	        public void onClick(View v) {	   
	        	showAllRecords();
	        }
	    });
	}
	
	/**
	 * Does nothing before the first successful fetch, because jArr is still null then.
	 */
	private void showAllRecords() {
		if (jArr != null) {
			TableLayout tbl = (TableLayout) findViewById(R.id.tableAvgRate);
			tbl.removeAllViews();
			addHeaders();
			addData(jArr);
		}
	}
	
	/**
	 * Checks the date range and then starts an async fetch, blocking touches until onPostExecute
	 * releases them.
	 */
	private void getRecords() {
		try {
			boolean flg = false;
			DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
			Date frmDate = formatter.parse(strFromDate);
			Date tDate = formatter.parse(strToDate);
			// Both dates parse to midnight, so the difference is a whole number of days. For
			// example, a from date two days after the to date gives 172800000 ms and days = 2,
			// which is rejected. Equal dates give 0 and are allowed.
			long diff = frmDate.getTime() - tDate.getTime();
			long days = (diff / (1000 * 60 * 60 * 24));

			if (days > 0) {
				flg = true;
			}

			if (flg) {
				Toast.makeText(getApplicationContext(),"To date must be greater than from date.",Toast.LENGTH_LONG).show();
				swipeRefresh.setRefreshing(false);
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Block touches while loading
		getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE,LayoutParams.FLAG_NOT_TOUCHABLE);
		// The wait label and the blocked window stay on until onPostExecute clears them.
		plsWait.setVisibility(View.VISIBLE);

		fetchData = new FetchData(this);
		fetchData.execute(strFromDate, strToDate);
	}
	
	/**
	 * When a conversion screen returns with data, the stored guid is sent alone, which makes
	 * FetchData take its update path. Any other request code simply reloads the shared date range.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 103 || requestCode == 104 || requestCode == 105
				|| requestCode == 106 || requestCode == 107) {
			if (data != null) {
				// Block touches while loading
				getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE,LayoutParams.FLAG_NOT_TOUCHABLE);
				plsWait.setVisibility(View.VISIBLE);

				fetchData = new FetchData(this);
				// A single argument selects the update branch in doInBackground; guid holds the id
				// of the record that editRecord last opened.
				fetchData.execute(guid);
			}
			// The flag is cleared whether or not data came back, ending the state that editRecord
			// set before starting the screen.
			MarketManagerUtils.StartedFromMMRecord = false;
		} else {
			TableLayout tbl = (TableLayout) findViewById(R.id.tableAvgRate);
			tbl.removeAllViews();
			fetchData = new FetchData(this);
			fetchData.execute(MarketManagerUtils.FromDate,MarketManagerUtils.ToDate);
		}
	}	
	
	/**
	 * Builds one table cell. A title containing colons shows only its first part. When isLink is
	 * set, the title is read as the colon-joined record from addData, the cell becomes a link, and
	 * tapping it opens a confirmation dialog that leads to editRecord.
	 */
	@SuppressWarnings("deprecation")
	private TextView getTextView(int id, final String title, int color, int typeface, int bgColor, float wt) {
		 // Create the TextView view dynamically
        TextView tv = new TextView(this);
        tv.setId(id);
        String[] tmp;
        // For example, "G:F:B:10:2500:A:1.50" splits into 7 parts and the cell shows "G". A plain
        // title such as "#" gives 1 part and is shown as it is.
        tmp = title.split(":");
        if (tmp.length > 1) {
        	tv.setText(tmp[0]);
        } else {
        	tv.setText(title);
        }
        
        tv.setTextSize(12);
        tv.setTextColor(color);
        tv.setPadding(2, 2, 2, 2);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(MarketManagerUtils.getLayoutParamsForCells(wt));
        if (isLink) {
	        // The current tag value becomes this cell's jArr index, and the dialog's Yes button
	        // later reads it back through v.getTag().
	        tv.setTag((Integer) tag);
	        tv.setClickable(true);
	        tv.setMovementMethod(LinkMovementMethod.getInstance());
			int ucol = 255;
			int rcol = 165;
			tv.setLinkTextColor(Color.rgb( ucol, rcol, 0));
			// Fields follow the order that addData joins them in: goods, firm, broker, bags, rate,
			// grade, then brokerage.
			String firm="", goodsName="",goodsRate ="", bags="", broker_name="", grade="", brokerage="";
			String strHtml="";			
			if(tmp.length > 1){
				goodsName=tmp[0];
			}			
			if(tmp.length > 1){
				firm=tmp[1];
			}				
			if(tmp.length > 1){
				broker_name=tmp[2];
			}
			if(tmp.length > 1){
        		bags=tmp[3];
			}
			if(tmp.length > 1){
				goodsRate=tmp[4];
			}
			if(tmp.length > 1){
				grade=tmp[5];
			}
			if(tmp.length > 6){
				brokerage=tmp[6];
			}
			strHtml = "<p style=\"color:Teal;\">Firm: " + firm + "</p>";
			strHtml += "<p style=\"color:Teal;\">Broker: " + broker_name + "</p>";
	        strHtml += "<p style=\"color:Teal;\">Goods: " + goodsName + "</p>";
	        strHtml += "<p style=\"color:Teal;\">Rate: " + goodsRate + "</p>";
	        strHtml += "<p style=\"color:Teal;\">Bags: " + bags + "</p>";
	        strHtml += "<p style=\"color:Teal;\">Grade: " + grade + "</p>";
	        // The brokerage line appears only under the same settings that add the brokerage
	        // column.
	        if (  (MarketManagerUtils.IsDynamicBrokerageApplied) || 
	    		  (MarketManagerUtils.ManualBrokerEntrySettings) ){
	        	strHtml += "<p style=\"color:Teal;\">Brokerage: " + brokerage + "</p>";
	        }
	        // Only the goods name is wrapped as an anchor; the summary is held in strHtml for the
	        // dialog.
	        goodsName="<a href='#'>"+goodsName+"</a>";
	        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	            //for 24 api and more
	        	tv.setText(Html.fromHtml(goodsName,Html.FROM_HTML_MODE_COMPACT));
	        } else {
	            //for below api versions
				tv.setText(Html.fromHtml(goodsName));
	        }
			// The summary is copied to a final local so the click listener can capture it.
			final String h = strHtml;	        
	        // Set a click listener to handle the link click
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
		        	AlertDialog.Builder builder = new AlertDialog.Builder(MMRecordsActivity.this);
		   				builder.setTitle("Convert Record");					
					if (android.os.Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
						// for 24 api and more
						builder.setMessage(Html.fromHtml(h,0));
					} else {
						// for below api versions
						builder.setMessage(Html.fromHtml(h));
					}
		   
					// add a button
		   				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    				@Override
							public void onClick(DialogInterface dialog,	int which) {
		    					// The full colon-joined title is stored as the selected goods, not
		    					// just the goods name.
		    					MarketManagerUtils.SelectedGoods = title;
		    					MarketManagerUtils.isAuction = false;
		    					try {
		    						// check whether its from grid of average Rate
		    						TableLayout ll = ((TableLayout) v.getParent().getParent());
		    						if (ll.getId() == R.id.tableAvgRate) {
		    							MarketManagerUtils.isAuction = true;
		    						} 
			   					} catch (Exception e) {
			   					}
		    					// The tag was set as an Integer in getTextView and equals the
		    					// record's position in jArr.
		    					rowNo = (Integer) v.getTag();		    						
		    					editRecord(rowNo);
		    					dialog.cancel();
		    				}
		    			});

		    			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
		    				@Override
							public void onClick(DialogInterface dialog, int which) {
		    					dialog.cancel();
		    				}
		    			});
		    			builder.show();
			}
		});
      }
        return tv;
	}
	
	/**
	 * Cancels any running fetch when leaving; AsyncTask then calls onCancelled in place of
	 * onPostExecute.
	 */
	@Override
	public void onBackPressed()
	{
	   super.onBackPressed();
	   if (fetchData!=null)
	   fetchData.cancel(true);
	}
	
	/**
	 * Wraps each value that editRecord loaded into its own Bundle under the key the purchase
	 * screen reads. It must run after those fields are set, and it creates converToPurchaseBundle,
	 * which editRecord fills afterwards.
	 */
	private void getBundle() {
		// Create a bundle
		firmSelectionBundle=new Bundle();			
		goodsSelectionBundle=new Bundle();
		purchaseSettingTypeBundle=new Bundle();
		bagQuantityBundle=new Bundle();
		bagRateBundle=new Bundle();
		bagWeightBundle=new Bundle();
		goodsNameBundle=new Bundle();
		brokerNameBundle=new Bundle();
		gradeBundle=new Bundle();
		loseWeightBundle=new Bundle();
		totalQuintalBundle=new Bundle();		
		editMode=new Bundle();
		dateTimeBundle=new Bundle();
		dateBundle = new Bundle();
		gettime=new Bundle();
		selectedFarmerBundle=new Bundle();
		guidBundle=new Bundle();
		brokerageBundle=new Bundle();
		converToPurchaseBundle=new Bundle();
		
		firmSelectionBundle.putString("fromdDDFirmName", firmSelectionData);
		goodsSelectionBundle.putString("fromdDDGoodsName", goodsName);
		purchaseSettingTypeBundle.putString("fromdDDPurchaseType", purchaseSettingType);
		bagQuantityBundle.putString("fromdDDQuantity", bagQuantity);
		bagRateBundle.putString("fromdDDRate", bagRate);
		goodsNameBundle.putString("fromdDDGoodName", goodNameValue);
		bagWeightBundle.putString("fromdDDBagWeight", goodsWeightValue);
		brokerNameBundle.putString("fromdDDBrokerName", brokerName);
		gradeBundle.putString("fromdDDGrade", grade);
		loseWeightBundle.putString("fromDDLooseWeight", loseWeight );
		totalQuintalBundle.putString("fromDDTotalQuintal", totalQuintal );
		
		// The record always opens in edit mode, with date and time combined as "date time".
		editMode.putBoolean("editmode",true);
		String dateTime=date+" "+time;
		dateTimeBundle.putString("fromDDDateTime", dateTime);
		dateBundle.putString("fromDDDate",date);
		gettime.putString("fromDDTime",time);
		selectedFarmerBundle.putString("fromMMSelectedFarmer",selectedFarmer);
		guidBundle.putString("fromMMGuid",guid);
		brokerageBundle.putString("fromBrokerage",brokerage);
		brokerViewselectedBundle=new Bundle();
		brokerViewselectedBundle.putBoolean("brokerViewSelected", brokerViewSelected);
	}
	
	/**
	 * Loads the jArr entry at rowNo into the fields, builds the bundles, and starts
	 * PurchaseWithGrade for a result. A record already marked as converted only shows a toast. Any
	 * JSON or index failure is printed and nothing is started.
	 */
	private void editRecord(int rowNo) {
		try {
			JSONObject jObj = (JSONObject) jArr.get(rowNo);
			String isConverted = jObj.getString("IsConverted");
			// The flag is compared as the string "true", so a value read as any other text counts
			// as not converted.
			if (isConverted.equals("true")) {
				Toast.makeText(getApplicationContext(),"Record already converted!",Toast.LENGTH_SHORT).show();
				return;
			}
			
			receipt=jObj.getString("ReciptNo");
			bagQuantity=jObj.getString("BagNumbers");
			bagRate=jObj.getString("Rate");
			brokerName=jObj.getString("BrokerName");
			grade=jObj.getString("Grade");
			// Loose weight is always sent as "0", and the purchase type is fixed below.
			loseWeight="0";
			totalQuintal=jObj.getString("TotalQuintal");
			date=jObj.getString("DateStr");
			time=jObj.getString("TimeStr").toLowerCase();
			selectedFarmer=jObj.getString("Farmer");
			guid=jObj.getString("Id");
			// A JSON null brokerage stays Java null and skips the formatting step below.
			brokerage=jObj.isNull("DynamicBrokerage") ? null : jObj.getString("DynamicBrokerage");
			// The broker view is chosen when the record is not a farmer record.
			brokerViewSelected=!jObj.getBoolean("IsFarmerRecord");
			
			if(brokerage!=null){
				// Formats the brokerage to exactly two decimals, so "1.5" becomes "1.50" and "2"
				// becomes "2.00".
				DecimalFormat df = new DecimalFormat("0.00");                
				df.setMaximumFractionDigits(2);                
				brokerage = df.format(Double.parseDouble(brokerage));			
			}			
			firmSelectionData = jObj.getString("FirmName");
			goodsName = jObj.getString("Goods");
			purchaseSettingType = "Auction w Grade";
			goodNameValue = jObj.getString("GoodsName");
			goodsWeightValue = jObj.getString("GoodsWeight");
				
			getBundle();
			Intent intent = new Intent(mContext, PurchaseWithGrade.class);
			
			// This bundle is created by getBundle, so it must be filled after that call. Every
			// putExtras call merges its keys into the one intent.
			converToPurchaseBundle.putBoolean("converToPurchase", true);
			intent.putExtras(converToPurchaseBundle);
			intent.putExtras(brokerViewselectedBundle);
			intent.putExtras(firmSelectionBundle);
			intent.putExtras(goodsSelectionBundle);
			intent.putExtras(purchaseSettingTypeBundle);
			intent.putExtras(bagQuantityBundle);
			intent.putExtras(bagRateBundle);
			intent.putExtras(goodsNameBundle);
			intent.putExtras(bagWeightBundle);
			intent.putExtras(brokerNameBundle);
			intent.putExtras(gradeBundle);			
			intent.putExtras(loseWeightBundle);
			intent.putExtras(totalQuintalBundle);			
			intent.putExtras(editMode);
			intent.putExtras(dateTimeBundle);
			intent.putExtras(dateBundle);
			intent.putExtras(gettime);
			intent.putExtras(selectedFarmerBundle);
			intent.putExtras(brokerageBundle);
			intent.putExtras(guidBundle);
				
			// onActivityResult clears this flag when the screen returns.
			MarketManagerUtils.StartedFromMMRecord = true;
			startActivityForResult(intent, PURCHASE_ACTIVITY);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the table and adds a header row. Column weights add up to 0.90, or 1.00 when the
	 * brokerage column is shown (0.06+0.20+0.20+0.15+0.10+0.10+0.09+0.10).
	 */
	public void addHeaders() {		
		TableLayout tbl = (TableLayout) findViewById(R.id.tableAvgRate);
		tbl.removeAllViews();
		TableRow tr = new TableRow(this);
		tr.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
		// Header titles have no colon and isLink is false at this point, so each one becomes plain
		// text.
		tr.addView(getTextView(0, "#", Color.WHITE, Typeface.BOLD, Color.BLUE,0.06f));
		tr.addView(getTextView(0, "Firm", Color.WHITE, Typeface.BOLD,Color.BLUE, 0.20f));
		tr.addView(getTextView(0, "Broker", Color.WHITE, Typeface.BOLD, Color.BLUE,0.20f));
		tr.addView(getTextView(0, "Goods", Color.WHITE, Typeface.BOLD, Color.BLUE,0.15f));
		tr.addView(getTextView(0,"Bags", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.10f));
		tr.addView(getTextView(0,"Rate", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.10f));
		tr.addView(getTextView(0,"Grade", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.09f));
		if (  (MarketManagerUtils.IsDynamicBrokerageApplied) || 
			  (MarketManagerUtils.ManualBrokerEntrySettings) ){
			tr.addView(getTextView(0,"Brokerage", Color.WHITE, Typeface.BOLD, Color.BLUE, 0.10f));
		}
		tbl.addView(tr, MarketManagerUtils.getTblLayoutParams());
	}
	
	/**
	 * Adds one row for each record, after the header row that is already in place. The first JSON
	 * error stops the loop and keeps the rows built so far.
	 */
	public void addData(JSONArray jArr) {
		int len = jArr.length();
		// The tag restarts at 0 so that each link cell's tag matches its index in jArr.
		tag = 0;
		brokerList = new ArrayList<String>();
		if (len>0){
			TableLayout tbl = (TableLayout) findViewById(R.id.tableAvgRate);
			for (int i = 0; i < len; i++) {
				try {
					JSONObject jObj = (JSONObject) jArr.get(i);					
					TableRow tr = new TableRow(this);
					tr.setLayoutParams(MarketManagerUtils.getLayoutParamsForRows());
					
					String firmName = jObj.getString("FirmName");					
					String brokerName = jObj.getString("BrokerName");
					String goods = jObj.getString("Goods");
					String bag = jObj.getString("BagNumbers");
					String rate = jObj.getString("Rate");
					String grade = jObj.getString("Grade");	
					String brokerage = jObj.getString("DynamicBrokerage");
					
					// The first column shows the 1-based row number.
					tr.addView(getTextView(1, i+1+"", Color.WHITE,0, ContextCompat.getColor(this, R.color.button_color),0.06f));
					tr.addView(getTextView(1, firmName, Color.WHITE,0, ContextCompat.getColor(this, R.color.button_color),0.2f));
					tr.addView(getTextView(2, brokerName, Color.WHITE,0, ContextCompat.getColor(this, R.color.button_color),0.2f));
					
					isLink=false;

					// Only the goods cell of an unconverted record becomes a link; isLink is reset
					// straight after it so the later cells stay plain.
					String isConverted = jObj.getString("IsConverted");
					if (!isConverted.equals("true")){
						isLink=true;
					}
	
					// The record fields are joined with colons in the order getTextView splits
					// them back out; the cell displays only the goods part.
					tr.addView(getTextView(3, goods+":"+firmName+":"+brokerName+":"+bag+":"+rate+":"+grade+":"+brokerage, Color.WHITE, 0, ContextCompat.getColor(this, R.color.button_color),0.15f));					
					isLink=false;
					tr.addView(getTextView(4, bag, Color.WHITE,0, ContextCompat.getColor(this, R.color.button_color),0.10f));
					tr.addView(getTextView(5, rate, Color.WHITE,0, ContextCompat.getColor(this, R.color.button_color),0.10f));
					tr.addView(getTextView(6, grade, Color.WHITE, 0,ContextCompat.getColor(this, R.color.button_color),0.09f));
					if (  (MarketManagerUtils.IsDynamicBrokerageApplied) || 
						  (MarketManagerUtils.ManualBrokerEntrySettings) ){
						tr.addView(getTextView(7, brokerage, Color.WHITE,0, ContextCompat.getColor(this, R.color.button_color),0.10f));
					}
	
					// The tag is advanced only after every cell of the row is built, so the link
					// cell above received the index i.
					tag += 1;
					// Firm, broker and goods joined by spaces form the text that the search button
					// matches against.
					tr.setTag(firmName+" "+brokerName+" "+goods); // Set tag for search						
					tbl.addView(tr, MarketManagerUtils.getTblLayoutParams());
					
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
	
	/**
	 * Background Async Task that fetches records for a date range,
	 * or updates an auction record when given a single id
	 * */
	private class FetchData extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * Holds the activity that started the task, without keeping it from being collected.
		 */
		private WeakReference<MMRecordsActivity> activity;
		public FetchData(MMRecordsActivity mainActivity) {
			this.activity = new WeakReference<MMRecordsActivity>(mainActivity);
		}
		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
		}

		/**
		 * One argument means a record id to update, posted to URL_AUCTION. Two arguments mean a
		 * from date and a to date, posted with the current user id to URL. Any request exception
		 * becomes a Status "false" object whose Message onPostExecute shows.
		 */
		@Override
		protected JSONObject doInBackground(String... args) {
			if (args.length == 1) {
				final String guidId = args[0];				
				JSONObject jObj = new JSONObject();
				try {
					// The record id is sent under the "UserID" key of the request body.
					jObj.put("UserID", guidId);
				} catch (JSONException e) {
				}
				JSONObject json = null;				
								
				try {
					StringEntity entity = new StringEntity(jObj.toString(), "UTF-8");
					entity.setContentType("application/json; charset=UTF-8");
					json = jsonParser.makeHttpRequest(URL_AUCTION, "POST", entity,true);
				} catch (Exception e) {
					json = new JSONObject();
					try {
						json.put("Status", "false");
						json.put("Message", "Failed to update Auction record status.");
					} catch (JSONException ex) {						
						ex.printStackTrace();
					}
				}
				return json;
			} else {
				// The user id is read from the shared MarketManagerUtils state on the background
				// thread.
				final String userID = MarketManagerUtils.UserId;				
				final String fromdt = args[0];
				final String todt = args[1];
							
				JSONObject jObj = new JSONObject();
				JSONObject jObjResponse = new JSONObject();
				try {
					jObj.put("UserID", userID);
					jObj.put("FromDate", fromdt);
					jObj.put("ToDate", todt);
				} catch (JSONException e) {
				}
				JSONObject json = null;
				try {
					StringEntity entity = new StringEntity(jObj.toString(),"UTF-8");
					entity.setContentType("application/json; charset=UTF-8");
					// getting JSON Object
					json = jsonParser.makeHttpRequest(URL, "POST", entity, true);
				} catch (Exception e) {				
					json = new JSONObject();
					try {
						json.put("Status", "false");
						json.put("Message", "Fetching report failed. Please try again.");
					} catch (JSONException ex) {						
						ex.printStackTrace();
					}
				}
				return json;
			}
		}

		/**
		 * Runs on the UI thread. On failure it shows the Message and releases the window. With
		 * non-empty Data it rebuilds the table from the parsed array. With empty Data it clears
		 * the table and fetches the shared date range again, keeping touches blocked.
		 */
		@Override
		protected void onPostExecute(JSONObject json) {			 
			super.onPostExecute(json);			
			try {
				if (json != null) {
					// Status is compared as text, so only the exact string "false" counts as a
					// failure.
					if (json.getString("Status").equals("false")) {
						String msg = json.getString("Message");
						Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_LONG).show();
						
						// Let the user interact again
	        			getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
	        			plsWait.setVisibility(View.GONE);
					} else {
						String jString = json.getString("Data");
						if (!jString.equals("")) {
							addHeaders();
							// The parsed array replaces jArr, so later searches and conversions
							// use the latest rows.
							jArr = new JSONArray(jString);
							addData(jArr); 
							
							// Let the user interact again
		        			getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
		        			plsWait.setVisibility(View.GONE);
						} else {
							// Block touches while reloading the records
				        	getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCHABLE,LayoutParams.FLAG_NOT_TOUCHABLE);
				        	plsWait.setVisibility(View.VISIBLE);
				        	TableLayout tbl=(TableLayout)findViewById(R.id.tableAvgRate);
							tbl.removeAllViews(); 
							// Uses the static dates, which the date pickers keep in step with the
							// fields.
							fetchData = new FetchData(MMRecordsActivity.this);
						    fetchData.execute(MarketManagerUtils.FromDate,MarketManagerUtils.ToDate);
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),"Error fetching report",Toast.LENGTH_LONG).show();
					
					// Let the user interact again
					getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
	    			plsWait.setVisibility(View.GONE);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				// Let the user interact again
				getWindow().clearFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
	   			plsWait.setVisibility(View.GONE);
			}
			// The swipe spinner is stopped after every handled response, including errors.
			swipeRefresh.setRefreshing(false);
		}
	}
}
