/*
 * Drives HttpData against the stub forum server that the base class starts, with every callback
 * appending its result and URL to shared lists. Each request is joined before the next starts, so
 * list positions follow request order.
 */
package com.dalsalix.compont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dalsalix.euask.EuaskTestCase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class HttpDataTest extends EuaskTestCase {
	private final List<Object> results = new ArrayList<Object>();
	private final List<String> urls = new ArrayList<String>();

	private void record(Object result, String url) {
		results.add(result);
		urls.add(url);
	}

	/**
	 * A named class, so resultType finds InputStream among the interfaces this class declares.
	 */
	private class Stream implements HttpData.HttpCompleted<InputStream> {
		@Override
		public void onHttpCompleted(InputStream result, String url) {
			record(result, url);
		}
	}

	private final HttpData.HttpCompleted<JSONObject> json = new HttpData.HttpCompleted<JSONObject>() {
		@Override
		public void onHttpCompleted(JSONObject result, String url) {
			record(result, url);
		}
	};

	@Test
	public void resultTypeComesFromTheCallback() throws Exception {
		String avatar = "http://www.qaforum.example/avatar/1.png";
		HttpData.asyncGetUrl(avatar, null, new HttpData.HttpCompleted<Bitmap>() {
			@Override
			public void onHttpCompleted(Bitmap result, String url) {
				record(result, url);
			}
		}).join();
		HttpData.asyncGetUrl(avatar, null, new Stream()).join();
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", "signup-gift");
		HttpData.asyncGetUrl("http://www.qaforum.example/api/v1/activitys", params, json).join();

		// The Bitmap callback got a decoded image; the avatar the stub serves is 32 pixels wide.
		assertEquals(32, ((Bitmap) results.get(0)).getWidth());
		try (InputStream in = (InputStream) results.get(1)) {
			// 0x89 is the first byte of the PNG signature, showing the raw, still-open stream was
			// returned; it is closed here.
			assertEquals(0x89, in.read());
		}
		assertEquals(1, ((JSONObject) results.get(2)).getInt("status"));
		// The callback receives the URL as passed in, without the appended query or the server
		// mapping.
		assertEquals("http://www.qaforum.example/api/v1/activitys", urls.get(2));
	}

	@Test
	public void everyFailureCallsBackWithNull() throws Exception {
		// An empty URL fails when request builds the URL object.
		HttpData.asyncGetUrl("", null, json).join();
		HttpData.asyncGetUrl("http://www.qaforum.example/no-such-page", null, json).join();
		// A PNG body with a JSON callback fails to parse.
		HttpData.asyncGetUrl("http://www.qaforum.example/avatar/1.png", null, json).join();
		HttpData.DownloadThread canceled = HttpData.asyncPostUrl("http://www.qaforum.example/api/v1/signin", null, json);
		canceled.cancel();
		canceled.join();
		// With the server stopped the connection itself fails.
		forum.stop();
		HttpData.asyncGetUrl("http://www.qaforum.example/api/v1/news", null, json).join();

		// Five requests, five callbacks: every failing request still calls back exactly once.
		assertEquals(5, results.size());
		for (Object result : results) assertNull(result);
		assertTrue(canceled.isCanceled());
	}

	@Test
	public void serverSettingReplacesSchemeHostAndPort() throws Exception {
		System.setProperty(HttpData.SERVER, "http://127.0.0.1:8080/");
		// Scheme, host and port 8443 are all replaced, and the trailing slash of the setting is
		// not doubled.
		assertEquals("http://127.0.0.1:8080/api/v1/search?keyword=a", HttpData.mapServer("https://www.qaforum.example:8443/api/v1/search?keyword=a"));
		System.clearProperty(HttpData.SERVER);
		// With the property cleared the URL passes through unchanged.
		assertEquals("https://www.qaforum.example/x?y=1", HttpData.mapServer("https://www.qaforum.example/x?y=1"));
	}
}
