/*
 * Builds the header panel of a coach detail screen. The constructor inflates a layout and binds
 * its views with ButterKnife, setUserInf fills those views from one coach JSON record, and getView
 * hands the root view to the caller. onDestroy releases the bindings, so setUserInf has to be
 * called after construction and before onDestroy.
 */
package com.telterio.ccd.module.jiaolian;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.telterio.ccd.helper.Glide.GlideUtil;

import org.json.JSONObject;

public class JiaoLianHeadView {
    Unbinder unbinder;
    Context context;
    View mainView;
    JSONObject userJSON;

    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.jiaoxue_ing)
    LinearLayout jiaoxueIng;
    @BindView(R.id.jiaolian_name_tv)
    TextView jiaolianNameTv;
    @BindView(R.id.jiaolian_sex_img)
    ImageView jiaolianSexImg;
    @BindView(R.id.jiaolian_tv1)
    TextView jiaolianTv1;
    @BindView(R.id.jiaolian_tv2)
    TextView jiaolianTv2;
    @BindView(R.id.time_tv)
    TextView timeTv;
    @BindView(R.id.time_ll)
    LinearLayout timeLl;
    @BindView(R.id.code_tv)
    TextView codeTv;
    @BindView(R.id.feature_ll)
    LinearLayout featureLl;
    @BindView(R.id.level_tv)
    TextView levelTv;
    @BindView(R.id.allyear_ll)
    LinearLayout allyearLl;
    @BindView(R.id.star_tv)
    TextView starTv;
    @BindView(R.id.star_ll)
    LinearLayout starLl;
    @BindView(R.id.user_info_lin)
    LinearLayout userInfoLin;

    ChooseInterface chooseInterface;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
            }
        }
    };

    public JiaoLianHeadView(Context context,ChooseInterface chooseInterface_t){
        this.context=context;
        this.chooseInterface=chooseInterface_t;
        // Inflated with a null root; the caller attaches the view returned by getView.
        mainView= LayoutInflater.from(context).inflate(R.layout.activity_jiaolianinf_head,null);
        unbinder=ButterKnife.bind(this,mainView);
    }

    public void setUserInf(JSONObject userJSON_t){
        this.userJSON=userJSON_t;

        // The image address is ApplicationApp.imgIpAdd followed by "/" and the record's logo, and
        // R.mipmap.default_avatar is passed along with it.
        GlideUtil.loadRoundImg(context, ApplicationApp.imgIpAdd+"/"+userJSON.optString("logo"),img,R.mipmap.default_avatar);
        jiaolianNameTv.setText(userJSON.optString("name"));

        // Only the exact string "2" selects the female icon. Any other value, including a missing
        // field (optString gives ""), shows the male icon.
        if(userJSON.optString("sex").equals("2")){
            jiaolianSexImg.setImageResource(R.mipmap.female);
        }else {
            jiaolianSexImg.setImageResource(R.mipmap.male);
        }

        // A missing authDriverName leaves the fixed suffix on its own.
        jiaolianTv1.setText(userJSON.optString("authDriverName")+"照教练");
        jiaolianTv2.setText(userJSON.optString("remark"));
        timeTv.setText(userJSON.optString("certificateDay"));
        codeTv.setText(userJSON.optString("certificateNumber"));
        levelTv.setText(userJSON.optString("certificateRankName"));
        // optDouble does not throw here, so the catch only covers the setText calls.
        try {
            // optDouble gives 0 for a missing or non-numeric avgStar, which shows "暂无".
            // Otherwise the raw string is shown, so a value like "0.5" or "4.5" keeps its decimal.
            if(userJSON.optDouble("avgStar", 0)<=0){
                starTv.setText("暂无");
            }else {
                starTv.setText(userJSON.optString("avgStar") + "星");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public View getView(){
        return mainView;
    }
    /**
     * Unbinding a second time throws, so call this once per instance.
     */
    public void onDestroy(){
        unbinder.unbind();
    }

    /**
     * Callback the caller passes in to receive a type string.
     */
    public interface ChooseInterface{
        public void chooseType(String type);
    }
}
