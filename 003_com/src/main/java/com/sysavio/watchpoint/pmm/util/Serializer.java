/*
 * Static helpers that write one object to a file with Java serialization and read it back.
 */
package com.sysavio.watchpoint.pmm.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Serializer {

    private Serializer()
    {
        // to avoid instantiation
    }

	public static void serializeObject(Object object, String filename)
	{
		// A null object or filename returns without creating or writing any file.
		if (object == null || filename == null)
			return;

		FileOutputStream fos = null;
		ObjectOutputStream out = null;

		try
		{
			fos = new FileOutputStream(filename);
			out = new ObjectOutputStream(fos);
			out.writeObject(object);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Write failures are printed and rethrown wrapped in a RuntimeException.
			throw new RuntimeException(ex);
		}
		finally {
			try {
				fos.close();
			} catch(Exception ignored) {}
		}
	}

	public static Object deserializeObject(String filename)
	{
		FileInputStream fis = null;
		ObjectInputStream in = null;
		Object obj = null;

		try
		{
			fis = new FileInputStream(filename);
			in = new ObjectInputStream(fis);


			obj = in.readObject();
			return obj;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Any read failure gives null; since serializeObject never writes null, a null result
			// means the read failed.
			return null;
		}
		finally {
			try {
				fis.close();
			} catch(Exception ignored) {}
		}
	}

}
