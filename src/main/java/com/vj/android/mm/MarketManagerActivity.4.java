package com.vj.android.mm;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Screen that lists brokers or farmers with a letter side index, a search box and the goods and
 * firm selectors.
 */
public class MarketManagerActivity extends Activity implements View.OnClickListener, PostListener, DeleteRecordListener {
    
	private TextView tvPruchaseOrAuction;
	private TextView headerText;
    
    List<String> filteredBrokerList;
    List<String> filteredFarmerList;
    private ArrayAdapter<String> mBrokerNameListAdapter;
    private ArrayAdapter<String> mFarmerNameListAdapter;
    private static float sideIndexX;
    private static float sideIndexY;
    
	int tapAPMC = 0;
    int tapGoods = 0;
    private boolean brokerViewSelected;
    
    private ListView mBrokerNameListView;
    private ListView mFarmerNameListView;
    private ToggleButton toggle;

    private List<String> mFirmsNameList;
    private List<String> mBrokerNameList;
    private List<String> mBrokerBrokerageList;
    private List<String> mFarmerNameList;
    
    private List<String> mGoodsNameList;
    private List<String> mGoodsWeightList;
    private LinkedHashMap<String, String> mFirmNameIdListMap = new LinkedHashMap<String, String>();
    
    private DocumentBuilder mDBBuilder;
    
    private static CharSequence[] mDDTransactionArray;
    private static CharSequence[] mDDChildTransactionArray;
    private String mDDSelectedChildTransaction;
    private String mSelectedFarmerName;
    private String mSelectedBrokerName;
    private String mSelectedFirmName;

    private EditText editSearch;
    
    private ArrayList<Object[]> indexList = null;
	private int indexListSize;
	private int sideIndexHeight;
	
    ObjectAnimator anim;
    private boolean isWindowOpened;
    private TextView mGoodsTradeDetailTV;
    private GestureDetector mGestureDetector;
    private ImageButton btnShowAll;
    private ImageButton btnVoiceSearch;
    private ImageButton btnCheck;
    private ImageButton btnAvgRate;
    private ImageButton btnAuctionRecord;
    
    private TextView mSelectedAPMCTitleTV;

