/*
 * Checks three static helpers in DataDispose with fixed inputs: the MD5 text of a string, the
 * relative time label for a millisecond time together with the date-text parser, and GZIP
 * decompression to text.
 */
package com.elbefen.mynciclib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class DataDisposeTest {

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        // "abc" gives the well-known MD5 digest in lower-case hex, and any input gives 32 hex
        // characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DataDispose.getStringMD5("abc"));
        assertEquals(32, DataDispose.getStringMD5("http://127.0.0.1/a.png").length());
    }

    @Test
    public void feedTimeIsShownRelativeToNow() throws Exception {
        long now = System.currentTimeMillis();
        // Each offset sits one second past a boundary, so time passing during the run cannot shift
        // the label. 30 s reads as just now, 5 min 1 s as 5 minutes ago, and the same holds for
        // hours and days.
        assertEquals("刚刚", DataDispose.getIntervalTime(now - 30 * 1000L));
        assertEquals("5分钟前", DataDispose.getIntervalTime(now - 5 * 60 * 1000L - 1000));
        assertEquals("3小时前", DataDispose.getIntervalTime(now - 3 * 3600 * 1000L - 1000));
        assertEquals("2天前", DataDispose.getIntervalTime(now - 2 * 86400 * 1000L - 1000));
        long old = DataDispose.StringTimeY_M_D_H_M_S_ToLong("2020-01-02 03:04:05");
        // The expected value is the same text parsed by SimpleDateFormat in the CHINA locale. A
        // time years old is shown as its yyyy-MM-dd date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse("2020-01-02 03:04:05").getTime(), old);
        assertEquals("2020-01-02", DataDispose.getIntervalTime(old));
        // Text that does not parse gives 0.
        assertEquals(0, DataDispose.StringTimeY_M_D_H_M_S_ToLong("not a time"));
    }

    @Test
    public void gzipDataIsDecompressedToText() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bytes);
        gz.write("{\"msg\":\"驾校\"}".getBytes("UTF-8"));
        gz.close();
        assertEquals("{\"msg\":\"驾校\"}", DataDispose.decompressionGZIPToString(bytes.toByteArray()));
        // Bytes with no GZIP header give null instead of throwing.
        assertNull(DataDispose.decompressionGZIPToString("plain".getBytes("UTF-8")));
    }
}
