/*
 * Lists compressed results in a two-column grid and lets the user share the ones that are ticked.
 * When the launching intent carries extras, the four path and size lists come from them and the
 * adapter runs in image mode. With no extras, it runs in video mode on the static lists kept by
 * VideoCompressor. The share button reads recyclerAdapter's static sharelist, which the adapter's
 * checkboxes fill, and leaving this screen empties that list.
 */
package image.compressor.imgui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.tastytoast.TastyToast;

import image.compressor.R;
import image.compressor.utils.util;
import image.compressor.videoui.VideoCompressor;

import java.util.Objects;

public class outputVIEW extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView sitem;
    private ImageView share_btn;
    private RecyclerView recyclerView;
    private recyclerAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_output_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        share_btn = findViewById(R.id.share_btn);
        sitem = findViewById(R.id.sitem);

        sitem.setText("Output");

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // sharelist holds FileProvider content URIs, and the read-grant flag added below
                // lets the receiving app open them.
                if (!recyclerAdapter.sharelist.isEmpty()) {
                    Intent sharing = new Intent();
                    sharing.setAction(Intent.ACTION_SEND_MULTIPLE);
                    sharing.setType("image/*");
                    sharing.putExtra(Intent.EXTRA_STREAM,recyclerAdapter.sharelist);
                    sharing.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(sharing);
                }
                else {
                    // An empty selection gets a short notice instead of an empty share sheet.
                    TastyToast.makeText(getBaseContext(), "No image selected",TastyToast.LENGTH_SHORT,TastyToast.INFO);
                }
            }
        });

        recyclerView = findViewById(R.id.recyclerItem);
        layoutManager = new GridLayoutManager(this, 2);
        // The RecyclerView's own size does not change with its contents, which lets it skip a full
        // relayout when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            // Only cPath is null-checked, since its length sets the item count; the other three
            // lists are read by the same positions in onBindViewHolder, so each must be at least
            // as long.
            adapter = new recyclerAdapter(true,
                    Objects.requireNonNull(bundle.getStringArrayList("cPath")),
                    bundle.getStringArrayList("oPath"),
                    bundle.getStringArrayList("cSize"),
                    bundle.getStringArrayList("oSize"));
        }else {
            // Video mode depends on VideoCompressor having filled its four lists, index-aligned,
            // before this screen opens.
            adapter = new recyclerAdapter(false,
                    VideoCompressor.cVideo,
                    VideoCompressor.mSelectPath,
                    VideoCompressor.cvSIZE,
                    VideoCompressor.svSIZE);
        }

        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The static list is cleared on leaving too, as recyclerAdapter's constructor does, so no
        // old selection outlives this screen.
        recyclerAdapter.sharelist.clear();
        util.animateSwipeRight(this);
    }
}
