/*
 * Shows the entries of a mail's attachment list as an implicit LCDUI List. The entries come either
 * from the account (top level) or from the children of a nested entry, and each row is numbered
 * and marked by its mode and size. Commands lead to save-as (a FileBrowser fills pathInput, then
 * perform() writes the cached bytes), a confirm step through MailAction, re-download, or opening
 * the entry. Opening either starts an AttachmentLoader, descends into a nested list read from a
 * cached .bdy file, or shows a cached file in an image or text canvas. AppResources.selectionStack
 * holds row indexes as strings: they are pushed when going deeper and popped by buildList, so the
 * row is selected again on return.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * 邮件附件(条目）列表
 */
public final class AttachmentList extends List implements FormCallback, CommandListener {
	/** 邮件条目列表 */
	private MailAccount[] entries = null;
	/**
	 * Supplies the protocol type, message type and send state tested by the commands, and the
	 * account and mail indexes that go into every cache path.
	 */
	private Account account = null;

	/**
	 * Null for the top-level list; otherwise the nested entry whose children are shown. Back uses
	 * it to choose the screen to return to, and it is passed to MailAction and set as the parent
	 * of each entry opened here.
	 */
	private MailAccount parentEntry = null;

	/**
	 * Copy made by setItems; it and position are only handed on to the next screens so they can
	 * return to the same mail page.
	 */
	private MailItem[] selection = null;
	private int position = -1;

	/**
	 * buildList restores the saved row only while this is -1; buildList runs from the
	 * constructors, where it still is.
	 */
	private int state = -1;
	/**
	 * Passed to MailPageCanvas when back leaves a top-level list.
	 */
	private boolean flagged = false;

	/**
	 * The entry the last command worked on. buildList leaves it at the last row; each command sets
	 * it to the selected entry before perform(), openEntry, convertEncoding or showText read it.
	 */
	public MailAccount current = new MailAccount();
	/**
	 * Row index of current; it is pushed onto selectionStack and given to loaders and canvases as
	 * the entry index.
	 */
	public int selected = -1;

	/**
	 * Labelled as reload; it drives the re-download path in commandAction.
	 */
	private Command openCommand = new Command(AppResources.reloadLabel, Command.SCREEN, 3);
	/**
	 * Save-as: opens a FileBrowser whose chosen folder comes back through pathInput.
	 */
	private Command actionCommand = new Command(AppResources.saveAsLabel, Command.SCREEN,
			1);

	/**
	 * Shared with the FileBrowser, which puts the chosen folder at element 0; perform() reads it
	 * and then empties the vector.
	 */
	private Vector pathInput = new Vector(1);

	/**
	 * 顶级附件列表
	 */
	public AttachmentList(Account accountInfo) {
		// In an IMPLICIT list, selecting a row sends the list's select command. It matches none of
		// the named commands, so the final branch of commandAction opens the row.
		super(AppResources.attachmentListLabel, List.IMPLICIT);
		this.account = accountInfo;
		// May be null or empty; buildList then adds only the back command.
		entries = accountInfo.getAttachments();
		buildList();
	}

	/**
	 * 多级附件列表
	 */
	public AttachmentList(Account accountInfo, MailAccount parentMail) {
		super(AppResources.attachmentListLabel, List.IMPLICIT);
		this.account = accountInfo;
		this.entries = parentMail.getChildren();
		this.parentEntry = parentMail;
		buildList();
	}

	/**
	 * 构建列表
	 */
	private void buildList() {
		// Counts entries whose mode is not 0; the save and action commands are shown only when at
		// least one exists.
		int selectable = 0;

		if ((entries != null) && (entries.length > 0)) {
			for (int i = 0; i < entries.length; i++) {
				current = entries[i];
				String listText = "";
				// Falls back to the unknown-name text when the name is empty.
				String attachmentName = current.getUser();
				if (!attachmentName.equals("")) {
					listText += attachmentName;
				} else {
					listText += AppResources.unknownFileNameText;
				}
				// getPort is used as the size here; zero or less prints a single space instead of
				// a size.
				listText += (current.getPort() > 0) ? MailUtils
						.formatSizeWithUnit((long) current.getPort()) : " ";
				// Mode 2 gets the unloaded mark, except on protocol types 2, 4 and 6. Modes 4 and
				// 6 get the unavailable mark. For example, mode 2 on protocol 1 at index 0 gives
				// "1.<name><size><unloaded mark>".
				if ((current.getMode() == 2)
						&& (account.getProtocolType() != 2)
						&& (account.getProtocolType() != 4)
						&& (account.getProtocolType() != 6)) {
					listText += AppResources.unloadedEntryMark;
				} else if ((current.getMode() == 4)
						|| (current.getMode() == 6)) {
					listText += AppResources.unavailableEntryMark;
				}
				// Rows are numbered from 1, so entries[i] is shown as i+1 while getSelectedIndex
				// still returns i.
				append(new StringBuffer(String.valueOf(i + 1)).append(".")
						.append(listText).toString(), null);
				if (current.getMode() != 0) {
					selectable++;
				}
			}

			// Message type 3 gets only save-as. The other types also get reload and the shared
			// action command. With no selectable entry all three are removed.
			if (selectable > 0) {
				addCommand(actionCommand);
				if (account.getMessageType() != 3) {
					addCommand(openCommand);
					addCommand(AppResources.actionCommand);
				}
			} else {
				removeCommand(actionCommand);
				if (account.getMessageType() != 3) {
					removeCommand(openCommand);
					removeCommand(AppResources.actionCommand);
				}
			}

			// 恢复上一次的选中位置
			int parentState = AppResources.selectionStack.size();
			if ((state == -1) && (parentState != 0) && (!AppResources.selectionPushed)) {
				int lastSelected = Integer.parseInt((String) AppResources.selectionStack
						.elementAt(parentState - 1));
				AppResources.selectionStack.removeElementAt(parentState - 1);

				if (lastSelected > (entries.length - 1)) {
					lastSelected = entries.length - 1;
				}
				setSelectedIndex(lastSelected, true);
			}
		}
		// Back is added even when there are no entries, so the user can always leave.
		addCommand(AppResources.backCommand);
		setCommandListener(this);
	}

