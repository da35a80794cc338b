package com.ixlerel.dev6716.app167948;

import android.widget.Toast;

final class Audioplayer_1581484384_69f8febbe8_ErrorRunnable implements Runnable {
    final Audioplayer_1581484384_69f8febbe8 this$0;

    Audioplayer_1581484384_69f8febbe8_ErrorRunnable(Audioplayer_1581484384_69f8febbe8 this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }

}
