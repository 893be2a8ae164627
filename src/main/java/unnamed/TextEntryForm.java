package unnamed;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form with one text field. OK writes the text into slot 0 of the holder, shows the back screen
 * and then calls the callback, which reads the holder. Back only shows the back screen.
 */
public final class TextEntryForm extends Form implements CommandListener {
	private TextField textField = null;
	private Displayable backScreen = null;
	private Action callback = null;
	private Vector holder = null;

	public TextEntryForm(String title, String text, Displayable backScreen, Action callback, Vector holder, int maxLength) {
		super(title);
		this.backScreen = backScreen;
		this.callback = callback;
		this.holder = holder;
		// A text longer than maxLength would make the TextField constructor throw, so it is cut.
		if (text != null && text.length() > maxLength) {
			text = text.substring(0, maxLength);
		}
		textField = new TextField("", text, maxLength, TextField.ANY);
		append(textField);
		addCommand(AppResources.okCommand);
		addCommand(AppResources.backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == AppResources.okCommand) {
			holder.setElementAt(textField.getString(), 0);
			MIDApp.instance.showScreen(backScreen);
			callback.perform();
		} else if (c == AppResources.backCommand) {
			MIDApp.instance.showScreen(backScreen);
		}
	}
}
