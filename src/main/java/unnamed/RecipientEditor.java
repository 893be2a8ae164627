/*
 * Edits four lists of entries (named and individual addresses, named and individual subjects) on
 * one canvas and saves them through a MailProtocolClient. The tabs pick the group and the radio
 * pair picks the list within it, and whichever list is current is swapped into the single list
 * slot in items, so painting, hit tests and focus only ever see one list. Add and edit open a
 * TextEntryForm that shares inputHolder, and perform() applies the result according to
 * pendingAction. Delete, save and exit set pendingAction and start a thread running run(), which
 * blocks by polling the static result fields that a MessageScreen sets.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * FormCallback supplies perform(), which applies the text in inputHolder. Runnable lets the
 * blocking delete, save and exit work run off the event thread. CommandListener handles the save,
 * back and select soft keys.
 */
public final class RecipientEditor extends BaseCanvas implements FormCallback, Runnable, CommandListener {
	/**
	 * Polled by run() while a MessageScreen is shown; 0 means not yet answered.
	 */
	public static byte confirmResult=0, dialogResult=0;
	/**
	 * Passed to the MailProtocolClient built when saving.
	 */
	private MailConfig session;
	/**
	 * Holds every cell that is painted, hit-tested and focused, in paint order; focusIndex indexes
	 * this vector. The list slot is overwritten whenever the shown list changes, so
	 * indexOf(activeList) must be read before activeList is reassigned.
	 */
	private Vector items = new Vector(1);
	private int anchorX = 0;
	private int anchorY = 0;
	private int screenWidth = AppResources.screenWidth;
	private int screenHeight = AppResources.screenHeight;
	private int headerHeight = 30;
	/**
	 * rowGap plus lineHeight is the height of one list row, and paintList, pointerReleased, the
	 * scroll methods and run() all divide by it. Before the first paint lineHeight is 0, so a row
	 * counts as 3 pixels.
	 */
	private int rowGap = 3;
	private int textPadding = 3;
	/**
	 * These sizes set the strip on the list's right edge that forms the scroll bar and the height
	 * of its arrow areas at top and bottom.
	 */
	private int scrollBarWidth = 10;
	private int scrollButtonHeight = 14;
	/**
	 * Set from the font height on every paint.
	 */
	private int lineHeight = 0;
	private int activeGroup = 0; // 0 = address entries, 1 = subject entries
	/**
	 * Of these cells only primaryButton is left out of items, so it is never painted, tapped or
	 * focused, but its isActive() flag still gates the back command and the link.
	 */
	private LayoutCell addressTab, subjectTab, primaryButton, editButton, deleteButton, addButton;
	/**
	 * The four list cells are copies of the one built in the constructor, so they share its
	 * bounds; activeList names whichever one is currently in the list slot of items.
	 */
	private LayoutCell namedAddressList, individualAddressList, subjectNamedList, subjectIndividualList, activeList;
	/**
	 * The subtext "true" or "false" on a radio or tab is its selected state, and save, add and tab
	 * switching all read it.
	 */
	private LayoutCell addrNamedRadio, addrIndividualRadio, subjNamedRadio, subjIndividualRadio, helpLink;
	/**
	 * A one-element vector whose element 0 is handed to TextEntryForm and read back by perform().
	 */
	private Vector inputHolder;
	/**
	 * Codes are 0 delete, 1 edit, 2 add, 3 primary button, 4 save and 5 back with confirmation;
	 * the UI thread sets the code before a form or worker thread runs.
	 */
	private byte pendingAction = -1;
	/**
	 * focusVisible shows the focus frame on items[focusIndex]; selectionActive means the focused
	 * list has taken the up and down keys to move its selection.
	 */
	private boolean focusVisible = false;
	private int focusIndex = -1;
	private boolean selectionActive = false;
	/**
	 * Given to AddressPicker by openHelp(); paint() takes any text left in it and adds the entries
	 * to the current list.
	 */
	private TextField inputField = new TextField("", "", 2048, 0);
	/**
	 * Drawn right-aligned in the bottom corner, and cleared on every key release and on any tap
	 * that hits a cell not flagged active.
	 */
	private String statusMessage = "";
	private String primaryLabel = AppResources.textPrimary;
	private String titleText2 = AppResources.addressListLabel;
	private String warningText = AppResources.textRadioWarning;
	/**
	 * Kept after a save so that onResume() can close its streams when the save timed out.
	 */
	private MailProtocolClient mailClient = null;

	/**
	 * This overload ignores its argument; only perform() with no arguments changes the lists.
	 */
	public final void perform(String string) {
		// Empty implementation
	}

