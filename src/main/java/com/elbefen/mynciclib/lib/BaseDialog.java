/*
 * Builds a configurable modal dialog: a constructor picks a layout by style id, findViewId binds
 * its views, init shows only the views that the function mode string needs, and addListener routes
 * both buttons to onClick. onClick reports the clicked view and the input text to a
 * BaseDialogListener. After construction, callers fill in the title, content, buttons, choice rows
 * or a grid through the setter methods, then call show(). The four bottom styles slide the card
 * layoutitem up in onStart and down in finish() before dismissing, while the other styles play the
 * modal_in animation on entry and dismiss at once. Row taps and grid taps go to one shared
 * BaseDialogChooseListener along with the item index.
 */
package com.elbefen.mynciclib.lib;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elbefen.mynciclib.R;
import com.elbefen.mynciclib.helper.DataDispose;
import com.elbefen.mynciclib.helper.KeyBoardOper;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Dialog控件的基类
 */
public class BaseDialog extends Dialog implements View.OnClickListener {
    /**
     * Root view of every layout; setCanceledOnTouchOutside and setCancelable attach the
     * close-on-tap handlers to it.
     */
    public View dialog_mainview;
    public LinearLayout btn_cancel_lay;
    public LinearLayout btn_sure_lay;
    /**
     * The card itself; the bottom styles slide it in and out by changing its translationY.
     */
    public LinearLayout layoutitem;
    public Context context;
    /**
     * Mode string matched in init's switch, which decides the content area shown; a switch on a
     * null String throws NullPointerException, so it must be set before init runs.
     */
    public String function = DIALOG_BASE;
    public static final String DIALOG_BASE = "base";
    public static final String DIALOG_PROGRESSBAR = "progressbar";
    public static final String DIALOG_PROGRESS = "progress";
    public static final String DIALOG_INPUT = "input";
    public static final String DIALOG_INPUT_red = "input_red";
    public static final String DIALOG_LIST_CHOOSE = "list_choose";
    public static final String DIALOG_CHOICE_MENU = "choice_menut";
    public static final String DIALOG_SELF_DEFINE = "self_define";
    /**
     * Style ids are only compared for equality to pick a layout, except in setButtonText, which
     * treats every id from 100 to 199 as one group (110 and 190 are in it, 200 is not).
     */
    public static final int STYLE_COLOR_BLUE = 0;
    public static final int STYLE_COLOR_RED = 1;
    public static final int STYLE_COLOR_3BACFB = 2;
    public static final int STYLE_COLOR_11ABE9 = 3;
    public static final int STYLE_BOTTOM_WHITE = 4;
    public static final int STYLE_BOTTOM_TRAN_DARK = 5;
    public static final int STYLE_BOTTOM_TRAN_DARK_FOUR = 6;
    public static final int STYLE_COLOR_RUNAPP = 21;
    public static final int STYLE_COLOR_RUNAPP_V3 = 22;
    public static final int STYLE_RED_COLOR_11ABE9 = 110;
    public static final int STYLE_WHITE_COLOR_11ABE9 = 100;
    public static final int STYLE_WHITE_COLOR_2269d4 = 120;
    public static final int STYLE_WHITE_COLOR_BLUE = 130;
    public static final int STYLE_BOTTOM_RED = 10;
    public static final int STYLE_WHITE_COLOR_PP = 190;
    public static final int STYLE_WHITE_COLOR_ZPP = 200;


    public static final int STYLE_COLOR_BLUE_6995 = 160;
    public static final int STYLE_COLOR_BLUE_KJT = 140;
    public static final int STYLE_COLOR_BLUE_ZYKJ = 150;
    public static final int STYLE_COLOR_GREEN = 170;
    public static final int STYLE_COLOR_ORANGE = 180;
    /**
     * Public and not final; init, setCancelable, the title and button setters, finish and onStart
     * read it when they run, so a later change alters their behaviour but not the layout already
     * set.
     */
    public int style = 0;

    public LinearLayout dialogcontentlayout;

    public TextView content = null;
    public LinearLayout buttonlayout;
    public LinearLayout buttonlayout_red;
    public TextView dialogtitle = null;
    public EditText intput_et = null;

