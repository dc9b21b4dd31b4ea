/*
 * Shows the pictures of a path list one per page in a ViewPager, each zoomable, and keeps the
 * title on the current index. preCreate reads the intent's list and start index and clamps them,
 * init builds the adapter over that list and moves the pager to the start page, and the page
 * listener keeps the adapter's current position and the title in step on each swipe. Zoom handlers
 * handed in through addAttacher, and the adapter's bitmaps, are released in onDestroy.
 */
package com.caldario.mobilelib.ui;

import android.support.v4.view.ViewPager;

import com.caldario.epaper.R;
import com.caldario.mobilelib.image.ScanImageAdapter;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen preview of pictures (local paths or http addresses) that the user swipes through
 * and zooms. The intent gives the list (EXTRA_PATHS) and the one to show first (EXTRA_POSITION);
 * the title shows "n/N".
 */
public class ScanImageActivity extends BaseActivity {

    /** Extra: ArrayList of the pictures' paths or addresses. */
    public static final String EXTRA_PATHS = "INTENT_FLAG_OBJ_LIST";
    /** Extra: index of the picture shown first. */
    public static final String EXTRA_POSITION = "INTENT_FLAG_POSITION";

    /**
     * Filled by addAttacher and emptied only in onDestroy, after each handler's cleanup.
     */
    private final List<PhotoViewAttacher> attachers = new ArrayList<PhotoViewAttacher>();
    private ViewPager viewPager;
    private ScanImageAdapter adapter;
    private List<String> imagePaths;
    private int startPosition;

    @Override
    @SuppressWarnings("unchecked")
    protected void preCreate() {
        super.preCreate();
        // A missing extra gives null, which is replaced by an empty list so the size checks and
        // the adapter get a list.
        imagePaths = (List<String>) getIntent().getSerializableExtra(EXTRA_PATHS);
        if (imagePaths == null) {
            imagePaths = new ArrayList<String>();
        }
        startPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // An index outside the list falls back to the first picture: 5 with three paths gives 0,
        // and any index with an empty list gives 0.
        if (startPosition < 0 || startPosition >= imagePaths.size()) {
            startPosition = 0;
        }
    }

    @Override
    protected int setView() {
        return R.layout.mobilelib_activity_scan_image;
    }

    @Override
    protected void findViews() {
        viewPager = (ViewPager) findViewById(R.id.mobilelib_scan_image_pager);
    }

    @Override
    protected void initEvent() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.setCurrentPosition(position);
                showIndex(position);
            }
        });
    }

    @Override
    protected void init() {
        // Needs viewPager from findViews and imagePaths from preCreate, so it must run after both.
        adapter = new ScanImageAdapter(this, imagePaths);
        adapter.setCurrentPosition(startPosition);
        viewPager.setAdapter(adapter);
        // false jumps without the slide animation; the title is then set directly rather than
        // relying on the listener to report the start page.
        viewPager.setCurrentItem(startPosition, false);
        showIndex(startPosition);
    }

    @Override
    protected void loadData() {
    }

    private void showIndex(int position) {
        // Shown one-based: position 0 of three pictures reads 1/3, while an empty list clears the
        // title.
        setTitleText(imagePaths.isEmpty() ? "" : (position + 1) + "/" + imagePaths.size());
    }

    /**
     * Keeps a page's zoom handler, to be cleaned up with the screen.
     */
    public void addAttacher(PhotoViewAttacher attacher) {
        attachers.add(attacher);
    }

    @Override
    protected void onDestroy() {
        for (PhotoViewAttacher attacher : attachers) {
            attacher.cleanup();
        }
        attachers.clear();
        // adapter is still null when init never ran.
        if (adapter != null) {
            adapter.recycleAllBitmaps();
        }
        super.onDestroy();
    }
}
