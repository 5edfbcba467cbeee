package com.zalmevik.ms.hiscontrol.diagnosis;

import android.content.Context;
import android.content.res.Resources;

import com.zalmevik.ms.hiscontrol.utils.UtilsAppInfo;

/**
 * Texts of the diagnosis checks: string resource {@code <key>} tells a check passed,
 * {@code <key>_error} names its fault (keys of ConfigDiagnosis.diagnosisList).
 */
public class UtilsDiagnosis {

    public static String getDescNormal(String key) {
        return getDesc(key);
    }

    public static String getDescError(String key) {
        return getDesc(key + "_error");
    }

    private static String getDesc(String name) {
        Context context = UtilsAppInfo.getAppContext();
        if (context == null) {
            return "";
        }
        Resources res = context.getResources();
        return res.getString(res.getIdentifier(name, "string", context.getPackageName()));
    }
}
