// Stand-in for the phone's contact book (JSR-75 PIM): the error of a contact list operation.
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
