package com.caldario.mobilelib.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.caldario.libs.utils.DeviceUtils;
import com.caldario.epaper.R;
import com.caldario.mobilelib.ui.ScanImageActivity;
import com.caldario.mobilelib.utils.DisplayOptionsFactory;
import com.caldario.mobilelib.utils.DeviceUtil;
import com.caldario.mobilelib.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class ScanImageAdapter extends PagerAdapter
{

    private int currentPosition = -1;
    private int lastPosition = -1;
    /**
     * Keyed by page position and filled by the load callbacks. recyclePageBitmap uses it to avoid
     * recycling a bitmap another page still holds.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
    private int maxImageHeight = 1100;
    private List<String> imagePaths = null;
    private DisplayImageOptions displayOptions;
    private Activity activity;

    public ScanImageAdapter()
    {

        super();
        displayOptions = DisplayOptionsFactory.getInstance().create();
        // The smaller of screen height and 1100. For example, a 1920 screen gives 1100 and an 800
        // screen gives 800.
        maxImageHeight = DeviceUtils.getScreenHeight();
        if (maxImageHeight >= 1100)
        {
            maxImageHeight = 1100;
        }
    }

    public ScanImageAdapter(Activity activity, List<String> imagePaths)
    {

        this();
        // The list is held by reference; getCount reads its size each time, so pages need this
        // constructor rather than the no-argument one.
        this.imagePaths = imagePaths;
        this.activity = activity;
        maxImageHeight = DeviceUtils.getScreenHeight();
        if (maxImageHeight >= 1100)
        {
            maxImageHeight = 1100;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        return createPageView(container, position);
    }


    private View createPageView(ViewGroup container, final int position)
    {
        Log.i("curTime", System.currentTimeMillis() + "instantiateItem" + position);
        // Page views are built from activity, so a null activity fails here.
        final RelativeLayout layout = new RelativeLayout(activity);

        final PhotoView photoView = new PhotoView(activity);

        photoView.setImageDrawable(activity.getResources().getDrawable(R.drawable.scan_image_color));

        registerAttacher(photoView);


        LayoutParams photoViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        photoViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The PhotoView must stay at index 0, because recyclePageBitmap reads it back with
        // getChildAt(0); the progress bar sits at index 1.
        layout.addView(photoView, 0, photoViewLayoutParams);

        final ProgressBar progressBar = (ProgressBar) activity.getLayoutInflater().inflate(
                R.layout.layout_widget_progress_bar, null);
        progressBar.setVisibility(View.VISIBLE);
        LayoutParams progressBarLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(progressBar, 1, progressBarLayoutParams);

        container.addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        //加载图片


        if (position != currentPosition)
        {
            // The load waits 1000 ms. The parent check skips pages destroyed in that time, because
            // destroyItem removes the layout from the container.
            new Handler().postDelayed(new Runnable()
            {


                @Override
                public void run()
                {
                    // 页面已销毁(移出容器)就不再加载
                    if (layout.getParent() != null)
                    {
                        loadImage(photoView, progressBar, position);
                    }
                }
            }, 1000);

        }
        else
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (layout.getParent() != null)
                    {
                        loadImage(photoView, progressBar, position);
                    }
                }
            }, 1000);
        }

        return layout;
    }

    //加载图片
    public void loadImage(final PhotoView photoView, final ProgressBar progressBar, final int position)
    {
        // position must be a valid index into imagePaths.
        final String localPath = imagePaths.get(position);

        if (!DeviceUtil.isEmpty(localPath) && !URLUtil.isHttpUrl(localPath))
        {
            ImageLoader.getInstance().displayImage(localPath,
                    new ImageViewAware(photoView), displayOptions,
                    new com.nostra13.universalimageloader.core.listener.ImageLoadingListener()
                    {


                        @Override
                        public void onLoadingStarted(String imageUri, View view)
                        {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {

                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
                        {

                            progressBar.setVisibility(View.GONE);
                            if (bitmap != null)
                            {
                                int len = bitmap.getRowBytes() * bitmap.getHeight();

                                // A later load for the same position replaces the earlier entry.
                                bitmapCache.put(position, bitmap);
                                Log.i("curTime", System.currentTimeMillis() + "loadImage" + position);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view)
                        {

                        }
                    });

        }
        else
        {
            // The target bound is square. For example, with maxImageHeight 1100, images are
            // decoded to fit within 1100x1100.
            ImageLoaderHelper.getInstance().displayImage(localPath, photoView,
                    new ImageSize(maxImageHeight, maxImageHeight), displayOptions,
                    new com.nostra13.universalimageloader.core.listener.ImageLoadingListener()
                    {


                        @Override
                        public void onLoadingStarted(String imageUri, View view)
                        {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {
                            progressBar.setVisibility(View.GONE);

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
                        {
                            progressBar.setVisibility(View.GONE);
                            int len = bitmap.getRowBytes() * bitmap.getHeight();
                            bitmapCache.put(position, bitmap);
                            Log.i("curTime", System.currentTimeMillis() + "loadImage" + position);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view)
                        {

                        }
                    });
        }


    }

    /**
     * 回收所有bitmap
     */
    public void recycleAllBitmaps()
    {
        // Locks the map while it recycles every live bitmap and then empties it. Call this only
        // when no page will draw these bitmaps again.
        synchronized (bitmapCache)
        {
            Iterator<Integer> iterator = bitmapCache.keySet().iterator();
            Integer tempPosition = null;
            while (iterator.hasNext())
            {
                tempPosition = iterator.next();
                Bitmap tempBitmap = bitmapCache.get(tempPosition);
                if (null != tempBitmap && !tempBitmap.isRecycled())
                {
                    tempBitmap.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The entry is removed first so that recyclePageBitmap does not find this page's bitmap
        // and recycles it. If another position's entry holds the same Bitmap object, for example
        // the same image shown on two pages, it is left intact.
        bitmapCache.remove(position);
        recyclePageBitmap((RelativeLayout) object);
        container.removeView((View) object);
    }

    private void recyclePageBitmap(RelativeLayout layout)
    {
        // Index 0 is the PhotoView that createPageView added.
        PhotoView photoView = (PhotoView) layout.getChildAt(0);
        if (photoView != null)
        {
            Drawable tempDrawable = photoView.getDrawable();

            if (tempDrawable != null && tempDrawable instanceof BitmapDrawable)
            {
                Bitmap tempBitmap = ((BitmapDrawable) tempDrawable).getBitmap();
                Iterator<Integer> iterator = bitmapCache.keySet().iterator();
                Integer tempPosition = null;
                while (iterator.hasNext())
                {
                    tempPosition = iterator.next();
                    // An identity comparison: only the very same Bitmap object counts as still in
                    // use.
                    if (bitmapCache.get(tempPosition) == tempBitmap)
                    {
                        return;
                    }
                }

                if (tempBitmap != null && !tempBitmap.isRecycled())
                {
                    tempBitmap.recycle();
                }
            }
        }
    }

    @Override
    public int getCount()
    {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // Each page object is its RelativeLayout itself, as returned by createPageView.
        return view.equals(object);
    }

    public int getCurrentPosition()
    {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition)
    {
        // Stored for getCurrentPosition and compared against by createPageView; nothing else
        // changes on the set.
        this.currentPosition = currentPosition;



    }

    private void registerAttacher(PhotoView mImageView)
    {
        // Assumes the PhotoView's implementation is a PhotoViewAttacher; the activity collects
        // each page's attacher through addAttacher.
        final uk.co.senab.photoview.PhotoViewAttacher mAttacher = (uk.co.senab.photoview.PhotoViewAttacher) mImageView.getIPhotoViewImplementation();

        ScanImageActivity scanImageActivity = ((ScanImageActivity) activity);

        scanImageActivity.addAttacher(mAttacher);

    }


}
