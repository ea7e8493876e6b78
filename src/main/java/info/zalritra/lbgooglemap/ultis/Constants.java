/*
 * Gathers app-wide constants: file names and extensions, intent extras, request codes, status
 * codes, key strings, number patterns, database settings and drawing sizes. The only computation
 * is getDangKy, which builds one file name while the class initialises. A few fields are public
 * static but not final, such as EXTEND_FILE_WPL, GPS_FILTER, UNIT_LENGHT and vibrator, so any
 * class can change them and every reader sees the change.
 */
package info.zalritra.lbgooglemap.ultis;

import android.os.Vibrator;

public class Constants {
    /**
     * Set by calling getDangKy during class initialisation. This works because getDangKy reads
     * only its own local characters and no other static field that might still be unset.
     */
    public static final String FILE_NAME_DANGKY = getDangKy();

    public static final boolean APPOTA_STORE = false;

    /**
     * Both WGS84 constants hold the same string, so a value saved under one compares equal to the
     * other.
     */
    public static final String LOCAL_SETUP_HEQUYCHIEU_WGS84 = "WGS84";
    public static final String LOCAL_SETUP_ELIPSOIT_WGS84 = "WGS84";

    /**
     * Extensions include the leading dot, so they can be appended directly to a base name.
     */
    public static String EXTEND_FILE_WPL = ".wpl";
    public static String EXTEND_FILE_CALC = ".calc";
    public static String EXTEND_FILE_MEA =".mea";
    public static String EXTEND_POINT_NAME_CALCS = "(-)";

    /**
     * Joins the ten characters in order into one string.
     */
    private static String getDangKy(){
        char c [] = new char[]{'d', 'a', 'n', 'g', 'k', 'y', '.', 't', 'x', 't'};
        String s = "";
        for(int i = 0; i< c.length; i++){
            s = s + c[i];
        }
        return s;
    }
    // service gps
    public static final String INTENT_LAT = "intent_lat";
    /**
     * Extra names for latitude, longitude and accuracy. Sender and receiver must use these exact
     * strings, and the accuracy key's text differs from its constant name.
     */
    public static final String INTENT_LON = "intent_lon";
    public static final String INTENT_ACCURACY = "intent_accu";


    public static final String KEY_FIRST_TIME = "keyfirsttime";
    public static final String KEY_IS_CALC_S = "keyIsCalcS";
     public static String GPS_FILTER = "com.example.GPS_LOCATION";

    /**
     * A shared, changeable default: an assignment anywhere affects every later read.
     */
    public static int UNIT_LENGHT = 0;

    public static final double MIN_DISTANCE = 25d;
    public static final long MAX_LOOP_TIME = 86400000;// 1 ngay
    public static final String START_CHARACTER = "@";
    public static final String TRUE_STRING_IN_FILE = "true";
    public static final String FALSE_STRING_IN_FILE = "false";
    public static final String UNIT_LENGHT_STRING = "m";
    public static final String PATTERN_NUMBER = "0000000";
    public static final String PATTERN_NUMBER_DOUBLE = "0000000.000";
    public static final String PATTERN_NUMBER_INPUT = "0";
    public static final String PATTERN_NUMBER_SAISO = "0";
    /**
     * PATTERN_NUMBER_DOUBLE_BL, PATTERN_NUMBER_0H00 and PATTERN_NUMBER_DOCAO share the value
     * "0.00", as PATTERN_NUMBER_INPUT and PATTERN_NUMBER_SAISO share "0". They are separate
     * fields, so changing one leaves the others as they are.
     */
    public static final String PATTERN_NUMBER_DOUBLE_BL = "0.00";
    public static final String PATTERN_NUMBER_DOUBLE_BL_DECIMAL = "0.0000000";
    public static final String PATTERN_NUMBER_0H00 = "0.00";
    public static final String PATTERN_NUMBER_DOCAO = "0.00";
    public static final String PATTERN_NUMBER_GIAY = "0.0";

