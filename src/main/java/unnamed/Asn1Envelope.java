package unnamed;

/**
 * An object identifier with an optional second element, encoded as a DER sequence.
 */
public final class Asn1Envelope extends Asn1Encodable2 {
    private ObjectIdentifier first;
    private Asn1Convertible second;
    private boolean hasSecond = false;

    public static Asn1Envelope getInstance(Object obj) {
        // Null and existing instances are returned unchanged; any unsupported type throws.
        if (obj != null && !(obj instanceof Asn1Envelope)) {
            if (obj instanceof ObjectIdentifier) {
                return new Asn1Envelope((ObjectIdentifier)obj);
            } else if (obj instanceof String) {
                return new Asn1Envelope((String)obj);
            } else if (obj instanceof ObjectSequence) {
                return new Asn1Envelope((ObjectSequence)obj);
            } else {
                throw new IllegalArgumentException("unknown object in factory");
            }
        } else {
            return (Asn1Envelope)obj;
        }
    }

    private Asn1Envelope(ObjectIdentifier identifier) {
        this.first = identifier;
    }

    private Asn1Envelope(String identifier) {
        this.first = new ObjectIdentifier(identifier);
    }

    private Asn1Envelope(ObjectSequence sequence) {
        // The sequence must hold one or two elements, and the first must convert to an identifier.
        if (sequence.size() >= 1 && sequence.size() <= 2) {
            this.first = ObjectIdentifier.getInstance(sequence.getObjectAt(0));
            if (sequence.size() == 2) {
                this.hasSecond = true;
                this.second = sequence.getObjectAt(1);
            } else {
                this.second = null;
            }

        } else {
            throw new IllegalArgumentException((new StringBuffer("Bad sequence size: ")).append(sequence.size()).toString());
        }
    }

    public final Asn1Object buildAsn1Object() {
        ItemList items;
        (items = new ItemList()).addItem(this.first);
        // hasSecond, not a null check, decides whether the second element is written.
        if (this.hasSecond) {
            items.addItem(this.second);
        }

        return new DerSequence(items);
    }
}
