package unnamed;

import java.util.TimerTask;

/**
 * Acts only while the static flag is set. The flag is shared by all instances, so
 * setPending(false) stops any scheduled run. run clears it, in the same lock as the check, before
 * acting, so one arming fires once.
 * target must be a RecipientEditor.
 */
final class LogoutTask extends TimerTask
{
    private Object target = null;
    private static boolean pending = false;

    public LogoutTask(Object emitter)
    {
        target = emitter;
    }

    public final void run()
    {
        boolean fire;
        synchronized(LogoutTask.class)
        {
            fire = target != null && pending;
            if(fire)
                pending = false;
        }
        if(fire)
        {
            MailSettings.setFilterSaveTimedOut(true);
            RecipientEditor source = (RecipientEditor)target;
            source.onResume();
        }
    }

    public static synchronized void setPending(boolean flag)
    {
        pending = flag;
    }
}
