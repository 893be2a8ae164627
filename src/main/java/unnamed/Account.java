package unnamed;

/**
 * A whole mail: its header fields (see MailItem), the fields kept in mail.bdy and its attachment
 * entries (E0.bdy). The file is rootPath + "Acc" + accountId + "/Mail" + id + "/mail.bdy",
 * written by MailCodec.writeFolder and read by MailCodec.readFolder / readFolderAt, whose slots
 * hold in this order: from, to, cc, bcc, subject, message id, (reserved), receiptTo, body. An
 * empty slot is not stored and reads back as "not set", so the fields default to "".
 */
public final class Account {
    private String accountId = "";
    private int id;
    private int folderId;
    private byte boxType;
    private byte state;
    /** 0 new mail; 2, 4, 6 forwarded by the server ("EFWD" + message id); 8. */
    private byte composeMode;
    private String messageId = "";
    private String from = "";
    private String to = "";
    private String cc = "";
    private String bcc = "";
    private String subject = "";
    private String date = "";
    private String receiptTo = "";
    private String body = "";
    private String rootPath = "";
    private MailAccount[] attachments;
    private boolean attachment;
    private boolean resend;

    public Account() {
    }

    /** A mail whose header fields come from the stored header; readFolder adds the rest. */
    public Account(MailItem header) {
        this.id = header.getId();
        this.folderId = header.getFolderId();
        this.boxType = header.getBoxType();
        this.composeMode = (byte) header.getSize();
        this.subject = header.getSubject();
        if (header.getBoxType() == 1) {
            this.from = header.getSender();
        } else {
            this.to = header.getSender();
        }
        this.receiptTo = header.getReceipt();
        this.date = header.getDate();
        this.rootPath = header.getRootPath();
        this.state = header.getState();
        this.attachment = header.hasAttachment();
        this.accountId = header.getAccountId();
    }

    /** The header stored for this mail. */
    public final MailItem toHeader() {
        MailItem header = new MailItem();
        header.setId(this.id);
        header.setFolderId(this.folderId);
        header.setBoxType(this.boxType);
        header.setSize(this.composeMode);
        header.setSubject(this.subject);
        // The list shows the sender of a received mail and the recipients of any other.
        header.setSender(this.boxType == 1 ? this.from : this.to);
        header.setReceipt(this.receiptTo);
        header.setRecipient(this.date);
        header.setBody(this.rootPath);
        header.setState(this.state);
        header.setHasAttachments(this.attachment);
        header.setSource(this.accountId);
        return header;
    }

    public final MailItem getItem() {
        return toHeader();
    }

    public final MailItem build() {
        return toHeader();
    }

    /** A copy of the fields; the attachment entries are shared. */
    public final Account copy() {
        Account c = new Account();
        c.accountId = this.accountId;
        c.id = this.id;
        c.folderId = this.folderId;
        c.boxType = this.boxType;
        c.state = this.state;
        c.composeMode = this.composeMode;
        c.messageId = this.messageId;
        c.from = this.from;
        c.to = this.to;
        c.cc = this.cc;
        c.bcc = this.bcc;
        c.subject = this.subject;
        c.date = this.date;
        c.receiptTo = this.receiptTo;
        c.body = this.body;
        c.rootPath = this.rootPath;
        c.attachments = this.attachments;
        c.attachment = this.attachment;
        c.resend = this.resend;
        return c;
    }

