/*
 * Creates one TTMultiProviderProxy per service instance and returns that same proxy from every
 * getTTMultiProvider call.
 */
package com.bytedance.ugame.module.ad.impl

import com.bytedance.ugame.module.ad.provider.IAdProviderService
import com.ralrino.TTMultiProvider

import g.channel.union.TTMultiProviderProxy

class AdProviderService : IAdProviderService {

    private val mTTMultiProviderProxy = TTMultiProviderProxy()

    override fun getTTMultiProvider(): TTMultiProvider {
        return mTTMultiProviderProxy
    }
}
