package com.lanvitia.airimos.manager;

import android.os.AsyncTask;

import com.lanvitia.airimos.listener.OnDelPresetListener;
import com.lanvitia.airimos.listener.OnDragReplayListener;
import com.lanvitia.airimos.listener.OnGetAlarmListener;
import com.lanvitia.airimos.listener.OnGetReplayPosListener;
import com.lanvitia.airimos.listener.OnKeepaliveListener;
import com.lanvitia.airimos.listener.OnLockPtzListener;
import com.lanvitia.airimos.listener.OnLoginListener;
import com.lanvitia.airimos.listener.OnLogoutListener;
import com.lanvitia.airimos.listener.OnPtzCommandListener;
import com.lanvitia.airimos.listener.OnPushAlarmListener;
import com.lanvitia.airimos.listener.OnQueryPresetListener;
import com.lanvitia.airimos.listener.OnQueryReplayListener;
import com.lanvitia.airimos.listener.OnQueryResourceListener;
import com.lanvitia.airimos.listener.OnSetPresetListener;
import com.lanvitia.airimos.listener.OnStartLiveListener;
import com.lanvitia.airimos.listener.OnStartReplayListener;
import com.lanvitia.airimos.listener.OnStartTalkbackListener;
import com.lanvitia.airimos.listener.OnStopLiveListener;
import com.lanvitia.airimos.listener.OnStopReplayListener;
import com.lanvitia.airimos.listener.OnStopTalkbackListener;
import com.lanvitia.airimos.listener.OnStreamChangeListener;
import com.lanvitia.airimos.listener.OnUnLockPtzListener;
import com.lanvitia.airimos.listener.OnUsePresetListener;
import com.lanvitia.airimos.obj.TalkbackInfo;
import com.lanvitia.airimos.parameter.LockPtzParam;
import com.lanvitia.airimos.parameter.LoginParam;
import com.lanvitia.airimos.parameter.PtzCommandParam;
import com.lanvitia.airimos.parameter.PushAlarmParam;
import com.lanvitia.airimos.parameter.QueryPresetParam;
import com.lanvitia.airimos.parameter.QueryReplayParam;
import com.lanvitia.airimos.parameter.QueryResourceParam;
import com.lanvitia.airimos.parameter.SetPresetParam;
import com.lanvitia.airimos.parameter.StartLiveParam;
import com.lanvitia.airimos.parameter.StartReplayParam;
import com.lanvitia.airimos.parameter.StreamParam;
import com.lanvitia.airimos.parameter.UseAndDelPresetParam;
import com.lanvitia.airimos.result.TaskResult;

/**
 * Entry point for every server request. Each method builds a new task, starts it and returns it at
 * once. The outcome reaches the listener later, on the main thread, through onPostExecute. An
 * AsyncTask runs only once, so a returned task can be cancelled but never restarted.
 */
