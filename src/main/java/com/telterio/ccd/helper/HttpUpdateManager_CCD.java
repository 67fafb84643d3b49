/*
 * Checks a server for a different app version, offers it in a dialog, downloads the APK to
 * external storage and hands it to the system installer. The constructor builds the save path and
 * starts a background thread running get_app_update, which posts APP_NEW to mHandler; the handler
 * shows the prompt on its own thread, and the prompt's confirm button opens a progress dialog and
 * starts one of two download runnables. The download threads share progress, interceptFlag and
 * toastStr with the handler through DOWN_UPDATE, DOWN_OVER and HANDLER_SHOW_TOAST messages. Before
 * installing, the archive's package name and signatures are compared with the installed app, and
 * on Android 8.0+ the unknown-sources permission is requested, resuming in onActivityResult.
 */
package com.telterio.ccd.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.elbefen.mynciclib.helper.UpdateInterface;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HttpUpdateManager_CCD {

	/**
	 * Message codes handled by mHandler; background threads send them so that dialog and toast
	 * work happens on the handler's thread.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int APP_NEW = 3;
	private static final int HANDLER_SHOW_TOAST = 4;
	private Thread downLoadThread;
	/**
	 * dialog is the update prompt and downloadDialog the progress dialog; stopDialog dismisses
	 * both.
	 */
	public BaseDialog dialog, downloadDialog;

	/**
	 * Filled by get_app_update before APP_NEW is posted, so it is set by the time a download
	 * runnable reads it.
	 */
	private String apkUrl = "";
	/**
	 * Percentage written by the download thread and read by the handler on DOWN_UPDATE.
	 */
	private int progress;
	private String saveFileName = "";
	private String packagename = "";
	private int dialogstyle = 0;
	public String toastStr = "";
	/**
	 * When true, the prompt's cancel button ends the app and neither dialog can be cancelled.
	 */
	private boolean forceUpdate = false;
	/**
	 * Set by the progress dialog's cancel button; both download loops check it after each
	 * 1024-byte chunk and stop without posting DOWN_OVER.
	 */
	private boolean interceptFlag = false;
	/**
	 * True when the server answers with flag set but offers no version whose serial differs from
	 * the installed versionCode.
	 */
	public boolean isNewVersion = false;
	int textSize = 15;
	private Activity activity;
	UpdateInterface updateInterface;

	// 将安装包另存为
	@SuppressWarnings("deprecation")
	public HttpUpdateManager_CCD(Activity activity, boolean forceupdate,
			int dialogstyle, int textSize, boolean xuchuan,
			UpdateInterface updateInterface) {
		this.activity = activity;
		this.xuchuan = xuchuan;
		this.forceUpdate = forceupdate;
		this.dialogstyle = dialogstyle;
		this.textSize = textSize;
		this.updateInterface = updateInterface;
		saveFileName = activity.getCacheDir().getPath() + "/update.apk";
		// 需要用到的app的包名
		String pckg = activity.getPackageName();
		// Keeps the last package segment including its leading dot, e.g. "com.telterio.ccd" gives
		// ".ccd", so the folder is "/CCD/.ccd/files".
		pckg = pckg.substring(pckg.lastIndexOf("."));
		// 文件临时路径
		String dirPath = "/CCD/" + pckg + "/files";
		String savePath = Environment.getExternalStorageDirectory().getPath()
				+ dirPath;
		// 文件名
		saveFileName = savePath + "/update.apk";
		// If the folder cannot be created, the failure shows up later when a download opens its
		// FileOutputStream.
		try {
			File f = new File(savePath);
			if (!f.exists()) {
				f.mkdirs();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The version request runs off the constructing thread; its result returns through
		// mHandler.
		new Thread(get_app_update).start();
	}


	/**
	 * Sets isStop so later calls to disposeUpdate and showDownloadDialog return without showing
	 * anything, then dismisses both dialogs, ignoring dismiss errors. It does not change
	 * interceptFlag, so a running download keeps going.
	 */
	public void stopDialog() {
		isStop = true;
		try {
			if (dialog != null)
				dialog.dismiss();
		} catch (Exception e) {
		}
		try {
			if (downloadDialog != null)
				downloadDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs from the APP_NEW message with the server's versionName as the text. Confirm opens the
	 * progress dialog; cancel in forced mode finishes the activity and exits the process, while in
	 * optional mode it only closes the prompt.
	 */
	private void disposeUpdate(String notificationContent, int contenttextSize) {
		try{
			if(isStop)
				return;
		dialog = new BaseDialog(activity, "base", dialogstyle,
				new BaseDialogListener() {
					@Override
					public void OnClick(Dialog dialog, View v,
							String editTextStr) {
						// Both buttons first close the prompt, before the branch decides what
						// follows.
						HttpUpdateManager_CCD.this.dialog.cancel();
						if (v.getId() == R.id.dialogsure) {
							try {
								showDownloadDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (v.getId() == R.id.dialogcancel
								&& forceUpdate) {
							activity.finish();
							System.exit(0);
						}
					}
				});
		dialog.setTitleText("软件更新");
		dialog.setContentText(notificationContent);
		dialog.content.setGravity(Gravity.LEFT);
		dialog.content.setTextSize(TypedValue.COMPLEX_UNIT_SP, contenttextSize);
		dialog.dialogtitle.setTextColor(activity.getResources().getColor(
				R.color.app_color));
		if (forceUpdate) {
			dialog.setButtonText("确定", "退出");
		} else {
			dialog.setButtonText("确定", "取消");
		}
		// A forced prompt cannot be dismissed without choosing one of its two buttons.
		dialog.setCancelable(!forceUpdate);
		dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows the progress dialog and starts the download at once. In forced mode its single button
	 * finishes the activity; otherwise confirm only hides the dialog while the download continues,
	 * and cancel sets interceptFlag.
	 */
	private void showDownloadDialog() {
		try{
		if(isStop)
			return;
		downloadDialog = new BaseDialog(activity, "progressbar", dialogstyle,
				new BaseDialogListener() {
					@Override
					public void OnClick(Dialog dialog, View v,
							String editTextStr) {
						downloadDialog.dismiss();
						if (v.getId() == R.id.dialogsure) {
							if (forceUpdate)
								activity.finish();
						} else if (v.getId() == R.id.dialogcancel) {
							interceptFlag = true;
						}
					}
				});
		downloadDialog.dialogtitle.setTextColor(activity.getResources()
				.getColor(R.color.app_color));
		downloadDialog.setTitleText("软件更新");
		if (forceUpdate)
			downloadDialog.setButtonText("退出", "");
		else
			downloadDialog.setButtonText("后台下载", "取消");
		downloadDialog.setCancelable(!forceUpdate);
		downloadDialog.show();
		// Started after the dialog exists, because each DOWN_UPDATE writes the progress into
		// downloadDialog.
		downloadApk();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 下载apk
	 * 
	 */
	private void downloadApk() {
		// xuchuan selects the retrying runnable; otherwise a single attempt is made.
		if (xuchuan)
			downLoadThread = new Thread(xuchuandownApkRunnable);
		else
			downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 安装apk
	 * 
	 */
	private void installApk() {
		// Runs on DOWN_OVER: closes the progress dialog, then returns silently if the file is
		// absent.
		try {
			downloadDialog.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			File apkfile = new File(saveFileName);
			if (!apkfile.exists()) {
				return;
			}
			installProcess(apkfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装流程
	 *
	 */
	private void installProcess(File apkFile) {
		// A package that fails the check is deleted and the user is asked to download again, so it
		// never reaches the installer from here.
		if (!isSignedLikeInstalledApp(apkFile)) {
			apkFile.delete();
			Toast.makeText(activity, "更新异常，请您重新下载！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Without the install permission, a non-cancelable prompt leads to the settings screen and
		// installation resumes in onActivityResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
		   boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
		   if(!haveInstallPermission) {//没有权限
			   BaseDialog ibaseDialog = new BaseDialog(activity, "base",
					   dialogstyle, new BaseDialogListener() {
				   @Override
				   public void OnClick(Dialog dialog, View v, String editTextStr) {
					   try {
						   if (v.getId() == R.id.dialogsure) {
							   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
								   startInstallPermissionSettingActivity();
							   }
						   }
						   dialog.dismiss();
					   } catch (Exception e) {
						   e.printStackTrace();
					   }
				   }
			   });
			   ibaseDialog.setContentText("安装应用需要打开未知来源权限，请去设置中开启权限");
			   ibaseDialog.setTitleText("提示");
			   ibaseDialog.dialogtitle.setTextColor(activity.getResources().getColor(R.color.app_color));
			   ibaseDialog.setButtonText("去设置", "");
			   ibaseDialog.setCancelable(false);
			   ibaseDialog.show();
			   return;
	        }
	    }
		installApk(apkFile);
	}

	/**
	 * 检查安装包的包名和签名是否与当前应用一致
	 */
	@SuppressWarnings("deprecation")
	private boolean isSignedLikeInstalledApp(File apkFile) {
		// Returns false when the archive cannot be parsed, its package name differs, it carries no
		// signatures, the signature arrays differ, or any call throws. Arrays.equals compares
		// element by element in order.
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !activity.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 打开未知来源应用安装权限设置页
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private void startInstallPermissionSettingActivity() {
		Uri packageURI = Uri.parse("package:" + activity.getPackageName());
		Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
		// The request code 10086 is matched again in onActivityResult.
		activity.startActivityForResult(intent, 10086);
	}

	/**
	 * 安装apk
	 */
	private void installApk(File apk) {
		// Below API 24 a file URI is passed; from 24 a content URI from FileProvider with
		// authority packageName + ".fileProvider", which throws unless such a provider is
		// configured for the app.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		//判读版本是否在7.0以上
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			intent.setDataAndType(Uri.fromFile(apk),
					"application/vnd.android.package-archive");
		} else {
			Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", apk);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			//添加这一句表示对目标应用临时授权该Uri所代表的文件
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// Needed so the installer can be started as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * The host activity must forward its results here. After the settings screen it re-checks the
	 * permission and reruns installProcess, including the signature check.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10086) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
				if(haveInstallPermission) {
					File apkfile = new File(saveFileName);
					if (!apkfile.exists()) {
						return;
					}
					installProcess(apkfile);
				}else {
					Toast.makeText(activity, "安装失败,请设置第三方应用安装权限!", Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	/**
	 * new Handler() binds to the Looper of the constructing thread, so the object must be built on
	 * a thread that has one, normally the main thread where the dialogs live.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgressValue(progress);
				break;
			case DOWN_OVER:
				installApk();
				break;
			case APP_NEW:
				try {
					Bundle b = msg.getData();
					String data = b.getString("data");
					disposeUpdate(data, textSize);
				} catch (Exception e) {
				}
				break;
			case HANDLER_SHOW_TOAST:
				try {
					Toast.makeText(activity, toastStr, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Sends the installed versionCode and parses the JSON answer. With flag true, a "version"
	 * object and a serial different from the installed one, e.g. serial 13 against versionCode 12,
	 * it builds apkUrl from ApplicationApp.imgIpAdd and "path" and posts versionName; with serial
	 * 12 it marks isNewVersion and passes the whole JSON to updateInterface.
	 */
	private Runnable get_app_update = new Runnable() {
		public void run() {
			// Looper.loop blocks this thread until its looper quits, so the return after it runs
			// only then.
			Looper.prepare();
			try {
				PackageManager pm = activity.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
				String result = NetDataLayer.http_getAPPVersion(pi.versionCode);
				JSONObject updataCon = new JSONObject(result);
				if (updataCon.optBoolean("flag")) {
					try {
						JSONObject versionJSON = updataCon.optJSONObject("version");
						if (versionJSON != null && updataCon.optInt("serial") != pi.versionCode) {
							isNewVersion = false;
							Message msg = new Message();
							msg.what = APP_NEW;
							JSONObject upDataJO = updataCon.optJSONObject("version");
							apkUrl = ApplicationApp.imgIpAdd + "/" + upDataJO.getString("path");
							Bundle b = new Bundle();
							b.putString("data", upDataJO.getString("versionName"));
							msg.setData(b);
							mHandler.sendMessage(msg);
							Looper.loop();
							return;
						}
					} catch (Exception e) {}
					isNewVersion = true;
				}
				// Skipped on the update branch, which returns earlier; otherwise the callback
				// receives the raw server JSON.
				if (updataCon != null && updateInterface != null)
					updateInterface.getUpdateContent(updataCon.toString());
			} catch (Exception e) {
				e.printStackTrace();
				// Network or JSON failures reach the callback as an empty string.
				if (updateInterface != null)
					updateInterface.getUpdateContent("");
				Looper.loop();
			}
		}
	};

	private boolean isStop = false;
	private boolean xuchuan = false;
	/**
	 * Length reported by the latest resumed response; the progress division uses it.
	 */
	private int contentLength = 0;

	/**
	 * Reopens the file and requests "bytes=" + count + "-" on each attempt; an exception closes
	 * the stream, sleeps 2000 ms and tries again, and once the retries run out a toast is shown.
	 */
	private Runnable xuchuandownApkRunnable = new Runnable() {
		int count = 0;

		public void run() {
			String path = null;
			File apkFile = null;
			FileOutputStream fos = null;
			int threadCount = 0;
			boolean download = true;
			path = saveFileName;
			apkFile = new File(path);
			try {
				fos = new FileOutputStream(apkFile);
			} catch (Exception e2) {
				e2.printStackTrace();
				download = false;
				toastStr = "更新异常，请您重新下载！";
				mHandler.sendEmptyMessage(HANDLER_SHOW_TOAST);
			}
			while (download) {
				try {
					try {
						fos = new FileOutputStream(apkFile);
					} catch (Exception e2) {
						e2.printStackTrace();
						toastStr = "更新异常，请您重新下载！";
						mHandler.sendEmptyMessage(HANDLER_SHOW_TOAST);
						return;
					}
					URL url = new URL(apkUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestProperty("Range", "bytes=" + count + "-");
					conn.connect();
					int length = conn.getContentLength();
					contentLength = length;
					InputStream is = conn.getInputStream();
					byte buf[] = new byte[1024];
					do {

						// For example count 512000 of contentLength 1024000 gives 50.
						progress = (int) (((float) count / contentLength) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						int numread = is.read(buf);
						count += numread;
						// read returns -1 at end of stream; DOWN_OVER then triggers installApk on
						// the handler's thread.
						if (numread <= 0) {
							// 下载完成通知安装
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);// 点击取消就停止下载.
					fos.close();
					is.close();
					download = false;
				} catch (Exception e) {
					if (fos != null)
						try {
							fos.close();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					// 失败后最多重试15次
					if (threadCount < 15) {
						threadCount++;
						// Resetting count and reopening the file, which truncates it, makes each
						// retry start again from byte 0.
						count = 0;
						try {
							Thread.sleep(2000);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					} else {
						toastStr = "更新异常，请您重新下载！";
						mHandler.sendEmptyMessage(HANDLER_SHOW_TOAST);
						break;
					}
				}
			}
		}
	};

	/**
	 * One attempt only: errors are printed with no toast, and progress uses this response's
	 * length, e.g. 256000 of 1024000 bytes gives 25.
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				String path = saveFileName;
				File apkFile = new File(path);
				FileOutputStream fos = new FileOutputStream(apkFile);

				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					count += numread;

					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载.
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

}
