package com.vj.android.mm;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class MarketManagerActivity extends Activity implements
		View.OnClickListener, PostListener, DeleteRecordListener {

	private List<String> mFirmsNameList ;

	private DocumentBuilder mDBBuilder;

	private String mConfigFileName = null;
	private Context mContext = null;
	private Element mElement;

	private SQLiteDatabase mMMTransactionDatabase;


	private void createMarketManagerXMLFile(){
		 File configFile1;

			configFile1 = new File(Environment.getExternalStorageDirectory()
					+ "/MM/" + "marketmanager.xml");
			if (configFile1.exists()) {
				// Delete the file, it will be created again with the same name.
				configFile1.delete();
			}

		mMMTransactionDatabase = MarketManagerUtils.getDB(mContext);
		Cursor cu = mMMTransactionDatabase.query("MM_TABLE", null, "Date = ?", new String[] {MarketManagerUtils.getAPMCCurrentDate()}, null, null, null);
		cu.moveToFirst();
		cu.getCount();
		mConfigFileName = Environment.getExternalStorageDirectory() + "/MM/"
				+ "marketmanager.xml";
		File configFile = new File(mConfigFileName);
		while (!cu.isAfterLast()) {
			// Columns of MM_TABLE by index
			String rate = cu
					.getString(4);
			String firm = cu
					.getString(0);
			String broker = cu
					.getString(1);
			String type = cu
					.getString(8);
			String bags = cu
					.getString(3);
			String weight = cu
					.getString(5);
			String quintal = cu
					.getString(6);
			String grade = cu
					.getString(7);
			String goods = cu
					.getString(10);
			String date = cu
					.getString(2);
			String time = cu
					.getString(11);
			try {
				if (!configFile.exists()) {
					configFile.createNewFile();
					FileOutputStream fOut = new FileOutputStream(configFile);
					XmlSerializer serializer = Xml.newSerializer();
					serializer.setOutput(fOut, "UTF-8");
					serializer.startDocument(null, Boolean.valueOf(false));
					serializer
							.setFeature(
									"http://xmlpull.org/v1/doc/features.html#indent-output",
									true);
					serializer.startTag(null, "market_manager");
					serializer.startTag(null, "entries");
					serializer.startTag(null, "entry");
					serializer.startTag(null, "firm");
					serializer.text(firm);
					serializer.endTag(null, "firm");

					serializer.startTag(null, "goods");
					serializer.text(goods);
					serializer.endTag(null, "goods");

					serializer.startTag(null, "broker");
					serializer.text(broker);
					serializer.endTag(null, "broker");

					serializer.startTag(null, "bags");
					serializer.text("" + bags);
					serializer.endTag(null, "bags");

					serializer.startTag(null, "rate");
					serializer.text("" + rate);
					serializer.endTag(null, "rate");

					serializer.startTag(null, "datetime");
					serializer.text(date + " " + time);
					serializer.endTag(null, "datetime");

					serializer.startTag(null, "type");
					serializer.text(type);
					serializer.endTag(null, "type");

					serializer.startTag(null, "grade");
					serializer.text("");
					serializer.endTag(null, "grade");

					serializer.startTag(null, "lose_weight");
					serializer.text("" + weight);
					serializer.endTag(null, "lose_weight");

					serializer.startTag(null, "quintal");
					serializer.text("" + quintal);
					serializer.endTag(null, "quintal");

					serializer.endTag(null, "entry");
					serializer.endTag(null, "entries");
					serializer.endTag(null, "market_manager");
					serializer.endDocument();
					serializer.flush();
					fOut.close();
				} else {
					Document doc = mDBBuilder.parse(configFile);

					NodeList config = doc.getElementsByTagName("entries");
					Node child = config.item(0);
					Element entryElement = doc.createElement("entry");
					Element firmElement = doc.createElement("firm");
					firmElement.setTextContent(firm);
					entryElement.appendChild(firmElement);

					Element goodsElement = doc.createElement("goods");
					goodsElement.setTextContent(goods);
					entryElement.appendChild(goodsElement);

					Element brokerElement = doc.createElement("broker");
					brokerElement.setTextContent(broker);
					entryElement.appendChild(brokerElement);

					Element bagsElement = doc.createElement("bags");
					bagsElement.setTextContent("" + bags);
					entryElement.appendChild(bagsElement);

					Element rateElement = doc.createElement("rate");
					rateElement.setTextContent("" + rate);
					entryElement.appendChild(rateElement);

					Element dateElement = doc.createElement("datetime");
					dateElement.setTextContent(date + " " + time);
					entryElement.appendChild(dateElement);

					Element typeElement = doc.createElement("type");
					typeElement.setTextContent(type);
					entryElement.appendChild(typeElement);

					Element gradeElement = doc.createElement("grade");
					gradeElement.setTextContent("" + grade);
					entryElement.appendChild(gradeElement);

					Element weightElement = doc.createElement("lose_weight");
					weightElement.setTextContent("" + weight);
					entryElement.appendChild(weightElement);

					Element quintalElement = doc.createElement("quintal");
					quintalElement.setTextContent("" + quintal);
					entryElement.appendChild(quintalElement);

					child.appendChild(entryElement);

					Transformer transformer = TransformerFactory.newInstance()
							.newTransformer();
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					transformer.setOutputProperty(OutputKeys.STANDALONE, "no");

					StreamResult result = new StreamResult(configFile);
					DOMSource source = new DOMSource(doc);
					transformer.transform(source, result);
				}
			} catch (Exception e) {
				Log.v("MM", "Exception is : " + e.getMessage());
				Log.e("IOException", "exception in createNewFile() method");
			}

			cu.moveToNext();

		}
				
	}
	
	enum ItemType {
		APMC, GOODS, FIRMS, BROKER, APMC_TIME, SMS_SETTING, GSHEET_SETTING, AVG_PRICE_SETTING, LOGIN_PASSWORD, UID, GRADE, FARMERS, FARMER_SETTING_TAG, PURCHASE_SETTINGS, DYNAMIC_BROKERAGE_SETTING, DYNAMIC_BROKERAGE_VALUES, MANUALBROKERENTRYSETTINGS, CONVERTEDRECORDRATEEDITABLESETTINGS, FARMER, MANUALGOODSWEIGHTENTRYSETTINGS, MANUALMINMAXGOODSWEIGHTENTRYVALUES, ISBROKERFORFARMEROPTIONON
	}
	List<String> farmerName = new ArrayList<String>();
	List<String> farmerPlace = new ArrayList<String>();
	List<String> farmerContactNo = new ArrayList<String>();
	List<String> farmerIds = new ArrayList<String>();
	protected void openConfigXMLFile() {

		farmerName = new ArrayList<String>();
		farmerPlace = new ArrayList<String>();
		farmerContactNo = new ArrayList<String>();
		farmerIds = new ArrayList<String>();
		MarketManagerUtils.mFarmerNameIdListMap = new LinkedHashMap<String, String>();
		File file = Environment.getExternalStorageDirectory();
		File configfilemyConfig = null, configfileconfig = null;
		boolean myconfdeleted = false;

		try {
			configfilemyConfig = new File(file + "/MM/" + "myConfig.xml");
			mConfigFileName = file + "/MM/" + "config.xml";
			
			Document doc;
			if (!configfilemyConfig.exists()) {
				configfileconfig = new File(mConfigFileName);
				doc = mDBBuilder.parse(configfileconfig);
			}
			else {
				myconfdeleted = true;
				doc = mDBBuilder.parse(configfilemyConfig);
			}

			doc.getDocumentElement().normalize();
			// XML is represented in Java as a hierarchy of node objects with
			// children node objects.
			NodeList apmc_name = doc.getElementsByTagName("apmc");
			Node child;
			child = apmc_name.item(0);
			int firms_count = apmc_name.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = apmc_name.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.APMC);
				}
			}


			NodeList firmsNameList = doc.getElementsByTagName("firms");
			child = firmsNameList.item(0);
			NodeList grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.FIRMS);
				}
			}

			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.GOODS);
				}
			}
			
			NodeList farmersNameList = doc.getElementsByTagName("farmers");
			child = farmersNameList.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.FARMERS);
				}
			}

			NodeList apmc_time = doc.getElementsByTagName("apmc_time");
			child = apmc_time.item(0);
			firms_count = apmc_time.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = apmc_time.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.APMC_TIME);
				}
			}

			NodeList dynamicbrokeragenodelist = doc.getElementsByTagName("dynamicbrokerage");
			child = dynamicbrokeragenodelist.item(0);
			firms_count = dynamicbrokeragenodelist.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = dynamicbrokeragenodelist.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.DYNAMIC_BROKERAGE_SETTING);
				}
			}
			
			Node node;
			node = doc.getElementsByTagName("sms_setting").item(0);
			firms_count = node.getChildNodes().getLength();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				mElement = (Element) node;
				getElementDetails(ItemType.SMS_SETTING);
			}

			node = doc.getElementsByTagName("brokerage_setting").item(0);
			firms_count = node.getChildNodes().getLength();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				mElement = (Element) node;
				getElementDetails(ItemType.DYNAMIC_BROKERAGE_VALUES);

			}
			
			node = doc.getElementsByTagName("minmaxgoodsweight").item(0);
			firms_count = node.getChildNodes().getLength();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				mElement = (Element) node;
				getElementDetails(ItemType.MANUALMINMAXGOODSWEIGHTENTRYVALUES);
				
			}
			Node purchaseNode = doc.getElementsByTagName("purchase_setting").item(0);
			firms_count = purchaseNode.getChildNodes().getLength();
			if (purchaseNode.getNodeType() == Node.ELEMENT_NODE) {
				mElement = (Element) purchaseNode;
				getElementDetails(ItemType.PURCHASE_SETTINGS);
			}
			
			NodeList avgPriceSetting = doc.getElementsByTagName("avg_price_setting");
			child = avgPriceSetting.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.AVG_PRICE_SETTING);
				}
			}

			
			
			NodeList manualbrokerentrysettingsnodelist = doc.getElementsByTagName("manualbrokerentrysettings");
			child = manualbrokerentrysettingsnodelist.item(0);
			firms_count = manualbrokerentrysettingsnodelist.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = manualbrokerentrysettingsnodelist.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.MANUALBROKERENTRYSETTINGS);
				}
			}
			
			NodeList isbrokerforfarmeroptionon = doc.getElementsByTagName("isbrokerforfarmeroptionon");
			child = isbrokerforfarmeroptionon.item(0);
			firms_count = isbrokerforfarmeroptionon.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = isbrokerforfarmeroptionon.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.ISBROKERFORFARMEROPTIONON);
				}
			}

			NodeList manualgoodsweightentrysettings = doc.getElementsByTagName("manualgoodsweightentry");
			child = manualgoodsweightentrysettings.item(0);
			firms_count = manualgoodsweightentrysettings.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = manualgoodsweightentrysettings.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.MANUALGOODSWEIGHTENTRYSETTINGS);
				}
			}

			NodeList convertedrecordrateeditablesettings = doc.getElementsByTagName("isconvertedrecordrateeditable");
			child = convertedrecordrateeditablesettings.item(0);
			firms_count = convertedrecordrateeditablesettings.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = convertedrecordrateeditablesettings.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.CONVERTEDRECORDRATEEDITABLESETTINGS);
				}
			}
			
			NodeList farmers_setting = doc.getElementsByTagName("farmers_setting");
			child = farmers_setting.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.TEXT_NODE) {
					MarketManagerUtils.isFarmerSettingsApplied = child.getTextContent().equals("true");
				}
			}
			
			NodeList directfarmers_setting = doc.getElementsByTagName("directfarmers_setting");
			child = directfarmers_setting.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.TEXT_NODE) {
					MarketManagerUtils.isPurchaseFromFarmer = child.getTextContent().equals("true");
				}
			}
			

			NodeList farmermultiplewtentries = doc.getElementsByTagName("farmermultiplewtentries");
			child = farmermultiplewtentries.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.TEXT_NODE) {
					MarketManagerUtils.isFarmerMultipleWeightEntriesAllowed = child.getTextContent().equals("true");
				}
			}
			
			NodeList farmeronlyvisible = doc.getElementsByTagName("directfarmersonlyvisible");
			child = farmeronlyvisible.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.TEXT_NODE) {
					MarketManagerUtils.onlyDirectFarmersVisible = child.getTextContent().equals("true");
				}
			}
			
			NodeList quintalentry = doc.getElementsByTagName("enablequintalentry");
			child = quintalentry.item(0);
			grandChild = child.getChildNodes();
			firms_count = grandChild.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grandChild.item(i);
				if (child.getNodeType() == Node.TEXT_NODE) {
					MarketManagerUtils.enablequintalentry = child.getTextContent().equals("true");
				}
			}
			
			

			NodeList login_password = doc.getElementsByTagName("login_password");
			child = login_password.item(0);
			int loginNumberCount = login_password.getLength();
			for (int i = 0; i < loginNumberCount; i++) {
				child = login_password.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.LOGIN_PASSWORD);
				}
			}


			NodeList uid = doc.getElementsByTagName("uid");
			child = uid.item(0);
			int iCount = uid.getLength();
			for (int i = 0; i < iCount; i++) {
				child = uid.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.UID);
				}
			}

			
			NodeList grade = doc.getElementsByTagName("grade");
			child = grade.item(0);
			firms_count = grade.getLength();
			for (int i = 0; i < firms_count; i++) {
				child = grade.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					mElement = (Element) child;
					getElementDetails(ItemType.GRADE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If myConfig.xml was read, move it over config.xml.
		if (configfilemyConfig != null && myconfdeleted) {
			File configfile = new File(file + "/MM/", "config.xml");
			boolean b = configfilemyConfig.renameTo(configfile);
			if (!b) {
				configfile.delete();
			}
		}
		
		MarketManagerUtils.Firms = new ArrayList<String>();
		MarketManagerUtils.Firms.add("All");
		Iterator<String> iterator = mFirmsNameList.iterator();
		while (iterator.hasNext()) {
			MarketManagerUtils.Firms.add(iterator.next());
		}
	}

}
