/*
 * Inflates a search panel holding a result list, a loading view and an empty-result view, and
 * switches their visibility by one of three integer states. Callers fill the list via resultView
 * and drive the panel through changeState.
 */
package com.bytedance.ralrino.module.drawer.api.search

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import g.channel.union.R

class SearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Because this starts at STATE_NORMAL, a first changeState(STATE_NORMAL) returns early and
     * leaves the layout's initial visibilities in place.
     */
    private var mState = STATE_NORMAL
    private val mResultView: RecyclerView
    private val mLoadingView: FrameLayout
    private val mBlankView: FrameLayout

    val resultView: RecyclerView
        get() = mResultView

    companion object {
        const val STATE_NORMAL = 0
        const val STATE_LOADING = 1
        const val STATE_BLANK = 2
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.union_drawer_layout_search_view, this)
        // The !! throws during construction if the inflated layout lacks any of these ids.
        mResultView = findViewById<RecyclerView>(R.id.rv_search_result)!!
        mLoadingView = findViewById<FrameLayout>(R.id.fl_loading)!!
        mBlankView = findViewById<FrameLayout>(R.id.fl_nothing)!!
    }

    fun changeState(state: Int) {
        if (this.mState == state) {
            return
        }
        this.mState = state
        // Values other than the three constants are still stored in mState but change no view.
        when (mState) {
            STATE_NORMAL -> {
                mResultView.visibility=View.VISIBLE
                mLoadingView.visibility=View.GONE
                mBlankView.visibility=View.GONE
            }
            // The result list keeps its previous visibility here: hidden after STATE_BLANK, shown
            // after STATE_NORMAL.
            STATE_LOADING -> {
                mLoadingView.visibility=View.VISIBLE
                mBlankView.visibility=View.GONE
            }
            STATE_BLANK -> {
                mResultView.visibility=View.GONE
                mLoadingView.visibility=View.GONE
                mBlankView.visibility=View.VISIBLE
            }
        }
    }
}
