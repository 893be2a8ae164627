/*
 * Runs a background loop that checks for new mail once it has been started by recordResult.
 * recordResult sets the shared volatile fields; run wakes every 60 seconds and fetches mail for
 * MIDApp.currentAccount only when mode is non-zero, polling is not paused, more than 1800 seconds
 * have passed since lastActivity, and pending is positive. A positive result lowers pending, plays
 * a sound and shows the fetched mail; a negative result clears pending and, for code -5, shows an
 * error once.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 自动检测新信的线程
 *
 */
public final class MailPoller implements Runnable {

    private static MailProtocolClient session = null;
    /**
     * Stays 0 until recordResult first runs; while it is 0, run never fetches.
     */
    private static volatile byte mode = 0;
    private static volatile boolean paused = false;
    private static volatile long lastActivity = -1L;
    /**
     * recordResult with a negative count adds one to this and a non-negative count clears it;
     * fetch results lower it or clear it.
     */
    public static volatile int pending = 0;

    public final void run() {
        boolean shouldCheck = false;

        do {
            MailUtils.sleepQuietly(60000L);
            if (mode != 0) {
                // lastActivity and this value are both in seconds.
                long l = System.currentTimeMillis() / 1000L;
                if (!paused) {
                    // For example, lastActivity 1000, now 2900 and pending 1 give 1900 > 1800, so
                    // a fetch runs. run never updates lastActivity, so after the gap every
                    // minute's pass fetches while pending stays positive.
                    shouldCheck = l - lastActivity > 1800L && pending > 0;
                    if (shouldCheck) {
                        MailConfig mailConfig = MIDApp.currentAccount;
                        try {
                            session = new MailProtocolClient((byte) 0, mailConfig);
                            final SyncScreen syncScreen = new SyncScreen(false, session);
                            final Hashtable responseData = session.fetchMail(syncScreen);
                            final int resultCode = ((Integer) responseData.get(AppResources.resultKey)).intValue();
                            if (resultCode > 0) {
                                // This uses the same class monitor as the static synchronized
                                // recordResult, so the subtraction and clamp cannot interleave
                                // with it.
                                synchronized (MailPoller.class) {
                                    pending -= resultCode;
                                    if (pending < 0) {
                                        pending = 0;
                                    }
                                }
                                new MailSyncTask(MailSyncTask.ACTION_PLAY_SOUND, (byte) 0);
                                final MessageScreen smsListScreen = new MessageScreen(((Vector) responseData.get("mail")), new StartupChecker((Vector) responseData.get("mail"), mailConfig), MIDApp.instance.getCurrentScreen(), "", null);
                                MIDApp.instance.showScreen(smsListScreen);
                            }
                            if (resultCode < 0) {
                                pending = 0;
                            }
                            // The message is shown only while SelectionCanvas is unconfirmed. It
                            // is set confirmed before showing, so later -5 results stay silent
                            // until something clears that flag.
                            if (resultCode < 0 && resultCode == -5 && !SelectionCanvas.isConfirmed()) {
                                new MailSyncTask(MailSyncTask.ACTION_PLAY_SOUND, (byte) 1);
                                final String errorText = AppResources.getErrorMessage(resultCode);
                                SelectionCanvas.setConfirmed(true);
                                final SelectionCanvas syncMessage = new SelectionCanvas(errorText, MIDApp.instance.getCurrentScreen(), AppResources.okCommand, null, null);
                                MIDApp.instance.showScreen(syncMessage);
                            }
                        } catch (Exception ex) {
                            // 出错时忽略，等待下一轮检测
                        } finally {
                            // clearBusy runs whatever the fetch outcome, including exceptions that
                            // the catch swallows.
                            if (session != null) {
                                session.clearBusy();
                            }
                        }
                    } else {
                        continue;
                    }
                }
            } else {
                // While polling has not started, the first pass stamps lastActivity once;
                // recordResult later overwrites it.
                if (MailPoller.lastActivity == -1L) {
                    MailPoller.lastActivity =
                        System.currentTimeMillis() / 1000L;
                }
            }
        } while (true);
    }

    /**
     * For example, two calls with -1 leave pending at 2 and polling active, and a later call with
     * 3 pauses polling and clears pending.
     */
    public static synchronized void recordResult(int messageCount) {
       mode = 1;
       lastActivity = System.currentTimeMillis() / 1000L;
       if (messageCount < 0) {
           paused = false;
           pending++;
       }
       else {
           paused = true;
           pending = 0;
       }
    }
}
