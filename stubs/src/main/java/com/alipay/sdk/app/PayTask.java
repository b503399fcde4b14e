// Stand-in for the Alipay SDK 15.x: only the members this app calls. No payment service is reachable here.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Every order comes back unpaid (resultStatus 4000), because no Alipay app or service is present. */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付宝未安装：此环境没有支付宝应用，订单未支付");
        result.put("result", "");
        return result;
    }
}
