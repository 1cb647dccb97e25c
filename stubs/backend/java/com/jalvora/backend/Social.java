/*
 * The end-user, social and translation part of the replacement JalvoRa backend (see Backend), for tests.
 *
 * It answers what the app sends to social_api_url (https://appserver.example:8443/social) and the
 * translations under api_url + api_app_url; everything is kept in memory, only the posts and the
 * translations come from files (data/social/):
 *   GET  /api/apps/{appId}/translations/{category}   -> social/translations_{category}.json
 *   POST /social/endusers                             sign-up {email,username,name,password,device_uuid} -> 200 user+token,
 *                                                     403 e-mail or username taken, 400 bad fields; with an empty
 *                                                     email and password (no username): the anonymous user -> 201/200 token
 *   GET  /social/endusers?email=X | ?username=X       -> 200 {"email": free} / {"username": free}
 *   GET  /social/endusers/verify?code=X               the link of the verification mail -> 200, 404
 *   POST /social/endusers/login                       {id,password,device_uuid} -> 200 user+token, 403, 429
 *   POST /social/endusers/resend_verification         Bearer -> 200, 400 already verified
 *   PUT  /social/endusers/change_password/request     {email} -> 200 (a reset code is kept), 404 unknown e-mail
 *   PUT  /social/endusers/change_password/code        {code,email,new} -> 200, 403 wrong code
 *   PUT  /social/endusers/change_password/old         Bearer {current,new} -> 200 user+new token, 403 wrong current
 *   POST /social/token/update                         Bearer -> 200 new token (+ the user's fields)
 *   POST /social/likes  /  DELETE /social/likes       Bearer {post_id} -> 201 {"id": post_id, ...} / 204, 400 not liked
 *   GET  /social/likes?post_id=X                      -> 200 [like], the likers
 *   POST /social/likes/liked_status                   {ids:[...]} (Bearer or none) -> 200 [{post_id, liked}]
 *   GET  /social/stats?post_id=X                      -> 200 {post_id, comment_count, like_count}
 *   GET  /social/comments?post_id=X                   -> 200 [comment], oldest first
 *   POST /social/comments                             Bearer {content,post_id} -> 201 comment
 *   DELETE /social/comments/{id}                      Bearer -> 204, 403 another's comment
 *   POST /social/comments/report?id=X                 Bearer {reason} -> 201, 400 unknown comment or no reason
 * Tokens are checked where the app sends them: 401 for a missing, unknown or expired one (and for an anonymous
 * token where a user is needed); 403 for a user whose e-mail is not verified on like, unlike, comment and report
 * (the app then shows its "Email not verified" dialog). Unknown posts are 404; a wrong method on a known path 405.
 * Errors always carry a JSON body (the app reads the error stream). Posts: social/posts.json ({"feed": [...]},
 * the module's classes.feed) and the classes.feed of every modules/*.json of type SOCIAL_FEED (759893955188885223).
 *
 * Wiring: Backend keeps one `new Social(dataDir)` and asks it as the last route, before the 404 (so that it reads
 * only bodies no other route wanted); tests reach it for verificationLink / verify / isVerified / resetCode /
 * addUser / mails / reports / setTokenLifetimeSeconds. Users are not separated by app; login is allowed before
 * the e-mail is verified (the app needs the token to offer "Resend"); issued tokens stay valid until valid_until.
 */
package com.jalvora.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves an in-memory social and translation backend over an HttpExchange. handle matches the
 * translations path or a path under /social, reads the body when none was passed in, and strips a
 * trailing slash. It then dispatches on path and method to the handler for that endpoint, and
 * returns false for paths it does not own. Users, tokens, likes, comments, reports and sent mails
 * live in maps and lists that only these synchronized methods touch; posts and translation files
 * are read from the data directory, and loadPosts is rerun when a post id is not yet known.
 * Handlers that need a caller go through userFor, realUser and verifiedUser, which answer 401 or
 * 403 themselves and return null so the handler just stops, and every response, errors included,
 * goes out through send. Users, likes, comments and reports draw their ids from one shared
 * counter, and the public test methods read or change the same state the endpoints use.
 */
