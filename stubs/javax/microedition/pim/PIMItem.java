// Stand-in for the phone's contact book (JSR-75 PIM): the data types of a field.
package javax.microedition.pim;

public interface PIMItem {
    int BINARY = 0;
    int STRING = 4;
    int STRING_ARRAY = 5;
}
