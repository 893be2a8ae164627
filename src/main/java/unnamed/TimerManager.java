/*
 * Coordinates six one-shot timeouts, with one mode current at a time. The mode and the on/off
 * switch live in single AppResources fields, and per-mode created and scheduled flags there keep a
 * timer or task from being built or scheduled twice. A cycle runs setModeActive(true, m) to record
 * the mode and make its Timer, then bindTarget with an object whose type picks the task, then
 * scheduleEnabledTasks to start it after AppResources.timerDelay. setModeActive(false, m) cancels
 * and drops both and clears the flags, so the next cycle builds fresh ones. All of this state is
 * static and shared by every caller.
 */
package unnamed;

import java.util.Timer;

/**
 * Keeps one Timer and one task per mode, 1 to 6. A task runs only after three steps:
 * setModeActive(true, mode) makes the timer, bindTarget makes the task, and scheduleEnabledTasks
 * schedules it.
 */
public final class TimerManager {
	/**
	 * Set to the latest object passed to bindTarget, whatever its type.
	 */
	private static Object target = null;
	/**
	 * Each task field pairs with the timer below that shares its mode. Both are null until built
	 * and are set back to null on deactivation.
	 */
	private static ExitTask loginTask = null;
	private static ResumeTask fetchTask = null;
	private static SendTimeoutTask sendTask = null;
	private static ServerCallTimeoutTask serverCallTask = null;
	private static DownloadTimeoutTask downloadTask = null;
	private static LogoutTask filterSaveTask = null;
	private static Timer loginTimer = null;
	private static Timer sendTimer = null;
	private static Timer fetchTimer = null;
	private static Timer serverCallTimer = null;
	private static Timer downloadTimer = null;
	private static Timer filterSaveTimer = null;
	/**
	 * Mode numbers match the case labels in setModeActive: 1 login, 2 fetch, 3 send, 4 server
	 * call, 5 download, 6 filter save.
	 */
	public static byte MODE_LOGIN = 1;
	public static byte MODE_FETCH = 2;
	public static byte MODE_SEND = 3;
	public static byte MODE_SERVER_CALL = 4;
	public static byte MODE_DOWNLOAD = 5;
	public static byte MODE_FILTER_SAVE = 6;

	// Schedules the task of the active mode once, when both its timer and task exist
	public static void scheduleEnabledTasks() {
		// Every test requires timerMode to equal one mode, so at most one of the six blocks
		// schedules per call. For example, with timerMode 3, timerActive true and both send
		// objects built, the send task is scheduled and modeThreeScheduled is set; a second call
		// then skips all six blocks.
		if(loginTimer != null && loginTask != null && AppResources.timerMode == MODE_LOGIN && AppResources.timerActive && !AppResources.modeOneScheduled) {
		  try {
         // The flag is set only after schedule returns. If schedule throws, the flag stays false
         // and a later call tries again.
         loginTimer.schedule(loginTask, AppResources.timerDelay);
         AppResources.modeOneScheduled = true;
		  }
		  catch(Exception e) {
		  }
		}
		if(sendTimer != null && sendTask != null && AppResources.timerMode == MODE_SEND && AppResources.timerActive && !AppResources.modeThreeScheduled) {
		  try {
           sendTimer.schedule(sendTask, AppResources.timerDelay);
           AppResources.modeThreeScheduled = true;
		  }
		  catch(Exception e) {
		  }
		}
		if(fetchTimer != null && fetchTask != null && AppResources.timerMode == MODE_FETCH && AppResources.timerActive && !AppResources.modeTwoScheduled) {
		  try {
           fetchTimer.schedule(fetchTask, AppResources.timerDelay);
           AppResources.modeTwoScheduled = true;
		  }
		  catch(Exception e) {
		  }
		}
		if(serverCallTimer != null && serverCallTask != null && AppResources.timerMode == MODE_SERVER_CALL && AppResources.timerActive && !AppResources.modeFourScheduled) {
		  try {
		     serverCallTimer.schedule(serverCallTask, AppResources.timerDelay);
		     AppResources.modeFourScheduled = true;
		  }
		  catch(IllegalStateException e) {
		  }
		  catch(Exception e) {
		  }
		}
		if(downloadTimer != null && downloadTask != null && AppResources.timerMode == MODE_DOWNLOAD && AppResources.timerActive && !AppResources.modeFiveScheduled) {
		  try {
              downloadTimer.schedule(downloadTask, AppResources.timerDelay);
              AppResources.modeFiveScheduled = true;
		  }
		  catch(IllegalStateException e) {
		  }
		  catch(Exception e) {
		  }
		}
		if(filterSaveTimer != null && filterSaveTask != null && AppResources.timerMode == MODE_FILTER_SAVE && AppResources.timerActive && !AppResources.modeSixScheduled) {
		  try {
            filterSaveTimer.schedule(filterSaveTask, AppResources.timerDelay);
            AppResources.modeSixScheduled = true;
		  } catch(IllegalStateException isx) {
		  } catch(Exception ex) {
		  } 
		}
	}

