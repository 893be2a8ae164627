/*
 * Shows a reset form with a warning, a single "keep account" checkbox and a short text field. OK
 * with the typed word "reset", compared by MailUtils.equalsIgnoreCase, shows a dialog, marks the
 * form as resetting and creates a MailSyncTask with ACTION_RESET. Any other text shows a confirm
 * dialog that comes back to this form. Back returns to the previous screen.
 */
package unnamed;

import com.synolor.main.MIDApp;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ResetForm extends Form
    implements CommandListener
{
    private Displayable previous;    
    /**
     * At most 10 characters, which is enough for the word "reset".
     */
    private TextField nameField = new TextField(AppResources.nameLabel, "", 10, TextField.ANY);
    private ChoiceGroup optionGroup = new ChoiceGroup("", Choice.MULTIPLE);
    private boolean resetting;
    /**
     * It is written from the checkbox only when at least one account exists; otherwise it keeps
     * its earlier value, false at start.
     */
    public static boolean keepSettings = false;

    public ResetForm(Displayable previous)
    {
    	super(AppResources.resetFormTitle);
        resetting = false;
        
        StringItem helpItem = new StringItem(AppResources.helpLabel, "", Item.PLAIN);
	    helpItem.setText(AppResources.deleteAllWarning);
	    optionGroup.append(AppResources.reserveAccountLabel, null);
	    StringItem noteItem = new StringItem("", "", Item.PLAIN);
	    noteItem.setText(AppResources.resetWarningText);
	    append(helpItem);
	    append(optionGroup);
	    append(noteItem);
	    append(nameField);
        this.previous = previous;
        addCommand(AppResources.backCommand);
        addCommand(AppResources.okCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s)
    {
        // Once a reset has started, every command is ignored, Back included.
        if(resetting)
        {
            return;
        }
        if(c == AppResources.okCommand)
        {
            String name = nameField.getString();
            if(MIDApp.settings.getAccountCount() > 0)
            {
                keepSettings = optionGroup.isSelected(0);
            }
            if(MailUtils.equalsIgnoreCase(name, "reset"))
            {
                String title = AppResources.resetTitle;
                SelectionCanvas dlg = new SelectionCanvas(title, null, AppResources.yesCommand, null, null, (byte)0);
                MIDApp.instance.showScreen(dlg);
                // The flag is set after the dialog is shown and before the task is created, so a
                // second OK cannot start another reset.
                resetting = true;
                new MailSyncTask(MailSyncTask.ACTION_RESET, (byte)-1);
            } else
            {
                String title = AppResources.confirmTitle;
                SelectionCanvas dlg = new SelectionCanvas(title, this, AppResources.backCommand, null, null, (byte)0);
                MIDApp.instance.showScreen(dlg);
            }
        }
        // This is a separate check rather than an else, and it applies only to the Back command.
        if(c == AppResources.backCommand)
        {
            MIDApp.instance.showScreen(previous);
        }
    }
}