	/**
	 * 记录邮件条目
	 */
	public final void setItems(MailItem[] incomingSelection, int incomingPosition) {
		// Copies the array so later changes to the caller's array do not reach this list; a null
		// argument throws.
		selection = new MailItem[incomingSelection.length];
		System.arraycopy(incomingSelection, 0, selection, 0,
				incomingSelection.length);
		position = incomingPosition;
	}

	/**
	 * 记录条目信息
	 */
	public final void setItemsWithFlag(MailItem[] incomingSelection,
			int incomingPosition, int unused, boolean isFlagged) {
		setItems(incomingSelection, incomingPosition);
		// Setting state to 0 turns off the selection restore for any later buildList on this
		// instance.
		this.state = 0;
		this.flagged = isFlagged;
	}

	/**
	 * 处理命令动作
	 */
	public final void commandAction(Command cmd, Displayable screen) {
		// Cleared on every command, so a list built afterwards pops the selection stack unless
		// openEntry sets the flag again before building a nested list.
		AppResources.selectionPushed = false;
		if (cmd == AppResources.backCommand) {
			// Rows are cleared before leaving. A nested list returns by building a new list,
			// either the top level or the children of the grandparent, and that list's buildList
			// pops the saved row.
			deleteAll();
			if (parentEntry == null) {
				// The page canvas is only constructed here, not passed to showScreen.
				new MailPageCanvas(selection, position, flagged);
			} else {
				if (parentEntry.getParent() == null) {
					AttachmentList parentList = new AttachmentList(account);
					parentList.setItems(selection, position);
					MIDApp.instance.showScreen(parentList);
				} else {
					AttachmentList childList = new AttachmentList(account,
							parentEntry.getParent());
					childList.setItems(selection, position);
					MIDApp.instance.showScreen(childList);
				}
			}
		} else if (cmd == actionCommand) {
			// Save-as. On protocol types 2, 4 and 6, an entry in mode 0 or 2 is refused first; the
			// same guard opens each command branch.
			selected = getSelectedIndex();
			if (selected >= 0) {
				current = entries[selected];
				if (current != null) {
					if (((account.getProtocolType() == 2) || (account.getProtocolType() == 4) || (account
							.getProtocolType() == 6))
							&& ((current.getMode() == 2) || (current.getMode() == 0))) {
						SelectionCanvas errorCanvas = new SelectionCanvas(
								AppResources.entryUnavailableMessage, this, AppResources.backCommand, null,
								null, (byte) 0);
						MIDApp.instance.showScreen(errorCanvas);
						return;
					}
					// Modes 4 and 2 can be saved unless isEnabled, which openEntry treats as a
					// nested mail. Mode 6 and every other mode get their own message.
					if ((current.getMode() == 4) || (current.getMode() == 2)) {
						if (current.isEnabled()) {
							SelectionCanvas errorCanvas = new SelectionCanvas(
									AppResources.expandedAttachmentText, this, AppResources.backCommand,
									null, null, (byte) 0);
							MIDApp.instance.showScreen(errorCanvas);
							return;
						}
						// This list is passed as the FileBrowser's callback, so the save is done
						// later in perform() with the folder left in pathInput.
						FileBrowser fileBrowser = new FileBrowser(
								FileBrowser.MODE_SELECT_FILE, pathInput, this,
								this, 3, new StringBuffer(
										String.valueOf(AppResources.saveAsLabel))
										.append("...").toString(), "");
						MIDApp.instance.showScreen(fileBrowser);
						return;
					}
					if (current.getMode() == 6) {
						SelectionCanvas errorCanvas = new SelectionCanvas(
								AppResources.serverAttachmentSaveText, this, AppResources.backCommand, null,
								null, (byte) 0);
						MIDApp.instance.showScreen(errorCanvas);
						return;
					}
					SelectionCanvas errorCanvas = new SelectionCanvas(
							AppResources.attachmentNotFoundText, this, AppResources.backCommand, null, null,
							(byte) 0);
					MIDApp.instance.showScreen(errorCanvas);
				}
			}
		} else if (cmd == AppResources.actionCommand) {
			// Shared action command: after the protocol guard it refuses while the account's send
			// state is 3.
			selected = getSelectedIndex();
			if (selected >= 0) {
				current = entries[selected];
				if (current != null) {
					if (((account.getProtocolType() == 2) || (account.getProtocolType() == 4) || (account
							.getProtocolType() == 6))
							&& ((current.getMode() == 2) || (current.getMode() == 0))) {
						SelectionCanvas errorCanvas = new SelectionCanvas(
								AppResources.entryUnavailableMessage, this, AppResources.backCommand, null,
								null, (byte) 0);
						MIDApp.instance.showScreen(errorCanvas);
						return;
					}
					if (account.getSendState() == 3) {
						SelectionCanvas errorCanvas = new SelectionCanvas(
								AppResources.accountBusyMessage, this, AppResources.backCommand, null,
								null, (byte) 0);
						MIDApp.instance.showScreen(errorCanvas);
						return;
					}
					// For message type 2, any queued send whose parent equals this account's uid
					// blocks the action until sending ends.
					if ((account.getMessageType() == 2) && (MailSendTask.accountList != null)
							&& (MailSendTask.accountList.length > 0)) {
						for (int i = 0; i < MailSendTask.accountList.length; i++) {
							if (MailSendTask.accountList[i].getParent().equals(
									account.getUid())) {
								SelectionCanvas errorCanvas = new SelectionCanvas(
										AppResources.sendingWaitText, this, AppResources.backCommand,
										null, null, (byte) 0);
								MIDApp.instance.showScreen(errorCanvas);
								return;
							}
						}
					}
					// Modes 4 and 2 get a confirm screen. The chosen action is carried by a
					// MailAction in MODE_DEFAULT, which holds the row index and page position, and
					// this list is recorded as the pending screen.
					if ((current.getMode() == 4) || (current.getMode() == 2)) {
						MIDApp.instance.setPendingScreen(this);
						Canvas msgScreen = null;
						MailAction mailAction;
						if (parentEntry == null) {
							mailAction = new MailAction(account);
						} else {
							mailAction = new MailAction(parentEntry, account);
						}
						mailAction.setIndex(selected);
						mailAction.setMode(MailAction.MODE_DEFAULT);
						mailAction.setItems(selection, position);
						msgScreen = new MessageScreen(AppResources.confirmDeleteAttachmentText,
								mailAction, this);
						MIDApp.instance.showScreen(msgScreen);
						msgScreen.repaint();
						return;
					}
					if (current.getMode() == 6) {
						SelectionCanvas errorCanvas = new SelectionCanvas(
								AppResources.forwardAttachmentText, this, AppResources.backCommand, null,
								null, (byte) 0);
						MIDApp.instance.showScreen(errorCanvas);
						return;
					}
					SelectionCanvas errorCanvas = new SelectionCanvas(
							AppResources.forwardNotDownloadedMessage, this, AppResources.backCommand, null, null,
							(byte) 0);
					MIDApp.instance.showScreen(errorCanvas);
				}
			}
		} else if (cmd == openCommand) {
			// Free space is checked before anything else, even before the entries are known to
			// exist.
			if (!FileTool.hasFreeSpace()) {
				SelectionCanvas errorCanvas = new SelectionCanvas(
						AppResources.noFreeSpaceMessage, this, AppResources.backCommand, null, null,
						(byte) 0);
				MIDApp.instance.showScreen(errorCanvas);
				return;
			}
			if (entries == null)
				return;
			FileTypeRegistry fileTypeRegistry = null;
			selected = getSelectedIndex();
			if (selected >= 0) {
				current = entries[selected];
				fileTypeRegistry = new FileTypeRegistry();
				if (((account.getProtocolType() == 2) || (account.getProtocolType() == 4) || (account
						.getProtocolType() == 6))
						&& ((current.getMode() == 2) || (current.getMode() == 0))) {
					SelectionCanvas errorCanvas = new SelectionCanvas(
							AppResources.entryUnavailableMessage, this, AppResources.backCommand, null, null,
							(byte) 0);
					MIDApp.instance.showScreen(errorCanvas);
					return;
				}
				// Modes 4 and 6 cannot be reloaded. Of the rest, only mode 2 reaches the confirm
				// step; mode 0 and the other modes get the not-allowed message.
				if ((current.getMode() == 4) || (current.getMode() == 6)) {
					SelectionCanvas errorCanvas = new SelectionCanvas(
							AppResources.openUnavailableMessage, this, AppResources.backCommand, null, null,
							(byte) 0);
					MIDApp.instance.showScreen(errorCanvas);
					return;
				}
				// Links the entry to the nested mail it belongs to before it is handed to
				// MailAction or opened.
				if (parentEntry != null) {
					current.setParent(parentEntry);
				}
				if (current.getMode() == 2) {
					MIDApp.instance.setPendingScreen(this);
					Canvas msgScreen = null;
					MailAction mailAction;
					if (parentEntry == null) {
						mailAction = new MailAction(account);
					} else {
						mailAction = new MailAction(parentEntry, account);
					}
					mailAction.setIndex(selected);
					// MODE_LIST with the entry as header, unlike the MODE_DEFAULT used by the
					// action command.
					mailAction.setMode(MailAction.MODE_LIST);
					mailAction.setHeader(current);
					mailAction.setItems(selection, position);
					msgScreen = new MessageScreen(AppResources.redownloadConfirm,
							mailAction, this);
					MIDApp.instance.showScreen(msgScreen);
					msgScreen.repaint();
				} else {
					SelectionCanvas errorCanvas = new SelectionCanvas(
							AppResources.redownloadNotAllowed, this, AppResources.backCommand, null, null,
							(byte) 0);
					MIDApp.instance.showScreen(errorCanvas);
				}
			}
		} else if (entries != null) {
			// Row selection. On protocol types 2, 4 and 6, modes 2 and 0 return without any
			// message.
			selected = getSelectedIndex();
			if (selected >= 0) {
				current = entries[selected];
				FileTypeRegistry fileTypeRegistry = new FileTypeRegistry();
				if (((account.getProtocolType() == 2) || (account.getProtocolType() == 4) || (account
						.getProtocolType() == 6))
						&& ((current.getMode() == 2) || (current.getMode() == 0))) {
					return;
				}
				if (current.getMode() == 6) {
					SelectionCanvas errorCanvas = new SelectionCanvas(
							AppResources.viewSkippedEntryMessage, this, AppResources.backCommand, null, null,
							(byte) 0);
					MIDApp.instance.showScreen(errorCanvas);
					return;
				}
				if (parentEntry != null) {
					current.setParent(parentEntry);
				}
				// Modes 4 and 2 open straight away, with no free-space, size or type checks.
				if ((current.getMode() == 4) || (current.getMode() == 2)) {
					openEntry();
					return;
				}
				if (!FileTool.hasFreeSpace()) {
					SelectionCanvas errorCanvas = new SelectionCanvas(
							AppResources.noFreeSpaceMessage, this, AppResources.backCommand, null, null,
							(byte) 0);
					MIDApp.instance.showScreen(errorCanvas);
					return;
				}
				String alertMsg;
				// Over maxViewSize the type is classified first, unless the backoff mode is 16 or
				// the type is "notice". A confirm screen then calls perform("noShow") on
				// acceptance.
				if (current.getPort() > AppResources.maxViewSize) {
					alertMsg = AppResources.attachmentLargeConfirm;
					if ((MIDApp.currentAccount.getBackoffMode() != 16)
							&& (!current.getPassword().trim().equals("notice"))) {
						convertEncoding(fileTypeRegistry);
					}
					Canvas msgScreen = new MessageScreen(alertMsg, this,
							this, "noShow");
					MIDApp.instance.showScreen(msgScreen);
					msgScreen.repaint();
					return;
				}
				// In backoff mode 16 this shows a FileTypeForm instead of setting the type, and
				// nothing below opens the entry.
				convertEncoding(fileTypeRegistry);
				// Backoff mode 8, or 24 without "notice", checks the classified type. "notconvert"
				// and "unsurport" are unrecognized. "original" passes only for txt, jpg or png,
				// and txt first shows a warning. For example, "original" with address "doc" stops
				// here.
				if ((MIDApp.currentAccount.getBackoffMode() == 8)
						|| ((MIDApp.currentAccount.getBackoffMode() == 24) && (!current
								.getPassword().trim().equals("notice")))) {
					if ((current.getPassword().equals("notconvert"))
							|| (current.getPassword().equals("unsurport"))) {
						alertMsg = AppResources.attachmentUnrecognized;
						Canvas msgScreen = new MessageScreen(alertMsg,
								this, this, "noShow");
						MIDApp.instance.showScreen(msgScreen);
						msgScreen.repaint();
						return;
					}
					if (current.getPassword().equals("original")) {
						if ((!current.getAddress().equals("txt"))
								&& (!current.getAddress().equals("jpg"))
								&& (!current.getAddress().equals("png"))) {
							alertMsg = AppResources.attachmentUnrecognized;
							Canvas msgScreen = new MessageScreen(
									alertMsg, this, this, "noShow");
							MIDApp.instance.showScreen(msgScreen);
							msgScreen.repaint();
							return;
						}
						if (current.getAddress().equals("txt")) {
							alertMsg = AppResources.txtWarningText;
							Canvas msgScreen = new MessageScreen(
									alertMsg, this, this, "noShow");
							MIDApp.instance.showScreen(msgScreen);
							msgScreen.repaint();
							return;
						}
					}
					if (((current.getPassword().equals("txt"))
							&& ((current.getAddress().equals("txt")) || (current
									.getAddress().equals("xls"))))
							|| (current.getPassword().equals("png"))
							|| (current.getPassword().equals("jpg"))) {
						if (current.getPort() > AppResources.maxViewSize) {
							alertMsg = AppResources.attachmentLargeConfirm;
							Canvas msgScreen = new MessageScreen(
									alertMsg, this, this, "noShow");
							MIDApp.instance.showScreen(msgScreen);
							msgScreen.repaint();
							return;
						}
					}
				}
				// The entry opens unless the backoff mode is 16 or the type is "notice". "notice"
				// shows the type form text instead; mode 16 without "notice" leaves the form from
				// convertEncoding on screen.
				if ((MIDApp.currentAccount.getBackoffMode() != 16)
						&& (!current.getPassword().trim().equals("notice"))) {
					openEntry();
				} else if (current.getPassword().trim().equals("notice")) {
					showText();
				}
			}
		}
	}