public class Social {
    /** The module type of the social feed (EModules.SOCIAL_FEED) */
    public static final String SOCIAL_FEED = "759893955188885223";
    /** The base of the verification links in the mails */
    public static final String VERIFY_LINK = "https://appserver.example:8443/social/endusers/verify?code=";
    /** Failed logins of one id after which login answers 429 for LOGIN_LOCK_MS */
    public static final int MAX_FAILED_LOGINS = 5;
    public static final long LOGIN_LOCK_MS = 60_000;
    public static final long RESET_CODE_MS = 3_600_000;
    /** Shortest password accepted (the sign-up screen asks for 5, the reset screens for 6) */
    public static final int MIN_PASSWORD = 5;

    private static final String SOCIAL = "/social";
    private static final Pattern TRANSLATIONS = Pattern.compile("/api/apps/([A-Za-z0-9_-]+)/translations/([A-Za-z0-9_-]+)");
    private static final Pattern COMMENT = Pattern.compile("/comments/([A-Za-z0-9_-]+)");

    private final File socialDir;
    private final File rootDir;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, JsonObject> posts = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> anonymousByDevice = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, User> verifyCodes = new HashMap<>();
    private final Map<String, ResetCode> resetCodes = new HashMap<>();
    private final Map<String, Attempts> failedLogins = new HashMap<>();
    /** likes by post id, then by user id */
    private final Map<String, Map<String, JsonObject>> likes = new HashMap<>();
    private final Map<String, JsonObject> comments = new LinkedHashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private long tokenLifetimeSeconds = 30L * 86400;
    private long lastCommentTime;
    private int nextId = 1;

    private static final class User {
        String id;
        String type;            // "user" or "anonymous"
        String email = "";
        String username = "";
        String name = "";
        String salt = "";
        String hash = "";
        boolean verified;
        String deviceUuid = "";
        String appId = "";
        String verifyCode;
    }

    private static final class Token {
        String value;
        User user;
        long expiresAt;         // ms
    }

    private static final class ResetCode {
        String code;
        long expiresAt;
    }

    private static final class Attempts {
        int count;
        long last;
    }

    /**
     * dataDir: the backend's data directory (this reads its social/ and modules/ and apps/), or its social/
     * directory itself.
     */
    public Social(File dataDir) {
        if (dataDir.getName().equals("social")) {
            socialDir = dataDir;
            rootDir = dataDir.getAbsoluteFile().getParentFile();
        } else {
            socialDir = new File(dataDir, "social");
            rootDir = dataDir;
        }
        loadPosts();
    }

    // ------------------------------------------------------------------------------------------ for tests

    /** The link of the verification mail of this e-mail's user, or null when there is no such user. */
    public synchronized String verificationLink(String email) {
        User user = userByEmail(email);
        return user == null ? null : VERIFY_LINK + user.verifyCode;
    }

    /** Verifies the user as the mail's link does; false when there is no user with this e-mail. */
    public synchronized boolean verify(String email) {
        User user = userByEmail(email);
        if (user == null) {
            return false;
        }
        user.verified = true;
        return true;
    }

    public synchronized boolean isVerified(String email) {
        User user = userByEmail(email);
        return user != null && user.verified;
    }

    /** The password-reset code last requested for this e-mail (6 digits), or null. */
    public synchronized String resetCode(String email) {
        User user = userByEmail(email);
        ResetCode reset = user == null ? null : resetCodes.get(user.id);
        return reset == null ? null : reset.code;
    }

    /** Adds a user as a sign-up would (false when the e-mail or username is taken). */
    public synchronized boolean addUser(String email, String username, String name, String password, boolean verified) {
        if (userByEmail(email) != null || userByUsername(username) != null) {
            return false;
        }
        User user = newUser(email, username, name, password, "", "");
        user.verified = verified;
        return true;
    }

