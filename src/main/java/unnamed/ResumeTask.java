package unnamed;

import com.synolor.main.MIDApp;

import java.util.TimerTask;

/**
 * Timer task that ends a mail fetch that did not finish. owner must be a SyncScreen.
 */
final class ResumeTask extends TimerTask {

	private Object owner = null;
	/**
	 * The flag is static, so it is shared by every instance. run acts only while it is set, and
	 * clears it, in the same lock as the check, before acting, so each timeout is handled once.
	 */
	private static boolean pending = false;
	public ResumeTask(Object owner) {
		this.owner = owner;
	}

	//检测当收取邮件的时候没有收取成功时候弹出屏幕
	public final void run() {
		boolean fire;
		synchronized (ResumeTask.class) {
			fire = owner != null && pending;
			if (fire)
				pending = false;
		}
		if (fire) {
			MailSettings.setFetchTimedOut(true);
			SyncScreen syncscreen = (SyncScreen)owner;
			//添加标示网络异常的标示
			if(MailSettings.isFetchTimedOut()){
				// The negative code makes the message come from AppResources.getErrorMessage.
				syncscreen.errorCode=-46;
		        MailPoller.pending=0;
		        syncscreen.connection.clearBusy();
		        syncscreen.connection.closeStreams();
		        syncscreen.connection = null;
		        syncscreen.message = syncscreen.errorCode<0?AppResources.getErrorMessage(syncscreen.errorCode):MailUtils.replaceAllOccurrences(AppResources.mailsReceivedText,"@", Integer.toString(syncscreen.errorCode));
		      	syncscreen.message = syncscreen.errorCode == 1?MailUtils.replaceAllOccurrences(syncscreen.message,"mails","mail"):syncscreen.message;
		      	syncscreen.repaint();
		      	MailProtocolClient.busy = false;
		    	SyncLock.stopAccount="No";
		        MIDApp.waitAndSetState("RESUME");
			}
			if (syncscreen.worker != null) {
				if(!MailSettings.isFetchTimedOut()){
				syncscreen.connection.clearBusy();
				syncscreen.connection.quit();
				}
				syncscreen.worker = null;
			}
			
		}
	}

	public static synchronized void setPending(boolean pending) {
		ResumeTask.pending = pending;
	}
}
