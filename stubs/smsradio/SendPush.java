/*
 * Stand-in tool for the SMS centre (test and demo use only): builds a WAP push as the program's
 * WapPushHandler reads it and hands it to the SMS radio stand-in (org.microemu.cldc.sms.Connection)
 * of the running program over loopback TCP.
 *
 *   java -cp target/classes smsradio.SendPush [options] emn ADDRESS
 *   java -cp target/classes smsradio.SendPush [options] settings ADDRESS[#PASSWORD]
 *   java -cp target/classes smsradio.SendPush [options] wipe ADDRESS PASSWORD
 * options:
 *   --from NUMBER    sender (default +8613800138000; settings pushes from one sender update one account)
 *   --to PORT        SMS port of the program (default 16000; it listens on 16000 and 16001)
 *   --radio PORT     loopback port of the radio (default -Dsmsradio.port or 16100)
 *   --pop HOST:PORT  settings and wipe: POP server (default 127.0.0.1:1110)
 *   --smtp HOST:PORT settings and wipe: SMTP server (default 127.0.0.1:1025)
 *   --ssl            settings: ssl:// instead of socket://
 *   --service NAME   settings: network service name (e.g. cmnet)
 *   --legacy         wipe: the older "application/cmcc.bomb" push, signed without the ports
 *   --bad            wipe: spoil the signature (the program must refuse it)
 * The wipe signature is the MD5 digest WapPushHandler checks: ADDRESS, PASSWORD (the account's
 * password as the program keeps it), then the decimal POP and SMTP ports (not in --legacy), then a
 * random 20-character nonce sent beside it.
 */
