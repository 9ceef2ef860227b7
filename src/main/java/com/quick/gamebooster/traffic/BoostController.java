/*
 * Tracks whether the booster app stays on top, and ends the user-action statistics record once it
 * has been away long enough. A single shared instance owns a Timer that start() runs every 500 ms.
 * Each tick grows or resets elapsedMs against timeoutMs, and stop() cancels the timer, ends the
 * record and resets both values.
 */
package com.quick.gamebooster.traffic;

import android.content.Context;

import com.quick.gamebooster.ApplicationEx;
import com.quick.gamebooster.util.AppManagerUtil;
import com.quick.gamebooster.util.Statistics;

import java.util.Timer;
import java.util.TimerTask;

public class BoostController {
    /**
     * Created on the first instance() call; later calls reuse it and ignore the Context they pass.
     */
    static BoostController instance = null;
    Context context = null;
    public AppManagerUtil processMonitor;
    public boolean boostToBackground = false;
    public long timeoutMs = 5000L;
    public long elapsedMs = 0;;
    private Timer timer = null;

    private BoostController(Context ctx){
        context = ctx;
        processMonitor = new AppManagerUtil(context);
    }

    public static synchronized BoostController instance(Context ctx){
        if (instance==null){
            instance = new BoostController(ctx);
        }
        return instance;
    }

    public void setBoostToBackground(boolean background) {
        boostToBackground = background;
    }


    /**
     * Calling start() again while the timer exists does nothing, so only one task ticks at a time.
     */
    public synchronized void start(){
        if (timer==null){
            timer = new Timer();
            // Stops once the booster has stayed out of the foreground for the timeout
            timer.schedule(new TimerTask(){
                @Override
                public void run() {
                    if (elapsedMs<timeoutMs){
                        String strTopPkg = "com.quick.gamebooster";
                        boolean fgInBooster = processMonitor.getTopProcesses(context,strTopPkg);
                        if (!fgInBooster){
                            if (!ApplicationEx.sActivityResumed){
                                if (boostToBackground){
                                    timeoutMs = 30000;
                                }
                                // Time counts only while getTopProcesses returns false and no
                                // activity is resumed. With the 5000 ms limit, ten such ticks
                                // reach 5000 and the next tick stops; with boostToBackground set,
                                // the limit is 30000, or sixty ticks.
                                elapsedMs=elapsedMs+500;
                            }
                        }else{
                            elapsedMs = 0;
                            timeoutMs = 5000L;
                        }

                    }else{
                        stop();
                    }
                }
            },0,500);
        }
    }

    public synchronized void stop(){
        /**
         * cancel self
         */
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }
        Statistics.stopUserActionRecord(context);
        elapsedMs = 0L;
        timeoutMs = 5000L;
    }
}
