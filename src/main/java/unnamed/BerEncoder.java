package unnamed;

import java.io.OutputStream;

/**
 * A writer that, like Asn1ObjectWriter, lets the BER-capable types use the indefinite-length form.
 */
public class BerEncoder extends DerOutputStream
{
    public BerEncoder(OutputStream os)
    {
        super(os);
    }
}
