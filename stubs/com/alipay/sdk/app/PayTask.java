// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the older build with the one-argument
// pay). Billing stays unpaid: pay() answers resultStatus 6001 (the user cancelled) and
// checkAccountIfExist() false. Only tests may set the private flag paid; pay() then does what
// the provider does on a completed payment: it posts the asynchronous notification (out_trade_no,
// trade_status=TRADE_SUCCESS, total_fee) to the order's notify_url, and answers 9000, or 8000
// (result being confirmed) when the notification could not be delivered.
// Order string: key=value pairs joined by '&'; values may be in double quotes and URL-encoded.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paid = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (!paid) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        Map<String, String> order = new HashMap<String, String>();
        try {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String value = pair.substring(eq + 1).replaceAll("^\"|\"$", "");
                    order.put(pair.substring(0, eq), value.contains("%") ? URLDecoder.decode(value, "UTF-8") : value);
                }
            }
            String body = "out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS"
                    + (order.containsKey("total_fee") ? "&total_fee=" + URLEncoder.encode(order.get("total_fee"), "UTF-8") : "");
            HttpURLConnection connection = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status != HttpURLConnection.HTTP_OK) {
                return "resultStatus={8000};memo={支付结果确认中};result={}";
            }
        } catch (IOException e) {
            return "resultStatus={8000};memo={支付结果确认中};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }

    public boolean checkAccountIfExist() {
        return paid;
    }
}
