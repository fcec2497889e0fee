/*
 * Signs the tablet into its account and links it to a device record on the server, then picks the
 * next screen. The sign-in button, or Enter/Done in the password field, calls login. login posts
 * the credentials and the local device identifier through the REST service. When the response
 * carries no device, createDevice lets the user name a new device or pick an existing one through
 * updateDevice, and both paths call login again with the same credentials. Once a device comes
 * back, checkSetup reads the local device-info table and starts either the setup screen or KDS,
 * finishing this activity.
 */
package com.solderia.kds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solderia.kds.setup.SetupActivity;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignIn extends Activity {

	String serverIP;
	Boolean first = false;
	Cursor cpos = null;
	boolean serverup = false;
	boolean result;
	EditText pwText, emailText;
	int counter = 0;
	boolean newSetup = false;

	static DBAdapter db;
	protected Dialog mSplashDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setTitle("");
		// Keeps the display awake for as long as this activity is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Window features must be requested before setContentView, which happens just below, or
		// Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.signin);
		
		Button signup = (Button) findViewById(R.id.signup);
		signup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openSignUp();
			}
		});
		
		// Declared final so the password field's editor listener can reuse this button's click
		// path.
		final Button signin = (Button) findViewById(R.id.signin);
		signin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login(emailText.getText().toString(),pwText.getText().toString());
			}
		});

		pwText = (EditText) findViewById(R.id.pw);
		emailText = (EditText) findViewById(R.id.email);

		// The keyboard's Enter key or Done action submits the form by clicking the sign-in button.
		// Returning false leaves the default editor handling in place.
		pwText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {

				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					signin.performClick();

				}
				return false;
			}
		});

	}

	/**
	 * Sends the credentials to the login endpoint and branches in the callback on whether the
	 * account already has a device bound to this tablet. Both fields must be longer than two
	 * characters, so an email of "ab" shows the error dialog and sends no request. A
	 * non-cancelable progress dialog blocks input until the callback or the catch dismisses it.
	 */
	public void login(String email, String password) {

		if (email.length() > 2 && password.length() > 2) {
			final ProgressDialog pd = new ProgressDialog(this);

			try {

				pd.setTitle("Logging in...");
				pd.setMessage("Please wait...");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();

				RestAdapter restAdapter = Utilities.getRestAdapter();
				FreshApi service = restAdapter.create(FreshApi.class);

				// The callback runs once the request completes, and it dismisses the progress
				// dialog on both outcomes. The catch below dismisses it if building or queuing the
				// request throws.
				service.login("application/json", email, password, Account.getDeviceIdentifier(getApplicationContext())
						, new Callback<Login>() {

							@Override
							public void success(Login login, Response response) {
								pd.dismiss();
								Log.i("token", "Authentication token received");

								// A null device means the server has no device for this login, so
								// the user is asked to create or choose one. Otherwise the
								// returned email, token and device name are handed to Account and
								// the local setup is checked.
								if(login.device == null){
									createDevice(login, email, password);
								}else{


									Account account = new Account(getApplicationContext(), login.user.email, login.authentication_token
											, Account.getDeviceIdentifier(getApplicationContext()));
									account.updateDeviceName(SignIn.this, login.device.name);
									checkSetup();
								}
							}

							@Override
							public void failure(RetrofitError error) {

								pd.dismiss();
								RetroFitErrorMessage.parseRetrofitError(SignIn.this, error, "Error Logging In");
							}
						});
			} catch (Exception e) {
				pd.dismiss();
			}

		} else {
			//If user login is invalid
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					this);
			// Shown only for input that is too short. Credentials the server rejects reach the
			// failure callback above instead.
			builder.setMessage("Sorry, your email or password are incorrect");
			builder.show();

		}

	}

	/**
	 * Opens the server's /plans page in whatever app handles ACTION_VIEW for that URL.
	 */
	public void openSignUp() {
		Uri uri = Uri.parse(Utilities.getURL() + "/plans");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Shows the server's base page in a transparent dialog. The WebViewClient loads every clicked
	 * link inside this WebView instead of handing it to another app.
	 */
	public void popup() {

		Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setContentView(R.layout.new_popup_layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WebView web = (WebView) dialog.findViewById(R.id.webView1);
		web.loadUrl(Utilities.getURL());
		web.getSettings().setJavaScriptEnabled(true);

		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		dialog.setCancelable(true);
		dialog.show();

	}

	/**
	 * Asks the user to attach this tablet to the account, either by naming a new device or by
	 * picking one already on the account. Both routes call the REST service with the login's email
	 * and token. Both then call login again with the original credentials, so that a response
	 * which now carries a device goes on to checkSetup.
	 */
	public void createDevice(Login login, String email, String password) {
		LayoutInflater li = LayoutInflater.from(this);
		View prompt = li.inflate(R.layout.add_device, null);

		android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
				this);

		alertDialogBuilder.setView(prompt);
		// set dialog title
		alertDialogBuilder.setTitle("Add tablet to account: " + login.user.email);

		final EditText device = (EditText) prompt.findViewById(R.id.device_name);

		alertDialogBuilder
				.setPositiveButton("Create",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								// Trimmed, so a name made only of spaces counts as empty. An empty
								// name sends nothing, and the button closes the prompt as
								// AlertDialog buttons do by default.
								String deviceName = device.getText().toString().trim();

								if(!deviceName.isEmpty()){
									final ProgressDialog pd = new ProgressDialog(SignIn.this);

									try {
										pd.setTitle("Creating Device...");
										pd.setMessage("Please wait..");
										pd.setCancelable(false);
										pd.setIndeterminate(true);
										pd.show();

										RestAdapter restAdapter = Utilities.getRestAdapter();
										FreshApi service = restAdapter.create(FreshApi.class);

										service.createDevice("application/json", login.user.email, login.authentication_token, deviceName,
												Account.getDeviceIdentifier(getApplicationContext())
												, new Callback<Login>() {

													@Override
													public void success(Login login, Response response) {
														pd.dismiss();
														Log.i("Sign In", "Device Created!:");

														// The device name from the server response is stored
														// before login is repeated.
														Account account = new Account(SignIn.this);
														account.updateDeviceName(SignIn.this, login.device.name);

														dialog.dismiss();
														login(email, password);

													}

													@Override
													public void failure(RetrofitError error) {

														pd.dismiss();
														Log.i("Sign In", "Error Adding Device!");

														RetroFitErrorMessage.parseRetrofitError(SignIn.this, error, "Error Adding Device");
													}
												});
									} catch (Exception e) {
										pd.dismiss();
									}
								}

							}
						});

		alertDialogBuilder.setNeutralButton("Choose Existing Device",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						final ProgressDialog pd = new ProgressDialog(SignIn.this);

						try {
							pd.setTitle("Creating Device...");
							pd.setMessage("Please wait..");
							pd.setCancelable(false);
							pd.setIndeterminate(true);
							pd.show();

							RestAdapter restAdapter = Utilities.getRestAdapter();
							FreshApi service = restAdapter.create(FreshApi.class);

							// Fetches the account's devices for a picker. ArrayAdapter shows each
							// AndroidDevice through its toString.
							service.getDevices("application/json", login.user.email, login.authentication_token
									, new Callback<AndroidDeviceList>() {

										@Override
										public void success(final AndroidDeviceList deviceList, Response response) {
											pd.dismiss();

											AlertDialog.Builder builder = new AlertDialog.Builder(SignIn.this);
											builder.setTitle("Select Device");

											ListView modeList = new ListView(SignIn.this);
											ArrayAdapter<AndroidDevice> modeAdapter = new ArrayAdapter<>(SignIn.this,
													android.R.layout.simple_list_item_1, deviceList.devices);

											modeList.setAdapter(modeAdapter);
											builder.setView(modeList);
											final Dialog dialog = builder.create();

											modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

													// position indexes the same list that was handed to
													// the adapter, so it maps directly to the tapped
													// device.
													AndroidDevice selectedDevice = deviceList.devices.get(position);
													Log.i("Selected Device", selectedDevice.toString());
													updateDevice(selectedDevice, login, email, password);
													dialog.dismiss();
												}
											});
											dialog.show();

										}

										@Override
										public void failure(RetrofitError error) {

											pd.dismiss();
											Log.i("Sign In", "Error Displaying Devices!");
											RetroFitErrorMessage.parseRetrofitError(SignIn.this, error, "Error Displaying Devices");
										}
									});
						} catch (Exception e) {
							pd.dismiss();
						}
					}
				});

		// show it
		alertDialogBuilder.show();
	}

	/**
	 * Binds an existing server device to this tablet's identifier and stores that device's name
	 * locally. It then repeats login so that the next response includes the device and proceeds to
	 * checkSetup.
	 */
	public void updateDevice(AndroidDevice device, Login login, String email, String password){

		final ProgressDialog pd = new ProgressDialog(this);

		try {
			pd.setTitle("Updating Device...");
			pd.setMessage("Please wait..");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

			RestAdapter restAdapter = Utilities.getRestAdapter();
			FreshApi service = restAdapter.create(FreshApi.class);

			service.updateDevice(device.id, login.user.email, login.authentication_token,
					Account.getDeviceIdentifier(getApplicationContext())
					, new Callback<Response>() {

						@Override
						public void success(Response response, Response rawResponse) {
							pd.dismiss();

							Account account = new Account(SignIn.this);
							Log.i("Update Response Status", ": " + response.getStatus());
							account.updateDeviceName(SignIn.this, device.name);
							login(email, password);
						}

						@Override
						public void failure(RetrofitError error) {

							pd.dismiss();
							Log.i("Sign In", "Error Updating Device!");
							RetroFitErrorMessage.parseRetrofitError(SignIn.this, error, "Error Updating Device");
						}
					});
		} catch (Exception e) {
			pd.dismiss();
		}
	}

	/**
	 * Returns the SSID of the current Wi-Fi connection, or an empty string when there is no active
	 * available network. Android reports a text SSID wrapped in double quotes, and here the quotes
	 * are kept.
	 */
	private String getWifiNetwork() {

		WifiManager wifiMan = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		wifiInf.getMacAddress();

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

		String ssid = "";

		if (netInfo != null && netInfo.isAvailable()) {
			ssid=wifiInfo.getSSID();
		}

		return ssid;

	}

	/**
	 * Maps the current RSSI onto 100 levels, so the result runs from 0 for the weakest signal to
	 * 99 for the strongest.
	 */
	private int getSignalStrength() {

		WifiManager wifiMan = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		int numberOfLevels = 100;
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),
				numberOfLevels);

		return level;

	}

	/**
	 * Routes on the local device-info table after a successful login. No rows means first run, so
	 * FixDeviceInfo is called and SetupActivity starts; otherwise KDS starts. The cursor and the
	 * shared database are closed before either activity launches, and finish removes sign-in from
	 * the back stack.
	 */
	public void checkSetup(){

		db = new DBAdapter();
		SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

		Cursor cpos = db.getDeviceInfo(mDatabase);
		int count = cpos.getCount();

		if (count == 0) {
			db.FixDeviceInfo();
			cpos.close();
			DBAdapter.getInstance().closeDatabase();
			Intent startAct = new Intent(this, SetupActivity.class);
			startActivity(startAct);
			finish();
		} else {
			cpos.close();
			DBAdapter.getInstance().closeDatabase();
			Intent startAct = new Intent(this, KDS.class);
			startActivity(startAct);
			finish();
		}

	}

}
