/*
 * Client-side helper that binds an app to MessageService and reads the broadcast id. startWork
 * binds to the copy in whichever package already runs the service, falling back to its own
 * package. It then broadcasts sendheart so the service runs a check. When the connection opens,
 * the app's package name is registered through the AIDL interface. The static context is shared
 * with PushMessageReceiver, which acts only after a PushManager has been created.
 */
package com.elbefen.mynciclib.pushmessage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.elbefen.mynciclib.ElbefenAIDL;
import com.elbefen.mynciclib.helper.CheckDispose;
import com.elbefen.mynciclib.helper.DeviceInf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager {
	public static Context context = null;
	public ElbefenAIDL aidlService;
	JSONObject packageName;
	/**
	 * Count of unexpected disconnects. It is reset to 0 by a successful bind and caps automatic
	 * rebinding.
	 */
	int error = 0;
	public PushManager(Context context) {
		PushManager.context = context;
	}
	/**
	 * The first context stored is kept, so mcontext is used only when none was set. Exceptions are
	 * logged and otherwise ignored.
	 */
	public  void startWork(Context mcontext, String log) {
		if(context == null) {
			context = mcontext;
		}
		try {
			String packageName = CheckDispose.getServerPackageName(context,"com.elbefen.mynciclib.pushmessage.MessageService");
			if(packageName.isEmpty()) {
				packageName = context.getPackageName();
			}
			Intent intent = new Intent();
			ComponentName comp = new ComponentName(packageName,"com.elbefen.mynciclib.pushmessage.MessageService");
			intent.setComponent(comp);
			boolean bindsuccess = context.bindService(intent, conn, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
			if(bindsuccess) {
				error = 0;
			}
			Log.i("tag","bindService bindsuccess xxxxxxxxxxxxxx="+bindsuccess+" log="+log);
			intent = new Intent("com.elbefen.mynciclib.sendheart");
			mcontext.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the id held by a service in this process when one is set. Otherwise it makes its own
	 * blocking registration: one JSON line ending in CRLF, one reply line, and on "+" the first
	 * element of the JSON array that follows. It returns an empty string on failure.
	 */
	public String  getBoardCastId() {
		if(MessageService.boardcastid!=null&&MessageService.boardcastid.length() >0) {
			return MessageService.boardcastid;
		}
		Socket mainSocket = new Socket();
		try {
			SocketAddress isa = new InetSocketAddress(System.getProperty("mynciclib.push.host", MessageService.ipAdd), Integer.getInteger("mynciclib.push.port", MessageService.port));
			mainSocket.connect(isa, 20000);
			PrintWriter outs = new PrintWriter(mainSocket.getOutputStream());
			JSONArray regArray = new JSONArray();
			regArray.put("reg_device");
			regArray.put(DeviceInf.loadDeviceId(context));
			regArray.put(DeviceInf.getDeviceInf(context));
			outs.print(regArray.toString()+"\r\n");
			outs.flush();
			BufferedReader ins = new BufferedReader (new InputStreamReader(mainSocket.getInputStream()));
			String result = ins.readLine();
			if(result.startsWith("+")) {
				regArray = new JSONArray(result.substring(1));
				return  regArray.getString(0);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				mainSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	/**
	 * When the service disconnects, it rebinds while the count is below 4, so the counts 1 to 3
	 * retry and the fourth disconnect stops. When it connects, it reports this app's package name.
	 */
	private ServiceConnection conn = new ServiceConnection(){

		public void onServiceDisconnected(ComponentName arg0) {
			Log.e("magc", "dis onServiceDisconnected service ..."+arg0.getPackageName()+" ="+arg0.getClassName());
			error++;

			if(error < 4) {
				startWork(context, "PushManager ServiceConnection conn");
			}
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e("magc", "onServiceConnected bind service .....");
			aidlService = ElbefenAIDL.Stub.asInterface(service);
			if(aidlService!=null) {
				try {
					aidlService.setApplicationName(context.getPackageName());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	};
	public void unbindService() {
		try {
			context.unbindService(conn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
