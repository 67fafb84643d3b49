/*
 * Shows a paged, pull-to-refresh list of driving schools loaded from the network and hands the
 * chosen record back to the caller. LoadDataTaskBase asks getNetData for each page and passes row
 * taps to itemClick. itemClick puts the tapped record, as a JSON string under "data", into this
 * activity's own launching intent and finishes with RESULT_OK. The back key and the title's left
 * button do the same with the first record. The adapter and disposeData draw each row's name,
 * address and logo, and a navigation icon opens a map screen for that school. The handler is a
 * separate path that shows a toast for submit-result messages.
 */
package com.telterio.ccd.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_Base;
import com.telterio.ccd.amlocation.Activity_Position_Navigation;
import com.telterio.ccd.helper.CheckData;
import com.telterio.ccd.helper.Glide.GlideUtil;
import com.telterio.ccd.helper.NetDataLayer;
import com.telterio.ccd.libs.Adapter_LoadMore;
import com.telterio.ccd.libs.LoadDataTaskBase;
import com.telterio.ccd.view.CCDProgressDialog;
import com.elbefen.mynciclib.helper.IntentDispose;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 驾校选择
 */
public class Activity_School_Select extends Activity_Base {
    public static final int REQUEST_SCHOOL_SELECT = 9836;
    private Context context;
    Adapter_LoadMore adapter_loadMore;
    LoadDataTaskBase load_schoole_select;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swiperefresh;

    @BindView(R.id.search_empty_view)
    ImageView searchEmptyView;
    @BindView(R.id.empty_view)
    View emptyView;

    @BindView(R.id.list_view)
    ListView listView;

    private final int UPLOAD_SUBMIT_SUCCESS = 101;
    private final int UPLOAD_SUBMIT_FAIL = 102;

