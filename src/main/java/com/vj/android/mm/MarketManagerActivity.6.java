package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lists the brokers and farmers of the selected firm and goods, and opens the single-choice
 * dialogs for firm, purchase setting and data display. The selection lives in fields and is also
 * saved to "MarketManagerPrefsFile" through MarketManagerUtils.saveStatus.
 */
public class MarketManagerActivity extends Activity implements View.OnClickListener, PostListener, DeleteRecordListener {

    private TextView mSelectedAPMCTitleTV;

    private String mAPMCName;

    private SQLiteDatabase mMMTransactionDatabase;

    private List<String> mBrokerNameList;

    private List<String> mFarmerNameList;
    private ListView mFarmerNameListView;
    private EditText editSearch; // search EditText
    List<String> filteredFarmerList;
    private ArrayAdapter<String> mBrokerNameListAdapter;
    private ArrayAdapter<String> mFarmerNameListAdapter;

    private String mSelectedFirmName;
    private int mGradePosition;
    private String mDDSelectedItem;
    private String mDDSelectedChildTransaction;
    private String mPSSelectedItem;

    private Bundle mDDChildSelectionBundle;
    private Bundle mFirmSelectioBundle;
    private Bundle mTransactionSelectionBundle;
    private Bundle mPSSelectionBundle;
    private Bundle mReceiptCounterBundle;
    private Bundle mAPMCSelectionBundle;

    private Bundle mSelectedGoodsBundle;
    private Bundle mSelectedGoodsBundleValue;
    private Bundle mSelectedGoodsWeightBundle;

    /**
     * Static, so the value is shared by every instance and kept while the process lives. It is
     * reloaded from the database whenever the purchase setting changes.
     */
    private static int mCurrentReceiptCounter = 0;

    /**
     * Dialog clicks index these arrays with `which`, so an array must not change while its dialog
     * is open.
     */
    private static CharSequence[] mFirmNameArray;
    private static CharSequence[] mDDTransactionArray;
    private static CharSequence[] mDDChildTransactionArray;
    private static CharSequence[] mPurchaseSettingArray;

    private int mSelectedGoodsId;
    private String mSelectedGoodsName;
    private String mTotalReceitCounter;
    private TextView mGoodsTradeDetailTV;

    /**
     * Each map is keyed by firm name. The goods name and goods weight lists of a firm are both
     * read at index mSelectedGoodsId, so the two lists must line up one-to-one.
     */
    private LinkedHashMap<String, ArrayList<String>> mBrokerNameListMap = new LinkedHashMap<>();
    private LinkedHashMap<String, ArrayList<String>> mFarmerNameListMap = new LinkedHashMap<>();
    private LinkedHashMap<String, ArrayList<String>> mGoodsNameListMap = new LinkedHashMap<>();
    private LinkedHashMap<String, ArrayList<String>> mGoodsNameWeightListMap = new LinkedHashMap<>();

    // Reloads the farmer list, resets the selection and clears the search text
    private void refreshFarmerList() {
        // The list and selection are reset only when farmer data is loaded. The search text is
        // cleared in every case.
        if (mFarmerNameListMap != null && mFarmerNameListMap.size() > 0) {
            // A new empty filtered list drops the result of any earlier search.
            filteredFarmerList = new ArrayList<String>();
            updateFarmerList();
            updateHeader();
            MarketManagerUtils.selectedFarmerIndex = 0;
            mFarmerNameListView.clearFocus();
            // requestFocusFromTouch lets the list take focus in touch mode, so setSelection can
            // move to row 0.
            mFarmerNameListView.requestFocusFromTouch();
            mFarmerNameListView.setSelection(MarketManagerUtils.selectedFarmerIndex);
        }

        String farmerTextItem = editSearch.getText().toString();
        // setText runs only when the text is not already empty, so text listeners are not fired
        // for no change.
        if (!farmerTextItem.equals("")) editSearch.setText("");
    }

    /**
     * With more than one firm a chooser is shown. With exactly one firm it is taken without
     * asking. With none, nothing happens and the goods dialog never opens.
     */
    private void createFirmDialog() {
        if (mFirmNameArray.length > 1) {
            // Creating and Building the Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
            builder.setTitle("Firms");
            // -1 means no row is pre-checked.
            builder.setSingleChoiceItems(mFirmNameArray, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSelectedFirmName = mFirmNameArray[which].toString();
                    dialog.cancel();
                    createGoodsDialog();
                }
            });

