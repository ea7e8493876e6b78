package info.zalritra.lbgooglemap.ultis;

import static org.junit.Assert.assertEquals;

import info.zalritra.lbgooglemap.entity.GPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /** Degrees of the Earth's circumference Calculator works with that make 100 m. */
    private static final double HUNDRED_METRES = 100 * 360 / 4.003017359204114E07;

    /** A polygon at the equator whose corners are given in hundreds of metres east and north. */
    private static List<GPoint> shape(double... eastNorth) {
        List<GPoint> points = new ArrayList<>();
        for (int i = 0; i < eastNorth.length; i += 2) {
            points.add(new GPoint(eastNorth[i + 1] * HUNDRED_METRES, eastNorth[i] * HUNDRED_METRES));
        }
        return points;
    }

    @Test
    public void areaOfKnownShapesInAnyWindingAndUnit() {
        List<GPoint> square = shape(0, 0, 1, 0, 1, 1, 0, 1);
        assertEquals(10000, Calculator.area(square), 0.02);
        Collections.reverse(square);
        assertEquals(10000, Calculator.area(square), 0.02);
        // an L of three squares: its notch is not counted
        assertEquals(30000, Calculator.area(shape(0, 0, 2, 0, 2, 1, 1, 1, 1, 2, 0, 2)), 0.02);
        assertEquals(1, Calculator.area(square, Config.squares[1]), 1e-5);
        assertEquals(0, Calculator.area(shape(0, 0, 1, 0)), 0);
        assertEquals(0, Calculator.area(null), 0);
    }

    @Test
    public void areaIsCutNotRoundedToTheCentimetre() {
        // a right triangle of 0.1 m by 0.38 m: 0.019 m²
        List<GPoint> triangle = shape(0, 0, 0.001, 0, 0, 0.0038);
        assertEquals(0.01, Calculator.area(triangle), 0);
    }

    @Test
    public void lengthAlongTheEquatorOpenAndClosed() {
        // on the equator one hundredth of a degree is 6378137 m * 0.01 * PI / 180 = 1113.19 m
        List<GPoint> line = Arrays.asList(new GPoint(0, 0), new GPoint(0, 0.01), new GPoint(0, 0.02));
        assertEquals(2226.38, Calculator.length(line, false), 0.005);
        assertEquals(4452.77, Calculator.length(line, true), 0.005);
        // two points make no loop
        assertEquals(1113.19, Calculator.length(line.subList(0, 2), true), 0.005);
        assertEquals(0, Calculator.length(line.subList(0, 1), true), 0);
        assertEquals(0, Calculator.length(null, false), 0);
    }
}
