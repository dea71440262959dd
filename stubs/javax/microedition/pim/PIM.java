// Stand-in for the phone's contact book (JSR-75 PIM), which MicroEmulator lacks: the contacts live
// in a plain text file, named by the system property contacts.file (default contacts.txt).
package javax.microedition.pim;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    private static final PIM INSTANCE = new PIM();

    public static PIM getInstance() {
        return INSTANCE;
    }

    public ContactList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("Only the contact list is supported");
        }
        return new ContactList(System.getProperty("contacts.file", "contacts.txt"));
    }
}