    /**
     * Adds the scroll deltas to the last touch position, so a drag moves through the side index as
     * if it were touched again. Rows are selected only while both coordinates stay non-negative.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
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

    private void initialization() {
    	mBrokerNameListView = (ListView) findViewById(R.id.brokerNameListView);
        mBrokerNameListView.setFocusableInTouchMode(true);
        int selectedBrokerIndex = MarketManagerUtils.selectedBrokerIndex;
        mBrokerNameListView.setSelection(selectedBrokerIndex);
        // getChildAt only returns rows that are currently on screen, so it returns null before
        // layout or when the row is scrolled away. In that case no highlight is applied.
        View view = mBrokerNameListView.getChildAt(selectedBrokerIndex);
        if(view != null){
        	view.setBackgroundColor(Color.GREEN);
        	MarketManagerUtils.selectedBrokerView = view;
        }
        mBrokerNameListView.setSelected(true);
        mBrokerNameListView.setFastScrollEnabled(true); 
        
        
        mFarmerNameListView = (ListView) findViewById(R.id.farmerNameListView);
        mFarmerNameListView.setFocusableInTouchMode(true);
        mFarmerNameListView.setSelection(selectedBrokerIndex);
        int selectedFarmerIndex = MarketManagerUtils.selectedFarmerIndex;
        view = mFarmerNameListView.getChildAt(selectedFarmerIndex);
        if(view != null){
        	view.setBackgroundColor(Color.RED);
        	MarketManagerUtils.selectedFarmerView = view;
        }
        mFarmerNameListView.setSelected(true);
        mFarmerNameListView.setFastScrollEnabled(true);
        
        toggle = (ToggleButton) findViewById(R.id.togglebutton);
        mGoodsTradeDetailTV = (TextView)findViewById(R.id.marketTredingDetail);
		// The first tap only highlights the goods text and the second tap opens the firm dialog.
		// Tapping the APMC title resets this count, and the APMC listener below does the same for
		// this one.
		mGoodsTradeDetailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	tapAPMC = 0;
            	mSelectedAPMCTitleTV.setBackground(getResources().getDrawable(R.drawable.header));
            	if(tapGoods == 1){
	                createFirmDialog();
	                tapGoods = 0;
	            	setFirmBackground();
            	}else{
            		setSelectedFirmBackground();
            		tapGoods++;	
            	}
            }
        });
		
		mSelectedAPMCTitleTV = (TextView)findViewById(R.id.apmcSelect);
        mSelectedAPMCTitleTV.setOnClickListener(new View.OnClickListener(){
            	@Override
	            public void onClick(View view) {
	        	tapGoods = 0;
	        	setFirmBackground();
	    		if(tapAPMC == 1){
	                boolean isAllData = checkMarketSettings();
	            	if(!isAllData){
	            		createGoodsSettingDialog();
	            	}
	            	tapAPMC = 0;
	            	mSelectedAPMCTitleTV.setBackground(getResources().getDrawable(R.drawable.header));
	    		}else{
	    			mSelectedAPMCTitleTV.setBackground(getResources().getDrawable(R.drawable.headerselection));
	    			tapAPMC++;	
	    		}
	    	}
        });
        
        headerText = (TextView)findViewById(R.id.headerText);
        
        try{
        	mDBBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        }catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        
        mFirmsNameList = new ArrayList<String>();
        mBrokerNameList = new ArrayList<String>();
        mFarmerNameList = new ArrayList<String>();
        mBrokerBrokerageList = new ArrayList<String>();
        mGoodsNameList = new ArrayList<String>();
        mGoodsWeightList = new ArrayList<String>();
        mFirmNameIdListMap = new LinkedHashMap<String, String>();
        MarketManagerUtils.mFarmersNameList = new ArrayList<String>();
        
        mDDTransactionArray = getResources().getStringArray(R.array.transactionDisplayStringArray);
        mDDChildTransactionArray = getResources().getStringArray(R.array.goodsDisplayChildStringArray);
        
        mGestureDetector = new GestureDetector(this,new SideIndexGestureListener());
  		
        btnVoiceSearch = (ImageButton) findViewById(R.id.btnVoiceSearch);
        btnShowAll = (ImageButton) findViewById(R.id.btnShowAll);
        
        btnVoiceSearch.setOnClickListener(this);
        btnShowAll.setOnClickListener(this);

        btnAvgRate = (ImageButton) findViewById(R.id.btnAvgRate);
        btnAvgRate.setOnClickListener(this);

        btnCheck = (ImageButton) findViewById(R.id.btnCheck);
        btnCheck.setOnClickListener(this);
        
        editSearch = (EditText)findViewById(R.id.editSearch);

        btnAuctionRecord = (ImageButton) findViewById(R.id.btnAuctionRecord);
        btnAuctionRecord.setOnClickListener(this);

		tvPruchaseOrAuction = (TextView)findViewById(R.id.tvPruchaseOrAuction);
		tvPruchaseOrAuction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	mDDSelectedChildTransaction = "Today's";
            	displayTodaysResult();
            }
        });
        
		editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					hideKeyboard(v);
			}
		});
        
		// Get Search text from user 
		editSearch.addTextChangedListener(new TextWatcher(){
	        public void afterTextChanged(Editable s) {}
	        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	        public void onTextChanged(CharSequence s, int start, int before, int count){
	        	if(brokerViewSelected)
	            	{
	        		displayBrokerNameValue(s.toString());
	            	}else{
	            		displayFarmerNameValue(s.toString());
	            	}
	            	onWindowFocusChanged(true);
	        }
		});
	}
    
	/**
	 * Touching outside a focused EditText clears its focus. The focus listener then hides the
	 * keyboard.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if ( v instanceof EditText) {
	            Rect outRect = new Rect();
	            v.getGlobalVisibleRect(outRect);
	            if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
	                v.clearFocus();
	            }
	        }
	    }
	    return super.dispatchTouchEvent( event );
	}
	
    /**
     * Exactly one of the two name lists is visible at a time, and the toggle colour shows which
     * one.
     */
    private void setToggleBtnVisibility(){
    	if(brokerViewSelected){
    		mBrokerNameListView.setVisibility(ListView.VISIBLE);
            mFarmerNameListView.setVisibility(ListView.GONE);
    		toggle.setBackgroundColor(Color.rgb(255,160,122));
    	}else{
	    	mFarmerNameListView.setVisibility(ListView.VISIBLE);
	        mBrokerNameListView.setVisibility(ListView.GONE);
	        toggle.setBackgroundColor(Color.rgb(127,255,212));
    	}
    }
    
