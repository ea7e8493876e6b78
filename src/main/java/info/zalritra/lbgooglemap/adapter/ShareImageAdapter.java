/*
 * Shows image files as thumbnails loaded with Picasso, each opening a popup menu with delete and
 * share actions when tapped. Delete removes the file from storage and then, only if that worked,
 * removes it from the adapter's list and calls notifyItemRemoved at its current index. Share sends
 * the file as a JPEG through the system chooser, using a FileProvider content URI on newer Android
 * versions. The files list is the caller's own, so a removal here changes the caller's list too.
 */
package info.zalritra.lbgooglemap.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import info.zalritra.lbgooglemap.R;

import java.io.File;
import java.util.ArrayList;

public class ShareImageAdapter extends RecyclerView.Adapter<ShareImageAdapter.ShareViewHolder> {
    private Context context;
    private ArrayList<File> files;

    public ShareImageAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(final ShareViewHolder holder, final int position) {
            // The File is captured as final so the click listener set up below works on this row's
            // file.
            final File file = files.get(position);
            RequestCreator request = Picasso.with(context).load(file);
            // The placeholder drawable shows until the file is decoded into the thumbnail.
            request.placeholder(R.drawable.ic_image_black_24dp);
            request.into(holder.imgShare);
            // popup menu share
            holder.imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is anchored to the tapped thumbnail.
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.getMenuInflater().inflate(R.menu.poup_share, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.action_delete:
                                    // If the file is already gone, nothing happens and the row
                                    // stays in the list.
                                    if (file.exists()) {
                                        try {
                                            // delete returns false when the file cannot be
                                            // removed, and then the list is left unchanged; any
                                            // exception thrown inside this block is caught and the
                                            // row also stays.
                                            if (file.delete()) {
                                                // the bound position goes stale once other items are removed
                                                int index = files.indexOf(file);
                                                // indexOf matches by path through File.equals; if
                                                // the same path appears twice, only the first entry
                                                // is removed.
                                                if (index >= 0) {
                                                    files.remove(index);
                                                    // The index is read before the removal and used for
                                                    // both calls, so the removed row animates out and
                                                    // later rows shift up without rebinding the whole
                                                    // list.
                                                    notifyItemRemoved(index);
                                                }
                                            }
                                        } catch (Exception e) {}
                                    }
                                    break;
                                case R.id.action_share:
                                    if (file.exists()) {
                                        // Directories are skipped; only regular files are shared.
                                        if (file.isFile()) {
                                            Intent share = new Intent(Intent.ACTION_SEND);
                                            // The MIME type is always image/jpeg, whatever format
                                            // the file is actually in.
                                            share.setType("image/jpeg");
                                            share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.here_location));
                                            share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.body_sent_location));
                                            // From API 24 on, passing a file URI to another app
                                            // throws, so a content URI from FileProvider is used
                                            // there; the authority string must match a provider
                                            // declared for the app, otherwise getUriForFile
                                            // throws.
                                            share.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                                    ? FileProvider.getUriForFile(context,
                                                    "info.zalritra.lbgooglemap.provider",
                                                    file)
                                                    : Uri.fromFile(file));
                                            context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_via)));
                                        }
                                    }
                                    break;
                                default:break;
                            }
                            // Returning true marks every menu click as handled, including items
                            // that match no case.
                            return true;
                        }
                    });
                    popup.show();
                }
            });

    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_image_share, viewGroup, false);
        return new ShareViewHolder(v);
    }

    static class ShareViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgShare;

        public ShareViewHolder(View itemView) {
            super(itemView);
            imgShare = itemView.findViewById(R.id.img_share);
        }
    }
}
