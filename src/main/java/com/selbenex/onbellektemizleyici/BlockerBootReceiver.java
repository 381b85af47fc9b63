/*
 * Starts CCService on every broadcast it receives, whatever the intent's action.
 */
package com.selbenex.onbellektemizleyici;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BlockerBootReceiver extends BroadcastReceiver {
@Override
public void onReceive(Context context, Intent intent) {

 Intent i = new Intent(context, CCService.class);
    context.startService(i);
}
}
