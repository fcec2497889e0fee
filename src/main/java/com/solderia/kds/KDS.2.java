package com.solderia.kds;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KDS extends Activity implements TcpServer.Listener, UdpServer.Listener,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener  {
	public int maxLineCount;
	TcpServer ts,ts9101;
	UdpServer us;
	WifiManager.MulticastLock multicastLock = null;

    static DBAdapter db;
    private static String printDataCommand = "1B1D03040000".toLowerCase(Locale.US);
    private static String endCommand = "1717";
    private static String inquireStatusCommand = "1B0601".toLowerCase(Locale.US);
    private static String initializeProcessingCommand = "1B1D03030000".toLowerCase(Locale.US);
    static KdsApplication app = null;
    public static boolean exitflag = false;
    boolean appRestarting;
    private GoogleApiClient mGoogleApiClient;
    private long lastBump = 0;
    public static byte[] STATUS_2 = hexStringToByteArray("2386020000000002000000");
    public static byte[] STATUS_4 = hexStringToByteArray("2386020000000004000000");
    public static ArrayList<DeviceCommunication>  receiveOrders = new ArrayList<DeviceCommunication>();


    private BroadcastReceiver toastMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("toast");
            Toast.makeText(KDS.this, message, Toast.LENGTH_LONG).show();
        }
    };
    private BroadcastReceiver signIn = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent startAct = new Intent(KDS.this, SignIn.class);
            KDS.this.finish();
            KDS.this.startActivity(startAct);
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newOrder);
        try {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                mGoogleApiClient.disconnect();
            }
        } catch (Exception E) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        exitflag = false;
        try {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                mGoogleApiClient.connect();
            }
        } catch (Exception E) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lastBump = 0;
        LocalBroadcastManager.getInstance(this).registerReceiver(newOrder, new IntentFilter("com.solderia.kds.NEWORDER"));
        LocalBroadcastManager.getInstance(this).registerReceiver(signIn, new IntentFilter("SIGN_IN"));
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        exitflag = false;

        if (!appRestarting) {
            setMainTitle();
        }

        registerReceiver(toastMessage, new IntentFilter("com.solderia.kds.toast"));
        if (maxLineCount > 0){
            updateScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopServers();
    }

    public void stopServers() {
        if (ts != null) {
            ts.removeTcpServerListener(this);
            ts.stop();
        }

        if (ts9101 != null) {
            ts9101.removeTcpServerListener(this);
            ts9101.stop();
        }

        if (us != null) {
            us.removeUdpServerListener(this);
            us.stop();
        }
        try {
            if (multicastLock != null) {
                multicastLock.release();
                multicastLock = null;
            }
        } catch (Exception e) {
        }
    }

    public void startUdp() {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        multicastLock = wm.createMulticastLock("multicastLock");
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        // setup udp socket

        int port = 22222;

        if (us != null) {
            us.removeUdpServerListener(this);
            us.stop();

            us = new UdpServer();
            us.setPort(port);
            us.addUdpServerListener(this);
            us.start();
        } else {
            us = new UdpServer();
            us.setPort(port);
            us.addUdpServerListener(this);
            us.start();
        }
    }

    public void startTcp() {

        int tcpport = 9100;
        if (ts != null) {
            ts.removeTcpServerListener(this);
            ts.stop();
        }

        ts = new TcpServer();
        ts.setPort(tcpport);
        ts.setExecutor(null);
        ts.addTcpServerListener(this);
        ts.start();

        tcpport = 9101;

        if (ts9101 != null) {
            ts9101.removeTcpServerListener(this);
            ts9101.stop();
        }

        ts9101 = new TcpServer();
        ts9101.setPort(tcpport);
        ts9101.setExecutor(null);
        ts9101.addTcpServerListener(this);
        ts9101.start();
    }

    // Answers printer discovery broadcasts with this screen's network data
    @Override
    public void packetReceived(UdpServer.Event evt) {

        StringBuilder sb = new StringBuilder();
        for (byte b : evt.getPacketAsBytes()) {
            sb.append(String.format("%02X", b));
        }


        try {
            String androidResponsePart1 = "5354525F4243415354000000000000005253312E302E3100012E00220074008A012C0052494642442D484530372F30380000000056332E322E30000056312E302E30000056312E302E3000003100";

            String hexString = VideoConf.getWifiMacAddress();

            hexString = hexString.replaceAll(":", "");

            String androidResponsePart2 = "00000000";
            String androidResponsePart3 = "44484350000000000000000000000000FFFFFF00C0A814FE0016300000000000000000000000000030003000310000A253746172000000000000000000000000000000000000000000000000000000005354415200000000000000000000000000000000000000000000000000000000535037343220285354522D30303129000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000005052494E544552000000000000000000000000000000000000000000000000000002";

            String Ip = VideoConf.getLocalIpAddress();
            String[] parts = Ip.split("\\.");
            String ipHex = GetOctet(parts[0]) + GetOctet(parts[1]) + GetOctet(parts[2]) + GetOctet(parts[3]);

            UdpResponse star = new UdpResponse();
            byte[] data = star.SetNetworkandGetData(KdsApplication.KitVideo.getScreenIP(), "255.255.255.0", "192.0.0.1", KdsApplication.KitVideo.getmacID());
            Utilities.hexStringToByteArray((androidResponsePart1 + KdsApplication.KitVideo.getmacID().replace(":", "").toUpperCase(Locale.US) + androidResponsePart2 + ipHex.toUpperCase(Locale.US) + androidResponsePart3).toLowerCase(Locale.US));

            try {
                CrashlyticsCore.getInstance().log("UDP::Received " + evt.getPacket().getAddress().toString() + " " + sb.toString());
            } catch (Exception e) {
            }

            StringBuilder hexa = new StringBuilder();
            for (byte a : data) {
                hexa.append(String.format("%02X", a));
            }
            Log.i("Response", hexa.toString());

            try {
                CrashlyticsCore.getInstance().log("UDP::Response : " + hexa.toString());
            } catch (Exception e) {
            }

            DatagramPacket pack = evt.getPacket();
            DatagramPacket dp = new DatagramPacket(data, data.length, pack.getSocketAddress());
            evt.send(dp);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    private String GetOctet(String oct) {
        int o = Integer.parseInt(oct);
        String r = "";
        if (o < 16) {
            r = "0";
        }
        return r + Integer.toHexString(o);
    }

    @Override
    public void socketReceived(TcpServer.Event evt) {

        Socket socket = evt.getSocket();
        String ipaddr = socket.getInetAddress().toString();
        int port = socket.getLocalPort();
        try {
            try {
                DeviceCommunication currentStatus = null;
                String logText = "IP: " + ipaddr + ":" + port;
                ArrayList<ByteArrayOutputStream> responses = new ArrayList<ByteArrayOutputStream>();
                if(socket.getLocalPort() != 9101) {
                    try {
                        int i;
                        OutputStream os = socket.getOutputStream();
                        DeviceCommunication currentDeviceCommunication = null;
                        boolean updated = false;
                        for (i = 0; i < receiveOrders.size(); i++) {
                            if (receiveOrders.get(i).ipAddress.contentEquals(socket.getInetAddress().toString())) {
                                currentDeviceCommunication = new DeviceCommunication(socket.getInetAddress().toString());
                                receiveOrders.set(i, currentDeviceCommunication);
                                updated = true;
                            }
                        }
                        if (!updated) {
                            currentDeviceCommunication = new DeviceCommunication(socket.getInetAddress().toString());
                            receiveOrders.add(currentDeviceCommunication);
                        }
                        InputStream in = socket.getInputStream();
                        ByteArrayOutputStream baos;
                        ByteArrayOutputStream baos2;
                        baos = new ByteArrayOutputStream();
                        os.write(STATUS_4);
                        os.flush();
                        try {
                            Thread.sleep(75);
                        } catch (Exception E) {

                        }
                        boolean startProcessing = false;
                        byte[] buffer = new byte[1024];
                        int read;
                        String ustring;
                        while ((read = in.read(buffer, 0, buffer.length)) >= 0) {
                            baos.write(buffer, 0, read);
                            baos2 = new ByteArrayOutputStream();
                            baos2.write(buffer, 0, read);
                            ustring = VideoConf.hexEncode(baos2.toByteArray());
                            if ((ustring.contains(printDataCommand) && startProcessing) || (ustring.contains(printDataCommand) && ustring.contains(initializeProcessingCommand)) || (ustring.contains(endCommand) && ustring.contains(printDataCommand))) {
                                currentDeviceCommunication.status = 3;
                                for (i = 0; i < receiveOrders.size(); i++) {
                                    if (receiveOrders.get(i).ipAddress.contentEquals(socket.getInetAddress().toString())) {
                                        receiveOrders.set(i, currentDeviceCommunication);
                                    }
                                }
                                try {
                                    Thread.sleep(300);
                                } catch (Exception e) {
                                }
                                os.write(STATUS_2);
                                os.flush();
                                try {
                                    Thread.sleep(20);
                                } catch (Exception e) {
                                }
                                os.write(STATUS_4);
                                os.flush();
                            } else {
                                if (ustring.contains(initializeProcessingCommand)) {
                                    startProcessing = true;
                                }
                                List<String> tcpResponses = currentDeviceCommunication.getTcpResponse(ustring);
                                if (tcpResponses != null) {
                                    if (tcpResponses.size() > 0) {
                                        for (int c = 0; c < tcpResponses.size(); c++) {
                                            if (ustring.contains(inquireStatusCommand)) {
                                                currentDeviceCommunication.status = 2;
                                                for (int x = 0; x < receiveOrders.size(); x++) {
                                                    if (receiveOrders.get(x).ipAddress.contentEquals(socket.getInetAddress().toString())) {
                                                        receiveOrders.set(x, currentDeviceCommunication);
                                                    }
                                                }
                                            }
                                            os.write(hexStringToByteArray(tcpResponses.get(c)));
                                            os.flush();
                                        }
                                    } else {
                                        os.write(STATUS_4);
                                        os.flush();
                                    }
                                } else {
                                    os.write(STATUS_4);
                                    os.flush();
                                }

                            }
                        }

                        if (baos.size() > 0) {
                            responses.add(baos);
                        }

                        for (i = 0; i < responses.size(); i++) {
                            Log.i(logText, new String(responses.get(i).toByteArray(), "UTF-8"));
                            Log.i(logText, VideoConf.hexEncode(responses.get(i).toByteArray()));
                            AsyncParseSquareOrder parser = new AsyncParseSquareOrder();
                            parser.execute(responses.get(i).toByteArray());
                        }
                    } catch (IOException E) {
                        E.printStackTrace();
                    } finally {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // Port 9101 only answers status queries
                    try{
                        currentStatus = null;
                        currentStatus = DeviceCommunication.findCurrentStatusForIpAddress(socket.getInetAddress().toString(),receiveOrders);
                        if(currentStatus == null){
                            currentStatus = new DeviceCommunication(socket.getInetAddress().toString());
                        }
                        OutputStream os = socket.getOutputStream();
                        InputStream in = socket.getInputStream();
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                            String readbyte = currentStatus.getTcpResponse9101();
                            os.write(hexStringToByteArray(readbyte));
                            os.flush();
                        }
                    }catch(Exception e){

                    }

                }
            }catch(Exception e2){
                e2.printStackTrace();
                Log.e("TCP E: " + ipaddr, e2.getLocalizedMessage());
            }
        } finally {
            try {
                evt.getSocket().close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("TCP Exception: " + ipaddr, e.getLocalizedMessage());
            }
        }
    }



    public static void printerResponse(String logText, OutputStream os, byte[] response) {
        try {
            Log.i(logText + " Send Packet", VideoConf.hexEncode(response));
            os.write(response);
            Log.i(logText + " Packet Sent", VideoConf.hexEncode(response));
        } catch (Exception e) {
            Log.i(logText + " Send Packet", e.getLocalizedMessage());
        }

    }

    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public void sendPing() {
        Intent newIntent = new Intent(this, PostOrderIntentService.class);
        newIntent.putExtra("PostOrderType", "Ping");
        app.startService(newIntent);
    }

    public static int getSignalStrength() {
        int level = -1;
        try {
            WifiManager wifimanager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            int numberOfLevels = 100;
            WifiInfo wifiInfo = wifimanager.getConnectionInfo();
            level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
        } catch (Exception e) {
        }
        return level;
    }

    public void updateScreen() {


        Intent intent = new Intent("com.solderia.kds.NEWORDER");
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        broadcaster.sendBroadcast(intent);


    }

    public void insertTicketDataIntoDatabaseSquare(ArrayList<TicketItem> itemlist, long orderID, String order_Type, String employeeName, String ordertime, String currentTime) {

        DBAdapter.getInstance().openDatabase();

        List<Item> newItems = new ArrayList<Item>();
        for (int i = 0; i < itemlist.size(); i++) {
            TicketItem ticketItem = itemlist.get(i);
            db.insertPOSTRANS_ITEMS_SQUARE(orderID, ticketItem.qty, ticketItem.item);
            newItems.add(new Item(ticketItem));
        }

        if (KdsApplication.KitVideo.getIsPresentationDisplay() && KdsApplication.KitVideo.getSplitScreen()) {
            if (!order_Type.toLowerCase(Locale.US).contains("dt") && !order_Type.toLowerCase(Locale.US).contains("togo") && !order_Type.toLowerCase(Locale.US).contains("to go")) {
                db.insertPOSTRANSSquareRecord(orderID, order_Type, employeeName);
                db.insertPOSTRANSRecord(4, orderID, ordertime, currentTime, 0L, 0, 0L);
            } else {
                db.insertPOSTRANSSquareRecord(orderID, order_Type, employeeName);
                db.insertPOSTRANSRecord(4, orderID, ordertime, currentTime, 0L, 1, 0L);
            }

        } else {
            db.insertPOSTRANSSquareRecord(orderID, order_Type, employeeName);
            db.insertPOSTRANSRecord(4, orderID, ordertime, currentTime, 0L, 0, 0L);
        }

        Intent newIntent = new Intent(this, PostOrderIntentService.class);
        newIntent.putExtra("PostOrderType", "PostOrder");
        newIntent.putExtra("ticketId", orderID);

        app.startService(newIntent);
        DBAdapter.getInstance().closeDatabase();
    }

    public String getHeaderString() {
        return "";
    }


    public String getTimeString() {
        return "";
    }

    public String getQuantityFromMainItem(String itemLine) {
        int i = itemLine.indexOf("x");
        return itemLine.substring(0, i).trim();
    }

    public int getCountOfByteInArray(byte[] itemDescription,int j){
        int count = 0;
        for(int i=1;i<itemDescription.length;i++ ){
            if(itemDescription[i] == j){
                count++;
            }
        }
        return  count;
    }
    public static int findIndexForByte(byte[] itemDescription,int j){
        int index = -1;
        for(int i=1;i<itemDescription.length;i++ ){
            if(itemDescription[i] == j){
                return i;
            }
        }
        return  index;
    }
    public ArrayList<String> getArrayOfLines(String itemString){
        ArrayList<String> lineList = new ArrayList<String>();
        int rows = getCountOfByteInArray(itemString.getBytes(), (int) '\n');
        for (int i = 0; i < rows;i++){
            int index = findIndexForByte(itemString.getBytes(),10);
            String newLine = itemString.substring(0,index);
            lineList.add(newLine);
            itemString = itemString.substring(index);
        }
        lineList.add(itemString);
        return lineList;
    }

}
