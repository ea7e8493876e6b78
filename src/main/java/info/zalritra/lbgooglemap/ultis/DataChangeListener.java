package info.zalritra.lbgooglemap.ultis;

/** Told by a map shape editor (EditPolygon, EditPolyline) when its points or selection change. */
public interface DataChangeListener {

    /** A point was added, moved or removed. */
    void onDataChanged();

    /** The selection changed; position is the editor's getSelectedIndex(). */
    void onSelectedChange(int position);
}
