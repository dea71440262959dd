/*
 * Checks Util's parsing of the service's text answers, which backup, list and restore depend on,
 * and the Base64 padding. Each case shows how empty pieces, empty tag pairs and missing tags come
 * out.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The text rules that backup, list and restore rest on, and the Base64 of login. */
public class UtilRulesTest {
    @Test
    public void splitKeepsInnerEmptyPiecesDropsTrailingOneAndGivesNullForNone() {
        assertArrayEquals(new String[] {"a", "", "b"}, Util.split("a<br/><br/>b<br/>", "<br/>"));
        assertArrayEquals(new String[] {"", "a"}, Util.split("<br/>a", "<br/>"));
        // An empty input gives null, not an empty array, so callers must check for null.
        assertNull(Util.split("", "<br/>"));
    }

    @Test
    public void getTagDataReadsTheFirstPairOnly() {
        assertEquals("5", Util.getTagData("<min>", "</min>", "<min>5</min><max>9</max><min>7</min>"));
        assertEquals("", Util.getTagData("<min>", "</min>", "<min></min><max></max>"));
    }

    @Test
    public void getAllTagDataKeepsEmptyPairsAndGivesNullForNone() {
        assertArrayEquals(new String[] {"x", "", "y"}, Util.getAllTagData("<a>", "</a>", "<a>x</a><a></a><b>z</b><a>y</a>"));
        assertNull(Util.getAllTagData("<a>", "</a>", "<b>z</b>"));
    }

    @Test
    public void base64PadsTheLastGroup() {
        assertEquals("YQ==", Base64.encode("a"));
        assertEquals("YWI=", Base64.encode("ab"));
        assertEquals("YWJj", Base64.encode("abc"));
        // 23 bytes leave two bytes in the last group and so one '='; the group "le>" yields '+',
        // alphabet index 62.
        assertEquals("c2FtLmRvZUBtYWlsLmV4YW1wbGU+Pz8=", Base64.encode("sam.doe@mail.example>??"));
    }
}
