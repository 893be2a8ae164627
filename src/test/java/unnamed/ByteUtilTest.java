package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

/**
 * ByteUtil's Base64 as the mail code uses it: a raw ERET response (line-broken, ending in a "."
 * line) through decodeRange, padding both ways, and a chunk cut inside a 4-character group.
 */
public class ByteUtilTest {

    @Test
    public void decodeRangeReadsLineBrokenResponse() throws Exception {
        byte[] mail = "Content-Type: text/plain\r\n\r\nA body long enough for two lines.".getBytes("US-ASCII");
        String enc = new String(ByteUtil.encode(mail), "US-ASCII");
        byte[] raw = (enc.substring(0, 40) + "\r\n" + enc.substring(40) + "\r\n.\r\n").getBytes("US-ASCII");
        assertArrayEquals(mail, ByteUtil.decodeRange(raw, 0, raw.length));
    }

    @Test
    public void padding() {
        assertEquals("TQ==", new String(ByteUtil.encode("M".getBytes())));
        assertEquals("TWE=", new String(ByteUtil.encode("Ma".getBytes())));
        assertArrayEquals("M".getBytes(), ByteUtil.decodeText("TQ=="));
        assertArrayEquals("Ma".getBytes(), ByteUtil.decodeText("TWE="));
    }

    @Test
    public void decodeChunkKeepsIncompleteGroup() {
        Hashtable t = ByteUtil.decodeChunk("TWFuTW");
        assertArrayEquals("Man".getBytes(), (byte[]) t.get("data"));
        assertEquals("TW", t.get("str"));
    }
}
