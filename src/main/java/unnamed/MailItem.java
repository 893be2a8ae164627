package unnamed;

/**
 * The stored header of one mail. All headers of an account are record 1 of the record store
 * "header" + account tag, written by MailCodec.writeMailAccounts and read by
 * MailCodec.readReceipts in this order: id, folderId, boxType, composeMode (int), subject,
 * sender, "receipt" + receiptTo, date, rootPath, state. Strings default to "" because writeUTF
 * rejects null. The account tag is not stored; DataTable.getHeaders sets it after reading.
 * The mail's files are rootPath + "Acc" + accountId + "/Mail" + id + "/".
 */
public final class MailItem {
    private int id;
    /** 1 inbox, 2 outbox, 3 sent, 4 drafts, user folder id + 6. */
    private int folderId;
    /** The box the mail came from: 1 received, 2 outbox, 3 sent, 4 draft. */
    private byte boxType;
    private int composeMode;
    private String subject = "";
    private String sender = "";
    private String receiptTo = "";
    private String date = "";
    private String rootPath = "";
    /** 0/1 unread, 2/3 read, 4/5 draft or queued, 6/7 sending, 10/11 sent, 12/13 send failed. */
    private byte state;
    private boolean attachment;
    private String accountId = "";

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final int getMailId() {
        return this.id;
    }

    public final int getItemId() {
        return this.id;
    }

    public final int getIndex() {
        return this.id;
    }

    public final void setIndex(int id) {
        this.id = id;
    }

    public final int getFolderId() {
        return this.folderId;
    }

    public final void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public final int getFolderType() {
        return this.folderId;
    }

    public final void setFolderType(int folderId) {
        this.folderId = folderId;
    }

    public final int getFolder() {
        return this.folderId;
    }

    public final void setFolder(int folderId) {
        this.folderId = folderId;
    }

    public final int getCategory() {
        return this.folderId;
    }

    public final byte getBoxType() {
        return this.boxType;
    }

    public final void setBoxType(byte boxType) {
        this.boxType = boxType;
    }

    public final byte getFlag() {
        return this.boxType;
    }

    public final void setFolderFlag(int boxType) {
        this.boxType = (byte) boxType;
    }

    /** Stored as the header's int field #4. */
    public final int getSize() {
        return this.composeMode;
    }

    public final void setSize(int composeMode) {
        this.composeMode = composeMode;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final String getValue() {
        return this.subject;
    }

    public final String getSender() {
        return this.sender;
    }

    public final void setSender(String sender) {
        this.sender = sender;
    }

    public final String getKey() {
        return this.sender;
    }

    /** The address a read receipt goes to; "" when none is asked for. */
    public final String getReceipt() {
        return this.receiptTo;
    }

    public final void setReceipt(String receiptTo) {
        this.receiptTo = receiptTo;
    }

    public final String getName() {
        return this.receiptTo;
    }

    public final void setName(String receiptTo) {
        this.receiptTo = receiptTo;
    }

    public final String getDate() {
        return this.date;
    }

    /** The date is stored in the header's first string after the receipt. */
    public final String getRecipient() {
        return this.date;
    }

    public final void setRecipient(String date) {
        this.date = date;
    }

    /** The date is also the key of a queued send (MailSettings.lastError). */
    public final String getParent() {
        return this.date;
    }

    /** The storage root is stored in the header's last string. */
    public final String getBody() {
        return this.rootPath;
    }

    public final void setBody(String rootPath) {
        this.rootPath = rootPath;
    }

    public final String getRootPath() {
        return this.rootPath;
    }

    public final String getBasePath() {
        return this.rootPath;
    }

    public final String getStoragePrefix() {
        return this.rootPath;
    }

    public final byte getStatus() {
        return this.state;
    }

    /** Also sets the attachment flag the state implies (odd states, and 4, carry attachments). */
    public final void setStatus(byte state) {
        this.state = state;
        this.attachment = state == 1 || state == 3 || state == 4 || state == 7 || state == 9 || state == 11 || state == 13;
    }

    public final byte getState() {
        return this.state;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final byte getType() {
        return this.state;
    }

    public final boolean hasAttachment() {
        return this.attachment;
    }

    public final void setHasAttachments(boolean attachment) {
        this.attachment = attachment;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final String getAccountIndex() {
        return this.accountId;
    }

    public final void setSource(String accountId) {
        this.accountId = accountId;
    }
}
