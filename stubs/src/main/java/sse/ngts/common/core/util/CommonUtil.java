package sse.ngts.common.core.util;

import java.lang.reflect.Method;

/**
 * Stand-in for the host framework's bean helper.
 */
public class CommonUtil {

	/**
	 * Reads a bean property through its getter (get or is + the capitalised code); null when
	 * there is none.
	 */
	public static Object getValueByField(Object bean, String code) {
		String suffix = Character.toUpperCase(code.charAt(0)) + code.substring(1);
		for (String prefix : new String[] { "get", "is" }) {
			try {
				Method getter = bean.getClass().getMethod(prefix + suffix);
				return getter.invoke(bean);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}
}
