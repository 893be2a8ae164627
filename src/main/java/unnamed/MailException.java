/*
 * Unchecked exception that may carry a message text; callers need not declare it.
 */
package unnamed;

public class MailException	extends RuntimeException
{
	public MailException()
	{
		super();
	}
	public MailException(String txt)
	{
		super(txt);
	}
}
