package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;

public final class AppConfig {
    public static int platform = 1;
    public static String model = "A780";
    private static int reserved = 0;
    public static String accountFileName = "TmpAccInf.txt";
    private static String[] skipMarkers = new String[]{"C", "c", "d", "D", "E", "e"};

    /**
     * On platform 1, a root qualifies when its name contains any of the letters in skipMarkers.
     * Every other platform accepts all roots.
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
     * Platform 0 scans roots until isUsableRoot accepts one. If none does, the paths are still
     * built from the last root listed and false is returned.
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
            AppStrings.baseDirPath = buildRootPath(root);
            // The default and push-mail directories are both the base path plus "PushEmail/".
            AppStrings.defaultDirPath = AppStrings.pushEmailDirPath = new StringBuffer(String.valueOf(AppStrings.baseDirPath)).append("PushEmail/").toString();
            return found;
        } else {
            // Other platforms take the first root without testing it. They return false only when
            // no root is listed.
            if (rootEnum.hasMoreElements()) {
                root = (String) rootEnum.nextElement();
                AppStrings.baseDirPath = buildRootPath(root);
                AppStrings.defaultDirPath = AppStrings.pushEmailDirPath = new StringBuffer(String.valueOf(AppStrings.baseDirPath)).append("PushEmail/").toString();
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one of three command layouts: the two listed models, other models on platform 1, and
     * the rest. In MIDP, type 1 is SCREEN, 4 is OK, 3 is CANCEL, 7 is STOP and 8 is ITEM. A lower
     * priority number ranks higher.
     */
    public static void initCommands() {
        if (!model.equals("A780") && !model.equals("E680i")) {
            if (platform == 1) {
                AppStrings.markReadCommand = new Command(AppStrings.markReadLabel, 1, 6);
                AppStrings.markUnreadCommand = new Command(AppStrings.markUnreadLabel, 1, 7);
                AppStrings.markAllCommand = new Command(AppStrings.markAllLabel, 1, 8);
                AppStrings.selectCommand = new Command(AppStrings.selectLabel, 4, 1);
                AppStrings.refreshCommand = new Command(AppStrings.refreshLabel, 1, 5);
                AppStrings.composeCommand = new Command(AppStrings.composeLabel, 4, 6);
                AppStrings.exitCommand = new Command(AppStrings.exitLabel, 1, 10);
                AppStrings.viewCommand = new Command(AppStrings.viewLabel, 1, 1);
                AppStrings.replyCommand = new Command(AppStrings.replyLabel, 1, 2);
                AppStrings.forwardCommand = new Command(AppStrings.forwardLabel, 1, 3);
                AppStrings.deleteCommand = new Command(AppStrings.deleteLabel, 1, 4);
                String label = AppStrings.confirmLabel;
                AppStrings.confirmCommand = new Command(TextCodec.decodeUtf16Le(TextCodec.encodeUtf16Le(label.toCharArray())), 4, 1);
                new Command(AppStrings.aboutLabel, 1, 6);
                AppStrings.moveCommand = new Command(AppStrings.moveLabel, 1, 10);
                AppStrings.copyCommand = new Command(AppStrings.copyLabel, 1, 10);
                AppStrings.sendCommand = new Command(AppStrings.sendLabel, 1, 16);
                AppStrings.receiveCommand = new Command(AppStrings.receiveLabel, 1, 15);
                AppStrings.detailsCommand = new Command(AppStrings.detailsLabel, 1, 1);
                AppStrings.searchCommand = new Command(AppStrings.searchLabel, 1, 8);
                AppStrings.accountsCommand = new Command(AppStrings.accountsLabel, 1, 9);
                AppStrings.settingsCommand = new Command(AppStrings.settingsLabel, 1, 5);
            } else {
                AppStrings.refreshCommand = new Command(AppStrings.refreshLabel, 1, 4);
                AppStrings.composeCommand = new Command(AppStrings.composeLabel, 1, 3);
                AppStrings.exitCommand = new Command(AppStrings.exitLabel, 1, 10);
                AppStrings.viewCommand = new Command(AppStrings.viewLabel, 1, 9);
                AppStrings.replyCommand = new Command(AppStrings.replyLabel, 1, 8);
                AppStrings.forwardCommand = new Command(AppStrings.forwardLabel, 1, 7);
                AppStrings.deleteCommand = new Command(AppStrings.deleteLabel, 1, 2);
                String label = AppStrings.confirmLabel;
                AppStrings.confirmCommand = new Command(TextCodec.decodeUtf16Le(TextCodec.encodeUtf16Le(label.toCharArray())), 4, 1);
                new Command(AppStrings.aboutLabel, 1, 6);
                AppStrings.moveCommand = new Command(AppStrings.moveLabel, 1, 5);
                AppStrings.sendCommand = new Command(AppStrings.sendLabel, 1, 2);
                AppStrings.receiveCommand = new Command(AppStrings.receiveLabel, 1, 2);
                AppStrings.detailsCommand = new Command(AppStrings.detailsLabel, 1, 1);
                AppStrings.searchCommand = new Command(AppStrings.searchLabel, 1, 8);
                AppStrings.accountsCommand = new Command(AppStrings.accountsLabel, 1, 2);
                AppStrings.settingsCommand = new Command(AppStrings.settingsLabel, 1, 5);
            }
        } else {
            AppStrings.refreshCommand = new Command(AppStrings.refreshLabel, 1, 3);
            AppStrings.composeCommand = new Command(AppStrings.composeLabel, 1, 3);
            AppStrings.exitCommand = new Command(AppStrings.exitLabel, 1, 10);
            AppStrings.viewCommand = new Command(AppStrings.viewLabel, 1, 8);
            AppStrings.replyCommand = new Command(AppStrings.replyLabel, 1, 7);
            AppStrings.forwardCommand = new Command(AppStrings.forwardLabel, 1, 6);
            AppStrings.deleteCommand = new Command(AppStrings.deleteLabel, 1, 2);
            String label = AppStrings.confirmLabel;
            // In this layout, confirm is a SCREEN command, while the other layouts make it an OK
            // command.
            AppStrings.confirmCommand = new Command(TextCodec.decodeUtf16Le(TextCodec.encodeUtf16Le(label.toCharArray())), 1, 1);
            new Command(AppStrings.aboutLabel, 1, 5);
            AppStrings.moveCommand = new Command(AppStrings.moveLabel, 1, 4);
            AppStrings.sendCommand = new Command(AppStrings.sendLabel, 1, 2);
            AppStrings.receiveCommand = new Command(AppStrings.receiveLabel, 1, 2);
            AppStrings.detailsCommand = new Command(AppStrings.detailsLabel, 1, 1);
            AppStrings.searchCommand = new Command(AppStrings.searchLabel, 1, 8);
            AppStrings.accountsCommand = new Command(AppStrings.accountsLabel, 1, 2);
            AppStrings.settingsCommand = new Command(AppStrings.settingsLabel, 1, 5);
        }
    }