    /**
     * Ends any running blink so that only one animator drives the background.
     */
    private void blinkText(Integer color){
    	if(anim != null)
    		anim.end();
    	
    	anim = ObjectAnimator.ofInt(tvPruchaseOrAuction, "backgroundColor", new int[] {Color.TRANSPARENT,color, Color.WHITE});
        anim.setDuration(1500);
        // ArgbEvaluator interpolates each colour channel. Plain int interpolation of packed ARGB
        // values would pass through unrelated colours.
        anim.setEvaluator(new ArgbEvaluator());
        // Cycles transparent to colour to white and back, every 1500 ms, until it is ended.
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(ValueAnimator.INFINITE);        
        anim.start();
    }

    /**
     * Touches are passed to the gesture detector so that scrolls reach SideIndexGestureListener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (mGestureDetector.onTouchEvent(me)) 
            return true;
        return false;
    }

	/**
	 * Builds the side-index entries as {letter, first index, last index} for runs of equal first
	 * characters. For ["Apple","Avocado","Banana"] the loop adds a placeholder {"",-1,-1}, then
	 * {"A",0,1}, and the final add gives {"B",2,2}. Names must be non-empty because of
	 * substring(0, 1). An empty list yields an empty result.
	 */
	private ArrayList<Object[]> createIndex(List<String> itemList) {
		ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
		String lastFirstChar = "";
		int j=0;
		for (int i = 0; i < itemList.size(); i++) {
		    String s = itemList.get(i).substring(0, 1);
		    if (!s.equals(lastFirstChar)) {
		        tmpIndexList.add(new Object[] { lastFirstChar, j-1, i-1 });
		        lastFirstChar = s;
		        j = i+1;
		    }
		}
		tmpIndexList.add(new Object[] { lastFirstChar, j-1, itemList.size()-1 });
		
		// The first entry is always the placeholder added when the first name is seen, so it is
		// dropped here.
		if(tmpIndexList.size()>0)
			tmpIndexList.remove(0) ;

		return tmpIndexList;
	}
	
	/**
	 * Rebuilds the side index from the filtered names when a filter has matches, otherwise from
	 * the full list. onTextChanged calls this directly so the letters follow each search
	 * keystroke.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		try {
			
			final LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
			sideIndex.removeAllViews();
			int height = sideIndex.getHeight();
			final List<String> currentList;
			List<String> currentFilteredList;
			if(brokerViewSelected) {
				currentFilteredList = filteredBrokerList;
				if(currentFilteredList!=null && currentFilteredList.size()>0) {
					currentList = filteredBrokerList;
				} else {
					currentList = mBrokerNameList;
				}
			} else {
				currentFilteredList = filteredFarmerList;
				if(currentFilteredList!=null && currentFilteredList.size()>0) {
					currentList = filteredFarmerList;
				} else {
					currentList = mFarmerNameList;
				}
			}
			
			indexList = createIndex(currentList);
			indexListSize = indexList.size();
	
			double heightDouble = height;
			int maxItems = (int) Math.floor(heightDouble / 20);
			int incr = indexListSize;
			while (incr > maxItems) {
				incr = incr / 2;
			}
			
			for (int i = 0; i < indexListSize; i++) {
				String tmpTag = (indexList.get(i))[0].toString();
		        TextView tmpTV = new TextView(this);
		        tmpTV.setText(tmpTag);
		        tmpTV.setGravity(Gravity.CENTER);
		        tmpTV.setTextSize(15);
		        tmpTV.setTextColor(android.graphics.Color.BLACK);
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		        tmpTV.setLayoutParams(params);
		        sideIndex.addView(tmpTV);
		    }
		    
			// sideIndexHeight is read from the view on every touch, so displayListItem uses the
			// laid-out height instead of the one read before layout.
			sideIndex.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
			        try {
			            sideIndexHeight = v.getHeight();
			            sideIndexX = event.getX();
						sideIndexY = event.getY();
						displayListItem();
					} catch (Exception e) {}
					return false;
				}
			});
		} catch (Exception e) {}
	}

	/**
	 * Maps the touch Y on the side index to a list row. With height 400 and 4 entries each letter
	 * band is 100px, and Y=250 falls in band 2 at 50px into it. For an entry {"C",10,29} the step
	 * is 100/19, about 5.26px, so the row is 10 + 9.5, which gives 19.
	 */
	public void displayListItem() {
		double tmpInd = (double) sideIndexHeight / indexListSize;
	    double pos = sideIndexY/tmpInd;
        int pos1 = (int) pos;
        double y = pos1 * tmpInd;
        int indPos = (int) y;
        
	   	// With no entries the band height is infinite and nothing is selected.
	   	if(indexList.size()>0)
	   	{
	   		Object[] tmpIndexItem = indexList.get(pos1);
		    int x = Integer.parseInt(tmpIndexItem[1].toString());
		    int indexMax = Integer.parseInt(tmpIndexItem[2].toString());
		    double pos2 = sideIndexY - indPos;
		    // Math.max keeps the divisor at least 1, so a letter with a single name does not
		    // divide by zero.
		    double incr = tmpInd / (Math.max(1,indexMax - x));
		    double y1 = pos2 / incr;
		    int listPos = (int)(x + y1);
		    ListView lv1;
		    if(brokerViewSelected){
		    	lv1 = (ListView)findViewById(R.id.brokerNameListView) ;
		    }else{
		    	lv1 = (ListView)findViewById(R.id.farmerNameListView) ;
		    }
		    lv1.getSelectedItem();
		    lv1.setSelection(listPos);
		}	    
	}
	
