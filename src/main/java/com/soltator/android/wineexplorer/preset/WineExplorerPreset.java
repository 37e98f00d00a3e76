/*
 * Lists fixed explore presets, each pairing an image and title resource with a prebuilt search
 * that holds wine types, a minimum rating and optional style, grape, country and food-pairing
 * filters. Each constructor starts from an empty search from the store and sets only the lists
 * that are non-empty. pickRandomPresets shuffles the constants, keeps five, and has
 * applyPriceRange write the store's currency and default price bounds onto their searches. Because
 * each search belongs to an enum constant, those writes persist on the shared object for every
 * later caller.
 */
package com.soltator.android.wineexplorer.preset;

import com.android.vivino.explore.search.WineExplorerSearchStore;
import com.android.vivino.databasemanager.othermodels.WineType;
import com.android.vivino.databasemanager.vivinomodels.WineExplorerSearch;
import com.android.vivino.restmanager.vivinomodels.PriceRange;
import com.soltator.android.wineexplorer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum WineExplorerPreset {
    /**
     * Arguments in order: image, title, wine types, minimum average rating, wine style ids, grape
     * ids, country codes, food pairing ids; null leaves that filter unset.
     */
    CABERNET_SAUVIGNON_WINES_FROM_US(R.drawable.imgcabernet_sauvignon_wines_from_us, R.string.cabernet_sauvignon_wines_from_us,
            toArrayList(WineType.RED), 3.5f, null, toArrayList(2L), toArrayList("us"), null),
    SPARKLING_WINES_FROM_FRANCE(R.drawable.imgsparkling_wines_from_france, R.string.sparkling_wines_from_france,
            toArrayList(WineType.SPARKLING), 4f, null, null, toArrayList("fr"), null),
    ITALIAN_CHIANTI_WINES(R.drawable.imgitalian_chianti_wines, R.string.italian_chianti_wines,
            toArrayList(WineType.RED), 3f, toArrayList(68L, 69L), null, null, null),
    ITALIAN_AMARONE_WINES(R.drawable.imgitalian_amarone_wines, R.string.italian_amarone_wines,
            toArrayList(WineType.RED), 3f, toArrayList(3L), null, null, null),
    ARGENTINIAN_MALBEC_WINES(R.drawable.imgargentinian_malbec_wines, R.string.argentinian_malbec_wines,
            toArrayList(WineType.RED), 3f, toArrayList(98L), null, null, null),
    BORDEAUX_RED_WINES(R.drawable.imgbordeaux_red_wines, R.string.bordeaux_red_wines,
            toArrayList(WineType.RED), 3f, toArrayList(19L), null, null, null),
    WHITE_FROM_US(R.drawable.imgwhite_from_us, R.string.white_from_us,
            toArrayList(WineType.WHITE), 3f, null, null, toArrayList("us"), null),
    RED_FROM_ITALY(R.drawable.imgred_from_italy, R.string.red_from_italy,
            toArrayList(WineType.RED), 3f, null, null, toArrayList("it"), null),
    WHITE_FROM_ITALY(R.drawable.imgwhite_from_italy, R.string.white_from_italy,
            toArrayList(WineType.WHITE), 3f, null, null, toArrayList("it"), null),
    RED_FROM_SPAIN(R.drawable.imgred_from_spain, R.string.red_from_spain,
            toArrayList(WineType.RED), 3f, null, null, toArrayList("es"), null),
    RED_FROM_ARGENTINA(R.drawable.imgred_from_argentina, R.string.red_from_argentina,
            toArrayList(WineType.RED), 3f, null, null, toArrayList("ar"), null),
    /**
     * These two pass null wine types, so their searches filter only by grape and food pairing.
     */
    CABERNET_SAUVIGNON_WINES_FOR_BEEF(R.drawable.imgcabernet_sauvignon_wines_for_beef, R.string.cabernet_sauvignon_wines_for_beef,
            null, 3f, null, toArrayList(2L), null, toArrayList(4L)),
    CHARDONNAY_WINES_FOR_FISH(R.drawable.imgchardonnay_wines_for_fish, R.string.chardonnay_wines_for_fish,
            null, 3f, null, toArrayList(5L), null, toArrayList(12L));

    public final int imageResId;
    public final int titleResId;
    /**
     * Built once per constant when the enum initializes and shared by every caller;
     * applyPriceRange changes it in place.
     */
    public final WineExplorerSearch search;

    WineExplorerPreset(int imageResId, int titleResId, ArrayList<WineType> wineTypes, float average_rating,
            ArrayList<Long> wineStyleIds, ArrayList<Long> grapeIds, ArrayList<String> countryCodes, ArrayList<Long> foodPairingIds) {
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        WineExplorerSearch search = WineExplorerSearchStore.createEmptySearch();

        if (null != wineTypes && !wineTypes.isEmpty()) {
            search.setWine_types(wineTypes);
        }
        // The rating is always set, unlike the lists, which are skipped when null or empty.
        search.setAverage_rating(average_rating);
        if (null != wineStyleIds && !wineStyleIds.isEmpty()) {
            search.setWine_style_ids(wineStyleIds);
        }
        if (null != grapeIds && !grapeIds.isEmpty()) {
            search.setGrape_ids(grapeIds);
        }
        if (null != countryCodes && !countryCodes.isEmpty()) {
            search.setCountry_codes(countryCodes);
        }
        if (null != foodPairingIds && !foodPairingIds.isEmpty()) {
            search.setFood_pairing_ids(foodPairingIds);
        }
        this.search = search;
    }

    /**
     * A raw list lets one helper build WineType, Long and String lists, which pass to the typed
     * parameters as unchecked conversions.
     */
    private static ArrayList toArrayList(Object... objects) {
        ArrayList list = new ArrayList();

        for (Object obj : objects) {
            list.add(obj);
        }
        return list;
    }

    public static List<WineExplorerPreset> pickRandomPresets() {
        // values() returns a fresh array, so shuffling this fixed-size view leaves the enum's
        // order alone; subList(0, 5) needs at least five constants, and there are thirteen.
        List<WineExplorerPreset> list = Arrays.asList(WineExplorerPreset.values());
        Collections.shuffle(list);
        list = list.subList(0, 5);
        applyPriceRange(list);
        return list;
    }

    public static void applyPriceRange(List<WineExplorerPreset> presets) {
        if (null == presets || presets.isEmpty()) {
            return;
        }
        PriceRange priceRange = WineExplorerSearchStore.getPriceRange();

        // When any part is missing, the presets keep whatever price fields they already held, such
        // as values from an earlier call.
        if (priceRange == null || priceRange.currency == null || priceRange.defaults == null) {
            return;
        }
        for (WineExplorerPreset preset : presets) {
            // Each write lands on the constant's shared search, so the change is seen everywhere
            // that preset is used.
            preset.search.setCurrency(priceRange.currency);
            preset.search.setPrice_range_minimum((float) priceRange.defaults.minimum);
            preset.search.setPrice_range_maximum((float) priceRange.defaults.maximum);
        }
    }
}
