/*
 * ListView adapter that shows each wrong question's display id and marks one row as selected. The
 * marking uses the view's selected state, tracked by selectedPosition, where -1 means no row is
 * selected.
 */
package com.caldario.epaper.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.bean.WrongQuestion;
import com.caldario.mobilelib.utils.ViewHolderUtil;

import java.util.List;

public class WrongQuestionAdapter extends BaseAdapter
{
    private Context context;
    /**
     * -1 matches no position, so no row is selected at first.
     */
    private int selectedPosition = -1;
    private List<WrongQuestion> questions;

    public WrongQuestionAdapter(Context context, List<WrongQuestion> questions)
    {
        this.context = context;
        this.questions = questions;
    }

    /**
     * Does not refresh the list; the caller must call notifyDataSetChanged for the highlight to
     * move.
     */
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount()
    {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public Object getItem(int position)
    {
        return questions == null || questions.isEmpty() ? null :
                questions.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = View.inflate(context, R.layout.item_wrong_question, null);

        TextView questionCodeTv = (TextView) ViewHolderUtil.get(convertView,R.id.item_ques_no_tv);

        WrongQuestion question = (WrongQuestion) getItem(position);
        // A null item is shown as empty text.
        questionCodeTv.setText(question == null ? "" : question.getShowId());

        // Set on every bind, so a recycled row loses the highlight unless it sits at the selected
        // position; state-list resources on the view can react to this state.
        questionCodeTv.setSelected(selectedPosition == position);

        return convertView;
    }
}
