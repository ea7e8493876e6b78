package geodesy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The projection and datum shift behind the X/Y info window of the map editors' points. */
public class CoordinateConverterTest {

    private static final Ellipsoid WGS84 = new Ellipsoid("WGS84", 6378137.0, 298.257223563);

    private static ProjectionSettings settings(CentralMeridian meridian, String zone, DatumParams datum) {
        return new ProjectionSettings(null, meridian, zone, 0, 0, 500000, true, new GeodeticSetup(WGS84, datum));
    }

    @Test
    public void westernMeridianMinutesGoWest() {
        assertEquals(-105.5, CoordinateConverter.toDecimalDegrees(-105, 30, 0), 1e-12);
        assertEquals(105.5, CoordinateConverter.toDecimalDegrees(105, 30, 0), 1e-12);
    }

    @Test
    public void projectsLikeTransverseMercatorAwayFromTheMeridian() {
        DatumParams none = new DatumParams("WGS84", 0, 0, 0, 0, 0, 0, 1);
        // 21° N 111° E, 6° east of UTM zone 48's meridian: E 1124426.820, N 2333894.302
        PlanePoint utm = CoordinateConverter.projectGeodetic(settings(new CentralMeridian(105, 0, 0), "6", none),
                new Point3D(Math.toRadians(21), Math.toRadians(111), 0));
        assertEquals(1124426.820, utm.getY(), 0.05);
        assertEquals(2333894.302, utm.getX(), 0.05);
        // 35° N 108.5° W on a 105° 30' W meridian: E 226119.731, N 3878320.304
        PlanePoint west = CoordinateConverter.projectGeodetic(settings(new CentralMeridian(-105, 30, 0), "3", none),
                new Point3D(Math.toRadians(35), Math.toRadians(-108.5), 0));
        assertEquals(226119.731, west.getY(), 0.05);
        assertEquals(3878320.304, west.getX(), 0.05);
    }

    @Test
    public void shiftsByTheRadiiOfCurvatureAtTheLatitude() {
        // 100 m north-east of 30° N 0° E in Y and Z: the exact result is 30.001424° N, 0.001036° E
        DatumParams shift = new DatumParams("VN2000", 0, -100, -100, 0, 0, 0, 1);
        Point3D p = CoordinateConverter.datumShift(settings(new CentralMeridian(105, 0, 0), "3", shift),
                new Point3D(Math.toRadians(30), 0, 0));
        assertEquals(0.5236124106572504, p.getX(), 5e-9);
        assertEquals(1.8088885251976802e-05, p.getY(), 5e-9);
    }
}
