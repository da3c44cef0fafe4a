// Stand-in for Twitter's OAuth 1.0a sign-in and statuses/update endpoints that twitter4j calls, which can't be reached here.
package backend;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Request tokens, access tokens and posted statuses; OAuth signatures are not checked. */
final class Twitter {
    private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    /** Token to {secret, callback or screen name, verifier or user id}. */
    private final Map<String, String[]> requestTokens = new HashMap<>(), accessTokens = new HashMap<>();
    private final Map<String, Long> accounts = new HashMap<>();
    final List<JsonObject> statuses = new ArrayList<>();

    /** Answers a Twitter route, or returns null when the route is not one. */
    Object handle(Api.Req q) {
        // twitter4j puts oauth_callback and oauth_verifier in the form body, the rest in the Authorization header.
        Map<String, String> oauth = oauthParams(q.r.getHeader("Authorization"));
        for (String k : new String[]{"oauth_callback", "oauth_verifier"}) if (q.has(k)) oauth.put(k, q.p(k));
        if (q.is("POST /oauth/request_token")) {
            String token = random(), secret = random();
            requestTokens.put(token, new String[]{secret, oauth.getOrDefault("oauth_callback", ""), null, null});
            return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true";
        }
        if (q.is("GET /oauth/(authorize|authenticate)")) {
            // The browser step: the person is taken as approving, as screen_name (default "twitter_user").
            String[] rt = requestTokens.get(q.p("oauth_token"));
            if (rt == null) throw new Api.Fail(401, "Invalid request token");
            rt[2] = random();
            rt[3] = q.p("screen_name").isEmpty() ? "twitter_user" : q.p("screen_name");
            String sep = rt[1].contains("?") ? "&" : "?";
            q.rs.setHeader("Location", rt[1] + sep + "oauth_token=" + q.p("oauth_token") + "&oauth_verifier=" + rt[2]);
            q.rs.setStatus(302);
            return "";
        }
        if (q.is("POST /oauth/access_token")) {
            String[] rt = requestTokens.get(oauth.get("oauth_token"));
            if (rt == null || rt[2] == null || !rt[2].equals(oauth.get("oauth_verifier")))
                throw new Api.Fail(401, "Invalid or unauthorized request token");
            requestTokens.remove(oauth.get("oauth_token"));
            Long id = accounts.computeIfAbsent(rt[3], k -> 1000L + accounts.size());
            String token = id + "-" + random(), secret = random();
            accessTokens.put(token, new String[]{secret, rt[3], String.valueOf(id)});
            return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + id + "&screen_name=" + rt[3];
        }
        if (q.is("POST /1.1/statuses/update.json")) {
            String[] at = accessTokens.get(oauth.get("oauth_token"));
            if (at == null) throw new Api.Fail(401, "Invalid or expired token");
            SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonObject user = new JsonObject(), status = new JsonObject();
            user.addProperty("id", Long.parseLong(at[2]));
            user.addProperty("screen_name", at[1]);
            user.addProperty("name", at[1]);
            user.addProperty("created_at", f.format(new Date()));
            status.addProperty("id", 1L + statuses.size());
            status.addProperty("id_str", String.valueOf(1L + statuses.size()));
            status.addProperty("text", q.need("status"));
            status.addProperty("created_at", f.format(new Date()));
            status.add("user", user);
            statuses.add(status);
            return status;
        }
        return null;
    }

    /** The Twitter user id an access token of this stand-in was issued for, or null. */
    String userIdOf(String token, String secret, String userId) {
        String[] at = accessTokens.get(token);
        return at != null && at[0].equals(secret) && at[2].equals(userId) ? at[2] : null;
    }

    private static Map<String, String> oauthParams(String header) {
        Map<String, String> m = new HashMap<>();
        if (header == null) return m;
        Matcher x = HEADER_PARAM.matcher(header);
        while (x.find()) m.put(x.group(1), URLDecoder.decode(x.group(2), StandardCharsets.UTF_8));
        return m;
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
