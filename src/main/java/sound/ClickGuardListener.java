/*
 * Click listener that calls the subclass's onFastClick when a click follows the previous one
 * within intervalMs. For slower clicks it shows a string-resource toast, but only once at least
 * two clicks have been counted since the last toast.
 */
package sound;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

public abstract class ClickGuardListener implements View.OnClickListener {
    private long intervalMs ;
    private String messageName;
    /**
     * Starts at 0, so the first click's elapsed time is the whole uptime since boot, which usually
     * exceeds intervalMs.
     */
    private long lastClickTime = 0L;
    private int clickCount = 0;

    public ClickGuardListener(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public ClickGuardListener(long intervalMs, String messageName) {
        this.intervalMs = intervalMs;
        this.messageName = messageName;
    }

    public abstract void onFastClick();

    @Override
    public void onClick(View v) {
        // Fast clicks are counted too, and only a toast resets the count. With intervalMs 500: a
        // click at 1000 ms is slow with count 1, so nothing happens. A click at 1300 ms is fast
        // and calls onFastClick. A click at 2500 ms is slow with count 3, so it shows the toast
        // and resets to 0.
        clickCount++;
        long currentClickTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentClickTime - lastClickTime;
        if (elapsedTime < intervalMs) {
            onFastClick();
        } else {
            if (clickCount >= 2) {
                clickCount = 0;
                if (messageName != null) {
                    Toast.makeText(v.getContext(), v.getContext().getResources().getIdentifier(messageName, "string", v.getContext().getPackageName()), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(v.getContext(), v.getContext().getResources().getIdentifier("backDoubleClic", "string", v.getContext().getPackageName()), Toast.LENGTH_SHORT).show();
                }

            }
        }
        // Updated after every click, fast or slow, so each interval is measured from the
        // immediately preceding click.
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
