/*
 * Shows a pageable list of PhotoBean taken from the intent extras, one ViewPager page per picture.
 * The inner adapter builds each page and loads its image with Glide. A page-change listener calls
 * showPage to refresh the title, the "n/total" label and the download button. source() picks a
 * local file over the URL, and both page display and download use it, so they read from the same
 * place. An empty or missing list closes the screen at once.
 */
package com.raldalix.PhotoView;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.raldalix.common.utils.ImageUtils;
import com.raldalix.common.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pictures, one page each: the list of PhotoBean under PHOTOS_KEY in the extras. Shows
 * the current title and "n/total"; back closes; download (for a downloadable picture) saves it as
 * a JPEG in the app's photo folder.
 */
public class PhotoViewActivity extends AppCompatActivity {

    public static final String PHOTOS_KEY = "PhotoViewActivity-PHOTOS";

    private ArrayList<PhotoBean> photos;
    private ViewPager viewPager;
    private TextView txtTitle;
    private TextView txtPagerIndex;
    private View imgDownload;

    /**
     * One listener serves both buttons and branches on the view ID. The IDs are compared with
     * if/else because the ResourceIds values are blank finals, not compile-time constants, so they
     * cannot be switch labels.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds.Id.imgBack)
                finish();
            else if (v.getId() == ResourceIds.Id.imgDownload)
                download(photos.get(viewPager.getCurrentItem()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.activity_photo_view);
        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing key both end up as an empty list, which the check below
        // turns into finish().
        photos = extras == null ? null : extras.<PhotoBean>getParcelableArrayList(PHOTOS_KEY);
        if (photos == null)
            photos = new ArrayList<>();
        viewPager = (ViewPager) findViewById(ResourceIds.Id.viewPager);
        txtTitle = (TextView) findViewById(ResourceIds.Id.txtTitle);
        txtPagerIndex = (TextView) findViewById(ResourceIds.Id.txtPagerIndex);
        imgDownload = findViewById(ResourceIds.Id.imgDownload);
        findViewById(ResourceIds.Id.imgBack).setOnClickListener(clickListener);
        imgDownload.setOnClickListener(clickListener);
        viewPager.setAdapter(new PhotoAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // showPage(0) runs here because the page-change listener is not called for the page shown
        // first.
        if (photos.isEmpty())
            finish();
        else
            showPage(0);
    }

    /**
     * position is 0-based and the label is 1-based. For example, position 2 of 5 pictures shows
     * "3/5". INVISIBLE hides the download button but keeps its layout space.
     */
    private void showPage(int position) {
        PhotoBean photo = photos.get(position);
        txtTitle.setText(photo.title);
        txtPagerIndex.setText((position + 1) + "/" + photos.size());
        imgDownload.setVisibility(photo.downloadable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns a File only when localPath is set and names an existing regular file. Otherwise it
     * returns the url string as is, which may itself be null.
     */
    private static Object source(PhotoBean photo) {
        if (photo.localPath != null && new File(photo.localPath).isFile())
            return new File(photo.localPath);
        return photo.url;
    }

    /**
     * Decodes the picture as a Bitmap, and the save happens only inside the callback once loading
     * succeeds. The file name is the current time in milliseconds, for example 1500000000000.jpg,
     * placed in the "photo" folder under StorageUtils.getRootDir().
     */
    private void download(PhotoBean photo) {
        Glide.with(this).load(source(photo)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                File file = new File(StorageUtils.getRootDir() + "/photo", System.currentTimeMillis() + ".jpg");
                ImageUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, false);
            }
        });
    }

    private final class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching it to the container, then added explicitly
            // below, so it is added only once.
            View page = LayoutInflater.from(container.getContext()).inflate(ResourceIds.Layout.pager_photo_view, container, false);
            ImageView photoView = (ImageView) page.findViewById(ResourceIds.Id.photoView);
            final View progressBar = page.findViewById(ResourceIds.Id.progressBar);
            // If the load fails, Glide shows the failure drawable in place of the picture.
            Glide.with(PhotoViewActivity.this).load(source(photos.get(position)))
                    .error(ResourceIds.Drawable.com_raldalix_photo_img_fail_load)
                    .into(new GlideDrawableImageViewTarget(photoView) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            // The super call puts the drawable into the ImageView. The progress
                            // bar is then hidden on success, and also on failure below, so it
                            // never stays visible.
                            super.onResourceReady(resource, animation);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the page view returned by instantiateItem for this position.
            container.removeView((View) object);
        }
    }
}
