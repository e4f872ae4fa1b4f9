/*
 * Replaces Robolectric's tab shadows with empty ones, so the framework's TabHost, TabActivity and
 * ActivityGroup code runs. It stands in for LocalActivityManager with a map of Robolectric
 * activity controllers keyed by tab id. startActivity creates, resumes or rebuilds the screen for
 * an id and records it as current, and the getters read that map and the current id.
 */
package com.zalveren.pianosymbol;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's own TabHost and TabActivity shadows start no tab screens, and the real
 * LocalActivityManager cannot start an activity in its sandbox. These let the real tab code run
 * (robolectric.properties names them) and start each tab's screen as Robolectric starts a screen.
 */
public class TabShadows {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(LocalActivityManager.class)
    public static class TabScreens {
        /**
         * One controller per tab id, kept for the life of this manager, so a tab's screen survives
         * switching away from it.
         */
        private final Map<String, ActivityController<? extends Activity>> screens = new HashMap<>();
        /**
         * Null until the first startActivity.
         */
        private String currentId;

        /** As the real one: the same intent resumes the screen unless it asks CLEAR_TOP, which starts it anew. */
        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // Switching to another id pauses the shown screen but does not stop it; starting the
            // current id again does nothing here.
            ActivityController<? extends Activity> current = screens.get(currentId);
            if (current != null && !id.equals(currentId)) {
                current.pause();
            }
            ActivityController<? extends Activity> screen = screens.get(id);
            // Example: tabs A, then B, then A, none with CLEAR_TOP. A is built. Then A is paused
            // while B is built. Then B is paused and A is resumed from its kept controller.
            if (screen != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
                if (!id.equals(currentId)) {
                    screen.resume();
                }
            } else {
                if (screen != null) {
                    screen.pause().stop().destroy();
                }
                // The intent must name a component; its class is loaded by name, and the
                // controller is taken through create, start, postCreate and resume before it is
                // kept under the id.
                screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                        .create().start().postCreate(null).resume();
                screens.put(id, screen);
            }
            currentId = id;
            // The activity's own window is returned, for the real TabHost to take the tab's
            // content from.
            return screen.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            // An id that was never started, the null current id included, gives null.
            return screens.containsKey(id) ? screens.get(id).get() : null;
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return getActivity(currentId);
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        /**
         * Left empty, so the group's lifecycle is not passed on: tab screens are paused and
         * resumed only by startActivity.
         */
        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected void dispatchResume() {
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
        }

        @Implementation
        protected void dispatchStop() {
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
        }

        @Implementation
        protected Bundle saveInstanceState() {
            // No state of the tabs is saved.
            return null;
        }
    }
}
