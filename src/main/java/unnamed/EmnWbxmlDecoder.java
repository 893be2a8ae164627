/*
 * Converts a binary WBXML e-mail notification into XML text written to an output stream, while
 * collecting mailbox text and timestamps in fields. decodeDocument reads the header bytes in a
 * fixed order and maps each one to text through writeToken. It then walks the attribute bytes,
 * using findStringIndex for prefix and suffix codes, readString for inline strings and
 * readTimestamp for opaque time data. The constructor runs it over a byte stream and closes both
 * streams, and getMailboxes returns the collected text.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmnWbxmlDecoder {

	private InputStream input; // 输入流对象
	private char[] text;
	private int headerToken;
	private int rootToken; // 根标记(root token)

	private String mailboxes = "";
	private String timestamps = "";

	private String tokenTable[] = { // 标记(tokens)

		"<emn ", // 133

		"<emn/>", // 5

		"<?xml version=\"1.0\"?>", // 3

		"<!DOCTYPE emn SYSTEM \"emn-001.dtd\">", // 13

		">", // 1

		"</emn>" // 1

	};

	private int tokenCodes[] = { // 标记代码

			0x85, // <emn

			0x05, // <emn/>

			0x03, // <?xml version="1.0"?>

			0x0D, // <!DOCTYPE emn SYSTEM "emn-001.dtd">

			0x01, // >

			0x01 // </emn>

	};

	private String stringTable[] = { // 数据字符串

			"timestamp", // 5: timestamp

			"mailbox", // 6: mailbox

			"mailat:", // 7: mailat:

			"pop://", // 8: pop://

			"imap://", // 9: imap://

			"http://www.", // 11: http://www.

			"http://", // 10: http://

			"https://www.", // 13: https://www.

			"https://", // 12: https://

			".com", // 133: .com

			".edu", // 134: .edu

			".net", // 135: .net

			".org", // 136: .org

	};

	/**
	 * Parallel to stringTable by index; decodeDocument reads index 1 as the bare mailbox
	 * attribute, 2 to 8 as prefixes and 9 to 12 as suffixes.
	 */
	private int stringCodes[] = { // 数据字符串代码

			0x05, // timestamp

			0x06, // mailbox

			0x07, // mailat:

			0x08, // pop://

			0x09, // imap://

			0x0B, // http://www.

			0x0A, // http://

			0x0D, // https://www.

			0x0C, // https://

			0x85, // .com

			0x86, // .edu

			0x87, // .net

			0x88 // .org

	};

	public final String getMailboxes() {
		return this.mailboxes;
	}

	public EmnWbxmlDecoder() { }

	public EmnWbxmlDecoder(ByteArrayInputStream emnWbxmlMessage) {

		String wbxmlStr = "";

		ByteArrayOutputStream output = new ByteArrayOutputStream();

		try {

			// Any exception, including a wrong document type, is dropped here, and mailboxes keeps
			// whatever was appended before it.
			decodeDocument(emnWbxmlMessage, output);
			wbxmlStr = new String(output.toByteArray(), "utf-8");

		} catch (Exception ex) {}

		finally {
			try {

				output.close();

			} catch (Exception e) {}
			try {

				emnWbxmlMessage.close();

			} catch (Exception e) {}

		}
	}

	// 解码WBXML文档完整格式
	private void decodeDocument(InputStream emnWbxmlMessage, OutputStream wbxml) throws IOException {

		// Must be set before the first readByte, because readByte and readString read this field.
		this.input = emnWbxmlMessage;

		this.headerToken = readByte();
		writeToken(this.headerToken, wbxml, false);

		this.rootToken = readByte();
		writeToken(this.rootToken, wbxml, false);

		readByte(); // 跳过WBXML字符集类型(skip charset)

		int stlen = readByte(); // 字符串表长度(string table length)
		this.text = new char[stlen];
		for (int i = 0; i < stlen; i++) {
			text[i] = (char) readByte();
		}

		int documentType = readByte();
		writeToken(documentType, wbxml, false);

		if (documentType == 0x85) { // 带属性的 <emn>(element with attributes)

			String answer = "";
			String b = "";
			int m = -1;
			String mbx = "";
			String tstamp = "";
			int ch;

			// 首个属性标记(first attribute token)
			m = findStringIndex(emnWbxmlMessage.read());
			// This byte is read directly, so end of stream gives -1 instead of throwing; that,
			// index 0 or a suffix code leaves mbx empty.
			if (m == 1) {
				mbx = "mailbox=\"";
			} else if (m > 1 && m <= 8) {
				mbx = "mailbox=\"" + stringTable[m];
			}

			while ((ch = emnWbxmlMessage.read()) != -1) {

				switch (ch) { // 是否有时间信息(timestamp)

				case 0xC3: // Opaque-类型

					b = readTimestamp(ch, emnWbxmlMessage);
					this.timestamps += b;
					tstamp += b;

					break;

				case 0x05: // timestamp

					tstamp = "timestamp=\"";
					break;
				case 0x0A: // timestamp empty string

					tstamp = "timestamp=\"\"";
					break;
				case 0x03: // raw text string

					b = readString();
					this.mailboxes += b;
					mbx += b;

					break;

				}

				m = findStringIndex(ch);
				// Only the suffix codes 0x85 to 0x88 pass, so other bytes, including ones the
				// switch handled, add nothing here.
				if (m > 8 && m < stringCodes.length ) {

					this.mailboxes += stringTable[m];
					mbx += stringTable[m];

				}
			}

			// With no timestamp, the output keeps a trailing space after the mailbox attribute.
			answer += mbx.equals("") ? "" : mbx + "\" ";
			answer += tstamp.equals("") ? "" : tstamp + "\"";

			wbxml.write(answer.getBytes());
			// With the flag true the search stops at the first 0x01 and writes '>'; without it the
			// last match wins and writes '</emn>'.
			this.writeToken(0x01, wbxml, true);
			this.writeToken(0x01, wbxml, false);

		} else {
			if (documentType == 0x05) { // 空元素 <emn/>(empty element)

				this.writeToken(documentType, wbxml, false);

			} else {
				throw new IOException("Wrong EMN wbxml Format!");
			}
		}
	}

	//读取下一字节(read byte by byte)
	private int readByte() throws IOException {
		int i = input.read();

		if (i == -1) {
		    throw new IOException("Unexpected EOF");
		}
		return i;
	}


	//输出数据标记，解码标记(find string corresponding to WBXML token code)
	private void writeToken(int t, OutputStream wbxml, boolean en) throws IOException {

		// Stays -1 when no code matches, so the array access below throws and decoding ends.
		int i = -1;

		for (int j = 0; j < tokenCodes.length; j++) {
			if (t == tokenCodes[j]) {

				i = j;

				if (en) {
					break;
				}
			}
		}

		wbxml.write(tokenTable[i].getBytes());
	}

	// 数据字符串位置(locate string position within str table)
	private int findStringIndex(int s) { // s表示数据字符串的(十六进制)字节代码

		int stringIndex = -1;

		for (int i = 0; i < stringCodes.length; i++)
			if (s == stringCodes[i]) {

				stringIndex = i;
				break;

			}

		return stringIndex;
	}

	// 读取字符串(read zero-terminated string)
	private String readString() throws IOException {
		// Each byte becomes one char, with no charset decoding.
		StringBuffer s = new StringBuffer();
		int ch;
		for (;;) {
			ch = input.read();
			if (ch == -1) {
			    throw new IOException("Unexpected EOF");
			} else if (ch == 0) {
			    break;
			} else {
			    s.append((char) ch);
			}
		}
		return s.toString();
	}

	// 读取 16进制时间信息 (decode Opaque timestamp)
	private static String readTimestamp(int d, InputStream emnWbxmlMessage) throws IOException {
		StringBuffer s = new StringBuffer();
		// Reads a length byte and then that many bytes, keeping only the first seven; missing
		// slots stay 0 and print as "00". Each byte prints as its two hexadecimal digits, so 0x37
		// becomes "37", and the separators after positions 1 to 6 give the form
		// YYYY-MM-DDThh:mm:ssZ.
		if (d == 0xC3) {
			int dataLength = emnWbxmlMessage.read();
			int[] data = new int[7];
			for (int t = 0; t < dataLength; t++) {
				int value = emnWbxmlMessage.read();
				if (t < data.length) {
					data[t] = value;
				}
			}
			for (int t = 0; t < data.length; t++) {
				char f = (char) ((byte) ((data[t] & 0xF0) >> 4) + '0');
				char l = (char) ((byte) (data[t] & 0x0F) + '0');

				s.append(f);
				s.append(l);

				switch (t) {

				case 1:
				case 2:

					s.append('-');
					break;

				case 3:

					s.append('T');
					break;

				case 4:
				case 5:

					s.append(':');
					break;

				case 6:

					s.append('Z');
					break;

				}
			}
		}

		return s.toString();
	}

}
