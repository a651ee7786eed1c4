/*
 * Lists farmer names sorted and numbered, and records the tapped name and index in shared static
 * state before closing. A side bar of first letters, rebuilt whenever window focus changes,
 * scrolls the list to the group under a touch or drag. Logged-out users are sent back to the
 * splash screen before any views are set up.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class select extends Activity  {

	private static final String PREFS_NAME = "MarketManagerPrefsFile";
	private Context mContext = null;
	public static final boolean DEBUG = false;
	private List<String> mFarmerNameList;
	private ArrayAdapter<String> mFarmerNameListAdapter;
	private ListView mFarmerNameListView;
	private String mSelectedFarmerName;
	/**
	 * Each entry is {first letter, index of the group's first name, index of its last name} in the
	 * sorted list.
	 */
	private ArrayList<Object[]> indexList= null;
	private GestureDetector mGestureDetector;
	/**
	 * Last touch point on the side bar, updated by touches and then moved by scroll distances.
	 */
	private static float sideIndexX, sideIndexY;
	private int sideIndexHeight;
	private int indexListSize;
	
	private boolean isWindowOpened;
	/**
	 * Set by a side-bar touch so that the list click it may produce is ignored once.
	 */
	boolean isScrollbarClicked = false;
	boolean isItemClicked = false;
	
	/**
	 * Passes each text change to the adapter's filter.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mFarmerNameListAdapter.getFilter().filter(s);
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		MarketManagerUtils.fullScreenMode(this);
		setContentView(R.layout.farmerlist);
		mContext = getApplicationContext();

		
		if(checkLogout()) return;
		initialization();
		onClickListnerItem();
		
		// This is the same list object held by MarketManagerUtils, so the sort below reorders the
		// shared list. That keeps click positions aligned with the numbered rows.
		mFarmerNameList = MarketManagerUtils.mFarmersNameList;
			
		displayFarmerNameValue();
	}
	
	private void onClickListnerItem(){
		mFarmerNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	// The flag is cleared after every click, so only the first click after a side-bar
            	// touch is skipped.
            	if (!isScrollbarClicked) {
            		mSelectedFarmerName = mFarmerNameList.get(position);
	            	MarketManagerUtils.selectedFarmer = mSelectedFarmerName;
	            	MarketManagerUtils.selectedFarmerIndex = position;
	            	select.this.finish();
            	}
            	isScrollbarClicked = false;
            	
            }
        });
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		if(checkLogout()) return;
		getSharedPreferences(PREFS_NAME, 0);
	}
	
	  
	    public void onBackPressed() {
	    	select.this.finish();
	    }
	
	  
	    
	
	private void initialization() {
		mFarmerNameListView = (ListView) findViewById(R.id.FarmerNameListView);
		mFarmerNameListView.setFocusableInTouchMode(true);
		
		mFarmerNameListView.setSelected(true);
		mFarmerNameListView.setFastScrollEnabled(true);
		mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if(mGestureDetector.onTouchEvent(event)){
			
			return true;
		}
		else{
			return false;
		}
	}
	
  	/**
  	 * Expects a sorted list of non-empty names; an empty name makes substring throw. Trace for
  	 * Amit, Anil, Bala: a placeholder {"", -1, -1} is added first, then {A, 0, 1}, and at the end
  	 * {B, 2, 2}. The placeholder is then removed. An empty input yields an empty index.
  	 */
  	private ArrayList<Object[]> createIndex(List<String> productListForNames) {
		
		String curName = "";
		ArrayList<Object[]> productList = new ArrayList<Object[]>();
		
		int pos = 0;
		for (int i = 0; i < productListForNames.size(); i++) {

			String name = productListForNames.get(i).substring(0, 1);
			
			if (!name.equals(curName)) {
				
				productList.add(new Object[] { curName, pos - 1, i - 1 });
				pos = i + 1;
				curName = name;
			} 
		}
		productList.add(new Object[] { curName, pos - 1,productListForNames.size() - 1 });
		if(productList.size() > 0){
			productList.remove(0);
		}
		
		return productList;
  	}

  	/**
  	 * Each letter gets layout weight 1, so all letters share the bar height equally, which is what
  	 * displayListItem assumes when dividing the height by the count.
  	 */
  	@Override
  	public void onWindowFocusChanged(boolean hasFocus) {	
  		super.onWindowFocusChanged(hasFocus);
  		final LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
  		sideIndex.removeAllViews();
  		indexList = createIndex(mFarmerNameList);
  		indexListSize = indexList.size();
  	
  		int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
  		int tmpIndexListSize = indexListSize;
  		
  		while (tmpIndexListSize > indexMaxSize) {
  			tmpIndexListSize = tmpIndexListSize / 2;
  		}

  		 
  		for (int i = 0; i < indexListSize; i++) {
  			 
  			Object[] tmpIndexItem = indexList.get(i);
  			
  			String tmpLetter = tmpIndexItem[0].toString();
  			
  			TextView tmpTV = new TextView(this);
  			tmpTV.setText(tmpLetter);
  			tmpTV.setGravity(Gravity.CENTER);
  			tmpTV.setTextSize(15);
  			tmpTV.setTextColor(Color.BLACK);
  			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
  					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
  			tmpTV.setLayoutParams(params);  
  			
  			sideIndex.addView(tmpTV);
  			
  		}
  			
  			// Returns false so the touch is not consumed here.
  			sideIndex.setOnTouchListener(new View.OnTouchListener() {
  			public boolean onTouch(View v, MotionEvent event) {
  				
  				sideIndexHeight = v.getHeight();
  		    	sideIndexX = event.getX();
  		    	sideIndexY = event.getY();
  		        displayListItem();
  		    	isScrollbarClicked = true;
  		    	return false;
	  		
  		    	}});
  	}
  	
  	/**
  	 * Maps the touch Y to a letter, then to a row within that letter's group. Example: a 260 px
  	 * bar with 13 letters gives 20 px per letter. Y = 45 selects letter 2, whose band starts at
  	 * 40. If that entry is {C, 10, 14}, each row gets 20 / 4 = 5 px, so the list jumps to 10 + 5 /
  	 * 5 = 11.
  	 */
  	public void displayListItem() {
		double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
		// keep touches outside the index bar on its first or last letter
		itemPosition = Math.max(0, Math.min(itemPosition, indexList.size() - 1));
		int position = (int) (itemPosition * pixelPerIndexItem);

		if (indexList.size() > 0) {
			Object[] indexItem = indexList.get(itemPosition);

			// --- get item position
			int itemPos = Integer.parseInt(indexItem[1].toString());
			int listHeightPos = Integer.parseInt(indexItem[2].toString()) - itemPos;

			// Clamping to at least 1 avoids dividing by zero when a letter has a single name.
			double itemHeight = pixelPerIndexItem / Math.max(1, listHeightPos);

			double posInList = (double) (itemPos) + (sideIndexY - position) / itemHeight;
			ListView lv = (ListView) findViewById(R.id.FarmerNameListView);
			lv.getSelectedItem();
			lv.setSelection((int) posInList);
		}
	}	
	
	/**
	 * Rebuilds the adapter from the sorted names, each shown as "N.  name" starting at 1. It then
	 * scrolls back to the stored selection index when it is within range.
	 */
	private void displayFarmerNameValue() {
		    
		if (mFarmerNameListAdapter != null) {
			mFarmerNameListAdapter.clear();
		}
		
		// sort the names and prefix each with its serial number
		ArrayList<String> tempNameList = new ArrayList<String>();
	    Collections.sort(mFarmerNameList);
	    
	    int srnumber = 1;
	    for (int i=0; i < mFarmerNameList.size(); i++) {
	    	tempNameList.add(srnumber + ".  " + mFarmerNameList.get(i));
	    	srnumber++;
	    }
		
		mFarmerNameListAdapter = new AlternateRowCursorAdapter(this, 
						R.layout.brokerlist, tempNameList);
		      
		mFarmerNameListView.setAdapter(mFarmerNameListAdapter);
		int selectedRow = MarketManagerUtils.selectedFarmerIndex;
		if (selectedRow >= 0 && selectedRow < mFarmerNameListAdapter.getCount()) {
			mFarmerNameListView.setSelection(selectedRow);
		}
		
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * Swaps in a click listener that only records the chosen name, without storing it globally or
	 * closing the screen.
	 */
	protected void selectChildFarmerDisplaySelection() {
		mFarmerNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectedFarmerName = mFarmerNameList.get(position);
			}
		});
		
	}
	
	

	/**
	 * Redirects to the splash screen only when neither the saved login preference nor the
	 * in-memory flag is set. Setting the flag afterwards lets the next check pass. A true result
	 * tells the caller to stop setting up.
	 */
	private boolean checkLogout() {
		
		if(!MarketManagerUtils.getLoginPreference(mContext) 
				&& !MarketManagerUtils.isLoggedIn){
			Intent intent = new Intent(this, SplashScreen.class);
			startActivity(intent);
			this.finish();
			MarketManagerUtils.isLoggedIn = true;
			return true;
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	
	/**
	 * Scroll distances are previous minus current positions, so subtracting them makes the tracked
	 * point follow the finger. The list moves only while both coordinates stay non-negative.
	 */
	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;
			if (sideIndexX >= 0 && sideIndexY >= 0) {
				displayListItem();
			}
	
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
	

}
