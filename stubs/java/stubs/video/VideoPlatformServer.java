// Stand-in for the lanvitia airimos video platform: the imos Thrift service on 127.0.0.1, state in memory.
package stubs.video;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvitia.airimos.protocol.AirException;
import com.lanvitia.airimos.protocol.AlarmInfo;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Accounts and cameras: the built-in ones below plus, when stubs/backend-data.json is found, every
 * object there with "deviceCode" (camera, named by "monitorName") and every pair
 * "videoPlatformAccount"/"videoPlatformPassword" (account).
 */
public class VideoPlatformServer implements imos.Iface {
    public static final int DEFAULT_PORT = 8766;

    public static final long ERR_LOGIN = 10001;
    public static final long ERR_SESSION = 10002;
    public static final long ERR_STREAM = 10003;
    public static final long ERR_PARAM = 10004;
    public static final long ERR_BUSY = 10005;
    public static final long ERR_PTZ_LOCKED = 10006;
    public static final long ERR_PRESET = 10007;
    /** The code the app reads as "invalid camera resource". */
    public static final long ERR_CAMERA = 3936;

    private static class Stream {
        String session;
        String camera;
        String begin;
        VideoRecordInfo record;
        String position;
        int bitrate;
        int framerate;
        int resolution;
    }

    private static class PtzLock {
        String session;
        long until;
    }

    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> cameras = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Stream> streams = new HashMap<>();
    private final Map<String, List<VideoRecordInfo>> records = new HashMap<>();
    private final Map<String, String[]> talkbacks = new HashMap<>();
    private final Map<String, PtzLock> ptzLocks = new HashMap<>();
    private final Map<String, TreeMap<Integer, String>> presets = new HashMap<>();
    private final List<AlarmInfo> alarms = new ArrayList<>();

    private TServerSocket socket;
    private TThreadPoolServer server;

    public VideoPlatformServer() {
        accounts.put("video", "video123");
        cameras.put("CAM-0001", "东门广场");
        cameras.put("CAM-0002", "社区服务中心");
        cameras.put("CAM-0003", "滨河路口");
        cameras.put("CAM-0004", "幸福小区北门");
    }

