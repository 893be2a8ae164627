package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class Asn1ObjectWriter extends DerOutputStream {
    public Asn1ObjectWriter(OutputStream outputStream) {
        super(outputStream);
    }

    /**
     * Null is written as an ASN.1 NULL, and convertible objects are converted first. Any other
     * type fails with IOException.
     */
    public final void writeObject(Object obj) throws IOException {
        if (obj == null) {
            this.writeNull();
        } else {
            if (obj instanceof Asn1Object) {
                ((Asn1Object)obj).encode(this);
                return;
            }

            if (obj instanceof Asn1Convertible) {
                ((Asn1Convertible)obj).toAsn1Object().encode(this);
                return;
            }

            throw new IOException("object not ASN1Encodable");
        }
    }
}
