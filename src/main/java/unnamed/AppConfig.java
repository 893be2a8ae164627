/*
 * Holds device-dependent settings as static fields and uses the platform code and model name to
 * choose where the application stores its files, which MIDP commands it builds and some layout
 * metrics. selectRoot reads the file system roots and, through buildRootPath, writes the base,
 * default and PushEmail directory paths into AppResources. initCommands and initMenuCommands fill
 * the shared command fields of AppResources and FolderForm, so they should run before any screen
 * reads those fields. The branch taken changes the command types and priorities, which changes
 * where the device places each command. firstLine cuts a text down to one line except on platform
 * 2.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;

public final class AppConfig {
    /**
     * Platform code tested throughout this class. Values 0, 1 and 2 pick different root subfolders
     * in buildRootPath, 1 also turns on the marker test in isUsableRoot, and 2 makes firstLine
     * return its input unchanged.
     */
    public static int platform = 1;
    /**
     * Model name compared by initCommands, initMenuCommands and configureForModel. Two names
     * select a separate command layout and one name selects separate layout metrics.
     */
    public static String model = "A780";
    private static int reserved = 0;
    /**
     * Name of the account information file. configureForModel replaces it with a dot-prefixed name
     * whenever it runs.
     */
    public static String accountFileName = "TmpAccInf.txt";
    /**
     * Substrings that make isUsableRoot accept a root on platform 1. Both letter cases are listed
     * because indexOf is case-sensitive.
     */
    private static String[] skipMarkers = new String[]{"C", "c", "d", "D", "E", "e"};

    /**
     * On platform 1 a root is accepted only if its name contains at least one marker, so "e:/"
     * passes through the "e" marker while "a:/" fails. Every other platform accepts any root.
     */
    public static boolean isUsableRoot(String s) {
        if (platform == 1) {
            for (int i = 0; i < skipMarkers.length; i++) {
                if (s.indexOf(skipMarkers[i]) != -1) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Picks the storage root, sets the three directory paths from it and reports success. On
     * platform 0 the loop stops at the first root isUsableRoot accepts; since that test accepts
     * anything off platform 1, this is the first listed root. Other platforms take the first root
     * directly. With no roots at all, both branches return false and leave the paths unchanged.
     */
    public static boolean selectRoot() {
        Enumeration rootEnum = FileSystemRegistry.listRoots();
        boolean found = false;
        String root = null;
        
        if (platform == 0) {
            while (rootEnum.hasMoreElements() && !found) {
                root = (String) rootEnum.nextElement();
                found = isUsableRoot(root);
            }
            if (root == null) {
                return false;
            }
            AppResources.baseDirPath = buildRootPath(root);
            // defaultDirPath and pushEmailDirPath get the same string, the base path plus
            // "PushEmail/". For example, root "C:" on platform 0 gives
            // "/C:/data/Images/PushEmail/".
            AppResources.defaultDirPath = AppResources.pushEmailDirPath = new StringBuffer(String.valueOf(AppResources.baseDirPath)).append("PushEmail/").toString();
            return found;
        } else {
            if (rootEnum.hasMoreElements()) {
                root = (String) rootEnum.nextElement();
                AppResources.baseDirPath = buildRootPath(root);
                AppResources.defaultDirPath = AppResources.pushEmailDirPath = new StringBuffer(String.valueOf(AppResources.baseDirPath)).append("PushEmail/").toString();
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the shared screen commands in one of three layouts. The two listed model names get
     * their own set. For other models, platform 1 gets a set with extra mark commands and OK-typed
     * select and compose commands. In each Command call the second argument is the MIDP command
     * type (1 SCREEN, 4 OK, 7 EXIT, 8 ITEM) and the third is the priority, where a lower number
     * asks for a more prominent place.
     */
    public static void initCommands() {
        if (!model.equals("A780") && !model.equals("E680i")) {
            if (platform == 1) {
                // Only this branch creates the mark-read, mark-unread, mark-all, select and copy
                // commands. In the other branches those fields keep whatever value they held
                // before.
                AppResources.markReadCommand = new Command(AppResources.readLabel, 1, 6);
                AppResources.markUnreadCommand = new Command(AppResources.unreadLabel, 1, 7);
                AppResources.markAllCommand = new Command(AppResources.markAllLabel, 1, 8);
                AppResources.selectCommand = new Command(AppResources.selectLabel, 4, 1);
                AppResources.refreshCommand = new Command(AppResources.unmarkAllLabel, 1, 5);
                AppResources.composeCommand = new Command(AppResources.composeLabel, 4, 6);
                AppResources.exitCommand = new Command(AppResources.exitLabel, 1, 10);
                AppResources.viewCommand = new Command(AppResources.seeLabel, 1, 1);
                AppResources.replyCommand = new Command(AppResources.replyLabel, 1, 2);
                AppResources.forwardCommand = new Command(AppResources.forwardLabel, 1, 3);
                AppResources.deleteCommand = new Command(AppResources.deleteLabel, 1, 4);
                String label = AppResources.okLabel;
                // The OK label is passed through TextCodec's UTF-16LE encoder and then its
                // decoder, and the result labels an OK-typed command.
                AppResources.confirmCommand = new Command(TextCodec.decodeUtf16Le(TextCodec.encodeUtf16Le(label.toCharArray())), 4, 1);
                new Command(AppResources.aboutLabel, 1, 6);
                AppResources.moveCommand = new Command(AppResources.moveToLabel, 1, 10);
                AppResources.copyCommand = new Command(AppResources.copyLabel, 1, 10);
                AppResources.sendCommand = new Command(AppResources.sendLabel, 1, 16);
                AppResources.receiveCommand = new Command(AppResources.receiveLabel, 1, 15);
                AppResources.detailsCommand = new Command(AppResources.detailLabel, 1, 1);
                AppResources.searchCommand = new Command(AppResources.searchLabel, 1, 8);
                AppResources.accountsCommand = new Command(AppResources.accountListLabel, 1, 9);
                AppResources.settingsCommand = new Command(AppResources.settingsLabel, 1, 5);
            } else {
                AppResources.refreshCommand = new Command(AppResources.unmarkAllLabel, 1, 4);
                AppResources.composeCommand = new Command(AppResources.composeLabel, 1, 3);
                AppResources.exitCommand = new Command(AppResources.exitLabel, 1, 10);
                AppResources.viewCommand = new Command(AppResources.seeLabel, 1, 9);
                AppResources.replyCommand = new Command(AppResources.replyLabel, 1, 8);
                AppResources.forwardCommand = new Command(AppResources.forwardLabel, 1, 7);
                AppResources.deleteCommand = new Command(AppResources.deleteLabel, 1, 2);
                String label = AppResources.okLabel;
                AppResources.confirmCommand = new Command(TextCodec.decodeUtf16Le(TextCodec.encodeUtf16Le(label.toCharArray())), 4, 1);
                new Command(AppResources.aboutLabel, 1, 6);
                AppResources.moveCommand = new Command(AppResources.moveToLabel, 1, 5);
                AppResources.sendCommand = new Command(AppResources.sendLabel, 1, 2);
                AppResources.receiveCommand = new Command(AppResources.receiveLabel, 1, 2);
                AppResources.detailsCommand = new Command(AppResources.detailLabel, 1, 1);
                AppResources.searchCommand = new Command(AppResources.searchLabel, 1, 8);
                AppResources.accountsCommand = new Command(AppResources.accountListLabel, 1, 2);
                AppResources.settingsCommand = new Command(AppResources.settingsLabel, 1, 5);
            }
        } else {
            // In this layout the confirm command is created with type SCREEN rather than OK,
            // unlike the other two layouts.
            AppResources.refreshCommand = new Command(AppResources.unmarkAllLabel, 1, 3);
            AppResources.composeCommand = new Command(AppResources.composeLabel, 1, 3);
            AppResources.exitCommand = new Command(AppResources.exitLabel, 1, 10);
            AppResources.viewCommand = new Command(AppResources.seeLabel, 1, 8);
            AppResources.replyCommand = new Command(AppResources.replyLabel, 1, 7);
            AppResources.forwardCommand = new Command(AppResources.forwardLabel, 1, 6);
            AppResources.deleteCommand = new Command(AppResources.deleteLabel, 1, 2);
            String label = AppResources.okLabel;
            AppResources.confirmCommand = new Command(TextCodec.decodeUtf16Le(TextCodec.encodeUtf16Le(label.toCharArray())), 1, 1);
            new Command(AppResources.aboutLabel, 1, 5);
            AppResources.moveCommand = new Command(AppResources.moveToLabel, 1, 4);
            AppResources.sendCommand = new Command(AppResources.sendLabel, 1, 2);
            AppResources.receiveCommand = new Command(AppResources.receiveLabel, 1, 2);
            AppResources.detailsCommand = new Command(AppResources.detailLabel, 1, 1);
            AppResources.searchCommand = new Command(AppResources.searchLabel, 1, 8);
            AppResources.accountsCommand = new Command(AppResources.accountListLabel, 1, 2);
            AppResources.settingsCommand = new Command(AppResources.settingsLabel, 1, 5);
        }
    }

    /**
     * Always switches the account file name to the dot-prefixed form. For one model name only, it
     * then overrides the list layout metrics and the buffer limit in AppResources; other models
     * keep their current values.
     */
    public static void configureForModel() {
        accountFileName = ".TmpAccInf.txt";
        if (model.equals("V501")) {
            AppResources.lineSpacing = 1;
            AppResources.leftMargin = 6;
            AppResources.topMargin = 2;
            AppResources.iconGap = 5;
            AppResources.lineHeight = 20;
            AppResources.headerHeight = 51;
            AppResources.bufferLimit = 25600;
        }
    }

    /**
     * Makes a root name start and end with a slash, then appends the platform's storage folder.
     * "C:" becomes "/C:/" and then "/C:/data/Images/" on platform 0, while platform 2 and any
     * unknown platform keep "/C:/".
     */
    public static String buildRootPath(String s) {
        String path = s;
        String result = null;
        
        if (!path.startsWith("/")) {
            path = new StringBuffer("/").append(path).toString();
        }
        if (!path.endsWith("/")) {
            path = new StringBuffer(String.valueOf(path)).append("/").toString();
        }
        
        switch (platform) {
            case 0:
                result = new StringBuffer(String.valueOf(path)).append("data/Images/").toString();
                break;
            case 1:
                result = new StringBuffer(String.valueOf(path)).append("other/").toString();
                break;
            case 2:
                result = path;
                break;
            default:
                result = path;
        }
        return result;
    }

    /**
     * The path of a file system root in the form the file tools take (the same form as
     * baseDirPath), e.g. "e:/" becomes "/e:/other/" on platform 1.
     */
    public static String toFileUrl(String root) {
        return buildRootPath(root);
    }

    /**
     * Whether the application may keep its files under the given root; the same test that
     * isUsableRoot makes.
     */
    public static boolean isAccessible(String root) {
        return isUsableRoot(root);
    }

    /**
     * Sets the list editing and folder commands on FolderForm and the extra item command on
     * AppResources. For the two listed models every editing command is ITEM-typed (8), which ties
     * it to the focused item; other models get SCREEN-typed (1) commands. In both layouts the
     * extra command is ITEM and the root command is EXIT (7). The four-argument constructors give
     * a short and a long label.
     */
    public static void initMenuCommands() {
        if (!model.equals("A780") && !model.equals("E680i")) {
            FolderForm.moveUpCommand = new Command(AppResources.higherLabel, 1, 5);
            FolderForm.moveDownCommand = new Command(AppResources.lowerLabel, 1, 4);
            FolderForm.moveToTopCommand = new Command(AppResources.highestLabel, 1, 3);
            FolderForm.moveToBottomCommand = new Command(AppResources.lowestLabel, AppResources.lowestLabel, 1, 2);
            FolderForm.editItemCommand = new Command(AppResources.editLabelTxt, 1, 5);
            FolderForm.openCommand = new Command(AppResources.openLabel, 1, 7);
            FolderForm.listCommand = new Command(AppResources.configRulesLabel, AppResources.listLongLabel, 1, 2);
            FolderForm.removeItemCommand = new Command(AppResources.deleteLabel, 1, 4);
            AppResources.extraCommand = new Command(AppResources.itemLabel, 8, 1);
            FolderForm.deleteCommand = new Command(AppResources.deleteLabel, 1, 6);
            FolderForm.rootCommand = new Command(AppResources.cancelLabel, 7, 1);
        } else {
            FolderForm.moveUpCommand = new Command(AppResources.higherLabel, 8, 5);
            FolderForm.moveDownCommand = new Command(AppResources.lowerLabel, 8, 4);
            FolderForm.moveToTopCommand = new Command(AppResources.highestLabel, 8, 3);
            FolderForm.moveToBottomCommand = new Command(AppResources.lowestLabel, AppResources.lowestLabel, 8, 2);
            FolderForm.editItemCommand = new Command(AppResources.editLabelTxt, 8, 3);
            FolderForm.openCommand = new Command(AppResources.openLabel, 8, 7);
            FolderForm.listCommand = new Command(AppResources.configRulesLabel, AppResources.listLongLabel, 8, 1);
            FolderForm.removeItemCommand = new Command(AppResources.deleteLabel, 8, 2);
            AppResources.extraCommand = new Command(AppResources.itemLabel, 8, 1);
            FolderForm.deleteCommand = new Command(AppResources.deleteLabel, 8, 6);
            FolderForm.rootCommand = new Command(AppResources.cancelLabel, 7, 1);
        }
    }

    // Cuts at the first CRLF; otherwise drops the first LF and a trailing LF
    public static String firstLine(String s) {
        // Platform 2 returns the text untouched; on other platforms null returns null. On the LF
        // path, "ab\ncd\n" finds the LF at 2, keeps "ab", drops the trailing LF to get rest "cd"
        // and returns "abcd". "a\nb\nc" returns "ab\nc" because only the first LF is removed, and
        // "ab\n" returns "ab" since nothing follows the LF.
        String result = null;
        
        if (platform != 2) {
            int count = 0;
            if (s == null) {
                return null;
            }
            if (s.trim().length() == 0) {
                s.trim();
            }
            
            int pos = s.indexOf("\r\n");
            if (pos != -1) {
                result = s.substring(0, pos);
            } else {
                pos = s.indexOf("\n");
                if (pos != -1) {
                    result = s.substring(0, pos);
                    String rest = "";
                    if (pos < s.length() - 1) {
                        if (s.endsWith("\n")) {
                            rest = s.substring(pos + 1, s.length() - 1);
                        } else {
                            rest = s.substring(pos + 1, s.length());
                        }
                    }
                    result = new StringBuffer(String.valueOf(result)).append(rest).toString();
                } else {
                    result = s;
                }
            }
        } else {
            result = s;
        }
        return result;
    }
}
