// Stand-in for the phone's contact book (JSR-75 PIM): the contact list, kept in a plain text file.
// One contact a line, its values separated by tabs, each written FIELD=value with FIELD one of
// NAME, NICKNAME, TITLE, ORG, EMAIL, TEL; the five parts of a NAME are separated by ';', and a
// value's attributes WORK, HOME, MOBILE, FAX follow its FIELD, each after a ';', e.g.
// NAME=Doe;John;;;<tab>TEL;WORK=+1 555 0100<tab>EMAIL=john@mail.example
package javax.microedition.pim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

public class ContactList {
    private static final String[] FIELD_NAMES = {"NAME", "NICKNAME", "TITLE", "ORG", "EMAIL", "TEL"};
    private static final int[] FIELDS = {Contact.NAME, Contact.NICKNAME, Contact.TITLE, Contact.ORG, Contact.EMAIL, Contact.TEL};
    private static final String[] ATTRIBUTE_NAMES = {"WORK", "HOME", "MOBILE", "FAX"};
    private static final int[] ATTRIBUTES = {Contact.ATTR_WORK, Contact.ATTR_HOME, Contact.ATTR_MOBILE, Contact.ATTR_FAX};
    private static final int NAME_SIZE = 5;

    private final File file;
    private final Vector<Contact> contacts = new Vector<Contact>();

    ContactList(String fileName) throws PIMException {
        file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().length() > 0) {
                    contacts.addElement(parse(line));
                }
            }
        } catch (IOException e) {
            throw new PIMException("Cannot read " + file + ": " + e);
        }
    }

    private Contact parse(String line) throws PIMException {
        Contact contact = new Contact(this);
        for (String entry : line.split("\t")) {
            int eq = entry.indexOf('=');
            String[] names = entry.substring(0, Math.max(eq, 0)).trim().split(";");
            int index = eq < 0 ? -1 : indexOf(FIELD_NAMES, names[0]);
            int attrs = 0;
            for (int i = 1; i < names.length && index >= 0; i++) {
                int attr = indexOf(ATTRIBUTE_NAMES, names[i]);
                if (attr < 0) {
                    index = -1;
                } else {
                    attrs |= ATTRIBUTES[attr];
                }
            }
            if (index < 0) {
                throw new PIMException("Not a FIELD=value entry in " + file + ": " + entry);
            }
            String value = entry.substring(eq + 1);
            if (FIELDS[index] == Contact.NAME) {
                String[] parts = new String[NAME_SIZE];
                String[] given = value.split(";", -1);
                for (int i = 0; i < NAME_SIZE; i++) {
                    parts[i] = i < given.length ? given[i] : "";
                }
                contact.add(Contact.NAME, attrs, parts);
            } else {
                contact.add(FIELDS[index], attrs, value);
            }
        }
        return contact;
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void save() throws PIMException {
        StringBuilder sb = new StringBuilder();
        for (Contact contact : contacts) {
            String sep = "";
            for (int i = 0; i < FIELDS.length; i++) {
                for (int j = 0; j < contact.countValues(FIELDS[i]); j++) {
                    String value = FIELDS[i] == Contact.NAME
                            ? String.join(";", contact.getStringArray(FIELDS[i], j))
                            : contact.getString(FIELDS[i], j);
                    sb.append(sep).append(FIELD_NAMES[i]);
                    for (int k = 0; k < ATTRIBUTES.length; k++) {
                        if ((contact.getAttributes(FIELDS[i], j) & ATTRIBUTES[k]) != 0) {
                            sb.append(';').append(ATTRIBUTE_NAMES[k]);
                        }
                    }
                    sb.append('=').append(value);
                    sep = "\t";
                }
            }
            sb.append('\n');
        }
        try {
            Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new PIMException("Cannot write " + file + ": " + e);
        }
    }

    public Enumeration items() throws PIMException {
        return new Vector<Contact>(contacts).elements();
    }

    public Contact createContact() {
        return new Contact(this);
    }

    void commit(Contact contact) throws PIMException {
        if (!contacts.contains(contact)) {
            contacts.addElement(contact);
        }
        save();
    }

    public void removeContact(Contact contact) throws PIMException {
        contacts.removeElement(contact);
        save();
    }

    public boolean isSupportedField(int field) {
        for (int i = 0; i < FIELDS.length; i++) {
            if (FIELDS[i] == field) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any field other than NAME, even one the list does not support, gives STRING in this stub,
     * whereas JSR-75 throws for an unsupported field.
     */
    public int getFieldDataType(int field) {
        return field == Contact.NAME ? PIMItem.STRING_ARRAY : PIMItem.STRING;
    }

    /**
     * Returns 5 for every field in this stub, unlike JSR-75, which throws for a field that is
     * unsupported or not of STRING_ARRAY type.
     */
    public int stringArraySize(int field) {
        return NAME_SIZE;
    }

    public String getName() {
        return file.getName();
    }

    /**
     * Does nothing in this stub, so the list stays usable after closing, unlike JSR-75, where
     * later calls on a closed list throw PIMException.
     */
    public void close() throws PIMException {
    }
}
