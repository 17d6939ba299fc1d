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
import cn.melrerix.app.model.APIModel.LawyerConfigModel;
import cn.melrerix.app.util.GsonUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 律师收费标准文件: shows the documentName of the province at extra "index" in
 * lawyerFeeConfig.json, under the title in extra "docTitle".
 */
public class GadgetsLawyerDocDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String docTitle = getIntent().getStringExtra("docTitle");
        int index = getIntent().getIntExtra("index", 0);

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
        tvTitle.setText(docTitle);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(17);
        tvTitle.setSingleLine(true);
        titleBar.addView(btnBack);
        titleBar.addView(tvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(titleBar);

        ScrollView scrollView = new ScrollView(this);
        TextView tvContent = new TextView(this);
        tvContent.setTextColor(Color.parseColor("#333333"));
        tvContent.setTextSize(15);
        tvContent.setPadding(36, 36, 36, 36);
        tvContent.setText(Html.fromHtml(readDocument(index)));
        scrollView.addView(tvContent);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
    }

    /**
     * The document text of the province at index, or "" when the asset cannot be read.
     */
    private String readDocument(int index) {
        try {
            InputStream is = getAssets().open("lawyerFeeConfig.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String readline;
            StringBuilder sb = new StringBuilder();
            while ((readline = br.readLine()) != null) {
                sb.append(readline);
            }
            is.close();
            LawyerConfigModel model = GsonUtil.fromJson2(sb.toString(), LawyerConfigModel.class);
            return model.getProvinceList().get(index).getDocumentName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
