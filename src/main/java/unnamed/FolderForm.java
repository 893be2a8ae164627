/*
 * Manages an account's custom mail folders and its auto-move rules in a MIDP user interface. One
 * class serves as several screens, chosen by a mode number: 0 lists folders as numbered
 * StringItems, 1 and 3 take a folder name to add or rename, and 2 and 4 take a rule to add or
 * edit. The rule list itself is an IMPLICIT List that rebuildList creates; the private constructor
 * shows it and leaves a FolderForm as its command listener. The handlers load folders and rules
 * from DataTable, check the input, write back under the Locks monitors and then open a new
 * FolderForm or list. The account, the rule labels and the folder options are static, so each
 * instance sees what the previous one left.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Action supplies the perform callbacks that carry out a confirmed delete. CommandListener serves
 * both the form and the rule list, and ItemCommandListener serves the per-folder items shown in
 * mode 0.
 */
public final class FolderForm extends Form implements Action, CommandListener, ItemCommandListener
{

		// names of the built-in folders, which a custom folder may not take
		private String[] reservedNames = 
		{
			"\u6536\u4ef6\u7bb1", "\u53d1\u4ef6\u7bb1", "\u5df2\u53d1\u9001", "\u8349\u7a3f\u7bb1", "\u6536\u85cf\u5939",
			"Inbox", "Outbox", "Sent", "Drafts", "Archive"	
		};
		/**
		 * Folder name input for modes 1 and 3. It holds at most 10 characters, and constraint 0 is
		 * TextField.ANY.
		 */
		private TextField nameField = new TextField(AppResources.nameLabel, "", 10, 0);
		/**
		 * The position of each type label is the priority byte stored with a rule. Mode 4 finds a
		 * stored rule's entry by comparing its typeName text with these labels.
		 */
		private static String[] typeOptions = { AppResources.typeName0, AppResources.typeName1, AppResources.typeName2, AppResources.typeName3 };
		private ChoiceGroup typeChoice = new ChoiceGroup(AppResources.typeLabel, ChoiceGroup.POPUP, typeOptions, null);
		/**
		 * Static and shared by all instances. buildForm (mode 2) and the mode-4 constructor path
		 * replace it with the current folderNames array, so the five empty slots created here are
		 * never what the popup shows.
		 */
		private static String[] categoryOptions = new String[5];
		/**
		 * Built only for modes 2 and 4, from the folder names. With no folders it is never
		 * created.
		 */
		private ChoiceGroup categoryChoice = null;
		/**
		 * Only one option exists, so statusChoice.getSelectedIndex() is always 0 and the status
		 * bits written by the save paths are 0 << 4 = 0.
		 */
		private String[] statusOptions = 
		{
			AppResources.includeLabel
		};
		private ChoiceGroup statusChoice = new ChoiceGroup(AppResources.autoMoveConditionLabel, ChoiceGroup.POPUP, statusOptions, null);
		/**
		 * Rule text, up to 100 characters. A blank value is rejected on save.
		 */
		private TextField labelField = new TextField(AppResources.autoMoveRulesLabel, "", 100, 0);
		/**
		 * Custom folder names in storage order. Filled only when the account has at least one
		 * folder.
		 */
		private String[] folderNames;
		/**
		 * Folders of the current account as returned by DataTable. They are reloaded by the
		 * constructor and by rebuildList, and nameToId and idToName search them.
		 */
		private Category[] allCategories;
		/**
		 * Scratch category: mode 1 builds the new folder in it, and mode 3 uses it to carry the
		 * new name.
		 */
		private Category currentCategory = new Category();
		/**
		 * Rules of the current account. The rule list shows them in this order, so a list index is
		 * also an index into this array.
		 */
		private MailFolderInfo[] allScripts;
		/**
		 * Per-instance rule labels, room for 30.
		 */
		private String[] entryLabels = new String[30];
		/**
		 * Static rule labels, room for 30. rebuildList blanks every slot and then fills one per
		 * rule. The duplicate checks in the mode-2 and mode-4 saves read it, so they see the list
		 * that was built most recently.
		 */
		private static String[] displayLabels = new String[30];
		/**
		 * 0 folder list, 1 new folder, 2 new rule, 3 rename folder, 4 edit rule. The private list
		 * constructor leaves it at 0.
		 */
		private int mode = 0;
		private int folderCount = 0;
		/**
		 * Name of the folder being renamed in mode 3. The save looks up the folder id from it and
		 * writes it back into memory if the save fails.
		 */
		private String previousFolderName = "";
		/**
		 * Text of the last chosen entry: "n)name" from a folder item or a full rule label from the
		 * list. The delete and open paths read it later.
		 */
		private String statusText;
		/**
		 * Passed on to every FolderForm this class creates. It stays "" unless a non-blank path
		 * arrives.
		 */
		private String folderPath = "";
		/**
		 * Static and replaced only when a constructor gets non-null account data, so the list
		 * screen and later forms use whatever account was set last.
		 */
		private static MailConfig currentAccount = null;
		/**
		 * The record written by add and edit. The move handlers replace it with the selected
		 * element of allScripts, so changing its count changes that element too.
		 */
		private MailFolderInfo workingScript = new MailFolderInfo();
		/**
		 * Rule being edited in mode 4. Its secondary id picks the stored record that the save
		 * overwrites.
		 */
		private MailFolderInfo savedScript = null;
		/**
		 * Static menu commands that the handlers compare by reference. The rule list and the
		 * folder items carry them.
		 */
		public static Command moveUpCommand = null;
		public static Command moveDownCommand = null;
		public static Command moveToTopCommand = null;
		public static Command moveToBottomCommand = null;
		public static Command editItemCommand = null;
		public static Command openCommand = null;
		public static Command listCommand = null;
		public static Command removeItemCommand = null;
		public static Command deleteCommand = null;
		public static Command rootCommand = null;
		/**
		 * One item per folder in mode 0, or a single hint item when there are none.
		 */
		private StringItem[] itemViews = new StringItem[5];
		/**
		 * The rule screen. rebuildList recreates it, and the alerts and confirmations in the rule
		 * paths return to it.
		 */
		private List itemList = null;

