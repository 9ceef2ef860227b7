/*
 * Follows the rocket animation. When it starts, the listener stops the spinning animation and
 * records the start time on the activity. When it ends, it hides the rocket and text and schedules
 * PowerBoostFinisher on the UI thread 100 ms later.
 */
package com.quick.gamebooster.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.quick.gamebooster.R;
import com.quick.gamebooster.executor.TaskExecutor;

class PowerBoostRocketListener
  implements Animation.AnimationListener
{

  public void onAnimationEnd(Animation animation)
  {
    activity.overlayView.findViewById(R.id.gameboost_rocket).setVisibility(View.INVISIBLE);
    // The text is looked up in the activity's own content view, not the overlay, and may be null.
    TextView textview = (TextView)activity.findViewById(R.id.text_view);
    if (textview != null) {
      textview.setVisibility(View.GONE);
    }
    TaskExecutor.scheduleTaskOnUiThread(100L, new PowerBoostFinisher(this));
  }

  public void onAnimationRepeat(Animation animation)
  {
  }

  public void onAnimationStart(Animation animation)
  {
    activity.rotateAnim.cancel();
    // The activity holds this wall-clock start time so it can be read later.
    activity.animStartTime = System.currentTimeMillis();
  }

  PowerBoostRocketListener(PowerBoostActivity boostActivity)
  {
    super();
    activity = boostActivity;
  }

  final PowerBoostActivity activity;
}
