package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Opens the mail list for the account in settings, unless the account count or this account's page
 * count has reached its limit; then it shows an alert instead.
 */
public final class StartupChecker
  implements Action, CommandListener
{
  private MailConfig settings = null;
  
  /**
   * Only the settings are kept; the vector and byte arguments are not stored.
   */
  public StartupChecker(Vector paramVector, MailConfig paramMailConfig, byte paramByte)
  {
    settings = paramMailConfig;
  }
  
  public StartupChecker(Vector paramVector, MailConfig paramMailConfig)
  {
    settings = paramMailConfig;
  }
  
  public final void perform()
  {
    // Uses >=, so reaching the limit exactly is already refused.
    if (MIDApp.settings.getTotalMailCount() >= AppResources.maxTotalMails)
    {
      MailListCanvas localMailListCanvas = new MailListCanvas(1, false);
      Alert localAlert = new Alert(AppResources.alertTitle, AppResources.limitPrefix + AppResources.maxTotalMails + AppResources.endMark, null, AlertType.INFO);
      // 30000 ms keeps the alert up for 30 seconds.
      localAlert.setTimeout(30000);
      localAlert.addCommand(AppResources.okCommand);
      MIDApp.instance.showAlert(localAlert, localMailListCanvas);
      return;
    }
    if (settings.getMaxPages() >= AppResources.maxAccountMails)
    {
      MailListCanvas localMailListCanvas = new MailListCanvas(1, false);
      // The label is the getDisplayName value, or the contact number when that is null or
      // whitespace only.
      String accountLabel = settings.getDisplayName();
      if ((accountLabel == null) || (accountLabel.trim().equals(""))) {
        accountLabel = settings.getEmailAddress();
      }
      Alert localAlert = new Alert(AppResources.alertTitle, AppResources.accountPrefix + accountLabel + AppResources.accountSuffix + AppResources.limitPrefix + AppResources.maxAccountMails + AppResources.endMark, null, AlertType.INFO);
      localAlert.setTimeout(30000);
      localAlert.addCommand(AppResources.okCommand);
      MIDApp.instance.showAlert(localAlert, localMailListCanvas);
      return;
    }
    // Switching to another account: reload its data
    if ((MIDApp.currentAccount != null) && (!MIDApp.currentAccount.getAccountName().equals(settings.getAccountName())))
    {
      // Code that also locks AppState.lock never sees the clear and the reload half done.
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
        // Page count follows the header count; null or empty headers give 0.
        if (((MIDApp.entries = dataTable.getHeaders(str)) != null) && (MIDApp.entries.length > 0)) {
          MIDApp.currentAccount.setMaxPages(MIDApp.entries.length);
        } else {
          MIDApp.currentAccount.setMaxPages(0);
        }
        MIDApp.countItems();
      }
    }
    // Reached with no reload when no account is current or the same account is reopened.
    MIDApp.instance.showScreen(new MailListCanvas(1, false));
  }
  
  public final void commandAction(Command paramCommand, Displayable paramDisplayable) {}
  
  public final void perform(String paramString) {}
}
