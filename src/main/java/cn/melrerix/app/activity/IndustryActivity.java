/*
 * Lets the user pick up to four second-level industries across any groups and returns them to the
 * caller. The server list is split by parent id: items with parent 0 fill the left list, all
 * others go into viewSubModels, and the right list shows only the children of the group tapped on
 * the left. The right adapter holds the same IndustryViewModel objects as viewSubModels, so a
 * toggle on the right is seen by the limit check, the save-button check and getSelectedIndustry,
 * which all scan viewSubModels. Names passed in by the caller mark matching children as selected
 * when the list loads.
 */
package cn.melrerix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.adapter.IndustryAdapter;
import cn.melrerix.app.adapter.IndustrySelectAdapter;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.model.APIModel.IndustryAPIModel;
import cn.melrerix.app.model.APIModel.IndustryAPIModel.ResultModel.IndustryInfoModel;
import cn.melrerix.app.model.ViewModel.IndustryViewModel;
import cn.melrerix.app.net.ApiCallback;
import cn.melrerix.app.util.ActivityAnim;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.AlertDialogBuilder;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择行业：不同一级下面的二级可以一起选择
 */
public class IndustryActivity extends BaseActivity implements View.OnClickListener {

    private ListView lvMenu = null;
    private ListView lvContent = null;
    private IndustrySelectAdapter mTitleAdapter = null;
    private IndustryAdapter mContentAdapter = null;

    /**
     * Both lists are filled only by initData's success callback. viewSubModels is the master list
     * that every selection scan runs over.
     */
    private List<IndustryViewModel> viewParentModels = new ArrayList<>();  //一级菜单模型
    private List<IndustryViewModel> viewSubModels = new ArrayList<>();  //二级菜单模型

