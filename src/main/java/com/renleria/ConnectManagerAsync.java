package com.renleria;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Runs one URL request on a worker thread and reports CONNECT, then COMPLETE or ERROR, through a
 * handler on its own HandlerThread, so listeners never run on the caller's thread.
 */
public class ConnectManagerAsync {
	// event message
	private static final int CONNECT = 0;
	private static final int COMPLETE = 1;
	private static final int ERROR = -1;

	// listener
	private OnConnectConnectListener mOnConnectConnectListener;
	private OnConnectCompleteListener mOnConnectCompleteListener;
	private OnConnectErrorListener mOnConnectErrorListener;

	// handler
	EventHandler mHandler;

	// interface of connect request
	public interface OnConnectConnectListener {
		void onConnectConnect(ConnectManagerAsync client);
	};

	// interface of connect completion
	public interface OnConnectCompleteListener {
		void onConnectComplete(ConnectManagerAsync client, Object obj);
	};

	// interface of connect error
	public interface OnConnectErrorListener {
		void onConnectError(ConnectManagerAsync client, Exception e);
	}

	// request connection completion from external
	public void download(final String url) {
		// Each call starts a new HandlerThread and replaces mHandler, so the listeners for this
		// download run on the new thread's looper.
		HandlerThread ht = new HandlerThread("Rintail");
		ht.start();
		this.mHandler = new EventHandler(ht.getLooper());

		// Thread
		new Thread(new Runnable() {
			// internal networking thread
			public void run() {
				// The worker gets its own looper here; it is quit before Looper.loop at the end, so
				// the loop returns at once and the thread ends after the result has been sent.
				Looper.prepare();
				try {
					URL sourceURL = null;
					URLConnection connection = null;
					int responseCode = -1;

					// request connection to server
					sendMessage(CONNECT);

					sourceURL = new URL(url);

					connection = sourceURL.openConnection();

					// The cast assumes an http or https URL; any other scheme throws
					// ClassCastException, which is reported as ERROR.
					HttpURLConnection httpConnection = (HttpURLConnection) connection;
					httpConnection.setConnectTimeout(1500);
					// getResponseCode performs the request itself and blocks until the server
					// answers or the connection fails.
					responseCode = httpConnection.getResponseCode();
					if (responseCode != HttpURLConnection.HTTP_OK) {
						httpConnection.disconnect();
					}
					
					// COMPLETE is sent with no object, so onConnectComplete receives a null obj,
					// whatever the response code was.
					sendMessage(COMPLETE);
					
				} catch (Exception e) {
					// error
					sendMessage(ERROR, e);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	// message sender
	private void sendMessage(int what, Object obj) {
		// obj travels in Message.obj; for ERROR it must be an Exception, because the handler casts
		// it.
		Message msg = mHandler.obtainMessage(what, obj);
		mHandler.sendMessage(msg);
	}

	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.sendMessage(msg);
	}

	// set event listener
	public void setOnConnectConnectListener(OnConnectConnectListener listener) {
		this.mOnConnectConnectListener = listener;
	}

	public void setOnConnectCompleteListener(OnConnectCompleteListener listener) {
		this.mOnConnectCompleteListener = listener;
	}

	public void setOnConnectErrorListener(OnConnectErrorListener listener) {
		this.mOnConnectErrorListener = listener;
	}

	// event handler
	private class EventHandler extends Handler {

		private ConnectManagerAsync mManager;

		public EventHandler(ConnectManagerAsync manager) {
			mManager = manager;
		}

		public EventHandler(Looper l) {
			super(l);
			mManager = ConnectManagerAsync.this;
		}

		/**
		 * Each listener is null-checked, so an event with no listener set is dropped without
		 * error.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECT:
				if (mOnConnectConnectListener != null) {
					mOnConnectConnectListener.onConnectConnect(this.mManager);
				}
				break;
			case COMPLETE:
				if (mOnConnectCompleteListener != null) {
					mOnConnectCompleteListener.onConnectComplete(this.mManager, msg.obj);
				}
				break;
			case ERROR:
				if (mOnConnectErrorListener != null) {
					mOnConnectErrorListener.onConnectError(this.mManager, (Exception) msg.obj);
				}
			default:
				break;
			}
			// COMPLETE and ERROR are a download's last events, so its HandlerThread ends with them.
			if (msg.what != CONNECT) {
				getLooper().quit();
			}
		}
	}
}
