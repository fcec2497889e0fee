/*
 * Each intent received by this IntentService triggers postOrdersToServer, which uses getOrders to
 * read pending printer rows in batches of at most orderLimit. Each non-empty batch is posted as
 * one JSON OrderData record carrying the Wi-Fi MAC address, the SSID and a 0 to 99 signal level
 * from the private helpers. A batch's rows are deleted only after the server replies with success,
 * so rows of a failed batch remain in the table.
 */
package com.solderia.kds;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

import bgc.acra.FreshApi;
import retrofit.RestAdapter;

public class KdsServerService extends IntentService {

	public static final String ACTION = "SetTime";
	String header = "1";
	/**
	 * Maximum rows per posted batch; getOrders splits the table at this size.
	 */
	final int orderLimit = 25;	
	
	public KdsServerService() {
		super("Kds-Server-Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("Service Intent", "Received Intent");
	    // The extra is only logged; the same post runs whatever it holds.
	    String intentValue = intent.getStringExtra("KDS_INTENT");
	    Log.i("Service Intent", intentValue);
	    
	    postOrdersToServer();
	}

	public void postOrdersToServer(){
		// One OrderData is reused for every batch, and all four of its fields are reassigned
		// before each post, so nothing from an earlier batch is sent again.
		OrderData od = new OrderData();
		
		getResources();
		// The endpoint comes from the kds.diagnostics.url system property, with a built-in
		// fallback when it is unset.
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty("kds.diagnostics.url", "http://203.0.113.10:8080")).build();
		Gson gson = new Gson();
		
		// An exception anywhere in here, such as a failed network call, abandons the remaining
		// batches of this run.
		try {
			//Get orders from database.
			final ArrayList<ArrayList<PrinterOrder>> allorders = getOrders();
			
			if(allorders.size() > 0){
			    //Post to the server
				for(int i=0; i<allorders.size(); i++){
					ArrayList<PrinterOrder> orders = allorders.get(i);
				    // getOrders returns one empty batch when the table has no rows, so this check
				    // keeps an empty body from being posted.
				    if(orders.size() > 0){
				    	
				    	od.MAC_ADDRESS = getMacAddress();
				    	String orderString = "";
				    	// Two rows A and B at level 70 give "Signal Strength: 70\nNew
				    	// Order\n\n\nA\n\n\nNew Order\n\n\nB\n\n".
				    	orderString = "Signal Strength: " + getSignalStrength();
				    	for(int j=0; j<orders.size(); j++){
				    		orderString += "\nNew Order\n\n\n" + orders.get(j).order + "\n\n";
				    	}
				    	
				        od.ORDERS = orderString;
				        od.POS = "SQUARE";
				        
				        od.WIFI = getWifiNetwork(); 
				    	
						FreshApi service = restAdapter.create(FreshApi.class);
						// The reply is read as a Success whose flag decides whether the batch's
						// rows are removed.
						Success value = service.postorders(gson.toJson(od));
						
						if(value != null){
							if(value.success){
								//Successfully posted so remove orders
								//from printer table.
								Log.i("Success", "Posting to Server");
								
								// Deletes run between a paired open and close; a failing delete
								// skips the rest of that batch but still reaches the close.
								DBAdapter.getInstance().openDatabase();
								try {
									DBAdapter db = new DBAdapter();
									
									for (int y=0; y<orders.size(); y++){
										db.deletePrinterData(orders.get(y).id);
									}
								}
								catch (Exception e) {
								}
								DBAdapter.getInstance().closeDatabase();
							}
							else{
								Log.i("Error", "Failed Posting to Server");
							}
							
						}else{
							Log.i("Error", "Connecting to Server");
						}
					}
				}
			}else{
				Log.i("Post", "No New orders to send to server");
			}
			
		} catch (Exception e) {
		}

	}
    
    //Get Order from Printing Table (Local DB)
    public ArrayList<ArrayList<PrinterOrder>> getOrders(){
    	// A list is pushed only when another row arrives while it is full, so 60 rows give 25, 25
    	// and 10, and exactly 25 rows give one list; the final add makes an empty table return one
    	// empty list.
    	ArrayList<ArrayList<PrinterOrder>> allorders = new ArrayList<ArrayList<PrinterOrder>>();
		ArrayList<PrinterOrder> orders = new ArrayList<PrinterOrder>();
		int count = 0;		
	    DBAdapter db = new DBAdapter();
	    SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
		Cursor cpos;
		cpos = db.getOrdersReceivedAsPrinter(mDatabase);
		// The first row is read before the loop because moveToNext alone would skip it.
		if (cpos.moveToFirst()) {
			PrinterOrder newOrder = new PrinterOrder();
			newOrder.id = cpos.getLong(cpos.getColumnIndex("_id"));
			newOrder.order = cpos.getString(cpos.getColumnIndex("printerText"));
			orders.add(newOrder);
			++count;
		}
		
		while (cpos.moveToNext()) {
			if(count >= orderLimit){
				allorders.add(orders);
				count = 0;
				orders = new ArrayList<PrinterOrder>();
			}
			
			PrinterOrder nextOrder = new PrinterOrder();
			nextOrder.id = cpos.getLong(cpos.getColumnIndex("_id"));
			nextOrder.order = cpos.getString(cpos.getColumnIndex("printerText"));
			orders.add(nextOrder);
			++count;
		}
		
		allorders.add(orders);
		
		DBAdapter.getInstance().closeDatabase();
		
		return allorders;
    }
    
    private String getMacAddress(){
		WifiManager wifiMan = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
	    WifiInfo wifiInf = wifiMan.getConnectionInfo(); 
	    String macAddr = wifiInf.getMacAddress();
	    
	    if(macAddr == null){
	    	//Default value in case getting mac addr fails.
	    	macAddr = "00:00:00:00:00:01";
	    }
	    
	    return macAddr;
    }
    
    /**
     * Returns the SSID only when the active network is reported available, and an empty string
     * otherwise.
     */
    private String getWifiNetwork(){
    	WifiManager wifiMan = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
	    WifiInfo wifiInf = wifiMan.getConnectionInfo();
	    String MAC = wifiInf.getMacAddress();
	    String SSID = "";
	    
	    ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
        
	    if (networkInfo != null && networkInfo.isAvailable()) {
		    SSID = wifiInfo.getSSID();
	    }
	    return SSID;
    }
    
    private int getSignalStrength(){
        WifiManager wifiMan = (WifiManager) this.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        // With 100 levels calculateSignalLevel reports 0 to 99.
        int numberOfLevels = 100;
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
    }
    
    
}
