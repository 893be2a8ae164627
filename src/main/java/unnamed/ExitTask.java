package unnamed;

import java.util.TimerTask;

/**
 * Acts only while the static flag is set. The flag is shared by all instances, so
 * setPending(false) stops any scheduled run. run clears it, in the same lock as the check, before
 * acting, so one arming fires once.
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
        boolean fire;
        synchronized(ExitTask.class)
        {
            fire = target != null && pending;
            if(fire)
                pending = false;
        }
        if(fire)
        {
            MailSettings.setLoginTimedOut(true);
            LoginScreen source = (LoginScreen)target;
            source.finish();
        }
    }

    public static synchronized void setPending(boolean flag)
    {
        pending = flag;
    }
}
