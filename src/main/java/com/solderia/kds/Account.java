/*
 * Keeps one set of account values (email, auth token, identifier and device name) in a private
 * SharedPreferences file whose file name and keys come from string resources, and copies the
 * loaded values into Crashlytics user info. The reading constructor loads all four values. The
 * writing constructor stores three values and sets the fields. The update methods write only to
 * storage and leave this object's fields unchanged, so a new Account must be built to see their
 * effect.
 */
package com.solderia.kds;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Account extends Object {

    /**
     * All four fields start null, and null means absent; the validity checks test only for null,
     * so an empty string counts as present.
     */
    public String email = null;
    public String auth_token = null;
    public String identifier = null;
    public String device_name = null;
    /**
     * Loads each value from the preferences file, giving null for keys never written, then passes
     * the non-null ones to Crashlytics.
     */
    public Account(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.account), Context.MODE_PRIVATE);
        email = sharedPref.getString(context.getResources().getString(R.string.prefEmail), null);
        auth_token = sharedPref.getString(context.getResources().getString(R.string.prefAuthToken), null);
        identifier = sharedPref.getString(context.getResources().getString(R.string.prefIdentifier), null);
        device_name = sharedPref.getString(context.getResources().getString(R.string.prefDeviceName),null);
        setCrashlyticsUserInfo();
    }
    /**
     * Stores the three given values with a blocking commit and copies them into the fields. The
     * device name is neither written nor read here, so in this instance it stays null and is not
     * sent to Crashlytics.
     */
    public Account(Context context, String email, String auth_token, String identifier){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.account), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getResources().getString(R.string.prefEmail), email);
        editor.putString(context.getResources().getString(R.string.prefAuthToken), auth_token);
        editor.putString(context.getResources().getString(R.string.prefIdentifier), identifier);
        editor.commit();
        this.email = email;
        this.auth_token = auth_token;
        this.identifier = identifier;
        setCrashlyticsUserInfo();
    }

    /**
     * Each Crashlytics setter is called only for a non-null value; a null field skips that call
     * rather than clearing anything.
     */
    public void setCrashlyticsUserInfo(){
        if(email != null){
            CrashlyticsCore.getInstance().setUserEmail(email);
        }
        if(identifier != null){
            CrashlyticsCore.getInstance().setUserIdentifier(identifier);
        }
        if(device_name != null){
            CrashlyticsCore.getInstance().setUserName(device_name);
        }
    }
    /**
     * True only when email, auth token and identifier are all non-null; the device name is
     * optional. When valid, the method also logs the email, the identifier and either the device
     * name or a placeholder message.
     */
    public boolean isValid(){
        boolean valid = false;
            if (email != null && auth_token != null && identifier != null) {
                valid = true;

                Log.i("Email", email);
                Log.i("Ident", identifier);
                if(device_name != null){
                    Log.i("Device", device_name);
                }
                else{Log.i("Device","Device is null");}

            }
        return valid;
    }

    public boolean emailValid(){
        boolean valid = false;
        if(email != null){
            valid = true;
        }
        return valid;
    }

    public boolean authTokenValid(){
        boolean valid = false;
        if(auth_token != null){
            valid = true;
        }
        return valid;
    }

    public boolean deviceIdentifierValid(){
        boolean valid = false;
        if(identifier != null){
            valid = true;
        }
        return valid;
    }

    /**
     * Writes all four values in one commit; under SharedPreferences rules, passing null for a
     * value removes that key. Always returns true, whatever commit reports.
     */
    public boolean updateAccount(Context context,String email, String auth_token, String identifier,String device_name){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.account), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getResources().getString(R.string.prefEmail), email);
        editor.putString(context.getResources().getString(R.string.prefAuthToken), auth_token);
        editor.putString(context.getResources().getString(R.string.prefIdentifier), identifier);
        editor.putString(context.getResources().getString(R.string.prefDeviceName), device_name);
        editor.commit();
        return true;
    }

    /**
     * Like the other single-field updaters below, writes one key with a blocking commit and
     * returns true regardless of the commit result.
     */
    public boolean updateEmail(Context context,String email){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.account), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getResources().getString(R.string.prefEmail), email);
        editor.commit();
        return true;
    }

    public boolean updateAuthToken(Context context,String auth_token){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.account), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getResources().getString(R.string.prefAuthToken), auth_token);
        editor.commit();
        return true;
    }

    public boolean updateDeviceIdentifier(Context context,String identifier){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.account), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getResources().getString(R.string.prefIdentifier), identifier);
        editor.commit();
        return true;
    }

    public boolean updateDeviceName(Context context,String name){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.account), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getResources().getString(R.string.prefDeviceName), name);
        editor.commit();
        return true;
    }

    /**
     * Static, so callers can use it without an Account. Reads the literal key "device_identifier"
     * rather than a resource-named key, and when that key is absent falls back to the system
     * ANDROID_ID from Settings.Secure.
     */
    public static String getDeviceIdentifier(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.account), Context.MODE_PRIVATE);
        String ident = sharedPref.getString("device_identifier", null);
        if(ident == null){
            ident = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        }
        return ident;
    }

}
