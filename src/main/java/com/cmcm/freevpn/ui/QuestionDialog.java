/*
 * Dialog that lists the option strings under a question title. Tapping a row passes its position
 * to OnAnswerListener and dismisses the dialog. The cancel button dismisses without a callback.
 * QuestionAdapter draws the row at selectedIndex in a highlight colour and all other rows in the
 * normal list colour.
 */
package com.cmcm.freevpn.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.freevpn.R;

/**
 * Dialog asking a question with several options.
 */
public final class QuestionDialog extends DialogWrapper implements AdapterView.OnItemClickListener {
    String[] options;

    ListView listView;
    TextView titleView;
    View cancelButton;

    /**
     * Index into options of the row drawn in the highlight colour. A value outside the range
     * highlights no row.
     */
    int selectedIndex;
    ArrayAdapter adapter;

    String question;
    OnAnswerListener listener;

    public interface OnAnswerListener {
        public void onAnswerSelected(int selectedOption);
    }

    public QuestionDialog(Context context, String question, String[] options, OnAnswerListener listener, int selectedIndex) {
        super(context, R.layout.dialog_question_list);

        this.question = question;
        this.listener = listener;
        this.options = options;
        this.selectedIndex = selectedIndex;

        listView = (ListView) contentView.findViewById(R.id.lv_question);
        titleView = (TextView) contentView.findViewById(R.id.question_dlg_title);
        cancelButton = contentView.findViewById(R.id.custom_title_btn_left);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.adapter = new QuestionAdapter(this.context, this.options, this.selectedIndex);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);

        titleView.setText(this.question);
        // Row 0 is checked and scrolled to whatever selectedIndex is. selectedIndex affects only
        // the text colour.
        listView.setItemChecked(0, true);
        listView.setSelection(0);
    }



    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int selectedOption, long l) {
        if (listener != null) {
            listener.onAnswerSelected(selectedOption);
        }
        dismiss();
    }

    private final static class QuestionAdapter extends ArrayAdapter<String> {
        private int selectedIndex = -1;
        public QuestionAdapter(Context context, String[] options, int selectedIndex) {
            super(context, R.layout.item_question, options);
            this.selectedIndex = selectedIndex;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            String option = getItem(i);
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.item_question, viewGroup, false);
            }
            if (view instanceof TextView) {
                ((TextView)view).setText(option);
                if (i == selectedIndex) {
                    ((TextView)view).setTextColor(getContext().getResources().getColor(R.color.vpn_text_connected_title));
                } else {
                    ((TextView)view).setTextColor(getContext().getResources().getColor(R.color.question_list_text_color));
                }
            }
            return view;
        }
    }
}
