/*
 * Lets the user edit a start and end time held as one text range and writes the result back. The
 * constructor splits the range into two time fields and attaches OK and Cancel. On OK, the new
 * range replaces the target item's text and, for modes 0 to 2, the time part of the day, night or
 * quiet setting in MIDApp.settings. Cancel, and OK with both times set, return focus to the target
 * item.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public final class TimeRangeForm extends Form implements CommandListener, ItemCommandListener {
    private static final Command okCommand = new Command(AppResources.okLabel, 4, 1);
    private static final Command cancelCommand = new Command(AppResources.cancelLabel, 3, 1);
    /**
     * DateField mode 2 is TIME, so only the time of day is edited.
     */
    private DateField fromDate = new DateField(AppResources.startTimeLabel, 2);
    private DateField toDate = new DateField(AppResources.endTimeLabel, 2);
    private String rangeText = "";
    private String[] dateParts;
    private StringItem target;
    /**
     * The constructor sets this to 2, and both command branches act only in that state.
     */
    private byte state = 0;
    private TimeZone timeZone = TimeZone.getDefault();
    private int zoneOffset = timeZone.getRawOffset();
    private Date selectedDate;
    /**
     * Selects which setting OK updates: 0 for day, 1 for night, 2 for quiet. Any other value
     * updates only the target text.
     */
    private int mode = -1;

    public TimeRangeForm(String rangeText, StringItem target, int mode) {
        super(AppResources.selectDateLabel);
        new Alert("ATTENTION");
        this.rangeText = rangeText;
        this.target = target;
        state = 2;
        this.mode = mode;
        fillDates();
        ((Displayable) this).addCommand(okCommand);
        ((Displayable) this).addCommand(cancelCommand);
        ((Displayable) this).setCommandListener(this);
    }

    /**
     * Splits the range on "-" and loads the first part into the start field and the second into
     * the end field. Parts beyond two are ignored, and a missing part leaves its field without a
     * date.
     */
    private void fillDates() {
        dateParts = MailUtils.split(rangeText, "-");
        for (int i = 0; i < dateParts.length; i++) {
            if (i == 0) {
                selectedDate = new Date(MailUtils.parseTimeOfDay(dateParts[i]));
                fromDate.setDate(selectedDate);
            }
            if (i == 1) {
                selectedDate = new Date(MailUtils.parseTimeOfDay(dateParts[i]));
                toDate.setDate(selectedDate);
            }
        }
        ((Item) fromDate).setItemCommandListener(this);
        ((Form) this).append(fromDate);
        ((Item) toDate).setItemCommandListener(this);
        ((Form) this).append(toDate);
    }

    /**
     * OK does nothing unless both fields hold a time. The stored setting keeps everything up to
     * its first space and gets the new range after it, so the stored value must contain a space or
     * substring(0, -1) throws.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            if (state == 2 && fromDate.getDate() != null && toDate.getDate() != null) {
                // Both times are formatted by MailUtils.formatDate with style 2 and joined by "-",
                // the same separator fillDates splits on.
                String s = new StringBuffer(String.valueOf(MailUtils.formatDate(fromDate.getDate().getTime(), (byte) 2, true))).append("-").append(MailUtils.formatDate(toDate.getDate().getTime(), (byte) 2, true)).toString();
                switch (mode) {
                    case 0:
                        String dayEntry = MIDApp.settings.getDayRange();
                        dayEntry = dayEntry.substring(0, dayEntry.indexOf(" "));
                        MIDApp.settings.setDayRange(new StringBuffer(String.valueOf(dayEntry)).append(" ").append(s.trim()).toString());
                        break;
                    case 1:
                        String nightEntry = MIDApp.settings.getNightRange();
                        nightEntry = nightEntry.substring(0, nightEntry.indexOf(" "));
                        MIDApp.settings.setNightRange(new StringBuffer(String.valueOf(nightEntry)).append(" ").append(s.trim()).toString());
                        break;
                    case 2:
                        String quietEntry = MIDApp.settings.getQuietRange();
                        quietEntry = quietEntry.substring(0, quietEntry.indexOf(" "));
                        MIDApp.settings.setQuietRange(new StringBuffer(String.valueOf(quietEntry)).append(" ").append(s.trim()).toString());
                        break;
                }
                target.setText(s);
                MIDApp.focusItem(this.target);
            }
        } else if (command == cancelCommand && state == 2) {
            MIDApp.focusItem(target);
        }
    }

    public final void commandAction(Command command, Item item) {
    }
}
