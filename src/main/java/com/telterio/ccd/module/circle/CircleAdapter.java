/*
 * Binds a list of JSON post objects to feed rows that show avatar, name, text, time and a grid of
 * up to nine pictures, and wires each row's taps to comment, delete, preview and detail screens.
 * getView inflates one of two layouts by picture count, caches the views in a ViewHolder and then
 * hands the picture array to disposeEXT. Comment posts and deletions run on plain threads that
 * report back through the shared Handler, which toasts, closes the loading dialog or removes the
 * deleted row on the thread that built the adapter. The toastStr field and the listData list are
 * shared between those threads and the Handler.
 */
package com.telterio.ccd.module.circle;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Login;
import com.telterio.ccd.activity.Activity_Web;
import com.telterio.ccd.helper.AppHelper;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.view.CCDProgressDialog;
import com.elbefen.mynciclib.filechoose.ImgPreview;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.ImageLoader;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.helper.ScreenUtils;
import com.elbefen.mynciclib.lib.BaseDialog;
import com.elbefen.mynciclib.lib.BaseDialogChooseListener;
import com.elbefen.mynciclib.lib.BaseDialogListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each element of listData is one post; the fields read here are sid, stuId, stuName, stuLogo,
 * content, pubtime, url and pictureList (an array of objects with a path).
 */
public class CircleAdapter extends BaseAdapter {

