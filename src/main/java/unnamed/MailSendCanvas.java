/*
 * Runs one pass of outgoing mail on its own thread and can draw a status line with a progress bar
 * while it works. The constructor starts the thread. run() claims the static running flag through
 * tryStart and pauses the application state. For each item in MailSendTask.accountList, it finds
 * the matching entry in MIDApp.entries, marks and saves it, loads its body files, sends it through
 * the worker and stores the outcome with saveMailState. SyncLock.stopAccount and the cancelled
 * flag are checked between steps. The finally block of run() and abort() reset the same shared
 * static state.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Being its own Runnable, the canvas is both the screen shown during sending and the body of the
 * send thread.
 */
public final class MailSendCanvas extends BaseCanvas implements Runnable {
    /**
     * Holds the last value returned by the worker's sendMessage; negative values are errors, and
     * -500 and -501 end the loop early.
     */
    private int resultCode = -1;
    /**
     * paint reads this to size the filled part of the bar; this class sets it through setProgress.
     */
    public int progress = 0; // 0-100
    private Account currentMail = null;
    /**
     * Static, so each new instance's constructor resets the text that every instance paints; paint
     * wraps it to the screen width.
     */
    private static String statusText = AppResources.initialStatus;
    /**
     * Created for this session in TimerManager.MODE_SEND; abort() closes its streams and drops the
     * reference.
     */
    private MailProtocolClient worker = null;
    /**
     * Stays true until a mail fails to send or its body cannot be opened, and then selects the
     * failure text at the end.
     */
    private boolean success = true;
    private Thread thread = null;
    /**
     * Static but replaced by every constructor, so instances created one after another hold
     * different monitors; tryStart is what keeps passes from overlapping.
     */
    private static Object lock = null; // 互斥锁
    /**
     * Shared by all instances; tryStart sets it, and the finally block of run() and abort() clear
     * it.
     */
    public static boolean running = false;
    private boolean pending = false;
    /**
     * Supplies the account name that is compared with SyncLock.stopAccount and used to load and
     * save headers.
     */
    private MailConfig session = null;
    /**
     * When false, nothing is drawn, no screen is switched to this canvas, and setProgress skips
     * repainting, so the send runs without a visible screen.
     */
    private boolean showProgress = true;
    /**
     * Incremented once for each mail whose send was attempted.
     */
    private int attemptCount = 0;
    /**
     * Set by the cancel command on the UI thread and polled by run() between steps.
     */
    public boolean cancelled = false;

    public MailSendCanvas(MailConfig session, boolean showProgress) {
        this.session = session;
        this.showProgress = showProgress;
        // The worker receives this canvas as well as the session, so it can report back while it
        // sends.
        this.worker = new MailProtocolClient((byte) 0, this.session, this, TimerManager.MODE_SEND);
        addCommand(AppResources.backCommand);
        addCommand(AppResources.cancelCommand);
        setCommandListener(this);
        statusText = AppResources.initialStatus;
        this.progress = 0;
        // A new lock object for this instance; a pass already running keeps holding the old one.
        lock = new Object();
        // On a fresh instance thread is always still null, so a new thread is always created.
        if (this.thread == null) {
            this.thread = new Thread(this);
        }
        // The thread starts last, after the commands, status text, progress and lock are set, so
        // run() sees them already set up.
        this.thread.start();
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }

