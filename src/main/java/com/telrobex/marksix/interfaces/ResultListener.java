/*
 * Single-method callback that hands one result of type T to its receiver.
 */
package com.telrobex.marksix.interfaces;

public interface ResultListener<T> {
    public void getResult(T result);
}
