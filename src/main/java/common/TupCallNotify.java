package common;

import java.util.List;

import object.Conf;
import object.DecodeSuccessInfo;
import object.KickOutInfo;
import object.NetAddress;
import object.OnLineState;
import object.TupAudioQuality;
import object.TupAudioStatistic;
import object.TupCallLocalQos;
import object.TupCallQos;
import object.TupMsgWaitInfo;
import object.TupRegisterResult;
import object.TupServiceRightCfg;
import object.TupUnSupportConvene;
import object.TupVideoQuality;
import object.TupVideoStatistic;

import tupsdk.LinkData;
import tupsdk.TupCall;

/**
 * <p> File name : TupCallNotify.java </p>
 * <p> Title: callback </p>
 * <p> Description: subscriptions in the form of callback response TUP service </p>
 */
public interface TupCallNotify {

	/**
	 * Implementors must supply every method. Adding one here forces a change in
	 * TupCallBackBaseNotify and every other implementor.
	 */
	public void onRegisterResult(TupRegisterResult registerResult);

	/**
	 * The result is a raw int; callers compare it against their own codes.
	 */
	public void onOnLineStateResult(int accountId, int result);

	public void onImsForwardResult(List<String> ForwardResultList);

	public void onLineStateNotify(OnLineState onLineState);

	public void onReferNotify(int referResult);

	public void onUnSupportConvene(TupUnSupportConvene unSupportConvene);

	/**
	 * The base adapter logs expires for this event and discards conf.
	 */
	public void onConfNotify(int expires, Conf conf);

	/**
	 * The final modifier on interface parameters binds no implementor; the base adapter drops it.
	 */
	public void onGetLicenseTypeResult(final int ErrorCode,final int licenseType);

	public void onRefreshLicenseFailed();

	public void onApplyLicenseResult(final int ErrorCode);

	public void onReleaseLicenseResult(final int ErrorCode);

	/**
	 * SDK向客户端反馈呼叫建立期间媒体相关的事件
	 * @param call
	 */
	public void onSessionModified(TupCall call);

	/**
	 * 呼叫保持成功 此时客户端只有停止发送媒体，去激活或挂断体现
	 * @param call
	 */
	public void onCallHoldSuccess(TupCall call);

	/**
	 * 呼叫保持失败
	 * @param call
	 */
	public void onCallHoldFailed(TupCall call);

	/**
	 * 重新呼叫成功
	 * @param call
	 */
	public void onCallUnHoldSuccess(TupCall call);

	/**
	 * 重新呼叫失败
	 * @param call
	 */
	public void onCallUnHoldFailed(TupCall call);

	/**
	 * 通知来电
	 * @param call
	 */
	public void onCallComing(TupCall call);

	/**
	 * 通知呼叫接通
	 * @param call
	 */
	public void onCallConnected(TupCall call);

	/**
	 * 通知对端主动挂断
	 * @param call
	 */
	public void onCallEnded(TupCall call);

	/**
	 * 通知回铃音播放
	 * @param call
	 */
	public void onCallRingBack(TupCall call);

	/**
	 * 通知呼叫代码音协商结果
	 * @param call
	 */
	public void onSessionCodec(TupCall call);

	/**
	 * 通知呼叫销毁
	 * @param call
	 */
	public void onCallDestroy(TupCall call);

	/**
	 * 通知视频添加
	 * @param call
	 */
	public void onCallAddVideo(TupCall call);

	/**
	 * 通知视频删除
	 * @param call
	 */
	public void onCallDelVideo(TupCall call);

	/**
	 * 通知无码流
	 * @param accountId
	 * @param callId
	 */
	public void onNoStream(int accountId, int callId);

	/**
	 * 通知数据分辨率变更
	 * @param call
	 */
	public void onDataFramesizeChange(TupCall call);

	/**
	 * 通知视频帧大小
	 * @param call
	 */
	public void onVideoFramesizeChange(TupCall call);

	/**
	 * 被挤下线
	 * @param kickoutinfo
	 */
	public void onBeKickedOut(KickOutInfo kickoutinfo);

	public void onBFCPReinited(int accountId);

	/**
	 * 通知呼叫停止
	 * @param accountId
	 */
	public void onDataStopped(int accountId);

	/**
	 * 通知数据接收
	 * @param accountId
	 */
	public void onDataReceiving(int accountId);

	/**
	 * 通知数据发送
	 * @param accountId
	 */
	public void onDataSending(int accountId);

	/**
	 * 通知数据启动错误
	 * @param accountId
	 * @param errorCode
	 */
	public void onDataStartErr(int accountId, int errorCode);

	/**
	 * 通知数据就绪
	 * @param accountId
	 * @param phase
	 */
	public void onDataReady(int accountId, int phase);

	/**
	 * 通知解码成功
	 * @param decodeSuccessInfo
	 */
	public void onDecodeSuccess(DecodeSuccessInfo decodeSuccessInfo);

