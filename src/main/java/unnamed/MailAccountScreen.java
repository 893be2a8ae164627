package unnamed;

import com.synolor.main.MIDApp;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
  * Shows the main account list and account actions for the application.
  */
public final class MailAccountScreen extends ScrollableList implements Action, Runnable, CommandListener {
	// pressTime: time key was last pressed.
	private long pressTime;
	// releaseTime: time key was last released.
	private long releaseTime;
	// multiTap: true while a keypad code is being entered.
	private boolean multiTap=false;
	// input: digits typed for the unlock code.
	private String input="";
	// arrayMode: true when showing a supplied account array for selection.
	private boolean arrayMode=false;
	// title: text for title bar. 
	private String title="";
	// selectedAccount: currently selected account name.
	private String selectedAccount;
	// openCommand: shown in select mode.
	private Command openCommand=null;
	// dialog: message dialog currently shown.
	private SelectionCanvas dialog;
	// confirmPending: set while the background task started by the logout command is pending.
	static boolean confirmPending=false;
	// workerMode: true when the worker thread sends client info instead of loading rows.
	private boolean workerMode=false;
	// previous: screen shown before this one.
	private Displayable previous;
	// accounts: loaded list of accounts.
	private MailConfig[] accounts=null;
	// pressedIndex: row under the last pointer press.
	private int pressedIndex;
	// items: simple list of labels.
	private Vector items=new Vector();
	// editCommand: shown in home mode.
	private Command editCommand=new Command(AppResources.accountApplicationLabel, AppResources.accountApplicationLabel, 1, 5);
	/**
	  * Creates the main account list screen for normal browsing and account management.
	  */
	public MailAccountScreen(Displayable source) {
		// The home list has no account array of its own, so everything outside the select mode
		// checks this flag as false.
		arrayMode=false;
		previous=source;
		accounts=null;
		DataTable table=new DataTable();
		// accounts can come back null. The command set chosen below and prepare's single
		// placeholder row both depend on that null.
		accounts=table.getAccounts(MIDApp.settings.getAccountList(), false);
		if (previous!=null) MIDApp.settings.setScreen(previous);
		// Restores the scroll position saved by saveScroll, so returning to this screen keeps the
		// previous place. prepare clamps it if the list got shorter.
		topIndex=AppResources.accountTopIndex;
		focusIndex=AppResources.accountFocusIndex;
		// The thread runs this object, and workerMode is still false here.
		Thread worker=new Thread(this);
		worker.start();
		addCommand(editCommand);
		addCommand(AppResources.systemSettingsCommand);
		// With no accounts there is nothing to delete, so Back takes the place of the
		// delete-confirm command.
		if (accounts==null) {
			addCommand(AppResources.backCommand);
			addCommand(AppResources.selectCommand);
		} else {
			addCommand(AppResources.deleteAccountCommand);
			addCommand(AppResources.selectCommand);
		}
		addCommand(AppResources.aboutCommand);
		addCommand(AppResources.cmdMenuForm);
		addCommand(AppResources.exitCommand);
		addCommand(AppResources.getParameterCommand);
		setCommandListener(this);
	}
	/**
	  * Creates a selection mode list for choosing an account from an existing account array.
	  */
	public MailAccountScreen(MailConfig[] acc, Displayable source) {
		arrayMode=true;
		previous=source;
		accounts=null;
		accounts=acc;
		// This loop stores each element back into the same array, so the caller's array is used as
		// is.
		if (accounts!=null&&accounts.length>0) {
			for (int i=0;i<accounts.length;i++) {
				accounts[i]=acc[i];
			}
		}
		if (accounts!=null) itemCount=accounts.length;
		// Select mode always starts at the first row and clears the saved home position.
		AppResources.accountFocusIndex=0;
		AppResources.accountTopIndex=0;
		topIndex=AppResources.accountTopIndex;
		focusIndex=AppResources.accountFocusIndex;
		Thread worker=new Thread(this);
		worker.start();
		openCommand=new Command(AppResources.openLabel, 4, 1);
		addCommand(openCommand);
		addCommand(AppResources.backCommand);
		setCommandListener(this);
	}
	/**
	  * Draws the account screen header and mode label.
	  * @param g graphics context. 
	  */
	public final void paintExtras(Graphics g) {
		g.setColor(11066879);
		g.setFont(AppResources.defaultFont);
		// The header height follows the current font and must be set before setListTop, so rows
		// start just below the header.
		ScrollableList.updateHeaderHeight(g.getFont());
		setListTop(ScrollableList.getHeaderHeight());
		ScrollableList.fillGradient(g, 0, 0, AppResources.screenWidth, ScrollableList.getHeaderHeight(), 0);
		// commandAction compares title against titleSelect to block home-only commands, so title
		// has to be set here.
		if (arrayMode) {
			title=AppResources.chooseAccountText;
		} else {
			title=AppResources.accountListLabel;
		}
		// Centres the title. For example, a 240-pixel screen and a 100-pixel title give x = 70.
		int titleOffset=(AppResources.screenWidth-AppResources.defaultFont.stringWidth(title))/2;
		MailUtils.drawOutlinedString(title, titleOffset, 5, g, 0, 16777215);
	}
	/**
	  * Opens the selected account after validating the account name and preparing cached state.
	  */
	private void openSelected() {
		int selectedIndex=getSelected();
		// With no accounts this only sends the user back to the previous screen, below.
		if (accounts!=null) selectedAccount=accounts[selectedIndex].getAccountName();
		if (accounts!=null) {
			if (selectedAccount.trim().equals("")) {
				dialog=new SelectionCanvas(AppResources.msgEmptyName, this, AppResources.backCommand, null, null, (byte) 0);
				MIDApp.instance.showScreen(dialog);
				return;
			}
			if (accounts!=null) {
                // All shared mailbox state is cleared and reloaded under one lock, so other users
                // of AppState.lock never see a mix of two accounts.
                synchronized (AppState.lock) {
                    MIDApp.clearItems();
                    MIDApp.clearGroups();
                    MIDApp.resetCounts();
                    MIDApp.currentAccount = null;
                    if (AppResources.selectedIds != null && AppResources.selectedIds.size() > 0) {
                        AppResources.selectedIds.removeAllElements();
                    }
                    String accountName = accounts[getSelected()].getAccountName();
                    MIDApp.currentAccount = null;
                    MIDApp.currentAccount = accounts[getSelected()];
                    DataTable table = new DataTable();
                    MIDApp.groups = table.getCustomFolders(accountName);
                    MIDApp.entries = table.getHeaders(accountName);
                    // maxPages is the header count, or 0 when there are no headers.
                    if (MIDApp.entries != null && MIDApp.entries.length > 0) {
                        MIDApp.currentAccount.setMaxPages(MIDApp.entries.length);
                    } else {
                        MIDApp.currentAccount.setMaxPages(0);
                    }
                    MIDApp.countItems();
                }
                // A send-enabled account opens its folder list at the top. Otherwise the account
                // form opens in mode 3 on that account.
                if (MIDApp.currentAccount.isSendEnabled()) {
                    AppResources.savedTopIndex = 0;
                    AppResources.savedFocusIndex = 0;
                    FolderListScreen listScreen = MIDApp.createHome();
                    MIDApp.instance.showScreen(listScreen);
                } else {
                    MIDApp.instance.setPendingScreen(this);
                    AccountForm editor = new AccountForm((byte) 3, MIDApp.currentAccount);
                    MIDApp.instance.showScreen(editor);
                }
                return;
            }
			return;
		}
		MIDApp.instance.setPendingScreen(this);
		MIDApp.instance.showScreen(previous);
	}
	/**
	  * Remembers the row pressed so a release on the same row can select it.
	  * @param x horizontal coordinate. 
	  * @param y vertical coordinate. 
	  */
	public final void pointerPressed(int x, int y) {
		// Recorded before the base class handles the press, so the release can be compared against
		// the row it started on.
		pressedIndex=this.getIndexAt(x, y);
		super.pointerPressed(x, y);
	}
	/**
	  * Selects the released row and opens the selected account when the release matches the press.
	  * @param x horizontal coordinate. 
	  * @param y vertical coordinate. 
	  */
	public final void pointerReleased(int x, int y) {
		selectedIndex=-1;
		int idx=this.getIndexAt(x, y);
		// The press is dropped if the release is on another row or outside the rows.
		if ((idx==-1)||(idx!=pressedIndex)) return;
		// Releases on the scroll bar column never open an account.
		if ((x>AppResources.screenWidth-scrollBarWidth)||(idx==-1)) return;
		// idx is counted from the first visible row, so topIndex is added to get the list index.
		setSelected(idx+topIndex);
		this.repaint();
		// Paints the new highlight before openSelected may switch screens.
		this.serviceRepaints();
		openSelected();
		saveScroll();
	}
	/**
	  * Loads account list rows and refreshes scroll state; in worker mode sends the
	  * client info and shows the resulting status instead.
	  */
	protected final void prepare() {
		if (workerMode) {
			byte res=MIDApp.instance.sendClientInfo();
			MIDApp.status=null;
			MailConstants.pushState=1;
			// STATE_ERROR: the settings push answered; STATE_LISTENING: the SMS could not be sent.
			if (res==SmsPushManager.STATE_ERROR) {
				titleText=AppResources.configSuccessText;
			} else if (res==SmsPushManager.STATE_LISTENING) {
				titleText=AppResources.configSendFailedText;
			} else if (res==SmsPushManager.STATE_SENT) {
				titleText=AppResources.receiveSettingsText;
			} else {
				titleText=AppResources.configUnknownErrorText;
			}
			// The dialog is rewritten only if it is still the syncing dialog, so a screen the user
			// has moved on to is left alone.
			if (MIDApp.instance.getCurrentScreen() instanceof SelectionCanvas&&((SelectionCanvas)MIDApp.instance.getCurrentScreen()).getContent()!=null&&((SelectionCanvas)MIDApp.instance.getCurrentScreen()).getContent().length()>0&&((SelectionCanvas)MIDApp.instance.getCurrentScreen()).getContent().equals(AppResources.syncingAccountText)) {
				((SelectionCanvas)MIDApp.instance.getCurrentScreen()).setContent(titleText);
			}
			MailUtils.sleepQuietly(50L);
			// Allows the logout command to start another background task.
			confirmPending=false;
			return;
		}
		if (accounts!=null) {
			itemCount=accounts.length;
		} else {
			// With no accounts the list still has one row, which paintRow fills with placeholder
			// text.
			itemCount=1;
		}
		if (accounts!=null&&accounts.length>0) {
			for (int i=0;i<accounts.length;i++) {
				String acct;
				// A row shows the account password field when it is non-blank, otherwise the
				// contact number.
				if ((accounts[i].getDisplayName()!=null)&&(!accounts[i].getDisplayName().trim().equals(""))) {
					acct=accounts[i].getDisplayName().trim();
				} else {
					acct=accounts[i].getEmailAddress().trim();
				}
				items.addElement(acct);
			}
		}
		// Clamps the restored indices to the last row, or to 0 when empty, and saves the clamped
		// value back.
		if (topIndex>this.getItemCount()-1) {
			topIndex=(this.getItemCount()==0)?0:(this.getItemCount()-1);
			AppResources.accountTopIndex=topIndex;
		}
		if (focusIndex>this.getItemCount()-1) {
			focusIndex=(this.getItemCount()==0)?0:(this.getItemCount()-1);
			AppResources.accountFocusIndex=focusIndex;
		}
		// The thumb sits at the middle visible row scaled to the track. For example, 20 items, 5
		// visible rows, topIndex 4, listTop 30 and listBottom 230 give (4+2)*200/20+30 = 90.
		if (this.getItemCount()>visibleRows) thumbY=(topIndex+visibleRows/2)*(listBottom-this.getListTop())/this.getItemCount()+this.getListTop();
		if (topIndex==0) thumbY=0;
		// On the last page the thumb is pinned half a bar width above the track bottom.
		if (topIndex==this.getItemCount()-visibleRows) thumbY=listBottom-scrollBarWidth/2;
		this.repaint();
		this.serviceRepaints();
	}
	/**
	  * Saves the current focus and scroll position for later screens.
	  */
	private void saveScroll() {
		AppResources.accountFocusIndex=focusIndex;
		AppResources.accountTopIndex=topIndex;
		// Unlike openSelected, this expects selectedIds to be non-null.
		AppResources.selectedIds.removeAllElements();
		AppResources.selectedIds.trimToSize();
	}
	/**
	  * Refreshes the visible account labels.
	  */
	public final void updateContent() {
		// Rebuilds the labels from scratch using the same rule as prepare.
		items.removeAllElements();
		if (accounts!=null&&accounts.length>0) {
			for (int i=0;i<accounts.length;i++) {
				if ((accounts[i].getDisplayName()!=null)&&(!accounts[i].getDisplayName().trim().equals(""))) {
					items.addElement(accounts[i].getDisplayName().trim());
				} else {
					items.addElement(accounts[i].getEmailAddress().trim());
				}
			}
		}
		this.repaint();
		this.serviceRepaints();
	}
	/**
	  * Routes screen commands for setup, navigation, return, about, logout, and selection.
	  * @param c command that was invoked. 
	  * @param s screen the command came from. 
	  */
	public final void commandAction(Command c, Displayable s) {
		// About, Open, Back and Select are handled before the select-mode check below, so they
		// work in both modes.
		if (c==AppResources.aboutCommand) {
			AboutCanvas about=new AboutCanvas(this);
			MIDApp.instance.showScreen(about);
			return;
		}
		if (c==openCommand) {
			int selectedIndex=getSelected();
			MIDApp.instance.setPendingScreen(this);
			MIDApp.instance.showScreen(new AccountForm((byte) 3, accounts[selectedIndex], AppResources.chooseAccountText));
			return;
		}
		if (c==AppResources.backCommand) {
			Displayable msgScreen=previous;
			// A previous folder list is replaced by a new FolderListScreen instead of being shown
			// again.
			if (previous instanceof FolderListScreen) msgScreen=new FolderListScreen();
			MIDApp.instance.showScreen(msgScreen);
			return;
		} else if (c==AppResources.selectCommand) {
			this.clearInput();
			this.openSelected();
			saveScroll();
			return;
		}
		// In select mode every remaining command is ignored.
		if (title.equals(AppResources.chooseAccountText)) return;
		if (c==AppResources.systemSettingsCommand) {
			MIDApp.instance.setPendingScreen(this);
			AppResources.detailFocusIndex=0;
			AppResources.detailTopIndex=0;
			DetailScreen details=new DetailScreen();
			MIDApp.instance.showScreen(details);
			return;
		}
		if (c==AppResources.cmdMenuForm) {
			// No return follows here, but none of the later branches match menuCommand.
			new MenuForm(this);
		} else if (c==editCommand) {
			MIDApp.instance.showScreen(new MailCheckMenu(this));
			return;
		}
		if (c==AppResources.getParameterCommand) {
			dialog=null;
			// Only one background task runs at a time. While one is pending, this just shows the
			// syncing message again.
			if (confirmPending) {
				dialog=new SelectionCanvas(AppResources.syncingAccountText, this, AppResources.backCommand, null, null, (byte) 0);
				MIDApp.instance.showScreen(dialog);
			} else {
				confirmPending=true;
				deleteAccount(AppResources.actionSync);
			}
		} else if (c==AppResources.exitCommand) {
			MIDApp.instance.setPendingScreen(this);
			Canvas help=new MessageScreen(AppResources.msgHelp, null, null);
			MIDApp.instance.showScreen(help);
			help.repaint();
		} else if (c==AppResources.deleteAccountCommand) {
			int selectedIndex=getSelected();
			selectedAccount=accounts[selectedIndex].getAccountName();
			if (selectedAccount.trim().equals("")) {
				dialog=new SelectionCanvas(AppResources.msgEmptyName, this, AppResources.backCommand, null, null, (byte) 0);
				MIDApp.instance.showScreen(dialog);
				return;
			} else {
				MIDApp.instance.setPendingScreen(this);
				if (!selectedAccount.trim().equals("")) {
					MessageScreen msgScreen=new MessageScreen(AppResources.deleteAccountConfirm, this, this, selectedAccount);
					MIDApp.instance.showScreen(msgScreen);
				}
				return;
			}
		}
	}
	public final void perform() {
	}
	public final void perform(String acct) { deleteAccount(acct); }

