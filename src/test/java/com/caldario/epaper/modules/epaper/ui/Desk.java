/*
 * Test helpers for the bookcase desk. shown and slot read the rows the RecyclerView has laid out;
 * each row holds three slots, and each slot shows either a book handle with its name or an add
 * tile. addBooks and onServer seed and read the stub server's books and bookcase tables. The three
 * id arrays are indexed together, so slot k of a row uses HANDLES[k], NAMES[k] and ADD_TILES[k].
 */
package com.caldario.epaper.modules.epaper.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiServer;

/** What the bookcase tests read and seed: the desk as shown, and extra books in the library. */
final class Desk {

    private static final int[] HANDLES = {R.id.book_desk_img_handle1, R.id.book_desk_img_handle2,
            R.id.book_desk_img_handle3};
    private static final int[] NAMES = {R.id.tx_book_name1, R.id.tx_book_name2, R.id.tx_book_name3};
    private static final int[] ADD_TILES = {R.id.add_entran_handle1, R.id.add_entran_handle2,
            R.id.add_entran_handle3};

    /**
     * Shared by every addBooks call in the JVM and never reset, so generated package ids keep
     * rising and never repeat between calls.
     */
    private static int nextId = 5000;

    private Desk() {
    }

    /** The shown desk rows' slots: a book's name, or "+" for the add tile. */
    static List<String> shown(View deskTab) {
        RecyclerView rows = (RecyclerView) deskTab.findViewById(R.id.swipe_target);
        List<String> slots = new ArrayList<>();
        // Only the rows the RecyclerView currently holds as children are read, not every adapter
        // item.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            for (int k = 0; k < 3; k++) {
                // An add tile wins over a handle in the same slot; a slot showing neither adds
                // nothing to the list.
                if (row.findViewById(ADD_TILES[k]).getVisibility() == View.VISIBLE) {
                    slots.add("+");
                } else if (row.findViewById(HANDLES[k]).getVisibility() == View.VISIBLE) {
                    slots.add(((TextView) row.findViewById(NAMES[k])).getText().toString());
                }
            }
        }
        return slots;
    }

    /** The slot view (handle or add tile) showing the given text. */
    static View slot(View deskTab, String text) {
        RecyclerView rows = (RecyclerView) deskTab.findViewById(R.id.swipe_target);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            for (int k = 0; k < 3; k++) {
                // For "+" the first visible add tile is returned. A name must match a visible
                // handle, so a hidden handle with old text is skipped.
                if ("+".equals(text) && row.findViewById(ADD_TILES[k]).getVisibility() == View.VISIBLE) {
                    return row.findViewById(ADD_TILES[k]);
                }
                if (text.equals(((TextView) row.findViewById(NAMES[k])).getText().toString())
                        && row.findViewById(HANDLES[k]).getVisibility() == View.VISIBLE) {
                    return row.findViewById(HANDLES[k]);
                }
            }
        }
        // The failure message lists what the desk showed.
        throw new AssertionError("no slot " + text + " in " + shown(deskTab));
    }

    /**
     * Adds count books to the library, copies of book 1001 (service 1) named name + number; with a
     * user id they are also on that user's desk, the first added the oldest.
     */
    static void addBooks(ApiServer server, String name, int count, long deskOf) {
        JsonObject model = server.store.find("books", "packageId", "1001");
        for (int i = 1; i <= count; i++) {
            // Each copy starts from the whole of book 1001, so only the ids and name set below
            // differ. For example, a first call with count 2 adds package ids 5000 and 5001 and
            // product ids 6000 and 6001, named name + "1" and name + "2".
            JsonObject book = model.deepCopy();
            int id = nextId++;
            book.addProperty("packageId", String.valueOf(id));
            book.addProperty("productId", String.valueOf(id + 1000));
            book.addProperty("productName", name + i);
            server.store.table("books").add(book);
            // A user id of 0 seeds the library only, with no desk rows.
            if (deskOf != 0) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", deskOf);
                row.add("packageId", book.get("packageId"));
                row.addProperty("serviceId", 1);
                // addTime grows with i, so the first book added gets the smallest time.
                row.addProperty("addTime", 1700000000000L + i);
                server.store.table("bookcase").add(row);
            }
        }
    }

    /** The package ids on the user's desk, as the server holds it. */
    static List<String> onServer(ApiServer server, long userId) {
        List<String> ids = new ArrayList<>();
        // Ids come in the table's order and include duplicates if a package sits on the desk
        // twice.
        for (JsonElement row : server.store.table("bookcase")) {
            if (row.getAsJsonObject().get("userId").getAsLong() == userId) {
                ids.add(row.getAsJsonObject().get("packageId").getAsString());
            }
        }
        return ids;
    }
}
