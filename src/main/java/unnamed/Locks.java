package unnamed;

/**
 * Lock names used by the folder screens; they are the objects of AppState.
 */
public final class Locks
{
  public static final Object scriptLock = AppState.fileLock;
  public static final Object folderLock = AppState.fileLock;
  public static final Object mailLock = AppState.lock;

  private Locks()
  {
  }
}
