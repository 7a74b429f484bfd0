/*
 * Opens ArticleContentActivity for the WorkItem captured at bind time, with extra "id" and extra
 * "type" set to 1001.
 */
package com.norvonor.adapter;

import android.content.Intent;
import android.view.View;

import com.norvonor.model.WorkItem;
import com.norvavel.tormemex.ArticleContentActivity;

class OpusClickListener implements View.OnClickListener {
    final ClassifyAdapter adapter;
    /**
     * The item is held directly, so the click needs no position tag and opens the item that was
     * bound to the row.
     */
    final WorkItem item;

    OpusClickListener(ClassifyAdapter adapter, WorkItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, ArticleContentActivity.class);
        intent.putExtra("id", item.getId());
        intent.putExtra("type", 1001);
        adapter.context.startActivity(intent);
    }
}
