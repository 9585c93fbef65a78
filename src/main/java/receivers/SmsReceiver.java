package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import models.User;

/**
 * Approves the account when an incoming SMS holds the verification code that sendVerifyMsg stored.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String code = User.getUserVerifyCode(context);
		if (code.equals("")) {
			return;
		}
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			if (message.getMessageBody().contains(code)) {
				User.setUserApproved(context, true, true, User.getPatientMobile(context));
				return;
			}
		}
	}
}
