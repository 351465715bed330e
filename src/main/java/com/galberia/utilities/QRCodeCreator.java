package com.galberia.utilities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the ENCODE_DATA text of a ZXing encode intent as a black-on-white QR code, sized to 7/8
 * of the shorter side of the activity's display.
 */
public class QRCodeCreator {

	private final String contents;
	private final int dimension;

	public QRCodeCreator(Activity activity, Intent intent) {
		contents = intent.getStringExtra("ENCODE_DATA");
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		dimension = Math.min(metrics.widthPixels, metrics.heightPixels) * 7 / 8;
	}

	/**
	 * Null when there is nothing to encode or the text cannot be encoded.
	 */
	public Bitmap getQrCode() {
		if (contents == null || contents.length() == 0)
			return null;
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