    /** Adds the cameras and video accounts found in the backend's data file. */
    public void seed(File dataJson) {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataJson.toPath()), StandardCharsets.UTF_8)) {
            collect(new JsonParser().parse(reader));
        } catch (Exception e) {
            System.err.println("video platform: " + dataJson + " not read: " + e);
        }
    }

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

    /** Starts on 127.0.0.1:port (0 = any free port), seeded from stubs/backend-data.json when present. */
    public static VideoPlatformServer start(int port) throws TTransportException {
        VideoPlatformServer platform = new VideoPlatformServer();
        File data = new File("stubs/backend-data.json");
        if (data.isFile()) {
            platform.seed(data);
        }
        return platform.listen(port);
    }

    public VideoPlatformServer listen(int port) throws TTransportException {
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
        if (server != null) {
            server.stop();
            socket.close();
        }
    }

    /** Alarms pushed so far, oldest first. */
    public synchronized List<AlarmInfo> getPushedAlarms() {
        return new ArrayList<>(alarms);
    }

    /** Open live and replay streams: token to camera code. */
    public synchronized Map<String, String> getOpenStreams() {
        Map<String, String> open = new HashMap<>();
        for (Map.Entry<String, Stream> e : streams.entrySet()) {
            open.put(e.getKey(), e.getValue().camera);
        }
        return open;
    }

    public synchronized int getSessionCount() {
        return sessions.size();
    }

    public static void main(String[] args) throws Exception {
        VideoPlatformServer platform = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("video platform on 127.0.0.1:" + platform.getPort() + ", cameras " + platform.cameras.keySet());
        Thread.currentThread().join();
    }

    // ---- imos ----

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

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

    private Stream stream(String session, String token, boolean replay) throws AirException {
        checkSession(session);
        Stream s = streams.get(token);
        if (s == null || !s.session.equals(session) || (s.record != null) != replay) {
            throw new AirException(ERR_STREAM, "stream not found: " + token);
        }
        return s;
    }

    /** A closed live stream stays as a recorded file of its camera. */
    private void closeStream(String token) {
        Stream s = streams.remove(token);
        if (s != null && s.record == null) {
            String name = s.camera + "_" + s.begin.replaceAll("[^0-9]", "") + ".mp4";
            records.computeIfAbsent(s.camera, k -> new ArrayList<>()).add(new VideoRecordInfo(name, s.begin, now()));
        }
    }

    private void checkPtz(String session, String camera) throws AirException {
        checkCamera(session, camera);
        PtzLock lock = ptzLocks.get(camera);
        if (lock != null && lock.until > System.currentTimeMillis() && !lock.session.equals(session)) {
            throw new AirException(ERR_PTZ_LOCKED, "PTZ locked by another user");
        }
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
        for (String token : new ArrayList<>(streams.keySet())) {
            if (streams.get(token).session.equals(session)) {
                closeStream(token);
            }
        }
        talkbacks.values().removeIf(t -> t[0].equals(session));
        ptzLocks.values().removeIf(l -> l.session.equals(session));
    }

    @Override
    public synchronized void keepalive(String session) throws AirException {
        checkSession(session);
    }

    @Override
    public synchronized List<String> queryResource(String session, String keyword) throws AirException {
        checkSession(session);
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, String> e : cameras.entrySet()) {
            if (keyword == null || e.getKey().contains(keyword) || e.getValue().contains(keyword)) {
                found.add(e.getKey());
            }
        }
        return found;
    }

    @Override
    public synchronized String startLiveWithTranscode(String session, String cameraCode, boolean useSecondStream,
                                                      int bitrate, int framerate, int resolution) throws AirException {
        checkCamera(session, cameraCode);
        Stream s = new Stream();
        s.session = session;
        s.camera = cameraCode;
        s.begin = now();
        s.bitrate = bitrate;
        s.framerate = framerate;
        s.resolution = resolution;
        String token = token("live");
        streams.put(token, s);
        return token;
    }

    @Override
    public synchronized void stopLive(String session, String streamToken) throws AirException {
        stream(session, streamToken, false);
        closeStream(streamToken);
    }

    @Override
    public synchronized String queryStream(String session, String streamToken) throws AirException {
        checkSession(session);
        Stream s = streams.get(streamToken);
        if (s == null || !s.session.equals(session)) {
            throw new AirException(ERR_STREAM, "stream not found: " + streamToken);
        }
        return s.camera;
    }

    @Override
    public synchronized void changeStream(String session, String streamToken, int bitrate, int framerate,
                                          int resolution) throws AirException {
        Stream s = stream(session, streamToken, false);
        if (bitrate <= 0 || framerate <= 0) {
            throw new AirException(ERR_PARAM, "bitrate and framerate must be positive");
        }
        s.bitrate = bitrate;
        s.framerate = framerate;
        s.resolution = resolution;
    }

    @Override
    public synchronized List<VideoRecordInfo> queryReplay(String session, String cameraCode, String beginTime,
                                                          String endTime) throws AirException {
        checkCamera(session, cameraCode);
        List<VideoRecordInfo> found = new ArrayList<>();
        for (VideoRecordInfo r : records.getOrDefault(cameraCode, Collections.emptyList())) {
            if ((endTime == null || r.getBeginTime().compareTo(endTime) <= 0)
                    && (beginTime == null || r.getEndTime().compareTo(beginTime) >= 0)) {
                found.add(r);
            }
        }
        return found;
    }

    @Override
    public synchronized String startReplayWithTranscode(String session, String cameraCode, VideoRecordInfo record,
                                                        int bitrate, int framerate, int resolution) throws AirException {
        checkCamera(session, cameraCode);
        for (VideoRecordInfo r : records.getOrDefault(cameraCode, Collections.emptyList())) {
            if (record != null && r.getFileName().equals(record.getFileName())) {
                Stream s = new Stream();
                s.session = session;
                s.camera = cameraCode;
                s.begin = now();
                s.record = r;
                s.position = r.getBeginTime();
                s.bitrate = bitrate;
                s.framerate = framerate;
                s.resolution = resolution;
                String token = token("replay");
                streams.put(token, s);
                return token;
            }
        }
        throw new AirException(ERR_PARAM, "record file not found");
    }

    @Override
    public synchronized void stopReplay(String session, String streamToken) throws AirException {
        stream(session, streamToken, true);
        closeStream(streamToken);
    }

    @Override
    public synchronized void dragReplay(String session, String streamToken, String time) throws AirException {
        Stream s = stream(session, streamToken, true);
        if (time == null || time.compareTo(s.record.getBeginTime()) < 0 || time.compareTo(s.record.getEndTime()) > 0) {
            throw new AirException(ERR_PARAM, "time outside the record: " + time);
        }
        s.position = time;
    }

    @Override
    public synchronized String getReplayPos(String session, String streamToken) throws AirException {
        return stream(session, streamToken, true).position;
    }

    @Override
    public synchronized String startTalkback(String session, String cameraCode) throws AirException {
        checkCamera(session, cameraCode);
        for (String[] t : talkbacks.values()) {
            if (t[1].equals(cameraCode)) {
                throw new AirException(ERR_BUSY, "camera is in another talkback");
            }
        }
        String token = token("talk");
        talkbacks.put(token, new String[]{session, cameraCode});
        return token;
    }

    @Override
    public synchronized void stopTalkback(String session, String talkbackToken) throws AirException {
        checkSession(session);
        String[] t = talkbacks.get(talkbackToken);
        if (t == null || !t[0].equals(session)) {
            throw new AirException(ERR_STREAM, "talkback not found");
        }
        talkbacks.remove(talkbackToken);
    }

    @Override
    public synchronized void ptzCommand(String session, String cameraCode, int command, int speed) throws AirException {
        checkPtz(session, cameraCode);
        if (speed < 1 || speed > 9) {
            throw new AirException(ERR_PARAM, "speed must be 1..9");
        }
    }

    @Override
    public synchronized void lockPtz(String session, String cameraCode, int lockSeconds) throws AirException {
        checkPtz(session, cameraCode);
        PtzLock lock = new PtzLock();
        lock.session = session;
        lock.until = System.currentTimeMillis() + lockSeconds * 1000L;
        ptzLocks.put(cameraCode, lock);
    }

    @Override
    public synchronized void unLockPtz(String session, String cameraCode) throws AirException {
        checkPtz(session, cameraCode);
        ptzLocks.remove(cameraCode);
    }

    @Override
    public synchronized void setPreset(String session, String cameraCode, PresetInfo preset) throws AirException {
        checkPtz(session, cameraCode);
        if (preset == null || preset.getPresetValue() <= 0) {
            throw new AirException(ERR_PARAM, "preset value must be positive");
        }
        presets.computeIfAbsent(cameraCode, k -> new TreeMap<>()).put(preset.getPresetValue(), preset.getPresetDesc());
    }

    @Override
    public synchronized List<PresetInfo> queryPreset(String session, String cameraCode) throws AirException {
        checkCamera(session, cameraCode);
        List<PresetInfo> found = new ArrayList<>();
        for (Map.Entry<Integer, String> e : presets.getOrDefault(cameraCode, new TreeMap<>()).entrySet()) {
            PresetInfo p = new PresetInfo();
            p.setPresetValue(e.getKey());
            p.setPresetDesc(e.getValue());
            found.add(p);
        }
        return found;
    }

    @Override
    public synchronized void usePreset(String session, String cameraCode, int presetValue) throws AirException {
        checkPtz(session, cameraCode);
        if (!presets.getOrDefault(cameraCode, new TreeMap<>()).containsKey(presetValue)) {
            throw new AirException(ERR_PRESET, "preset not found: " + presetValue);
        }
    }

    @Override
    public synchronized void delPreset(String session, String cameraCode, int presetValue) throws AirException {
        checkPtz(session, cameraCode);
        if (presets.getOrDefault(cameraCode, new TreeMap<>()).remove(presetValue) == null) {
            throw new AirException(ERR_PRESET, "preset not found: " + presetValue);
        }
    }

    @Override
    public synchronized List<AlarmInfo> getAlarmMessage(String session, int limit) throws AirException {
        checkSession(session);
        List<AlarmInfo> latest = new ArrayList<>();
        for (int i = alarms.size() - 1; i >= 0 && latest.size() < limit; i--) {
            latest.add(alarms.get(i));
        }
        return latest;
    }

    @Override
    public synchronized void pushAlarm(String session, String cameraCode, int alarmType, String alarmDesc)
            throws AirException {
        checkCamera(session, cameraCode);
        alarms.add(new AlarmInfo(cameraCode, alarmType, alarmDesc, now()));
    }
}
