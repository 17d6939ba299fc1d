/*
 * Shows a fixed user agreement as formatted text on the shared document layout, with a back
 * button.
 */
package cn.melrerix.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;

/**
 * 用户协议, opened from the register screen.
 */
public class AgreementActivity extends BaseActivity {

    /**
     * Written as HTML, so the b and br tags become bold text and line breaks once Html.fromHtml
     * renders it in onCreate.
     */
    private static final String AGREEMENT = "<b>法务通用户服务协议</b><br/><br/>"
            + "一、本协议是您与法务通之间就注册、使用本应用所订立的协议。您点击注册即表示已阅读并同意本协议。<br/><br/>"
            + "二、您应使用本人手机号注册，妥善保管账号和密码，并对账号下的一切行为负责。<br/><br/>"
            + "三、律师用户须如实提交执业证号、律师事务所、擅长领域等认证资料，经审核通过后方可接单。<br/><br/>"
            + "四、发布任务应真实、合法，不得发布违法或侵犯他人权益的内容。任务款项在您确认完成后支付给接单律师。<br/><br/>"
            + "五、本应用提供的法院通讯录、诉讼费、律师费、利息及日期计算等工具结果仅供参考，不构成法律意见。<br/><br/>"
            + "六、我们依法保护您的个人信息，不会向第三方出售；法律法规另有规定的除外。<br/><br/>"
            + "七、我们有权根据需要修改本协议，修改后的协议在应用内公布后生效。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below; otherwise they return null
        // and the first setOnClickListener throws.
        setContentView(R.layout.activity_document_layout);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackup();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText("用户协议");
        ((TextView) findViewById(R.id.tvDocument)).setText(Html.fromHtml(AGREEMENT));
    }
}
