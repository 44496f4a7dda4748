/*
 * Declares the per-app settings contract and the constants shared by the activities in this
 * package. Each app implements the abstract getters: a few return host strings, and most return
 * ints, which callers pass to Android resource lookups (SuperCustomWebView passes getAppName() to
 * getString). The static constants hold login error states, onActivityResult request codes,
 * setResult result codes, action names and server error codes. GenericPostPhoto uses
 * REQUEST_CAMERA and REQUEST_PICK_CONTACT to tell its two picker results apart. Every cancel path
 * in that class returns RESULT_FAILURE.
 */
package jp.co.torrevia.android.activity;

import java.util.List;

/**
 * アプリごとに変わる定数を定義する。<br>
 * 各Activity内で同名接頭辞をつけて、なるべく同じ変数を使い回す。<br>
 * (Message.whatに代入する値等なるべく登場しない値は半角英字1文字の命名規則を定義する)<br>
 */
public  interface AppConstant {

 // ● 許可を与えるアドレスの一部 RSSアドレス以外のアドレス取得の一部と攫む アドレス取得(シングル)で使用
 public abstract List<Integer> getAddrPartsId();

 // ● APIサービスアドレス ホスト側
 public abstract String getUrlApiHost();

 // ● API[アドレス取得(マルチ)]
 public abstract String getAddrHost();

 // ● API[appapi[iphone]]
 public abstract int getUrlAppapiPart();

 // ● API[暗号化キー(login_pw)]
 public abstract int getSeqletKey1();

 // ● API[暗号化キー(Cookie)]
 public abstract int getSeqletKey2();

 // ● API[Web ホスト]
 public abstract String getUrlHost();

 // ● API[Web スキーム]
 public abstract int getUrlScheme();

 //テスト ログインURLホスト ホスト側
 public abstract String getUrlHostProf();

 // ● API[ログイン]
 public abstract int getUrlLoginRtnpass();

 // ● API[アップデート確認]
 public abstract int getUrlGetVer();

 // ● API[アドレス取得(シングル)]
 public abstract int getApiGetAddress();

 // ● API[アドレス取得(マルチ)で使用するユーザーエージェント]
 public abstract int getUserAgent();

 // ● アプリ名
 public abstract int getAppName();
 
 // ● アプリ用アイコン
 public abstract int getAppIcon();

 // Cookie名
 public abstract int getCookieName();
 

 /**
  * Fields declared in an interface are implicitly public static final, so the explicit modifiers
  * change nothing. Callers read them as AppConstant.NAME, whether or not they implement the
  * interface.
  */
 public final static String EQUAL = "=";
 public final static String NAME_VALUE_PAIR_KEY ="is_editor";

 // ○エラーなし
 public final static int ERR_NONE = 0;
 // ○IDPWエラー(REST-ERROR取得時/「ドメイン/temp」で使用)
 public final static int ERR_WRONG_IDPW = 1;
 // ○IDPWエラー(IDPWが無い場合)
 public final static int ERR_BLANK_IDPW = 2;
 // ○IDPWエラー(ステート変数が不明)
 public final static int ERR_BAD_STATE = 3;

 // ○登録したID(ismember時等に必須)
 public final static String X_TORREVIA_ID_1 = "x_torrevia_id_1";//ID1

 // ○登録したID(ismember時等に必須)
 public final static String X_TORREVIA_ID_2 = "x_torrevia_id_2";//ID2

 // ○ステイトに渡す変数名&値の前後区切り
 public final static String UA_SEPARATED = "/:/";

 // ○一般エラー
 public final static String ERR_NOT_PARAMETER = "OTZ030001";//パラメータがない

 /**
  * The ERR_* names cover two separate families: int codes 0 to 3 for login state, and string codes
  * for server and database errors. Values from one family cannot be compared with values from the
  * other.
  */
 public final static String ERR_CAN_NOT_OBTAIN = "OTZ030002";//取得できない

//データベース操作エラー
 public final static String ERR_DB = "OWT030101";//データベースエラー

 // ○リクエスト(onActivityResult)-1
 public final static int REQUEST_DEFAULT = -1;

 // ○リクエスト(onActivityResult)-ログイン画面表示
 public final static int REQUEST_LOGINVIEW = 1;

 // ○リクエスト(onActivityResult)-各ミニブラウザOnKeyDownで各アクティビティのWebView戻る用
 public final static int REQUEST_DLG_CORG = 2;

 // ○リクエスト(onActivityResult)-cameraから
 public final static int REQUEST_CAMERA = 3;

 // ○リクエスト(onActivityResult)-GallaryPickersを使う
 public final static int REQUEST_PICK_CONTACT = 4;

 // ○リクエスト(onActivityResult)-画像編集から
 public final static int REQUEST_IMAGE_EDIT = 5;

 // ○リクエスト(onActivityResult)-プリファレンスから
 public final static int REQUEST_PREFERENCE = 6;

 // ○リザルト(setResult)-成功
 public final static int RESULT_SUCCESS = 1;

 // ○リザルト(setResult)-失敗
 public final static int RESULT_FAILURE = 0;

 // ○アクション
 public final static String ACTION_SEND = "ACTION_SEND";

 // ○アクション
 public final static String ACTION_MAIN = "ACTION_MAIN";

 // ○アクション
 public final static String ACTION_VIEW = "ACTION_VIEW";

 // ○Push送信先
 public final static String PUSH_SUBMIT_AC = "push.sender@mail.example";

}