		/**
		 * Loads the account's folders and, when any exist, its rules, then prepares the widgets
		 * for the mode and adds them through buildForm. Mode 3 expects visibleName to be the
		 * folder to rename. Mode 4 expects script to be the rule to edit and dereferences it.
		 */
		public FolderForm(int mode, String visibleName, String path, MailConfig accountData, MailFolderInfo script)
		{
			super(AppResources.folderMgmtTitle);
			this.mode = mode;
			// A null account keeps the static value from an earlier instance. The lookups below
			// dereference it, so the first FolderForm opened must receive a real account.
			if(accountData != null) currentAccount = accountData;
			this.previousFolderName = visibleName;
			// A null or blank path leaves folderPath at "".
			if(path != null && !path.trim().equals(""))
			{
					this.folderPath = path;
			}
			// Runs before buildForm, which attaches the static command fields to the items and the
			// form.
			AppConfig.initMenuCommands();
			allCategories = null;
			DataTable currentTable = new DataTable();  
			allCategories = currentTable.getCustomFolders(currentAccount.getAccountName());
			if(allCategories != null && allCategories.length > 0)
			{
					this.folderCount = allCategories.length;
			}
			else
			{
					this.folderCount = 0;
			}
			// Rules are loaded only when at least one folder exists; otherwise allScripts stays
			// null.
			if(folderCount != 0)
			{
					folderNames = new String[allCategories.length];
					itemViews = new StringItem[allCategories.length];
					for(int counter = 0; counter < allCategories.length; counter++)
					{
							folderNames[counter] = allCategories[counter].getName();
							// Each item shows its 1-based position before a ')': the first folder
							// "Work" appears as "1)Work". The edit and delete paths cut the text
							// after the first ')' to get the name back.
							itemViews[counter] = new StringItem(" ", String.valueOf(counter + 1) + ")" + folderNames[counter], Item.PLAIN);	
					}
					
					allScripts = currentTable.getMoveConditions(currentAccount.getAccountName());
					if(allScripts != null && allScripts.length > 0)
					{
							for(int counter = 0; counter < allScripts.length; counter++)
							{
									// Label format is type.status.text.<category label><folder
									// name>. A rule whose folder id matches no folder gets an
									// empty name from idToName.
									entryLabels[counter] = MailFolderInfo.typeName(allScripts[counter].getPriority()) + "." + MailFolderInfo.categoryName(allScripts[counter].getStatusBits()) + "." + allScripts[counter].getLabel() + "." + AppResources.categoryLabel + this.idToName(allScripts[counter].getPrimaryId());
							}
					}
			}
			else
			{
					// With no folders, the single hint item is appended without commands, since
					// buildForm adds item commands only when folderCount is non-zero.
					itemViews = new StringItem[1];
					itemViews[0] = new StringItem("", AppResources.noFoldersHint, Item.PLAIN);
			}
			if(this.mode == 3)
			{
				// Prefills the current name so the user edits it in place.
				this.nameField.setString(visibleName);
			}
			else if(this.mode == 4)
			{
					// Preselects the popups and the text from the stored rule. If no type or
					// status label matches, the popup keeps its default first entry.
					savedScript = script;
					for(int counter = 0; counter < typeOptions.length; counter++)
					{
							if(MailFolderInfo.typeName(script.getPriority()).trim().equals(typeOptions[counter]))
							{
									this.typeChoice.setSelectedIndex(counter, true);
									break;
							}
					}
					for(int counter = 0; counter < statusOptions.length; counter++)
					{
						if(MailFolderInfo.categoryName(script.getStatusBits()).trim().equals(statusOptions[counter]))
						{
							this.statusChoice.setSelectedIndex(counter, true);
						}
					}
					this.labelField.setString(script.getLabel());
					// Built here and not in buildForm, because the selection must be set from the
					// rule's folder before the popup is appended. This needs folderNames, which
					// exists only when folders were loaded.
					categoryOptions = folderNames;
					categoryChoice = new ChoiceGroup(AppResources.categoryLabel, ChoiceGroup.POPUP, categoryOptions, null);
					for(int counter = 0; counter < categoryOptions.length; counter++)
					{
							// Compares folder names, not ids: the rule's id is turned into a name
							// and matched against the options.
							if(idToName(script.getPrimaryId()).equals(categoryOptions[counter]))
							{
								categoryChoice.setSelectedIndex(counter, true);
								break;
							}
					}
			}
			
			// The folder list gets Home; every input and edit screen gets Back instead.
			if(this.mode == 0)
			{
					this.addCommand(AppResources.homeCommand);
			}
			else
			{
					this.addCommand(AppResources.backCommand);
			}
			this.buildForm();
		}
		
		/**
		 * Builds the rule list and shows it in place of this form. The new object stays reachable
		 * as the list's listener, with mode at 0 and folderNames unset, so commands from that list
		 * run here. It reads the static account left by earlier instances.
		 */
		private FolderForm(String path, boolean flag)
    {
				super(AppResources.autoMoveRulesTitle);
				folderPath = path;
        AppConfig.initMenuCommands();
        rebuildList();
        MIDApp.instance.showScreen(itemList);
    }
		
		/**
		 * Rebuilds the rule list from storage. It reloads folders and rules, appends one label per
		 * rule, and adds the per-rule commands only when there is a rule to act on. Add and Root
		 * are always added.
		 */
		private void rebuildList()
    {
				itemList = null;
				itemList = new List(AppResources.autoMoveRulesTitle, List.IMPLICIT);
				// Blanking matters because the mode-2 duplicate loop stops at the first "" slot.
				// After going from four rules to three, slot 3 is "" and not the label of the
				// removed rule.
				if(displayLabels != null && displayLabels.length > 0)
				{
						for(int counter = 0; counter < displayLabels.length; counter++)
						{
								displayLabels[counter] = "";
						}
				}
				// Folders are reloaded first because each label ends with the folder name that
				// idToName finds in allCategories.
				allCategories = null;
				DataTable currentTable = new DataTable();  
				allCategories = currentTable.getCustomFolders(currentAccount.getAccountName());
				if(allCategories != null && allCategories.length > 0)
				{
						this.folderCount = allCategories.length;
				}
				else
				{
						this.folderCount = 0;
				}
				allScripts = null;
				allScripts = currentTable.getMoveConditions(currentAccount.getAccountName());
				if(allScripts != null && allScripts.length > 0)
				{
						for(int counter = 0; counter < allScripts.length; counter++)
						{
								entryLabels[counter] = MailFolderInfo.typeName(allScripts[counter].getPriority()) + "." + MailFolderInfo.categoryName(allScripts[counter].getStatusBits()) + "." + allScripts[counter].getLabel() + "." + AppResources.categoryLabel + this.idToName(allScripts[counter].getPrimaryId());

								// Labels are appended in allScripts order, which keeps list index
								// i pointing to allScripts[i] for getSelectedRecord and the move
								// handlers.
								displayLabels[counter] = entryLabels[counter];
								itemList.append(displayLabels[counter], null);
						}
						itemList.addCommand(deleteCommand);
						itemList.addCommand(moveUpCommand);
						itemList.addCommand(moveToTopCommand);
						itemList.addCommand(moveDownCommand);
						itemList.addCommand(moveToBottomCommand);
						itemList.addCommand(openCommand);
				}
				itemList.addCommand(AppResources.addCommand);
				itemList.addCommand(rootCommand);
				itemList.setCommandListener(this);
    }

