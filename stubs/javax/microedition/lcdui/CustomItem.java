/*
 * Stand-in for MicroEmulator 2.0.4's CustomItem (microemu-midp), found first as it comes before the
 * jar on the class path. MicroEmulator's own class never takes the focus and never calls traverse,
 * so a custom item can't be used with the keys on its phone (the compose form's tab row stays on
 * its first tab). This copy draws and scrolls as the original does and adds the MIDP 2.0 key
 * traversal: it takes the focus, calls traverse on entering and for left and right, and
 * traverseOut on leaving.
 */
package javax.microedition.lcdui;

public abstract class CustomItem extends Item {
    protected static final int TRAVERSE_HORIZONTAL = 1;
    protected static final int TRAVERSE_VERTICAL = 2;
    protected static final int KEY_PRESS = 4;
    protected static final int KEY_RELEASE = 8;
    protected static final int KEY_REPEAT = 0x10;
    protected static final int POINTER_PRESS = 0x20;
    protected static final int POINTER_RELEASE = 0x40;
    protected static final int POINTER_DRAG = 0x80;
    protected static final int NONE = 0;

    int width = 0;
    int height = 0;

    protected CustomItem(String label) {
        super(label);
    }

    public int getGameAction(int keyCode) {
        return 0;
    }

    protected final int getInteractionModes() {
        return TRAVERSE_HORIZONTAL | KEY_PRESS;
    }

    protected abstract int getMinContentHeight();

    protected abstract int getMinContentWidth();

    protected abstract int getPrefContentHeight(int width);

    protected abstract int getPrefContentWidth(int height);

    protected void hideNotify() {
    }

    protected final void invalidate() {
        repaintOwner();
    }

    /** Left and right go to traverse, as a MIDP 2.0 phone does for horizontal traversal. */
    protected void keyPressed(int keyCode) {
        int action = Display.getGameAction(keyCode);
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            traverse(action, width, height, new int[] { 0, 0, width, height });
        }
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected abstract void paint(Graphics g, int w, int h);

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected final void repaint() {
        super.repaint();
    }

    protected final void repaint(int x, int y, int w, int h) {
        repaint();
    }

    protected void showNotify() {
    }

    protected void sizeChanged(int w, int h) {
    }

    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
        return false;
    }

    protected void traverseOut() {
    }

    boolean isFocusable() {
        return true;
    }

    void setFocus(boolean state) {
        boolean had = hasFocus();
        super.setFocus(state);
        if (state && !had) {
            traverse(NONE, width, height, new int[] { 0, 0, width, height });
        } else if (!state && had) {
            traverseOut();
        }
    }

    int paint(Graphics g) {
        width = getPrefContentWidth(-1);
        height = getPrefContentHeight(-1);
        super.paintContent(g);
        g.translate(0, super.getHeight());
        paint(g, width, height);
        // As MicroEmulator's own class: the form moves on by the returned content height.
        return height;
    }

    int getHeight() {
        return super.getHeight() + height;
    }

    int traverse(int gameKeyCode, int top, int bottom, boolean action) {
        return StringItem.scroll(this, gameKeyCode, top, bottom);
    }
}
