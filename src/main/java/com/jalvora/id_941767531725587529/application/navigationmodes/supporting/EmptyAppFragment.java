package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.modules.MainFragment;

/**
 * Shown in place of a module when the app has nothing to show yet (no start module)
 */
public class EmptyAppFragment extends MainFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.empty_app_message, container, false);
    }
}
