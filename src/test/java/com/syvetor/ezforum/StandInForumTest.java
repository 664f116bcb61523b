package com.syvetor.ezforum;

import org.junit.After;
import org.junit.Before;

import forumstub.ForumServer;

/** Runs the stand-in forum server around each test; a test may stop it and start it again. */
abstract class StandInForumTest {
	ForumServer server;

	@Before
	public void startServer() throws Exception {
		server = ForumServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