	/**
	 * Lays the cells out from fixed offsets: buttons stacked 5 px apart under primaryButton,
	 * radios 15 px above it, the list to its right, and tabs on the bottom 20 px.
	 */
	public RecipientEditor(MailConfig session) {
		this.session = session;
		// The button width is the primary label's width plus 4. The tab width is the subjects
		// label's width plus 12, raised to the button width if that is larger. For example, a 60
		// px label gives bW 64; a 40 px subjects label gives 52, so the tabs become 64 wide.
		int bW = AppResources.defaultFont.stringWidth(primaryLabel) + 4;
		int w2 = AppResources.defaultFont.stringWidth(AppResources.textSubjects) + 12;
		byte b = (byte) (bW > w2 ? 1 : 0);
		if (b != 0) {
			w2 = bW;
		}
		// Not added to the item list
		primaryButton = new LayoutCell((byte) 1, 5, 0 + this.headerHeight + 20, bW, 20, primaryLabel);
		addressTab = new LayoutCell((byte) 0, 0, screenHeight - 20, w2, 20, AppResources.addressesListLabel);
		addItem(addressTab);
		subjectTab = new LayoutCell((byte) 0, addressTab.getRight() + 1, screenHeight - 20, w2, 20, AppResources.textSubjects);
		addItem(subjectTab);
		editButton = new LayoutCell((byte) 1, 5, primaryButton.getBottom() + 5, bW, 20, AppResources.editAddressLabel);
		// A cell with isActive() true is skipped by findFocusable, ignored by pointerReleased and
		// drawn with the alternate fill. Edit, delete and add therefore start out unavailable
		// until updateButtons or loadEntries clears the flag.
		editButton.setActive(true);
		addItem(editButton);
		deleteButton = new LayoutCell((byte) 1, 5, editButton.getBottom() + 5, bW, 20, AppResources.deleteLabelTxt);
		deleteButton.setActive(true);
		addItem(deleteButton);
		addButton = new LayoutCell((byte) 1, 5, deleteButton.getBottom() + 5, bW, 20, AppResources.addAddressLabel);
		addButton.setActive(true);
		addItem(addButton);
		String namedLabel = AppResources.textNamedOption;
		String individualLabel = AppResources.textIndividualOption;
		addrNamedRadio = new LayoutCell((byte) 3, primaryButton.getRight() + 3, primaryButton.getY() - 15, 10 + AppResources.defaultFont.stringWidth(namedLabel), 10, namedLabel);
		addItem(addrNamedRadio);
		addrIndividualRadio = new LayoutCell((byte) 3, addrNamedRadio.getRight() + 3, primaryButton.getY() - 15, 10 + AppResources.defaultFont.stringWidth(individualLabel), 10, individualLabel);
		addItem(addrIndividualRadio);
		// The subject radios sit where the address radios are and start hidden; exactly one pair
		// is made visible whenever the group changes.
		subjNamedRadio = new LayoutCell((byte) 3, primaryButton.getRight() + 5, primaryButton.getY() - 15, 10 + AppResources.defaultFont.stringWidth(namedLabel), 10, namedLabel);
		subjNamedRadio.setVisible(false);
		addItem(subjNamedRadio);
		subjIndividualRadio = new LayoutCell((byte) 3, addrNamedRadio.getRight() + 5, primaryButton.getY() - 15, 10 + AppResources.defaultFont.stringWidth(individualLabel), 10, individualLabel);
		subjIndividualRadio.setVisible(false);
		addItem(subjIndividualRadio);
		addrNamedRadio.setSubtext("true");
		addrIndividualRadio.setSubtext("false");
		subjNamedRadio.setSubtext("true");
		subjIndividualRadio.setSubtext("false");
		String linkLabel = AppResources.textLink;
		// Right-aligned just under the header. It is put in items only when linkEnabled is set,
		// and paint() shows it only when several other conditions also hold.
		helpLink = new LayoutCell((byte) 4, screenWidth - AppResources.titleFont.stringWidth(linkLabel) - 1, 0 + this.headerHeight + 3, AppResources.titleFont.stringWidth(linkLabel), AppResources.titleFont.getHeight() + 2, linkLabel);
		if (AppResources.linkEnabled) {
			addItem(helpLink);
		}
		// Spans from the primary button's right edge plus 5 to 5 px from the screen edge, and from
		// the primary button's top down to 20 px above the tabs.
		activeList = new LayoutCell((byte) 2, primaryButton.getRight() + 5, primaryButton.getY(), screenWidth - (primaryButton.getRight() + 5) - 5, addressTab.getY() - primaryButton.getY() - 20, primaryLabel);
		addItem(activeList);
		// The original cell stays in items as activeList until loadEntries or a tab or radio
		// switch puts one of these copies into its slot.
		namedAddressList = activeList.copy();
		subjectNamedList = activeList.copy();
		individualAddressList = activeList.copy();
		subjectIndividualList = activeList.copy();
		addCommand(AppResources.saveCommand);
		addCommand(AppResources.backCommand);
		addCommand(AppResources.selectCommand);
		setCommandListener(this);
		activeGroup = 0;
		helpLink.setVisible(false);
		addressTab.setSubtext("true");
		subjectTab.setSubtext("false");
		// Seeded with "" so that element 0 exists before any form has run.
		inputHolder = new Vector(1);
		inputHolder.addElement("");
		repaint();
	}

