package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.tls.AlertLevel;
import org.bouncycastle.tls.TlsClientProtocol;
import org.bouncycastle.tls.TlsFatalAlert;

/**
 * A TLS client connection over a socket's two streams (Bouncy Castle's TLS client protocol).
 * apply runs the handshake; then getInputStream and getOutputStream carry the application data.
 * A failed handshake throws an IOException.
 */
public final class DataSink extends TlsClientProtocol
{
    public DataSink(InputStream in, OutputStream out)
    {
        super(in, out);
    }

    public void apply(ConnectOptions options) throws IOException
    {
        connect(options);
    }

    /**
     * Sends the alert. A fatal one (level 2) also closes the connection and throws.
     */
    public void sendAlert(short level, short description) throws IOException
    {
        if (level == AlertLevel.fatal)
        {
            raiseAlertFatal(description, "alert raised by the record layer", null);
            handleFailure();
            throw new TlsFatalAlert(description);
        }
        raiseAlertWarning(description, "alert raised by the record layer");
    }

    public void error(short level, short description) throws IOException
    {
        sendAlert(level, description);
    }

    public void postError(short level, short description) throws IOException
    {
        sendAlert(level, description);
    }
}
