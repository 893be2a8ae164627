package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Folder overview list: four fixed folders followed by one row per entry in MIDApp.groups. Focus
 * and scroll position carry over between instances through AppResources.
 */
public final class FolderListScreen extends ScrollableList implements Runnable, CommandListener {
   private Vector lines = new Vector();
   private int pressedIndex;
   private long lastKeyTime;

   public FolderListScreen() {
       // Only the four fixed folders are counted here; prepare adds one row per group.
       super.itemCount = 4;
       // Restores the position that saveSelection stored from an earlier instance.
       super.topIndex = AppResources.savedTopIndex;
       super.focusIndex = AppResources.savedFocusIndex;

       Thread thread;
       (thread = new Thread(this)).start();
       this.addCommand(AppResources.exitCommand);
       // Compose, open and both receive commands are added only when there is a current account
       // that allows sending. That is why commandAction reads currentAccount in those branches
       // without a null check.
       if (MIDApp.currentAccount != null && MIDApp.currentAccount.isSendEnabled()) {
           this.addCommand(AppResources.composeCommand);
           this.addCommand(AppResources.openCommand);
           // Both receive commands are handled the same way; which one is added only reflects
           // whether the account is busy or locked.
           if (!MIDApp.currentAccount.isBusy() && !MIDApp.currentAccount.isLocked()) {
               this.addCommand(AppResources.receiveCommand);
           } else {
               this.addCommand(AppResources.syncCommand);
           }
       }

       this.addCommand(AppResources.accountsCommand);
       this.addCommand(AppResources.systemSettingsCommand);
       this.addCommand(AppResources.cmdFolders);
       this.addCommand(AppResources.settingsCommand);
       this.addCommand(AppResources.aboutCommand);
       this.addCommand(AppResources.cmdMenuForm);
       this.setCommandListener(this);
   }

   /**
    * Draws one row; rows at or past itemCount are skipped.
    */
   public final void paintRow(int row, Graphics g) {
       if (row > super.itemCount - 1) return;
       
       // Alternating row highlighting
       if (row % 2 != 0) {
           g.setColor(0xF0F0F0);
       } else {
           g.setColor(0xFFFFFF);
       }
       
       // Selected row highlighting
       if (this.getItemCount() > 0 && row == super.focusIndex) {
           // The focus bar is inset by one pixel at the top and bottom of the row.
           ScrollableList.fillGradient(g, 38, this.getListTop() + (row - super.topIndex) * this.getRowHeight() + 1, 
               super.scrollBarX, this.getRowHeight() - 2, 1);
       }
       
       // Draw icon
       Image icon;
       if ((icon = getIcon(row)) != null) {
           // The offset of 12 from the row middle centres an icon 24 pixels high. Anchor 20 is TOP
           // | LEFT.
           g.drawImage(icon, 8, this.getListTop() + (row - super.topIndex) * this.getRowHeight() + this.getRowHeight() / 2 - 12, 20);
       }
       
       // Draw text with truncation
       String text = (String) this.lines.elementAt(row);
       if (text == null) return;
       
       g.setColor(0x000000);
       g.setFont(AppResources.titleFont);
       Font font = g.getFont();
       AppResources.lastFont = font;
       
       // Splits at the last opening parenthesis (char 40), so the count text added by prepare
       // stays visible and only the name is shortened.
       int suffixStart = text.lastIndexOf(40);
       String prefix = null;
       String suffix = null;
       if (suffixStart >= 0) {
           suffix = text.substring(suffixStart, text.length());
           prefix = text.substring(0, suffixStart);
       } else {
           suffix = "0";
           prefix = text;
       }
       
       int tooWide = 0;
       int length = 0;
       String candidate = null;
       
       // Truncate long text
       while (tooWide == 0 && length < prefix.length()) {
           if (suffixStart >= 0) {
               candidate = (new StringBuffer()).append(prefix.substring(0, length + 1)).append(suffix).toString();
           } else {
               candidate = prefix.substring(0, length + 1);
           }
           
           if (font.charsWidth(candidate.toCharArray(), 0, candidate.length()) > 170) {
               tooWide = 1;
           } else {
               length++;
           }
       }
       
       // Keeps one character fewer than the last length that fitted, to make room for the
       // ellipsis. Example: if 9 characters plus "(2/5)" fit and 10 do not, the row shows 8
       // characters, then "...", then "(2/5)".
       if (tooWide != 0) {
           if (suffixStart >= 0) {
               text = (new StringBuffer()).append(prefix.substring(0, length - 1)).append("...").append(suffix).toString();
           } else {
               text = (new StringBuffer()).append(prefix.substring(0, length - 1)).append("...").toString();
           }
       }
       
       // Text starts 3 pixels below the row top, at x 42, clear of the icon.
       g.drawString(text, 42, this.getListTop() + (row - super.topIndex) * this.getRowHeight() + 3, 20);
   }

