/*
 * Binds one chat message to a recycled row, switching between a text layout and an image layout by
 * the message's type string, and shows a failure marker when sending failed. The constructor sizes
 * the image view from the screen metrics and wires click handlers that read the message bound
 * last. So refreshData must run before any click, and setItemChildOnclickListener must be called
 * before a click reaches the listener. Images are loaded with Glide. When a picture arrives, its
 * intrinsic size is fitted between the minimum and maximum bounds computed in the constructor, and
 * the cover view is given the same size.
 */
package com.dalnovo.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalnovo.inf.ChatItemChildOnclickListener;
import com.dalnovo.model.ChatMessageModel;
import com.dalnovo.model.em.MessageSendType;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.utils.Logd;

public class ChatHolder extends BaseHolder<ChatMessageModel> {
    private Context context;
    private TextView time_tv;
    private TextView chat_message_text;
    private ImageView chat_message_image;
    private ImageView chat_message_image_cover;
    private View sendStatu, sendStatuImg,lineChatContent,lineImg;
    private RotateAnimation rotateAnimation;
    private ChatMessageModel data;
    private ChatItemChildOnclickListener itemChildOnclickListener;

    /**
     * Pixel bounds for the image view, derived from the display size in the constructor; they stay
     * 0 until then.
     */
    private int imgMaxW = 0;
    private int imgMaxH = 0;
    private int imgMinW = 0;
    private int imgMinH = 0;

