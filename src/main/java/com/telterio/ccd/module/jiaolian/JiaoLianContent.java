/*
 * Holds one row of the coach list: display fields, the raw JSON record, the pinyin initial used
 * for grouping, and a flag that marks section header rows.
 */
package com.telterio.ccd.module.jiaolian;

import org.json.JSONObject;

public class JiaoLianContent implements Comparable<JiaoLianContent>{

    String imgurl;
    String name;
    String phone;
    String level;
    JSONObject data;
    public String pyhead;
    public boolean ishead=false;

    public JiaoLianContent(String imgurl, String name,String phone,String level,JSONObject data,String pyhead,boolean ishead){
        this.imgurl=imgurl;
        this.name=name;
        this.phone=phone;
        this.level=level;
        this.data=data;
        this.pyhead=pyhead;
        this.ishead=ishead;
    }

    @Override
    public int compareTo(JiaoLianContent another) {

        try {
            if (pyhead.compareTo(another.pyhead) > 0) {
                return 1;
            }
            else if ((pyhead.compareTo(another.pyhead)) == 0) {
                return 0;
            }
            else {
                return -1;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;

    }
}
