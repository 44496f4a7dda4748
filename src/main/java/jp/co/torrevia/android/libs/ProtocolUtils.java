/*
 * Builds URLs, user-agent strings and browser intents from app resources and an AppConstant, and
 * turns percent-encoded text into a String. decodeUrl first reduces the escapes to raw bytes
 * through ISO-8859-1, then tries the charsets in decodeCharsets in list order, returns the first
 * result that decodes without error, and falls back to the platform default. The charset list is
 * filled once in a static initializer and shared by all calls.
 */
package jp.co.torrevia.android.libs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.torrevia.android.activity.AppConstant;

public class ProtocolUtils {

	private static final String TAG = "ProtocolUtils";

	/**
	 * Order matters, because the first charset that accepts the bytes wins; pure ASCII bytes are
	 * already accepted by the first entry.
	 */
	private static List<Charset> decodeCharsets = new ArrayList<Charset>();
	static{
		// Charset.forName throws if a name is unsupported on the device, which would make
		// initialization of this class fail.
		decodeCharsets.add(Charset.forName("ISO-2022-JP"));
		decodeCharsets.add(Charset.forName("EUC-JP"));
		decodeCharsets.add(Charset.forName("UTF-8"));
		decodeCharsets.add(Charset.forName("windows-31j"));
	}

    /**
     * Builds an ACTION_VIEW intent for url and pins it to a package and class when url contains a
     * match string from three parallel string-array resources; the first matching entry wins. The
     * class name is the package name followed by the array's class value, so that value is a
     * suffix such as .MainActivity.
     */
    public static Intent selectBrowser(Context context, String url) {
        Intent rtnIntent = new Intent(Intent.ACTION_VIEW);
        rtnIntent.setData(Uri.parse(url));

        String pkNameMyself = context.getApplicationContext().getPackageName();
        String pkName = "";
        String clsName = "";

        List<TORREVIAPackageInfo> torreviaPackageInfos = new ArrayList<TORREVIAPackageInfo>();
        String[] stUrlContains = context.getResources().getStringArray(R.array.TORREVIAPackageInfoUrlContains);
        String[] stPkgName = context.getResources().getStringArray(R.array.TORREVIAPackageInfoPkgName);
        String[] stClsName = context.getResources().getStringArray(R.array.TORREVIAPackageInfoClsName);
        // The arrays are read by the same index and the loop is bounded by the match-string array,
        // so the package and class arrays need at least as many items or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i=0; i<stUrlContains.length; i++) {
            TORREVIAPackageInfo torreviaPackageInfo = new TORREVIAPackageInfo();
            torreviaPackageInfo.setPkgName(stPkgName[i]);
            torreviaPackageInfo.setUrlContains(stUrlContains[i]);
            torreviaPackageInfo.setClsName(stClsName[i]);
            torreviaPackageInfos.add(torreviaPackageInfo);
        }

        for (TORREVIAPackageInfo pkgInfo : torreviaPackageInfos) {
            if (url.contains(pkgInfo.getUrlContains())) {
                pkName = pkgInfo.getPkgName();
                clsName = pkName + pkgInfo.getClsName();
                break;
            }
        }

        // No component is set when nothing matched or the match is this app's own package, so the
        // system picks the handler.
        if (!"".equals(pkName) && !pkNameMyself.equals(pkName)) {
            rtnIntent.setClassName(pkName, clsName);
        }

        return rtnIntent;
    }

    /**
     * Builds: title + lib version + " (" + the passId string + "/" + versionName + "; " + device
     * model + "; Android/" + release + ");". passId must be a string resource id.
     */
    public static String makeStrUserAgent(Context context, int passId){
        StringBuilder strBuf = new StringBuilder(256);
        strBuf.append(context.getString(R.string.useragent_title))
            .append(context.getString(R.string.useragent_lib_version));
        strBuf.append(" (").append(context.getString(passId)).append("/").append(SystemUtils.getMyVer(context)).append("; ");
        strBuf.append(android.os.Build.MODEL).append("; ");
        strBuf.append("Android/").append(Build.VERSION.RELEASE).append(");");
        String userAgent = strBuf.toString();
        Log.i("ProtocolUtils"+"makeStrUserAgent()", userAgent);
        return userAgent;
    }

	public static String decodeUrl(final String url) throws UnsupportedEncodingException{
		// Null and blank input are returned unchanged.
		if(url == null || url.trim().equals("")) return url;
		byte[] b  = null;
		try{ // 不正なエスケープではURLDecoderが例外を投げる
			// Decoding as ISO-8859-1 maps each %XX escape to one char and getBytes turns it back
			// into that byte, giving the raw bytes; %41%42 becomes the bytes 0x41 0x42, and a +
			// becomes a space.
			b  = URLDecoder.decode(url, "iso-8859-1").getBytes("iso-8859-1");
		}catch(IllegalArgumentException e){
			return url; // undecoded, as written
		}

		//取得できるcharsetが決まっていればその順番にトライアンドエラー
		for(Charset charset: decodeCharsets){
			// Each attempt uses a fresh decoder, which reports malformed input as a
			// CharacterCodingException by default; that exception moves the loop on to the next
			// charset.
			CharsetDecoder decoder = charset.newDecoder();
			try {
				return decoder.decode(ByteBuffer.wrap(b)).toString();
			} catch (CharacterCodingException e) {
				continue;
			}
		}

        // 最悪、プラットフォーム標準の文字コードでdecode
		return new String(b);
	}

    /**
     * URLを作成して返す
     * @param Context context
     * @param int urlPath
     * @param AppConstant appConstant
     * @return String
     */
    public static String makeUrl(Context context, int urlPath, AppConstant appConstant)  {
        // Result is scheme string + API-independent host + path string, or + "/" when urlPath is
        // 0.
        StringBuilder strBuf = new StringBuilder(256);
        strBuf.append(context.getString(appConstant.getUrlScheme()));
        strBuf.append(appConstant.getUrlHost());

        if (0 != urlPath) {
            strBuf.append(context.getString(urlPath));
        } else {
            strBuf.append("/");
        }

        return strBuf.toString();
    }

    /**
     * API 用 URLを作成して返す
     * @param Context context
     * @param int urlPath
     * @param AppConstant appConstant
     * @return String
     */
    public static String makeApiUrl(Context context, int urlPath, AppConstant appConstant)  {
        // Unlike makeUrl, a urlPath of 0 is not handled here: getString(0) throws
        // Resources.NotFoundException.
        StringBuilder strBuf = new StringBuilder(256);
        strBuf.append(context.getString(appConstant.getUrlScheme()));
        strBuf.append(appConstant.getUrlApiHost());
        strBuf.append(context.getString(urlPath));
        return strBuf.toString();
    }

}
