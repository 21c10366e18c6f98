package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

/** A special column shown by its large cover (holder_banner_special_img), bound as the list row. */
public class SpecialColumnImgHolder extends SpecialColumnListHolder {

    public SpecialColumnImgHolder(View itemView) {
        // The large-cover layout must carry the same view ids as the list row, because the same
        // constructor looks them up.
        super(itemView);
    }
}
