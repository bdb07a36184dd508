package com.bririto.emp;

import com.bririto.stub.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the tests under Robolectric with the stand-in business server started before each test and stopped after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected String server;

	@Before
	public void startServer() throws Exception {
		server = "127.0.0.1:" + Server.start(0);
	}

	@After
	public void stopServer() {
		Server.stop();
	}
}
