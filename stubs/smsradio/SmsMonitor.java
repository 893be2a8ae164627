/*
 * Stand-in tool for the SMS centre (test and demo use only): shows the text messages the program
 * sends through the SMS radio stand-in (org.microemu.cldc.sms.Connection), one line each,
 * "to NUMBER: TEXT". Listens on 127.0.0.1, -Dsmsradio.monitor=N (default 16101).
 *
 *   java -cp target/classes smsradio.SmsMonitor
 */
package smsradio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class SmsMonitor {
    private SmsMonitor() {
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("smsradio.monitor", "16101"));
        ServerSocket server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        System.out.println("SMS monitor on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            Socket s = server.accept();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    int tab = line.indexOf('\t');
                    System.out.println("to " + line.substring(0, tab) + ": " + line.substring(tab + 1));
                }
            } finally {
                s.close();
            }
        }
    }
}