public class ServiceManager {
    /**
     * login
     *
     * @param param    params
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask login(LoginParam param, OnLoginListener listener) {
        // Call these methods from the main thread, as AsyncTask requires for executeOnExecutor.
        LoginTask task = new LoginTask(param, listener);
        // The shared thread pool lets requests run in parallel. Plain execute() would queue every
        // task on one serial thread, so a slow request would hold up keepalive and stop calls
        // behind it. Because of this there is no ordering between requests: one started later may
        // finish first.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * logout
     *
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask<Void, Integer, TaskResult> logout(OnLogoutListener listener) {
        // Unlike the other methods, this one returns the typed task, so get() yields a TaskResult
        // without a cast.
        LogoutTask task = new LogoutTask(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * keepalive
     *
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask keepalive(OnKeepaliveListener listener) {
        // Each keepalive is an independent task. If a caller repeats it on a timer, a slow one can
        // overlap the next, because the pool does not serialize them.
        KeepaliveTask task = new KeepaliveTask(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * query cameras
     *
     * @param param    param
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask queryResource(QueryResourceParam param, OnQueryResourceListener listener) {
        QueryResourceTask task = new QueryResourceTask(param, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * start real-time video
     *
     * @param param    param
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask startLive(StartLiveParam param, OnStartLiveListener listener) {
        StartLiveTask task = new StartLiveTask(param, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * stop live
     *
     * @param streamToken streamToken returned by startLive method
     * @param listener    listener
     * @return the AsyncTask request
     */
    public static AsyncTask stopLive(String streamToken, OnStopLiveListener listener) {
        // streamToken must be the string delivered to OnStartLiveListener. A new call opens a new
        // stream, so stop the one with this token.
        StopLiveTask task = new StopLiveTask(streamToken, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * query replay list
     *
     * @param param    param
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask queryReplay(QueryReplayParam param, OnQueryReplayListener listener) {
        QueryReplayTask task = new QueryReplayTask(param, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * start replay
     *
     * @param param    param
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask startReplay(StartReplayParam param, OnStartReplayListener listener) {
        StartReplayTask task = new StartReplayTask(param, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * stop replay
     *
     * @param streamToken streamToken returned by startReplay method
     * @param listener    listener
     * @return the AsyncTask request
     */
    public static AsyncTask stopReplay(String streamToken, OnStopReplayListener listener) {
        // streamToken must be the string delivered to OnStartReplayListener.
        StopReplayTask task = new StopReplayTask(streamToken, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * drag replay
     *
     * @param streamToken streamToken returned by startReplay method
     * @param time        drag time
     * @param listener    listener
     * @return the AsyncTask request
     */
    public static AsyncTask dragReplay(String streamToken, String time, OnDragReplayListener listener) {
        // time is passed on as given and its format is not checked here. streamToken comes from
        // startReplay.
        DragReplayTask task = new DragReplayTask(streamToken, time, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * start talkback
     *
     * @param cameraCode camera code
     * @param listener   listener
     * @return the AsyncTask request
     */
    public static AsyncTask startTalkback(String cameraCode, OnStartTalkbackListener listener) {
        StartTalkbackTask task = new StartTalkbackTask(cameraCode, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * stop talkback
     * @param talkback obj returned by startTalkback method
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask stopTalkback(TalkbackInfo talkback, OnStopTalkbackListener listener) {
        // talkback must be the object delivered by startTalkback, not one built by the caller.
        StopTalkbackTask task = new StopTalkbackTask(talkback, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * ptz command
     *
     * @param param    param
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask ptzCommand(PtzCommandParam param, OnPtzCommandListener listener) {
        PtzCommandTask task = new PtzCommandTask(param, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * lock ptz
     *
     * @param param    param
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask lockPtz(LockPtzParam param, OnLockPtzListener listener) {
        LockPtzTask task = new LockPtzTask(param, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * unlock ptz
     *
     * @param param    param
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask unLockPtz(LockPtzParam param, OnUnLockPtzListener listener) {
        // Takes the same LockPtzParam type as lockPtz.
        UnLockPtzTask task = new UnLockPtzTask(param, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * set preset
     *
     * @param param    param
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask addPreset(SetPresetParam param, OnSetPresetListener listener) {
        // Runs SetPresetTask. Its listener receives only an error code and description, with no
        // preset data.
        SetPresetTask task = new SetPresetTask(param, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * query preset
     *
     * @param param    param
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask queryPreset(QueryPresetParam param, OnQueryPresetListener listener) {
        QueryPresetTask task = new QueryPresetTask(param, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * use preset
     *
     * @param param    param
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask usePreset(UseAndDelPresetParam param, OnUsePresetListener listener) {
        // usePreset and delPreset share the UseAndDelPresetParam type.
        UsePresetTask task = new UsePresetTask(param, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * delete preset
     *
     * @param param    param
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask delPreset(UseAndDelPresetParam param, OnDelPresetListener listener) {
        DelPresetTask task = new DelPresetTask(param, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * get AlarmMessage
     *
     * @param limit    limit
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask getAlarmMessage(int limit, OnGetAlarmListener listener) {
        // limit is forwarded unchanged, with no range check at this level.
        GetAlarmMessageTask task = new GetAlarmMessageTask(limit, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * push AlarmMessage
     *
     * @param param    param
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask pushAlarmMessage(PushAlarmParam param, OnPushAlarmListener listener) {
        PushAlarmMessageTask task = new PushAlarmMessageTask(param, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * change stream
     *
     * @param streamToken       the token returned by startLiveWithTranscode api
     * @param resolutionDesc    resolution
     * @param listener          listener
     * @return the AsyncTask request
     */
    public static AsyncTask changeStream(String streamToken, StreamParam resolutionDesc, OnStreamChangeListener listener){
        // streamToken is the live-stream token delivered by startLive, which calls
        // startLiveWithTranscode.
        ChangeStreamTask task = new ChangeStreamTask(streamToken, resolutionDesc, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * get replay pos
     *
     * @param streamToken streamToken returned by startReplay method
     * @param listener listener
     * @return the AsyncTask request
     */
    public static AsyncTask getReplayPos(String streamToken, OnGetReplayPosListener listener) {
        // streamToken comes from startReplay. Query it again after dragReplay to read the new
        // position.
        GetReplayPosTask task = new GetReplayPosTask(streamToken, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

}
