package com.peltadex.android.horizoncalllibrary;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.telephony.TelephonyManager;

import com.peltadex.android.horizoncalllibrary.net.CallStateHolder.CallFlags;
import com.peltadex.android.horizoncalllibrary.requests.ResultCode;
import com.peltadex.android.horizoncalllibrary.transfer.TransferRequest;

/**
 * Rings for an incoming call or transfer.
 */
public class Ringer {

    private Ringtone ringtone;

    /**
     * Rings and answers OK, or answers Busy without ringing while DoNotDisturb is set or a call,
     * of this app or of the phone, is going on.
     */
    public synchronized ResultCode getResult() {
        TelephonyManager tm = (TelephonyManager) Session.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (PreferenceStore.getBoolean(SettingKey.DoNotDisturb) || Session.isInCall() || Session.isCallConnecting()
                || tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return ResultCode.Busy;
        }
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(Session.getContext(),
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        }
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
        return ResultCode.OK;
    }

    /**
     * Makes the transferred caller the current number, then rings.
     */
    public ResultCode startTransfer(TransferRequest request) {
        CallFlags.setCallerUserExt(String.valueOf(request.getCallerId()));
        return getResult();
    }
}
