package unnamed;

/**
 * The MAC of TLS 1.0 records: HMAC over sequence number, content type, version, length and data,
 * keyed with a range of the key block. Each calculate uses the next sequence number.
 */
public final class RecordMac
{
    private KeyedDigest mac;
    private long seqNo;

    public RecordMac(Callback digest, byte[] keyBlock, int offset, int len)
    {
        this.mac = new KeyedDigest(digest);
        this.mac.init(new DataHolder(keyBlock, offset, len));
        this.seqNo = 0;
    }

    public final int getSize()
    {
        return mac.getOutputSize();
    }

    public final byte[] calculate(short type, byte[] data, int offset, int len)
    {
        byte[] header = new byte[13];
        long seq = seqNo++;

        for (int i = 7; i >= 0; i--)
        {
            header[i] = (byte)seq;
            seq >>>= 8;
        }
        header[8] = (byte)type;
        // protocol version 3.1, TLS 1.0
        header[9] = 3;
        header[10] = 1;
        header[11] = (byte)(len >> 8);
        header[12] = (byte)len;

        mac.update(header, 0, header.length);
        mac.update(data, offset, len);

        byte[] result = new byte[mac.getOutputSize()];
        mac.finish(result, 0);
        return result;
    }
}
