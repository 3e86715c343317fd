package cyvatro.sensorautorotation.values;

import cyvatro.sensorautorotation.R;

/** The sides of the device that the user may want to be right way up. */
public enum UserSide {

    LEFT(R.string.user_rotation_left_side, Orientation.LEFT_SIDE, R.drawable.app_left_side),
    RIGHT(R.string.user_rotation_right_side, Orientation.RIGHT_SIDE, R.drawable.app_right_side);

    /**
     * descriptionId is a string resource id and iconId is a drawable resource id, as the constants
     * above show.
     */
    public final int descriptionId;
    public final Orientation orientation;
    public final int iconId;

    UserSide(int descriptionId, Orientation orientation, int iconId) {
        this.descriptionId = descriptionId;
        this.orientation = orientation;
        this.iconId = iconId;
    }

}
