package calrarel.io;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;

// Opens connections through the host's Connector. A file connection is handed out as both the
// JSR-75 FileConnection and com.motorola.io.FileConnection. Where the host falls short of MIDP
// and JSR-75 it is made up for here: setFileConnection moves to another entry, "socket://"
// listens on a port the system chooses, and a socket's local address is given in dotted form.
public final class FakeConnector implements InvocationHandler {
	private Connection target;
	private final int mode;

	private FakeConnector(Connection target, int mode) {
		this.target = target;
		this.mode = mode;
	}

	public static Connection open(String url) throws IOException {
		return open(url, Connector.READ_WRITE);
	}

	public static Connection open(String url, int mode) throws IOException {
		if (url.equals("socket://") || url.equals("socket://:"))
			url = "socket://:0";
		Connection connection = Connector.open(url, mode);
		Class[] types;
		if (connection instanceof FileConnection)
			types = new Class[] { FileConnection.class, com.motorola.io.FileConnection.class };
		else if (connection instanceof SocketConnection)
			types = new Class[] { SocketConnection.class };
		else
			return connection;
		return (Connection) Proxy.newProxyInstance(FakeConnector.class.getClassLoader(), types,
				new FakeConnector(connection, mode));
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		if (name.equals("setFileConnection")) {
			String url = ((FileConnection) target).getURL();
			String entry = (String) args[0];
			if (entry.equals(".."))
				url = url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1);
			else
				url += entry;
			target.close();
			target = Connector.open(url, mode);
			return null;
		}
		Method hostMethod = method;
		if (method.getDeclaringClass() == com.motorola.io.FileConnection.class)
			hostMethod = FileConnection.class.getMethod(name, method.getParameterTypes());
		Object result;
		try {
			result = hostMethod.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
		if (name.equals("getLocalAddress") && target instanceof SocketConnection)
			result = ((String) result).substring(((String) result).indexOf('/') + 1);
		return result;
	}
}
