/*
 * Menu screen with an info entry and a send entry. Choosing send shows a sending screen and starts
 * a thread whose run sends an SMS to the configured service number, then reports the outcome. The
 * back command, or a perform answer of "back", returns to the screen passed to the constructor.
 */
package unnamed;

import com.synolor.main.MIDApp;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MailCheckMenu extends List implements Runnable, CommandListener, Action {
  private Displayable previous;

  public MailCheckMenu(Displayable returnTo) {
    super(AppResources.mailCheckMenuTitle, Choice.IMPLICIT);
    previous = returnTo;
    append(AppResources.mailCheckOptionSend, null);
    append(AppResources.mailCheckOptionInfo, null);
    addCommand(AppResources.backCommand);
    setCommandListener(this);
  }

  public final void commandAction(Command cmd, Displayable screen) {
    if (cmd == AppResources.backCommand) {
      MIDApp.instance.showScreen(previous);
      return;
    }

    // Index 1 is the info entry. Any other index goes on to the account-limit check and then to
    // sending.
    int index = getSelectedIndex();

    if (index == 1) {
      SelectionCanvas sc = new SelectionCanvas(AppResources.mailCheckInfoText, previous, AppResources.backCommand, null, null, (byte) 0);
      sc.enableOptions(true);
      MIDApp.instance.showScreen(sc);
    }
    else if (MIDApp.settings.getAccountCount() >= AppResources.maxAccounts) {
      SelectionCanvas sc = new SelectionCanvas(AppResources.accountsMaxText, previous, AppResources.backCommand, null, null, (byte) 0);
      MIDApp.instance.showScreen(sc);
    }
    else {
      SelectionCanvas sc = new SelectionCanvas(AppResources.sendingText, previous, AppResources.backCommand, null, null, (byte) 0);
      MIDApp.instance.showScreen(sc);

      // The SMS goes out on its own thread, so this event callback returns at once and the sending
      // screen can be drawn.
      Thread thread = new Thread(this);
      thread.start();
    }
  }

  /**
   * The no-argument callback has nothing to do.
   */
  public final void perform() {
  }

  /**
   * The answer of a MessageScreen opened with this menu as its listener: "sendSMS" sends the
   * application text, "back" returns to the screen this menu came from.
   */
  public final void perform(String arg) {
    if ("sendSMS".equals(arg)) {
      new Thread(this).start();
    } else if ("back".equals(arg)) {
      MIDApp.instance.showScreen(previous);
    }
  }

  public final void run() {
    // sendSms returning zero counts as success; any other value counts as failure.
    SmsPushManager sms = new SmsPushManager(MIDApp.settings.getServiceNumber(), 0, "JHPE");

    String result;
    if (sms.sendSms() == 0) {
      result = AppResources.smsSentText;
    }
    else {
      result = AppResources.smsFailedText;
    }

    // If the sending screen is still showing, its text is replaced in place. If the user has moved
    // on, a new screen is shown whose OK command returns to the screen that was current.
    Displayable current = MIDApp.instance.getCurrentScreen();
    if (current != null && current instanceof SelectionCanvas &&
        ((SelectionCanvas) current).getContent() != null &&
        ((SelectionCanvas) current).getContent().equals(AppResources.sendingText)) {
      ((SelectionCanvas) current).setContent(result);
    }
    else {
      SelectionCanvas canvas = new SelectionCanvas(result, null, null, current, AppResources.okCommand, (byte) 0);
      MIDApp.instance.showScreen(canvas);
    }
  }
}
