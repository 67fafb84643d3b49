/*
 * Draws a 200x80 image of four random characters with random colours, boldness, skew and height,
 * plus four random lines, and keeps the text so getCode can return it for comparison. Each
 * createBitmap call replaces the code; before the first call it is empty.
 */
package com.elbefen.mynciclib.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 4位图片验证码:createBitmap()生成新的验证码图片,getCode()取其文字
 */
public class YZCode {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int WIDTH = 200, HEIGHT = 80, LENGTH = 4;
	private final Random random = new Random();
	private String code = "";

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(HEIGHT * 0.6f);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			paint.setFakeBoldText(random.nextBoolean());
			paint.setTextSkewX(random.nextFloat() * 0.6f - 0.3f);
			// x is 15 plus i*170/4, giving 15, 57, 100 and 142; the baseline falls between 52 and
			// 67.
			canvas.drawText(String.valueOf(code.charAt(i)), 15 + i * (WIDTH - 30) / LENGTH,
					HEIGHT * 0.65f + random.nextInt(HEIGHT / 5), paint);
		}
		for (int i = 0; i < 4; i++) {
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			paint.setStrokeWidth(2);
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}
}
