/*
 * Checks how SectionedAdapter flattens sections into one RecyclerView list. Each section takes a
 * header position followed by its rows, and the total count adds one per section. onBindViewHolder
 * routes each flat position to the header or the row callback, passing the section, the index
 * within the section and the absolute position.
 */
package com.jalnoria.eber.driver.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MyApplication does not compile yet
public class SectionedAdapterTest {

    @Test
    public void putsEachSectionHeaderBeforeItsRows() {
        // Two sections with 2 and 1 rows give 2 headers + 3 rows = 5 flat positions.
        final int[] sizes = {2, 1};
        final List<String> bound = new ArrayList<>();
        SectionedAdapter<RecyclerView.ViewHolder> adapter = new SectionedAdapter<RecyclerView.ViewHolder>() {
            @Override
            public int getSectionCount() {
                return sizes.length;
            }

            @Override
            public int getItemCount(int section) {
                return sizes[section];
            }

            @Override
            public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
                bound.add("header " + section);
            }

            @Override
            public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int index, int absolutePosition) {
                bound.add("item " + section + "." + index + " at " + absolutePosition);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // No views are created here, since the test only calls the binding methods
                // directly.
                return null;
            }
        };
        // One holder is reused for every position, because the bind callbacks only record what
        // they are given.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) {
        };

        assertEquals(5, adapter.getItemCount());
        for (int position = 0; position < adapter.getItemCount(); position++) {
            adapter.onBindViewHolder(holder, position);
        }

        // Headers report view type -2 and rows report -1. Position 3 is the second section's
        // header, and position 4 is its only row.
        assertEquals(-2, adapter.getItemViewType(3));
        assertEquals(-1, adapter.getItemViewType(4));
        // absolutePosition counts headers too, so section 1's first row has index 0 but sits at
        // position 4.
        assertEquals("[header 0, item 0.0 at 1, item 0.1 at 2, header 1, item 1.0 at 4]", bound.toString());
    }
}
