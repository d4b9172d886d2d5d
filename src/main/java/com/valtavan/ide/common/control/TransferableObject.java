/*
 * Wraps one object for a drag-and-drop or clipboard transfer within the same JVM. It offers a
 * single local-object flavor and hands the receiver the same reference it was given.
 */
package com.valtavan.ide.common.control;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * 在本程序的组件间拖放一个对象，对象本身不经过序列化
 */
public class TransferableObject implements Transferable {
	public static final DataFlavor objectFlavor;
	static {
		try {
			// The JVM-local MIME type means the reference is passed as is, without serializing;
			// class=java.lang.Object lets any value match.
			objectFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.Object");
		} catch (ClassNotFoundException e) {
			// Turning the checked exception into an initializer error stops the class from
			// loading, rather than leaving the final flavor unset.
			throw new ExceptionInInitializerError(e);
		}
	}

	private Object value;

	public TransferableObject(Object value) {
		this.value = value;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {objectFlavor};
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return objectFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// Any flavor other than objectFlavor is refused.
		if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
		return value;
	}
}
