package unnamed;

public final class MailFolderInfo {
    private int primaryId;
    private int secondaryId;
    private String label;
    /**
     * Flag layout: bits 0-1 hold the priority and bits 4-5 the status. The default of 16 sets bit
     * 4.
     */
    private byte flags;
    private int count;
    private static final String[] typeNames;
    private static final String[] categoryNames;

    public MailFolderInfo() {
        this.label = "";
        this.flags = 16;
    }

    public final void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }

    public final void setSecondaryId(int secondaryId) {
        this.secondaryId = secondaryId;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setPriority(byte priority) {
        byte current = this.flags;
        // Keeps bits 2-7 and ORs in the priority, which must be 0 to 3 or it spills into higher
        // bits. Example: flags 16 with priority 2 gives 18.
        this.flags = (byte)(current & 252 | priority);
    }

    public final void setStatusBits(byte statusBits) {
        byte current = this.flags;
        // Keeps the low four bits, clears bits 4-7, then ORs in statusBits.
        this.flags = (byte)(current & 15 | statusBits);
    }

    public final void setFlags(byte flags) {
        this.flags = flags;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final int getPrimaryId() {
        return this.primaryId;
    }

    public final int getSecondaryId() {
        return this.secondaryId;
    }

    public final String getLabel() {
        return this.label;
    }

    public final byte getPriority() {
        byte current = this.flags;
        return (byte)(current & 3);
    }

    public final byte getStatusBits() {
        byte current = this.flags;
        return (byte)(current & 48);
    }

    public final byte getFlags() {
        return this.flags;
    }

    public final int getCount() {
        return this.count;
    }

    public static String typeName(byte type) {
        String[] names = typeNames;
        // Valid types are 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
        return names[type];
    }

    public static String categoryName(byte category) {
        String[] names = categoryNames;
        // The index is category / 16: values 0-15 use entry 0, 16-31 entry 1, and so on up to 63.
        // Values of 64 and up, or -16 and below, throw.
        int index = category / 16;
        return names[index];
    }

    static {
        String[] names = new String[4];
        names[0] = AppResources.typeName0;
        names[1] = AppResources.typeName1;
        names[2] = AppResources.typeName2;
        names[3] = AppResources.typeName3;
        typeNames = names;

        (categoryNames = new String[4])[0] = AppResources.includeLabel;
        categoryNames[1] = "";
        categoryNames[2] = "";
        categoryNames[3] = "";
    }
}
