package lotusroots.algorithms.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

public class LogUtil {

	/**
	 * e.toString() followed by the stack trace, for error descriptions in reports and logs.
	 */
	public static String getErrorMessage(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * A readable multi-line dump of an object for debug logs: each field (of the class and its
	 * super classes) on its own line as "name=value", nested objects indented. Collections and
	 * arrays are listed in [..], maps in {..}, a byte[] by its length only, and an object
	 * already being printed as &lt;cycle&gt;. JDK classes print through their own toString().
	 */
	public static String toString(Object o) {
		StringBuilder sb = new StringBuilder();
		append(sb, o, "", new IdentityHashMap<Object, Object>());
		return sb.toString();
	}

	private static void append(StringBuilder sb, Object o, String indent, IdentityHashMap<Object, Object> seen) {
		if (o == null) {
			sb.append("null");
			return;
		}
		Class<?> c = o.getClass();
		if (o instanceof byte[]) {
			sb.append("byte[").append(((byte[]) o).length).append("]");
			return;
		}
		boolean container = c.isArray() || o instanceof Collection || o instanceof Map;
		if (!container && (c.isEnum() || c.getName().startsWith("java.") || c.getName().startsWith("javax."))) {
			sb.append(o);
			return;
		}
		if (seen.containsKey(o)) {
			sb.append("<cycle>");
			return;
		}
		seen.put(o, o);
		String in = indent + "  ";
		if (c.isArray() || o instanceof Collection) {
			Object[] items = c.isArray() ? toArray(o) : ((Collection<?>) o).toArray();
			if (items.length == 0) {
				sb.append("[]");
			} else if (c.isArray() && c.getComponentType().isPrimitive()) {
				sb.append("[");
				for (int i = 0; i < items.length; i++) {
					sb.append(i > 0 ? ", " : "").append(items[i]);
				}
				sb.append("]");
			} else {
				sb.append("[\n");
				for (Object item : items) {
					sb.append(in);
					append(sb, item, in, seen);
					sb.append("\n");
				}
				sb.append(indent).append("]");
			}
		} else if (o instanceof Map) {
			sb.append("{\n");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(in).append(e.getKey()).append("=");
				append(sb, e.getValue(), in, seen);
				sb.append("\n");
			}
			sb.append(indent).append("}");
		} else {
			sb.append(c.getName()).append(" {\n");
			for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
						continue;
					sb.append(in).append(f.getName()).append("=");
					try {
						f.setAccessible(true);
						append(sb, f.get(o), in, seen);
					} catch (Exception e) {
						sb.append("<").append(e).append(">");
					}
					sb.append("\n");
				}
			}
			sb.append(indent).append("}");
		}
		seen.remove(o);
	}

	private static Object[] toArray(Object array) {
		Object[] ret = new Object[Array.getLength(array)];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = Array.get(array, i);
		}
		return ret;
	}
}
