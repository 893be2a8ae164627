/*
 * Holds an ASN.1 UTF8String as a Java String. The package-private constructor decodes UTF-8 bytes
 * into UTF-16 chars, and encode turns the chars back into UTF-8 and writes them under tag 0x0c
 * through DerOutputStream.writeTlv. Equality and hashing both use the decoded value, so two
 * objects are equal exactly when their strings are.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ASN1 UTF8String Object.
 **/
public final class Asn1Utf8String extends Asn1Primitive implements Asn1Encodable
{
  
    /**
     * Decoded UTF-16 text, assigned only in the constructor and read by every other member.
     */
    private String value;
   

    Asn1Utf8String(byte[] string)
    {
        int count = 0;

        // The first pass only sizes the char array. Each lead byte counts one char, and a
        // four-byte lead (top bits 1111) counts two because it becomes a surrogate pair. The index
        // skips the continuation bytes.
        for (int i = 0; i < string.length; i++) {
            count++;
            if ((string[i] & 0xf0) == 0xf0) {
                count++;
                i += 3;
            } else if ((string[i] & 0xe0) == 0xe0) {
              
                i += 2;
            } else if ((string[i] & 0xc0) == 0xc0) {
              
                i += 1;
            }
        }

        char[] turnString = new char[count];

        // now for the real thing
        count = 0;
        // The second pass decodes. count is advanced by the loop and once more inside the
        // four-byte branch, which fills the two slots the first pass reserved. A lead byte near
        // the end without its continuation bytes makes the reads past the array throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < string.length; i++, count++)
        {
            if ((string[i] & 0xf0) == 0xf0)
            {
                // Example: F0 9F 98 80 gives codePoint 0x1F600, so U = 0xF600, W1 = 0xD83D and W2
                // = 0xDE00.
                int codePoint = ((string[i] & 0x07) << 18)
                        | ((string[i + 1] & 0x3F) << 12)
                        | ((string[i + 2] & 0x3F) << 6)
                        | (string[i + 3] & 0x3F);
                int U = codePoint - 0x10000;
                char W1 = (char)
                        (0xD800 | (U >> 10));
                char W2 = (char)
                        (0xDC00 | (U & 0x3FF));
                turnString[count++] = W1;
                turnString[count] = W2;
                i += 3;    //3 because of for loop.
            }
            else if ((string[i] & 0xe0) == 0xe0)
            {
                // Three-byte form: E4 B8 AD gives 0x4000 | 0xE00 | 0x2D = 0x4E2D.
                turnString[count] =
                        (char)(((string[i] & 0x0F) << 12)
                                | ((string[i + 1] & 0x3F) << 6)
                                | (string[i + 2] & 0x3F));
                i += 2;
            }
            else if ((string[i] & 0xd0) == 0xd0)
            {
                // Any byte that matches mask 0xd0 also matches 0xc0, so the first pass sized it as
                // a two-byte sequence. Both branches decode the same 5 + 6 bits.
                turnString[count] =
                        (char)(((string[i] & 0x1F) << 6)
                                | (string[i + 1] & 0x3F));
                i += 1;
            }
            else if ((string[i] & 0xc0) == 0xc0)
            {
                turnString[count] =
                        (char)(((string[i] & 0x1F) << 6)
                                | (string[i + 1] & 0x3F));
                i += 1;
            }
            else
            {
                // Bytes 0x00-0x7F map straight to chars. Any other byte that reaches here, such as
                // a lone continuation byte 0x80-0xBF, becomes its unsigned value.
                turnString[count] = (char)(string[i] & 0xFF);
            }
        }


        this.value = new String(
                turnString
        );
    }


    public final String getValue(){
        return value;
    }


    public final String toString()
    {
        return value; 
    } 
    public final int hashCode(){
        return getValue().hashCode();
    }

     
    
    final boolean asn1Equals(Asn1Object o)
    {
        if (!(o instanceof Asn1Utf8String))
        {
            return false;
        }
         
       Asn1Utf8String s = (Asn1Utf8String)o;

        return getValue().equals(s.getValue());
    }

    final void encode(DerOutputStream out)
            throws IOException
    {
        String string = value;
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        char[] chars = string.toCharArray();

        // Each char becomes one to four bytes depending on its range. For example, 0xE9 writes
        // 0xC3 0xA9, and non-surrogate chars from 0x0800 up take three bytes.
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];

            if (ch < 0x0080) {
                bOut.write(ch);
            } else if (ch < 0x0800) {
                bOut.write(0xc0 | (ch >> 6));
                bOut.write(0x80 | (ch & 0x3f));
            }
            // surrogate pair
            else if (ch >= 0xd800 && ch <= 0xdfff) {
                // in error - can only happen, if the Java String class has a
                // bug.
                if (i + 1 >= chars.length) {
                    // Thrown when a surrogate is the last char, so there is no partner to read.
                    throw new IllegalStateException("invalid UTF-16 codepoint");
                }
                char W1 = ch;
                ch = chars[++i];
                char W2 = ch;
                // in error - can only happen, if the Java String class has a
                // bug.
                if (W1 > 0xdbff) {
                    throw new IllegalStateException("invalid UTF-16 codepoint");
                }
                // Reverses the decoding: W1 0xD83D and W2 0xDE00 give ((0x3D << 10) | 0x200) +
                // 0x10000 = 0x1F600, which is written as F0 9F 98 80.
                int codePoint = (((W1 & 0x03ff) << 10) | (W2 & 0x03ff)) + 0x10000;
                bOut.write(0xf0 | (codePoint >> 18));
                bOut.write(0x80 | ((codePoint >> 12) & 0x3f));
                bOut.write(0x80 | ((codePoint >> 6) & 0x3f));
                bOut.write(0x80 | (codePoint & 0x3f));
            } else {
                bOut.write(0xe0 | (ch >> 12));
                bOut.write(0x80 | ((ch >> 6) & 0x3F));
                bOut.write(0x80 | (ch & 0x3F));
            }
        }
        byte[] bytes = bOut.toByteArray();
        // 0x0c is the universal tag number for UTF8String.
        out.writeTlv(0x0c, bytes);
    }
}
