package dradatra.weather.activity.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import dradatra.weather.R
import dradatra.weather.util.RecordUtils
import dradatra.weather.util.SelectorUtils

/** The notice panel the main screen shows after an update until it is closed (notice version 88). */
class NoticeFragment : Fragment(R.layout.fragment_notice) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The background takes the clicks, so the page below the panel gets none.
        view.findViewById<View>(R.id.notice_background).setOnClickListener { }
        view.findViewById<ImageView>(R.id.notice_close_button).apply {
            setImageDrawable(SelectorUtils.clickableBlackImage(context, R.drawable.ic_panel_close))
            setOnClickListener { parentFragmentManager.popBackStack() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closed by its button or by Back: the notice is not shown again.
        if (isRemoving) {
            RecordUtils.putNoticeVersion(requireContext(), 88)
        }
    }
}
