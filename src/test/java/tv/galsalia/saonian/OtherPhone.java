/*
 * A second user that exists only on the server and talks to it over HTTP form calls through
 * AppTestCase.form. register certifies the user and reads the IM token from the server store;
 * every instance call then passes that token to the server's "im/…" actions to send, poll or
 * upload.
 */
package tv.galsalia.saonian;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import standin.server.Store;

/**
 * A second user of the stand-in server, on a phone of its own: registered on the server only, talking
 * through the IM relay as that phone's IM client would, while the app on this phone runs as another user.
 */
public class OtherPhone {

	/**
	 * The IM token is read once at registration; a later connect with another token is not
	 * reflected here.
	 */
	public final String uuid, name, token;

	private OtherPhone(String uuid, String name, String token) {
		this.uuid = uuid;
		this.name = name;
		this.token = token;
	}

	/** A certified user of the server (AppTestCase.registered) on this other phone. */
	public static OtherPhone register(String tel, String name) {
		String uuid = AppTestCase.registered(tel, name, true);
		// The store is shared with the server's request threads, so it is read under the same lock
		// they use.
		synchronized (Store.LOCK) {
			return new OtherPhone(uuid, name, Store.byUuid(uuid).rongcloud_token);
		}
	}

	/** Sends content (its @MessageTag and encode() JSON) to a user (PRIVATE) or a group (GROUP). */
	public void send(String conversationType, String targetId, MessageContent content) {
		// The tag comes from the class's MessageTag annotation, and the encoded bytes are sent as
		// a UTF-8 string; the app reads the message by that tag.
		relay("send", "conversation_type", conversationType, "target_id", targetId,
				"tag", content.getClass().getAnnotation(MessageTag.class).value(),
				"content", new String(content.encode(), StandardCharsets.UTF_8));
	}

	/** The messages that reached this user since the last poll. */
	public JsonArray poll() {
		return relay("poll").getAsJsonObject("data").getAsJsonArray("messages");
	}

	/** Uploads a file through the relay and returns its address. */
	public String upload(String name, byte[] bytes) {
		// The bytes go in Base64 because the form fields are text.
		return relay("upload", "name", name, "content", java.util.Base64.getEncoder().encodeToString(bytes))
				.getAsJsonObject("data").get("url").getAsString();
	}

	/** Connects as this user's IM client, which ends any other connection of the user. */
	public static void connect(String token) {
		// Static and given a token, so any user's connection can be taken over, for example to end
		// the app's own session.
		AppTestCase.form("im/connect", "token", token);
	}

	private JsonObject relay(String what, String... fields) {
		// Every call carries this user's token, and the given fields follow it as name/value
		// pairs.
		return AppTestCase.form("im/" + what, "token", token, fields);
	}
}
