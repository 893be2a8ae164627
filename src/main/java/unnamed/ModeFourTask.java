package unnamed;

import java.util.TimerTask;

/**
 * Time-out of a server call of MailSyncTask, such as pausing receiving or loading filter rules
 * (TimerManager mode 4). Acts only while the static flag is set. The flag is shared by all
 * instances, so setPending(false) stops any scheduled run. It is cleared after acting so one
 * arming fires once. target must be a MailSyncTask.
 */
final class ModeFourTask extends TimerTask
{
    private static boolean pending = false;
    private Object target = null;

    public ModeFourTask(Object emitter)
    {
        target = emitter;
    }

    public final void run()
    {
        if(target != null && pending)
        {
            // onAuthFailure() acts only while this flag is set.
            MailSettings.setConnected(true);
            MailSyncTask source = (MailSyncTask)target;
            source.onAuthFailure();
            pending = false;
        }
    }

    public static void setPending(boolean flag)
    {
        pending = flag;
    }
}
