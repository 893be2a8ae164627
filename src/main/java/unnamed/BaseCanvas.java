/*
 * Abstract lcdui canvas that also listens for its own commands, holding public title and body
 * strings that default to empty.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class BaseCanvas extends Canvas implements CommandListener {

	public String titleText = "";
	public String bodyText = "";

	public abstract void commandAction(Command command, Displayable displayable);

}
