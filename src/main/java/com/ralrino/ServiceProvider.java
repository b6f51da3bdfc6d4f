package com.ralrino;

/**
 * Supplies the instance bound to a service interface in ServiceManager.
 */
public interface ServiceProvider<T> {
    T get();
}
