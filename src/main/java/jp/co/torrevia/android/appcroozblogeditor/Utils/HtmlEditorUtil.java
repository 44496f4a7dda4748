/*
 * Static helpers for the blog editor: a confirm-cancel dialog, a MediaStore path lookup, and
 * per-line text alignment on a Spannable. Alignment works on lines delimited by
 * BlogEditConstant.NEW_LINE_CHARACTER: getStartOfSentence and getEndOfSentence find the line
 * around a cursor, removeAlignmentSpan clears alignment spans there, and setSentenceAlignmentSpan
 * copies the spans found at one index onto that line. updateSettingPositionList groups consecutive
 * settings of one type into runs and appends each finished run to a list.
 */
package jp.co.torrevia.android.appcroozblogeditor.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.style.AlignmentSpan;

import java.util.ArrayList;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.bean.SettingPositionData;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;

public class HtmlEditorUtil
{


  /**
   * アラートダイアログを表示する
   * 
   * @param context
   * @param activity
   */
  public static void showAlertDialog(final Context context, final Activity activity)
  {
    // The builder takes the activity because a dialog needs an activity window; context only
    // supplies strings. Yes finishes that activity, No just dismisses the dialog.
    AlertDialog.Builder adb =
        new AlertDialog.Builder(activity);
    adb.setTitle(context.getString(R.string.btn_Cancel));
    adb.setMessage(context.getString(R.string.dialog_message_sure_cancel_edit_body));
    adb.setPositiveButton(context.getString(R.string.btn_Yes),
        new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int which)
          {
            activity.finish();
          }
        });
    adb.setNegativeButton(context.getString(R.string.btn_No),
        new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int which)
          {
            dialog.cancel();
          }
        });
    adb.show();
  }


  /**
   * Reads the MediaStore DATA column of the first row only, or returns null when the address gives
   * no cursor, no DATA column or no row. managedQuery ties the cursor to the activity's lifecycle.
   */
  public static String getRealPathFromURI(Uri contentUri, final Activity activity)
  {
    String [] proj={MediaStore.Images.Media.DATA};
    Cursor cursor = activity.managedQuery( contentUri,
                                              proj, // Which columns to return
                                              null,       // WHERE clause; which rows to return (all rows)
                                              null,       // WHERE clause selection arguments (none)
                                              null); // Order-by clause (default)
    int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    if (column_index == -1 || !cursor.moveToFirst()) {
      return null;
    }

    return cursor.getString(column_index);
      
  }

  /**
   * ｽﾊﾟﾝ用pxをｻｲｽﾞ指定用文字列に変換<br>
   * ※nullは返さない
   * 
   * @param size
   * @return
   */
  public static String getStrSize(int size)
  {
    // Plain decimal form, e.g. 12 gives "12".
    return String.valueOf(size);
  }
  
  