	/**
	 * 显示错误提示
	 */
	private void showAlert(String alertMsg, int alertType) {
		Command command = alertType == 0 ? AppResources.backCommand
				: AppResources.backCommand;
		// Back on the message screen returns to this list.
		SelectionCanvas errorCanvas = new SelectionCanvas(alertMsg, this,
				command, null, null, (byte) 0);
		MIDApp.instance.showScreen(errorCanvas);
	}

	/**
	 * 保存附件
	 */
	public final void perform() {
		// Does nothing unless the FileBrowser left a folder. A leading "/" is added, so
		// "root/dir/" becomes "/root/dir/".
		if (pathInput.size() > 0) {
			String folderPath = (String) pathInput.elementAt(0);
			if (!folderPath.startsWith("/")) {
				folderPath = new StringBuffer("/").append(folderPath)
						.toString();
			}
			// Emptied at once, so a repeat call without a new choice saves nothing.
			pathInput.removeAllElements();

			if ((folderPath != null) && (!folderPath.equals(""))) {
				FileTool fileTool;
				boolean opened;
				// Only the last path part of the name is kept, so separators in the attachment
				// name add no folders to the target path.
				String attachmentName = fileNameOnly(current.getUser());
				// Splits at the last dot; with no dot the extension is empty. "report.final.pdf"
				// gives "report.final" and ".pdf".
				int dotIdx = attachmentName.lastIndexOf('.');
				if (dotIdx < 0) {
					dotIdx = attachmentName.length();
				}
				String namePart = attachmentName.substring(0, dotIdx);
				String extensionPart = attachmentName.substring(dotIdx,
						attachmentName.length());
				String filePath = null;
				boolean truncated = false;

				// Names at or over the limit keep their first maxFileNameLength-1 characters plus
				// the extension. With a limit of 32, a 40-character name keeps 31, and the success
				// message adds the name-too-long text.
				if (namePart.length() >= AppResources.maxFileNameLength) {
					truncated = true;
					filePath = new StringBuffer(String.valueOf(folderPath))
							.append(
									namePart.substring(0,
											AppResources.maxFileNameLength - 1)).append(
									extensionPart).toString();
				} else {
					filePath = new StringBuffer(String.valueOf(folderPath))
							.append(namePart).append(extensionPart).toString();
				}
				// A converted type is appended as a further extension with any leading "-"
				// dropped, so "a.doc" with type "-txt" is saved as "a.doc.txt". "original",
				// "notconvert" and "unsurport" add nothing.
				if (((current.getPassword() != null) && (!current.getPassword()
						.equals("")))) {
					if (((current.getPassword().equals("original")))
							|| (current.getPassword().equals("notconvert"))
							|| (current.getPassword().equals("unsurport"))) {
					} else {
						filePath = new StringBuffer(String.valueOf(filePath))
								.append(".").append(
										current.getPassword().startsWith("-") ? current
												.getPassword()
												.substring(
														1,
														current.getPassword()
																.length())
												: current.getPassword())
								.toString();
					}
				}
				fileTool = new FileTool();
				// The target is opened in mode 3, while cache files are read in mode 1.
				if (opened = fileTool.open(filePath, 3)) {
					// An open state of 0 means the file was already there, and the save stops
					// before any data is read.
					if (fileTool.getOpenState() == 0) {
						fileTool.close();
						SelectionCanvas errorCanvas = new SelectionCanvas(
								AppResources.saveTargetErrorMessage, this, AppResources.backCommand, null,
								null, (byte) 0);
						MIDApp.instance.showScreen(errorCanvas);
						return;
					}
					MailAccount entry = current;
					AttachmentList list = this;
					byte[] data = null;

					// 从缓存文件读取附件内容
					if (((entry != null) && (!entry.isEnabled()))) {
						FileTool readTool = new FileTool();
						String cacheFilePath = new StringBuffer(
								String.valueOf(entry.getBasePath())).append(
								"Acc").append(list.account.getAccountIndex()).append("/")
								.append("Mail").append(list.account.getMailIndex())
								.append("/").append(entry.getHost()).append(".")
								.append(entry.getAddress()).toString();
						if ((entry.getPassword() != null)
								&& (!entry.getPassword().equals(""))
								&& ((!entry.getPassword().equals("original")) && (!entry
										.getPassword()
										.equals("notconvert"))
										&& (!entry.getPassword().equals(
												"unsurport")))) {
							cacheFilePath = new StringBuffer(
									String.valueOf(cacheFilePath)).append(".")
									.append(
											entry.getPassword().startsWith("-") ? entry
													.getPassword()
													.substring(
															1,
															entry.getPassword()
																	.length())
													: entry.getPassword())
									.toString();
						}
						// readTool is closed whether or not the open succeeded.
						if (opened = readTool.open(cacheFilePath, 1)) {
							data = readTool.readAll();
						}
						readTool.close();
					} else {
						data = null;
					}

					// A missing or zero-length cache file is treated as not cached. The target
					// file is then closed and deleted, so a later save to that folder is not
					// refused as already there.
					if ((data != null) && (data.length > 0)) {
						// The target is closed before the result is reported, on success and on
						// failure.
						boolean writeResult = fileTool.write(data);
						fileTool.close();
						if (writeResult) {
							String messageText = null;
							if (truncated) {
								messageText = new StringBuffer(
										String.valueOf(AppResources.saveSuccessMessage))
										.append(AppResources.nameTooLongText).toString();
							} else {
								messageText = AppResources.saveSuccessMessage;
							}
							SelectionCanvas messageCanvas = new SelectionCanvas(messageText,
									this, AppResources.backCommand, null, null, (byte) 0);
							MIDApp.instance.showScreen(messageCanvas);
						} else {
							SelectionCanvas messageCanvas = new SelectionCanvas(
									AppResources.saveFailedMessage, this, AppResources.backCommand, null, null,
									(byte) 0);
							MIDApp.instance.showScreen(messageCanvas);
						}
					} else {
						fileTool.close();
						FileTool.deleteFile(filePath);
						SelectionCanvas messageCanvas = new SelectionCanvas(
								AppResources.attachmentNotCachedMessage, this, AppResources.backCommand, null, null,
								(byte) 0);
						MIDApp.instance.showScreen(messageCanvas);
					}
				} else {
					// The open failed, so nothing was written.
					fileTool.close();
					SelectionCanvas messageCanvas = new SelectionCanvas(
							AppResources.createFileFailedMessage, this, AppResources.backCommand, null, null,
							(byte) 0);
					MIDApp.instance.showScreen(messageCanvas);
				}
			}
		}
	}

