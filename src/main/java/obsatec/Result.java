/*
 * Wraps the outcome of an operation: a status code, a message and a typed payload.
 */
package obsatec;

public class Result<T> {
	/**
	 * Defaults to SUCCESS, so only failing paths need to call setCode.
	 */
	private CodeStatus code = CodeStatus.SUCCESS;
	private String message;
	private T data;

	public CodeStatus getCode() {
		return code;
	}

	public void setCode(CodeStatus code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
