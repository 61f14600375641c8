// Stand-in for vansuita PickImage's PickImageDialog (com.vansuita.pickimage.dialog, not served here): a chooser
// dialog built in code from the PickSetup (title, camera / gallery buttons with their icons, cancel) that calls
// back the choice; the caller dismisses it, as with the real library when an IPickClick is set.
package com.vansuita.pickimage.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.enums.EPickType;
import com.vansuita.pickimage.listeners.IPickClick;

public class PickImageDialog extends DialogFragment {

    private static final String SETUP = "com.vansuita.pickimage.SETUP";

    private IPickClick onClick;

    public static PickImageDialog build(PickSetup setup) {
        PickImageDialog dialog = new PickImageDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable(SETUP, setup);
        dialog.setArguments(arguments);
        return dialog;
    }

    public PickImageDialog setOnClick(IPickClick onClick) {
        this.onClick = onClick;
        return this;
    }

    public PickImageDialog show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), PickImageDialog.class.getSimpleName());
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PickSetup setup = (PickSetup) requireArguments().getSerializable(SETUP);
        EPickType[] types = setup.getPickTypes();
        if (setup.isSystemDialog()) {
            CharSequence[] labels = new CharSequence[types.length];
            for (int i = 0; i < types.length; i++) {
                labels[i] = label(types[i]);
            }
            return new AlertDialog.Builder(requireContext())
                    .setTitle(setup.getTitle())
                    .setItems(labels, (d, which) -> click(types[which]))
                    .setNegativeButton(setup.getCancelText(), null)
                    .create();
        }
        int padding = dp(16);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(setup.getBackgroundColor());
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(requireContext());
        title.setText(setup.getTitle());
        title.setTextColor(setup.getTitleColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);

        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(setup.getButtonOrientation());
        for (EPickType type : types) {
            TextView button = new TextView(requireContext());
            button.setText(label(type));
            button.setTextColor(setup.getTitleColor());
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            int icon = type == EPickType.CAMERA ? setup.getCameraIcon() : setup.getGalleryIcon();
            if (icon != 0) {
                Drawable drawable = ContextCompat.getDrawable(requireContext(), icon);
                button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
            button.setOnClickListener(v -> click(type));
            buttons.addView(button, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(buttons);

        TextView cancel = new TextView(requireContext());
        cancel.setText(setup.getCancelText());
        cancel.setTextColor(setup.getTitleColor());
        cancel.setGravity(Gravity.END);
        cancel.setPadding(padding, padding, 0, 0);
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel);

        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setDimAmount(setup.getDimAmount());
        return dialog;
    }

    /**
     * Unlike the PickImage library, which opens the camera or gallery itself when no IPickClick
     * has been set, this stub always calls onClick, so it throws a NullPointerException if
     * setOnClick was never called before a choice is made.
     */
    private void click(EPickType type) {
        if (type == EPickType.CAMERA) {
            onClick.onCameraClick();
        } else {
            onClick.onGalleryClick();
        }
    }

    /**
     * The button labels are fixed here, whereas the library takes them from the PickSetup's camera
     * and gallery button texts, so any custom button text set on the PickSetup is ignored by this
     * stub.
     */
    private static String label(EPickType type) {
        return type == EPickType.CAMERA ? "Camera" : "Gallery";
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
