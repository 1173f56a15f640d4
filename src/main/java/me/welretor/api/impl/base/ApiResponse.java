/*
 * Holds the result of an API call: a success flag, message, error code, typed value, confirmation,
 * cache file name and stub flag, each with a plain getter and setter.
 */
package me.welretor.api.impl.base;

import me.welretor.model.Confirmation;

public class ApiResponse<V> {

	private boolean isSuccess;
	private String message;
	private int errorCode;
	private String cacheFileName;
	private V value;
	private Confirmation confirmation;
	/**
	 * Only this flag has an explicit default; the other fields start as false, null or 0.
	 */
	private boolean isStubbed = false;

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public V getValue() {
		return value;
	}

	public void setValue(V value) {
		this.value = value;
	}

	public Confirmation getConfirmation() {
		return confirmation;
	}

	public void setConfirmation(Confirmation confirmation) {
		this.confirmation = confirmation;
	}

	public boolean isStubbed() {
		return this.isStubbed;
	}

	public void setStubbed(boolean b) {
		this.isStubbed = b;
	}

	public String getCacheFileName() {
		return cacheFileName;
	}

	public void setCacheFileName(String cacheFileName) {
		this.cacheFileName = cacheFileName;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Response [");
		builder.append(" isSuccess=").append(isSuccess);
		builder.append(" message='").append(message).append("'");
		builder.append(" errorCode=").append(errorCode);
		builder.append(" value= ").append(value).append("]");
		return builder.toString();
	}

}
