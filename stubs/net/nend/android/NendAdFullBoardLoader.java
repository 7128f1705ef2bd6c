/* Stand-in for the Nend SDK, not the real SDK: called members only; loads and shows through standin.StandIn. */
package net.nend.android;

import android.content.Context;

import standin.StandIn;

public class NendAdFullBoardLoader {
    private final String id;

    public enum FullBoardAdError { FAILED_AD_REQUEST, FAILED_AD_DOWNLOAD, INVALID_RESPONSE_TYPE }

    public interface Callback {
        void onSuccess(NendAdFullBoard ad);

        void onFailure(FullBoardAdError error);
    }

    public NendAdFullBoardLoader(Context context, int spotId, String apiKey) {
        this.id = spotId > 0 && apiKey != null && !apiKey.isEmpty() ? String.valueOf(spotId) : null;
    }

    public void loadAd(final Callback callback) {
        StandIn.load("nend", id, new StandIn.LoadResult() {
            @Override
            public void done(boolean filled) {
                // Every no fill reports FAILED_AD_REQUEST here; the real SDK picks the error by
                // its cause.
                if (filled) callback.onSuccess(new NendAdFullBoard(id));
                else callback.onFailure(FullBoardAdError.FAILED_AD_REQUEST);
            }
        });
    }
}