	/**
	 * 修改密码结果通知
	 * @param accountId
	 */
	public void onPasswordChangedResult(int accountId);

	/**
	 * 通知网络质量变更
	 * @param tupaudioquality
	 */
	public void onNetQualityChange(TupAudioQuality tupaudioquality);

	/**
	 * MOS评估
	 * @param accountId
	 * @param iMos
	 */
	public void onStatisticMos(int accountId, int iMos);

	/**
	 * Receives the affected TupCall as param.
	 */
	public void onVideoOperation(TupCall param);

	/**
	 * 啸叫告警状态
	 * @param accountid
	 * @param status
	 */
	public void onAudioHowlStatus(int accountid,int status);

	public void onCallUpateRemoteinfo(TupCall call);

	public void onCallViedoResult(TupCall call);

	/**
	 * 音频流量统计信息
	 * @param audioStatistic
	 */
	public void onStatisticNetinfo(TupAudioStatistic audioStatistic);

	public void onVideoStatisticNetinfo(TupVideoStatistic videoStatistic);

	public void onVideoQuality(TupVideoQuality param);
	/**
	 * 呼叫qos信息
	 * @param param
     */

	public void onNotifyQosinfo(TupCallQos param);
	/**
	 * 呼叫本地qos信息
	 * @param param
     */
	public void onNotifyLocalQosinfo(TupCallLocalQos param);

	/**
	 * 通知用户登出事件
	 */
	public void onNotifyLogOut();

	/**
	 * 查询SIP帐号的MWI配置
	 * @param param
     */
	public void onSipaccountWmi(List<TupMsgWaitInfo> param);

	/**
	 * 通知无线网/WLAN切换带来的本地动作
	 * @param param
     */
	public void onNotifyNetAddress(NetAddress param);

	/**
	 * 业务请求响应
	 * @param call
     */
	public void onCallStartResult(TupCall call);

	public void onDebugSend(LinkData linkdata);

	/**
	 * 语音信箱订阅成功
	 */
	public void onVoicemailSubSuc();

	/**
	 * 语音信箱订阅失败
	 */
	public void onVoicemailSubFal();


	/**
	 * Three of the four parameters are Strings. Swapping codecinfo, referby or remoteDisplayNumber
	 * at a call site still compiles, so keep the order state, codecinfo, referby,
	 * remoteDisplayNumber.
	 */
	public void onCallDialoginfo(int state,String codecinfo,String referby,String remoteDisplayNumber);

	public void onIdoOverBFCPSupport(int callId, int bfcpSuport);


	// 呼叫rtp信息
	public void onCallRTPCreated(TupCall call);
	/**
	 * Delivered with the TupCall whose view is affected.
	 */
	public void onCallRefreshView(TupCall call);

	public void onMobileRouteChange(TupCall call);

	// 呼叫超时强制挂断后呼叫外转成功
	public void onCallAtdTransferSuccess(TupCall call);

	// 呼叫超时强制挂断后呼叫外转失败
	public void onCallAtdTransferFailed(TupCall call);

	// 终端上报呼叫被转移后的conferenceid
	public void onBeTransferToPresenceConf(TupCall call);

	// 设置先到先得的iptv业务成功，上报iptv的号码
	public void onSetIptServiceSuc(int result);

	// 设置先到先得的iptv业务失败，上报iptv的号码
	public void onSetIptServiceFal(int result);

	// 呼叫盲转移成功
	public void onCallBldTransferSuccess(TupCall call);

	// 呼叫盲转移失败
	public void onCallBldTransferFailed(TupCall call);

	/**
	 * The whole config list arrives in one call.
	 */
	public void onServiceRightCfg(List<TupServiceRightCfg> serviceRightCfgList);

	public void onCallBldTransferRecvSucRsp(TupCall call);

	/**
	 * @param caller 被咨询转移人
	 */
	public void onCallGoing(TupCall caller);

	public void onCtdInfo(TupCall call);

	/**
	 * 视频TMMBR使能结果通知
	 */
	public void onVideoTmmbrSwitch(int accountId, int callId);

	/**
	 * 音频路由重置通知
	 */
	public void onAudioResetRoute(int callId, int rtcpInfo);

	/**
	 * Reports only an int result, with no call or account ID.
	 */
	public void onAudioEndFile(int result);

	/**
	 * Both values are raw ints and are passed through unchanged.
	 */
	public void onOnSRTPStateChange(int result,int param);

	/**
	 * HME接口错误信息
	 *
	 * @param errorInfo JSON(JavaScript Object Notation) string
	 * @param callId The call ID
	 */
	void onCallHMEInterfaceErrorInfo(String errorInfo, int callId);

	/**
	 * IT授权信息通知
	 * @param accountId the tupsdk login id
	 * @param authType IT的授权信息类型
	 */
	void onAuthorizeTypeNotify(int accountId, AuthType authType);

	/**
	 * 通知终端监测结果
	 * @param deviceStatus
	 */
	void onDeviceStatusNotify(DeviceStatus deviceStatus);

}
