package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the app's backend, which cannot be reached from here: one HTTP server on 127.0.0.1
 * answering ViceApi (paths under newApi/), ViceAppApi (paths under app/), HasNotification's
 * push-history poll (api/push-history/&lt;timestamp&gt;), the article and video pages its data
 * points at (article/&lt;id&gt;.html, video/&lt;id&gt;.html), images (img/..., all answered with
 * placeholder.png) and uploaded avatars (upload/...).
 * <p>
 * Content comes from data.json (system property {@code vice.stub.data}, default
 * stubs/server/data.json); "{base}" in it stands for this server's base URL. Accounts, SMS codes
 * (printed instead of sent), favourites, subscriptions, comments and votes are kept in memory.
 * Lists are paged from page 0, pageSize items a page; a page past the end is an empty list.
 * Signed calls carry token = md5(user token + time) with the time they send; a wrong one answers
 * code 110.
 */
public class ViceStubServer {

    /**
     * With HTML escaping off, characters such as <, > and = in titles and URLs reach the app as
     * written. Gson's defaults still apply, so transient fields and null values are left out of
     * the JSON.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Matched against the whole call name. For getNoiseyArticleListByCategoryId, group 1 is the
     * channel key Noisey and group 2 chooses between the channel's categories, its full list, or
     * one category's list.
     */
    private static final Pattern CHANNEL_CALL =
            Pattern.compile("get(Noisey|TCP|ID)(ArticleListByCategoryId|ArticleList|Category)");
    /**
     * The name= must open the header or follow ';' or whitespace, so the "name" inside
     * filename="a.png" is never taken as the part name.
     */
    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    /**
     * app() serves these calls only after signed() matches the caller's token; when it does not
     * match, the answer is code 110 and the call does not run.
     */
    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList("logout", "addUserSubscribe",
            "delUserSubscribe", "getUserSubscribeDetail", "addUserComment", "addFavourite",
            "delFavourite", "imgUpload", "updateUserinfo"));

    /** Fields as the app's data.Article reads them; the transient ones stay on the server. */
    static class Article {
        /**
         * load() sets this from the row position, first row 1, so ids follow data.json order.
         */
        int articleId;
        String articleTitle, articleImagePath, articleTag;
        /**
         * In seconds; date() multiplies by 1000. load() gives each later row an older time.
         */
        long articlePublishTime;
        /**
         * Non-video articles keep the empty string, so their JSON still carries videoDuration.
         */
        String articleSummary, articleType, articleChannel, videoDuration = "";
        /**
         * Gson skips these transient fields, so they drive filtering, ranking and page building
         * but never appear in article JSON.
         */
        transient Category category;
        transient String kind;
        transient Set<Integer> topics = new HashSet<>();
        /**
         * views ranks the home page's popular list and grows by one on each detail fetch; images
         * is the picture count of kind P rows and 0 for the others.
         */
        transient int views, images;
    }

    static class Category {
        int id;
        String name, imagePath;
        /**
         * A channels key from data.json, or null for topics and video tags; it links a category to
         * its channel's name and short name.
         */
        transient String channel;

        Category(int id, String name, String imagePath, String channel) {
            this.id = id;
            this.name = name;
            this.imagePath = imagePath;
            this.channel = channel;
        }
    }

    static class YesNo {
        int id;
        String imagePath, viceYesOrNo, viceComment;
        /**
         * Running vote totals, left out of list JSON and reported only by getYesOrNoByID and
         * addUserYesOrNo.
         */
        transient int yes, no;
    }

    /** Fields as the app's data.Comment reads them. */
    static class Comment {
        /**
         * Numbered from "1" in creation order, loaded comments first. Comments are never removed,
         * so an id is never reused.
         */
        String commentID;
        int articleID;
        String articleTitle, fromID, from, toID, to, fromAvatorPath, comment, commentTime;
        /**
         * Loaded comments take these from data.json and new ones start at 0; voteComment and
         * voteCommentNot each add one.
         */
        int commentVote, commentVoteNot;
    }

    static class User {
        /**
         * Every User gets a fresh random token when created, so loaded accounts have a new token
         * on each run; logout replaces it again.
         */
        String userID, tel, password, token = newToken(), nickName, email = "", avatorPath = "";
        /**
         * Login type to openID for this account, kept in step with boundOpenIds by bind().
         */
        final Map<String, String> openIds = new HashMap<>();
        /**
         * addFavourite removes before putting, so a re-added article moves to the end;
         * getFavourite reverses this order into newest first.
         */
        final LinkedHashMap<Integer, JsonElement> favourites = new LinkedHashMap<>();
        /**
         * Kept in the order added, but getUserSubscribeDetail lists albums in data.json order.
         */
        final Set<String> subscribed = new LinkedHashSet<>();
    }

    /**
     * A finished response that handle sends unchanged, so {base} must already be replaced in the
     * body; text() does this.
     */
    static class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    /**
     * Kept whole because channels, videoTags, subscriptions, notifications, home, splash and
     * hotKeywords are read from it on each request.
     */
    private final JsonObject data;
    private final byte[] placeholder;
    private final int pageSize;
    private final SecureRandom random = new SecureRandom();

    /**
     * Row order of data.json, which load() makes newest first; every filter or page over it keeps
     * that order.
     */
    private final List<Article> articles = new ArrayList<>();
    private final Map<Integer, Article> articleById = new HashMap<>();
    /**
     * LinkedHashMap so categories and topics come out in data.json order in explorer and channel
     * answers.
     */
    private final Map<Integer, Category> categories = new LinkedHashMap<>();
    private final Map<Integer, Category> topics = new LinkedHashMap<>();
    private final List<YesNo> yesNos = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Keyed by type + "/" + openID, so the same openID under two login types counts as two
     * bindings.
     */
    private final Map<String, User> boundOpenIds = new HashMap<>();
    /**
     * Holds the latest code per phone number. A new dynamicCode overwrites the old one, and
     * newUser or updatePassword removes it once used.
     */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    /**
     * Files by the stored name used under upload/; imgUpload numbers them by this map's size.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();

    private ViceStubServer(int port) throws IOException {
        // A relative path resolves against the working directory, and placeholder.png is read from
        // the folder of whatever file this names.
        File dataFile = new File(System.getProperty("vice.stub.data", "stubs/server/data.json"));
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        placeholder = Files.readAllBytes(new File(dataFile.getAbsoluteFile().getParentFile(),
                "placeholder.png").toPath());
        pageSize = data.get("pageSize").getAsInt();
        // All content loads before the socket is bound and started, so no request ever sees
        // half-built lists.
        load();
        // Port 0 lets the system choose a free port; base is built from the bound address below,
        // so it holds the real port either way.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // Daemon threads, so the JVM can exit without stopping the server first.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vice-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.start();
    }

    /**
     * Reading data.json or placeholder.png, or binding the port, can fail; those I/O errors come
     * out as an unchecked exception.
     */
    public static ViceStubServer start(int port) {
        try {
            return new ViceStubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    public String getBaseUrl() {
        return base;
    }

    /** The code last sent to tel and not used yet, or null. */
    public synchronized String smsCode(String tel) {
        // Uses the same monitor as request routing, so a caller on another thread sees the code
        // that dynamicCode stored.
        return smsCodes.get(tel);
    }

    // ---- data ----

    private void load() {
        Map<String, String> channelNames = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            channelNames.put(str(e, "key"), str(e, "name"));
        }
        // Image paths keep the literal {base}; text() swaps in the real URL when a response is
        // written.
        for (JsonElement e : data.getAsJsonArray("categories")) {
            int id = num(e, "id");
            categories.put(id, new Category(id, str(e, "name"), "{base}img/category/" + id + ".png",
                    str(e, "channel")));
        }
        for (JsonElement e : data.getAsJsonArray("topics")) {
            int id = num(e, "id");
            topics.put(id, new Category(id, str(e, "name"), "{base}img/topic/" + id + ".png", null));
        }
        // Maps an article's kind letter from the rows to the display text stored in articleType.
        Map<String, String> typeNames = GSON.fromJson(data.get("typeNames"),
                new TypeToken<Map<String, String>>() {}.getType());
        // Article rows are positional arrays, and this column list names each position. If it is
        // ["title","summary",...], col.indexOf("title") is 0 and r.get(0) is the title.
        List<String> col = columns("articleColumns");
        long latest = data.get("latestPublishTime").getAsLong();
        long interval = data.get("publishInterval").getAsLong();
        JsonArray rows = data.getAsJsonArray("articles");
        for (int i = 0; i < rows.size(); i++) {
            JsonArray r = rows.get(i).getAsJsonArray();
            Article a = new Article();
            a.articleId = i + 1;
            a.articleTitle = r.get(col.indexOf("title")).getAsString();
            a.articleSummary = r.get(col.indexOf("summary")).getAsString();
            // Must be a loaded category id, since articleTag and articleChannel below read from
            // it.
            a.category = categories.get(r.get(col.indexOf("category")).getAsInt());
            a.kind = r.get(col.indexOf("kind")).getAsString();
            for (JsonElement t : r.get(col.indexOf("topics")).getAsJsonArray()) {
                a.topics.add(t.getAsInt());
            }
            a.views = r.get(col.indexOf("views")).getAsInt();
            JsonElement extra = r.get(col.indexOf("durationOrImages"));
            // One column serves two kinds: a duration string for videos (V) and an image count for
            // galleries (P); any other kind ignores it.
            if (a.kind.equals("V")) {
                a.videoDuration = extra.getAsString();
            } else if (a.kind.equals("P")) {
                a.images = extra.getAsInt();
            }
            a.articleType = typeNames.get(a.kind);
            a.articleTag = a.category.name;
            a.articleChannel = channelNames.get(a.category.channel);
            a.articleImagePath = "{base}img/article/" + a.articleId + ".png";
            // With latest 1000 and interval 60, row index 2 gets 1000 - 2 * 60 = 880, so the first
            // row is the newest.
            a.articlePublishTime = latest - i * interval;
            articles.add(a);
            articleById.put(a.articleId, a);
        }
        col = columns("yesNoColumns");
        // Poll ids run consecutively from firstYesNoId in row order and may coincide with article
        // ids.
        int id = data.get("firstYesNoId").getAsInt();
        for (JsonElement e : data.getAsJsonArray("yesNos")) {
            JsonArray r = e.getAsJsonArray();
            YesNo y = new YesNo();
            y.id = id++;
            y.imagePath = "{base}img/yesno/" + y.id + ".png";
            y.viceYesOrNo = r.get(col.indexOf("question")).getAsString();
            y.viceComment = r.get(col.indexOf("comment")).getAsString();
            y.yes = r.get(col.indexOf("yes")).getAsInt();
            y.no = r.get(col.indexOf("no")).getAsInt();
            yesNos.add(y);
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            User u = new User();
            u.userID = str(e, "userID");
            u.tel = str(e, "tel");
            u.password = str(e, "password");
            u.nickName = str(e, "nickName");
            u.email = str(e, "email");
            users.put(u.userID, u);
        }
        // Comments load last because addComment looks up the author in users and takes its title
        // from the article or poll with that id. The time and votes from data.json then overwrite
        // the fresh values.
        for (JsonElement e : data.getAsJsonArray("comments")) {
            Comment c = addComment(users.get(str(e, "fromID")), num(e, "articleID"), null,
                    str(e, "comment"), str(e, "toID"));
            c.commentTime = str(e, "commentTime");
            c.commentVote = num(e, "commentVote");
            c.commentVoteNot = num(e, "commentVoteNot");
        }
    }

    private List<String> columns(String key) {
        return GSON.fromJson(data.get(key), new TypeToken<List<String>>() {}.getType());
    }

    /**
     * A missing key throws; during load this stops start().
     */
    private static String str(JsonElement o, String key) {
        return o.getAsJsonObject().get(key).getAsString();
    }

    private static int num(JsonElement o, String key) {
        return o.getAsJsonObject().get(key).getAsInt();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            List<String> path = new ArrayList<>();
            // The raw path is split before decoding, so an encoded slash stays inside one segment.
            // '+' is re-encoded first because URLDecoder would turn it into a space. Trailing
            // empty segments are dropped by split.
            for (String s : ex.getRequestURI().getRawPath().substring(1).split("/")) {
                path.add(decode(s.replace("+", "%2B")));
            }
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            // Query fields go in first and body fields after, so a body field wins over a query
            // field of the same name.
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object reply;
            // Routing and every state change run under this lock, one request at a time.
            synchronized (this) {
                reply = route(path, params, files);
            }
            // A null reply becomes 404, a Resp is sent as built, and anything else becomes JSON,
            // with {base} replaced by text().
            resp = reply == null ? text(404, "not found")
                    : reply instanceof Resp ? (Resp) reply
                    : text(200, "application/json; charset=utf-8", GSON.toJson(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = text(400, "bad request: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        // -1 tells HttpServer there is no body at all; 0 would mean a chunked body of unknown
        // length.
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private Object route(List<String> path, Map<String, String> q, Map<String, byte[]> files) {
        switch (path.get(0)) {
            case "newApi":
                return newApi(path.get(1), path.subList(2, path.size()));
            case "app":
                return app(path.get(1), q, files);
            case "api":
                // Only api/push-history/<timestamp> is served here; any other api/ path gives null
                // and so 404.
                return path.get(1).equals("push-history") ? pushHistory(Long.parseLong(path.get(2))) : null;
            case "article":
                // The id comes from a segment such as 12.html; an unknown id gives null and so
                // 404. The mode=night query affects only article pages.
                return articlePage(articleById.get(Integer.parseInt(path.get(1).replace(".html", ""))),
                        "night".equals(q.get("mode")));
            case "video":
                return videoPage(articleById.get(Integer.parseInt(path.get(1).replace(".html", ""))));
            case "img":
                return new Resp(200, "image/png", placeholder);
            case "upload":
                byte[] b = uploads.get(path.get(1));
                // The type comes from the first byte: 0xFF is served as JPEG and anything else as
                // PNG, the same test imgUpload used to choose the extension.
                return b == null ? null : new Resp(200, b[0] == (byte) 0xFF ? "image/jpeg" : "image/png", b);
            default:
                return null;
        }
    }

    // ---- newApi/ ----

    private Object newApi(String name, List<String> a) {
        // The remaining path segments are positional arguments: the page number comes last, after
        // an id or keyword where the call takes one.
        Matcher m = CHANNEL_CALL.matcher(name);
        if (m.matches()) {
            String channel = m.group(1);
            if (m.group(2).equals("Category")) {
                return channelCategories(channel);
            }
            if (m.group(2).equals("ArticleList")) {
                return page(filter(x -> x.category.channel.equals(channel)), arg(a, 0));
            }
            int cat = arg(a, 0);
            return page(filter(x -> x.category.channel.equals(channel) && x.category.id == cat), arg(a, 1));
        }
        switch (name) {
            case "getArticleList":
                return page(articles, arg(a, 0));
            case "getAlbumsArticleList":
                return page(filter(x -> x.kind.equals("P")), arg(a, 0));
            case "getArticleListByTopicId": {
                int topic = arg(a, 0);
                return page(filter(x -> x.topics.contains(topic)), arg(a, 1));
            }
            case "getArticleListByCategoryId": {
                int cat = arg(a, 0);
                return page(filter(x -> x.category.id == cat), arg(a, 1));
            }
            // The first argument is a comma-separated list of subscription ids. Articles in any
            // category of those albums are paged together, and unknown ids add nothing.
            case "getArticleListByAlbumsIds": {
                Set<Integer> cats = new HashSet<>();
                for (JsonElement album : albums(a.get(0))) {
                    for (JsonElement c : album.getAsJsonObject().getAsJsonArray("categories")) {
                        cats.add(c.getAsInt());
                    }
                }
                return page(filter(x -> cats.contains(x.category.id)), arg(a, 1));
            }
            case "getVideoTagList":
                return stream(data.getAsJsonArray("videoTags")).map(t -> new Category(num(t, "id"),
                        str(t, "name"), "{base}img/videotag/" + num(t, "id") + ".png", null))
                        .collect(Collectors.toList());
            case "getNewestVideoList":
                return page(filter(x -> x.kind.equals("V")), arg(a, 0));
            case "getVideoTagDetailById":
                return videoTagDetail(arg(a, 0));
            case "getYesOrNoList":
                return page(yesNos, arg(a, 0));
            case "getArticelDetailByArticleId":
                return articleDetail(articleById.get(arg(a, 0)));
            case "SearchArticles":
                // A case-sensitive substring match on title or summary; the keyword is a single
                // decoded path segment.
                return page(filter(x -> x.articleTitle.contains(a.get(0))
                        || x.articleSummary.contains(a.get(0))), arg(a, 1));
            case "searchArticleByTitleKeywords":
                return page(filter(x -> x.articleTitle.contains(a.get(0))), arg(a, 1));
            default:
                return null;
        }
    }

    /**
     * A non-numeric segment throws NumberFormatException, which handle answers with 400.
     */
    private static int arg(List<String> a, int i) {
        return Integer.parseInt(a.get(i));
    }

    private List<Article> filter(Predicate<Article> p) {
        return articles.stream().filter(p).collect(Collectors.toList());
    }

    /**
     * Pages start at 0. With pageSize 10 and 25 items, page 2 is items 20 to 24, while page 3
     * (from 30) and page -1 are empty. Each page is a copy, not a view of the list.
     */
    private <T> List<T> page(List<T> all, int page) {
        int from = page * pageSize;
        return page < 0 || from >= all.size() ? new ArrayList<>()
                : new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }

    /**
     * JsonArray is Iterable but has no stream(), so its elements are copied into a list first.
     */
    private static Stream<JsonElement> stream(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        return list.stream();
    }

    /**
     * A channel's header entry, if it has one, comes first, followed by its categories in
     * data.json order.
     */
    private List<Category> channelCategories(String channel) {
        List<Category> list = new ArrayList<>();
        for (JsonElement c : data.getAsJsonArray("channels")) {
            JsonObject header = c.getAsJsonObject().getAsJsonObject("header");
            if (str(c, "key").equals(channel) && header != null) {
                list.add(new Category(num(header, "id"), str(header, "name"), str(header, "imagePath"), channel));
            }
        }
        categories.values().stream().filter(c -> c.channel.equals(channel)).forEach(list::add);
        return list;
    }

    private Map<String, Object> homePageData() {
        JsonObject home = data.getAsJsonObject("home");
        List<Article> banner = stream(home.getAsJsonArray("banner"))
                .map(e -> articleById.get(e.getAsInt())).collect(Collectors.toList());
        List<Article> popular = new ArrayList<>(articles);
        // List.sort is stable, so articles with equal view counts stay newest first. Views rise
        // with each detail fetch, so this ranking changes while the server runs.
        popular.sort(Comparator.comparingInt((Article x) -> x.views).reversed());
        Article s = articleById.get(home.get("shake").getAsInt());
        // articleID is sent as a string here, while article lists carry it as a number.
        Map<String, Object> shake = map("articleID", String.valueOf(s.articleId), "articleTitle", s.articleTitle,
                "articleType", s.articleType, "articleURL", pageUrl(s), "articleImg", s.articleImagePath,
                "date", date(s, "yyyy-MM-dd"));
        // latestCount and popularCount must not exceed the number of articles, or subList throws
        // and the call answers 400.
        return map("bannerArticleList", banner,
                "articleList", new ArrayList<>(articles.subList(0, home.get("latestCount").getAsInt())),
                "popularArticleList", new ArrayList<>(popular.subList(0, home.get("popularCount").getAsInt())),
                "article", home.get("subjects"), "shake", shake,
                "banner", home.get("shakeImage").getAsString(), "foreshow", home.get("foreshow").getAsString());
    }

    /**
     * Looks up the tag by id and lists the videos in its category, newest first. Episodes count
     * down: with 3 videos the newest is numbered 3 and the oldest 1.
     */
    private Object videoTagDetail(int id) {
        for (JsonElement t : data.getAsJsonArray("videoTags")) {
            if (num(t, "id") != id) {
                continue;
            }
            Category cat = categories.get(num(t, "category"));
            List<Article> videos = filter(x -> x.kind.equals("V") && x.category == cat);
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < videos.size(); i++) {
                Article v = videos.get(i);
                list.add(map("name", v.articleTitle, "episode", "第" + (videos.size() - i) + "期",
                        "duration", v.videoDuration, "imageUrl", v.articleImagePath, "articleId", v.articleId));
            }
            // If several channels share the key, the last one wins. With none, channelName stays
            // null and Gson leaves it out.
            String channelShort = null;
            for (JsonElement c : data.getAsJsonArray("channels")) {
                if (str(c, "key").equals(cat.channel)) {
                    channelShort = str(c, "short");
                }
            }
            return map("videoList", list, "featureImageUrl", "{base}img/videotag/" + id + ".png",
                    "title", str(t, "name"), "description", str(t, "description"), "channelName", channelShort);
        }
        return null;
    }

    private Object articleDetail(Article a) {
        if (a == null) {
            return null;
        }
        // Each detail fetch counts as a view and so feeds the popular list on the home page.
        a.views++;
        List<Category> tags = a.topics.stream().sorted().map(topics::get).collect(Collectors.toList());
        // Other articles in the same category; the first four, newest first, are returned.
        List<Article> related = filter(x -> x.category == a.category && x != a);
        Map<String, Object> d = map("articleUrl", pageUrl(a), "articleFeaturedImage", a.articleImagePath,
                "articleShareImage", a.articleImagePath, "url", pageUrl(a), "articleId", a.articleId,
                "articleTitle", a.articleTitle, "articleImagePath", a.articleImagePath, "articleTag", a.articleTag,
                "articlePublishTime", a.articlePublishTime, "articleSummary", a.articleSummary,
                "articleType", a.articleType, "articleChannel", a.articleChannel, "articleTags", tags,
                "relatedArticleList", new ArrayList<>(related.subList(0, Math.min(4, related.size()))));
        // Only articles with a positive image count, which load() sets only for kind P, get
        // imagesList.
        if (a.images > 0) {
            d.put("imagesList", imageUrls(a));
        }
        return d;
    }

    /**
     * Article 7 with 3 images gives {base}img/article/7-1.png to 7-3.png; the img route answers
     * each with the placeholder.
     */
    private static List<String> imageUrls(Article a) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= a.images; i++) {
            list.add("{base}img/article/" + a.articleId + "-" + i + ".png");
        }
        return list;
    }

    private static String pageUrl(Article a) {
        return "{base}article/" + a.articleId + ".html";
    }

    // ---- app/ ----

    private Object app(String name, Map<String, String> q, Map<String, byte[]> files) {
        User u = null;
        // u is set only for signed calls, so those cases below may use it and the others must not.
        if (SIGNED.contains(name) && (u = signed(q)) == null) {
            return result(110, null);
        }
        switch (name) {
            case "dynamicCode": {
                String tel = q.get("tel");
                if (!validTel(tel)) {
                    return result(104, null);
                }
                // Zero-padded to six digits, so 42 becomes "000042". The code is printed to
                // standard output instead of being sent.
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(tel, code);
                System.out.println("SMS code for " + tel + ": " + code);
                return result(200, null);
            }
            case "register": {
                String tel = q.get("tel");
                // The checks run in order, and the first failure decides: 104 for a malformed
                // number, 105 for a number already registered, 106 for a wrong or missing code.
                int code = !validTel(tel) ? 104 : byTel(tel) != null ? 105
                        : !codeOk(tel, q.get("dynamicCode")) ? 106 : 200;
                return code != 200 ? result(code, null)
                        : result(200, info(newUser(tel, q.get("password"), null, null)));
            }
            case "viceLogin": {
                User found = byTel(q.get("tel"));
                return found != null && found.password.equals(q.get("password"))
                        ? result(200, info(found)) : result(301, null);
            }
            case "loginByThirdParty": {
                // Same "type/openID" key that bind() writes; an openID with no account gives 301.
                User found = boundOpenIds.get(q.get("type") + "/" + q.get("openID"));
                return found == null ? result(301, null) : result(200, info(found));
            }
            case "bindViceAccount": {
                User found = byTel(q.get("tel"));
                if (found == null || !found.password.equals(q.get("password"))) {
                    return result(301, null);
                }
                // 110 means the openID is already bound to some account, and 302 means this
                // account already has an openID of that type.
                if (boundOpenIds.containsKey(q.get("type") + "/" + q.get("openID"))) {
                    return result(110, null);
                }
                if (found.openIds.containsKey(q.get("type"))) {
                    return result(302, null);
                }
                // Third-party nickname and avatar fill only fields that are still empty.
                if (found.nickName.isEmpty()) {
                    found.nickName = q.get("nickname");
                }
                if (found.avatorPath.isEmpty()) {
                    found.avatorPath = q.get("avatorPath");
                }
                bind(found, q);
                return result(200, info(found));
            }
            case "regAndBind": {
                String tel = q.get("tel");
                int code = !validTel(tel) ? 104 : byTel(tel) != null ? 105
                        : boundOpenIds.containsKey(q.get("type") + "/" + q.get("openID")) ? 111
                        : !codeOk(tel, q.get("dynamicCode")) ? 106 : 200;
                if (code != 200) {
                    return result(code, null);
                }
                // Unlike register, the new account takes the nickname and avatar sent with the
                // request.
                User created = newUser(tel, q.get("password"), q.get("nickname"), q.get("avatorPath"));
                bind(created, q);
                return result(200, info(created));
            }
            case "logout":
                // A new token makes every signature built from the old one fail.
                u.token = newToken();
                return result(200, null);
            // Not signed; knowing the SMS code for the number is enough, and the code is used up
            // on success.
            case "updatePassword": {
                User found = byTel(q.get("tel"));
                if (found == null) {
                    return result(104, null);
                }
                if (!codeOk(found.tel, q.get("dynamicCode"))) {
                    return result(106, null);
                }
                smsCodes.remove(found.tel);
                found.password = q.get("password");
                return result(200, null);
            }
            case "GetExplorerData":
                // The key is spelled "catgoryList", and clients must read it that way.
                return result(200, map("topicList", new ArrayList<>(topics.values()),
                        "catgoryList", new ArrayList<>(categories.values())));
            case "getSplashData":
                return result(200, data.get("splash"));
            case "gethomepagedata":
                return result(200, homePageData());
            case "addUserYesOrNo":
            case "getYesOrNoByID": {
                // Both calls return the totals; only addUserYesOrNo votes first, and only for
                // "yes" or "no" exactly, with any other value giving 302.
                YesNo y = yesNoById(Integer.parseInt(q.get("yesOrNoID")));
                if (y == null) {
                    return result(302, null);
                }
                if (name.equals("addUserYesOrNo")) {
                    if (q.get("yesOrNo").equals("yes")) {
                        y.yes++;
                    } else if (q.get("yesOrNo").equals("no")) {
                        y.no++;
                    } else {
                        return result(302, null);
                    }
                }
                // A poll's comments are the ones stored with the poll id as their articleID.
                return result(200, map("total", y.yes + y.no, "yes", y.yes, "no", y.no, "comments", commentsOn(y.id)));
            }
            case "getSubscribeData":
                return result(200, albums(null).stream().map(this::albumInfo).collect(Collectors.toList()));
            case "addUserSubscribe": {
                List<JsonElement> chosen = albums(q.get("subscribeID"));
                // All or nothing: for "a,b,zz" with zz unknown, 2 albums against 3 ids gives 302
                // and adds none. A repeated id such as "a,a" also fails, since it finds one album
                // for two ids.
                if (chosen.size() != ids(q.get("subscribeID")).size()) {
                    return result(302, null);
                }
                for (JsonElement album : chosen) {
                    u.subscribed.add(str(album, "subscribeID"));
                }
                return result(200, null);
            }
            case "delUserSubscribe":
                // Ids not subscribed are ignored.
                u.subscribed.removeAll(ids(q.get("subscribeID")));
                return result(200, null);
            case "getUserSubscribeDetail": {
                // Copied into a local because u is assigned more than once and a lambda needs an
                // effectively final variable.
                User user = u;
                return result(200, albums(null).stream()
                        .filter(album -> user.subscribed.contains(str(album, "subscribeID")))
                        .map(this::albumInfo).collect(Collectors.toList()));
            }
            case "addUserComment": {
                int articleId = Integer.parseInt(q.get("articleID"));
                // parentID is the user id of the person replied to, not a comment id.
                addComment(u, articleId, q.get("articleTitle"), q.get("comment"), q.get("parentID"));
                return result(200, commentsOn(articleId));
            }
            case "getArticleComment":
                return result(200, commentsOn(Integer.parseInt(q.get("articleID"))));
            case "getUserReceiveComment": {
                String userId = q.get("userID");
                if (!users.containsKey(userId)) {
                    return result(110, null);
                }
                List<Comment> list = new ArrayList<>();
                // Inserting at index 0 lists the newest comments first.
                comments.stream().filter(c -> userId.equals(c.toID)).forEach(c -> list.add(0, c));
                return result(200, list);
            }
            case "addFavourite": {
                int articleId = Integer.parseInt(q.get("articleID"));
                u.favourites.remove(articleId);
                // Stored as parsed JSON and returned as an object; malformed text throws, and
                // handle answers it with 400.
                u.favourites.put(articleId, JsonParser.parseString(q.get("articleDetail")));
                return result(200, null);
            }
            case "getFavourite": {
                User user = users.get(q.get("userID"));
                if (user == null) {
                    return result(110, null);
                }
                List<Object> list = new ArrayList<>();
                user.favourites.forEach((id, detail) ->
                        list.add(0, map("articleID", String.valueOf(id), "articleDetail", detail)));
                return result(200, list);
            }
            case "delFavourite":
                u.favourites.remove(Integer.parseInt(q.get("articleID")));
                return result(200, null);
            case "imgUpload": {
                byte[] file = files.get("file");
                if (file == null || file.length == 0) {
                    return result(302, null);
                }
                // Numbered across all users: if no file has been uploaded yet, a PNG from user
                // 1001 is stored as 1001-1.png.
                String stored = u.userID + "-" + (uploads.size() + 1) + (file[0] == (byte) 0xFF ? ".jpg" : ".png");
                uploads.put(stored, file);
                u.avatorPath = "{base}upload/" + stored;
                return result(200, u.avatorPath);
            }
            case "getHotSearchKeywords":
                // Returned bare, without the code and data wrapper that result() adds.
                return data.get("hotKeywords");
            case "voteComment":
            case "voteCommentNot":
                // Votes go to the first comment with that id; an unknown id gives 302.
                for (Comment c : comments) {
                    if (c.commentID.equals(q.get("commentID"))) {
                        if (name.equals("voteComment")) {
                            c.commentVote++;
                        } else {
                            c.commentVoteNot++;
                        }
                        return result(200, null);
                    }
                }
                return result(302, null);
            case "updateUserinfo":
                // Only fields present in the request change; an empty value still overwrites.
                if (q.get("nickName") != null) {
                    u.nickName = q.get("nickName");
                }
                if (q.get("email") != null) {
                    u.email = q.get("email");
                }
                return result(200, null);
            default:
                return null;
        }
    }

    /**
     * With data null, Gson leaves the data key out, so the reply is just {"code":...}.
     */
    private static Map<String, Object> result(int code, Object data) {
        return map("code", code, "data", data);
    }

    private User signed(Map<String, String> q) {
        User u = users.get(q.get("userID"));
        // With token "abc" and time "123", the request's token must equal the lowercase hex md5 of
        // "abc123".
        return u != null && md5(u.token + q.get("time")).equals(q.get("token")) ? u : null;
    }

    private User byTel(String tel) {
        return users.values().stream().filter(u -> u.tel.equals(tel)).findFirst().orElse(null);
    }

    /**
     * Exactly 11 digits, beginning with 1.
     */
    private static boolean validTel(String tel) {
        return tel != null && tel.matches("1\\d{10}");
    }

    private boolean codeOk(String tel, String code) {
        // Checks the code without using it up; newUser and updatePassword remove it.
        return code != null && code.equals(smsCodes.get(tel));
    }

    private User newUser(String tel, String password, String nickName, String avatorPath) {
        smsCodes.remove(tel);
        User u = new User();
        // Ids follow the account count, so with three loaded users the next account is "1004".
        u.userID = String.valueOf(1001 + users.size());
        u.tel = tel;
        u.password = password;
        // Without a nickname, the account gets the fixed prefix plus the last four digits of the
        // phone number, so 13800001234 gets a name ending in 1234.
        u.nickName = nickName == null || nickName.isEmpty() ? "VICE用户" + tel.substring(7) : nickName;
        u.avatorPath = avatorPath == null ? "" : avatorPath;
        users.put(u.userID, u);
        return u;
    }

    private void bind(User u, Map<String, String> q) {
        u.openIds.put(q.get("type"), q.get("openID"));
        boundOpenIds.put(q.get("type") + "/" + q.get("openID"), u);
    }

    private static Map<String, Object> info(User u) {
        return map("token", u.token, "userID", u.userID, "tel", u.tel, "avatorPath", u.avatorPath,
                "nickName", u.nickName, "email", u.email);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private YesNo yesNoById(int id) {
        return yesNos.stream().filter(y -> y.id == id).findFirst().orElse(null);
    }

    /**
     * "a, b,,c" gives [a, b, c]: parts are trimmed and empty ones dropped.
     */
    private static List<String> ids(String list) {
        return Arrays.stream(list.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    /** The subscription albums named in the comma-separated list, or all of them for null. */
    private List<JsonElement> albums(String list) {
        // With a list, albums come back in data.json order, and ids that name no album are
        // skipped.
        List<String> wanted = list == null ? null : ids(list);
        return stream(data.getAsJsonArray("subscriptions"))
                .filter(album -> wanted == null || wanted.contains(str(album, "subscribeID")))
                .collect(Collectors.toList());
    }

    private Map<String, Object> albumInfo(JsonElement album) {
        String id = str(album, "subscribeID");
        return map("subscribeID", id, "title", str(album, "title"), "descr", str(album, "descr"),
                "imgPath", "{base}img/subscribe/" + id + ".png");
    }

    private Comment addComment(User from, int articleId, String articleTitle, String text, String toId) {
        Article article = articleById.get(articleId);
        YesNo poll = yesNoById(articleId);
        User to = toId == null ? null : users.get(toId);
        Comment c = new Comment();
        c.commentID = String.valueOf(comments.size() + 1);
        c.articleID = articleId;
        // Without an explicit title, an article with that id wins over a poll with the same id,
        // and the empty string is used when neither exists.
        c.articleTitle = articleTitle != null ? articleTitle
                : article != null ? article.articleTitle : poll != null ? poll.viceYesOrNo : "";
        c.fromID = from.userID;
        c.from = from.nickName;
        c.fromAvatorPath = from.avatorPath;
        // An unknown recipient id is kept in toID but gives an empty name.
        c.toID = toId == null ? "" : toId;
        c.to = to == null ? "" : to.nickName;
        c.comment = text;
        // Minute precision in the JVM's default time zone.
        c.commentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        comments.add(c);
        return c;
    }

    /** Comments on an article or poll, newest first. */
    private List<Comment> commentsOn(int articleId) {
        List<Comment> list = new ArrayList<>();
        comments.stream().filter(c -> c.articleID == articleId).forEach(c -> list.add(0, c));
        return list;
    }

    // ---- api/push-history/, pages ----

    /** Notifications newer than since, newest first; with none the notifications key is left out. */
    private Map<String, Object> pushHistory(long since) {
        // With since 100 and notifications at 90, 150 and 120, fresh is [150, 120] and the reply's
        // timestamp is "150". With none newer, since is echoed back.
        List<JsonElement> fresh = stream(data.getAsJsonArray("notifications"))
                .filter(n -> n.getAsJsonObject().get("timestamp").getAsLong() > since)
                .sorted(Comparator.comparingLong((JsonElement n) -> n.getAsJsonObject().get("timestamp").getAsLong())
                        .reversed())
                .collect(Collectors.toList());
        Map<String, Object> r = map("timestamp", fresh.isEmpty() ? String.valueOf(since)
                : fresh.get(0).getAsJsonObject().get("timestamp").getAsString());
        if (!fresh.isEmpty()) {
            r.put("notifications", fresh);
        }
        return r;
    }

    private Resp articlePage(Article a, boolean night) {
        if (a == null) {
            return null;
        }
        // Text from data.json is escaped before it goes into the page, while image URLs and the
        // duration are inserted as they are.
        StringBuilder body = new StringBuilder("<p>").append(esc(a.articleChannel)).append(" · ")
                .append(esc(a.articleTag)).append(" · ").append(date(a, "yyyy.MM.dd")).append("</p><p>")
                .append(esc(a.articleSummary)).append("</p>");
        for (String url : imageUrls(a)) {
            body.append("<img src=\"").append(url).append("\">");
        }
        if (a.kind.equals("V")) {
            // The video page is embedded through {base}, which text() resolves along with the rest
            // of the page.
            body.append("<iframe src=\"{base}video/").append(a.articleId).append(".html\"></iframe><p>")
                    .append(a.videoDuration).append("</p>");
        }
        return html(a.articleTitle, night, body.toString());
    }

    private Resp videoPage(Article a) {
        if (a == null || !a.kind.equals("V")) {
            return null;
        }
        // Non-video ids give null and so 404. The player page always uses the dark style.
        return html(a.articleTitle, true, "<video controls poster=\"" + a.articleImagePath + "\"></video><p>"
                + a.videoDuration + "</p>");
    }

    private Resp html(String title, boolean night, String body) {
        // The night flag switches only the background and text colours.
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;" + (night ? "background:#1c1c1c;color:#ddd"
                : "background:#fff;color:#222") + "}img,iframe,video{width:100%;border:0}</style></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return text(200, "text/html; charset=utf-8", page);
    }

    // ---- helpers ----

    private Resp text(int status, String plain) {
        return text(status, "text/plain; charset=utf-8", plain);
    }

    private Resp text(int status, String type, String text) {
        // Every text or JSON body passes through here, so each {base} in data.json or built paths
        // becomes this server's URL.
        return new Resp(status, type, text.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Keys and values alternate, so ("code", 200, "data", x) gives {code=200, data=x}.
     * LinkedHashMap keeps that order in the JSON.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String date(Article a, String format) {
        // The time is in seconds, so it is multiplied by 1000 for Date and formatted in the
        // default time zone.
        return new SimpleDateFormat(format).format(new Date(a.articlePublishTime * 1000));
    }

    private static String esc(String s) {
        // & is replaced first, so the & of entities added later is not escaped again: "a<b"
        // becomes "a&lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                // b & 0xFF turns a negative byte into 0..255, so -1 is written as "ff" and every
                // byte gives exactly two digits.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are skipped, and a repeated name keeps its
            // last value.
            if (eq > 0) {
                into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    /** Text parts go into params, parts with a filename into files, both by part name. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params,
                                       Map<String, byte[]> files) {
        // For "multipart/form-data; boundary=XyZ" the delimiter is "--XyZ"; a quoted boundary
        // loses its quotes.
        byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        // The loop ends at the closing delimiter "--XyZ--", whose next byte is '-', or when no
        // further delimiter is found.
        while (pos >= 0 && pos + boundary.length + 2 <= body.length && body[pos + boundary.length] != '-') {
            // +2 skips the CRLF after the delimiter, and +4 below skips the blank line after the
            // headers.
            int headStart = pos + boundary.length + 2;
            int headEnd = indexOf(body, blank, headStart);
            int next = indexOf(body, boundary, headEnd);
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            // next - 2 drops the CRLF before the next delimiter. If no later delimiter exists,
            // next is -1 and the copy throws, which handle answers with 400.
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher m = PART_NAME.matcher(head);
            if (m.find()) {
                // Parts with a filename go to files as raw bytes, and other parts go to params as
                // UTF-8 text.
                if (head.contains("filename=")) {
                    files.put(m.group(1), content);
                } else {
                    params.put(m.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        // A plain byte-by-byte scan; it returns -1 when the pattern does not occur at or after
        // from.
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until the stream reports its end with -1, collecting every chunk.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
