/*
 * Parses the install referrer broadcast by URL-decoding the "referrer" extra and splitting it into
 * key=value pairs. The channel and sub_ch values are saved to a private shared preferences file,
 * and utm_source is only logged. Other actions, or a broadcast with no "referrer" extra, change
 * nothing.
 */
package com.quick.gamebooster.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quick.gamebooster.util.Logger;

import java.net.URLDecoder;

public class InstallRefererReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER")){
                if(intent.hasExtra("referrer")){
                    Logger.d("InstallRefererReceiver","Install:"+intent.getStringExtra("referrer"));
                    // Decoding happens before splitting, so an encoded '&' or '=' becomes a
                    // separator. For example, "channel%3Dabc%26sub_ch%3Dx" decodes to
                    // "channel=abc&sub_ch=x", which gives channel "abc" and sub_ch "x".
                    String referrer = URLDecoder.decode(intent.getStringExtra("referrer"), "UTF-8");
                    String[] utm_params = referrer.split("&");
                    String utm_source ="";
                    for (String param : utm_params) {
                        // Only the first two pieces are used, so "channel=a=b" stores "a". A
                        // matching key with no '=' after it, such as a bare "channel", throws on
                        // params[1]; the catch then skips every remaining pair.
                        String params[] = param.split("=");
                        if(params[0].equals("utm_source")){
                            utm_source=params[1];
                        }
                        if(params[0].equals("channel")){
                            // Each matching pair commits right away, so a repeated key leaves the
                            // last value saved, and the full decoded referrer is stored next to
                            // channel.
                            SharedPreferences preferences = context.getSharedPreferences("com.quick.gamebooster_preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor=preferences.edit();
                            editor.putString("channel", params[1]);
                            editor.putString("referrer", referrer);
                            editor.commit();
                        }
                        if(params[0].equals("sub_ch")){
                            SharedPreferences preferences = context.getSharedPreferences("com.quick.gamebooster_preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor=preferences.edit();
                            editor.putString("sub_ch", params[1]);
                            editor.commit();
                        }
                    }
                    Logger.d("InstallRefererReceiver",String.format("Install(%s)",utm_source));
                }
            }
        }catch(Exception e){}
    }
}
