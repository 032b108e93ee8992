/*
 * Each edit in the field reruns search, which rebuilds results and the adapter's names in the same
 * order, so a list position indexes results directly; a tap hands TemplateManager the results and
 * that position, then routes to /home/detail with "key_mv_from" set to "from_search".
 */
package com.cydelor.home

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.getDisplayShowName
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.util.ActivityRouter
import listener.AudioPickListener

/**
 * Template search ("/home/search"): the loaded templates whose name holds the typed text; a tap
 * opens the template detail over the results.
 */
class BeatlySearchActivity : BaseEditActivity(), AudioPickListener {

    private val results = ArrayList<TemplateItem>()
    private lateinit var adapter: ArrayAdapter<String>
    private lateinit var emptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = EditText(this).apply { setHint(R.string.search_hint); setSingleLine() }
        emptyView = TextView(this).apply { setText(R.string.search_empty) }
        val list = ListView(this)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        list.adapter = adapter
        // The ListView shows emptyView only while the adapter holds no names, for example when
        // nothing matches.
        list.emptyView = emptyView
        list.setOnItemClickListener { _, _, position, _ -> openDetail(position) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(emptyView)
            // Height 0 with weight 1 gives the list whatever height the field and the empty view
            // leave.
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = search(s?.toString().orEmpty())
        })
        // Runs once with empty text so every loaded template is listed before anything is typed.
        search("")
    }

    /** Fills the list with the templates whose shown name holds [text] (all of them for blank). */
    fun search(text: String) {
        // Trimming makes text of only spaces count as blank; matching ignores case, so "pop" finds
        // "Pop Beats".
        val key = text.trim()
        val seen = HashSet<Int>()
        results.clear()
        TemplateManager.templateItems().filterTo(results) {
            // Each resId is marked seen before its name is tested, so only the first item per
            // resId is ever a candidate, and a later item sharing it is skipped even when its name
            // matches.
            seen.add(it.resId) && (key.isEmpty() || it.getDisplayShowName().contains(key, ignoreCase = true))
        }
        adapter.clear()
        adapter.addAll(results.map { it.getDisplayShowName() })
        adapter.notifyDataSetChanged()
    }

    /**
     * This is the same list that search refills, so what a caller holds changes with each later
     * search.
     */
    fun getResults(): List<TemplateItem> = results

    private fun openDetail(position: Int) {
        // A copy, so a later search that clears results doesn't change the list handed over.
        TemplateManager.setTemplateList(ArrayList(results), position)
        val postcard = ArouterHelper.getInstance().build("/home/detail").withString("key_mv_from", "from_search")
        ActivityRouter.navigate(postcard, this)
    }

    override fun getRouterPath(): String = "/home/search"
}
