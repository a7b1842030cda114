/*
 * Keeps one shared dd that runs requests through dc and reports to a df callback. Success calls
 * the callback's two-argument a with the dg's b and a fields, then posts message 0 so its
 * no-argument a runs through the handler. A bf failure posts message 1 carrying the error instead.
 */
package com.amap.api.services.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.Proxy;

public class dd extends da {

	/**
	 * Created once under the class lock in a(boolean, int); later calls reuse it.
	 */
	private static dd instance;

	private ec ecManager;

	/**
	 * Uses the constructing thread's looper, or the main looper when that thread has none.
	 */
	private Handler handler;

	// Lets NetRequestTask hand its outcome to the private delivery methods
	static void postError(dd manager, bf error, df callback) {
		manager.a(error, callback);
	}

	static void postResult(dd manager, dg result, df callback) {
		manager.a(result, callback);
	}

	public static dd a(boolean proxy) {
		return a(proxy, 5);
	}

	/**
	 * Later calls ignore size unless proxy is true and no ec exists yet. Failures here are only
	 * printed, not thrown.
	 */
	private static synchronized dd a(boolean proxy, int size) {
		try {
			if (instance == null) {
				instance = new dd(proxy, size);
			} else if (proxy) {
				if (instance.ecManager == null) {
					instance.ecManager = ec.a(size);
				} 
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} 

		try {
			if (bk.b() == null) {
				bk.a(bv.a());
			}

		} catch (Throwable e) {

		}
		
		return instance;
	}

	private dd(boolean proxy, int size) {
		try {
			if (proxy) {
				ecManager = ec.a(size);
			}

			if (Looper.myLooper() == null) {
				handler = new a(Looper.getMainLooper());
			} else {
				handler = new a();
			}
		} catch (Throwable e) {
			cf.c(e, "NetManger", "NetManger1");
			e.printStackTrace();
		} 
	}

	@Override
	public byte[] b(de_2 request) throws bf {
		dg key = null;
		try {
			key = a(request, false);
		} catch (bf e) {
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			cf.d().b(e, "NetManager", "makeSyncPostRequest");
			throw new bf("未知的错误");
		} 
		if (key != null) {
			return key.a;
		}
		return null;
	}


	/**
	 * A bf from the first attempt is rethrown unless dc.a(maxTime) is true. In that case a null
	 * result, or one with an empty a array, gets one retry with limit 3, and a bf from the retry
	 * propagates.
	 */
	public dg b(de_2 request, boolean useCache) throws bf {

		int maxTime = dc.a(2, request);

		dg key = null;
		try {
			key = b(request, useCache, maxTime);
		} catch (bf e) {
			if (!dc.a(maxTime)) {
				throw e;
			}
		}
		if ((key == null || (key.a == null || key.a.length <= 0)) && dc.a(maxTime)) {
			try {
				key = b(request, useCache, 3);
			} catch (bf e) {
				throw e;
			}
		}
		return key;
	}

	/**
	 * A null request.h becomes a null proxy, and any non-bf Throwable is wrapped in a bf.
	 */
	public dg b(de_2 request, boolean useCache, int maxTime) throws bf {
		try {
			c(request);
			Proxy proxy;
			if (request.h == null) {
				proxy = null;
			} else {
				proxy = request.h;
			}

			return new dc(request.f, request.g, proxy, useCache).a(request.i(), request.p(), request.r(), request.q(), request.e(), request.d(), request.s(), maxTime);
		} catch (bf e) {
			throw e;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new bf("未知的错误");
		} 
	}

	private void a(bf key, df callback) {
		dh adapter = new dh();
		adapter.a = key;
		adapter.b = callback;
		Message m = Message.obtain();
		m.obj = adapter;
		m.what = 1;
		handler.sendMessage(m);
	}

	/**
	 * The two-argument callback runs on the caller's thread, before the message is posted.
	 */
	private void a(dg key, df callback) {
		callback.a(key.b, key.a);
		dh adapter = new dh();
		adapter.b = callback;
		Message m = Message.obtain();
		m.obj = adapter;
		m.what = 0;
		handler.sendMessage(m);
	}

	static class a extends Handler {

		private a(Looper mainLooper) {
			super(mainLooper);
		}

		public a() {
		}

		/**
		 * Other message codes are ignored, and exceptions from callbacks are only printed.
		 */
		@Override
		public void handleMessage(Message msg) {
			try {
				dh adapter = null;
				switch (msg.what) {
				case 0:
					adapter = (dh) msg.obj;
					adapter.b.a();
					break;
				case 1:
					adapter = (dh) msg.obj;
					adapter.b.a(adapter.a);
					break;
				}

			} catch (Throwable e) {
				e.printStackTrace();
			} 
		}
	}

}
