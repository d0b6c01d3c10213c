/*
 * Robolectric tests run WebSocketClientService against a PushServer listening on a free loopback
 * port, whose URL is written to the PUSH_SERVER preferences before the service is built, created
 * and started. Each test waits for the commands the server records, then feeds the service
 * EventBus strings or server broadcasts. It checks what follows in the APP_TOKEN preferences, the
 * posted notifications, the wake lock and the client object. The await helper idles the main
 * looper between polls, so work the socket threads post to it runs during the wait. tearDown
 * destroys the service before stopping the server.
 */
package com.br16.wegwcam.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;

import com.br16.wegwcam.activity.DeviceManagerActivity;
import com.br16.wegwcam.utils.CommUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests read register_success, UDID and TOKEN from these preferences to see what the service
     * stored from server replies and token events.
     */
    private final SharedPreferences appToken = app.getSharedPreferences("APP_TOKEN", Context.MODE_PRIVATE);
    private PushServer server;
    private ServiceController<WebSocketClientService> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the URL below is built from getPort once the
        // server is listening.
        server = new PushServer(0);
        server.start();
        // onStart counts this latch down; waiting up to ten seconds makes sure the port is bound
        // before the URL is stored.
        assertTrue(server.started.await(10, TimeUnit.SECONDS));
        // The URL is committed synchronously before the service below is built.
        app.getSharedPreferences("PUSH_SERVER", Context.MODE_PRIVATE).edit()
                .putString("url", "ws://127.0.0.1:" + server.getPort()).commit();
        // The service is created and then started with flags 0 and start id 1.
        controller = Robolectric.buildService(WebSocketClientService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.stop();
    }

    /** Waits for the socket threads, running what they post to the main thread meanwhile. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with a 50 ms sleep give about ten seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            // Idling runs the tasks that the socket threads have posted to the main thread, so
            // their effects can be seen in the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    private String awaitCommand(int index) throws InterruptedException {
        // The index is zero-based: this waits until the server holds index + 1 commands, which its
        // own thread adds while the test thread reads them.
        await(() -> server.commands.size() > index);
        return server.commands.get(index);
    }

    @Test
    public void startConnectsRegistersAndStoresTheReply() throws Exception {
        String register = awaitCommand(0);
        // The first register, sent before any token event, carries an empty udid and token and
        // producer -1.
        assertTrue(register, register.startsWith("{\"cmd\":\"register\",\"data\":{\"udid\": \"\",\"token\":\"\""));
        assertTrue(register, register.endsWith("\"producer\":-1,\"update_token\":0}}"));
        await(() -> appToken.getBoolean("register_success", false));

        // A second start keeps the open connection rather than opening another.
        JWebSocketClient client = controller.get().jWebSocketClient;
        // A start command with start id 2 is a second start of the running service.
        controller.startCommand(0, 2);
        assertSame(client, controller.get().jWebSocketClient);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("notification_service"));
    }

    @Test
    public void tokenAndLanguageRegisterThenTheTokenIsRenewed() throws Exception {
        awaitCommand(0);
        await(() -> appToken.getBoolean("register_success", false));
        String token = "fcm-token-0123456789";
        // The token string and then "language" are posted; the register that follows is expected
        // to carry both a generated UDID and this token.
        EventBus.getDefault().post(token);
        EventBus.getDefault().post("language");

        String register = awaitCommand(1);
        String udid = appToken.getString("UDID", "");
        assertFalse(udid.isEmpty());
        assertTrue(register, register.contains("\"udid\": \"" + udid + "\",\"token\":\"" + token + "\""));
        assertTrue(register, register.endsWith("\"producer\":6,\"update_token\":0}}"));
        // After that register, the client is expected to ask the server for get_update_token with
        // only its udid.
        assertEquals("{\"cmd\":\"get_update_token\",\"data\":{\"udid\": \"" + udid + "\"}}", awaitCommand(2));

        // The server's code 0 asks for a new FCM token, which is stored and registered with update_token 1.
        String renewed = awaitCommand(3);
        String newToken = appToken.getString("TOKEN", "");
        assertNotEquals(token, newToken);
        assertTrue(renewed, renewed.contains("\"token\":\"" + newToken + "\""));
        assertTrue(renewed, renewed.endsWith("\"producer\":6,\"update_token\":1}}"));
    }

    @Test
    public void errorRegistersWithoutTokenAndShortTokenAsksNoUpdate() throws Exception {
        awaitCommand(0);
        EventBus.getDefault().post("error");
        String register = awaitCommand(1);
        assertTrue(register, register.contains("\"token\":\"\""));
        assertTrue(register, register.endsWith("\"producer\":-1,\"update_token\":0}}"));

        EventBus.getDefault().post("short");
        EventBus.getDefault().post("language");
        // Each event registers again; a get_update_token would come right after the register that asks for it.
        assertTrue(awaitCommand(2), server.commands.get(2).contains("\"token\":\"short\""));
        assertTrue(awaitCommand(3), server.commands.get(3).contains("\"token\":\"short\""));
    }

    @Test
    public void pushedMessagesNotifyOnlyInTheBackgroundAndWakeALockedScreen() throws Exception {
        awaitCommand(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The keyguard in restricted input mode and a non-interactive screen make the device look
        // locked and off, so a wake lock is expected below.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        CommUtils.getInstant().setInbackGround(true);
        server.broadcast("{\"type\":\"alarm,push_v2\",\"data\":{\"title\":\"Door\",\"body\":\"Motion at the door\"}}");
        server.broadcast("camera 2 offline");
        await(() -> shadowOf(manager).getAllNotifications().size() == 2);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // For a JSON push, the data title and body become the notification title and text; a plain
        // line such as the second broadcast becomes the text only.
        assertEquals("Door: Motion at the door", shown.get(0).extras.getString(Notification.EXTRA_TITLE)
                + ": " + shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("camera 2 offline", shown.get(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DeviceManagerActivity.class.getName(),
                shadowOf(shown.get(1).contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(ShadowPowerManager.getLatestWakeLock());

        // In the foreground a message is dropped; the register reply after it shows it was read.
        CommUtils.getInstant().setInbackGround(false);
        // Clearing the flag means the await below passes only after the register reply is handled,
        // which the server sends after the camera 3 line, so that line has been read by then.
        appToken.edit().putBoolean("register_success", false).commit();
        server.broadcast("camera 3 offline");
        server.broadcast("{\"cmd\":\"register\",\"code\":0}");
        await(() -> appToken.getBoolean("register_success", false));
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void heartbeatReconnectsAfterTheServerDropsTheConnection() throws Exception {
        awaitCommand(0);
        // The server closes each connection from its side, as a dropped link would.
        server.getConnections().forEach(connection -> connection.close());
        await(() -> controller.get().jWebSocketClient.isClosed());

        // Advancing the main looper clock by ten seconds runs the delayed heartbeat tasks; a new
        // register command then shows the client reconnected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(awaitCommand(1), server.commands.get(1).startsWith("{\"cmd\":\"register\""));
        assertTrue(controller.get().jWebSocketClient.isOpen());
    }

    @Test
    public void bindGivesTheServiceAndDestroyClosesAndUnregisters() throws Exception {
        awaitCommand(0);
        WebSocketClientService service = controller.get();
        // The binder is asked for the service; the intent passed to onBind is null here.
        assertSame(service, ((WebSocketClientService.WebSocketClientBinder) service.onBind(null)).getService());
        JWebSocketClient client = service.jWebSocketClient;

        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(service));
        assertNull(service.jWebSocketClient);
        await(client::isClosed);
        // A freshly created service is left in the controller so that tearDown has one to destroy.
        controller = Robolectric.buildService(WebSocketClientService.class).create();
    }
}
