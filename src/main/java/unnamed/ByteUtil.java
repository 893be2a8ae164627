package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * Base64 (RFC 2045) for mail bodies, attachments, MIME words and AUTH LOGIN. Encoding gives one
 * line with padding and no line breaks. Decoding skips every byte outside the alphabet, such as
 * CR, LF and a final "." line, and '=' ends the current 4-character group.
 */
public final class ByteUtil
{
  private static final byte[] ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

  private ByteUtil()
  {
  }

  public static byte[] encode(byte[] data)
  {
    byte[] out = new byte[(data.length + 2) / 3 * 4];
    int o = 0;
    for (int i = 0; i < data.length; i += 3) {
      int n = data.length - i;
      int b = (data[i] & 0xff) << 16;
      if (n > 1) { b |= (data[i + 1] & 0xff) << 8; }
      if (n > 2) { b |= data[i + 2] & 0xff; }
      out[o++] = ALPHABET[(b >> 18) & 0x3f];
      out[o++] = ALPHABET[(b >> 12) & 0x3f];
      out[o++] = n > 1 ? ALPHABET[(b >> 6) & 0x3f] : (byte)'=';
      out[o++] = n > 2 ? ALPHABET[b & 0x3f] : (byte)'=';
    }
    return out;
  }

  public static byte[] encodeBase64(byte[] data)
  {
    return encode(data);
  }

  public static byte[] decodeBase64(String text)
  {
    return decodeText(text);
  }

  public static byte[] decodeText(String text)
  {
    byte[] b = text.getBytes();
    return decodeRange(b, 0, b.length);
  }

  /**
   * Decodes length bytes from offset. A group cut short by '=' or by the end gives the whole
   * bytes it holds: two characters give one byte and three give two.
   */
  public static byte[] decodeRange(byte[] data, int offset, int length)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream(length * 3 / 4 + 3);
    int bits = 0;
    int count = 0;
    for (int i = offset; i < offset + length; i++) {
      int v = valueOf(data[i]);
      if (v < 0) {
        if (data[i] == '=') {
          flush(out, bits, count);
          bits = 0;
          count = 0;
        }
        continue;
      }
      bits = (bits << 6) | v;
      if (++count == 4) {
        out.write(bits >> 16);
        out.write(bits >> 8);
        out.write(bits);
        bits = 0;
        count = 0;
      }
    }
    flush(out, bits, count);
    return out.toByteArray();
  }

  /**
   * Decodes the text up to the end of its last complete 4-character group. The bytes are under
   * "data" and the text after that group, to be decoded with the next chunk, under "str".
   */
  public static Hashtable decodeChunk(String text)
  {
    int count = 0;
    int end = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (valueOf(c) >= 0 || c == '=') {
        if (++count % 4 == 0) {
          end = i + 1;
        }
      }
    }
    Hashtable result = new Hashtable();
    result.put("data", decodeText(text.substring(0, end)));
    result.put("str", text.substring(end));
    return result;
  }

  private static void flush(ByteArrayOutputStream out, int bits, int count)
  {
    if (count == 2) {
      out.write(bits >> 4);
    } else if (count == 3) {
      out.write(bits >> 10);
      out.write(bits >> 2);
    }
  }

  private static int valueOf(int c)
  {
    if (c >= 'A' && c <= 'Z') { return c - 'A'; }
    if (c >= 'a' && c <= 'z') { return c - 'a' + 26; }
    if (c >= '0' && c <= '9') { return c - '0' + 52; }
    if (c == '+') { return 62; }
    if (c == '/') { return 63; }
    return -1;
  }
}
