/*
 * A screen for choosing a filter and its strength for each photo in a list of StaticElement passed
 * in through the intent. The photo strip, the filter list and the seek bar each route into one of
 * onItemClick, onFilterItemClick and applyIntensity. These push the filter and strength to
 * renderLayout for preview and to tmpRenderLayout. onSureClick saves the elements through
 * tmpRenderLayout and returns them, together with the validState flag, as the activity result.
 * onCreate must run first, since it binds the layout and loads the elements that every other
 * handler reads.
 */
package com.cydelor.edit.filter

import app.analytics.AnalyticsTracker
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import listener.AudioPickListener
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.constance.Const
import com.cydelor.base.util.overrideCloseTransition
import com.cydelor.common.utils.DeviceUtils
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.LayoutIds
import com.cydelor.edit.StringRes
import com.cydelor.edit.TransitionRes
import com.cydelor.mediabridgelib.bean.Filter
import app.edit.binding.EditFragmentBinding
import listener.OnFilterItemClickListener
import com.cydelor.common.utils.ToastUtils as ToastUtil

class FilterActivity : BaseEditActivity(), OnFilterItemClickListener, MvFilterPhotoLayout.OnItemClickListener, AudioPickListener {

    private lateinit var binding: EditFragmentBinding
    /**
     * True only when the highest CPU frequency exceeds this threshold. Only applyIntensity passes
     * it on; onFilterItemClick always passes true.
     */
    private val isHighVersion = DeviceUtils.getMaxCpuFreq() > 1092000
    private val loadingState = MutableLiveData(false)
    /**
     * Bound to the layout's loading state, seeded from the "key_valide0" extra and flipped by the
     * title and play icon. Filter application stops early while it is null.
     */
    private val validState = MutableLiveData(true)
    private var selectedFilter: Filter? = null
    private var selectedIndex = 0

    private fun resetLoadingState() {
        loadingState.value = false
    }

