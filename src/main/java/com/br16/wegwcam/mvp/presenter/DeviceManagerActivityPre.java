/*
 * Carries the main screen's logic. It asks for notification permission, registers the network
 * receiver, starts and binds the push WebSocket service, and mirrors resume and pause into the
 * shared background flag. It also turns native callbacks into JavaScript calls on the page and
 * handles favorites. registerReceiver and bindService must run before onDestroy, which releases
 * both and then closes the device through the view. updateGroupList stores the device that
 * addDeviceToFavorites later files into the chosen group.
 */
package com.br16.wegwcam.mvp.presenter;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.br16.wegwcam.R;
import com.br16.wegwcam.activity.DeviceManagerActivity;
import com.br16.wegwcam.bean.GroupInfoList;
import com.br16.wegwcam.broadcast.NetWorkChangReceiver;
import com.br16.wegwcam.manager.GroupManager;
import com.br16.wegwcam.mvp.view.DeviceManagerActivityInterface;
import com.br16.wegwcam.nativeFuntion.DeviceManager;
import com.br16.wegwcam.push.WebSocketClientService;
import com.br16.wegwcam.utils.CommUtils;
import com.br16.wegwcam.utils.NetUtils;
import com.br16.wegwcam.utils.NotificaitonUtils;
import com.br16.wegwcam.utils.UIUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.List;

public class DeviceManagerActivityPre {

