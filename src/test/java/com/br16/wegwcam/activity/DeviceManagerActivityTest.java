/*
 * Robolectric tests that launch DeviceManagerActivity and check, through shadows, what it starts,
 * registers, shows and sends: network codes to the native layer, the finished page, the update
 * prompt, the favorites sheet, native callbacks, permission tips and the lifecycle. setUp empties
 * the shared activity list, puts a recording DeviceManager into its singleton and hands the push
 * service's binder to bindService. tearDown stops page loads. The WebView is reached through
 * reflection on CordovaActivity's private appView field.
 */
package com.br16.wegwcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.br16.wegwcam.R;
import com.br16.wegwcam.activity.ActivityManager.DeviceActivityManager;
import com.br16.wegwcam.manager.GroupManager;
import com.br16.wegwcam.nativeFuntion.DeviceManager;
import com.br16.wegwcam.push.WebSocketClientService;
import com.br16.wegwcam.utils.CommUtils;

import com.google.firebase.messaging.FirebaseMessaging;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest {

    /** Records what the app hands to the native device layer, then hands it on. */
    static class RecordingDeviceManager extends DeviceManager {
        final List<String> ipCalls = new ArrayList<>();

        @Override
        public void setIPAddress(String ip, int netState) {
            ipCalls.add(ip + " " + netState);
            super.setIPAddress(ip, netState);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object for each test, so each test starts with an empty recorder.
     */
    private final RecordingDeviceManager deviceManager = new RecordingDeviceManager();

    @Before
    public void setUp() throws Exception {
        // The singleton list is static and assertions read its first element, so it is emptied
        // before each test.
        DeviceActivityManager.getInstance().getDeviceManagerActivityList().clear();
        // getInstance builds an instance only when this field is null, so setting the private
        // field makes every caller get the recorder.
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, deviceManager);
        // The OS hands the service's binder to the activity that binds it.
        WebSocketClientService service = Robolectric.buildService(WebSocketClientService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WebSocketClientService.class), service.onBind(null));
    }

    private ActivityController<DeviceManagerActivity> launch() {
        // setup drives create, start, post-create, resume and visible in turn.
        return Robolectric.buildActivity(DeviceManagerActivity.class).setup();
    }

    private static CordovaWebView appView(DeviceManagerActivity activity) throws Exception {
        // appView is private in CordovaActivity, so it is read by reflection.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return (CordovaWebView) appView.get(activity);
    }

    private static WebView webView(DeviceManagerActivity activity) throws Exception {
        return (WebView) appView(activity).getView();
    }

    @After
    public void tearDown() throws Exception {
        // Cordova's 20 s page-load timer would otherwise post its error into a later test.
        for (DeviceManagerActivity activity : DeviceActivityManager.getInstance().getDeviceManagerActivityList()) {
            appView(activity).stopLoading();
        }
    }

    /** Collects what is posted on EventBus for the push service. */
    public static class Posts {
        final List<String> got = new ArrayList<>();

        /**
         * EventBus delivers every posted String to this method while the object is registered.
         */
        @Subscribe
        public void Event(String event) {
            got.add(event);
        }
    }

    private static void idleFor(int seconds) {
        // Runs main-looper tasks that fall due within the given span of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Dialog latestDialog() {
        // Returns null when no dialog has been shown.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsLoadingLayoutStartsPushAndHandsNetworkToNativeLayer() throws Exception {
        Posts posts = new Posts();
        // Registered only around launch, so only the posts made during startup are collected.
        EventBus.getDefault().register(posts);
        DeviceManagerActivity activity = launch().get();
        EventBus.getDefault().unregister(posts);

        assertEquals("file:///android_asset/www/index.html", shadowOf(webView(activity)).getLastLoadedUrl());
        // No view has ID 100 yet, so the page has not replaced the loading layout.
        assertTrue(activity.findViewById(android.R.id.content).findViewById(100) == null);
        assertEquals(WebSocketClientService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // "language" comes first, and the token follows once its task has finished.
        assertEquals(List.of("language", FirebaseMessaging.getInstance().getToken().getResult()), posts.got);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertSame(activity, DeviceActivityManager.getInstance().getDeviceManagerActivityList().get(0));
        // Launch alone makes one call: the network is mobile (0), and a Wi-Fi address int of 0
        // formats as 0.0.0.0.
        assertEquals("[0.0.0.0 0]", deviceManager.ipCalls.toString());
    }

    @Test
    public void networkStateReachesNativeLayerAsZeroOrOneOnStartAndOnChange() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at launch gives -1, which reaches the native layer as 1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        // Wi-Fi, another kind of network (state 2) and mobile, each reported by the network receiver.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Broadcasts are delivered on the main looper, so it is idled after each send.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Launch gives 1, Wi-Fi gives 1, Ethernet's 2 becomes 1, and mobile gives 0.
        assertEquals("[0.0.0.0 1, 0.0.0.0 1, 0.0.0.0 1, 0.0.0.0 0]", deviceManager.ipCalls.toString());
    }

    @Test
    public void finishedPageBecomesTheContent() throws Exception {
        DeviceManagerActivity activity = launch().get();
        WebView webView = webView(activity);
        // From here on, loads fire the WebView client's start and finish callbacks, so the reload
        // below finishes the page.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl(shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();

        // Once the page has finished, the WebView itself is the view with ID 100.
        assertSame(webView, activity.findViewById(100));
    }

    @Test
    public void updatePromptLinksTickBoxAndContinue() {
        DeviceManagerActivity activity = launch().get();
        // After 2 s there is no prompt yet; it appears at 3 s.
        idleFor(2);
        assertTrue(latestDialog() == null);
        idleFor(1);
        Dialog prompt = latestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(text(prompt, R.id.updateNVR_content_1).length() > 0);

        Spanned content2 = (Spanned) ((TextView) prompt.findViewById(R.id.updateNVR_content_2)).getText();
        ClickableSpan[] links = content2.getSpans(0, content2.length(), ClickableSpan.class);
        // The second content line carries two clickable spans, a site and a phone number, each
        // found by its span range.
        assertEquals("web.example", content2.subSequence(content2.getSpanStart(links[0]), content2.getSpanEnd(links[0])).toString());
        assertEquals("+00 00 0000-0000", content2.subSequence(content2.getSpanStart(links[1]), content2.getSpanEnd(links[1])).toString());
        links[0].onClick(null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://web.example", web.getAction() + " " + web.getData());
        links[1].onClick(null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+00 00 0000-0000", dial.getAction() + " " + dial.getData());

        ImageView check = prompt.findViewById(R.id.updateNVR_have_updated_check);
        check.performClick();
        // Clicking the box ticks it, clicking the label toggles it back, and the box is ticked
        // again before Continue.
        assertEquals(R.mipmap.tree_icon_select_default, shadowOf(check.getDrawable()).getCreatedFromResId());
        prompt.findViewById(R.id.updateNVR_have_updated).performClick();
        assertEquals(R.mipmap.tree_icon_unselect_default, shadowOf(check.getDrawable()).getCreatedFromResId());
        check.performClick();
        prompt.findViewById(R.id.nvr_continue_tv).performClick();
        // Continue closes the prompt.
        assertFalse(prompt.isShowing());

        launch();
        idleFor(4);
        // With the box ticked, a later launch shows no new prompt even after 4 s.
        assertSame(prompt, latestDialog());
    }

    @Test
    public void updatePromptShownAgainWhenContinuedUnticked() {
        launch();
        idleFor(3);
        Dialog first = latestDialog();
        // Continue with the box left unticked.
        first.findViewById(R.id.nvr_continue_tv).performClick();

        launch();
        idleFor(3);
        // Unticked, the next launch builds and shows a new prompt.
        assertNotSame(first, latestDialog());
        assertTrue(latestDialog().isShowing());
    }

    private RecyclerView openFavoritesSheet(DeviceManagerActivity activity, String device) {
        // The sheet is built in a task posted to the main thread, so the looper is idled before
        // the dialog is read.
        activity.updateGroupList(device);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView groups = latestDialog().findViewById(R.id.favorites_group);
        // A RecyclerView creates child views only during layout, hence measure and layout at a
        // fixed 2000 by 200 size.
        groups.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 2000, 200);
        return groups;
    }

    @Test
    public void favoritesSheetListsGroupsAndAddsTheDevice() {
        DeviceManagerActivity activity = launch().get();
        RecyclerView groups = openFavoritesSheet(activity, "device-7");

        // Child 0 is the header; child 1 is the stored default group, shown with the TK_MyFavorite
        // text.
        assertEquals(activity.getString(R.string.TK_AddFavorites), ((TextView) groups.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.TK_MyFavorite), ((TextView) groups.getChildAt(1)).getText().toString());
        // Clicking a group files the pending device into it and shows the success toast.
        groups.getChildAt(1).performClick();

        assertTrue(GroupManager.getInstanst().getGroupList().contains("\"devices\":[\"device-7\"]"));
        assertEquals(activity.getString(R.string.TK_AddedSuccessfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addFavoriteDialogChecksTheName() {
        DeviceManagerActivity activity = launch().get();
        RecyclerView groups = openFavoritesSheet(activity, "device-7");
        groups.getChildAt(0).performClick();
        Dialog add = latestDialog();
        TextView name = add.findViewById(R.id.add_favorites_et);
        // Each row pairs an input with its expected toast: blank and spaces-only names are
        // refused, an existing name reports TK_Existed, and " Home " is stored trimmed, so a later
        // "Home" already exists.
        String[][] cases = {
                {"", activity.getString(R.string.TK_InputName)},
                {"   ", activity.getString(R.string.TK_InputName)},
                {activity.getString(R.string.TK_MyFavorite), activity.getString(R.string.TK_Existed)},
                {" Home ", activity.getString(R.string.TK_AddedSuccessfully)},
                {"Home", activity.getString(R.string.TK_Existed)},
        };
        for (String[] c : cases) {
            name.setText(c[0]);
            add.findViewById(R.id.add_favorites_ok).performClick();
            // The input is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // Header, default group and Home.
        assertEquals(3, groups.getAdapter().getItemCount());
        assertTrue(GroupManager.getInstanst().getGroupList().contains("\"name\":\"Home\""));

        groups.getChildAt(0).performClick();
        // Clicking the header again reshows the same add dialog, and cancel hides it.
        assertTrue(add.isShowing());
        add.findViewById(R.id.add_favorites_cancel).performClick();
        assertFalse(add.isShowing());
    }

    @Test
    public void nativeCallbacksReachTheFirstActivitysPage() throws Exception {
        DeviceManagerActivity first = launch().get();
        DeviceManagerActivity second = launch().get();
        WebView page = webView(first);

        second.CCallJavaDetectFaceCB(2, "u1,u2");
        // The second activity's callbacks land in the first activity's page.
        assertEquals("javascript:CCallJavaDetectFaceCB(2,\"u1,u2\")", shadowOf(page).getLastLoadedUrl());
        second.CCallJavaDeviceInfo("{\"id\":\"a'b\"}");
        // JSONObject.quote escapes the inner double quotes and leaves the single quote as it is,
        // giving one JavaScript string literal.
        assertEquals("javascript:CCallJavaDeviceInfo(\"{\\\"id\\\":\\\"a'b\\\"}\")", shadowOf(page).getLastLoadedUrl());
        second.CCallJavaAlarmInfo("alarm");
        assertEquals("javascript:CCallJavaAlarmInfo(\"alarm\")", shadowOf(page).getLastLoadedUrl());
        second.handleDeviceFaceInfo("face");
        assertEquals("javascript:handleDeviceFaceInfo(\"face\")", shadowOf(page).getLastLoadedUrl());
        second.handleSearchFaceImg("img");
        assertEquals("javascript:handleSearchFaceImg(\"img\")", shadowOf(page).getLastLoadedUrl());
        second.saveGuideVideoFlag();
        // saveGuideVideoFlag goes instead to the calling activity's own page, with no arguments.
        assertEquals("javascript:saveGuideVideoFlag()", shadowOf(webView(second)).getLastLoadedUrl());

        second.CCallJavaNotifyAlarmInfo("motion detected");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alarm text becomes the notification body.
        assertEquals("motion detected", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void refusedNotificationPermissionAndPushErrorTips() {
        DeviceManagerActivity activity = launch().get();
        String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result shows no tip.
        assertTrue(latestDialog() == null);

        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog tip = latestDialog();
        // Denial shows tip 1, whose OK button closes it.
        assertEquals(activity.getString(R.string.TK_DeviceAppPushError1), text(tip, R.id.device_apppush_error_content));
        tip.findViewById(R.id.device_apppush_error_ok).performClick();
        assertFalse(tip.isShowing());

        activity.showDeviceAPPPushErrorTip(2);
        assertEquals(activity.getString(R.string.TK_DeviceAppPushError2), text(latestDialog(), R.id.device_apppush_error_content));
        activity.showDeviceAPPPushErrorTip(3);
        // Tip 3 uses a different title and leaves the content empty.
        assertEquals(activity.getString(R.string.TK_EnableFailed), text(latestDialog(), R.id.device_apppush_error_title));
        assertEquals("", text(latestDialog(), R.id.device_apppush_error_content));
    }

    @Test
    public void lifecycleMarksBackgroundTakesNewIntentAndClosesOnDestroy() {
        ActivityController<DeviceManagerActivity> controller = launch();
        // setup ends in resume, so the app is marked as in the foreground.
        assertFalse(CommUtils.getInstant().getInbackGround());
        controller.pause();
        assertTrue(CommUtils.getInstant().getInbackGround());
        controller.resume();
        Intent intent = new Intent("open-device");
        controller.newIntent(intent);
        // onNewIntent stores the new intent for getIntent.
        assertSame(intent, controller.get().getIntent());

        // onDestroy ends the process after the presenter has closed the device; keep the test's process alive.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only exit is blocked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here makes System.exit fail instead of ending the JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            controller.pause().stop().destroy();
        } finally {
            // Removed in finally so later tests run without it.
            System.setSecurityManager(null);
        }
        // onDestroy has unregistered the network receiver and unbound the service once.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
