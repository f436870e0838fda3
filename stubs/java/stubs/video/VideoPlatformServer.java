// Stand-in for the lanvitia airimos video platform: the imos Thrift service on 127.0.0.1, state in memory.
package stubs.video;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvitia.airimos.protocol.AirException;
import com.lanvitia.airimos.protocol.PresetInfo;
import com.lanvitia.airimos.protocol.VideoRecordInfo;
import com.lanvitia.airimos.protocol.imos;

import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Accounts and cameras come from stubs/backend-data.json: every object there with "deviceCode" is a
 * camera (named by "monitorName"), every pair "videoPlatformAccount"/"videoPlatformPassword" an account.
 */
public class VideoPlatformServer implements imos.Iface {
    private static final long ERR_LOGIN = 10001;
    private static final long ERR_SESSION = 10002;
    private static final long ERR_STREAM = 10003;
    private static final long ERR_PARAM = 10004;
    /** The code the app reads as "invalid camera resource". */
    private static final long ERR_CAMERA = 3936;

    /** An alarm pushed for a camera. */
    public static class Alarm {
        public final String cameraCode;
        public final int alarmType;
        public final String alarmDesc;

        Alarm(String cameraCode, int alarmType, String alarmDesc) {
            this.cameraCode = cameraCode;
            this.alarmType = alarmType;
            this.alarmDesc = alarmDesc;
        }
    }

    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> cameras = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** Open live and replay streams: token to {session, camera}. */
    private final Map<String, String[]> streams = new HashMap<>();
    private final List<Alarm> alarms = new ArrayList<>();

    private TServerSocket socket;
    private TThreadPoolServer server;

    private synchronized void collect(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                collect(item);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("deviceCode") && o.get("deviceCode").isJsonPrimitive()) {
                String code = o.get("deviceCode").getAsString();
                cameras.put(code, o.has("monitorName") ? o.get("monitorName").getAsString() : code);
            }
            if (o.has("videoPlatformAccount") && o.has("videoPlatformPassword")) {
                accounts.put(o.get("videoPlatformAccount").getAsString(), o.get("videoPlatformPassword").getAsString());
            }
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                collect(entry.getValue());
            }
        }
    }

    /** Starts on 127.0.0.1:port (0 = any free port), seeded from stubs/backend-data.json. */
    public static VideoPlatformServer start(int port) throws Exception {
        VideoPlatformServer platform = new VideoPlatformServer();
        File data = new File("stubs/backend-data.json");
        try (Reader reader = new InputStreamReader(Files.newInputStream(data.toPath()), StandardCharsets.UTF_8)) {
            platform.collect(JsonParser.parseReader(reader));
        }
        return platform.listen(port);
    }

    private VideoPlatformServer listen(int port) throws TTransportException {
        socket = new TServerSocket(new InetSocketAddress("127.0.0.1", port));
        server = new TThreadPoolServer(new TThreadPoolServer.Args(socket)
                .processor(new imos.Processor(this))
                .executorService(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "video-platform");
                    t.setDaemon(true);
                    return t;
                })));
        Thread serving = new Thread(server::serve, "video-platform-accept");
        serving.setDaemon(true);
        serving.start();
        return this;
    }

    public int getPort() {
        return socket.getServerSocket().getLocalPort();
    }

    public void stop() {
        server.stop();
        socket.close();
    }

    /** Alarms pushed so far, oldest first. */
    public synchronized List<Alarm> getPushedAlarms() {
        return new ArrayList<>(alarms);
    }

    /** Open live and replay streams: token to camera code. */
    public synchronized Map<String, String> getOpenStreams() {
        Map<String, String> open = new HashMap<>();
        for (Map.Entry<String, String[]> e : streams.entrySet()) {
            open.put(e.getKey(), e.getValue()[1]);
        }
        return open;
    }

    public synchronized int getSessionCount() {
        return sessions.size();
    }

    // ---- imos ----

    private static String token(String kind) {
        return kind + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    private void checkSession(String session) throws AirException {
        if (session == null || !sessions.containsKey(session)) {
            throw new AirException(ERR_SESSION, "session invalid or expired");
        }
    }

    private void checkCamera(String session, String camera) throws AirException {
        checkSession(session);
        if (camera == null || !cameras.containsKey(camera)) {
            throw new AirException(ERR_CAMERA, "camera resource not found: " + camera);
        }
    }

    private String[] stream(String session, String token) throws AirException {
        checkSession(session);
        String[] s = streams.get(token);
        if (s == null || !s[0].equals(session)) {
            throw new AirException(ERR_STREAM, "stream not found: " + token);
        }
        return s;
    }

    @Override
    public synchronized String login(String userName, String password) throws AirException {
        if (userName == null || password == null || !password.equals(accounts.get(userName))) {
            throw new AirException(ERR_LOGIN, "user name or password wrong");
        }
        String session = token("session");
        sessions.put(session, userName);
        return session;
    }

    @Override
    public synchronized void logout(String session) throws AirException {
        checkSession(session);
        sessions.remove(session);
        streams.values().removeIf(s -> s[0].equals(session));
    }

    @Override
    public synchronized String startLiveWithTranscode(String session, String cameraCode, boolean useSecondStream,
                                                      int bitrate, int framerate, int resolution) throws AirException {
        checkCamera(session, cameraCode);
        String token = token("live");
        streams.put(token, new String[]{session, cameraCode});
        return token;
    }

    @Override
    public synchronized void stopLive(String session, String streamToken) throws AirException {
        stream(session, streamToken);
        streams.remove(streamToken);
    }

    @Override
    public synchronized String queryStream(String session, String streamToken) throws AirException {
        return stream(session, streamToken)[1];
    }

    /** A replay is of a past period: begin before end, end not after now ("yyyy-MM-dd HH:mm:ss"). */
    @Override
    public synchronized String startReplayWithTranscode(String session, String cameraCode, VideoRecordInfo record,
                                                        int bitrate, int framerate, int resolution) throws AirException {
        checkCamera(session, cameraCode);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        if (record == null || record.getBeginTime() == null || record.getEndTime() == null
                || record.getBeginTime().compareTo(record.getEndTime()) >= 0 || record.getEndTime().compareTo(now) > 0) {
            throw new AirException(ERR_PARAM, "record period invalid");
        }
        String token = token("replay");
        streams.put(token, new String[]{session, cameraCode});
        return token;
    }

    @Override
    public synchronized void setPreset(String session, String cameraCode, PresetInfo preset) throws AirException {
        checkCamera(session, cameraCode);
        if (preset == null || preset.getPresetValue() <= 0) {
            throw new AirException(ERR_PARAM, "preset value must be positive");
        }
    }

    @Override
    public synchronized void pushAlarm(String session, String cameraCode, int alarmType, String alarmDesc)
            throws AirException {
        checkCamera(session, cameraCode);
        alarms.add(new Alarm(cameraCode, alarmType, alarmDesc));
    }
}
