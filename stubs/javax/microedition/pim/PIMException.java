/*
 * Stand-in for the phone's contact book (JSR-75 PIM), which MicroEmulator does not have: only the
 * members ContactStore and ContactInfo call. The program only catches it and calls toString().
 */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
