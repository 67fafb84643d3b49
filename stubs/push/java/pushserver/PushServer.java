/*
 * Stand-in for the push message server that com.elbefen.mynciclib.pushmessage.MessageService
 * connects to (MessageService.ipAdd / port). That server can't be had, so this is a small working
 * replacement written from what the client sends and reads. It listens on 127.0.0.1 only and keeps
 * its state in memory.
 *
 * Line protocol (UTF-8, one request per line, CRLF or LF; answers start with "+" or "-"):
 *   ["reg_device","<device id>",<device info>]  -> +["<broadcast id>"]
 *       The same device id always gets the same broadcast id.
 *   listenbroadcast MPNS_<broadcast id>          -> +
 *       Only for a registered id. The connection is then held: every line sent to the channel
 *       is written to it; whatever the device writes on it (its "\0" keep-alive) is ignored.
 *   sendcmdbc MPNS_<broadcast id> <line>         -> +<devices reached>, or -ERR no listener
 *       Writes <line> as it is to every device listening on the channel. The device's heartbeat
 *       sends "+", which the listening device reads as the server's heartbeat; a message line is
 *       "+" followed by {"mps":{"appid":"<package>"},"message":"<data>"}.
 * Several requests may share one connection, except that listenbroadcast keeps its connection.
 */
package pushserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;

public class PushServer {
    /** MessageService.port, the port the client uses unless a setting names another. */
    public static final int DEFAULT_PORT = 2195;
    private static final String CHANNEL_PREFIX = "MPNS_";

    private final ServerSocket serverSocket;
    private final Set<Socket> connections = new CopyOnWriteArraySet<>();
    /** device id -> broadcast id */
    private final Map<String, String> devices = new HashMap<>();
    /** broadcast id -> device info sent at registration */
    private final Map<String, String> deviceInfos = new HashMap<>();
    /** broadcast id -> held listening connections */
    private final Map<String, Set<Socket>> listeners = new HashMap<>();
    private int nextId = 100001;
    private volatile boolean running = true;

    private PushServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    /** Starts a server on 127.0.0.1:port; port 0 takes any free port (see getPort()). */
    public static PushServer start(int port) throws IOException {
        final PushServer server = new PushServer(port);
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "push-server-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Closes the listening socket and every open connection, listeners included. */
    public void stop() {
        running = false;
        closeQuietly(serverSocket);
        for (Socket socket : connections) {
            closeQuietly(socket);
        }
        connections.clear();
        synchronized (this) {
            listeners.clear();
        }
    }

    /**
     * Pushes a message to every device listening on the broadcast id, as the line
     * "+" + message. message is the JSON object the device reads:
     * {"mps":{"appid":"<package>"},"message":"<data>"}. Returns the number of devices reached.
     */
    public int send(String broadcastId, String message) {
        return deliver(broadcastId, "+" + message);
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                connections.add(socket);
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "push-server-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        boolean held = false;
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.startsWith("listenbroadcast ")) {
                    String id = channelId(line.substring("listenbroadcast ".length()).trim());
                    if (!listen(id, socket)) {
                        write(socket, "-ERR unknown broadcast id");
                        continue;
                    }
                    held = true;
                    // The device only writes keep-alive bytes from now on; read until it closes.
                    while (in.read() != -1) {
                    }
                    break;
                }
                write(socket, answer(line));
            }
        } catch (IOException e) {
            // connection lost
        } finally {
            if (held) {
                unlisten(socket);
            }
            connections.remove(socket);
            closeQuietly(socket);
        }
    }

    private String answer(String line) {
        if (line.startsWith("[")) {
            return register(line);
        }
        if (line.startsWith("sendcmdbc ")) {
            String rest = line.substring("sendcmdbc ".length()).trim();
            int space = rest.indexOf(' ');
            if (space < 0) {
                return "-ERR missing message";
            }
            int reached = deliver(channelId(rest.substring(0, space)), rest.substring(space + 1));
            return reached > 0 ? "+" + reached : "-ERR no listener";
        }
        return "-ERR unknown command";
    }

    /** ["reg_device", deviceId, deviceInfo] -> +["broadcastId"] */
    private String register(String line) {
        String deviceId;
        Object deviceInfo;
        try {
            JSONArray request = new JSONArray(line);
            if (!"reg_device".equals(request.optString(0))) {
                return "-ERR unknown command";
            }
            deviceId = request.getString(1);
            deviceInfo = request.opt(2);
        } catch (JSONException e) {
            return "-ERR bad request";
        }
        synchronized (this) {
            String id = devices.get(deviceId);
            if (id == null) {
                id = String.valueOf(nextId++);
                devices.put(deviceId, id);
            }
            deviceInfos.put(id, deviceInfo == null ? "" : deviceInfo.toString());
            return "+" + new JSONArray().put(id);
        }
    }

    private synchronized boolean listen(String id, Socket socket) {
        if (id == null || !deviceInfos.containsKey(id)) {
            return false;
        }
        Set<Socket> set = listeners.get(id);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            listeners.put(id, set);
        }
        try {
            write(socket, "+");
        } catch (IOException e) {
            return false;
        }
        set.add(socket);
        return true;
    }

    private synchronized void unlisten(Socket socket) {
        for (Set<Socket> set : listeners.values()) {
            set.remove(socket);
        }
    }

    private int deliver(String id, String line) {
        List<Socket> targets;
        synchronized (this) {
            Set<Socket> set = id == null ? null : listeners.get(id);
            targets = set == null ? new ArrayList<Socket>() : new ArrayList<>(set);
        }
        int reached = 0;
        for (Socket socket : targets) {
            try {
                write(socket, line);
                reached++;
            } catch (IOException e) {
                unlisten(socket);
                closeQuietly(socket);
            }
        }
        return reached;
    }

    /** "MPNS_<id>" -> "<id>", anything else -> null */
    private static String channelId(String channel) {
        return channel.startsWith(CHANNEL_PREFIX) ? channel.substring(CHANNEL_PREFIX.length()) : null;
    }

    private static void write(Socket socket, String line) throws IOException {
        byte[] bytes = (line + "\r\n").getBytes(StandardCharsets.UTF_8);
        // One listener may get a message and a heartbeat from two threads at once.
        synchronized (socket) {
            OutputStream out = socket.getOutputStream();
            out.write(bytes);
            out.flush();
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** Runs the server on 127.0.0.1 at the port of the setting mynciclib.push.port (default 2195). */
    public static void main(String[] args) throws Exception {
        PushServer server = start(Integer.getInteger("mynciclib.push.port", DEFAULT_PORT));
        System.out.println("push server listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
