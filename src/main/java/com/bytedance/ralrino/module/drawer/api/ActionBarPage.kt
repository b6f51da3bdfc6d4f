/*
 * Gives drawer pages a shared shell layout with an optional header, a content area and lazily
 * inflated blank and loading states. onCreateView inflates the shell and puts the subclass layout
 * inside fl_content. It then picks a text bar, an image bar or no bar from the subclass getters.
 * The show methods switch visibility among the content, blank and loading views.
 */
package com.bytedance.ralrino.module.drawer.api


import g.channel.union.R
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

abstract class ActionBarPage : SubDrawerPage() {

    private var mContentView: ViewGroup? = null
    private var mContentRoot: ViewGroup? = null

    private var hasCreateView: Boolean = false

    private var mBlankView: View? = null
    private var mLoadingView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new view hierarchy has fresh stubs, so references from an earlier inflate are dropped.
        // Otherwise the show methods would toggle views that are no longer on screen.
        mLoadingView = null
        mBlankView = null
        val rootView = inflater.inflate(R.layout.union_drawer_layout_action_bar_page, container, false)
        hasCreateView = true
        mContentView = rootView.findViewById<ViewGroup>(R.id.fl_content)!!
        mContentRoot = rootView.findViewById<ViewGroup>(R.id.content_root)!!
        // The subclass content is attached to fl_content, so hiding mContentView hides it too.
        inflater.inflate(getInflateRes(), mContentView, true)
        val title = getActionBarTitle()
        val imgUrl = getActionBarImgUrl()
        val imgDrawable = getActionBarImgDrawableRes()
        // A non-blank title takes priority over any image. The image bar needs a URL or a non-zero
        // drawable. With neither, no header stub is inflated.
        if (title.isNullOrBlank().not()) {
            rootView.findViewById<ViewStub>(R.id.stub_action_bar)!!.inflate()
            val tvTitle = rootView.findViewById<TextView>(R.id.tv_action_bar_title)!!
            tvTitle.text = title
            val ivBack = rootView.findViewById<ImageView>(R.id.iv_action_bar_back)!!
            ivBack.setOnClickListener {
                // When registered, a non-null onBackListener handles the tap. Popping the fragment
                // back stack is the fallback in every other case.
                if (hasRegistered) {
                    if (onBackListener != null) {
                        onBackListener?.onBackPressed()
                    }
                    if (onBackListener == null) {
                        fragmentManager?.popBackStack()
                    }
                } else {
                    fragmentManager?.popBackStack()
                }
            }
            val flRight = rootView.findViewById<FrameLayout>(R.id.fl_action_bar_right)!!
            // The right slot stays empty unless the subclass returns a view.
            getActionBarRightView(flRight)?.let { rightView ->
                flRight.addView(rightView)
            }
        } else if (imgUrl.isNullOrBlank().not() || imgDrawable != 0) {
            rootView.findViewById<ViewStub>(R.id.stub_action_bar_img)!!.inflate()
            val ivBg = rootView.findViewById<ImageView>(R.id.iv_action_bar_img)!!
            // With both a URL and a drawable, the drawable acts as Glide's placeholder, error and
            // fallback image. A URL alone loads with no placeholder, and a drawable alone is set
            // directly.
            if (imgUrl.isNullOrBlank().not()) {
                if (imgDrawable != 0) {
                    Glide.with(rootView)
                        .load(imgUrl)
                        .apply(RequestOptions().placeholder(imgDrawable).error(imgDrawable).fallback(imgDrawable))
                        .into(ivBg)
                } else {
                    Glide.with(rootView)
                        .load(imgUrl)
                        .into(ivBg)
                }
            } else {
                ivBg.setImageResource(imgDrawable)
            }
        }
        return rootView
    }

    open fun getActionBarTitle(): String? {
        return null
    }

    @DrawableRes
    open fun getActionBarImgDrawableRes(): Int {
        return 0
    }

    open fun getActionBarImgUrl(): String? {
        return null
    }

    open fun getActionBarRightView(parentView: ViewGroup): View? {
        return null
    }

    open fun setTitle(title: String?) {
        // tv_action_bar_title exists only when the text bar was inflated; otherwise the lookup
        // yields null and nothing changes.
        if (hasCreateView && title != null) {
            view?.findViewById<TextView>(R.id.tv_action_bar_title)?.text = title
        }
    }

    fun showContentView() {
        mContentView?.visibility = View.VISIBLE
        mBlankView?.visibility = View.GONE
        mLoadingView?.visibility = View.GONE
    }

    fun showBlankView() {
        mContentView?.visibility = View.GONE
        // Each stub is inflated on its first use and reused afterwards, because an inflated stub
        // is no longer in the hierarchy.
        if (mBlankView == null) {
            mBlankView = view?.findViewById<ViewStub>(R.id.stub_blank)?.inflate()
        }
        mBlankView?.visibility = View.VISIBLE
        mLoadingView?.visibility = View.GONE
    }

    protected fun showLoadingView() {
        mContentView?.visibility = View.GONE
        if (mLoadingView == null) {
            mLoadingView = view?.findViewById<ViewStub>(R.id.stub_loading)?.inflate()
        }
        mLoadingView?.visibility = View.VISIBLE
        mBlankView?.visibility = View.GONE
    }

    /**
     * Returns content_root, not the fl_content container that holds the subclass layout.
     */
    fun getContentView(): ViewGroup? {
        return mContentRoot
    }

    override fun parseArgs(arguments: Bundle?) {
        super.parseArgs(arguments)
    }

    override fun onInitView(view: View) {
        // do nothing
    }
}
