/*
 * Builds one row per conversation from Session.getConversations and keeps that conversation's
 * number at the same index in a parallel list. A tap at a position therefore opens
 * MessagesActivity for the number at that index. The static current field holds the last
 * constructed view, so refresh can post a reload to it from any thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations from Session's database, latest first; a tap opens one.
 */
public class MessageListView extends ListView {

    /**
     * Only the last constructed list is refreshed; earlier instances are no longer reached.
     */
    private static MessageListView current;
    /**
     * Index i holds the number of row i, so load must fill this list and the rows in the same
     * loop.
     */
    private final List<String> numbers = new ArrayList<String>();

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), MessagesActivity.class);
                intent.putExtra("PhoneNumber", numbers.get(position));
                getContext().startActivity(intent);
            }
        });
        current = this;
        load();
    }

    /**
     * Reloads the shown list on the UI thread; does nothing when no list is shown.
     */
    public static void refresh() {
        final MessageListView view = current;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.load();
                }
            });
        }
    }

    private void load() {
        List<String> lines = new ArrayList<String>();
        numbers.clear();
        for (String[] conversation : Session.getConversations()) {
            numbers.add(conversation[0]);
            // conversation[0] is the number and conversation[1] the text after two spaces; for
            // example ("+44123", null) shows the contact name followed by two spaces.
            lines.add(Session.lookupContactName(conversation[0]) + "  " + (conversation[1] == null ? "" : conversation[1]));
        }
        // A fresh adapter replaces all earlier rows on each load.
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, lines));
    }
}
