/*
 * Turns each ad, config, A/B test and plugin-method event into a ReportDispatcher.report call with
 * a fixed event-type string. Ad events go through sendEvent, which passes source, pid and platform
 * by position and then sets an ad group id on the returned entry. The other events call report
 * directly and use the pid and platform slots for whatever text they carry.
 */
package com.up.ads.reporter;

public class EventReporter {

    /**
     * Passes null for source and pid, so ext fills the slot that sendEvent uses for the platform.
     */
    public static void reportCfgLoad(String ext) {
        ReportDispatcher.report("cfg_load", null, null, ext);
    }

    /**
     * err fills the pid slot and abVer the platform slot; reportAbtestGetOk places abCode and
     * abVer the same way.
     */
    public static void reportAbtestGetFail(String abVer, String err) {
        ReportDispatcher.report("abtest_get_fail", null, err, abVer);
    }

    /**
     * Banner plugin events pass no ad group id, so sendEvent leaves the entry's adGroupId as
     * report set it.
     */
    public static void reportBanPluginShowToRemoved(String pid, String source, String platform) {
        sendEvent("ban_plugin_show_to_removed", source, pid, platform, null);
    }

    public static void reportRdShowWill(String pid, String source, String platform, String adGroupId) {
        sendEvent("rd_show_will", source, pid, platform, adGroupId);
    }

    /**
     * Note that the source argument comes before pid in the call to report. adGroupId is written
     * onto the entry after report returns, and only when both the entry and the id are non-null.
     */
    private static void sendEvent(String eventType, String sourceType, String pid, String adPlatform, String adGroupId) {
        ReportEntry entry = ReportDispatcher.report(eventType, sourceType, pid, adPlatform);
        if (entry != null) {
            if (adGroupId != null) {
                entry.adGroupId = adGroupId;
            }
        }
    }

    /**
     * The ext argument is stored as the entry's adGroupId. isReward picks the prefix: true gives
     * "rd_load" and false gives "il_load".
     */
    public static void reportLoad(boolean isReward, String pid, String source, String platform, String ext) {
        String eventType = isReward ? "rd_load" : "il_load";
        sendEvent(eventType, source, pid, platform, ext);
    }

    public static void reportCfgLoadOk(String ext) {
        ReportDispatcher.report("cfg_load_ok", null, null, ext);
    }

    public static void reportAbtestGetOk(String abVer, String abCode) {
        ReportDispatcher.report("abtest_get_ok", null, abCode, abVer);
    }

    public static void reportBanPluginShowToHide(String pid, String source, String platform) {
        sendEvent("ban_plugin_show_to_hide", source, pid, platform, null);
    }

    public static void reportRdShowDid(String pid, String source, String platform, String adGroupId) {
        sendEvent("rd_show_did", source, pid, platform, adGroupId);
    }

    /**
     * Same mapping as reportLoad, with the "_ok" suffix.
     */
    public static void reportLoadOk(boolean isReward, String pid, String source, String platform, String ext) {
        String eventType = isReward ? "rd_load_ok" : "il_load_ok";
        sendEvent(eventType, source, pid, platform, ext);
    }

    public static void reportCfgLoadNok(String ext) {
        ReportDispatcher.report("cfg_load_nok", null, null, ext);
    }

    public static void reportBanPluginShowDid(String pid, String source, String platform) {
        sendEvent("ban_plugin_show_did", source, pid, platform, null);
    }

    public static void reportRdShowClick(String pid, String source, String platform, String adGroupId) {
        sendEvent("rd_show_click", source, pid, platform, adGroupId);
    }

    /**
     * Load failures use "_nok" here, but banner load failures use "ban_load_fail".
     */
    public static void reportLoadNok(boolean isReward, String pid, String source, String platform, String ext) {
        String eventType = isReward ? "rd_load_nok" : "il_load_nok";
        sendEvent(eventType, source, pid, platform, ext);
    }

    /**
     * Both the send and receive events carry the method name in the platform slot.
     */
    public static void reportPluginMethodSend(String method) {
        ReportDispatcher.report("invoke_plugin_method_send", null, null, method);
    }

    public static void reportRdShowClose(String pid, String source, String platform, String adGroupId) {
        sendEvent("rd_show_close", source, pid, platform, adGroupId);
    }

    public static void reportPluginMethodReceive(String method) {
        ReportDispatcher.report("invoke_plugin_method_receive", null, null, method);
    }

