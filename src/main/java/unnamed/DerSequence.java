package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * A sequence that is encoded in DER form.
 */
public class DerSequence extends ObjectSequence {
	/**
     * Creates a sequence with no elements in it, ready to receive
     * objects with addObject().
     */
    public DerSequence() {
    }
    
    /**
     * Creates a sequence holding every item of a list.
     *
     * @param v the items to add
     */
    public DerSequence(ItemList v) {
    	for (int i = 0; i != v.getCount(); i++)
    		addObject(v.getItem(i));
    }

    /**
     * Elements go to a scratch buffer first, because the length octets in front of the contents
     * need the total encoded size.
     */
    void encode(DerOutputStream output) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DerOutputStream dOut = new DerOutputStream(bOut);
        Enumeration elems = elements();
        while (elems.hasMoreElements()) {
            // Each element follows writeObject's rules, so a null element is written as NULL.
            dOut.writeObject(elems.nextElement());
        }
        dOut.close();
        // 48 is the constructed SEQUENCE tag
        output.writeTlv(48, bOut.toByteArray());
    }
}
