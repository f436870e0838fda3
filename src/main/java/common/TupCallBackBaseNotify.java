/*
 * Provides an empty implementation of each callback declared by TupCallNotify, so a listener can
 * extend it and override only the events it cares about. The only method with a body is
 * onConfNotify, which writes a verbose log line. No fields or state are kept, so overrides do not
 * need to call super to keep anything consistent.
 */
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
 * Subclass this rather than implementing TupCallNotify directly, so that new interface methods
 * added later still have a default body here.
 */
public class TupCallBackBaseNotify implements TupCallNotify{

	/**
	 * Registration and online-state results are dropped unless a subclass overrides these methods.
	 */
	@Override
	public void onRegisterResult(TupRegisterResult registerResult) {

	}

	@Override
	public void onOnLineStateResult(int accountId, int result) {

	}

	@Override
	public void onImsForwardResult(List<String> ForwardResultList) {

	}

	@Override
	public void onLineStateNotify(OnLineState onLineState) {

	}

	@Override
	public void onReferNotify(int referResult) {

	}

	@Override
	public void onUnSupportConvene(TupUnSupportConvene unSupportConvene) {

	}

	/**
	 * Only the expires value is logged; conf is not used. A subclass that needs the conference
	 * data must override this, and it can skip super to avoid the log line.
	 */
	@Override
	public void onConfNotify(int expires, Conf conf){
		android.util.Log.v("huawei", "onConfNotify:"+expires);
	}

	/**
	 * The license callbacks pass an error code as a plain int, and nothing here inspects it.
	 */
	@Override
	public void onGetLicenseTypeResult(int ErrorCode, int licenseType) {

	}

	@Override
	public void onRefreshLicenseFailed() {

	}

	@Override
	public void onApplyLicenseResult(int ErrorCode) {

	}

	@Override
	public void onReleaseLicenseResult(int ErrorCode) {

	}

	/**
	 * The hold, unhold and call lifecycle methods all receive a TupCall and do nothing with it. An
	 * override decides what, if anything, to keep from that object.
	 */
	@Override
	public void onSessionModified(TupCall call) {

	}

	@Override
	public void onCallHoldSuccess(TupCall call) {

	}

	@Override
	public void onCallHoldFailed(TupCall call) {

	}

	@Override
	public void onCallUnHoldSuccess(TupCall call) {

	}

	@Override
	public void onCallUnHoldFailed(TupCall call) {

	}

	/**
	 * An incoming call is ignored unless this is overridden, because nothing here answers or
	 * rejects it.
	 */
	@Override
	public void onCallComing(TupCall call) {

	}

	@Override
	public void onCallConnected(TupCall call){

	}

	@Override
	public void onCallEnded(TupCall call) {

	}

	@Override
	public void onCallRingBack(TupCall call) {

	}

	@Override
	public void onSessionCodec(TupCall call) {

	}

	@Override
	public void onCallDestroy(TupCall call) {

	}

	@Override
	public void onCallAddVideo(TupCall call) {

	}

	@Override
	public void onCallDelVideo(TupCall call) {

	}

	/**
	 * This gets only the account and call IDs, not a TupCall, so an override must look up the call
	 * itself.
	 */
	@Override
	public void onNoStream(int accountId, int callId) {

	}

	@Override
	public void onDataFramesizeChange(TupCall call) {

	}

	@Override
	public void onVideoFramesizeChange(TupCall call) {

	}

	@Override
	public void onBeKickedOut(KickOutInfo kickoutinfo) {

	}

	/**
	 * The data-channel callbacks from here through onDataReady carry only account IDs, plus an
	 * error code or phase where given.
	 */
	@Override
	public void onBFCPReinited(int accountId) {

	}

	@Override
	public void onDataStopped(int accountId) {

	}

	@Override
	public void onDataReceiving(int accountId) {

	}

	@Override
	public void onDataSending(int accountId) {

	}

	@Override
	public void onDataStartErr(int accountId, int errorCode) {

	}

	@Override
	public void onDataReady(int accountId, int phase) {

	}

