/*
 * Holds the views of a product quantity dialog as fields that ButterKnife binds by id. The dialog
 * itself sets no content view and binds nothing, so the fields stay null until a binding is run
 * against a view holding these ids.
 */
package com.telterio.ccd.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.telterio.ccd.R;

/**
 * Quantity dialog: the views its StockDialog_ViewBinding fills.
 */
public class StockDialog extends Dialog {
    /**
     * Fields are package-private, not private, because ButterKnife's generated binder assigns them
     * directly.
     */
    @BindView(R.id.product_name_tv)
    TextView productNameTv;
    @BindView(R.id.sub_input_num_tv)
    TextView subInputNumTv;
    @BindView(R.id.input_num_tv)
    TextView inputNumTv;
    @BindView(R.id.add_input_num_tv)
    TextView addInputNumTv;
    @BindView(R.id.add_5_tv)
    TextView add5Tv;
    @BindView(R.id.add_10_tv)
    TextView add10Tv;
    @BindView(R.id.add_50_tv)
    TextView add50Tv;
    @BindView(R.id.add_100_tv)
    TextView add100Tv;
    @BindView(R.id.sure_btn)
    Button sureBtn;
    @BindView(R.id.suppliser_logo_img)
    ImageView suppliserLogoImg;
    @BindView(R.id.suppliser_name_tv)
    TextView suppliserNameTv;
    @BindView(R.id.close_img)
    ImageView closeImg;
    @BindView(R.id.main_ll)
    RelativeLayout mainLl;
    @BindView(R.id.content_rl)
    RelativeLayout contentRl;

    public StockDialog(Context context) {
        super(context);
    }
}
