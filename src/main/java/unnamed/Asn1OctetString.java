package unnamed;

import java.io.IOException;

public class Asn1OctetString extends OctetStringBase {
    public Asn1OctetString(byte[] data) {
        super(data);
    }

    void encode(DerOutputStream out) throws IOException {
        // Tag 4 is the universal ASN.1 OCTET STRING tag.
        out.writeTlv(4, super.data);
    }
}
