/*
 * Captures what an activity's window shows, in two forms. screenshot draws the window's decor view
 * into a bitmap and writes it as a PNG under target/screenshots. texts walks the same view tree
 * depth-first and collects the text of each shown text view. Tests call both after the main looper
 * has run, so the views are laid out and filled.
 */
package ch.dorvovel.discharge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Test helper: what a person sees on a screen, as a PNG and as its visible texts. */
public final class Screens {
    private Screens() {
    }

    /**
     * The bitmap takes the decor view's current size, so the activity must already be laid out: a
     * zero width or height makes createBitmap throw. The name becomes the file name, and a file of
     * the same name is overwritten.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name + ".png");
        // The folder is created relative to the working directory; the result is ignored because
        // mkdirs returns false when the folder already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The texts (or, for an empty field, the hints) of the shown text views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Pre-order walk: a view's own text is added before its children's, which keeps the layout
     * order.
     */
    private static void collect(View view, List<String> texts) {
        // isShown also checks the view's ancestors, so returning here skips a hidden view together
        // with all its descendants.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field with the hint Email adds "[Email]". The brackets keep hints apart
            // from typed text.
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            // Buttons are text views too, so their labels are collected. Empty views, and empty
            // fields with no hint, add nothing.
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
