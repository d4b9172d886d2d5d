package com.valtavan.common;

import java.util.EmptyStackException;
import java.util.Vector;

/**
 * 具有最大容量的堆栈; 数据单元放满后，主动抛弃最旧的数据单元。
 *
 */
public final class LimitedStack {
  /**
   * A stack built without a limit is effectively unbounded.
   */
  private int maxSize = Integer.MAX_VALUE;

  private Vector elements;

  public LimitedStack() {
    elements = new Vector();
  }

  public LimitedStack(int limit) {
    if (limit <= 0) throw new IllegalArgumentException("limit must be bigger than 0");

    maxSize = limit;
    elements = new Vector();
  }

  /**
   * Clears all elements in the stack.
   */
  public void clear() {
    elements.clear();
  }

  public boolean empty() {
    return (size() == 0 ? true : false);
  }

  /**
   * Get the maximum element count of the stack
   */
  public int getMaxSize() {
    return maxSize;
  }

  public boolean isFull() {
    return (size() == maxSize ? true : false);
  }

  /**
   * Look at the object at the top of this stack without removing it from the
   * stack.
   */
  public Object peek() {
    int len = size();
    if (len == 0) throw new EmptyStackException();

    return elements.elementAt(len - 1);
  }

  /**
   * Removes the object at the top of this stack and returns that object as the
   * value of this function.
   */
  public Object pop() {
    // peek throws EmptyStackException on an empty stack before anything is removed.
    Object obj = peek();
    elements.removeElementAt(size() - 1);
    return obj;
  }

  /**
   * Pushes an item onto the top of this stack.
   */
  public Object push(Object item) {
    // When full, the oldest element at the bottom (index 0) is dropped first, so size never
    // exceeds maxSize.
    if (size() >= maxSize) elements.removeElementAt(0);
    elements.addElement(item);
    return item;
  }

  /**
   * Set the maximum element count of the stack
   */
  public void setMaxSize(int limit) {
    if (limit <= 0) throw new IllegalArgumentException("limit must be bigger than 0");

    maxSize = limit;
    // Shrinking the limit discards the oldest elements until size fits. Growing it keeps
    // everything.
    while (limit < size()) {
      elements.removeElementAt(0);
    }
  }

  public int size() {
    return elements.size();
  }

  public String toString() {
    int len = size();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < len; i++) {
      sb.append(elements.elementAt(i)).append(';');
    }

    return sb.toString();
  }
}
