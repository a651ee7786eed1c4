package com.vj.android.mm;
import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The activity fills these maps and lists from the configuration XML, and shares several of them
 * with MarketManagerUtils by reference. Work that runs later reads from those shared copies.
 */
public class MarketManagerActivity extends Activity implements View.OnClickListener, PostListener, DeleteRecordListener{

	private LinkedHashMap<String, ArrayList<String>> mBrokerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	private LinkedHashMap<String, ArrayList<String>> mFarmerNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	private LinkedHashMap<String, String> mBrokerNameBrokerageListMap = new LinkedHashMap<String, String>();
	/**
	 * These maps are static, so every instance shares them. Each "directfarmers" block replaces
	 * this map with a new instance rather than clearing the old one.
	 */
	public static LinkedHashMap<String, String> mDirectFarmerNameIdListMap = new LinkedHashMap<String, String>();
	public static LinkedHashMap<String, String> mFarmerNameIdListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mBrokerNameIdListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mGoodsNameIdListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, String> mFirmNameIdListMap = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, ArrayList<String>> mGoodsNameListMap = new LinkedHashMap<String, ArrayList<String>>();
	private LinkedHashMap<String, ArrayList<String>> mGoodsNameWeightListMap = new LinkedHashMap<String, ArrayList<String>>();
	
	private Element mElement;
	private String mAPMCName;
	private String mSelectedFirmName;
	private String mSelectedGoodsName;
	private String mGradeLabel;
	private String mAPMCTime;
	private List<String> mFirmsNameList;
	private List<String> mBrokerNameList;
	private List<String> mBrokerBrokerageList;
	private List<String> mGoodsNameList;
	private List<String> mGoodsWeightList;
	private List<String> mFarmerNameList;
	private SQLiteDatabase mMMTransactionDatabase;
	private ArrayList<String> farmers;
	List<String> farmerName = new ArrayList<String>();
	List<String> farmerPlace = new ArrayList<String>();
	List<String> farmerContactNo = new ArrayList<String>();
	List<String> farmerIds = new ArrayList<String>();
	/**
	 * This array is rebuilt from mFirmsNameList every time a firm name is read, so it always
	 * matches that list's current order and size.
	 */
	private static CharSequence[] mFirmNameArray; 
	JSONParser jsonParser = new JSONParser();
	enum ItemType
	{
		APMC, GOODS, FIRMS,BROKER,APMC_TIME,SMS_SETTING,GSHEET_SETTING,AVG_PRICE_SETTING, LOGIN_PASSWORD, UID, GRADE, FARMERS, FARMER_SETTING_TAG, PURCHASE_SETTINGS,DYNAMIC_BROKERAGE_SETTING, DYNAMIC_BROKERAGE_VALUES, MANUALBROKERENTRYSETTINGS, CONVERTEDRECORDRATEEDITABLESETTINGS,FARMER,MANUALGOODSWEIGHTENTRYSETTINGS,MANUALMINMAXGOODSWEIGHTENTRYVALUES,ISBROKERFORFARMEROPTIONON;
	}
	
