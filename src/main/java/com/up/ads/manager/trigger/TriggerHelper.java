/*
 * Gates an item's display on its trigger rules. An item with no TriggerParam may always show and
 * records nothing; otherwise both calls delegate to that param.
 */
package com.up.ads.manager.trigger;

import com.up.ads.manager.config.AdConfigItem;
import com.up.ads.tool.LogHelper;

public class TriggerHelper {

    public static boolean canShow(AdConfigItem item) {
        TriggerParam param = item.getTriggerParam();
        if (param == null) return true;
        LogHelper.logInfo(item.getPlacementId() + "开始判断是否达到显示条件");
        boolean canShow = param.canShow();
        LogHelper.logInfo("TriggerHelper canShow return: " + canShow);
        return canShow;
    }

    /**
     * Lets the param reset its attempt counter and write the new daily count after a show.
     */
    public static void recordShow(AdConfigItem item) {
        TriggerParam param = item.getTriggerParam();
        if (param == null) return;
        param.recordShow();
    }


}
