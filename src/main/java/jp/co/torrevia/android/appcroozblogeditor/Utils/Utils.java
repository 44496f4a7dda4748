/*
 * Converts between the editor's spannable rich text and a small HTML subset, and manages the
 * per-blog folders, the draft JSON files and the decoration table in SQLite. htmlToRichText scans
 * HTML one character at a time, keeps the open style in a SpanBean and applies it through
 * decorateText; richTextToHtml goes the other way, reading each character's style back with
 * AnalyzeSpan. Both sides treat "#00000000" as "no colour", size 0 as "no size", and the same two
 * marquee marker background colours as a code. Folder paths all come from getFolderPath, which the
 * draft, makeDirectory and decoration-sync methods build on. syncDecome combines checkDecome,
 * saveDecome, insertDecome, getDecome and myDecomeDelete so that the stored decorations match a
 * downloaded list.
 */
package jp.co.torrevia.android.appcroozblogeditor.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.activity.HtmlEditor;
import jp.co.torrevia.android.appcroozblogeditor.activity.PostActivity;
import jp.co.torrevia.android.appcroozblogeditor.bean.DraftBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.ImageListBean;
import jp.co.torrevia.android.appcroozblogeditor.bean.SpanBean;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.appcroozblogeditor.etc.DatabaseHelper;

import net.arnx.jsonic.JSON;

import org.ccil.cowan.tagsoup.Parser;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 
 * Utilsクラス
 */
public class Utils {

    /**
     * Log tag used by myDecomeDelete, saveBlogID, loadBlogID and syncDecome.
     */
    public static final String TAG = "Utils";

    /**
     * SpanBeanを解析してSpanBeanを取得
     * 
     * @param spannedText
     * @param i
     * @return spanBean
     */
    public static SpanBean AnalyzeSpan(Spannable spannedText, int i) {
        // Reads each span kind that covers the single character at index i and records it in a
        // fresh SpanBean. When several spans of one kind overlap, the loop keeps the last one
        // returned. Fields with no covering span keep SpanBean's defaults. richTextToHtml calls
        // this once per character, and htmlToRichText calls it to capture the style of an escaped
        // entity before shrinking it.
        SpanBean spanBean = new SpanBean();
        // 文字の色を取得
        ForegroundColorSpan fcs[] = spannedText.getSpans(i, i + 1, ForegroundColorSpan.class);
        for (int k = 0; k < fcs.length; k++) {
            // 16進数色コード（6桁)を取得
            String textColor = Integer.toHexString(fcs[k].getForegroundColor());
            // Integer.toHexString of an opaque ARGB colour gives eight digits, e.g. 0xFFFF0000
            // gives "ffff0000"; substring(2, 8) drops the alpha byte and leaves "#ff0000". The
            // foreground spans decorateText creates come from "#rrggbb" strings, so they are
            // opaque.
            textColor = "#" + textColor.substring(2, 8);
            spanBean.setTextColor(textColor);
        }

        // 文字の大きさを取得
        AbsoluteSizeSpan bss[] = spannedText.getSpans(i, i + 1, AbsoluteSizeSpan.class);
        for (int k = 0; k < bss.length; k++) {
            int textSize = bss[k].getSize();
            spanBean.setTextSize(textSize);
        }

        // 文字の位置を取得
        AlignmentSpan ass[] = spannedText.getSpans(i, i + 1, AlignmentSpan.class);
        for (int k = 0; k < ass.length; k++) {
            Alignment textAlignment = ass[k].getAlignment();
            spanBean.setTextAlignment(textAlignment);
        }

        // 文字の背景色を取得(マルキーの確認)
        BackgroundColorSpan bcs[] = spannedText.getSpans(i, i + 1, BackgroundColorSpan.class);
        for (int k = 0; k < bcs.length; k++) {
            // 16進数色コード（8桁)を取得
            String textBackgroundColor = Integer.toHexString(bcs[k].getBackgroundColor());
            // The background keeps all eight digits, alpha included, so marker colours such as
            // "#3300ff00" come back as exactly the strings htmlToRichText stored, and
            // richTextToHtml can compare them as text.
            textBackgroundColor = "#" + textBackgroundColor;
            spanBean.setTextBackgroundColor(textBackgroundColor);
        }

        // URLの取得（リンクの確認）
        URLSpan us[] = spannedText.getSpans(i, i + 1, URLSpan.class);
        for (int k = 0; k < us.length; k++) {
            String url = us[k].getURL();
            spanBean.setUrl(url);
            Log.d("url" + k + ":", String.valueOf(us[k].getURL()));
        }
        
        // 画像を取得
        ImageSpan[] imageSpans = spannedText.getSpans(i, i + 1, ImageSpan.class);
        // Only the presence of an ImageSpan matters. richTextToHtml uses this flag to write the
        // "<img ...>" characters under the image literally instead of escaping them.
        for (int k = 0; k < imageSpans.length; k++) { 
            spanBean.setFlgImageSpan(true);
        }
        return spanBean;
    }

