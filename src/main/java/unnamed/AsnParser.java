package unnamed;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads DER (and BER indefinite-length) encodings into this package's ASN.1 types.
 */
public final class AsnParser
{
    /**
     * What readObject gives for the end-of-contents octets (tag 0, length 0).
     */
    private static final Asn1Object END_OF_CONTENTS = new UnusableAsn1Object();

    private InputStream in;

    public AsnParser(InputStream in)
    {
        this.in = in;
    }

    public AsnParser(byte[] data)
    {
        this(new ByteArrayInputStream(data));
    }

    /**
     * Returns the next object, or null at the end of the input.
     */
    public Asn1Object readObject() throws IOException
    {
        int tag = in.read();
        if (tag == -1)
        {
            return null;
        }

        int tagNo = tag & 0x1f;
        if (tagNo == 0x1f)
        {
            // high tag number form: base-128 digits, high bit set on all but the last
            int b;
            tagNo = 0;
            do
            {
                b = readByte();
                tagNo = (tagNo << 7) | (b & 0x7f);
            }
            while ((b & 0x80) != 0);
        }

        int length = readLength();
        if (length < 0)
        {
            if ((tag & 0x20) == 0)
            {
                throw new IOException("indefinite length primitive encoding encountered");
            }
            return buildIndefinite(tag, tagNo, readUntilEndOfContents());
        }

        byte[] contents = new byte[length];
        int off = 0;
        while (off < length)
        {
            int n = in.read(contents, off, length - off);
            if (n < 0)
            {
                throw new EOFException("DER object shorter than its length");
            }
            off += n;
        }

        if (tag == 0 && length == 0)
        {
            return END_OF_CONTENTS;
        }
        return build(tag, tagNo, contents);
    }

    private int readByte() throws IOException
    {
        int b = in.read();
        if (b < 0)
        {
            throw new EOFException("EOF found inside tag value.");
        }
        return b;
    }

    /**
     * Returns -1 for the indefinite form (0x80).
     */
    private int readLength() throws IOException
    {
        int length = readByte();
        if (length == 0x80)
        {
            return -1;
        }
        if (length > 127)
        {
            int size = length & 0x7f;
            if (size > 4)
            {
                throw new IOException("DER length more than 4 bytes");
            }
            length = 0;
            for (int i = 0; i < size; i++)
            {
                length = (length << 8) | readByte();
            }
            if (length < 0)
            {
                throw new IOException("corrupted stream - negative length found");
            }
        }
        return length;
    }

    private Vector readUntilEndOfContents() throws IOException
    {
        Vector items = new Vector();
        Asn1Object obj;

        while ((obj = readObject()) != END_OF_CONTENTS)
        {
            if (obj == null)
            {
                throw new EOFException("end of input inside an indefinite-length object");
            }
            items.addElement(obj);
        }
        return items;
    }

    private static Vector readAll(byte[] contents) throws IOException
    {
        AsnParser parser = new AsnParser(contents);
        Vector items = new Vector();
        Asn1Object obj;

        while ((obj = parser.readObject()) != null)
        {
            items.addElement(obj);
        }
        return items;
    }

    private static ItemList toList(Vector items)
    {
        ItemList list = new ItemList();

        for (int i = 0; i != items.size(); i++)
        {
            list.addItem((Asn1Convertible)items.elementAt(i));
        }
        return list;
    }

    private static Asn1Object buildIndefinite(int tag, int tagNo, Vector items) throws IOException
    {
        if ((tag & 0x80) != 0)
        {
            if (items.size() == 1)
            {
                return new BerTaggedObject(tagNo, (Asn1Convertible)items.elementAt(0));
            }
            return new BerTaggedObject(false, tagNo, new IndefiniteSequenceEncoder(toList(items)));
        }
        switch (tag)
        {
            case 0x30:
                return new IndefiniteSequenceEncoder(toList(items));
            case 0x31:
                return new AsnSet(toList(items), false);
            case 0x24:
                return new ConstructedOctetString(items);
            default:
                throw new IOException("unknown BER object encountered: " + tag);
        }
    }

    private static Asn1Object build(int tag, int tagNo, byte[] contents) throws IOException
    {
        if ((tag & 0xc0) == 0x40)
        {
            return new DerApplicationSpecific(tag, contents);
        }
        if ((tag & 0x80) != 0)
        {
            // context-specific: a primitive one is implicitly tagged and keeps its contents
            // octets; a constructed one holding one object is taken as explicitly tagged.
            if ((tag & 0x20) == 0)
            {
                return new TaggedObject(false, tagNo, new Asn1OctetString(contents));
            }
            Vector items = readAll(contents);
            if (items.size() == 1)
            {
                return new TaggedObject(tagNo, (Asn1Convertible)items.elementAt(0));
            }
            return new TaggedObject(false, tagNo, new DerSequence(toList(items)));
        }
        switch (tag)
        {
            case 0x01:
                return new BooleanFlag(contents);
            case 0x02:
                return new Version(contents);
            case 0x03:
                return AlgorithmParser.fromContents(contents);
            case 0x04:
                return new Asn1OctetString(contents);
            case 0x05:
                return new ByteArrayValue();
            case 0x06:
                return new ObjectIdentifier(contents);
            case 0x0c:
                return new Asn1Utf8String(contents);
            case 0x13:
                return new PrintableString(contents);
            case 0x14:
                return new OctetString(contents);
            case 0x16:
                return new BinaryString(contents);
            case 0x17:
                return new DerUtcTime(contents);
            case 0x18:
                return new DerGeneralizedTime(contents);
            case 0x1a:
                return new Asn1VisibleString(contents);
            case 0x1b:
                return new EncodedString(contents);
            case 0x1c:
                return new BitStringValue(contents);
            case 0x1e:
                return new DerUtf8String(contents);
            case 0x24:
                return new ConstructedOctetString(readAll(contents));
            case 0x30:
                return new DerSequence(toList(readAll(contents)));
            case 0x31:
                return new AsnSet(toList(readAll(contents)), false);
            default:
                throw new IOException("unknown tag " + tag + " encountered");
        }
    }
}
