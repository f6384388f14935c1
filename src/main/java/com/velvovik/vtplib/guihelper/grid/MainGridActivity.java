/*
 * Shows the frame catalog as a grid screen. It builds a FrameCatalog from the header, icon and
 * footer array resources, wraps its items in a GridAdapter, and applies the title and highlighted
 * string ids passed as intent extras.
 */
package com.velvovik.vtplib.guihelper.grid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.TextView;

import com.velvovik.vtplib.guihelper.GuiHelperIds;
import com.velvovik.vtplib.guihelper.frames.FrameCatalog;

public class MainGridActivity extends AppCompatActivity {
    /**
     * Intent extras:
     * - extra_title - title shown in the activity
     * - extra_hl_items - int array of the ones highlighted
     */
    private RecyclerView recyclerView;
    private int spanCount = 3;

    private FrameCatalog model = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(GuiHelperIds.LayoutRes.activity_main_grid);
        recyclerView = (RecyclerView) findViewById(GuiHelperIds.IdRes.rvGrid);

        recyclerView.setHasFixedSize(false);
        GridLayoutManager layoutManager = new GridLayoutManager(spanCount);
        recyclerView.setLayoutManager(layoutManager);
        if (model == null) {
            model = new FrameCatalog();
            model.load(this, GuiHelperIds.ArrayRes.vtplib_guihelper_grid_header, GuiHelperIds.ArrayRes.vtplib_guihelper_grid_icons, GuiHelperIds.ArrayRes.vtplib_guihelper_grid_footer);
        }

        //Get bundle data and set as props
        GridAdapter adapter = new GridAdapter(this, model.items);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // A missing extra yields null, which leaves the header empty.
            String title = intent.getExtras().getString("extra_title");
            ((TextView)findViewById(GuiHelperIds.IdRes.tvHeader)).setText(title);
            // A missing array yields null, which the adapter treats as no highlighted items.
            adapter.setHighlightedItems(intent.getExtras().getIntArray("extra_hl_items"));
        }
        // The adapter is attached after the highlight ids are set, so the first bind already shows
        // the selection.
        recyclerView.setAdapter(adapter);
    }
}
