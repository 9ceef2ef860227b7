/*
 * Hosts a two-page swipe screen, with a picture list and a video list, two tab labels and a cursor
 * that slides under them. Tapping a tab sets the pager's page; the page-change listener then
 * recolors the labels, slides the cursor and records the shown tab in currentTab. Back presses go
 * first to the current page, and the activity closes only when that page does not handle them.
 */
package com.quick.gamebooster.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.adapter.ViewPageProvider;
import com.quick.gamebooster.adapter.ViewPagerAdapter;
import com.quick.gamebooster.page.Page;
import com.quick.gamebooster.page.PictureListPage;
import com.quick.gamebooster.page.VideoListPage;

import java.util.ArrayList;

public class MediaListActivity extends BaseActivity {
    /**
     * Half the screen width, so the cursor spans exactly one of the two tabs.
     */
    private int cursorWidth;
    private Context context;
    /**
     * Page objects in tab order, picture then video; the pager's provider looks them up by
     * position.
     */
    ArrayList pages = new ArrayList();
    private ImageView cursor;
    private TextView gameTab;
    private TextView nonGameTab;
    private Matrix cursorMatrix = new Matrix();
    private int currentTab = 0;
    /**
     * A quarter of the screen width; it is the cursor image's starting shift, and doubled it is
     * the distance between the two tab positions.
     */
    private int cursorOffset;
    ViewPager viewPager;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list);
        this.applyLanguageSetting();
        this.bindTabClicks();
    }

    private void applyLanguageSetting() {
        context = this;
        viewPager = (ViewPager) findViewById(R.id.layout_content_container);
        // The provider reads pages at call time, so the two pages added further down are found at
        // positions 0 and 1.
        viewPager.setAdapter(new ViewPagerAdapter(2, new ViewPageProvider() {

            public View getViewPage(int position) {
                return ((Page) pages.get(position)).getView();
            }
        }));
        this.gameTab = (TextView) findViewById(R.id.tv_title_game);
        this.nonGameTab = (TextView) findViewById(R.id.tv_title_non_game);
        this.cursor = (ImageView) findViewById(R.id.cursor);
        // Example: on a 1080 px wide screen the cursor is 540 px wide and its image is shifted 270
        // px.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.cursorWidth = (dm.widthPixels / 2);
        this.cursorOffset = ((dm.widthPixels / 2 / 2));
        this.cursorMatrix.setTranslate(cursorOffset, 0);
        cursor.getLayoutParams().width = cursorWidth;
        cursor.setImageMatrix(cursorMatrix);
        pages.add(new PictureListPage(this, R.layout.activity_listview));
        pages.add(new VideoListPage(this, R.layout.activity_listview));
        this.initPageview();
        // The first tab starts highlighted because the pager opens on page 0.
        this.gameTab.setTextColor(getResources().getColor(R.color.activity_header_bg));
    }

    private void bindTabClicks() {
        this.gameTab.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        this.nonGameTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }

        });
        View backButton = this.findViewById(R.id.ll_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MediaListActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Registers only the selection callback; scroll progress and scroll state changes are ignored.
     */
    public void initPageview() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int view, float arg1, int arg2) {
            }

            public void onPageSelected(int view) {
                updateTabSelection(view);
            }

            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    /**
     * The selected tab's label gets activity_header_bg and the other gets text_title_bg. The
     * cursor slides by twice the offset, one half-screen, from tab 0 to tab 1 or back, and
     * fill-after keeps it at the end position.
     */
    final void updateTabSelection(int launchTime) {
        int color;
        if (launchTime == 0) {
            color = R.color.activity_header_bg;
        } else {
            color = R.color.text_title_bg;
        }
        gameTab.setTextColor(getResources().getColor(color));
        if (launchTime == 1) {
            color = R.color.activity_header_bg;
        } else {
            color = R.color.text_title_bg;
        }
        nonGameTab.setTextColor(getResources().getColor(color));
        Animation animation = null;
        switch (launchTime) {
            case 0:
                if (currentTab == 1) {
                    animation = new TranslateAnimation((cursorOffset * 2), 0, 0, 0);
                }
                break;
            case 1:
                if (currentTab == 0) {
                    animation = new TranslateAnimation(0, (cursorOffset * 2), 0, 0);
                }
                break;
        }
        currentTab = launchTime;
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor.startAnimation(animation);
    }

    /**
     * A page returning true has handled the press itself; otherwise the activity finishes. The
     * on-screen back row also routes here.
     */
    @Override
    public void onBackPressed() {
        if (!((Page) this.pages.get(viewPager.getCurrentItem())).onBackPressed())
            finish();
    }
}
