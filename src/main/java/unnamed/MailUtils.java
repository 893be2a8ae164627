/*
 * Static helpers for a MIDP mail client, in four groups: dates, recipient addresses, text layout
 * and a few file and label lookups. Date strings in RFC 822 form or "yyyy-MM-dd HH:mm:ss" form go
 * through parseDateToMillis to epoch milliseconds held in a String, and formatDate turns
 * milliseconds back into display text. Address helpers split, bracket, quote, merge and
 * MIME-encode recipient lists, keyed on '<', '>', '"' and the ';' or ',' separators. The class
 * reads shared state from AppResources, MIDApp.settings, MIDApp.currentAccount and
 * PagedCanvas.chunkSize. The only shared state it writes is AppResources.defaultDirPath, in
 * fixStoragePath.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated.
 */
public final class MailUtils {
	private MailUtils() {
	}

	/**
	 * Null maps to the empty string, so callers can test the result with equals("") without a null
	 * check.
	 */
	public static String trimToEmpty(String str) {
		if (str == null)
			return "";
		else
			return str.trim();
	}

	/**
	 * Scans left to right with indexOf, copying the text between matches and then the replacement.
	 * Matches never overlap because the scan resumes after each match, so ("a,,b", ",", ";") gives
	 * "a;;b". The replace argument must be non-empty: an empty pattern matches at the same index
	 * every time and the cursor never advances.
	 */
	public static String replaceAllOccurrences(String str, String replace,
			String with) {
		int start = 0;
		int end = 0;
		StringBuffer newStr = new StringBuffer();
		while ((end = str.indexOf(replace, start)) >= 0) {
			newStr.append(str.substring(start, end));
			newStr.append(with);
			start = end + replace.length();
		}
		// Appends the tail after the last match, or the whole input when nothing matched.
		newStr.append(str.substring(start));
		return newStr.toString();
	}

	/**
	 * Any exception from the sleep, including an interrupt, is swallowed, so callers never need a
	 * try block.
	 */
	public static void sleepQuietly(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}

	/**
	 * The same as sleepQuietly; the page loader uses this name.
	 */
	public static void sleep(int millis) {
		sleepQuietly(millis);
	}

	/**
	 * Adjusts AppResources.defaultDirPath in one of two cases. If the default lies outside
	 * baseDirPath and the device lists at most one root, it switches to pushEmailDirPath. If the
	 * default lies inside baseDirPath but differs from the saved folder, it switches to the saved
	 * folder when a usable root contains that folder. In every other case the path is left alone.
	 */
	public static void fixStoragePath() {
		if (!AppResources.defaultDirPath.startsWith(AppResources.baseDirPath)) {

			FileBrowser fb = new FileBrowser();
			// Roots come from FileBrowser here, but from FileSystemRegistry in the branch below.
			Vector roots = fb.listRoots();
			// 只有一项手机系统的时候
			if (roots.size() <= 1) {
				AppResources.defaultDirPath = AppResources.pushEmailDirPath;
			}
			return;
		}

		/* 侦测到默认设定路径已被更改 */
		if (!AppResources.defaultDirPath
				.equals(MIDApp.settings.getFolder())) {
			// Takes the saved folder only if it starts with the path that AppConfig.buildRootPath
			// builds for a currently listed root that AppConfig.isUsableRoot accepts. When no
			// listed root matches, the default path keeps its old value.
			for (Enumeration roots = FileSystemRegistry.listRoots(); roots
					.hasMoreElements();) {
				String root = (String) roots.nextElement();
				if (AppConfig.isUsableRoot(root)
						&& MIDApp.settings.getFolder().startsWith(
								AppConfig.buildRootPath(root))) {
					AppResources.defaultDirPath = MIDApp.settings.getFolder();
					return;
				}
			}
			return;
		}
	}

	/**
	 * Returns false when either argument is null or empty, or when the prefix is longer than the
	 * string. Otherwise it compares the leading slice with equalsIgnoreCase, so ("Quoted", "q") is
	 * true.
	 */
	public static boolean startsWithIgnoreCase(String str, String subStr) {
		if (str == null || str.equals(""))
			return false;
		if (subStr == null || subStr.equals(""))
			return false;
		if (subStr.length() > str.length())
			return false;
		String strToTest = str.substring(0, subStr.length());
		return equalsIgnoreCase(strToTest, subStr);
	}

	/**
	 * Folds only the ASCII letters A to Z to lower case, and every other character must match
	 * exactly. Both arguments must be non-null because length() is called on them directly.
	 */
	public static boolean equalsIgnoreCase(String str1, String str2) {
		if (str1.length() != str2.length()) {
			return false;
		}

		for (int i = 0; i < str1.length(); i++) {
			char currentStr1Char = str1.charAt(i);
			char currentStr2Char = str2.charAt(i);

			if (currentStr1Char >= 'A' && currentStr1Char <= 'Z')
				currentStr1Char = (char) ('a' + (currentStr1Char - 'A'));

			if (currentStr2Char >= 'A' && currentStr2Char <= 'Z')
				currentStr2Char = (char) ('a' + (currentStr2Char - 'A'));

			if (currentStr1Char != currentStr2Char)
				return false;
		}
		return true;
	}

	/**
	 * Makes two passes: the first counts separators to size the array (matches plus one), and the
	 * second cuts the pieces. The cursor moves one character past each match, which fits the
	 * one-character separators used in this class. For example, split("a b  c", " ") finds three
	 * spaces, so count is 4 and the result is {"a","b","","c"}. Adjacent separators therefore give
	 * empty pieces.
	 */
	public static String[] split(String str, String separator) {
		if (str == null || str.equals(""))
			return new String[] { "" };

		int start = 0;
		int end = 0;
		int count = 1;
		while ((end = str.indexOf(separator, start)) >= 0) {
			start = end + 1;
			count++;
		}

		String[] splitStr = new String[count];
		start = 0;
		end = 0;
		for (int i = 0; i < count; i++) {
			if ((end = str.indexOf(separator, start)) >= 0) {
				splitStr[i] = str.substring(start, end);
				start = end + 1;

			} else {
				// The last piece runs to the end of the string, so a trailing separator gives a
				// final empty element.
				splitStr[i] = str.substring(start, str.length());
			}
		}
		return splitStr;
	}

	/**
	 * Splits only on '\n', so a '\r' before each newline stays at the end of its line.
	 */
	public static String[] splitLines(String text) {
		return split(text, "\n");
	}

	/**
	 * Builds the local time as yyyy-MM-dd HH:mm:ss, zero-padding every field except the year.
	 * parseDateToMillis reads this form in its dash branch and uses it as its fallback for input
	 * it cannot parse.
	 */
	public static String currentTimeString() {
		int tempInt = 0;

		// get current time
		Calendar todayCal = Calendar.getInstance();

		int dYear = todayCal.get(Calendar.YEAR);
		int dMonth = todayCal.get(Calendar.MONTH);
		int dDay = todayCal.get(Calendar.DAY_OF_MONTH);
		int hour = todayCal.get(Calendar.HOUR_OF_DAY);
		int minute = todayCal.get(Calendar.MINUTE);
		int second = todayCal.get(Calendar.SECOND);
		// Calendar.MONTH counts from 0, so one is added for display.
		dMonth++;

		StringBuffer buf = new StringBuffer();
		// get Year string
		tempInt = dYear;
		buf.append(tempInt);

		// get Month string
		buf.append("-");
		tempInt = dMonth;
		if (tempInt < 10)
			buf.append("0");
		buf.append(tempInt);

		// get date string
		buf.append("-");
		tempInt = dDay;
		if (tempInt < 10)
			buf.append("0");
		buf.append(tempInt);

		// get hour string
		buf.append(" ");
		tempInt = hour;
		if (tempInt < 10)
			buf.append("0");
		buf.append(tempInt);

		// get minute string
		buf.append(":");
		tempInt = minute;
		if (tempInt < 10)
			buf.append("0");
		buf.append(tempInt);

		// get second string
		buf.append(":");
		tempInt = second;
		if (tempInt < 10)
			buf.append("0");
		buf.append(tempInt);

		return buf.toString();
	}

