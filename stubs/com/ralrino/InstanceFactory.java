// Stand-in for the maker's settings library: an instance from the creator, else from the no-argument constructor.
package com.ralrino;

public final class InstanceFactory {
    private InstanceFactory() {
    }

    public static <T> T create(Class<T> type, InstanceCreator creator) {
        T instance = creator.create(type);
        if (instance != null) return instance;
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
    }
}
