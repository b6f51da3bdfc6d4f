/*
 * Carries the fields of a report response plus helpers that turn validity, appKey and error code
 * into a numeric status.
 */
package g.channel.union;

public class ReportResult extends BaseResult {
	public String appKey;
	public String requestId;
	public String successFlag;
	public String resultCode;
	public String message;
	public String signature;
	public String extra;
	public String timestamp;
	public String remark = "";

	/**
	 * Valid with a non-empty appKey gives 1 and valid with an empty appKey gives 2. Invalid with
	 * errorCode APPKEY_ERROR gives 3, and any other invalid result gives 2.
	 */
	public int resolveStatus() {
		if (valid) {
			if (StringUtil.isEmpty(appKey)) {
				return 2;
			} else {
				return 1;
			}
		} else {
			if ("APPKEY_ERROR".equals(errorCode)) {
				return 3;
			} else {
				return 2;
			}
		}
	}

	public String getResultCode() {
		return resultCode == null ? "0" : resultCode;
	}

	public boolean isSuccess() {
		return "1".equals(successFlag);
	}
}
