/*
 * Builds raw SQL over the USER_VINTAGE table, aliased T, and its related tables to search a user's
 * vintages by free text and to compute cellar, wishlist and review counts. Each method is a
 * stateless static call that goes through the DAOs and database handles held in SoltatorDbHelper,
 * so those must be initialised before any method runs. The search turns each typed word into a
 * LIKE clause on the raw word plus GLOB clauses on an accent-free, vowel-wildcard form. It binds
 * the values as arguments in the same order as the placeholders.
 */
package com.android.vivino.databasemanager;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.android.vivino.databasemanager.vivinomodels.CorrectionsDao;
import com.android.vivino.databasemanager.vivinomodels.CountryDao;
import com.android.vivino.databasemanager.vivinomodels.FoodDao;
import com.android.vivino.databasemanager.vivinomodels.FoodToWineDao;
import com.android.vivino.databasemanager.vivinomodels.LightWineryDao;
import com.android.vivino.databasemanager.vivinomodels.PlaceDao;
import com.android.vivino.databasemanager.vivinomodels.PriceDao;
import com.android.vivino.databasemanager.vivinomodels.RegionDao;
import com.android.vivino.databasemanager.vivinomodels.ReviewDao;
import com.android.vivino.databasemanager.vivinomodels.UserVintage;
import com.android.vivino.databasemanager.vivinomodels.UserVintageDao;
import com.android.vivino.databasemanager.vivinomodels.VintageDao;
import com.android.vivino.databasemanager.vivinomodels.WineDao;
import com.android.vivino.databasemanager.vivinomodels.WineryDao;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserVintageQueries {

    private static String TAG = UserVintageQueries.class.getSimpleName();

    /**
     * Returns up to 100 user vintages, newest created first, where every space-separated word of
     * filter matches at least one of eleven name or note columns across the joined tables. A null
     * or empty filter, or one with no non-empty words (such as only spaces), gives an empty list
     * without touching the database.
     */
    public static List<UserVintage> searchUserVintages(String filter) {

        // Collections.emptyList is immutable, so callers get an unmodifiable list on the
        // empty-input paths and the DAO's list otherwise.
        List<UserVintage> userVintages = Collections.emptyList();
        if (TextUtils.isEmpty(filter)) {
            return userVintages;
        }

        // Splits on single spaces only, so "red  wine" yields an empty middle part; such parts are
        // skipped in the loop below.
        final String[] parts = filter.split(" ");

        // Left joins keep a user vintage even when a related row is missing, so a searched column
        // may be NULL and simply fails to match. FOOD_TO_WINE and CORRECTIONS can add several rows
        // per user vintage, which the group by below merges. The text ends in "AND " so the first
        // term's clause follows it directly, and the string is only the part after the DAO's own
        // select over the alias T.
        String strQuery = " left join VINTAGE v on(v." + VintageDao.Properties.Id.columnName + "=T." + UserVintageDao.Properties.Vintage_id.columnName + ") " +
                "left join PLACE l on(l." + PlaceDao.Properties.Local_id.columnName + "=T." + UserVintageDao.Properties.Scan_location_id.columnName + ") " +
                "left join WINE w on(v." + VintageDao.Properties.Wine_id.columnName + "=w." + WineDao.Properties.Id.columnName + ") " +
                "left join FOOD_TO_WINE d on(v." + VintageDao.Properties.Wine_id.columnName + "=d." + FoodToWineDao.Properties.WineId.columnName + ") " +
                "left join FOOD f on(d." + FoodToWineDao.Properties.FoodId.columnName + "=f." + FoodDao.Properties.Id.columnName + ") " +
                "left join REGION r on(w." + WineDao.Properties.Region_id.columnName + "=r." + RegionDao.Properties.Id.columnName + ") " +
                "left join COUNTRY c on(r." + RegionDao.Properties.Country.columnName + "=c." + CountryDao.Properties.Code.columnName + ") " +
                "left join LIGHT_WINERY lw on(w." + WineDao.Properties.Id.columnName + "=lw." + LightWineryDao.Properties.Id.columnName + ") " +
                "left join PRICE p on(T." + UserVintageDao.Properties.Price_id.columnName + "=p." + PriceDao.Properties.Id.columnName + ") " +
                "left join PLACE l2 on(p." + PriceDao.Properties.LocationId.columnName + "=l2." + PlaceDao.Properties.Local_id.columnName + ") " +
                "left join CORRECTIONS c2 on(T." + UserVintageDao.Properties.Local_id.columnName + "=c2." + CorrectionsDao.Properties.UserVintageId.columnName + ") " +
                "left join COUNTRY c3 on(c2." + CorrectionsDao.Properties.Country.columnName + "=c3." + CountryDao.Properties.Code.columnName + ") " +
                "left join WINERY wi on(wi." + WineryDao.Properties.Id.columnName + "=w." + WineDao.Properties.Winery_id.columnName + ") " +
                " where T." + UserVintageDao.Properties.Vintage_id.columnName + " IS NOT NULL AND ";

        // Bound values in the exact order of the ? placeholders; each term adds 25, so adding or
        // reordering a clause needs the same change in the adds below.
        List<Object> queryParams = new ArrayList<>();

        // Only the first 30 words are used, capping the bound values at 30 × 25 = 750, which stays
        // under SQLite's long-standing default of 999 parameters per statement.
        for (int i = 0, l = Math.min(30, parts.length); i < l; i++) {
            String part = parts[i];

            // Strip accents and turn vowels into single-character glob wildcards
            String pattern = Normalizer
                                    .normalize(part, Normalizer.Form.NFD)
                                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                                    .replaceAll("[aeiou]", "?")
                                    .replaceAll("[AEIOU]", "?");

            //Nothing to match
            if (TextUtils.isEmpty(pattern)) {
                // Only a part that is empty, such as one produced by a double space, lands here;
                // it adds neither a clause nor values.
                continue;
            }

            // A non-empty list means an earlier term already appended its clause, so terms are
            // joined with AND and each word must match somewhere.
            if (!queryParams.isEmpty()) {
                strQuery += " and ";
            }

            char c = pattern.charAt(0);
            // GLOB is case-sensitive, so a second pattern with the first character upper-cased is
            // bound for the wine, vintage and winery names: "merlot" gives "m?rl?t" and "M?rl?t",
            // "Rosé" gives "R?s?" for both, and a word starting with a vowel keeps its leading "?"
            // unchanged.
            String upCase = Character.toUpperCase(c) + pattern.substring(1);

            // Within a term the fields are ORed: LIKE on the raw word is case-insensitive for
            // ASCII in SQLite and matches accents literally, while GLOB on the pattern lets any
            // one character fill each vowel position, so "rose" also matches "Rosé" stored with a
            // single é character.
            strQuery += "(" +
                    "w." + WineDao.Properties.Name.columnName + " like ? OR  w." + WineDao.Properties.Name.columnName + " glob ? OR  w." + WineDao.Properties.Name.columnName + " glob ? OR " +   //wine
                    "v." + VintageDao.Properties.Name.columnName + " like ? OR v." + VintageDao.Properties.Name.columnName + " glob ? OR v." + VintageDao.Properties.Name.columnName + " glob ?  OR " +   //vintage
                    "wi." + WineryDao.Properties.Name.columnName + " like ? OR wi." + WineryDao.Properties.Name.columnName + " glob ? OR wi." + WineryDao.Properties.Name.columnName + " glob ? OR " +   //winery
                    "r." + RegionDao.Properties.Name.columnName + " like ? OR r." + RegionDao.Properties.Name.columnName + " glob ?  OR " +   //region
                    "T." + UserVintageDao.Properties.Personal_note.columnName + " like ? OR T." + UserVintageDao.Properties.Personal_note.columnName + " glob ?  OR " +   //note
                    "f." + FoodDao.Properties.Name.columnName + " like ? OR f." + FoodDao.Properties.Name.columnName + " glob ?  OR " +   //food
                    "l2." + PlaceDao.Properties.Name.columnName + " like ? OR l2." + PlaceDao.Properties.Name.columnName + " glob ?  OR " +   //price place
                    "c3." + CountryDao.Properties.Name.columnName + " like ? OR c3." + CountryDao.Properties.Name.columnName + " glob ?  OR " +   //corrected country
                    "lw." + LightWineryDao.Properties.Name.columnName + " like ? OR lw." + LightWineryDao.Properties.Name.columnName + " glob ?  OR " +   //light winery
                    "c." + CountryDao.Properties.Name.columnName + " like ? OR c." + CountryDao.Properties.Name.columnName + " glob ?  OR " +   //region country
                    "l." + PlaceDao.Properties.Name.columnName + " like ? OR l." + PlaceDao.Properties.Name.columnName + " glob ?" +   //scan place
                    ")";

            // Values follow the clause order above: % wraps the raw word for LIKE, and * wraps the
            // pattern for GLOB.
            queryParams.add("%" + part + "%");      //wine
            queryParams.add("*" + pattern + "*");   //wine pattern
            queryParams.add("*" + upCase + "*");    //wine pattern upcase

            queryParams.add("%" + part + "%");      //vintage
            queryParams.add("*" + pattern + "*");   //vintage pattern
            queryParams.add("*" + upCase + "*");    //vintage pattern upcase

            queryParams.add("%" + part + "%");      //winery
            queryParams.add("*" + pattern + "*");   //winery pattern
            queryParams.add("*" + upCase + "*");    //winery pattern upcase

            queryParams.add("%" + part + "%");      //region
            queryParams.add("*" + pattern + "*");   //region pattern

            queryParams.add("%" + part + "%");      //note
            queryParams.add("*" + pattern + "*");   //note pattern

            queryParams.add("%" + part + "%");      //food
            queryParams.add("*" + pattern + "*");   //food pattern

            queryParams.add("%" + part + "%");      //l2
            queryParams.add("*" + pattern + "*");   //l2 pattern

            queryParams.add("%" + part + "%");      // corrected country
            queryParams.add("*" + pattern + "*");   // pattern

            queryParams.add("%" + part + "%");      // light winery
            queryParams.add("*" + pattern + "*");   // pattern

            queryParams.add("%" + part + "%");      // country
            queryParams.add("*" + pattern + "*");   // pattern

            queryParams.add("%" + part + "%");      // place
            queryParams.add("*" + pattern + "*");   //place pattern
        }

        // Grouping on the user vintage's local id merges the duplicate rows from the one-to-many
        // joins; the result is newest created first and at most 100 rows.
        strQuery += " group by T." + UserVintageDao.Properties.Local_id.columnName;
        strQuery += " order by T." + UserVintageDao.Properties.Created_at.columnName + " desc limit 100";

        // With no usable term the text still ends in "AND " and would not parse, so the method
        // returns before querying.
        if (queryParams.isEmpty()) {
            return userVintages;
        }

        userVintages = SoltatorDbHelper.userVintageDao.queryRawCreateListArgs(strQuery, queryParams).list();

        return userVintages;
    }

    /**
     * @return Number of cellared vintages and total bottle count
     */
    public static int[] getCellarStats() {
        // Both stay 0 if the cursor is null or has no first row.
        int vintages = 0;
        int bottles = 0;

        // The inner select keeps one row per vintage id among rows with a positive cellar count,
        // taking one row's count per group. The outer select counts those groups and sums their
        // counts. For example, rows (vintage 7, 2), (vintage 7, 2), (vintage 9, 1) give count 2
        // and cellar 3.
        final String sql = "SELECT SUM(" + UserVintageDao.Properties.Cellar_count.columnName + ") as cellar,COUNT() as count " +
                "FROM (" +
                "SELECT T." + UserVintageDao.Properties.Cellar_count.columnName +
                " FROM USER_VINTAGE T" +
                " WHERE T." + UserVintageDao.Properties.Cellar_count.columnName + " > 0" +
                " GROUP BY " + UserVintageDao.Properties.Vintage_id.columnName +
                ")";

        Cursor cursor = SoltatorDbHelper.userVintageDao.getDatabase().rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            // With no cellared rows the single aggregate row still exists, with COUNT 0 and SUM
            // NULL.
            vintages = cursor.getInt(cursor.getColumnIndex("count"));
            bottles = cursor.getInt(cursor.getColumnIndexOrThrow("cellar"));
            cursor.close();
        }

        // Index 0 holds the vintage count and index 1 the bottle total.
        return new int[] { vintages, bottles };
    }

    public static long countWishlisted() {
        // Counts distinct vintage ids among wishlisted rows, so several rows for one vintage count
        // once and rows with a NULL vintage id are not counted.
        String sql = "SELECT COUNT(distinct " + UserVintageDao.Properties.Vintage_id.columnName + ") as count " +
                "FROM USER_VINTAGE where " + UserVintageDao.Properties.Wishlisted.columnName + "=1";
        return DatabaseUtils.longForQuery(SoltatorDbHelper.database, sql, null);
    }

    public static int countUserVintageReviews() {
        // Both conditions must hold: the review belongs to a user vintage and its rating is not
        // "0.0"; the long count is narrowed to int.
        return (int) SoltatorDbHelper.reviewDao.queryBuilder()
                .where(ReviewDao.Properties.User_vintage_id.isNotNull(), ReviewDao.Properties.Rating.notEq("0.0")).count();
    }

    public static List<UserVintage> getTopRatedVintages() {
        // The WHERE test on R's rating drops user vintages with no matching review, since a NULL
        // rating fails >= 4. Only reviews rated 4 or higher with a vintage id remain, newest
        // review first, with no row limit.
        return SoltatorDbHelper.userVintageDao.queryRaw(
                " LEFT JOIN REVIEW R ON R." + ReviewDao.Properties.Local_id.columnName + " = T." + UserVintageDao.Properties.Review_id.columnName +
                " WHERE R." + ReviewDao.Properties.Rating.columnName + " >= 4 AND T." + UserVintageDao.Properties.Vintage_id.columnName + " IS NOT NULL " +
                " ORDER BY R." + ReviewDao.Properties.Created_at.columnName + " DESC "
        );
    }
}
