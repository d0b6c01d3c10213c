/*
 * Hosts a Cordova web view as the device-management screen and hands most work to a
 * DeviceManagerActivityPre presenter: permissions, a network receiver, the JWebSClientService,
 * service binding and native callbacks. onCreate shows a native layout while the launch page
 * loads, and puts the web view back only when onMessage reports onPageFinished. Native callbacks
 * land on instance methods that forward to the presenter of the first activity registered in
 * DeviceActivityManager. The favorites sheet and the add-favorite dialog share the groups list:
 * refreshRecycleView rebuilds it, and addFavoritesOK appends each newly created group to it. Three
 * seconds after creation an NVR update prompt appears, unless a SharedPreferences flag says the
 * user already ticked it.
 */
package com.br16.wegwcam.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.br16.wegwcam.R;
import com.br16.wegwcam.activity.ActivityManager.DeviceActivityManager;
import com.br16.wegwcam.adapter.RecyclerViewAdapter;
import com.br16.wegwcam.base.MyApplication;
import com.br16.wegwcam.bean.GroupInfoList;
import com.br16.wegwcam.broadcast.NetWorkChangReceiver;
import com.br16.wegwcam.manager.GroupManager;
import com.br16.wegwcam.mvp.presenter.DeviceManagerActivityPre;
import com.br16.wegwcam.mvp.view.DeviceManagerActivityInterface;
import com.br16.wegwcam.nativeFuntion.DeviceManager;
import com.br16.wegwcam.utils.CommUtils;
import com.br16.wegwcam.utils.NetUtils;
import com.br16.wegwcam.utils.UIUtils;
import com.finddreams.languagelib.MultiLanguageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;