   public final void updateContent() {
   }

   private static Image getIcon(int row) {
       switch(row) {
       case 0: return AppResources.iconOne;
       case 1: return AppResources.iconTwo;
       case 2: return AppResources.iconThree;
       case 3: return AppResources.iconFour;
       default: return AppResources.iconFive;
       }
   }

   protected final void keyPressed(int keyCode) {
       // Every press is time-stamped for the 300 ms throttle in keyRepeated.
       this.lastKeyTime = System.currentTimeMillis();
       // Presses that arrive while a paint is in progress are dropped after the time stamp is
       // taken.
       if (super.painting) return;
       
       if (keyCode == AppResources.keyUp) {
           // Selection is saved after both the scroll and the move, so the stored indices match
           // the new position.
           this.scrollBy(-1);
           this.moveSelection(-1);
           this.saveSelection();
       } else if (keyCode == AppResources.keyDown) {
           this.scrollBy(1);
           this.moveSelection(1);
           this.saveSelection();
       } else if (keyCode != -6 && keyCode != AppResources.keyFire) {
           if (keyCode == -7) {
               MIDApp.instance.exit();
           }
       } else {
           this.openSelected();
           this.saveSelection();
       }
       
       this.repaint();
   }

   protected final void keyRepeated(int keyCode) {
       long now = System.currentTimeMillis();
       if (keyCode == AppResources.keyUp) {
           // Auto-repeat moves at most one row per 300 ms.
           if (now - this.lastKeyTime >= 300L) {
               this.lastKeyTime = now;
               this.scrollBy(-1);
               this.moveSelection(-1);
               this.saveSelection();
               this.repaint();
           }
       } else if (keyCode == AppResources.keyDown) {
           now = System.currentTimeMillis();
           if (now - this.lastKeyTime >= 300L) {
               this.lastKeyTime = now;
               this.scrollBy(1);
               this.moveSelection(1);
               this.saveSelection();
               this.repaint();
           }
       }
   }

