/*
 * Holds the text of a local push (game id and name, title, description and a repeat flag). Gson
 * fills it from the "content" object of the push JSON, and it can also travel through a Parcel.
 * The agent reads only the title and description when it schedules an alarm.
 */
package com.lannoria.gamelib.function.localPush;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocalPushContent implements Parcelable {

    /**
     * Keys of the "content" JSON object; each must match the push JSON exactly, or Gson leaves the
     * field at its default.
     */
    private static final String FIELD_GAME_ID = "gameId";
    private static final String FIELD_GAME_NAME = "gameName";
    private static final String FIELD_PUSH_DESCR = "push_descr";
    private static final String FIELD_PUSH_TITLE = "push_title";
    private static final String FIELD_REPEAT = "repeat";

    public static final Parcelable.Creator<LocalPushContent> CREATOR = new Parcelable.Creator<LocalPushContent>() {
        @Override
        public LocalPushContent createFromParcel(Parcel parcel) {
            return new LocalPushContent(parcel);
        }

        @Override
        public LocalPushContent[] newArray(int size) {
            return new LocalPushContent[size];
        }
    };

    @SerializedName(FIELD_GAME_ID)
    private int mGameId;

    @SerializedName(FIELD_GAME_NAME)
    private String mGameName;

    @SerializedName(FIELD_PUSH_DESCR)
    private String mPushDescr;

    @SerializedName(FIELD_PUSH_TITLE)
    private String mPushTitle;

    @SerializedName(FIELD_REPEAT)
    private boolean mRepeat;

    public LocalPushContent() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other scrambles every later field.
     */
    public LocalPushContent(Parcel parcel) {
        this.mGameName = parcel.readString();
        this.mPushTitle = parcel.readString();
        // The flag travels as an int, where 1 means true and any other value false.
        this.mRepeat = parcel.readInt() == 1 ? true : false;
        this.mPushDescr = parcel.readString();
        this.mGameId = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public int getGameId() {
        return this.mGameId;
    }

    public String getGameName() {
        return this.mGameName;
    }

    public String getPushDescr() {
        return this.mPushDescr;
    }

    public String getPushTitle() {
        return this.mPushTitle;
    }

    public boolean isRepeat() {
        return this.mRepeat;
    }

    public void setGameId(int gameId) {
        this.mGameId = gameId;
    }

    public void setGameName(String gameName) {
        this.mGameName = gameName;
    }

    public void setPushDescr(String pushDescr) {
        this.mPushDescr = pushDescr;
    }

    public void setPushTitle(String pushTitle) {
        this.mPushTitle = pushTitle;
    }

    public void setRepeat(boolean repeat) {
        this.mRepeat = repeat;
    }

    /**
     * Order is gameName, title, repeat, description, gameId, mirrored by the Parcel constructor.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.mGameName);
        parcel.writeString(this.mPushTitle);
        parcel.writeInt(this.mRepeat ? 1 : 0);
        parcel.writeString(this.mPushDescr);
        parcel.writeInt(this.mGameId);
    }
}
