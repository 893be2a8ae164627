/*
 * Stand-in for the maker's mail server (test and demo use only). The real server cannot be had;
 * this one speaks what MailProtocolClient sends and parses: POP3 with the extension commands
 * (ERET, disc, SET, PROF, XGET/XSET FILTER), SMTP with AUTH LOGIN and EFWD, the same two on TLS
 * ports with a self-signed key made at start, and an HTTP CONNECT gateway for "cmwap" accounts.
 * The key's certificate names the host and localhost; it is written at start to a trust store
 * (-Dmailserver.truststore=FILE, default target/mailserver-truststore.jks) that the client is
 * pointed at with -Djavax.net.ssl.trustStore=FILE.
 * Mailboxes live in memory; users and seed mail come from stubs/mailserver/.
 *
 * Start:  mvn -q compile exec:java -Dexec.mainClass=mailserver.MailServer
 * Ports (args --pop=N or -Dmailserver.pop=N; 0 = any free port, -1 = off):
 *   pop 1110, smtp 1025, pops 1995, smtps 1465, gateway 8080; host 127.0.0.1; tag PUSH (= AppResources.pushServerTag).
 */
package mailserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.util.IPAddress;

/** The server: users, mailboxes, listeners. start(...)/stop() for tests, main for the README. */
public final class MailServer {
    /** A mail in a mailbox. delivered is set by "disc"; the mail stays readable by ERET/EFWD. */
    static final class Entry {
        final String uid;
        final Mail mail;
        volatile boolean delivered;

        Entry(String uid, Mail mail) {
            this.uid = uid;
            this.mail = mail;
        }
    }

    /** A user's mailbox and per-user server settings. */
    static final class Box {
        final String user;
        final String password;
        final List<Entry> mails = new ArrayList<Entry>();
        List<String> filters = new ArrayList<String>();
        boolean pushEnabled = true;

        Box(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    static final int POP = 0, SMTP = 1, GATEWAY = 2;

    private final Map<String, Box> boxes = new LinkedHashMap<String, Box>();
    private final String uidPrefix = Long.toString(System.currentTimeMillis() / 1000, 36);
    private int uidCounter = 0;
    private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private final int[] ports = {-1, -1, -1, -1, -1};
    private String host = System.getProperty("mailserver.host", "127.0.0.1");
    private String tag = System.getProperty("mailserver.tag", "PUSH");
    private boolean verbose = false;
    private SSLContext tls;

    /** Loads users and seed mail from the default folder (stubs/mailserver or -Dmailserver.dir). */
    public MailServer() throws IOException {
        this(defaultDir());
    }

    /** Loads dir/users.properties (address=password) and dir/seed/<address>/*.eml. */
    public MailServer(File dir) throws IOException {
        Properties p = new Properties();
        InputStream in = new FileInputStream(new File(dir, "users.properties"));
        try {
            p.load(in);
        }
        finally {
            in.close();
        }
        List<String> names = new ArrayList<String>(p.stringPropertyNames());
        Collections.sort(names);
        for (String u : names) {
            addUser(u, p.getProperty(u).trim());
        }
        for (Box b : boxes.values()) {
            File[] seeds = new File(new File(dir, "seed"), b.user).listFiles();
            if (seeds == null) { continue; }
            Arrays.sort(seeds);
            for (File f : seeds) {
                if (!f.getName().endsWith(".eml")) { continue; }
                List<String> lines = new ArrayList<String>();
                for (String l : new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\r?\n", -1)) {
                    lines.add(l);
                }
                b.mails.add(new Entry(newUid(), Mail.parse(lines)));
            }
        }
    }

    private static File defaultDir() {
        String d = System.getProperty("mailserver.dir");
        if (d != null) { return new File(d); }
        File f = new File("stubs/mailserver");
        if (new File(f, "users.properties").exists()) { return f; }
        try {
            File classes = new File(MailServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new File(classes, "../../stubs/mailserver");
        }
        catch (Exception e) {
            return f;
        }
    }

    public synchronized void addUser(String address, String password) {
        String a = address.trim().toLowerCase(Locale.ROOT);
        boxes.put(a, new Box(a, password));
    }

    public void setVerbose(boolean v) { verbose = v; }

    public String getTag() { return tag; }

    public void setTag(String t) { tag = t; }

    public int getPopPort() { return ports[0]; }

    public int getSmtpPort() { return ports[1]; }

    public int getPopsPort() { return ports[2]; }

    public int getSmtpsPort() { return ports[3]; }

    public int getGatewayPort() { return ports[4]; }

    /** Listens on loopback (or -Dmailserver.host). Port 0 takes a free port, -1 leaves it off. */
    public synchronized MailServer start(int pop, int smtp, int pops, int smtps, int gateway) throws IOException {
        int[] want = {pop, smtp, pops, smtps, gateway};
        int[] kind = {POP, SMTP, POP, SMTP, GATEWAY};
        try {
            for (int i = 0; i < 5; i++) {
                if (want[i] < 0) { continue; }
                ServerSocket ss;
                if (i == 2 || i == 3) {
                    if (tls == null) { tls = selfSignedContext(host); }
                    ss = tls.getServerSocketFactory().createServerSocket(want[i], 50, InetAddress.getByName(host));
                }
                else {
                    ss = new ServerSocket(want[i], 50, InetAddress.getByName(host));
                }
                ports[i] = ss.getLocalPort();
                listeners.add(ss);
                acceptLoop(ss, kind[i]);
            }
        }
        catch (IOException e) {
            stop();
            throw e;
        }
        return this;
    }

    /** Closes the listeners and every open connection. */
    public synchronized void stop() {
        for (ServerSocket ss : listeners) {
            try {
                ss.close();
            }
            catch (IOException e) {
            }
        }
        listeners.clear();
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                }
                catch (IOException e) {
                }
            }
            open.clear();
        }
    }