    public static final String HEQUYCHIEU_OTHER = "-Other-";
    // request code
    public static final int REQUEST_CODE_DATMOC = 1001;
    /**
     * The request codes here and in the groups below are all distinct, so a result handler can
     * tell which screen returned from the code alone. A new code must avoid 1001, 1002, 1003,
     * 1005, 1006 and 1008 through 1014.
     */
    public static final int REQUEST_CODE_SETUP = 1002;
    public static final int REQUEST_SHOW_IMAGE = 1003;
    public static final int REQUEST_OPEN_FILE = 1005;
    public static final int REQUEST_CODE_INPUT_SIMPLE = 1006;
    public static final int REQUEST_CODE_DANGKY = 1014;
    public static final int REQUEST_CODE_INPUT_SIMPLE_OLD = 1012;
    public static final int REQUEST_CODE_INPUT_SIMPLE_NEW = 1013;
    public static final String INTENT_OBJECT_PARAM_KTT_OLD = "kttold";
    public static final String INTENT_OBJECT_PARAM_KTT_NEW = "kttnew";

    public static final int REQUEST_CODE_HEQUYCHIEU_KHAC_DATUM = 1008;
    public static final int REQUEST_CODE_HEQUYCHIEU_KHAC_ELIPSOID = 1011;
    public static final int REQUEST_CODE_KINHTUYEN_TRUC = 1009;
    public static final int REQUEST_CODE_KINHTUYEN_TRUC_DETAIL = 1010;
    public static final int TIME_ALERT = 3;
    public static final int TIME_ALERT_OUT = 7;
    public static final int MAX_POINT_FOR_FREE = 4;

    public static final int SIZE_IMAGE_MAN_ON_MAP_HEIGHT = 43;
    public static final int SIZE_IMAGE_DEGREE_TOOL_W = 280;
    public static final int SIZE_IMAGE_DEGREE_TOOL_H  = 500;
    public static final int SIZE_IMAGE_COMPASS  = 280;
    public static final int SIZE_IMAGE_SAVE_BUTTON  = 64;

    // activity detect
    public static final int STOP_STATUS = 0;
    /**
     * Status values run from 0 to 2. The GPS status values below reuse 0 to 2, so an int alone
     * does not show which group it came from.
     */
    public static final int RUNNING_STATUS = 1;
    public static final int PAUSE_STATUS = 2;

    // gps detect
    public static final int GPS_GOOD_STATUS = 0;
    public static final int GPS_BAD_STATUS = 1;
    public static final int GPS_OFF_STATUS = 2;

    public static final int GPS_PROVIDER = 0;
    /**
     * Provider choices 0 and 1 also overlap the status numbers above.
     */
    public static final int AGPS_PROVIDER = 1;

    /**
     * Each string is a lookup key. Changing its text means data saved under the old text is no
     * longer found through it.
     */
    public static final String CONFIG_CALIBRATED = "configcalibrated";
    public static final String CONFIG_COORDIXY = "kieuhhienthiXY";

    public static final String CONFIG_STATELLITE = "configstatellite";
    /**
     * Ellipsoid and datum parameters each have their own key, so the seven datum values (WX, WY,
     * WZ, DX, DY, DZ, M) are read and written one at a time.
     */
    public static final String CONFIG_ELIPSOID_A = "configelipsoida";
    public static final String CONFIG_ELIPSOID_F = "configelipsoidf";
    public static final String CONFIG_DATUM_WX = "configdatumwx";
    public static final String CONFIG_DATUM_WY = "configdatumwy";
    public static final String CONFIG_DATUM_WZ = "configdatumwz";
    public static final String CONFIG_DATUM_DX = "configdatumdx";
    public static final String CONFIG_DATUM_DY = "configdatumdy";
    public static final String CONFIG_DATUM_DZ = "configdatumdz";
    public static final String CONFIG_DATUM_M = "configdatumm";
    public static final String CONFIG_SCALE_FACTOR = "scalefactor";
    public static final String CONFIG_GPS_PROVIDER_TYPE = "configgpsprovidertype";
    public static final String CONFIG_FAST_LINE = "fast_config_line";
    public static final String CONFIG_FAST_PATH = "fast_config_path";
    public static final String CONFIG_FAST = "use_fastconfig";

    public static final String CONFIG_CHUKY = "chuky_phut";
    public static final String CONFIG_PROJCS_NAME = "projcsname";

    public static final String CONFIG_ELIPSOLIT = "elipsoit";

    public static final String CONFIG_TYPEDEGREE ="kieuhhienthiDegree";

