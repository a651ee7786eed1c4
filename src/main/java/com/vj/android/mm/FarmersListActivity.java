/*
 * Shows the farmer names from MarketManagerUtils.mFarmersNameList as a sorted, numbered list that
 * can be filtered by typed or spoken search text. The user can jump through the list with an
 * alphabetic side index bar, and tapping a name stores it in MarketManagerUtils.selectedFarmer and
 * closes the screen. Each change to the search text runs displayFarmerNameValue, which rebuilds
 * the adapter rows and filteredFarmerNameList, then rebuilds the index bar through
 * onWindowFocusChanged and createIndex. Touches and scrolls on the bar go through displayListItem,
 * which maps the touch height to a list row using indexList, indexListSize and sideIndexHeight.
 * The login check runs first, and initialization must run before the list is built because both
 * use the views it looks up.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Module to display FarmerNameList data
 * 
 */

public class FarmersListActivity  extends Activity implements View.OnClickListener  {
	
	public static final boolean DEBUG = false;
	private EditText editSearch;

	   
	/**
	 * Plain names in the same order as the numbered adapter rows, so a row position indexes it
	 * directly; displayFarmerNameValue clears and refills it.
	 */
	private List<String> filteredFarmerNameList;   
	private ListView mFarmerNameListView;
	private String mSelectedFarmerName;
	private List<String> mFarmerNameList;	
			
	private ArrayAdapter<String> mFarmerNameListAdapter;
	private GestureDetector mGestureDetector;
	/**
	 * Last touch point on the side index bar. It is static, so all instances share it. onTouch
	 * sets it, onScroll shifts it and displayListItem reads the Y value.
	 */
	private static float sideIndexX;
	private static float sideIndexY;
	private int indexListSize;
	/**
	 * Each entry is {first letter, first row, last row} as built by createIndex from the filtered
	 * list.
	 */
	private ArrayList<Object[]> indexList = null;
	private Context mContext = null;
	/**
	 * Set after a touch on the side index bar, so the next list item click only clears the flag
	 * instead of choosing a farmer.
	 */
	boolean isScrollbarClicked = false;
	boolean isItemClicked=false;
	private boolean isWindowOpened;
	/**
	 * Height of the side index bar in pixels, captured on each bar touch; it stays zero until the
	 * first touch.
	 */
	private int sideIndexHeight;

	private static final String PREFS_NAME = "MarketManagerPrefsFile";
	private Spinner dropdown;
	
	private Button btnVoiceSearch;
	private Button btnShowAll;

	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mFarmerNameListAdapter.getFilter().filter(s);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		MarketManagerUtils.welcomeMsgShown=true;
		MarketManagerUtils.welcomeMsgShown=false;
		
		super.onCreate(savedInstanceState);
		MarketManagerUtils.selectedFarmerIndex=-1; //default
		MarketManagerUtils.fullScreenMode(this);
		setContentView(R.layout.farmerlist);		
	    // mContext must be set before checkLogout, which reads the saved login preference through
	    // it.
	    mContext=getApplicationContext();
		
		// When the user is sent to the login screen, stop here so no views or lists are set up.
		if (checkLogout()) return;
		initialization();
		
