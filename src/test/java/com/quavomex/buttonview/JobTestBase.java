package com.quavomex.buttonview;

import com.quavomex.buttonview.activities.MainActivity;
import com.quavomex.buttonview.activities.MenuActivity;

import example.publisher.PublisherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.Host;

/**
 * Runs a job as a user would: the publisher's stand-in server on this machine, the app on the
 * host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected PublisherServer server;
    protected Host host;

    @Before
    public void startServerAndHost() throws Exception {
        server = PublisherServer.start(443);
        host = new Host();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app from its launcher and follows it to the newsstand. */
    protected MenuActivity startNewsstand() {
        host.start(MainActivity.class);
        host.advance(1000);
        return host.current(MenuActivity.class);
    }
}
