/*
 * Drives the push client end to end against an in-process PushServer on a free port, whose host
 * and port reach the client through system properties. setUp resets MessageService's static
 * broadcast id and send time. It registers one receiver that records every broadcast of the three
 * actions under test, then creates the service and wires its binder so that bindService reaches it
 * directly. Tests read the recorded intents through count and last. tearDown stops the service's
 * reader thread by reflection around closing the server, then clears the properties.
 */
package com.elbefen.mynciclib.pushmessage;

import static com.elbefen.mynciclib.lib.LoadersTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushMessageTest {
    private PushServer server;
    private Application app;
    private ServiceController<MessageService> controller;
    private MessageService service;
    /**
     * Filled from the receiver and read while tests poll; count and last copy it before iterating.
     */
    private final List<Intent> received = new ArrayList<>();

    private final BroadcastReceiver collector = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, and that chosen port is what the properties pass on.
        server = PushServer.start(0);
        System.setProperty("mynciclib.push.host", "127.0.0.1");
        System.setProperty("mynciclib.push.port", String.valueOf(server.getPort()));
        // These fields are static, so values left by an earlier test would otherwise carry into
        // this one.
        MessageService.boardcastid = "";
        MessageService.sendTime = 0;
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.boardcastid");
        filter.addAction("android.intent.action.pushreload");
        filter.addAction(app.getPackageName() + ".pushmessage");
        app.registerReceiver(collector, filter);
        controller = Robolectric.buildService(MessageService.class).create();
        service = controller.get();
        IBinder binder = service.onBind(new Intent());
        // Robolectric does not start services on bind; this makes a bindService call for this
        // component get the created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), MessageService.class.getName()), binder);
    }

    @After
    public void tearDown() throws Exception {
        // pushmsgthread is private, so it is read by reflection; the thread may be null if no test
        // started work.
        Field f = MessageService.class.getDeclaredField("pushmsgthread");
        f.setAccessible(true);
        Thread thread = (Thread) f.get(service);
        if (thread != null) {
            // isRunning is cleared before the server stops and the thread is interrupted; join
            // then waits up to 5 s for it to end.
            thread.getClass().getField("isRunning").setBoolean(thread, false);
        }
        server.stop();
        if (thread != null) {
            thread.interrupt();
            thread.join(5000);
        }
        System.clearProperty("mynciclib.push.host");
        System.clearProperty("mynciclib.push.port");
    }

    private int count(String action) {
        int n = 0;
        // Iterating a copy keeps a broadcast that arrives during the loop from changing the list
        // being walked.
        for (Intent i : new ArrayList<>(received)) {
            if (action.equals(i.getAction())) n++;
        }
        return n;
    }

    /**
     * Returns the latest intent with the action, or null if none arrived.
     */
    private Intent last(String action) {
        Intent found = null;
        for (Intent i : new ArrayList<>(received)) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    @Test
    public void startWorkConnectsAndDeliversPushedMessage() throws Exception {
        PushManager manager = new PushManager(app);
        manager.startWork(app, "test");
        // Exactly one pushreload is expected after the first connect; the heartbeat test counts a
        // second one as the reconnect.
        await(() -> count("android.intent.action.pushreload") == 1);
        assertNotNull(manager.aidlService);
        assertTrue(manager.aidlService.getApplicationName().contains(app.getPackageName()));
        // The id broadcast to apps, the static field and the manager's getter must all agree.
        String id = last("android.intent.action.boardcastid").getStringExtra("boardcastid");
        assertEquals(MessageService.boardcastid, id);
        assertEquals(id, manager.getBoardCastId());

        // The message names this package as mps.appid, and its text is expected back as the data
        // extra of the package's .pushmessage broadcast.
        JSONObject msg = new JSONObject().put("mps", new JSONObject().put("appid", app.getPackageName()))
                .put("message", "lesson at 9");
        // send is expected to return 1 for this single connected id.
        assertEquals(1, server.send(id, msg.toString()));
        String action = app.getPackageName() + ".pushmessage";
        await(() -> count(action) == 1);
        assertEquals("lesson at 9", last(action).getStringExtra("data"));
    }

    /** Heartbeat rule: sent and echoed keeps the socket; unanswered under 10 s waits; over 10 s closes and reopens it. */
    @Test
    public void lostHeartbeatClosesAndReopensTheSocket() throws Exception {
        new PushManager(app).startWork(app, "test");
        await(() -> count("android.intent.action.pushreload") == 1);
        // pushSocket is private, so it is read by reflection; getdatasc is kept to spot a
        // reconnect by identity.
        Field f = MessageService.class.getDeclaredField("pushSocket");
        f.setAccessible(true);
        final PushSocket socket = (PushSocket) f.get(service);
        final java.net.Socket first = socket.getdatasc;

        // With sendHeartTime clear, a run sends a heartbeat; the echo is expected to set
        // getHeartTime and reset sendHeartTime, keeping the same socket.
        service.sendSelfKeepRunnable.run();
        await(() -> socket.getHeartTime != 0 && socket.sendHeartTime == 0);
        assertTrue(first == socket.getdatasc);

        // A heartbeat sent 5000 ms ago is still under the 10000 ms limit, so the run must leave
        // the socket open.
        socket.sendHeartTime = System.currentTimeMillis() - 5000;
        service.sendSelfKeepRunnable.run();
        assertTrue(first == socket.getdatasc && !first.isClosed());

        // On its own thread, as checkMsgCir runs it: its close may meet the service's reconnect.
        socket.sendHeartTime = System.currentTimeMillis() - 11000;
        // join bounds the wait at 5 s. The old socket's input must then be shut, and the reconnect
        // shows as a second pushreload with a new getdatasc.
        Thread check = new Thread(service.sendSelfKeepRunnable);
        check.start();
        check.join(5000);
        assertTrue(first.isInputShutdown());
        await(() -> count("android.intent.action.pushreload") >= 2
                && socket.getdatasc != null && socket.getdatasc != first);
    }
}
