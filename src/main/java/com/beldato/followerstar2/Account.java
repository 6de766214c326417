/*
 * Holds the coin balance, which WebRequests overwrites from every server event before dispatching
 * it.
 */
package com.beldato.followerstar2;

/**
 * The user's account as the server last reported it: the coin balance.
 */
public class Account {
    private int coins;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }
}
