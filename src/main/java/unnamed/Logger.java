package unnamed;

import java.io.OutputStream;

import com.synolor.main.MIDApp;

/**
 * The program's log. Callers write one batch at a time: open(), one or more write(msg, level),
 * close(). The level is 0 (off) or 1..5 (Fatal, Error, Warning, Debug, Data); a line is kept when
 * its level is at or below the set level. The set level is the "protocol" byte of MailSettings.
 * Kept lines are appended to LOG_NAME + fileSuffix in the storage folder when the batch closes.
 */
public final class Logger
{
  /**
   * FileTool.deleteRecursive keeps files with this ending when it clears the storage folders.
   */
  public static final String fileSuffix = ".log";
  private static final String LOG_NAME = "mail";
  private static final String[] LEVEL_NAMES = { "Fatal", "Error", "Warning", "Debug", "Data" };

  private static final Object logLock = new Object();
  private static byte level = 0;
  private static int depth = 0;
  private static Thread flusher = null;
  private static StringBuffer pending = new StringBuffer();

  private Logger()
  {
  }

  public static void configure(byte newLevel)
  {
    level = newLevel;
  }

  public static byte getLevel()
  {
    return level;
  }

  /**
   * The label of the set level followed by the "current level" marker, e.g. "Error(Current Log
   * Level)". With logging off there is no label and "" is returned.
   */
  public static String getLevelText()
  {
    if (level < 1 || level > LEVEL_NAMES.length) {
      return "";
    }
    return LEVEL_NAMES[level - 1] + AppResources.currentLogLevelLabel;
  }

  /**
   * Sets the level and saves it in the "sys" record. Returns false when the record could not be
   * saved; the new level is in use either way.
   */
  public static boolean applyLevel(byte newLevel)
  {
    configure(newLevel);
    MIDApp.settings.setLogLevel(newLevel);
    return new DataTable().updateRecord("sys", MIDApp.settings, 1) == 0;
  }

  public static void open()
  {
    synchronized (logLock) {
      depth++;
    }
  }

  public static void write(String message, byte msgLevel)
  {
    if (level == 0 || msgLevel < 1 || msgLevel > level) {
      return;
    }
    synchronized (logLock) {
      // FileTool logs its own failures; those raised while the log itself is written are dropped.
      if (flusher == Thread.currentThread()) {
        return;
      }
      pending.append(MailUtils.currentTimeString()).append(' ')
        .append(LEVEL_NAMES[msgLevel - 1]).append(": ").append(message).append("\r\n");
    }
  }

  /**
   * Ends a batch. When the last open batch ends, the kept lines are appended to the log file.
   */
  public static void close()
  {
    String text;
    synchronized (logLock) {
      if (depth > 0) {
        depth--;
      }
      if (depth > 0 || flusher != null || pending.length() == 0) {
        return;
      }
      text = pending.toString();
      pending = new StringBuffer();
      flusher = Thread.currentThread();
    }
    try {
      append(text);
    } finally {
      synchronized (logLock) {
        flusher = null;
      }
    }
  }

  private static void append(String text)
  {
    FileTool file = new FileTool();
    OutputStream out = null;
    try {
      if (file.open(AppResources.defaultDirPath + LOG_NAME + fileSuffix, 3)) {
        out = file.connection.openOutputStream(file.connection.fileSize());
        out.write(text.getBytes("UTF-8"));
        out.flush();
      }
    } catch (Exception e) {
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (Exception e) {
      }
      file.close();
    }
  }
}
