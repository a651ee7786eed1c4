package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MarketManagerActivity extends Activity implements View.OnClickListener, PostListener, DeleteRecordListener {
	
	ProgressDialog mProgressDialog;
    private static float sideIndexX, sideIndexY;
    
	private ToggleButton toggle;
	private boolean isWindowOpened;
    
	//Firm is mandi
	private String mSelectedGoodsName;
	private List<String> mGoodsNameList;
	private List<String> mGoodsWeightList;
	
	//Firm Broker
	private String mSelectedFirmName;
	private List<String> mFirmsNameList;
	private List<String> mBrokerNameList;
	private List<String> mGoodsNameWeightList;
	private List<String> mFarmerNameList;
	
	private ListView mFarmerNameListView;		
	private ListView mBrokerNameListView;
	private boolean brokerViewSelected;
	private LinkedHashMap<String, ArrayList<String>> mBrokerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	private LinkedHashMap<String, ArrayList<String>> mFarmerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	private LinkedHashMap<String, String> mBrokerNameBrokerageListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mBrokerNameIdListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mGoodsNameIdListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mFirmNameIdListMap = new LinkedHashMap<String, String>();
	
	//Auction
	private LinkedHashMap<String, ArrayList<String>> mGoodsNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	
	private String mPSSelectedItem;
	private ImageButton btnNewBrokerEntry;
	
	private TextView mGoodsTradeDetailTV;
	
	//Context
	private Context mContext = null;
	
	// Downloads the configuration XML from the given URL into external storage and reloads the data
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			String filePath = Environment.getExternalStorageDirectory() + "/MM/config.xml";
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(sUrl[0]).openConnection();
				connection.connect();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}
				int fileLength = connection.getContentLength();
				input = connection.getInputStream();
				output = new FileOutputStream(filePath);

				byte[] data = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					if (fileLength > 0) {
						publishProgress((int) (total * 100 / fileLength));
					}
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				return e.toString();
			} finally {
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException ignored) {
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			if (result != null) {
				Toast.makeText(context, "Import Failed. Please check internet connection.", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "Imported successfully.", Toast.LENGTH_SHORT).show();
				mGoodsWeightList.clear();
				mGoodsNameList.clear();
				mFirmsNameList.clear();
				mBrokerNameList = new ArrayList<String>();
				mFarmerNameList = new ArrayList<String>();
				mGoodsNameWeightList = new ArrayList<String>();
				mBrokerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
				mFarmerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
				mBrokerNameBrokerageListMap = new LinkedHashMap<String, String>();
				mFirmNameIdListMap = new LinkedHashMap<String, String>();
				mBrokerNameIdListMap = new LinkedHashMap<String, String>();
				mGoodsNameIdListMap = new LinkedHashMap<String, String>();
				MarketManagerUtils.mFirmBrokerNameBrokerageListMap = new LinkedHashMap<>();
				MarketManagerUtils.mFirmNameIdListMap = new LinkedHashMap<>();
				MarketManagerUtils.mFirmBrokerNameIdListMap = new LinkedHashMap<>();
				MarketManagerUtils.mFirmGoodsNameIdListMap = new LinkedHashMap<>();
				MarketManagerUtils.mFirmGoodsWeightListMap = new LinkedHashMap<>();
				MarketManagerUtils.mFirmDirectFarmerNameIdListMap = new LinkedHashMap<>();
				MarketManagerUtils.mFirmFarmerNameIdListMap = new LinkedHashMap<>();
				mGoodsNameListMap = new LinkedHashMap<String, ArrayList<String>>();
				MarketManagerUtils.mFarmersNameList = new ArrayList<>();
				mSelectedGoodsName = null;
				mSelectedFirmName = null;
				mPSSelectedItem = "Purchase w Grade";
				openConfigXMLFile();
				setGoodsName(mSelectedFirmName);
				refreshDataAfterImport(null);
				updateHeader();
				if (MarketManagerUtils.ManualBrokerEntrySettings) {
					btnNewBrokerEntry.setVisibility(View.VISIBLE);
				} else {
					btnNewBrokerEntry.setVisibility(View.GONE);
				}
				if (MarketManagerUtils.isPurchaseFromFarmer) {
					toggle.setVisibility(View.VISIBLE);
				} else {
					toggle.setVisibility(View.GONE);
				}
				if (MarketManagerUtils.onlyDirectFarmersVisible) {
					MarketManagerUtils.isBrokerToggleChecked = true;
					toggle.setVisibility(View.GONE);
					mBrokerNameListView.setVisibility(View.GONE);
					mFarmerNameListView.setVisibility(View.VISIBLE);
					brokerViewSelected = false;
				}
				setPurchaseOrAuctionText();
				isWindowOpened = false;
				updateDbRecords();
				showFirmGoodsInfo();
			}
		}
	}
	
	class NotificationTask extends AsyncTask<Void, String, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MarketManagerActivity.this);
			builder.setTitle("Alert");
			builder.setMessage("Your device is updated with new configuration from PC. Please exit from the application and launch it again.");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					mGoodsTradeDetailTV.setText("");
					SharedPreferences sharedPreferences = getSharedPreferences(
							"MarketManagerPrefsFile",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("goodsSelectedId",
							0);
					editor.putString("firmsname",
							null);
					editor.putString("goodsName",
							null);
					editor.commit();
					MarketManagerUtils.isLoggedIn = false;
					MarketManagerUtils.setLoginPreference(mContext, false);
					getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();
			alert.setCanceledOnTouchOutside(false);
		}
	}
	
	class SideIndexGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
			try {
				
				sideIndexX = sideIndexX - distanceX;
				sideIndexY = sideIndexY - distanceY;
				if (sideIndexX >= 0 && sideIndexY >= 0) {
					displayListItem();
				}
				
			} catch (Exception e) {
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	private class GenerateXMLTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			createMarketManagerXMLFile();
			return null;
		}
	}

	enum ItemType {
		APMC,
		GOODS,
		FIRMS,
		BROKER,
		APMC_TIME,
		SMS_SETTING,
		GSHEET_SETTING,
		AVG_PRICE_SETTING,
		LOGIN_PASSWORD,
		UID,
		GRADE,
		FARMERS,
		FARMER_SETTING_TAG,
		PURCHASE_SETTINGS,
		DYNAMIC_BROKERAGE_SETTING,
		DYNAMIC_BROKERAGE_VALUES,
		MANUALBROKERENTRYSETTINGS,
		CONVERTEDRECORDRATEEDITABLESETTINGS,
		FARMER,
		MANUALGOODSWEIGHTENTRYSETTINGS,
		MANUALMINMAXGOODSWEIGHTENTRYVALUES,
		ISBROKERFORFARMEROPTIONON
	}

}
