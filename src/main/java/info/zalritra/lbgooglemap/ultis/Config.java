/*
 * Holds the unit tables and key names for map settings, creates app folders on external storage,
 * and reads and writes defaults in the private app_settings preferences. Static helpers need only
 * a Context. Instance methods use the Context stored by getInstance, so a Config must come from
 * getInstance before saveDefaultMapType, getDefaultMapType or getDefaultUnit is called. Default
 * units are saved as indexes into linears or squares.
 */
package info.zalritra.lbgooglemap.ultis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.android.gms.maps.GoogleMap;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.entity.Unit;

import java.io.File;

public class Config {
    /**
     * Each Unit's number is how many meters one unit holds. getDefaultUnit reads the array index
     * from preferences, so reordering this array changes which unit a saved choice means.
     */
    public final static  Unit[] linears = new Unit[]{
            new Unit("m", 1), new Unit("km", 1000),
            new Unit("ft", 0.30480000376701355), new Unit("yd", 0.9143999814987183)
    };
    /**
     * Factors are in square meters, for example 1 ha is 10000 m². The same index rule as linears
     * applies.
     */
    public final static Unit[] squares = new Unit[]{
            new Unit("m\u00B2", 1), new Unit("ha", 10000),
            new Unit("km\u00B2", 1000000), new Unit("ft\u00B2", 0.09290304034948349),
            new Unit("yd\u00B2", 0.8361273407936096), new Unit("ac", 4046.8564224)
    };


    public final static String DEFAULT_MAP_TYPE = "default_maptype";
    public final static String DEFAULT_LINEAR_UNI = "default_linear_unit";
    public final static String DEFAULT_SQUARE_UNIT = "default_square_unit";

    public final static String IMPORT_HELPER = "import_helper";

    /**
     * Appends the resource path to the external storage root, creates the folder if it is absent,
     * and returns its path. The mkdirs result is ignored, so a path comes back even when creation
     * did not succeed. Any exception yields an empty string. The other folder getters follow the
     * same steps.
     */
    public static String getDataDir(Context context){
        try{
            File folder = new File(Environment.getExternalStorageDirectory().getPath() + context.getString(R.string.data_dir));

            if(!folder.exists()) folder.mkdirs();
            return folder.getPath();
        }catch (Exception e) {
            return "";
        }
    }
    public static String getImageDir(Context context){
        try{
            File folder = new File(Environment.getExternalStorageDirectory().getPath() + context.getString(R.string.image_dir));

            if(!folder.exists()) folder.mkdirs();

            return folder.getPath();
        }catch (Exception e) {
            return "";
        }
    }
    public static String getTempDir(Context context){
        try{
            File folder = new File(Environment.getExternalStorageDirectory().getPath() + context.getString(R.string.temp_dir));

            if(!folder.exists()) folder.mkdirs();
            return folder.getPath();
        }catch (Exception e) {
            return "";
        }
    }
    public static String getAppDir(Context context){
        try{
            File folder = new File(Environment.getExternalStorageDirectory().getPath() + context.getString(R.string.main_dir));

            if(!folder.exists()) folder.mkdirs();
            return folder.getPath();
        }catch (Exception e) {
            return "";
        }
    }
    /**
     * Adds one more level named after name, so each name gets its own subfolder under the image
     * folder.
     */
    public static String getImagePrjDir(Context context, String name){
        try{
            File folder = new File(Environment.getExternalStorageDirectory().getPath() + context.getString(R.string.image_dir) + File.separator + name);

            if(!folder.exists()) folder.mkdirs();
            return folder.getPath();
        }catch (Exception e) {
            return "";
        }
    }
    public static final float GPS_DIST = 5f;
    public static final float GPS_MAX_ACCURACY = 20f;
    public static final long GPS_TIME = 5000l;

    private static String sp_app_config = "app_settings";
    /**
     * Every call opens the same private preferences file, so a value written through one Config is
     * seen through any other.
     */
    public static SharedPreferences getConfigStorage(Context context){
        return context.getSharedPreferences(sp_app_config, Context.MODE_PRIVATE);
    }
    /**
     * Creates a new Config on each call rather than sharing one, and stores the given Context in
     * it.
     */
    public static Config getInstance(Context context){
        Config config = new Config();
        config.context = context;
        return config;
    }

    // instance
    private Context context;

    public void saveDefaultMapType(int type){
        // commit writes synchronously and returns once the value is stored.
        Config.getConfigStorage(context).edit().putInt(Config.DEFAULT_MAP_TYPE, type).commit();
    }
    public int getDefaultMapType(){
        // Falls back to GoogleMap.MAP_TYPE_HYBRID when no type has been saved.
        return  Config.getConfigStorage(context).getInt(Config.DEFAULT_MAP_TYPE, GoogleMap.MAP_TYPE_HYBRID);
    }
    /**
     * type must be DEFAULT_LINEAR_UNI or DEFAULT_SQUARE_UNIT. Any other string returns null, and a
     * null type throws NullPointerException from equals. A saved index outside the array falls
     * back to 0, so index 7 for squares gives m².
     */
    public Unit getDefaultUnit(String type){
        SharedPreferences sp = Config.getConfigStorage(context);
        int index = 0;
        if(type.equals(DEFAULT_LINEAR_UNI)) {
            index = sp.getInt(type, 0);
            if(index < 0 || index >= linears.length) index = 0;
            return linears[index];
        }

        else if(type.equals(DEFAULT_SQUARE_UNIT)) {
            index = sp.getInt(type, 0);
            if(index < 0 || index >= squares.length) index = 0;
            return squares[index];
        }

        else return null;
    }
}
