package com.evdatec.utils

import android.content.Context
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WxShareUtils {

    /**
     * 分享网页到微信：scene 0 会话（WXSceneSession），1 朋友圈（WXSceneTimeline）。
     * Returns the SDK's answer: false when WeChat is not installed or refuses the request.
     */
    fun shareWeb(context: Context, appId: String, title: String?, description: String?, webUrl: String, thumb: Bitmap, scene: Int): Boolean {
        val api = WXAPIFactory.createWXAPI(context, appId, true)
        api.registerApp(appId)
        val msg = WXMediaMessage(WXWebpageObject(webUrl))
        msg.title = title
        msg.description = description
        // WeChat rejects thumbs over 64 KB, so the thumb is scaled down first
        msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true))
        val req = SendMessageToWX.Req()
        req.transaction = "webpage" + System.currentTimeMillis()
        req.message = msg
        req.scene = if (scene == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        return api.sendReq(req)
    }
}
