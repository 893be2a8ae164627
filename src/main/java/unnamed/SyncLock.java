package unnamed;

/**
 * Lock names used by the mail transfer code, and the state that stops or cancels a transfer.
 * All locks but mailLock are the objects of AppState.
 */
public final class SyncLock
{
  public static final Object lock = AppState.lock;
  public static final Object entriesLock = AppState.lock;
  public static final Object countLock = AppState.lock;
  public static final Object syncLock = AppState.queueLock;
  public static final Object ruleLock = AppState.fileLock;
  /**
   * Held while one received mail is filed and stored; the other locks are taken inside it.
   */
  public static final Object mailLock = new Object();

  /**
   * The account whose transfers must stop: "No" for none, "All" for every account, or an account
   * name. Set when an account is deleted or all stores are cleared, and back to "No" when the
   * transfer that saw it ends.
   */
  public static volatile String stopAccount = "No";
  /**
   * Set when the user cancels loading the filter rules.
   */
  public static volatile boolean cancelLoad = false;
  /**
   * Set when the user cancels enabling or disabling an account.
   */
  public static volatile boolean cancelSetting = false;
  /**
   * Set when the user cancels saving the filter rules.
   */
  public static volatile boolean cancelSave = false;

  private SyncLock()
  {
  }
}
