/*
 * Runs a connect-and-login test for one mail account on a worker thread, shows progress and the
 * outcome as centered text, and saves the account's send-enabled flag. The constructor builds a
 * MailProtocolClient and starts the worker. Its run connects, then logs in, and on success marks
 * the account send-enabled and writes it to a DataTable record. It also copies the flag to
 * MIDApp.currentAccount when the names match. The worker field also serves as a stop flag: finish
 * sets it to null, and run returns at its next check after each blocking step. When notifyOnExit
 * is set, the outcome is also shown in a SelectionCanvas.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class LoginScreen extends BaseCanvas implements Runnable {
	/**
	 * When false, run never shows this screen and paint draws nothing, so the login runs out of
	 * sight.
	 */
	private boolean autoConnect = true;
	private boolean notifyOnExit = false;
	private MailConfig	account = null;			// account da esaminare
	private AccountForm parentScreen = null;			// schermata account
	private MailProtocolClient			session = null;				// connessione
	private Thread				worker = null;				// thread di lavoro
	/**
	 * Set from connect, then from login. Both run and finish overwrite it with -46 whenever
	 * MailSettings reports a login timeout.
	 */
	private int					resultCode = -1;				// codice di risultato della sessione corrente

	/**
	 * visible sets autoConnect and notifyResult sets notifyOnExit. The worker thread starts
	 * before the constructor returns.
	 */
	public LoginScreen(AccountForm accForm, MailConfig acc, boolean visible, boolean notifyResult) {
		parentScreen = accForm;
		account = acc;
		autoConnect = visible;
		notifyOnExit = notifyResult;
		session = new MailProtocolClient((byte) 1, acc, this, TimerManager.MODE_LOGIN);
		addCommand(AppResources.backCommand);
		setCommandListener(this);
		if (worker == null) worker = new Thread(this); 
		// Every field above is set before start, because run reads autoConnect, session and
		// account and may already be running when the constructor returns.
		worker.start();
	}

	public final void paint(Graphics g) {
		if (autoConnect) {
			g.setClip(0, 0, AppResources.screenWidth, AppResources.screenHeight);
			g.setColor(0xa8ddff);
			g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);
			g.setColor(0);
			g.setFont(AppResources.defaultFont);
			Vector titleLines = MailUtils.wrapTextToWidth(titleText);
			// The block ends with its last line starting one pixel below mid-screen. For a
			// 320-pixel screen, a 20-pixel font and three lines, topOffset is 160 - 40 = 120, so
			// lines are drawn at y 121, 141 and 161.
			int topOffset = AppResources.screenHeight / 2 - (titleLines.size() - 1) * g.getFont().getHeight();
			if (bodyText != null && !bodyText.equals("")) {
				Vector bodyLines = MailUtils.wrapTextToWidth(bodyText);
				// With a body, the offset counts title and body lines together, so both form one
				// block ending at the same place.
				int bodyOffset = AppResources.screenHeight / 2 - (titleLines.size() + bodyLines.size() - 1) * g.getFont().getHeight();
				int line = 0;
				while (line < titleLines.size()) {
					// Anchor 17 is Graphics.HCENTER | Graphics.TOP, so each line is centered on
					// screenWidth / 2.
					g.drawString((String) titleLines.elementAt(line), AppResources.screenWidth / 2, 1 + bodyOffset + line * g.getFont().getHeight(), 17);
					line++;
				}
				// body lines follow the title lines on screen
				while (line < titleLines.size() + bodyLines.size()) {
					g.drawString((String) bodyLines.elementAt(line - titleLines.size()), AppResources.screenWidth / 2, 1 + bodyOffset + line * g.getFont().getHeight(), 17);
					line++;
				}
			} else {
				for (int line = 0; line < titleLines.size(); line++) {
					g.drawString((String) titleLines.elementAt(line), AppResources.screenWidth / 2, 1 + topOffset + line * g.getFont().getHeight(), 17);
				}
			}
		}
	}

	public final void run() {
		if (autoConnect) {
			MIDApp.instance.showScreen(this);
		}
		repaint();
		titleText = AppResources.connectingText;
		repaint();
		// The pause follows the repaints. If finish is called during it, worker becomes null and
		// the check below stops the run before connect.
		MailUtils.sleepQuietly(100L);
		if (worker == null) return;
		resultCode = session.connect(null, false, null);
		if (worker == null) return;
		repaint();
		serviceRepaints();
		// A timeout replaces whatever connect returned, and the -46 case then shows only its error
		// text without trying to log in.
		if (MailSettings.isLoginTimedOut()) resultCode = -46;
		if (resultCode >= 0 || resultCode == -46) {
			if (resultCode == -46) {
				titleText = AppResources.getErrorMessage(resultCode);
				repaint();
			} else {
				titleText = AppResources.loginProgress;
				repaint();
				// established a "connection"
				resultCode = session.login(null, null, null, false);
				if (worker == null) return;
				if (MailSettings.isLoginTimedOut()) {
					resultCode = -46;
					titleText = AppResources.getErrorMessage(resultCode);
				} else if (resultCode >= 0 || resultCode == -46) {
					// On success the login mode is reset to 0 and the account gains send
					// permission. The session is then closed before the record is saved.
					AppResources.loginMode = 0;
					titleText = AppResources.loginOkText;
					addCommand(AppResources.okCommand);
					if (!account.isSendEnabled())
						account.setSendEnabled(true);
					repaint();
					serviceRepaints();
					session.quit();
					session.clearBusy();
					int rows = 0;
					DataTable table = new DataTable();
					// The record key is "acc" plus the account name. updateRecord returns 0 once the
					// record is written; then, if this is the current account, the in-memory flag is
					// copied too.
					if ((rows = table.updateRecord((new StringBuffer("acc")).append(account.getAccountName()).toString(), account, 1)) > 0) {
						titleText = AppResources.updateAccountFailedText;
						repaint();
					} else if (MIDApp.currentAccount != null && MIDApp.currentAccount.getAccountName().equals(account.getAccountName())) {
						MIDApp.currentAccount.setSendEnabled(account.isSendEnabled());
					}
				} else {
					session.quit();
					session.clearBusy();
					titleText = AppResources.getErrorMessage(-36);
					repaint();
					// In login mode 2, a rejected login also exits the application.
					if (AppResources.loginMode == 2) MIDApp.instance.exit();
				}
			}
		} else {
			// A negative connect result other than -46 closes the session and shows the error text
			// for that code.
			session.quit();
			session.clearBusy();
			titleText = AppResources.getErrorMessage(resultCode);
			repaint();
		}
		// Plays the notice sound and shows a dialog. Success uses only the prefix and suffix;
		// failure also includes titleText.
		if (notifyOnExit) {
			new MailSyncTask(MailSyncTask.ACTION_PLAY_SOUND, (byte) 1);
			Object obj = null;
			String title = (titleText != null && titleText.equals(AppResources.loginOkText)) ? (new StringBuffer(String.valueOf(AppResources.successMessagePrefix))).append(AppResources.messageSuffix).toString()
					: (new StringBuffer(String.valueOf(AppResources.failureMessagePrefix))).append(titleText).append(AppResources.messageSuffix).toString();
			SelectionCanvas canvas = new SelectionCanvas(title, AccountForm.commitAndOpen(), AppResources.okCommand, null, null, (byte) 0);
			MIDApp.instance.showScreen(canvas);
		}
	}

	public final void keyReleased(int keyCode) {
		// Key code -7 stops the run and returns to the account form passed in, without calling
		// commitAndOpen.
		if (keyCode == -7) {
			finish();
			MIDApp.instance.showScreen(parentScreen);
		}
	}

	public final void commandAction(Command cmd, Displayable d) {
		// finish runs first for every command, so the worker is stopped before another screen is
		// shown.
		finish();
		bodyText = "";
		if (cmd == AppResources.backCommand) {
			MIDApp.instance.showScreen(AccountForm.commitAndOpen());
		} else if (cmd == AppResources.okCommand) {
			// OK leaves this screen only when the account is send-enabled, which run sets after a
			// successful login.
			if (!account.isSendEnabled())
				return;
			// Makes the logged-in account the current one, as Back does, before its home screen.
			AccountForm.commitAndOpen();
			MIDApp.instance.showScreen(new FolderListScreen());
		}
	}

	public final void finish() {
		// On a timeout the session is torn down and dropped, and the account is saved with sending
		// disabled. As in run, the current account copy is updated only when updateRecord returns
		// 0 or less.
		if (MailSettings.isLoginTimedOut()) {
			resultCode = -46;
			session.clearBusy();
			session.closeStreams();
			session = null;
			titleText = AppResources.getErrorMessage(resultCode);
			repaint();
			account.setSendEnabled(false);
			int rows = 0;
			DataTable table = new DataTable();
			if ((rows = table.updateRecord((new StringBuffer("acc"))
					.append(account.getAccountName()).toString(),
					account, 1)) <= 0
					&& MIDApp.currentAccount != null
					&& MIDApp.currentAccount.getAccountName().equals(account
							.getAccountName())) {
				MIDApp.currentAccount.setSendEnabled(account.isSendEnabled());
			}
			if (notifyOnExit) {
				Object obj = null;
				String title = titleText != null
						&& titleText.equals(AppResources.loginOkText) ? (new StringBuffer(
						String.valueOf(AppResources.successMessagePrefix)))
						.append(AppResources.messageSuffix)
						.toString() : (new StringBuffer(
						String.valueOf(AppResources.failureMessagePrefix))).append(
						titleText).append(AppResources.messageSuffix).toString();
				SelectionCanvas canvas = new SelectionCanvas(title,
						AccountForm.commitAndOpen(), AppResources.okCommand, null, null,
						(byte) 0);
				MIDApp.instance.showScreen(canvas);
			}
		}
		if (worker != null) {
			// After the timeout branch, session is null, so quit and clearBusy are called only
			// when no timeout is reported.
			if (!MailSettings.isLoginTimedOut()) {
				session.clearBusy();
				session.quit();
			}
			// Clearing worker is what the checks in run read as a request to stop.
			worker = null;
		}
	}
}
