/*
 * Shows the detail screen for one demand and lets the viewer act on it: a publisher (manager) can
 * pay, edit, close, choose a lawyer, pay that lawyer or rate the work, and any other user can grab
 * the demand or favorite it. onCreate reads the demand id and two role flags from the intent
 * extras, then calls initView, setEvents and initData in that order. initData starts the detail
 * request and the favorite check. The detail reply is stored in model and drawn by initViewData.
 * Every action that changes the demand ends by calling loadDemandDetail again, so the screen is
 * always redrawn from a fresh server reply rather than patched locally.
 */
package cn.melrerix.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.activity.base.BaseActivity;
import cn.melrerix.app.adapter.DemandPicAdapter;
import cn.melrerix.app.adapter.ReceivingLawyerAdapter;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.callback.ImageItemClickListener;
import cn.melrerix.app.callback.LawyerActionListener;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.CommonUtil;
import cn.melrerix.app.util.DateUtil;
import cn.melrerix.app.util.DeviceInfo;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.SystemUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.model.APIModel.DemandDetailAPIModel;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.model.ViewModel.ImageItem;
import cn.melrerix.app.widget.ActionSheetDialog;
import cn.melrerix.app.widget.CustomGrid;
import cn.melrerix.app.widget.CutomListView;
import cn.melrerix.app.widget.LoadingView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPreview;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for every role it implements: button clicks, the favorite checkbox,
 * image taps from DemandPicAdapter and lawyer-row actions from ReceivingLawyerAdapter, since both
 * adapters get this through setListener.
 */
public class DemandDetailActivity extends BaseActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, ImageItemClickListener, LawyerActionListener {

    private ImageButton btnBack = null;
    private CheckBox btnFavorite = null;
    private ImageView ivDemandIcon = null, ivNoPay = null, ivExpress = null;
    private TextView tvDemandTitle = null, tvMoneyAmount = null, tvDemandType = null,
            tvCity = null, tvCreateDate = null, tvExpire = null, tvDemandStatus = null,
            tvDemandDesc = null, tvPublishUser = null;
    private CustomGrid gvImageList = null;
    private View layoutLawyerList = null, layoutDemandGrade = null, layoutClientDesc = null;
    private CutomListView lawyerListView = null;
    /**
     * Taken from the "demandID" extra and left at 0 when the extras are missing. The detail,
     * favorite, choose-lawyer, cancel and pay requests all send this id, while resolveDemand and
     * closeDemand send model.getDemandId() instead.
     */
    private int mDemandID = 0;
    private DemandPicAdapter imgAdapter = null;
    private ReceivingLawyerAdapter
            lawyerlistAdapter = null;
    /**
     * Guards the favorite add and remove requests so that a second toggle is ignored while one is
     * in flight. Each success callback clears it, and so does each failure that does not carry
     * status 8000.
     */
    private boolean isRunning = false;
    private Button btnPay = null, btnEditor = null, btnClose = null, btnResolveDemand = null;
    private View btnToolsContainer = null, btnTools = null;
    /**
     * isManager comes from the "isManager" extra and decides whether the pay, edit and close
     * buttons are looked up and wired. isRobDemand comes from the "isResolve" extra, hides the
     * grab button and is also passed to the lawyer list adapter.
     */
    private boolean isManager = false, isRobDemand = false;
    private View layoutMyChooseTools = null, layoutPublishUser = null;
    private LoadingView loadingView = null;
    /**
     * Mirrors the server's favorite flag, so onCheckedChanged can tell a real user tap from the
     * programmatic setChecked(true) in checkHasFavorite and skip adding the favorite a second
     * time.
     */
    private boolean isFavorite = false;
    private RatingBar rbAttitude, rbCompleteQuality, rbSpeed;
    private TextView tvClientsDesc, tvDemandDescNoData;
    private View viewLine1, viewLine2;
    // 请求服务器返回的需求
    private DemandDetailAPIModel.ResultModel.DemandModel model;

    // 评价律师
    @Override
    public void OnEvaluateLawyer() {

        // Request code 304 ties this launch to onActivityResult, which reloads the demand so that
        // the new rating appears under status 21.
        Intent intent = new Intent();
        intent.setClass(this, EvaluateLawyerActivity.class);
        intent.putExtra("demandId", model.getDemandId());
        startActivityForResult(intent, 304);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the rating screen reports RESULT_OK for this request code, so backing
        // out of it leaves the current data on screen.
        if (resultCode == RESULT_OK && requestCode == 304) {
            loadDemandDetail();
        }
    }

    // 点击联系人,自行选择使用电话或站内信
    @Override
    public void OnContactItemClick(String phone, final int userId) {
        // The phone number and user id come from the adapter row, and the dialog offers either a
        // call or an in-app message.
        showContactDialog(phone, userId);

    }

    // 查看律师详情
    @Override
    public void OnItemClick(int lawyerId) {

        // The id of the tapped lawyer is forwarded as the "lawyerID" extra of the lawyer detail
        // screen.
        gotoLawyerDetailById(lawyerId);
    }

