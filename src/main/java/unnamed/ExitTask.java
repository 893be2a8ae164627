package unnamed;

import java.util.TimerTask;

/**
 * Acts only while the static flag is set. The flag is shared by all instances, so
 * setPending(false) stops any scheduled run. It is cleared after acting so one arming fires once.
 * target must be a LoginScreen.
 */
final class ExitTask extends TimerTask
{
    private static boolean pending = false;
    private Object target = null;

    public ExitTask(Object emitter)
    {
        target = emitter;
    }

    public final void run()
    {
        if(target != null && pending)
        {
            MailSettings.setDebug(true);
            LoginScreen source = (LoginScreen)target;
            source.finish();
            pending = false;
        }
    }

    public static void setPending(boolean flag)
    {
        pending = flag;
    }
}
