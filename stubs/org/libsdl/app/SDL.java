// Stand-in for SDL's Java side, which no registry serves. It keeps the context; there is no SDL
// library here for setupJNI to link.
package org.libsdl.app;

import android.content.Context;

public class SDL {
    private static Context context;

    public static void setupJNI() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        SDL.context = context;
    }
}