    /** The mails sent, as "verification <email> <link>" or "reset <email> <code>". */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    /** The reports received, as JSON objects {id, comment_id, reason, end_user_id, username, app_id, created_at}. */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** Lifetime of the tokens issued from now on (valid_until = now + this); 30 days by default. */
    public synchronized void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    // ------------------------------------------------------------------------------------------ routing

    /**
     * Answers the request and returns true when it is one of the social or translation endpoints (false: not
     * answered). query: the raw query; body: the request body, or null to have it read here (only for own paths).
     */
    public synchronized boolean handle(HttpExchange exchange, String method, String path, String query, String body)
            throws IOException {
        Matcher translations = TRANSLATIONS.matcher(path);
        if (translations.matches()) {
            if (!method.equals("GET")) {
                return methodNotAllowed(exchange);
            }
            translations(exchange, translations.group(1), translations.group(2));
            return true;
        }
        if (!path.startsWith(SOCIAL + "/")) {
            return false;
        }
        if (body == null) {
            body = readBody(exchange);
        }
        String p = path.substring(SOCIAL.length());
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        Map<String, String> params = query(query);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String appId = exchange.getRequestHeaders().getFirst("X-JalvoRa-App-Id");
        appId = appId == null ? "" : appId;
        switch (p) {
            case "/endusers":
                if (method.equals("POST")) {
                    signUp(exchange, auth, appId, body);
                } else if (method.equals("GET")) {
                    availability(exchange, params);
                } else {
                    methodNotAllowed(exchange);
                }
                return true;
            case "/endusers/verify":
                if (!method.equals("GET")) {
                    return methodNotAllowed(exchange);
                }
                verifyLink(exchange, params.get("code"));
                return true;
            case "/endusers/login":
                if (!method.equals("POST")) {
                    return methodNotAllowed(exchange);
                }
                login(exchange, body);
                return true;
            case "/endusers/resend_verification":
                if (!method.equals("POST")) {
                    return methodNotAllowed(exchange);
                }
                resendVerification(exchange, auth);
                return true;
            case "/endusers/change_password/request":
                if (!method.equals("PUT")) {
                    return methodNotAllowed(exchange);
                }
                requestResetCode(exchange, body);
                return true;
            case "/endusers/change_password/code":
                if (!method.equals("PUT")) {
                    return methodNotAllowed(exchange);
                }
                resetWithCode(exchange, body);
                return true;
            case "/endusers/change_password/old":
                if (!method.equals("PUT")) {
                    return methodNotAllowed(exchange);
                }
                changePassword(exchange, auth, body);
                return true;
            case "/token/update":
                if (!method.equals("POST")) {
                    return methodNotAllowed(exchange);
                }
                updateToken(exchange, auth);
                return true;
            case "/likes":
                if (method.equals("POST")) {
                    like(exchange, auth, appId, body);
                } else if (method.equals("DELETE")) {
                    unlike(exchange, auth, body);
                } else if (method.equals("GET")) {
                    likers(exchange, params.get("post_id"));
                } else {
                    methodNotAllowed(exchange);
                }
                return true;
            case "/likes/liked_status":
                if (!method.equals("POST")) {
                    return methodNotAllowed(exchange);
                }
                likedStatus(exchange, auth, body);
                return true;
            case "/stats":
                if (!method.equals("GET")) {
                    return methodNotAllowed(exchange);
                }
                stats(exchange, params.get("post_id"));
                return true;
            case "/comments":
                if (method.equals("GET")) {
                    listComments(exchange, params.get("post_id"));
                } else if (method.equals("POST")) {
                    addComment(exchange, auth, appId, body);
                } else {
                    methodNotAllowed(exchange);
                }
                return true;
            case "/comments/report":
                if (!method.equals("POST")) {
                    return methodNotAllowed(exchange);
                }
                report(exchange, auth, appId, params.get("id"), body);
                return true;
            default:
                Matcher comment = COMMENT.matcher(p);
                if (comment.matches()) {
                    if (!method.equals("DELETE")) {
                        return methodNotAllowed(exchange);
                    }
                    deleteComment(exchange, auth, comment.group(1));
                    return true;
                }
                return false;
        }
    }

