/*
 * Chooses what to show when an account's mail list is opened. If the overall or per-account mail
 * limit is reached, an alert is shown over the mail list. Otherwise the list itself is shown,
 * after reloading shared MIDApp data when a different account was current. Each constructor keeps
 * only its account argument.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class StartupChecker
  implements Action, CommandListener
{
  private MailConfig settings = null;
  
  public StartupChecker(Vector mails, MailConfig account, byte unused)
  {
    settings = account;
  }
  
  public StartupChecker(Vector mails, MailConfig account)
  {
    settings = account;
  }
  
  public final void perform()
  {
    // The overall limit is checked first, so when both limits are reached only the overall message
    // appears.
    if (MIDApp.settings.getTotalMailCount() >= AppResources.maxTotalMails)
    {
      MailListCanvas list = new MailListCanvas(1, false);
      Alert alert = new Alert(AppResources.alertTitle, AppResources.limitPrefix + AppResources.maxTotalMails + AppResources.endMark, null, AlertType.INFO);
      // The timeout is in milliseconds, so the alert stays up to 30 seconds unless dismissed with
      // OK.
      alert.setTimeout(30000);
      alert.addCommand(AppResources.okCommand);
      MIDApp.instance.showAlert(alert, list);
      return;
    }
    if (settings.getMaxPages() >= AppResources.maxAccountMails)
    {
      MailListCanvas list = new MailListCanvas(1, false);
      // The label is the getDisplayName value, or the contact number when that is null or
      // whitespace only.
      String accountLabel = settings.getDisplayName();
      if ((accountLabel == null) || (accountLabel.trim().equals(""))) {
        accountLabel = settings.getEmailAddress();
      }
      Alert alert = new Alert(AppResources.alertTitle, AppResources.accountPrefix + accountLabel + AppResources.accountSuffix + AppResources.limitPrefix + AppResources.maxAccountMails + AppResources.endMark, null, AlertType.INFO);
      alert.setTimeout(30000);
      alert.addCommand(AppResources.okCommand);
      MIDApp.instance.showAlert(alert, list);
      return;
    }
    // Switching to another account: reload its data
    if ((MIDApp.currentAccount != null) && (!MIDApp.currentAccount.getAccountName().equals(settings.getAccountName())))
    {
      // Clearing, reloading and recounting run together under AppState.lock, so code that
      // synchronizes on it never sees a half-loaded account.
      synchronized (AppState.lock)
      {
        MIDApp.clearItems();
        MIDApp.clearGroups();
        MIDApp.resetCounts();
        MIDApp.currentAccount = null;
        String str = settings.getAccountName();
        DataTable dataTable = new DataTable();
        MIDApp.currentAccount = dataTable.getAccount(str);
        MIDApp.groups = dataTable.getCustomFolders(str);
        // The page count becomes the number of headers loaded, or 0 when the result is null or
        // empty.
        if (((MIDApp.entries = dataTable.getHeaders(str)) != null) && (MIDApp.entries.length > 0)) {
          MIDApp.currentAccount.setMaxPages(MIDApp.entries.length);
        } else {
          MIDApp.currentAccount.setMaxPages(0);
        }
        MIDApp.countItems();
      }
    }
    MIDApp.instance.showScreen(new MailListCanvas(1, false));
  }
  
  public final void commandAction(Command command, Displayable displayable) {}
  
  public final void perform(String arg) {}
}