    // 选择处理人
    @Override
    public void OnResolveLawyerUser(final int lawyerId, final String lawyerName) {

        // 是否需要支付的验证
        if (!model.isIsPay()) {
            // The check runs against the last loaded model, so an unpaid demand gets only this
            // toast and no request is sent. The server rejects the same case with code 05.
            ToastUtil.showToast(this, R.mipmap.icon_info, "请先支付哦！");

        } else {
            // 选择前提示
            new ActionSheetDialog(this)
                    .builder()
                    .setTitle(
                            "确定要选择 " + lawyerName
                                    + " 律师吗？\n选择一位律师，表明您不再考虑其他律师，已选择的律师将立即开始工作。")
                    .setCancelable(true).setCanceledOnTouchOutside(false)
                    .addSheetItem("确定", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {

                                @Override
                                public void onClick(int which) {
                                    // The choose request is sent only after the user picks the
                                    // confirm item; cancelling the sheet sends nothing.
                                    resolveUser(lawyerId);
                                }
                            }).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_detail_layout);
        CommonUtil.addActivity(this);
        // When no extras exist, mDemandID stays 0 and both role flags stay false.
        Bundle extraData = this.getIntent().getExtras();
        if (null != extraData) {
            mDemandID = extraData.getInt("demandID");
            // The containsKey checks keep the false defaults for flags the caller did not send.
            if (extraData.containsKey("isManager")) {
                this.isManager = extraData.getBoolean("isManager");
            }
            if (extraData.containsKey("isResolve")) {
                this.isRobDemand = extraData.getBoolean("isResolve");
            }
        }
        // The extras have to be read first because initView consults isManager, and setEvents
        // needs the views that initView found. initData is called last so that replies arrive only
        // after the views exist.
        initView();
        setEvents();
        initData();
    }

    // 处理点击事件
    @Override
    public void onClick(View v) {

        // Dispatches on the view id. The pay, edit and close cases are reachable only once
        // initEditToolEvent has attached this listener to those buttons.
        switch (v.getId()) {
            case R.id.btnBack:

                goBackup();
                break;

            case R.id.layoutPublishUser:
                // 去看发布者的信息
                gotoLawyerDetailById(model.getUserId());
                break;

            case R.id.btnResolveDemand:
                resolveDemand();
                break;

            case R.id.btnPayDemand:
                // 支付行为
                gotoPayActivity();
                break;

            case R.id.btnDemandEditor:
                // 追加行为
                gotoDemandEditor();
                break;

            case R.id.btnCloseDemand:

                // Closing is refused locally while any lawyer is in the receiving list, whatever
                // that lawyer's status. The server reports the same condition as code 03 in
                // closeDemand.
                if (this.model != null && this.model.getReceivingLawyerList().size() > 0) {
                    // 如果有抢单，则不允许关闭
                    ToastUtil.showToast(this, R.mipmap.icon_toast_error,
                            "请联系协助律师取消协助后才能关闭任务");

                } else {
                    // 关闭事件
                    showCloseAlertDialog();
                }

                break;

            default:
                break;

        }

    }

    @Override
    public void onImageItemClicked(View view, ImageItem imageItem, int position) {

        // The position indexes into imgAdapter.pictures, the list the preview is built from.
        this.showPhotoPreView(position);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // A check triggers an add only when isFavorite is still false. checkHasFavorite sets
        // isFavorite before it checks the box, so restoring the saved state does not re-add the
        // favorite. Clearing the box always asks the server to remove the favorite.
        if (isChecked) {

            if (!this.isFavorite) {
                this.saveFavoriteDemand();
            }
        } else {
            this.removeFavoriteDemand();
        }

    }

