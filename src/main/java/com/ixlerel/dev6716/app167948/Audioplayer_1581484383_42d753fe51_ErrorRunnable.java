package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class Audioplayer_1581484383_42d753fe51_ErrorRunnable
implements Runnable {
    final Audioplayer_1581484383_42d753fe51 this$0;

    Audioplayer_1581484383_42d753fe51_ErrorRunnable(Audioplayer_1581484383_42d753fe51 audioplayer_1581484383_42d753fe51) {
        this.this$0 = audioplayer_1581484383_42d753fe51;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A Toast duration of 1 is Toast.LENGTH_LONG. Dialog 3 is closed first.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
