/*
 * Turns each JSONObject in the list it is given into a circle_msg_item row with avatar, name,
 * message text, time and a praise icon. It keeps the caller's list itself, so rows the activity
 * adds or clears appear after notifyDataSetChanged. Views are reused through a ViewHolder stored
 * as the row's tag. Each bound field is set on every call, so recycled rows carry nothing over.
 */
package com.telterio.ccd.module.circle;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterio.ccd.ApplicationApp;
import com.telterio.ccd.R;
import com.elbefen.mynciclib.helper.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleMsgAdapter extends BaseAdapter {

    private Context context;
    /**
     * Same list object as the caller's; setListData appends into it.
     */
    List<JSONObject> listData;

    private final int UPLOAD_DATA1 = 0x001;

    public CircleMsgAdapter(Context con, List<JSONObject> plistData) {
        context = con;
        listData = plistData;
    }

    public List<JSONObject> getListData() {
        return listData;
    }

    /**
     * Appends to the shared list rather than replacing it, then redraws.
     */
    public void setListData(List<JSONObject> list) {
        listData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A UPLOAD_DATA1 message redraws the list on the handler's thread; other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_DATA1:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; the activity reads rows from its own listData.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            JSONArray imgArray = listData.get(position).getJSONObject("ext").getJSONArray("image");
            if (imgArray.length() > 1) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder viewHolder;
            // A new row inflates circle_msg_item and caches its child views in a ViewHolder; a
            // recycled row takes the holder from its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.circle_msg_item,
                        null);
                viewHolder.alllayout = (LinearLayout) convertView.findViewById(R.id.alllayout);
                viewHolder.userface = (ImageView) convertView.findViewById(R.id.userface);
                viewHolder.mainlayout = (LinearLayout) convertView.findViewById(R.id.mainlayout);
                viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.user_speak = (TextView) convertView.findViewById(R.id.user_speak);
                viewHolder.timetv = (TextView) convertView.findViewById(R.id.timetv);
                viewHolder.praiseimg = (ImageView) convertView.findViewById(R.id.praiseimg);
                viewHolder.circleimg = (ImageView) convertView.findViewById(R.id.circleimg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Reset to the default avatar first, so a recycled row does not keep the previous
            // row's face when no new image loads.
            viewHolder.userface.setImageResource(R.mipmap.default_avatar);
            // The check reads stuLogo, but the loaded URL comes from avatar, with backslashes
            // turned into forward slashes.
            if (listData.get(position).getString("stuLogo").startsWith("http")){
                String s = listData.get(position).getString("avatar").replace("\\", "/");
                ImageLoader.setRoundImageView(s, viewHolder.userface, ApplicationApp.savePath);
            }
            viewHolder.user_name.setText(listData.get(position).getString("nickname"));
            // VIP rows ("1") get text color #ef767a and others get app_text_color, so a recycled
            // row does not keep the VIP color.
            if (listData.get(position).getString("isvip").equals("1")){
                viewHolder.user_speak.setTextColor(Color.parseColor("#ef767a"));
            }else {
                viewHolder.user_speak.setTextColor(context.getResources().getColor(R.color.app_text_color));
            }
            viewHolder.user_speak.setText(listData.get(position).getString("content"));
            // optString gives an empty string for a missing type, so only "dz" rows show the
            // praise icon.
            if (listData.get(position).optString("type").equals("dz")) {
                viewHolder.praiseimg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.praiseimg.setVisibility(View.GONE);
            }

            viewHolder.timetv.setText(listData.get(position).getString("showdate"));
            viewHolder.circleimg.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout alllayout;
        ImageView userface;
        LinearLayout mainlayout;
        TextView user_name;
        TextView user_speak;
        TextView timetv;
        ImageView praiseimg;
        ImageView circleimg;

    }

}