	/**
	 * 取附件名中的文件名部分（去掉目录部分）
	 */
	private static String fileNameOnly(String name) {
		// Takes the later of the last '/' and the last '\'; -1 when neither exists, so the whole
		// name is kept. "dir\\sub/x.txt" gives "x.txt", and a bare "." or ".." gives "".
		int sepIdx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(sepIdx + 1);
		if (base.equals(".") || base.equals("..")) {
			return "";
		}
		return base;
	}

	/**
	 * 打开条目
	 */
	private void openEntry() {
		// Mode 0 entries are fetched by an AttachmentLoader. A type starting with "+" is refused
		// while downloads are disabled; otherwise its row index is pushed so the return can
		// restore it.
		if (current.getMode() == 0) {
			String subject = current.getPassword();
			if (!AppResources.downloadEnabled && subject.trim().startsWith("+")) {
				showAlert(AppResources.getErrorMessage(-28), 0);
				return;
			}
			if (subject.trim().startsWith("+")) {
				AppResources.selectionPushed = true;
				AppResources.selectionStack
						.addElement(String.valueOf(selected));
			}
			MIDApp.instance.setPendingScreen(this);
			AttachmentLoader loader = new AttachmentLoader(account,
					current);
			loader.setIndex(selected);
			loader.setSelection(selection, position);
			loader.load();
		} else {
			byte[] cachedData;
			boolean fileExists;
			FileTool fileTool;
			
			// Other modes are shown from cached files, with this list recorded as the screen to
			// return to.
			MIDApp.instance.setPendingScreen(this);

			// 嵌套邮件：读取其附件列表
			if (current.isEnabled()) {
				String filePath = new StringBuffer(
						String.valueOf(current.getBasePath())).append(
						"Acc").append(account.getAccountIndex()).append("/")
						.append("Mail").append(account.getMailIndex()).append("/E")
						.append(current.getHost()).append(".bdy")
						.toString();
				fileTool = new FileTool();
				if (fileExists = fileTool.open(filePath, 1)) {
					cachedData = fileTool.readAll();
					fileTool.close();
					current
							.setChildren(MailCodec.readDirectoryItems(
									cachedData));
				} else {
					// Without the body file the children become null, and the entry falls through
					// to the file handling below.
					fileTool.close();
					current.setChildren(null);
				}
				if (current.getChildren() != null) {
					AppResources.selectionPushed = true;
					AttachmentList attachmentList = new AttachmentList(account,
							current);
					attachmentList.setItems(selection, position);
					MIDApp.instance.showScreen(attachmentList);
					AppResources.selectionStack
							.addElement(String.valueOf(selected));
					return;
				}
			}

			// A missing address makes both address and type "original".
			if (current.getAddress() == null) {
				current.setAddress("original");
				current.setPassword("original");
			}

			String alertMsg;
			// An original txt, png or jpg at or over maxViewSize is refused outright and not
			// opened.
			if ((((current.getPassword().equals("original")))
					&& ((current.getAddress().equals("txt")) || (current.getAddress().equals("png")) || (current.getAddress().equals("jpg")) || (current
							.getAddress().equals("-png")) || (current
							.getAddress().equals("-jpg"))))
					&& (current.getPort() >= AppResources.maxViewSize)) {
				alertMsg = AppResources.originalTooLargeMessage;
				SelectionCanvas errorCanvas = new SelectionCanvas(alertMsg,
						this, AppResources.backCommand, null, null, (byte) 0);
				MIDApp.instance.showScreen(errorCanvas);
			}
			else if ((current.getPassword().equals("png"))
					|| (current.getPassword().equals("jpg"))
					|| (current.getPassword().equals("-png"))
					|| (current.getPassword().equals("-jpg"))
					|| ((((current.getPassword().equals("original")))
							&& ((current.getAddress().equals("png")) || (current
									.getAddress().equals("jpg")) || (current
									.getAddress().equals("-png")) || (current
									.getAddress().equals("-jpg"))) && (current
							.getPort() < AppResources.maxViewSize)))) {
				try {
					String imageName = current.getUser().trim();
					String cacheKey = current.getBasePath();
					String cachePath = new StringBuffer(String.valueOf(cacheKey)).append(
							"Acc").append(account.getAccountIndex()).append("/").append(
							"Mail").append(account.getMailIndex()).append("/").append(
							current.getHost()).append(".").append(
							current.getAddress()).toString();
					// Converted entries read "<host>.<address>.<type>", and the shown name gains
					// the type when it differs from the address. User "photo", address "bmp", type
					// "-jpg" gives ".../<host>.bmp.jpg" and "photo.jpg".
					if ((current.getPassword() != null)
							&& (!current.getPassword().equals(""))
							&& ((!current.getPassword().equals("original")) && (!current
									.getPassword().equals("notconvert")) && (!current
									.getPassword()
									.equals("unsurport")))) {
						cachePath = new StringBuffer(String.valueOf(cachePath))
								.append(".").append(
										(current.getPassword().startsWith("-") ? current
												.getPassword().substring(
														1,
														current.getPassword()
																.length())
												: current.getPassword()))
								.toString();
						if (!current.getAddress()
								.trim()
								.equals(
										(current.getPassword().startsWith("-") ? current
												.getPassword().substring(
														1,
														current.getPassword()
																.length())
												: current.getPassword()))) {
							imageName = new StringBuffer(String.valueOf(imageName))
									.append(".").append(
											(current.getPassword().startsWith("-") ? current
													.getPassword().substring(
															1,
															current.getPassword()
																	.length())
													: current.getPassword()))
									.toString();
						}
					}
					// The screen that was current at this point is given as the screen to go back
					// to; the row index is pushed so the list can restore it.
					ContentViewCanvas imageCanvas = new ContentViewCanvas(current,
							(byte) 1, imageName, MIDApp.instance.getCurrentScreen(),
							account.getMessageType(), cachePath);
					imageCanvas.setOwner(account, selected);
					imageCanvas.setLinks(selection, position);
					MIDApp.instance.showScreen(imageCanvas);
					AppResources.selectionStack.addElement(String.valueOf(selected));
					System.gc();
				} catch (Exception e) {
					String errorText = AppResources.attachmentReadError;
					SelectionCanvas errorCanvas = new SelectionCanvas(
							errorText, this, AppResources.backCommand, null, null, (byte) 0);
					MIDApp.instance.showScreen(errorCanvas);
				}
			} else {
				// Types starting with "+" open as text pages, with the same path and name rules as
				// images.
				if (current.getPassword().startsWith("+")) {
					try {
						String displayName = current.getUser().trim();
						String pathPrefix = current.getBasePath();
						String fileCachePath = new StringBuffer(String
								.valueOf(pathPrefix)).append("Acc").append(
								account.getAccountIndex()).append("/").append("Mail")
								.append(account.getMailIndex()).append("/").append(
										current.getHost()).append(".").append(
										current.getAddress()).toString();
						if ((current.getPassword() != null)
								&& (!current.getPassword().equals(""))
								&& ((!current.getPassword().equals("original")) && (!current
										.getPassword()
										.equals("notconvert")) && (!current
										.getPassword().equals("unsurport")))) {
							fileCachePath = new StringBuffer(
									String.valueOf(fileCachePath)).append(".")
									.append(
											current.getPassword().startsWith("-") ? current
													.getPassword()
													.substring(
															1,
															current
																	.getPassword()
																	.length())
													: current.getPassword())
									.toString();
							if (!current
									.getAddress()
									.trim()
									.equals(
											current.getPassword().startsWith(
													"-") ? current.getPassword()
													.substring(
															1,
															current
																	.getPassword()
																	.length())
													: current.getPassword())) {
								displayName = new StringBuffer(String
										.valueOf(displayName)).append(".")
										.append(
												current.getPassword()
														.startsWith("-") ? current
														.getPassword()
														.substring(
																1,
																current
																		.getPassword()
																		.length())
														: current.getPassword())
										.toString();
							}
						}
						TextPageCanvas textPageCanvas = new TextPageCanvas(
								current, displayName, MIDApp.instance
										.getPendingScreen(), account.getMessageType(),
								fileCachePath);
						textPageCanvas.setSource(account, selected);
						textPageCanvas.setMenuItems(selection, position);
						MIDApp.instance.showScreen(textPageCanvas);
						AppResources.selectionStack.addElement(String
								.valueOf(selected));
					} catch (Exception e) {
						String errorText = AppResources.attachmentReadError;
						SelectionCanvas errorCanvas = new SelectionCanvas(
								errorText, this, AppResources.backCommand, null, null, (byte) 0);
						MIDApp.instance.showScreen(errorCanvas);
					}
				} else if ((current.getPassword().equals("txt"))
						|| ((((current.getPassword().equals("original")))
								&& ((current.getAddress().equals("txt"))) && (current
								.getPort() < AppResources.maxTextSize)))) {
					try {
						String displayName = current.getUser().trim();
						String fileCachePath = new StringBuffer(String
								.valueOf(current.getBasePath())).append("Acc")
								.append(account.getAccountIndex()).append("/").append("Mail")
								.append(account.getMailIndex()).append("/").append(
										current.getHost()).append(".").append(
										current.getAddress()).toString();
						if ((current.getPassword() != null)
								&& (!current.getPassword().equals(""))
								&& ((!current.getPassword().equals("original")) && (!current
										.getPassword()
										.equals("notconvert")) && (!current
										.getPassword().equals("unsurport")))) {
							fileCachePath = new StringBuffer(
									String.valueOf(fileCachePath)).append(".")
									.append(
											current.getPassword().startsWith("-") ? current
													.getPassword()
													.substring(
															1,
															current
																	.getPassword()
																	.length())
													: current.getPassword())
									.toString();
							if (!current
									.getAddress()
									.trim()
									.equals(
											current.getPassword().startsWith(
													"-") ? current.getPassword()
													.substring(
															1,
															current
																	.getPassword()
																	.length())
													: current.getPassword())) {
								displayName = new StringBuffer(String
										.valueOf(displayName)).append(".")
										.append(
												current.getPassword()
														.startsWith("-") ? current
														.getPassword()
														.substring(
																1,
																current
																		.getPassword()
																		.length())
														: current.getPassword())
										.toString();
							}
						}
						TextPageCanvas textPageCanvas = new TextPageCanvas(
								current, displayName, MIDApp.instance
										.getPendingScreen(), account.getMessageType(),
								fileCachePath);
						textPageCanvas.setSource(account, selected);
						textPageCanvas.setMenuItems(selection, position);
						MIDApp.instance.showScreen(textPageCanvas);
						AppResources.selectionStack.addElement(String
								.valueOf(selected));
						System.gc();
					} catch (Exception e) {
						String errorText = AppResources.attachmentReadError;
						SelectionCanvas errorCanvas = new SelectionCanvas(
								errorText, this, AppResources.backCommand, null, null, (byte) 0);
						MIDApp.instance.showScreen(errorCanvas);
					}
				} else {
					// Anything else falls to a fixed error message.
					alertMsg = AppResources.errorMessages[22];
					SelectionCanvas errorCanvas = new SelectionCanvas(
							alertMsg, this, AppResources.backCommand, null, null, (byte) 0);
					MIDApp.instance.showScreen(errorCanvas);
				}
			}
		}
	}

