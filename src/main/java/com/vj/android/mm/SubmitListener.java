/*
 * Callback with a single no-argument NotifySubmit method.
 */
package com.vj.android.mm;

public interface SubmitListener {
	public void NotifySubmit();
}
