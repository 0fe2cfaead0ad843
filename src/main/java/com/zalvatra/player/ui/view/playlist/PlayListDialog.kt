/*
 * Shows the downloaded episodes as a multiple-choice list and keeps playList, the chosen episode
 * numbers in order, in step with the rows' checked states. The saved choice is restored on open,
 * dropping numbers that are no longer downloaded. Done, Shuffle and Play each write playList to
 * UserPreferences. Done closes after a short delay. Play either sends a free user to the
 * subscription view or starts VideoPlayerActivity with the list after the same delay.
 */
package com.zalvatra.player.ui.view.playlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.FunFoxStudios.animatedbutton.CheckButton
import com.zalvatra.common.UserPreferences
import com.zalvatra.player.DataManager
import com.zalvatra.player.R
import com.zalvatra.player.databinding.DialogPlayListBinding
import com.zalvatra.player.databinding.VideoPlayListItemBinding
import com.zalvatra.player.ui.PlayerHost
import com.zalvatra.player.ui.VideoPlayerActivity
import com.zalvatra.player.ui.list.core.model.VideoItem

/**
 * Picks the downloaded episodes to play in a row. The choice is kept (UserPreferences playlist ids)
 * in the order the episodes were picked or shuffled into.
 */
class PlayListDialog : DialogFragment() {

    companion object {
        const val TAG = "PlayListDialog"
        /**
         * Milliseconds between a Done or Play click and closing the dialog.
         */
        private const val DISMISS_DELAY_MILLIS = 300L

        fun newInstance() = PlayListDialog()
    }

    private var _binding: DialogPlayListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!
    private var items: List<VideoItem> = emptyList()
    /**
     * A number is appended when its row is checked and removed when unchecked, so the order is the
     * order of picking.
     */
    private val playList = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.NoMarginsDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogPlayListBinding.inflate(inflater, container, false)
        val context = requireContext()
        // An episode stands once in the list, even when the data lists it again as downloaded.
        items = DataManager.getInstance(context).getDownloadedVideos().distinct()
        // Episode numbers in list order; used to filter the saved choice and to pick all.
        val numbers = items.map { it.number }
        // Saved numbers keep their saved order, so a shuffle survives reopening.
        playList.addAll(UserPreferences.getPlaylistIds(context).filter { it in numbers })

        with(binding.dlgPlayListItems) {
            choiceMode = ListView.CHOICE_MODE_MULTIPLE
            // Resource 0 is never used, since getView inflates or reuses its own rows.
            adapter = object : ArrayAdapter<VideoItem>(context, 0, items) {
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    // A recycled row is bound again instead of inflated.
                    val row = convertView?.let { VideoPlayListItemBinding.bind(it) }
                        ?: VideoPlayListItemBinding.inflate(inflater, parent, false)
                    row.videoPlayListItemId.text = items[position].number.toString()
                    row.videoPlayListItemTitle.text = items[position].title
                    return row.root
                }
            }
            // Rows are checked from the restored choice once the adapter is set.
            items.forEachIndexed { position, item -> setItemChecked(position, item.number in playList) }
            setOnItemClickListener { _, _, position, _ ->
                val number = items[position].number
                // In multiple-choice mode the click has already toggled the row, so isItemChecked
                // gives its new state.
                if (isItemChecked(position)) playList.add(number) else playList.remove(number)
            }
        }
        // Checked, the button has cleared the choice and offers to pick every episode again.
        binding.dlgPlayListClear.isChecked = playList.isEmpty()
        binding.dlgPlayListClear.setOnCheckedChangeListener(object : CheckButton.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                playList.clear()
                // Unchecking picks every episode in list order, so any earlier pick or shuffle
                // order is lost; checking leaves the choice empty.
                if (!isChecked) playList.addAll(numbers)
                numbers.indices.forEach { binding.dlgPlayListItems.setItemChecked(it, !isChecked) }
            }
        })
        binding.dlgPlayListDone.setOnClickListener { onDoneClicked(it) }
        binding.dlgPlayListShuffle.setOnClickListener { onShuffleClicked(it) }
        binding.dlgPlayListPlay.setOnClickListener { onPlayClicked(it) }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun onDoneClicked(view: View) {
        // Saved at once; only the dismiss waits.
        UserPreferences.setPlaylistIds(requireContext(), playList)
        view.postDelayed({ dismissAfterDone() }, DISMISS_DELAY_MILLIS)
    }

    private fun onShuffleClicked(view: View) {
        // The shuffle is saved at once and the dialog stays open.
        playList.shuffle()
        UserPreferences.setPlaylistIds(requireContext(), playList)
    }

    private fun onPlayClicked(view: View) {
        // With nothing chosen the click does nothing and the dialog stays open.
        if (playList.isEmpty()) return
        // Saved before the check, so the choice is kept even when the subscription view opens
        // instead.
        UserPreferences.setPlaylistIds(requireContext(), playList)
        // As in the list, a free user plays the free episode only.
        if (!UserPreferences.isSubscribed(requireContext()) && playList.any { it != 1 }) {
            (activity as? PlayerHost)?.showSubscriptionView(true)
            dismiss()
            return
        }
        // For example, a free user with only episode 1 chosen reaches this point and plays it.
        view.postDelayed({ dismissAfterPlay() }, DISMISS_DELAY_MILLIS)
    }

    private fun dismissAfterDone() {
        dismissAllowingStateLoss()
    }

    private fun dismissAfterPlay() {
        // If the dialog is detached by then, nothing starts.
        val context = context ?: return
        // A copy goes into the intent, so later changes to playList do not reach it.
        startActivity(VideoPlayerActivity.getIntentPlayList(context, ArrayList(playList)))
        dismissAllowingStateLoss()
    }
}
