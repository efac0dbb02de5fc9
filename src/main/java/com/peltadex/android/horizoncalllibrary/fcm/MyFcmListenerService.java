/*
 * Receives Firebase Cloud Messaging data pushes and dispatches them on the body_loc_key entry:
 * call pushes go to a CallNotificationThread, message and transfer pushes each to a one-task
 * executor, and conference invites are handled on the calling thread. The protected handlers parse
 * the push data map, whose keys are MessageField values, into numeric routing values. They write
 * those values into the static CallFlags and Session state and then start RingingActivity or
 * ConferenceRingingActivity. Call routing, transfer routing and conference invites go ahead only
 * when Session reports no call in progress or connecting and the telephony state is idle; routing
 * with instruction 15 skips that check.
 */
package com.peltadex.android.horizoncalllibrary.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.IntegerResources;
import com.peltadex.android.horizoncalllibrary.PreferenceStore;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.MessageField;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.WakeLockHelper;
import com.peltadex.android.horizoncalllibrary.account.ProtocolHeader;
import com.peltadex.android.horizoncalllibrary.account.ServerRoutingRequest;
import com.peltadex.android.horizoncalllibrary.background.CallStartTask;
import com.peltadex.android.horizoncalllibrary.calls.CallData;
import com.peltadex.android.horizoncalllibrary.calls.OutgoingCall;
import com.peltadex.android.horizoncalllibrary.model.CallSettings;
import com.peltadex.android.horizoncalllibrary.model.CommunicationType;
import com.peltadex.android.horizoncalllibrary.model.NodeRequest;
import com.peltadex.android.horizoncalllibrary.net.CallStateHolder.CallFlags;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceRingingActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.RingingActivity;
import com.peltadex.android.horizoncalllibrary.layout.ScanQrCodeActvity;
import com.peltadex.android.horizoncalllibrary.notifications.NotificationHelper;
import com.peltadex.android.horizoncalllibrary.requests.ResultCode;
import com.peltadex.android.horizoncalllibrary.results.ServerLookup;
import com.peltadex.android.horizoncalllibrary.support.ConferenceNotifier;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.tasks.VoipRegistrationTask;
import com.peltadex.android.horizoncalllibrary.transfer.MessagePayload;
import com.peltadex.android.horizoncalllibrary.transfer.TransferRequest;
import com.peltadex.android.horizoncalllibrary.transfer.TransferRequestFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Called by Firebase when Push notifications are used
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Tag for each log call in this class; it is the fully qualified class name.
     */
    private static final String logTag = MyFcmListenerService.class.getName();

    /**
     * Called when message is received.
     *
     * @param message represents the data of a message sent from Firebase Cloud Messaging server to the application on a device.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> payload = message.getData();

        if (payload != null) {
            // Dispatch key, matched ignoring case, so "npc" and "NPC" both start the call path; a
            // missing key, an unknown value or a null map is only logged and the push is dropped.
            String instruction = payload.get("body_loc_key");
            if (instruction != null) {
                if (instruction.equalsIgnoreCase("NPC")) {
                    // Incoming Call
                    new CallNotificationThread(this, message).start();
                } else if (instruction.equalsIgnoreCase("NPM")) {
                    // Incoming Message
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    // Each push gets its own single-thread executor; shutdown right after execute
                    // does not cancel the queued task, it lets that task run and then lets the
                    // worker thread end instead of staying idle.
                    executor.execute(new MessageNotificationTask(this, message));
                    executor.shutdown();
                } else if (instruction.equalsIgnoreCase("NPCC")) {
                    // Conference call
                    handleConferenceInvite(message);
                } else if (instruction.equalsIgnoreCase("NPT")) {
                    // Transfer Request
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    // Same one-shot executor pattern as for messages, here running the transfer
                    // task.
                    executor.execute(new TransferNotificationTask(this, message));
                    executor.shutdown();
                } else {
                    Session.logDebug(logTag, "Unknown instruction in Push!");
                }
            } else {
                Session.logDebug(logTag, "No body_loc_key in Push!");
            }
        } else {
            Session.logDebug(logTag, "No Data in Push!");
        }
    }

    /**
     * Handles push notifications for incoming messages and web client redirects.
     *
     * @param remoteMessage the received push
     */
    protected void handleMessage(RemoteMessage remoteMessage) {

        // A push whose instruction field equals the string "72" is treated as a web client
        // redirect; any other value, or no instruction field, takes the message path.
        boolean isWebClientRedirect = false;
        Map<String, String> data = remoteMessage.getData();

        if (data.containsKey(MessageField.instruction.getValue())
                && data.get(MessageField.instruction.getValue()).equals(
                String.valueOf(72))) {
            isWebClientRedirect = true;
        }

        if (isWebClientRedirect) {
            // Both queue ids are read as they are, null if a key is absent, and are stored on
            // ScanQrCodeActvity before connectWebClient is called.
            String phoneToWebClientQueue = data.get("webClientQueue2AppId");
            String webClientToPhoneQueue = data.get("webClientApp2QueueId");
            Session.logDebug(logTag, "Web Client: Push webClientToPhone=" + webClientToPhoneQueue
                    + ", phoneToWebClient=" + phoneToWebClientQueue + ")");
            ScanQrCodeActvity.setWebClientQueues(phoneToWebClientQueue, webClientToPhoneQueue);
            ScanQrCodeActvity.connectWebClient();

        } else {

            String otherUser = data.get(MessageField.senderUserExt.getValue());
            String incomingNumber = Session.lookupContactName(otherUser);
            String previewMessage = remoteMessage.getNotification().getBody();
            String messageId = data.get(MessageField.messageId.getValue());
            // When the contact lookup hands back the extension unchanged, the sender is shown as
            // that extension with a "+" prefix, e.g. 4412345 gives "+4412345"; otherwise the
            // looked-up text is used as is.
            String sender = (incomingNumber.equals(otherUser)) ? "+" + incomingNumber : incomingNumber;

            // The preview starts as a non-group entry with an empty group number and the push's
            // notification body; it is passed to the registration task's process call below, and
            // if its group number is still empty afterwards it falls back to the sender extension.
            final NotificationPreview notificationPreview = new NotificationPreviewImpl();
            notificationPreview.setGroupNumber("");
            notificationPreview.setGroup(false);
            notificationPreview.setPreview(previewMessage);

            if (data.containsKey(MessageField.payload.getValue())) {

                // Only pushes carrying a payload field are rebuilt into a MessagePayload. These
                // parses sit outside the try below, so a missing or non-numeric id field throws
                // NumberFormatException out of handleMessage and no notification is posted.
                MessagePayload messagePayload = new MessagePayload(
                        Long.parseLong(data.get(MessageField.recipientUserExt.getValue())),
                        Long.parseLong(data.get(MessageField.senderUserExt.getValue())),
                        Long.parseLong(data.get(MessageField.headerId.getValue())),
                        Long.parseLong(data.get(MessageField.messageId.getValue())),
                        Long.parseLong(data.get(MessageField.cdrToken.getValue())),
                        Integer.parseInt(data.get(MessageField.senderNodeId.getValue())),
                        0, "");
                messagePayload.setPayload(data.get(MessageField.payload.getValue()));
                // The length comes from getPayloadBytes of the payload just set, so setPayload
                // must run before this line.
                messagePayload.setPayloadLength(messagePayload.getPayloadBytes().length);
                ProtocolHeader ph = new ProtocolHeader((byte) 8, ProtocolHeader.SYNC_WORD);
                messagePayload.setHeader(ph);

                // A push without a received date stores an empty string rather than null.
                messagePayload.setReceivedDate(
                        data.containsKey(MessageField.receivedDate.getValue()) ? data.get(MessageField.receivedDate.getValue()) : "");

                Session.logDebug(logTag, "Push notification for message received with payload: " + messagePayload.toString());
                try {
                    // A thread will start up to process the message when it comes
                    // in, so if it is not running we have to start it up.
                    if (!CallManager.isRegistrationTaskRunning()) {
                        // A fresh task is created only when none is running, with prepare before
                        // execute; process is then called on whichever task
                        // CallManager.registrationTask holds. Any exception from this block is
                        // logged and the notification is still posted.
                        CallManager.registrationTask = new VoipRegistrationTask();
                        CallManager.registrationTask.prepare();
                        CallManager.registrationTask.execute();
                    }
                    CallManager.registrationTask.process(messagePayload, false, notificationPreview);
                    Session.logDebug(logTag, "Push notification for message processed");
                } catch (IOException e) {
                    Session.logError(logTag, "IOException while processing GCM data message", e);
                } catch (Exception e) {
                    Session.logError(logTag, "Exception while processing GCM data message", e);
                }
            }

            if (PreferenceStore.getBoolean(SettingKey.IsLocalModeMessaging)) {
                WakeLockHelper
                        .create((PowerManager) getSystemService(Context.POWER_SERVICE), getResources().getInteger(IntegerResources.Preference_Alarm_Interval))
                        .acquire();
            }

            // Covers both a preview the processing left ungrouped and pushes with no payload at
            // all; the notification is then grouped under the sender extension.
            if (StringUtils.isEmpty(notificationPreview.getGroupNumber())) {
                notificationPreview.setGroupNumber(otherUser);
            }

            // Conference notifications are cleared before the message notification is posted, and
            // MainActivity refreshes its message list only after posting.
            ConferenceNotifier.clear();
            Session.logDebug(logTag, "About to post notification from FCM: " + notificationPreview);
            showNotification(sender, notificationPreview.getPreview(), notificationPreview.getGroupNumber(), messageId);
            MainActivity.refreshMessages();
        }
    }


    /**
     * Stores the routing of an incoming call and sends progress media, unless the device is busy.
     */
    protected int routeIncomingCall(byte instruction, String serverAddress, long conversationId, long numberDialled, short tcpPort, String callerUserExt) {

        int result;
        try {
            long caller;
            // A caller extension that is not a number is logged and routed as caller 0 instead of
            // failing the routing.
            try {
                caller = Long.parseLong(callerUserExt);
            } catch (NumberFormatException e) {
                caller = 0;
                Session.logError(logTag, "NumberFormatException: ", e);
            }

            // validate and normalize run before any shared state is written; an exception from
            // either, or from anything later in the try, is caught below and the method returns
            // Error.
            ServerRoutingRequest routeReq = new ServerRoutingRequest(instruction, serverAddress, conversationId, numberDialled, tcpPort, caller);
            routeReq.validate();
            routeReq.normalize();

            // The conversation id is stored even when the device turns out to be busy and Busy is
            // returned.
            CallFlags.setConversationId(routeReq.getConversationId());

            TelephonyManager tm = (TelephonyManager) Session.getContext().getSystemService(
                    Context.TELEPHONY_SERVICE);

            // Message routing (15) is accepted even while a call is going on
            if (instruction == 15 || (!Session.isInCall() && !Session.isCallConnecting() && tm.getCallState() == TelephonyManager.CALL_STATE_IDLE)) {

                //Here is where we reset the common values of the call
                Session.callPacketLoss = 0f;
                Session.callJitter = 0f;
                Session.callLatency = 0f;

                // getHostAddress gives CallFlags the numeric address text, while the server name
                // is kept separately in the server address.
                InetAddress address = routeReq.getAddress();
                CallFlags.setRemoteAddress(address.getHostAddress());
                CallFlags.setPort(routeReq.getTcpPort());

                CallFlags.numberDialled = routeReq.getNumberDialled();
                CallFlags.setServerAddress(routeReq.getServerAddress());
                CallFlags.quality = routeReq.getQuality();
                CallFlags.serverAddress = routeReq.getServerAddress();

                Session.logDebug(logTag, "(5) SEND PROGRESS");
                // Progress media is sent only after all routing values are in CallFlags;
                // sendProgressMedia returns without doing anything if no media preference is
                // chosen.
                sendProgressMedia(routeReq);
                result = ResultCode.OK.getValue();
            } else {
                result = ResultCode.Busy.getValue();
            }
        } catch (Exception e) {
            result = ResultCode.Error.getValue();
            Session.logError(logTag, "ServerRouting", e);
        }
        return result;
    }

    /**
     * Starts an outgoing progress-media call to "+" plus the conversation id, e.g. conversation 42
     * gives "+42", through a CallStartTask bound to MainActivity's instance; the chosen media URL
     * travels in the OutgoingCall data and isActive tells the task whether Session already treats
     * that number as active.
     */
    private void sendProgressMedia(ServerRoutingRequest routeReq) {
        String url = PreferenceStore.getString(SettingKey.ChosenCustomProgressMedia);
        if (StringUtils.isNotEmpty(url)) {
            // Only .mp3 and .spx media are sent as progress media
            if (url.endsWith(".mp3") || url.endsWith(".spx")) {
                String startDate = DateFormatter.format(GregorianCalendar.getInstance());
                CallData callData = new OutgoingCall("+" + routeReq.getConversationId(),
                        1, "", CommunicationType.ProgressMedia.getValue(),
                        startDate, 5, true, url, "", CallSettings.getDefault(), 0L, false, null, 0);
                boolean isActive = Session.isActiveNumber("+" + routeReq.getConversationId());
                new CallStartTask(MainActivity.getInstance(), 0L, callData, callData.getId(), isActive, 0).execute();
            }
        }
    }

    /**
     * Posts the notification unless notifications are disabled for the sender, or the messages
     * screen is hidden while the sender is the conversation already active there.
     */
    private void showNotification(String sender, String previewMessage, String senderUserExt, String messageId) {

        // The preference key uses "00" plus the extension; for the prefixes checked below that
        // same string becomes phone and is compared as a number against activeGroupNumber,
        // otherwise it is normalized and compared as text against getActiveNumber.
        String from = "00" + senderUserExt;
        String phone = "";
        if (from.startsWith("00999") || from.startsWith("999")) {
            phone = from;
        }
        // A number with no stored NotificationsEnabled setting counts as enabled.
        boolean isEnabled = PreferenceStore.getBooleanOrTrue("NotificationsEnabled" + (StringUtils.isEmpty(phone) ? from : phone));
        boolean isOnMessageActivity = MessagesActivity.isVisible;
        // Null or empty active numbers are treated as "0", so the parse below never sees an empty
        // string.
        String currentActiveNumber = StringUtils.isNullOrEmpty(MessagesActivity.getActiveNumber()) ? "0" : MessagesActivity.getActiveNumber();
        long previousActiveNumber = Long.parseLong(StringUtils.isNullOrEmpty(MessagesActivity.activeGroupNumber) ? "0" : MessagesActivity.activeGroupNumber);
        boolean differentMessageuser = StringUtils.isNotEmpty(phone) ? (Long.parseLong(phone) != previousActiveNumber) : !Session.normalizeNumber(from).equals(currentActiveNumber);
        // Reduces to enabled and (screen visible or different user); e.g. screen hidden and sender
        // equal to the active number gives false, so nothing is posted.
        if (isEnabled && (isOnMessageActivity || (!isOnMessageActivity && differentMessageuser))) {
            NotificationHelper.show(Session.getContext(), senderUserExt, previewMessage, messageId);
        }
    }

    /**
     * Handles the routing push of an incoming message or call. For a call the ringer
     * result is awaited and, if ringing succeeded, the ringing screen is shown.
     */
    protected ResultCode handleIncomingCall(RemoteMessage remoteMessage) {

        ResultCode result;
        Map<String, String> data = remoteMessage.getData();

        // Parsed without guards: a missing or non-numeric instruction, conversation id, number
        // dialled or TCP port throws NumberFormatException out of this method.
        final byte instruction = Byte.valueOf(data.get(MessageField.instruction.getValue()));


        String serverAddress;
        // The fqdn field is preferred; the plain ip field is used only when no fqdn key is
        // present.
        if (data.containsKey(MessageField.fqdn.getValue())) {
            serverAddress = data.get(MessageField.fqdn.getValue());
        } else {
            serverAddress = data.get(MessageField.ip.getValue());
        }

        final long conversationId = Long.valueOf(data.get(MessageField.conversationId.getValue()));
        final long numberDialled = Long.valueOf(data.get(MessageField.numberDialled.getValue()));
        final short tcpPort = Short.valueOf(data.get(MessageField.tcpPort.getValue()));
        final String callerUserExt = data.get(MessageField.callerUserExt.getValue());

        // Message routing only records a NodeRequest string keyed by the caller extension in
        // Session and returns OK without touching call state or the ringer; here callerUserExt
        // must be numeric, unlike in routeIncomingCall, which falls back to 0.
        if (instruction == 15) {
            NodeRequest nodeReq = new NodeRequest(Long.valueOf(callerUserExt), serverAddress, conversationId, tcpPort);
            Session.logDebug(logTag, "Incoming Message Routing: " + nodeReq.toString());
            Session.storeMessageRouting(Long.valueOf(callerUserExt), nodeReq.toString());
            result = ResultCode.OK;
        } else {
            Session.logDebug(logTag, "Incoming Call Routing");
            // Routing runs first so CallFlags hold this call's values before the caller extension
            // is set and the ringer result is read.
            routeIncomingCall(instruction, serverAddress, conversationId, numberDialled, tcpPort, callerUserExt);
            CallFlags.setCallerUserExt(callerUserExt);

            // Only OK from Session.ringer leads to the ringing screen; any other code is logged
            // and returned.
            result = Session.ringer.getResult();
            if (result != ResultCode.OK) {
                Session.logDebug(logTag, "(13) Ringing Failed - Error Code: " + result);
            } else {
                Session.logDebug(logTag, "(13) Ringing finished with " + result);

                // The caller extension set a few lines above is replaced by the formatted current
                // number, which is also the PhoneNumber extra for RingingActivity.
                String phoneNumber = CallFlags.getCurrentNumber();
                phoneNumber = CallFlags.formatNumber(phoneNumber);
                CallFlags.setCallerUserExt(phoneNumber);
                // Instructions 11 and 12 mark the call as video; any other call instruction is
                // audio.
                CallFlags.isVideo = instruction == 11 || instruction == 12;

                Context context = Session.getContext();
                Session.logDebug(logTag, "(14) Showing ringing screen");
                Intent intent = new Intent(context, RingingActivity.class);
                intent.putExtra("PhoneNumber", phoneNumber);
                // The new-task flag lets the activity start from a context that is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        return result;
    }

    protected void handleConferenceInvite(RemoteMessage remoteMessage) {
        TelephonyManager tm = (TelephonyManager) Session.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        // On a busy device the invite is dropped with no reply and no log.
        if (!Session.isInCall() && !Session.isCallConnecting() && tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            Map<String, String> data = remoteMessage.getData();
            // Parsing happens only after the idle check, so a busy device never throws on a
            // malformed invite.
            final byte instruction = Byte.valueOf(data.get(MessageField.instruction.getValue()));
            final long conversationId = Long.valueOf(data.get(MessageField.conversationId.getValue()));
            final String dataCoeffRealTime = data.get(MessageField.dataCoefRealTime.getValue());
            final long numberDialled = Long.valueOf(data.get(MessageField.numberDialled.getValue()));
            final String callerUserExt = data.get(MessageField.callerUserExt.getValue());
            ConferenceNotifier.clear();
            final String conferenceNumber = data.get(MessageField.conferenceNumber.getValue());
            Session.logDebug(logTag, "ClientJoinConference push notification received: instruction: " +
                    instruction + ", callerUserExt:" + callerUserExt + ", conversationId:" + conversationId +
                    ", dataCoefRealTime:" + dataCoeffRealTime + ", conferenceNumber:" + conferenceNumber + ", numberDialled:" + numberDialled);

            Context context = Session.getContext();
            final String formattedConferenceNumber = CallFlags.formatNumber(conferenceNumber);
            final String formattedInviterUserExt = CallFlags.formatNumber(callerUserExt);

            // notifyConference gets the raw conference number, while the activity extras carry the
            // numbers formatted by CallFlags.
            ConferenceNotifier.notifyConference(conferenceNumber);


            Intent intent = new Intent(context, ConferenceRingingActivity.class);
            intent.putExtra("ExtraConferenceNumber", formattedConferenceNumber);
            intent.putExtra("ExtraInviterNumber", formattedInviterUserExt);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    protected int routeTransferRequest(TransferRequest transferRequest) {

        int result;
        try {
            // If the VoIP server name plus domainSuffix cannot be resolved, Error is returned and
            // nothing is stored.
            InetAddress address = InetAddress.getLocalHost();
            try {
                // The lookup name is the transfer's VoIP server plus ServerLookup.domainSuffix;
                // the local-host address set above is replaced on success, and on failure the
                // method returns Error before storing anything.
                String ip = ServerLookup.resolveHost(transferRequest.getVoipServer() + ServerLookup.domainSuffix);
                address = InetAddress.getByName(ip);
            } catch (Exception ex) {
                Session.logDebug(logTag, "Error while resolving voip server for transfer request");
                return ResultCode.Error.getValue();
            }

            // Set before the busy check, so a Busy result still leaves this conversation id in
            // CallFlags.
            CallFlags.setConversationId(transferRequest.getConversationId());

            TelephonyManager tm = (TelephonyManager) Session.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (Session.isInCall() || Session.isCallConnecting() || tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                result = ResultCode.Busy.getValue();
            } else {
                //Here is where we reset the common values of the call
                Session.callPacketLoss = 0f;
                Session.callJitter = 0f;
                Session.callLatency = 0f;

                // The resolved IP becomes the remote address, and the server name goes into both
                // the server address setter and the field.
                CallFlags.setRemoteAddress(address.getHostAddress());
                CallFlags.setPort(transferRequest.getPort());
                CallFlags.numberDialled = transferRequest.getNumberDialled();
                CallFlags.setServerAddress(transferRequest.getVoipServer());
                CallFlags.quality = transferRequest.getQuality();
                CallFlags.serverAddress = transferRequest.getVoipServer();

                result = ResultCode.OK.getValue();
            }

        } catch (Exception e) {
            result = ResultCode.Error.getValue();
            Session.logError(logTag, "ServerRouting", e);
        }
        return result;
    }

    protected ResultCode handleTransferInvite(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        // Every numeric field is parsed without a guard; a missing or non-numeric one throws
        // NumberFormatException before routing starts.
        TransferRequest request = TransferRequestFactory.create(
                Byte.valueOf(data.get(MessageField.instruction.getValue())),
                Long.valueOf(data.get(MessageField.transferInitiatorUserExt.getValue())),
                data.get(MessageField.transferVoIPServer.getValue()),
                Short.valueOf(data.get(MessageField.transferVoIPServerTcpPort.getValue())),
                Short.valueOf(data.get(MessageField.transferVoIPServerUdpPort.getValue())),
                Byte.valueOf(data.get(MessageField.transferVoIPServerCallIndex.getValue())),
                Long.valueOf(data.get(MessageField.transferConversationId.getValue())),
                Byte.valueOf(data.get(MessageField.transferCallerIdType.getValue())),
                Long.valueOf(data.get(MessageField.transferCallerId.getValue())),
                Byte.valueOf(data.get(MessageField.transferQuality.getValue())),
                Long.valueOf(data.get(MessageField.transferNumberDialled.getValue())),
                Byte.valueOf(data.get(MessageField.transferCallRole.getValue()))
        );
        routeTransferRequest(request);
        // Set again because routeTransferRequest returns Error before storing the conversation id
        // when the server cannot be resolved; this keeps CallFlags on this transfer either way.
        CallFlags.setConversationId(request.getConversationId());
        // The result of startTransfer is only returned; the ringing screen below is started
        // whatever it is.
        ResultCode result = Session.ringer.startTransfer(request);

        String phoneNumber = CallFlags.getCurrentNumber();
        phoneNumber = CallFlags.formatNumber(phoneNumber);
        CallFlags.setCallerUserExt(phoneNumber);
        CallFlags.isVideo = false;

        Context context = Session.getContext();
        Session.logDebug(logTag, "(14) Showing ringing (transfer) screen");
        Intent intent = new Intent(context, RingingActivity.class);
        intent.putExtra("PhoneNumber", phoneNumber);
        intent.putExtra("ExtraIsTransfer", true);
        // RingingActivity gets the call role with ExtraIsTransfer set, and video was forced off
        // above for transfers.
        intent.putExtra("ExtraCallRole", request.getCallRole());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return result;
    }
}