		/**
		 * Adds the widgets and commands for the current mode and makes this object the form's
		 * command listener. Mode 4 appends the category popup built in the constructor.
		 */
		private void buildForm()
		{
			if(this.mode == 0)
			{
				for(int counter1 = 0; counter1 < itemViews.length; counter1++)
				{
					// Only real folder items get commands, not the hint item. Selecting an item
					// runs the edit (rename) command by default.
					if(folderCount != 0)
					{
						itemViews[counter1].setLayout(Item.LAYOUT_NEWLINE_AFTER);
						itemViews[counter1].setDefaultCommand(editItemCommand);
						itemViews[counter1].addCommand(removeItemCommand);
						itemViews[counter1].addCommand(listCommand);
						itemViews[counter1].setItemCommandListener(this);	
					}
					this.append(itemViews[counter1]);
				}
				
				// New folder is offered on the folder list even when it is empty.
				this.addCommand(AppResources.newItemCommand);
			}
			else if(this.mode == 1 || this.mode == 3)
			{
					this.append(nameField);
					this.addCommand(AppResources.saveCommand);
			}
			else if(this.mode == 2)
			{
				this.setTitle(AppResources.autoMoveRulesTitle);
				this.append(this.typeChoice);
				this.append(statusChoice);
				this.append(labelField);
				// The popup lists the current folder names in storage order, so a chosen index
				// maps back to a folder through nameToId.
				categoryOptions = folderNames;
				categoryChoice = new ChoiceGroup(AppResources.categoryLabel, ChoiceGroup.POPUP, categoryOptions, null);
				this.append(categoryChoice);
				this.addCommand(AppResources.saveCommand);
			}
			else if(this.mode == 4)
			{
				this.setTitle(AppResources.autoMoveRulesTitle);
				this.append(this.typeChoice);
				this.append(statusChoice);
				this.append(labelField);
				this.append(categoryChoice);
				this.addCommand(AppResources.saveCommand);
			}
			// This object listens to the form whatever the mode.
			this.setCommandListener(this);
		}
		
