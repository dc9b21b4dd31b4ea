package com.caldario.epaper.modules.scan.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.scan.bean.AnswerCard;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer cards of a scanned code, under the book's name (INTENT_FLAG_PATH). When the caller
 * asks for a choice (INTENT_FLAG_ACTION true), tapping a card returns it as RESULT_OK with
 * INTENT_FLAG_OBJ; otherwise the cards are only shown.
 */
public class AnswerCardActivity extends BaseActivity {

    private String bookName;
    private List<AnswerCard> cards;
    private boolean isAction;

    private ListView cardListView;
    private View emptyView;

    @SuppressWarnings("unchecked")
    @Override
    protected void preCreate() {
        Intent intent = getIntent();
        bookName = intent.getStringExtra("INTENT_FLAG_PATH");
        cards = (List<AnswerCard>) intent.getSerializableExtra("INTENT_FLAG_OBJ_LIST");
        isAction = intent.getBooleanExtra("INTENT_FLAG_ACTION", false);
        if (cards == null) {
            cards = new ArrayList<AnswerCard>();
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_answer_card;
    }

    @Override
    protected void findViews() {
        cardListView = (ListView) findViewById(R.id.answer_card_lv);
        emptyView = findViewById(R.id.answer_card_empty);
    }

    @Override
    protected void initEvent() {
        if (isAction) {
            cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent data = new Intent();
                    data.putExtra("INTENT_FLAG_OBJ", cards.get(position));
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }
    }

    @Override
    protected void init() {
        setTitleText(TextUtils.isEmpty(bookName) ? getString(R.string.answer_card_title) : bookName);
        cardListView.setEmptyView(emptyView);
        cardListView.setAdapter(new CardAdapter());
    }

    @Override
    protected void loadData() {
    }

    private class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_answer_card, parent, false);
            }
            AnswerCard card = cards.get(position);
            TextView titleView = ViewHolderUtil.get(convertView, R.id.answer_card_title);
            TextView answerView = ViewHolderUtil.get(convertView, R.id.answer_card_answer);
            // A card without a title is named by its place in the list.
            titleView.setText(TextUtils.isEmpty(card.getTitle())
                    ? getString(R.string.answer_card_index, position + 1) : card.getTitle());
            answerView.setText(card.getAnswer());
            return convertView;
        }
    }
}
