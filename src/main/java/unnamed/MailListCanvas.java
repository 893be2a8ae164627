/*
 * Shows one mail folder as a scrollable, selectable list, with the folder title in a header and
 * left/right keys that jump to the neighbouring folder or group folder. The constructors fix the
 * two-line row geometry, restore the focus and top row saved in AppResources, size the tab table
 * and start a thread on this canvas. prepare then sets the title, fills the tab codes, rebuilds
 * the command set and item count through updateContent, clamps the indexes and places the scroll
 * thumb; paintRow and paintExtras draw rows and header. commandAction, the pointer handlers and
 * the key handlers open, mark, move, delete or send mails. Marks live as id strings in the shared
 * AppResources.selectedIds, and focus and top rows live in AppResources.focusIndexCopy and
 * topIndexCopy, so a list rebuilt as a new instance picks up where the old one left off.
 */
package unnamed;

import com.synolor.main.MIDApp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Mail folder list with one row per mail, a checkbox column for multi-selection, a header title,
 * and tab keys that step between folders and group folders. The selection is kept as id strings in
 * the shared AppResources.selectedIds, so it survives screen rebuilds.
 */
public final class MailListCanvas extends ScrollableList implements CommandListener
{
   /**
    * Time of the last key press or of the last accepted repeat; keyRepeated moves only when at
    * least 300 ms have passed since this value.
    */
   private long lastKeyTime;
   
   private boolean repeatArmed = false;
      
   /**
    * Pixels kept free at the top and bottom of the scroll track when prepare computes the thumb
    * height and position.
    */
   private static int scrollPadding = 15;
   
   /**
    * Visible row under the last press as returned by getIndexAt, or -1 when the press hit no row;
    * pointerReleased tests it to tell header hotspot taps from row taps.
    */
   private int pressedIndex;
   
   /**
    * pointerPressed assigns pressedOnItem only when the press landed on a row, and the two zone
    * flags only when it did not, so each flag is set by its own branch alone.
    */
   private boolean pressedOnItem,pressedInLeftZone,pressedInRightZone;
   
   /**
    * Mails shown, one per row in order. updateContent reloads them from MIDApp.findItemsByType
    * unless readOnly is true, in which case the array given to the three-argument constructor
    * stays in use.
    */
   private MailItem[] items = null;
   
   /**
    * Message shown in an error panel when receive or sync is chosen while MailProtocolClient.busy
    * is set.
    */
   private String defaultTitle = AppResources.receivingRetryText;

   /**
    * Folder codes that the left and right keys cycle through: 1 to 4 for the fixed folders, then
    * each group's type code plus 6. The constructor sizes it and updateThumb fills it.
    */
   private int[] tabCodes = null;
   
   /**
    * Folder code picked by the last shiftTabCode call and handed to MIDApp.createScreen.
    */
   private int currentTabCode;
   
   /**
    * Static, so the tab position carries over to the next list instance; it is kept apart from
    * listType and changes only through shiftTabCode.
    */
   private static int tabIndex = 0;
   
   /**
    * Folder code of this list: 1 to 4 name the fixed folders in getCategoryName, and codes above 6
    * are group folders, each group's type code plus 6.
    */
   public int category;
   
   /**
    * Set to the same code as category in both constructors; the commands, title and open behaviour
    * are chosen by it.
    */
   private int listType;
   
   private String screenTitle;
   
   /**
    * Selects the layout with sender and date on the upper half of a row and subject on the lower
    * half; it also doubles the row height in the constructors.
    */
   private boolean twoLineLayout = true;
   
   /**
    * Set true when a command found no marks and marked the focused mail alone, false when it acted
    * on marks that already existed.
    */
   public boolean selectionChanged = false;
   
   /**
    * Visible row last toggled by a drag, so a drag that stays on one row toggles it once only;
    * press and tap release reset it to -1.
    */
   private int lastDragIndex = -1;
   
   /**
    * True for a list built over a supplied array: it keeps that array, offers fewer commands,
    * appends readOnlySuffix to the title, and Back returns to an ordinary list of the same folder.
    */
   public boolean readOnly = false;
   
   /**
    * Builds a list whose mails are loaded from storage when updateContent runs; readOnly is still
    * honoured as given.
    */
   public MailListCanvas(int category,boolean readOnly)
   {
      super();
      // The index list from an earlier list is dropped because its row numbers mean nothing here,
      // while selectedIds is left alone so marks by id survive the rebuild.
      if(AppResources.selectedIndexes.size() > 0)
      {
         AppResources.selectedIndexes.removeAllElements();
         AppResources.selectedIndexes.trimToSize();
      }
      
      this.readOnly = readOnly;
      
      if(twoLineLayout)
      {
         // Rows are derived from the inherited single-line height. With rowHeight 24 the new
         // height is (24 - 4) * 2 = 40; on a 320-pixel screen with a 40-pixel header that gives
         // (320 - 40) / 40 = 7 visible rows and listBottom = listTop + 280. This step must run
         // once per instance or the height shrinks or grows again.
         rowHeight = (rowHeight - 4)*2;
         visibleRows = (AppResources.screenHeight - headerHeight) / rowHeight;
         listBottom = listTop + rowHeight*visibleRows;
      } 
      // Restores the rows saved by saveSelectionState on a previous list; updateContent and
      // prepare clamp them if this folder holds fewer mails.
      focusIndex = AppResources.focusIndexCopy;
      topIndex = AppResources.topIndexCopy;
      
      this.category = category;
      this.listType = category;
      
      // Four slots for the fixed folders plus one per group, matching what updateThumb writes;
      // with 3 groups the table has 7 entries.
      if(MIDApp.groups != null && MIDApp.groups.length > 0)
         tabCodes = new int[4 + MIDApp.groups.length];
      else
         tabCodes = new int[4];
      
      // Starts a thread on this canvas, so its inherited run method runs beside the constructor's
      // caller; nothing after this point in the constructor touches shared state.
      Thread thread = new Thread(this);
      thread.start();
   }

   /**
    * Builds a list over a given array; updateContent keeps that array only when readOnly is true
    * and otherwise replaces it with a fresh load.
    */
   public MailListCanvas(int category,boolean readOnly, MailItem[] items)
   {
      super();
      if(AppResources.selectedIndexes.size() > 0)
      {
         AppResources.selectedIndexes.removeAllElements();
         AppResources.selectedIndexes.trimToSize();
      }
      this.items = items;
      this.readOnly = readOnly;
      
      if(twoLineLayout)
      {
         rowHeight = (rowHeight - 4)*2;
         visibleRows = (AppResources.screenHeight - headerHeight) / rowHeight;
         listBottom = listTop + rowHeight*visibleRows;
      } 
      focusIndex = AppResources.focusIndexCopy;
      topIndex = AppResources.topIndexCopy;
      
      this.category = category;
      this.listType = category;
      if(MIDApp.groups != null && MIDApp.groups.length > 0)
         tabCodes = new int[4 + MIDApp.groups.length];
      else
         tabCodes = new int[4];
      
      Thread thread = new Thread(this);
      thread.start();
   }
   
