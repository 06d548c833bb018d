/*
 * Broadcast receiver that turns each received broadcast into a Listener.onReceived call, dropping
 * the context and intent. With a null listener, broadcasts are ignored.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallbackReceiver extends BroadcastReceiver {
    private final Listener listener;

    public CallbackReceiver(Listener l) {
        listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceived();
        }
    }

    public interface Listener {
        public void onReceived();
    }

}
