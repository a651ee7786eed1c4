package com.vj.android.mm;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MarketManagerActivity extends Activity implements View.OnClickListener, PostListener, DeleteRecordListener{

	private List<String> mBrokerNameList;
	List<String> filteredBrokerList;
	private Bundle mSelectedBrokerBundle = null;
	private Bundle mPSSelectionBundle = null;
	private String mPSSelectedItem = null;
	private String mSelectedGoodsName = null;
	private String mAPMCName = null;
	private String mGradeLabel = null;
	private String mTotalReceitCounter = null;
	private int mSelectedGoodsId = 0;
	private TextView mSelectedAPMCTitleTV = null;
	private Bundle mSelectedGoodsBundle = null;
	private Bundle mSelectedGoodsWeightBundle = null;
	private Bundle mFirmSelectioBundle = null;
	private Bundle mSelectedGoodsBundleValue = null;
	private String mConfigFileName = null;
	private String mSelectedFirmName = null;
	private boolean brokerViewSelected;
	
	private ListView mBrokerNameListView;
	private ListView mFarmerNameListView;
	private EditText editSearch;
	private SQLiteDatabase mMMTransactionDatabase;
	private DocumentBuilder mDBBuilder;
	private static CharSequence[] mGoodsNameArray;
	private static CharSequence[] mGoodsWeightArray;
	private static CharSequence[] mGoodsNameAndWeightArray;
	private LinkedHashMap<String,ArrayList<String>> mGoodsNameListMap = new LinkedHashMap<String,ArrayList<String>>();
	private LinkedHashMap<String,ArrayList<String>> mGoodsNameWeightListMap = new LinkedHashMap<String,ArrayList<String>>();
	private boolean isWindowOpened = false;
	private Context mContext = null;
	
	private MarketManagerFileObserver mFileObserver = null;
	
	private void openEntryDialogs(final boolean addNewBroker) {
		
		MarketManagerUtils.AddNewBroker = addNewBroker;

		Bundle searchQueryBundle = new Bundle();
		searchQueryBundle.putString("searchedText", editSearch.getText().toString());
	    
		if(mPSSelectedItem.equalsIgnoreCase("Auction w Grade")) {
    		
			getNewBundleValue();
    		Intent goodsAuctionWithGradeEntryIntent = new Intent(mContext, AuctionWithGrade.class);
    		goodsAuctionWithGradeEntryIntent.putExtras(mFirmSelectioBundle);
    		goodsAuctionWithGradeEntryIntent.putExtras(mPSSelectionBundle);
    		goodsAuctionWithGradeEntryIntent.putExtras(mSelectedGoodsBundle);
    		goodsAuctionWithGradeEntryIntent.putExtras(mSelectedGoodsWeightBundle);
    		goodsAuctionWithGradeEntryIntent.putExtras(mSelectedBrokerBundle);
    		goodsAuctionWithGradeEntryIntent.putExtras(mSelectedGoodsBundleValue);
    		goodsAuctionWithGradeEntryIntent.putExtras(searchQueryBundle);
    		startActivityForResult(goodsAuctionWithGradeEntryIntent, 105);
    		isWindowOpened = true; 
    	} else if(mPSSelectedItem.equalsIgnoreCase("Auction w/o Grade")) {
    		
    		getNewBundleValue();
    		Intent GoodsWithoutGradeEntryIntent = new Intent(mContext, AuctionWithoutGrade.class);
    		GoodsWithoutGradeEntryIntent.putExtras(mFirmSelectioBundle);
    		GoodsWithoutGradeEntryIntent.putExtras(mPSSelectionBundle);
    		GoodsWithoutGradeEntryIntent.putExtras(mSelectedGoodsBundle);
    		GoodsWithoutGradeEntryIntent.putExtras(mSelectedGoodsWeightBundle);
    		GoodsWithoutGradeEntryIntent.putExtras(mSelectedBrokerBundle);
    		GoodsWithoutGradeEntryIntent.putExtras(mSelectedGoodsBundleValue);
    		GoodsWithoutGradeEntryIntent.putExtras(searchQueryBundle);
    		startActivityForResult(GoodsWithoutGradeEntryIntent, 106);
    		isWindowOpened = true; 
	    	    
	    } else if(mPSSelectedItem.equalsIgnoreCase("Purchase w Grade")) {
	    	
	    	openBrokerPurchaseScreen(searchQueryBundle);
	    	
    	} else if(mPSSelectedItem.equalsIgnoreCase("Purchase w/o Grade")) {
	    		
	    	getNewBundleValue();
    		Intent PurchaseWithoutGradeEntryIntent = new Intent(mContext, PurchaseWithoutGrade.class);
    		PurchaseWithoutGradeEntryIntent.putExtras(mFirmSelectioBundle);
    		PurchaseWithoutGradeEntryIntent.putExtras(mPSSelectionBundle);
    		PurchaseWithoutGradeEntryIntent.putExtras(mSelectedGoodsBundle);
    		PurchaseWithoutGradeEntryIntent.putExtras(mSelectedGoodsWeightBundle);
    		PurchaseWithoutGradeEntryIntent.putExtras(mSelectedBrokerBundle);
    		PurchaseWithoutGradeEntryIntent.putExtras(mSelectedGoodsBundleValue);
    		PurchaseWithoutGradeEntryIntent.putExtras(searchQueryBundle);
    		startActivityForResult(PurchaseWithoutGradeEntryIntent, 104);
    		isWindowOpened = true; 
    	}
	}

	private void openBrokerPurchaseScreen(Bundle searchQueryBundle) {
		Bundle viewBundle = new Bundle();
		viewBundle.putBoolean("brokerViewSelected", brokerViewSelected);
		
		getNewBundleValue();
		Intent PurchaseWithGradeEntryIntent = new Intent(mContext, PurchaseWithGrade.class);
		PurchaseWithGradeEntryIntent.putExtras(mFirmSelectioBundle);
		PurchaseWithGradeEntryIntent.putExtras(mPSSelectionBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedGoodsBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedGoodsWeightBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedBrokerBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedGoodsBundleValue);
		PurchaseWithGradeEntryIntent.putExtras(searchQueryBundle);
		PurchaseWithGradeEntryIntent.putExtras(viewBundle);
		startActivityForResult(PurchaseWithGradeEntryIntent, 103);
		isWindowOpened = true;  
	}
	
	private void openFarmerPurchaseScreen(Bundle searchQueryBundle) {
		
		getNewBundleValue();
		Intent PurchaseWithGradeEntryIntent = new Intent(mContext, FarmerPurchaseWithGrade.class);
		PurchaseWithGradeEntryIntent.putExtras(mFirmSelectioBundle);
		PurchaseWithGradeEntryIntent.putExtras(mPSSelectionBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedGoodsBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedGoodsWeightBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedBrokerBundle);
		PurchaseWithGradeEntryIntent.putExtras(mSelectedGoodsBundleValue);
		PurchaseWithGradeEntryIntent.putExtras(searchQueryBundle);
		startActivityForResult(PurchaseWithGradeEntryIntent, 105);
		isWindowOpened = true;  
	}	
		
	protected void createUpdatePasswordDialog() {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MarketManagerActivity.this);
		alertDialog.setCancelable(false);
        alertDialog.setTitle("Password");
        alertDialog.setMessage("Please Enter New Password");
        
		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(20,20,20,20);
		final EditText input = new EditText(MarketManagerActivity.this);
        input.setInputType(16384);//android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
		input.setLayoutParams(lp);
		
        alertDialog.setView(input);

        alertDialog.setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                	try {
		        
                		/**
                		 * Load the configuration file
                		 */
	        			mConfigFileName = Environment.getExternalStorageDirectory() + "/MM/config.xml";
	        			File configFile = new File(mConfigFileName);
	        			Document document = mDBBuilder.parse(configFile);
						/**
                		 * Get login password node from xml
                		 */
						Node videoDescNode = document.getElementsByTagName("login_password").item(0);
						videoDescNode.getChildNodes();
						videoDescNode.setTextContent(input.getText().toString());

						Transformer transformer = TransformerFactory.newInstance().newTransformer();
						transformer.transform(new DOMSource(document), new StreamResult(new File(mConfigFileName)));
						
						Toast.makeText(mContext, "Password Updated Successfully ", Toast.LENGTH_LONG).show();


                	} catch (Exception e) {
	    			
                		e.printStackTrace();
	    			}
                }
            });

        
        alertDialog.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            });

        alertDialog.show();
	}
	
	protected void createUpdateGradeLabelDialog() {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
        alertDialog.setTitle("Grade");
        alertDialog.setMessage("Please Enter New Label");

		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(20,20,20,20);
		final EditText input = new EditText(this);
        input.setInputType(16384);//android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
		input.setLayoutParams(lp);
		
        alertDialog.setView(input);

        alertDialog.setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                	try {
		        
                		/**
                		 * Load the configuration file
                		 */
	        			mConfigFileName = Environment.getExternalStorageDirectory() + "/MM/config.xml";
	        			File configFile = new File(mConfigFileName);
	        			Document document = mDBBuilder.parse(configFile);
						
						addNewGradeLabel(document, input.getText().toString());

						Toast.makeText(mContext, "Grade Label Updated Successfully ", Toast.LENGTH_LONG).show();
                	} catch (Exception e) {
	    			
                		e.printStackTrace();
	    			}
                }
            });

        
        alertDialog.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            });

        alertDialog.show();
	}

	private void addNewGradeLabel(Document document, String gradeLabel) throws IOException, SAXException, TransformerException {
		
		Node videoDescNode = document.getElementsByTagName("login_password").item(0);
		videoDescNode.getChildNodes();
		videoDescNode.setTextContent(gradeLabel);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(new DOMSource(document), new StreamResult(new File(mConfigFileName)));
		
		mGradeLabel = gradeLabel;
		MarketManagerUtils.GradeLabel = gradeLabel;
	}

	protected void createAPMCDialog() {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
        alertDialog.setTitle("APMC Name");
        alertDialog.setMessage("Please Enter APMC Name");

		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(20,20,20,20);
		final EditText input = new EditText(this);
        input.setInputType(16384);//android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
		input.setLayoutParams(lp);
		
        alertDialog.setView(input);

        alertDialog.setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	
                	try {
		        
                		/**
                		 * Load the configuration file
                		 */
	        			mConfigFileName = Environment.getExternalStorageDirectory() + "/MM/config.xml";
	        			File configFile = new File(mConfigFileName);
	        			Document document = mDBBuilder.parse(configFile);
	        			
	        			String enteredAPMCName = input.getText().toString();
						addNewAPMCName(document, enteredAPMCName);
						
						Toast.makeText(mContext, "APMC Name Added Successfully ", Toast.LENGTH_LONG).show();
                	} catch (Exception e) {
	    			
                		e.printStackTrace();
	    			}
                }
            });

        
        alertDialog.setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    
                }
            });

        alertDialog.show();
	}
	
	private void addNewAvgSetting(Document document, String setting) throws TransformerException {

		Node videoDescNode = document.getElementsByTagName("avg_price_setting").item(0);
		
		//remove previous xml list children (backwards, the list is live)
		NodeList nodeList = videoDescNode.getChildNodes();
		for (int i = nodeList.getLength() - 1; i >= 0; i--) {
			videoDescNode.removeChild(nodeList.item(i));
		}

		Element e = document.createElement("visible");
		e.appendChild(document.createTextNode(setting));
		videoDescNode.appendChild(e);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(new DOMSource(document), new StreamResult(new File(mConfigFileName)));
		MarketManagerUtils.avgRateSetting = setting.toLowerCase().equals("true");
		
		mSelectedAPMCTitleTV.setText("APMC - "+mAPMCName+" (R:"+mTotalReceitCounter+")");
	}

	private void addNewFarmerSetting(Document document, String setting) throws TransformerException {

		Node videoDescNode = document.getElementsByTagName("farmers_setting").item(0);
		
		//remove previous xml list children (backwards, the list is live)
		NodeList nodeList = videoDescNode.getChildNodes();
		for (int i = nodeList.getLength() - 1; i >= 0; i--) {
			videoDescNode.removeChild(nodeList.item(i));
		}

		Element e = document.createElement("visible");
		e.appendChild(document.createTextNode(setting));
		videoDescNode.appendChild(e);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(new DOMSource(document), new StreamResult(new File(mConfigFileName)));
		MarketManagerUtils.farmerSetting = setting.toLowerCase();
	}

	private void addNewAPMCName(Document document, String enteredAPMCName) throws TransformerException {
		
		if (!mAPMCName.trim().equals(enteredAPMCName.trim())) {
			/**
			 * Get APMC name node from xml
			 */
			Node videoDescNode = document.getElementsByTagName("apmc").item(0);
			videoDescNode.getChildNodes();
			videoDescNode.setTextContent(enteredAPMCName);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(new DOMSource(document), new StreamResult(new File(mConfigFileName)));
			
			mAPMCName = enteredAPMCName;
			mSelectedAPMCTitleTV.setText("APMC - "+mAPMCName+" (R:"+mTotalReceitCounter+")");
		}
	}
    
    protected void createSettingsDialog() {

	    final SharedPreferences settings = getSharedPreferences("language", 0);
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    		alertDialog.setCancelable(false);
            alertDialog.setTitle("Settings");
            alertDialog.setMessage("Language Settings");

            Context ctx=alertDialog.getContext();
            LinearLayout layout=new LinearLayout(ctx);
            layout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    		lp.setMargins(20,20,20,20);

            
    		final Spinner input = new Spinner(ctx);
    	    input.setPadding(20, 20, 20, 20);
    	    input.setLayoutParams(lp);
    	    
    	    String[] languages = {
    	    	"EN",
				"MR",
				"HI",
				"KN"};

    	    final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, languages);
    	    input.setAdapter(adapter);
    	    
    	    // preselect the stored language, falling back to the first entry
    	    String selectedLanguage = settings.getString("language", "EN");
    	    int spinnerPosition = 0;
    	    switch (selectedLanguage) {
			case "EN":
				spinnerPosition = 0;
				break;
			case "MR":
				spinnerPosition = 1;
				break;
			case "HI":
				spinnerPosition = 2;
				break;
			case "KN":
				spinnerPosition = 3;
				break;
			default:
				break;
			}
    	    input.setSelection(spinnerPosition);
    	    
            layout.addView(input);
            alertDialog.setView(layout);

            alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    	try {
            	
                    		SharedPreferences.Editor editor = settings.edit();
                    		editor.putString("language", String.valueOf(input.getSelectedItem()));
                    		editor.commit();
                    		
    	    			} catch (Exception e) {
    		    		
    	    				e.printStackTrace();
    		    		}
                    }
                });

            alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                });

            alertDialog.show();
	}
    
    @Override
    protected void onDestroy() {
	super.onDestroy();
	if(mMMTransactionDatabase != null)
		mMMTransactionDatabase.close();
	if(mFileObserver!=null)
		mFileObserver.stopWatching();
    }

    protected void createGoodsDialog() {
    	
    	if(mSelectedFirmName != null && mGoodsNameListMap.get(mSelectedFirmName)!= null) {
    		
    		if(!MarketManagerUtils.ManualGoodsWeightEntrySettings) {
    		
		    	final int goodsLength = mGoodsNameListMap.get(mSelectedFirmName).size();
		    	
		    	MarketManagerActivity.mGoodsNameAndWeightArray = new CharSequence[goodsLength];
		    	
		    	for(int j = 0; j<MarketManagerActivity.mGoodsNameAndWeightArray.length;j++) {
		    		MarketManagerActivity.mGoodsNameAndWeightArray[j] = mGoodsNameListMap.get(mSelectedFirmName).get(j)+" - "+mGoodsNameWeightListMap.get(mSelectedFirmName).get(j)+" kg/bag";
		    	}
		    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
		    	builder.setTitle("Goods");
		    	builder.setSingleChoiceItems(MarketManagerActivity.mGoodsNameAndWeightArray, -1, new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int item) {
		    	    	
		    	    	for(int j = 0; j<goodsLength;j++){
			    	    	mSelectedGoodsName = MarketManagerActivity.mGoodsNameAndWeightArray[item].toString(); 
			    	    }
		    	    	dialog.cancel();
		    	    	mSelectedGoodsId = item;
		    	    	
	    	    		MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.GOODS, mSelectedGoodsName);
			    		MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.GOODS_SELECTED, ""+mSelectedGoodsId);
			    		
			    		
			    		refreshBrokerList();
			    		
			    		refreshFarmerList();
		    	    }
		    	});
		    	AlertDialog dialog = builder.create();
		    	dialog.show();
		    	dialog.setCanceledOnTouchOutside(false);
    		} else {
    			// manual goods weight entry: offer only the distinct goods names
    			final int goodsLength = mGoodsNameListMap.get(mSelectedFirmName).size();
		    	ArrayList<String> goodsList = getDistinctGoodsArray(goodsLength);
		    	
		    	final CharSequence[] goods = goodsList.toArray(new CharSequence[goodsList.size()]);
		    	AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen));
		    	builder.setTitle("Goods");
		    	builder.setSingleChoiceItems(goods, -1, new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int item) {
		    	    	
		    	    	for(int j = 0; j<goodsLength;j++){
			    	    	mSelectedGoodsName = goods[item].toString(); 
			    	    }
		    	    	dialog.cancel();
		    	    	mSelectedGoodsId = item;
		    	    	
	    	    		MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.GOODS, mSelectedGoodsName);
			    		MarketManagerUtils.saveStatus(mContext, "MarketManagerPrefsFile", MarketManagerUtils.StatusType.GOODS_SELECTED, ""+mSelectedGoodsId);
			    		
			    		
			    		refreshBrokerList();
			    		
			    		refreshFarmerList();
		    	    }
		    	});
		    	AlertDialog dialog = builder.create();
		    	dialog.show();
		    	dialog.setCanceledOnTouchOutside(false);
    		}
	    	
    	}

    }

	private ArrayList<String> getDistinctGoodsArray(int goodsLength) {
		mGoodsNameAndWeightArray = new CharSequence[goodsLength];
		for(int j = 0; j<MarketManagerActivity.mGoodsNameAndWeightArray.length;j++) {
    		mGoodsNameAndWeightArray[j] = mGoodsNameListMap.get(mSelectedFirmName).get(j);
    	}
		
		ArrayList<String> tempArrayList = new ArrayList<String>();
		
		for(CharSequence charSequence : mGoodsNameAndWeightArray) {
			if(!tempArrayList.contains(charSequence))
		    	tempArrayList.add(String.valueOf(charSequence));
		}
		
		return tempArrayList;
	}
    
    private ArrayList<String> getGoodsArray(int goodsLength) {
		mGoodsNameAndWeightArray = new CharSequence[goodsLength];
		for(int j = 0; j<MarketManagerActivity.mGoodsNameAndWeightArray.length;j++) {
			if(!MarketManagerUtils.ManualGoodsWeightEntrySettings) {
				mGoodsNameAndWeightArray[j] = mGoodsNameArray[j]+" - "+mGoodsWeightArray[j]+" kg/bag";
			} else {
				mGoodsNameAndWeightArray[j] = mGoodsNameListMap.get(mSelectedFirmName).get(j);
			}
    	}
		
		ArrayList<String> tempArrayList = new ArrayList<String>();
		
		for(CharSequence charSequence : mGoodsNameAndWeightArray) {
			if(!tempArrayList.contains(charSequence))
		    	tempArrayList.add(String.valueOf(charSequence));
		}
		
		return tempArrayList;
	}
    
    private void refreshBrokerList() {
    	if (mBrokerNameList != null && mBrokerNameList.size() > 0) {
    		filteredBrokerList.clear();
    		updateBrokerList();
    		updateHeader();
    		
    		MarketManagerUtils.selectedBrokerIndex = 0;
    		MarketManagerUtils.selectedFarmerIndex = 0;
    		
    		mBrokerNameListView.clearFocus();
    		mBrokerNameListView.requestFocusFromTouch();
    		mBrokerNameListView.setSelection(0);
    		
    		mFarmerNameListView.clearFocus();
    		mFarmerNameListView.requestFocusFromTouch();
    		mFarmerNameListView.setSelection(0);
        }
        
        if(!editSearch.getText().toString().equals(""))
        	editSearch.setText("");
    }
}
