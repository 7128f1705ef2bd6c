/* Stand-in for the Nend SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package net.nend.android;

import android.app.Activity;

import standin.StandIn;

/** A loaded full-board (interstitial) ad. */
public class NendAdFullBoard {
    private final String id;
    private FullBoardAdListener listener;

    public interface FullBoardAdListener {
        void onShowAd(NendAdFullBoard ad);

        void onDismissAd(NendAdFullBoard ad);

        void onClickAd(NendAdFullBoard ad);
    }

    NendAdFullBoard(String id) {
        this.id = id;
    }

    public void setAdListener(FullBoardAdListener listener) {
        this.listener = listener;
    }

    /**
     * The activity argument is ignored here; the real SDK shows the ad over it, while this stub
     * only runs StandIn's timed steps.
     */
    public void show(Activity activity) {
        StandIn.show("nend", id, false, new StandIn.ShowSteps() {
            @Override
            public void opened() {
                if (listener != null) listener.onShowAd(NendAdFullBoard.this);
            }

            @Override
            public void clicked() {
                if (listener != null) listener.onClickAd(NendAdFullBoard.this);
            }

            @Override
            public void closed() {
                if (listener != null) listener.onDismissAd(NendAdFullBoard.this);
            }
        });
    }
}
