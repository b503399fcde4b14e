/*
 * Receives WeChat's payment result and broadcasts it over EventBus before closing. Each incoming
 * intent, first or new, goes to the SDK. When the SDK does not handle it, the screen finishes.
 * Only pay-type responses are posted, but the screen closes after any response.
 */
package com.evdatec.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evdatec.modules.pay.PayActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * 微信支付的回调。A plain Activity, for the same theme reason as WXEntryActivity.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app id comes from PayActivity, so the pay screen and this callback use the same id.
        api = WXAPIFactory.createWXAPI(this, PayActivity.WX_APP_ID, false)
        // An intent the SDK cannot handle finishes the screen at once, since no response will
        // follow.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // errCode 0 is success; PayActivity maps the others to messages.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Posts the raw errCode, so listeners receive failures and cancellations as well as
            // success.
            EventBus.getDefault().post(WXPayCodeEvent(resp.errCode))
        }
        // Finishes on any response, including non-pay types that post nothing.
        finish()
    }
}
