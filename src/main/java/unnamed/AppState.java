package unnamed;

/**
 * The shared lock objects. One object stands for each group of data; the other names in
 * AppState, SyncLock and Locks refer to these same objects. Where two are nested, the order is
 * SyncLock.mailLock, then queueLock, then fileLock, then lock.
 */
public final class AppState
{
  /**
   * MIDApp.entries, groups, currentAccount and the item counters, with the header tables.
   */
  public static final Object lock = new Object();
  public static final Object itemLock = lock;
  public static final Object storeLock = lock;
  public static final Object receiveLock = lock;

  /**
   * The send queue MailSendTask.accountList and MailSettings.lastError.
   */
  public static final Object queueLock = new Object();
  public static final Object sendLock = queueLock;

  /**
   * The subdir tables that hold the move rules, and the account-info file.
   */
  public static final Object fileLock = new Object();

  /**
   * The acc tables and the account list in the "sys" record, while a push configures accounts.
   */
  public static final Object accountLock = new Object();

  /**
   * MailConstants.pushState during the push handshake.
   */
  public static final Object stateLock = new Object();

  private AppState()
  {
  }
}
