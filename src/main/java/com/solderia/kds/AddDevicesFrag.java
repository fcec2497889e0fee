/*
 * Lists saved KDS units and printers from the local database and lets the user add or delete them.
 * On view creation it loads both lists through DBAdapter into ArrayLists, binds each list to a
 * CustomAdapter, and attaches item-click handlers that confirm and then delete. The add buttons
 * open dialogs that collect a name and an IP address, plus a printer type for printers. The dialog
 * then checks the address, inserts a row and appends the new Device to the in-memory list. The
 * code keeps the lists and the database in step by hand: each change updates both and then
 * notifies the adapter.
 */
package com.solderia.kds;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.commons.validator.routines.InetAddressValidator;

public class AddDevicesFrag extends Fragment implements View.OnClickListener {
	public static final String ARG_POSITION = null;
	View fragmentView;

	public static final String ARG_MENUITEMSELECTED = null;
	AddDeviceActivity ada;
	
	String serverIP;
	EditText serverEdit;
	
	/**
	 * Set by the printer-type picker and read when a printer is added; because it is a fragment
	 * field, it keeps the last choice between dialogs.
	 */
	public PrinterType printerSelected = null;
	
	Button addKDS;
	Button addPrinter;
	CustomAdapter kdsAdapt;
	CustomAdapter printerAdapt;
	ListView kdsList;
    ListView printerList;
	DBAdapter database;
	/**
	 * Backing lists for the adapters. Positions in these lists are the adapter positions the click
	 * handlers receive, so every change must be followed by notifyDataSetChanged.
	 */
	ArrayList<Device> kds;
	ArrayList<Device> printers;

