/*
 * Watches a directory and reacts only to files moved into it. A moved-in myConfig.xml makes the
 * activity notify the user of a config change. A moved-in name containing success.txt deletes
 * MM/marketmanager.xml on external storage and then that marker file.
 */
package com.vj.android.mm;

import android.os.Environment;
import android.os.FileObserver;

import java.io.File;

public class MarketManagerFileObserver extends FileObserver{
	
 public String absolutePath;
 private MarketManagerActivity mActivity;
 
 public MarketManagerFileObserver(String path , MarketManagerActivity activity) {
  super(path,FileObserver.ALL_EVENTS);
  absolutePath = path;
  System.out.println("");
  mActivity = activity;
  
 }
 @Override
 public void onEvent(int event, String path) {
   if(path==null){
		  return;
	  }
	  if ((FileObserver.MOVED_TO & event) != 0) {
		  
		  System.out.println("File is moved to " + absolutePath+"/"+path);
		  if(path.equals("myConfig.xml")){
			  mActivity.notifyUserOnConfigChange();
		  }else if(path.contains("success.txt")){
			  File success =  new File(Environment.getExternalStorageDirectory()+"/MM/marketmanager.xml");
			  if (success.exists()) {
					if(success.delete()){
						// The marker is removed only when marketmanager.xml was deleted, so a
						// failed delete leaves the marker in place.
						success = new File(absolutePath+"/"+path);
						success.delete();
					}
				
				}
		  }
	  }
       
 }
}
