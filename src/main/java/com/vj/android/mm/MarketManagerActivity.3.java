package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.zcs.sdk.Sys;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class MarketManagerActivity extends Activity implements View.OnClickListener, PostListener, DeleteRecordListener {

	private boolean brokerViewSelected;
	private SQLiteDatabase mMMTransactionDatabase;
	private TextView headerText;
	private EditText editSearch;
	private LinkedHashMap<String, ArrayList<String>> mBrokerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	private LinkedHashMap<String, ArrayList<String>> mFarmerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	private TextView mGoodsTradeDetailTV;
	private String mSelectedGoodsName;
	private String mSelectedFirmName;
	private String mPSSelectedItem;
	private TextView tvPruchaseOrAuction;
	ProgressDialog mProgressDialog;

	private Context mContext = null;
	private boolean isWindowOpened;

	private Sys mSys = mDriverManager.getBaseSysDevice();
	int speed = 460800;
	int count = 0;

	private void setPurchaseOrAuctionText() {
		// Any other selection, or none, leaves the badge as it was.
		if (mPSSelectedItem != null) {
			if (mPSSelectedItem.equalsIgnoreCase("Purchase w Grade")) {
				tvPruchaseOrAuction.setText("P");
				tvPruchaseOrAuction.setTextColor(Color.rgb(0, 0, 139));
				tvPruchaseOrAuction.setBackgroundColor(Color.rgb(153, 204, 255));
			} else if (mPSSelectedItem.equalsIgnoreCase("Auction w Grade")) {
				tvPruchaseOrAuction.setText("A");
				tvPruchaseOrAuction.setTextColor(Color.RED);
				tvPruchaseOrAuction.setBackgroundColor(Color.rgb(255, 204, 204));
			}
		}
	}

	private void updateHeader() {
		// This default is shown until trade type, firm and goods are all selected.
		String headerText = "Avg Rate: 0.0 Q: 0.0";
		if (mPSSelectedItem != null && mSelectedFirmName != null && mSelectedGoodsName != null) {
			GetAvgRateHeaderForWithGrade getAvgRateHeaderForWithGrade = new GetAvgRateHeaderForWithGrade(mContext, mPSSelectedItem, mSelectedFirmName, mSelectedGoodsName);
			headerText = getAvgRateHeaderForWithGrade.getAverageAndQuintalData();
		}
		this.headerText.setText(headerText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.marketmenu, menu);
		boolean visible = true;

		try {
			// History is hidden only when IsOwner is exactly "false". A null or any other value
			// leaves it visible, and any exception is ignored so the menu still shows.
			if (MarketManagerUtils.IsOwner != null) {
				if (MarketManagerUtils.IsOwner.equals("false")) {
					visible = false;
					menu.findItem(R.id.HistoryRecords).setVisible(visible);
				}
			}
		} catch (Exception ex) {
		}
		return true;
	}

	/**
	 * The return value is inverted: true means the firm or goods setting is missing, and an error
	 * dialog is shown. Callers go ahead only when it returns false.
	 */
	private boolean checkMarketSettings() {
		boolean isSelected = true;
		String goodsNameInOption = mGoodsTradeDetailTV.getText().toString();
		String firmName = mSelectedFirmName;
		// A goods label containing "null" is treated as unset, which covers text built from a null
		// goods name.
		if ((goodsNameInOption == null ||  goodsNameInOption.equals("")  || goodsNameInOption.contains("null")) ||
				(firmName == null ||  firmName.equals(""))) {
			isSelected = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(MarketManagerActivity.this);
			builder.setTitle(R.string.error_msg);
			builder.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// After the error is dismissed, the firm dialog opens so the missing
							// setting can be filled in right away.
							createFirmDialog();
						}
					});
			builder.show();

		} else {
			isSelected = false;
		}
		return isSelected;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {


		case R.id.MMRecords:
			Intent intent = new Intent(mContext,MMRecordsActivity.class);
			startActivity(intent);
			break;

		case R.id.HistoryRecords:
			Intent historyIntent = new Intent(mContext, HistoryRecordsActivity.class);
			startActivity(historyIntent);
			break;

		case R.id.importdata:
			// Clearing welcomeMsgShown before the import lets the welcome message appear again
			// afterwards.
			MarketManagerUtils.welcomeMsgShown = false;
			importData();
			break;

		case R.id.webView:
			Intent avgRateIntent = new Intent(mContext, AvgRate.class);
			startActivity(avgRateIntent);
			break;

		case R.id.marketsetting:
			createFirmDialog();
			break;

		case R.id.language:
			createSettingsDialog();
			break;

		case R.id.purchasesetting:
			if (!checkMarketSettings()) {
				createGoodsSettingDialog();
			}
			break;

		case R.id.result:
			if (!checkMarketSettings()) {
				createResultDialog();
			}
			break;

		case R.id.check:
			if (!checkMarketSettings()) {
				displayDataDialog();
			}
			break;
		case R.id.apmctime:
			createApmcTimeDialog();
			break;
		// Logout clears the login and welcome flags before finishAffinity closes every activity in
		// this task.
		case R.id.logout:
			MarketManagerUtils.isLoggedIn = false;
			MarketManagerUtils.welcomeMsgShown = false;
			finishAffinity();
			break;
		}
		// Returns true for every item, including ids not handled here.
		return true;
	}

    /**
     * Brings up the device SDK off the UI thread, and marks the printer as available only when
     * sdkInit returns 0. With change_baud_rate set, it may switch the device baud rate and restart
     * itself once.
     */
    private void initSdk(final boolean change_baud_rate) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] pVersion = new String[1];
                // A nonzero result from reading the firmware version is taken to mean the device
                // is off, so it is powered on first.
                int z = mSys.getFirmwareVer(pVersion);
                if (z != 0) {
                    int powerOnResult = mSys.sysPowerOn();
                    Log.i("MM", "sysPowerOn: " + powerOnResult);
                    try {
                        // give the device time to power up
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The UART speed is set before sdkInit so that the SDK talks to the device at this
                // rate.
                mSys.setUartSpeed(speed);

                final int result = mSys.sdkInit();
                // ++count runs only when change_baud_rate is true. The first pass makes count 1
                // and may switch the rate; any later pass makes count 2 or more, so the rate is
                // switched at most once per activity instance even though initSdk() passes true
                // again.
                if (change_baud_rate  && ++count < 2 && result == 0 && mSys.getCurSpeed() != 460800) {
                    Log.d("MM", "switch baud rate, cur speed = " + mSys.getCurSpeed());
                    // After the device rate changes it is powered off and the whole sequence runs
                    // again, including the power-on check and the UART speed.
                    mSys.setDeviceBaudRate();
                    mSys.sysPowerOff();
                    initSdk();
                    return;
                }

                // The availability flag is set on the UI thread. A nonzero result produces a
                // message but leaves PrinterAvailable untouched.
                MarketManagerActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("MM", "Cur speed: " + mSys.getCurSpeed());
                        String msg = result == 0 ? "success"
                                : obtainMsg(mContext, result);
                        if(msg.equals("success")) {
                            MarketManagerUtils.PrinterAvailable = true;
                        }
                    }
                });
            }
        }).start();
    }
    void initSdk(){
        initSdk(true);
    }
    /**
     * Turns an SDK result code into two lines of text, "Code" and "Msg". For example -1003 gives
     * "Code:\t-1003\nMsg:\t" followed by the SDK_TIMEOUT string. Any code not listed falls through
     * to SDK_UNKNOWN_ERROR.
     */
    public static String obtainMsg(Context context, int code) {
        String msg;
        switch (code) {
            case -1001:
                msg = appendMsg(context, code, R.string.SDK_ERROR);
                break;
            case -1002:
                msg = appendMsg(context, code, R.string.SDK_PARAMERR);
                break;
            case -1003:
                msg = appendMsg(context, code, R.string.SDK_TIMEOUT);
                break;
            case -1004:
                msg = appendMsg(context, code, R.string.SDK_RECV_DATA_ERROR);
                break;
            //MAG
            case -1100:
                msg = appendMsg(context, code, R.string.SDK_MAG_BASE_ERR);
                break;
            case -1101:
                msg = appendMsg(context, code, R.string.SDK_MAG_ERROR);
                break;
            case -1102:
                msg = appendMsg(context, code, R.string.SDK_MAG_PARAM_ERROR);
                break;
            case -1103:
                msg = appendMsg(context, code, R.string.SDK_MAG_NO_BRUSH);
                break;
            // ICC
            case -1200:
                msg = appendMsg(context, code, R.string.SDK_ICC_BASE_ERR);
                break;
            case -1201:
                msg = appendMsg(context, code, R.string.SDK_ICC_ERROR);
                break;
            case -1202:
                msg = appendMsg(context, code, R.string.SDK_ICC_PARAM_ERROR);
                break;
            case -1203:
                msg = appendMsg(context, code, R.string.SDK_ICC_NO_CARD);
                break;
            case -1204:
                msg = appendMsg(context, code, R.string.SDK_ICC_NO_RESP);
                break;
            case -1205:
                msg = appendMsg(context, code, R.string.SDK_ICC_COMM_ERR);
                break;
            case -1206:
                msg = appendMsg(context, code, R.string.SDK_ICC_RESP_ERR);
                break;
            case -1207:
                msg = appendMsg(context, code, R.string.SDK_ICC_NO_POWER_ON);
                break;
            // RF
            case -1300:
                msg = appendMsg(context, code, R.string.SDK_RF_BASE_ERR);
                break;
            case -1301:
                msg = appendMsg(context, code, R.string.SDK_RF_ERROR);
                break;
            case -1302:
                msg = appendMsg(context, code, R.string.SDK_RF_PARAM_ERROR);
                break;
            case -1303:
                msg = appendMsg(context, code, R.string.SDK_RF_ERR_NOCARD);
                break;
            case -1304:
                msg = appendMsg(context, code, R.string.SDK_RF_ERR_CARD_CONFLICT);
                break;
            case -1305:
                msg = appendMsg(context, code, R.string.SDK_RF_TIME_OUT);
                break;
            case -1306:
                msg = appendMsg(context, code, R.string.SDK_RF_PROTOCOL_ERROR);
                break;
            case -1307:
                msg = appendMsg(context, code, R.string.SDK_RF_TRANSMISSION_ERROR);
                break;
            // PRN
            case -1400:
                msg = appendMsg(context, code, R.string.SDK_PRN_BASE_ERR);
                break;
            case -1401:
                msg = appendMsg(context, code, R.string.SDK_PRN_ERROR);
                break;
            case -1402:
                msg = appendMsg(context, code, R.string.SDK_PRN_PARAM_ERROR);
                break;
            case -1403:
                msg = appendMsg(context, code, R.string.SDK_PRN_STATUS_PAPEROUT);
                break;
            case -1404:
                msg = appendMsg(context, code, R.string.SDK_PRN_STATUS_TOOHEAT);
                break;
            case -1405:
                msg = appendMsg(context, code, R.string.SDK_PRN_STATUS_FAULT);
                break;
            // pad
            case -1500:
                msg = appendMsg(context, code, R.string.SDK_PAD_BASE_ERR);
                break;
            case -1511:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_CANCEL);
                break;
            case -1510:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_NOPIN);
                break;
            case -1512:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_TIMEOUT);
                break;
            case -1513:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_NEED_WAIT);
                break;
            // -1513 through -1516 all share the SDK_PAD_ERR_NEED_WAIT text and differ only in the
            // code shown.
            case -1514:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_NEED_WAIT);
                break;
            case -1515:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_NEED_WAIT);
                break;
            case -1516:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_NEED_WAIT);
                break;
            case -1517:
                msg = appendMsg(context, code, R.string.SDK_PAD_ERR_EXCEPTION);
                break;
            default:
                msg = appendMsg(context, code, R.string.SDK_UNKNOWN_ERROR);
                break;
        }
        return msg;
    }
    public static String appendMsg(Context context, int code, int id) {
        String appendMsg = appendMsg(code, context.getString(id));
        return appendMsg;
    }

	public static String appendMsg(int code, String msg) {
		return appendMsg("Code", "" + code, "Msg", msg);
	}

	/**
	 * Reads its arguments as key/value pairs and writes "key:\tvalue", one pair per line, with no
	 * newline after the last pair. For example ("Code", "-1003", "Msg", "x") gives
	 * "Code:\t-1003\nMsg:\tx". If the count is odd, the last argument is added bare. No arguments
	 * give "".
	 */
	public static String appendMsg(String... msgs) {
		StringBuilder sbd = new StringBuilder();
		for (int i = 0; i < msgs.length; i += 2) {
			if (i == msgs.length - 2) {
				sbd.append(append(msgs[i], msgs[i + 1]));
			}
			else if(i == msgs.length - 1) {
				sbd.append(msgs[i]);
			}
			else {
				sbd.append(append(msgs[i], msgs[i + 1]));
				sbd.append("\n");
			}
		}
		return sbd.toString();
	}

	public static String append(String key, String value) {
		return key + ":\t" + value;
	}
    private void importData() {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Importing data...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        final DownloadTask downloadTask = new DownloadTask(MarketManagerActivity.this);
        downloadTask.execute("https://mm.example/api/Xml/Getxml?id=" + MarketManagerUtils.UserId);
        // Cancelling the progress dialog cancels the download task and allows it to be
        // interrupted.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });

    }


	private void downloadData() {

		DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		String fileUrl = Environment.getExternalStorageDirectory()+"/MM/config.xml";
		Uri uri = Uri.parse("https://mm.example/api/Xml/Getxml/USER_ID_PLACEHOLDER");
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setTitle("My File");
		request.setDescription("Downloading");
		// The notification stays after completion, but the file does not appear in the system
		// Downloads list.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(false);
		request.setDestinationUri(Uri.parse("file://" + fileUrl));
		downloadManager.enqueue(request);



	}


	/**
	 * Collects every MM_TABLE row not yet synced (Synced IS NULL) and posts them as
	 * "exportreports". Nothing is posted when there are none, and this activity is told the result
	 * through PostListener.
	 */
	private void exportData(boolean showProgressBar) {

		String date = "";
		String quality = "";
		String rate = "";
		String weight = "";
		String total = "";
		String grade = "";
		String type = "";
		String receipt = "";
		String goodsName = "";
		String time = "";
		String guid = "";
		String brokerage = "";
		String isConverted = "";
		String place = "";
		String mobileNo = "";
		String isFarmer = "";
		String firmMasterId = "";
		String brokerMasterId = "";
		String brokerName = "";
		String goodsId = "";
		String farmerId = "";
		String isBrokerForFarmer = "";
		String rateList = "";
		String looseWtList = "";
		String gradeList = "";
		String multipleEntryRecordId = "";

		mMMTransactionDatabase = MarketManagerUtils.getDB(mContext);

		String selectQuery = "select * from MM_TABLE where Synced IS NULL";

		Cursor cursor = mMMTransactionDatabase.rawQuery(selectQuery, null);

		List<ExportDataModel> mmRecordsList = new ArrayList<ExportDataModel>();

		if (cursor.moveToFirst()) {

			while ( !cursor.isAfterLast()) {

				ExportDataModel exportDataModel = new ExportDataModel();
				// Columns are read by position, so this mapping depends on the column order of
				// MM_TABLE. Columns 0, 12 and 23 are not exported.
				date = cursor.getString(2);
				quality = cursor.getString(3);
				rate = cursor.getString(4);
				weight = cursor.getString(5);
				total = cursor.getString(6);
				grade = cursor.getString(7);
				type = cursor.getString(8);
				receipt = cursor.getString(9);
				goodsName = cursor.getString(10);
				time = cursor.getString(11);

				guid = cursor.getString(13);
				brokerage = cursor.getString(14);
				isConverted = cursor.getString(15);
				place = cursor.getString(16);
				mobileNo = cursor.getString(17);
				isFarmer = cursor.getString(18);
				firmMasterId = cursor.getString(19);
				brokerName = cursor.getString(1);
				brokerMasterId = cursor.getString(20);
				goodsId = cursor.getString(21);
				farmerId = cursor.getString(22);
				isBrokerForFarmer = cursor.getString(24);
				rateList = cursor.getString(25);
				looseWtList = cursor.getString(26);
				gradeList = cursor.getString(27);
				multipleEntryRecordId = cursor.getString(28);

				// Each field is set only when the column is non-null, so null columns keep the
				// model's default value.
				if(rateList != null){
					exportDataModel.setRateList(rateList);
				}
				if(looseWtList != null){
					exportDataModel.setLooseWtList(looseWtList);
				}
				if(gradeList != null){
					exportDataModel.setGradeList(gradeList);
				}
				if(multipleEntryRecordId != null){
					exportDataModel.setMultipleEntryRecordId(multipleEntryRecordId);
				}
				if(firmMasterId != null){
					exportDataModel.setFirmId(firmMasterId);
				}
				if(brokerMasterId != null){
					exportDataModel.setBrokerId(brokerMasterId);
				}
				if(brokerName != null){
					exportDataModel.setNewBrokerName(brokerName);
				}
				if(date != null){
					Date dateObj = null;

					// Stored dates look like "EEE, MMM dd, yyyy" and are sent as "dd-MMM-yyyy".
					// Both patterns use the default locale's month and day names.
					SimpleDateFormat inputDf = new SimpleDateFormat("EEE, MMM dd, yyyy");
					try {
						dateObj = inputDf.parse(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					SimpleDateFormat outputDf = new SimpleDateFormat("dd-MMM-yyyy");
					String newDateString = outputDf.format(dateObj);
					exportDataModel.setDate(newDateString);
				}
				if(quality != null){
					exportDataModel.setQuality(quality);
				}
				if(rate != null){
					exportDataModel.setRate(rate);
				}
				if(weight != null){
					exportDataModel.setWeight(weight);
				}
				if(total != null){
					exportDataModel.setTotal(total);

					if(rate != null){
						// Amount is rate times total, rounded to two decimals. For example rate
						// "2500" and total "3.5" give "8750.00". Both columns must parse as
						// floats.
						float amount = Float.parseFloat(rate) * Float.parseFloat(total);
						String amount1 = String.format("%.2f", amount);
						exportDataModel.setAmount(amount1);
					}

				}
				if(grade != null){
					exportDataModel.setGrade(grade);
				}
				if(type != null){
					exportDataModel.setTransactionType(type);
				}
				if(receipt != null){
					exportDataModel.setReceipt(receipt);
				}
				if(goodsId != null){
					exportDataModel.setGoodId(goodsId);
				}
				if(goodsName != null){
					exportDataModel.setGoodsNameWeight(goodsName);
				}
				if(time != null){
					exportDataModel.setTime(time);
				}
				// The customer id comes from the shared MarketManagerUtils value, not from the
				// row, so every exported record carries the current one.
				if(MarketManagerUtils.customerId != null){
					exportDataModel.setCustomerId(MarketManagerUtils.customerId);
				}
				if(farmerId != null){
					exportDataModel.setFarmerId(farmerId);
				}
				if(guid != null){
					exportDataModel.setGUID(guid);
				}
				if(brokerage !=null) {
					exportDataModel.setBrokerage(brokerage);
				}
				if(isConverted !=null){
					exportDataModel.setIsConverted(isConverted);
				}
				if(place != null){
					exportDataModel.setPlace(place);
				}
				if(mobileNo != null){
					exportDataModel.setMobileNo(mobileNo);
				}
				if(isFarmer != null){
					exportDataModel.setIsFarmer(isFarmer);
				}
				if(isBrokerForFarmer != null){
					exportDataModel.setBrokerForFarmer(isBrokerForFarmer);
				}


				mmRecordsList.add(exportDataModel);

				cursor.moveToNext();

			}
		}

		if (mmRecordsList.size() > 0) {
			GSheetUtility.PostData postData = new GSheetUtility.PostData(
					getApplicationContext(),
					mmRecordsList, "exportreports",showProgressBar);
			postData.addListener(this);
			postData.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 101 is the Bluetooth enable request, and only the outcome is reported.
		if (requestCode == 101) {
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(mContext,
						"user pressed cancelled.",
						Toast.LENGTH_LONG).show();
			} else if (RESULT_OK == resultCode) {
				Toast.makeText(mContext,
						"bluetooth activated.",
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 102) {
			boolean isAppInstalled = MarketManagerUtils.isPackageExists("com.smarterdroid.wififiletransfer", getPackageManager());
			if (isAppInstalled) {
				startActivity(getPackageManager().getLaunchIntentForPackage("com.smarterdroid.wififiletransfer"));
			} else {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri
						.parse("market://details?id=com.smarterdroid.wififiletransfer"));
				// The store page is opened under the same code 102, so when it returns the install
				// check runs again and launches the app if it is now present.
				startActivityForResult(marketIntent, 102);
			}
		} else if (requestCode == 103 || requestCode == 104 || requestCode == 105 || requestCode == 106 || requestCode == 107) {
			// Codes 103 to 107 all come back from the add-name screens. The result URI holds one
			// or more names joined by ':', and each is added to the list for the selected firm.
			isWindowOpened = false;
			if (MarketManagerUtils.ManualBrokerEntrySettings) {
				Bundle brokerBundle = new Bundle();
				String searchedText = editSearch.getText().toString();
				brokerBundle.putString("searchedText", searchedText);
				if (brokerViewSelected) {
					if (data != null && data.getData() != null) {
						String brokerName = data.getData().toString();
						String[] brokersList = brokerName.split(":");
						List<String> temp = Arrays.asList(brokersList);
						for (String newValue : brokersList) {
							if (mBrokerNameListMap != null && mBrokerNameListMap.get(mSelectedFirmName) != null && ! mBrokerNameListMap.get(mSelectedFirmName).contains(brokerName)) {
								mBrokerNameListMap.get(mSelectedFirmName).add(newValue);
							}
						}
						refreshBrokerList();
					}
				} else {
					if (data != null && data.getData() != null) {
						String farmerName = data.getData().toString();
						String[] farmerList = farmerName.split(":");
						List<String> temp = Arrays.asList(farmerList);
						for (String newValue : farmerList) {
							if (mFarmerNameListMap != null && mFarmerNameListMap.get(mSelectedFirmName) != null && ! mFarmerNameListMap.get(mSelectedFirmName).contains(farmerName)) {
								mFarmerNameListMap.get(mSelectedFirmName).add(newValue);
							}
						}
						refreshFarmerList();
						super.onActivityResult(requestCode, resultCode, data);
						// After a farmer is added, the broker purchase screen opens with the
						// current search text in "searchedText".
						openBrokerPurchaseScreen(brokerBundle);
					}
				}
			}
		} else if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// Code 0 is the speech-input result. The first recognised phrase, upper-cased,
				// replaces the search text, and an empty string is used when no results come back.
				ArrayList<String> speechText = data.getStringArrayListExtra("android.speech.extra.RESULTS");
				String searchText = "";
				if(speechText != null){
					searchText = speechText.get(0);
				}

				editSearch.setText(searchText.toUpperCase());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Back sends the whole task to the background rather than finishing, so this activity and
		// its state stay alive.
		moveTaskToBack(true);
	}
}