	// Display Broker
	private void displayBrokerNameValue(String searchText){
		if((mBrokerNameList != null) && (mBrokerNameList.size() > 0)){
        	if(mBrokerNameListAdapter != null){
        		mBrokerNameListAdapter.clear();
        	}
            filteredBrokerList = new ArrayList<String>();
            List<String> items = new ArrayList<String>();
            // Sorts the master list in place, so indices into mBrokerNameList follow alphabetical
            // order after the first search.
            Collections.sort(mBrokerNameList);
            int nameCount = 1;
        	for(int i=0; i < mBrokerNameList.size(); i++)
        	{
        		String name = mBrokerNameList.get(i);
        		// An empty search keeps every name, since any string contains the empty string.
        		if(searchText == "" || name.toLowerCase().contains(searchText.toLowerCase())){
                	filteredBrokerList.add(name);
        			// Rows are numbered from 1 for display only. filteredBrokerList keeps the bare
        			// names in the same order, so a row position indexes it directly.
        			items.add(nameCount+".  "+name);
        			nameCount=nameCount+1;
        		}
        	}
    		
        	mBrokerNameListAdapter = new AlternateRowCursorAdapter(this,R.layout.brokerlist,items);
    		mBrokerNameListView.setAdapter(mBrokerNameListAdapter);
    		int selectedBrokerIndex = MarketManagerUtils.selectedBrokerIndex;
    		View view = mBrokerNameListView.getChildAt(selectedBrokerIndex);
            if(view != null){
            	view.setBackgroundColor(Color.GREEN);
            	MarketManagerUtils.selectedBrokerView = view;
            }
    		mBrokerNameListView.setFocusableInTouchMode(true);
    		mBrokerNameListView.setFastScrollEnabled(true);
    	}
	}
	
	// Display Farmer
	private void displayFarmerNameValue(String searchText){
		if((mFarmerNameList != null) && (mFarmerNameList.size() > 0)){
        	if(mFarmerNameListAdapter != null){
        		mFarmerNameListAdapter.clear();
        	}
           filteredFarmerList = new ArrayList<String>();
           List<String> items = new ArrayList<String>();
           // Sorts the master list in place, as for brokers.
           Collections.sort(mFarmerNameList);
           int nameCount = 1;
        	for(int i=0; i < mFarmerNameList.size(); i++)
        	{
        		String name = mFarmerNameList.get(i);
        		if(searchText == "" || name.toLowerCase().contains(searchText.toLowerCase()) ){
        			filteredFarmerList.add(name);
        			// Row positions line up with filteredFarmerList, which keeps the bare names.
        			items.add(nameCount+".  "+name);
        			nameCount=nameCount+1;
        		}
        	}
    		
        	mFarmerNameListAdapter = new AlternateRowCursorAdapter(this,R.layout.brokerlist,items);
        	mFarmerNameListView.setAdapter(mFarmerNameListAdapter);
            int selectedFarmerIndex = MarketManagerUtils.selectedFarmerIndex;
            View view = mFarmerNameListView.getChildAt(selectedFarmerIndex);
            if(view != null){
            	view.setBackgroundColor(Color.RED);
            	MarketManagerUtils.selectedFarmerView = view;
            }
    		mFarmerNameListView.setFocusableInTouchMode(true);
    		mFarmerNameListView.setFastScrollEnabled(true);
    	}
	}
	
