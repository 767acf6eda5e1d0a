/*
 * Stand-in for the app's backend (not available): friendships and friend requests, the state that the
 * friend actions of the other action files read and change. A friendship has two sides, each with what
 * that user keeps about the other (the note the app shows as a remark). A request goes from one user to
 * another: purpose "1" add a friend, "2" vouch for the sender's identity; status "0" waiting, "1"
 * accepted, "2" refused. Call only while holding Store.LOCK, as action handlers do.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Social implements StandInServer.Area {

    /** One side of a friendship: the friend as the owner of this side keeps them. */
    public static final class Friend {
        public final String uuid;
        public String note = "";

        Friend(String uuid) {
            this.uuid = uuid;
        }
    }

    /** A request from one user to another. */
    public static final class Request {
        public final String id, from, to, purpose;
        public String status = "0", note = "";

        Request(String id, String from, String to, String purpose) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.purpose = purpose;
        }
    }

    /** uuid -> that user's friends, in the order they became friends. */
    private static final Map<String, Map<String, Friend>> FRIENDS = new HashMap<>();
    private static final List<Request> REQUESTS = new ArrayList<>();

    @Override
    public void reset() {
        FRIENDS.clear();
        REQUESTS.clear();
    }

    /** Makes a and b friends of each other; nothing changes for a pair already friends. */
    public static void befriend(String a, String b) {
        FRIENDS.computeIfAbsent(a, k -> new LinkedHashMap<>()).putIfAbsent(b, new Friend(b));
        FRIENDS.computeIfAbsent(b, k -> new LinkedHashMap<>()).putIfAbsent(a, new Friend(a));
    }

    /** Ends the friendship on both sides. */
    public static void unfriend(String a, String b) {
        FRIENDS.getOrDefault(a, Collections.emptyMap()).remove(b);
        FRIENDS.getOrDefault(b, Collections.emptyMap()).remove(a);
    }

    public static boolean areFriends(String a, String b) {
        return friend(a, b) != null;
    }

    /** What owner keeps about friend fuuid; null when they are not friends. */
    public static Friend friend(String owner, String fuuid) {
        return FRIENDS.getOrDefault(owner, Collections.emptyMap()).get(fuuid);
    }

    public static Collection<Friend> friendsOf(String uuid) {
        return FRIENDS.getOrDefault(uuid, Collections.emptyMap()).values();
    }

    /** A new waiting request from one user to another. */
    public static Request request(String from, String to, String purpose, String note) {
        Request r = new Request(String.valueOf(Store.nextId()), from, to, purpose);
        r.note = note;
        REQUESTS.add(r);
        return r;
    }

    public static Request requestById(String id) {
        for (Request r : REQUESTS) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** The requests that user sent or received, oldest first. */
    public static List<Request> requestsOf(String uuid) {
        List<Request> out = new ArrayList<>();
        for (Request r : REQUESTS) {
            if (r.from.equals(uuid) || r.to.equals(uuid)) {
                out.add(r);
            }
        }
        return out;
    }

    /** data.friend_list of a user: {uuid, name, avatar, note}. */
    public static JsonArray friendList(String uuid) {
        JsonArray list = new JsonArray();
        for (Friend f : friendsOf(uuid)) {
            JsonObject o = Store.person(Store.byUuid(f.uuid));
            o.addProperty("note", f.note);
            list.add(o);
        }
        return list;
    }

    /**
     * A request as viewer sees it in data.fuser_list: the other user's uuid, name and avatar, other_id
     * (the request id), purpose, status, note, and my_request "1" when the other user sent it, "2"
     * when the viewer did.
     */
    public static JsonObject requestJson(Request r, String viewer) {
        boolean mine = r.from.equals(viewer);
        JsonObject o = Store.person(Store.byUuid(mine ? r.to : r.from));
        o.addProperty("purpose", r.purpose);
        o.addProperty("other_id", r.id);
        o.addProperty("status", r.status);
        o.addProperty("note", r.note);
        o.addProperty("my_request", mine ? "2" : "1");
        return o;
    }
}