	/**
	 * Writes the mode and switch before acting, so a following scheduleEnabledTasks sees the new
	 * mode. A mode outside 1 to 6 matches no case, and only these two fields change.
	 */
	public static void setModeActive(boolean active, byte mode) {
		AppResources.timerActive = active;
		AppResources.timerMode = mode;
		if(active) {
			switch(AppResources.timerMode) {
			case 1:
				// A Timer is made only when none exists for the mode, so repeated activation
				// reuses it, and the matching timed-out flag in MailSettings is cleared only then.
				// The task's pending flag is set on every call.
				if(!AppResources.modeOneTimerCreated) { 					
					loginTimer = new Timer();
					AppResources.modeOneTimerCreated = true;
					MailSettings.setLoginTimedOut(false);
				}
				ExitTask.setPending(active);
				break;

			case 3:
				if(!AppResources.modeThreeTimerCreated) {
				  sendTimer = new Timer();
				  AppResources.modeThreeTimerCreated = true;
				  MailSettings.setSendTimedOut(false);
				}
				SendTimeoutTask.setPending(active);
				break;

			case 2:
				if(!AppResources.modeTwoTimerCreated) { 					
					fetchTimer = new Timer();
					AppResources.modeTwoTimerCreated = true;
					MailSettings.setFetchTimedOut(false);
				}
				ResumeTask.setPending(active);
				break;

			case 4:
				if(!AppResources.modeFourTimerCreated) { 					
					serverCallTimer = new Timer();
					AppResources.modeFourTimerCreated=true;
					MailSettings.setServerCallTimedOut(false);
				}
				ServerCallTimeoutTask.setPending(active);
				break;

			case 5:
				if(!AppResources.modeFiveTimerCreated) { 					
					downloadTimer = new Timer();
					AppResources.modeFiveTimerCreated=true;
					MailSettings.setDownloadTimedOut(false);
				}
				DownloadTimeoutTask.setPending(active);
				break;

			case 6:
				if(!AppResources.modeSixTimerCreated) { 					
					filterSaveTimer = new Timer();
					AppResources.modeSixTimerCreated=true;
					MailSettings.setFilterSaveTimedOut(false);
				}
				LogoutTask.setPending(active);
				break;

			}
		} else {
		   // Deactivation acts on the mode passed in, which was just stored in timerMode above.
		   switch(AppResources.timerMode) {
		   case 1:
		      // The timer and task are cancelled in separate try blocks, so a null or failing
		      // timer does not stop the task's cleanup. A cancelled java.util.Timer cannot
		      // schedule again, which is why the next activation makes a new Timer.
		      try {
			    loginTimer.cancel();
			    loginTimer = null;
		      } catch (Exception e) {}		      
		      try {
              loginTask.cancel();
              loginTask = null;
			 } catch(Exception e) {}
			// Clearing all three flags lets the next activation and bindTarget build a new timer
			// and task, since a TimerTask can be scheduled only once.
			AppResources.modeOneScheduled = false;
			AppResources.modeOneTaskCreated = false;
			AppResources.modeOneTimerCreated = false;
			ExitTask.setPending(active);
			break;

		   case 3:
		      try {
                  sendTimer.cancel();
                  sendTimer = null;
			  } catch(Exception e) {}			
			  try {
				sendTask.cancel();
				sendTask = null;
			  } catch(Exception e) {}			  
			  AppResources.modeThreeScheduled = false;
			  AppResources.modeThreeTaskCreated = false;
			  AppResources.modeThreeTimerCreated = false;
			  SendTimeoutTask.setPending(active);
			  break;

		   case 2:
		      try {
		         fetchTimer.cancel();
		         fetchTimer = null;
			  } catch(Exception e) {}
			  try {
             fetchTask.cancel(); 
             fetchTask = null; 			     
			  } catch(Exception e) {}			  			
			  AppResources.modeTwoScheduled = false;
			  AppResources.modeTwoTaskCreated = false;
			  AppResources.modeTwoTimerCreated = false;		  
			  ResumeTask.setPending(active);
			  break;
		
		   case 4:
	          try {
	              serverCallTimer.cancel();
	              serverCallTimer = null;
			  } catch(Exception e) {}			  	          
			  try {
             serverCallTask.cancel();
             serverCallTask = null;                
			  } catch(Exception e) {}			  
			  AppResources.modeFourScheduled = false;
			  AppResources.modeFourTaskCreated = false;
			  AppResources.modeFourTimerCreated = false;
			  ServerCallTimeoutTask.setPending(active);
			  break;

		   case 5:
              try {
                 downloadTimer.cancel();
                 downloadTimer = null;
			  } catch(Exception e) {}			  				  
			  try {
               downloadTask.cancel();
               downloadTask = null;
			  } catch(Exception e) {}		      
			  AppResources.modeFiveScheduled = false;
			  AppResources.modeFiveTaskCreated = false;
			  AppResources.modeFiveTimerCreated = false;
			  DownloadTimeoutTask.setPending(active);
			  break;
		
		   case 6:
              try {
                 filterSaveTimer.cancel();
                 filterSaveTimer = null;
		      } catch(Exception e) {}
			  try {
                 filterSaveTask.cancel();
                 filterSaveTask = null;
			  } catch(Exception e) {}
			  AppResources.modeSixScheduled = false;
			  AppResources.modeSixTaskCreated = false;		        
			  AppResources.modeSixTimerCreated = false;		  
			  LogoutTask.setPending(active);
		   }
		}		
	}

