/*
 * Offers an available update using the title and description held by an UpdateChecker. OK calls
 * the checker's update() and closes the dialog; cancel only closes it.
 */
package com.quick.gamebooster.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appupdate.lib.checker.UpdateChecker;
import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.R;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private UpdateChecker updateManager;

    /**
     * manager and its update info must both exist by the time onCreate runs, because both are
     * dereferenced there.
     */
    public UpdateDialog(Context context, UpdateChecker manager) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.updateManager = manager;
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        Button okButton = (Button) findViewById(R.id.ok_button);
        ApplicationEx application = (ApplicationEx) ((Activity) context).getApplication();
        okButton.setOnClickListener(this);
        // A null description or title leaves the layout's own text in place.
        if (updateManager.getUpdateInfo().getDescription() != null) {
            ((TextView) findViewById(R.id.content_text)).setText(updateManager.getUpdateInfo().getDescription());
        }
        if (updateManager.getUpdateInfo().getTitle() != null) {
            ((TextView) findViewById(R.id.header_text)).setText(updateManager.getUpdateInfo().getTitle());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                // update() is called on the UI thread during the tap, before the dialog is
                // dismissed.
                updateManager.update();
                dismiss();
                break;
        }
    }
}
