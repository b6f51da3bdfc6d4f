/*
 * Shows a horizontally paged image banner that loops endlessly, with dot indicators, timed
 * auto-advance, and tap and show callbacks. setNetImage pads the URL list with a copy of the last
 * image in front and a copy of the first image at the end, then builds the pager. The page-change
 * listener maps those padded edges back onto real pages and jumps there silently once scrolling
 * goes idle. currentPosition is the shared cursor: the auto-play runnable advances it,
 * onPageSelected normalizes it, and the dots, the per-slide delay and taps all read it. Images are
 * fetched through OkHttp and kept in ImageCache.
 */
package com.android.ttcjpaysdk.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import g.channel.union.ImageCache;
import g.channel.union.NetworkClient;
import g.channel.union.R;
import g.channel.union.UiUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class TTCJPayNewAdBannerCarouselView extends FrameLayout {

    private static final int START_POSITION = 1; //开始位置是数据列表的第一个：无限循环
    /**
     * Auto-advance delay in milliseconds, used when no per-slide time is set or the current slide
     * has none.
     */
    private static final int DEFAULT_AUTO_PLAY_TIME = 2000;
    private ItemClickListener onItemClickListener;
    private ViewPager viewPager;
    private LinearLayout dotsContainer;
    /**
     * URL list that backs the adapter; for two or more images it holds itemCount + 2 entries, with
     * the wrap-around copies at indexes 0 and itemCount + 1.
     */
    private LinkedList<String> imageUrls;

    /**
     * Number of real images passed to setNetImage, not counting the padding copies.
     */
    private int itemCount;
    /**
     * Pager index of the current real page; for two or more images it returns to 1..itemCount once
     * normalized, so currentPosition - 1 is the zero-based image index.
     */
    private int currentPosition = START_POSITION;

    private ItemShowListener onItemShowListener;
    /**
     * Bound to the looper of the thread that constructs the view; holds at most one pending
     * auto-advance because every start clears it first.
     */
    private Handler mHandler = new Handler();
    private boolean autoPlay = true; //是否开启自动播放

    /**
     * Set when a touch drifts more than 100 px, so the following ACTION_UP is not reported as a
     * click.
     */
    private volatile boolean isTouchMoved;

    private float downX;
    private float downY;
    private List<Integer> autoPlayTimes;

    public TTCJPayNewAdBannerCarouselView(Context context) {
        super(context);
        initView();
    }

    public TTCJPayNewAdBannerCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TTCJPayNewAdBannerCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TTCJPayNewAdBannerCarouselView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View inflate = layoutInflater.inflate(R.layout.tt_cj_pay_view_ad_banner_carousel_layout, this, true);
        viewPager = (ViewPager) inflate.findViewById(R.id.tt_cj_pay_ad_banner_pager);
        dotsContainer = (LinearLayout) inflate.findViewById(R.id.tt_cj_pay_ad_banner_dots);
    }

    //设置轮播图网络图片
    public void setNetImage(List<String> imUrls) {
        // Null or empty input is ignored, and the previous images, dots and adapter stay in place.
        if(imUrls != null && imUrls.size() != 0) {
            itemCount = imUrls.size();
            this.imageUrls = new LinkedList<>();
            dotsContainer.removeAllViews();

            //只有一张图时不需要增加无限轮播，此时开始位置也不是数据列表的第一个
            if (itemCount == 1) {
                this.imageUrls.addAll(imUrls);
                setupViewPager();
            } else if (itemCount >= 2) {
                // Example: [A, B, C] becomes [C, A, B, C, A], and pages 1 to 3 are the real
                // images.
                this.imageUrls.addAll(imUrls);
                //多张图时首尾各补一张以实现无限轮播
                this.imageUrls.addFirst(imUrls.get(imUrls.size() - 1));
                this.imageUrls.addLast(imUrls.get(0));
                initDots();
                setupViewPager();
            }
        }
    }

    private void notifyItemShow(int position) {
        if (onItemShowListener != null) {
            onItemShowListener.onItemShow(position);
        }
    }

    private void setupViewPager() {
        BannerPagerAdapter adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);

        //只有一张图不自动播放，位置也不是第一个
        if(itemCount == 1) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(START_POSITION);
        }

        notifyItemShow(START_POSITION);
        // Removes the listener left by any earlier setNetImage call, so repeated calls don't stack
        // handlers.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any partial offset, including one from the auto-play animation, cancels the
                // pending advance; onPageScrollStateChanged re-arms it once the pager settles.
                if (positionOffset != 0 && positionOffsetPixels != 0) {
                    stopAutoPlay();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (itemCount == 1) {
                    currentPosition = START_POSITION;
                } else if (itemCount >= 2) {
                    // Landing on the trailing copy of the first image maps back to page 1, and
                    // landing on the leading copy of the last image maps to page itemCount.
                    // Example with three images: position 4 gives 1 and dot 0, and position 0
                    // gives 3 and dot 2.
                    if (position == imageUrls.size() - 1) {
                        currentPosition = START_POSITION;
                    } else if (position == 0) {
                        currentPosition = itemCount;
                    } else {
                        currentPosition = position;
                    }
                    updateDots(currentPosition - 1);
                }
                // The listener receives the raw pager position, which can be a padding index, not
                // the normalized currentPosition.
                notifyItemShow(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Jumps without animation from a padding copy to its real page, so the loop
                    // looks seamless; on a real page it moves to the index already shown.
                    viewPager.setCurrentItem(currentPosition, false);
                    // Re-arms the next advance after every settle, which is what keeps auto-play
                    // running page after page.
                    if (itemCount > 1 && autoPlay) {
                        startAutoPlay();
                    }
                }
            }
        });
    }

    private void initDots() {
        if (itemCount <= 1) return; // 原始图片数量小于2时不显示指示器
        for (int i = 0; i < itemCount; i++) {
            ImageView dot = new ImageView(getContext());
            // The first dot starts selected to match the initial page 1.
            if (i == 0) {
                dot.setImageResource(R.drawable.tt_cj_pay_icon_ad_banner_point_select);
            } else {
                dot.setImageResource(R.drawable.tt_cj_pay_icon_ad_banner_point_normal);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(UiUtils.dpToPx(getContext(), 5.0f), 0, UiUtils.dpToPx(getContext(), 5.0f), 0);
            dotsContainer.addView(dot, params);
        }
    }

    private void updateDots(int position) {
        // Out-of-range indexes leave every dot unchanged.
        if(position >= 0 && position < itemCount) {
            int childCount = dotsContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageView dot = (ImageView) dotsContainer.getChildAt(i);
                if(position == i) {
                    dot.setImageResource(R.drawable.tt_cj_pay_icon_ad_banner_point_select);
                } else {
                    dot.setImageResource(R.drawable.tt_cj_pay_icon_ad_banner_point_normal);
                }
            }
        }
    }

    //开始播放
    public void start() {
        // Clearing first drops any pending advance, so start never schedules two.
        stop();
        autoPlay = true;
        if(itemCount > 1 && autoPlay) {
            startAutoPlay();
        }
    }

    //停止播放
    public void stop() {
        // Clearing the flag also stops onPageScrollStateChanged from re-arming auto-play.
        autoPlay = false;
        stopAutoPlay();
    }

    @SuppressLint("TTCJPostDelayLeakDetector")
    private void startAutoPlay() {
        stopAutoPlay(); // 防止重复启动
        // The delay is picked for the page shown now, before the runnable advances
        // currentPosition.
        final int currentAutoPlayTime = getCurrentAutoPlayTime();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stepping past itemCount onto the padding copy is expected; onPageSelected then
                // folds it back to page 1.
                currentPosition++;
                viewPager.setCurrentItem(currentPosition);
            }
        }, currentAutoPlayTime);
    }

    private void stopAutoPlay() {
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only changes the flag; it neither schedules nor cancels a pending advance.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Tap detection runs only while auto-play is enabled, and the event is always passed on to
        // super.
        if (autoPlay) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    getParent().requestDisallowInterceptTouchEvent(true); // 通知父View不要拦截事件
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement over 100 px on either axis since ACTION_DOWN counts as a drag, not
                    // a tap.
                    if (Math.abs(ev.getRawX() - downX) > 100 || Math.abs(ev.getRawY() - downY) > 100) {
                        isTouchMoved = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    downX = 0;
                    downY = 0;
                    if (!isTouchMoved && onItemClickListener != null) {
                        // Reports currentPosition, which for two or more images is the one-based
                        // page index, not the zero-based image index.
                        onItemClickListener.onItemClick(currentPosition);
                    }
                    isTouchMoved = false;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadImage(final String url, final ImageView imageView) {
        final Bitmap bitmap = ImageCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Tags the view with its URL so that a late response can check the view still wants
            // this image.
            imageView.setTag(url);
            Request request = new Request.Builder().url(url).build();
            NetworkClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    } finally {
                        response.close();
                    }
                    ImageCache.put(url, bitmap);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // 防止imageView被复用导致的图片错位
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(int index);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface ItemShowListener {
        void onItemShow(int index);
    }

    public void setOnItemShowListener(ItemShowListener listener) {
        this.onItemShowListener = listener;
    }

    public class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Includes the padding copies, so the pager can scroll onto them.
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creates a new ImageView for each page; destroyItem removes it, and isViewFromObject
            // matches by identity because the view itself is the page key.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loadImage(imageUrls.get(position), imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public void setAutoPlayTimes(List<Integer> autoPlayTimes) {
        this.autoPlayTimes = autoPlayTimes;
    }

    public int getCurrentAutoPlayTime() {
        if (autoPlayTimes == null) {
            return DEFAULT_AUTO_PLAY_TIME;
        }
        // Indexes by the zero-based image index. For example, currentPosition 2 uses
        // autoPlayTimes.get(1), and an index beyond the list falls back to 2000 ms.
        if (currentPosition - 1 >= 0 && currentPosition - 1 < autoPlayTimes.size()) {
            return autoPlayTimes.get(currentPosition - 1).intValue();
        }
        return DEFAULT_AUTO_PLAY_TIME;
    }
}