    /**
     * The account file name always switches to the dot-prefixed form, whatever the model. Only
     * V501 also overrides layout metrics and the buffer size.
     */
    public static void configureForModel() {
        accountFileName = ".TmpAccInf.txt";
        if (model.equals("V501")) {
            AppStrings.lineSpacing = 1;
            AppStrings.leftMargin = 6;
            AppStrings.topMargin = 2;
            AppStrings.iconGap = 5;
            AppStrings.lineHeight = 20;
            AppStrings.headerHeight = 51;
            AppStrings.maxBufferSize = 25600;
        }
    }

    /**
     * Example: on platform 1, root "e:/" becomes "/e:/other/". Platform 0 appends "data/Images/",
     * and platform 2 or any other value uses the path as built.
     */
    public static String buildRootPath(String s) {
        String path = null;
        String result = null;
        
        if (!s.startsWith("/")) {
            path = new StringBuffer("/").append(s).toString();
        }
        if (!s.endsWith("/")) {
            path = new StringBuffer(String.valueOf(s)).append("/").toString();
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
     * For the two listed models, every menu command is an ITEM command bound to the focused item.
     * Other models use SCREEN. rootCommand is STOP in both.
     */
    public static void initMenuCommands() {
        if (!model.equals("A780") && !model.equals("E680i")) {
            FolderForm.moveUpCommand = new Command(AppStrings.moveUpLabel, 1, 5);
            FolderForm.moveDownCommand = new Command(AppStrings.moveDownLabel, 1, 4);
            FolderForm.moveToTopCommand = new Command(AppStrings.moveToTopLabel, 1, 3);
            FolderForm.moveToBottomCommand = new Command(AppStrings.moveToBottomLabel, AppStrings.moveToBottomLabel, 1, 2);
            FolderForm.editItemCommand = new Command(AppStrings.editItemLabel, 1, 5);
            FolderForm.openCommand = new Command(AppStrings.openLabel, 1, 7);
            FolderForm.listCommand = new Command(AppStrings.listLabel, AppStrings.listLongLabel, 1, 2);
            FolderForm.removeItemCommand = new Command(AppStrings.deleteLabel, 1, 4);
            new Command(AppStrings.itemLabel, 8, 1);
            FolderForm.deleteCommand = new Command(AppStrings.deleteLabel, 1, 6);
            FolderForm.rootCommand = new Command(AppStrings.cancelLabel, 7, 1);
        } else {
            FolderForm.moveUpCommand = new Command(AppStrings.moveUpLabel, 8, 5);
            FolderForm.moveDownCommand = new Command(AppStrings.moveDownLabel, 8, 4);
            FolderForm.moveToTopCommand = new Command(AppStrings.moveToTopLabel, 8, 3);
            FolderForm.moveToBottomCommand = new Command(AppStrings.moveToBottomLabel, AppStrings.moveToBottomLabel, 8, 2);
            FolderForm.editItemCommand = new Command(AppStrings.editItemLabel, 8, 3);
            FolderForm.openCommand = new Command(AppStrings.openLabel, 8, 7);
            FolderForm.listCommand = new Command(AppStrings.listLabel, AppStrings.listLongLabel, 8, 1);
            FolderForm.removeItemCommand = new Command(AppStrings.deleteLabel, 8, 2);
            new Command(AppStrings.itemLabel, 8, 1);
            FolderForm.deleteCommand = new Command(AppStrings.deleteLabel, 8, 6);
            FolderForm.rootCommand = new Command(AppStrings.cancelLabel, 7, 1);
        }
    }

    // Cuts at the first CRLF; otherwise drops the first LF and a trailing LF
    public static String firstLine(String s) {
        String result = null;
        
        // Platform 2 returns s unchanged, including null. Other platforms return null for null.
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
                    // Only the first LF is removed. "ab\ncd\n" gives "abcd", and "ab\ncd\nef"
                    // gives "abcd\nef". A CRLF cuts, so "ab\r\ncd" gives "ab".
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
