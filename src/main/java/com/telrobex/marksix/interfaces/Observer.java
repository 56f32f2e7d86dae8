/*
 * Callback a subject calls with the changed data or with itself.
 */
package com.telrobex.marksix.interfaces;

public interface Observer<T>{
    void update(T subject);
}
