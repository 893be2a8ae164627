/*
 * Shows a full-screen message wrapped into centred lines and links up to two commands to target
 * screens. With options enabled, lines that MailUtils.isServiceNumber accepts become selectable
 * entries, picked with up, down and fire or by a tap, then dialled through platformRequest.
 * commandAction picks its action from the shown text, the command and the static popup flags.
 * Static pending and confirmed flags are shared with other screens.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class SelectionCanvas
  extends BaseCanvas
  implements CommandListener
{
  /**
   * Target for the left command and key code -6. It falls back to the current screen when null.
   */
  private Displayable leftScreen;
  private Displayable rightScreen;
  private Command leftCommand;
  private Command rightCommand;
  private String[] lines;
  private boolean commandsAdded = false;
  private boolean painting = false;
  private boolean optionsEnabled = false;
  private boolean layoutCaptured = false;
  /**
   * Parallel slots for at most two selectable lines, holding the text and hit rectangle corners,
   * filled during paint.
   */
  private String[] optionTexts = new String[2];
  private int[] optionX1 = new int[2];
  private int[] optionY1 = new int[2];
  private int[] optionX2 = new int[2];
  private int[] optionY2 = new int[2];
  /**
   * One-based slot index, where 1 is the first number line.
   */
  private int selectedOption = 1;
  /**
   * When confirmCommand arrives, popupPrimary sets SyncLock.cancelLoad, and otherwise
   * popupSecondary sets SyncLock.cancelSetting.
   */
  public static boolean popupPrimary = false;
  public static boolean popupSecondary = false;
  
  /**
   * Both are cleared when the left command is handled, and pending also on the exit command.
   */
  private static boolean pending = false;
  private static boolean confirmed = false;
  
  public static boolean isPending()
  {
    return pending;
  }
  
  public static void setPending(boolean value)
  {
    pending = value;
  }
  
  public static boolean isConfirmed()
  {
    return confirmed;
  }
  
  public static void setConfirmed(boolean value)
  {
    confirmed = value;
  }
  
  public SelectionCanvas() {}
  
  /**
   * The byte parameter only selects this overload, which keeps the right target, while the
   * five-argument form sets it to null.
   */
  public SelectionCanvas(String contentText, Displayable leftScreen, Command leftCmd, Displayable rightScreen, Command rightCmd, byte dummy)
  {
    this.leftScreen = leftScreen;
    this.leftCommand = leftCmd;
    this.rightScreen = rightScreen;
    this.rightCommand = rightCmd;
    initCommands();
    
    titleText = contentText;
    
    Vector lineVec;
    // paint wraps titleText again on every call, so the lines built here are replaced at the first
    // paint.
    if ((lineVec = MailUtils.wrapTextToWidth(contentText)).size() > 0)
    {
      lines = new String[lineVec.size()];
      for (int i = 0; i < lineVec.size(); i++) {
        lines[i] = ((String)lineVec.elementAt(i));
      }
    }
  }
  
  public SelectionCanvas(String contentText, Displayable leftScreen, Command leftCmd, Displayable rightScreen, Command rightCmd)
  {
    this.leftScreen = leftScreen;
    this.leftCommand = leftCmd;
    this.rightScreen = null;
    this.rightCommand = null;
    initCommands();
    
    titleText = contentText;
    
    Vector lineVec;
    if ((lineVec = MailUtils.wrapTextToWidth(contentText)).size() > 0)
    {
      lines = new String[lineVec.size()];
      for (int i = 0; i < lineVec.size(); i++) {
        lines[i] = ((String)lineVec.elementAt(i));
      }
    }
  }
  
  public final void enableOptions(boolean enable)
  {
    optionsEnabled = true;
  }
  
  public final void setContent(String contentText)
  {
    titleText = null;
    titleText = contentText;
    repaint();
  }
  
  public final String getContent()
  {
    return titleText;
  }
  
  public final void setLeftTarget(Displayable target, Command cmd)
  {
    leftScreen = target;
    leftCommand = cmd;
  }
  
  private void initCommands()
  {
    // Makes sure commands and the listener are registered at most once.
    if (commandsAdded) {
      return;
    }
    if (leftScreen == null) {
      leftScreen = MIDApp.instance.getCurrentScreen();
    }
    if (leftCommand != null)
    {
      leftCommand.getLabel();
      addCommand(leftCommand);
    }
    if (rightCommand != null)
    {
      rightCommand.getLabel();
      addCommand(rightCommand);
    }
    setCommandListener(this);
    commandsAdded = true;
  }
  
  public final void paint(Graphics g)
  {
    // Re-entry guard: a paint that starts while another is running draws nothing.
    if (painting) {
      return;
    }
    painting = true;
    
    Vector lineVec;
    if ((lineVec = MailUtils.wrapTextToWidth(titleText)).size() > 0)
    {
      lines = new String[lineVec.size()];
      for (int i = 0; i < lineVec.size(); i++) {
        lines[i] = ((String)lineVec.elementAt(i));
      }
    }
    g.setClip(0, 0, AppResources.screenWidth, AppResources.screenHeight);
    g.setColor(11066879);
    g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);
    g.setColor(0);
    g.setFont(AppResources.defaultFont);
    // Centres the text block vertically. With height 320, 4 lines and font height 20, startY = 160
    // - 40 = 120, and line i is drawn at 121 + 20i.
    int startY = AppResources.screenHeight / 2 - lines.length * g.getFont().getHeight() / 2;
    int optIndex = 0;
    for (int i = 0; i < lines.length; i++)
    {
      g.setColor(0);
      int centerX = AppResources.screenWidth / 2;
      int lineY = startY + i * g.getFont().getHeight() + 1;
      if ((!optionsEnabled) || (!MailUtils.isServiceNumber(lines[i])))
      {
        // Anchor 17 is HCENTER|TOP, so x is the line's centre and y is its top.
        g.drawString(lines[i], centerX, lineY, 17);
      }
      else
      {
        // Number lines are drawn as underlined, selectable options
        int textW = g.getFont().charsWidth(lines[i].toCharArray(), 0, lines[i].toCharArray().length);
        int textH = g.getFont().getHeight();
        int x1 = centerX - textW / 2;
        int y1 = lineY;
        int x2 = x1;
        int y2 = lineY + textH - 3;
        // The underline runs from x1 to x3 across the text width, 3 pixels above the bottom of the
        // line.
        int x3 = x1 + textW - 1;
        // Hit rectangles are recorded only on the first paint with options on. Later text changes
        // do not move them. Number lines beyond the two slots are not recorded.
        if ((!layoutCaptured) && (optIndex < optionTexts.length))
        {
          optionTexts[optIndex] = lines[i];
          optionX1[optIndex] = x1;
          optionY1[optIndex] = y1;
          optionX2[optIndex] = (x1 + textW);
          optionY2[optIndex] = (y1 + textH);
        }
        optIndex++;
        // optIndex is already one-based here, so it can be compared with selectedOption. The
        // selected entry gets a filled background and another text colour.
        if (optIndex != selectedOption)
        {
          g.setColor(16777215);
          g.drawString(lines[i], centerX, lineY, 17);
          g.drawLine(x2, y2, x3, y2);
        }
        else
        {
          g.setColor(16777215);
          g.fillRect(x1, y1, textW, textH + 1);
          g.setColor(31743);
          g.drawString(lines[i], centerX, lineY, 17);
          g.drawLine(x2, y2, x3, y2);
        }
      }
    }
    // The recorded rectangles are frozen after the first pass with options on.
    if ((optionsEnabled) && (!layoutCaptured)) {
      layoutCaptured = true;
    }
    painting = false;
  }
  
  public final void keyReleased(int keyCode)
  {
    if (optionsEnabled) {
      if (keyCode == AppResources.keyUp)
      {
        // Wraps within the options that were found, at most two.
        selectedOption -= 1;
        if (selectedOption <= 0) {
          selectedOption = (optionTexts[1] != null) ? 2 : 1;
        }
        repaint();
      }
      else if (keyCode == AppResources.keyDown)
      {
        selectedOption += 1;
        // Moving down past slot 2, or onto an empty slot, wraps back to 1.
        if ((selectedOption > 2) || (optionTexts[selectedOption - 1] == null)) {
          selectedOption = 1;
        }
        repaint();
      }
      else if (keyCode == AppResources.keyFire)
      {
        dialNumber(optionTexts[(selectedOption - 1)]);
      }
    }
    // Key codes -6 and -7 jump to the left or right target after any option handling above.
    if ((keyCode == -6) && (leftScreen != null))
    {
      MIDApp.instance.showScreen(leftScreen);
      return;
    }
    if ((keyCode == -7) && (rightScreen != null))
    {
      MIDApp.instance.showScreen(rightScreen);
      return;
    }
  }
  
  public final void pointerReleased(int px, int py)
  {
    if (!optionsEnabled) {
      return;
    }
    for (int i = 0; i < optionTexts.length; i++) {
      // Bounds are inclusive, and a tap inside a slot both selects and dials it.
      if ((px >= optionX1[i]) && (px <= optionX2[i]) && (py >= optionY1[i]) && (py <= optionY2[i]))
      {
        selectedOption = (i + 1);
        repaint();
        dialNumber(optionTexts[i]);
        return;
      }
    }
  }
  
  public final void commandAction(Command cmd, Displayable screen)
  {
    // Checks run in order and the first match returns: spaceCommand, exit confirmation text,
    // prompt text, popup confirm, then the left, right and exit commands.
    if (cmd == AppResources.spaceCommand) {
      return;
    }
    if ((titleText != null) && (titleText.length() > 0) && (titleText.equals(AppResources.exitConfirmText)) && (cmd == AppResources.okCommand))
    {
      MIDApp.instance.exit();
      return;
    }
    // For prompt text, OK opens a splash leading to a new folder list and exitCommand quits. Any
    // other command does nothing.
    if ((titleText != null) && (titleText.length() > 0) && (titleText.startsWith(AppResources.promptPrefix)) && (titleText.endsWith(AppResources.promptSuffix)))
    {
      if (cmd == AppResources.okCommand)
      {
        FolderListScreen fl = new FolderListScreen();
        SplashCanvas sc = new SplashCanvas(fl);
        MIDApp.instance.showScreen(sc);
        return;
      }
      if (cmd == AppResources.exitCommand)
      {
        MIDApp.instance.exit();
      }
      return;
    }
    if ((cmd == AppResources.confirmCommand) && ((popupPrimary) || (popupSecondary)))
    {
      if (popupPrimary) {
        SyncLock.cancelLoad = true;
      } else {
        SyncLock.cancelSetting = true;
      }
      MIDApp.instance.showScreen(leftScreen);
      return;
    }
    if ((cmd == leftCommand) && (leftScreen != null))
    {
      pending = false;
      confirmed = false;
      // A folder list or loading target is replaced by a new home screen.
      if ((leftScreen instanceof FolderListScreen))
      {
        MIDApp.instance.showScreen(MIDApp.createHome());
        return;
      }
      if ((leftScreen instanceof LoadingCanvas))
      {
        MIDApp.instance.showScreen(MIDApp.createHome());
        return;
      }
      // A RecipientEditor target reached through confirmCommand sets SyncLock.cancelSave and opens
      // a new MenuScreen instead.
      if (((leftScreen instanceof RecipientEditor)) && (cmd == AppResources.confirmCommand))
      {
        SyncLock.cancelSave = true;
        MIDApp.instance.showScreen(new MenuScreen());
        return;
      }
      if (leftScreen == null) {
        MIDApp.instance.showScreen(MIDApp.createHome());
      } else {
        MIDApp.instance.showScreen(leftScreen);
      }
      return;
    }
    if ((cmd == rightCommand) && (rightScreen != null))
    {
      // Clears the ComposeForm's extraText before moving to the right target.
      if ((leftScreen instanceof ComposeForm)) {
        ((ComposeForm)leftScreen).extraText = "";
      }
      MIDApp.instance.showScreen(rightScreen);
      return;
    }
    if (cmd == AppResources.exitCommand)
    {
      pending = false;
      // This canvas becomes the pending screen before the exit confirmation appears.
      MIDApp.instance.setPendingScreen(this);
      Canvas cancelDialog = new MessageScreen(AppResources.exitConfirmText, null, null);
      MIDApp.instance.showScreen(cancelDialog);
      cancelDialog.repaint();
      return;
    }
  }
  
  public static void showMessage(String body)
  {
    // The back command returns to the screen that was current when this method was called.
    SelectionCanvas sc = new SelectionCanvas(body + AppResources.messageSuffix + AppResources.endMark, MIDApp.instance.getCurrentScreen(), AppResources.backCommand, null, null, (byte)0);
    MIDApp.instance.showScreen(sc);
  }
  
  private static void dialNumber(String number)
  {
    try
    {
      ((MIDlet)MIDApp.instance).platformRequest("tel:" + number);
    }
    catch (Exception e)
    {
      // A failed platformRequest is only logged, at level 2.
      Logger.open();
      Logger.write("调用platformRequest()方法接通电话失败，错误信息:" + e, (byte)2);
      Logger.close();
    }
  }
}
