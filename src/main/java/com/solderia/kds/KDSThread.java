package com.solderia.kds;

import android.content.Context;
import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class KDSThread implements Runnable {
    private Context context;
    private String ipaddress;
    private String portSettings;
    private byte[] byteArray ;

    public KDSThread (Context context,String ipaddress, byte[] byteArray ) {
        this.context = context;
        this.ipaddress = ipaddress;
        this.byteArray = byteArray;
    }

    /**
     * Execute Asynchronous SendPacketToDevice
     *
     */
    public void run() {
        // SendPacketToDevice is an inner class that extends AsyncTask
        SendPacketToDevice sendPacket = new SendPacketToDevice (byteArray ,this.ipaddress );
        sendPacket.execute();
    }

    /**
     * Wait five seconds
     */
    private void processCommand(){
        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * toString - return IP address
     */
    @Override
    public String toString() {
        return ipaddress;
    }

    /**
     * Send a raw packet to a device asynchronously.
     */
    public class SendPacketToDevice extends AsyncTask<Void,Void,Void> {
        String ipAddress;
        byte[] buff;
        Context appcontext;
        Socket socket;
        File datafile;
        String name;

        /**
         * Construct with the bytes to send and the device address
         */
        public SendPacketToDevice (byte[] buff ,String ipAddress  ) {
            this.ipAddress = ipAddress;
            this.buff = buff;
        }

        public void setContext(Context context) {
            appcontext = context;
        }
    
      /*
      * Writes the buffer to port 9100 of the device; the socket is closed whether or not the write succeeds.
      */
        @Override

        protected Void doInBackground(Void... params) {
            OutputStream oStream;
            DataOutputStream dataStream;
            
        try {
            socket = new Socket(InetAddress.getByName(ipAddress),9100);
              try {
                  oStream = socket.getOutputStream();
                  dataStream = new DataOutputStream(oStream);
                  dataStream.write(buff);
              } catch (Exception e) {
                  socket.close();
                  return  null;
              }
          } catch (UnknownHostException e) {
              return null;
          } catch (IOException e) {
              return null;
          }
          //close connection
          try {
              socket.close();
          } catch (IOException e) {

          }
          return null;
      }
  }
}