    public final Account createCopy() {
        return copy();
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public final String getAccountIndex() {
        return this.accountId;
    }

    public final void setAccountName(String accountId) {
        this.accountId = accountId;
    }

    public final int getMailId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setHeaderId(int id) {
        this.id = id;
    }

    public final int getId() {
        return this.id;
    }

    public final int getIndex() {
        return this.id;
    }

    public final void setIndex(int id) {
        this.id = id;
    }

    public final int getItemId() {
        return this.id;
    }

    public final int getMailboxId() {
        return this.id;
    }

    public final int getMailIndex() {
        return this.id;
    }

    public final int getFolderId() {
        return this.folderId;
    }

    public final void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public final void setFolderType(int folderId) {
        this.folderId = folderId;
    }

    public final void setFolder(int folderId) {
        this.folderId = folderId;
    }

    public final void setVisible(int folderId) {
        this.folderId = folderId;
    }

    public final int getCategory() {
        return this.folderId;
    }

    public final int getSendState() {
        return this.folderId;
    }

    public final byte getBoxType() {
        return this.boxType;
    }

    public final void setBoxType(byte boxType) {
        this.boxType = boxType;
    }

    public final void setKind(int boxType) {
        this.boxType = (byte) boxType;
    }

    public final void setPort(int boxType) {
        this.boxType = (byte) boxType;
    }

    public final byte getFlag() {
        return this.boxType;
    }

    public final byte getMessageType() {
        return this.boxType;
    }

    public final byte getState() {
        return this.state;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final byte getStatus() {
        return this.state;
    }

    public final void setStatus(byte state) {
        this.state = state;
    }

    public final byte getType() {
        return this.state;
    }

    public final void setType(byte state) {
        this.state = state;
    }

    public final void setMode(byte state) {
        this.state = state;
    }

    /** Text of the sending states shown on the mail's info page; "" for the others. */
    public final String getStatusText() {
        if (this.state == 4 || this.state == 5) {
            return AppResources.prepareSendText;
        } else if (this.state == 6 || this.state == 7) {
            return AppResources.sendingMailText;
        } else if (this.state == 10 || this.state == 11) {
            return AppResources.sendOkText;
        } else if (this.state == 12 || this.state == 13) {
            return AppResources.sendFailedText;
        }
        return "";
    }

    public final byte getComposeMode() {
        return this.composeMode;
    }

    public final void setComposeMode(byte composeMode) {
        this.composeMode = composeMode;
    }

    public final void setComposeType(byte composeMode) {
        this.composeMode = composeMode;
    }

    public final byte getKind() {
        return this.composeMode;
    }

    public final byte getProtocolType() {
        return this.composeMode;
    }

    public final String getMessageId() {
        return this.messageId;
    }

    public final void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public final String getDescription() {
        return this.messageId;
    }

    public final void setDescription(String messageId) {
        this.messageId = messageId;
    }

    public final String getFrom() {
        return this.from;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final String getFromAddress() {
        return this.from;
    }

    public final String getSender() {
        return this.from;
    }

    public final void setSender(String from) {
        this.from = from;
    }

    public final void setDisplayName(String from) {
        this.from = from;
    }

    public final String getName() {
        return this.from;
    }

    public final void setName(String from) {
        this.from = from;
    }

    public final String getTo() {
        return this.to;
    }

    public final void setTo(String to) {
        this.to = to;
    }

    public final String getToAddress() {
        return this.to;
    }

    public final String getRecipients() {
        return this.to;
    }

    public final void setRecipients(String to) {
        this.to = to;
    }

    public final void setOwner(String to) {
        this.to = to;
    }

    public final String getAddress() {
        return this.to;
    }

    public final void setAddress(String to) {
        this.to = to;
    }

    public final String getCc() {
        return this.cc;
    }

    public final void setCc(String cc) {
        this.cc = cc;
    }

    public final String getCcAddress() {
        return this.cc;
    }

    public final String getCcList() {
        return this.cc;
    }

    public final void setCcList(String cc) {
        this.cc = cc;
    }

    public final String getServer() {
        return this.cc;
    }

    public final void setServer(String cc) {
        this.cc = cc;
    }

    public final String getBcc() {
        return this.bcc;
    }

    public final void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public final String getBccAddress() {
        return this.bcc;
    }

    public final String getBccList() {
        return this.bcc;
    }

    public final void setBccList(String bcc) {
        this.bcc = bcc;
    }

    public final String getUser() {
        return this.bcc;
    }

    public final void setUser(String bcc) {
        this.bcc = bcc;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final void setPath(String subject) {
        this.subject = subject;
    }

    public final String getReceiptTarget() {
        return this.subject;
    }

    public final String getAlias() {
        return this.subject;
    }

    public final void setAlias(String subject) {
        this.subject = subject;
    }

    public final String getDate() {
        return this.date;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final String getDateText() {
        return this.date;
    }

    public final void setTimestamp(String date) {
        this.date = date;
    }

    /** The date is the key of a queued send (MailSettings.lastError). */
    public final String getLastError() {
        return this.date;
    }

    public final String getUid() {
        return this.date;
    }

    public final String getReceiptTo() {
        return this.receiptTo;
    }

    public final void setReceiptTo(String receiptTo) {
        this.receiptTo = receiptTo;
    }

    public final String getReceiptRequest() {
        return this.receiptTo;
    }

    public final void setExtra(String receiptTo) {
        this.receiptTo = receiptTo;
    }

    public final String getNote() {
        return this.receiptTo;
    }

    public final void setNote(String receiptTo) {
        this.receiptTo = receiptTo;
    }

    public final String getBody() {
        return this.body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getContent() {
        return this.body;
    }

    public final void setContent(String body) {
        this.body = body;
    }

    public final String getPayload() {
        return this.body;
    }

    public final void setUpdated(String body) {
        this.body = body;
    }

    public final String getRootPath() {
        return this.rootPath;
    }

    public final String getBasePath() {
        return this.rootPath;
    }

    public final void setBasePath(String rootPath) {
        this.rootPath = rootPath;
    }

    public final String getStoragePrefix() {
        return this.rootPath;
    }

    public final String getStorageRoot() {
        return this.rootPath;
    }

    public final String getBaseDirectory() {
        return this.rootPath;
    }

    public final void setDirectory(String rootPath) {
        this.rootPath = rootPath;
    }

    public final String getFolderPath() {
        return this.rootPath;
    }

    public final void setFolder(String rootPath) {
        this.rootPath = rootPath;
    }

    public final MailAccount[] getAttachments() {
        return this.attachments;
    }

    public final void setAttachments(MailAccount[] attachments) {
        this.attachments = attachments;
    }

    public final MailAccount[] getAccounts() {
        return this.attachments;
    }

    public final void setChildren(MailAccount[] attachments) {
        this.attachments = attachments;
    }

    public final void setItems(MailAccount[] attachments) {
        this.attachments = attachments;
    }

    public final void setDirectoryItems(MailAccount[] attachments) {
        this.attachments = attachments;
    }

    /** Callers hand the decoded E0.bdy list here. */
    public final void setBody(MailAccount[] attachments) {
        this.attachments = attachments;
    }

    public final boolean hasAttachments() {
        return this.attachment;
    }

    public final boolean hasAttachment() {
        return this.attachment;
    }

    public final void setHasAttachments(boolean attachment) {
        this.attachment = attachment;
    }

    public final void setHasAttachment(boolean attachment) {
        this.attachment = attachment;
    }

    public final void setEnabled(boolean attachment) {
        this.attachment = attachment;
    }

    public final boolean isFullyLoaded() {
        return this.attachment;
    }

    public final boolean hasExtraBody() {
        return this.attachment;
    }

    /** Set on the copy of a sent mail that is sent again. */
    public final void setResend(boolean resend) {
        this.resend = resend;
    }
}
