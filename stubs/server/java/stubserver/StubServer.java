/*
 * Stand-in for every server that the app calls (the hosts under .example), which cannot be had
 * here. One JDK HttpsServer on 127.0.0.1:443 answers them all, dispatching on the path; the hosts
 * file and the truststore given to the JVM (surefire's argLine) point the app's fixed URLs at it.
 * It keeps its own state and computes each answer from it: the users and the content per
 * language come from stubs/server/data, and what is uploaded is kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    static final File DATA = new File("stubs/server/data");
    static final String[] LANGUAGES = {"en", "fr"};
    static final String[] TYPES = {"manual", "quick_reference", "algorithm", "lecture"};

    /** A user of users.tsv; a username starting with "0" is a teacher. */
    public static final class User {
        final String password;
        final boolean active;
        public int installsUsed;
        final int installsAllowed;
        public final List<JSONObject> preResults = new ArrayList<>();
        final List<JSONObject> postResults = new ArrayList<>();

        User(String password, boolean active, int installsUsed, int installsAllowed) {
            this.password = password;
            this.active = active;
            this.installsUsed = installsUsed;
            this.installsAllowed = installsAllowed;
        }
    }

    private static StubServer running;

    private final HttpsServer server;
    final Map<String, User> users = new HashMap<>();
    final List<JSONObject> userLogs = new ArrayList<>();
    final Map<Integer, String> nicknames = new HashMap<>();
    final Map<String, Integer> forumUids = new HashMap<>();
    /** Thread id to the thread, oldest first; each thread's "posts" holds its posts. */
    final Map<Integer, JSONObject> threads = new LinkedHashMap<>();
    public final String postTestPassword = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
    public int androidBuild = 42;
    public boolean evaluationEnabled = true;
    /** A type whose content changes gets a new version here, over the one in its data file. */
    public final Map<String, Double> versionOverride = new HashMap<>();
    /**
     * Replies given in place of the computed ones, keyed by endpoint and type ("getMaterial.php
     * manual"), as a broken reply would come.
     */
    public final Map<String, Object> replyOverride = new HashMap<>();

    private StubServer() throws Exception {
        for (String line : Files.readAllLines(new File(DATA, "users.tsv").toPath())) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 5) continue;
            users.put(f[0], new User(f[1], f[2].equals("1"), Integer.parseInt(f[3]), Integer.parseInt(f[4])));
        }
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    /** Starts a fresh server, with the state of the data files, in place of any running one. */
    public static synchronized StubServer start() throws Exception {
        stop();
        running = new StubServer();
        running.server.start();
        return running;
    }

    public static synchronized void stop() {
        if (running != null) running.server.stop(0);
        running = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int code = 200;
        try {
            Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                p.putAll(parse(body));
            }
            String path = exchange.getRequestURI().getPath();
            Object answer = answer(path.substring(path.lastIndexOf('/') + 1), p);
            if (answer == null) {
                code = 404;
                reply = "Not found".getBytes(StandardCharsets.UTF_8);
            } else {
                reply = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            map.put(URLDecoder.decode(key, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    /** The user whose name and password both match, or null. */
    private User login(Map<String, String> p) {
        User user = users.get(p.get("uname"));
        return user != null && user.password.equals(p.get("passwd")) ? user : null;
    }

    public synchronized Object answer(String endpoint, Map<String, String> p) throws Exception {
        if (replyOverride.containsKey(endpoint + " " + p.get("type"))) return replyOverride.get(endpoint + " " + p.get("type"));
        switch (endpoint) {
            case "install_dhs.php": {
                User user = login(p);
                if (user == null) return "no";
                if (!user.active) return "inactive";
                if (user.installsUsed >= user.installsAllowed) return "used";
                user.installsUsed++;
                return "Yes";
            }
            case "uninstall_dhs.php": {
                User user = login(p);
                if (user != null && user.installsUsed > 0) user.installsUsed--;
                return "";
            }
            case "getDatabaseInfo.php":
                return databaseInfo();
            case "uploadUserLog.php": {
                JSONArray logs = new JSONObject(p.get("logs")).getJSONArray("logs");
                for (int i = 0; i < logs.length(); i++) userLogs.add(logs.getJSONObject(i));
                return "yes";
            }
            case "checkUserPrePost.php": {
                User user = login(p);
                JSONObject json = new JSONObject().put("status", user == null ? "fail" : "success");
                List<JSONObject> pre = user == null ? new ArrayList<>() : user.preResults;
                List<JSONObject> post = user == null ? new ArrayList<>() : user.postResults;
                return json.put("preTest", pre.size()).put("preTestDate", pre.isEmpty() ? "" : pre.get(pre.size() - 1).getString("exam_date"))
                        .put("postTest", post.size()).put("postTestDate", post.isEmpty() ? "" : post.get(post.size() - 1).getString("exam_date"));
            }
            case "download_dhs_post_password.php": {
                if (login(p) == null) return "Incorrect Username or Password";
                if (p.get("uname").startsWith("0")) return "Only student account can get post test password";
                return postTestPassword;
            }
            case "upload_dhs_pre.php":
            case "upload_dhs_post.php": {
                User user = login(p);
                if (user == null || !p.containsKey("mark") || !p.containsKey("exam_date")) return "n";
                (endpoint.contains("pre") ? user.preResults : user.postResults).add(new JSONObject(p));
                return "y";
            }
            case "getDatabase.php":
                return content(p.get("lang"), p.get("type"));
            case "getMaterial.php":
                return material(p.get("lang"), p.get("type"));
            case "getForumThreadList.php":
                return threadList(Integer.parseInt(p.get("num")), p.getOrDefault("threads", ""));
            case "setForumNickname.php": {
                String nickname = p.getOrDefault("nickname", "").trim();
                if (login(p) == null || nickname.isEmpty()) return new JSONObject().put("uid", 0);
                Integer uid = forumUids.get(p.get("uname"));
                if (uid == null) forumUids.put(p.get("uname"), uid = forumUids.size() + 1);
                nicknames.put(uid, nickname);
                return new JSONObject().put("uid", uid);
            }
            case "createForumThread.php": {
                String nickname = nicknames.get(Integer.parseInt(p.getOrDefault("uid", "0")));
                String title = p.getOrDefault("title", "").trim();
                if (nickname == null || title.isEmpty()) return new JSONObject().put("thread_id", 0);
                return new JSONObject().put("thread_id", addThread(nickname, title, p.getOrDefault("content", "")));
            }
            case "getForumPostList.php": {
                JSONObject thread = threads.get(Integer.parseInt(p.get("thread_id")));
                return new JSONObject().put("posts", thread == null ? new JSONArray() : thread.getJSONArray("posts"));
            }
            default:
                return null;
        }
    }

    private JSONObject databaseInfo() throws Exception {
        JSONObject info = new JSONObject();
        for (String lang : LANGUAGES) {
            JSONObject perLanguage = new JSONObject();
            for (String type : TYPES) {
                double version = versionOverride.getOrDefault(type, content(lang, type).getDouble("version"));
                // algorithm's content is all in its rows: it has no material to download
                String size = type.equals("algorithm") ? "" : String.format(Locale.US, "%.1f KB", material(lang, type).length / 1024.0);
                perLanguage.put(type, new JSONObject().put("version", version).put("file_size", size));
            }
            info.put(lang, perLanguage);
        }
        JSONArray controller = new JSONArray().put(new JSONObject().put("name", "evaluation").put("enable", evaluationEnabled ? 1 : 0));
        return new JSONObject().put("android_build", androidBuild).put("database_info", info).put("controller", controller);
    }

    /** The rows of one content type, with its version, as the data file holds them. */
    private JSONObject content(String lang, String type) throws IOException, JSONException {
        if (!Arrays.asList(LANGUAGES).contains(lang) || !Arrays.asList(TYPES).contains(type)) throw new IOException("No such content");
        return new JSONObject(new String(Files.readAllBytes(new File(DATA, lang + "/" + type + ".json").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * A zip of the type's folder and of the files that both languages share, each directory entry
     * before what it holds.
     */
    private byte[] material(String lang, String type) throws IOException {
        if (!Arrays.asList(LANGUAGES).contains(lang) || !Arrays.asList(TYPES).contains(type)) throw new IOException("No such content");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, new File(DATA, lang + "/" + type), "");
            addToZip(zip, new File(DATA, "shared/" + type), "");
        }
        return bytes.toByteArray();
    }

    private void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    /** Threads newest first, leaving out the ids given, at most num of them. */
    private JSONObject threadList(int num, String except) throws JSONException {
        List<String> skip = Arrays.asList(except.split(","));
        List<JSONObject> all = new ArrayList<>(threads.values());
        JSONArray list = new JSONArray();
        for (int i = all.size() - 1; i >= 0 && list.length() < num; i--) {
            JSONObject thread = all.get(i);
            if (skip.contains(String.valueOf(thread.getInt("thread_id")))) continue;
            JSONObject row = new JSONObject(thread.toString());
            row.remove("posts");
            list.put(row);
        }
        return new JSONObject().put("threads", list);
    }

    /** Adds a thread whose first post is its content; answers its id. */
    public synchronized int addThread(String nickname, String title, String content) throws JSONException {
        int id = threads.size() + 1;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TRADITIONAL_CHINESE).format(new Date());
        JSONArray posts = new JSONArray().put(new JSONObject().put("nickname", nickname).put("created_time", now).put("content", content));
        threads.put(id, new JSONObject().put("thread_id", id).put("channel", 1).put("category", 1).put("title", title)
                .put("created_by", nickname).put("created_time", now).put("last_reply_time", now)
                .put("num_read", 0).put("num_post", 1).put("latest", now).put("posts", posts));
        return id;
    }

    public synchronized User user(String username) {
        return users.get(username);
    }

    public synchronized List<JSONObject> userLogs() {
        return new ArrayList<>(userLogs);
    }
}
