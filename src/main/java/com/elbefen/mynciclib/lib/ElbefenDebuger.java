/*
 * Runs two start-up checks once setDebuger(false) has switched isDebuger off. checkKill exits the
 * process when a debugger is attached. It also compares the hash of the package's first signing
 * certificate with a fixed value and, on a mismatch, shows a non-cancelable warning dialog. The
 * dialog's confirm button opens downurl in a viewer, and every button then exits.
 */
package com.elbefen.mynciclib.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Debug;
import android.view.View;

import com.elbefen.mynciclib.R;

public class ElbefenDebuger {
	/**
	 * Defaults to true, which skips both checks in checkKill.
	 */
	public boolean isDebuger=true;
	Context context;
	String downurl;
	public ElbefenDebuger(Context ctx,String downurl,int DialogStyle){
		context=ctx;
		this.downurl=downurl;
		this.DialogStyle=DialogStyle;
	}
	public boolean getDebuger(){
		return Debug.isDebuggerConnected();
	}
	public void checkKill(final Context ctx){
		if(!isDebuger && getDebuger()){
			try{
				System.exit(0);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(!isDebuger){
			try {
				// getSignature returns 0 when the package info cannot be read; that also fails
				// this comparison and shows the dialog.
				if(getSignature(ctx.getPackageName())!=-778076898){
					BaseDialog dialog =new BaseDialog(ctx, "base", DialogStyle, new BaseDialogListener() {
						@Override
						public void OnClick(Dialog dialog, View view,
								String editTextStr) {
								if(view.getId()==R.id.dialogsure){
									try {
										Uri uri = Uri.parse(downurl);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										ctx.startActivity(intent);
									} catch (Exception e) {
									}
								}
								try{
									System.exit(0);
								}catch (Exception e) {
									e.printStackTrace();
								}
							
						}
					});
					dialog.setCancelable(false);
					dialog.setTitleText("警告");
					dialog.dialogtitle.setTextColor(Color.parseColor("#ff0000"));
					dialog.setContentText("检测到此版本被恶意篡改,请去官方下载正版使用,安装前请先卸载此版本!");
					dialog.setButtonText("去下载", "取消");
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void setDebuger(boolean debuger){
		isDebuger=debuger;
	}
	int DialogStyle=100;
	public  int getSignature(String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		int sig = 0;
		try {
			pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] s = pi.signatures;
			// Only the first entry of signatures is hashed.
			sig = s[0].hashCode();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sig;
	}
}