	/**
	 * 自定义打开类型
	 */
	public final void perform(String type) {
		// Callback from MessageScreen and FileTypeForm. "show" opens the entry, and "noShow"
		// repeats the final dispatch of the select branch. Any other string is a type chosen in
		// the form and is stored as the entry's type; the original-download label is stored as
		// "original".
		if (type.equals("show")) {
			openEntry();
		} else if (type.equals("noShow")) {
			if ((MIDApp.currentAccount.getBackoffMode() != 16)
					&& (!current.getPassword().trim().equals("notice"))) {
				openEntry();
			} else if (MIDApp.currentAccount.getBackoffMode() == 16 || current.getPassword()
					.trim().equals("notice")) {
				showText();
			}
		} else {
			String alertMsg = null;
			Canvas msgScreen = null;
			if (type.trim().equals(AppResources.originalDownloadLabel))
				type = "original";
			current.setPassword(type);
			// Unrecognized types ask first; accepting calls perform("show"), which opens without
			// these checks.
			if ((current.getPassword().equals("notconvert")) || (current.getPassword().equals("unsurport"))) {
				alertMsg = AppResources.attachmentUnrecognized;
				msgScreen = new MessageScreen(alertMsg, this, this, "show");
				MIDApp.instance.showScreen(msgScreen);
				msgScreen.repaint();
			} else {
				if (current.getPassword().equals("original")) {
					if ((!current.getAddress().equals("txt")) && (!current.getAddress().equals("jpg")) && (!current.getAddress().equals("png"))) {
						alertMsg = AppResources.attachmentUnrecognized;
						msgScreen = new MessageScreen(alertMsg, this, this, "show");
						MIDApp.instance.showScreen(msgScreen);
						msgScreen.repaint();
						return;
					}
					if (current.getAddress().equals("txt")) {
						alertMsg = AppResources.txtWarningText;
						msgScreen = new MessageScreen(alertMsg, this, this, "show");
						MIDApp.instance.showScreen(msgScreen);
						msgScreen.repaint();
						return;
					}
					// The txt case has already returned, so only png or jpg reach this size test.
					if (((current.getAddress().equals("txt")) || (current.getAddress().equals("png")) || (current.getAddress().equals("jpg")))
							&& (current.getPort() > AppResources.maxViewSize)) {
						alertMsg = AppResources.attachmentLargeConfirm;
						msgScreen = new MessageScreen(alertMsg, this, this, "show");
						MIDApp.instance.showScreen(msgScreen);
						msgScreen.repaint();
						return;
					}

				}
				// Over maxViewSize this asks first and opens only through "show"; otherwise the
				// entry opens at once.
				if (((current.getAddress().equals("txt")) || (current.getPassword().equals("png")) || (current.getPassword().equals("jpg")))
						&& (current.getPort() > AppResources.maxViewSize)) {
					alertMsg = AppResources.attachmentLargeConfirm;
					msgScreen = new MessageScreen(alertMsg, this, this, "show");
					MIDApp.instance.showScreen(msgScreen);
					msgScreen.repaint();
				} else {
					openEntry();
				}
			}
		}
	}

