/*
 * Supplies the six tutorial pages to the ViewPager. Page 0 inflates a video layout, and pages 1 to
 * 5 inflate an image layout filled with a picture, a title and a description. Each page's view is
 * itself the key object returned from instantiateItem, which is why isViewFromObject compares by
 * identity and destroyItem removes that view from the container. The stored context is used only
 * to read string resources.
 */
package com.branobex.main.intro;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.branobex.R;
import com.branobex.util.LogUtil;
import com.branobex.util.Utils;

class TutorialPagerAdapter extends PagerAdapter {

    private final Context context;

    public TutorialPagerAdapter(Context context){
        this.context = context;
    }
    @Override
    public int getCount() {
        // Fixed page count. TutorialActivity's six dot views and its last-page check depend on
        // this value.
        return 6;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity test is enough because instantiateItem returns the page view as its key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Called for pages that leave the range the pager keeps. Removing the view undoes the
        // addView in instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater comes from the container's context, not from the context held in the field.
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view;

        if(position == 0) {
            view = inflater.inflate(R.layout.item_tutorial_video_page, container, false);
            setVideoData(position, view);
        }else {
            view = inflater.inflate(R.layout.item_tutorial_image_page, container, false);
            setImageData(position, view);
        }
        // PagerAdapter expects instantiateItem to add the page to the container itself. The view
        // is also tagged with its position.
        container.addView(view);
        view.setTag(position);
        LogUtil.log(getClass(), "instantiateItem", "position="+position);
        return view;
    }

    private void setVideoData(int position, View view){
        VideoView videoView = (VideoView)view.findViewById(R.id.tutorialVideoView);
        // Hands the VideoView and a fixed remote video address to Utils.getVideoView.
        Utils.getVideoView(videoView, "https://cdn.tutorialvideo.example/postImage/app_tutorial/tutorial_video.mp4");
    }
    private void setImageData(int position, View view){

        ImageView imgView = (ImageView)view.findViewById(R.id.tutorial_item_image);
        TextView titleTextView = view.findViewById(R.id.tutorialTitleTextView);
        TextView sub1TextView = view.findViewById(R.id.tutorialSub1TextView);
        // Positions 1 to 4 have their own cases, and default covers position 5, the last page,
        // with the fifth image and texts. getCount keeps positions between 0 and 5, so default
        // never sees a higher one.
        switch (position){
            case 1:
                imgView.setImageResource(R.drawable.tutorial_img_01);
                titleTextView.setText(context.getString(R.string.tutorial_page1_title));
                sub1TextView.setText(context.getString(R.string.tutorial_page1_desc));
                break;
            case 2:
                imgView.setImageResource(R.drawable.tutorial_img_02);
                titleTextView.setText(context.getString(R.string.tutorial_page2_title));
                sub1TextView.setText(context.getString(R.string.tutorial_page2_desc));
                break;
            case 3:
                imgView.setImageResource(R.drawable.tutorial_img_03);
                titleTextView.setText(context.getString(R.string.tutorial_page3_title));
                sub1TextView.setText(context.getString(R.string.tutorial_page3_desc));
                break;
            case 4:
                imgView.setImageResource(R.drawable.tutorial_img_04);
                titleTextView.setText(context.getString(R.string.tutorial_page4_title));
                sub1TextView.setText(context.getString(R.string.tutorial_page4_desc));
                break;
            default:
                imgView.setImageResource(R.drawable.tutorial_img_05);
                titleTextView.setText(context.getString(R.string.tutorial_page5_title));
                sub1TextView.setText(context.getString(R.string.tutorial_page5_desc));
                break;
        }
    }
}
