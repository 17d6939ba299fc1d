/*
 * Builds the account tab: a pull-to-zoom scroll view made of three inflated layouts, a profile
 * header filled from the user API, and a row of entries that open other activities. loadMyUserInfo
 * fetches the profile into the static userInfoAPIModel. initUserInfo then draws the header from
 * that model and copies its authStatus into UserPrefs. The navigation methods read that stored
 * status, together with the UserPrefs token, to decide whether to open a screen, ask for login,
 * show a review notice or open authentication. onResume and onPause report page start and end to
 * the analytics agent.
 */
package cn.melrerix.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.AboutUsActivity;
import cn.melrerix.app.activity.AuthenticationActivity;
import cn.melrerix.app.activity.ContactUsActivity;
import cn.melrerix.app.activity.FeedbackActivity;
import cn.melrerix.app.activity.LogonActivity;
import cn.melrerix.app.activity.MyDemandListActivity;
import cn.melrerix.app.activity.MyFavoriteActivity;
import cn.melrerix.app.activity.MyRobDemandActivity;
import cn.melrerix.app.activity.MyUserInfoDetailActivity;
import cn.melrerix.app.activity.MyWalletActivity;
import cn.melrerix.app.activity.SettingActivity;
import cn.melrerix.app.db.CourtSearchDao;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.net.ApiCallback;
import cn.melrerix.app.util.ActivityAnim;
import cn.melrerix.app.util.AppImageLoader;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.model.APIModel.UserInfoAPIModel;
import cn.melrerix.app.model.Base.StatusModel;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

