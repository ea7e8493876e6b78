/*
 * Lets the user build and edit a polyline on a Google map. Each vertex has a point marker and each
 * segment has a small middle marker at its center, and the polyline's own vertex list interleaves
 * the two, so point i sits at index 2i and the middle after it at 2i+1. Map taps append points,
 * marker taps select them, and a transparent finger view laid over the selected marker is dragged
 * to move it; dragging a middle marker first splits its segment into a new point. Adds, deletes
 * and breaks are pushed as Action objects on an ActionStack, whose execute and undo call the *_n
 * methods that update the point list, both marker lists, titles and polyline together, while a
 * finished drag is recorded as a MoveAction when the selection clears. edit must receive a map
 * before other editing calls, because it creates the lists, polyline and stack.
 */
package info.zalritra.lbgooglemap.ultis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.adapter.InforWindowPointAdapter;
import info.zalritra.lbgooglemap.entity.GPoint;

import java.util.ArrayList;
import java.util.List;

public class EditPolyline extends EditableView {
    /**
     * Point markers in vertex order; the title of mks[i] is kept as "i+1" so a marker click can be
     * turned back into a selection code.
     */
    public List<Marker> mks;
    /**
     * Middle markers; cts[i] lies on the segment between mks[i] and mks[i+1], so n points have n-1
     * middles, and its title is kept as "-i-1".
     */
    public List<Marker> cts;
    public GoogleMap mMap;
    /**
     * Position of the ACTION_DOWN inside the finger view, subtracted during a drag so the finger
     * keeps the same grab point under the fingertip instead of jumping its corner there.
     */
    public float touchOffsetX, touchOffsetY;
    /**
     * Screen location of this layout, refreshed in onLayout, used to turn raw screen touch
     * coordinates into margins relative to this layout.
     */
    public int top,left;
    // > 0: point marker (1-based), < 0: middle marker (-1-based), 0: nothing selected
    public int cmk = 0;
    private DataChangeListener listener;
    /**
     * Edit history; undo pops it and hasChanged checks its size. edit and loadPoints replace it
     * with a new stack, so loading drops the history.
     */
    private ActionStack actions;
    private Polyline polyline;
    /**
     * Position of the selected point when it was selected; clearSelect compares against it to
     * decide whether to record a MoveAction. It stays null while a middle marker is selected, so a
     * drag that starts on a middle records only the break.
     */
    private LatLng startPos;
    /**
     * Drag handle sized like the selected icon, added as a child of this layout over the selected
     * marker.
     */
    public View finger;
    /**
     * Passed to the info window adapter; the constructors cast the context, so a context that is
     * not an Activity throws ClassCastException.
     */
    private Activity mActivity;


    @Override
    public void setDataChangeListener(DataChangeListener listener) {
        this.listener = listener;
    }

    public Point getFinger() {
        // Top-center of the finger in this layout's coordinates. selectPoint places the finger so
        // this spot lies on the marker position, where the selected icon is anchored too, so it is
        // the map position the drag points at.
        return new Point(((RelativeLayout.LayoutParams) finger.getLayoutParams()).leftMargin + finger.getLayoutParams().width / 2, ((RelativeLayout.LayoutParams) finger.getLayoutParams()).topMargin);
    }

    public EditPolyline(Context context) {
        super(context);
        mActivity = (Activity) context;
    }