	// draws the string at the fixed row y = 5, the y and anchor arguments are not used
	public static void drawOutlinedString(String str, int x, int y, Graphics g,
			int anchor, int drawColor) {
		// Black copies at each one-pixel offset around (x, 5) make the outline. The coloured copy
		// has to be drawn last so that it lands on top of them.
		g.setColor(0x00000000);// black color

		g.drawString(str, x - 1, 4, Graphics.TOP | Graphics.LEFT);
		g.drawString(str, x - 1, 6, Graphics.TOP | Graphics.LEFT);
		g.drawString(str, x + 1, 4, Graphics.TOP | Graphics.LEFT);
		g.drawString(str, x + 1, 6, Graphics.TOP | Graphics.LEFT);
		g.drawString(str, x, 4, Graphics.TOP | Graphics.LEFT);
		g.drawString(str, x, 6, Graphics.TOP | Graphics.LEFT);
		g.drawString(str, x - 1, 5, Graphics.TOP | Graphics.LEFT);
		g.drawString(str, x + 1, 5, Graphics.TOP | Graphics.LEFT);

		g.setColor(drawColor);
		g.drawString(str, x, 5, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Uses the first place attributeName appears anywhere in str, even inside a longer word. After
	 * the name, the first '=' starts the value, and characters are collected until a second quote.
	 * A quote before the value opens it, and the next quote ends it. For example, NAME="a.txt" x
	 * with name NAME gives a.txt. An unquoted NAME=abc collects to the end of the string, and any
	 * spaces between '=' and the opening quote are kept in the value.
	 */
	public static String extractAttribute(String str, String attributeName) {
		int start = 0;
		boolean valueStart = false;
		boolean bStringStart = false;

		String value = "";

		// 1. get attribute value begin index
		if ((start = str.indexOf(attributeName)) < 0)
			return value;

		str = str.substring(
				start + attributeName.length() /* "NAME=""" */, str.length());

		// 2. get attribute value end index
		for (int i = 0; i < str.length(); i++) {
			String curChar = str.substring(i, i + 1);

			if (valueStart == false && curChar.equals("=")) {
				valueStart = true;
			} else if (valueStart != false && bStringStart == false
					&& curChar.equals("\"")) {
				bStringStart = true;
			} else if (valueStart != false && bStringStart != false
					&& curChar.equals("\"")) {
				break;
			} else if (valueStart != false) {
				value += str.substring(i, i + 1);
			}
		}

		return value;
	}

	/**
	 * Skips the name plus exactly one following character, such as a colon, and trims the rest. So
	 * ("Subject: Hi ", "Subject") gives "Hi". The name must be followed by at least one character,
	 * or the substring goes past the end.
	 */
	public static String extractTrimmedValue(String str, String attributeName) {
		int start = 0;
		String value = "";

		// 1. get attribute value begin index
		if ((start = str.indexOf(attributeName)) < 0)
			return value;

		str = str.substring(
				start + attributeName.length() /* "NAME:" */+ 1, str.length());

		return trimToEmpty(str);
	}

	/**
	 * Get String of an integer according to file size
	 * 
	 * @param size
	 * @return format
	 */
	public static String formatSizeKB(int size) {

		// Divides by 1000 and truncates. Zero stays "0KB", and any other result below one is
		// raised to one, so 999 gives "1KB" and 2500 gives "2KB". Any negative size also comes out
		// as "1KB".
		String retval = "";
		String sizeString = "";

		try {
			// set size according to int
			Integer sizeInteger;
			int sizeTemp;

			sizeTemp = size / 1000;
			if (size == 0)
				sizeTemp = 0;
			else if (sizeTemp < 1)
				sizeTemp = 1;

			sizeInteger = new Integer(sizeTemp);
			sizeString = sizeInteger.toString();

			retval = sizeString + "KB";
		} catch (Exception e) {
			retval = "";
		}

		return retval;
	}

	/**
	 * Uses 1024-based units, truncates, and wraps the result in parentheses. For example, 500
	 * gives "(500B)", 1536 gives "(1KB)", and 3 MB plus one byte gives "(3MB)".
	 */
	public static String formatSizeWithUnit(long size) {
		String sizeWithUnit = null;
		if (size >= 1024 * 1024)// 兆 1M
		{
			int sizeKbytes = (int) (size / (1024 * 1024));
			sizeWithUnit = "(" + sizeKbytes + "MB)";
		} else if (size >= 1024) {
			int sizeKbytes = (int) (size / 1024);
			sizeWithUnit = "(" + sizeKbytes + "KB)";
		} else {
			sizeWithUnit = "(" + size + "B)";
		}

		return sizeWithUnit;
	}

	/**
	 * Walks back from the end to the last '.', so "a.tar.gz" gives "gz" and ".profile" gives
	 * "profile". A name with no dot, or ending in a dot, gives "". The argument must be non-null.
	 */
	public static String getFileExtension(String aFileName) {
		int charPos = 0;
		char currentChar;
		String tempExt = "";
		char[] fileName = aFileName.toCharArray();

		for (charPos = fileName.length - 1; charPos >= 0; charPos--) {
			currentChar = fileName[charPos];
			if (currentChar != '.') {
				continue;
			} else// if it's the last char, then there's no extension exists
			{
				if (charPos == fileName.length - 1)
					tempExt = "";
				else
					tempExt = aFileName.substring(charPos + 1, aFileName
							.length());
				break;
			}
		}
		return tempExt;
	}

	public static String sanitizeFileName(String rowFileName) {
		String fileName = rowFileName;
		boolean bEndWithBackSlash = false;

		// Keeps only the part after the last backslash. When the name itself ends in a backslash,
		// the cut is taken from the backslash before it instead. For example, "C:\dir\file.txt"
		// gives "file.txt", and "C:\dir\sub\" gives "\sub"; the backslash is then removed below,
		// leaving "sub".
		if (rowFileName.indexOf("\\") != -1) {
			// file name contains back-slash, get the real file name
			for (int i = rowFileName.length() - 1; i >= 0; i--) {
				if (rowFileName.charAt(i) == '\\') {
					if (i != rowFileName.length() - 1) {
						if (bEndWithBackSlash == true) {
							fileName = rowFileName.substring(i, rowFileName
									.length() - 1);
							break;
						} else {
							fileName = rowFileName.substring(i + 1,
									rowFileName.length());
							break;
						}
					} else
						bEndWithBackSlash = true;
				}
			}

		}

		// Removes the characters \ / : * ? " < > |, so "a:b?.txt" becomes "ab.txt".
		fileName = MailUtils.replaceAllOccurrences(fileName, "\\", "");
		fileName = MailUtils.replaceAllOccurrences(fileName, "/", "");
		fileName = MailUtils.replaceAllOccurrences(fileName, ":", "");
		fileName = MailUtils.replaceAllOccurrences(fileName, "*", "");
		fileName = MailUtils.replaceAllOccurrences(fileName, "?", "");
		fileName = MailUtils.replaceAllOccurrences(fileName, "\"", "");
		fileName = MailUtils.replaceAllOccurrences(fileName, "<", "");
		fileName = MailUtils.replaceAllOccurrences(fileName, ">", "");
		fileName = MailUtils.replaceAllOccurrences(fileName, "|", "");

		return fileName;
	}

	/**
	 * The result is epoch milliseconds as a decimal string, not a formatted date.
	 */
	public static String normalizeDate(String dateStr) {
		dateStr = parseDateToMillis(dateStr);

		return dateStr;
	}

	// "yy-mm-dd" //1
	// "HH:mm" //2
	// "yy-mm-dd HH:mm" //3
	// "mm-dd" //4
	// "yy-mm-dd HH:mm:ss" //other
	public static String formatDate(long date, byte type, boolean asLocal) {
		// Type 1 gives a date, type 2 a time, type 3 both without seconds, type 4 month and day,
		// and any other value the full form. The hour is never zero-padded, so type 2 can give
		// "9:05".
		int hour = 0;
		int minute = 0;
		int second = 0;
		int month = 0;
		int day = 0;
		int year = 0;
		String minuteStr = null;
		String secondStr = null;
		String monthStr = null;
		String dayStr = null;

		String result = null;

		Calendar calendar = Calendar.getInstance();
		// With asLocal false, the default zone's raw offset is added before conversion. This
		// reverses the raw-offset subtraction in parseDateToMillis's dash branch. Daylight saving
		// is not part of the raw offset.
		if (!asLocal)
			date += TimeZone.getDefault().getRawOffset();
		calendar.setTime(new Date(date));

		day = calendar.get(Calendar.DAY_OF_MONTH);
		if (day < 10)
			dayStr = "0" + day;
		else
			dayStr = Integer.toString(day);

		month = calendar.get(Calendar.MONTH) + 1;
		if (month < 10)
			monthStr = "0" + month;
		else
			monthStr = Integer.toString(month);

		year = calendar.get(Calendar.YEAR);

		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);

		if (minute < 10)
			minuteStr = "0" + minute;
		else
			minuteStr = "" + minute;

		if (second < 10)
			secondStr = "0" + second;
		else
			secondStr = "" + second;

		switch (type) {
		case 1: {
			result = "" + year + "-" + monthStr + "-" + dayStr;
			break;
		}
		case 2: {
			result = "" + hour + ":" + minuteStr;
			break;
		}
		case 3: {
			result = "" + year + "-" + monthStr + "-" + dayStr + " " + hour
					+ ":" + minuteStr;
			break;
		}
		case 4: {
			result = "" + monthStr + "-" + dayStr;
			break;
		}

		default: {
			result = "" + year + "-" + monthStr + "-" + dayStr + " " + hour
					+ ":" + minuteStr + ":" + secondStr;
			break;
		}
		}

		return result;
	}

	/**
	 * Chooses a format by content. A comma means RFC 822 and a dash means "yyyy-MM-dd HH:mm:ss".
	 * Anything that fails to parse is replaced by parseDateToMillis(currentTimeString()), which
	 * always takes the dash branch, so the recursion stops after one step.
	 */
	public static String parseDateToMillis(String dateStr) {
		long millis = 0;
		Calendar tempCal = null;
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;

		int hoursOffset = 0;
		int minutesOffset = 0;
		boolean offsetPositive = false;

		if (dateStr.indexOf(",") != -1) {
			// RFC822, like
			// Thu, 07 Aug 2008 19:28:35 -0000

			String[] dateStrings = MailUtils.split(dateStr, " ");

			// 针对产生多个空格的处理，置为空的项相当于去除空格。
			if (dateStrings.length > 6)
				for (int i = 0; i < dateStrings.length; i++) {

					if (MailUtils.trimToEmpty(dateStrings[i]).equals("")) {
						for (int k = i + 1; k < dateStrings.length; k++)
							dateStrings[k - 1] = dateStrings[k];
					}
				}

			// project the invalid date string to current time
			if (dateStrings.length < 5)
				return parseDateToMillis(currentTimeString());

			// check day string
			if (indexOfString(dayNames, dateStrings[0].substring(0, 3)) == -1)
				return parseDateToMillis(currentTimeString());

			try {
				int tempInt;

				// day
				day = Integer.parseInt(dateStrings[1]);

				// month
				if ((tempInt = indexOfString(monthNames, dateStrings[2]
						.substring(0, 3))) != -1)
					month = tempInt;
				else
					return parseDateToMillis(currentTimeString());

				// year
				year = Integer.parseInt(dateStrings[3]);

				// format: HH:MM:SS
				int firstColonPos = dateStrings[4].indexOf(":");
				hour = Integer.parseInt(dateStrings[4].substring(0,
						firstColonPos));

				int secondColonPos = dateStrings[4].indexOf(":",
						firstColonPos + 1);
				minute = Integer.parseInt(dateStrings[4].substring(
						firstColonPos + 1, secondColonPos));

				second = Integer.parseInt(dateStrings[4].substring(
						secondColonPos + 1, dateStrings[4].length()));

				// time zone
				if (dateStrings.length >= 6) {
					offsetPositive = dateStrings[5].substring(0, 1).equals("+") ? false
							: true;
					hoursOffset = Integer.parseInt(dateStrings[5].substring(1,
							3));
					minutesOffset = Integer.parseInt(dateStrings[5].substring(
							3, 5));
				}

				tempCal = Calendar.getInstance();
				tempCal.set(Calendar.YEAR, year);
				tempCal.set(Calendar.MONTH, month);
				tempCal.set(Calendar.DATE, day);
				tempCal.set(Calendar.HOUR_OF_DAY, hour);
				tempCal.set(Calendar.MINUTE, minute);
				tempCal.set(Calendar.SECOND, second);

				// calculate date offset
				int offsetMillis = 0;
				if (dateStrings.length >= 6) {
					// adjust timezone offset value
					if (hoursOffset > 13)
						hoursOffset = hoursOffset / 10;

					offsetMillis = hoursOffset * 60 * 60 * 1000 + minutesOffset
							* 60 * 1000;
				} else {
					// local
					TimeZone timezone = TimeZone.getDefault();
					offsetMillis = timezone.getRawOffset();
				}

				// sum the dates
				millis = tempCal.getTime().getTime();
				millis = millis + (offsetPositive ? 1 : -1) * offsetMillis;

			} catch (Exception e) {
				e.printStackTrace();
				return parseDateToMillis(currentTimeString());
			}
			return "" + millis;
		}

		if (dateStr.indexOf("-") != -1) {
			// format: yyyy-MM-dd HH:mm:ss
			try {
				// get year
				int firstDashPos = dateStr.indexOf("-");
				if (firstDashPos == -1)
					return parseDateToMillis(currentTimeString());

				year = Integer.parseInt(dateStr.substring(0, firstDashPos));

				// get month
				int secondDashPos = dateStr.indexOf("-", firstDashPos + 1);
				if (secondDashPos == -1)
					return parseDateToMillis(currentTimeString());

				month = Integer.parseInt(dateStr.substring(firstDashPos + 1,
						secondDashPos));

				// get day
				int spacePos = dateStr.indexOf(" ");
				if (spacePos != -1) {
					day = Integer.parseInt(dateStr.substring(
							secondDashPos + 1, spacePos));

					// get hour
					int colonPos = dateStr.indexOf(":");
					if (colonPos != -1) {
						hour = Integer.parseInt(dateStr.substring(
								spacePos + 1, colonPos));

						// get minute and second
						int secondColonPos = dateStr.indexOf(":",
								colonPos + 1);
						if (secondColonPos != -1) {
							minute = Integer.parseInt(dateStr.substring(
									colonPos + 1, secondColonPos));

							second = Integer.parseInt(dateStr.substring(
									secondColonPos + 1, dateStr.length()));
						}
					}

				} else
					return parseDateToMillis(currentTimeString());

				tempCal = Calendar.getInstance();
				tempCal.set(Calendar.YEAR, year);
				// The text month is 1-based and Calendar.MONTH is 0-based.
				tempCal.set(Calendar.MONTH, month - 1);
				tempCal.set(Calendar.DATE, day);
				tempCal.set(Calendar.HOUR_OF_DAY, hour);
				tempCal.set(Calendar.MINUTE, minute);
				tempCal.set(Calendar.SECOND, second);

				// local raw offset
				TimeZone timezone = TimeZone.getDefault();
				int offsetMillis = timezone.getRawOffset();
				offsetPositive = offsetMillis > 0 ? false : true;

				millis = tempCal.getTime().getTime();
				// Subtracts the raw local offset, with no daylight saving. formatDate(..., false)
				// adds the same offset back, so a currentTimeString() value prints as the same
				// wall time.
				millis = millis - offsetMillis;

			} catch (Exception e) {
				e.printStackTrace();
				return parseDateToMillis(currentTimeString());
			}
			return "" + millis;
		}

		// Input with neither a comma nor a dash is treated as the current time.
		return parseDateToMillis(currentTimeString());
	}

	/**
	 * Builds "Day, d Mon yyyy HH:mm:ss ±hhmm" from local time. The day of the month is not
	 * zero-padded, and the zone comes from the raw offset only.
	 */
	public static String currentRfc822Date() {
		// get current time
		Calendar todayCal = Calendar.getInstance();

		String currentDateString = "";

		// date of week
		int dayOfWeek = todayCal.get(Calendar.DAY_OF_WEEK);
		// date of month
		int dayOfMonth = todayCal.get(Calendar.DATE);
		// month
		int dMonth = todayCal.get(Calendar.MONTH);
		// year
		int dYear = todayCal.get(Calendar.YEAR);
		// append date string
		currentDateString += (dayNames[dayOfWeek - 1] + ", " + dayOfMonth + " "
				+ monthNames[dMonth] + " " + dYear + " ");

		// hour
		int hour = todayCal.get(Calendar.HOUR_OF_DAY);
		int minute = todayCal.get(Calendar.MINUTE);
		int second = todayCal.get(Calendar.SECOND);

		// add hour
		currentDateString += (hour < 10 ? "0" : "") + hour + ":";
		// add minute
		currentDateString += (minute < 10 ? "0" : "") + minute + ":";
		// add second
		currentDateString += (second < 10 ? "0" : "") + second + " ";

		// time zone
		TimeZone timeZone;
		int timeDiffer = 0;
		// get time zone differ
		timeZone = todayCal.getTimeZone();

		timeDiffer = timeZone.getRawOffset();

        int s_Value = 1;//+
		// A zero or negative offset gives '-', so a zero offset is written as "-0000".
		if (timeDiffer <= 0) {
			timeDiffer = -timeDiffer;
			s_Value = 0;
		}
		// extract hour and minute
		timeDiffer = timeDiffer / 1000 / 60; // minutes
		String timeString = ""; // time string
		// An offset of 330 minutes is not a whole hour, so it becomes "05" followed by "30",
		// giving "+0530". Whole hours write "00" for the minutes.
		if (timeDiffer % 60 == 0) {
			int hourDiffer = timeDiffer / 60;
			timeString += hourDiffer > 9 ? "" : "0";
			timeString += hourDiffer;
			timeString += "00";
		} else {
			int minuteDiffer = timeDiffer % 60;
			int hourDiffer = timeDiffer / 60;
			timeString += hourDiffer > 9 ? "" : "0";
			timeString += hourDiffer;
			timeString += minuteDiffer > 9 ? "" + minuteDiffer : "0"
					+ minuteDiffer;
		}
		timeString = (s_Value == 0 ? "-" : "+") + timeString;
		currentDateString += timeString;

		return currentDateString;
	}

	// gets index of the String in a string array
	public static int indexOfString(String[] testStringArray, String aString) {
		// Uses exact, case-sensitive equals, and aString must be non-null. Returns -1 for a null
		// or empty array or when nothing matches.
		if (testStringArray == null || testStringArray.length == 0)
			return -1;

		for (int i = 0; i < testStringArray.length; i++) {
			if (aString.equals(testStringArray[i]))
				return i;
		}

		return -1;
	}

	/**
	 * Accepts "H:m" or "H:m:s". A string with no colon gives 0:00:00, and a non-numeric part
	 * throws NumberFormatException.
	 */
	public static long parseTimeOfDay(String hourMinuteSecond) {
		long result = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;

		String dateStr = hourMinuteSecond;

		int firstColonPos = dateStr.indexOf(":");
		if (firstColonPos != -1) {
			hour = Integer.parseInt(dateStr.substring(0, firstColonPos));

			int secondColonPos = dateStr.indexOf(":",
					firstColonPos + 1);
			if (secondColonPos != -1) {
				minute = Integer.parseInt(dateStr.substring(
						firstColonPos + 1, secondColonPos));

				second = Integer.parseInt(dateStr.substring(
						secondColonPos + 1, dateStr.length()));
			} else {
				minute = Integer.parseInt(dateStr
						.substring(firstColonPos + 1));
				second = 0;
			}
		}
		Calendar calendar = Calendar.getInstance();
		// The date fields are pinned to constants, so results for different times differ only by
		// time of day and can be compared or subtracted. MILLISECOND is not set.
		calendar.set(Calendar.MONTH, 2);
		calendar.set(Calendar.DATE, 5);
		calendar.set(Calendar.YEAR, 1);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);

		result = calendar.getTime().getTime();

		return result;
	}

