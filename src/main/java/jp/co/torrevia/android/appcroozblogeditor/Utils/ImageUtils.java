/*
 * Loads an image file shrunk by a power of two so its width stays at or above the screen width,
 * and forwards display-size resizing to the library class.
 */
package jp.co.torrevia.android.appcroozblogeditor.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * エディタ用の画像読み込み
 */
public class ImageUtils {

	/**
	 * 画像ファイルを画面幅程度まで縮小して読み込む
	 * @param activity
	 * @param filePath 画像ファイルのパス
	 * @return Bitmap、ファイルがない(読めない)場合は null
	 */
	public static Bitmap getThumbnailBitmap(Activity activity, String filePath) {
		if (filePath == null || !new File(filePath).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 2のべき乗で、画面幅を下回らない範囲で縮小する
		int sampleSize = 1;
		// Doubles while the halved width still reaches the screen width: a 4000 px image on a 1080
		// px screen gives 2, which decodes about 2000 px, because 4000/4 = 1000 is below 1080.
		while (options.outWidth / (sampleSize * 2) >= dm.widthPixels) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 画面サイズに合わせて縮小する
	 * @param activity
	 * @param bmpOriginal
	 * @return Bitmap
	 */
	public static Bitmap resizeBitmapToDisplaySize(Activity activity, Bitmap bmpOriginal) {
		// Fully qualified because the library class shares this class's simple name.
		return jp.co.torrevia.android.libs.ImageUtils.resizeBitmapToDisplaySize(activity, bmpOriginal);
	}
}
