/*
 * Orders JiaoLianContent items by pyhead with the Chinese-locale Collator.
 */
package com.telterio.ccd.libs;

import com.telterio.ccd.module.jiaolian.JiaoLianContent;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 通过字符串的拼音比较大小
 */
public class PinyinComparator implements Comparator<JiaoLianContent>{




    public int compare(JiaoLianContent o1, JiaoLianContent o2) {
        try {
            // A null pyhead on either side, a null item (its exception is caught) or any collator
            // error compares as equal, returning 0.
            if(o1.pyhead == null){
                return 0;
            }
            if(o2.pyhead == null){
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
        try {
            Collator collator = Collator.getInstance(Locale.CHINA);
            return collator.compare(o1.pyhead, o2.pyhead);
        } catch (Exception e) {
            return 0;
        }
    }
}
