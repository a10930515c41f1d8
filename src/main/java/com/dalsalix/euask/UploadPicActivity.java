/*
 * Lets the user pick a picture from the camera or the gallery, finds its file path through the
 * media content provider, uploads it with the session token, and returns the server's photo mark
 * to the caller. A button tap starts the camera or the picker. onActivityResult passes a
 * successful result to doPhoto, which looks up the path and calls toUploadFile. The HTTP callback
 * then either finishes with RESULT_OK or shows the error. photoUri and picPath carry state between
 * these steps, so the camera URI must be set before the capture result comes back.
 */
package com.dalsalix.euask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.dalsalix.compont.HttpData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadPicActivity extends WiseActivity implements
		View.OnClickListener, HttpData.HttpCompleted<JSONObject> {
	/**
	 * Extra key under which the result intent carries the photo mark returned by the server.
	 */
	public static final String PHOTO_MARK = "photo_mark";
	/**
	 * Request code used by openActivity; callers compare against it in their own onActivityResult.
	 */
	public static final int ACTIVITY_RESULT = 1639;

	private String photo_mark;
	private String err;
	private ProgressDialog proDlg;

	/**
	 * Set by takePhoto (a new, empty media row) or from the picker's returned intent, then read by
	 * doPhoto.
	 */
	private Uri photoUri;
	private String picPath;
	private static final int SELECT_PIC_BY_TAKE_PHOTO = 1;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_uploadimg);
		initView();
	}

	private void initView() {
		findViewById(R.id.layout_up_activity).setOnClickListener(this);
		findViewById(R.id.btn_up_cancel).setOnClickListener(this);
		findViewById(R.id.btn_up_selphoto).setOnClickListener(this);
		findViewById(R.id.btn_up_takephoto).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_up_takephoto:
			takePhoto();
			break;
		case R.id.btn_up_selphoto:
			selPhoto();
			break;
		// Any other registered view, such as the background layout or the cancel button, closes
		// the screen without a result.
		default:
			finish();
			break;
		}
	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
		// Inserting empty ContentValues creates a media-store entry, so the camera writes the
		// capture to this URI and doPhoto reads it back from the field.
		photoUri = this.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);
	}

	private void selPhoto() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(i, SELECT_PIC_BY_PICK_PHOTO);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish(); // 触摸屏幕时结束本界面
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doPhoto(int requestCode, Intent data) // 对相机，相册获取的结果做处理
	{
		// On the camera path the URI already comes from takePhoto, not from the returned intent.
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) // 如果是直接从相册获取
		{
			if (data == null) {
				return;
			}

			photoUri = data.getData();
		}

		if (photoUri != null) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(photoUri, projection, null,
					null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(projection[0]);
				// Yields null when the DATA column is missing or the cursor is empty, and then no
				// upload happens.
				picPath = columnIndex != -1 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
				cursor.close();
			}

			if (picPath != null) {
				toUploadFile();
			}
		}
	}

	private void toUploadFile() {
		if (proDlg == null) {
			proDlg = new ProgressDialog(this);
		}

		proDlg.setMessage(getResources().getString(R.string.photouploading));
		proDlg.setCancelable(false);
		proDlg.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", EuConfig.getConfig(this).getToken());
		HttpData.asyncUploadFile(EuConst.URL_UpImage, params,
				picPath, this);
	}

	@Override
	public void onHttpCompleted(JSONObject result, String url) {
		// Starts with the generic failure text, so a null result is reported with that message.
		err = getResources().getString(R.string.uploadfail);
		if (result != null) {
			err = result.optString("err");
			// "".endsWith(err) is true only when err is empty, meaning the server reported no
			// error.
			if ("".endsWith(err)) {
				photo_mark = result.optString("photo_mark");
			}
		}

		final boolean success = "".endsWith(err);

		// The dialog work and finishing are posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				proDlg.dismiss();

				if (success) {
					// The activity's own launch intent is reused as the result intent.
					UploadPicActivity.this.getIntent().putExtra(PHOTO_MARK,
							photo_mark);
					UploadPicActivity.this.setResult(RESULT_OK,
							UploadPicActivity.this.getIntent());
					UploadPicActivity.this.finish();
				} else {
					EuaskApp.showMessage(UploadPicActivity.this, err);
				}
			}
		});
	}

	public static void openActivity(Activity activity) {
		Intent i = new Intent(activity, UploadPicActivity.class);
		activity.startActivityForResult(i, ACTIVITY_RESULT);
	}
}
