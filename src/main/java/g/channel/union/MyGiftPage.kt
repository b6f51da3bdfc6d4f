/*
 * Lists gifts in a RecyclerView, fed by MyGiftViewModel through LiveData, and lets the user switch
 * between the current game and all games through a ScreenTabHelper panel opened from the action
 * bar icon. onCreate gets the view model and sets firstLoad. onInitView observes the gift and
 * error streams, builds the tabs, and then either loads the current-game list or, when the view is
 * built again, scrolls back to the saved spot. onStop stores the chosen tab and scroll position
 * for the next onInitView. Tapping a gift opens GiftDetailFragment with that item in its
 * arguments.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ralrino.module.drawer.api.ScreenTabHelper
import com.bytedance.ralrino.module.drawer.bean.GiftItem
import com.bytedance.ugame.module.drawer.view_model.MyGiftViewModel
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.ToastUtils

class MyGiftPage : ActionBarPage() {
    private var screenTabHelper: ScreenTabHelper? = null//筛选弹出层
    private var savedTabIndex = 0//记录筛选的位置
    private var savedFirstPosition = 0//记录第一个可视区域item的位置
    private var topOffset = 0//第一个可视item顶部与列表顶部的距离
    private var firstLoad = true//首次加载数据
    private lateinit var viewModel: MyGiftViewModel
    /**
     * Every MyGiftAdapter shares this list. It is cleared and refilled in place on each non-empty
     * result, so the click handler indexes the current data.
     */
    private val gifts = arrayListOf<GiftItem>()


    override fun getActionBarTitle(): String = getString(R.string.union_drawer_my_gift_title)

    override fun getInflateRes() = R.layout.union_drawer_fragment_my_gift

    override fun getPageName() = "mygift"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this page rather than its view, so it and its LiveData
        // outlive a rebuild of the view in onInitView.
        viewModel = ViewModelProviders.of(this)[MyGiftViewModel::class.java]
        // 记录进入页面的时间
        mEnterTime = System.currentTimeMillis()
        firstLoad = true
    }

    override fun onInitView(view: View) {
        super.onInitView(view)
        showLoadingView()
        view!!.findViewById<RecyclerView>(R.id.rv_gift_list)!!.apply {
            layoutManager = LinearLayoutManager(this@MyGiftPage.context)
        }
        //数据返回监听
        viewModel.giftLiveData.removeObservers(this)
        viewModel.errorLiveData.removeObservers(this)
        viewModel.giftLiveData.observe(this, Observer { giftResponse ->
            if (giftResponse != null&&giftResponse.giftItemList.isNotEmpty()) {
                showContentView()
                gifts.clear()
                gifts.addAll(giftResponse.giftItemList)
                // A new adapter is set for each result. Its callback gets an Int index into gifts
                // for the tapped card.
                view!!.findViewById<RecyclerView>(R.id.rv_gift_list)!!.adapter =
                    MyGiftAdapter(gifts) {
                        //点击礼物卡片进入礼物详情页
                        val bundle = Bundle()
                        bundle.putString("from", "my_gift_list")
                        bundle.putSerializable("gift_item", gifts[it])
                        bundle.putString("page_enter_from", "mygift")
                        val gifDetailFragment = GiftDetailFragment()
                        gifDetailFragment.arguments = bundle
                        curNavController.navigate(gifDetailFragment, "GiftDetailPage")
                    }
            } else {
                showBlankView()
            }
        })
        // Any error swaps in the blank view and toasts the message.
        viewModel.errorLiveData.observe(this, Observer { msg ->
            showBlankView()
            ToastUtils.show(context, msg)
        })

        // The tabs are rebuilt on every onInitView with the index saved in onStop, which is 0 on
        // first entry, so the panel shows the last chosen filter.
        setupScreenTabs(savedTabIndex)
        // Only the first view after onCreate starts a load. Later rebuilds rely on the LiveData
        // handing its held value to the new observer, and they only restore the scroll. Example:
        // leaving with item 12 at the top and offset -30 gives scrollToPositionWithOffset(12,
        // -30).
        if (firstLoad) {
            loadGifts(false)
            firstLoad = false
        } else {
            with(view!!.findViewById<RecyclerView>(R.id.rv_gift_list)!!) {
                (layoutManager as? LinearLayoutManager)?.apply {
                    scrollToPositionWithOffset(savedFirstPosition, topOffset)
                }
            }
        }
    }

    /**
     * Here all is true for every game and false for the current game. The result comes back
     * through giftLiveData or errorLiveData, not a return value.
     */
    private fun loadGifts(all: Boolean) {
        showLoadingView()//显示loading
        viewModel.loadMyGifts(all)
    }

    private fun setupScreenTabs(index: Int) {
        // If the content view or context is missing, nothing is built and screenTabHelper keeps
        // its earlier value.
        getContentView()?.let { contentView ->
            context?.let {
                screenTabHelper = ScreenTabHelper(contentView, it).apply {
                    // Index 0 is the current game and index 1 is all games. This order is what
                    // savedTabIndex refers to.
                    setTabTitleAndListener(
                        arrayListOf(
                            ScreenTabHelper.ScreenTabInfo(
                                SdkCoreData.appContext.getString(R.string.union_drawer_current_game),
                                object : ScreenTabHelper.OnTabListener {
                                    override fun onTabClick() {
                                        loadGifts(false)
                                    }
                                }),
                            ScreenTabHelper.ScreenTabInfo(
                                SdkCoreData.appContext.getString(R.string.union_drawer_all_game),
                                object : ScreenTabHelper.OnTabListener {
                                    override fun onTabClick() {
                                        loadGifts(true)
                                    }
                                }),
                        ), index
                    )
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // This runs in onStop while the view still exists, because saveScrollPosition reads the
        // RecyclerView from it.
        saveTabIndex()
        saveScrollPosition()
    }

    /**
     * 保存筛选的位置
     */
    private fun saveTabIndex() {
        savedTabIndex = screenTabHelper?.selectedIndex ?: 0

    }

    /**
     * 保存列表View的位置
     */
    private fun saveScrollPosition() {
        with(view!!.findViewById<RecyclerView>(R.id.rv_gift_list)!!) {
            val layoutManager = layoutManager as? LinearLayoutManager
            // The position falls back to 0 when the layout manager is not a LinearLayoutManager.
            savedFirstPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
            // 第一个可视item是当前第0个子View
            view!!.findViewById<RecyclerView>(R.id.rv_gift_list)!!
                .getChildAt(0).apply {
                    if (this != null) {
                        // A partly scrolled-off first child has a negative top, for example -40
                        // when 40 px are hidden. Passing that value back as the offset restores
                        // the same partial scroll.
                        topOffset = top
                    }
                }
        }
    }


    override fun getActionBarRightView(parentView: ViewGroup): View? {
        val rightView = LayoutInflater.from(context).inflate(
            R.layout.union_drawer_layout_screen_img,
            parentView,
            false
        )
        rightView.setOnClickListener {
            // Taps that isFastClick reports as too quick are ignored.
            if (!isFastClick()) {
                screenTabHelper?.apply {
                    showOrHideScreenTab()
                    // A fresh listener bound to rightView is set on each tap, so the selected
                    // state of this icon's text and image follows the panel.
                    onShowListener = ScreenTabShowListener(rightView)
                }
            }
        }
        return rightView
    }
}
