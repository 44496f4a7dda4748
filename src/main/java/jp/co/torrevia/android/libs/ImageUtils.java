/*
 * Static Android helpers that read, scale, rotate, encode, save and query images for the rest of
 * the app. Several paths follow the same pattern: decode with inJustDecodeBounds to read only the
 * dimensions, derive a sample size or scale factor from them, then decode or transform again.
 * uri2data turns a content URI into raw bytes, which uri2ResizeBitmap, getBmpSizeMax and
 * getWidthHeight then measure or decode. saveDownloadFile writes bytes to a file under a chosen
 * base directory and then registers that file with the MediaStore. No instance state exists; the
 * only shared values are the buffer size, the posting size limit and the log tag.
 */
package jp.co.torrevia.android.libs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageUtils {

	/**
	 * MIME strings that saveDownloadFile stores in the MediaStore entry, chosen by the file name's
	 * extension.
	 */
	public static class MimeType{
	    public static final String jpeg = "image/jpeg";
	    public static final String png = "image/png";
	    public static final String gif = "image/gif";
	    public static final String bmp = "image/bmp";
	}

	/**
	 * Chunk size for copying streams in uri2data and for buffering file output in
	 * saveDownloadFile.
	 */
	private static final int BUF_SIZE = 1024;
	/**
	 * Longest side, in pixels, that uri2ResizeBitmap aims for before it subsamples the decode.
	 */
	private static final int POST_MAX_SIZE = 640;

	private static final String TAG = "ImageUtils";

	/**
	 * Decodes the image at a content URI, subsampling large images; returns null when the URI
	 * yields no bytes.
	 */
	public static Bitmap uri2ResizeBitmap(Context context, Uri uriPict){
		Bitmap bmpImageFile = null;
		byte[] data = uri2data(context, uriPict);
		if(data != null && data.length > 0){
			BitmapFactory.Options option = new BitmapFactory.Options();
			int size = ImageUtils.getBmpSizeMax(data);
			if(POST_MAX_SIZE < size ){
				// Integer division plus 2, e.g. a 2000-pixel long side gives 2000/640 + 2 = 5; the
				// decoder treats this as a hint and may use a nearby power of two.
				option.inSampleSize = size / POST_MAX_SIZE + 2;
			}
			option.inJustDecodeBounds = false;
			bmpImageFile = BitmapFactory.decodeByteArray(data, 0, data.length, option);
		}
		return bmpImageFile;
	}

	/**
	 * Round-trips the bitmap through JPEG at quality 100, then shrinks it only if it exceeds
	 * either limit; a bitmap within both limits is returned as decoded, unscaled.
	 */
	public static Bitmap uri2ResizeBitmap(Context context, Bitmap bitmap ,int maxWidth, int maxHeight){
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.JPEG, 100, bos);
		byte[] data = bos.toByteArray();
		Bitmap bmpImageFile = null;
		Bitmap bmpReturn = null;
		if(data != null && data.length > 0){
			bmpImageFile = BitmapFactory.decodeByteArray(data, 0, data.length);
			int width = bmpImageFile.getWidth();
			int height = bmpImageFile.getHeight();
			if(width > maxWidth || height > maxHeight){
				// fit inside both limits, keeping the aspect ratio
				float resizeRatio = Math.min((float)maxWidth / (float)width, (float)maxHeight / (float)height);
		        Matrix matrix = new Matrix();
		        matrix.postScale(resizeRatio, resizeRatio);
		        bmpReturn = Bitmap.createBitmap(bmpImageFile, 0, 0,width, height, matrix, true);
			}else{
				bmpReturn = bmpImageFile;
			}
		}
		return bmpReturn;
	}

	/**
	 * Reads only the header to get the longer side; returns 0 for an empty array.
	 */
	public static int getBmpSizeMax(byte[] data){
		int size = 0;
		if(data.length > 0){
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, option);
			// If decoding fails, out fields stay at their default values, so the result is not a
			// real size.
			size = Math.max(option.outWidth, option.outHeight);
		}
		return size;
	}

	/**
	 * Same header-only decode as getBmpSizeMax, but returns both sides under the keys "width" and
	 * "height"; the map is empty for empty input.
	 */
	public static Map<String, Integer> getWidthHeight(byte[] data){
		Map<String, Integer> map = new HashMap<String, Integer>();
		if(data.length > 0){
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, option);
			map.put("width", option.outWidth);
			map.put("height", option.outHeight);
		}
		return map;
	}

	/**
	 * Copies the whole stream in BUF_SIZE chunks; any exception is printed and the method returns
	 * null instead of throwing.
	 */
	public static  byte[] uri2data(Context context, Uri uriPict){
		byte[] out = null;
		byte[] buf = new byte[BUF_SIZE];
		InputStream is = null;
		ByteArrayOutputStream bos = null;

		try {
			is = context.getContentResolver().openInputStream(uriPict);
			bos = new ByteArrayOutputStream();
			// Stops on the first read that returns 0 or -1.
			for (int size=-1; (size=is.read(buf))>0; ) {
				bos.write(buf, 0, size);
			}
			bos.close();
			is.close();
			out = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) bos.close();
				if (is != null) is.close();
			} catch (Exception e) {
			}
		}

		return out;
	}

	/**
	 * Compresses to JPEG at quality 80 and passes the bytes to CryptUtils.asHex; a null bitmap
	 * yields an empty string.
	 */
	public static String bitmap2HexData(Bitmap bitmap) {
		String rtnData = "";
		if (null != bitmap) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.JPEG, 80, os);

			rtnData = CryptUtils.asHex(os.toByteArray());

			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rtnData;
	}

	/**
	 * Names the output file after the URI's last path segment and returns the full path written;
	 * empty or null data is rejected before any file is touched.
	 */
	public static String saveDownloadFile(Context context, String uri, byte[] data, String appName) throws Exception {
		if (data == null ||  data.length <= 0) throw new Exception(context.getString(R.string.msg_destroy_image));

		Uri uriTemp = Uri.parse(uri);

		String tmpFilePath;
		File baseDir;
		// Without mounted external storage the file goes to the app cache directory; otherwise it
		// goes to a folder named appName on external storage, created if absent.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
		    baseDir = context.getCacheDir();
		    tmpFilePath = context.getCacheDir() + "/" + uriTemp.getLastPathSegment();
		}else{
		    String tmpDirName = Environment.getExternalStorageDirectory().toString();
		    String tmpDirPath = tmpDirName + "/" + appName;

		    File tmpDir = new File(tmpDirPath);
		    if(!tmpDir.exists()) {
		        new File(tmpDirPath).mkdir();
		    }
		    baseDir = tmpDir;

		    tmpFilePath = tmpDirPath + "/" + uriTemp.getLastPathSegment();
		}

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ContentResolver cr = null;
		File file = new File(tmpFilePath);
		try {
			// Compares canonical paths, so a last segment that resolves outside the base directory
			// (for example one containing ..) is refused before the file is opened.
			if (!isInsideDirectory(baseDir, file)) {
				throw new Exception(context.getString(R.string.msg_failure_save_image));
			}
			fos = new FileOutputStream(file, false);

			bos = new BufferedOutputStream(fos, BUF_SIZE);
			ContentValues values = new ContentValues();
			values.put(Images.Media.TITLE, uriTemp.getLastPathSegment());
			values.put(Images.Media.DATA, tmpFilePath);
			// MediaStore modification times are in seconds, hence the division of milliseconds by
			// 1000.
			values.put(Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);

			// JPEG and PNG names are decoded and re-encoded at quality 100 through the buffered
			// stream; GIF and every other extension are written byte for byte straight to the file
			// stream.
			if(tmpFilePath.endsWith(".jpg") || tmpFilePath.endsWith(".JPG") || tmpFilePath.endsWith(".jpeg")
					|| tmpFilePath.endsWith(".JPEG")){
				values.put(Images.Media.MIME_TYPE, ImageUtils.MimeType.jpeg);
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				bmp.compress(CompressFormat.JPEG, 100, bos); 
			}else if(tmpFilePath.endsWith(".png") || tmpFilePath.endsWith(".PNG")){
				values.put(Images.Media.MIME_TYPE, ImageUtils.MimeType.png);
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				bmp.compress(CompressFormat.PNG, 100, bos); 
			}else if(tmpFilePath.endsWith(".gif") || tmpFilePath.endsWith(".GIF")){
				values.put(Images.Media.MIME_TYPE, ImageUtils.MimeType.gif);
				fos.write(data);
			}else{
				values.put(Images.Media.MIME_TYPE, ImageUtils.MimeType.bmp);
				fos.write(data);
			}

			// The buffered stream is closed first so its pending bytes are flushed into fos before
			// fos closes; the finally block repeats the closes for error paths.
			bos.close();
			fos.close();

			cr = context.getContentResolver();
			// The file is registered only after its bytes are fully written, so the MediaStore
			// entry points at complete data.
			cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing or unopenable file reports the system's message; other I/O errors report
			// the generic save-failure text.
			throw new Exception(String.format(context.getString(R.string.msg_application_failure_string), e.getLocalizedMessage()));
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(context.getString(R.string.msg_failure_save_image));
		} finally {
			try {
				if (bos != null) bos.close();
				if (fos != null) fos.close();
			} catch (Exception e) {
			}
		}
		return  tmpFilePath;
	}

	/**
	 * Appends a separator so a sibling like "/dirX" is not mistaken for a child of "/dir".
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Looks up the file path behind a MediaStore URI, decodes a subsampled copy and turns
	 * landscape images upright.
	 */
	public static Bitmap getThumbnail(Context context, String uri) {
		Uri imgUri = Uri.parse(uri);
		ContentResolver cr = context.getContentResolver(); 
		String[] columns = { Images.ImageColumns.DATA }; 
		Cursor c = cr.query(imgUri, columns, null, null, null); 
		c.moveToFirst(); 
		File file = new File(c.getString(0));
		c.close();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile((file.getAbsolutePath()), options);
		int width = options.outWidth;
		int height = options.outHeight;
		options.inJustDecodeBounds = false;
		if (Math.max(width, height) > 340) {
		    // For a 2000-pixel long side, 1 + 2000/150 = 14; images up to 340 pixels decode at
		    // full size.
		    int scale = 1 + Math.max(width, height) / 150;
		    options.inSampleSize = scale;
		    options.inPreferredConfig = Config.ARGB_8888;
		    options.inPurgeable = true;
		}
		Bitmap sourceBitmap = BitmapFactory.decodeFile((file.getAbsolutePath()), options);
		Matrix rotateMatrix = new Matrix();
		width = sourceBitmap.getWidth();
		height = sourceBitmap.getHeight();
		// Landscape results are rotated 90 degrees so the returned bitmap is always at least as
		// tall as it is wide.
		if(width > height) {
		    rotateMatrix.postRotate(90);
		    sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, rotateMatrix, true);
		}

		return sourceBitmap;
	}

	/**
	 * Scales by the smaller of the two ratios so the whole bitmap fits inside width x height with
	 * its aspect ratio kept.
	 */
	public static Bitmap resizeBitmapToSelectSize(Bitmap bmpOriginal,
			int width, int height) {
		int bmpWidth = bmpOriginal.getWidth();
		int bmpHeight = bmpOriginal.getHeight();
		Log.d(TAG, "srcWidth = " + String.valueOf(bmpWidth) + " px, srcHeight = " + String.valueOf(bmpHeight) + " px");
		
		Matrix m = new Matrix();
		    
		float scaleRateWidth;
		float scaleRateHeight;
		
		scaleRateWidth = width;
		scaleRateHeight = height;
		
		Log.d(TAG, "screenWidth = " + String.valueOf(scaleRateWidth) + " px, screenHeight = " + String.valueOf(scaleRateHeight) + " px");
		scaleRateWidth = scaleRateWidth / bmpWidth;
		scaleRateHeight = scaleRateHeight / bmpHeight;
		
		Log.d(TAG, "widthScale = " + String.valueOf(scaleRateWidth) + ", heightScale = " + String.valueOf(scaleRateHeight));
		// For a 1000x500 bitmap and a 500x500 target, the ratios are 0.5 and 1.0; 0.5 wins, giving
		// 500x250.
		if (scaleRateWidth > scaleRateHeight) {
		    m.postScale(scaleRateHeight, scaleRateHeight);
		} else {
		    m.postScale(scaleRateWidth, scaleRateWidth);
		}
		
		Bitmap bmpAfter = Bitmap.createBitmap(bmpOriginal, 0, 0, bmpWidth, bmpHeight, m, true);
		
		int bmpWidthAfter = bmpAfter.getWidth();
		int bmpHeightAfter = bmpAfter.getHeight();
		
		Log.d(TAG, "dstWidth = " + String.valueOf(bmpWidthAfter) + " px, dstHeight = " + String.valueOf(bmpHeightAfter) + " px");
		
		return bmpAfter;
	}



	/**
	 * Same fit-inside scaling as resizeBitmapToSelectSize, with the target taken from the
	 * activity's display metrics; smaller bitmaps are enlarged.
	 */
	public static Bitmap resizeBitmapToDisplaySize(Activity activity, Bitmap bmpOriginal) {
		int bmpWidth = bmpOriginal.getWidth();
		int bmpHeight = bmpOriginal.getHeight();
		Log.d(TAG, "srcWidth = " + String.valueOf(bmpWidth) + " px, srcHeight = " + String.valueOf(bmpHeight) + " px");
		
		Matrix m = new Matrix();
		DisplayMetrics dm = new DisplayMetrics();
		
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		float scaleRateWidth;
		float scaleRateHeight;
		
		scaleRateWidth = dm.widthPixels;
		scaleRateHeight = dm.heightPixels;
		
		Log.d(TAG, "screenWidth = " + String.valueOf(scaleRateWidth) + " px, screenHeight = " + String.valueOf(scaleRateHeight) + " px");
		scaleRateWidth = scaleRateWidth / bmpWidth;
		scaleRateHeight = scaleRateHeight / bmpHeight;
		
		Log.d(TAG, "widthScale = " + String.valueOf(scaleRateWidth) + ", heightScale = " + String.valueOf(scaleRateHeight));
		if (scaleRateWidth > scaleRateHeight) {
		    m.postScale(scaleRateHeight, scaleRateHeight);
		} else {
		    m.postScale(scaleRateWidth, scaleRateWidth);
		}
		
		Bitmap bmpAfter = Bitmap.createBitmap(bmpOriginal, 0, 0, bmpWidth, bmpHeight, m, true);
		
		int bmpWidthAfter = bmpAfter.getWidth();
		int bmpHeightAfter = bmpAfter.getHeight();
		
		Log.d(TAG, "dstWidth = " + String.valueOf(bmpWidthAfter) + " px, dstHeight = " + String.valueOf(bmpHeightAfter) + " px");
		
		return bmpAfter;
	}

	/**
	 * Returns the value of the "mime_type" column from the first row, or null when there is no
	 * cursor, no row or no such column.
	 */
	public static String getMimeType(Context context, Uri uriPicture){
		String type = null;

		Cursor c = context.getContentResolver().query(uriPicture, null, null, null, null);
		if (c != null && c.getCount() != 0){
			if(c.getCount() > 0){
				c.moveToFirst();
				String[] columns = c.getColumnNames();
				for(int i=0; i < columns.length; i++){
					if(columns[i].equals("mime_type")){
						Log.v(TAG, "MIMETYPE: " + c.getString(i));
						type = c.getString(i).toString();
						break;
					}
				}
			}
		}
		if (c != null) c.close();
		return type;
	}

	/**
	 * Resolves the URI to a file path through FileUtils.getPath and returns that file's length in
	 * bytes.
	 */
	public static long getImageSize(Context context, Uri uriPicture){
		String filePaht = FileUtils.getPath(context,uriPicture);

		return new File(filePaht).length();
	}

    /**
     * Fetches the URL with a plain stream and decodes it; connection errors are only printed, not
     * thrown.
     */
    public static Bitmap downloadImage(String url) {
        InputStream inputStream = null;
        try {
            URL downloadUrl = new URL(url);
            inputStream = downloadUrl.openStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Subsamples resources at least size pixels wide by outWidth / size + 1 using integer
     * division, e.g. 500 and 100 give 6; narrower images decode at full size.
     */
    public static Bitmap getThumbnailBitmap(final Resources resources, final int id, final int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, id, options);
        final Bitmap bitmap;
        if (options.outWidth >= size) {
            final int ratio = Math.round(options.outWidth / size + 1);
            options.inJustDecodeBounds = false;
            options.inSampleSize = ratio;
            bitmap = BitmapFactory.decodeResource(resources, id, options);
        } else {
            bitmap = BitmapFactory.decodeResource(resources, id);
        }

        return bitmap;
    }
}
