/*
 * Base class for the guide pages. Each page is one full-screen, center-cropped image that a
 * subclass picks through getImageResId and that Glide loads. Tapping the image anywhere stores
 * guide=true in the private "fb" preferences and then finishes the host activity, so any page can
 * end the guide.
 */
package net.bralavex.download.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class GuideFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        Glide.with(this).load(getImageResId()).into(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(this);
        return imageView;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences preferences = getActivity().getSharedPreferences("fb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("guide",true);
        // commit writes synchronously, so the flag is saved before finish runs.
        editor.commit();
        getActivity().finish();
    }

    abstract int getImageResId();
}
