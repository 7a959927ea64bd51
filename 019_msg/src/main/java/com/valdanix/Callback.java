package com.valdanix;

/**
 * Receives the outcome of an asynchronous call, such as each message of a subscription.
 */
public interface Callback<T> {

	void onSuccess(T result);

	void onFailure(Throwable t);

}