    public static void reportRdShowGivenReward(String pid, String source, String platform, String adGroupId) {
        sendEvent("rd_show_given_reward", source, pid, platform, adGroupId);
    }

    /**
     * The error text fills the platform slot here, while abtest_get_fail puts err in the pid slot.
     */
    public static void reportAbtestInitFail(String err) {
        ReportDispatcher.report("abtest_init_fail", null, null, err);
    }

    public static void reportRdShowNoReward(String pid, String source, String platform, String adGroupId) {
        sendEvent("rd_show_no_reward", source, pid, platform, adGroupId);
    }

    /**
     * userGroup fills the platform slot.
     */
    public static void reportAbtestInitOk(String userGroup) {
        ReportDispatcher.report("abtest_init_ok", null, null, userGroup);
    }

    /**
     * The interstitial show events cover will, did, click and close, with no reward outcome events
     * like the rewarded ones have.
     */
    public static void reportIlShowWill(String pid, String source, String platform, String adGroupId) {
        sendEvent("il_show_will", source, pid, platform, adGroupId);
    }

    public static void reportIlShowDid(String pid, String source, String platform, String adGroupId) {
        sendEvent("il_show_did", source, pid, platform, adGroupId);
    }

    public static void reportIlShowClick(String pid, String source, String platform, String adGroupId) {
        sendEvent("il_show_click", source, pid, platform, adGroupId);
    }

    public static void reportIlShowClose(String pid, String source, String platform, String adGroupId) {
        sendEvent("il_show_close", source, pid, platform, adGroupId);
    }

    /**
     * Banner load and show events pass an ad group id, unlike the ban_plugin_show_* events.
     */
    public static void reportBanLoad(String pid, String source, String platform, String adGroupId) {
        sendEvent("ban_load", source, pid, platform, adGroupId);
    }

    public static void reportBanLoadOk(String pid, String source, String platform, String adGroupId) {
        sendEvent("ban_load_ok", source, pid, platform, adGroupId);
    }

    public static void reportBanLoadFail(String pid, String source, String platform, String adGroupId) {
        sendEvent("ban_load_fail", source, pid, platform, adGroupId);
    }

    public static void reportBanShow(String pid, String source, String platform, String adGroupId) {
        sendEvent("ban_show", source, pid, platform, adGroupId);
    }

    public static void reportBanShowClick(String pid, String source, String platform, String adGroupId) {
        sendEvent("ban_show_click", source, pid, platform, adGroupId);
    }

    /**
     * The rewarded plugin events follow the rd_show_* set with a "plugin" infix, including both
     * reward outcomes.
     */
    public static void reportRdPluginShowWill(String pid, String source, String platform, String adGroupId) {
        sendEvent("rd_plugin_show_will", source, pid, platform, adGroupId);
    }

    public static void reportRdPluginShowDid(String pid, String source, String platform, String adGroupId) {
        sendEvent("rd_plugin_show_did", source, pid, platform, adGroupId);
    }

    public static void reportRdPluginShowGivenReward(String pid, String source, String platform, String adGroupId) {
        sendEvent("rd_plugin_show_given_reward", source, pid, platform, adGroupId);
    }

    public static void reportRdPluginShowNoReward(String pid, String source, String platform, String adGroupId) {
        sendEvent("rd_plugin_show_no_reward", source, pid, platform, adGroupId);
    }

    public static void reportRdPluginShowClick(String pid, String source, String platform, String adGroupId) {
        sendEvent("rd_plugin_show_click", source, pid, platform, adGroupId);
    }

    public static void reportRdPluginShowClose(String pid, String source, String platform, String adGroupId) {
        sendEvent("rd_plugin_show_close", source, pid, platform, adGroupId);
    }

    /**
     * The interstitial plugin events cover did, click and close only; there is no
     * il_plugin_show_will method.
     */
    public static void reportIlPluginShowDid(String pid, String source, String platform, String adGroupId) {
        sendEvent("il_plugin_show_did", source, pid, platform, adGroupId);
    }

    public static void reportIlPluginShowClick(String pid, String source, String platform, String adGroupId) {
        sendEvent("il_plugin_show_click", source, pid, platform, adGroupId);
    }

    public static void reportIlPluginShowClose(String pid, String source, String platform, String adGroupId) {
        sendEvent("il_plugin_show_close", source, pid, platform, adGroupId);
    }
}
