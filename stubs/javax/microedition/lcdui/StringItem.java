/*
 * Stand-in for MicroEmulator 2.0.4's StringItem (microemu-midp), found first as it comes before the
 * jar on the class path. MicroEmulator's own class never takes the focus, so a hyperlink or an item
 * with commands (MIDP 2.0: such an item is focusable) can't be selected on its phone: the compose
 * form's To/Cc/Bcc links and attachment rows stay dead. This copy draws and scrolls as the
 * original does and only adds that: it takes the focus when it has commands, and shows it framed.
 */
package javax.microedition.lcdui;

public class StringItem extends Item {
    StringComponent stringComponent;
    private int appearanceMode;

    public StringItem(String label, String text) {
        this(label, text, PLAIN);
    }

    public StringItem(String label, String text, int appearanceMode) {
        super(label);
        stringComponent = new StringComponent(text);
        this.appearanceMode = appearanceMode;
    }

    public int getAppearanceMode() {
        return appearanceMode;
    }

    public Font getFont() {
        return Font.getDefaultFont();
    }

    public void setFont(Font font) {
    }

    public void setPreferredSize(int width, int height) {
    }

    public String getText() {
        return stringComponent.getText();
    }

    public void setText(String text) {
        stringComponent.setText(text);
        repaint();
    }

    int getHeight() {
        return super.getHeight() + stringComponent.getHeight();
    }

    boolean isFocusable() {
        return defaultCommand != null || (commands != null && !commands.isEmpty());
    }

    int paint(Graphics g) {
        super.paintContent(g);
        g.translate(0, super.getHeight());
        stringComponent.paint(g);
        if (hasFocus()) {
            g.drawRect(0, 0, owner.getWidth() - 1, stringComponent.getHeight() - 1);
        }
        g.translate(0, -super.getHeight());
        return getHeight();
    }

    int traverse(int gameKeyCode, int top, int bottom, boolean action) {
        return scroll(this, gameKeyCode, top, bottom);
    }

    /** MicroEmulator's scrolling inside an item, shared with the CustomItem stand-in. */
    static int scroll(Item item, int gameKeyCode, int top, int bottom) {
        Font f = Font.getDefaultFont();
        if (gameKeyCode == Canvas.UP) {
            if (top > 0) {
                return top % f.getHeight() == 0 ? -f.getHeight() : -(top % f.getHeight());
            }
            return Item.OUTOFITEM;
        }
        if (gameKeyCode == Canvas.DOWN) {
            if (bottom < item.getHeight()) {
                return item.getHeight() - bottom < f.getHeight() ? item.getHeight() - bottom : f.getHeight();
            }
            return Item.OUTOFITEM;
        }
        return 0;
    }
}