	/**
	  * Removes the named account record and its local storage; with no name or the
	  * sync action it starts the background task instead.
	  * @param acct account name to remove. 
	  */
	public final void deleteAccount(String acct) {
		// A null or empty name, or the sync action, starts the background send instead of deleting
		// anything.
		if (acct==null||acct.length()<=0||acct.equals(AppResources.actionSync)) {
			// Must be set before the thread starts so the worker takes the send branch in prepare.
			workerMode=true;
			Thread worker=new Thread(this);
			worker.start();
			String msg=AppResources.syncingAccountText;
			dialog=null;
			dialog=new SelectionCanvas(msg, this, AppResources.backCommand, null, null, (byte) 0);
			MIDApp.instance.showScreen(dialog);
			return;
		}
		SyncLock.stopAccount=acct;
		MailUtils.sleepQuietly(200L);
		String acc=MIDApp.settings.getAccountList();
		String[] values=MailUtils.split(MIDApp.settings.getAccountList(), " ");
		StringBuffer tokenBuffer=new StringBuffer();
		String token=null;
		// Rebuilds the space-separated name list without acct. Kept tokens keep their leading '*'.
		// For example, deleting b from "a *b c" leaves "a c".
		for (int z=0;z<values.length;z++) {
			// a leading '*' is not part of the account name
			if (values[z].startsWith("*")) {
				token=values[z].substring(1, values[z].length());
			} else {
				token=values[z];
			}
			if (!token.equals(acct)) {
				tokenBuffer.append(values[z]);
				tokenBuffer.append(" ");
			}
		}
		// Drops the trailing space, and leaves an empty list empty.
		if (tokenBuffer.length()>0) {
			tokenBuffer.deleteCharAt(tokenBuffer.length()-1);
		}
		String remaining=tokenBuffer.toString();
		MIDApp.settings.setAccountList(remaining);
		DataTable picker=new DataTable();
		int error=picker.updateRecord("sys", MIDApp.settings, 1);
		// If saving the settings fails, the old name list is restored and no account data is
		// deleted.
		if (error>0) {
			MIDApp.settings.setAccountList(acc);
			dialog=new SelectionCanvas(AppResources.deleteFailedText, this, AppResources.backCommand, null, null, (byte) 0);
			MIDApp.instance.showScreen(dialog);
		} else {
            int originalCount;
            synchronized (AppState.lock) {
                // The header record count is read before its table is dropped, so the global
                // header count can be reduced by it below.
                originalCount = picker.getRecordCount(new StringBuffer("header").append(acct).toString());
                DataTable.deleteTable(new StringBuffer("header").append(acct).toString());
            }
            DataTable.deleteTable(new StringBuffer("uidl").append(acct).toString());
            // The subdir table is dropped under fileLock, the header table under AppState.lock.
            synchronized (AppState.fileLock) {
                DataTable.deleteTable(new StringBuffer("subdir").append(acct).toString());
            }
            DataTable.deleteTable(new StringBuffer("acc").append(acct).toString());
            deleteAccountFiles(acct);
            MIDApp.settings.setTotalMailCount(MIDApp.settings.getTotalMailCount() - originalCount);
            // If the deleted account was open, the shared mailbox state is cleared so nothing
            // points at the removed data.
            if (MIDApp.currentAccount != null && MIDApp.currentAccount.getAccountName().equals(acct)) {
                MIDApp.clearItems();
                MIDApp.clearGroups();
                MIDApp.resetCounts();
                MIDApp.currentAccount = null;
            }
            FolderListScreen folderListScreen = new FolderListScreen();
            // A new account screen is built so the list is reloaded without the deleted account.
            MailAccountScreen accountListScreen = new MailAccountScreen(folderListScreen);
            MIDApp.instance.showScreen(accountListScreen);
        }
		// lastAction is reset only when neither a mail transfer nor a send is running.
		if (!MailProtocolClient.busy&&!MailSendCanvas.running) SyncLock.stopAccount="No";
	}
	/**
	  * Deletes local message folders and downloaded files for one account.
	  * @param acct account name whose folder is removed. 
	  */
	private static void deleteAccountFiles(String acct) {
		FileTool ff=new FileTool();
		Enumeration roots=FileSystemRegistry.listRoots();
		while (roots.hasMoreElements()) {
			String root=(String)roots.nextElement();
			// Each usable file root may hold a PushEmail/Acc<name>/ folder, and each one is
			// removed.
			if (!AppConfig.isUsableRoot(root)) continue;
			ff.deleteRecursive(AppConfig.buildRootPath(root)+"PushEmail/Acc"+acct+"/");
		}
	}
	/**
	  * Draws one account row with optional selection and status styling.
	  * @param i row index. 
	  * @param g graphics context. 
	  */
	public final void paintRow(int i, Graphics g) {

		// Rows past itemCount are not drawn.
		if (i>itemCount-1) return;

		// alternate row shading
		if (i%2!=0) {
			g.setColor(15790320);
		} else {
			g.setColor(16777215);
		}
		if (this.getItemCount()>0&&items!=null&&items.size()>0) {
			if (i==focusIndex) {
				// The focus highlight runs from x 38 to the scroll bar, leaving the icon column at
				// its left unhighlighted.
				ScrollableList.fillGradient(g, 38, getListTop()+((i-topIndex)*this.getRowHeight())+1, scrollBarX, this.getRowHeight()-2, 1);
			}
		}

		// The icon is drawn at x 8, starting 12 pixels above the row's vertical middle.
		if (items!=null&&items.size()>0&&iconFor(i)!=null) g.drawImage(iconFor(i), 8, getListTop()+((i-topIndex)*this.getRowHeight())+this.getRowHeight()/2-12, 20);
		if (items!=null&&items.size()>i&&items.elementAt(i)!=null) {
			g.setColor(0);
			g.setFont(AppResources.defaultFont);
			int width;
			// Labels wider than the space right of x 42 are cut to fit with an ellipsis.
			if ((width=g.getFont().stringWidth((String)items.elementAt(i)))>AppResources.screenWidth-42) {
				int maxWidth=AppResources.screenWidth-42;
				g.drawString(MailUtils.truncateWithEllipsis((String)items.elementAt(i), maxWidth, g.getFont()), 42, getListTop()+((i-topIndex)*this.getRowHeight())+3, 20);
			} else {
				g.drawString((String)items.elementAt(i), 42, getListTop()+((i-topIndex)*this.getRowHeight())+3, 20);
			}
		} else if (accounts==null) {
			// With no accounts a placeholder is added, drawn and then removed again, so items
			// stays empty. A row whose label is not added yet is left blank.
			items.addElement(AppResources.placeholderText);
			if (this.getItemCount()>0) ScrollableList.fillGradient(g, 0, getListTop()+((i-topIndex)*this.getRowHeight()), AppResources.screenWidth, this.getRowHeight(), 1);
			if (items.elementAt(i)!=null) {
				g.setColor(0);
				g.setFont(AppResources.defaultFont);
				g.drawString((String)items.elementAt(i), 8, getListTop()+((i-topIndex)*this.getRowHeight())+3, 20);
				g.drawRect(0, getListTop()+((i-topIndex)*this.getRowHeight()), AppResources.screenWidth, this.getRowHeight());
			}
			items.removeAllElements();
		}
	}
	/**
	  * Selects the account icon based on send and receive capabilities.
	  * @param index row index. 
	  */
	private Image iconFor(int index) {
		// Send plus receive, then send only. Receive-only and neither both fall back to the idle
		// icon.
		if (accounts[index].isSendEnabled()&&accounts[index].isReceiveEnabled()) {
			return AppResources.iconSendReceive; //send and receive
		} else if (accounts[index].isSendEnabled()&&!accounts[index].isReceiveEnabled()) {
			return AppResources.iconSendOnly; //send only
		}
		return AppResources.iconIdle;
	}
	/**
	  * Handles account list key input and unlock code entry.
	  * @param keyCode key code to handle. 
	  */
	protected final void keyPressed(int keyCode) {
		pressTime=System.currentTimeMillis();
		// Code entry is abandoned when more than 9 seconds pass between a key release and the next
		// press, once two or more digits are in.
		if (pressTime-releaseTime>9000L&&input.length()>1) clearInput();
		// Key presses during a paint are ignored, but their press time is still recorded.
		if (painting) {
			return;
		}
		if (keyCode==AppResources.keyUp) {
			// Up starts a new sequence when none is active or the input is exactly "00". After
			// "00", a third Up restarts from "0".
			if (!multiTap||(multiTap&&input.trim().equals("00"))) {
				clearInput();
				multiTap=true;
			}
			input+="0";
			this.scrollBy(-1);
			this.moveSelection(-1);
			saveScroll();
		} else if (keyCode==AppResources.keyDown) {
			// Down adds a "1" only within a sequence started by Up. Any other key clears it.
			if (multiTap) {
				input+="1";
			}
			this.scrollBy(1);
			this.moveSelection(1);
			saveScroll();
		} else if (keyCode==-6||keyCode==AppResources.keyFire) {
			clearInput();
			openSelected();
			saveScroll();
		} else if (keyCode==-7) {
			clearInput();
			MIDApp.instance.exit();
		} else if (keyCode==AppResources.keyLeft||keyCode==AppResources.keyRight) {
			clearInput();
		} else {
			clearInput();
		}
		if (input!=null&&!input.trim().equals("")&&input.trim().equals(AppResources.unlockCode)) {
			// A correct code opens a new account form only while fewer than 5 accounts exist.
			if (MIDApp.settings.getAccountCount()<AppResources.maxAccounts) {
				AccountForm form=new AccountForm(previous);
				MIDApp.instance.showScreen(form);
			} else {
				dialog=new SelectionCanvas(AppResources.accountLimitReachedText, this, AppResources.backCommand, null, null, (byte) 0);
				MIDApp.instance.showScreen(dialog);
			}
			clearInput();
		} else if (input!=null&&input.trim().length()==AppResources.unlockCode.length()) {
			clearInput();
		}
		this.repaint();
	}
	/**
	  * Records key-release timing for keypad code entry.
	  * @param keyCode key code to handle. 
	  */
	protected final void keyReleased(int keyCode) {
		releaseTime=System.currentTimeMillis();
	}
	/**
	  * Applies repeated key movement for up and down navigation in the list.
	  * @param keyCode key code to handle. 
	  */
	protected final void keyRepeated(int keyCode) {
		long t=System.currentTimeMillis();
		if (keyCode==AppResources.keyUp) {
			// Held keys move one row at most every 300 ms and never add to the code input.
			if (t-pressTime>=300L) {
				pressTime=t;
				this.scrollBy(-1);
				this.moveSelection(-1);
				saveScroll();
				this.repaint();
			}
		} else if (keyCode==AppResources.keyDown) {
			t=System.currentTimeMillis();
			if (t-pressTime>=300L) {
				pressTime=t;
				this.scrollBy(1);
				this.moveSelection(1);
				saveScroll();
				this.repaint();
			}
		}
	}
	/**
	  * Clears the number-pad sequence used to unlock extra accounts.
	  */
	private void clearInput() {
		multiTap=false;
		input="";
	}
	/**
	  * Returns the screen shown before this one.
	  */
	public final Displayable updateThumb() {
		return previous;
	}
}
