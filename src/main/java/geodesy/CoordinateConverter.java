/*
 * Turns latitude and longitude in degrees into plane coordinates for the configured projection.
 * projectPoint converts the input to radians and passes it through datumShift, which moves it from
 * a fixed base ellipsoid to the settings' ellipsoid and datum. It then passes the result to
 * projectGeodetic, which evaluates a series in the longitude offset from the central meridian.
 * Throughout, a Point3D carries latitude in x, longitude in y and height in z. The methods are
 * static and keep no state of their own, but projectGeodetic may write the central meridian back
 * into the shared settings.
 */
package geodesy;

import java.util.Date;

/**
 * Utilities for convert coordinates between specified projection and
 * WGS84 coordinates
 */
public class CoordinateConverter {


    public CoordinateConverter(){

    }

    /**
     * Convert degrees to radians
     */
    public static double toRadians(double x) {
        return x * Math.PI / 180;
    }

    /**
     * Convert degrees, minutes and seconds values to them double decimal equivalent
     */
    public static double toDecimalDegrees(int degrees, int minutes, double seconds) {
        // Minutes and seconds take the sign of the degrees: -105° 30' gives -105.5, 105° 30' 105.5.
        return degrees + (degrees < 0 ? -1 : 1) * (minutes / 60.0 + seconds / 3600.0);
    }

    /**
     * Project geodetic coordinates given in radians onto the plane of the specified projection.
     * A central meridian of 0 degrees is replaced by the point's longitude.
     */
    public static PlanePoint projectGeodetic(ProjectionSettings projection, Point3D wgs84point) {
        // k0 is not stored but derived from the zone width on each call; see
        // ProjectionSettings.getScaleFactor.
        double k0 = projection.getScaleFactor();
        CentralMeridian lambda0Obj = projection.getCentralMeridian();

        // A zero degree value means the point's own longitude is used. The longitude in radians is
        // turned into whole degrees, truncated toward zero (1.845 rad, about 105.7°, gives 105),
        // and stored in the settings object. Later calls with the same settings therefore reuse
        // that meridian instead of following each point. Minutes and seconds stay as they were.
        if (lambda0Obj.getDegrees() == 0) {
            lambda0Obj.setDegrees((int) ((wgs84point.getY() * 180.0) / Math.PI));
        }

        double falseEasting = projection.getFalseEasting();
        double falseNorthing = projection.getFalseNorthing();

        Ellipsoid ellipsoid = projection.getGeodeticSetup().getEllipsoid();

        double lambda0 = toDecimalDegrees(lambda0Obj.getDegrees(),
                lambda0Obj.getMinutes(),
                lambda0Obj.getSeconds()) * Math.PI / 180;

        double f = 1.0 / ellipsoid.getInverseFlattening();
        double a_ = ellipsoid.getSemiMajorAxis();
        double b_ = a_ * (1 - f);

        // Scaling both semi-axes by k0 multiplies every length below (radii of curvature and
        // meridian arc) by k0. e2 and n depend only on the ratio of the axes, so they stay the
        // same.
        a_ *= k0;
        b_ *= k0;

        double e2 = (a_ * a_ - b_ * b_) / (a_ * a_);

        double n = (a_ - b_) / (a_ + b_);
        double n2 = n * n;
        double n3 = n * n2;

        double sin = Math.sin(wgs84point.getX());

        double cos = Math.cos(wgs84point.getX());
        double cos2 = cos * cos;
        double cos3 = cos2 * cos;
        double cos5 = cos2 * cos3;


        double tan = Math.tan(wgs84point.getX());
        double tan2 = tan * tan;
        double tan4 = tan2 * tan2;


        // nue is the prime-vertical radius of curvature and rhoo the meridional one at this
        // latitude, both already scaled by k0. Their ratio minus one gives eta2, used in the
        // higher-order terms.
        double nue = a_ / (Math.sqrt(1 - (sin * sin * e2)));
        double rhoo = (1 - e2) * nue / (1 - (sin * sin * e2));

        double eta2 = nue / rhoo - 1;

        // With phiNull fixed at 0, both phimPhi0 and phimPhi02 equal the latitude, so length is
        // the meridian arc from the equator to the point.
        double phiNull = 0.0;

        double phimPhi0 = wgs84point.getX() - phiNull;
        double phimPhi02 = wgs84point.getX() + phiNull;

        double length = b_ * ((1 + n + n2 * 5 / 4.0 + n3 * 5 / 4.0) * phimPhi0 -
                        (3.0 * n + 3.0 * n2 + 21 * n3 / 8.0) * Math.sin(phimPhi0) * Math.cos(phimPhi02) +
                        (n2 * 15 / 8.0 + 15 * n3 / 8.0) * Math.sin(2 * phimPhi0) * Math.cos(2 * phimPhi02) -
                        n3 * 35 / 24.0 * Math.sin(3.0 * phimPhi0) * Math.cos(3.0 * phimPhi02)
        );

        // Every remaining term is a power of this offset. At the central meridian it is 0, so only
        // the arc length and the false offsets remain.
        double deltaLambda = wgs84point.getY() - lambda0;
        double deltaLambda2 = deltaLambda * deltaLambda;
        double deltaLambda4 = deltaLambda2 * deltaLambda2;

        double thirdOrderCoef = (nue / 6.0) * cos3 * (nue / rhoo - tan2);


        // The first result is falseEasting plus the meridian arc plus the even-power terms in
        // deltaLambda, that is, the along-meridian coordinate.
        double y = falseEasting +
                length +
                (nue / 2.0) * deltaLambda2 * sin * cos +
                (nue / 24.0) * deltaLambda4 * sin * cos3 * (5 - tan2 + 9 * eta2) +
                deltaLambda2 * deltaLambda4 * (nue / 720.0) * sin * cos5 * (61 - 58 * tan2 + tan4);


        // The second result collects the odd-power terms, measured across the meridian, on top of
        // falseNorthing. With the loader's defaults, a point on the central meridian gets exactly
        // 500000 here.
        double x = falseNorthing + deltaLambda * nue * cos +
                deltaLambda2 * deltaLambda * thirdOrderCoef +
                deltaLambda4 * deltaLambda * (nue / 120.0) * cos5 * (5 - 18 * tan2 + tan4 + 14 * eta2 - 58 * tan2 * eta2);


        // y is passed as the PlanePoint's x and x as its y.
        return new PlanePoint(y, x, 0, "");
    }