	public final void paint(Graphics g) {
		try {
			String lastInput;
			// Applies text that AddressPicker left in inputField. The field is cleared right
			// after, so the same text is not added again on the next repaint.
			if ((lastInput = inputField.getString()) != null && !lastInput.equals("")) {
				// Every element of the split result except the last is added to the current list.
				// So if the split yields three elements, only the first two become entries.
				String[] parts = MailUtils.split(lastInput, ";");
				Vector entries = activeList.getItems();
				
				// all parts but the last are added
				for (int index = 0; index < parts.length - 1; ++index) {
					entries.addElement(parts[index]);
				}
				
				// Selects the first entry when the list had no selection, which updateButtons then
				// treats as enabling edit and delete.
				if (activeList.getIndex() == -1 && entries.size() > 0) {
					activeList.setIndex(0);
				}
				
				inputField.setString("");
				updateButtons();
			}
			
			g.setFont(AppResources.defaultFont);
			this.lineHeight = g.getFont().getHeight();
			g.setColor(16777215);
			g.fillRect(0, 0, screenWidth, screenHeight);
			ScrollableList.fillGradient(g, 0, 0, AppResources.screenWidth, this.headerHeight, 0);
			g.setFont(AppResources.defaultFont);
			int titleX = (AppResources.screenWidth - AppResources.defaultFont.stringWidth(this.titleText2)) / 2;
			MailUtils.drawOutlinedString(this.titleText2, titleX, 5, g, 0, 16777215);
			g.setColor(0);
			// Separator line along the tabs' top edge.
			g.drawLine(0, addressTab.getY(), screenWidth, addressTab.getY());
			
			// Cells are drawn in items order, so a later cell is painted over an earlier one;
			// hidden cells are skipped.
			for (int index = 0; index < items.size(); ++index) {
				LayoutCell cell = (LayoutCell) items.elementAt(index);
				g.setColor(0);
				
				if (!cell.isVisible()) {
					continue;
				}
				
				switch (cell.getType()) {
					// Tab: a box with 5 px slanted ends, where the selected tab (subtext "true")
					// gets a different fill and top-edge colour. The label is centred using anchor
					// 17, which is HCENTER|TOP.
					case 0:
						if (cell.getType() == 0) {
							if (cell.getSubtext().equals("true")) {
								g.setColor(12644075);
							} else {
								g.setColor(5277314);
							}
							
							g.fillTriangle(cell.getX(), cell.getY(), cell.getX() + 5, cell.getBottom(), cell.getX() + 5, cell.getY());
							g.fillTriangle(cell.getRight(), cell.getY(), cell.getRight() - 5, cell.getBottom(), cell.getRight() - 5, cell.getY());
							g.fillRect(cell.getX() + 5, cell.getY(), cell.getWidth() - 10, cell.getHeight());
							
							if (cell.getSubtext().equals("true")) {
								g.setColor(16777215);
							} else {
								g.setColor(0);
							}
							
							g.drawLine(cell.getX(), cell.getY(), cell.getRight(), cell.getY());
							g.setColor(0);
							g.drawLine(cell.getX() + 5, cell.getBottom(), cell.getRight() - 5, cell.getBottom());
							g.drawLine(cell.getX(), cell.getY(), cell.getX() + 5, cell.getBottom());
							g.drawLine(cell.getRight(), cell.getY(), cell.getRight() - 5, cell.getBottom());
							g.drawString(cell.getText(), cell.getX() + 1 + cell.getWidth() / 2, cell.getY() + 1, 17);
							
							// The selected tab also writes textTabPrefix and its label as a
							// heading above the button column. In layoutMode 1 this is one line;
							// otherwise it is two lines, one font height plus 3 px apart.
							if (cell.getSubtext().equals("true")) {
								if (AppResources.layoutMode == 1) {
									g.setFont(AppResources.titleFont);
									g.drawString(new StringBuffer(String.valueOf(AppResources.textTabPrefix)).append(cell.getText()).toString(), 
											this.editButton.getX() - 5, 
											this.primaryButton.getY() - 15 - 3, 20);
								} else {
									g.setFont(AppResources.titleFont);
									g.drawString(AppResources.textTabPrefix, 
											this.editButton.getX(), 
											this.primaryButton.getY() - 15 - 3, 20);
									g.drawString(cell.getText(), 
											this.editButton.getX(), 
											this.primaryButton.getY() - 15 - 3 + g.getFont().getHeight() + 3, 20);
								}
								g.setFont(AppResources.defaultFont);
							}
						}
						break;
					// Button: cells flagged active (the unavailable ones) get a different fill and
					// text colour.
					case 1:
						g.setColor(12644075);
						
						if (cell.isActive()) {
							g.setColor(12632256);
						}
						
						g.fillRect(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
						g.setColor(0);
						g.drawRect(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
						
						if (cell.isActive()) {
							g.setColor(16777215);
						}
						
						g.drawString(cell.getText(), cell.getX() + 1 + cell.getWidth() / 2, cell.getY() + 1, 17);
						break;
					case 2:
						paintList(cell, g);
						break;
					// Radio: a circle whose diameter equals the cell height, drawn 8 px in, with a
					// 4 px dot inside when subtext is "true"; the label is drawn after it with
					// anchor TOP|LEFT.
					case 3:
						g.setColor(12644075);
						g.fillArc(cell.getX() + 8, cell.getY(), cell.getHeight(), cell.getHeight(), 0, 360);
						g.setColor(0);
						g.drawArc(cell.getX() + 8, cell.getY(), cell.getHeight(), cell.getHeight(), 0, 360);
						g.drawString(cell.getText(), cell.getX() + 8 + cell.getHeight() + 2, cell.getY() - 3, 20);
						
						if (cell.getSubtext() != null && cell.getSubtext().equals("true")) {
							g.fillArc(cell.getX() + 8 + cell.getHeight() / 2 - 1, cell.getY() + cell.getHeight() / 2 - 1, 4, 4, 0, 360);
						}
						break;
					case 4:
						// The link is drawn underlined only when primaryButton is flagged,
						// addButton is not, the address tab is shown and the link is enabled.
						if (primaryButton.isActive() && !addButton.isActive() && activeGroup == 0 && AppResources.linkEnabled) {
							g.setColor(31743);
							g.setFont(AppResources.titleFont);
							g.drawString(cell.getText(), cell.getX(), cell.getY(), 20);
							g.drawLine(cell.getX(), cell.getY() + g.getFont().getHeight(), cell.getRight(), cell.getY() + g.getFont().getHeight());
							g.setFont(AppResources.defaultFont);
						}
						break;
				}
			}
			
			// The frame is drawn in one colour while the list owns the arrow keys and in another
			// otherwise. A radio's frame is sized from the font height instead of the cell height.
			if (this.focusVisible) {
				LayoutCell focused = (LayoutCell) this.items.elementAt(this.focusIndex);
				g.setColor(this.selectionActive ? 31743 : 16711680);
				
				if (focused.getType() == 3) {
					g.drawRect(focused.getX() + 5, focused.getY() - 1, focused.getWidth() + 5, g.getFont().getHeight() - 5);
				} else {
					g.drawRect(focused.getX() - 1, focused.getY() - 1, focused.getWidth() + 2, focused.getHeight() + 2);
				}
			}
			
			if (!statusMessage.equals("")) {
				g.setFont(AppResources.titleFont);
				g.setColor(16711680);
				int messageX = screenWidth - 1;
				// Anchor 24 is TOP|RIGHT, so the text ends at the right screen edge on the bottom
				// line.
				g.drawString(statusMessage, messageX, screenHeight - g.getFont().getHeight(), 24);
			}
			
		} catch (Exception e) {
		}
	}

	/**
	 * Takes the first visible cell in items whose bounds contain the point. If that cell is
	 * flagged active, the tap is ignored entirely and focus does not move.
	 */
	public final void pointerReleased(int x, int y) {
		LayoutCell hitResult = null;
		int scrollChange = 0;
		
		for (int i = 0; i < items.size(); i++) {
			LayoutCell cell = (LayoutCell) items.elementAt(i);
			if (!cell.isVisible() || x < cell.getX() || x > cell.getRight() || 
				y < cell.getY() || y > cell.getBottom()) {
				continue;
			}
			hitResult = cell;
			break;
		}
		
		if (hitResult != null && hitResult.isVisible() && !hitResult.isActive()) {
			statusMessage = "";
			if (hitResult.equals(addressTab)) {
				showAddressTab();
			} else if (hitResult.equals(subjectTab)) {
				showSubjectTab();
			} else if (hitResult.equals(addrNamedRadio)) {
				switchToAddrNamed();
			} else if (hitResult.equals(addrIndividualRadio)) {
				switchToAddrIndividual();
			} else if (hitResult.equals(subjNamedRadio)) {
				switchToSubjNamed();
			} else if (hitResult.equals(subjIndividualRadio)) {
				switchToSubjIndividual();
			} else if (hitResult.equals(activeList)) {
				int normalizedY = y - activeList.getY();
				// The rightmost scrollBarWidth pixels of the list are the scroll bar. A tap in its
				// top or bottom scrollButtonHeight pixels steps the selection; a tap elsewhere on
				// the bar does nothing.
				if (x > activeList.getRight() - scrollBarWidth) {
					if (y <= activeList.getY() + scrollButtonHeight) {
						scrollUp();
					}
					
					if (y >= activeList.getBottom() - scrollButtonHeight) {
						scrollDown();
					}
				} else {
					// The tapped row is the offset divided by the row height, added to the first
					// visible index getCount(). With rowGap 3 and lineHeight 15, a tap 40 px below
					// the top is row 2; with getCount() 4 it picks item 6. A row past the last
					// fully visible one steps back by one.
					scrollChange = normalizedY / (rowGap + lineHeight);
					int itemIndex = activeList.getCount() + scrollChange;
					if (itemIndex <= activeList.getItems().size() - 1) {
						int visibleItems = (activeList.getBottom() - activeList.getY()) / (rowGap + lineHeight);
						if (itemIndex - activeList.getCount() + 1 > visibleItems) {
							--itemIndex;
						}
						
						if (itemIndex != activeList.getIndex()) {
							activeList.setIndex(itemIndex);
							repaint();
						}
					}
				}
			} else if (hitResult.equals(deleteButton) && activeList.getIndex() != -1) {
				pendingAction = 0;
				(new Thread(this)).start();
			} else if (hitResult.equals(editButton) && activeList.getIndex() != -1) {
				openEditForm();
			} else if (hitResult.equals(addButton)) {
				openAddForm();
			} else if (hitResult.equals(primaryButton)) {
				pendingAction = 3;
				(new Thread(this)).start();
			} else if (hitResult.equals(helpLink)) {
				openHelp();
			}
			
			// Focus moves to the tapped cell with the frame hidden, so the next arrow key
			// continues from there.
			focusIndex = items.indexOf(hitResult);
			focusVisible = false;
			selectionActive = false;
		}
	}

	public final void keyReleased(int direction) {
		statusMessage = "";
		// Up and down move the list selection while the list owns the keys; otherwise they show
		// the frame and move focus to the next usable cell, wrapping around.
		if (direction == AppResources.keyUp || direction == AppResources.keyDown) {
			if (focusVisible && selectionActive) {
				if (direction == AppResources.keyUp) {
					scrollUp();
				} else {
					scrollDown();
				}
			} else {
				focusVisible = true;
				focusIndex = findFocusable(focusIndex, direction);
				repaint();
			}
		} else if (direction == AppResources.keyFire) {
			// The first fire press only shows the focus frame on the next usable cell; later
			// presses act on the focused cell.
			if (!focusVisible) {
				focusVisible = true;
				focusIndex = findFocusable(focusIndex, AppResources.keyDown);
				repaint();
			} else {
				LayoutCell target = (LayoutCell) items.elementAt(focusIndex);
				// selectionActive survives only if the focused cell is the list, whose branch then
				// toggles it; any other target drops it.
				selectionActive = target.equals(activeList) && selectionActive;
				if (target.equals(primaryButton)) {
					focusVisible = false;
					pendingAction = 3;
					(new Thread(this)).start();
				} else if (target.equals(editButton)) {
					if (activeList.getIndex() != -1) {
						focusVisible = false;
						openEditForm();
					}
				} else if (target.equals(deleteButton)) {
					pendingAction = 0;
					(new Thread(this)).start();
				} else if (target.equals(addButton)) {
					focusVisible = false;
					openAddForm();
				} else if (target.equals(activeList)) {
					selectionActive = !selectionActive;
					repaint();
				} else if (target.equals(addrNamedRadio)) {
					focusVisible = false;
					switchToAddrNamed();
				} else if (target.equals(addrIndividualRadio)) {
					focusVisible = false;
					switchToAddrIndividual();
				} else if (target.equals(subjNamedRadio)) {
					focusVisible = false;
					switchToSubjNamed();
				} else if (target.equals(subjIndividualRadio)) {
					focusVisible = false;
					switchToSubjIndividual();
				} else if (target.equals(addressTab)) {
					focusVisible = false;
					showAddressTab();
				} else if (target.equals(subjectTab)) {
					focusVisible = false;
					showSubjectTab();
				} else if (target.equals(helpLink)) {
					openHelp();
				}
			}
		}
	}

	/**
	 * The select command repeats the fire-key logic so that devices without a fire key behave the
	 * same way.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == AppResources.saveCommand) {
			pendingAction = 4;
			(new Thread(this)).start();
		} else {
			LayoutCell target;
			if (command == AppResources.backCommand) {
				// Once loadEntries has flagged primaryButton, back asks for confirmation on the
				// worker thread; before that it returns straight to the pending screen.
				if (primaryButton.isActive()) {
					pendingAction = 5;
					(new Thread(this)).start();
				} else {
					MIDApp.instance.showScreen(MIDApp.instance.getPendingScreen());
				}
			} else if (command == AppResources.selectCommand) {
				if (!focusVisible) {
					focusVisible = true;
					focusIndex = findFocusable(focusIndex, AppResources.keyDown);
					repaint();
				} else {
					target = (LayoutCell) items.elementAt(focusIndex);
					selectionActive = target.equals(activeList) && selectionActive;
					if (target.equals(primaryButton)) {
						focusVisible = false;
						pendingAction = 3;
						(new Thread(this)).start();
					} else if (target.equals(editButton)) {
						if (activeList.getIndex() != -1) {
							focusVisible = false;
							openEditForm();
						}
					} else if (target.equals(deleteButton)) {
						pendingAction = 0;
						(new Thread(this)).start();
					} else if (target.equals(addButton)) {
						focusVisible = false;
						openAddForm();
					} else if (target.equals(activeList)) {
						selectionActive = !selectionActive;
						repaint();
					} else if (target.equals(addrNamedRadio)) {
						focusVisible = false;
						switchToAddrNamed();
					} else if (target.equals(addrIndividualRadio)) {
						focusVisible = false;
						switchToAddrIndividual();
					} else if (target.equals(subjNamedRadio)) {
						focusVisible = false;
						switchToSubjNamed();
					} else if (target.equals(subjIndividualRadio)) {
						focusVisible = false;
						switchToSubjIndividual();
					} else if (target.equals(addressTab)) {
						focusVisible = false;
						showAddressTab();
					} else if (target.equals(subjectTab)) {
						focusVisible = false;
						showSubjectTab();
					} else if (target.equals(helpLink)) {
						openHelp();
					}
				}
			}
		}
	}

	private void addItem(LayoutCell item) {
		items.addElement(item);
	}

	/**
	 * Fills the list body except the scroll bar, then draws rows getCount() through min(getCount()
	 * + rows - 1, size - 1). For example, a 100 px list with 18 px rows shows 5 rows; with
	 * getCount() 3 and 6 entries it draws entries 3 to 5.
	 */
	private void paintList(LayoutCell list, Graphics g) {
		// Draw list background
		g.setColor(14679033);
		g.fillRect(list.getX(), list.getY(), list.getWidth() - scrollBarWidth, list.getHeight());
		g.setColor(0);
		g.drawRect(list.getX(), list.getY(), list.getWidth(), list.getHeight());

		// Calculate visible items
		int availableWidth = list.getRight() - list.getX() - textPadding - scrollBarWidth;
		int firstIndex = list.getCount();
		int visibleCount = (list.getBottom() - list.getY()) / (rowGap + lineHeight);
		int lastIndex = firstIndex + visibleCount - 1;
		if (lastIndex > list.getItems().size() - 1) {
			lastIndex = list.getItems().size() - 1;
		}
		int textX = list.getX() + textPadding;
		int textY = list.getY() + rowGap;
		int selectedIndex = list.getIndex();

		// Draw selection highlight
		if (selectedIndex != -1) {
			// The highlight is placed at (selected − first visible) rows below the top.
			g.setColor(31743);
			g.fillRect(list.getX() + 1,
					list.getY() + 1 + (lineHeight + rowGap) * (selectedIndex - list.getCount()),
					availableWidth - 1,
					lineHeight + rowGap - 1);
		}

		g.setColor(0);
		if (firstIndex != -1 && lastIndex != -1) {
			for (int i = firstIndex; i <= lastIndex; i++) {
				String itemText = (String) list.getItems().elementAt(i);
				// Each entry is cut to fit the text width left after the padding and scroll bar.
				itemText = TextCodec.truncateToWidth(itemText, g.getFont(), availableWidth); // Truncate if needed
				g.drawString(itemText, textX, textY, 20);
				textY += lineHeight + rowGap;
			}
		}

		// Draw scrollbar
		g.setColor(0);
		g.drawRect(list.getRight() - scrollBarWidth, list.getY(), scrollBarWidth, list.getBottom() - list.getY());
		g.setColor(12644075);
		g.fillRect(list.getRight() - scrollBarWidth + 1, list.getY() + 1, scrollBarWidth - 1, scrollButtonHeight - 1);
		g.fillRect(list.getRight() - scrollBarWidth + 1, list.getBottom() - scrollButtonHeight + 1, scrollBarWidth - 1, scrollButtonHeight - 1);

		g.setColor(0);
		g.drawLine(list.getRight() - scrollBarWidth, list.getY() + scrollButtonHeight, list.getRight(), list.getY() + scrollButtonHeight);
		g.fillTriangle(list.getRight() - scrollBarWidth + 2, list.getY() + (scrollButtonHeight - 4),
				list.getRight() - 2, list.getY() + (scrollButtonHeight - 4),
				list.getRight() - scrollBarWidth / 2, list.getY() + 4);
		g.drawLine(list.getRight() - scrollBarWidth, list.getBottom() - scrollButtonHeight, list.getRight(), list.getBottom() - scrollButtonHeight);
		g.fillTriangle(list.getRight() - scrollBarWidth + 2, list.getBottom() - (scrollButtonHeight - 4),
				list.getRight() - 2, list.getBottom() - (scrollButtonHeight - 4),
				list.getRight() - scrollBarWidth / 2, list.getBottom() - 4);

		// The thumb is drawn only when entries outnumber rows, and its size and offset are
		// proportional to the track. With a 100 px list the track is 72; with 5 rows and 10
		// entries the thumb is 36 tall, and getCount() 5 puts it 14 + 36 + 1 px below the top.
		int scrollTrackHeight = list.getBottom() - list.getY() - 2 * scrollButtonHeight;
		int totalItems = list.getItems().size();
		if (totalItems > visibleCount) {
			int thumbHeight = scrollTrackHeight * visibleCount / totalItems;
			int thumbY = list.getY() + scrollButtonHeight + list.getCount() * scrollTrackHeight / totalItems + 1;
			g.setColor(12632256);
			g.fillRect(list.getRight() - scrollBarWidth + 1, thumbY, scrollBarWidth - 1, thumbHeight);
		}
	}


	/**
	 * For edit, replaces the selected entry with inputHolder[0]; for add, appends it only if
	 * non-empty and selects entry 0 if nothing was selected. Any other code only refreshes the
	 * buttons.
	 */
	public final void perform() {
		String text = (String) inputHolder.elementAt(0);
		if (pendingAction == 1) {
			activeList.getItems().setElementAt(text, activeList.getIndex());
		} else if (pendingAction == 2) {
			if (text != null && !text.equals("")) {
				activeList.getItems().addElement(text);
				if (activeList.getIndex() == -1) {
					activeList.setIndex(0);
				}
			}
		}

		updateButtons();
		repaint();
	}

	/**
	 * Clears all four lists and refills them from entries whose first four characters are ADDR or
	 * SUBJ (any case), whose fifth is N or I, and whose rest is the value. For example, "ADDRIbob"
	 * adds "bob" to the individual address list.
	 */
	public final void loadEntries(Vector entries) {
		primaryButton.setActive(true);
		namedAddressList.getItems().removeAllElements();
		individualAddressList.getItems().removeAllElements();
		subjectNamedList.getItems().removeAllElements();
		subjectIndividualList.getItems().removeAllElements();
		// Read before activeList changes, since the slot is overwritten at the end.
		int listIndex = items.indexOf(activeList);
		addrNamedRadio.setVisible(true);
		addrIndividualRadio.setVisible(true);
		subjNamedRadio.setVisible(false);
		subjIndividualRadio.setVisible(false);
		activeList = namedAddressList;
		activeGroup = 0;

		// Each matching entry resets the group, tabs, radios and activeList, so the last
		// recognised entry decides what is shown. Its list's selection is set to 0.
		for (int index = 0; index < entries.size(); ++index) {
			String entry = (String) entries.elementAt(index);
			if (MailUtils.equalsIgnoreCase(entry.substring(0, 4), "ADDR")) {
				activeGroup = 0;
				helpLink.setVisible(false);
				addressTab.setSubtext("true");
				subjectTab.setSubtext("false");
				if (MailUtils.equalsIgnoreCase(entry.substring(4, 5), "N")) {
					namedAddressList.getItems().addElement(entry.substring(5, entry.length()));
					namedAddressList.setIndex(0);
					addrNamedRadio.setSubtext("true");
					addrIndividualRadio.setSubtext("false");
					activeList = namedAddressList;
				} else if (MailUtils.equalsIgnoreCase(entry.substring(4, 5), "I")) {
					individualAddressList.getItems().addElement(entry.substring(5, entry.length()));
					individualAddressList.setIndex(0);
					addrNamedRadio.setSubtext("false");
					addrIndividualRadio.setSubtext("true");
					activeList = individualAddressList;
				}
			} else if (MailUtils.equalsIgnoreCase(entry.substring(0, 4), "SUBJ")) {
				activeGroup = 1;
				helpLink.setVisible(false);
				addressTab.setSubtext("false");
				subjectTab.setSubtext("true");
				if (MailUtils.equalsIgnoreCase(entry.substring(4, 5), "N")) {
					subjectNamedList.getItems().addElement(entry.substring(5, entry.length()));
					subjectNamedList.setIndex(0);
					subjNamedRadio.setSubtext("true");
					subjIndividualRadio.setSubtext("false");
					activeList = subjectNamedList;
				} else if (MailUtils.equalsIgnoreCase(entry.substring(4, 5), "I")) {
					subjectIndividualList.getItems().addElement(entry.substring(5, entry.length()));
					subjectIndividualList.setIndex(0);
					subjNamedRadio.setSubtext("false");
					subjIndividualRadio.setSubtext("true");
					activeList = subjectIndividualList;
				}
			}
		}

		// Only the radio pair of the final group stays visible.
		addrNamedRadio.setVisible(activeGroup == 0);
		addrIndividualRadio.setVisible(activeGroup == 0);
		subjNamedRadio.setVisible(activeGroup == 1);
		subjIndividualRadio.setVisible(activeGroup == 1);
		items.setElementAt(activeList, listIndex);
		// Clearing the flag makes the add button usable once data has been loaded.
		addButton.setActive(false);
		updateButtons();
	}

	/**
	 * With a selection, edit and delete are unflagged and usable; with none (index −1), they are
	 * flagged and so skipped by focus and taps.
	 */
	private void updateButtons() {
		if (activeList.getIndex() != -1) {
			editButton.setActive(false);
			deleteButton.setActive(false);
		} else {
			editButton.setActive(true);
			deleteButton.setActive(true);
		}
	}

	/**
	 * Returns the next (keyDown) or previous (any other key) visible, unflagged cell after from,
	 * wrapping to the other end, or −1 if none qualifies. A from of −1 searching down starts at 0.
	 */
	private int findFocusable(int from, int key) {
		if (key == AppResources.keyDown) {
			int index;
			LayoutCell cell;
			for (index = from + 1; index < items.size(); ++index) {
				if ((cell = (LayoutCell) items.elementAt(index)).isVisible() && !cell.isActive()) {
					return index;
				}
			}

			for (index = 0; index < items.size(); ++index) {
				if ((cell = (LayoutCell) items.elementAt(index)).isVisible() && !cell.isActive()) {
					return index;
				}
			}

			return -1;
		} else {
			int index;
			LayoutCell cell;
			for (index = from - 1; index > -1; --index) {
				if ((cell = (LayoutCell) items.elementAt(index)).isVisible() && !cell.isActive()) {
					return index;
				}
			}

			for (index = items.size() - 1; index > -1; --index) {
				if ((cell = (LayoutCell) items.elementAt(index)).isVisible() && !cell.isActive()) {
					return index;
				}
			}

			return -1;
		}
	}

	private void openEditForm() {
		// pendingAction is set before the form opens, so perform() later treats the returned text
		// as a replacement. The last argument is 100 for the address group and 50 for the subject
		// group.
		pendingAction = 1;
		TextEntryForm form;
		if (activeGroup == 0) {
			form = new TextEntryForm(AppResources.editAddressLabel, (String) activeList.getItems().elementAt(activeList.getIndex()), this, this, inputHolder, 100);
		} else {
			form = new TextEntryForm(AppResources.editAddressLabel, (String) activeList.getItems().elementAt(activeList.getIndex()), this, this, inputHolder, 50);
		}

		MIDApp.instance.showScreen(form);
	}

	private void openAddForm() {
		// Counts only the list whose radio is selected in the current group. At maxEntries or
		// more, a notice screen replaces the add form.
		int count = 0;
		if (activeGroup == 0) {
			if (addrNamedRadio.getSubtext().equals("true")) {
				count = namedAddressList.getItems().size();
			} else if (addrIndividualRadio.getSubtext().equals("true")) {
				count = individualAddressList.getItems().size();
			}
		} else if (subjNamedRadio.getSubtext().equals("true")) {
			count = count + subjectNamedList.getItems().size();
		} else if (subjIndividualRadio.getSubtext().equals("true")) {
			count = count + subjectIndividualList.getItems().size();
		}

		if (count < AppResources.maxEntries) {
			pendingAction = 2;
			TextEntryForm form;
			if (activeGroup == 0) {
				form = new TextEntryForm(AppResources.addAddressLabel, "", this, this, inputHolder, 100);
			} else {
				form = new TextEntryForm(AppResources.addAddressLabel, "", this, this, inputHolder, 50);
			}

			MIDApp.instance.showScreen(form);
		} else {
			Canvas notice = new SelectionCanvas(AppResources.contactListFullText, this, AppResources.backCommand, null, null, (byte) 0);
			MIDApp.instance.showScreen(notice);
			notice.repaint();
			notice.serviceRepaints();
		}
	}

	private void showAddressTab() {
		int listIndex = items.indexOf(activeList);
		// Does nothing if the address group is already shown; otherwise it restores whichever
		// address list its radio marks as selected.
		if (activeGroup != 0) {
			activeGroup = 0;
			helpLink.setVisible(false);
			addressTab.setSubtext("true");
			subjectTab.setSubtext("false");
			addrNamedRadio.setVisible(true);
			addrIndividualRadio.setVisible(true);
			subjNamedRadio.setVisible(false);
			subjIndividualRadio.setVisible(false);
			if (addrIndividualRadio.getSubtext() != null && addrIndividualRadio.getSubtext().equals("true")) {
				activeList = individualAddressList;
			} else {
				activeList = namedAddressList;
			}

			items.setElementAt(activeList, listIndex);
			updateButtons();
			repaint();
		}

	}

	private void showSubjectTab() {
		int listIndex = items.indexOf(activeList);
		// Same as showAddressTab, but for the subject group and its radios.
		if (activeGroup != 1) {
			activeGroup = 1;
			helpLink.setVisible(false);
			addressTab.setSubtext("false");
			subjectTab.setSubtext("true");
			addrNamedRadio.setVisible(false);
			addrIndividualRadio.setVisible(false);
			subjNamedRadio.setVisible(true);
			subjIndividualRadio.setVisible(true);
			if (subjIndividualRadio.getSubtext() != null && subjIndividualRadio.getSubtext().equals("true")) {
				activeList = subjectIndividualList;
			} else {
				activeList = subjectNamedList;
			}

			items.setElementAt(activeList, listIndex);
			updateButtons();
			repaint();
		}

	}

	/**
	 * Shows a warning alert with a 5000 ms timeout and still switches immediately to the named
	 * address list; the other three switch methods follow the same pattern.
	 */
	private void switchToAddrNamed() {
		Alert alert;
		(alert = new Alert(AppResources.warningLabel, warningText, null, AlertType.WARNING)).setTimeout(5000);
		alert.addCommand(AppResources.backCommand);
		MIDApp.instance.setScreen(alert);
		addrNamedRadio.setSubtext("true");
		int listIndex = items.indexOf(activeList);
		addrIndividualRadio.setSubtext("false");
		activeList = namedAddressList;
		items.setElementAt(activeList, listIndex);
		updateButtons();
		repaint();
	}

	private void switchToAddrIndividual() {
		Alert alert;
		(alert = new Alert(AppResources.warningLabel, warningText, null, AlertType.WARNING)).setTimeout(5000);
		alert.addCommand(AppResources.backCommand);
		MIDApp.instance.setScreen(alert);
		addrIndividualRadio.setSubtext("true");
		int listIndex = items.indexOf(activeList);
		addrNamedRadio.setSubtext("false");
		activeList = individualAddressList;
		items.setElementAt(activeList, listIndex);
		updateButtons();
		repaint();
	}

	private void switchToSubjNamed() {
		Alert alert;
		(alert = new Alert(AppResources.warningLabel, warningText, null, AlertType.WARNING)).setTimeout(5000);
		alert.addCommand(AppResources.backCommand);
		MIDApp.instance.setScreen(alert);
		subjNamedRadio.setSubtext("true");
		int listIndex = items.indexOf(activeList);
		subjIndividualRadio.setSubtext("false");
		activeList = subjectNamedList;
		items.setElementAt(activeList, listIndex);
		updateButtons();
		repaint();
	}

	private void switchToSubjIndividual() {
		Alert alert;
		(alert = new Alert(AppResources.warningLabel, warningText, null, AlertType.WARNING)).setTimeout(5000);
		alert.addCommand(AppResources.backCommand);
		MIDApp.instance.setScreen(alert);
		subjIndividualRadio.setSubtext("true");
		int listIndex = items.indexOf(activeList);
		subjNamedRadio.setSubtext("false");
		activeList = subjectIndividualList;
		items.setElementAt(activeList, listIndex);
		updateButtons();
		repaint();
	}

	/**
	 * Moves the selection up one. From entry 0 it wraps to the last entry with the window at the
	 * bottom: 8 entries and 5 rows give index 7 and getCount() 3. Moving above the first visible
	 * row shifts the window up one.
	 */
	private void scrollUp() {
		int visibleRows = (activeList.getBottom() - activeList.getY()) / (rowGap + lineHeight);
		activeList.setIndex(activeList.getIndex() - 1);
		if (activeList.getIndex() < 0) {
			activeList.setIndex(activeList.getItems().size() - 1);
			if (activeList.getItems().size() <= visibleRows) {
				activeList.setCount(0);
			} else {
				activeList.setCount(activeList.getItems().size() - visibleRows);
			}
		} else if (activeList.getIndex() < activeList.getCount()) {
			activeList.setCount(activeList.getCount() - 1);
		}

		repaint();
	}

	/**
	 * Moves the selection down one, wrapping past the end to entry 0 with the window at the top.
	 * Passing the last visible row shifts the window by one: with getCount() 0 and 5 rows,
	 * reaching index 5 makes getCount() 1.
	 */
	private void scrollDown() {
		int visibleRows = (activeList.getBottom() - activeList.getY()) / (rowGap + lineHeight);
		activeList.setIndex(activeList.getIndex() + 1);
		if (activeList.getItems().size() <= activeList.getIndex()) {
			activeList.setIndex(0);
			activeList.setCount(0);
		} else if (activeList.getCount() + visibleRows - 1 < activeList.getIndex()) {
			activeList.setCount(activeList.getCount() + 1);
		}

		repaint();
	}

	private void openHelp() {
		// The picker gets inputField, and any text left in it is applied by the next paint().
		MIDApp.instance.showScreen(new AddressPicker(2, this, inputField));
	}

	public final void run() {
		if (pendingAction == 0) {
			// confirmResult is static, so it is reset before the dialog opens; this thread then
			// polls it every 200 ms until the dialog sets it.
			confirmResult = 0;
			String question = AppResources.textConfirmDelete;
			MessageScreen dialog = new MessageScreen((byte) 2, question, this);
			MIDApp.instance.showScreen(dialog);

			while (confirmResult == 0) {
				MailUtils.sleepQuietly(200L);
			}

			if (confirmResult == AppResources.RESULT_CANCEL) {
				return;
			}

			// Removes the selected entry. If it was the last one, the selection moves to the new
			// last entry, or to −1 when the list is now empty. For 7 entries, 5 rows, getCount() 2
			// and index 6, the result is index 5, and the window is pulled back to getCount() 1 so
			// no blank rows show.
			Vector entries = activeList.getItems();
			entries.removeElementAt(activeList.getIndex());
			if (entries.size() <= activeList.getIndex()) {
				if (activeList.getCount() == activeList.getIndex()) {
					activeList.setCount(entries.size() - 1);
				}

				activeList.setIndex(entries.size() - 1);
			}

			int visibleRows = (activeList.getBottom() - activeList.getY()) / (rowGap + lineHeight);
			if (entries.size() - activeList.getCount() < visibleRows) {
				activeList.setCount(entries.size() - visibleRows);
				if (activeList.getCount() < 0) {
					activeList.setCount(0);
				}
			}

			updateButtons();
			focusVisible = false;
			repaint();
		} else {
			if (pendingAction == 3) {
				return;
			}

			int index;
			// Shows a progress screen with a cancel command, and checks SyncLock.cancelSave both
			// before building the rules and before sending. Each group contributes only the list
			// its radio marks, as lines prefixed "ADDR N ", "ADDR I ", "SUBJ N " or "SUBJ I ".
			if (pendingAction == 4) {
				Vector rules = new Vector(1);
				statusMessage = AppResources.updatingAddressText;
				Canvas progress = new SelectionCanvas(statusMessage, this, AppResources.cancelCommand, null, null, (byte) 0);
				MIDApp.instance.showScreen(progress);
				progress.repaint();
				progress.serviceRepaints();
				if (!SyncLock.cancelSave) {
					if (addrNamedRadio.getSubtext().equals("true")) {
						Vector entries = namedAddressList.getItems();

						for (index = 0; index < entries.size(); ++index) {
							rules.addElement(new StringBuffer("ADDR N ").append((String) entries.elementAt(index)).toString());
						}
					} else if (addrIndividualRadio.getSubtext().equals("true")) {
						Vector entries = individualAddressList.getItems();

						for (index = 0; index < entries.size(); ++index) {
							rules.addElement(new StringBuffer("ADDR I ").append((String) entries.elementAt(index)).toString());
						}
					}

					if (subjNamedRadio.getSubtext().equals("true")) {
						Vector entries = subjectNamedList.getItems();

						for (index = 0; index < entries.size(); ++index) {
							rules.addElement(new StringBuffer("SUBJ N ").append((String) entries.elementAt(index)).toString());
						}
					} else if (subjIndividualRadio.getSubtext().equals("true")) {
						Vector entries = subjectIndividualList.getItems();

						for (index = 0; index < entries.size(); ++index) {
							rules.addElement(new StringBuffer("SUBJ I ").append((String) entries.elementAt(index)).toString());
						}
					}

					if (!SyncLock.cancelSave) {
						mailClient = new MailProtocolClient((byte) 0, session, this, TimerManager.MODE_FILTER_SAVE);
						int result = mailClient.saveFilterRules(rules);
						mailClient.clearBusy();
						// A non-negative result returns to the pending screen. Any negative result
						// other than −500 shows its error text. A −500 result falls through to the
						// reset below without any message.
						if (result >= 0) {
							MIDApp.instance.showScreen(MIDApp.instance.getPendingScreen());
							return;
						}
						if (result != -500) {
							statusMessage = AppResources.getErrorMessage(result);
							SelectionCanvas errorScreen = new SelectionCanvas(statusMessage, this, AppResources.backCommand, null, null, (byte) 0);
							MIDApp.instance.showScreen(errorScreen);
							repaint();
							return;
						}
					}
				}
				// Reached only when the save was cancelled or returned −500, and resets the flag
				// for the next save.
				SyncLock.cancelSave = false;
			} else {
				if (pendingAction == 5) {
					// dialogResult is reset and polled in the same way as for delete; confirming
					// leaves this screen for a new MenuScreen.
					dialogResult = 0;
					String question = AppResources.textConfirmExit;
					MessageScreen dialog = new MessageScreen((byte) 3, question, this);
					MIDApp.instance.showScreen(dialog);

					while (dialogResult == 0) {
						MailUtils.sleepQuietly(200L);
					}

					if (dialogResult == AppResources.RESULT_CANCEL) {
						return;
					}

					MenuScreen listScreen = new MenuScreen();
					MIDApp.instance.showScreen(listScreen);
				}

			}
		}
	}

	/**
	 * When MailSettings.isFilterSaveTimedOut() is true on resume, the client from the last save is closed and
	 * dropped, and error -46 is shown over the pending screen.
	 */
	public final void onResume() {
		if (MailSettings.isFilterSaveTimedOut()) {
			mailClient.clearBusy();
			mailClient.closeStreams();
			mailClient = null;
			statusMessage = AppResources.getErrorMessage(-46);
			SelectionCanvas errorScreen = new SelectionCanvas(statusMessage, MIDApp.instance.getPendingScreen(), AppResources.backCommand, null, null, (byte) 0);
			MIDApp.instance.showScreen(errorScreen);
			MIDApp.waitAndSetState("RESUME");
			repaint();
		}
	}
}
