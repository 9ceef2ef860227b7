package com.quick.gamebooster.service.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.Logger;

import java.util.LinkedList;

/**
 * Accessibility service of power boost, run in its own process (":service_accessibility"). Once
 * an activity allows it with setCando and opens an app's info screen, it presses the force stop
 * button, confirms the dialog and tells the activity through the callbacks added with
 * addCallback. It also reports each new foreground app, as ForegroundPackageManager does when it
 * polls.
 */
public class PowerAccessibilityService extends AccessibilityService {

    private static final String ACTION_CANDO = "com.quick.gamebooster.action.ACCESSIBILITY_CANDO";
    private static final String ACTION_STOPPED = "com.quick.gamebooster.action.ACCESSIBILITY_STOPPED";
    private static final String ACTION_BOOSTED_APP = "com.quick.gamebooster.broadcast.intent.BOOSTED_APP";
    private static final String SETTINGS_PACKAGE = "com.android.settings";

    private boolean cando;
    private boolean confirming;
    private String boostPackage = "";
    private String lastTopPackage = "";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CANDO.equals(intent.getAction())) {
                cando = intent.getBooleanExtra("cando", false);
                confirming = false;
            } else {
                boostPackage = intent.getStringExtra("app_package_name");
            }
        }
    };

    public static boolean isEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName self = new ComponentName(context, PowerAccessibilityService.class);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String service : splitter) {
            if (self.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system's accessibility settings; the result comes back to the activity as request
     * 1586. False when the screen could not be opened.
     */
    public static boolean showAccessibilitySettings(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 1586);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only the user can switch the service on, so whether asked for by hand or not this opens
     * the system's accessibility settings.
     */
    public static void enableAccessibility(boolean manual) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ApplicationEx.getInstance().startActivity(intent);
        } catch (Exception e) {
            Logger.d("PowerAccessibilityService", "no accessibility settings: " + e);
        }
    }

    /**
     * The receiver is called each time the service has stopped an app, or found it stopped.
     */
    public static void addCallback(Context context, BroadcastReceiver receiver) {
        register(context, receiver, new IntentFilter(ACTION_STOPPED));
    }

    public static void removeCallback(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    /**
     * Allows or forbids pressing the force stop button on the next app info screen.
     */
    public static void setCando(Context context, boolean cando) {
        Intent intent = new Intent(ACTION_CANDO);
        intent.putExtra("cando", cando);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        IntentFilter filter = new IntentFilter(ACTION_CANDO);
        filter.addAction(ACTION_BOOSTED_APP);
        register(this, receiver, filter);
    }

    @Override
    public void onDestroy() {
        removeCallback(this, receiver);
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getPackageName() == null) {
            return;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            reportForeground(event.getPackageName().toString());
        }
        if (!cando) {
            return;
        }
        AccessibilityNodeInfo root = getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (!confirming) {
            AccessibilityNodeInfo stop = findNode(root, SETTINGS_PACKAGE + ":id/force_stop_button", settingsText("force_stop"));
            if (stop != null) {
                if (stop.isEnabled()) {
                    confirming = click(stop);
                } else {
                    stopped();
                }
            }
        } else {
            AccessibilityNodeInfo ok = findNode(root, "android:id/button1", settingsText("dlg_ok"));
            if (ok != null && ok.isEnabled() && click(ok)) {
                stopped();
            }
        }
    }

    private void stopped() {
        cando = false;
        confirming = false;
        Intent intent = new Intent(ACTION_STOPPED);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void reportForeground(String packageName) {
        if (packageName.equals(lastTopPackage)) {
            return;
        }
        lastTopPackage = packageName;
        String home = new AppManagerUtil(this).getHomeLauncherPkg();
        Intent intent = new Intent("com.quick.gamebooster.intent.action.APP_STARTED");
        intent.putExtra("packageName", packageName);
        intent.putExtra("lastBoostGame", boostPackage);
        intent.putExtra("visible", packageName.equals(boostPackage));
        intent.putExtra("isHome", packageName.equals(home));
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The node with the given view id, or else the first one showing the text, found by walking
     * the window's tree from its root.
     */
    private static AccessibilityNodeInfo findNode(AccessibilityNodeInfo root, String viewId, String text) {
        AccessibilityNodeInfo byText = null;
        LinkedList<AccessibilityNodeInfo> nodes = new LinkedList<AccessibilityNodeInfo>();
        nodes.add(root);
        while (!nodes.isEmpty()) {
            AccessibilityNodeInfo node = nodes.removeFirst();
            if (viewId.equals(node.getViewIdResourceName())) {
                return node;
            }
            if (byText == null && text != null && node.getText() != null
                    && node.getText().toString().toLowerCase().contains(text.toLowerCase())) {
                byText = node;
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo child = node.getChild(i);
                if (child != null) {
                    nodes.add(child);
                }
            }
        }
        return byText;
    }

    /**
     * Clicks the node, or the nearest parent that takes clicks when a label was found.
     */
    private static boolean click(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /**
     * A label of the settings app in the device's language, or null when it has none.
     */
    private String settingsText(String name) {
        try {
            Resources res = getPackageManager().getResourcesForApplication(SETTINGS_PACKAGE);
            int id = res.getIdentifier(name, "string", SETTINGS_PACKAGE);
            return id == 0 ? null : res.getString(id);
        } catch (Exception e) {
            return null;
        }
    }
}
