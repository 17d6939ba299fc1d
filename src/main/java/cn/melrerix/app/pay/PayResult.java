/*
 * Splits a payment result string on semicolons and keeps the brace-wrapped value of each known key
 * in its public field. A null or empty input leaves all three fields null.
 */
package cn.melrerix.app.pay;

import android.text.TextUtils;

/**
 * The string PayTask.pay returns, in the form resultStatus={9000};memo={...};result={...},
 * split into its three parts.
 */
public class PayResult {
    public String resultStatus;
    public String memo;
    public String result;

    public PayResult(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        for (String resultParam : raw.split(";")) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            }
            // The "=" stops the resultStatus part, which also begins with "result", from landing
            // here.
            if (resultParam.startsWith("result=")) {
                result = getValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    /**
     * Takes the text after "key={" up to the last "}", so "memo={ok}" gives "ok".
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }
}
