package com.android.vivino.jsonModels;

/**
 * The network query/field value of the social endpoints; sent as the constant's name.
 */
public enum SocialNetwork {
    facebook,
    google
}
