package com.quick.gamebooster.util;

import android.os.Handler;
import android.os.Message;

/**
 * Created by SpeedTester's field initializer with the default Handler constructor, so it is bound
 * to the looper of the thread constructing the SpeedTester. All listener callbacks from messages
 * run there.
 */
class SpeedHandler extends Handler {
    final SpeedTester owner;

    SpeedHandler(SpeedTester speedTester) {
        owner = speedTester;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (msg.what == SpeedTester.MSG_CONNECT_FAIL) {
            // Connection failed, finish all operation and calculate average speed

            owner.finishOperation();

            // Calculate the average speed, skipping the first sample
            long sum = SpeedTester.INITIAL_VALUE;
            // Uses whatever samples were gathered before the failure, skipping the first as
            // SpeedTester does; with no samples the result is 0.
            for (int i = 1; i < owner.speeds.size(); i++) {
                sum += (long) owner.speeds.get(i);
            }
            int size = owner.speeds.size() > 1 ? owner.speeds.size() - 1 : 1;
            owner.averageSpeed.set(sum / size);
            Logger.logDebug("realTime_result", "  result  " + FileSizeFormatter.speedUtil(owner.context, owner.averageSpeed.get()));
            // If the owner has a listener, call the connectFail() method on it
            if (owner.listener != null) {
                owner.listener.connectFail(owner.averageSpeed.get());
            }
            // Reset all variables to their initial values
            owner.speeds.clear();
            // Clearing these lets a later start() begin from fresh totals and an empty sampling
            // state.
            owner.currentSpeed.set(0);
            owner.averageSpeed.set(0);
            owner.currentTotalBytes.set(0);
            owner.lastTotalBytes.set(0);
            owner.connected.set(false);
        }

        if (msg.what == SpeedTester.MSG_CURRENT_SPEED) {
            // Current speed, log it and call the currentSpeed() method on the listener
            long cur = (long) msg.obj;
            Logger.logDebug("realTime_result", "  CURRENT_SPEED  " + FileSizeFormatter.speedUtil(owner.context, cur));
            if (owner.listener != null) {
                owner.listener.currentSpeed(cur);
            }
        }

        if (msg.what == SpeedTester.MSG_FINAL_SPEED) {
            // Final speed, finish all operation and call the finalSpeed() method on the listener
            owner.finishOperation();
            // Taken from the message rather than averageSpeed, which this branch resets below.
            long cur = (long) msg.obj;
            if (owner.listener != null) {
                owner.listener.finalSpeed(cur);
            }
            Logger.logDebug("devuser", "currentAll " + owner.currentTotalBytes);
            // Reset all variables to their initial values
            owner.speeds.clear();
            owner.currentSpeed.set(0);
            owner.averageSpeed.set(0);
            owner.currentTotalBytes.set(0);
            owner.lastTotalBytes.set(0);
            owner.connected.set(false);
        }
    }
}
