package unnamed;

import java.util.TimerTask;

/**
 * Time-out of a mail send (TimerManager mode 3). Acts only while the static flag is set. The flag
 * is shared by all instances, so setPending(false) stops any scheduled run. run clears it, in the
 * same lock as the check, before acting, so one arming fires once. target must be a MailSendCanvas.
 */
final class SendTimeoutTask extends TimerTask
{
    private static boolean pending = false;
    private Object target = null;

    public SendTimeoutTask(Object emitter)
    {
        target = emitter;
    }

    public final void run()
    {
        boolean fire;
        synchronized(SendTimeoutTask.class)
        {
            fire = target != null && pending;
            if(fire)
                pending = false;
        }
        if(fire)
        {
            // abort() acts only while this flag is set.
            MailSettings.setSendTimedOut(true);
            MailSendCanvas source = (MailSendCanvas)target;
            source.abort();
        }
    }

    public static synchronized void setPending(boolean flag)
    {
        pending = flag;
    }
}
