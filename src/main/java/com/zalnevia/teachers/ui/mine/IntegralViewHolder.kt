/*
 * Fills one list row from an Integral record, showing a signed amount, a fixed label and the
 * formatted creation time.
 */
package com.zalnevia.teachers.ui.mine

import android.view.View
import android.widget.TextView
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.teachers.R
import com.zalnevia.teachers.model.Integral
import com.zalnevia.widget.refresh.DataViewHolder

class IntegralViewHolder(itemView: View) : DataViewHolder<Integral>(itemView){
    private val tvIntegralOperation by lazy { itemView.findViewById<TextView>(R.id.tv_integral_operation) }
    private val tvOperateDate by lazy { itemView.findViewById<TextView>(R.id.tv_opetate_date) }
    private val tvIntegral by lazy { itemView.findViewById<TextView>(R.id.tv_integral_amount) }

    override fun bind(data: Integral, position: Int) {
        // Only "add" gets "+", and any other operate value gets "-", so operate "add" with amount
        // 5 shows "+5" and anything else shows "-5".
        tvIntegral.text = "${if (data.operate == "add") "+" else "-"}${data.amount}"
        // Enabled only for additions, so state-based styling can tell gains from deductions.
        tvIntegral.isEnabled = data.operate == "add"
        // The label is the same for every record, whatever its operate value.
        tvIntegralOperation.text = "每日签到"
        tvOperateDate.text = data.createTime.dateFormat("yyyy/MM/dd HH:mm:ss")
    }

    override fun onClick(v: View?) {

    }
}
