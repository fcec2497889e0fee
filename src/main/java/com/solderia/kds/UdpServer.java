/*
 * Binds a datagram socket and runs a daemon thread that receives packets one at a time. Each
 * packet is wrapped with the socket in an Event, and every listener runs before the next receive.
 * Replies go out through Event.send on the same bound socket, so they leave from the listening
 * port. stop() closes the socket, which ends the blocked receive and the loop. A later start()
 * binds afresh.
 */
package com.solderia.kds;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives UDP packets on a port and hands each one to the listeners on the server's own thread.
 * A listener can answer through the event, from the server's socket.
 */
public class UdpServer {

    public interface Listener {
        void packetReceived(UdpServer.Event evt);
    }

    public static class Event {
        private final DatagramSocket socket;
        private final DatagramPacket packet;

        Event(DatagramSocket socket, DatagramPacket packet) {
            this.socket = socket;
            this.packet = packet;
        }

        public DatagramPacket getPacket() {
            return packet;
        }

        public byte[] getPacketAsBytes() {
            // Copies only the received bytes: a 100-byte datagram at offset 0 gives exactly 100
            // bytes, not the whole 65536-byte buffer.
            return Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
        }

        public void send(DatagramPacket reply) throws IOException {
            socket.send(reply);
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private int port;
    private DatagramSocket socket;

    public void setPort(int port) {
        this.port = port;
    }

    public void addUdpServerListener(Listener l) {
        listeners.add(l);
    }

    public void removeUdpServerListener(Listener l) {
        listeners.remove(l);
    }

    public synchronized void start() {
        if (socket != null) {
            return;
        }
        final DatagramSocket ds;
        try {
            // Created unbound (null address) so that reuse-address can be set before bind; passing
            // a port here would bind at once.
            ds = new DatagramSocket(null);
            ds.setReuseAddress(true);
            ds.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            Log.e("UdpServer", "Cannot listen on port " + port + ": " + e.getMessage());
            return;
        }
        socket = ds;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!ds.isClosed()) {
                    // A fresh buffer for each packet, because an Event keeps its packet after
                    // listeners return. 65536 bytes is more than the largest UDP payload.
                    DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
                    try {
                        ds.receive(packet);
                    } catch (IOException e) {
                        // closed by stop()
                        break;
                    }
                    Event evt = new Event(ds, packet);
                    for (Listener l : listeners) {
                        l.packetReceived(evt);
                    }
                }
            }
        }, "UdpServer " + port);
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
