/*
 * Keeps a long-lived WebSocket connection to a push server, registers this device's UDID, push
 * token, language and producer with it, and turns incoming server messages into local
 * notifications while the app is in the background. onStartCommand builds the client once and
 * starts a heartbeat on a Handler that reconnects a closed client or rebuilds a missing one;
 * blocking connects run on a pool thread. Token and language events arrive through EventBus in
 * Event, which keeps TOKEN, UDID and PRODUCER in the APP_TOKEN preferences and registers once both
 * a language and a token event have been seen. A get_update_token reply with code 0 starts an
 * UpdateTokenThread that deletes and re-fetches the Firebase token, then registers again with
 * update_token 1. The socket callbacks, Event and the update thread share the registration and
 * init flags and the updateTokenThread field.
 */
package com.br16.wegwcam.push;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.br16.wegwcam.base.MyApplication;
import com.br16.wegwcam.nativeFuntion.DeviceManager;
import com.br16.wegwcam.proxy.ThreadPoolProxy;
import com.br16.wegwcam.proxy.ThreadPoolProxyFactory;
import com.br16.wegwcam.utils.CommUtils;
import com.br16.wegwcam.utils.DeviceIdUtil;
import com.br16.wegwcam.utils.NotificaitonUtils;
import com.br16.wegwcam.utils.Util;
import com.finddreams.languagelib.MultiLanguageUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.URI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClientService extends Service {

    private DeviceManager deviceManager;
    /**
     * Null until onStartCommand first runs and again after closeConnect; the heartbeat rebuilds it
     * through initSocketClient when it finds it null.
     */
    public JWebSocketClient jWebSocketClient;
    /**
     * The get_update_token handler starts a new thread only when this is null or its thread has
     * stopped running.
     */
    private UpdateTokenThread updateTokenThread;
    /**
     * Set by Event on a "language" event; together with isInitToken it decides whether onOpen
     * registers with the stored token.
     */
    private boolean isInitLanguage = false;
    private boolean isInitToken = false;
    /**
     * Volatile because socket callbacks write it while the UpdateTokenThread loop reads it; the
     * loop issues no Firebase request while it is false.
     */
    private volatile boolean isRegisterSuccess = false;

    /**
     * Hands bound in-process clients the running service instance itself, so they can call sendMsg
     * or read jWebSocketClient directly.
     */
    public class WebSocketClientBinder extends Binder {
        public WebSocketClientService getService() {
            return WebSocketClientService.this;
        }
    }

    private WebSocketClientBinder mBinder = new WebSocketClientBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Building the client only when it is null keeps repeated start commands from opening a
        // second connection and a second heartbeat chain.
        if (jWebSocketClient == null) {
            initSocketClient();
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);//开启心跳检测
        }
        //注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (deviceManager == null) {
            deviceManager = DeviceManager.getInstance();
        }

        try {
            //版本要求
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        "notification_service", "notification_service", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager manager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);
                Notification notification = new NotificationCompat
                        .Builder(this, "notification_service")
                        .build();
                startForeground(1, notification);
                stopForeground(true);
            }
        } catch (Exception ex) {
        }

        // START_STICKY lets the system recreate the service after it is killed; the intent is then
        // null, which this method never reads.
        return START_STICKY;
    }


    /**
     * 初始化websocket连接
     */
    private void initSocketClient() {
        // The server address comes from the "url" key of the PUSH_SERVER preferences, with a
        // built-in address as fallback; URI.create throws IllegalArgumentException for a malformed
        // stored value.
        URI uri = URI.create(MyApplication.getContext().getSharedPreferences("PUSH_SERVER", Context.MODE_PRIVATE)
                .getString("url", "ws://notify-server.example:3000"));

        jWebSocketClient = new JWebSocketClient(uri) {
            @Override
            public void onMessage(String message) {
                Log.e("WebSocketClientService", "devtrace_收到的消息：" + message);

                // Messages are sorted by substring: a register reply carrying a code comes first,
                // where a nonzero code ends handling, while a reply whose JSON fails to parse
                // still counts as registered.
                if (message.contains("register") && message.contains("code")) {
                    try {
                        if (new JSONObject(message).getInt("code") != 0) {
                            return;
                        }
                    } catch (JSONException ex) {
                    }
                    // This local shadows the field: the field is set true on every successful
                    // reply, while the persisted flag is written only the first time it is still
                    // false.
                    boolean isRegisterSuccess = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).getBoolean("register_success", false);
                    WebSocketClientService.this.isRegisterSuccess = true;
                    if (!isRegisterSuccess) {
                        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("register_success", true);
                        editor.commit();
                    }
                } else {
                    // Only a parsable reply with code 0 starts a token update; a JSONException
                    // leaves jsonObject null and the reply is dropped.
                    if (message.contains("get_update_token")) {
                        JSONObject jsonObject = null;

                        int code = -1;
                        try {
                            jsonObject = new JSONObject(message);
                            code = jsonObject.getInt("code");
                        } catch (JSONException ex) {
                        }

                        if (jsonObject != null) {
                            if (code == 0) {
                                boolean isNeedUpdate = true;
                                if (updateTokenThread != null) {
                                    if (!updateTokenThread.isThreadRunning()) {
                                        updateTokenThread.setThreadRunning(false);
                                    } else {
                                        isNeedUpdate = false;
                                    }
                                }
                                if (isNeedUpdate) {
                                    updateTokenThread = new UpdateTokenThread();
                                    updateTokenThread.start();
                                }
                            }
                        }
                    } else {
                        // Any other message is a push: in the foreground it returns here without
                        // notifying; in the background a ",push_v2" message supplies data.title
                        // and data.body, and anything else is shown as the raw message text.
                        try {
                            if (CommUtils.getInstant().getInbackGround()) {
                                if (message.contains(",push_v2")) {
                                    JSONObject jsonObject = new JSONObject(message);
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    String title = dataObject.getString("title");
                                    String body = dataObject.getString("body");
                                    NotificaitonUtils.getInstance().sendPlatformNotification(WebSocketClientService.this, body, title);
                                } else {
                                    NotificaitonUtils.getInstance().sendOrdinaryNotification(WebSocketClientService.this, message);
                                }
                            } else {
                                return;
                            }
                        } catch (JSONException e) {
                            // A malformed push_v2 message is only logged, and control still falls
                            // through to the screen wake below.
                            e.printStackTrace();
                        }
                        checkLockAndShowNotification();
                    }
                }
            }

            @Override
            public void onOpen(ServerHandshake handshakedata) {
                super.onOpen(handshakedata);
                Log.e("WebSocketClientService", "devtrace_websocket连接成功");
                // With either init flag unset, or already registered, it registers the UDID alone:
                // register receives token "" and producer -1. Example: the socket opens before any
                // EventBus event, so isInitLanguage is false and register("", udid, -1, 0) is
                // sent.
                if (!isInitLanguage || !isInitToken || isRegisterSuccess) {
                    Log.e("devtrace", "devtrace_onOpen: ");
                    String udid = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).getString("UDID", "");
                    deviceManager.setAPNSClientID(1, udid + "_1043");
                    register("", udid, -1, 0);
                    return;
                }

                // Marks the connection registered before the server replies, which lets a waiting
                // UpdateTokenThread proceed.
                isRegisterSuccess = true;
                SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE);
                String token = preferences.getString("TOKEN", "");
                String udid = preferences.getString("UDID", "");
                int producer = preferences.getInt("PRODUCER", -1);
                deviceManager.setAPNSClientID(1, udid + "_1043");
                register(token, udid, producer, 0);

                // The update-token request needs a UDID, producer 6 and a token longer than 10
                // characters; a token of "abc" (length 3) skips it.
                if (udid.length() > 0 && producer == 6 && token.length() > 10) {
                    sendGetUpdateTokenCmd();
                }
            }

            @Override
            public void onClose(int code, String s, boolean b) {
                super.onClose(code, s, b);
                // Clearing the flag and stopping a running update thread keeps it from registering
                // over a dead connection; the client ID is refreshed whenever a UDID is stored.
                isRegisterSuccess = false;
                Log.e("WebSocketClientService", "devtrace_websocket_onClose" + s);
                String udid = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).getString("UDID", "");
                if (udid.length() > 0) {
                    deviceManager.setAPNSClientID(1, udid + "_1043");
                }

                if (updateTokenThread != null) {
                    if (updateTokenThread.isThreadRunning()) {
                        updateTokenThread.setThreadRunning(false);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Same cleanup as onClose for a failed connection, except that the client ID is
                // left unchanged.
                isRegisterSuccess = false;
                if (updateTokenThread != null) {
                    if (updateTokenThread.isThreadRunning()) {
                        updateTokenThread.setThreadRunning(false);
                    }
                }
                Log.e("WebSocketClientService", "devtrace_websocket_onError" + e.toString());

            }
        };

        // The connect is asynchronous, so initSocketClient returns before the socket is open;
        // register and sendGetUpdateTokenCmd calls made before onOpen are dropped by their isOpen
        // checks.
        connect();
    }

    /**
     * 主动注册
     */
    private void register(String token, String udid, int producer, int updateToken) {
        // The language name is read fresh on every call, so a re-registration after a language
        // change sends the current setting.
        MultiLanguageUtil.init(this);
        String language = MultiLanguageUtil.getInstance().getLanguageName(this);
        // Token and producer are cleared together: token "" with producer 6 is sent as "" and -1,
        // and token "abc" with producer -1 is sent as "" and -1.
        if (token.length() == 0 || producer == -1) {
            token = "";
            producer = -1;
        }

        // With udid U, token "", language L, producer -1 and updateToken 0 this yields
        // {"cmd":"register","data":{"udid":
        // "U","token":"","language":"L","producer":-1,"update_token":0}}.
        String cmd = "{\"cmd\":\"register\",\"data\":{\"udid\": \"" + udid + "\",\"token\":\"" + token
                + "\",\"language\":\"" + language + "\",\"producer\":" + producer + ",\"update_token\":"
                + updateToken + "}}";
        // A registration attempted while the socket is not open is dropped without retry; the next
        // onOpen registers again.
        if (jWebSocketClient != null && jWebSocketClient.isOpen()) {
            sendMsg(cmd);
        }
    }

    private void connect() {
        // connectBlocking waits for the handshake, so it runs on the pool thread rather than the
        // caller's thread; an interruption is only logged.
        createNormalPoolProxy.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    jWebSocketClient.connectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void sendMsg(String msg) {
        // Callers inside this class check isOpen before sending; this method itself only checks
        // for null.
        if (null != jWebSocketClient) {
            Log.e("WebSocketClientService", "发送的消息：" + msg);
            jWebSocketClient.send(msg);
        }
    }


    /**
     * 线程池
     */
    private ThreadPoolProxy createNormalPoolProxy = ThreadPoolProxyFactory.createNormalPoolProxy();


    private volatile boolean ifGetToken = false;

    /**
     * Polls every 200 ms in two phases, first deleting the Firebase token and then fetching a new
     * one; isTokenGetting keeps one Firebase task outstanding at a time, and nothing is requested
     * until isRegisterSuccess is true.
     */
    public class UpdateTokenThread extends Thread {
        private volatile boolean isTokenGetting = false;
        private volatile boolean isTokenGetSuccess = false;
        private volatile boolean isTokenDeleteSuccess = false;
        /**
         * Starts true; cleared by a successful token fetch or from outside by onClose, onError or
         * the get_update_token handler.
         */
        private volatile boolean threadRunning = true;

        public UpdateTokenThread() {

        }

        public void run() {
            try {
                while (threadRunning) {
                    // Each pass issues at most one Firebase task; its completion listener clears
                    // isTokenGetting so a later pass can retry or move on.
                    if (!isTokenGetting && threadRunning && isRegisterSuccess) {
                        isTokenGetting = true;
                        // A failed delete leaves isTokenDeleteSuccess false, so the next free pass
                        // retries deletion before any fetch.
                        if (!isTokenDeleteSuccess) {
                            FirebaseMessaging.getInstance()
                                    .deleteToken()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isComplete() && task.isSuccessful()) {
                                                isTokenDeleteSuccess = true;
                                                // Blanking TOKEN and setting PRODUCER to -1 makes
                                                // any registration between delete and fetch send no
                                                // token.
                                                SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).edit();
                                                editor.putString("TOKEN", "");
                                                editor.putInt("PRODUCER", -1);
                                                editor.commit();
                                            }
                                            isTokenGetting = false;
                                        }
                                    });
                        } else {
                            FirebaseMessaging.getInstance()
                                    .getToken()
                                    .addOnCompleteListener(new OnCompleteListener<String>() {
                                        @Override
                                        public void onComplete(Task<String> task) {
                                            // A failed fetch keeps the loop running and retries
                                            // after the next 200 ms pause; success stores the
                                            // token with producer 6, registers with update_token 1
                                            // and ends the loop.
                                            if (task.isSuccessful()) {
                                                isTokenGetSuccess = true;
                                                String token = task.getResult();
                                                Log.e("WebSocketClientService", "update_token::" + token);
                                                SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).edit();
                                                editor.putString("TOKEN", token);
                                                editor.putInt("PRODUCER", 6);
                                                editor.commit();

                                                String udid = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).getString("UDID", "");
                                                // Reads back the producer of 6 committed just above,
                                                // so the registration carries the new token with
                                                // producer 6.
                                                int producer = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).getInt("PRODUCER", -1);
                                                register(token, udid, producer, 1);

                                                threadRunning = false;
                                            }
                                            isTokenGetting = false;
                                        }
                                    });
                        }
                    }

                    // An InterruptedException from this sleep lands in the catch below and ends
                    // the thread.
                    Thread.sleep(200);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Read by the get_update_token handler to decide whether a new thread is needed.
         */
        public boolean isThreadRunning() {
            return threadRunning;
        }

        public void setThreadRunning(boolean threadRunning) {
            this.threadRunning = threadRunning;
        }

        public boolean isTokenGetting() {
            return isTokenGetting;
        }
    }

    /**
     * 关闭连接
     */
    private void closeConnect() {
        try {
            // The heartbeat is removed before the client is closed so it cannot rebuild the
            // connection; with mHandler nulled, neither heartbeat nor reconnectWs can run again in
            // this instance, so this is called only from onDestroy.
            mHandler.removeCallbacks(heartBeatRunnable);
            heartBeatRunnable = null;
            mHandler = null;
            isRegisterSuccess = false;
            if (null != jWebSocketClient) {
                jWebSocketClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally clears the client even when close throws.
            jWebSocketClient = null;
        }
    }


    /**
     * 锁屏且屏幕关闭时短暂点亮屏幕
     */
    private void checkLockAndShowNotification() {


        //管理锁屏的一个服务
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Only a locked device with the screen off gets the wake; the lock is acquired and
        // released at once, so its wakeup flag just turns the screen on.
        if (km.inKeyguardRestrictedInputMode()) {
            //锁屏
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (!pm.isScreenOn()) {

                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock lock = pm.newWakeLock(
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
                lock.acquire();
                lock.release();
            }
        }
    }


    // -------------------------------------心跳包机制-----------------------------------

    private long HEART_BEAT_RATE = 10 * 1000;

    /**
     * Created during field initialisation on the thread that constructs the service, so the
     * heartbeat and its reposts run on that thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * A closed client is reconnected and the interval stepped: 10 s becomes 20 s, and the next
     * step reaches 30 s, which resets to 10 s. A null client is rebuilt with a fresh connect.
     */
    private Runnable heartBeatRunnable = new Runnable() {

        @Override
        public void run() {
            Log.e("WebSocketClientService", "心跳包检测websocket连接状态");
            if (jWebSocketClient != null) {
                if (jWebSocketClient.isClosed()) {
                    reconnectWs();
                    HEART_BEAT_RATE += 10000;
                    if (HEART_BEAT_RATE >= 30000) {
                        HEART_BEAT_RATE = 10 * 1000;
                    }
                }

            } else {
                jWebSocketClient = null;
                initSocketClient();
            }
            // Reposting after reconnectWs has removed pending callbacks leaves exactly one
            // heartbeat scheduled.
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };


    /**
     * 开启重连
     */
    private void reconnectWs() {
        // Pending heartbeats are cleared here because the calling heartbeat reposts itself right
        // after.
        mHandler.removeCallbacks(heartBeatRunnable);
        createNormalPoolProxy.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("WebSocketClientService", "开启重连");
                    if (jWebSocketClient != null) {
                        // reconnectBlocking reuses the same client; once it reconnects, onOpen
                        // runs again and registers anew.
                        jWebSocketClient.reconnectBlocking();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("devtrace", "devtrace_server_onDestroy");
        // Closing first stops the heartbeat and socket before the EventBus subscription is
        // dropped.
        closeConnect();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 订阅方法
     *
     * @param token
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void Event(String token) {
        Log.e("WebSocketClientService", "Event string = " + token);
        int producer = Util.getProducer();
        if (token.equals("error")) {
            producer = -1;
        }

        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).edit();
        editor.putInt("PRODUCER", producer);
        editor.commit();

        if (producer != -1) {
            SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE);
            String currentToken = preferences.getString("TOKEN", "");

            String udid = preferences.getString("UDID", "");
            // A UDID is generated and stored only once; later events reuse the stored value.
            if (udid.length() == 0) {
                editor = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).edit();
                udid = DeviceIdUtil.getDeviceId(MyApplication.getContext());
                editor.putString("UDID", udid);
                editor.commit();

                deviceManager.setAPNSClientID(1, udid + "_1043");
            }

            // Only a real token that differs from the stored one is written, so marker strings
            // never land in TOKEN.
            if (!token.equals("language") && !token.equals("changeLanguage") && !token.equals(currentToken)) {
                editor = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).edit();
                editor.putString("TOKEN", token);
                editor.putInt("PRODUCER", producer);
                editor.commit();
            }

            // "language" sets the language flag and any token sets the token flag;
            // "changeLanguage" sets neither but re-registers once both are set. Example:
            // "language" followed by a token event sends the register on the second call.
            if (token.equals("language")) {
                isInitLanguage = true;
            } else if (!token.equals("changeLanguage")) {
                isInitToken = true;
            }

            if (isInitLanguage && isInitToken) {
                preferences = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE);
                currentToken = preferences.getString("TOKEN", "");
                udid = preferences.getString("UDID", "");
                // Values are re-read from preferences so the registration uses the token committed
                // above rather than the marker string in the parameter.
                producer = preferences.getInt("PRODUCER", producer);

                deviceManager.setAPNSClientID(1, udid + "_1043");

                register(currentToken, udid, producer, 0);

                if (udid.length() > 0 && producer == 6 && currentToken.length() > 10) {
                    sendGetUpdateTokenCmd();
                }
            }
        } else {
            // Without a producer, a plain token is only recorded as PRODUCER -1; the markers
            // register the UDID with the stored token, which register blanks because the producer
            // is -1.
            if (token.equals("language") || token.equals("changeLanguage") || token.equals("error")) {
                SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE);
                String currentToken = preferences.getString("TOKEN", "");
                String udid = preferences.getString("UDID", "");

                if (udid.length() == 0) {
                    SharedPreferences.Editor edit = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).edit();
                    udid = DeviceIdUtil.getDeviceId(MyApplication.getContext());
                    edit.putString("TOKEN", "");
                    edit.putString("UDID", udid);
                    edit.putInt("PRODUCER", producer);
                    edit.commit();
                }

                // Setting both flags makes the next onOpen take the stored-token path without
                // waiting for further events.
                isInitLanguage = true;
                isInitToken = true;
                deviceManager.setAPNSClientID(1, udid + "_1043");
                register(currentToken, udid, producer, 0);

                if (udid.length() > 0 && producer == 6 && currentToken.length() > 10) {
                    sendGetUpdateTokenCmd();
                }
            }
        }
    }


    /**
     * 请求服务器下发更新token指令
     */
    private void sendGetUpdateTokenCmd() {
        // The $udid placeholder is replaced by the stored UDID; the command is sent only when the
        // socket is open and the UDID is not empty.
        String udid = MyApplication.getContext().getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE).getString("UDID", "");
        String getUpdateTokenCmd = "{\"cmd\":\"get_update_token\",\"data\":{\"udid\": \"$udid\"}}";
        getUpdateTokenCmd = getUpdateTokenCmd.replace("$udid", udid);
        Log.e("WebSocketClientService", "get_update_token_request params:::::" + getUpdateTokenCmd);

        if (jWebSocketClient != null && jWebSocketClient.isOpen()) {
            if (udid.length() > 0) {
                sendMsg(getUpdateTokenCmd);
            }
        }
    }
}
