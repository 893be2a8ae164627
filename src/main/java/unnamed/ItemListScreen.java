/*
 * Shows a list screen in one of three layouts and handles its back and select commands. The
 * constructors store the commands, the screen to return to, the account and any mail items, then
 * call populate. populate chooses the layout from items, selectCommand and mode: a list of the
 * account's attachment types, a two-row action menu, or a chooser of target folders for moving
 * mail. On select, the menu layout sets an action mode on a MailPageCanvas and runs the Action.
 * The folder layout turns the chosen row into a folder code and starts a MoveItems job behind a
 * wait screen.
 */
package unnamed;

import com.synolor.main.MIDApp;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ItemListScreen extends List implements CommandListener

{
    private Command backCommand;
    private Command selectCommand;
    private Displayable returnScreen;
    private Displayable secondaryScreen;

    /**
     * Folder code of the move target, set by the select handler: 1 for the inbox label, 3 for
     * sent, or 6 plus a custom folder id.
     */
    private int type;

    /**
     * Set to 3 by both mail-item constructors; populate and commandAction test for 3 to pick the
     * folder-chooser behaviour.
     */
    private int mode;

    private MailItem[] items = null;
    /**
     * Second item set, passed to MoveItems together with hasAltItems; only the second constructor
     * fills it.
     */
    private MailItem[] altItems = null;
    private boolean hasAltItems = false;
    private MailConfig parent;
    /**
     * In the attachment layout this is replaced by the registry DataTable returns for the account,
     * whose typeSummary supplies the rows.
     */
    private FileTypeRegistry	data=new FileTypeRegistry();
    private Category[] subItems;
    private MailConfig[] children;
    private Action ac;
    /**
     * When 1 or 3, the folder chooser lists only custom folders, and the select handler reads the
     * folder by row position instead of matching labels.
     */
    private int option;

    /**
     * mailItems must be a MailItem[] at runtime, or this cast throws ClassCastException.
     */
    public ItemListScreen(int style, MailConfig acct,
            Object[] mailItems, int option,
            Command back, Displayable prev,
            Command select)
    {
        super("", List.IMPLICIT);
        this.mode = 3;
        backCommand = back;
        returnScreen = prev;
        selectCommand = select;
        this.option = option;
        parent = acct;
        items = (MailItem[])mailItems;
        populate();
    }

    public ItemListScreen(int style, MailConfig acct,
            MailItem[] orig,
            MailItem[] altOrig,
            boolean hasAlt,
            int option,
            Command back, Displayable prev,
            Command select)
    {
        super("", List.IMPLICIT);
        this.mode = 3;
        backCommand = back;
        returnScreen = prev;
        selectCommand = select;
        this.option = option;
        parent = acct;
        items = orig;
        altItems = altOrig;
        hasAltItems = hasAlt;
        populate();
    }

    public ItemListScreen(int style, MailConfig acct,
            Command back, Displayable prev,
            Displayable extra,
            Command select, Action a)
    {
        // EXCLUSIVE list with no items and mode left at 0. secondaryScreen is set to null, so the
        // select handler can only find a MailPageCanvas through returnScreen.
        super("", List.EXCLUSIVE);
        backCommand = back;
        returnScreen = prev;
        secondaryScreen = null;
        selectCommand = select;
        parent = acct;
        ac = a;
        populate();
    }

    //具体根据条目和返回界面的不同，对列表进行构造。
    private void populate()
    {
        // Attachment layout, used when there are no items and no select command. The title is the
        // display name, or the email address when the name is blank, plus a suffix, and each
        // typeSummary entry becomes a row.
        if(items == null && children == null && selectCommand == null)
        {
            if(parent.getDisplayName() != null
                    && !parent.getDisplayName().trim().equals(""))
                setTitle(parent.getDisplayName().trim() + AppResources.attachmentsTitleSuffix);
            else
                setTitle(parent.getEmailAddress().trim() + AppResources.attachmentsTitleSuffix);

            data.imageTypes.size();
            data.plusTypes.size();
            data.textTypes.size();
            // typeSummary of the returned registry is split on the separator character into
            // entries.
            data = new DataTable().getAttachType(parent.getAccountName());

            String[] FolderQueue =MailUtils.split(data.typeSummary,AppResources.separatorChar.toString());
            // the last character of each entry is its type code
            for(int i=0 ; ;i++)
            {
                // Worked case: entry "report5" ends in 5, so its row reads "  report--+zip". A
                // last character that is not a digit makes parseInt throw NumberFormatException.
                switch(Integer.parseInt(FolderQueue[i].
                        substring(FolderQueue[i].length()-1, FolderQueue[i].length())))
                {
                case 0:
                    append("  "+FolderQueue[i].substring(0,FolderQueue[i].length()-1)+"--"+ AppResources.typeCodeZeroLabel, null);
                    break;
                case 1:
                    append("  "+FolderQueue[i].substring(0,FolderQueue[i].length()-1)+"--"+"txt", null);
                    break;

                case 2:
                    append("  "+FolderQueue[i].substring(0,FolderQueue[i].length()-1)+"--"+"png", null);
                    break;

                case 3:

                    append("  "+FolderQueue[i].substring(0,FolderQueue[i].length()-1)+"--"+"jpg", null);
                    break;

                case 4:
                    append("  "+FolderQueue[i].substring(0,FolderQueue[i].length()-1)+"--"+"+rar", null);
                    break;

                case 5:
                    append("  "+FolderQueue[i].substring(0,FolderQueue[i].length()-1)+"--"+"+zip", null);
                    break;
                case 6:
                    append("  "+FolderQueue[i].substring(0,FolderQueue[i].length()-1)+"--"+"+jpg", null);
                    break;
                case 7:
                    append("  "+FolderQueue[i].substring(0,FolderQueue[i].length()-1)+"--"+"+png", null);
                    break;
                case 8:
                    append("  "+FolderQueue[i].substring(0,FolderQueue[i].length()-1)+"--"+"+eml", null);
                    break;

                case 9:
                    append("  "+FolderQueue[i].substring(0,FolderQueue[i].length()-1)+"--" + AppResources.typeCodeNineLabel, null);
                    break;
                default:
                    append("  " + FolderQueue[i].substring(0, FolderQueue[i].length() - 1) + "--" + AppResources.fallbackTypeLabel, null);
                    break;

                }
                // The loop has no test of its own and leaves only after the last entry, so the
                // split must yield at least one entry or FolderQueue[0] is read out of range.
                if(((i + 1) == FolderQueue.length))
                    break;
            }
        }
        else if(items == null && children == null && selectCommand != null)
        {
            // Action menu: row 0 is forward-direct and row 1 is create-box. The select handler
            // maps row 0 to action mode 2 and any other row to 1.
            setTitle(AppResources.boxActionTitle);
            append(AppResources.forwardDirectLabel,
                    null);
            append(AppResources.createBoxLabel,
                    null);
            addCommand(selectCommand);
        }
        else if(items != null && children == null && mode == 3)
        {
            // Folder chooser for moving the given items, listing the account's custom folders read
            // through DataTable.
            setTitle(AppResources.userFoldersLabelTitle);

            DataTable table = new DataTable();
            subItems = table.getCustomFolders(parent.getAccountName());
            // With no custom folders, only a notice row is shown and selectCommand is not added,
            // so back is the only command.
            if(subItems == null || subItems.length == 0)
            {
                append(AppResources.noUserFoldersText,
                        null);
            }
            else
            {
                if((option != 1)
                        && (option != 3)
                  )
                {
                    // Both flags start true and drop as soon as an item has another box type, and
                    // the scan stops once both are false. An empty items array leaves both true,
                    // so only the inbox row appears.
                    boolean allTypeOne = true;
                    boolean allTypeThree = true;
                    for(int i = 0; i < items.length; i++)
                    {
                        if(items[i].getBoxType()
                                != 1)
                            allTypeOne = false;

                        if(items[i].getBoxType()
                                != 3)
                            allTypeThree = false;

                        if(!allTypeOne && !allTypeThree)
                            break;
                    }

                    // Items all of box type 1 get only the inbox row, items all of type 3 get only
                    // the sent row, and a mix gets both.
                    if(allTypeOne)
                    {
                        append(AppResources.inboxLabel,
                                null);
                    }
                    else if(allTypeThree)
                    {
                        append(AppResources.sentLabel,
                                null);
                    }
                    else
                    {
                        append(AppResources.inboxLabel,
                                null);
                        append(AppResources.sentLabel,
                                null);
                    }

                }

                // custom folder ids are offset by 6
                for(int i = 0; subItems != null
                        && i < subItems.length; i++)
                {
                    // Needs at least one item. Example: a custom folder with id 2 has code 8 and
                    // is left out when items[0] is already in folder 8.
                    if(items[0].getFolder()
                            != (6
                            + subItems[i].getId()))
                        append(subItems[i].getName(),
                                null);
                }
                addCommand(selectCommand);
            }
        }

        // Every layout gets the back command, and this screen handles its own commands.
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command,
            Displayable s)
    {

        if(command == backCommand)
        {//返回命令
            // Leaving a MailListCanvas whose selection changed empties the shared selected-id
            // vector and shrinks its storage.
            if((returnScreen instanceof MailListCanvas)
                    && ((MailListCanvas)returnScreen).selectionChanged)
            {
                AppResources.selectedIds.removeAllElements();
                AppResources.selectedIds.trimToSize();
            }

            // In the other cases this screen is registered with MIDApp as pending before
            // returnScreen is shown.
            if(children != null || (items == null && mode
                    == 1))
            {
                MIDApp.instance.showScreen(returnScreen);
            }
            else
            {
                MIDApp.instance.setPendingScreen(this);
                MIDApp.instance.showScreen(returnScreen);
            }
            return;
        }

        if(command == selectCommand)
        {
            // Menu path, taken when there are no items or mode is not 3. returnScreen is checked
            // for a MailPageCanvas before secondaryScreen.
            if(items == null || mode != 3)
            {
                Displayable first = null;

                if(returnScreen instanceof MailPageCanvas)
                    first = returnScreen;
                else if(secondaryScreen instanceof
                        MailPageCanvas)
                    first = secondaryScreen;

                if(first != null)
                {
                    if(getSelectedIndex() == 0)
                        ((MailPageCanvas)first).setActionMode
                                (2);
                    else
                        ((MailPageCanvas)first).setActionMode
                                (1);
                }

                // Runs after any mode is set, whether or not a MailPageCanvas was found. This path
                // needs ac, which only the third constructor sets.
                ac.perform();
            }
            else
            {
                int folder = getSelectedIndex();
                String folderName = getString(folder);

                if(option == 1
                        || option == 3)
                {
                    // With option 1 or 3, the rows are read as custom folders by position: row n
                    // maps to subItems[n], and the code is its id plus 6.
                    type = subItems[folder].getId()
                            + 6;
                }
                else
                {
                    // Otherwise the trimmed row label decides: inbox gives 1, sent gives 3, and a
                    // matching custom folder name gives 6 plus its id. If nothing matches, type
                    // keeps its earlier value, which is 0 on first use.
                    if(folderName.trim().equals(AppResources.inboxLabel))
                        type = 1;
                    else if(folderName.trim().equals(AppResources.sentLabel))
                        type = 3;
                    else
                    {
                        for(int i = 0; i < subItems.length; i++)
                            if(subItems[i].getName().trim().equals(folderName))
                            {
                                type = 6
                                        + subItems[i].getId();
                                break;
                            }
                    }
                }

                String msg = AppResources.movingMailsText;
                MoveItems process = null;

                // The alternate item set goes to MoveItems only when hasAltItems is true.
                if(!hasAltItems)
                    process = new MoveItems(items, type);
                else
                    process = new MoveItems(items, type, altItems, hasAltItems);

                // The wait screen is given the MoveItems job. moveItems then runs on this same
                // thread after a 50 ms pause following the request to show that screen.
                MessageScreen waitScreen = new MessageScreen(msg, process, null);
                MIDApp.instance.showScreen(waitScreen);
                MailUtils.sleepQuietly(50L);
                process.moveItems();
            }
        }


    }
}