	/**
	 * Accepts only ASCII 0 to 9, so "-1", "1.5" and "" all return false.
	 */
	public static boolean isDigits(String str) {

		if (str == null || str.equals(""))
			return false;
		;

		char[] character = str.toCharArray();
		for (int i = 0; i < character.length; i++) {
			if (character[i] > '9' || character[i] < '0') {
				return false;
			}
		}

		return true;
	}

	/**
	 * 按显示宽度把文本拆分成行！
	 * 
	 * @param longString
	 * @return
	 */
	public static java.util.Vector wrapTextToWidth(String longString) {
		// Wraps using AppResources.defaultFont, with a limit of screenWidth - 20. When the next
		// character would reach the limit, the current line is emitted and that character starts
		// the next line. Only "\r\n" forces a break; a lone '\n' or '\r' is kept as an ordinary
		// character.
		Vector textLines = new Vector();
		StringBuffer currentLine = new StringBuffer();
		boolean containEnterFlag = false;
		for (int i = 0; i < longString.length(); i++) {
			// precheck
			boolean bNextStringExisted = false; // existed after the current one
			if (i + 1 < longString.length())
				bNextStringExisted = true;

			if (bNextStringExisted
					&& longString.substring(i, i + 2).equals("\r\n")) {
				containEnterFlag = true;
			}

			if (AppResources.defaultFont.stringWidth(currentLine.toString()
					+ longString.substring(i, i + 1)) < AppResources.screenWidth - 20
					&& !containEnterFlag) {
				currentLine.append(longString.substring(i, i + 1));
			}

			// parse next line
			else {
				textLines.addElement(currentLine.toString());
				currentLine = new StringBuffer();
				if (containEnterFlag) {
					// Skips both characters of the pair and places the character after it at the
					// start of the new line. If the pair ends the text, the loop stops.
					i = i + 2; // skip the "\r\n"
					containEnterFlag = false;
					if (i >= longString.length()) break;
				}

				currentLine.append(longString.substring(i, i + 1));
			}
		}
		if (currentLine.length() > 0)
			textLines.addElement(currentLine.toString());

		return textLines;
	}

