// Stand-in for the maker's retrofit library: turns a Call into another return type.
package com.bytedance.retrofit2;

import java.lang.reflect.Type;

public interface CallAdapter<T> {
    /** The body type the call converts to. */
    Type responseType();

    Object adapt(Call<T> call);

    interface Factory {
        /** An adapter for the method's return type, or null if this factory doesn't serve it. */
        CallAdapter<?> get(Type returnType);
    }
}
