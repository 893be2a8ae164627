package unnamed;

/**
 * Thrown when a cipher is given an input that is too short or too large for it.
 */
public class InputLengthException extends RuntimeException
{
    public InputLengthException(String message)
    {
        super(message);
    }
}
