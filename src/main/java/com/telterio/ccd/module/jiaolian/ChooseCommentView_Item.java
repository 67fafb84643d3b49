/*
 * Builds one selectable comment tag: it inflates an item layout, appends it to the given
 * container, shows the record's "tagName" text and switches between a highlighted and a plain look
 * on each tap. The only selection state is isChoose, which starts false, so the first tap applies
 * the highlighted colours.
 */
package com.telterio.ccd.module.jiaolian;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterio.ccd.R;

import org.json.JSONObject;

public class ChooseCommentView_Item {

    Context context;
    LinearLayout content_ll;
    JSONObject commentJSON;
    /**
     * Read before the colours change and flipped only afterwards, so on each click it names the
     * state the tag is leaving.
     */
    boolean isChoose = false;

    LinearLayout text_bg_ll;
    TextView commentTv;
    public ChooseCommentView_Item(Context c, LinearLayout content_ll, JSONObject commentJSON){
        this.context=c;
        this.content_ll=content_ll;
        this.commentJSON=commentJSON;
        // Inflated with a null root and then added with addView, so content_ll gives the item its
        // layout params.
        View view=LayoutInflater.from(context).inflate(R.layout.dialog_jiaolian_comment_item,null);
        text_bg_ll=view.findViewById(R.id.text_bg_ll);
        commentTv=view.findViewById(R.id.text);
        content_ll.addView(view);
        commentTv.setText(commentJSON.optString("tagName"));

        commentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going from selected to plain sets a white fill with gray text, and turns the
                // surrounding text_bg_ll gray.
                if(isChoose) {
                    commentTv.setBackgroundColor(context.getResources().getColor(R.color.white));
                    commentTv.setTextColor(context.getResources().getColor(R.color.app_text_color_gray));

                    text_bg_ll.setBackgroundColor(context.getResources().getColor(R.color.app_text_color_gray));
                }else {
                    commentTv.setBackgroundColor(Color.parseColor("#fcecec"));
                    commentTv.setTextColor(context.getResources().getColor(R.color.app_color));

                    text_bg_ll.setBackgroundColor(context.getResources().getColor(R.color.app_color));
                }

                // The flip comes after the branch. Moving it above the branch would invert which
                // look each state gets.
                isChoose=!isChoose;
            }
        });
    }
}
