package tv.galsalia.saonian.module.user.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.user.AccountTestCase;
import tv.galsalia.saonian.module.web.WebDefActivity;
import tv.galsalia.saonian.sharedata.ShareData;

public class RegisterTermsJobTest extends AccountTestCase {

	@Test
	public void theProtocolLinkOpensTheTermsPage() throws IOException {
		new ShareData(RuntimeEnvironment.getApplication()).saveFirstStart(false);
		tap(launch(), R.id.btn_register);
		tap(startNext(), R.id.tv_register_protocol);
		Activity web = startNext();
		assertTrue(web instanceof WebDefActivity);
		assertEquals("用户注册协议", ((TextView) web.findViewById(R.id.head_view_title)).getText().toString());
		String url = shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:18080/protocol.html", url);
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<title>用户注册协议</title>"));
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}
}
