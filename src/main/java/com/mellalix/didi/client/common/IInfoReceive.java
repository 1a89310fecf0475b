package com.mellalix.didi.client.common;

/**
 * Receives the answer of a request: the body as JSON text and how the request ended.
 */
public interface IInfoReceive {

	/** OK: the server answered status 1; FAILED: any other status or a body that is no JSON; TIMEOUT: no answer. */
	public enum ReceiveMsgType {
		OK, FAILED, TIMEOUT
	}

	public void onMsgReceiver(ResponseObj receiveInfo);

	public static class ResponseObj {
		private String jsonStr;
		private ReceiveMsgType msgType;

		public ResponseObj(String jsonStr, ReceiveMsgType msgType) {
			this.jsonStr = jsonStr;
			this.msgType = msgType;
		}

		public String getJsonStr() {
			return jsonStr;
		}

		public ReceiveMsgType getMsgType() {
			return msgType;
		}
	}
}
