/*
 * Keeps the app's settings as one JSON object that is read from and written to a text file in the
 * app's private files directory, shared through a single lazily created instance. The constructor
 * reads the file. If the file is missing or not valid JSON, it starts from an empty object with
 * both receive flags on and marks a first run. Setters only change the in-memory object. Nothing
 * reaches disk until save() is called, which also clears the first-run mark.
 */
package com.dalsalix.euask;

import android.content.Context;

import com.dalsalix.things.FileMem;

import org.json.JSONException;
import org.json.JSONObject;

public class EuConfig {
	/**
	 * Created by the first getConfig call and reused for the rest of the process, so only that
	 * first context decides the file path.
	 */
	private static EuConfig Config = null;
	private static final String ConfigFileName = "assist.cfg";
	public static EuConfig getConfig(Context context)
	{
		if(Config == null)
		{
			Config = new EuConfig(context);
		}
		return Config;
	}

	public static final String TOKEN = "token";
	protected JSONObject data;
	protected String filename;
	private boolean firstrun = false;
	private EuConfig(Context context)
	{ 
		// The name comes from getFileName(), which is protected and can be overridden to point at
		// another file.
		this.filename = context.getFilesDir() + "/" + getFileName();
		String configData = FileMem.readTextFile(filename);
		// A null read counts as a missing file and gets the same defaults as a parse failure
		// below.
		if (configData == null) {
			firstrun = true;
			data = new JSONObject();
			setRecvMsg(true);
			setRecvNotify(true);
		} else {
			try {
				data = new JSONObject(configData);				
			} catch (JSONException e) {
				firstrun = true;
				data = new JSONObject();
				setRecvMsg(true);
				setRecvNotify(true);
			}
		}
	}
	
	protected String getFileName()
	{
		return ConfigFileName;
	}

	public boolean IsFirstrun()
	{
		return firstrun;
	}

	public boolean save() 
	{
		// The first-run mark is cleared before the write, so it stays cleared even when saving
		// returns false.
		firstrun = false;
		boolean ret = false;
		if (data != null) {
			String configData = data.toString();
			ret = FileMem.saveTextFile(filename, configData);
		}
		return ret;
	}
		
	public String getToken() {
		return data.optString(TOKEN);
	}

	public void setToken(String token) 
	{
		try {
			this.data.put(TOKEN, token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public boolean IsLogined()
	{
		// optString never returns null here, so in practice this tests for an empty token, which
		// setToken(null) also produces.
		return (getToken() != null && !getToken().equals(""));
	}
	
	public String getDefaultCategroys()
	{
		String ret = data.optString("categroys");
		// A missing key gives "" from optString, so an unset category falls back to "0".
		if(ret == null || ret.equals("")){
			ret = "0";
		}
		return ret;
	}
	
	public void setDefaultCategroys(String selectedId)
	{
		try {
			data.put("categroys", selectedId);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	public void setRecvMsg(boolean recv)
	{
		try {
			data.put("RecvMsg", recv);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}

	public void setRecvNotify(boolean recv)
	{
		try {
			data.put("RecvNotify", recv);
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	public boolean IsRecvNotify()
	{
		// optBoolean gives false for a missing key, but both flags are seeded true on a first run.
		return data.optBoolean("RecvNotify");
	}
	
	public boolean IsRecvMsg()
	{
		return data.optBoolean("RecvMsg");
	}
}
