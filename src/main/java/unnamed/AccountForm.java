/*
 * Form that shows, adds or edits one mail account held in a MailConfig, or switches whether that
 * account receives mail. The constructor fixes a mode, and populate fills every item from the
 * account but appends only the items that mode uses; rebuildForm redraws the form when Back or
 * Edit changes the mode. On save, commandAction copies the items into the static currentAccount
 * and doSave stores it through DataTable. The account is then either loaded into app-wide state by
 * commitAndOpen under SyncLock.lock or handed to a LoginScreen. The static account is shared with
 * the static helpers, so the form populated last decides what they act on.
 */
package unnamed;

import com.synolor.main.MIDApp;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class AccountForm extends Form implements Action, CommandListener {

    /**
     * Replaced by populate on every form built; commitAndOpen and isNameUnique are static and read
     * it, so they always work on the account of the most recently populated form.
     */
    private static MailConfig currentAccount = null;
    /**
     * Layout selector: 0 shows the short account view, 1 adds a new account, 2, 3 and 6 edit one,
     * 4 chooses whether receiving is on; other values append nothing in populate and make Back
     * switch to 0.
     */
    private byte mode = 0;
    /**
     * Labels of apnChoice; populate selects the one equal, ignoring case, to the account's service
     * name, and save stores the selected label back as the service name.
     */
    private String[] apnNames = {
        "cmmail", "cmnet", "cmwap"
    };
    private TextField nameField = new TextField(AppResources.nameLabel, "", AppResources.nameMaxLength, 0);
    private TextField accountField = new TextField(AppResources.accountLabel, "", 100, 0);
    /**
     * 0x20000 is TextField.UNEDITABLE, so this field and the others built with it show text the
     * user cannot change; populate makes addressField editable again in modes 1 and 6.
     */
    private TextField passwordField = new TextField(AppResources.accountLabel, "", 100, 0x20000);
    private TextField secretField = new TextField(AppResources.nameLabel, "", AppResources.nameMaxLength, 0x20000);
    private StringItem typeItem = new StringItem(AppResources.accountStatusLabel, "", Item.PLAIN);
    private StringItem apnItem = new StringItem(AppResources.numberLabel, "", Item.PLAIN);
    private TextField apnField = new TextField(AppResources.numberLabel, "", 100, 0x20000);
    private StringItem bearerItem = new StringItem(AppResources.apnLabel, "", Item.PLAIN);
    private TextField addressField = new TextField(AppResources.addressLabelTxt, "", 100, 0x20000);
    private TextField addressField2 = new TextField(AppResources.addressLabelTxt, "", 100, 0x20000);
    /**
     * 0x10000 is TextField.PASSWORD, which masks input; the field carries the account password,
     * and for a verified account the constructors may switch it to UNEDITABLE showing "****".
     */
    private TextField phoneField = new TextField(AppResources.passwordLabel, "", 50, 0x10000);
    private TextField pinField = new TextField(AppResources.pinLabel, "", 21, TextField.ANY);
    /**
     * Holds the gateway port; a port of 0 is shown empty, and an empty field leaves the stored
     * port untouched on save. The 9-character limit keeps any typed number, such as 999999999,
     * inside int range for Integer.parseInt.
     */
    private TextField retryField = new TextField(AppResources.retryLabel, "", 9, TextField.NUMERIC);
    private TextField serviceField = new TextField(AppResources.serviceLabel, "", 21, TextField.ANY);
    /**
     * Holds the download size, with the same empty-for-0 and 9-character rules as retryField.
     */
    private TextField timeoutField = new TextField(AppResources.timeoutLabel, "", 9, TextField.NUMERIC);
    /**
     * Entries are appended in populate: index 0 stands for bit 0 of the account flags set, index 1
     * for it clear.
     */
    private ChoiceGroup enableChoice = new ChoiceGroup(AppResources.enableLabel, ChoiceGroup.POPUP);
    /**
     * Used only in mode 4; index 0 means receiving is on, index 1 off, and it is rebuilt with
     * exactly these two entries each time.
     */
    public ChoiceGroup actionChoice = new ChoiceGroup(AppResources.actionLabel, ChoiceGroup.EXCLUSIVE);
    /**
     * The 4 is Choice.POPUP; the entries come from apnNames.
     */
    private ChoiceGroup apnChoice = new ChoiceGroup(AppResources.apnLabel, 4, apnNames, null);
    private static Command okCommand = null;
    private static Command editCommand = null;
    private static Command deleteCommand = null;
    private static Command backCommand = null;
    private static Command cancelCommand = null;
    private String typeText = "";
    /**
     * Keeps the alert that doSave shows when updating an existing account fails.
     */
    private SelectionCanvas pendingAlert;
    /**
     * Set only by the three-argument constructor; when it equals AppResources.pendingScreenTarget,
     * Back returns to the app's pending screen instead of choosing by mode.
     */
    private String returnTarget = "";
    /**
     * Set only by the add constructor and passed to MailAccountScreen when Back leaves mode 1.
     */
    private Displayable previousScreen;
    /**
     * Before a save, savedAddress takes the password, savedName the display name and savedSecret
     * the account value, so doSave("save") can put them back if the database update fails.
     */
    private String savedAddress;
    private String savedName;
    private String savedSecret;
    /**
     * Computed on save in every mode except 1 and stays 0 until then; doSave("save") sends an
     * unverified account to a LoginScreen when it is above 1.
     */
    private int changeLevel = 0;
    /**
     * True when a verified account is shown with "****" in phoneField; saving in the edit modes
     * then neither compares nor copies phoneField, so the mask does not replace the stored
     * password there.
     */
    private boolean passwordLocked = false;

    /**
     * The form opens in the given mode. The target is compared in commandAction to decide where
     * Back goes.
     */
    public AccountForm(byte mode, MailConfig account, String target) {
        super(AppResources.accountTitle);
        this.returnTarget = target;
        // Locks the password for any verified account whatever the mode, unlike the two-argument
        // constructor, which locks only in modes 2 and 3.
        if (account != null && account.isVerified()) {
            passwordLocked = true;
            phoneField.setConstraints(0x20000);
            phoneField.setString("****");
        } else {
            // Both this branch and populate read the account, so the account passed in must not be
            // null.
            phoneField.setString(account.getPassword());
        }
        populate(mode, account);
    }

    public AccountForm(byte mode, MailConfig account) {
        super(AppResources.accountTitle);
        // Modes 2, 6 and 3 show the edit title; the others keep the account title.
        if (mode == 2 || mode == 6 || mode == 3) {
            super.setTitle(AppResources.editAccountTitle);
        }
        if (account != null && account.isVerified() && (mode == 2 || mode == 3)) {
            passwordLocked = true;
            phoneField.setConstraints(0x20000);
            phoneField.setString("****");
        } else {
            phoneField.setString(account.getPassword());
        }
        populate(mode, account);
    }

    /**
     * Builds an add form (mode 1) around a new, empty MailConfig and remembers the screen to
     * return to.
     */
    public AccountForm(Displayable previousScreen) {
        super(AppResources.editAccountTitle);
        mode = 1;
        currentAccount = new MailConfig();
        this.previousScreen = previousScreen;
        populate(mode, currentAccount);
    }

    /**
     * Copies every account value into the items first, whatever the mode, then appends the items
     * that mode needs, adds Back plus the mode's own command and registers this form as listener.
     * It appends entries to enableChoice without clearing them, so it runs once per form.
     */
    private void populate(byte mode, MailConfig account) {
        this.mode = mode;
        currentAccount = account;
        nameField.setString(currentAccount.getDisplayName().trim());
        accountField.setString(currentAccount.getAccount().trim());
        passwordField.setString(currentAccount.getAccount().trim());
        addressField.setString(currentAccount.getEmailAddress());
        addressField2.setString(currentAccount.getEmailAddress());
        // Falls back to the default prefix plus suffix when the prefix taken from the template is
        // blank after trimming.
        String apn = WapPushHandler.numberPrefix(currentAccount.getTemplate());
        if (apn.trim().equals("") || apn.trim().length() <= 0) {
            apn = AppResources.defaultNumberPrefix + AppResources.defaultNumberSuffix;
        }
        apnItem.setText(apn);
        apnField.setString(apn);
        // Sending off gives the inactive text, sending on but receiving off the partial text, both
        // on the active text.
        if (!currentAccount.isSendEnabled()) {
            typeText = AppResources.inactiveStatusText;
        } else if (!currentAccount.isReceiveEnabled()) {
            typeText = AppResources.partialStatusText;
        } else {
            typeText = AppResources.activeStatusText;
        }
        typeItem.setText(typeText);
        enableChoice.append(AppResources.enableOnText, null);
        enableChoice.append(AppResources.enableOffText, null);
        // Bit 0 picks the entry: flags 0x03 give 3 & 1 = 1 and select index 0, flags 0x02 give 0
        // and select index 1; since x & 1 is 0 or 1, one branch always runs.
        if ((currentAccount.getFlags() & 1) == 0) {
            enableChoice.setSelectedIndex(1, true);
        } else if ((currentAccount.getFlags() & 1) == 1) {
            enableChoice.setSelectedIndex(0, true);
        }
        secretField.setString(currentAccount.getDisplayName());
        pinField.setString(currentAccount.getPin());
        // A stored port of 0 shows as an empty field; save writes the port back only when the
        // field is not empty.
        String tempRetryString = (currentAccount.getGatewayPort() == 0) ? "" : Integer.toString(currentAccount.getGatewayPort());
        retryField.setString(tempRetryString);
        serviceField.setString(currentAccount.getGatewayNumber());
        String tempTimeoutString = (currentAccount.getDownloadSize() == 0) ? "" : Integer.toString(currentAccount.getDownloadSize());
        timeoutField.setString(tempTimeoutString);
        String bearerName = null;
        bearerName = currentAccount.getServiceName();
        bearerItem.setText(bearerName);
        // Case-insensitive match, so a service name "CMNET" selects index 1; with no match the
        // popup keeps its default selection.
        for (int i = 0; i < apnNames.length; i++) {
            if (apnNames[i].equalsIgnoreCase(bearerName)) {
                apnChoice.setSelectedIndex(i, true);
                break;
            }
        }
        super.addCommand(AppResources.backCommand);
        if (this.mode == 0) {
            super.append(secretField);
            // Shows the not-set text instead of an empty field.
            if (passwordField.getString().trim().equals("")) {
                passwordField.setString(AppResources.notSetText);
            }
            super.append(passwordField);
            super.append(addressField2);
            // Status, number and service items are shown only for accounts that are not verified.
            if (currentAccount != null && !currentAccount.isVerified()) {
                super.append(typeItem);
                super.append(apnItem);
                super.append(bearerItem);
            }
        } else if (this.mode == 1 || this.mode == 2 || this.mode == 6 || this.mode == 3) {
            super.append(nameField);
            // The address becomes editable only when adding (1) or in mode 6; in 2 and 3 it stays
            // UNEDITABLE.
            if (this.mode == 1 || this.mode == 6) {
                addressField.setConstraints(TextField.ANY);
            }
            super.append(addressField);
            // && binds before ||, so this reads mode 1, or mode 6, or an unverified account; in
            // modes 2 and 3 a verified account's password field is left out.
            if (mode == 1 || mode == 6 || currentAccount != null && !currentAccount.isVerified()) {
                super.append(phoneField);
            }
            super.append(accountField);
            // Modes 1 and 6 get the editable number field; the others get a read-only item, and
            // only for unverified accounts.
            if (this.mode == 1 || this.mode == 6) {
                super.append(apnField);
            } else if (currentAccount != null && !currentAccount.isVerified()) {
                super.append(apnItem);
            }
            // PIN, port, gateway number and download size can be entered only in modes 1 and 6.
            if (this.mode == 1 || this.mode == 6) {
                super.append(pinField);
                super.append(retryField);
                super.append(serviceField);
                super.append(timeoutField);
            }
            // Modes 2 and 3 show the service name as text, while modes 1 and 6 let it be chosen
            // from apnChoice.
            if (this.mode == 2 || this.mode == 3) {
                if (currentAccount != null && !currentAccount.isVerified()) {
                    super.append(bearerItem);
                }
            } else if (this.mode == 1 || this.mode == 6) {
                super.append(apnChoice);
            }
            if (this.mode == 1 || this.mode == 6) {
                super.append(enableChoice);
            }
            super.addCommand(AppResources.saveCommand);
        } else if (this.mode == 4) {
            super.setTitle(AppResources.actionTitle);
            StringItem label = new StringItem(AppResources.actionNoteLabel, AppResources.actionNoteText);
            // Clearing first keeps the group at exactly two entries, so indexes 0 and 1 always
            // mean on and off.
            actionChoice.deleteAll();
            actionChoice.append(AppResources.actionOnText, null);
            actionChoice.append(AppResources.actionOffText, null);
            if (currentAccount.isReceiveEnabled()) {
                actionChoice.setSelectedIndex(0, true);
            } else {
                actionChoice.setSelectedIndex(1, true);
            }
            super.append(actionChoice);
            super.append(label);
            super.addCommand(AppResources.applyCommand);
        }
        super.setCommandListener(this);
    }

    /**
     * Redraws the form for a new mode: removes all items and the mode-specific commands, reloads
     * values from currentAccount and appends the items again. Back is never removed, so it stays
     * available. Callers pass this.mode, so the tests on the parameter and on the field agree.
     */
    private void rebuildForm(int mode) {
        super.deleteAll();
        super.removeCommand(AppResources.editCommand);
        super.removeCommand(null);
        super.removeCommand(null);
        super.removeCommand(null);
        super.removeCommand(null);
        super.removeCommand(null);
        // Removing save, apply and options here lets each branch below add only its own command.
        super.removeCommand(AppResources.saveCommand);
        super.removeCommand(AppResources.applyCommand);
        super.removeCommand(AppResources.optionsCommand);
        if (mode == 0) {
            super.setTitle(AppResources.accountTitle);
            super.append(secretField);
            if (passwordField.getString().trim().equals("")) {
                passwordField.setString(AppResources.notSetText);
            }
            super.append(passwordField);
            super.append(addressField2);
            // Recomputed because the account's flags may have changed since populate.
            if (!currentAccount.isSendEnabled()) {
                typeText = AppResources.inactiveStatusText;
            } else if (!currentAccount.isReceiveEnabled()) {
                typeText = AppResources.partialStatusText;
            } else {
                typeText = AppResources.activeStatusText;
            }
            typeItem.setText(typeText);
            if (currentAccount != null && !currentAccount.isVerified()) {
                super.append(bearerItem);
                super.append(typeItem);
                super.append(apnItem);
            }
        } else if (mode == 1 || mode == 2 || mode == 6 || this.mode == 3) {
            super.setTitle(AppResources.editAccountTitle);
            nameField.setString(currentAccount.getDisplayName().trim());
            secretField.setString(currentAccount.getDisplayName().trim());
            accountField.setString(currentAccount.getAccount().trim());
            addressField.setString(currentAccount.getEmailAddress());
            // A locked password keeps its "****" mask instead of being reloaded.
            if (!passwordLocked) {
                phoneField.setString(currentAccount.getPassword());
            }
            pinField.setString(currentAccount.getPin());
            String tempRetryString = (currentAccount.getGatewayPort() == 0) ? "" : Integer.toString(currentAccount.getGatewayPort());
            retryField.setString(tempRetryString);
            serviceField.setString(currentAccount.getGatewayNumber());
            String tempTimeoutString = (currentAccount.getDownloadSize() == 0) ? "" : Integer.toString(currentAccount.getDownloadSize());
            timeoutField.setString(tempTimeoutString);
            if ((currentAccount.getFlags() & 1) == 0) {
                enableChoice.setSelectedIndex(1, true);
            } else if ((currentAccount.getFlags() & 1) == 1) {
                enableChoice.setSelectedIndex(0, true);
            }
            super.append(nameField);
            super.append(accountField);
            super.append(addressField);
            if (mode == 1 || mode == 6 || currentAccount != null && !currentAccount.isVerified()) {
                super.append(phoneField);
            }
            if (mode == 1 || mode == 6) {
                super.append(pinField);
                super.append(retryField);
                super.append(serviceField);
                super.append(timeoutField);
            }
            if (mode == 2 || mode == 3) {
                if (currentAccount != null && !currentAccount.isVerified()) {
                    super.append(bearerItem);
                }
            } else if (mode == 1 || mode == 6) {
                super.append(apnChoice);
            }
            if (mode == 1 || mode == 6) {
                super.append(enableChoice);
            }
            super.addCommand(AppResources.saveCommand);
        } else if (this.mode == 4) {
            super.setTitle(AppResources.actionTitle);
            StringItem label = new StringItem(AppResources.actionNoteLabel, AppResources.actionNoteText);
            actionChoice.deleteAll();
            actionChoice.append(AppResources.actionOnText, null);
            actionChoice.append(AppResources.actionOffText, null);
            if (currentAccount.isReceiveEnabled()) {
                actionChoice.setSelectedIndex(0, true);
            } else {
                actionChoice.setSelectedIndex(1, true);
            }
            super.append(actionChoice);
            super.append(label);
            super.addCommand(AppResources.applyCommand);
        }
    }

    /**
     * Handles Back, Save, Edit and Apply; each branch depends on the mode that populate or a later
     * Back or Edit set.
     */
    public final void commandAction(Command c, Displayable disp) {
        nameField.getString().trim();
        if (c == AppResources.backCommand) {
            if (super.getTitle().equals(AppResources.actionTitle)) {
                super.setTitle(AppResources.accountTitle);
            }
            // A form opened for the pending-screen target returns there whatever its mode.
            if (returnTarget.equals(AppResources.pendingScreenTarget)) {
                MIDApp.instance.showScreen(MIDApp.instance.getPendingScreen());
            } else {
                // Mode 0 goes to the account list without a parent; 2, 3, 4 and 6 go to the menu;
                // 1 goes to the account list with the remembered screen; any other mode is redrawn
                // as mode 0 and stays on screen.
                if (mode == 0) {
                    MIDApp.instance.showScreen(new MailAccountScreen(null));
                } else if (mode == 2 || mode == 4 || mode == 3 || mode == 6) {
                    MIDApp.instance.showScreen(new MenuScreen());
                } else if (mode == 1) {
                    MIDApp.instance.showScreen(new MailAccountScreen(previousScreen));
                } else {
                    this.mode = 0;
                    rebuildForm(this.mode);
                    MIDApp.instance.showScreen(this);
                }
            }
        } else if (c == AppResources.saveCommand) {
            if (mode == 1 || mode == 2 || mode == 3 || mode == 6) {
                // Change tracking applies only to existing accounts; an added account is always
                // saved.
                if (mode != 1) {
                    // 1: identity fields changed, 2: other settings changed
                    changeLevel = ((!currentAccount.getDisplayName().trim().equals(nameField.getString()) || !currentAccount.getAccount().trim().equals(accountField.getString()) || !currentAccount.getServiceName().equalsIgnoreCase(currentAccount.getServiceName()) || mode == 6 && !WapPushHandler.numberPrefix(currentAccount.getTemplate()).equals(apnField.getString())) ? 1 : 0);
                    // The flag test is true on mismatch because index 0 stands for bit 0 set: bit
                    // 0 = 1 with index 1 selected gives 1 == 1, a change; with index 0 it gives 1
                    // == 0, no change. Empty port or size fields never count. Any hit sets the
                    // level to 2; otherwise the level from the line above stays.
                    changeLevel = ((!passwordLocked && !currentAccount.getPassword().trim().equals(phoneField.getString()) || !currentAccount.getEmailAddress().equals(addressField.getString()) || !currentAccount.getPin().trim().equals(pinField.getString().trim()) || !currentAccount.getGatewayNumber().trim().equals(serviceField.getString().trim()) || retryField.getString() != null && !retryField.getString().trim().equals("") && currentAccount.getGatewayPort() != Integer.parseInt(retryField.getString().trim()) || timeoutField.getString() != null && !timeoutField.getString().equals("") && currentAccount.getDownloadSize() != Integer.parseInt(timeoutField.getString().trim()) || !currentAccount.getServiceName().equalsIgnoreCase(apnChoice.getString(apnChoice.getSelectedIndex())) || (currentAccount.getFlags() & 1) == enableChoice.getSelectedIndex()) ? 2 : changeLevel);
                }
                // Snapshot taken before the field values overwrite the account; doSave("save")
                // restores these three on failure.
                savedAddress = currentAccount.getPassword();
                savedName = currentAccount.getDisplayName();
                savedSecret = currentAccount.getAccount();
                currentAccount.setPin(pinField.getString().trim());
                if (retryField.getString() != null && !retryField.getString().trim().equals("")) {
                    currentAccount.setGatewayPort(Integer.parseInt(retryField.getString().trim()));
                }
                currentAccount.setGatewayNumber(serviceField.getString().trim());
                if (timeoutField.getString() != null && !timeoutField.getString().trim().equals("")) {
                    currentAccount.setDownloadSize(Integer.parseInt(timeoutField.getString().trim()));
                }
                // Index 0 sets bit 0. Otherwise only bit 0 is cleared. For example, 0x1F becomes
                // 0x1E.
                if (enableChoice.getSelectedIndex() == 0) {
                    currentAccount.setFlags((byte) (currentAccount.getFlags() | (byte) 1));
                } else {
                    currentAccount.setFlags((byte) (currentAccount.getFlags() & ~1));
                }
                // The selected label becomes the service name in every save mode.
                currentAccount.setServiceName(apnChoice.getString(apnChoice.getSelectedIndex()));
                if (mode == 1) {
                    currentAccount.setDisplayName(nameField.getString());
                    currentAccount.setAccount(accountField.getString());
                    currentAccount.setPassword(phoneField.getString().trim());
                    currentAccount.setEmailAddress(addressField.getString());
                    // The template is the number text with eleven zeros appended, so "12" is
                    // stored as "1200000000000".
                    currentAccount.setTemplate(apnField.getString() + "00000000000");
                    // Stops at the account limit before checking the address; doSave repeats the
                    // check.
                    if (MIDApp.settings.getAccountCount() >= AppResources.maxAccounts) {
                        SelectionCanvas alertScreen = new SelectionCanvas(AppResources.accountLimitReachedText, MIDApp.instance.getCurrentScreen(),
                                AppResources.backCommand, null, null, (byte) 0);
                        MIDApp.instance.showScreen(alertScreen);
                        return;
                    }
                    // With true, any stored account with the same address counts as a duplicate.
                    boolean addressOk = isNameUnique(true);
                    if (addressOk) {
                        doSave("add");
                    } else {
                        // The "add" tag passed here is the one perform(String) hands to doSave,
                        // where it selects the adding branch.
                        MessageScreen alertScreen = new MessageScreen(11, AppResources.sameAccountWarning, this, this, "add");
                        MIDApp.instance.showScreen(alertScreen);
                    }
                } else {
                    // Name, account and password are written only when changeLevel is above 0;
                    // with no change, the account is opened directly if verified or send-enabled,
                    // and otherwise passed to a LoginScreen.
                    if (changeLevel > 0) {
                        currentAccount.setDisplayName(nameField.getString());
                        currentAccount.setAccount(accountField.getString());
                        if (!passwordLocked) {
                            currentAccount.setPassword(phoneField.getString().trim());
                        }
                        if (mode == 6) {
                            currentAccount.setEmailAddress(addressField.getString());
                            // With false, the stored record of this same account does not count,
                            // so keeping an unchanged address is not a duplicate.
                            boolean addressOk = isNameUnique(false);
                            if (!addressOk) {
                                MessageScreen alertScreen = new MessageScreen(11, AppResources.sameAccountWarning, this, this, "save");
                                MIDApp.instance.showScreen(alertScreen);
                                return;
                            }
                        }
                        doSave("save");
                    } else if (currentAccount.isVerified() || currentAccount.isSendEnabled()) {
                        MIDApp.instance.showScreen(commitAndOpen());
                    } else {
                        new LoginScreen(this, currentAccount, true, false);
                    }
                }
            }
        } else if (c == AppResources.editCommand) {
            // Edit switches to mode 2 and redraws in place.
            this.mode = 2;
            rebuildForm(this.mode);
        } else if (c == AppResources.applyCommand) {
            if (mode == 4) {
                super.setTitle(AppResources.actionTitle);
                boolean tempRead = currentAccount.isReceiveEnabled();
                // Index 0 means receiving on; nothing is started unless this differs from the
                // stored state, e.g. stored on with index 1 selected.
                boolean isRead = (actionChoice.getSelectedIndex() == 0);
                if (tempRead != isRead) {
                    // Turning receiving off first passes this form to a notice screen; turning it
                    // on starts the same background task that perform() starts.
                    if (actionChoice.getSelectedIndex() == 1) {
                        MessageScreen alertScreen = new MessageScreen(AppResources.pauseNoticeText, this, this);
                        MIDApp.instance.showScreen(alertScreen);
                    } else {
                        MIDApp.instance.setPendingScreen(this);
                        MailSyncTask task = new MailSyncTask(MailSyncTask.ACTION_SET_ENABLED, this, actionChoice.getSelectedIndex() == 0, currentAccount);
                        // The task runs on its own thread so the command callback returns at once.
                        Thread syncThread = new Thread(task);
                        syncThread.start();
                    }
                } else {
                    // An unchanged choice only shows a notice that returns to this form.
                    SelectionCanvas alertScreen = new SelectionCanvas(AppResources.noChangeText, this,
                            AppResources.backCommand, null, null, (byte) 0);
                    MIDApp.instance.showScreen(alertScreen);
                }
            }
        }
    }

    /**
     * Resets the app-wide lists, counts and selection, makes the static currentAccount the app's
     * current account and loads its folders and headers from DataTable by account name, then
     * returns a new MenuScreen. Holding SyncLock.lock keeps this sequence from interleaving with
     * other code synchronized on the same object.
     */
    public static Displayable commitAndOpen() {
        synchronized (SyncLock.lock) {
            MIDApp.clearItems();
            MIDApp.clearGroups();
            MIDApp.resetCounts();
            MIDApp.currentAccount = null;
            if (AppResources.selectedIds != null && AppResources.selectedIds.size() > 0) {
                AppResources.selectedIds.removeAllElements();
            }
            String idString = currentAccount.getAccountName();
            DataTable headTable = new DataTable();
            MIDApp.currentAccount = currentAccount;
            MIDApp.groups = headTable.getCustomFolders(idString);
            MIDApp.entries = headTable.getHeaders(idString);
            // Max pages gets the header count, e.g. 25 headers give 25, and 0 when there are none
            // or the lookup gave null.
            if (MIDApp.entries != null && MIDApp.entries.length > 0) {
                MIDApp.currentAccount.setMaxPages(MIDApp.entries.length);
            } else {
                MIDApp.currentAccount.setMaxPages(0);
            }
            MIDApp.countItems();
        }
        return new MenuScreen();
    }

    /**
     * Does what Apply does when turning receiving on, using the current actionChoice index and
     * recording this form as the pending screen.
     */
    public final void perform() {
        MIDApp.instance.setPendingScreen(this);
        MailSyncTask task = new MailSyncTask(MailSyncTask.ACTION_SET_ENABLED, this, actionChoice.getSelectedIndex() == 0, currentAccount);
        Thread syncThread = new Thread(task);
        syncThread.start();
    }

    public final void perform(String actionType) { doSave(actionType); }

    /**
     * "add" stores a new account and "save" updates an existing one; any other string does
     * nothing.
     */
    public final void doSave(String actionType) {
        if (actionType.equals("add")) {
            SelectionCanvas alertScreen = null;
            int accountCount = MIDApp.settings.getAccountCount();
            int res = 0;
            // At the limit the add branch returns without a message.
            if (accountCount < AppResources.maxAccounts) {
                DataTable settingsTable = null;
                String rawAccountList = MIDApp.settings.getAccountList();
                String newAccountList = "";
                int replaceId = 0;
                if (accountCount > 0) {
                    // The account list holds space-separated ids, and the new id is the last id
                    // plus one: "*1 2 5" gives "6" and the list "*1 2 5 6", while "*1" alone has
                    // no space, is parsed whole after dropping "*", and gives "*1 2".
                    int firstSpace = rawAccountList.lastIndexOf(' ');
                    String tempAccountString = "";
                    if (firstSpace > -1 && firstSpace < rawAccountList.length() - 1) {
                        tempAccountString = rawAccountList.substring(firstSpace + 1, rawAccountList.length());
                    } else {
                        tempAccountString = rawAccountList;
                    }
                    if (tempAccountString.startsWith("*")) {
                        tempAccountString = tempAccountString.substring(1, tempAccountString.length());
                    }
                    int last = Integer.parseInt(tempAccountString);
                    last++;
                    replaceId = last;
                    String tempString = String.valueOf(replaceId);
                    currentAccount.setAccountName(tempString);
                    newAccountList = rawAccountList + " " + tempString;
                } else {
                    // The first account gets id "1" and a list of "*1"; this branch is the one
                    // that writes a "*".
                    currentAccount.setAccountName("1");
                    newAccountList = "*1";
                }
                // The list is changed in memory and written to the "sys" record first; an
                // updateRecord result above 0 is handled as failure, which restores the old list.
                MIDApp.settings.setAccountList(newAccountList);
                settingsTable = new DataTable();
                res = settingsTable.updateRecord("sys", MIDApp.settings, 1);
                if (res > 0) {
                    MIDApp.settings.setAccountList(rawAccountList);
                    String message = AppResources.settingsSaveFailedText + AppResources.messageSuffix;
                    alertScreen = new SelectionCanvas(message, this, AppResources.backCommand, null, null, (byte) 0);
                    MIDApp.instance.showScreen(alertScreen);
                    return;
                }
                // Here a result above 0 is the success case, after which a FileTypeRegistry record
                // is added under the same key.
                res = settingsTable.addRecord("acc" + currentAccount.getAccountName(), currentAccount);
                if (res > 0) {
                    FileTypeRegistry tempRecord = new FileTypeRegistry();
                    tempRecord.buildSummary();
                    settingsTable.addRecord("acc" + currentAccount.getAccountName(), tempRecord);
                    // When this is the only account, it also becomes the app's current account
                    // with no pages.
                    if (MIDApp.settings.getAccountCount() <= 1) {
                        MIDApp.currentAccount = null;
                        MIDApp.currentAccount = currentAccount;
                        MIDApp.currentAccount.setMaxPages(0);
                    }
                    String message = AppResources.accountAddedText + AppResources.messageSuffix;
                    if (currentAccount.isVerified() || currentAccount.isSendEnabled()) {
                        MIDApp.instance.showScreen(commitAndOpen());
                    } else {
                        new LoginScreen(this, currentAccount, true, false);
                    }
                } else {
                    // On failure the old list is restored and written again to "sys".
                    MIDApp.settings.setAccountList(rawAccountList);
                    settingsTable.updateRecord("sys", MIDApp.settings, 1);
                    String message = AppResources.accountAddFailedText + AppResources.messageSuffix;
                    alertScreen = new SelectionCanvas(message, this, AppResources.backCommand, null, null, (byte) 0);
                    MIDApp.instance.showScreen(alertScreen);
                }
            } else {
                return;
            }
        } else if (actionType.equals("save")) {
            int res = 0;
            String message = null;
            DataTable settingsTable = new DataTable();
            // A result above 0 is treated as failure: the three snapshot values go back into the
            // account, and commitAndOpen runs while the alert is built, so the account is reloaded
            // and its MenuScreen is passed to the alert before it appears.
            if ((res = settingsTable.updateRecord("acc" + currentAccount.getAccountName(), currentAccount, 1)) > 0) {
                currentAccount.setPassword(savedAddress);
                currentAccount.setDisplayName(savedName);
                currentAccount.setAccount(savedSecret);
                message = AppResources.saveAccountDbFailed;
                pendingAlert = new SelectionCanvas(message, commitAndOpen(), AppResources.backCommand, null, null, (byte) 0);
                MIDApp.instance.showScreen(pendingAlert);
                return;
            }
            // The app may hold its own object for the same account, matched by name; the edited
            // values are copied into it.
            if (MIDApp.currentAccount != null && MIDApp.currentAccount.getAccountName().equals(currentAccount.getAccountName())) {
                MIDApp.currentAccount.setPassword(currentAccount.getPassword());
                MIDApp.currentAccount.setDisplayName(currentAccount.getDisplayName());
                MIDApp.currentAccount.setAccount(currentAccount.getAccount());
                MIDApp.currentAccount.setEmailAddress(currentAccount.getEmailAddress());
            }
            // An unverified account must log in again after a level-2 change or when sending is
            // off; otherwise it is opened.
            if (!currentAccount.isVerified() && (changeLevel > 1 || !currentAccount.isSendEnabled())) {
                new LoginScreen(this, currentAccount, true, false);
            } else {
                MIDApp.instance.showScreen(commitAndOpen());
            }
        }
    }

    /** Returns true if no other account has the same address.
     * @param add whether every stored account with the address counts, including one with the same id
     * @return whether the account address is unique
     */
    private static boolean isNameUnique(boolean add) {
        MailConfig[] tempAccounts = null;
        int dupes = 0;
        DataTable accountTable = new DataTable();
        // Loads every account in the settings' account list.
        tempAccounts = accountTable.getAccounts(MIDApp.settings.getAccountList(), false);
        for (int i = 0; tempAccounts != null && i < tempAccounts.length; i++) {
            // Null addresses never match; with add false, an entry with the same non-null account
            // name as currentAccount is skipped, so editing account "3" whose address only "3" has
            // still returns true.
            if (currentAccount.getEmailAddress() != null && tempAccounts[i].getEmailAddress() != null && currentAccount.getEmailAddress().equals(tempAccounts[i].getEmailAddress()) && (add || currentAccount.getAccountName() == null || tempAccounts[i].getAccountName() == null || !currentAccount.getAccountName().equals(tempAccounts[i].getAccountName()))) {
                dupes++;
            }
        }
        return (dupes == 0);
    }
}
