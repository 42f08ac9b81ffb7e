package com.welrinix.camera.album;

import android.view.View;

/**
 * Click listener picked by kind. Kind 3, the account login popup's card, only takes the tap, so it
 * never reaches the mask behind the card, whose tap closes the popup.
 */
public final class AlbumIndexedClickListener implements View.OnClickListener {
    public final int kind;

    public AlbumIndexedClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
    }
}
