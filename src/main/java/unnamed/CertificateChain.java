/*
 * Reads a certificate list as a total length followed by entries, each a length and DER bytes that
 * AsnParser turns into one Certificate. Entries are read until the remaining total reaches zero.
 * getCertificates returns a copy of the array.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class CertificateChain
{
  protected Certificate[] certificates;
  
  protected static CertificateChain readCertificates(InputStream inStream)
    throws IOException
  {
    int len = StreamUtil.readMedium(inStream);
    Vector certs = new Vector();
    while (len > 0)
    {
      int certLen = StreamUtil.readMedium(inStream);
      // Rejects a negative length or an entry that would run past the remaining total. For
      // example, a remaining total of 100 allows certLen up to 97.
      if ((certLen < 0) || (certLen + 3 > len)) {
        throw new IllegalArgumentException("certificate length exceeds the remaining chain length");
      }
      // each entry carries a 3-byte length prefix
      len -= certLen + 3;
      
      byte[] cert = new byte[certLen];
      StreamUtil.readFully(cert, inStream);
      
      System.out.println("cert:" + new String(cert));
      
      ByteArrayInputStream bin = new ByteArrayInputStream(cert);
      AsnParser der = new AsnParser(bin);
      
      Asn1Object obj = der.readObject();
      Certificate certObj;
      // A parsed Certificate is kept as is and a plain sequence is wrapped. Anything else aborts
      // the whole chain.
      if (((Object)obj instanceof Certificate))
      {
        certObj = (Certificate)(Object)obj;
      }
      else
      {
        if ((obj instanceof ObjectSequence)) {
          certObj = new Certificate((ObjectSequence)obj);
        } else {
          throw new IllegalArgumentException("unknown object in factory");
        }
      }
      certs.addElement(certObj);
      // Each entry must hold exactly one object, so leftover bytes fail the chain.
      if (bin.available() > 0) {
        throw new IllegalArgumentException("Sorry, there is garbage data left after the certificate");
      }
    }
    Certificate[] temp = new Certificate[certs.size()];
    for (int i = 0; i < certs.size(); i++) {
      temp[i] = ((Certificate)certs.elementAt(i));
    }
    return new CertificateChain(temp);
  }
  
  private CertificateChain(Certificate[] certificates)
  {
    this.certificates = certificates;
  }
  
  public final Certificate[] getCertificates()
  {
    // Callers get a fresh array and cannot replace the chain's entries, but the Certificate
    // objects are shared.
    Certificate[] copy = new Certificate[this.certificates.length];
    System.arraycopy(this.certificates, 0, copy, 0, this.certificates.length);
    return copy;
  }
}
