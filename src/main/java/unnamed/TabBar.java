package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * The tab row at the top of the compose form: tab 0 is the new mail (To, subject, body), 1 the
 * attachments and 2 the other settings (Cc, Bcc). Left and right or a tap change the tab; the
 * form then gets itemStateChanged with this item and reads selected.
 */
public final class TabBar extends CustomItem {
	/** The tab shown, 0 to count - 1. */
	public int selected = 0;
	private int count;
	private int height;
	private int width = 1;
	private boolean focused = false;
	private Form form;
	private String[] labels = { AppResources.newMailSpace, AppResources.attachSpace, AppResources.othersSpace };

	public TabBar(int fontHeight, Form form, int count) {
		super("");
		this.form = form;
		this.count = count;
		// Two pixels above and below the label text.
		this.height = fontHeight + 4;
	}

	protected final int getMinContentWidth() {
		return form.getWidth() - 4;
	}

	protected final int getMinContentHeight() {
		return height;
	}

	protected final int getPrefContentWidth(int h) {
		return form.getWidth() - 4;
	}

	protected final int getPrefContentHeight(int w) {
		return height;
	}

	protected final void paint(Graphics g, int w, int h) {
		width = w;
		int tabWidth = w / count;
		g.setFont(AppResources.defaultFont);
		for (int i = 0; i < count; i++) {
			// The selected tab gets the dark header gradient, the others the light one.
			ScrollableList.fillGradient(g, i * tabWidth, 0, tabWidth - 1, h - 1, selected == i ? 0 : 1);
			g.setColor(selected == i ? 0xFFFFFF : 0);
			g.drawString(labels[i].trim(), i * tabWidth + tabWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0x808080);
			g.drawRect(i * tabWidth, 0, tabWidth - 1, h - 1);
		}
	}

	/**
	 * Entering takes the focus. Left and right then move between the tabs and keep the focus here;
	 * up and down leave the row.
	 */
	protected final boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
		if (!focused) {
			focused = true;
			return true;
		}
		if (dir == Canvas.LEFT) {
			select((selected + count - 1) % count);
			return true;
		}
		if (dir == Canvas.RIGHT) {
			select((selected + 1) % count);
			return true;
		}
		return false;
	}

	protected final void traverseOut() {
		focused = false;
	}

	protected final void pointerPressed(int x, int y) {
		// x is relative to the content area painted last.
		int tab = x * count / width;
		if (tab >= 0 && tab < count) {
			select(tab);
		}
	}

	private void select(int tab) {
		if (tab != selected) {
			selected = tab;
			repaint();
			notifyStateChanged();
		}
	}
}
