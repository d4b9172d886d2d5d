/*
 * Holds edit references in order, finds them by exact name, and copies itself by a serialization
 * round trip. Each reference is written preceded by its name, so names survive even for reference
 * types that do not store them.
 */
package com.valtavan.dm;

import com.valtavan.common.ICloneable;
import com.valtavan.common.RQException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑引用列表，按名字查找引用
 */
public class EditRefList implements ICloneable, Externalizable {
	private static final long serialVersionUID = 83886599L;
	private static byte VERSION = 1;

	private List refs = new ArrayList(4); // EditRef

	public EditRefList() {
	}

	/**
	 * 追加编辑引用
	 * @param ref EditRef
	 */
	public void add(EditRef ref) {
		refs.add(ref);
	}

	/**
	 * 返回引用个数
	 * @return int
	 */
	public int count() {
		return refs.size();
	}

	/**
	 * 复制列表及其中的每个引用
	 */
	public Object deepClone() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// The copy depends on every EditRef subclass being able to write and read itself, and
			// any failure is wrapped in RQException; closing the stream flushes its buffer before
			// the bytes are read back.
			oos.writeObject(this);
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return ois.readObject();
		} catch (Exception e) {
			throw new RQException(e.getMessage(), e);
		}
	}

	/**
	 * 取指定位置的引用
	 * @param index 从0开始
	 * @return EditRef
	 */
	public EditRef get(int index) {
		return (EditRef)refs.get(index);
	}

	/**
	 * 按名字取引用，多个引用同名时返回第一个
	 * @param name 引用名
	 * @return 找不到返回null
	 */
	public EditRef get(String name) {
		for (int i = 0, size = refs.size(); i < size; ++i) {
			EditRef ref = (EditRef)refs.get(i);
			// Matching is case-sensitive, and a null name never matches.
			if (ref != null && name != null && name.equals(ref.getName())) {
				return ref;
			}
		}
		return null;
	}

	/**
	 * 读入对象
	 * @param in 对象输入流
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readByte(); // 版本号

		int count = in.readInt();
		refs = new ArrayList(count);
		for (int i = 0; i < count; ++i) {
			String name = (String)in.readObject();
			EditRef ref = (EditRef)in.readObject();
			// The name read before each reference is reapplied to it, and a null reference stays a
			// null entry in the list.
			if (ref != null) ref.setName(name);
			refs.add(ref);
		}
	}

	/**
	 * 写出对象，每个引用前写出它的名字（有的引用不写自己的名字）
	 * @param out 对象输出流
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeByte(VERSION); // 版本号

		int count = refs.size();
		out.writeInt(count);
		for (int i = 0; i < count; ++i) {
			EditRef ref = (EditRef)refs.get(i);
			// The name is written separately from the reference, and readExternal reads each pair
			// in this same order.
			out.writeObject(ref == null ? null : ref.getName());
			out.writeObject(ref);
		}
	}
}