   public final void commandAction(Command command, Displayable displayable) {
       if (command == AppResources.aboutCommand) {
           AboutCanvas aboutCanvas = new AboutCanvas(this);
           MIDApp.instance.showScreen(aboutCanvas);
           
       } else if (command == AppResources.exitCommand) {
           MIDApp.instance.setPendingScreen(this);
           Canvas messageScreen = new MessageScreen(AppResources.confirmText, null, null);
           MIDApp.instance.showScreen(messageScreen);
           messageScreen.repaint();
           
       } else if (command == AppResources.cmdMenuForm) {
           new MenuForm(this);
           
       } else if (command == AppResources.accountsCommand) {
           MIDApp.instance.showScreen(new MailAccountScreen(this));
           
       } else if (command == AppResources.settingsCommand) {
           AppResources.menuRootIndex = 0;
           AppResources.menuRootTop = 0;
           MIDApp.instance.showScreen(new MenuScreen());
           
       } else if (command == AppResources.cmdFolders) {
           // The folder form needs an account; without one the command does nothing.
           if (MIDApp.currentAccount == null) return;
           
           MIDApp.instance.setPendingScreen(this);
           MIDApp.instance.showScreen(new FolderForm(0, "", "", MIDApp.currentAccount, null));
           
       } else if (command != AppResources.receiveCommand && command != AppResources.syncCommand) {
           SelectionCanvas notice;
           if (command == AppResources.composeCommand) {
               DataTable table;
               int availableSize;
               // Compose needs at least 51200 bytes (50 KB) free in DataTable storage before any
               // other check runs.
               if ((availableSize = (table = new DataTable()).getAvailableSize()) < 51200) {
                   notice = new SelectionCanvas(AppResources.msgTooSmall, this, AppResources.okCommand, null, null, (byte)0);
                   MIDApp.instance.showScreen(notice);
                   return;
               }
               
               // Checks run in a fixed order and only the first failure is reported: mail total
               // limit, then the account's mail limit, then free file space.
               if (MIDApp.settings.getTotalMailCount() >= AppResources.maxTotalMails) {
                   // While a SelectionCanvas message is pending, a second one is not stacked on
                   // top.
                   if (SelectionCanvas.isPending()) return;
                   
                   SelectionCanvas.setPending(true);
                   SelectionCanvas.showMessage(AppResources.msgRetryLimit);
               } else if (MIDApp.currentAccount.getMaxPages() >= AppResources.maxAccountMails) {
                   if (SelectionCanvas.isPending()) return;
                   
                   SelectionCanvas.setPending(true);
                   // A blank password value falls back to the contact number in the message text.
                   if (MIDApp.currentAccount.getDisplayName() == null || MIDApp.currentAccount.getDisplayName().trim().equals("")) {
                       SelectionCanvas.showMessage((new StringBuffer()).append(MIDApp.currentAccount.getEmailAddress()).append(AppResources.unitSuffix).toString());
                       return;
                   }
                   
                   SelectionCanvas.showMessage((new StringBuffer()).append(MIDApp.currentAccount.getDisplayName()).append(AppResources.unitSuffix).toString());
               } else if (!FileTool.hasFreeSpace()) {
                   notice = new SelectionCanvas(AppResources.msgNoSpace, this, AppResources.okCommand, null, null, (byte)0);
                   MIDApp.instance.showScreen(notice);
               } else {
                   MIDApp.instance.setPendingScreen(this);
                   MIDApp.instance.showScreen(new ComposeForm(null, 10));
               }
               
           } else if (command == AppResources.systemSettingsCommand) {
               MIDApp.instance.setPendingScreen(this);
               DetailScreen detailScreen = updateThumb();
               MIDApp.instance.showScreen(detailScreen);
               
           } else if (command == AppResources.openCommand) {
               this.openSelected();
               this.saveSelection();
           }
       } else {
           // Receive runs the same checks as compose, plus the protocol busy flag.
           SelectionCanvas notice;
           if (MIDApp.settings.getTotalMailCount() >= AppResources.maxTotalMails) {
               if (SelectionCanvas.isPending()) return;
               
               SelectionCanvas.setPending(true);
               SelectionCanvas.showMessage(AppResources.msgRetryLimit);
           } else if (MIDApp.currentAccount.getMaxPages() >= AppResources.maxAccountMails) {
               if (SelectionCanvas.isPending()) return;
               
               SelectionCanvas.setPending(true);
               if (MIDApp.currentAccount.getDisplayName() == null || MIDApp.currentAccount.getDisplayName().trim().equals("")) {
                   SelectionCanvas.showMessage((new StringBuffer()).append(MIDApp.currentAccount.getEmailAddress()).append(AppResources.unitSuffix).toString());
                   return;
               }
               
               SelectionCanvas.showMessage((new StringBuffer()).append(MIDApp.currentAccount.getDisplayName()).append(AppResources.unitSuffix).toString());
           } else if (!FileTool.hasFreeSpace()) {
               notice = new SelectionCanvas(AppResources.msgNoSpace, this, AppResources.okCommand, null, null, (byte)0);
               MIDApp.instance.showScreen(notice);
           } else if (MailProtocolClient.busy) {
               notice = new SelectionCanvas(AppResources.msgBusy, this, AppResources.okCommand, null, null, (byte)0);
               MIDApp.instance.showScreen(notice);
           } else {
               MIDApp.instance.setPendingScreen(this);
               // The flag is set before the sync screen is built, so another receive command in
               // the meantime gets the busy notice.
               MailProtocolClient.busy = true;
               new SyncScreen(MIDApp.currentAccount);
           }
       }
   }

