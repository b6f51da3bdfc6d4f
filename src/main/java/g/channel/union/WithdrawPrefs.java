/*
 * Reads and writes the app's default SharedPreferences through the application context held by
 * CashierManager. When that context is null, writes do nothing and reads return the given default,
 * or null. Strings and ints are saved with commit, while maps are Java-serialized, Base64-encoded
 * and saved with apply. A value stored by putMap can be read back only through getMap.
 */
package g.channel.union;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class WithdrawPrefs {

    public static void putString2(String key, String value) {
        Context context = CashierManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                context).edit();
        // commit writes on the calling thread, and its success flag is discarded.
        editor.putString(key, value).commit();
    }

    public static String getString2(String key) {
        Context context = CashierManager.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        // getStringOrDefault repeats the context check, so this is the same as asking for the
        // string with a null default.
        return getStringOrDefault(key, null);
    }

    public static String getStringOrDefault(String key, String value) {
        Context context = CashierManager.getInstance().getApplicationContext();
        if (context == null) {
            return value;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                context);
        String res = sharedPref.getString(key, value);
        return res;
    }

    public static void putInt2(String key, int value) {
        Context context = CashierManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                context).edit();
        editor.putInt(key, value).commit();
    }

    /**
     * SharedPreferences.getInt throws ClassCastException if the key holds a value that is not an
     * int.
     */
    public static int getInt(String key, int value) {
        Context context = CashierManager.getInstance().getApplicationContext();
        if (context == null) {
            return value;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int res = sharedPref.getInt(key, value);
        return res;
    }

    public static void putMap(String key, Map<String, String> value) {
        Context context = CashierManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }

        // A null or empty map is not stored, so an earlier value under the key is neither replaced
        // nor cleared.
        if (value == null || value.size() <= 0) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                context).edit();
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // writeObject needs the map and its entries to be Serializable. Any failure is printed
            // and nothing is saved.
            oos.writeObject(value);
            // NO_WRAP keeps the Base64 text on one line, and getMap decodes with the same flag.
            String valueString = new String(Base64.encode(bos.toByteArray(), Base64.NO_WRAP));
            editor.putString(key, valueString);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Map<String, String> getMap(String key){
        Context context = CashierManager.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, String> map = null;
        ObjectInputStream ois = null;
        ByteArrayInputStream bis = null;
        try {
            String valueString = sharedPref.getString(key, "NO");
            // "NO" stands for an absent key, so a missing key returns null; a stored string that
            // is exactly "NO" is read the same way.
            if("NO".equals(valueString)) {
                map = null;
            } else {
                byte[] valueByte = Base64.decode(valueString, Base64.NO_WRAP);
                bis = new ByteArrayInputStream(valueByte);
                ois = new ObjectInputStream(bis);
                // The cast is unchecked. Any decoding or deserialization error is printed, and
                // null is returned.
                map =(Map<String, String>) ois.readObject();
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return map;
    }

    public static void remove(String key){
        Context context = CashierManager.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                context).edit();
        editor.remove(key);
        // apply writes asynchronously, so the removal may reach disk after this method returns.
        editor.apply();
    }

}
