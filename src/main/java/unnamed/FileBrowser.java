/*
 * Shows a list screen that walks the device's file roots and directories so the user can pick a
 * file or folder, then hands the choice back through the caller's results Vector and FormCallback.
 * The constructor lists the usable roots. commandAction then drives navigation: it pushes each
 * opened directory path onto pathStack and pops it when the synthetic ".." row at index 0 is
 * chosen. entries holds the FileEntry objects in the same order as the visible rows, so a selected
 * index maps directly to its entry. Names pass through baseName and toDisplayPath before display,
 * while results receive raw names or entries.
 */
package unnamed;

import com.synolor.main.MIDApp;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class FileBrowser extends List implements CommandListener {
    /**
     * Both constants are compared against the mode given to the constructor, and
     * MODE_SELECT_FILE's value is also compared with entry types in commandAction.
     */
    public static byte MODE_SELECT_FILE=1;//文件
    public static byte MODE_SELECT_DIR=2;//文件夹
    private byte mode;
    /**
     * Passed to List as its choice type, and later compared with List.EXCLUSIVE and with 1.
     */
    private int selectCount = 0;
    /**
     * When non-empty, root rows lose their last character and show free space. Its first segment
     * after the leading character also picks the row that is preselected in single-choice file
     * mode.
     */
    private String selectedName = "";
    private Vector entries = new Vector();
    /**
     * Paths of the directories opened below the roots, innermost last. It is empty while the roots
     * are shown.
     */
    private Vector pathStack = new Vector();
    /**
     * Owned by the caller; this screen only appends to it. Depending on the path taken in
     * commandAction, it receives either names (String) or FileEntry objects, so readers must
     * handle both.
     */
    private Vector results;
    private Displayable parentScreen;
    private FormCallback callback;
    private String title = "";

    public FileBrowser(){
        super("",List.IMPLICIT);
    }
    /**
     * @param mode 文件、文件夹
     */
    public FileBrowser(byte mode,Vector results,FormCallback callback,Displayable parentScreen,int selectCount,String title,String selectedName){
        // selectCount is used as the List type, so it must be one of the List choice constants.
        super(title,selectCount);
        this.title = title;
        this.selectCount = selectCount;
        this.mode = mode;
        this.parentScreen = parentScreen;
        this.results = results;
        this.callback = callback;
        this.selectedName = selectedName;
        entries = listRoots();
        showEntries(entries);
        this.addCommand(AppResources.backCommand);
        //不在根目录标题下时才加确认命令
        if(!title.trim().equals(AppResources.rootTitle))
            this.addCommand(AppResources.okCommand);
        this.setCommandListener(this);
    }

    /**
     * Replaces every row with one row per entry, in order, and stores the vector so that row
     * indexes keep matching entries.
     */
    private void showEntries(Vector entries){
        deleteAll();
        this.entries = entries;
        if(entries != null){
            int elementCount = 0;
            FileEntry e;
            String selected = selectedName;
           for(int i=0;i< entries.size();i++){
                e = (FileEntry)entries.elementAt(i);
                if(e.getType()== FileEntry.TYPE_DIR){

			     // With a selectedName such as "/e:/x", selected becomes "e:/x" and then "e:".
			     // Directory rows then show the base name plus the formatted size and no icon.
			     if ((selectedName != null) && (!selectedName.trim().equals(""))) {
              	    selected = selectedName.substring(1, selectedName.length());
        		    int slash = selected.indexOf("/");
        		    if (slash != -1) {
      	          	  selected = selected.substring(0, slash);
        		    }    
			    	// In this mode directory rows show the base name followed by the text
			    	// MailUtils.formatSizeWithUnit makes from the size, and no icon.
			    	append(baseName(toDisplayPath(e.getName()))+MailUtils.formatSizeWithUnit(e.getSize()),null);
		         } else {
        		     // Directory names end in a slash, so baseName returns "MyImages/" unchanged
        		     // and the cut at the slash leaves "MyImages".
        		     String directoryName = baseName(toDisplayPath(e.getName()));
        		     int slash = directoryName.indexOf("/");
        		     if (slash != -1) {
        	      	    directoryName = directoryName.substring(0, slash);
        	         }
        	         append(directoryName, AppResources.folderClosedIcon);
        		 }
        		 
                    // Only in single-choice file mode is the row whose entry name equals selected
                    // preselected.
                    if(mode== MODE_SELECT_FILE && selectCount ==1){
                        if(selected != null && selected.equals(e.getName()))
                            this.setSelectedIndex(i,true);
                    }
                    
                }else{
                    append(baseName(toDisplayPath(e.getName())), AppResources.fileIcon);
                    elementCount++;
                }
            }
            // elementCount counts file rows only. On the root-titled screen, ok is offered only
            // when the listing holds at least one file.
            if(elementCount>0){//如果该路径下有文件
                if(title.trim().equals(AppResources.rootTitle))
                	this.addCommand(AppResources.okCommand);
            }else{
                if(title.trim().equals(AppResources.rootTitle))
                	this.removeCommand(AppResources.okCommand);
            }
        }
    }

    /**
     * Lists one directory as FileEntry objects, opening a second connection per child to learn
     * whether it is a directory and, for files, its size. Failures do not propagate. A child that
     * cannot be opened keeps its row, with the exception text added to its name. Other errors are
     * appended as rows of this list, which the following showEntries call clears with deleteAll.
     */
    private Vector listDirectory(String directory){
        Vector result = new Vector();
        FileConnection connection = null;
        try{
            connection = (FileConnection)Connector.open("file:///" + directory,Connector.READ_WRITE);
            Enumeration e = connection.list();
            String name;
            FileEntry entry;
            String tmpName;
            while(e.hasMoreElements()){
                name = (String)e.nextElement();
                entry = new FileEntry();
                entry.setName(name);
                FileConnection fileConn = null;
                try {
                	tmpName = name;
                    fileConn = (FileConnection)Connector.open("file:///" + directory+ tmpName,Connector.READ_WRITE);
                    if(fileConn.isDirectory()){
                        entry.setPath(directory + tmpName);
                        entry.setType(FileEntry.TYPE_DIR);
                    }else{
                        entry.setPath(directory + tmpName);
                        // Files get type 0, which commandAction tests to tell files from
                        // directories.
                        entry.setType((byte)0);
                        try {
                        	// A failure to read the size is ignored, so the file is still listed.
                        	entry.setSize(fileConn.fileSize());
						} catch (Exception e2) {
						}
                    }
                } catch (Exception  e2) {
                    entry.setName(name+e2.toString());
                }finally{
                    try{
	                    if (fileConn != null)
	                        fileConn.close();
                    }catch(Exception te){
                        this.append(te.toString(),null);
                    }

                }
                // Every name returned by list() ends up in the result, even when probing it
                // failed.
                result.addElement(entry);
            }
        }catch (Exception e){
            e.printStackTrace();
            this.append(e.toString(),null);
        }finally{
            if (connection != null)
                try{
                    connection.close();
                }catch(Exception e){
                    this.append(e.toString(),null);
                }
        }
        return result;
    }

    /**
     * Builds one directory entry per root that AppConfig.isUsableRoot accepts. When selectedName
     * is set, the root's last character is dropped ("e:/" becomes "e:"), the shortened form must
     * also pass the check, and the entry carries the root's free space from
     * FileTool.getAvailableSize.
     */
    public final Vector listRoots() {
    	 String root=null;
    	 Vector v=new Vector();
        Enumeration e=FileSystemRegistry.listRoots();
        while(e.hasMoreElements()){
        	root = (String) e.nextElement();
        	if(!AppConfig.isUsableRoot(root))
        		continue;
        	String deleteRoot=null;
		        if(selectedName!=null && !selectedName.trim().equals("")){
			    	deleteRoot = root.substring(0, root.length() - 1); 
		        } else {
			    	deleteRoot = root;
		        }
	       if(!AppConfig.isUsableRoot(deleteRoot))
	        		continue;
	       	FileEntry entry = new FileEntry();
	      	entry.setPath(deleteRoot);
	        	entry.setName(deleteRoot);
	        	if(selectedName!=null && !selectedName.equals(""))
	        		entry.setSize(FileTool.getAvailableSize(root));
	        	entry.setType(FileEntry.TYPE_DIR);
	        	v.addElement(entry);
        	}
        // root stays null only when the registry returned no roots at all. Roots that were
        // filtered out still set it, so nothing is logged in that case.
        if(root==null){
        	Logger.open();
        	Logger.write("调用FileSystemRegistry.listRoots()失败，无法获取到文件根路径",(byte)2);
            Logger.close();
        }

        	return v;
    }

    //当menu被选择的时候
    public final void commandAction(Command c, Displayable d) {
        // Back returns to the screen passed in and leaves results untouched.
        if(c == AppResources.backCommand) {
            MIDApp.instance.showScreen(parentScreen);
            return;
        }
        else if(c == AppResources.okCommand){
            // In a single-choice list, the selected row's name is added and the callback runs
            // without further navigation.
            if(selectCount== List.EXCLUSIVE){
                FileEntry selectedEntry  = (FileEntry)entries.elementAt(this.getSelectedIndex());
                results.addElement(selectedEntry.getName());
                MailUtils.sleepQuietly(200);
                callback.perform();
                return;
            }else{
                int selected = this.getSelectedIndex();
                // At the top level, file mode adds the selected root's name. Below it, file mode
                // adds the path of the directory currently open, not the highlighted row.
                if(mode == MODE_SELECT_FILE)//选择文件
                    if(pathStack.size()==0){//在根目录下面
                        FileEntry entry = (FileEntry)entries.elementAt(selected);
                        results.addElement(entry.getName());
                    }else{
                        results.addElement(this.pathStack.elementAt(this.pathStack.size()-1));
                    }
                else //选择文件夹
                    if (pathStack.size()==0)
                        return;
                    else
                    if(selected == 0)
                        return;
                    else{
                        // Folder mode ignores ok at the roots and on the ".." row. An entry whose
                        // type equals MODE_SELECT_FILE's value is opened as a subdirectory; any
                        // other entry is added to results as a FileEntry.
                        FileEntry entry = (FileEntry)entries.elementAt(selected);
                        if(entry.getType() == MODE_SELECT_FILE)
                        {
                            FileEntry fe = new FileEntry();
                            fe.setName("..");
                            fe.setType(FileEntry.TYPE_DIR);
                            String dir=entry.getPath();
                            String path = entry.getName();
                            pathStack.addElement(dir);
                            Vector tmpvector = listDirectory(dir);
                            tmpvector.insertElementAt(fe,0);
                            showEntries(tmpvector);
                            this.setTitle(toDisplayPath(path));
                            return;
                        }else
                            results.addElement(entry);
                    }
               //如果提示选择"确认"还是"取消"的时候呈现的屏幕
                SelectionCanvas alert = new SelectionCanvas(AppResources.alertTitle,this,AppResources.backCommand,null,null,(byte)0);

                // The confirmation screen is shown first, and the callback runs after a short
                // pause.
                MIDApp.instance.showScreen(alert);
                MailUtils.sleepQuietly(200);
                callback.perform();
                return;
            }
        }else{
            // Any other command, such as the list's own select action, navigates. Row 0 is ".."
            // only below the roots, which is why each branch also checks pathStack.
            int selected = this.getSelectedIndex();
            FileEntry fe = new FileEntry();
            fe.setName("..");
            fe.setType(FileEntry.TYPE_DIR);
            // 如果文件目录只有一层的时候
            if(selected == 0 && pathStack.size() == 1){
                // One level deep, ".." returns to the root listing and empties the stack.
                entries = listRoots();
                showEntries(entries);
                pathStack.removeAllElements();
                this.setTitle(AppResources.rootTitle);
                return;
            }else
                //选中..时返回上一层目录
            if(selected == 0 && pathStack.size() != 0){
                // Deeper down, the parent is the second-to-last stack element, read before the
                // last one is popped. For example, stack [e:/a/, e:/a/b/] lists e:/a/ and leaves
                // [e:/a/].
                String entryName = (String)pathStack.elementAt(pathStack.size()-2);
                pathStack.removeElementAt(pathStack.size()-1);

                Vector tmpvector = listDirectory(entryName);
                tmpvector.insertElementAt(fe,0);
                showEntries(tmpvector);
                this.setTitle(toDisplayPath(entryName));
                return;
            }
            else{
                FileEntry entry = (FileEntry)entries.elementAt(selected);
                // Type 0 marks a file: the FileEntry itself is added to results and the selection
                // ends. Anything else is treated as a directory and opened with a ".." row
                // inserted first.
                if(entry.getType() == 0){
                    results.addElement(entry);
                    //如果提示选择"确认"还是"取消"的时候呈现的屏幕
                    SelectionCanvas alert = new SelectionCanvas(AppResources.alertTitle,this,AppResources.backCommand,null,null,(byte)0);
                    MIDApp.instance.showScreen(alert);
                    MailUtils.sleepQuietly(200);
                    callback.perform();
                    return;
                }else{
                    String entryName = entry.getPath();
                    String path = entry.getName();
                    pathStack.addElement(entryName);
                    Vector tmpvector = listDirectory(entryName);
                    tmpvector.insertElementAt(fe,0);
                    showEntries(tmpvector);
                    this.setTitle(toDisplayPath(path));
                    return;
                }

            }
        }
    }

    //return the file(dir) name of a given path
    public static String baseName(String path){
        // Scans from the end, where a slash in the last position is only noted. With a trailing
        // slash, the next slash found gives the text from that slash up to the last character, so
        // "a/b/" gives "/b". Without one, the result is the text after the last slash, so "a/b"
        // gives "b". A path with no other slash, such as "e:/", comes back unchanged.
        int  offset = 0;
        boolean trailingSlash = false;
        String originalPath = path;
        for(int i=path.length()-1;i>=0;i--){
            if(path.charAt(i) == '/'){
                if(i == path.length()-1){
                    trailingSlash = true;
                }else if(trailingSlash){
                    offset = i;
                    path = path.substring(offset,path.length()-1);
                    return path;
                }else{
                    offset = i;
                    path = path.substring(offset+1,path.length());
                    return path;
                }

            }
        }
        return originalPath;
    }

    /**
     * When AppResources.locale is 1, known root and folder names are replaced with fixed localized
     * labels, applied in the listed order. For any other locale, the path is returned as is.
     */
    private static String toDisplayPath(String path){
        String result = path;
        if(AppResources.locale == 1){
            result = MailUtils.replaceAllOccurrences(result,"phone","\u624b\u673a");
            result = MailUtils.replaceAllOccurrences(result,"phone/","\u624b\u673a/");
            result = MailUtils.replaceAllOccurrences(result,"SD","\u5b58\u50a8\u5361");
            result = MailUtils.replaceAllOccurrences(result,"SD/","\u5b58\u50a8\u5361/");
            result = MailUtils.replaceAllOccurrences(result,"MyFlashes/","MyFlashes/");
            result = MailUtils.replaceAllOccurrences(result,"MyImages/","\u56fe\u7247/");
            result = MailUtils.replaceAllOccurrences(result,"MyPhotos/","\u7167\u7247/");
            result = MailUtils.replaceAllOccurrences(result,"MyPrograms/","\u767e\u5b9d\u7bb1/");
            result = MailUtils.replaceAllOccurrences(result,"MyRingTone/","\u94c3\u58f0/");
            result = MailUtils.replaceAllOccurrences(result,"Others/","\u5176\u4ed6/");
            result = MailUtils.replaceAllOccurrences(result,"c:","\u624b\u673a\u8bb0\u5fc6\u5e93");
            result = MailUtils.replaceAllOccurrences(result,"c:/","\u624b\u673a\u8bb0\u5fc6\u5e93/");
            result = MailUtils.replaceAllOccurrences(result,"e:","\u624b\u673a\u5b58\u50a8\u5361");
            result = MailUtils.replaceAllOccurrences(result,"e:/","\u624b\u673a\u5b58\u50a8\u5361/");
        }
        return result;

    }

}
