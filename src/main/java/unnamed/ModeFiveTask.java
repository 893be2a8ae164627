package unnamed;

import java.util.TimerTask;

/**
 * Time-out of an attachment download (TimerManager mode 5). Acts only while the static flag is
 * set. The flag is shared by all instances, so setPending(false) stops any scheduled run. It is
 * cleared after acting so one arming fires once. target must be an AttachmentLoader.
 */
final class ModeFiveTask extends TimerTask
{
    private static boolean pending = false;
    private Object target = null;

    public ModeFiveTask(Object emitter)
    {
        target = emitter;
    }

    public final void run()
    {
        if(target != null && pending)
        {
            // finish() acts only while this flag is set.
            MailSettings.setBusy(true);
            AttachmentLoader source = (AttachmentLoader)target;
            source.finish();
            pending = false;
        }
    }

    public static void setPending(boolean flag)
    {
        pending = flag;
    }
}
