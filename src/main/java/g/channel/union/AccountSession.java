/*
 * Keeps the current account id, channel code and session token in static fields shared by the
 * whole process. Each starts as an empty string, and any setter value, null included, replaces it
 * without synchronization.
 */
package g.channel.union;

public final class AccountSession {
   private static String accountId = "";
   private static String channelCode = "";
   private static String sessionToken = "";

   public static String getSessionToken() {
      return sessionToken;
   }

   public static void setSessionToken(String value) {
      sessionToken = value;
   }

   public static String getAccountId() {
      return accountId;
   }

   public static String getChannelCode() {
      return channelCode;
   }

   public static void setChannelCode(String value) {
      channelCode = value;
   }

   public static void setAccountId(String value) {
      accountId = value;
   }
}