	/**
	 * 转码
	 */
	public final void convertEncoding(FileTypeRegistry fileTypeRegistry) {
		// The argument is replaced. Backoff mode 8 classifies the address and stores the
		// lower-cased result as the type. Mode 16 shows FileTypeForm and leaves the type unchanged
		// until perform(String) gets the choice. Any other mode matches the address in the
		// account's own table and stores the lower-cased label of that code.
		fileTypeRegistry = null;
		fileTypeRegistry = new FileTypeRegistry();
		if (MIDApp.currentAccount.getBackoffMode() == 8) {
			String key = fileTypeRegistry.classify(current.getAddress())
					.toLowerCase();
			current.setPassword(key);
		} else if (MIDApp.currentAccount.getBackoffMode() == 16) {
			FileTypeForm fileTypeForm = new FileTypeForm(current.getAddress(),
					this, this);
			MIDApp.instance.showScreen(fileTypeForm);
		} else {
			DataTable dataTable = new DataTable();
			fileTypeRegistry = dataTable.getAttachType(MIDApp.currentAccount
					.getAccountName());
			int typeCode = MailUtils.getMatchingValue(
					current.getAddress(), fileTypeRegistry);
			String encoding = MailUtils.typeLabel(typeCode)
					.toLowerCase();
			current.setPassword(encoding);
		}
	}

	/**
	 * 显示提示文字说明
	 */
	public final void showText() {
		// The form calls back into this list, so a type chosen there reaches perform(String).
		FileTypeForm listForm = new FileTypeForm(current.getAddress(), this,
				this);
		MIDApp.instance.showScreen(listForm);
	}
}
