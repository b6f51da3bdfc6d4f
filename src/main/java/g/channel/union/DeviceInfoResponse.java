/*
 * An account-module response type that adds no fields of its own.
 */
package g.channel.union;

import com.bytedance.ugame.sdk.module.account.pojo.BaseResponse;

public class DeviceInfoResponse extends BaseResponse {
}
