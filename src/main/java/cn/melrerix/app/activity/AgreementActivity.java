package cn.melrerix.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melrerix.app.activity.base.BaseActivity;

/**
 * 用户协议, opened from the register screen.
 */
public class AgreementActivity extends BaseActivity {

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
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setBackgroundColor(Color.parseColor("#2f3542"));
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView btnBack = new TextView(this);
        btnBack.setText("返回");
        btnBack.setTextColor(Color.WHITE);
        btnBack.setPadding(30, 30, 30, 30);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackup();
            }
        });
        TextView tvTitle = new TextView(this);
        tvTitle.setText("用户协议");
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(17);
        titleBar.addView(btnBack);
        titleBar.addView(tvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleBar);

        ScrollView scrollView = new ScrollView(this);
        TextView tvContent = new TextView(this);
        tvContent.setTextColor(Color.parseColor("#333333"));
        tvContent.setTextSize(15);
        tvContent.setPadding(36, 36, 36, 36);
        tvContent.setText(Html.fromHtml(AGREEMENT));
        scrollView.addView(tvContent);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
    }
}
