package com.bytedance.ugame.framework.module.spi;

import com.ralrino.ServiceProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's service registry. A provider is bound to an interface with bind(...).commit(); the
 * first getService asks the provider once and the same instance is returned afterwards. An
 * interface with nothing bound gives null.
 */
public final class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<Class<?>, ServiceProvider<?>> providers = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static ServiceManager get() {
        return INSTANCE;
    }

    public <T> Binding<T> bind(Class<T> service, ServiceProvider<? extends T> provider) {
        return new Binding<>(service, provider);
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        Object instance = services.get(service);
        if (instance != null) {
            return (T) instance;
        }
        ServiceProvider<?> provider = providers.get(service);
        if (provider == null) {
            return null;
        }
        synchronized (this) {
            instance = services.get(service);
            provider = providers.get(service);
            if (instance == null) {
                instance = provider.get();
                if (instance != null) {
                    services.put(service, instance);
                }
            }
        }
        return (T) instance;
    }

    /** A binding that takes effect on commit; it replaces an earlier one and its instance. */
    public final class Binding<T> {
        private final Class<T> service;
        private final ServiceProvider<? extends T> provider;

        Binding(Class<T> service, ServiceProvider<? extends T> provider) {
            this.service = service;
            this.provider = provider;
        }

        public void commit() {
            synchronized (ServiceManager.this) {
                providers.put(service, provider);
                services.remove(service);
            }
        }
    }
}