    /**
     * Shared by requestMultiPermissions and requestPermissionsResult; results carrying any other
     * code are ignored.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;

    private final Context context;
    private final DeviceManagerActivityInterface view;
    private NetWorkChangReceiver netWorkChangReceiver;
    private WebSocketClientService webSocketClientService;
    // 原生层请求加入收藏夹的设备
    private String favoritesDevice;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            webSocketClientService = ((WebSocketClientService.WebSocketClientBinder) service).getService();
            // 服务绑定后通知语言和推送token，服务收到后注册
            EventBus.getDefault().post("language");
            // The token is posted from the task's completion listener, so it comes after
            // "language"; a failed task posts the string "error" in its place.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    EventBus.getDefault().post(task.isSuccessful() ? task.getResult() : "error");
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            webSocketClientService = null;
        }
    };

    public DeviceManagerActivityPre(Context context, DeviceManagerActivityInterface view) {
        this.context = context;
        this.view = view;
    }

    //region ------------------------------权限-------------------------------
    public void requestMultiPermissions(DeviceManagerActivity activity) {
        // Only Android 13 and above have the runtime notification permission, and the request is
        // skipped when it is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_PERMISSIONS);
        }
    }

    public void requestPermissionsResult(DeviceManagerActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        // The first denied result shows push error tip 1 and stops; an empty result array, as when
        // the request is cancelled, shows nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                //通知权限被拒绝，无法收到推送
                activity.showDeviceAPPPushErrorTip(1);
                return;
            }
        }
    }
    //endregion

    //region ------------------------------广播和服务-------------------------------
    public void registerReceiver(DeviceManagerActivity activity) {
        // The activity itself serves as the receiver's NetEvevt callback.
        netWorkChangReceiver = new NetWorkChangReceiver(activity);
        activity.registerReceiver(netWorkChangReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void startJWebSClientService(DeviceManagerActivity activity) {
        // Starting as well as binding keeps the service running after onDestroy unbinds it, until
        // something stops it.
        activity.startService(new Intent(activity, WebSocketClientService.class));
    }

    public void bindService(DeviceManagerActivity activity) {
        activity.bindService(new Intent(activity, WebSocketClientService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }
    //endregion

    //region ------------------------------生命周期-------------------------------
    public void onResume() {
        CommUtils.getInstant().setInbackGround(false);
    }

    public void onPause() {
        CommUtils.getInstant().setInbackGround(true);
    }

    public void onNewIntent(DeviceManagerActivity activity, Intent intent) {
        // Replaces the stored intent so later getIntent calls see the newest one instead of the
        // launch intent.
        activity.setIntent(intent);
    }

    public void onDestroy(DeviceManagerActivity activity) {
        // registerReceiver must have run first, since unregistering an unknown receiver throws
        // IllegalArgumentException; the device is closed only after the receiver and service are
        // released.
        activity.unregisterReceiver(netWorkChangReceiver);
        activity.unbindService(serviceConnection);
        view.onCloseDevice();
    }

    public void onMobileChange(int netMobile) {
        String ip = NetUtils.getWifiIpAddress(context);
        // The native layer takes only 0 or 1. Mobile (0) and Wi-Fi (1) pass through, while no
        // network (-1) and other types (2) are sent as 1; a wired link, for example, arrives as 2
        // and leaves as 1.
        DeviceManager.getInstance().setIPAddress(ip, netMobile == NetUtils.NETWORK_WIFI || netMobile == NetUtils.NETWORK_MOBILE ? netMobile : NetUtils.NETWORK_WIFI);
    }
    //endregion

    //region ------------------------------原生回调-------------------------------
    public void CCallJavaDetectFaceCB(int face_num, String useridlist) {
        // Uses the constructor's context as the activity, so the presenter must be built with a
        // DeviceManagerActivity. For 2 and u1,u2 the page runs
        // javascript:CCallJavaDetectFaceCB(2,"u1,u2").
        callScript((DeviceManagerActivity) context, "CCallJavaDetectFaceCB", face_num + "," + JSONObject.quote(useridlist));
    }

    public void CCallJavaDeviceInfo(DeviceManagerActivity activity, String msg) {
        // JSONObject.quote wraps the message in double quotes and escapes quotes and backslashes,
        // so it arrives as one JavaScript string literal.
        callScript(activity, "CCallJavaDeviceInfo", JSONObject.quote(msg));
    }

    public void CCallJavaAlarmInfo(DeviceManagerActivity activity, String msg) {
        callScript(activity, "CCallJavaAlarmInfo", JSONObject.quote(msg));
    }

    public void CCallJavaNotifyAlarmInfo(DeviceManagerActivity activity, String msg) {
        // Alarm notices skip the page and go to the system tray under the app name.
        NotificaitonUtils.getInstance().sendOrdinaryNotification(activity, msg);
    }

    public void handleDeviceFaceInfo(DeviceManagerActivity activity, String msg) {
        callScript(activity, "handleDeviceFaceInfo", JSONObject.quote(msg));
    }

    public void handleSearchFaceImg(DeviceManagerActivity activity, String msg) {
        callScript(activity, "handleSearchFaceImg", JSONObject.quote(msg));
    }

    // 原生回调可能不在主线程，页面脚本在主线程调用
    private void callScript(DeviceManagerActivity activity, String function, String args) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page function runs by loading a javascript: URL, with args placed verbatim
                // between the parentheses.
                activity.loadUrl("javascript:" + function + "(" + args + ")");
            }
        });
    }
    //endregion

    //region ------------------------------收藏夹-------------------------------
    public void updateGroupList(DeviceManagerActivity activity, String msg) {
        // Kept until the user picks a group, for addDeviceToFavorites to read; it is set on the
        // calling thread before the UI work is posted.
        favoritesDevice = msg;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshRecycleView();
                activity.initFavoritesDialog();
            }
        });
    }

    public void addDeviceToFavorites(int window, GroupInfoList groupInfoList, int position) {
        // Files the device from the last updateGroupList call under the group's ID; the success
        // toast shows whether or not the device was already there.
        GroupManager.getInstanst().addDeviceToGroup(groupInfoList.getID(), favoritesDevice);
        Toast.makeText(context, UIUtils.getString(R.string.TK_AddedSuccessfully), Toast.LENGTH_SHORT).show();
    }

    public void addGroup(int window, GroupManager groupManager, String name) {
        groupManager.addGroup(name);
    }

    public <T> List<T> getObjectList(String json, Class<T> cls) {
        // TypeToken.getParameterized builds List<cls> at runtime, so Gson yields instances of cls
        // rather than generic maps, e.g. getObjectList(groupListJson, GroupInfoList.class).
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
    //endregion
}
