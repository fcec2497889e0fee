/*
 * Each start() binds a server socket and runs one daemon accept loop. The loop wraps each accepted
 * socket in an Event and passes it to every registered listener, either inline on the loop thread
 * or through the executor. The port and executor are read when start() runs, so they must be set
 * before it. stop() closes the socket, which makes the blocked accept throw and ends the loop.
 * Listeners can be added or removed at any time.
 */
package com.solderia.kds;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Listens on a TCP port and hands every accepted connection to the listeners, which read, write
 * and close the socket. Without an executor the listeners run on the server's own thread, one
 * connection at a time.
 */
public class TcpServer {

    public interface Listener {
        void socketReceived(TcpServer.Event evt);
    }

    public static class Event {
        private final Socket socket;

        Event(Socket socket) {
            this.socket = socket;
        }

        public Socket getSocket() {
            return socket;
        }
    }

    /**
     * Copy-on-write, so fire() can iterate on the loop or executor threads while another thread
     * adds or removes a listener, without locking.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private int port;
    private Executor executor;
    private ServerSocket serverSocket;

    public void setPort(int port) {
        this.port = port;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void addTcpServerListener(Listener l) {
        listeners.add(l);
    }

    public void removeTcpServerListener(Listener l) {
        listeners.remove(l);
    }

    public synchronized void start() {
        // Already listening, so a second start does nothing until stop() clears the socket.
        if (serverSocket != null) {
            return;
        }
        final ServerSocket ss;
        try {
            ss = new ServerSocket();
            // Reuse is set before bind, so a restart can bind the port while old connections still
            // linger in TIME_WAIT.
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            Log.e("TcpServer", "Cannot listen on port " + port + ": " + e.getMessage());
            // serverSocket stays null here, so a later start() can try again.
            return;
        }
        serverSocket = ss;
        // Copied to a local, so this loop keeps the executor set at start even if setExecutor is
        // called later.
        final Executor exec = executor;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!ss.isClosed()) {
                    Socket socket;
                    try {
                        socket = ss.accept();
                    } catch (IOException e) {
                        // closed by stop()
                        break;
                    }
                    final Event evt = new Event(socket);
                    if (exec == null) {
                        fire(evt);
                    } else {
                        exec.execute(new Runnable() {
                            @Override
                            public void run() {
                                fire(evt);
                            }
                        });
                    }
                }
            }
        }, "TcpServer " + port);
        // A daemon thread does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
            }
            serverSocket = null;
        }
    }

    private void fire(Event evt) {
        for (Listener l : listeners) {
            l.socketReceived(evt);
        }
    }
}
