/*
 * Maps check boxes to values and reports the list of checked values to one listener whenever a box
 * changes. Every box added through put shares one change listener. uncheckAll mutes that listener
 * while it clears the boxes, so the group listener hears at most one report.
 */
package com.draledex.module_presentation_base.helpers

import android.widget.CheckBox
import android.widget.CompoundButton

/**
 * Groups check boxes, each standing for a value, and reports the checked values as a whole.
 */
class CheckBoxGroup<T>(private val mCheckBoxes: HashMap<CheckBox, T>) {

    private var mListener: CheckedChangeListener<T>? = null
    private var mNotify = true

    private val mOnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, _ ->
        if (mNotify) notifyListener()
    }

    fun put(checkBox: CheckBox, value: T, checked: Boolean) {
        mCheckBoxes[checkBox] = value
        // The change listener is detached while the starting state is set, so adding a box reports
        // nothing.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = checked
        checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener)
    }

    fun setCheckBox(value: T, checked: Boolean) {
        for ((checkBox, boxValue) in mCheckBoxes) {
            // Every box whose value equals the one given is set. Each box that actually changes
            // state sends its own report.
            if (boxValue == value) checkBox.isChecked = checked
        }
    }

    /**
     * @param notify whether the listener hears of it (once, after all boxes are unchecked)
     */
    fun uncheckAll(notify: Boolean) {
        mNotify = false
        for (checkBox in mCheckBoxes.keys) checkBox.isChecked = false
        mNotify = true
        if (notify) notifyListener()
    }

    fun removeAllCheckBoxes() {
        // Detaching the shared listener stops the removed boxes from reporting into this group.
        for (checkBox in mCheckBoxes.keys) checkBox.setOnCheckedChangeListener(null)
        mCheckBoxes.clear()
    }

    fun setListener(listener: CheckedChangeListener<T>?) {
        mListener = listener
    }

    private fun notifyListener() {
        // The values come in HashMap order, not in the order the boxes were added.
        val values = ArrayList<T>()
        for ((checkBox, value) in mCheckBoxes) {
            if (checkBox.isChecked) values.add(value)
        }
        mListener?.onCheckedChange(values)
    }

    interface CheckedChangeListener<T> {
        fun onCheckedChange(values: ArrayList<T>)
    }
}
