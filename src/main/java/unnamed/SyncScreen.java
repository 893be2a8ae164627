/*
 * Shows a waiting message while a worker thread fetches mail for one account, then reports the
 * outcome and reacts to new mail. The first constructor builds the protocol client and starts run
 * on its own thread; the second only wraps an existing client, adds no commands and never paints.
 * run waits out any CONNECT state in MIDApp, fetches, updates the shared MailPoller.pending count,
 * may start a MailSendTask, and then repaints, plays a sound, or updates
 * WapPushHandler.pendingItems and shows a MessageScreen. The Back and Cancel commands set flags
 * that run reads after the fetch returns.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class SyncScreen extends BaseCanvas implements Runnable {

    /**
     * Fetch outcome: negative values are errors mapped to messages, -500 and -501 end quietly, and
     * zero or positive values are taken off MailPoller.pending.
     */
    int errorCode;
    /**
     * False only in the second constructor, which makes paint draw nothing.
     */
    private boolean paintEnabled;
    /**
     * Text drawn by paint; a CRLF in it splits it into two fixed lines.
     */
    public String message = AppResources.waitText;
    MailProtocolClient connection;
    Thread worker;
    private MailConfig account;
    /**
     * Set by Back unless exitAllowed is true; after a successful fetch it switches new-mail
     * handling to the notice and MessageScreen path.
     */
    private boolean hasNewMail;
    public boolean exitAllowed;
    /**
     * Set by Cancel; run skips the fetch if the flag is already set, and stops before the send
     * task and result display if it is set during the fetch.
     */
    public boolean cancelled;

    public SyncScreen(MailConfig account) {
        this.errorCode = 0;
        this.paintEnabled = true;
        this.connection = null;
        this.worker = null;
        this.account = null;
        this.hasNewMail = false;
        this.exitAllowed = false;
        this.cancelled = false;

        this.account = account;
        // Mode byte 0 and MODE_FETCH are passed along with this screen, which run also hands to
        // fetchMail.
        connection = new MailProtocolClient((byte) 0, this.account, this, TimerManager.MODE_FETCH);

        this.addCommand(AppResources.backCommand);
        this.addCommand(AppResources.cancelCommand);
        this.setCommandListener(this);

        if (worker == null) {
            worker = new Thread(this);
        }
        // The thread starts last, after every field is set, because run reads account and
        // connection immediately.
        worker.start();
    }

    /**
     * Builds an idle instance around an existing client, with no commands, no thread and painting
     * disabled; account stays null.
     */
    public SyncScreen(boolean checkTimeout, MailProtocolClient connection) {
        this.errorCode = 0;
        this.paintEnabled = true;
        this.connection = null;
        this.worker = null;
        this.account = null;
        this.hasNewMail = false;
        this.exitAllowed = false;
        this.cancelled = false;
        this.paintEnabled = false;
        this.connection = connection;
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
    }

    public final void paint(Graphics g) {
        if (paintEnabled) {
            g.setClip(0, 0, AppResources.screenWidth, AppResources.screenHeight);
            g.setColor(11066879);
            g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);
            g.setColor(0);
            g.setFont(AppResources.defaultFont);

            int splitPos = 0;
            if ((splitPos = message.indexOf("\r\n")) == -1) {
                Vector lines = MailUtils.wrapTextToWidth(message);
                // Lines step by font height plus one, and the block ends at mid-screen: with 3
                // lines, a 15-pixel font and a 320-pixel screen, y starts at 160 - 2 * 16 = 128
                // and the lines go at 128, 144 and 160.
                int y = AppResources.screenHeight / 2 - (lines.size() - 1) * (g.getFont().getHeight() + 1);

                for (int i = 0; i < lines.size(); ++i) {
                    // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so each line is centred
                    // horizontally on screenWidth / 2.
                    g.drawString((String) lines.elementAt(i), AppResources.screenWidth / 2, y + i * (g.getFont().getHeight() + 1), 17);
                }
            } else {
                // Only the first CRLF splits the text; the two parts sit 13 pixels above and below
                // the middle, and any later CRLF stays inside the second part.
                g.drawString(message.substring(0, splitPos), AppResources.screenWidth / 2, AppResources.screenHeight / 2 - 13, 17);
                g.drawString(message.substring(splitPos + 2, message.length()), AppResources.screenWidth / 2, AppResources.screenHeight / 2 + 13, 17);
            }
        }
    }

    public final void run() {
        MIDApp.instance.showScreen(this);
        this.repaint();
        // Blocks while the state is CONNECT, then marks PAUSE; every branch below sets RESUME
        // again before returning.
        MIDApp.waitAndSetState("PAUSE");

        // The fetch is skipped when cancelled or when SyncLock.stopAccount names this account or
        // All; that branch resets stopAccount to No.
        if (!cancelled && !SyncLock.stopAccount.equals(account.getAccountName())
                && !SyncLock.stopAccount.equals("All")) {
            Hashtable result = connection.fetchMail(this);
            connection.clearBusy();

            // A timeout overrides any result code with -46; a result without the status key counts
            // as -13.
            if (MailSettings.isFetchTimedOut()) {
                this.errorCode = -46;
                message = AppResources.getErrorMessage(this.errorCode);
            } else if (result.get(AppResources.resultKey) != null) {
                this.errorCode = ((Integer) result.get(AppResources.resultKey)).intValue();
            } else {
                this.errorCode = -13;
            }

            // -500 and -501 only release the busy flag and resume, leaving the message, commands
            // and pending count as they were.
            if (this.errorCode == -500 || this.errorCode == -501) {
                MailProtocolClient.busy = false;
                MIDApp.waitAndSetState("RESUME");
            } else {
                // Zero or an error clears the pending count; a positive code is subtracted under
                // the MailPoller class lock and floored at zero, so 5 pending minus 3 leaves 2 and
                // minus 7 leaves 0.
                if (this.errorCode <= 0) {
                    MailPoller.pending = 0;
                } else if (this.errorCode > 0) {
                    synchronized (MailPoller.class) {
                        MailPoller.pending -= this.errorCode;
                        if (MailPoller.pending < 0) {
                            MailPoller.pending = 0;
                        }
                    }
                }

                this.removeCommand(AppResources.cancelCommand);
                // A Cancel pressed during the fetch stops here, after the Cancel command is
                // removed but before any send task or result display.
                if (cancelled) {
                    MIDApp.waitAndSetState("RESUME");
                    return;
                }

                // A send pass starts for the currently open account, which may differ from this
                // screen's account, unless a send canvas is running or that account is being
                // stopped.
                if (MIDApp.currentAccount != null && !MailSendCanvas.running
                        && !SyncLock.stopAccount.equals(MIDApp.currentAccount
                                .getAccountName())
                        && !SyncLock.stopAccount.equals("All")) {
                    MailSendTask cur;
                    (cur = new MailSendTask(MIDApp.currentAccount, false))
                            .startSync();
                }

                if (this.errorCode < 0) {
                    message = AppResources.getErrorMessage(this.errorCode);
                    this.repaint();
                } else {
                    // mailCount is the size of the result's mail vector; a successful result is
                    // expected to contain it.
                    int mailCount = ((Vector) result.get("mail")).size();

                    if (this.hasNewMail) {
                        if (mailCount > 0) {
                            int storedCount = 0;
                            int pos = 0;
                            String accountPassword = this.account.getDisplayName();

                            Vector data = new Vector(2);

                            boolean accountFound = false;

                            // while the message list is open, add the new mail to this account's pending count
                            if (WapPushHandler.pendingItems != null
                                    && WapPushHandler.pendingItems.size() > 0
                                    && MIDApp.instance.getCurrentScreen() instanceof MessageScreen
                                    && ((MessageScreen) MIDApp.instance.getCurrentScreen()).getMode() == 8) {
                                // Each pendingItems entry is a Vector of a count string and a
                                // MailConfig; an entry with a matching trimmed account name gets
                                // the new messages added, so a cached 2 plus 3 fetched becomes 5,
                                // and with no match a new entry is appended.
                                while (true) {
                                    if (pos < WapPushHandler.pendingItems.size()) {
                                        MailConfig cache = (MailConfig) ((Vector) WapPushHandler.pendingItems
                                                .elementAt(pos)).elementAt(1);
                                        if (cache.getAccountName().trim().equals(
                                                this.account.getAccountName().trim())) {
                                            accountFound = true;
                                            int cachedCount = Integer.parseInt(((Vector) WapPushHandler.pendingItems
                                                    .elementAt(pos)).elementAt(0)
                                                    .toString().trim());
                                            storedCount = cachedCount
                                                    + ((Vector) result.get("mail"))
                                                    .size();
                                            data.removeAllElements();
                                            data.addElement(Integer
                                                    .toString(storedCount));
                                            data.addElement(this.account);
                                            WapPushHandler.pendingItems
                                                    .setElementAt(data, pos);
                                            break;
                                        }
                                        ++pos;
                                        continue;
                                    }

                                    if (accountFound) {
                                        break;
                                    }

                                    data.removeAllElements();
                                    data.addElement(Integer
                                            .toString(((Vector) result
                                                    .get("mail")).size()));
                                    data.addElement(this.account);
                                    WapPushHandler.pendingItems.addElement(data);
                                    break;
                                }
                            } else if (WapPushHandler.pendingItems != null
                                    && WapPushHandler.pendingItems.size() > 0
                                    && (!(MIDApp.instance
                                    .getCurrentScreen() instanceof MessageScreen)
                                    || MIDApp.instance
                                    .getCurrentScreen() instanceof MessageScreen
                                    && ((MessageScreen) MIDApp.instance
                                    .getCurrentScreen()).getMode() != 8)) {
                                WapPushHandler.pendingItems.removeAllElements();
                                WapPushHandler.pendingItems = null;
                            }

                            new MailSyncTask(MailSyncTask.ACTION_PLAY_SOUND,
                                    (byte) 0);

                            // The list can only be non-empty here on a mode-8 MessageScreen, so
                            // the cast targets that screen and it reloads its list; otherwise,
                            // with notices enabled, the list is reset to this one account's count
                            // and a new MessageScreen opens with the current screen passed in.
                            if (WapPushHandler.pendingItems != null
                                    && WapPushHandler.pendingItems.size() > 0) {
                                MessageScreen messages = (MessageScreen) MIDApp.instance
                                        .getCurrentScreen();
                                ((Vector) result.get("mail")).size();
                                messages.loadList();
                            } else if (MIDApp.settings.isNewMailNoticeEnabled()) {
                                if (WapPushHandler.pendingItems != null) {
                                    WapPushHandler.pendingItems
                                            .removeAllElements();
                                } else {
                                    WapPushHandler.pendingItems = new Vector();
                                }
                                data.removeAllElements();
                                data.addElement(Integer.toString(((Vector) result
                                        .get("mail")).size()));
                                data.addElement(this.account);
                                WapPushHandler.pendingItems.addElement(data);

                                MessageScreen screen = new MessageScreen(
                                        (Vector) result.get("mail"),
                                        new StartupChecker(
                                        (Vector) result.get("mail"),
                                        this.account),
                                        MIDApp.instance.getCurrentScreen(),
                                        accountPassword, this.account);
                                MIDApp.instance.showScreen(screen);
                            }
                        }
                    } else {
                        // When Back was not pressed, new mail only triggers the sound task and the
                        // screen repaints with its existing message.
                        if (mailCount > 0) {
                            new MailSyncTask(MailSyncTask.ACTION_PLAY_SOUND,
                                    (byte) 0);
                        }
                        this.repaint();
                    }
                }
                MIDApp.waitAndSetState("RESUME");
            }
        } else {
            MailProtocolClient.busy = false;
            SyncLock.stopAccount = "No";
            MIDApp.waitAndSetState("RESUME");
        }
    }

    public final void keyReleased(int keyCode) {
        // Key code -7 switches to a new mode-1 mail list while the worker thread carries on with
        // the fetch.
        if (keyCode == -7) {
            MIDApp.instance.showScreen(new MailListCanvas(1, false));

        }
    }

    public final void commandAction(Command cmd, Displayable d) {
        // Back leaves for a fresh copy of the pending screen's type, keeping a MailListCanvas
        // category; for any other pending screen the display stays as it is, and the fetch keeps
        // running in either case.
        if (cmd == AppResources.backCommand) {
            if (MIDApp.instance.getPendingScreen() instanceof FolderListScreen) {
                MIDApp.instance.showScreen(new FolderListScreen());
            } else if (MIDApp.instance.getPendingScreen() instanceof MailListCanvas) {
                int nextCategory = ((MailListCanvas) MIDApp.instance.getPendingScreen()).category;
                MIDApp.instance.showScreen(new MailListCanvas(nextCategory,
                        false));
            }

            if (!exitAllowed) {
                hasNewMail = true;
            }

        } else if (cmd == AppResources.cancelCommand) {
            // Cancel does not interrupt the fetch; it clears the client's busy flag and sets
            // cancelled, which run checks both before and after fetching.
            cancelled = true;
            MailProtocolClient.busy = false;
            this.removeCommand(AppResources.cancelCommand);
            MailUtils.sleepQuietly(300L);
            message = AppResources.cancelOperationText;
            this.repaint();
        }
    }
}
