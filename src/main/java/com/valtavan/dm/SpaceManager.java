/*
 * Keeps an ordered list of Space objects, created on first add and dropped by clear, and looks up
 * parameters and edit references by name across them. Lookups scan spaces in list order and return
 * the first match, so an earlier space shadows same-named entries in later ones. Null spaces and
 * spaces lacking the relevant list are skipped. Index-based get and remove return null for an
 * index past the end.
 */
package com.valtavan.dm;

import java.util.ArrayList;
import java.util.List;

public class SpaceManager {
	private List spaces; // 空间列表

	public static final int OPT_FIND_FIRST = 0;
	public static final int OPT_CHECK_AMBIGUITY = 1;
	public static final int OPT_QUALIFY_NAMESPACE = 2;

	/**
	 * 在指定空间中按名字取参数
	 * @param name
	 * @return
	 */
	private Param findParam(Space space, String name) {
		if (space == null) {
			return null;
		}

		ParamList paramList = space.getParamList();
		if (paramList == null) {
			return null;
		}

		return paramList.get(name);
	}

	/**
	 * 在指定空间中按名字取引用
	 * @param name
	 * @return
	 */
	private EditRef findEditRef(Space space, String name) {
		if (space == null) {
			return null;
		}

		EditRefList editRefList = space.getEditRefList();
		if (editRefList == null) {
			return null;
		}

		return editRefList.get(name);
	}
	
	/**
	 * 插入空间
	 * @param index
	 * @param space
	 */
	public void add(int index, Space space) {
		if (spaces == null) {
			// The initial capacity is only a sizing hint; on an empty manager List.add still
			// accepts only index 0.
			spaces = new ArrayList(index + 1);
		}
		
		spaces.add(index, space);
	}

	/**
	 * 追加空间
	 * @param space
	 */
	public void add(Space space) {
		if (spaces == null) {
			spaces = new ArrayList(4);
		}
		
		spaces.add(space);
	}

	/**
	 * 清除所有空间
	 */
	public void clear() {
		spaces = null;
	}

	/**
	 * 返回所有空间的个数
	 * @return
	 */
	public int count() {
		if (spaces == null) {
			return 0;
		} else {
			return spaces.size();
		}
	}

	/**
	 * 获取指定位置的空间
	 * @param index
	 * @return
	 */
	public Space get(int index) {
		// An index past the end gives null, while a negative index still reaches List.get and
		// fails.
		if (spaces != null && spaces.size() > index) {
			return (Space)spaces.get(index);
		} else {
			return null;
		}
	}
	
	/**
	 * 取引用，多个引用同名时返回第一个引用
	 * @param name
	 * @return
	 */
	public EditRef getEditRef(String name) {
		if (spaces == null) {
			return null;
		}

		Space space;
		EditRef editRef;
		int len = spaces.size();
		for (int i = 0; i < len; ++i) {
			space = (Space)spaces.get(i);
			if (space != null) {
				editRef = findEditRef(space, name);
				if (editRef != null) {
					return editRef;
				}
			}
		}
		
		return null;
	}

	/**
	 * 取参数，多个参数同名时返回第一个参数
	 * @param name
	 * @return
	 */
	public Param getParam(String name) {
		if (spaces == null) {
			return null;
		}

		Space space;
		Param param;
		int len = spaces.size();
		for (int i = 0; i < len; ++i) {
			space = (Space)spaces.get(i);
			if (space != null) {
				param = findParam(space, name);
				if (param != null) {
					return param;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 从管理器删除一个空间
	 * @param index
	 * @return
	 */
	public Space remove(int index) {
		if (spaces != null && spaces.size() > index) {
			return (Space)spaces.remove(index);
		} else {
			return null;
		}
	}
	
	/**
	 * 从管理器删除一个空间
	 * @param space
	 * @return
	 */
	public boolean remove(Space space) {
		if (spaces == null) {
			return false;
		} else {
			// Removes the first element equal to space and reports whether one was found.
			return spaces.remove(space);
		}
	}
}
