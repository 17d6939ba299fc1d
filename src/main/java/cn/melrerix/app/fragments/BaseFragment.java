/*
 * Base for the app's fragments that gives subclasses shared helpers: a Context that survives
 * detach, toasts, the login and authentication screens, a single blocking loading dialog, and an
 * empty-state panel. The subclass must inflate rootView before initEmptyView looks up the panel
 * once; the empty-view setters then fill the panel and do nothing while it is missing. On every
 * detach, onDetach clears a private field of the support Fragment by reflection.
 */
package cn.melrerix.app.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrerix.app.AppContext;
import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.activity.AuthenticationActivity;
import cn.melrerix.app.activity.LogonActivity;
import cn.melrerix.app.util.ActivityAnim;
import cn.melrerix.app.util.EmptyViewFactory;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    /**
     * Set by subclasses when they inflate their layout; initEmptyView reads it and does nothing
     * while it is null.
     */
    protected View rootView = null;
    // emptyView
    protected View emptyView = null;// 无网络等情况
    protected Button btnTry = null;
    protected TextView tvEmptyTextView = null;
    protected ImageView ivEmptyImageView = null;
    /**
     * The one loading dialog this fragment holds; showLoading replaces it and hideLoading
     * dismisses it.
     */
    ProgressDialog myDialog = null;

    /**
     * 获取当前的上下文
     */
    protected Context getCurrentContext() {
        // Falls back to AppContext.appContext when detached, so callbacks that arrive after detach
        // still get a Context.
        Context context = getActivity();
        if (context == null) {
            context = AppContext.appContext;
        }
        return context;
    }

    protected View noDateView(String info) {
        return EmptyViewFactory.createEmptyView(getCurrentContext());
    }

    /**
     * 显示加载超时的提示
     */
    protected void showTimeoutInfo() {
        ToastUtil.showToast(getCurrentContext(), R.mipmap.icon_toast_error,
                "加载超时");
    }

    /**
     * A user counts as logged in when UserPrefs.token is non-empty; no server check is made here.
     */
    protected boolean isLoginUser() {
        return !StringUtil.isEmpty(UserPrefs.token);
    }

    /**
     * 进去登陆页面
     */
    protected void gotoLogin() {
        // Uses getActivity() directly, so it must be called while the fragment is attached.
        Intent intent = new Intent();
        intent.setClass(getActivity(), LogonActivity.class);
        getActivity().startActivity(intent);
        ActivityAnim.applyEnterTransition(getActivity(), ActivityAnim.SLIDE_BOTTOM);
    }

    protected void gotoAuthencation() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), AuthenticationActivity.class);
        getActivity().startActivity(intent);

    }

    public void showLoading() {
        // A dialog needs the activity's window; a detached fragment shows none.
        if (!isAdded()) {
            return;
        }
        // An earlier dialog that is still showing is dismissed before the field is overwritten, so
        // no dialog is left on screen without a reference.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        myDialog = new ProgressDialog(getCurrentContext(), R.style.dialog_loading);
        myDialog.setCancelable(false);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show(); //对话框显示
        // Comes after show() because ProgressDialog builds its own layout when it is first shown;
        // set earlier, the custom layout would be replaced.
        myDialog.setContentView(R.layout.dialog_loading);

    }

    protected void hideLoading() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    protected void initEmptyView() {
        if (rootView != null) {
            // Expects the inflated layout to contain the R.id.empty panel with the retry button,
            // text and image inside it.
            emptyView = rootView.findViewById(R.id.empty);
            btnTry = (Button) emptyView.findViewById(R.id.btnTry);
            tvEmptyTextView = (TextView) emptyView.findViewById(R.id.tvEmpty);
            ivEmptyImageView = (ImageView) emptyView.findViewById(R.id.ivEmptyImageView);
        }
    }

    protected void settingEmptyView(String text, int drawable) {
        // Does nothing until initEmptyView has found the panel; unlike settingNoButtonEmptyView,
        // this also makes the retry button visible.
        if (tvEmptyTextView != null) {
            tvEmptyTextView.setText(text);
            ivEmptyImageView.setImageResource(drawable);
            if (btnTry != null) {
                btnTry.setVisibility(View.VISIBLE);
            }

        }
    }

    protected void settingNoButtonEmptyView(String text, int drawable) {
        if (tvEmptyTextView != null) {
            tvEmptyTextView.setText(text);
            ivEmptyImageView.setImageResource(drawable);

        }
    }

    protected void setNoWifiEmpty() {
        if (tvEmptyTextView != null) {
            if (btnTry != null) {
                btnTry.setVisibility(View.VISIBLE);
            }

            tvEmptyTextView.setText(getString(R.string.info_no_net));
            ivEmptyImageView.setImageResource(R.mipmap.icon_empty_wifi);
        }
    }

    protected void setNoDataEmpty(String text) {
        settingEmptyView(text, R.mipmap.icon_empty_data);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the superclass's private mChildFragmentManager field to null on every detach.
            // If the support library has no such field, or access is refused, the error is
            // rethrown unchecked, so the detach itself fails.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
