package com.bravano.vvportal;

import android.app.Fragment;
import android.content.Context;

/**
 * Base of the dialog fragments that DialogHelper and the portal screen add into the dialog root:
 * subclasses take their host in onAttachContext.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs after super.onAttach, so a subclass already sees the fragment attached to its host.
        onAttachContext(context);
    }

    protected void onAttachContext(Context context) {
    }
}
