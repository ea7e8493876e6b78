/*
 * Builds ProjectionSettings and its GeodeticSetup from the app's private SharedPreferences file,
 * supplying a default for every missing key. loadProjectionSettings calls loadGeodeticSetup, which
 * calls loadEllipsoid and loadDatum, and each opens the same file on its own. Many numbers are
 * stored as strings and parsed here, so a stored value that does not parse throws
 * NumberFormatException out of these methods. The static InputFilters restrict which characters
 * can be typed.
 */
package geodesy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Settings loader will read configuration from
 * "MyPrefsFile" preference file.
 */
public class SettingsLoader {

    /**
     * Under the Android InputFilter contract, returning null keeps the typed text and returning ""
     * drops it. Each filter here rejects the whole inserted chunk if any character is outside its
     * set, so pasting "ab-c" into this one inserts nothing. This one allows digits, ASCII letters,
     * underscore and space.
     */
    private static InputFilter filter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if ("0123456789_qwertyuiopasdfghjklzxcvbnm QWERTYUIOPASDFGHJKLZXCVBNM".indexOf(source.charAt(i)) < 0) {
                    return "";
                }
            }
            return null;
        }
    };
    /**
     * Allows digits, minus, dot and space. The filters check characters only, not format, so
     * "1.2.3" or "--5" still pass and may later fail to parse.
     */
    private static InputFilter filterInputAll = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if ("0123456789-. ".indexOf(source.charAt(i)) < 0) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Digits, minus and dot, with no space.
     */
    private static InputFilter filterInputLon = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if ("0123456789-.".indexOf(source.charAt(i)) < 0) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Digits and minus only.
     */
    private static InputFilter filterInputSignedInt = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if ("0123456789-".indexOf(source.charAt(i)) < 0) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Digits only, with no sign or dot.
     */
    private static InputFilter filterInputDint = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if ("0123456789".indexOf(source.charAt(i)) < 0) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Digits and dot, with no sign.
     */
    private static InputFilter filterInputDouble = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if ("0123456789.".indexOf(source.charAt(i)) < 0) {
                    return "";
                }
            }
            return null;
        }
    };

    public static DatumParams loadDatum(Context context){
        // Every loader opens this same file by name in MODE_PRIVATE, so all of them read the same
        // stored keys.
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // The keys ending in wx, wy and wz feed rx, ry and rz. With all defaults the datum is
        // named WGS84 and every value is 0, which datumShift turns into m = 1.
        return new DatumParams(settings.getString("hequychieudatum", "WGS84"),
                Double.parseDouble(settings.getString("configdatumdx", "0")),
                Double.parseDouble(settings.getString("configdatumdy", "0")),
                Double.parseDouble(settings.getString("configdatumdz", "0")),
                Double.parseDouble(settings.getString("configdatumwx", "0")),
                Double.parseDouble(settings.getString("configdatumwy", "0")),
                Double.parseDouble(settings.getString("configdatumwz", "0")),
                Double.parseDouble(settings.getString("configdatumm", "0")));

    }

    public static Ellipsoid loadEllipsoid(Context context){
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // The defaults carry a Java float suffix, which Double.parseDouble accepts, so
        // "6378137.0f" parses as 6378137.0.
        return new Ellipsoid(settings.getString("hequychieuelipsoid", "WGS84"),
                Double.parseDouble(settings.getString("configelipsoida", "6378137.0f")),
                Double.parseDouble(settings.getString("configelipsoidf", "298.257223563f")));

    }

    public static GeodeticSetup loadGeodeticSetup(Context context){
        // The ellipsoid is read before the datum, and each opens the preferences separately.
        return new GeodeticSetup(loadEllipsoid(context), loadDatum(context));
    }

    public static ProjectionSettings loadProjectionSettings(Context context){
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);

        // The anchor's four values are read as floats, unlike the meridian and datum values, which
        // are read as strings. getFloat throws ClassCastException if a key holds another type.
        PlanePoint anchor = new PlanePoint(settings.getFloat("moccantimX", 0.0f),
                settings.getFloat("moccantimY", 0.0f),
                0, "",
                settings.getFloat("moccantimB", 0.0f),
                settings.getFloat("moccantimL", 0.0f));

        // Integer.parseInt accepts only whole numbers, so a stored degree or minute such as
        // "105.5" throws NumberFormatException; only the seconds may be fractional. The default
        // meridian is 105° 0' 0".
        CentralMeridian meridian = new CentralMeridian(Integer.parseInt(settings.getString("kinhtuyentrucDo", "105")),
                Integer.parseInt(settings.getString("kinhtuyentrucPhut", "0")),
                Double.parseDouble(settings.getString("kinhtuyentrucGiay", "0")));

        // The default zone width "3" gives a scale factor of 0.9999. By parameter order, dolechx
        // feeds falseEasting (default 0) and dolechy feeds falseNorthing (default 500000).
        ProjectionSettings newSetting = new ProjectionSettings(
                anchor,
                meridian,
                settings.getString("muichieu", "3"),
                settings.getFloat("docaomuocnuocbien", 0.0f),
                settings.getFloat("dolechx", 0.0f),
                settings.getFloat("dolechy", 500000.0f),
                settings.getBoolean("kieuhhienthiXY",false),
                loadGeodeticSetup(context)
        );

        newSetting.setAngleUnitName(settings.getString("unitgocname", "-"));
        newSetting.setLengthUnitName(settings.getString("unitdainame", "m"));
        newSetting.setProjectionName(settings.getString("projcsname", "-"));
        newSetting.setScaleFactor(settings.getFloat("scalefactor", 0.0f));
        newSetting.setAngleUnitValue(settings.getFloat("unitgocvalue", 1.0f));
        newSetting.setLengthUnitValue(settings.getFloat("unitdaivalue", 1.0f));

        return newSetting;

    }
}
