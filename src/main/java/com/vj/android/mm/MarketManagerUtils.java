/*
 * Shared static state and helper methods for a market order app, used across its screens. Per-firm
 * name-to-ID maps give each new broker, direct farmer or goods name a random UUID and return the
 * same ID for any later request with that name. Several SharedPreferences files hold login, grade,
 * brokerage, goods weight, deleted record IDs and screen status. SQLite helpers upsert per-broker
 * brokerage and count or read receipt rows for the current market date. The date helpers count any
 * time from midnight until 6 am as the previous day, and receipt counting and the date-and-time
 * string use that date.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.telephony.SmsManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * This Java Class is a representation of Market Manager Utilities
 *
 */

public class MarketManagerUtils {
    public static String DB_NAME = "MM_ORDER.sqlite";

    public static final String DELETE = "Delete";
    public static final String EDIT = "Edit";

    public static final String ALL_TRANSACTION = "All Transaction";
    public static final String LAST_TRANSACTION = "Last Transaction";
    public static final String BROKER_TRANSACTION = "Broker Transaction";
    public static final String FIRM_TRANSACTION = "Firm Transaction";

    public static LinkedHashMap<String, String> mFarmerNameIdListMap;
    public static LinkedHashMap<String, String> mFirmNameIdListMap;
    public static LinkedHashMap<String, LinkedHashMap<String, String>> mFirmFarmerNameIdListMap;
    /**
     * Firm name mapped to (direct farmer name mapped to ID); getNewBrokerId uses it when
     * isDirectFarmersOnly is true.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, String>> mFirmDirectFarmerNameIdListMap;
    /**
     * Firm name mapped to (broker name mapped to ID); getNewBrokerId uses it otherwise. These
     * firm-keyed maps start out null, so they must be assigned before getNewBrokerId or
     * getNewGoodsId runs.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, String>> mFirmBrokerNameIdListMap;
    public static LinkedHashMap<String, LinkedHashMap<String, String>> mFirmBrokerNameBrokerageListMap;

    /**
     * Firm name mapped to (goods name mapped to ID), filled in by getNewGoodsId.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, String>> mFirmGoodsNameIdListMap;
    public static LinkedHashMap<String, LinkedHashMap<String, String>> mFirmGoodsWeightListMap;
    /**
     * Unlike the firm-keyed maps above, these two are created when the class loads, so they are
     * never null at first use.
     */
    public static LinkedHashMap<String, ArrayList<String>> mGoodsNameListMap = new LinkedHashMap<String, ArrayList<String>>();
    public static LinkedHashMap<String, ArrayList<String>> mGoodsNameWeightListMap = new LinkedHashMap<String, ArrayList<String>>();


    public static final String SHARE_TABLE = "MM_TABLE";
    public static final String SHARE_BROKERAGE_TABLE = "MM_BROKERAGE_TABLE";
    public static String UserId;
    public static String UserName;
    public static String MobileUserName;
    public static String MobileUserId;
    public static String Password;
    public static String ToDate;
    public static String FromDate;
    public static String ApmcName;
    public static String SelectedGoods;
    public static String EnteredBy;
    public static String customerId;
    public static String gSheetID;
    public static String gSheetUrl;
    public static View selectedBrokerView;
    public static View selectedFarmerView;
    public static boolean AddNewBroker = false;
    public static String GradeLabel;
    public static String smsNumber1;
    public static String smsNumber2;
    public static String IsOwner = "false";
    public static boolean PrinterAvailable = false;
    public static boolean IsDataOrSettingsUpdated = false;
    public static boolean ManualBrokerEntrySettings = false;
    public static boolean isAuction = false;

    public static boolean ManualGoodsWeightEntrySettings = false;
    /**
     * Used as the default that getGoodsWeightPreference returns when no goods weight has been
     * saved; the value is read at call time.
     */
    public static int MinManualGoodsWeight = 0;
    public static int MaxManualGoodsWeight = 0;

    public static boolean IsConvertedRateEditable = false; //to handle the "Record Rate Editable" settings
    /**
     * Together with ManualBrokerEntrySettings, decides whether addOrUpdateBrokerage writes
     * anything.
     */
    public static boolean IsDynamicBrokerageApplied = false; //to handle the "Dynamic Brokerage" settings
    public static boolean IsFirstLogin;                //to handle the first Login app flow scenario
    public static boolean welcomeMsgShown = false;
    public static boolean isFarmerSettingsApplied = false; // if its true, it will consider the farmer_setting to check whether the user allowed multiple weight entries for a farmer
    public static boolean onlyDirectFarmersVisible = false; // if its true, it will consider the directfarmersonlyvisible setting to show  only the selected direct farmers in purchase from farmer for that particular firm
    public static boolean enablequintalentry = false;  // if its true, enablequintalentry setting check inorder to change the Edit Text to " Qty ".
    public static boolean isBrokerForFarmerOptionOn;
    public static boolean isFarmerMultipleWeightEntriesAllowed;

