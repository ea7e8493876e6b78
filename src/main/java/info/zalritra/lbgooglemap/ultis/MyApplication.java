package info.zalritra.lbgooglemap.ultis;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application; keeps its context for helpers that have none, such as VolleySingleTon.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
