/* Stand-in for the Tencent open SDK's UiError (a sign-in/share service that no Maven registry serves): the error that a share callback receives. */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int code, String message, String detail) {
		errorCode = code;
		errorMessage = message;
		errorDetail = detail;
	}
}
