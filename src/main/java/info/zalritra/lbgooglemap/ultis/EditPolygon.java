/*
 * Lets the user build and edit a polygon on a GoogleMap. Map taps append vertices, tapping a
 * marker selects it, and a drag handle view called finger moves the selected vertex or turns a
 * midpoint marker into a new vertex. Each vertex lives in three places that must stay aligned: the
 * GPoint list from getPoints(), the vertex markers in mks, and the even slots of the polygon's
 * point list. Midpoint markers in cts fill the odd slots. Adds, deletions and line breaks are
 * pushed as Action objects whose execute and undo call the *_n methods. A finished drag is
 * recorded as a MoveAction when the selection is cleared.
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
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.adapter.InforWindowPointAdapter;
import info.zalritra.lbgooglemap.entity.GPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are added and removed with addView/removeAllViews, and here the finger is the only
 * child ever added.
 */
public class EditPolygon extends EditableView {

    /**
     * Vertex k has code k + 1 and midpoint k has code -(k + 1). Each marker's title holds the same
     * code as a string, so parsing a clicked marker's title gives back its selection. For example,
     * cmk = -3 selects cts.get(2).
     */
    public int cmk = 0; // 0: Unselect, >0 point, <0 mid
    /**
     * Drag handle sized 40x70 dp. Its top-center is placed on the selected marker's screen point,
     * which matches the selected icon anchored at (0.5, 0).
     */
    public View finger;
    /**
     * Position of the selected vertex at the moment it was selected. clearSelect compares against
     * it to decide whether to record a MoveAction. It stays null for midpoint selections.
     */
    private LatLng startPos;
    /**
     * mks holds vertex markers in polygon order. cts[k] is the midpoint marker between mks[k] and
     * mks[(k + 1) % n], and cts stays empty while there are fewer than three vertices.
     */
    public List<Marker> mks, cts;
    /**
     * Touch position inside the finger at ACTION_DOWN. It is subtracted during moves so the handle
     * does not jump so that its corner sits under the touch.
     */
    public float dragOffsetX, dragOffsetY;
    /**
     * Screen origin of this view, refreshed in onLayout, used to turn raw touch coordinates into
     * margins.
     */
    public int left, top;
    public GoogleMap mMap;
    /**
     * Its point list interleaves the two marker kinds: vertex k at index 2k and midpoint k at
     * index 2k + 1.
     */
    private Polygon polygon;
    private Activity mActivity;
    /**
     * Undo history. It is replaced in edit and loadPoints, so loading or switching maps discards
     * earlier undo steps.
     */
    private ActionStack actions;
    private DataChangeListener listener;

    public EditPolygon(Context context) {
        super(context);
        // The cast requires an Activity context, otherwise a ClassCastException is thrown. The
        // info window adapter also receives this Activity.
        mActivity = (Activity) context;
    }

