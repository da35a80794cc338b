/*
 * Wraps a service in a binder for clients in the same process; serviceRef.get() returns null once
 * the service has been collected, so clients check it.
 */
package com.ixlerel.dev6716.app167948;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder a local service returns from onBind. Clients get the service from serviceRef; the
 * weak reference keeps a connection from holding on to a destroyed service.
 */
class ServiceBinder<T> extends Binder {

    public final WeakReference<T> serviceRef;

    public ServiceBinder(T service) {
        this.serviceRef = new WeakReference<T>(service);
    }
}
