/*
 * Shows a splash screen that draws a logo, chosen by locale, centred on a light grey background
 * and offers Next and Exit commands. Next builds the account screens, passing on the screen given
 * to the constructor; Exit shows an information message.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 起始画面
 */
public final class SplashCanvas extends Canvas implements CommandListener {
    private Displayable previous;
    private Image logo;

    public SplashCanvas(final Displayable previous) {
        this.previous = previous;

        Image logoImage = null;
        // A locale of 1 selects the first image file, and any other value selects the second.
        final String imgFile = AppResources.locale == 1 ? "/logo20kCH.png" : "/logo20kEN.png";
        try {
            logoImage = Image.createImage(imgFile);
        }
        catch(IOException e) {}

        // A failed image load is swallowed, which leaves logo null.
        logo = logoImage;

        addCommand(AppResources.nextCommand);
        addCommand(AppResources.exitCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable disp) {
        if(command == AppResources.nextCommand) {
            // Drops the image reference before the splash screen is replaced.
            logo = null;
            final MailAccountScreen mailAccountScreen = new MailAccountScreen(previous);
            // The menu is built with the account screen as its argument and is the screen actually
            // shown.
            final MailCheckMenu checkScreen = new MailCheckMenu(mailAccountScreen);
            MIDApp.instance.showScreen(checkScreen);
        }

        if(command == AppResources.exitCommand) {
            // This canvas is registered as the pending screen before the message replaces it on
            // the display.
            MIDApp.instance.setPendingScreen(this);
            final MessageScreen msgScreen = new MessageScreen(AppResources.infoText, null, null);

            MIDApp.instance.showScreen(msgScreen);
            msgScreen.repaint();
        }
    }

    protected final void paint(Graphics graphics) {
        // light grey background
        graphics.setColor(0xEFEFEF);
        // The fill uses the sizes stored in AppResources rather than the canvas's own width and
        // height.
        graphics.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);

        // logo
        graphics.drawImage(logo, AppResources.screenWidth/2, AppResources.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
    }
}