    public EditPolygon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity) context;
    }

    @Override
    public void edit(GoogleMap map) {
        // Detaching from a previous map: the selection is cleared while its markers still exist,
        // then all overlays and listeners are removed.
        if (mMap != null) {
            clearSelect();
            mMap.clear();
            mMap.setOnMapClickListener(null);
            mMap.setOnMarkerClickListener(null);
            mMap.setOnCameraChangeListener(null);
            this.setOnTouchListener(null);
            finger = null;
        }
        // Passing null only detaches.
        if (map != null) {
            initFinger();
            mMap = map;
            // Starts with no points and no markers; every later change arrives through the
            // listeners installed below.
            this.setPoints(new ArrayList<GPoint>());
            mks = new ArrayList<>();
            cts = new ArrayList<>();
            mMap.setInfoWindowAdapter(new InforWindowPointAdapter(mActivity));

            actions = new ActionStack();

            // Keeps the finger on the selected marker while the camera moves, and hides it while
            // the marker is outside the visible region.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (hasPointSelected()) {
                        List<Marker> lst = (cmk > 0) ? mks : cts;
                        // Same decoding of cmk used throughout: cmk = 2 means mks[1], and cmk = -2
                        // means cts[1].
                        int index = (cmk > 0) ? cmk - 1 : -cmk - 1;

                        Marker c = lst.get(index);

                        if (mMap.getProjection().getVisibleRegion().latLngBounds.contains(c.getPosition())) {
                            if (finger.getVisibility() != View.VISIBLE)
                                finger.setVisibility(View.VISIBLE);
                            Point pos = mMap.getProjection().toScreenLocation(c.getPosition());
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) finger.getLayoutParams();
                            // Centres the handle horizontally on the marker with its top edge on
                            // the marker, the inverse of getFinger().
                            params.leftMargin = pos.x - params.width / 2;
                            params.topMargin = pos.y;

                            finger.setLayoutParams(params);
                        } else {
                            if (finger.getVisibility() != View.GONE)
                                finger.setVisibility(View.GONE);
                        }
                    }
                }
            });

            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap while anything is selected only deselects. Otherwise a vertex is
                    // appended at the end if isAddable() allows it.
                    if (hasPointSelected()) {
                        clearSelect();
                    } else {
                        if (isAddable()) {
                            try {
                                addPoint(getCount(), new GPoint(latLng.latitude, latLng.longitude));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });

            mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    try {
                        // Positive titles select vertices and negative ones select midpoints.
                        // Returning true consumes the click, so the map's default marker-click
                        // behaviour does not run.
                        selectPoint(Integer.parseInt(marker.getTitle()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }
    }

    public void initFinger() {
        finger = new View(getContext());
        // Density converts dp to pixels. The 40x70 dp size matches the selected icon bitmap from
        // getPointIcon.
        float scale = getContext().getResources().getDisplayMetrics().density;
        finger.setLayoutParams(new RelativeLayout.LayoutParams((int) (40 * scale), (int) (70 * scale)));

        // The listener is attached only if editing is enabled when the finger is created, and the
        // check inside repeats this for each event.
        if (isEditable()) {
            finger.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isEditable())
                        return false;
                    // Returning true for ACTION_DOWN is what makes the later MOVE events of the
                    // same gesture reach this listener.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            dragOffsetX = event.getX();
                            dragOffsetY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (finger.getParent() != null) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) finger.getLayoutParams();

                                // Raw coordinates are screen-based. Subtracting the grab offset
                                // and this view's screen origin gives margins inside this view.
                                // For example, rawX 500, dragOffsetX 20 and left 0 give leftMargin
                                // 480.
                                params.leftMargin = (int) (event.getRawX() - dragOffsetX) - left;
                                params.topMargin = (int) (event.getRawY() - dragOffsetY) - top;

                                finger.setLayoutParams(params);

                                // Dragging a midpoint turns it into a real point first
                                if (cmk < 0) {
                                    // breakLine_n leaves cmk positive for the new vertex, so the
                                    // lines below can index mks with cmk - 1.
                                    breakLine(-cmk - 1);
                                }
                                // The finger's top-center is the map point under the handle,
                                // converted back to LatLng.
                                LatLng pos = mMap.getProjection().fromScreenLocation(getFinger());
                                mks.get(cmk - 1).showInfoWindow();

                                // Marker, data and polygon are updated on every move event, but no
                                // action is recorded here; clearSelect records the MoveAction
                                // later.
                                movePoint(cmk - 1, pos);

                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Screen point the handle indicates: the horizontal centre of the finger at its top edge. With
     * width 40 and leftMargin 80 this gives x = 100.
     */
    public Point getFinger() {
        return new Point(((RelativeLayout.LayoutParams) finger.getLayoutParams()).leftMargin + finger.getLayoutParams().width / 2, ((RelativeLayout.LayoutParams) finger.getLayoutParams()).topMargin);
    }

    @Override
    public LatLng getLatLongiSelected() {
        // getSelectedIndex gives -1 for a midpoint or no selection, so only a selected vertex
        // yields a position; otherwise the result is null.
        int index = getSelectedIndex();

        if (mks != null && mks.size() > 0 && mMap != null && index >= 0 && index < mks.size())
            return mks.get(index).getPosition();

        return null;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int[] location = new int[2];
        // Re-read on every layout so that left and top follow the view if it moves on screen.
        getLocationOnScreen(location);
        left = location[0];
        top = location[1];
    }

    @Override
    public void selectNext() {
        // Steps through vertices only. From no selection, or from the last vertex (cmk ==
        // mks.size()), it wraps to vertex 0. With 4 vertices, cmk 2 (vertex 1) gives
        // selectPoint(3), which is vertex 2.
        if (getPoints() != null && getPoints().size() != 0) {
            if (cmk == 0 || cmk == mks.size()) {
                selectPoint(1);
            } else {
                // For midpoint k, -cmk is k + 1, so selectPoint(k + 2) picks the vertex after that
                // midpoint; after the last midpoint that is the first vertex.
                int code = cmk;
                if (code < 0) {
                    code = -code;
                }
                selectPoint(code % mks.size() + 1);
            }
            // Each branch above selects a vertex, so the camera centres on that marker.
            int selected = getSelectedIndex();
            if (mMap != null && selected >= 0 && selected < mks.size())
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mks.get(selected).getPosition()));
        }
    }

    @Override
    public void selectPrevious() {
        if (mks != null && mks.size() != 0) {
            if (cmk == 0) {
                selectPoint(1);
            } else {
                // For vertex k (cmk = k + 1) the code becomes k, which means vertex k - 1. For
                // midpoint k the code becomes k + 1, the vertex that starts that edge. Vertex 0
                // gives 0, which wraps to mks.size(). For example, with 4 vertices, cmk 1 leads to
                // selectPoint(4).
                int code = cmk < 0 ? -cmk : cmk - 1;
                if (code == 0) {
                    code = mks.size();
                }
                selectPoint(code);
            }
            int selected = getSelectedIndex();
            if (mMap != null && selected >= 0 && selected < mks.size())
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mks.get(selected).getPosition()));
        }
    }

    @Override
    public void addPointGPS(LatLng pos) {
        // Follows the same rules as a map tap, using a position supplied by the caller.
        if (hasPointSelected()) {
            clearSelect();
        } else {
            if (isAddable()) {
                try {
                    addPoint(getCount(), new GPoint(pos.latitude, pos.longitude));
                } catch (Exception e) {
                }
            }
        }
    }

    public void selectPoint(int code) {
        if (code == 0) {
            clearSelect();
        } else {
            // Only one marker is selected at a time. The previous one is restored first, which may
            // record a MoveAction for it.
            if (hasPointSelected()) {
                clearSelect();
            }
            cmk = code;
            Marker marker = null;
            if (code > 0) {
                // The tall selected icon is anchored at its top-center so it hangs below the
                // point, where the finger is drawn.
                mks.get(cmk - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(true, false)));
                mks.get(cmk - 1).setAnchor(0.5F, 0F);
                marker = mks.get(cmk - 1);
                // Remembered so clearSelect can tell whether a drag changed this vertex.
                startPos = marker.getPosition();
            } else {
                cts.get(-code - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(true, false)));
                cts.get(-cmk - 1).setAnchor(0.5F, 0F);
                marker = cts.get(-cmk - 1);
            }
            // The finger is this view's only child while something is selected.
            removeAllViews();

            Point pos = mMap.getProjection().toScreenLocation(marker.getPosition());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) finger.getLayoutParams();

            params.leftMargin = pos.x - params.width / 2;
            params.topMargin = pos.y;

            finger.setLayoutParams(params);

            addView(finger);

            marker.showInfoWindow();

            // Listeners receive -1 when a midpoint is selected.
            if (listener != null)
                listener.onSelectedChange(getSelectedIndex());
        }
    }

    @Override
    public void addPoint(int index, GPoint pos) {
        try {
            // AddAction's execute calls addPoint_n, and its undo deletes the same index. Any
            // exception from pushing is caught and dropped.
            actions.push(new AddAction(index, pos));
        } catch (Exception e) {
        }
    }

    @Override
    public void deletePoint(int index) {
        // Out-of-range indexes are ignored. The GPoint object at that index is captured so that
        // undo can put it back there.
        if (index >= 0 && index < getPoints().size()) {
            try {
                actions.push(new DeleteAction(index, getPoints().get(index)));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getSelectedIndex() {
        // Vertex index for a vertex selection; -1 when nothing or a midpoint is selected.
        if (cmk > 0) {
            return cmk - 1;
        }
        return -1;
    }

    public void clearSelect() {
        // Restores the unselected icon, centred anchor and hidden info window of whichever marker
        // cmk names, then removes the finger.
        if (cmk != 0) {
            if (cmk < 0) {
                cts.get(-cmk - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, true)));
                cts.get(-cmk - 1).setAnchor(0.5F, 0.5F);
                cts.get(-cmk - 1).hideInfoWindow();
            } else {
                mks.get(cmk - 1).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, false)));
                mks.get(cmk - 1).setAnchor(0.5F, 0.5F);
                mks.get(cmk - 1).hideInfoWindow();
                LatLng pos = mks.get(cmk - 1).getPosition();
                // Coordinates are compared exactly. Any drag that changed the vertex is recorded
                // as a MoveAction holding its start position, so undo moves it back; a selection
                // without movement records nothing.
                if (startPos != null && (pos.latitude != startPos.latitude || pos.longitude != startPos.longitude)) {
                    actions.push(new MoveAction(cmk - 1, startPos));
                }
                startPos = null;
            }
            cmk = 0;
            removeAllViews();

            if (listener != null)
                listener.onSelectedChange(getSelectedIndex());
        }
    }

    /**
     * Returns one of three icons sized in dp: the 40x70 dp selected pin (isMid is ignored in that
     * case), a 16 dp vertex square, or an 8 dp midpoint square drawn in code.
     */
    private Bitmap getPointIcon(boolean isSelected, boolean isMid) {
        float scale = getContext().getResources().getDisplayMetrics().density;

        if (isSelected) {
            Bitmap bmp = Bitmap.createBitmap((int) (40 * scale), (int) (70 * scale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_point_selected);
            drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            drawable.draw(canvas);
            return bmp;
        } else if (!isMid) {
            int k = (int) (16 * scale);
            Bitmap bmp = Bitmap.createBitmap(k, k, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_point);
            drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            drawable.draw(canvas);
            return bmp;
        } else {
            int k = (int) (8 * scale);
            Bitmap bmp = Bitmap.createBitmap(k, k, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);

            Paint ptPaint = new Paint();
            ptPaint.setColor(Color.WHITE);
            // The stroke is centred on the bitmap edges, so only its inner half falls inside the
            // bitmap.
            ptPaint.setStrokeWidth(4 * scale);
            ptPaint.setStyle(Paint.Style.FILL);
            // White square with a black outline
            canvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(), ptPaint);
            ptPaint.setStyle(Paint.Style.STROKE);
            ptPaint.setColor(Color.BLACK);
            canvas.drawRect(0, 0, bmp.getWidth(), bmp.getHeight(), ptPaint);
            return bmp;
        }
    }

    public boolean hasPointSelected() {
        return cmk != 0;
    }

    /**
     * Turns midpoint selectIndex into vertex selectIndex + 1 by reusing its marker, then adds a
     * new midpoint on each side. It returns the new vertex index, or -1 when there are fewer than
     * three vertices or the index is out of range. For example, with 4 vertices and selectIndex 1,
     * the midpoint between vertices 1 and 2 becomes vertex 2, and the old vertices 2 and 3 become
     * 3 and 4.
     */
    public int breakLine_n(int selectIndex) {
        if (getCount() >= 3) {
            if (selectIndex < cts.size() && selectIndex >= 0) {
                // Whether the broken midpoint is the selected one, in which case it keeps the
                // selected icon and top anchor.
                boolean isSelected = -selectIndex - 1 == cmk;
                LatLng pos1 = mks.get(selectIndex).getPosition();
                LatLng midPos = cts.get(selectIndex).getPosition();
                LatLng pos2 = null;
                // The last midpoint closes the ring, so its far end is vertex 0.
                if (selectIndex == cts.size() - 1) {
                    pos2 = mks.get(0).getPosition();
                } else
                    pos2 = mks.get(selectIndex + 1).getPosition();

                // mid0 lies on the edge from the previous vertex to the new one, and mid1 on the
                // edge from the new vertex to the next one.
                LatLng mid0 = getCenter(midPos, pos1);
                LatLng mid1 = getCenter(pos2, midPos);

                cts.get(selectIndex).setIcon(BitmapDescriptorFactory.fromBitmap(getPointIcon(isSelected, false)));
                cts.get(selectIndex).setAnchor(0.5F, isSelected ? 0F : 0.5F);

                // The marker keeps its map position, so the new vertex appears exactly where the
                // midpoint was.
                Marker marker = cts.remove(selectIndex);
                mks.add(selectIndex + 1, marker);
                getPoints().add(selectIndex + 1, new GPoint(marker.getPosition().latitude, marker.getPosition().longitude));


                // Inserting mid1 first and then mid0 at the same index leaves mid0 at selectIndex
                // and mid1 at selectIndex + 1.
                addMarker(selectIndex, mid1, true);
                addMarker(selectIndex, mid0, true);

                for (int i = selectIndex; i < mks.size(); i++) {
                    mks.get(i).setTitle(String.valueOf(i + 1));
                }

                for (int i = selectIndex; i < cts.size(); i++) {
                    cts.get(i).setTitle(String.valueOf(-i - 1));
                }

                // Slot 2 * selectIndex + 1 already holds the new vertex's position, so only the
                // two new midpoints are inserted. The higher index goes first so the lower index
                // stays valid, giving the order vertex, mid0, new vertex, mid1.
                List<LatLng> points = getPolyPoints();
                points.add(2 * selectIndex + 2, mid1);
                points.add(2 * selectIndex + 1, mid0);
                polygon.setPoints(points);
                // Keep the selection pointing at the same marker after the indices shifted
                if (isSelected) {
                    // The selected midpoint is now vertex selectIndex + 1, whose code is
                    // selectIndex + 2.
                    cmk = (selectIndex) + 2;
                } else if (selectIndex + 1 < cmk) {
                    // Vertices at index selectIndex + 1 or later shift up by one. For example,
                    // with selectIndex 1, cmk 3 becomes 4.
                    cmk++;
                } else if (cmk < -selectIndex - 1) {
                    // Midpoints after selectIndex move one index on, so their negative code drops
                    // by one.
                    cmk--;
                }
                return selectIndex + 1;
            }
        }
        return -1;
    }

    @Override
    public void breakLine(int selectIndex) {
        try {
            // BreakAction stores the vertex index returned by breakLine_n, so that its undo
            // deletes that vertex.
            actions.push(new BreakAction(selectIndex));
        } catch (Exception e) {
        }
    }

    private void addMarker(int position, LatLng pos, boolean isMid) {
        // Inserts a vertex or midpoint marker at position and renumbers the titles after it, so
        // each title keeps matching its code. The polygon is not touched here.
        if (isMid) {
            cts.add(position, mMap.addMarker(new MarkerOptions().draggable(false).position(pos).title(String.valueOf(-position - 1)).icon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, true))).infoWindowAnchor(0.5F, 0).anchor(0.5F, 0.5F)));
            for (int i = position + 1; i < cts.size(); i++) {
                cts.get(i).setTitle(String.valueOf(-i - 1));
            }
        } else {
            mks.add(position, mMap.addMarker(new MarkerOptions().draggable(false).position(pos).title(String.valueOf(position + 1)).icon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, false))).infoWindowAnchor(0.5F, 0).anchor(0.5F, 0.5F)));

            for (int i = position + 1; i < mks.size(); i++) {
                mks.get(i).setTitle(String.valueOf(i + 1));
            }
        }
    }

    private void addMarker(LatLng pos, boolean isMid) {
        // Appends a marker with the title for the next index. Callers that create markers in
        // order, such as loadPoints, need no renumbering.
        if (isMid) {
            cts.add(mMap.addMarker(new MarkerOptions().draggable(false).position(pos).title(String.valueOf(-cts.size() - 1)).icon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, true))).infoWindowAnchor(0.5F, 0).anchor(0.5F, 0.5F)));
        } else {
            mks.add(mMap.addMarker(new MarkerOptions().draggable(false).position(pos).title(String.valueOf(mks.size() + 1)).icon(BitmapDescriptorFactory.fromBitmap(getPointIcon(false, false))).infoWindowAnchor(0.5F, 0).anchor(0.5F, 0.5F)));
        }
    }

    // The polygon's point list repeats the first point at the end; drop it
    private List<LatLng> getPolyPoints() {
        // The returned list is edited and handed back through polygon.setPoints. Every caller uses
        // it only when three or more vertices, and so a polygon, exist.
        List<LatLng> points = polygon.getPoints();
        points.remove(points.size() - 1);
        return points;
    }

    public void deletePoint_n(int index) {
        // Removes vertex index from data, markers and polygon, and merges its two neighbouring
        // midpoints into one. If fewer than three vertices remain, the polygon and all midpoints
        // are removed instead.
        if (index >= 0 && index < getCount()) {
            if (getCount() != 0) {
                // The selection is cleared first because indexes are about to shift. This may
                // record a MoveAction for a dragged vertex.
                clearSelect();
                getPoints().remove(index);
                // Marker.remove() also takes the marker off the map.
                mks.remove(index).remove();
                for (int i = 0; i < mks.size(); i++) {
                    mks.get(i).setTitle(String.valueOf(i + 1));
                }
                if (getCount() < 3) {
                    for (int i = cts.size() - 1; i >= 0; i--)
                        cts.remove(i).remove();
                    // The field keeps the removed polygon object; addPoint_n creates a new one
                    // when the count returns to three.
                    if (polygon != null)
                        polygon.remove();
                } else {
                    // Removes the midpoint after the deleted vertex, then the one before it. For
                    // index 0 that earlier midpoint is the closing one, now at cts.size() - 1.
                    cts.remove(index).remove();
                    cts.remove((index == 0) ? cts.size() - 1 : index - 1).remove();

                    // Neighbours of the deleted vertex: the previous one (wrapping to the last)
                    // and the one that moved into index (wrapping to 0 when the last vertex was
                    // deleted).
                    LatLng pos1 = mks.get((index == 0) ? mks.size() - 1 : index - 1).getPosition();
                    LatLng pos2 = mks.get((index == mks.size()) ? 0 : index).getPosition();

                    LatLng mid = getCenter(pos1, pos2);
                    // The merged midpoint takes the earlier edge's place. For index 0 it goes at
                    // the end, since that edge joins the last vertex to the new first one.
                    addMarker(index == 0 ? cts.size() : index - 1, mid, true);

                    for (int i = (index == 0) ? 0 : index - 1; i < cts.size(); i++) {
                        cts.get(i).setTitle(String.valueOf(-i - 1));
                    }

                    // Worked case, index 2 of 4: [v0,m0,v1,m1,v2,m2,v3,m3] becomes
                    // [v0,m0,v1,mid,v3,m3]. v2 is overwritten with mid, then m2 and m1 are
                    // removed, higher index first.
                    List<LatLng> points = getPolyPoints();

                    points.set(2 * index, mid);

                    if (points.size() > 2 * index + 1)
                        points.remove(2 * index + 1);

                    if (points.size() > 2 * index - 1 && index > 0)
                        points.remove(2 * index - 1);
                    else if (index == 0) {
                        // Drop the old last midpoint and move the new one to the end to stay aligned with the markers
                        points.remove(points.size() - 1);
                        points.add(points.remove(0));
                    }

                    polygon.setPoints(points);
                }
                if (listener != null)
                    listener.onDataChanged();
            }
        }
    }

    public void movePoint(int index, LatLng pos) {
        // Moves vertex index in the marker and the data. When a polygon exists, it also recomputes
        // that vertex's slot and both adjacent midpoints. Called on every drag step and by
        // MoveAction.undo.
        if (index >= 0 && index < getCount()) {
            mks.get(index).setPosition(pos);
            // update data
            getPoints().get(index).setPosition(pos.latitude, pos.longitude);
            // With fewer than three vertices there are no midpoints or polygon to update, and the
            // listener is not called.
            if (getCount() >= 3) {
                List<LatLng> poly_points = getPolyPoints();
                poly_points.set(2 * index, pos);

                // Index of the edge that ends at this vertex. For index 0 this is the closing edge
                // from the last vertex.
                int last = index == 0 ? mks.size() - 1 : index - 1;

                LatLng mid0 = getCenter(mks.get(last).getPosition(), pos);
                cts.get(last).setPosition(mid0);
                poly_points.set(2 * last + 1, mid0);

                // The next vertex wraps to 0 when the last vertex is moved.
                LatLng mid1 = getCenter(pos, mks.get(index + 1 == mks.size() ? 0 : index + 1).getPosition());
                cts.get(index).setPosition(mid1);
                poly_points.set(2 * index + 1, mid1);

                polygon.setPoints(poly_points);
                if (listener != null)
                    listener.onDataChanged();
            }
        }
    }

    @Override
    public void setDataChangeListener(DataChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean hasChanged() {
        // True while the undo stack holds any action, including recorded drags; edit and
        // loadPoints start a new, empty stack.
        return (actions != null && actions.size() > 0);
    }

    @Override
    public void undo() {
        try {
            // Clearing first records an unfinished drag as a MoveAction before the pop, and
            // removes the finger before markers change. Any exception is ignored.
            clearSelect();
            actions.pop();
        } catch (Exception e) {
        }
    }

    public void addPoint_n(int position, GPoint p) {
        // Inserts vertex p at position in data, markers and polygon. The polygon is created when
        // the count reaches three; after that, each insert repairs the midpoints around the new
        // vertex. The repair differs for a middle, front (0) or end (count - 1) position.
        getPoints().add(position, p);
        LatLng pos = new LatLng(p.getLat(), p.getLng());
        addMarker(position, pos, false);

        // Third vertex: all three midpoints and the polygon are built from scratch, and the edge
        // from i == 2 wraps back to vertex 0.
        if (getCount() == 3) {
            List<LatLng> points = new ArrayList<>();
            for (int i = 0; i < mks.size(); i++) {
                points.add(mks.get(i).getPosition());
                LatLng mid = getCenter(mks.get(i).getPosition(), mks.get((i == 2) ? 0 : i + 1).getPosition());
                addMarker(mid, true);
                points.add(mid);
            }
            polygon = mMap.addPolygon(new PolygonOptions().geodesic(true).addAll(points).fillColor(Color.argb(63, 255, 0, 0)).strokeColor(Color.BLACK).strokeWidth(2.0F));
        } else if (getCount() > 3) {
            List<LatLng> points = getPolyPoints();
            // The new vertex goes into even slot 2 * position.
            points.add(2 * position, pos);

            if (position > 0 && position < getCount() - 1) {
                // Middle insert: the midpoint spanning the old edge is replaced by one on each new
                // edge. Slot 2 * position - 1 is reused for mid0, and mid1 is inserted after the
                // vertex.
                cts.remove(position - 1).remove();
                LatLng mid0 = getCenter(mks.get(position - 1).getPosition(), pos);
                LatLng mid1 = getCenter(pos, mks.get(position + 1).getPosition());
                addMarker(position - 1, mid0, true);
                addMarker(position, mid1, true);
                points.set(2 * position - 1, mid0);
                points.add(2 * position + 1, mid1);
            } else if (position <= 0) {
                // Front insert: the closing midpoint now spans from the last vertex to the new
                // one, and a new midpoint joins the new vertex to the old first vertex, now
                // mks[1].
                LatLng mid0 = getCenter(mks.get(mks.size() - 1).getPosition(), pos);
                LatLng mid1 = getCenter(pos, mks.get(1).getPosition());
                cts.get(cts.size() - 1).setPosition(mid0);
                addMarker(0, mid1, true);
                points.set(points.size() - 1, mid0);
                points.add(1, mid1);
            } else if (position >= getCount() - 1) {
                // End insert: the old closing midpoint, second to last after the append, now spans
                // from the old last vertex to the new one. A new closing midpoint joins the new
                // vertex to vertex 0.
                LatLng mid0 = getCenter(mks.get(mks.size() - 2).getPosition(), pos);
                LatLng mid1 = getCenter(pos, mks.get(0).getPosition());
                cts.get(cts.size() - 1).setPosition(mid0);
                addMarker(mid1, true);
                points.set(points.size() - 2, mid0);
                points.add(mid1);
            }
            polygon.setPoints(points);
        }

        // Renumbering starts one before position because the midpoint before the insertion point
        // may have been replaced.
        for (int i = (position == 0) ? 0 : position - 1; i < mks.size(); i++) {
            mks.get(i).setTitle(String.valueOf(i + 1));
        }

        for (int i = (position == 0) ? 0 : position - 1; i < cts.size(); i++) {
            cts.get(i).setTitle(String.valueOf(-i - 1));
        }
        if (listener != null)
            listener.onDataChanged();
    }

    @Override
    public void loadPoints(List<GPoint> points) {
        // Replaces everything with the given list, resets undo history and fits the camera. It
        // does nothing until edit() has set a map.
        if (mMap != null) {
            // Cleared before mMap.clear() so the selected marker is restored while it still
            // exists.
            clearSelect();
            getPoints().clear();
            setPoints(points);
            mMap.clear();
            mks.clear();
            cts.clear();
            actions = new ActionStack();
            int nPoints = points.size();
            // An empty list leaves the map cleared and does not notify the listener.
            if (nPoints == 0)
                return;
            // One point: a single vertex marker, with the camera at zoom 16.
            if (nPoints == 1) {
                LatLng pos = new LatLng(points.get(0).getLat(), points.get(0).getLng());
                addMarker(pos, false);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 16));
                if (listener != null)
                    listener.onDataChanged();
            } else if (nPoints == 2) {
                LatLng pos1 = new LatLng(points.get(0).getLat(), points.get(0).getLng());
                LatLng pos2 = new LatLng(points.get(1).getLat(), points.get(1).getLng());

                addMarker(pos1, false);
                addMarker(pos2, false);

                // Two points: no polygon, and the camera fits both points with 20 dp padding.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(pos1);
                builder.include(pos2);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics());
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
                if (listener != null)
                    listener.onDataChanged();
            } else {
                List<LatLng> poly_points = new ArrayList<>();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Three or more: each vertex is followed by the midpoint to the next one, wrapping
                // to point 0, so markers and polygon slots come out in the interleaved order.
                for (int i = 0; i < nPoints; i++) {
                    LatLng pos1 = new LatLng(points.get(i).getLat(), points.get(i).getLng());
                    LatLng pos2;
                    if (i < nPoints - 1) {
                        pos2 = new LatLng(points.get(i + 1).getLat(), points.get(i + 1).getLng());
                    } else {
                        pos2 = new LatLng(points.get(0).getLat(), points.get(0).getLng());
                    }
                    LatLng mid = getCenter(pos1, pos2);
                    addMarker(pos1, false);
                    addMarker(mid, true);

                    poly_points.add(pos1);
                    poly_points.add(mid);

                    // Only vertices are included in the camera bounds.
                    builder.include(pos1);
                }

                polygon = mMap.addPolygon(new PolygonOptions().addAll(poly_points).geodesic(true).strokeWidth(4.0F).strokeColor(Color.BLACK).fillColor(Color.argb(63, 255, 0, 0)));
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics());
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
                if (listener != null)
                    listener.onDataChanged();
            }
        }
    }

    /**
     * execute removes the vertex at index, and undo re-inserts the captured GPoint at the same
     * index.
     */
    private class DeleteAction implements Action {
        private int index;
        private GPoint point;

        public DeleteAction(int index, GPoint point) {
            this.index = index;
            this.point = point;
        }

        @Override
        public void execute() {
            deletePoint_n(index);
        }

        @Override
        public void undo() {
            addPoint_n(index, point);
        }
    }

    private class BreakAction implements Action {

        /**
         * Holds the midpoint index until execute runs, then the vertex index returned by
         * breakLine_n, which undo deletes.
         */
        private int index;

        public BreakAction(int index) {
            this.index = index;
        }

        @Override
        public void execute() {
            index = breakLine_n(index);
        }

        @Override
        public void undo() {
            deletePoint_n(index);
        }

    }

    /**
     * undo deletes the vertex at the index where it was added.
     */
    private class AddAction implements Action {
        private int index;
        private GPoint point;

        public AddAction(int index, GPoint point) {
            this.index = index;
            this.point = point;
        }

        @Override
        public void execute() {
            addPoint_n(index, point);
        }

        @Override
        public void undo() {
            deletePoint_n(index);
        }
    }

    /**
     * Records a finished drag. The move already happened through movePoint, so execute is empty
     * and undo moves vertex index back to src.
     */
    private class MoveAction implements Action {
        private int index;
        private LatLng src;

        public MoveAction(int index, LatLng src) {
            this.index = index;
            this.src = src;
        }

        @Override
        public void execute() {
        }

        @Override
        public void undo() {
            movePoint(index, src);
        }
    }
}