    /**
     * HTMLをヘッダー・フッター付きに変換してリッチテキスト形式に変換
     * 
     * @param editHtml
     * @param activity
     * @param display
     * @param dispWidth
     * @return htmlString
     * @throws Exception
     */
    public static Spannable htmlToRichText(String editHtml, Activity activity,
            Display display, float dispWidth) throws Exception {

        // Empty input returns null rather than an empty Spannable, so callers must check for null.
        if (editHtml.equals("")) {
            return null;
        }

        // bodyのstyleを取得
        int endTagPos = editHtml.indexOf(">");
        // The first tag is taken to be the body tag, which richTextToHtml always writes first. Its
        // background colour runs from "background-color:" to the first ';' in the tag, e.g. `<body
        // style="background-color:#ffcc00;">` gives "#ffcc00". The colour is handed to HtmlEditor
        // as a side effect; without the style, "#00000000" is handed over.
        String bodyTag = editHtml.substring(0, endTagPos);
        int posStyleStart = bodyTag.indexOf("background-color:");
        int posStyleEnd = bodyTag.indexOf(";");
        if (posStyleStart != -1 && posStyleEnd != -1) {
            String hexColorCode = bodyTag.substring(posStyleStart + "background-color:".length(), posStyleEnd);
            hexColorCode = hexColorCode.replace(" ", "");
            HtmlEditor.setBackgroundColor(hexColorCode);
        } else {
            HtmlEditor.setBackgroundColor("#00000000");
        }

        // タグ・ヘッダ・フッターを除いてbodyタグのみを取得
        int bodyTagPos = editHtml.indexOf(">") + 1;
        int bodytagEndTag = editHtml.lastIndexOf("</body>");
        // Keeps only the text between the first '>' and the last "</body>", so the input must
        // begin with the body tag and contain its closing tag.
        editHtml = editHtml.substring(bodyTagPos, bodytagEndTag);

        // HTMLのタグがきたら当該タグを処理してタグの情報を取得、終了タグだったら保持
        // テキストであれば保存して次の以後を処理
        SpannableStringBuilder htmlString = new SpannableStringBuilder();
        // spanBean is the style now open during the scan. Closing tags clear parts of it, and a
        // closing div or center replaces it. alignSettingStart is where the current block's
        // AlignmentSpan begins in htmlString. preTextAlignment is the alignment of the last closed
        // block, which is reused for lines made by <br>.
        SpanBean spanBean = new SpanBean();
        Alignment preTextAlignment = Alignment.ALIGN_NORMAL;
        int alignSettingStart = 0;
        // The index is moved past each whole tag at the end of the tag branch, and one extra step
        // for a surrogate pair, so each source character is consumed once.
        for (int i = 0; i < editHtml.length(); i++) {
            String tmpStr = String.valueOf(editHtml.charAt(i));
            if (tmpStr.equals("<")) {
                int tmpStartPos = i;
                // tagValue is the tag without its angle brackets, e.g. `font size="3"` for `<font
                // size="3">`.
                int tmpEndPos = editHtml.indexOf(">", i) + 1;
                String tagValue = editHtml.substring(tmpStartPos + 1,
                        tmpEndPos - 1);
                // The first character decides the branch: '/' marks a closing tag, and anything
                // else is an opening tag.
                String endTag = tagValue.substring(0, 1);
                /** 終了タグでデコレイトの処理をする *********************************************/
                if (endTag.equals("/")) {
                    if (tagValue.equals("/div") || tagValue.equals("/center")) {
                        // The default alignment range ends at the current end of the text; it
                        // stays that way when this closing tag is the last thing in the body.
                        int alignmentStartPos = htmlString.length() - 1;
                        int alignmentEndPos = htmlString.length();
                        int nowPos = i;
                        // lastPos is where this closing tag would start if it ended the body. For
                        // the body "ab</div>" (length 8) with tag "/div", lastPos = 8 - 6 = 2,
                        // which equals i, so no newline is added. This keeps the result from
                        // ending with an empty line.
                        int lastPos = editHtml.length()
                                - (tagValue.length() + 2);
                        if (nowPos != lastPos) {
                            htmlString = htmlString
                                    .append(BlogEditConstant.NEW_LINE_CHARACTER);
                            int retTextStartPos = htmlString.length() - 1;
                            int retTextEndPos = htmlString.length();
                            // The newline gets the block's style so that its size and colour match
                            // the text it ends.
                            decorateText(spanBean, htmlString, retTextStartPos,
                                    retTextEndPos, false, activity);
                            alignmentEndPos = retTextEndPos;
                        }
                        // Alignment covers everything from the previous block boundary through the
                        // newline. The next block then starts at that point with a new SpanBean,
                        // so no style carries across a div boundary.
                        htmlString.setSpan(new AlignmentSpan.Standard(spanBean
                                .getTextAlignment()), alignSettingStart,
                                alignmentEndPos,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        preTextAlignment = spanBean.getTextAlignment();
                        alignSettingStart = alignmentEndPos;
                        spanBean = new SpanBean();
                    } else if (tagValue.equals("/span") || tagValue.equals("/font")) {
                        // Closing a span or font clears both colour and size, even if the tag set
                        // only one of them; an outer span's style is not restored.
                        spanBean.setTextColor("#00000000");
                        spanBean.setTextSize(0);
                    } else if (tagValue.equals("/marquee")) {
                        // Closing a marquee clears only the marker background, leaving colour,
                        // size and link as they are.
                        spanBean.setTextBackgroundColor("#00000000");
                    } else if(tagValue.equals("/a")) {
                        // An empty URL is the "no link" value that decorateText tests for.
                        spanBean.setUrl("");
                    }
                } else {
                    /** 開始タグで取得する *****************************************/
                    // 不要文字を除去
                    int space = tagValue.indexOf(" ");
                    // The tag name is the text before the first space. Attributes are then found
                    // with plain indexOf on the whole tag text instead of being parsed, so each
                    // lookup assumes the name="value" form with double quotes and no spaces around
                    // '='.
                    String tmpTag;
                    if (space != -1) {
                        tmpTag = tagValue.substring(0, space);
                    } else {
                        tmpTag = tagValue;
                    }
                    if (tmpTag.equals("br")) {
                        int nowPos = i;
                        // Same final-position test as for closing divs: a <br> at the very end of
                        // the body adds no newline.
                        int lastPos = editHtml.length()
                                - (tagValue.length() + 2);
                        if (nowPos != lastPos) {
                            htmlString = htmlString
                                    .append(BlogEditConstant.NEW_LINE_CHARACTER);
                            int retTextStartPos = htmlString.length() - 1;
                            int retTextEndPos = htmlString.length();
                            decorateText(spanBean, htmlString, retTextStartPos,
                                    retTextEndPos, false, activity);
                            // A <br> line takes the alignment of the last closed block rather than
                            // the open spanBean. alignSettingStart then moves past it, so the
                            // enclosing block's alignment starts after this line.
                            htmlString.setSpan(new AlignmentSpan.Standard(
                                    preTextAlignment), retTextStartPos,
                                    retTextEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            alignSettingStart = retTextEndPos;
                        }
                    }
                    if (tmpTag.equals("div")) {
                        // The value is read after `align="`. "center" maps to ALIGN_CENTER and
                        // "right" to ALIGN_OPPOSITE. Any other value, or no align attribute at
                        // all, gives ALIGN_NORMAL, which richTextToHtml writes back as
                        // align="left".
                        int posStartAligin = tagValue.indexOf("align");
                        if (posStartAligin != -1) {
                            posStartAligin = posStartAligin
                                    + "align=\"".length();
                            int posEndAlign = tagValue.indexOf("\"",
                                    posStartAligin);
                            String aligin = tagValue.substring(posStartAligin,
                                    posEndAlign);
                            if (aligin.equals("center")) {
                                spanBean
                                        .setTextAlignment(Alignment.ALIGN_CENTER);
                            } else if (aligin.equals("right")) {
                                spanBean
                                        .setTextAlignment(Alignment.ALIGN_OPPOSITE);
                            } else {
                                spanBean
                                        .setTextAlignment(Alignment.ALIGN_NORMAL);
                            }
                        } else {
                            spanBean.setTextAlignment(Alignment.ALIGN_NORMAL);
                        }
                    }
                    if (tmpTag.equals("center")) {
                        spanBean.setTextAlignment(Alignment.ALIGN_CENTER);
                    }
                    if (tmpTag.equals("font")) {
                        int posStartSize = tagValue.indexOf("size");
                        // If "px" appears anywhere after the value starts, the value is read as
                        // pixels, e.g. size="14px" gives 14. Otherwise the 1 to 7 scale is mapped
                        // by the chain below, e.g. size="3" gives 16. Values not listed give 0,
                        // which means no size.
                        if (posStartSize != -1) {
                            posStartSize = posStartSize + "size=\"".length();
                            int posEndSize = tagValue.indexOf("\"", posStartSize);
                            String displaySize = tagValue.substring(
                                    posStartSize, posEndSize);
                            displaySize = displaySize.replace(" ", "");
                            int posPx = tagValue.indexOf("px",
                                    posStartSize);
                            int intDisplaySize = 0;
                            if (posPx != -1) {
                                intDisplaySize = Integer.parseInt(displaySize
                                        .replace("px", ""));
                            } else {
                                if (displaySize.equals("1")) {
                                    displaySize = "10";
                                } else if (displaySize.equals("2")) {
                                    displaySize = "13";
                                } else if (displaySize.equals("3")) {
                                    displaySize = "16";
                                } else if (displaySize.equals("4")) {
                                    displaySize = "18";
                                } else if (displaySize.equals("5")) {
                                    displaySize = "24";
                                } else if (displaySize.equals("6")) {
                                    displaySize = "32";
                                } else if (displaySize.equals("7")) {
                                    displaySize = "48";
                                } else if (displaySize.equals("-8")) {
                                    displaySize = "9";
                                } else {
                                    displaySize = "0";
                                }
                                intDisplaySize = Integer.parseInt(displaySize);
                            }
                            spanBean.setTextSize(intDisplaySize);
                        }
                        // The colour value runs from `color="` to the next double quote, with
                        // spaces removed.
                        int posStartColor = tagValue.indexOf("color");
                        if (posStartColor != -1) {
                            posStartColor = posStartColor + "color=\"".length();
                            int posEndColor = tagValue
                                    .indexOf("\"", posStartColor);
                            String displayColor = tagValue.substring(
                                    posStartColor, posEndColor);
                            displayColor = displayColor.replace(" ", "");
                            int posStartRgb = displayColor.indexOf("rgb(");
                            // rgb(r,g,b) becomes #rrggbb. Each part is turned to hex, a "0" is put
                            // in front, and the rightmost two digits are kept, e.g. rgb(255,0,10)
                            // gives "ff", "00", "0a", so "#ff000a". Other forms such as "#ff0000"
                            // pass through unchanged and must later be accepted by
                            // Color.parseColor in decorateText.
                            if (posStartRgb != -1) {
                                posStartRgb = posStartRgb + "rgb(".length();
                                posEndColor = displayColor.indexOf(")");
                                String RgbString = displayColor.substring(
                                        posStartRgb, posEndColor);
                                String rgbArray[] = RgbString.split(",");
                                int displayColorR = Integer
                                        .valueOf(rgbArray[0]);
                                int displayColorG = Integer
                                        .valueOf(rgbArray[1]);
                                int displayColorB = Integer
                                        .valueOf(rgbArray[2]);
                                String strColorR = Integer
                                        .toHexString(displayColorR);
                                String strColorG = Integer
                                        .toHexString(displayColorG);
                                String strColorB = Integer
                                        .toHexString(displayColorB);
                                strColorR = substringFromRight("0" + strColorR,
                                        2);
                                strColorG = substringFromRight("0" + strColorG,
                                        2);
                                strColorB = substringFromRight("0" + strColorB,
                                        2);
                                displayColor = "#" + strColorR + strColorG
                                        + strColorB;
                            }
                            spanBean.setTextColor(displayColor);
                        }
                    }
                    if (tmpTag.equals("span")) {
                        // For span, the size comes from the inline style, from "font-size:" up to
                        // the next ';'. CSS keywords map to pixel values, e.g. "small" gives 13.
                        // Other values lose spaces and "px", e.g. " 20px" gives 20. A value that
                        // still does not parse leaves size 0.
                        int posStartSize = tagValue.indexOf("font-size:");
                        if (posStartSize != -1) {
                            posStartSize = posStartSize
                                    + "font-size:".length();
                            int posEndSize = tagValue.indexOf(";", posStartSize);
                            String displaySize = tagValue.substring(
                                    posStartSize, posEndSize);
                            if (displaySize.equals("xx-small")) {
                                displaySize = "9";
                            } else if (displaySize.equals("x-small")) {
                                displaySize = "10";
                            } else if (displaySize.equals("small")) {
                                displaySize = "13";
                            } else if (displaySize.equals("medium")) {
                                displaySize = "16";
                            } else if (displaySize.equals("large")) {
                                displaySize = "18";
                            } else if (displaySize.equals("x-large")) {
                                displaySize = "24";
                            } else if (displaySize.equals("xx-large")) {
                                displaySize = "32";
                            } else {
                                displaySize = displaySize.replace(" ", "");
                                displaySize = displaySize.replace("px", "");
                            }
                            int intDisplaySize = 0;
                            try {
                                intDisplaySize = Integer.parseInt(displaySize);
                            } catch (Exception err) {
                                // 指定サイズ以外が設定されている場合
                            }

                            spanBean.setTextSize(intDisplaySize);
                        }
                        // The colour is read from "color:" to the next ';' and converted the same
                        // way as the font colour, so both tags store a colour in one form.
                        int posStartColor = tagValue.indexOf("color:");
                        if (posStartColor != -1) {
                            posStartColor = posStartColor + "color:".length();
                            int posEndColor = tagValue.indexOf(";",
                                    posStartColor);
                            String displayColor = tagValue.substring(
                                    posStartColor, posEndColor);
                            displayColor = displayColor.replace(" ", "");
                            int posStartRgb = displayColor.indexOf("rgb(");
                            if (posStartRgb != -1) {
                                posStartRgb = posStartRgb + "rgb(".length();
                                posEndColor = displayColor.indexOf(")");
                                String RgbString = displayColor.substring(
                                        posStartRgb, posEndColor);
                                String rgbArray[] = RgbString.split(",");
                                int displayColorR = Integer
                                        .valueOf(rgbArray[0]);
                                int displayColorG = Integer
                                        .valueOf(rgbArray[1]);
                                int displayColorB = Integer
                                        .valueOf(rgbArray[2]);
                                String strColorR = Integer
                                        .toHexString(displayColorR);
                                String strColorG = Integer
                                        .toHexString(displayColorG);
                                String strColorB = Integer
                                        .toHexString(displayColorB);
                                strColorR = substringFromRight("0" + strColorR,
                                        2);
                                strColorG = substringFromRight("0" + strColorG,
                                        2);
                                strColorB = substringFromRight("0" + strColorB,
                                        2);
                                displayColor = "#" + strColorR + strColorG
                                        + strColorB;
                            }
                            spanBean.setTextColor(displayColor);
                        }
                    }
                    // A marquee is not animated in the editor; its kind is stored as a translucent
                    // background colour. direction="left" gives "#3300ff00", behavior="alternate"
                    // gives "#330000ff", and a bare <marquee> with no attributes gives
                    // "#3300ff00". richTextToHtml turns these two colours back into the same
                    // attributes. When both attributes are present, behavior wins because it is
                    // checked second.
                    if (tmpTag.equals("marquee")) {
                        int posStartWay = tagValue.indexOf("direction");
                        if (posStartWay != -1) {
                            posStartWay = posStartWay + "direction=\"".length();
                            int posEndWay = tagValue.indexOf("\"", posStartWay);
                            String displayWay = tagValue.substring(
                                    posStartWay, posEndWay);
                            if (displayWay.equals("left")) {
                                spanBean
                                        .setTextBackgroundColor("#3300ff00");
                            }
                        }
                        int posStartBehavior = tagValue.indexOf("behavior");
                        if (posStartBehavior != -1) {
                            posStartBehavior = posStartBehavior
                                    + "behavior=\"".length();
                            int posEndBehavior = tagValue.indexOf("\"",
                                    posStartBehavior);
                            String displayBehavior = tagValue.substring(
                                    posStartBehavior, posEndBehavior);
                            if (displayBehavior.equals("alternate")) {
                                spanBean
                                        .setTextBackgroundColor("#330000ff");
                            }
                        }
                        // tmpTag equals tagValue only when the tag text has no space, that is, no
                        // attributes at all.
                        if (tmpTag.equals(tagValue)) {
                            spanBean.setTextBackgroundColor("#3300ff00");
                        }
                    }
                    // The href value runs from `href="` to the next double quote, and the link
                    // stays on until "</a>" clears it.
                    if (tmpTag.equals("a")) {
                        // URLを取得
                        int posStartUrl = tagValue.indexOf("href");
                        if (posStartUrl != -1) {
                            posStartUrl = posStartUrl + "href=\"".length();
                            int posEndUrl = tagValue.indexOf("\"", posStartUrl);
                            String url = tagValue.substring(posStartUrl,
                                    posEndUrl);
                            spanBean.setUrl(url);
                        }
                    }
                    if (tmpTag.equals("img")) {
                        // The img tag is rebuilt from id, src and width only, in that order, and
                        // the rebuilt text becomes the characters under the ImageSpan. The
                        // editor's plain text therefore contains "<img ...>", which richTextToHtml
                        // later writes out unescaped.
                        String idString = "";
                        String srcString = "";
                        String widthString = "";
                        int posStartWay = tagValue.indexOf("id");
                        if (posStartWay != -1) {
                            posStartWay = posStartWay + "id=\"".length();
                            int posEndWay = tagValue.indexOf("\"", posStartWay);
                            idString = tagValue.substring(posStartWay, posEndWay);
                        }
                        posStartWay = tagValue.indexOf("src");
                        if (posStartWay != -1) {
                            // The character right after "src=" is taken as the quote, so src="..."
                            // and src='...' both work; adding the length of `src="` skips either
                            // quote, since both are one character.
                            char separation = tagValue.substring("src=".length()
                                    + posStartWay, "src=".length() + posStartWay + 1)
                                    .charAt(0);
                            posStartWay = posStartWay + "src=\"".length();
                            int posEndWay = tagValue.indexOf(separation,
                                    posStartWay);
                            srcString = tagValue.substring(posStartWay,
                                    posEndWay);
                        }
                        posStartWay = tagValue.indexOf("width");
                        if (posStartWay != -1) {
                            posStartWay = posStartWay + "width=\"".length();
                            int posEndWay = tagValue.indexOf("\"", posStartWay);
                            widthString = tagValue.substring(posStartWay, posEndWay);
                            widthString = widthString.replace("px", "");
                        }
                        SpannableStringBuilder imageSpan = new SpannableStringBuilder();
                        imageSpan = imageSpan.append("<img");
                        if (idString.length() > 0) {
                            imageSpan = imageSpan.append(" id=\"" + idString + "\"");
                        }
                        if (srcString.length() > 0) {
                            imageSpan = imageSpan.append(" src=\"" + srcString + "\"");
                        }
                        if (widthString.length() > 0) {
                            imageSpan = imageSpan.append(" width=\"" + widthString + "\"");
                        }
                        imageSpan = imageSpan.append(">");
                        // The file name is everything after the first '.' in src, added to the
                        // base folder constant, e.g. "./12/EDIT/a.jpg" gives "/12/EDIT/a.jpg". If
                        // src has no '.', indexOf gives -1, the start becomes 0, and the whole src
                        // is used.
                        int startPos = srcString.indexOf(".") + 1;
                        int srcLength = srcString.length();
                        String fileName = srcString.substring(startPos, srcLength);
                        String filePath = BlogEditConstant.TORREVIA_FOLDER_PATH + fileName;
                        Bitmap srcBMP = ImageUtils.getThumbnailBitmap(activity, filePath);
                        // When the thumbnail cannot be loaded, the tag is dropped from the rich
                        // text completely, so a later richTextToHtml will not contain it.
                        if (srcBMP == null) {
                            Log.e("fileNotFound", "filePath:"+filePath);
                        } else {
                            // Images at least 90% as wide as the display (648 px on a 720 px
                            // display) are first scaled by ImageUtils. Both branches then attach
                            // an ImageSpan covering the whole tag text.
                            if (srcBMP.getWidth() >= ((int) (display.getWidth() * 0.9))) {
                                srcBMP = ImageUtils.resizeBitmapToDisplaySize(activity, srcBMP);
                                imageSpan.setSpan(new ImageSpan(activity, srcBMP, ImageSpan.ALIGN_BOTTOM), 0, imageSpan.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                imageSpan.setSpan(new ImageSpan(activity, srcBMP, ImageSpan.ALIGN_BOTTOM), 0, imageSpan.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            // The image copies only the alignment, the marquee background and the
                            // link from the open style; size and colour are not copied.
                            SpanBean imageSpanBean = new SpanBean();
                            imageSpanBean.setTextAlignment(spanBean.getTextAlignment());
                            imageSpanBean.setTextBackgroundColor(spanBean.getTextBackgroundColor());
                            if(!spanBean.getUrl().equals("")) {
                                imageSpanBean.setUrl(spanBean.getUrl());
                            }
                            decorateText(imageSpanBean, imageSpan, 0, imageSpan.length(), false, activity);
                            htmlString.append(imageSpan);
                        }
                    }
                }
                // Moves past the rest of the tag: the tag text plus its closing bracket, with the
                // loop's own i++ covering the last step.
                i = i + tagValue.length() + 1;
            } else {
                /** テキストデータを処理 **************************************************/
                int tmpStartPos;
                int tmpEndPos;
                boolean highSurrogateFlg;
                // A surrogate pair is appended as one unit so that spans never split it, and the
                // flag tells decorateText to apply only the link and background spans to it. The
                // low surrogate is assumed to follow at i + 1.
                if (Character.isHighSurrogate(editHtml.charAt(i))) {
                    highSurrogateFlg = true;
                    htmlString = htmlString.append(editHtml.charAt(i));
                    htmlString = htmlString.append(editHtml.charAt(i + 1));
                    tmpStartPos = htmlString.length() - 2;
                    tmpEndPos = htmlString.length();
                    i++;
                } else {
                    highSurrogateFlg = false;
                    htmlString = htmlString.append(editHtml.charAt(i));
                    tmpStartPos = htmlString.length() - 1;
                    tmpEndPos = htmlString.length();
                }
                decorateText(spanBean, htmlString, tmpStartPos,
                        tmpEndPos, highSurrogateFlg, activity);
            }
        }
        
        // エスケープされた "<" ">" を元の文字に戻す
        String editText = htmlString.toString();
        // The scan copies escaped "&lt;" and "&gt;" as four literal characters each. These loops
        // replace each one with its single character in both editText and htmlString, so the
        // indexOf positions in editText stay in line with htmlString. The style of the entity's
        // first character is read first and applied again, because the replacement changes the
        // span ranges over that text. No other entities are decoded.
        boolean exeFlg = true;
        while(exeFlg) {
            int startPosl = editText.indexOf("&lt;");
            if(startPosl != -1) {
                SpanBean lSpanBean = AnalyzeSpan(htmlString, startPosl);
                editText = editText.substring(0,startPosl) + "<" + editText.substring(startPosl + 4);
                htmlString.replace(startPosl, startPosl + 4, "<");
                decorateText(lSpanBean, htmlString, startPosl, startPosl + 1, false, activity);
            } else {
                exeFlg = false;
            }
        }
        exeFlg = true;
        while(exeFlg) {
            int startPosR = editText.indexOf("&gt;");
            if(startPosR != -1) {
                SpanBean rSpanBean = AnalyzeSpan(htmlString, startPosR);
                editText = editText.substring(0,startPosR) + ">" + editText.substring(startPosR + 4);
                htmlString.replace(startPosR, startPosR + 4, ">");
                decorateText(rSpanBean, htmlString, startPosR, startPosR + 1, false, activity);
            } else {
                exeFlg = false;
            }
        }
        return htmlString;
    }
    
    /**
     * テキスト内容からSpanBeanに基づきテキストにデコレイトする
     * 
     * @param spanBean
     * @param sb
     * @param start
     * @param end
     * @param highSurrogateFlg
     */
    public static void decorateText(SpanBean spanBean,
            SpannableStringBuilder sb, int start, int end,
            boolean highSurrogateFlg, Activity activity) {
        // Applies the bean's style to sb from start to end. A link is added when the URL is not
        // empty, a dip-based size is always added (0 when unset), and foreground and background
        // are added unless they hold "#00000000". Every span is exclusive at both ends, so text
        // typed at either boundary does not extend it. Colour strings must be accepted by
        // Color.parseColor, which throws IllegalArgumentException otherwise.
        if(!spanBean.getUrl().equals("")) {
            Log.d("getUrl:", spanBean.getUrl() + "end");
            sb.setSpan(new URLSpan(spanBean.getUrl()),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Surrogate pairs get no size or foreground span, so those characters keep the default
        // size and colour, and AnalyzeSpan later reports neither for them.
        if (!highSurrogateFlg) {
            // サイズを設定
            int displaySize = spanBean.getTextSize();
            sb.setSpan(new AbsoluteSizeSpan(displaySize, true), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 文字の色を設定
            if (!spanBean.getTextColor().equals("#00000000")) {
                sb.setSpan(
                        new ForegroundColorSpan(Color.parseColor(spanBean.getTextColor())),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // 文字の背景色を設定
        if (!spanBean.getTextBackgroundColor().equals("#00000000")) {
            sb.setSpan(new BackgroundColorSpan(Color.parseColor(spanBean
                    .getTextBackgroundColor())), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 指定したファイルを読み出して文字列として返却
     * 
     * @param spotPath
     *            読み込みファイルのあるpath
     * @return コンテンツ文字列
     */
    public static String readSDCard(String spotPath) {
        // Reads the file with readLine, so line breaks are dropped and the lines are joined, e.g.
        // "a\nb" gives "ab". FileReader uses the platform default charset. A missing file or a
        // read error is logged and gives "", because content is assigned only after the loop
        // finishes.
        String content = "";
        BufferedReader buffer = null;
        StringBuilder sb = new StringBuilder();

        try {
            buffer = new BufferedReader(new FileReader(spotPath));

            while (buffer.ready()) {
                String data = buffer.readLine();
                sb.append(data);
            }
            content = sb.toString();
        } catch (FileNotFoundException e) {
            Log.d("readSDCard:", e.toString());
        } catch (IOException e) {
            Log.d("readSDCard:", e.toString());
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException err) {
                    Log.e("readSDCard:", err.toString());
                }
            }
        }
        return content;
    }

    /**
     * ストリームの内容をSDカードへ書き出し
     * 
     * @param spotPath
     *            ファイル書き出し場所
     * @param iStream
     *            読み出しストリーム
     * @throws Exception
     */
    public static void saveSDCard(String spotPath, InputStream iStream)
            throws Exception {

        // Creates only the immediate parent directory (mkdir, not mkdirs) and deletes any existing
        // file before writing. Bytes are copied one at a time through a buffered stream until read
        // returns -1. The input stream is closed here too, so the caller must not use it again.
        File savePath = new File(spotPath);
        savePath.getParentFile().mkdir();
        if (savePath.exists()) {
            savePath.delete();
        }

        OutputStream bw = null;
        try {
            bw = new BufferedOutputStream(new FileOutputStream(spotPath));
            for (;;) {
                int read = iStream.read();
                if (read == -1)
                    break;
                bw.write(read);
            }
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (bw != null) {
                bw.close();
            }
        }
    }

    /**
     * ファイルをSDカードへ保存
     * 
     * @param spotPath
     *            ファイル書き出し場所
     * @param content
     *            書き出す文字列
     * @throws Exception
     */
    public static void saveSDCard(String spotPath, String content)
            throws Exception {

        // The file is opened in append mode, but it was deleted just before, so the result holds
        // only content, encoded as UTF-8. Closing the BufferedWriter also closes the writer and
        // stream beneath it.
        File savePath = new File(spotPath);
        savePath.getParentFile().mkdir();
        if (savePath.exists()) {
            savePath.delete();
        }

        FileOutputStream fos = new FileOutputStream(savePath, true);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
        BufferedWriter bw = new BufferedWriter(osw);
        try {
            bw.write(content);
            bw.flush();
        } finally {
            bw.close();
        }
    }
    
    /**
     * デコレのパス一覧を取得
     * @param context
     * @param whereState
     * @return
     */
    public synchronized static ArrayList<String> getDecome(Context context, String whereState){
        // Returns FILE_PATH + "/" + DECOME_ID for each DECOME_TABLE row matching whereState.
        // whereState is added as SQL text, so it must start with a space, e.g. " WHERE BLOG_ID =
        // 5". No matching rows gives null rather than an empty list, and syncDecome stops early on
        // null. Like the other synchronized helpers here, this locks on the Utils class, so calls
        // to them run one at a time.
        SQLiteDatabase db = null;
        ArrayList<String> decomeList = null;
        Cursor cursor = null;
        try {
            DatabaseHelper helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            String sql = String.format("SELECT * FROM DECOME_TABLE" + whereState);
            cursor = db.rawQuery(sql, null);
            if(cursor.moveToFirst()) {
                decomeList = new ArrayList<String>();
                for(int i = 0; i < cursor.getCount(); i++) {
                    decomeList.add(cursor.getString(cursor.getColumnIndex("FILE_PATH")) + "/" + cursor.getString(cursor.getColumnIndex("DECOME_ID")));
                    cursor.moveToNext();
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                db.close();
            }
        }
        return decomeList;
    }
    
    /**
     * デコレのpathを取得する
     * @param context
     * @param blogID
     * @param decomeID
     * @return path
     */
    public synchronized static String getDecome(Context context, String blogID, String decomeID){
        // Returns the stored path only when exactly one row matches both IDs; no rows or duplicate
        // rows give null, and errors are printed and also give null. String.valueOf on a null
        // String gives the text "null", which is then bound as the parameter.
        SQLiteDatabase db = null;
        String decomePath = null;
        Cursor cursor = null;
        try {
            DatabaseHelper helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            String sql = 
                "SELECT FILE_PATH,DECOME_ID FROM DECOME_TABLE WHERE BLOG_ID = ? AND DECOME_ID = ?";
            cursor = db.rawQuery(sql, new String[] { String.valueOf(blogID), String.valueOf(decomeID) });
            if(cursor.getCount() == 1) {
                cursor.moveToFirst();
                decomePath = cursor.getString(cursor.getColumnIndex("FILE_PATH")) + "/" + cursor.getString(cursor.getColumnIndex("DECOME_ID"));
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(db != null) {
                db.close();
            }
        }
        return decomePath;
    }
    
    /**
     * デコレをDBに登録
     * @param context
     * @param fileName
     * @param blogID
     * @param category
     * @param createdTime
     * @param decomeNew
     * @param myDecomeFlg
     * @param dirPath
     * @param dlUrl
     * @param originalTag
     * @return
     */
    public synchronized static long insertDecome(
            Context context, String fileName, String blogID, int category,
            String createdTime, int decomeNew, int myDecomeFlg, String dirPath,
            String dlUrl, String originalTag) {
        
        SQLiteDatabase db = null;
        // Stores fileName as DECOME_ID. db.insert returns the new row ID, or -1 if the insert
        // fails; an exception while opening the database is not caught and reaches the caller.
        long rowID = -1;
        try {
            DatabaseHelper helper = new DatabaseHelper(context);
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("DECOME_ID", fileName);
            values.put("BLOG_ID", blogID);
            values.put("DECOME_CATEGORY", category);
            values.put("DECOME_HISTORY", createdTime);
            values.put("NEW_FLAG", decomeNew);
            values.put("MY_DECOME_FLAG", myDecomeFlg);
            values.put("FILE_PATH", dirPath);
            values.put("DOWNLOAD_URL", dlUrl);
            values.put("ORIGINAL_TAG", originalTag);
            rowID = db.insert("DECOME_TABLE", null, values);
        } finally {
            if(db != null) {
                db.close();
            }
        }
        return rowID;
    }
    
    /**
     * デコレがDBにあるか存在チェック
     * @param context
     * @param blogID
     * @param decome ID
     * @return boolean
     */
    public synchronized static boolean checkDecome(Context context, String blogID, String decomeID){
        // Counts as present only when exactly one row matches, the same rule as getDecome(Context,
        // String, String). syncDecome relies on this when it looks up the path right after this
        // returns true.
        SQLiteDatabase db = null;
        boolean existDecome = false;
        Cursor cursor = null;
        try {
            DatabaseHelper helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            String sql =
                "SELECT ORIGINAL_TAG FROM DECOME_TABLE WHERE BLOG_ID = ? AND DECOME_ID = ?";
            cursor = db.rawQuery(sql, new String[] { String.valueOf(blogID), String.valueOf(decomeID) });
            int iDeCountNumber = cursor.getCount();
            if(iDeCountNumber == 1) {
                existDecome = true;
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return existDecome;
    }
    
    /**
     * DecomeMyのDB登録を全削除
     * @param context
     * @param category
     * @param blogID
     */
    public static void myDecomeDeletes(Activity context, String category,
            String blogID) {
        // Deletes every row for this blog and category. category is converted with
        // Integer.valueOf, so a non-numeric value throws NumberFormatException, which is logged,
        // and nothing is deleted. Files on disk are not touched.
        SQLiteDatabase db = null;
        try {
            DatabaseHelper helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            String sql = "DELETE FROM DECOME_TABLE "
                    + "WHERE " + "BLOG_ID" + " = ?" + " AND "
                    + "DECOME_CATEGORY" + " = ?";
            db.execSQL(sql, new Object[] { blogID, Integer.valueOf(category) });
        } catch (Exception e) {
            Log.e("DELETE ERROR", e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }    

    /**
     * 指定したデコレを DBから削除
     * 
     * @param context
     * @param blogID
     * @param decomeID
     */
    public static void myDecomeDelete(Context context, String blogID, String decomeID) {
        // Removes only the database row; syncDecome deletes the file itself separately. Errors are
        // printed, not thrown.
        SQLiteDatabase db = null;

        try {
            DatabaseHelper helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("DELETE ");
            sql.append(" FROM ");
            sql.append("DECOME_TABLE");
            sql.append(" WHERE ");
            sql.append("BLOG_ID = ?");
            sql.append(" AND DECOME_ID = ?");
            
            Log.v(TAG, "sql: " + sql);
            db.execSQL(sql.toString(), new Object[] { blogID, decomeID });
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * HTMLからbody部分のみを返却する
     * 
     * @param target_html
     * @param mIsEdit
     * @return
     */
    public static String getBody(String target_html, boolean mIsEdit) {
        // With mIsEdit false, returns the text from "<body" through "</body>", both tags included.
        // With mIsEdit true, returns only the inner content, starting after the first '>' that
        // follows "<body". E.g. "<html><body a>x</body></html>" gives "<body a>x</body>" or "x".
        // Both tags must be present.
        String ret_html = "";

        // 開始タグ位置の取得
        int start_pos = target_html.indexOf("<body");
        int end_pos = target_html.lastIndexOf("</body>")
                + "</body>".length();
        if (mIsEdit) {
            start_pos = target_html.indexOf(">", start_pos) + 1;
            end_pos = end_pos - "</body>".length();
        }
        ret_html = target_html.substring(start_pos, end_pos);

        return ret_html;
    }

    /**
     * 確認ダイアログ表示
     * 
     * @param context
     * @param dialogTitle
     * @param dialogMessage
     */
    public static void showConfirmDialog(Context context, String dialogTitle,
            String dialogMessage) {
        // Shows a one-button alert whose OK button only dismisses it. The context must be able to
        // show dialogs, and the call must run on the UI thread.
        AlertDialog.Builder alertDialogCustom = new AlertDialog.Builder(context);
        alertDialogCustom.setTitle(dialogTitle);
        alertDialogCustom.setMessage(dialogMessage);
        alertDialogCustom.setPositiveButton(context.getString(R.string.btn_OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialogCustom.show();
    }

    /**
     * 指定したディレクトリ内のファイルリストを取得
     * 
     * @param strPath
     *            ディレクトリPath
     * @return ファイルリスト
     */
    public static File[] GetFileList(String strPath) {
        // If the path names a file, its parent directory is listed instead. Returns null when
        // there is no parent, or when listFiles gives null or no entries. Hidden entries are
        // skipped and the rest are sorted with directories first, then by absolute path ignoring
        // case. If every entry is hidden, the result is an empty array, not null.
        File dir = new File(strPath);
        if (dir.isFile()) {
            dir = dir.getParentFile();
            if (dir == null) {
                return null;
            }
        }
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        // Wraps a File so that the comparator below can put directories before files.
        final class Data {
            private File file;

            /** コンストラクタ */
            public Data(File f) {
                file = f;
            }

            public File getFile() {
                return (file);
            }

            /** 比較関数 */
            public int Compare(Data cmp) {
                // Two entries of the same kind compare by path ignoring case; otherwise the
                // directory returns -1 so it sorts first.
                String s1 = file.getAbsolutePath();
                String s2 = cmp.file.getAbsolutePath();
                if (cmp == null || cmp.file == null || file == null) {
                    return (0);
                }

                if (file.isDirectory() == cmp.file.isDirectory()) {
                    return (s1.compareToIgnoreCase(s2));
                }

                return (file.isDirectory() ? -1 : +1);
            }
        }
        ArrayList<Data> list = new ArrayList<Data>();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isHidden() == true) {
                continue;
            }
            list.add(new Data(files[i]));
        }
        Object[] o = list.toArray();
        final class DataComparator implements Comparator<Object> {
            public int compare(Object o1, Object o2) {
                return ((Data) o1).Compare((Data) o2);
            }
        }
        Arrays.sort(o, new DataComparator());
        files = new File[o.length];
        // Unwraps the sorted entries back into a File array; each index maps to itself, so the
        // direction of the loop does not change the order.
        for (int i = o.length - 1; i >= 0; i--) {
            files[i] = ((Data) o[i]).getFile();
        }
        return (files);
    }

    /**
     * フォルダーコピー
     * 
     * @param source
     *            コピー元パス
     * @param target
     *            コピー先パス
     * @throws IOException
     */
    public static void copyDirectory(File source, File target)
            throws IOException {
        // Copies recursively. Missing directories are created with mkdir, so the target's parent
        // must already exist. Existing target files are overwritten, because FileOutputStream
        // truncates them.
        if (source.isDirectory()) {
            if (!target.exists()) {
                target.mkdir();
            }
            String[] children = source.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(source, children[i]), new File(target,
                        children[i]));
            }
        } else {
            // The source is opened before the target, so a missing source throws before any target
            // file is created. Data is copied in 1024-byte chunks.
            InputStream in = new FileInputStream(source);
            OutputStream out = null;
            try {
                out = new FileOutputStream(target);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        }
    }
    
    /**
     * デコレをDLする
     * @param filePath
     * @param urlString
     * @return true or false
     * @throws Exception
     */
    public static boolean saveDecome(String filePath, String urlString) throws Exception {
        // Downloads the URL's content to filePath, creating only the immediate parent directory
        // and deleting any old file first. It returns true when the copy finishes; network and I/O
        // failures are thrown instead, so it never returns false.
        File savePath = new File(filePath);
        savePath.getParentFile().mkdir();
        if (savePath.exists()) {
            savePath.delete();
        }
        URL imageUrl = new URL(urlString);
        InputStream is = imageUrl.openStream();
        OutputStream os = null;
        try {
            os = new FileOutputStream(filePath);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            os.flush();
            return true;
        } finally {
            is.close();
            if (os != null) {
                os.close();
            }
        }
    }
    
    /**
     * パスから拡張子を取得
     * 
     * @param strImagePath
     *            ファイル画像パス
     * @return 拡張子
     */
    public static String getExtension(String strImagePath) {
        // Returns the text from the last '.' of the whole path, dot included, e.g. "img/c.png"
        // gives ".png" but "dir.v2/file" gives ".v2/file". syncDecome adds this to an image ID to
        // form the file name and database key.
        int posExtensionStart = strImagePath.lastIndexOf(".");
        String extension = strImagePath.substring(posExtensionStart,
                strImagePath.length());
        return extension;
    }
    
    /**
     * パスからファイル名を取得
     * 
     * @param strImagePath
     *            ファイル画像パス
     * @return ファイル名
     */
    public static String getFileNameFromPath(String strImagePath) {
        // Returns the text after the last File.separator; with no separator, lastIndexOf gives -1
        // and the whole string is returned.
        final int position = strImagePath.lastIndexOf(File.separator);
        final String strImageFileName = strImagePath.substring(position + 1);
        return strImageFileName;
    }
    
    /**
     * 指定したフォルダ配下を削除(自削除含む)
     * @param file
     */
    public static void deleteFile(File file){
        // Deletes bottom-up: a directory is deleted only after its children, because File.delete
        // does not remove a non-empty directory. A missing path does nothing, and failed deletes
        // are ignored.
        if(file.exists()){
            if(file.isFile()){
                file.delete();
            }
            
            if(file.isDirectory()){
                File[] subFiles = file.listFiles();
                for(int i=0;i<subFiles.length;i++){
                    deleteFile(subFiles[i]);
                }
                file.delete();
            }
        }
    }
    
    /**
     * 指定した blog ID の Post.json から beanを作成する
     * @param spotPath
     * @param blogId
     * @return
     */
    public static DraftBean getDraftBeanFromPath(String spotPath, String blogId){
        // The path is built from blogId alone: Post.json in the blog's EDIT folder. A file that
        // cannot be read gives "", which is what JSON.decode receives.
        String jsonString = "";
        jsonString = readSDCard(Utils.getFolderPath(blogId, "EDIT") + File.separator + "Post.json");
        
        DraftBean draftBean = JSON.decode(jsonString, DraftBean.class);
        
        return draftBean;
    }
    
    /**
     * 指定したBLOG IDのEDITフォルダーからデコレIDをもとにDBより元のタグを取得
     * 
     * @param context
     * @param blogID
     * @param fileName
     * @return strOriginalTag
     */
    public static String getOriginalTag(Context context, String blogID, String fileName) {
        // Returns ORIGINAL_TAG of the first matching row, or null when none match. All matching
        // rows are read into the list, but only the first is returned. Errors while opening or
        // querying reach the caller.
        SQLiteDatabase db = null;
        String strOriginalTag = null;
        Cursor cursor = null;
        try {
            DatabaseHelper helper = new DatabaseHelper(context);
            db = helper.getReadableDatabase();
            String sql = "SELECT ORIGINAL_TAG "
                + "FROM DECOME_TABLE WHERE " + 
                "BLOG_ID" + " = ? AND " + 
                "DECOME_ID" + " = ?;";
            
            cursor = db.rawQuery(sql, new String[] { String.valueOf(blogID), String.valueOf(fileName) });
            if(cursor.moveToFirst()) {
                ArrayList<String> listOriginalTag = new ArrayList<String>();
                for(int i = 0; i < cursor.getCount(); i++) {
                    listOriginalTag.add(cursor.getString(cursor.getColumnIndex("ORIGINAL_TAG")));
                    cursor.moveToNext();
                }
                strOriginalTag = listOriginalTag.get(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return strOriginalTag;
    }
    
    /**
     * リッチテキスト形式をHTMLに変換
     * 
     * @param editText
     * @param darwColor
     * @param dispWidth
     * @param activity
     * @return editHtml
     * @throws Exception
     */
    public static String richTextToHtml(Editable editText,
            String darwColor, float dispWidth, Activity activity) throws Exception {

        // Walks the plain text one character at a time and reads each character's style with
        // AnalyzeSpan. It writes HTML that htmlToRichText reads back: a body with an optional
        // background, one div per line, marquee for marker backgrounds, a for links, and span
        // style for colour and size. The old* variables hold the tags now open, so a span or link
        // is closed and reopened only when the style changes.
        Spannable htmlString = editText;

        String s1 = htmlString.toString();
        StringBuilder sb = new StringBuilder();

        // headerやfooterとなるページのタグとスタイルの情報
        if (darwColor.equals("#00000000")) {
            // "#00000000" means no background, which is also what htmlToRichText assumes when the
            // body has no style.
            sb = sb.append("<body>");
        } else {
            sb = sb.append("<body style=\"background-color:" + darwColor + ";\">");
        }

        // テキスト文字情報を取得
        int start = 0;
        int end = s1.length();
        // headerTagFlg is true at the start of each line, so the next non-newline character opens
        // a div with its alignment and, if needed, a marquee.
        boolean headerTagFlg = true;
        String oldColor = "#00000000";
        int oldSize = 0;
        String oldBackgroundColor = "#00000000";
        String oldUrl = "";
        for (int i = start; i < end; i++) {

            String tmpStr = String.valueOf(s1.charAt(i));
            // A newline closes the span, the link and the marquee, innermost first, resets the
            // open-tag state and ends the div. A line with no other characters writes
            // "<div></div>", which the final replace turns into "<br>". For example, "ab\n\ncd"
            // gives `<div align="left">ab</div><br><div align="left">cd</div>`. A newline as the
            // last character also adds "<br>".
            if (tmpStr.equals(BlogEditConstant.NEW_LINE_CHARACTER)) {

                // テキスト表示用タグを終了
                if (oldSize != 0 || !oldColor.equals("#00000000")) {
                    sb.append("</span>");
                }

                if(!oldUrl.equals("")){
                    sb.append("</a>");
                }
 
                if (!oldBackgroundColor.equals("#00000000")) {
                    sb.append("</marquee>");
                }

                oldColor = "#00000000";
                oldSize = 0;
                oldBackgroundColor = "#00000000";
                oldUrl = "";
                // Divタグ 開始
                if (headerTagFlg) {
                    sb = sb.append("<div>");
                }

                // Divタグ 終了
                sb = sb.append("</div>");
                // 最後の文字が改行の場合は<br>を追加
                if (i == s1.length() - 1) {
                    sb = sb.append("<br>");
                }
                headerTagFlg = true;
            } else {
                SpanBean spanBean = AnalyzeSpan(htmlString, i);
                // Per-line tags (the div's alignment and the marquee) are decided only by the
                // first non-newline character of the line.
                if (headerTagFlg) {

                    // Divタグの閉じ括弧追加
                    String alignmentString = "";
                    // ALIGN_NORMAL is written as "left" and ALIGN_OPPOSITE as "right", which
                    // htmlToRichText maps back to the same alignments.
                    if (spanBean.getTextAlignment().equals(Alignment.ALIGN_NORMAL)) {
                        alignmentString = " align=\"left\"";
                    } else if (spanBean.getTextAlignment().equals(
                            Alignment.ALIGN_CENTER)) {
                        alignmentString = " align=\"center\"";
                    } else if (spanBean.getTextAlignment().equals(
                            Alignment.ALIGN_OPPOSITE)) {
                        alignmentString = " align=\"right\"";
                    }
                    sb = sb.append("<div" + alignmentString + ">");

                    // マルキー処理
                    if (!spanBean.getTextBackgroundColor().equals("#00000000")) {
                        // Only the two marker colours become attributes. The marquee stays open
                        // until the line ends, even if later characters on the line have no
                        // background.
                        String slideData = "";
                        if (spanBean.getTextBackgroundColor().equals(
                                "#3300ff00")) {
                            slideData = "direction=\"left\"";
                        } else if (spanBean.getTextBackgroundColor().equals(
                                "#330000ff")) {
                            slideData = "behavior=\"alternate\"";
                        }
                        sb = sb.append("<marquee " + slideData + " >");
                        oldBackgroundColor = spanBean.getTextBackgroundColor();
                    }
                }

                // 文字の色とサイズから処理でSpanを閉じるかの判定
                if (!spanBean.getTextColor().equals(oldColor)
                        || spanBean.getTextSize() != oldSize) {
                    // At the start of a line there is nothing to close, because the newline
                    // handling already closed the span.
                    if (!headerTagFlg) {
                        if (oldSize != 0 || !oldColor.equals("#00000000")) {
                            sb = sb.append("</span>");
                        }
                    }
                }
                
                // URLを判定
                if(!spanBean.getUrl().equals(oldUrl)){
                    // The span is closed before the link changes and reopened after it, so a span
                    // always sits inside any link.
                    if(!oldUrl.equals("")) {
                        sb = sb.append("</a>");
                    }
                }
                
                // The link changes only when the URL differs from the open one; an empty URL just
                // records that no link is open.
                if(!spanBean.getUrl().equals(oldUrl)){
                    if(!spanBean.getUrl().equals("")) {
                        sb = sb.append("<a href=\"" + spanBean.getUrl()
                                + "\">");
                    }
                    oldUrl = spanBean.getUrl();
                }

                // 文字の色とサイズから処理でSpanを開くかの判定
                if (!spanBean.getTextColor().equals(oldColor)
                        || spanBean.getTextSize() != oldSize) {
                        String colorString = "";
                        String sizeString = "";
                        // A span is written only when colour or size is set, e.g. colour "#ff0000"
                        // and size 16 give `<span style="color:#ff0000;font-size:16px;">`, the
                        // form htmlToRichText's span branch parses. The old values are updated
                        // even when no span is written.
                        if (!spanBean.getTextColor().equals("#00000000") || spanBean.getTextSize() != 0) {
                            if (spanBean.getTextSize() != 0) {
                                sizeString = "font-size:"
                                        + spanBean.getTextSize() + "px;";
                            }
                            if (!spanBean.getTextColor().equals("#00000000")) {
                                colorString = "color:"
                                        + spanBean.getTextColor() + ";";
                            }
                            sb = sb.append("<span style=\"" + colorString
                                    + sizeString + "\">");
                        }
                        oldColor = spanBean.getTextColor();
                        oldSize = spanBean.getTextSize();
                }
                
                headerTagFlg = false;
                // Angle brackets typed by the user are escaped, but characters under an ImageSpan
                // are the "<img ...>" tag itself and are written unescaped. htmlToRichText turns
                // the escapes back into characters.
                if (!spanBean.isFlgImageSpan() && (s1.charAt(i) == '<' || s1.charAt(i) == '>')) {
                    switch (s1.charAt(i)) {
                    case '<':
                        sb = sb.append("&lt;");
                        break;
                    case '>':
                        sb = sb.append("&gt;");
                        break;
                    default:
                        break;
                    }
                } else {
                    sb = sb.append(s1.charAt(i));
                }
                // On the last character, when it is not a newline, the open tags and the div are
                // closed here, because no newline will close them.
                if (i + 1 == s1.length()) {
                    if (oldSize != 0 || !oldColor.equals("#00000000")) {
                        sb.append("</span>");
                    }
                    
                    if(!oldUrl.equals("")){
                        sb.append("</a>");
                    }
                    
                    if (!oldBackgroundColor.equals("#00000000")) {
                        sb.append("</marquee>");
                    }

                    // Divタグ終了処理
                    sb = sb.append("</div>");
                }
            }
        }

        // bodyタグ終了
        sb = sb.append("</body>");

        String editHtml = sb.toString();
        // Empty lines written as "<div></div>" are turned into "<br>".
        editHtml = editHtml.replace("<div></div>", "<br>");
        return editHtml;
    }
    
    /**
     * HTMLのバックグランドカラーを取得
     * 
     * @param viewString
     * @return backgroundColor
     */
    public static String getHtmlBackground(String viewString) {
        String backgroundColor;
        // Reads the body background the same way htmlToRichText does, but with no side effects: ""
        // gives null, and a first tag without "background-color:" gives "#00000000".
        if (viewString.equals("")) {
            backgroundColor = null;
        } else {
            // bodyの設定値を取得(背景色)
            int endTagPos = viewString.indexOf(">");
            String bodyTag = viewString.substring(0, endTagPos);
            int posStyleStart = bodyTag.indexOf("background-color:");
            int posStyleEnd = bodyTag.indexOf(";");
            if (posStyleStart != -1 && posStyleEnd != -1) {
                String hexColorCode = bodyTag.substring(posStyleStart + "background-color:".length(), posStyleEnd);
                backgroundColor = hexColorCode.replace(" ", "");
            } else {
                backgroundColor = "#00000000";
            }
        }
        return backgroundColor;
    }
    
    /**
     * ディスプレイの横幅を取得 [ float型 ]
     * 
     * @param activity
     * @return
     */
    public static float getScreenWidth(Activity activity) {
        // Pixel width of the default display from its current metrics, returned as a float.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float screenWidth = displaymetrics.widthPixels;
        return screenWidth;
    }
    
    /**
     * ディスプレイの縦幅を取得 [ float型 ]
     * 
     * @param activity
     * @return
     */
    public static float getScreenHeight(Activity activity) {
        // Pixel height of the default display, read the same way as the width.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float screenHeight = displaymetrics.heightPixels;
        return screenHeight;
    }
    
    /** 
     * 引数で指定されたStringを右から指定された桁数で切り取る
     * @param string 
     * @param length 切り取る桁数 
     * @return 桁数が文字列長を超える場合は元の文字列
     */
    public static final String substringFromRight(String string, int length) {
        // Keeps the rightmost characters, e.g. ("0ff", 2) gives "ff" and ("05", 2) gives "05"; a
        // string shorter than length is returned unchanged, e.g. ("5", 2) gives "5".
        // htmlToRichText uses it to pad hex colour parts to two digits.
        if (length <= string.length()) {
            string = string.substring(string.length() - length);
        }
        return string;
    }
    
    /**
     * 現在のDraft数を取得
     * @param blogId
     * @return iDraftCount
     */
    public static int getDraftCount(String blogId){
        // Counts the entries in the blog folder whose names start with "Draft_", which editToDraft
        // creates. GetFileList returns null for a missing or empty folder, so the folder must hold
        // at least one visible entry for the loop to run.
        File[] aFiles = Utils.GetFileList(Utils.getFolderPath(
                blogId, "BLOG"));
        int iDraftCount = 0;
        for (File file : aFiles) {
            if (file.getName().startsWith("Draft_")) {
                iDraftCount = iDraftCount + 1;
            }
        }
        return iDraftCount;
    }
    
    /**
     * Edit内容をDraftへ保存
     * @param activity
     * @param blogId
     */
    public static void editToDraft(Activity activity, String blogId) {
        String saveCreatedDate;
        // Loads Post.json from EDIT, gives it a creation timestamp if it has none, saves it again,
        // then copies the whole EDIT folder to Draft_<createdDate> in the blog folder. A draft
        // that already has a timestamp overwrites its own folder when saved again. On success it
        // shows a toast and clears PostActivity.mFlgEdit; exceptions are printed and no toast
        // appears.
        long systemTime = System.currentTimeMillis();
        saveCreatedDate = String.valueOf(systemTime);

        String fileSavePath;
        fileSavePath = Utils.getFolderPath(blogId,
                "EDIT") + File.separator + "Post.json";    
        
        String jsonString = "";
        jsonString = Utils.readSDCard(fileSavePath);
        DraftBean draftBean = JSON.decode(jsonString, DraftBean.class);
        File sourceLocation = new File(Utils.getFolderPath(blogId,
                "EDIT"));
        
        // A new draft is refused with no message once ten or more Draft_ folders exist. This
        // happens before anything is written, so the timestamp just set on the bean is discarded.
        if(draftBean.getCreatedDate() == null || draftBean.getCreatedDate().length() == 0){
            draftBean.setCreatedDate(saveCreatedDate);
            if(Utils.getDraftCount(blogId) >= 10) {
                return;
            } 
        }    
        
        try {
            String saveString = JSON.encode(draftBean);
            
            Utils.saveSDCard(Utils.getFolderPath(blogId, "EDIT") + File.separator + "Post.json",
                    saveString);
            File targetLocation = new File(Utils.getFolderPath(blogId,
                    "BLOG") + File.separator + "Draft_" + draftBean.getCreatedDate());
            copyDirectory(sourceLocation, targetLocation);
            Toast.makeText(activity,
                    activity.getString(R.string.dialog_message_save_article),
                    Toast.LENGTH_LONG).show();
            PostActivity.mFlgEdit = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Post.jsonからスマホ、PC閲覧プロパティを取得し、スマホ投稿かどうかを判定
     * @param String blogId
     * @return boolean smartFlg
     */
    public static boolean getAppOK(String blogId){
        // Returns the app_ok flag read from Post.json in the blog's EDIT folder.
        boolean smartFlg;
        String jsonString = "";
        String filePath = Utils.getFolderPath(blogId, "EDIT") + File.separator + "Post.json";
        jsonString = Utils.readSDCard(filePath);
        DraftBean draftBean = JSON.decode(jsonString, DraftBean.class);
        smartFlg = draftBean.isApp_ok();
        return smartFlg;
    }
    
    /**
     * htmlの本文が空か検索
     * @param html
     * @return boolean
     */
    public static boolean isBodyValue(String html){
        // Parses the HTML with TagSoup into a DOM through an identity Transformer, then inspects
        // the first body element. It returns false only when the body has no text and no child
        // nodes, so a body holding only an image counts as having content. Any failure, including
        // no body element (item(0) is null), is caught and also gives false.
        boolean flag = true;
        InputStream in = null;
        
        try{
            in = new ByteArrayInputStream (html.getBytes());
            InputSource source = new InputSource(new InputStreamReader(in, "UTF-8"));
     
            // Namespace handling is turned off so that elements are found by the plain name
            // "body".
            XMLReader reader = new Parser();
            reader.setFeature("http://xml.org/sax/features/namespaces", false);
            //->非名前空間
            reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            //->接頭辞出力
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
     
            DOMResult result = new DOMResult();
            transformer.transform(new SAXSource(reader, source), result);
            // getTextContent joins the text of every descendant, so markup with no text gives an
            // empty string.
            NodeList list = ((Document) result.getNode()).getElementsByTagName("body");
            String bodyValue = list.item(0).getTextContent();
            if (bodyValue.length() == 0){
                NodeList list2 = list.item(0).getChildNodes();
                if (list2.getLength() == 0){
                    flag = false;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            flag = false;
        }
 

        return flag;
    }
    
    /**
     * フォルダーパスを末尾より取得
     * 
     * @param blogId
     * @param folderCategory
     * @return
     */
    public static String getFolderPath(String blogId, String folderCategory){
        // The path is the base folder, a separator and blogId; "BLOG" returns that directory, and
        // other categories add subfolders. DECOME, MINI_DECO and DECO_EMOJI sit under EMOJI, e.g.
        // ("12", "DECOME") gives base/12/EMOJI/DECOME. An unknown category gives null.
        String folderPath = BlogEditConstant.TORREVIA_FOLDER_PATH + File.separator + blogId;
        if(folderCategory.equals("BLOG")){
        } else if (folderCategory.equals("EDIT")){
            folderPath = folderPath + File.separator + "EDIT";
        } else if (folderCategory.equals("EMOJI")) {
            folderPath = folderPath + File.separator + "EMOJI";
        } else if (folderCategory.equals("DECOME")) {
            folderPath = folderPath + File.separator + "EMOJI"  + File.separator + "DECOME";
        } else if (folderCategory.equals("MINI_DECO")) {
            folderPath = folderPath + File.separator + "EMOJI"  + File.separator + "MINI_DECO";
        } else if (folderCategory.equals("DECO_EMOJI")) {
            folderPath = folderPath + File.separator + "EMOJI"  + File.separator + "DECO_EMOJI";
        } else if (folderCategory.equals("ALBUM")) {
            folderPath = folderPath + File.separator + "ALBUM";
        } else {
            folderPath = null;
        }
        return folderPath;
    }   
    
    /**
     * blogIDを永続化します
     * 
     * @param blogID
     * @return flag
     */
    public static boolean saveBlogID(String blogID) {
        
        // Stores the ID as a serialized Java String in a fixed file under the app's private data
        // directory, replacing any earlier value. Returns false on an IOException; the directory
        // is created with mkdir if missing.
        Log.v(TAG, "BlogID is saving");

        boolean flag = true;
        
        // Only this last directory is created, so its parent must already exist.
        File dir = new File("/data/data/jp.co.torrevia.android.appcroozblogeditor/save");
        if(!dir.exists()){
            dir.mkdir();
        }        
        try{
            FileOutputStream fout = new FileOutputStream("/data/data/jp.co.torrevia.android.appcroozblogeditor/save" + File.separator + "blogid");
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(blogID);
            oos.close();
            fout.close();
        } catch(IOException ioe){
            ioe.printStackTrace();
            flag = false;
        }
        return flag;
    }
    
    /**
     * blogIDを読み込みます
     * 
     * @return blogID
     */
    public static String loadBlogID() {
        // Reads back the String written by saveBlogID. Any failure, such as a missing file or an
        // object of another type, is printed and gives null.
        String blogID = null;
        Log.v(TAG, "BlogID is loading");
        try{
            FileInputStream fin = new FileInputStream("/data/data/jp.co.torrevia.android.appcroozblogeditor/save" + File.separator + "blogid");
            ObjectInputStream ois = new ObjectInputStream(fin);
            blogID = (String)ois.readObject();
            ois.close();
            fin.close();
        } catch(Exception ex){
            ex.printStackTrace();
        }
        
        return blogID;
    }
    
    /**
     * デコレの同期を取るメソッド
     * @param activity
     * @param blogID
     * @param downloadDecomeList
     * @param tab
     */

    public static void syncDecome(Activity activity, String blogID, 
            ArrayList<ImageListBean> downloadDecomeList, String tab) {
        
        // Tab "3" selects decorations, "1" mini decorations, and any other value deco emoji, which
        // sets both the category number and the folder. The method then runs in two phases. First
        // it downloads each listed item that is not yet recorded, or whose recorded file is gone.
        // Then it deletes the rows and files for this blog and category that are not in the list.
        int category;
        String decomeSaveFolderPath;
        if(tab.equals("3")) {
            category = BlogEditConstant.CATEGORY_DECOME;
            decomeSaveFolderPath = Utils.getFolderPath(blogID, "DECOME"); 
        } else if(tab.equals("1")) {
            category = BlogEditConstant.CATEGORY_MINI_DECO;
            decomeSaveFolderPath = Utils.getFolderPath(blogID, "MINI_DECO");    
        } else {
            category = BlogEditConstant.CATEGORY_DECO_EMOJI;
            decomeSaveFolderPath = Utils.getFolderPath(blogID, "DECO_EMOJI");        
        }

        // 取得したデコレのDL
        for (int i = 0; i < downloadDecomeList.size(); i++) {
            // The ID is img_id plus the URL's extension, e.g. id "42" with a URL ending in "x.gif"
            // gives "42.gif". It serves as both the file name and the DECOME_ID key.
            String extension = Utils.getExtension(downloadDecomeList.get(i)
                    .getImg_url());
            String decomeID = downloadDecomeList.get(i).getImg_id()
                    + extension;
            try {
                if(!Utils.checkDecome(activity, 
                        blogID, decomeID)) {
                    String decomeDlPath = decomeSaveFolderPath + File.separator
                            + decomeID;
                    // IDs whose path resolves outside the category folder, e.g. "../a.gif", throw
                    // here. The exception is caught below, so only that item is skipped and the
                    // loop goes on.
                    if (!isInFolder(decomeSaveFolderPath, decomeDlPath)) {
                        throw new IOException("invalid decome id: " + decomeID);
                    }
                    Utils.saveDecome(decomeDlPath, downloadDecomeList.get(i).getImg_url());
                    // The row is inserted only after the download succeeds, so a failed download
                    // leaves no row and the item is tried again on the next sync. It is stored
                    // with NEW_FLAG 0, MY_DECOME_FLAG 1 and the current time in milliseconds as
                    // its history.
                    Utils.insertDecome(activity, decomeID, blogID, category, String.valueOf(System.currentTimeMillis()), 
                            0, 1, decomeSaveFolderPath, downloadDecomeList.get(i).getImg_url(),
                            downloadDecomeList.get(i).getImg_original_tag());
                } else {
                    // For an item already recorded, the file is downloaded again only when it is
                    // missing on disk; the row is not changed.
                    String decomePath = Utils.getDecome(activity, blogID, decomeID);
                    if(decomePath != null){
                        File decomeFile = new File(decomePath);
                        if(!decomeFile.exists()){
                            String decomeDlPath = decomeSaveFolderPath + File.separator + decomeID;
                            if (!isInFolder(decomeSaveFolderPath, decomeDlPath)) {
                                throw new IOException("invalid decome id: " + decomeID);
                            }
                            Utils.saveDecome(decomeDlPath, downloadDecomeList.get(i).getImg_url());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // DBからデコレ一覧を取得
        StringBuilder whereState = new StringBuilder();
        // The clause is passed unchanged to getDecome(Context, String), leading space included,
        // and rows come back in insertion order by _id.
        whereState.append(" WHERE ");
        whereState.append("BLOG_ID = ");
        whereState.append(blogID);
        whereState.append(" AND ");
        whereState.append("DECOME_CATEGORY = ");
        whereState.append(category);
        whereState.append(" ORDER BY ");
        whereState.append("_id ASC;");
        ArrayList<String> listDb = Utils.getDecome(activity, 
                whereState.toString());
        if (listDb == null) {
            return;
        }
        // For each stored path, the inner loop scans the downloaded list and stops at the first
        // match. Reaching the last element with no match (u + 1 equals the size) deletes the row
        // and the file. An empty download list never enters the inner loop, so nothing is deleted.
        for(String databasedecome : listDb) {
            for(int u = 0; u < downloadDecomeList.size(); u++) {
                ImageListBean decome = downloadDecomeList.get(u);
                if (!databasedecome.endsWith("/" + decome.getImg_id() + Utils.getExtension(decome.getImg_url()))) {
                    if(u + 1 == downloadDecomeList.size()){
                        // The ID is the text after the last '/', which reverses getDecome's
                        // FILE_PATH + "/" + DECOME_ID.
                        String decomeID = databasedecome.substring(databasedecome.lastIndexOf("/") + 1);
                        Log.v(TAG, decomeID + " is deleted");
                        Utils.myDecomeDelete(activity, blogID, decomeID);
                        File decomeFile = new File(databasedecome);
                        if(decomeFile.exists()) {
                            decomeFile.delete();
                        }
                    }
                } else {
                    break;
                }
            }
        }
    }
    
    /**
     * 指定したファイルパスがフォルダ配下にあるか判定
     * @param folderPath
     * @param filePath
     * @return boolean
     * @throws IOException
     */
    private static boolean isInFolder(String folderPath, String filePath) throws IOException {
        // Canonical paths resolve ".." and symbolic links. Requiring base plus a separator as the
        // prefix excludes the folder itself and siblings with a longer name, e.g. a target that
        // resolves to ".../DECOME2/x" when the base is ".../DECOME".
        String base = new File(folderPath).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }
    
    /**
     * 必要なディレクトリを作成します
     * 
     * @param blogID
     */
    public static void makeDirectory(String blogID) {
        // Creates each level with mkdir in parent-before-child order: the blog folder, EDIT,
        // EMOJI, then the three subfolders under EMOJI. Each mkdir needs its parent to exist, so
        // the order matters, and the base folder must already exist.
        File blogID_validate = new File(Utils.getFolderPath(blogID, "BLOG"));
        if (!blogID_validate.exists()) {
            blogID_validate.mkdir();
        }
        File blogID_edit_validate = new File(Utils.getFolderPath(blogID, "EDIT"));
        if (!blogID_edit_validate.exists()) {
            blogID_edit_validate.mkdir();
        }
        File blogID_emoji_validate = new File(Utils.getFolderPath(blogID, "EMOJI"));
        if (!blogID_emoji_validate.exists()) {
            blogID_emoji_validate.mkdir();
        }
        File blogID_decome_validate = new File(Utils.getFolderPath(blogID, "DECOME"));
        if (!blogID_decome_validate.exists()) {
            blogID_decome_validate.mkdir();
        }
        File blogID_mini_deco_validate = new File(Utils.getFolderPath(blogID, "MINI_DECO"));
        if (!blogID_mini_deco_validate.exists()) {
            blogID_mini_deco_validate.mkdir();
        }
        File blogID_deco_emoji_validate = new File(Utils.getFolderPath(blogID, "DECO_EMOJI"));
        if (!blogID_deco_emoji_validate.exists()) {
            blogID_deco_emoji_validate.mkdir();
        }
    }
}
