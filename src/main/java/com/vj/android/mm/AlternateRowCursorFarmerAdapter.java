package com.vj.android.mm;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Array adapter over name strings. It colours rows alternately, highlights the selected row and
 * supplies fast-scroll sections keyed by one letter of each name.
 */
public class AlternateRowCursorFarmerAdapter extends ArrayAdapter<String> implements SectionIndexer {

    private int[] colors = MarketManagerUtils.brokerNameAlternateColors;
    HashMap<String, Integer> alphaIndexer ;
    String[] sections;

    public AlternateRowCursorFarmerAdapter(Context context, int textViewResourceId, ArrayList<String> farmerNames) {
        super(context, textViewResourceId, farmerNames);
        alphaIndexer = new HashMap<String, Integer>();
        String FNAME;
        String SNAME;
        Integer ITEM_POS;
        int size = farmerNames.size();
        // Index each entry by the letter three characters after the first '.'
        for (int i=0;i<size;i++) {
            FNAME =  farmerNames.get(i);
            // Takes the one character at (first '.' + 3). Example: "12.  Ravi" has '.' at 2, so
            // index 5 gives 'R'. A name with no '.' uses index 2, and a name too short throws
            // StringIndexOutOfBoundsException.
            SNAME = FNAME.substring(FNAME.indexOf('.')+3, FNAME.indexOf('.')+4);
            SNAME = SNAME.toUpperCase();
            ITEM_POS = Integer.valueOf(i);
            // Later names with the same letter keep the earlier entry, so each section maps to the
            // first position with that letter.
            if (!alphaIndexer.containsKey(SNAME)) {
                alphaIndexer.put(SNAME, ITEM_POS) ;
            }
         }
        Set<String> keys = alphaIndexer.keySet();

        ArrayList<String> keyList = new ArrayList<String>(keys);
        // Sorting makes getSections return the letters alphabetically.
        Collections.sort(keyList);
        sections = new String[keyList.size()];
        keyList.toArray(sections);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the row view for the current item
        View view = super.getView(position, convertView, parent);
        // Rows other than the selected one cycle through colors by position. Example: with 2
        // colors, rows 0, 2 and 4 share colors[0].
        if(position == MarketManagerUtils.selectedFarmerIndex) {
            view.setTag("selected");
            view.setBackgroundColor(Color.GREEN);
            MarketManagerUtils.selectedFarmerView = view;
        }
        else {
            view.setTag("unselected");
            // Set a background color for ListView regular row/item
            view.setBackgroundColor(colors[position % colors.length]);
        }
        // Return the altered view
        return view;
    }

    @Override
    public int getPositionForSection(int index) {
        // Any failure, such as an index past the sections or an empty list, yields position 0.
        try {
            return alphaIndexer.get(sections[index]).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int arg0) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }
}
