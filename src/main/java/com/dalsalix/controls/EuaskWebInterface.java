/*
 * Bridge object whose methods pages in the web view call from JavaScript to open the login, answer
 * and web screens, read the stored token, and view photos. showPhoto caches each photo under the
 * temp dir's webpic folder. A missing photo is downloaded once behind a progress dialog and then
 * handed to an external image viewer. mProgressDlg links the start of the download to
 * hideProgressDlg.
 */
package com.dalsalix.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalsalix.compont.HttpData;
import com.dalsalix.euask.AnswerActivity;
import com.dalsalix.euask.EuConfig;
import com.dalsalix.euask.EuaskApp;
import com.dalsalix.euask.LoginActivity;
import com.dalsalix.euask.R;
import com.dalsalix.euask.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EuaskWebInterface {
	@JavascriptInterface
	public int versior(){
		return 1;
	}
	
	@JavascriptInterface
	public void showSignInInterface(){
		LoginActivity.OpenActivity(mContext, LoginActivity.SIGN_IN);
	}

	@JavascriptInterface
	public String getToken(){
		return EuConfig.getConfig(mContext).getToken();
	}

	@JavascriptInterface
	public void showCommentInterface(int topicid, String username){
		AnswerActivity.OpenActivity(mContext, topicid, username);
	}

	@JavascriptInterface
	public void openUrl(String url, String caption){
		WebActivity.OpenActivity(mContext, url, caption);
	}


	private ProgressDialog mProgressDlg = null;
	
	@JavascriptInterface
	public void showPhoto(int phid, String src, String type)
	{
		// Nothing happens when there is no temp dir.
		String dir = EuaskApp.getTempDir();
		if (dir != null){
			dir += "/webpic/";
			File d = new File(dir);
			if (!d.exists()) d.mkdir();
			
			File f;
			// The file name is the photo id plus an extension taken from the MIME type. For
			// example, phid 42 with "image/png" gives webpic/42.png, and any type other than gif
			// or png is saved as .jpeg.
			if ("image/gif".equals(type)){
				f = new File(d.getPath() + String.format("/%d.gif", phid));
			} else if ("image/png".equals(type)) {
				f = new File(d.getPath() + String.format("/%d.png", phid));
			} else {
				f = new File(d.getPath() + String.format("/%d.jpeg", phid));
			}
			
			if (f.exists()){
				openPhotoView(f.getPath());
			} else {
				final String filename = f.getPath();
				mProgressDlg = EuaskApp.showProgressDlg(mContext, R.string.msg_loading);
				HttpData.asyncGetUrl(src, null, new HttpData.HttpCompleted<InputStream>() {

					@Override
					public void onHttpCompleted(InputStream result, String path) {
				        if (result != null){
				        	try (InputStream in = result; FileOutputStream fout = new FileOutputStream(filename)) {
								byte[] buffer = new byte[1024];
								int len;
								while((len = in.read(buffer)) != -1)
									fout.write(buffer, 0, len);
								fout.flush();
								fout.close();
								
						        // Bridge calls run on a WebView background thread, so starting the
						        // viewer is posted back to the UI thread.
						        mContext.runOnUiThread(new Runnable() {
						            public void run() {
										openPhotoView(filename);
						            }
						        });
							} catch (IOException e) {
								e.printStackTrace();
								// a broken download leaves no file, so the next tap fetches it again
								new File(filename).delete();
							}
				        }

						// Reached after a null result and after a write failure too, so the dialog
						// is dismissed either way.
						hideProgressDlg();
					}
	        	});
			}
		}
	}
	
	protected void hideProgressDlg() {
		if (mProgressDlg != null)
		{
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}		
	}

	private void openPhotoView(String filename) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		
		Uri mUri = Uri.parse("file://" + filename);
		intent.setDataAndType(mUri, "image/*");
		intent.setAction("android.intent.action.VIEW");
		mContext.startActivityForResult(intent, 0);
	}
	
	private Activity mContext;
	private WebView mWebView;
	public EuaskWebInterface(Activity context)
	{
		mContext = context;
	}

	public void setWebView(WebView webView) {
		mWebView =  webView;
	}	
}
