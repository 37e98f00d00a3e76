/*
 * Shows a searchable list of merchants read from the local database while pulling merchants from
 * the server in pages of 50 and storing them. After each stored page the database query is run
 * again, so the list grows as pages arrive. The shared `merchants` lazy list is built by
 * refreshMerchants and read by the inner adapter; it is closed before each rebuild and on destroy.
 * The `destroyed` flag stops further paging once the activity is gone. Typing in the action-bar
 * search box re-runs the query with a name filter and bolds the matched text in each row.
 */
package com.soltator.android.marketsection.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;
import com.android.soltator.activities.WineDetailsWinesWithMerchantActivity;
import com.android.vivino.cart.UsStateNames;
import com.android.vivino.databasemanager.SoltatorDbHelper;
import com.android.vivino.databasemanager.othermodels.Address;
import com.android.vivino.databasemanager.vivinomodels.Merchant;
import com.android.vivino.databasemanager.vivinomodels.MerchantDao;
import com.android.vivino.jsonModels.MerchantHelper;
import com.android.vivino.jsonModels.SoltatorWine;
import com.android.vivino.restmanager.vivinomodels.MerchantBackend;
import com.android.vivino.retrofit.ApiClient;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.analytics.AnalyticsEvents;
import com.soltator.android.marketsection.EventPoster;
import com.soltator.android.marketsection.R;
import com.soltator.android.marketsection.viewholders.MerchantViewHolder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.greendao.query.LazyList;
import org.greenrobot.greendao.query.QueryBuilder;

