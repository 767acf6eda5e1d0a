package tv.galsalia.saonian;

import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Field;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import tv.galsalia.saonian.net.decryption.ApiUtil;

/** The app's server requests, counted once count() has run, so that a test can wait until all are answered. */
public final class Replies {

	/** Requests of the app's HTTP client not yet answered. */
	private static final AtomicInteger PENDING = new AtomicInteger();

	private Replies() {
	}

	/** The app's HTTP client runs its requests on a pool that counts them, for settle(). */
	public static void count() {
		try {
			Field f = ApiUtil.class.getDeclaredField("client");
			f.setAccessible(true);
			((AsyncHttpClient) f.get(null)).setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
					new SynchronousQueue<>()) {
				@Override
				public void execute(Runnable r) {
					PENDING.incrementAndGet();
					super.execute(() -> {
						try {
							r.run();
						} finally {
							PENDING.decrementAndGet();
						}
					});
				}
			});
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until every request the app sent has been answered and its reply handled. */
	public static void settle() {
		do {
			AppTestCase.waitUntil("the replies", () -> PENDING.get() == 0);
			AppTestCase.idle();
		} while (PENDING.get() > 0);
	}
}