   public final void paintExtras(Graphics g) {
       int textWidth;
       g.setColor(11066879);
       g.setFont(AppResources.titleFont);
       // Header height follows the title font, and the list starts just below it.
       ScrollableList.updateHeaderHeight(g.getFont());
       this.setListTop(ScrollableList.getHeaderHeight());
       ScrollableList.fillGradient(g, 0, 0, AppResources.screenWidth, 
           ScrollableList.getHeaderHeight(), 0);
       String title;
       // With a current account that has a non-blank contact number, the header shows its trimmed
       // password value, or the contact number when that is blank. Otherwise it shows the
       // application title.
       if (MIDApp.currentAccount != null && !MIDApp.currentAccount.getEmailAddress().trim().equals("")) {
           title = MIDApp.currentAccount.getDisplayName();
           if (title == null || title.trim().equals("")) {
               title = MIDApp.currentAccount.getEmailAddress();
           } else {
               title = title.trim();
           }
           
           textWidth = g.getFont().stringWidth(title);
           // A title leaving less than 2 pixels of margin is cut to screenWidth - 2 with an
           // ellipsis. Titles are centred at y 5. Example: screen width 176 and text width 100
           // give x 38.
           if (AppResources.screenWidth - textWidth < 2) {
               title = MailUtils.truncateWithEllipsis(title, AppResources.screenWidth - 2, g.getFont());
               textWidth = g.getFont().stringWidth(title);
               MailUtils.drawOutlinedString(title, (AppResources.screenWidth - textWidth) / 2, 5, 
                   g, 0, 16777215);
               return;
           }
       } else {
           title = AppResources.appName;
           textWidth = AppResources.titleFont.stringWidth(title);
       }

       MailUtils.drawOutlinedString(title, (AppResources.screenWidth - textWidth) / 2, 5, 
           g, 0, 16777215);
   }

   /**
    * Opens the mail list for the focused row. Nothing happens unless the account allows sending.
    */
   private void openSelected() {
       if (MIDApp.currentAccount != null && MIDApp.currentAccount.isSendEnabled()) {
           MIDApp.instance.setPendingScreen(this);
           // Shared copy indices are zeroed before any list opens.
           AppResources.focusIndexCopy = 0;
           AppResources.topIndexCopy = 0;
           
           switch(this.getSelected()) {
           // Fixed rows 0 to 3 open list types 1 to 4.
           case 0: MIDApp.instance.showScreen(new MailListCanvas(1, false)); break;
           case 1: MIDApp.instance.showScreen(new MailListCanvas(2, false)); break;
           case 2: MIDApp.instance.showScreen(new MailListCanvas(3, false)); break;
           case 3: MIDApp.instance.showScreen(new MailListCanvas(4, false)); break;
           }
           
           // Rows after the four fixed folders belong to the user folders
           if (this.getSelected() > 3) {
               // Group rows open type folderId + 6. Example: row 5 is groups[1], and with folder
               // id 3 it opens type 9.
               MIDApp.instance.showScreen(new MailListCanvas(MIDApp.groups[this.getSelected() - 4].getFolderId() + 6, false));
           }
       }
   }

   public final void pointerPressed(int x, int y) {
      this.pressedIndex = this.getIndexAt(x, y);
      super.pointerPressed(x, y);
   }

   public final void pointerReleased(int x, int y) {
       super.selectedIndex = -1;
       int releasedIndex;
       // A tap counts only when the press and the release land on the same row.
       if ((releasedIndex = this.getIndexAt(x, y)) == -1 || releasedIndex != this.pressedIndex) return;
       
       // Releases over the scroll bar strip at the right edge are ignored.
       if (x > AppResources.screenWidth - super.scrollBarWidth || releasedIndex == -1) return;
       
       // getIndexAt gives the position among the visible rows, so topIndex is added to get the
       // list index.
       this.setSelected(releasedIndex + super.topIndex);
       this.repaint();
       // Forces the highlight to paint before the list screen replaces this one.
       this.serviceRepaints();
       this.saveSelection();
       this.openSelected();
   }

