/*
 * Bundles the central meridian, zone width, false offsets, axis-swap flag and geodetic setup that
 * the converter reads. The scale factor is not stored but derived from the zone width string on
 * each call. Fields are set only in the constructor, but the CentralMeridian object is mutable and
 * shared, so projectGeodetic can change it through this object.
 */
package geodesy;

import java.io.Serializable;

/**
 * Holder for all parameters of specified projection
 */
public class ProjectionSettings implements Serializable, Cloneable{

    private CentralMeridian centralMeridian;

    private boolean swapAxes;
    private float falseEasting;

    private float falseNorthing;

    private String zoneWidth;

    private GeodeticSetup geodeticSetup;

    public ProjectionSettings(PlanePoint planePoint, CentralMeridian centralMeridian, String zoneWidth,
                              float radius, float falseEasting, float falseNorthing, boolean swapAxes, GeodeticSetup geodeticSetup){
        this.centralMeridian = centralMeridian;
        this.zoneWidth =  zoneWidth;
        this.falseEasting = falseEasting;
        this.falseNorthing = falseNorthing;
        this.swapAxes = swapAxes;

        this.geodeticSetup = geodeticSetup;
    }

    public float getFalseEasting() {
        return falseEasting;
    }

    public void setScaleFactor(double v) {
    }

    public void setProjectionName(String s) {
    }

    public float getFalseNorthing() {
        return falseNorthing;
    }

    public void setLengthUnitValue(double v) {

    }

    public void setLengthUnitName(String s) {

    }

    public void setAngleUnitValue(double v) {

    }

    public void setAngleUnitName(String s) {

    }

    @Override
    public Object clone() {
        try {
            // super.clone copies fields shallowly, so a clone shares the same CentralMeridian and
            // GeodeticSetup, and a meridian filled in by projectGeodetic shows up in both. The
            // catch cannot run because the class implements Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }


    public GeodeticSetup getGeodeticSetup() {
        return geodeticSetup;
    }

    public double getScaleFactor() {
        // "3" maps to 0.9999 and "6" to 0.9996. Any other text is parsed as the factor itself, so
        // "0.9996" gives 0.9996. "0", non-numeric text, or null (its NullPointerException is
        // caught) falls back to 0.9999.
        if ("3".equals(zoneWidth)) return  0.9999;
        if ("6".equals(zoneWidth)) return 0.9996;
        try{
            double scale = Double.parseDouble(zoneWidth);
            if (scale == 0.0){
                return 0.9999;
            }else{
                return scale;
            }
        }catch (Exception ex){
            return 0.9999;
        }
    }

    public CentralMeridian getCentralMeridian() {
        return centralMeridian;
    }

    public boolean isSwapAxes() {
        return swapAxes;
    }

}
