/*
 * Checks CoordinateConverter.convert. A WGS-84 fix inside China is shifted to BD-09, and a point
 * outside China comes back exactly as given.
 */
package com.quaralia.core.util.gis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateConverterTest {

    @Test
    public void gpsFixInChinaBecomesBd09() {
        // Tiananmen, WGS-84; BD-09 computed independently with an npm converter
        MyLatLngPoint bd = CoordinateConverter.convert(new MyLatLngPoint(39.9087, 116.3975));
        // A tolerance of 1e-4 degrees covers rounding differences from the independently computed
        // value.
        assertEquals(39.916443, bd.getLat(), 1e-4);
        assertEquals(116.410117, bd.getLng(), 1e-4);
    }

    @Test
    public void pointOutsideChinaIsUnchanged() {
        MyLatLngPoint paris = CoordinateConverter.convert(new MyLatLngPoint(48.85, 2.35));
        // Delta 0 requires the coordinates to come back untouched, not merely close.
        assertEquals(48.85, paris.getLat(), 0);
        assertEquals(2.35, paris.getLng(), 0);
    }
}
