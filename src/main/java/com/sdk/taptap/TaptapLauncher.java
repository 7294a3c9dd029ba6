package com.sdk.taptap;

import java.util.concurrent.atomic.AtomicBoolean;

public class TaptapLauncher {
    // Held while a game's files are in use; an uninstall is refused meanwhile.
    public static final AtomicBoolean willModifyVersion = new AtomicBoolean(false);
}
