package sakh.com.power.models;

import android.os.Parcel;

import sakh.com.communal.models.EventsHelpItem;

/**
 * A help entry of the power screen: the same fields as the communal one.
 */
public class PowerHelpItem extends EventsHelpItem {

    public PowerHelpItem() {
    }

    protected PowerHelpItem(Parcel in) {
        super(in);
    }

    public static final Creator<PowerHelpItem> CREATOR = new Creator<PowerHelpItem>() {
        @Override
        public PowerHelpItem createFromParcel(Parcel in) {
            return new PowerHelpItem(in);
        }

        @Override
        public PowerHelpItem[] newArray(int size) {
            return new PowerHelpItem[size];
        }
    };
}
