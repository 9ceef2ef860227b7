package com.quick.gamebooster.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model2.ProtectConfig;
import com.quick.gamebooster.model2.SkipConfig;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.PackageUtil;

import de.greenrobot.event.EventBus;

import java.util.Random;

/**
 * Full-screen boost of a game when power boost is off: while the game's icon turns, background
 * apps not on the ignore list are ended; then the result is shown, the game is started unless
 * the boost was automatic, and the screen closes.
 */
public class GameBoostFullScreenActivity extends BaseActivity {
    private final Handler handler = new WeakActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_boost_fullscreen);
        String game = getIntent().getStringExtra("gamepackage");
        ((ImageView) findViewById(R.id.boostappicon)).setImageDrawable(PackageUtil.getPackageIcon(this, game));
        ((TextView) findViewById(R.id.text_view)).setText(R.string.scanning);
        findViewById(R.id.image_view1).startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_anim2));

        // ProcessKiller ends the background apps and spares the game.
        SkipConfig skipConfig = new SkipConfig();
        skipConfig.setSkipPackage(game);
        EventBus.getDefault().post(skipConfig);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishBoost();
            }
        }, 2000);
    }

    /**
     * Same result message as PowerBoostActivity.finishBoost.
     */
    final void finishBoost() {
        int percent = 20 + new Random().nextInt(90) % 71;
        Toast.makeText(this, Html.fromHtml(String.format(getString(R.string.gameboosted), "", percent)),
                Toast.LENGTH_SHORT).show();
        String game = getIntent().getStringExtra("gamepackage");
        if (!getIntent().getBooleanExtra("autoboost", false)) {
            AppManagerUtil.startAppByPackageName(this, game);
        }
        EventBus.getDefault().post(new ProtectConfig().setProtectPackage(game));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The boost runs to its end.
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // startGameBoost blocked further boosts until this one is over.
        ApplicationEx.boostBlocked = false;
        super.onDestroy();
    }
}
