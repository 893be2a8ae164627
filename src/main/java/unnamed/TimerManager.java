package unnamed;

import java.util.Timer;

/**
 * Keeps one Timer and one task per mode, 1 to 6. A task runs only after three steps:
 * setModeActive(true, mode) makes the timer, bindTarget makes the task, and scheduleEnabledTasks
 * schedules it. The names cross: modeFiveTimer carries the mode-2 task and modeTwoTimer carries
 * the mode-5 task.
 */
public final class TimerManager {
	private static Object target = null;
	private static ExitTask modeOneTask = null;
	private static ResumeTask modeTwoTask = null;
	private static ModeThreeTask modeThreeTask = null;
	private static ModeFourTask modeFourTask = null;
	private static ModeFiveTask modeFiveTask = null;
	private static LogoutTask modeSixTask = null;
	private static Timer modeOneTimer = null;
	private static Timer modeThreeTimer = null;
	private static Timer modeFiveTimer = null;
	private static Timer modeFourTimer = null;
	private static Timer modeTwoTimer = null;
	private static Timer modeSixTimer = null;
	/**
	 * setModeActive switches on the literals 1 to 6, so these values must keep matching them.
	 */
	public static byte MODE_ONE = 1;
	public static byte MODE_TWO = 2;
	public static byte MODE_THREE = 3;
	public static byte MODE_FOUR = 4;
	public static byte MODE_FIVE = 5;
	public static byte MODE_SIX = 6;

	// Schedules the task of the active mode once, when both its timer and task exist
	public static void scheduleEnabledTasks() {
		// Each scheduled flag is set only after schedule returns. Repeated calls therefore
		// schedule a task once, and a call that throws leaves the flag false for the next try.
		// Timer.schedule throws IllegalStateException if the timer or task was cancelled or the
		// task is already scheduled. It throws IllegalArgumentException for a negative timerDelay.
		if(modeOneTimer != null && modeOneTask != null && AppResources.timerMode == MODE_ONE && AppResources.timerActive && !AppResources.modeOneScheduled) {
		  try {
         modeOneTimer.schedule(modeOneTask, AppResources.timerDelay);
         AppResources.modeOneScheduled = true;
		  }
		  catch(Exception e) {
		  }
		}
		if(modeThreeTimer != null && modeThreeTask != null && AppResources.timerMode == MODE_THREE && AppResources.timerActive && !AppResources.modeThreeScheduled) {
		  try {
           modeThreeTimer.schedule(modeThreeTask, AppResources.timerDelay);
           AppResources.modeThreeScheduled = true;
		  }
		  catch(Exception e) {
		  }
		}
		if(modeFiveTimer != null && modeTwoTask != null && AppResources.timerMode == MODE_TWO && AppResources.timerActive && !AppResources.modeTwoScheduled) {
		  try {
           modeFiveTimer.schedule(modeTwoTask, AppResources.timerDelay);
           AppResources.modeTwoScheduled = true;
		  }
		  catch(Exception e) {
		  }
		}
		if(modeFourTimer != null && modeFourTask != null && AppResources.timerMode == MODE_FOUR && AppResources.timerActive && !AppResources.modeFourScheduled) {
		  try {
		     modeFourTimer.schedule(modeFourTask, AppResources.timerDelay);
		     AppResources.modeFourScheduled = true;
		  }
		  catch(IllegalStateException e) {
		  }
		  catch(Exception e) {
		  }
		}
		if(modeTwoTimer != null && modeFiveTask != null && AppResources.timerMode == MODE_FIVE && AppResources.timerActive && !AppResources.modeFiveScheduled) {
		  try {
              modeTwoTimer.schedule(modeFiveTask, AppResources.timerDelay);
              AppResources.modeFiveScheduled = true;
		  }
		  catch(IllegalStateException e) {
		  }
		  catch(Exception e) {
		  }
		}
		if(modeSixTimer != null && modeSixTask != null && AppResources.timerMode == MODE_SIX && AppResources.timerActive && !AppResources.modeSixScheduled) {
		  try {
            modeSixTimer.schedule(modeSixTask, AppResources.timerDelay);
            AppResources.modeSixScheduled = true;
		  } catch(IllegalStateException isx) {
		  } catch(Exception ex) {
		  } 
		}
	}

