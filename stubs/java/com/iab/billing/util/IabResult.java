/*
 * Stand-in for Google Play in-app billing (the store cannot be reached here). Setup succeeds, the
 * inventory holds only what a test marked as owned with markOwned, and a purchase flow ends unpaid,
 * as the store answers when nothing is paid, unless the test marked that product as owned.
 */
package com.iab.billing.util;

public final class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// Keeps the message as given; the real IabResult appends the response description.
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
