/*
 * Runs a socket connection on its own thread. connect opens the socket and starts the thread,
 * using the wifi interface unless SettingsScreen.gprs is set; send only queues packets. Each pass
 * of run writes at most one queued packet, reads one whole packet if input is available and hands
 * it to listener.onReceive, then sleeps 100 ms. close sets stopped and closes the streams, which
 * ends the loop.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class Transport implements Runnable {

    public SocketConnection connection;

    public DataInputStream input;

    public DataOutputStream output;

    public Thread thread;

    /**
     * Static, so the byte counts add up across all Transport instances.
     */
    public static int bytesOut = 0;

    public static int bytesIn = 0;

    public ChatSession listener;

    /**
     * Guarded by its own lock, which send takes to add a packet and run takes to write and remove
     * the head.
     */
    private Vector outQueue = new Vector();

    private boolean stopped = false;

    private boolean finished;

    public Transport() {
        // A Thread can be started only once, so each Transport supports a single successful
        // connect; a second connect throws inside the try and reports notifyConnectFailed.
        this.thread = new Thread(this);
    }

    public final void run() {
        this.finished = false;
        ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream();
        byte[] readBuffer = new byte[40960];
        while (!this.stopped) {
            packetBuffer.reset();
            try {
                synchronized (outQueue) {
                    if (outQueue.size() > 0 && output != null) {
                        byte[] data = (byte[]) outQueue.elementAt(0);
                        output.write(data);
                        output.flush();
                        // A packet leaves the queue only after it is flushed; if writing throws,
                        // it stays queued and the loop ends.
                        outQueue.removeElementAt(0);
                        bytesOut += data.length;
                        System.out.println("Income: " + bytesIn + ",  Goout:  " + bytesOut + ",  Total: " + (bytesOut + bytesIn));
                    }
                }
                if (input != null && input.available() > 0) {
                    // 20-byte header, payload length in bytes 8..9
                    input.readFully(readBuffer, 0, 20);
                    // The reads block until the whole packet arrives, so no queued packet is sent
                    // meanwhile. When bytes 8 and 9 are 0x01 and 0x2C, the payload is 300 bytes
                    // and onReceive gets 320.
                    int len1 = ((readBuffer[8] & 0xFF) << 8) | (readBuffer[9] & 0xFF);
                    // The buffer grows when a payload does not fit; the 16-bit length allows up to
                    // 65555 bytes in all, against 40960 at the start.
                    if (20 + len1 > readBuffer.length) {
                        byte[] larger = new byte[20 + len1];
                        System.arraycopy(readBuffer, 0, larger, 0, 20);
                        readBuffer = larger;
                    }
                    input.readFully(readBuffer, 20, len1);
                    packetBuffer.write(readBuffer);
                    if (this.listener != null) {
                        // The same buffer is reused for the next packet, so the listener must copy
                        // anything it keeps after onReceive returns.
                        listener.onReceive(readBuffer, 20 + len1);
                    }
                    bytesIn += (len1 + 20);
                } else {
                    Thread.yield();
                }
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
            } catch (Exception e5) {
                // Any failure in the loop reports a network error and ends the thread for good.
                listener.notifyNetworkError();
                e5.printStackTrace();
                break;
            }
        }
        this.finished = true;
    }

    public final boolean connect(String host, int port) {
        try {
            String url = "socket://" + host + ":" + port;
            // The wifi interface suffix is added only when SettingsScreen.gprs is false.
            if (!SettingsScreen.gprs) {
                url += ";interface=wifi";
            }
            this.connection = (SocketConnection) Connector.open(url);
            this.connection.setSocketOption(SocketConnection.KEEPALIVE, 1);
            if (this.connection != null) {
                this.output = this.connection.openDataOutputStream();
                this.input = this.connection.openDataInputStream();
                this.thread.start();
                return true;
            }
            listener.notifyNetworkError();
            return false;
        } catch (Exception e) {
            listener.notifyConnectFailed();
            return false;
        }
    }

    public final void close() throws IOException {
        this.stopped = true;
        if (this.output != null) {
            this.output.close();
        }
        this.output = null;
        if (this.input != null) {
            this.input.close();
        }
        this.input = null;
        if (this.connection != null) {
            this.connection.close();
        }
        this.connection = null;
        this.stopped = true;
    }

    private boolean isConnected() {
        if (this.connection != null) {
            return true;
        }
        return false;
    }

    public final synchronized void send(byte[] data) {
        if (!isConnected()) {
            listener.notifyNetworkError();
            return;
        }
        synchronized (outQueue) {
            outQueue.addElement(data);
        }
    }
}
