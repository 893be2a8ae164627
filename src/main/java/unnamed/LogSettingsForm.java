/*
 * Lets the user switch logging on or off and pick one of five levels, then saves the choice
 * through Logger.applyLevel. The level list is shown only while the enable box is checked. OK and
 * Back both go to MIDApp's pending screen, unless saving fails.
 */
package unnamed;

import com.synolor.main.MIDApp;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class LogSettingsForm
  extends Form
  implements CommandListener, ItemStateListener
{
  private String[] enableLabels = { AppResources.startLogLabel };
  private String[] levelLabels = { "Fatal", "Error", "Warning", "Debug", "Data" };
  /**
   * Type 2 makes a multiple-choice box holding the single enable option, and type 1 on the next
   * line makes a one-of-many list.
   */
  private ChoiceGroup enableGroup = new ChoiceGroup("", 2, enableLabels, null);
  private ChoiceGroup levelGroup = new ChoiceGroup(AppResources.logLevelLabel, 1, levelLabels, null);
  
  public LogSettingsForm()
  {
    super(AppResources.logSettingsLabel);
    if (Logger.getLevel() == 0)
    {
      enableGroup.setSelectedIndex(0, false);
      append(enableGroup);
    }
    else
    {
      // Logger levels are one-based while list indexes start at 0, so level 3 selects "Warning" at
      // index 2. That entry's label is then replaced with Logger.getLevelText().
      levelGroup.setSelectedIndex(Logger.getLevel() - 1, true);
      levelGroup.set(Logger.getLevel() - 1, Logger.getLevelText(), null);
      
      enableGroup.setSelectedIndex(0, true);
      append(enableGroup);
      append(levelGroup);
    }
    addCommand(AppResources.okCommand);
    addCommand(AppResources.backCommand);
    setCommandListener(this);
    setItemStateListener(this);
  }
  
  public final void commandAction(Command cmd, Displayable d)
  {
    if (cmd == AppResources.okCommand)
    {
      // Level 0 turns logging off; otherwise the chosen level is stored one-based
      if (
        (!enableGroup.isSelected(0) ? 
        Logger.applyLevel((byte)0) : 
        Logger.applyLevel((byte)(1 + levelGroup.getSelectedIndex()))))
      {
        MIDApp.instance.showScreen(MIDApp.instance.getPendingScreen());
      }
      else
      {
        // A failed save shows a message whose OK leads back to the pending screen.
        SelectionCanvas msg = new SelectionCanvas(AppResources.saveFailedText, MIDApp.instance.getPendingScreen(), AppResources.okCommand, null, null, (byte)0);
        MIDApp.instance.showScreen(msg);
      }
    }
    else {
      MIDApp.instance.showScreen(MIDApp.instance.getPendingScreen());
    }
  }
  
  public final void itemStateChanged(Item item)
  {
    if (item == enableGroup) {
      // The form holds enableGroup at index 0 and levelGroup at index 1, so the size checks decide
      // whether to append the list or delete(1).
      if ((enableGroup.isSelected(0)) && (size() <= 1)) {
        append(levelGroup);
      } else if ((!enableGroup.isSelected(0)) && (size() > 1)) {
        delete(1);
      }
    }
  }
}
