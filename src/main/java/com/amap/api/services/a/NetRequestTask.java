/*
 * Sends the request through the owner, then posts the result or bf error to the callback.
 */
package com.amap.api.services.a;

class NetRequestTask extends ed {

	de_2 request;
	df callback;
	dd owner;
	boolean sync;

	@Override
	public void a() {
		try {
			dg key = owner.b(request, sync);
			dd.postResult(owner, key, callback);
		} catch (bf e) {
			dd.postError(owner, e, callback);
		}
	}
}
