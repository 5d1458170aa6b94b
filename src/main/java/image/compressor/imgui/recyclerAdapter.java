/*
 * Binds a grid of compressed files; each cell has a thumbnail, labels for the new and actual size,
 * and a checkbox. The four lists given to the constructor are stored in static fields and read by
 * position, so they must be index-aligned. isSelected keeps one tick state per item, and sharelist
 * holds the FileProvider URIs of the ticked items, which outputVIEW shares. Tapping a thumbnail
 * opens photoview, passing paths and sizes for an image or only the position for a video.
 */
package image.compressor.imgui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import image.compressor.R;
import image.compressor.utils.util;

import java.io.File;
import java.util.ArrayList;

public class recyclerAdapter extends RecyclerView.Adapter<recyclerAdapter.imgHolder> {
    /**
     * These static lists are replaced for every user of this class each time a new adapter is
     * constructed.
     */
    public static ArrayList<String> cIMG = new ArrayList<>();
    public static ArrayList<String> oIMG = new ArrayList<>();
    public static ArrayList<String> cSize = new ArrayList<>();
    public static ArrayList<String> oSize = new ArrayList<>();
    public static ArrayList<Uri> sharelist = new ArrayList<>();
    /**
     * One flag per item, reapplied on every bind so a recycled cell does not keep another item's
     * tick.
     */
    private static ArrayList<Boolean> isSelected = new ArrayList<>();
    private static String newSizeLabel = "New Size   : ";
    private static String actualSizeLabel = "Actual Size: ";
    Context context;
    boolean isForIMG;

    public recyclerAdapter(boolean isForIMG, ArrayList<String> cIMG, ArrayList<String> oIMG, ArrayList<String> cSize, ArrayList<String> oSize) {
        this.isForIMG = isForIMG;
        this.oIMG = oIMG;
        this.cIMG = cIMG;
        this.cSize = cSize;
        this.oSize = oSize;

        //by default all are unselected, with no ticks left from an earlier list
        isSelected.clear();
        sharelist.clear();
        // Sized from cIMG, the same list getItemCount uses, so every bound position has a flag.
        for (int i = 0; i < cIMG.size(); i++) {
            isSelected.add(false);
        }
    }

    @NonNull
    @Override
    public imgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list, parent, false);
        // The parent's context is kept for Glide, FileProvider and for starting activities in the
        // click handlers.
        context = parent.getContext();
        return new imgHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull imgHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.compressedSize.setText(newSizeLabel + cSize.get(position));
        holder.actualSize.setText(actualSizeLabel + oSize.get(position));


        //IMAGE
        if (isForIMG) {
            Glide.with(context)
                    .load(cIMG.get(position))
                    .apply(new RequestOptions().centerCrop())
                    .into(holder.imageView);

        }
        //VIDEO
        else {
            // For a video, Glide loads a frame from the file; thumbnail(0.1f) first shows a copy
            // at a tenth of the target size while the full one loads.
            Glide.with(context)
                    .load(cIMG.get(position))
                    .thumbnail(0.1f)
                    .apply(new RequestOptions().centerCrop())
                    .into(holder.imageView);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForIMG) {
                    Intent intent = new Intent(context, photoview.class);
                    intent.putExtra("cIMG", cIMG.get(position));
                    intent.putExtra("oIMG", oIMG.get(position));
                    intent.putExtra("cSIZE", cSize.get(position));
                    intent.putExtra("oSIZE", oSize.get(position));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, photoview.class);
                    // Video mode passes only the index; photoview reads the lists it indexes from
                    // VideoCompressor.
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
                util.animateSplit(context);
            }
        });

        // A click listener is used rather than a change listener, so the setChecked call during
        // binding below neither adds nor removes anything.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal matches by Uri equality, and the Uri is made from the same path that was
                // added.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(cIMG.get(position)));
                if (((CheckBox) v).isChecked()) {
                    isSelected.set(position, true);
                    sharelist.add(uri);
                } else {
                    isSelected.set(position, false);
                    sharelist.remove(uri);
                }
            }
        });

        // A recycled checkbox is set to this position's stored state after its listeners are
        // attached.
        holder.checkBox.setChecked(isSelected.get(position));
    }

    @Override
    public int getItemCount() {
        return cIMG.size();
    }

    public static class imgHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView compressedSize, actualSize;
        private CheckBox checkBox;

        public imgHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.img);
            compressedSize = itemView.findViewById(R.id.txt);
            actualSize = itemView.findViewById(R.id.txt2);
            checkBox = itemView.findViewById(R.id.checkbox);

            // Raised above its siblings in the cell so the thumbnail is not drawn over it.
            checkBox.bringToFront();
        }
    }
}
