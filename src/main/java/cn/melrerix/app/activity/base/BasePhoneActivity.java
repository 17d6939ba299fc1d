/*
 * Gates phone calls and contact saving behind Android runtime permissions. A caller checks with
 * checkPhonePermisions or checkReadContactPermisions, and when the check returns false it shows
 * one of the prompt dialogs. The dialog's allow button asks the system, and the answer arrives in
 * onRequestPermissionsResult, which runs callPhone or writeContacts on a grant or shows a toast on
 * refusal. Both action methods do nothing in this class, so the work done after a grant comes only
 * from a subclass that overrides them.
 */
package cn.melrerix.app.activity.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cn.melrerix.app.R;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.AlertDialogBuilder;

/**
 * 处理拨打电话和联系人权限
 */

public class BasePhoneActivity extends BaseActivity {

    /**
     * Runs after a grant under request code 333; the body is empty, so nothing happens unless a
     * subclass overrides it.
     */
    public void callPhone() {

    }

    /**
     * Runs only after both contact permissions come back granted under code 444; empty here, like
     * callPhone.
     */
    public void writeContacts() {

    }

    /**
     * 检查拨打电话权限
     */
    public boolean checkPhonePermisions() {
        // Before Android 6.0 (API 23) permissions are granted at install, so the check is true at
        // once; from API 23 on, CALL_PHONE must have been granted at run time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查读写联系人权限
     */
    public boolean checkReadContactPermisions() {
        // Both WRITE_CONTACTS and READ_CONTACTS must be granted, which matches the pair
        // showSetCantactPermision asks for and the two results case 444 requires.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * 权限回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // These codes must match the ones sent by the dialogs below: 333 for calling, 444 for
        // reading and writing contacts, 555 for reading contacts alone. An empty grantResults
        // array counts as refused.
        switch (requestCode) {
            case 333:
                // Only the first entry is read because the 333 request asks for CALL_PHONE alone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    ToastUtil.showToast(this, R.mipmap.icon_info, "你拒绝了使用电话功能，请到设置中开启");
                }
                break;
            case 444:
                // Read and write contacts come back here together; writeContacts needs both.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    writeContacts();

                } else {
                    ToastUtil.showToast(this, R.mipmap.icon_info, "你拒绝了保存电话到通讯录，请到设置中开启");

                }
                break;
            case 555:
                // Code 555 only reports a refusal; a grant under this code calls nothing.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToast(this, R.mipmap.icon_info, "你拒绝了读取电话到通讯录，请到设置中开启");

                }
                break;
        }
    }

    /***
     * 权限提示
     */
    public void showSetPhonePermision() {
        // The system is asked only when the user taps allow; cancel just closes the dialog, so no
        // permission result and no toast follow.
        new AlertDialogBuilder(this)
                .create()
                .setMessage("是否允许使用拨打电话")
                .setPositiveButton("允许", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code 333 sends the answer to the first case of
                        // onRequestPermissionsResult, which calls callPhone on a grant.
                        ActivityCompat.requestPermissions(BasePhoneActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE}, 333);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /***
     * 权限提示
     */
    public void showSetCantactPermision() {
        new AlertDialogBuilder(this)
                .create()
                .setMessage("是否允许读取和保存到通讯录")
                .setPositiveButton("允许", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One request for both: a second request while the first is still open
                        // is answered at once as refused. The grant calls writeContacts().
                        ActivityCompat.requestPermissions(BasePhoneActivity.this,
                                new String[]{Manifest.permission.READ_CONTACTS,
                                        Manifest.permission.WRITE_CONTACTS}, 444);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

}
