/*
 * Counts down the wait before a verification code can be requested again, shown on a TextView.
 * Each tick disables clicks on the view and shows the whole seconds left; onFinish puts back the
 * resend text and makes the view clickable again. create returns a new timer on every call, and
 * nothing counts until CountDownTimer's start is called.
 */
package cn.melrerix.app.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Used: Count down the retrieve the authentication code
 *
 * 验证码获取倒计时
 */
public class CodeCountDownTimer extends CountDownTimer {
    private static byte[] LOCK = new byte[0];
    private static CodeCountDownTimer instance = null;
    private TextView textView;

    public CodeCountDownTimer(TextView textView, long millisInFuture,
                              long countDownInterval) {
        super(millisInFuture, countDownInterval);

        this.textView = textView;
    }

    public static CodeCountDownTimer create(TextView textView,
                                            long millisInFuture, long countDownInterval) {
        return new CodeCountDownTimer(textView, millisInFuture,
                countDownInterval);
    }

    @Override
    public void onFinish() {
        textView.setText("重新获取验证码");
        textView.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Integer division truncates, so 59,800 ms left shows 59.
        textView.setText(millisUntilFinished / 1000 + "秒后可重新发送");

    }
}
