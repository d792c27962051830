/*
 * Shows the image entries of one form as tiles, loading each through Glide. Taps on a tile or its
 * delete icon go to an OnItemClickLitener along with the entry bound to that tile. The data list
 * is kept by reference: addData inserts before the last entry so the trailing add tile stays last,
 * and removeData drops an entry by index. setItemClickable turns all tap handling off or on
 * without changing what is shown.
 */
package com.dalnovo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalnovo.tool.ResUtil;

import java.util.List;

/**
 * Shows one form's pictures, ending with the add tile. Entries that are not content, http(s) or
 * file URIs or file paths are drawn as the add icon.
 */
public class TicketImgRecyclerAdapter extends RecyclerView.Adapter<TicketImgRecyclerAdapter.ViewHolder> {
    private List<String> data;
    private Context context;
    private LayoutInflater inflate;
    private OnItemClickLitener listener;
    private boolean isClickable = true;
    private boolean showDelImg;

    public TicketImgRecyclerAdapter(Context context, List<String> data, boolean showDelImg) {
        this.context = context;
        inflate = LayoutInflater.from(context);
        this.data = data;
        this.showDelImg = showDelImg;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null root, so the layout_* attributes on the item's root view are not
        // applied against the parent.
        View view = inflate.inflate(ResUtil.getLayoutId(context, "item_rv_ticket_img"), null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        String uri = data.get(i);
        // The click listeners are set once per holder, so they read this field at tap time to
        // report the entry currently bound.
        holder.uri = uri;

        //显示删除图片图标
        if (showDelImg)
            holder.delImg.setVisibility(View.VISIBLE);

        // The schemes match anywhere in the string; a file path is one starting with "/". Every
        // other entry, including the placeholder, gets the add icon and a hidden delete icon.
        if (uri.contains("content://") || uri.contains("http://") ||
                uri.contains("https://") || uri.contains("file://") || uri.startsWith("/")) {
            Glide.with(context).load(uri).into(holder.imageView);
        } else {
            // With showDelImg true, each bind first makes the delete icon visible; this branch
            // then hides it again for the add tile.
            holder.delImg.setVisibility(View.GONE);
            RequestOptions options = new RequestOptions().fitCenter();
            Glide.with(context).load(ResUtil.getDrawableId(context, "icon_add_img"))
                    .apply(options)
                    .into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 监听者接口
     */
    public interface OnItemClickLitener {
        void onTextClick(String text);

        void onImageClick(String imgUrl);

        void onDelCick(String URL);
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView delImg;
        String uri;

        public View getView() {
            return imageView;
        }

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(ResUtil.getId(context, "iv"));
            delImg = (ImageView) view.findViewById(ResUtil.getId(context, "iv_delimg"));

            //图片点击事件   item的点击事件
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is used without a null check, so setOnItemClickLitener must be
                    // called before any tap while clicks are enabled.
                    if (isClickable)
                        listener.onImageClick(uri);
                }
            });

            //删除图片事件
            delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickable)
                        listener.onDelCick(uri);
                }
            });
        }

    }

    /**
     * 增加数据
     */
    public void addData(String data) {
        if (this.data != null) {
            // Keeps the last entry last: [a, FLAG] plus b gives [a, b, FLAG]. The list must
            // already hold at least one entry, because an empty list makes the index -1 and add
            // throws.
            this.data.add(this.data.size() - 1,data);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除数据
     */
    public void removeData(int pos) {
        if (this.data != null) {
            // pos must be a valid index; the adapter rebinds everything rather than sending a
            // single removal event.
            data.remove(pos);
            notifyDataSetChanged();
        }
    }

    /**
     * When false, taps on tiles and delete icons are ignored.
     */
    public void setItemClickable(boolean clickable) {
        isClickable = clickable;
    }

}
