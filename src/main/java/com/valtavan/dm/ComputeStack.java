/*
 * Keeps two independent last-in, first-out stacks, one for values and one for arguments, each
 * backed by a LinkedList whose head is the top. Push adds at the head and pop removes from it.
 * Popping or peeking an empty stack throws an RQException with a message from EngineMessage rather
 * than returning null.
 */
package com.valtavan.dm;

import com.valtavan.common.RQException;
import com.valtavan.resources.EngineMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * 计算堆栈工具类
 *
 */
public class ComputeStack {

	private LinkedList stack;
	private LinkedList argStack;
	
	/**
	 * 构造函数
	 */
	public ComputeStack() {
		stack = new LinkedList();
		argStack = new LinkedList();
	}

	/**
	 * 清空参数堆栈
	 */
	public void clearArgStackList() {
		argStack.clear();
	}

	/**
	 * 清空堆栈
	 */
	public void clearStackList() {
		stack.clear();
	}

	/**
	 * 获取参数堆栈栈顶元素，但是栈中元素依然存在
	 * @return Object 
	 */
	public Object getArg() {
		if (argStack.size() == 0) {
			// engine.argStackEmpty
			throw new RQException(EngineMessage.get().getMessage("engine.argStackEmpty"));
		}
		// Peeks without removing; the head of the list is the most recently pushed argument.
		return argStack.getFirst();
	}

	/**
	 * 取参数堆栈
	 * @return List 
	 */
	public List getArgStackList() {
		// Returns the live list, so changes made through it affect this stack.
		return argStack;
	}

	/**
	 * 取堆栈
	 * @return List 
	 */
	public List getStackList() {
		return stack;
	}

	/**
	 * 获取栈顶元素，但是栈中元素依然存在
	 * @return Object 
	 */
	public Object getTopObject() {
		if (stack.size() == 0) {
			// engine.seriesStackEmpty
			throw new RQException(EngineMessage.get().getMessage("engine.seriesStackEmpty"));
		}
		return stack.getFirst();	// 这里不做删除
	}

	/**
	 * 判断对象是否在堆栈中
	 * @return boolean 
	 * @param obj Object
	 */
	public boolean isObjectInStack(Object obj) {
		// Membership uses equals through indexOf, so an equal but distinct object also counts as
		// present.
		if (stack.indexOf(obj) == -1) {
			return false;
		}

		return true;
	}

	/**
	 * 判断堆栈是否为空
	 * @return boolean 
	 */
	public boolean isStackEmpty() {
		if (stack.size() != 0) {
			return false;
		}

		return true;
	}

	/**
	 * 弹出栈顶元素
	 * @return Object 
	 */
	public Object pop() {
		if (stack.size() == 0) {
			// engine.seriesStackEmpty
			throw new RQException(EngineMessage.get().getMessage("engine.seriesStackEmpty"));
		}
		return stack.removeFirst();
	}

	/**
	 * 弹出参数堆栈栈顶元素
	 * @return Object 
	 */
	public Object popArg() {
		if (argStack.size() == 0) {
			// engine.argStackEmpty
			throw new RQException(EngineMessage.get().getMessage("engine.argStackEmpty"));
		}
		return argStack.removeFirst();
	}

	/**
	 * 向堆栈中添加一个元素
	 */
	public void push(Object obj) {
		// Adding at the head makes this the element that the next pop or getTopObject returns.
		stack.addFirst(obj);
	}

	/**
	 * 向参数堆栈中添加一个元素
	 */
	public void pushArg(Object obj) {
		argStack.addFirst(obj);
	}

}
