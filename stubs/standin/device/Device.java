// Device stand-in: the start. main runs this class's one Robolectric test through JUnitCore; the
// test starts the replacement server on its fixed port, launches the app's launcher activity on a
// Phone and does one typed line at a time from standard input, printing the screen after each.
package standin.device;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import standin.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class Device {

    /** The port the app's base URL strings (res/values/api.xml) name. */
    public static final int PORT = 8089;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        var server = ReplacementServer.start(PORT);
        try {
            Phone.pointAppAt(server.port());
            Phone phone = new Phone(false);
            System.out.print(phone.launch());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (!line.isBlank()) {
                    System.out.print(phone.line(line));
                    System.out.flush();
                }
            }
        } finally {
            server.stop();
        }
    }
}
