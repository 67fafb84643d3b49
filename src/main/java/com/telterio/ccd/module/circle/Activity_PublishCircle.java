/*
 * Lets the user write a circle post from text plus up to nine picked images, then upload it. The
 * chosen images live in listData, where tiles of type "data" come first and a single "addimg" tile
 * ends the list while fewer than nine images are chosen. The grid adapter shares this list, so the
 * changes made in onActivityResult and onResume are followed by an UPLOAD_DATA1 message that
 * refreshes and resizes the grid. Tapping the add tile opens the image picker, whose paths come
 * back in onActivityResult, and tapping an image opens a preview. Publishing runs submit on a new
 * thread, which uploads each image, saves the post with the returned paths and reports to the UI
 * thread through handler messages.
 */
package com.telterio.ccd.module.circle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Base;
import com.telterio.ccd.helper.AppHelper;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.view.CCDProgressDialog;
import com.elbefen.mynciclib.filechoose.ImgPreview;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.KeyBoardOper;
import com.elbefen.mynciclib.lib.DLog;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_PublishCircle extends Activity_Base {
    /**
     * 发布新的圈子
     */
    public static final int CIRCLE_PUBLIC = 0x155;
    /**
     * 最近一次发布成功的时间
     */
    public static long sendIntevalTime = 0;

    /**
     * Codes that handleMessage switches on; they are sent from the worker thread in submit and
     * from the lifecycle callbacks.
     */
    public final int UPLOAD_DATA1 = 1;
    public final int UPLOAD_DIALOG_DISMISS = 2;
    public final int UPLOAD_SHOW_TOAST = 3;

    CCDProgressDialog progressDialog;
    private Context context = null;
    // 相册grid
    GridView gridview = null;
    imgChooseGridViewAdapter adapter;
    // 输入内容EditText
    EditText input_et = null;
    /**
     * Ordered image tiles shared with the adapter; it never holds more than nine entries, and the
     * "addimg" tile is always last when present.
     */
    public List<ImgFileContent> listData = null;
    LinearLayout main_ll;
    ScrollView scroll_view;
    /**
     * The worker thread writes this just before sending UPLOAD_SHOW_TOAST, and the handler reads
     * it when it shows the toast.
     */
    String toastStr = "";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DLog.e("d", "Activity_PublishCircle onCreate");
        // Nulls the saved support-fragment state before super.onCreate reads the bundle, so no
        // fragments are rebuilt from it; doing this after the super call would have no effect.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
        }
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_circle);
        setTitleText("发布圈子");
        context = this;
        // Views must be found before init attaches the adapter to gridview and addListener
        // registers listeners on these views.
        getViewId();
        init();
        addListener();
    }

    public void addListener() {
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing needs non-empty text and at least one image; the list always holds
                // either the add tile or nine images, so a size below 2 means no image is chosen.
                if (input_et.getText().toString().length() == 0) {
                    Toast.makeText(context, "请添加文字内容！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listData.size() < 2) {
                    Toast.makeText(context, "请添加图片内容！", Toast.LENGTH_SHORT).show();
                    return;
                }
                submit();
            }

        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (AppHelper.clickInterval(600))  // 防止重复点击
                        return;
                    // Tiles are told apart by type: "addimg" opens the picker and "data" opens the
                    // preview; any other type does nothing.
                    if (listData.get(position).getType().equals("addimg")) {
                        int num = 0;
                        for (int i = 0; i < listData.size(); i++) {
                            if (listData.get(i).getType().equals("data")) {
                                num++;
                            }
                        }
                        // num counts the chosen images, so the picker only allows the rest of the
                        // nine; with 4 images already chosen, the picker is started with a limit
                        // of 5.
                        ImageSelectorActivity.start(Activity_PublishCircle.this, 9 - num, ImageSelectorActivity.MODE_MULTIPLE, true, true, false);// 自由配置选项
                    } else if (listData.get(position).getType().equals("data")) {
                        // Collects only image paths; image tiles come before the add tile, so
                        // position is also that image's index in imgPath, which the preview
                        // receives as "pos".
                        JSONArray imgarray = new JSONArray();
                        for (int i = 0; i < listData.size(); i++) {
                            if (listData.get(i).getType().equals("data")) {
                                imgarray.put(listData.get(i).getPath());
                            }
                        }
                        Intent intent = new Intent();
                        intent.setClass(context, ImgPreview.class);
                        intent.putExtra("pos", position);
                        ArrayList<String> imgPath = new ArrayList<String>();
                        for (int i = 0; i < imgarray.length(); i++) {
                            imgPath.add(imgarray.getString(i));
                        }
                        intent.putExtra("imgPath", imgPath);
                        intent.putExtra("savePath", ApplicationApp.savePath);
                        intent.putExtra("dialogStyle", ApplicationApp.DIALOG_STYLE);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Touching blank space hides the keyboard; returning false leaves the event to other
        // handlers.
        main_ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyBoardOper.hideKeyBoard(context, rightView);
                }
                return false;
            }
        });

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getViewId() {
        gridview = (GridView) findViewById(R.id.imggridview);
        input_et = (EditText) findViewById(R.id.input_et);
        main_ll = (LinearLayout) findViewById(R.id.main_ll);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);

        rightView.setVisibility(View.VISIBLE);
        rightView_text.setVisibility(View.VISIBLE);
        rightView_text.setText("发布");
    }

    public void submit() {
        // The dialog is shown on the UI thread before the worker starts, and only
        // UPLOAD_DIALOG_DISMISS messages close it.
        progressDialog = new CCDProgressDialog(context);
        progressDialog.show();
        // Network calls run on this new thread; toasts and dialog changes are handed to the UI
        // thread through handler messages.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONArray imgUrl = new JSONArray();
                    // A size above 1 means at least one image tile is present; otherwise the user
                    // is asked to pick images and nothing is sent.
                    if (listData.size() > 1) {
                        for (int i = 0; i < listData.size(); i++) {
                            if (listData.get(i).getType().equals("data")) {
                                // Each image is tried twice; an exception on the first try is
                                // swallowed, and one on the second goes to the outer catch, which
                                // shows the failure and saves no post.
                                for (int j = 0; j < 2; j++) {
                                    try {
                                        // Uploads the local file; the server's JSON reply carries
                                        // in "filePath" the path that is saved with the post.
                                        String imgResult = NetDataLayer
                                                .upload_file_img(context, listData.get(i).getPath(), null);
                                        JSONObject jo = new JSONObject(imgResult);
                                        // A checkData result of 0 counts as success; any other
                                        // result on the second try ends submit with the failure
                                        // toast.
                                        if (CheckData.checkData(context, jo) == 0) {
                                            JSONObject joT = new JSONObject();
                                            joT.put("path", jo.optString("filePath"));
                                            // The title is the file's own name, URL-encoded as
                                            // UTF-8; for example, a file named "IMG 1.jpg" gives
                                            // "IMG+1.jpg".
                                            joT.put("title", URLEncoder.encode(new File(listData.get(i).getPath()).getName(), "UTF-8"));
                                            imgUrl.put(joT);
                                            // Leaves the retry loop once this image is uploaded.
                                            break;
                                        } else if (j == 1) {
                                            toastStr = "数据上传失败,请重试!";
                                            handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                                            handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        if (j == 1) throw e;
                                    }
                                }
                            }
                        }
                        // Reached only after every image has uploaded; it sends the text and the
                        // {path, title} objects in the order of the tiles.
                        String result = NetDataLayer.http_saveCircleMessage("1", ApplicationApp.userId, "111",
                                input_et.getText().toString(), imgUrl);
                        JSONObject resultJO = new JSONObject(result);
                        if (CheckData.checkData(context, resultJO) == 0) {
                            sendIntevalTime = System.currentTimeMillis();
                            handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                            // RESULT_OK with the launching intent tells the caller that a post was
                            // saved.
                            setResult(RESULT_OK, getIntent());
                            finish();
                        } else {
                            toastStr = "数据上传失败,请重试!";
                            handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                            handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                        }
                    } else {
                        toastStr = "请选择要发布的图片!";
                        handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                        handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                    }
                } catch (Exception e) {
                    // Any exception ends up here, such as a second failed upload of one image or a
                    // reply that is not JSON, and it shows the same message as a rejected save.
                    toastStr = "数据上传失败,请重试!";
                    handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                    handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                }
            }
        }).start();
    }

    private void init() {
        listData = new ArrayList<ImgFileContent>();
        listData.add(new ImgFileContent("addimg", -1, ""));
        adapter = new imgChooseGridViewAdapter(context, listData, gridview);
        gridview.setAdapter(adapter);
    }

    /**
     * Built while the activity is constructed on the UI thread, so handleMessage runs there even
     * when messages come from the worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_DATA1:// 刷新图片列表
                    adapter.notifyDataSetChanged();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridview
                            .getLayoutParams();
                    // Grid height grows in three steps with the tile count, counting the add tile:
                    // 1 to 4 tiles give 97dp, 5 to 8 give 174dp, and 9 give 251dp. For example, 5
                    // images plus the add tile make 6 tiles, which gives 174dp.
                    if (listData.size() < 5)
                        lp.height = DataDispose.dip2px(context, 97);
                    else if (listData.size() < 9)
                        lp.height = DataDispose.dip2px(context, 174);
                    else if (listData.size() >= 9)
                        lp.height = DataDispose.dip2px(context, 251);
                    gridview.setLayoutParams(lp);
                    break;
                case UPLOAD_DIALOG_DISMISS:// 关闭进度框
                    try {
                        // Skips a dialog that was never created or is already closed; any other
                        // error is only logged.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPLOAD_SHOW_TOAST:// 提示信息
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * 获取图片宽度和高度
     *
     * @param path 图片路径
     * @return 宽度和高度
     */
    public static int[] getImageW_H(String path) {
        // Decodes only the bounds, so no pixels are loaded; index 0 holds the width and index 1
        // the height.
        int[] imgsize = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DLog.e("Test", "Bitmap Height == " + options.outHeight);
        imgsize[0] = options.outWidth;
        imgsize[1] = options.outHeight;
        return imgsize;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns here without reaching super.onActivityResult.
        if (resultCode == RESULT_CANCELED)
            return;
        if (resultCode == RESULT_OK) {
            // The image picker returns the new paths in the "outputList" extra.
            if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
                try {
                    List<String> pathlist = (ArrayList<String>)data.getSerializableExtra("outputList");
                    if (pathlist.size() > 0) {
                        // The last tile is the add tile here, because the picker is only opened
                        // from it. It is taken off so new images go before it, picked paths are
                        // added until nine tiles exist, extra paths are dropped, and the add tile
                        // comes back only if room remains. For example, 7 images plus 2 picks make
                        // 9 tiles and no add tile.
                        ImgFileContent addimg = listData.get(listData.size() - 1);
                        listData.remove(listData.size() - 1);
                        for (int i = 0; i < pathlist.size(); i++) {
                            if (listData.size() < 9)
                                listData.add(new ImgFileContent("data", -1, pathlist.get(i)));
                        }
                        if (listData.size() < 9)
                            listData.add(addimg);
                        handler.sendEmptyMessageDelayed(UPLOAD_DATA1, 100);
                    }

                } catch (Exception e) {
                    // A missing extra or a failed cast is only logged, and super is not called.
                    e.printStackTrace();
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        try {
            if (adapter != null) {
                // Keeps the add tile last: when there are fewer than nine tiles and the list is
                // empty or ends with an image, an add tile is appended before the grid refresh.
                if (listData.size() < 9) {
                    if (listData.size() == 0)
                        listData.add(new ImgFileContent("addimg", -1, ""));
                    else if (listData.get(listData.size() - 1).getType().equals("data"))
                        listData.add(new ImgFileContent("addimg", -1, ""));
                }
                handler.sendEmptyMessageDelayed(UPLOAD_DATA1, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once, dropping the text and the chosen images.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        try {
            if (adapter != null) {
                // Releases the adapter's bitmaps; any failure is ignored so that super.onDestroy
                // still runs.
                adapter.clearBitmap();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
