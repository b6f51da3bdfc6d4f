package com.bytedance.ugame.framework.module.spi;

/**
 * Marks an interface as a service that ServiceManager hands out.
 */
public interface IService {
}
