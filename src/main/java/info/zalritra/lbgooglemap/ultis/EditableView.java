package info.zalritra.lbgooglemap.ultis;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import info.zalritra.lbgooglemap.entity.GPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the map shape editors (EditPolygon, EditPolyline): an overlay laid over the map that
 * holds the shape's vertices and the drag handle, and edits the shape on the GoogleMap given to
 * edit(). Every edit goes through the editor's undo stack and is reported to its
 * DataChangeListener.
 */
public abstract class EditableView extends RelativeLayout {
    private List<GPoint> points = new ArrayList<>();

    public EditableView(Context context) {
        super(context);
    }

    public EditableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The live vertex list, in order; the editors change it in place. */
    public List<GPoint> getPoints() {
        return points;
    }

    public void setPoints(List<GPoint> points) {
        this.points = points;
    }

    public int getCount() {
        return points.size();
    }

    /** Map taps may add vertices. */
    public boolean isAddable() {
        return true;
    }

    /** Vertices may be dragged. */
    public boolean isEditable() {
        return true;
    }

    /** The point halfway along the great circle from a to b, where the editors put a midpoint. */
    public LatLng getCenter(LatLng a, LatLng b) {
        return SphericalUtil.interpolate(a, b, 0.5);
    }

    /** Attaches to map (a new, empty shape) after detaching from the previous one; null only detaches. */
    public abstract void edit(GoogleMap map);

    public abstract void setDataChangeListener(DataChangeListener listener);

    /** Inserts a vertex at index. */
    public abstract void addPoint(int index, GPoint point);

    /** Deselects if a point is selected, else appends the position as a vertex, as a map tap does. */
    public abstract void addPointGPS(LatLng position);

    public abstract void deletePoint(int index);

    /** Turns midpoint index into a vertex. */
    public abstract void breakLine(int index);

    public abstract void loadPoints(List<GPoint> points);

    public abstract void selectNext();

    public abstract void selectPrevious();

    /** The selected vertex's index, or -1 when no vertex is selected. */
    public abstract int getSelectedIndex();

    /** The selected vertex's position, or null. */
    public abstract LatLng getLatLongiSelected();

    /** Reverses the last edit. */
    public abstract void undo();

    /** True when there is an edit to undo. */
    public abstract boolean hasChanged();
}