public class AllMerchantsActivity extends AppCompatActivity
{
    private static final String TAG = AllMerchantsActivity.class.getSimpleName();
    /**
     * Set in onDestroy and checked before each page request and again after each page is saved, so
     * late callbacks stop paging and leave the views and the closed list alone.
     */
    private boolean destroyed;
    private View emptyView;
    /**
     * Read once in onCreate; null means the local query has no country filter and the server
     * request is sent with a null country.
     */
    private String country;
    private SearchView searchView;
    private RecyclerView recyclerView;
    /**
     * Cursor-backed list that stays open while the adapter reads from it; it must be closed before
     * it is replaced, which closeMerchants does.
     */
    private LazyList<Merchant> merchants;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_merchants_activity);
        EventPoster.postEvent(AnalyticsEvents.Event2.ALL_MERCHANTS_SCREEN_SHOW);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.setActionBarTypeface(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = findViewById(android.R.id.empty);

        // The adapter has to be attached before refreshMerchants runs, because refreshMerchants
        // casts recyclerView.getAdapter() to MerchantAdapter.
        recyclerView.setAdapter(new MerchantAdapter(this));

        country = ApiClient.getInstance().getPreferences().getString("pref_key_country", null);
        // Shows whatever merchants are already stored before the first network page comes back;
        // searchView is still null here, so no name filter applies.
        refreshMerchants();

        loadMerchants(0);
    }

    /**
     * Requests `take` merchants from offset `skip` and, on a non-empty page, saves it, refreshes
     * the list and calls itself with skip + 50, e.g. 0, 50, 100, until a page comes back empty or
     * with a null body. A failed call also ends the paging without a message.
     */
    private void loadMerchants(int skip)
    {
        if (destroyed) return; // Don't continue loading if Activity is destroyed
        int take = 50;
        // The stored state preference is turned into a state code by Address.getStateCode before
        // it is sent with the request.
        String state = ApiClient.getInstance().getPreferences().getString("pref_key_state", null);
        ApiClient.getInstance().soltatorGoApi.getMerchants(null, skip, take, country, Address.getStateCode(state, AllMerchantsActivity.this)).enqueue(new Callback<List<MerchantBackend>>()
        {
            @Override
            public void onResponse(Call<List<MerchantBackend>> call, Response<List<MerchantBackend>> response)
            {
                List<MerchantBackend> merchantsBackendList = response.body();
                if (merchantsBackendList != null && !merchantsBackendList.isEmpty())
                {
                    // endTransaction sits in finally so the transaction is closed even if saving
                    // throws; setTransactionSuccessful is reached only when saveMerchants
                    // completes.
                    SoltatorDbHelper.beginTransaction();
                    try
                    {
                        MerchantHelper.saveMerchants(merchantsBackendList);
                        SoltatorDbHelper.setTransactionSuccessful();
                    } finally
                    {
                        SoltatorDbHelper.endTransaction();
                    }
                    // The page is already stored at this point; only the list refresh and the next
                    // request are skipped.
                    if (destroyed) return;
                    refreshMerchants();
                    // Keep paging until the server returns no more merchants
                    loadMerchants(skip + 50);
                }
            }

            // Nothing is done on failure: paging stops and the list keeps showing the rows stored
            // so far.
            @Override
            public void onFailure(Call<List<MerchantBackend>> call, Throwable t)
            {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(android.R.id.home == item.getItemId())
        {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.all_merchants_search_menu, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.search);
        // Kept in a field so refreshMerchants can read the current query; until the menu is
        // created it is null and no name filter is used.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint(getString(R.string.search_merchants));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public final boolean onQueryTextSubmit(String query)
            {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String s)
            {
                // Every change to the text, including clearing it, rebuilds the query, so the list
                // follows each keystroke.
                refreshMerchants();
                return false;
            }
        });
        return true;
    }


    @Override
    public void onDestroy()
    {
        // Set before the list is closed so any request still in flight returns early instead of
        // refreshing.
        destroyed = true;
        closeMerchants();
        super.onDestroy();
    }

    private void closeMerchants()
    {
        // merchants is null before the first refresh, and the isClosed check keeps an already
        // closed list from being closed again.
        if(merchants != null && merchants.isClosed() == false)
        {
            merchants.close();
        }
    }

    /**
     * Rebuilds the list from the database: rows with Status equal to 3, oldest Created first,
     * narrowed by country when one is set and by a name containing the search text when it is not
     * empty. The adapter then gets the new query for highlighting and is told to redraw, and the
     * empty view shows only when no rows match.
     */
    private void refreshMerchants()
    {
        closeMerchants();

        CharSequence searchQuery = null;

        if (searchView != null)
        {
            searchQuery = searchView.getQuery();
        }

        QueryBuilder<Merchant> queryBuilder = SoltatorDbHelper.merchantDao.queryBuilder().orderAsc(MerchantDao.Properties.Created).where(MerchantDao.Properties.Status.eq(Integer.valueOf(3)));

        if (country != null)
        {
            queryBuilder.where(MerchantDao.Properties.Country.eq(country));
        }

        if(!TextUtils.isEmpty(searchQuery))
        {
            // The text is wrapped in % on both sides, so a query of "bar" matches names such as
            // "Wine Bar" or "Barrel House".
            queryBuilder.where(MerchantDao.Properties.Name.like("%" + searchQuery + "%"));
        }

        merchants = queryBuilder.build().listLazy();

        MerchantAdapter merchantAdapter = (MerchantAdapter) recyclerView.getAdapter();
        // Passed as a plain string for the bold highlighting in onBindViewHolder; null or empty
        // turns highlighting off.
        merchantAdapter.query = searchQuery != null ? searchQuery.toString() : null;
        merchantAdapter.notifyDataSetChanged();

        emptyView.setVisibility(merchants.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Inner adapter that reads the activity's `merchants` field directly rather than holding its
     * own list, so it shows whichever list refreshMerchants built last.
     */
    public final class MerchantAdapter extends RecyclerView.Adapter
    {
        Context context;
        String query;

        public MerchantAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.merchant_item, parent, false);
            MerchantViewHolder holder = new MerchantViewHolder(view);
            return holder;
        }

        @Override
        public final int getItemCount()
        {
            // Reports 0 rows before the first query has been built.
            return merchants != null ? merchants.size() : 0;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            final MerchantViewHolder holder = (MerchantViewHolder) viewHolder;
            // LazyList loads each entity from its cursor when it is asked for, so the list must
            // still be open while rows are bound.
            final Merchant merchant = merchants.get(position);
            if (merchant.getWineImage() != null && merchant.getWineImage().getVariation_medium_square() != null)
            {
                RequestCreator request = Picasso.with(context).load(merchant.getWineImage().getVariation_medium_square());
                request.fit();
                request.centerCrop().into(holder.image, null);
            } else
            {
                // Cancelling matters because holders are reused: a pending download for an earlier
                // merchant could otherwise land in this row after the placeholder is set.
                Picasso.with(context).cancelRequest(holder.image);
                holder.image.setImageResource(R.drawable.thumbnail_placeholder_square);
            }

            String merchantName = merchant.getName();
            try {
                if(TextUtils.isEmpty(query))
                {
                    holder.name.setText(merchantName);
                }
                else
                {
                    // Pattern.quote makes characters such as "." or "+" in the query match
                    // literally, (?i) ignores case and $0 keeps the original casing, so "Wine Bar"
                    // with query "bar" becomes "Wine <b>Bar</b>", which Html.fromHtml renders in
                    // bold.
                    String highlightedName = merchantName.replaceAll("(?i)" + Pattern.quote(query), "<b>$0</b>");
                    // From API 24 the flagged fromHtml overload is called, on older versions the
                    // single-argument one.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        holder.name.setText(Html.fromHtml(highlightedName, Html.FROM_HTML_MODE_LEGACY));
                    }
                    else
                    {
                        holder.name.setText(Html.fromHtml(highlightedName));
                    }
                }
            } catch (Exception e) {
                // If building or parsing the highlighted text throws, the row falls back to the
                // plain name.
                holder.name.setText(merchantName);
            }

            // Holders are reused, so the state and description fields are reset before one of them
            // is filled for this merchant.
            holder.stateContainer.setVisibility(View.GONE);
            holder.state.setText(null);
            holder.description.setText(null);

            // US merchants with a state show the full state name, looked up from the lowercased
            // code; all other merchants show their description when they have one, so a US
            // merchant with a state never shows its description.
            if("us".equals(merchant.getCountry()) && !TextUtils.isEmpty(merchant.getState()))
            {
                holder.stateContainer.setVisibility(View.VISIBLE);
                holder.state.setText(UsStateNames.toStateName(merchant.getState().toLowerCase()));
            }
            else if(!TextUtils.isEmpty(merchant.getDescription()))
            {
                holder.description.setText(merchant.getDescription());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The merchant is wrapped in an otherwise empty SoltatorWine and sent as the
                    // "wine" extra, opening the details screen on its prices tab.
                    SoltatorWine soltatorWine = new SoltatorWine();
                    soltatorWine.merchant = merchant;
                    Intent intent = new Intent(AllMerchantsActivity.this, WineDetailsWinesWithMerchantActivity.class);
                    intent.putExtra("select_tab", WineDetailsWinesWithMerchantActivity.PRICES_TAB);
                    intent.putExtra("wine", soltatorWine);

                    AllMerchantsActivity.this.startActivity(intent);
                }
            });
        }
    }
}