	public static boolean isServiceNumber(String number) {
		// Exact string match against two fixed numbers; null returns false.
		if (number != null) {
			if (number.equals("10086") || number.equals("4000000000"))
				return true;
		}
		return false;
	}

	public static boolean containsChinese(String value) {
		// Returns true as soon as one character falls in the inclusive range tested below.
		// Scanning from the end does not change the result.
		if (value == null || value.length() <= 0)
			return false;

		int ch = 0;
		boolean result = false;
		for (int i = value.length() - 1; i >= 0; i--) {
			ch = value.charAt(i);
			if (ch < 19968 || ch > 40891) // 0x4e00 0x9fbb
				continue;
			else {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Counts '>' to size the array, and each piece ends with its '>'. The cursor then skips one
	 * character, taken to be the separator. For example, "A <a@x>;B <b@y>" gives {"A <a@x>", "B
	 * <b@y>"}. Text after the last '>' is dropped. Input with no '>' comes back as a single
	 * element with trailing separators trimmed. Blank input returns null, not an empty array.
	 */
	public static String[] splitAddresses(String aString) {
		// precheck
		if (aString == null || aString.trim().equals(""))
			return null;

		int start = 0;
		int end = 0;
		int count = 0;
		// 目前版本只处理地址中有角括号的情况，也就是说个人地址定为以“<”或“>”所围边的字符串。
		while ((end = aString.indexOf(">", start)) >= 0) {
			start = end + 1;
			count++;
		}

		// one recipient
		if (count == 0) {
			String[] addresses = new String[1];
			// trimTrailingSeparators also trims spaces, so a space left after the skipped
			// separator is removed from the next piece.
			addresses[0] = trimTrailingSeparators(aString);
			return addresses;
		}

		// process split
		String[] addresses = new String[count];

		start = 0;
		end = 0;
		for (int i = 0; i < count; i++) {
			if ((end = aString.indexOf(">", start)) >= 0) {
				addresses[i] = trimTrailingSeparators(aString.substring(start,
						end + 1));

				start = end + 1 + 1;
			} else {
				addresses[i] = trimTrailingSeparators(aString.substring(start,
						aString.length()));
			}
		}
		return addresses;
	}

	/**
	 * Writes one entry per address, each followed by ';'. A name before '<' keeps only the name
	 * text, so "Name <a@x>" gives "Name ;". A bare "<a@x>" loses its brackets and gives "a@x;",
	 * and anything else is copied as it is. A null or empty array gives "".
	 */
	public static String joinAddresses(String[] addresses) {
		String addressStr = "";

		if (addresses == null || addresses.length <= 0)
			return addressStr;

		int firstBracketPos = 0;
		StringBuffer addressBuffer = new StringBuffer();

		for (int i = 0; i < addresses.length; i++) {
			if ((firstBracketPos = addresses[i].indexOf("<")) > 0) {
				addressBuffer.append(addresses[i].substring(0,
						firstBracketPos));
				addressBuffer.append(";");
			} else if (firstBracketPos == 0 && addresses[i].endsWith(";")
					&& addresses[i].endsWith(",")
					&& addresses[i].trim().substring(
							addresses[i].length() - 1, addresses[i].length())
							.equals(">")) {
				addressBuffer.append(addresses[i].substring(1, addresses[i]
						.length() - 2));
				addressBuffer.append(";");
			} else if (firstBracketPos == 0 && addresses[i].endsWith(">")) {
				addressBuffer.append(addresses[i].substring(1, addresses[i]
						.length() - 1));
				addressBuffer.append(";");
			} else {
				addressBuffer.append(addresses[i]);
				addressBuffer.append(";");
			}
		}

		return addressBuffer.toString();
	}

	/**
	 * Handles entries as joinAddresses does, except that an entry with text before '<' is kept
	 * whole: "Name <a@x>" gives "Name <a@x>;". A bare "<a@x>" still becomes "a@x;".
	 */
	public static String joinAddressesKeepBrackets(String[] addresses) {
		String addressStr = "";

		if (addresses == null || addresses.length <= 0)
			return addressStr;

		int firstBracketPos = 0;
		StringBuffer addressBuffer = new StringBuffer();

		for (int i = 0; i < addresses.length; i++) {
			if ((firstBracketPos = addresses[i].indexOf("<")) > 0) {
				addressBuffer.append(addresses[i]);
				addressBuffer.append(";");
			} else if (firstBracketPos == 0 && addresses[i].endsWith(";")
					&& addresses[i].endsWith(",")
					&& addresses[i].trim().substring(
							addresses[i].length() - 1, addresses[i].length())
							.equals(">")) {
				addressBuffer.append(addresses[i].substring(1, addresses[i]
						.length() - 2));
				addressBuffer.append(";");
			} else if (firstBracketPos == 0 && addresses[i].endsWith(">")) {
				addressBuffer.append(addresses[i].substring(1, addresses[i]
						.length() - 1));
				addressBuffer.append(";");
			} else {
				addressBuffer.append(addresses[i]);
				addressBuffer.append(";");
			}
		}

		return addressBuffer.toString();
	}

	/**
	 * Returns everything from the first '<' to the end, so "Name <a@x>" gives "<a@x>", including
	 * any text after '>'. Input with no '<' gives "".
	 */
	public static String extractAngleAddress(String address) {
		if (address == null || address.trim().equals(""))
			return "";

		String angleAddress = "";
		int pos = 0;
		if ((pos = address.indexOf("<")) > 0)
			angleAddress = address.substring(pos, address.length());
		else if (pos == 0)
			angleAddress = address.substring(0, address.length());

		return angleAddress;
	}

	/**
	 * Produces a "<...>" form to use as a comparison key. It starts at the first '<', or prepends
	 * one, and cuts after the first '>', or appends one. For example, "Name <a@x> ;" gives
	 * "<a@x>". Separators and spaces are not stripped, so "a@x;" gives "<a@x;>" and does not equal
	 * "<a@x>".
	 */
	private static String normalizeAngleBrackets(String address) {
		if (address == null || address.trim().equals(""))
			return "";

		String tempAddress = "";
		int pos = 0;
		if ((pos = address.indexOf("<")) == 0)
			tempAddress = address.substring(pos, address.length());
		else if (pos < 0)
			tempAddress = "<" + address;
		else if (pos > 0)
			tempAddress = address.substring(pos, address.length());

		if ((pos = tempAddress.indexOf(">")) == tempAddress.length() - 1)
			tempAddress = tempAddress.substring(0, tempAddress.length());
		else if (pos < 0)
			tempAddress += ">";
		else
			tempAddress = tempAddress.substring(0, pos + 1);

		return tempAddress;
	}

	public static Vector mergeAddresses(String[] originalAddresses,
			Vector mergeToAddress, byte changeCase) {

		// When there is nothing to add, the caller's vector is returned as it is, which may be
		// null.
		if (originalAddresses == null || originalAddresses.length == 0)
			return mergeToAddress;

		Vector mergedAddress = new Vector();
		String[] newAddresses = originalAddresses;
		// When the target is empty, a new vector is returned holding every original, with no
		// duplicate check among them.
		if (mergeToAddress == null || mergeToAddress.size() == 0) {
			// input content to new list
			for (int i = 0; i < newAddresses.length; i++)
				mergedAddress.addElement(newAddresses[i]);

			return mergedAddress;
		}

		// From here the caller's vector is changed in place and returned. Because the inner loop
		// re-reads its size, each address appended here is also checked against the originals that
		// follow it, so repeats within originalAddresses are dropped too. Matching is
		// case-sensitive, and only the new side is trimmed after normalising.
		mergedAddress = mergeToAddress;
		boolean bDupedFound = false;

		for (int i = 0; i < newAddresses.length; i++) {
			bDupedFound = false;
			for (int k = 0; k < mergeToAddress.size(); k++) {
				// if the address needs to be merged is already
				// existed, do nothing
				if (normalizeAngleBrackets(newAddresses[i]).trim().equals(
						normalizeAngleBrackets(mergeToAddress.elementAt(k)
								.toString())))
					bDupedFound = true;
			}

			if (!bDupedFound)
				mergedAddress.addElement(newAddresses[i]);
		}

		return mergedAddress;
	}

	/**
	 * Removes every entry whose normalised form equals the current account's normalised email
	 * address. MIDApp.currentAccount must be set before this is called. The result can be a
	 * zero-length array, while null or empty input returns null.
	 */
	public static String[] removeOwnAddress(String[] addressArray) {
		if (addressArray == null || addressArray.length == 0)
			return null;

		String[] tempAddressArray = null;
		Vector tempVector = new Vector();

		for (int i = 0; i < addressArray.length; i++) {
			if (!normalizeAngleBrackets(addressArray[i]).equals(
					normalizeAngleBrackets(MIDApp.currentAccount.getEmailAddress())))
				tempVector.addElement(addressArray[i]);
		}

		tempAddressArray = new String[tempVector.size()];
		tempVector.copyInto(tempAddressArray);

		return tempAddressArray;
	}

	/**
	 * Trims, drops one trailing ';' or ',', and adds whichever bracket is missing, so "a@x;" gives
	 * "<a@x>". Text before an existing '<' is kept, so "Name <a@x>" gives "<Name <a@x>".
	 */
	public static String wrapInAngleBrackets(String address) {
		if (address == null || address.trim().equals(""))
			return "";

		String newAddress = address.trim();
		if (newAddress.endsWith(";") || newAddress.endsWith(","))
			newAddress = newAddress.substring(0, newAddress.length() - 1);
		if (!newAddress.startsWith("<"))
			newAddress = "<" + newAddress;
		if (!newAddress.endsWith(">"))
			newAddress += ">";

		return newAddress;
	}

	public static String normalizeAddressList(String addrList) {
		if (addrList == null || addrList.trim().equals(""))
			return "";

		String tempInput = addrList.trim();
		String targetString = null;

		// A terminator is appended first so that the ">;" and ">," searches below can match the
		// last address.
		if (!tempInput.endsWith(";") && !tempInput.endsWith(","))
			tempInput += ";";

		// Input with no quote and no '<' takes the else branch: "a@x," trims to "a@x" and becomes
		// "<a@x>".
		if (tempInput.indexOf("\"") != -1 || tempInput.indexOf("<") != -1) {
			for (int i = 0; i < tempInput.length(); i++) {
				boolean bDemand = false; // Demand the format or not
				if (tempInput.charAt(i) == '"') {
					int startQuotePos = i;
					int quoteStartPos = 0;
					// first part
					if ((quoteStartPos = tempInput.indexOf("\"<",
							startQuotePos + 1)) != -1) {
						// When no ">;" or ">," follows the quoted name, the final character is
						// replaced with ">;" to close the address.
						if (tempInput.indexOf(">;", quoteStartPos + 1) != -1
								|| tempInput.indexOf(">,",
										quoteStartPos + 1) != -1)
							bDemand = false;
						else
							bDemand = true;

						targetString = tempInput.substring(
								startQuotePos + 1, quoteStartPos);
						if (!bDemand) {
							tempInput = tempInput.substring(0,
									startQuotePos + 1)
									+ targetString
									+ tempInput.substring(quoteStartPos,
											tempInput.length());
						} else {
							// close the address with ">;"
							tempInput = tempInput.substring(0,
									startQuotePos + 1)
									+ targetString
									+ tempInput.substring(quoteStartPos,
											tempInput.length() - 1) + ">;";
						}

						// get next start index
						i = startQuotePos + targetString.length() + 1;
						continue;
					}
				}

				// Finds the nearest ">;" or ">," and rebuilds the text up to and including that
				// '>', then leaves the loop. Only the first address survives:
				// "\"A\"<a@x>;\"B\"<b@y>;" gives "\"A\"<a@x>". An unterminated "<a@x" becomes
				// "<a@x>;".
				if (tempInput.charAt(i) == '<') {
					int leftAnglePos = i;
					int leftAngleEndPos = tempInput.indexOf(">;", leftAnglePos
							+ 1);
					int pos2 = tempInput.indexOf(">,", leftAnglePos + 1);
					if (leftAngleEndPos != -1 && pos2 != -1)
						leftAngleEndPos = leftAngleEndPos < pos2 ? leftAngleEndPos
								: pos2;
					else
						leftAngleEndPos = pos2 != -1 ? pos2 : leftAngleEndPos;
					targetString = tempInput.substring(leftAnglePos + 1,
							leftAngleEndPos != -1 ? leftAngleEndPos + 1
									: tempInput.length() - 1)
							+ (leftAngleEndPos != -1 ? "" : ">;");
					// first part
					tempInput = tempInput.substring(0, leftAnglePos + 1)
							+ targetString;

					break;
				}
			}
		} else {
			tempInput = "<" + trimTrailingSeparators(tempInput) + ">";
		}

		return tempInput.trim();
	}

	/**
	 * Rewrites each entry in place into "\"name\"<addr>" or "<addr>" form, removing whitespace
	 * between entries while keeping the separator after each one. For example, "Bob <b@y>, a@x"
	 * becomes "\"Bob \"<b@y>,<a@x>;". The cursor index is reset after each rewrite to point at the
	 * entry's separator, and the loop's i++ then steps past it.
	 */
	public static String quoteAddressList(String addrList, boolean allowQuoted) {
		if (addrList == null || addrList.trim().equals(""))
			return addrList;

		String tempInput = addrList.trim();
		String targetString = null;

		if (!tempInput.endsWith(",") && !tempInput.endsWith(";"))
			tempInput += ";";

		for (int i = 0; i < tempInput.length(); i++) {
			// 引号已经存在的
			if (tempInput.charAt(i) == '"') {
				int startQuotePos = i;
				int quoteStartPos = 0;
				// first part
				if ((quoteStartPos = tempInput.indexOf("\"<", startQuotePos + 1)) != -1
						&& (tempInput.indexOf(">;", quoteStartPos + 1) != -1
								|| tempInput.indexOf(">,", quoteStartPos + 1) != -1)) {
					// quoteStartPos is start inclusive
					// previousEndBracketPos is end exclusive
					targetString = tempInput.substring(startQuotePos + 1,
							quoteStartPos);

					// if redundant double quotes (") or back slash(\), remove
					// it
					for (int k = 0; k < targetString.length(); k++) {
						if (targetString.charAt(k) == '<'
								|| targetString.charAt(k) == '>'
								|| targetString.charAt(k) == '\\'
								|| targetString.charAt(k) == '"') {
							targetString = targetString.substring(0, k)
									+ targetString.substring(k + 1, targetString
											.length());
							k--;
						}
					}

					// first part
					tempInput = tempInput.substring(0, startQuotePos + 1)
							+ targetString
							+ tempInput.substring(quoteStartPos, tempInput
									.length());

					// get next start index
					i = startQuotePos + targetString.length() + 1;
					continue;
				}
			}
			// bracketed
			if (tempInput.charAt(i) == '<') {
				int leftAnglePos = i;
				int leftAngleEndPos = tempInput.indexOf(">;", leftAnglePos + 1);
				int pos2 = tempInput.indexOf(">,", leftAnglePos + 1);
				if (leftAngleEndPos != -1 && pos2 != -1)
					leftAngleEndPos = leftAngleEndPos < pos2 ? leftAngleEndPos
							: pos2;
				else
					leftAngleEndPos = pos2 != -1 ? pos2 : leftAngleEndPos;
				if (leftAngleEndPos != -1) {
					// leftAnglePos is a start inclusive
					// leftAngleEndPos is an end exclusive
					targetString = tempInput.substring(leftAnglePos + 1,
							leftAngleEndPos);

					for (int k = 0; k < targetString.length(); k++) {
						if (targetString.charAt(k) == '<'
								|| targetString.charAt(k) == '>'
								|| targetString.charAt(k) == '\\'
								|| targetString.charAt(k) == '"') {
							targetString = targetString.substring(0, k)
									+ targetString.substring(k + 1, targetString
											.length());

							k--;
						}
					}

					// first part
					tempInput = tempInput.substring(0, leftAnglePos + 1)
							+ targetString
							+ tempInput.substring(leftAngleEndPos, tempInput
									.length());

					// get next start index
					i = leftAnglePos + targetString.length() + 2;
					continue;
				}
			}

			// Separators and whitespace found at the cursor sit between entries and are deleted.
			// The i-- keeps the cursor on the character that moves into this slot.
			if (tempInput.charAt(i) == ';' || tempInput.charAt(i) == ','
					|| tempInput.charAt(i) == ' ' || tempInput.charAt(i) == '\n'
					|| tempInput.charAt(i) == '\r' || tempInput.charAt(i) == '\t') {
				tempInput = tempInput.substring(0, i)
						+ tempInput.substring(i + 1, tempInput.length());

				i--;
				continue;
			}

			// for other chars
			int commonStartPos = i;
			int commonStartEndPos = tempInput.indexOf(";", commonStartPos + 1);
			int pos2 = tempInput.indexOf(",", commonStartPos + 1);
			// first part
			if (commonStartEndPos != -1 && pos2 != -1)
				commonStartEndPos = commonStartEndPos < pos2 ? commonStartEndPos
						: pos2;
			else
				commonStartEndPos = pos2 != -1 ? pos2
						: commonStartEndPos != -1 ? commonStartEndPos : -1;

			if (commonStartEndPos != -1) {
				// commonStartPos is start inclusive
				// commonStartEndPos is end exclusive
				targetString = tempInput.substring(commonStartPos,
						commonStartEndPos);

				int leftAnglePos = -1;
				// a address ends with ">", possibly " < addr@domain > ; "
				if (targetString.charAt(targetString.length() - 1) == '>'
						&& (leftAnglePos = targetString.lastIndexOf('<',
								targetString.length() - 1)) != -1) {
					String alias = "<"
							+ targetString.substring(leftAnglePos,
									targetString.length()) + ">";
					targetString = "\""
							+ targetString.substring(0, leftAnglePos) + "\"";

					for (int k = 0 + 1; k < targetString.length() - 1; k++) {
						if (targetString.charAt(k) == '<'
								|| targetString.charAt(k) == '>'
								|| targetString.charAt(k) == '\\'
								|| targetString.charAt(k) == '"') {
							targetString = targetString.substring(0, k)
									+ targetString.substring(k + 1,
											targetString.length());
							k--;
						}
					}

					// different from that above
					for (int k = 0 + 1; k < alias.length() - 1; k++) {
						if (alias.charAt(k) == ';'
								|| alias.charAt(k) == ','
								|| alias.charAt(k) == '<'
								|| alias.charAt(k) == '>'
								|| alias.charAt(k) == '\\'
								|| alias.charAt(k) == '"') {
							alias = alias.substring(0, k)
									+ alias.substring(k + 1, alias.length());
							k--;
						}
					}

					// first part
					tempInput = tempInput.substring(0, commonStartPos)
							+ targetString
							+ alias
							+ tempInput.substring(commonStartEndPos,
									tempInput.length());

					// get next start index
					i = commonStartPos + targetString.length()
							+ alias.length();
					continue;

				} else {
					// Bare text loses ; , < > \ and quote characters, then is wrapped in brackets,
					// so "a@x" becomes "<a@x>".
					for (int k = 0; k < targetString.length(); k++) {
						if (targetString.charAt(k) == ';'
								|| targetString.charAt(k) == ','
								|| targetString.charAt(k) == '<'
								|| targetString.charAt(k) == '>'
								|| targetString.charAt(k) == '\\'
								|| targetString.charAt(k) == '"') {
							targetString = targetString.substring(0, k)
									+ targetString.substring(k + 1, targetString
											.length());

							k--;
						}
					}

					// first part
					tempInput = tempInput.substring(0, commonStartPos) + "<"
							+ targetString + ">"
							+ tempInput.substring(commonStartEndPos, tempInput
									.length());
					// get next start index
					i = commonStartPos + targetString.length() + 2;
					continue;
				}
			}
		}

		return tempInput;
	}

	/**
	 * Decodes each "=?charset?B|Q?text?=" word in turn. Plain text before each word is copied into
	 * the result, and text after the last word is appended at the end. A word whose charset cannot
	 * be decoded is silently dropped.
	 */
	public static String decodeMimeWords(String dateText) {
		String postfix = "";
		dateText = dateText.substring(0, dateText.length());

		int index = 0;
		int tailpos = 0;
		// an encoded word "=?charset?encoding?text?=" needs at least 9 chars
		while (dateText.length() >= 9 && (index = dateText.indexOf("=?")) >= 0
				&& (tailpos = dateText.indexOf("?=")) >= 0) {
			if (index != 0) {
				postfix += dateText.substring(0, index);
			}

			// Holds "charset?encoding?text". Everything before the first "?=" is removed from the
			// remaining input.
			String encodedWord = dateText.substring(index + 2, tailpos);
			dateText = dateText.substring(tailpos + 2, dateText.length());

			// charset = "UTF-8"
			String charset = "";
			// encoding = "Q"
			String encoding = "";

			if ((tailpos = encodedWord.indexOf("?")) < 0)
				break;
			charset = encodedWord.substring(0, tailpos);
			String text = encodedWord.substring(tailpos + 1, encodedWord
					.length());

			// In a Q word whose text starts with "=", the first "?=" is the one right after the
			// encoding letter. That leaves text as just "Q", so the real text is read up to the
			// next "?=" and the cut-off "=" is put back in front.
			if (text.indexOf("?") < 0) {
				// a Q text starting with "=" was cut at the "?=" after the
				// encoding, take the text up to the next "?="
				if (!startsWithIgnoreCase(text.trim(), "Q")
						|| (index = dateText.indexOf("?=")) < 0)
					break;

				encoding = text.trim();
				text = "=" + dateText.substring(0, index);
				dateText = dateText.substring(index + 2, dateText.length());
			}

			String encodedText;
			// In the usual case text is "B?xyz": the first character is the encoding and the text
			// starts after "B?".
			if (!startsWithIgnoreCase(encoding.trim(), "Q")) {
				encoding = text.substring(0, 1);
				encodedText = text.substring(2, text.length());
			} else {
				encodedText = text;
			}

			byte[] resultData;
			if (startsWithIgnoreCase(encoding, "B")) {
				resultData = ByteUtil.decodeBase64(encodedText);
			} else if (startsWithIgnoreCase(encoding, "Q")) {
				resultData = decodeQuotedPrintable(encodedText);
			} else {
				resultData = encodedText.getBytes();
			}

			try {
				// "utf-8", "utf8" and "(null)" decode as UTF-8, and "ucs-2" decodes as UTF-16LE.
				// Any other name goes to the platform's String constructor, and an unknown name
				// throws UnsupportedEncodingException, which is caught.
				if (startsWithIgnoreCase(charset, "utf-8")
						|| startsWithIgnoreCase(charset, "utf8")
						|| startsWithIgnoreCase(charset, "(null)")) {
					postfix += TextCodec.decodeUtf8Range(resultData, 0,
							resultData.length);
				} else if (startsWithIgnoreCase(charset, "ucs-2")) {
					postfix += TextCodec.decodeUtf16LeRange(resultData, 0,
							resultData.length);
				} else {
					postfix += new String(resultData, charset);
				}

			} catch (UnsupportedEncodingException ue) {
			} catch (Exception e) {
			}
		}// end while
		return postfix + dateText;
	}

	/**
	 * Trims, then drops quote, backslash, angle brackets, CR, LF and tab, so "\"Bob\" <b@y>" gives
	 * "Bob b@y". Null or blank input is returned unchanged, not trimmed.
	 */
	public static String stripUnsafeChars(String aString) {
		if (aString == null || aString.trim().equals(""))
			return aString;

		aString = aString.trim();
		char[] aStringChar = aString.toCharArray();

		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < aStringChar.length; i++) {
			if (aStringChar[i] == '"' || aStringChar[i] == '\\'
					|| aStringChar[i] == '<' || aStringChar[i] == '>'
					|| aStringChar[i] == '\n' || aStringChar[i] == '\r'
					|| aStringChar[i] == '\t')
				continue;

			strBuffer.append(aStringChar[i]);
		}

		return strBuffer.toString();
	}

	/**
	 * Trims, then removes a run of ';' and ',' from the end only. So "a@x;,;" gives "a@x" and
	 * "a;b" is unchanged. A space inside the run stops the removal, so "a@x; ;" gives "a@x; ".
	 */
	public static String trimTrailingSeparators(String aString) {
		if (aString == null || aString.trim().equals(""))
			return aString;

		aString = aString.trim();
		if (aString.indexOf(";") == -1 && aString.indexOf(",") == -1)
			return aString;

		char[] aStringChar = aString.toCharArray();
		int lastSeparatorPos = aStringChar.length - 1;
		while (lastSeparatorPos > -1) {
			if (aStringChar[lastSeparatorPos] == ';'
					|| aStringChar[lastSeparatorPos] == ',') {
				lastSeparatorPos--;
				continue;
			} else if (aStringChar[lastSeparatorPos] == ','
					|| aStringChar[lastSeparatorPos] == ';')
				lastSeparatorPos--;
			else
				break;
		}
		aString = aString.substring(0, lastSeparatorPos + 1);

		return aString;
	}

	/**
	 * Drops the first word of the trimmed string and splits the rest on single spaces, so "a b c"
	 * gives {"b","c"}. A string with no space, or a blank one, gives null.
	 */
	public static String[] splitAfterFirstSpace(String aString) {
		if (aString == null || aString.trim().equals(""))
			return null;

		String[] firstSplitResult = null;

		int spacePos = aString.trim().indexOf(" ");
		if (spacePos != -1)
			firstSplitResult = MailUtils.split(aString.trim().substring(
					spacePos + 1, aString.trim().length()), " ");

		return firstSplitResult;
	}

	/**
	 * Each entry must end in '>', as in "\"Name\"<addr>" or "<addr>", and the encoded entries are
	 * joined with ','. A quoted name is always Base64 MIME-encoded. An address is encoded only
	 * when it contains Chinese. The first and last characters of each part are removed to drop the
	 * quotes or brackets before encoding.
	 */
	public static String encodeAddressList(String addrList) {
		String[] addresses = splitAfterAngleBracket(addrList);
		StringBuffer encodedList = new StringBuffer();
		if (addresses == null || addresses.length == 0)
			return "";

		String[] names = null;
		String[] nameAddress = null;

		for (int i = 0; i < addresses.length; i++) {
			if (i != 0)
				encodedList.append(",");

			if (addresses[i].startsWith("\"")) {
				names = extractNames(addresses[i]);
				nameAddress = extractAngleParts(addresses[i]);

				String name = "\""
						+ encodeMimeWord(names[0]
								.substring(1, names[0].length() - 1), true)
						+ "\"";
				String address = "<"
						+ encodeMimeWord(nameAddress[0].substring(1,
								nameAddress[0].length() - 1), false) + ">";
				encodedList.append(name + address);
			} else
				encodedList.append("<"
						+ encodeMimeWord(addresses[i].substring(1,
								addresses[i].length() - 1), false) + ">");
		}

		return encodedList.toString();
	}

	/**
	 * Wraps the UTF-8 bytes in "=?utf-8?B?...?=" when strictMode is set or the text contains
	 * Chinese. Otherwise, or if encoding throws, the input is returned unchanged.
	 */
	private static String encodeMimeWord(String mimeWord, boolean strictMode) {
		String resultString = mimeWord;

		try {
			if (containsChinese(mimeWord) || strictMode) {
				String encodedBase64 = new String(ByteUtil.encodeBase64(mimeWord
						.getBytes("utf-8")));
				resultString = "=?utf-8?B?" + encodedBase64 + "?=";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultString;
	}

	/**
	 * Each piece ends with its '>', and the next piece starts one character later, so
	 * "<a@x>;<b@y>;" gives {"<a@x>","<b@y>"}. Text after the last '>' is ignored. Input with no
	 * '>' gives a zero-length array, while null or empty input gives null.
	 */
	private static String[] splitAfterAngleBracket(String aString) {
		int start = 0;
		int end = 0;
		Vector tempResults = new Vector();
		if (aString == null || aString.equals(""))
			return null;

		while ((end = aString.indexOf(">", end)) != -1) {
			end = end + 1;
			tempResults.addElement(aString.substring(start, end));
			start = end + 1;
		}

		String[] results = new String[tempResults.size()];
		tempResults.copyInto(results);

		return results;
	}

	/**
	 * Each piece becomes its quoted name with the quotes kept, or its bracketed address when it
	 * has no leading quote. "\"Bob\"<b@y>" gives "\"Bob\"".
	 */
	private static String[] extractNames(String addressList) {
		int nameStart = 0;
		int nameEndIndex = 0;
		String name = null;

		if (addressList == null || addressList.equals(""))
			return null;

		String[] addresses = splitAfterAngleBracket(addressList);

		for (int i = 0; i < addresses.length; i++) {
			name = addresses[i];
			if (name.startsWith("\"")) {
				nameStart = name.indexOf("\"");
				nameEndIndex = name.indexOf("\"", nameStart + 1) + 1;
			} else {
				nameStart = name.indexOf("<");
				nameEndIndex = name.indexOf(">") + 1;
			}
			addresses[i] = name.substring(nameStart, nameEndIndex);
		}

		return addresses;
	}

	/**
	 * Each piece becomes the part from its first '<' through its first '>'.
	 */
	private static String[] extractAngleParts(String addressList) {
		int addrStart = 0;
		int addrEndIndex = 0;
		String name = null;

		if (addressList == null || addressList.equals(""))
			return null;

		String[] addresses = splitAfterAngleBracket(addressList);
		for (int i = 0; i < addresses.length; i++) {
			name = addresses[i];
			addrStart = name.indexOf("<");
			addrEndIndex = name.indexOf(">") + 1;
			addresses[i] = name.substring(addrStart, addrEndIndex);
		}

		return addresses;
	}

	/**
	 * Adds characters one at a time while the result stays narrower than width minus the width of
	 * "...". If at least one character fits, "..." is appended. If none fits, the original string
	 * is returned unchanged even though it is too wide.
	 */
	public static String truncateWithEllipsis(String aString, int width, Font aFont) 
	{
		String testString = aString;

		// if the string is shorter than width, just return this
		// string
		if (aFont.stringWidth(testString) < width) 
		{
			return testString;
		}

		StringBuffer stringBuffer = new StringBuffer();

		// if pass the previous condition
		// adjust to the maximum width of string value
		int index = 0;
		while (index < testString.length() && aFont.stringWidth(stringBuffer.toString() + aString.substring(index, index+1))
				< (width - aFont.stringWidth("...")))   
		{
			stringBuffer.append(aString.substring(index, index + 1));
			index++;
		}

		// if the stringbuffer is not empty, append the "..."
		if (stringBuffer.length() > 0)
			testString = stringBuffer.toString() + "...";

		return testString;
	}

	/**
	 * Cuts text into chunks of PagedCanvas.chunkSize characters, and each '\n' ends a chunk with
	 * the newline kept. A chunk that fills up also takes one more character before it is emitted,
	 * so with a size of 3, "abcdef" gives {"abcd","ef"}. Text ending in '\n' leaves a final empty
	 * chunk; joinLines skips empty chunks.
	 */
	public static String [] wrapByLength (String content)  
	{
		if (content == null || content.equals(""))    return new String [] {""};

		int wrapLength = PagedCanvas.chunkSize;

		if (content.length() < wrapLength && content.indexOf("\n") < 0)
		{
			return new String [] {content};
		}

		java.util.Vector textLines = new java.util.Vector();
		int index =0;
		char [] contentChar = content.toCharArray();
		int wrapIndex = 0;
		StringBuffer stringBuffer = new StringBuffer ();

		while (index < contentChar.length) 		  
		{
			char curChar = contentChar [index];

			if ( curChar != '\n' && wrapIndex < wrapLength )
			{
				stringBuffer.append(curChar);
				wrapIndex++ ;
			}
			else if (curChar == '\n' && wrapIndex <= wrapLength)
			{
				stringBuffer.append(curChar);
				textLines.addElement(stringBuffer.toString());

				wrapIndex = 0;
				stringBuffer = new StringBuffer ();
			}
			else if (curChar != '\n' && wrapIndex == wrapLength  && curChar != '\r')
			{
				stringBuffer.append(contentChar[index]);
				textLines.addElement(stringBuffer.toString());

				wrapIndex = 0;
				stringBuffer = new StringBuffer ();
			}
			else if (curChar != '\n' && wrapIndex == wrapLength && curChar =='\r')
			{
				stringBuffer.append(contentChar[index]);
			}
			index++;

			if (index == contentChar.length)
			{
				textLines.addElement(stringBuffer.toString());
				wrapIndex = 0;
				stringBuffer = new StringBuffer ();
			}
		}

		String [] textArray = new String[textLines.size()];
		textLines.copyInto(textArray);

		return textArray;
	}

	/**
	 * Joins lines[lineIndex] through lines[lineIndex + pageSize - 1], skipping empty entries and
	 * adding '\n' after any line that ends in '\r'. The caller must keep lineIndex + pageSize
	 * within the array's length.
	 */
	public static String joinLines (String[] lines, int lineIndex, int pageSize)
	{
		String content ="";

		if (lines == null || lines.length <= 0)   return content;

		for (int i = lineIndex; i < lineIndex + pageSize; i++) 
		{
			if (!lines[i].equals(""))
			{
				if ( lines[i].toCharArray()[lines[i].toCharArray().length -1] == '\r')
				{
					content += lines[i] + "\n";
				}
				else
				{
					content += lines[i];
				}
			}
		}

		return content;        
	}

	/* wrapping lines by the width of the given font */
	public static String[] wrapTextByWidth(Font font, String str)
	{
		java.util.Vector textLines = new java.util.Vector();
		StringBuffer currentLine = new StringBuffer();
		int containEnterFlag = 0;
		boolean bEnterInput = false;
		boolean bNextStringExisted = false;

		for (int i = 0; i < str.length(); i++) 
		{
			// precheck
			bNextStringExisted = false; // existed after the current one
			if (i + 1 < str.length())
				bNextStringExisted = true;

			if (bNextStringExisted) 
			{
				if ( str.substring(i,i+2).equals("\r\n") )
				{
					containEnterFlag = 2;
					bEnterInput = true;
				}
				else if( str.substring(i,i+1).equals("\r") )
				{
					containEnterFlag = 1;
					bEnterInput = true;
				}
				else if( str.substring(i,i+1).equals("\n") )
				{
					containEnterFlag = 1;
					bEnterInput = true;
				}
				else
				{
					containEnterFlag = 0;
				}
			}

			if (font.stringWidth(currentLine.toString()
					+ str.substring(i, i + 1)) < AppResources.screenWidth - 30
					&& !bEnterInput) {
				currentLine.append(str.substring(i, i + 1));
			}
			// parse next line
			else 
			{
				if ( containEnterFlag == 0 ) //means next line is the same line in input text
				{
					textLines.addElement(currentLine.toString());
				}
				else
				{
					textLines.addElement(currentLine.toString()
							+ str.substring(i, i + containEnterFlag));
				}

				currentLine = new StringBuffer();
				if (bEnterInput) 
				{
					// Skips the one or two break characters and starts the next line with the
					// character after them.
					i = i + containEnterFlag; // parse the next char
					bEnterInput = false;
					if (i >= str.length()) break;
				}

				currentLine.append(str.substring(i, i + 1));
			}
		}
		if (currentLine.length() > 0)
			textLines.addElement(currentLine.toString());
		String[] result = new String[textLines.size()];
		textLines.copyInto(result);

		return result;
	}

	//remove linebraks from strings anywhere
	public static String removeLineBreaks(String str)
	{
		StringBuffer lineBreakRemoved = new StringBuffer();
		String current = null;

		for(int i = 0; i < str.length(); i++)
		{
			current = str.substring(i, i+1);

			if (!str.substring(i, i+1).equals("\r") && !str.substring(i, i+1).equals("\n")) 
			{
				lineBreakRemoved.append(current);
			}
		}

		current = lineBreakRemoved.toString();

		return current;
	}

	/**
	 * Decodes the Q form: soft breaks "=\n" are removed, '_' becomes a space, and each "=XY"
	 * becomes the byte with hex value XY, so "=4F" gives 0x4F. A pair with a non-hex digit is
	 * dropped, and both of its characters are consumed. A '=' too near the end throws, which is
	 * caught and printed.
	 */
	private static byte[] decodeQuotedPrintable(String str) 
	{  
		if (str == null)   
		{
			return null;
		}
		try 
		{		 
			str = replaceAllOccurrences(str,"=\n","");

			byte[] bytes = str.getBytes("US-ASCII");
			for (int i = 0; i < bytes.length; i++) 
			{
				byte b = bytes[i];
				if (b != '_') 
				{
					bytes[i] = b;
				} 
				else 
				{
					bytes[i] = 32;
				}

			}		   

			if (bytes == null) 
			{
				return null;
			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			for (int i = 0; i < bytes.length; i++) 
			{
				int b = bytes[i];
				if (b == '=') 
				{
					try 
					{
						int u = hexDigitValue((char)bytes[++i]);
						int l = hexDigitValue((char)bytes[++i]);
						if (u != -1 && l != -1)   
						{
							buffer.write((char) ((u << 4) + l));
						}
					} 
					catch (ArrayIndexOutOfBoundsException e) 
					{
						e.printStackTrace();
					}
				} 
				else 
				{
					buffer.write(b);
				}
			}			
			return buffer.toByteArray();
		}	
		catch (Exception ex) 
		{			
			ex.printStackTrace();			
			return null;
		}	 
	}

	/**
	 * Maps a hex digit of either case to 0 to 15, so 'b' gives 11. Any other character gives -1.
	 */
	private static int hexDigitValue(char c) 
	{  	  
		if(c >= '0' && c <= '9')		
			return c - 48;		
		else		   
			if(c >= 'a' && c <='f')		    
				return (c - 97) + 10;		
			else		    
				if(c >= 'A' && c <= 'F')		   
					return (c - 65) + 10;		
				else		   
				{		    
					return -1;		  
				}
	} 

	/**
	 * Returns a fixed label for each type code. Code 0 and any unlisted code give "ORIGINAL".
	 */
	public static String typeLabel(int type)
	{
		String result = null;
		switch (type) {

		case 1:
			result = "TXT";
			break;
		case 2:
			result="JPG";
			break;
		case 6:
			result="+PNG";
			break;
		case 4:
			result="+ZIP";
			break;
		case 3:
			result="+RAR";
			break;
		case 5:
			result="+JPG";
			break;
		case 8:
			result="-PNG";
			break;
		case 7:
			result="-JPG";
			break;

		case 9:
			result="NOTICE";
			break;
		case 0:
			result="ORIGINAL";
			break;
		default:
			result="ORIGINAL";
			break;
		}
		return result;
	}

	/**
	 * Splits typeSummary on AppResources.separatorChar. Each group is a key followed by a
	 * one-character value, so the group "jpg3" has key "jpg" and value 3. The key comparison
	 * ignores case because both sides are lowercased. Returns -1 for a blank key, and 0 for a null
	 * registry, no match or an empty value. A value that is not numeric throws
	 * NumberFormatException.
	 */
	public static int getMatchingValue(String rawKeyString, FileTypeRegistry thisSession) 
	{
		// precheck
		if (rawKeyString == null || rawKeyString.trim().equals(""))
			return -1;

		if (thisSession == null)
			return 0;

		String key = rawKeyString.toLowerCase();

		String value = null;
		String testKeyString = null;

		String[] groupList = split( thisSession.typeSummary, 
				AppResources.separatorChar.toString() );

		if (groupList.length == 0)
			return 0;

		value = "";
		for (int i=0; i<groupList.length; i++)
		{
			if (groupList[i].trim().length() == 0)
				continue;
			testKeyString
			= groupList[i].trim().substring(0, groupList[i].trim().length() -1 )
			.trim().toLowerCase();

			if (key.trim().equals(testKeyString ))
			{
				value =groupList[i].substring(
						testKeyString.length(),
						groupList[i].trim().length() );
				break;
			}
		}

		if ( value.trim().equals("") )
			return 0;
		else
			return Integer.parseInt(value);
	}


	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1 when formatting, and searched case-sensitively when
	 * parsing RFC 822 weekdays.
	 */
	private static String [] dayNames = new String[]
	                                               {
		"Sun",
		"Mon",
		"Tue",
		"Wed",
		"Thu",
		"Fri",
		"Sat"
	                                               };

	/**
	 * Positions match the 0-based Calendar.MONTH, both when formatting and when parsing.
	 */
	private static String [] monthNames = new String[]
	                                                 {
		"Jan",
		"Feb",
		"Mar",
		"Apr",
		"May",
		"Jun",
		"Jul",
		"Aug",
		"Sep",
		"Oct",
		"Nov",
		"Dec"
	                                                 };
}