	/**
	 * active and mode are stored before anything else because scheduleEnabledTasks reads both. A
	 * mode outside 1 to 6 matches no case and only changes those two fields.
	 */
	public static void setModeActive(boolean active, byte mode) {
		AppResources.timerActive = active;
		AppResources.timerMode = mode;
		if(active) {
			switch(AppResources.timerMode) {
			case 1:
				// The created flag makes the timer once per activation. Activating again without
				// deactivating keeps the existing timer, and the MailSettings call runs only when
				// a timer is created.
				if(!AppResources.modeOneTimerCreated) { 					
					modeOneTimer = new Timer();
					AppResources.modeOneTimerCreated = true;
					MailSettings.setLoginTimedOut(false);
				}
				ExitTask.setPending(active);
				break;

			case 3:
				if(!AppResources.modeThreeTimerCreated) {
				  modeThreeTimer = new Timer();
				  AppResources.modeThreeTimerCreated = true;
				  MailSettings.setSendTimedOut(false);
				}
				ModeThreeTask.setPending(active);
				break;

			case 2:
				if(!AppResources.modeTwoTimerCreated) { 					
					modeFiveTimer = new Timer();
					AppResources.modeTwoTimerCreated = true;
					MailSettings.setFetchTimedOut(false);
				}
				ResumeTask.setPending(active);
				break;

			case 4:
				if(!AppResources.modeFourTimerCreated) { 					
					modeFourTimer = new Timer();
					AppResources.modeFourTimerCreated=true;
					MailSettings.setServerCallTimedOut(false);
				}
				ModeFourTask.setPending(active);
				break;

			case 5:
				if(!AppResources.modeFiveTimerCreated) { 					
					modeTwoTimer = new Timer();
					AppResources.modeFiveTimerCreated=true;
					MailSettings.setDownloadTimedOut(false);
				}
				ModeFiveTask.setPending(active);
				break;

			case 6:
				if(!AppResources.modeSixTimerCreated) { 					
					modeSixTimer = new Timer();
					AppResources.modeSixTimerCreated=true;
					MailSettings.setFilterSaveTimedOut(false);
				}
				LogoutTask.setPending(active);
				break;

			}
		} else {
		   // Deactivation cancels and nulls the timer and task, then clears all three flags. The
		   // next activation then builds a new Timer and bindTarget a new task, since a cancelled
		   // Timer or TimerTask cannot be scheduled again. The separate try blocks mean a null
		   // timer throws NullPointerException but the task is still cancelled.
		   switch(AppResources.timerMode) {
		   case 1:
		      try {
			    modeOneTimer.cancel();
			    modeOneTimer = null;
		      } catch (Exception e) {}		      
		      try {
              modeOneTask.cancel();
              modeOneTask = null;
			 } catch(Exception e) {}
			AppResources.modeOneScheduled = false;
			AppResources.modeOneTaskCreated = false;
			AppResources.modeOneTimerCreated = false;
			ExitTask.setPending(active);
			break;

		   case 3:
		      try {
                  modeThreeTimer.cancel();
                  modeThreeTimer = null;
			  } catch(Exception e) {}			
			  try {
				modeThreeTask.cancel();
				modeThreeTask = null;
			  } catch(Exception e) {}			  
			  AppResources.modeThreeScheduled = false;
			  AppResources.modeThreeTaskCreated = false;
			  AppResources.modeThreeTimerCreated = false;
			  ModeThreeTask.setPending(active);
			  break;

		   case 2:
		      try {
		         modeFiveTimer.cancel();
		         modeFiveTimer = null;
			  } catch(Exception e) {}
			  try {
             modeTwoTask.cancel(); 
             modeTwoTask = null; 			     
			  } catch(Exception e) {}			  			
			  AppResources.modeTwoScheduled = false;
			  AppResources.modeTwoTaskCreated = false;
			  AppResources.modeTwoTimerCreated = false;		  
			  ResumeTask.setPending(active);
			  break;
		
		   case 4:
	          try {
	              modeFourTimer.cancel();
	              modeFourTimer = null;
			  } catch(Exception e) {}			  	          
			  try {
             modeFourTask.cancel();
             modeFourTask = null;                
			  } catch(Exception e) {}			  
			  AppResources.modeFourScheduled = false;
			  AppResources.modeFourTaskCreated = false;
			  AppResources.modeFourTimerCreated = false;
			  ModeFourTask.setPending(active);
			  break;

		   case 5:
              try {
                 modeTwoTimer.cancel();
                 modeTwoTimer = null;
			  } catch(Exception e) {}			  				  
			  try {
               modeFiveTask.cancel();
               modeFiveTask = null;
			  } catch(Exception e) {}		      
			  AppResources.modeFiveScheduled = false;
			  AppResources.modeFiveTaskCreated = false;
			  AppResources.modeFiveTimerCreated = false;
			  ModeFiveTask.setPending(active);
			  break;
		
		   case 6:
              try {
                 modeSixTimer.cancel();
                 modeSixTimer = null;
		      } catch(Exception e) {}
			  try {
                 modeSixTask.cancel();
                 modeSixTask = null;
			  } catch(Exception e) {}
			  AppResources.modeSixScheduled = false;
			  AppResources.modeSixTaskCreated = false;		        
			  AppResources.modeSixTimerCreated = false;		  
			  LogoutTask.setPending(active);
		   }
		}		
	}

	/**
	 * Makes a task for the object's type only if none was made since the last deactivation. A
	 * later object of the same type is still stored in target but gets no new task. The object is
	 * returned unchanged.
	 */
	public static Object bindTarget(Object object) {
		if(object instanceof LoginScreen && !AppResources.modeOneTaskCreated) {
			modeOneTask = new ExitTask(object);
			AppResources.modeOneTaskCreated = true;
		}
		if(object instanceof MailSendCanvas && !AppResources.modeThreeTaskCreated) {
			modeThreeTask = new ModeThreeTask(object); 
			AppResources.modeThreeTaskCreated = true;
		}
		if(object instanceof SyncScreen && !AppResources.modeTwoTaskCreated) {
			modeTwoTask = new ResumeTask(object);
			AppResources.modeTwoTaskCreated = true;
		}
		if(object instanceof MailSyncTask && !AppResources.modeFourTaskCreated) {
			modeFourTask = new ModeFourTask(object);
			AppResources.modeFourTaskCreated = true;
		}		
		if(object instanceof AttachmentLoader && !AppResources.modeFiveTaskCreated) {
			modeFiveTask = new ModeFiveTask(object); 
			AppResources.modeFiveTaskCreated = true;
		}
		if(object instanceof RecipientEditor && !AppResources.modeSixTaskCreated) {
			modeSixTask = new LogoutTask(object);
			AppResources.modeSixTaskCreated = true;
		}
		target = object;
		return object;
	}
}