package smsradio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public final class SendPush {
    private String from = "+8613800138000";
    private int to = 16000;
    private int radio = Integer.parseInt(System.getProperty("smsradio.port", "16100"));
    private String pop = "127.0.0.1:1110";
    private String smtp = "127.0.0.1:1025";
    private boolean ssl;
    private String service;
    private boolean legacy;
    private boolean bad;

    public static void main(String[] args) throws Exception {
        SendPush p = new SendPush();
        int i = 0;
        for (; i < args.length && args[i].startsWith("--"); i++) {
            String o = args[i];
            if (o.equals("--ssl")) {
                p.ssl = true;
            } else if (o.equals("--legacy")) {
                p.legacy = true;
            } else if (o.equals("--bad")) {
                p.bad = true;
            } else if (i + 1 < args.length) {
                String v = args[++i];
                if (o.equals("--from")) {
                    p.from = v;
                } else if (o.equals("--to")) {
                    p.to = Integer.parseInt(v);
                } else if (o.equals("--radio")) {
                    p.radio = Integer.parseInt(v);
                } else if (o.equals("--pop")) {
                    p.pop = v;
                } else if (o.equals("--smtp")) {
                    p.smtp = v;
                } else if (o.equals("--service")) {
                    p.service = v;
                } else {
                    usage();
                }
            } else {
                usage();
            }
        }
        if (i + 1 >= args.length) {
            usage();
        }
        byte[] pdu;
        if (args[i].equals("emn")) {
            pdu = p.emn(args[i + 1]);
        } else if (args[i].equals("settings")) {
            pdu = p.settings(args[i + 1]);
        } else if (args[i].equals("wipe") && i + 2 < args.length) {
            pdu = p.wipe(args[i + 1], args[i + 2]);
        } else {
            usage();
            return;
        }
        boolean delivered = p.send(pdu);
        System.out.println(delivered ? "delivered to SMS port " + p.to : "nothing listens on SMS port " + p.to);
        System.exit(delivered ? 0 : 1);
    }

    private static void usage() {
        System.err.println("usage: SendPush [--from N] [--to PORT] [--radio PORT] [--pop H:P] [--smtp H:P] [--ssl]"
                + " [--service NAME] [--legacy] [--bad] (emn ADDRESS | settings ADDRESS[#PASSWORD] | wipe ADDRESS PASSWORD)");
        System.exit(2);
    }

    /** A WSP push PDU: TID, type 0x06, header length, content type as text, body. */
    public static byte[] pushPdu(String contentType, byte[] body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(1);
        b.write(6);
        byte[] ct = (contentType + "\0").getBytes("US-ASCII");
        b.write(ct.length);
        b.write(ct);
        b.write(body);
        return b.toByteArray();
    }

    /** New-mail notice: EMN WBXML 1.3, &lt;emn mailbox="mailat:ADDRESS"&gt;. */
    public byte[] emn(String address) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[] {0x03, 0x0D, 0x6A, 0x00, (byte) 0x85, 0x07, 0x03});
        b.write(address.getBytes("UTF-8"));
        b.write(new byte[] {0x00, 0x01});
        return pushPdu("application/vnd.wap.emn+wbxml", b.toByteArray());
    }

    /** Account settings: servers, connection kind, ADDRESS[#PASSWORD] and the service name. */
    public byte[] settings(String addressAndPassword) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(0);
        d.writeByte(5);
        d.writeByte(ssl ? 0 : 1);
        d.writeByte(0);
        d.writeInt(0);
        d.writeShort(0);
        hostPort(d, smtp);
        hostPort(d, pop);
        cstr(d, addressAndPassword);
        if (service != null) {
            cstr(d, "");
            cstr(d, service);
        }
        return pushPdu("application/vnd.cmcc.setting+wbxml", b.toByteArray());
    }

    /** Remote wipe, signed with the account's password (and its ports unless legacy). */
    public byte[] wipe(String address, String password) throws IOException {
        String nonce = nonce();
        StringBuffer signed = new StringBuffer(address).append(password);
        if (!legacy) {
            signed.append(port(pop)).append(port(smtp));
        }
        signed.append(nonce);
        byte[] sig;
        try {
            sig = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.toString());
        }
        if (bad) {
            for (int k = 0; k < sig.length; k++) {
                sig[k] ^= 0x55;
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(0);
        d.writeByte(6);
        d.writeShort(0);
        d.writeInt(0);
        d.write(sig);
        d.write(nonce.getBytes("US-ASCII"));
        cstr(d, address);
        return pushPdu(legacy ? "application/cmcc.bomb" : "application/vnd.cmcc.bombing+wbxml", b.toByteArray());
    }

    /** Hands the PDU to the radio; true when a connection listens on the SMS port. */
    public boolean send(byte[] pdu) throws IOException {
        Socket s = new Socket("127.0.0.1", radio);
        try {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] sender = from.getBytes("US-ASCII");
            out.writeShort(to);
            out.writeByte(sender.length);
            out.write(sender);
            out.writeInt(pdu.length);
            out.write(pdu);
            out.flush();
            return new DataInputStream(s.getInputStream()).readUnsignedByte() == 1;
        } finally {
            s.close();
        }
    }

    /** For tests: sender, SMS port, radio port and the servers ("host:port") of settings and wipe. */
    public SendPush(String from, int to, int radio, String pop, String smtp) {
        this.from = from;
        this.to = to;
        this.radio = radio;
        this.pop = pop;
        this.smtp = smtp;
    }

    private SendPush() {
    }

    private static String nonce() {
        Random r = new Random();
        StringBuffer sb = new StringBuffer();
        for (int k = 0; k < 20; k++) {
            sb.append((char) ('A' + r.nextInt(26)));
        }
        return sb.toString();
    }

    private static void hostPort(DataOutputStream d, String hostPort) throws IOException {
        int colon = hostPort.lastIndexOf(':');
        d.write(InetAddress.getByName(hostPort.substring(0, colon)).getAddress());
        d.writeShort(port(hostPort));
    }

    private static int port(String hostPort) {
        return Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1));
    }

    private static void cstr(DataOutputStream d, String s) throws IOException {
        d.write(s.getBytes("UTF-8"));
        d.write(0);
    }
}
