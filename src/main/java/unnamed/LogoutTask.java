package unnamed;

import java.util.TimerTask;

/**
 * Acts only while the static flag is set. The flag is shared by all instances, so
 * setPending(false) stops any scheduled run. It is cleared after acting so one arming fires once.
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
        if(target != null && pending)
        {
            MailSettings.setEnabled(true);
            RecipientEditor source = (RecipientEditor)target;
            source.onResume();
            pending = false;
        }
    }

    public static void setPending(boolean flag)
    {
        pending = flag;
    }
}
