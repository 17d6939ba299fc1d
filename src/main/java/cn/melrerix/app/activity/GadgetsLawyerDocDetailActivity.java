/*
 * onCreate takes the title and index from the intent, and readDocument turns the index into HTML
 * text by reading the whole asset and parsing it again on each visit.
 */
package cn.melrerix.app.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.melrerix.app.R;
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
        // A missing index extra falls back to 0, the first province in the list.
        int index = getIntent().getIntExtra("index", 0);

        setContentView(R.layout.activity_document_layout);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackup();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(docTitle);
        ((TextView) findViewById(R.id.tvDocument)).setText(Html.fromHtml(readDocument(index)));
    }

    /**
     * The document text of the province at index, or "" when the asset cannot be read.
     */
    private String readDocument(int index) {
        try {
            InputStream is = getAssets().open("lawyerFeeConfig.json");
            // Decoding as UTF-8 keeps the Chinese text intact whatever the device's default
            // charset is.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String readline;
            StringBuilder sb = new StringBuilder();
            // Lines are joined without newlines, which JSON tolerates because line breaks only
            // separate tokens.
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
