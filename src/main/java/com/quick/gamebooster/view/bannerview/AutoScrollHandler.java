/*
 * Drives the pager's timer. Message 0 advances one page through scroll and then posts the next
 * message 0 after the pager's current scrollInterval, forming a chain that repeats itself. Message
 * 1 calls stopScroll, which removes pending messages and ends the chain.
 */
package com.quick.gamebooster.view.bannerview;

import android.os.Handler;
import android.os.Message;

class AutoScrollHandler extends Handler {
    final AutoBannerViewPager pager;

    AutoScrollHandler(AutoBannerViewPager vp) {
        pager = vp;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                pager.scroll();
                pager.scrolling = true;
                pager.scrollHandler.sendEmptyMessageDelayed(0, pager.scrollInterval);
                break;

            case 1:
                pager.stopScroll();
                break;
            default:
                break;
        }

    }

}