    private Context context;
    ListView listview;
    public List<JSONObject> listData;
    /**
     * Rebuilt on every disposeComment call, so it holds only the most recently opened input
     * dialog.
     */
    CircleInputDialog circleinput_dialog;
    /**
     * Created just before a comment upload starts and closed by the HANDER_DIALOG_DISMISS message
     * that ReplyRunnable always sends when it finishes.
     */
    CCDProgressDialog loadingDialog;
    /**
     * Forwarded unchanged to the detail screen as its canclick extra.
     */
    private boolean isinner;
    /**
     * Read once in the constructor; picture cells are sized as fractions of it, so a rotation
     * after construction keeps the old width.
     */
    private int screenWidth;
    private int screenHeight;
    private final int UPLOAD_DATA1 = 1;
    private final int UPLOAD_DELETE_THEME = 3;
    private final int HANDER_SHOW_TOAST = 8;
    private final int HANDER_DIALOG_DISMISS = 9;
    private final int UPLOAD_DATA = 111;
    /**
     * Written by a worker thread just before it sends HANDER_SHOW_TOAST; the Handler reads it when
     * the message arrives, so a second write that lands first changes the text of both toasts.
     */
    String toastStr = "";
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the adapter, normally the UI thread; the worker threads in this class only post messages and
     * never touch views directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_DATA:
                    notifyDataSetChanged();
                    break;
                case UPLOAD_DATA1:
                    notifyDataSetChanged();
                    break;
                case UPLOAD_DELETE_THEME:
                    try {
                        // The position is the one the row had when delete was confirmed; rows can
                        // shift before this runs, so the sid is compared rather than trusting the
                        // index.
                        int tpos = msg.getData().getInt("position");
                        JSONObject delete_theme = new JSONObject(msg.getData().getString("data"));
                        // Fast path: the row is still at its recorded index. If it has moved, the
                        // loop below scans for the first row with the same sid, and if none is
                        // found nothing is removed.
                        if (listData.get(tpos).getInt("sid") == delete_theme.getInt("sid")) {
                            listData.remove(tpos);
                            notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < listData.size(); i++) {
                                if (listData.get(i).getInt("sid") == delete_theme.getInt("sid")) {
                                    listData.remove(i);
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case HANDER_SHOW_TOAST:
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                    break;
                case HANDER_DIALOG_DISMISS:
                    try {
                        // The try covers a null loadingDialog, which would otherwise crash on the
                        // UI thread.
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * The list is kept by reference, not copied, so later changes by the caller show up after the
     * next notifyDataSetChanged.
     */
    public CircleAdapter(Context con, List<JSONObject> plistData, ListView listview, boolean isinner) {
        context = con;
        listData = plistData;
        this.listview = listview;
        this.isinner = isinner;
        screenWidth = ScreenUtils.getScreenWidth(con);
        screenHeight = ScreenUtils.getScreenHeight(con);
    }

    public List<JSONObject> getListData() {
        return listData;
    }

    /**
     * Replaces the list reference itself; a list passed to the constructor or returned earlier by
     * getListData is no longer the one shown.
     */
    public void setListData(List<JSONObject> list) {
        listData = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the current list, for example to add a further page of posts.
     */
    public void addListData(List<JSONObject> list) {
        listData.addAll(list);
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns 1 for more than one picture and 0 otherwise; a missing pictureList makes
     * optJSONArray return null, the length call throws, and the empty catch leaves type 0.
     * ListView uses this value to hand getView only recycled rows of the same layout, which keeps
     * the cached ViewHolder in line with the inflated layout.
     */
    @Override
    public int getItemViewType(int position) {
        int viewtype = 0;
        try {
            JSONArray imgArray = listData.get(position).optJSONArray("pictureList");
            if (imgArray.length() > 1) {
                viewtype = 1;
            }
        } catch (Exception e) {
        }
        return viewtype;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches the child views of one row so that recycled rows skip findViewById. img[1] to img[8]
     * are only filled for the multi-picture layout and stay null in the single-picture layout.
     */
    class ViewHolder {
        RelativeLayout alllayout;//全局
        ImageView userface;
        LinearLayout mainlayout, imglayout1, imglayout2, imglayout3;
        TextView user_name, user_speak;
        TextView timetv;
        LinearLayout replylayout;
        View comment_view;
        LinearLayout extlayout;
        ImageView[] img = new ImageView[9];

        LinearLayout circle_comment_ll;
        ImageView circle_comment_iv;
        TextView circle_comment_tv, delete_tv;

        View praise_line;
        LinearLayout praise_replylayout, praiselayout;
        TextView praise;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Any exception while binding is printed and the row is returned partly bound, or null
        // when it failed before inflation.
        try {
            final ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                int viewType = 0;
                int imgSize = 0;
                // Repeats the getItemViewType rule (more than one picture) so the new view matches
                // the type ListView will later recycle it under.
                try {
                    JSONArray imgArray = listData.get(position).getJSONArray("pictureList");
                    imgSize = imgArray.length();
                } catch (Exception e) {
                }
                if (imgSize > 1) {
                    viewType = 1;
                }
                try {
                    if (viewType == 1) {
                        view = LayoutInflater.from(context).inflate(R.layout.circle_item1, null);
                        viewHolder.imglayout1 = (LinearLayout)view.findViewById(R.id.imglayout1);
                        viewHolder.imglayout2 = (LinearLayout)view.findViewById(R.id.imglayout2);
                        viewHolder.imglayout3 = (LinearLayout)view.findViewById(R.id.imglayout3);
                        viewHolder.img[1] = (ImageView)view.findViewById(R.id.img2);
                        viewHolder.img[2] = (ImageView)view.findViewById(R.id.img3);
                        viewHolder.img[3] = (ImageView)view.findViewById(R.id.img4);
                        viewHolder.img[4] = (ImageView)view.findViewById(R.id.img5);
                        viewHolder.img[5] = (ImageView)view.findViewById(R.id.img6);
                        viewHolder.img[6] = (ImageView)view.findViewById(R.id.img7);
                        viewHolder.img[7] = (ImageView)view.findViewById(R.id.img8);
                        viewHolder.img[8] = (ImageView)view.findViewById(R.id.img9);
                    }
                } catch (Exception e) {
                }
                // Reached for single-picture or picture-less posts, and also when inflating the
                // multi-picture layout failed inside the empty catch above.
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.circle_item0, null);
                }
                viewHolder.alllayout = (RelativeLayout)view.findViewById(R.id.alllayout);
                viewHolder.userface = (ImageView)view.findViewById(R.id.userface);
                viewHolder.mainlayout = (LinearLayout)view.findViewById(R.id.mainlayout);
                viewHolder.user_name = (TextView)view.findViewById(R.id.user_name);
                viewHolder.user_speak = (TextView)view.findViewById(R.id.user_speak);
                viewHolder.timetv = (TextView)view.findViewById(R.id.timetv);
                viewHolder.comment_view = view.findViewById(R.id.comment_view);
                viewHolder.extlayout = (LinearLayout)view.findViewById(R.id.extlayout);
                viewHolder.img[0] = (ImageView)view.findViewById(R.id.img1);
                viewHolder.circle_comment_ll = (LinearLayout)view.findViewById(R.id.circle_comment_ll);
                viewHolder.circle_comment_iv = (ImageView)view.findViewById(R.id.circle_comment_iv);
                viewHolder.circle_comment_tv = (TextView)view.findViewById(R.id.circle_comment_tv);
                viewHolder.delete_tv = (TextView)view.findViewById(R.id.delete_tv);

                viewHolder.praise_line = view.findViewById(R.id.praise_line);
                viewHolder.praise_replylayout = (LinearLayout)view.findViewById(R.id.praise_replylayout);
                viewHolder.replylayout = (LinearLayout)view.findViewById(R.id.replylayout);
                viewHolder.praiselayout = (LinearLayout)view.findViewById(R.id.praiselayout);
                viewHolder.praise = (TextView)view.findViewById(R.id.praise);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }
            // The default avatar is set first so a recycled row never keeps the previous user's
            // face while the new image loads.
            final String userface = ApplicationApp.imgIpAdd + listData.get(position).optString("stuLogo");
            viewHolder.userface.setImageResource(R.mipmap.default_avatar);
            if (userface != null && userface.length() > 0) {
                ImageLoader.setRoundImageView(userface, viewHolder.userface, ApplicationApp.savePath, ApplicationApp.memoryCache);
            }
            // A new listener is set on each bind so it captures the current position; a listener
            // left over from the row's previous use would open the wrong post.
            viewHolder.alllayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (AppHelper.clickInterval(600)) {
                            return;
                        }
                        //从圈圈listview点击某项
                        Intent commentIntent = new Intent(context, Circle_Activity_Detail.class);//朋友圈detail
                        Bundle b = new Bundle();
                        b.putBoolean("showheader", true);
                        // The detail screen receives the whole post as a JSON string plus its list
                        // position.
                        b.putString("data", listData.get(position).toString());
                        b.putInt("position", position);
                        b.putBoolean("canclick", isinner);
                        commentIntent.putExtras(b);
                        context.startActivity(commentIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            viewHolder.user_name.setText(listData.get(position).optString("stuName", ""));
            final String txtcontent = listData.get(position).optString("content");
            if (txtcontent == null || txtcontent.length() == 0) {
                viewHolder.user_speak.setVisibility(View.GONE);
            } else {
                viewHolder.user_speak.setVisibility(View.VISIBLE);
            }
            // isMobileNumber gives the start index of a phone number in the text, or -1. The span
            // covers exactly eleven characters; for example, a number found at index 5 in a
            // 16-character text spans 5 to 16, while a hit closer than eleven characters to the
            // end leaves the text plain.
            int numberPos = AppHelper.isMobileNumber(txtcontent);
            if (numberPos == -1) {
                viewHolder.user_speak.setText(txtcontent);
            } else {
                if (numberPos + 11 <= txtcontent.length()) {
                    SpannableString spanT = new SpannableString(txtcontent);
                    ClickableSpan clickOne = new TelephoneTextViewClickableSpan(context, txtcontent.substring(numberPos, numberPos + 11));
                    spanT.setSpan(clickOne, numberPos, numberPos + 11, Spanned.SPAN_COMPOSING);
                    viewHolder.user_speak.setText(spanT);
                } else {
                    viewHolder.user_speak.setText(txtcontent);
                }
            }
            // The Integer position tag is how the shared speak listeners know which post was
            // tapped.
            viewHolder.user_speak.setTag(position);
            viewHolder.user_speak.setOnClickListener(speakClickListener);
            viewHolder.user_speak.setOnLongClickListener(speakLongClickListener);
            // pubtime is parsed as a year-month-day hour-minute-second string and shown as time
            // elapsed; getString throws if it is missing, which skips the rest of this bind.
            viewHolder.timetv.setText(DataDispose.getIntervalTime(DataDispose.StringTimeY_M_D_H_M_S_ToLong(listData.get(position).getString("pubtime"))));

            // The delete control shows only on the current user's own posts, compared as strings
            // against stuId.
            if (ApplicationApp.userId.equals(String.valueOf(listData.get(position).getInt("stuId")))) {
                viewHolder.delete_tv.setVisibility(View.VISIBLE);
                viewHolder.delete_tv.setTag(position);
                viewHolder.delete_tv.setOnClickListener(deleteTClickListener);
            } else {
                viewHolder.delete_tv.setVisibility(View.GONE);
            }
            viewHolder.comment_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disposeComment(position);
                }
            });
            try {
                // optJSONArray yields null when pictureList is absent, and disposeEXT then hides
                // the picture area.
                JSONArray extdata = listData.get(position).optJSONArray("pictureList");
                disposeEXT(position, extdata, viewHolder);
            } catch (Exception e) {
                viewHolder.extlayout.setVisibility(View.GONE); //圈圈图片显示隐藏
            }
            // The praise and reply block is always hidden in this list.
            viewHolder.praise_replylayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Comment flow entry: users with an empty userId are sent to login instead. Otherwise the list
     * scrolls so the target post sits above the input bar, then an input dialog bound to the
     * post's sid opens.
     */
    public void disposeComment(final int replypos) {
        if (ApplicationApp.userId.isEmpty()) {
            IntentDispose.startActivity(context, Activity_Login.class);
            return;
        }
        int showheight;
        // inputHeight is a static kept by CircleInputDialog; while it is still zero the target row
        // is simply scrolled to the top.
        if (CircleInputDialog.inputHeight > 0) {
            // Space left above the input bar. For example, a 1920 px screen with a 60 px status
            // bar, a 600 px input and 50 dp of 150 px gives 1920 - 60 - 100 - 600 - 150 = 1010, so
            // the next row is pinned 1010 px down and the replied post ends just above the bar.
            showheight = screenHeight - ScreenUtils.getStatusHeight(context) - 100 - CircleInputDialog.inputHeight - DataDispose.dip2px(context, 50);
            // The last post has no following row to position, so it is scrolled to the top
            // instead.
            if (replypos + 1 == listData.size()) {
                listview.setSelectionFromTop(replypos, 0);
            } else {
                listview.setSelectionFromTop(replypos + 1, showheight);
            }
        } else {
            listview.setSelectionFromTop(replypos, 0);
        }

        circleinput_dialog = new CircleInputDialog(context, listData.get(replypos).optLong("sid"), new BaseDialogListener() {
            @Override
            public void OnClick(Dialog dialog, View view, String editTextStr) {
                try {
                    // The keyboard is hidden and the dialog closed for any button, before checking
                    // whether the send button was pressed.
                    InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (view.getId() == R.id.msg_send) {
                        // Empty text closes the dialog without uploading.
                        if (editTextStr.length() > 0) {
                            loadingDialog = new CCDProgressDialog(context);
                            loadingDialog.show();
                            // Empty commentId and commentStuId make this a direct comment on the
                            // post rather than a reply to another comment.
                            new Thread(new ReplyRunnable(listData.get(replypos).optInt("sid"), editTextStr, "", "")).start();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        circleinput_dialog.setEditTextHint("对" + listData.get(replypos).optString("stuName", "") + "说:");
        circleinput_dialog.show();
    }

    /**
     * Background upload of one comment. The result goes to the UI thread only through toastStr and
     * Handler messages.
     */
    class ReplyRunnable implements Runnable {
        String commentId = "";
        String commentStuId = "";
        int tid = -1;
        String content = "";

        public ReplyRunnable(int tid, String content, String Id, String StuId) {
            this.tid = tid;
            this.commentId = Id;
            this.commentStuId = StuId;
            this.content = content;
        }

        @Override
        public void run() {
            try {
                String result = NetDataLayer.http_saveCircleComment(tid + "", ApplicationApp.userId, content, commentId, commentStuId);
                JSONObject jo = new JSONObject(result);
                // A CheckData result of 0 counts as success; any other value gives the failure
                // toast.
                if (CheckData.checkData(context, jo) == 0) {
                    toastStr = "评论成功!";
                    handler.sendEmptyMessage(HANDER_SHOW_TOAST);
                } else {
                    toastStr = "操作失败,请重试!";
                    handler.sendEmptyMessage(HANDER_SHOW_TOAST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent after the try so the loading dialog closes on success, failure and exceptions
            // alike.
            handler.sendEmptyMessage(HANDER_DIALOG_DISMISS);
        }
    }

    /**
     * Fills the picture area of a row. A null or empty array hides it, one picture is shown at
     * half the screen width, and two or more go in a grid of quarter-width cells whose rows are
     * shown by count.
     */
    private void disposeEXT(final int position, JSONArray imgArray, ViewHolder viewHolder) {
        if (imgArray != null) {
            try {
                int imgsize = imgArray.length();
                if (imgsize == 0) {
                    viewHolder.extlayout.setVisibility(View.GONE);

                } else if (imgsize == 1) {
                    JSONObject imgdata = imgArray.getJSONObject(0);
                    viewHolder.extlayout.setVisibility(View.VISIBLE);
                    // Tags have the form "position index" and are split by netimgClickListener to
                    // find the post and the picture to open first.
                    viewHolder.img[0].setTag(position + " 0");
                    try {
                        String httpurl = ApplicationApp.imgIpAdd + "/" + imgdata.optString("path");
                        ViewGroup.LayoutParams lp = viewHolder.img[0].getLayoutParams();
                        // For example, a 1080 px wide screen gives a 540 x 540 single picture.
                        lp.height = screenWidth / 2;
                        lp.width = screenWidth / 2;
                        viewHolder.img[0].setLayoutParams(lp);
                        loadCircleImage(httpurl, viewHolder.img[0], 512, position + " 0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    viewHolder.extlayout.setVisibility(View.VISIBLE);
                    // Every cell is hidden first so a recycled row with more pictures than this
                    // post leaves no stale images; the loop skips the null cells of the
                    // single-picture layout.
                    for (int i = 0; i < 9; i++) {
                        if (viewHolder.img[i] != null) {
                            viewHolder.img[i].setVisibility(View.GONE);
                        }
                    }
                    // Each cell up to imgsize is made visible again by loadCircleImage.
                    for (int i = 0; i < imgsize; i++) {
                        if (viewHolder.img[i] != null) {
                            JSONObject jo = imgArray.getJSONObject(i);
                            viewHolder.img[i].setTag(position + " " + i);
                            set4WidthLayourParams(viewHolder.img[i]);
                            try {
                                String httpurl = ApplicationApp.imgIpAdd + "/" + jo.optString("path");
                                loadCircleImage(httpurl, viewHolder.img[i], 256, position + " " + i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // After the cell at index 1, 4 or 7 is filled, the next cell is
                            // blanked, and after index 3 or 6 the next two are blanked, clearing
                            // old bitmaps and click listeners. A cell blanked this way is filled
                            // again when the loop reaches its own index, so only cells past the
                            // last picture stay blank.
                            if (i == 1 || i == 4 || i == 7) {
                                viewHolder.img[i + 1].setBackgroundColor(Color.parseColor("#00000000"));
                                viewHolder.img[i + 1].setImageBitmap(null);
                                viewHolder.img[i + 1].setOnClickListener(null);
                            } else if (i == 3 || i == 6) {
                                viewHolder.img[i + 1].setBackgroundColor(Color.parseColor("#00000000"));
                                viewHolder.img[i + 1].setImageBitmap(null);
                                viewHolder.img[i + 1].setOnClickListener(null);

                                viewHolder.img[i + 2].setBackgroundColor(Color.parseColor("#00000000"));
                                viewHolder.img[i + 2].setImageBitmap(null);
                                viewHolder.img[i + 2].setOnClickListener(null);
                            }
                        }
                    }
                    // Two or three pictures show the first row only, four to six the first two
                    // rows, and seven or more all three rows.
                    if (imgsize >= 2 && imgsize <= 3) {
                        viewHolder.imglayout1.setVisibility(View.VISIBLE);
                        viewHolder.imglayout2.setVisibility(View.GONE);
                        viewHolder.imglayout3.setVisibility(View.GONE);
                    } else if (imgsize <= 6) {
                        viewHolder.imglayout1.setVisibility(View.VISIBLE);
                        viewHolder.imglayout2.setVisibility(View.VISIBLE);
                        viewHolder.imglayout3.setVisibility(View.GONE);
                    } else {
                        viewHolder.imglayout1.setVisibility(View.VISIBLE);
                        viewHolder.imglayout2.setVisibility(View.VISIBLE);
                        viewHolder.imglayout3.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            viewHolder.extlayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tells other screens that a post was deleted, using the package name plus
     * ".delete_circledata" as the action. The position extra is always 0; receivers get the full
     * post as JSON under data.
     */
    public void sendDeleteCircleBoardCast(JSONObject data) {
        try {
            Intent intent = new Intent(context.getPackageName() + ".delete_circledata");
            Bundle b = new Bundle();
            b.putString("data", data.toString());
            b.putInt("position", 0);
            intent.putExtras(b);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirm-then-delete for the user's own post; the position comes from the Integer tag set in
     * getView.
     */
    public View.OnClickListener deleteTClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppHelper.clickInterval(600)) {
                return;
            }
            // Taps are ignored while an earlier delete thread is still running.
            if (deleteThread == null || deleteThread.isAlive() == false) {
                final int position = (Integer)v.getTag();
                final BaseDialog askDialog = new BaseDialog(context, "base", ApplicationApp.DIALOG_STYLE, new BaseDialogListener() {
                    @Override
                    public void OnClick(Dialog dialog, View view, String editTextStr) {
                        dialog.dismiss();
                        if (view.getId() == R.id.dialogsure) {
                            deleteThread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // The row is removed locally through the Handler before
                                        // the server call, so it disappears even when the server
                                        // rejects the request; only a success result triggers the
                                        // broadcast.
                                        JSONObject data = listData.get(position);
                                        sendDelete_ThemeHanderMsg(position, data);
                                        String result = NetDataLayer.http_delCircleMessage(data.optString("sid"));
                                        JSONObject dataJO = new JSONObject(result);
                                        if (CheckData.checkData(context, dataJO) == 0) {
                                            sendDeleteCircleBoardCast(data);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            deleteThread.start();
                        }
                    }
                });
                // Tapping the dialog's outer view closes it without deleting.
                askDialog.mDialogView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        askDialog.dismiss();
                    }
                });
                askDialog.setButtonText("确定", "关闭");
                askDialog.setTitleText("提示");
                try {
                    askDialog.setContentText("确定要删除吗？");
                } catch (Exception e) {
                }
                askDialog.show();
            }
        }
    };
    /**
     * Holds the last started delete thread; it is written and checked only on the click path,
     * which is how the guard above limits deletes to one at a time.
     */
    Thread deleteThread = null;

    /**
     * Packs the position and the post JSON into a Bundle so the Handler can match the row by sid
     * on the UI thread.
     */
    public void sendDelete_ThemeHanderMsg(int pos, JSONObject data) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putString("data", data.toString());
        Message msg = new Message();
        msg.what = UPLOAD_DELETE_THEME;
        msg.setData(b);
        handler.sendMessage(msg);
    }

    //设置每行4张图片的图片控件
    private void set4WidthLayourParams(ImageView img) {
        // For example, a 1080 px wide screen gives 270 x 270 cells.
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        lp.height = screenWidth / 4;
        lp.width = screenWidth / 4;
        img.setLayoutParams(lp);
    }

    /**
     * Sets the preview listener, makes the cell visible with a grey placeholder background and
     * starts loading. Backslashes in the URL become forward slashes first. The size and tag
     * parameters are not read here; the cell's tag is set by the caller.
     */
    private void loadCircleImage(String httpUrl, ImageView img, int size, String tag) {
        img.setOnClickListener(netimgClickListener);
        img.setVisibility(View.VISIBLE);
        img.setBackgroundColor(Color.parseColor("#dfdfdf"));
        String s = httpUrl.replace("\\", "/");
        ImageLoader.setImageView(s, img, ApplicationApp.savePath, ApplicationApp.memoryCache);
    }

    public View.OnClickListener netimgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (AppHelper.clickInterval(600)) {
                    return;
                }
                // The tag "position index", for example "3 2", selects post 3 and opens the
                // preview at its third picture.
                String[] tempa = ((String)v.getTag()).split(" ");
                JSONObject circledata = listData.get(Integer.parseInt(tempa[0]));
                String url = circledata.optString("url");
                // The preview opens only when the item's "url" does not start with "http".
                if (url == null || !url.startsWith("http")) {
                    JSONArray imgArray = circledata.getJSONArray("pictureList");
                    JSONArray data = new JSONArray();
                    // All of the post's pictures are passed to the preview as full URLs so the
                    // user can swipe between them.
                    for (int i = 0; i < imgArray.length(); i++) {
                        data.put(ApplicationApp.imgIpAdd + "/" + imgArray.getJSONObject(i).getString("path"));
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, ImgPreview.class);
                    intent.putExtra("pos", Integer.parseInt(tempa[1]));
                    ArrayList<String> imgPath = new ArrayList<String>();
                    for (int j = 0; j < data.length(); j++) {
                        imgPath.add(data.getString(j));
                    }
                    intent.putExtra("imgPath", imgPath);
                    intent.putExtra("savePath", ApplicationApp.savePath); //储存地址
                    intent.putExtra("dialogStyle", ApplicationApp.DIALOG_STYLE);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the preview from local files, reading localpath entries under the post's ext.image
     * array, with the same "position index" tag format as the network preview.
     */
    private View.OnClickListener localimgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (AppHelper.clickInterval(600)) {
                    return;
                }
                String[] tempa = ((String)v.getTag()).split(" ");
                JSONArray imgArray = listData.get(Integer.parseInt(tempa[0])).getJSONObject("ext").getJSONArray("image");
                JSONArray data = new JSONArray();
                for (int i = 0; i < imgArray.length(); i++) {
                    data.put(imgArray.getJSONObject(i).getString("localpath"));
                }
                Intent intent = new Intent();
                intent.setClass(context, ImgPreview.class);
                intent.putExtra("pos", Integer.parseInt(tempa[1]));
                ArrayList<String> imgPath = new ArrayList<String>();
                for (int j = 0; j < data.length(); j++) {
                    imgPath.add(data.getString(j));
                }
                intent.putExtra("imgPath", imgPath);
                intent.putExtra("savePath", ApplicationApp.savePath); //储存地址
                intent.putExtra("dialogStyle", ApplicationApp.DIALOG_STYLE);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 正文点击时
     */
    private View.OnClickListener speakClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (AppHelper.clickInterval(600)) {
                    return;
                }
                int position = (Integer)v.getTag();
                final String content = listData.get(position).getString("content");
                String url = content;
                // Text that starts with http is opened whole as a web address in the in-app
                // browser.
                if (url != null && url.startsWith("http")) {
                    Intent intent = new Intent(context, Activity_Web.class);
                    Bundle b = new Bundle();
                    b.putString("url", url);
                    intent.putExtras(b);
                    context.startActivity(intent);
                } else {
                    final int numberPos = AppHelper.isMobileNumber(content);
                    // With a phone number the user chooses between dialing it, viewing the full
                    // text and cancel; without one the full text opens straight away.
                    if (numberPos >= 0) {
                        final String phone = content.substring(numberPos, numberPos + 11);
                        String[] items = new String[]{"拨号" + phone, "查看详细", "取消"};
                        BaseDialog b = new BaseDialog(context, "list_choose", ApplicationApp.DIALOG_STYLE, null);
                        b.setChooseItem(items, Gravity.CENTER, new BaseDialogChooseListener() {
                            @Override
                            public void OnItemClick(Dialog dialog, View view, int itemid) {
                                dialog.dismiss();
                                if (itemid == 0) {
                                    try {
                                        // ACTION_DIAL only fills in the dialer, so the user still
                                        // has to press call.
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                } else if (itemid == 1) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, CircleShowTextActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("content", content);
                                    intent.putExtras(b);
                                    context.startActivity(intent);
                                }
                            }
                        });
                        b.setTitleText("提示");
                        b.show();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, CircleShowTextActivity.class);
                        Bundle b = new Bundle();
                        b.putString("content", content);
                        intent.putExtras(b);
                        context.startActivity(intent);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 长按正文
     */
    private View.OnLongClickListener speakLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            try {
                int position = (Integer)v.getTag();
                final String content = listData.get(position).getString("content");
                // Empty text consumes nothing, so no copy menu appears.
                if (content.length() == 0) {
                    return false;
                }
                BaseDialog baseDialogc = new BaseDialog(context, "list_choose", ApplicationApp.DIALOG_STYLE, null);
                baseDialogc.setCancelable(true);
                baseDialogc.setAllTextSize(16);
                baseDialogc.chooseItemHeight = 45;
                String[] speakItems = new String[]{"复制", "取消"};
                baseDialogc.setChooseItem(speakItems, Gravity.CENTER, new BaseDialogChooseListener() {
                    @Override
                    public void OnItemClick(Dialog dialog, View view, int itemid) {
                        // Item 0 copies the full post text to the clipboard; either choice closes
                        // the dialog.
                        if (itemid == 0) {
                            try {
                                ClipboardManager cmb = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dialog.dismiss();
                    }
                });
                baseDialogc.setChoostItemTextSize(12, 0);
                baseDialogc.setTitleText("请选择");
                baseDialogc.show();
                // Consumed once the dialog opens, so the tap listener does not also fire on release.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

}