    public static final String CONFIG_HEQUYCHIEU_DATUM = "hequychieudatum";
    public static final String CONFIG_HEQUYCHIEU_ELIPSOID = "hequychieuelipsoid";
    public static final String CONFIG_KINHTUYENTRUC_DO = "kinhtuyentrucDo";
    public static final String CONFIG_KINHTUYENTRUC_PHUT = "kinhtuyentrucPhut";
    public static final String CONFIG_KINHTUYENTRUC_GIAY = "kinhtuyentrucGiay";

    public static final String CONFIG_MUICHIEU = "muichieu";
    /**
     * The two choices are kept as the text "3" or "6", not as numbers, so comparisons must use
     * string equality.
     */
    public static final String LOCAL_SETUP_MUICHIEU_3 = "3";
    public static final String LOCAL_SETUP_MUICHIEU_6 = "6";
    public static final String CONFIG_UNIT_G_VALUE = "unitgocvalue";
    public static final String CONFIG_UNIT_G_NAME = "unitgocname";
    public static final String CONFIG_UNIT_DAI_VALUE = "unitdaivalue";
    public static final String CONFIG_UNIT_DAI_NAME = "unitdainame";

    public static final String CONFIG_DOLECH_X = "dolechx";
    public static final String CONFIG_DOLECH_Y = "dolechy";
    public static final String CONFIG_DOCAO_MUCNUOCBIEN = "docaomuocnuocbien";
    public static final String CONFIG_SHOWLINE = "showLine";
    public static final String CONFIG_MOCCANTIM_X = "moccantimX";
    public static final String CONFIG_MOCCANTIM_Y = "moccantimY";
    public static final String CONFIG_MOCCANTIM_L = "moccantimL";
    public static final String CONFIG_MOCCANTIM_B = "moccantimB";





    //database
    public static final int DATABASE_VERSION = 10;
    /**
     * DATABASE_VERSION and this file name are kept together. If both are passed to
     * SQLiteOpenHelper, raising the version is what triggers an upgrade of an existing database.
     */
    public static final String DATABASE_NAME = "xcompass.db";

    /**
     * A shared Vibrator slot that stays null until some code assigns it, so readers should check
     * for null.
     */
    public static Vibrator vibrator;

    public static final char[] connection = new char[]{'e','x','a','m','p','l','e'};

    /**
     * The datum path includes a folder part, while the other list constants are bare file names.
     */
    public static final String FILE_PATH_DATA_LIST_FULL = "datum/datum_full.txt";
    public static final String FILE_NAME_LIST_GEO_COMPASS = "listgeocompass.txt";
    public static final String FILE_NAME_LIST_DATUM = "listdatum.txt";
    public static final String FILE_NAME_LIST_ELIPSOID = "listelipsoid.txt";
    public static final String FILE_NAME_LIST_KTT = "listktt.txt";

    public static final String FILE_NAME_LIST_LD = "listLD.wpl";
    public static final String FILE_NAME_LIST_MOC = "listMoc.wpl";
    /**
     * As a SimpleDateFormat pattern, hh is the 12-hour clock and there is no am/pm field. Times of
     * 02:05 and 14:05 therefore both print an hour of 02, and names built from this pattern can
     * repeat within one day.
     */
    public static final String DATE_FORMAT = "ddMMyy_hhmmss";
    public static final String ERROR_STRING = "error";
    public static final String INTENT_FROM_VEDUONGDI = "fromveduongdi";
    public static final String INTENT_FROM_LACDUONG = "fromlacduong";
    public static final String INTENT_OBJECT_PARAM_FROM_LIST_MOC = "fromlistmoc";
    public static final String INTENT_OBJECT_PARAM_FILE_NAME_CALC_S = "filename_calc_s";
    public static final int TYPE_DEGREE = 0;
    /**
     * Another 0 to 2 set, separate from the status codes above, so the same number has different
     * meanings depending on the group.
     */
    public static final int TYPE_RADIAN = 1;
    public static final int TYPE_S_AMERICA = 2;

    public static final int PADDING = 15;
    public static final int LEFT_MARGINE = 10;
    public static final int LINE_SPACE = 18;

    public static final int SIZE_TEXT_BIG = 18;
    public static final int SIZE_TEXT_SMALL = 12;
    public static final int TAB_BAR_HEIGHT = 25;
    public static final int TOTAL_CHAR = 23;

    public static final int NOTIFICATION_ID = 1;

    public static final String KEY_PAYMENT_STATUS = "KEY_PAYMENT_STATUS";
    public static final String KEY_LIST_ITEMS = "listItems";
}
