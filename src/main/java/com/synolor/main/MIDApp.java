/*
 * Serves as the MIDlet entry point and as the hub that other classes reach through the static
 * instance and fields. startApp reads application properties and the device locale into
 * AppResources, loads stored settings, starts background polling, and then shows either a splash
 * or the screen chosen by buildScreen. buildScreen loads the default account's folders and headers
 * into the static groups and entries arrays, which countItems, findItemsByType and the clear
 * methods then read or release. The show methods record the screen they display so
 * getCurrentScreen can report it, and state together with waitAndSetState lets a thread wait out a
 * connection before changing it.
 */
package com.synolor.main;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.AppResources;
import unnamed.AppState;
import unnamed.Action;
import unnamed.Category;
import unnamed.FileTool;
import unnamed.FolderListScreen;
import unnamed.LoadingCanvas;
import unnamed.DataTable;
import unnamed.MailItem;
import unnamed.MailConstants;
import unnamed.MailListCanvas;
import unnamed.MailConfig;
import unnamed.MailSettings;
import unnamed.MailSyncTask;
import unnamed.MailAccountScreen;
import unnamed.Logger;
import unnamed.MailPoller;
import unnamed.MailUtils;
import unnamed.ScrollableList;
import unnamed.SplashCanvas;
import unnamed.SelectionCanvas;
import unnamed.SmsPushManager;
import unnamed.StartupScreen;
import unnamed.AccountForm;

public final class MIDApp extends MIDlet implements Action {

	/**
	 * Textual run state such as RESUME or PAUSE; waitAndSetState holds off any change while it
	 * reads CONNECT.
	 */
	private static String state = "";
	/**
	 * Device IMSI read in startApp, or null when the property is missing; perform(String) stores
	 * it as the settings password and perform() blanks it.
	 */
	private static String imsi = null;
	private static boolean checkImsi = true;
	/**
	 * Set by destroyApp(true); it ends the reply wait loop in sendClientInfo when no reply has
	 * arrived.
	 */
	private static boolean destroyed = false;
	private static String appTag = "";

	/**
	 * Guards startApp so that a second call, which MIDP makes when resuming after pauseApp, does
	 * not run the setup again.
	 */
	private boolean started = false;

	/**
	 * Loading canvas shown at start; it stays null if its creation failed, which sendClientInfo
	 * checks before showing a message.
	 */
	private LoadingCanvas loader = null;

	/**
	 * Set by the constructor; other classes, such as SyncScreen, reach the MIDlet through it, so
	 * it must exist before they run.
	 */
	public static MIDApp instance;

	private static Display display = null;

	public static MailSettings settings = null;
	public static MailConfig currentAccount = null;

	/**
	 * Folders and mail headers of the default account, loaded by buildScreen and read by
	 * countItems and findItemsByType; null when no default account is loaded.
	 */
	public static Category[] groups = null;
	public static MailItem[] entries = null;
	public static MailConstants status = null;
	/**
	 * Per-folder totals filled by countItems and zeroed by resetCounts.
	 */
	public static int inboxCount = 0;
	public static int inboxUnreadCount = 0;
	public static int outboxCount = 0;
	public static int sentCount = 0;
	public static int draftsCount = 0;

	/**
	 * Last screen handed to a show or set method; this can differ from what the Display shows, for
	 * example while an alert is up.
	 */
	private Displayable currentScreen = null;
	/**
	 * Screen stored by setPendingScreen; the Back command in SyncScreen reads it to choose where
	 * to go.
	 */
	private Displayable pendingScreen;

	public static MailListCanvas createScreen(int mode) {
		MailListCanvas screen;
		screen = new MailListCanvas(mode, false);
		return screen;
	}

	/**
	 * Caches the Display in a static field so that static helpers such as focusItem and
	 * getCurrentDisplayable can use it.
	 */
	public MIDApp() {
		display = Display.getDisplay(this);
		instance = this;
	}

