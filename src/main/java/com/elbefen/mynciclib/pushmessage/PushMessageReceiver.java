/*
 * Restarts MessageService in the receiving context's package on any broadcast it receives. It does
 * so only if a PushManager has set the shared context in this process and the service is not
 * already running.
 */
package com.elbefen.mynciclib.pushmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elbefen.mynciclib.helper.CheckDispose;

public class PushMessageReceiver extends BroadcastReceiver{
	public PushMessageReceiver() {
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("tag", "PushMessageReceiver 收到广播="+intent.getAction());
		try {
			if(PushManager.context!=null){
				if(!CheckDispose.serverIsWorked(context,"com.elbefen.mynciclib.pushmessage.MessageService")) {
					Intent listenerService = new Intent();
					listenerService.setClassName(context, "com.elbefen.mynciclib.pushmessage.MessageService");
					context.startService(listenerService);
				}

			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