    private ImageButton btnBack = null;
    private TextView btnSave = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_industry_select);

        //接收上一级启动传递过来的擅长领域
        Bundle parameters = this.getIntent().getExtras();
        String[] selectedIndustry = null;

        // The caller passes earlier picks as one string joined by 、, e.g. "A、B" splits into ["A",
        // "B"]. Without extras the array stays null and nothing is preselected.
        if(null!=parameters){
            String tmpIndustry = parameters.getString("selectedIndustry");
            selectedIndustry = tmpIndustry.split("、");
        }

        // Views and listeners are set up before initData, because its callback sets adapters on
        // these lists.
        initView();

        setEvent();
        initData(selectedIndustry);
    }

    /**
     * 初始化数据
     * @param localSelectedIndustry  本地已经选择了的擅长领域
     */
    private void initData(String[] localSelectedIndustry) {
        // The loading view is hidden when the answer arrives; any other status or a failure also
        // shows the load-failure toast.
        showLoading();

        mTitleAdapter = new IndustrySelectAdapter(this);
        mContentAdapter = new IndustryAdapter(this);

        ApiProvider.getCommonApi().getIndustryList(new ApiCallback<String>() {
            @Override
            public void handleSuccess(String jsonString, Header[] headers, int statusCode) {
                IndustryAPIModel apiModel = GsonUtil.fromJson2(jsonString, IndustryAPIModel.class);
                // The status message is compared case-insensitively, so "Success" also counts. Any
                // other message hides the loader and shows the failure toast.
                if (apiModel.getStatus().getStatusMessage().toLowerCase().equals("success")) {
                    List<IndustryInfoModel> industryInfoModels = apiModel.getResult().getIndustryInfo();
                    IndustryViewModel leftModel = null;
                    int size = industryInfoModels.size();
                    IndustryInfoModel industryInfoModel = null;

                    // With no preselection, localSize is 0 and the match loop below never runs.
                    int localSize = localSelectedIndustry != null ? localSelectedIndustry.length : 0;

                    for (int i = 0; i < size; i++) {
                        industryInfoModel = industryInfoModels.get(i);

                        IndustryViewModel viewModel = new IndustryViewModel();
                        viewModel.setIndustryId(industryInfoModel.getIndustryId());
                        viewModel.setIndustryName(industryInfoModel.getIndustryName());
                        viewModel.setPrentIndustryId(industryInfoModel.getPrentIndustryId());

                        //根据本地行业集合过滤，设置当前值是否选定
                        if(industryInfoModel.getPrentIndustryId()!=0){
                            for(int k=0;k<localSize;k++){
                                if(localSelectedIndustry[k].equals(viewModel.getIndustryName())){
                                    viewModel.setSelected(true);
                                    break;  //匹配本地选中的某一个行业值，即跳转
                                }
                            }

                            viewSubModels.add(viewModel);
                        }else{
                            //其他情况属于一级分类
                            viewParentModels.add(viewModel);
                        }
                    }

                    //创建一级列表适配器
                    mTitleAdapter.industries = viewParentModels;

                    // The left adapter holds the viewParentModels reference, so the first group
                    // flagged selected below also shows as selected.
                    lvMenu.setAdapter(mTitleAdapter);

                    //创建二级列表适配器(默认加载第一个分类数据)
                    if (viewParentModels.size() > 0) {
                        leftModel = viewParentModels.get(0);
                        // The first group is marked selected to match the second-level list loaded
                        // by default.
                        leftModel.setSelected(true);
                        // Shows the first group's children, e.g. group id 3 lists every item whose
                        // parent id is 3.
                        mContentAdapter.industries = filterContent(leftModel.getIndustryId());
                        lvContent.setAdapter(mContentAdapter);
                    }

                    hideLoading();
                } else {
                    hideLoading();
                    ToastUtil.showToast(IndustryActivity.this, R.mipmap.icon_info, getString(R.string.get_lawyer_list_fail));
                }
            }

            @Override
            public void handleFailure(String jsonString, Header[] headers, int statusCode) {
                LogUtil.i(jsonString);
                hideLoading();
                ToastUtil.showToast(IndustryActivity.this, R.mipmap.icon_info, getString(R.string.get_lawyer_list_fail));
            }
        });
    }

    private void initView() {
        lvMenu = (ListView) findViewById(R.id.listMenu);
        lvContent = (ListView) findViewById(R.id.listContent);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnSave = (TextView) findViewById(R.id.btnSave);

        // Save starts disabled. Only a toggle in the right list calls checkBtnSaveStatus, so
        // preselected items alone don't enable it.
        this.allowSave(false);
    }

    private void setEvent() {
        btnSave.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int count = parent.getAdapter().getCount();

                // Marks the tapped group in the adapter, swaps the right list for that group's
                // children, then flags only the tapped group as selected so the highlight follows
                // the tap.
                mTitleAdapter.setSelectedPosition(position);

                IndustryViewModel currentItem = (IndustryViewModel) parent.getAdapter().getItem(position);
                mContentAdapter.industries = filterContent(currentItem.getIndustryId());
                mContentAdapter.notifyDataSetChanged();

                for (int i = 0; i < count; i++) {
                    currentItem = (IndustryViewModel) parent.getAdapter().getItem(i);
                    if (i == position) {
                        currentItem.setSelected(true);
                    } else {
                        currentItem.setSelected(false);
                    }
                }

                mTitleAdapter.notifyDataSetChanged();
            }
        });

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                IndustryViewModel currentItem = (IndustryViewModel) parent.getAdapter().getItem(position);

                // Deselecting is always allowed. Selecting first counts the picks across all
                // groups in viewSubModels, not just the visible ones.
                if (!currentItem.isSelected()) {
                    /**
                     * 此处添加一个选中的最大数量控制,最多选择4个擅长领域：
                     * 判断当前已经选中了几个，如果>=4个，不再选中
                     */
                    int i = 0;
                    int count = viewSubModels.size();
                    int max = 0;

                    // check the max selected.
                    for (i = 0; i < count; i++) {
                        if (viewSubModels.get(i).isSelected()) {
                            max++;
                            if (max >= 4) {
                                //提示最多只能选择4个擅长领域
                                ToastUtil.showToast(IndustryActivity.this, R.mipmap.icon_info, getString(R.string.dialog_industry_max_select));
                                break;
                            }
                        }
                    }

                    if (max < 4) {
                        // if not selected, set current view = true.
                        currentItem.setSelected(true);
                        mContentAdapter.notifyDataSetChanged();

                        // Runs after each toggle, so Save then reflects whether at least one child
                        // is selected.
                        checkBtnSaveStatus();
                    }
                } else {
                    currentItem.setSelected(false);
                    mContentAdapter.notifyDataSetChanged();

                    checkBtnSaveStatus();
                }
            }
        });
    }

    /**
     * 根据目前选中状态，判断保存按钮是否可用
     */
    private void checkBtnSaveStatus() {
        int count = viewSubModels.size();

        boolean anySelected = false;

        for (int i = 0; i < count; i++) {
            if (viewSubModels.get(i).isSelected()) {
                anySelected = true;
                break;
            }
        }

        allowSave(anySelected);
    }

    /**
     * 设置保存按钮是否可用
     * @param isSave  true 可用，false不可用
     */
    private void allowSave(boolean isSave) {
        if (!isSave) {
            btnSave.setEnabled(false);
            // A disabled Save button is shown grey (0xffaaaaaa), and an enabled one is shown
            // white.
            btnSave.setTextColor(0xffaaaaaa);
        } else {
            btnSave.setEnabled(true);
            btnSave.setTextColor(Color.WHITE);
        }
    }

    /**
     * 过滤二级菜单项
     * @param industoryId  一级菜单编号
     * @return  返回一级菜单下面的所有二级菜单
     */
    private List<IndustryViewModel> filterContent(int industoryId) {
        int i = 0;
        // Returns one group's children in viewSubModels order. The result holds the same objects,
        // so selecting them updates viewSubModels too.
        int count = viewSubModels.size();

        List<IndustryViewModel> result = new ArrayList<>();

        for (i = 0; i < count; i++) {
            if(viewSubModels.get(i).getPrentIndustryId()==industoryId){
                result.add(viewSubModels.get(i));
            }
        }

        return result;
    }

    /**
     * 保存已选择的行业，并返回上一页
     */
    private void saveIndustry() {
        // 返回已选择的行业 按照 1,2,3, 这样的格式记录
        String[] selectedIndustoryStr = getSelectedIndustry();

        Intent intent = new Intent();

        // Both strings end with a separator, which substring drops: picks A (id 5) and B (id 9)
        // give "A、B" and "5,9". With no picks no extras are added, yet RESULT_OK is still
        // returned.
        if(!StringUtil.isEmpty(selectedIndustoryStr[0])){
            intent.putExtra("selectedIndustry", selectedIndustoryStr[0].substring(0, selectedIndustoryStr[0].length() - 1));
            // The ids go under the key selectedIndtustryId as spelled here, so a caller must read
            // that exact key.
            intent.putExtra("selectedIndtustryId", selectedIndustoryStr[1].substring(0, selectedIndustoryStr[1].length() - 1));
        }

        this.setResult(RESULT_OK, intent);

        finish();

        //返回动画
        ActivityAnim.pushOutToRight(IndustryActivity.this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:  //关闭当前activity
                // Leaving with any child selected asks whether to save. With none selected, the
                // screen closes at once with RESULT_OK and an empty intent.
                int count = viewSubModels.size();
                boolean enabled = false;

                for (int i = 0; i < count; i++) {
                    if (viewSubModels.get(i).isSelected()) {
                        enabled = true;
                        break;
                    }
                }
                if (enabled) {
                    showIndustoryConfirmSaveDialog();
                } else {
                    Intent intent = new Intent();
                    this.setResult(Activity.RESULT_OK, intent);

                    finish();

                    //返回动画
                    ActivityAnim.pushOutToRight(IndustryActivity.this);
                }
                break;
            case R.id.btnSave:  //保存
                saveIndustry();
            default:
                break;
        }
    }

    private String[] getSelectedIndustry() {
        // Builds the two strings that saveIndustry trims. Index 0 joins names with 、 and index 1
        // joins ids with a comma, each entry followed by its separator, in viewSubModels order.
        StringBuilder builderName = new StringBuilder();
        StringBuilder builderId = new StringBuilder();
        int count = viewSubModels.size();

        String[] result = new String[2];

        for (int i = 0; i < count; i++) {
            IndustryViewModel model = viewSubModels.get(i);
            if (model.isSelected()) {
                builderName.append(model.getIndustryName()).append("、");
                builderId.append(model.getIndustryId()).append(",");
            }
        }

        result[0] = builderName.toString();
        result[1] = builderId.toString();

        return result;
    }

    public void showIndustoryConfirmSaveDialog() {
        final AlertDialogBuilder builder = new AlertDialogBuilder(IndustryActivity.this);
        // The positive button saves and closes through saveIndustry. The negative button's
        // listener does nothing itself.
        builder.create().setMessage(getString(R.string.dialog_industry_save_info))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.lbl_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveIndustry();
                    }
                }).setNegativeButton(getString(R.string.lbl_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
    }
}
