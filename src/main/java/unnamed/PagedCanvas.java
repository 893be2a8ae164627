package unnamed;

import javax.microedition.lcdui.Graphics;

/**
  * Base canvas holding shared list state; it clears the screen before drawing
  * the subclass content.
  */
public abstract class PagedCanvas extends BaseCanvas {
	// charSpacing: extra spacing added to each character width when computing charsPerLine.
	public int charSpacing=3;
	// charsPerLine: number of characters that fit on one line.
	public static int charsPerLine=0;
	// offset: numeric value, index, or offset needed by the current operation.
	int offset=0;
	// active: general condition or availability flag controlling the current state.
	private boolean active=false;
	// index: requested list or collection index.
	int index;
	// mode: operation mode currently used to interpret input or rendering.
	private byte mode=0;
	public static int lineCapacity=1024;
	public static int chunkSize=128;
	public boolean busy=true;
	boolean focusable=true;
	private boolean locked=false;
	private int scrollX=0;
	private int rowHeight=8;
	private String[] labels=null;
	// scrollOffset: scroll offset.
	private int scrollOffset=0;
	/**
     * Returns the index.
     * @return index. 
     */
    public int getChunkSize() {
		return index;
	}
	/**
     * Returns the mode.
     * @return mode. 
     */
    public byte getErrorCode() {
		return mode;
	}
	/**
     * Updates the saved mode.
     * @param m operation mode. 
     */
    public void setErrorCode(byte m) {
		mode=m;
	}
	/**
     * Returns the visible.
     * @return whether the screen is visible. 
     */
    public final boolean isLoading() {
		return busy;
	}
	/**
     * Clears the visible flag and repaints, so that what the loader has just done (pages or an
     * error code) is drawn; the argument is ignored.
     * @param v ignored. 
     */
    public final void setBusy(boolean v) {
		// Visibility can only be turned off through this method.
		busy=false;
		repaint();
	}
	/**
     * Returns the focusable.
     * @return focusable. 
     */
    public boolean isListTop() {
		return focusable;
	}
	/**
     * Updates the focusable.
     * @param f focusable. 
     */
    public void setFocusable(boolean f) {
		focusable=f;
	}
	/**
     * Returns the scrollable.
     * @return whether scrolling is allowed. 
     */
    public boolean hasMoreData() {
		// This base class never reports itself as scrollable.
		return false;
	}
	/**
     * Returns the scroll x.
     * @return horizontal scroll offset. 
     */
    public int getPageCount() {
		return scrollX;
	}
	/**
     * Updates the scroll x.
     * @param sx horizontal scroll offset. 
     */
    public void setPageCount(int sx) {
		this.scrollX=sx;
	}
	/**
     * Returns the row height.
     * @return height of each row. 
     */
    public int getLinesPerPage() {
		return rowHeight;
	}
	/**
     * Returns the labels.
     * @return list of labels. 
     */
    public final String[] getLines() {
		return labels;
	}
	/**
     * Updates the labels.
     * @param s list of labels. 
     */
    public final void setLines(String[] s) {
		labels=s;
	}
	/**
     * Returns the offset.
     * @return index or text offset. 
     */
    public final int getOffset() {
		return offset;
	}
	/**
     * Updates the offset.
     * @param off index or text offset. 
     */
    public final void setOffset(int off) {
		offset=off;
	}
	/**
     * Updates charsPerLine, clears the screen and draws the content.
     * @param g graphics context. 
     */
    protected void paint(Graphics g) {
    	// charsPerLine is static, so every instance shares the value from the most recent paint
    	// and font. For example, width 240, a 12-pixel glyph and spacing 3 give (240-26)/15 = 14.
    	charsPerLine=(AppResources.screenWidth-10-16)/(g.getFont().stringWidth("\u85aa")+charSpacing);
		// The whole screen is cleared to white, then the colour is reset to black, so drawContent
		// always starts from black on white.
		g.setColor(16777215);
		g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);
		g.setColor(0);
		drawContent(g);
	}
	/**
     * Draws screen-specific content.
     * @param g graphics context. 
     */
    public void drawContent(Graphics g) {
	}
	/**
     * Returns the active.
     * @return whether the screen is active. 
     */
    public final boolean getActive() {
		return active;
	}
	/**
     * Updates whether the screen is active.
     * @param a whether the screen is active. 
     */
    public final void setFit(boolean a) {
		active=a;
	}
	/**
     * Returns the scroll offset.
     * @return current scroll offset. 
     */
    public final int getScrollOffset() {
		return scrollOffset;
	}
	/**
     * Updates the scroll offset.
     * @param s current scroll offset. 
     */
    public final void setTextOffset(int s) {
		scrollOffset=s;
	}
}
