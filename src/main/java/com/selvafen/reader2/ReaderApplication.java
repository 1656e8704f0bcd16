package com.selvafen.reader2;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvafen.service.Account;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ReaderApplication extends Application {

	/**
	 * The sample book bundled in the assets, copied on first start into a folder that
	 * ReaderProvider searches.
	 */
	private static final String SAMPLE_BOOK = "sample.hpd";

	@Override
	public void onCreate() {
		super.onCreate();
		// Signs the box in once, off the main thread; a failed login keeps the old token.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on every process start; the shared token is replaced only when login
					// returns without throwing.
					Account.token = Account.login();
				} catch (Exception e) {
					Log.e("ReaderApplication", "login: " + e);
				}
			}
		}).start();
	}

	public static String getAbsPath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/课本点读/" + SAMPLE_BOOK;
	}

	public static void copyData(Context context) {
		File file = new File(getAbsPath(context));
		// The folder may not exist on first start, and FileOutputStream cannot create it.
		file.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(SAMPLE_BOOK);
			out = new FileOutputStream(file);
			byte[] buf = new byte[64 * 1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			Log.e("ReaderApplication", "copyData: " + e);
			// A copy that failed part way is removed, so no truncated book is left in the folder.
			file.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Draws the QR code of text at width x height, black on white, with logo in its centre when
	 * one is given. Returns null when the text cannot be encoded.
	 */
	public static Bitmap createQRCode(String text, int width, int height, Bitmap logo) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// UTF-8 lets text outside Latin-1, such as Chinese, be encoded.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// A quiet border of one module instead of ZXing's default of four.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major: with width 200, pixel (3, 2) sits at 2 * 200 + 3 = 403.
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (logo != null) {
				// Centred; a logo larger than the code gets a negative offset and is clipped on
				// both sides.
				new Canvas(bitmap).drawBitmap(logo, (width - logo.getWidth()) / 2f, (height - logo.getHeight()) / 2f, null);
			}
			return bitmap;
		} catch (WriterException e) {
			Log.e("ReaderApplication", "createQRCode: " + e);
			return null;
		}
	}
}
