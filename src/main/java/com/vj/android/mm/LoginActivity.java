/*
 * Gates entry to MarketManagerActivity behind a password read from an XML file on external
 * storage. onCreate first reads the remembered-login flag from the "loginPrefs" preferences. It
 * then compares today's date with a fixed cutoff and shows a toast and finishes once that day is
 * reached. If a login was saved, it opens the main screen at once; otherwise it builds a DOM
 * parser and calls openConfigXMLFile, which stores the text of the login_password element in
 * Password through getElementDetails. onClick compares the typed text with Password and either
 * opens the main screen or shows alertMessage.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoginActivity extends Activity implements View.OnClickListener {

	public static final boolean DEBUG = false;
	public static final String LOGIN_TAG = "login_password";
	public static final String LOGIN_STATUS = "saveLogin";
	public static final String TAG = "MM";

	private Button ok;
	private EditText editTextPassword;
	private String pendingItemFileName = null;
	private String Password;
	private String password;
	private DocumentBuilderFactory dbFactory;
	private DocumentBuilder dBuilder;
	private Element element;
	private String firstLoginDate;
	private SharedPreferences loginPreferences;
	private SharedPreferences.Editor loginPrefsEditor;
	private CheckBox saveLoginCheckBox;
	private Boolean saveLogin;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// login detail initialization
		loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		loginPrefsEditor = loginPreferences.edit();
		// getBoolean falls back to false when the key has never been written, so a first launch
		// always reaches the password screen.
		saveLogin = loginPreferences.getBoolean(LOGIN_STATUS, false);
			
		// Check license
		String DATE_FORMAT = "dd/MM/yyyy";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		try {		
			SimpleDateFormat dateFormatt = new SimpleDateFormat(DATE_FORMAT);
			// Today is formatted with the same pattern and parsed back, which drops the time of
			// day so that both dates sit at midnight.
			String today = dateFormatt.format(new Date());
			
			Date d2 = sdf.parse("30/06/2020");
			Date d1 = sdf.parse(today);
			
		    // Whole days from the cutoff to today: the millisecond difference divided by
		    // 86,400,000. Today gives 0 and the day after gives 1; both pass the >= 0 test, while
		    // any earlier day gives a negative number.
		    int expiryInDays = (int)((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24));
			if (expiryInDays >= 0) {
				Toast.makeText(this, "License expired!", Toast.LENGTH_LONG).show();
				finish();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// With a remembered login this starts the main screen before super.onCreate and the layout
		// are set up. It sets isLoggedIn to false here, while a typed login in onClick sets it to
		// true.
		if (saveLogin == true) {
			MarketManagerUtils.isLoggedIn = false;
			startActivity(new Intent(LoginActivity.this,
					MarketManagerActivity.class));
			finish();
		}

		super.onCreate(savedInstanceState);

		MarketManagerUtils.fullScreenMode(this);
		setContentView(R.layout.login);

		try {
			dbFactory = DocumentBuilderFactory.newInstance();
			// Entity references in config.xml are left as reference nodes rather than replaced by
			// their text.
			dbFactory.setExpandEntityReferences(false);
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		File baseDir = new File(Environment.getExternalStorageDirectory()
				+ "/MM/");

		// mkdir creates only the last level of the path; any failure is not checked.
		if (!baseDir.exists()) {
			baseDir.mkdir();
		}
		
		openConfigXMLFile();

		editTextPassword = (EditText) findViewById(R.id.editTextPassword);

		ok = (Button) findViewById(R.id.buttonLogin);
		ok.setOnClickListener(this);
		saveLoginCheckBox = (CheckBox) findViewById(R.id.saveLoginCheckBox);
	}

	/**
	 * Any exception, such as a missing file or a parse error, is only printed, and Password is
	 * then left unchanged. On a first load that means null, and both equals and equalsIgnoreCase
	 * return false for null, so every typed password is rejected.
	 */
	protected void openConfigXMLFile() {
		try {
			pendingItemFileName = Environment.getExternalStorageDirectory()
					+ "/MM/config.xml";
			File file = new File(pendingItemFileName);
			Document doc = dBuilder.parse(file);

			// optional, but recommended
			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName(LOGIN_TAG);

			Node nNode = nList.item(0);

			int temp = 0;
			// Each login_password element overwrites Password through the shared element field, so
			// the last one in the file wins.
			for (temp = 0; temp < nList.getLength(); temp++) {

				nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) nNode;

					String tag = element.getTagName();
					getElementDetails(ItemType.LOGIN_PASSWORD);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on the element field set by the caller's loop rather than on a parameter. The child
	 * list and its count are read, but only the whole text content is kept.
	 */
	private void getElementDetails(ItemType item) {

		int temp;
		NodeList nList = element.getChildNodes();

		temp = nList.getLength();

		if (item == ItemType.LOGIN_PASSWORD) {
			Password = element.getTextContent();
		}
	}

	enum ItemType {
		LOGIN_PASSWORD
	}

	@Override
	public void onClick(View v) {
		// With the box checked, the comparison ignores case and also saves the flag and password.
		// Unchecked, it wipes every stored key and doSomethingElse compares with exact case. For
		// example, if Password is "Abc" and "abc" is typed, the login passes only with the box
		// checked.
		if (v == ok) {			
			password = editTextPassword.getText().toString();
			// Set before the password is compared and not reset when the alert is shown.
			MarketManagerUtils.isLoggedIn = true;
			if (saveLoginCheckBox.isChecked()) {
				Bundle bundle = new Bundle();
				bundle.putBoolean(LOGIN_STATUS, true);
				Intent intent = new Intent(LoginActivity.this,
						MarketManagerActivity.class);
				if (password.equalsIgnoreCase(Password)) {
					loginPrefsEditor.putBoolean(LOGIN_STATUS, true);
					loginPrefsEditor.putString("password", password);
					loginPrefsEditor.commit();
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					alertMessage();
				}
			} else {
				// clear removes every key in loginPrefs, including the saveLogin flag, so the next
				// launch shows this screen again.
				loginPrefsEditor.clear();
				loginPrefsEditor.commit();
				doSomethingElse();
			}
		}
	}

	public void doSomethingElse() {
		if (editTextPassword.getText().toString().equals(Password)) {
			startActivity(new Intent(LoginActivity.this,
					MarketManagerActivity.class));
			finish();
		} else {
			alertMessage();
		}
	}

	/**
	 * Pressing OK empties the password field so the user can try again.
	 */
	private void alertMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Please enter valid Password");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				editTextPassword.setText("");
			}
		});
		builder.show();
	}

}