	public final void startApp() {
		if (started) {
			return;
		}
		started = true;

		MIDApp app = this;

		String baseDir;
		String phoneIMSI;

		String locale;

		String str;
		// When present, the Synolor-Version property overrides AppConfig.model; otherwise the
		// model keeps its prior value.
		if ((str = getAppProperty("Synolor-Version")) != null) {
			AppConfig.model = str;
		}

		// A property value of exactly "0" grants the permission and any other value denies it; an
		// absent property leaves the default untouched.
		if ((str = app.getAppProperty("canAccessPBook")) != null) {
			AppResources.canAccessPBook = str.equals("0");
		}

		// Unlike the other two flags, a missing canAccessFile property grants file access.
		if ((str = app.getAppProperty("canAccessFile")) != null) {
			AppResources.canAccessFile = str.equals("0");
		} else {
			AppResources.canAccessFile = true;
		}

		if ((str = app.getAppProperty("canChangeAttSize")) != null) {
			AppResources.canChangeAttSize = str.equals("0");
		}

		// Locale 2 is used only for locales that start with en after trimming and lowercasing, so
		// "en-US" gives 2 while "zh-CN", an empty string or no property at all give 1.
		if ((locale = System.getProperty("microedition.locale")) == null
				|| locale.equals("")
				|| !locale.trim().toLowerCase().startsWith("en")) {
			AppResources.locale = 1;
		} else {
			AppResources.locale = 2;
		}

		AppResources.appVersionCode = MIDApp.instance
				.getAppProperty("platform");
		AppResources.appVersionName = MIDApp.instance
				.getAppProperty("MIDlet-Version");

		// Missing, empty or literal "null" values fall back to fixed defaults; these two strings
		// also go into the SMS that sendClientInfo builds.
		if (AppResources.appVersionCode == null
				|| AppResources.appVersionCode.equals("")
				|| AppResources.appVersionCode.equals("null")) {
			AppResources.appVersionCode = "JC002";
		}

		if (AppResources.appVersionName == null
				|| AppResources.appVersionName.equals("")
				|| AppResources.appVersionName.equals("null")) {
			AppResources.appVersionName = "3.5";
		}

		AppResources.initStrings();
		MailConstants.pushState = 0;
		// A failure here is swallowed and leaves loader null, so startup continues without the
		// loading canvas.
		try {
			app.loader = new LoadingCanvas();
			app.showScreen(app.loader);
		} catch (Exception e) {
		}

		DataTable dt = new DataTable();

		settings = dt.getSystemInfo();
		baseDir = settings.getFolder();

		// a folder outside the default location is kept only if it lies on a usable file system root
		if (!baseDir.startsWith(AppResources.baseDirPath)) {

			// The first usable root whose built path is a prefix of the stored folder makes that
			// folder the default directory; if no root matches, defaultDirPath keeps its previous
			// value.
			for (Enumeration roots = FileSystemRegistry.listRoots(); roots.hasMoreElements();) {
				String root = (String) roots.nextElement();
				if (AppConfig.isUsableRoot(root)) {
					if (baseDir.startsWith(AppConfig.buildRootPath(root))) {
						AppResources.defaultDirPath = baseDir;
						break;
					}
				}
			}
		}

		Logger.configure(settings.getLogLevel());
		try {
			// getProperty returns null on devices that do not expose the IMSI, which leaves imsi
			// null.
			phoneIMSI = System.getProperty("phone.imsi");
			imsi = phoneIMSI;
		} catch (NullPointerException ignored8) {
			imsi = null;
		} catch (IllegalArgumentException ignored8) {
			imsi = null;
		}

		if (imsi == null) {
			checkImsi = false;
		}

		checkImsi = false;
		if (checkImsi) {
			if (!imsi.equals(settings.getPassword())) {
				synchronized (AppState.fileLock) {
					new FileTool();
					FileTool.deleteFile(MailConstants.MAIL_TITLE);
				}
			}
		}

		SmsPushManager sps = new SmsPushManager(settings.isSmsPushEnabled());
		// Re-checks mail after a failed push fetch, for the whole run.
		new Thread(new MailPoller()).start();

		// With no accounts stored, the splash is shown and given a folder list screen; showScreen
		// then records the splash, not the folder list, as currentScreen.
		if (settings.getAccountCount() <= 0) {
			currentScreen = new FolderListScreen();
			showScreen(new SplashCanvas(currentScreen));
		} else {
			Displayable screen = buildScreen();
			MIDApp.instance.showScreen(screen);
		}
	}