   /**
    * Reloads the mails when the list is not read-only, rebuilds the command set for the folder
    * type, and sets itemCount and clamps topIndex and focusIndex to it. MIDP ignores adding a
    * command that is already on the screen, so calling this again does not duplicate menu entries.
    */
   public final void updateContent()
   {
      if(!readOnly)
      {
          items = null;
          // Loads every mail of this folder type; the null argument means no further filter.
          items = MIDApp.findItemsByType(listType, null);
      }
      addCommand(AppResources.backCommand);
      if(!readOnly)
         addCommand(AppResources.composeCommand);
      addCommand(AppResources.openCommand);
      // The inbox offers receive while the current account is neither busy nor locked, and sync
      // otherwise; read-only lists get neither.
      if(listType == 1 && !readOnly)
      {
         if(!MIDApp.currentAccount.isBusy() && !MIDApp.currentAccount.isLocked())
            addCommand(AppResources.receiveCommand);
         else
            addCommand(AppResources.syncCommand);
      }
      
      if(items != null && items.length > 0)
      {   
         addCommand(AppResources.deleteCommand);
         addCommand(AppResources.refreshCommand);
         addCommand(AppResources.deselectCommand);
         addCommand(AppResources.dateRangeCommand);

         // In a group folder, read and unread are offered only if at least one shown mail has flag
         // 1; the inbox always offers them, and other folders never do.
         boolean has = false;
         if(category > 6)
            for(int i = 0; i < items.length;i++)
            {
               if(items[i].getFlag() == 1)
               {
                  has = true;
                  break;
               }
            }
         
         if(category == 1 || has)
         {
            addCommand(AppResources.readCommand);
            addCommand(AppResources.unreadCommand);
         }
            
        // Inbox, sent and group folders get move (only when groups exist) and search; sent also
        // gets resend, and all three are withheld from read-only lists except move.
        if(listType == 1
              || listType == 3 
              || listType > 5)
         {
            if(listType == 3 && !readOnly)
               addCommand(AppResources.resendCommand);
           
            if(MIDApp.groups != null && MIDApp.groups.length > 0)
               addCommand(AppResources.moveCommand);
            if(!readOnly)
               addCommand(AppResources.searchCommand);
         }
         
         // The outbox list offers edit so a queued mail can be reopened in the composer.
         if(listType == 2 && !readOnly)
            addCommand(AppResources.editCommand);
         
      }
      
      setCommandListener(this);
      
      if(listType == 2 && items != null)
      {
         // true while every item is already waiting in a send or delete queue
         boolean syncing = true;
         for(int i = 0;i < items.length;i++)
         {
            if(items[i].getType() != 13
               && items[i].getType() != 12)
            {
               syncing = false;
               break;
            }
         }
         // With an empty items array the loop never runs, syncing stays true, and no download
         // command is added; a null array (no mails stored at all) skips the block the same way.
         if(!syncing && !readOnly)
            addCommand(AppResources.sendCommand);
      }
      
      // A null or empty array both give itemCount 0, which paintRow turns into the empty-list
      // message.
      if(items != null && items.length > 0)
         itemCount = items.length;
      else
         itemCount = 0;
      
      // Keeps the last page full. With 10 mails, 7 visible rows and topIndex 5, only 5 rows
      // remain, so topIndex becomes 10 - 7 = 3; with 7 or fewer mails topIndex drops to 0.
      if(itemCount <= visibleRows && topIndex > 0)
         topIndex = 0;
      if(itemCount > visibleRows)
      {
         if(itemCount - topIndex < visibleRows)
            topIndex = itemCount - visibleRows;
      }
      // With no mails this leaves focusIndex at -1; prepare later raises it to 0.
      if(focusIndex >= itemCount)
         focusIndex = itemCount - 1;
   }
   
   
   /**
    * Dispatches every menu command of this list. selected, taken from getSelected before any
    * branch, is the index used for items[selected] wherever a command acts on the focused mail
    * alone.
    */
   public final void commandAction(Command c, Displayable d)
   {
      int selected = getSelected();
      // A normal list returns to the home screen; a read-only list also drops all marks and shows
      // a freshly loaded list of the same folder type.
      if(c == AppResources.backCommand)
      { 
         if(!readOnly)
         {
            // clearItems nulls the entries of the array object itself, so an array handed to the
            // read-only constructor is emptied for every holder of that array.
            clearItems();
            MIDApp.instance.showScreen(MIDApp.createHome());
         }else
         {
            clearItems();
            if(AppResources.selectedIds != null && AppResources.selectedIds.size() > 0)
            {
               AppResources.selectedIds.removeAllElements();
               AppResources.selectedIds.trimToSize();
            }
            MIDApp.instance.showScreen(new MailListCanvas(listType,false));
         }
      }else if(c == AppResources.searchCommand)
      {
         // Marks are cleared before searching so none carry over to the search result list.
         if(AppResources.selectedIds != null
            && AppResources.selectedIds.size() > 0)
         {
            AppResources.selectedIds.removeAllElements();
            AppResources.selectedIds.trimToSize();
         }
         
         SearchForm sForm = new SearchForm(listType, this);
         MIDApp.instance.showScreen(sForm);
      }else if(c == AppResources.refreshCommand)
      {
         // Refresh only clears the marks and repaints; the mail array is not reloaded here.
         if(AppResources.selectedIds != null
            && AppResources.selectedIds.size() > 0)
         {
            AppResources.selectedIds.removeAllElements();
            AppResources.selectedIds.trimToSize();
         }
         repaint();
         serviceRepaints();
      }else if(c == AppResources.deselectCommand)
      {
         // Removes the focused mail's id from the marks, if present, and leaves other marks in
         // place; only the first matching entry is removed.
         if(AppResources.selectedIds != null
            && AppResources.selectedIds.size() > 0)
         {
            for(int i = 0;i < AppResources.selectedIds.size();i++)
            {
               if(AppResources.selectedIds.elementAt(i).equals(String.valueOf(items[selected].getId())))
               {
                  AppResources.selectedIds.removeElementAt(i);
                  AppResources.selectedIds.trimToSize();
                  break;
               }
            }
         }
         
         repaint();
         serviceRepaints();
      }else if(c == AppResources.resendCommand
               || c == AppResources.editCommand)
      {
         // Remembers the focused row so the list built after the composer closes comes back to it.
         selectionChanged = true;
         AppResources.focusIndexCopy = selected;
         if(AppResources.selectedIds != null
            && AppResources.selectedIds.size() > 0)
         {
            AppResources.selectedIds.removeAllElements();
            AppResources.selectedIds.trimToSize();
         }
         DataTable dTable = new DataTable();
         int availableSize = dTable.getAvailableSize();
         // Resend, edit, compose and open all refuse to go on when getAvailableSize reports less
         // than 51200 (50 × 1024).
         if(availableSize < 51200)
         {      
            SelectionCanvas errorPanel =
               new SelectionCanvas(AppResources.memoryNotEnoughText,this,AppResources.backCommand,null,null,(byte) 0);
            MIDApp.instance.showScreen(errorPanel);
            return;
         }
         // The retry and pending-account limits apply to resend but not to edit.
         if(c != AppResources.editCommand
            && MIDApp.settings.getTotalMailCount() >= AppResources.maxTotalMails)
         {
            if(!SelectionCanvas.isPending())
            {
               SelectionCanvas.setPending(true);
               SelectionCanvas.showMessage(AppResources.totalReachedText);
            }
            return;
         }
         if(c != AppResources.editCommand
            && MIDApp.currentAccount.getMaxPages() >= AppResources.maxAccountMails)
         {
            if(!SelectionCanvas.isPending())
            {
               SelectionCanvas.setPending(true);
               if(MIDApp.currentAccount.getDisplayName() == null
                  || MIDApp.currentAccount.getDisplayName().trim().equals(""))
                  SelectionCanvas.showMessage(MIDApp.currentAccount.getEmailAddress() + AppResources.accountFullSuffix);
               else
                  SelectionCanvas.showMessage(MIDApp.currentAccount.getDisplayName() + AppResources.accountFullSuffix);
            }
            return;
         }
         // A missing storage root or lack of free space stops the command before any file is
         // opened.
         if(!FileTool.hasFreeSpace())
         {
            SelectionCanvas errorPanel =
               new SelectionCanvas(AppResources.storageMissingText,this,AppResources.backCommand,null,null,(byte) 0);
            MIDApp.instance.showScreen(errorPanel);
            return;
         }
         
         // Editing a queued outbox mail first takes it out of the send queue, under the same
         // AppState.queueLock the delete path uses.
         if(c == AppResources.editCommand && listType == 2
            && MailSendTask.accountList != null && MailSendTask.accountList.length > 0)
         {
            synchronized(AppState.queueLock)
            {
               // If MailSettings.lastError equals this mail's date string, the mail is refused
               // with sendingWaitText and the queue is left unchanged.
               if(MailSettings.lastError != null && MailSettings.lastError.length() > 0
                  && MailSettings.lastError.equals(items[selected].getDate()))
               {
                  SelectionCanvas errorPanel =
                     new SelectionCanvas(AppResources.sendingWaitText,this,AppResources.backCommand,null,null,(byte) 0);
                  MIDApp.instance.showScreen(errorPanel);
                  return;
               }
               // drop the mail from the pending send queue
               for(int i = 0;i < MailSendTask.accountList.length;i++)
               {
                  if(MailSendTask.accountList[i].getId() == items[selected].getId())
                  {
                     // Builds the queue without entry i. With 4 entries and i = 2, entries 0 and 1
                     // are copied, then entry 3 goes to slot 2; the first and last cases are the
                     // same copy with one part empty. Only the first match is removed because of
                     // the break.
                     MailItem[] newAccounts = new MailItem[MailSendTask.accountList.length - 1];
                     if(i == 0)
                        System.arraycopy(MailSendTask.accountList, 1, newAccounts, 0, newAccounts.length);
                     else if(i == MailSendTask.accountList.length - 1)
                        System.arraycopy(MailSendTask.accountList, 0, newAccounts, 0, newAccounts.length);
                     else
                     {
                        System.arraycopy(MailSendTask.accountList, 0, newAccounts, 0, i);
                        System.arraycopy(MailSendTask.accountList, i + 1, newAccounts, i, newAccounts.length - i);
                     }
                     MailSendTask.accountList = null;
                     MailSendTask.accountList = newAccounts;
                     break;
                  }
               }
            }
         }
         
         // The mail header is read from prefix + "Acc" + account index + "/Mail" + id +
         // "/mail.bdy", e.g. "Acc2/Mail17/mail.bdy" under the prefix for account index 2 and mail
         // 17.
         Account tmpAccount = new Account(items[selected]);
         String path = items[selected].getStoragePrefix() + "Acc"
                         + items[selected].getAccountIndex() + "/"
                         + "Mail" + items[selected].getId() + "/mail.bdy";
         FileTool file = new FileTool();
         Account account = null;
         // Open mode 1 is used for each read here; if the header file cannot be opened, account
         // stays null and the error panel below is shown.
         if(file.open(path,1))
         {
            byte[] content = file.readAll();
            file.close();
            account = MailCodec.readFolder(tmpAccount, content);
            // The body file is read only for edit and only when the decoded header reports full
            // loading. The resend path instead points the composer at the stored folder.
            if(account.isFullyLoaded() && c == AppResources.editCommand)
            {
               if(file.open(items[selected].getStoragePrefix() + "Acc"
                               + items[selected].getAccountIndex() + "/"
                               + "Mail" + items[selected].getId() + "/E0.bdy",
                               1))
               {
                  content = file.readAll();
                  file.close();
                  MailAccount[] body = MailCodec.readDirectoryItems(content);
                  account.setAttachments(body);
               }else
                  file.close();
            }
         }else
            file.close();
         
         // Reached with null when the header file could not be opened; nothing has been changed on
         // disk by then.
         if(account == null)
         {
            SelectionCanvas errorPanel =
               new SelectionCanvas(AppResources.displayListError,this,AppResources.backCommand,null,null,(byte) 0);
            MIDApp.instance.showScreen(errorPanel);
            return;
         }
         
         // Resend builds a new outgoing mail from a copy: type 11 becomes 4, type 10 becomes 5,
         // the date becomes now, the folder becomes 4, and the composer opens in mode 19.
         if(c == AppResources.resendCommand)
         {
            Account editAccount = account.createCopy();
            String sourcePath = null;
            // A fully loaded mail's own folder is given to the composer as the attachment
            // directory, since resend does not read E0.bdy.
            if(editAccount.isFullyLoaded())
               sourcePath = editAccount.getStoragePrefix() + "Acc"
                              + editAccount.getAccountIndex() + "/"
                              + "Mail" + editAccount.getId() + "/";
            if(editAccount.getType() == 11)
               editAccount.setType((byte) 4);
            else if(editAccount.getType() == 10)
               editAccount.setType((byte) 5);
            // The current time string is parsed back into milliseconds so the date is stored in
            // the same numeric form as other mails.
            editAccount.setDate(MailUtils.parseDateToMillis(MailUtils.currentTimeString()));
            editAccount.setFolder(4);
            MIDApp.instance.setPendingScreen(this);
            ComposeForm composeForm = new ComposeForm(editAccount,19);
            if(editAccount.isFullyLoaded() && sourcePath != null)
               composeForm.setAttachmentDir(sourcePath);
            MIDApp.instance.showScreen(composeForm);
            return;
         }
         
         // Edit opens the decoded mail in composer mode 18 and passes the whole list and the
         // focused index to setTab.
         if(c == AppResources.editCommand)
         {
            MIDApp.instance.setPendingScreen(this);
            ComposeForm composeForm = new ComposeForm(account,18);
            composeForm.setTab(items, selected);
            MIDApp.instance.showScreen(composeForm);
            return;
         }
      }else if(c == AppResources.deleteCommand)
      {
         if(items != null && items.length > 0)
         {
            MailItem[] openItems = null;
            // Runs only when the vector is already empty, so the clear and trim here change
            // nothing before the focused id is added.
            if(AppResources.selectedIds.size() <= 0)
            {
               AppResources.selectedIds.removeAllElements();
               AppResources.selectedIds.trimToSize();
               AppResources.selectedIds.addElement(String.valueOf(items[selected].getId()));
               selectionChanged = true;
            }else selectionChanged = false;
            
            if(AppResources.selectedIds.size() > 0)
            {            
               // markedItems returns only mails of this list, in reverse list order, even if other
               // marks are present.
               openItems = markedItems();
            
               if(listType == 2)
               {
                  if(MailSendTask.accountList != null && MailSendTask.accountList.length > 0)
                  {
                     synchronized(AppState.queueLock)
                     {
                        // When lastError is set, deletion stops if any chosen mail's date matches
                        // it; if none match, the queue is left as is and deletion goes on to
                        // confirmation.
                        if(MailSettings.lastError != null && MailSettings.lastError.length() > 0) 
                        {
                           for(int i = 0;i < openItems.length;i++)
                           {
                              if(MailSettings.lastError.equals(openItems[i].getDate()))
                              {
                                 SelectionCanvas errorPanel =
                                    new SelectionCanvas(AppResources.sendingWaitText,this,AppResources.backCommand,null,null,(byte) 0);
                                 MIDApp.instance.showScreen(errorPanel);
                                 return;
                              }
                           }
                        }else
                        {
                           MailItem[] newAccounts = null;
                           // Removes every chosen mail from the queue. The i-- rechecks the slot
                           // that the next entry shifted into: with queue ids 5, 7, 9 and chosen 5
                           // and 7, slot 0 loses 5, then again loses 7, leaving only 9.
                           for(int i = 0;i < MailSendTask.accountList.length;i++)
                           {
                              if(containsId(openItems, MailSendTask.accountList[i].getId()))
                              {
                                 newAccounts = new MailItem[MailSendTask.accountList.length - 1];
                                 if(i == 0)
                                    System.arraycopy(MailSendTask.accountList, 1, newAccounts, 0, newAccounts.length);
                                 else if(i == MailSendTask.accountList.length - 1)
                                    System.arraycopy(MailSendTask.accountList, 0, newAccounts, 0, newAccounts.length);
                                 else
                                 {
                                    System.arraycopy(MailSendTask.accountList, 0, newAccounts, 0, i);
                                    System.arraycopy(MailSendTask.accountList, i + 1, newAccounts, i, newAccounts.length - i);
                                 } 
                                 MailSendTask.accountList = null;
                                 MailSendTask.accountList = newAccounts;
                                 i--;
                              }
                           }
                        }
                     }
                  }
               }
            
               // No mail is removed here; the chosen mails go to a MailAction behind a
               // confirmation screen.
               openItems(openItems);
            }
         }
      }else if(c == AppResources.readCommand)
      {
         if(items != null && items.length > 0)
         {  
            boolean alreadyMarked = false;
            int count = 0;
            MailItem[] openItems = null;
            if(AppResources.selectedIds.size() <= 0)
            {
               selectionChanged = true;
               AppResources.selectedIds.removeAllElements();
               AppResources.selectedIds.trimToSize();
               AppResources.selectedIds.addElement(String.valueOf(items[selected].getId()));
            }else selectionChanged = false;
            
            if(AppResources.selectedIds.size() > 0)
            {
               synchronized(AppState.itemLock)
               {
                  int[] indexes = new int[AppResources.selectedIds.size()];
                  // Walks all stored entries, not just this list, under AppState.itemLock; an
                  // entry of type 1 gets status 3 and an entry of type 0 gets status 2, and count
                  // tallies the changes.
                  for(int i = MIDApp.entries.length - 1,j = 0;i >= 0;i--)
                  {
                    if(AppResources.selectedIds.indexOf(String.valueOf(MIDApp.entries[i].getId())) != -1
                       &&(MIDApp.entries[i].getType() == 1
                       || MIDApp.entries[i].getType() == 0))
                    {
                       if(MIDApp.entries[i].getType() == 1)
                          MIDApp.entries[i].setStatus((byte) 3);
                       else
                          MIDApp.entries[i].setStatus((byte) 2);
                       indexes[j] = i;
                       j++;
                       count++;
                    }
                  }
                  // A read-only list keeps its own array across the rebuild below, so the same
                  // change is applied to the shown items as well.
                  if(readOnly)
                  {
                     for(int i =0;i < items.length;i++)
                     {
                         if(AppResources.selectedIds.indexOf(String.valueOf(items[i].getId())) != -1
                              &&(items[i].getType() == 1
                              || items[i].getType() == 0))
                         {
                             if(items[i].getType() == 1)
                                items[i].setStatus((byte) 3);
                             else
                                items[i].setStatus((byte) 2);
                         }
                     }
                  }
                  // Folder counters drop by the number of changed mails: the matching group for
                  // group folders, or inboxUnreadCount for list type 1. Headers are saved only
                  // when something changed.
                  if(count > 0)
                  {
                     if(listType != 1)
                     {
                        for(int i = 0;i < MIDApp.groups.length;i++)
                        {
                           if(category == MIDApp.groups[i].getTypeCode()+6)
                              MIDApp.groups[i].adjustCount(-count);
                        }
                     }else
                        MIDApp.inboxUnreadCount -= count;
                     
                     DataTable dTable = new DataTable();
                     dTable.saveHeaders(MIDApp.currentAccount.getAccountName(),MIDApp.entries);
                  }
               }
            }
         }
         // Marks are always dropped after read, even when no entry changed.
         if(AppResources.selectedIds != null
               && AppResources.selectedIds.size() > 0)
         {
            AppResources.selectedIds.removeAllElements();
            AppResources.selectedIds.trimToSize();
         }
         // The list is replaced by a new instance so it shows the changed status; the read-only
         // variant is given the same array.
         MailListCanvas listCanvas = null;
         if(!readOnly)
            listCanvas = new MailListCanvas(listType,readOnly);
         else listCanvas = new MailListCanvas(listType,readOnly,items);
         MIDApp.instance.showScreen(listCanvas);
      }else if(c == AppResources.unreadCommand)
      {
         if(items != null && items.length > 0)
         {  
            boolean alreadyMarked = false;
            int count = 0;
            MailItem[] openItems = null;
            if(AppResources.selectedIds.size() <= 0)
            {
               selectionChanged = true;
               AppResources.selectedIds.removeAllElements();
               AppResources.selectedIds.trimToSize();
               AppResources.selectedIds.addElement(String.valueOf(items[selected].getId()));
            }else selectionChanged = false;
            
            if(AppResources.selectedIds.size() > 0)
            {
               synchronized(AppState.itemLock)
               {
                  int[] indexes = new int[AppResources.selectedIds.size()];
                  for(int i = MIDApp.entries.length - 1,j = 0;i >= 0;i--)
                  {
                    // Only entries whose id is marked and whose type is 3 or 2 are changed and
                    // counted.
                    if(AppResources.selectedIds.indexOf(String.valueOf(MIDApp.entries[i].getId())) != -1
                       &&(MIDApp.entries[i].getType() == 3
                       || MIDApp.entries[i].getType() == 2))
                    {
                       if(MIDApp.entries[i].getType() == 3)
                          MIDApp.entries[i].setStatus((byte) 1);
                       else
                          MIDApp.entries[i].setStatus((byte) 0);
                       indexes[j] = i;
                       j++;
                       count++;
                    }
                  }
                  if(readOnly)
                  {
                     for(int i =0;i < items.length;i++)
                     {
                         // Same change on the shown array of a read-only list, which the rebuilt
                         // list keeps.
                         if(AppResources.selectedIds.indexOf(String.valueOf(items[i].getId())) != -1)
                         {
                            if(items[i].getType() == 3
                               || items[i].getType() == 2)
                            {
                                if(items[i].getType() == 3)
                                   items[i].setStatus((byte) 1);
                                else
                                   items[i].setStatus((byte) 0);
                            }
                         }
                     }
                  }
                  // Group folders add count to the matching group and the inbox adds it to
                  // inboxUnreadCount; headers are saved only when something changed.
                  if(count > 0)
                  {
                     if(listType != 1)
                     {
                        for(int i = 0;i < MIDApp.groups.length;i++)
                        {
                           if(category == MIDApp.groups[i].getTypeCode()+6)
                              MIDApp.groups[i].adjustCount(count);
                        }
                     }else
                        MIDApp.inboxUnreadCount += count;
                     
                     DataTable dTable = new DataTable();
                     dTable.saveHeaders(MIDApp.currentAccount.getAccountName(),MIDApp.entries);
                  }
               }
            }
         }
         if(AppResources.selectedIds != null
               && AppResources.selectedIds.size() > 0)
         {
            AppResources.selectedIds.removeAllElements();
            AppResources.selectedIds.trimToSize();
         }
         
         MailListCanvas listCanvas = null;
         if(!readOnly)
            listCanvas = new MailListCanvas(listType,readOnly);
         else listCanvas = new MailListCanvas(listType,readOnly,items);
         MIDApp.instance.showScreen(listCanvas);
      }
      else if(c == AppResources.dateRangeCommand)
      {
         // Marks are cleared before the date range form opens; the form gets the focused mail and
         // the whole array.
         if(AppResources.selectedIds != null
            && AppResources.selectedIds.size() > 0)
         {
            AppResources.selectedIds.removeAllElements();
            AppResources.selectedIds.trimToSize();
         }
         
         if(items != null && items.length > 0)
         {   
            DateRangeForm dateForm = new DateRangeForm(this,items[selected],items,listType,readOnly);
            MIDApp.instance.showScreen(dateForm);   
         }
      }else if(c == AppResources.sendCommand)
      {
         // Sends the queued mails of the current account with a new MailSendTask, unless
         // MailSendCanvas.running is set, in which case sendingRetryText is shown.
         if(items != null && items.length > 0)
         {
            if(AppResources.selectedIds.size() <= 0)
            {
               selectionChanged = true;
               AppResources.selectedIds.removeAllElements();
               AppResources.selectedIds.trimToSize();
               AppResources.selectedIds.addElement(String.valueOf(items[selected].getId()));
            }else selectionChanged = false;
           
            if(AppResources.selectedIds != null
               && AppResources.selectedIds.size() > 0)
            {
               AppResources.selectedIds.removeAllElements();
               AppResources.selectedIds.trimToSize();
            }
             
            // The marks made just above have already been cleared at this point, so the send task
            // is started with an empty selectedIds.
            if(!MailSendCanvas.running)
            {
               MIDApp.instance.setPendingScreen(this);
               MailSendTask mailTask = new MailSendTask(MIDApp.currentAccount,true);
               mailTask.startSync();
            }else
            {   
               SelectionCanvas errorPanel =
                  new SelectionCanvas(AppResources.sendingRetryText,this,AppResources.backCommand,null,null,(byte) 0);
               MIDApp.instance.showScreen(errorPanel);             
            }
         }
      }else if(c == AppResources.moveCommand)
      {
         // Moves the marked mails, or the focused one alone, through an ItemListScreen picker in
         // mode 3 that returns to this list.
         if(items != null && items.length > 0)
         {
            if(AppResources.selectedIds.size() <= 0)
            {
               selectionChanged = true;
               AppResources.selectedIds.removeAllElements();
               AppResources.selectedIds.trimToSize();
               AppResources.selectedIds.addElement(String.valueOf(items[selected].getId()));
            }else selectionChanged = false;
            
            if(AppResources.selectedIds.size() > 0)
            {
               MailItem[] chosenItems = markedItems();
               // Marks left from another folder's list match none of these items.
               if(chosenItems.length == 0)
                  return;
               MIDApp.instance.setPendingScreen(this);
               ItemListScreen pickerScreen = null;
               // The read-only picker also receives the full shown array and the readOnly flag.
               if(!readOnly)
                  pickerScreen = new ItemListScreen(3,MIDApp.currentAccount,chosenItems,listType,
                                                        AppResources.backCommand,this,AppResources.okCommand);
               else
                  pickerScreen = new ItemListScreen(3,MIDApp.currentAccount,chosenItems,items,readOnly,listType,
                                                        AppResources.backCommand,this,AppResources.okCommand);
               MIDApp.instance.showScreen(pickerScreen);
            }
         }
      }else if(c == AppResources.syncCommand
                  || c == AppResources.receiveCommand)
      {         
           // Receive and sync pass the same total-mail, per-account and free-space checks as
           // compose, in that order.
           if(MIDApp.settings.getTotalMailCount() >= AppResources.maxTotalMails)
           {
              if(!SelectionCanvas.isPending())
              {
                 SelectionCanvas.setPending(true);
                 SelectionCanvas.showMessage(AppResources.totalReachedText);
              }
              return;
           }else if(MIDApp.currentAccount.getMaxPages() >= AppResources.maxAccountMails)
           {
              if(!SelectionCanvas.isPending())
              {
                 SelectionCanvas.setPending(true);
                 if(MIDApp.currentAccount.getDisplayName() == null
                     || MIDApp.currentAccount.getDisplayName().trim().equals(""))
                    SelectionCanvas.showMessage(MIDApp.currentAccount.getEmailAddress() + AppResources.accountFullSuffix);
                 else
                    SelectionCanvas.showMessage(MIDApp.currentAccount.getDisplayName() + AppResources.accountFullSuffix);
              }
              return;
           }
           
           if(!FileTool.hasFreeSpace())
           {
              SelectionCanvas errorPanel =
                new SelectionCanvas(AppResources.storageMissingText,this,AppResources.backCommand,null,null,(byte) 0);
              MIDApp.instance.showScreen(errorPanel);                      
              return;
           }

           // The busy flag is set before SyncScreen is created, so a second receive or sync while
           // one runs shows the defaultTitle message instead.
           if(MailProtocolClient.busy)
           {
              SelectionCanvas errorPanel =
              new SelectionCanvas(defaultTitle,this,AppResources.backCommand,null,null,(byte) 0);
              MIDApp.instance.showScreen(errorPanel);   
           }else
           {
              MIDApp.instance.setPendingScreen(this);
              MailProtocolClient.busy = true;
              // Only constructs SyncScreen; this method does not show it or keep a reference.
              SyncScreen syncScr = new SyncScreen(MIDApp.currentAccount);
           }
         }else if(c == AppResources.composeCommand)
         {
            // Compose clears marks, runs the memory, total, per-account and storage checks, then
            // opens an empty composer in mode 16.
            if(AppResources.selectedIds != null
               && AppResources.selectedIds.size() > 0)
            {
               AppResources.selectedIds.removeAllElements();
               AppResources.selectedIds.trimToSize();
            }
            DataTable dTable = new DataTable();
            int availableSize = dTable.getAvailableSize();
            if(availableSize < 51200)
            {      
               SelectionCanvas errorPanel =
                  new SelectionCanvas(AppResources.memoryNotEnoughText,this,AppResources.backCommand,null,null,(byte) 0);
               MIDApp.instance.showScreen(errorPanel);
               return;
            }else if(MIDApp.settings.getTotalMailCount() >= AppResources.maxTotalMails)
            {
               if(!SelectionCanvas.isPending())
               {
                  SelectionCanvas.setPending(true);
                  SelectionCanvas.showMessage(AppResources.totalReachedText);
               }
               return;
           }else if(MIDApp.currentAccount.getMaxPages() >= AppResources.maxAccountMails)
           {
              if(!SelectionCanvas.isPending())
              {
                 SelectionCanvas.setPending(true);
                 if(MIDApp.currentAccount.getDisplayName() == null
                    || MIDApp.currentAccount.getDisplayName().trim().equals(""))
                    SelectionCanvas.showMessage(MIDApp.currentAccount.getEmailAddress() + AppResources.accountFullSuffix);
                 else SelectionCanvas.showMessage(MIDApp.currentAccount.getDisplayName() + AppResources.accountFullSuffix);
              }
              return;
           }
           
           if(!FileTool.hasFreeSpace())
           {   
               SelectionCanvas errorPanel =
                new SelectionCanvas(AppResources.storageMissingText,this,AppResources.backCommand,null,null,(byte) 0);
               MIDApp.instance.showScreen(errorPanel);
               return;
           }
   
           MIDApp.instance.setPendingScreen(this);
           ComposeForm composeForm = new ComposeForm(null,16);
           MIDApp.instance.showScreen(composeForm);
         }else if(c == AppResources.openCommand)
         {
            // Drafts (type 4) open in composer mode 15; every other folder opens the focused mail
            // in a MailPageCanvas.
            if(items != null && items.length > 0)
            {
               if(listType == 4)
               {
                  DataTable dTable = new DataTable();
                  int availableSize = dTable.getAvailableSize();
                  if(availableSize < 51200)
                  {      
                     SelectionCanvas errorPanel =
                        new SelectionCanvas(AppResources.memoryNotEnoughText,this,AppResources.backCommand,null,null,(byte) 0);
                     MIDApp.instance.showScreen(errorPanel);
                     return;
                  }

                  if(!FileTool.hasFreeSpace())
                  {   
                     SelectionCanvas errorPanel = 
                        new SelectionCanvas(AppResources.storageMissingText,this,AppResources.backCommand,null,null,(byte) 0);
                     MIDApp.instance.showScreen(errorPanel);
                     return;
                  }
         
                  Account tmpAccount = new Account(items[focusIndex]);
                  String path = items[focusIndex].getStoragePrefix() + "Acc"
                                  + items[focusIndex].getAccountIndex() + "/"
                                  + "Mail" + items[focusIndex].getId() + "/mail.bdy";
                  FileTool file = new FileTool();
                  Account account = null;
                  if(file.open(path,1))
                  {
                     byte[] content = file.readAll();
                     file.close();
                     account = MailCodec.readFolder(tmpAccount, content);
                     // For drafts the body file E0.bdy is also read when the compose mode is 2 or
                     // 8, not only when the header says fully loaded.
                     if(account.isFullyLoaded()
                        || account.getComposeMode() == 2
                        || account.getComposeMode() == 8)
                     {
                        if(file.open(items[focusIndex].getStoragePrefix() + "Acc"
                                        + items[focusIndex].getAccountIndex() + "/"
                                        + "Mail" + items[focusIndex].getId() + "/E0.bdy",
                                        1))
                        {
                           content = file.readAll();
                           file.close();
                           MailAccount[] body = MailCodec.readDirectoryItems(content);
                           account.setAttachments(body);
                        }else
                           file.close();
                     } 
                  }else
                     file.close();
                  
                  if(account == null)
                  {
                     SelectionCanvas errorPanel =
                        new SelectionCanvas(AppResources.displayListError,this,AppResources.backCommand,null,null,(byte) 0);
                     MIDApp.instance.showScreen(errorPanel);
                     return;
                  }            
                  
                  MIDApp.instance.setPendingScreen(this);
                  ComposeForm composeForm = new ComposeForm(account,15);
                  composeForm.setTab(items, focusIndex);
                  MIDApp.instance.showScreen(composeForm);
               }else
               {
                  // The focused row is saved so the list built after the mail view returns to it;
                  // MailPageCanvas is only constructed here.
                  AppResources.focusIndexCopy = focusIndex;
                  MailPageCanvas detailCanvas = new MailPageCanvas(items,focusIndex,readOnly);
               }
            }
         // Repaints for every command that did not return early.
         repaint();
      }   
   }
   
