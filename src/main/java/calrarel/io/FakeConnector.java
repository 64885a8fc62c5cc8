package calrarel.io;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

// Opens connections through the host's Connector. A file connection is handed out as both the
// JSR-75 FileConnection and com.motorola.io.FileConnection, each call going to the host's one.
public final class FakeConnector {

	private FakeConnector() {
	}

	public static Connection open(String url) throws IOException {
		return wrap(Connector.open(url));
	}

	public static Connection open(String url, int mode) throws IOException {
		return wrap(Connector.open(url, mode));
	}

	private static Connection wrap(final Connection connection) {
		if (!(connection instanceof FileConnection))
			return connection;
		return (Connection) Proxy.newProxyInstance(FakeConnector.class.getClassLoader(),
				new Class[] { FileConnection.class, com.motorola.io.FileConnection.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						try {
							Method target = method.getDeclaringClass() == Object.class ? method
									: FileConnection.class.getMethod(method.getName(), method.getParameterTypes());
							return target.invoke(connection, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}
}
