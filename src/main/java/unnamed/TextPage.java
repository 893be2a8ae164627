package unnamed;

/**
 * One page of a mail body as PageLoader splits it: the page's byte offset in the body file, its
 * length in bytes, and its text wrapped into display lines.
 */
public final class TextPage {
    private int start;
    private int length;
    private String[] lines;

    public final int getStart() {
        return this.start;
    }

    public final void setStart(int start) {
        this.start = start;
    }

    public final int getOffset() {
        return this.start;
    }

    public final int getPage() {
        return this.start;
    }

    public final int getLength() {
        return this.length;
    }

    public final void setLength(int length) {
        this.length = length;
    }

    public final String[] getLines() {
        return this.lines;
    }

    public final void setLines(String[] lines) {
        this.lines = lines;
    }
}