   /**
    * Fills lines in the order paintRow reads them, and grows itemCount by the number of groups.
    */
   protected final void prepare() {
       String line;
       // Counts are shown only when there is a current account with pages.
       if (MIDApp.currentAccount != null && MIDApp.currentAccount.getMaxPages() > 0) {
           // First fixed folder
           String counts = null;
           // The first folder shows ready/total; for example, 2 ready of 5 gives "(2/5)". The
           // other fixed folders show only a total. A zero count adds no text.
           if (MIDApp.inboxCount > 0) {
               counts = (new StringBuffer()).append("(").append(MIDApp.inboxUnreadCount).append("/")
                   .append(MIDApp.inboxCount).append(")").toString();
           } else {
               counts = "";
           }
           line = (new StringBuffer()).append(AppResources.inboxLabel).append(counts).toString();
           this.lines.addElement(line);
           
           // Second fixed folder
           if (MIDApp.outboxCount > 0) {
               counts = (new StringBuffer()).append("(").append(MIDApp.outboxCount).append(")").toString();
           } else {
               counts = "";
           }
           line = (new StringBuffer()).append(AppResources.labelTypeTwo).append(counts).toString();
           this.lines.addElement(line);
           
           // Third fixed folder
           if (MIDApp.sentCount > 0) {
               counts = (new StringBuffer()).append("(").append(MIDApp.sentCount).append(")").toString();
           } else {
               counts = "";
           }
           line = (new StringBuffer()).append(AppResources.labelTypeThree).append(counts).toString();
           this.lines.addElement(line);
           
           // Fourth fixed folder
           if (MIDApp.draftsCount > 0) {
               counts = (new StringBuffer()).append("(").append(MIDApp.draftsCount).append(")").toString();
           } else {
               counts = "";
           }
           line = (new StringBuffer()).append(AppResources.labelTypeFour).append(counts).toString();
           this.lines.addElement(line);
           
           // User folders (groups)
           if (MIDApp.groups != null && MIDApp.groups.length > 0) {
               super.itemCount += MIDApp.groups.length;
               
               for (int i = 0; i < MIDApp.groups.length; i++) {
                   if (MIDApp.groups[i].getTotalCount() > 0) {
                       counts = (new StringBuffer()).append("(").append(MIDApp.groups[i].getNewCount())
                           .append("/").append(MIDApp.groups[i].getTotalCount()).append(")").toString();
                   } else {
                       counts = "";
                   }
                   line = (new StringBuffer()).append(MIDApp.groups[i].getName()).append(counts).toString();
                   this.lines.addElement(line);
               }
           }
       } else {
           // No current account or no pages: plain labels only
           this.lines.addElement(AppResources.inboxLabel);
           this.lines.addElement(AppResources.labelTypeTwo);
           this.lines.addElement(AppResources.labelTypeThree);
           this.lines.addElement(AppResources.labelTypeFour);
           
           if (MIDApp.groups != null && MIDApp.groups.length > 0) {
               super.itemCount += MIDApp.groups.length;
               
               for (int i = 0; i < MIDApp.groups.length; i++) {
                   this.lines.addElement(MIDApp.groups[i].getName());
               }
           }
       }
       
       // Adjust indices
       if (super.topIndex > this.getItemCount() - 1) {
           super.topIndex = this.getItemCount() == 0 ? 0 : this.getItemCount() - 1;
           AppResources.savedTopIndex = super.topIndex;
       }
       
       if (super.focusIndex > this.getItemCount() - 1) {
           super.focusIndex = this.getItemCount() == 0 ? 0 : this.getItemCount() - 1;
           AppResources.savedFocusIndex = super.focusIndex;
       }
       
       // Scroll bar thumb positioning
       if (this.getItemCount() > ScrollableList.visibleRows) {
           // The thumb follows the middle visible row. Example: topIndex 2, 6 visible rows, list
           // from 40 to 300 and 10 items give (2 + 3) * 260 / 10 + 40 = 170.
           super.thumbY = (super.topIndex + ScrollableList.visibleRows / 2) * 
               (super.listBottom - this.getListTop()) / this.getItemCount() + this.getListTop();
       }
       
       // On the first and last page the thumb is pinned to the ends of the track.
       if (super.topIndex == 0) {
           super.thumbY = 0;
       }
       
       if (super.topIndex == this.getItemCount() - ScrollableList.visibleRows) {
           super.thumbY = super.listBottom - super.scrollBarWidth / 2;
       }
       
       this.repaint();
       this.serviceRepaints();
   }

   /**
    * Stores the indices so the next FolderListScreen restores them. Also empties cachedRows and
    * trims its capacity to release memory.
    */
   private void saveSelection() {
       AppResources.savedFocusIndex = super.focusIndex;
       AppResources.savedTopIndex = super.topIndex;
       
       if (AppResources.cachedRows != null && AppResources.cachedRows.size() > 0) {
           AppResources.cachedRows.removeAllElements();
           AppResources.cachedRows.trimToSize();
       }
   }

   /**
    * Zeroes the shared detail focus and top indices, then returns a new DetailScreen.
    */
   public static DetailScreen updateThumb() {
      AppResources.detailFocusIndex = 0;
      AppResources.detailTopIndex = 0;
      return new DetailScreen();
   }
}