		onClickListnerItem();
		// Shares the list held in MarketManagerUtils rather than copying it, so the sort in
		// displayFarmerNameValue reorders that shared list too.
		mFarmerNameList = MarketManagerUtils.mFarmersNameList;
		filteredFarmerNameList = new ArrayList<String>();
		displayFarmerNameValue("");
				
	}
	
	/**
	 * Stores the name of the farmer selected in the list and closes this screen.
	 * A tap that follows a touch on the side index bar is ignored.
	 */
	private void onClickListnerItem() {
		mFarmerNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The clicked position is a row of the currently shown list, which
				// filteredFarmerNameList mirrors one to one.
				if(!isScrollbarClicked){
					 // Uses the full list only when no name is shown as filtered; the stored value
					 // is the plain name, without the row number prefix.
					 if(filteredFarmerNameList!=null && filteredFarmerNameList.size()==0){
						 mSelectedFarmerName=mFarmerNameList.get(position);
					 }else{
						 mSelectedFarmerName=filteredFarmerNameList.get(position);
					 }
					
					MarketManagerUtils.selectedFarmer = mSelectedFarmerName;	
					 finish();
			     }
				// Cleared whether or not the tap was handled, so only one tap after a bar touch is
				// ignored.
				isScrollbarClicked=false;
	        }
			
	});
	}
	
	@Override
	public void onResume()  {
		 super.onResume();
		if (checkLogout()) return;
		 getSharedPreferences(PREFS_NAME, 0);
		 int oldIndex= MarketManagerUtils.selectedFarmerIndex;	    
		 // Scrolls back to the previously chosen farmer's row; the index is -1 when that farmer is
		 // not in the current rows.
		 mFarmerNameListView.setSelection(oldIndex);
	}
			
	@Override
	public void onBackPressed() {
		finish();
	}
	//Module to initialize the views and their listeners
	
	private void initialization() {
		mFarmerNameListView = (ListView) findViewById(R.id.FarmerNameListView);
		dropdown = (Spinner)findViewById(R.id.spinnerLanguage);
		mFarmerNameListView.setFocusableInTouchMode(true);        	
		mFarmerNameListView.setSelected(true);
		mFarmerNameListView.setFastScrollEnabled(true);
		mGestureDetector = new GestureDetector(this , new SideIndexGestureListener());
		String[] items = new String[]{"EN", "MR","HI","KN"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, items);
		dropdown.setAdapter(adapter);
		
		btnVoiceSearch = (Button) findViewById(R.id.btnVoiceSearch);
		btnShowAll = (Button) findViewById(R.id.btnShowAll);
		btnVoiceSearch.setOnClickListener(this);
		btnShowAll.setOnClickListener(this);
		editSearch = (EditText) findViewById(R.id.editSearch);
				// Every keystroke rebuilds the whole list, numbering and index bar through
				// displayFarmerNameValue.
				editSearch.addTextChangedListener(new TextWatcher() {
			    
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
			    	displayFarmerNameValue(s.toString());
			    }
			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			    }

			    @Override
			    public void afterTextChanged(Editable s) {
			    }

			});		
	}
	
	@SuppressWarnings("static-access")
	public void onClick(View v) {
		
		if(v == btnShowAll){
			// Clearing the text fires the search watcher, which rebuilds the full list before the
			// scroll to the top.
			editSearch.setText("");
			if(filteredFarmerNameList!=null && filteredFarmerNameList.size()>0){
				mFarmerNameListView.setSelection(0); 
			}
        	
		}else{
			// The voice button is the only other view registered with this listener.
			displaySpeechRecognizer();
		}
		
    }
	
	public boolean onTouchEvent(MotionEvent me){
	    // Touches that reach the activity go to the gesture detector, whose onScroll moves the
	    // side index position.
	    return mGestureDetector.onTouchEvent(me);
	}
	
	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			try{		    	
				// Scroll distances are subtracted so the stored point follows the finger; a point
				// with a negative coordinate moves nothing.
				sideIndexX = sideIndexX - distanceX;
				sideIndexY = sideIndexY - distanceY;
				if(sideIndexX >=0 && sideIndexY>=0){
					displayListItem();
				} 
			}catch(Exception e){
			}			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
	
	
	// this function will return the labels that will be used in index bar
	private ArrayList<Object[]> createIndex(List<String> names) {
	  // Example with sorted names Amit, Anil, Bala: the loop adds {"",-1,-1}, then {"A",0,1} when
	  // B appears, and the end adds {"B",2,2}. An empty list yields only the placeholder entry,
	  // which is then removed.
	  ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
	  String prvLetter = "";
	  int indexName = 0;
	  for(int i = 0 ; i < names.size() ; i++){  // list should be in sort for select startindex letter
		  String firstLetter = names.get(i).substring(0, 1);  //get the first letter of farmer name. its display in side bar
		     if(!firstLetter.equals(prvLetter)){  // a new entry starts only when the first letter changes
			  	// The entry closes the previous letter's group: indexName-1 is that group's first
			  	// row and i-1 its last row.
			  	tmpIndexList.add(new Object[] { prvLetter, indexName-1, i-1 }); // keep the letter with the start & end index of its farmers in the list
			  	indexName = i + 1; 
			  	prvLetter = firstLetter;
			  }
	    }
		tmpIndexList.add(new Object[] { prvLetter, indexName-1, names.size()-1 });
		// the first entry belongs to the empty starting letter
		tmpIndexList.remove(0);
	  return tmpIndexList;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);	
		sideIndex.removeAllViews();		
		// Rebuilt on every focus change and after every list rebuild, so the bar always matches
		// the current filter.
		indexList = createIndex(filteredFarmerNameList);
		indexListSize = indexList.size();
		int sideIndexLayoutHeight = sideIndex.getHeight();

		int maxLabels = (int) Math.floor(sideIndexLayoutHeight / 20);
		for (int labelCount = indexListSize; labelCount > maxLabels; labelCount /= 2) {
		}
		// one label per index letter
		  for(int i = 0 ; i < indexListSize; i++){
		  String indexName = indexList.get(i)[0].toString();
		  TextView tv = new TextView(this);
		  tv.setText(indexName);
		  tv.setGravity(Gravity.CENTER);
		  tv.setTextSize(15);
		  tv.setTextColor(Color.BLACK);
		  // Weight 1.0 gives every label an equal share of the bar height, which displayListItem
		  // assumes when it divides the height by indexListSize.
		  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT , 1.0f);
		  tv.setLayoutParams(lp);
		  sideIndex.addView(tv);
		}
		
	      sideIndex.setOnTouchListener(new View.OnTouchListener() {  
	            @Override  
	            public boolean onTouch(View v, MotionEvent event) { 	
					try {						
						sideIndexHeight = v.getHeight();
						sideIndexX = event.getX();
						sideIndexY = event.getY();
						displayListItem();
						// Set only when displayListItem did not throw, because the catch block
						// skips this line.
						isScrollbarClicked=true;
					} catch (Exception e) {						
					}
	                // Returning false leaves the event unconsumed.
	                return false;
	            }  
	        });
	}
	
	/**
	 * Example: a 400 px bar with 4 letters gives 100 px per letter. A touch at Y=250 picks letter
	 * 2, whose band starts at 200. If that letter covers rows 10 to 19, the row is
	 * 10+50/(100/9)=14.5, so row 14 is selected. A touch below the last band gives a letter
	 * position past the end of indexList, and the callers' catch blocks discard the exception.
	 */
	public void displayListItem() {
	  // compute number of pixels for every side index item
	  double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
	  // compute the item index for given event position belongs to
	  int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
	  
	  // get the item (we can do it since we know item index)
	  int realposition = (int) (itemPosition * pixelPerIndexItem);
	  if( indexList.size()>0){
		  Object[] indexItem = indexList.get(itemPosition);
		  int lst = Integer.parseInt(indexItem[1].toString());
		  int lastLst=Integer.parseInt(indexItem[2].toString());
		  // Math.max keeps the divisor at least 1 when a letter has a single row.
		  int loopCount = Math.max(1, lastLst-lst);
		  double myItemPosition= lst+((sideIndexY-realposition)/(pixelPerIndexItem/loopCount));
		  ListView listView = (ListView) findViewById(R.id.FarmerNameListView);  
		  listView.getSelectedItem();
		  listView.setSelection((int) myItemPosition);
        }
	}	
   
	@SuppressWarnings({ "unchecked" })
	private void displayFarmerNameValue(String prefix) {
		if(mFarmerNameListAdapter!=null){
			mFarmerNameListAdapter.clear();
		}	
		ArrayList<String> mNewFarmerNameList = new ArrayList<String>();
		filteredFarmerNameList.clear();
		MarketManagerUtils.selectedFarmerIndex=-1; //default
		// Sorts the shared list in place in case-sensitive natural order; createIndex relies on
		// this order to group names by first letter.
		Collections.sort(mFarmerNameList);
		int j=1;
		for (int i = 0; i < mFarmerNameList.size(); i++) {
			String mNewFarmerNameProcess =mFarmerNameList.get(i);	
			// check whether the name contains the search text
			if (!prefix.equals("")) {
				String tempString = mNewFarmerNameProcess
						.toLowerCase();
				// Matches the text anywhere in the name, ignoring case, so the spoken text being
				// upper case does not change the matches.
				int intIndex = tempString.indexOf(prefix.toLowerCase());
				if (intIndex >= 0) {
					filteredFarmerNameList.add(mNewFarmerNameProcess);
					if(!MarketManagerUtils.selectedFarmer.equals("") &&  MarketManagerUtils.selectedFarmer.equals(mNewFarmerNameProcess)){
						// j-1 is the zero-based row this name gets in the displayed list.
						// MarketManagerUtils.selectedFarmer must be non-null here.
						MarketManagerUtils.selectedFarmerIndex=j-1;
					}				
					// Rows show a 1-based number before the name, while filteredFarmerNameList
					// keeps the plain name for selection.
					mNewFarmerNameList.add(j+ ".  " + mNewFarmerNameProcess);
					j++;
				}
			} else {
				filteredFarmerNameList.add(mNewFarmerNameProcess);
				if(!MarketManagerUtils.selectedFarmer.equals("") &&  MarketManagerUtils.selectedFarmer.equals(mNewFarmerNameProcess)){
					MarketManagerUtils.selectedFarmerIndex=j-1;
				}				
				mNewFarmerNameList.add(j+ ".  " + mNewFarmerNameProcess);
				j++;
			}			
		}
		// After the adapter is set, the side index bar is rebuilt from the new filtered list by
		// calling onWindowFocusChanged.
		mFarmerNameListAdapter = new AlternateRowCursorFarmerAdapter(this, R.layout.brokerlist,mNewFarmerNameList);
		mFarmerNameListView.setAdapter(mFarmerNameListAdapter);	
		if(MarketManagerUtils.selectedFarmerIndex!=-1){   				
			int  index  =  MarketManagerUtils.selectedFarmerIndex;
			// Asks the adapter for a view of the selected row, highlights it green and keeps it in
			// MarketManagerUtils.selectedFarmerView.
			View selectedView = mFarmerNameListView.getAdapter().getView(index, null,mFarmerNameListView);
			if(selectedView!=null){
				selectedView.setBackgroundColor(Color.GREEN);
				MarketManagerUtils.selectedFarmerView=selectedView;
			}
			
		}
		mFarmerNameListView.setFocusableInTouchMode(true);        	
		mFarmerNameListView.setFastScrollEnabled(true);
		//rebuild the side index bar
		onWindowFocusChanged(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
	 //Module to store the name of the selected farmer
	protected void selectChildFarmerDisplaySelection() {
		 // A ListView holds one item click listener, so calling this replaces the one from
		 // onClickListnerItem. The replacement records the name at the clicked position of the
		 // full list and does not close the screen.
		 mFarmerNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {	
	        	mSelectedFarmerName = mFarmerNameList.get(position);
	        }	
		}); 
	}	
	
	private boolean checkLogout(){
		boolean prevLoggedIn = MarketManagerUtils.getLoginPreference(mContext);
   	    // Redirects only when neither the saved preference nor the in-memory flag shows a login.
   	    if(!prevLoggedIn && !MarketManagerUtils.isLoggedIn){   
   	    	Intent loginIntent= new Intent(this, SplashScreen.class);
   	    	startActivity(loginIntent);
   	    	finish();
   	    	MarketManagerUtils.isLoggedIn = true; // To avoid this block from executing twice
   	    	return true;
   	    }else{
   	    	return false;
   	    } 
	}
	
	private static final int SPEECH_REQUEST_CODE = 0;
	
	private void displaySpeechRecognizer() {
	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	  	    
	   // The EN entry adds no language extra, which leaves the recognizer's default language in
	   // place.
	   if(dropdown.getSelectedItem() == "HI" ){      
	    	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"hi-IN");
        }else if(dropdown.getSelectedItem() == "MR" ){      
        	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"mr-IN");
        }else if(dropdown.getSelectedItem() == "KN" ){      
        	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"kn-IN");
        }
	    
	    try{
	    	// If no app can handle speech recognition, a short toast is shown instead.
	    	startActivityForResult(intent, SPEECH_REQUEST_CODE);
	    }catch (ActivityNotFoundException a) {
	        Toast t = Toast.makeText(getApplicationContext(),
	            "Sorry! Your device doesn't support Speech to Text",
	            Toast.LENGTH_SHORT);
	        t.show();
	    }
	}

		@Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Takes only the first recognition result; putting it in the search box fires the
	        // watcher, which filters the list. A null result list clears the search and shows
	        // every farmer.
	        if (requestCode == SPEECH_REQUEST_CODE && resultCode == RESULT_OK) {
	            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	            String spokenText = "";
	            if(results != null)
	            	spokenText = results.get(0);
	            editSearch.setText(spokenText.toUpperCase());
	        }
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	
}
