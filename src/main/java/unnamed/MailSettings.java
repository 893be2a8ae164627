/*
 * Holds the mail client's settings in memory: the account list with its derived default id and
 * count, time ranges, folder, volume, service number and a byte of on/off options. Most option
 * bits are inverted, so a set bit means the option is off, and the font size sits in the top two
 * bits of the same byte. The timeout flags and lastError are static, so each has one value shared
 * by all instances. reset loads defaults, and copy duplicates part of the state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

public final class MailSettings {
  private String username = "";
  private String password = "";
  private String email = "";
  public static String lastError = null;
  private int totalMailCount;
  /**
   * Bits 0x01 startup screen, 0x02 SMS push, 0x04 ring tone, 0x10 password and 0x20 new mail
   * notice each mean off when set. 0xc0 holds the font size. No getter or named setter here
   * touches 0x08.
   */
  private byte flags;
  private String folder = "";
  private byte volume;
  private static boolean loginTimedOut = false;
  private static boolean sendTimedOut = false;
  private static boolean fetchTimedOut = false;
  private static boolean serverCallTimedOut = false;
  private static boolean downloadTimedOut = false;
  private static boolean filterSaveTimedOut = false;
  private String accountList = "";
  /**
   * Null until setAccountList or reset runs.
   */
  private String defaultAccountId;
  private int accountCount;
  private String hostName;
  private byte logLevel;
  private String dayRange = "";
  private String nightRange = "";
  private String quietRange = "";
  private String serviceNumber = "";
  private Vector items;
  private Displayable screen;

  /**
   * Fields not set here keep their initializers. defaultAccountId and hostName start null, and
   * flags starts at 0, so every inverted option reads as enabled until reset runs.
   */
  public MailSettings() {
    logLevel = 2;
    items = new Vector();
  }

  /**
   * Restores defaults for the account list, counts, volume, folder, ranges, flags, username and
   * service number. Password, email, hostName, logLevel, items and screen are left unchanged.
   */
  public final void reset() {
    accountList = "";
    defaultAccountId = "0";
    accountCount = 0;
    totalMailCount = 0;
    volume = 3;
    folder = "/phone/PushEmail/";
    dayRange = "1 12:00-13:00";
    nightRange = "1 22:30-7:30";
    quietRange = "1 0:00-0:00";
    // 17 sets bits 0 and 4, so isStartupScreenEnabled starts false and isSmsPushEnabled, isRingToneEnabled and isNewMailNoticeEnabled
    // start true.
    flags = (byte) 17;
    username = "";
    serviceNumber = "10086";
  }

  /**
   * defaultAccountId is the text after the first '*' up to the next space or the end. For "a *30 b" it is
   * "30", and with no '*' it is "0". accountCount is the number of space-split tokens, or 0 when the
   * accountList is null or empty.
   */
  public final void setAccountList(String accountList) {
    // Both fields are cleared first. defaultAccountId and accountCount are then always rederived
    // from the new list, including when it is null.
    this.accountList = null;
    this.defaultAccountId = null;
    this.accountList = accountList;

    String numbers;
    if (this.accountList == null || this.accountList.equals("") || this.accountList.length() < 0) {
      numbers = "0";
    }
    else {
      int idx = this.accountList.indexOf('*');
      if (idx >= 0) {
        int start = idx + 1;
        String probe = this.accountList.substring(start, this.accountList.length());
        idx = probe.indexOf(' ');

        if (idx < 0) {
          idx = probe.length();
        }

        numbers = probe.substring(0, idx);
      }
      else {
        numbers = "0";
      }
    }

    this.defaultAccountId = numbers;
    if (this.accountList == null || this.accountList.equals("") || this.accountList.length() < 0) {
      this.accountCount = 0;
    }
    else {
      String[] tokens = MailUtils.split(this.accountList, " ");

      if (tokens.length > 0) {
        this.accountCount = tokens.length;
      }
      else {
        this.accountCount = 0;
      }
    }
  }

  public final void setVolume(byte b) {
    volume = b;
  }

  public final void setFolder(String s) {
    folder = s;
  }

  public final void setUsername(String s) {
    username = s;
  }

  public final void setTotalMailCount(int i) {
    totalMailCount = i;
  }

  public final void setPassword(String s) {
    password = s;
  }

  public final void setEmail(String s) {
    email = s;
  }

  public final void setScreen(Displayable displayable) {
    screen = displayable;
  }

  public final void setDayRange(String s) {
    dayRange = s;
  }

  public final void setNightRange(String s) {
    nightRange = s;
  }

  public final void setQuietRange(String s) {
    quietRange = s;
  }

  public final void setItems(Vector v) {
    items = v;
  }

  public final void setStartupScreenEnabled(boolean b) {
    byte b1 = flags;
    // false sets bit 0 and true clears it. Example: flags 17 with true gives 16.
    flags = (byte) (!b ? b1 | 1 : b1 & 0xfe);
  }

  public final void setSmsPushEnabled(boolean b) {
    byte b1 = flags;
    flags = (byte) (!b ? b1 | 2 : b1 & 0xfd);
  }

  public final void setRingToneEnabled(boolean b) {
    byte b1 = flags;
    flags = (byte) (!b ? b1 | 4 : b1 & 0xfb);
  }

  public final void setNewMailNoticeEnabled(boolean b) {
    byte b1 = flags;
    // Example: flags 17 with false gives 17 | 0x20 = 49.
    flags = (byte) (!b ? b1 | 0x20 : b1 & 0xdf);
  }

  /**
   * Keeps the low six bits and ORs in b unmasked. getFontSize reads back only bits 6 and 7.
   */
  public final void setFontSize(byte b) {
    byte b1 = flags;
    // Example: flags 0x91 with b = 0x40 gives 0x11 | 0x40 = 0x51, which drops the old font bits.
    flags = (byte) (b1 & 0x3f | b);
  }

  public final void setServiceNumber(String s) {
    serviceNumber = s;
  }

  public final void setFlags(byte b) {
    flags = b;
  }

  public final void setLogLevel(byte b) {
    logLevel = b;
  }

  public final int getAccountCount() {
    return accountCount;
  }

  public final String getAccountList() {
    return accountList;
  }

  public final String getDefaultAccountId() {
    return defaultAccountId;
  }

  public final byte getVolume() {
    return volume;
  }

  public final String getFolder() {
    return folder;
  }

  public final String getUsername() {
    return username;
  }

  public final int getTotalMailCount() {
    return totalMailCount;
  }

  public final String getPassword() {
    return password;
  }

  public final String getEmail() {
    return email;
  }

  public final String getDayRange() {
    return dayRange;
  }

  public final String getNightRange() {
    return nightRange;
  }

  public final String getQuietRange() {
    return quietRange;
  }

  public final Vector getItems() {
    return items;
  }

  public final boolean isStartupScreenEnabled() {
    // True when bit 0 is clear. The other inverted getters read their bits the same way.
    return (flags & 1) != 1;
  }

  public final boolean isSmsPushEnabled() {
    return (flags & 2) != 2;
  }

  public final boolean isRingToneEnabled() {
    return (flags & 4) != 4;
  }

  public final byte getFontSize() {
    // Returns the bits in place, not shifted: 0x00, 0x40, or 0x80 and 0xc0, which are -128 and -64
    // as a byte.
    return (byte) (flags & 0xc0);
  }

  public final boolean isNewMailNoticeEnabled() {
    return (flags & 0x20) != 0x20;
  }

  public final String getServiceNumber() {
    return serviceNumber;
  }

  public final byte getFlags() {
    return flags;
  }

  public final byte getLogLevel() {
    return logLevel;
  }

  /**
   * password, email, serviceNumber and logLevel are not copied, so the copy keeps their
   * constructor defaults. items and screen are the same objects as in this instance.
   */
  public final MailSettings copy() {
    MailSettings ms = new MailSettings();

    // Going through setAccountList rederives defaultAccountId and accountCount from the list
    // instead of copying them.
    ms.setAccountList(accountList);

    ms.hostName = hostName;
    ms.volume = volume;
    ms.dayRange = dayRange;
    ms.nightRange = nightRange;
    ms.quietRange = quietRange;
    ms.folder = folder;
    ms.flags = flags;
    ms.username = username;
    ms.totalMailCount = totalMailCount;
    ms.screen = screen;
    ms.items = items;

    return ms;
  }

  /**
   * These timeout flags are static, so each holds one value for the whole class. Nothing here
   * changes one except its matching setter.
   */
  public static boolean isServerCallTimedOut() {
    return serverCallTimedOut;
  }

  public static void setServerCallTimedOut(boolean b) {
    serverCallTimedOut = b;
  }

  public static boolean isDownloadTimedOut() {
    return downloadTimedOut;
  }

  public static boolean isFilterSaveTimedOut() {
    return filterSaveTimedOut;
  }

  public static void setDownloadTimedOut(boolean b) {
    downloadTimedOut = b;
  }

  public static void setFilterSaveTimedOut(boolean b) {
    filterSaveTimedOut = b;
  }

  public static boolean isLoginTimedOut() {
    return loginTimedOut;
  }

  public static void setLoginTimedOut(boolean b) {
    loginTimedOut = b;
  }

  public static boolean isFetchTimedOut() {
    return fetchTimedOut;
  }

  public static void setFetchTimedOut(boolean b) {
    fetchTimedOut = b;
  }

  public static boolean isSendTimedOut() {
    return sendTimedOut;
  }

  public static void setSendTimedOut(boolean b) {
    sendTimedOut = b;
  }

  /**
   * Bit 4 (inverted like the other flag bits, set by default): the start password is asked for.
   */
  public final boolean isPasswordEnabled() {
    return (flags & 0x10) == 0;
  }

  public final void setPasswordEnabled(boolean b) {
    byte b1 = flags;
    // false sets bit 4 and true clears it. After reset stores 17, isPasswordEnabled returns false.
    flags = (byte) (!b ? b1 | 0x10 : b1 & 0xef);
  }
}
