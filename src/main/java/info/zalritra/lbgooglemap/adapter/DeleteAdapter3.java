/*
 * Backs a ListView of files that the user can delete one by one. getView labels each row with a
 * readable form of the file name and stores the row's position in the tag of the delete icon. The
 * one shared DeleteClickListener reads that tag to know which file to remove. It then drops the
 * file from the adapter's list, deletes it from storage, and refreshes the list.
 */
package info.zalritra.lbgooglemap.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.zalritra.lbgooglemap.Map3;
import info.zalritra.lbgooglemap.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DeleteAdapter3 extends BaseAdapter {
    private static class ViewHolder {
        private TextView tv;
        private View iv;
    }
    class DeleteClickListener implements View.OnClickListener {
        final DeleteAdapter3 deleteAdapter;
        DeleteClickListener(DeleteAdapter3 deleteAdapter) {
            this.deleteAdapter = deleteAdapter;
        }
        @Override
        public void onClick(View v) {
            // The tag holds the row position set in getView. Removing that index shifts later
            // files down, and notifyDataSetChanged rebinds the rows so their tags match again.
            File file = deleteAdapter.files.remove((int) ((Integer) v.getTag()));
            file.delete();
            deleteAdapter.notifyDataSetChanged();
        }
    }
    private final View.OnClickListener deleteListener = new DeleteClickListener(this);
    private final ArrayList<File> files;
    private final LayoutInflater mInflater;
    public DeleteAdapter3(File[] files, Map3 map3) {
        // Copies the array into an ArrayList so that entries can be removed on delete.
        this.files = new ArrayList<>(Arrays.asList(files));
        this.mInflater = map3.getLayoutInflater();
    }
    @Override
    public int getCount() {
        return this.files.size();
    }
    @Override
    public Object getItem(int position) {
        return this.files.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A recycled row keeps its ViewHolder in its tag, so the listener is attached only once,
        // when the row is first inflated.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.deletelistitem, null);
            vh = new ViewHolder();
            vh.iv = convertView.findViewById(R.id.icon);
            vh.tv = (TextView) convertView.findViewById(R.id.text);
            vh.iv.setOnClickListener(this.deleteListener);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        String filename = this.files.get(position).getName();
        int timeStart;
        // For "MapsMeasure_" names, the text between the last underscore and the last dot is read
        // as epoch milliseconds and shown as a local date. If it is not a number, as in
        // "MapsMeasure_abc.txt", the full file name is shown unchanged.
        if (filename.startsWith("MapsMeasure_")) {
            timeStart = filename.lastIndexOf("_") + 1;
            try {
                filename = new Date(Long.parseLong(filename.substring(timeStart, filename.lastIndexOf(".")))).toLocaleString();
            } catch (NumberFormatException e) {
            }
        } else {
            // Other names lose their extension, so "route.kml" shows as "route".
            filename = filename.substring(0, filename.lastIndexOf("."));
        }
        vh.tv.setText(filename);
        // Set on every bind, because a recycled icon may still carry an earlier row's position.
        vh.iv.setTag(Integer.valueOf(position));
        return convertView;
    }
    public File getFile(int position) {
        return this.files.get(position);
    }
}
