/*
 * Binds chat messages to rows whose layout holds a user half and a service half. For each message
 * it shows the half chosen by isUser() and hides the other. Inside that half it shows either the
 * text or an image, whose URL is the message content and which Universal Image Loader loads. Any
 * image it shows gets a click listener that opens ImagePreviewActivity with the content passed as
 * "picName". Every visibility is set on each bind, so a recycled row shows nothing left over from
 * the message it showed before.
 */
package com.jalvera.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvera.domain.entity.system.IMMessage;
import com.jalvera.ui.R;
import com.jalvera.ui.activity.ImagePreviewActivity;
import com.jalvera.util.DateTimeUtil;

import java.util.List;

public class ServiceDataAdapter extends CommonAdapters<IMMessage>{
    private ImageLoader imageLoader;
    private DisplayImageOptions mImageOptions ;
    private DisplayImageOptions contentImageOptions;

    public ServiceDataAdapter(Context context, List<IMMessage> data) {
        super(context, data, R.layout.activity_message_item_service);
        // Assigns the context field inherited from CommonAdapters, which the click listener uses
        // to start the preview activity.
        this.context=context;
        imageLoader = ImageLoader.getInstance();
        mImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(360)).build();
        // Message images show the launcher icon while loading, when the URL is empty, and when
        // loading fails, and they are cached in memory and on disc.
        contentImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @SuppressLint("NewApi")
    @Override
    public void convert(ViewHolder viewHolder, final IMMessage msg, int position) {

        viewHolder.setText(R.id.time,DateTimeUtil.getShowTime(msg.getAdddate()));
        // Stays null for text messages, so the check at the end adds a click listener only when an
        // image view was made visible.
        ImageView imageView = null;
        if(msg.isUser()){

            // Both halves are set here because a recycled row that last showed a service message
            // would otherwise keep that half visible.
            viewHolder.getView(R.id.serviceView).setVisibility(View.GONE);
            viewHolder.getView(R.id.userView).setVisibility(View.VISIBLE);
            if(msg.isImg()){
                // The text view is hidden and the content is treated as an image URL instead of
                // being shown as text.
                viewHolder.getView(R.id.contentUser).setVisibility(View.GONE);
                imageView = viewHolder.getView(R.id.imageViewUser);
                imageView.setVisibility(View.VISIBLE);
                viewHolder.setImageUrl(R.id.imageViewUser, msg.getContent(),imageLoader,contentImageOptions);
            }else {
                viewHolder.getView(R.id.contentUser).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.imageViewUser).setVisibility(View.GONE);
                viewHolder.setText(R.id.contentUser, msg.getContent());
            }
        }else{
            viewHolder.getView(R.id.serviceView).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.userView).setVisibility(View.GONE);
            if(msg.isImg()){
                viewHolder.getView(R.id.contentService).setVisibility(View.GONE);
                imageView = viewHolder.getView(R.id.ivServiceImage);
                imageView.setVisibility(View.VISIBLE);
                viewHolder.setImageUrl(R.id.ivServiceImage, msg.getContent(),imageLoader,contentImageOptions);
            }else{
                viewHolder.getView(R.id.contentService).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.ivServiceImage).setVisibility(View.GONE);
                viewHolder.setText(R.id.contentService,msg.getContent());
                // Only a message with id 0 whose text is at least 53 characters long gets the
                // styled text. The length check keeps the span end, 53, inside the text, since
                // setSpan fails when its end is past the text's end. For a 60-character message,
                // characters 45 to 52 (eight characters) turn blue, and the styled text replaces
                // the plain text set just above.
                if(msg.getId()==0&&msg.getContent().length()>=53){
                    SpannableStringBuilder style=new SpannableStringBuilder(msg.getContent());
                    style.setSpan(new ForegroundColorSpan(Color.BLUE),45,53,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色
                    viewHolder.setTextStyled(R.id.contentService, style);
                }
            }
        }
        // The listener is set again on each bind and captures the current msg, so a recycled image
        // view opens the image of the message it shows now.
        if(imageView!=null){
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, ImagePreviewActivity.class);
                    intent.putExtra("picName",msg.getContent());
                    context.startActivity(intent);
                }
            });
        }

    }




}