	Button nextButtonPage1;
	
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		
        
	}
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        fragmentView = inflater.inflate(
    		R.layout.adddevices, container, false);

        ada = (AddDeviceActivity)getActivity();
        
        addPrinter = (Button) fragmentView.findViewById(R.id.addPrinter);
        addPrinter.setOnClickListener(this);
        
        addKDS = (Button) fragmentView.findViewById(R.id.addKDS);
        addKDS.setOnClickListener(this);
        
        // Queries go through this instance, while the loaders open and close the connection
        // through DBAdapter.getInstance().
        database = new DBAdapter();
        // Both lists are loaded before the adapters exist, so the notify branch in each loader is
        // skipped on this first call.
        setKDSData();
        setPrinterData();

        Resources res = getResources();
        
        kdsList = (ListView) fragmentView.findViewById(R.id.kdsList);
        printerList = (ListView) fragmentView.findViewById(R.id.printerList);
        
        /**************** Create Custom Adapter *********/
        kdsAdapt = new CustomAdapter(getActivity(), kds, res);
        kdsList.setAdapter( kdsAdapt );
        
        /**************** Create Custom Adapter *********/
        printerAdapt = new CustomAdapter(getActivity(), printers, res);
        printerList.setAdapter( printerAdapt );
        
        
        // Tapping a printer asks for confirmation; on Yes the row is deleted by its database id
        // and the same position is removed from the list.
        printerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, final int position,
        			long id) {
        		
        		// Captured now so that the Yes handler, which runs later, deletes the device that
        		// was tapped.
        		final Device selectedDevice = printers.get(position);
        		
        		AlertDialog.Builder deleteDevice = new AlertDialog.Builder(getActivity());
                deleteDevice.setTitle("Are you sure you want to delete this Printer?");
        		deleteDevice.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
        		{         	
        		    public void onClick(DialogInterface dialog, int which) {
        		    	// The database row goes first. Removing by position assumes the list has
        		    	// not changed since the tap.
        		    	database.deleteDevice(selectedDevice.id);
        		    	printers.remove(position);
        		    	printerAdapt.notifyDataSetChanged();
        		    } 
        		});
        		deleteDevice.setNegativeButton("No", new DialogInterface.OnClickListener() 
        		{         
        		    public void onClick(DialogInterface dialog, int whichButton) 
        		    { 
        		      
        		      dialog.cancel();
        		    } 
        		  });
        		AlertDialog dialog = deleteDevice.create();

                dialog.show();
        	}   
        	
        });
        
        // Same confirm-then-delete flow as the printer list, applied to the KDS list.
        kdsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, final int position,
        			long id) {
        		
        		final Device selectedDevice = kds.get(position);
        		
        		AlertDialog.Builder deleteDevice = new AlertDialog.Builder(getActivity());
                deleteDevice.setTitle("Are you sure you want to delete this KDS?");
        		deleteDevice.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
        		{         	
        		    public void onClick(DialogInterface dialog, int which) {
        		    	database.deleteDevice(selectedDevice.id);
        		    	kds.remove(position);
        		    	kdsAdapt.notifyDataSetChanged();
        		    } 
        		});
        		deleteDevice.setNegativeButton("No", new DialogInterface.OnClickListener() 
        		{         
        		    public void onClick(DialogInterface dialog, int whichButton) 
        		    { 
        		      
        		      dialog.cancel();
        		    } 
        		  });
        		AlertDialog dialog = deleteDevice.create();

                dialog.show();
        	}   
        	
        });
        
        return fragmentView;
	}

    /**
     * Rebuilds kds from every KDS row. The first row is read before the loop because moveToFirst
     * already points at it. With no rows, that read throws, the empty catch swallows the exception
     * and the list stays empty; a later failure keeps the rows read so far.
     */
    public void setKDSData()
    {
    	kds = new ArrayList<Device>();
    	// This shared instance opens the connection passed to the query. It is closed at the end,
    	// after try-with-resources has closed the cursor.
    	DBAdapter db = DBAdapter.getInstance();

        SQLiteDatabase mDatabase = db.openDatabase();
    	
        try (Cursor cpos = database.getAllKDS(mDatabase)) {
	            cpos.moveToFirst();
	            
	            	Device device = new Device();
	            	device.id = cpos.getInt(cpos.getColumnIndex("_id"));
		    		device.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
		    		device.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
		    		
		    		kds.add(device);
		    	
	            while (cpos.moveToNext()) {
	            	Device newDevice = new Device();		           			           	
	            	newDevice.id = cpos.getInt(cpos.getColumnIndex("_id"));
		    		newDevice.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
		    		newDevice.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
		    		
		    		
		    		kds.add(newDevice);
	            }
        }catch(Exception e){}
        
        // Skipped on the first load from onCreateView, when no adapter exists yet.
        if(kdsAdapt != null)
        {
        	((BaseAdapter) kdsList.getAdapter()).notifyDataSetChanged();
        }
        
        db.closeDatabase();
    }
    
    /**
     * Builds printers from Star rows followed by Epson rows, so Star printers always come first.
     * Each query has its own try block, so an empty or failing Star query does not stop the Epson
     * rows from loading.
     */
    public void setPrinterData()
    {
    	printers = new ArrayList<Device>();
    	
    	DBAdapter db = DBAdapter.getInstance();

        SQLiteDatabase mDatabase = db.openDatabase();
    	
        try (Cursor cpos = database.getAllStarPrinters(mDatabase)) {
	            cpos.moveToFirst();
	            
	            	Device device = new Device();
	            	device.id = cpos.getInt(cpos.getColumnIndex("_id"));
		    		device.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
		    		device.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
		    		
		    		printers.add(device);
		    	
	            while (cpos.moveToNext()) {
	            	Device newDevice = new Device();		           			            	
	            	newDevice.id = cpos.getInt(cpos.getColumnIndex("_id"));
		    		newDevice.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
		    		newDevice.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
		    		
		    		printers.add(newDevice);
	            }
        }catch(Exception e){}
        
        // The same mDatabase connection serves both queries; it is closed only once, at the end.
        try (Cursor cpos = database.getAllEpsonPrinters(mDatabase)) {
                cpos.moveToFirst();
                
	        		Device device = new Device();
	            	device.id = cpos.getInt(cpos.getColumnIndex("_id"));
		    		device.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
		    		device.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
		    		
		    		printers.add(device);
		    	
	            while (cpos.moveToNext()) {
	            	Device newDevice = new Device();		           			            	
	            	newDevice.id = cpos.getInt(cpos.getColumnIndex("_id"));
		    		newDevice.deviceIP = cpos.getString(cpos.getColumnIndex("deviceIP"));
		    		newDevice.deviceName = cpos.getString(cpos.getColumnIndex("deviceName"));
		    		
		    		printers.add(newDevice);
	            }
        }catch(Exception e){}
        
        
        if(printerAdapt != null)
        {
        	((BaseAdapter) printerList.getAdapter()).notifyDataSetChanged();
        }
        
        db.closeDatabase();
    }
    
	/**
	 * Both branches build a dialog in code from a vertical LinearLayout holding a name box and an
	 * IP box. The positive button does the validation and the insert; Cancel discards the input.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == addKDS.getId()) {
			
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText nameBox = new EditText(getActivity());
			nameBox.setHint("KDS Name");
			
			layout.addView(nameBox);
			
			final EditText ipBox = new EditText(getActivity());
			ipBox.setHint("IP Address");
			layout.addView(ipBox);
			
			alert.setView(layout);
			alert.setPositiveButton("Add KDS",
					new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String name = nameBox.getText().toString().trim();
								// Only the address is checked, so the name may be empty. The
								// trimmed name is shown in the toast, but the stored name is the
								// raw text.
								boolean validIPAddress = isValidIPAddress(ipBox.getText().toString());
								
								if(validIPAddress == true)
								{
									Toast.makeText(getActivity().getApplicationContext(), name, Toast.LENGTH_SHORT).show();
	
									
									if((nameBox.getText().toString() != null) &&
									   (ipBox.getText().toString() != null))
									{
										Device newDevice = new Device();
										newDevice.deviceIP = ipBox.getText().toString();
										newDevice.deviceName = nameBox.getText().toString();
										newDevice.deviceType = DBAdapter.KDS_VALUE;
										
										// insertDevice returns the new row id as a long. It is
										// narrowed to int and kept on the Device so that a later
										// delete can find the row.
										newDevice.id = (int) database.insertDevice(newDevice.deviceIP, newDevice.deviceName, true, newDevice.deviceType);
										kds.add(newDevice);
										kdsAdapt.notifyDataSetChanged();
									}
								}								
								else
								{
									
									// Built on the hosting activity because the add dialog has
									// already closed; to retry, the user must open it again.
									AlertDialog.Builder errordialog = new AlertDialog.Builder(ada);
									  
									  errordialog.setNegativeButton("Ok", null);
									        
									        AlertDialog alert = errordialog.create();
									        alert.setTitle("IP ADDRESS INVALID ");
									        alert.setMessage("The IP Address entered for this KDS is invalid, please retry");
									        alert.show();
								}
							}
					});
			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			alert.show();
			
		} 
		
		else if (v.getId() == addPrinter.getId()) {
			
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText nameBox = new EditText(getActivity());
			nameBox.setHint("Printer Name");
			
			layout.addView(nameBox);
			
			final EditText ipBox = new EditText(getActivity());
			ipBox.setHint("IP Address");
			layout.addView(ipBox);
			
			PrinterType epson = new PrinterType();
			epson.printerID = DBAdapter.PRINTER_EPSON;
			epson.printerName = "Epson";
			
			PrinterType star = new PrinterType();
			star.printerID = DBAdapter.PRINTER_STAR;
			star.printerName = "Star";
			
			final ArrayList<PrinterType> printerTypes = new ArrayList<PrinterType>() ;
			printerTypes.add(star); printerTypes.add(epson);
			
			// Shows the chosen type name. Its text, not printerSelected, decides whether Add
			// Printer saves anything.
			final TextView printerText = new TextView(getActivity());
			layout.addView(printerText);
			
			Button selectPrinter = new Button(getActivity());
			selectPrinter.setText("Select Printer");
			
			// Opens a picker listing Star then Epson. The clicked index maps into printerTypes in
			// the same order; for example, which = 1 selects Epson with PRINTER_EPSON.
			selectPrinter.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					PrinterType epson = new PrinterType();
					epson.printerID = DBAdapter.PRINTER_EPSON;
					epson.printerName = "Epson";
					
					PrinterType star = new PrinterType();
					star.printerID = DBAdapter.PRINTER_STAR;
					star.printerName = "Star";
					
					final ArrayList<PrinterType> printerTypes = new ArrayList<PrinterType>() ;
					printerTypes.add(star); printerTypes.add(epson);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					ArrayAdapter<PrinterType> adapter = new ArrayAdapter<PrinterType>(
							getActivity(),
							android.R.layout.select_dialog_item);
					adapter.addAll(printerTypes);
					builder.setTitle("Select your Printer");

					builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							printerSelected = printerTypes.get(which);
							printerText.setText(printerSelected.printerName);
						}
					});
				builder.show();
				}
				
			});

			layout.addView(selectPrinter);
			
			alert.setView(layout);
			alert.setPositiveButton("Add Printer",
					new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// With no type chosen, the dialog just closes and nothing is
								// saved. printerText is created new for each dialog, so a type
								// must be picked every time, and this also makes sure
								// printerSelected is set before it is read.
								if(!(printerText.getText().toString().isEmpty()))
								{
									String name = nameBox.getText().toString().trim();
									boolean validIPAddress = isValidIPAddress(ipBox.getText().toString());
									
									if(validIPAddress == true)
									{
										Toast.makeText(getActivity().getApplicationContext(), name, Toast.LENGTH_SHORT).show();
		
										
										if((nameBox.getText().toString() != null) &&
										   (ipBox.getText().toString() != null))
										{
											Device newDevice = new Device();
											newDevice.deviceIP = ipBox.getText().toString();
											newDevice.deviceName = nameBox.getText().toString();
											// The chosen type's id is stored as the device type,
											// in place of KDS_VALUE.
											newDevice.deviceType = printerSelected.printerID;
											
											newDevice.id = (int) database.insertDevice(newDevice.deviceIP, newDevice.deviceName, true, newDevice.deviceType);
											printers.add(newDevice);
											printerAdapt.notifyDataSetChanged();
										}
									}								
									else
									{
										
										// Same retry flow as the KDS error dialog; the entered
										// values are lost.
										AlertDialog.Builder errordialog = new AlertDialog.Builder(ada);
										  
										  errordialog.setNegativeButton("Ok", null);
										        
										        AlertDialog alert = errordialog.create();
										        alert.setTitle("IP ADDRESS INVALID ");
										        alert.setMessage("The IP Address entered for this Printer is invalid, please retry");
										        alert.show();
									}
									
									
								}
							}
					});
			alert.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			alert.show();
		}
	}
	public boolean isValidIPAddress(String address) {

         InetAddressValidator validator = new InetAddressValidator();
         return validator.isValid(address);
	}
}
