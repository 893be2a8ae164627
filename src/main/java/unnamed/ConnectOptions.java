package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.DefaultTlsClient;
import org.bouncycastle.tls.KeyExchangeAlgorithm;
import org.bouncycastle.tls.ServerOnlyTlsAuthentication;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

/**
 * The TLS client's settings for DataSink: Bouncy Castle's default client on its lightweight
 * crypto. The server's certificate chain must lead to a certificate that the Java runtime trusts
 * (its cacerts, or the store that -Djavax.net.ssl.trustStore names) and must name the host that
 * was connected to; otherwise the handshake ends with bad_certificate.
 */
public final class ConnectOptions extends DefaultTlsClient
{
    private String host;

    /**
     * url is the connection's "ssl://host:port", whose host the certificate must name.
     */
    public ConnectOptions(String url)
    {
        super(new BcTlsCrypto(new SecureRandom()));
        host = url.substring(url.indexOf("://") + 3, url.lastIndexOf(':'));
    }

    public TlsAuthentication getAuthentication()
    {
        return new ServerOnlyTlsAuthentication()
        {
            public void notifyServerCertificate(TlsServerCertificate serverCertificate) throws IOException
            {
                checkServer(serverCertificate.getCertificate().getCertificateList());
            }
        };
    }

    private void checkServer(TlsCertificate[] list) throws IOException
    {
        try
        {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate[] chain = new X509Certificate[list.length];
            for (int i = 0; i < list.length; i++)
            {
                chain[i] = (X509Certificate)factory.generateCertificate(new ByteArrayInputStream(list[i].getEncoded()));
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init((KeyStore)null);
            ((X509TrustManager)trust.getTrustManagers()[0]).checkServerTrusted(chain, authType());
            if (!namesHost(chain[0]))
            {
                throw new CertificateException("the certificate does not name " + host);
            }
        }
        catch (Exception e)
        {
            throw new TlsFatalAlert(AlertDescription.bad_certificate, e);
        }
    }

    /** The key exchange as the Java trust manager names it; TLS 1.3 has none of its own. */
    private String authType()
    {
        switch (context.getSecurityParametersHandshake().getKeyExchangeAlgorithm())
        {
        case KeyExchangeAlgorithm.RSA:
            return "RSA";
        case KeyExchangeAlgorithm.DHE_RSA:
            return "DHE_RSA";
        case KeyExchangeAlgorithm.DHE_DSS:
            return "DHE_DSS";
        case KeyExchangeAlgorithm.ECDHE_RSA:
            return "ECDHE_RSA";
        case KeyExchangeAlgorithm.ECDHE_ECDSA:
            return "ECDHE_ECDSA";
        default:
            return "UNKNOWN";
        }
    }

    /**
     * An address (a host ending in a digit, or holding ':') must be one of the certificate's IP
     * names. A host name must match one of its DNS names, or its common name when it has none.
     */
    private boolean namesHost(X509Certificate cert) throws Exception
    {
        boolean address = Character.isDigit(host.charAt(host.length() - 1)) || host.indexOf(':') >= 0;
        boolean dnsNames = false;
        Collection names = cert.getSubjectAlternativeNames();
        if (names != null)
        {
            for (Iterator it = names.iterator(); it.hasNext();)
            {
                List name = (List)it.next();
                int type = ((Integer)name.get(0)).intValue();
                if (type == 7 && address && InetAddress.getByName(host).equals(InetAddress.getByName((String)name.get(1))))
                {
                    return true;
                }
                if (type == 2)
                {
                    dnsNames = true;
                    if (!address && matches((String)name.get(1)))
                    {
                        return true;
                    }
                }
            }
        }
        if (address || dnsNames)
        {
            return false;
        }
        RDN[] cn = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.CN);
        return cn.length > 0 && matches(IETFUtils.valueToString(cn[cn.length - 1].getFirst().getValue()));
    }

    /** A name starting "*." stands for any one label in front of the rest. */
    private boolean matches(String name)
    {
        if (name.startsWith("*."))
        {
            int dot = host.indexOf('.');
            return dot > 0 && host.substring(dot).equalsIgnoreCase(name.substring(1));
        }
        return host.equalsIgnoreCase(name);
    }
}
