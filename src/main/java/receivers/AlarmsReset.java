package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import models.RemindNotif;
import models.RemindNotifUtils;

public class AlarmsReset extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
        Log.d("nvin", "alarms been reset ...!");
        Toast.makeText(context, "boot ok !", 2323).show();

		// Every stored alarm is scheduled again after boot. An empty array schedules nothing, but
		// a null array would throw. setAlarm() stores each alarm again, so the list read here is
		// cleared first.
		RemindNotif[] notifs = RemindNotifUtils.getTotalAlarms(context);
		RemindNotifUtils.removeAllAlarms(context);

		for (int k=0 ; k<notifs.length ; k++){
			notifs[k].setAlarm();
		}
    }
}
