/*
 * Receives results from the WeChat SDK and rebroadcasts them inside the app. onCreate builds the
 * API and hands it the launching intent, and onNewIntent hands over later intents; the SDK then
 * calls onResp. onResp copies the error code, type and message, plus the login code or
 * mini-program message when the type matches, into a broadcast. It logs the outcome and closes the
 * activity. onReq ignores incoming requests.
 */
package com.z987988000.sua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	
	private static final String TAG = "WXEntryActivity";

	/**
	 * 注册，设置微信监听回调
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onNewIntent reuses this api, so it must be created before any intent is handled.
		api = WXAPIFactory.createWXAPI(this, Util.getAppId(getApplicationContext()), false);
        api.handleIntent(getIntent(), this);
	}

	/**
	 * 新的Intent到来时设置并重新处理
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}
	
	@Override
	public void onResp(BaseResp resp) {
			Intent intent = new Intent();
			intent.putExtra("errCode", resp.errCode);
			intent.putExtra("type", resp.getType());
			intent.putExtra("msg", resp.errStr);
			
			// Each cast is valid only because the response type was checked first.
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				intent.putExtra("code", ((SendAuth.Resp) resp).code);
			} else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
				intent.putExtra("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
			}

			intent.setAction(getPackageName() + ".weixinshare");
			// Restricting the broadcast to this package keeps other apps from receiving the code.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Log.v(TAG, "发送成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.v(TAG, "发送取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.v(TAG, "发送被拒绝");
			break;
		default:
			Log.v(TAG, "发送返回");
			break;
		}
		// Runs for every error code, so the activity never stays open after a response.
		finish();
	}

}
