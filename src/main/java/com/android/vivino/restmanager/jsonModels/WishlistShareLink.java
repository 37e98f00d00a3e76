/*
 * Serializable result holding a status flag, a share link and an error. Each field is bound by
 * SerializedName to the JSON key of the same name, and only getters expose them.
 */
package com.android.vivino.restmanager.jsonModels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WishlistShareLink implements Serializable {

    private static final long serialVersionUID = -5385991156517894260L;

    @SerializedName(value = "status")
    private boolean status;

    @SerializedName(value = "shareLink")
    private String shareLink;

    @SerializedName(value = "error")
    private Error error;

    public Error getError() {
        // Creates an empty Error when none was set and keeps it in the field, so this getter never
        // returns null.
        if (error == null) {
            error = new Error();
        }
        return error;
    }

    public String getShareLink() {
        return shareLink;
    }

    public boolean isStatus() {
        return status;
    }
}