	@Override
	public void onDecodeSuccess(DecodeSuccessInfo decodeSuccessInfo) {

	}

	@Override
	public void onPasswordChangedResult(int accountId){

	}

	/**
	 * The quality and statistics callbacks down to onNotifyLocalQosinfo receive their report
	 * objects and discard them.
	 */
	@Override
	public void onNetQualityChange(TupAudioQuality tupaudioquality) {

	}

	@Override
	public void onStatisticMos(int accountId, int iMos) {

	}

	@Override
	public void onVideoOperation(TupCall param) {

	}

	@Override
	public void onAudioHowlStatus(int accountid,int status){

	}

	@Override
	public void onCallUpateRemoteinfo(TupCall call) {

	}

	@Override
	public void onCallViedoResult(TupCall call) {

	}

	@Override
	public void onStatisticNetinfo(TupAudioStatistic audioStatistic) {

	}

	@Override
	public void onVideoStatisticNetinfo(
			TupVideoStatistic videoStatistic) {
	}

	@Override
	public void onVideoQuality(TupVideoQuality param) {
	}

	@Override
	public void onNotifyQosinfo(TupCallQos param) {

	}

	@Override
	public void onNotifyLocalQosinfo(TupCallLocalQos param) {

	}

	/**
	 * Logout is ignored here, so any cleanup on logout has to be done in an override.
	 */
	@Override
	public void onNotifyLogOut() {

	}

	@Override
	public void onSipaccountWmi(List<TupMsgWaitInfo> param) {

	}

	@Override
	public void onNotifyNetAddress(NetAddress param) {

	}

	@Override
	public void onCallStartResult(TupCall call) {

	}


	@Override
	public void onDebugSend(LinkData linkdata) {

	}


	@Override
	public void onVoicemailSubSuc() {

	}


	@Override
	public void onVoicemailSubFal() {

	}


	/**
	 * The dialog info arrives as separate values rather than a TupCall.
	 */
	@Override
	public void onCallDialoginfo(int state, String codecinfo, String referby,
			String remoteDisplayNumber) {
	}

	@Override
	public void onIdoOverBFCPSupport(int callId, int bfcpSuport) {

	}

	@Override
	public void onCallRTPCreated(TupCall call) {

	}

	@Override
	public void onCallRefreshView(TupCall call) {

	}
	@Override
	public void onMobileRouteChange(TupCall call) {

	}

	/**
	 * The transfer success and failure callbacks are empty pairs, so an override must handle both
	 * outcomes if it needs either.
	 */
	@Override
	public void onCallAtdTransferSuccess(TupCall call){

	}

	@Override
	public void onCallAtdTransferFailed(TupCall call){

	}

	@Override
	public void onBeTransferToPresenceConf(TupCall call) {

	}

	@Override
	public void onSetIptServiceSuc(int result) {

	}

	@Override
	public void onSetIptServiceFal(int result) {

	}

	@Override
	public void onCallBldTransferSuccess(TupCall call) {

	}

	@Override
	public void onCallBldTransferFailed(TupCall call) {

	}

	@Override
	public void onServiceRightCfg(List<TupServiceRightCfg> serviceRightCfgList) {

	}

	@Override
	public void onCallBldTransferRecvSucRsp(TupCall call) {

	}

	@Override
	public void onCallGoing(TupCall call) {

	}

	@Override
	public void onCtdInfo(TupCall call) {

	}

	public void onVideoTmmbrSwitch(int accountId, int callId){

	}

	public void onAudioResetRoute(int callId, int rtcpInfo){

	}

	public void onAudioEndFile(int result){

	}

	public void onOnSRTPStateChange(int result, int param){

	}


	@Override
	public void onCallHMEInterfaceErrorInfo(String errorInfo, int callId) {
	}

	/**
	 * AuthType is not imported, so it resolves within package common.
	 */
	@Override
	public void onAuthorizeTypeNotify(int accountId, AuthType authType) {
	}

	/**
	 * DeviceStatus is also not imported and resolves within package common.
	 */
	@Override
	public void onDeviceStatusNotify(DeviceStatus deviceStatus) {

	}
}