    public ImageView titleline;
    public Button dialogsure = null;
    public ImageView lineimg;
    public Button dialogcancel = null;
    public LinearLayout progresslayout;
    public ProgressBar progressBar = null;
    public TextView progresstextcontent;

    public AnimationSet mModalInAnim;/* 渐进显示 */
    public View mDialogView;


    public GridView share_grid_main = null;
    public LinearLayout share_grid_linear = null;
    /**
     * Holds this dialog so the anonymous listeners and the grid callback can hand it to the click
     * and choose listeners as their first argument.
     */
    private Dialog dialog;
    /**
     * Labels and image resource ids for the grid; setgridviewadapter replaces both lists, and
     * MyGridAdapter reads them at the same position, so the value list needs at least as many
     * entries as the label list.
     */
    ArrayList<String> sharetype = new ArrayList<String>();
    ArrayList<Integer> list_item_value = new ArrayList<Integer>();

    /**
     * Cell layout resource and the ids of its text and image views, read by MyGridAdapter.getView;
     * they stay 0 until setgridviewadapter sets them.
     */
    int item_layout = 0;
    int textID = 0;
    int imgID = 0;
    ScrollView dialog_choose_sv;
    LinearLayout dialog_choose_ll;
    LinearLayout dialog_voicesetting_layout;
    /**
     * Read only while setChooseItem or setChooseItemArr build their rows, so setChoostItemTextSize
     * has to come first; a height of 0 means the 50 dp default.
     */
    public int chooseItemTextSize = 13;
    public int chooseItemHeight = 0;

    /**
     * Uses dialog_layout_base and keeps style at 0, so this dialog behaves like
     * STYLE_COLOR_BLUE.
     */
    public BaseDialog(Context context, String function,
                      BaseDialogListener cdListener) {
        super(context, R.style.alert_dialog);
        this.context = context;
        dialog = this;

        //单独设置4.4开启沉浸式
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            // On API 19 and later the window asks for a translucent status bar.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // cdListener must be assigned before init, because init hides buttonlayout when it is
        // null; setContentView must run before findViewId can find any view.
        this.function = function;
        this.cdListener = cdListener;
        setContentView(R.layout.dialog_layout_base);
        findViewId();
        init();
        addListener();
    }

    public BaseDialog(Context context, String function, int style,
                      BaseDialogListener cdListener) {
        super(context, R.style.alert_dialog);
        this.context = context;
        dialog = this;

        //单独设置4.4开启沉浸式
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.function = function;
        this.style = style;
        this.cdListener = cdListener;
        // Each declared STYLE_ constant selects its own layout. init calls methods on progressBar,
        // progresslayout, intput_et and the other bound views without null checks, so each layout
        // needs those ids; only titleline and lineimg are later checked for null.
        if (style == STYLE_COLOR_BLUE) {
            setContentView(R.layout.dialog_layout_base);
        } else if (style == STYLE_COLOR_RED) {
            setContentView(R.layout.dialog_layout_d41112);
        } else if (style == STYLE_COLOR_3BACFB) {
            setContentView(R.layout.dialog_layout_027ed5);
        } else if (style == STYLE_COLOR_11ABE9) {
            setContentView(R.layout.dialog_layout_11abe9);
        } else if (style == STYLE_WHITE_COLOR_11ABE9) {
            setContentView(R.layout.dialog_layout_white_11abe9);
        } else if (style == STYLE_WHITE_COLOR_PP) {
            setContentView(R.layout.dialog_layout_white_pp);
        } else if (style == STYLE_WHITE_COLOR_2269d4) {
            setContentView(R.layout.dialog_layout_white_2269d4);
        } else if (style == STYLE_RED_COLOR_11ABE9) {
            setContentView(R.layout.dialog_layout_red_11abe9);
        } else if (style == STYLE_WHITE_COLOR_BLUE) {
            setContentView(R.layout.dialog_layout_white_blue);
        } else if (style == STYLE_WHITE_COLOR_ZPP) {
            setContentView(R.layout.dialog_layout_white_zpp);
        } else if (style == STYLE_COLOR_RUNAPP) {
            setContentView(R.layout.dialog_layout_runapp);
        } else if (style == STYLE_COLOR_RUNAPP_V3) {
            setContentView(R.layout.dialog_layout_runapp_v3);
        } else if (style == STYLE_COLOR_BLUE_6995) {
            setContentView(R.layout.dialog_layout_base_6995);
        } else if (style ==  STYLE_BOTTOM_WHITE) {
            setContentView(R.layout.dialog_layout_bottom_white);
        } else if (style == STYLE_BOTTOM_RED) {
            setContentView(R.layout.dialog_layout_bottom_red);
        } else if (style == STYLE_BOTTOM_TRAN_DARK) {
            setContentView(R.layout.dialog_layout_bottom_tran_dark);
        } else if (style == STYLE_BOTTOM_TRAN_DARK_FOUR) {
            setContentView(R.layout.dialog_layout_bottom_tran_dark_four);
        } else if (style == STYLE_COLOR_BLUE_KJT) {
            setContentView(R.layout.dialog_layout_blue_kjt);
        } else if (style == STYLE_COLOR_BLUE_ZYKJ) {
            setContentView(R.layout.dialog_layout_blue_zykj);
        } else if (style == STYLE_COLOR_GREEN) {
            setContentView(R.layout.dialog_layout_green);
        } else if (style == STYLE_COLOR_ORANGE) {
            setContentView(R.layout.dialog_layout_orange);
        }


        findViewId();
        init();
        addListener();
    }

