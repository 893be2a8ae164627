package unnamed;

import java.util.TimerTask;

/**
 * Time-out of an attachment download (TimerManager mode 5). Acts only while the static flag is
 * set. The flag is shared by all instances, so setPending(false) stops any scheduled run. run
 * clears it, in the same lock as the check, before acting, so one arming fires once. target must be
 * an AttachmentLoader.
 */
final class DownloadTimeoutTask extends TimerTask
{
    private static boolean pending = false;
    private Object target = null;

    public DownloadTimeoutTask(Object emitter)
    {
        target = emitter;
    }

    public final void run()
    {
        boolean fire;
        synchronized(DownloadTimeoutTask.class)
        {
            fire = target != null && pending;
            if(fire)
                pending = false;
        }
        if(fire)
        {
            // finish() acts only while this flag is set.
            MailSettings.setDownloadTimedOut(true);
            AttachmentLoader source = (AttachmentLoader)target;
            source.finish();
        }
    }

    public static synchronized void setPending(boolean flag)
    {
        pending = flag;
    }
}
