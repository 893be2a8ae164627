package unnamed;

import com.synolor.main.MIDApp;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The startup window, shown once per run ahead of the first screen when the startup option is
 * set. Enter goes on; with password protection on it first asks the password (SettingsForm's
 * startup check) and goes on once that is accepted. Going on means the screen it was handed, or
 * MIDApp's first screen, which buildScreen builds anew now that shown is set.
 */
public final class StartupScreen extends BaseCanvas implements Runnable {
	/** Set once the window has been passed, so it is not shown again in this run. */
	public static boolean shown = false;
	private Displayable next = null;
	private Image logo = null;

	public StartupScreen() {
		this(null, false);
	}

	/**
	 * next is the screen to go on to; null means MIDApp's first screen. The flag is not used.
	 */
	public StartupScreen(Displayable next, boolean handed) {
		this.next = next;
		try {
			logo = Image.createImage(AppResources.locale == 1 ? "/logo20kCH.png" : "/logo20kEN.png");
		} catch (IOException e) {
		}
		addCommand(AppResources.enterCommand);
		addCommand(AppResources.exitCommand);
		setCommandListener(this);
	}

	protected final void paint(Graphics g) {
		g.setColor(0xEFEFEF);
		g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);
		if (logo != null) {
			g.drawImage(logo, AppResources.screenWidth / 2, AppResources.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == AppResources.exitCommand) {
			MIDApp.instance.exit();
		} else if (c == AppResources.enterCommand) {
			if (MIDApp.settings.isPasswordEnabled()) {
				DetailScreen.loginState = 0;
				MIDApp.instance.showScreen(new SettingsForm(0, this));
				new Thread(this).start();
			} else {
				goOn();
			}
		}
	}

	/**
	 * Waits for the password check. A cancelled check leaves the program, since nothing may be
	 * entered without the password.
	 */
	public final void run() {
		while (DetailScreen.loginState == 0) {
			MailUtils.sleepQuietly(200L);
		}
		if (DetailScreen.loginState == AppResources.loginAccepted) {
			goOn();
		} else {
			MIDApp.instance.exit();
		}
	}

	private void goOn() {
		shown = true;
		if (next != null) {
			MIDApp.instance.showScreen(next);
		} else {
			MIDApp.instance.refreshScreen();
		}
	}
}