    /**
     * Only changes made by the user are applied, so progress values set in code never reach
     * applyIntensity.
     */
    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                applyIntensity(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            LogUtil.log(TAG, "Start tracking touch!")
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            LogUtil.log(TAG, "Stop tracking touch!")
        }
    }

    /**
     * Progress is scaled by 100, so 75 becomes a strength of 0.75. The preview strength is set
     * first, and the element's own filter is re-applied only when a current element exists.
     */
    private fun applyIntensity(progress: Int) {
        val intensity = progress / 100.0f
        binding.renderLayout.setStrength(intensity)
        val element = binding.photoLayout.currentElement
        if (element != null) {
            val valid = validState.value ?: return
            binding.tmpRenderLayout.applyFilter(
                isHighVersion,
                binding.photoLayout,
                element.filter,
                valid,
                intensity,
                "noChange"
            )
        }
    }

    private fun releaseListeners() {
        binding.photoLayout.setOnItemClickListener(null)
        binding.filterList.setOnFilterItemClick(null)
        binding.progressBar.setOnSeekBarChangeListener(null)
    }

    private fun setLoadingVisible(visible: Boolean) {
        if (visible) {
            if (!binding.lottieView.isShown) {
                binding.lottieView.visibility = View.VISIBLE
                binding.lottieView.playAnimation()
            }
        } else {
            if (binding.lottieView.isShown) {
                binding.lottieView.visibility = View.GONE
                binding.lottieView.cancelAnimation()
            }
        }
    }

    /**
     * A strength already stored in the current element's intensityMap for this filter path wins
     * over the one passed in. For example, a stored 0.6 sets the progress to 60. The "Origin"
     * filter hides the bar, and the seek bar listener is attached only while the bar is visible.
     */
    override fun onFilterItemClick(filter: Filter?, category: String?, intensity: Float) {
        if (filter == null) {
            return
        }
        selectedFilter = filter
        AnalyticsTracker.logEvent("mvEdit_filter_use_click", "filter", category ?: "")
        var value = intensity
        val element = binding.photoLayout.currentElement
        if (element != null && element.intensityMap.containsKey(filter.path)) {
            value = element.intensityMap[filter.path]!!
        }
        binding.progressBar.visibility = if (filter.englishName == "Origin") View.INVISIBLE else View.VISIBLE
        binding.progressBar.progress = (value * 100).toInt()
        if (binding.progressBar.visibility == View.VISIBLE) {
            binding.progressBar.setOnSeekBarChangeListener(seekBarListener)
        }
        binding.renderLayout.setFilter(filter, value)
        val valid = validState.value ?: return
        binding.tmpRenderLayout.applyFilter(true, binding.photoLayout, filter, valid, value, category)
        // loadingState is cleared only when validState is non-null, because the earlier return
        // skips this line.
        resetLoadingState()
    }

    /**
     * The seek bar listener is detached first and reattached only if the bar ends up visible. An
     * element without a filter leaves the bar's visibility unchanged.
     */
    override fun onItemClick(index: Int, element: StaticElement) {
        selectedIndex = index
        binding.progressBar.setOnSeekBarChangeListener(null)
        element.filter?.let { filter ->
            binding.progressBar.visibility = if (filter.englishName == "Origin") {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }
        // The strength falls back to 0.75 (progress 75) when there is no current element or no
        // stored entry for the element's filter path.
        val strength = binding.photoLayout.currentElement?.let {
            if (element.intensityMap.containsKey(element.filter?.path)) {
                it.intensityMap[element.filter?.path]!!
            } else {
                0.75f
            }
        } ?: 0.75f
        binding.progressBar.progress = (strength * 100).toInt()
        if (binding.progressBar.visibility == View.VISIBLE) {
            binding.progressBar.setOnSeekBarChangeListener(seekBarListener)
        }
        binding.filterList.setSelectFilter(element.filter)
        binding.renderLayout.setImage(element)
        element.filter?.let {
            binding.renderLayout.setFilter(it, strength)
        }
    }

    override fun fullscreenDefaultShowState() {
        fullscreenImplyHideState()
    }

    fun onCancelClick(view: View) {
        finish()
        overrideCloseTransition(
            TransitionRes.animIn, TransitionRes.animOut
        )
    }

    override fun routePath(): String {
        return "/edit/videofilter"
    }

    /**
     * The binding and lifecycle observers are set up before the intent is read, so an early finish
     * still leaves them registered for onDestroy to remove.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = DataBindingUtil.setContentView(this, LayoutIds.filterActivity)
        val statusBarHeight = getStatusBarHeightNotch()
        // The divider takes the notch status bar height only when it differs from the default
        // height.
        if (statusBarHeight != Const.STATUS_HEIGHT_DEFAULT) {
            binding.bottomDivider.layoutParams.height = getStatusBarHeightNotch()
        }
        binding.headerBinding.titleView.setText(StringRes.titleFilter)
        binding.setProgressState(loadingState)
        binding.setLoadingState(validState)
        binding.setLifecycleOwner(this)
        lifecycle.addObserver(binding.renderLayout)
        lifecycle.addObserver(binding.photoLayout)
        lifecycle.addObserver(binding.filterList)
        validState.value = intent.getBooleanExtra("key_valide0", true)
        selectedIndex = intent.getIntExtra("key_index", selectedIndex)
        val elements = intent.getParcelableArrayListExtra<StaticElement>("elementList")
        // Without an element list there is nothing to edit, so the screen closes at once.
        if (elements == null) {
            finish()
            return
        }
        binding.progressBar.setVisibilityListener { visible -> binding.thumbnail.visibility = visible }
        // The loading animation stays up until renderLayout.setImage calls back for the selected
        // element.
        setLoadingVisible(true)
        binding.photoLayout.also { layout ->
            binding.filterList.visibility = View.INVISIBLE
            layout.loadElements(elements, selectedIndex, {
                layout.getElementAt(selectedIndex)?.apply {
                    binding.filterList.setSelectFilter(filter)
                    // The bar is hidden when the element has no filter path or uses the "Origin"
                    // filter.
                    binding.progressBar.visibility = if (filterPath.isNullOrEmpty() ||
                        (filter != null && filter?.englishName == "Origin")
                    ) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                    val intensity = if (intensityMap.containsKey(filter?.path)) {
                        layout.currentElement?.intensityMap?.get(filter?.path) ?: 0.75f
                    } else {
                        0.75f
                    }
                    binding.progressBar.progress = (100 * intensity).toInt()
                    binding.progressBar.setOnSeekBarChangeListener(seekBarListener)
                    binding.renderLayout.setImage(this) {
                        setLoadingVisible(false)
                    }
                    filter?.let {
                        binding.renderLayout.setFilter(it, intensity)
                    }
                }
                binding.filterList.visibility = View.VISIBLE
            }, {
                ToastUtil.show(this, getString(StringRes.loadFailed))
                finish()
            })
            layout.setOnItemClickListener(this)
        }
        binding.filterList.setOnFilterItemClick(this)
        binding.titleText.setOnClickListener {
            // Both the title and the play icon flip validState. This relies on the value being
            // non-null, which the Boolean extra set above guarantees.
            validState.value = !validState.value!!
        }
        binding.playIcon.setOnClickListener {
            validState.value = !validState.value!!
        }
    }

    /**
     * releaseListeners clears the click and seek callbacks so the views no longer call back into
     * this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(binding.renderLayout)
        lifecycle.removeObserver(binding.photoLayout)
        lifecycle.removeObserver(binding.filterList)
        releaseListeners()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.log(TAG, "Back key to finish!")
            finish()
            overrideCloseTransition(
                TransitionRes.animIn, TransitionRes.animOut
            )
            // The activity is already finishing with its close transition, and false is returned
            // instead of passing the key to the superclass.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        resetLoadingState()
    }

    fun onSureClick(view: View) {
        // The save proceeds only when isFastClick returns true.
        if (!DoubleClickUtils.isFastClick()) {
            return
        }
        setLoadingVisible(true)
        // Results are built on the UI thread inside the save callback. They carry the saved
        // elements under the same "elementList" key that onCreate reads, plus the current
        // validState.
        binding.photoLayout.saveElements(binding.tmpRenderLayout) { elements ->
            runOnUiThread {
                setLoadingVisible(false)
                val intent = Intent()
                intent.putParcelableArrayListExtra("elementList", elements as ArrayList<StaticElement>)
                intent.putExtra("key_valide0", validState.value)
                setResult(Activity.RESULT_OK, intent)
                finish()
                overrideCloseTransition(
                    TransitionRes.animIn, TransitionRes.animOut
                )
            }
        }
        // This event is logged right after saveElements is called, regardless of when its callback
        // runs, and only if a filter has been picked in onFilterItemClick.
        selectedFilter?.englishName?.let {
            AnalyticsTracker.logEvent("mvEdit_filter_save", "filter_name", it)
        }
    }

    companion object {
        private const val TAG = "FilterActivity"
    }
}
