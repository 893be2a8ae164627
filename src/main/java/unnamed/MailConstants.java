package unnamed;

public final class MailConstants
{
    /**
     * Built once when the class loads, from the AppResources and AppConfig values at that time.
     */
    public static final String MAIL_TITLE = new StringBuffer(String.valueOf(AppResources.pushEmailDirPath)).append(AppConfig.accountFileName).toString();
    public static byte formatVersion = 1;

    private String name;
    public MailConfig[] entries;

    public MailConstants()
    {
        name = "";
        entries = null;
    }

    public final String getName()
    {
        return name;
    }
}