    public EditPolyline(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity) context;
    }

    // <selected, midle>
    private Bitmap getPointIcon(boolean selected, boolean midle) {
        // Icons are sized in density-scaled pixels: selected 40x70 dp from a drawable, plain point
        // 16x16 dp, middle an 8x8 dp white square with a black border. The selected case ignores
        // midle, so a selected middle looks like a selected point.
        float density = this.getContext().getResources().getDisplayMetrics().density;
        if (selected) {
            Bitmap icon = Bitmap.createBitmap((int) (40 * density), (int) (70 * density), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(icon);
            Drawable drawable = this.getContext().getResources().getDrawable(R.drawable.ic_point_selected);
            drawable.setBounds(0, 0, icon.getWidth(), icon.getHeight());
            drawable.draw(canvas);
            return icon;
        } else if (!midle) {
            Bitmap bm = Bitmap.createBitmap((int) (16 * density), (int) (16 * density), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            Drawable drawable = this.getContext().getResources().getDrawable(R.drawable.ic_point);
            drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
            drawable.draw(canvas);
            return bm;
        } else {
            Bitmap bm = Bitmap.createBitmap((int) (8 * density), (int) (8 * density), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            // The stroke is centered on the bitmap edge and half of it is clipped, e.g. at density
            // 2 the 8 px stroke leaves a 4 px border inside the 16x16 px square.
            paint.setStrokeWidth(4 * density);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, bm.getWidth(), bm.getHeight(), paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(0, 0, bm.getWidth(), bm.getHeight(), paint);
            return bm;
        }
    }

    /**
     * Callers edit this list and pass it back with polyline.setPoints afterwards.
     */
    private List<LatLng> getPolyPoints() {
        return polyline.getPoints();
    }

    // add marker point
    private void addMarker(LatLng pos, boolean midle) {
        // The title comes from the list size before the add, so the n-th point gets "n" and the
        // n-th middle "-n". Markers are centered and not draggable, because moving goes through
        // the finger view.
        List<Marker> pointList;
        boolean selected = false;
        if (midle) {
            pointList = cts;
            pointList.add(mMap.addMarker(new MarkerOptions()
                    .draggable(false)
                    .position(pos)
                    .title(String.valueOf(- cts.size() - 1))
                    .icon(BitmapDescriptorFactory.fromBitmap(this.getPointIcon(selected, true)))
                    .infoWindowAnchor(0.5f, 0).anchor(0.5f, 0.5f)));
        } else {
            pointList = mks;
            pointList.add(mMap.addMarker(new MarkerOptions()
                    .draggable(false)
                    .position(pos)
                    .title(String.valueOf( mks.size() + 1))
                    .icon(BitmapDescriptorFactory.fromBitmap(this.getPointIcon(selected, false)))
                    .infoWindowAnchor(0.5f, 0).anchor(0.5f, 0.5f)));
        }
    }

    // add marker point
    private void addMarker(int index, LatLng pos, boolean midle) {
        // Inserting shifts every later marker of that kind by one, so they are retitled; e.g.
        // inserting a middle at 1 into three middles gives titles -1, -2, -3, -4.
        List<Marker> pointList;
        boolean selected = false;
        if (midle) {
            pointList = cts;
            pointList.add(index, mMap.addMarker(new MarkerOptions()
                    .draggable(false)
                    .position(pos)
                    .title(String.valueOf(- index - 1))
                    .icon(BitmapDescriptorFactory.fromBitmap(this.getPointIcon(selected, true)))
                    .infoWindowAnchor(0.5f, 0).anchor(0.5f, 0.5f)));
            for (int i = index + 1; i < cts.size(); i++) {
                cts.get(i).setTitle(String.valueOf(-i - 1));
            }
        } else {
            pointList = mks;
            pointList.add(index, mMap.addMarker(new MarkerOptions()
                    .draggable(false)
                    .position(pos)
                    .title(String.valueOf(index + 1))
                    .icon(BitmapDescriptorFactory.fromBitmap(this.getPointIcon(selected, false)))
                    .infoWindowAnchor(0.5f, 0).anchor(0.5f, 0.5f)));
            for (int i = index+1; i < mks.size(); i++) {
                mks.get(i).setTitle(String.valueOf(i + 1));
            }
        }
    }

    /**
     * Restores the small icon and the centered anchor. For a point it also records a MoveAction
     * when the position differs from startPos, so a whole drag becomes one undoable step at
     * deselection. Removing all child views takes the finger off the map.
     */
    public void clearSelect() {
        if (cmk != 0) {
            if(cmk < 0){
                cts.get(-cmk-1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, true)));
                cts.get(-cmk-1).setAnchor(0.5f, 0.5f);
                cts.get(-cmk-1).hideInfoWindow();
            } else {
                mks.get(cmk - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, false)));
                mks.get(cmk - 1).setAnchor(0.5f, 0.5f);
                mks.get(cmk - 1).hideInfoWindow();
                // record the move so it can be undone
                LatLng pos = mks.get(cmk - 1).getPosition();
                // Exact coordinate comparison: a selection with no drag records nothing.
                if(startPos != null &&  (pos.latitude != startPos.latitude || pos.longitude != startPos.longitude)){
                    actions.push(new MoveAction(cmk - 1, startPos));
                }
                startPos = null;
            }
            cmk = 0;
            this.removeAllViews();
            if(listener != null) listener.onSelectedChange(getSelectedIndex());
        }
    }

    /**
     * Takes a selection code, not a list index: k > 0 selects mks[k-1], k < 0 selects cts[-k-1],
     * and 0 clears.
     */
    public void selectPoint(int index) {

        if (index == 0) {
            clearSelect();
            return;
        }

        // Clearing first restores the old marker's icon and records its pending move before cmk is
        // overwritten.
        if (hasPointSelected()) clearSelect();

        this.cmk = index;
        Marker marker;

        if (cmk > 0) {
            mks.get(cmk - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(true, false)));
            // Top-center anchor makes the tall selected icon hang below the position, the same way
            // the finger is placed below.
            mks.get(cmk - 1).setAnchor(0.5f, 0);
            marker = mks.get(cmk - 1);
            startPos = marker.getPosition();
        } else {
            // Middles get the same selected icon as points; startPos is not set here.
            cts.get(-cmk - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(true, false)));
            cts.get(-cmk - 1).setAnchor(0.5f, 0);
            marker = cts.get(-cmk - 1);
        }
        this.removeAllViews();

        Point point = mMap.getProjection().toScreenLocation(marker.getPosition());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) finger.getLayoutParams();
        // Puts the finger over the selected icon; e.g. a marker at screen (300,500) with an 80 px
        // finger width (40 dp at density 2) gives leftMargin 260 and topMargin 500.
        params.leftMargin = point.x - params.width / 2;
        params.topMargin = point.y;
        finger.setLayoutParams(params);
        this.addView(finger);
        marker.showInfoWindow();
        if(listener != null) listener.onSelectedChange(getSelectedIndex());
    }

    @Override
    public int getSelectedIndex() {
        // Only point selections map to an index; a selected middle reports -1 like no selection.
        return cmk > 0 ? cmk - 1 : -1;
    }

    @Override
    public void edit(GoogleMap map) {
        // Detaches from a previous map: its overlays are cleared and its listeners unhooked, so
        // callbacks stop touching the old lists; the finger is dropped and recreated below.
        if (mMap != null) {
            clearSelect();
            mMap.clear();
            mMap.setOnMapClickListener(null);
            mMap.setOnMarkerClickListener(null);
            mMap.setOnCameraChangeListener(null);
            this.setOnTouchListener(null);
            this.finger= null;

        }

        if (map != null) {
            // Runs before the listeners are set, because the camera listener and selectPoint use
            // finger.
            initFinger();

            mMap = map;
            this.setPoints(new ArrayList<GPoint>());
            mks = new ArrayList<Marker>();
            cts = new ArrayList<Marker>();
            polyline = mMap.addPolyline(new PolylineOptions().width(4f).color(Color.BLACK));
            actions = new ActionStack();
            mMap.setInfoWindowAdapter(new InforWindowPointAdapter(mActivity));
            // Keeps the finger on the selected marker while the map pans or zooms, and hides it
            // while the marker is outside the visible region.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (hasPointSelected()) {
                        // Decodes the selection code into the right list and a 1-based index.
                        int index = cmk;
                        List<Marker> markers;
                        if (index > 0) {
                            markers = mks;
                        } else {
                            markers = cts;
                            index = -index;
                        }
                        Marker marker = markers.get(index - 1);
                        if(mMap.getProjection().getVisibleRegion().latLngBounds.contains(marker.getPosition())){
                            finger.setVisibility(VISIBLE);
                            Point point = mMap.getProjection().toScreenLocation(marker.getPosition());

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) finger.getLayoutParams();
                            params.leftMargin = point.x - params.width/2;
                            params.topMargin = point.y;
                            finger.setLayoutParams(params);
                        } else {
                            finger.setVisibility(GONE);
                        }
                    }
                }
            });
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A map tap first deselects; only a tap with nothing selected appends a point,
                    // and only when isAddable allows it.
                    if (hasPointSelected())
                        clearSelect();
                    else if (isAddable())
                        addPoint(getCount(), new GPoint(latLng.latitude, latLng.longitude));
                }
            });

            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {

                    try{
                        // Marker titles hold selection codes, so the title parses directly into
                        // selectPoint's argument, and a non-numeric title throws and is ignored.
                        // Returning true consumes the click, so the map skips its default marker
                        // click behavior.
                        selectPoint(Integer.parseInt(marker.getTitle()));
                    } catch (Exception e){}
                    return true;
                }
            });

        }
    }


    @Override
    public void undo() {
        // Deselecting first pushes any pending drag as a MoveAction, so that drag is the top entry
        // when the stack is popped.
        clearSelect();
        actions.pop();
    }

    @Override
    public void addPointGPS(LatLng point) {
        // Same rule as a map tap: a selection is cleared instead of adding.
        if (hasPointSelected())
            clearSelect();

        else if (this.isAddable())
            addPoint(getCount(), new GPoint(point.latitude, point.longitude));
    }

    @Override
    public void addPoint(int index, GPoint point) {
        // Only records an AddAction; the change itself is made by addPoint_n through the action's
        // execute, and its undo deletes the same index.
        actions.push(new AddAction(index, point));
    }

    public void addPoint_n(int index, GPoint p) {
        // Expects 0 <= index <= getCount(); points, mks and polyline vertices are updated together
        // so their indexes stay aligned.
        getPoints().add(index, p);
        LatLng pos = new LatLng(p.getLat(), p.getLng());
        addMarker(index, pos, false);

        List<LatLng> pointLines = getPolyPoints();
        // Counted after the insert, so 1 means this is the first point, with no segment and no
        // middle.
        if (getCount() == 1) {

            pointLines.add(pos);
        } else if (index > 0 && index < getCount() - 1) {
            // An interior insert splits the segment between mks[index-1] and the old mks[index]:
            // its middle is removed and two middles are added at the centers of the two new
            // segments.
            cts.remove(index - 1).remove();
            LatLng p1 = getCenter(mks.get(index - 1).getPosition(), pos);
            LatLng p2 = getCenter(pos, mks.get(index + 1).getPosition());
            addMarker( index - 1, p1, true);
            addMarker(index , p2, true);

            // Trace for index 1 in [A,m,B]: add(2,X) gives [A,m,X,B], set(1,p1) gives [A,p1,X,B],
            // and add(3,p2) gives [A,p1,X,p2,B].
            pointLines.add(index * 2, pos);
            pointLines.set(index * 2 - 1, p1);
            pointLines.add(index * 2 + 1, p2);

        } else if (index <= 0) {
            // Prepend: the new middle lies between the new first point and the old first, now
            // mks[1]; adding p1 and then pos at 0 yields [pos,p1,...].
            LatLng p1 = getCenter(pos, mks.get(1).getPosition());
            addMarker( 0, p1, true);

            pointLines.add(0, p1);
            pointLines.add(0, pos);
        } else if (index >= getCount() - 1) {
            // Append: the new middle lies between the old last point, now second to last, and pos.
            LatLng p1 = getCenter(mks.get(mks.size() - 2).getPosition(), pos);
            addMarker(p1, true);

            pointLines.add(p1);
            pointLines.add(pos);
        }
        polyline.setPoints(pointLines);

        // Points before index keep their titles; middles are all retitled because inserts shift
        // them.
        for (int i = index; i < mks.size(); i++) {
            mks.get(i).setTitle(String.valueOf(i + 1));
        }
        for (int i = 0; i < cts.size(); i++) {
            cts.get(i).setTitle(String.valueOf(-i - 1));
        }
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    @Override
    public void deletePoint(int index) {
        // Stores the GPoint so undo can put it back at the same index.
        if (index >= 0 && index < getPoints().size())
            actions.push(new DeleteAction(index, getPoints().get(index)));
    }

    public void deletePoint_n(int index) {
        if (index >= 0 && index < getCount()) {
            if (getCount() == 0) return;

            // Deselecting before removal records any pending drag and keeps cmk from naming a
            // shifted or removed marker.
            clearSelect();
            getPoints().remove(index);
            mks.remove(index).remove();

            for (int i = 0; i < mks.size(); i++) {
                mks.get(i).setTitle(String.valueOf(i + 1));
            }

            List<LatLng> pointLines = getPolyPoints();
            // Counts below are taken after the removal.
            if (getCount() == 0) {
                pointLines.remove(0);
            } else if (index > 0 && index < getCount()) {
                // Interior delete: both middles around the removed point go, the higher index
                // first so index-1 still names the right one, and a single middle is added between
                // the former neighbors, now mks[index-1] and mks[index].
                cts.remove(index).remove();
                cts.remove(index - 1).remove();
                LatLng pos = getCenter(mks.get(index - 1).getPosition(), mks.get(index).getPosition());
                addMarker( index - 1, pos, true);

                // Trace for index 1 in [A,m1,B,m2,C]: set(1,x) gives [A,x,B,m2,C], and two removes
                // at 2 drop B and m2, giving [A,x,C].
                pointLines.set(index * 2 - 1, pos);
                pointLines.remove(index * 2);
                pointLines.remove(index * 2);

            } else if (index == 0) {
                // Removing the first point drops the middle after it and the first two vertices.
                cts.remove(0).remove();
                pointLines.remove(0);
                pointLines.remove(0);
            } else if (index == getCount()) {
                // The removed point was the last one (index equals the new count), so the last
                // middle and last two vertices go.
                cts.remove(cts.size() - 1).remove();
                pointLines.remove(pointLines.size() - 1);
                pointLines.remove(pointLines.size() - 1);

            }
            polyline.setPoints(pointLines);

            for (int i = index; i < mks.size(); i++) {
                mks.get(i).setTitle(String.valueOf(i + 1));
            }
            for (int i = 0; i < cts.size(); i++) {
                cts.get(i).setTitle(String.valueOf(-i - 1));
            }
            if (listener != null) {
                listener.onDataChanged();
            }
        }
    }


    public boolean hasPointSelected() {
        return cmk != 0;
    }


    @Override
    public void loadPoints(List<GPoint> points) {
        // Does nothing until edit has set a map.
        if (mMap != null) {
            clearSelect();
            getPoints().clear();
            setPoints(points);
            // Clearing the map removes every marker and the polyline, so the lists are emptied and
            // each branch below adds a new polyline.
            mMap.clear();
            mks.clear();
            cts.clear();
            // A fresh history, so hasChanged is false right after loading.
            actions = new ActionStack();
            int size = points.size();

            if (size == 0) {
                polyline = mMap.addPolyline(new PolylineOptions().width(4f).color(Color.BLACK));
            } else if (size == 1) {
                LatLng point = new LatLng(points.get(0).getLat(), points.get(0).getLng());

                addMarker(point, false);
                polyline = mMap.addPolyline(new PolylineOptions().add(point).width(4f).color(Color.BLACK));
                // Centers on the single point at zoom 16.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 16f));
                if (listener != null) {
                    listener.onDataChanged();
                }
            } else {
                List<LatLng> mPoints = new ArrayList<LatLng>();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Each pass adds point i and the middle toward point i+1, and the last point
                // follows the loop; e.g. A, B, C give [A,mAB,B,mBC,C].
                for (int i = 0; i < size - 1; i++) {
                    LatLng p1 = new LatLng(points.get(i).getLat(), points.get(i).getLng());
                    LatLng p2 = getCenter(p1, new LatLng(points.get(i + 1).getLat(), points.get(i + 1).getLng()));

                    addMarker(p1, false);
                    addMarker(p2, true);

                    mPoints.add(p1);
                    mPoints.add(p2);
                    builder.include(p1);
                }
                LatLng point = new LatLng(points.get(size - 1).getLat(), points.get(size - 1).getLng());
                addMarker(point, false);
                mPoints.add(point);
                builder.include(point);

                polyline = mMap.addPolyline(new PolylineOptions()
                        .addAll(mPoints)
                        .width(4f)
                        .color(Color.BLACK));

                LatLngBounds bounds = builder.build();
                // Fits all points on screen with 20 dp of padding converted to pixels.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getContext().getResources().getDisplayMetrics())));

                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        }
    }

    /**
     * Updates the stored point, its marker, its vertex at 2*index and the adjacent middles with
     * their vertices so they stay at segment centers. No action is pushed here; a drag is recorded
     * later by clearSelect.
     */
    public void movePoint(int index, LatLng pos) {
        if (index >= 0 && index < getCount()) {
            getPoints().get(index).setPosition(pos.latitude, pos.longitude);

            mks.get(index).setPosition(pos);
            if (getCount() == 1) {
            } else {
                List<LatLng> pointLines = getPolyPoints();
                pointLines.set(index * 2, pos);
                LatLng p2;
                // The first point has only the middle after it, at vertex 1.
                if (index == 0) {
                    p2 = getCenter(pos, mks.get(1).getPosition());
                    cts.get(0).setPosition(p2);
                    pointLines.set(1, p2);
                } else if (index == getCount() - 1) {
                    p2 = getCenter(mks.get(getCount() - 2).getPosition(), pos);
                    cts.get(cts.size() - 1).setPosition(p2);
                    pointLines.set(pointLines.size() - 2, p2);
                } else {
                    // An interior point moves both neighboring middles, cts[index-1] and
                    // cts[index], at vertices 2*index-1 and 2*index+1.
                    LatLng p1 = getCenter(mks.get(index - 1).getPosition(), pos);
                    p2 = getCenter(pos, mks.get(index + 1).getPosition());
                    cts.get(index - 1).setPosition(p1);
                    cts.get(index).setPosition(p2);
                    pointLines.set(index * 2 - 1, p1);
                    pointLines.set(index * 2 + 1, p2);
                }
                polyline.setPoints(pointLines);

                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        }
    }

    // turns the middle marker at index into a point; returns the new point index
    public int breakLine_n(int index) {
        // A segment to split needs at least two points and a valid middle index.
        if (getCount() < 2 || index < 0 || index >= cts.size())
            return -1;

        // Tells whether the middle being split is the selected one, so its new icon keeps the
        // selected look and the selection can follow it.
        boolean selected = -index - 1 == cmk;
        LatLng p1 = mks.get(index).getPosition();
        LatLng p2 = cts.get(index).getPosition();
        LatLng p3 = mks.get(index + 1).getPosition();

        // The centers of the two halves become the new middles.
        LatLng p4 = getCenter(p1, p2);
        LatLng p5 = getCenter(p2, p3);

        cts.get(index).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(selected, false)));
        cts.get(index).setAnchor(0.5f, selected ? 0 : 0.5f);
        // The middle marker itself becomes the point marker, so the vertex keeps the marker the
        // user grabbed.
        final Marker marker = cts.remove(index);

        int newIndex = index + 1;
        mks.add(newIndex, marker);
        getPoints().add(newIndex, new GPoint(marker.getPosition().latitude, marker.getPosition().longitude));


        // Both adds insert at index, so the second one pushes p5 to index+1, leaving cts[index] =
        // p4 and cts[index+1] = p5 in segment order.
        addMarker( index, p5, true);

        addMarker(index, p4, true);

        for (int i = index; i < mks.size(); i++)
            mks.get(i).setTitle(String.valueOf(i + 1));

        for (int i = 0; i < cts.size(); i++) {
            cts.get(i).setTitle(String.valueOf(-i - 1));
        }
        List<LatLng> pointLines = getPolyPoints();

        // Inserting at 2i+2 before 2i+1 keeps the first index valid: [Pi,M,Pi+1] becomes
        // [Pi,M,p5,Pi+1], then [Pi,p4,M,p5,Pi+1], putting M at vertex 2(i+1) as a point.
        pointLines.add(index * 2 + 2, p5);
        pointLines.add(index * 2 + 1, p4);

        polyline.setPoints(pointLines);

        // keep the selection on the same marker after the shift
        if (selected) {
            // A selected split middle is now point newIndex, whose code is newIndex+1.
            cmk = index + 2;
        } else if (newIndex < cmk) {
            // Points after the new one shift up one, e.g. with index 1, code 3 becomes 4. Middles
            // after the split also shift up one, since one was removed and two added, e.g. -3
            // becomes -4.
            cmk = cmk + 1;
        } else if (cmk < -index - 1) {
            cmk = cmk - 1;
        }
        // BreakAction keeps this so its undo deletes the created point.
        return newIndex;
    }

    @Override
    public LatLng getLatLongiSelected() {
        int i = getSelectedIndex();
        // Null when no map is set or when nothing or a middle is selected.
        if (mks != null && mks.size() > 0 && mMap != null && i >= 0 && i < mks.size())
            return mks.get(i).getPosition();
        else
            return null;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int[] location = new int[2];
        // Stored for the drag math in initFinger.
        getLocationOnScreen(location);
        left = location[0];
        top = location[1];
    }

    @Override
    public void selectNext() {
        int count = getCount();
        if (count != 0) {
            // A middle code -k sits between points k-1 and k (0-based), so the next point is k,
            // code k+1. The last point or no selection wraps to the first.
            if (cmk != 0 && cmk != count) {
                if (cmk < 0) {
                    selectPoint(-cmk + 1);
                } else {
                    selectPoint(cmk + 1);
                }
            } else {
                selectPoint(1);
            }
            int i = getSelectedIndex();
            if (mMap != null && i >= 0 && i < mks.size()) {
                // Centers the camera on the newly selected point.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mks.get(i).getPosition()));
            }
        }
    }

    @Override
    public void selectPrevious() {
        if (getCount() != 0) {
            if (cmk == 0) {
                selectPoint(1);
            } else {
                // For middle -k the previous point is index k-1, code k; code 1 wraps to the last
                // point, code getCount().
                selectPoint(cmk < 0 ? -cmk : cmk - 1 == 0 ? getCount() : cmk - 1);
            }
            int i = getSelectedIndex();
            if (mMap != null && i >= 0 && i < mks.size()) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mks.get(i).getPosition()));
            }
        }
    }

    public void initFinger(){
        finger = new android.view.View(this.getContext());
        float density = this.getContext().getResources().getDisplayMetrics().density;
        // Same size as the selected icon, so the finger covers it exactly.
        finger.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) (40 * density), (int) (70 * density)
        ));
        finger.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View view, MotionEvent motionEvent) {
                // Returning false when not editable leaves the touch unhandled by the finger.
                if (!isEditable()) return false;


                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchOffsetX = motionEvent.getX();
                        touchOffsetY = motionEvent.getY();
                    }
                    break;

                    case MotionEvent.ACTION_MOVE:
                        if(finger.getParent() != null) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) finger.getLayoutParams();
                            // Raw screen coordinates minus the grab offset give the finger's
                            // screen corner, and subtracting this layout's screen origin turns
                            // that into margins.
                            params.leftMargin = (int) (motionEvent.getRawX() - touchOffsetX) - left;
                            params.topMargin = (int) (motionEvent.getRawY() - touchOffsetY) - top;
                            finger.setLayoutParams(params);

                            // break line when start
                            if(cmk < 0){
                                // A drag that starts on a middle splits its segment first; once
                                // the break has run, cmk is positive and names the new point,
                                // which the lines below rely on.
                                breakLine(-cmk - 1);
                            }

                            // The finger's top-center is converted to the vertex's new map
                            // position.
                            LatLng pos = mMap.getProjection().fromScreenLocation(getFinger());
                            mks.get(cmk - 1).showInfoWindow();
                            // Moves on every move event; the undo entry is created later by
                            // clearSelect.
                            movePoint(cmk - 1, pos);
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public boolean hasChanged() {
        // True once any action is on the stack since the last edit or loadPoints.
        return actions != null && actions.size() > 0;
    }

    @Override
    public void breakLine(int index) {
        // Receives a middle index; the action swaps it for the new point index when it executes.
        actions.push(new BreakAction(index));
    }

    private class AddAction implements Action {

        private int pointIndex;
        private GPoint point;

        public AddAction(int index, GPoint p) {
            pointIndex = index;
            point = p;
        }


        @Override
        public void execute() {
            addPoint_n(pointIndex, point);
        }

        @Override
        public void undo() {
            deletePoint_n(pointIndex);
        }
    }

    /**
     * Keeps the deleted GPoint so undo inserts that same object back at its index.
     */
    private class DeleteAction implements Action {
        private int pointIndex;
        private GPoint point;

        public DeleteAction(int index, GPoint p) {
            pointIndex = index;
            point = p;
        }

        @Override
        public void execute() {
            deletePoint_n(pointIndex);
        }

        @Override
        public void undo() {
            addPoint_n(pointIndex, point);
        }
    }

    private class MoveAction implements Action {
        private int pointIndex;
        private LatLng src;

        public MoveAction(int index, LatLng p) {
            pointIndex = index;
            src = p;
        }

        @Override
        public void execute() {
            // the point was already moved by dragging
        }

        @Override
        public void undo() {
            // Moves back to the position saved at selection time; movePoint also recomputes the
            // adjacent middles.
            movePoint(pointIndex, src);
        }
    }

    private class BreakAction implements Action {
        private int pointIndex;

        public BreakAction(int index) {
            pointIndex = index;
        }

        @Override
        public void execute() {
            // Replaces the middle index with the new point index, so undo deletes that point and
            // deletePoint_n puts a single middle back between its neighbors.
            pointIndex = breakLine_n(pointIndex);
        }

        @Override
        public void undo() {
            deletePoint_n(pointIndex);
        }
    }
}
