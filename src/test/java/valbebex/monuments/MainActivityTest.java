/*
 * Robolectric tests of the main screen. They check the monument grid's cells, a tap starting
 * ChildActivity with the chapter title, the About popup, and the confirm dialog shown on back. The
 * activity is built when the test object is created. JUnit makes a new test object for every test
 * method, so each test starts with a fresh, resumed activity and grid.
 */
package valbebex.monuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import valbebex.monuments.activity.ChildActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and menu
     * exist before any test reads them.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final GridView grid = activity.findViewById(R.id.simpleGridView);

    private View cell(int position) {
        // A null convertView makes the adapter build a new cell, which can be read without any
        // layout pass of the grid.
        return grid.getAdapter().getView(position, null, grid);
    }

    private void assertCell(int position, String title, int icon) {
        View cell = cell(position);
        assertEquals(title, ((TextView) cell.findViewById(R.id.topic)).getText().toString());
        ImageView image = cell.findViewById(R.id.icon);
        // The shadow records which drawable resource the image was loaded from, so the icon kind
        // is checked by its resource id.
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gridShowsEveryMonumentWithTheIconOfItsKind() {
        // 37 monuments fill positions 0 to 36, which is why Taj Mahal, at 36, is the last cell.
        assertEquals(37, grid.getAdapter().getCount());
        assertTrue(grid.getNumColumns() >= 3);
        assertCell(0, "Adhai Din Ka Jhonpra", R.drawable.tomb);
        assertCell(1, "Agra Fort", R.drawable.fort);
        assertCell(3, "Aihole Temples", R.drawable.temple);
        assertCell(4, "Ajanta Caves", R.drawable.cave);
        assertCell(8, "Bandel Church", R.drawable.church);
        assertCell(9, "Bara Imambara", R.drawable.tomb);
        assertCell(31, "Purana Qila", R.drawable.fort);
        assertCell(36, "Taj Mahal", R.drawable.taj);
    }

    @Test
    public void tapOnACellOpensItsMonument() {
        // performItemClick runs the grid's item listener as a tap would: position 33 is expected
        // to be Red Fort.
        grid.performItemClick(cell(33), 33, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChildActivity.class.getName(), started.getComponent().getClassName());
        // The monument title travels as an extra whose key is the chapter string resource, not a
        // fixed literal.
        assertEquals("Red Fort", started.getStringExtra(activity.getString(R.string.chapter)));
    }

    @Test
    public void aboutShowsThePopupUntilDismissed() {
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals("About", bar.getMenu().findItem(R.id.action_about).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // A device refuses a popup window without the screen's window token.
        assertNotNull(activity.getWindow().getDecorView().getWindowToken());
        assertEquals(activity.getWindow().getDecorView().getWindowToken(),
                ((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.dismiss).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void backAsksBeforeClosing() {
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Closing App", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the button click posted before isFinishing is read;
        // Cancel must leave the activity open, while OK at 156 must finish it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
