/*
 * Turns the body of a failed Retrofit call into text. parseRetrofitError shows it in an error
 * dialog, trying a nested errors object first, then an Error object, then a fixed message.
 * checkForMissingDeviceError only scans the body for a marker string. Both read the body line by
 * line and join the lines without separators, so multi-line JSON arrives as one line.
 */
package com.solderia.kds;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RetroFitErrorMessage {
	
	public static void parseRetrofitError(Activity from, RetrofitError error, String title){
		
		
		// The first attempt expects an "errors" object of string values and lists each as "key:
		// value" on its own line, so {"errors":{"name":"taken"}} shows "name: taken". A missing
		// response, a body that is not such an object, or a non-string value throws and falls
		// through to the next attempt.
		try {
	   		 Response result = error.getResponse();
	   		 
	   		   StringBuilder sb = new StringBuilder();
	   		   String line=null;
	   		   try {
	   		       BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
	   		       while ((line=reader.readLine()) != null) {
	   		           sb.append(line);
	   		       }
	   		   } catch (IOException e) {
	   		       e.printStackTrace();
	   		   }
	   		   String rs = sb.toString();
	   		   Log.i("Error Result", rs);
	   		   
	   		 JsonParser parser = new JsonParser();
			 JsonObject jsonObject = (JsonObject) parser.parse(rs);
			     
			     // FIRST LEVEL
			     JsonObject errorsObject = jsonObject.getAsJsonObject("errors");
			     
			     String errorMessage = "";
			     HashMap<String,String> errorHashMap = new HashMap<String,String>();
			     // NAMES SECOND LEVEL
			     Set<Map.Entry<String, JsonElement>> errorKeys = errorsObject.entrySet();
			     for (Map.Entry<String, JsonElement> name: errorKeys) {
			    	  Log.i("JSON KEY", name.getKey());
			    	  Log.i("JSON VALUE", name.getValue().getAsString());
			    	  
			    	  errorHashMap.put(name.getKey(), name.getValue().getAsString());
			    	  errorMessage += name.getKey() + ": " + name.getValue().getAsString() + "\n";
			     }
			     
	   		   Dialogs.showErrorDialog(from, title, errorMessage);
        } catch (Exception exRe) {
    		// The second attempt reads the body as an Error, showing error_message or, when that
    		// is null, error; any failure here shows the fixed message instead.
    		try {
    	   		 Response result = error.getResponse();
    	   		 
    	   		   StringBuilder sb = new StringBuilder();
    	   		   String line=null;
    	   		   try {
    	   		       BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
    	   		       while ((line=reader.readLine()) != null) {
    	   		           sb.append(line);
    	   		       }
    	   		   } catch (IOException e) {
    	   		       e.printStackTrace();
    	   		   }
    	   		   String rs = sb.toString();
    	   		   
    	   		   Gson gson = new GsonBuilder().serializeNulls().create();
                   Error errorObj = gson.fromJson(rs, Error.class);
                   
                   if(errorObj.error_message != null){
                	   Dialogs.showErrorDialog(from, title, errorObj.error_message);
                   }else{
                	   Dialogs.showErrorDialog(from, title, errorObj.error);
                   }
    		}catch(Exception ex){
    			Dialogs.showErrorDialog(from, title, "Unable to receive error message from server");
    		}

        }
	}
	
	public static boolean checkForMissingDeviceError(RetrofitError error){
		boolean missingDevice = false;
		
		// True only when the body text contains "missing_device"; a missing response or body
		// leaves the result false, and a read that fails partway checks the lines read so far.
		try {
	   		 Response result = error.getResponse();
	   		 
	   		   StringBuilder sb = new StringBuilder();
	   		   String line=null;
	   		   try {
	   		       BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
	   		       while ((line=reader.readLine()) != null) {
	   		           sb.append(line);
	   		       }
	   		   } catch (IOException e) {
	   		       e.printStackTrace();
	   		   }
	   		   String rs = sb.toString();
	   		   Log.i("Error Result", rs);
	   		   
	   		   if(rs.contains("missing_device")){
	   			   missingDevice = true;
	   		   }


	   		   
        } catch (Exception exRe) {
        	
        }
		
		return missingDevice;
	}

}
