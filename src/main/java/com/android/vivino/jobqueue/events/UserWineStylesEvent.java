package com.android.vivino.jobqueue.events;

import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;

import java.util.List;

/**
 * Posted with a user's rated wine styles after their ratings were refreshed.
 */
public final class UserWineStylesEvent {

    public final List<UserWineStyle> styles;
    public final long userId;

    public UserWineStylesEvent(List<UserWineStyle> styles, long userId) {
        this.styles = styles;
        this.userId = userId;
    }
}