    public static boolean StartedFromMMRecord = false;

    public static boolean isWithoutBrokerMode = false;
    public static boolean isLoggedIn = false;
    public static boolean avgRateSetting = true;
    public static boolean isPurchaseFromFarmer = false;
    public static boolean isBrokerToggleChecked = true;

    /**
     * Its first entry is the default brokerage that getbrokeragePreference returns when none is
     * saved; if the list is empty, that method returns "0.0".
     */
    public static ArrayList<String> DynamicBrokerageList = new ArrayList<String>();

    public static List<String> Firms;
    public static List<String> mFarmersNameList;
    public static int selectedBrokerIndex = 0;
    public static int[] brokerNameAlternateColors = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#9FFFFF")};
    public static int[] farmerNameAlternateColors = new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#FFCCCB")};
    public static int selectedTransactionIndex = 0;
    public static int selectedFarmerIndex = 0;
    public static String selectedFarmer = "";

    /**
     * Held in a static field through setTransactionIntent and getTransactionIntent, so it stays
     * for the life of the process until it is replaced.
     */
    public static Intent transactionIntent;

    /**
     * Name of the preferences file that getPurchaseSettingPreference reads the
     * "purchaseSettingSet" string from.
     */
    public static final String PREFS_NAME = "MarketManagerPrefsFile";
    public static final String UNSELECTED = "unselected";
    public static final String SELECTED = "selected";
    public static final String APMC_TAG = "apmc";
    public static final String BROKERS_TAG = "brokers";
    public static final String FIRMS_TAG = "firms";
    public static final String FARMERS_TAG = "farmers";
    public static final String UID_TAG = "uid";
    public static final String AVG_PRICE_TAG = "avg_price_setting";
    public static final String PURCHASE_SETTINGS_TAG = "purchase_setting";
    public static final String LOGIN_TAG = "login_password";
    public static final String GSHEET_SETTING_TAG = "gsheet_setting";
    public static final String APMC_TIME_TAG = "apmc_time";
    public static final String FARMER_SETTING_TAG = "farmers_setting";
    public static final String DIRECTFARMER_SETTING_TAG ="directfarmers_setting";
    public static String farmerSetting;
    public static final String SMS_SETTING_TAG = "sms_setting";
    public static final String MANUALBROKERENTRYSETTINGS_TAG = "manualbrokerentrysettings";
    public static final String MANUALGOODSWEIGHTENTRYSETTINGS_TAG = "manualgoodsweightentry";
    public static final String MANUALMINGOODSWEIGHTENTRYSETTINGS_TAG = "mingoodsweight";
    public static final String MANUALMAXGOODSWEIGHTENTRYSETTINGS_TAG = "maxgoodsweight";
    public static final String MANUALMINMAXGOODSWEIGHTENTRYSETTINGS_TAG = "minmaxgoodsweight";
    public static final String ISCONVERTEDRECORDRATEEDITABLE_TAG = "isconvertedrecordrateeditable";
    public static final String DYNAMIC_BROKERAGE_SETTING_TAG = "dynamicbrokerage";
    public static final String DYNAMIC_BROKERAGE_VALUES_TAG="brokerage_setting";
    public static final String ISBROKERFORFARMEROPTIONON_TAG="isbrokerforfarmeroptionon";
    public static final String MULTIPLE_WT_FARMER_SETTING_TAG="farmermultiplewtentries";
    public static final String DIRECTFARMERONYVISIBLE_SETTING_TAG="directfarmersonlyvisible";
    public static final String ENABLEQUINTALENTRY_SETTING_TAG="enablequintalentry";  //to check enable quintal entry settings for farmer name while purchase from farmer
    public static final String ENTRY_TAG = "entries";
    public static final String GOODS_TAG = "goods";
    public static final String GRADE_TAG = "grade";
    /**
     * Built once from DB_NAME when the class loads; assigning DB_NAME later does not change this
     * path. getDB opens the database here.
     */
    public static String DB_PATH = "/data/data/" + "com.vj.android.mm" + "/databases/" + DB_NAME;
    public static final String AUCTION = "Auction w/o Grade";
    public static final String PURCHASE = "Purchase w/o Grade";
    public static final String PURCHASEGRADE = "Purchase w Grade";
    public static final String AUCTIONGRADE = "Auction w Grade";
    public static final String FARMERPWGRADE = "Purchase w Grade(Farmer)";
    public static final String WITHOUT_BROKER = "Auction w/o Broker w/o Grade";
    public static final String WITHOUT_BROKERGRADE = "Auction w/o Broker w Grade";
    public static final String TODAYS_TRANSACTION = "Today's";
    public static final String YESTERDAY_TRANSACTION = "Yesterday's";
    public static final String URL_BASE = "https://service.example/api";