	// Reads the children of the current element into the lists, maps and settings for the given item type.
	private void getElementDetails(ItemType pItemType)
	{
		 NodeList nodeList = mElement.getChildNodes();
		 int size = nodeList.getLength();
		 // firm holds the most recent <name> text. Everything stored for the firm is keyed by it,
		 // so <name> must come before <firmId>, <brokers>, <directfarmers> and <goods>. Anything
		 // read before the name is keyed under null.
		 String firm = null;
		 if(pItemType == ItemType.FIRMS)
		 {
			 ArrayList<String> brokerNameArrayList = null;
			 ArrayList<String> goodsNameArrayList= null;
			 ArrayList<String> goodsWeightArrayList= null;
			 for(int i=0;i<nodeList.getLength();i++)
			 {
				Node node = nodeList.item(i);
			 	if (node != null && node.getNodeType() == Node.ELEMENT_NODE)
			 	{
			 		mElement = (Element)node;
			 		String tagName = mElement.getTagName();
			 		// The array is rebuilt after every name so it never falls behind the list.
			 		if(tagName.equals("name")) {firm = mElement.getTextContent(); mFirmsNameList.add(firm); mFirmNameArray = mFirmsNameList.toArray(new String[mFirmsNameList.size()]);}
			 		if(tagName.equals("firmId")) {String id = mElement.getTextContent(); mFirmNameIdListMap.put(firm, id);}
			 		if(tagName.equals("brokers"))
			 		{
			 			NodeList brokerNodeList = mElement.getChildNodes();
						int brokerSize = brokerNodeList.getLength();
						String brokerageValue = "";
						String brokerId = "";
						// Each <brokers> block starts fresh collections. If a firm has more than
						// one block, only the last one is kept. Maps stored earlier under another
						// firm stay as they were, because they are separate instances.
						brokerNameArrayList = new ArrayList<String>();
						ArrayList<String> brokerageArraylist = new ArrayList<String>();
						ArrayList<String> brokerIdArraylist = new ArrayList<String>();
						mBrokerNameList  = new ArrayList<String>();
						mBrokerBrokerageList  = new ArrayList<String>();
						mBrokerNameBrokerageListMap  = new LinkedHashMap<String, String>();
						mBrokerNameIdListMap  = new LinkedHashMap<String, String>();
						for(int j=0;j<brokerSize;j++)
						{
							Node brokerNode = brokerNodeList.item(j);
							if(brokerNode.getNodeType() == Node.ELEMENT_NODE)
							{
								
								mElement = (Element)brokerNode;
								tagName = mElement.getTagName();
								NodeList brokerNodeList1 = mElement.getChildNodes();
								// brokerName resets for each broker. <name> must come before
								// <brokerage> and <brokerid>, or those values are keyed under "".
								String brokerName= "";
								for(int k=0;k<brokerNodeList1.getLength();k++)
								{
									Node brokerNode1 = brokerNodeList1.item(k);
									if(brokerNode1.getNodeType() == Node.ELEMENT_NODE)
									{
										mElement = (Element)brokerNode1;
										 tagName = mElement.getTagName();
										
										if(tagName.equals("name"))
										{
											brokerName = mElement.getTextContent();
											brokerNameArrayList.add(brokerName);
											mBrokerNameList.add(brokerName);
										}
										if(tagName.equals("brokerage"))
										{
											brokerageValue = mElement.getTextContent();
											brokerageArraylist.add(brokerageValue);
											mBrokerNameBrokerageListMap.put(brokerName, brokerageValue);
											
										}
										if(tagName.equals("brokerid"))
										{
											brokerId = mElement.getTextContent();
											mBrokerNameIdListMap.put(brokerName, brokerId);
											
										}
										
										}
									}
							  }
							}
					}
					if(tagName.equals("directfarmers"))
			 		{
						
			 			NodeList farmersNodeList = mElement.getChildNodes();
			 			int farmerSize = farmersNodeList.getLength();
			 			String farmerId = "";
			 			 farmers = new ArrayList<String>();
			 			 mFarmerNameList  = new ArrayList<String>();
			 			mDirectFarmerNameIdListMap  = new LinkedHashMap<String, String>();
			 			
			 			for(int j=0;j<farmerSize;j++)
						{
							Node farmerNode = farmersNodeList.item(j);
							if(farmerNode.getNodeType() == Node.ELEMENT_NODE)
							{
								
								mElement = (Element)farmerNode;
								tagName = mElement.getTagName();
								NodeList farmerNodeList = mElement.getChildNodes();
								String farmerName = "";
								for(int k=0;k<farmerNodeList.getLength();k++)
								{
									Node farmerNode1 = farmerNodeList.item(k);
									if(farmerNode1.getNodeType() == Node.ELEMENT_NODE)
									{
										mElement = (Element)farmerNode1;
										 tagName = mElement.getTagName();
										
										if(tagName.equals("name"))
										{
											farmerName = mElement.getTextContent();
											farmers.add(farmerName);
											mFarmerNameList.add(farmerName);
										}
										
										if(tagName.equals("directfarmerId"))
										{
											farmerId = mElement.getTextContent();
											mDirectFarmerNameIdListMap.put(farmerName, farmerId);
											
										}
										
										}
									}
							  }
							}
					}
					
			 		if(tagName.equals("goods"))
					{
					 	NodeList goodsNodeList = mElement.getChildNodes();
						int goodsSize = goodsNodeList.getLength();
						String goodsIdValue = "";
						goodsNameArrayList = new ArrayList<String>();
						goodsWeightArrayList = new ArrayList<String>();
						mGoodsNameIdListMap  = new LinkedHashMap<String, String>();
						for(int j=0;j<goodsSize;j++)
						{
							Node goodsNode = goodsNodeList.item(j);
							if(goodsNode.getNodeType() == Node.ELEMENT_NODE)
							{
								mElement = (Element)goodsNode;
								 tagName = mElement.getTagName();
								NodeList innerGoodsNodeList = mElement.getChildNodes();
								String goodsName = "";
								String goodsWeight = "";
								for(int k=0;k<innerGoodsNodeList.getLength();k++)
								{
									Node innerNode = innerGoodsNodeList.item(k);
									if(innerNode.getNodeType() == Node.ELEMENT_NODE)
									{
										mElement = (Element)innerNode;
										tagName = mElement.getTagName();
										if(tagName.equals("name"))
										{
											goodsName =mElement.getTextContent(); 
											// mGoodsNameList and mGoodsWeightList are appended to
											// and never cleared here, so they build up across
											// firms and calls.
											mGoodsNameList.add(goodsName);
											goodsNameArrayList.add(goodsName);
										}
										 if(tagName.equals("weight"))
										 {
											 goodsWeight =mElement.getTextContent(); 
											 mGoodsWeightList.add(goodsWeight);
											 goodsWeightArrayList.add(goodsWeight);
										 }
										if(tagName.equals("goodsId")) 
										{
											
											// The key joins the name and weight, e.g. name "Rice"
											// and weight "50" give "Rice - 50 kg/bag". This is the
											// same format setGoodsName builds. <goodsId> must come
											// after <name> and <weight>, or the key gets empty
											// parts.
											String nameWeightMap = goodsName+" - "+goodsWeight+" kg/bag";
											goodsIdValue = mElement.getTextContent();
											mGoodsNameIdListMap.put(nameWeightMap, goodsIdValue);
										}
									}
				 				}
							}
						}
					}
			 	}
			   }
			  // Results are stored under the last firm name read, and only when they are
			  // non-empty. A firm whose block is empty leaves any entry from an earlier call in
			  // place.
			  if(brokerNameArrayList != null && brokerNameArrayList.size() > 0)
			   {
					Collections.sort(brokerNameArrayList);
					mBrokerNameListMap.put(firm, brokerNameArrayList);
			   }
			 if(mFirmNameIdListMap != null && mFirmNameIdListMap.size() > 0)
			 {
				 // This shares the map by reference, so later puts into mFirmNameIdListMap also
				 // show up in MarketManagerUtils.
				 MarketManagerUtils.mFirmNameIdListMap = mFirmNameIdListMap;
			 }
			   if(farmers != null && farmers.size() > 0)
				   {
						Collections.sort(farmers);
						mFarmerNameListMap.put(firm, farmers);
						
					}
			 
			 if(mBrokerNameBrokerageListMap != null && mBrokerNameBrokerageListMap.size() > 0)
			 {
				 MarketManagerUtils.mFirmBrokerNameBrokerageListMap.put(firm,mBrokerNameBrokerageListMap);
			 }
			 if(mDirectFarmerNameIdListMap !=null && mDirectFarmerNameIdListMap.size() > 0)
			 {
				 MarketManagerUtils.mFirmDirectFarmerNameIdListMap.put(firm, mDirectFarmerNameIdListMap);
			 }
			
			 if(mBrokerNameIdListMap !=null && mBrokerNameIdListMap.size() > 0)
			 {
				 MarketManagerUtils.mFirmBrokerNameIdListMap.put(firm, mBrokerNameIdListMap);
			 }
			 if(goodsNameArrayList !=null && goodsNameArrayList.size() > 0)
			 {
				 mGoodsNameListMap.put(firm, goodsNameArrayList);
				 MarketManagerUtils.mGoodsNameListMap = mGoodsNameListMap;
			 }
			 if(goodsWeightArrayList !=null && goodsWeightArrayList.size() > 0)
			 {
				 mGoodsNameWeightListMap.put(firm, goodsWeightArrayList);
				 MarketManagerUtils.mGoodsNameWeightListMap = mGoodsNameWeightListMap;
			 }
			 if(mGoodsNameIdListMap !=null && mGoodsNameIdListMap.size() > 0)
			 {
				 MarketManagerUtils.mFirmGoodsNameIdListMap.put(firm, mGoodsNameIdListMap);
			 }
			
			 // The first firm read becomes the default selection. Later firms do not replace it.
			 if(mSelectedFirmName == null)
			 {
				 mSelectedFirmName = firm;
			 }
		 }
		 if(pItemType == ItemType.APMC)
		{
			mAPMCName = mElement.getTextContent();
			MarketManagerUtils.ApmcName = mAPMCName;
		}
		 if(pItemType == ItemType.GRADE)
		{
			mGradeLabel = mElement.getTextContent();
			MarketManagerUtils.GradeLabel = mGradeLabel;
		}
		 // name, place, contactno and farmerId go into parallel lists matched by position. Every
		 // farmer must supply all four, or get(i) below throws once the lists differ in length.
		 if(pItemType == ItemType.FARMERS)
		 {
			 
			 for(int i=0;i<size;i++)
			 {
				 Node node = nodeList.item(i);
				 if(node.getNodeType() == Node.ELEMENT_NODE)
			 		{
				 		mElement = (Element)node;
			 			String tagName = mElement.getTagName();
			 			if(tagName.equals("name"))
			 			{
			 				String farmer_name = mElement.getTextContent();
			 				farmerName.add(farmer_name);
			 			}
				 		if(tagName.equals("place"))
				 		{
				 			String farmer_place = mElement.getTextContent();
				 			farmerPlace.add(farmer_place);
				 		}
				 		if(tagName.equals("contactno"))
				 		{
				 			String farmer_contact_no = mElement.getTextContent();
				 			farmerContactNo.add(farmer_contact_no);
				 		}
				 		if(tagName.equals("farmerId"))
				 		{
				 			String farmer_id = mElement.getTextContent();
				 			farmerIds.add(farmer_id);
				 		}
			 	 }
			 }
			 // The shared list is rebuilt from every farmer collected so far, since the parallel
			 // lists are fields and are not cleared. The name-to-id map is only added to, so keys
			 // from earlier loads stay in it.
			 MarketManagerUtils.mFarmersNameList.clear();
			 for(int i=0;i<farmerName.size();i++)
			 {
				 // For example, name "A", place "B" and contact "123" give the key "A-B-123".
				 String farmerKey = farmerName.get(i) +"-" + farmerPlace.get(i) + "-" + farmerContactNo.get(i);
				 MarketManagerUtils.mFarmersNameList.add(farmerKey);
				 MarketManagerUtils.mFarmerNameIdListMap.put(farmerKey, farmerIds.get(i));
				 
			 }
		 }
		if(pItemType == ItemType.BROKER)
		{
			for(int i=0;i<size;i++)
			 {
				 Node node = nodeList.item(i);
				 if(node.getNodeType() == Node.ELEMENT_NODE)
			 		{
				 		mElement = (Element)node;
			 			String tagName = mElement.getTagName();
			 			if(tagName.equals("name"))
			 			{
			 				String broker_name = mElement.getTextContent();
			 				mBrokerNameList.add(broker_name);
			 			}
			 }
			}
		}
		if(pItemType == ItemType.FARMER)
		{
			for(int i=0;i<size;i++)
			 {
				 Node node = nodeList.item(i);
				 if(node.getNodeType() == Node.ELEMENT_NODE)
			 		{
				 		mElement = (Element)node;
			 			String tagName = mElement.getTagName();
			 			if(tagName.equals("name"))
			 			{
			 				String broker_name = mElement.getTextContent();
			 				mFarmerNameList.add(broker_name);
			 			}
			 }
			}
		}
		 if(pItemType == ItemType.APMC_TIME)
		{
			mAPMCTime = mElement.getTextContent();
		}

		if(pItemType == ItemType.DYNAMIC_BROKERAGE_SETTING)
		{
			String dynamicBrSetting = mElement.getTextContent();
			// The match is exact and case-sensitive, and this value is not trimmed, so surrounding
			// whitespace reads as false.
			MarketManagerUtils.IsDynamicBrokerageApplied = dynamicBrSetting.equals("true") ? true : false;
		}

		if(pItemType == ItemType.SMS_SETTING)
		{
			List<String> listSMSSettings =new ArrayList<>();
			for(int i=0;i<size;i++)
			{
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					String smsNo = node.getTextContent();
					listSMSSettings.add(smsNo);
				}
			}

			// Only the first two element children are used, as number 1 and number 2. A missing
			// entry becomes "" and any extras are ignored.
			String smsNumber1 = "";
			String smsNumber2 = "";
			if(listSMSSettings.size()>0) {
				smsNumber1 = listSMSSettings.get(0);
			}

			if(listSMSSettings.size()>1) {
				smsNumber2 = listSMSSettings.get(1);
			}
				MarketManagerUtils.smsNumber1 = smsNumber1;
				MarketManagerUtils.smsNumber2 = smsNumber2;
		}

