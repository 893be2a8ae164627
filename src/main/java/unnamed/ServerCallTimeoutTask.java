package unnamed;

import java.util.TimerTask;

/**
 * Time-out of a server call of MailSyncTask, such as pausing receiving or loading filter rules
 * (TimerManager mode 4). Acts only while the static flag is set. The flag is shared by all
 * instances, so setPending(false) stops any scheduled run. run clears it, in the same lock as the
 * check, before acting, so one arming fires once. target must be a MailSyncTask.
 */
final class ServerCallTimeoutTask extends TimerTask
{
    private static boolean pending = false;
    private Object target = null;

    public ServerCallTimeoutTask(Object emitter)
    {
        target = emitter;
    }

    public final void run()
    {
        boolean fire;
        synchronized(ServerCallTimeoutTask.class)
        {
            fire = target != null && pending;
            if(fire)
                pending = false;
        }
        if(fire)
        {
            // onAuthFailure() acts only while this flag is set.
            MailSettings.setServerCallTimedOut(true);
            MailSyncTask source = (MailSyncTask)target;
            source.onAuthFailure();
        }
    }

    public static synchronized void setPending(boolean flag)
    {
        pending = flag;
    }
}
