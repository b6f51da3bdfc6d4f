/*
 * Runs a search screen with live suggestions. Each non-empty edit in the text field clears the
 * suggestion list and asks the subclass for suggestions under a new request id. The subclass
 * answers through notifySuggestionResult, which shows only the newest answer. Tapping a
 * suggestion, the keyboard search action and the search text all go through handleSearchStart,
 * which fills the field, hides suggestions, voids pending suggestion replies and calls
 * performSearch; the subclass then reports back through notifySearchResult. mSearchWord and mReqId
 * are shared by all these paths.
 */
package com.bytedance.ralrino.module.drawer.api.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import g.channel.union.R
import java.util.concurrent.atomic.AtomicInteger

abstract class BaseSearchPage : ActionBarPage() {

    /**
     * Always one more than the id of the latest suggestion request, since ids are taken with
     * getAndIncrement; handleSearchStart bumps it too, so no earlier reply still matches.
     */
    private val mReqId = AtomicInteger(0)
    /**
     * Last text typed, kept on the page instance so onInitView can tell whether a word is being
     * restored into a rebuilt view.
     */
    private var mSearchWord = ""
    private lateinit var mSearchTv: TextView
    private lateinit var mSearchView: SearchView
    private lateinit var mSuggestionView: RecyclerView
    private val mSuggestionAdapter = SearchSuggestionAdapter { _, word ->
        handleSearchStart(word)
    }
    protected lateinit var mEditText: EditText
    /**
     * Keeps the keyboard from popping up again when the view is rebuilt for the same page.
     */
    private var mFirstIn = true

    protected abstract fun performSearch(text: String)

    protected abstract fun fetchSearchSuggestion(reqId: Int, text: String)

    protected abstract fun initResultView(resultView: RecyclerView)

    override fun getInflateRes(): Int {
        return R.layout.union_drawer_layout_base_search_page
    }

    override fun onInitView(view: View) {
        // Skip the first text change when a previous search word is being restored
        var ignore = mSearchWord.isNotEmpty()
        view.findViewById<View>(R.id.iv_back)!!.setOnClickListener {
            fragmentManager?.popBackStack()
        }
        mSearchTv = view.findViewById<TextView>(R.id.tv_search)!!
        mSearchView = view.findViewById<SearchView>(R.id.search_view)!!
        mSuggestionView = view.findViewById<RecyclerView>(R.id.rv_search_suggestion)!!
        mSuggestionView.layoutManager = LinearLayoutManager(view.context)
        mSuggestionView.adapter = mSuggestionAdapter
        mEditText = view.findViewById<EditText>(R.id.et_search_text)!!
        mEditText.requestFocus()
        mEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                textView: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // The search action is consumed even when there is no word, so an empty field just
                // swallows it.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mSearchWord.isNotEmpty()) {
                        handleSearchStart(mSearchWord)
                    }
                    true
                } else {
                    false
                }
            }
        })
        mEditText.setOnClickListener {
            // Tapping the field brings suggestions back after a search hid them, but does not
            // refetch while they are already showing.
            if (mSearchWord.isNotEmpty() && mSuggestionView.visibility != View.VISIBLE) {
                fetchSearchSuggestion(mReqId.getAndIncrement(), mSearchWord)
            }
        }
        mEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    mSearchTv.setTextColor(
                        view.context.resources.getColor(
                            R.color.union_drawer_color_999
                        )
                    )
                    mSearchTv.isEnabled = false
                } else {
                    mSearchTv.setTextColor(
                        view.context.resources.getColor(
                            R.color.union_drawer_color_222
                        )
                    )
                    mSearchTv.isEnabled = true
                }
                // The button colour above still updates; only the word update and suggestion fetch
                // are skipped, and only for the first change.
                if (ignore) {
                    ignore = false
                    return
                }
                mSearchWord = s.toString()
                if (s.isEmpty()) {
                    mSuggestionView.visibility = View.GONE
                } else {
                    // Old rows are dropped at once so suggestions for the previous text are not
                    // shown while the new request runs.
                    mSuggestionAdapter.clear()
                    fetchSearchSuggestion(mReqId.getAndIncrement(), mSearchWord)
                }
            }

        })
        if (mFirstIn) {
            (view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(
                mEditText,
                0
            )
            mFirstIn = false
        }
        mSearchTv.setOnClickListener {
            handleSearchStart(mEditText.text.toString())
        }
        initResultView(mSearchView.resultView)
    }

    private fun handleSearchStart(word: String) {
        mEditText.setText(word)
        mEditText.setSelection(word.length)
        mSearchView.changeState(1)
        // Runs after setText, whose text watcher starts its own suggestion request; e.g. with
        // mReqId at 5, setText fetches id 5 and leaves 6, this makes 7, so the reply for 5 and any
        // earlier one fail the check (6 != 7).
        mReqId.incrementAndGet()
        mSuggestionView.visibility = View.GONE
        performSearch(word)
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            activity?.window?.decorView?.windowToken,
            0
        )
    }

    /**
     * Hides the keyboard when the page goes away, using the activity window's token.
     */
    override fun onDestroy() {
        super.onDestroy()
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            activity?.window?.decorView?.windowToken,
            0
        )
    }

    fun notifySearchResult(hasData: Boolean) {
        if (hasData) {
            mSearchView.changeState(0)
        } else {
            mSearchView.changeState(2)
        }
    }

    fun notifySuggestionResult(reqId: Int, result: List<String>) {
        // Only the response to the latest request is shown
        if (reqId + 1 == mReqId.get() && mSearchWord.isNotEmpty()) {
            // Replies are also dropped once the field is emptied; an empty list hides the panel
            // rather than showing it blank.
            if (result.isEmpty()) {
                mSuggestionView.visibility = View.GONE
            } else {
                mSuggestionAdapter.setData(mSearchWord, result)
                mSuggestionView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The same RecyclerView handed to initResultView, for subclasses that need it later.
     */
    fun getResultView(): RecyclerView {
        return mSearchView.resultView
    }
}
