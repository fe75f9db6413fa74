/*
 * Lets a developer pick a device command from a spinner, run it and read or share the response.
 * Pressing perform shows a progress bar and runs the selected CommandItem lambda on a background
 * thread through doAsync. That lambda calls executeCommand, which translates the command through
 * the current device and posts the output to the text view on the UI thread, after which the
 * progress bar is hidden. populateView wires all of this again on every onStart.
 */
package com.ixtabex.app.flow.developer

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.core.app.ShareCompat
import com.ixtabex.app.R
import com.ixtabex.app.ViewIds
import com.ixtabex.app.base.BaseDeviceFragment
import com.ixtabex.app.flow.device.api2.network.CommandSource
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread

class DeveloperCommandsFragment : BaseDeviceFragment() {

    /**
     * Spinner positions index straight into this list, so its order decides which command each
     * spinner row runs.
     */
    private val commandItems = listOf<CommandItem>(
        CommandItem("getDeviceInfo") { executeCommand(CommandSource.getDeviceInfo()) },
        CommandItem("ls?path=1:/") { executeCommand(CommandSource.listRoot()) },
        CommandItem("get params") { executeCommand(CommandSource.getParams()) }
    )

    private fun populateView() {
        requireView().findViewById<TextView>(ViewIds.tvOutput).apply {
            movementMethod = ScrollingMovementMethod()
        }
        // Descriptions keep the list order, so spinner position 2 ("get params") runs
        // commandItems[2].
        val commandDescriptions = commandItems.map { it.description }
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, commandDescriptions)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(ViewIds.spnrCommands).apply {
            this.adapter = adapter
        }
        requireView().findViewById<Button>(ViewIds.btnPerformCommand).setOnClickListener {
            requireView().findViewById<ProgressBar>(ViewIds.pbLoading).apply {
                visibility = View.VISIBLE
            }
            // The command runs off the UI thread because translate is called synchronously inside
            // executeCommand and may take time.
            doAsync {
                commandItems[requireView().findViewById<Spinner>(ViewIds.spnrCommands).selectedItemPosition].apply {
                    command.invoke()
                }
                // The null checks on context and view skip hiding the progress bar when the
                // fragment has lost its context or view by the time the command ends.
                context?.apply {
                    runOnUiThread {
                        view?.findViewById<ProgressBar>(ViewIds.pbLoading)?.apply {
                            visibility = View.GONE
                        }
                    }
                }
            }
        }
        // Shares whatever the output view currently shows, which is the last response or empty
        // text before any command has run.
        requireView().findViewById<ImageView>(ViewIds.btnShare).setOnClickListener {
            val shareIntent = ShareCompat.IntentBuilder.from(requireActivity()).apply {
                setType("text/plain")
                setText(requireView().findViewById<TextView>(ViewIds.tvOutput).text.toString())
            }
            startActivity(shareIntent.createChooserIntent())
        }
        requireView().findViewById<Spinner>(ViewIds.spnrCommands).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
                // Every spinner pick is passed back to setSelection on the same spinner with
                // animation on.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    requireView().findViewById<Spinner>(ViewIds.spnrCommands).setSelection(position, true)
                }
            }
        }
    }

    /**
     * Runs on the doAsync thread, so translation happens there and only the text update is posted
     * to the UI thread. When the device or its translator is null, response is null and the
     * template writes the word "null" after "Response:".
     */
    private fun executeCommand(command: String) {
        val response = device?.translator?.translate(command)
        activity?.runOnUiThread {
            view?.findViewById<TextView>(ViewIds.tvOutput)?.apply {
                text = "Execute command: $command\n" +
                        "Response:\n" +
                         response
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_developer, container, false)
    }

    /**
     * populateView needs the inflated view, which exists by onStart; calling it on each start
     * replaces the earlier click and selection listeners.
     */
    override fun onStart() {
        super.onStart()
        populateView()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Pairs a spinner label with the action that runs when that label is selected and perform is
     * pressed.
     */
    class CommandItem(
        val description: String,
        val command: () -> Unit
    )
}
