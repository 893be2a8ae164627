package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A titled list of settings entries, drawn like the folder list. Enter, fire or a tap opens the
 * focused entry and Back leaves; subclasses say what each entry opens and where Back goes, and
 * keep the focus and top row between instances.
 */
abstract class SettingsMenu extends ScrollableList {
	private Vector rows = new Vector();
	private String title;
	private int pressedIndex = -1;

	SettingsMenu(String title, int focus, int top) {
		this.title = title;
		focusIndex = focus;
		topIndex = top;
		addCommand(AppResources.enterCommand);
		addCommand(AppResources.backCommand);
		setCommandListener(this);
	}

	/** Appends an entry; entries are numbered from 0 in the order added. */
	final void addRow(String label) {
		rows.addElement(label);
		itemCount = rows.size();
	}

	/** Opens the entry at the given row. */
	abstract void open(int row);

	/** Leaves the menu. */
	abstract void back();

	/** Stores focusIndex and topIndex where the next instance reads them. */
	abstract void savePosition();

	public void commandAction(Command c, Displayable d) {
		if (c == AppResources.enterCommand) {
			open(focusIndex);
		} else if (c == AppResources.backCommand) {
			back();
		}
	}

	public final void updateContent() {
		repaint();
	}

	protected final void keyPressed(int keyCode) {
		if (painting) {
			return;
		}
		int action = getGameAction(keyCode);
		if (action == UP) {
			scrollBy(-1);
			moveSelection(-1);
			savePosition();
		} else if (action == DOWN) {
			scrollBy(1);
			moveSelection(1);
			savePosition();
		} else if (action == FIRE) {
			open(focusIndex);
			return;
		}
		repaint();
	}

	public final void pointerPressed(int x, int y) {
		pressedIndex = getIndexAt(x, y);
		super.pointerPressed(x, y);
	}

	public final void pointerReleased(int x, int y) {
		selectedIndex = -1;
		int releasedIndex = getIndexAt(x, y);
		// A tap counts only when the press and the release land on the same row.
		if (releasedIndex == -1 || releasedIndex != pressedIndex || releasedIndex + topIndex >= itemCount) {
			return;
		}
		setSelected(releasedIndex + topIndex);
		savePosition();
		repaint();
		serviceRepaints();
		open(focusIndex);
	}

	public final void paintExtras(Graphics g) {
		g.setFont(AppResources.titleFont);
		ScrollableList.updateHeaderHeight(g.getFont());
		setListTop(ScrollableList.getHeaderHeight());
		ScrollableList.fillGradient(g, 0, 0, AppResources.screenWidth, ScrollableList.getHeaderHeight(), 0);
		int textWidth = g.getFont().stringWidth(title);
		MailUtils.drawOutlinedString(title, (AppResources.screenWidth - textWidth) / 2, 5, g, 0, 0xFFFFFF);
	}

	public final void paintRow(int row, Graphics g) {
		if (row > itemCount - 1) {
			return;
		}
		int y = getListTop() + (row - topIndex) * getRowHeight();
		if (row == focusIndex) {
			ScrollableList.fillGradient(g, 0, y + 1, scrollBarX, getRowHeight() - 2, 1);
		}
		g.setColor(0);
		g.setFont(AppResources.titleFont);
		g.drawString((String) rows.elementAt(row), 8, y + 3, Graphics.TOP | Graphics.LEFT);
	}
}
