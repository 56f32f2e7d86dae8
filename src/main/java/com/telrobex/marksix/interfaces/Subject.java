/*
 * Contract for keeping a list of observers and pushing data to them.
 */
package com.telrobex.marksix.interfaces;

public interface Subject<T> {
    public void registerObserver(Observer o);

    public void unRegisterObserver(Observer o);

    public void notifyObservers(T data);
}
