/*
 * Signs a user in against a remote JSON endpoint, offers a registration form on the same screen,
 * and checks Google Play for app updates. onCreate restores remembered credentials from the
 * "loginPrefs" preferences (the same file and keys LoginActivity uses), reads firm names from
 * config.xml into mFirmsNameList, and wires the buttons. onClick validates the fields, saves or
 * clears the preferences, and runs AttemptLogin. AttemptLogin builds a JSON body off the UI
 * thread, posts it through JSONParser, and on success fills static fields of MarketManagerUtils
 * before StartMainActivity. The AppUpdateManager is created during layout inflation; onResume
 * queries it with this activity as the success listener, and onSuccess picks an immediate or
 * flexible update flow.
 */
package com.vj.android.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Login_Activity extends Activity implements View.OnClickListener,
		OnSuccessListener<AppUpdateInfo> {

	/**
	 * Tags the Play update flow so that onActivityResult can tell its result from any other.
	 */
	public static final int REQUEST_CODE = 1234;

	public static final boolean DEBUG = false;
	public static final String TAG = "MM";
	EditText editUserName, editPassword, editName, editConfirmPassword;
	Button btnSignIn, btnCancel, btnRegister;
	TextView plsWait;
	CheckBox chkShowPassword, chkRememberLogin;
	LinearLayout mainLayout;
	private String pendingItemFileName = null;
	private DocumentBuilderFactory dbFactory;
	private DocumentBuilder dBuilder;
	private Element element;
	private SharedPreferences loginPreferences;
	private SharedPreferences.Editor loginPrefsEditor;
	private Boolean saveLogin;
	private List<String> mFirmsNameList;
	private String customerId;
	/**
	 * Login, license check and license request all post to this same address.
	 */
	String URL = "https://api.example/api/MobileAccount/Login";
	JSONParser jsonParser = new JSONParser();
	/**
	 * Sent as "key" or "Key" in every request body that AttemptLogin builds.
	 */
	final String KEY = "YOUR_API_KEY";

	/**
	 * 0 means the sign-in layout is shown; 1 means the registration fields are visible. Used by
	 * the fallback branch of onClick and reset by backToMainScreen.
	 */
	int signUpStep = 0;
	private String login;
	/**
	 * Set in doInBackground for the two license operations and used by AttemptLogin.alertMessage
	 * as the dialog title.
	 */
	private String alertmsg;
	private AppUpdateManager appUpdateManager;
	private boolean mNeedsFlexibleUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// login detail initialization
		loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		loginPrefsEditor = loginPreferences.edit();
		// Same preference file and "saveLogin" key as LoginActivity, so a clear() in either
		// activity wipes what the other stored.
		saveLogin = loginPreferences.getBoolean("saveLogin", false);

		super.onCreate(savedInstanceState);
		MarketManagerUtils.fullScreenMode(this);
		setContentView(R.layout.activity_login);

		editName = (EditText) findViewById(R.id.editName);
		editUserName = (EditText) findViewById(R.id.editUserName);
		editPassword = (EditText) findViewById(R.id.editPassword);
		editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
		btnSignIn = (Button) findViewById(R.id.btnSignIn);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		plsWait = (TextView) findViewById(R.id.plswait);
		chkShowPassword = (CheckBox) findViewById(R.id.chkShowPassword);
		chkRememberLogin = (CheckBox) findViewById(R.id.chkRememberLogin);
		mainLayout = (LinearLayout) findViewById(R.id.linearLayout);

		// Restores the checkbox and the saved credentials; getString gives empty text when nothing
		// was saved.
		chkRememberLogin.setChecked(saveLogin);
		editUserName.setText(loginPreferences.getString("username", ""));
		editPassword.setText(loginPreferences.getString("password", ""));

		openConfigXMLFile();
		btnSignIn.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		chkShowPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both password fields switch together: the plain text class shows the
						// characters, and adding the password variation masks them again. The
						// typeface is set explicitly in each branch.
						if (chkShowPassword.isChecked()) {
							editPassword.setInputType(InputType.TYPE_CLASS_TEXT);
							editConfirmPassword
									.setInputType(InputType.TYPE_CLASS_TEXT);
							editConfirmPassword.setTypeface(null, Typeface.NORMAL);
							editPassword.setTypeface(null, Typeface.NORMAL);
						} else {
							editConfirmPassword.setTypeface(null, Typeface.BOLD);
							editPassword.setTypeface(null, Typeface.BOLD);
							editPassword
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							editConfirmPassword
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});

	}

	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		// Runs for views inflated by setContentView, so the manager exists before onResume uses
		// it. Each such call replaces the previous instance.
		appUpdateManager = AppUpdateManagerFactory.create(context);
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public void onSuccess(AppUpdateInfo appUpdateInfo) {
		// An available update uses the immediate flow when allowed, and otherwise the flexible one
		// with a notice. An immediate update already in progress is resumed. A flexible update
		// that has finished downloading gets a restart prompt.
		if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
			if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
				startUpdate(appUpdateInfo, AppUpdateType.IMMEDIATE);
			} else if (appUpdateInfo
					.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
				mNeedsFlexibleUpdate = true;
				showFlexibleUpdateNotification();
			}
		} else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
			startUpdate(appUpdateInfo, AppUpdateType.IMMEDIATE);
		} else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
			popupSnackbarForCompleteUpdate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager
				.getAppUpdateInfo();

		// Registered on every resume, so the update check runs again each time the activity
		// returns to the foreground.
		appUpdateInfoTask.addOnSuccessListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the update flow's code is handled here; RESULT_OK is logged as success and anything
		// else as failure.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Log.i(Login_Activity.class.getSimpleName(),
						"Update flow completed! Result code: " + resultCode);
			} else {
				Log.e(Login_Activity.class.getSimpleName(),
						"Update flow failed! Result code: " + resultCode);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The flow is launched from a new thread. Its outcome comes back through onActivityResult with
	 * REQUEST_CODE.
	 */
	private void startUpdate(final AppUpdateInfo appUpdateInfo, int appUpdateType) {
		Login_Activity activity = this;
		new Thread(new Runnable() {
			public void run() {
				try {
					appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
							appUpdateType, activity, REQUEST_CODE);
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void popupSnackbarForCompleteUpdate() {
		Snackbar snackbar = Snackbar.make(
				findViewById(R.id.login_activity),
				"An update has just been downloaded.",
				Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction("RESTART", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// completeUpdate installs the downloaded flexible update, which restarts the app.
				appUpdateManager.completeUpdate();
			}
		});
		snackbar.setActionTextColor(getResources().getColor(R.color.snackbarActionColor));
		snackbar.show();
	}

	private void showFlexibleUpdateNotification() {
		Snackbar.make(findViewById(R.id.login_activity),
				"An update is available and accessible in More.", Snackbar.LENGTH_LONG)
				.show();
	}

	/**
	 * Builds a fresh parser and empties mFirmsNameList on every call. Any failure is caught by the
	 * outer try, leaving the list empty or partly filled.
	 */
	protected void openConfigXMLFile() {
		try {
			mFirmsNameList = new ArrayList<String>();
			try {
				dbFactory = DocumentBuilderFactory.newInstance();
				dbFactory.setExpandEntityReferences(false);
				dBuilder = dbFactory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			pendingItemFileName = Environment.getExternalStorageDirectory()
					+ "/MM/config.xml";
			File file = new File(pendingItemFileName);
			Document doc = dBuilder.parse(file);

			// optional, but recommended
			doc.getDocumentElement().normalize();

			NodeList nList = doc
					.getElementsByTagName("firms");

			Node nNode = nList.item(0);

			int temp = 0;
			// Each "firms" element is handed to getElementDetails through the shared element
			// field.
			for (temp = 0; temp < nList.getLength(); temp++) {

				nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) nNode;

					String tag = element.getTagName();
					getElementDetails(ItemType.FIRMS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For every "firm" child element, adds the text of its first child node to mFirmsNameList. For
	 * example, <firms><firm>A</firm><firm>B</firm></firms> yields ["A", "B"]. The element field is
	 * overwritten by each child, but the loop still works because it iterates the NodeList taken
	 * beforehand.
	 */
	private void getElementDetails(ItemType item) {

		int temp;
		NodeList nList = element.getChildNodes();

		temp = nList.getLength();
		if (item == ItemType.FIRMS) {
			for (temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element) nNode;
					if ((element.getTagName()).equals("firm") && element.getChildNodes() != null && element.getChildNodes().getLength() >0 ) {
						String firmName = element.getChildNodes().item(0).getTextContent();
						mFirmsNameList.add(firmName);
					}
				}
			}
		}
	}

	enum ItemType {
		FIRMS
		

	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard on every click before the click is handled.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if (v == btnSignIn) {
			// Checks run in order: both fields empty, then username, then password. The first
			// failure shows a toast and returns without any network call.
			if (editUserName.getText().toString().equals("")
					&& editPassword.getText().toString().equals("")) {
				Toast.makeText(this, "Login credentials missing.",
						Toast.LENGTH_LONG).show();
				return;
			} else if (editUserName.getText().toString().equals("")) {
				Toast.makeText(this, "Username/mobile missing.",
						Toast.LENGTH_LONG).show();
				return;
			} else if (editPassword.getText().toString().equals("")) {
				Toast.makeText(this, "Password missing.", Toast.LENGTH_LONG)
						.show();
				return;
			} else {
				// When checked, stores the flag, password and username; when unchecked, clears
				// every key in loginPrefs.
				if (chkRememberLogin.isChecked()) {

					loginPrefsEditor.putBoolean("saveLogin",
							chkRememberLogin.isChecked());
					loginPrefsEditor.putString("password",
							String.valueOf(editPassword.getText()));
					loginPrefsEditor.putString("username",
							String.valueOf(editUserName.getText()));

					loginPrefsEditor.commit();
				} else {
					loginPrefsEditor.clear();
					loginPrefsEditor.commit();
				}
				// Copied into static fields before the server has replied.
				MarketManagerUtils.UserName = String.valueOf(editUserName
						.getText());
				MarketManagerUtils.Password = String.valueOf(editPassword
						.getText());
				// The first argument picks the operation in doInBackground. Any value other than
				// the two license words is treated as the phone number for a login body.
				new AttemptLogin(this)
						.execute(editUserName.getText().toString(),
								editPassword.getText().toString(), "");
				// Blocks touches on the window while the request runs. The failure paths in
				// onPostExecute and alertMessage clear the flag.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				plsWait.setVisibility(View.VISIBLE);
			}
		} else if (v == btnCancel) {
			backToMainScreen();
		} else {
			// The first click on any other registered view only reveals the registration fields.
			// Later clicks validate all five fields and submit, without setting the touch-blocking
			// flag.
			if (signUpStep == 0) {
				signUpStep = 1;
				editName.setVisibility(View.VISIBLE);
				btnSignIn.setVisibility(View.GONE);
				editConfirmPassword.setVisibility(View.VISIBLE);
			} else if (editUserName.getText().toString().equals("")
					&& editPassword.getText().toString().equals("")) {
				Toast.makeText(this, "Please enter all details.",
						Toast.LENGTH_LONG).show();
				return;
			} else if (editUserName.getText().toString().equals("")) {
				Toast.makeText(this, "Username/mobile missing.",
						Toast.LENGTH_LONG).show();
				return;
			} else if (editPassword.getText().toString().equals("")) {
				Toast.makeText(this, "Password missing.", Toast.LENGTH_LONG)
						.show();
				return;
			} else if (editName.getText().toString().equals("")) {
				Toast.makeText(this, "Fullname missing.", Toast.LENGTH_LONG)
						.show();
				return;
			} else if (editConfirmPassword.getText().toString().equals("")) {
				Toast.makeText(this, "Confirm Password missing.",
						Toast.LENGTH_LONG).show();
				return;
			} else if (!editConfirmPassword.getText().toString()
					.equals(editPassword.getText().toString())) {
				Toast.makeText(this, "Password/Confirm Password not matching.",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				plsWait.setVisibility(View.VISIBLE);
				new AttemptLogin(this).execute(editUserName.getText()
						.toString(), editPassword.getText().toString(),
						editName.getText().toString());
			}
		}
	}

	/**
	 * Hides the registration fields, shows the sign-in button again and resets signUpStep so the
	 * next registration click starts over.
	 */
	private void backToMainScreen() {
		editName.setVisibility(View.GONE);
		btnSignIn.setVisibility(View.VISIBLE);
		editConfirmPassword.setVisibility(View.GONE);
		signUpStep = 0;
	}

	/**
	 * Passes the operation word first and the customer key second, which doInBackground sends as
	 * "customerid".
	 */
	private void RequestLicense(String key) {
		new AttemptLogin(this).execute("RequestLicense", key, "");
	}

	private void CheckLicenseStatus(String key) {
		new AttemptLogin(this).execute("CheckLicense", key, "");
	}

	private void StartMainActivity() {
		plsWait.setVisibility(View.GONE);
		startActivity(new Intent(Login_Activity.this,
				MarketManagerActivity.class));
		finish();
	}

	/**
	 * Builds and sends one request per instance. It reads mFirmsNameList, KEY and jsonParser, and
	 * writes alertmsg and login on the outer activity.
	 */
	private class AttemptLogin extends AsyncTask<String, String, JSONObject> {

		/**
		 * Used only to call StartMainActivity; the views and window are reached directly through
		 * the outer instance.
		 */
		private WeakReference<Login_Activity> activityRef;

		public AttemptLogin(Login_Activity activity) {
			activityRef = new WeakReference<Login_Activity>(activity);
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
			// The device's ANDROID_ID is sent as "serialkey" for license calls and as "DeviceId"
			// for login.
			String android_id = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String name = args[2];
			String password = args[1];
			String username = args[0];
			JSONObject jObject = new JSONObject();
			JSONObject jData = new JSONObject();
			try {

				if (username.equals("CheckLicense")) {
					alertmsg = "Error fetching license.";
					jObject.put("operation", "getlicense");
					jObject.put("key", KEY);
					jData.put("serialkey", android_id);
					jData.put("customerid", args[1]);
					jData.put("product", "marketmanager");
					// Sends the first firm from config.xml, or empty text when none were read.
					if (mFirmsNameList != null && mFirmsNameList.size() > 0) {
						jData.put("firmname", mFirmsNameList.get(0));
					} else {
						jData.put("firmname", "");
					}
					
					jObject.put("data", jData);
				} else if (username.equals("RequestLicense")) {
					alertmsg = "License actication failed.";
					jObject.put("operation", "create_license_request");
					jObject.put("key", KEY);
					jData.put("serialkey", android_id);
					jData.put("customerid", args[1]);
					jData.put("product", "marketmanager");
					jData.put("firmname", "Na");
					jData.put("licenseforpc", "Na");
					jData.put("licenserequest", "Na");
					jData.put("feature", "Na");
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					Date date = new Date();
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					// The current day as yyyy-MM-dd, for example 2024-03-05.
					jData.put("lastreqestdate", dateFormat.format(c.getTime()));
					jObject.put("data", jData);
				} else {
					login = "";

					jObject.put("PhoneNumber", username);
					jObject.put("Password", password);
					jObject.put("DeviceId", android_id);
					jObject.put("Key", KEY);
				}
			} catch (JSONException e) {
			}
			JSONObject json = jObject;

			JSONObject jsonResponse = null;
			try {
				// Sends the body as UTF-8 JSON. Any exception during the request is replaced by a
				// made-up reply with Status "false" and a retry message, which onPostExecute then
				// shows like a server rejection.
				StringEntity jsonString = new StringEntity(json.toString(), "UTF-8");
				jsonString.setContentType("application/json; charset=UTF-8");
				jsonResponse = jsonParser.makeHttpRequest(URL, "POST",
						jsonString, false);
			} catch (Exception ex) {
				jsonResponse = new JSONObject();
				try {
					jsonResponse.put("Status", "false");
					jsonResponse.put("Message", "Login failed. Please try again.");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
			return jsonResponse;

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// Only the exact text "false" counts as a rejection; any other Status is
					// treated as success. "Data" must hold a nested JSON string with Name, Id,
					// IsOwner and UserId. A missing key throws and falls through to the failure
					// toast, after the success toast has already been shown.
					if (result.getString("Status").equals("false")) {
						String msg = result.getString("Message");
						Toast.makeText(getApplicationContext(), msg,
								Toast.LENGTH_LONG).show();
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						plsWait.setVisibility(View.GONE);
						return;
					} else {
						Toast.makeText(getApplicationContext(),
						"Login successful!", Toast.LENGTH_LONG).show();
						String str = result.getString("Data");
						JSONObject jObject = new JSONObject(str);
			
						MarketManagerUtils.isLoggedIn = true;
						MarketManagerUtils.MobileUserName = jObject
								.getString("Name");
						MarketManagerUtils.MobileUserId = jObject
								.getString("Id");
						MarketManagerUtils.IsOwner = jObject
								.getString("IsOwner");
						MarketManagerUtils.UserId = jObject
								.getString("UserId");
						MarketManagerUtils.EnteredBy = jObject
								.getString("Id");
			
						// True only when the reply's text is exactly "true"; any other text gives
						// false.
						MarketManagerUtils.IsFirstLogin = (result.getString("IsFirstLogin").equals("true"))?true:false;
						MarketManagerUtils.IsDataOrSettingsUpdated = (result.getString("IsDataOrSettingsUpdated").equals("true"))?true:false;
						activityRef.get().StartMainActivity();
										
						return;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Login failed. Please try again.", Toast.LENGTH_LONG).show();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				plsWait.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows alertmsg as the title, empties the credential fields on OK, re-enables touches and
		 * hides the wait label. It returns to the sign-in layout when the message is "Registration
		 * failed.".
		 */
		private void alertMessage() {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Login_Activity.this);
			builder.setTitle(alertmsg);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							editUserName.setText("");
							editPassword.setText("");
							editPassword.setText("");
						}
					});
			builder.show();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			plsWait.setVisibility(View.GONE);
			if (alertmsg.equals("Registration failed."))
				backToMainScreen();
		}

	}

}
