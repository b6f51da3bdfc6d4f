// Stand-in for Alipay's RPC client (names as the callers use them): makes the client of an RPC service interface.
package com.alipay.android.phone.mrpc.core;

public abstract class w {
    public abstract <T> T a(Class<T> service, aa config);
}
