/*
 * Shows the files of one folder under Const.saveLocation as a vertical RecyclerView list, with a
 * text shown when the list is empty. The folder name is kept in the argument bundle, so it
 * survives when the framework makes the fragment again. onCreateView resolves the folder, then
 * loadList fills mediaList and installs a new adapter. The adapter receives this fragment as its
 * RecylerViewUpdated callback, through which NoItemAvailable can show the empty text.
 */
package image.compressor.viewpager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import image.compressor.R;
import image.compressor.adapter.MediaListAdapter;
import image.compressor.interfaces.RecylerViewUpdated;
import image.compressor.utils.Const;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("ValidFragment")
public class TabFragment extends Fragment implements RecylerViewUpdated {

    ArrayList<File> mediaList;
    RecyclerView recyclerView;
    TextView tv_empty;
    File location;

    // The framework makes the fragment again with this constructor, on rotation or restore.
    public TabFragment() {
        // Both constructors share this one list; loadList clears and refills it rather than
        // replacing it.
        mediaList = new ArrayList<>();
    }

    @SuppressLint("ValidFragment")
    public TabFragment(String folderName) {
        this();
        // The name goes into the arguments rather than a field because the framework restores
        // arguments with the fragment, while fields would be lost.
        Bundle arguments = new Bundle();
        arguments.putString("folderName", folderName);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment, container, false);
        recyclerView = rootView.findViewById(R.id.media_list);
        tv_empty = rootView.findViewById(R.id.tv_empty);
        // A folderName of "Images" gives saveLocation/Images.
        location = new File(Const.saveLocation.getAbsolutePath(), requireArguments().getString("folderName"));
        loadList();
        return rootView;
    }


    // loads the files of the folder into the list
    private void loadList() {

        // The folder is created first so that a first run shows an empty list.
        if (!location.exists()) {
            location.mkdirs();
        }

        // Clearing first keeps entries from doubling, since each new view calls this again.
        mediaList.clear();
        File[] files = location.listFiles();
        // listFiles returns null on an I/O error or if the folder is still missing.
        if (files != null) {
            mediaList.addAll(Arrays.asList(files));
        }

        Log.e("loadList: ", "Size: " + mediaList.size());

        if (mediaList.isEmpty()) {
            tv_empty.setVisibility(View.VISIBLE);
        } else {
            tv_empty.setVisibility(View.GONE);
        }

        MediaListAdapter mediaListAdapter = new MediaListAdapter(getActivity(), mediaList, this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mediaListAdapter);

    }



    @Override
    public void NoItemAvailable() {
        // Only the text is shown; the list view's visibility is left as it is.
        tv_empty.setVisibility(View.VISIBLE);
    }
}
