/*
 * Pairs an int id with a label, and toString returns the label for display. Passing a null Integer
 * id throws NullPointerException when it is unboxed.
 */
package dday.model;

import androidx.annotation.NonNull;

public class LabelItem {
    public final int id;
    public final String label;

    public LabelItem(String label, Integer id) {
        this.label = label;
        this.id = id;
    }

    @NonNull
    @Override
    public String toString() {
        return label;
    }
}
