/*
 * Wraps a Stack so that push and pop lock one instance, and pop reports whether the stack is now
 * empty.
 */
package com.soldevo.util;

import java.util.Stack;

public class SyncdStack<T> {
    Stack<T> stack = new Stack<T>();

    public synchronized void push(T item) {
        stack.push(item);
    }

    public synchronized boolean pop() {
        if (!stack.isEmpty())
            stack.pop();

        return stack.isEmpty();
    }
}
