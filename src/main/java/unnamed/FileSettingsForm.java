/*
 * Lets the user edit one account's mail settings: a download-size field, a max-lines choice, a
 * level choice, and a per-file-type code for each entry of the merged type list. The constructor
 * builds the merged list, and populate loads the account's stored type summary into one value per
 * type, each ending in a single-digit code. Each type pick rewrites the selected value's digit in
 * itemStateChanged, and updateTypeGroup reads that digit back to preselect an option. Saving
 * writes the account and the type registry through DataTable. The "set" mode shows the general
 * settings, and "down" shows the per-type picker in the same form.
 */
package unnamed;

import com.synolor.main.MIDApp;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class FileSettingsForm extends Form implements CommandListener, ItemStateListener{
	/**
	 * Field initializers run in textual order, so this default registry must exist before the
	 * arrays below take their sizes from its vectors; populate later replaces it with the
	 * account's stored registry.
	 */
	private FileTypeRegistry config = new FileTypeRegistry();
	private MailConfig store;
	
	private Command backCommand = new Command(AppResources.customTypesLabel, Command.OK, 3);

	/**
	 * Array sizes are fixed here from the default registry and do not change when populate swaps
	 * in the account's registry.
	 */
	private String [] primaryItems = new String[config.imageTypes.size()];
	private String [] secondaryItems = new String[config.plusTypes.size()];
	private String [] tertiaryItems = new String[config.textTypes.size()];
	
	/**
	 * itemValues and currentValues are replaced by populate, so their length here only matters
	 * when populate is not run.
	 */
	private String [] allItems = new String[config.imageTypes.size()+config.plusTypes.size()+config.textTypes.size()];
	private String [] itemValues = new String[config.imageTypes.size()+config.plusTypes.size()+config.textTypes.size()];
	private String [] currentValues = new String[config.imageTypes.size()+config.plusTypes.size()+config.textTypes.size()];
	private String [] optionChoices = new String [] {AppResources.firstLevelLabel, AppResources.secondLevelLabel, AppResources.customLevelLabel} ;
	private String [] limitChoices = new String [] {"20", "50"};
	
	private TextField limitField = null;
	private ChoiceGroup limitGroup = null;
	private ChoiceGroup itemGroup = null;
	private ChoiceGroup typeGroup = null;
	private ChoiceGroup levelGroup = null;
	
	/**
	 * These counts split a merged index into its group: 0 to firstCount-1 is the first group, then
	 * secondaryCount entries, then tertiaryCount entries.
	 */
	private int firstCount = primaryItems.length;
	private int tertiaryCount = tertiaryItems.length;
	private int secondaryCount = secondaryItems.length;
	/**
	 * Only "set" and "down" build any choice groups; with any other value populate never runs.
	 */
	private String mode = "-1";
	
	public FileSettingsForm(String mode, MailConfig record){
		super(AppResources.fileSettingsTitle);
		// A two-character numeric field, so at most 99 can be typed; the save path clamps the
		// value further.
		limitField = new TextField (AppResources.timeoutLabel, String.valueOf(record.getDownloadSize()), 2, TextField.NUMERIC);
		this.mode = mode;
		
		//get file names and formats from the config vectors
		
		config.imageTypes.copyInto(primaryItems);
		config.plusTypes.copyInto(secondaryItems);
		config.textTypes.copyInto(tertiaryItems);
		//build the summary string of the formats
		
		this.config.buildSummary();
		
		store = record;
		
		//merge the three lists into one list
		int all = 0;
		// n indexes within the current source list and is reset to 0 at each boundary, while all
		// indexes the merged list. With lengths 2, 3 and 1: all 0-1 take primary[0..1], all 2
		// resets n and takes secondary[0], all 3-4 take secondary[1..2], all 5 resets n and takes
		// tertiary[0], and all 6 matches no branch and breaks.
		for (int n = 0; ; n++){
			if (all < primaryItems.length && n < primaryItems.length){
				allItems[all] = primaryItems[n];
			}
			else if (all == primaryItems.length){
				n = 0;
				allItems[all] = secondaryItems[n];
			}
			else if (all == primaryItems.length + secondaryItems.length){
				n = 0;
				allItems[all] = tertiaryItems[n];
			}
			else if (all > primaryItems.length && all < primaryItems.length + secondaryItems.length){
				allItems[all] = secondaryItems[n];
			}
			else if (all > primaryItems.length + secondaryItems.length && all < primaryItems.length + secondaryItems.length + tertiaryItems.length){
				allItems[all] = tertiaryItems[n];
			}
			else{
				break;
			}
			all++;
		}
		
		itemGroup = new ChoiceGroup(AppResources.fileTypesLabel, ChoiceGroup.POPUP, allItems, null);
		
		if (this.mode.trim().equals("set")){
			limitGroup = new ChoiceGroup(AppResources.maxLinesLabel, ChoiceGroup.POPUP, limitChoices, null);
			new StringItem(AppResources.levelLabel, null, Item.PLAIN);
			levelGroup = new ChoiceGroup(AppResources.levelLabel, ChoiceGroup.POPUP, optionChoices, null);
			// populate must run after the groups exist, because it sets their selections and
			// appends them.
			populate();
		}
		else if (this.mode.trim().equals("down")){
			levelGroup = new ChoiceGroup(AppResources.levelLabel, ChoiceGroup.POPUP, optionChoices, null);
			populate();
		}
	
		this.addCommand(AppResources.cancelCommand);
		this.addCommand(AppResources.saveCommand);
		this.setItemStateListener(this);
		this.setCommandListener(this);
	}
	
	
	private void populate(){
		DataTable table = new DataTable();
		this.config = table.getAttachType(store.getAccountName());
		
		//drop any "jpe7" entry from the summary
		if (this.config.typeSummary.indexOf("jpe7") != -1){
			String old = this.config.typeSummary;
			int index = old.indexOf("jpe7");
			String sub = old.substring(0, index);
			String rest = old.substring(index+"jpe7".length(), old.length());
			old = sub+rest;
			this.config.typeSummary = old;
		}
		
		// Each resulting value is a type name followed by one digit, which updateTypeGroup parses
		// as the type's code.
		this.itemValues = MailUtils.split(this.config.typeSummary, (AppResources.separatorChar).toString());
		//mirror values into current format values
		this.currentValues = itemValues;
		
		this.append(this.limitField);
		if (mode.trim().equals("set")){
			//choose level
			if (store.getBackoffMode() == 8){
				levelGroup.setSelectedIndex(0, true);
			}
			else if (store.getBackoffMode() == 16){
				levelGroup.setSelectedIndex(1, true);
			}
			else{
				this.addCommand(this.backCommand);
				levelGroup.setSelectedIndex(2, true);
			}
			
			//choose max lines to search
			if (store.getMaxLines() == 20){
				limitGroup.setSelectedIndex(0, true);
			}
			else if (store.getMaxLines() == 50){
				limitGroup.setSelectedIndex(1, true);
			}
			this.append(limitGroup);
			this.append(levelGroup);
		}
		else if (mode.trim().equals("down")){
			// In "down" mode the level group is never appended; it only carries the level state
			// and decides whether the per-type command appears.
			if (store.getBackoffMode() == 8){
				levelGroup.setSelectedIndex(0, true);
				levelGroup.setSelectedIndex(1, false);
				levelGroup.setSelectedIndex(2, false);
			}
			else if (store.getBackoffMode() == 16){
				levelGroup.setSelectedIndex(0, false);
				levelGroup.setSelectedIndex(1, true);
				levelGroup.setSelectedIndex(2, false);
			}
			else{
				levelGroup.setSelectedIndex(0, false);
				levelGroup.setSelectedIndex(1, false);
				levelGroup.setSelectedIndex(2, true);
				//the custom level offers the per-type command
				this.addCommand(this.backCommand);
			}
		
			// itemGroup must be appended before updateTypeGroup runs, since that method inspects
			// the form's last item.
			this.append(itemGroup);
		
			updateTypeGroup(0);
		}
	}


	/**
	 * Cancel in "down" mode reopens a fresh "set" form for the same record, which reloads values
	 * from storage and so drops unsaved type edits.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == AppResources.cancelCommand){
			if (mode.trim().equals("set")){
				MIDApp.instance.setScreen(MIDApp.instance.getPendingScreen());
			}
			else if (mode.trim().equals("down")){
				MIDApp.instance.showScreen(new FileSettingsForm("set", this.store));
			}
		}
		else if (command == AppResources.saveCommand){
			if (mode.trim().equals("set")){
				//save changes to the account
				store.setMaxLines(Integer.parseInt(limitGroup.getString(limitGroup.getSelectedIndex())));
				// Selected index 0, 1 and 2 encode as 8, 16 and 24; for example (1+1)<<3 = 16.
				store.setBackoffMode((byte)((levelGroup.getSelectedIndex()+1) << 3));
				
				// For a non-custom level the type summary is rebuilt from the registry, replacing
				// any per-type edits.
				if (levelGroup.getSelectedIndex() != 2){
					config.typeSummary = config.buildSummary();
					itemValues = MailUtils.split(config.typeSummary, (AppResources.separatorChar).toString());
					currentValues = itemValues;
				}
			}
			if (mode.trim().equals("down")){
				// Joins the values with a separator after each one, then removes the final
				// character; with values a0 and b9 this gives a0, separator, b9. The cut assumes
				// the separator is one character.
				String s = "";
				for (int n = 0; n < currentValues.length; n++){
					s += currentValues[n];
					s += AppResources.separatorChar;
				}
				s = s.substring(0, s.length()-1);
				
				//save changes to the account
				config.typeSummary = s;
				// Saving from the per-type screen always stores the custom level code, 24.
				store.setBackoffMode((byte)24);
			}
			
			
			// An empty field keeps the stored timeout. The value is clamped to 1..50, so 0 becomes 1 and
			// 99 becomes 50.
			try {
				int temp = Integer.parseInt(this.limitField.getString());
				if (temp <= 0){
					temp = 1;
				}
				else if (temp > 50){
					temp = 50;
				}
				store.setDownloadSize(temp);
			}
			catch (NumberFormatException e){
				//keep the stored timeout
			}
			
			//save changes to database
			DataTable table = new DataTable();
			// Record kind 1 holds the account under the key "acc" plus its name. A positive result
			// leaves the form at once, so the type-summary save and the current-account update
			// below run only when it returns zero or less.
			int updated = table.updateRecord("acc"+store.getAccountName(), store, 1);
			if (updated > 0){
				MIDApp.instance.showScreen(MIDApp.instance.getPendingScreen());
				return;
			}
			//save attachment types to data table
			table.updateRecord("acc"+store.getAccountName(), this.config, 2);
			
			//save changes to currently displayed account
			if (MIDApp.currentAccount.getAccountName().equals(store.getAccountName())){
				MIDApp.currentAccount.setBackoffMode(store.getBackoffMode());
				MIDApp.currentAccount.setMaxLines(store.getMaxLines());
			}
			
			if (mode.trim().equals("set")){
				MIDApp.instance.showScreen(MIDApp.instance.getPendingScreen());
			}
			else if (mode.trim().equals("down")){
				MIDApp.instance.showScreen(new FileSettingsForm("set", this.store));
			}
		}
		else if (command == this.backCommand){
			// Switches this same form into "down" mode in place: it clears the items, shows the
			// type picker for the first entry and drops the command. A later save then takes the
			// "down" path and stores level 24.
			String targetMode = "down";
			FileSettingsForm form = this;
			form.deleteAll();
			if (targetMode.trim().equals("down")){
				form.setTitle(AppResources.customTypesLabel+AppResources.titleSuffix);
				form.mode = "down";

				form.append(form.itemGroup);
				form.updateTypeGroup(0);
				form.removeCommand(this.backCommand);
			}
		}
	}
	

	public void itemStateChanged(Item item) {
		if (item == levelGroup){
			//the custom level offers the per-type command
			int x = levelGroup.getSelectedIndex();
			if (x == 2){
				this.addCommand(this.backCommand);
			}
			else{
				this.removeCommand(this.backCommand);
			}
		}
		if (item == itemGroup){
			updateTypeGroup(itemGroup.getSelectedIndex());
		}
		else if (item == typeGroup){
			String s = itemGroup.getString(itemGroup.getSelectedIndex());
			int index = typeGroup.getSelectedIndex();

			//get selected index and add appropriate string to item collection
			if (index == 0){
				currentValues[itemGroup.getSelectedIndex()] = itemGroup.getString(itemGroup.getSelectedIndex())+0;
			}
			else if (index == 1){
				currentValues[itemGroup.getSelectedIndex()] = itemGroup.getString(itemGroup.getSelectedIndex())+9;
			}
			else if (index == 2){
				String z = typeGroup.getString(2);
				if (z.trim().equals("+rar")){
					currentValues[itemGroup.getSelectedIndex()] = itemGroup.getString(itemGroup.getSelectedIndex())+3;
				}
				else if (z.trim().equals("+zip")){
					currentValues[itemGroup.getSelectedIndex()] = itemGroup.getString(itemGroup.getSelectedIndex())+4;
				}
				else if (z.trim().equals("+jpg")){
					currentValues[itemGroup.getSelectedIndex()] = itemGroup.getString(itemGroup.getSelectedIndex())+5;
				}
				else if (z.trim().equals("jpg")){
					currentValues[itemGroup.getSelectedIndex()] = itemGroup.getString(itemGroup.getSelectedIndex())+2;
				}
				else if (z.trim().equals("txt")){
					currentValues[itemGroup.getSelectedIndex()] = itemGroup.getString(itemGroup.getSelectedIndex())+1;
				}
			}
			else if (index == 3){
				String z = typeGroup.getString(3);
				if (z.trim().equals("+jpg")){
					currentValues[itemGroup.getSelectedIndex()] = itemGroup.getString(itemGroup.getSelectedIndex())+5;
				}
				else if (z.trim().equals("+png")){
					currentValues[itemGroup.getSelectedIndex()] = itemGroup.getString(itemGroup.getSelectedIndex())+6;
				}
				else if (z.trim().equals("-jpg")){
					currentValues[itemGroup.getSelectedIndex()] = itemGroup.getString(itemGroup.getSelectedIndex())+7;
				}
			}
			else if (index == 4){
				String z = typeGroup.getString(4);
				if (z.trim().equals("-png")){
					currentValues[itemGroup.getSelectedIndex()] = itemGroup.getString(itemGroup.getSelectedIndex())+8;
				}
				else if (z.trim().equals("+png")){
					currentValues[itemGroup.getSelectedIndex()] = itemGroup.getString(itemGroup.getSelectedIndex())+6;
				}
			}
		}
	}
	
	/**
	 * Rebuilds the option list for merged entry n, preselects the option that matches the last
	 * digit of that entry's value, and appends the list as the form's last item. The value must
	 * end in a digit, or parseInt throws.
	 */
	private void updateTypeGroup(int n){
		this.typeGroup = new ChoiceGroup(AppResources.typeLabel, ChoiceGroup.EXCLUSIVE);
		this.typeGroup.append(AppResources.typeCodeZeroLabel, null);
		this.typeGroup.append(AppResources.typeCodeNineLabel, null);
		
		//remove the type group left from the previous selection
		if (this.get(this.size()-1).getLabel().trim().equals(typeGroup.getLabel().trim())){
			this.delete(this.size()-1);
		}
		//the type code is the last digit of the stored value
		String temp = (itemValues[n]).substring(itemValues[n].length()-1, itemValues[n].length());
		
		int key = Integer.parseInt(temp);
		
		// In the first group, jpg and -jpg are options 2 and 3, and only entry 4 gets -png as
		// option 4. Codes 2, 7 and 8 select those options.
		if (n < this.firstCount){
			//two extra options, plus -png for item 4
			typeGroup.append("jpg", null);
			typeGroup.append("-jpg", null);
			if (n == 4){
				typeGroup.append("-png", null);
			}
			
			//set options according to what type level is set
			switch (key){
			case 9:
				typeGroup.setSelectedIndex(1, true);
				break;
			case 0:
				typeGroup.setSelectedIndex(0, true);
				break;
			case 2:
				typeGroup.setSelectedIndex(2, true);
				break;
			case 7:
				typeGroup.setSelectedIndex(3, true);
				break;
			case 8:
				typeGroup.setSelectedIndex(4, true);
				break;
			}
		}
		else if (n >= firstCount && n < firstCount+secondaryCount){
			// The extra options depend on the absolute index, so entries 9 to 13 get them and
			// other entries in this group keep only the two base options. Codes 3, 4 and 5 all map
			// to option 2 and code 6 to option 3.
			switch (n){
			case 9:
				typeGroup.append("+jpg", null);
				typeGroup.append("+png", null);
				break;
			case 10:
				typeGroup.append("+jpg", null);
				typeGroup.append("+png", null);
				break;
			case 11:
				typeGroup.append("+rar", null);
				break;
			case 12:
				typeGroup.append("+zip", null);
				break;
			case 13:
				typeGroup.append("+jpg", null);
				typeGroup.append("+png", null);
				break;
			}
			
			//set options according to what type level is set
			switch (key){
			case 9:
				typeGroup.setSelectedIndex(1, true);
				break;
			case 0:
				typeGroup.setSelectedIndex(0, true);
				break;
			case 3:
			case 4:
			case 5:
				typeGroup.setSelectedIndex(2, true);
				break;
			case 6:
				typeGroup.setSelectedIndex(3, true);
				break;
			}
		}
		else if (n == 16 || n == 19){
			//three extra options for these items
			typeGroup.append("txt", null);
			typeGroup.append("+jpg", null);
			typeGroup.append("+png", null);
			
			//set options according to what type level is set
			switch (key){
			case 9:
				typeGroup.setSelectedIndex(1, true);
				break;
			case 0:
				typeGroup.setSelectedIndex(0, true);
				break;
			case 1:
				typeGroup.setSelectedIndex(2, true);
				break;
			case 5:
				typeGroup.setSelectedIndex(3, true);
				break;
			case 6:
				typeGroup.setSelectedIndex(4, true);
				break;
			}
		}
		else if (n >= firstCount+secondaryCount && n < firstCount+secondaryCount+tertiaryCount){
			//one extra option for text items
			typeGroup.append("txt", null);
			//set options according to what type level is set
			switch (key){
			case 9:
				typeGroup.setSelectedIndex(1, true);
				break;
			case 0:
				typeGroup.setSelectedIndex(0, true);
				break;
			case 1:
				typeGroup.setSelectedIndex(2, true);
				break;
			}
		}
		// Appending last is what lets the next call find and remove this list by its label.
		this.append(this.typeGroup);
	}
}