    /**
     * Dispatches on the identity of the command. Each branch that acts shows another screen and
     * returns. The move, delete and open branches read itemList, so they only apply to commands
     * coming from the rule list.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if (command == AppResources.homeCommand)
        {
            // Home clears the form in every mode but leaves for the home screen only in mode 0.
            clearForm();
            if (mode == 0)
            {
                clearForm();
                MIDApp.instance.showScreen(MIDApp.createHome());
							  return;
            }
        }
				else if (command == rootCommand)
        {
            // Root leaves the rule list for a new folder list built with an empty path.
            clearForm();
            folderPath = "";
            clearForm();
            MIDApp.instance.showScreen(new FolderForm(0, "", folderPath, currentAccount, null));
            return;
        }
				else if (command == AppResources.backCommand)
				{
					// Name screens go back to a new folder list. Rule screens rebuild the list on
					// this instance, which then receives the list's commands while keeping mode 2
					// or 4.
					if (mode == 1 || mode == 3)
					{
							clearForm();
							MIDApp.instance.showScreen(new FolderForm(0, "", folderPath, currentAccount, null));
							return;
					}
					else if (mode == 2 || mode == 4)
					{
							clearForm();
							rebuildList();
							MIDApp.instance.showScreen(itemList);
							return;
					}
				}
				else if (command == AppResources.newItemCommand)
				{
                // Allows at most five custom folders: with 5 loaded the limit alert appears, with
                // 4 the new-folder form opens.
                if (allCategories != null && allCategories.length >= 0 && allCategories.length >= 5)
                {
                    SelectionCanvas alert = new SelectionCanvas(AppResources.foldersMaxText, this, AppResources.homeCommand, null, null, (byte) 0);
                    MIDApp.instance.showScreen(alert);
                    return;
                }
								clearForm();
								MIDApp.instance.showScreen(new FolderForm(1, "", folderPath, currentAccount, null));
								return;
            }
						else if (command == AppResources.saveCommand)
            {
					  			// The save branch is chosen by mode. Every path either shows an
					  			// alert and returns, or stores the data and moves to another
					  			// screen.
					  			int dupIndex = 0;
                  Category temp[] = null;
									if (mode == 1)
									{
											// The new name is checked in this order: blank after
											// trim, a reserved built-in name, then an existing
											// custom name. Only then is the folder added.
											if(nameField.getString().trim().equals("") || nameField.getString().trim().equals("\r") || nameField.getString().trim().equals("\n") || nameField.getString().trim().equals("\r\n"))
											{
													SelectionCanvas alert = new SelectionCanvas(AppResources.folderNameNullText, this, AppResources.homeCommand, null, null, (byte) 0);
													MIDApp.instance.showScreen(alert);
													return;
											}
											else
											{
														// Reserved names are compared exactly after
														// trimming, so case and inner spaces count.
														for(int counter = 0; counter < reservedNames.length; counter++)
														{
																if(nameField.getString().trim().equals(reservedNames[counter]))
																{
																			SelectionCanvas alert = new SelectionCanvas(AppResources.folderExistsSysText, this, AppResources.homeCommand, null, null, (byte) 0);
																			MIDApp.instance.showScreen(alert);
																			return;
																}
														}
													 dupIndex = 0;
													 // Existing names are compared trimmed on both sides,
													 // so " Work" is rejected when "Work" exists. The
													 // loop only runs when there is at least one folder,
													 // since it reads index 0 before checking the bound.
													 if(folderNames != null  && folderNames.length > 0)
													 {
															 while(true)
															 {
																		if (folderNames[dupIndex].trim().equals(nameField.getString().trim()))
																		{
																					SelectionCanvas alert = new SelectionCanvas(AppResources.folderExistedText, this, AppResources.homeCommand, null, null, (byte) 0);
																					MIDApp.instance.showScreen(alert);
																					return;
																		}
																		if (++dupIndex >= folderNames.length)
																		{
																				break;
																		}
															 }
													 }
													   
												     currentCategory = new Category();
                					// Line breaks are removed from the stored name, while the
                					// checks above used the trimmed raw text.
                					currentCategory.setName(MailUtils.removeLineBreaks(nameField.getString()));
													  
													 int id = 0;
                           if (allCategories != null && allCategories.length > 0)
                           {
                               // The new id is one more than the id of the last folder in the
                               // array, not the largest: ids [1, 2, 4] give 5. With no folders the
                               // first id is 1.
                               id = allCategories[allCategories.length - 1].getId() + 1;
                               currentCategory.setId(id);
                               // The array grows by one and keeps the existing folders in order.
                               // The new folder always takes the last slot.
                               temp = new Category[allCategories.length + 1];
                               System.arraycopy(allCategories, 0, temp, 0, allCategories.length);
                           }
                           else
                           {
                								currentCategory.setId(1);
                                temp = new Category[1];
                           }
                					 
                           temp[temp.length - 1] = currentCategory;
                           DataTable currentTable = new DataTable();
                           // The whole folder array is written at once, not just the new entry.
                           boolean success = currentTable.saveCustomFolders(currentAccount.getAccountName(), temp);
                           
                           if(success)
                           {
                                // The in-memory groups are updated only when the edited account is
                                // the one the application has open.
                                if(MIDApp.currentAccount.getAccountName().equals(currentAccount.getAccountName()))
                                {
                                     if(MIDApp.groups != null && MIDApp.groups.length > 0)
                                     {
                                          // Copies the existing in-memory Category objects over
                                          // the front of temp, so objects MIDApp already holds are
                                          // kept. With two groups, temp[0] and temp[1] come from
                                          // groups and temp[2] is the new folder.
                                          System.arraycopy(MIDApp.groups, 0, temp, 0, MIDApp.groups.length);
                                     }
                                     MIDApp.groups = null;
                                     MIDApp.groups = temp;
                                }
                                MIDApp.instance.showScreen(new FolderForm(0, "", folderPath, currentAccount, null));
                                return;
                           }
											
                           // On failure the alert leads back to a fresh folder list rather than to
                           // this input form.
                           SelectionCanvas alert = new SelectionCanvas(AppResources.addFailedText, new FolderForm(0, "", folderPath, currentAccount, null), AppResources.homeCommand, null, null, (byte) 0);
                           MIDApp.instance.showScreen(alert);
                           return;
									}
								}
								else if (mode == 2)
								{
											
									// In the add-rule path any exception is printed and the
									// current screen stays as it is.
									try
									{
										  if(labelField.getString().trim().equals("") || labelField.getString().trim().equals("\r") || labelField.getString().trim().equals("\n") || labelField.getString().trim().equals("\r\n"))
											{
													SelectionCanvas alert = new SelectionCanvas(AppResources.ruleContentText, this, AppResources.homeCommand, null, null, (byte) 0);
													MIDApp.instance.showScreen(alert);
													return;
											}
                      if(displayLabels != null && displayLabels.length > 0)
                      {
											   // Builds the label the new rule would have, in the
											   // same format as rebuildList. Because the popup
											   // entries are the names that idToName returns, an
											   // identical rule produces an identical string.
											   String duplicateCheckValue = MailFolderInfo.typeName((byte)typeChoice.getSelectedIndex()) + "." + MailFolderInfo.categoryName((byte)(statusChoice.getSelectedIndex() << 4)) + "." + labelField.getString() + "." + AppResources.categoryLabel + categoryChoice.getString(categoryChoice.getSelectedIndex());
											   int entryCount = 0;
												// Walks the rule labels up to the first null or ""
												// slot and counts them, so entryCount ends as the
												// number of rules in the last built list.
												for(int counter = 0; displayLabels != null && displayLabels[counter] != null && counter < displayLabels.length && !displayLabels[counter].equals(""); counter++)
												{
														if(displayLabels[counter].equals(duplicateCheckValue))
														{
																SelectionCanvas alert = new SelectionCanvas(AppResources.ruleExistsText, itemList, AppResources.homeCommand, null, null, (byte) 0);
																MIDApp.instance.showScreen(alert);
																return;
														}
														entryCount++;
												}
												// Allows at most ten rules. With ten labels present
												// the add is refused even when the new rule is
												// unique.
												if(entryCount >= 10)
												{
														SelectionCanvas alert = new SelectionCanvas(AppResources.rulesMaxText, itemList, AppResources.homeCommand, null, null, (byte) 0);
														MIDApp.instance.showScreen(alert);
														return;
												}
                      }
											// The new rule's count is one past the count of the
											// last loaded rule: counts 1, 2, 3 give 4. With no
											// rules it starts at 1.
											if(allScripts != null && allScripts.length > 0)
											{
												workingScript.setCount(allScripts[allScripts.length - 1].getCount() + 1);
											}
											else
											{
												workingScript.setCount(1);
											}
											String categoryName = categoryChoice.getString(categoryChoice.getSelectedIndex());
											// Stores the folder by id. A name that matches no
											// folder gives id 0.
											workingScript.setPrimaryId(nameToId(categoryName));
           						workingScript.setPriority((byte)typeChoice.getSelectedIndex());
           						workingScript.setLabel(labelField.getString());
           						// The status index is shifted into the high four bits, the same
           						// form categoryName reads back.
           						workingScript.setStatusBits((byte)(statusChoice.getSelectedIndex() << 4));
											DataTable table = new DataTable();
											int added;
											// scriptLock serializes writes to the rule table,
											// which the move and delete paths also take.
											synchronized (Locks.scriptLock)
											{
												// The rule table key is "subdir" plus the account
												// name, the same key every rule write and delete
												// here uses.
												added = table.addRecord("subdir" + currentAccount.getAccountName(), workingScript);
											}
                      // A positive result counts as success; the new FolderForm then rebuilds and
                      // shows the rule list.
                      if(added > 0)
                      {
												new FolderForm(folderPath, true);
                          return;
                      }
											SelectionCanvas alert = new SelectionCanvas(AppResources.rulesMaxSaveFailText, itemList, AppResources.homeCommand, null, null, (byte) 0);
                      MIDApp.instance.showScreen(alert);
                      return;
									}
									catch (Exception ee)
									{
										ee.printStackTrace();
										return;
									}
								}
								else if (mode == 3)
								{
											// The loop runs once per folder. At each index it
											// checks that folder's name for a clash, then blank
											// input, then the reserved names. Keeping the same
											// name therefore matches the folder itself and is
											// reported as an existing folder.
											dupIndex = 0;
											while(folderNames != null && folderNames.length != 0)
											{
														if(folderNames[dupIndex] != null && folderNames[dupIndex].trim().equals(nameField.getString().trim()))
														{
																SelectionCanvas alert = new SelectionCanvas(AppResources.folderExistedText, this, AppResources.homeCommand, null, null, (byte) 0);
																MIDApp.instance.showScreen(alert);
																return;
														}
                            if(nameField.getString().trim().equals("") || nameField.getString().trim().equals("\r") || nameField.getString().trim().equals("\n") || nameField.getString().trim().equals("\r\n"))
                            {
                                	SelectionCanvas alert = new SelectionCanvas(AppResources.folderNameNullText, this, AppResources.homeCommand, null, null, (byte) 0);
                                  MIDApp.instance.showScreen(alert);
                                  return;
                            }
														else
														{
																	for(int counter = 0; counter < reservedNames.length; counter++)
																	{
																			if(nameField.getString().trim().equals(reservedNames[counter]))
																			{
																					SelectionCanvas alert = new SelectionCanvas(AppResources.folderExistsSysText, this, AppResources.homeCommand, null, null, (byte) 0);
																					MIDApp.instance.showScreen(alert);
																					return;
																			}
																	}
														}
														if(++dupIndex >= folderNames.length) break;
											}	
												
                        currentCategory.setName(MailUtils.removeLineBreaks(nameField.getString()));
												// The renamed folder is found through its id, looked
												// up by the name it had before editing. The loop
												// after this leaves the index at -1 only if no id
												// matches.
												int currentId = nameToId(previousFolderName);
												int currentFolderIndex = -1;
												for(int counter = 0; counter < allCategories.length; counter++)
												{
														if(allCategories[counter].getId() == currentId)
														{
																currentFolderIndex = counter;
																break;
														}
												}
												
                        // Only the in-memory entry is renamed, and the whole array is then saved.
                        allCategories[currentFolderIndex].setName(currentCategory.getName());
                        DataTable table = new DataTable();
                        boolean result = table.saveCustomFolders(currentAccount.getAccountName(), allCategories);
                        if(result)
                        {
															  // Assumes MIDApp.groups holds the same folders in
															  // the same order as allCategories, because it
															  // renames the entry at the same index.
															  if(MIDApp.currentAccount.getAccountName().equals(currentAccount.getAccountName()))
                                MIDApp.groups[currentFolderIndex].setName(currentCategory.getName());
                            
                            MIDApp.instance.showScreen(new FolderForm(0, "", folderPath, currentAccount, null));
                            return;
                        }
												
                        // Puts the old name back so the in-memory array again matches storage
                        // after a failed save.
                        allCategories[currentFolderIndex].setName(previousFolderName);
                        SelectionCanvas alert = new SelectionCanvas(AppResources.editFolderFailText, new FolderForm(0, "", folderPath, currentAccount, null), AppResources.homeCommand, null, null, (byte) 0);
                        
                        MIDApp.instance.showScreen(alert);
                        return;
								}
								else if (mode == 4)
								{
											// In the edit-rule path exceptions are printed and the
											// screen stays, the same as when adding.
											try
											{
												if(labelField.getString().trim().equals("") || labelField.getString().trim().equals("\r") || labelField.getString().trim().equals("\n") || labelField.getString().trim().equals("\r\n"))
												{
														SelectionCanvas alert = new SelectionCanvas(AppResources.ruleContentText, this, AppResources.homeCommand, null, null, (byte) 0);
														MIDApp.instance.showScreen(alert);
														return;
												}
												
                        MailFolderInfo script = savedScript;
                        
												String duplicateCheckValue = MailFolderInfo.typeName((byte)typeChoice.getSelectedIndex()) + "." + MailFolderInfo.categoryName((byte)(statusChoice.getSelectedIndex() << 4)) + "." + labelField.getString() + "." + AppResources.categoryLabel + categoryChoice.getString(categoryChoice.getSelectedIndex());
												// Label of the rule as it was stored. The loop below
												// ignores labels equal to it, so saving a rule
												// unchanged, or unchanged apart from being itself,
												// is not reported as a duplicate.
												String checkValue = MailFolderInfo.typeName(script.getPriority()) + "." + MailFolderInfo.categoryName(script.getStatusBits()) + "." + script.getLabel() + "." + AppResources.categoryLabel + this.idToName(script.getPrimaryId());
												// Stops only at a null slot. Blank slots are
												// compared too, but a built label always contains
												// the "." separators, so it never equals "".
												for(int counter = 0; counter < displayLabels.length && displayLabels[counter] != null; counter++)
												{
																if(!displayLabels[counter].equals(checkValue) && displayLabels[counter].equals(duplicateCheckValue))
																{
																			SelectionCanvas alert = new SelectionCanvas(AppResources.ruleExistsText, itemList, AppResources.homeCommand, null, null, (byte) 0);
																			MIDApp.instance.showScreen(alert);
																			return;
																}
												}
												String categoryName = categoryChoice.getString(categoryChoice.getSelectedIndex());
												workingScript.setPrimaryId(nameToId(categoryName));
												// Keeps the rule's position: only its type, status,
												// text and folder change.
												workingScript.setCount(script.getCount());
           							workingScript.setPriority((byte)typeChoice.getSelectedIndex());
           							workingScript.setLabel(labelField.getString());
           							workingScript.setStatusBits((byte)(statusChoice.getSelectedIndex() << 4));
											
												DataTable table = new DataTable();
												int updated;
												synchronized (Locks.scriptLock)
												{
														// Overwrites the stored record whose id is the
														// edited rule's secondary id.
														updated = table.updateRecord("subdir" + currentAccount.getAccountName(), workingScript, script.getSecondaryId());
												}
                        
                        // updateRecord returns 0 on success and the record id on failure, so a
                        // positive result shows the failure message. Otherwise the list is
                        // rebuilt from the table and shown again.
                        if(updated > 0)
                        {
                          	SelectionCanvas alert = new SelectionCanvas(AppResources.editRuleFailText, itemList, AppResources.homeCommand, null, null, (byte) 0);
                            MIDApp.instance.showScreen(alert);
													  return;
                        }
											
												new FolderForm(folderPath, true);												
                        return;
										}
										catch (Exception e)
										{
											e.printStackTrace();
											return;
										}
								}
            }
						else if (command == AppResources.addCommand)
            {
                // Refuses to open the add form when ten or more rules are loaded, matching the
                // check made on save.
                if(allScripts != null && allScripts.length >= 10)
                {
                      SelectionCanvas alert = new SelectionCanvas(AppResources.rulesMaxText, itemList, AppResources.homeCommand, null, null, (byte) 0);
                      MIDApp.instance.showScreen(alert);
                      return;
                }
								clearForm();
								MIDApp.instance.showScreen(new FolderForm(2, "", folderPath, currentAccount, null));
								return;
            }
						else if (command == moveToBottomCommand)
            {
						  		
									int selectedItemIndex;								
                  // The bottom check uses the list index, which equals the index into allScripts
                  // because rebuildList appends in that order.
                  if(itemList.getSelectedIndex() == allScripts.length - 1)
                  {
                      SelectionCanvas alert = new SelectionCanvas(AppResources.lowestPriorityText, itemList, AppResources.homeCommand, null, null, (byte) 0);
                      MIDApp.instance.showScreen(alert);
                      return;
                  }
									selectedItemIndex = itemList.getSelectedIndex();
									statusText = displayLabels[selectedItemIndex];
									workingScript = getSelectedRecord();
  								int previousOrder = workingScript.getCount();
							    DataTable table = new DataTable();
  								// Closes the gap and puts the rule last: with counts 1-4 and the
  								// rule at 2, counts 3 and 4 become 2 and 3 and the rule becomes 4.
  								// Every rule is written back, changed or not.
  								for(int counter = 0; counter < allScripts.length; counter++)
  								{
                      if(allScripts[counter] != workingScript && allScripts[counter].getCount() > previousOrder)
                      {
												allScripts[counter].setCount(allScripts[counter].getCount() - 1);
                      }
                      else
                      if(allScripts[counter] == workingScript)
                      {
												// The last position equals the number of rules.
												allScripts[counter].setCount(allScripts.length);
                      }
											synchronized (Locks.scriptLock)
											{
													table.updateRecord("subdir" + currentAccount.getAccountName(), allScripts[counter], allScripts[counter].getSecondaryId());
											}
  								}
									clearForm();
									new FolderForm(folderPath, true);
                  return;
            }
						else if (command == moveDownCommand)
            {
                  // Moving down swaps counts with the rule one position lower. The last list entry
                  // is refused.
                  if(itemList.getSelectedIndex() == allScripts.length - 1)
                  {
                      SelectionCanvas alert = new SelectionCanvas(AppResources.lowestPriorityText, itemList, AppResources.homeCommand, null, null, (byte) 0);
                      MIDApp.instance.showScreen(alert);
                      return;
                  }
									int selectedItemIndex = itemList.getSelectedIndex();
									statusText = displayLabels[selectedItemIndex];
									workingScript = getSelectedRecord();
									int previousOrder = workingScript.getCount();
									// Target position: a rule at count 2 moves to 3.
									int currentIndex = previousOrder + 1;
									int index = 0;
									workingScript.setCount(currentIndex);
									DataTable table = new DataTable();
                  synchronized (Locks.scriptLock)
                  {
										// The selected rule is written before its neighbour is
										// found. If no other rule holds the target count, only
										// this rule changes.
										table.updateRecord("subdir" + currentAccount.getAccountName(), workingScript, workingScript.getSecondaryId());
									}
									// swap places with the entry that held the new position
									do
									{
                            // The first other rule holding the target count takes the old count:
                            // counts 2 and 3 swap, and the search stops there.
                            if(currentIndex == allScripts[index].getCount() && allScripts[index] != workingScript)
                            {
                                allScripts[index].setCount(previousOrder);
                                synchronized (Locks.scriptLock)
                                {
                                    table.updateRecord("subdir" + currentAccount.getAccountName(), allScripts[index], allScripts[index].getSecondaryId());
                                }
                                break;
                            }
									}while(++index != allScripts.length);
									clearForm();
									new FolderForm(folderPath, true);
									return;
            }
						else if (command == moveToTopCommand)
            {
                  // Moving to the top is refused for the first list entry.
                  if(itemList.getSelectedIndex() == 0)
                  {
                      SelectionCanvas alert = new SelectionCanvas(AppResources.highestPriorityText, itemList, AppResources.homeCommand, null, null, (byte) 0);
                      MIDApp.instance.showScreen(alert);
                      return;
                  }
									int selectedItemIndex = itemList.getSelectedIndex();
									statusText = displayLabels[selectedItemIndex];
									workingScript = getSelectedRecord();
									int previousOrder = workingScript.getCount();
									DataTable table = new DataTable();
  								// Shifts earlier rules down and puts the rule first: with counts
  								// 1-4 and the rule at 3, counts 1 and 2 become 2 and 3, the rule
  								// becomes 1 and 4 stays. Every rule is written back.
  								for(int counter = 0; counter < allScripts.length; counter++)
  								{
                      if(allScripts[counter] != workingScript && allScripts[counter].getCount() < previousOrder)
                      {
												allScripts[counter].setCount(allScripts[counter].getCount() + 1);
                      }
                      else
                      if(allScripts[counter] == workingScript)
                      {
												allScripts[counter].setCount(1);
                      }
											synchronized (Locks.scriptLock)
                      {
												table.updateRecord("subdir" + currentAccount.getAccountName(), allScripts[counter], allScripts[counter].getSecondaryId());
											}
  								}
									clearForm();
									new FolderForm(folderPath, true);
                  return;
            }
						else if (command == moveUpCommand)
            {
                  // Moving up mirrors moving down with count - 1: a rule at 3 becomes 2 and the
                  // rule at 2 becomes 3.
                  if(itemList.getSelectedIndex() == 0)
                  {
                      SelectionCanvas alert = new SelectionCanvas(AppResources.highestPriorityText, itemList, AppResources.homeCommand, null, null, (byte) 0);
                      MIDApp.instance.showScreen(alert);
                      return;
                  }
									int selectedItemIndex = itemList.getSelectedIndex();
									statusText = displayLabels[selectedItemIndex];
									workingScript = getSelectedRecord();
									int previousOrder = workingScript.getCount();
									int currentIndex = previousOrder - 1;
									int index = 0;
									workingScript.setCount(currentIndex);
									DataTable table = new DataTable();
                  synchronized (Locks.scriptLock)
                  {
										table.updateRecord("subdir" + currentAccount.getAccountName(), workingScript, workingScript.getSecondaryId());
									}
						
									// swap places with the entry that held the new position
									do
									{
                            if(currentIndex == allScripts[index].getCount() && allScripts[index] != workingScript)
                            {
                                allScripts[index].setCount(previousOrder);
                                synchronized (Locks.scriptLock)
                                {
                                    table.updateRecord("subdir" + currentAccount.getAccountName(), allScripts[index], allScripts[index].getSecondaryId());
                                }
                                break;
                            }
									}while (++index != allScripts.length);
									clearForm();
									new FolderForm(folderPath, true);
									return;
            }
						else if (command == deleteCommand)
            {
                  // Only the label is kept here. The confirmation carries code 0, and perform
                  // deletes whichever rule is selected in the list when it runs.
                  int selectedItemIndex = itemList.getSelectedIndex();
                  statusText = displayLabels[selectedItemIndex];
                  MessageScreen screen = new MessageScreen(0, AppResources.deleteRuleConfirm, this, itemList);
                  MIDApp.instance.showScreen(screen);
                  return;
            }
						else if (command == List.SELECT_COMMAND || command == openCommand)
						{
							  // Opens the edit form for the selected rule, passing its label as
							  // visibleName and the rule object as script.
							  int selectedItemIndex = itemList.getSelectedIndex();
                statusText = displayLabels[selectedItemIndex];
                getSelectedRecord();
								clearForm();
								MIDApp.instance.showScreen(new FolderForm(4, statusText, folderPath, currentAccount, allScripts[selectedItemIndex]));
								return;
						}
        }
				
    /**
     * Handles the commands on folder items. Each one first keeps the item's text, which has the
     * form "n)name".
     */
    public final void commandAction(Command command, Item item)
    {
			statusText = ((StringItem)item).getText();
			if (command == editItemCommand)
      {
				// Cuts the numbering: "3)Home" becomes "Home", the name the rename form shows and
				// looks up.
				statusText = statusText.substring(statusText.indexOf(')') + 1, statusText.length());
				clearForm();
				MIDApp.instance.showScreen(new FolderForm(3, statusText, folderPath, currentAccount, null));
        return;
      }
			else if (command == listCommand)
      {
					// Switches from the folder list to the rule list, built on this instance.
					clearForm();
					rebuildList();
					MIDApp.instance.showScreen(itemList);
          return;
      }
			else if (command == removeItemCommand)
      {
          // The confirmation carries code 2. perform then cuts the name out of statusText, which
          // still holds the item text.
          MessageScreen confirm = new MessageScreen(2, AppResources.deleteFolderConfirm, this, this);
          MIDApp.instance.showScreen(confirm);
          return;
      }
    }
		