	/**
	 * Rebuilds from storage on each call, so the default account, its folders and its headers are
	 * reloaded and counted again.
	 */
	public final void refreshScreen() {
		MIDApp.instance.showScreen(buildScreen());
	}

	/**
	 * Chooses the start screen: the startup screen while it has not been shown and is enabled,
	 * otherwise a screen for the default account, where an id of "0" means there is none. Warnings
	 * are then layered on by passing the chosen screen into a SelectionCanvas, first for a stored
	 * account that cannot send, then for low memory or missing storage.
	 */
	private Displayable buildScreen() {
		Displayable screen = null;
		DataTable dt;

		state = "RESUME";
		if (!StartupScreen.shown && settings.isStartupScreenEnabled()) {
			StartupScreen ss;
			ss = new StartupScreen();
			screen = ss;
		} else {
			dt = new DataTable();

			if (!settings.getDefaultAccountId().equals("0")) {
				currentAccount = null;
				groups = null;
				entries = null;

				currentAccount = dt.getAccount(settings
						.getDefaultAccountId());

				if (currentAccount != null) {

					groups = dt.getCustomFolders(settings
							.getDefaultAccountId());

					entries = dt.getHeaders(settings.getDefaultAccountId());

					if (entries != null && entries.length > 0) {
						// Max pages equals the header count, so 12 stored headers give 12; with no
						// headers it is zero.
						currentAccount.setMaxPages(entries.length);
					} else {
						currentAccount.setMaxPages(0);
					}

					countItems();

					// An account that can send opens the folder list home screen; otherwise the
					// account form opens in mode 3 for that account.
					if (currentAccount.isSendEnabled()) {
						screen = createHome();
						MailUtils.sleepQuietly(200L);
					} else {
						screen = new AccountForm(
								(byte) 3, currentAccount);
					}

				} else {
					// The stored default id names no account, so the account screen opens instead.
					screen = new MailAccountScreen(new FolderListScreen());
				}
			} else {

				currentAccount = null;
				groups = null;
				entries = null;
				screen = new MailAccountScreen(new FolderListScreen());
			}

			MailConfig[] accountsArray = null;
			int availableSize = dt.getAvailableSize();

			if (settings.getAccountCount() > 0) {
				accountsArray = dt.getAccounts(
						settings.getAccountList(), false);
			}

			// Only the first account that cannot send adds a warning; the loop stops there.
			if (accountsArray != null && accountsArray.length > 0) {
				for (int i = 0; i < accountsArray.length; i++) {

					if (accountsArray[i].isSendEnabled()) {
						continue;
					}

					screen = new SelectionCanvas(AppResources.invalidAccountText, screen,
							AppResources.okCommand, null, null, (byte) 0);
					break;
				}

			}

			// Below 50 * 1024 = 51200 units of available size the memory warning is used, so 40000
			// triggers it; the storage check runs only when memory suffices and skipSpaceCheck is
			// off.
			if (availableSize < 50 * 1024) {
				screen = new SelectionCanvas(AppResources.memoryNotEnoughText, screen,
						AppResources.okCommand, null, null, (byte) 0);
			} else if (!AppResources.skipSpaceCheck) {
				if (!FileTool.hasFreeSpace()) {
					screen = new SelectionCanvas(AppResources.storageMissingText, screen,
							AppResources.okCommand, null, null, (byte) 0);
				}
			}
		}

		return screen;
	}