		if(pItemType == ItemType.DYNAMIC_BROKERAGE_VALUES)
		{
			// The list is replaced, not appended to. Its first value also becomes the stored
			// brokerage preference. An empty list leaves that preference unchanged.
			MarketManagerUtils.DynamicBrokerageList = new ArrayList<>();
			for(int i=0;i<size;i++)
			{
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					 String dbValue = node.getTextContent();
					MarketManagerUtils.DynamicBrokerageList.add(dbValue);
				}
			}
				if(MarketManagerUtils.DynamicBrokerageList.size()>0) {
					MarketManagerUtils.setBrokerageValuePreference(getApplicationContext(), MarketManagerUtils.DynamicBrokerageList.get(0));
				}
		}

		if(pItemType == ItemType.MANUALMINMAXGOODSWEIGHTENTRYVALUES)
		{
			for(int i=0;i<size;i++)
			{
				// A value that is not an integer, such as "12.5", ends the loop. Limits parsed
				// before it are kept, and the ones after it are skipped.
				try
				{
					Node node = nodeList.item(i);
					if(node.getNodeType() == Node.ELEMENT_NODE)
					{
						String minMaxGoodsValue = node.getTextContent();

						if(node.getNodeName().equals("mingoodsweight"))
						{
							MarketManagerUtils.MinManualGoodsWeight = Integer.parseInt(minMaxGoodsValue);
						}
						else if(node.getNodeName().equals("maxgoodsweight"))
						{
							MarketManagerUtils.MaxManualGoodsWeight = Integer.parseInt(minMaxGoodsValue);
						}
					}
				}
				catch (Exception ex)
				{
					break;
				}
			}
		}

		if(pItemType == ItemType.PURCHASE_SETTINGS)
		{
			List<String> listPurchaseValues =new ArrayList<>();
			for(int i=0;i<size;i++)
			{
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					String sPurchaseValue = node.getTextContent();
					listPurchaseValues.add(sPurchaseValue);
				}
			}

			// The first child is the automatic flag and the second is the manual flag. Each counts
			// only when it is exactly "true".
			String automaticPurchaseValue = "false";
			String manualPurchaseValue = "false";
			if(listPurchaseValues.size()>0) {
				automaticPurchaseValue = listPurchaseValues.get(0);
			}

			if(listPurchaseValues.size()>1) {
				manualPurchaseValue = listPurchaseValues.get(1);
			}

			// When both flags are true, this produces "Auction w/o Broker w Grade;Auction w/o
			// Broker w/o Grade". When neither is, the preference is overwritten with "".
			StringBuilder sb = new StringBuilder();
			if(automaticPurchaseValue.equals("true")) {
				sb.append("Auction w/o Broker w Grade");
			}

			if(manualPurchaseValue.equals("true")) {
				if(!sb.toString().equals("")) {
					sb.append(";");
				}

				sb.append("Auction w/o Broker w/o Grade");
			}

			SharedPreferences preferences = getSharedPreferences("MarketManagerPrefsFile", MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = preferences.edit();
			prefsEditor.putString("purchaseSettingSet", sb.toString());
			// commit() writes synchronously. Its boolean result is not checked.
			prefsEditor.commit();
		}

		if(pItemType == ItemType.GSHEET_SETTING)
		{
			List<String> listGSheetSettings =new ArrayList<>();
			for(int i=0;i<size;i++)
			{
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE)
				{
					String accountNoSetting = node.getTextContent();
					listGSheetSettings.add(accountNoSetting);
				}
			}

			// The first child is the sheet id and the second is the sheet URL. A missing one
			// becomes "".
			String gSheetIdSetting = "";
			String gSheetUrlSetting = "";
			if(listGSheetSettings.size()>0) {
				gSheetIdSetting = listGSheetSettings.get(0);
			}

			if(listGSheetSettings.size()>1) {
				gSheetUrlSetting = listGSheetSettings.get(1);
			}

				MarketManagerUtils.gSheetID = gSheetIdSetting;
				MarketManagerUtils.gSheetUrl = gSheetUrlSetting;
		}

		if(pItemType == ItemType.AVG_PRICE_SETTING)
		{
			// This value is trimmed first, so surrounding whitespace still allows a match on
			// "true".
			String avgPriceSetting = mElement.getTextContent().trim();
			MarketManagerUtils.avgRateSetting = avgPriceSetting.equals("true") ? true : false;
		}

		if(pItemType == ItemType.MANUALBROKERENTRYSETTINGS)
		{
			String manualBrokerEntrySetting = mElement.getTextContent().trim();
			MarketManagerUtils.ManualBrokerEntrySettings = manualBrokerEntrySetting.equals("true") ? true : false;
		}

		if(pItemType == ItemType.ISBROKERFORFARMEROPTIONON)
		{
			String isBrokerForFarmerOption = mElement.getTextContent().trim();
			MarketManagerUtils.isBrokerForFarmerOptionOn = isBrokerForFarmerOption.equals("true") ? true : false;
		}

		if(pItemType == ItemType.MANUALGOODSWEIGHTENTRYSETTINGS)
		{
			String manualGoodsWeightEntrySetting = mElement.getTextContent().trim();
			MarketManagerUtils.ManualGoodsWeightEntrySettings = manualGoodsWeightEntrySetting.equals("true") ? true : false;
			setGoodsName(firm);
		}

		if(pItemType == ItemType.CONVERTEDRECORDRATEEDITABLESETTINGS)
		{
			String manualGoodsWeightEntrySetting = mElement.getTextContent().trim();
			MarketManagerUtils.IsConvertedRateEditable = manualGoodsWeightEntrySetting.equals("true") ? true : false;
		}
	}

	/**
	 * This sets the default goods only when none is selected yet. It uses the first goods entry of
	 * the firm and formats it the same way as the id-map key, unless manual weight entry is on, in
	 * which case only the name is used. If the firm has no lists or empty lists, the exception is
	 * swallowed and the selection stays unset.
	 */
	private void setGoodsName(String firmName) {
		if (mSelectedGoodsName == null || mSelectedGoodsName.equals(""))
		{
			if (mGoodsNameListMap != null && mGoodsNameListMap.size() > 0)
			{
				try {
					ArrayList<String> goodsNameList = mGoodsNameListMap.get(firmName);
					ArrayList<String> goodsNameWeightList = mGoodsNameWeightListMap.get(firmName);
					String goodsName = goodsNameList.get(0);
					String goodsWeight = goodsNameWeightList.get(0);
					if (MarketManagerUtils.ManualGoodsWeightEntrySettings) {
						mSelectedGoodsName = goodsName;
					} else {
						mSelectedGoodsName = goodsName + " - " + goodsWeight + " kg/bag";
					}
				}
				catch (Exception ex)
				{

				}
			}
		}
	}

	public void notifyUserOnConfigChange() {
		// An AsyncTask can run only once, so each notification needs a new task.
		new NotificationTask().execute();
	}

	private class AttemptLogin extends AsyncTask<String, String, JSONObject> {

		private WeakReference<MarketManagerActivity> login_Activity;

		public AttemptLogin(MarketManagerActivity activity) {

			login_Activity = new WeakReference<>(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			String androidId = android.provider.Settings.Secure.getString(getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			// Arguments are read by position: phone number, password, key. At least three must be
			// passed.
			String key = args[2];
			String password = args[1];
			String phoneNumber = args[0];

			JSONObject json = new JSONObject();
			JSONObject jsonResponse = new JSONObject();
			try {
				json.put("PhoneNumber", phoneNumber);
				json.put("Password", password);
				json.put("DeviceId", androidId);
				json.put("Key", "YOUR_API_KEY");
			} catch (JSONException e) {

			}
			String jsonString = json.toString();
			StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
			stringEntity.setContentType("application/json; charset=UTF-8");


			// A failed request is turned into a Status "false" response. This way onPostExecute
			// always has something to act on.
			try {
				jsonResponse = jsonParser.makeHttpRequest("https://mm.backend.example/api/MobileAccount/Login", "POST", stringEntity,false);
			} catch (Exception e) {
				jsonResponse = new JSONObject();
				try {
					jsonResponse.put("Status", "false");
					jsonResponse.put("Message", "Login failed. Please try again.");
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
				}
			}

			return jsonResponse;
		}

		@Override
		protected void onPostExecute(final JSONObject result) {
			super.onPostExecute(result);

			if (result != null) {

				try {
					// Only an explicit "false" status shows the message and closes the activity
					// along with those below it in its affinity. A response without Status throws
					// JSONException, which is caught, and nothing happens.
					if (result.getString("Status").equals("false")) {
						String message = result.getString("Message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						finishAffinity();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}



	/**
	 * This rewrites the stored display names in MM_TABLE from the current configuration, matching
	 * rows by their ids. The new firm, broker and goods names then replace the old ones on
	 * existing records.
	 */
	private void updateDbRecords()
		{
			try {
				LinkedHashMap<String, String> objDbFirmsNameIdMap = mFirmNameIdListMap;
				if (objDbFirmsNameIdMap != null) {
					Set<String> keys = objDbFirmsNameIdMap.keySet();
					for (String key : keys) {
						ContentValues obContentValues = new ContentValues();
						obContentValues.put("Firm", key);
						String firmID = objDbFirmsNameIdMap.get(key);
						String whereClause = "FirmId = ?";
						String[] whereArgs = {firmID};
						mMMTransactionDatabase.update("MM_TABLE", obContentValues, whereClause, whereArgs);
						LinkedHashMap<String, String> objDbBrokerNameIdMap = MarketManagerUtils.mFirmBrokerNameIdListMap.get(key);
						if (objDbBrokerNameIdMap != null) {
							Set<String> objBrokerNameIdKey = objDbBrokerNameIdMap.keySet();
							for (String brokerKey : objBrokerNameIdKey) {
								obContentValues = new ContentValues();
								obContentValues.put("BrokerName", brokerKey);
								String brokerId = objDbBrokerNameIdMap.get(brokerKey);
								// The broker update matches on BrokerId alone, so it changes every
								// row with that id, whatever firm the row belongs to.
								whereClause = "BrokerId = ?";
								String[] objBrokeWhereArgs = {brokerId};
								mMMTransactionDatabase.update("MM_TABLE", obContentValues, whereClause, objBrokeWhereArgs);
							}
						}

						LinkedHashMap<String, String> objDbGoodsNameIdMap = MarketManagerUtils.mFirmGoodsNameIdListMap.get(key);
						if (objDbGoodsNameIdMap != null) {
							Set<String> objGoodsNameIdKey = objDbGoodsNameIdMap.keySet();
							for (String goodsKey : objGoodsNameIdKey) {
								obContentValues = new ContentValues();
								// Goods names are written in the "name - weight kg/bag" key form.
								obContentValues.put("Goods", goodsKey);
								String goodsId = objDbGoodsNameIdMap.get(goodsKey);
								whereClause = "GoodsId = ?";
								String[] objGoodsWherearges = {goodsId};
								mMMTransactionDatabase.update("MM_TABLE", obContentValues, whereClause, objGoodsWherearges);
							}
						}
					}
				}
			}
			catch(Exception pEx)
			{

			}
		}

	
}