    public ChatHolder(Context context, int layoutId, ViewGroup parent, int viewType) {
        super(layoutId, parent, viewType);
        this.context=context;

        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Example on a 1080x1920 screen: max becomes 399x403 (1080*0.37=399.6, 1920*0.21=403.2,
        // truncated) and min becomes 140x134.
        imgMaxW = (int) (dm.widthPixels*0.37);
        imgMaxH = (int) (dm.heightPixels*0.21);//设置img 控件最大的大小
        imgMinW = (int) (dm.widthPixels*0.13);
        imgMinH = (int) (dm.heightPixels*0.07);
        Logd.e("tag",imgMaxW+", "+imgMaxH);

        time_tv = (TextView) itemView.findViewById(ResUtil.getId(this.context, "chat_message_time")); //消息发送时间
        chat_message_text = (TextView) itemView.findViewById(ResUtil.getId(itemView.getContext(), "chat_message_text"));
        chat_message_image = (ImageView) itemView.findViewById(ResUtil.getId(itemView.getContext(), "chat_message_image"));
        chat_message_image_cover = (ImageView) itemView.findViewById(ResUtil.getId(itemView.getContext(), "chat_message_image_cover"));
        sendStatu = itemView.findViewById(ResUtil.getId(itemView.getContext(), "ilong_send_message_load"));
        sendStatuImg = itemView.findViewById(ResUtil.getId(itemView.getContext(), "ilong_send_message_load_img"));
        lineChatContent = itemView.findViewById(ResUtil.getId(this.context, "chat_message_context"));
        lineImg = itemView.findViewById(ResUtil.getId(this.context, "line_chart_img"));

        // Before any picture loads, the image view takes the maximum box, so the placeholder shows
        // at that size. The cover stays hidden until a loaded picture has been measured.
        ViewGroup.LayoutParams lp = chat_message_image.getLayoutParams();
        lp.height= imgMaxH;
        lp.width= imgMaxW;
        chat_message_image.setLayoutParams(lp);
        chat_message_image_cover.setVisibility(View.INVISIBLE);

        // These handlers read the field data when clicked, not when created, so they act on
        // whichever message refreshData bound last.
        chat_message_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemChildOnclickListener.chatImageOnClik(v, data);
            }
        });
        // A tap on the status marker only triggers a resend callback when the bound message
        // failed; it passes the holder's position from getPosition.
        sendStatu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.getSendStatu()== MessageSendType.FAIL){
                    itemChildOnclickListener.sendFailOnclick(v,getPosition(),data);
                }
            }
        });
        // The image row's failure marker behaves like sendStatu; refreshData decides which of the
        // two is visible.
        sendStatuImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.getSendStatu()== MessageSendType.FAIL){
                    System.out.println(""+data.getTime());
                    itemChildOnclickListener.sendFailOnclick(v,getPosition(),data);
                }
            }
        });
    }

    @Override
    public void refreshData(ChatMessageModel data, int position) {
        super.refreshData(data, position);

        // Stored so the click handlers created in the constructor see this row's message.
        this.data = data;

        Log.e("----refreshData-------",""+data.getTime());
        //设置文本
        if (data.type.equals("text") || data.type.equals("pick")) {
            // "text" and "pick" share the text layout. lineImg is null-checked because the
            // inflated layout may not contain it.
            lineChatContent.setVisibility(View.VISIBLE); //显示文本的布局
            chat_message_text.setText(data.getData());

            if (lineImg != null) {
                lineImg.setVisibility(View.GONE); //隐藏图片的布局
            }

            chat_message_text.setVisibility(View.VISIBLE);
            time_tv.setVisibility(View.VISIBLE); //显示时间
            time_tv.setText(Tool.getDayTime(data.getTime()));
        }

        //设置图片
        else if (data.type.equals("image")) {
            // Image messages hide the text and the time and use data.getData() as the Glide
            // source. A type matching neither branch leaves visibility as the previously bound
            // message set it.
            lineChatContent.setVisibility(View.GONE); //隐藏文本的布局
            if (lineImg != null) {
                lineImg.setVisibility(View.VISIBLE); //显示图片的布局
            }

            chat_message_text.setVisibility(View.GONE);
            time_tv.setVisibility(View.GONE); //隐藏时间
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .placeholder(ResUtil.getDrawableId(context, "ilong_loading_gif"))
                    .error(ResUtil.getDrawableId(context, "ilong_loadimg_error"))
                    .transform(new GlideRoundTransform())
                    .diskCacheStrategy(DiskCacheStrategy.ALL) //设置图片缓存
                    .dontAnimate();                 //不动画，静止加载图片
            // Using the application context means the request is not tied to the lifecycle of the
            // context passed to the constructor.
            Glide.with(context.getApplicationContext())
                    .load(data.getData())
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide show the error drawable set in options.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Logd.e("tag_size",resource.getIntrinsicWidth()+", "+resource.getIntrinsicHeight()+", "+resource.getMinimumWidth()+", "+resource.getMinimumHeight());
                            if (chat_message_image == null) return false;
                            // The view is resized to the picture's proportions, so FIT_XY fills it
                            // without distortion. Resetting it on each load also undoes a
                            // CENTER_CROP left by an earlier message on this recycled view.
                            if (chat_message_image.getScaleType()!=ImageView.ScaleType.FIT_XY) {
                                chat_message_image.setScaleType(ImageView.ScaleType.FIT_XY);
                            }

                            // 按图片宽高比例，把控件尺寸限制在最小和最大范围之间
                            ViewGroup.LayoutParams lp = chat_message_image.getLayoutParams();
                            // Taller-than-wide pictures are bounded by height. With the 1080x1920
                            // bounds (max 399x403, min 140x134), a 200x300 picture fits between
                            // the bounds and keeps its size. A 300x600 picture exceeds 403, so
                            // rate is about 1.489 and the size becomes about 201x403.
                            if (resource.getIntrinsicHeight()>resource.getIntrinsicWidth()){//高度大的图片
                                if (resource.getIntrinsicHeight()<imgMaxH && resource.getIntrinsicHeight()>imgMinH){
                                    lp.height=resource.getIntrinsicHeight();
                                    lp.width=resource.getIntrinsicWidth();
                                }else {
                                    if (resource.getIntrinsicHeight()<imgMinH){
                                        // Pictures shorter than the minimum are scaled up to it.
                                        // For example, 50x100 gives rate 100/134, about 0.746, and
                                        // a size of about 67x134.
                                        float rate= (float)resource.getIntrinsicHeight()/imgMinH;
                                        lp.height= imgMinH;
                                        lp.width= (int) (resource.getIntrinsicWidth()/rate);
                                    }else {
                                        float rate= (float)resource.getIntrinsicHeight()/imgMaxH;
                                        int w=(int) (resource.getIntrinsicWidth()/rate);
                                        // Very narrow tall pictures get a width floor of half the
                                        // maximum width, and CENTER_CROP crops them instead of
                                        // stretching. For example, 100x1000 gives a width of about
                                        // 40, which is raised to 199, so the size is 199x403.
                                        if(w<imgMaxW/2){
                                            w=imgMaxW/2;
                                            chat_message_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        }
                                        lp.height= imgMaxH;
                                        lp.width=w;
                                    }
                                }
                            }else {
                                // Square and wider pictures are bounded by width in the same way.
                                // For example, 800x400 gives rate about 2.005 and a size of
                                // 399x199.
                                if (resource.getIntrinsicWidth()<imgMaxW && resource.getIntrinsicWidth()>imgMinW){
                                    lp.width=resource.getIntrinsicWidth();
                                    lp.height=resource.getIntrinsicHeight();
                                }else {
                                    if (resource.getIntrinsicWidth()<imgMinW){
                                        float rate= (float)resource.getIntrinsicWidth()/imgMinW;
                                        lp.width= imgMinW;
                                        lp.height= (int) (resource.getIntrinsicHeight()/rate);
                                    }else {
                                        float rate= (float)resource.getIntrinsicWidth()/imgMaxW;
                                        lp.width= imgMaxW;
                                        lp.height=(int) (resource.getIntrinsicHeight()/rate);
                                    }
                                }
                            }

                            chat_message_image.setLayoutParams(lp);
                            // The cover gets the same params so it lies exactly over the resized
                            // image, and it only becomes visible after this sizing.
                            chat_message_image_cover.setLayoutParams(lp);
                            chat_message_image_cover.setVisibility(View.VISIBLE);
                            // Returning false lets Glide still put the drawable into
                            // chat_message_image.
                            return false;
                        }
                    })
                    .into(chat_message_image);
        }
        // A failed image message uses sendStatuImg and a failed text message uses sendStatu, so
        // only one marker shows. Any other status hides both, which clears a marker left by the
        // previously bound message.
        if (data.getSendStatu() == MessageSendType.FAIL) {
            if (data.type.equals("image")) {
                sendStatuImg.setBackgroundResource(ResUtil.getDrawableId(context, "ilong_send_message_load_fail"));
                sendStatuImg.setVisibility(View.VISIBLE);
                sendStatu.setVisibility(View.GONE);
            }else {
                sendStatu.setBackgroundResource(ResUtil.getDrawableId(context, "ilong_send_message_load_fail"));
                sendStatu.setVisibility(View.VISIBLE);
                sendStatuImg.setVisibility(View.GONE);
            }
        }else{
            sendStatu.setVisibility(View.GONE);
            sendStatuImg.setVisibility(View.GONE);
        }
    }

    /**
     * The click handlers call this listener directly, so it needs to be set before the row can be
     * clicked.
     */
    public void setItemChildOnclickListener(ChatItemChildOnclickListener itemChildOnclickListener){
        this.itemChildOnclickListener=itemChildOnclickListener;
    }
}