    public static final String WEIGHT_PER_BAG = " kg/bag";
    public static final boolean DEBUG = false;
    public static final boolean ON_START = true;
    public static final boolean isEdit = false;
    public static final String TAG = "MM";
    public static final String SEPARATOR = " - ";

    //Save the dynamic brokerage values of purchase setting and firm to database
    public static void addOrUpdateBrokerage(SQLiteDatabase mainDb, Context ctxt, String tablename, String purchasesetting, String brokername, String firm, String brokerage) {
        // Nothing is written unless dynamic brokerage or manual broker entry is switched on;
        // otherwise the call does nothing.
        if(IsDynamicBrokerageApplied || ManualBrokerEntrySettings) {
            // The argument order must match the placeholders: transaction type, then firm, then
            // broker.
            String[] theArgs = new String[]{purchasesetting, firm, brokername};
            Cursor c = mainDb.query(tablename, null, "TransactionType = ? AND Firm = ? AND BrokerName = ?", theArgs, null, null, null);
            // Only the row count below is used, so it does not matter where the cursor is
            // positioned.
            c.moveToFirst();

            //To Check whether entry already exists for the same transaction, firm and broker
            if (c.getCount() > 0) {//Update
                ContentValues args = new ContentValues();
                args.put("DynamicBrokerage", brokerage);
                // Updates every row matching the (type, firm, broker) triple, so duplicate rows
                // all receive the same brokerage.
                mainDb.update(tablename, args, "TransactionType = ? AND Firm = ? AND BrokerName = ?", new String[]{purchasesetting, firm, brokername});
            } else {//Insert
                ContentValues args = new ContentValues();
                args.put("TransactionType", purchasesetting);
                args.put("Firm", firm);
                args.put("BrokerName", brokername);
                args.put("DynamicBrokerage", brokerage);
                // The first save for a triple creates the row that getDynamicBrokerage later
                // finds.
                mainDb.insert(tablename, null, args);
            }
            c.close();
        }
    }

    /**
     * Returns a stable ID for a broker or direct farmer name within a firm. On the first call for
     * a firm it creates that firm's inner map. An unknown name gets a new UUID, which is stored. A
     * repeated name returns the stored ID, so calling twice with "Ravi" for the same firm gives
     * the same ID both times.
     */
    public static String getNewBrokerId(String currentFirm, String brokerName, boolean isDirectFarmersOnly) {
        String BrokerId = null;

        LinkedHashMap<String, String> mNameIdListMap = null;

        // The flag picks which firm-keyed map is used; the same name can hold different IDs in the
        // two maps.
        if (isDirectFarmersOnly) {
            if (mFirmDirectFarmerNameIdListMap.get(currentFirm) == null) {
                mFirmDirectFarmerNameIdListMap.put(currentFirm, new LinkedHashMap<String, String>());
            }
            mNameIdListMap = mFirmDirectFarmerNameIdListMap.get(currentFirm);
        } else {

            if (mFirmBrokerNameIdListMap.get(currentFirm) == null) {
                mFirmBrokerNameIdListMap.put(currentFirm, new LinkedHashMap<String, String>());
            }
            mNameIdListMap = mFirmBrokerNameIdListMap.get(currentFirm);
        }

        // Names are compared by exact string match, so "Ravi" and "ravi " get separate IDs.
        if (mNameIdListMap.get(brokerName) == null) {
            // The new ID is stored in the firm's inner map right away, so the next lookup of this
            // name finds it.
            BrokerId = getGUID();
            if (isDirectFarmersOnly)
                mFirmDirectFarmerNameIdListMap.get(currentFirm).put(brokerName, BrokerId);
            else
                mFirmBrokerNameIdListMap.get(currentFirm).put(brokerName, BrokerId);

        } else {
            BrokerId = mNameIdListMap.get(brokerName);
        }

        return BrokerId;
    }

