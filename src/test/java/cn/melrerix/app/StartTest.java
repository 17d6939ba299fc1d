/*
 * Robolectric tests of app start-up. They cover the manifest's application and launcher, the
 * WelcomeActivity intro pager that leads to IndexActivity, and skipping the intro on a second
 * start. They also check that IndexActivity takes back its event observer when destroyed, and that
 * the image cache still starts when its folder cannot be created.
 */
package cn.melrerix.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.melrerix.app.activity.IndexActivity;
import cn.melrerix.app.callback.ObservableEvents;
import cn.melrerix.app.activity.WelcomeActivity;
import cn.melrerix.app.util.AppImageLoader;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the manifest's application and launcher, the four intro pages, then IndexActivity's four tabs; a
 * second start skips the intro.
 */
public class StartTest extends AppTest {

    @Test
    public void introThenTabsThenStraightToIndex() {
        // The manifest must name AppContext as the application, and the package's launch intent
        // must resolve to WelcomeActivity.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(AppConfig.packageName);
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity welcome = start(WelcomeActivity.class, launch);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        System.out.println("First screen (the four intro pages) shows:\n" + texts(welcome.getWindow().getDecorView()));

        // Index 3 is the last of the four intro pages, where the start button is clicked.
        pager.setCurrentItem(3);
        welcome.findViewById(R.id.btnStartUp).performClick();
        // The start button must start IndexActivity. That screen opens on the tag_index tab and
        // shows all four tab labels from the string resources.
        Intent next = nextStarted(welcome);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());

        IndexActivity index = start(IndexActivity.class, next);
        TabHost tabs = (TabHost) index.findViewById(android.R.id.tabhost);
        assertEquals("tag_index", tabs.getCurrentTabTag());
        String shown = texts(index.getWindow().getDecorView());
        System.out.println("IndexActivity shows:\n" + shown);
        for (int label : new int[]{R.string.tab_index, R.string.tab_lawyer, R.string.tab_message, R.string.tab_me}) {
            assertTrue(shown.contains(index.getString(label)));
        }

        // A second start, after the intro has been passed once, must go straight to IndexActivity
        // and finish WelcomeActivity.
        WelcomeActivity again = start(WelcomeActivity.class);
        assertEquals(IndexActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void closedIndexStopsObservingEvents() {
        // The count is taken first because other tests may leave observers behind. A set-up
        // IndexActivity adds exactly one, and destroying it must remove that one again.
        int before = ObservableEvents.getInstance().countObservers();
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class, new Intent()).setup();
        assertEquals(before + 1, ObservableEvents.getInstance().countObservers());
        index.pause().stop().destroy();
        assertEquals(before, ObservableEvents.getInstance().countObservers());
    }

    /** AppContext starts each image cache with initCache; a cache folder that cannot be made must not stop the start. */
    @Test
    public void imageCacheStartsWhenItsFolderCannotBeMade() throws IOException {
        AppImageLoader loader = AppImageLoader.secondaryInstance();
        File blocked = loader.getStorageDir("/MelreRix/App/blocked");
        // Any leftover file is deleted first so createNewFile returns true. A plain file at the
        // cache path makes creating the folder fail.
        blocked.delete();
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        // initCache must still mark the loader as inited despite the failed folder.
        loader.initCache("/MelreRix/App/blocked");
        assertTrue(loader.isInited());
    }
}
