package com.peltadex.android.horizoncalllibrary.account;

/**
 * Decides whether a route may be used: the account must be usable when asked, and the route
 * must lie within the account's size limit.
 */
public class PrefixRules {

    private final UserAccount account;
    private final long sizeLimit;

    public PrefixRules(UserAccount account, long sizeLimit) {
        this.account = account;
        this.sizeLimit = sizeLimit;
    }

    public boolean allowsRoute(int route) {
        return account.canUse && route <= sizeLimit;
    }
}
