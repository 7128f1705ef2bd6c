/*
 * One shared TCP connection multiplexes HTTP requests. init and addReq queue on the same single
 * writer thread, so a request queued right after init waits for the connect, and a daemon reader
 * thread decodes replies. mPending ties each seq to its HttpParam until a reply, a write failure
 * or close takes it out, and every listener call is posted to the main thread. init must run
 * before addReq, or requests fail at once.
 */
package com.melrevo.net;

import android.os.Handler;
import android.os.Looper;

import com.melrevo.log.ZGLog;
import com.melrevo.net.webproxy.bean.HttpResponse;
import com.melrevo.net.webproxy.buff.IoBuffer;
import com.melrevo.net.webproxy.node.NodeMessage;
import com.melrevo.net.webproxy.util.ProxyHttpUtil;
import com.melrevo.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 经 web 代理节点的 socket 通道:一条 TCP 长连接,请求以 {@link NodeMessage}(16 字节头 + 数据)发送,
 * 数据为 {@link ProxyHttpUtil#UrlToPB} 生成的请求;返回的数据为 {@link HttpResponse}(一个 JSON 字符串),
 * 按 seq 对应到请求的监听(主线程回调)。连接在工作线程上建立,{@link #socketConnect()} 只返回当前状态。
 */
class NetworkSocket {

	private static final String TAG = "NETWORK_SOCKET";
	private static final int CMD_HTTP = 1;
	private static final int CONNECT_TIMEOUT_MS = 10000;
	/**
	 * Payloads of 1024 bytes or more are compressed before sending; 1023 bytes go raw.
	 */
	private static final int COMPRESS_MIN_LEN = 1024;

	private static NetworkSocket sInstance;

	private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
	private final Map<Integer, HttpParam> mPending = new ConcurrentHashMap<Integer, HttpParam>();
	/**
	 * Starts at 1 and grows by one per sent request; it wraps to negative after Integer.MAX_VALUE.
	 */
	private final AtomicInteger mSeq = new AtomicInteger(1);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because the writer, the reader and any caller of socketConnect read it on different
	 * threads.
	 */
	private volatile Socket mSocket;

	private NetworkSocket() {
	}

	static synchronized NetworkSocket getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkSocket();
		}
		return sInstance;
	}

	/**
	 * 连接代理节点(异步);已有连接先关闭
	 */
	void init(final String host, final int port) {
		mWriter.execute(new Runnable() {
			@Override
			public void run() {
				// Closing first fails every request still waiting on the old connection.
				close();
				try {
					Socket socket = new Socket();
					// Blocks the writer for up to ten seconds. On failure mSocket stays null, so
					// later requests fail with socket not connected.
					socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
					socket.setKeepAlive(true);
					mSocket = socket;
					startReader(socket);
					ZGLog.d(TAG, "connected " + host + ":" + port);
				} catch (IOException e) {
					ZGLog.e(TAG, "connect " + host + ":" + port + " failed: " + e);
				}
			}
		});
	}

	/**
	 * 当前是否已连接
	 */
	boolean socketConnect() {
		Socket socket = mSocket;
		// False while a connect is still under way.
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	void addReq(final HttpParam httpParam) {
		mWriter.execute(new Runnable() {
			@Override
			public void run() {
				Socket socket = mSocket;
				if (socket == null || socket.isClosed()) {
					fail(httpParam, "socket not connected");
					return;
				}
				JSONObject headers = new JSONObject(httpParam.getHeadersWithStrMap());
				Map<String, String> body = httpParam.getBodyParams() == null ? null
						: CommonUtils.convertObjMap2StrMap(httpParam.getBodyParams());
				byte[] data = ProxyHttpUtil.UrlToPB(httpParam.getFullUrlByUri(), headers, body,
						httpParam.getStrBody(), httpParam.getByteBody());
				if (data == null) {
					fail(httpParam, "request encode failed");
					return;
				}
				NodeMessage message = new NodeMessage();
				// The seq is taken only once encoding has succeeded.
				int seq = mSeq.getAndIncrement();
				message.setSeq(seq);
				message.setCmdId(CMD_HTTP);
				if (data.length >= COMPRESS_MIN_LEN) {
					message.setDataAndCompress(data);
				} else {
					message.setData(data);
				}
				IoBuffer buffer = IoBuffer.allocate(NodeMessage.PACKAGE_HEAD_LEN + message.getData().length);
				message.writeBuffer(buffer);
				// Registered before writing so that a fast reply from the reader finds its
				// request.
				mPending.put(seq, httpParam);
				try {
					OutputStream out = socket.getOutputStream();
					out.write(buffer.array());
					out.flush();
				} catch (IOException e) {
					mPending.remove(seq);
					fail(httpParam, "socket write failed: " + e);
					// A write error drops the whole connection, which fails every other pending
					// request too.
					close();
				}
			}
		});
	}

	private void startReader(final Socket socket) {
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (true) {
						NodeMessage message = new NodeMessage();
						message.setLen(in.readInt());
						message.setSeq(in.readInt());
						message.setOption(in.readInt());
						message.setCmdId(in.readInt());
						// The length counts the header too: with the 16-byte head, a len of 116
						// leaves 100 data bytes.
						int dataLen = message.getLen() - NodeMessage.PACKAGE_HEAD_LEN;
						// A negative size means the stream is out of step, so the reader stops
						// instead of allocating.
						if (dataLen < 0) {
							throw new IOException("bad package length " + message.getLen());
						}
						byte[] data = new byte[dataLen];
						in.readFully(data);
						message.setDataOnDecoder(data);
						onMessage(message);
					}
				} catch (IOException e) {
					ZGLog.d(TAG, "reader stopped: " + e);
				} finally {
					// Only the current socket is closed, so a reader of an old connection that
					// ends after a reconnect leaves the new one alone.
					if (mSocket == socket) {
						close();
					}
				}
			}
		}, "NetworkSocket-reader");
		// Daemon, so a blocked read never keeps the process alive.
		reader.setDaemon(true);
		reader.start();
	}

	private void onMessage(NodeMessage message) {
		// Replies with an unknown seq, or with one already failed, are dropped.
		final HttpParam httpParam = mPending.remove(message.getSeq());
		if (httpParam == null) {
			return;
		}
		HttpResponse response = new HttpResponse();
		try {
			response.read(IoBuffer.wrap(message.getData()));
		} catch (RuntimeException e) {
			fail(httpParam, "bad response: " + e);
			return;
		}
		final String res = response.getRes();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				INetworkListener listener = httpParam.getListener();
				if (listener == null) {
					return;
				}
				if (res == null) {
					listener.onError("socket response empty");
					return;
				}
				try {
					listener.onFinished(NetworkUtils.buildResponse(httpParam, new JSONObject(res)));
				} catch (JSONException e) {
					listener.onError("socket response parse error: " + e.getMessage());
				}
			}
		});
	}

	private void fail(final HttpParam httpParam, final String error) {
		ZGLog.e(TAG, error);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (httpParam.getListener() != null) {
					httpParam.getListener().onError(error);
				}
			}
		});
	}

	/**
	 * Synchronized because the writer and the reader may both close at once.
	 */
	private synchronized void close() {
		Socket socket = mSocket;
		mSocket = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
		// ConcurrentHashMap allows removing while iterating; a null remove means another thread
		// already took that request.
		for (Integer seq : mPending.keySet()) {
			HttpParam param = mPending.remove(seq);
			if (param != null) {
				fail(param, "socket closed");
			}
		}
	}
}
