/*
 * Checks that ServiceManager builds a bound service from its provider only once across repeated
 * lookups and returns the same instance each time. An interface that was never bound yields null.
 */
package com.bytedance.ugame.framework.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bytedance.ugame.framework.module.spi.IService;
import com.bytedance.ugame.framework.module.spi.ServiceManager;
import com.ralrino.ServiceProvider;

import org.junit.Test;

public class ServiceManagerTest {

    interface IEchoService extends IService {
    }

    interface IUnboundService extends IService {
    }

    @Test
    public void boundServiceIsMadeOnceAndUnboundIsNull() {
        // One-element array, so the anonymous provider can increment a counter captured from this
        // method.
        final int[] made = {0};
        ServiceManager.get().bind(IEchoService.class, new ServiceProvider<IEchoService>() {
            @Override
            public IEchoService get() {
                made[0]++;
                return new IEchoService() {
                };
            }
        }).commit();

        IEchoService first = ServiceManager.get().getService(IEchoService.class);
        assertSame(first, ServiceManager.get().getService(IEchoService.class));
        assertEquals(1, made[0]);
        assertNull(ServiceManager.get().getService(IUnboundService.class));
    }
}
