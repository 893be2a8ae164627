package unnamed;

/**
 * One row of the file browser: a file or a directory (TYPE_DIR), or the ".." row that leads back
 * up. The path has no leading "/".
 */
public final class FileEntry {
    /** Equal to FileBrowser.MODE_SELECT_FILE, which FileBrowser compares entry types with. */
    public static final byte TYPE_DIR = 1;
    private String name = "";
    private String path = "";
    private long size;
    /** 0 for a plain file, TYPE_DIR for a directory. */
    private byte type;

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final byte getType() {
        return this.type;
    }

    public final void setType(byte type) {
        this.type = type;
    }
}
