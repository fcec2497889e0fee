/*
 * Lets a kitchen display device's user review and change its settings, and saves them when
 * leaving. The activity shows a header list, and each header opens one of four nested preference
 * pages. Each page loads an XML layout, fills its widgets from the shared configuration object
 * reached through the static app field, and, only while resumed, listens for preference changes
 * and copies each new value into that object. On back or the footer button, closePreferences
 * writes the configuration object's values into the default SharedPreferences, commits, and
 * finishes with RESULT_OK. Because of this write-back, a widget value reaches storage only if its
 * page's listener also copies it into the configuration.
 */
package com.solderia.kds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferenceWithHeader extends PreferenceActivity implements View.OnClickListener
{
    public static VideoConf newConfig;

    /**
     * Shared by all four nested fragments. They are static classes with no reference to the
     * activity, so they reach the application and its configuration only through this field, which
     * onCreate assigns.
     */
    public static KdsApplication app;

    /**
     * The comparison uses Class.getName, which for a nested class gives the binary name with a '$'
     * before the inner name, so header XML must name fragments the same way. Any other name
     * returns false.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // allow only the settings fragments declared in this activity.
        return NetworkSettingsFragment.class.getName().equals(fragmentName)
                || DisplayFragment.class.getName().equals(fragmentName)
                || POSSettingsFragment.class.getName().equals(fragmentName)
                || POSTypeFragment.class.getName().equals(fragmentName);
    }
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Fragments read the configuration through this static field, so it must be assigned
        // before any page reads app.KitVideo.
        app = (KdsApplication)getApplication().getApplicationContext();

        // The footer button is added only when the header list is in use. Its click goes to
        // onClick and so to closePreferences, the same path as the back key.
        if (hasHeaders()) {
            Button button = new Button(this);
            button.setText("Return to KDS");
            // Drops the default button background.
            button.setBackgroundDrawable(null);
            button.setOnClickListener(this);
            setListFooter(button);
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // Each header in this resource names the fragment it opens, and that name must pass
        // isValidFragment.
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    @Override
    public void onClick(View v) {
        closePreferences();
    }
    
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back from any page, not only from the header list,
        // saves and closes the whole activity.
        closePreferences();
    }
    
    public void closePreferences() {
    	// Values are taken from app.KitVideo, not from what the widgets stored. A page that
    	// changes a widget without passing the value to KitVideo has that change overwritten here
    	// with the old value.
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
       // Save user preferences.
       SharedPreferences.Editor editor = prefs.edit();
       editor.putString("prefEdtClientIP", app.KitVideo.getDeviceIP());
       editor.putString("edtPrefServerIP", app.KitVideo.getServerIP());
       editor.putString("lstPrefDisplayId", app.KitVideo.getScreenName());
       editor.putString("lstPrefDisplayId2", app.KitVideo.getScreenNamebtm());
       editor.putString("edtPrefServerURL", app.KitVideo.getHttpVideoCheck());
       editor.putString("edtPrefRecipeURL", app.KitVideo.getHttpRecipe());
       editor.putString("edtPrefUpdateKDSURL", app.KitVideo.getHttpUpdateKDSAPKURL());
       // Integer settings are stored as strings because ListPreference and EditTextPreference keep
       // string values. For example, a late time of 90 is stored as "90", which the page shows and
       // later reads back with Integer.parseInt.
       editor.putString("lstButtonsLocation", Integer.toString(app.KitVideo.getButtonsLocation()));
       editor.putString("Late_Time_Secs", Integer.toString(app.KitVideo.getLateTimeSeconds()));
       editor.putString("Warning_Time_Secs", Integer.toString(app.KitVideo.getCautionTimeSeconds()));
       editor.putString("DT_Late_Time_Secs", Integer.toString(app.KitVideo.getDTLateTimeSeconds()));
       editor.putString("DT_Warning_Time_Secs", Integer.toString(app.KitVideo.getDTCautionTimeSeconds()));
       editor.putString("Font_Size", Integer.toString(app.KitVideo.getPanelTextLocation()));
       editor.putString("Header_TOGO", Integer.toString(app.KitVideo.getHdrColorTogoLocation()));
       editor.putString("Header_DTTOGO", Integer.toString(app.KitVideo.getHdrColorDTtogoLocation()));
       editor.putString("Button_Size", Integer.toString(app.KitVideo.getBumpButtonHeightLocation()));
       editor.putString("edtPrefNumColumns", Integer.toString(app.KitVideo.getNoPanels()));
       editor.putBoolean("chkUseMsg", app.KitVideo.GetUseMessaging());
       editor.putBoolean("prefAloha", app.KitVideo.getUsingTwoDisplayNames());
       editor.putBoolean("prefPOS360", app.KitVideo.getFilterDTAndToGo());
       
       // Commit the edits!
       editor.commit();
       // RESULT_OK tells the launching activity that the settings were saved before this activity
       // closes.
       setResult(RESULT_OK);
       finish();
    }
    
    /**
     * Network page. Shows this device's IP, MAC address and Wi-Fi name, and the first stored label
     * printer. It asks the server at the configured IP for its display list to fill the two
     * display-name lists. The listener copies the display choices, server IP, recipe URL and
     * messaging flag into app.KitVideo.
     */
    public static class NetworkSettingsFragment extends PreferenceFragment
               implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // populate our Preference layout that we defined in xml
            addPreferencesFromResource(R.xml.frag_main_settings);
            // the settings in use, as the other pages give theirs, which closePreferences writes back unchanged
            ((EditTextPreference) findPreference("edtPrefServerIP")).setText(app.KitVideo.getServerIP());
            ((EditTextPreference) findPreference("edtPrefRecipeURL")).setText(app.KitVideo.getHttpRecipe());
            ((CheckBoxPreference) findPreference("chkUseMsg")).setChecked(app.KitVideo.GetUseMessaging());

            // Label Printer
            getLabelPrinter();
            // The label printer entry only shows an information dialog. Returning true marks the
            // click as handled.
            Preference button = findPreference("lpButton");
            button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Label Printer");
                    builder.setMessage("Coming Soon!");
                    builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {  
                              @Override
                              public void onClick(DialogInterface dialogInterface, int which) 
                              {  
                                dialogInterface.dismiss();  
                              }  
                   });

                    AlertDialog alert = builder.create();
                    alert.show();
                        
                    return true;
                }
            });

            Preference ipAddress = findPreference("ipAddress");
            Preference macAddress = findPreference("macAddress");
            Preference network = findPreference("network");
           
            // The IP comes from a static VideoConf helper, while the MAC address comes from the
            // shared configuration instance.
            ipAddress.setTitle("IP Address: " + VideoConf.getLocalIpAddress());
            macAddress.setTitle("Mac Address: " + app.KitVideo.getmacID());

            // getCurrentSsid returns null when Wi-Fi is not connected or reports an empty name,
            // which gives the "Not Connected" title.
            String ssid = getCurrentSsid(getActivity());
            if(ssid != null)
                network.setTitle("Wireless Network: " + ssid);
            else
                network.setTitle("Wireless Network: Not Connected");

            // The server request starts after the layout is loaded, so showDisplays can later find
            // both display lists by key.
            devicesOnServer();
        }

        /**
         * Reads every row from the label printer query into a list, then shows only the first row
         * in the button's summary. Any exception is swallowed. With an empty cursor, moveToFirst
         * fails and the first getString throws, so the list stays empty and the summary is
         * cleared. For example, two rows give a two-item list, and the first row's IP and name are
         * displayed.
         */
        public void getLabelPrinter() {
            ArrayList<LabelPrinter> lpArray = new ArrayList<LabelPrinter>();
            
            LabelPrinter lp = new LabelPrinter();
            
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
    
            try {
                Cursor cpos = DBAdapter.getInstance().getAllBrotherLabelPrinters(mDatabase);
                cpos.moveToFirst();
                // The deviceName column is what is stored in, and later shown as, the MAC address.
                lp.ipAddress = cpos.getString(cpos.getColumnIndex("deviceIP"));
                lp.macAddress = cpos.getString(cpos.getColumnIndex("deviceName"));
                lpArray.add(lp);
                // The first row is read before the loop, so the loop starts from the second row.
                while (cpos.moveToNext()) {
                    lp = new LabelPrinter();
                    lp.ipAddress = cpos.getString(cpos.getColumnIndex("deviceIP"));
                    lp.macAddress = cpos.getString(cpos.getColumnIndex("deviceName"));
                    lpArray.add(lp);
                }
            }
            catch(Exception e) {
                
            }

        if(lpArray.size() > 0) {
            LabelPrinter newLabelPrinter = lpArray.get(0);
            Preference button = findPreference("lpButton");
                    button.setSummary("Printer IP Address: " + newLabelPrinter.ipAddress + " Mac Address: " + newLabelPrinter.macAddress);
                
            } 

            else {
                Preference button = findPreference("lpButton");
                    button.setSummary("");
                
            }
        
        // Matches the openDatabase call above. It runs after both the success path and the
        // swallowed-exception path.
        DBAdapter.getInstance().closeDatabase();
            
    }

        /**
         * Returns the connected Wi-Fi network's name, or null. Both the connectivity check and a
         * non-empty name are needed before the name is taken from WifiInfo.
         */
        public String getCurrentSsid(Context context) {
            String ssid = null;
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            
            if (networkInfo.isConnected()) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null && !connectionInfo.getSSID().equals("")) {
                   ssid = connectionInfo.getSSID();
                }
            }
            return ssid;
        }
        
        /**
         * Returns the storeName column from the to-go order settings query, or "" when any step
         * throws. The cursor is closed in the finally block before the database is closed.
         */
        public String getMqttStoreNameAndConcept() {
            SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
            Cursor cpos = null;
            String mqttStoreName = "";
            try {
                cpos = KDS.db.getToGoOrderSettings(mDatabase);
                mqttStoreName = cpos.getString(cpos.getColumnIndex("storeName"));
                Log.i("Load MQTT Store Name", "Successful");
            }
            catch (Exception ex) {
            }
            finally {
                if (cpos != null) {
                    cpos.close();
                }
            }
            DBAdapter.getInstance().closeDatabase();
            return mqttStoreName;
        }
        
        /**
         * Walks the pull parser's events and builds one Stores per store element, stamping each
         * with the given concept. The list is created only on START_DOCUMENT, so the parser must
         * be at the document start when passed in. Tag names match case-insensitively. For
         * example, a store element holding a GP_STORE_ID of 12 and a DBNAMEID of a gives one
         * Stores with those two texts.
         */
        private ArrayList<Stores> parseXML (XmlPullParser xmlStoresPP, String concept) throws XmlPullParserException, IOException 
        {
            ArrayList<Stores> stores = null;
            int eventType = xmlStoresPP.getEventType();
            Stores currentStore = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        stores = new ArrayList<Stores>();
                        break;
                    case XmlPullParser.START_TAG:
                        name = xmlStoresPP.getName();

                        if (name.equalsIgnoreCase("store")) {
                            currentStore = new Stores();
                        } else if (currentStore != null) {
                            if (name.equalsIgnoreCase("GP_STORE_ID")) {
                                // nextText reads the element's text and leaves the parser on its
                                // END_TAG, so the next() at the bottom of the loop moves past that
                                // child element.
                                currentStore.gp_store_id = xmlStoresPP.nextText();
                            } else if (name.equalsIgnoreCase("DBNAMEID")) {
                                currentStore.dbnameid = xmlStoresPP.nextText();
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = xmlStoresPP.getName();

                        // The store is added only when its closing tag is reached, after its child
                        // fields have been read.
                        if (name.equalsIgnoreCase("STORE") && currentStore != null) {
                            currentStore.concept = concept;
                            stores.add(currentStore);
                        }
                }
                eventType = xmlStoresPP.next();
                }

                return stores;
        }
        
        @Override
         public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        	  // update item's title text when preference value changed
              Preference pref = findPreference(key);
         
              if (pref instanceof ListPreference) {
                  ListPreference listPref = (ListPreference)pref;
                 
                  // Both display lists are handled only while enabled, which showDisplays sets
                  // once the server's list has arrived. An empty entry, or the name already in
                  // use, changes nothing. Otherwise the chosen name is looked up in displays, and
                  // the match's device number and name are stored.
                  if (key.equals("lstPrefDisplayId")) {
                	  
                      if(listPref.isEnabled()) {
                          if(listPref.getEntry().toString().equals("")
                        		  || listPref.getEntry().toString().equals(app.KitVideo.getScreenName())) {
                          } else {
                              for (Viddest vd : displays) {
                                  // showDisplays sets entries and values to the same names, so the
                                  // stored value is the display name that is compared here.
                                  if (vd.Name.equals(listPref.getValue())) {
                                      app.KitVideo.setscreenID(vd.VideoDeviceNo);
                                      app.KitVideo.setScreenName(vd.Name);
                                  }
                              }
                          }
                          pref.setTitle(getString(R.string.lblPref_DisplayType) + "  " + listPref.getEntry().toString());
                      }      
                  }
                  else if(key.equals("lstPrefDisplayId2")) {
                	  
                      // Same as the first list, but for the second display name, using the btm
                      // setters.
                      if(listPref.isEnabled()) {
                          if(listPref.getEntry().toString().equals("")
                        		  || listPref.getEntry().toString().equals(app.KitVideo.getScreenNamebtm())) {
                          } else {
                              for (Viddest vd : displays) {
                                  if (vd.Name.equals(listPref.getValue())) {
                                      app.KitVideo.setscreenIDbtm(vd.VideoDeviceNo);
                                      app.KitVideo.setScreenNamebtm(vd.Name);
                                  }
                              }
                          }
                          pref.setTitle(getString(R.string.lblPref_DisplayType2) + "  " + listPref.getEntry().toString());
                      }      
                  }

                  Log.d("onSharedPreferenceChanged", listPref.toString());
      		}  
              else if (pref instanceof EditTextPreference) {
                  EditTextPreference ePref = (EditTextPreference)pref;
                 
                  // The new server IP is stored in KitVideo at once. devicesOnServer is not run
                  // again here, so the display lists keep the server's earlier answer.
                  if (key.equals("edtPrefServerIP")) {
                	  app.KitVideo.setServerIP(ePref.getText());
                	  pref.setTitle(getString(R.string.lblPref_ServerIP) + "  " + ePref.getText());
                  } else if (key.equals("edtPrefServerURL")) {
                  } else if (key.equals("edtPrefRecipeURL")) {
                	  app.KitVideo.setHttpRecipe(ePref.getText());
            	  } 
              } 
              else if (pref instanceof CheckBoxPreference) {
            	  CheckBoxPreference ePref = (CheckBoxPreference)pref;
            	  // The messaging flag is copied into KitVideo as soon as it changes, so
            	  // closePreferences writes it back as set.
            	  if (key.equals("chkUseMsg")) {
                	  app.KitVideo.SetUseMessaging(ePref.isChecked());
                  } 
            	  
              }
          }

          /**
           * The listener is registered only while the page is resumed. Changes made while it is
           * paused do not reach KitVideo.
           */
          @Override
          public void onResume() {
              super.onResume();

              // Set up a listener whenever a key changes
              getPreferenceScreen().getSharedPreferences()
                      .registerOnSharedPreferenceChangeListener(this);
          }

          @Override
          public void onPause() {
              // Matches the registration in onResume, so a paused page no longer receives change
              // callbacks.
              super.onPause();

              // Unregister the listener whenever a key changes
              getPreferenceScreen().getSharedPreferences()
                      .unregisterOnSharedPreferenceChangeListener(this);
          }

        // the displays that the back-office server lists, offered as the display IDs
        private Viddest[] displays = new Viddest[0];

        private void devicesOnServer() {
            // The server answers through showDisplays, which gets either a list of names and
            // devices, or an exception.
            new KdsWsDBAdapter(getActivity(), app.KitVideo.getServerIP()).getDisplays(app.KitVideo.getHttpVideo(), this::showDisplays);
        }

        private void showDisplays(CharSequence[] names, Viddest[] vd, Exception e) {
            // The reply can come after the user has left the page. If the fragment is no longer
            // attached, the result is ignored.
            if (!isAdded())
                return;
            // On failure, only the first list's summary is changed. The lists keep whatever the
            // XML layout gave them.
            if (e != null) {
                Log.i("devicesOnServer", "No display list: " + e);
                findPreference("lstPrefDisplayId").setSummary("No display list from the server at " + app.KitVideo.getServerIP());
                return;
            }
            // Stored for the change listener, which maps a chosen name back to its device number.
            displays = vd;
            ListPreference display = (ListPreference) findPreference("lstPrefDisplayId");
            ListPreference display2 = (ListPreference) findPreference("lstPrefDisplayId2");
            display.setEntries(names);
            display.setEntryValues(names);
            // the lists hold the names in use, which closePreferences writes back, before they are enabled
            display.setValue(app.KitVideo.getScreenName());
            display2.setValue(app.KitVideo.getScreenNamebtm());
            display.setEnabled(true);
            display2.setEntries(names);
            display2.setEntryValues(names);
            // The second display list is usable only when two display names are in use, the flag
            // set by the prefAloha box on the POS settings page.
            display2.setEnabled(app.KitVideo.getUsingTwoDisplayNames());
        }
        
    }

    /**
     * Display page. Fills the alarm times, button position, column count, text size, screen type,
     * header colors and bump button size from app.KitVideo. The listener parses each string value
     * back to an int and stores it in KitVideo.
     */
    public static class DisplayFragment extends PreferenceFragment
               implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            Bundle arg = getArguments();
            Log.i("args", "Arguments: " + arg);
            
            // populate our Preference layout that we defined in xml
            addPreferencesFromResource(R.xml.frag_display_settings);
            

            // The title shows the current seconds, for example the late-time label followed by 90,
            // and the text field starts as "90".
            EditTextPreference pref = (EditTextPreference) findPreference("Late_Time_Secs");
            pref.setTitle(String.format("%s %d", getString(R.string.lblPref_LateTime),
            		app.KitVideo.LateTimeSeconds));
            pref.setText(String.format("%d", app.KitVideo.LateTimeSeconds));
            EditText myEditText = pref.getEditText();
            // DigitsKeyListener.getInstance(false, true) allows digits and a decimal point but no
            // sign.
            myEditText.setKeyListener(DigitsKeyListener.getInstance(false, true));
            
            pref = (EditTextPreference) findPreference("Warning_Time_Secs");
            pref.setTitle(String.format("%s %d", getString(R.string.lblPref_WarningTime),
            	    app.KitVideo.CautionTimeSeconds));
            pref.setText(String.format("%d", app.KitVideo.CautionTimeSeconds));
            myEditText = pref.getEditText();
            myEditText.setKeyListener(DigitsKeyListener.getInstance(false, true));
            
            pref = (EditTextPreference) findPreference("DT_Late_Time_Secs");
            pref.setTitle(String.format("%s %d", getString(R.string.lblPref_DTLateTime),
            		app.KitVideo.getDTLateTimeSeconds()));
            pref.setText(String.format("%d", app.KitVideo.DTLateTimeSeconds));
            myEditText = pref.getEditText();
            myEditText.setKeyListener(DigitsKeyListener.getInstance(false, true));
            
            pref = (EditTextPreference) findPreference("DT_Warning_Time_Secs");
            pref.setTitle(String.format("%s %d", getString(R.string.lblPref_DTWarningTime),
            	    app.KitVideo.getDTCautionTimeSeconds()));
            pref.setText(String.format("%d", app.KitVideo.DTCautionTimeSeconds));
            myEditText = pref.getEditText();
            myEditText.setKeyListener(DigitsKeyListener.getInstance(false, true));
            
            ListPreference lpref = (ListPreference) findPreference("lstButtonsLocation");
            if(lpref != null)
            {
                // Locations 0 to 3 select the entry with the same index. Any other value, for
                // example 7, selects index 2.
                switch (app.KitVideo.getButtonsLocation())
                {
                case 0: lpref.setValueIndex(0); break;
                case 1: lpref.setValueIndex(1); break;
	            case 2: lpref.setValueIndex(2); break;
	            case 3: lpref.setValueIndex(3); break;
	            default: lpref.setValueIndex(2); break;
	            }
	            lpref.setTitle("Button Position: " + lpref.getEntry().toString());
            }
            
            ListPreference pText = (ListPreference) findPreference("lstPrefNumColumns");
	            if(pText!=null)
	            {
	                // Exactly 5 columns selects index 0, and any other count selects index 1. The
	                // title still shows the real count, for example "4 Columns".
	                if(app.KitVideo.getNoPanels()==5)
	       	            pText.setValueIndex(0);
	       	          else
	       	            pText.setValueIndex(1);

	       	        pText.setTitle(String.format("%s %d Columns", getString(R.string.lblColumns), app.KitVideo.getNoPanels()));
	        }
	         
	        	  pText = (ListPreference) findPreference("Font_Size");
	            if(pText!=null)
	            {
	                int fsize = app.KitVideo.getPanelTextLocation();
	                // The stored text size is used directly as the entry index, so it must lie
	                // within the list's entries.
	                pText.setValueIndex(fsize);

		    			  pText.setTitle("Text Size: " + app.KitVideo.getPanelTextName());
	            }
	            
	            pText = (ListPreference) findPreference("lstPrefDisplayType");
				      if(pText!=null)
				      {
		            int ptype = app.KitVideo.getPresentationInt();
		                  // findIndexOfValue returns -1 when the stored type is not one of the
		                  // entry values, so the stored type must appear in the list for
		                  // setValueIndex to work.
		                  pText.setValueIndex(pText.findIndexOfValue(String.valueOf(ptype)));
		                  pText.setTitle("Screen Size: " + pText.getEntry().toString());
		                  			      
				    	  if (Utilities.isScreenXtraLarge(getActivity()))
				    		  pText.setEnabled(true);
				    	  else
				    		  pText.setEnabled(false); // only xlarge screens are able to use presentations.
				    	  
				    }
				    
				    	  pText = (ListPreference) findPreference("Header_TOGO");
				           if(pText!=null)
				           {
				                int togo = app.KitVideo.getHdrColorTogoLocation();
				                
				      			   // Used directly as the entry index, so the color position must
				      			   // be within range. The same holds for the drive-thru color
				      			   // below.
				      			   pText.setValueIndex(togo);
				      			 pText.setTitle("TOGO Header Color: " + pText.getEntry().toString());
				      			
				           }
				           
				           pText = (ListPreference) findPreference("Header_DTTOGO");
				           if(pText!=null)
				           {
		                int togoDt = app.KitVideo.getHdrColorDTtogoLocation();
		                
		      			   pText.setValueIndex(togoDt);
		      			 pText.setTitle("Drive-Thru TOGO Header Color: " + pText.getEntry().toString());
		      			
		           }
		           
		           pText = (ListPreference) findPreference("Button_Size");
			           if(pText!=null)
			           {
			                int butnSize = app.KitVideo.getBumpButtonHeightLocation();
			                // Sizes 0 to 5 map to the same index, and any other value falls back
			                // to index 0.
			                switch (butnSize)
			                {
			                case 0: pText.setValueIndex(0); break;
			                case 1: pText.setValueIndex(1); break;
				            case 2: pText.setValueIndex(2); break;
				            case 3: pText.setValueIndex(3); break;
				            case 4: pText.setValueIndex(4); break;
				            case 5: pText.setValueIndex(5); break;
				            default: pText.setValueIndex(0); break;
				            }

			      			  pText.setTitle("Bump Button Size: " + pText.getEntry().toString());
			      			  
			           }
            
        }

        /**
         * List values are strings from the XML entry values, and each branch parses one with
         * Integer.parseInt. The parsed value is stored before the title is updated.
         */
        @Override
          public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        	  // update item's title text when preference value changed
              Preference pref = findPreference(key);
         
              if (pref instanceof ListPreference) {
                  ListPreference listPref = (ListPreference)pref;
                  // update title section if the one of setting change
                 
                  if (key.equals("lstPrefNumColumns")) {
                	  app.KitVideo.setNoPanels(Integer.parseInt(listPref.getValue()));
                      
                      pref.setTitle(getString(R.string.lblColumns) + "  " + listPref.getEntry().toString());
                  } else if (key.equals("lstPrefDisplayType")) {
                	  // Ignored while disabled, which onCreate sets on screens that are not extra
                	  // large.
                	  if(listPref.isEnabled()) {
	                	  app.KitVideo.setPresentationInt(Integer.parseInt(listPref.getValue()));
	                	  Log.i("LstPrefDisplayType",listPref.getEntry().toString());
	                      pref.setTitle("Screen Size: " + listPref.getEntry().toString());
                	  }
                	 
                  } else if (key.equals("Font_Size")) {
                	  app.KitVideo.setPanelText(Integer.parseInt(listPref.getValue()));
                	  
                	  // The title comes from KitVideo after setPanelText, so it names the size
                	  // just stored.
                	  pref.setTitle("Text Size: " + app.KitVideo.getPanelTextName());
                  } else if (key.equals("lstButtonsLocation")) {
                      app.KitVideo.setButtonsLocation(Integer.parseInt(listPref.getValue()));
                      pref.setTitle("Button Position: " + listPref.getEntry().toString());
                  } else if (key.equals("Header_TOGO")) {
            		 app.KitVideo.setHdrColorTogoPosition(Integer.parseInt(listPref.getValue()));
            		 pref.setTitle("TOGO Header Color: " + listPref.getEntry().toString());
              	  } else if (key.equals("Header_DTTOGO")) {
                	  app.KitVideo.setHdrColorDTtogoPosition(Integer.parseInt(listPref.getValue()));
                	  pref.setTitle("Select Drive-Thru TOGO Header Color: " + listPref.getEntry().toString());
                  } else if (key.equals("Button_Size")) {
            		 app.KitVideo.setBumpButtonLocation(Integer.parseInt(listPref.getValue()));
            		 pref.setTitle("Bump Button Size: " + listPref.getEntry().toString());
              	  }

                  // Log the preference change.
                  Log.d("onSharedPreferenceChanged", listPref.toString());
      			}  
              else if (pref instanceof EditTextPreference) {
                  EditTextPreference ePref = (EditTextPreference)pref;
                 
                  // An empty or non-integer entry makes Integer.parseInt throw
                  // NumberFormatException. Nothing in this method catches it.
                  if (key.equals("Late_Time_Secs")) {
                	  app.KitVideo.setLateTimeSeconds(Integer.parseInt(ePref.getText()));
                	  pref.setTitle(getString(R.string.lblPref_LateTime) + "  " + ePref.getText());
                  } else if (key.equals("Warning_Time_Secs")) {
                	  app.KitVideo.setCautionTimeSeconds(Integer.parseInt(ePref.getText()));
                	  pref.setTitle(getString(R.string.lblPref_WarningTime) + "  " + ePref.getText());
                  } else if (key.equals("DT_Late_Time_Secs")) {
                	  app.KitVideo.setDTLateTimeSeconds(Integer.parseInt(ePref.getText()));
                	  pref.setTitle(getString(R.string.lblPref_DTLateTime) + "  " + ePref.getText());
                  } else if (key.equals("DT_Warning_Time_Secs")) {
                	  app.KitVideo.setDTCautionTimeSeconds(Integer.parseInt(ePref.getText()));
                	  pref.setTitle(getString(R.string.lblPref_DTWarningTime) + "  " + ePref.getText());
                  }
              } 
          }

          @Override
          public void onResume() {
              super.onResume();

              // Set up a listener whenever a key changes
              getPreferenceScreen().getSharedPreferences()
                      .registerOnSharedPreferenceChangeListener(this);
          }

          @Override
          public void onPause() {
              super.onPause();

              // Unregister the listener whenever a key changes
              getPreferenceScreen().getSharedPreferences()
                      .unregisterOnSharedPreferenceChangeListener(this);
          }
    }
    
    /**
     * POS settings page. To-go-only tablets get a separate layout with no seeding, and the
     * listener ignores them. Otherwise the checkboxes are seeded from KitVideo. The listener keeps
     * prefAloha and prefPOS360 mutually exclusive, and makes the split-screen box depend on the
     * presentation box.
     */
    public static class POSSettingsFragment extends PreferenceFragment
               implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
        	// populate our Preference layout that we defined in xml
        	if(app.KitVideo.getPosType() == DBAdapter.USE_TO_GO_ORDER_ONLY) { //To-Go Only Tablet
                addPreferencesFromResource(R.xml.frag_pos_settings_to_go);
            }
        	else
        	{
        		addPreferencesFromResource(R.xml.frag_pos_settings);
        		getPresentationSettings();
        	}    
        }

        @Override
          public void onResume() {
              super.onResume();

              // Set up a listener whenever a key changes
              getPreferenceScreen().getSharedPreferences()
                      .registerOnSharedPreferenceChangeListener(this);
          }

          @Override
          public void onPause() {
              super.onPause();

              // Unregister the listener whenever a key changes
              getPreferenceScreen().getSharedPreferences()
                      .unregisterOnSharedPreferenceChangeListener(this);
          }

          @Override
          public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        	  // On a to-go-only tablet, no change on this page is copied into KitVideo.
        	  if(app.KitVideo.getPosType() != DBAdapter.USE_TO_GO_ORDER_ONLY) { //Not To-Go Only Tablet
              
		              Preference pref = findPreference(key);
		              if (pref instanceof CheckBoxPreference) {
		                  CheckBoxPreference ePref = (CheckBoxPreference)pref;
	            	  
	            	    // Checking prefAloha disables prefPOS360, and unchecking it enables
	            	    // prefPOS360 again. prefPOS360 does the same to prefAloha, so only one of
	            	    // the two can be checked.
	            	    if (key.equals("prefAloha")) {
	            	    	app.KitVideo.setUsingTwoDisplayNames(ePref.isChecked());
	            	    	
		        	    	CheckBoxPreference chkboxPOS360 = (CheckBoxPreference)findPreference("prefPOS360");
		        	    	if (ePref.isChecked())
		        	    		chkboxPOS360.setEnabled(false);
		        	    	else
		        	    		chkboxPOS360.setEnabled(true);
	        		 } else if (key.equals("prefPOS360")) {
	        			 app.KitVideo.setFilterDTAndToGo(ePref.isChecked());
		        	    	
	        			 CheckBoxPreference chkboxAloha = (CheckBoxPreference)findPreference("prefAloha");
				    	 if (ePref.isChecked())
				    	    chkboxAloha.setEnabled(false);
				    	 else
		    	    		chkboxAloha.setEnabled(true);
	        		 }
	        		 else if (key.equals("prefPresentation")) {
	        			 app.KitVideo.setIsPresentationDisplay(ePref.isChecked());
	        			 CheckBoxPreference chkboxSplit = (CheckBoxPreference)findPreference("prefSplitscreen");
		        	     // Turning presentation off also unchecks and disables split screen and
		        	     // clears it in KitVideo. setChecked stores the value, so the listener may
		        	     // also receive prefSplitscreen.
		        	     if (ePref.isChecked())
		        	    	chkboxSplit.setEnabled(true);
				    	 else {
		        	    	chkboxSplit.setEnabled(false);
		        	    	chkboxSplit.setChecked(false);
				    		app.KitVideo.setSplitScreen(false);
				    	 }
	        		 }
	        		 else if (key.equals("prefSplitscreen")) {
	        			 app.KitVideo.setSplitScreen(ePref.isChecked());
		        	     CheckBoxPreference chkboxAloha = (CheckBoxPreference)findPreference("prefAloha");
		        	     CheckBoxPreference chkboxPOS360 = (CheckBoxPreference)findPreference("prefPOS360");
		        	     
		        	     // With split screen on, the two POS boxes are restored from KitVideo's
		        	     // flags. With it off, both are disabled but keep their checked state.
		        	     if (ePref.isChecked()) {
				    	    getAlohaAndPOS360Settings();
		        	     }
				    	 else
				    	 {
		        	     	 chkboxAloha.setEnabled(false);
				    		 chkboxPOS360.setEnabled(false);
				    	 }
			    		 		    	 
	        		 }
		        	    
		          }
        	  }
          }
          
          /**
           * Sets both POS boxes from KitVideo's two flags. If neither flag is set, both boxes are
           * unchecked and enabled. If the two-names flag is set, it wins even when the filter flag
           * is also true: prefAloha is checked and prefPOS360 is unchecked and disabled. If only
           * the filter flag is set, the reverse applies.
           */
          public void getAlohaAndPOS360Settings() {
        	  CheckBoxPreference chkboxAloha = (CheckBoxPreference)findPreference("prefAloha");
        	  CheckBoxPreference chkboxPOS360 = (CheckBoxPreference)findPreference("prefPOS360");
        	  if (!app.KitVideo.getUsingTwoDisplayNames() && !app.KitVideo.getFilterDTAndToGo())
        	  {
        		  chkboxAloha.setChecked(false);
        		  chkboxPOS360.setChecked(false);
        		  chkboxAloha.setEnabled(true);
        		  chkboxPOS360.setEnabled(true);
        	  }
        	  else if (app.KitVideo.getUsingTwoDisplayNames())
        	  {
        		  chkboxAloha.setChecked(true);
        		  chkboxPOS360.setChecked(false);
        		  chkboxAloha.setEnabled(true);
        		  chkboxPOS360.setEnabled(false);
        	  }
        	  else if (app.KitVideo.getFilterDTAndToGo())
        	  {
        		  chkboxAloha.setChecked(false);
        		  chkboxPOS360.setChecked(true);
        		  chkboxAloha.setEnabled(false);
        		  chkboxPOS360.setEnabled(true);
        	  }
          }

		 /**
		  * On API 17 and later, the presentation box mirrors KitVideo, split screen is usable only
		  * when presentation is on, and the POS boxes are usable only when split screen is on. On
		  * older versions, both KitVideo flags are cleared and all four boxes are disabled.
		  */
		 public void getPresentationSettings() {
        	  CheckBoxPreference chkboxPresentation = (CheckBoxPreference)findPreference("prefPresentation");
        	  CheckBoxPreference chkboxSplitscreen = (CheckBoxPreference)findPreference("prefSplitscreen");
        	  CheckBoxPreference chkboxAloha = (CheckBoxPreference)findPreference("prefAloha");
        	  CheckBoxPreference chkboxPOS360 = (CheckBoxPreference)findPreference("prefPOS360");
        	  
        	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        		 if (app.KitVideo.getIsPresentationDisplay()) {
        			 chkboxPresentation.setChecked(true);
	        	     chkboxSplitscreen.setChecked(app.KitVideo.getSplitScreen());
	        	     
	        	     if (app.KitVideo.getSplitScreen()) {
	        	    	 chkboxSplitscreen.setChecked(true);
	        	    	 getAlohaAndPOS360Settings();
	        	     }
	        	     else
	        	     {
	        	    	 chkboxSplitscreen.setChecked(false);
	        	    	 chkboxAloha.setEnabled(false);
	        	    	 chkboxPOS360.setEnabled(false);
	        	     }
	        	     
        		 }
        		 else
        		 {
        			 // With presentation off, the presentation box itself stays enabled so the
        			 // user can turn it on. Split screen and both POS boxes are disabled.
        			 chkboxPresentation.setChecked(false);
        			 chkboxSplitscreen.setChecked(false);
        			 chkboxSplitscreen.setEnabled(false);
        			 chkboxAloha.setEnabled(false);
        			 chkboxPOS360.setEnabled(false);
        		 }
              
		      }
		   	  else
		   	  {
		   		  // Presentation Displays are not supported prior to API 17, so disable all of the checkboxes
		    	 app.KitVideo.setSplitScreen(false);
		    	 app.KitVideo.setIsPresentationDisplay(false);

		    	 chkboxPresentation.setEnabled(false);
		    	 chkboxPresentation.setChecked(false);
		    	 chkboxSplitscreen.setChecked(false);
		    	 chkboxSplitscreen.setEnabled(false);
		    	 chkboxAloha.setEnabled(false);
   				 chkboxPOS360.setEnabled(false);
		   	  }
          }

    }
    
    /**
     * POS type page. Three checkboxes act like radio buttons over KitVideo's POS type. To-go-only
     * tablets get a separate layout with no seeding.
     */
    public static class POSTypeFragment extends PreferenceFragment
               implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
        	// populate our Preference layout that we defined in xml
        	
        	if(app.KitVideo.getPosType() != DBAdapter.USE_TO_GO_ORDER_ONLY) { //Not To-Go Only Tablet
	            addPreferencesFromResource(R.xml.frag_pos_type);
	            getPOSTypeSettings(); 
            }
            else {
        	    addPreferencesFromResource(R.xml.frag_pos_type_to_go);
            }   
        }

        @Override
          public void onResume() {
              super.onResume();

              // Set up a listener whenever a key changes
              getPreferenceScreen().getSharedPreferences()
                      .registerOnSharedPreferenceChangeListener(this);
          }

          @Override
          public void onPause() {
              super.onPause();

              // Unregister the listener whenever a key changes
              getPreferenceScreen().getSharedPreferences()
                      .unregisterOnSharedPreferenceChangeListener(this);
          }

          @Override
          public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
             
        	  Preference pref = findPreference(key);
		      if (pref instanceof CheckBoxPreference) {
		          CheckBoxPreference ePref = (CheckBoxPreference)pref;
      	  
        	  	  // Checking a box sets the matching POS type, and getPOSTypeSettings then
        	  	  // re-checks only that box. Unchecking the selected box leaves the type
        	  	  // unchanged, so the resync checks it again. For example, going from USE_WITH_BOH
        	  	  // to prefUseBoth sets USE_BOTH and unchecks the other two boxes. Those boxes
        	  	  // then reach this listener unchecked and only resync.
        	  	  if (key.equals("prefUseWithBOH")) {
        	  		 if (ePref.isChecked())
        	  			 app.KitVideo.setPosType(DBAdapter.USE_WITH_BOH);

        	  		 getPOSTypeSettings();
	        	 } else if (key.equals("prefUseWithoutBOH")) {
	        		 if (ePref.isChecked())
	        			 app.KitVideo.setPosType(DBAdapter.USE_WITHOUT_BOH);

	        		 getPOSTypeSettings();
	        	 }else if (key.equals("prefUseBoth")) {
	        		 if (ePref.isChecked())
	        			 app.KitVideo.setPosType(DBAdapter.USE_BOTH);
	        		 
	        		 getPOSTypeSettings();
        		 }
		      }
          }
          
          /**
           * Checks only the box that matches the current POS type. Any other type, such as to-go
           * only, leaves the boxes as they are.
           */
          public void getPOSTypeSettings() {
        	  CheckBoxPreference chkboxUseWithBOH = (CheckBoxPreference)findPreference("prefUseWithBOH");
        	  CheckBoxPreference chkboxUseWithoutBOH = (CheckBoxPreference)findPreference("prefUseWithoutBOH");
        	  CheckBoxPreference chkboxUseBoth = (CheckBoxPreference)findPreference("prefUseBoth");
        	  
        	  if (app.KitVideo.getPosType() == DBAdapter.USE_BOTH)
        	  {
        		  chkboxUseBoth.setChecked(true);
        		  chkboxUseWithBOH.setChecked(false);
        		  chkboxUseWithoutBOH.setChecked(false);
        	  }
        	  else if (app.KitVideo.getPosType() == DBAdapter.USE_WITH_BOH)
        	  {
        		  chkboxUseBoth.setChecked(false);
        		  chkboxUseWithBOH.setChecked(true);
        		  chkboxUseWithoutBOH.setChecked(false);
        	  }
        	  else if (app.KitVideo.getPosType() == DBAdapter.USE_WITHOUT_BOH)
        	  {
        		  chkboxUseBoth.setChecked(false);
        		  chkboxUseWithBOH.setChecked(false);
        		  chkboxUseWithoutBOH.setChecked(true);
        	  }
          }
    }
    
}
