/*
 * Shows one coach's profile page: a header view with the coach's details above a paged list of
 * comments left by students. A LoadDataTaskBase fetches comment pages into an Adapter_LoadMore,
 * and requesting page 1 also loads the coach info that fills the header and the dial button. Every
 * network call runs on a plain Thread and reports back by setting shared fields (toastStr,
 * userJSON, jiaoLianCommentArray) and then posting codes to the handler, which does all UI work.
 * Commenting goes in this order: enrollment check, then the tag list (fetched once and cached
 * statically), then a good-or-bad choice dialog, then a rating dialog, then commentSubmit, and
 * finally a list reload.
 */
package com.telterio.ccd.module.jiaolian;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Base;
import com.telterio.ccd.activity.Activity_Main;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.libs.Adapter_LoadMore;
import com.telterio.ccd.libs.LoadDataTaskBase;
import com.telterio.ccd.module.home.Activity_BaoMing;
import com.telterio.ccd.view.CCDProgressDialog;
import com.telterio.ccd.view.CustomSwipeRefreshLayout;
import com.elbefen.mynciclib.helper.IntentDispose;
import com.elbefen.mynciclib.lib.BaseDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_JiaoLianlInf extends Activity_Base implements View.OnClickListener {
    private Context context;
    /**
     * Message codes for the handler below. Worker threads post these instead of touching views.
     * The handler is created during construction with no Looper argument, so handleMessage runs on
     * the activity's main thread.
     */
    public final int UPLOAD_SHOW_TOAST = 8;
    public final int UPLOAD_DIALOG_DISMISS = 9;
    public final int UPLOAD_SET_USERINF = 10;
    public final int UPLOAD_RELOAD = 11;
    public final int UPLOAD_CLOSE_COMMENT_DIALOG = 14;
    public final int UPLOAD_SHOW_CHOOSE_COMMENT_DIALOG = 15;
    /**
     * A worker sets this just before it posts UPLOAD_SHOW_TOAST. The handler shows whatever text
     * the field holds when the message is processed.
     */
    String toastStr = "";

    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.swiperefresh)
    CustomSwipeRefreshLayout swiperefresh;
    LoadDataTaskBase loadDataTask;
    Adapter_LoadMore adapter_loadMore;
    /**
     * Every network action makes a new progress dialog and stores it here. UPLOAD_DIALOG_DISMISS
     * closes whichever dialog this field holds at that moment.
     */
    CCDProgressDialog loadingDialog;
    @BindView(R.id.comment_ll)
    LinearLayout commentLl;

    /**
     * Taken from the "sid" extra. It is passed to the coach-info, comment-page and save-comment
     * requests.
     */
    String jiaolianId = "";
    JiaoLianHeadView jiaoLianHeadView;
    /**
     * Stays null until get_user_info succeeds. The comment bar treats null the same as "not
     * enrolled".
     */
    JSONObject userJSON;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_jiaolianinf);
        ButterKnife.bind(this);
        setTitleText("教练主页");
        // Precondition: the launching intent must carry extras that include "sid".
        jiaolianId = getIntent().getExtras().getString("sid");
        jiaoLianHeadView = new JiaoLianHeadView(context, null);
        listview.addHeaderView(jiaoLianHeadView.getView());

        init();
        // Starts loading the comment tags early, so the comment bar can usually open its dialog
        // without a second request.
        getJiaoLianCommentArray();
    }

    public void init() {
        commentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments are allowed only after coach info has loaded and the user's school id
                // matches the coach's relateId. For example, schooleId "12" with relateId "12"
                // continues, while relateId "30" shows the refusal toast.
                if (userJSON!=null && ApplicationApp.schooleId.equals(userJSON.optString("relateId"))) {
                    // The tags live in a static cache. They are fetched here only if the early
                    // load has not finished or did not succeed.
                    if (jiaoLianCommentArray == null) {
                        loadingDialog = new CCDProgressDialog(context);
                        loadingDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String result = NetDataLayer.http_getCommentTags();
                                    JSONObject dataJO = new JSONObject(result);
                                    if (CheckData.checkData(context, dataJO) == 0) {
                                        jiaoLianCommentArray = dataJO.getJSONArray("list");
                                        // Both messages go to the same handler from one thread, so
                                        // they are handled in the order sent: the choice dialog
                                        // opens first, then the progress dialog closes.
                                        handler.sendEmptyMessage(UPLOAD_SHOW_CHOOSE_COMMENT_DIALOG);
                                        handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Execution reaches this point both when checkData returns
                                // non-zero and when parsing or the request throws.
                                toastStr = "数据获取失败，请重试！";
                                handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                                handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                            }
                        }).start();
                    } else {
                        handler.sendEmptyMessage(UPLOAD_SHOW_CHOOSE_COMMENT_DIALOG);
                    }
                } else {
                    Toast.makeText(context,"您暂未报名该驾校,不能评论该教练！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // getNetData returns the "records" array for one page, or null when the request or check
        // fails. itemClick opens a record's detail.
        loadDataTask = new LoadDataTaskBase(context, swiperefresh, listview, null, false) {
            @Override
            public JSONArray getNetData(int loadpage, int pageSize) {
                Activity_Main.getTitleShuoMingJSON(context);
                // Coach info is fetched only when page 1 is requested, so loading further pages
                // does not refetch it.
                if (loadpage == 1) {
                    get_user_info();
                }
                try {
                    String result = NetDataLayer
                            .http_getPageCoachComment(jiaolianId, loadpage, pageSize, "");
                    JSONObject dataJO = new JSONObject(result);
                    if (CheckData.checkData(context, dataJO) == 0) {
                        // If "page" is absent, optJSONObject yields null and the chained call
                        // throws. The catch below then turns that into a null return.
                        return dataJO.optJSONObject("page").optJSONArray("records");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void itemClick(int pos) {
                try {
                    // pos counts the list header view, so the data index is pos - 1
                    Bundle b = new Bundle();
                    // getString throws when "title" or "content" is missing. The catch then
                    // swallows it, and no screen opens.
                    b.putString("title", adapter_loadMore.listData.optJSONObject(pos - 1).getString("title"));
                    b.putString("url", ApplicationApp.imgIpAdd);
                    b.putString("webCode", adapter_loadMore.listData.optJSONObject(pos - 1).getString("content"));
                    b.putString("data", adapter_loadMore.listData.optJSONObject(pos - 1).toString());
                    IntentDispose.startActivity(context, Activity_BaoMing.class, b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Binds one comment row: a delete icon on the user's own comments, a star image from the
        // rating, the tag names joined by newlines, and the publish time.
        adapter_loadMore = new Adapter_LoadMore(context) {
            @Override
            public View getViewData(final int position, View view, ViewGroup parent) {
                try {
                    final ViewHolder viewHolder;
                    // Rows are recycled, so a ViewHolder is created only for newly inflated views
                    // and is read back from the tag otherwise.
                    if (view == null) {
                        view = LayoutInflater.from(context).inflate(R.layout.item_jiaolian_comment, null);
                        viewHolder = new ViewHolder(view);
                        view.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) view.getTag();
                    }
                    // The delete icon appears only when the comment's stuId equals the logged-in
                    // userId. The else branch must hide it again, because a recycled row may have
                    // shown it.
                    if (listData.getJSONObject(position).optString("stuId").equals(ApplicationApp.userId)) {
                        viewHolder.delImg.setVisibility(View.VISIBLE);
                        // The listener is replaced on every bind so that the captured position
                        // always matches the row currently displayed.
                        viewHolder.delImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingDialog = new CCDProgressDialog(context);
                                loadingDialog.show();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The comment's sid is read from listData at the
                                            // moment the thread runs, using the captured position.
                                            String result = NetDataLayer
                                                    .http_delCoachComment(listData.getJSONObject(position).optString("sid"));
                                            JSONObject dataJO = new JSONObject(result);
                                            if (CheckData.checkData(context, dataJO) == 0) {
                                                toastStr = "删除成功！";
                                                handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                                                // On success the list is reloaded so the deleted
                                                // comment disappears. The progress dialog is
                                                // dismissed afterwards.
                                                handler.sendEmptyMessage(UPLOAD_RELOAD);
                                                handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                                                return;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        toastStr = "删除失败，请重试！";
                                        handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                                        handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);

                                    }
                                }).start();
                            }
                        });
                    } else {
                        viewHolder.delImg.setVisibility(View.GONE);
                    }
                    // A missing "star" counts as 5, and any value outside 1–5 also falls to
                    // evalevel5. For example, star 0 shows the five-level image.
                    switch (listData.getJSONObject(position).optInt("star", 5)) {
                        case 1:
                            viewHolder.starImg.setImageResource(R.mipmap.evalevel1);
                            break;
                        case 2:
                            viewHolder.starImg.setImageResource(R.mipmap.evalevel2);
                            break;
                        case 3:
                            viewHolder.starImg.setImageResource(R.mipmap.evalevel3);
                            break;
                        case 4:
                            viewHolder.starImg.setImageResource(R.mipmap.evalevel4);
                            break;
                        case 5:
                            viewHolder.starImg.setImageResource(R.mipmap.evalevel5);
                            break;
                        default:
                            viewHolder.starImg.setImageResource(R.mipmap.evalevel5);
                            break;
                    }
                    // Tag names are separated by newlines only between items. Tags "A" and "B"
                    // give "A\nB", and a single tag "A" gives just "A".
                    String tagStr = "";
                    JSONArray tagArray = listData.getJSONObject(position).optJSONArray("tagList");
                    for (int i = 0; i < tagArray.length(); i++) {
                        tagStr += tagArray.optJSONObject(i).optString("tagName");
                        if (i + 1 < tagArray.length()) {
                            tagStr += "\n";
                        }
                    }
                    viewHolder.contentTv.setText(tagStr);
                    viewHolder.timeTv.setText(listData.optJSONObject(position).optString("pubtime"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return view;
            }

        };
        adapter_loadMore.notifyDataSetChanged();
        // The adapter is handed to the load task, which fills it with the records that getNetData
        // returns.
        loadDataTask.setAdapter(adapter_loadMore);

    }

    /**
     * Static, so it is shared by every instance of this activity and kept after one closes. It is
     * written from worker threads and read on the main thread when dialogs are built.
     */
    public static JSONArray jiaoLianCommentArray;

    /**
     * A silent prefetch. On failure it leaves the cache unchanged and shows nothing. The comment
     * bar then fetches again on demand.
     */
    public void getJiaoLianCommentArray() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetDataLayer.http_getCommentTags();
                    JSONObject dataJO = new JSONObject(result);
                    if (CheckData.checkData(context, dataJO) == 0) {
                        jiaoLianCommentArray = dataJO.getJSONArray("list");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    BaseDialog commentDialog;
    ImageView star_img;

    View star1, star2, star3, star4, star5;
    /**
     * The rating sent by commentSubmit. Each rating dialog resets it to "5" when it opens.
     */
    String starStr = "5";

    /**
     * Builds the rating dialog with the tags whose tagAttr is "1". It differs from
     * showBadComemntDialog only in that tag value.
     */
    public void showGoodComemntDialog() {///好评
        starStr = "5";
        commentDialog = new BaseDialog(context, "self_define", BaseDialog.STYLE_BOTTOM_WHITE, null);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_jiaolian_comment, null);
        commentDialog.setSelfDefineView(view);
        View close_img = view.findViewById(R.id.close_img);
        star_img = (ImageView) view.findViewById(R.id.star_img);
        star1 = view.findViewById(R.id.star1);
        star2 = view.findViewById(R.id.star2);
        star3 = view.findViewById(R.id.star3);
        star4 = view.findViewById(R.id.star4);
        star5 = view.findViewById(R.id.star5);
        View.OnClickListener starClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each star view carries its rating as a String tag. starStr keeps that value for
                // commentSubmit, and the image shows the matching level.
                starStr = (String) v.getTag();
                if (starStr.equals("1")) {
                    star_img.setImageResource(R.mipmap.evalevel1);
                } else if (starStr.equals("2")) {
                    star_img.setImageResource(R.mipmap.evalevel2);
                } else if (starStr.equals("3")) {
                    star_img.setImageResource(R.mipmap.evalevel3);
                } else if (starStr.equals("4")) {
                    star_img.setImageResource(R.mipmap.evalevel4);
                } else if (starStr.equals("5")) {
                    star_img.setImageResource(R.mipmap.evalevel5);
                }
            }
        };
        star1.setOnClickListener(starClick);
        star2.setOnClickListener(starClick);
        star3.setOnClickListener(starClick);
        star4.setOnClickListener(starClick);
        star5.setOnClickListener(starClick);
        // content_ll must be assigned before addCommentItem, which clears it and fills it with tag
        // items.
        content_ll = (LinearLayout) view.findViewById(R.id.content_ll);
        addCommentItem("1");
        Button comment_btn = (Button) view.findViewById(R.id.comment_btn);
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (commentDialog != null && commentDialog.isShowing()) {
                        commentDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        comment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Submission only reads the current selections and starStr. It does not close
                    // the dialog on its own; success does that through
                    // UPLOAD_CLOSE_COMMENT_DIALOG.
                    commentSubmit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        commentDialog.show();
    }

    /**
     * Same dialog as the good-comment version, but it lists the tags whose tagAttr is "2".
     */
    public void showBadComemntDialog() {///差评
        starStr = "5";
        commentDialog = new BaseDialog(context, "self_define", BaseDialog.STYLE_BOTTOM_WHITE, null);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_jiaolian_comment, null);
        commentDialog.setSelfDefineView(view);
        View close_img = view.findViewById(R.id.close_img);
        star_img = (ImageView) view.findViewById(R.id.star_img);
        star1 = view.findViewById(R.id.star1);
        star2 = view.findViewById(R.id.star2);
        star3 = view.findViewById(R.id.star3);
        star4 = view.findViewById(R.id.star4);
        star5 = view.findViewById(R.id.star5);
        View.OnClickListener starClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starStr = (String) v.getTag();
                if (starStr.equals("1")) {
                    star_img.setImageResource(R.mipmap.evalevel1);
                } else if (starStr.equals("2")) {
                    star_img.setImageResource(R.mipmap.evalevel2);
                } else if (starStr.equals("3")) {
                    star_img.setImageResource(R.mipmap.evalevel3);
                } else if (starStr.equals("4")) {
                    star_img.setImageResource(R.mipmap.evalevel4);
                } else if (starStr.equals("5")) {
                    star_img.setImageResource(R.mipmap.evalevel5);
                }
            }
        };
        star1.setOnClickListener(starClick);
        star2.setOnClickListener(starClick);
        star3.setOnClickListener(starClick);
        star4.setOnClickListener(starClick);
        star5.setOnClickListener(starClick);
        content_ll = (LinearLayout) view.findViewById(R.id.content_ll);
        // "2" selects the second tag group, as opposed to the "1" used by the good-comment dialog.
        addCommentItem("2");
        Button comment_btn = (Button) view.findViewById(R.id.comment_btn);
        close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (commentDialog != null && commentDialog.isShowing()) {
                        commentDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        comment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    commentSubmit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        commentDialog.show();
    }

    /**
     * Submits the rating plus every selected tag. At least one tag must be chosen, or only a toast
     * is shown.
     */
    public void commentSubmit() {///提交评论
        boolean choose = false;
        for (int i = 0; i < commentTextList.size(); i++) {
            if (commentTextList.get(i).isChoose) {
                choose = true;
                break;
            }
        }
        if (!choose) {
            Toast.makeText(context, "请选择评价内容!", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog = new CCDProgressDialog(context);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds a comma-separated list of the chosen tag sids. Chosen sids 7 and 9
                    // give "7,9,", and the last comma is cut off to leave "7,9".
                    String commentStr = "";
                    for (int i = 0; i < commentTextList.size(); i++) {
                        if (commentTextList.get(i).isChoose) {
                            commentStr += commentTextList.get(i).commentJSON.optString("sid") + ",";
                        }
                    }
                    commentStr = commentStr.substring(0, commentStr.length() - 1);
                    Log.e("tag", "commentStr=" + commentStr);
                    // Sends the coach id, the current user id, the star rating and the tag list in
                    // one request.
                    String result = NetDataLayer.http_saveCoachComment(jiaolianId, ApplicationApp.userId, starStr, commentStr);
                    JSONObject dataJO = new JSONObject(result);
                    if (CheckData.checkData(context, dataJO) == 0) {
                        toastStr = "评价成功！";
                        handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                        // On success: toast, reload the list so the new comment shows, dismiss the
                        // progress dialog, then close the rating dialog.
                        handler.sendEmptyMessage(UPLOAD_RELOAD);
                        handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
                        handler.sendEmptyMessage(UPLOAD_CLOSE_COMMENT_DIALOG);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                toastStr = "评价失败，请重试！";
                handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                handler.sendEmptyMessage(UPLOAD_DIALOG_DISMISS);
            }
        }).start();
    }

    LinearLayout content_ll;

    /**
     * Clears any earlier items and creates one ChooseCommentView_Item for each cached tag whose
     * tagAttr equals the given tag. Each item receives content_ll as its container. It relies on
     * jiaoLianCommentArray being loaded, which holds because the choice dialog is only posted once
     * the cache is set.
     */
    public void addCommentItem(String tag) {
        content_ll.removeAllViews();
        commentTextList.clear();
        for (int i = 0; i < jiaoLianCommentArray.length(); i++) {
            if (jiaoLianCommentArray.optJSONObject(i).optString("tagAttr").equals(tag)) {
                ChooseCommentView_Item item = new ChooseCommentView_Item(context, content_ll, jiaoLianCommentArray.optJSONObject(i));
                commentTextList.add(item);
            }
        }
    }

    /**
     * Rebuilt every time a rating dialog opens. commentSubmit reads each item's isChoose and
     * commentJSON.
     */
    ArrayList<ChooseCommentView_Item> commentTextList = new ArrayList<ChooseCommentView_Item>();
    BaseDialog chooseCommentDialog;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_SHOW_TOAST:
                    Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
                    break;
                case UPLOAD_RELOAD:
                    // Reloads the comment list through the load task. getNetData is asked for page
                    // 1, which also refreshes the coach header.
                    loadDataTask.reload();
                    break;
                case UPLOAD_CLOSE_COMMENT_DIALOG:
                    try {
                        if (commentDialog.isShowing()) {
                            commentDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPLOAD_DIALOG_DISMISS:
                    try {
                        // Closes the most recently created progress dialog. Any exception, such as
                        // a null field, is caught and printed.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPLOAD_SHOW_CHOOSE_COMMENT_DIALOG:
                    // A new choice dialog is built every time. Picking good or bad dismisses it
                    // first, then opens the matching rating dialog.
                    chooseCommentDialog = new BaseDialog(context, "self_define", BaseDialog.STYLE_BOTTOM_WHITE, null);
                    View chooseview = LayoutInflater.from(context).inflate(R.layout.dialog_jiaolian_choose_comment, null);
                    chooseCommentDialog.setSelfDefineView(chooseview);
                    chooseview.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (chooseCommentDialog != null && chooseCommentDialog.isShowing()) {
                                    chooseCommentDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    chooseview.findViewById(R.id.good_comment_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (chooseCommentDialog != null && chooseCommentDialog.isShowing()) {
                                    chooseCommentDialog.dismiss();
                                }
                                showGoodComemntDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    chooseview.findViewById(R.id.bad_comment_ll).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (chooseCommentDialog != null && chooseCommentDialog.isShowing()) {
                                    chooseCommentDialog.dismiss();
                                }
                                showBadComemntDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    chooseCommentDialog.show();
                    break;
                case UPLOAD_SET_USERINF:

                    // Coach info has arrived: a 30×30 call icon is placed in the title bar and the
                    // header is filled from userJSON.
                    setRightViewIcon(R.mipmap.call_white, 30, 30);
                    rightView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL only opens the dialer with the number filled in. The
                            // phone is read from userJSON when the button is tapped.
                            Intent intentCall = new Intent(
                                    "android.intent.action.DIAL",
                                    Uri.parse("tel:" + userJSON.optString("phone")));
                            intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentCall);
                        }
                    });
                    jiaoLianHeadView.setUserInf(userJSON);
                    break;
            }
        }
    };

    /**
     * Loads the coach info. On success it stores the "coachInfo" value and posts
     * UPLOAD_SET_USERINF. On any failure it queues a toast and closes the page.
     */
    private void get_user_info() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String result = NetDataLayer.http_getCoachInfo(jiaolianId);
                    JSONObject back_info = new JSONObject(result);
                    if (CheckData.checkData(context, back_info) == 0) {
                        // optString followed by new JSONObject accepts "coachInfo" both as a
                        // nested object (optString returns its JSON text) and as a JSON-encoded
                        // string.
                        userJSON = new JSONObject(back_info.optString("coachInfo"));
                        handler.sendEmptyMessage(UPLOAD_SET_USERINF);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                toastStr = "数据获取失败,请重试!";
                handler.sendEmptyMessage(UPLOAD_SHOW_TOAST);
                finish();
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this page directly and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The header view is released before the activity's own teardown.
        jiaoLianHeadView.onDestroy();
        super.onDestroy();
    }

    /**
     * Holds the views of one comment row, bound once per inflated view and reused while the row is
     * recycled.
     */
    class ViewHolder {
        @BindView(R.id.del_img)
        ImageView delImg;
        @BindView(R.id.content_tv)
        TextView contentTv;
        @BindView(R.id.time_tv)
        TextView timeTv;
        @BindView(R.id.star_img)
        ImageView starImg;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