    private void acceptLoop(final ServerSocket ss, final int kind) {
        Thread t = new Thread("mailserver-accept-" + ss.getLocalPort()) {
            public void run() {
                while (!ss.isClosed()) {
                    final Socket s;
                    try {
                        s = ss.accept();
                    }
                    catch (IOException e) {
                        return;
                    }
                    open.add(s);
                    Thread c = new Thread("mailserver-conn-" + s.getPort()) {
                        public void run() {
                            try {
                                serve(kind, s.getInputStream(), s.getOutputStream());
                            }
                            catch (Exception e) {
                                log("connection ended: " + e);
                            }
                            finally {
                                open.remove(s);
                                try {
                                    s.close();
                                }
                                catch (IOException e) {
                                }
                            }
                        }
                    };
                    c.setDaemon(true);
                    c.start();
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void serve(int kind, InputStream in, OutputStream out) throws IOException {
        if (kind == POP) { new PopSession(this, in, out).run(); }
        else if (kind == SMTP) { new SmtpSession(this, in, out).run(); }
        else { gateway(in, out); }
    }

    /**
     * "CONNECT host:port  HTTP/1.0" then an empty line. A port of this server's POP or SMTP side
     * (plain or TLS: the client speaks plain through the gateway) is served on this connection.
     */
    private void gateway(InputStream in, OutputStream out) throws IOException {
        String req = readLine(in);
        String l = req;
        while (l != null && l.length() > 0) { l = readLine(in); }
        log("G: " + req);
        int port = -1;
        String[] w = req == null ? new String[0] : req.trim().split("\\s+");
        if (w.length >= 2 && w[0].equalsIgnoreCase("CONNECT") && w[1].lastIndexOf(':') > 0) {
            try {
                port = Integer.parseInt(w[1].substring(w[1].lastIndexOf(':') + 1));
            }
            catch (NumberFormatException e) {
            }
        }
        int kind = port < 0 ? -1 : port == ports[0] || port == ports[2] ? POP : port == ports[1] || port == ports[3] ? SMTP : -1;
        if (kind < 0) {
            out.write("HTTP/1.0 502 Bad Gateway\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return;
        }
        out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        serve(kind, in, out);
    }

    // ------------------------------------------------------------------ mailboxes

    synchronized Box box(String user) {
        return user == null ? null : boxes.get(user.trim().toLowerCase(Locale.ROOT));
    }

    synchronized String newUid() {
        return uidPrefix + "n" + (++uidCounter);
    }

    /** The mail with this uid, searched in the given mailbox first, then in all. */
    synchronized Entry find(Box first, String uid) {
        if (first != null) {
            for (Entry e : first.mails) {
                if (e.uid.equals(uid)) { return e; }
            }
        }
        for (Box b : boxes.values()) {
            for (Entry e : b.mails) {
                if (e.uid.equals(uid)) { return e; }
            }
        }
        return null;
    }

    /** The mails not yet taken by "disc", in arrival order. */
    synchronized List<Entry> undelivered(Box b) {
        List<Entry> l = new ArrayList<Entry>();
        for (Entry e : b.mails) {
            if (!e.delivered) { l.add(e); }
        }
        return l;
    }

    /** Puts a copy of m into the mailbox of every recipient that is a user here. */
    synchronized void deliver(Mail m, List<String> rcpts) {
        for (String r : rcpts) {
            Box b = box(r);
            if (b != null) {
                Entry e = new Entry(newUid(), m.copy());
                b.mails.add(e);
                log("delivered " + e.uid + " to " + b.user + " (" + m.parts.size() + " attachment(s))");
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    void log(String s) {
        if (verbose) { System.out.println("[mailserver] " + s); }
    }

    /** One line without its CR LF (a bare LF also ends it), decoded as UTF-8; null at EOF. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') { break; }
            b.write(c);
        }
        if (c == -1 && b.size() == 0) { return null; }
        byte[] a = b.toByteArray();
        int n = a.length > 0 && a[a.length - 1] == '\r' ? a.length - 1 : a.length;
        return new String(a, 0, n, StandardCharsets.UTF_8);
    }

    static void writeLines(OutputStream out, List<String> lines) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) {
            sb.append(l).append("\r\n");
        }
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The trust store that holds the certificate of the last TLS key made. */
    public static File trustStoreFile() {
        return new File(System.getProperty("mailserver.truststore", "target/mailserver-truststore.jks")).getAbsoluteFile();
    }

    /**
     * A TLS context with an RSA key and a self-signed certificate for CN=localhost that also names
     * host, made now; the certificate is written to trustStoreFile().
     */
    public static SSLContext selfSignedContext(String host) throws IOException {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            KeyPair kp = kpg.generateKeyPair();
            long now = System.currentTimeMillis();
            X500Name name = new X500Name("CN=localhost");
            AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
            V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
            g.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now)));
            g.setIssuer(name);
            g.setSubject(name);
            g.setStartDate(new Time(new Date(now - 86400000L)));
            g.setEndDate(new Time(new Date(now + 3650L * 86400000L)));
            g.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
            g.setSignature(alg);
            ExtensionsGenerator ext = new ExtensionsGenerator();
            ext.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.dNSName, "localhost"),
                new GeneralName(IPAddress.isValid(host) ? GeneralName.iPAddress : GeneralName.dNSName, host)}));
            g.setExtensions(ext.generate());
            TBSCertificate tbs = g.generateTBSCertificate();
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(kp.getPrivate());
            sig.update(tbs.getEncoded(ASN1Encoding.DER));
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(tbs);
            v.add(alg);
            v.add(new DERBitString(sig.sign()));
            byte[] der = new DERSequence(v).getEncoded(ASN1Encoding.DER);
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
            char[] pw = "stand-in".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            ks.setKeyEntry("server", kp.getPrivate(), pw, new Certificate[] {cert});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            KeyStore trust = KeyStore.getInstance("JKS");
            trust.load(null, null);
            trust.setCertificateEntry("mailserver", cert);
            File file = trustStoreFile();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                trust.store(out, "changeit".toCharArray());
            }
            return ctx;
        }
        catch (IOException e) {
            throw e;
        }
        catch (Exception e) {
            throw new IOException("TLS key: " + e, e);
        }
    }

    private static int port(String[] args, String name, int def) {
        for (String a : args) {
            if (a.startsWith("--" + name + "=")) { return Integer.parseInt(a.substring(name.length() + 3)); }
        }
        return Integer.parseInt(System.getProperty("mailserver." + name, Integer.toString(def)));
    }

    /** Starts on the default ports (or those given) and runs until killed. */
    public static void main(String[] args) throws Exception {
        MailServer s = new MailServer();
        s.setVerbose(!"false".equals(System.getProperty("mailserver.verbose")));
        s.start(port(args, "pop", 1110), port(args, "smtp", 1025), port(args, "pops", 1995), port(args, "smtps", 1465),
                port(args, "gateway", 8080));
        System.out.println("Mail server stand-in on " + s.host + ": POP " + s.getPopPort() + ", SMTP " + s.getSmtpPort()
                + ", POP over TLS " + s.getPopsPort() + ", SMTP over TLS " + s.getSmtpsPort() + ", CONNECT gateway "
                + s.getGatewayPort() + "; server tag " + s.tag + "; users " + s.boxes.keySet() + "; TLS certificate in "
                + trustStoreFile());
        synchronized (MailServer.class) {
            MailServer.class.wait();
        }
    }
}
