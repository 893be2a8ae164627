/*
 * Lets the user choose the SMS service number: a checkbox for the default 10086, or a numeric
 * field for another number. Ticking and unticking the checkbox removes or re-adds the field. OK
 * stores the choice in MIDApp.settings, saves it as record 1 of "sys", and returns to the given
 * screen.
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
import javax.microedition.lcdui.TextField;

/**
 *设置短信发送邮件的服务中心号码
 */
public final class PhoneNumberForm
        extends Form
        implements CommandListener, ItemStateListener
{
    /**
     * Its only option, index 0, stands for the default number.
     */
    private ChoiceGroup numberChoice =
            new ChoiceGroup("", ChoiceGroup.MULTIPLE);
    private TextField numberField =
    new TextField(AppResources.smsNumberLabel,
            "", 20, TextField.NUMERIC);
    private Displayable returnScreen = null;

    public PhoneNumberForm (Displayable returnScreen)
    {
        super(AppResources.numberFormTitle);

        this.returnScreen = returnScreen;
        
        numberChoice.append("10086", null);

        // The choice group is item 0, so the text field, when present, is item 1.
        append(numberChoice);
        //如果没有输入号码或输入10086的时候判断
        if(MIDApp.settings.getServiceNumber() == null ||
        MIDApp.settings.getServiceNumber().equals("10086"))
        {
            numberChoice.setSelectedIndex(0, true);
        } 
	    else
	    {
	        numberField.setString(MIDApp.settings.getServiceNumber());
	        this.append(numberField);
	    }
	
	    setItemStateListener(this);
	    this.addCommand(AppResources.okCommand);
	        setCommandListener(this);
    }
    
    public final void commandAction(Command c, Displayable d)
    {
        if(c == AppResources.okCommand)
        {
            String number = null;
            // A ticked checkbox takes precedence over any text in the field.
            if (numberChoice.isSelected(0))
            {
            	       number = "10086";
            }
            else
            {
            	      number = numberField.getString();
            }

            MIDApp.settings.setServiceNumber(number);
            
            // 保存设置
            DataTable registry = new DataTable();
                registry.updateRecord("sys", MIDApp.settings,
                                1);

            MIDApp.instance.showScreen(returnScreen);
        }
    }

    public final void itemStateChanged(Item item)
    {
        if (item instanceof ChoiceGroup)
        {
            // delete(1) removes the field by its position. Unticking appends a cleared field at
            // the end.
            if (numberChoice.isSelected(0))
            {
                delete(1);
            }
            else
            {
                numberField.setString("");
                append(numberField);
            }
        }
    }

}
