package com.galberia;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.Phone;
import standin.server.ReplacementServer;

/**
 * Base of the app's tests: runs the replacement server in-process on a free loopback port, points
 * the app at it, and gives a Phone (the device stand-in's engine) that launches the app, does the
 * start's typed lines (phone.line("tap ...")) and settles after each; an app exception fails the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ReplacementServer server;
    protected Phone phone;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        Phone.pointAppAt(server.port());
        phone = new Phone(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
