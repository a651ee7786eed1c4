package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class MarketManagerActivity extends Activity implements 
		View.OnClickListener, PostListener, DeleteRecordListener{

	private String mTotalReceitCounter;
	private ListView mBrokerNameListView, mFarmerNameListView;  

	/**
	 * Static, so the count is shared by every instance of this screen for as long as the process
	 * lives; getNewBundleValue persists each increase.
	 */
	private static int mCurrentReceiptCounter=0;

	private String mPSSelectedItem, mSelectedGoodsName, 
			mSelectedBrokerName, mSelectedFarmerName, mAPMCName,
			mSelectedFirmName, mDDSelectedItem, mAPMCTime;

	private int mSelectedGoodsId;
	private Context mContext = null;

	private TextView mSelectedAPMCTitleTV;
	private Bundle mSelectedBrokerBundle, mPSSelectionBundle, mFirmSelectioBundle;
	private Bundle mAPMCSelectionBundle, mTransactionSelectionBundle;
	private Bundle mReceiptCounterBundle;
	private Bundle mSelectedGoodsBundle, mSelectedGoodsWeightBundle;
	private Bundle mSelectedGoodsBundleValue;
	private Bundle mDDChildSelectionBundle;
	private Bundle mEditMode;
	private String mDDSelectedChildTransaction;
	private static CharSequence [] mDDChildTransactionArray;

	private boolean brokerViewSelected = false;
	private List<String> mBrokerNameList;
	private List<String> mFarmerNameList;
	/**
	 * Keyed by firm name; each list is indexed by mSelectedGoodsId, and the weight map below must
	 * hold a list of the same order for every firm so one index reads a goods value and its
	 * weight.
	 */
	private LinkedHashMap<String, ArrayList<String>> mGoodsNameListMap = 
		new LinkedHashMap<String, ArrayList<String>>();

	private LinkedHashMap<String, ArrayList<String>> mGoodsNameWeightListMap =
		new LinkedHashMap<String, ArrayList<String>>();

	/**
	 * Shows the Yesterday's / Today's choice for the selected firm and goods
	 * and opens the matching transaction display.
	 */
	protected void selectChildDisplaySelection() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
		// Passing -1 leaves no item checked, so whichever entry is tapped always reaches onClick.
		builder.setSingleChoiceItems(mDDChildTransactionArray, -1, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDDSelectedChildTransaction = mDDChildTransactionArray[which].toString();
				// Runs for every choice but acts only on "Today's", so the branch below handles
				// just "Yesterday's".
				displayTodaysFirmTransactions();
				if(mDDSelectedChildTransaction.equalsIgnoreCase("Yesterday's")) {
					int goodsId = mSelectedGoodsId;
					String goodsValue = mGoodsNameListMap.get(mSelectedFirmName).get(goodsId).toString();
					String goodsWeight = mGoodsNameWeightListMap.get(mSelectedFirmName).get(goodsId).toString();
					if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						// With manual weight entry the value comes from the distinct goods array
						// at the same index and the weight from the stored preference; the
						// per-firm lookups above still run first, so goodsId must be valid in both
						// firm lists.
						int size = mGoodsNameListMap.get(mSelectedFirmName).size();
						goodsValue = getDistinctGoodsArray(size).get(goodsId);
						goodsWeight = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
					}
					// Fresh bundles so no key put for an earlier selection is sent again with this
					// launch.
					getNewBundle();
					mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
					mTransactionSelectionBundle.putString("fromMMTransactionSelection", mDDSelectedItem);
					mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
					mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
					mReceiptCounterBundle.putInt("fromMMReceiptCounter", mCurrentReceiptCounter);
					mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);
					mSelectedGoodsWeightBundle.putString("fromMMGoodsWeight", goodsWeight);
					mSelectedGoodsBundleValue.putString("fromMMGoodsNameValue", goodsValue);
					Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
					intent.putExtras(mDDChildSelectionBundle);
					intent.putExtras(mTransactionSelectionBundle);
					intent.putExtras(mPSSelectionBundle);
					intent.putExtras(mFirmSelectioBundle);
					intent.putExtras(mReceiptCounterBundle);
					intent.putExtras(mSelectedGoodsBundle);
					intent.putExtras(mSelectedGoodsWeightBundle);
					intent.putExtras(mSelectedGoodsBundleValue);
					MarketManagerUtils.setTransactionIntent(intent);
					startActivity(intent);
				}
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		// Only touches outside are ignored; the back key can still dismiss the dialog.
		dialog.setCanceledOnTouchOutside(false);
	}

	private void displayTodaysFirmTransactions() {
		if(mDDSelectedChildTransaction.equalsIgnoreCase("Today's")) {
			getNewBundle();
			int goodsId = mSelectedGoodsId;
			// With no goods list for the selected firm, "Today's" opens nothing.
			if(mGoodsNameListMap.get(mSelectedFirmName) != null) {
				String goodsValue = mGoodsNameListMap.get(mSelectedFirmName).get(goodsId).toString();
				String goodsWeight = mGoodsNameWeightListMap.get(mSelectedFirmName).get(goodsId).toString();
				if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
					goodsValue = getDistinctGoodsArray(mGoodsNameListMap.get(mSelectedFirmName).size())
							.get(goodsId);
					goodsWeight = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
				}
				mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
				mTransactionSelectionBundle.putString("fromMMTransactionSelection", mDDSelectedItem);
				mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
				mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
				mReceiptCounterBundle.putInt("fromMMReceiptCounter", mCurrentReceiptCounter);
				mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);
				mSelectedGoodsWeightBundle.putString("fromMMGoodsWeight", goodsWeight);
				mSelectedGoodsBundleValue.putString("fromMMGoodsNameValue", goodsValue);
				// Only this launch carries mEditMode, always false here.
				mEditMode.putBoolean("mEditMode", false);
				Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
				intent.putExtras(mDDChildSelectionBundle);
				intent.putExtras(mTransactionSelectionBundle);
				intent.putExtras(mPSSelectionBundle);
				intent.putExtras(mFirmSelectioBundle);
				intent.putExtras(mReceiptCounterBundle);
				intent.putExtras(mSelectedGoodsBundle);
				intent.putExtras(mSelectedGoodsWeightBundle);
				intent.putExtras(mSelectedGoodsBundleValue);
				intent.putExtras(mEditMode);
				MarketManagerUtils.setTransactionIntent(intent);
				startActivity(intent);
			}
		}
	}

	protected void selectChildBrokerDisplaySelection() {
		// Both lists lead to the same dialog; which name is sent is decided later by
		// brokerViewSelected, not by the list that was tapped.
		mBrokerNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedBrokerName = mBrokerNameList.get(position);
				displayData();
			}
		});
		mFarmerNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedFarmerName = mFarmerNameList.get(position);
				displayData();
			}
		});
	}

	/**
	 * Shows the Yesterday's / Today's choice for the selected broker or farmer,
	 * opens the transaction display and closes this screen.
	 */
	protected void displayData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
		builder.setSingleChoiceItems(mDDChildTransactionArray, -1, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDDSelectedChildTransaction = mDDChildTransactionArray[which].toString();
				int goodsId = mSelectedGoodsId;
				if(mDDSelectedChildTransaction.equalsIgnoreCase("Today's")) {
					getNewBundle();
					if(mGoodsNameListMap.get(mSelectedFirmName) != null) {
						String goodsValue = mGoodsNameListMap.get(mSelectedFirmName).get(goodsId).toString();
						String goodsWeight = mGoodsNameWeightListMap.get(mSelectedFirmName).get(goodsId).toString();
						if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
							int size = mGoodsNameListMap.get(mSelectedFirmName).size();
							goodsValue = getDistinctGoodsArray(size).get(goodsId);
							goodsWeight = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
						}
						mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
						mTransactionSelectionBundle.putString("fromMMTransactionSelection", mDDSelectedItem);
						mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
						mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
						mReceiptCounterBundle.putInt("fromMMReceiptCounter", mCurrentReceiptCounter);
						// Broker and farmer names go under the same "fromMMBroker" key.
						mSelectedBrokerBundle.putString("fromMMBroker", 
								brokerViewSelected ? mSelectedBrokerName : mSelectedFarmerName);
						mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);
						mSelectedGoodsWeightBundle.putString("fromMMGoodsWeight", goodsWeight);
						mSelectedGoodsBundleValue.putString("fromMMGoodsNameValue", goodsValue);
						Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
						MarketManagerUtils.setTransactionIntent(intent);
						intent.putExtras(mDDChildSelectionBundle);
						intent.putExtras(mSelectedBrokerBundle);
						intent.putExtras(mTransactionSelectionBundle);
						intent.putExtras(mPSSelectionBundle);
						intent.putExtras(mFirmSelectioBundle);
						intent.putExtras(mReceiptCounterBundle);
						intent.putExtras(mSelectedGoodsBundle);
						intent.putExtras(mSelectedGoodsWeightBundle);
						intent.putExtras(mSelectedGoodsBundleValue);
						startActivity(intent);
						// With the listener cleared, further taps on the broker list do nothing
						// while this screen finishes.
						mBrokerNameListView.setOnItemClickListener(null);
						onClickListnerItem();
						// Unlike the firm path, this screen closes once the display is started.
						finish();
					}
				}
				if(mDDSelectedChildTransaction.equalsIgnoreCase("Yesterday's")) {
					String goodsValue = mGoodsNameListMap.get(mSelectedFirmName).get(goodsId).toString();
					String goodsWeight = mGoodsNameWeightListMap.get(mSelectedFirmName).get(goodsId).toString();
					if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						int size = mGoodsNameListMap.get(mSelectedFirmName).size();
						goodsValue = getDistinctGoodsArray(size).get(goodsId);
						goodsWeight = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
					}
					getNewBundle();
					mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
					mSelectedBrokerBundle.putString("fromMMBroker", 
							brokerViewSelected ? mSelectedBrokerName : mSelectedFarmerName);
					mTransactionSelectionBundle.putString("fromMMTransactionSelection", mDDSelectedItem);
					mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
					mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
					mReceiptCounterBundle.putInt("fromMMReceiptCounter", mCurrentReceiptCounter);
					mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);
					mSelectedGoodsWeightBundle.putString("fromMMGoodsWeight", goodsWeight);
					mSelectedGoodsBundleValue.putString("fromMMGoodsNameValue", goodsValue);
					Intent intent = new Intent(mContext, DisplayDataCheckOption.class);
					intent.putExtras(mDDChildSelectionBundle);
					intent.putExtras(mSelectedBrokerBundle);
					intent.putExtras(mTransactionSelectionBundle);
					intent.putExtras(mPSSelectionBundle);
					intent.putExtras(mFirmSelectioBundle);
					intent.putExtras(mReceiptCounterBundle);
					intent.putExtras(mSelectedGoodsBundle);
					intent.putExtras(mSelectedGoodsWeightBundle);
					intent.putExtras(mSelectedGoodsBundleValue);
					MarketManagerUtils.setTransactionIntent(intent);
					startActivity(intent);
					mBrokerNameListView.setOnItemClickListener(null);
					onClickListnerItem();
					finish();
				}
				// Any choice closes the dialog, including one that launched nothing.
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	protected void getWithoutBrokerGradeValue() {
		getNewBundleValue();
		Intent intent;
		// Matched ignoring case; every other purchase setting opens WithoutBrokerWithGrade.
		if(mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w/o Grade")) {
			intent = new Intent(mContext, WithoutBrokerWithoutGrade.class);
		} else {
			intent = new Intent(mContext, WithoutBrokerWithGrade.class);
		}
		intent.putExtras(mFirmSelectioBundle);
		intent.putExtras(mPSSelectionBundle);
		intent.putExtras(mSelectedGoodsBundle);
		intent.putExtras(mSelectedGoodsWeightBundle);
		intent.putExtras(mSelectedGoodsBundleValue);
		startActivity(intent);
	}

	/**
	 * Replaces all bundles, including the APMC and edit-mode ones that getNewBundleValue leaves in
	 * place.
	 */
	protected void getNewBundle() {
		mDDChildSelectionBundle = new Bundle();
		mPSSelectionBundle = new Bundle();
		mFirmSelectioBundle = new Bundle();
		mAPMCSelectionBundle = new Bundle();
		mTransactionSelectionBundle = new Bundle();
		mReceiptCounterBundle = new Bundle();
		mSelectedBrokerBundle = new Bundle();
		mSelectedGoodsBundle = new Bundle();
		mSelectedGoodsBundleValue = new Bundle();
		mSelectedGoodsWeightBundle = new Bundle();
		mEditMode = new Bundle();
	}

	/**
	 * Refreshes the bundles for a new receipt and stores the increased
	 * receipt counter.
	 */
	protected void getNewBundleValue() {
		mPSSelectionBundle = new Bundle();
		mFirmSelectioBundle = new Bundle();
		mSelectedBrokerBundle = new Bundle();
		mSelectedGoodsBundle = new Bundle();
		mSelectedGoodsWeightBundle = new Bundle();
		mSelectedGoodsBundleValue = new Bundle();
		// The title shows mTotalReceitCounter as it stands; the increase below does not change it.
		mSelectedAPMCTitleTV.setText("APMC - " + mAPMCName + " (R:" + mTotalReceitCounter + ")");
		// Increased and saved before the goods lookup, so each call counts one receipt even when
		// the firm has no goods list; a counter of 4 becomes 5 and "5" is stored.
		mCurrentReceiptCounter++;
		MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", 
				MarketManagerUtils.StatusType.COUNTER, "" + mCurrentReceiptCounter);
		int goodsId = mSelectedGoodsId;
		// With no list for the firm the bundles stay empty, and the caller still attaches them.
		if(mGoodsNameListMap.get(mSelectedFirmName) != null) {
			String goodsValue = mGoodsNameListMap.get(mSelectedFirmName).get(goodsId).toString();
			String goodsWeight = mGoodsNameWeightListMap.get(mSelectedFirmName).get(goodsId).toString();
			if(MarketManagerUtils.ManualGoodsWeightEntrySettings) {
				goodsValue = getDistinctGoodsArray(mGoodsNameListMap.get(mSelectedFirmName).size())
						.get(goodsId);
				goodsWeight = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
			}
			mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
			mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
			mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);
			mSelectedGoodsWeightBundle.putString("fromMMGoodsWeight", goodsWeight);
			mSelectedBrokerBundle.putString("fromMMBroker", 
					brokerViewSelected ? mSelectedBrokerName : mSelectedFarmerName);
			mSelectedGoodsBundleValue.putString("fromMMGoodsNameValue", goodsValue);
		}
	}

	private void createApmcTimeDialog() {
		// Message is the current APMC date, a blank line, then mAPMCTime.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("View APMC Time");
		builder.setMessage(MarketManagerUtils.getAPMCCurrentDate()
				+" \n\n" 
				+ mAPMCTime);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();					
			}
		});
		builder.show();
	}

	private boolean checkLogout() {
		boolean isLoggedIn = MarketManagerUtils.getLoginPreference(mContext);

		// Redirects only when both the stored preference and the static flag say logged out;
		// setting the flag afterwards stops the next check from redirecting again.
		if (!isLoggedIn &&  !MarketManagerUtils.isLoggedIn) {
			Intent intent = new Intent(this, SplashScreen.class);
			startActivity(intent);
			finish();
			MarketManagerUtils.isLoggedIn = true;
			// True means this screen is finishing, so the caller should do nothing more with it.
			return true;
		}
		return false;
	}

	/**
	 * Date five days back, formatted like "Mon, Jan 01, 2024".
	 */
	private String getPrevioustoPreviousDate() {
		Calendar calendar = Calendar.getInstance();
		// Uses the default locale, so day and month names follow the device language.
		SimpleDateFormat format = new SimpleDateFormat("EEE, MMM dd, yyyy");
		// Adding to DAY_OF_MONTH rolls over month and year, so the 3rd minus 5 days lands near the
		// end of the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, -5);
		return format.format(calendar.getTime());
	}

}