    public void paint(Graphics g) {
        if (this.showProgress) { // 仅在需要显示进度时绘制
            Vector wrapped = MailUtils.wrapTextToWidth(statusText);
            g.setClip(0, 0, AppResources.screenWidth, AppResources.screenHeight);
            g.setColor(0x00A8DDFF);
            g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);
            g.setColor(0x00000000);
            g.setFont(AppResources.defaultFont);
            // Several wrapped lines are centred around the middle: with 3 lines on a
            // 320-pixel-high screen the first line starts at 160 - 21 = 139, and each following
            // line is 15 pixels lower.
            if (wrapped.size() > 1) {
                for (int i = 0; i < wrapped.size(); i++) {
                    g.drawString((String) wrapped.elementAt(i), AppResources.screenWidth / 2, AppResources.screenHeight / 2 - wrapped.size() * 7 + i * 15, Graphics.HCENTER | Graphics.TOP);
                }
            } else {
                g.drawString(statusText, AppResources.screenWidth / 2, AppResources.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            }
            g.setColor(0x00000000);
            g.drawRect(AppResources.screenWidth / 6, AppResources.screenHeight * 2 / 3, AppResources.screenWidth * 2 / 3, 15);
            g.setColor(0x00007BFF);
            // The fill width scales with progress: on a 240-pixel-wide screen the bar is 160 wide,
            // so 50% fills 80 - 1 = 79 pixels inside the border; at 0% the width is -1 and
            // fillRect draws nothing.
            g.fillRect(AppResources.screenWidth / 6 + 1, AppResources.screenHeight * 2 / 3 + 1, AppResources.screenWidth * 2 / 3 * this.progress / 100 - 1, 14);
            g.setColor(0x00FFFFFF);
            // The percentage is drawn in white, 2 pixels above the top of the bar.
            g.drawString(this.progress + "%", AppResources.screenWidth * 50 / 100, AppResources.screenHeight * 2 / 3 - 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    // 实现带进度通知的异步发送
    public void run() {
        // Another pass is already running. This instance only clears the worker's busy state and
        // returns to the list screen when visible; the queue stays with the running pass.
        if (!tryStart()) {
            // 防止重复启动
            this.thread = null;
            this.worker.clearBusy();
            if (this.showProgress) {
                MIDApp.instance.showScreen(new SelectionCanvas(AppResources.alertTitle, new MailListCanvas(2, false), AppResources.backCommand, null, null, (byte) 0));
            }
            return;
        }
        // tryStart has already set running, so this assignment only repeats it.
        running = true;
        if (this.showProgress) {
            // This canvas is shown only after this pass has claimed the start.
            MIDApp.instance.showScreen(this);
        }
        try {
            // A stop request for this account, or for "All", skips the whole pass, and control
            // goes straight to the finally block.
            if (!SyncLock.stopAccount.equals(this.session.getAccountName()) && !SyncLock.stopAccount.equals("All")) {
                // The whole pass, including every send, runs while holding this instance's lock.
                synchronized (lock) {
                    if (!this.cancelled) {
                        // Paused here and resumed with "RESUME" in saveMailState after each mail's
                        // headers are written, and again in the finally block.
                        MIDApp.waitAndSetState("PAUSE");
                        statusText = AppResources.pausingStatus;
                        // The bar reaches 10% after pausing and 20% once sending begins, unless a
                        // cancel arrives in between.
                        setProgress(10);
                        if (!this.cancelled) {
                            statusText = AppResources.sendingMailText;
                            setProgress(20);
                        }
                    }
                    // A null or empty queue returns at once; the finally block still resets the
                    // shared state.
                    if (MailSendTask.accountList != null && MailSendTask.accountList.length > 0) {
                        for (int acIdx = 0; acIdx < MailSendTask.accountList.length; acIdx++) {
                            if (!this.cancelled) {
                                // The stop request is checked again before each queued item,
                                // because it can be set while an earlier item is being sent.
                                if (!SyncLock.stopAccount.equals(this.session.getAccountName()) && !SyncLock.stopAccount.equals("All")) {
                                    // Cleared so that, if no entry matches, currentMail stays null
                                    // and the item is skipped.
                                    this.currentMail = null;
                                    boolean headersSaved = true;
                                    // The send lock and then the receive lock are both held while
                                    // the header array is searched, changed and saved.
                                    synchronized (AppState.sendLock) {
                                        synchronized (AppState.receiveLock) {
                                            // A linear search for the entry whose item id matches
                                            // the queued item; only the first match is handled.
                                            for (int mailIndex = 0; mailIndex < MIDApp.entries.length; mailIndex++) {
                                                if (this.cancelled) {
                                                    break;
                                                }
                                                // A return here still runs the finally block of
                                                // run(), so the queue and the stop flag are reset.
                                                if (SyncLock.stopAccount.equals(this.session.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                                                    return;
                                                }
                                                if (MIDApp.entries[mailIndex].getItemId() == MailSendTask.accountList[acIdx].getItemId()) {
                                                    // The old status is kept so it can be restored if
                                                    // the header save fails.
                                                    byte originalStatus = MIDApp.entries[mailIndex].getStatus();
                                                    // The entry takes the queued item's status; then
                                                    // status 7 becomes 4 and status 6 becomes 5 before
                                                    // the headers are saved.
                                                    MIDApp.entries[mailIndex].setStatus(MailSendTask.accountList[acIdx].getStatus());
                                                    if (MIDApp.entries[mailIndex].getStatus() == 7) {
                                                        MIDApp.entries[mailIndex].setStatus((byte) 4);
                                                    } else if (MIDApp.entries[mailIndex].getStatus() == 6) {
                                                        MIDApp.entries[mailIndex].setStatus((byte) 5);
                                                    }
                                                    DataTable dataTable = new DataTable();
                                                    // The whole header array of the account is written,
                                                    // not only this entry.
                                                    headersSaved = dataTable.saveHeaders(this.session.getAccountName(), MIDApp.entries);
                                                    if (!headersSaved) {
                                                        MIDApp.entries[mailIndex].setStatus(originalStatus);
                                                        break;
                                                    }
                                                    // Only items after the first set the sending text
                                                    // again, because the first item already got it
                                                    // before the loop.
                                                    if (acIdx > 0) {
                                                        statusText = AppResources.sendingMailText;
                                                    }
                                                    this.currentMail = new Account(MIDApp.entries[mailIndex]);
                                                    MailSettings.lastError = null;
                                                    // MailSettings.lastError carries this mail's stored
                                                    // last error while it is being sent.
                                                    MailSettings.lastError = this.currentMail.getLastError();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // 状态保存失败时跳过该邮件
                                    if (!headersSaved || this.currentMail == null) {
                                        continue;
                                    }
                                    if (this.cancelled) break;
                                    if (!SyncLock.stopAccount.equals(this.session.getAccountName()) && !SyncLock.stopAccount.equals("All")) {
                                        // The body path is built from the storage root, the
                                        // account id and the item id: root R, account 2 and item
                                        // 15 give R + "Acc2/Mail15/mail.bdy".
                                        String filePath = this.currentMail.getStorageRoot() + "Acc" + this.currentMail.getAccountId() + "/" + "Mail" + this.currentMail.getItemId() + "/mail.bdy";
                                        FileTool fileTool = new FileTool();
                                        // If the body file cannot be opened, the else branch below
                                        // marks the mail as failed with status 7 or 6.
                                        if (fileTool.open(filePath, 1)) {
                                            if (this.cancelled) {
                                                fileTool.close();
                                                break;
                                            }
                                            if (SyncLock.stopAccount.equals(this.session.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                                                fileTool.close();
                                                return;
                                            }
                                            byte[] bodyData;
                                            // The finally clause closes the file even if readAll
                                            // throws.
                                            try {
                                                bodyData = fileTool.readAll();
                                            } finally {
                                                fileTool.close();
                                            }
                                            // The body bytes are parsed into currentMail, which
                                            // then reports whether an extra body exists.
                                            this.currentMail = MailCodec.readFolder(this.currentMail, bodyData);
                                            if (this.currentMail.hasExtraBody()) {
                                                // Only the extra body file with index 0, E0.bdy, is
                                                // read.
                                                String filePath2 = this.currentMail.getStorageRoot() + "Acc" + this.currentMail.getAccountId() + "/" + "Mail" + this.currentMail.getItemId() + "/E" + 0 + ".bdy";
                                                if (this.cancelled) break;
                                                if (SyncLock.stopAccount.equals(this.session.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                                                    return;
                                                }
                                                // If the extra body cannot be opened, the mail is
                                                // still sent, only without directory items.
                                                if (fileTool.open(filePath2, 1)) {
                                                    bodyData = fileTool.readAll();
                                                    fileTool.close();
                                                    this.currentMail.setDirectoryItems(MailCodec.readDirectoryItems(bodyData));
                                                } else {
                                                    fileTool.close();
                                                }
                                            }
                                            if (this.cancelled) break;
                                            if (SyncLock.stopAccount.equals(this.session.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                                                return;
                                            }
                                            // The send blocks this thread; when it returns,
                                            // progress jumps from 20 to 80.
                                            this.resultCode = this.worker.sendMessage(this, this.currentMail);
                                            setProgress(80);
                                            repaint();
                                            if (MailSettings.isSendTimedOut()) {
                                                // When MailSettings.isSendTimedOut() is true, the send
                                                // result is replaced by -46 whatever the worker
                                                // returned.
                                                this.resultCode = -46;
                                            }
                                            // -500 only leaves the item loop, so quit and the
                                            // final status text still follow; -501 returns and
                                            // skips them.
                                            if (this.resultCode == -500) break;
                                            if (this.resultCode == -501) return;
                                            if (this.resultCode < 0) {
                                                // For -66 the status text is not replaced by an
                                                // error message.
                                                if (this.resultCode != -66) {
                                                    statusText = AppResources.getErrorMessage(this.resultCode);
                                                }
                                                // -66 puts the mail back to status 1 if it was 4, or
                                                // to 0 if it was 5.
                                                if (this.resultCode == -66) {
                                                    if (this.currentMail.getStatus() == 4) {
                                                        this.currentMail.setStatus((byte) 1);
                                                    } else if (this.currentMail.getStatus() == 5) {
                                                        this.currentMail.setStatus((byte) 0);
                                                    }
                                                } else if (this.resultCode == -4 || this.resultCode == -8 || this.resultCode == -11 || this.resultCode == -19 || this.resultCode == -25 || this.resultCode == -26 || this.resultCode == -27 || this.resultCode == -28 || this.resultCode == -29 || this.resultCode == -30 || this.resultCode == -31 || this.resultCode == -34 || this.resultCode == -35) {
                                                    if (this.currentMail.getStatus() == 4) {
                                                        this.currentMail.setStatus((byte) 13);
                                                    } else if (this.currentMail.getStatus() == 5) {
                                                        this.currentMail.setStatus((byte) 12);
                                                    }
                                                }
                                                setProgress(90);
                                                MailUtils.sleepQuietly(300);
                                                this.success = false;
                                            } else {
                                                // On success status 4 becomes 11 and status 5
                                                // becomes 10; saveMailState then moves such entries
                                                // to folder 3.
                                                statusText = AppResources.sentStatus;
                                                if (this.currentMail.getStatus() == 4) {
                                                    this.currentMail.setStatus((byte) 11);
                                                }
                                                if (this.currentMail.getStatus() == 5) {
                                                    this.currentMail.setStatus((byte) 10);
                                                }
                                                setProgress(90);
                                                MailUtils.sleepQuietly(300);
                                            }
                                            this.attemptCount++;
                                            // Writes the new status into the headers and resumes
                                            // the application state, which the next item's search
                                            // relies on.
                                            saveMailState();
                                            // The visible screen is rebuilt only when the session
                                            // is the account on screen: an outbox or sent list
                                            // (category 2 or 3) that is not read-only, or the
                                            // folder list.
                                            if (MIDApp.currentAccount != null && this.session.getAccountName().equals(MIDApp.currentAccount.getAccountName())) {
                                                Displayable currentDisplayable = MIDApp.getCurrentDisplayable();
                                                if (currentDisplayable instanceof MailListCanvas) {
                                                    int category = ((MailListCanvas) currentDisplayable).category;
                                                    if ((category == 2 || category == 3) && !((MailListCanvas) currentDisplayable).readOnly) {
                                                        MIDApp.instance.showScreen(new MailListCanvas(category, false));
                                                    }
                                                } else if (currentDisplayable instanceof FolderListScreen) {
                                                    MIDApp.instance.showScreen(new FolderListScreen());
                                                }
                                            }
                                        } else {
                                            // The file is closed here as well, even though opening
                                            // it failed.
                                            fileTool.close();
                                            if (this.cancelled) break;
                                            if (SyncLock.stopAccount.equals(this.session.getAccountName()) || SyncLock.stopAccount.equals("All")) {
                                                return;
                                            }
                                            // Status 4 becomes 7 and status 5 becomes 6; when a
                                            // later pass queues such an entry, the mapping near
                                            // the top turns 7 back into 4 and 6 back into 5.
                                            if (this.currentMail.getStatus() == 4) {
                                                this.currentMail.setStatus((byte) 7);
                                            } else if (this.currentMail.getStatus() == 5) {
                                                this.currentMail.setStatus((byte) 6);
                                            }
                                            saveMailState();
                                            if (MIDApp.currentAccount != null && this.session.getAccountName().equals(MIDApp.currentAccount.getAccountName())) {
                                                Displayable currentDisplayable = MIDApp.getCurrentDisplayable();
                                                if (currentDisplayable instanceof MailListCanvas) {
                                                    int category = ((MailListCanvas) currentDisplayable).category;
                                                    if ((category == 2 || category == 3) && !((MailListCanvas) currentDisplayable).readOnly) {
                                                        MIDApp.instance.showScreen(new MailListCanvas(category, false));
                                                    }
                                                } else if (currentDisplayable instanceof FolderListScreen) {
                                                    MIDApp.instance.showScreen(new FolderListScreen());
                                                }
                                            }
                                            statusText = AppResources.failedStatus;
                                            setProgress(90);
                                            this.success = false;
                                        }
                                    } else {
                                        // Reached when a stop request appears after the search;
                                        // the finally block still runs.
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } else {
                                // A cancel leaves the item loop and then goes on to the final
                                // status text below.
                                break;
                            }
                        }
                    } else {
                        return;
                    }
                }
                // After a cancel, the worker is neither quit nor cleared here.
                if (!this.cancelled) {
                    this.worker.quit();
                    this.worker.clearBusy();
                }
                statusText = AppResources.finishingStatus;
                setProgress(95);
                MailUtils.sleepQuietly(300);
                // A cancel decides the final text over success, and any failed mail turns the text
                // into the failure message.
                if (this.cancelled) {
                    statusText = null;
                    statusText = AppResources.sendCancelledText;
                } else if (this.success) {
                    statusText = null;
                    statusText = AppResources.successStatus;
                } else {
                    statusText = null;
                    statusText = AppResources.failureStatus;
                }
                // Once the pass is over only cancel is removed; back stays, so the user can leave
                // the screen.
                this.removeCommand(AppResources.cancelCommand);
                setProgress(100);
                // Returning here still runs the finally block, which releases running for the next
                // pass.
                return;
            }
        } catch (Exception e) {
            // Any exception ends the pass with the error text, repainted at once, and a log entry
            // written with byte 2.
            statusText = AppResources.errorStatus;
            repaint();
            serviceRepaints();
            Logger.open();
            Logger.write("发送错误：" + e, (byte) 2);
            Logger.close();
        } finally { // 无论结果如何都重置发送状态
            running = false;
            // Resetting the stop request to "No" keeps it from stopping the next pass, and
            // clearing accountList drops any queued items this pass did not reach.
            SyncLock.stopAccount = "No";
            MailSendTask.accountList = null;
            MailSettings.lastError = null;
            MIDApp.waitAndSetState("RESUME");
            System.gc();
        }
    }

    /**
     * Being static and synchronized, the check and the set of running are atomic across all
     * instances: the first caller gets true, and later callers get false until running is cleared.
     */
    private static synchronized boolean tryStart() {
        if (running) {
            return false;
        }
        running = true;
        return true;
    }

    // 保存邮件发送状态
    private void saveMailState() {
        // With no current mail nothing is saved, and the resume call below is skipped too.
        if (this.currentMail != null) {
            boolean headersSaved = false;
            // Only the receive lock is taken here; run() calls this after it has released both
            // header locks.
            synchronized (AppState.receiveLock) {
                // The counts are kept so they can be rolled back if the header write fails.
                int oldTwoCount = MIDApp.outboxCount;
                int oldThreeCount = MIDApp.sentCount;
                MailItem[] mailEntries = null;
                // For the account on screen the live array is changed in place; for any other
                // account the headers are loaded from the store.
                if (MIDApp.currentAccount != null && this.session.getAccountName().equals(MIDApp.currentAccount.getAccountName())) {
                    mailEntries = MIDApp.entries;
                } else {
                    DataTable dataTable = new DataTable();
                    mailEntries = dataTable.getHeaders(this.session.getAccountName());
                }
                for (int i = 0; i < mailEntries.length; i++) {
                    // Only the first entry with the matching id is updated.
                    if (mailEntries[i].getItemId() == this.currentMail.getItemId()) {
                        mailEntries[i].setStatus(this.currentMail.getStatus());
                        // Statuses 11 and 10 move the entry to folder 3 and shift one count from
                        // outboxCount to sentCount, for the current account only.
                        if (mailEntries[i].getStatus() == 11 || mailEntries[i].getStatus() == 10) {
                            mailEntries[i].setFolderType(3);
                            mailEntries[i].setFolderFlag(3);
                            if (MIDApp.currentAccount != null && this.session.getAccountName().equals(MIDApp.currentAccount.getAccountName())) {
                                MIDApp.outboxCount--;
                                MIDApp.sentCount++;
                            }
                        }
                        break;
                    }
                }
                DataTable dataTable = new DataTable();
                // All headers are written back, even when no entry matched.
                headersSaved = dataTable.saveHeaders(this.session.getAccountName(), mailEntries);
                if (headersSaved) {
                    if (MIDApp.currentAccount != null && this.session.getAccountName().equals(MIDApp.currentAccount.getAccountName())) {
                        MIDApp.entries = mailEntries;
                    }
                } else if (MIDApp.currentAccount != null && this.session.getAccountName().equals(MIDApp.currentAccount.getAccountName())) {
                    // On failure only the counts are restored; the status already set on the
                    // in-memory entry stays.
                    MIDApp.outboxCount = oldTwoCount;
                    MIDApp.sentCount = oldThreeCount;
                }
                // Resumes the state that run() paused; the finally block of run() calls it again.
                MIDApp.waitAndSetState("RESUME");
            }
        }
    }

    // 按键码 -7 时返回上一界面
    public void keyReleased(int keyCode) {
        if (keyCode == -7) {
            goBack();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == AppResources.backCommand) {
            goBack();
        } else if (c == AppResources.cancelCommand) {
             // This only sets the flag; run() sees it at its next check, so a send already in
             // progress still completes.
             this.cancelled = true;
             this.removeCommand(AppResources.cancelCommand);
        }
    }

    private static void goBack() {
        // A list screen of the same category or a folder list is built anew; any other pending
        // screen is shown again as it is.
        if (MIDApp.instance.getPendingScreen() instanceof MailListCanvas) {
            int type = ((MailListCanvas) MIDApp.instance.getPendingScreen()).category;
            MIDApp.instance.showScreen(new MailListCanvas(type, false));
        } else if (MIDApp.instance.getPendingScreen() instanceof FolderListScreen) {
            MIDApp.instance.showScreen(new FolderListScreen());
        } else {
            MIDApp.instance.showScreen(MIDApp.instance.getPendingScreen());
        }
    }

    private void setProgress(int value) {
        // The value is stored even when nothing is drawn; serviceRepaints makes the paint finish
        // before returning, so each step is visible while the thread blocks on work.
        this.progress = value;
        if (this.showProgress) {
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Acts only when MailSettings.isSendTimedOut() is true. It tears the worker down and resets the same
     * shared state as the finally block in run().
     */
    public final void abort() {
        if (MailSettings.isSendTimedOut()) {
            resultCode = -46;
            statusText = AppResources.getErrorMessage(resultCode);
            this.worker.clearBusy();
            this.worker.closeStreams();
            // Once dropped, the worker is no longer reachable from this canvas.
            this.worker = null;
            running = false;
            SyncLock.stopAccount = "No";
            MailSendTask.accountList = null;
            MailSettings.lastError = null;
            MIDApp.waitAndSetState("RESUME");
            // 100% is shown along with the timeout error text.
            setProgress(100);
            System.gc();
        }
    }
}