/**
 * Serves as its own click listener, so every clickable view registered in setEvents is routed by
 * view id through onClick.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    private static final String mPageName = "MeFragment";
    private PullToZoomScrollViewEx scrollView = null;
    private ImageView ivBackgroundView;
    private ImageView ivHeaderView;
    private Button btnFeedback;
    private View layoutPublishDemand;
    private View layoutRobDemand;
    private Button btnAbout;
    private Button btnMyFavorite;
    private Button btnContact;
    private TextView tvUserName;
    private ImageButton btnSetting;
    private TextView tvRobDemand;
    private TextView tvPublishDemand;
    private Button btnMyWallet;

    /**
     * Static, so the last loaded profile outlives this fragment instance and is shared by any
     * other instance. It is null until a fetch succeeds, and again after logout or a session
     * reset.
     */
    private static UserInfoAPIModel userInfoAPIModel = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_me, null);
        // The order matters: initData and setEvents use the views that initView looks up. Without
        // a token, initData renders the header synchronously.
        initView();
        initData();
        setEvents();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFeedback:
                gotoFeedback();
                break;
            case R.id.ivBackground:
                gotoUserInfoDetailActivity();
                break;
            case R.id.btnAuth:
                gotoAuthencation();
                break;
            case R.id.btnMyWallet:
                gotoMyWallet();
                break;
            case R.id.btnMyFavorite:
                gotoMyFavorite();
                break;
            case R.id.btnContact:
                gotoContact();
                break;
            case R.id.btnAbout:
                gotoAbout();
                break;
            case R.id.btnSetting:
                gotoSettingActivity();
                break;
            case R.id.layoutPublishDemand:
                gotoMyPublishDemandActivity();
                break;
            case R.id.layoutRobDemand:
                gotoMyRobDemandSettingActivity();
                break;
        }
    }

    private void gotoAbout() {
        Intent it = new Intent();
        it.setClass(getCurrentContext(), AboutUsActivity.class);
        startActivity(it);
    }

    private void gotoContact() {
        Intent it = new Intent();
        it.setClass(getCurrentContext(), ContactUsActivity.class);
        startActivity(it);
    }

    private void gotoFeedback() {
        // An empty or missing token in UserPrefs counts as logged out, and the login screen opens
        // instead.
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
        } else {
            Intent it = new Intent();
            it.setClass(getCurrentContext(), FeedbackActivity.class);
            startActivity(it);
        }
    }

    private void gotoMyFavorite() {
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
        } else {
            // The authentication status that initUserInfo last stored decides the branch. For
            // example, 1 opens favorites, 0 shows the "under review, please wait" toast, and -1
            // opens the authentication screen. The same three-way gate repeats for the demand
            // lists and the wallet.
            if (UserPrefs.getInstance().getLoginAuthentication() > 0) {
                Intent it = new Intent();
                it.setClass(getCurrentContext(), MyFavoriteActivity.class);
                startActivity(it);
            } else {
                if (UserPrefs.getInstance().getLoginAuthentication() == 0) {
                    ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info, "您的认证资料正在审核中，请耐心等待");
                } else {
                    gotoAuthencation();

                }
            }
        }
    }

    private void gotoMyPublishDemandActivity() {
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
        } else {
            if (UserPrefs.getInstance().getLoginAuthentication() > 0) {
                Intent it = new Intent();
                it.setClass(getCurrentContext(), MyDemandListActivity.class);
                startActivity(it);
            } else {
                if (UserPrefs.getInstance().getLoginAuthentication() == 0) {
                    ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info, "您的认证资料正在审核中，请耐心等待");
                } else {
                    gotoAuthencation();

                }
            }
        }
    }

    private void gotoMyRobDemandSettingActivity() {
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
        } else {
            if (UserPrefs.getInstance().getLoginAuthentication() > 0) {
                Intent it = new Intent();
                it.setClass(getCurrentContext(), MyRobDemandActivity.class);
                startActivity(it);
            } else {
                if (UserPrefs.getInstance().getLoginAuthentication() == 0) {
                    ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info, "您的认证资料正在审核中，请耐心等待");
                } else {
                    gotoAuthencation();

                }
            }
        }
    }

    private void gotoMyWallet() {
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
        } else {
            if (UserPrefs.getInstance().getLoginAuthentication() > 0) {
                Intent it = new Intent();
                it.setClass(getCurrentContext(), MyWalletActivity.class);
                startActivity(it);
            } else {
                if (UserPrefs.getInstance().getLoginAuthentication() == 0) {
                    ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_info, "您的认证资料正在审核中，请耐心等待");
                } else {
                    gotoAuthencation();

                }
            }
        }
    }

    private void gotoSettingActivity() {
        Intent it = new Intent();
        it.setClass(getCurrentContext(), SettingActivity.class);
        startActivity(it);
    }

    /**
     * Needs a token and a loaded profile. With a token but no profile yet, a tap does nothing.
     */
    private void gotoUserInfoDetailActivity() {
        // The detail opens once the profile has loaded; before that it has no name to show.
        if (StringUtil.isEmpty(UserPrefs.token)) {
            gotoLogin();
        } else if (userInfoAPIModel != null) {
            Intent it = new Intent();
            it.setClass(getCurrentContext(), MyUserInfoDetailActivity.class);
            // Nickname and avatar URL go to the detail screen as string extras under the keys it
            // reads.
            it.putExtra("userNickName", userInfoAPIModel.getResult().getUserInfo().getNickName());
            it.putExtra("userFace", userInfoAPIModel.getResult().getUserInfo().getAvatarUrl());
            startActivity(it);
        }
    }

    private void initData() {
        loadMyUserInfo();
    }

    /**
     * Redraws the whole header from userInfoAPIModel. The face always starts as the default image,
     * and the avatar replaces it only when an authenticated profile has a non-empty URL.
     */
    private void initUserInfo() {
        ivHeaderView.setImageResource(R.mipmap.default_face);
        if (userInfoAPIModel != null) {
            // Stores the server's authStatus so the navigation gates work from the latest value.
            UserPrefs.getInstance().setLoginAuthentication(userInfoAPIModel.getResult().getUserInfo().getAuthStatus());
            // A status of zero or below shows the phone number in place of a name. The demand
            // counts keep whatever text they already had.
            if (userInfoAPIModel.getResult().getUserInfo().getAuthStatus() <= 0) {
                tvUserName.setText(userInfoAPIModel.getResult().getUserInfo().getPhone());
            } else {
                // Caches the user's id, nickname and avatar in the local database for chat
                // display. The id becomes a string by appending "".
                CourtSearchDao.getInstance(getCurrentContext()).saveEaseChatUser(userInfoAPIModel.getResult().getUserInfo().getUserId() + "", userInfoAPIModel.getResult().getUserInfo().getNickName(), userInfoAPIModel.getResult().getUserInfo().getAvatarUrl());
                tvPublishDemand.setText(userInfoAPIModel.getResult().getUserInfo().getDemandCount() + "");
                tvRobDemand.setText(userInfoAPIModel.getResult().getUserInfo().getResolveDemandCount() + "");
                tvUserName.setText(userInfoAPIModel.getResult().getUserInfo().getName());
                tvUserName.setTextColor(Color.parseColor("#ffffff"));
                if (!StringUtil.isEmpty(userInfoAPIModel.getResult().getUserInfo().getAvatarUrl())) {
                    AppImageLoader.sharedInstance().displayImage(userInfoAPIModel.getResult().getUserInfo().getAvatarUrl(), ivHeaderView, AppImageLoader.sharedInstance().getPlainOptions());
                }
            }
        } else {
            // No profile means the logged-out look: zero counts and a gold "login/register" label.
            tvPublishDemand.setText("0");
            tvRobDemand.setText("0");
            tvUserName.setText("登录/注册");
            tvUserName.setTextColor(Color.parseColor("#b38434"));
        }
    }

    private void initView() {
        scrollView = (PullToZoomScrollViewEx) rootView.findViewById(R.id.scroll_view);
        // The header, zoom and content layouts must be attached before the lookups below, which
        // search the scroll view's pull root for these ids.
        loadViewForPullToZoomScrollView(scrollView);
        ivBackgroundView = (ImageView) scrollView.getPullRootView().findViewById(R.id.ivBackground);
        ivHeaderView = (ImageView) scrollView.getPullRootView().findViewById(R.id.tvFaceImage);
        tvPublishDemand = (TextView) scrollView.getPullRootView().findViewById(R.id.tvPublishDemand);
        tvUserName = (TextView) scrollView.getPullRootView().findViewById(R.id.tvUserName);
        tvRobDemand = (TextView) scrollView.getPullRootView().findViewById(R.id.tvRobDemand);
        btnSetting = (ImageButton) scrollView.getPullRootView().findViewById(R.id.btnSetting);
        layoutPublishDemand = scrollView.getPullRootView().findViewById(R.id.layoutPublishDemand);
        layoutRobDemand = scrollView.getPullRootView().findViewById(R.id.layoutRobDemand);
        btnAbout = (Button) scrollView.getPullRootView().findViewById(R.id.btnAbout);
        btnContact = (Button) scrollView.getPullRootView().findViewById(R.id.btnContact);
        btnMyWallet = (Button) scrollView.getPullRootView().findViewById(R.id.btnMyWallet);
        btnMyFavorite = (Button) scrollView.getPullRootView().findViewById(R.id.btnMyFavorite);
        btnFeedback = (Button) scrollView.getPullRootView().findViewById(R.id.btnFeedback);

        // Runs after the views are found. It needs getActivity() to be non-null, which holds while
        // onCreateView runs.
        setPullToZoomViewLayoutParams(scrollView);
    }

    private void loadViewForPullToZoomScrollView(PullToZoomScrollViewEx scrollView) {
        final View headView = LayoutInflater.from(getCurrentContext()).inflate(R.layout.fragment_me_header_view, null);
        final View zoomView = LayoutInflater.from(getCurrentContext()).inflate(R.layout.activity_laywer_zoom_view, null);
        final View contentView = LayoutInflater.from(getCurrentContext()).inflate(R.layout.fragment_me_content_view, null);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
        // Parallax is turned off, so the header zooms on pull without scrolling at a different
        // rate.
        scrollView.setParallax(false);
    }

    private void setEvents() {
        btnSetting.setOnClickListener(this);
        layoutRobDemand.setOnClickListener(this);
        layoutPublishDemand.setOnClickListener(this);
        ivBackgroundView.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        btnContact.setOnClickListener(this);
        btnMyFavorite.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        btnMyWallet.setOnClickListener(this);
    }

    private void setPullToZoomViewLayoutParams(PullToZoomScrollViewEx scrollView) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenWidth = displayMetrics.widthPixels;
        // The header is full screen width and three quarters of it tall. For example, a width of
        // 1080 pixels gives 3.0 × 1080 / 4 = 810 pixels, truncated to an int.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (3.0F * (mScreenWidth / 4.0F)));
        scrollView.setHeaderLayoutParams(layoutParams);
    }

    @Override
    protected void gotoAuthencation() {
        Intent it = new Intent();
        it.setClass(getActivity(), AuthenticationActivity.class);
        getActivity().startActivityForResult(it, 0);
    }

    @Override
    protected void gotoLogin() {
        Intent it = new Intent();
        it.setClass(getActivity(), LogonActivity.class);
        getActivity().startActivityForResult(it, 0);
        // The login screen slides in from the bottom, unlike the other screens, which open with
        // the default transition.
        ActivityAnim.applyEnterTransition(getActivity(), ActivityAnim.SLIDE_BOTTOM);
    }

    public void loadMyUserInfo() {
        // With a token, the header is drawn only after the network reply. Without one, the header
        // is reset at once in the else branch.
        if (!StringUtil.isEmpty(UserPrefs.token)) {
            ApiProvider.getUserApi().getUserInfo(UserPrefs.getInstance().getLoginUserId(), new ApiCallback<String>() {
                @Override
                public void handleSuccess(String response, Header[] headers, int code) {
                    LogUtil.i(response);
                    // The reply is parsed into the shared static model before the attach check. So
                    // a reply that arrives after the fragment leaves still updates the profile
                    // that later instances render.
                    userInfoAPIModel = GsonUtil.fromJson2(response, UserInfoAPIModel.class);
                    // A fragment that has left its screen has no activity and no header to update.
                    if (!isAdded()) {
                        return;
                    }
                    // The callback may arrive off the main thread, so the view update is posted to
                    // the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initUserInfo();
                        }
                    });
                }

                @Override
                public void handleFailure(String error, Header[] headers, int code) {
                    LogUtil.i(error);
                    // A failure code of 8000 gets the "load timed out" toast, and the session is
                    // left alone.
                    if (code == 8000) {
                        ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_toast_error, "加载超时");
                    } else {
                        // The error body is parsed as a StatusModel. Only a status code whose
                        // extracted segment is "08" resets the session. Any other failure, a body
                        // that is no status included, leaves state unchanged.
                        StatusModel statusModel = GsonUtil.fromJson2(error, StatusModel.class);
                        if (statusModel != null && StringUtil.extractSegment((statusModel.getStatus().getStatusCode())).equals("08")) {
                            // status "08": clear the saved login token
                            UserPrefs.token = "";
                            // The token is cleared both in memory and in saved preferences, so
                            // later token checks and later launches both see a logged-out user.
                            UserPrefs.getInstance().setLoginUserToken("");
                            userInfoAPIModel = null;
                            initUserInfo();
                        }
                    }
                }
            });
        } else {
            // No token: the model is dropped and the header shows the logged-out state.
            userInfoAPIModel = null;
            initUserInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK refetches the profile. That is the code used by the
        // login and authentication launches. A cancelled result leaves the header unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            loadMyUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is a fixed constant, so each start here pairs with the end reported in
        // onPause.
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

}
