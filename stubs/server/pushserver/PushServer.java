package pushserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the push (notify) server, which cannot be reached here: a WebSocket server on a loopback port. It
 * logs and keeps each command that a client sends, answers "register" and "get_update_token" with code 0, and pushes
 * each line typed on its standard input to the connected clients.
 * Start: java pushserver.PushServer [port], then point the app's push-server setting at ws://127.0.0.1:port.
 */
public class PushServer extends WebSocketServer {

    public final List<String> commands = new CopyOnWriteArrayList<>();
    public final CountDownLatch started = new CountDownLatch(1);

    public PushServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        System.out.println("push server: listening on ws://127.0.0.1:" + getPort());
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("push server: client connected");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("push server: got " + message);
        commands.add(message);
        String cmd = JsonParser.parseString(message).getAsJsonObject().get("cmd").getAsString();
        if (cmd.equals("register") || cmd.equals("get_update_token")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("cmd", cmd);
            reply.addProperty("code", 0);
            conn.send(reply.toString());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("push server: client left");
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("push server: error " + ex);
    }

    public static void main(String[] args) throws Exception {
        PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        server.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            server.broadcast(line);
        }
        server.stop();
    }
}
