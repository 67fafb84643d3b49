/*
 * Lets the user type a barcode by hand and return it to the caller. The confirm button in the
 * inherited title bar puts the text in a data extra on the launching intent with RESULT_OK. The
 * getscan view finishes without setting a result, and the delete icon clears the field.
 */
package com.telterio.ccd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telterio.ccd.R;
import com.elbefen.mynciclib.helper.DataDispose;

public class Activity_InputBarcode extends Activity_Base {

    @BindView(R.id.input_et)
    EditText inputEt;
    @BindView(R.id.delete_img)
    ImageView deleteImg;
    @BindView(R.id.getscan_tv)
    TextView getscanTv;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_inputbarcode);
        // Binding must follow setContentView, since the bound views live in the layout it adds;
        // every listener below depends on these fields being filled.
        ButterKnife.bind(this);

        // title_text, setRightViewText and rightView are inherited; the right-hand view becomes
        // the confirm button.
        title_text.setText("输入条形码");
        setRightViewText("确定", 30, 30);

        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
               // The delete icon is visible only while the field has text, and it hides itself
               // again after clearing the field.
               if(inputEt.getText().toString().isEmpty()){
                   deleteImg.setVisibility(View.GONE);
               }else{
                   deleteImg.setVisibility(View.VISIBLE);
               }
            }
        });
        getscanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is not trimmed, so input made only of spaces passes this check and is
                // returned as typed.
                if(inputEt.getText().toString().isEmpty()){
                    DataDispose.showToast(context, "输入内容为空");
                }else{
                    //设置结果集
                    Bundle b = new Bundle();
                    b.putString("data", inputEt.getText().toString());

                    Intent mIntent = getIntent();
                    mIntent.putExtras(b);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }
        });
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEt.setText("");

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
