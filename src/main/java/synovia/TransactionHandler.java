/*
 * Forwards every proxied call unchanged to the wrapped target object.
 */
package synovia;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TransactionHandler implements InvocationHandler {
	private Object target;

	public TransactionHandler(Object target) {
		this.target = target;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Reflection wraps the target's own exception, so rethrowing the cause lets callers
			// see the original type, such as NullPointerException.
			throw e.getCause();
		}
	}
}
