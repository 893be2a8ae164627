package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Downloads one attachment on its own thread with MailProtocolClient.uploadAttachment, showing the
 * progress text the client writes into titleText. Cancel sets cancelled, which the client checks
 * between steps. The attachment list that started the download is the pending screen: on success
 * it opens the downloaded attachment, otherwise it is shown again, behind the error if any.
 */
public final class AttachmentLoader extends BaseCanvas implements Runnable {
	/** Read by MailProtocolClient between steps; a set flag ends the download with -500. */
	public boolean cancelled = false;
	private Account mail = null;
	private MailAccount attachment = null;
	private int index = -1;
	private MailItem[] selection = null;
	private int position = -1;
	/** An entry whose tag starts with "+" had its row pushed on the selection stack. */
	private boolean pushed = false;
	private MailProtocolClient session = null;

	/**
	 * Holds only the flags; MailProtocolClient builds one this way without a download.
	 */
	public AttachmentLoader() {
	}

	public AttachmentLoader(Account mail, MailAccount attachment) {
		this.mail = mail;
		this.attachment = attachment;
		pushed = attachment.getPassword().trim().startsWith("+");
		titleText = AppResources.receiveAttachmentLabel;
		bodyText = attachment.getUser();
		addCommand(AppResources.cancelCommand);
		setCommandListener(this);
	}

	/** The row of the attachment in its list. */
	public final void setIndex(int index) {
		this.index = index;
	}

	/** The mail list and position the attachment list returns to. */
	public final void setSelection(MailItem[] selection, int position) {
		this.selection = selection;
		this.position = position;
	}

	/** Shows this screen and starts the download. */
	public final void load() {
		MIDApp.instance.showScreen(this);
		new Thread(this).start();
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, AppResources.screenWidth, AppResources.screenHeight);
		g.setColor(0xa8ddff);
		g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);
		g.setColor(0);
		g.setFont(AppResources.defaultFont);
		Vector lines = MailUtils.wrapTextToWidth(titleText);
		if (bodyText != null && !bodyText.equals("")) {
			Vector bodyLines = MailUtils.wrapTextToWidth(bodyText);
			for (int i = 0; i < bodyLines.size(); i++) {
				lines.addElement(bodyLines.elementAt(i));
			}
		}
		// The block is centred; anchor 17 is HCENTER|TOP.
		int top = (AppResources.screenHeight - lines.size() * g.getFont().getHeight()) / 2;
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), AppResources.screenWidth / 2, top + i * g.getFont().getHeight(), 17);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == AppResources.cancelCommand) {
			cancelled = true;
			titleText = AppResources.cancellingText;
			repaint();
		}
	}

	public final void run() {
		// Connections run one at a time, as for a mail fetch.
		MIDApp.waitAndSetState("PAUSE");
		session = new MailProtocolClient((byte) 0, MIDApp.currentAccount, this, TimerManager.MODE_DOWNLOAD);
		int result = session.uploadAttachment(mail, attachment, this);
		// The mode-5 time-out sets busy and has already dropped the connection.
		if (MailSettings.isDownloadTimedOut()) {
			result = -46;
		} else {
			session.quit();
		}
		session.clearBusy();
		MIDApp.waitAndSetState("RESUME");
		Displayable back = MIDApp.instance.getPendingScreen();
		// openEntry pushes the row again when it opens the parts of a "+" entry.
		if (pushed && AppResources.selectionStack.size() > 0) {
			AppResources.selectionStack.removeElementAt(AppResources.selectionStack.size() - 1);
		}
		if (result == 0) {
			// AttachmentList.openEntry sets itself pending before starting the download.
			AttachmentList list = (AttachmentList) back;
			list.selected = index;
			list.current = attachment;
			if (selection != null) {
				list.setItems(selection, position);
			}
			MIDApp.instance.showScreen(list);
			list.perform("show");
		} else if (result == -500) {
			MIDApp.instance.showScreen(back);
		} else {
			SelectionCanvas notice = new SelectionCanvas(AppResources.getErrorMessage(result), back, AppResources.backCommand, null, null, (byte) 0);
			MIDApp.instance.showScreen(notice);
		}
	}

	/**
	 * Called by the mode-5 time-out. Acts only when MailSettings.isDownloadTimedOut() is true: the download is
	 * cancelled and its connection closed, so run() reports error -46.
	 */
	public final void finish() {
		if (MailSettings.isDownloadTimedOut() && session != null) {
			cancelled = true;
			session.clearBusy();
			session.closeStreams();
		}
	}
}
