/*
 * Writes the game protection section from values that GameProtectLoader captured. It fills the
 * average speed line, then picks one of three states for the protection time and the update tip by
 * comparing the window start with the stored last-update time.
 */
package com.quick.gamebooster.page;

import android.view.View;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.model2.PairInt;
import com.quick.gamebooster.util.SpeedFormatter;

import de.greenrobot.event.EventBus;

import java.util.Date;

class GameProtectViewUpdater implements Runnable {

    final GameProtectLoader owner;
    final long averageSpeed;
    final long startTime;
    final long endTime;
    final long lastUpdate;

    GameProtectViewUpdater(GameProtectLoader owner, long averageSpeed, long startTime, long endTime, long lastUpdate) {
        this.owner = owner;
        this.averageSpeed = averageSpeed;
        this.startTime = startTime;
        this.endTime = endTime;
        this.lastUpdate = lastUpdate;
    }

    /**
     * An average of 0 or less puts the no_data_show text into the average_speed format in place of
     * a formatted speed.
     */
    @Override
    public void run() {
        ((TextView) owner.owner.findViewById(R.id.tv_speed_avg)).setText(averageSpeed <= 0 ? String.format(
                owner.owner.activity.getResources().getString(R.string.average_speed),
                owner.owner.activity.getResources().getString(R.string.no_data_show))
                : String.format(owner.owner.activity.getResources().getString(R.string.average_speed),
                        SpeedFormatter.speedToString(averageSpeed)));

        // A start of 0 means there is no window yet: the time line is hidden and the updating tip
        // is shown.
        if (startTime == 0) {
            owner.owner.findViewById(R.id.tv_protect_time).setVisibility(View.GONE);
            ((TextView) owner.owner.findViewById(TextView.class, R.id.tv_update_tip)).setText(" "
                    + owner.owner.activity.getString(R.string.game_protect_time_updating_tips));
            ((TextView) owner.owner.findViewById(TextView.class, R.id.tv_update_tip)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) owner.owner.findViewById(TextView.class, R.id.tv_protect_time)).setText(" "
                    + DataPage.timeFormat.format(new Date(startTime)) + " - " + DataPage.timeFormat.format(new Date(endTime)));
            owner.owner.findViewById(R.id.tv_protect_time).setVisibility(View.VISIBLE);
            // A start that differs from the stored last-update time marks a new window: the tip
            // turns red and PairInt(2, 1) is posted. Example: a stored 0 and a start of 1000 show
            // the tip, while equal values hide it. This class never writes the stored value.
            if (startTime != lastUpdate) {
                ((TextView) owner.owner.findViewById(TextView.class, R.id.tv_update_tip))
                        .setText(R.string.game_protect_time_updated_tips);
                ((TextView) owner.owner.findViewById(TextView.class, R.id.tv_update_tip)).setTextColor(owner.owner.activity
                        .getResources().getColor(R.color.red));
                owner.owner.findViewById(R.id.tv_update_tip).setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new PairInt(2, 1));
            } else {
                owner.owner.findViewById(R.id.tv_update_tip).setVisibility(View.GONE);
            }
        }
    }
}
