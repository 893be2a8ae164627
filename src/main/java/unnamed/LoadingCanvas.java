/*
 * Shows a loading screen that animates trailing dots after a text, or shows the error text as
 * wrapped, centred lines with an exit command. The constructor publishes the canvas size to
 * AppResources, sets the static running flag and starts a thread that repaints once a second. That
 * thread stops once this canvas is no longer the current screen or running drops to zero or below.
 * showMessage swaps the text and resets the animation.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends BaseCanvas implements Runnable {
	/**
	 * Set while a paint is in progress so that an overlapping paint call returns at once without
	 * drawing.
	 */
	private boolean painting;
	private int width;
	private int height;
	/**
	 * Counts paints, so one dot is added per paint: "Loading" becomes "Loading." at frame 1,
	 * "Loading..." at frame 3, then back to "Loading" at frame 4.
	 */
	private int frame;
	private String message;
	private Vector lines;
	private Thread animator;
	/**
	 * Shared across instances; the repaint loop keeps going only while this stays positive.
	 */
	public static int running = 0;

	public LoadingCanvas() {
		painting = false;
		frame = 0;
		animator = null;
		message = null;
		lines = new Vector();
		width = getWidth();
		height = getHeight();

		message = AppResources.loadingText;

		AppResources.screenWidth = width;
		AppResources.screenHeight = height;
		running = 1;

		if (animator == null) {
			animator = new Thread(this);
		}

		animator.start();
	}

	public final void paint(Graphics g) {
		g.getFont().getHeight();

		if (painting) return;

		painting = true;

		g.setClip(0, 0, width, height);
		g.setColor(11066879);
		g.fillRect(0, 0, width, height);

		g.setColor(0);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

		// The error text is never animated; it falls through to the wrapped lines, which
		// showMessage fills.
		if (message != null && message.length() > 0 && !message.equals(AppResources.errorText)) {
			// Animate trailing dots: add one per frame, then strip them after three
			if (frame >= 1 && frame <= 3) {
				message = new StringBuffer(String.valueOf(message)).append(".").toString();
			} else if (frame > 3) {
				frame = 0;
				int pos = message.indexOf(".");
				if (pos != -1) {
					message = message.substring(0, pos);
				}
			}

			g.drawString(message, width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
		} else if (lines.size() > 0) {
			String[] wrappedLines = new String[lines.size()];
			lines.copyInto(wrappedLines);

			// Centres the block vertically: with 3 lines of 20 pixels on a 320-pixel screen,
			// startY is (320-60)/2 = 130, and the lines are drawn at 131, 151 and 171.
			int startY = (AppResources.screenHeight - wrappedLines.length * g.getFont().getHeight()) / 2;
			for (int i = 0; i < wrappedLines.length; i++) {
				g.drawString(wrappedLines[i], AppResources.screenWidth / 2, startY + i * g.getFont().getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
			}
		}

		painting = false;
		frame++;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == AppResources.exitCommand) {
			removeCommand(AppResources.exitCommand);
			MIDApp.instance.exit();
		}
	}

	/**
	 * Only the error text wraps, adds the exit command and listens for it; any other text removes
	 * the stop command instead.
	 */
	public final void showMessage(String message) {
		this.message = message;
		frame = 0;

		if (this.message != null && this.message.length() > 0 && this.message.equals(AppResources.errorText)) {
			lines = MailUtils.wrapTextToWidth(message);
			addCommand(AppResources.exitCommand);
			setCommandListener(this);
		} else {
			removeCommand(AppResources.stopCommand);
		}

		repaint();
	}

	public final void run() {
		// Repaint once a second while this canvas is shown and still running
		while (true) {
			try {
				repaint();
				Thread.sleep(1000L);

				// Checked after the sleep, so one more repaint can happen after the canvas is
				// replaced.
				if (MIDApp.instance.getCurrentScreen() != this) {
					break;
				}

				if (running <= 0) {
					break;
				}
			} catch (Exception ignored) {}
		}
	} }
