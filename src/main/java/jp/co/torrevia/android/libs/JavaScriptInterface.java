/*
 * Bridges a WebView page and a native input dialog. pageInitialize injects a raw-resource script
 * and calls setAction() on it; the page then signals back through URLs that dispatchUrl parses. A
 * showDialog action opens an edit dialog prefilled with the sent text. On the button, the escaped
 * text goes back through setValue(); dismissing calls initFocus(). mShowedDialog keeps more than
 * one dialog from opening at a time.
 */
package jp.co.torrevia.android.libs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

public class JavaScriptInterface {

	private Context mContext;
	private WebView mWeb;
	private AlertDialog mDialog;
	private boolean mShowedDialog = false;

	public JavaScriptInterface(Context context, WebView web) {
		this.mContext = context;
		this.mWeb = web;
	}
	
	public void pageInitialize(){

		// The whole script must load before setAction() runs, since it is the script that defines
		// it.
		mWeb.loadUrl("javascript:" + rawFileToScript( R.raw.emoji_input));
		mWeb.loadUrl("javascript:setAction()");
	}

	/**
	 * Expects a URL of the form a:b:action:body; the first two colon tokens are skipped, and UTF-8
	 * decoding happens before splitting.
	 */
	public void dispatchUrl(String url){
		
		try {
			url = URLDecoder.decode(url, "UTF-8");
			StringTokenizer urlToken = new StringTokenizer(url, ":");
			
			urlToken.nextToken();
			urlToken.nextToken();
			
			String action = urlToken.nextToken();
			if(action.equals("showDialog")) {
				String body = "";
				if(urlToken.countTokens() > 0 ){
					// nextToken("") returns the rest of the string, leading colon included, which
					// substring(1) drops; "esc:" then stands for a literal colon, e.g. ":12esc:30"
					// becomes "12:30".
					body = body.concat(urlToken.nextToken("")).substring(1);
					body = body.replaceAll("esc:", ":");
				}
				this.showDialog(body);

			}
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	  /**
	   * The flag is set here and cleared only in the dismiss listener, so requests arriving while
	   * a dialog is open are ignored.
	   */
	  private void showDialog(String value) {
	        if (!mShowedDialog) {
	            mShowedDialog = true;
	            LayoutInflater inflater = LayoutInflater.from(mContext);
	            
	            View layout = inflater.inflate(R.layout.emoji_input_dialog,null);
	            final EditText editText = (EditText) layout.findViewById(R.id.edit_emoji_input);
	            
				Bundle editTextOption = editText.getInputExtras(true);
				if (null != editTextOption) {
					editTextOption.putBoolean("allowEmoji", true);
				}
				
	            editText.setText(value);
	            editText.setSelection(value.length());
	            
	            Button button = (Button)layout.findViewById(R.id.btn_emoji_input);
	            button.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	String wkStr = editText.getText().toString();
	                	// Backslashes are escaped first so the backslashes added by the later
	                	// replacements are not doubled; the result can then sit inside the
	                	// single-quoted literal passed to setValue.
	                	wkStr = wkStr.replace("\\", "\\\\");
	                	wkStr = wkStr.replace("\n", "\\n");
	                	wkStr = wkStr.replace("\t", "\\t");
	                	wkStr = wkStr.replace("\'", "\\'");
	                	wkStr = wkStr.replace("\b", "\\b");
	                	wkStr = wkStr.replace("\f", "\\f");
	                	wkStr = wkStr.replace("\r", "\\r");
	                    mWeb.loadUrl("javascript:setValue('" + wkStr + "')");
	                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                    mDialog.dismiss();
	                }
	            });
	            
	            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	            builder.setView(layout);
	            mDialog = builder.create();
	            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						mWeb.loadUrl("javascript:initFocus()");
						mShowedDialog = false;
					}
				});

	            mDialog.show();
	            // The soft keyboard mode is set on the dialog's window after show().
	            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	        }
	    }

	/**
	 * Concatenates the resource's lines without line breaks; on an IOException it returns whatever
	 * was read before the error.
	 */
	private String rawFileToScript( int id ) {
		
		StringBuilder script = new StringBuilder();
	
		try {
			InputStream in = mContext.getResources().openRawResource(id);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			
			String line;
			while (null != (line = reader.readLine())) {
				script.append(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return script.toString();
	}
}
