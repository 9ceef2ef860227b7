/*
 * Shows an installed package's icon, label, version, APK size and install date, with rows to open
 * its details screen or start its uninstall, plus a cancel button. The constructor inflates the
 * layout, binds the views, fills them from PackageManager and wires the clicks, so every view is
 * ready as soon as the object exists. Each button tap and each cancel goes through trackAction,
 * which reports to Statistics under an event name picked by the dialog type.
 */
package com.quick.gamebooster.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.LocaleManager;
import com.quick.gamebooster.util.Statistics;
import thirdparty.gallery.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

public class AppInfoDialog extends Dialog implements
        DialogInterface.OnCancelListener, View.OnClickListener {

    private ImageView appIcon;
    private TextView appName;
    private TextView versionText;
    private TextView appSizeText;
    private TextView installTimeText;
    private View uninstallLayout;
    private Button cancelButton;
    private ActionButtonListener ignoreListener;
    private Context context;
    private String packageName;
    /**
     * Read by bindViews to show or hide the uninstall row; it is fixed at construction.
     */
    private boolean showUninstall;
    private final PackageManager packageManager;
    private View stopAppLayout;
    private TextView wifiStateText;
    private TextView stopText;
    /**
     * Picks the statistics event name in trackAction. Only values 1 to 4 log an event; any other
     * value opens and closes a session without logging one.
     */
    private int dialogType = 0;

    /**
     * packageName may be null or empty; initData and the stop and uninstall actions then do
     * nothing, and the views keep their layout defaults.
     */
    public AppInfoDialog(Context context, String packageName, boolean showUnInstaller, int type) {
        super(context, R.style.ProcessCleanDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Width is 339dp, but never wider than the screen minus a 16dp margin
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = (int) (dm.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm));
        int preferredWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 339f, dm);
        // Example at density 2 on a 320dp-wide screen: screenWidth is 640 - 32 = 608 px and
        // preferredWidth is 678 px, so the dialog gets 608 px. On a 400dp screen, 768 px is
        // available, so it keeps 678 px.
        int dialogWidth = preferredWidth > screenWidth ? screenWidth : preferredWidth;
        android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(
                dialogWidth, android.view.WindowManager.LayoutParams.MATCH_PARENT);
        // The content is set in the constructor rather than in onCreate, so findViewById already
        // works in the calls below.
        setContentView(
                LayoutInflater.from(context).inflate(R.layout.dialog_network_speed, null), lp);

        this.context = context;
        this.packageName = packageName;
        this.showUninstall = showUnInstaller;
        // Cached before bindViews and initData run, because initData checks it before querying
        // package data.
        packageManager = this.context.getPackageManager();
        LocaleManager.init(this.context);
        // Order matters: views must be bound before initData writes to them and before
        // bindListeners attaches click handlers.
        bindViews();
        initData();
        bindListeners();
        // Assigned after initData. Only trackAction reads it, and trackAction runs later on a
        // click or a cancel.
        this.dialogType = type;
        this.setOnCancelListener(this);
    }

    private void bindViews() {
        appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        appName = (TextView) findViewById(R.id.tv_app_name);
        versionText = (TextView) findViewById(R.id.tv_version);
        appSizeText = (TextView) findViewById(R.id.tv_app_size);
        installTimeText = (TextView) findViewById(R.id.tv_app_install_time);
        uninstallLayout = (View) findViewById(R.id.ll_uninstall_app);
        // The uninstall row is removed from the layout (GONE) unless the caller asked for it.
        uninstallLayout.setVisibility(showUninstall ? View.VISIBLE : View.GONE);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        wifiStateText = (TextView) findViewById(R.id.wifi_state);
        stopAppLayout = (View) findViewById(R.id.ll_stop_app);
        stopText = (TextView) findViewById(R.id.tv_stop);
        // If the package is already stopped, the stop row is disabled and its label greyed, so it
        // reads as unavailable.
        if(AppManagerUtil.isPackageStopped(packageName)){
            stopAppLayout.setEnabled(false);
            stopText.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * Changes the cancel button label. It can be called right after construction because the views
     * are bound in the constructor.
     */
    public void setBtnContent(String content) {
        cancelButton.setText(content);
    }

    /**
     * Fills the views from PackageManager in order. Any exception, such as a package that is not
     * installed, is swallowed, so views set before the failure keep their new values and the rest
     * keep their layout defaults.
     */
    public void initData() {
        if (!StringUtils.isEmpty(packageName)) {
            PackageInfo packageInfo = null;
            try {
                if (packageManager != null) {
                    packageInfo = context.getPackageManager().getPackageInfo(
                            packageName, 0);
                    // The size counts only the file at publicSourceDir, read as a byte length and
                    // narrowed to int. Formatter.formatFileSize then turns it into a short
                    // human-readable string.
                    File file = new File(packageInfo.applicationInfo.publicSourceDir);
                    int size = Integer.valueOf((int) file.length());
                    String appVersion = packageInfo.versionName;
                    ApplicationInfo applicationInfo = packageManager
                            .getApplicationInfo(packageName,
                                    PackageManager.GET_ACTIVITIES);
                    appIcon.setImageDrawable(applicationInfo
                            .loadIcon(packageManager));
                    appName.setText(applicationInfo.loadLabel(packageManager)
                            .toString());

                    versionText.setText(appVersion);

                    appSizeText.setText(Formatter.formatFileSize(context, size));

                    // firstInstallTime is in epoch milliseconds, which Date takes directly.
                    installTimeText.setText(DateUtils.formatDate(new Date(
                            packageInfo.firstInstallTime), "yyyy/MM/dd"));
                }

            } catch (Exception e) {
                // Package info unavailable; the fields stay empty
            }
        }
    }


    private void bindListeners() {
        stopAppLayout.setOnClickListener(this);
        uninstallLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Wraps each event in a Statistics session start and end. The single map entry holds the
     * operation (stop, uninstall or cancel).
     */
    private void trackAction(String operation) {
        Statistics.onStartSession(context);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("操作:", operation);
        if(dialogType == 1){
            Statistics.logEvent("强制停止卸载对话框-实时网速页面", maps);
        }else if(dialogType == 2){
            Statistics.logEvent("强制停止卸载对话框-日流量页面", maps);
        }else if(dialogType == 3){
            Statistics.logEvent("强制停止卸载对话框-月流量页面", maps);
        }else if(dialogType == 4){
            Statistics.logEvent("强制停止卸载对话框-拦截页面", maps);
        }
        Statistics.onEndSession(context);
    }

    @Override
    public void onClick(View v) {
        // Stop and uninstall act and close the dialog only when a package name is set, but the
        // action is tracked either way.
        switch (v.getId()) {
            case R.id.ll_stop_app:
                if (!StringUtils.isEmpty(packageName)) {
                    // Hands off to AppManagerUtil to open the package's details screen, then
                    // closes this dialog.
                    AppManagerUtil.showInstalledAppDetails(context, packageName);
                    dismiss();
                }
                trackAction("stop");
                break;
            case R.id.ll_uninstall_app:
                if (!StringUtils.isEmpty(packageName)) {
                    // ACTION_DELETE with a package: URI asks the system to start its uninstall
                    // flow for that package.
                    Uri uri = Uri.parse("package:" + packageName);
                    Intent intent = new Intent(Intent.ACTION_DELETE,
                            uri);
                    this.context.startActivity(intent);
                    dismiss();
                }
                trackAction("uninstall");
                break;
            case R.id.btn_cancel:
                // dismiss() does not fire OnCancelListener, so this tap is tracked once here and
                // not again by onCancel. The listener runs after the dialog is dismissed.
                dismiss();
                if (ignoreListener != null) {
                    ignoreListener.onActionButtonClick();
                }
                trackAction("cancel");
                break;
        }
    }

    /**
     * Runs when the dialog is cancelled, such as by the back key, but not on dismiss. It logs the
     * same cancel operation as the cancel button but does not call ignoreListener.
     */
    public void onCancel(DialogInterface dialog) {
        trackAction("cancel");
    }

    /**
     * The listener is called only from the cancel button, never from onCancel.
     */
    public void setIgnoreButtonClickListener(ActionButtonListener listener) {
        this.ignoreListener = listener;
    }
}
