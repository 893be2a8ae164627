/*
 * Drives four settings screens on one Form: the startup password check, the start-password setup,
 * the new-mail and mute-window settings, and the default-account choice. The one-argument
 * constructor copies MIDApp.settings before building its items. The save command and OK on the
 * settings screens write the settings to the "sys" record through DataTable. When updateRecord
 * returns more than zero, they put that copy back and show a failure screen. commandAction handles
 * back, save and OK per screen, the item command opens TimeRangeForm on a mute-window label, and
 * itemStateChanged adds or removes items as checkboxes change.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener,
ItemCommandListener, ItemStateListener
{
    private Gauge progressGauge = null;
    /**
     * Screen code chosen by the one-argument constructor (TAG3, TAG4 or TAG5); the password-check
     * constructor leaves it 0.
     */
    private int mode = 0;

    /**
     * One Command object shared by every form; the item handler recognises it by reference.
     */
    private static final Command itemCommand =
            new Command(AppResources.editLabel, Command.ITEM, 1);
    private ChoiceGroup enableChoice = null;
    private TextField passwordField = new TextField(AppResources.passwordLabel, "",
            20, TextField.PASSWORD);

    private TextField newValueField = new TextField(AppResources.securityPasswordLabel, "",
            20, TextField.PASSWORD);

    private TextField confirmValueField = new TextField(AppResources.confirmPasswordLabel, "",
            20, TextField.PASSWORD);

    private ChoiceGroup detailChoice = new ChoiceGroup(AppResources.playRingToneLabel,
            ChoiceGroup.MULTIPLE);
    /**
     * One single-box choice per mute window, checked when that window's stored flag is "0".
     */
    private ChoiceGroup[] entryChoices = new ChoiceGroup[3];
    private ChoiceGroup listChoice = new ChoiceGroup(AppResources.startupOptionLabel,
            ChoiceGroup.EXCLUSIVE);
    private ChoiceGroup summaryChoice = new ChoiceGroup("",
            ChoiceGroup.MULTIPLE);

    /**
     * Set to TAG1 only on the password-check form, where it changes what back and OK do.
     */
    private int step = 0;
    private Displayable previous;
    /**
     * Copy of the settings taken before any edits, put back into MIDApp.settings when a save
     * fails.
     */
    private MailSettings savedConfig = null;
    /**
     * Holds three String[] from splitting the day, night and quiet ranges on spaces: element 0 is
     * the flag and element 1 the label text.
     */
    private Vector entries = new Vector();
    private StringItem[] entryLabels = new StringItem[3];

    /**
     * Accounts on the TAG4 screen; row i + 1 of listChoice shows options[i], and row 0 is the
     * not-set entry.
     */
    private MailConfig[] options;
    /** 启动界面检验主密码的构造函数*/
    public SettingsForm(int mode, Displayable previous)
    {
        // The mode argument is not stored, so this.mode stays 0 and OK takes the password-check
        // path.
        super(AppResources.securityLabel);
        this.previous = previous;
        step = TAG1;
        append(passwordField);
        addCommand(AppResources.backCommand);
        addCommand(AppResources.okCommand);
        setCommandListener(this);
    }

    public SettingsForm(int mode)
    {
        super(AppResources.systemSettingsTitle);
        this.mode = mode;
        // The copy is taken before any item changes settings, so a failed save can restore it.
        savedConfig = MIDApp.settings.copy();

        // Security screen: one start-password box, plus the new and confirm fields filled with the
        // current password only while the password is enabled.
        if(this.mode == TAG3)
        {
            enableChoice = new ChoiceGroup(AppResources.startPasswordLabel, ChoiceGroup.MULTIPLE);
            setTitle(AppResources.securityLabel);
            enableChoice.append(AppResources.startPasswordLabel, null);

            if(MIDApp.settings.isPasswordEnabled())
                enableChoice.setSelectedIndex(0, true);
            else
                enableChoice.setSelectedIndex(0, false);

            enableChoice.setItemCommandListener(this);
            this.append(enableChoice);
            if(MIDApp.settings.isPasswordEnabled())
            {
                newValueField.setString(MIDApp.settings.getPassword());
                confirmValueField.setString(MIDApp.settings.getPassword());
                append(newValueField);
                append(confirmValueField);
            }
            addCommand(AppResources.okCommand);
            this.setItemStateListener(this);
        }
        else if(this.mode == TAG5)
        {
            // Mute screen. The gauge, window boxes and labels are always built but only added
            // while ring tone is enabled, so itemStateChanged can add them later.
            summaryChoice.append(AppResources.newMailNoticeLabel, null);

            if(MIDApp.settings.isNewMailNoticeEnabled())
                summaryChoice.setSelectedIndex(0, true);
            else
                summaryChoice.setSelectedIndex(0, false);

            this.append(summaryChoice);
            detailChoice.append(AppResources.playRingToneLabel, null);

            if(MIDApp.settings.isRingToneEnabled())
                detailChoice.setSelectedIndex(0, true);
            else
                detailChoice.setSelectedIndex(0, false);

            this.append(detailChoice);
            String dayEntry = MIDApp.settings.getDayRange();
            String nightEntry = MIDApp.settings.getNightRange();
            String quietEntry = MIDApp.settings.getQuietRange();
            entries.addElement(MailUtils.split(dayEntry, " "));
            entries.addElement(MailUtils.split(nightEntry, " "));
            entries.addElement(MailUtils.split(quietEntry, " "));
            // Interactive gauge from 0 to 5, set to the stored volume below.
            progressGauge = new Gauge(AppResources.volumeLabel, true, 5, 0);
            setTitle(AppResources.muteSettingsLabel);
            progressGauge.setValue(MIDApp.settings.getVolume());

            if(MIDApp.settings.isRingToneEnabled())
                this.append(progressGauge);

            for(int i = 0; i < 3; i++)
            {
                entryChoices[i] = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
                // Each stored range needs at least two space-separated parts. For example, "0 X"
                // gives a checked box and the label "X"; any flag other than "0" leaves the box
                // unchecked.
                String duration = ((String[])entries.elementAt(i))[0];
                String interval = ((String[])entries.elementAt(i))[1];

                if(duration.trim().equals("0"))
                {
                    entryChoices[i].append((AppResources.muteWindowLabel + (i + 1)), null);
                    entryChoices[i].setSelectedIndex(0, true);
                }
                else
                {
                    entryChoices[i].append((AppResources.muteWindowLabel + (i + 1)), null);
                    entryChoices[i].setSelectedIndex(0, false);
                }

                entryLabels[i] = new StringItem("", interval, StringItem.PLAIN);
                // The item command is each label's default, so activating a label reaches
                // commandAction(Command, Item) and opens its editor.
                entryLabels[i].setDefaultCommand(itemCommand);
                entryLabels[i].setItemCommandListener(this);

                if(MIDApp.settings.isRingToneEnabled())
                {
                    append(entryChoices[i]);
                    append(entryLabels[i]);
                }
            }

            addCommand(AppResources.saveCommand);
        }
        else if(this.mode == TAG4)
        {
            // Default-account screen. Row 0 is preselected when the default id is "0", and the
            // account whose name matches the default id is selected at its row i + 1.
            setTitle(AppResources.startSettingsLabel);
            DataTable table = new DataTable();
            options = table.getAccounts(MIDApp.settings.getAccountList(), false);
            listChoice.append(AppResources.notSetText, null);
            if(MIDApp.settings.getDefaultAccountId().trim().equals("0"))
                listChoice.setSelectedIndex(0, true);

            for(int i = 0; options != null && i < options.length; i++)
            {
                // Row label falls back from display name to email address to a single space.
                if(options[i].getDisplayName() == null || options[i]
                        .getDisplayName().trim().equals(""))
                {
                    if(options[i].getEmailAddress().equals(""))
                        listChoice.append(" ", null);
                    else
                        listChoice.append(options[i].getEmailAddress(), null);
                }
                else
                    listChoice.append(options[i].getDisplayName(), null);

                if(options[i].getAccountName().trim().equals(MIDApp.settings.
                        getDefaultAccountId().trim()))
                    listChoice.setSelectedIndex((i + 1), true);
            }

            append(listChoice);

            append(AppResources.startupNote);
            addCommand(AppResources.okCommand);
        }

        // Back is added on every screen this constructor builds. itemStateChanged reacts only to
        // the gauge, the ring-tone box and the password box; other items pass through it
        // unchanged.
        addCommand(AppResources.backCommand);
        setCommandListener(this);
        setItemStateListener(this);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // On the password-check form, back records a cancelled login and returns to the previous
        // screen; on the other screens it opens a new DetailScreen.
        if(command == AppResources.backCommand)
        {
            if(step == TAG1)
            {
                DetailScreen.loginState = AppResources.loginCancelled;
                MIDApp.instance.showScreen(previous);
                return;
            }

            MIDApp.instance.showScreen(new DetailScreen());
        }

        if(command == AppResources.saveCommand)
        {
            // Only the TAG5 screen has save. Each window is stored as "0 " plus its label when
            // checked and "1 " plus the label otherwise, matching how the constructor reads it
            // back. The label must not contain a space, because reading keeps only element 1 after
            // splitting on spaces.
            if(mode == TAG5)
            {
                MIDApp.settings.setNewMailNoticeEnabled(summaryChoice.isSelected(0));
                boolean[] flags = new boolean[1];
                detailChoice.getSelectedFlags(flags);
                MIDApp.settings.setRingToneEnabled(flags[0]);
                // The gauge range of 0 to 5 fits in the byte cast.
                MIDApp.settings.setVolume((byte)progressGauge.getValue());

                for(int i = 0; i < 3; i++)
                {
                    boolean[] change = new boolean[1];
                    entryChoices[i].getSelectedFlags(change);
                    String prefix = entryLabels[i].getText();

                    switch(i)
                    {
                    case 0:
                        if(change[0])
                            MIDApp.settings.setDayRange("0 " + prefix);
                        else
                            MIDApp.settings.setDayRange("1 " + prefix);
                        break;

                    case 1:
                        if(change[0])
                            MIDApp.settings.setNightRange("0 " + prefix);
                        else
                            MIDApp.settings.setNightRange("1 " + prefix);
                        break;

                    case 2:
                        if(change[0])
                            MIDApp.settings.setQuietRange("0 " + prefix);
                        else
                            MIDApp.settings.setQuietRange("1 " + prefix);
                        break;
                    }
                }
            }

            DataTable table = new DataTable();
            int result;

            // A result above zero counts as failure: the pre-edit copy replaces the settings, and
            // a failure screen leads on to a DetailScreen.
            if((result = table.updateRecord("sys", MIDApp.settings, 1)) > 0)
            {
                MIDApp.settings = savedConfig;
                SelectionCanvas canvas = new SelectionCanvas(AppResources.failedText,
                        new DetailScreen(), AppResources.backCommand, null, null, (byte)0);
                MIDApp.instance.showScreen(canvas);
            }
            else
                MIDApp.instance.showScreen(new DetailScreen());
        }

        if(command == AppResources.okCommand)
        {
            boolean[] checks = new boolean[2];

            // mode 0, left by the password-check constructor, takes this branch, and step TAG1
            // makes it check the password.
            if((mode != TAG3) && (mode != TAG4))
            {
                if(step == TAG1)
                {
                    // A match records acceptance, clears the attempt count and returns without
                    // changing screen.
                    if(passwordField.getString().equals(MIDApp.settings.
                            getPassword()))
                    {
                        DetailScreen.loginState = AppResources.loginAccepted;
                        AppResources.passwordAttempts = 0;
                        return;
                    }

                    // Worked count: the first and second wrong entries show the error and raise
                    // the count to 1 and then 2; the third finds 2 and exits the application.
                    if(AppResources.passwordAttempts == 2)
                    {
                        MIDApp.instance.exit();
                        return;
                    }

                    SelectionCanvas canvas = new SelectionCanvas
                            (AppResources.incorrectPasswordText, this,
                            AppResources.backCommand, null, null, (byte)0);
                    // Kept in AppResources so the count survives new instances of this form.
                    AppResources.passwordAttempts++;
                    MIDApp.instance.showScreen(canvas);
                    return;
                }
            }
            else
            {
                //设置主密码界面2
                if(mode == TAG3)
                {
                    // checks has room for two flags although enableChoice holds one box; only
                    // checks[0] is read.
                    enableChoice.getSelectedFlags(checks);

                    // With the box checked, the new password must be non-empty and equal to the
                    // confirmation. Otherwise an error screen leads back to this form and nothing
                    // is saved.
                    if(checks[0])
                    {
                        if(newValueField.getString() == null || newValueField.
                                getString().equals(""))
                        {
                            SelectionCanvas canvas = new SelectionCanvas(AppResources.passwordEmptyText,
                                    this, AppResources.backCommand, null, null, (byte)0);
                            MIDApp.instance.showScreen(canvas);
                            return;
                        }

                        if(!newValueField.getString().equals(confirmValueField.
                                getString()))
                        {
                            SelectionCanvas canvas = new SelectionCanvas(AppResources.passwordMismatchText,
                                    this, AppResources.backCommand, null, null, (byte)0);
                            MIDApp.instance.showScreen(canvas);
                            return;
                        }

                        MIDApp.settings.setPassword(newValueField.getString());
                    }
                    else
                    {
                        // Turning the password off clears both fields and the stored password.
                        newValueField.setString("");
                        confirmValueField.setString("");
                        MIDApp.settings.setPassword("");
                    }

                    MIDApp.settings.setPasswordEnabled(checks[0]);
                }
                else if(mode == TAG4)
                {
                    String actname = "";
                    String newAccountList = null;

                    // Row 0 leaves actname empty, which means no default account.
                    if(listChoice.getSelectedIndex() != 0)
                        actname = options[listChoice.getSelectedIndex() - 1].
                                getAccountName();

                    // Choosing the account that is already default shows a notice and saves
                    // nothing.
                    if(!actname.trim().equals("") && actname.equals(
                            MIDApp.settings.getDefaultAccountId()))
                    {
                        String confirm = AppResources.defaultAccountText;
                        SelectionCanvas canvas = new SelectionCanvas(confirm,
                                this, AppResources.backCommand, null, null, (byte)0);
                        MIDApp.instance.showScreen(canvas);
                        return;
                    }

                    if(options == null)
                    {
                        String confirm = AppResources.noAccountText;
                        SelectionCanvas canvas = new SelectionCanvas(confirm,
                                this, AppResources.backCommand, null, null, (byte)0);
                        MIDApp.instance.showScreen(canvas);
                        return;
                    }

                    String configs = MIDApp.settings.getAccountList();
                    String[] mailAccts = MailUtils.split(configs, " ");
                    StringBuffer sb = new StringBuffer();

                    // the default account is marked with a leading "*"
                    for(int i = 0; i < mailAccts.length; i++)
                    {
                        // Worked example: list "a *b c" with c chosen becomes "a b *c". With
                        // actname empty, every star is dropped, giving "a b c".
                        if(mailAccts[i].equals(actname) && !actname.trim().
                                equals(""))
                            mailAccts[i] = ("*" + mailAccts[i]);
                        else if(mailAccts[i].startsWith("*"))
                            mailAccts[i] = mailAccts[i].substring(1, mailAccts[i].
                                    length());

                        sb.append(mailAccts[i]);
                        sb.append(" ");
                        mailAccts[i] = null;
                    }

                    newAccountList = sb.toString();
                    // Drops the single trailing space. If the split yields no entries, the buffer
                    // is empty and substring(0, -1) throws.
                    newAccountList = newAccountList.substring(0, newAccountList.length()
                            - 1);
                    MIDApp.settings.setAccountList(newAccountList);
                }

                DataTable table = new DataTable();
                int result;

                // Same failure rule as the save command, but it returns here; success opens a new
                // DetailScreen.
                if((result = table.updateRecord("sys", MIDApp.settings, 1)) > 0)
                {
                    MIDApp.settings = savedConfig;
                    SelectionCanvas canvas = new SelectionCanvas(AppResources.failedText,
                            new DetailScreen(), AppResources.backCommand, null, null, (byte)0);
                    MIDApp.instance.showScreen(canvas);
                    return;
                }

                MIDApp.instance.showScreen(new DetailScreen());
            }
        }
    }

    /**
     * Item command of the entry labels. It opens TimeRangeForm with the trimmed label text, the
     * label itself and the entry index.
     */
    public final void commandAction(Command command, Item item)
    {
        if(command == itemCommand)
        {
            String value = ((StringItem)item).getText();

            // Only the three entry labels open the editor. It gets the trimmed label text, the
            // label itself so it can be updated, and the window index; any other item is ignored.
            for(int i = 0; i < 3; i++)
                if(item == entryLabels[i])
                {
                    TimeRangeForm form = new TimeRangeForm(value.
                            trim(), (StringItem)item, i);
                    MIDApp.instance.showScreen(form);
                    return;
                }

            return;
        }

    }

    public final void itemStateChanged(Item item)
    {
        if(item == progressGauge)
        {
            int note = progressGauge.getValue();
            // Builds a MailSyncTask for ACTION_PLAY_SOUND at the new gauge value, from 0 to 5.
            MailSyncTask task = new MailSyncTask
                    (MailSyncTask.ACTION_PLAY_SOUND,
                    (byte)note, true);
        }
        else if(item == detailChoice)
        {
            boolean[] selected = new boolean[1];
            ((ChoiceGroup)item).getSelectedFlags(selected);
            boolean value = selected[0];

            // Rebuilds the form from scratch so the order holds: summary box, then ring-tone box,
            // then the gauge and three box-label pairs only when ring tone is on.
            deleteAll();
            append(summaryChoice);

            if(value)
            {
                detailChoice.setSelectedIndex(0, true);
                append(detailChoice);
                append(progressGauge);

                for(int i = 0; i < 3; i++)
                {
                    // Default command and listener are set again on every rebuild.
                    entryLabels[i].setDefaultCommand(itemCommand);
                    entryLabels[i].setItemCommandListener(this);
                    append(entryChoices[i]);
                    append(entryLabels[i]);
                }
            }
            else
            {
                detailChoice.setSelectedIndex(0, false);
                append(detailChoice);
            }
        }
        else if(item == enableChoice)
        {
            boolean[] initValue = new boolean[2];
            enableChoice.getSelectedFlags(initValue);

            // Checking adds the two fields at positions 1 and 2, after enableChoice at 0.
            // Unchecking deletes position 2 before position 1, so the second delete still hits the
            // new-password field.
            if(initValue[0])
            {
                append(newValueField);
                append(confirmValueField);
            }
            else if(!initValue[0])
            {
                delete(2);
                delete(1);
            }
        }
    }

    /**
     * Screen codes: TAG3 is security, TAG4 default account and TAG5 mute settings; TAG1 is the
     * step value of the startup password check.
     */
    private static final int TAG1 = 6;
    private static final int TAG3 = 2;
    private static final int TAG4 = 3;
    private static final int TAG5 = 4;
}
