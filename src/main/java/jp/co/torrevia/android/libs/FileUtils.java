/*
 * Static file helpers: creating directories, copying a file as text, checking an image extension,
 * resolving a content URI to a MediaStore file path, and saving or loading one serialized object
 * in the app's private storage. TorreviaApi uses getPath to turn picture URIs into files it can
 * read. Failures are printed and swallowed: copyFile simply returns, saveObject returns false and
 * loadObject returns null. Callers can detect errors only through those results.
 */
package jp.co.torrevia.android.libs;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileUtils {

    /**
     * ディレクトリを作成します.
     * 
     * @param path
     */
    public static void makeDir(String path) {
        File dir = new File(path);
        // mkdirs also creates missing parents; an existing directory is left as it is, and the
        // boolean result is not checked.
        dir.mkdirs();
    }

    /**
     * ファイルをコピーします
     * 
     * @param srFile コピー元ファイルパス
     * @param dtFile コピー先ファイルパス
     */
    public static void copyFile(String srFile, String dtFile) {
        BufferedReader br = null;
        FileWriter fw = null;
        try {
            // FileReader decodes the source with the platform default charset and FileWriter
            // encodes it back the same way; an existing destination file is overwritten.
            br = new BufferedReader(new FileReader(srFile));
            fw = new FileWriter(dtFile);

            // 改行を含めてそのまま書き出す
            char[] buf = new char[1024];
            int len;
            while ((len = br.read(buf)) != -1) {
                fw.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing the reader still lets the
            // writer close; close errors are ignored.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * ファイルタイプを判定します.
     * 
     * @param filePathName
     * @return
     */
    public static boolean isImageFile(String filePathName) {
        // 拡張子で判定
        if (filePathName.endsWith(".jpg") || filePathName.endsWith(".JPG")
                || filePathName.endsWith(".jpeg")
                || filePathName.endsWith(".JPEG")
                || filePathName.endsWith(".png")
                || filePathName.endsWith(".PNG")
                || filePathName.endsWith(".gif")
                || filePathName.endsWith(".GIF")) {
            // The suffix match is case-sensitive: "a.jpg" and "a.JPG" pass, but "a.Jpg", "a.bmp"
            // and a name with no extension return false.
            return true;
        }
        return false;
    }

    /**
     * URIから直接ファイルのパスを取得します.
     * 
     * @param context
     * @param uri
     * @return
     */
    public static String getPath(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        String[] columns = {
                MediaStore.Images.ImageColumns.DATA
        };
        // The URI must resolve to at least one row that has a DATA column; only the first row's
        // value is returned.
        Cursor c = cr.query(uri, columns, null, null, null);
        c.moveToFirst();
        String path = c.getString(0);
        c.close();
        return path;
    }

    /**
     * objectをファイルとして保存します.
     * 
     * @param context
     * @param path
     * @param serializable
     * @return
     */
    public static boolean saveObject(Context context, String path,
            Serializable serializable) {
        FileOutputStream fos;
        ObjectOutputStream oos;
        boolean result = false;
        try {
            // ファイルオープン
            fos = context.openFileOutput(path, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(serializable);
            oos.close();
            fos.close();
            // result becomes true only after the object is written and both streams close without
            // an exception.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * ファイルからオブジェクトを読み込みます.
     * 
     * @param context
     * @param path
     * @return 読み込んだオブジェクト
     */
    public static Serializable loadObject(Context context, String path) {
        FileInputStream fis;
        ObjectInputStream ois;
        Serializable objects = null;
        try {
            // ファイルオープン
            fis = context.openFileInput(path);
            ois = new ObjectInputStream(fis);
            // A missing file or any read or cast failure ends in the catch and returns null, which
            // is also what a saved null reads back as.
            objects = (Serializable) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objects;
    }
}
