package com.br16.wegwcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.br16.wegwcam.activity.DeviceManagerActivity;
import com.br16.wegwcam.push.WebSocketClientService;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import pushserver.PushServer;

/**
 * Starts the app under Robolectric, its host here, doing only the host's part: the push stand-in on a free loopback
 * port with the push-server setting pointed at it, the push service started and bound as the OS would, the main
 * screen launched as the launcher would, its page reported finished by the WebView, and the main looper run past
 * the 3 s prompt. It prints what the screen and the push server show. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        PushServer server = new PushServer(0);
        server.start();
        server.started.await(10, TimeUnit.SECONDS);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PUSH_SERVER", Context.MODE_PRIVATE).edit()
                .putString("url", "ws://127.0.0.1:" + server.getPort()).commit();

        WebSocketClientService service = Robolectric.buildService(WebSocketClientService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WebSocketClientService.class), service.onBind(null));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        DeviceManagerActivity activity = Robolectric.buildActivity(DeviceManagerActivity.class, launcher).setup().get();

        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        WebView webView = (WebView) ((CordovaWebView) appView.get(activity)).getView();
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl(shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("screen: " + content.getChildAt(0).getClass().getSimpleName() + " showing "
                + shadowOf(webView).getLastLoadedUrl());
        Dialog prompt = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.updateNVR_content_1, R.id.updateNVR_content_2, R.id.updateNVR_content_3,
                R.id.updateNVR_have_updated, R.id.nvr_continue_tv}) {
            System.out.println("prompt: " + ((TextView) prompt.findViewById(id)).getText());
        }

        for (int i = 0; i < 100 && !server.commands.toString().contains("\"update_token\":1"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("push server received " + server.commands.size() + " commands");
        server.stop();
    }
}