    private CCDProgressDialog loadingDialog = null;
    /**
     * Sent as the search term with every page request in getNetData.
     */
    String searchWord = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_refresh_list);
        ButterKnife.bind(this);

        title_text.setText("驾校选择");
        // Hides the left button that Activity_Base provides in the title bar.
        leftView.setVisibility(View.GONE);

        // Inflates a row only when the list offers no recycled view, and keeps its ViewHolder in
        // the view's tag for reuse. Any exception while filling the row is only logged, and the
        // view is still returned.
        adapter_loadMore = new Adapter_LoadMore(context) {

            @Override
            public View getViewData(int position, View view, ViewGroup parent) {
                try {
                    ViewHolder viewHolder;
                    if (view == null) {
                        view = LayoutInflater.from(Activity_School_Select.this.context).inflate(
                                R.layout.item_schoole_select, null);
                        viewHolder = new ViewHolder(view);
                        view.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) view.getTag();
                    }
                    disposeData(viewHolder, position, view, parent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return view;
            }
        };


        load_schoole_select = new LoadDataTaskBase(this, swiperefresh,
                listView, emptyView, false) {
            @Override
            public JSONArray getNetData(int loadpage, int pageSize) {

                try {
                    // Fetches page loadpage of pageSize records. Records come back only when
                    // CheckData.checkData accepts the response (returns 0), for example
                    // {"page":{"records":[...]}}. A rejected response returns null. So does a
                    // missing "page" object, because the NullPointerException it causes is caught
                    // below.
                    String result = NetDataLayer.http_getPageDSBasic(loadpage, pageSize, searchWord);
                    JSONObject jo = new JSONObject(result);

                    if (CheckData.checkData(context, jo) == 0) {

                        return jo.optJSONObject("page").optJSONArray("records");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void itemClick(int pos) {
                // Reads the record at pos from the adapter's data and writes the whole record into
                // the caller's intent as a JSON string.
                JSONObject dataJO = adapter_loadMore.listData.optJSONObject(pos);
                Intent i = getIntent();
                Bundle b = new Bundle();
                b.putString("data", dataJO.toString());
                i.putExtras(b);
                // RESULT_OK is the same result a back press sends.
                setResult(RESULT_OK, i);
                finish();
            }
        };
        load_schoole_select.setAdapter(adapter_loadMore);

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Hands back the first loaded record. With an empty list optJSONObject(0) is
                    // null, so toString throws. The catch skips setResult, but finish still runs.
                    JSONObject dataJO = adapter_loadMore.listData.optJSONObject(0);
                    Intent i = getIntent();
                    Bundle b = new Bundle();
                    b.putString("data", dataJO.toString());
                    i.putExtras(b);
                    setResult(RESULT_OK, i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key path, identical to the left button: return the first record, or finish without
        // a result if there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                JSONObject dataJO = adapter_loadMore.listData.optJSONObject(0);
                Intent i = getIntent();
                Bundle b = new Bundle();
                b.putString("data", dataJO.toString());
                i.putExtras(b);
                setResult(RESULT_OK, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }

        // Returns false for every key and never calls super, so no key here gets the superclass's
        // default handling.
        return false;
    }


    /**
     * 为ListView填充数据
     */
    private View disposeData(ViewHolder viewHolder, final int position,
                             View view, ViewGroup parent) {

        // position indexes the adapter's listData. Fields the record lacks show as empty strings
        // through optString.
        final JSONObject dataJO = adapter_loadMore.listData.optJSONObject(position);
        String name = dataJO.optString("dsName");
        String address = dataJO.optString("address");
        viewHolder.item_tv1.setText(name);
        viewHolder.item_tv2.setText(address);

        //导航
        viewHolder.navigation_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the record when the icon is clicked, then passes name, address, logo
                // path and coordinates. optDouble yields NaN when lat or lng is absent.
                JSONObject dataJO = adapter_loadMore.listData.optJSONObject(position);
                Bundle b = new Bundle();
                b.putString("name", dataJO.optString("dsName"));
                b.putString("address", dataJO.optString("address"));
                b.putString("imgUrl", dataJO.optString("dsLogo"));
                b.putDouble("lat", dataJO.optDouble("lat"));
                b.putDouble("lng", dataJO.optDouble("lng"));
                IntentDispose.startActivity(context, Activity_Position_Navigation.class, b);
            }
        });

        // Resets to the placeholder first, because a recycled row would otherwise keep the
        // previous school's logo while the new one loads or when there is none.
        viewHolder.item_img.setImageResource(R.mipmap.logo_ccd_gray_circle);
        // Skips loading when the logo is empty or is a JSON null, which optString renders as the
        // text "null". Otherwise the URL is imgIpAdd + "/" + the stored path.
        if (!dataJO.optString("dsLogo").isEmpty() && !dataJO.optString("dsLogo").equals("null")) {
            GlideUtil.loadRoundImg(context, ApplicationApp.imgIpAdd + "/" + dataJO.optString("dsLogo"), viewHolder.item_img, R.mipmap.logo_ccd_gray_circle);
        }

        return view;
    }


    /**
     * Field values are filled in by ButterKnife through
     * Activity_School_Select$ViewHolder_ViewBinding.
     */
    static class ViewHolder {
        @BindView(R.id.item_img)
        ImageView item_img;
        @BindView(R.id.item_tv1)
        TextView item_tv1;
        @BindView(R.id.item_tv2)
        TextView item_tv2;
        @BindView(R.id.navigation_img)
        ImageView navigation_img;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Message 101 dismisses the dialog if one exists, thanks the user and closes the screen.
     * Message 102 dismisses it and reports failure. Any other message is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case UPLOAD_SUBMIT_SUCCESS:

                    try {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(context, "感谢你提出宝贵的意见,我们会尽快处理!", Toast.LENGTH_SHORT).show();
                    finish();

                    break;

                case UPLOAD_SUBMIT_FAIL:
                    try {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
            }

        }

    };

}
