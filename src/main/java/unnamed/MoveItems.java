/*
 * Moves selected mail items to a target folder, saves the updated header list, adjusts the
 * per-folder totals and then shows a result notice. All work on the shared entries and counters
 * happens under AppState.lock. The copied entries array shares its MailItem objects with
 * MIDApp.entries, so folders change on the live items and are set back by hand if saving fails.
 * With keepRemainder set, moved items are also dropped from extraItems, which then feeds the list
 * screen handed to the notice.
 */
package unnamed;

import com.synolor.main.MIDApp;

public final class MoveItems implements Action {
    private MailItem[] items = null;
    private MailItem[] extraItems = null;
    private boolean keepRemainder = false;
    /**
     * Destination folder code. Codes 1 and 3 have their own counters in MIDApp; other values are
     * matched against a group's index plus 6.
     */
    private int target = 0;
    private int itemType = 0;
    private int sourceType = 0;
    private int skippedCount = 0;
    private int remainingCount = 0;

    public final void perform(String s) {
    }

    /**
     * items must be non-empty. The source folder is read from the first item only and applied to
     * the counters for all items.
     */
    public MoveItems(MailItem[] items, int target) {
        this.items = items;
        this.sourceType = items[0].getFolderType();
        this.target = target;
    }

    public MoveItems(MailItem[] items, int target, MailItem[] extraItems, boolean keepRemainder) {
        this.items = items;
        this.sourceType = items[0].getFolderType();
        this.target = target;
        this.extraItems = extraItems;
        this.keepRemainder = keepRemainder;
    }

    public final void perform() { moveItems(); }

    public final void moveItems() {
        int unreadCount = 0;
        boolean shouldSave = false;
        synchronized (AppState.lock) {
            MailItem[] copy = new MailItem[MIDApp.entries.length];
            System.arraycopy(MIDApp.entries, 0, copy, 0, copy.length);
            
            int readyCount = 0;
            int[] ids = new int[items.length];
            int[] movedIdx = new int[items.length];
            int[] oldFolders = new int[items.length];
            int movedCount = 0;
            
            for (int i = 0; i < items.length; i++) {
                itemType = items[i].getBoxType();
                // Items of box type 1 cannot go to folder 3, and those of box type 3 cannot go to
                // folder 1. Such items are counted as skipped and left alone.
                if ((itemType == 1 && target == 3) || (itemType == 3 && target == 1)) {
                    skippedCount++;
                } else {
                    for (int j = 0; j < copy.length; j++) {
                        // Items are matched by id. An item with no match in entries is neither
                        // moved nor counted as skipped.
                        if (items[i].getId() == copy[j].getId()) {
                            movedIdx[movedCount] = j;
                            oldFolders[movedCount] = copy[j].getFolderType();
                            movedCount++;
                            copy[j].setFolder(target);
                            // Status 4, 0 or 1 adds the item to readyCount. That count is taken
                            // from the source's unread or ready counter and added to the target's.
                            if (copy[j].getStatus() == 4 || copy[j].getStatus() == 0 || copy[j].getStatus() == 1) {
                                readyCount++;
                            }
                            if (keepRemainder) {
                                ids[unreadCount] = items[i].getId();
                                unreadCount++;
                            }
                            break;
                        }
                    }
                }
            }
            
            // Keeps only the extra items whose ids were not moved; 5 extra items with 2 moved
            // leave a 3-element array. The array is sized from that difference, so each moved item
            // must appear in extraItems exactly once.
            if (keepRemainder) {
                int remaining = extraItems.length - unreadCount;
                if (remaining > 0) {
                    MailItem[] remainder = new MailItem[remaining];
                    int idx = 0;
                    for (int i = 0; i < extraItems.length; i++) {
                        int j;
                        for (j = 0; j < unreadCount && extraItems[i].getId() != ids[j]; j++) {
                        }
                        if (j >= unreadCount) {
                            remainder[idx] = extraItems[i];
                            idx++;
                        }
                    }
                    extraItems = remainder;
                } else {
                    // When nothing remains, extraItems becomes null and MailListCanvas receives
                    // null.
                    extraItems = null;
                }
            }
            
            if (skippedCount != items.length) {
                // Counts every item that was not skipped, including any not found in entries. This
                // number adjusts the folder totals and appears in the notice.
                remainingCount = items.length - skippedCount;
                // Counters change only after the header list was stored successfully.
                shouldSave = new DataTable().saveHeaders(MIDApp.currentAccount.getAccountName(), copy);
                if (shouldSave) {
                    MIDApp.clearItems();
                    MIDApp.entries = copy;
                    
                    if (sourceType == 1) {
                        MIDApp.inboxCount -= remainingCount;
                        MIDApp.inboxUnreadCount -= readyCount;
                    } else if (sourceType == 3) {
                        MIDApp.sentCount -= remainingCount;
                    } else {
                        for (int j = 0; j < MIDApp.groups.length; j++) {
                            if (sourceType == MIDApp.groups[j].getIndex() + 6) {
                                MIDApp.groups[j].addCount(-remainingCount);
                                MIDApp.groups[j].addReadyCount(-readyCount);
                                break;
                            }
                        }
                    }
                    
                    if (target == 1) {
                        MIDApp.inboxCount += remainingCount;
                        MIDApp.inboxUnreadCount += readyCount;
                    } else if (target == 3) {
                        MIDApp.sentCount += remainingCount;
                    } else {
                        for (int j = 0; j < MIDApp.groups.length; j++) {
                            if (target == MIDApp.groups[j].getIndex() + 6) {
                                MIDApp.groups[j].addCount(remainingCount);
                                MIDApp.groups[j].addReadyCount(readyCount);
                                break;
                            }
                        }
                    }
                } else {
                    // Saving failed, so the moved items get their previous folders back. The
                    // counters and the MIDApp.entries reference stay as they were.
                    for (int k = 0; k < movedCount; k++) {
                        copy[movedIdx[k]].setFolder(oldFolders[k]);
                    }
                }
            }
        }
        
        MailListCanvas acctScreen;
        if (!keepRemainder) {
            acctScreen = MIDApp.createScreen(sourceType);
        } else {
            acctScreen = new MailListCanvas(sourceType, keepRemainder, extraItems);
        }
        
        // With 5 items selected and 1 skipped, the notice reads: the prefix, 5, the middle text, 4
        // and the suffix.
        SelectionCanvas alert = new SelectionCanvas(
                new StringBuffer(String.valueOf(AppResources.movedTotalPrefix)).append(items.length).append(AppResources.movedMiddle).append(remainingCount).append(AppResources.mailsSuffix).toString(),
                acctScreen, AppResources.backCommand, null, null, (byte) 0);
        // The selection is emptied once the move finishes, whether or not anything was saved.
        AppResources.selectedIds.removeAllElements();
        AppResources.selectedIds.trimToSize();
        MIDApp.instance.showScreen(alert);
    }
}
