/*
 * Stand-in for the news site that ApiClient talks to, whose real address can't be reached here:
 * a small HTTP server on 127.0.0.1 that answers /more, /articles/SID.htm, /cmt and /comment from
 * the data file it is started with (stubs/site-data.json is a sample).
 */
package site;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NewsSite {
    private static final int PER_PAGE = 40;
    private static final Pattern ARTICLE = Pattern.compile("/articles/(\\d+)\\.htm");
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final int hotScore;
    /** Items newest first; each is the data file's object, its comments under "comments". */
    private final List<Map<String, Object>> items = new ArrayList<>();
    private final Set<String> issuedTokens = new HashSet<>();
    private final Set<String> votes = new HashSet<>();
    /** While set, every request is answered with 503, as a site that is down. */
    public volatile boolean failing;

    @SuppressWarnings("unchecked")
    private NewsSite(File data) throws IOException {
        Map<String, Object> root = JSON.readValue(data, Map.class);
        hotScore = (Integer) root.get("hotScore");
        items.addAll((List<Map<String, Object>>) root.get("news"));
        Collections.sort(items, (a, b) -> ((String) b.get("inputtime")).compareTo((String) a.get("inputtime")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the site on a free port of 127.0.0.1. */
    public static NewsSite start(File data) throws IOException {
        return new NewsSite(data);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Matcher article = ARTICLE.matcher(path);
        Map<String, Object> item = article.matches() ? item(article.group(1)) : null;
        if (failing) {
            send(exchange, 503, "text/plain", "down");
        } else if (path.equals("/more")) {
            send(exchange, 200, "application/json", JSON.writeValueAsString(more(query)));
        } else if (item != null) {
            send(exchange, 200, "text/html; charset=UTF-8", page(item));
        } else if (path.equals("/cmt") && exchange.getRequestMethod().equals("POST")) {
            send(exchange, 200, "application/json", JSON.writeValueAsString(comments(body(exchange))));
        } else if (path.equals("/comment") && exchange.getRequestMethod().equals("POST")) {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            send(exchange, 200, "application/json", JSON.writeValueAsString(vote(body(exchange), cookie)));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private Map<String, Object> more(Map<String, String> query) {
        Map<String, Object> answer = new HashMap<>();
        if (query.containsKey("sid")) {
            List<Map<String, Object>> newer = new ArrayList<>();
            for (Map<String, Object> item : items) {
                if ((Integer) item.get("sid") > Integer.parseInt(query.get("sid"))) {
                    newer.add(listItem(item));
                }
            }
            answer.put("result", newer);
        } else {
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = (page - 1) * PER_PAGE; i >= 0 && i < Math.min(items.size(), page * PER_PAGE); i++) {
                list.add(listItem(items.get(i)));
            }
            answer.put("result", Collections.singletonMap("list", list));
        }
        return answer;
    }

    private static Map<String, Object> listItem(Map<String, Object> item) {
        Map<String, Object> news = new LinkedHashMap<>(item);
        news.remove("article");
        news.remove("comments");
        news.put("comments", commentsOf(item).size());
        return news;
    }

    private String page(Map<String, Object> item) {
        String token = UUID.randomUUID().toString().replace("-", "");
        issuedTokens.add(token);
        return "<!DOCTYPE html><html><head><title>" + item.get("title") + "</title>"
                + "<script>var GV = {DETAIL: {SID: '" + item.get("sid") + "', SN: '" + item.get("sn")
                + "'}};</script></head><body>"
                + "<div class=\"title_bar\"><h1 id=\"news_title\">" + item.get("title") + "</h1>"
                + "<span class=\"date\">" + item.get("inputtime") + "</span></div>"
                + "<div class=\"article_content\"><div class=\"introduction\"><p>" + item.get("hometext")
                + "</p></div><div class=\"content\">" + item.get("article") + "</div></div>"
                + "<script>var CONFIG = {TOKEN: '" + token + "'};</script></body></html>";
    }

    private Map<String, Object> comments(Map<String, String> form) {
        String[] op = form.getOrDefault("op", "").split(",");
        Map<String, Object> item = op.length == 3 ? item(op[1]) : null;
        Map<String, Object> answer = new HashMap<>();
        if (item == null || !issuedTokens.contains(form.get("csrf_token")) || !op[2].equals(item.get("sn"))) {
            answer.put("result", null);
            return answer;
        }
        Map<String, Object> store = new LinkedHashMap<>();
        Map<String, Object> dict = new LinkedHashMap<>();
        List<Map<String, Object>> hot = new ArrayList<>();
        for (Map<String, Object> comment : commentsOf(item)) {
            String tid = String.valueOf(comment.get("tid"));
            Map<String, Object> stored = new LinkedHashMap<>(comment);
            stored.remove("parents");
            stored.put("sid", item.get("sid"));
            store.put(tid, stored);
            List<Map<String, String>> parents = new ArrayList<>();
            for (Object parent : (List<?>) comment.getOrDefault("parents", Collections.emptyList())) {
                parents.add(Collections.singletonMap("tid", String.valueOf(parent)));
            }
            if (!parents.isEmpty()) {
                dict.put(tid, parents);
            }
            if ((Integer) comment.get("score") >= hotScore) {
                hot.add(Collections.singletonMap("tid", comment.get("tid")));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("cmntstore", store);
        result.put("cmntdict", dict);
        result.put("hotlist", hot);
        result.put("token", form.get("csrf_token"));
        result.put("open", 1);
        answer.put("result", result);
        return answer;
    }

    private Map<String, Object> vote(Map<String, String> form, String cookie) {
        String token = form.get("csrf_token");
        Map<String, Object> comment = null;
        Map<String, Object> item = item(form.getOrDefault("sid", ""));
        for (Map<String, Object> c : item == null ? Collections.<Map<String, Object>>emptyList() : commentsOf(item)) {
            if (String.valueOf(c.get("tid")).equals(form.get("tid"))) {
                comment = c;
            }
        }
        String field = "support".equals(form.get("op")) ? "score" : "against".equals(form.get("op")) ? "reason" : null;
        String error = null;
        if (token == null || cookie == null || !cookie.contains("csrf_token=" + token) || !issuedTokens.contains(token)) {
            error = "invalid token";
        } else if (comment == null || field == null) {
            error = "no such comment or op";
        } else if (!votes.add(token + "/" + form.get("tid"))) {
            error = "already voted";
        }
        Map<String, Object> answer = new HashMap<>();
        if (error == null) {
            comment.put(field, (Integer) comment.get(field) + 1);
            answer.put("state", "success");
            answer.put("message", "voted");
        } else {
            answer.put("state", "error");
            answer.put("message", error);
        }
        return answer;
    }

    private Map<String, Object> item(String sid) {
        for (Map<String, Object> item : items) {
            if (String.valueOf(item.get("sid")).equals(sid)) {
                return item;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> commentsOf(Map<String, Object> item) {
        return (List<Map<String, Object>>) item.getOrDefault("comments", Collections.emptyList());
    }

    private static Map<String, String> body(HttpExchange exchange) throws IOException {
        return form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
