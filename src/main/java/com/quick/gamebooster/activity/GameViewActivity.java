/*
 * Runs one mini game described by the GameInfo passed as intent_data, driving a GameView and
 * reacting to its GameListener callbacks. Creation builds a loading/error overlay and a pause
 * overlay and sets up two ad controllers. It then starts the load: the loading overlay appears
 * and, 1000 ms later, the URL built from the template and language is loaded. Progress callbacks
 * fill the bar. A finished load starts the game and drops the overlay a second later, while a
 * failed load shows an error panel whose click retries. Pausing shows the pause overlay, and game
 * over may store a new high score.
 */
package com.quick.gamebooster.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.ads.AdController;
import com.quick.gamebooster.ads.DefaultAdHost;
import com.quick.gamebooster.executor.TaskExecutor;
import com.quick.gamebooster.model.GameInfo;
import com.quick.gamebooster.util.CommonUtil;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.view.GameListener;
import com.quick.gamebooster.view.GameView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import thirdparty.gallery.StringUtils;

public class GameViewActivity extends BaseActivity implements GameListener {
	private ViewGroup rootLayout;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private ProgressBar loadingProgress;
    private View floatView;
    private View loadingView;
    private AdController adBanner, floatAdBanner;

    private Context context;
    
    /**
     * Whether the game is running; the start/pause overlay button reads it to decide which action
     * to take.
     */
    public boolean gameRunning;
    /**
     * Latched true once progress reaches 100 so later progress callbacks are ignored; reset when
     * the overlay is removed after a load or when the error panel is shown.
     */
    public boolean progressFinished;
    /**
     * Set by onLoadFail and cleared by startLoad; while it is set, a load-finish callback does not
     * start the game.
     */
    public boolean loadFailed;
    private String urlFormat = "";

    private String logTag = "JSGameViewActivity";
    private String gameTitle = "";
    
	GameView gameView = null;
	private LinearLayout startLayout, stopLayout, restartLayout;
	/**
	 * True once the timed statistics event is opened in onCreate; onLoadFinish ends the event only
	 * when it is set.
	 */
	private boolean timedEventStarted;
	private ImageView startImage;
	private TextView startText;
	
	private GameInfo gameInfo;
	private RelativeLayout gameLayout;

