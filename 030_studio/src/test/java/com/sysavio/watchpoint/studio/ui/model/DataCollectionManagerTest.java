package com.sysavio.watchpoint.studio.ui.model;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The collected data is stored as text in a workspace marker and read back when the workspace starts again.
 */
public class DataCollectionManagerTest {

	/** a manager without the workspace marker, as the constructor leaves it when none is stored yet */
	private static DataCollectionManager manager() throws Exception {
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		DataCollectionManager manager = (DataCollectionManager) unsafe.getClass().getMethod("allocateInstance", Class.class)
				.invoke(unsafe, DataCollectionManager.class);
		for (String name : new String[] { "messageNodeUrlByUid", "superstateUrlByName", "resourceTypeUrlByName" }) {
			field(name).set(manager, new HashMap<String, String>());
		}
		return manager;
	}

	private static Field field(String name) throws Exception {
		Field field = DataCollectionManager.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static Object call(DataCollectionManager manager, String name, Object... args) throws Exception {
		for (Method method : DataCollectionManager.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method.invoke(manager, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void namesWithTheSeparatorsReadBackAsStored() throws Exception {
		DataCollectionManager stored = manager();
		((Map<String, String>) field("superstateUrlByName").get(stored)).put("Encode, check; a=b | 5%", "/rt/resources/node/a,b.xml");
		String text = (String) call(stored, "serialize");

		DataCollectionManager restarted = manager();
		call(restarted, "deSerialize", text);
		assertEquals("/rt/resources/node/a,b.xml",
				((Map<String, String>) field("superstateUrlByName").get(restarted)).get("Encode, check; a=b | 5%"));

		// text stored before these names could be escaped reads back the same
		call(restarted, "deSerialize", "messageNodeUrlByUid |01EN01.k1=/rt/resources/node/50%.xml;|, superstateUrlByName ||");
		assertEquals("/rt/resources/node/50%.xml",
				((Map<String, String>) field("messageNodeUrlByUid").get(restarted)).get("01EN01.k1"));
	}
}
