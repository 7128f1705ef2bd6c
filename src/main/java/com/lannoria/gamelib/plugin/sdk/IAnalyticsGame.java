/*
 * Levels are named by a string, while the money and item calls carry amounts, prices and an int
 * source or trigger code.
 */
package com.lannoria.gamelib.plugin.sdk;

/**
 * Game analytics: levels, payments, rewards, purchases and use of items.
 */
public interface IAnalyticsGame {

    void startLevel(String name);

    void finishLevel(String name);

    void failLevel(String name);

    /**
     * There are two pay overloads: cash for coin, or cash for an item count at a price.
     */
    void pay(double cash, double coin, int source);

    void pay(double cash, String item, int amount, double price, int source);

    void bonus(double coin, int trigger);

    void bonus(String item, int amount, double price, int trigger);

    void buy(String item, int amount, double price);

    void use(String item, int amount, double price);
}
