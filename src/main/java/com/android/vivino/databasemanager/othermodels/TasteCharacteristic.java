package com.android.vivino.databasemanager.othermodels;

import soltator.web.app.R;

/**
 * A taste characteristic offered by the market guide; resourceId is its label.
 */
public enum TasteCharacteristic {
    CRISP(R.string.taste_crisp),
    AROMATIC(R.string.taste_aromatic),
    FLORAL(R.string.taste_floral),
    FRUITY(R.string.taste_fruity),
    MINERAL(R.string.taste_mineral),
    BOLD(R.string.taste_bold),
    PERFUMED(R.string.taste_perfumed),
    SPICY(R.string.taste_spicy),
    EARTHY(R.string.taste_earthy);

    public final int resourceId;

    TasteCharacteristic(int resourceId) {
        this.resourceId = resourceId;
    }
}
