/*
 * Checks the server for a newer app version and, when there is one, offers it, downloads the apk
 * and starts the installer. checkUpdate sends the request with the stored token. Its success
 * handler parses the JSON, compares the server's version code with the installed one, and passes
 * only the url, notes and mandatory flag on to showUpdateDialog. The dialog's update button calls
 * download, which writes the file to app storage while driving a progress dialog, then hands the
 * file to the package installer. Nothing is shown when the check request fails.
 */
package cn.melrerix.app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.callback.StringValueCallback;
import cn.melrerix.app.model.APIModel.VersionInfoAPIModel;
import cn.melrerix.app.model.ViewModel.VersionViewInfoModel;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.AppInfoUtil;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.AlertDialogBuilder;
import cn.melrerix.app.widget.UpgradeProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

/**
 * Asks the server (CHECK_UPDATE) for its newest version. When its version code is above the app's
 * own, a dialog offers it; accepting downloads the apk with UpgradeProgressDialog showing the
 * progress, then opens the installer.
 */
public class UpdateManager {
    /**
     * Used for the dialogs, the installed version lookup, the download folder and starting the
     * installer.
     */
    private Context context;
    /**
     * The app's id on the update server. The CHECK_UPDATE request carries no parameters, so it is
     * not sent.
     */
    private int appId;
    /**
     * Shown as the update dialog's title.
     */
    private String title;

    public UpdateManager(Context context, int appId, String title) {
        this.context = context;
        this.appId = appId;
        this.title = title;
    }

    /**
     * @param noUpdateCallback told "当前已是最新版本" when there is no newer version; may be null
     */
    public void checkUpdate(final StringValueCallback noUpdateCallback) {
        ApiProvider.getUploadApi().checkUpdate(UserPrefs.token, new ResponseHandler<String>() {
            @Override
            public void onSuccess(String response, Header[] headers, int statusCode) {
                VersionInfoAPIModel model = GsonUtil.fromJson2(response, VersionInfoAPIModel.class);
                // A failed parse, a missing result, or a code that is not strictly higher all fall
                // to the else branch. For example, server 12 against installed 12 counts as no
                // update.
                if (model != null && model.getResult() != null
                        && model.getResult().getVersionCode() > AppInfoUtil.getVersionCode(context)) {
                    VersionViewInfoModel info = new VersionViewInfoModel();
                    info.setFileUrl(model.getResult().getFileUrl());
                    info.setUpdateDescript(model.getResult().getUpdateDescript());
                    info.setMandatoryUpgrade(model.getResult().isMandatoryUpgrade());
                    showUpdateDialog(info);
                } else if (noUpdateCallback != null) {
                    noUpdateCallback.onValue("当前已是最新版本");
                }
            }

            @Override
            public void onFailure(String response, Header[] headers, int statusCode) {
            }
        });
    }

    private void showUpdateDialog(final VersionViewInfoModel info) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context).create()
                .setTitle(title)
                .setMessage(info.getUpdateDescript())
                .setCancelable(!info.isMandatoryUpgrade())
                .setPositiveButton("立即更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        download(info.getFileUrl());
                    }
                });
        // A required upgrade offers no way to put it off.
        if (!info.isMandatoryUpgrade()) {
            builder.setNegativeButton("以后再说", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        builder.show();
    }

    private void download(String fileUrl) {
        final UpgradeProgressDialog progressDialog = new UpgradeProgressDialog(context);
        progressDialog.show();
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File apk = new File(dir, AppInfoUtil.getApkFileName(context));
        new AsyncHttpClient().get(fileUrl, new FileAsyncHttpResponseHandler(apk) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // An unknown total length (zero or negative) would divide by zero, so progress
                // stays put. 512 of 2048 bytes sets 25.
                if (totalSize > 0) {
                    progressDialog.setProgress((int) (bytesWritten * 100 / totalSize));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                progressDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A file Uri typed as an apk so that the package installer picks it up.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // Needed because the context may not be an Activity, and starting an activity from
                // outside one requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                progressDialog.dismiss();
                // The progress dialog is closed first. Then a toast reports the failure, and the
                // update dialog is not shown again.
                ToastUtil.showToast(context, R.mipmap.icon_toast_error, "下载失败");
            }
        });
    }
}
