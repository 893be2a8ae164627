/*
 * Runs one background job per object, chosen by a byte action code: changing an account's receive
 * state on the server and locally, idling forever, clearing stored mail or all data, playing a
 * notification tune, or downloading filter rules into an editor. The constructors that take a
 * second byte start their own worker thread unless the sound check refuses; the others only store
 * state for a caller to run. Before playing, isAllowedNow weighs the ring-tone settings and
 * configured time ranges and chooses the tune. Progress and results appear as SelectionCanvas
 * screens, while shared static flags in SyncLock and SelectionCanvas carry cancellation and popup
 * state.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class MailSyncTask implements Runnable {
    /**
     * Outcome of the server call for ACTION_SET_ENABLED; negative means failure, -46 is forced
     * when the server call timed out, and -500 is handled without a failure message.
     */
    private int resultCode = -1;
    private SelectionCanvas screen;
    private MailProtocolClient session = null;
    public static byte ACTION_SET_ENABLED = 0;
    private static byte ACTION_WAIT = 1;
    public static byte ACTION_RESET = 2;
    public static byte ACTION_PLAY_SOUND = 3;
    public static byte ACTION_LOAD_FILTERS = 5;
    /**
     * Filled by isAllowedNow: the split day, night and quiet settings, then the time ranges of
     * those not flagged "1".
     */
    private Vector timeSlots = new Vector();
    private Vector activeSlots = new Vector();
    /**
     * Set only by the (byte, byte, boolean) constructor; it makes isAllowedNow skip the time
     * checks and replaces the volume taken from settings.
     */
    private boolean useCustomVolume = false;
    private byte customVolume;
    private MailConfig account = new MailConfig();
    private byte action = -1;
    /**
     * For ACTION_SET_ENABLED this is the receive state to apply: true resumes, false pauses, and
     * it picks the matching progress and result texts.
     */
    private boolean notifyUser = true;
    private AccountForm optionsForm = null;
    /**
     * Resource path of the MIDI tune, chosen by isAllowedNow; it stays empty for tasks whose
     * constructor never calls it.
     */
    private String soundPath = "";
    /**
     * Set only by the constructors that start their own thread; onAuthFailure checks it to decide
     * whether to quit the session.
     */
    private Thread worker = null;

    /**
     * This and the next two constructors only store their arguments and start no thread, so the
     * caller has to run the task.
     */
    public MailSyncTask() {
    }

    public MailSyncTask(byte action, AccountForm optionsForm, boolean notifyUser, MailConfig account) {
        this.action = action;
        this.optionsForm = optionsForm;
        this.notifyUser = notifyUser;
        this.account = account;
    }

    public MailSyncTask(byte action, MailConfig account) {
        this.action = action;
        this.account = account;
    }

    /**
     * The byte picks the tune, 0 for GetMail.mid and any other value for error.mid, and for
     * ACTION_PLAY_SOUND also gates the start: if isAllowedNow refuses, no thread is started.
     */
    public MailSyncTask(byte action, byte b) {
        this.action = action;
        if (action == ACTION_PLAY_SOUND && !this.isAllowedNow(b)) return;
        if (this.worker == null) {
            this.worker = new Thread(this);
        }
        this.worker.start();
    }

    /**
     * The volume byte doubles as the tune selector (0 chooses GetMail.mid), and because
     * useCustomVolume is set first, isAllowedNow approves and the thread always starts.
     */
    public MailSyncTask(byte action, byte volume, boolean dummy) {
        this.action = action;
        this.useCustomVolume = true;
        this.customVolume = volume;
        if (!this.isAllowedNow(volume)) return;
        if (this.worker == null) {
            this.worker = new Thread(this);
        }
        this.worker.start();
    }

    public MailSyncTask(byte action, byte arg, MailConfig account) {
        this.account = account;
        this.action = action;
        // Passing -1 to isAllowedNow selects error.mid; other actions skip the check and start at
        // once with the given account.
        if (action == ACTION_PLAY_SOUND && !this.isAllowedNow((byte) -1)) return;
        if (this.worker == null) {
            this.worker = new Thread(this);
        }
        this.worker.start();
    }

    public final void run() {
        // Shows a progress screen, then, unless SyncLock.cancelSetting is already set, asks the
        // server to change the account's receive state before saving it locally.
        if (this.action == ACTION_SET_ENABLED) {
            this.screen = new SelectionCanvas(this.notifyUser ? AppResources.resumingText : AppResources.pausingText, new MenuScreen(), AppResources.cancelCommand, null, null, (byte) 0);
            SelectionCanvas.popupSecondary = true;
            MIDApp.instance.showScreen(this.screen);
            if (!SyncLock.cancelSetting) {
                this.session = new MailProtocolClient((byte) 0, this.account, this, TimerManager.MODE_SERVER_CALL);
                this.resultCode = this.session.setAccountEnabled(this.notifyUser, this.screen);
                this.session.clearBusy();
                // Checked after the call returns, so a timeout overrides whatever code
                // setAccountEnabled gave.
                if (MailSettings.isServerCallTimedOut()) {
                    this.resultCode = -46;
                }
                if (this.resultCode < 0) {
                    // -500 ends quietly after clearing cancelSetting; any other negative code sets
                    // the option form's choices from notifyUser, shows the resume or pause failure
                    // text and returns to the pending screen.
                    if (this.resultCode != -500) {
                        if (this.optionsForm != null) {
                            this.optionsForm.actionChoice.setSelectedIndex(0, !this.notifyUser);
                            this.optionsForm.actionChoice.setSelectedIndex(1, this.notifyUser);
                        }
                        String content = this.notifyUser ? AppResources.resumeFailedText : AppResources.pauseFailedText;
                        this.screen = new SelectionCanvas(content, MIDApp.instance.getPendingScreen(), AppResources.okCommand, null, null, (byte) 0);
                        MIDApp.instance.showScreen(this.screen);
                        return;
                    }
                    SyncLock.cancelSetting = false;
                    if (this.optionsForm != null) {
                        this.optionsForm = null;
                    }
                    return;
                }
                this.account.setReceiveEnabled(this.notifyUser);
                DataTable t = new DataTable();
                // The changed account is stored under "acc" plus its name; a positive return is
                // handled exactly like a server failure.
                if (t.updateRecord("acc" + this.account.getAccountName(), this.account, 1) > 0)
                {
                    if (this.optionsForm != null) {
                        this.optionsForm.actionChoice.setSelectedIndex(0, !this.notifyUser);
                        this.optionsForm.actionChoice.setSelectedIndex(1, this.notifyUser);
                    }
                    String content = this.notifyUser ? AppResources.resumeFailedText : AppResources.pauseFailedText;
                    this.screen = new SelectionCanvas(content, MIDApp.instance.getPendingScreen(), AppResources.okCommand, null, null, (byte) 0);
                    MIDApp.instance.showScreen(this.screen);
                    return;
                }
                // Keeps the in-memory current account in step when it is the one just changed.
                if (MIDApp.currentAccount != null && MIDApp.currentAccount.getAccountName().equals(this.account.getAccountName())) {
                    MIDApp.currentAccount.setReceiveEnabled(this.account.isReceiveEnabled());
                }
                String content = this.notifyUser ? AppResources.resumeOkText : AppResources.pauseOkText;
                this.screen = new SelectionCanvas(content, MIDApp.instance.getPendingScreen(), AppResources.okCommand, null, null, (byte) 0);
                MIDApp.instance.showScreen(this.screen);
            }
            return;
        }
        if (this.action == ACTION_WAIT) {
            MailSyncTask.waitForever();
            return;
        }
        if (this.action == ACTION_RESET) {
            // Stays "All" while stores are cleared and returns to "No" at the end only if neither
            // MailProtocolClient.busy nor MailSendCanvas.running is set.
            SyncLock.stopAccount = "All";
            MailUtils.sleepQuietly(200);
            int unbackedRoots = 0;
            // keepSettings clears only each account's header and uidl tables plus the PushEmail
            // folders; otherwise every record store is deleted. Both return the number of roots
            // whose folder could not be removed.
            if (ResetForm.keepSettings) {
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                unbackedRoots = this.clearMailStores();
            } else {
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                unbackedRoots = this.clearAllStores();
            }
            if (MailConstants.pushState == 9) {
                MailConstants.pushState = 10;
            }
            DetailScreen homeScreen = FolderListScreen.updateThumb();
            // A SelectionCanvas already on screen is updated in place, its stop command swapped
            // for back; otherwise a new result screen is shown. Either way a failed folder
            // deletion appends deleteFileFailedText.
            if (MIDApp.getCurrentDisplayable() instanceof SelectionCanvas) {
                String contentString = AppResources.clearDoneText;
                if (unbackedRoots > 0) {
                    contentString = String.valueOf(contentString) + AppResources.deleteFileFailedText;
                }
                ((SelectionCanvas) MIDApp.getCurrentDisplayable()).setContent(contentString);
                ((SelectionCanvas) MIDApp.getCurrentDisplayable()).setLeftTarget(homeScreen, AppResources.backCommand);
                ((SelectionCanvas) MIDApp.getCurrentDisplayable()).removeCommand(AppResources.stopCommand);
                ((SelectionCanvas) MIDApp.getCurrentDisplayable()).addCommand(AppResources.backCommand);
            } else {
                String contentString = AppResources.clearFinishedText;
                if (unbackedRoots > 0) {
                    contentString = String.valueOf(contentString) + AppResources.deleteFileFailedText;
                }
                SelectionCanvas doneScreen = new SelectionCanvas(contentString, homeScreen, AppResources.okCommand, null, null, (byte) 0);
                MIDApp.instance.showScreen(doneScreen);
            }
            if (!MailProtocolClient.busy && !MailSendCanvas.running) {
                SyncLock.stopAccount = "No";
            }
            return;
        }
        if (this.action == ACTION_PLAY_SOUND) {
            InputStream in = null;
            Player p = null;
            System.gc();
            try {
                Thread.sleep(50);
            }
            catch (Exception e) {
                // Cannot do anything about this..
            }
            try {
                in = this.getClass().getResourceAsStream(this.soundPath);
                p = Manager.createPlayer(in, "audio/midi");
                p.realize();
                VolumeControl vc = (VolumeControl) ((Controllable) p).getControl("VolumeControl");
                if (vc != null) {
                    byte vol = this.useCustomVolume ? this.customVolume : MIDApp.settings.getVolume();
                    // The settings volume or custom byte is scaled by 20, so 3 gives level 60; the
                    // tune plays once and is stopped after 3 seconds. Without a VolumeControl the
                    // player is closed without playing.
                    vc.setLevel(vol * 20);
                    p.setLoopCount(1);
                    p.start();
                    Thread.sleep(3000);
                }
                p.stop();
                in.close();
                p.close();
            }
            catch (Exception e) {
                // Any media or stream error is only printed; the finally block still closes the
                // player and stream.
                e.printStackTrace();
                return;
            }
            finally {
                if (p != null) {
                    p.close();
                }
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (Exception e) {
                        // Cannot do anything about this..
                    }
                }
            }
        } else if (this.action == ACTION_LOAD_FILTERS) {
            // Shows a cancellable progress screen, then, unless SyncLock.cancelLoad is set, fills
            // data with the filter rules from the server.
            this.screen = new SelectionCanvas(AppResources.downloadingRulesText, new MenuScreen(), AppResources.cancelCommand, null, null, (byte) 0);
            SelectionCanvas.popupPrimary = true;
            MIDApp.instance.showScreen(this.screen);
            // Starts at -500 so a load cancelled before the session begins takes the quiet path:
            // cancelLoad is cleared and the screen dropped. Other negative codes turn the progress
            // screen into a failure notice with a back command.
            int resultCode = -500;
            Vector data = new Vector(1);
            if (!SyncLock.cancelLoad) {
                this.session = new MailProtocolClient((byte) 0, this.account, this, TimerManager.MODE_SERVER_CALL);
                resultCode = this.session.loadFilterRules(data, this.screen);
                this.session.clearBusy();
            }
            if (resultCode < 0) {
                if (resultCode == -500) {
                    SyncLock.cancelLoad = false;
                    this.screen = null;
                } else {
                    this.screen.setContent(AppResources.filterDownloadFailText);
                    this.screen.setLeftTarget(MIDApp.instance.getPendingScreen(), AppResources.backCommand);
                    this.screen.removeCommand(AppResources.cancelCommand);
                    this.screen.addCommand(AppResources.backCommand);
                }
                SelectionCanvas.popupPrimary = false;
                return;
            }
            // On success the downloaded entries go to a RecipientEditor, which replaces the
            // progress screen.
            RecipientEditor editor = new RecipientEditor(this.account);
            editor.loadEntries(data);
            SelectionCanvas.popupPrimary = false;
            this.screen = null;
            MIDApp.instance.showScreen(editor);
        }
    }

    /**
     * Returns whether a tune may play now and sets soundPath. Playing is refused when the ring
     * tone is off or volume is 0, and allowed when all three range settings are flagged "1".
     * Otherwise the current time is tested against each remaining "HH:MM-HH:MM" range, and being
     * inside any of them refuses it.
     */
    private boolean isAllowedNow(byte b) {
        boolean result = true;
        this.soundPath = b == 0 ? "/GetMail.mid" : "/error.mid";
        if (this.useCustomVolume) return true;
        Calendar cal = Calendar.getInstance();
        // 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE.
        int hh = cal.get(11);
        int mm = cal.get(12);
        String daySlot = MIDApp.settings.getDayRange();
        String nightSlot = MIDApp.settings.getNightRange();
        String quietSlot = MIDApp.settings.getQuietRange();
        this.timeSlots.addElement(MailUtils.split(daySlot, " "));
        this.timeSlots.addElement(MailUtils.split(nightSlot, " "));
        this.timeSlots.addElement(MailUtils.split(quietSlot, " "));
        if (!MIDApp.settings.isRingToneEnabled() || MIDApp.settings.getVolume() == 0) {
            result = false;
        } else if (MIDApp.settings.isRingToneEnabled()) {
            boolean isBothOff = true;
            for (int i = 0; i < this.timeSlots.size(); ++i) {
                if (((String[]) this.timeSlots.elementAt(i))[0].trim().equals("1")) continue;
                this.activeSlots.addElement(((String[]) this.timeSlots.elementAt(i))[1].trim());
                isBothOff = false;
            }
            if (isBothOff) return true;
            for (int i = 0; i < this.activeSlots.size(); ++i) {
                // A non-numeric hour or minute makes Integer.parseInt throw, which escapes to the
                // constructor that called this.
                String[] pair = MailUtils.split(this.activeSlots.elementAt(i).toString().trim(), "-");
                String[] startTime = MailUtils.split(pair[0], ":");
                String[] endTime = MailUtils.split(pair[1], ":");
                // Start later than end means the range wraps past midnight: for 22:00-07:30, 23:10
                // and 06:05 fall inside, 12:00 does not.
                if (Integer.parseInt(startTime[0]) > Integer.parseInt(endTime[0]) || Integer.parseInt(startTime[0]) == Integer.parseInt(endTime[0]) && Integer.parseInt(startTime[1]) > Integer.parseInt(endTime[1])) {
                    if (hh < Integer.parseInt(endTime[0])) {
                        result = false;
                    }
                    if (hh == Integer.parseInt(endTime[0]) && mm <= Integer.parseInt(endTime[1])) {
                        result = false;
                    }
                    if (hh > Integer.parseInt(endTime[0]) && hh > Integer.parseInt(startTime[0])) {
                        result = false;
                    }
                    if (hh == Integer.parseInt(startTime[0]) && mm >= Integer.parseInt(startTime[1])) {
                        result = false;
                    }
                } else if (Integer.parseInt(startTime[0]) == Integer.parseInt(endTime[0])) {
                    if (hh == Integer.parseInt(startTime[0]) && mm >= Integer.parseInt(startTime[1]) && mm <= Integer.parseInt(endTime[1])) {
                        result = false;
                    }
                } else {
                    // Plain range, e.g. 09:00-17:30: 12:15 and 09:05 are inside, while 09:00 and
                    // 17:30 themselves are not.
                    if (hh > Integer.parseInt(startTime[0]) && hh < Integer.parseInt(endTime[0])) {
                        result = false;
                    }
                    if (hh == Integer.parseInt(startTime[0]) && mm > Integer.parseInt(startTime[1])) {
                        result = false;
                    }
                    if (hh == Integer.parseInt(endTime[0]) && mm < Integer.parseInt(endTime[1])) {
                        result = false;
                    }
                }
                if (result) continue;
                return result;
            }
        }
        return result;
    }

    private static void waitForever() {
        while (true) {
            // Sleeps in 20-minute steps (1,200,000 ms) and never returns, keeping this task's
            // thread alive.
            MailUtils.sleepQuietly(1200000);
        }
    }

    /**
     * Resets totals and in-memory items, then for each id in the space-separated account list,
     * with a leading "*" removed, deletes its header table under AppState.storeLock and its uidl
     * table. Returns the count of roots whose PushEmail folder failed to delete, or 0 when no ids
     * are listed.
     */
    private int clearMailStores() {
        int result = 0;
        String[] accountIds = MailUtils.split(MIDApp.settings.getAccountList(), " ");
        MIDApp.settings.setTotalMailCount(0);
        if (MIDApp.currentAccount != null) {
            MIDApp.currentAccount.setMaxPages(0);
        }
        MIDApp.resetCounts();
        MIDApp.clearItems();
        if (accountIds.length > 0) {
            new DataTable();
            for (int i = 0; i < accountIds.length; ++i) {
                if (accountIds[i].startsWith("*")) {
                    accountIds[i] = accountIds[i].substring(1, accountIds[i].length());
                }
                synchronized (AppState.storeLock) {
                    DataTable.deleteTable("header" + accountIds[i]);
                }
                DataTable.deleteTable("uidl" + accountIds[i]);
            }
            result = MailSyncTask.countUnbackedRoots();
        }
        return result;
    }

    /**
     * Tries to delete PushEmail/ recursively under every root that AppConfig.isUsableRoot accepts
     * and counts the roots where deleteRecursive returned false.
     */
    private static int countUnbackedRoots() {
        int errors = 0;
        FileTool fs = new FileTool();
        Enumeration roots = FileSystemRegistry.listRoots();
        while (roots.hasMoreElements()) {
            String root = (String) roots.nextElement();
            if (!AppConfig.isUsableRoot(root)) continue;
            String dirName = String.valueOf(AppConfig.buildRootPath(root)) + "PushEmail/";
            if (fs.deleteRecursive(dirName)) continue;
            errors += 1;
        }
        return errors;
    }

    /**
     * Drops the settings and current account, deletes every record store, then rebuilds settings
     * through the DataTable made before the deletion. A store that cannot be deleted is only
     * logged, so the returned count covers just the PushEmail folders.
     */
    public final int clearAllStores() {
        DataTable t;
        MIDApp.settings = null;
        MIDApp.currentAccount = null;
        MIDApp.clearItems();
        MIDApp.clearGroups();
        MIDApp.resetCounts();
        t = new DataTable();
        int errors = 0;
        String[] stores = RecordStore.listRecordStores();
        if (stores != null && stores.length > 0) {
            Logger.open();
            for (int i = 0; i < stores.length; ++i) {
                try {
                    RecordStore.deleteRecordStore(stores[i]);
                }
                catch (Exception err) {
                    Logger.write("删除" + stores[i] + "数据表失败，消息：" + err, (byte) 2);
                }
            }
            Logger.close();
        }
        MIDApp.settings = t.getSystemInfo();
        MIDApp.settings.setTotalMailCount(0);
        errors = MailSyncTask.countUnbackedRoots();
        return errors;
    }

    /**
     * On a server-call timeout it records -46, clears the session's busy state, closes its streams
     * and shows error message 46. If this task started its own thread, it also quits the session
     * when there was no timeout and forgets the thread.
     */
    public final void onAuthFailure() {
        if (MailSettings.isServerCallTimedOut()) {
            this.resultCode = -46;
            this.session.clearBusy();
            this.session.closeStreams();
            if (this.optionsForm != null) {
                this.optionsForm.actionChoice.setSelectedIndex(0, !this.notifyUser);
                this.optionsForm.actionChoice.setSelectedIndex(1, this.notifyUser);
            }
            String msg = AppResources.errorMessages[46];
            this.screen = new SelectionCanvas(msg, MIDApp.instance.getPendingScreen(), AppResources.okCommand, null, null, (byte) 0);
            MIDApp.instance.showScreen(this.screen);
        }
        if (this.worker != null) {
            if (!MailSettings.isServerCallTimedOut()) {
                this.session.clearBusy();
                this.session.quit();
            }
            this.worker = null;
        }
    }
}
