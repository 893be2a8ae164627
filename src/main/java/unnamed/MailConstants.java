package unnamed;

public final class MailConstants
{
    /**
     * Built once when the class loads, from the AppResources and AppConfig values at that time.
     */
    public static final String MAIL_TITLE = new StringBuffer(String.valueOf(AppResources.pushEmailDirPath)).append(AppConfig.accountFileName).toString();
    public static byte pushState = 1;

    private String name;
    public MailConfig[] entries;

    public MailConstants()
    {
        name = "";
        entries = null;
    }

    /**
     * The text of the account-info file MAIL_TITLE (the file MIDApp deletes when the SIM's IMSI
     * changes), trimmed; "" when it cannot be read. MIDApp's reset stores it as the phone number.
     */
    public static String getId()
    {
        FileTool file = new FileTool();
        byte[] data = file.open(MAIL_TITLE, 1) ? file.readAll() : null;
        file.close();
        return data == null ? "" : new String(data).trim();
    }

    public final String getName()
    {
        return name;
    }
}
