/*
 * Checks the reply handler's parsing helpers and how cancelling changes which callbacks fire.
 * Recorder logs each callback in order, so a test can compare the whole sequence at once.
 */
package tv.galsalia.saonian.net.decryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TVHttpResponseHandlerTest {

	/**
	 * Overrides only the decrypt callbacks and onFinish, so the log shows which of them onSuccess
	 * and onFailure reach.
	 */
	private static class Recorder extends TVHttpResponseHandler {
		final List<String> calls = new ArrayList<>();

		@Override
		public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
			calls.add("success:" + responseString);
		}

		@Override
		public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			calls.add("failure:" + statusCode);
		}

		@Override
		public void onFinish() {
			calls.add("finish");
		}
	}

	@Test
	public void readsErrnoAndErrmsgOfReplies() {
		Recorder h = new Recorder();
		// errno is read as text and trimmed, so " 0 " counts as success; a missing errno, text
		// that is not JSON, or null is a failure and is not thrown.
		assertTrue(h.isSuccess("{\"errno\":\" 0 \",\"errmsg\":\"success\"}"));
		assertFalse(h.isSuccess("{\"errno\":\"10\",\"errmsg\":\"access denied\"}"));
		assertFalse(h.isSuccess("{\"errmsg\":\"no errno\"}"));
		assertFalse(h.isSuccess("not json"));
		assertFalse(h.isSuccess(null));
		assertEquals("access denied", h.getErrorMsg("{\"errno\":\"10\",\"errmsg\":\"access denied\"}", "fallback"));
		// When the reply cannot be parsed, the given fallback message is returned.
		assertEquals("fallback", h.getErrorMsg("<html>", "fallback"));
	}

	@Test
	public void cancelFinishesAtOnceAndDropsLaterReplies() {
		Recorder h = new Recorder();
		h.onSuccess(200, null, "{\"errno\":\"0\"}");
		h.onFailure(500, null, "", new Throwable());
		// Before cancelling, each reply reaches its decrypt callback once, and neither call logs a
		// finish.
		assertEquals(List.of("success:{\"errno\":\"0\"}", "failure:500"), h.calls);

		h.calls.clear();
		h.setIsCancel(true);
		h.onSuccess(200, null, "{\"errno\":\"0\"}");
		h.onFailure(500, null, "", new Throwable());
		// After setIsCancel(true), neither reply reaches a decrypt callback; only onFinish is
		// logged.
		assertEquals(List.of("finish"), h.calls);
	}
}
