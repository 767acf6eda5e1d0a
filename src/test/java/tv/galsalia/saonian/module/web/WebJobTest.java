/*
 * Checks the web screens through a shadowed WebView: the rating page from "about", the
 * registration terms and the news page with its toolbar. Page loads are played by hand: loaded()
 * reports the last requested URL as loaded, and follow() stands in for a tapped link. Each test
 * loads the first page and follows one link, so there is history to go back through, then checks
 * which WebView calls the screen made from getGoBackInvocations, getReloadInvocations and the
 * like, and whether the activity finishes.
 */
package tv.galsalia.saonian.module.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.galsalia.SDK.pulltorefresh.PullToRefreshSDWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandInServer;
import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.sharedata.ShareData;

/** WebView is a shadow here: the tests check what the screens asked it to do, and play its page loads. */
public class WebJobTest extends AppTestCase {

	private static final String PAGE = StandInServer.url("protocol.html"), LINK = StandInServer.url("files/xiaohui_1.png");

	private static WebView web(Activity a) {
		// The WebView sits inside the pull-to-refresh wrapper.
		return ((PullToRefreshSDWebView) a.findViewById(R.id.webView)).getRefreshableView();
	}

	/** The page asked for has loaded, as a WebView reports it. */
	private static void loaded(WebView w) {
		ShadowWebView s = shadowOf(w);
		// The last URL asked for is pushed into the shadow's history before the page-load
		// callbacks fire, so the screen sees it as visited.
		s.pushEntryToHistory(s.getLastLoadedUrl());
		s.performSuccessfulPageLoadClientCallbacks();
		idle();
	}

	/** A link tapped on the page. */
	private static void follow(WebView w, String url) {
		// Calls the screen's own WebViewClient as a tapped link would; the check that follows
		// expects the client to load the URL itself.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
		loaded(w);
	}

	@Test
	public void ratingPageWalksBackReloadsAndShowsNotFoundForABadAddress() {
		Activity main = mainTab("13800000041", 4);
		ShareData shareData = new ShareData(main);
		shareData.saveAppScoreUrl(PAGE);
		Activity about = open(main, R.id.tv_about);
		Activity page = open(about, R.id.btn_about_pinfen);
		assertTrue(texts(page).contains("评分"));
		WebView web = web(page);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		loaded(web);
		follow(web, LINK);
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());

		// With a page in its history, back goes back instead of closing.
		page.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		((PullToRefreshSDWebView) page.findViewById(R.id.webView)).setRefreshing();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// The second back closes the page.
		page.onBackPressed();
		assertTrue(page.isFinishing());

		// An address with no scheme makes the page load the bundled not-found asset instead.
		shareData.saveAppScoreUrl("www.bad-address");
		Activity bad = open(about, R.id.btn_about_pinfen);
		assertEquals("file:///android_asset/page_not_foud.html", shadowOf(web(bad)).getLastLoadedUrl());
	}

	@Test
	public void registrationTermsCloseOnBackWithoutWalkingHistory() {
		new ShareData(org.robolectric.RuntimeEnvironment.getApplication()).saveFirstStart(false);
		Activity start = launch();
		Activity register = open(start, R.id.btn_register);
		Activity terms = open(register, R.id.tv_register_protocol);
		assertTrue(texts(terms).contains("用户注册协议"));
		WebView web = web(terms);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		loaded(web);
		follow(web, LINK);
		terms.onBackPressed();
		// The terms page closes on back without ever calling goBack.
		assertEquals(0, shadowOf(web).getGoBackInvocations());
		assertTrue(terms.isFinishing());
	}

	@Test
	public void newsPageToolbar() {
		Activity main = mainTab("13800000042", 3);
		// The title and URL reach the news page as arguments built by createArguments.
		Intent intent = new Intent(main, WebNewsActivity.class).putExtras(WebNewsFragment.createArguments("新闻", PAGE));
		Activity news = Robolectric.buildActivity(WebNewsActivity.class, intent).setup().get();
		idle();
		WebView web = web(news);
		ShadowWebView s = shadowOf(web);
		assertEquals(PAGE, s.getLastLoadedUrl());
		loaded(web);
		follow(web, LINK);

		tap(news, R.id.web_head_btn_back);
		assertEquals(1, s.getGoBackInvocations());
		tap(news, R.id.web_head_btn_qianjin);
		assertEquals(1, s.getGoForwardInvocations());
		tap(news, R.id.web_head_btn_refresh);
		assertEquals(1, s.getReloadInvocations());
		// Another link is followed first, so the home button has to load PAGE again.
		follow(web, StandInServer.url("files/other"));
		tap(news, R.id.web_head_btn_home);
		assertEquals(PAGE, s.getLastLoadedUrl());
		assertFalse(news.isFinishing());
		tap(news, R.id.web_head_btn_close);
		assertTrue(news.isFinishing());
	}
}
