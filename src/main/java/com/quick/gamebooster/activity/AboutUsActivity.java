package com.quick.gamebooster.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;
import com.quick.gamebooster.util.ApkShareHelper;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.PlayStoreLinks;
import com.quick.gamebooster.util.Statistics;
import com.quick.gamebooster.view.webviewprogress.WebViewHorizontal;

public class AboutUsActivity
  extends BaseActivity
{
  AppManagerUtil appNameResolver;
  private TextView versionText;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about_us);
    com.androidquery.AQuery viewQuery = new com.androidquery.AQuery(this);
    // The back arrow and the title text both close the screen through onBack.
    viewQuery.id(R.id.ll_back).clicked(this, "onBack");
    viewQuery.id(R.id.txt_title).clicked(this, "onBack");
    viewQuery.id(R.id.btnShareApk).clicked(this, "onShareApk");
    viewQuery.id(R.id.btnSendEmail).clicked(this, "onSendEMail");
    viewQuery.id(R.id.btnRateUs).clicked(this, "onRateUs");
    viewQuery.id(R.id.btnPrivacy).clicked(this, "onPrivacy");
    viewQuery.id(R.id.txt_title).text(getResources().getString(R.string.menu_about));
    versionText = ((TextView)findViewById(R.id.tv_about_us_version));
    appNameResolver = new AppManagerUtil(this);
    try
    {
      // Reads the version name of this app's own package from the package manager; a
      // NameNotFoundException skips the text update below.
      String versionName = getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
      versionText.setText(String.format(getString(R.string.copyright_version), new Object[] { versionName }));
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // On failure the version TextView keeps whatever text the layout gave it.
      Logger.d("error", e.getStackTrace().toString());
    }
  }
  
  public void onBack(View view)
  {
    finish();
  }
  
  public void onShareApk(View view)
  {
    Statistics.logEvent("关于-分享安装包");
    ApkShareHelper.shareGameBoosterByFile(this);
  }
  
  public void onSendEMail(View view)
  {
    Statistics.logEvent("关于-发送邮件");
    Intent intent = new Intent("android.intent.action.SEND");
    intent.putExtra("android.intent.extra.EMAIL", "contact@company.example");
    intent.putExtra("android.intent.extra.SUBJECT", ApplicationEx.getInstance().getResources().getString(R.string.app_name));
    intent.putExtra("android.intent.extra.CC", "contact@company.example");
    // Putting the same key again replaces the string stored at the earlier EMAIL put, so the
    // intent carries this one-element array as the recipient.
    intent.putExtra("android.intent.extra.EMAIL", new String[] { "contact@company.example" });
    intent.putExtra("android.intent.extra.TEXT", "");
    // The message/rfc822 type limits the chooser to apps that handle email.
    intent.setType("message/rfc822");
    startActivity(Intent.createChooser(intent, getString(R.string.choose_email_app)));
  }
  
  public void onRateUs(View view)
  {
    Statistics.logEvent("关于-评分");
    try
    {
      String packageName = getApplicationContext().getPackageName();
      Intent intent = new Intent("android.intent.action.VIEW", PlayStoreLinks.getGooglePlay(packageName));
      // Pinning the component to the store app makes startActivity throw when that app is absent,
      // which sends control to the catch block.
      intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
      startActivity(intent);
      System.gc();
    }
    catch (Exception e)
    {
      // Play Store app not available: let the system pick a handler
      String packageName = getApplicationContext().getPackageName();
      startActivity(new Intent("android.intent.action.VIEW", PlayStoreLinks.getGooglePlay(packageName)));
    }
  }
  
  public void onPrivacy(View view)
  {
    try
    {
      // Opens the in-app web view with the page address and a localized title as extras; any
      // exception is swallowed, so a failed start leaves the tap with no effect.
      Intent intent = new Intent(this, WebViewHorizontal.class);
      intent.putExtra("url", "http://www.company.example/privacypolicy.html");
      intent.putExtra("title", getResources().getString(R.string.privacy_policy));
      startActivity(intent);
    }
    catch (Exception e) {}
  }
}
