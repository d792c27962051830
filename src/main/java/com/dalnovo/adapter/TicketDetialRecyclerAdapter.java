/*
 * Binds a list of ticket form fields to rows, one row kind per numeric field type: single-line
 * text, multi-line text, image picker and time. getItemViewType parses each form's type string,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the row from its
 * TicketForm. Text and time rows get a TextWatcher that writes edits back into that same form
 * object and reports them through OnItemTextChangedLsitener. Image rows hand this adapter to
 * RecyclerViewImg as its OnImgChanged callback. The form list is shared, so callers read entered
 * values straight from it.
 */
package com.dalnovo.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnovo.adapter.holder.TicketHolder;
import com.dalnovo.fragment.TicketDetialFragment;
import com.dalnovo.model.TicketForm;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.view.RecyclerViewImg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//工单表单列表
public class TicketDetialRecyclerAdapter extends RecyclerView.Adapter<TicketHolder> implements TicketDetialFragment.OnImgChanged {
    public static final String TAG = "TicketDetialRecyclerAdapter";
    private LayoutInflater mLayoutInflater;
    /**
     * Live form list: the watchers store entered text in its elements, and binding fills in each
     * element's image list.
     */
    private List<TicketForm> formList;
    /**
     * Called on every accepted edit and from onChanged without a null check, so the constructor
     * must receive a non-null listener.
     */
    public OnItemTextChangedLsitener onTextChanged;
    private Activity activity;
    /**
     * These codes equal the parsed form type returned by getItemViewType, and onCreateViewHolder
     * compares against them, so they must stay in step with the form data.
     */
    private static final int ITEM_TYPE_SINGLELINE = 1;
    private static final int ITEM_TYPE_IMAGE = 3;
    private static final int ITEM_TYPE_MULTIPLY = 2;
    private static final int ITEM_TYPE_TIME = 4;
    /**
     * Placeholder put into an empty image list during binding; TicketImgRecyclerAdapter draws any
     * entry that is not a URI or path, such as this one, as the add tile.
     */
    public static final String TYPE_FLAG = "type_flag";

    public TicketDetialRecyclerAdapter(Activity activity, List<TicketForm> formList, OnItemTextChangedLsitener onTextChanged) {
        this.activity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
        this.formList = formList;
        this.onTextChanged = onTextChanged;
    }

    /**
     * Returns the same list the rows write into, not a copy, so it reflects every accepted edit.
     */
    public List<TicketForm> getData() {
        return formList;
    }

    /**
     * Replaces the list and rebinds all rows; no per-item change events are sent.
     */
    public void setData(List<TicketForm> formList) {
        this.formList = formList;
        notifyDataSetChanged();
    }

