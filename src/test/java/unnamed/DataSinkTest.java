package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import mailserver.MailServer;

import org.junit.Test;

/**
 * DataSink as MailProtocolClient.connect uses it: a line each way over TLS with a JDK TLS server
 * whose self-signed certificate is trusted, and a failed handshake against a plain-text server, an
 * untrusted certificate and a certificate that does not name the host.
 */
public class DataSinkTest {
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

    /**
     * A TLS server context with the mail server stand-in's key and certificate for localhost, made
     * now; its certificate replaces the one the client trusts.
     */
    private static SSLContext trustedContext() throws Exception {
        SSLContext ctx = MailServer.selfSignedContext("localhost");
        System.setProperty("javax.net.ssl.trustStore", MailServer.trustStoreFile().getPath());
        return ctx;
    }

    @Test
    public void lineRoundTripOverTls() throws Exception {
        ServerSocket ss = startServer(trustedContext().getServerSocketFactory().createServerSocket(0), false);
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
        SSLContext untrusted = trustedContext();
        SSLContext trusted = trustedContext();
        // a certificate that the runtime no longer trusts
        handshakeFails(startServer(untrusted.getServerSocketFactory().createServerSocket(0), false), "localhost");
        // a trusted certificate for localhost, reached by address
        handshakeFails(startServer(trusted.getServerSocketFactory().createServerSocket(0), false), "127.0.0.1");
    }
}
