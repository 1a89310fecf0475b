/*
 * Sends requests through BaseRequestInterface to the backend server, started once per class, and
 * to a local socket that never answers, then checks the message type and JSON each receiver gets.
 * Answers come from another thread, so a blocking queue hands them to the test, which waits up to
 * 10 s and fails if none arrives. The right password yields OK with user 79, a wrong one FAILED
 * with the server's message, and a silent server TIMEOUT with a JSON body of status 503.
 */
package com.mellalix.didi.client.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mellalix.didi.client.common.HttpRequestImpl;
import com.mellalix.didi.client.common.IInfoReceive;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.BackendServer;

/** The request layer against the backend stand-in: each outcome reaches the receiver typed. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestInterfaceTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@AfterClass
	public static void stopServer() {
		BackendServer.stop();
	}

	private IInfoReceive.ResponseObj call(String url, Map<String, String> params) throws Exception {
		// Capacity 1: a second answer to one request would make add throw inside the receiver.
		final BlockingQueue<IInfoReceive.ResponseObj> answers = new ArrayBlockingQueue<IInfoReceive.ResponseObj>(1);
		new BaseRequestInterface(new IInfoReceive() {
			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				answers.add(receiveInfo);
			}
		}).request(url, params, false);
		IInfoReceive.ResponseObj answer = answers.poll(10, TimeUnit.SECONDS);
		assertNotNull("no answer reached the receiver", answer);
		return answer;
	}

	private static Map<String, String> login(String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", "13800000079");
		params.put("password", password);
		return params;
	}

	@Test
	public void statusOneIsOk() throws Exception {
		IInfoReceive.ResponseObj answer = call("http://www.app.example/api/user/login", login("driver2014"));
		assertEquals(IInfoReceive.ReceiveMsgType.OK, answer.getMsgType());
		assertEquals("79", new JSONObject(answer.getJsonStr()).getJSONObject("data").getString("userid"));
	}

	@Test
	public void otherStatusIsFailedWithTheServersMessage() throws Exception {
		IInfoReceive.ResponseObj answer = call("http://www.app.example/api/user/login", login("wrong-pass1"));
		assertEquals(IInfoReceive.ReceiveMsgType.FAILED, answer.getMsgType());
		assertEquals("密码错误", new JSONObject(answer.getJsonStr()).getString("info"));
	}

	@Test
	public void twoRequestsInARowEachSendTheirOwnParameters() throws Exception {
		// Capacity 2, one slot per request sent below on the same instance.
		final BlockingQueue<IInfoReceive.ResponseObj> answers = new ArrayBlockingQueue<IInfoReceive.ResponseObj>(2);
		BaseRequestInterface requests = new BaseRequestInterface(new IInfoReceive() {
			@Override
			public void onMsgReceiver(ResponseObj receiveInfo) {
				answers.add(receiveInfo);
			}
		});
		requests.request("http://www.app.example/api/user/login", login("driver2014"), false);
		requests.request("http://www.app.example/api/user/login", login("wrong-pass1"), false);
		// Answers may arrive in either order, so OK answers are counted instead of matched to
		// requests; exactly one proves each request sent its own password, not both the same.
		int ok = 0;
		for (int i = 0; i < 2; i++) {
			IInfoReceive.ResponseObj answer = answers.poll(10, TimeUnit.SECONDS);
			assertNotNull("no answer reached the receiver", answer);
			if (answer.getMsgType() == IInfoReceive.ReceiveMsgType.OK) {
				ok++;
			}
		}
		assertEquals(1, ok);
	}

	@Test
	public void silentServerIsTimeoutWithJsonBody() throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort.
		ServerSocket silent = new ServerSocket(0);
		Thread accepter = new Thread(() -> {
			try (Socket s = silent.accept()) {
				// Holds the accepted connection open for 5 s without sending a byte, so the client
				// waits until its timeout.
				Thread.sleep(5000);
			} catch (Exception ignored) {
			}
		});
		accepter.start();
		int old = HttpRequestImpl.CONNECTION_TIMEOUT;
		// Lowering the shared static timeout to 500 ms lets the request time out well inside the
		// 10 s wait; finally restores it so later tests see the usual value.
		HttpRequestImpl.CONNECTION_TIMEOUT = 500;
		try {
			// Sent with no parameters.
			IInfoReceive.ResponseObj answer = call("http://127.0.0.1:" + silent.getLocalPort() + "/api", null);
			assertEquals(IInfoReceive.ReceiveMsgType.TIMEOUT, answer.getMsgType());
			assertEquals(503, new JSONObject(answer.getJsonStr()).getInt("status"));
		} finally {
			HttpRequestImpl.CONNECTION_TIMEOUT = old;
			silent.close();
		}
	}
}