    // ------------------------------------------------------------------------------------------ translations

    private void translations(HttpExchange exchange, String appId, String category) throws IOException {
        File apps = new File(rootDir, "apps");
        File file = new File(socialDir, "translations_" + category + ".json");
        if ((apps.isDirectory() && !new File(apps, appId + ".json").isFile()) || !file.isFile()) {
            error(exchange, 404, "not found");
            return;
        }
        send(exchange, 200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------------ accounts

    private void signUp(HttpExchange exchange, String auth, String appId, String body) throws IOException {
        JsonObject json = parse(body);
        if (json == null) {
            error(exchange, 400, "invalid JSON");
            return;
        }
        String email = string(json, "email").trim();
        String password = string(json, "password");
        String deviceUuid = string(json, "device_uuid");
        if (!json.has("username") && email.isEmpty() && password.isEmpty()) {
            anonymous(exchange, deviceUuid, json.has("app_id") ? string(json, "app_id") : appId);
            return;
        }
        if (auth != null && userFor(auth) == null) {
            error(exchange, 401, "invalid token");
            return;
        }
        String username = string(json, "username").trim();
        String name = string(json, "name").trim();
        if (!email.matches(".+@.+") || username.isEmpty() || username.contains("@") || name.isEmpty()
                || password.length() < MIN_PASSWORD) {
            error(exchange, 400, "email, username (without @), name and password (at least " + MIN_PASSWORD
                    + " characters) are needed");
            return;
        }
        if (userByEmail(email) != null) {
            error(exchange, 403, "email taken");
            return;
        }
        if (userByUsername(username) != null) {
            error(exchange, 403, "username taken");
            return;
        }
        User user = newUser(email, username, name, password, deviceUuid, appId);
        send(exchange, 200, userJson(user, issueToken(user)).toString());
    }

    private void anonymous(HttpExchange exchange, String deviceUuid, String appId) throws IOException {
        if (deviceUuid.isEmpty()) {
            error(exchange, 400, "device_uuid missing");
            return;
        }
        User user = anonymousByDevice.get(deviceUuid);
        boolean created = user == null;
        if (created) {
            user = new User();
            user.id = "u" + nextId++;
            user.type = "anonymous";
            user.deviceUuid = deviceUuid;
            user.appId = appId;
            users.put(user.id, user);
            anonymousByDevice.put(deviceUuid, user);
        }
        Token token = issueToken(user);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token.value);
        answer.addProperty("valid_until", token.expiresAt / 1000);
        answer.addProperty("device_uuid", deviceUuid);
        send(exchange, created ? 201 : 200, answer.toString());
    }

    private void availability(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        if (params.containsKey("username")) {
            answer.addProperty("username", userByUsername(params.get("username")) == null);
        }
        if (params.containsKey("email")) {
            answer.addProperty("email", userByEmail(params.get("email")) == null);
        }
        if (answer.size() == 0) {
            error(exchange, 400, "email or username missing");
            return;
        }
        send(exchange, 200, answer.toString());
    }

    private void verifyLink(HttpExchange exchange, String code) throws IOException {
        User user = code == null ? null : verifyCodes.get(code);
        if (user == null) {
            error(exchange, 404, "unknown verification code");
            return;
        }
        user.verified = true;
        JsonObject answer = new JsonObject();
        answer.addProperty("verified", true);
        answer.addProperty("email", user.email);
        send(exchange, 200, answer.toString());
    }

    private void login(HttpExchange exchange, String body) throws IOException {
        JsonObject json = parse(body);
        String id = json == null ? "" : string(json, "id").trim();
        String password = json == null ? "" : string(json, "password");
        if (id.isEmpty() || password.isEmpty()) {
            error(exchange, 400, "id and password are needed");
            return;
        }
        String key = id.toLowerCase(Locale.ROOT);
        long now = System.currentTimeMillis();
        Attempts attempts = failedLogins.get(key);
        if (attempts != null && attempts.count >= MAX_FAILED_LOGINS) {
            if (now - attempts.last < LOGIN_LOCK_MS) {
                error(exchange, 429, "too many attempts");
                return;
            }
            failedLogins.remove(key);
        }
        User user = id.contains("@") ? userByEmail(id) : userByUsername(id);
        if (user == null || !user.hash.equals(hash(user.salt, password))) {
            attempts = failedLogins.computeIfAbsent(key, k -> new Attempts());
            attempts.count++;
            attempts.last = now;
            error(exchange, 403, "wrong id or password");
            return;
        }
        failedLogins.remove(key);
        String deviceUuid = string(json, "device_uuid");
        if (!deviceUuid.isEmpty()) {
            user.deviceUuid = deviceUuid;
        }
        send(exchange, 200, userJson(user, issueToken(user)).toString());
    }

    private void resendVerification(HttpExchange exchange, String auth) throws IOException {
        User user = realUser(exchange, auth);
        if (user == null) {
            return;
        }
        if (user.verified) {
            error(exchange, 400, "already verified");
            return;
        }
        mails.add("verification " + user.email + " " + VERIFY_LINK + user.verifyCode);
        send(exchange, 200, "{}");
    }

    private void requestResetCode(HttpExchange exchange, String body) throws IOException {
        JsonObject json = parse(body);
        String email = json == null ? "" : string(json, "email").trim();
        if (email.isEmpty()) {
            error(exchange, 400, "email missing");
            return;
        }
        User user = userByEmail(email);
        if (user == null) {
            error(exchange, 404, "unknown email");
            return;
        }
        ResetCode reset = new ResetCode();
        reset.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        reset.expiresAt = System.currentTimeMillis() + RESET_CODE_MS;
        resetCodes.put(user.id, reset);
        mails.add("reset " + user.email + " " + reset.code);
        send(exchange, 200, "{}");
    }

    private void resetWithCode(HttpExchange exchange, String body) throws IOException {
        JsonObject json = parse(body);
        String code = json == null ? "" : string(json, "code").trim();
        String email = json == null ? "" : string(json, "email").trim();
        String password = json == null ? "" : string(json, "new");
        if (code.isEmpty() || email.isEmpty() || password.length() < MIN_PASSWORD) {
            error(exchange, 400, "code, email and new password (at least " + MIN_PASSWORD + " characters) are needed");
            return;
        }
        User user = userByEmail(email);
        ResetCode reset = user == null ? null : resetCodes.get(user.id);
        if (reset == null || !reset.code.equals(code) || reset.expiresAt < System.currentTimeMillis()) {
            error(exchange, 403, "wrong or expired code");
            return;
        }
        resetCodes.remove(user.id);
        setPassword(user, password);
        failedLogins.remove(user.email.toLowerCase(Locale.ROOT));
        failedLogins.remove(user.username.toLowerCase(Locale.ROOT));
        send(exchange, 200, "{}");
    }

    private void changePassword(HttpExchange exchange, String auth, String body) throws IOException {
        User user = realUser(exchange, auth);
        if (user == null) {
            return;
        }
        JsonObject json = parse(body);
        String current = json == null ? "" : string(json, "current");
        String password = json == null ? "" : string(json, "new");
        if (current.isEmpty() || password.length() < MIN_PASSWORD) {
            error(exchange, 400, "current and new password (at least " + MIN_PASSWORD + " characters) are needed");
            return;
        }
        if (!user.hash.equals(hash(user.salt, current))) {
            error(exchange, 403, "wrong current password");
            return;
        }
        if (password.equals(current)) {
            error(exchange, 400, "the new password is the same");
            return;
        }
        setPassword(user, password);
        send(exchange, 200, userJson(user, issueToken(user)).toString());
    }

    private void updateToken(HttpExchange exchange, String auth) throws IOException {
        User user = userFor(auth);
        if (user == null) {
            error(exchange, 401, "invalid token");
            return;
        }
        Token token = issueToken(user);
        JsonObject answer;
        if (user.type.equals("anonymous")) {
            answer = new JsonObject();
            answer.addProperty("token", token.value);
            answer.addProperty("valid_until", token.expiresAt / 1000);
            answer.addProperty("device_uuid", user.deviceUuid);
        } else {
            answer = userJson(user, token);
        }
        send(exchange, 200, answer.toString());
    }

    // ------------------------------------------------------------------------------------------ likes and stats

    private void like(HttpExchange exchange, String auth, String appId, String body) throws IOException {
        User user = verifiedUser(exchange, auth);
        if (user == null) {
            return;
        }
        String postId = postId(exchange, body);
        if (postId == null) {
            return;
        }
        Map<String, JsonObject> postLikes = likes.computeIfAbsent(postId, k -> new LinkedHashMap<>());
        JsonObject like = postLikes.get(user.id);
        if (like == null) {
            like = new JsonObject();
            like.addProperty("id", "l" + nextId++);
            like.addProperty("post_id", postId);
            like.addProperty("end_user_id", user.id);
            like.addProperty("app_id", appId);
            like.addProperty("username", user.username);
            like.addProperty("name", user.name);
            like.addProperty("created_at", date(System.currentTimeMillis()));
            postLikes.put(user.id, like);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", postId);
        answer.addProperty("post_id", postId);
        answer.addProperty("like_id", like.get("id").getAsString());
        answer.addProperty("username", user.username);
        answer.addProperty("name", user.name);
        answer.addProperty("like_count", postLikes.size());
        send(exchange, 201, answer.toString());
    }

    private void unlike(HttpExchange exchange, String auth, String body) throws IOException {
        User user = verifiedUser(exchange, auth);
        if (user == null) {
            return;
        }
        String postId = postId(exchange, body);
        if (postId == null) {
            return;
        }
        Map<String, JsonObject> postLikes = likes.get(postId);
        if (postLikes == null || postLikes.remove(user.id) == null) {
            error(exchange, 400, "not liked");
            return;
        }
        send(exchange, 204, "");
    }

    private void likers(HttpExchange exchange, String postId) throws IOException {
        if (!knownPost(exchange, postId)) {
            return;
        }
        JsonArray answer = new JsonArray();
        Map<String, JsonObject> postLikes = likes.get(postId);
        if (postLikes != null) {
            for (JsonObject like : postLikes.values()) {
                answer.add(like);
            }
        }
        send(exchange, 200, answer.toString());
    }

    private void likedStatus(HttpExchange exchange, String auth, String body) throws IOException {
        User user = null;
        if (auth != null) {
            user = userFor(auth);
            if (user == null) {
                error(exchange, 401, "invalid token");
                return;
            }
        }
        JsonObject json = parse(body);
        if (json == null || !json.has("ids") || !json.get("ids").isJsonArray()) {
            error(exchange, 400, "ids missing");
            return;
        }
        JsonArray answer = new JsonArray();
        for (JsonElement id : json.getAsJsonArray("ids")) {
            if (id.isJsonNull()) {
                continue;
            }
            String postId = id.getAsString();
            Map<String, JsonObject> postLikes = likes.get(postId);
            JsonObject status = new JsonObject();
            status.addProperty("post_id", postId);
            status.addProperty("liked", user != null && postLikes != null && postLikes.containsKey(user.id));
            answer.add(status);
        }
        send(exchange, 200, answer.toString());
    }

    private void stats(HttpExchange exchange, String postId) throws IOException {
        if (!knownPost(exchange, postId)) {
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("post_id", postId);
        answer.addProperty("comment_count", commentsOf(postId).size());
        Map<String, JsonObject> postLikes = likes.get(postId);
        answer.addProperty("like_count", postLikes == null ? 0 : postLikes.size());
        send(exchange, 200, answer.toString());
    }

    // ------------------------------------------------------------------------------------------ comments

    private void listComments(HttpExchange exchange, String postId) throws IOException {
        if (!knownPost(exchange, postId)) {
            return;
        }
        JsonArray answer = new JsonArray();
        for (JsonObject comment : commentsOf(postId)) {
            answer.add(comment);
        }
        send(exchange, 200, answer.toString());
    }

    private void addComment(HttpExchange exchange, String auth, String appId, String body) throws IOException {
        User user = verifiedUser(exchange, auth);
        if (user == null) {
            return;
        }
        JsonObject json = parse(body);
        String content = json == null ? "" : string(json, "content");
        if (content.trim().isEmpty()) {
            error(exchange, 400, "content missing");
            return;
        }
        String postId = postId(exchange, body);
        if (postId == null) {
            return;
        }
        // distinct times: the app takes comments with the same created_at for the same item
        long time = Math.max(System.currentTimeMillis(), lastCommentTime + 1);
        lastCommentTime = time;
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "c" + nextId++);
        comment.addProperty("post_id", postId);
        comment.addProperty("content", content);
        comment.addProperty("created_at", date(time));
        comment.addProperty("updated_at", date(time));
        comment.addProperty("end_user_id", user.id);
        comment.addProperty("app_id", appId);
        comment.addProperty("username", user.username);
        comment.addProperty("name", user.name);
        comments.put(comment.get("id").getAsString(), comment);
        send(exchange, 201, comment.toString());
    }

    private void deleteComment(HttpExchange exchange, String auth, String commentId) throws IOException {
        User user = realUser(exchange, auth);
        if (user == null) {
            return;
        }
        JsonObject comment = comments.get(commentId);
        if (comment == null) {
            error(exchange, 404, "unknown comment");
            return;
        }
        if (!comment.get("end_user_id").getAsString().equals(user.id)) {
            error(exchange, 403, "not your comment");
            return;
        }
        comments.remove(commentId);
        send(exchange, 204, "");
    }

    private void report(HttpExchange exchange, String auth, String appId, String commentId, String body)
            throws IOException {
        User user = verifiedUser(exchange, auth);
        if (user == null) {
            return;
        }
        JsonObject json = parse(body);
        String reason = json == null ? "" : string(json, "reason").trim();
        if (commentId == null || !comments.containsKey(commentId) || reason.isEmpty()) {
            error(exchange, 400, "unknown comment or no reason");
            return;
        }
        JsonObject report = new JsonObject();
        report.addProperty("id", "r" + nextId++);
        report.addProperty("comment_id", commentId);
        report.addProperty("reason", reason);
        report.addProperty("end_user_id", user.id);
        report.addProperty("username", user.username);
        report.addProperty("app_id", appId);
        report.addProperty("created_at", date(System.currentTimeMillis()));
        reports.add(report.toString());
        send(exchange, 201, report.toString());
    }

    private List<JsonObject> commentsOf(String postId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject comment : comments.values()) {
            if (comment.get("post_id").getAsString().equals(postId)) {
                found.add(comment);
            }
        }
        return found;
    }

    // ------------------------------------------------------------------------------------------ posts

    /** Reads social/posts.json and the feed modules' classes.feed */
    private void loadPosts() {
        addPosts(readJson(new File(socialDir, "posts.json")));
        File[] modules = new File(rootDir, "modules").listFiles((dir, name) -> name.endsWith(".json"));
        if (modules != null) {
            Arrays.sort(modules);
            for (File file : modules) {
                JsonElement module = readJson(file);
                if (module != null && module.isJsonObject()
                        && SOCIAL_FEED.equals(string(module.getAsJsonObject(), "mod_type"))
                        && module.getAsJsonObject().has("classes")
                        && module.getAsJsonObject().get("classes").isJsonObject()) {
                    addPosts(module.getAsJsonObject().get("classes"));
                }
            }
        }
    }

    /** An array of posts, or an object with "feed" (or "posts") */
    private void addPosts(JsonElement json) {
        if (json != null && json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            json = object.has("feed") ? object.get("feed") : object.get("posts");
        }
        if (json == null || !json.isJsonArray()) {
            return;
        }
        for (JsonElement post : json.getAsJsonArray()) {
            if (post.isJsonObject() && post.getAsJsonObject().has("id")) {
                posts.put(post.getAsJsonObject().get("id").getAsString(), post.getAsJsonObject());
            }
        }
    }

    private boolean isPost(String postId) {
        if (!posts.containsKey(postId)) {
            loadPosts();    // a module file may have come since
        }
        return posts.containsKey(postId);
    }

    /** 400 without a post id, 404 for an unknown post */
    private boolean knownPost(HttpExchange exchange, String postId) throws IOException {
        if (postId == null || postId.isEmpty()) {
            error(exchange, 400, "post_id missing");
            return false;
        }
        if (!isPost(postId)) {
            error(exchange, 404, "unknown post");
            return false;
        }
        return true;
    }

    /** The body's post_id when it names a known post; otherwise answers 400/404 and returns null */
    private String postId(HttpExchange exchange, String body) throws IOException {
        JsonObject json = parse(body);
        String postId = json == null ? "" : string(json, "post_id");
        return knownPost(exchange, postId) ? postId : null;
    }

    // ------------------------------------------------------------------------------------------ users and tokens

    private User newUser(String email, String username, String name, String password, String deviceUuid, String appId) {
        User user = new User();
        user.id = "u" + nextId++;
        user.type = "user";
        user.email = email;
        user.username = username;
        user.name = name;
        user.deviceUuid = deviceUuid;
        user.appId = appId;
        setPassword(user, password);
        user.verifyCode = randomHex(16);
        verifyCodes.put(user.verifyCode, user);
        users.put(user.id, user);
        mails.add("verification " + email + " " + VERIFY_LINK + user.verifyCode);
        return user;
    }

    private void setPassword(User user, String password) {
        user.salt = randomHex(8);
        user.hash = hash(user.salt, password);
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.type.equals("user") && email != null && user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private User userByUsername(String username) {
        for (User user : users.values()) {
            if (user.type.equals("user") && username != null && user.username.equalsIgnoreCase(username.trim())) {
                return user;
            }
        }
        return null;
    }

    /** The user of "Bearer <token>" when the token is known and not expired, else null */
    private User userFor(String auth) {
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        Token token = tokens.get(auth.substring("Bearer ".length()).trim());
        if (token == null || token.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return token.user;
    }

    /** A signed-up user (not anonymous) of the token, or null after answering 401 */
    private User realUser(HttpExchange exchange, String auth) throws IOException {
        User user = userFor(auth);
        if (user == null || !user.type.equals("user")) {
            error(exchange, 401, user == null ? "invalid token" : "log in first");
            return null;
        }
        return user;
    }

    /** As realUser, and 403 when the user's e-mail is not verified */
    private User verifiedUser(HttpExchange exchange, String auth) throws IOException {
        User user = realUser(exchange, auth);
        if (user != null && !user.verified) {
            error(exchange, 403, "email not verified");
            return null;
        }
        return user;
    }

    private Token issueToken(User user) {
        Token token = new Token();
        token.user = user;
        token.expiresAt = (System.currentTimeMillis() / 1000 + tokenLifetimeSeconds) * 1000;
        do {
            token.value = randomHex(24);
        } while (tokens.containsKey(token.value));
        tokens.put(token.value, token);
        return token;
    }

    /** What login, sign-up, change password and token update answer for a user */
    private JsonObject userJson(User user, Token token) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", user.id);
        answer.addProperty("token", token.value);
        answer.addProperty("valid_until", token.expiresAt / 1000);
        answer.addProperty("username", user.username);
        answer.addProperty("name", user.name);
        answer.addProperty("email", user.email);
        answer.addProperty("device_uuid", user.deviceUuid);
        answer.addProperty("verified", user.verified);
        return answer;
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hex.toString();
    }

    private static String date(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement json = JsonParser.parseString(body == null ? "" : body);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonElement readJson(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** A string member, "" when it is missing, null or not a primitive */
    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    /** The raw query's parameters; the app does not encode its values, so a '+' stays a '+' */
    private static Map<String, String> query(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
        return params;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static boolean methodNotAllowed(HttpExchange exchange) throws IOException {
        error(exchange, 405, "method not allowed");
        return true;
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        send(exchange, code, json.toString());
    }

    /** An empty body is sent as none (204) */
    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
