/*
 * Declares the red-dot service. Each dot type has its own constant, and callers either get one
 * LiveData per requested type or observe types with a lifecycle owner. Callers can also mark a
 * type as read, refresh the dots with or without bypassing the memory cache, or clear that cache.
 */
package com.bytedance.ugame.module.reddot;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.bytedance.ugame.framework.module.spi.IService;

import g.channel.union.RedDotInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface IReddotService extends IService {
  /**
   * 各种类型的红点
   */
  int TYPE_COUPON_EXPIRED = 2;
  /**
   * Every type value is a single bit (2, 4, 8 up to 128), so types can be combined or tested with
   * bitwise operators; the value 1 is not used.
   */
  int TYPE_AVATAR = 4;
  int TYPE_NICKNAME = 8;
  int TYPE_USER_POLICY = 16;
  int TYPE_PRIVACY_POLICY = 32;
  int TYPE_CUSTOMER_SERVICE = 64;
  int TYPE_VERFITY = 128;

  @IntDef({TYPE_COUPON_EXPIRED,TYPE_AVATAR,TYPE_NICKNAME,TYPE_USER_POLICY,TYPE_PRIVACY_POLICY,TYPE_CUSTOMER_SERVICE,TYPE_VERFITY})
  @Retention(RetentionPolicy.SOURCE)
  @interface RedDotType{}


  List<LiveData<RedDotInfo>> getReddotLiveDataList(@RedDotType int... type);

  /**
   * 更新缓存中对应type的红点为已读
   */
  void onReddotRead(@RedDotType int type);

  /**
   * 刷新红点
   */
  void refreshReddot();

  /**
   * @param refreshForceAndIgnoreCache 是否强制刷新并且忽略MemoryCache
   */
  void refreshReddot(boolean refreshForceAndIgnoreCache);

  void clearReddotCache();

  @NonNull
  void observerReddot(@NonNull LifecycleOwner owner,
      Observer<RedDotInfo> observer, @RedDotType int... type);
}
