package com.sysavio.watchpoint.pmm.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * General utility class for object serialization
 */
public class Serializer {

	private Serializer() {
		
	}
	
	/**
	 * Method to serialize a given object to a specified file
	 * @param object the target object
	 * @param filename the target location as a full file path
	 */
	public static void serializeObject(Object object, String filename) {

		// A null object or filename writes nothing. Write failures are printed and rethrown.
		if (object != null && filename != null) {
			try {
				try(FileOutputStream fos = new FileOutputStream(filename)) {
					ObjectOutputStream out = new ObjectOutputStream(fos);
					out.writeObject(object);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new RuntimeException(ex);
			}
		} else
			return;
	}

	/**
	 * Method to deserialize an object from a specified file location
	 * @param filename the source file location
	 * @return the deserialized object, or null on error
	 */
	public static Object deserializeObject(String filename) {
		Object obj = null;
		try {
			// Any failure, such as a missing file or an unknown class, returns null. A file that
			// holds a serialized null also returns null, so the two cases look the same.
			try( FileInputStream fis = new FileInputStream(filename)) {
				ObjectInputStream in = new ObjectInputStream(fis);
				obj = in.readObject();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			obj = null;
		}
		return obj;
	}
}
