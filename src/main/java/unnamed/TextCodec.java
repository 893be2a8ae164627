/*
 * Converts between char arrays or strings and UTF-8 or UTF-16 little-endian byte arrays, and
 * shortens text to a display width. The methods share no state; each is a standalone static call.
 * Four of them catch failures inside their loop, return what was built so far and call System.gc
 * in a finally block. The two UTF-8 string decoders use one algorithm and differ only in which
 * chars they drop. decodeUtf8ToBytes uses similar lead-byte decoding but writes each char as two
 * little-endian bytes instead of appending it to a string.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Font;

public final class TextCodec
{
	private TextCodec() {}

	public static byte[] encodeUtf8(char[] chars)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4];

		try
		{
			for (int i = 0; i < chars.length; i++)
			{
				int outputLength = 0;
				// The branch is chosen by the char value. For example, 'é' (0xE9) is under 0x800,
				// so it becomes 0xC0 | 3 = 0xC3 and then 0x80 | 0x29 = 0xA9. Each char is encoded
				// on its own, so a surrogate pair yields two three-byte sequences.
				if (chars[i] < 0x0080)
				{
					buffer[outputLength++] = (byte) chars[i];
				}
				else if (chars[i] < 0x0800)
				{
					buffer[outputLength++] = (byte) ((chars[i] >> 6) | 0xC0);
					buffer[outputLength++] = (byte) ((chars[i] & 0x3F) | 0x80);
				}
				else if (chars[i] < 0x10000)
				{
					buffer[outputLength++] = (byte) ((chars[i] >> 12) | 0xE0);
					buffer[outputLength++] = (byte) (((chars[i] >> 6) & 0x3F) | 0x80);
					buffer[outputLength++] = (byte) ((chars[i] & 0x3F) | 0x80);
				}
				else
				{
					buffer[outputLength++] = (byte) ((chars[i] >> 18) | 0xF0);
					buffer[outputLength++] = (byte) (((chars[i] >> 12) & 0x3F) | 0x80);
					buffer[outputLength++] = (byte) (((chars[i] >> 6) & 0x3F) | 0x80);
					buffer[outputLength++] = (byte) ((chars[i] & 0x3F) | 0x80);
				}
				// Only the first outputLength bytes of the reused buffer are written, so bytes
				// left over from a longer earlier char are never output.
				output.write(buffer, 0, outputLength);
			}
		}
		catch (Throwable th)
		{
		}
		finally
		{
			System.gc();
		}

		// A null array fails inside the try and yields an empty array; any other failure keeps the
		// bytes of the chars already written.
		return output.toByteArray();
	}

	/**
	 * The same encoding as encodeUtf8; the send code uses this name.
	 */
	public static byte[] toUtf8(char[] chars)
	{
		return encodeUtf8(chars);
	}

	public static byte[] encodeUtf16Le(char[] chars)
	{
		// Two bytes per char, low byte first, so 'A' becomes 0x41 0x00.
		byte[] output = new byte[chars.length << 1];
		try
		{
			for (int i = 0; i < chars.length; i++)
			{
				output[i << 1] = (byte) chars[i];
				output[(i << 1) + 1] = (byte) (chars[i] >> 8);
			}
			return output;
		}
		catch (Exception e)
		{
		}
		finally
		{
			System.gc();
		}
		return output;
	}

	public static String decodeUtf8Range(byte[] input, int offset, int length)
	{
		if (length <= 0)
			return "";

		// The limit is clipped to the array end. A multi-byte sequence that would run past it ends
		// decoding, and its partial bytes are dropped.
		int limit = offset + length;
		if (input.length < limit) limit = input.length;
		byte[] bytes = new byte[2];
		int pos = offset;
		char unicode;
		byte plain;
		StringBuffer resultString = new StringBuffer();
	L:	while(pos < limit)
		{
			// The lead byte picks the form: top bit 0 means one byte, 110xxxxx two, 1110xxxx
			// three, and any other byte takes the four-byte branch.
			if (((plain = input[pos]) >> 7 & 1) == 0)
			{
				bytes[0] = plain;
				bytes[1] = 0;
				pos++;
			}
			else if((plain >> 5 & 7) == 6)
			{
				if (pos + 1 >= limit) break L;
				// For C3 A9, the low byte is (0xC3 << 6 | 0x29) truncated to 0xE9, and the high
				// byte is 0xC3 >> 2 & 7 = 0, giving U+00E9.
				bytes[0] = (byte)(plain << 6 | input[pos + 1] & 63);
				bytes[1] = (byte)(plain >> 2 & 7);
				pos += 2;
			}
			else if((plain >> 4 & 0xf) == 14)
			{
				if (pos + 2 >= limit) break L;
				bytes[0] = (byte)(input[pos + 1] << 6 | input[pos + 2] & 127);
				bytes[1] = (byte)(plain << 4 | input[pos + 1] >> 2 & 15);
				pos += 3;
			}
			else
			{
				if (pos + 3 >= limit) break L;
				bytes[0] = (byte)(input[pos + 2] << 6 | input[pos + 3] & 63);
				bytes[1] = (byte)(input[pos + 1] << 4 | input[pos + 2] >> 4 & 15);
				pos += 4;
			}

			// The two bytes form one 16-bit char; carriage returns and NUL chars are left out of
			// the result.
			if ((unicode = (char)(bytes[1] << 8 & 65280 | bytes[0] & 255)) != '\r' && unicode != 0)
			{
				resultString.append(unicode);
			}
		}
		return resultString.toString();
	}

	public static byte[] decodeUtf8ToBytes(byte[] input, int unused, int length)
	{
		int offset = 0;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] bytes = new byte[2];
		byte header;
		try
		{
			// Decoding reads from index 0 until offset reaches length and writes each char as two
			// bytes, low byte first, so C3 A9 becomes E9 00.
			while (offset < length + 0)
			{
				if(((header = input[offset]) >> 7 & 0x1) == 0)
				{
					bytes[0] = header;
					bytes[1] = 0;
					offset++;
				}
				else if((header >> 5 & 0x7) == 6)
				{
					bytes[0] = (byte)((header << 6) | (input[offset + 1] & 0x3F));
					bytes[1] = (byte)((header >> 2) & 0x7);
					offset += 2;
				}
				else if((header >> 4 & 0xF) == 14)
				{
					bytes[0] = (byte)((input[offset + 1] << 6) | (input[offset + 2] & 0x3F));
					bytes[1] = (byte)((header << 4) | ((input[offset + 1] >> 2) & 0xF));
					offset += 3;
				}
				else if((header >> 3 & 0x1f) == 30)
				{
					bytes[0] = (byte)((input[offset + 2] << 6) | (input[offset + 3] & 0x3F));
					bytes[1] = (byte)((input[offset + 1] << 4) | ((input[offset + 2] >> 2) & 0xF));
					offset += 4;
				}
				else
				{
					bytes[0] = (byte)((input[offset + 3] << 6) | (input[offset + 4] & 0x3F));
					bytes[1] = (byte)((input[offset + 2] << 4) | ((input[offset + 3] >> 2) & 0xF));
					offset += 5;
				}

				output.write(bytes);
			}
		}
		catch (Exception e) {}
		finally
		{
			System.gc();
		}
		// A sequence running past the array end throws inside the try, leaving only the chars
		// decoded before it.
		return output.toByteArray();
	}

	public static String decodeUtf16Le(byte[] bytes)
	{
		if (bytes == null)
			return "";
		return decodeUtf16LeRange(bytes, 0, bytes.length);
	}

	public static String decodeUtf16LeRange(byte[] bytes, int offset, int length)
	{
		if (length <= 0)
			return "";

		StringBuffer sb = new StringBuffer();
		char ch;
		int index = offset;
		// endIndex excludes the last byte, so a trailing odd byte is skipped. With length 5, pairs
		// start at offset and offset + 2, and the loop stops at offset + 4.
		int endIndex = offset + length - 1;
		try
		{
			while (index < endIndex)
			{
				ch = (char) (bytes[index + 1] << 8 & 0xFF00 | bytes[index] & 0xFF);
				index += 2;
				// Tabs and U+0900 (2304) are dropped from the result.
				if (ch == '\t' || ch == 2304)
					continue;
				sb.append(ch);
			}
		}
		catch (Throwable th)
		{

		}
		finally
		{
			System.gc();
		}

		return sb.toString();
	}

	/**
	 * Estimates the display width: an ASCII byte counts 1 and a multi-byte sequence counts 2. Once
	 * the width reaches maxWidth, only bytes 0..i are decoded and "..." is appended; otherwise the whole
	 * array is decoded. If decoding fails, the result is an empty string.
	 */
	public static String previewBytes(byte[] data, int maxWidth)
	{
		int length = data.length;
		int width = 0;
		int code = 0;
		int i;
		String s = "";
		for (i = 0; i < length; i++)
		{
			if ((data[i] & 0x80) == 0)
			{
				width++;
			}
			else
			{
				// The lead byte's low seven bits set how many continuation bytes to skip. For
				// example, 0xE4 gives 100, which falls in 96..111, so two bytes are skipped and
				// the char counts 2.
				code = (data[i] & 0x7f);
				width+=2;
				if (code >= 64 && code < 96)
					i++;
				else if (code >= 96 && code < 112)
					i+=2;
				else if (code >= 112 && code < 120)
					i+=3;
				else if (code >= 120 && code < 124)
					i+=4;
				else if (code >= 124 && code < 126)
					i+=5;
				else if (code >= 126 && code < 127)
					i+=6;
			}
			// With maxWidth 40 and 40 ASCII bytes, this breaks at i = 39, so 40 bytes are kept before "...".
			if (width >= maxWidth)
				break;
		}
		try
		{
			if (width < maxWidth)
				s = new String(data, "UTF-8");
			else
				s = new StringBuffer(String.valueOf(new String(data, 0, i + 1, "UTF-8"))).append("...").toString();
		}
		catch (Exception e)
		{
		}
		return s;
	}
	
	public static String truncateToWidth(String str, Font font, int width)
	{
		try
		{
			if (font.stringWidth(str) <= width)
				return str;
			// Keeps the longest prefix that still fits with "..." appended. If three chars plus
			// the dots fit but four do not, it returns the first three chars and "...".
			for (int i = 0; i < str.length(); i++)
				if (font.substringWidth(str, 0, i + 1) + font.stringWidth("...") > width)
					return new StringBuffer(String.valueOf(str.substring(0, i))).append("...").toString();
			return str;
		}
		catch (Exception e)
		{
		}
		// A failure, such as a null font, returns the input unchanged.
		return str;
	}
	

	public static String decodeUtf8Filtered(byte[] input, int offset, int length)
	{
		if (length <= 0)
			return "";

		int limit = offset + length;
		if (input.length < limit) limit = input.length;
		byte[] bytes = new byte[2];
		int pos = offset;
		char unicode;
		byte plain;
		StringBuffer resultString = new StringBuffer();
	L:	while(pos < limit)
		{
			if (((plain = input[pos]) >> 7 & 1) == 0)
			{
				bytes[0] = plain;
				bytes[1] = 0;
				pos++;
			}
			else if((plain >> 5 & 7) == 6)
			{
				if (pos + 1 >= limit) break L;
				bytes[0] = (byte)(plain << 6 | input[pos + 1] & 63);
				bytes[1] = (byte)(plain >> 2 & 7);
				pos += 2;
			}
			else if((plain >> 4 & 0xf) == 14)
			{
				if (pos + 2 >= limit) break L;
				bytes[0] = (byte)(input[pos + 1] << 6 | input[pos + 2] & 127);
				bytes[1] = (byte)(plain << 4 | input[pos + 1] >> 2 & 15);
				pos += 3;
			}
			else
			{
				if (pos + 3 >= limit) break L;
				bytes[0] = (byte)(input[pos + 2] << 6 | input[pos + 3] & 63);
				bytes[1] = (byte)(input[pos + 1] << 4 | input[pos + 2] >> 4 & 15);
				pos += 4;
			}

			// Unlike decodeUtf8Range, this drops tabs and U+0900, the same two chars
			// decodeUtf16LeRange skips, and keeps carriage returns and NUL.
			if ((unicode = (char)(bytes[1] << 8 & 65280 | bytes[0] & 255)) != '\t' && unicode != '\u0900')
			{
				resultString.append(unicode);
			}

		}
		return resultString.toString();
	}
}