		/**
		 * Removes every item and the listed commands from this form before another screen takes
		 * over.
		 */
		private void clearForm()
    {
				this.deleteAll();
        this.removeCommand(AppResources.newItemCommand);
        this.removeCommand(AppResources.homeCommand);
        this.removeCommand(openCommand);
        this.removeCommand(moveDownCommand);
        this.removeCommand(moveUpCommand);
        this.removeCommand(moveToTopCommand);
        this.removeCommand(moveToBottomCommand);
        this.removeCommand(AppResources.extraCommand);
        this.removeCommand(AppResources.saveCommand);
        this.removeCommand(deleteCommand);
				this.removeCommand(AppResources.addCommand);
    }

		/**
		 * Returns the id of the first folder whose trimmed name equals the trimmed argument, or 0
		 * when none match or no folders are loaded.
		 */
		private int nameToId(String name)
    {
        int currentId;
        if(allCategories != null && allCategories.length > 0)
        {
            for(int counter = 0; counter < allCategories.length; counter++)
            {
                if(allCategories[counter].getName().trim().equals(name.trim()))
                {
                    return currentId = allCategories[counter].getId();
                }
            }

        } else
        {
            return 0;
        }
        return 0;
    }

    /**
     * Returns the name of the first folder with the id, or "" when none match or no folders are
     * loaded.
     */
    private String idToName(int currentId)
    {
        String matchingName;
        if(allCategories != null && allCategories.length > 0)
        {
            for(int counter = 0; counter < allCategories.length; counter++)
            {
                if(allCategories[counter].getId() == currentId)
                {
                    return matchingName = allCategories[counter].getName();
                }
            }

        } else
        {
            return "";
        }
         return "";
     }
		 
