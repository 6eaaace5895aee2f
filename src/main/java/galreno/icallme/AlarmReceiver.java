/*
 * Turns a delivered alarm broadcast into the incoming-call screen. It reads the caller name,
 * number, picture URI and voice file from the extras, logs them, and starts IncomeCall with the
 * same extras.
 */
package galreno.icallme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
   	    // A missing "type" falls back to 1, and it is written back onto the outgoing intent below
   	    // so IncomeCall always receives a value.
   	    int type = intent.getIntExtra("type",1);
        Bundle bundle = new Bundle();
        bundle = intent.getExtras();
        String name = bundle.getString("name");
        String number = bundle.getString("number");
        String picUri = bundle.getString("picUri");
        String voiceFilePath = bundle.getString("voiceFileName");
        
        System.out.println("name!!"+name);
        System.out.println("name!!"+number);
        System.out.println("name!!"+picUri);
        System.out.println("name!!"+voiceFilePath);
        
        Intent i = new Intent(context, IncomeCall.class);
        // NEW_TASK is required because a receiver's context is not an activity and cannot start
        // one in an existing task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_FROM_BACKGROUND);
        i.putExtras(bundle);
        i.putExtra("type", type);
        context.startActivity(i); // 動作
    }

}
