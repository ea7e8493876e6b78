/*
 * Computes polygon areas and path lengths from lists of GPoint coordinates, and converts results
 * between Unit factors. area places every vertex on a flat local grid measured from the first
 * point, then sums triangle cross products. length adds up Location distances between consecutive
 * points. Both truncate to two decimals and work in meters or square meters until a Unit divides
 * the result.
 */
package info.zalritra.lbgooglemap.ultis;

import android.location.Location;

import info.zalritra.lbgooglemap.entity.GPoint;
import info.zalritra.lbgooglemap.entity.Unit;

import java.util.ArrayList;
import java.util.List;

public class Calculator {

    /**
     * Needs at least three points, otherwise returns 0. prevX and prevY stay fixed at point 0, so
     * each segment is the north and east offset from the first vertex to vertex i, not from the
     * previous vertex.
     */
    public static double area(List<GPoint> latLngs) {
        double s = 0d;
        if (latLngs != null && latLngs.size() >= 3 ) {
            ArrayList<Double> YSegments = new ArrayList<>();
            ArrayList<Double> XSegments = new ArrayList<>();
            ArrayList<Double> areaTerms = new ArrayList<>();

            double prevX = latLngs.get(0).getLat();
            double prevY = latLngs.get(0).getLng();
            double x;
            double y;
            for (int i = 1; i < latLngs.size(); i++) {
                x = latLngs.get(i).getLat();
                y = latLngs.get(i).getLng();

                // 4.003017359204114E07 / 360 is about 111194.93, which turns the latitude
                // difference in degrees into a north offset in meters.
                YSegments.add(calculateYSegment(prevX, x, 4.003017359204114E07));
                // The east offset is scaled by the cosine of vertex i's latitude, so a degree of
                // longitude at 60° counts half as much as at the equator.
                XSegments.add(calculateXSegment(prevY, y, x, 4.003017359204114E07));
            }
            // Pairs consecutive offset vectors. With n points this gives n-2 triangle terms. The
            // closing edge back to point 0 adds nothing because that offset is zero.
            for (int i = 1; i < XSegments.size(); i++) {
                areaTerms.add(calculateAreaInSquareMeters(XSegments.get(i - 1), XSegments.get(i), YSegments.get(i - 1), YSegments.get(i)));
            }

            for (double term : areaTerms) {
                s = s + term;
            }
            // The absolute value makes winding order irrelevant. The long cast truncates to two
            // decimals, for example 12.349 becomes 12.34.
            s = (long)(Math.abs(s)*100);
            s = s / 100;
        }
        return s;
    }
    /**
     * Divides square meters by the unit's factor, for example 25000 m² with factor 10000 gives
     * 2.5.
     */
    public static double area(List<GPoint> latLngs, Unit unit){
        return area(latLngs)/unit.getN();
    }
    /**
     * Half the cross product of two offset vectors (x east, y north) is the signed area of their
     * triangle with point 0. For the square (0,0),(0,0.001),(0.001,0.001),(0.001,0) with sides of
     * about 111.19 m, both terms are about -6182, and area returns about 12364 m².
     */
    private static Double calculateAreaInSquareMeters(double x1, double x2, double y1, double y2) {
        return (y1 * x2 - x1 * y2) / 2;
    }

    private static double calculateYSegment(final double prevX, final double curX, final double deltaDistance) {
        return (curX - prevX) * deltaDistance / 360;
    }

    private static final double EARTH_RADIUS = 6371000;

    private static double calculateXSegment(final double prevY, final double curY, final double x, final double deltaDistance) {
        return (curY - prevY) * deltaDistance * Math.cos(Math.toRadians(x)) / 360;
    }

    /**
     * Turns a meter value into the given unit by dividing by its factor.
     */
    public static double convertUnit(double lenth, Unit unit){
        return lenth / unit.getN();
    }

    /**
     * Goes through meters: 3 with factors 1000 and then 1 gives 3000.
     */
    public static double convertUnit(double lenth, Unit fr, Unit to){
        return fr.getN() * lenth / to.getN() ;
    }
    /**
     * Returns 0 for null or a single point. An empty list also ends at 0 because neither the loop
     * nor the closing step runs.
     */
    public static double length(List<GPoint> listPoint, boolean isLoop){
        double total = 0.0d;
        if(listPoint != null && listPoint.size() != 1){
            // A one-element array reused on each call; Location.distanceBetween writes the
            // distance in meters into index 0.
            float[] distance = new float[1];

            for (int i = 0; i < listPoint.size() - 1; i++) {
                Location.distanceBetween(listPoint.get(i).getLat(),listPoint.get(i).getLng(),
                        listPoint.get(i + 1).getLat(),listPoint.get(i + 1).getLng(),distance);
                total += distance[0];
            }
            // The closing leg from the last point back to the first is added only for three or
            // more points, so a two-point loop is not counted twice.
            if(isLoop && listPoint.size() > 2) {
                Location.distanceBetween(listPoint.get(listPoint.size()-1).getLat(), listPoint.get(listPoint.size()-1).getLng(),
                        listPoint.get(0).getLat(), listPoint.get(0).getLng(), distance);
                total += distance[0];
            }
            // The int cast truncates to two decimals, the same way as the area result.
            total  = (int)(total*100); total = total/100;
        }else {
            total = 0.0;
        }
        return total;
    }
}
