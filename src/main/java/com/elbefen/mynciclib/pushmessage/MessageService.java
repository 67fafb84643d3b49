/*
 * Keeps a long-lived push connection and turns pushed messages into per-app broadcasts. A
 * 30-second repeating alarm restarts the service, and each onStartCommand, connectivity change or
 * heartbeat broadcast calls checkMsgCir. That method starts a MessageThread when none is running,
 * or otherwise sends heartbeats. The thread registers the device, listens on the returned
 * broadcast id, and backs off on failures. The static boardcastid, the repeatClose flag and the
 * pushSocket fields are shared between the main thread, the worker thread and the self-check
 * runnable. When another package already runs this service class, repeatClose shuts this copy down
 * and keeps it from restarting itself.
 */
package com.elbefen.mynciclib.pushmessage;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.elbefen.mynciclib.ElbefenAIDL;
import com.elbefen.mynciclib.helper.CheckDispose;
import com.elbefen.mynciclib.helper.DeviceInf;
import com.elbefen.mynciclib.helper.ElbefenSocket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService extends Service {
    private Context context = null;
    /**
     * Broadcast id returned by device registration; it is static so PushManager can read it. An
     * empty value makes checkMsgCir restart the worker thread.
     */
    public static String boardcastid = "";
    /**
     * Package names of bound apps, stored as keys that map to themselves, so registering the same
     * name twice leaves one entry.
     */
    private static JSONObject applicationName = new JSONObject();
    private AlarmManager am = null;
    private PendingIntent pendingIntent = null;
    /**
     * Alarm period in seconds; onCreate multiplies it by 1000 to get a 30000 ms repeat.
     */
    private int repeatTime = 30;
    private MyReceiver receiver;
    public static final  String ipAdd = "push.service.example";
    public static final  int port = 2195;
    private MessageThread pushmsgthread = null;
    private ElbefenSocket elbefenSocket = null;
    private PushSocket pushSocket = null;
    private ElbefenAIDL.Stub binder = new MyServiceImpl();
    public long startTime = 0;
    /**
     * Becomes true when a service of this class is found running under another package; it blocks
     * checkMsgCir and the restart in onDestroy.
     */
    boolean repeatClose = false;
    /**
     * Time of the last accepted heartbeat broadcast, used by MyReceiver to allow at most one check
     * every 25 seconds.
     */
    public  static  long sendTime = 0;
    /**
     * Checks the push channel end to end by sending a command to this device's own broadcast id
     * and watching for its echo. The shared sendHeartTime marks a send still waiting for an echo,
     * and 0 means none is outstanding. Any path that does not return closes the push socket. For
     * example, a stamp 30 s old means no echo arrived, so the socket is closed.
     */
    Runnable sendSelfKeepRunnable = new Runnable() {
        public void run() {
            try {
                if (pushSocket.sendHeartTime != 0 && Math.abs(System.currentTimeMillis() - pushSocket.sendHeartTime) < 10000) {
                    Log.i("tag","pushSocket.sendHeartTime)<10000 sendSelfKeepRunnable return");
                    return;
                }

                // A stamp under 10 s old has already returned above, so in practice only 0 reaches
                // the send. Any older non-zero stamp skips to the close below.
                if(pushSocket.sendHeartTime ==0 || Math.abs(System.currentTimeMillis() - pushSocket.sendHeartTime) <= 10000) {
                    if (boardcastid == null || boardcastid.isEmpty()) {
                        pushSocket.sendHeartTime = 0;
                        return;
                    }
                    // Sent over the request socket with a 15 s timeout, and a reply starting with
                    // "+" counts as accepted.
                    String sendHeart = "sendcmdbc MPNS_" + boardcastid + " +";
                        String res = elbefenSocket.socketGetData(sendHeart, 15000);
                        if (res.startsWith("+")) {
                            pushSocket.sendHeartTime = System.currentTimeMillis();
                            // If the push socket saw a heartbeat within the last 20 s, the echo is
                            // treated as arrived and the stamp is cleared. Otherwise the stamp
                            // stays, and the next run closes the socket.
                            if(Math.abs(System.currentTimeMillis() - pushSocket.getHeartTime)<20000) {
                                pushSocket.sendHeartTime = 0;
                                Log.e("tag","sendKeepRunnable getHeartTime <20000 sendHeartTime=0");
                            }
                            return;
                        } else {
                            pushSocket.sendHeartTime = 0;
                            Log.e("tag","sendKeepRunnable sendSelfHeart Error");
                        }
                    }
                }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after a rejected send, an exception or a stale stamp.
            if(pushSocket!=null) {
                pushSocket.closePushSocket("sendSelfKeepRunnable heart checkerror close");
            }
        }
    };

    public void onCreate() {
        // Below API 18 the service runs in the foreground with an empty notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(-1264, new Notification());
        }
        Log.i("tag", "MessagesService onCreate");
        context = this;
        repeatClose = false;
        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarm targets this service itself, so onStartCommand fires every repeatTime seconds
        // while the service lives.
        pendingIntent = PendingIntent.getService(this, 0, new Intent(this, MessageService.class), 0);
        AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, repeatTime*1000, pendingIntent);
        // The host and port can be overridden by the system properties mynciclib.push.host and
        // mynciclib.push.port. Otherwise the constants above are used.
        elbefenSocket = new ElbefenSocket(System.getProperty("mynciclib.push.host", ipAdd), Integer.getInteger("mynciclib.push.port", port));
        pushSocket = new PushSocket(System.getProperty("mynciclib.push.host", ipAdd), Integer.getInteger("mynciclib.push.port", port));
        startTime = System.currentTimeMillis();
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.elbefen.mynciclib.sendheart");
        this.registerReceiver(receiver, filter);
        // Runs only after both sockets exist and the receiver is registered, because the check can
        // call stopThread.
        checkRepeatServer();
    }

    public IBinder onBind(Intent arg0) {
        Log.i("tag", "onBind");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("tag", "onUnbind");
        try{
            // If the service is not running after the unbind, it is started again so that pushes
            // continue without bound clients.
            if (!CheckDispose.serverIsWorked(context,"com.elbefen.mynciclib.pushmessage.MessageService")) {
                Intent localIntent = new Intent();
                localIntent.setClass(this, MessageService.class);
                startService(localIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onUnbind(intent);
    }
    public void onRebind(Intent intent) {
        Log.i("tag", "onRebind");
        super.onRebind(intent);
    }
    /**
     * Six seconds after creation, scans the running services for the first one with this class
     * name. If that entry belongs to this package, repeatClose stays false. If it belongs to
     * another package, repeatClose is set and the worker thread is stopped.
     */
    private void checkRepeatServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(6000);
                    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    ArrayList<ActivityManager.RunningServiceInfo> infos = (ArrayList<ActivityManager.RunningServiceInfo>) am.getRunningServices(Integer.MAX_VALUE);
                    for(int i=0; i < infos.size(); i++){
                        if(infos.get(i).service.getClassName().equals("com.elbefen.mynciclib.pushmessage.MessageService")){
                            Log.e("tag", "checkRepeatServer package=" + context.getPackageName() + " sp=" + infos.get(i).service.getPackageName() + " class="+infos.get(i).service.getClassName());
                            if(infos.get(i).service.getPackageName().equals(context.getPackageName())){
                                repeatClose = false;
                                Log.e("tag", "checkRepeatServer package=" + context.getPackageName() + " sp=" + infos.get(i).service.getPackageName() + " repeatClose=" + repeatClose);
                                return;
                            }
                            else{
                                Log.e("tag", "checkRepeatServer package=" + context.getPackageName() + " sp=" + infos.get(i).service.getPackageName() + " repeatClose=" + repeatClose);
                                repeatClose = true;
                                stopThread("MessageService checkRepeatServer");
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Registers the device with the array ["reg_device", deviceId, deviceInfo] and a 30 s timeout.
     * The reply is "+" followed by a JSON array whose first element becomes boardcastid, which is
     * then broadcast to apps. It then opens the listening socket for "listenbroadcast MPNS_<id>"
     * and sends a pushreload broadcast. It returns true only when both steps succeed, and false on
     * any exception.
     */
    private boolean createSocket() {
        try {
            JSONArray regArray = new JSONArray();
            regArray.put("reg_device");
            regArray.put(DeviceInf.loadDeviceId(context));
            regArray.put(DeviceInf.getDeviceInf(context));
            String result = elbefenSocket.socketGetData(regArray.toString(), 30000);
            if (result.startsWith("+")) {
                regArray = new JSONArray(result.substring(1));
                // Stored before the listen attempt, so a failed listen still leaves the id set for
                // PushManager.
                boardcastid = regArray.getString(0);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.boardcastid");
                intent.putExtra("boardcastid", boardcastid);
                context.sendBroadcast(intent);
                String boardid = "listenbroadcast MPNS_" + boardcastid;
                if (pushSocket.createGetDataSocket(boardid, 25000)) {
                    Log.i("tag", "listen success");
                    intent = new Intent();
                    intent.setAction("android.intent.action.pushreload");
                    context.sendBroadcast(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Tells the worker to leave its loop and drops the reference, so the next checkMsgCir creates
     * a new thread. The push socket is closed only when the thread reports that it is connected.
     */
    private void stopThread(String closelog) {
        if(pushmsgthread!=null) {
            pushmsgthread.isRunning = false;
            if(pushmsgthread.isConnect) {
                pushSocket.closePushSocket("stopThread "+closelog);
            }
            pushmsgthread = null;
        }
    }
    /**
     * Entry point for every periodic trigger. It either (re)starts the worker or, when the push
     * socket is connected, sends a heartbeat and starts the self-check on a separate thread so the
     * caller does not block on the network.
     */
    public void checkMsgCir() {
        try {
            if(repeatClose) {
                return;
            }
            // A missing id also forces a restart, because the listening socket depends on a
            // successful registration.
            if(pushmsgthread == null || !pushmsgthread.isRunning || !pushmsgthread.isAlive() || boardcastid == null || boardcastid.isEmpty()) {
                stopThread("MessageService server onStartCommand thread == null || !thread.isAlive()");
                Log.e("tag","start messagethread");
                pushmsgthread = new MessageThread();
                pushmsgthread.start();
            } else {
                if(pushmsgthread.isConnect && pushSocket.getdatasc!=null && pushSocket.getdatasc.isConnected()) {
                    Log.i("tag","MessageService send heart to server");
                    pushSocket.sendHeartData();
                }
            }
            // A freshly started thread is not yet connected, so the self-check runs only on an
            // existing connection.
            if(pushmsgthread!=null&&pushmsgthread.isConnect) {
                new Thread(sendSelfKeepRunnable).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Time of the last onStartCommand that got past the debounce.
     */
    long runThreadTime = 0;
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("tag", "MessageService server onStartCommand");
        try {
            // Ownership is checked again during the first 12 s after creation, or after a clash
            // has already been seen. Only the first matching running service decides the result.
            if(repeatClose||Math.abs(System.currentTimeMillis() - startTime) < 12000) {
                ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                ArrayList<ActivityManager.RunningServiceInfo> infos = (ArrayList<ActivityManager.RunningServiceInfo>) am.getRunningServices(Integer.MAX_VALUE);
                for(int i=0; i < infos.size(); i++){
                    if(infos.get(i).service.getClassName().equals("com.elbefen.mynciclib.pushmessage.MessageService")){
                        if(infos.get(i).service.getPackageName().equals(context.getPackageName())){
                            repeatClose = false;
                            Log.e("tag", "onStartCommand package=" + context.getPackageName() + " sp=" + infos.get(i).service.getPackageName() + " repeatClose=" + repeatClose);
                        }
                        else{
                            repeatClose = true;
                            Log.e("tag", "onStartCommand package=" + context.getPackageName() + " sp=" + infos.get(i).service.getPackageName() + " repeatClose=" + repeatClose);
                            stopThread("onStartCommand ");
                        }
                        break;
                    }
                }
                // Another package owns the service, so this copy stops and returns
                // START_NOT_STICKY to avoid being recreated.
                if(repeatClose) {
                    Intent serviceintent = new Intent(context, MessageService.class);
                    context.stopService(serviceintent);
                   return START_NOT_STICKY;
                }
            }

            // Calls less than 2 s apart are ignored. With the alarm at 30 s, that filters out
            // bursts from other triggers.
            if(Math.abs(System.currentTimeMillis() - runThreadTime) < 2000) {
                return START_STICKY;
            }
            runThreadTime = System.currentTimeMillis();
            if(!CheckDispose.checkNetUsable(context)) {
                return START_STICKY;
            }
            checkMsgCir();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                stopForeground(true);
            }
            this.unregisterReceiver(receiver);
            Log.i("tag", "MessageService server onDestroy");
            if(pushmsgthread!=null) {
                pushmsgthread.isRunning = false;
                pushmsgthread = null;
            }
            // Cancels the repeating alarm created in onCreate.
            if(am!=null&&pendingIntent!=null){
                am.cancel(pendingIntent);
            }
            // Unless another package owns the service, destruction immediately starts it again.
            if(!repeatClose) {
                Intent localIntent = new Intent();
                localIntent.setClass(this, MessageService.class);
                startService(localIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Worker loop that runs until isRunning is cleared. When disconnected it registers and
     * listens. When connected it reads one message per pass and forwards it to the target package.
     * isRunning and isConnect are read by stopThread and checkMsgCir from other threads.
     */
    class MessageThread extends Thread {
        public  boolean isRunning = true;
        public boolean isConnect = false;
        /**
         * Consecutive failures; it is reset to 0 only by a successful createSocket.
         */
        private int errorcount = 0;

        @Override
        public void run() {
            String result = "";
            while(isRunning) {
                try {
                    if(!isConnect) {
                        if(CheckDispose.checkNetUsable(context)) {
                            isConnect = createSocket();
                            if(isConnect) {
                                errorcount = 0;
                            }else{
                                errorcount++;
                            }
                            // After a successful connect the loop continues at once and starts
                            // reading without sleeping.
                            if(errorcount==0) {
                                continue;
                            }
                        }else{
                            errorcount++;
                        }
                        // Backoff grows in 3 s steps while the count is 1 to 6, for example 3 s
                        // after the first failure and 18 s after the sixth. From then on each
                        // sleep is 30 s. A wake lock is held during the short sleeps.
                        if(errorcount>0&&errorcount<=6) {
                            acquireWakeLock();
                            Thread.sleep(errorcount*3000);
                        } else {
                            Thread.sleep(30000);
                        }

                    } else {
                        try {
                            result = pushSocket.readData();
                            // Re-checked after the blocking read, because stopThread may have
                            // cleared the flag meanwhile.
                            if(!isRunning) {
                                releaseWakeLock();
                                return ;
                            }
                            if(result == null||result.length() ==0) {
                                isConnect = false;
                                continue;
                            }
                            // Skips the first character of the line, then expects the keys "mps"
                            // (containing "appid") and "message".
                            JSONObject resultObject = new JSONObject(result.substring(1));
                            try {
                                JSONObject options = resultObject.getJSONObject("mps");
                                String message = resultObject.getString("message");
                                String packagename = options.getString("appid");
                                Intent intent = new Intent();
                                // The broadcast is limited to the package named by appid, with the
                                // action "<appid>.pushmessage" and the text in the "data" extra.
                                intent.setAction(packagename + ".pushmessage");
                                intent.setPackage(packagename);
                                intent.putExtra("data", message);
                                context.sendBroadcast(intent);
                            }catch (Exception  e){
                                e.printStackTrace();
                                // A message that cannot be parsed is dropped without
                                // disconnecting.
                                continue;
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                            isConnect = false;
                        }
                    }
                    releaseWakeLock();
                }catch (Exception e) {
                    // Errors outside the read block, such as an interrupted sleep, count toward
                    // the backoff.
                    errorcount++;
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Binder interface handed to clients in onBind. Only the application-name methods do real
     * work.
     */
    private class MyServiceImpl extends ElbefenAIDL.Stub {
        @Override
        public void setApplicationName(String appname) throws RemoteException {
            try {
                applicationName.put(appname, appname); //收集接入的App
                Log.e("tag", "setApplicationName=" + appname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sends the current id again so that a newly bound app learns it without waiting for
            // the next registration.
            if(boardcastid!=null&&boardcastid.length()>0) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.boardcastid");
                intent.putExtra("boardcastid", boardcastid);
                context.sendBroadcast(intent);
            }
            else {
                Log.e("tag", "boardcastid=null");
            }
        }
        @Override
        public void setApplicationId(String appid) throws RemoteException {
        }
        @Override
        public void setSecurityCode(String sCode) throws RemoteException {

        }
        @Override
        public String getApplicationName() throws RemoteException {
            return applicationName.toString();
        }
        /**
         * Returns an empty string, as does getSecurityCode; the matching setters are empty.
         */
        @Override
        public String getApplicationId() throws RemoteException {
            return "";
        }
        @Override
        public String getSecurityCode() throws RemoteException {
            return "";
        }
    }


    /**
     * 接收网络改变和心跳广播
     *
     */
    private class MyReceiver extends BroadcastReceiver {
        public MyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            // When the network goes down, the worker is stopped. When it comes back, the normal
            // check runs and reconnects.
            if (act.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                try {
                    Log.e("tag", "server intent.getAction()=" + intent.getAction());
                    boolean connectState = CheckDispose.checkNetUsable(context);
                    if(!connectState) {
                        stopThread("MamsServer MyReceiver CONNECTIVITY_ACTION net false");
                        return;
                    }
                    checkMsgCir();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(act.equals("com.elbefen.mynciclib.sendheart")){
                // Heartbeat broadcasts from several apps are collapsed into at most one check
                // every 25 seconds, using the static sendTime.
                if(Math.abs(System.currentTimeMillis() - sendTime) > 25000) {
                    sendTime = System.currentTimeMillis();
                    // sendTime was just updated, so the logged difference is about 0.
                    Log.e("lib", context.getPackageName() + "sendHeart=" + (System.currentTimeMillis() - sendTime));
                    checkMsgCir();
                }
            }

        }
    }

    /**
     * Creates and acquires a partial wake lock only when none is held, so repeated calls during
     * backoff keep a single lock.
     */
    private void acquireWakeLock() {
        try {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the lock and clears the field, so the next acquireWakeLock creates a new one.
     */
    private void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shared by acquireWakeLock and releaseWakeLock, where null means no lock is held.
     */
    PowerManager.WakeLock wakeLock = null;//锁屏唤醒
}
