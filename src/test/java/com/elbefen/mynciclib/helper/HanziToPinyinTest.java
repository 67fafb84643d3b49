/*
 * Checks that hanziToPingHead gives one upper-case initial per Chinese character, upper-cases a
 * Latin letter and turns a digit into #.
 */
package com.elbefen.mynciclib.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HanziToPinyinTest {

    @Test
    public void initialsAreUpperCaseWithLettersKeptAndOthersAsHash() {
        assertEquals("ZS", HanziToPinyin.hanziToPingHead("张三"));
        assertEquals("L", HanziToPinyin.hanziToPingHead("李"));
        assertEquals("W", HanziToPinyin.hanziToPingHead("w"));
        assertEquals("#", HanziToPinyin.hanziToPingHead("1"));
    }
}
