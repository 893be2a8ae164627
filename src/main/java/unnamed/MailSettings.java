package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * The static flags are shared by every instance. The instance fields hold one account's settings.
 */
public final class MailSettings {
  private String username = "";
  private String password = "";
  private String email = "";
  public static String lastError = null;
  private int retryCount;
  private byte flags;
  private String folder = "";
  private byte mode;
  private static boolean debug = false;
  private static boolean sound = false;
  private static boolean vibrate = false;
  private static boolean connected = false;
  private static boolean busy = false;
  private static boolean enabled = false;
  private String rule = "";
  private String interval;
  private int ruleCount;
  private String hostName;
  private byte protocol;
  private String dayRange = "";
  private String nightRange = "";
  private String quietRange = "";
  private String serviceNumber = "";
  private Vector items;
  private Displayable screen;

  public MailSettings() {
    protocol = 2;
    items = new Vector();
  }

  public final void reset() {
    rule = "";
    interval = "0";
    ruleCount = 0;
    retryCount = 0;
    mode = 3;
    folder = "/phone/PushEmail/";
    dayRange = "1 12:00-13:00";
    nightRange = "1 22:30-7:30";
    quietRange = "1 0:00-0:00";
    // 17 sets bits 0 and 4, so isFlagBit0 starts false and isFlagBit1, isFlagBit2 and isFlagBit5
    // start true.
    flags = (byte) 17;
    username = "";
    serviceNumber = "10086";
  }

  /**
   * interval is the text after the first '*' up to the next space or the end. For "a *30 b" it is
   * "30", and with no '*' it is "0". ruleCount is the number of space-split tokens, or 0 when the
   * rule is null or empty.
   */
  public final void setRule(String rule) {
    this.rule = null;
    this.interval = null;
    this.rule = rule;

    String numbers;
    if (this.rule == null || this.rule.equals("") || this.rule.length() < 0) {
      numbers = "0";
    }
    else {
      int idx = this.rule.indexOf('*');
      if (idx >= 0) {
        int start = idx + 1;
        String probe = this.rule.substring(start, this.rule.length());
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

    this.interval = numbers;
    if (this.rule == null || this.rule.equals("") || this.rule.length() < 0) {
      this.ruleCount = 0;
    }
    else {
      String[] tokens = MailUtils.split(this.rule, " ");

      if (tokens.length > 0) {
        this.ruleCount = tokens.length;
      }
      else {
        this.ruleCount = 0;
      }
    }
  }

  public final void setMode(byte b) {
    mode = b;
  }

  public final void setFolder(String s) {
    folder = s;
  }

  public final void setUsername(String s) {
    username = s;
  }

  public final void setRetryCount(int i) {
    retryCount = i;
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

  /**
   * The flag bits are inverted. Passing true clears the bit, and isFlagBitN returns true when the
   * bit is clear.
   */
  public final void setFlagBit0(boolean b) {
    byte b1 = flags;
    flags = (byte) (!b ? b1 | 1 : b1 & 0xfe);
  }

  public final void setFlagBit1(boolean b) {
    byte b1 = flags;
    flags = (byte) (!b ? b1 | 2 : b1 & 0xfd);
  }

  public final void setFlagBit2(boolean b) {
    byte b1 = flags;
    flags = (byte) (!b ? b1 | 4 : b1 & 0xfb);
  }

  public final void setFlagBit5(boolean b) {
    byte b1 = flags;
    flags = (byte) (!b ? b1 | 0x20 : b1 & 0xdf);
  }

  /**
   * Keeps the low six bits and ORs in b unmasked. getType reads back only bits 6 and 7.
   */
  public final void setType(byte b) {
    byte b1 = flags;
    flags = (byte) (b1 & 0x3f | b);
  }

  public final void setServiceNumber(String s) {
    serviceNumber = s;
  }

  public final void setFlags(byte b) {
    flags = b;
  }

  public final void setProtocol(byte b) {
    protocol = b;
  }

  public final int getRuleCount() {
    return ruleCount;
  }

  public final String getRule() {
    return rule;
  }

  public final String getInterval() {
    return interval;
  }

  public final byte getMode() {
    return mode;
  }

  public final String getFolder() {
    return folder;
  }

  public final String getUsername() {
    return username;
  }

  public final int getRetryCount() {
    return retryCount;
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

  public final boolean isFlagBit0() {
    return (flags & 1) != 1;
  }

  public final boolean isFlagBit1() {
    return (flags & 2) != 2;
  }

  public final boolean isFlagBit2() {
    return (flags & 4) != 4;
  }

  public final byte getType() {
    return (byte) (flags & 0xc0);
  }

  public final boolean isFlagBit5() {
    return (flags & 0x20) != 0x20;
  }

  public final String getServiceNumber() {
    return serviceNumber;
  }

  public final byte getFlags() {
    return flags;
  }

  public final byte getProtocol() {
    return protocol;
  }

  /**
   * password, email, serviceNumber and protocol are not copied, so the copy keeps their
   * constructor defaults. items and screen are the same objects as in this instance.
   */
  public final MailSettings copy() {
    MailSettings ms = new MailSettings();

    ms.setRule(rule);

    ms.hostName = hostName;
    ms.mode = mode;
    ms.dayRange = dayRange;
    ms.nightRange = nightRange;
    ms.quietRange = quietRange;
    ms.folder = folder;
    ms.flags = flags;
    ms.username = username;
    ms.retryCount = retryCount;
    ms.screen = screen;
    ms.items = items;

    return ms;
  }

  public static boolean isConnected() {
    return connected;
  }

  public static void setConnected(boolean b) {
    connected = b;
  }

  public static boolean isBusy() {
    return busy;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static void setBusy(boolean b) {
    busy = b;
  }

  public static void setEnabled(boolean b) {
    enabled = b;
  }

  public static boolean isDebug() {
    return debug;
  }

  public static void setDebug(boolean b) {
    debug = b;
  }

  public static boolean isVibrate() {
    return vibrate;
  }

  public static void setVibrate(boolean b) {
    vibrate = b;
  }

  public static boolean isSound() {
    return sound;
  }

  public static void setSound(boolean b) {
    sound = b;
  }

  /**
   * Bit 4 (inverted like the other flag bits, set by default): the start password is asked for.
   */
  public final boolean isPasswordEnabled() {
    return (flags & 0x10) == 0;
  }

  public final void setPasswordEnabled(boolean b) {
    byte b1 = flags;
    flags = (byte) (!b ? b1 | 0x10 : b1 & 0xef);
  }
}