    @Override
    public TicketHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Picks a holder by the parsed type: for example a form with type "3" becomes an
        // ImageViewHolder inflated from item_lv_ticket_type_3. Layouts are looked up by name
        // through ResUtil, and any type other than 1 to 4 yields null.
        return type == ITEM_TYPE_SINGLELINE ? new SingleViewHolder(mLayoutInflater.inflate(ResUtil.getLayoutId(activity, "item_lv_ticket_type_1"), viewGroup, false))
                : type == ITEM_TYPE_MULTIPLY ? new MultiplyViewHolder(mLayoutInflater.inflate(ResUtil.getLayoutId(activity, "item_lv_ticket_type_2"), viewGroup, false))
                : type == ITEM_TYPE_IMAGE ? new ImageViewHolder(mLayoutInflater.inflate(ResUtil.getLayoutId(activity, "item_lv_ticket_type_3"), viewGroup, false))
                : type == ITEM_TYPE_TIME ? new TimeViewHolder(mLayoutInflater.inflate(ResUtil.getLayoutId(activity, "item_lv_ticket_type_4"), viewGroup, false))
                : null;
    }

    @Override
    public void onBindViewHolder(TicketHolder holder, int pos) {
        holder.setData(formList.get(pos));

        final TicketForm form = formList.get(pos);
        // Normalises the image list on every bind so image rows never see null or an empty list;
        // an empty list gets the TYPE_FLAG placeholder and so ends up with exactly one entry.
        if (form.getImgList() == null)
            form.setImgList(new ArrayList<String>());

        if (form.getImgList().size() == 0)
            form.getImgList().add(TYPE_FLAG);

        //必填标识
        String mMark = form.getMust().equals("1") ? "*" : "";

        if (holder instanceof SingleViewHolder) {
            final SingleViewHolder dataHolder = (SingleViewHolder) holder;
            // The tag records the position this EditText was bound for; the watcher compares it
            // with the holder's current adapter position before writing.
            dataHolder.mEditText.setTag(pos);
            dataHolder.mTextView.setText(mMark + formList.get(pos).getLabel());
            dataHolder.mEditText.setHint(formList.get(pos).getRemark());
            // A null or empty stored value clears the field, so a recycled EditText never shows
            // text left from its previous form.
            if (formList.get(pos).getInputStr() != null && !formList.get(pos).getInputStr().isEmpty())
                dataHolder.mEditText.setText(formList.get(pos).getInputStr());
            else
                dataHolder.mEditText.setText("");
            // Dropping the previous watcher first keeps one watcher per EditText; otherwise a
            // recycled holder would keep writing into every form it was bound to before.
            dataHolder.mEditText.removeTextChangedListener(dataHolder.watcher);
            dataHolder.mEditText.addTextChangedListener(dataHolder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //只处理当前位置的输入
                    if ((int)dataHolder.mEditText.getTag() == holder.getAdapterPosition()) {
                        // Stores trimmed text, so "  ab " is saved as "ab", while the listener
                        // still receives the raw sequence. The guard skips the write when the
                        // holder has no position (getAdapterPosition returns -1) or now sits at a
                        // different row.
                        formList.get(holder.getAdapterPosition()).setInputStr(s.toString().trim());
                        onTextChanged.onTextChanged(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else if (holder instanceof MultiplyViewHolder) {
            final MultiplyViewHolder dataHolder = (MultiplyViewHolder) holder;
            dataHolder.mEditText.setTag(pos);
            dataHolder.mTextView.setText(mMark + formList.get(pos).getLabel());
            dataHolder.mEditText.setHint(formList.get(pos).getRemark());
            if (formList.get(pos).getInputStr() != null && !formList.get(pos).getInputStr().isEmpty()) {
                dataHolder.mEditText.setText(formList.get(pos).getInputStr());
            }else
                dataHolder.mEditText.setText("");
            dataHolder.mEditText.removeTextChangedListener(dataHolder.watcher);
            dataHolder.mEditText.addTextChangedListener(dataHolder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //只处理当前位置的输入
                    if ((int) dataHolder.mEditText.getTag() == holder.getAdapterPosition()) {
                        formList.get(holder.getAdapterPosition()).setInputStr(s.toString().trim());
                        onTextChanged.onTextChanged(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else if (holder instanceof ImageViewHolder) {
            // The label below shows only while the image list has a single entry, such as just the
            // TYPE_FLAG placeholder; with two or more entries it turns INVISIBLE and keeps its
            // space in the layout.
            ImageViewHolder imgHolder = (ImageViewHolder) holder;

            //备注
            imgHolder.textMark.setText(formList.get(pos).getRemark());
            imgHolder.textMark.setTextColor(-6710887);

            //标题
            imgHolder.textImgLabel.setText(mMark + form.getLabel().trim());

            //初始化图片控件
            imgHolder.rv_img.initView(form, this);

            //label标题是否展示
            if (form.getImgList() != null && form.getImgList().size() < 2)
                imgHolder.textImgLabel.setVisibility(View.VISIBLE);
            else
                imgHolder.textImgLabel.setVisibility(View.INVISIBLE);
        } else if (holder instanceof TimeViewHolder) {
            // Time rows store whatever text their EditText receives, with the same watcher swap
            // and position guard as the text rows.
            final TimeViewHolder timHolder = (TimeViewHolder) holder;
            timHolder.mTextView.setText(mMark + formList.get(pos).getLabel());
            timHolder.mEditText.setHint(formList.get(pos).getRemark());
            timHolder.mEditText.setTag(pos);
            if (formList.get(pos).getInputStr() != null && !formList.get(pos).getInputStr().isEmpty()) {
                timHolder.mEditText.setText(formList.get(pos).getInputStr());
            }else
                timHolder.mEditText.setText("");
            timHolder.mEditText.removeTextChangedListener(timHolder.watcher);
            timHolder.mEditText.addTextChangedListener(timHolder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //只处理当前位置的输入
                    if ((int) timHolder.mEditText.getTag() == holder.getAdapterPosition()) {
                        // As in the text rows, the saved value is trimmed and the listener gets
                        // the raw text.
                        formList.get(holder.getAdapterPosition()).setInputStr(s.toString().trim());
                        onTextChanged.onTextChanged(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    public Map<String, TicketImgRecyclerAdapter> imgData = new HashMap<>();

    @Override
    public int getItemViewType(int pos) {
        // The form type string must parse as a whole decimal integer; otherwise Integer.parseInt
        // throws NumberFormatException during layout.
        return Integer.parseInt(formList.get(pos).getType());
    }

    @Override
    public int getItemCount() {
        return formList.size();
    }

    /**
     * Keeps the watcher currently attached to its EditText so the next bind can remove it before
     * adding a new one.
     */
    class SingleViewHolder extends TicketHolder {
        public TextView mTextView;
        public EditText mEditText;
        TextWatcher watcher;
        Object tag;

        public SingleViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(ResUtil.getId(activity,"tv_label"));
            mEditText = view.findViewById(ResUtil.getId(activity,"ev"));
        }
    }

    class MultiplyViewHolder extends TicketHolder {
        private TextView mTextView;
        public EditText mEditText;
        TextWatcher watcher;

        MultiplyViewHolder(View view) {
            super(view);
            mTextView = itemView.findViewById(ResUtil.getId(activity,"tv_label"));
            mEditText = itemView.findViewById(ResUtil.getId(activity,"ev"));
        }
    }

    class ImageViewHolder extends TicketHolder {

        private TextView textMark;
        public RecyclerViewImg rv_img;
        public TextView textImgLabel;

        public TicketImgRecyclerAdapter adapter;

        ImageViewHolder(View view) {
            super(view);
            textMark = itemView.findViewById(ResUtil.getId(activity, "ilong_text_mark"));
            rv_img = itemView.findViewById(ResUtil.getId(activity,"rv_img"));
            textImgLabel = itemView.findViewById(ResUtil.getId(activity,"ilong_text_select_img"));
        }

    }

    class TimeViewHolder extends TicketHolder {

        public TextView mTextView;
        public EditText mEditText;
        TextWatcher watcher;

        public TimeViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(ResUtil.getId(activity,"tv_label"));
            mEditText = view.findViewById(ResUtil.getId(activity,"ev"));
        }
    }

    /**
     * Receives each accepted text edit, and an empty string when images change.
     */
    public interface OnItemTextChangedLsitener {
        void onTextChanged(CharSequence s);
    }

    /**
     * Reached through OnImgChanged. It forwards an empty string to the same listener text edits
     * use, then rebinds all rows so image rows redraw their lists and label visibility.
     */
    @Override
    public void onChanged() {
        onTextChanged.onTextChanged("");
        notifyDataSetChanged();
    }
}
