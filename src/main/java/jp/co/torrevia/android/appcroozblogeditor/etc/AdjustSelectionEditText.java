/*
 * Keeps a selection from ending partway through markup text covered by an ImageSpan, by pushing
 * its edges past the tag's closing '>' each time the selection changes.
 */
package jp.co.torrevia.android.appcroozblogeditor.etc;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * ImageSpan範囲選択時のEditText
 * マークアップの範囲選択状態をなくす
 *
 */
public class AdjustSelectionEditText extends EditText{

	public AdjustSelectionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		Spannable str = getText();
		int start = getSelectionStart();
		int end = getSelectionEnd();

		if(start != end){
			// Orders the bounds, since the selection start can lie after its end when the
			// selection was made backwards.
			if(start > end){
				int tmp = start;
				start = end;
				end = tmp;
			}
			int startAdjusted = start;
			int endAdjusted = end;

			if(start != 0){
				if(start != this.length()){
					ImageSpan[] is1 = str.getSpans(start, start + 1, ImageSpan.class);
					if(is1.length > 0){
						if(!String.valueOf(str.charAt(start)).equals("<")){
							// Example: in "ab<img>cd" with a span over "<img>" (2..6), a start of
							// 4 finds '>' at 6 and becomes 4 + 6 - 4 + 1 = 7, just past the tag.
							startAdjusted += str.toString().indexOf(">", start) - start + 1;
						}
					}
				}
			}
			if(end != 0){
				if(end != this.length()){
					ImageSpan[] is2 = str.getSpans(end - 1, end, ImageSpan.class);
					if(is2.length > 0){
						if(!String.valueOf(str.charAt(end - 1)).equals(">")){
							endAdjusted += str.toString().indexOf(">", end) - end + 1;
						}
					}
				}
			}
			setSelection(startAdjusted, endAdjusted);
		}
	}
}
