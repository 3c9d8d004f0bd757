package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the uzmap engine's resource finder, which no registry serves: the running app's id
 * for a resource name, 0 for a name it lacks.
 */
public class UZResourcesIDFinder {

    private static int find(String name, String type) {
        Context app = ActivityThread.currentApplication();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    public static int getResDimenID(String name) {
        return find(name, "dimen");
    }

    public static int getResStyleID(String name) {
        return find(name, "style");
    }

    public static int getResDrawableID(String name) {
        return find(name, "drawable");
    }
}
