/*
 * Shows a splash screen, asks for storage and SMS permissions, and after the answer waits up to
 * three seconds or until a touch. It then creates the MM folder on external storage and copies the
 * bundled config.xml there if absent. Finally it opens the login screen. The wait runs on a
 * separate thread whose own monitor is what onTouchEvent notifies to end it early.
 */
package com.vj.android.mm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashScreen extends Activity  {
    /**
     * Milliseconds the splash thread waits before moving on.
     */
    protected int _splashTime = 3000; 
    private Thread splashTread;
    private String TAG = "MM";
    private boolean DEBUG = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// The splash thread is started only in onRequestPermissionsResult, so nothing proceeds
    	// until the permission dialog returns.
    	ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SEND_SMS}, 101);
    	
    	
        super.onCreate(savedInstanceState);
        
        MarketManagerUtils.fullScreenMode(this);
        setContentView(R.layout.splash);
        TextView version = (TextView) findViewById(R.id.versionTxt);
        version.setText("7.1.0");
        
    }
    
    /**
     * Runs whatever the user chose; the grant results are not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults ) {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         final Activity sPlashScreen = this;
         
         splashTread = new Thread() {
        	 
        	 @Override
        	 public void run() {
        		 try {
        			 // The lock is the thread object itself, the same object onTouchEvent
        			 // notifies, so a touch cuts the wait short.
        			 synchronized(this){
        				 // Wait given period of time or exit on touch
        				 wait(_splashTime);
        			 } 
        		 } catch(InterruptedException ex){                    
        		 }
        		 finally {
        			 // Runs in finally, so folder creation, the config copy and the move to login
        			 // happen even when the wait is interrupted.
        			 File mMDir = new File(Environment.getExternalStorageDirectory() +"/MM/");
        			 if (!mMDir.exists()) {
        				 mMDir.mkdir();
        			 }
        			 copyConfigXMlFileToSDCard();
        			 Intent intent = new Intent();
                     intent.setClass(sPlashScreen, Login_Activity.class);
                     startActivity(intent);
                     SplashScreen.this.finish();
        		 }
        	 }
        };
  
        splashTread.start();
    }
    
    
    private void StartMainActivity(){
    	Intent intent = new Intent(SplashScreen.this, MarketManagerActivity.class);
    	startActivity(intent);
    	finish();
    }
    
    /**
     * A touch before the thread exists makes splashTread null; the resulting exception is caught
     * and ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
    	try {
            if(evt.getAction() == MotionEvent.ACTION_DOWN) {
                    synchronized(splashTread){
                            splashTread.notifyAll();
                    }
            }
        } catch (Exception e) {}
            return true;
    }
    
    
    
    private void copyConfigXMlFileToSDCard() {

		String desFilePath = Environment.getExternalStorageDirectory() + "/MM/config.xml";
		File file = new File(desFilePath);

		// An existing config.xml is never overwritten, so edits on the card survive later
		// launches.
		if (!file.exists()) {
			AssetManager assetManager = getAssets();
			try (InputStream in = assetManager.open("config.xml");
				OutputStream out = new FileOutputStream(
						Environment.getExternalStorageDirectory() + "/MM/config.xml")) {
				copyFile(in, out);

				// write the output file
				out.flush();
			} catch (Exception e) {
				Log.v(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1; the caller's try-with-resources closes both
	 * streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	
	
}
