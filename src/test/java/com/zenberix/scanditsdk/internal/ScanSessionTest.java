/*
 * Checks that ScanSession's duplicate filter keeps an already decoded code out of the newly
 * decoded list, while a code with no data still counts as new and localized. code() builds each
 * Code from a JSON description plus data bytes.
 */
package com.zenberix.scanditsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanSessionTest {

    private static Code code(String symbology, String data, int hint) throws Exception {
        // A null symbology drops the key and null data passes null bytes. For example, code(null,
        // null, 5) gives a code with position and hint but no content.
        String json = "{" + (symbology != null ? "\"symbology\":\"" + symbology + "\"," : "")
                + "\"center_x\":10,\"center_y\":20,\"size_x\":30,\"size_y\":40,\"angle\":0,\"hint\":" + hint + "}";
        return Code.createFromJSON(json, data != null ? data.getBytes() : null);
    }

    @Test
    public void duplicateFilterKeepsARepeatedCodeOut() throws Exception {
        ScanSession session = new ScanSession(-1);
        session.setCodeDuplicateFilter(-1);
        session.update(Arrays.asList(code("EAN13", "4006381333931", 0), code(null, null, 5)));
        // Of the two new codes only the EAN-13 has data, so it alone counts as decoded and is the
        // best new code.
        assertEquals(1, session.getNewlyDecodedCodes().size());
        assertEquals(2, session.getNewCodes().size());
        assertEquals("4006381333931", session.getBestNewCode().getData());

        session.update(Arrays.asList(code("EAN13", "4006381333931", 0), code("QR", "hello", 0)));
        // With filter -1 the repeated EAN-13 is kept out, so only the QR counts as newly decoded
        // while all codes holds two.
        assertEquals(1, session.getNewlyDecodedCodes().size());
        assertEquals("hello", session.getNewlyDecodedCodes().get(0).getData());
        assertEquals(2, session.getAllCodes().size());
        assertTrue(session.hasNewlyLocalizedCodes());
    }
}
