package com.beldedor.playablead;

/** The playable SDK's build constants; the mediation's SDK checker reads VERSION_NAME by name. */
public final class BuildConfig {
    public static final String VERSION_NAME = "1013";
}