    /**
     * Same find-or-create rule as getNewBrokerId, applied to goods names within a firm in
     * mFirmGoodsNameIdListMap.
     */
    public static String getNewGoodsId(String currentFirm, String goodsName) {
        String GoodsId = null;

        if (mFirmGoodsNameIdListMap.get(currentFirm) == null) {
            mFirmGoodsNameIdListMap.put(currentFirm, new LinkedHashMap<String, String>());
        }

        LinkedHashMap<String, String> mNameIdListMap = mFirmGoodsNameIdListMap.get(currentFirm);
        if (mNameIdListMap.get(goodsName) == null) {
            GoodsId = getGUID();
            mFirmGoodsNameIdListMap.get(currentFirm).put(goodsName, GoodsId);

        } else {
            GoodsId = mNameIdListMap.get(goodsName);
        }

        return GoodsId;
    }

    /**
     * Hides the keyboard for whichever view in the activity currently has focus; flag 0 means no
     * extra hide conditions.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);

    }

    /**
     * Returns a random (version 4) UUID as a 36-character string; getNewBrokerId and getNewGoodsId
     * use it as new IDs.
     */
    public static String getGUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Copies the entries into a TreeMap and prints them to standard output in ascending key order;
     * the map passed in is not reordered or changed.
     */
    public static void sortbykey(Map map) {
        Map<String, String> treeMap = new TreeMap<String, String>();
        treeMap.putAll(map);

        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            System.out.println("Key = " + entry.getKey() +
                    ", Value = " + entry.getValue());
        }
    }

    /**
     * Saves the keep-me-logged-in choice under "saveLogin" in the "loginPrefs" file; commit writes
     * synchronously before it returns.
     */
    public static void setLoginPreference(Context context, boolean keepmeloggedin) {
        SharedPreferences settings = context.getSharedPreferences(
                "loginPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("saveLogin", keepmeloggedin);

        editor.commit();
    }

    /**
     * Removes the title bar and sets the full-screen window flag; requestWindowFeature must be
     * called before the activity sets its content view.
     */
    public static void fullScreenMode(Activity activity) {

        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * Returns false when "saveLogin" has never been written.
     */
    public static boolean getLoginPreference(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "loginPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        return settings.getBoolean("saveLogin", false);
    }

    //To set the grade label preference
    public static void setGradeLabelPreference(Context context, String gradeVal) {

        SharedPreferences settings = context.getSharedPreferences(
                "gradePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("grade", gradeVal);

        editor.commit();
    }

    //To set the Brokerage percentage value preference
    public static void setBrokerageValuePreference(Context context, String brokerageVal) {

        // Writes the key that getbrokeragePreference reads back.
        SharedPreferences settings = context.getSharedPreferences("brokeragePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("brokerage", brokerageVal);

        editor.commit();
    }

    //To get the brokerage value preference, defaulting to the first dynamic brokerage value
    public static String getbrokeragePreference(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "brokeragePrefs", Context.MODE_PRIVATE);
        // Example: if the list is ["1.5","2.0"] and nothing is saved, the result is "1.5"; if the
        // list is empty, the result is "0.0" even when a value was saved.
        if (MarketManagerUtils.DynamicBrokerageList != null && MarketManagerUtils.DynamicBrokerageList.size() > 0) {
            return settings.getString("brokerage", MarketManagerUtils.DynamicBrokerageList.get(0));
        } else {
            return "0.0";
        }
    }

    /**
     * Replaces the whole stored set with these IDs. Duplicates collapse into one entry, and the
     * order is not kept.
     */
    public static void saveDeletedRecordIds(Context context, List<String> ids) {

        SharedPreferences settings = context.getSharedPreferences(
                "deletedIdsPref", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        Set<String> set = new HashSet<String>(); // need to create a new set to store elements
        set.addAll(ids);

        editor.putStringSet("key", set);
        editor.commit();
    }

    /**
     * Reads the stored IDs, appends this one and writes the set back, so an ID that is already
     * present is kept only once.
     */
    public static void saveDeletedRecordIds(Context context, String id) {
        List<String> list = getDeletedRecordIds(context);
        list.add(id);

        SharedPreferences settings = context.getSharedPreferences(
                "deletedIdsPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Set<String> set = new HashSet<String>(); // need to create a new set to store elements
        set.addAll(list);

        editor.putStringSet("key", set);
        editor.commit();
    }

    /**
     * Returns a new modifiable list, which is empty when nothing has been saved; changing it does
     * not change the stored set.
     */
    public static List<String> getDeletedRecordIds(Context context) {
        SharedPreferences settings = context.getSharedPreferences("deletedIdsPref", Context.MODE_PRIVATE);
        Set<String> setValues = settings.getStringSet("key", null);
        List<String> newList = new ArrayList<String>();
        if (setValues != null) {
            newList = new ArrayList<String>(setValues);
        }
        return newList;
    }

    //To set the Received goods weight value preference
    public static void setGoodsWeightPreference(Context context, int goodsWeightVal) {

        // Paired with getGoodsWeightPreference through the "goodsWeightPrefs" file and the
        // "goodsWeight" key.
        SharedPreferences settings = context.getSharedPreferences(
                "goodsWeightPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("goodsWeight", goodsWeightVal);

        editor.commit();
    }

    //To Get the Received Weight value preference
    public static int getGoodsWeightPreference(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "goodsWeightPrefs", Context.MODE_PRIVATE);

        return settings.getInt("goodsWeight", MarketManagerUtils.MinManualGoodsWeight);
    }

    //To get the grade label preference
    public static String getGradeLabelPreference(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "gradePrefs", Context.MODE_PRIVATE);

        // Defaults to "1" when no grade label has been saved.
        return settings.getString("grade", "1");
    }

    //To Get the purchase setting value preference
    public static String getPurchaseSettingPreference(Context context) {
        // Mode 0 is MODE_PRIVATE. The result is an empty string when nothing is saved, and
        // getPurchaseSettings then adds no extra entries.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

        return settings.getString("purchaseSettingSet", "");
    }

    //To Get Purchase settings
    public static CharSequence[] getPurchaseSettings(Resources resources, Context context) {
        // Collects the built-in purchase settings from the string array resource first, then the
        // user's own settings, in that order.
        List<CharSequence> list = new ArrayList<CharSequence>();
        for (int i = 0; i < resources.getStringArray(R.array.purchaseSettingStringArray).length; i++) {
            list.add(resources.getStringArray(R.array.purchaseSettingStringArray)[i]);
        }
        // To include extra user Purchase Settings
        String purchaseSettingSet = getPurchaseSettingPreference(context);
        if (!purchaseSettingSet.isEmpty()) {
            // User settings are stored as one string separated by semicolons. Example: "Cash;;
            // Credit " gives "Cash" and " Credit ". Blank pieces are skipped, and kept pieces are
            // added untrimmed.
            String[] purchaseSettings = purchaseSettingSet.split(";");
            for (String s : purchaseSettings) {
                if (!s.trim().isEmpty()) {
                    list.add(s);
                }
            }
        }
        CharSequence[] cs = list.toArray(new CharSequence[list.size()]);
        return cs;
    }

    /**
     * Returns the market date as, for example, "Mon, Jan 06, 2025". Times before 6 am count as the
     * previous day, so receipt counters and dates stay on one business day across midnight.
     */
    public static String getAPMCCurrentDate() {

        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("EEE, MMM dd, yyyy");
        // The "hh" pattern gives a zero-padded 12-hour clock (01 to 12), and "aaa" gives the AM/PM
        // marker after a space.
        String localTime = (String) DateFormat.format("hh:mm:ss aaa", Calendar.getInstance().getTime());
        int colon = localTime.indexOf(":");
        // Example: for "03:15:20 am", the colon is at index 2, so hh = 3, mm = 15, ss = 20, and
        // am_pm = "am".
        int hh = Integer.parseInt(localTime.substring(colon - 2, colon).toString());
        int mm = Integer.parseInt(localTime.substring(colon + 1, colon + 3).toString());
        int ss = Integer.parseInt(localTime.substring(colon + 4, colon + 6).toString());
        String am_pm = localTime.substring(localTime.indexOf(" ") + 1);

        //Times from 12:00:00 AM up to 06:00:00 AM belong to the previous Date
        if ((hh < 12 && hh >= 6) || !am_pm.equalsIgnoreCase("am") || (mm < 0 && mm >= 1) || ss > 59) {
            if (hh >= 6) {
                am_pm.equalsIgnoreCase("am");
            }
        } else {
            c.add(Calendar.DATE, -1);
        }
        return df.format(c.getTime());
    }

    /**
     * Uses the same before-6-am rule as getAPMCCurrentDate but formats with the caller's
     * SimpleDateFormat pattern; an invalid pattern throws IllegalArgumentException.
     */
    public static String getCurrentDate(String DATE_PATTERN) {

        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN);
        String localTime = (String) DateFormat.format("hh:mm:ss aaa", Calendar.getInstance().getTime());
        int colon = localTime.indexOf(":");
        int hh = Integer.parseInt(localTime.substring(colon - 2, colon).toString());
        int mm = Integer.parseInt(localTime.substring(colon + 1, colon + 3).toString());
        int ss = Integer.parseInt(localTime.substring(colon + 4, colon + 6).toString());
        String am_pm = localTime.substring(localTime.indexOf(" ") + 1);

        //Times from 12:00:00 AM up to 06:00:00 AM belong to the previous Date
        if ((hh < 12 && hh >= 6) || !am_pm.equalsIgnoreCase("am") || (mm < 0 && mm >= 1) || ss > 59) {
            if (hh >= 6) {
                am_pm.equalsIgnoreCase("am");
            }
        } else {
            c.add(Calendar.DATE, -1);
        }
        return df.format(c.getTime());
    }

    /**
     * Returns the day before the market date. Example: at 03:00 am on the 10th the market date is
     * the 9th, so this returns the 8th; at 10:00 am on the 10th it returns the 9th.
     */
    public static String getPreviousDate() {
        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("EEE, MMM dd, yyyy");
        String localTime = (String) DateFormat.format("hh:mm:ss aaa", Calendar.getInstance().getTime());
        int colon = localTime.indexOf(":");
        int hh = Integer.parseInt(localTime.substring(colon - 2, colon).toString());
        int mm = Integer.parseInt(localTime.substring(colon + 1, colon + 3).toString());
        int ss = Integer.parseInt(localTime.substring(colon + 4, colon + 6).toString());
        String am_pm = localTime.substring(localTime.indexOf(" ") + 1);

        //Times from 12:00:00 AM up to 06:00:00 AM belong to the previous Date
        if ((hh < 12 && hh >= 6) || !am_pm.equalsIgnoreCase("am") || (mm < 0 && mm >= 1) || ss > 59) {
            if (hh >= 6) {
                am_pm.equalsIgnoreCase("am");
            }
        } else {
            c.add(Calendar.DATE, -1);
        }
        // This extra step back is applied after the before-6-am adjustment, whichever branch ran.
        c.add(Calendar.DATE, -1);
        return df.format(c.getTime());
    }

    /**
     * Opens the database file at DB_PATH, creating it if it is missing, with mode 0 and the
     * default cursor factory. The caller owns the returned handle.
     */
    public static SQLiteDatabase getDB(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_PATH, 0, null);
        return db;
    }

    /**
     * Returns false for a null name, a null database or a closed database instead of querying.
     */
    public static boolean isTableExists(SQLiteDatabase mainDb, String tableName) {
        if (tableName == null || mainDb == null || !mainDb.isOpen()) {
            return false;
        }

        // Checks sqlite_master with bound arguments, so the table name is never spliced into the
        // SQL.
        Cursor cursor = mainDb.rawQuery("SELECT COUNT(*) FROM " + "sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});

        // A COUNT(*) query always returns one row, so a result of zero is what normally signals
        // that the table is missing.
        if (!cursor.moveToFirst()) {
            return false;
        }

        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * Counts the rows for this transaction type, firm and goods on the current market date and
     * returns the count as a string, for example "4".
     */
    public static String totalReceiptCounter(String TransactionType, String tablename, SQLiteDatabase maindb, String firm, String goods) {
        String counter = null;

        // The Date column must hold dates in the same "EEE, MMM dd, yyyy" format, or no rows will
        // match. Rows entered before 6 am match the previous day.
        String[] theArgs = new String[]{TransactionType, getAPMCCurrentDate(), firm, goods};
        Cursor c = maindb.query(tablename, null, "TransactionType = ? AND Date = ? AND Firm = ? AND Goods = ?", theArgs, null, null, null);
        c.moveToFirst();

        counter = c.getCount() + "";
        c.close();
        return counter;
    }

    /**
     * Returns the brokerage saved for this broker by addOrUpdateBrokerage. When the broker is
     * null, manual broker entry is off, or no row matches, it returns getbrokeragePreference
     * instead.
     */
    public static String getDynamicBrokerage(String TransactionType, String tablename, SQLiteDatabase maindb, String firm, String broker, Context ctxt) {
        String brokerage = null;

        if (broker != null && MarketManagerUtils.ManualBrokerEntrySettings) {

            String[] theArgs = new String[]{TransactionType, firm, broker};
            Cursor c = maindb.query(tablename, null, "TransactionType = ? AND Firm = ? AND BrokerName = ?", theArgs, null, null, null);
            c.moveToFirst();

            if (c.getCount() > 0) {
                // Reads column index 3 of the first matching row; this index depends on the
                // table's column order.
                brokerage = c.getString(3);
            }
            else brokerage = MarketManagerUtils.getbrokeragePreference(ctxt);
            c.close();
        }
        else brokerage = MarketManagerUtils.getbrokeragePreference(ctxt);
        return brokerage;
    }

    /** The Receipt of the row that where and whereArgs match, or receipt when no row matches. */
    public static int storedReceipt(SQLiteDatabase maindb, String tablename, String where, String[] whereArgs, int receipt) {
        // Without an orderBy, SQLite does not define which matching row comes first, so where
        // should identify at most one row.
        Cursor c = maindb.query(tablename, new String[]{"Receipt"}, where, whereArgs, null, null, null);
        if (c.moveToFirst()) {
            receipt = c.getInt(0);
        }
        c.close();
        return receipt;
    }

    /**
     * Returns the value in column index 9 of the last row for today's market date, transaction
     * type, firm and goods, or "0" when there is no such row.
     */
    public static String CurrentreceiptCounterValue(String TransactionType, String tablename, SQLiteDatabase maindb, String firm, String goods) {
        String counter = "0";

        String[] theArgs = new String[]{TransactionType, getAPMCCurrentDate(), firm, goods};
        Cursor c = maindb.query(tablename, null, "TransactionType = ? AND Date = ? AND Firm = ? AND Goods = ?", theArgs, null, null, null);
        // The last row in query order stands for the most recent receipt; no ORDER BY is given, so
        // this relies on SQLite's scan order.
        c.moveToLast();

        if (c.getCount() > 0) {
            counter = c.getString(9);
        }
        c.close();

        return counter;
    }

    public static String getCurrentTime() {
        // Lower-cased 12-hour time with seconds, for example "03:15:20 pm".
        return ((String) DateFormat.format("hh:mm:ss aaa", Calendar.getInstance().getTime())).toLowerCase();
    }

    public static String getCurrentTime(String TIME_PATTERN) {
        // Formats with the caller's Android DateFormat pattern and lower-cases the result, so
        // AM/PM markers come out as "am" or "pm".
        return ((String) DateFormat.format(TIME_PATTERN, Calendar.getInstance().getTime())).toLowerCase();
    }

    public static String getCurrentDateAndTime() {
        // Combines the market date with the clock time. At 02:00 am on the 10th the result pairs
        // the 9th's date with "02:00:00 am".
        return getAPMCCurrentDate() + " " + getCurrentTime();
    }

    /**
     * Rounds to three decimals by scaling by 1000, using Math.round and scaling back. Example:
     * 2.34567 becomes 2345.67, then 2346, then 2.346.
     */
    public static double threeDigitDecimal(double value) {

        long factor = (long) Math.pow(10, 3);
        value = value * factor;
        long tmp = Math.round(value);

        return (double) tmp / factor;
    }

    /**
     * Rounds to two decimals the same way with a factor of 100. Example: 7.126 becomes 712.6, then
     * 713, then 7.13.
     */
    public static double twoDigitDecimal(double value) {

        long factor = (long) Math.pow(10, 2);
        value = value * factor;
        long tmp = Math.round(value);

        return (double) tmp / factor;
    }

    /**
     * Rounds a float to the nearest value at the given number of places. Example: 1.26f with 1
     * place becomes 12.6, then 13, then 1.3; 1.24f gives 1.2.
     */
    public static float roundUp(float value, int decimalplace) {
        float roundResult = 0;
        float decimalPoint = (float) Math.pow(10, decimalplace);
        roundResult = value * decimalPoint;
        roundResult = Math.round(roundResult);
        roundResult = roundResult / decimalPoint;
        return roundResult;
    }

    /**
     * check if text can be entirely displayed within a TextView or not
     *
     * @param textView
     * @param text
     * @return true if text width is larger than component width, false otherwise
     */
    public static boolean isTooLarge(TextView textView, String text) {
        Paint paint = textView.getPaint();
        float width = paint.measureText(text);
        // Before the view has been measured this width is 0, so any text, even an empty one,
        // reports true.
        int txtViewWidth = textView.getMeasuredWidth();
        return width >= txtViewWidth;
    }


    /**
     * Reads the pixel size of the activity's default display; getScreenHeight below works the same
     * way.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }


    /**
     * Stores the intent statically so another screen can get it back through getTransactionIntent;
     * this is null until it is set.
     */
    public static void setTransactionIntent(Intent InstanceOfTransactionsIntent) {
        transactionIntent = InstanceOfTransactionsIntent;
    }

    public static Intent getTransactionIntent() {
        return transactionIntent;
    }


    /**
     * Each constant picks the preference key and type that saveStatus writes.
     */
    enum StatusType {COUNTER, GOODS_SELECTED, PURCHASE_SETTING, FIRM, GOODS, DATE, PURCHASE_SELECTED}

    /**
     * The preferences file is named by the PREFS_NAME parameter, not by the class constant of the
     * same name. Each call writes and commits only the one key chosen by stType.
     */
    public static void saveStatus(Context ctxt, String PREFS_NAME, StatusType stType, String counterVal) {
        SharedPreferences settings = ctxt.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();

        if (stType == StatusType.COUNTER) {

            // COUNTER, GOODS_SELECTED and PURCHASE_SETTING store ints, so counterVal must be
            // numeric; a value such as "" or "12a" throws NumberFormatException and nothing is
            // written.
            editor.putInt("receiptCounter", Integer.parseInt(counterVal));

            editor.commit(); // Very important
        } else if (stType == StatusType.GOODS_SELECTED) {
            editor.putInt("goodsSelectedId", Integer.parseInt(counterVal));

            editor.commit(); // Very important
        } else if (stType == StatusType.PURCHASE_SETTING) {
            editor.putInt("mGoodsPosition", Integer.parseInt(counterVal));

            editor.commit(); // Very important
        } else if (stType == StatusType.FIRM) {
            editor.putString("firmsname", counterVal);
            editor.commit(); // Very important
        } else if (stType == StatusType.GOODS) {
            editor.putString("goodsName", counterVal);
            editor.commit(); // Very important
        } else if (stType == StatusType.DATE) {
            editor.putString("currentDate", counterVal);
            editor.commit(); // Very important
        } else if (stType == StatusType.PURCHASE_SELECTED) {
            editor.putString("purchaseSettingItemSelected", counterVal);
            editor.commit(); // Very important

        }
    }

    /**
     * Sends the message to each configured number that is non-null and non-empty. If both numbers
     * are set, two separate SMS messages are sent.
     */
    public static void sendSMS(String message, Context context) {
        SmsManager objSMSMgr = SmsManager.getDefault();

        if (smsNumber1 != null && !smsNumber1.isEmpty())
            objSMSMgr.sendTextMessage(MarketManagerUtils.smsNumber1, null, message, null, null);
        if (smsNumber2 != null && !smsNumber2.isEmpty())
            objSMSMgr.sendTextMessage(MarketManagerUtils.smsNumber2, null, message, null, null);

        // The toast appears after the send calls even when neither number was set.
        Toast.makeText(context, "Message Sent Successfully!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true unless the package manager throws NameNotFoundException for the package name.
     */
    public static boolean isPackageExists(String targetPackage, PackageManager pm) {
        boolean found = true;
        PackageInfo info;

        try {
            info = pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }


    /**
     * Full width, height 0 with weight 1, so the rows share the table's height equally; the
     * margins are 2 pixels on the left and bottom.
     */
    public static TableRow.LayoutParams getLayoutParamsForRows() {
        // Initialize and create the LayoutParams object (dimensions)
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,    // Width of TableRow
                0,    // Height of TableRow
                1);                //weight
        // left,top,right,bottom
        lp.setMargins(2, 0, 0, 2);
        return lp;
    }

    /**
     * Width 0 with the given weight, so cells split the row width in proportion. Example: weights
     * 1 and 2 give one third and two thirds.
     */
    public static TableRow.LayoutParams getLayoutParamsForCells(float weight) {
        // Initialize and create the LayoutParams object (dimensions)
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                0,    // Width of TableRow
                TableRow.LayoutParams.MATCH_PARENT,    // Height of TableRow
                weight);                //weight
        // left,top,right,bottom
        lp.setMargins(2, 0, 0, 2);
        return lp;
    }

    /**
     * A table layout that fills its parent in both directions.
     */
    public static TableLayout.LayoutParams getTblLayoutParams() {
        // Initialize and create the LayoutParams object (dimensions)
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,    // Width of TableLayout
                TableLayout.LayoutParams.MATCH_PARENT);    // Height of TableLayout
        return lp;
    }
}
