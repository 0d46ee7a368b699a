// Stand-in for the Facebook Graph API's server side, in memory: one local test user, the friends,
// pages and groups a test gives it; it answers Graph calls from them and keeps what is posted
// (photos, feed posts, photo tags, permission deletions). No network. Tests call reset() first.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StandInGraph {

    /** Local address used for picture links and paging links; nothing is served there. */
    public static final String LOCAL_BASE = "http://127.0.0.1/standin-graph/";

    /** Something the app posted: a photo or a feed post, on the user's wall, a page or a group. */
    public static final class Post {
        public final String id;
        /** "photo" or "feed". */
        public final String kind;
        /** The user, page or group id it was posted to. */
        public final String targetId;
        public final String message;
        /** The uploaded picture's file path (photos only). */
        public final String photoPath;
        /** Every string parameter sent, without the access token and picture. */
        public final Map<String, String> params;
        /** Ids of the users tagged on the photo. */
        public final List<String> taggedIds = Collections.synchronizedList(new ArrayList<String>());

        Post(String id, String kind, String targetId, String message, String photoPath,
                Map<String, String> params) {
            this.id = id;
            this.kind = kind;
            this.targetId = targetId;
            this.message = message;
            this.photoPath = photoPath;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return "{Post " + kind + " " + id + " on " + targetId + ": " + message
                    + (photoPath != null ? " picture " + photoPath : "") + " tags " + taggedIds + "}";
        }
    }

    private static final class Person {
        final String id, firstName, lastName, pictureUrl;

        Person(String id, String firstName, String lastName, String pictureUrl) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.pictureUrl = pictureUrl;
        }

        String name() {
            return (firstName + " " + lastName).trim();
        }
    }

    private static final class Page {
        final String id, name, category, accessToken;
        final boolean admin;

        Page(String id, String name, String category, String accessToken, boolean admin) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.accessToken = accessToken;
            this.admin = admin;
        }
    }

    private static final StandInGraph INSTANCE = new StandInGraph();

    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private final Map<String, Person> friends = new LinkedHashMap<String, Person>();
    private final Map<String, Page> pages = new LinkedHashMap<String, Page>();
    private final Map<String, String> groups = new LinkedHashMap<String, String>();
    private final Set<String> granted = new LinkedHashSet<String>();
    private final Set<String> userTokens = new HashSet<String>();
    private final List<Post> posts = new ArrayList<Post>();
    private final List<String> requestLog = new ArrayList<String>();
    private int permissionDeletions;
    private boolean offline;
    private long nextId;

    private StandInGraph() {
        reset();
    }

    public static StandInGraph get() {
        return INSTANCE;
    }

    // ---- for tests ----------------------------------------------------------------------------

    /** Back to the default test user with nothing held, nothing granted and no current token. */
    public synchronized void reset() {
        userId = "100000000000001";
        firstName = "Test";
        lastName = "User";
        email = "test.user@example.com";
        friends.clear();
        pages.clear();
        groups.clear();
        granted.clear();
        userTokens.clear();
        posts.clear();
        requestLog.clear();
        permissionDeletions = 0;
        offline = false;
        nextId = 900000000000001L;
        AccessToken.setCurrentAccessToken(null);
    }

    /** The test user that logs in (numeric id). */
    public synchronized void setUser(String id, String firstName, String lastName, String email) {
        this.userId = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public synchronized String getUserId() {
        return userId;
    }

    /** A user that "/search?type=user" and "me/friends" can find (numeric id). */
    public void addFriend(String id, String firstName, String lastName) {
        addFriend(id, firstName, lastName, LOCAL_BASE + "picture/" + id);
    }

    public synchronized void addFriend(String id, String firstName, String lastName,
            String pictureUrl) {
        friends.put(id, new Person(id, firstName, lastName, pictureUrl));
    }

    /** A page the user manages ("me/accounts"); returns the page's access token. */
    public synchronized String addAdminPage(String id, String name, String category) {
        String token = "page-" + id + "-" + UUID.randomUUID();
        pages.put(id, new Page(id, name, category, token, true));
        return token;
    }

    /** A page the user likes ("me/likes"). */
    public synchronized void addLikedPage(String id, String name, String category) {
        pages.put(id, new Page(id, name, category, null, false));
    }

    /** A group the user belongs to ("me/groups"). */
    public synchronized void addGroup(String id, String name) {
        groups.put(id, name);
    }

    /** While offline every Graph call and login fails as a network error would. */
    public synchronized void setOffline(boolean offline) {
        this.offline = offline;
    }

    public synchronized boolean isOffline() {
        return offline;
    }

    /**
     * Logs the test user in without the login screen: grants the permissions (added to those
     * granted before), issues a new token and makes it the current AccessToken.
     */
    public synchronized AccessToken logIn(Collection<String> permissions) {
        granted.add("public_profile");
        if (permissions != null) {
            granted.addAll(permissions);
        }
        String token = "standin-" + UUID.randomUUID();
        userTokens.add(token);
        AccessToken accessToken = new AccessToken(token, userId, granted);
        AccessToken.setCurrentAccessToken(accessToken);
        return accessToken;
    }

    public synchronized Set<String> getGrantedPermissions() {
        return new LinkedHashSet<String>(granted);
    }

    /** Everything posted so far, oldest first. */
    public synchronized List<Post> getPosts() {
        return new ArrayList<Post>(posts);
    }

    /** How many times "DELETE me/permissions" was called. */
    public synchronized int getPermissionDeletions() {
        return permissionDeletions;
    }

    /** Every call made, as "METHOD path", e.g. "POST 123/photos". */
    public synchronized List<String> getRequestLog() {
        return new ArrayList<String>(requestLog);
    }

    // ---- answering ----------------------------------------------------------------------------

    synchronized GraphResponse execute(GraphRequest request) {
        HttpMethod method = request.getHttpMethod() != null ? request.getHttpMethod() : HttpMethod.GET;
        Bundle params = request.getParameters() != null ? request.getParameters() : new Bundle();
        String path = normalise(request.getGraphPath());
        requestLog.add(method + " " + path);
        try {
            return answer(request, method, path, params);
        } catch (JSONException e) {
            return error(1, "GraphMethodException", "Stand-in could not build its answer: " + e);
        }
    }

    private GraphResponse answer(GraphRequest request, HttpMethod method, String path,
            Bundle params) throws JSONException {
        if (offline) {
            return error(-1, "FacebookNetworkException", "No connection");
        }
        if (path.length() == 0) {
            return error(100, "GraphMethodException", "Unsupported request: no graph path");
        }

        // Whose token: an "access_token" parameter, else the request's token, else the current one.
        String token = string(params, "access_token");
        if (token == null && request.getAccessToken() != null) {
            token = request.getAccessToken().getToken();
        }
        if (token == null && AccessToken.getCurrentAccessToken() != null) {
            token = AccessToken.getCurrentAccessToken().getToken();
        }
        if (token == null) {
            return error(2500, "OAuthException", "An active access token must be used");
        }
        Page asPage = null;
        if (!userTokens.contains(token)) {
            for (Page page : pages.values()) {
                if (token.equals(page.accessToken)) {
                    asPage = page;
                }
            }
            if (asPage == null) {
                return error(190, "OAuthException", "Invalid OAuth access token");
            }
        }

        String[] parts = path.split("/");
        if (parts.length > 2) {
            return unsupported(method, path);
        }
        String node = parts[0];
        String edge = parts.length > 1 ? parts[1] : null;
        if ("me".equals(node)) {
            node = asPage != null ? asPage.id : userId;
        }
        boolean asUser = asPage == null;

        if (method == HttpMethod.GET) {
            if ("search".equals(node) && edge == null) {
                return asUser ? search(params) : permission("a user token");
            }
            if (userId.equals(node) && edge == null) {
                return asUser ? ok(me(fields(params, "id,name"))) : permission("a user token");
            }
            if (userId.equals(node) && asUser) {
                if ("friends".equals(edge)) {
                    // This lists every friend added, whether or not they use the app. The Graph
                    // API's me/friends lists only friends who also use the app.
                    return granted.contains("user_friends") ? ok(list(friendsJson(
                            new ArrayList<Person>(friends.values()), fields(params, "id,name"))))
                            : permission("user_friends");
                }
                if ("accounts".equals(edge)) {
                    return granted.contains("manage_pages") ? ok(list(pagesJson(true)))
                            : permission("manage_pages");
                }
                if ("likes".equals(edge)) {
                    return granted.contains("user_likes") ? ok(list(pagesJson(false)))
                            : permission("user_likes");
                }
                if ("groups".equals(edge)) {
                    return granted.contains("user_groups") ? ok(list(groupsJson()))
                            : permission("user_groups");
                }
                if ("permissions".equals(edge)) {
                    JSONArray data = new JSONArray();
                    for (String p : granted) {
                        data.put(new JSONObject().put("permission", p).put("status", "granted"));
                    }
                    return ok(list(data));
                }
            }
            return unsupported(method, path);
        }

        if (method == HttpMethod.DELETE) {
            if (userId.equals(node) && "permissions".equals(edge) && asUser) {
                granted.clear();
                userTokens.clear();
                permissionDeletions++;
                return ok(new JSONObject().put("success", true));
            }
            return unsupported(method, path);
        }

        // POST
        if ("tags".equals(edge)) {
            Post photo = findPost(node);
            if (photo == null || !"photo".equals(photo.kind)) {
                return unsupported(method, path);
            }
            String to = string(params, "to");
            if (to == null) {
                return error(100, "OAuthException", "(#100) A user to tag is required");
            }
            photo.taggedIds.add(to);
            return ok(new JSONObject().put("success", true));
        }
        if (!"photos".equals(edge) && !"feed".equals(edge)) {
            return unsupported(method, path);
        }
        // Who may post where: the user (publish_actions) on their wall and in their groups; a
        // page's own token on that page.
        if (userId.equals(node) || groups.containsKey(node)) {
            if (!asUser) {
                return permission("a user token");
            }
            if (!granted.contains("publish_actions")) {
                return permission("publish_actions");
            }
        } else if (pages.containsKey(node)) {
            if (asPage == null || !asPage.id.equals(node)) {
                return permission("the page's access token");
            }
        } else {
            return unsupported(method, path);
        }

        Map<String, String> kept = new LinkedHashMap<String, String>();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String && !"access_token".equals(key) && !"picture".equals(key)) {
                kept.put(key, (String) value);
            }
        }
        String message = string(params, "message");
        String id = String.valueOf(nextId++);
        if ("photos".equals(edge)) {
            String picture = string(params, "picture");
            // The picture must be a file path that can be read on this device. The Graph API
            // instead receives the picture's bytes in the upload.
            if (picture == null || !new File(picture).isFile()) {
                return error(324, "OAuthException", "(#324) Requires upload file");
            }
            posts.add(new Post(id, "photo", node, message, picture, kept));
            return ok(new JSONObject().put("id", id).put("post_id", node + "_" + id));
        }
        if (message == null && string(params, "link") == null) {
            return error(100, "OAuthException", "(#100) Missing message or attachment");
        }
        String postId = node + "_" + id;
        posts.add(new Post(postId, "feed", node, message, null, kept));
        return ok(new JSONObject().put("id", postId));
    }

    private GraphResponse search(Bundle params) throws JSONException {
        if (!"user".equals(string(params, "type"))) {
            return error(100, "OAuthException", "(#100) Unsupported search type");
        }
        String q = string(params, "q");
        if (q == null) {
            return error(100, "OAuthException", "(#100) Missing search query");
        }
        q = q.replace("\"", "").trim().toLowerCase(Locale.ROOT);
        List<Person> hits = new ArrayList<Person>();
        for (Person person : friends.values()) {
            if (q.length() > 0 && person.name().toLowerCase(Locale.ROOT).contains(q)) {
                hits.add(person);
            }
        }
        int offset = number(params, "offset", 0);
        int limit = number(params, "limit", 25);
        List<Person> page = hits.subList(Math.min(offset, hits.size()),
                Math.min(offset + limit, hits.size()));
        JSONObject result = list(friendsJson(page, fields(params, "id,name")));
        // The next link points at LOCAL_BASE, where nothing answers, so fetching it fails. The
        // Graph API's next links can be fetched for the following page.
        if (!page.isEmpty()) {
            // A next link comes with every non-empty page; the page after the last one is empty.
            result.put("paging", new JSONObject().put("next", LOCAL_BASE + "search?type=user&q="
                    + q.replace(' ', '+') + "&limit=" + limit + "&offset=" + (offset + limit)));
        }
        return ok(result);
    }

    private JSONObject me(Set<String> fields) throws JSONException {
        JSONObject me = new JSONObject();
        if (fields.contains("id")) me.put("id", userId);
        if (fields.contains("name")) me.put("name", (firstName + " " + lastName).trim());
        if (fields.contains("first_name")) me.put("first_name", firstName);
        if (fields.contains("last_name")) me.put("last_name", lastName);
        if (fields.contains("email") && granted.contains("email") && email != null) {
            me.put("email", email);
        }
        if (fields.contains("picture")) me.put("picture", picture(LOCAL_BASE + "picture/" + userId));
        return me;
    }

    private JSONArray friendsJson(List<Person> people, Set<String> fields) throws JSONException {
        JSONArray data = new JSONArray();
        for (Person person : people) {
            JSONObject o = new JSONObject();
            if (fields.contains("id")) o.put("id", person.id);
            if (fields.contains("name")) o.put("name", person.name());
            if (fields.contains("first_name")) o.put("first_name", person.firstName);
            if (fields.contains("last_name")) o.put("last_name", person.lastName);
            if (fields.contains("picture")) o.put("picture", picture(person.pictureUrl));
            data.put(o);
        }
        return data;
    }

    private JSONArray pagesJson(boolean admin) throws JSONException {
        JSONArray data = new JSONArray();
        for (Page page : pages.values()) {
            if (page.admin == admin) {
                JSONObject o = new JSONObject().put("id", page.id).put("name", page.name)
                        .put("category", page.category);
                if (admin) o.put("access_token", page.accessToken);
                data.put(o);
            }
        }
        return data;
    }

    private JSONArray groupsJson() throws JSONException {
        JSONArray data = new JSONArray();
        for (Map.Entry<String, String> group : groups.entrySet()) {
            data.put(new JSONObject().put("id", group.getKey()).put("name", group.getValue()));
        }
        return data;
    }

    private Post findPost(String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) return post;
        }
        return null;
    }

    private static JSONObject picture(String url) throws JSONException {
        return new JSONObject().put("data",
                new JSONObject().put("url", url).put("is_silhouette", false));
    }

    private static JSONObject list(JSONArray data) throws JSONException {
        return new JSONObject().put("data", data);
    }

    private static Set<String> fields(Bundle params, String defaults) {
        String asked = string(params, "fields");
        Set<String> fields = new HashSet<String>();
        for (String f : Arrays.asList((asked != null ? asked : defaults).split(","))) {
            fields.add(f.trim());
        }
        return fields;
    }

    private static String string(Bundle params, String key) {
        Object value = params.get(key);
        return value instanceof String && ((String) value).length() > 0 ? (String) value : null;
    }

    private static int number(Bundle params, String key, int fallback) {
        try {
            String value = string(params, key);
            return value != null ? Math.max(0, Integer.parseInt(value)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Drops slashes at both ends and a leading version such as "v2.8/". */
    private static String normalise(String path) {
        String p = path != null ? path.trim() : "";
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        if (p.matches("v\\d+\\.\\d+(/.*)?")) {
            p = p.indexOf('/') >= 0 ? p.substring(p.indexOf('/') + 1) : "";
        }
        return p;
    }

    private static GraphResponse ok(JSONObject json) {
        return new GraphResponse(json, null);
    }

    private static GraphResponse error(int code, String type, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, type, message));
    }

    private static GraphResponse permission(String what) {
        return error(200, "OAuthException", "(#200) Requires " + what);
    }

    private static GraphResponse unsupported(HttpMethod method, String path) {
        return error(100, "GraphMethodException", "Unsupported " + method.name().toLowerCase(Locale.ROOT)
                + " request: '" + path + "' does not exist or cannot be used this way");
    }
}
