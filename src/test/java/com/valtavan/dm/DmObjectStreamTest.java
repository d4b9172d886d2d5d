/*
 * Writes a byte, string arrays, an object and an int through DmObjectOutputStream and reads them
 * back in the same order with DmObjectInputStream.
 */
package com.valtavan.dm;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class DmObjectStreamTest {
	@Test
	public void stringsAndObjectsReadBackInOrder() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DmObjectOutputStream out = new DmObjectOutputStream(bos);
		// The order DataStruct.writeTo and Record.writeRecord use: version byte, string arrays,
		// values, seq.
		out.writeByte(2);
		// A null element inside an array and a null array itself both survive the round trip.
		out.writeStrings(new String[] {"id", null, "名称"});
		out.writeStrings(null);
		out.writeObject(Integer.valueOf(7));
		out.writeInt(5);
		out.close();

		DmObjectInputStream in = new DmObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		assertEquals(2, in.readByte());
		assertArrayEquals(new String[] {"id", null, "名称"}, in.readStrings());
		assertNull(in.readStrings());
		assertEquals(7, in.readObject());
		assertEquals(5, in.readInt());
	}
}
