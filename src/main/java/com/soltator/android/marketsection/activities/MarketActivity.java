package com.soltator.android.marketsection.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.android.soltator.camera.LabelCameraActivity;
import com.helpshift.support.SupportConversationActivity;

import com.soltator.android.marketsection.R;

/** The market screen: the launcher, which hosts the market bands. */
public class MarketActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_activity);
        setTitle(R.string.market);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.market_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_support_chat) {
            startActivity(new Intent(this, SupportConversationActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_label_camera) {
            startActivity(new Intent(this, LabelCameraActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_order_history) {
            startActivity(new Intent(this, OrderHistoryActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
