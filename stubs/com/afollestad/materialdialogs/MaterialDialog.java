package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the material dialogs library's single-choice list dialog (the real library needs
 * unserved support libraries), built on the framework AlertDialog.
 */
public class MaterialDialog {
    private final AlertDialog dialog;

    MaterialDialog(Builder builder) {
        final CharSequence[] items = builder.context.getResources().getTextArray(builder.items);
        final ListCallbackSingleChoice callback = builder.callback;
        // Title, positiveText and items must all be set: a 0 resource id throws here, while the
        // library allows a dialog with no title or button.
        dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setSingleChoiceItems(items, builder.selected, null)
                .setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The list's checked item is the choice: -1 when none is checked.
                        int selected = dialog.getListView().getCheckedItemPosition();
                        callback.onSelection(MaterialDialog.this, dialog.getListView(), selected, selected < 0 ? null : items[selected]);
                    }
                })
                .create();
    }

    /** Marks the chosen item. */
    public void setSelectedIndex(int index) {
        dialog.getListView().setItemChecked(index, true);
    }

    /** The single-choice callback: which is -1 when nothing is chosen. */
    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text);
    }

    public static class Builder {
        final Context context;
        int items;
        int title;
        int selected = -1;
        ListCallbackSingleChoice callback;
        int positiveText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder items(int arrayRes) {
            items = arrayRes;
            return this;
        }

        public Builder title(int titleRes) {
            title = titleRes;
            return this;
        }

        /** The preselected item and the callback. */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice singleChoiceCallback) {
            selected = selectedIndex;
            callback = singleChoiceCallback;
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = textRes;
            return this;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
            MaterialDialog built = new MaterialDialog(this);
            built.dialog.show();
            return built;
        }
    }
}
