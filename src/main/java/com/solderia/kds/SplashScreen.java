/*
 * Shows a splash screen while deciding where the app should start. onCreate defers delayedInit by
 * 100 ms, and an invalid stored account goes straight to SignIn. Otherwise the device-info table
 * sets newSetup or presentation, and LoadViewTask starts. The task counts up in 50 ms steps on a
 * background thread and calls ping on the UI thread when the count reaches 10. At the end it
 * routes by the shared subscription, newSetup and presentation fields to SignIn, SetupActivity,
 * FlowActivity or KDS.
 */
package com.solderia.kds;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.solderia.kds.setup.SetupActivity;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class SplashScreen extends Activity {

	Account account;
	String  serverIP;
	Cursor cpos = null;
	boolean newSetup = false;
	int presentation;
	boolean result;
	int counter = 0;
	/**
	 * Decides the final route in onPostExecute. It is set by the network callbacks and by the
	 * count-10 step.
	 */
	boolean subscription = false;
	/**
	 * While this is true, the background counter pauses in 500 ms steps. The network callbacks
	 * reset it to false.
	 */
	boolean runningSubsciptionCheck = false;
	static DBAdapter db;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle("");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The 100 ms delay lets onCreate return before the account and database work in
		// delayedInit runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				delayedInit();
			}
		}, 100);
	}

	public void delayedInit(){

		account = new Account(getApplicationContext());
		if(!account.isValid()){
			finish();
			Intent startAct = new Intent(this, SignIn.class);
			startActivity(startAct);
		}else {
			db = new DBAdapter();
			SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();

			Cursor cpos = db.getDeviceInfo(mDatabase);
			int count = cpos.getCount();
			if (count == 0) {
				newSetup = true;
				// Presetting counter to 100 makes the splash loop run only once and publish 101.
				// The step at 10 and its ping are therefore skipped, and subscription keeps its
				// initial false unless a callback changes it.
				counter = 100;
				db.FixDeviceInfo();
			} else {
				// A presentation value of 3 sends the app to FlowActivity when the splash ends.
				presentation = cpos.getInt(cpos
						.getColumnIndex("presentation"));
			}
			cpos.close();
			DBAdapter.getInstance().closeDatabase();

			new LoadViewTask().execute();
		}
	}

	/**
	 * Asks the server whether the stored account's subscription is valid and records the answer in
	 * subscription. runningSubsciptionCheck is cleared on success, on failure or when the call
	 * throws.
	 */
	public void checkSubscription(){

		RestAdapter restAdapter = Utilities.getRestAdapter();
		FreshApi service = restAdapter.create(FreshApi.class);

		try {

			TypedByteArray byteArray = new TypedByteArray("application/json", "".getBytes());

			service.verifySubscription("application/json", account.email, account.auth_token, account.identifier, new Callback<SubscriptionHolder>() {
				@Override
				public void success(SubscriptionHolder subscriptionHolder, Response response) {
					subscription = true;
					runningSubsciptionCheck = false;
					Utilities.logStatus("Subscription Success", response);
				}

				@Override
				public void failure(RetrofitError error) {
					subscription = false;
					runningSubsciptionCheck = false;
					Utilities.logStatusError("Subscription Failed", error);
				}
			});

		} catch (Exception e) {
			Log.i("Exception Posting Order", "Error Posting");
			runningSubsciptionCheck = false;
		}

	}

	/**
	 * Reports this tablet's last known location, Wi-Fi SSID and signal level to the server using
	 * the stored credentials. If neither location permission is granted, it only requests fine
	 * location and sends nothing. A null last location sends empty latitude and longitude strings.
	 * Success sets subscription to true and failure sets it to false.
	 */
	public void ping(){

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		}else {

			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();

			// Passing false lets a currently disabled provider be chosen, and its last location
			// may be null.
			String provider = locationManager.getBestProvider(criteria,
					false);
			Location location = locationManager.getLastKnownLocation(provider);
			Double lat, lng;
			String latStr = "";
			String lonStr = "";


			if (location != null) {
				System.out.println("Provider " + provider
						+ " has been selected.");
				lat = location.getLatitude();
				lng = location.getLongitude();
				Log.i("Sign in", "Lattitude:" + lat);
				Log.i("Sign In", "Longitude:" + lng);
				latStr = String.valueOf(lat);
				lonStr = String.valueOf(lng);

			}

			String wifiNetwork = getWifiNetwork();
			int signal = getSignalStrength();

			Resources res = getResources();

			// A separate client with 30-second connect and read timeouts is built here instead of
			// using the shared adapter.
			OkHttpClient client = new OkHttpClient();
			client.setConnectTimeout(30, TimeUnit.SECONDS);
			client.setReadTimeout(30, TimeUnit.SECONDS);

			String url = Utilities.getURL();
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setClient(new OkClient(client))
					.setEndpoint(url)
					.build();

			FreshApi service = restAdapter.create(FreshApi.class);

			try {

				// Longitude is passed before latitude in this call.
				service.ping(account.email, account.auth_token, account.identifier, lonStr, latStr, wifiNetwork, signal, new Callback<Response>() {
					@Override
					public void success(Response subscriptionHolder, Response response) {
						subscription = true;
						runningSubsciptionCheck = false;
						Utilities.logStatus("Ping Success", response);
					}

					@Override
					public void failure(RetrofitError error) {
						subscription = false;
						runningSubsciptionCheck = false;
						Utilities.logStatusError("Ping Failed", error);
					}
				});

			} catch (Exception e1) {
				Log.i("Exception Pinging", e1.getMessage());
			}
			// Cleared right after the request is queued, so the splash counter does not wait for
			// the ping to finish.
			runningSubsciptionCheck = false;

		}

	}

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
			// The surrounding double quotes are removed here, so a network reported as "\"MyNet\""
			// is sent as MyNet.
			ssid=wifiInfo.getSSID().replaceAll("\"", "");
		}

		return ssid;

	}

	private int getSignalStrength() {

		WifiManager wifiMan = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		int numberOfLevels = 100;
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),
				numberOfLevels);

		return level;

	}

	private void checkServer() {
	}

	private class LoadViewTask extends AsyncTask<Void, Integer, Void> {
		
		@Override
		protected void onPreExecute() {
			
			setContentView(R.layout.splashscreen);
		}
		
		/**
		 * Counts from the current counter up to 101 with a 50 ms wait per step, about five seconds
		 * when starting from zero. Each value goes to onProgressUpdate on the UI thread. wait on
		 * the task's own monitor serves as a timed pause, because nothing in this class notifies
		 * it.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				synchronized (this) {
					// Count up to 100, pausing while a subscription check is running
	                  while (counter <= 100)
	                  {
	                        this.wait(50);
	                        while (runningSubsciptionCheck) this.wait(500);
	                        counter++;
	                        publishProgress(counter);
	                  }
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			Log.i("Subscription", "Counter: " + values[0]);
			// Only the value 10 triggers work. ping is started and subscription is set to true
			// immediately, so a ping failure that arrives before the count ends can still turn it
			// false.
			switch (values[0]) {
			
			case 10:
				Log.i("Subscription", "Start Get Subscription");
				ping();
				subscription = true;
				Log.i("Subscription", "End Get Subscription");
				break;
			}
			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// finish comes first so the splash leaves the back stack. The route is SignIn without
			// a subscription, SetupActivity for a new device, FlowActivity for presentation 3, and
			// KDS otherwise.
			finish();
			if (!subscription) {
				Intent startAct = new Intent(SplashScreen.this, SignIn.class);
				startActivity(startAct);
			} else {

				if ( newSetup) {
					Intent startAct = new Intent(SplashScreen.this,
							SetupActivity.class);
					startActivity(startAct);
				} else {
					if (presentation == 3) {
						Intent startAct = new Intent(SplashScreen.this,
								FlowActivity.class);
						startActivity(startAct);
					} else {
						Intent startAct = new Intent(SplashScreen.this, KDS.class);
						startActivity(startAct);
					}
				}
			}
		}
	}


}