            AlertDialog loginDialog = builder.create();
            loginDialog.show();
            // Touching outside does not dismiss the dialog, so the user must pick a row or press
            // back.
            loginDialog.setCanceledOnTouchOutside(false);
        } else if (mFirmNameArray.length == 1) {
            mSelectedFirmName = mFirmNameArray[0].toString();
            createGoodsDialog();
        }
    }

    /**
     * Does nothing unless mBrokerNameList already holds names. The adapter is cleared only when a
     * firm is chosen and the map is loaded.
     */
    private void updateBrokerList() {
        if (mBrokerNameList != null && mBrokerNameList.size() > 0) {
            if (mSelectedFirmName != null) {
                if (mBrokerNameListMap.size() > 0) {
                    mBrokerNameListAdapter.clear();
                    mBrokerNameListAdapter.notifyDataSetChanged();
                }

            }

            String goodsFirmLabel = getMarketSettingsLabel(mSelectedFirmName, mSelectedGoodsName);
            mGoodsTradeDetailTV.setText(goodsFirmLabel);

            int id = 1;
            String list;

            Log.v("MM", "Firm Name : " + mSelectedFirmName);
            // The firm choice is saved every time the list is rebuilt.
            MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.FIRM, mSelectedFirmName);

            if (mBrokerNameListMap.size() > 0) {
                // The firm's list is sorted in place, so the list stored in the map is reordered
                // too.
                mBrokerNameList = mBrokerNameListMap.get(mSelectedFirmName);
                Collections.sort(mBrokerNameList);
                for (int index = 0; index < mBrokerNameList.size(); index++) {
                    // Rows are numbered after sorting, with two spaces after the dot. For example,
                    // ["Beta", "Alpha"] becomes "1.  Alpha" and "2.  Beta".
                    list = id + ".  " + mBrokerNameList.get(index);
                    mBrokerNameListAdapter.add(list);
                    id++;
                }
                mBrokerNameListAdapter.notifyDataSetChanged();
            }

            /** update Counters on the UI */
            mTotalReceitCounter = MarketManagerUtils.totalReceiptCounter(mPSSelectedItem, "MM_TABLE", mMMTransactionDatabase, mSelectedFirmName, mSelectedGoodsName);
            // The title reads, for example, "APMC - X (R:12)", where 12 is the total receipt count
            // for this setting, firm and goods.
            mSelectedAPMCTitleTV.setText("APMC - " + mAPMCName + " (R:" + mTotalReceitCounter + ")");
        }
    }

    /**
     * Same flow as updateBrokerList. A firm with no farmer entry leaves the adapter cleared and
     * empty.
     */
    private void updateFarmerList() {
        if (mFarmerNameList != null && mFarmerNameList.size() > 0) {
            if (mSelectedFirmName != null) {
                if (mFarmerNameListMap.size() > 0) {
                    mFarmerNameListAdapter.clear();
                    mFarmerNameListAdapter.notifyDataSetChanged();
                }

            }

            String marketSettingsLabel = getMarketSettingsLabel(mSelectedFirmName, mSelectedGoodsName);
            mGoodsTradeDetailTV.setText(marketSettingsLabel);

            int id = 1;
            String list;

            Log.v("MM", "Firm Name : " + mSelectedFirmName);
            MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.FIRM, mSelectedFirmName);

            if (mFarmerNameListMap.size() > 0) {
                mFarmerNameList = mFarmerNameListMap.get(mSelectedFirmName);
                if (mFarmerNameList != null) {
                    Collections.sort(mFarmerNameList);
                    for (int index = 0; index < mFarmerNameList.size(); index++) {
                        list = id + ".  " + mFarmerNameList.get(index);
                        mFarmerNameListAdapter.add(list);
                        id++;
                    }
                    mFarmerNameListAdapter.notifyDataSetChanged();
                }
            }

            /** update Counters on the UI */
            mTotalReceitCounter = MarketManagerUtils.totalReceiptCounter(mPSSelectedItem, "MM_TABLE", mMMTransactionDatabase, mSelectedFirmName, mSelectedGoodsName);
            mSelectedAPMCTitleTV.setText("APMC - " + mAPMCName + " (R:" + mTotalReceitCounter + ")");
        }
    }

    /**
     * Returns "" when firmName is null, otherwise "firm -> goods". For example, ("F1", "Wheat")
     * gives "F1 -> Wheat" and ("F1", null) gives "F1 -> ".
     */
    private String getMarketSettingsLabel(String firmName, String goodsName) {
        String settingsLabel = "";
        if (firmName != null) {
            if (firmName != null) settingsLabel += firmName;
            else settingsLabel += "";

            settingsLabel += " -> ";
            if (goodsName != null) settingsLabel += goodsName;
            else settingsLabel += "";
        }
        return settingsLabel;
    }

    /**
     * create a single-choice Dialog for the purchase settings
     */
    private void createGoodsSettingDialog() {
        int goodsLength = mPurchaseSettingArray.length;
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
        builder.setTitle("Purchase Settings");
        builder.setSingleChoiceItems(mPurchaseSettingArray, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                MarketManagerUtils.welcomeMsgShown = false;
                if(mPSSelectedItem.equalsIgnoreCase("Auction w Grade")) {}
                else if(mPSSelectedItem.equalsIgnoreCase("Purchase w Grade")) {}

                for (int i = 0; i < goodsLength; i++) {
                    mPSSelectedItem = mPurchaseSettingArray[which].toString();
                }

                // Mode 0 is MODE_PRIVATE. commit() writes synchronously, so the setting is stored
                // before the code below reads it back.
                SharedPreferences dbDetails = MarketManagerActivity.this.getSharedPreferences("MarketManagerPrefsFile", 0);
                SharedPreferences.Editor dbDetailsEditor = dbDetails.edit();
                dbDetailsEditor.putString("mPSSelectedItem", mPSSelectedItem);
                dbDetailsEditor.commit();

                setFirmBackground();

                if (mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w/o Grade")) {
                    MarketManagerUtils.welcomeMsgShown = false;
                    getWithoutBrokerGradeValue();
                } else if (mPSSelectedItem.equalsIgnoreCase("Auction w/o Broker w Grade")) {
                    MarketManagerUtils.welcomeMsgShown = false;
                    getWithoutBrokerGradeValue();
                }

                /** Stop the dialog */
                dialog.cancel();
                String receiptValue;
                // The chosen position is saved as a string and used below to pre-check the same
                // row. Reordering mPurchaseSettingArray would make a saved position point at a
                // different setting.
                mGradePosition = which;
                MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.PURCHASE_SELECTED, mPSSelectedItem);
                MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.PURCHASE_SETTING, mGradePosition + "");
                // The counters are read only after mPSSelectedItem and the saved status are
                // updated, because both queries filter on the new setting.
                receiptValue = MarketManagerUtils.CurrentreceiptCounterValue(mPSSelectedItem, "MM_TABLE", mMMTransactionDatabase, mSelectedFirmName, mSelectedGoodsName);

                mTotalReceitCounter = MarketManagerUtils.totalReceiptCounter(mPSSelectedItem, "MM_TABLE", mMMTransactionDatabase, mSelectedFirmName, mSelectedGoodsName);
                mSelectedAPMCTitleTV.setText("APMC - " + mAPMCName + " (R:" + mTotalReceitCounter + ")");

                // receiptValue must be a decimal integer string, or parseInt throws
                // NumberFormatException.
                mCurrentReceiptCounter = Integer.parseInt(receiptValue.toString());
                MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.COUNTER, mCurrentReceiptCounter + "");
                updateHeader();
                setPurchaseOrAuctionText();
            }
        });
        AlertDialog purChaseSettingDialog = builder.create();
        purChaseSettingDialog.show();
        purChaseSettingDialog.setCanceledOnTouchOutside(false);

        ListView lv = purChaseSettingDialog.getListView();
        // The current setting is checked after show(), once the dialog's list exists.
        lv.setItemChecked(mGradePosition, true);
    }

    private void setFirmBackground() {
        if (mPSSelectedItem != null && mGoodsTradeDetailTV != null) {
            // Exact, case-sensitive matches. Any other setting keeps the current background.
            if (mPSSelectedItem.toString().equals("Purchase w Grade")) {
                mGoodsTradeDetailTV.setBackground(getResources().getDrawable(R.drawable.darkgreenheader));
            } else if (mPSSelectedItem.toString().equals("Auction w Grade")) {
                mGoodsTradeDetailTV.setBackground(getResources().getDrawable(R.drawable.darkgrayheader));
            } else if (mPSSelectedItem.toString().equals("Auction w/o Grade")) {
                mGoodsTradeDetailTV.setBackground(getResources().getDrawable(R.drawable.brownheader));
            } else if (mPSSelectedItem.toString().equals("Purchase w/o Grade")) {
                mGoodsTradeDetailTV.setBackground(getResources().getDrawable(R.drawable.pinkheader));
            }
        }
    }

    /**
     * Only the two "w Grade" settings have a selected-state background.
     */
    private void setSelectedFirmBackground() {
        if (mPSSelectedItem != null && mGoodsTradeDetailTV != null) {
            if (mPSSelectedItem.toString().equals("Purchase w Grade")) {
                mGoodsTradeDetailTV.setBackground(getResources().getDrawable(R.drawable.darkgreenheaderselection));
            } else if (mPSSelectedItem.toString().equals("Auction w Grade")) {
                mGoodsTradeDetailTV.setBackground(getResources().getDrawable(R.drawable.darkgrayheaderselection));
            }
        }
    }

    // Lets the user pick today's or yesterday's result
    private void createResultDialog() {
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
        // "Today's" opens ResultDisplay without the receipt counter. "Yesterday's" sends the same
        // extras plus "fromMMReceiptCounter".
        builder.setSingleChoiceItems(mDDChildTransactionArray, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDDSelectedChildTransaction = mDDChildTransactionArray[which].toString();

                if (mDDSelectedChildTransaction.equalsIgnoreCase("Today's")) {
                    displayTodaysResult();
                }

                if (mDDSelectedChildTransaction.equalsIgnoreCase("Yesterday's")) {
                    getNewBundle();
                    mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
                    mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
                    mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
                    mAPMCSelectionBundle.putString("apmcType", mAPMCName);
                    mReceiptCounterBundle.putInt("fromMMReceiptCounter", mCurrentReceiptCounter);

                    mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);

                    int id = mSelectedGoodsId;
                    // The weight is taken from the firm's weight list at the selected goods index.
                    String goodsWeightValue = mGoodsNameWeightListMap.get(mSelectedFirmName).get(id).toString();
                    mSelectedGoodsWeightBundle.putString("goodsWeight", goodsWeightValue);

                    Intent resultDisplayIntent = new Intent(mContext, ResultDisplay.class);
                    // putExtras merges every bundle into one extras set. A repeated key would be
                    // overwritten by the later bundle.
                    resultDisplayIntent.putExtras(mDDChildSelectionBundle);
                    resultDisplayIntent.putExtras(mFirmSelectioBundle);
                    resultDisplayIntent.putExtras(mPSSelectionBundle);
                    resultDisplayIntent.putExtras(mAPMCSelectionBundle);
                    resultDisplayIntent.putExtras(mReceiptCounterBundle);
                    resultDisplayIntent.putExtras(mSelectedGoodsBundle);
                    resultDisplayIntent.putExtras(mSelectedGoodsWeightBundle);

                    startActivity(resultDisplayIntent);
                    // This activity finishes after launching the result screen, so back does not
                    // return to it.
                    finish();
                }

                dialog.cancel();
            }
        });

        AlertDialog loginDialog = builder.create();
        loginDialog.show();
        loginDialog.setCanceledOnTouchOutside(false);
    }

    /** Used for displaying the today's result */
    private void displayTodaysResult() {
        getNewBundle();

        mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
        mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
        mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
        mAPMCSelectionBundle.putString("apmcType", mAPMCName);
        mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);

        int id = mSelectedGoodsId;
        String goodsWeightValue = mGoodsNameWeightListMap.get(mSelectedFirmName).get(id).toString();
        mSelectedGoodsWeightBundle.putString("goodsWeight", goodsWeightValue);

        Intent resultDisplayIntent = new Intent(mContext, ResultDisplay.class);
        resultDisplayIntent.putExtras(mDDChildSelectionBundle);
        resultDisplayIntent.putExtras(mFirmSelectioBundle);
        resultDisplayIntent.putExtras(mPSSelectionBundle);
        resultDisplayIntent.putExtras(mAPMCSelectionBundle);
        resultDisplayIntent.putExtras(mSelectedGoodsBundle);
        resultDisplayIntent.putExtras(mSelectedGoodsWeightBundle);

        startActivity(resultDisplayIntent);
        finish();
    }

    /** create a Dialog for choosing which transactions to display */
    private void displayDataDialog() {
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
        // "Firm Transaction" and "Broker Transaction" open a second chooser. "Last Transaction"
        // and "All Transaction" start DisplayDataCheckOption and keep this activity open.
        builder.setSingleChoiceItems(mDDTransactionArray, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDDSelectedItem = mDDTransactionArray[which].toString();

                if (mDDSelectedItem.equalsIgnoreCase("Firm Transaction")) {
                    selectChildDisplaySelection();
                }

                if (mDDSelectedItem.equalsIgnoreCase("Broker Transaction")) {
                    selectChildBrokerDisplaySelection();
                }

                if (mDDSelectedItem.equalsIgnoreCase("Last Transaction") || mDDSelectedItem.equalsIgnoreCase("All Transaction")) {
                    getNewBundle();

                    int id = mSelectedGoodsId;

                    // Nothing is launched when the firm has no goods list, but the dialog still
                    // closes.
                    if (mGoodsNameListMap.get(mSelectedFirmName) != null) {
                        String goodsNameValue = mGoodsNameListMap.get(mSelectedFirmName).get(id).toString();
                        String goodsWeightValue = mGoodsNameWeightListMap.get(mSelectedFirmName).get(id).toString();

                        // With manual weight entry on, the goods name comes from the distinct
                        // goods list at the same index, and the weight comes from the stored
                        // preference.
                        if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
                            int distinctGoodsSize = mGoodsNameListMap.get(mSelectedFirmName).size();
                            ArrayList<String> distinctGoodslist = getDistinctGoodsArray(distinctGoodsSize);
                            goodsNameValue = distinctGoodslist.get(id);
                            goodsWeightValue = String.valueOf(MarketManagerUtils.getGoodsWeightPreference(mContext));
                        }

                        // "All Transaction" sends the literal "All". "Last Transaction" forwards
                        // the last child selection.
                        if (mDDSelectedItem.equalsIgnoreCase("All Transaction")) {
                            mDDChildSelectionBundle.putString("fromMM", "All");
                        } else {
                            mDDChildSelectionBundle.putString("fromMM", mDDSelectedChildTransaction);
                        }
                        mTransactionSelectionBundle.putString("fromMMTransactionSelection", mDDSelectedItem);
                        mPSSelectionBundle.putString("fromMMPurchaseSetting", mPSSelectedItem);
                        mFirmSelectioBundle.putString("fromMMFirmName", mSelectedFirmName);
                        mReceiptCounterBundle.putInt("fromMMReceiptCounter", mCurrentReceiptCounter);

                        mSelectedGoodsBundle.putString("fromMMGoodsName", mSelectedGoodsName);
                        // DisplayDataCheckOption receives the weight under "fromMMGoodsWeight",
                        // while ResultDisplay receives it under "goodsWeight".
                        mSelectedGoodsWeightBundle.putString("fromMMGoodsWeight", goodsWeightValue);
                        mSelectedGoodsBundleValue.putString("fromMMGoodsNameValue", goodsNameValue);

                        Intent transactionDisplayCheckOptionsIntent = new Intent(mContext, DisplayDataCheckOption.class);
                        transactionDisplayCheckOptionsIntent.putExtras(mDDChildSelectionBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mTransactionSelectionBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mPSSelectionBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mFirmSelectioBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mReceiptCounterBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mSelectedGoodsBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mSelectedGoodsWeightBundle);
                        transactionDisplayCheckOptionsIntent.putExtras(mSelectedGoodsBundleValue);

                        // The intent is stored in MarketManagerUtils before the activity starts.
                        MarketManagerUtils.setTransactionIntent(transactionDisplayCheckOptionsIntent);
                        startActivity(transactionDisplayCheckOptionsIntent);
                    }
                }
                dialog.cancel();
            }
        });

        AlertDialog loginDialog = builder.create();
        loginDialog.show();
        loginDialog.setCanceledOnTouchOutside(false);
    }

    /// Context of the current activity
    private Context mContext = null;
}
