package unnamed;

/**
 * One attachment entry of a mail. The entries of a mail are stored in E0.bdy beside mail.bdy;
 * the parts of a forwarded mail inside an attachment (a nested entry) are stored in
 * E + host + ".bdy" (MailCodec.writeDirectoryItems / readDirectoryItems). Stored per entry:
 * fileName, host, size, extension, conversion tag, basePath, mode; the parent mail's message id
 * is stored once per file. The parent entry and the children are runtime links.
 */
public final class MailAccount {
    /** Message id of the mail the entry belongs to (the first argument of "ERET"). */
    private String messageId = "";
    /** Part id; the cached file is host + "." + extension [+ "." + conversion]. */
    private String host = "";
    private String fileName = "";
    private String extension = "";
    /** Server conversion asked for: "original", "notconvert", "unsurport", "-jpg", "+zip", ... */
    private String convTag = "";
    /** -1 when unknown. */
    private int size;
    /** 0 not downloaded, 2 downloaded, 4 added on the phone, 6 unavailable. */
    private byte mode;
    private String basePath = "";
    private boolean nested;
    private MailAccount parent;
    private MailAccount[] children;

    public final String getMessageId() {
        return this.messageId;
    }

    public final void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public final String getDirectory() {
        return this.messageId;
    }

    public final void setDirectory(String messageId) {
        this.messageId = messageId;
    }

    public final String getHost() {
        return this.host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final String getId() {
        return this.host;
    }

    public final void setId(String host) {
        this.host = host;
    }

    public final String getTitle() {
        return this.host;
    }

    public final void setTitle(String host) {
        this.host = host;
    }

    public final String getUser() {
        return this.fileName;
    }

    public final void setUser(String fileName) {
        this.fileName = fileName;
    }

    public final String getName() {
        return this.fileName;
    }

    public final void setName(String fileName) {
        this.fileName = fileName;
    }

    public final String getAddress() {
        return this.extension;
    }

    public final void setAddress(String extension) {
        this.extension = extension;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    public final String getSender() {
        return this.extension;
    }

    public final void setSender(String extension) {
        this.extension = extension;
    }

    public final String getPassword() {
        return this.convTag;
    }

    public final void setPassword(String convTag) {
        this.convTag = convTag;
    }

    /**
     * The type part of the cached file's name, which ComposeForm writes as host + "." + file type
     * and every reader (MailProtocolClient, MailAction, AttachmentList) opens as host + "." +
     * extension: the same field as the extension.
     */
    public final String getFileType() {
        return this.extension;
    }

    public final void setFileType(String extension) {
        this.extension = extension;
    }

    public final String getDate() {
        return this.convTag;
    }

    public final void setDate(String convTag) {
        this.convTag = convTag;
    }

    public final int getPort() {
        return this.size;
    }

    public final void setPort(int size) {
        this.size = size;
    }

    public final int getSize() {
        return this.size;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final byte getMode() {
        return this.mode;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final byte getType() {
        return this.mode;
    }

    public final void setType(byte mode) {
        this.mode = mode;
    }

    public final byte getState() {
        return this.mode;
    }

    public final void setState(byte mode) {
        this.mode = mode;
    }

    public final String getBasePath() {
        return this.basePath;
    }

    public final void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public final String getPath() {
        return this.basePath;
    }

    public final void setPath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * A nested entry (a mail inside the mail) has its parts in E + host + ".bdy". The flag is not
     * stored: a downloaded entry whose conversion starts with "+" is one, as the server answers
     * such a download with the parts list.
     */
    public final boolean isEnabled() {
        return this.nested || this.mode == 2 && this.convTag != null && this.convTag.startsWith("+");
    }

    public final void setEnabled(boolean nested) {
        this.nested = nested;
    }

    public final MailAccount getParent() {
        return this.parent;
    }

    public final void setParent(MailAccount parent) {
        this.parent = parent;
    }

    public final MailAccount[] getChildren() {
        return this.children;
    }

    public final void setChildren(MailAccount[] children) {
        this.children = children;
    }
}
