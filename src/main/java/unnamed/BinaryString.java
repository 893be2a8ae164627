/*
 * Turns raw bytes into a string with one char per byte and writes it back as DER tag 22, one byte
 * per char. Equality and hashing use only the text.
 */
package unnamed;

import java.io.IOException;

public final class BinaryString
  extends Asn1Primitive
  implements Asn1Encodable
{
  private String text;
  
  public BinaryString(byte[] paramArrayOfByte)
  {
    char[] arrayOfChar = new char[paramArrayOfByte.length];
    for (int i = 0; i != arrayOfChar.length; i++) {
      // Masking with 0xFF maps byte -1 to char 255 rather than a negative value, so every char
      // stays in 0..255.
      arrayOfChar[i] = ((char)(paramArrayOfByte[i] & 0xFF));
    }
    this.text = new String(arrayOfChar);
  }
  
  public final String getText()
  {
    return this.text;
  }
  
  public final String toString()
  {
    return this.text;
  }
  
  final void encode(DerOutputStream paramDerOutputStream)
    throws IOException
  {
    char[] arrayOfChar = this.text.toCharArray();
    byte[] arrayOfByte = new byte[arrayOfChar.length];
    for (int i = 0; i != arrayOfChar.length; i++) {
      // The cast keeps the low 8 bits, which gives back the bytes the constructor read.
      arrayOfByte[i] = ((byte)arrayOfChar[i]);
    }
    paramDerOutputStream.writeTlv(22, arrayOfByte);
  }
  
  public final int hashCode()
  {
    return getText().hashCode();
  }
  
  final boolean asn1Equals(Asn1Object paramAsn1Object)
  {
    if (!(paramAsn1Object instanceof BinaryString)) {
      return false;
    }
    BinaryString localBinaryString = (BinaryString)paramAsn1Object;
    return getText().equals(localBinaryString.getText());
  }
}
