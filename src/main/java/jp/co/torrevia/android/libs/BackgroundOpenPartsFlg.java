/*
 * Fetches an OpenPartsFlgModel for the given unique ID in the background and hands it to a
 * callback on the main thread. Any exception from the API call is swallowed, so the callback
 * receives null on failure and cannot tell that apart from a null result.
 */
package jp.co.torrevia.android.libs;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.libs.api.OpenPartsFlgApi;
import jp.co.torrevia.android.libs.model.OpenPartsFlgModel;

public class BackgroundOpenPartsFlg extends AsyncTask<Void, Integer, OpenPartsFlgModel> {

  public interface OpenPartsFlgInterface {
    public void openPartsFlgGetComplete(OpenPartsFlgModel result);
  }
  
  private String TAG = "BackgroundOpenPartsFlg";
  
  private String mUniqueId = "";
  private Context mContext;
  private OpenPartsFlgInterface mOpenPartsFlgInterface;
  private AppConstant mAppConstant;

  public BackgroundOpenPartsFlg(String uniqueId, Context context,
      OpenPartsFlgInterface openPartsFlgInterface, AppConstant appConstant) {
    mUniqueId = uniqueId;
    mContext = context;
    mOpenPartsFlgInterface = openPartsFlgInterface;
    mAppConstant = appConstant;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected OpenPartsFlgModel doInBackground(Void... params) {
    OpenPartsFlgModel ret = null;
    try {
      ret = OpenPartsFlgApi.get(mContext, mAppConstant, mUniqueId);
    } catch (Exception e) {
    }
    return ret;
  }

  @Override
  protected void onPostExecute(OpenPartsFlgModel result) {
    mOpenPartsFlgInterface.openPartsFlgGetComplete(result);
  }

}
