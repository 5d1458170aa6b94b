/*
 * Shows a list of files as cards in a RecyclerView, each with its name and a thumbnail, and with
 * buttons to share or delete the file. Each file's kind is decided from its name: names containing
 * ".mp4" are treated as video, names containing ".mp3" as audio, and all others as images. The
 * same test picks the thumbnail, the share MIME type and the extra key passed to SinglePhotoView.
 * The adapter keeps the list the caller passed in and changes it in place. When a delete leaves
 * the list empty, it tells the RecylerViewUpdated callback.
 */
package image.compressor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import image.compressor.R;
import image.compressor.imgui.SinglePhotoView;
import image.compressor.interfaces.RecylerViewUpdated;
import image.compressor.utils.Const;
import image.compressor.utils.util;

import java.io.File;
import java.util.ArrayList;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MyViewHolder> {

    /**
     * This is the caller's own list object, so each delete below also removes the file from the
     * caller's list.
     */
    ArrayList<File> array_data;
    Context context;
    RecylerViewUpdated viewUpdated;

    public MediaListAdapter(Context context, ArrayList<File> array_data,RecylerViewUpdated viewUpdated) {
        this.array_data = array_data;
        this.context = context;
        this.viewUpdated = viewUpdated;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_view, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.tv_title.setText(array_data.get(position).getName());
        try {
            Uri videoUri = Uri.fromFile(array_data.get(position));
            // A recycled row may come from a video, so the icon is hidden unless this one is.
            holder.iv_player_icon.setVisibility(View.GONE);
            // This is a substring test on the whole name, so "clip.mp4.jpg" is treated as a video
            // and gets the player icon.
            if (array_data.get(position).getName().contains(".mp4")) {
                holder.iv_player_icon.setVisibility(View.VISIBLE);
                // thumbnail(0.5f) shows a half-resolution preview first, while the full frame
                // loads.
                Glide.with(context)
                        .load(videoUri)
                        .thumbnail(0.5f)
                        .into(holder.iv_thumbnail);
            }else if (array_data.get(position).getName().contains(".mp3")) {
                Glide.with(context)
                        .load(R.drawable.mp3)
                        .into(holder.iv_thumbnail);
            }else {
                // Images skip both of Glide's caches, so a file rewritten at the same path is
                // shown with its current content.
                Glide.with(context).
                        load(videoUri)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .into(holder.iv_thumbnail);
            }

        } catch (Exception ignored) {

        }

        // The listener captures the position from bind time and reads the file there when tapped.
        holder.cv_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SinglePhotoView.class);
                // The extra key follows the same name test as the thumbnail: video_url, mp3_url or
                // img_uri, each sent with the file's details.
                if (array_data.get(position).getName().contains(".mp4")) {
                    intent.putExtra("video_url", array_data.get(position).getAbsolutePath())
                            .putExtra("details", util.getbasicDetails(array_data.get(position)));
                } else if (array_data.get(position).getName().contains(".mp3")) {
                    intent.putExtra("mp3_url", array_data.get(position).getAbsolutePath())
                            .putExtra("details", util.getbasicDetails(array_data.get(position)));
                } else {
                    intent.putExtra("img_uri", array_data.get(position).getAbsolutePath())
                            .putExtra("details", util.getbasicDetails(array_data.get(position)));
                }
                context.startActivity(intent);
                util.animateSplit(context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return array_data.size();
    }

    /**
     * The holder is an inner class so its listeners can reach array_data and the adapter's notify
     * methods.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        Context context;
        private ImageView iv_thumbnail, iv_player_icon, vDelete, vShare;
        private TextView tv_title;
        private CardView cv_item;

        public MyViewHolder(View v) {
            super(v);
            context = v.getContext();
            iv_thumbnail = v.findViewById(R.id.iv_thumbnail);
            iv_player_icon = v.findViewById(R.id.iv_player_icon);
            tv_title = v.findViewById(R.id.vtitle);
            cv_item = v.findViewById(R.id.cv_item);
            vShare = v.findViewById(R.id.btn_vshare);
            vDelete = v.findViewById(R.id.btn_vdelete);

            // This listener is set once per holder and looks up the current row through
            // getAdapterPosition when it is clicked.
            vShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (array_data.get(getAdapterPosition()).getName().contains(".mp4"))
                        shareIntent.setType("video/*");
                    else if (array_data.get(getAdapterPosition()).getName().contains(".mp3"))
                        shareIntent.setType("audio/*");
                    else
                        shareIntent.setType("image/*");

                    // The authority is the package name plus ".provider". If no FileProvider is
                    // declared with that authority, getUriForFile throws IllegalArgumentException.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", array_data.get(getAdapterPosition())));
                    // Without this read grant, the receiving app could not open the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Const.shareAppLink);
                    context.startActivity(shareIntent);
                }
            });

            vDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File f = array_data.get(getAdapterPosition());
                    // If the file is already gone from disk, the click does nothing and the row
                    // stays.
                    if (f.exists()) {
                        f.delete();

                        array_data.remove(getAdapterPosition());
                        notifyItemRemoved(getAdapterPosition());
                        notifyItemRangeChanged(getAdapterPosition(), array_data.size());
                        notifyDataSetChanged();

                        // When the last file has been removed, the callback is told so that an
                        // empty state can be shown.
                        if (array_data.size()==0){
                            viewUpdated.NoItemAvailable();
                        }
                    }
                }
            });

        }
    }
}