    /**
     * 初始化控件
     */
    private void findViewId() {
        // findViewById returns null for an id the current layout lacks; after this, only
        // titleline, lineimg and dialog_mainview are guarded against null.
        this.dialog_mainview = findViewById(R.id.dialog_mainview);
        this.btn_cancel_lay = (LinearLayout) findViewById(R.id.btn_cancel_lay);
        this.btn_sure_lay = (LinearLayout) findViewById(R.id.btn_sure_lay);
        this.layoutitem = (LinearLayout) findViewById(R.id.layoutitem);
        this.dialogtitle = (TextView) findViewById(R.id.dialogtitle);
        this.titleline = (ImageView) findViewById(R.id.titleline);
        this.content = (TextView) findViewById(R.id.dialogcontent);
        this.intput_et = (EditText) findViewById(R.id.intput_et);
        this.dialogsure = (Button) findViewById(R.id.dialogsure);
        this.lineimg = (ImageView) findViewById(R.id.lineimg);
        this.dialogcancel = (Button) findViewById(R.id.dialogcancel);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progresslayout = (LinearLayout) findViewById(R.id.progresslayout);
        this.buttonlayout = (LinearLayout) findViewById(R.id.buttonlayout);
        this.buttonlayout_red = (LinearLayout) findViewById(R.id.buttonlayout_red);

        this.progresstextcontent = (TextView) findViewById(R.id.progresstextcontent);
        this.dialogcontentlayout = (LinearLayout) findViewById(R.id.dialogcontentlayout);
        dialog_choose_sv = (ScrollView) findViewById(R.id.dialog_choose_sv);
        dialog_choose_ll = (LinearLayout) findViewById(R.id.dialog_choose_ll);

        this.share_grid_main = (GridView) findViewById(R.id.share_gridview_main);
        this.share_grid_linear = (LinearLayout) findViewById(R.id.dialog_share_window);
    }

