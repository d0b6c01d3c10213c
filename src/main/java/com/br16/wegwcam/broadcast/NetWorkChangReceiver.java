/*
 * On each connectivity broadcast, reads the current network code from NetUtils (-1, 0, 1 or 2) and
 * hands it to the NetEvevt callback given at construction; other actions are ignored.
 */
package com.br16.wegwcam.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.br16.wegwcam.utils.NetUtils;

/**
 * 网络变化广播
 */
public class NetWorkChangReceiver extends BroadcastReceiver {

    public interface NetEvevt {
        void onMobileChange(int netMobile);
    }

    private final NetEvevt evevt;

    public NetWorkChangReceiver(NetEvevt evevt) {
        this.evevt = evevt;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            evevt.onMobileChange(NetUtils.getNetworkState(context));
        }
    }
}
