/*
 * Runs the settings screen. Each feature switch is read from the shared ApplicationEx flags and
 * the global preference store, written back to both, and then announced on the EventBus as a
 * SettingItem or a dedicated event. Each toggle goes through an onToggle… click handler that works
 * out the new state. Float bubble and power boost, and network protect on API 21 or higher, go
 * through showGuideDialog when the accessibility service is off. The chosen type is kept in
 * guideType, so cancelling the dialog or getting result code 1586 calls the matching apply…
 * method. Picking a language saves it and restarts this screen flagged as changed, so that leaving
 * it starts GameBoostActivity.
 */
package com.quick.gamebooster.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.model.LanguageItem;
import com.quick.gamebooster.model2.AccessibilityGrantedEvent;
import com.quick.gamebooster.model2.FlagPair;
import com.quick.gamebooster.model2.NamedFlag;
import com.quick.gamebooster.model2.NetworkTrafficHideEvent;
import com.quick.gamebooster.model2.NetworkTrafficShowEvent;
import com.quick.gamebooster.model2.SettingItem;
import com.quick.gamebooster.model2.SettingKey;
import com.quick.gamebooster.service.accessibility.PowerAccessibilityService;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.view.dialog.ChoiceListener;
import com.quick.gamebooster.view.dialog.FeatureDialog;
import com.quick.gamebooster.view.dialog.TextShowDialog;

