package com.parse;

/** Clears Parse's static set-up, so that a new CodeApplication can initialize it. */
public class ParseReset {
    public static void reset() {
        // Kept in the com.parse package so it can call these resets.
        ParsePlugins.reset();
        ParseCorePlugins.getInstance().reset();
    }
}
