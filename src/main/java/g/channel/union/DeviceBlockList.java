/*
 * Decides whether the current device model is blocked. One model is matched by a literal string,
 * and the rest come from a JSON array of model names in the SettingsManager setting. The list is
 * loaded lazily into a static cache; a missing, empty or malformed setting gives an empty list,
 * and parse errors are swallowed.
 */
package g.channel.union;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 屏蔽设备类
 */
public class DeviceBlockList {
    private static final List<String> modelList = new ArrayList<>();

    /**
     * 是否需要屏蔽该设备
     */
    public static boolean isBlockedDevice() {
        String curModel = Build.MODEL;
        if ("V1821A".equals(curModel)) {
            return true;
        }
        if (getModelList().contains(curModel)) {
            return true;
        }
        return false;
    }

    /**
     * 获取屏蔽列表
     */
    private static List<String> getModelList() {
        if (modelList.isEmpty()) {
            modelList.addAll(loadModelList());
        }
        return modelList;
    }

    /**
     * 从配置中读取机型列表
     */
    private static List<String> loadModelList() {
        List<String> modelList = new ArrayList<>();
        String modelStr = SettingsManager.getInstance().getFixedTransparentIssueModel();
        if (modelStr != null && !modelStr.isEmpty()) {
            try {
                JSONArray jsonArr = new JSONArray(modelStr);
                for (int i = 0; i < jsonArr.length(); i++) {
                    // If an element fails, the loop stops, but the names read before it stay in
                    // the returned list.
                    modelList.add(jsonArr.getString(i));
                }
            } catch (Exception e) {
            }
        }
        return modelList;
    }
}
