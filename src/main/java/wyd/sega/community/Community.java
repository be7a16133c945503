/*
 * Bridges calls from native code to a game community SDK. It can open the community page, report
 * the remote config value "shield", and upload a score. upload stores the score in a field, then
 * uploadIntegral either sends it or asks the user to log in first. Login and upload results arrive
 * as messages on mHandler. callback sends results back to the native object on the main thread.
 */
package wyd.sega.community;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.game.GameMainPage;
import com.game.bean.GameUser;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameIntegralUtils;
import com.game.utils.GameUserManager;
import com.umeng.analytics.game.UMGameAgent;

import org.json.JSONException;
import org.json.JSONObject;

import wyd.adapter.WydExtenderBase;
import wyd.jsct.WydJsctCallbackRunnable;

public class Community extends WydExtenderBase {

    /**
     * Holds the last count given to upload. It is kept across the login round trip, so the retry
     * after code 0 sends the same value.
     */
    private int integral = 0;
    // 0: logged in, retry the upload; 1: login failed; 1023/1024: upload result
    private Handler mHandler = new Handler(WydExtenderBase.getActivity().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    uploadIntegral();
                    break;
                case 1:
                    GameAuxiliaryUtils.toast(WydExtenderBase.getActivity(), "登录失败");
                    break;
                case 1023:
                    GameAuxiliaryUtils.toast(WydExtenderBase.getActivity(), "上传成功");
                    break;
                case 1024:
                    GameAuxiliaryUtils.toast(WydExtenderBase.getActivity(), "上传失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public String getVersion() {
        return "4.4";
    }

    public Community(long cppObjAddr) {
        super(cppObjAddr);
    }

    public void updateConfig(String unusedPara) {
        String shield = UMGameAgent.getConfigParams(WydExtenderBase.getActivity(), "shield");
        // The value is put into the JSON string as it is. For example, a shield value of 1 gives
        // {"Result":"1"}.
        callback("updateConfig", String.format("{\"Result\":\"%s\"}", shield));
    }

    public void StartActivity(String unusedPara){
        Log.v("Coummunity SDK","start activity");
        GameConfigs.rankName = "分";
        WydExtenderBase.getActivity().startActivity(new Intent(WydExtenderBase.getActivity(), GameMainPage.class));
    }

    public void callback(String method, String info) {
        // Runs on the main thread and passes the method name and message to the native object at
        // m_cppObjectAddr.
        runOnMainThread(new WydJsctCallbackRunnable(method, info) {
            @Override
            public void run() {
                Log.v("Community method", m_methodName );
                Log.v("Community info",  m_msg);
                callbackByMethodName(m_cppObjectAddr, m_methodName, m_msg);
            }
        });
    }

    public void upload(String para) {
        try {
            JSONObject info = new JSONObject(para);
            // If the JSON is invalid or has no "count", the previous integral stays in place and
            // the upload still runs. For example, {"count":120} sets 120.
            if (info.has("count")) {
                integral = info.getInt("count");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadIntegral();
    }

    private void uploadIntegral() {
        GameUser user = GameUserManager.getUserinfo(WydExtenderBase.getActivity());
        if (user != null) {
            // Zero is uploaded, but a negative count only shows a toast.
            if (integral >= 0) {
                GameIntegralUtils.UploadIntegral(WydExtenderBase.getActivity(), integral, mHandler);
            } else {
                GameAuxiliaryUtils.toast(WydExtenderBase.getActivity(), "请输入积分");
            }
        } else {
            // With no stored user, asks for login; code 0 from the login brings control back here
            // to retry the upload.
            GameAuxiliaryUtils.login(WydExtenderBase.getActivity(), mHandler, "", "", 1025, null);
        }
    }

}
