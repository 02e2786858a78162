package com.ms.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.AbsListView;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Host;

/**
 * What a user does on the screen: tap a row, long-press rows, pick a selection action, answer a
 * dialog.
 */
public final class Screens {

    private Screens() {
    }

    public static void tapRow(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Host.idle();
    }

    /** Long-presses the rows: the first starts the selection mode, as a long press does. */
    public static ActionMode select(AbsListView list, int... positions) {
        for (int position : positions) list.setItemChecked(position, true);
        Host.idle();
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }

    public static void action(ActionMode mode, int itemId) {
        mode.getMenu().performIdentifierAction(itemId, 0);
        Host.idle();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The texts of one view of each row of the list, header rows left out. */
    public static List<String> rowTexts(AbsListView list, int textViewId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textViewId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** Taps the up arrow of a toolbar. */
    public static void up(Toolbar toolbar) {
        tap(find(toolbar, ImageButton.class));
    }

    /** The first view of this type in the tree, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void tap(View view) {
        view.performClick();
        Host.idle();
    }

    public static void tapDialogButton(int which) {
        dialog().getButton(which).performClick();
        Host.idle();
    }

    public static void tapDialogRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Host.idle();
    }

    /** Lets the main looper run while other threads (filters, web fetches) finish. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Host.idle();
        }
    }

    /** Draws the window a few times, as the screen does frame by frame, so scrolls can end. */
    public static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            root.draw(canvas);
            Host.idle();
        }
    }

    public static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
