/*
 * Red-wine band for the market screen: passes every constructor argument unchanged to
 * WineTypeBinder and adds only the best_reds_for_you string as its title.
 */
package com.soltator.android.marketsection.bands;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.android.vivino.cart.ScreenSource;
import com.soltator.android.marketsection.R;
import com.yqritc.recyclerviewmultipleviewtypesadapter.DataBindAdapter;

public final class BestRedsSection extends WineTypeBinder
{
    public BestRedsSection(DataBindAdapter adapter, Activity activity, FragmentManager fragmentManager, long sectionId, int sectionIndex, ScreenSource screenSource)
    {
        super(adapter, activity, fragmentManager, sectionId, R.string.best_reds_for_you, sectionIndex, screenSource);
    }


}
