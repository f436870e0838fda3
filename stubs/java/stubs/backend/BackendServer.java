// Stand-in for the zhzz backend: HTTP API (appgateway/), file server (fileserver/) and conference server (confserver/) on one localhost port, state in memory.
package stubs.backend;

import com.evlerex.common.proto.PushMessageProto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend the app talks to, on 127.0.0.1. Every request but login, refresh and app info
 * needs a valid {@code access_token} (else 401). Errors answer {"message": "..."}. Lists take
 * {@code page} (0-based), {@code size} (default 10), {@code sort} ("field,desc"), {@code keyword}
 * and any record field as a filter ("a,b" = either value).
 */
public class BackendServer {
    private static final int PAGE_SIZE = 10;
    private static final int EXPIRES_IN = 7200;
    private static final List<String> RESERVED = Arrays.asList("access_token", "page", "size", "sort", "keyword");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final class Session {
        String access;
        String refresh;
        String uuid;
        boolean active;
    }

    private static final class StoredFile {
        String name;
        String type;
        byte[] bytes;
    }

    private static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Req {
        String method;
        Map<String, String> q = new LinkedHashMap<>();
        List<String> path = new ArrayList<>();
        byte[] body;
        String contentType;
        JsonObject user;
        Session session;

        JsonObject json() {
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new HttpError(400, "请求体不是JSON对象");
            }
        }
    }

    private static final class Res {
        final int code;
        final String type;
        final byte[] body;
        final String fileName;

        Res(int code, String type, byte[] body, String fileName) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.fileName = fileName;
        }
    }

    private interface Handler {
        Res handle(Req r) throws Exception;
    }

    private static final class Route {
        String method;
        Pattern pattern;
        boolean auth;
        Handler handler;
    }

    private final List<Route> routes = new ArrayList<>();
    private final JsonObject db;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> areas = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, JsonObject> heartbeats = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private MqttClient mqtt;
    private int seq = 1000;

    private BackendServer(JsonObject db) {
        this.db = db;
        for (JsonElement e : db.getAsJsonArray("users")) {
            users.put(str(e.getAsJsonObject(), "uuid"), e.getAsJsonObject());
        }
        for (JsonElement e : db.getAsJsonArray("areas")) {
            areas.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : db.getAsJsonArray("files")) {
            JsonObject o = e.getAsJsonObject();
            StoredFile f = new StoredFile();
            f.name = str(o, "fileName");
            f.type = str(o, "contentType");
            f.bytes = Base64.getDecoder().decode(str(o, "data"));
            files.put(str(o, "id"), f);
        }
        for (JsonObject ev : list("events")) {
            describe(ev);
        }
        for (JsonObject cam : list("cameras")) {
            cam.addProperty("areaName", str(areas.get(str(cam, "areaId")), "text"));
        }
        routes();
    }

    // ---- lifecycle ----

    /** Starts on 127.0.0.1:port (0 = any free port) with the state seeded from the data file. */
    public static BackendServer start(int port, File data) throws IOException {
        JsonObject db;
        try (Reader reader = new InputStreamReader(Files.newInputStream(data.toPath()), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(reader).getAsJsonObject();
        }
        BackendServer server = new BackendServer(db);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (this) {
            if (mqtt != null) {
                try {
                    if (mqtt.isConnected()) {
                        mqtt.disconnect();
                    }
                    mqtt.close();
                } catch (MqttException e) {
                    log("MQTT close: " + e);
                }
                mqtt = null;
            }
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    // ---- state for tests ----

    /** The last heartbeat of a user: {"lat", "lon", "time"}, or null. */
    public synchronized JsonObject getLastHeartbeat(String uuid) {
        JsonObject hb = heartbeats.get(uuid);
        return hb == null ? null : hb.deepCopy();
    }

    public synchronized List<JsonObject> getEvents() {
        return copies("events");
    }

    public synchronized List<JsonObject> getConferences() {
        return copies("conferences");
    }

    public synchronized List<JsonObject> getAlarms() {
        return db.has("alarms") ? copies("alarms") : new ArrayList<>();
    }

    // ---- routes ----

    private void routes() {
        // HTTP API
        route("POST", "appgateway/auth/login", false, this::login);
        route("POST", "appgateway/auth/refresh", false, this::refresh);
        route("DELETE", "appgateway/users/*/session", true, this::logout);
        route("PUT", "appgateway/users/password", true, this::modifyPassword);
        route("POST", "appgateway/users/*/heartbeats", true, this::heartbeat);
        route("GET", "appgateway/users/*/authareas", true, this::authAreas);
        route("GET", "appgateway/users/*", true, r -> ok(userInfo(user(r.path.get(0)))));
        route("PUT", "appgateway/users/*", true, this::updateUser);
        route("GET", "appgateway/serverconfig", true, r -> ok(db.get("serverConfig")));
        route("GET", "appgateway/apps/*", false, this::appInfo);
        route("GET", "appgateway/newss", true, this::news);
        route("GET", "appgateway/events", true,
                r -> ok(page(filter(list("events"), r.q), r.q,
                        "id,eventName,happenTime,eventCatalogDesc,eventCategoryDesc,handleStatus")));
        route("POST", "appgateway/events", true, this::reportEvent);
        route("POST", "appgateway/eventdisposals", true, this::disposeEvent);
        route("GET", "appgateway/areas/*/children", true, this::areaChildren);
        route("GET", "appgateway/statistics", true, this::statistics);
        route("GET", "appgateway/authareas/*/children", true, this::authAreaChildren);
        route("GET", "appgateway/messages", true,
                r -> ok(page(filter(list("messages"), r.q), r.q,
                        "id,url,messageState,messageTitle,messageBody,createTime,createBy")));
        route("PUT", "appgateway/messages/*/state", true, this::messageState);
        route("GET", "appgateway/missions/count", true, r -> count(list("missions"), r.q));
        route("GET", "appgateway/floatpopulations/count", true, r -> count(list("floatingPopulation"), r.q));
        route("GET", "appgateway/publishs/count", true, r -> count(list("publishRecords"), r.q));
        route("GET", "appgateway/specialgroups", true, r -> {
            JsonObject page = page(filter(list("specialGroups"), r.q), r.q, "id");
            page.remove("content");
            return ok(page);
        });
        route("GET", "appgateway/orgs/*/children", true, this::orgChildren);
        route("GET", "appgateway/orgs/*/members", true, r -> {
            JsonObject page = page(orgMembers(r.path.get(0)), r.q, "id,name,tel,conferenceAccount");
            page.remove("page");
            return ok(page);
        });
        route("GET", "appgateway/orgmembers", true, r -> ok(page(filter(orgMembers(r.q.get("orgId")), r.q, "orgId"),
                r.q, "id,name,tel,conferenceAccount")));
        route("GET", "appgateway/cameras", true, this::cameras);
        route("POST", "appgateway/alarms", true, this::alarm);
        // file server
        route("POST", "fileserver/files", true, this::upload);
        route("POST", "fileserver/images", true, this::upload);
        route("GET", "fileserver/images/*/show", true, r -> file(r, false));
        route("GET", "fileserver/files/*/download", true, r -> file(r, true));
        // conference server
        route("POST", "confserver/conferences", true, this::createConference);
        route("GET", "confserver/conferences/*", true, this::conferenceDetail);
        route("GET", "confserver/conferences", true, this::conferenceList);
    }

    /** path: segments joined by "/", "*" = one path parameter. */
    private void route(String method, String path, boolean auth, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.pattern = Pattern.compile(path.replace("*", "([^/]+)"));
        route.auth = auth;
        route.handler = handler;
        routes.add(route);
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath().replaceAll("^/+", "");
        Res res;
        try {
            r.q = query(ex.getRequestURI().getRawQuery());
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = readAll(ex.getRequestBody());
            res = dispatch(r, path);
        } catch (HttpError e) {
            res = error(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            res = error(500, String.valueOf(e));
        }
        log(r.method + " /" + path + " -> " + res.code);
        ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\""
                    + res.fileName.replace("\"", "") + "\"");
        }
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private synchronized Res dispatch(Req r, String path) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(r.method)) {
                continue;
            }
            for (int i = 1; i <= m.groupCount(); i++) {
                r.path.add(URLDecoder.decode(m.group(i), "UTF-8"));
            }
            if (route.auth) {
                Session s = sessions.get(r.q.get("access_token"));
                if (s == null || !s.active) {
                    throw new HttpError(401, "登录已失效，请重新登录");
                }
                r.session = s;
                r.user = users.get(s.uuid);
            }
            return route.handler.handle(r);
        }
        throw new HttpError(pathKnown ? 405 : 404, "不支持的请求: " + r.method + " /" + path);
    }

    // ---- sessions ----

    private Res login(Req r) {
        JsonObject body = r.json();
        JsonObject user = null;
        for (JsonObject u : users.values()) {
            if (str(u, "loginName").equals(str(body, "loginName"))) {
                user = u;
            }
        }
        if (user == null || !str(user, "password").equals(str(body, "password"))) {
            throw new HttpError(401, "用户名或密码错误");
        }
        boolean busy = false;
        for (Session s : sessions.values()) {
            busy |= s.active && s.uuid.equals(str(user, "uuid"));
        }
        Session session = new Session();
        session.uuid = str(user, "uuid");
        session.access = newToken();
        session.refresh = newToken();
        // Logged in elsewhere: the new session waits for a refresh with its refresh token,
        // which ends the other one.
        session.active = !busy;
        sessions.put(session.access, session);
        JsonObject token = tokens(user, session);
        token.addProperty("uuid", str(user, "uuid"));
        for (String key : new String[]{"loginName", "name", "icon", "conferenceAccount", "conferencePassword", "role"}) {
            token.add(key, user.get(key));
        }
        token.add("orgId", user.get("orgIds"));
        return json(busy ? 409 : 200, token);
    }

    private Res refresh(Req r) {
        JsonObject body = r.json();
        Session session = null;
        for (Session s : sessions.values()) {
            if (s.refresh.equals(str(body, "refreshToken")) && s.uuid.equals(str(body, "userId"))) {
                session = s;
            }
        }
        if (session == null) {
            throw new HttpError(401, "登录已失效，请重新登录");
        }
        final String uuid = session.uuid;
        sessions.values().removeIf(s -> s.uuid.equals(uuid));
        session.access = newToken();
        session.refresh = newToken();
        session.active = true;
        sessions.put(session.access, session);
        return ok(tokens(users.get(uuid), session));
    }

    private JsonObject tokens(JsonObject user, Session session) {
        JsonObject token = new JsonObject();
        token.addProperty("access_token", session.access);
        token.addProperty("refresh_token", session.refresh);
        token.addProperty("token_type", "bearer");
        token.addProperty("expires_in", EXPIRES_IN);
        token.addProperty("scope", "app");
        token.add("topics", user.get("topics"));
        return token;
    }

    private Res logout(Req r) {
        self(r, r.path.get(0));
        sessions.remove(r.session.access);
        return ok(new JsonObject());
    }

    // ---- users ----

    private Res modifyPassword(Req r) {
        JsonObject body = r.json();
        if (!str(r.user, "loginName").equals(str(body, "loginName"))) {
            throw new HttpError(403, "只能修改本人的密码");
        }
        if (!str(r.user, "password").equals(str(body, "oldPassword"))) {
            throw new HttpError(400, "原密码错误");
        }
        if (str(body, "newPassword").length() < 6) {
            throw new HttpError(400, "新密码至少6位");
        }
        r.user.addProperty("password", str(body, "newPassword"));
        return ok(new JsonObject());
    }

    private Res heartbeat(Req r) {
        self(r, r.path.get(0));
        JsonObject location = r.json().getAsJsonObject("location");
        JsonObject hb = new JsonObject();
        hb.add("lat", location == null ? null : location.get("lat"));
        hb.add("lon", location == null ? null : location.get("lon"));
        hb.addProperty("time", now());
        heartbeats.put(str(r.user, "uuid"), hb);
        return ok(new JsonObject());
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject info = project(user, "name,tel,email,position,houseAddress,icon");
        info.add("username", user.get("loginName"));
        JsonArray orgs = new JsonArray();
        for (JsonObject org : list("orgs")) {
            if (strings(user, "orgIds").contains(str(org, "id"))) {
                JsonObject o = new JsonObject();
                o.add("orgName", org.get("text"));
                orgs.add(o);
            }
        }
        info.add("orgs", orgs);
        return info;
    }

    private Res updateUser(Req r) {
        self(r, r.path.get(0));
        List<String> editable = Arrays.asList("name", "tel", "email", "position", "houseAddress", "icon");
        JsonObject body = r.json();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!editable.contains(e.getKey())) {
                throw new HttpError(400, "不能修改的字段: " + e.getKey());
            }
        }
        if (body.has("icon") && !files.containsKey(str(body, "icon"))) {
            throw new HttpError(400, "头像文件不存在");
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            r.user.add(e.getKey(), e.getValue());
        }
        return ok(userInfo(r.user));
    }

    private Res appInfo(Req r) {
        for (JsonObject app : list("apps")) {
            if (str(app, "appCode").equals(r.path.get(0))) {
                return ok(project(app, "versionCode,versionNo,versionDesc,fileId"));
            }
        }
        throw new HttpError(404, "应用不存在");
    }

    // ---- news, messages, counts ----

    private Res news(Req r) {
        List<JsonObject> news = list("news");
        news.sort(Comparator.comparing((JsonObject o) -> str(o, "publishTime")).reversed());
        JsonArray content = new JsonArray();
        for (JsonObject n : news) {
            content.add(project(n, "id,title,icon,hotTopic,publishTime"));
        }
        JsonObject out = new JsonObject();
        out.add("content", content);
        return ok(out);
    }

    private Res messageState(Req r) {
        JsonObject msg = byId("messages", "id", r.path.get(0));
        self(r, str(msg, "receiveObjectId"));
        String state = r.q.get("messageState");
        if (!"0".equals(state) && !"1".equals(state)) {
            throw new HttpError(400, "消息状态只能是0或1");
        }
        msg.addProperty("messageState", state);
        return ok(project(msg, "id,messageState"));
    }

    private Res count(List<JsonObject> records, Map<String, String> q) {
        return new Res(200, "text/plain; charset=utf-8",
                String.valueOf(filter(records, q).size()).getBytes(StandardCharsets.UTF_8), null);
    }

    // ---- events ----

    private void describe(JsonObject ev) {
        JsonObject dict = db.getAsJsonObject("dictionary");
        ev.addProperty("eventCatalogDesc", dict.has(str(ev, "eventCatalog"))
                ? str(dict, str(ev, "eventCatalog")) : str(ev, "eventCatalog"));
        ev.addProperty("eventCategoryDesc", dict.has(str(ev, "eventCategory"))
                ? str(dict, str(ev, "eventCategory")) : str(ev, "eventCategory"));
    }

    private Res reportEvent(Req r) {
        JsonObject ev = r.json();
        if (str(ev, "eventName").isEmpty()) {
            throw new HttpError(400, "事件标题不能为空");
        }
        ev.addProperty("id", "E" + (++seq));
        ev.addProperty("createTime", now());
        if (str(ev, "reporterId").isEmpty()) {
            ev.addProperty("reporterId", str(r.user, "uuid"));
        }
        describe(ev);
        db.getAsJsonArray("events").add(ev);
        return new Res(200, "text/plain; charset=utf-8", str(ev, "id").getBytes(StandardCharsets.UTF_8), null);
    }

    /** handleType:handleStatus -> new handleStatus, new eventStatus. */
    private static final Map<String, String[]> TRANSITIONS = new HashMap<>();

    static {
        TRANSITIONS.put("receive:waitReceive", new String[]{"receive", "handling"});
        TRANSITIONS.put("refuse:waitReceive", new String[]{"refuseAccept", "end"});
        TRANSITIONS.put("submit:receive", new String[]{"replayOver", "handling"});
        TRANSITIONS.put("submit:checking", new String[]{"checkOver", "end"});
    }

    private Res disposeEvent(Req r) {
        JsonObject body = r.json();
        JsonObject ev = byId("events", "id", str(body, "eventId"));
        if (!str(ev, "receivePerson").equals(str(r.user, "uuid"))) {
            throw new HttpError(403, "您不是该事件的处理人");
        }
        String[] next = TRANSITIONS.get(str(body, "handleType") + ":" + str(ev, "handleStatus"));
        if (next == null) {
            throw new HttpError(409, "事件当前状态不能执行该操作");
        }
        ev.addProperty("handleStatus", next[0]);
        ev.addProperty("eventStatus", next[1]);
        ev.addProperty("handleTime", now());
        if (!str(body, "replyContent").isEmpty()) {
            ev.add("replyContent", body.get("replyContent"));
        }
        return ok(project(ev, "id,handleStatus"));
    }

    private Res alarm(Req r) {
        JsonObject alarm = r.json();
        alarm.addProperty("id", "A" + (++seq));
        alarm.addProperty("reporterId", str(r.user, "uuid"));
        alarm.addProperty("createTime", now());
        if (!db.has("alarms")) {
            db.add("alarms", new JsonArray());
        }
        db.getAsJsonArray("alarms").add(alarm);
        return ok(project(alarm, "id"));
    }

    // ---- areas ----

    private JsonObject area(String id) {
        JsonObject area = areas.get(id);
        if (area == null) {
            throw new HttpError(404, "区域不存在: " + id);
        }
        return area;
    }

    private List<JsonObject> children(String parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : areas.values()) {
            if (str(a, "parentId").equals(parentId)) {
                out.add(a);
            }
        }
        return out;
    }

    /** True when the area is the ancestor or the area itself. */
    private boolean within(String id, String ancestor) {
        for (JsonObject a = areas.get(id); a != null; a = areas.get(str(a, "parentId"))) {
            if (str(a, "id").equals(ancestor)) {
                return true;
            }
        }
        return false;
    }

    private Res areaChildren(Req r) {
        String parent = r.path.get(0);
        if (!"root".equals(parent)) {
            area(parent);
        }
        JsonArray out = new JsonArray();
        for (JsonObject a : children("root".equals(parent) ? "" : parent)) {
            out.add(project(a, "id,text"));
        }
        return ok(out);
    }

    private Res statistics(Req r) {
        JsonObject area = area(r.q.get("areaId"));
        String[] people = {"householdNum", "floatingNum", "leftbehindNum", "overseasNum", "realNum"};
        int[] sums = new int[people.length];
        for (JsonObject a : areas.values()) {
            if (a.has("population") && within(str(a, "id"), str(area, "id"))) {
                for (int i = 0; i < people.length; i++) {
                    sums[i] += a.getAsJsonObject("population").get(people[i]).getAsInt();
                }
            }
        }
        JsonObject personList = new JsonObject();
        for (int i = 0; i < people.length; i++) {
            personList.addProperty(people[i], sums[i]);
        }
        int end = 0, handling = 0, waiting = 0;
        for (JsonObject ev : list("events")) {
            if (within(str(ev, "areaId"), str(area, "id"))) {
                String status = str(ev, "eventStatus");
                end += "end".equals(status) ? 1 : 0;
                handling += "handling".equals(status) ? 1 : 0;
                waiting += "waitHandle".equals(status) ? 1 : 0;
            }
        }
        JsonObject stateNums = new JsonObject();
        stateNums.addProperty("endNum", end);
        stateNums.addProperty("handlingNum", handling);
        stateNums.addProperty("waitHandleNum", waiting);
        JsonObject out = new JsonObject();
        out.add("areaName", area.get("text"));
        out.add("personList", personList);
        out.add("stateNums", stateNums);
        return ok(out);
    }

    private JsonObject authItem(JsonObject area, boolean auth) {
        JsonObject item = new JsonObject();
        item.add("id", area.get("id"));
        item.add("areaName", area.get("text"));
        item.addProperty("auth", auth);
        return item;
    }

    /**
     * The tree from the city level down to each authorised area: the areas above it carry their
     * children, the authorised one is marked auth (its children come from authareas/{id}/children).
     */
    private Res authAreas(Req r) {
        JsonObject user = user(r.path.get(0));
        JsonArray top = new JsonArray();
        for (String id : strings(user, "authAreas")) {
            List<JsonObject> chain = new ArrayList<>();
            for (JsonObject a = area(id); a != null; a = areas.get(str(a, "parentId"))) {
                chain.add(0, a);
            }
            if (chain.size() == 1) {
                for (JsonObject child : children(id)) {
                    top.add(authItem(child, true));
                }
                continue;
            }
            JsonArray level = top;
            for (int i = 1; i < chain.size(); i++) {
                JsonObject item = null;
                for (JsonElement e : level) {
                    if (str(e.getAsJsonObject(), "id").equals(str(chain.get(i), "id"))) {
                        item = e.getAsJsonObject();
                    }
                }
                if (item == null) {
                    item = authItem(chain.get(i), false);
                    item.add("children", new JsonArray());
                    level.add(item);
                }
                if (i == chain.size() - 1 || item.get("auth").getAsBoolean()) {
                    item.addProperty("auth", true);
                    item.remove("children");
                    break;
                }
                level = item.getAsJsonArray("children");
            }
        }
        return ok(top);
    }

    private Res authAreaChildren(Req r) {
        String id = area(r.path.get(0)).get("id").getAsString();
        boolean allowed = false;
        for (String auth : strings(r.user, "authAreas")) {
            allowed |= within(id, auth);
        }
        if (!allowed) {
            throw new HttpError(403, "无权查看该区域");
        }
        JsonArray out = new JsonArray();
        for (JsonObject child : children(id)) {
            out.add(authItem(child, true));
        }
        return ok(out);
    }

    // ---- orgs, cameras ----

    private Res orgChildren(Req r) {
        String parent = r.path.get(0);
        if (!"root".equals(parent)) {
            byId("orgs", "id", parent);
        }
        JsonArray out = new JsonArray();
        for (JsonObject org : list("orgs")) {
            if (str(org, "parentId").equals("root".equals(parent) ? "" : parent)) {
                out.add(project(org, "id,text"));
            }
        }
        return ok(out);
    }

    /** The users of an organisation (all users when orgId is empty) as contact records. */
    private List<JsonObject> orgMembers(String orgId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if (orgId == null || orgId.isEmpty() || strings(u, "orgIds").contains(orgId)) {
                JsonObject m = project(u, "name,tel,conferenceAccount");
                m.add("id", u.get("uuid"));
                out.add(m);
            }
        }
        return out;
    }

    private Res cameras(Req r) {
        List<JsonObject> cams = new ArrayList<>();
        String areaId = r.q.get("areaId");
        for (JsonObject cam : list("cameras")) {
            if (areaId == null || within(str(cam, "areaId"), areaId)) {
                cams.add(cam);
            }
        }
        return ok(page(filter(cams, r.q, "areaId"), r.q, "deviceCode,monitorName,deviceTypeDesc,address,areaName"));
    }

    // ---- files ----

    private Res upload(Req r) {
        String contentType = r.contentType == null ? "" : r.contentType;
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!contentType.startsWith("multipart/form-data") || !boundary.find()) {
            throw new HttpError(400, "需要multipart/form-data");
        }
        // ISO-8859-1 maps every byte to one char, so indexes and bytes stay aligned.
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        for (String part : all.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = new String(part.substring(0, headerEnd).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            if (!headers.matches("(?is).*content-disposition:[^\\r\\n]*\\bname=\"file\".*")) {
                continue;
            }
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
            String content = part.substring(headerEnd + 4, part.length() - 2); // CRLF before the delimiter
            StoredFile f = new StoredFile();
            f.name = name.find() ? name.group(1) : "file";
            f.type = type.find() ? type.group(1).trim() : "application/octet-stream";
            f.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            String id = "f" + (++seq);
            files.put(id, f);
            JsonObject info = new JsonObject();
            info.addProperty("id", id);
            info.addProperty("fileName", f.name);
            return ok(info);
        }
        throw new HttpError(400, "缺少文件(file)");
    }

    private Res file(Req r, boolean download) {
        StoredFile f = files.get(r.path.get(0));
        if (f == null) {
            throw new HttpError(404, "文件不存在");
        }
        return new Res(200, f.type, f.bytes, download ? f.name : null);
    }

    // ---- conferences ----

    private Res createConference(Req r) {
        JsonObject conf = r.json();
        JsonArray members = conf.getAsJsonArray("members");
        if (str(conf, "confName").isEmpty()) {
            throw new HttpError(400, "会议名称不能为空");
        }
        if (!conf.has("duration") || conf.get("duration").getAsInt() <= 0) {
            throw new HttpError(400, "会议时长无效");
        }
        if (members == null || members.size() == 0) {
            throw new HttpError(400, "请选择与会人员");
        }
        for (JsonElement m : members) {
            user(str(m.getAsJsonObject(), "memberId"));
        }
        String id = "C" + (++seq);
        conf.addProperty("id", id);
        conf.addProperty("accessCode", String.valueOf(100000 + seq));
        conf.addProperty("creatorId", str(r.user, "uuid"));
        conf.addProperty("createTime", now());
        db.getAsJsonArray("conferences").add(conf);
        for (JsonElement m : members) {
            JsonObject member = users.get(str(m.getAsJsonObject(), "memberId"));
            if (member != r.user) {
                invite(member, conf, r.user);
            }
        }
        return ok(project(conf, "id,accessCode,confName"));
    }

    /** Pushes JOIN_CONFERENCE to the member's topic "<loginName>_mpsApp". */
    private void invite(JsonObject member, JsonObject conf, JsonObject creator) {
        String topic = str(member, "loginName") + "_mpsApp";
        JsonObject content = new JsonObject();
        content.add("conferenceId", conf.get("id"));
        content.add("accessCode", conf.get("accessCode"));
        content.add("createBy", creator.get("name"));
        PushMessageProto.PushMessage message = PushMessageProto.PushMessage.newBuilder()
                .setMessageId(UUID.randomUUID().toString())
                .setMessageType("JOIN_CONFERENCE")
                .setFrom(str(creator, "loginName"))
                .setTo(str(member, "loginName"))
                .setTopic(topic)
                .setContent(GSON.toJson(content))
                .setPushTime(now())
                .build();
        JsonObject config = db.getAsJsonObject("serverConfig");
        try {
            if (mqtt == null || !mqtt.isConnected()) {
                if (mqtt != null) {
                    mqtt.close();
                }
                mqtt = new MqttClient("tcp://" + str(config, "mqttConnect"), "zhzz-backend-" + getPort(),
                        new MemoryPersistence());
                MqttConnectOptions options = new MqttConnectOptions();
                options.setConnectionTimeout(3);
                options.setUserName(str(config, "mqttAccount"));
                options.setPassword(str(config, "mqttPassword").toCharArray());
                mqtt.connect(options);
            }
            mqtt.publish(topic, message.toByteArray(), 1, false);
            log("pushed JOIN_CONFERENCE " + str(conf, "id") + " to " + topic);
        } catch (MqttException e) {
            log("MQTT push to " + topic + " failed: " + e);
        }
    }

    private Res conferenceDetail(Req r) {
        JsonObject conf = byId("conferences", "id", r.path.get(0));
        JsonObject out = project(conf, "confName,createTime,confTheme");
        JsonObject dict = db.getAsJsonObject("dictionary");
        out.addProperty("confTypeDesc", dict.has(str(conf, "confType"))
                ? str(dict, str(conf, "confType")) : str(conf, "confType"));
        JsonArray members = new JsonArray();
        for (JsonElement m : conf.getAsJsonArray("members")) {
            members.add(project(m.getAsJsonObject(), "name"));
        }
        out.add("members", members);
        return ok(out);
    }

    /** memberId: conferences the user was invited to or created. */
    private Res conferenceList(Req r) {
        List<JsonObject> confs = new ArrayList<>();
        String memberId = r.q.get("memberId");
        for (JsonObject conf : list("conferences")) {
            boolean member = memberId == null || memberId.equals(str(conf, "creatorId"));
            for (JsonElement m : conf.getAsJsonArray("members")) {
                member |= str(m.getAsJsonObject(), "memberId").equals(memberId);
            }
            if (member) {
                confs.add(conf);
            }
        }
        JsonObject page = page(filter(confs, r.q, "memberId"), r.q, "id,accessCode,confName");
        page.remove("page");
        return ok(page);
    }

    // ---- lists ----

    /**
     * Keeps the records whose every filter field (query keys other than the paging ones and
     * {@code handled}) holds one of the comma-separated values, and whose text holds the keyword;
     * then sorts by {@code sort}.
     */
    private List<JsonObject> filter(List<JsonObject> records, Map<String, String> q, String... handled) {
        List<JsonObject> out = new ArrayList<>();
        String keyword = q.get("keyword");
        next:
        for (JsonObject o : records) {
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (RESERVED.contains(e.getKey()) || Arrays.asList(handled).contains(e.getKey())) {
                    continue;
                }
                if (!Arrays.asList(e.getValue().split(",")).contains(str(o, e.getKey()))) {
                    continue next;
                }
            }
            if (keyword != null && !keyword.isEmpty()) {
                boolean found = false;
                for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                    found |= f.getValue().isJsonPrimitive() && f.getValue().getAsString().contains(keyword);
                }
                if (!found) {
                    continue;
                }
            }
            out.add(o);
        }
        String sort = q.get("sort");
        if (sort != null && !sort.isEmpty()) {
            String[] s = sort.split(",");
            Comparator<JsonObject> c = Comparator.comparing((JsonObject o) -> str(o, s[0]));
            out.sort(s.length > 1 && "desc".equalsIgnoreCase(s[1]) ? c.reversed() : c);
        }
        return out;
    }

    /** {"content": [records of the page, with the given fields], "page": {...}}. */
    private JsonObject page(List<JsonObject> records, Map<String, String> q, String fields) {
        int number = intParam(q, "page", 0);
        int size = intParam(q, "size", PAGE_SIZE);
        if (number < 0 || size <= 0) {
            throw new HttpError(400, "分页参数无效");
        }
        JsonArray content = new JsonArray();
        for (int i = number * size; i < Math.min(records.size(), (number + 1) * size); i++) {
            content.add(project(records.get(i), fields));
        }
        JsonObject page = new JsonObject();
        page.addProperty("number", number);
        page.addProperty("size", size);
        page.addProperty("totalPages", (records.size() + size - 1) / size);
        page.addProperty("totalElements", records.size());
        JsonObject out = new JsonObject();
        out.add("content", content);
        out.add("page", page);
        return out;
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key)) : def;
        } catch (NumberFormatException e) {
            throw new HttpError(400, "参数无效: " + key);
        }
    }

    // ---- helpers ----

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private List<JsonObject> copies(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(name)) {
            out.add(o.deepCopy());
        }
        return out;
    }

    private JsonObject byId(String listName, String key, String id) {
        for (JsonObject o : list(listName)) {
            if (str(o, key).equals(id)) {
                return o;
            }
        }
        throw new HttpError(404, "记录不存在: " + id);
    }

    private JsonObject user(String uuid) {
        JsonObject user = users.get(uuid);
        if (user == null) {
            throw new HttpError(404, "用户不存在: " + uuid);
        }
        return user;
    }

    /** Only the logged-in user may act on their own records. */
    private static void self(Req r, String uuid) {
        if (!str(r.user, "uuid").equals(uuid)) {
            throw new HttpError(403, "无权操作其他用户的数据");
        }
    }

    private static JsonObject project(JsonObject o, String fields) {
        JsonObject out = new JsonObject();
        for (String f : fields.split(",")) {
            if (o.has(f)) {
                out.add(f, o.get(f));
            }
        }
        return out;
    }

    /** A field as text, "" when absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.get(key) != null && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) {
                    continue;
                }
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Res ok(JsonElement body) {
        return json(200, body);
    }

    private static Res json(int code, JsonElement body) {
        return new Res(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), null);
    }

    private static Res error(int code, String message) {
        JsonObject body = new JsonObject();
        body.add("message", new JsonPrimitive(message));
        return json(code, body);
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }
}
