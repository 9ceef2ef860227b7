/*
 * Image pager. toGallery packs the file paths into the intent, and onCreate gives the ViewPager an
 * adapter that builds one ImageView per path when the pager asks for a page and removes it when
 * the page is dropped.
 */
package com.quick.gamebooster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quick.gamebooster.R;

/**
 * Shows the given pictures one page each; swiping moves between them.
 */
public class KJGalleryActivity extends BaseActivity {

    /**
     * Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, or
     * Android throws.
     */
    public static void toGallery(Context context, String[] paths) {
        Intent intent = new Intent(context, KJGalleryActivity.class);
        intent.putExtra("paths", paths);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kj_gallery);
        final String[] paths = getIntent().getStringArrayExtra("paths");
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing extra gives a null array, which is shown as zero pages instead of
                // failing.
                return paths == null ? 0 : paths.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The ImageView itself is returned as the page key, so a view matches only its own
                // key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(KJGalleryActivity.this);
                // BitmapFactory.decodeFile returns null for a file it cannot read, leaving that
                // page blank.
                image.setImageBitmap(BitmapFactory.decodeFile(paths[position]));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
