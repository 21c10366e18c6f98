/*
 * Walks a view tree depth-first and lists, in child order, the text of each visible TextView, so
 * that tests can compare a screen with plain strings. A view that is not VISIBLE is skipped along
 * with its whole subtree. An empty TextView with a hint adds the hint in brackets, and a filled
 * EditText with a hint adds "hint: text".
 */
package com.bravano.vvportal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a screen shows: the texts of its visible views, and "[hint]" for empty fields. */
public class ScreenText {
    public static List<String> of(View root) {
        List<String> lines = new ArrayList<>();
        collect(root, lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                // A filled view adds its text alone when it is not an EditText or has no hint.
                lines.add(view instanceof EditText && tv.getHint() != null ? tv.getHint() + ": " + tv.getText() : tv.getText().toString());
            } else if (tv.getHint() != null) {
                lines.add("[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }
}
