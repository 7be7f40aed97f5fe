/*
 * Drives three side screens through Robolectric and checks what each hands back to its caller. The
 * avatar grid must load every cell's bitmap and return the tapped id, or a cancel. The player
 * editor must show the name and avatar it was started with, refuse a one-letter name, take the
 * avatar its picker returns, and give back both values. The purchase screen must stay buyable when
 * no store answers, and show its paid state once activation is saved.
 */
package com.dorreza.wordsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.DraviZo.AdsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The avatar picker, the player editor and the purchase screen. */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

    /**
     * Runs before and after every test, so ad state cleared by Side.resetAds cannot carry from one
     * test into the next, whatever order JUnit picks.
     */
    @Before
    @After
    public void forgetAds() {
        Side.resetAds();
    }

    /**
     * The assertSame checks below pass only if this call returns the very Bitmap instance the
     * editor shows for that id, not an equal copy.
     */
    private static Bitmap avatar(String id) {
        return Side.app().getAvatarBitmap(Side.app(), id);
    }

    @Test
    public void avatarGridShowsEveryAvatarATapReturnsItAndBackCancels() {
        AvatarsListActivity list = Robolectric.buildActivity(AvatarsListActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.GridViewId);
        // Each cell is built straight from the adapter with getView, so the check covers all 60
        // whatever the grid lays out on screen.
        ListAdapter cells = grid.getAdapter();
        assertEquals(60, cells.getCount());
        for (int i = 0; i < cells.getCount(); i++) {
            // Avatars load at 64 px; a missing one would show the 48 px app icon.
            ImageView cell = (ImageView) cells.getView(i, null, grid);
            assertEquals("avatar " + i, 64, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
        }
        // Position 59 is the last of the 60 cells, and its id, "O05", must come back with
        // RESULT_OK.
        grid.performItemClick(null, 59, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("O05", shadowOf(list).getResultIntent().getStringExtra("avatar"));

        AvatarsListActivity back = Robolectric.buildActivity(AvatarsListActivity.class).setup().get();
        back.findViewById(R.id.But1Id).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void playerEditorShowsWhatItGotRejectsAShortNameAndReturnsThePickedAvatar() {
        Intent start = new Intent(Side.app(), UserEditActivity.class).putExtra("name", "Ana").putExtra("avatar", "C02");
        UserEditActivity edit = Robolectric.buildActivity(UserEditActivity.class, start).setup().get();
        EditText name = edit.findViewById(R.id.username);
        ImageButton face = edit.findViewById(R.id.ButAvatarId);
        assertEquals("Ana", name.getText().toString());
        assertSame(avatar("C02"), ((BitmapDrawable) face.getDrawable()).getBitmap());

        // "A" is refused and "Al" below is accepted, so the shortest name taken is two characters;
        // a refused save keeps the editor open with the dialog_err_chkusername error on the field.
        name.setText("A");
        edit.findViewById(R.id.But1Id).performClick();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.dialog_err_chkusername), name.getError().toString());

        face.performClick();
        // receiveResult plays the picker's answer back, and the button must show the "D01" bitmap
        // at once.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(AvatarsListActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("avatar", "D01"));
        assertSame(avatar("D01"), ((BitmapDrawable) face.getDrawable()).getBitmap());

        name.setText("Al");
        assertNull(name.getError());
        edit.findViewById(R.id.But1Id).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Al", shadowOf(edit).getResultIntent().getStringExtra("name"));
        assertEquals("D01", shadowOf(edit).getResultIntent().getStringExtra("avatar"));
    }

    @Test
    public void buyScreenStaysUnpaidWithoutAStoreAndShowsThePaidStateAfterActivation() {
        JDPInApp.JDPInAppBuyActivity buy = Robolectric.buildActivity(JDPInApp.JDPInAppBuyActivity.class).setup().get();
        Button buyButton = buy.findViewById(R.id.But1Id);
        // With no store behind it, the buy tap must leave activation false and the button enabled.
        buyButton.performClick();
        Side.idle(1000);
        Side.resetAds();
        assertFalse(AdsManager.isActivated(buy));
        assertTrue(buyButton.isEnabled());
        buy.findViewById(R.id.But2Id).performClick();
        assertTrue(buy.isFinishing());

        // A new screen is built after saving, so the disabled button and buy_premium_text2 are
        // what setup shows for a paid user.
        AdsManager.saveActivation(buy);
        JDPInApp.JDPInAppBuyActivity paid = Robolectric.buildActivity(JDPInApp.JDPInAppBuyActivity.class).setup().get();
        assertFalse(((Button) paid.findViewById(R.id.But1Id)).isEnabled());
        assertEquals(paid.getString(R.string.buy_premium_text2), ((TextView) paid.findViewById(R.id.Text1Id)).getText().toString());
    }
}
