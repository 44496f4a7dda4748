/*
 * Registers a member ID typed by the user. onCreate takes a LoginModel from the Intent and wires
 * up the register button. A click with an empty field only shows a toast. Otherwise the click
 * stores the ID in the model and builds a unique-ID string of the form "deviceId,version", either
 * from the stored DB row or from ANDROID_ID. It then calls MemberRegistApi.regist on a background
 * thread. A result_status of 1 returns RESULT_OK and closes the screen; any other status shows the
 * server's error_msg. dbHelper and db are static, so every instance of this activity shares them.
 */
package jp.co.torrevia.android.appcroozblogeditor.activity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.smrtbeat.SmartBeat;

import jp.co.torrevia.android.appcroozblogeditor.R;
import jp.co.torrevia.android.appcroozblogeditor.etc.BlogEditConstant;
import jp.co.torrevia.android.libs.DBHelper;
import jp.co.torrevia.android.libs.StringUtils;
import jp.co.torrevia.android.libs.SystemUtils;
import jp.co.torrevia.android.libs.api.MemberRegistApi;
import jp.co.torrevia.android.libs.model.LoginModel;
import jp.co.torrevia.android.libs.model.RegistModel;

/**
 * 会員登録.
 */
public class RegistActivity extends Activity {
	/** DB. */
	protected static DBHelper dbHelper;
	/** DB. */
	protected static SQLiteDatabase db = null;
	/** torreviaId. */
	private EditText mTorreviaIdEditText;
	/** ログイン情報. */
	private LoginModel mLoginModel;
	/** unique_id. */
	private String mStrUnique_id = "";

	/** (非 Javadoc). @see android.app.Activity#onCreate(android.os.Bundle) */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.regist);
		// dbHelper is static, so each new instance replaces the helper that the shared db was
		// opened from.
		dbHelper = new DBHelper(this);

		// ログイン情報を取得
		mLoginModel = (LoginModel) getIntent().getSerializableExtra("loginModel");

		mTorreviaIdEditText = (EditText) findViewById(R.id.torrevia_id);
		Button btnResiter = (Button) findViewById(R.id.btn_regist);
		btnResiter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ID登録
				if (TextUtils.isEmpty(mTorreviaIdEditText.getText().toString())) {

					Toast.makeText(getApplicationContext(), "ユーザーIDを入力してください。",
							Toast.LENGTH_LONG).show();
					// The return stops the click here, so no DB access or network request happens
					// for empty input.
					return;

				} else {
					// クルーズユーザーIDを設定する。
					mLoginModel.torrevia_user_id = mTorreviaIdEditText.getText().toString();
					Log.d("", "torrevia id:" + mLoginModel.torrevia_user_id);

					try {
						// DBを開く
						if (db == null || !db.isOpen()) {
							// db is static and shared by every instance. It is reopened only when
							// null or closed.
							db = dbHelper.getWritableDatabase();
						}

						// DBより操作端末のユニークIDを取得
						String[] dbRow = dbHelper.readDB(db);

						// ユニークIDの生成
						StringBuilder strBuf = new StringBuilder(64);
						String nowVer = SystemUtils.getMyVer(RegistActivity.this);
						// dbRow[2] holds the stored unique ID. Only when it is absent or empty is
						// a new one generated.
						if (dbRow != null && !StringUtils.isEmpty(dbRow[2])) {

							String[] nowUID = dbRow[2].split(",");
							// If the stored value has the same version as the app, it is kept
							// unchanged. Otherwise the device part is kept and the version is
							// replaced, for example "abc,1.0" becomes "abc,1.1". That replacement
							// is used only for this request; only the new-ID branch writes to the
							// DB.
							if (SystemUtils.getMyVer(RegistActivity.this).equals(nowUID[1])) {
								// 最新バージョンかどうか
								strBuf.append(dbRow[2]);

							} else {
								// もし、アップデート後のバージョンだったら、バージョン情報を上書きする。
								strBuf.append(nowUID[0]).append(",").append(nowVer);
							}

						} else {
							// ユニークIDを生成
							strBuf.append(Settings.Secure.getString(RegistActivity.this.getContentResolver(),
									Settings.Secure.ANDROID_ID));
							// The version is appended after a comma so that the split(",") above
							// can separate the two parts on the next run.
							strBuf.append(",").append(nowVer);

							// DBに書き込む
							dbHelper.writeDB(db, "", "", strBuf.toString(), "");
						}

						mStrUnique_id = strBuf.toString();

					} catch (Exception e) {
						// Any failure in this block is only logged and registration continues. A
						// stored value with no comma also ends up here, through the nowUID[1]
						// index. In either case mStrUnique_id keeps its earlier value, which is ""
						// on the first attempt.
						e.printStackTrace();
					}

					// doInBackground runs off the UI thread for the network call, and
					// onPostExecute runs on the UI thread to show toasts and finish.
					AsyncTask<Void, Void, RegistModel> registTask = new AsyncTask<Void, Void, RegistModel>() {

						/** (非 Javadoc). @see android.os.AsyncTask#doInBackground(Params[]) */
						@Override
						protected RegistModel doInBackground(Void... params) {
							RegistModel registModel = null;
							try {
								registModel = MemberRegistApi.regist(RegistActivity.this, mLoginModel, new BlogEditConstant(), mStrUnique_id);

							} catch (Exception e) {
								// An exception turns into a null result, which onPostExecute
								// reports as a connection error.
								e.printStackTrace();
							}

							return registModel;
						}

						/** (非 Javadoc). @see android.os.AsyncTask#onPostExecute(Result) */
						@Override
						protected void onPostExecute(RegistModel registModel) {
							Log.d("", "");

							// 登録処理が例外で失敗した場合
							if (registModel == null) {
								// A null result shows a connection error, and the screen stays
								// open.
								Toast.makeText(getApplicationContext(), R.string.msg_bad_state, Toast.LENGTH_LONG).show();
								return;
							}

							// Any status other than 1 leaves the screen open so the user can
							// correct the ID and tap again.
							if (registModel.result_status == 1) {
								setResult(RESULT_OK);
								finish();

							} else {
								// エラー表示
								Toast.makeText(getApplicationContext(), registModel.error_msg, Toast.LENGTH_LONG).show();
							}
						}

					};
					// A new task starts on every valid tap, so repeated taps can send several
					// registrations.
					registTask.execute();
				}
			}
		});
	}

	/* (非 Javadoc) @see android.app.Activity#onResume() */
	@Override
	protected void onResume() {
		super.onResume();

		SmartBeat.notifyOnResume(this);
	}

	/* (非 Javadoc) @see android.app.Activity#onPause() */
	@Override
	protected void onPause() {
		super.onPause();

		SmartBeat.notifyOnPause(this);
	}
}
