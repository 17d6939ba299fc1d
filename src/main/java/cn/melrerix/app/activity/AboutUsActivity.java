/*
 * Shows the about screen. onCreate inflates the layout, writes a version label into tvVersion and
 * wires the back button to goBackup from the base activity.
 */
package cn.melrerix.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {
    /**
     * 后退按钮
     */
    private ImageButton btnBack = null;

    /**
     * 版本号
     */
    private TextView tvVersion = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_layout);

        tvVersion = (TextView) this.findViewById(R.id.tvVersion);
        // The version shown is a fixed literal and is not read from the installed package.
        tvVersion.setText("v1.0.0");

        btnBack = (ImageButton) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBackup();
            }
        });
    }

}
