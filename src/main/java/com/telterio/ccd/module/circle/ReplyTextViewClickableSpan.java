/*
 * A ClickableSpan that draws its text bold in the hex color given to the constructor, or in the
 * app color, and does nothing when clicked.
 */
package com.telterio.ccd.module.circle;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.telterio.ccd.R;

/**
 * 点击事件
 */
class ReplyTextViewClickableSpan extends ClickableSpan {
    Context context;
    int position = -1;
    int uid = -1;
    String color = "";
    String nickname="";
    public ReplyTextViewClickableSpan(Context context, String content, int position, int uid,String nickname,String color) {
        this.context = context;
        this.position = position;
        this.nickname=nickname;
        this.color=color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        try {
            // A string of at least six characters is prefixed with "#" and parsed, for example
            // "ff0000" becomes "#ff0000". A shorter or null string uses app_color, and a parse
            // failure is caught and drawn in a fixed fallback color.
            if(color!=null&&color.length()>=6) {
                ds.setColor(Color.parseColor("#"+color));
            }else{
                ds.setColor(context.getResources().getColor(R.color.app_color));
            }
            ds.setFakeBoldText(true);
        }catch(Exception e){
            e.printStackTrace();
            ds.setColor(Color.parseColor("#576b95"));
        }
    }

    @Override
    public void onClick(View widget) {
    }
}
