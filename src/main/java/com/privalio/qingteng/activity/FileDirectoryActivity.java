/*
 * Shows the document types from the doc_type string array as tabs over a ViewPager, one
 * FileDirectoryFragment per type, built with the type's index. Each page change posts a
 * DocTypeEvent with the selected index on the default EventBus, and a first event for index 0 is
 * posted 500 ms after setup.
 */
package com.privalio.qingteng.activity;

import androidx.viewpager.widget.ViewPager;

import com.annimon.stream.IntStream;

import com.google.android.material.tabs.TabLayout;
import com.privalio.qingteng.R;
import com.privalio.qingteng.adapter.DefineFragmentPagerAdapter;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.event.DocTypeEvent;
import com.privalio.qingteng.fragment.FileDirectoryFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDirectoryActivity extends BaseActivity {

    @Override
    protected void initView() {
        headView.getTitleView().setText(R.string.title_file_directory);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);
        String[] titles = getResources().getStringArray(R.array.doc_type);

        List fragments = new ArrayList<>();
        // Fragment i gets index i, so tab position, fragment and the DocTypeEvent index all line
        // up; e.g. with three titles, indexes 0, 1 and 2.
        IntStream.range(0, titles.length).forEach((integer) -> fragments.add(new FileDirectoryFragment(integer)));
        DefineFragmentPagerAdapter adapter = new DefineFragmentPagerAdapter(getSupportFragmentManager(), Arrays.asList(titles), fragments);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Posts the new position so subscribers learn which document type is now shown.
                EventBus.getDefault().post(new DocTypeEvent(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The first page is shown without a page change, so its event is posted here separately
        // after a 500 ms delay.
        handler.postDelayed(() -> EventBus.getDefault().post(new DocTypeEvent(0)), 500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_directory;
    }
}
