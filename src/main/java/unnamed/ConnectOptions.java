package unnamed;

import java.security.SecureRandom;

import org.bouncycastle.tls.DefaultTlsClient;
import org.bouncycastle.tls.ServerOnlyTlsAuthentication;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

/**
 * The TLS client's settings for DataSink: Bouncy Castle's default client on its lightweight
 * crypto. The client holds no trust store and accepts whatever certificate the server shows.
 */
public final class ConnectOptions extends DefaultTlsClient
{
    public ConnectOptions()
    {
        super(new BcTlsCrypto(new SecureRandom()));
    }

    public TlsAuthentication getAuthentication()
    {
        return new ServerOnlyTlsAuthentication()
        {
            public void notifyServerCertificate(TlsServerCertificate serverCertificate)
            {
            }
        };
    }
}
