/*
 * A NullValue subclass whose encoding uses a zero-length content array.
 */
package unnamed;

import java.io.IOException;

public class ByteArrayValue
  extends NullValue
{
  private byte[] data = new byte[0];
  
  static
  {
    new ByteArrayValue();
  }
  
  // Writes tag 5 with empty content
  void encode(DerOutputStream out)
    throws IOException
  {
    out.writeTlv(5, this.data);
  }
}
