package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DataSink as MailProtocolClient.connect uses it: a line each way over TLS with a JDK TLS server
 * whose self-signed certificate is trusted, and a failed handshake against a plain-text server, an
 * untrusted certificate and a certificate that does not name the host.
 */
public class DataSinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Serves one connection: reads a line and answers "+OK " and that line. */
    private static ServerSocket startServer(ServerSocket server, final boolean answerInPlainText) {
        final ServerSocket ss = server;
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket s = ss.accept();
                    if (answerInPlainText) {
                        s.getOutputStream().write("+OK POP3 ready\r\n".getBytes("US-ASCII"));
                    } else {
                        StringBuffer line = new StringBuffer();
                        int c;
                        while ((c = s.getInputStream().read()) != '\n' && c != -1) {
                            line.append((char) c);
                        }
                        s.getOutputStream().write(("+OK " + line + "\n").getBytes("US-ASCII"));
                    }
                    s.getOutputStream().flush();
                    Thread.sleep(500);
                    s.close();
                } catch (Exception e) {
                    // the client's assertions report what went wrong
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return ss;
    }

    /** A TLS server context with a new key and a self-signed certificate for CN=localhost, also
     * written to trustStore unless that is null. */
    private static SSLContext selfSignedServerContext(File trustStore) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair kp = g.generateKeyPair();
        AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        X500Name name = new X500Name("CN=localhost");
        gen.setSerialNumber(new ASN1Integer(BigInteger.ONE));
        gen.setIssuer(name);
        gen.setSubject(name);
        gen.setStartDate(new Time(new Date(System.currentTimeMillis() - 3600000L)));
        gen.setEndDate(new Time(new Date(System.currentTimeMillis() + 3600000L)));
        gen.setSignature(alg);
        gen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
        TBSCertificate tbs = gen.generateTBSCertificate();
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(kp.getPrivate());
        sig.update(tbs.getEncoded());
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(sig.sign()));
        java.security.cert.Certificate cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(v).getEncoded()));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        char[] pw = "test".toCharArray();
        ks.setKeyEntry("server", kp.getPrivate(), pw, new java.security.cert.Certificate[] { cert });
        if (trustStore != null) {
            KeyStore trust = KeyStore.getInstance("JKS");
            trust.load(null, null);
            trust.setCertificateEntry("server", cert);
            FileOutputStream out = new FileOutputStream(trustStore);
            trust.store(out, pw);
            out.close();
            System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    @Test
    public void lineRoundTripOverTls() throws Exception {
        SSLContext ctx = selfSignedServerContext(new File(tmp.getRoot(), "trust.jks"));
        ServerSocket ss = startServer(ctx.getServerSocketFactory().createServerSocket(0), false);
        Socket sock = new Socket("localhost", ss.getLocalPort());
        DataSink ds = new DataSink(sock.getInputStream(), sock.getOutputStream());
        ds.apply(new ConnectOptions("ssl://localhost:" + ss.getLocalPort()));
        OutputStream out = ds.getOutputStream();
        out.write("USER someone\r\n".getBytes("US-ASCII"));
        out.flush();
        InputStream in = ds.getInputStream();
        StringBuffer reply = new StringBuffer();
        int c;
        while ((c = in.read()) != '\n' && c != -1) {
            reply.append((char) c);
        }
        assertEquals("+OK USER someone\r", reply.toString());
        try {
            ds.sendAlert((short) 2, (short) 40);
            fail("a fatal alert must end the connection with an IOException");
        } catch (IOException expected) {
            // handshake_failure sent, connection closed
        }
        sock.close();
        ss.close();
    }

    /** The handshake with this started server, reached by host, ends in an IOException. */
    private static void handshakeFails(ServerSocket ss, String host) throws Exception {
        Socket sock = new Socket(host, ss.getLocalPort());
        DataSink ds = new DataSink(sock.getInputStream(), sock.getOutputStream());
        try {
            ds.apply(new ConnectOptions("ssl://" + host + ":" + ss.getLocalPort()));
            fail("the handshake must fail");
        } catch (IOException expected) {
            // MailProtocolClient.connect turns this into its open/greeting failure code
        }
        sock.close();
        ss.close();
    }

    @Test
    public void handshakeFailsWithAPlainTextServerOrACertificateNotTrustedForTheHost() throws Exception {
        handshakeFails(startServer(new ServerSocket(0), true), "localhost");
        SSLContext trusted = selfSignedServerContext(new File(tmp.getRoot(), "trust.jks"));
        // a certificate that the runtime does not trust
        handshakeFails(startServer(selfSignedServerContext(null).getServerSocketFactory().createServerSocket(0), false), "localhost");
        // a trusted certificate for localhost, reached by address
        handshakeFails(startServer(trusted.getServerSocketFactory().createServerSocket(0), false), "127.0.0.1");
    }
}