	private void onClickListnerItem() {
		
		mBrokerNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long arg) {
            	String goodsName = mGoodsTradeDetailTV.getText().toString();
            	String firm = mSelectedFirmName;
            	// A row can be selected only once goods text is shown and a firm is chosen.
            	// Otherwise the error dialog sends the user to the firm dialog.
            	if((goodsName != null) && (!goodsName.equals("")) && (!goodsName.contains("null")) && (firm != null) && (!firm.equals(""))){
		                int tmpSelectedIndex = MarketManagerUtils.selectedBrokerIndex;
		                // An existing but empty filtered list means no search has narrowed the
		                // names, so the position indexes the full list.
		                if((filteredBrokerList != null) && (filteredBrokerList.size() == 0)){
		                	mSelectedBrokerName = mBrokerNameList.get(index);
		                } else {
		                	mSelectedBrokerName = filteredBrokerList.get(index);
		                }
		                // A tap on a new row moves the selection. A second tap on the selected row
		                // opens the entry dialogs unless a window is already open.
		                if(tmpSelectedIndex != index){
		                	int[] alternatecolors = MarketManagerUtils.brokerNameAlternateColors;
		                	View tmpSelectedView = MarketManagerUtils.selectedBrokerView;
		                	if(tmpSelectedView != null){
		                		// Restores the alternating row colour of the previous selection
		                		// from its index modulo the palette length.
		                		tmpSelectedView.setBackgroundColor(alternatecolors[tmpSelectedIndex % alternatecolors.length]);
		                		tmpSelectedView.setTag("unselected");
		                	}
		                	v.setTag("selected");
		                	MarketManagerUtils.selectedBrokerIndex = index;
		                	MarketManagerUtils.selectedBrokerView = v;
		                	v.setBackgroundColor(Color.GREEN);
		                } else {
		                	if(!isWindowOpened){
		                		openEntryDialogs(false);
		                	}
		                }
            	}else{
            		AlertDialog.Builder  builder = new AlertDialog.Builder(MarketManagerActivity.this);
            		builder.setTitle(R.string.error_msg);
		                builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                            @Override
            		        public void onClick(DialogInterface dialog, int id) {
            		        	dialog.cancel();
            		        	createFirmDialog();
            		        }
            		    });	 
                    builder.show();
            	}
            }
		} );
		
		mFarmerNameListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long arg) {
            	String goodsName = mGoodsTradeDetailTV.getText().toString();
            	String firm = mSelectedFirmName;
            	// Same precondition as the broker list: goods text and a firm must be present.
            	if((goodsName != null) && (!goodsName.equals("")) && (!goodsName.contains("null")) && (firm != null) && (!firm.equals(""))){
		                int tmpSelectedIndex = MarketManagerUtils.selectedFarmerIndex;
		                // An empty filtered list means the position indexes the full farmer list.
		                if((filteredFarmerList != null) && (filteredFarmerList.size() == 0)){
		                	mSelectedFarmerName = mFarmerNameList.get(index);
		                } else {
		                	mSelectedFarmerName = filteredFarmerList.get(index);	
		                }
		                // The first tap selects the row and a repeat tap opens the entry dialogs.
		                if(tmpSelectedIndex != index){
		                	int[] alternatecolors = MarketManagerUtils.farmerNameAlternateColors;
		                	View tmpSelectedView = MarketManagerUtils.selectedFarmerView;
		                	if(tmpSelectedView != null){
		                		// Puts the previous row's alternating colour back before the new
		                		// row is highlighted.
		                		tmpSelectedView.setBackgroundColor(alternatecolors[tmpSelectedIndex % alternatecolors.length]);
		                		tmpSelectedView.setTag("unselected");
		                	}
		                	v.setTag("selected");
		                	MarketManagerUtils.selectedFarmerIndex = index;
		                	MarketManagerUtils.selectedFarmerView = v;
		                	v.setBackgroundColor(Color.GREEN);
		                } else {
		                	if(!isWindowOpened){
		                		openEntryDialogs(false);
		                	}
		                }
	                
            	}else{
            		AlertDialog.Builder  builder = new AlertDialog.Builder(MarketManagerActivity.this);
            		builder.setTitle(R.string.error_msg);
		                builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                            @Override
            		        public void onClick(DialogInterface dialog, int id) {
            		        	dialog.cancel();
            		        	createFirmDialog();
            		        }
            		    });	 
                    builder.show();
            	}
            }
		} );
		
	}
	
}
