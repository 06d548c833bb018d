package b.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for a material dialogs library's single-choice list dialog (shrunk names; the real
 * library needs unserved support libraries), built on the framework AlertDialog.
 */
public class f {
    private final AlertDialog dialog;

    f(d builder) {
        final CharSequence[] items = builder.context.getResources().getTextArray(builder.items);
        final j callback = builder.callback;
        dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setSingleChoiceItems(items, builder.selected, null)
                .setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The list's checked item is the choice: -1 when none is checked.
                        int selected = dialog.getListView().getCheckedItemPosition();
                        callback.a(f.this, dialog.getListView(), selected, selected < 0 ? null : items[selected]);
                    }
                })
                .create();
    }

    /** Marks the chosen item. */
    public void p(int index) {
        dialog.getListView().setItemChecked(index, true);
    }

    /** The single-choice callback: which is -1 when nothing is chosen. */
    public interface j {
        boolean a(f dialog, View view, int which, CharSequence text);
    }

    /** The builder. */
    public static class d {
        final Context context;
        int items;
        int title;
        int selected = -1;
        j callback;
        int positiveText;

        public d(Context context) {
            this.context = context;
        }

        /** The item array. */
        public d j(int arrayRes) {
            items = arrayRes;
            return this;
        }

        /** The title. */
        public d d(int titleRes) {
            title = titleRes;
            return this;
        }

        /** The preselected item and the callback. */
        public d f(int selectedIndex, j singleChoiceCallback) {
            selected = selectedIndex;
            callback = singleChoiceCallback;
            return this;
        }

        /** The confirm button's text. */
        public d g(int textRes) {
            positiveText = textRes;
            return this;
        }

        /** Builds and shows the dialog. */
        public f i() {
            f built = new f(this);
            built.dialog.show();
            return built;
        }
    }
}
