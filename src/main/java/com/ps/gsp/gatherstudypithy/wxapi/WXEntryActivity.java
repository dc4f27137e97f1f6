/*
 * Receives results from the WeChat open SDK. Both onCreate and onNewIntent pass the incoming
 * intent to IWXAPI.handleIntent, which calls back onReq or onResp. onResp shows a toast when
 * authorization is denied or cancelled. On success it branches on the transaction string, handing
 * the SendAuth code to thirdLogin or thirdOauth. Every branch of onResp finishes the activity.
 */
package com.ps.gsp.gatherstudypithy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.ps.gsp.gatherstudypithy.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_login);

		// The third argument asks the SDK to check the calling app's signature.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);

		api.handleIntent(getIntent(), this);
	}
	
	//微信发送请求到App，将回调IWXAPIEventHandler
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the newest WeChat callback.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	
	//微信发送请求到App时回调
	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
		switch (req.getType()) {
			default:
				break;
		}
	}
	
	//App发送请求到微信后，微信响应的回调
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:// 授权失败
                ToastUtils.showShort("授权失败");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:// 取消授权
                ToastUtils.showShort("取消授权");
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:// 授权成功
                // The transaction string must match the one set on the outgoing request. The cast
                // to SendAuth.Resp holds only if the login and oauth strings are used on SendAuth
                // requests.
                switch (resp.transaction) {
                    case "wx_action_login":// 微信第三方登录
                        thirdLogin(((SendAuth.Resp) resp).code);
                        finish();
                        break;
                    case "wx_action_oauth":// 微信获取用户信息
                        thirdOauth(((SendAuth.Resp) resp).code);
                        finish();
                        break;
                    case "wx_action_webpage":// 网页分享成功
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
                break;
            default:
                finish();
                break;
        }
	}

    /**
     * 微信登录
     * @param code
     */
	private void thirdLogin(String code) {
	}
    /**
     * 微信获取用户信息
     * @param code
     */
    private void thirdOauth(String code) {
    }
}