    @SuppressWarnings("unchecked")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameview);
        
        context = this;

        // applyLanguageSetting must run first: it reads gameInfo and creates the overlay views
        // that bindClickListeners and the event below use.
        applyLanguageSetting();
        bindClickListeners();

		// Opens a timed statistics event tagged with the game id, which onLoadFinish later ends.
		final Map event = new HashMap();
		event.put("小游戏id", String.valueOf(gameInfo.gameId));
		Statistics.logEvent("小游戏结束", event, true);
		timedEventStarted = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the page banner controller when the activity is destroyed.
        adBanner.close();
    }

    @SuppressWarnings("ResourceType")
	private void applyLanguageSetting() {
        // Expects a GameInfo under intent_data; its name becomes the title and its urlTemplate
        // becomes the format used by buildUrl.
        gameInfo = (GameInfo) getIntent().getSerializableExtra("intent_data");
		gameTitle = gameInfo.name;
        urlFormat = gameInfo.urlTemplate;
        
        rootLayout = (ViewGroup) findViewById(R.id.rel_control);        
        // Both overlays are inflated without a parent and are added to rootLayout only when shown.
        loadingView =  LayoutInflater.from(context).inflate(R.layout.layout_gameview_loading, null);
        errorLayout = (LinearLayout) loadingView.findViewById(R.id.lin_error);
        loadingLayout = (LinearLayout) loadingView.findViewById(R.id.lin_loading);
        loadingProgress = (ProgressBar) loadingView.findViewById(R.id.progressbar);
        
        floatView = LayoutInflater.from(context).inflate(R.layout.layout_gameview_floatview, null);
        stopLayout = (LinearLayout) floatView.findViewById(R.id.lin_stop);
        restartLayout = (LinearLayout) floatView.findViewById(R.id.lin_restart);
        startLayout = (LinearLayout) floatView.findViewById(R.id.lin_start);
        startImage = (ImageView) floatView.findViewById(R.id.img_start);
        startText = (TextView) floatView.findViewById(R.id.tv_start);
        floatAdBanner = new AdController(context,
                new DefaultAdHost(floatView, "YOUR_FB_PLACEMENT_ID_GAME_VIEW", "", "小游戏界面", false));
        // 300 * 1000 ms is five minutes for the pause overlay's ad; the page banner below uses 2 *
        // 60 * 1000 = 120,000 ms with auto refresh.
        floatAdBanner.setRefreshInterval(300 * 1000);

        ((TextView) findViewById(TextView.class, R.id.txt_title)).setText(gameTitle);

        gameLayout = (RelativeLayout) findViewById(R.id.rel_gameview);
        adBanner = new AdController(this,
                new GameViewAd(this, getWindow().getDecorView(), "YOUR_FB_PLACEMENT_ID_GAME_VIEW", "", "小游戏界面", true));
        adBanner.setRefreshInterval(2 * 60 * 1000);
        adBanner.setAutoRefresh(true);
        
        gameView = (GameView) findViewById(R.id.web);
        gameView.setClient(this);
        // Loading starts here, before onCreate binds the click listeners; startLoad delays the
        // page load itself.
        startLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
  		adBanner.refreshAD();
    }

    private void bindClickListeners() {
    	findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View view) {
				onGameStart();
			}
		});

		findViewById(R.id.btn_fail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onLoadFail();
			}
		});

		findViewById(R.id.btn_over).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onGameOver(null);
			}
		});

		findViewById(R.id.btn_pause).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onGamePause();
			}
		});

		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

        // Tapping the error panel retries the whole load from the loading state.
        errorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startLoad();
			}
		});

        stopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopGame();
            }
        });

        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button toggles: it pauses a running game and starts a stopped one.
                if (gameRunning) {
                    pauseGame();
                } else {
                    startGame();
                }
            }
        });

        restartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGame();
            }
        });
    }

    /**
     * Any language other than zh, including an empty one, falls back to en; the result is
     * substituted into the template, so a template with one %s gets zh or en there.
     */
    final String buildUrl() {
        String locale = LocaleManager.get().getLanguage();
        if (CommonUtil.isEmpty(locale) || !locale.equals("zh")) {
            locale = "en";
        }

        int highScore = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("high_score", 0);

        return String.format(urlFormat, locale);
    }

	public void showNoDataView(boolean loading, String tips) {
        // An empty tips string keeps the text already shown.
        if (!StringUtils.isEmpty(tips)) {
            ((TextView) loadingView.findViewById(R.id.tv_tips)).setText(tips);
        }

        // The overlay is added only when it is not already attached, because a view can have a
        // single parent and adding it twice would throw.
        if (loadingView.getParent() == null) {
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(loadingView, p);
        }
        
        // Loading mode shows the progress panel with the bar reset to 0; error mode clears
        // progressFinished so that a retry can report progress again.
        if(loading){
        	loadingLayout.setVisibility(View.VISIBLE);
        	loadingProgress.setProgress(0);
        	errorLayout.setVisibility(View.GONE);
        }
        else{
            progressFinished = false;
        	loadingLayout.setVisibility(View.GONE);
        	errorLayout.setVisibility(View.VISIBLE);
        }
    }
    
    public void removeNoDataView() {
        if (loadingView != null && loadingView.getParent() != null) {
            rootLayout.removeView(loadingView);
        }
    }

    public void stopGame() {

    }

    /**
     * Called by the overlay buttons and by onLoadFinish; the pause overlay is removed before the
     * game view starts.
     */
    public void startGame() {
        hideFloatView();
        gameView.startGame();
        gameRunning = true;
    }

    public void pauseGame() {
        showFloatView();
        gameRunning = false;
    }
    
    /**
     * Clears the failure flag before showing the loading panel; buildUrl is evaluated only when
     * the task runs 1000 ms later on the UI thread.
     */
    public void startLoad() {
        loadFailed = false;
    	showNoDataView(true, null);
        TaskExecutor.scheduleTaskOnUiThread(1000, new Runnable() {
       		@Override
       		public void run() {
                gameView.loadGame(buildUrl());
            }
        });
    }
    
    private void showFloatView() {
        if (floatView.getParent() == null) {
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.addView(floatView, p);
        }
    }
    
    private void hideFloatView() {
        if (floatView != null && floatView.getParent() != null) {
            rootLayout.removeView(floatView);
        }
    }

    /**
     * Listener and pause-button path with the same effect as pauseGame.
     */
    public void onGamePause() {
        gameRunning = false;
        showFloatView();
    }

    @Override
	public void onGameStart() {
        gameRunning = true;
        hideFloatView();
	}

  	@Override
    public void onGameOver(JSONObject obj) {
        // Only reports with a highscore key are considered; a value that fails to parse stays 0,
        // which never beats the stored score because that starts at 0 and only rises. For example,
        // with 120 stored, a report of 150 is saved and 90 is ignored.
        if (obj != null && obj.has("highscore")) {
            int highScore = 0;

            try {
                highScore = obj.getInt("highscore");
            } catch (Exception ignored) {
            }

            if (highScore > ApplicationEx.getInstance().getGlobalSettingPreference().getInt("high_score", 0)) {
                ApplicationEx.getInstance().getGlobalSettingPreference().edit().putInt("high_score", highScore).apply();
            }
        }

        gameRunning = false;

        // Refreshes the page banner after each game over.
        adBanner.refreshAD();
    }

  	@Override
    public void onReceiveTitle(String title) {

    }

	@Override
	public void onGameLoading(double fProgress) {
        // The cast truncates, so 42.7 shows as 42; once a value of 100 or more arrives, the bar
        // stops updating until progressFinished is reset.
        if (!progressFinished) {
            if (fProgress >= 100) {
                progressFinished = true;
            }

            loadingProgress.setProgress((int) fProgress);
        }
	}

	@Override
	public void onLoadFail() {
        loadFailed = true;
		showNoDataView(false, null);
	}

    @Override
	public void onLoadFinish() {
        // After a failed load no game starts and the overlay stays in error mode.
        if (!loadFailed) {
            startGame();
            // The overlay is removed 1000 ms after the game starts, and progressFinished is reset
            // for the next load.
            TaskExecutor.scheduleTaskOnUiThread(1000, new Runnable() {
                @Override
                public void run() {
                    progressFinished = false;
                    removeNoDataView();
                }
            });
        }

		// Ends the timed event opened in onCreate, whether or not the load failed.
		if (timedEventStarted) {
			Statistics.endTimedEvent("小游戏结束");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
