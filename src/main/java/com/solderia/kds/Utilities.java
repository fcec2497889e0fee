/*
 * Static helpers shared across the app. They build a Retrofit REST adapter against a base URL and
 * pick an order border drawable from elapsed time against caution and late thresholds. They also
 * format a title line, log HTTP status codes without letting logging fail, search byte arrays,
 * detect extra-large screens and decode hex strings.
 */
package com.solderia.kds;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class Utilities {

	public static String getURL() {
		// The kds.url system property, when set, replaces the default endpoint.
		return System.getProperty("kds.url", "https://server.example");
	}

	public static RestAdapter getRestAdapter(){

        OkHttpClient mOkHttpClient = new OkHttpClient();
        // Both the connect and read timeouts are 30 seconds; the adapter logs requests at BASIC
        // level.
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);

		RestAdapter restAdapter = new RestAdapter.Builder()
		.setClient(new OkClient(mOkHttpClient))
		.setEndpoint(getURL())
		.setLogLevel(RestAdapter.LogLevel.BASIC)
		.build();
		return restAdapter;
	}

	/**
	 * Any header containing "dt" in any case uses the drive-thru thresholds, which also covers the
	 * two longer checks. With caution 300 and late 600, ordertime 300 stays default (the test is
	 * strict), 450 is caution, and 600 or more is late.
	 */
	public static int getBackgroundColor(VideoConf KitVideo, int ordertime, String headertext){
		int backgroundColor = R.drawable.border_order_default;

		// For drive thru orders display logic
		int caution, late;
		if (headertext.toLowerCase().contains("dt-to-go") || headertext.toLowerCase().contains("dt-to go") || headertext.toLowerCase().contains("dt")) {
			caution = KitVideo.getDTCautionTimeSeconds();
			late = KitVideo.getDTLateTimeSeconds();
			// past the caution time: caution, past the late time: late
			if (ordertime > caution) {
				if (ordertime < late) {
					backgroundColor = R.drawable.border_order_caution;
				} else {
					backgroundColor = R.drawable.border_order_late;
				}
			}
		} else {
			// get dining times
			caution = KitVideo.getCautionTimeSeconds();
			late = KitVideo.getLateTimeSeconds();
			// past the caution time: caution, past the late time: late
			if (ordertime > caution) {
				if (ordertime < late) {
					backgroundColor = R.drawable.border_order_caution;
				} else {
					backgroundColor = R.drawable.border_order_late;
				}
			}
		}

		return  backgroundColor;
	}

	/**
	 * A null name becomes "None", otherwise it is uppercased with Locale.US; ("x", "grill", 2)
	 * gives "  GRILL          2 Orders", 1 gives "1 Order", and zero or a negative count shows the
	 * name only.
	 */
	public static String getTitleFormat(String email, String device_name, int numOfOrders) {

		if(device_name != null)
			device_name = device_name.toUpperCase(Locale.US);
		else
			device_name = "None";

		if (numOfOrders > 1)
			return String.format("  %s          %d Orders", device_name, numOfOrders);
		else if (numOfOrders ==1)
			return String.format("  %s          %d Order", device_name, numOfOrders);
		else
			return String.format("  %s       ", device_name);
	}

	/**
	 * Any exception while reading the status, such as a missing response, is caught and replaced
	 * by a generic log line.
	 */
	public static void logStatusError(String tag, RetrofitError error){
		try{
			Log.i(tag, "Status Code: " + error.getResponse().getStatus());
		}
		catch(Exception e){
			Log.i("Error","Error logging Status code from response " + tag);
		}
	}

	public static void logStatus(String tag, Response response){
		try{
			Log.i(tag, "Status Code: " + response.getStatus());
		}
		catch(Exception e){
			Log.i("Error","Error logging status code for " + tag);
		}
	}

	/**
	 * Naive search returning the first start index: {1,2,3,2,3} with {2,3} gives 1; an empty
	 * pattern gives 0, and a pattern longer than the array gives -1.
	 */
	public static int indexOf(byte[] outerArray, byte[] smallerArray) {
		for(int i = 0; i < outerArray.length - smallerArray.length+1; ++i) {
			boolean found = true;
			for(int j = 0; j < smallerArray.length; ++j) {
				if (outerArray[i+j] != smallerArray[j]) {
					found = false;
					break;
				}
			}
			if (found) return i;
		}
		return -1;
	}

	/**
	 * Returns true only for XLARGE; every other size is just logged.
	 */
	public static boolean isScreenXtraLarge(Context context) {
		boolean lg = false;
		int screenSize = context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

		switch(screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			Log.i("Screen Size","Large");
			break;

		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			Log.i("Screen Size","Normal");
			break;

		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			Log.i("Screen Size","Small");
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			Log.i("Screen Size","XLarge");
			lg = true;
			break;

		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			Log.i("Screen Size","Undefined");
			break;

		default:
			Log.i("Screen Size","Default");
			break;
		}

		return lg;
	}
	
	/**
	 * Decodes hex pairs into bytes, then builds a String with the platform default charset: "4869"
	 * gives "Hi"; odd length throws.
	 */
	public static String hexStringToByteArrayToString(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return new String(data);
	}
	
	/**
	 * Same pair decoding as above, but returns the raw bytes.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
}
