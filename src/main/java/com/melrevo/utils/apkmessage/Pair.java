/*
 * Immutable holder of two values, used to return a signing block together with its file offset.
 */
package com.melrevo.utils.apkmessage;

/**
 * 两个值的组合
 */
final class Pair<A, B> {

	private final A mFirst;
	private final B mSecond;

	Pair(A first, B second) {
		mFirst = first;
		mSecond = second;
	}

	A getFirst() {
		return mFirst;
	}

	B getSecond() {
		return mSecond;
	}
}
