/*
 * Backs a RecyclerView chat transcript with one mixed list of message objects, choosing a holder
 * and layout for each row from the ordinal of the message's type. Binding passes the raw object to
 * BaseHolder.refreshData, so each holder casts it to the model it expects. Single messages are
 * appended at the end, while older history is prepended in bulk. Objects implementing Lighthouse
 * carry a highlight, and adding a new FQA or reply turns off the highlight on earlier ones.
 * getDatas exposes the live list, so callers that change it must notify the adapter themselves, as
 * deleteIndexData and deleteIndexView split that work.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnovo.adapter.holder.BaseHolder;
import com.dalnovo.adapter.holder.ChatHolder;
import com.dalnovo.adapter.holder.FqaHolder;
import com.dalnovo.adapter.holder.FqaRequestHolder;
import com.dalnovo.adapter.holder.NoteHolder;
import com.dalnovo.adapter.holder.SysReplyHolder;
import com.dalnovo.adapter.holder.SysReplyNoSearchResultHolder;
import com.dalnovo.inf.ChatItemChildOnclickListener;
import com.dalnovo.inf.FqaItemOnclick;
import com.dalnovo.inf.Lighthouse;
import com.dalnovo.inf.ReplyOnclick;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.FqaModel;
import com.dalnovo.model.MessageModel;
import com.dalnovo.model.SysReplyModel;
import com.dalnovo.model.em.MessageFromType;
import com.dalnovo.model.em.MessageSendType;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.utils.Logd;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<BaseHolder> {
    private static final String TAG = "ChatAdapter";
    /**
     * Set through setFqaItemOnclick rather than the constructor; each FqaHolder receives the value
     * current when onCreateViewHolder runs, so it must be set before the first FQA row is created
     * or that holder gets null.
     */
    private FqaItemOnclick fqaItemOnclick;

    private Context context;
    /**
     * Every entry must be a MessageModel for getItemViewType, and a ChatMessageModel wherever send
     * status is read or written; Lighthouse entries also take part in highlighting.
     */
    private ArrayList<Object> datas;
    private ChatItemChildOnclickListener itemChildOnclickListener;
    private ReplyOnclick replyOnclick;

    public ChatAdapter(Context context, ChatItemChildOnclickListener itemChildOnclickListener, ReplyOnclick replyOnclick) {
        datas = new ArrayList<>();
        this.context = context;
        this.itemChildOnclickListener = itemChildOnclickListener;
        this.replyOnclick = replyOnclick;
    }

    public void setFqaItemOnclick(FqaItemOnclick fqaItemOnclick) {
        this.fqaItemOnclick = fqaItemOnclick;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.refreshData(datas.get(position), position);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Compares viewType against the same ordinals getItemViewType returns; a type that matches
        // no branch returns null, so every message type in the list needs a branch here.
        BaseHolder res = null;
        Logd.e(TAG,"viewType: "+viewType);
        // MYSELF and SERVICE share ChatHolder and differ only in layout resource; both get the
        // child click listener.
        if (viewType == MessageFromType.MYSELF.ordinal()) {// 自己发出的消息
            res = new ChatHolder(context, ResUtil.getLayoutId(parent.getContext(), "ilong_chat_right"), parent, viewType);
            ChatHolder con = (ChatHolder) res;
            con.setItemChildOnclickListener(itemChildOnclickListener);
        } else if (viewType == MessageFromType.SERVICE.ordinal()) {// 客服发来的消息
            res = new ChatHolder(context, ResUtil.getLayoutId(parent.getContext(), "ilong_chat_left"), parent, viewType);
            ChatHolder con = (ChatHolder) res;
            con.setItemChildOnclickListener(itemChildOnclickListener);
        } else if (viewType == MessageFromType.FQA.ordinal()) { // 相关问题列表消息
            // FqaHolder takes the question-click callback at construction and the reply callback
            // through a setter, so it can route both kinds of tap.
            res = new FqaHolder(ResUtil.getLayoutId(context,"ilong_chat_fqa"), parent, viewType,fqaItemOnclick);

            FqaHolder holder = (FqaHolder) res;
            holder.setReplyOnclickListener(replyOnclick);
        } else if (viewType == MessageFromType.FQA_REPLY.ordinal()) { // 相关问题的回答
            res = new SysReplyHolder(ResUtil.getLayoutId(context,"ilong_chat_reply"), parent, viewType);

            SysReplyHolder holder = (SysReplyHolder) res;
            holder.setReplyOnclickListener(replyOnclick);
        } else if (viewType == MessageFromType.FQA_REPLY_NORESULT.ordinal()) { // 查询不到相关问题的回答
            res = new SysReplyNoSearchResultHolder(ResUtil.getLayoutId(context,"ilong_chat_reply_noresult"), parent, viewType);

            SysReplyNoSearchResultHolder holder = (SysReplyNoSearchResultHolder) res;
            holder.setReplyOnclickListener(replyOnclick);
        } else if (viewType == MessageFromType.REQUEST.ordinal()) { // 相关问题请求
            res = new FqaRequestHolder(ResUtil.getLayoutId(context,"ilong_chat_fqa_request"), parent, viewType);
        } else if (viewType == MessageFromType.NOTE.ordinal()) { // 提示
            res = new NoteHolder(ResUtil.getLayoutId(context,"ilong_chat_note"), parent, viewType);
        }
        return res;
    }

    @Override
    public int getItemViewType(int position) {
        // The cast throws ClassCastException if a non-MessageModel object was added, because
        // addDatas accepts any Object.
        MessageModel message = (MessageModel) datas.get(position);
        return message.getMessageType().ordinal();
    }

    /**
     * 添加一条消息
     */
    public void addDatas(Object messageModel) {
        System.out.println(String.valueOf(messageModel));
        if (messageModel == null || datas == null) {
            System.out.println("------------1");
            return;
        }
        // A plain message changes only the last row, so a single insert notification is enough.
        if (!(messageModel instanceof Lighthouse)) {//普通消息只需在末尾插入一条数据
            System.out.println("------------3");
            datas.add(messageModel);
            notifyItemInserted(datas.size() - 1);
        } else {
            System.out.println("------------2");
            //点亮消息束需要让其他消息束熄灭
            if (messageModel instanceof FqaModel) {
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i) instanceof Lighthouse) {
                        ((Lighthouse) datas.get(i)).setLight(false);
                    }
                }
            } else if (messageModel instanceof SysReplyModel) {
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i) instanceof SysReplyModel) {
                        if (((SysReplyModel) datas.get(i)).hasLight())
                            ((SysReplyModel) datas.get(i)).setLight(false);
                    }
                }
            }
            datas.add(messageModel);
            notifyDataSetChanged();
        }


    }

    /**
     * Prepends the batch at index 0 in its own order: existing [C, D] plus [A, B] gives [A, B, C,
     * D]. A null or empty batch leaves the list untouched.
     */
    public void addDatas(ArrayList<Object> list) {
        if (list == null || datas == null || list.size() == 0)
            return;
        datas.addAll(0, list);
        notifyDataSetChanged();
    }

    public ArrayList<Object> getDatas() {
        return datas;
    }

    /**
     * Returns -1 when id is null or not a whole number, which a caller cannot tell apart from the
     * input "-1".
     */
    public long stringToLong(String id) {
        long res = -1;
        try {
            res = Long.parseLong(id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 更新数据上传状态
     */
    public void upLoadStatu(int position, MessageSendType type) {
        // Positions at or past the end are ignored; the entry at position must be a
        // ChatMessageModel, and only that row is redrawn.
        if (position >= datas.size()) return;
        ((ChatMessageModel) datas.get(position)).setSendStatu(type);
        Logd.i("position:" + position + " type:" + type.toString());
        notifyItemChanged(position);
    }

    /**
     * 清空数据
     */
    public void clearData() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * 筛选出发送失败的数据（列表本身不变）
     */
    public void clearSendSucceesData() {
        ArrayList<Object> failData = new ArrayList<>();
        if (datas != null) {
            for (int position = datas.size() - 1; position >= 0; position--) {
                if (((ChatMessageModel) datas.get(position)).getSendStatu().equals(MessageSendType.FAIL)) {
                    failData.add(datas.get(position));
                }
            }
        }
    }


    /**
     * 删除某位置数据
     */
    public void deleteIndexData(int index) {
        // Changes only the list; deleteIndexView must follow to update the view. Out-of-range
        // indexes are ignored.
        if (datas.size() > index && index > -1) datas.remove(index);
    }

    /**
     * 通知某位置视图已删除
     */
    public void deleteIndexView(int index) {
        // Called after deleteIndexData, so the removed last row's index equals the new size.
        if (datas.size() >= index && index > -1) notifyItemRemoved(index);
    }


    /**
     * Dims every Lighthouse entry, then redraws all rows; the refresh runs even when nothing was
     * lit.
     */
    public void clearLight() {
        if (datas != null)
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i) instanceof Lighthouse) {
                    ((Lighthouse) datas.get(i)).setLight(false);
                }
            }

        notifyDataSetChanged();
    }
}
