/*
 * Stand-in for the phone's SMS radio (JSR-120), replacing MicroEmulator's empty class of the same
 * name (microemu-jsr-120 returns null from open). MicroEmulator's Connector opens "sms://..." by
 * loading org.microemu.cldc.sms.Connection and calling open(name); this class is found first as it
 * comes before the jar on the class path. Only what SmsPushManager calls is done for real:
 *
 * - "sms://:PORT" (server): receives binary messages handed in over loopback TCP by
 *   smsradio.SendPush and calls the MessageListener on a new thread; receive() returns them.
 *   Listening socket: 127.0.0.1, -Dsmsradio.port=N (default 16100), opened with the first server
 *   connection. Frame: u16 SMS port, u8 sender length, sender (ASCII), u32 length, payload; the
 *   radio answers one byte, 1 = delivered, 0 = nothing listens on that SMS port.
 * - "sms://NUMBER" (client): send(TextMessage) prints "[sms radio] sent to NUMBER: TEXT" and
 *   writes "NUMBER<TAB>TEXT" as a line to 127.0.0.1, -Dsmsradio.monitor=N (default 16101) where
 *   smsradio.SmsMonitor shows it (skipped when nothing listens there).
 */
package org.microemu.cldc.sms;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    /** Open server connections by SMS port. */
    private static final Hashtable listening = new Hashtable();
    private static ServerSocket radio;

    private String address;
    private int port = -1;
    private boolean closed;
    private MessageListener listener;
    private final Vector inbox = new Vector();

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        String rest = name.substring(name.indexOf("://") + 3);
        if (rest.startsWith(":")) {
            port = Integer.parseInt(rest.substring(1));
            synchronized (listening) {
                if (listening.containsKey(new Integer(port))) {
                    throw new IOException("SMS port already open: " + port);
                }
                startRadio();
                listening.put(new Integer(port), this);
            }
        }
        return this;
    }

    private static void startRadio() throws IOException {
        if (radio != null) {
            return;
        }
        int tcpPort = Integer.parseInt(System.getProperty("smsradio.port", "16100"));
        radio = new ServerSocket(tcpPort, 10, InetAddress.getByName("127.0.0.1"));
        System.out.println("[sms radio] takes pushes on 127.0.0.1:" + radio.getLocalPort());
        Thread t = new Thread("sms radio") {
            public void run() {
                while (true) {
                    try {
                        Socket s = radio.accept();
                        try {
                            hand(s);
                        } finally {
                            s.close();
                        }
                    } catch (IOException e) {
                        System.out.println("[sms radio] " + e);
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Reads frames from one loopback client until it closes and hands each to its SMS port. */
    private static void hand(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        while (true) {
            int smsPort;
            try {
                smsPort = in.readUnsignedShort();
            } catch (java.io.EOFException eof) {
                return;
            }
            byte[] sender = new byte[in.readUnsignedByte()];
            in.readFully(sender);
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            Connection target = (Connection) listening.get(new Integer(smsPort));
            if (target != null) {
                Binary msg = new Binary();
                msg.setAddress("sms://" + new String(sender, "US-ASCII"));
                msg.setPayloadData(payload);
                target.deliver(msg);
            }
            out.write(target != null ? 1 : 0);
            out.flush();
        }
    }

    private void deliver(Message msg) {
        synchronized (this) {
            inbox.addElement(msg);
            notifyAll();
        }
        notifyListener();
    }

    private void notifyListener() {
        final MessageListener l = listener;
        if (l != null) {
            new Thread("sms radio notify") {
                public void run() {
                    l.notifyIncomingMessage(Connection.this);
                }
            }.start();
        }
    }

    public void setMessageListener(MessageListener l) throws IOException {
        listener = l;
        for (int i = 0; i < inbox.size(); i++) {
            notifyListener();
        }
    }

    public synchronized Message receive() throws IOException {
        while (inbox.isEmpty()) {
            if (closed) {
                throw new InterruptedIOException("connection closed");
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException(e.toString());
            }
        }
        Message msg = (Message) inbox.elementAt(0);
        inbox.removeElementAt(0);
        return msg;
    }

    public Message newMessage(String type) {
        return newMessage(type, port < 0 ? address : null);
    }

    public Message newMessage(String type, String to) {
        Msg msg = TEXT_MESSAGE.equals(type) ? (Msg) new Text() : new Binary();
        msg.setAddress(to);
        return msg;
    }

    public int numberOfSegments(Message msg) {
        return 1;
    }

    /** Sends a text: prints it and passes it to the SMS monitor if one listens. */
    public void send(Message msg) throws IOException {
        String to = msg.getAddress();
        if (to != null && to.indexOf("://") >= 0) {
            to = to.substring(to.indexOf("://") + 3);
        }
        String text = ((TextMessage) msg).getPayloadText();
        System.out.println("[sms radio] sent to " + to + ": " + text);
        int monitor = Integer.parseInt(System.getProperty("smsradio.monitor", "16101"));
        try {
            Socket s = new Socket("127.0.0.1", monitor);
            try {
                s.getOutputStream().write((to + "\t" + text + "\n").getBytes("UTF-8"));
            } finally {
                s.close();
            }
        } catch (IOException noMonitor) {
            // nobody watches: the printed line is all
        }
    }

    public void close() throws IOException {
        synchronized (listening) {
            if (port >= 0 && listening.get(new Integer(port)) == this) {
                listening.remove(new Integer(port));
            }
        }
        synchronized (this) {
            closed = true;
            notifyAll();
        }
    }

    private abstract static class Msg implements Message {
        private String address;
        private final Date timestamp = new Date();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }
    }

    private static final class Binary extends Msg implements BinaryMessage {
        private byte[] data;

        public byte[] getPayloadData() {
            return data;
        }

        public void setPayloadData(byte[] data) {
            this.data = data;
        }
    }

    private static final class Text extends Msg implements TextMessage {
        private String text;

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
