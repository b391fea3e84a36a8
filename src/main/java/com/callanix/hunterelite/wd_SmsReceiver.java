/*
 * Reads the raw PDUs from the SMS broadcast's extras, decodes each into an SmsMessage, and passes
 * its sender and body to ScrollableTabHost.parseSms.
 */
package com.callanix.hunterelite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * Hands each incoming SMS's sender and body to ScrollableTabHost.parseSms.
 */
public class wd_SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		// Each PDU is handled on its own, so a message split over several PDUs reaches parseSms as
		// separate parts.
		for (int i = 0; i < pdus.length; i++) {
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
			ScrollableTabHost.parseSms(sms.getOriginatingAddress(), sms.getMessageBody());
		}
	}
}