	/**
	 * Tallies entries by folder type: 1 inbox, 2 outbox, 3 sent, 4 drafts, and inbox entries in
	 * state 4, 0 or 1 are also counted as unread. Any other type is matched against the custom
	 * folders as id + 6, so a folder with id 2 collects type 8, and its total and ready counts
	 * grow the same way. Totals are added to without being zeroed first; resetCounts does the
	 * zeroing.
	 */
	public static void countItems() {
		if (entries == null || entries.length <= 0) {
			return;
		}

		for (int i = 0; i < entries.length; i++) {
			if ((byte) entries[i].getFolderType() == 1) {
				inboxCount++;

				if (entries[i].getState() == 4
						|| entries[i].getState() == 0
						|| entries[i].getState() == 1) {
					inboxUnreadCount++;
				}
				continue;
			}

			if ((byte) entries[i].getFolderType() == 2) {
				outboxCount++;
				continue;
			}

			if ((byte) entries[i].getFolderType() == 3) {
				sentCount++;
				continue;
			}

			if ((byte) entries[i].getFolderType() == 4) {
				draftsCount++;
				continue;
			}

			// custom folders are numbered after the four built-in ones
			if (groups != null && groups.length > 0) {
				for (int j = 0; j < groups.length; j++) {
					if (entries[i].getFolderType() != groups[j].getId() + 6) {
						continue;
					}

					groups[j].addTotal(1);

					if (entries[i].getState() == 4
							|| entries[i].getState() == 0
							|| entries[i].getState() == 1) {
						groups[j].addReady(1);
					}
					break;
				}
			}
		}
	}

	public static void resetCounts() {
		inboxCount = 0;
		inboxUnreadCount = 0;
		outboxCount = 0;
		sentCount = 0;
		draftsCount = 0;

		if (groups != null && groups.length > 0) {
			for (int i = 0; i < groups.length; i++) {
				groups[i].setTotal(0);
				groups[i].setReady(0);
			}
		}
	}

	/**
	 * Nulls each slot before dropping the array; an array that is already empty is left in place.
	 */
	public static void clearItems() {
		if (entries != null && entries.length > 0) {
			for (int i = 0; i < entries.length; i++) {
				entries[i] = null;
			}
			entries = null;
		}
	}

	public static void clearGroups() {
		if (groups != null && groups.length > 0) {
			for (int i = 0; i < groups.length; i++) {
				groups[i] = null;
			}
			groups = null;
		}
	}

	/**
	 * Only requests garbage collection; no state is saved and no thread is stopped.
	 */
	public final void pauseApp() {

		System.gc();
	}

	/**
	 * Records the screen, waits 100 ms before handing it to the Display, then requests garbage
	 * collection; setScreen and showForm record and display without the wait or the collection.
	 */
	public final void showScreen(Displayable screen) {
		currentScreen = null;
		currentScreen = screen;
		MailUtils.sleepQuietly(100L);
		display.setCurrent(screen);
		System.gc();
	}

	/**
	 * Shows the alert while recording nextDisplayable as current; a ScrollableList target
	 * refreshes its content right after the switch is requested.
	 */
	public final void showAlert(Alert alert, Displayable nextDisplayable) {
		currentScreen = null;
		currentScreen = nextDisplayable;
		MailUtils.sleepQuietly(100L);
		display.setCurrent(alert, nextDisplayable);

		if (nextDisplayable instanceof ScrollableList) {
			((ScrollableList) nextDisplayable).updateContent();
		}
		System.gc();
	}

	public final void setScreen(Displayable screen) {
		currentScreen = null;
		currentScreen = screen;
		display.setCurrent(screen);
	}

	public final void showForm(Form form) {
		currentScreen = null;
		currentScreen = form;
		display.setCurrent(form);
	}

	public static void focusItem(Item item) {
		display.setCurrentItem(item);
	}

	/**
	 * Stops the loading canvas through its shared running flag; only destroy true marks the
	 * application destroyed, which ends the reply wait in sendClientInfo.
	 */
	public final void destroyApp(boolean destroy) {
		LoadingCanvas.running = 0;

		if (destroy) {
			destroyed = true;
		}
	}

	public final void exit() {
		// destroyApp must run first, because MIDP does not call it when a MIDlet ends itself
		// through notifyDestroyed.
		destroyApp(true);
		notifyDestroyed();
	}

	public final Displayable getCurrentScreen() {
		return currentScreen;
	}

	public final Displayable getPendingScreen() {
		return pendingScreen;
	}

	/**
	 * Returns the recorded current screen, not the pending screen being replaced.
	 */
	public final Displayable setPendingScreen(Displayable disp) {
		pendingScreen = disp;

		return currentScreen;
	}

	/**
	 * Polls every 2 seconds while the state is CONNECT, blocking the calling thread, and sets the
	 * new state once CONNECT clears.
	 */
	public static void waitAndSetState(String desiredState) {
		while (state.equals("CONNECT")) {
			MailUtils.sleepQuietly(2000L);
		}
		state = desiredState;
	}

