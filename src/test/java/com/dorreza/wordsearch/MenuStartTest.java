/*
 * Resolves the app's launcher intent through the package manager, requires exactly one match, and
 * requires that match to be MenuActivity. It then starts that activity with the same intent and
 * checks that its MenuScreen is in the main-menu state, laid out, and holding six buttons with ids
 * 1 to 6. Finally it draws the menu into a bitmap of the screen size and saves it as a PNG. Native
 * graphics mode makes Robolectric draw real pixels instead of recording calls.
 */
package com.dorreza.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: the manifest's launcher intent opens MenuActivity, whose MenuScreen lays out and
 * draws the main menu. The picture goes to target/start/menu.png (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuStartTest {

    @Test
    public void launcherIntentOpensMainMenuAndDrawsIt() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // More than one launcher entry in the package, or none, fails here.
        assertEquals(1, found.size());
        assertEquals(MenuActivity.class.getName(), found.get(0).activityInfo.name);

        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, launcher).setup();
        MenuScreen menu = controller.get().menuView.menu;
        assertEquals(MenuScreen.STATE_MENU_MAIN, menu.screenState);
        // A positive width shows that layout ran during setup. createBitmap below rejects a zero
        // width or height.
        assertTrue(menu.screenWidth > 0);

        MenuLayout.MenuButton[] buttons = menu.getButtons();
        // The button ids are checked in array order, so button i carries id i + 1.
        assertEquals(6, buttons.length);
        for (int i = 0; i < 6; i++)
            assertEquals(i + 1, buttons[i].id);

        Bitmap picture = Bitmap.createBitmap((int) menu.screenWidth, (int) menu.screenHeight, Bitmap.Config.ARGB_8888);
        menu.draw(new Canvas(picture));
        File out = new File("target/start/menu.png");
        // Creating the folder first lets FileOutputStream write on a fresh build. PNG is lossless,
        // so the 100 quality value has no effect.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertNotNull(picture);
        // Running the rest of the lifecycle releases the activity when the test ends.
        controller.pause().stop().destroy();
    }
}