    /**
     * Convert degrees WGS84 coordinates to specified projection
     */
    public static PlanePoint projectPoint(ProjectionSettings projection, Point3D point) {
        // Latitude (x) and longitude (y) are converted to radians. The input height is replaced by
        // 0, so the shift starts from the ellipsoid surface.
        Point3D wgs84point = new Point3D(toRadians(point.getX()), toRadians(point.getY()), 0);

        // The shift comes before projection because projectGeodetic computes with the settings'
        // ellipsoid, which is the target of datumShift.
        wgs84point = datumShift(projection, wgs84point);
        PlanePoint planePoint = projectGeodetic(projection, wgs84point);
        planePoint.setTimestamp(new Date());
        planePoint.setSettings(projection);
        return planePoint;

    }


    /**
     * Apply 7-parameters transform datum shift.
     */
    public static Point3D datumShift(ProjectionSettings projection, Point3D point) {
        //prepare params
        Ellipsoid baseEllipsoid = new Ellipsoid("", 6378137.0, 298.2572326660156);
        Ellipsoid targetEllipsoid = projection.getGeodeticSetup().getEllipsoid();

        DatumParams datum = projection.getGeodeticSetup().getDatum();
        // Translations, and the rotations below, enter with their signs flipped.
        double ki = -datum.getDx();
        double ni = -datum.getDy();
        double lambdai = -datum.getDz();

        // A stored scale of 1 gives m = 0; the loader's default of 0 gives m = 1.
        double m = 1 - datum.getScale();
        // Rotations are read in arc-seconds and converted to radians: 1 second gives π/648000,
        // about 4.85e-6.
        double psi = -datum.getRx() * Math.PI / (180 * 60 * 60);
        double omega = -datum.getRy() * Math.PI / (180 * 60 * 60);
        double kappa = -datum.getRz() * Math.PI / (180 * 60 * 60);

        double phi = point.getX();
        double lambda = point.getY();
        double h = point.getZ();

        // All curvature values come from the fixed base ellipsoid, not from the ellipsoid in the
        // settings.
        double a_ = baseEllipsoid.getSemiMajorAxis();
        double f = 1.0 / baseEllipsoid.getInverseFlattening();
        double b_ = a_ * (1 - f);
        double e2 = (a_ * a_ - b_ * b_) / (a_ * a_);


        // B is the meridional and A the prime-vertical radius of curvature at phi on the base
        // ellipsoid.
        double B = (1 - e2) * a_ / Math.pow((1 - Math.pow(Math.sin(phi), 2.0) * e2), 1.5);
        double A = a_ / Math.pow((1 - Math.pow(Math.sin(phi), 2.0) * e2), 0.5);

        // differences between the target and the base ellipsoid parameters
        double deltaA = (targetEllipsoid.getSemiMajorAxis() - a_);
        double deltaF = (1.0 / targetEllipsoid.getInverseFlattening() - f);


        // N is the radius of the parallel through the point, including height. At a pole cos(phi)
        // is 0, so N is 0 and the longitude update at the end divides by zero.
        double N = (A + h) * Math.cos(phi) / 1.0;

        double reducedH = (1 - Math.pow(Math.sin(phi), 2.0) * e2) * A + h;
        // kappaTerm is always zero, so the z-rotation reaches only the longitude, through kappa *
        // N.
        double kappaTerm = 0.0 * kappa;

        // deltaPhi is built in metres from three parts: the translation's north component, the
        // change of ellipsoid with scale, and the x/y rotations. It is then divided by (B + h) to
        // give radians.
        double deltaPhi1 = (-Math.sin(phi) * Math.cos(lambda) * ki -
                Math.sin(phi) * Math.sin(lambda) * ni + Math.cos(phi) * lambdai);

        double deltaPhi2 = 1.0 / a_ * A * e2 * Math.sin(phi) * Math.cos(phi) * deltaA +
                (a_ * B / b_ + A * b_ / a_) * Math.sin(phi) * Math.cos(phi) * deltaF -
                A * e2 * Math.sin(phi) * Math.cos(phi) * m;

        double deltaPhi3 = -reducedH * Math.sin(lambda) * psi +
                reducedH * Math.cos(lambda) * omega +
                kappaTerm;

        double deltaPhi = deltaPhi1 + deltaPhi2 + deltaPhi3;


        // deltaLambda1 is the translation's east component. The total deltaLambda is in metres and
        // is divided by N to give radians.
        double deltaLambda1 = -ki * Math.sin(lambda) + ni * Math.cos(lambda);

        double deltaLambda2 = reducedH * Math.sin(phi) * Math.cos(lambda) * psi +
                reducedH * Math.sin(phi) * Math.sin(lambda) * omega -
                kappa * N;

        double deltaLambda = deltaLambda1 + deltaLambda2;


        double deltaH3 = -A * e2 * Math.sin(phi) * Math.cos(phi) * Math.sin(lambda) * psi +
                Math.sin(phi) * (A * e2) * Math.cos(phi) * Math.cos(lambda) * omega +
                kappaTerm;

        // the new height is computed from the unshifted latitude and longitude
        double newH = h + Math.cos(phi) * Math.cos(lambda) * ki +
                Math.cos(phi) * Math.sin(lambda) * ni +
                Math.sin(phi) * lambdai -
                deltaA * a_ / A +
                b_ / a_ * deltaF * A * Math.pow(Math.sin(phi), 2.0) +
                reducedH * m +
                deltaH3;

        phi += (deltaPhi / ((B + h) / 1.0));

        lambda += deltaLambda / N;

        return new Point3D(phi, lambda, newH);
    }
}
