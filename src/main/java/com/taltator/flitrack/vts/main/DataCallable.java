package com.taltator.flitrack.vts.main;

import com.taltator.flitrack.vts.extra.NetworkUtil;

import java.util.concurrent.Callable;

/**
 * Adapts a NetworkUtil to Callable, with call() returning its isOnline() result.
 */
final class DataCallable implements Callable {
	private final NetworkUtil source;

	private DataCallable(NetworkUtil source) {
		this.source = source;
	}

	static Callable wrap(NetworkUtil source) {
		return new DataCallable(source);
	}

	@Override
	public Object call() {
		return source.isOnline();
	}
}
