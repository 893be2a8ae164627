package unnamed;

import com.synolor.main.MIDApp;

/**
 * accountList is static and shared by every instance.
 */
public final class MailSendTask implements Action {
    private MailConfig folder = null;
    private MailItem account = null;
    private boolean autoSync = true;
    private String accountName;
    public static MailItem[] accountList = null;

    public MailSendTask(String accountName, MailItem account, MailConfig folder) {
        this.accountName = accountName;
        this.account = account;
        this.folder = folder;
    }

    public MailSendTask(MailConfig folder, boolean autoSync) {
        // While a MailSendCanvas is running, this constructor leaves every field at its default:
        // folder null, autoSync true, accountList unchanged.
        if (!MailSendCanvas.running) {
            byte[] types;
            (types = new byte[2])[0] = 13;
            types[1] = 12;
            accountList = null;
            // accountList is rebuilt from items of kind 2 with type 13 or 12.
            accountList = MIDApp.findItemsByType(2, types);
            this.folder = folder;
            this.autoSync = autoSync;
        }
    }

    public final void perform() { startSync(); }

    public final void startSync() {
        // Starts only when no canvas is running and the list is non-empty; lastError is cleared
        // first.
        if (!MailSendCanvas.running && accountList != null && accountList.length > 0) {
            MailSettings.lastError = null;
            new MailSendCanvas(this.folder, this.autoSync);
        }
    }

    public final void perform(String answer) {
        boolean saved = false;
        if (this.account != null) {
            String previousName = this.account.getName();
            MailItem item;
            (item = this.account).setName("");
            // The entry is replaced and the headers are saved while holding AppState.lock.
            synchronized(AppState.lock) {
                int index = -1;

                for (int i = 0; i < MIDApp.entries.length; ++i) {
                    if (MIDApp.entries[i].getId() == item.getId()) {
                        index = i;
                        MIDApp.entries[i] = null;
                        MIDApp.entries[i] = item;
                        break;
                    }
                }

                DataTable table;
                if (saved = (table = new DataTable()).saveHeaders(MIDApp.currentAccount.getAccountName(), MIDApp.entries)) {
                    this.account = item;
                } else {
                    MIDApp.entries[index] = null;
                    MIDApp.entries[index] = this.account;
                }
            }

            // The reader takes the request from mail.bdy, so it is cleared there as well.
            FileTool mailFile = new FileTool();
            if (saved && mailFile.open(item.getRootPath() + "Acc" + item.getAccountId() + "/Mail" + item.getMailId() + "/mail.bdy", 3)) {
                Account mail = MailCodec.readFolder(new Account(item), mailFile.readAll());
                if (mail != null) {
                    mail.setExtra("");
                    mailFile.write(MailCodec.writeFolder(mail));
                }
            }
            mailFile.close();

            // Any answer other than "no" (after trimming) builds a new draft record.
            if (!answer.trim().equals("no")) {
                Account draft;
                synchronized(AppState.lock) {
                    draft = new Account();
                    MailItem[] items;
                    if (MIDApp.entries != null && MIDApp.entries.length > 0) {
                        items = new MailItem[MIDApp.entries.length + 1];
                        System.arraycopy(MIDApp.entries, 0, items, 1, MIDApp.entries.length);
                        // The new record goes at index 0 with an id one above entries[0], so
                        // entries[0] must hold the highest id. Example: id 41 gives 42.
                        draft.setId(MIDApp.entries[0].getId() + 1);
                    } else {
                        items = new MailItem[1];
                        draft.setId(1);
                    }

                    draft.setAccountName(this.folder.getAccountName());
                    draft.setType((byte)5);
                    draft.setDisplayName(MIDApp.currentAccount.getEmailAddress());
                    draft.setOwner(previousName);
                    draft.setPath((new StringBuffer(String.valueOf(AppResources.readPrefixLabel))).append(this.accountName).toString());
                    draft.setTimestamp(MailUtils.parseDateToMillis(MailUtils.currentRfc822Date()));
                    draft.setFolderId(2);
                    draft.setBoxType((byte)2);
                    MailUtils.fixStoragePath();
                    draft.setDirectory(AppResources.defaultDirPath);
                    draft.setExtra("");
                    draft.setUpdated((new StringBuffer(String.valueOf(AppResources.receiptBodyText))).append(MailUtils.currentTimeString()).toString());
                    items[0] = draft.build();
                    DataTable table;
                    saved = (table = new DataTable()).saveHeaders(this.folder.getAccountName(), items);
                    // Counters rise only when the headers were saved.
                    if (saved) {
                        MIDApp.clearItems();
                        MIDApp.entries = items;
                        MIDApp.settings.setTotalMailCount(MIDApp.settings.getTotalMailCount() + 1);
                        MIDApp.currentAccount.setMaxPages(MIDApp.currentAccount.getMaxPages() + 1);
                        ++MIDApp.outboxCount;
                    }
                }

                if (saved) {
                    FileTool file;
                    boolean opened;
                    // Example body path: Acc3/Mail42/mail.bdy under the draft's base directory.
                    if (opened = (file = new FileTool()).open((new StringBuffer(String.valueOf(draft.getBaseDirectory()))).append("Acc").append(draft.getAccountId()).append("/").append("Mail").append(draft.getMailboxId()).append("/mail.bdy").toString(), 3)) {
                        file.write(MailCodec.writeFolder(draft));
                    }

                    // Closed whether or not open succeeded.
                    file.close();
                    byte[] types;
                    (types = new byte[2])[0] = 7;
                    types[1] = 6;
                    accountList = MIDApp.findItemsByType(2, types);
                    this.autoSync = true;
                    this.startSync();
                }

            }
        }
    }
}
