package com.dalsalix.euask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalsalix.compont.HttpData;
import com.dalsalix.controls.EuaskWebInterface;
import com.dalsalix.controls.EuaskWebView;
import com.dalsalix.things.EuDataBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebTest extends EuaskTestCase {
	private WebActivity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra(WebActivity.URL, url).putExtra(WebActivity.CAPTION, "Caption");
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	@Test
	public void topicPageLoadsWithTokenMarksReadAndRoutesLinks() throws Exception {
		String token = logIn("viewer");
		WebActivity page = open("http://www.qaforum.example/show-topic?id=7");
		EuaskWebView web = (EuaskWebView) page.findViewById(R.id.webView_w_view);

		assertEquals("http://www.qaforum.example/show-topic?id=7&token=" + token, shadowOf(web).getLastLoadedUrl());
		assertEquals("Caption", ((TextView) page.findViewById(R.id.textView_w_caption)).getText().toString());
		assertTrue(EuDataBase.getDb(page).IsTopicReaded(7));
		open("http://www.qaforum.example/show-topic?id=9#reply");
		assertTrue(EuDataBase.getDb(page).IsTopicReaded(9));
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page title");
		assertEquals("Page title", ((TextView) page.findViewById(R.id.textView_w_caption)).getText().toString());

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.qaforum.example/show-topic?id=8"));
		Intent inApp = shadowOf(page).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), target(inApp));
		assertEquals("http://www.qaforum.example/show-topic?id=8", inApp.getStringExtra(WebActivity.URL));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page"));
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://elsewhere.example/page"), browser.getData());

		boolean[] confirmed = { false };
		shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "Sure?", new JsResult(r -> confirmed[0] = r.getResult()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sure?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(confirmed[0]);
	}

	@Test
	public void bridgeSignsInCommentsAndShowsPhotos() throws Exception {
		WebActivity page = open("http://www.qaforum.example/show-topic?id=3");
		EuaskWebView web = (EuaskWebView) page.findViewById(R.id.webView_w_view);
		EuaskWebInterface bridge = (EuaskWebInterface) shadowOf(web).getJavascriptInterface("EuaskWebInterface");

		bridge.showSignInInterface();
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), target(login));
		String token = logIn("bridged");
		assertEquals(token, bridge.getToken());
		List<String> loads = new ArrayList<String>();
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loads.add(url);
			}
		});
		shadowOf(page).receiveResult(login, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, loads.size());
		assertTrue(loads.get(0).startsWith("javascript:if(typeof APP==\"undefined\")") && loads.get(0).contains("\"" + EuConst.URL_JS + "\""));
		assertEquals("javascript:APP.setToken(\"" + token + "\")", loads.get(1));

		bridge.showCommentInterface(3, "@bridged ");
		Intent comment = shadowOf(page).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), target(comment));
		assertEquals(3, comment.getIntExtra("topicid", 0));
		shadowOf(page).receiveResult(comment, Activity.RESULT_OK, new Intent().putExtra(AnswerActivity.COMMENT_RET, "{}"));
		assertEquals("javascript:APP.showComment(\"{}\")", shadowOf(web).getLastLoadedUrl());

		String avatar = "http://www.qaforum.example/avatar/2.png";
		File saved = new File(EuaskApp.getTempDir() + "/webpic/42.png");
		String server = System.getProperty(HttpData.SERVER);
		try (ServerSocket broken = new ServerSocket(0)) { // the picture's download breaks off midway
			System.setProperty(HttpData.SERVER, "http://127.0.0.1:" + broken.getLocalPort());
			bridge.showPhoto(42, avatar, "image/png");
			try (Socket s = broken.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
				while (!request.readLine().isEmpty()); // read whole, so the close ends the reply cleanly
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\npart\r\n".getBytes());
			}
			settle();
		}
		assertFalse(saved.exists());
		System.setProperty(HttpData.SERVER, server);
		bridge.showPhoto(42, avatar, "image/png");
		settle();
		try (InputStream served = new URL("http://127.0.0.1:" + forum.getPort() + "/avatar/2.png").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(Uri.parse("file://" + saved.getPath()), viewer.getData());

		forum.stop();
		bridge.showPhoto(42, avatar, "image/png");
		assertEquals(Uri.parse("file://" + saved.getPath()), shadowOf(page).getNextStartedActivity().getData());
	}
}