	/**
	 * Builds a task only for an object of the matching type, and only while that mode's created
	 * flag is false. Binding again before deactivation therefore keeps the first task and its
	 * object. Returns the argument unchanged.
	 */
	public static Object bindTarget(Object object) {
		if(object instanceof LoginScreen && !AppResources.modeOneTaskCreated) {
			loginTask = new ExitTask(object);
			AppResources.modeOneTaskCreated = true;
		}
		if(object instanceof MailSendCanvas && !AppResources.modeThreeTaskCreated) {
			sendTask = new SendTimeoutTask(object); 
			AppResources.modeThreeTaskCreated = true;
		}
		if(object instanceof SyncScreen && !AppResources.modeTwoTaskCreated) {
			fetchTask = new ResumeTask(object);
			AppResources.modeTwoTaskCreated = true;
		}
		if(object instanceof MailSyncTask && !AppResources.modeFourTaskCreated) {
			serverCallTask = new ServerCallTimeoutTask(object);
			AppResources.modeFourTaskCreated = true;
		}		
		if(object instanceof AttachmentLoader && !AppResources.modeFiveTaskCreated) {
			downloadTask = new DownloadTimeoutTask(object); 
			AppResources.modeFiveTaskCreated = true;
		}
		if(object instanceof RecipientEditor && !AppResources.modeSixTaskCreated) {
			filterSaveTask = new LogoutTask(object);
			AppResources.modeSixTaskCreated = true;
		}
		target = object;
		return object;
	}
}
