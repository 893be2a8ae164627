/*
 * Shows a message as stacked text lines on a canvas and turns command presses into listener calls
 * or navigation. Each constructor stores the text, listener and return screen, picks a command
 * set, and may set mode or screenType, which later steer commandAction. Many branches swap the
 * text for a progress message and force a repaint with serviceRepaints before calling perform, so
 * the message is on screen while perform runs. goBack and openFallback choose the next screen.
 * Mode 8 is a new-mail notice, drawn with its own layout by paint and filled by loadList.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageScreen extends BaseCanvas {

	/**
	 * Its runtime class, not just its presence, selects branches in commandAction and goBack.
	 */
	private Action listener = null;
	private Displayable previous;
	/**
	 * Shown by openFallback when OK is pressed with screenType 4 or 6; when it is null, the
	 * pending screen is shown instead.
	 */
	private Displayable fallback = null;

	/**
	 * Set by the first OK in mode 10; after that, further OK presses return at once and cancel no
	 * longer goes back.
	 */
	private boolean sent = false;
	/**
	 * Stays -1 unless a byte constructor sets it; with no listener, OK exits the application for
	 * any value outside 0 to 6.
	 */
	private byte screenType = -1;

	private Vector lines = null;
	/**
	 * Stays -1 unless set; 8 selects the notice layout, 11 makes OK pass argument straight to the
	 * listener, and other values steer the OK dispatch.
	 */
	private int mode = -1;

	/**
	 * Non-null only through the notice constructor; then OK clears the pending page, index and
	 * selected ids before dispatching.
	 */
	private Vector items = null;

	/**
	 * A non-blank value sends OK with mode -1 down the path that calls perform with it.
	 */
	private String argument = "";

	private String title = AppResources.defaultTitle;
	/**
	 * Only MoveItems results show this text, and mode 9 shows title rather than titleText.
	 */
	private String subtitle = AppResources.defaultSubtitle;

	private Command secondCommand = null;
	private Command firstCommand = null;


	/**
	 * The title text selects the command set: the first two checks compare it exactly and the
	 * later ones after trimming, and a MailCheckMenu listener is matched before the choice and
	 * info titles. previous is kept only for the pick-attach, confirm and select titles; otherwise
	 * it stays null.
	 */
	public MessageScreen(String title, Action listener, Displayable previous) {

		this.titleText = title;
		this.listener = listener;

		if (this.titleText != null && this.titleText.equals(AppResources.SCREEN_PICK_ATTACH)) {

			this.previous = previous;

			this.addCommand(AppResources.CMD_PICK_IMAGE);
			this.addCommand(AppResources.CMD_PICK_FILE);
			this.addCommand(AppResources.backCommand);

		} else
			if (this.titleText != null
					&& this.titleText.equals(AppResources.TITLE_CONFIRM)) {

			this.previous = previous;

			this.addCommand(AppResources.okCommand);
			this.addCommand(AppResources.cancelCommand);

		} else
			if (this.listener instanceof MailCheckMenu) {

			this.addCommand(AppResources.CMD_SEND_SMS);
			this.addCommand(AppResources.cancelCommand);

		} else
			if (this.titleText != null
					&& this.titleText.equals(AppResources.TITLE_CHOICE)) {

			// New instances compared by identity in commandAction, where the first acts as OK and
			// the second as back.
			this.firstCommand = new Command(AppResources.LABEL_FIRST, Command.OK, 1);
			this.secondCommand = new Command(AppResources.LABEL_SECOND, Command.OK, 2);

			this.addCommand(this.firstCommand);
			this.addCommand(this.secondCommand);

		} else
			if (this.titleText != null
					&& this.titleText.trim().equals(AppResources.TITLE_INFO)) {

			this.addCommand(AppResources.backCommand);

		} else
			if (this.titleText != null
					&& this.titleText.trim().equals(AppResources.TITLE_SENT)) {

			this.addCommand(AppResources.CMD_DONE);

		} else
			if (this.titleText != null
					&& (this.titleText.trim().equals(AppResources.TITLE_SELECT) || this.titleText.trim()
							.equals(AppResources.TITLE_SELECT_ALT))) {

			this.previous = previous;
			this.addCommand(AppResources.okCommand);
			this.addCommand(AppResources.backCommand);

		} else {

			this.addCommand(AppResources.okCommand);
			this.addCommand(AppResources.backCommand);

		}

		this.setCommandListener(this);

		this.lines = MailUtils.wrapTextToWidth(title);
	}

	/**
	 * The mode argument only decides whether CMD_EXTRA is added (mode 1 with a locked account);
	 * the mode field stays -1.
	 */
	public MessageScreen(String title, Action listener, Displayable previous, int mode) {

		this.titleText = title;
		this.listener = listener;
		this.previous = previous;

		this.addCommand(AppResources.actionCommand);
		if (mode == 1 && MIDApp.currentAccount.isLocked()) {
			this.addCommand(AppResources.CMD_EXTRA);
		}
		this.addCommand(AppResources.backCommand);

		this.setCommandListener(this);

		this.lines = MailUtils.wrapTextToWidth(title);
	}

	public MessageScreen(String title, Action listener, Displayable previous, String argument) {

		this.titleText = title;
		this.listener = listener;
		this.previous = previous;

		this.argument = argument;

		this.addCommand(AppResources.backCommand);
		this.addCommand(AppResources.okCommand);

		this.setCommandListener(this);

		this.lines = MailUtils.wrapTextToWidth(title);
	}

	public MessageScreen(int mode, String title, Action listener, Displayable previous) {

		this.titleText = title;
		this.previous = previous;

		this.listener = listener;
		this.mode = mode;

		// Mode 2 offers the action command and, for a locked account, CMD_EXTRA; mode 10 offers
		// cancel in place of back.
		if (this.mode == 2) {
			this.addCommand(AppResources.actionCommand);
			if (MIDApp.currentAccount.isLocked()) {
				this.addCommand(AppResources.CMD_EXTRA);
			}
			this.addCommand(AppResources.backCommand);

		} else {
			if (this.mode == 10) {
				this.addCommand(AppResources.cancelCommand);
			} else {
				this.addCommand(AppResources.backCommand);
			}
			this.addCommand(AppResources.okCommand);
		}

		this.setCommandListener(this);

		this.lines = MailUtils.wrapTextToWidth(title);
	}

	public MessageScreen(int mode, String title, Action listener, Displayable previous, String argument) {

		this.titleText = title;
		this.previous = previous;

		this.listener = listener;
		this.mode = mode;

		this.argument = argument;

		// Mode 11 leaves OK as the only command, and OK then passes argument to the listener.
		if (this.mode != 11) { this.addCommand(AppResources.backCommand); }

		this.addCommand(AppResources.okCommand);

		this.setCommandListener(this);

		this.lines = MailUtils.wrapTextToWidth(title);
	}

	/**
	 * No listener is set, so OK skips every listener branch and ends in the screenType handling.
	 */
	public MessageScreen(byte type, String title, Displayable previous) {

		this.titleText = title;
		this.previous = previous;

		this.screenType = type;

		this.addCommand(AppResources.backCommand);
		this.addCommand(AppResources.okCommand);

		this.setCommandListener(this);

		this.lines = MailUtils.wrapTextToWidth(title);
	}

	public MessageScreen(byte type, String title, Displayable previous, Displayable fallback, MailConfig config) {

		this.titleText = title;
		this.previous = previous;

		this.fallback = fallback;

		// The type argument is not stored; screenType is always 6 here, so OK opens the fallback
		// screen.
		this.screenType = 6;

		if (!this.titleText.startsWith(AppResources.PREFIX_SKIP_BACK)) {
			this.addCommand(AppResources.backCommand);
		}

		this.addCommand(AppResources.okCommand);

		this.setCommandListener(this);

		this.lines = MailUtils.wrapTextToWidth(title);
	}

	public MessageScreen(Vector items, Action listener, Displayable previous, String title, MailConfig config) {

		this.previous = previous;

		this.lines = new Vector();

		this.mode = 8;

		// A blank title gives one count line; otherwise the count is appended to the title and
		// wrapped. With three items, the blank case reads MSG_EMPTY_COUNT, then 3, then
		// MSG_COUNT_SUFFIX.
		if (title == null || title.trim().equals("") || title.trim().length() <= 0) {

			lines.addElement(AppResources.MSG_EMPTY_COUNT + items.size() + AppResources.MSG_COUNT_SUFFIX);

		} else {

			this.titleText = title + AppResources.MSG_COUNT_PREFIX
					+ items.size() + AppResources.MSG_COUNT_SUFFIX;
			this.lines = MailUtils.wrapTextToWidth(this.titleText);

		}

		this.listener = listener;
		this.items = items;
		this.addCommand(AppResources.okCommand);
		this.setCommandListener(this);
	}

	public final void paint(Graphics g) {
		// The notice layout draws rows 22 pixels apart from y 40, below an image at (6, 5); an
		// image that fails to load is skipped.
		if (this.mode == 8) {
			g.setClip(0, 0, AppResources.screenWidth, AppResources.screenHeight);
			g.setColor(0xffffff);
			g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);
			try {

				g.drawImage(Image.createImage("/NewMailAlert.png"), 6, 5, Graphics.LEFT
						| Graphics.TOP);

			} catch (Exception e) {}

			g.setColor(0xff0000);
			g.setFont(AppResources.titleFont);

			for (int i = 0; i < lines.size(); i++) {

				g.drawString(String.valueOf(this.lines.elementAt(i)), 6, 40 + i * 22, Graphics.LEFT
						| Graphics.TOP);
			}

			// White strips 6 pixels wide at both edges cover text that runs past the margins.
			g.setColor(0xffffff);
			g.fillRect(0, 0, 6, AppResources.screenHeight);
			g.fillRect(AppResources.screenWidth - 6, 0, 6, AppResources.screenHeight);

			return;
		}

		g.setClip(0, 0, AppResources.screenWidth, AppResources.screenHeight);
		g.setColor(0xffffff); // background
		g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);

		g.setColor(0xff0000); // foreground
		g.setFont(AppResources.titleFont);

		// Centres the block around half the screen width using integer division: with width 240
		// and 5 lines, 5 / 2 is 2, so rows start at 120 - 40 = 80 and the last is at 160.
		int lineStartY = AppResources.screenWidth / 2 - lines.size() / 2 * 20;
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), 15, lineStartY + i * 20, Graphics.LEFT
					| Graphics.TOP);
		}

	}

	public final void keyReleased(int keyCode) {
		// These key codes act regardless of which commands are shown: -6 exits and -7 shows the
		// pending screen.
		if (keyCode == -6) {
			MIDApp.instance.exit();
		} else if (keyCode == -7) {
			MIDApp.instance.showScreen(MIDApp.instance.getPendingScreen());
		}
	}

	public final void commandAction(Command c, Displayable d) {
		// CMD_DONE replaces other commands once work has started, so pressing it does nothing.
		if (c == AppResources.CMD_DONE) {
			return;
		}

		else if (c == AppResources.CMD_PICK_IMAGE) {

			// The static AddressPicker.pickerMode is set before perform runs, which keeps the
			// order that perform sees it in.
			this.titleText = null;
			AddressPicker.pickerMode = 1; // multimedia(image) file list
			this.listener.perform();

		}

		else if (c == AppResources.CMD_PICK_FILE) {

			this.titleText = null;
			AddressPicker.pickerMode = 2; // other file list
			this.listener.perform();

		}

		else if (c == AppResources.backCommand || c == this.secondCommand) {

			// Back and the second choice command both leave through goBack; screenType 2 and 3
			// then record a cancel result for RecipientEditor.
			this.goBack();

			if (this.screenType != 6) {
				if (this.screenType == 2) {
					RecipientEditor.confirmResult = AppResources.RESULT_CANCEL;
					return;
				} else if (this.screenType == 3) {
					RecipientEditor.dialogResult = AppResources.RESULT_CANCEL;
					return;
				}
			}

		}

		else if (c == AppResources.cancelCommand) {
			if (!this.sent) {
				this.goBack();
			}
		}

		else if (c == AppResources.CMD_SEND_SMS) {

			// The sending text is drawn before perform runs, because serviceRepaints waits for the
			// pending paint, and the send and cancel commands are swapped for CMD_DONE so they
			// cannot be pressed again.
			this.titleText = AppResources.sendingMailText;

			this.lines.removeAllElements();
			this.lines.addElement(titleText);

			this.repaint();
			this.serviceRepaints();

			this.removeCommand(AppResources.CMD_SEND_SMS);
			this.removeCommand(AppResources.cancelCommand);
			this.addCommand(AppResources.CMD_DONE);

			listener.perform("sendSMS");
		}

		else if (c == AppResources.actionCommand
				|| c == AppResources.CMD_EXTRA) {

			this.titleText = AppResources.processingText;

			this.lines.removeAllElements();
			this.lines.addElement(titleText);

			this.repaint();
			this.serviceRepaints();

			this.removeCommand(AppResources.backCommand);
			this.removeCommand(AppResources.actionCommand);
			this.removeCommand(AppResources.CMD_EXTRA);
			this.addCommand(AppResources.CMD_DONE);

			// A MailAction learns which of the two commands was pressed from its label; a
			// FolderForm is called with "2".
			if (this.listener instanceof MailAction) {

				((MailAction) this.listener).setParentKey(c.getLabel());
				this.listener.perform();

			} else
				if (listener instanceof FolderForm) {

				listener.perform(String.valueOf(2));

			}

		}

		else if (c == AppResources.okCommand || c == AppResources.CMD_OK_ALT || c == firstCommand) {

			// A new-mail notice opens the notified account's inbox (StartupChecker).
			if (mode == 8) {
				listener.perform();
				return;
			}

			// Mode 11 skips all listener-type handling below.
			if (mode == 11) {

				listener.perform(this.argument);
				return;

			}

			if (listener != null) {

				if (listener instanceof MailSendTask) {

					// Text starting with MailPageCanvas.title, compared ignoring case, shows
					// MSG_CONFIRMED and calls perform with "yes"; any other text calls perform
					// with no argument. Both set previous as the pending screen first.
					if (this.titleText.toLowerCase().startsWith(MailPageCanvas.title.toLowerCase())) {

						this.titleText = AppResources.MSG_CONFIRMED;

						this.lines.removeAllElements();
						this.lines.addElement(titleText);

						this.repaint();
						this.serviceRepaints();

						MIDApp.instance.setPendingScreen(previous);

						listener.perform("yes");
						return;

					} else {

						MIDApp.instance.setPendingScreen(previous);

						listener.perform();
						return;

					}

				} else
					if (listener instanceof FolderForm) {

					this.titleText = AppResources.processingText;

					this.lines.removeAllElements();
					this.lines.addElement(titleText);

					this.repaint();
					this.serviceRepaints();

					this.removeCommand(AppResources.backCommand);
					this.removeCommand(AppResources.okCommand);
					this.addCommand(AppResources.CMD_DONE);

				}

				// These type checks do not exclude each other, and control continues to the mode
				// checks below, except after an AccountForm's perform.
				if (listener instanceof MailAccountScreen) {

				listener.perform();

			}

				if (listener instanceof MIDApp) {

					// The original text is kept as id and passed to perform; turning TITLE_CONFIRM
					// into TITLE_CONFIRM_DONE also stops a later goBack from calling perform
					// again.
					String id = this.titleText;
					if (this.titleText.equals(AppResources.TITLE_CONFIRM)) {
						this.titleText = AppResources.TITLE_CONFIRM_DONE;
					}

					this.lines.removeAllElements();
					this.lines.addElement(titleText);

					this.repaint();
					this.serviceRepaints();

					this.removeCommand(AppResources.okCommand);
					this.removeCommand(AppResources.cancelCommand);
					this.addCommand(AppResources.CMD_DONE);

					listener.perform(id);
					return;

				} else
					if (listener instanceof MailAction) {

					this.removeCommand(AppResources.backCommand);
					this.removeCommand(AppResources.okCommand);
					this.addCommand(AppResources.CMD_DONE);

				}

				if (listener instanceof MoveItems) {

					this.titleText = AppResources.TITLE_SENT;

					this.lines.removeAllElements();
					this.lines.addElement(this.subtitle);

					this.repaint();
					this.serviceRepaints();

					this.removeCommand(AppResources.backCommand);
					this.removeCommand(AppResources.okCommand);
					this.addCommand(AppResources.CMD_DONE);

				}

				if (listener instanceof AccountForm) {

					listener.perform();
					return;

				}

				// Paging state is cleared before the mode dispatch, so the listener runs with page
				// 0, index 0 and no selected ids.
				if (items != null) {

					AppResources.pendingPage = 0;
					AppResources.pendingIndex = 0;
					if (AppResources.selectedIds != null && AppResources.selectedIds.size() > 0) {
						AppResources.selectedIds.removeAllElements();
					}
					AppResources.selectedIds.trimToSize();

				}

				// Mode 7 calls perform with no argument, and any other non-default mode passes its
				// number as text, so mode 2 sends "2".
				if (mode == 7) {

					listener.perform();

				} else
					if (mode == 9) {

					this.titleText = AppResources.processingText;

					this.lines.removeAllElements();
					this.lines.addElement(this.title);

					this.repaint();
					this.serviceRepaints();

					this.removeCommand(AppResources.backCommand);
					this.removeCommand(AppResources.okCommand);
					this.addCommand(AppResources.CMD_DONE);

					listener.perform(argument);

				} else
					if (mode == 10) {

					// The first OK sets sent, so a second OK returns here and never calls perform
					// again.
					if (sent) {
						return;
					}

					sent = true;
					listener.perform(null);

				} else
					if (mode != -1) {

					listener.perform(String.valueOf(mode));

				} else {

					// A non-blank argument is passed to the listener after a progress text, which
					// AttachmentList listeners do not get.
					if (!argument.trim().equals("")) {

						if (!(listener instanceof AttachmentList)) {
							this.titleText = AppResources.processingText;

							this.lines.removeAllElements();
							this.lines.addElement(titleText);

							this.repaint();
							this.serviceRepaints();
						}

						this.removeCommand(AppResources.backCommand);
						this.removeCommand(AppResources.okCommand);
						this.addCommand(AppResources.CMD_DONE);

						listener.perform(argument);
						return;
					}

					// ComposeForm receives an empty string rather than the no-argument call.
					if (listener instanceof ComposeForm) {

						listener.perform("");

					} else {

						listener.perform();

					}
				}
			}

			else {

				// Without a listener, screenType 0 to 6 falls through to the actions below; any
				// other value exits the application.
				if (screenType == 1 || screenType == 0 || screenType == 2 || screenType == 3
						|| screenType == 4 || screenType == 5 || screenType == 6) {

				} else {

					MIDApp.instance.exit();
					return;

				}

			}

			// These checks also run after listener branches that did not return: screenType 2
			// records a confirm result and then goes back, and 4 and 6 open the fallback.
			if (screenType == 3) {
				RecipientEditor.dialogResult = AppResources.RESULT_CONFIRM;
			}

			if (screenType == 4) {
				this.openFallback();
			}

			if (screenType == 6) {
				this.openFallback();
			}

			if (screenType == 0) {
				this.goBack();
			}

			if (screenType == 1) {
				this.goBack();
			}

			if (screenType == 2) {

				RecipientEditor.confirmResult = AppResources.RESULT_CONFIRM;
				this.goBack();

			}

		}

	}

	private void goBack() {

		// A MIDApp listener is called on back only while titleText is still TITLE_CONFIRM, so
		// after OK has changed it, back just shows previous.
		if (listener instanceof MIDApp) {

			if (this.titleText.equals(AppResources.TITLE_CONFIRM)) {
				listener.perform();
			}

			MIDApp.instance.showScreen(previous);
			return;

		} else
			if (listener instanceof MailAccountScreen) {

			// Clears the static confirmation flag before returning.
			MailAccountScreen.confirmPending = false;

			MIDApp.instance.showScreen(previous);
			return;

		} else
			if (this.listener instanceof MailCheckMenu) {

			// MailCheckMenu handles the back navigation itself; no screen is shown here.
			listener.perform("back");
			return;

		} else
			if (this.listener instanceof MailSendTask) {

			MIDApp.instance.showScreen(previous);

			// Mode 6 goes back without answering; otherwise the listener is told "no" after
			// previous is shown.
			if (mode == 6) {
				return;
			}

			listener.perform("no");
			return;

		} else
			if (this.listener instanceof MailAction) {

			((MailAction) this.listener).reset();

			// The mark put on the focused mail is dropped only when the list made it (no user marks).
			if (previous instanceof MailListCanvas
					&& ((MailListCanvas) previous).selectionChanged) {
				AppResources.selectedIds.removeAllElements();
				AppResources.selectedIds.trimToSize();
			}

			MIDApp.instance.showScreen(previous);
			return;

		} else
			if (this.listener instanceof StartupChecker) {

			// Pending notification entries are dropped, so loadList finds none afterwards.
			if (WapPushHandler.pendingItems != null) {

				WapPushHandler.pendingItems.removeAllElements();
				WapPushHandler.pendingItems = null;

			}

			// Folder-list and loading screens are replaced by a new home screen, and an editable
			// MailListCanvas by a new one of the same category. A read-only one is shown as it is,
			// and with no previous screen a home screen is created.
			if (previous instanceof FolderListScreen || previous instanceof LoadingCanvas) {

				MIDApp.instance.showScreen(MIDApp.createHome());

			} else
				if (previous instanceof MailListCanvas) {

				if (!((MailListCanvas) previous).readOnly) {

					MIDApp.instance.showScreen(new MailListCanvas(((MailListCanvas) previous).category, false));

				} else {

					MIDApp.instance.showScreen(previous);

				}

			} else
				if (previous != null) {

				MIDApp.instance.showScreen(previous);

			} else {

				MIDApp.instance.showScreen(MIDApp.createHome());

			}

			return;

		}

		// Listeners without their own branch return to previous, or to the pending screen when
		// previous is null.
		if (previous != null) {

			MIDApp.instance.showScreen(previous);

		} else {

			MIDApp.instance.showScreen(MIDApp.instance.getPendingScreen());

		}

	}

	private void openFallback() {

		if (this.fallback != null) {
			// While StartupScreen.shown is false and the setting is on, the fallback is shown
			// through a StartupScreen instead of directly.
			if (!StartupScreen.shown && MIDApp.settings.isStartupScreenEnabled()) {

				StartupScreen startups = new StartupScreen(this.fallback, true);
				MIDApp.instance.showScreen(startups);

			} else {

				MIDApp.instance.showScreen(this.fallback);

			}

		} else {

			MIDApp.instance.showScreen(MIDApp.instance.getPendingScreen());

		}

	}

	/**
	 * Rebuilds the notice text from WapPushHandler.pendingItems, where each entry is a Vector
	 * holding the message count at 0 and the MailConfig at 1. Each entry adds its display name, or
	 * the e-mail address when the name is blank, and then a count line, so two accounts give up to
	 * four lines. A count that is not a number throws NumberFormatException. Setting mode 8 makes
	 * paint use the notice layout and makes OK call perform.
	 */
	public final void loadList() {
		this.mode = 8;
		this.lines.removeAllElements();

		MailConfig config = null;

		int messages = 0;

		if (WapPushHandler.pendingItems != null
				&& WapPushHandler.pendingItems.size() > 0) {

			for (int a = 0; a < WapPushHandler.pendingItems.size(); a++) {

				config = (MailConfig) ((Vector) WapPushHandler.pendingItems.elementAt(a))
						.elementAt(1);

				messages = Integer.parseInt(((Vector) WapPushHandler.pendingItems.elementAt(a))
						.elementAt(0).toString().trim());

				if (config.getDisplayName() != null
						&& !config.getDisplayName().trim().equals("")) {

					lines.addElement(config.getDisplayName());

				} else

					if (config.getEmailAddress() != null
							&& !config.getEmailAddress().trim().equals("")) {

					lines.addElement(config.getEmailAddress());

				}

				lines.addElement(AppResources.MSG_COUNT_PREFIX + messages
						+ AppResources.MSG_COUNT_SUFFIX);

			}

		}

		// Only requests a repaint; unlike the command handlers, it does not wait for it with
		// serviceRepaints.
		this.repaint();

	}

	public final int getMode() { return this.mode; }

}
