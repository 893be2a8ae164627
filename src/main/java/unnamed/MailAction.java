/*
 * Carries out one queued mail action, chosen by the constructor through act. With act 0 it deletes
 * selected mail items: it saves the remaining headers, fixes the folder counters, removes the item
 * folders and shows the mail list again. With act 1 or 2 it removes or resets one attachment
 * entry, either of an Account or of a MailAccount's children. It rewrites or deletes the body
 * file, removes the stored attachment files and shows an attachment screen. The setters must be
 * called before execute or perform. Changes to MIDApp.entries are made while holding
 * AppState.lock.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Displayable;

public final class MailAction implements Action {
	/**
	 * These are set in the static block to -3, -4 and -5. That block runs before any instance
	 * exists, so the mode field starts at -4.
	 */
	public static int MODE_LIST, MODE_DEFAULT, MODE_ALERT;
	private int subType;
	private MailItem[] selected = null;
	private MailItem[] listItems = null;
	private boolean extra = false;
	private Account account = null;
	/**
	 * The number of items with status 0 or 1. removeItems subtracts it from the inbox unread count
	 * or from a group's ready count.
	 */
	private int count = 0;
	/**
	 * applyAction reads attachments[index], so setIndex must be given a valid position before
	 * execute runs with act 1 or 2.
	 */
	private int index = -2;
	private int mode = MODE_DEFAULT, selItem = -1;
	private MailAccount current = null;
	private MailAccount header = new MailAccount();
	private MailItem[] items = null;
	/**
	 * 0 means delete items, 1 means an Account attachment and 2 means a child of current. execute
	 * branches on this value.
	 */
	private byte act = -1;
	private String parentKey = "";
	private Displayable backScreen = null;

	static {
		MODE_LIST = -3;
		MODE_DEFAULT = -4;
		MODE_ALERT = -5;
	}

	/**
	 * With one item, subType is that item's folder id. count becomes 1 when its status is 0 or 1.
	 */
	public MailAction(MailItem item) {
		act = 0;
		subType = item.getFolderId();
		selected = new MailItem[1];
		selected[0] = item;
		if (selected[0].getStatus() == 1 || selected[0].getStatus() == 0)
			count++;
	}
	
	/**
	 * A null or empty array leaves subType and count at 0, and removeItems then does no deletion.
	 */
	public MailAction(MailItem location[]) {
		act = 0;
		selected = location;
		if (selected != null && selected.length > 0) {
			subType = selected[0].getFolderId();
			for (int i = 0; i < selected.length; i++) {
				if (selected[i].getStatus() == 1 || selected[i].getStatus() == 0)
					count++;
			}
		}
	}
	
	/**
	 * subType and count come from location2, the list being shown, not from the selection. extra
	 * makes execute rebuild the list canvas with the list that remains after removal.
	 */
	public MailAction(MailItem location[], MailItem location2[], boolean extra) {
		act = 0;
		selected = location;
		listItems = location2;
		this.extra = extra;
		if (listItems != null && listItems.length > 0) {
			subType = listItems[0].getFolderId();
			for (int i = 0; i < listItems.length; i++) {
				if (listItems[i].getStatus() == 1 || listItems[i].getStatus() == 0)
					count++;
			}
		}
	}
	
	public MailAction(Account act) {
		this.act = 1;
		current = null;
		account = act;
	}
	
	public MailAction(MailAccount current, Account act) {
		this.act = 2;
		this.current = current;
		account = act;
	}
	
	public void setIndex(int i) {
		index = i;
	}
	
	public void setBackScreen(Displayable displayable) {
		backScreen = displayable;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * The array is copied, so later changes to the caller's array do not reach this action. items
	 * must not be null.
	 */
	public void setItems(MailItem items[], int selItem) {
		this.items = new MailItem[items.length];
		System.arraycopy(items, 0, this.items, 0, items.length);
		this.selItem = selItem;
	}
	
	public void setHeader(MailAccount mailaccount) {
		header = mailaccount;
	}
	
	public void setParentKey(String s) {
		parentKey = s;
	}
	
	/**
	 * The argument is ignored and nothing happens; only the no-argument perform runs the action.
	 */
	public void perform(String s) {}
	
	public void perform() { execute(); }

	public void execute() {
		if (act == 0) {
			// removeItems runs before the canvas is built, so with extra set the canvas receives
			// listItems already narrowed to the kept items.
			boolean s = removeItems();
			Object obj = null;
			if (!extra)
				obj = new MailListCanvas(subType, false);
			else
				obj = new MailListCanvas(subType, true, listItems);
			if (s){
				if (parentKey != null) {
					parentKey.trim().equals(AppResources.allFilter);
				}
				// When lastSelection lies within the first and last selection indexes, it moves to
				// the last one. For example, with indexes [3,5,8] and lastSelection 5, it becomes
				// 8.
				if (AppResources.selectionIndexes.size() > 0) {
					int firstIndex = ((Integer)AppResources.selectionIndexes.elementAt(0)).intValue();
					int lastIndex = ((Integer)AppResources.selectionIndexes.elementAt(AppResources.selectionIndexes.size() - 1)).intValue();
					if (AppResources.lastSelection >= firstIndex
							&& AppResources.lastSelection <= lastIndex) {
						AppResources.lastSelection = lastIndex;
					}
				}

				selected = null;
				MIDApp.instance.showScreen(((Displayable) (obj)));
			} else {
				selected = null;
				// On a failed save, an alert with AppResources.alertTitle is shown, and its back
				// target is the rebuilt list.
				SelectionCanvas selectioncanvas = new SelectionCanvas(AppResources.alertTitle, ((Displayable) (obj)), AppResources.backCommand, null, null, (byte)0);
				MIDApp.instance.showScreen(selectioncanvas);
			}
			return;
		}
		byte job = act;
		applyAction(job);
	}

	/**
	 * Returns false only when saving the headers fails; with nothing selected it just clears
	 * the list marks and returns true.
	 */
	private boolean removeItems() {
		if (selected != null && selected.length > 0) {
			boolean flag = false;
			synchronized (AppState.lock) {
				// The array is sized on the assumption that each selected item matches exactly one
				// stored entry by id.
				MailItem[] entries = new MailItem[MIDApp.entries.length - selected.length];
				MailItem[] keepedItems = null;
				int k;
				// Kept list items are only collected when the shown list is longer than the
				// selection; otherwise listItems later becomes null.
				if (extra && (k = listItems.length - selected.length) > 0) {
					keepedItems = new MailItem[k];
				}
					
				DataTable mailDB = new DataTable();
				k = 0;
				// keep every stored entry that is not among the selected ones
				for (int i = 0; i < MIDApp.entries.length; i++) {
					int n = 0;
					for (; n < selected.length; n++) {
						if (MIDApp.entries[i].getId() == selected[n].getId()) {
							if (MIDApp.currentAccount.isLocked() && selected[n].getFlag() == 1)
									break;
							break;
						}
					}
					
					// n reaching selected.length means no selected id matched, so the entry is
					// kept. For example, entries with ids 1, 2 and 3 and a selected id 2 leave [1,
					// 3].
					if (n >= selected.length) {
						entries[k] = MIDApp.entries[i];
						k++;
					}
				}

				// The headers are saved before any in-memory state changes, so a failed save
				// leaves MIDApp.entries and all counters as they were.
				flag = mailDB.saveHeaders(MIDApp.currentAccount.getAccountName(), entries);
					
				if (flag) {
					if (extra) {
						if (keepedItems != null && keepedItems.length > 0) {
							int n = 0;
							for (int i = 0; i < listItems.length; i++) {
								k = 0;
								for (; k < selected.length; k++) {
									if (listItems[i].getId() == selected[k].getId())
										break;
								}
		
								if (k >= selected.length){
									keepedItems[n] = listItems[i];
									n++;
								}
							}
		
							listItems = keepedItems;
						} else {
							listItems = null;
						}
					}
					if (AppResources.selectedIds != null && AppResources.selectedIds.size() > 0) {
						AppResources.selectedIds.removeAllElements();
						AppResources.selectedIds.trimToSize();
					}

					MIDApp.clearItems();
					MIDApp.entries = entries;
					MIDApp.settings.setTotalMailCount(MIDApp.settings.getTotalMailCount() - selected.length);
					MIDApp.currentAccount.setMaxPages(MIDApp.currentAccount.getMaxPages() - selected.length);
					// Folder counters are chosen by subType: 1 is the inbox (the unread count also
					// drops by count), 2 the outbox, 3 sent and 4 drafts. Above 6 it is the group
					// whose id plus 6 equals subType, so group id 2 matches subType 8.
					if (subType == 1) {
						MIDApp.inboxCount -= selected.length;
						MIDApp.inboxUnreadCount -= count;
					} else if (subType == 2) {
						MIDApp.outboxCount -= selected.length;
					} else if (subType == 3) {
						MIDApp.sentCount -= selected.length;
					} else if (subType == 4) {
						MIDApp.draftsCount -= selected.length;
					} else if (subType > 6) {
						if (MIDApp.groups != null && MIDApp.groups.length > 0) {
							for (int i = 0; i < MIDApp.groups.length; i++) {
								if (subType ==  ((MIDApp.groups[i].getId() + 6))) {
									MIDApp.groups[i].addTotalCount(-selected.length);
									MIDApp.groups[i].addReadyCount(-count);
									break;
								}
							}
						}
					}
				}
			}
			// Item folders are deleted outside the lock and only after a successful save. For
			// example, item id 42 of account X gives basePath + "AccX/Mail42/".
			if (flag) {
				String s = new StringBuffer().append("Acc").append(MIDApp.currentAccount.getAccountName()).append("/").append("Mail").toString();
				FileTool fileTool = new FileTool();
				for (int i = 0; i < selected.length; i++) {
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(selected[i].getBasePath());
					stringBuffer.append(s);
					stringBuffer.append(selected[i].getId());
					stringBuffer.append("/");
					fileTool.deleteRecursive(stringBuffer.toString());
				}
				return true;
			}
			return false;
		}
		// With nothing selected, the list marks are cleared (without trimToSize) and the result
		// counts as success.
		if (AppResources.selectedIds != null && AppResources.selectedIds.size() > 0) {
			AppResources.selectedIds.removeAllElements();
		}
		return true;
	}

	private void applyAction(byte job) {
		MailAccount attachments[] = null;
		String s = null;
		
		StringBuffer stringbuffer = null;
		StringBuffer stringbuffer2 = null;
		
		// Job 1 uses the account's attachments and the body file ".../E0.bdy". Otherwise it uses
		// current's children and ".../E" plus current's host plus ".bdy".
		if (job == 1) {
			attachments = account.getAttachments();
			stringbuffer = new StringBuffer(String.valueOf(account.getBasePath()));
			stringbuffer.append("Acc");
			stringbuffer.append(account.getAccountId());
			stringbuffer.append("/");
			stringbuffer.append("Mail");
			stringbuffer.append(account.getMailId());
			stringbuffer.append("/E0.bdy");
			s = stringbuffer.toString();
		} else {
			attachments = current.getChildren();
			stringbuffer2 = new StringBuffer(String.valueOf(current.getBasePath()));
			stringbuffer2.append("Acc");
			stringbuffer2.append(account.getAccountId());
			stringbuffer2.append("/");
			stringbuffer2.append("Mail");
			stringbuffer2.append(account.getMailId());
			stringbuffer2.append("/E");
			stringbuffer2.append(current.getHost());
			stringbuffer2.append(".bdy");
			s = stringbuffer2.toString();
		}
		boolean flag = false;
		// index must lie within attachments.
		MailAccount mailbox = attachments[index];

		// flag records whether the entry was enabled; later it decides which stored files are
		// deleted.
		if (mailbox.isEnabled()) {
			flag = true;
			mailbox.setEnabled(false);
		}
			
		// Mode 2 resets the entry to mode 0 and keeps it. Mode 4 removes it from the list. For
		// example, length 3 with index 1 keeps elements 0 and 2, and a single-element list becomes
		// null.
		if (mailbox.getMode() == 2) {
			mailbox.setMode((byte) 0);
			attachments[index] = mailbox;
		} else if (mailbox.getMode() == 4) {
			int i = attachments.length - 1;
			MailAccount remaining[] = null;
			if (i > 0) {
				remaining = new MailAccount[attachments.length - 1];
				if (index == 0)
					System.arraycopy(attachments, 1, remaining, 0, remaining.length);
				else if (index == attachments.length - 1) {
					System.arraycopy(attachments, 0, remaining, 0, remaining.length);
				} else {
					System.arraycopy(attachments, 0, remaining, 0, index);
					System.arraycopy(attachments, index + 1, remaining, index, remaining.length - index);
				}
			}
			attachments = remaining;
		}
		boolean flag1 = false;
		FileTool fileTool = new FileTool();
		// Outside alert mode, a non-empty list is written back to the body file. An empty list
		// instead clears the attachment flag and deletes the body file.
		if (mode != MODE_ALERT) {
			if (attachments != null && attachments.length > 0) {
				flag1 = fileTool.open(s, 3);
				if (flag1) {
					flag1 = fileTool.write(MailCodec.writeDirectoryItems(attachments));
				}
				fileTool.close();
			} else {
				account.setHasAttachments(false);
				byte byte2 = account.getState();
				// States 1, 4, 7, 9 and 11 drop by one (for example 4 becomes 3); other states are
				// left unchanged.
				if (byte2 == 4 || byte2 == 11) {
					account.setState((byte) (byte2 - 1));
				} else if (byte2 == 7) {
					account.setState((byte) (byte2 - 1));
				} else if (byte2 == 9) {
					account.setState((byte) (byte2 - 1));
				} else if (byte2 == 1) {
					account.setState((byte) (byte2 - 1));
				}
				MailItem mi = account.getItem();
				int k = -1;
				synchronized (AppState.lock) {
					for (int j1 = 0; j1 < MIDApp.entries.length; j1++) {
						if (MIDApp.entries[j1].getId() == mi.getId()) {
							MIDApp.entries[j1] = mi;
							k = j1;
							break;
						}
					}
					
					DataTable mailDB = new DataTable();
					flag1 = mailDB.saveHeaders(MIDApp.currentAccount.getAccountName(), MIDApp.entries);
					// If the save fails, the stored entry gets back its attachment flag and old
					// state, and the body file is kept.
					if (!flag1) {
						MIDApp.entries[k].setHasAttachments(true);
						MIDApp.entries[k].setState(byte2);
					}
				}
				if (flag1)
					FileTool.deleteFile(s);
			}
		} else {
			// Alert mode writes nothing and counts as success.
			flag1 = true;
			if (attachments == null || attachments.length <= 0) {
				account.setHasAttachments(false);
			}
		}
		if (flag1) {
			if (job == 1) {
				account.setAttachments(attachments);
			} else {
				current.setChildren(attachments);
			}

			// An entry that was enabled has every file deleted whose name starts with "E" plus its
			// host, or with its host. This covers the PushEmail/Acc<id>/Mail<mailId>/ folder on
			// each accessible root.
			if (flag) {
				// remove the downloaded copies from every available file system root
				Enumeration roots = FileSystemRegistry.listRoots();
				while (roots.hasMoreElements()) {
					String root = AppConfig.toFileUrl((String) roots.nextElement());
					if (AppConfig.isAccessible(root)) {
						String dir = new StringBuffer(String.valueOf(root)).append("PushEmail/Acc")
								.append(account.getAccountId()).append("/").append("Mail").append(account.getMailId()).append("/").toString();
						String names[] = FileTool.list(dir);
						if (names != null && names.length > 0) {
							for (int i = 0; i < names.length; i++) {
								if (names[i].startsWith(new StringBuffer("E").append(mailbox.getHost()).toString())
										|| names[i].startsWith(mailbox.getHost())) {
									FileTool.deleteFile(new StringBuffer(String.valueOf(dir)).append(names[i]).toString());
								}
							}
						}
					}
				}
			} else {
				String s1 = new StringBuffer(String.valueOf(mailbox.getBasePath())).append("Acc").append(account.getAccountId()).append("/")
						.append("Mail").append(account.getMailId()).append("/").append(mailbox.getHost()).append(".")
						.append(mailbox.getAddress()).toString();
				// A password value that is non-empty and not one of the four marker strings is
				// added as a further "." suffix, with a leading "-" removed. For example, "-abc"
				// adds ".abc".
				if (mailbox.getPassword() != null && !mailbox.getPassword().equals("")
						&& !mailbox.getPassword().equals("original")
						&& !mailbox.getPassword().equals("notconvert")
						&& !mailbox.getPassword().equals("unsurport")) {
					s1 = new StringBuffer(String.valueOf(s1)).append(".")
							.append(mailbox.getPassword().startsWith("-") ? mailbox.getPassword().substring(1, mailbox.getPassword().length()) : mailbox.getPassword()).toString();
				}
				FileTool.deleteFile(s1);
			}
			
			// MODE_LIST rebuilds the attachment list and shows text, and MODE_ALERT returns to
			// backScreen. Otherwise the attachment list is shown with index selected, built with
			// current when act is 2.
			if (mode == MODE_LIST) {
				AttachmentList attachmentlist = new AttachmentList(account);
				attachmentlist.setItems(items, selItem);
				attachmentlist.selected = index;
				attachmentlist.current = header;
				attachmentlist.convertEncoding(new FileTypeRegistry());
				attachmentlist.showText();
			} else if (mode == MODE_ALERT) {
				MIDApp.instance.showScreen(backScreen);
			} else {
				if (current != null) {
					AttachmentList attachmentlist1 = new AttachmentList(account, current);
					attachmentlist1.setItems(items, selItem);
					attachmentlist1.setSelectedIndex(index, true);
					MIDApp.instance.showScreen(attachmentlist1);
				} else {
					AttachmentList attachmentlist2 = new AttachmentList(account);
					attachmentlist2.setItems(items, selItem);
					attachmentlist2.setSelectedIndex(index, true);
					MIDApp.instance.showScreen(attachmentlist2);
				}
			}
			return;
		}
		
		// On failure, an error dialog is shown whose back target is the pending screen.
		SelectionCanvas selectioncanvas = new SelectionCanvas(AppResources.errorTitle, MIDApp.instance.getPendingScreen(), AppResources.backCommand, null, null, (byte)0);
		MIDApp.instance.showScreen(selectioncanvas);
	}

	/**
	 * Drops the arrays this action holds; the account references and act stay.
	 */
	public void reset() {
		selected = null;
		listItems = null;
		items = null;
	}
	
}
