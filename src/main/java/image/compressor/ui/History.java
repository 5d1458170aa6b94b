/*
 * Shows one ViewPager tab per result folder, each a TabFragment for that folder name, with the
 * name as the tab title. The intent extra listFor picks the folders: 1, or a missing extra, gives
 * the video compress and crop folders, and any other value gives the audio converted and trim
 * folders.
 */
package image.compressor.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import image.compressor.R;
import image.compressor.utils.Const;
import image.compressor.utils.util;
import image.compressor.viewpager.TabFragment;

/**
 * One tab a result folder: listFor 1 shows the video folders, 2 the audio folders.
 */
public class History extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        final String[] folders = getIntent().getIntExtra("listFor", 1) == 1
                ? new String[]{Const.vc_COMPRESS_NAME, Const.vc_CROP_NAME}
                : new String[]{Const.ac_CONVERTED_NAME, Const.ac_TRIM_NAME};

        ViewPager pager = findViewById(R.id.pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible tab; its neighbours are
        // created but held at STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return new TabFragment(folders[position]);
            }

            @Override
            public int getCount() {
                return folders.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return folders[position];
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The slide-right transition is set after super.onBackPressed so that it applies to this
        // activity closing.
        super.onBackPressed();
        util.animateSwipeRight(this);
    }
}
