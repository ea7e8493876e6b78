/*
 * Checks that getFormattedLocationInDegree returns latitude and longitude in degrees, minutes and
 * seconds, with S or W for negative values.
 */
package info.zalritra.lbgooglemap.ultis;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class StringMapTest {

    @Test
    public void theHemisphereFollowsTheSignOfTheValue() {
        assertArrayEquals(new String[]{"0\u00b030'0 S", "0\u00b07'40 E"},
                StringMap.getFormattedLocationInDegree(-0.5, 0.1278));
        assertArrayEquals(new String[]{"0\u00b030'0 N", "0\u00b07'40 W"},
                StringMap.getFormattedLocationInDegree(0.5, -0.1278));
        // For 33.8688, 0.8688 × 60 = 52.128 gives 52 minutes, and 0.128 × 60 = 7.68 gives 8
        // seconds, so seconds are rounded.
        assertArrayEquals(new String[]{"33\u00b052'8 S", "151\u00b012'33 E"},
                StringMap.getFormattedLocationInDegree(-33.8688, 151.2093));
    }
}
