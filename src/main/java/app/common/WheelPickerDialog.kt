/*
 * Builds a dialog row of one 0–9 NumberPicker per digit, followed by a unit picker labelled from a
 * string array resource. The constructor sets the starting value and wires the buttons. Cancel
 * only dismisses. OK reports optionId, the number read from the digit wheels and the unit index,
 * then dismisses. OK reports nothing unless setListener was called first.
 */
package app.common

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.annotation.ArrayRes
import androidx.appcompat.app.AppCompatDialog
import com.mivalix.drarovel.R

/**
 * Picks a whole number of up to [digits] digits, one 0-9 wheel per digit, and a unit from the
 * [subchoices] array.
 */
class WheelPickerDialog(
    context: Context,
    digits: Int,
    startingValue: Int,
    title: String,
    private val optionId: Int,
    @ArrayRes subchoices: Int,
    selectedSubchoice: Int,
) : AppCompatDialog(context, R.style.AppTheme_Dialog) {
    private var listener: ValueListener? = null
    private val digitPickers = List(digits) {
        NumberPicker(context).apply {
            // The digit wheels share what the unit wheel leaves of the row.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            minValue = 0
            maxValue = 9
        }
    }
    private val unitPicker = NumberPicker(context).apply {
        val units = context.resources.getStringArray(subchoices)
        minValue = 0
        // The unit wheel's indices run from 0 to one less than the array size; three units give 0
        // to 2. selectedSubchoice is such an index.
        maxValue = units.size - 1
        displayedValues = units
        value = selectedSubchoice
    }

    interface ValueListener {
        fun onValuePicked(optionId: Int, pickedValue: Int, selectedSubchoice: Int)
    }

    init {
        setTitle(title)
        setContentView(R.layout.dialog_wheel_picker)
        val wheels = findViewById<LinearLayout>(R.id.wheelRow)!!
        digitPickers.forEach { wheels.addView(it) }
        wheels.addView(unitPicker)
        // Runs only after the digit wheels exist, since setValue writes into them.
        setValue(startingValue)
        findViewById<View>(R.id.wheelCancel)!!.setOnClickListener { dismiss() }
        findViewById<View>(R.id.wheelOk)!!.setOnClickListener {
            // The fold reads the wheels from left to right, so wheels 0, 4, 2 give
            // ((0·10+0)·10+4)·10+2 = 42.
            listener?.onValuePicked(optionId, digitPickers.fold(0) { v, p -> v * 10 + p.value },
                unitPicker.value)
            dismiss()
        }
    }

    fun setListener(listener: ValueListener) {
        this.listener = listener
    }

    /**
     * Sets the digit wheels, the last wheel holding the units digit.
     */
    fun setValue(value: Int) {
        // Peels digits off from the right. On three wheels, 42 sets 0, 4, 2. Digits beyond the
        // wheel count are dropped, so 1234 shows as 234.
        var rest = value
        digitPickers.asReversed().forEach {
            it.value = rest % 10
            rest /= 10
        }
    }
}
