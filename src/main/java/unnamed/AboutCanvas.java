package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * This class is used to display branding inforamtion about the application.
 */
public final class AboutCanvas extends Canvas implements CommandListener {
    private Displayable previous;
    private Vector lines = new Vector();

    /**
     * This constructor creates a new object of this class and sets the 
     * screen that should be displayed when exiting.
     *
     * @param previous is the Displayable to return to on exit
     */
    public AboutCanvas(Displayable previous) {
        this.previous = previous;
        
        String versionName = MIDApp.instance.getAppProperty("MIDlet-Version");
        if (versionName == null || versionName.equals("null")) {
            versionName = "V3.5Build07122518";
        } else {
            versionName = versionName + "Build01";
        }
        
        String abtMessage = "";
        StringBuffer plainStr = new StringBuffer();
        plainStr.append(AppResources.versionLabel);
        plainStr.append(versionName);
        plainStr.append("\r\n");
        plainStr.append(AppResources.welcomeText);
        plainStr.append("\r\n");
        plainStr.append(AppResources.hotlineLabel);
        plainStr.append(":");
        plainStr.append(AppResources.hotlineNumber);
        plainStr.append("\r\n");
        plainStr.append(AppResources.aboutNotice);
        plainStr.append("\r\n");
        plainStr.append(AppResources.copyrightText);
	plainStr.append("2008 ");
        plainStr.append(AppResources.companyName);
        abtMessage = plainStr.toString();
        // The text is wrapped once here; paint only draws these stored lines.
        lines = MailUtils.wrapTextToWidth(abtMessage);
        addCommand(AppResources.backCommand);
        setCommandListener(this);
    }

    /**
     * Paints the contents of this screen to the graphics context. This method
     * is called when the display is invoked.
     *
     * @param g is the Graphics to paint the background and string 
     * to
     */
    public final void paint(Graphics g) {
        // The whole screen is cleared to white first, so nothing from the previous screen shows
        // under the text.
        g.setColor(0xffffff);
        g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);

        ScrollableList.fillGradient(g, 0, 0, AppResources.screenWidth, ScrollableList.getHeaderHeight(), 0);
        g.setFont(AppResources.defaultFont);

        // Centres the title: a 240-pixel screen and a 100-pixel title give x = 70.
        int x = (AppResources.screenWidth - AppResources.defaultFont.stringWidth(AppResources.appName)) / 2;
        MailUtils.drawOutlinedString(AppResources.appName, x, 5, g, 0, 0xffffff);

        String[] str = null;
        if (lines.size() > 0) {
            str = new String[lines.size()];
            for (int i = 0; i < lines.size(); i++) {
                str[i] = (String) lines.elementAt(i);
            }
        }
        g.setColor(0x0);
        g.setFont(AppResources.defaultFont);
        
        // Bottom-aligns the text block: 320 minus a 20-pixel header minus 10 lines of 16 pixels
        // gives 140. If the lines don't fit, drawing starts just below the header and the last
        // lines run past the bottom edge.
        int startOffset = AppResources.screenHeight - ScrollableList.getHeaderHeight() - str.length * g.getFont().getHeight();
        if (startOffset < 0)
            startOffset = ScrollableList.getHeaderHeight();
        
        for (int j = 0; j < str.length; j++) {
            // With TOP | HCENTER the x coordinate is the line's centre, so screenWidth / 2 centres
            // each line. The +1 leaves a one-pixel gap.
            g.drawString(str[j], AppResources.screenWidth / 2, startOffset + j * g.getFont().getHeight() + 1, g.TOP | g.HCENTER);
        }
    }

    /**
     * This method gets called when the specified Command is used
     *
     * @param c The defined command that has been used
     * @param d The Displayable that initiated the call
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == AppResources.backCommand) {
            MIDApp.instance.showScreen(previous);
        }
    }
}