import de.greenrobot.event.EventBus;
import thirdparty.gallery.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity
  extends BaseActivity
{
  private View languageLabel;
  private FrameLayout backLayout;
  ListView languageList;
  LocaleManager languageManager;
  ApplicationEx app;
  private AQuery query;
  private FeatureDialog powerGuideDialog;
  /**
   * Which feature the open guide dialog is for: 1 float bubble, 2 power boost, 3 network protect.
   * guideListener.onCancel and onActivityResult read it later, so it must stay set until the user
   * comes back.
   */
  int guideType;
  /**
   * Holds the LanguageItem entries in a fixed order, because the language dialog's item click uses
   * the clicked position as an index into this list.
   */
  List languages = new ArrayList();


  /**
   * True when this instance was started after a language switch, in which case onBackPressed also
   * starts GameBoostActivity.
   */
  boolean  languageChanged = false;
  
  /**
   * Posts on the main thread; used to delay the accessibility event after settings are opened.
   */
  Handler handler = new Handler(Looper.getMainLooper());
  private boolean isGuideOpen = false;


  
  @Override
protected void onCreate(Bundle paramBundle)
  {
   
   
    super.onCreate(paramBundle);
    setContentView(R.layout.activity_setting);
    this.query = new AQuery(this);
    this.app = ApplicationEx.getInstance();
    this.languageChanged = getIntent().getBooleanExtra("langchanged", false);
    
    Statistics.logAction(14);

    // Order matters: initView must find languageLabel and backLayout before listen() sets
    // listeners on them. applyLanguageSetting runs last so that its forced power boost check is
    // not reset by initData's checked(...) calls.
    initView();
    initData();
    listen();
    applyLanguageSetting();
  }
  
  /**
   * Answers the accessibility guide dialog shown by showGuideDialog: OK opens the system settings,
   * and cancel turns the pending feature back off.
   */
  ChoiceListener guideListener = new ChoiceListener() {
		
		@Override
		public void onOK() {
			
			boolean showSuccess = PowerAccessibilityService.showAccessibilitySettings(SettingActivity.this);
			if(showSuccess){
				ApplicationEx.accessibilitySettingsOpened = true;
				// 500 ms after settings open, AccessibilityGrantedEvent is posted on the main
				// thread. The real service state is checked again in onActivityResult.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						EventBus.getDefault().post(new AccessibilityGrantedEvent());
						
					}
				}, 500L);
				
			}else{
				Statistics.logEvent("开启辅助功能设置页面失败");
			}
			
		}
		
		@Override
		public void onCancel() {
			// Reverts the feature that asked for the guide. For example, guideType 2 calls
			// applyPowerBoost(false), which unchecks the box the toggle had already checked. Any
			// other value does nothing.
			switch (guideType) {


				case 1:
					applyFloatBubble(false);
					break;


				case 2:
					applyPowerBoost(false);
					break;


                case 3:
                    applyNetworkProtect(false);
                    break;
			}
			
		}
	};
	
	/**
	 * Fills the status labels from the current ApplicationEx flags; the checkboxes themselves are
	 * set in initData.
	 */
	public void initView(){
		this.languageLabel = findViewById(R.id.tv_language);
		this.backLayout = (FrameLayout) findViewById(R.id.ll_back);
		
		this.query.id(R.id.ll_back).clicked(this, "onBack");
		this.query.id(R.id.txt_title).clicked(this, "onBack");
		
		this.query.id(R.id.txt_title).text(getResources().getString(R.string.menu_setting));
		this.query.id(R.id.txtEnableSound).text(ApplicationEx.getInstance().soundEffectEnabled ? R.string.soundon : R.string.soundoff);

		this.query.id(R.id.tv_float_bubble_status).text(ApplicationEx.getInstance().floatBubbleEnabled ? R.string.floating_bubble_show : R.string.floating_bubble_hide);

		this.query.id(R.id.tv_power_boost_status).text(ApplicationEx.getInstance().powerBoostEnabled ? R.string.power_boost_enable : R.string.power_boost_disable);

        this.query.id(R.id.tv_network_protect_status).text(ApplicationEx.getInstance().networkProtectEnabled ? R.string.network_protect_on : R.string.network_protect_off);

        this.query.id(R.id.tv_auto_clean_status).text(ApplicationEx.getInstance().autoCleanEnabled ? R.string.auto_clean_on : R.string.auto_clean_off);

        // The network traffic bubble has no ApplicationEx flag, so it is read straight from the
        // preference and defaults to off.
        boolean enable = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("network_monitor_traffic_view", false);
        //默认为关闭
        this.query.id(R.id.tv_network_float_bubble_status).text(enable?R.string.network_float_bubble_on: R.string.network_float_bubble_off);

    }
	
	  public void initData()
	  {
		    // init must come before get(), which returns the manager set up here.
		    LocaleManager.init(this);
		    this.languageManager = LocaleManager.get();

		    LanguageItem langString1 = new LanguageItem("中文", "zh");
		    LanguageItem langString2 = new LanguageItem("English", "en");
		    LanguageItem langString3 = new LanguageItem("Indonesia", "in");


		    this.languages.add(langString1);
		    this.languages.add(langString2);
		    this.languages.add(langString3);

		    

		    
		    // A stored code other than en, zh or in leaves the current-language label as it was
		    // laid out.
		    if (this.languageManager.getLanguage().equals("en"))
		    {
		   
		      this.query.id(R.id.txtCurrentLanguage).text("English");
		    }
		    else if (this.languageManager.getLanguage().equals("zh"))
		    {
		    
		      this.query.id(R.id.txtCurrentLanguage).text("中文");
		    }
		    
		    else if (this.languageManager.getLanguage().equals("in"))
		    {
		    
		      this.query.id(R.id.txtCurrentLanguage).text("Indonesia");
		    }
		    
		    
		    
		    // The sound checkbox and its two surrounding views use separate handlers:
		    // onSoundEffect reads the box after its own click, while onToggleSound flips it.
		    this.query.id(R.id.checkSoundEffect).checked(ApplicationEx.getInstance().soundEffectEnabled).clicked(this, "onSoundEffect");
		    this.query.id(R.id.prefSound).clicked(this, "onToggleSound");
		    this.query.id(R.id.pnlSound).clicked(this, "onToggleSound");

			// For each feature, the pref view, the pnl view and the checkbox share one handler,
			// which tells them apart by view id.
			this.query.id(R.id.prefFloatBubble).clicked(this, "onToggleFloatBubble");
			this.query.id(R.id.pnlFloatBubble).clicked(this, "onToggleFloatBubble");
			this.query.id(R.id.checkFloatBubble).checked(ApplicationEx.getInstance().floatBubbleEnabled).clicked(this, "onToggleFloatBubble");
            this.query.id(R.id.question_float_bubble).clicked(this, "onQuestionClicked");

			this.query.id(R.id.prefPowerBoost).clicked(this, "onTogglePowerBoost");
			this.query.id(R.id.pnlPowerBoost).clicked(this, "onTogglePowerBoost");
			this.query.id(R.id.checkPowerBoost).checked(ApplicationEx.getInstance().powerBoostEnabled).clicked(this, "onTogglePowerBoost");

            this.query.id(R.id.prefNetworkProtect).clicked(this, "onToggleNetworkProtect");
            this.query.id(R.id.pnlNetworkProtect).clicked(this, "onToggleNetworkProtect");
            this.query.id(R.id.checkNetworkProtect).checked(ApplicationEx.getInstance().networkProtectEnabled).clicked(this, "onToggleNetworkProtect");
            this.query.id(R.id.question_network_protect).clicked(this, "onQuestionClicked");

            this.query.id(R.id.prefAutoClean).clicked(this, "onToggleAutoClean");
            this.query.id(R.id.pnlAutoClean).clicked(this, "onToggleAutoClean");
            this.query.id(R.id.checkAutoClean).checked(ApplicationEx.getInstance().autoCleanEnabled).clicked(this, "onToggleAutoClean");
            this.query.id(R.id.question_auto_clean).clicked(this, "onQuestionClicked");


            // 流量浮窗，默认关闭
            boolean enable = ApplicationEx.getInstance().getGlobalSettingPreference().getBoolean("network_monitor_traffic_view", false);
            this.query.id(R.id.prefNetworkFloatBubble).clicked(this, "onToggleNetworkFloatBubble");
            this.query.id(R.id.pnlNetworkFloatBubble).clicked(this, "onToggleNetworkFloatBubble");
            this.query.id(R.id.checkNetworkFloatBubble).checked(enable).clicked(this, "onToggleNetworkFloatBubble");
            this.query.id(R.id.question_network_float_bubble).clicked(this, "onQuestionClicked");

		  }

    public void onBack(View view) {
        // As the back arrow's listener in listen(): after a language change the main screen opens again.
        onBackPressed();
    }

    /**
     * Each question icon shows a help dialog with that feature's title and text. All but the
     * network float bubble also log an action number.
     */
    public void onQuestionClicked(View view) {
        switch (view.getId()) {
            case R.id.question_float_bubble:
                Statistics.logAction(23);

                TextShowDialog.createAndShow(this,  R.string.setting_floating_bubble, R.string.question_float_bubble, true, true);
                break;
            case R.id.question_network_protect:
                try{
                    Statistics.logAction(24);

                    TextShowDialog.createAndShow(this,  R.string.network_protect, R.string.question_network_protect, true, true);
                }

                catch (Exception e){

                    Logger.d("error",e.getStackTrace().toString());
                }

                break;
            case R.id.question_auto_clean:
                Statistics.logAction(43);
                TextShowDialog.createAndShow(this,  R.string.auto_clean, R.string.question_auto_clean, true, true);
                break;

            case R.id.question_network_float_bubble:
                TextShowDialog.createAndShow(this,  R.string.network_float_bubble, R.string.question_network_float_bubble, true, true);
                break;
        }
    }


    /**
     * A checkbox click has already flipped its checked state, so the value read is the new one. A
     * pref or pnl click has not, so the value is inverted. Example: the box is unchecked and the
     * pnl view is tapped, so isChecked gives false and state becomes true.
     */
    public void onToggleNetworkFloatBubble(View view) {

        boolean state = this.query.id(R.id.checkNetworkFloatBubble).isChecked();
        if((view.getId()!=R.id.checkNetworkFloatBubble)){
            state = !state;
        }
        this.query.id(R.id.checkNetworkFloatBubble).checked(state);
        this.query.id(R.id.tv_network_float_bubble_status).text(state?R.string.network_float_bubble_on: R.string.network_float_bubble_off);

        // This feature needs no accessibility check and is saved only to the preference.
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("network_monitor_traffic_view", state).commit();

        // Turning on also sets the notification preference to true, while turning off leaves that
        // preference as it is. Both branches post FlagPair(true, true): before the show event when
        // enabling, and after the hide event when disabling.
        if(state){

            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("network_monitor_traffic_notifacation", state).commit();
            EventBus.getDefault().post(new FlagPair(true,true) );
            EventBus.getDefault().post(new NetworkTrafficShowEvent());
        }else {
            EventBus.getDefault().post(new NetworkTrafficHideEvent());
            EventBus.getDefault().post(new FlagPair(true,true) );
        }
    }



    /**
     * Applied at once with no guide dialog. The flag, the preference and the SettingItem are kept
     * in step, and a tip shows only when enabling.
     */
    public void onToggleAutoClean(View view) {
        boolean state = this.query.id(R.id.checkAutoClean).isChecked();
        if((view.getId()!=R.id.checkAutoClean)){
            state = !state;
        }
        this.query.id(R.id.checkAutoClean).checked(state);
        this.query.id(R.id.tv_auto_clean_status).text(state?R.string.auto_clean_on: R.string.auto_clean_off);
        ApplicationEx.getInstance().autoCleanEnabled = state;
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("auto_clean", state).commit();
        if(state)
            Toast.makeText(SettingActivity.this, getResources().getString(R.string.auto_clean_tips), Toast.LENGTH_SHORT).show();

        SettingItem settingItem = new SettingItem(SettingKey.SETTING_AUTO_CLEAN, state);
        EventBus.getDefault().post(settingItem);
    }

    /**
     * Only enabling can open the guide, and only on API 21 or higher when the accessibility
     * service is off. Below 21 the change is applied directly, and turning the feature off never
     * asks.
     */
    public void onToggleNetworkProtect(View view) {

        boolean state = this.query.id(R.id.checkNetworkProtect).isChecked();
        if((view.getId()!=R.id.checkNetworkProtect)){
            state = !state;
        }
        this.query.id(R.id.checkNetworkProtect).checked(state);
        this.query.id(R.id.tv_network_protect_status).text(state?R.string.network_protect_on: R.string.network_protect_off);

        if(state) {
            if (Build.VERSION.SDK_INT >= 21 && !PowerAccessibilityService.isEnabled(this)) {
                showGuideDialog(3);
            }else {
                applyNetworkProtect(true);
            }
        }else {
            applyNetworkProtect(false);
        }
    }


    /**
     * Called by the toggle, the guide cancel path and onActivityResult, so it rewrites the
     * checkbox and label itself rather than relying on the caller's UI state.
     */
    private void applyNetworkProtect(boolean enable){
        Statistics.logAction(22);
        this.query.id(R.id.checkNetworkProtect).checked(enable);
        this.query.id(R.id.tv_network_protect_status).text(enable ? R.string.network_protect_on : R.string.network_protect_off);
        // Must run before networkProtectEnabled is updated below, so the tip shows only on an
        // off-to-on change.
        if(!ApplicationEx.getInstance().networkProtectEnabled && enable){
            Toast.makeText(SettingActivity.this, R.string.enable_network_protect_tips, Toast.LENGTH_SHORT).show();
        }


        ApplicationEx.getInstance().networkProtectEnabled = enable;
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("network_protect", enable).commit();


        SettingItem settingItem = new SettingItem(SettingKey.SETTING_NETWORK_PROTECT, enable);
        EventBus.getDefault().post(settingItem);

        // Below API 21, enabling also starts the foreground package monitor.
        if(enable && Build.VERSION.SDK_INT < 21){
            ApplicationEx.getInstance().foregroundMonitor.startGetForegroundPackage();
        }
    }

	  /**
	   * When the screen is opened with auto_run_power_boost_guide, this forces the power boost
	   * checkbox on. It then calls the toggle with the checkbox itself, so the state is not
	   * inverted and stays true, which leads to either the guide dialog or applyPowerBoost(true).
	   */
	  private void applyLanguageSetting(){
		        //是否直接开启强力加速并弹出引导对话框
				boolean autoBoost = getIntent().getBooleanExtra("auto_run_power_boost_guide", false);
				if(autoBoost){
					
					this.query.id(R.id.checkPowerBoost).checked(true);
					onTogglePowerBoost(findViewById(R.id.checkPowerBoost));
					
				}
	  }
    /**
     * Enabling asks for the guide whenever the accessibility service is off, at any API level,
     * unlike network protect.
     */
    public void onTogglePowerBoost(View view) {

        Statistics.logAction(21);
        boolean state = this.query.id(R.id.checkPowerBoost).isChecked();
        //如果不是点击复选框，则会相应取反
        if((view.getId()!=R.id.checkPowerBoost)){
            state = !state;
        }
        this.query.id(R.id.checkPowerBoost).checked(state);
        this.query.id(R.id.tv_power_boost_status).text(state?R.string.power_boost_enable: R.string.power_boost_disable);

        if(state){
            if(!PowerAccessibilityService.isEnabled(this)){
                showGuideDialog(2);
            }else {
               applyPowerBoost(true);
            }
        }else {
            applyPowerBoost(false);
        }
    }
    
    /**
     * Called from the toggle, from guideListener.onCancel with false, and from onActivityResult
     * with the re-read service state.
     */
    final void applyPowerBoost(boolean show){
    	  this.query.id(R.id.checkPowerBoost).checked(show);
          this.query.id(R.id.tv_power_boost_status).text(show? R.string.power_boost_enable : R.string.power_boost_disable);
          // Compares against the old flag before the assignment below overwrites it, so a toast
          // shows only on a real change; applying the same state again shows none.
          if(ApplicationEx.getInstance().powerBoostEnabled && !show){
              //之前为开启状态，点击变为关闭
              Toast.makeText(SettingActivity.this, getResources().getText(R.string.power_boost_close_tips), Toast.LENGTH_SHORT).show();

          }else if(!ApplicationEx.getInstance().powerBoostEnabled && show){
              //之前为关闭状态，点击变为开启
              Toast.makeText(SettingActivity.this, getResources().getText(R.string.power_boost_open_suc_tips), Toast.LENGTH_LONG).show();

          }
          ApplicationEx.getInstance().powerBoostEnabled = show;

          ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("power_boost", show).commit();

          SettingItem settingItem = new SettingItem(SettingKey.SETTING_POWER_BOOST, show);
          EventBus.getDefault().post(settingItem);
          
          
  		//由引导进入且带有游戏时，通知加速该游戏并关闭设置页
  		Intent intent = getIntent();
  		// Runs whether boost was turned on or off. When this screen was opened by the guide with a
  		// non-empty auto_boost_game, that value is posted as a NamedFlag and the screen closes.
  		String autoBoostGame = intent.getStringExtra("auto_boost_game");
  		boolean autoBoost = intent.getBooleanExtra("auto_run_power_boost_guide", false);
  		if(autoBoost && !StringUtils.isEmpty(autoBoostGame)){
  				EventBus.getDefault().post(new NamedFlag(autoBoostGame, false));
  				finish();
  		}
    }

    /**
     * Hiding is applied at once. Showing needs the accessibility service; without it, guide dialog
     * type 1 appears and applying waits for its outcome.
     */
    public void onToggleFloatBubble(View view) {

        Statistics.logAction(20);
        boolean show = this.query.id(R.id.checkFloatBubble).isChecked();
        //如果不是点击复选框，则会相应取反
        if((view.getId()!=R.id.checkFloatBubble)){
            show = !show;
        }
        this.query.id(R.id.checkFloatBubble).checked(show);

        this.query.id(R.id.tv_float_bubble_status).text(show? R.string.floating_bubble_show : R.string.floating_bubble_hide);
        if(!show){
            applyFloatBubble(false);
        }else {

            if (PowerAccessibilityService.isEnabled(this)) {
                applyFloatBubble(true);

            } else {

                showGuideDialog(1);
            }
        }
    }
    
  /**
   * Unlike applyPowerBoost, the enable tip shows every time show is true, even if the bubble was
   * already on.
   */
  final void applyFloatBubble(boolean show){
    	 this.query.id(R.id.checkFloatBubble).checked(show);
         this.query.id(R.id.tv_float_bubble_status).text(show? R.string.floating_bubble_show : R.string.floating_bubble_hide);
         if(show){
             Toast.makeText(SettingActivity.this, getResources().getText(R.string.floating_bubble_open_suc_tips), Toast.LENGTH_SHORT).show();

         }
         ApplicationEx.getInstance().floatBubbleEnabled = show;
         ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("float_bubble", show).commit();
         SettingItem settingItem = new SettingItem(SettingKey.SETTING_FLOAT_BUBBLE, show);
         EventBus.getDefault().post(settingItem);
    }


    /**
     * Handles only the pref and pnl views, so it always flips the checkbox. It writes the flag,
     * preference and label, logs action 19, and posts no SettingItem.
     */
    public void onToggleSound(View view) {
        boolean state = !(this.query.id(R.id.checkSoundEffect).isChecked());
        this.query.id(R.id.checkSoundEffect).checked(state);
        ApplicationEx.getInstance().soundEffectEnabled = state;
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("soundeffect", state).commit();
        this.query.id(R.id.txtEnableSound).text(state ? R.string.soundon : R.string.soundoff);

        Statistics.logAction(19);
    }

	  /**
	   * Handles the checkbox itself, whose checked state is already the new one when this runs. It
	   * also posts a SETTING_SOUND SettingItem.
	   */
	  public void onSoundEffect(View view)
	  {
	    boolean tState = this.query.id(R.id.checkSoundEffect).isChecked();
	    ApplicationEx.getInstance().soundEffectEnabled = tState;
	    ApplicationEx.getInstance().getGlobalSettingPreference().edit().putBoolean("soundeffect", tState).commit();
	    this.query.id(R.id.txtEnableSound).text(tState ? R.string.soundon : R.string.soundoff);
        SettingItem settingItem = new SettingItem(SettingKey.SETTING_SOUND, tState);
        EventBus.getDefault().post(settingItem);
    }
	  /**
	   * Relies on initView having found backLayout and languageLabel; if this ran first, both
	   * would still be null.
	   */
	  public void listen()
	  {
		    this.backLayout.setOnClickListener(new View.OnClickListener()
		    {
		      @Override
				public void onClick(View paramAnonymousView)
		      {
		        // The isFinishing check keeps a tap on a screen that is already closing from going
		        // back again.
		        if (!isFinishing())onBackPressed();
		      }
		    });
		    
		    this.languageLabel.setOnClickListener(new View.OnClickListener()
		    {
		      @TargetApi(11)
			@Override
		      public void onClick(View paramView)
		      {
		        if (!SettingActivity.this.isFinishing()) {
		          // Each tap builds a new dialog and adapter. Tapping outside dismisses it with no
		          // change.
		          final Dialog localDialog = new Dialog(SettingActivity.this, R.style.dialog);
		          View localView = View.inflate(SettingActivity.this, R.layout.dialog_setting_language, null);
		          localDialog.setCanceledOnTouchOutside(true);
		          localDialog.setContentView(localView);
		          SettingActivity.this.languageList = (ListView)localView.findViewById(R.id.list);
		         
		          SettingActivity.this.languageList.setAdapter(new LanguageListAdapter(SettingActivity.this));
		        
		          SettingActivity.this.languageList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		          {
		            @Override
					public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
		            {
		              localDialog.dismiss();
		              // Compares against the stored code, which defaults to empty, so when nothing
		              // has been stored yet any pick counts as a change.
		              String oldLanguage = SettingActivity.this.app.getGlobalSettingPreference().getString("lion_language", "");
		              String newLanguage = ((LanguageItem)SettingActivity.this.languages.get(paramAnonymousInt)).getShortName();
		              if(!oldLanguage.equals(newLanguage)) {//判断是否真正修改过语言
		              Statistics.logAction(26);
		             
		              // Saved through LocaleManager, then mirrored into the lion_language
		              // preference that the comparison above reads.
		              SettingActivity.this.languageManager.saveLanguage(((LanguageItem)SettingActivity.this.languages.get(paramAnonymousInt)).getShortName());
		              LocaleManager.get().refreshLanguage();
		              //更新语言
		              SettingActivity.this.app.getGlobalSettingPreference().edit().putString("lion_language", newLanguage).commit();
		             
		                // Finishes and restarts this screen so it is laid out in the new language.
		                // The extra marks the new instance as changed; setting the flag here
		                // affects only the instance that is finishing.
		                SettingActivity.this.finish();
		                Intent localIntent = new Intent(SettingActivity.this, SettingActivity.class);
		                localIntent.putExtra("langchanged", true);
		                SettingActivity.this.languageChanged = true;
		                SettingActivity.this.startActivity(localIntent);
		            }
		            }
		          });
		          localDialog.show();
		        }
		      }
		    });
		  }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the normal back handling, so this screen closes and GameBoostActivity is then
        // started.
        if(languageChanged){

            returnToGameBoost();
        }
    }
    
    /**
     * Any exception during handling is caught and reported as a failed operation, with its message
     * and top stack frame.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			try{
				
				switch (requestCode) {
					// Request code 1586 clears accessibilitySettingsOpened and reads the service
					// state again. It passes that state to the apply method that guideType names,
					// so if access was not granted, the feature is switched back off.
					case 1586:{
						
						//退出引导状态
						ApplicationEx.accessibilitySettingsOpened = false;
						boolean isOpen = PowerAccessibilityService.isEnabled(getApplicationContext());
						
						if(2 == guideType){
							//加速弹窗
							applyPowerBoost(isOpen);
							
						}else if(1 == guideType){
							//浮窗
							applyFloatBubble(isOpen);
							
						}
                        else if(3 == guideType){
                            //流量保护
                            applyNetworkProtect(isOpen);

                        }
						
					// Success is only reported here, not applied again. The dialog name follows
					// guideType, with 2 and any other value falling back to the power boost name.
					if(isOpen){
						//授权成功，上报
						
						Statistics.onStartSession(getBaseContext());
						Map<String, String>map = new HashMap<String, String>();
						String name = "强力加速对话框";
						if(1 == guideType){
							name = "浮窗对话框";
						}else if(3 == guideType){
                            //流量保护
                            name = "网速保护对话框";

                        }

						map.put("对话框类型", name);
						Statistics.logEvent("授权成功", map);
						Statistics.onEndSession(getBaseContext());
					}
					
						
							break;
						}
						
					// Any other request code is logged as a failed operation.
					default:
						Map<String, String>map = new HashMap<String, String>();
						map.put("失败操作类型", "辅助功能设置页面返回错误");
						Statistics.logEvent("用户操作失败", map);
						break;
						
				}
			}catch(Exception e){
				
				String errorMessage = e.toString();
				String  errorStack = e.getStackTrace()[0].toString();
				Map<String, String>map = new HashMap<String, String>();
				map.put("错误信息", errorMessage+"##"+errorStack);
				Statistics.logEvent("用户操作失败", map);
			}
		
			
	}
    
	/**
	 * Cancels any earlier guide dialog so that only one is open. guideType is set before showing,
	 * so later callbacks know which feature to apply.
	 */
	private void showGuideDialog(int dialogType) {
		/*
		 * 弹出一个dialog，引导用户开启无障碍模式
		 */

		if (powerGuideDialog != null)
			powerGuideDialog.cancel();

		powerGuideDialog = new FeatureDialog(this, dialogType);
		guideType = dialogType;
		// Not cancelable, so it ends only through guideListener's onOK or onCancel.
		powerGuideDialog.setCancelable(false);
		powerGuideDialog.setListener(guideListener);

		// Showing and logging are skipped while finishing, though guideType has already been
		// changed by then.
		if (!isFinishing()) {
			powerGuideDialog.show();

			Map<String, String>map = new HashMap<String, String>();
			String dialogTypeName = "强力加速对话框";
			if(1 == guideType){
				
				dialogTypeName = "浮窗对话框";
			}
            else if(3 == guideType){

                dialogTypeName = "网速保护对话框";
            }
			
			map.put("对话框类型", dialogTypeName);
			Statistics.logEvent("引导开启授权页面", map);
		}
	}
	
	//返回到游戏列表
	private void returnToGameBoost(){
    	final Intent intent = new Intent(getApplicationContext(), GameBoostActivity.class);
		// Starts GameBoostActivity with CLEAR_TOP and CLEAR_TASK set and marks it with the
		// langchanged extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("langchanged", true);
		startActivity(intent);
    }
}
