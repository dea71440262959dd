// Stand-in for the phone's contact book (JSR-75 PIM): one contact, its fields each holding a list
// of values (a String, or a String[] for NAME), each with its attributes (such as ATTR_WORK for a
// TEL). It is saved to the contact file on commit().
package javax.microedition.pim;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class Contact implements PIMItem {
    public static final int EMAIL = 103;
    public static final int NAME = 106;
    public static final int NICKNAME = 107;
    public static final int ORG = 109;
    public static final int TEL = 115;
    public static final int TITLE = 116;

    public static final int NAME_FAMILY = 0;

    public static final int ATTR_FAX = 4;
    public static final int ATTR_HOME = 8;
    public static final int ATTR_MOBILE = 16;
    public static final int ATTR_WORK = 512;

    private final ContactList list;
    private final Map<Integer, Vector<Object>> values = new HashMap<Integer, Vector<Object>>();
    private final Map<Integer, Vector<Integer>> attributes = new HashMap<Integer, Vector<Integer>>();

    Contact(ContactList list) {
        this.list = list;
    }

    public int countValues(int field) {
        Vector<Object> v = values.get(field);
        return v == null ? 0 : v.size();
    }

    public String getString(int field, int index) {
        return (String) values.get(field).elementAt(index);
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) values.get(field).elementAt(index);
    }

    public int getAttributes(int field, int index) {
        return attributes.get(field).elementAt(index);
    }

    public void addString(int field, int attributes, String value) {
        add(field, attributes, value);
    }

    public void addStringArray(int field, int attributes, String[] value) {
        add(field, attributes, value);
    }

    void add(int field, int attrs, Object value) {
        Vector<Object> v = values.get(field);
        if (v == null) {
            v = new Vector<Object>();
            values.put(field, v);
            attributes.put(field, new Vector<Integer>());
        }
        v.addElement(value);
        attributes.get(field).addElement(attrs);
    }

    public void commit() throws PIMException {
        list.commit(this);
    }
}
