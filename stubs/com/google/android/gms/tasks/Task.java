// Stand-in for Play services Tasks: a task that is already complete when it is handed out.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
	private final T result;
	private final Exception exception;

	public Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public T getResult() {
		// Wraps the failure in IllegalStateException; Play services throws
		// RuntimeExecutionException here.
		if (exception != null) throw new IllegalStateException(exception);
		return result;
	}

	public <X extends Throwable> T getResult(Class<X> type) throws X {
		if (type.isInstance(exception)) throw type.cast(exception);
		return getResult();
	}

	public Exception getException() {
		return exception;
	}

	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		if (exception == null) listener.onSuccess(result);
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (exception != null) listener.onFailure(exception);
		return this;
	}
}
