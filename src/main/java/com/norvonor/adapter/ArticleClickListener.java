/*
 * Opens ArticleContentActivity for a tapped ArticleAdapter row, passing the item's id and the
 * fixed type 1002.
 */
package com.norvonor.adapter;

import android.content.Intent;
import android.view.View;

import com.norvavel.tormemex.ArticleContentActivity;

class ArticleClickListener implements View.OnClickListener {
    final ArticleAdapter adapter;

    ArticleClickListener(ArticleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer position that ArticleAdapter.bindItem stored on the row layout.
        int position = (int) v.getTag();
        Intent intent = new Intent(adapter.context, ArticleContentActivity.class);
        intent.putExtra("id", adapter.items.get(position).getId());
        intent.putExtra("type", 1002);
        adapter.context.startActivity(intent);
    }
}
