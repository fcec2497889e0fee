package com.solderia.kds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class KDS extends Activity implements TcpServer.Listener,
		UdpServer.Listener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,LocationListener {
	public static ArrayList<Screen> screenArray = new ArrayList<Screen>();
	public static ArrayList<Screen> screenArraybtm = new ArrayList<Screen>();
	static KdsApplication app = null;    

	TextView orderDetail1;
	TextView orderDetail2;
	TextView orderDetail3;
	TextView orderDetail4;
	TextView orderDetail5;
	TextView orderDetail6;
	TextView orderDetail7;
	TextView orderDetail8;
	TextView orderDetail9;
	TextView orderDetail10;
	TextView orderDetail11;
	TextView orderDetail12;

	TextView orderDetail1btm;
	TextView orderDetail2btm;
	TextView orderDetail3btm;
	TextView orderDetail4btm;
	TextView orderDetail5btm;
	TextView orderDetail6btm;
	TextView orderDetail7btm;
	TextView orderDetail8btm;
	TextView orderDetail9btm;
	TextView orderDetail10btm;
	TextView orderDetail11btm;
	TextView orderDetail12btm;

	int width;
	int height;

	private boolean downloadSuccessful;
	private void updateTimeCount() {
		int ctScreenRecords=0;
		int ctScreenRecordsbtm=0;
		for(int i=0; i<screenArray.size(); i++){
			Screen currentScreen = screenArray.get(i);
			if(!currentScreen.IsBumped()) ctScreenRecords++;
		}
		if(ctScreenRecords > 0){
			try {
				int differenceTime = 0;
				for(int i=0; i<screenArray.size(); i++){
					Screen currentScreen = screenArray.get(i);
					if(!currentScreen.IsBumped()){
						if(app.KitVideo.getPosType() == 2)
							differenceTime = (int) (System.currentTimeMillis() - currentScreen.ticketID)/1000;
						else if(app.KitVideo.getPosType() == 5)
							differenceTime = (int) (System.currentTimeMillis() - currentScreen.ticketID)/1000;

						switch (currentScreen.slotNum){
							case 1:
								orderDetail1.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 2:
								orderDetail2.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 3:
								orderDetail3.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 4:
								orderDetail4.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 5:
								orderDetail5.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 6:
								orderDetail6.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 7:
								orderDetail7.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 8:
								orderDetail8.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 9:
								if(app.KitVideo.getNoPanels() >= 5)
									orderDetail9.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 10:
								if(app.KitVideo.getNoPanels() >= 5)
									orderDetail10.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 11:
								if(app.KitVideo.getNoPanels() == 6)
									orderDetail11.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
							case 12:
								if(app.KitVideo.getNoPanels() == 6)
									orderDetail12.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
								break;
						}
					}
				}
			}
			catch (Exception e){
			}
		}

		if(app.KitVideo.getIsPresentationDisplay()) {
			if (app.KitVideo.getSplitScreen()) {
				for(int i=0; i<screenArraybtm.size(); i++){
					Screen currentScreen = screenArraybtm.get(i);
					if(!currentScreen.IsBumped() ) ctScreenRecordsbtm++;
				}
				try {
					int differenceTime = 0;
					if (ctScreenRecordsbtm > 0) {
						for (int i = 0; i < screenArraybtm.size(); i++) {
							Screen currentScreen = screenArraybtm.get(i);
							if(!currentScreen.IsBumped()){
								switch (currentScreen.slotNum) {
									case 1:
										orderDetail1btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 2:
										orderDetail2btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 3:
										orderDetail3btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 4:
										orderDetail4btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 5:
										orderDetail5btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 6:
										orderDetail6btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 7:
										orderDetail7btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 8:
										orderDetail8btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 9:
										if (app.KitVideo.getNoPanels() >= 5)
											orderDetail9btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 10:
										if (app.KitVideo.getNoPanels() >= 5)
											orderDetail10btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 11:
										if (app.KitVideo.getNoPanels() == 6)
											orderDetail11btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
									case 12:
										if (app.KitVideo.getNoPanels() == 6)
											orderDetail12btm.setBackgroundResource(Utilities.getBackgroundColor(app.KitVideo, differenceTime, currentScreen.screenHeader));
										break;
								}
							}
						}
					}
				}
				catch (Exception e){
				}
			}
		}
	}

	//detect back button press and disable it
	@Override
	public void onBackPressed() {
	}
	
	public void checkIfNeedToShowHelpDocument(){
		boolean donotshow = getDoNotShowHelpValue();
		if(!donotshow){
			//show dialog
			showHelpDialog();
		}
	}
	
	public boolean getDoNotShowHelpValue(){
		SharedPreferences sharedPref = getBaseContext().getSharedPreferences("HELP", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("donotshow", false);
	}
	
	public void updateHelp(boolean show){
		SharedPreferences sharedPref = getBaseContext().getSharedPreferences("HELP", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putBoolean("donotshow", show);
	    editor.commit();
	}
	
	public void showHelpDialog(){
		Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        
        LayoutInflater inflater = getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.help, null);
        
        dialoglayout.setMinimumWidth((int)(displayRectangle.width() * 0.5f));
        dialoglayout.setMinimumHeight((int)(displayRectangle.height() * 0.5f));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
        if(getDoNotShowHelpValue()){
        	builder.setNegativeButton("Enable on Start", new DialogInterface.OnClickListener() 
    		{
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{
    				dialog.dismiss();
    				updateHelp(false);
    			}
    		});
        }
        else{
        	builder.setNegativeButton("Disable on Start", new DialogInterface.OnClickListener() 
    		{
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{
    				dialog.dismiss();
    				updateHelp(true);
    			}
    		});
        }
        builder.setView(dialoglayout);
        builder.show();
	}
	
	public class AsyncUpdateKDSapk extends AsyncTask<String, Void, Void> 
    {
		private Context appcontext;
		private String path;
		private String fileName;
		private File fileOutput;

		public void setContext(Context context)
		{
			appcontext = context;
		}

	    @Override
	    protected Void doInBackground(String... arg0) 
	    {
	        try {
	        	fileName = "Kds.apk";
	            URL url = new URL(arg0[0]);
	            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
	            httpConnection.setRequestMethod("GET");
	            httpConnection.setDoOutput(true);
	            httpConnection.connect();
	            //get data and save to drive
	            File path = Environment.getExternalStorageDirectory();
	            this.path = path.toString() + "/Download/";

	            File Filepath = new File(this.path);

	            Filepath.mkdirs();


	    		// Output stream to write file
	    		fileOutput = new File(Filepath, fileName);

	    		if (fileOutput.exists()) {
					fileOutput.delete();
				}

				FileOutputStream fos = new FileOutputStream(fileOutput);

	            InputStream is = httpConnection.getInputStream();

	            byte[] buffer = new byte[1024];
	            int len1 = 0;
	            while ((len1 = is.read(buffer)) != -1) {
	                fos.write(buffer, 0, len1);
	            }
	            fos.close();
	            is.close();
	            
	            //send intent to open the downloaded apk for install
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	   	        intent.setDataAndType(Uri.fromFile(new File(this.path + fileName)), "application/vnd.android.package-archive");
	   	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            appcontext.startActivity(intent);

	            downloadSuccessful = true;
	            
	        } catch (Exception e) {
	        	downloadSuccessful = false;
	        }
	        return null;

	    }
	    @Override
	    protected void onPostExecute(Void result) 
		{
	    	if(!downloadSuccessful){
	    		AlertDialog.Builder updateKDS = new AlertDialog.Builder(KDS.this);
				updateKDS.setTitle("Error");
				updateKDS.setMessage("There was an error updating the KDS application.");
				updateKDS.setNegativeButton("Close", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}
				});

				AlertDialog buildUpdateKDS = updateKDS.create();
				buildUpdateKDS.show();
	    	}
	    	else{
	    		Toast.makeText(KDS.this, "Downloading", Toast.LENGTH_SHORT).show();
	    	}
	    }

	}
	
	public class AsyncParseSquareOrder extends AsyncTask<byte[], Void, Void> 
    {
	    @Override
	    protected Void doInBackground(byte[]... arg0) 
	    {
	        try {
				//parse the Square ticket into orders
				ArrayList<SquareOrder> orders = com.solderia.kds.Square.parseTicket(arg0[0]);
				
				for(int i = 0; i < orders.size(); i++){
					SquareOrder order = orders.get(i);
	        		
	        		if(order != null){
	        			insertTicketDataIntoDatabaseSquare(order.items, order.ticketID, order.ticketName, order.termName, order.checkTime, order.currentTime);
					}
				}
	            
	        } catch (Exception e) {
	        	Log.i("Error", String.valueOf(e.getLocalizedMessage()));
	        }
	        return null;

	    }
	    @Override
	    protected void onPostExecute(Void result) 
		{
			updateScreen();

			setMainTitle();

	    	try{
				//play notification sound if we have settings for it
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(KDS.this);
				boolean orderSound = preference.getBoolean("soundOn", false);

				if(orderSound){
					String strRingtonePreference = preference.getString("newOrder", "DEFAULT_SOUND");
					Uri notification = Uri.parse(strRingtonePreference);
					Ringtone r = RingtoneManager.getRingtone(KDS.this, notification);
					r.play();
				}
	    	}
			catch(Exception e){

			}
	    }

	}

	public interface OnMethodExecuteListener{
		void onPostExecute(long tickID, JSONObject jsonObject) ;
	}

	public interface OnMethodExecuteListener_str{
		void onPostExecute(long tickID, String return_string) ;
	}

	public interface OnPostListener{
		void onPostExecute(boolean result);
	}

	public interface OnServerCheckListener{
		void onPostExecute(boolean isConnected, String ip_address) throws XmlPullParserException, IOException, ParseException;
	}


}
