package unnamed;

import com.synolor.main.MIDApp;

/**
 * The settings menu of the current account: its properties, editing, pausing or resuming mail
 * receiving, the signature, the download options and the server mail filter. The forms opened
 * from here come back to a new MenuScreen, which reopens at the saved position.
 */
public final class MenuScreen extends SettingsMenu implements Action {
	private static final int ROW_PROPERTIES = 0;
	private static final int ROW_EDIT = 1;
	private static final int ROW_PAUSE = 2;
	private static final int ROW_SIGNATURE = 3;
	private static final int ROW_DOWNLOAD = 4;
	private static final int ROW_FILTER = 5;

	public MenuScreen() {
		super(AppResources.accountSettingsLabel, AppResources.menuRootIndex, AppResources.menuRootTop);
		addRow(AppResources.accountPropertyTitle);
		addRow(AppResources.modifyLabel);
		addRow(AppResources.pauseActivateLabel);
		addRow(AppResources.signatureSettingsLabel);
		addRow(AppResources.downloadSettingsLabel);
		addRow(AppResources.mailFilterSettingsLabel);
	}

	final void open(int row) {
		MailConfig account = MIDApp.currentAccount;
		if (account == null) {
			SelectionCanvas notice = new SelectionCanvas(AppResources.noAccountText, this, AppResources.backCommand, null, null, (byte) 0);
			MIDApp.instance.showScreen(notice);
			return;
		}
		// The forms below return to the pending screen or to a new MenuScreen.
		MIDApp.instance.setPendingScreen(this);
		if (row == ROW_PROPERTIES) {
			// The read-only Account Property view; its target sends Back to this menu (the pending screen).
			MIDApp.instance.showScreen(new AccountForm((byte) 0, account, AppResources.pendingScreenTarget));
		} else if (row == ROW_EDIT) {
			MIDApp.instance.showScreen(new AccountForm((byte) 2, account));
		} else if (row == ROW_PAUSE) {
			MIDApp.instance.showScreen(new AccountForm((byte) 4, account));
		} else if (row == ROW_SIGNATURE) {
			MIDApp.instance.showScreen(new AccountSettingsForm(account));
		} else if (row == ROW_DOWNLOAD) {
			MIDApp.instance.showScreen(new FileSettingsForm("set", account));
		} else if (row == ROW_FILTER) {
			// OK on the question calls perform, which loads the rules from the server.
			MIDApp.instance.showScreen(new MessageScreen(AppResources.filterDownloadPrompt, this, this));
		}
	}

	final void back() {
		MIDApp.instance.showScreen(MIDApp.createHome());
	}

	final void savePosition() {
		AppResources.menuRootIndex = focusIndex;
		AppResources.menuRootTop = topIndex;
	}

	/**
	 * Loads the current account's filter rules; MailSyncTask then opens the filter editor, or
	 * shows the failure over this menu.
	 */
	public final void perform() {
		MIDApp.instance.setPendingScreen(this);
		MailSyncTask task = new MailSyncTask(MailSyncTask.ACTION_LOAD_FILTERS, MIDApp.currentAccount);
		new Thread(task).start();
	}

	public final void perform(String arg) {
	}
}