/**
 * referIndexの位置にあるalignmentSpanを、setIndexの属する文章に設定する。
 * @param s alignmentSpanを設定する対象のSpannableオブジェクト
 * @param referIndex 参照するalignmentSpanの位置
 * @param setIndex alignmentSpanを設定する範囲決定のためのカーソルポジション
 * @param isNewSpan true：新しいalignmentSpanを生成して設定する　false：参照したalignmentSpanをそのまま設定する
 */
  public static void setSentenceAlignmentSpan(Spannable s, int referIndex, int setIndex, boolean isNewSpan, Context context)
  {

    // Spans covering the character at referIndex are read before the removal below, so when
    // referIndex lies in the target line its spans are still in hand to re-apply; with none found,
    // the line ends up unaligned.
    AlignmentSpan[] as =  s.getSpans(referIndex, referIndex + 1, AlignmentSpan.class);
    // Example: with a line break at index 2 of a 5-character text and setIndex 4, start is 3 and
    // end is 5, so only the last line is aligned.
    int asStart = getStartOfSentence(s.toString(), setIndex);
    int asEnd = getEndOfSentence(s.toString(), setIndex);

    HtmlEditorUtil.removeAlignmentSpan(s, asStart, asEnd);

    for (int j = 0;j < as.length;j++ ) {
      if (isNewSpan) {
        // A new span copies only the alignment and leaves the source span where it was; the else
        // branch reuses the source object, and since one span object holds one range, that moves
        // it onto this line.
        s.setSpan(new AlignmentSpan.Standard(as[j].getAlignment()), asStart,
          asEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {
        s.setSpan(as[j], asStart,
            asEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
      }
    }
   
  }
  
  
  /**
   * 選択文字列の属する文章のStart点を返す。
   * @param cursorPosition カーソルポジション
   */

  public static int getStartOfSentence(final String text, final int cursorPosition) {
    int startPosition = 0;
    // substring throws unless 0 <= cursorPosition <= text length; the start is just past the last
    // break before the cursor, or 0 on the first line.
    String probableText = text.substring(0, cursorPosition);
    int lineBreakPosition = probableText.lastIndexOf(BlogEditConstant.NEW_LINE_CHARACTER);

    if (lineBreakPosition != -1) {
      startPosition = lineBreakPosition + 1;
    }
    return startPosition;
  }

  /**
   * 選択文字列の属する文章のEnd点を返す。
   * @param cursorPosition カーソルポジション
   */

  public static int getEndOfSentence(final String text, final int cursorPosition) {
    int endPosition = text.length();

    // The end includes the break character itself, so the range covers the line and its
    // terminating break; a cursor sitting on a break ends the range right after it, and the last
    // line or a cursor at the end gives the text length.
    if (cursorPosition < endPosition) {
      int lineBreakPosition = text.indexOf(BlogEditConstant.NEW_LINE_CHARACTER, cursorPosition);
      if (lineBreakPosition != -1) {
        endPosition = lineBreakPosition + 1;
      }
    }

    return endPosition;
  }

  
  /**
   * 指定範囲にあるalignmentSpanを削除する。
   * @param s alignmentSpanを削除する対象のSpannableオブジェクト
   * @param start 開始点
   * @param end 終了点
   */
  public static void removeAlignmentSpan(Spannable s, int start, int end)
  {  
    
    // All spans are collected first and then removed one by one.
    AlignmentSpan []removeAs = s.getSpans(start, end, AlignmentSpan.class);
    for (int i = 0;i < removeAs.length;i++ ) {
      s.removeSpan(removeAs[i]);
    }
    
  }
  

  /**
   * referIndexの位置にあるalignmentSpanを、setIndexの属する文章に設定する。
   * @param s alignmentSpanを設定する対象のSpannableオブジェクト
   * @param referIndex 参照するalignmentSpanの位置
   * @param setIndex alignmentSpanを設定する範囲決定のためのカーソルポジション
   * @param isNewSpan true：新しいalignmentSpanを生成して設定する　false：参照したalignmentSpanをそのまま設定する
   */
    public static void setSentenceAlignmentSpan(Spannable s, int referIndex, int setIndex, boolean isNewSpan)
    {

      // Same steps as the overload that also takes a Context.
      AlignmentSpan[] as =  s.getSpans(referIndex, referIndex + 1, AlignmentSpan.class);

      int asStart = getStartOfSentence(s.toString(), setIndex);
      int asEnd = getEndOfSentence(s.toString(), setIndex);

      HtmlEditorUtil.removeAlignmentSpan(s, asStart, asEnd);

      for (int j = 0;j < as.length;j++ ) {
        if (isNewSpan) {
          s.setSpan(new AlignmentSpan.Standard(as[j].getAlignment()), asStart,
            asEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
          s.setSpan(as[j], asStart,
              asEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
        }
      }
     
    }
    
    
  /**
   * 設定情報リストを更新、またはリストに追加する。
   * 
   * @param settingPositionList
   *          設定情報リスト
   * @param settingPosition
   *          更新する設定情報
   * @param position
   *          新規作成時の設定情報の位置
   * @param type
   *          設定の種類。1の場合は文字数を2、それ以外は1として数える。
   * @return 最新（更新された、または新規作成された）設定情報。
   */
  public static SettingPositionData updateSettingPositionList(
      ArrayList<SettingPositionData> settingPositionList, SettingPositionData settingPosition,
      int position, int type) {
    // Type 1 adds 2 to a run's count; every other type adds 1.
    int count = 1;
    if (type == 1) {
      count = 2;
    }

    if (settingPosition != null) {
      // A type change closes the current run: it is appended and a new run starts at position.
      // Trace: null, type 0 at 5 gives (5,1,0); type 0 again gives count 2; type 1 at 7 appends
      // (5,2,0) and returns (7,2,1). The returned run is not added here, so the caller passes it
      // back each time and must append the last one itself.
      if (settingPosition.type != type) {
        settingPositionList.add(settingPosition);
        // 種類が変化した。
        settingPosition = null;
      }
    }

    if (settingPosition == null) {
      settingPosition = new SettingPositionData(position, count, type);
    } else {
      settingPosition.count += count;
    }
    return settingPosition;
  }
}
