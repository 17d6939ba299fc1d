/*
 * Drives a payment for an order: requestPayInfo stores the order id and asks the server for an
 * order string, and startPay hands that string to PayTask.pay on a new thread. The SDK result
 * comes back as a Message to the handler, which turns its status into a StringCallback call on the
 * thread that constructed this object. Server failures reach the same callback as text.
 * checkAccount follows the same path of worker thread, then message. The context must be an
 * Activity, since each PayTask construction casts it, and release is meant to be the last call.
 */
package cn.melrerix.app.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.callback.StringCallback;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.net.ApiCallback;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;

import com.alipay.sdk.app.PayTask;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PayHelper {
    private Context context = null;
    private static final int MSG_PAY_RESULT = 1;
    private static final int MSG_CHECK_ACCOUNT = 2;
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread running the
     * constructor, and that thread must have one. Both worker threads send here, so every callback
     * runs on that thread. release sets this field to null, and the workers check for that before
     * sending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_PAY_RESULT and MSG_CHECK_ACCOUNT are dispatched. Any other what value falls
            // through without a callback.
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    // msg.obj is the raw string PayTask.pay returned, and its resultStatus, memo
                    // and result fields are read below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.resultStatus;
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (PayHelper.this.getCallback() != null) {
                            // Only success reports the order id, taken from the static field that
                            // the latest requestPayInfo set. The detail is memo and result joined
                            // by a comma, for example memo "ok" and result "x" give "ok,x".
                            PayHelper.this.getCallback().onValuePair(orderId, payResult.memo + "," + payResult.result);
                        }
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            if (PayHelper.this.getCallback() != null) {
                                PayHelper.this.getCallback().onValue("支付结果确认中");
                            }
                        } else {
                            // 其他值判断为支付未完成
                            if (PayHelper.this.getCallback() != null) {
                                PayHelper.this.getCallback().onValue("未完成支付");
                            }
                        }
                    }
                    break;
                }
                case MSG_CHECK_ACCOUNT: {
                    // msg.obj is the Boolean from PayTask.checkAccountIfExist, passed as "true" or
                    // "false".
                    if (PayHelper.this.getCallback() != null) {
                        PayHelper.this.getCallback().onValue(String.valueOf(msg.obj));
                    }
                    break;
                }
            }
        }
    };
    private StringCallback callback = null;
    /**
     * Static, so every PayHelper shares it. A second requestPayInfo made before the first
     * payment's result arrives replaces the id that the first success reports.
     */
    private static String orderId = null;

    public PayHelper(Context context) {
        this.context = context;
    }

    private void startPay(final String orderInfo) {
        // 在子线程中调用支付接口
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // pay does not return until the SDK finishes, which is why it runs on its own
                // thread rather than on the handler's thread.
                PayTask alipay = new PayTask((Activity) context);
                String result = alipay.pay(orderInfo);
                // Read once into a local, so a release() that runs between the null check and
                // sendMessage cannot null the reference this thread uses.
                Handler handler = PayHelper.this.handler;
                // release() ran while paying: there is nobody left to tell.
                if (handler == null) {
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.what = MSG_PAY_RESULT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void fetchPayInfo(int id) {
        // The response's Result.Content is the order string handed to startPay.
        ApiProvider.getLawyerApi().getPayInfo(id, 2, new ApiCallback<String>() {
            @Override
            public void handleSuccess(String response, Header[] headers, int statusCode) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject ct = jsonObject.getJSONObject("Result");
                    // When Content is missing, no callback is made at all, and a JSON parse error
                    // is only printed.
                    if (ct.has("Content")) {
                        String orderInfo = ct.getString("Content");
                        startPay(orderInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void handleFailure(String response, Header[] headers, int statusCode) {
                // A status of 8000 or an empty body is reported as a timeout before any parsing,
                // so the code below only runs when there is a body.
                if (statusCode == 8000 || StringUtil.isEmpty(response)) {
                    if (getCallback() != null) {
                        getCallback().onValue("请求超时");
                    }
                    return;
                }
                LogUtil.i(response);
                try {
                    StatusModel model = GsonUtil.fromJson2(response, StatusModel.class);
                    String error = "未知错误";
                    // The code comes from StringUtil.extractSegment and is compared with two-digit
                    // strings. For example, "02" yields 任务已支付, and any value not listed keeps
                    // 未知错误.
                    String errCode = StringUtil.extractSegment(model.getStatus().getStatusCode());
                    if (errCode.equals("08")) {
                        error = "用户信息已失效，请重新登录";
                    } else if (errCode.equals("01")) {
                        error = "没有找到任务";
                    } else if (errCode.equals("02")) {
                        error = "任务已支付";
                    } else if (errCode.equals("03")) {
                        error = "第三方服务出错";
                    } else if (errCode.equals("04")) {
                        error = "充值方式已关闭";
                    } else if (errCode.equals("05")) {
                        error = "数据库错误";
                    }
                    if (getCallback() != null) {
                        getCallback().onValue(error);
                    }
                } catch (Exception e) {
                    if (getCallback() != null) {
                        getCallback().onValue(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Clears queued results first, then drops context and handler, so a worker still running finds
     * no handler and exits without reporting. It must not be called twice, because the second call
     * dereferences the null handler.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        context = null;
        handler = null;
    }

    public void requestPayInfo(int orderId) {
        // Stored before the request so that the success branch in handleMessage can report it.
        PayHelper.orderId = String.valueOf(orderId);
        fetchPayInfo(orderId);
    }

    /**
     * 检测支付宝账户是否存在
     */
    public void checkAccount(View view) {
        // Mirrors startPay: the SDK query runs on a new thread, and its boolean comes back through
        // the handler as MSG_CHECK_ACCOUNT.
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask((Activity) context);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();
                Handler handler = PayHelper.this.handler;
                if (handler == null) {
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.what = MSG_CHECK_ACCOUNT;
                msg.obj = isExist;
                handler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    public void setCallback(StringCallback callback) {
        this.callback = callback;
    }

    public StringCallback getCallback() {
        return callback;
    }
}
