/*
 * Shows a single media app list page inside the screen's container, titles the screen with the
 * media tab string, and makes the back row act like the system back button.
 */
package com.quick.gamebooster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.page.MediaAppListPage;

public class MediaMainActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_main);
        applyLanguageSetting();
        this.bindBackButton();
    }

    private void applyLanguageSetting() {
        LinearLayout container = (LinearLayout) findViewById(LinearLayout.class, R.id.lin_container);
        // The page inflates its view from layout_media_page; only that view is added to the
        // container, and the page object itself is not kept by this activity.
        container.addView(new MediaAppListPage(this, R.layout.layout_media_page).getView());
        TextView title = (TextView) findViewById(R.id.txt_title);
        title.setText(getString(R.string.tab_media));
    }

    private void bindBackButton() {
        View backButton = findViewById(R.id.ll_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MediaMainActivity.this.onBackPressed();
            }
        });
    }
}
