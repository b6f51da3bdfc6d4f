package com.bytedance.ugame.module.ad.provider

import com.bytedance.ugame.framework.module.spi.IService
import com.ralrino.TTMultiProvider

/**
 * Hands the ad SDK's multi-process content provider to the host, which declares the provider entry.
 */
interface IAdProviderService : IService {
    fun getTTMultiProvider(): TTMultiProvider
}