   /**
    * Nulls each entry and then the field; for an empty array the field is left as it is.
    */
   private void clearItems()
   {
      if(items != null && items.length > 0)
      {
         for(int i = 0;i < items.length;i++)
            items[i] = null;
         items = null;
      }
   }
   
   /**
    * Puts the chosen mails behind a delete confirmation; does nothing for an empty array.
    */
   private void openItems(MailItem[] openItems)
   {
      if(openItems.length > 0)
      {
         // The confirmation gets the folder code, except in a group folder holding a flag-1 mail
         // among the chosen ones, where it gets 1 as for the inbox.
         int ip = category;
         if(category > 6)
         {
            for(int i = 0;i < openItems.length;i++)
            {
               if(openItems[i].getFlag() == 1)
               {
                  ip = 1;
                  break;
               }
            }
         }
      
         MailAction confirm = null;
         if(!readOnly)
            confirm = new MailAction(openItems);
         else confirm = new MailAction(openItems,items,readOnly);
         MessageScreen confirmPanel =
            new MessageScreen(AppResources.confirmDeleteMailsText,confirm,this,ip);           
         MIDApp.instance.showScreen(confirmPanel);
      }
   }

   /**
    * Draws one row by absolute index; its top is listTop + (index - topIndex) * rowHeight, so with
    * listTop 40, rowHeight 40, topIndex 3 and index 5 the row starts at y = 120.
    */
   public final void paintRow(int index,Graphics g)
   {
      // With no mails the centred empty message is drawn on each call, and the index check below
      // then returns since any index is at least 0.
      if(itemCount == 0)
      {
        g.setColor(31743);
        g.drawString(AppResources.noMailsText,
                        0 + AppResources.screenWidth/2,
                        listTop + (AppResources.screenHeight - listTop)/2,
                        Graphics.HCENTER|Graphics.TOP);
      }
      
      if(index >= itemCount)
         return;
      
      if((index % 2) != 0)
         g.setColor(15790320);
      else
         g.setColor(16777215);
      
      // The focused row gets a gradient from x = 36 to the scroll bar, inset one pixel top and
      // bottom so the separator lines stay visible.
      if(items.length > 0 && index == focusIndex)
         fillGradient(g,36,
                      listTop + (index - topIndex) * getRowHeight() + 1,
                      scrollBarX,
                      getRowHeight() - 2,
                      1);
      
      // The status icon is picked by the mail type and drawn at x = 18; anchor 20 is Graphics.TOP
      // | Graphics.LEFT. In the two-line layout it centres on the upper half: row top + rowHeight
      // / 4 - 6.
      if(AppResources.statusIcons[items[index].getType()] != null)
      {
         if(twoLineLayout)
            g.drawImage(AppResources.statusIcons[items[index].getType()],
                      18,
                      listTop + (index - topIndex) * getRowHeight() + getRowHeight()/4 - 6,
                      20);
         else g.drawImage(AppResources.statusIcons[items[index].getType()],
                      18,
                      listTop + (index - topIndex) * getRowHeight() + getRowHeight()/2 - 6,
                      20);
      }
      
      g.setColor(31743);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_LARGE));

      // Top of the 10-by-10 checkbox at x = 4; with rowHeight 40 in the two-line layout it is row
      // top + 10 - 4 = row top + 6.
      int offset = listTop + (index - topIndex) * getRowHeight() + getRowHeight()/2 - 4;
      if(twoLineLayout)
         offset = listTop + (index - topIndex) * getRowHeight() + getRowHeight()/4 - 4;
      g.drawRect(4,offset,10,10);
      
      int id = items[index].getId();
      // A mark is drawn as two black lines forming a tick, the second rising 4 pixels above the
      // box.
      if(AppResources.selectedIds.indexOf(String.valueOf(id)) != -1)
      {
         g.setColor(0);
         g.drawLine(6,offset + 3,9,offset + 8);
         g.drawLine(9,offset + 8,16,offset - 4);
      }
      
      if(items[index].getSubject() != null)
      {
         g.setColor(0);
         Font font = AppResources.defaultFont;
         g.setFont(font);
         // Mails of type 0 or 1 are drawn in titleFont and all others in defaultFont.
         if(items[index].getType() == 0
            || items[index].getType() == 1)
            g.setFont(AppResources.titleFont);
         else g.setFont(AppResources.defaultFont);
         
         // The sender field is split into addresses and joined back, then trimToEmpty is applied
         // to the result.
         String address = MailUtils.joinAddresses(MailUtils.splitAddresses(items[index].getSender()));
         address = MailUtils.trimToEmpty(address);
         // Subject and sender are cut to 190 and 150 pixels by truncateText, which measures with
         // fontCache or titleFont rather than the font set on g.
         String subject = truncateText(items[index].getSubject(),190);
         address = truncateText(address,150);
         String date = items[index].getDate();
         String time = null;
         if(twoLineLayout)
         {
            // Day part of the current time string, everything before its first space, used to tell
            // today's mails from older ones.
            String currentDetailDate = MailUtils.currentTimeString().substring(0,MailUtils.currentTimeString().indexOf(" "));
            // A numeric date is milliseconds: format style 2 is used when its day, style 1, equals
            // today, otherwise style 4.
            if(MailUtils.isDigits(date))
            {
               String day = MailUtils.formatDate(Long.parseLong(date),(byte) 1,false);
               if(currentDetailDate.trim().equals(day.trim()))
                  time = MailUtils.formatDate(Long.parseLong(date),(byte) 2,false);
               else
                  time = MailUtils.formatDate(Long.parseLong(date),(byte) 4,false);
            }else
            {
               // A text date is read as day, space, time: today's mail shows the time without its
               // last 3 characters, e.g. hh:mm:ss becomes hh:mm; an older mail shows the day after
               // its first hyphen.
               String day = date.substring(0,date.indexOf(" "));
               if(currentDetailDate.trim().equals(day.trim()))
               {
                  time = date.substring(date.indexOf(" ") + 1,date.length()-3);                  
               }else{
                  time = day.trim().substring(day.indexOf("-")+1,day.length());
               }
            }
            // The date is cut to the width of "ww:00"; if nothing could be formed, the time part
            // of the current time string is shown instead.
            if(time != null && !time.equals(""))
               date = TextCodec.truncateToWidth(time,g.getFont(),g.getFont().stringWidth("ww:00"));
            else
               date = MailUtils.currentTimeString().substring(MailUtils.currentTimeString().indexOf(" "),MailUtils.currentTimeString().length());
            
            // The sender gets what is left between x = 40 and the date: scrollBarX - 1 - dateWidth
            // - 2 - 40, e.g. 230 - 1 - 40 - 2 - 40 = 147 pixels.
            address = TextCodec.truncateToWidth(address,g.getFont(), scrollBarX - 1 - g.getFont().stringWidth("ww:00") - 2 - 40);
         }
         
         if(twoLineLayout)
         {
            // Upper line: sender at x = 40 and date right-aligned to scrollBarX - 1; lower line:
            // subject, starting half a row lower.
            g.drawString(address,40,listTop + (index - topIndex) * getRowHeight() + 2,Graphics.LEFT|Graphics.TOP);
         
            g.drawString(date,
                          scrollBarX - 1 - g.getFont().stringWidth(date),
                          listTop + (index - topIndex) * getRowHeight() + 2,
                          Graphics.LEFT|Graphics.TOP);
         
            g.drawString(subject,40,listTop + (index - topIndex) * getRowHeight() + rowHeight/2 + 2,
                        Graphics.LEFT|Graphics.TOP);  
         }else
         {
            g.drawString(subject,40,listTop + (index - topIndex) * getRowHeight() + 2,
                        Graphics.LEFT|Graphics.TOP);
         }
         
         // Separator along the row's bottom edge from x = 36 to the screen edge, drawn only for
         // mails that have a subject.
         g.drawLine(36,listTop + (index - topIndex) * getRowHeight() + getRowHeight(),
                       AppResources.screenWidth,listTop + (index - topIndex) * getRowHeight() + getRowHeight());
      }
   }
   
   /**
    * Readies the list for display. updateContent must run before the clamps because it sets
    * itemCount; the thumb is computed last from the clamped topIndex.
    */
   protected final void prepare()
   {
      screenTitle = getCategoryName(listType);
      updateThumb();
      updateContent();
      // With no mails both indexes go to 0; otherwise an index past the end goes to the last mail,
      // and the saved copy is updated to match.
      if(topIndex > getItemCount() - 1)
      {
         topIndex = getItemCount() == 0 ? 0 : getItemCount() - 1;
         AppResources.topIndexCopy = topIndex;
      }
      if(focusIndex > getItemCount() - 1)
      {
         focusIndex = getItemCount() == 0 ? 0 : getItemCount() - 1;
         AppResources.focusIndexCopy = focusIndex;
      }

      if(getItemCount() > visibleRows)
      {
         // With a 280-pixel list, 15 padding, 20 mails and 7 visible rows: track 250, thumbHeight
         // 250 * 7 / 20 = 87, and at topIndex 5 thumbY = 5 * 250 / 20 + 43 + 15 + listTop = 62 +
         // 58 + 40 = 160 when listTop is 40.
         thumbHeight = (listBottom - listTop - 2*scrollPadding)*visibleRows/getItemCount();
         thumbY = topIndex*(listBottom - listTop - 2*scrollPadding)/getItemCount() + thumbHeight/2 + scrollPadding + listTop;
      }

      // The first and last pages override the computed position: 0 at the top, and listBottom -
      // scrollBarWidth / 2 on the last page. A list that fits on one page keeps topIndex 0 and so
      // gets 0.
      if(topIndex == 0)
         thumbY = 0;
      if(topIndex == getItemCount() - visibleRows)
         thumbY = listBottom - scrollBarWidth/2;

      repaint();
      serviceRepaints();
   }
  
   /**
    * Codes 1 to 4 map to the fixed folder labels; any other code is matched against each group's
    * type code plus 6, and an unmatched code gives an empty string.
    */
   public static String getCategoryName(int category)
   {
      String title = "";
      if(category == 1)
         title = AppResources.inboxLabel;
      else if(category == 2)
         title = AppResources.outboxLabel;
      else if(category == 3)
         title = AppResources.sentLabel;
      else if(category == 4)
         title = AppResources.draftsLabel;
      else if(MIDApp.groups != null && MIDApp.groups.length > 0)
            for(int i = 0;i < MIDApp.groups.length;i++)
               if(category == MIDApp.groups[i].getTypeCode()+6)
               {
                  title = MIDApp.groups[i].getDisplayName();
                  break;
               }
      return title;
   }    
   
   /**
    * Fills tabCodes with 1 to 4 and then each group's type code plus 6 in group order, matching
    * the size chosen in the constructor.
    */
   private void updateThumb()
   {
      tabCodes[0] = 1;
      tabCodes[1] = 2;
      tabCodes[2] = 3;
      tabCodes[3] = 4;
      if(MIDApp.groups != null && MIDApp.groups.length > 0)
      {
            for(int i = 0;i < MIDApp.groups.length;i++)
               tabCodes[i + 4] = MIDApp.groups[i].getTypeCode()+6;
      }
   }
  
  /**
   * Redraws the header: the title gets readOnlySuffix for read-only lists and is centred, e.g. a
   * 100-pixel title on a 240-pixel screen starts at x = 70.
   */
  public final void paintExtras(Graphics g)
  {
      screenTitle = getCategoryName(listType);
      if(readOnly)
        screenTitle = screenTitle+AppResources.readOnlySuffix;
      updateThumb();

      fillGradient(g,0,0,AppResources.screenWidth,getHeaderHeight(),0);
      g.setFont(AppResources.defaultFont);
      String label = screenTitle;
      int length = g.getFont().stringWidth(label);
      int xPos = 0;
      boolean truncate = false;
      if(AppResources.screenWidth - length >= 2)
         xPos = (AppResources.screenWidth - length)/2;
      else
      {
         // When fewer than 2 pixels would be spare, the title is shortened with an ellipsis to the
         // screen width minus 2 and then centred.
         label = MailUtils.truncateWithEllipsis(screenTitle,AppResources.screenWidth - 2,g.getFont());
         length = g.getFont().stringWidth(label);
         xPos = (AppResources.screenWidth - length)/2;
      }     
      MailUtils.drawOutlinedString(label,xPos,5,g,0,16777215);      
   }

   /**
    * True for a point in the header band, y from 10 to listTop, and x from scrollBarX - 50 to
    * scrollBarX - 40; with scrollBarX 230 that is x 180 to 190.
    */
   private boolean inLeftHotspot(int x, int y)
   {
      if(x < scrollBarX - 50)
      {
         return false;
      }

      if(y < 10)
      {
         return false;
      }

      if(x > (scrollBarX - 40))
      {
         return false;
      }

      if(y > listTop)
      {
         return false;
      }

      return true;
   }

   /**
    * True for a point in the same header band with x from scrollBarX - 40 to the screen width; the
    * column x = scrollBarX - 40 belongs to both hotspots.
    */
   private boolean inRightHotspot(int x, int y)
   {
      if(x < scrollBarX - 40)
      {
         return false;
      }

      if(y < 10)
      {
         return false;
      }

      if(x > AppResources.screenWidth)
      {
         return false;
      }

      if(y > listTop)
      {
         return false;
      }

      return true;
   }

   /**
    * Records where the press landed before passing it to the superclass, so pointerDragged and
    * pointerReleased can compare their points with it.
    */
   public final void pointerPressed(int x, int y)
   {
      lastDragIndex = -1;  
      pressedIndex = getIndexAt(x, y);

      if(pressedIndex != -1)
      {
         pressedOnItem = isRowHit(x,y,pressedIndex);
      } else
      {
         pressedInLeftZone = inLeftHotspot(x, y);
         pressedInRightZone = inRightHotspot(x, y);
      }
      super.pointerPressed(x, y);
   }
   
   /**
    * Dragging over mark areas toggles each row's mark once as the pointer enters it, but only if
    * the press also began on a row hit per isRowHit.
    */
   public final void pointerDragged(int x, int y)
   {
      int index = getIndexAt(x,y);
      if(isRowHit(x,y,index) && pressedOnItem)
      {
         if(lastDragIndex == index)
         {
            return;
         }
         lastDragIndex = index;
         
         // getIndexAt gives a visible row; adding topIndex turns it into the position in items.
         index += topIndex;
         if(index >= 0)
         {
            int id = items[index].getId();
            int idIndex =
            AppResources.selectedIds.indexOf(String.valueOf(id));
            if(idIndex != -1)
            {
               AppResources.selectedIds.removeElementAt(idIndex);
               AppResources.selectedIds.trimToSize();
            }else if(idIndex == -1)
            {
                AppResources.selectedIds.addElement(String.valueOf(id));
            }
            int yOffset = listTop + (index - topIndex) * getRowHeight() + getRowHeight()/2 - 4;  
            if(twoLineLayout)
               yOffset = listTop + (index - topIndex) * getRowHeight() + getRowHeight()/4 - 4;

            // Repaints only a 13-by-18 box around the checkbox, enough to cover the tick that
            // rises above the box.
            repaint(4,
              yOffset - 8,
              13,
              18);
         }   
      }   
      // Setting selectedIndex to 0 tells pointerReleased that a drag happened, so the drag's own
      // toggle is not followed by a second one at release.
      selectedIndex = 0;
   }
   
   /**
    * Decides what a release does: ignore header hotspot taps, toggle a mark, or focus and open the
    * tapped mail.
    */
   public final void pointerReleased(int x, int y)
   {
      int index = getIndexAt( x, y );
      
      // A press and release both off the rows and within the same header hotspot end here with no
      // further action.
      if(pressedIndex == -1 && index == -1)
      {
         if((pressedInLeftZone && inLeftHotspot(x, y))
                 || (pressedInRightZone && inRightHotspot(x, y)))
         {
            selectedIndex = -1;
            return;
         }
      }

      if(index == -1) {
         selectedIndex = -1;
         return;
      }

      // A tap on a row's mark area toggles that mark, unless a drag already did so.
      if(isRowHit(x,y,index) && pressedOnItem)
      {
         if(selectedIndex != 0)
         {
            toggleSelection(index + topIndex);
         }

         selectedIndex = -1;
         lastDragIndex = -1;
      } else if(!pressedOnItem
               && !isRowHit(x,y,index)
               && (x <= AppResources.screenWidth - scrollBarWidth))
      {
         selectedIndex = -1;
         setSelected(topIndex + index);
         saveSelectionState();
         repaint();
         serviceRepaints();
         
         if(AppResources.selectedIds != null
            && AppResources.selectedIds.size() > 0)
         {
            AppResources.selectedIds.removeAllElements();
            AppResources.selectedIds.trimToSize();
         }
         if(listType == 4)
         {
            DataTable dTable = new DataTable();
            int availableSize = dTable.getAvailableSize();
            if(availableSize < 51200)
            {      
               SelectionCanvas errorPanel =
                   new SelectionCanvas(AppResources.memoryNotEnoughText,this,AppResources.backCommand,null,null,(byte) 0);
               MIDApp.instance.showScreen(errorPanel);
               return;
            }
            
            if(!FileTool.hasFreeSpace())
            {   
               SelectionCanvas errorPanel = 
               new SelectionCanvas(AppResources.storageMissingText,this,AppResources.backCommand,null,null,(byte) 0);
               MIDApp.instance.showScreen(errorPanel);  
               return;
            }
         
            // The open logic uses index + topIndex for every item access, since index here is the
            // visible row.
            Account tmpAccount = new Account(items[index + topIndex]);
            String path = items[index + topIndex].getStoragePrefix() + "Acc"
                                  + items[index + topIndex].getAccountIndex() + "/"
                                  + "Mail" + items[index + topIndex].getId() + "/mail.bdy";
            FileTool file = new FileTool();
            Account account = null;
            if(file.open(path,1))
            {
               byte[] content = file.readAll();
               file.close();
               account = MailCodec.readFolder(tmpAccount, content);
               if(account.isFullyLoaded())
               {
                  if(file.open(items[index + topIndex].getStoragePrefix() + "Acc"
                                  + items[index + topIndex].getAccountIndex() + "/"
                                  + "Mail" + items[index + topIndex].getId() + "/E0.bdy",
                                  1))
                  {
                     content = file.readAll();
                     file.close();
                     MailAccount[] body = MailCodec.readDirectoryItems(content);
                     account.setAttachments(body);
                  }else
                     file.close();
               } 
            }else
               file.close();
            if(account == null)
            {
               SelectionCanvas errorPanel =
                  new SelectionCanvas(AppResources.displayListError,this,AppResources.backCommand,null,null,(byte) 0);
               MIDApp.instance.showScreen(errorPanel);
               return;
            }
                        
            MIDApp.instance.setPendingScreen(this);
            ComposeForm composeForm = new ComposeForm(account,15);
            
            composeForm.setTab(items, (index + topIndex));
            MIDApp.instance.showScreen(composeForm);
         }else
         {
            AppResources.focusIndexCopy = index + topIndex;
            MailPageCanvas detailCanvas = new MailPageCanvas(items,index + topIndex,readOnly);
         }
      }  
   }
   
   /**
    * index is a position in items; the id mark and the matching Integer in selectedIndexes are
    * added or removed together, and the current rows are saved before repainting.
    */
   private void toggleSelection(int index)
   {
      int id = items[index].getId();
      int idIndex =AppResources.selectedIds.indexOf(String.valueOf(id));
      if(idIndex != -1)
      {
         AppResources.selectedIds.removeElementAt(idIndex);
         AppResources.selectedIds.trimToSize();
         // Removes this row's index from selectedIndexes by value, since drag and key 5 update
         // only selectedIds.
         AppResources.selectedIndexes.removeElement(new Integer(index));
         AppResources.selectedIndexes.trimToSize();
      }else
      {
         AppResources.selectedIds.addElement(String.valueOf(id));
         AppResources.selectedIndexes.addElement(new Integer(index));
      }
      
      saveSelectionState();
      repaint();
   }
   
   /**
    * The items whose ids are marked, sized to them alone, so marks left from another folder's list
    * leave no empty slot. Items are scanned from last to first, so the marked mails come in reverse
    * list order.
    */
   private MailItem[] markedItems()
   {
      // Counting first sizes the result exactly to the marked mails of this list.
      int count = 0;
      for(int i = 0;i < items.length;i++)
      {
         if(AppResources.selectedIds.indexOf(String.valueOf(items[i].getId())) != -1)
            count++;
      }
      MailItem[] marked = new MailItem[count];
      for(int i = items.length - 1,j = 0;i >= 0;i--)
      {
         if(AppResources.selectedIds.indexOf(String.valueOf(items[i].getId())) != -1)
            marked[j++] = items[i];
      }
      return marked;
   }
   
   /**
    * Linear search by id; the queue removal calls it once per queue entry.
    */
   private static boolean containsId(MailItem[] list, int id)
   {
      for(int k = 0;k < list.length;k++)
         if(list[k].getId() == id)
            return true;
      return false;
   }
   
   /**
    * Stores the current rows in the shared copies that the next list's constructor reads.
    */
   private void saveSelectionState()
   {
      AppResources.focusIndexCopy = focusIndex;
      AppResources.topIndexCopy = topIndex;
   }

   protected final void keyPressed(int keyCode)
   {
      lastKeyTime = System.currentTimeMillis(); //Used for repetition detection
      // Up and down scroll and move the focus by one row, then save the rows so a rebuilt list
      // starts at the same place.
      if(keyCode == AppResources.keyUp)
      {
         super.scrollBy(-1);
         super.moveSelection(-1);
         saveSelectionState();
         repaint();
         return;
      }
      
      if(keyCode == AppResources.keyDown)
      {
         super.scrollBy(1);
         super.moveSelection(1);
         saveSelectionState();
         repaint();
         return;
      }
      
      // The next screen is created before saveSelectionState runs, so its constructor reads the
      // rows saved earlier, not this call's.
      if(keyCode == AppResources.keyLeft)
      {
         shiftTabCode((byte) -1);
         MIDApp.instance.showScreen(MIDApp.createScreen(currentTabCode));
         saveSelectionState();
         return;
      }
      
      if(keyCode == AppResources.keyRight)
      {
         shiftTabCode((byte) 1);
         MIDApp.instance.showScreen(MIDApp.createScreen(currentTabCode));
         saveSelectionState();
         return;
      }   
     
      // Fire clears all marks, then opens the focused mail: drafts in the composer, any other
      // folder in a MailPageCanvas.
      if(keyCode == AppResources.keyFire)
      {
         if(AppResources.selectedIds != null
            && AppResources.selectedIds.size() > 0)
         {
            AppResources.selectedIds.removeAllElements();
            AppResources.selectedIds.trimToSize();
         }

         if(items != null && items.length > 0)
         {
            if(listType == 4)
            {
               DataTable dTable = new DataTable();
               int availableSize = dTable.getAvailableSize();
               if(availableSize < 51200)
               {      
                  SelectionCanvas errorPanel =
                        new SelectionCanvas(AppResources.memoryNotEnoughText,this,AppResources.backCommand,null,null,(byte) 0);
                  MIDApp.instance.showScreen(errorPanel);
                  return;
               }
         
               if(!FileTool.hasFreeSpace())
               {   
                  SelectionCanvas errorPanel = 
                    new SelectionCanvas(AppResources.storageMissingText,this,AppResources.backCommand,null,null,(byte) 0);
                  MIDApp.instance.showScreen(errorPanel);
                  return;
               }
         
               Account tmpAccount = new Account(items[focusIndex]);
               String path = items[focusIndex].getStoragePrefix() + "Acc"
                                   + items[focusIndex].getAccountIndex() + "/"
                                   + "Mail" + items[focusIndex].getId() + "/mail.bdy";
               FileTool file = new FileTool();
               Account account = null;
               if(file.open(path,1))
               {
                  byte[] content = file.readAll();
                  file.close();
                  account = MailCodec.readFolder(tmpAccount, content);
                  if(account.isFullyLoaded()
                     || account.getComposeMode() == 2
                     || account.getComposeMode() == 8)
                  {
                     if(file.open(items[focusIndex].getStoragePrefix() + "Acc"
                                     + items[focusIndex].getAccountIndex() + "/"
                                     + "Mail" + items[focusIndex].getId() + "/E0.bdy",
                                     1))
                     {
                        content = file.readAll();
                        file.close();
                        MailAccount[] body = MailCodec.readDirectoryItems(content);
                        account.setAttachments(body);
                     }else 
                        file.close();
                  } 
               }else file.close();
               
               if(account == null)
               {
                  SelectionCanvas errorPanel =
                     new SelectionCanvas(AppResources.displayListError,this,AppResources.backCommand,null,null,(byte) 0);
                  MIDApp.instance.showScreen(errorPanel);
                  return;
               }   
                  
               MIDApp.instance.setPendingScreen(this);
               ComposeForm composeForm = new ComposeForm(account,15);
               composeForm.setTab(items, focusIndex);
               MIDApp.instance.showScreen(composeForm);
            }else
            {
               AppResources.focusIndexCopy = focusIndex;
               MailPageCanvas detailCanvas = new MailPageCanvas(items,focusIndex,readOnly);  
            }
         }   
         
         repaint();
         return;
      }
    
      // Key code -6 saves the current rows only when isModified reports a change.
      if(keyCode == -6)
      {
         if(isModified())
            saveSelectionState();
         repaint();
         return;
      }
      
      // Key code -7 resets the modified state when set, otherwise it returns to the home screen.
      if(keyCode == -7)
      {
         if(isModified())
         {
            resetModified(false);
         }else
         {
            MIDApp.instance.showScreen(MIDApp.createHome());
         }
         repaint();
         return;
      }
      
      // The keys below act on a mail, so they are ignored in an empty or unloaded list.
      if(items == null || items.length == 0)
         return;
      
      // The delete key toggles the focused mark through toggleSelection, which also keeps
      // selectedIndexes and saves the rows.
      if(keyCode == AppResources.keyDeleteCode)
      {
         toggleSelection(focusIndex);
         return;
      }
      
      // key 5 toggles the selection mark of the current row
      if(keyCode == 53)
      {
         int selected = getSelected();
         boolean add = true;
         // Any id equal to the focused one is removed and the method returns; only when no match
         // exists is the id added below.
         if(!AppResources.selectedIds.isEmpty())
         { 
            for(int i = 0;i < AppResources.selectedIds.size();i++)
               if(AppResources.selectedIds.elementAt(i).equals(String.valueOf(items[selected].getId())))
               {
                  add = false;
                  AppResources.selectedIds.removeElementAt(i);
                  repaint();
                  serviceRepaints();
                  break;
               }
         
            if(!add)
               return;
         }
       
         AppResources.selectedIds.addElement(String.valueOf(items[selected].getId()));
         repaint();
         serviceRepaints();
      }
   }

   /**
    * Limits held up and down keys to one step per 300 ms: a repeat 200 ms after the last move is
    * ignored, one 320 ms after moves and resets the timer.
    */
   protected final void keyRepeated(int keyCode)
   {
      long currentTime = System.currentTimeMillis();
      
      if(keyCode == AppResources.keyUp)
      {
         if(currentTime - lastKeyTime >= 300)
         {
            lastKeyTime = currentTime;
            super.scrollBy(-1);
            super.moveSelection(-1);
            saveSelectionState();
            repaint();
         }
      }else if(keyCode == AppResources.keyDown)
      {
         currentTime = System.currentTimeMillis();
         if(currentTime - lastKeyTime >= 300)
         {
            lastKeyTime = currentTime;
            super.scrollBy(1);
            super.moveSelection(1);
            saveSelectionState();
            repaint();
         }
      }
   }
   
   /**
    * Wraps in both directions; adding the length keeps the value non-negative because Java's %
    * keeps the dividend's sign. With 6 codes, index 0 and delta -1 gives (6 + 0 - 1) % 6 = 5.
    */
   private void shiftTabCode(byte delta)
   {
      tabIndex = (tabCodes.length + tabIndex + delta) % tabCodes.length;
      currentTabCode = tabCodes[tabIndex];
   }
   
   /**
    * Returns "" for null or empty text, the whole text when it fits, and otherwise a shortened
    * prefix with "..." appended.
    */
   private static String truncateText(String text,int width)
   {
      if(text == null || text.length() <= 0)
         return "";
 
      Font f = AppResources.fontCache == null ? AppResources.titleFont:AppResources.fontCache;
      int index = 0;
      int tmpW = 0;
      boolean jumpOut = false;
 
      // Grows the prefix one character at a time until it is wider than width; index ends as the
      // length of the longest prefix that fits.
      while(!jumpOut && index < text.length())
      {
         String tmpText = text.substring(0,index + 1);
         tmpW = f.charsWidth(tmpText.toCharArray(),0,tmpText.length());
         if(tmpW > width)
            jumpOut = true;
         else
            index++;    
      }
 
      // One more fitting character is dropped to leave room for the dots. With 10-pixel characters
      // and width 190, 19 characters fit, so 18 are kept and then "..." is added.
      if(jumpOut)
         return text.substring(0,index - 1) + "...";
      else
         return text;
   }
}
