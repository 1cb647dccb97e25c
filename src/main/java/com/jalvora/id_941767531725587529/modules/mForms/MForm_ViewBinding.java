/*
 * Binds MForm's content container: the constructor looks up the required LinearLayout
 * formsLinearLayoutContent in the source view and assigns it to target.llContent. unbind clears
 * that field and can run only once.
 */
package com.jalvora.id_941767531725587529.modules.mForms;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_941767531725587529.R;

public class MForm_ViewBinding implements Unbinder {
    private MForm target;

    public MForm_ViewBinding(MForm target, View source) {
        this.target = target;

        target.llContent = Utils.findRequiredViewAsType(source, R.id.formsLinearLayoutContent, "field 'llContent'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MForm target = this.target;
        // The target is nulled on the first call, so a second unbind always throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llContent = null;
    }
}
