/*
 * Screen where the user enters link text and a URL and returns them to the calling activity.
 * onCreate reads link_mode from the intent. For "sentence_selected" it pre-fills the text, with
 * img tags shown as [IMAGE], locks that field, and pre-fills the URL if one is given. OK sends
 * back link_mode, link_input and link_url with RESULT_OK, and Cancel returns RESULT_CANCELED with
 * no data.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.smrtbeat.SmartBeat;

import jp.co.torrevia.android.appcroozblogeditor.R;

public class EditLink extends Activity implements View.OnClickListener{
	private InputMethodManager imm;
	private Button btnOK;
  private Button btnCancel;
  private EditText editLinkInput;
  private EditText editLinkURL;
  /**
   * Holds the caller's link_mode; onCreate and onClick both branch on it.
   */
  private String mode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.edit_link);

    this.imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    // Keeps the soft keyboard hidden when the screen opens.
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    btnOK = (Button) findViewById(R.id.btnOK);
    btnCancel = (Button) findViewById(R.id.btnCancel);
    editLinkInput = (EditText) findViewById(R.id.editLinkInput);
    // Adds an allowEmoji flag to the extras handed to the input method for this field.
    editLinkInput.getInputExtras(true).putBoolean("allowEmoji", true);
    editLinkURL = (EditText) findViewById(R.id.editLinkURL);

    btnOK.setOnClickListener(this);
    btnCancel.setOnClickListener(this);

    // 呼び出し元からのステータスを受け取る
    Intent intent = getIntent();
    mode = intent.getStringExtra("link_mode");

    // if selceted a sentence
    if (mode.equals("sentence_selected")) {
      // 選択された文章がセット
      String text = intent.getStringExtra("TEXT");

      if(text!=null){
        // If the sentence contains the image
        text = text.replaceAll("<img.+?>", "[IMAGE]");
        editLinkInput.setText(text);
	      // The selected text is shown only for reference and cannot be edited.
	      editLinkInput.setEnabled(false);
	      editLinkInput.setFocusable(false);
      }
      // URLリンクがセット
      String url = (intent.getStringExtra("URL"));
      if (url != null) {
        editLinkURL.setText(url);
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnOK:
        // Hide Soft key Board
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // 返す用のIntnet
        Intent intent = new Intent();
        // Edit Message を保存
        String linkInput= editLinkInput.getText().toString();
        String linkURL= editLinkURL.getText().toString();

        // ステータスがnoslectionの場合
        if (mode.equals("no_selection")) {
          // 変換モードを返す
          intent.putExtra("link_mode", "no_selection");
          // 変換するテキストを返す
          intent.putExtra("link_input", linkInput);
          // リンクのAdressを返す
          intent.putExtra("link_url", linkURL);
        } else {
          // 変換モードを返す
          intent.putExtra("link_mode", "sentence_selected");
          // 変換するテキストを返す
          intent.putExtra("link_input", "");
          // リンクのAdressを返す
          intent.putExtra("link_url", linkURL);
        }

        setResult(RESULT_OK, intent);
        finish();
        break;
      case R.id.btnCancel:

        // Cancel returns no extras, so the caller receives no link data.
        setResult(RESULT_CANCELED);
        finish();
        break;
    }
  }

  @Override
	protected void onResume() {
		super.onResume();
		// SmartBeat is notified of each resume and pause of this screen.
		SmartBeat.notifyOnResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SmartBeat.notifyOnPause(this);
	}
}
