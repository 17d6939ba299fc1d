/*
 * Collects a text note and up to five pictures about a court contact and submits them as feedback.
 * The pictures live in photoAdapter.images, with the add-picture entry kept last. On save,
 * needUploadImageUrl uploads the first item that still has a local path, and each successful
 * upload's callback calls it again, so uploads run one at a time until none remain. Only then does
 * saveContent send the note, the comma-joined uploaded URLs and mCourtContactId. onCreate calls
 * initView before setEvents and initData because both use the views and the adapter it creates.
 */
package cn.melrerix.app.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.adapter.PictureAdapter;
import cn.melrerix.app.activity.base.BasePhotoActivity;
import cn.melrerix.app.api.ApiProvider;
import cn.melrerix.app.callback.ImageItemClickListener;
import cn.melrerix.app.model.Base.StatusModel;
import cn.melrerix.app.model.ViewModel.ImageItem;
import cn.melrerix.app.net.ResponseHandler;
import cn.melrerix.app.util.ActivityAnim;
import cn.melrerix.app.util.GsonUtil;
import cn.melrerix.app.util.ImageUtils;
import cn.melrerix.app.util.LogUtil;
import cn.melrerix.app.util.StringUtil;
import cn.melrerix.app.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCourtFeedbackActivity extends BasePhotoActivity implements
		View.OnClickListener, ImageItemClickListener {

	protected EditText etContent = null;

	protected Button btnCancel;
	protected Button btnSumbit;
	protected TextView tvTitle;
	/**
	 * Filled from etContent on save and read later by saveContent, which may run from an upload
	 * callback instead of the click.
	 */
	private String mContent;
	/**
	 * Court contact id from the CourtContactID extra; stays 0 when no extras arrive and is sent to
	 * the server as a string.
	 */
	private int mCourtContactId = 0;
	private RecyclerView listPictures = null;
	private PictureAdapter photoAdapter = null;
	private RecyclerView.LayoutManager mLayoutManager = null;
	/**
	 * Rebuilt on every getAllImageUrlStrings call, so it keeps nothing between calls.
	 */
	private StringBuilder sb = null;
	
	/**
	 * Joins every non-empty remote URL with commas and then cuts the trailing comma. For example,
	 * uploaded URLs a and b build "a,b," and return "a,b".
	 */
	private String getAllImageUrlStrings() {
		int size = photoAdapter.images.size();
		sb = new StringBuilder();
		for (int i = 0; i < size; i++) {
			ImageItem item = photoAdapter.images.get(i);
			if (!StringUtil.isEmpty(item.getPhotoUrl())) {
				sb.append(item.getPhotoUrl() + ",");
			}
		}
		// 去除最后一个逗号。
		String retStr = sb.toString();
		retStr = retStr.substring(0, retStr.length() - 1);
		return retStr;
	}
	
	/**
	 * Starts an upload for the first item with a local path and returns true, or returns false
	 * when nothing is pending. It starts only one upload per call. The chain goes on because
	 * uploadImage's success callback calls it again.
	 */
	private boolean needUploadImageUrl() {
		int size = photoAdapter.images.size();
		boolean ret = false;
		for (int i = 0; i < size; i++) {
			ImageItem item = photoAdapter.images.get(i);
			if (!StringUtil.isEmpty(item.getLocalUrl())) // 未上传图片
			{
				ret = true;
				uploadImage(item.getLocalUrl(), i);
				break;
			}
		}
		return ret;
	}

	/**
	 * Each chosen file is inserted at the adapter's last position, ahead of the add-picture entry,
	 * so that entry stays at the end; e.g. with only the entry, two files go in at 0 and 1 and the
	 * entry moves to 2.
	 */
	@Override
	protected void addImage(ArrayList<String> imageUris) {
		int addSize = imageUris.size();
		for (int i = 0; i < addSize; i++) {
			ImageItem imageItem = new ImageItem();
			imageItem.setLocalUrl(imageUris.get(i));
			imageItem.setAddPictureButton(false);
			photoAdapter.images.add(photoAdapter.getItemCount() - 1, imageItem);
		}
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the item at index from the shared list and redraws the grid.
	 */
	@Override
	protected void deleteImage(int index) {
		photoAdapter.images.remove(index);
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the adapter made in initView with a fresh one whose list holds only the add-picture
	 * entry, so images.size() == 1 later means no pictures were chosen.
	 */
	protected void initData() {
		Bundle b = getIntent().getExtras();
		// With no stored token, the login screen opens and this activity is finished.
		if (StringUtil.isEmpty(UserPrefs.token)) {
			gotoLogin();
			finish();
		}
		photoAdapter = new PictureAdapter(this);
		photoAdapter.setListener(this);
		List<ImageItem> imageList = new ArrayList<ImageItem>();
		ImageItem addButtonItem = new ImageItem();
		addButtonItem.setAddPictureButton(true);
		imageList.add(addButtonItem);
		photoAdapter.images = imageList;
		listPictures.setAdapter(photoAdapter);
		if (b != null) {
			// Bundle.getInt gives 0 when the key is absent.
			mCourtContactId = b.getInt("CourtContactID");
			if (b.containsKey("isUpdateTitle")) {
				boolean isUpdateTitle = b.getBoolean("isUpdateTitle");
				// A true isUpdateTitle extra swaps the title for the error-report caption.
				if (isUpdateTitle) {
					tvTitle.setText(getString(R.string.buc_caption_error));
				}
			}
		}
	}

	protected void initView() {
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		etContent = (EditText) this.findViewById(R.id.content);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSumbit = (Button) findViewById(R.id.btnSave);
		listPictures = (RecyclerView) findViewById(R.id.listPictures);
		// Pictures are laid out in a grid of six columns.
		mLayoutManager = new GridLayoutManager(this, 6);
		listPictures.setLayoutManager(mLayoutManager);
		listPictures.setHasFixedSize(true);
		// Created here so setEvents can register the click listener before initData builds the
		// adapter that is shown.
		photoAdapter = new PictureAdapter(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			this.finish();
			ActivityAnim.slideOutToBottom(this);
			break;

		case R.id.btnSave:
			mContent = etContent.getText().toString();
			// An empty note with only the add-picture entry in the list is rejected before any
			// network call.
			if (StringUtil.isEmpty(mContent)
					&& photoAdapter.images.size() == 1) {
				ToastUtil.showToast(this, R.mipmap.icon_info,
						getString(R.string.toast_no_image_and_content));
				break;
			}
			boolean isLogin = checkNetAndLogin();
			if (isLogin == true) {
				showLoading();
				// When uploads are pending, saveContent runs from the last upload's callback
				// instead of here. Pictures uploaded before a failed submission are sent again.
				boolean hasUnSavedImage = needUploadImageUrl();
				if (hasUnSavedImage == false) {
					// With no pictures an empty URL string is sent, as there is nothing to join.
					saveContent(photoAdapter.images.size() == 1 ? "" : getAllImageUrlStrings());
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_court);
		initView();
		setEvents();
		initData();
	}

	@Override
	public void onImageItemClicked(View view, ImageItem data, int position) {
		if (data.isAddPictureButton()) {
			// The count includes the add-picture entry, so 6 means five pictures. The chooser gets
			// the remaining room; e.g. two pictures give a count of 3 and allow 3 more.
			if (photoAdapter.getItemCount() >= 6) {
				ToastUtil.showToast(this, R.mipmap.icon_info,
						getString(R.string.toast_image_upload_max_five));
			} else {
				showAddChoosePhotoDialog(6 - photoAdapter.getItemCount());
			}
		} else {
			// Tapping an existing picture opens the dialog for the item at that position.
			showUpdateChoosePhotoDialog(position);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the soft keyboard before the default handling.
		hideSoftInputMethod(getCurrentFocus());
		return super.onTouchEvent(event);
	}

	/**
	 * Submits the feedback for mCourtContactId with mContent and the given URLs. The Object
	 * callbacks cast the result to String and hand it to the String overloads below.
	 */
	protected void saveContent(String photoUrls) {
		ApiProvider.getCourtApi().submitFeedback(String.valueOf(mCourtContactId),mContent, photoUrls, new ResponseHandler() {

			@Override
			public void onSuccess(Object result, Header[] headers, int statuCode) {
				onSuccess((String) result, headers, statuCode);
			}

			public void onFailure(String result, Header[] headers,
					int statuCode) {
				// Status 8000 is shown as a timeout and the body is not parsed.
				if (statuCode == 8000) {
					hideLoading();
					showTimeoutInfo();
				} else {
					// A dropped connection brings an empty body, which parses to no model.
					StatusModel model = GsonUtil.fromJson2(result,
							StatusModel.class);
					String statusCode = model == null ? "" : StringUtil.extractSegment(model
							.getStatus().getStatusCode());
					String errorMesage = "";
					// Server codes map to messages: 01 is a database failure, 02 means neither
					// note nor picture, and 08 sends the user to login and closes this screen. Any
					// other code shows a generic failure.
					if (statusCode.equals("01")) {// 数据库操作失败
						errorMesage = getString(R.string.toast_db_fail);
					} else if (statusCode.equals("02")) {
						errorMesage = getString(R.string.toast_no_image_and_content);
					} else if (statusCode.equals("08")) {
						gotoLogin();
						finish();
					} else {
						errorMesage = getString(R.string.unknow_fail);
					}
					hideLoading();
					ToastUtil.showToast(AddCourtFeedbackActivity.this,
							R.mipmap.icon_info, errorMesage);
				}
			}

			@Override
			public void onFailure(Object result, Header[] headers, int statuCode) {
				onFailure((String) result, headers, statuCode);

			}

			// A successful response is a completed submission: the thank-you toast shows and the
			// screen closes. Every code handled in onFailure ends in an error toast or a login
			// redirect.
			public void onSuccess(String result, Header[] headers,
					int statuCode) {
				LogUtil.i("///////////////////feed="+result);
				hideLoading();
				ToastUtil.showToast(AddCourtFeedbackActivity.this,
						R.mipmap.icon_success, "感谢您的上传，我们将尽快核实并录入该信息。");
				finish();
			}
		});
	}

	protected void setEvents() {
		btnSumbit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		photoAdapter.setListener(this);

	}

	/**
	 * Pointing an item at a new local file and blanking its URL marks it pending, so the next save
	 * uploads it again; a negative index is ignored.
	 */
	@Override
	protected void updateImage(String localPath, int index) {
		if (index >= 0) {
			ImageItem item = photoAdapter.images.get(index);
			item.setLocalUrl(localPath);
			item.setPhotoUrl("");
			item.setAddPictureButton(false);
			photoAdapter.notifyDataSetChanged();
		}
	}

	protected void uploadImage(String path, final int index) {
		String fileUri;
		// Falls back to the original file when compression yields no output path.
		String outputPath = ImageUtils.compressImage(path, 50);// 压缩等级50
		if(!StringUtil.isEmpty(outputPath))
			fileUri = outputPath;
		else
			fileUri = path;

		// index is captured by the callbacks so the returned URL is written to the item at that
		// position.
		ApiProvider.getUploadApi().uploadImage(0, fileUri, "image/jpeg",
				new ResponseHandler() {

					@Override
					public void onSuccess(Object result, Header[] headers,
							int statuCode) {
						onSuccess((String) result, headers, statuCode);
					}

					public void onFailure(String result, Header[] headers,
							int statuCode) {
						// The form is not submitted; with the loading hidden, a new tap on save
						// starts again from the picture that failed.
						hideLoading();
						// Status 8000 is shown as a timeout; other failures parse the body for a
						// status code.
						if (statuCode == 8000) {
							showTimeoutInfo();
						} else {
							StatusModel model = GsonUtil.fromJson2(result,
									StatusModel.class);
							String statusCode = model == null ? "" : StringUtil.extractSegment(model
									.getStatus().getStatusCode());
							// Code 01 gets the image-stream message; every other code gets the
							// generic failure toast.
							if (statusCode.equals("01")) {// 数据流不可为null
								String errorMesage = getString(R.string.image_stream_error);
								ToastUtil.showToast(
										AddCourtFeedbackActivity.this,
										R.mipmap.icon_info, errorMesage);
							} else {
								ToastUtil.showToast(AddCourtFeedbackActivity.this,
										R.mipmap.icon_info, getString(R.string.unknow_fail));
							}
						}
					}

					@Override
					public void onFailure(Object result, Header[] headers,
							int statuCode) {
						onFailure((String) result, headers, statuCode);
					}

					public void onSuccess(String result, Header[] headers,
							int statuCode) {
						// The uploaded URL arrives in this callback under Result.url. Storing it
						// and clearing the local path marks the item done. The next pending upload
						// then starts, or the form is submitted once none remain. An answer without
						// the URL ends like a failed upload.
						try {
							JSONObject jsObject = new JSONObject(result);
							if (jsObject.has("Result")) {
								JSONObject resultObj = jsObject.getJSONObject("Result");
								photoAdapter.images.get(index).setPhotoUrl(resultObj.getString("url"));
								photoAdapter.images.get(index).setLocalUrl("");
								boolean hasUnSavedImage = needUploadImageUrl();
								if (hasUnSavedImage == false) {
									String imageUrl = getAllImageUrlStrings();
									saveContent(imageUrl);
								}
							} else {
								onFailure(result, headers, statuCode);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(result, headers, statuCode);
						}
					}
				});
	}
}
