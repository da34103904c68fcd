// Stand-in of anko's textColor extension (org.jetbrains.anko, not served here): the text colour of a TextView as a property.
package org.jetbrains.anko

import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
