package info.zalritra.lbgooglemap;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives a map editor screen (Map3, Map4DistanceMapActivity) through the map stand-in's surface,
 * as a finger would.
 */
public abstract class MapEditorDriver<T extends AppCompatActivity & UtilsConstants.MapScreen> {
    /** The Earth's circumference Calculator works with, in metres. */
    protected static final double CIRCUMFERENCE = 4.003017359204114E07;
    /** The zoom at which one pixel of the map is half a metre at the equator. */
    protected static final float HALF_METRE_ZOOM = (float) (Math.log(CIRCUMFERENCE / 0.5 / 256) / Math.log(2));

    protected T screen;
    protected GoogleMap map;
    protected View surface;

    protected T open(Class<T> type, Intent intent) {
        screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        map = screen.getMap();
        surface = screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        return screen;
    }

    /** A finger tap at (dx, dy) pixels from the map's centre. */
    protected void tap(int dx, int dy) {
        int x = surface.getWidth() / 2 + dx;
        int y = surface.getHeight() / 2 + dy;
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected void tapAt(LatLng position) {
        Point p = map.getProjection().toScreenLocation(position);
        tap(p.x - surface.getWidth() / 2, p.y - surface.getHeight() / 2);
    }

    protected void click(int id) {
        screen.findViewById(id).performClick();
    }

    protected String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