    /**
     * 对dialog界面进行初始化
     */
    private void init() {
        // Starts with every optional area hidden; the switch below then reveals the ones the
        // current function needs.
        progressBar.setVisibility(View.GONE);
        progresslayout.setVisibility(View.GONE);
        intput_et.setVisibility(View.GONE);
        // Together with the next check, this hides titleline for every style, since no style
        // equals both values; setTitleLeft and showTitleLine can show it again.
        if (style != STYLE_BOTTOM_WHITE) {
            if (titleline != null) {
                titleline.setVisibility(View.GONE);
            }
        }

        if (style != STYLE_BOTTOM_RED) {
            if (titleline != null) {
                titleline.setVisibility(View.GONE);
            }
        }
        dialog_choose_sv.setVisibility(View.GONE);
        share_grid_linear.setVisibility(View.GONE);
        dialogcontentlayout.setVisibility(View.GONE);

        content.setVisibility(View.GONE);
        // Example: DIALOG_INPUT shows the edit text and buttonlayout. An unknown function string
        // leaves all optional areas hidden and buttonlayout as the layout defines it.
        switch (function) {
            case DIALOG_BASE:
                content.setVisibility(View.VISIBLE);
                buttonlayout.setVisibility(View.VISIBLE);
                break;
            case DIALOG_PROGRESSBAR:
                progressBar.setVisibility(View.VISIBLE);
                buttonlayout.setVisibility(View.VISIBLE);
                break;
            case DIALOG_PROGRESS:
                progresslayout.setVisibility(View.VISIBLE);
                break;
            case DIALOG_INPUT:
                intput_et.setVisibility(View.VISIBLE);
                buttonlayout.setVisibility(View.VISIBLE);
                break;
            case DIALOG_INPUT_red:
                intput_et.setVisibility(View.VISIBLE);
                buttonlayout_red.setVisibility(View.VISIBLE);
                break;
            // List mode hides the title and the buttons; the rows are added later by setChooseItem
            // or setChooseItemArr into dialog_choose_ll.
            case DIALOG_LIST_CHOOSE:
                dialogtitle.setVisibility(View.GONE);
                if (titleline != null) {
                    titleline.setVisibility(View.GONE);
                }
                dialog_choose_sv.setVisibility(View.VISIBLE);
                dialog_choose_ll.setGravity(Gravity.CENTER);
                buttonlayout.setVisibility(View.GONE);
                break;
            case DIALOG_CHOICE_MENU:
                share_grid_linear.setVisibility(View.VISIBLE);
                break;
            case DIALOG_SELF_DEFINE:
                dialogcontentlayout.setVisibility(View.VISIBLE);
                buttonlayout.setVisibility(View.VISIBLE);
                break;
        }
        // onClick reports nothing without a listener, so buttonlayout is hidden even if the switch
        // showed it; some title and button setters show it again for bottom styles.
        if (cdListener == null) {
            buttonlayout.setVisibility(View.GONE);
        }
        // The window attributes are set to wrap content here, but show() later sets the window
        // layout to match parent.
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Content root of the window; onStart plays mModalInAnim on it for the non-bottom styles.
        mDialogView = getWindow().getDecorView().findViewById(
                android.R.id.content);
        getWindow().setAttributes((WindowManager.LayoutParams) params);
        // The loaded animation is cast to AnimationSet, so R.anim.modal_in has to load as a set.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(
                getContext(), R.anim.modal_in);

    }

    /**
     * Moves the title to the left, with 30 dp left and 15 dp top padding. It shows titleline
     * except in list-choose mode, where init hid the title.
     */
    public void setTitleLeft() {
        dialogtitle.setGravity(Gravity.CENTER_VERTICAL);
        dialogtitle.setPadding(DataDispose.dip2px(context, 30f), DataDispose.dip2px(context, 15f), 0, 0);
        if (DIALOG_LIST_CHOOSE.equals(function)) {
            if (titleline != null) {
                titleline.setVisibility(View.GONE);
            }
        } else {
            if (titleline != null) {
                titleline.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Touching dialog_mainview outside the card runs finish(); the card is made clickable so
     * touches on it do not reach the backdrop. Passing false does not remove a listener that was
     * added earlier. Returning false lets the touch pass on to child views.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        if (dialog_mainview != null) {
            if (cancel) {
                layoutitem.setClickable(true);
                dialog_mainview.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
            }
        }

    }
    public void showTitleLine(boolean show) {
        if (show) {
            if (titleline != null) {
                titleline.setVisibility(View.VISIBLE);

            }
        } else {
            if (titleline != null) {
                titleline.setVisibility(View.GONE);

            }
        }
    }

    /**
     * 对控件添加监听事件
     */
    public void addListener() {
        // Both buttons share onClick; the listener tells them apart by the view it receives.
        dialogsure.setOnClickListener(this);
        dialogcancel.setOnClickListener(this);
    }

    /**
     * Shows the grid area and fills it through MyGridAdapter, which inflates layout and finds
     * imgID and textID in each cell. A tap reports the grid position, so position 2 means the
     * third label and the third image resource.
     */
    public void setgridviewadapter(ArrayList<String> list_item_string,
                                   ArrayList<Integer> list_item_value, int layout, int imgID,
                                   int textID, BaseDialogChooseListener itemlisten) {
        share_grid_linear.setVisibility(View.VISIBLE);
        this.imgID = imgID;
        this.textID = textID;
        this.item_layout = layout;
        this.list_item_value = list_item_value;
        this.sharetype = list_item_string;
        gridadapter = new MyGridAdapter(context, sharetype);
        share_grid_main.setAdapter(gridadapter);
        dialogchooseListener = itemlisten;
        share_grid_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    dialogchooseListener.OnItemClick(dialog, view, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by the grid and the choice rows; whichever of setgridviewadapter, setChooseItem or
     * setChooseItemArr ran last receives every item tap.
     */
    BaseDialogChooseListener dialogchooseListener;

    public void setChoostItemTextSize(int sp, int itemHeight) {
        chooseItemTextSize = sp;
        chooseItemHeight = itemHeight;
    }
    /**
     * Appends one row per string to dialog_choose_ll, with a 1 px divider after every row but the
     * last. Calling it again adds rows after the old ones, and their tags start again at 0.
     */
    public void setChooseItem(String[] itemString, int gravity,
                              BaseDialogChooseListener listener) {
        dialogchooseListener = listener;
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The tag holds the item index, so dividers do not shift it: three items give
                    // five children in the layout, but taps still report 0, 1 or 2.
                    Integer chooseId = (Integer) v.getTag();
                    dialogchooseListener.OnItemClick(dialog, v, chooseId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        for (int i = 0; i < itemString.length; i++) {
            TextView choose = new TextView(context);
            choose.setTextColor(Color.parseColor("#575757"));
            choose.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // chooseItemHeight is in dp and goes through dip2px; 0 keeps the 50 dp default.
            if (chooseItemHeight == 0) {
                choose.setHeight(DataDispose.dip2px(context, 50f));
            }else {
                choose.setHeight(DataDispose.dip2px(context, chooseItemHeight));
            }
            // The first row gets the top background and the last row the bottom one; with a single
            // item only the top branch runs, since i == 0 is checked first.
            if (i == 0) {
                choose.setBackgroundResource(R.drawable.dialog_listitem_top);
            } else if (i == itemString.length - 1) {
                choose.setBackgroundResource(R.drawable.dialog_listitem_below);

            } else {
                choose.setBackgroundResource(R.drawable.dialog_listitem);

            }
            choose.setGravity(Gravity.CENTER);
            choose.setTextSize(TypedValue.COMPLEX_UNIT_SP, chooseItemTextSize);
            choose.setText(itemString[i]);
            choose.setTag(i);
            choose.setOnClickListener(itemClickListener);
            dialog_choose_ll.addView(choose);
            if (i < itemString.length - 1) {
                View line = new View(context);
                line.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundColor(Color.parseColor("#c8c8c8"));
                dialog_choose_ll.addView(line);
            }
        }
    }

    /**
     * Builds the same rows, dividers and tags as setChooseItem from a JSONArray, taking each label
     * from optString(i).
     */
    public void setChooseItemArr(JSONArray itemString, int gravity,
                                 BaseDialogChooseListener listener) {
        dialogchooseListener = listener;
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Integer chooseId = (Integer) v.getTag();
                    dialogchooseListener.OnItemClick(dialog, v, chooseId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        for (int i = 0; i < itemString.length(); i++) {
            TextView choose = new TextView(context);
            choose.setTextColor(Color.parseColor("#575757"));
            choose.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            if (chooseItemHeight == 0) {
                choose.setHeight(DataDispose.dip2px(context, 50f));
            }else {
                choose.setHeight(DataDispose.dip2px(context, chooseItemHeight));
            }
            if (i == 0) {
                choose.setBackgroundResource(R.drawable.dialog_listitem_top);
            } else if (i == itemString.length() - 1) {
                choose.setBackgroundResource(R.drawable.dialog_listitem_below);

            } else {
                choose.setBackgroundResource(R.drawable.dialog_listitem);

            }
            choose.setGravity(Gravity.CENTER);
            choose.setTextSize(TypedValue.COMPLEX_UNIT_SP, chooseItemTextSize);
            choose.setText(itemString.optString(i));
            choose.setTag(i);
            choose.setOnClickListener(itemClickListener);
            dialog_choose_ll.addView(choose);
            if (i < itemString.length() - 1) {
                View line = new View(context);
                line.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundColor(Color.parseColor("#c8c8c8"));
                dialog_choose_ll.addView(line);
            }
        }
    }


    /**
     * For bottom styles only, a tap on the backdrop slides the sheet out through finish(); the
     * sheet itself is clickable so taps on it stay there. Passing false removes that handler again.
     */
    @Override
    public void setCancelable(boolean iscancel) {
        super.setCancelable(iscancel);
        // The tran-dark bottom styles are not in this check, so for them only the base Dialog flag
        // changes.
        if (STYLE_BOTTOM_WHITE == style || STYLE_BOTTOM_RED == style) {
            if (iscancel) {
                layoutitem.setClickable(true);
                findViewById(R.id.dialog_mainview).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                findViewById(R.id.dialog_mainview).setOnClickListener(null);
            }
        }
    }

    /**
     * Stretches the card to match its parent and makes its background transparent, so only the
     * views placed inside it show.
     */
    public void setNoBackground() {
        ViewGroup.LayoutParams params = layoutitem.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutitem.setLayoutParams(params);
        layoutitem.setBackgroundResource(R.color.color_transparent);
    }

    public void setNoTitle() {
        dialogtitle.setVisibility(View.GONE);
    }

    /**
     * For STYLE_BOTTOM_WHITE, a title also makes buttonlayout visible, undoing the hide that init
     * applies when there is no listener. The _red variants below do the same with buttonlayout_red
     * for STYLE_BOTTOM_RED.
     */
    public void setTitleText(String title) {
        if (style == STYLE_BOTTOM_WHITE) {
            buttonlayout.setVisibility(View.VISIBLE);
        }
        dialogtitle.setVisibility(View.VISIBLE);
        dialogtitle.setText(title);
    }

    public void setTitleText_red(String title) {
        if (style == STYLE_BOTTOM_RED) {
            buttonlayout_red.setVisibility(View.VISIBLE);
        }
        dialogtitle.setVisibility(View.VISIBLE);
        dialogtitle.setText(title);
    }

    public void setTitleColor(int color) {
        if (style == STYLE_BOTTOM_WHITE) {
            buttonlayout.setVisibility(View.VISIBLE);
        }
        dialogtitle.setVisibility(View.VISIBLE);
        dialogtitle.setTextColor(color);
    }

    public void setTitleSize(int size) {
        if (style == STYLE_BOTTOM_WHITE) {
            buttonlayout.setVisibility(View.VISIBLE);
        }
        dialogtitle.setVisibility(View.VISIBLE);
        dialogtitle.setTextSize(size);
    }

    public void setTitleColor_red(int color) {
        if (style == STYLE_BOTTOM_RED) {
            buttonlayout_red.setVisibility(View.VISIBLE);
        }
        dialogtitle.setVisibility(View.VISIBLE);
        dialogtitle.setTextColor(color);
    }

    public void setEditTextHint(String hinttext) {
        intput_et.setHint(hinttext);

    }

    /**
     * Opens the soft keyboard for intput_et through KeyBoardOper; init makes that field visible
     * only in the two input modes.
     */
    public void setShowKeyBoard() {

        KeyBoardOper.showKeyBoard(context, intput_et);

    }

    public void setProgressText(String progressStr) {
        progresstextcontent.setText(progressStr);
    }

    public void setContentText(String contentStr) {
        content.setVisibility(View.VISIBLE);
        content.setText(contentStr);
    }

    public void setContentTextSize(int size) {
        content.setVisibility(View.VISIBLE);
        content.setTextSize(size);
    }

    /**
     * The string is set as plain text and not parsed as markup; after that, an autolink mask for
     * web, email, map and phone links and a LinkMovementMethod are set on content.
     */
    public void setContentTextHTML(String html) {
        content.setVisibility(View.VISIBLE);
        content.setText(html);
        content.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES | Linkify.PHONE_NUMBERS);
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setIntpuEditText(String content) {
        intput_et.setText(content);
    }

    /**
     * Appends to dialogcontentlayout, which init shows only for DIALOG_SELF_DEFINE; each call adds
     * another view after the previous ones.
     */
    public void setSelfDefineView(View view) {
        dialogcontentlayout.addView(view);
    }

    /**
     * setTextSize with a plain number uses sp, so 16 makes all four texts 16 sp.
     */
    public void setAllTextSize(int value) {
        dialogtitle.setTextSize(value);
        content.setTextSize(value);
        dialogsure.setTextSize(value);
        dialogcancel.setTextSize(value);
    }

    /**
     * A null or empty text hides that button, its container and lineimg; the bottom white and red
     * styles make the button INVISIBLE so it keeps its space, while the others use GONE. For ids
     * 100 to 199, the button that remains gets dialog_white_btn. Example: style 130 with ("OK",
     * null) shows OK, hides cancel and gives OK that background, while style 200 leaves the
     * background alone.
     */
    public void setButtonText(String suretext, String canceltext) {
        // init may have hidden buttonlayout when no listener was given; for these three bottom
        // styles, setting button text shows it again.
        if (style == STYLE_BOTTOM_WHITE||style == STYLE_BOTTOM_TRAN_DARK||style ==STYLE_BOTTOM_TRAN_DARK_FOUR){
            buttonlayout.setVisibility(View.VISIBLE);
        }
        if (style == STYLE_BOTTOM_RED) {
            buttonlayout_red.setVisibility(View.VISIBLE);
        }
        if (suretext != null && !suretext.isEmpty()) {
            btn_sure_lay.setVisibility(View.VISIBLE);
            dialogsure.setVisibility(View.VISIBLE);
            dialogsure.setText(suretext);

        } else {
            if (lineimg != null) {
                lineimg.setVisibility(View.GONE);
            }
            if (style == STYLE_BOTTOM_WHITE || style == STYLE_BOTTOM_RED) {
                dialogsure.setVisibility(View.INVISIBLE);
            } else {
                dialogsure.setVisibility(View.GONE);
            }
            btn_sure_lay.setVisibility(View.GONE);
            if (style >= 100 && style < 200) {
                dialogcancel.setBackgroundResource(R.drawable.dialog_white_btn);
            }
        }
        if (canceltext != null && !canceltext.isEmpty()) {
            btn_cancel_lay.setVisibility(View.VISIBLE);
            dialogcancel.setVisibility(View.VISIBLE);
            dialogcancel.setText(canceltext);
        } else {
            btn_cancel_lay.setVisibility(View.GONE);
            if (lineimg != null) {
                lineimg.setVisibility(View.GONE);
            }
            if (style == STYLE_BOTTOM_WHITE || style == STYLE_BOTTOM_RED) {
                dialogcancel.setVisibility(View.INVISIBLE);
            } else {
                dialogcancel.setVisibility(View.GONE);
            }
            if (style >= 100 && style < 200) {
                dialogsure.setBackgroundResource(R.drawable.dialog_white_btn);
            }
        }
    }

    public void setButtonLayoutVisibility(int visibility) {
        buttonlayout.setVisibility(visibility);
    }

    /**
     * show函数,显示当前dialog
     */
    @Override
    public void show() {
        // Sets the window to match parent before super.show(), replacing the wrap-content size set
        // in init.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        super.show();
    }

    public void setProgressValue(int value) {
        progressBar.setProgress(value);
    }

    MyGridAdapter gridadapter;
    AnimationDrawable run_car_animation;


    /**
     * Adapter for share_grid_main. It takes labels from its own list, and image resources and cell
     * ids from the outer dialog fields, matched by position.
     */
    public class MyGridAdapter extends BaseAdapter {
        ArrayList<String> sharetype;
        private Context context;

        public MyGridAdapter(Context c, ArrayList<String> items) {
            context = c;
            sharetype = items;
        }

        @Override
        public int getCount() {
            return sharetype.size();
        }

        /**
         * Returns the position itself, not the label.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        LayoutInflater inflater = getLayoutInflater();

        class additem {
            TextView share_item_tv;
            ImageView share_item_img;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            additem item = null;
            // Inflates item_layout only for new cells and caches the two child views in an additem
            // holder on the tag; recycled cells reuse that holder.
            if (convertView == null) {
                item = new additem();
                convertView = LayoutInflater.from(context).inflate(item_layout, null);
                item.share_item_tv = (TextView) convertView
                        .findViewById(textID);
                item.share_item_img = (ImageView) convertView
                        .findViewById(imgID);
                convertView.setTag(item);
            } else {
                item = (additem) convertView.getTag();
            }
            item.share_item_tv.setText(sharetype.get(position));

            // Reads the outer list_item_value at the label's position; a shorter list throws
            // IndexOutOfBoundsException here.
            item.share_item_img
                    .setBackgroundResource(list_item_value.get(position));

            return convertView;
        }
    }

    /**
     * For the four bottom styles, slides layoutitem down by its current height over 300 ms and
     * dismisses when the animation ends; other styles dismiss at once. An exception while setting
     * up the animation still leads to a dismiss in the outer catch.
     */
    public void finish() {
        try {
            if (STYLE_BOTTOM_WHITE == style || STYLE_BOTTOM_RED == style||STYLE_BOTTOM_TRAN_DARK==style||STYLE_BOTTOM_TRAN_DARK_FOUR == style) {
                // Example: a card 600 px high moves from translationY 0 to 600, one full height
                // below its resting place, before dismiss runs.
                rheight = layoutitem.getHeight();
                // 第一个参数为起始值，第二个参数为结束值
                ValueAnimator animator = ValueAnimator.ofFloat(0, rheight);
                animator.setTarget(layoutitem);
                animator.setDuration(300).start();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        layoutitem.setTranslationY((float) animation
                                .getAnimatedValue());
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            } else {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                dismiss();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Height used by the slide animations; onStart stores the measured height and finish
     * overwrites it with the laid-out height.
     */
    int rheight = 0;

    @Override
    protected void onStart() {
        // Measures layoutitem with UNSPECIFIED specs because the window has not laid it out yet.
        // It then animates translationY from that height to 0 over 300 ms, so a 600 px card starts
        // 600 px below its resting place and rises into it.
        if (STYLE_BOTTOM_WHITE == style || STYLE_BOTTOM_RED == style||STYLE_BOTTOM_TRAN_DARK==style||STYLE_BOTTOM_TRAN_DARK_FOUR == style) {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            layoutitem.measure(w, h);
            rheight = layoutitem.getMeasuredHeight();
            ValueAnimator animator = ValueAnimator.ofFloat(rheight, 0);
            animator.setTarget(layoutitem);
            animator.setDuration(300).start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    layoutitem.setTranslationY((float) animation
                            .getAnimatedValue());
                }
            });
        } else {
            // The other styles run the modal_in set, loaded in init, on the content root.
            mDialogView.startAnimation(mModalInAnim);
        }

        // super.onStart runs only after the entry animation has started.
        super.onStart();

    }

    @Override
    public void onStop() {

        // Dismisses whenever the dialog stops; failures are only logged.
        try {

            dismiss();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    public void onClick(View v) {
        // Passes the dialog, the clicked button and the current input text, which is read even
        // when the field is hidden. Nothing here dismisses the dialog, so closing it is left to
        // the listener through finish() or dismiss().
        if (cdListener != null) {
            cdListener.OnClick(dialog, v, intput_et.getText().toString());
        }
    }

    /**
     * Set only by the constructors; null hides buttonlayout in init and makes onClick do nothing.
     */
    BaseDialogListener cdListener;

}
