package unnamed;

/**
 * A user folder. The folder list of an account is record 1 of the record store "subdir" + account
 * tag (MailCodec.writeCategories / readNamedIds: id and name). Mails in the folder have folder id
 * id + 6. The total and unread counts are counted at run time and not stored.
 */
public final class Category {
    private int id;
    private String name = "";
    private int totalCount;
    private int unreadCount;

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final int getFolderId() {
        return this.id;
    }

    public final int getIndex() {
        return this.id;
    }

    public final int getTypeCode() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getDisplayName() {
        return this.name;
    }

    public final int getTotalCount() {
        return this.totalCount;
    }

    public final void setTotal(int totalCount) {
        this.totalCount = totalCount;
    }

    public final void addTotal(int n) {
        this.totalCount += n;
    }

    public final void addTotalCount(int n) {
        this.totalCount += n;
    }

    public final void addCount(int n) {
        this.totalCount += n;
    }

    public final int getUnreadCount() {
        return this.unreadCount;
    }

    public final int getNewCount() {
        return this.unreadCount;
    }

    public final void setReady(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public final void addReady(int n) {
        this.unreadCount += n;
    }

    public final void addReadyCount(int n) {
        this.unreadCount += n;
    }

    public final void adjustCount(int n) {
        this.unreadCount += n;
    }

    public final void adjustUnreadCount(int n) {
        this.unreadCount += n;
    }
}
