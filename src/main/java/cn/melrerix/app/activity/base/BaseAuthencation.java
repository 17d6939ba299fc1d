/*
 * Lets a subclass obtain one picture from the camera or the gallery, have it cropped, and receive
 * the cropped file's path in updateImage. showAddChoosePhotoDialog offers both sources. The camera
 * option checks the camera permission first and asks for it with request code 222 when it is
 * missing. Gallery results (request code 233) and camera results are both routed to the crop
 * screen, and the crop result calls updateImage. Both output URIs are saved and restored so
 * results still resolve after the activity is recreated.
 */
package cn.melrerix.app.activity.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cn.melrerix.app.R;
import cn.melrerix.app.util.CameraUtils;
import cn.melrerix.app.util.CommonUtil;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.ActionSheetDialog;
import cn.melrerix.app.widget.AlertDialogBuilder;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class BaseAuthencation extends BaseActivity {

    /**
     * Request codes: 1101 is the camera result and 1103 the crop result; the gallery picker uses
     * 233 and the permission request uses 222.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1101;

    private static final int REQUEST_CROP_PHOTO = 1103;

    /**
     * Where the crop screen writes its output; a new location is created before every crop.
     */
    private Uri myCropUri = null;

    /**
     * 用来保存拍照后的文件路径
     */
    private Uri outAuthencationUri;

    /**
     * The camera writes to outAuthencationUri, which the camera branch of onActivityResult reads.
     * If no location can be created nothing happens; if no app can take photos, a toast is shown.
     */
    private void openCamera() {
        outAuthencationUri = CameraUtils.createImageUri();
        if (outAuthencationUri != null) {
            Intent intent = CameraUtils.getTakePhotoIntent(outAuthencationUri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            } else {
                ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.no_camera));
            }
        }
    }

    /**
     * 检查是否同意开启摄像头
     *
     * @return boolean
     */
    public boolean checkCameraPermisions() {
        boolean isOK = true;
        // Below Android M, permissions are granted at install time, so the check always passes
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            isOK = hasCameraPermission == PackageManager.PERMISSION_GRANTED;
        }
        return isOK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so a cancelled crop never reaches updateImage.
        if (resultCode == RESULT_OK) {
            if (requestCode == 233 && data != null) {
                // Only the first selected photo is cropped, even when the picker allowed more than
                // one.
                List<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                // The screen width in pixels is passed to the crop intent as its size.
                int size = CommonUtil.getScreenWidth(this);
                Uri in = Uri.fromFile(new File(photos.get(0)));
                myCropUri = CameraUtils.createImageUri();
                Intent intent = CameraUtils.getCropIntent(in, myCropUri, size);
                startActivityForResult(intent, REQUEST_CROP_PHOTO);
            }
            if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
                if (outAuthencationUri != null) {
                    myCropUri = CameraUtils.createImageUri();
                    int size = CommonUtil.getScreenWidth(this);
                    Intent intent = CameraUtils.getCropIntent(outAuthencationUri, myCropUri, size);
                    startActivityForResult(intent, REQUEST_CROP_PHOTO);
                }
            }

            if (requestCode == REQUEST_CROP_PHOTO) {
                // The crop output is handed to subclasses as a file path taken from the URI.
                updateImage(myCropUri.getPath());
            }
        }
    }

    /**
     * The camera and crop screens may cover this one long enough for the system to recreate it, so
     * both output locations are kept in the saved state and read back before their results arrive.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        myCropUri = savedInstanceState.getParcelable("myCropUri");
        outAuthencationUri = savedInstanceState.getParcelable("outAuthencationUri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("myCropUri", myCropUri);
        outState.putParcelable("outAuthencationUri", outAuthencationUri);
    }

    @SuppressWarnings("unused")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 222:
                // Only a granted first result opens the camera; anything else shows a toast
                // pointing the user to the system settings.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openCamera();
                } else {
                    ToastUtil.showToast(this, R.mipmap.icon_info, "你拒绝了使用摄像头，请到设置中开启");
                }
                break;
        }
    }

    /**
     * 弹出相片选取框
     */
    protected void showAddChoosePhotoDialog(final int maxCount) {
        new ActionSheetDialog(this).builder().setTitle("选择图片").setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int position) {
                // Without the camera permission, the explanation dialog is shown first; its
                // positive button sends the request handled in onRequestPermissionsResult.
                if (!checkCameraPermisions()) {
                    showSetCameraPermision();
                } else {
                    openCamera();
                }
            }
        }).addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        // The picker's own camera tile is turned off, so camera shots always go
                        // through openCamera. GIFs and preview are allowed, and the result comes
                        // back with code 233.
                        PhotoPicker.builder().setPhotoCount(maxCount).setShowCamera(false).setShowGif(true).setPreviewEnabled(true).start(BaseAuthencation.this, 233);
                    }
                }).show();
    }

    public void showSetCameraPermision() {
        new AlertDialogBuilder(this).create().setMessage("是否允许使用摄像头")
                .setPositiveButton("允许", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code 222 must match the case in onRequestPermissionsResult, or the
                        // camera will not open after the permission is granted.
                        ActivityCompat.requestPermissions(BaseAuthencation.this, new String[]{Manifest.permission.CAMERA}, 222);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * 子类可继承
     *
     * @param photo photo
     */
    @SuppressWarnings("unused")
    protected void updateImage(String photo) {

    }

}
