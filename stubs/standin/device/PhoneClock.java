// Device stand-in: the phone's clock as background threads see it. Robolectric's paused clock ends a
// background thread's SystemClock.sleep at once (it moves the clock on instead), so work the app paces
// with sleeps, such as the upload's progress notification, would be over before anyone could see or
// cancel it. On this phone such a sleep takes its real time, as the main looper keeps real time in Phone.
package standin.device;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(SystemClock.class)
public class PhoneClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
