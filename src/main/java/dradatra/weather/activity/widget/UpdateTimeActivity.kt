package dradatra.weather.activity.widget

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dradatra.library.tools.setDarkMode
import dradatra.weather.activity.main.dialog.UpdateTimeDialogFragment
import dradatra.weather.util.setTransparentActivity

class UpdateTimeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setDarkMode()
        window.setTransparentActivity()

        intent.data?.let {
            // The data is just the favorite id as a decimal string, such as "42". Anything else
            // throws.
            val favoriteId = it.toString().toInt()

            UpdateTimeDialogFragment.show(this@UpdateTimeActivity, favoriteId, true)
        } ?: finish()
    }

}