		 /**
		  * Maps the list selection straight into allScripts. It returns null when there are no
		  * rules or no list.
		  */
		 private MailFolderInfo getSelectedRecord()
    {
        if(allScripts == null || allScripts.length <= 0 || itemList == null)
        {
            return null;
        } else
        {
            int selectedIndex = itemList.getSelectedIndex();
            MailFolderInfo selectedItem = allScripts[selectedIndex];
            return selectedItem;
        }
    }

    /**
     * Nothing happens for a callback without a result.
     */
    public final void perform()
    {
    }

		/**
		 * Acts on a confirmation code parsed from the trimmed result. The codes 2 and 0 match the
		 * first argument given to the folder and rule delete confirmations above, and any other
		 * number does nothing.
		 */
		public final void perform(String result)
    {
					if(Integer.parseInt(result.trim()) == 2)
					{
							// statusText still holds "n)name" from the item command, so the prefix
							// is cut here.
							statusText = statusText.substring(statusText.indexOf(')') + 1, statusText.length());
							int currentId = nameToId(statusText);
							// The array is one slot shorter and keeps every folder whose id
							// differs, in order. dupIndex records where the removed folder was.
							Category newCategories[] = new Category[allCategories.length - 1];
							int index = 0;
							int dupIndex = -1;
							for(int counter = 0; counter < allCategories.length; counter++)
							{
									if(allCategories[counter].getId() != currentId)
									{
											newCategories[index++] = allCategories[counter];
									}
									else
									{
											dupIndex = counter;
									}
							}
							
							// Collects the secondary ids of the rules that target this folder, so
							// they are deleted along with it.
							Vector recordVector = new Vector();
							if(allScripts != null && allScripts.length > 0)
							{
									for(int counter = 0; counter < allScripts.length; counter++)
									{
											if(allScripts[counter].getPrimaryId() == currentId)
											{
													recordVector.addElement(String.valueOf(allScripts[counter].getSecondaryId()));
											} 
									}
							}
							
							int[] recordIds;
							if(recordVector.size() > 0)
							{
									recordIds = new int[recordVector.size()];
									for(int counter = 0; counter < recordVector.size(); counter++)
									{
											recordIds[counter] = Integer.parseInt((String)recordVector.elementAt(counter));
									}
							}
							else
							{
									recordIds = null;
							}
							// The folder lock is held for the whole delete. The rule and mail
							// locks are taken inside it, always in that nested order.
							synchronized(Locks.folderLock)
							{
									DataTable table = new DataTable();
									// Rules and mails are removed only after the shorter folder
									// list has been saved. On failure nothing else changes.
									if(table.saveCustomFolders(currentAccount.getAccountName(), newCategories))
									{
											if(recordIds != null && recordIds.length > 0)
											{
													synchronized (Locks.scriptLock)
													{
															table.deleteRecords("subdir" + currentAccount.getAccountName(), recordIds);
													}
											}
											String[] paths = null;
											synchronized(Locks.mailLock)
											{
													MailItem[] items;
													// For the account that is open, the in-memory
													// headers are used; for any other account, the
													// stored headers.
													if(MIDApp.currentAccount.getAccountName().equals(currentAccount.getAccountName()))
													{
															items = MIDApp.entries;
													}
													else
													{
															items = table.getHeaders(currentAccount.getAccountName());
													}
													Vector updatedItems = new Vector();
													Vector mailPaths = new Vector();
													// Each mail directory is the root path plus this
													// prefix plus the mail id and "/": account "a" and
													// mail 12 give root + "Acca/Mail12/".
													String mailDirPrefix = "Acc" + currentAccount.getAccountName() + "/Mail";
													if(items != null && items.length > 0)
													{
															for(int counter = 0; counter < items.length; counter++)
															{
																	// mails of a custom folder carry its id offset by 6
																	if(items[counter].getFolderId() == currentId + 6)
																	{
																			mailPaths.addElement(items[counter].getRootPath() + mailDirPrefix + String.valueOf(items[counter].getId()) + "/");
																	}
																	else
																	{
																			updatedItems.addElement(items[counter]);
																	}
															}
													}
													
													// Headers and counters change only when some mail
													// was in the folder. Every other mail is kept in its
													// original order.
													if(mailPaths.size() > 0)
													{
															MailItem[] remaining = new MailItem[updatedItems.size()];
															updatedItems.copyInto(remaining);
															paths = new String[mailPaths.size()];
															mailPaths.copyInto(paths);
															table.saveHeaders(currentAccount.getAccountName(), remaining);
															// Both the total mail count and, for the open
															// account, the page limit drop by the number of
															// removed mails.
															MIDApp.settings.setTotalMailCount(MIDApp.settings.getTotalMailCount() - paths.length);
															if (MIDApp.currentAccount.getAccountName().equals(currentAccount.getAccountName())) 
															{
																	MIDApp.currentAccount.setMaxPages(MIDApp.currentAccount.getMaxPages() - paths.length);
																	MIDApp.clearItems();
																	MIDApp.entries = remaining;
															}
													}
											}
											// Directories are deleted after leaving the mail lock,
											// once the headers no longer list them.
											if(paths != null && paths.length > 0)
											{
													FileTool fileTool = new FileTool();
													for(int counter = 0; counter < paths.length; counter++)
													{
															fileTool.deleteRecursive(paths[counter]);
													}
											}
											if(MIDApp.currentAccount.getAccountName().equals(currentAccount.getAccountName()))
											{
													// Rebuilds the in-memory groups without the removed
													// position, refilling newCategories with MIDApp's
													// own objects: groups [A, B, C] with dupIndex 1 give
													// [A, C].
													System.arraycopy(MIDApp.groups, 0, newCategories, 0, dupIndex);
													System.arraycopy(MIDApp.groups, dupIndex + 1, newCategories, dupIndex, newCategories.length - dupIndex);
													MIDApp.clearGroups();
													MIDApp.groups = newCategories;
											}
											MIDApp.instance.showScreen(new FolderForm(0, "", folderPath, currentAccount, null));
									}
									else
									{
											// On failure the alert leads back to a fresh folder
											// list.
											SelectionCanvas alert = new SelectionCanvas(AppResources.deleteFolderFailText, new FolderForm(0, "", folderPath, currentAccount, null), AppResources.homeCommand, null, null, (byte) 0);
											MIDApp.instance.showScreen(alert);
									}
							}
							return;
					}
					if(Integer.parseInt(result.trim()) == 0)
					{
							// The rule is taken from the current list selection at confirmation
							// time.
							int currentId = getSelectedRecord().getSecondaryId();
							DataTable table = new DataTable();
							boolean succeeded;
							synchronized (Locks.scriptLock)
							{
									succeeded = table.deleteRecord("subdir" + currentAccount.getAccountName(), currentId);
							}
							// The list is rebuilt in both cases, so the success screen and the
							// failure alert return to a list that matches storage.
							rebuildList();
  						if(succeeded)
							{
									MIDApp.instance.showScreen(itemList);
									return;
							}
							SelectionCanvas alert = new SelectionCanvas(AppResources.deleteRuleFailText, itemList, AppResources.homeCommand, null, null, (byte) 0);
              MIDApp.instance.showScreen(alert);
              return;
					}
    }
		
}