    // 取消解决需求
    @Override
    public void OnCancelResolveDemand() {

        // Confirming cancels this user's assistance on the demand, and the cancel button reads
        // "不，再等等".
        new ActionSheetDialog(this).builder().setTitle("确认要取消协助吗？").setCancelable(true)
                .setCancelText("不，再等等").setCanceledOnTouchOutside(false)
                .addSheetItem("取消协助", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        cancelResolveDemand();
                    }
                }).show();

    }

    // 如已处理，请付款
    @Override
    public void OnPayMoneyToLawyer() {

        // The title warns that confirming pays the chosen lawyer, and payMoneyToLawyer runs only
        // after the confirm item is picked.
        new ActionSheetDialog(this).builder()
                .setTitle("确认任务已经完成\n\n请确认指定律师已经完成您的任务。\n确认后相关款项将付给该律师。\n若未完成（如协作资料尚在快递路上）请不要付款。")
                .setCancelable(true).setCanceledOnTouchOutside(false)
                .addSheetItem("确认完成", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        payMoneyToLawyer();
                    }
                }).show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with CommonUtil.addActivity in onCreate, so this screen leaves that shared
        // registry when it is destroyed.
        CommonUtil.removeActivity(this);
    }

    private void gotoDemandEditor() {

        Intent intent = new Intent();
        intent.setClass(this, AddDemandActivity.class);
        // The whole current model is passed to the edit screen. For this putExtra overload to
        // compile, the model has to be Serializable or Parcelable.
        intent.putExtra("demandModel", model);
        this.startActivity(intent);
    }

    private void loadDemandDetail() {

        // Called from initData and again after every successful action and after a positive rating
        // result. Each call replaces model completely.
        ApiProvider.getLawyerApi().getDemandDetail(mDemandID, new ResponseHandler() {

            @Override
            public void onFailure(Object responseBody, Header[] headers, int statusCode) {

                // Every handler in this file treats status 8000 as a timeout and shows the timeout
                // info without parsing the body.
                if (statusCode == 8000) {
                    showTimeoutInfo();
                } else {

                    StatusModel statusModel = GsonUtil.fromJson2(
                            (String) responseBody, StatusModel.class);
                    // The server status code is reduced by extractSegment to a two-character code.
                    // For this request, 08 means login is needed and 01 means the demand was not
                    // found.
                    String code = StringUtil.extractSegment(statusModel.getStatus()
                            .getStatusCode());
                    if (code.equals("08")) {
                        gotoLogin();
                    } else if (code.equals("01")) {
                        ToastUtil.showToast(DemandDetailActivity.this, R.mipmap.icon_toast_error,
                                "没有找到任务");
                    } else {
                        ToastUtil.showToast(DemandDetailActivity.this, R.mipmap.icon_toast_error,
                                getString(R.string.get_lawyer_list_fail));
                    }
                    // Any failure that is not a timeout closes the screen after the toast,
                    // including the 08 case right after gotoLogin starts the login screen.
                    finish();

                }
            }

            @Override
            public void onSuccess(Object responseBody, Header[] headers, int statusCode) {

                DemandDetailAPIModel apiModel = GsonUtil.fromJson2((String) responseBody,
                        DemandDetailAPIModel.class);
                // The reply is assumed to hold Result.Demand, and all later handlers read this
                // model.
                model = apiModel.getResult().getDemand();
                // Rendering is posted to the UI thread because initViewData touches views. The
                // loading view is hidden after each render, but it is shown only once, in
                // initView.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        initViewData();
                        loadingView.setVisibility(View.GONE);
                    }
                });

            }
        });

    }

    private void initData() {

        // 查询任务详情
        this.loadDemandDetail();
        // 检测是否已经加入收藏夹
        checkHasFavorite();
    }

    private void checkHasFavorite() {

        ApiProvider.getCaseApi().checkFavorite(mDemandID, new ResponseHandler() {

            @Override
            public void onFailure(Object responseBody, Header[] headers, int statusCode) {

                // When the request fails, the demand is treated as not favorited and the checkbox
                // is left unchecked.
                isFavorite = false;
            }

            @Override
            public void onSuccess(Object responseBody, Header[] headers, int statusCode) {

                // isFavorite is reset before parsing, so a reply without "Result" or "IsFavorite"
                // (the missing "Result" raises a JSONException) leaves it false.
                isFavorite = false;
                try {
                    JSONObject jsonObject = new JSONObject((String) responseBody).getJSONObject(
                            "Result");
                    if (jsonObject.has("IsFavorite")) {
                        // isFavorite has to be set before setChecked(true), because setChecked
                        // fires onCheckedChanged, which would otherwise send an add request for a
                        // demand that is already favorited.
                        isFavorite = jsonObject.getBoolean("IsFavorite");
                        if (isFavorite) {
                            btnFavorite.setChecked(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 处理初始化
    private void initView() {

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnFavorite = (CheckBox) findViewById(R.id.btnFavorite);

        ivDemandIcon = (ImageView) findViewById(R.id.ivDemandIcon);
        ivNoPay = (ImageView) findViewById(R.id.ivNoPay);
        ivExpress = (ImageView) findViewById(R.id.ivExpress);
        tvDemandTitle = (TextView) findViewById(R.id.tvDemandTitle);
        tvMoneyAmount = (TextView) findViewById(R.id.tvMoneyAmount);
        tvDemandType = (TextView) findViewById(R.id.tvDemandType);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvCreateDate = (TextView) findViewById(R.id.tvCreateDate);
        tvExpire = (TextView) findViewById(R.id.tvExpire);
        tvDemandStatus = (TextView) findViewById(R.id.tvDemandStatus);
        tvDemandDesc = (TextView) findViewById(R.id.tvDemandDesc);
        tvPublishUser = (TextView) findViewById(R.id.tvPublishUser);
        gvImageList = (CustomGrid) findViewById(R.id.gvImageList);
        layoutLawyerList = findViewById(R.id.layoutLawyerList);
        layoutDemandGrade = findViewById(R.id.layoutDemandGrade);
        layoutClientDesc = findViewById(R.id.layoutClientDesc);
        lawyerListView = (CutomListView) findViewById(R.id.lawyerListView);
        // Applies the list view's own auto-height setting to the embedded lawyer list.
        lawyerListView.setAutoHeight(true);
        rbAttitude = (RatingBar) findViewById(R.id.rbAttitude);
        rbCompleteQuality = (RatingBar) findViewById(R.id.rbCompleteQuality);
        rbSpeed = (RatingBar) findViewById(R.id.rbSpeed);
        tvClientsDesc = (TextView) findViewById(R.id.tvClientsDesc);
        viewLine2 = findViewById(R.id.viewLine2);
        viewLine1 = findViewById(R.id.viewLine1);
        layoutPublishUser = findViewById(R.id.layoutPublishUser);
        btnToolsContainer = findViewById(R.id.btnToolsContainer);
        btnTools = findViewById(R.id.btnTools);
        layoutMyChooseTools = findViewById(R.id.layoutMyChooseTools);

        tvDemandDescNoData = (TextView) findViewById(R.id.tvDemandDescNoData);

        // 初始化管理者工具
        if (isManager) {
            // The pay, edit and close buttons are looked up only for managers. For any other
            // viewer these fields stay null, which is why initEditToolEvent checks isManager
            // again.
            btnToolsContainer.setVisibility(View.VISIBLE);
            btnPay = (Button) findViewById(R.id.btnPayDemand);
            btnEditor = (Button) findViewById(R.id.btnDemandEditor);
            btnClose = (Button) findViewById(R.id.btnCloseDemand);

        }

        btnResolveDemand = (Button) findViewById(R.id.btnResolveDemand);

        loadingView = (LoadingView) findViewById(R.id.loading_bar);
        // Stays visible until the first successful detail reply hides it in loadDemandDetail.
        loadingView.setVisibility(View.VISIBLE);
    }

    private void initViewData() {

        // Nothing is drawn until a detail reply has set model.
        if (model != null) {
            tvDemandTitle.setText(model.getTitle());
            // The location is shown as "province-city"; for example "广东" and "深圳" give "广东-深圳".
            tvCity.setText(model.getProvince() + "-" + model.getCity());
            tvDemandType.setText(model.getDemandTypeName());
            tvCreateDate.setText(DateUtil.friendlyTime(model.getDateCreated()));
            tvExpire.setText(DateUtil.remainingTime(model.getFinishTime()));
            tvDemandStatus.setText(getStatusDesc(model.getStatus()));

            ivDemandIcon.setImageResource(getImageResId(model.getTypeId()));

            // 管理者工具是否可用
            if (isManager) {
                // The tool buttons are wired only while the demand is unpaid and not cancelled
                // (status -2, "已取消"). Otherwise the tool bar is dimmed to alpha 0.2 and the
                // buttons get no listener from this call.
                if (!model.isIsPay() && model.getStatus() != -2) {
                    this.initEditToolEvent();

                } else {
                    btnTools.setAlpha(0.2F);
                }

            }

            // 是否允许抢单
            if (model.getUserId() != UserPrefs.getInstance().getLoginUserId()) {

                if (model.getStatus() == 0) {

                    // 如果不是处理人并非Robdemand
                    if (checkMyIsNotResolveUser()) {

                        if (!isRobDemand) {
                            btnResolveDemand.setVisibility(View.VISIBLE);

                        } else {
                            btnResolveDemand.setVisibility(View.GONE);
                        }

                    } else {

                        btnResolveDemand.setVisibility(View.GONE);
                    }
                }

            }

            // Status 1 ("名额已满") turns the grab button into a grey label for non-manager viewers
            // who did not open the screen as a resolver. The label shows the same text and has no
            // click listener.
            if (model.getStatus() == 1) {

                // 如果不是管理员
                if (!isManager) {
                    // 如果是接手人则不显示,否则给出提示谁名额已满
                    if (!isRobDemand) {

                        btnResolveDemand.setOnClickListener(null);
                        btnResolveDemand.setVisibility(View.VISIBLE);
                        btnResolveDemand.setText("名额已满");
                        btnResolveDemand.setBackgroundResource(R.drawable.c_c0c0c0);

                    }
                }
            }

            // The badge shows whether the budget has been paid, and the same flag gates choosing a
            // lawyer and the manager tools.
            if (model.isIsPay()) {
                ivNoPay.setImageResource(R.mipmap.btn_already_pay);
            } else {
                ivNoPay.setImageResource(R.mipmap.btn_not_pay);
            }

            // A rank of 1 shows the express icon, and any other rank hides it. The rank is also
            // sent to the pay screen.
            if (model.getRank() == 1) {
                ivExpress.setVisibility(View.VISIBLE);

            } else {
                ivExpress.setVisibility(View.GONE);

            }

            // The cast drops the fraction, so a budget of 199.9 is shown as "￥199".
            // gotoPayActivity uses the same truncation.
            tvMoneyAmount.setText("￥" + String.valueOf((int) model.getBudgetAmount()));

            // The grid is shown only when the list has at least one entry and that first entry is
            // not empty, so a list like [""] hides it.
            if (model.getImages().size() > 0 && !StringUtil.isEmpty(model.getImages().get(0))) {
                this.initImages(model.getImages());
            } else {
                gvImageList.setVisibility(View.GONE);
            }

            // An empty description swaps in the no-data text view rather than leaving an empty
            // block.
            if (!StringUtil.isEmpty(model.getDescription())) {
                tvDemandDesc.setText(model.getDescription());
                tvDemandDesc.setVisibility(View.VISIBLE);
                tvDemandDescNoData.setVisibility(View.GONE);
            } else {
                tvDemandDesc.setVisibility(View.GONE);
                tvDemandDescNoData.setVisibility(View.VISIBLE);
            }

            tvPublishUser.setText(model.getUserName());

            // The lawyer list and its divider appear only when at least one lawyer has taken the
            // demand.
            if (model.getReceivingLawyerList().size() > 0) {
                this.initLawyerList();
                viewLine1.setVisibility(View.VISIBLE);
                layoutLawyerList.setVisibility(View.VISIBLE);
            } else {
                viewLine1.setVisibility(View.GONE);
                layoutLawyerList.setVisibility(View.GONE);
            }

            // Only status 21 ("已评价") shows the rating block, filled from the speed, quality and
            // manner scores.
            if (model.getStatus() == 21) {
                layoutDemandGrade.setVisibility(View.VISIBLE);
                rbSpeed.setRating(model.getSpeed());
                rbCompleteQuality.setRating(model.getQuality());
                rbAttitude.setRating(model.getManner());
                viewLine2.setVisibility(View.VISIBLE);
            } else {
                viewLine2.setVisibility(View.GONE);
                layoutDemandGrade.setVisibility(View.GONE);
            }

            // The literal text "(null)" is stripped from the content and written back into model
            // before the emptiness check. A content of exactly "(null)" therefore becomes "" and
            // hides the client section.
            model.setContent(model.getContent().replace("(null)", ""));
            if (!StringUtil.isEmpty(model.getContent())) {
                layoutClientDesc.setVisibility(View.VISIBLE);
                tvClientsDesc.setText(model.getContent());
            } else {
                layoutClientDesc.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Returns true when the logged-in user is neither the publisher nor any lawyer in the
     * receiving list. It also returns true when model is null. The receiving list is scanned
     * linearly by lawyer id.
     */
    private boolean checkMyIsNotResolveUser() {
        int userId = UserPrefs.getInstance().getLoginUserId();
        if (model != null) {
            if (model.getUserId() == userId) {
                return false;

            }
            int len = model.getReceivingLawyerList().size();

            for (int i = 0; i < len; i++) {
                if (model.getReceivingLawyerList().get(i).getLawyerId() == userId) {
                    return false;
                }
            }

        }
        return true;
    }

    // 只保留已选定（接单状态为 2）的第一位律师
    private List<DemandDetailAPIModel.ResultModel.ReceivingLawyerListModel> filterLaywerList() {

        // The result holds at most one lawyer and is empty when no lawyer has receiving status 2.
        // The loop stops at the first match.
        List<DemandDetailAPIModel.ResultModel.ReceivingLawyerListModel> list =
                new ArrayList<DemandDetailAPIModel.ResultModel.ReceivingLawyerListModel>();
        for (int i = 0; i < model.getReceivingLawyerList().size(); i++) {
            if (model.getReceivingLawyerList().get(i).getReceivingStatus() == 2) {
                list.add(model.getReceivingLawyerList().get(i));
                break;
            }
        }
        return list;
    }

    private void initLawyerList() {

        // A new adapter is built on each render with the current role flags and status, so reloads
        // never reuse an adapter.
        lawyerlistAdapter = new ReceivingLawyerAdapter(this, isManager, isRobDemand,
                model.getStatus());
        lawyerlistAdapter.setListener(this);
        // For statuses 2 ("进行中"), 20 ("已完成") and 21 ("已评价") only the chosen lawyer is listed. For
        // any other status every lawyer who took the demand is listed.
        if (model.getStatus() == 2
                || model.getStatus() == 21
                || model.getStatus() == 20) {
            lawyerlistAdapter.receivingLawyers = filterLaywerList();
        } else {
            lawyerlistAdapter.receivingLawyers = model.getReceivingLawyerList();
        }

        lawyerListView.setAdapter(lawyerlistAdapter);
    }

    private void initImages(List<String> imgs) {

        imgAdapter = new DemandPicAdapter(this);
        imgAdapter.setListener(this);
        // The cast needs the list to be an ArrayList at runtime; any other List type would throw
        // ClassCastException here.
        imgAdapter.pictures = (ArrayList<String>) imgs;
        gvImageList.setAdapter(imgAdapter);
    }

    private int getImageResId(int typeId) {

        // Any type id outside 1 to 5, for example 0 or 9, keeps the generic icon.
        int imgId = R.mipmap.icon_other;

        switch (typeId) {

            case 1:
                imgId = R.mipmap.icon_house;
                break;

            case 2:
                imgId = R.mipmap.icon_land;
                break;
            case 3:
                imgId = R.mipmap.btn_business;
                break;
            case 4:
                imgId = R.mipmap.icon_car;
                break;
            case 5:
                imgId = R.mipmap.btn_marry;
                break;

            default:
                break;
        }
        return imgId;

    }

    private String getStatusDesc(int status) {

        // These are the status codes that initViewData and initLawyerList branch on. Any other
        // code, for example -1, is labelled "未知".
        String statusStr = "未知";

        switch (status) {

            case 0:
                statusStr = "可抢单";
                break;

            case -2:
                statusStr = "已取消";
                break;

            case 1:
                statusStr = "名额已满";
                break;

            case 2:
                statusStr = "进行中";
                break;

            case 20:
                statusStr = "已完成";
                break;

            case 21:
                statusStr = "已评价";
                break;

            default:
                break;
        }
        return statusStr;

    }

    private void setEvents() {

        btnBack.setOnClickListener(this);
        btnFavorite.setOnCheckedChangeListener(this);
        layoutPublishUser.setOnClickListener(this);
        // The pay, edit and close listeners are not set here; initEditToolEvent adds them after
        // the first render, and only for managers under the paid and cancelled conditions.
        btnResolveDemand.setOnClickListener(this);

    }

    private void showPhotoPreView(int index) {
        // The preview reads imgAdapter.pictures and starts at the tapped index with deleting
        // disabled. It is reached only through image clicks, which exist only after initImages has
        // created the adapter.
        PhotoPreview.builder()
                .setPhotos(imgAdapter.pictures)
                .setCurrentItem(index)
                .setShowDeleteButton(false)
                .start(this);
    }

    private void removeFavoriteDemand() {

        // Without a network only a toast is shown and no request is sent.
        if (!DeviceInfo.isNetworkConnected(this)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));

        } else {

            // A negative id or a request already in flight ends the call without any request.
            if (mDemandID < 0) {
                return;
            }
            if (isRunning) {
                return;
            }
            isRunning = true;
            ApiProvider.getCaseApi().removeFavorite(mDemandID, new ResponseHandler() {

                @Override
                public void onFailure(Object responseBody, Header[] headers, int statusCode) {

                    // A timeout shows the timeout info and skips the status parsing below.
                    if (statusCode == 8000) {
                        showTimeoutInfo();
                    } else {
                        isRunning = false;
                        StatusModel statusModel = GsonUtil.fromJson2(
                                (String) responseBody, StatusModel.class);
                        String code = StringUtil.extractSegment(statusModel.getStatus()
                                .getStatusCode());
                        // For remove, 08 means login is needed, 01 means the demand id was not
                        // found and 02 means a storage error. Any other code gets the generic
                        // failure text.
                        if (code.equals("08")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_need_login));
                        } else if (code.equals("01")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_not_found_demand_id));
                        } else if (code.equals("02")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_delete_lawyer_sql_error));
                        } else {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.unknow_fail));
                        }
                    }
                }

                @Override
                public void onSuccess(Object responseBody, Header[] headers, int statusCode) {
                    isFavorite = false;
                    isRunning = false;
                    // By this point the box is already unchecked, so this call does not fire
                    // onCheckedChanged again.
                    btnFavorite.setChecked(false);
                    ToastUtil.showToast(DemandDetailActivity.this, R.mipmap.icon_success,
                            getString(R.string.toast_delete_favorite_success));
                }
            });
        }

    }

    private void saveFavoriteDemand() {

        if (!DeviceInfo.isNetworkConnected(this)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));

        } else {
            // Uses the same rules as removal: a negative id or a request already in flight ends
            // the call, and isRunning is set before the request goes out.
            if (mDemandID < 0) {
                return;
            }
            if (isRunning) {
                return;
            }
            isRunning = true;

            ApiProvider.getCaseApi().addFavorite(mDemandID, new ResponseHandler() {

                @Override
                public void onFailure(Object responseBody, Header[] headers, int statusCode) {

                    if (statusCode == 8000) {
                        showTimeoutInfo();
                    } else {
                        // A failure clears isFavorite so that a later check of the box tries the
                        // add again.
                        isFavorite = false;
                        isRunning = false;

                        StatusModel statusModel = GsonUtil.fromJson2(
                                (String) responseBody, StatusModel.class);
                        String code = StringUtil.extractSegment(statusModel.getStatus()
                                .getStatusCode());
                        if (code.equals("08")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_need_login));
                        } else if (code.equals("01")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_not_found_demand_id));
                        } else if (code.equals("02")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_add_lawyer_sql_error));
                        } else {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.unknow_fail));
                        }
                    }
                }

                @Override
                public void onSuccess(Object responseBody, Header[] headers, int statusCode) {

                    LogUtil.i((String) responseBody);
                    // Setting isFavorite here means a later programmatic check of the box will not
                    // send a second add.
                    isFavorite = true;
                    isRunning = false;
                    ToastUtil.showToast(DemandDetailActivity.this, R.mipmap.icon_success,
                            getString(R.string.toast_favorite_success));
                }
            });
        }

    }

    private void gotoLawyerDetailById(int lawyerId) {
        Intent intent = new Intent(this, LawyerDetailActivity.class);
        intent.putExtra("lawyerID", lawyerId);
        this.startActivity(intent);

    }

    private void initEditToolEvent() {

        // The buttons are non-null only for managers, since initView looks them up only in that
        // case.
        if (isManager) {
            btnPay.setOnClickListener(this);
            btnClose.setOnClickListener(this);
            btnEditor.setOnClickListener(this);
        }

    }

    // 显示关闭警告
    private void showCloseAlertDialog() {

        // Confirming calls closeDemand, which sends the request using the current model's id.
        new ActionSheetDialog(this).builder().setTitle("您确定要关闭任务吗？").setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem("确定", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        closeDemand();
                    }
                }).show();
    }

    // 为任务选择处理人
    private void resolveUser(final int lawyerId) {

        if (!DeviceInfo.isNetworkConnected(this)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));

        } else {

            // Sends the current demand id together with the lawyer picked in the adapter row.
            ApiProvider.getLawyerApi().chooseResolveLawyer(mDemandID, lawyerId, new ResponseHandler() {

                @Override
                public void onFailure(Object responseBody, Header[] headers, int statusCode) {

                    if (statusCode == 8000) {
                        showTimeoutInfo();
                    } else {
                        // Also resets the favorite flags, which this request does not use.
                        isFavorite = false;
                        isRunning = false;

                        StatusModel statusModel = GsonUtil.fromJson2(
                                (String) responseBody, StatusModel.class);

                        // The code defaults to empty and its extraction is wrapped, so a body that
                        // cannot be read falls through to the generic failure toast.
                        String code = "";

                        try {
                            code = StringUtil.extractSegment(statusModel.getStatus()
                                    .getStatusCode());
                        } catch (Exception e) {

                        }

                        // For choosing a lawyer: 02 means a lawyer is already chosen, 03 means the
                        // demand is not the user's, 04 means the lawyer does not exist, 05 means
                        // it is unpaid and 06 means a database error.
                        if (code.equals("08")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_need_login));
                        } else if (code.equals("01")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_not_found_demand_id));
                        } else if (code.equals("02")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error, "任务已选定接手人");
                        } else if (code.equals("03")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error, "不是您的的任务");
                        } else if (code.equals("04")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error, "该律师不存在");
                        } else if (code.equals("05")) {
                            ToastUtil.showToast(DemandDetailActivity.this, R.mipmap.icon_toast_error,
                                    "请先支付哦！");
                        } else if (code.equals("06")) {
                            ToastUtil.showToast(DemandDetailActivity.this, R.mipmap.icon_toast_error,
                                    "数据库错误");
                        } else {
                            ToastUtil.showToast(DemandDetailActivity.this, R.mipmap.icon_toast_error,
                                    getString(R.string.unknow_fail));
                        }
                    }
                }

                @Override
                public void onSuccess(Object responseBody, Header[] headers, int statusCode) {

                    ToastUtil.showToast(DemandDetailActivity.this, R.mipmap.icon_success,
                            "选定律师成功");
                    // Reloading redraws the list filtered or unfiltered according to the new
                    // status.
                    loadDemandDetail();
                }
            });
        }

    }

    // 专为管理者提供的接口，去支付
    private void gotoPayActivity() {

        Intent intent = new Intent();
        intent.setClass(this, PayDemandActivity.class);
        // The amount is sent as a string of the truncated budget, for example 199.9 becomes "199",
        // together with the demand id and rank.
        intent.putExtra("totalAmount", String.valueOf((int) model.getBudgetAmount()));
        intent.putExtra("demandId", model.getDemandId());
        intent.putExtra("rank", model.getRank());
        this.startActivity(intent);
    }

    // 关闭任务
    private void closeDemand() {

        if (!DeviceInfo.isNetworkConnected(this)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));

        } else {
            if (model != null) {
                // The button is disabled while the request runs so repeated taps send only one
                // close. Both callbacks enable it again.
                btnClose.setEnabled(false);
                ApiProvider.getLawyerApi().closeDemand(model.getDemandId(), new ResponseHandler() {

                    @Override
                    public void onFailure(Object responseBody, Header[] headers, int statusCode) {

                        btnClose.setEnabled(true);
                        if (statusCode == 8000) {
                            showTimeoutInfo();
                        } else {

                            StatusModel statusModel = GsonUtil.fromJson2(
                                    (String) responseBody, StatusModel.class);

                            String code = StringUtil.extractSegment(statusModel.getStatus()
                                    .getStatusCode());

                            if (code.equals("08")) {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error,
                                        getString(R.string.toast_need_login));
                            } else if (code.equals("01")) {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error,
                                        getString(R.string.toast_not_found_demand_id));
                            } else if (code.equals("02")) {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error, "任务状态不对");
                            } else if (code.equals("03")) {
                                // Code 03 is the server-side version of the receiving-list check
                                // in onClick.
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error, "请联系协助律师取消协助后才能关闭任务");
                            } else if (code.equals("04")) {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error, "数据库错误");
                            } else {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error,
                                        getString(R.string.unknow_fail));
                            }
                        }

                    }

                    @Override
                    public void onSuccess(Object responseBody, Header[] headers, int statusCode) {

                        // The toast and reload are posted to the UI thread together with
                        // re-enabling the button.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                btnClose.setEnabled(true);
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_success, "关闭任务成功");
                                loadDemandDetail();
                            }
                        });

                    }
                });
            }
        }

    }

    // 联系对方：打电话或站内信
    private void showContactDialog(final String phone, final int userId) {

        new ActionSheetDialog(this).builder().setTitle("联系Ta").setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem("打电话", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {

                        // An empty phone number makes the call item do nothing. Otherwise the call
                        // starts at once through ACTION_CALL, which is why the call permission is
                        // checked first.
                        if (!StringUtil.isEmpty(phone)) {
                            if (SystemUtil.hasCallPhonePermission(DemandDetailActivity.this)) {
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + phone));
                                startActivity(intent);
                            } else {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_info, "电话功能已经被限制");
                            }
                        }
                    }
                })
                .addSheetItem("站内信", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {

                        Intent intent = new Intent();
                        intent.setClass(DemandDetailActivity.this, ChatActivity.class);
                        // The chat screen gets the user id of the lawyer row that was tapped.
                        intent.putExtra("userId", userId);
                        startActivity(intent);
                    }
                })

                .show();
    }

    private void cancelResolveDemand() {
        if (!DeviceInfo.isNetworkConnected(this)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));

        } else {
            // The loading indicator is hidden first thing in both callbacks, before any toast.
            showLoading();
            ApiProvider.getLawyerApi().cancelResolveDemand(mDemandID, new ResponseHandler() {

                @Override
                public void onFailure(Object responseBody, Header[] headers, int statusCode) {

                    hideLoading();
                    if (statusCode == 8000) {
                        showTimeoutInfo();
                    } else {

                        StatusModel statusModel = GsonUtil.fromJson2(
                                (String) responseBody, StatusModel.class);

                        String code = StringUtil.extractSegment(statusModel.getStatus()
                                .getStatusCode());
                        // This handler maps the same code list as choosing a lawyer; 02 here is
                        // reported as a lawyer already being chosen.
                        if (code.equals("08")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_need_login));
                        } else if (code.equals("01")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_not_found_demand_id));
                        } else if (code.equals("02")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    "任务已选定接手人");
                        } else if (code.equals("03")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    "不是您的的任务");
                        } else if (code.equals("04")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    "该律师不存在");
                        } else if (code.equals("05")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    "请先支付哦！");
                        } else if (code.equals("06")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    "数据库错误");
                        } else {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.unknow_fail));
                        }
                    }

                }

                @Override
                public void onSuccess(Object responseBody, Header[] headers, int statusCode) {

                    hideLoading();
                    ToastUtil.showToast(DemandDetailActivity.this, R.mipmap.icon_success,
                            "成功取消协助");
                    loadDemandDetail();
                }
            });
        }
    }

    // 向律师付款
    private void payMoneyToLawyer() {
        if (!DeviceInfo.isNetworkConnected(this)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));

        } else {
            // The loading indicator covers the request, and both callbacks hide it before handling
            // the reply.
            this.showLoading();
            ApiProvider.getLawyerApi().payMoneyToLawyer(mDemandID, new ResponseHandler() {

                @Override
                public void onFailure(Object responseBody, Header[] headers, int statusCode) {

                    hideLoading();
                    if (statusCode == 8000) {
                        showTimeoutInfo();
                    } else {

                        StatusModel statusModel = GsonUtil.fromJson2(
                                (String) responseBody, StatusModel.class);

                        String code = StringUtil.extractSegment(statusModel.getStatus()
                                .getStatusCode());

                        // For paying the lawyer: 02 means the status is wrong, 03 means unpaid, 04
                        // means not the user's demand, 05 means no lawyer is chosen and 06 means a
                        // database error.
                        if (code.equals("08")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_need_login));
                        } else if (code.equals("01")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.toast_not_found_demand_id));
                        } else if (code.equals("02")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error, "任务状态错误");
                        } else if (code.equals("03")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error, "任务未支付");
                        } else if (code.equals("04")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error, "任务不是你本人的");
                        } else if (code.equals("05")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error, "任务没选定处理人");
                        } else if (code.equals("06")) {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error, "数据库错误");
                        } else {
                            ToastUtil.showToast(DemandDetailActivity.this,
                                    R.mipmap.icon_toast_error,
                                    getString(R.string.unknow_fail));
                        }
                    }

                }

                @Override
                public void onSuccess(Object responseBody, Header[] headers, int statusCode) {

                    hideLoading();
                    ToastUtil.showToast(DemandDetailActivity.this, R.mipmap.icon_success, "付款完成");
                    // After payment the reload picks up the new status, which for 20 or 21 limits
                    // the list to the chosen lawyer.
                    loadDemandDetail();
                }
            });
        }

    }

    // 解决需求
    private void resolveDemand() {
        if (!DeviceInfo.isNetworkConnected(this)) {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.info_no_net));

        } else {

            if (model != null) {
                // The grab button is disabled until either callback enables it again, which blocks
                // duplicate grabs.
                btnResolveDemand.setEnabled(false);
                ApiProvider.getLawyerApi().resolveDemand(model.getDemandId(), new ResponseHandler() {

                    @Override
                    public void onFailure(Object responseBody, Header[] headers, int statusCode) {

                        btnResolveDemand.setEnabled(true);
                        // An empty body is also shown as a timeout, since there is no status to
                        // parse.
                        if (statusCode == 8000 || StringUtil.isEmpty((String) responseBody)) {
                            showTimeoutInfo();
                        } else {

                            StatusModel statusModel = GsonUtil.fromJson2(
                                    (String) responseBody, StatusModel.class);

                            String code = StringUtil.extractSegment(statusModel.getStatus()
                                    .getStatusCode());

                            if (code.equals("08")) {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error,
                                        getString(R.string.toast_need_login));
                            } else if (code.equals("01")) {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error,
                                        getString(R.string.toast_not_found_demand_id));
                            } else if (code.equals("02")) {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error, "任务状态不对");
                            } else if (code.equals("03")) {
                                // For grabbing: 03 means the demand is full, 04 means the user
                                // already resolves it and 05 means the user is not certified.
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error, "该任务接单人已满");
                            } else if (code.equals("04")) {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error, "你已经是解决人");
                            } else if (code.equals("05")) {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error, "你未认证，不能解决任务");
                            } else if (code.equals("06")) {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error, "数据库错误");
                            } else {
                                ToastUtil.showToast(DemandDetailActivity.this,
                                        R.mipmap.icon_toast_error,
                                        getString(R.string.unknow_fail));
                            }
                        }

                    }

                    @Override
                    public void onSuccess(Object responseBody, Header[] headers, int statusCode) {

                        btnResolveDemand.setEnabled(true);
                        ToastUtil.showToast(DemandDetailActivity.this, R.mipmap.icon_success,
                                "恭喜抢单成功！");
                        // If the reloaded receiving list includes the viewer,
                        // checkMyIsNotResolveUser returns false and the grab button is hidden.
                        loadDemandDetail();
                    }
                });
            }
        }

    }

}
