package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * A Form to specify the options for each filetype type.
 */
public final class FileTypeForm extends Form implements CommandListener {  
    private String imageTypes[];
    private String otherTypes[];
    private String textTypes[];
    private String[] entries;

    private FileTypeRegistry store = new FileTypeRegistry();
    private String selectedPath = "";
    private String fileType = "";

    private String[] choices = new String[4];

    private String allLabel = AppResources.originalDownloadLabel;
    private String txtExt = "txt";
    private String jpgExt = "jpg";
    private String pngExt = "png";
    private String addPrefix = "+";
    private String removePrefix = "-";

    private int imageCount;
    private int textCount;
    private int otherCount;

    private Vector labels;

    private Action listener;
    private ChoiceGroup choiceGroup = null;
    private Displayable parent;
    /**
     * Records which branch built the labels; loadSelections maps each stored digit to a choice
     * index by it. Unmatched types hit no case, so for them only a 0 code selects anything.
     */
    private byte typeFlags = 0;

    /**
     * Constructor that initializes the options depending on the filetype
     *
     * @param type the type of file that these options relate to
     * @param d the display that this form is being added to
     * @param l the action that receives the chosen option
     */
    public FileTypeForm(String type, Displayable d, Action l) {
        super(AppResources.convertingListLabel);
        parent = d;
        listener = l;
        fileType = type.trim();
        
        imageTypes = new String[store.imageTypes.size()];
        otherTypes = new String[store.plusTypes.size()];
        textTypes = new String[store.textTypes.size()];

        imageCount = imageTypes.length;
        textCount = textTypes.length;
        otherCount = otherTypes.length;

        store.imageTypes.copyInto(imageTypes);
        store.plusTypes.copyInto(otherTypes);
        store.textTypes.copyInto(textTypes);

        labels = new Vector();

        // Index 0 is always the default label. The indices 1 to 3 set in loadSelections refer to
        // the labels added below.
        labels.addElement(allLabel);

        // Checks run in order and the first match wins. So xls, pdf, xlsx and png take their fixed
        // labels even if a registry list also holds them.
        boolean found = false;
        if (type.trim().equals("xls") || type.trim().equals("pdf") || type.trim().equals("xlsx")) { 
            labels.addElement(txtExt);
            labels.addElement(addPrefix + jpgExt);
            labels.addElement(addPrefix + pngExt);
            found = true;
            typeFlags = 1;
        }

        if (!found && type.trim().equals("png")) {
            labels.addElement(jpgExt);
            labels.addElement(removePrefix + jpgExt);
            labels.addElement(removePrefix + pngExt);
            found = true;
            typeFlags = 2;
        }
        if (!found) {
            for (int i = 0; i < textTypes.length; i++) {
                if (type.trim().equals(textTypes[i])) {
                    labels.addElement(txtExt);
                    found = true;
                    typeFlags = 4;
                    break;
                }
            }
        }
        if (!found) {
            for (int i = 0; i < imageTypes.length; i++) {
                if (type.trim().equals(imageTypes[i])) {
                    labels.addElement(jpgExt);
                    labels.addElement(removePrefix + jpgExt);
                    found = true;
                    typeFlags = 8;
                    break;
                }
            }
        }
        if (!found) {
            // The ppt, pps and pptx test sits inside this loop, so with an empty otherTypes those
            // types get only the default label.
            for (int i = 0; i < otherTypes.length; i++) {
                if (type.trim().equals("ppt") || type.trim().equals("pps") || type.trim().equals("pptx")) { 
                    labels.addElement(addPrefix + jpgExt);
                    labels.addElement(addPrefix + pngExt);
                    found = true;
                    typeFlags = 16;
                    break;
                } else if (type.trim().equals(otherTypes[i])) {
                    labels.addElement(addPrefix + type.trim());
                    found = true;
                    typeFlags = 32;
                    break;
                }
            }
        }

        choices = new String[labels.size()];
        labels.copyInto(choices);
        // A POPUP group holds one selection; loadSelections sets it from this type's own entry
        // only.
        choiceGroup = new ChoiceGroup(type + AppResources.optionsSuffix, ChoiceGroup.POPUP, choices, null);
        append(choiceGroup);

        loadSelections();
        addCommand(AppResources.okCommand);
        addCommand(AppResources.backCommand);
        setCommandListener(this);
    }

    /**
     * Loads the selections of the choice group based on a selectedPath
     */
    private void loadSelections() {
        selectedPath = store.buildSummary();
        entries = MailUtils.split(selectedPath, AppResources.separatorChar.toString());

        int num = 0;

        // Needs at least imageCount + textCount + otherCount entries, each ending in a
        // single-digit code: "jpg5" gives 5. A non-digit last character throws
        // NumberFormatException.
        for (int i = 0; i < imageCount + textCount + otherCount; i++) {
           num = Integer.parseInt(entries[i].substring(entries[i].length() - 1, entries[i].length()));
           if (!entries[i].substring(0, entries[i].length() - 1).equals(fileType)) {
               continue;
           }
           if (num == 0) {
               choiceGroup.setSelectedIndex(0, true);
           }
           // Cases 1 and 2 use indices up to 3, and case 8 up to 2, matching the four and three
           // labels those branches add.
           switch (typeFlags) {
               case 1:
               case 2:
                   if (num == 1 || num == 2) {
                       choiceGroup.setSelectedIndex(1, true);
                   } else if (num == 5 || num == 7) {
                       choiceGroup.setSelectedIndex(2, true);
                   } else if (num == 6 || num == 8) {
                       choiceGroup.setSelectedIndex(3, true);
                   }
                   break;
               case 32:
               case 4: //Text
                   if (num == 1 || num == 3 || num == 4) {
                       choiceGroup.setSelectedIndex(1, true);
                   } 
                   break;
               case 16:
               case 8: //Images
                   if (num == 2 || num == 5) {
                       choiceGroup.setSelectedIndex(1, true);
                   } else if (num == 6 || num == 7) {
                       choiceGroup.setSelectedIndex(2, true);
                   }
                   break;
           }
        }
    }

    /**
     * invoked when the specified Command is used
     * 
     * @param cmd a Command that was added by addComand(Command) and not
     * subsequently removed by  removeCommand(Command).
     * @param d the Displayable on which the command was invoked.
     */
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == AppResources.backCommand) {
            // parent must be an AttachmentList; its selected index is restored before it is shown
            // again.
            AttachmentList attach = (AttachmentList) parent;
            attach.setSelectedIndex(attach.selected, true);
            MIDApp.instance.showScreen(attach);
            return;
        } else if (cmd == AppResources.okCommand) {
            // The listener gets the label text, for example "+jpg", not its index.
            listener.perform(choiceGroup.getString(choiceGroup.getSelectedIndex()));
            return;
        }
    }
}