	/**
	 * Asks the Display directly, so this can return an Alert from showAlert while currentScreen
	 * holds the screen that follows it.
	 */
	public static Displayable getCurrentDisplayable() {
		return display.getCurrent();
	}

	public static FolderListScreen createHome() {
		FolderListScreen folderListScreen;
		return folderListScreen = new FolderListScreen();
	}

	/**
	 * Collects entries whose folder type equals category; a non-empty states array lists states to
	 * leave out, so states {4} drops an entry in state 4 but keeps one in state 2. Returns null
	 * when no entries are loaded, otherwise an array that may be empty.
	 */
	public static MailItem[] findItemsByType(int category, byte[] states) {
		Vector results = new Vector<>();

		if (entries != null && entries.length > 0) {
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].getFolderType() == category) {
					if (states != null && states.length > 0) {
						int j = 0;
						for (j = 0; j < states.length; j++) {
							if (entries[i].getState() == states[j]) {
								break;
							}
						}

						if (!(j >= states.length)) {
							continue;
						}
					}
					results.addElement(entries[i]);
				}
			}

			MailItem[] temp = new MailItem[results.size()];
			results.copyInto(temp);
			return temp;
		}
		return null;
	}

	/**
	 * Handshake through pushState: 2 while waiting. The 3 that WapPushHandler sets when the
	 * settings push answers becomes 1 and returns STATE_ERROR. A failed send sets 1 and returns
	 * STATE_LISTENING. Destroying the application returns -1.
	 */
	public final byte sendClientInfo() {
		// The SMS body carries the version code and name; with the defaults it reads JCZH
		// PT=<JC002> VER=<3.5>.
		SmsPushManager receiver = new SmsPushManager(
				"410178",
				0,
				"JCZH" +
						" PT=<" + AppResources.appVersionCode + ">" +
						" VER=<" + AppResources.appVersionName + ">");

		// A zero result from sendSms takes the waiting path; any other result skips the wait.
		if (receiver.sendSms() == 0) {
			synchronized (AppState.stateLock) {
				MailConstants.pushState = 2;
			}
			if (loader != null) {
				loader.showMessage(AppResources.sendingInfoText);
			}
			// waits for the reply until the application is destroyed
			do {
				// Checked every 200 ms until the reply state appears or the application is
				// destroyed.
				if (MailConstants.pushState == 3) {
					MailConstants.pushState = 1;
					return SmsPushManager.STATE_ERROR;
				}
				MailUtils.sleepQuietly(200L);

			} while (!destroyed);

			return (byte) -1;
		}
		MailConstants.pushState = 1;
		return SmsPushManager.STATE_LISTENING;
	}

	/**
	 * Proceeds only when the given code equals AppResources.resetCode. It clears all stores
	 * through MailSyncTask, writes the settings to sys record 1 with the IMSI as password and
	 * MailConstants.getId() as email, then blanks those two fields in memory when the update
	 * reports a changed record. The message is built from the email held after that step.
	 */
	public final void perform(String password) {
		if (password == null || password.equals("")
				|| !password.equals(AppResources.resetCode)) {
			return;
		}
		MailSyncTask task;
		(task = new MailSyncTask()).clearAllStores();

		settings.setPassword(imsi);
		settings.setEmail(MailConstants.getId());

		DataTable dt;
		int updated;
		if ((updated = (dt = new DataTable()).updateRecord(
				"sys", settings, 1)) > 0) {
			settings.setPassword("");
			settings.setEmail("");
		}

		String message;
		message = AppResources.resetMessagePrefix
				+ settings.getEmail() + AppResources.resetMessageSuffix;

		SelectionCanvas sc;
		sc = new SelectionCanvas(message, null, AppResources.okCommand, null,
				null, (byte) 0);

		MIDApp.instance.showScreen(sc);
	}

	/**
	 * Blanks the stored IMSI and deletes the MAIL_TITLE file while holding the same file lock that
	 * startApp uses around that deletion.
	 */
	public final void perform() {
		imsi = "";
		synchronized (AppState.fileLock) {
			new FileTool();
			FileTool.deleteFile(MailConstants.MAIL_TITLE);
		}
	}
}