public class DeviceManagerActivity extends CordovaActivity implements DeviceManagerActivityInterface,
        NetWorkChangReceiver.NetEvevt, View.OnClickListener, RecyclerViewAdapter.ShowAddFavoritesDialogInterface,
        RecyclerViewAdapter.AddFavoritesInterface {

    /**
     * The Cordova web view, captured before setContentView replaces it with the native layout. It
     * is shown again on onPageFinished, and its layer type is switched in onResume and onPause.
     */
    private View view;
    /**
     * Public because the native callbacks reach the presenter of another registered instance
     * through this field.
     */
    public DeviceManagerActivityPre deviceManagerActivityPre;
    private RecyclerView live_favorites_group;
    private Dialog favoritesDialog;
    private TextView add_to_favorites;
    /**
     * Public and built only by initFavoritesDialog, so it stays null until that sheet has been
     * shown once. addFavoritesOK checks for that null.
     */
    public RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Assigned only here and never changed in this class, so 0 is always the window index passed
     * to the presenter.
     */
    private int selecteWindow = 0;
    /**
     * The same list object is handed to RecyclerViewAdapter, so clearing or appending here changes
     * what the adapter shows once it is notified.
     */
    private List<GroupInfoList> groups = new ArrayList<>();
    /**
     * Set only by refreshRecycleView. addFavoritesOK reads it, so that method relies on a refresh
     * having run first.
     */
    private GroupManager mGroupManager;
    private Dialog addFavoritesDialog;
    private EditText add_favorites_et;
    private TextView add_favorites_dialog;
    private TextView add_favorites_cancel;
    private TextView add_favorites_ok;
    /**
     * A single reused Toast, so a new message replaces the visible text instead of queueing behind
     * the last one.
     */
    private Toast toast;
    private Dialog updateNVRDialog;
    private TextView updateNVR_content_1;
    private TextView updateNVR_content_2;
    private TextView updateNVR_content_3;
    private ImageView updateNVR_have_updated_check;
    private TextView updateNVR_have_updated;
    private TextView nvrContinueTv;
    /**
     * Mirrors the "already updated" tick in the NVR prompt. It is saved to SharedPreferences only
     * when the continue button is pressed.
     */
    private boolean updateNVR_have_updated_flag = false;//选择已经下载
    /**
     * Posts the delayed NVR prompt. It is nulled once the prompt is skipped or dismissed, so the
     * prompt runs at most once per creation.
     */
    private Handler handler = new Handler();
    private Window updateNVRWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化Cordova WebView
        super.init();
        //加载启动页，页面加载完成后onMessage收到onPageFinished
        loadUrl(launchUrl);
        // The web view must be grabbed before setContentView swaps the content, because onMessage
        // later restores exactly this view.
        view = appView.getView();
        // The native layout covers the screen until the web page reports that it has finished
        // loading.
        setContentView(R.layout.activity_device_manager);
        // Stores the intent's string form in the CommUtils singleton for other code to compare
        // against.
        CommUtils.getInstant().setDeviceManagerActivityIntent(getIntent().toString());
        //初始化数据，连接服务
        deviceManagerActivityPre = new DeviceManagerActivityPre(DeviceManagerActivity.this, this);
        //动态获取权限
        deviceManagerActivityPre.requestMultiPermissions(this);
        //注册广播
        deviceManagerActivityPre.registerReceiver(this);
        deviceManagerActivityPre.startJWebSClientService(this);
        //绑定服务
        deviceManagerActivityPre.bindService(this);
        // Registration makes this instance the target that the CCallJava and handle methods look
        // up at index 0.
        DeviceActivityManager.getInstance().addDeviceManagerActivity(this);
        //判断是平板还是手机
        if (UIUtils.isTablet(this)) {
            CommUtils.getInstant().setH(getResources().getDimension(R.dimen.dp_30));
            CommUtils.getInstant().setW(getResources().getDimension(R.dimen.dp_125));
            CommUtils.getInstant().setOne(getResources().getDimension(R.dimen.dp_30));
            CommUtils.getInstant().setTwo(getResources().getDimension(R.dimen.dp_0));
        } else {
            CommUtils.getInstant().setH(getResources().getDimension(R.dimen.dp_50));
            CommUtils.getInstant().setW(getResources().getDimension(R.dimen.dp_230));
            CommUtils.getInstant().setOne(getResources().getDimension(R.dimen.dp_62));
            CommUtils.getInstant().setTwo(getResources().getDimension(R.dimen.dp_0));
        }

        //wifi连接时手动获取IP地址
        int netWorkState = NetUtils.getNetworkState(this);
        String ip = NetUtils.getWifiIpAddress(this);
        // Only WIFI or MOBILE is passed through as the state. Any other state, such as no network,
        // is reported as NETWORK_WIFI together with whatever Wi-Fi address was read.
        DeviceManager.getInstance().setIPAddress(ip, netWorkState == NetUtils.NETWORK_WIFI || netWorkState == NetUtils.NETWORK_MOBILE ? netWorkState : NetUtils.NETWORK_WIFI);
        //展示升级弹窗
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateNVRView();
            }
        }, 3 * 1000);
    }

    /**
     * 初始化添加到收藏夹
     */
    public void initFavoritesDialog() {
        // Wrapped in runOnUiThread so the method can be called from a non-UI thread, for example a
        // presenter or native callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //修改语言
                try {
                    MultiLanguageUtil.init(MyApplication.getContext());
                    int languageID = MultiLanguageUtil.getInstance().getLanguageType();
                    MultiLanguageUtil.getInstance().updateLanguage(languageID);
                } catch (Exception e) {
                }

                // A new dialog and adapter are built on each call. Only the groups list carries
                // state from one showing to the next.
                favoritesDialog = new Dialog(DeviceManagerActivity.this, R.style.DialogStyle);
                View inflate = LayoutInflater.from(DeviceManagerActivity.this).inflate(R.layout.favorites_layout, null);
                live_favorites_group = inflate.findViewById(R.id.favorites_group);
                add_to_favorites = inflate.findViewById(R.id.add_to_favorites);
                add_to_favorites.setText(UIUtils.getString(R.string.TK_AddToFavorite));
                LinearLayoutManager layoutManager = new LinearLayoutManager(DeviceManagerActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                live_favorites_group.setLayoutManager(layoutManager);
                // The adapter reports clicks back through the two interfaces set below:
                // showDialog1 opens the add dialog and addDeviceToFavorites stores the device.
                recyclerViewAdapter = new RecyclerViewAdapter(DeviceManagerActivity.this, groups);
                recyclerViewAdapter.setShowAddFavoritesDialogInterface(DeviceManagerActivity.this);
                recyclerViewAdapter.setAddFavoritesInterface(DeviceManagerActivity.this);
                live_favorites_group.setAdapter(recyclerViewAdapter);
                // Inflated with the RecyclerView as parent so it gets proper layout params, but it
                // is not attached; the adapter places it as its header.
                View view = LayoutInflater.from(DeviceManagerActivity.this).inflate(R.layout.item_head_layout, live_favorites_group, false);
                TextView add_favorites_tx = view.findViewById(R.id.add_favorites_tx);
                add_favorites_tx.setText(UIUtils.getString(R.string.TK_AddFavorites));
                recyclerViewAdapter.setHeadView(view);
                favoritesDialog.setContentView(inflate);
                Window dialogWindow = favoritesDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.BOTTOM);
                // Full screen width with a fixed 200 dp height, anchored at the bottom as a sheet.
                lp.width = getWindowManager().getDefaultDisplay().getWidth();
                lp.height = UIUtils.dip2px(200);
                dialogWindow.setAttributes(lp);
                favoritesDialog.setCancelable(true);
                favoritesDialog.show();
            }
        });

    }

    //region ------------------------------------------下载NVR弹窗-------------------------------------------

    private void updateNVRView() {
        //修改语言
        try {
            MultiLanguageUtil.init(MyApplication.getContext());
            int languageID = MultiLanguageUtil.getInstance().getLanguageType();
            Log.e("xieyong0805", "获取到的languageID:::" + languageID);
            // A language type of 0 means none has been chosen, so type 8 is applied as the
            // default.
            if (languageID == 0) {
                //未设置语言时使用默认语言
                MultiLanguageUtil.getInstance().updateLanguage(8);
            } else {
                MultiLanguageUtil.getInstance().updateLanguage(languageID);
            }


        } catch (Exception e) {
        }

        // Once the user has ticked "already updated" and continued, this stored flag suppresses
        // the prompt on every later launch.
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences("ifNvrHaveUpdatedFlag", Context.MODE_PRIVATE);
        boolean nvrHaveUpdatedFlag = sp.getBoolean("nvrHaveUpdatedFlag", false);
        Log.e("xieyong0805", "获取到的nvrHaveUpdatedFlag:::" + nvrHaveUpdatedFlag);
        if (nvrHaveUpdatedFlag) {
            //之前已经点过不用提示了
            Log.e("xieyong0805", "获取到的nvrHaveUpdatedFlag:::为true 之前已经设置过了 不需要显示了 直接返回 " + nvrHaveUpdatedFlag);
            // Drops any pending callbacks and the handler itself, because the prompt will not be
            // shown.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            return;
        }

        View inflate = LayoutInflater.from(this).inflate(R.layout.updatenvr_dialog, null);
        // The dialog and its dim setting are created once and reused by later calls.
        if (updateNVRDialog == null) {
            updateNVRDialog = new Dialog(DeviceManagerActivity.this, R.style.updateNVRDialogStyle);
            updateNVRDialog.setContentView(inflate);
            updateNVRDialog.setCanceledOnTouchOutside(false);
            //背景透明度
            updateNVRWindow = updateNVRDialog.getWindow();
            WindowManager.LayoutParams params = updateNVRWindow.getAttributes();
            // Dims the activity behind the dialog to half strength, on a scale from 0.0 to 1.0.
            params.dimAmount = 0.5f; // 0.0~1.0
            updateNVRWindow.setAttributes(params);
        }
        if (updateNVRDialog != null) {
            // The size is recomputed on every call, so the dialog follows the orientation it was
            // opened in.
            WindowManager.LayoutParams lp = updateNVRWindow.getAttributes();
            if (lp != null) {
                int orientation = getResources().getConfiguration().orientation;
                DisplayMetrics dm = getResources().getDisplayMetrics();
                float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Integer arithmetic: on a 1080×1920 portrait screen the dialog is 864 px wide
                    // and 9600/7 = 1371 px tall.
                    lp.width = dm.widthPixels * 4 / 5;  // 屏幕宽度（像素）
                    lp.gravity = Gravity.CENTER;
                    lp.height = dm.heightPixels * 5 / 7;   // 屏幕高度（像素）
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape uses fixed dp sizes scaled by density. At density 2.0 this gives
                    // 1200 px tall by 600 px wide.
                    lp.height = (int) (600 * density);
                    lp.width = (int) (300 * density);
                    lp.gravity = Gravity.CENTER;
                }
                updateNVRWindow.setAttributes(lp);
            }
        }

        updateNVR_content_1 = inflate.findViewById(R.id.updateNVR_content_1);
        updateNVR_content_1.setText(UIUtils.getString(R.string.TK_updateNVR_content_1));
        updateNVR_content_2 = inflate.findViewById(R.id.updateNVR_content_2);
        updateNVR_content_2.setText(UIUtils.getString(R.string.TK_updateNVR_content_2));
        updateNVR_content_3 = inflate.findViewById(R.id.updateNVR_content_3);
        updateNVR_content_3.setText(UIUtils.getString(R.string.TK_updateNVR_content_3));
        nvrContinueTv = inflate.findViewById(R.id.nvr_continue_tv);
        Log.e("xieyong0805", " nvrContinueTv.setText(UIUtils.getString(R.string.TK_updateNVR_continue));::" + UIUtils.getString(R.string.TK_updateNVR_continue));
        nvrContinueTv.setText(UIUtils.getString(R.string.TK_updateNVR_continue));


        //设置内容2的点击事件和样式
        SpannableString spannableString = new SpannableString(UIUtils.getString(R.string.TK_updateNVR_content_2));
        // Opens the address in whatever app handles ACTION_VIEW for it, normally a browser.
        ClickableSpan clickableSpan_url = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://web.example")
                );
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in blue without the default underline.
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        };
        // ACTION_DIAL only fills in the dialer and does not place the call, so no call permission
        // is needed.
        ClickableSpan clickableSpan_phone = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:+00 00 0000-0000")
                );
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        };

        // The end index is the start plus the length of the searched text, 11 characters. If the
        // text is absent, indexOf returns -1 and setSpan rejects the range.
        spannableString.setSpan(clickableSpan_url, UIUtils.getString(R.string.TK_updateNVR_content_2).
                        indexOf("web.example"),
                UIUtils.getString(R.string.TK_updateNVR_content_2).indexOf("web.example") + 11,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same method for the phone span, whose searched text is 16 characters long.
        spannableString.setSpan(clickableSpan_phone, UIUtils.getString(R.string.TK_updateNVR_content_2).
                        indexOf("+00 00 0000-0000"),
                UIUtils.getString(R.string.TK_updateNVR_content_2).indexOf("+00 00 0000-0000") + 16,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpans.
        updateNVR_content_2.setMovementMethod(LinkMovementMethod.getInstance());
        updateNVR_content_2.setText(spannableString);

        updateNVR_have_updated = inflate.findViewById(R.id.updateNVR_have_updated);
        updateNVR_have_updated.setText(UIUtils.getString(R.string.TK_updateNVR_have_updated));

        updateNVR_have_updated_check = inflate.findViewById(R.id.updateNVR_have_updated_check);
        // The checkbox icon and its label below toggle the same flag, so a tap on either one flips
        // the tick and swaps the icon.
        updateNVR_have_updated_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateNVR_have_updated_flag) {
                    updateNVR_have_updated_flag = false;
                    updateNVR_have_updated_check.setImageResource(R.mipmap.tree_icon_unselect_default);
                } else {
                    updateNVR_have_updated_flag = true;
                    updateNVR_have_updated_check.setImageResource(R.mipmap.tree_icon_select_default);
                }
            }
        });
        updateNVR_have_updated.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateNVR_have_updated_flag) {
                    updateNVR_have_updated_flag = false;
                    updateNVR_have_updated_check.setImageResource(R.mipmap.tree_icon_unselect_default);
                } else {
                    updateNVR_have_updated_flag = true;
                    updateNVR_have_updated_check.setImageResource(R.mipmap.tree_icon_select_default);
                }
            }
        });

        // Closing also clears the handler. The flag is saved only when ticked, so an unticked
        // close shows the prompt again on the next creation.
        nvrContinueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNVRDialog.dismiss();
                handler.removeCallbacksAndMessages(null);
                handler = null;
                if (updateNVR_have_updated_flag) {
                    //记录选中状态
                    SharedPreferences sp = MyApplication.getContext().getSharedPreferences("ifNvrHaveUpdatedFlag", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putBoolean("nvrHaveUpdatedFlag", true);
                    // apply writes asynchronously; the in-memory preferences already reflect the
                    // new value for the next read.
                    ed.apply();
                }
            }
        });
        updateNVRDialog.show();

    }
    //endregion

    /**
     * 更新收藏夹列表
     */
    public void refreshRecycleView() {
        // The list is cleared first, so a null parse leaves it empty instead of stale. The method
        // does not notify the adapter; callers must do that.
        groups.clear();
        mGroupManager = GroupManager.getInstanst();
        String groupList = mGroupManager.getGroupList();
        Gson gson = new Gson();
        // Gson returns null for a null or empty JSON string, and that case returns early below.
        List<GroupInfoList> groupInfoLists = gson.fromJson(groupList, new TypeToken<List<GroupInfoList>>() {
        }.getType());
        if (groupInfoLists == null) {
            return;
        }

        for (int i = 0; i < groupInfoLists.size(); i++) {
            GroupInfoList groupInfoList = groupInfoLists.get(i);
            String name = groupInfoList.getName();
            // Only the first group gets a localized name when its own name is empty. For example,
            // a list [{name:""},{name:"A"}] becomes the localized favorite name followed by "A".
            if (i == 0) {
                if (name == null || name.length() == 0) {
                    int languageID = MultiLanguageUtil.getInstance().getLanguageType();
                    MultiLanguageUtil.getInstance().updateLanguage(languageID);
                    String string = UIUtils.getString(R.string.TK_MyFavorite);
                    groupInfoList.setName(string);
                }
            }
            groups.add(groupInfoList);

        }
    }

    @Override
    public void onMobileChange(int netMobile) {
        deviceManagerActivityPre.onMobileChange(netMobile);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        deviceManagerActivityPre.requestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //获取js消息
    @Override
    public Object onMessage(String id, Object data) {

        switch (id) {
            //加载完成
            case "onPageFinished":
                // The launch page has finished, so the web view replaces the native placeholder
                // layout. All messages still reach the Cordova superclass.
                setContentView(view);
                break;
        }
        return super.onMessage(id, data);
    }

    /**
     * This and the methods below forward native callbacks to the presenter of the first registered
     * activity rather than to this instance. They do nothing when no activity is registered and
     * ignore any exception.
     */
    public void CCallJavaDetectFaceCB(int face_num, String useridlist) {
        try {
            ArrayList<DeviceManagerActivity> deviceManagerActivityList = DeviceActivityManager.getInstance().getDeviceManagerActivityList();
            if (deviceManagerActivityList.size() > 0) {
                deviceManagerActivityList.get(0).deviceManagerActivityPre.CCallJavaDetectFaceCB(face_num, useridlist);
            }
        } catch (Exception e) {
        }

    }

    public void CCallJavaDeviceInfo(String msg) {
        try {
            ArrayList<DeviceManagerActivity> deviceManagerActivityList = DeviceActivityManager.getInstance().getDeviceManagerActivityList();
            if (deviceManagerActivityList.size() > 0) {
                DeviceManagerActivity deviceManagerActivity = deviceManagerActivityList.get(0);
                // The activity passed is the registered one, so the presenter updates that
                // instance's UI.
                deviceManagerActivity.deviceManagerActivityPre.CCallJavaDeviceInfo(deviceManagerActivity, msg);
            }
        } catch (Exception e) {
        }

    }

    public void CCallJavaAlarmInfo(String msg) {
        try {
            ArrayList<DeviceManagerActivity> deviceManagerActivityList = DeviceActivityManager.getInstance().getDeviceManagerActivityList();
            if (deviceManagerActivityList.size() > 0) {
                DeviceManagerActivity deviceManagerActivity = deviceManagerActivityList.get(0);
                deviceManagerActivity.deviceManagerActivityPre.CCallJavaAlarmInfo(deviceManagerActivity, msg);
            }
        } catch (Exception e) {
        }

    }

    public void CCallJavaNotifyAlarmInfo(String msg) {
        try {
            ArrayList<DeviceManagerActivity> deviceManagerActivityList = DeviceActivityManager.getInstance().getDeviceManagerActivityList();
            if (deviceManagerActivityList.size() > 0) {
                DeviceManagerActivity deviceManagerActivity = deviceManagerActivityList.get(0);
                deviceManagerActivity.deviceManagerActivityPre.CCallJavaNotifyAlarmInfo(deviceManagerActivity, msg);
            }
        } catch (Exception e) {
        }

    }

    public void handleDeviceFaceInfo(String msg) {
        try {
            ArrayList<DeviceManagerActivity> deviceManagerActivityList = DeviceActivityManager.getInstance().getDeviceManagerActivityList();
            if (deviceManagerActivityList.size() > 0) {
                DeviceManagerActivity deviceManagerActivity = deviceManagerActivityList.get(0);
                deviceManagerActivity.deviceManagerActivityPre.handleDeviceFaceInfo(deviceManagerActivity, msg);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Unlike its neighbours this method has no try block, so exceptions from the presenter reach
     * the caller.
     */
    public void handleSearchFaceImg(String msg) {
        ArrayList<DeviceManagerActivity> deviceManagerActivityList = DeviceActivityManager.getInstance().getDeviceManagerActivityList();
        if (deviceManagerActivityList.size() > 0) {
            DeviceManagerActivity deviceManagerActivity = deviceManagerActivityList.get(0);
            deviceManagerActivity.deviceManagerActivityPre.handleSearchFaceImg(deviceManagerActivity, msg);
        }
    }

    public void updateGroupList(String msg) {
        try {
            ArrayList<DeviceManagerActivity> deviceManagerActivityList = DeviceActivityManager.getInstance().getDeviceManagerActivityList();
            if (deviceManagerActivityList.size() > 0) {
                DeviceManagerActivity deviceManagerActivity = deviceManagerActivityList.get(0);
                deviceManagerActivity.deviceManagerActivityPre.updateGroupList(deviceManagerActivity, msg);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        try {
            // A hardware layer is used while the activity is visible; onPause switches back to a
            // software layer.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } catch (Exception e) {

        }
        super.onResume();
        try {
            deviceManagerActivityPre.onResume();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The presenter is cleaned up first because System.exit ends the whole process,
            // including any other activities.
            deviceManagerActivityPre.onDestroy(this);
            System.exit(0);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    //关闭原生库中的设备
    private native void closeDevice();

    @Override
    public void onCloseDevice() {
        try {
            closeDevice();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            // The presenter handles the new intent before the Cordova superclass does.
            deviceManagerActivityPre.onNewIntent(this, intent);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void showDialog1(int ID) {
        try {
            MultiLanguageUtil.init(MyApplication.getContext());
            int languageID = MultiLanguageUtil.getInstance().getLanguageType();
            MultiLanguageUtil.getInstance().updateLanguage(languageID);
        } catch (Exception e) {
        }

        initAddFavoritesDialog();
    }

    public void initAddFavoritesDialog() {

        // The dialog and its views are built only once. Texts and width are set again on every
        // showing so language and screen changes take effect.
        if (addFavoritesDialog == null) {
            addFavoritesDialog = new Dialog(this, R.style.DialogStyle);
            View inflate = LayoutInflater.from(this).inflate(R.layout.add_favorites, null);
            add_favorites_et = inflate.findViewById(R.id.add_favorites_et);
            add_favorites_dialog = inflate.findViewById(R.id.add_favorites_dialog);
            add_favorites_cancel = inflate.findViewById(R.id.add_favorites_cancel);
            add_favorites_ok = inflate.findViewById(R.id.add_favorites_ok);
            // Both buttons go through the activity's onClick, which tells them apart by view id.
            add_favorites_cancel.setOnClickListener(this);
            add_favorites_ok.setOnClickListener(this);
            addFavoritesDialog.setContentView(inflate);
            addFavoritesDialog.setCancelable(true);
        }


        add_favorites_cancel.setText(UIUtils.getString(R.string.TK_Close));
        add_favorites_dialog.setText(UIUtils.getString(R.string.TK_AddFavorites));
        add_favorites_ok.setText(UIUtils.getString(R.string.TK_Save));
        Window dialogWindow = addFavoritesDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        if (UIUtils.isTablet(this)) {
            // Tablets use half the display width and phones three quarters, so a 1080 px phone
            // screen gives 810 px.
            lp.width = d.getWidth() * 1 / 2;
        } else {
            lp.width = d.getWidth() * 3 / 4;
        }

        dialogWindow.setAttributes(lp);
        addFavoritesDialog.show();

    }

    public void saveGuideVideoFlag() {
        // Calls the page's JavaScript function through a javascript: URL in the Cordova web view.
        loadUrl("javascript:saveGuideVideoFlag()");
    }

    @Override
    protected void onPause() {
        try {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
        }
        super.onPause();
        deviceManagerActivityPre.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void addDeviceToFavorites(int position, GroupInfoList groupInfoList) {
        // Adapter callback. It forwards the chosen group and its list position to the presenter,
        // always for window selecteWindow.
        deviceManagerActivityPre.addDeviceToFavorites(selecteWindow, groupInfoList, position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_favorites_cancel:
                addFavoritesDialog.dismiss();
                break;
            case R.id.add_favorites_ok:
                addFavoritesOK();
                break;
        }
    }


    private void showToast(String str) {
        if (toast != null) {
            toast.setText(str);
        } else {
            toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @SuppressLint("SetTextI18n")
    private void addFavoritesOK() {
        try {
            String trim = add_favorites_et.getText().toString().trim();
            // The input has already been trimmed, so whitespace-only input also counts as empty
            // here.
            if (trim.equals("") || trim.length() == 0) {
                showToast(UIUtils.getString(R.string.TK_InputName));
                return;
            }
            String firstString = String.valueOf(trim.charAt(0));
            String lastString = String.valueOf(trim.charAt(trim.length() - 1));
            if (firstString.equals(" ") || lastString.equals(" ")) {
                showToast(UIUtils.getString(R.string.TK_InputName));
                return;
            }
            // Reads the current groups again instead of using the groups field, so the duplicate
            // check sees the latest stored list.
            String groupList = mGroupManager.getGroupList();
            GroupInfoList groupInfoList = new GroupInfoList();
            List<GroupInfoList> objectList = deviceManagerActivityPre.getObjectList(groupList, GroupInfoList.class);
            if (objectList != null) {
                for (int i = 0; i < objectList.size(); i++) {
                    String name = objectList.get(i).getName();
                    if (name != null) {
                        // A duplicate is an exact name match. An empty stored name is also treated
                        // as taken by the localized favorite name, since refreshRecycleView shows
                        // that group under the same label.
                        if (name.equals(trim) || (name.length() == 0 && trim.equals(UIUtils.getString(R.string.TK_MyFavorite)))) {
                            showToast(UIUtils.getString(R.string.TK_Existed));
                            return;
                        }
                    }
                }
            }
            // The dialog is closed and the field cleared before the group is created, so a
            // reopened dialog starts empty.
            addFavoritesDialog.dismiss();
            groupInfoList.setName(trim);
            add_favorites_et.setText("");

            // After the presenter adds the group, the list is read again so the new group's ID can
            // be found by matching names.
            deviceManagerActivityPre.addGroup(selecteWindow, mGroupManager, trim);
            String groupList_new = mGroupManager.getGroupList();
            Gson gson = new Gson();
            List<GroupInfoList> objectList_new = gson.fromJson(groupList_new, new TypeToken<List<GroupInfoList>>() {
            }.getType());
            if (objectList_new == null) {
                return;
            }

            // The first group with the same name supplies the ID. If none matches, the appended
            // entry keeps its default ID.
            for (int i = 0; i < objectList_new.size(); i++) {
                GroupInfoList groupInfoList_new = objectList_new.get(i);
                if (groupInfoList.getName().equals(groupInfoList_new.getName())) {
                    groupInfoList.setID(groupInfoList_new.getID());
                    break;
                }
            }
            // Appending to the shared list and notifying updates the open sheet without rebuilding
            // it from JSON.
            groups.add(groupInfoList);
            if (recyclerViewAdapter != null) {
                recyclerViewAdapter.notifyDataSetChanged();

            }
            showToast(UIUtils.getString(R.string.TK_AddedSuccessfully));
        } catch (Exception e) {
        }

    }

    public void showDeviceAPPPushErrorTip(int type) {
        // Runs on the UI thread so it can be triggered from non-UI callbacks. Each call builds a
        // new dialog.
        DeviceManagerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Dialog tip_dialog = new Dialog(DeviceManagerActivity.this, R.style.progress_dialog);
                View inflate = LayoutInflater.from(DeviceManagerActivity.this).inflate(R.layout.device_apppush_error_dailog, null);
                TextView device_apppush_error_title = inflate.findViewById(R.id.device_apppush_error_title);
                TextView device_apppush_error_content = inflate.findViewById(R.id.device_apppush_error_content);
                TextView device_apppush_error_ok = inflate.findViewById(R.id.device_apppush_error_ok);
                device_apppush_error_title.setText(UIUtils.getString(R.string.TK_EnableFailed));
                device_apppush_error_ok.setText(UIUtils.getString(R.string.TK_OK));
                tip_dialog.setContentView(inflate);
                tip_dialog.setCancelable(true);
                Window window = tip_dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                window.setGravity(Gravity.BOTTOM);
                Display d = DeviceManagerActivity.this.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
                if (UIUtils.isTablet(DeviceManagerActivity.this)) {
                    params.width = d.getWidth() * 1 / 2;
                } else {
                    // Width is half the display on tablets and four fifths on phones; 1080 px
                    // gives 864 px.
                    params.width = d.getWidth() * 4 / 5;
                }
                // With bottom gravity, y lifts the dialog from the bottom edge by half the display
                // height, for example 960 px on a 1920 px display.
                params.y = d.getHeight() / 2;
                window.setAttributes(params);
                device_apppush_error_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tip_dialog.dismiss();
                    }
                });
                // Only types 1 and 2 set the message; any other type keeps the content text from
                // the layout.
                switch (type) {
                    case 1:
                        device_apppush_error_content.setText(UIUtils.getString(R.string.TK_DeviceAppPushError1));
                        break;
                    case 2:
                        device_apppush_error_content.setText(UIUtils.getString(R.string.TK_DeviceAppPushError2));
                        break;
                }
                tip_dialog.show();
            }
        });

    }

}
