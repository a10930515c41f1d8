/*
 * Application class that stores itself in a static field when created. It then installs itself as
 * the default uncaught-exception handler and clears the local database on every process start. It
 * also offers static helpers: a confirm dialog that reports the user's choice through
 * ConfirmListener, long toasts, a modal progress dialog, and a temp directory on external storage
 * that falls back to the cache directory.
 */
package com.dalsalix.euask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dalsalix.things.EuDataBase;
import com.dalsalix.things.FileMem;

import java.io.File;

public class EuaskApp extends Application implements Thread.UncaughtExceptionHandler{

	/**
	 * Assigned in onCreate, which runs before any activity, so getTempDir can rely on it from
	 * activity code.
	 */
	private static EuaskApp _theApp;

	@Override
	public void onCreate() {
		super.onCreate();
		_theApp = this;
		Thread.setDefaultUncaughtExceptionHandler(this);
		EuDataBase.getDb(this).clearData();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		System.out.println("uncaughtException");		 
		ex.printStackTrace();
		// Prints the trace and ends the process with status 0; the handler that was the default
		// before onCreate is not called.
		System.exit(0);
	}
	
	public static void Confirm(Activity context, int msgId, final ConfirmListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);	
		builder.setTitle(R.string.Confirm);
		builder.setMessage(msgId);
		builder.setPositiveButton(R.string.btnOk,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onResult(true);
					}
				});
		builder.setNegativeButton(R.string.btnCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onResult(false);
					}
				});				 
		builder.create().show();
	}
	
	public static void showMessage(Context context, String str)
	{
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}
	
	public static void showMessage(Context context, int nStr)
	{
		Toast.makeText(context, nStr, Toast.LENGTH_LONG).show();
	}
		
	public static String getTempDir()
	{
		// Prefers a euask folder under the external storage path and creates it if absent. A null
		// path or a failed mkdir falls back to the internal cache directory; mkdir creates only
		// that last folder.
		String path = FileMem.getSdcardPath();
		if (path == null)
		{
			path = _theApp.getCacheDir().getPath();
		}
		else
		{
			path += "/euask";
			File file = new File(path);
			if (!file.exists() )
			{
				if(!file.mkdir())
				{
					return _theApp.getCacheDir().getPath();
				}
			}
		}
		return path;
	}
	
	
	public static ProgressDialog showProgressDlg(Context context, int titleId)
	{
		String waiting = context.getResources().getString(titleId);
		return showProgressDlg(context, waiting);
	}
	
	public static ProgressDialog showProgressDlg(Context context, String title)
	{ 
		// Shows an indeterminate spinner with an empty title; this overload leaves the dialog not
		// cancelable, so the caller must dismiss it.
		return ProgressDialog.show(context, "", title, true);  
	}	
	
	public interface ConfirmListener{
		public void onResult(boolean ok);
	}
}
