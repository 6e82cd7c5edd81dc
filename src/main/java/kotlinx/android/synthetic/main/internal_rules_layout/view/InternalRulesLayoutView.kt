package kotlinx.android.synthetic.main.internal_rules_layout.view

import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import com.studilib.R

// The views of internal_rules_layout, looked up under the view they are read on.

val View.ir_ok_button: Button
    get() = findViewById(R.id.ir_ok_button)

val View.ir_switch: SwitchCompat
    get() = findViewById(R.id.ir_switch)

val View.ir_webview: WebView
    get() = findViewById(R.id.ir_webview)
