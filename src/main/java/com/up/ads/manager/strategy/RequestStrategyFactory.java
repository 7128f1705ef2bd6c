/*
 * Keeps one cached request strategy for each pair of ad type and placement id. The strategy is
 * built the first time from the config item's strategy type. On every lookup it is pointed at the
 * config item just passed in.
 */
package com.up.ads.manager.strategy;

import com.up.ads.manager.config.AdConfigItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestStrategyFactory {
    public enum Type {
        Parallel
    }

    /**
     * Keys are the ad type and placement id joined by an underscore, as buildKey produces them.
     */
    public static Map<String, RequestStrategy> strategies = new ConcurrentHashMap<>();

    /**
     * Callers with the same ad type and placement get the same instance. Its config item is
     * whichever item was passed last, so a later call changes what earlier callers hold.
     */
    public static RequestStrategy getStrategy(AdConfigItem configItem) {
        String key = buildKey(configItem);
        if (!strategies.containsKey(key)) {
            RequestStrategy strategy = createStrategy(configItem.getRequestStrategyType());
            strategies.put(key, strategy);
        }

        RequestStrategy strategy = strategies.get(key);
        strategy.setConfigItem(configItem);
        return strategy;
    }

    private static RequestStrategy createStrategy(Type type) {
        if (type != Type.Parallel) {
            return null;
        }
        return new ParallelRequestStrategy();
    }

    private static String buildKey(AdConfigItem configItem) {
        return configItem.getAdType() + "_" + configItem.getPlacementId();
    }
}
