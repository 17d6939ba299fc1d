/*
 * Lets a screen add, replace or delete images, taken with the camera or picked from the gallery,
 * and hands the resulting paths to hooks that are empty here. showAddChoosePhotoDialog and
 * showUpdateChoosePhotoDialog set isUpdatePhoto (the latter also mIndex) and open an action sheet.
 * Its camera item checks the camera permission, asking through a dialog under code 222 when
 * needed, and openCamera then starts capture under code 1101; its gallery item starts the picker
 * under code 233. onActivityResult reads the paths back and, following isUpdatePhoto, calls
 * updateImage with mIndex or addImage, so one of the two dialog methods must run before any result
 * arrives.
 */
package cn.melrerix.app.activity.base;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cn.melrerix.app.R;
import cn.melrerix.app.util.CameraUtils;
import cn.melrerix.app.util.ToastUtil;
import cn.melrerix.app.widget.ActionSheetDialog;
import cn.melrerix.app.widget.AlertDialogBuilder;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

public class BasePhotoActivity extends BaseActivity {
    /**
     * Kept apart from the picker's 233 so onActivityResult can tell a camera result from a gallery
     * result.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1101;
    /**
     * Destination handed to the camera in openCamera and held across the trip to the camera app so
     * the result handler can find the file.
     */
    private Uri outAvatarUri;
    /**
     * Path of the latest capture; null until the first camera result comes back.
     */
    public String mCapturedPhotoPath = null;
    /**
     * Position of the image to replace or delete; -1 until showUpdateChoosePhotoDialog sets it,
     * and no shown code resets it afterwards.
     */
    public int mIndex = -1;
    /**
     * Chooses update or add when a result returns; whichever dialog method ran last decides its
     * value.
     */
    private boolean isUpdatePhoto = false;


    private Dialog mDialog;

    /**
     * 摄像头：打开
     */
    private void openCamera() {
        // If no output location can be created the method returns quietly, with no message to the
        // user.
        outAvatarUri = CameraUtils.createOutputUri();
        if (outAvatarUri == null) {
            return;
        }

        Intent intent = CameraUtils.createCaptureIntent(outAvatarUri);

        // resolveActivity returns null when no installed app handles the capture intent; starting
        // it then would throw ActivityNotFoundException, so a toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
        } else {
            ToastUtil.showToast(this, R.mipmap.icon_info, getString(R.string.no_camera));
        }
    }

    /**
     * 添加图片
     */
    protected void addImage(ArrayList<String> photos) {

    }

    /**
     * 更新图片
     *
     * @param path
     */
    protected void updateImage(String path, int index) {

    }

    /**
     * 删除图片
     */
    protected void deleteImage(int index) {

    }

    /**
     * 返回值回调
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so none of the image hooks is called.
        if (resultCode == RESULT_OK) {
            ArrayList<String> photos = new ArrayList<>();
            // 233 is the request code both dialog methods pass to PhotoPicker.start.
            if (requestCode == 233 && data != null) {
                photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                if (isUpdatePhoto) {
                    // In update mode only the first selected path is used, which fits the
                    // one-photo limit set in showUpdateChoosePhotoDialog.
                    updateImage(photos.get(0), mIndex);
                } else {
                    addImage(photos);
                }
            }

            // The path is taken from outAvatarUri, set in openCamera, not from data.
            // mCapturedPhotoPath is overwritten on every capture.
            if (requestCode == REQUEST_CODE_TAKE_PHOTO && outAvatarUri != null) {
                mCapturedPhotoPath = outAvatarUri.getPath();

                if (isUpdatePhoto) {
                    updateImage(mCapturedPhotoPath, mIndex);
                } else {
                    // requestCode is 1101 here, so the picker branch was skipped and photos is
                    // still the fresh empty list; addImage therefore receives a one-item list.
                    photos.add(mCapturedPhotoPath);
                    addImage(photos);
                }
            }

        }
    }


    /**
     * 权限回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 222 is the code sent by showSetCameraPermision; a grant goes straight on to
            // openCamera, so the user need not tap the camera item again.
            case 222:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ToastUtil.showToast(this, R.mipmap.icon_info, "你拒绝了使用摄像头，请到设置中开启");
                }
                break;
            default:
                break;
        }
    }


    protected void showAddChoosePhotoDialog(final int maxCount) {
        // Cleared so results go to addImage; mIndex keeps whatever value it had.
        isUpdatePhoto = false;
        // 图片选择
        new ActionSheetDialog(BasePhotoActivity.this)
                .builder()
                .setTitle("选择图片")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Without the camera permission, the user is asked first and
                                // openCamera runs later from the permission callback.
                                if (!checkCameraPermisions()) {
                                    showSetCameraPermision();
                                } else {
                                    openCamera();
                                }
                            }
                        }).addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // maxCount sets how many photos the picker allows; the selection comes
                        // back under code 233.
                        PhotoPicker.builder()
                                .setShowCamera(true)
                                .setPhotoCount(maxCount)
                                .setShowCamera(false)
                                .setShowGif(true)
                                .setPreviewEnabled(true)
                                .start(BasePhotoActivity.this, 233);
                    }
                }).show();
    }

    protected void showUpdateChoosePhotoDialog(int index) {
        // Both fields are set before the sheet appears, so delete, camera and gallery all act on
        // this index.
        mIndex = index;
        isUpdatePhoto = true;

        // 图片选择
        new ActionSheetDialog(BasePhotoActivity.this)
                .builder()
                .setTitle("选择图片")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Delete acts at once, with no permission request or activity
                                // result involved.
                                deleteImage(mIndex);
                            }
                        }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (!checkCameraPermisions()) {
                            showSetCameraPermision();
                        } else {
                            openCamera();
                        }
                    }
                }).addSheetItem("从手机相册选择", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Limited to one photo because a single slot is being replaced.
                        PhotoPicker.builder()
                                .setShowCamera(true)
                                .setPhotoCount(1)
                                .setShowCamera(false)
                                .setShowGif(true)
                                .setPreviewEnabled(true)
                                .start(BasePhotoActivity.this, 233);
                    }
                }).show();
    }

    /**
     * 检查摄像头权限
     */
    public boolean checkCameraPermisions() {
        // Same rule as the phone check: true below API 23, otherwise CAMERA must have been granted
        // at run time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /***
     * 权限提示
     */
    public void showSetCameraPermision() {
        new AlertDialogBuilder(this).create()
                .setMessage("是否允许使用摄像头")
                .setPositiveButton("允许", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Code 222 sends the answer to onRequestPermissionsResult above, which
                        // opens the camera on a grant.
                        ActivityCompat.requestPermissions(BasePhotoActivity.this, new String[]{Manifest.permission.CAMERA}, 222);
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }
}
