/*
 * Shows one tutorial page, an image and a button whose label and image resources arrive through
 * the fragment arguments. newInstance packs the two resource ids into a Bundle, and onCreate
 * copies them into fields. onCreateView finds the views, and onActivityCreated, which runs after
 * the view exists, loads the image with Glide and wires the button. The button only asks the
 * hosting TutorialActivity to move to its next page.
 */
package com.daldenia.impact.ui.screens.main.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.daldenia.impact.R;

public class TutorialScreenFragment extends Fragment {

    private static String IMG_ID = "imgId";
    private static String TIT_ID = "titId";
    private ImageView image;
    private TextView title;
    private Button button;
    private int imageResId;
    private int titleResId;

    public static TutorialScreenFragment newInstance(int imageResId, int titleResId) {
        TutorialScreenFragment fragment = new TutorialScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(IMG_ID, imageResId);
        bundle.putInt(TIT_ID, titleResId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reading the ids from the arguments rather than from constructor values keeps them after the
     * system recreates the fragment; without arguments both ids stay 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.imageResId = bundle.getInt(IMG_ID);
            this.titleResId = bundle.getInt(TIT_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_screen, container, false);
        this.image = view.findViewById(R.id.tutorial_screen_image);
        this.title = view.findViewById(R.id.tutorial_screen_title);
        this.button = view.findViewById(R.id.sign_up_btn);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Under any other host this binding is skipped, leaving the image empty and the button
        // with its layout text and no click handler.
        if (this.getActivity() instanceof TutorialActivity) {
            RequestOptions options = new RequestOptions();
            options.centerInside();
            Glide.with(this)
                    .load(imageResId)
                    .apply(options)
                    .into(image);
            // titleResId is a string resource id, so setText resolves it to its text rather than
            // printing the number.
            button.setText(titleResId);
            button.setOnClickListener(v -> ((TutorialActivity) getActivity()).showNextPage());
        }
    }
}
